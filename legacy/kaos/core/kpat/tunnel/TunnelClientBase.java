package kaos.core.kpat.tunnel;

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

/**
 * This class provides the communication mechanism between methods in a client-side
 * stub and parallel methods in the Bridge using HTTP connections.
 *
 * Subclasses may override the following stream methods:
 * \li _getInputStream
 * \li _getOutputStream
 * \li _close
 * \li _flush
 *
 * Client-side stub methods call _createHeader and _invokeMethod, passing them
 * the appropriate arguments.
 */
public abstract class TunnelClientBase
{
    /**
     * Must be set before _invokeMethod is called; a null URL is reported as a TunnelException.
     */
    private URL url_;      /**<  Contains the URL to which connections will be made */
    /**
     * Stays 0 until _initialize succeeds. It is sent with every call except the initialize call
     * itself.
     */
    private int objectHandle_;      /**< Current object handle we are communicating with */
    private boolean verbose_ = false;
    
    /**
     *  Sets the URL that will be used by the _invokeMethod(..) method to make an HTTP connection
     *  @param url A URL representing the location of the servlet that will handle requests
     */
    public void _setURL(URL url)
    {
        url_ = url;
    }
    
    /**
     *  Gets the URL currently being used by the _invokeMethod(..) method
     *  @return The URL representing the location of the servlet that handles requests 
     */
    public URL _getURL()
    {
        return url_;
    }
    
    /**
     * Initializes a connection to the servlet, and creates a server-side Bridge, to
     * which this client-side stub will subsequently communicate.
     *
     * Side-effect: updates objectHandle_
     */
    public void _initialize() throws TunnelException
    {
        try 
        {
            ByteArrayOutputStream newstream = new ByteArrayOutputStream();
            // The initialize header carries only the ordinal; the servlet reads a handle only for
            // other ordinals.
            _createHeader(newstream, TunnelServletBase.ORDINAL_INITIALIZE);
            DataInput instream = _invokeMethod(newstream.toByteArray());
            // The server replies with the ordinal (already consumed by _invokeMethod) followed by
            // the new handle.
            objectHandle_ = instream.readInt();
            _close(instream);
        } 
        catch (IOException e) 
        {
            throw new TunnelException(new StringBuffer("TunnelClientBase._initialize: ").
                                      	append(e.getMessage()).toString());
        }
    }
    
    /**
     * This will be called by subclasses to create the "header" portion of a message to
     * be sent to a Bridge.
     * @param vstream Reference to uninitialized ByteArrayOutputStream for this client.
     * @param ordinal The ordinal code indicating which "method" to call in the Bridge..
     * @return Reference to an initialized DataOutput stream ready to handle the method's args
     */
    public DataOutput _createHeader(ByteArrayOutputStream vstream, int ordinal) 
    	throws TunnelException
    {
        try {
            DataOutput stream = _getOutputStream(vstream);
            stream.writeInt(ordinal);
            // Header layout is the ordinal and then, except for ORDINAL_INITIALIZE, the handle. It
            // must match what TunnelServletBase.service reads.
            if (ordinal != TunnelServletBase.ORDINAL_INITIALIZE) {
                stream.writeInt(objectHandle_);
            }
            // An ObjectOutputStream buffers internally. Without this flush the header would not
            // yet be in vstream when the caller takes toByteArray().
            _flush(stream);
            return stream;
            
        }catch (IOException e){
            throw new TunnelException(new StringBuffer("TunnelClientBase._createHeader: ").
                                      append(e.getMessage()).toString());
        }
    }
    
    /*
     * Uses the current value of _getURL() to set up an HTTP connection and send the
     * bytes to the bridge on the server.  Some additional parameters are hardcoded into
     * this method for the connection (e.g. Content-Type).
     * @param buf The bytes to be sent to the server.
     * @return Reference to a DataInput stream containing the incoming Bridge response byte stream
     */
    public DataInput _invokeMethod(byte buf[]) throws TunnelException
    {
        // Opens a new connection for every call; no connection state is kept between calls.
        try 
        {
            URL url = _getURL();
            if (url == null) {
                throw new IOException("Server URL has not been set");
            }
            /* Set up connection with servlet server */
            URLConnection servletConnection = url.openConnection();
            if (verbose_) System.out.println("TunnelClientBase._invokeMethod: url.openConnection OK?");
           	servletConnection.setUseCaches(false);
            servletConnection.setDoOutput(true);
            servletConnection.setDoInput(true);
            ((HttpURLConnection)servletConnection).setRequestMethod("PUT");
            servletConnection.setRequestProperty("Content-type","application/octet-stream");
            // The length comes from the buffered request, for example 14 bytes for a 14-byte
            // message.
            servletConnection.setRequestProperty("Content-length", ""+buf.length);
            
            /* Send request */
            if (verbose_) System.out.println("TunnelClientBase._invokeMethod: before outstream");
            DataOutputStream out = new DataOutputStream(servletConnection.getOutputStream());
            out.write(buf);
            out.flush();
            out.close();
            if (verbose_) System.out.println("TunnelClientBase._invokeMethod: after outstream");
            
            /* Check response */
            
            DataInput r = _getInputStream(servletConnection.getInputStream());
            // The first int of every reply is either the echoed ordinal or ORDINAL_EXCEPTION (-2)
            // followed by a UTF message.
            int code = r.readInt();
            if (verbose_) System.out.println("TunnelClientBase._invokeMethod: ordinal number " + code);
            if(code == TunnelServletBase.ORDINAL_EXCEPTION) 
            {
                String s = r.readUTF();
                throw new TunnelException(new StringBuffer("TunnelClientBase._invokeMethod: Server exception: ").
                                          	append(s).toString());
            }
            // The caller owns the returned stream and must read any return value from it and close
            // it.
            return r;
        }
        catch (IOException e)
        {
            // Only the message is carried over; the original IOException is not kept as a cause.
            throw new TunnelException(new StringBuffer("TunnelClientBase._invokeMethod: IOException: ").
                                      	append(e.getMessage()).toString());
        }
    }
    
/*=============================================================================================
 * Stream methods that subclasses may override
 *============================================================================================*/

    /* 
     * Given an initialized ByteArrayOutputStream, returns an initialized DataOutput stream that 
     * can be used to populate it.
     */
    public DataOutput _getOutputStream(ByteArrayOutputStream memStream) throws IOException
    {
        // TunnelClient casts the result to ObjectOutputStream, so an override must keep returning
        // one.
        return new ObjectOutputStream(memStream);
    }

    /* 
     * Wraps the response stream received from the server in a DataInput stream.
     */
    public DataInput _getInputStream(InputStream myStream) throws IOException
    {
        DataInput tstream = null;
        // Constructing an ObjectInputStream reads the stream header, so this blocks until the
        // server's reply body starts.
        tstream = new ObjectInputStream(myStream);
        return tstream;
    }
    public void _flush(DataOutput os) throws IOException
    {
        ((ObjectOutputStream)os).flush();
    }
    public void _close(DataInput is) throws IOException
    {
        ((ObjectInputStream)is).close();
    }
    
    /*
     * Sets the verbosity.  The base class only uses this setting to determine whether some debugging
     * print statements are emitted.
     * @param verbose true to do verbose printing, false otherwise
     */
    public void setVerbosity(boolean verbose)
    {
        verbose_ = verbose;
    }
}
