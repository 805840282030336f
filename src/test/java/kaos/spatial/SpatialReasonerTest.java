package kaos.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.agent.service.directory.NotRegisteredException;

import kaos.spatial.vocabulary.SpatialRelationsConcepts;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The central spatial database and reasoner (as SpatialUsecase -Dglobal.spatial.reasoner runs
 * them), registered with a TCP directory service started on loopback ports.
 */
public class SpatialReasonerTest {

    static SpatialReasoner _reasoner;
    static final Set<String> TYPES = new HashSet<String>(Arrays.asList("http://ontology.ihmc.us/Actor.owl#Actor"));

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * One directory service per JVM for the tests of this area (the platform keeps the first
     * directory it reaches); it ends with the JVM.
     */
    static void startDirectory() throws Exception {
        if (System.getProperty("kaos.test.loopbackBoot") != null) {
            System.setProperty("kaos.core.service.boot", System.getProperty("kaos.test.loopbackBoot"));
            return;
        }
        File boot = File.createTempFile("loopback", ".boot");
        boot.deleteOnExit();
        FileWriter w = new FileWriter(boot);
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
        String[] cmd = { new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                         System.getProperty("java.class.path"), "-Dkaos.core.service.boot=" + boot.getPath(),
                         "kaos.core.service.directory.tcp.TCPDirectoryService", "-name", "KAoSDirectoryService",
                         "-domains", "TestDomain" };
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        final CountDownLatch started = new CountDownLatch(1);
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
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                p.destroy();
            }
        });
        if (!started.await(60, TimeUnit.SECONDS))
            fail("directory service did not start");
        System.setProperty("kaos.test.loopbackBoot", boot.getPath());
        System.setProperty("kaos.core.service.boot", boot.getPath());
    }

    @BeforeClass
    public static void registerShapes() throws Exception {
        startDirectory();
        _reasoner = SpatialReasoner.getInstance("TCP", true);

        // a triangular restricted area and three robots
        Vector<Location3D> corners = new Vector<Location3D>();
        corners.add(new Location3D("c1", 0, 0, 0));
        corners.add(new Location3D("c2", 10, 0, 0));
        corners.add(new Location3D("c3", 0, 10, 0));
        _reasoner.registerSpatialObject("urn:test#zone", TYPES, new Orientation3D("o_zone", 0, 0, 0), corners);
        register("urn:test#robotIn", 2, 2, 0);
        register("urn:test#robotOut", 8, 8, 0);   // inside the zone's box, outside the triangle
        register("urn:test#robotFar", 20, 20, 0);
        register("urn:test#house", -5, 0, 0);
        register("urn:test#tree", 5, 0, 0);
    }

    static void register(String id, double x, double y, double z) throws Exception {
        _reasoner.registerSpatialObject(id, TYPES, new Location3D("l_" + id, x, y, z),
                                        new Orientation3D("o_" + id, 0, 0, 0), null);
    }

    @Test
    public void pointsInsideTheAreaAreContainedAndOthersNot() throws Exception {
        String inside = SpatialRelationsConcepts.inside();
        assertTrue(_reasoner.testSpatialRelationBetween(inside, "urn:test#robotIn", "urn:test#zone"));
        assertFalse(_reasoner.testSpatialRelationBetween(inside, "urn:test#robotOut", "urn:test#zone"));
        assertFalse(_reasoner.testSpatialRelationBetween(inside, "urn:test#robotFar", "urn:test#zone"));
    }

    @Test
    public void sidesAreSeenFromTheSubjectsOrientation() throws Exception {
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheLeft(), "urn:test#robotIn", "urn:test#house"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheLeft(), "urn:test#robotIn", "urn:test#tree"));
        assertEquals(10.0, _reasoner.getDistanceBetween("urn:test#house", "urn:test#tree"), 1e-9);
    }

    @Test
    public void unknownObjectIsReported() throws Exception {
        try {
            _reasoner.getObjectLocation("urn:test#nobody");
            fail("found an object that was never registered");
        }
        catch (NotRegisteredException expected) {
        }
    }
}
