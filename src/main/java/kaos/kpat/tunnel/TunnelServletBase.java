package kaos.kpat.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//----------------------------------------------------------------
// class TunnelServletBase
//
//   This is the tunnel servlet base classes. It manages methods
// invoking and exception catching for uploading method parameters,
// downloading return values, and downloading thrown exceptions
//
public abstract class TunnelServletBase extends HttpServlet
{
  /**
   * Session attribute key under which each session keeps its handle-to-object table, so handles
   * are valid only within the session that created them.
   */
  static final String OBJECT_TABLE = "ObjectTable" ;
  /**
   * Client-sent ordinal that creates a server object; any other ordinal is dispatched through
   * _invokeMethod.
   */
  static final int ORDINAL_INITIALIZE = -1;
  /**
   * Marker written in place of the ordinal acknowledgement when the reply carries a serialized
   * exception.
   */
  static final int ORDINAL_EXCEPTION = -2;
  
  public void service(HttpServletRequest request,
                      HttpServletResponse response)
    throws ServletException, IOException
  {
    // create a DataInputStream to read the from client
    DataInput in = _getInputStream(request.getInputStream()) ;

    // retrieve the current session and try to get its associated
    // object table.  Before doing that, make sure session is enabled.
    HttpSession session = request.getSession(true) ;
    Hashtable objectTable ;
    // The table is created once per session and then reused by later requests in that session.
    objectTable = (Hashtable)session.getValue(OBJECT_TABLE) ;
    if (objectTable == null) {
      objectTable = new Hashtable() ;
      session.putValue(OBJECT_TABLE, objectTable) ;
    }

    // compose and send the HTTP response header
    response.setContentType("application/octet-stream") ;

		// The reply is buffered so Content-Length can be set before any body bytes are sent.
		ByteArrayOutputStream outbuff = new ByteArrayOutputStream();
		DataOutput out = _getOutputStream(outbuff);

    // read an ordinal number, then call the corresponding method
    int ordinalNumber = in.readInt() ;
    switch (ordinalNumber) {
		case ORDINAL_INITIALIZE:		//Construct a new object
      // construct the object
      Object instance = _getNewInstance();

      // write back an acknowledgement of the method ordinal number
      out.writeInt(ordinalNumber) ;

      // insert the object into the object table for the current session
      int handle = instance.hashCode();
      // The handle is the instance's hashCode, so a new instance with an equal hashCode replaces
      // the earlier table entry.
      objectTable.put(new Integer(handle), instance);

      // write the associated object's handle
      out.writeInt(handle);
			break;
		default:
      // read the object handle
      Object obj;
      int objectHandle = in.readInt() ;
      Integer iObjectHandle = new Integer(objectHandle) ;
      obj = objectTable.get(iObjectHandle) ;
      // No ordinal acknowledgement is written here; the reply is just the exception marker and the
      // serialized exception.
      if (obj == null) {
				// unknown handle: report it back to the client as an exception
				throwException(out, new ServletException("Unknown object handle: " + objectHandle));
				break;
      }
			try{
	      // write back an acknowledgement of the method ordinal number
	      out.writeInt(ordinalNumber) ;
	      
	      // invoke the method using the hashcode as a handle.
	      _invokeMethod(obj, ordinalNumber, in, out) ;
			}catch (Exception e){
				// A fresh buffer drops the acknowledgement and any partial result, so the client
				// sees only the exception reply.
				outbuff = new ByteArrayOutputStream();
  			out = _getOutputStream(outbuff);
				throwException(out, e);
			}
			break;
		}
		// Must run before toByteArray so bytes held by the wrapper stream reach outbuff.
		_flush(out);
    byte[] body = outbuff.toByteArray() ;
    response.setContentLength(body.length);
    OutputStream bout = response.getOutputStream() ;
    bout.write(body) ;
    bout.close() ;
  } //END: service() method  

  public void init(ServletConfig config)
    throws ServletException
  { super.init(config); }
  
  public void destroy()
  { super.destroy(); }
  
  /*
   * Called by method invokers when an (Exception) exception is thrown.
	 */
	public void throwException(DataOutput out, Exception e) throws IOException{
			// Requires _getOutputStream to return an ObjectOutputStream; any other DataOutput
			// fails with ClassCastException.
			ObjectOutputStream oout = (ObjectOutputStream)out;
			oout.writeInt(ORDINAL_EXCEPTION);
			oout.writeObject(e);
	}
	
  /*
	 * This method will be implemented so that the correct server object is called on instantiation.
   */
  public abstract Object _getNewInstance() throws ServletException;  
	
  /*
   * This method will be implemented to dispatch the call identified by the ordinal number to the given object.
   */
  public abstract void _invokeMethod(Object obj, int ordinalNumber, DataInput in, DataOutput out)
    throws Exception;
  
	public abstract DataInput _getInputStream(ServletInputStream in) throws IOException;
	public void _close(DataInput in) throws IOException{}
	
	/**
	 * Must write into the given buffer, which service sends as the response body.
	 */
	public abstract DataOutput _getOutputStream(ByteArrayOutputStream out) throws IOException;
	/**
	 * Override when the stream returned by _getOutputStream buffers internally; the default does
	 * nothing.
	 */
	public void _flush(DataOutput out) throws IOException{}
	

}
