/*
 * Builds an obliged-action description and a trigger action whose populator key names no
 * registered populator. It expects ObligedActionInstantiatorImpl.instantiate to return null and
 * not to throw.
 */
package kaos.policy.obligation.actionInstantiator;

import static org.junit.Assert.assertNull;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.ontology.vocabulary.ActionConcepts;

import org.junit.Test;

public class ObligedActionInstantiatorImplTest {

	/** A trigger naming a populator that is not registered gives no obligation, not a crash. */
	@Test
	public void unregisteredPopulatorKeyGivesNoObligation() throws Exception {
		OntClassDescription obliged = new OntClassDescription("urn:KAoS#ReplyObligation");
		obliged.setMainSuperClassName(ActionConcepts.CommunicationAction());
		// performedBy is given the same agent instance that the trigger names as its actor.
		OntClassPropertyDescription actor = new OntClassPropertyDescription(ActionConcepts.performedBy());
		actor.addInstance("urn:KAoS#agentA");
		obliged.addProperty(actor);

		ActionInstanceDescriptionImpl trigger = new ActionInstanceDescriptionImpl("urn:KAoS#send1",
				ActionConcepts.CommunicationAction(), "urn:KAoS#agentA");
		// This key is the only unusual input; nothing is registered under it.
		trigger.setPropertyPopulatorKey("NoSuchPopulator");

		// Any exception thrown here fails the test; only null passes.
		assertNull(new ObligedActionInstantiatorImpl().instantiate(obliged, trigger));
	}
}
