/*
 * Runs the agent use cases end to end, starting each program in a JVM of its own with this JVM's
 * class path and a boot file written for the test. Before each test, a boot file that puts a
 * directory service on a free loopback port is written, and a TCPDirectoryService is started from
 * it. Each test then starts agents and waits for marker lines in their merged output. start
 * records every process so stop can destroy it after the test. await scans a shared output list
 * under that list's monitor, woken by the reader threads, and fails after 60 seconds with all the
 * lines seen so far.
 */
package kaos.core.service.boot.usecase;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The first agent model's use cases against a running directory service:
 * AgentA (KAoSUsecase10New) registers and waits; AgentB (KAoSUsecase20New)
 * finds it in the directory by nickname and sends it a message, which AgentA
 * receives and answers.
 */
public class KAoSUsecaseTest {

    /**
     * Holds only this test's processes, because JUnit creates a new instance for each test method.
     */
    private final List<Process> processes = new ArrayList<Process>();

    /**
     * Binds port 0 on loopback so the system picks an unused port, then closes the socket so the
     * directory service started later can bind that port number.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Starts a JVM with the boot file; its output lines are collected in output. */
    private Process start(File boot, final List<String> output, String... mainAndArgs) throws Exception {
        // The child runs with this JVM's java executable and class path, so it sees the same
        // classes as the test. The boot file goes in as a system property, and any -D options in
        // mainAndArgs come before the main class so the child JVM reads them as options rather
        // than as program arguments.
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-Dkaos.core.service.boot=" + boot.getPath());
        Collections.addAll(cmd, mainAndArgs);
        // Standard error is merged into standard output, so one reader sees both streams and a
        // marker printed to either one is found.
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        processes.add(p);
        // Each line is appended under the list's monitor, and notifyAll wakes any await blocked on
        // the same list. The loop ends at end of stream when the process exits, and a read error
        // simply ends it.
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (output) {
                            output.add(line);
                            output.notifyAll();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // A daemon thread, so a reader blocked on a child that never exits cannot keep the test
        // JVM alive.
        reader.setDaemon(true);
        reader.start();
        return p;
    }

    /**
     * Rescans every collected line on each pass, so a marker printed before the call is still
     * found. wait(500) releases the monitor so readers can add lines, and it returns within half a
     * second even without a notify. Lines are never removed, so a marker matched once also matches
     * in later calls on the same list.
     */
    private static void await(List<String> output, String text, String what) throws Exception {
        long until = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        synchronized (output) {
            while (System.currentTimeMillis() < until) {
                for (String line : output) {
                    if (line.contains(text)) {
                        return;
                    }
                }
                output.wait(500);
            }
            // The failure message includes the whole output, to show how far the child got.
            fail(what + ": no \"" + text + "\" in\n" + String.join("\n", output));
        }
    }

    @After
    public void stop() {
        for (Process p : processes) {
            p.destroy();
        }
    }

    /**
     * Written in startDirectoryService and shared by every child JVM started in one test.
     */
    private File boot;

    /** A boot file for a directory service on a free loopback port, and that directory service. */
    @Before
    public void startDirectoryService() throws Exception {
        boot = File.createTempFile("usecase", ".boot");
        boot.deleteOnExit();
        FileWriter w = new FileWriter(boot);
        // The free port goes into the KAoSDirectoryService locator. The directory service and
        // every agent read this same file, so the agents find the directory there. Discovery is
        // switched off for that locator, and use-coordinator false is the setting the coordinated
        // test flips to true.
        w.write("(java-agent-services\n"
            + "  (agent-naming-service (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.naming.tcp.TCPAgentNamingServiceFactory))\n"
            + "  (agent-directory-service (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.directory.tcp.TCPAgentDirectoryServiceFactory)\n"
            + "    (directory-service-locator KAoSDirectoryService) (use-coordinator false))\n"
            + "  (message-transport-system (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.transport.tcp.TCPTransportSystemFactory)\n"
            + "    (transport-compress-msg false)\n"
            + "    (message-transport-service (TCP (transport-service-host 127.0.0.1)\n"
            + "      (locators\n"
            + "        (KAoSDirectoryService (host 127.0.0.1) (port " + freePort() + ") (name KAoSDirectoryService)\n"
            + "          (discoveryEnabled false) (discoveryAdvertise false)))))))\n");
        w.close();
        List<String> ds = new ArrayList<String>();
        start(boot, ds, "kaos.core.service.directory.tcp.TCPDirectoryService",
            "-name", "KAoSDirectoryService", "-domains", "TestDomain");
        // Tests go on only after the directory service prints initialized platform, so no agent
        // starts before the directory is up.
        await(ds, "initialized platform", "directory service");
    }

    /** Starts AgentB (KAoSUsecase20New), which sends to AgentA, and waits for its end. */
    private List<String> agentB() throws Exception {
        // Waits for the send marker and then for the completion marker, each with its own
        // 60-second limit. This way a run that hangs after sending can be told apart from one that
        // never sends.
        List<String> agentB = new ArrayList<String>();
        start(boot, agentB, "kaos.core.service.boot.usecase.KAoSUsecase20New", "-name", "AgentB", "-transport", "tcp");
        await(agentB, "Message sent.", "AgentB");
        await(agentB, "Usecase 2 complete! AgentB done.", "AgentB");
        return agentB;
    }

    @Test
    public void agentBFindsAgentAInTheDirectoryAndAgentAGetsItsMessage() throws Exception {
        List<String> agentA = new ArrayList<String>();
        start(boot, agentA, "kaos.core.service.boot.usecase.KAoSUsecase10New", "-name", "AgentA", "-transport", "tcp");
        // AgentA must already be waiting when AgentB starts, since AgentB looks it up in the
        // directory by nickname.
        await(agentA, "AgentA waiting for incoming messages", "AgentA");

        agentB();
        await(agentA, "received content: Here I am!", "AgentA");
    }

    @Test
    public void agentWhoseCoordinatorKnowsNoDirectoryServiceUsesItsLocator() throws Exception {
        File coordinated = File.createTempFile("usecase-coordinated", ".boot");
        coordinated.deleteOnExit();
        FileWriter w = new FileWriter(coordinated);
        // Copies the base boot file, turns use-coordinator on and adds a DSCoordinator locator on
        // a second free port at the head of the locators. The directory service of this test was
        // started from the first file, with use-coordinator false.
        w.write(new String(Files.readAllBytes(boot.toPath()))
            .replace("(use-coordinator false)", "(use-coordinator true)")
            .replace("(locators\n", "(locators\n"
                + "        (DSCoordinator (host 127.0.0.1) (port " + freePort() + ") (name DSCoordinator)\n"
                + "          (discoveryEnabled false) (discoveryAdvertise false))\n"));
        w.close();
        List<String> coordinator = new ArrayList<String>();
        start(coordinated, coordinator, "kaos.core.service.directory.DSCoordinatorImpl");
        await(coordinator, "DSCoordinator: initialized", "DSCoordinator");

        List<String> agentA = new ArrayList<String>();
        start(coordinated, agentA, "kaos.core.service.boot.usecase.KAoSUsecase10New", "-name", "AgentA", "-transport", "tcp");
        // Reaching the waiting marker shows that AgentA got through to the directory by its
        // locator, although the coordinator knows no directory service.
        await(agentA, "AgentA waiting for incoming messages", "AgentA");
    }

    @Test
    public void guardedAgentIsAllowedToAnswerAndTheDirectoryProxyListsIt() throws Exception {
        List<String> agentA = new ArrayList<String>();
        // The policy boot property comes before the main class, so the child JVM takes it as a
        // system property naming kaos-guard.boot.
        start(boot, agentA, "-Dkaos.core.policy.service.boot=kaos-guard.boot",
            "kaos.core.service.boot.usecase.KAoSGuardedUsecase1", "-name", "AgentA", "-transport", "tcp");
        await(agentA, "AgentA waiting for incoming messages", "AgentA");

        List<String> proxy = new ArrayList<String>();
        start(boot, proxy, "kaos.core.service.boot.usecase.KAoSDSProxyUsecase", "-transport", "tcp");
        // The proxy use case prints the directory's agents, and AgentA must appear under its full
        // name urn:KAoS#AgentA.
        await(proxy, "name: urn:KAoS#AgentA", "KAoSDSProxyUsecase");

        agentB();
        // AgentB's message leads AgentA's side to check the action, and the granted marker shows
        // it was allowed.
        await(agentA, "Permission granted for action:", "AgentA");
    }

    @Test
    public void wrappedSystemAnswersThroughItsHelper() throws Exception {
        List<String> agentA = new ArrayList<String>();
        start(boot, agentA, "-Dkaos.core.policy.service.boot=kaos-guard.boot",
            "kaos.core.service.boot.usecase.KAoSWrappedUsecase", "-name", "AgentA", "-transport", "tcp");
        await(agentA, "AgentA waiting for incoming messages", "AgentA");

        await(agentB(), "received content: I hear you.", "AgentB");
    }
}
