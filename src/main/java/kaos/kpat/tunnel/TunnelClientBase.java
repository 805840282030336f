/*
 * Client side of an HTTP tunnel: each remote call is framed as an int ordinal followed by the
 * object handle (except for initialize), written through an object stream into a byte buffer and
 * sent as the body of a PUT. _initialize must run first, because it obtains the handle that
 * _createHeader writes into every later header. The first int of each reply is checked against the
 * exception ordinal; otherwise the open input stream goes back to the caller, who reads the
 * results and then closes it.
 */
package kaos.kpat.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import kaos.core.kpat.tunnel.TunnelException;

public abstract class TunnelClientBase
{
/*-----------------------------------------------------
 * Data Members private to this class
 *-----------------------------------------------------*/
  private URL url_ ;                               // Servlet URL
  /**
   * Handle returned by the server on initialize; it stays 0 until _initialize succeeds.
   */
  private int objectHandle_;
  private boolean verbose_ = false;

/*-----------------------------------------------------
 * Accessor Methods
 *-----------------------------------------------------*/
  public void _setURL(URL url) { url_ = url; }
  public URL _getURL() { return url_ ; }

/*-----------------------------------------------------
 * Tunnel Protocol Methods
 *-----------------------------------------------------*/
  public void _initialize() throws TunnelException {
    try {
      ByteArrayOutputStream outbuff = new ByteArrayOutputStream();
      _createHeader(outbuff,TunnelServletBase.ORDINAL_INITIALIZE) ;

      DataInput in = _invokeMethod(outbuff.toByteArray());
      // After the reply ordinal, the next int is the handle, kept for all later headers.
      objectHandle_ = in.readInt() ;
      _close(in);
    }
    catch (Exception e)
    {
      // An IOException is reported by its message only; any other exception, such as one rethrown
      // from a server reply, is printed and wrapped using its toString.
      if (e instanceof IOException)
        throw new TunnelException("TunnelClientBase._initialize: "+e.getMessage());

      e.printStackTrace() ;
      throw new TunnelException("TunnelClientBase._initialize: "+e);
    }
  }
  
  public DataOutput _createHeader(ByteArrayOutputStream outbuff , int ordinalNumber) throws TunnelException {
    try {
      DataOutput out = _getOutputStream(outbuff) ;
      out.writeInt(ordinalNumber) ;
      // Initialize has no handle yet, so its header is one int, while every other call's header is
      // two.
      if(ordinalNumber != TunnelServletBase.ORDINAL_INITIALIZE)
          out.writeInt(objectHandle_);
      // The object stream buffers its data, so the flush is needed before the caller calls
      // toByteArray on outbuff.
      _flush(out);
      return out;
    }
    catch (IOException e) { // Any IOException here is fatal
        throw new TunnelException("TunnelClientBase._createHeader: "+e.getMessage());
    }
  }
  

  public DataInput _invokeMethod(byte[] outBuffer)
    throws Exception
  {
    try
    {
      URL url = _getURL() ;
      if (url == null) {
        throw new IOException("Server URL has not been set") ;
      }
      URLConnection connection = url.openConnection() ;
      if (verbose_)
          System.out.println("TunnelClientBase._invokeMethod: url.openConnection OK?");
      connection.setUseCaches(false) ;
      connection.setDoOutput(true) ;
      connection.setDoInput(true) ;
      ((HttpURLConnection)connection).setRequestMethod("PUT") ;
      connection.setRequestProperty("Content-type",
                                    "application/octet-stream") ;
      // The length is taken from the finished buffer, so the whole body must be built before this
      // call.
      connection.setRequestProperty("Content-length",outBuffer.length+"") ;
if (verbose_)
    System.out.println("TunnelClientBase._invokeMethod: before outstream");

      DataOutputStream out = new DataOutputStream(connection.getOutputStream()) ;
      out.write(outBuffer);
      out.flush() ;
      out.close() ;
if (verbose_)
    System.out.println("TunnelClientBase._invokeMethod: after outstream");


      // ask for a data input stream and return it
      DataInput in = _getInputStream(connection.getInputStream());
    int ordinal = in.readInt();
if (verbose_)
    System.out.println("TunnelClientBase._invokeMethod: ordinal number "+ordinal);

    // On the exception ordinal, a serialized exception follows and is rethrown as is. The cast
    // depends on _getInputStream returning an ObjectInputStream.
    if(ordinal == TunnelServletBase.ORDINAL_EXCEPTION) {
        Exception ee = (Exception)((ObjectInputStream)in).readObject();
        throw ee;
    }
    else
        return in;
    }
    catch (IOException e)
    {
      // IOExceptions, including ones raised while reading the reply, are wrapped here; a rethrown
      // server exception passes through unless it is itself an IOException.
      e.printStackTrace();
      throw new TunnelException("TunnelClientBase._invokeMethod: IOException: "+e.getMessage());
    }
  }

  public DataInput _getInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in);
  }
  
  public DataOutput _getOutputStream(ByteArrayOutputStream out) throws IOException {
        return new ObjectOutputStream(out);
  }
  
  public void _flush(DataOutput out) throws IOException {
        ((ObjectOutputStream)out).flush();
  }
 
  /**
   * The caller owns the stream returned by _invokeMethod and closes it here once its results are
   * read.
   */
  public void _close(DataInput in) throws IOException {
        ((ObjectInputStream)in).close();
  }
  
  public void setVerbosity(boolean state) {
      verbose_ = state;
  }

}
