/*
 * Exercises StateDatabase's keyed state store in a temporary Derby home. A second write for the
 * same entity and state name replaces the value, and getAllStates groups values first by entity
 * and then by state name. Removing one state leaves the entity's other states in place.
 */
package kaos.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class StateDatabaseTest {

	@BeforeClass
	public static void freshDerbyHome() throws Exception {
		File home = Files.createTempDirectory("statedb").toFile();
		System.setProperty("derby.system.home", home.getAbsolutePath());
	}

	@Test
	public void addUpdateReadRemove() {
		StateDatabase db = new StateDatabase();
		db.reset();
		db.insertOrUpdateState("PNS", "Weather", 1L, "VMC");
		// Same entity and name as the previous write, so the value becomes IMC and PNS ends up
		// with two states, not three.
		db.insertOrUpdateState("PNS", "Weather", 2L, "IMC");
		db.insertOrUpdateState("PNS", "TimeOfDay", 3L, "Morning");
		Map<String, Map<String, String>> all = db.getAllStates();
		assertEquals("IMC", all.get("PNS").get("Weather"));
		assertEquals(2, all.get("PNS").size());

		db.removeStateForEntity("PNS", "Weather");
		assertFalse(db.doesExist("PNS", "Weather"));
		assertTrue(db.doesExist("PNS", "TimeOfDay"));
		db.closeConnection();
	}
}
