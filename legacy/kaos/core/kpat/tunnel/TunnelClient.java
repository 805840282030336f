package kaos.core.kpat.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class is the client-side stub used between a tool running inside
 * the KPAT JVM and the Domain Manager running at a remote location.
 * It invokes PolicyAdminTunnel methods by conveying them over HTTP.
 */
public class TunnelClient extends TunnelClientBase implements iKAoSPolicyAdminTunnel
{
    /**
     * Retrieves the domain structure.
     * @return The domain structure
     */
    public Map getDomainStructure() throws Exception
    {
        System.out.println("TunnelClient.getDomainStructure()");
        ObjectOutputStream stream = null;
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        // No arguments follow the header for this call. The header holds the ordinal and the
        // object handle, already flushed into memStream.
        stream = (ObjectOutputStream) _createHeader(memStream, TunnelServlet.GET_DOMAIN_STRUCTURE);
        // _invokeMethod has already consumed the echoed ordinal, so the next object in the stream
        // is the return value.
        ObjectInputStream dataInputStream = (ObjectInputStream) _invokeMethod(memStream.toByteArray());
        Map domainTree = (Map) dataInputStream.readObject();
        System.out.println("TunnelClient.getDomainStructure OK");
        // The output stream only wraps an in-memory buffer whose bytes were copied before sending.
        // Closing it here has no effect on the request.
        stream.close();
        dataInputStream.close();
        return domainTree;
    }
   
    /**
     * Returns a structure of the policies that have been posed at the 
     * enforcement points in the domain.
     * @return A structure of policies organized by enforcement target.
     */
    public Map getPoliciesByEntity() throws Exception
    {
        System.out.println("TunnelClient.getPoliciesByEntity()");
        ObjectOutputStream stream = null;
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        stream = (ObjectOutputStream) _createHeader(memStream, TunnelServlet.GET_POLICIES_BY_ENTITY);
        ObjectInputStream dataInputStream = (ObjectInputStream) _invokeMethod(memStream.toByteArray());
        Map p = (Map) dataInputStream.readObject();
        System.out.println("TunnelClient.getPoliciesByEntity OK");
        stream.close();
        dataInputStream.close();
        return p;
    }
   
    /**
     * Adds the policies to the domain.
     * @param policies A list of policies to add.
     */
    public void addPolicies(List policies) throws Exception
    {
        System.out.println("TunnelClient.addPolicies()");
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        // The argument is written after the header into the same object stream. This matches the
        // order in which TunnelServlet reads ordinal, handle, then the argument.
        ObjectOutputStream outStream = (ObjectOutputStream)_createHeader(memStream,
                                                TunnelServlet.ADD_POLICIES);
        outStream.writeObject(policies);
        ObjectInputStream inStream = (ObjectInputStream)_invokeMethod(memStream.toByteArray());
        System.out.println("TunnelClient.addPolicies OK");
        inStream.close();
        outStream.close();
    }
   
    /**
     * Changes the given policies in the domain.
     * @param policies A list of policies to change
     */
    public void changePolicies(List policies) throws Exception
    {
        System.out.println("TunnelClient.changePolicies()");
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        // _getOutputStream returns an ObjectOutputStream, so this cast holds unless a subclass
        // overrides it with another stream type.
        DataOutput stream = _createHeader(memStream,
                                                TunnelServlet.CHANGE_POLICIES);
        ((ObjectOutputStream)stream).writeObject(policies);
        ObjectInputStream is = (ObjectInputStream) _invokeMethod(memStream.toByteArray());
        System.out.println("TunnelClient.changePolicies OK");
        ((ObjectOutputStream)stream).close();
        is.close();
    }

    /**
     * Removes the policies from the domain.
     * @param policies A list of policies to remove.
     */
    public void removePolicies(List policies) throws Exception
    {
        System.out.println("TunnelClient.removePolicies()");
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        DataOutput stream = _createHeader(memStream,
                                                TunnelServlet.REMOVE_POLICIES);
        ((ObjectOutputStream)stream).writeObject(policies);
        ObjectInputStream is = (ObjectInputStream)_invokeMethod(memStream.toByteArray());
        System.out.println("TunnelClient.removePolicies OK");
        ((ObjectOutputStream)stream).close();
        is.close();
    }
   
    /**
     * Sends the bind address that KPAT can be called back on.
     */
    public void setKPATBindAddress( String url ) throws Exception
    {
        System.out.println("TunnelingClient.setKPATBindAddress: KPAT RMI = '" + url + "'.");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutput stream = _createHeader(buf,TunnelServlet.SET_KPAT_BIND_ADDRESS);
        ObjectOutputStream out = (ObjectOutputStream)stream;
        out.writeObject(url);
        // The servlet writes nothing after the ordinal for setters, so the reply stream is only
        // closed here, never read.
        ObjectInputStream is = (ObjectInputStream)_invokeMethod(buf.toByteArray());
        out.close();
        is.close();
    }

    /**
     * Fetches any policies with conditions from KAoS.
     */
    public Vector getConditionalPolicies() throws Exception
    {
        Vector p = null;
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        DataOutput stream = _createHeader(memStream, TunnelServlet.GET_CONDITIONAL_POLICIES);
        ObjectInputStream dataInputStream = (ObjectInputStream)_invokeMethod(memStream.toByteArray());
        p = (Vector) dataInputStream.readObject();
        // A null reply is replaced by an empty Vector, so this method never returns null.
        if (p == null) {
            p = new Vector();
        }
        System.out.println("TunnelClient.getConditionalPolicies OK");
        ((ObjectOutputStream)stream).close();
        dataInputStream.close();
        return p;
    }
   
    /**
     * Sends policies, where some of the Statements in the policy may
     * contain conditional constraints (IF clauses).
     * @param policies A list of policies to set.
     */
    public void setConditionalPolicies(Vector policies) throws Exception
    {
        System.out.println("TunnelingClient.setConditionalPolicies:" + policies);
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        ObjectOutputStream outStream = (ObjectOutputStream) _createHeader(memStream,
                TunnelServlet.SET_CONDITIONAL_POLICIES);
        outStream.writeObject(policies);
        ObjectInputStream inStream = (ObjectInputStream) _invokeMethod(memStream.toByteArray());
        System.out.println("TunnelClient.setConditionalPolicies OK");
        outStream.close();
        inStream.close();
       
    }
   

    /**
     * An unparseable URL fails here with MalformedURLException. _initialize then does one HTTP
     * round trip to obtain the object handle that every later header carries.
     */
    public TunnelClient(String urlForServlet) throws Exception
    {
        URL url = new URL(urlForServlet);
        _setURL(url);
        _initialize();
    }   
}
