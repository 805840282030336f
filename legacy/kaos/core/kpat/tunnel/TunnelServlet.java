/*
 * Serves remote policy-administration calls over HTTP by forwarding each one to a bridge object.
 * The bridge is created by reflection from a class name that the Bridge init parameter can
 * override. _invokeMethod maps an integer ordinal to a single bridge call: read calls write their
 * result to the output stream, and write calls read one argument from the input stream.
 * _getInputStream and _getOutputStream build the object streams that _invokeMethod casts back, and
 * _close and _flush finish those streams. The input stream admits only classes under a fixed set
 * of package prefixes.
 */
package kaos.core.kpat.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;

/**
 * This class is the server-side servlet used between a tool running inside
 * the KPAT JVM and the Domain Manager running at a remote location.
 * It invokes PolicyAdminTunnel methods by conveying them over HTTP.
 */
public class TunnelServlet extends TunnelServletBase {
    /**
     * Ordinals that select a bridge method. 1, 2 and 6 read nothing and write a result back, while
     * 3, 4, 5, 7 and 8 read one argument and write nothing.
     */
    public static final int GET_DOMAIN_STRUCTURE     =1;
    public static final int GET_POLICIES_BY_ENTITY   =2;
    public static final int ADD_POLICIES             =3;
    public static final int REMOVE_POLICIES          =4;
    public static final int CHANGE_POLICIES          =5;
    public static final int GET_CONDITIONAL_POLICIES =6;
    public static final int SET_CONDITIONAL_POLICIES =7;
    public static final int SET_KPAT_BIND_ADDRESS    =8;
    
    /**
     * Fully qualified name of the class that _getNewInstance loads; init sets it from the Bridge
     * init parameter or from a built-in default.
     */
    private String _bridgeClassName = null;
    
    /**
     * "init" method of this servlet.  This overrides the generic TunnelServletBase init method.
     */
    public void init(ServletConfig config) throws ServletException {
        System.out.println("TunnelServlet.init !");
        super.init(config);
        // This default stays in effect when the Bridge parameter is absent, because
        // getInitParameter then returns null.
        _bridgeClassName = "safe.policyManager.PolicyAdminServletComponent";
        try {
            String bridge = getInitParameter("Bridge");
            if( bridge != null ) _bridgeClassName = bridge;
        }catch(Exception e) {
            System.err.println("TunnelServlet.init FAILED:");
            throw new ServletException("Could not parse the properties file for startup parameters.");
        }
        System.out.println("TunnelServlet will use bridge '"+_bridgeClassName+"'");
    }
    
    public Object _getNewInstance() throws ServletException{
        Object thisObject = null;
        try {
            // newInstance needs a public no-argument constructor. A missing class, or a failure
            // while constructing it, is rethrown as a ServletException carrying the cause's
            // message.
            Class componentClass = Class.forName(_bridgeClassName);
            thisObject = componentClass.newInstance();
        }catch(Exception e) {
            System.err.println("TunnelingServer._getNewInstance: exception:");
            e.printStackTrace();
            throw new ServletException("_getNewInstance exception: "+e.getMessage());
        }
        return thisObject;
    }
    
    public void _invokeMethod(Object bridgeObject, int ordinal, DataInput input, DataOutput stream) 
         throws Exception {
        iKAoSPolicyAdminTunnel bridge = null;
        try {
            bridge = (iKAoSPolicyAdminTunnel)bridgeObject;
        } catch (ClassCastException e) {
            System.err.println("TunnelingServer._invokeMethod: bridgeObject is of " +
                "wrong class!") ;
            System.err.println("TunnelingServer._invokeMethod: " +
                bridgeObject.getClass().getName()) ;
        }
        // These casts succeed only while the streams come from _getInputStream and
        // _getOutputStream below; any other DataInput or DataOutput would throw ClassCastException
        // here.
        ObjectInputStream inStream = (ObjectInputStream) input;
        ObjectOutputStream outStream = (ObjectOutputStream) stream;
        System.out.println("TunnelingServer._invokeMethod: got ordinal "+ordinal);
        // Each case reads its arguments or writes its result in a fixed order the client must
        // match. For example, ordinal 3 reads one List and passes it to addPolicies, while ordinal
        // 1 reads nothing and writes the domain structure.
        switch (ordinal){
            case GET_DOMAIN_STRUCTURE:
                outStream.writeObject(bridge.getDomainStructure());
                break;
            case GET_POLICIES_BY_ENTITY:
                outStream.writeObject(bridge.getPoliciesByEntity());
                break;
            case GET_CONDITIONAL_POLICIES:
                outStream.writeObject(bridge.getConditionalPolicies());
                break;
            case ADD_POLICIES:
                System.out.println("addPolicies");
                bridge.addPolicies((List) inStream.readObject());
                break;
            case REMOVE_POLICIES:
                bridge.removePolicies((List) inStream.readObject());
                break;
            case CHANGE_POLICIES:
                bridge.changePolicies((List) inStream.readObject());
                break;
            case SET_CONDITIONAL_POLICIES:
                bridge.setConditionalPolicies((Vector) inStream.readObject());
                break;
            case SET_KPAT_BIND_ADDRESS:
                bridge.setKPATBindAddress((String) inStream.readObject());
                break;
            default:
                // Ordinals outside 1 to 8, such as 0 or 9, fail the call with an Exception naming
                // the number.
                throw new Exception("Invalid ordinal: "+ordinal);
        }
    }
    
    /**
     * Wraps the incoming request stream in an ObjectInputStream that resolves only the classes
     * the client sends (policy and conditional policy messages in Vectors, and Strings).
     * @param request The input stream of the incoming HttpServletRequest.
     * @return DataInput stream from which method arguments can be extracted.
     */
    public DataInput _getInputStream(ServletInputStream request) throws IOException {
        DataInput tstream = null;
        tstream = new ObjectInputStream(request) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Strips leading array brackets and the L element marker so that arrays are
                // checked by their element class. For example, "[Ljava.lang.String;" becomes
                // "java.lang.String;" and passes the java. check, and a primitive array such as
                // "[I" shrinks to "I" and passes the length test.
                String name = desc.getName().replaceFirst("^\\[+L?", "");
                // Any class outside these prefixes, such as one in a package org.foo, is refused
                // with InvalidClassException before super.resolveClass is asked to load it.
                if (!(name.length() <= 1 || name.startsWith("java.") || name.startsWith("javax.")
                        || name.startsWith("kaos.") || name.startsWith("safe.util.")
                        || name.startsWith("org.apache.xerces.dom."))) {
                    throw new InvalidClassException(desc.getName(), "class not accepted");
                }
                return super.resolveClass(desc);
            }
        };
        return tstream;
    }
    
    /**
     * Closing the object stream also closes the servlet input stream it wraps.
     */
    public void _close(DataInput is) throws IOException {
        ((ObjectInputStream)is).close();
    }
    
    /**
     * The ObjectOutputStream constructor writes the stream header into the buffer immediately, so
     * the header comes before every reply object.
     */
    public DataOutput _getOutputStream(ByteArrayOutputStream response) throws IOException {          
        return new ObjectOutputStream(response);
    }  
    
    /**
     * Pushes any buffered object data into the byte array so the buffer holds the complete reply.
     */
    public void _flush(DataOutput os) throws IOException {
        ((ObjectOutputStream)os).flush();
    }
    
    
    
    
}
