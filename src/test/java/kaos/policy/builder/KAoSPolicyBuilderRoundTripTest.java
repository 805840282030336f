/*
 * Round-trips policies through the builder. buildPolicy makes a negative authorization on
 * communication actions performed by software agents, with priority 7 and a state condition, and
 * assertSamePolicy checks a builder read back from the resulting PolicyMsg. The message is read
 * back either directly or after a pass through its ontology model form with PolicyMsgOnt. Two
 * further tests build their own policies and check them after the same read-back: one with a
 * required value restriction, one with a role value map and a history condition.
 */
package kaos.policy.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicyMsgOnt;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.history.HistoryActionBuilder;
import kaos.policy.history.HistoryActionBuilderImpl;

import org.junit.Test;

/**
 * A policy built with the builder, written to a PolicyMsg and read back, keeps its modality,
 * actor, action, condition and priority.
 */
public class KAoSPolicyBuilderRoundTripTest {

	/**
	 * Both the control action class name and the condition class name are generated from this id.
	 */
	private static final String POLICY_ID = "urn:KAoS#policy-roundtrip-1";
	private static final String STATE_CLASS = "urn:KAoS#TestStateCondition";

	private PolicyMsg buildPolicy() throws Exception {
		// generateClassNameForPolicy derives the class name from a parent class, a label and the
		// policy id.
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", POLICY_ID));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		// Restricting performedBy to SoftwareAgent sets the actor that assertSamePolicy reads back
		// with getBasePropertyRangeClass.
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());

		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(POLICY_ID, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName("RoundTrip");
		builder.setPriority(7);
		builder.setControlActionClass(controls);

		// The state class gets no superclass or properties; only its name is compared after the
		// round trip.
		KAoSOntClassBuilder state = new KAoSOntClassBuilderImpl(STATE_CLASS);
		// The condition wraps the state class under its own generated name and is then attached to
		// the policy.
		ConditionBuilderImpl condition = new ConditionBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(PolicyConcepts.PolicyCondition(), "Condition", POLICY_ID));
		condition.setConditionClass(state);
		builder.setConditionClass(condition);

		// The message is taken only after every part is set on the builder.
		PolicyMsg msg = builder.getPolicyMsg();
		assertNotNull(msg);
		return msg;
	}

	/**
	 * Both message paths check through this one method, always on a builder constructed from a
	 * message.
	 */
	private void assertSamePolicy(KAoSPolicyBuilder read) throws Exception {
		assertEquals(POLICY_ID, read.getPolicyID());
		assertEquals(PolicyConcepts.NegAuthorizationPolicy(), read.getModalityType());
		assertEquals(7, read.getPriority());
		assertEquals(ActionConcepts.CommunicationAction(), read.getControlActionClass().getMainSuperClass());
		assertEquals(ActorConcepts.SoftwareAgent(),
				read.getControlActionClass().getBasePropertyRangeClass(ActionConcepts.performedBy()));
		assertNotNull(read.getConditionClass());
		assertEquals(STATE_CLASS, read.getConditionClass().getConditionClass().getClassName());
	}

	@Test
	public void builtPolicyReadBackFromPolicyMsg() throws Exception {
		PolicyMsg msg = buildPolicy();
		// Checked on the message itself first, then on a builder rebuilt from it.
		assertEquals(PolicyConcepts.NegAuthorizationPolicy(), msg.getModality());
		assertEquals(7, msg.getPriority());
		assertSamePolicy(new KAoSPolicyBuilderImpl(msg));
	}

	@Test
	public void policyMsgSurvivesOntologyModel() throws Exception {
		PolicyMsg msg = buildPolicy();
		// The policy set list is added only on this path; it must survive the trip into the
		// ontology model and back, as compared with equals.
		Vector<String> sets = new Vector<String>();
		sets.add("urn:KAoS#PolicySet-1");
		msg.setIncludedInPolicySets(sets);

		// getPolicyMsgOntModel turns the message into an ontology model, and getPolicyMsg rebuilds
		// a message from that model.
		PolicyMsg back = PolicyMsgOnt.getPolicyMsg(PolicyMsgOnt.getPolicyMsgOntModel(msg));
		assertNotNull(back);
		assertEquals(POLICY_ID, back.getId());
		assertEquals(msg.getModality(), back.getModality());
		assertEquals(msg.getPriority(), back.getPriority());
		assertEquals(sets, back.getIncludedInPolicySets());
		assertSamePolicy(new KAoSPolicyBuilderImpl(back));
	}

	@Test
	public void requiredValueReadBackFromPolicyMsg() throws Exception {
		String id = "urn:KAoS#policy-roundtrip-3";
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", id));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		// A required value gives a has-value restriction on performedBy instead of a range class.
		controls.addRequiredValueOnProperty(ActionConcepts.performedBy(), "urn:KAoSInstance#agent1");
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(id, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName("required value");
		builder.setPriority(5);
		builder.setControlActionClass(controls);

		KAoSOntClassBuilder read = new KAoSPolicyBuilderImpl(builder.getPolicyMsg()).getControlActionClass();
		// The restriction type comes back by name, and the required instance comes back as a
		// one-element set.
		assertEquals("IsHasValueRestriction", read.getRestrictionTypeName(ActionConcepts.performedBy()));
		assertEquals(Collections.singleton("urn:KAoSInstance#agent1"),
				read.getPropertyRangeInstance(ActionConcepts.performedBy()));
	}

	@Test
	public void historyConditionAndRoleValueMapReadBack() throws Exception {
		String id = "urn:KAoS#policy-roundtrip-2";
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", id));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(id, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName("history");
		builder.setPriority(3);
		builder.setControlActionClass(controls);
		// One object equality map ties the value reached by performedBy to the value reached by
		// hasDestination.
		KAoSRoleValueMapContainerImpl rvm = new KAoSRoleValueMapContainerImpl();
		KAoSRoleValueMapImpl map = new KAoSRoleValueMapImpl(Arrays.asList(ActionConcepts.performedBy()),
				Arrays.asList(ActionConcepts.hasDestination()), KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP);
		rvm.addMap(map);
		builder.setControlActionRVMContainer(rvm);

		// The history condition names an access action class as its registered action and a
		// minimum cardinality of 2.
		HistoryActionBuilderImpl history = new HistoryActionBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.EventHistory(), "History", id));
		KAoSOntClassBuilder registered = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.AccessAction(), "Registered", id));
		registered.setMainSuperClass(ActionConcepts.AccessAction());
		history.setRegisteredAction(registered);
		history.setMinCardinality(2);
		ConditionBuilderImpl condition = new ConditionBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(PolicyConcepts.PolicyCondition(), "Condition", id));
		condition.setConditionClass(history);
		builder.setConditionClass(condition);

		// All parts are read back from the message into one builder and checked on it.
		KAoSPolicyBuilder read = new KAoSPolicyBuilderImpl(builder.getPolicyMsg());
		List<KAoSRoleValueMapImpl> maps = read.getControlActionRVMContainer().getAllMaps();
		assertEquals(1, maps.size());
		assertEquals(Arrays.asList(ActionConcepts.performedBy()), maps.get(0).getFirstPath());
		assertEquals(Arrays.asList(ActionConcepts.hasDestination()), maps.get(0).getSecondPath());
		assertEquals(KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP, maps.get(0).getMapType());
		// Looking the map up by the original map's id shows the id survives the round trip, not
		// only the paths and type.
		assertNotNull(read.getControlActionRVMContainer().findMap(map.getMapID()));
		// The cast shows the condition comes back as a HistoryActionBuilder rather than a plain
		// class builder.
		HistoryActionBuilder readHistory = (HistoryActionBuilder) read.getConditionClass().getConditionClass();
		assertEquals(2, readHistory.getMinCardinality());
		assertEquals(ActionConcepts.AccessAction(), readHistory.getRegisteredActionClass().getMainSuperClass());
	}
}
