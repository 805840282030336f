/*
 * Runs a DSCoordinatorImpl and a TCPDirectoryService as child JVMs from one boot file that puts
 * both on free loopback ports with use-coordinator true. It then drives them from this JVM over
 * one TCPMessageTransportService shared by all tests. Directory calls go through a
 * DirectoryServiceProxy and coordinator calls through a DSCoordinatorProxy, each initialized
 * against a locator built here from the chosen ports. Two small MethodCallRequestHandler
 * subclasses stand in for a guard and for a second directory service, so calls that reach them can
 * be observed. Both child processes live for the whole class and are destroyed at its end.
 */
package kaos.core.service.directory.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.agent.Locator;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.service.directory.DSCoordinatorProxy;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.core.service.directory.DirectoryServiceCoordinator;
import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.service.transport.tcp.TCPMessageTransportService;
import kaos.core.service.util.MethodCallProxyHandler;
import kaos.core.service.util.MethodCallRequestHandler;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MsgUtils;
import kaos.core.util.PolicyMsg;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilderImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ri.service.ServicePropertiesImpl;

/**
 * DSCoordinatorImpl and TCPDirectoryService run in JVMs of their own on loopback ports; this JVM
 * reaches them with the directory and coordinator proxies.
 */
public class TCPDirectoryServiceLoopbackTest {

    static final String DOMAIN = "urn:KAoS#LoopbackDomain";

    /**
     * Started once in startServices and destroyed in stopServices.
     */
    private static Process coordinator;
    private static Process directory;
    /**
     * Chosen before the boot file is written. directoryLocator and coordinatorProxy build their
     * locators from these same numbers.
     */
    private static int dsPort;
    private static int coordinatorPort;
    private static TCPMessageTransportService mts;

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * Launches a child JVM with this JVM's java, class path and boot property, and blocks until a
     * line containing ready appears in its merged output. After 60 seconds without that line, the
     * process is destroyed and the test fails naming mainAndArgs[0], so at least one argument, the
     * main class, is required.
     */
    static Process start(File boot, final String ready, String... mainAndArgs) throws Exception {
        String[] cmd = new String[4 + mainAndArgs.length];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "-Dkaos.core.service.boot=" + boot.getPath();
        System.arraycopy(mainAndArgs, 0, cmd, 4, mainAndArgs.length);
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        final CountDownLatch started = new CountDownLatch(1);
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    // The reader keeps draining output after the marker so the child never blocks
                    // on a full pipe. Later matches count down a latch already at zero, which has
                    // no effect.
                    while ((line = in.readLine()) != null) {
                        if (line.contains(ready))
                            started.countDown();
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        if (!started.await(60, TimeUnit.SECONDS)) {
            p.destroy();
            fail(mainAndArgs[0] + " did not start");
        }
        return p;
    }

    @BeforeClass
    public static void startServices() throws Exception {
        dsPort = freePort();
        coordinatorPort = freePort();
        File boot = File.createTempFile("directory-loopback", ".boot");
        boot.deleteOnExit();
        FileWriter w = new FileWriter(boot);
        // transport-compress-msg is set to this JVM's own compression setting, so the children and
        // this JVM agree on it. Both the directory and the coordinator locators are listed, and
        // discovery is off for both.
        w.write("(java-agent-services\n"
            + "  (agent-naming-service (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.naming.tcp.TCPAgentNamingServiceFactory))\n"
            + "  (agent-directory-service (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.directory.tcp.TCPAgentDirectoryServiceFactory)\n"
            + "    (directory-service-locator KAoSDirectoryService) (use-coordinator true))\n"
            + "  (message-transport-system (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.transport.tcp.TCPTransportSystemFactory)\n"
            + "    (transport-compress-msg " + MsgUtils.isMsgCompressionEnabled() + ")\n"
            + "    (message-transport-service (TCP (transport-service-host 127.0.0.1)\n"
            + "      (locators\n"
            + "        (KAoSDirectoryService (host 127.0.0.1) (port " + dsPort + ") (name KAoSDirectoryService)\n"
            + "          (discoveryEnabled false) (discoveryAdvertise false))\n"
            + "        (DSCoordinator (host 127.0.0.1) (port " + coordinatorPort + ") (name DSCoordinator)\n"
            + "          (discoveryEnabled false) (discoveryAdvertise false)))))))\n");
        w.close();
        // The coordinator is started and seen ready before the directory service, which boots with
        // use-coordinator true.
        coordinator = start(boot, "DSCoordinator: initialized", "kaos.core.service.directory.DSCoordinatorImpl");
        directory = start(boot, "initialized platform", "kaos.core.service.directory.tcp.TCPDirectoryService",
                "-name", "KAoSDirectoryService", "-domains", DOMAIN);
        // Created with empty properties, so every peer is reached through a locator built in this
        // class.
        mts = new TCPMessageTransportService(new ServicePropertiesImpl());
    }

    @AfterClass
    public static void stopServices() {
        // The null checks cover a start that failed before both processes were assigned.
        if (directory != null)
            directory.destroy();
        if (coordinator != null)
            coordinator.destroy();
    }

    /**
     * A false result from initialize fails the test at once, rather than at the proxy's first
     * call.
     */
    static DirectoryServiceProxy proxyAt(Locator dsLocator) {
        DirectoryServiceProxy proxy = new DirectoryServiceProxy();
        assertTrue(new MethodCallProxyHandler(proxy).initialize(mts, null, dsLocator, "KAoSDirectoryService"));
        return proxy;
    }

    static TCPLocator directoryLocator() {
        TCPLocator dsLocator = new TCPLocator();
        dsLocator.setHost("127.0.0.1");
        dsLocator.setPort(String.valueOf(dsPort));
        // The name must match the -name the directory service was started with.
        dsLocator.setName("KAoSDirectoryService");
        return dsLocator;
    }

    @Test
    public void proxyRegistersFindsModifiesAndDeregistersAnAgent() throws Exception {
        DirectoryServiceProxy proxy = proxyAt(directoryLocator());

        // The domain passed with -domains at start is among the directory's domain names.
        assertTrue(proxy.getDomainNames().contains(DOMAIN));
        String name = "urn:KAoS#RemoteAgent";
        DefaultKAoSAgentDescription agent = new DefaultKAoSAgentDescription();
        agent.setEntityNameAsString(name);
        agent.setAgentNickname("remote");
        agent.addDomainName(DOMAIN);
        agent.setExecutionEnv("urn:KAoS#VM-loopback");
        agent.setHostAddress("127.0.0.1");
        agent.setHostName("localhost");
        proxy.register(agent);

        assertEquals("remote", proxy.getAgentDescriptionForAgentID(name).getAgentNickname());
        assertEquals(1, proxy.getAllAgentsInDomain(DOMAIN).size());

        agent.setAgentNickname("changed");
        proxy.modify(agent);
        assertEquals("changed", proxy.getAgentDescriptionForAgentID(name).getAgentNickname());

        proxy.deregister(agent);
        try {
            // After deregister, the remote lookup must throw SearchException on this side too.
            proxy.getAgentDescriptionForAgentID(name);
            fail("a deregistered agent was found");
        } catch (SearchException expected) {
        }
        DefaultDomainDescription again = new DefaultDomainDescription();
        again.setDomainName(DOMAIN);
        try {
            // The domain from -domains counts as registered, so registering it again is refused.
            proxy.register(again);
            fail("a domain was registered twice");
        } catch (AlreadyRegisteredException expected) {
        }
    }

    /** Stands for a guard: it answers one of the requests that KPAT sends to guards. */
    public static class LoggingGuard extends MethodCallRequestHandler {
        /**
         * Always answers TRUE, so a TRUE returned through the directory shows the call reached
         * this handler.
         */
        public Boolean isGuardLoggingActive() {
            return Boolean.TRUE;
        }
    }

    @Test
    public void requestForAGuardIsForwardedToIt() throws Exception {
        LoggingGuard guard = new LoggingGuard();
        // initialize opens the handler on the shared transport and returns the locator it listens
        // at. That locator goes into the guard description so the directory can call back to it.
        TCPLocator guardLocator = (TCPLocator) guard.initialize(mts, null);
        DefaultKAoSGuardDescription guardDesc = new DefaultKAoSGuardDescription();
        guardDesc.setEntityNameAsString("urn:KAoS#LoopbackGuard");
        guardDesc.setEntityType(KAoSConstants.GUARD);
        guardDesc.addDomainName(DOMAIN);
        guardDesc.setExecutionEnv("urn:KAoS#VM-guard");
        guardDesc.setHostAddress("127.0.0.1");
        guardDesc.addLocator(guardLocator);

        DirectoryServiceProxy proxy = proxyAt(directoryLocator());
        proxy.register(guardDesc);
        // The directory is asked about the guard by id, and the TRUE must come from LoggingGuard
        // through the locator registered above.
        assertEquals(Boolean.TRUE, proxy.isGuardLoggingActive("urn:KAoS#LoopbackGuard"));
        proxy.deregister(guardDesc);
    }

    @Test
    public void policyIDsForAnAgentAreTheIDsOfItsPolicies() throws Exception {
        String name = "urn:KAoS#PolicyAgent";
        KAoSPolicyBuilderImpl builder = new KAoSPolicyBuilderImpl();
        // The agent named in the policy is never registered. The policy is added straight to the
        // directory through the proxy.
        builder.initAuthorizationPolicy("NoTalkForPolicyAgent", "", 1, PolicyConcepts.NegAuthorizationPolicy(),
                "Actor Instance", name, ActionConcepts.CommunicationAction());
        PolicyMsg policy = builder.getPolicyMsg();
        DirectoryServiceProxy proxy = proxyAt(directoryLocator());
        proxy.addPolicy(policy);

        // Exactly one id is expected, so no other test of this class may add a policy that names
        // this agent.
        assertEquals(Arrays.asList(policy.getId()), proxy.getPolicyIDsFor(name, false));
    }

    /** Stands for a second directory service: it records the coordinator's registration updates. */
    public static class DirectoryStandIn extends MethodCallRequestHandler {
        /**
         * Written by update calls that arrive over the transport while the test reads the list.
         */
        final List<String> updates = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Records each update as the condition's RegistrationType followed by the entity name, for
         * example Registration urn:KAoS#KAoSDirectoryService. A condition that is not a Hashtable,
         * or a value that is not a KAoSAgentDescription, throws ClassCastException.
         */
        public void update(String observableID, String updateType, Object condition, Object value) {
            updates.add(((Hashtable) condition).get("RegistrationType") + " "
                + ((KAoSAgentDescription) value).getEntityNameAsString());
        }
    }

    @Test
    public void newDirectoryServiceHearsThatTheOthersAreRegistered() throws Exception {
        DirectoryStandIn standIn = new DirectoryStandIn();
        DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
        desc.setEntityNameAsString("urn:KAoS#SecondDirectoryService");
        desc.addLocator(standIn.initialize(mts, null));
        DSCoordinatorProxy coordinatorProxy = coordinatorProxy();
        long until = System.currentTimeMillis() + 10000;
        while (coordinatorProxy.getDirectoryServices().isEmpty() && System.currentTimeMillis() < until)
            Thread.sleep(200);

        coordinatorProxy.register(desc);
        try {
            String other = "urn:KAoS#KAoSDirectoryService";
            until = System.currentTimeMillis() + 10000;
            // Polls up to 10 seconds for the Registration update about the running directory
            // service.
            while (!standIn.updates.contains("Registration " + other) && System.currentTimeMillis() < until)
                Thread.sleep(200);
            // The extra second lets a Deregistration update that follows arrive before the
            // negative check.
            Thread.sleep(1000);
            assertTrue(standIn.updates.contains("Registration " + other));
            assertFalse(standIn.updates.contains("Deregistration " + other));
        } finally {
            coordinatorProxy.deregister(desc);
        }
    }

    @Test
    public void coordinatorTellsWhereTheDirectoryServiceIs() throws Exception {
        DSCoordinatorProxy coordinatorProxy = coordinatorProxy();

        KAoSAgentDescription ds = null;
        long until = System.currentTimeMillis() + 10000;
        // getDirectoryService throws NotRegisteredException until the directory service has
        // registered, so the loop retries every 200 ms for up to 10 seconds.
        while (ds == null && System.currentTimeMillis() < until) {
            try {
                ds = coordinatorProxy.getDirectoryService("urn:KAoS#KAoSDirectoryService");
            } catch (javax.agent.service.directory.NotRegisteredException notYet) {
                Thread.sleep(200);
            }
        }
        assertNotNull(ds);
        // The first locator the coordinator holds must carry the directory's port, and a proxy
        // built from that learned locator must reach the same directory.
        TCPLocator learned = (TCPLocator) ds.getLocators()[0];
        assertEquals(String.valueOf(dsPort), learned.getPort());
        assertTrue(proxyAt(learned).getDomainNames().contains(DOMAIN));
    }

    /** A proxy to the coordinator on loopback. */
    private static DSCoordinatorProxy coordinatorProxy() throws Exception {
        // Same host and port as the DSCoordinator entry in the boot file, named with LOCATOR_NAME
        // as the proxy expects.
        TCPLocator coordinatorLocator = new TCPLocator();
        coordinatorLocator.setHost("127.0.0.1");
        coordinatorLocator.setPort(String.valueOf(coordinatorPort));
        coordinatorLocator.setName(DirectoryServiceCoordinator.LOCATOR_NAME);
        DSCoordinatorProxy coordinatorProxy = new DSCoordinatorProxy();
        assertTrue(coordinatorProxy.initialize(mts, null, coordinatorLocator, DirectoryServiceCoordinator.LOCATOR_NAME));
        return coordinatorProxy;
    }
}
