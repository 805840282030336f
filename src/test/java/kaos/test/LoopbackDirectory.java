/*
 * Runs the platform's TCP directory service in a child JVM and points this JVM at it through
 * kaos.core.service.boot. start writes a boot file that selects TCP naming, directory and
 * transport factories, with two locators on freshly picked loopback ports. It then launches
 * TCPDirectoryService with this JVM's java and classpath, and blocks until the child prints
 * "initialized platform". Only after that does it record the boot path in kaos.test.loopbackBoot,
 * so later calls reuse the running service. A shutdown hook destroys the child when the test JVM
 * exits.
 */
package kaos.test;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: a TCP directory service in a child JVM on free loopback ports, shared by the tests of one JVM. */
public class LoopbackDirectory {

    public static int freePort() throws Exception {
        // Port 0 with backlog 1 on loopback lets the system choose a free port. It is closed right
        // away so that the child process can bind it.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * One directory service per JVM for the tests of this area (the platform keeps the first
     * directory it reaches); it ends with the JVM.
     */
    public static void start() throws Exception {
        // A service already started in this JVM is reused: the saved boot file is put back into
        // kaos.core.service.boot and no process is started.
        if (System.getProperty("kaos.test.loopbackBoot") != null) {
            System.setProperty("kaos.core.service.boot", System.getProperty("kaos.test.loopbackBoot"));
            return;
        }
        File boot = File.createTempFile("loopback", ".boot");
        // The boot file is removed when the test JVM exits.
        boot.deleteOnExit();
        FileWriter w = new FileWriter(boot);
        // Each locator gets its own freePort call, so the directory and the coordinator get
        // different ports. With discovery off, only these explicit loopback locators are
        // configured.
        w.write("(java-agent-services\n"
            + "  (agent-naming-service (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.naming.tcp.TCPAgentNamingServiceFactory))\n"
            + "  (agent-directory-service (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.directory.tcp.TCPAgentDirectoryServiceFactory)\n"
            + "    (directory-service-locator KAoSDirectoryService) (use-coordinator false) (connect-to-local-ds false))\n"
            + "  (message-transport-system (key-prefix javax.agent.service)\n"
            + "    (service-factory kaos.core.service.transport.tcp.TCPTransportSystemFactory)\n"
            + "    (transport-compress-msg false)\n"
            + "    (message-transport-service (TCP (transport-service-host 127.0.0.1)\n"
            + "      (locators\n"
            + "        (KAoSDirectoryService (host 127.0.0.1) (port " + freePort() + ") (name KAoSDirectoryService)\n"
            + "          (discoveryEnabled false) (discoveryAdvertise false))\n"
            + "        (DSCoordinator (host 127.0.0.1) (port " + freePort() + ") (name DSCoordinator)\n"
            + "          (discoveryEnabled false) (discoveryAdvertise false)))))))\n");
        w.close();
        // Same java.home and classpath as the tests, so the child runs the same classes. The boot
        // file reaches it as a system property.
        String[] cmd = { new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                         System.getProperty("java.class.path"), "-Dkaos.core.service.boot=" + boot.getPath(),
                         "kaos.core.service.directory.tcp.TCPDirectoryService", "-name", "KAoSDirectoryService",
                         "-domains", "TestDomain" };
        // Stderr is merged into stdout, so the reader sees every line the child prints.
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        final CountDownLatch started = new CountDownLatch(1);
        // Reads the child's output until the stream closes, so the child never stalls on a full
        // pipe. The first "initialized platform" line releases the latch; later matches leave it
        // at zero. Read errors just end the thread.
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null)
                        if (line.contains("initialized platform"))
                            started.countDown();
                }
                catch (Exception e) {
                }
            }
        };
        // Daemon, so this reader never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                p.destroy();
            }
        });
        // If the service is not up within 60 s, fail throws. The properties below stay unset, so a
        // later call would try to start the service again.
        if (!started.await(60, TimeUnit.SECONDS))
            fail("directory service did not start");
        // Set only after startup is confirmed; this marks the service as running for every later
        // call in this JVM.
        System.setProperty("kaos.test.loopbackBoot", boot.getPath());
        System.setProperty("kaos.core.service.boot", boot.getPath());
    }
}
