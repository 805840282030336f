/*
 * Feeds the sample XML files, and two hand-written fragments, to
 * XMLToCSITranslator.translateActions and checks the nested Hashtables it returns. Type "0" takes
 * a file URL and type "1" takes the XML text itself. Section names such as Registrations map to
 * themselves as markers, and entities and commands map to tables of their properties. A fragment
 * that cannot be parsed yields null.
 */
package kaos.core.csi.util.xmlSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The gateway's XML (the sample files in src/main/resources/kaos/core/csi/xml) parsed into
 * the tables XMLToCSILink routes on.
 */
public class XMLToCSITranslatorTest {

	/**
	 * Returns the resource URL as a string, the form translateActions expects with type "0".
	 */
	private static String sample(String name) {
		return XMLToCSITranslatorTest.class.getResource("/kaos/core/csi/xml/" + name).toString();
	}

	@Test
	public void registrationsFileGivesEntitiesWithSpatialProperties() {
		Hashtable regs = XMLToCSITranslator.translateActions(sample("register.xml"), "0");
		// Section markers and plain entities map to their own names, while vehicle1 maps to a
		// table.
		assertEquals("Registrations", regs.get("Registrations"));
		assertEquals("operator1", regs.get("operator1"));
		Hashtable robot = (Hashtable) regs.get("vehicle1");
		// Coordinates and angles come back as strings.
		assertEquals("2.0", ((Hashtable) robot.get("Location")).get("YCoordinate"));
		assertEquals("90.0", ((Hashtable) robot.get("Orientation")).get("Yaw"));
	}

	@Test
	public void commandAndAuthorizationAsTransmittedText() {
		// what KAoSCSIClient sends with transmission type 1
		Hashtable cmds = XMLToCSITranslator.translateActions(
				XMLToCSITranslator.getXMLFileAsString(sample("command.xml")), "1");
		Hashtable moveTo = (Hashtable) cmds.get("MoveTo");
		assertEquals("robot1", moveTo.get("Receiver"));
		assertEquals("4.0", ((Hashtable) moveTo.get("movingTo")).get("XCoordinate"));

		Hashtable auths = (Hashtable) XMLToCSITranslator.translateActions(
				XMLToCSITranslator.getXMLFileAsString(sample("authorize.xml")), "1").get("Authorizations");
		// Authorizations are keyed by action URI, with the actor and a properties table inside.
		Hashtable action = (Hashtable) auths.get("http://ontology.ihmc.us/Action.owl#CommunicationAction");
		assertEquals("operator1", action.get("Actor"));
		assertEquals("robot1", ((Hashtable) action.get("Properties")).get("http://ontology.ihmc.us/Action.owl#hasDestination"));
	}

	@Test
	public void incompleteOrMalformedRequestsYieldNoActions() {
		// a MoveTo without receiver is passed over: no "Commands" marker
		Hashtable cmds = XMLToCSITranslator.translateActions(
				"<Actions><Commands><Command Name=\"MoveTo\"><Property><Location XCoordinate=\"1\" YCoordinate=\"1\"/></Property></Command></Commands></Actions>", "1");
		// An empty table, not null: parsing worked but no command qualified.
		assertTrue(cmds.isEmpty());
		// Unclosed elements make the result null.
		assertNull(XMLToCSITranslator.translateActions("<Actions><Commands>", "1"));
	}
}
