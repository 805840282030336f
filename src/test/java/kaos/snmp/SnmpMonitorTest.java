/*
 * Tests SnmpMonitor: mapping operation names to OIDs, creating a state for each default link, and
 * updating a link's down property from polls of a local snmpd, from SNMPv1 traps, and when the
 * monitor is loaded through the StateManagerImpl configuration. Link state lives in the
 * StateManagerImpl singleton under the state id that SnmpMonitor.mapLinksToStates gives for each
 * link instance, so tests read it through isDown. Each poll or trap test watches a different link
 * and interface index. The agent process is static and is destroyed once after all tests.
 */
package kaos.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.state.StateManagerImpl;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;

import org.junit.AfterClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.CommunityTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** SnmpMonitor keeping the state of a communication link from SNMP polls and traps. */
public class SnmpMonitorTest {

    /**
     * Static because stopAgent runs once after the class; only pollSetsLinkStateFromAgent starts
     * it.
     */
    static Process _snmpd;

    @AfterClass
    public static void stopAgent() {
        if (_snmpd != null)
            _snmpd.destroy();
    }

    /**
     * Builds a link-state class under COMMUNICATION_LINK_STATE with one instance each for host,
     * SNMP operation type and operation name, plus a subject property naming the link instance
     * with the link class as its range.
     */
    static OntClassDescription linkState(String link, String linkClass, String host, String opType, String operation) {
        OntClassDescription d = new OntClassDescription("urn:test#LinkState");
        d.setMainSuperClassName(SnmpMonitor.COMMUNICATION_LINK_STATE);
        d.setClassTypes(Arrays.asList(SnmpMonitor.COMMUNICATION_LINK_STATE));
        String[][] props = { { SnmpMonitor.HOST_PROP, host }, { SnmpMonitor.SNMP_OP_TYPE_PROP, opType },
                             { SnmpMonitor.SNMP_OP_NAME, operation } };
        for (String[] p : props) {
            OntClassPropertyDescription prop = new OntClassPropertyDescription(p[0]);
            prop.addInstance(p[1]);
            d.addProperty(prop);
        }
        OntClassPropertyDescription subject = new OntClassPropertyDescription(SnmpMonitor.SUBJECT_PROP);
        subject.addInstance(link);
        subject.setRangeName(linkClass);
        d.addProperty(subject);
        return d;
    }

    /**
     * Reads the first value of the down property from the state mapped to the link; the link must
     * already have a state registered.
     */
    static String isDown(String link) {
        String stateId = SnmpMonitor.mapLinksToStates.get(link);
        return StateManagerImpl.getInstance().getStateInstance(stateId).getProperty(SnmpMonitor.DOWN_PROP).getFirstValue();
    }

    /**
     * Polls at most 50 times with 100 ms pauses (about 5 s) and returns the last value read
     * whether or not it matched, so a failed assertion shows the actual value.
     */
    static String waitForIsDown(String link, String value) throws Exception {
        for (int i = 0; i < 50 && !value.equals(isDown(link)); i++)
            Thread.sleep(100);
        return isDown(link);
    }

    @Test
    public void operationNamesMapToOids() {
        // A known name becomes its table OID plus the index suffix (ifOperStatus, interface 2); a
        // numeric OID passes through unchanged and an unknown name gives null.
        assertEquals("1.3.6.1.2.1.2.2.1.8.2", SnmpMonitor.getOidFromProperty("ifOperStatus.2"));
        assertEquals("1.3.6.1.2.1.1.5.0", SnmpMonitor.getOidFromProperty("sysName.0"));
        assertEquals("1.3.6.1.4.1.99.1", SnmpMonitor.getOidFromProperty("1.3.6.1.4.1.99.1"));
        assertNull(SnmpMonitor.getOidFromProperty("noSuchObject.0"));
    }

    @Test
    public void stateWithoutSubjectGivesEachDefaultLinkItsOwnClass() throws Exception {
        // No subject property and its own class as main superclass, typed only as
        // COMMUNICATION_LINK_STATE, so it stands for link states in general.
        OntClassDescription d = new OntClassDescription("urn:test#AnyLinkState");
        d.setMainSuperClassName("urn:test#AnyLinkState");
        d.setClassTypes(Arrays.asList(SnmpMonitor.COMMUNICATION_LINK_STATE));
        // Registering alone, with no initialize, is enough to create a state for each of the three
        // default links.
        new SnmpMonitor().registerInterest(d);
        String[][] links = { { SnmpMonitor.DEFAULT_WIFI_INSTANCE, SnmpMonitor.DEFAULT_WIFI_CLASS },
                             { SnmpMonitor.DEFAULT_PLANE_INSTANCE, SnmpMonitor.DEFAULT_PLANE_CLASS },
                             { SnmpMonitor.DEFAULT_SAT_INSTANCE, SnmpMonitor.DEFAULT_SAT_CLASS } };
        for (String[] link : links) {
            OntInstanceDescription subject = (OntInstanceDescription) StateManagerImpl.getInstance()
                    .getStateInstance(SnmpMonitor.mapLinksToStates.get(link[0])).getDescriptionOfFirstValueForProperty(SnmpMonitor.SUBJECT_PROP);
            assertEquals(link[1], subject.getFirstType());
        }
    }

    @Test
    public void pollSetsLinkStateFromAgent() throws Exception {
        assumeTrue("snmpd is not installed", SnmpHelperTest.SNMPD.canExecute());
        File dir = Files.createTempDirectory("snmpd").toFile();
        int agentPort = SnmpHelperTest.freeUdpPort();
        _snmpd = SnmpHelperTest.startSnmpd(dir, agentPort, SnmpHelperTest.trapPort());
        Thread.sleep(1000);

        SnmpMonitor monitor = new SnmpMonitor();
        // Initialized with an empty list before registering, so polling of the watched host can
        // start.
        monitor.initialize(new java.util.ArrayList<String>());
        // ifOperStatus of interface 2 is 2 (down) on the agent
        monitor.registerInterest(linkState(SnmpMonitor.DEFAULT_WIFI_INSTANCE, SnmpMonitor.DEFAULT_WIFI_CLASS, "127.0.0.1/" + agentPort, SnmpMonitor.SNMP_GET, "ifOperStatus.2"));
        assertEquals("2", waitForIsDown(SnmpMonitor.DEFAULT_WIFI_INSTANCE, "2"));
        // the link box marks the link down; the next poll sets the agent's value again
        OntPropertyDescriptionImpl down = new OntPropertyDescriptionImpl(SnmpMonitor.DOWN_PROP);
        down.setValue("true");
        StateManagerImpl.getInstance().updateStateProperty(SnmpMonitor.mapLinksToStates.get(SnmpMonitor.DEFAULT_WIFI_INSTANCE), down);
        // The value set at 482 is overwritten by the next poll, which reads "2" from the agent
        // again.
        assertEquals("2", waitForIsDown(SnmpMonitor.DEFAULT_WIFI_INSTANCE, "2"));
    }

    @Test
    public void trapFromWatchedHostSetsLinkState() throws Exception {
        SnmpMonitor monitor = new SnmpMonitor();
        // Watches traps from localhost for ifOperStatus.3, which is the OID sent below, and ties
        // them to the satellite link.
        monitor.registerInterest(linkState(SnmpMonitor.DEFAULT_SAT_INSTANCE, SnmpMonitor.DEFAULT_SAT_CLASS, "localhost", SnmpMonitor.SNMP_TRAP, "ifOperStatus.3"));
        sendTrap("1.3.6.1.2.1.2.2.1.8.3", 7);
        // 7: lowerLayerDown
        assertEquals("7", waitForIsDown(SnmpMonitor.DEFAULT_SAT_INSTANCE, "7"));
    }

    /** Sends an SNMPv1 trap whose first binding is the watched object to the trap port. */
    static void sendTrap(String oid, int value) throws Exception {
        int trapPort = SnmpHelperTest.trapPort();
        // Bound to port 0 so the operating system picks a free local port for sending.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        Snmp snmp = new Snmp(transport);
        PDUv1 trap = new PDUv1();
        trap.setType(PDU.V1TRAP);
        // Enterprise and generic linkDown fill the v1 header; the value the monitor reads is in
        // the single variable binding.
        trap.setEnterprise(new OID("1.3.6.1.4.1.99999"));
        trap.setGenericTrap(PDUv1.LINKDOWN);
        trap.add(new VariableBinding(new OID(oid), new Integer32(value)));
        // SNMPv1 target with community "public" at the trap port.
        CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + trapPort), new OctetString("public"));
        target.setVersion(SnmpConstants.version1);
        snmp.send(trap, target);
        snmp.close();
    }

    @Test
    public void monitorLoadedByGuardStateManagerGetsLinkState() throws Exception {
        File state = File.createTempFile("state", ".properties");
        state.deleteOnExit();
        // Maps the class kaos.snmp.SnmpMonitor to a sensor name, the format loadConfiguration
        // reads from the file named by STATE_PROPERTY.
        Files.write(state.toPath(), "kaos.snmp.SnmpMonitor = SnmpMonitor\n".getBytes());
        // Set before loadConfiguration so the state manager reads this file.
        System.setProperty(StateManagerImpl.STATE_PROPERTY, state.getPath());
        SnmpHelperTest.trapPort();
        // as the guard: load the sensors of -Dkaos.state, then hand over a policy's state condition
        StateManagerImpl.getInstance().loadConfiguration();
        // Interest goes through the state manager rather than a monitor built here, so the trap
        // for interface 4 can only reach the plane link through the loaded SnmpMonitor.
        StateManagerImpl.getInstance().registerInterest(linkState(SnmpMonitor.DEFAULT_PLANE_INSTANCE, SnmpMonitor.DEFAULT_PLANE_CLASS, "localhost", SnmpMonitor.SNMP_TRAP, "ifOperStatus.4"));
        sendTrap("1.3.6.1.2.1.2.2.1.8.4", 2);
        assertEquals("2", waitForIsDown(SnmpMonitor.DEFAULT_PLANE_INSTANCE, "2"));
    }
}
