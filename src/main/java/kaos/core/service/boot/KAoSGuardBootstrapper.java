/*
 * Static helpers that read the guard's boot configuration and turn a transport name into a service
 * root. Most readers fetch SystemBooter.getGuardServiceProps and look up a nested BootProperties
 * under a "javax.agent.service." key; the configured names are the keys of those maps, not their
 * values. Transport names are matched ignoring case and mapped to a service-root class that is
 * loaded by name and created by reflection. The directory proxy path combines both: it prefers the
 * process-local directory service and builds a root for the transport only when there is none.
 */
package kaos.core.service.boot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.Service;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;

import kaos.core.csi.CSIFactory;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;

import ri.service.boot.BootProperties;

public final class KAoSGuardBootstrapper {

    /**
     * The same array object as CSIFactory.SUPPORTED_TRANSPORTS, not a copy, so
     * isTransportSupported and supportedTransports read the factory's list.
     */
    protected final static String[] CURRENTLY_SUPPORTED_TRANSPORTS = CSIFactory.SUPPORTED_TRANSPORTS;

    /**
     * Class names created by getKAoSServiceRootForTransport; each must load, have a no-argument
     * constructor usable by Class.newInstance and implement KAoSServiceRoot, or instantiation
     * throws.
     */
    private final static String TCP_ROOT_SERVICE =
        "kaos.core.service.transport.tcp.TCPKAoSServiceRootImpl";
    private final static String CORBA_ROOT_SERVICE =
        "kaos.core.service.transport.corba.CorbaKAoSServiceRootImpl";
    private final static String COABSGRID_ROOT_SERVICE =
        "kaos.core.service.transport.grid.GridKAoSServiceRootImpl";

    private static Logger _logger = Logger.getLogger(KAoSGuardBootstrapper.class);

   /**
    * Returns the transport the guard should use by looking up the guard's service properties.
    */
    public static String getTransportNameForGuard(){

        // Stays null when there are no guard properties, no Transport entry, or no transportName
        // within it.
        String retVal = null;

        ServiceProperties guardServiceProps = SystemBooter.getGuardServiceProps();
        if (guardServiceProps == null){
            return retVal;
        }

        printDebugString(".getTransportNameForGuard: got guard's service properties:\n " + guardServiceProps, 5);

        // The cast requires the Transport entry to be a nested BootProperties; any other type
        // throws ClassCastException.
        BootProperties transportBootProps =
        (BootProperties) guardServiceProps.get("javax.agent.service.Transport");

        if(transportBootProps == null) {
            return retVal;
        }

        printDebugString(".getTransportNameForGuard: transportBootProps:\n " + transportBootProps, 5);

        retVal = (String)transportBootProps.get("transportName");

        return retVal;
    }


    /**
     * Returns true if transport type param is supported.
     **/
    public static boolean isTransportSupported(String transportType){

        if(transportType == null){
           return false;
        }

        // Linear scan ignoring case: an entry "tcp" matches "TCP" or "Tcp".
        for(int i = 0; i < CURRENTLY_SUPPORTED_TRANSPORTS.length; i++){
           if(CURRENTLY_SUPPORTED_TRANSPORTS[i].compareToIgnoreCase(transportType) == 0){
             return true;
           }
        }
        return false;
    }

    /**
     * Returns a List of all CURRENTLY_SUPPORTED_TRANSPORTS.
     **/
    public static List<String> supportedTransports(){
        // Copies into a fresh list, so callers may change it without touching the shared array.
        ArrayList retVal = new ArrayList(CURRENTLY_SUPPORTED_TRANSPORTS.length);
        for(int i = 0; i< CURRENTLY_SUPPORTED_TRANSPORTS.length; i++){
           retVal.add(CURRENTLY_SUPPORTED_TRANSPORTS[i]);
        }
        return retVal;
    }


    /**
     * Returns a DirectoryService instance that can be used for binding to a directory,
     * given a specific transport.  The local directory service is returned if one
     * exists; otherwise the directory service of the service root for the
     * specified transport is used.
     */
    public static DirectoryService getKAoSDirectoryProxyForTransport(String transportName)
    throws Exception{

       // A local directory service, when present, is returned whatever transportName is, so an
       // unknown transport fails only when no local service exists.
       if(KAoSDirectoryService._localDirectoryService != null){
           return KAoSDirectoryService._localDirectoryService;
       }

       // Each call creates a new service-root instance by reflection; the root is not cached here.
       KAoSServiceRoot _serviceRoot = getKAoSServiceRootForTransport(transportName);


       AgentDirectoryService ads = _serviceRoot.getAgentDirectoryService();
       // A null or non-DirectoryService result falls through to the exception.
       if(ads instanceof DirectoryService){
           return (DirectoryService)ads;
       }
       throw new Exception("Unable to instantiate directory proxy for transport: " + transportName);
    }


    /**
     *  Returns the KAoSServiceRoot for the particular type of transport type.
     *  Currently the following transport types are available:
     *  Grid, corba or tcp (case is not important)
     **/
    public static KAoSServiceRoot getKAoSServiceRootForTransport(String transportType)
    throws Exception{
        // Null is rejected with the same message as an unrecognised name; the comparisons below
        // ignore case, so "Corba" selects the CORBA root.
        if(transportType == null){
          String msg = "Unknown message transport: " + transportType +
             "\n VALID TRANSPORTS: corba, grid and tcp";
          throw new Exception(msg);
        }

        else if(transportType.compareToIgnoreCase("grid") == 0){
          return instantiateKAoSServiceRoot(COABSGRID_ROOT_SERVICE);
        }

        else if(transportType.compareToIgnoreCase("corba") == 0){
          return instantiateKAoSServiceRoot(CORBA_ROOT_SERVICE);
        }

        else if(transportType.compareToIgnoreCase("TCP") == 0){
          return instantiateKAoSServiceRoot(TCP_ROOT_SERVICE);
        }

        else{
          String msg = "Unknown message transport: " + transportType +
              "\n VALID TRANSPORTS: corba, grid and tcp";
          throw new Exception(msg);
        }
    }


    private static KAoSServiceRoot instantiateKAoSServiceRoot(String rootClassName)
    throws Exception{
        Class serviceRootClass = null;
        KAoSServiceRoot serviceRoot = null;
        try{
            // Load and construction failures are logged at level 2 and rethrown unchanged, so
            // callers see the original ClassNotFoundException or constructor or cast exception.
            serviceRootClass = Class.forName(rootClassName);
        }
        catch(ClassNotFoundException e){
            printDebugString(".instantiateKAoSServiceRoot: Unable to find service root class: " +
                        rootClassName  + " - check to make sure that this class is available.", 2);
            throw e;
        }

        try{
            serviceRoot = (KAoSServiceRoot)serviceRootClass.newInstance();
        }
        catch (Exception e){
            printDebugString(".instantiateKAoSServiceRoot: ERROR CREATING A NEW INSTANCE OF A CLASS: " +
                serviceRootClass.getName() + " " + e, 2);
            throw e;
        }

        return serviceRoot;
    }


    /**
     * Returns the actor classes listed under the guard's PolicyInterests
     * service properties, or null if none are configured.
     **/
    public static List<String> getActorListPolicyInterest(){

        // Returns null, not an empty list, when the guard properties, the PolicyInterests entry or
        // its ActorClasses entry is missing; an ActorClasses map with no keys yields an empty
        // list.
        Vector actorsOfInterest = null;

        ServiceProperties guardServiceProps = SystemBooter.getGuardServiceProps();
        if (guardServiceProps == null){
            return actorsOfInterest;
        }


        printDebugString(".getActorListPolicyInterest: got guard's service properties:\n " +
            guardServiceProps, 4);

        BootProperties bootProps = (BootProperties)
            guardServiceProps.get("javax.agent.service.PolicyInterests");

        if(bootProps == null) {
            return actorsOfInterest;
        }

        BootProperties actorProps = (BootProperties)bootProps.get("ActorClasses");

        if(actorProps != null){
           actorsOfInterest = new Vector();
           // Actor class names are the keys of ActorClasses and their values are ignored; order
           // follows the key set's iteration order.
           Set keys = actorProps.keySet();

           Iterator iter = keys.iterator();
           while(iter.hasNext()){
               actorsOfInterest.add(iter.next());
           }

           printDebugString(".getActorListPolicyInterest: returning actor classes:\n " +
              actorsOfInterest, 4);

        }

        return actorsOfInterest;
    }



    /**
     * Returns the action classes listed under the guard's PolicyInterests
     * service properties, or null if none are configured.
     **/
    public static List<String> getActionListPolicyInterest(){

        // Same lookup as getActorListPolicyInterest but under ActionClasses, with null for any
        // missing level.
        Vector actionsOfInterest = null;

        ServiceProperties guardServiceProps = SystemBooter.getGuardServiceProps();
        if (guardServiceProps == null){
            return actionsOfInterest;
        }


        printDebugString(".getActionListPolicyInterest: got guard's service properties:\n " +
            guardServiceProps, 4);

        BootProperties bootProps = (BootProperties)
            guardServiceProps.get("javax.agent.service.PolicyInterests");

        if(bootProps == null) {
            return actionsOfInterest;
        }

        BootProperties actionProps = (BootProperties)bootProps.get("ActionClasses");

        if(actionProps != null){
           actionsOfInterest = new Vector();
           Set keys = actionProps.keySet();

           Iterator iter = keys.iterator();
           while(iter.hasNext()){
               actionsOfInterest.add(iter.next());
           }

           printDebugString(".getActionListPolicyInterest: returning action classes:\n " +
              actionsOfInterest, 4);
        }

        return actionsOfInterest;
    }



    /**
     * Returns a Vector of domain names that the Guard should claim,
     * falling back to a default domain when none are configured.
     **/
    public static Vector<String> getDomainNamesForGuard(){

        // Unlike the policy-interest readers, this never returns null: a missing level leaves the
        // list empty, and an empty list gets the single default domain.
        Vector retVal = new Vector();

        ServiceProperties guardServiceProps = SystemBooter.getGuardServiceProps();
        if (guardServiceProps != null){

            printDebugString(".getDomainNamesForGuard: got guard's service properties:\n " +
                guardServiceProps, 4);

            BootProperties bootProps = (BootProperties)
                guardServiceProps.get("javax.agent.service.DomainNames");

            if(bootProps != null) {
                printDebugString(".getDomainNamesForGuard: domainBootProps:\n " + bootProps, 5);
                Set keys = bootProps.keySet();

                Iterator iter = keys.iterator();
                while(iter.hasNext()){
                    retVal.add(iter.next());
                }
            }
        }

        // Example: no DomainNames entry, or one with no keys, returns [urn:KAoS#PolicyManagement];
        // once at least one name is configured, the default is not added.
        if(retVal.size() == 0){
            retVal.add("urn:KAoS#PolicyManagement");
        }

        printDebugString(".getDomainNamesForGuard: returning domain names:\n " + retVal, 5);
        return retVal;
    }


    public static Service getService(String serviceName) throws Exception {
        // Uses SystemBooter's entity root directly, not a transport-specific root; a null root
        // yields null.
        ServiceRoot root = SystemBooter.getServiceRoot();
        if (root == null) {
            return null;
        }
        return root.getService(serviceName);
    }



    /**
     * Returns a List of different extension components to be used.
     * These are the BootProperties keys, which are the Class names.
     **/
    public static List<String> getExtensionComponents(){
        ServiceProperties guardServiceProps = SystemBooter.getGuardServiceProps();
        // Null when the guard properties or the ExtensionComponents entry is missing; otherwise
        // the class names are that entry's keys, copied into a new Vector.
        Vector retVal = null;
        if (guardServiceProps == null){
            return retVal;
        }

        printDebugString(".getExtensionComponents: got guard's service properties:\n " +
            guardServiceProps, 4);

        BootProperties bootProps = (BootProperties)
            guardServiceProps.get("javax.agent.service.ExtensionComponents");


        if(bootProps == null) {
            return retVal;
        }

        retVal = new Vector(bootProps.keySet());

        printDebugString(".getExtensionComponents: returning:\n " + retVal, 4);

        return retVal;
    }


    protected static void printDebugString(String msg, int logLevel){
       // Every message gets the same banner prefix and is logged at the level the caller passes.
       _logger.logMessage("**** KAoSBootstrapper \n                " + msg, logLevel);
    }

}
