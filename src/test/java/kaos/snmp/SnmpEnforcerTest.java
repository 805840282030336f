/*
 * Tests SnmpEnforcer in two ways. Link enable and disable decisions repaint buttons on its Swing
 * panel without any SNMP traffic. An snmpSetAction writes a value to a local snmpd agent started
 * through SnmpHelperTest, and that test is skipped when snmpd cannot be run. The agent process is
 * kept in _snmpd so stopAgent destroys it after each test.
 */
package kaos.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import kaos.core.csi.ActionInstanceDescriptionImpl;

import org.junit.After;
import org.junit.Test;

/** SnmpEnforcer applying link decisions to its panel and SNMP set actions to an agent. */
public class SnmpEnforcerTest {

    /**
     * Packet type property and the chat packet value added to each link decision; with a chat
     * packet the decision lands in the panel's text column.
     */
    static final String PACKET_PROP = "http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#forPacketType";
    static final String CHAT_PACKET = "http://ontology.ihmc.us/Computing/Network/NetworkEntity.owl#ChatPacket";

    Process _snmpd;

    @After
    public void stopAgent() {
        if (_snmpd != null)
            _snmpd.destroy();
    }

    /**
     * Collects JButtons depth-first in getComponents order, recursing into every Container child,
     * so list indexes follow the panel's layout order.
     */
    static List<JButton> buttons(Container c, List<JButton> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton)
                out.add((JButton) child);
            if (child instanceof Container)
                buttons((Container) child, out);
        }
        return out;
    }

    @Test
    public void linkDecisionsShowOnThePanel() throws Exception {
        SnmpEnforcer enforcer = new SnmpEnforcer();
        List<JButton> b = buttons((Container) enforcer.getGUI(), new ArrayList<JButton>());
        // rows wifi, plane, satellite; columns text, video
        JButton satelliteText = b.get(4);
        JButton planeText = b.get(2);

        ActionInstanceDescriptionImpl disable = new ActionInstanceDescriptionImpl("urn:test#decision1",
                SnmpEnforcer.DISABLE_LINK_ACTION, "urn:test#Unit1");
        disable.addProperty(SnmpEnforcer.LINK_PROP, SnmpMonitor.DEFAULT_SAT_INSTANCE);
        disable.addProperty(PACKET_PROP, CHAT_PACKET);
        // a link decision is shown, not sent over SNMP
        assertFalse(enforcer.performAction(disable));
        assertEquals("red", satelliteText.getText());

        ActionInstanceDescriptionImpl enable = new ActionInstanceDescriptionImpl("urn:test#decision2",
                SnmpEnforcer.ENABLE_LINK_ACTION, "urn:test#Unit1");
        enable.addProperty(SnmpEnforcer.LINK_PROP, SnmpMonitor.DEFAULT_PLANE_INSTANCE);
        enable.addProperty(PACKET_PROP, CHAT_PACKET);
        enforcer.performAction(enable);
        // Enabling the plane link turns only its own button green; the satellite button keeps the
        // red from the earlier decision.
        assertEquals("green", planeText.getText());
        assertEquals("red", satelliteText.getText());
    }

    @Test
    public void snmpSetActionSetsValueOnAgent() throws Exception {
        // Skips rather than fails when the snmpd binary cannot be executed on this machine.
        assumeTrue("snmpd is not installed", SnmpHelperTest.SNMPD.canExecute());
        File dir = Files.createTempDirectory("snmpd").toFile();
        int agentPort = SnmpHelperTest.freeUdpPort();
        _snmpd = SnmpHelperTest.startSnmpd(dir, agentPort, SnmpHelperTest.trapPort());
        // Gives the freshly started agent a second to begin listening before the first request.
        Thread.sleep(1000);
        String agent = "127.0.0.1/" + agentPort;

        ActionInstanceDescriptionImpl set = new ActionInstanceDescriptionImpl("urn:test#set1", "snmpSetAction", "urn:test#Unit1");
        set.addProperty("host", agent);
        // A symbolic name; sysName.0 maps to 1.3.6.1.2.1.1.5.0, the OID read back below.
        set.addProperty("operationName", "sysName.0");
        set.addProperty("snmpSetValue", "unit-1-router");
        assertTrue(new SnmpEnforcer().performAction(set));
        assertEquals("unit-1-router", SnmpHelper.get(agent, "1.3.6.1.2.1.1.5.0"));

        // sysDescr.0 is read-only: the agent answers with an error status
        ActionInstanceDescriptionImpl refused = new ActionInstanceDescriptionImpl("urn:test#set2", "snmpSetAction", "urn:test#Unit1");
        refused.addProperty("host", agent);
        // A numeric OID is passed as is; it names sysDescr.0, which the agent refuses to set.
        refused.addProperty("operationName", "1.3.6.1.2.1.1.1.0");
        refused.addProperty("snmpSetValue", "unit-1-router");
        assertFalse(new SnmpEnforcer().performAction(refused));
    }
}
