/*
 * Boots an agent platform's services from boot-property files. A private constructor, created
 * lazily through the static BOOTER, finds the main boot file named by a system property, loads it
 * into defaultsBootProperties and sets message compression from the transport section. Static
 * accessors then hand out service roots whose getters create the naming, directory, transport and
 * other services on first request through ServiceManager and register them in the shared
 * DefaultServiceRoot. A separate policy boot file is read into policyEnv on demand, and
 * getProperties turns one named section of either property tree into a ServiceProperties.
 */
package kaos.core.service.boot;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.service.DefaultServiceRoot;
import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.service.spi.ServiceManager;
import ri.util.HierarchialMap;

public final class SystemBooter
{
    /**
     * Main boot properties, filled only by the constructor; every static path that reads it first
     * makes sure BOOTER exists so that it is loaded.
     */
    private static BootProperties defaultsBootProperties = null;
    /**
     * Policy boot properties; stays null until initPolicyEnv loads them, so getServiceProperties
     * and MyServiceRoot.getService(String) depend on getPolicyServiceRoot or getGuardServiceProps
     * having run first.
     */
    private static BootProperties policyEnv              = null;
    private static Logger         _logger                = Logger.getLogger(SystemBooter.class.getName());

    /**
     * These type names serve both as section names under java-agent-services in a boot file and as
     * the names under which services are registered in DefaultServiceRoot.
     */
    public static final String    ANS_TYPE               = "agent-naming-service";
    public static final String    ADS_TYPE               = "agent-directory-service";
    public static final String    MTS_TYPE               = "message-transport-system";
    public static final String    ONT_TYPE               = "classifier-service";
    public static final String    STATE_MONITOR_TYPE     = "stateMonitor-service";

    /**
     * Single instance whose construction loads defaultsBootProperties; callers test it for null
     * and create it before reading that field.
     */
    private static SystemBooter   BOOTER                 = null;

    /**
     * Any failure to find or parse the main boot file ends the JVM with exit code 1 rather than
     * throwing, so nothing after this constructor runs without loaded defaults.
     */
    private SystemBooter()
    {
        if (_logger.isEnabledFor(4))
        {
            printDebugString("initializing", 4);
        }
        // The boot file is named by the kaos.core.service.boot system property; it is tried first
        // as a system class-path resource and then as a file path.
        String fn = System.getProperty("kaos.core.service.boot");
        if (fn == null)
        {
            printDebugString("initializing: unable to locate the boot file for the platform!  Exiting...", 1);
            System.exit(1);
        }
        if (_logger.isEnabledFor(4))
            printDebugString("initializing: found kaos.core.service.boot - " + fn, 4);
        defaultsBootProperties = new BootProperties();
        InputStream is = null;
        try
        {
            InputStreamReader cfgReader = null;
            is = ClassLoader.getSystemClassLoader().getResourceAsStream(fn);
            // When the resource is missing, getResourceAsStream returns null and the
            // InputStreamReader constructor throws NullPointerException, which the catch below
            // turns into the file-path fallback.
            cfgReader = new InputStreamReader(is);
            // The whole file is read here only so it can be logged; the stream is then used up,
            // which is why it is opened again afterwards for parsing.
            StringBuffer cfgBuff = new StringBuffer();
            int cp = 0;
            while (cp != -1)
            {
                cp = cfgReader.read();
                if (cp != -1) cfgBuff.append((char) cp);
            }
            if (_logger.isEnabledFor(4))
                printDebugString("initializing: config file  -\n" + cfgBuff.toString(), 4);
            cfgReader = null;
            is = ClassLoader.getSystemClassLoader().getResourceAsStream(fn);
        }
        catch (Exception e)
        {
            if (_logger.isEnabledFor(4))
            {
                printDebugString("initializing: problem loading config file as a resource from - " + fn, 4);
                printDebugString("initializing: got exception - " + e, 4);
                printDebugString("initializing: will try to use the config file name as absolute path: " + fn, 4);
            }
            // Fallback: the name is opened as a path, relative to the working directory unless
            // absolute, read once for logging and reopened for parsing.
            try
            {
                is = new FileInputStream(fn);
                InputStreamReader cfgReader = new InputStreamReader(is);
                int cp = 0;
                StringBuffer cfgBuff = new StringBuffer();
                while (cp != -1)
                {
                    cp = cfgReader.read();
                    if (cp != -1) cfgBuff.append((char) cp);
                }
                if (_logger.isEnabledFor(4))
                    printDebugString("initializing: config file  -\n" + cfgBuff.toString(), 4);
                is = new FileInputStream(fn);
                if (_logger.isEnabledFor(4))
                    printDebugString("initializing: config file LOADED\n", 4);
            }
            catch (FileNotFoundException f)
            {
                // A missing file at this stage means neither lookup worked, so the process exits.
                printDebugString("initializing: Have not found configuration file - " + fn, 2);
                System.exit(1);
            }
            catch (IOException ex)
            {
                printDebugString("initializing: Configuration file not correct - " + fn, 2);
                System.exit(1);
            }
        }
        // Parsing goes through HashCharConvertorReader wrapped in BootFileReader into the
        // BootProperties tree; any exception prints its stack trace and exits.
        if (is != null)
        {
            BootFileReader reader = null;
            try
            {
                reader = new BootFileReader(new HashCharConvertorReader(new InputStreamReader(is)));
                defaultsBootProperties.load(reader);
                reader.close();
            }
            catch (Exception e)
            {
                printDebugString("initializing: problem loading  - " + fn, 2);
                e.printStackTrace();
                System.exit(1);
            }
        }
        else
        {
            printDebugString("initializing: Have not found configuration file - " + fn, 2);
            System.exit(1);
        }

        // set the compression property based on the message
        // transport properties in the bootfile
        ServiceProperties props = SystemBooter.getProperties("message-transport-system", defaultsBootProperties);
        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // compression stays off unless the key, as named after getProperties adds its key-prefix,
        // is present and true.
        boolean cprs = Boolean.parseBoolean((String) props.get("javax.agent.service.transport-compress-msg"));
        MsgUtils.enableMsgCompression(cprs);

        if (_logger.isEnabledFor(4)) printDebugString("initializing: my boot properties  - " + defaultsBootProperties, 4);

    }

    /**
     * Reads a section of policyEnv without loading it; policyEnv must already have been set by
     * initPolicyEnv.
     */
    public static ServiceProperties getServiceProperties(String serviceName)
    {
        return SystemBooter.getProperties(serviceName, policyEnv);
    }

    /**
     * Same resource-then-path lookup as the constructor, but each failure returns null instead of
     * exiting, so optional files such as the policy or agent-config file can be absent; the local
     * policyEnv hides the static field and holds a fresh tree.
     */
    private static BootProperties getBootProperties(String fn)
    {
        if (_logger.isEnabledFor(4))
            printDebugString("getBootProperties: looking for config file " + fn, 4);
        InputStream is = null;
        BootProperties policyEnv = new BootProperties();
        try
        {
            InputStreamReader cfgReader = null;
            is = null;
            is = ClassLoader.getSystemClassLoader().getResourceAsStream(fn);
            // Here a missing resource is detected by the null stream rather than by an exception,
            // and is leads to the path fallback below.
            if (is != null)
            {
                cfgReader = new InputStreamReader(is);
                int cp = 0;
                StringBuffer cfgBuff = new StringBuffer();
                while (cp != -1)
                {
                    cp = cfgReader.read();
                    if (cp != -1) cfgBuff.append((char) cp);
                }
                if (_logger.isEnabledFor(4))
                    printDebugString("getBootProperties: config file found in the classpath - \n" + cfgBuff.toString(), 4);
                cfgReader = null;
                is = null;
                is = ClassLoader.getSystemClassLoader().getResourceAsStream(fn);
            }
            else
            {
                if (_logger.isEnabledFor(4))
                {
                    printDebugString("getBootProperties: not found config file as a resource using class loader in - " + fn, 4);
                    printDebugString("getBootProperties: will try to use the config file name as absolute path - " + fn, 4);
                }
            }
        }
        catch (IOException e)
        {
            if (_logger.isEnabledFor(4))
            {
                printDebugString("getBootProperties: problem loading config file as a resource using class loader in - " + fn, 4);
                printDebugString("getBootProperties: got exception - " + e, 4);
                printDebugString("getBootProperties: will try to use the config file name as absolute path - " + fn, 4);
            }
        }
        // Only reached with is still null, that is when the class-path lookup gave nothing or
        // failed while reading.
        if (is == null)
        {
            FileInputStream fis;
            try
            {
                fis = new FileInputStream(fn);
                if (fis != null)
                {
                    InputStreamReader cfgReader = new InputStreamReader(fis);
                    int cp = 0;
                    StringBuffer cfgBuff = new StringBuffer();
                    while (cp != -1)
                    {
                        cp = cfgReader.read();
                        if (cp != -1) cfgBuff.append((char) cp);
                    }
                    if (_logger.isEnabledFor(4))
                        printDebugString("getBootProperties: config file found in the path -\n" + cfgBuff.toString(), 4);
                    is = new FileInputStream(fn);
                }
                else
                {
                    printDebugString("getBootProperties: Have not found configuration file - " + fn, 4);
                    return null;
                }
            }
            catch (FileNotFoundException e)
            {
                printDebugString("getBootProperties: Have not found configuration file - " + fn, 4);
                return null;
            }
            catch (IOException ex)
            {
                printDebugString("getBootProperties: configuration file not correct - " + fn, 4);
                return null;
            }
        }
        // A parse error returns null, so callers see a bad file the same way as a missing one.
        if (is != null)
        {
            BootFileReader reader = null;
            try
            {
                reader = new BootFileReader(new HashCharConvertorReader(new InputStreamReader(is)));
                policyEnv.load(reader);
                reader.close();
            }
            catch (Exception e)
            {
                if (_logger.isEnabledFor(4))
                    printDebugString("getBootProperties: problem loading - " + fn, 4);
                return null;
            }
        }

        if (_logger.isEnabledFor(4))
            printDebugString("getBootProperties: boot properties - \n" + policyEnv, 4);

        return policyEnv;
    }

    /**
     * Stores the result in the static policyEnv; returns false, leaving it null, when the property
     * is unset or the file cannot be loaded.
     */
    private boolean initPolicyEnv()
    {
        String fn = System.getProperty("kaos.core.policy.service.boot");
        if (fn == null)
        {
            if (_logger.isEnabledFor(4))
                printDebugString(
                        "initPolicyEnv: Unable to locate the boot file for policy, property - kaos.core.policy.service.boot has not been specified!",
                        4);
            return false;
        }
        policyEnv = getBootProperties(fn);

        if (policyEnv != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the shared DefaultServiceRoot itself, first registering naming and transport
     * services built from the main boot file if absent; unlike MyServiceRoot it does not create
     * the directory service, and ServiceManager errors propagate to the caller.
     */
    public static synchronized ServiceRoot getDSServiceRoot() throws Exception
    {
        if (BOOTER == null)
        {
            BOOTER = new SystemBooter();
        }
        DefaultServiceRoot srv = (DefaultServiceRoot) DefaultServiceRoot.getInstance();

        TransportSystem ts = srv.getTransportSystem();
        AgentNamingService ans = srv.getAgentNamingService();

        if (ans == null)
            DefaultServiceRoot.setService(ANS_TYPE, ServiceManager.getService(getProperties(ANS_TYPE, defaultsBootProperties)));
        if (ts == null)
            DefaultServiceRoot.setService(MTS_TYPE, ServiceManager.getService(getProperties(MTS_TYPE, defaultsBootProperties)));
        return srv;
    }

    /**
     * Makes sure the main boot file is loaded, then wraps it in a new MyServiceRoot.
     */
    public static synchronized ServiceRoot getServiceRoot() throws Exception
    {
        if (BOOTER == null)
        {
            BOOTER = new SystemBooter();
        }
        return getServiceRoot(defaultsBootProperties);
    }

    /**
     * Each call creates a new wrapper, but services live in the shared DefaultServiceRoot, so two
     * wrappers see the same registered instances; bp is not checked and should be non-null.
     */
    public static synchronized ServiceRoot getServiceRoot(BootProperties bp) throws Exception
    {
        return new MyServiceRoot(bp);
    }

    /**
     * Loads the policy file on first use and returns null when it cannot be loaded; the root
     * itself still builds standard services from the main boot file.
     */
    public static synchronized ServiceRoot getPolicyServiceRoot() throws Exception
    {
        if (policyEnv == null)
        {
            if (BOOTER == null)
            {
                BOOTER = new SystemBooter();
            }
            if (!BOOTER.initPolicyEnv())
                return null;
        }

        ServiceRoot srv = getServiceRoot(defaultsBootProperties);
        MyServiceRoot bootSrv = (MyServiceRoot) srv;

        // The classifier service is built from the policy file; a ServiceException here
        // propagates, whereas a state-monitor failure below is only logged and leaves that service
        // unregistered.
        if (srv.getService(ONT_TYPE) == null)
            bootSrv.setService(ONT_TYPE, ServiceManager.getService(SystemBooter.getProperties(ONT_TYPE, policyEnv)));

        if (srv.getService(STATE_MONITOR_TYPE) == null)
        {
            ServiceProperties props = SystemBooter.getProperties(STATE_MONITOR_TYPE, policyEnv);
            Service s = null;
            try
            {
                s = ServiceManager.getService(props);
                bootSrv.setService(STATE_MONITOR_TYPE, s);
            }
            catch (ServiceException e)
            {
                _logger.logMessage("\n\t***\tServiceManager unable to obtain StateMonitor service!!", 3);
            }
        }
        return srv;
    }

    /**
     * Returns null when kaos.core.service.boot.agentConfig is unset; otherwise loads that file and
     * reads its agent-configuration section.
     */
    public static ServiceProperties getAgentConfigProps()
    {
        String fn = System.getProperty("kaos.core.service.boot.agentConfig");
        if (fn == null)
        {
            if (_logger.isEnabledFor(4))
                printDebugString(
                        "getAgentConfigProps: Unable to locate the boot file for agent, property - kaos.core.service.boot.agentConfig has not been specified!",
                        3);
            return null;
        }
        return getAgentConfigProps(fn);
    }

    public static ServiceProperties getAgentConfigProps(String fn)
    {
        // BOOTER is created even though a separate file is read, so the main boot file is loaded
        // and compression set before agent properties are used.
        if (BOOTER == null) BOOTER = new SystemBooter();
        BootProperties props = getBootProperties(fn);
        if (props == null) return null;
        return getProperties("agent-configuration", props);
    }

    /**
     * Loads the policy file on first use if needed and returns its guard-service section, or null
     * when the policy file is unavailable.
     */
    public static ServiceProperties getGuardServiceProps()
    {
        if (policyEnv == null)
        {
            if (BOOTER == null)
            {
                BOOTER = new SystemBooter();
            }
            if (!BOOTER.initPolicyEnv()) return null;
        }
        return getProperties("guard-service", policyEnv);
    }

    /**
     * Public view of a section of the main boot file, loading it first if needed.
     */
    public static ServiceProperties getProperties(String bpName)
    {
        if (BOOTER == null)
        {
            BOOTER = new SystemBooter();
        }
        return getProperties(bpName, defaultsBootProperties);
    }

    /**
     * Accepts two layouts. Nested: java-agent-services, then the bpName section, whose keys are
     * copied with an optional key-prefix plus a dot, so prefix "a.b" and key "port" give
     * "a.b.port". Flat: when either level is missing, top-level keys starting with bpName are kept
     * with the name and one following character removed, so "guard-service.timeout" becomes
     * "timeout".
     */
    @SuppressWarnings("unchecked")
    private static ServiceProperties getProperties(String bpName, BootProperties props)
    {
        // Set when the nested layout is absent; hm is then still the root tree and the flat rule
        // applies.
        boolean invalidProperties = false;
        HierarchialMap<String, Object> hm = props;
        if (hm.containsKey("java-agent-services"))
        {
            hm = (HierarchialMap<String, Object>) hm.get("java-agent-services");
            if (hm.containsKey(bpName))
            {
                hm = (HierarchialMap<String, Object>) hm.get(bpName);
            }
            else
            {
                invalidProperties = true;
            }
        }
        else
        {
            invalidProperties = true;
        }

        String keyPrefix = "";
        // The key-prefix entry is copied like any other key, so it also appears in the result
        // under the prefix.
        if ((!invalidProperties) && (hm.containsKey("key-prefix")))
        {
            keyPrefix = (String) hm.get("key-prefix") + ".";
        }

        ServiceProperties newprops = new ServicePropertiesImpl();
        // A section with no matching keys gives an empty ServiceProperties rather than null.
        for (Iterator<String> it = hm.iterator(); it.hasNext();)
        {
            String key = it.next();
            Object value = hm.get(key);
            if (invalidProperties)
            {
                // flat layout: keep only keys starting with the service name and strip "<name>."
                if (key.startsWith(bpName)) newprops.set(key.substring(bpName.length() + 1), value);
            }
            else // props are valid
                newprops.set(keyPrefix + key, value);
        }
        return newprops;
    }

    /**
     * Boots the default root and prints the class of the naming, directory and transport services,
     * which also forces each to be created; any failure is printed.
     */
    public static void main(String[] args)
    {
        try
        {
            ServiceRoot srv = SystemBooter.getServiceRoot();

            AgentNamingService ans = srv.getAgentNamingService();
            AgentDirectoryService ads = srv.getAgentDirectoryService();
            TransportSystem ts = srv.getTransportSystem();

            System.out.println(ans.getClass().toString());
            System.out.println(ads.getClass().toString());
            System.out.println(ts.getClass().toString());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs the message, followed by a newline, at the given level.
     * 
     * @param message
     * @param type
     */
    private static void printDebugString(String message, int type)
    {
        // A newline is appended because logMessage is passed the text as is.
        _logger.logMessage(message + "\n", type);
    }

    /**
     * Service root that creates the standard services on demand from the given boot properties.
     */
    @SuppressWarnings("unused")
    private static class MyServiceRoot implements ServiceRoot
    {
        /**
         * Main-file properties used to build the three standard services; getService(String) uses
         * the static policyEnv instead.
         */
        private BootProperties _bp;
        private DefaultServiceRoot _dsr;

        public MyServiceRoot(BootProperties bp)
        {
            super();
            this._bp = bp;
            // DefaultServiceRoot.setService is static, so services registered through it become
            // visible through this shared instance.
            this._dsr = (DefaultServiceRoot) DefaultServiceRoot.getInstance();
        }

        @Override
        public AgentDirectoryService getAgentDirectoryService()
        {
            // Lazily creates and registers the directory service on first request; on failure the
            // error is logged and null is returned instead of thrown.
            AgentDirectoryService ads = this._dsr.getAgentDirectoryService();
            if (ads == null)
            {
                try
                {
                    DefaultServiceRoot.setService(ADS_TYPE, ServiceManager.getService(getProperties(ADS_TYPE, this._bp)));
                    ads = this._dsr.getAgentDirectoryService();
                }
                catch (Exception e)
                {
                    _logger.logMessage("error getting AgentDirectoryService", e, 2);
                }
            }
            return ads;
        }

        @Override
        public AgentNamingService getAgentNamingService()
        {
            AgentNamingService ans = this._dsr.getAgentNamingService();
            if (ans == null)
            {
                try
                {
                    DefaultServiceRoot.setService(ANS_TYPE, ServiceManager.getService(getProperties(ANS_TYPE, this._bp)));
                    ans = this._dsr.getAgentNamingService();
                }
                catch (Exception e)
                {
                    _logger.logMessage("error getting AgentNamingService", e, 2);
                }
            }
            return ans;
        }

        @Override
        public Service getService(ServiceProperties serviceSpecifier) throws ServiceException, ServiceFailure
        {
            // Delegates directly, with no lazy creation.
            return this._dsr.getService(serviceSpecifier);
        }

        @Override
        public Service getService(String serviceName)
        {
            // Already-registered services are returned first; otherwise the service is built from
            // its policyEnv section.
            Service s = this._dsr.getService(serviceName);
            if (s != null) return s;

            // Without a loaded policy file there is nothing to build from, so unregistered
            // services yield null.
            ServiceProperties sp = (policyEnv == null) ? null : getProperties(serviceName, policyEnv);
            if (_logger.isEnabledFor(4)) _logger.logMessage("\n\n\tMyServiceRoot:    ServiceProperties for: " + serviceName + "\n" + sp,
                    4);
            if (sp == null) return null;
            s = null;
            try
            {
                s = ServiceManager.getService(sp);
                if (_logger.isEnabledFor(4)) _logger.logMessage("\n\n\tMyServiceRoot requested service: " + s, 4);
                DefaultServiceRoot.setService(serviceName, s);
            }
            catch (ServiceException e)
            {
                return null;
            }
            // Read back from the shared root so the caller gets the instance that was registered.
            return this._dsr.getService(serviceName);
        }

        @Override
        public TransportSystem getTransportSystem()
        {
            // Same lazy create-register-reread steps as the directory and naming getters, for the
            // transport system.
            TransportSystem ts = this._dsr.getTransportSystem();
            if (ts == null)
            {
                try
                {
                    DefaultServiceRoot.setService(MTS_TYPE, ServiceManager.getService(getProperties(MTS_TYPE, this._bp)));
                    ts = this._dsr.getTransportSystem();
                }
                catch (Exception e)
                {
                    _logger.logMessage("error getting TransportSystem", e, 2);
                }
            }
            return ts;
        }

        /**
         * Registers in the shared root, so the service is seen by every MyServiceRoot and by
         * getDSServiceRoot.
         */
        public void setService(String serviceName, Service service)
        {
            DefaultServiceRoot.setService(serviceName, service);
        }
    }
}
