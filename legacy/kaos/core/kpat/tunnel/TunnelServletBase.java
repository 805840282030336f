package kaos.core.kpat.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is the generic part of the servlet that receives HTTP connections transporting a 
 * KPAT "method call" to the KAoS network.  Tunneling Servlets extend this class, and
 * implement the abstract methods, and may override:
 * \li _close
 * \li _flush
 *
 */

public abstract class TunnelServletBase extends HttpServlet {
    
    // Session attribute name for the object table
    static final String OBJECT_TABLE = "ObjectTable";
    
    /**
     * Reserved ordinals; method ordinals in subclasses must avoid them.
     */
    static final int ORDINAL_INITIALIZE = -1;
    static final int ORDINAL_EXCEPTION = -2;
    
    public void service(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        DataInput input = _getInputStream(request.getInputStream());
        HttpSession session = request.getSession(true);
       
        // Bridges are stored per HTTP session, so a handle is only found again within the same
        // session.
        Hashtable objtab=(Hashtable)session.getValue(OBJECT_TABLE);
        
        if(objtab == null) {
            objtab = new Hashtable();
            session.putValue(OBJECT_TABLE,objtab);
        }
        
        response .setContentType("application/octet-stream");
        ByteArrayOutputStream memstream = new ByteArrayOutputStream();
        DataOutput stream = _getOutputStream(memstream);
        Object thisObject =null;
        // The request starts with the ordinal, then, for everything except ORDINAL_INITIALIZE, the
        // handle (see _createHeader on the client).
        int ordinal = input.readInt();
        switch (ordinal){
            case ORDINAL_INITIALIZE:
                // A failure here is not turned into an exception reply; it propagates out of
                // service as a ServletException.
                thisObject=_getNewInstance();
                stream.writeInt(ordinal);
                // The handle is the bridge's hashCode. Two bridges in one session with equal hash
                // codes would share one table entry, and the later replaces the earlier.
                int objHndle = thisObject.hashCode();
                objtab.put(new Integer(objHndle),thisObject);
                stream.writeInt(objHndle);
                break;
            default:
                int objHandle = input.readInt();
                thisObject=objtab.get(new Integer(objHandle));
                if(thisObject == null){
                    // An unknown handle gets a fresh bridge that is not stored in the table, so
                    // state from it does not survive to the next call.
                    thisObject=_getNewInstance();
                }
                try {
                    stream.writeInt(ordinal);
                    _invokeMethod(thisObject,ordinal,input,stream);
                } catch (Exception e) {
                    // Drops everything written so far, including the echoed ordinal, so the reply
                    // starts with ORDINAL_EXCEPTION.
                    memstream = new ByteArrayOutputStream();
                    stream = _getOutputStream(memstream);
                    // writeUTF cannot take a null message
                    String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    throwException(stream,message);
                }
        }
        // Flushes buffered object stream bytes into memstream before toByteArray; without it the
        // reply could be truncated.
        _flush(stream);
        byte buf[] = memstream.toByteArray();
        // The reply is fully buffered first, so its exact length is known before any byte is sent.
        response .setContentLength(buf.length);
        OutputStream os = response.getOutputStream();
        os.write(buf);
        os.close();
    }
    
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    public void destroy() {
        super.destroy();
    }
    
    /**
     * writeUTF accepts at most 65535 encoded bytes. A longer message throws UTFDataFormatException
     * instead of producing a reply.
     */
    public void throwException(DataOutput stream, String message) throws IOException {
        stream.writeInt(ORDINAL_EXCEPTION);
        stream.writeUTF(message);
    }
    
/*==========================================================================================
 *  Methods implemented in subclasses
 *=========================================================================================*/
    
    /*
     * Abstract method that generates a new Bridge object.
     */
    public abstract Object _getNewInstance() throws ServletException;
    
    /**
     * Abstract method that calls the requested method on the bridge object.
     * @param bridge The object on which the method will be called.
     * @param ordinal The ordinal number representing the method to be called.  This will be 
     * switched-on in order to execute the method and read arguments out of / write returns to 
     * the appropriate streams.
     * @param is A DataInput stream containing the data gathered from the HttpServletRequest
     * @param os A DataOutput stream that will be used in writing-out the resulting HttpServletResponse
     */
    public abstract void _invokeMethod(Object bridge, int ordinal, DataInput is,  
                                       DataOutput os) throws Exception;
    
    /**
     * Abstract method.  Each servlet that extends this class must implement this method.
     * @param request The input stream of the incoming HttpServletRequest.
     * @return DataInput stream from which method arguments can be extracted.
     */
    public abstract DataInput _getInputStream(ServletInputStream request) throws IOException;
    
    
    /**
     * Defaults do nothing; subclasses using object streams override them.
     */
    public void _close(DataInput is) throws IOException{}
    public abstract DataOutput _getOutputStream(ByteArrayOutputStream response) throws IOException;          
    public void _flush(DataOutput os) throws IOException{}
    
    
}
