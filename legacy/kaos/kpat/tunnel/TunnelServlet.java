package KAoS.KPAT.tunnel;

import KAoS.KPAT.message.PolicyMsg;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.UnavailableException;

/**
 * This servlet implements all the relevant methods on the server side
 * of the tunnel.  A tunnel is a stateful Web application; it can thus
 * look a lot like an RPC you might write by hand.  It can be thought
 * of as a substitute for RMI with stateful servers.
 *
 */
public class TunnelServlet extends TunnelServletBase {

    /*
     * These are the ordinals that constitute the set of external methods.
     *
     * Subclasses should include the superclass ones with the same values
     * if they plan to invoke the superclass methods.
     */
    public static final int ORDINAL_GET_POLICY_MSG = 1;
    public static final int ORDINAL_SET_POLICY_MSG = 2;
    public static final int ORDINAL_SET_KPAT_ADDR = 3;

    /**
     * The name of the server-side bridge class.
     */
    private String bridgeClassName_ = null;

    /**
     * Do administrative stuff - in particular, find out from the
     * "Bridge" init parameter what bridge to use.
     */
    public void init(ServletConfig config)
                  throws ServletException, UnavailableException
    {
        super.init(config);
        bridgeClassName_ = "KAoS.KPAT.tunnel.ServletRMIBridgeMsg";
        try {
            String bcn = this.getInitParameter("Bridge");
            if (null != bcn) {
                bridgeClassName_ = bcn;
            }
        }
        catch (Exception e) {
            System.err.println("TunnelServlet.init FAILED:");
            throw new UnavailableException(
                 this, "Could not parse the properties file for startup parameters.");
        }
        System.out.println("TunnelServlet will use bridge '"
                           + bridgeClassName_ + "'");
    }

    /**
     * Builds a new object of the configured bridge class.
     *
     * @return The new object.
     * @throws ServletException
     */
    public Object _getNewInstance()
          throws ServletException
    {
        Object bridge = null;

        try {
            bridge = Class.forName(bridgeClassName_).newInstance();
        }
        catch (Exception e) {
            System.err.println("TunnelingServer._getNewInstance: exception:");
            e.printStackTrace();
            throw new ServletException("_getNewInstance exception: "+e.getMessage());
        }
        return bridge;
    }

    /**
     * This method invokes a method of the bridge object.  This defines
     * the interface to the object.  It is like an RPC dispatcher, based
     * on a user-created ordinal number being passed in.
     *
     * Remember:  if the method you implement has return values, you need
     * to write them to the output stream, otherwise they will not get back
     * to the client.
     *
     * @param o The object we want to run a method of.
     *
     * @param ordinal This integer indicates which method we want to invoke.
     *
     * @param dataIn Read your arguments from here, in the order they are
     *               passed.  For simple args, just use the DataInputStream
     *               template method like readObject.  Complex args you
     *               must figure out for yourself how the client passed
     *               them.
     *
     * @param dataOut If your method has a return value, write it out
     *                using this method a la the DataOutputStream
     *                template method like writeObject.
     *
     * @exception Exception Thrown for an unknown ordinal or a failed call.
     */
    public void _invokeMethod(Object o, int ordinal,
                              DataInput dataIn, DataOutput dataOut)
               throws Exception
    {
        iKAoSPolicyAdminTunnel bridge = null;
        try {
            bridge = (iKAoSPolicyAdminTunnel)o;
        }
        catch (ClassCastException cce) {
            System.err.println("TunnelingServer._invokeMethod: bridgeObject is of wrong class!");
            System.err.println("TunnelingServer._invokeMethod: "+o.getClass().getName());
        }
        
  
        ObjectInputStream ois = (ObjectInputStream)dataIn;
        ObjectOutputStream oos = (ObjectOutputStream)dataOut;
        System.out.println("TunnelingServer._invokeMethod: got ordinal "+ordinal);
        switch(ordinal) {
           case ORDINAL_GET_POLICY_MSG: {
               String domainID = (String) ois.readObject();
        System.out.println("TunnelingServer._invokeMethod: (ORDINAL_GET_POLICY_MSG) got RMI "+domainID);
               PolicyMsg result = bridge.getDomainPolicies(domainID);
               System.out.println("TunnelingServer._invokeMethod: (ORDINAL_GET_POLICY_MSG) returning result...");
               oos.writeObject(result);
       
               break;
           }

          
           case ORDINAL_SET_POLICY_MSG: {
               String domainID = (String) ois.readObject();
               PolicyMsg pMsg = (PolicyMsg)ois.readObject();
               System.out.println("TunnelingServer._invokeMethod: (ORDINAL_SET_POLICY_MSG) got inputs...");
               String response= bridge.setDomainPolicies(domainID, pMsg);
               System.out.println("TunnelingServer._invokeMethod: (ORDINAL_SET_POLICY_MSG) returning result '"+response+"'.");
               oos.writeObject(response);
               break;
           }



           case ORDINAL_SET_KPAT_ADDR: {
               String domainID = (String) ois.readObject();
               String url = (String) ois.readObject();
               System.out.println("TunnelingServer._invokeMethod: (ORDINAL_SET_KPAT_ADDR) got inputs...");
               bridge.setKPATBindAddress(domainID, url);
               System.out.println("TunnelingServer._invokeMethod: (ORDINAL_SET_KPAT_ADDR) returning (nothing).");
               break;
           }
           default: {
               throw new Exception("Invalid ordinal: "+ordinal);
           }
        }
    }



    /**
     * Create an input stream object of whatever type you want; this one
     * resolves only the classes the client sends (Strings and PolicyMsgs).
     * @param is The input stream to mimic.
     * @return The input stream to use.
     */
    public DataInput _getInputStream(ServletInputStream is)
             throws IOException
    { return new ObjectInputStream(is) {
          protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException
          {
              String name = desc.getName().replaceFirst("^\\[+L?", "");
              if (!(name.length() <= 1 || name.startsWith("java.") || name.startsWith("javax.")
                      || name.startsWith("KAoS.") || name.startsWith("org.apache.xerces.dom."))) {
                  throw new InvalidClassException(desc.getName(), "class not accepted");
              }
              return super.resolveClass(desc);
          }
      }; }

    /**
     * Subclasses may override.
     */
    public void _close(DataInput dataIn)
            throws IOException
    { ((ObjectInputStream)dataIn).close(); }

    /**
     * Create an output stream object of whatever type you want.
     * @param os The byte array stream to write to.
     * @return The output stream to use.
     */
    public DataOutput _getOutputStream(ByteArrayOutputStream os)
             throws IOException
    { return new ObjectOutputStream(os); }

    /**
     * Subclasses may override.
     */
    public void _flush(DataOutput dataOut)
            throws IOException
    { ((ObjectOutputStream)dataOut).flush(); }

}
