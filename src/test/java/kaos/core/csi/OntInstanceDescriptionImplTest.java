/*
 * Checks how OntInstanceDescriptionImpl and ActionInstanceDescriptionImpl behave. The tests cover
 * an action's round trip through OWL text and a rebuilt model, a nested individual kept alongside
 * its name, a null property map, repeated values under addProperty versus setProperty, and refusal
 * of a name containing a space.
 */
package kaos.core.csi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;

import org.junit.Test;

/**
 * Action descriptions travel as ontology models and OWL text (guard, history, obligations): what
 * is written out must come back the same, with individuals kept apart from plain values.
 */
public class OntInstanceDescriptionImplTest {

	@Test
	public void actionSurvivesTheTripThroughOWL() throws Exception {
		ActionInstanceDescriptionImpl aid = new ActionInstanceDescriptionImpl("urn:KAoS#send1",
				ActionConcepts.CommunicationAction(), "urn:KAoS#agentA");
		aid.addProperty(ActionConcepts.carriesMessage(), "Hello World!");
		OntInstanceDescriptionImpl dest = new OntInstanceDescriptionImpl("urn:KAoS#agentB", "http://ontology.ihmc.us/Actor.owl#Robot");
		dest.addProperty("urn:KAoS#hasNickname", "bee");
		// The destination is added both as its name and as its full description, so the name
		// becomes the property value and the description is kept with it.
		aid.addProperty(ActionConcepts.hasDestination(), dest.getName(), dest);

		// Writes the action out as OWL and builds a model for the concept urn:KAoS#send1, from
		// which a new action description is read back.
		SerializableOntModelImpl model = OntModelUtils.constructOntModelForConcept(aid.getAsOWL(), "urn:KAoS#send1");
		ActionInstanceDescriptionImpl back = new ActionInstanceDescriptionImpl(model, null);

		assertEquals(ActionConcepts.CommunicationAction(), back.getActionClassName());
		assertEquals("urn:KAoS#agentA", back.getActor());
		assertEquals("Hello World!", back.getFirstValueForProperty(ActionConcepts.carriesMessage()));
		OntInstanceDescription backDest = (OntInstanceDescription) back.getDescriptionOfFirstValueForProperty(ActionConcepts.hasDestination());
		assertEquals("urn:KAoS#agentB", backDest.getName());
		assertTrue(backDest.getTypes().contains("http://ontology.ihmc.us/Actor.owl#Robot"));
		assertEquals("bee", backDest.getFirstValueForProperty("urn:KAoS#hasNickname"));
		// the actor is a named individual, not a nested description
		assertNull(back.getDescriptionOfFirstValueForProperty(ActionConcepts.performedBy()));
		// Equality covers the whole rebuilt action, not only the fields checked above.
		assertEquals(aid, back);

		// without value descriptions only the names come back
		OntInstanceDescriptionImpl flat = new OntInstanceDescriptionImpl(model, false);
		// With false as the second argument, the destination's description is dropped and only its
		// URI remains as the value.
		assertNull(flat.getDescriptionOfFirstValueForProperty(ActionConcepts.hasDestination()));
		assertEquals("urn:KAoS#agentB", flat.getFirstValueForProperty(ActionConcepts.hasDestination()));
	}

	@Test
	public void anInstanceInThePropertyMapIsKeptAsTheValue() throws Exception {
		OntInstanceDescriptionImpl dest = new OntInstanceDescriptionImpl("urn:KAoS#agentB", "http://ontology.ihmc.us/Actor.owl#Robot");
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(ActionConcepts.hasDestination(), dest);
		ActionInstanceDescriptionImpl aid = new ActionInstanceDescriptionImpl("urn:KAoS#send2",
				ActionConcepts.CommunicationAction(), "urn:KAoS#agentA", props);
		// An instance placed in the property map is split: its name becomes the value, and the
		// object itself becomes that value's description.
		assertEquals("urn:KAoS#agentB", aid.getFirstValueForProperty(ActionConcepts.hasDestination()));
		assertEquals(dest, aid.getDescriptionOfFirstValueForProperty(ActionConcepts.hasDestination()));
	}

	@Test
	public void anActionWithoutAPropertyMapKeepsItsActor() throws Exception {
		ActionInstanceDescriptionImpl aid = new ActionInstanceDescriptionImpl("urn:KAoS#send3",
				ActionConcepts.CommunicationAction(), "urn:KAoS#agentA", null);
		// With a null map the actor still shows in toString as "performed by - urn:KAoS#agentA".
		assertTrue(aid.toString(), aid.toString().contains("performed by - urn:KAoS#agentA"));
	}

	@Test
	public void addPropertyMergesAndSetPropertyReplaces() throws Exception {
		// a state as WeatherMonitor registers it: looked up again under the same name
		OntInstanceDescriptionImpl d = new OntInstanceDescriptionImpl("wx@PNS", "Weather");
		assertEquals("wx@PNS", d.getName());
		d.addProperty("Ceiling", "1");
		d.addProperty("Ceiling", "2");
		// The two addProperty calls keep both values, 1 and 2. setProperty then replaces them with
		// the single value 3.
		assertEquals(2, d.getAllValuesForProperty("Ceiling").size());
		d.setProperty("Ceiling", "3");
		assertEquals("3", d.getFirstValueForProperty("Ceiling"));
		assertEquals(1, d.getProperty("Ceiling").getValues().size());
	}

	@Test(expected = java.net.URISyntaxException.class)
	public void nameThatIsNoURIIsRefused() throws Exception {
		// The space makes the name an invalid URI, so the constructor throws URISyntaxException.
		new OntInstanceDescriptionImpl("two words", "Weather");
	}
}
