/*
 * Starts a real snmpd on loopback from a generated configuration and checks SnmpHelper against it.
 * startAgent registers a trap listener, starts listening for traps, launches snmpd, and then polls
 * it with GETs until it answers. The tests share static state: the agent port, the latch the
 * listener releases on the coldStart trap, and the sender address the listener records. The
 * coldStart trap is sent only once, when the agent starts. So the listener must be in place before
 * the process is launched, and trapFromAgentReachesListener only waits on the latch.
 */
package kaos.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * SnmpHelper get, set and trap against snmpd (Debian package snmpd) started on loopback ports from
 * a configuration written here. Skipped when snmpd is not installed.
 */
public class SnmpHelperTest {

    /**
     * Fixed Debian install path; startAgent checks that it is executable before doing anything
     * else.
     */
    static final File SNMPD = new File("/usr/sbin/snmpd");

    static Process _snmpd;
    static File _dir;
    static int _agentPort;
    static int _trapPort;
    /**
     * Released once by the trap listener when the coldStart trap arrives. Later duplicates leave
     * it at zero.
     */
    static final CountDownLatch _coldStart = new CountDownLatch(1);
    /**
     * Volatile so that the test thread sees the address stored by the listener callback, whichever
     * thread SnmpHelper runs it on.
     */
    static volatile Address _trapSender;

    /**
     * Binding to port 0 lets the system pick a free UDP port. The socket is closed before
     * returning, so snmpd or the listener can then bind that number.
     */
    static int freeUdpPort() throws IOException {
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** The trap listener is bound once per JVM, so every test uses the same trap port. */
    static int trapPort() throws IOException {
        if (System.getProperty("kaos.snmp.trapAddress") == null)
            System.setProperty("kaos.snmp.trapAddress", "127.0.0.1/" + freeUdpPort());
        String address = System.getProperty("kaos.snmp.trapAddress");
        return Integer.parseInt(address.substring(address.indexOf('/') + 1));
    }

    /** Starts snmpd in the foreground on 127.0.0.1, sending its start trap to trapPort. */
    static Process startSnmpd(File dir, int agentPort, int trapPort) throws Exception {
        File conf = new File(dir, "snmpd.conf");
        FileWriter w = new FileWriter(conf);
        w.write("agentAddress udp:127.0.0.1:" + agentPort + "\n");
        w.write("rwcommunity public 127.0.0.1\n");
        w.write("sysContact ops@localhost\n");
        // a link (interface 2) reported down
        w.write("override 1.3.6.1.2.1.2.2.1.8.2 integer 2\n");
        // Sends SNMPv2 notifications, including the start trap, to the listener's port with
        // community public.
        w.write("trap2sink 127.0.0.1:" + trapPort + " public\n");
        w.close();
        // -f keeps snmpd in the foreground so that Process.destroy stops it. -C skips the default
        // configuration files. -M with the temp directory and -m "" load no MIB modules, so the
        // agent sees only this configuration.
        ProcessBuilder pb = new ProcessBuilder(SNMPD.getPath(), "-f", "-C", "-c", conf.getPath(),
                "-Lf", new File(dir, "snmpd.log").getPath(), "-M", dir.getPath(), "-m", "",
                "-p", new File(dir, "snmpd.pid").getPath());
        // Output goes to a file so that nothing has to drain the process's pipe for snmpd to keep
        // running.
        pb.redirectErrorStream(true).redirectOutput(new File(dir, "snmpd.out"));
        return pb.start();
    }

    @BeforeClass
    public static void startAgent() throws Exception {
        // An assumption failing in @BeforeClass skips every test of the class instead of failing
        // them.
        assumeTrue("snmpd is not installed", SNMPD.canExecute());
        _dir = Files.createTempDirectory("snmpd").toFile();
        _agentPort = freeUdpPort();
        _trapPort = trapPort();
        // Registered before listenForTraps and before snmpd starts, so the single coldStart trap
        // cannot arrive unheard.
        SnmpHelper.addTrapListener(new SnmpHelper.TrapListener() {
            public void trapReceived(PDU pdu, Address senderAddr) {
                // SNMPv2 trap: the second binding is snmpTrapOID.0, coldStart when the agent starts
                for (VariableBinding vb : pdu.getVariableBindings()) {
                    // Every binding is scanned for snmpTrapOID.0 rather than relying on its
                    // position; its value is compared as dotted text.
                    if (vb.getOid().equals(new OID("1.3.6.1.6.3.1.1.4.1.0"))
                            && vb.getVariable().toString().equals("1.3.6.1.6.3.1.1.5.1")) {
                        _trapSender = senderAddr;
                        _coldStart.countDown();
                    }
                }
            }
        });
        SnmpHelper.listenForTraps();
        _snmpd = startSnmpd(_dir, _agentPort, _trapPort);
        // wait until the agent answers
        for (int i = 0; i < 50; i++) {
            try {
                SnmpHelper.get("127.0.0.1/" + _agentPort, "1.3.6.1.2.1.1.4.0");
                return;
            }
            catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopAgent() {
        // Null when the assumption skipped the class before the process was started.
        if (_snmpd != null)
            _snmpd.destroy();
    }

    @Test
    public void getReadsValueFromAgent() throws Exception {
        // Expected value is the sysContact line written into snmpd.conf.
        assertEquals("ops@localhost", SnmpHelper.get("127.0.0.1/" + _agentPort, "1.3.6.1.2.1.1.4.0"));
    }

    @Test
    public void setChangesValueOnAgent() throws Exception {
        String agent = "127.0.0.1/" + _agentPort;
        String oid = "1.3.6.1.2.1.1.5.0"; // sysName.0
        // The SET reports the agent's error status, so PDU.noError means it was accepted. The GET
        // then confirms that the new value was stored.
        assertEquals(PDU.noError, SnmpHelper.set(agent, oid, "linkhost-7"));
        assertEquals("linkhost-7", SnmpHelper.get(agent, oid));
    }

    @Test
    public void setOfReadOnlyObjectReportsError() throws Exception {
        // sysContact is fixed by the configuration file, so the agent refuses the SET
        assertTrue(SnmpHelper.set("127.0.0.1/" + _agentPort, "1.3.6.1.2.1.1.4.0", "x") != PDU.noError);
    }

    @Test
    public void trapFromAgentReachesListener() throws Exception {
        // Waits up to 10 s, because the trap can arrive after startAgent has already returned.
        assertTrue("no coldStart trap", _coldStart.await(10, TimeUnit.SECONDS));
        assertTrue(SnmpHelper.isListeningForTraps());
        assertTrue(_trapSender.toString().startsWith("127.0.0.1/"));
    }
}
