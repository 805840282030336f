/*
 * Loads boot text into BootProperties through BootFileReader stacked on HashCharConvertorReader,
 * the pair read() builds. One test uses inline text. It checks that parenthesised tuples nest into
 * BootProperties and that comment lines, indented ones included, are dropped. It also checks that
 * values containing dots, '#' or quotes come through. The other test checks the loopback locators
 * in the kaos-tcp.boot resource.
 */
package kaos.core.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.StringReader;

import org.junit.Test;

import ri.service.boot.BootProperties;

/**
 * Boot files as SystemBooter reads them: BootFileReader over HashCharConvertorReader.
 */
public class BootFileReaderTest {

    private static BootProperties read(java.io.Reader in) throws Exception {
        BootProperties bp = new BootProperties();
        BootFileReader reader = new BootFileReader(new HashCharConvertorReader(in));
        bp.load(reader);
        reader.close();
        return bp;
    }

    @Test
    public void nestedTuplesCommentsAndAddressesSurvive() throws Exception {
        // The '#' inside the domain value and the parentheses in the first comment line must be
        // taken neither as comments nor as tuples.
        BootProperties bp = read(new StringReader(
            "# a comment line (with parens)\n"
            + "(outer\n"
            + "  (host 127.0.0.1)\n"
            + "# another comment\n"
            + "    # indented comment\n"
            + "  (domain urn:KAoS#TestDomain)\n"
            + "  (list (a) (b))\n"
            + "  (a.b.c \"quoted value\"))\n"
            + "(empty)\n"));
        BootProperties outer = (BootProperties) bp.get("outer");
        assertEquals("127.0.0.1", outer.get("host"));
        assertEquals("urn:KAoS#TestDomain", outer.get("domain"));
        // A tuple of tuples becomes nested BootProperties keyed by the inner names.
        assertEquals("[a, b]", ((BootProperties) outer.get("list")).keySet().toString());
        assertEquals("quoted value", outer.get("a.b.c"));
        // A tuple with no value maps to an empty string.
        assertEquals("", bp.get("empty"));
        // Only outer and empty are top-level keys; no comment produced an entry.
        assertEquals(2, bp.keySet().size());
    }

    @Test
    public void platformBootFileNamesLoopbackLocators() throws Exception {
        BootProperties bp = read(new InputStreamReader(
            getClass().getClassLoader().getResourceAsStream("kaos-tcp.boot")));
        BootProperties mts = (BootProperties) ((BootProperties) bp.get("java-agent-services")).get("message-transport-system");
        BootProperties tcp = (BootProperties) ((BootProperties) mts.get("message-transport-service")).get("TCP");
        BootProperties locators = (BootProperties) tcp.get("locators");
        // Both locators must point at loopback, with discovery off and a positive port.
        for (String name : new String[] {"KAoSDirectoryService", "DSCoordinator"}) {
            BootProperties loc = (BootProperties) locators.get(name);
            assertEquals("127.0.0.1", loc.get("host"));
            assertEquals("false", loc.get("discoveryEnabled"));
            assertTrue(Integer.parseInt((String) loc.get("port")) > 0);
        }
    }
}
