/*
 * Boots java-agent-services for servlet use from static state: a BootProperties set that is either
 * loaded from a class-path resource named by the kaos.core.service.boot system property or
 * supplied through setDefaultEnvironment. getServiceRoot returns the shared DefaultServiceRoot
 * and, when it has no transport system yet, builds one from the message-transport-system section
 * of those properties. getProperties flattens one section of the properties into a
 * ServiceProperties object. The static synchronized methods share the class lock, so file loading
 * and transport setup are not run concurrently.
 */
package kaos.core.service.boot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.agent.service.Service;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.TransportSystem;

import ri.service.DefaultServiceRoot;
import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.service.spi.ServiceManager;
import ri.util.HierarchialMap;
import ri.util.KVTReader;

/**
 * ServletBooter follows the design pattern of
 * kaos.core.service.boot.SystemBooter in order to bootstrap
 * java-agent-services for servlets.
 **/
public final class ServletBooter {

    // The class holding this agent's boot time system properties.
    private static BootProperties defaults;
    private static final String MTS_TYPE = "message-transport-system";
    private static ServletBooter _instance;

    private ServletBooter() {
        // Without the system property the whole JVM exits with status 1.
        String fname = System.getProperty("kaos.core.service.boot");
        if (fname == null) {
            System.out.println("ServletBooter: unable to locate the boot " +
                               "file for the platform!  Exiting...");
            System.exit(1);
        }
        System.out.println("\n  *** ServletBooter: loading properties from file: " + fname);
        defaults = new BootProperties();
        InputStream istr = 
            ClassLoader.getSystemClassLoader().getResourceAsStream(fname);

        // A missing resource is not an error: defaults stays an empty BootProperties. Read or
        // parse failures are printed and rethrown as an Error.
        if (istr != null) {
           try {
               KVTReader kvtr = new KVTReader(new InputStreamReader(istr));
               defaults.load(kvtr);
               kvtr.close();
           }catch (Exception e) {
               e.printStackTrace();
               throw new Error(e.getMessage());
           }
        }
        
        System.out.println("\n  *** ServletBooter: after loading BootProperties: " + defaults);

    }

    /**
     * Load the default instance with new BootProperties and establish
     * connections to custom MessageTransportServices that may be
     * required.
     **/
    public static synchronized void setDefaultEnvironment(BootProperties props)
        throws Exception {

        // Installs the transport from props before storing them, so a failure there leaves the
        // previous defaults in place; if a transport system already exists, props do not change
        // it.
        ServiceRoot sroot = getServiceRoot(props);
        defaults = props;

    }

    /**
     * Returns the service root, loading the boot properties on first use.
     **/
    public static synchronized ServiceRoot getServiceRoot() throws Exception {
        // The first call loads defaults from the boot file, unless they were set earlier through
        // setDefaultEnvironment.
        if(_instance == null && defaults == null){_instance = new ServletBooter();}
        return getServiceRoot(defaults);
    }

    public static synchronized ServiceRoot getServiceRoot(BootProperties props)
    throws Exception {
        // DefaultServiceRoot is a single shared instance; the transport system is installed only
        // when none exists, so props matter only for that first installation.
        DefaultServiceRoot sroot = (DefaultServiceRoot)DefaultServiceRoot.getInstance();
        if (sroot.getTransportSystem() == null) {
            Service tsService = 
                ServiceManager.getService(getProperties(MTS_TYPE, props));
            DefaultServiceRoot.setService(MTS_TYPE, tsService);
        }

        return sroot;
    }

    /**
     * Return the service properties for a given service.
     **/
    public static ServiceProperties getDirectoryServiceProperties(String servName) {
        // Reads from defaults, so getServiceRoot or setDefaultEnvironment must have run first.
        return getProperties(servName, defaults);
    }

    private static ServiceProperties getProperties(String servName,
                                                   BootProperties props) {
        // If java-agent-services holds a sub-map named servName, its entries are copied with an
        // optional key prefix; otherwise keys of the current map that start with servName are
        // copied with that name and the next char stripped.
        boolean genericServiceProps = false;
        HierarchialMap tmpProps = props;

        if (tmpProps.containsKey("java-agent-services")) {

            tmpProps = (HierarchialMap)tmpProps.get("java-agent-services");
            if (tmpProps.containsKey(servName)) {
                tmpProps = (HierarchialMap)tmpProps.get(servName);
            }
            else {
                genericServiceProps = true;
            }
        }
        else {
            genericServiceProps = true;
        }

        String keyPrefix = "";
        if (!genericServiceProps && tmpProps.containsKey("key-prefix")) {
            // Example: key-prefix "x" and an entry host gives "x.host"; the key-prefix entry
            // itself is also copied, as "x.key-prefix".
            keyPrefix = ((String)tmpProps.get("key-prefix")) + ".";
        }

        ServiceProperties pobj = new ServicePropertiesImpl();
        for (Iterator i = tmpProps.iterator(); i.hasNext(); ) {
            String k = (String)i.next();
            Object v = tmpProps.get(k);

            if (genericServiceProps) {
                // Example: servName message-transport-system and key
                // message-transport-system.class gives the property "class". The map searched is
                // java-agent-services when it exists, else the top level.
                if (k.startsWith(servName)) {
                    pobj.set(k.substring(servName.length()+1), v);
                }
            }
            else {
                pobj.set(keyPrefix+k, v);
            }
        }
        return pobj;
    }

    /**
     * Prints the class of the bootstrapped transport system.
     **/
    public static void main(String[] args) {
        try {
          // Prints the class of the bootstrapped transport system; any failure, including a null
          // transport system, is printed instead.
          TransportSystem ts = ServletBooter.getServiceRoot().getTransportSystem();
          System.out.println(ts.getClass().toString());
        }
        catch (Throwable t) {
          t.printStackTrace();
        }
    }

}
