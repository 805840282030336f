/*
 * Registers one listener for a sensor class description, then passes an obligation policy whose
 * trigger lists that sensor type among its class types while having CommunicationAction as main
 * superclass. updateTriggerListeners must call the listener exactly once, with the trigger's
 * description.
 */
package kaos.policy.obligation.triggerListener;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.PolicyInformation;

import org.junit.Test;

public class TriggerConditionListenersRegistryImplTest {

	/** A listener registered under one of the trigger's class types, not its main type, is notified once. */
	@Test
	public void listenerUnderAClassTypeIsNotified() throws Exception {
		String sensorType = "urn:KAoS#Temperature_Sensor";
		OntClassDescription interest = new OntClassDescription(sensorType);
		interest.setClassTypes(Arrays.asList(sensorType));
		// Final so the anonymous listener can append to it; it records one entry per call.
		final List<OntClassDescription> seen = new ArrayList<OntClassDescription>();
		TriggerConditionListenersRegistryImpl registry = new TriggerConditionListenersRegistryImpl();
		registry.registerTriggerConditionListener(interest, new TriggerConditionListener() {
			public void updateTriggerCondition(OntClassDescription description) {
				seen.add(description);
			}
		});

		OntClassDescription trigger = new OntClassDescription("urn:KAoS#Trigger1");
		// The trigger shares the registered type only through its class types; its main superclass
		// is a different class.
		trigger.setClassTypes(Arrays.asList(sensorType));
		trigger.setMainSuperClassName(ActionConcepts.CommunicationAction());
		PolicyInformation info = new PolicyInformation("urn:KAoS#policy-1", 1, PolicyConcepts.PosObligationPolicy());
		info.setTriggerAction(trigger);
		// The trigger reaches the registry only through the PolicyInformation attached on the next
		// line.
		PolicyMsg msg = new PolicyMsg("urn:KAoS#policy-1", "p1", "", "", "", new Vector<SubjectMsg>(), true);
		msg.setPolicyInformation(info);
		// One message is passed, so more than one entry in seen would mean the listener was
		// matched more than once.
		registry.updateTriggerListeners(Arrays.asList(msg));

		assertEquals(1, seen.size());
		// The listener receives the trigger's description, not the registered interest.
		assertEquals(trigger.getClassName(), seen.get(0).getClassName());
	}
}
