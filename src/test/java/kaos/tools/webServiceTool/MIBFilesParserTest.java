/*
 * Writes small MIB texts to temporary directories, loads them with MibLoader and runs them through
 * MIBFilesParser or MIBFilesHandler. The tests check the services object and the parser's maps:
 * resolved OIDs, tables and their column types, textual-convention names and trap parameter
 * ranges. A subclass replaces the imported-ontology check, so no ontology URL is opened and the
 * map it received can be inspected. One test checks that a MIB whose import cannot be found fails
 * to load.
 */
package kaos.tools.webServiceTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;

import org.junit.Test;

/** A MIB file read through the Mibble stand-in and turned into a services object by MIBFilesParser. */
public class MIBFilesParserTest {

    /**
     * The module is rooted at enterprises 99999. It holds two scalars, a three-column table whose
     * columns sit under linkEntry (linkTable 1), an enumerated textual convention, a notification
     * and an object group.
     */
    static final String LINK_MIB =
        "LINK-TEST-MIB DEFINITIONS ::= BEGIN\n"
      + "IMPORTS\n"
      + "    MODULE-IDENTITY, OBJECT-TYPE, NOTIFICATION-TYPE, Integer32, enterprises\n"
      + "        FROM SNMPv2-SMI\n"
      + "    DisplayString, TruthValue FROM SNMPv2-TC\n"
      + "    OBJECT-GROUP FROM SNMPv2-CONF;\n"
      + "linkTestMIB MODULE-IDENTITY\n"
      + "    LAST-UPDATED \"201101010000Z\" ORGANIZATION \"test\" CONTACT-INFO \"ops\"\n"
      + "    DESCRIPTION \"Links of a unit.\" -- a comment\n"
      + "    ::= { enterprises 99999 }\n"
      + "linkObjects OBJECT IDENTIFIER ::= { linkTestMIB 1 }\n"
      + "LinkKind ::= TEXTUAL-CONVENTION\n"
      + "    STATUS current DESCRIPTION \"kind\" SYNTAX INTEGER { wifi(1), plane(2), satellite(3) }\n"
      + "linkCount OBJECT-TYPE SYNTAX Integer32 (0..16) MAX-ACCESS read-only STATUS current\n"
      + "    DESCRIPTION \"Number of links.\" ::= { linkObjects 1 }\n"
      + "linkUnitName OBJECT-TYPE SYNTAX DisplayString MAX-ACCESS read-write STATUS current\n"
      + "    DESCRIPTION \"Unit name.\" ::= { linkObjects 2 }\n"
      + "linkTable OBJECT-TYPE SYNTAX SEQUENCE OF LinkEntry MAX-ACCESS not-accessible STATUS current\n"
      + "    DESCRIPTION \"Links.\" ::= { linkObjects 3 }\n"
      + "linkEntry OBJECT-TYPE SYNTAX LinkEntry MAX-ACCESS not-accessible STATUS current\n"
      + "    DESCRIPTION \"A link.\" INDEX { linkIndex } ::= { linkTable 1 }\n"
      + "LinkEntry ::= SEQUENCE { linkIndex Integer32, linkKind LinkKind, linkUp TruthValue }\n"
      + "linkIndex OBJECT-TYPE SYNTAX Integer32 (1..16) MAX-ACCESS not-accessible STATUS current\n"
      + "    DESCRIPTION \"Index.\" ::= { linkEntry 1 }\n"
      + "linkKind OBJECT-TYPE SYNTAX LinkKind MAX-ACCESS read-only STATUS current\n"
      + "    DESCRIPTION \"Kind.\" ::= { linkEntry 2 }\n"
      + "linkUp OBJECT-TYPE SYNTAX TruthValue MAX-ACCESS read-write STATUS current\n"
      + "    DESCRIPTION \"Up.\" DEFVAL { true } ::= { linkEntry 3 }\n"
      + "linkDownEvent NOTIFICATION-TYPE OBJECTS { linkKind } STATUS current\n"
      + "    DESCRIPTION \"A link went down.\" ::= { linkTestMIB 0 1 }\n"
      + "linkGroup OBJECT-GROUP OBJECTS { linkCount, linkUnitName, linkKind, linkUp } STATUS current\n"
      + "    DESCRIPTION \"group\" ::= { linkTestMIB 2 }\n"
      + "END\n";

    /**
     * Each call makes its own temporary directory, so files from different tests never share one.
     */
    static File write(String name, String text) throws Exception {
        File dir = Files.createTempDirectory("mib").toFile();
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** The ontology-existence check opens the generated ontology URLs; here it only records them. */
    static class LocalParser extends MIBFilesParser {
        /**
         * Holds the map passed to the last check; null until the check runs.
         */
        Map<String, String> checkedOntologies;
        LocalParser(Mib mib) {
            super(mib);
        }
        /**
         * Only records the map and opens nothing.
         */
        protected void checkIfImportedOntologiesExists(Map<String, String> ontMap) {
            checkedOntologies = ontMap;
        }
    }

    @Test
    public void mibFileBecomesServiceOperations() throws Exception {
        File f = write("LINK-TEST-MIB.txt", LINK_MIB);
        MibLoader loader = new MibLoader();
        // The file's own directory is added so the loader can look there when it resolves modules.
        loader.addDir(f.getParentFile());
        Mib mib = loader.load(f);
        assertEquals("LINK-TEST-MIB", mib.getName());

        LocalParser parser = new LocalParser(mib);
        // init returns the services keyed by MIB name.
        Map<String, ServicesObject> services = parser.init();
        ServicesObject so = services.get("LINK-TEST-MIB");
        assertNotNull(so);
        // scalars, the table and the notification become operations; OIDs resolved through the imports
        assertEquals("1.3.6.1.4.1.99999.1.1", parser._objectIDsMap.get("linkCount"));
        // linkUp is column 3 of linkEntry, and linkEntry is child 1 of linkTable (...99999.1.3),
        // which gives ...1.3.1.3.
        assertEquals("1.3.6.1.4.1.99999.1.3.1.3", parser._objectIDsMap.get("linkUp"));
        // The notification's two arcs, 0 and 1, under the module root give ...99999.0.1.
        assertEquals("1.3.6.1.4.1.99999.0.1", parser._objectIDsMap.get("linkDownEvent"));
        assertTrue(parser._mapOfTables.containsKey("linkTable"));
        // The table's parameters include its columns, here linkKind.
        assertTrue(parser._mapOfTables.get("linkTable")._wsdlParam.contains("linkKind"));
        // the textual convention's names are kept for reuse by the table column
        assertEquals("[wifi, plane, satellite]", parser._textualConvMap.get("LinkKind").toString());
        // The imported SNMPv2-TC module is among the modules handed to the ontology check.
        assertTrue(parser.checkedOntologies.containsKey("SNMPv2-TC"));
    }

    @Test
    public void tableKeepsItsOidAndEnumeratedColumnWithoutTextualConventions() throws Exception {
        // This MIB has no textual conventions: the first column carries an inline enumeration and
        // the second a plain Integer32.
        File f = write("LINK-STATE-MIB.txt", "LINK-STATE-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS OBJECT-TYPE, Integer32, enterprises FROM SNMPv2-SMI;\n"
            + "linkStateTable OBJECT-TYPE SYNTAX SEQUENCE OF LinkStateEntry MAX-ACCESS not-accessible STATUS current\n"
            + "    DESCRIPTION \"Links.\" ::= { enterprises 99998 1 }\n"
            + "linkStateEntry OBJECT-TYPE SYNTAX LinkStateEntry MAX-ACCESS not-accessible STATUS current\n"
            + "    DESCRIPTION \"A link.\" INDEX { linkStateOper } ::= { linkStateTable 1 }\n"
            + "LinkStateEntry ::= SEQUENCE { linkStateOper INTEGER, linkStateSpeed Integer32 }\n"
            + "linkStateOper OBJECT-TYPE SYNTAX INTEGER { up(1), down(2) } MAX-ACCESS read-only STATUS current\n"
            + "    DESCRIPTION \"Up or down.\" ::= { linkStateEntry 1 }\n"
            + "linkStateSpeed OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n"
            + "    DESCRIPTION \"Speed.\" ::= { linkStateEntry 2 }\nEND\n");
        MibLoader loader = new MibLoader();
        loader.addDir(f.getParentFile());
        LocalParser parser = new LocalParser(loader.load(f));
        ServicesObject so = parser.init().get("LINK-STATE-MIB");
        // The table operation keeps the table's own OID, enterprises 99998 1, not that of its
        // entry or of a column.
        assertEquals("1.3.6.1.4.1.99998.1", so._operationsMap.get("linkStateTable")._objectID);
        // one type per column, in column order
        assertEquals("[linkStateOperType, xsd:int]", parser._mapOfTables.get("linkStateTable")._sequencesVector.toString());
    }

    @Test
    public void handlerGivesEachEnumeratedTableColumnOneType() throws Exception {
        // Two conventions, LinkKind and LinkMode, are declared, but the single column carries its
        // own up/down enumeration.
        File f = write("LINK-KIND-MIB.txt", "LINK-KIND-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS OBJECT-TYPE, Integer32, enterprises FROM SNMPv2-SMI TEXTUAL-CONVENTION FROM SNMPv2-TC;\n"
            + "LinkKind ::= TEXTUAL-CONVENTION STATUS current DESCRIPTION \"kind\" SYNTAX INTEGER { wifi(1), plane(2) }\n"
            + "LinkMode ::= TEXTUAL-CONVENTION STATUS current DESCRIPTION \"mode\" SYNTAX INTEGER { text(1), video(2) }\n"
            + "linkKindTable OBJECT-TYPE SYNTAX SEQUENCE OF LinkKindEntry MAX-ACCESS not-accessible STATUS current\n"
            + "    DESCRIPTION \"Links.\" ::= { enterprises 99996 1 }\n"
            + "linkKindEntry OBJECT-TYPE SYNTAX LinkKindEntry MAX-ACCESS not-accessible STATUS current\n"
            + "    DESCRIPTION \"A link.\" INDEX { linkKindValue } ::= { linkKindTable 1 }\n"
            + "LinkKindEntry ::= SEQUENCE { linkKindValue INTEGER }\n"
            + "linkKindValue OBJECT-TYPE SYNTAX INTEGER { up(1), down(2) } MAX-ACCESS read-only STATUS current\n"
            + "    DESCRIPTION \"Up or down.\" ::= { linkKindEntry 1 }\nEND\n");
        MibLoader loader = new MibLoader();
        loader.addDir(f.getParentFile());
        // MIBFilesHandler is used directly here, so the table parameter is read from the services
        // object rather than from parser fields.
        ServicesObject so = new MIBFilesHandler(loader.load(f)).init().get("LINK-KIND-MIB");
        // the column matches none of the MIB's conventions
        assertEquals("[xsd:int]", so._operationsMap.get("linkKindTable")._paramsMap.get("linkKindTable")._sequencesVector.toString());
    }

    @Test
    public void trapWithTypeNamedAndNotifyOnlyScalarsIsParsed() throws Exception {
        // linkType already ends in Type, and linkCause is accessible-for-notify; the trap lists
        // both.
        File f = write("LINK-TRAP-MIB.txt", "LINK-TRAP-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS OBJECT-TYPE, NOTIFICATION-TYPE, Integer32, enterprises FROM SNMPv2-SMI;\n"
            + "linkType OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n"
            + "    DESCRIPTION \"Type.\" ::= { enterprises 99997 1 }\n"
            + "linkCause OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS accessible-for-notify STATUS current\n"
            + "    DESCRIPTION \"Cause.\" ::= { enterprises 99997 2 }\n"
            + "linkLost NOTIFICATION-TYPE OBJECTS { linkType, linkCause } STATUS current\n"
            + "    DESCRIPTION \"Lost.\" ::= { enterprises 99997 0 1 }\nEND\n");
        MibLoader loader = new MibLoader();
        loader.addDir(f.getParentFile());
        // The trap operation is keyed by the notification name plus Trap.
        ServicesObject so = new LocalParser(loader.load(f)).init().get("LINK-TRAP-MIB");
        // Only linkType appears in the range, as linkTypeTypeRead; the notify-only linkCause adds
        // nothing to it.
        assertEquals("[linkTypeTypeRead]", so._operationsMap.get("linkLostTrap")._paramsMap.get("linkLostTrap")._owlPropertyRange.toString());
    }

    @Test
    public void missingImportedMibIsReported() throws Exception {
        // The imported module NO-SUCH-MIB is not in the search directory.
        File f = write("BROKEN-MIB.txt", "BROKEN-MIB DEFINITIONS ::= BEGIN\n"
                + "IMPORTS fooType FROM NO-SUCH-MIB;\n"
                + "broken OBJECT IDENTIFIER ::= { iso 3 }\nEND\n");
        MibLoader loader = new MibLoader();
        loader.addDir(f.getParentFile());
        try {
            loader.load(f);
            fail("loaded a MIB whose import is missing");
        }
        catch (MibLoaderException expected) {
            // The loader's message must name the module that could not be found.
            assertTrue(expected.getMessage().contains("NO-SUCH-MIB"));
        }
    }
}
