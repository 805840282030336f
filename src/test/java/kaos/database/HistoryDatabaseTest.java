/*
 * Round-trips action events through HistoryDatabase in an embedded Derby database kept in a fresh
 * temporary directory. Each test resets the store, adds one event and reads all events back, then
 * compares the name, action class and actor. The first test also checks that reset leaves the
 * store empty. The second covers an event built by buildActionInstanceDescription with a null
 * name, which must come back as null.
 */
package kaos.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.ontology.vocabulary.ActionConcepts;

import org.junit.BeforeClass;
import org.junit.Test;

public class HistoryDatabaseTest {

	@BeforeClass
	public static void freshDerbyHome() throws Exception {
		// Set before any HistoryDatabase exists, so Derby creates its database under an empty
		// temporary directory shared by both tests in the class.
		System.setProperty("derby.system.home", Files.createTempDirectory("historydb").toString());
	}

	@Test
	public void loggedEventIsReadBack() throws Exception {
		HistoryDatabase db = new HistoryDatabase();
		// Both tests use the same Derby home, so reset clears any event left by the other test
		// before the count of one is checked.
		db.reset();
		ActionInstanceDescription aid = new ActionInstanceDescriptionImpl("urn:KAoS#send-7",
				ActionConcepts.CommunicationAction(), "urn:KAoS#bob");
		OntPropertyDescriptionImpl begin = new OntPropertyDescriptionImpl(ActionConcepts.hasBeginTime());
		begin.setValue("1700000000000");
		aid.addProperty(begin);
		db.addEvent(aid);

		List<ActionInstanceDescription> events = db.getAllEvents();
		assertEquals(1, events.size());
		assertEquals("urn:KAoS#send-7", events.get(0).getName());
		assertEquals(ActionConcepts.CommunicationAction(), events.get(0).getActionClassName());
		assertEquals("urn:KAoS#bob", events.get(0).getActor());

		db.reset();
		assertEquals(0, db.getAllEvents().size());
		db.closeConnection();
	}

	@Test
	public void unnamedEventIsReadBack() throws Exception {
		HistoryDatabase db = new HistoryDatabase();
		db.reset();
		db.addEvent(HistoryDatabase.buildActionInstanceDescription("urn:KAoS#sam", ActionConcepts.AccessAction(), null));

		List<ActionInstanceDescription> events = db.getAllEvents();
		assertEquals(1, events.size());
		assertNull(events.get(0).getName());
		assertEquals(ActionConcepts.AccessAction(), events.get(0).getActionClassName());
		assertEquals("urn:KAoS#sam", events.get(0).getActor());
		db.closeConnection();
	}
}
