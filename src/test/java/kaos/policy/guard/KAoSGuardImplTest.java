/*
 * Tests how KAoSGuardImpl decides on permissions, priority, deep checks, forbidden property
 * values, obligations and inter-history role-value maps. One directory service is started for the
 * whole class and types three entities, while each test gets a fresh guard with no policies.
 * Policies are built with KAoSPolicyBuilder through authorization or obligationPolicy. update
 * precomputes them with PolicyPreComputer and hands them to guard.updatePolicies, and decide turns
 * the outcome of checkPermission into a string that can be compared. Tests that need the guard to
 * look values up in the directory assign its _kaosDirectoryService field before calling update.
 */
package kaos.policy.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.builder.ObligationConstraintsBuilderImpl;
import kaos.policy.information.PolicyPreComputer;
import kaos.policy.obligation.triggerListener.TriggerConditionListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The guard's decisions on policies precomputed against the directory service's ontology, as the
 * directory hands them to the guard: alice is a SoftwareAgent, bob a Human.
 */
public class KAoSGuardImplTest {

	private static final String ALICE = "urn:KAoS#alice";
	private static final String BOB = "urn:KAoS#bob";

	/**
	 * Carol is typed Human by adding an instance model to the directory, not through
	 * addOntologicalTypeToEntity; the tests use her as a destination value and as a possible
	 * obliged actor.
	 */
	private static final String CAROL = "urn:KAoS#carol";

	/**
	 * Static and shared by all tests; the guard below is rebuilt for each test, so policies never
	 * carry over from one test to the next.
	 */
	private static KAoSDirectoryService ds;
	private KAoSGuardImpl guard;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Set before KAoSDirectoryService is constructed, so the Derby system home (and any
		// database files Derby writes there) is a throwaway temporary directory rather than the
		// working directory.
		System.setProperty("derby.system.home", Files.createTempDirectory("guarddb").toString());
		ds = new KAoSDirectoryService();
		ds.addOntologicalTypeToEntity(ALICE, ActorConcepts.SoftwareAgent(), null);
		ds.addOntologicalTypeToEntity(BOB, ActorConcepts.Human(), null);
		// Unlike alice and bob, carol gets her type from a constructed ontology structure, so both
		// ways of typing an entity feed the same directory.
		ds.addConstructedOntologyStructure(new OntInstanceDescriptionImpl(CAROL, ActorConcepts.Human()).getInstanceOntModel());
	}

	@Before
	public void newGuard() {
		guard = new KAoSGuardImpl();
		// no transport here, so the guard has no id to log its decisions under
		guard.setGuardLoggingState(Boolean.FALSE);
	}

	/**
	 * Builds an authorization policy of the given modality whose controlled actions are
	 * CommunicationActions with performedBy restricted to actorClass. The control class name is
	 * generated from the policy id, so each policy gets its own class; a higher priority value
	 * wins over a lower one, as higherPriorityDecides shows.
	 */
	private static PolicyMsg authorization(String id, String modality, String actorClass, int priority) throws Exception {
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", id));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), actorClass);
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(id, modality);
		builder.setPolicyName(id);
		builder.setPriority(priority);
		builder.setControlActionClass(controls);
		return builder.getPolicyMsg();
	}

	/**
	 * Added and changed messages are precomputed before they reach the guard; removed messages are
	 * passed exactly as built, which is enough for removal by the same PolicyMsg.
	 */
	private void update(List<PolicyMsg> added, List<PolicyMsg> changed, List<PolicyMsg> removed) {
		List<PolicyMsg> a = new ArrayList<PolicyMsg>();
		for (PolicyMsg m : added)
			a.add(PolicyPreComputer.precomputePolicyMsg(m));
		List<PolicyMsg> c = new ArrayList<PolicyMsg>();
		for (PolicyMsg m : changed)
			c.add(PolicyPreComputer.precomputePolicyMsg(m));
		guard.updatePolicies(a, c, removed);
	}

	/**
	 * Checks an unnamed CommunicationAction performed by actor. It returns "allowed" when no
	 * exception is thrown, "denied by default" when the exception's defaultAuthorization flag is
	 * set, and otherwise "denied by " followed by the forbidding policy id.
	 */
	private String decide(String actor) throws Exception {
		ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), actor);
		try {
			guard.checkPermission(aid, null);
			return "allowed";
		} catch (KAoSSecurityException e) {
			return e.defaultAuthorization ? "denied by default" : "denied by " + e.forbiddingPolicyId;
		}
	}

	@Test
	public void policiesDecideAndRemovalChangesTheAnswer() throws Exception {
		// Alice (SoftwareAgent) is matched only by the negative policy and bob (Human) only by the
		// positive one, so each gets a decision from a different policy.
		PolicyMsg neg = authorization("urn:KAoS#policy-negSW", PolicyConcepts.NegAuthorizationPolicy(), ActorConcepts.SoftwareAgent(), 2);
		PolicyMsg pos = authorization("urn:KAoS#policy-posHuman", PolicyConcepts.PosAuthorizationPolicy(), ActorConcepts.Human(), 1);
		update(Arrays.asList(neg, pos), Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList());

		assertEquals("denied by urn:KAoS#policy-negSW", decide(ALICE));
		assertEquals("allowed", decide(BOB));

		// With the positive policy removed, nothing covers bob, so the guard's default decides,
		// and that default is a denial.
		update(Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList(), Arrays.asList(pos));
		assertEquals("denied by default", decide(BOB));
	}

	@Test
	public void actionSubclassesOfInterestAreTheControlledActionTypes() throws Exception {
		update(Arrays.asList(authorization("urn:KAoS#policy-interest", PolicyConcepts.NegAuthorizationPolicy(), ActorConcepts.SoftwareAgent(), 1)),
				Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList());
		// The list holds the superclass of the control class (CommunicationAction) but not the
		// property restricted on it (performedBy).
		List<String> subclasses = guard.getActionSubclassesOfInterest();
		assertTrue(subclasses.contains(ActionConcepts.CommunicationAction()));
		assertFalse(subclasses.contains(ActionConcepts.performedBy()));
	}

	@Test
	public void higherPriorityDecides() throws Exception {
		// Both policies match alice; the positive one has priority 3 against the negative's 1, so
		// it decides and she is allowed.
		PolicyMsg neg = authorization("urn:KAoS#policy-negPrio", PolicyConcepts.NegAuthorizationPolicy(), ActorConcepts.SoftwareAgent(), 1);
		PolicyMsg pos = authorization("urn:KAoS#policy-posPrio", PolicyConcepts.PosAuthorizationPolicy(), ActorConcepts.SoftwareAgent(), 3);
		update(Arrays.asList(neg, pos), Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList());
		assertEquals("allowed", decide(ALICE));

		// Same id as neg with priority 5; sent in the changed list, it replaces the earlier
		// policy, so now 5 beats the positive's 3 and alice is denied.
		PolicyMsg negRaised = authorization("urn:KAoS#policy-negPrio", PolicyConcepts.NegAuthorizationPolicy(), ActorConcepts.SoftwareAgent(), 5);
		update(Collections.<PolicyMsg>emptyList(), Arrays.asList(negRaised), Collections.<PolicyMsg>emptyList());
		assertEquals("denied by urn:KAoS#policy-negPrio", decide(ALICE));
	}

	@Test
	public void deepCheckReportsEveryForbiddingPolicy() throws Exception {
		PolicyMsg neg1 = authorization("urn:KAoS#policy-deep1", PolicyConcepts.NegAuthorizationPolicy(), ActorConcepts.SoftwareAgent(), 2);
		// Restricted to Actor rather than SoftwareAgent, yet alice matches it too, so both
		// negative policies apply to her.
		PolicyMsg neg2 = authorization("urn:KAoS#policy-deep2", PolicyConcepts.NegAuthorizationPolicy(), ActorConcepts.Actor(), 1);
		update(Arrays.asList(neg1, neg2), Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList());
		ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), ALICE);
		try {
			guard.checkDeepPermission(aid, null);
			fail("alice is forbidden");
		} catch (KAoSSecurityException e) {
			// All forbidding policies are listed, highest priority first: deep1 with priority 2
			// comes before deep2 with priority 1.
			assertEquals(Arrays.asList("urn:KAoS#policy-deep1", "urn:KAoS#policy-deep2"), e.getAllForbiddingPolicies());
		}
		// the ordinary check stops at the first (highest priority) one
		assertEquals("denied by urn:KAoS#policy-deep1", decide(ALICE));
	}

	@Test
	public void forbiddenValuesOfAPropertyComeFromNegativePolicies() throws Exception {
		String id = "urn:KAoS#policy-noCarol";
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", id));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		// Only SoftwareAgents sending to carol are forbidden, so alice gets carol as a forbidden
		// destination and bob, a Human, gets none.
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		controls.addPropertyRangeInstance(ActionConcepts.hasDestination(), CAROL);
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(id, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName(id);
		builder.setPriority(1);
		builder.setControlActionClass(controls);
		guard._kaosDirectoryService = ds; // as initialize sets it from the bootstrapper
		update(Arrays.asList(builder.getPolicyMsg()), Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList());

		// Asked per property and per action: the result is the set of hasDestination values that
		// negative policies forbid for this actor, here exactly carol.
		List<OntInstanceDescription> forbidden = guard.getForbiddenValuesForActionProperty(ActionConcepts.hasDestination(),
				new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), ALICE), null);
		assertEquals(1, forbidden.size());
		assertEquals(CAROL, forbidden.get(0).getName());
		assertTrue(guard.getForbiddenValuesForActionProperty(ActionConcepts.hasDestination(),
				new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), BOB), null).isEmpty());
	}

	@Test
	public void obligationTriggeredOnlyByMatchingAction() throws Exception {
		String id = "urn:KAoS#policy-obligation";
		// MonitorAction serves both as the name source of the control class and as its superclass,
		// so the obliged action is a MonitorAction.
		KAoSPolicyBuilder builder = obligationPolicy(id, "obligation", ActionConcepts.MonitorAction(), ActionConcepts.MonitorAction());

		final List<OntClassDescription> triggers = new ArrayList<OntClassDescription>();
		OntClassDescription communication = new OntClassDescription(ActionConcepts.CommunicationAction());
		communication.setMainSuperClassName(ActionConcepts.CommunicationAction());
		// The listener is registered before the policy arrives and records each trigger class it
		// is told about; the single entry expected below comes from the update that follows.
		guard.registerTriggerConditionListener(communication, new TriggerConditionListener() {
			public void updateTriggerCondition(OntClassDescription description) {
				triggers.add(description);
			}
		});
		update(Arrays.asList(builder.getPolicyMsg()), Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList());
		assertEquals(1, triggers.size());
		// The trigger class reported is the one obligationPolicy named from CommunicationAction,
		// "Trigger" and the policy id.
		assertEquals(KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Trigger", id),
				triggers.get(0).getClassName());

		// Alice is a SoftwareAgent, so her communication matches the trigger and yields one
		// obligation to perform a MonitorAction.
		List<ObligationActionDescription> obligations = guard.getObligationsForTriggerCondition(
				new ActionInstanceDescriptionImpl("urn:KAoS#send-1", ActionConcepts.CommunicationAction(), ALICE), null);
		assertEquals(1, obligations.size());
		assertEquals(ActionConcepts.MonitorAction(), obligations.get(0).getActionClassName());
		// Any Human can fill the obliged role, so the actor may be either bob or carol.
		assertTrue(Arrays.asList(BOB, CAROL).contains(obligations.get(0).getActor())); // a Human

		// Bob is a Human, not a SoftwareAgent, so his communication does not match the trigger and
		// yields no obligation.
		assertTrue(guard.getObligationsForTriggerCondition(
				new ActionInstanceDescriptionImpl("urn:KAoS#send-2", ActionConcepts.CommunicationAction(), BOB), null).isEmpty());
	}

	@Test
	public void configureObligationAnswersOnlyForItsOwnProperty() throws Exception {
		String id = "urn:KAoS#policy-configure";
		// The control class is named from ConfigureAction but its superclass is
		// LinkManagementAction, so the name and the superclass of the obliged class differ here.
		KAoSPolicyBuilder builder = obligationPolicy(id, "configure", ActionConcepts.ConfigureAction(),
				"http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#LinkManagementAction");
		// Loaded into the directory before the update, since the obliged action's superclass comes
		// from this ontology.
		ds.loadOntology("http://ontology.ihmc.us/Computing/Network/NetworkAction.owl", false);
		guard._kaosDirectoryService = ds;
		update(Arrays.asList(builder.getPolicyMsg()), Collections.<PolicyMsg>emptyList(), Collections.<PolicyMsg>emptyList());

		// the obligation sets performedBy only, so it says nothing about the destination
		ActionInstanceDescription send = new ActionInstanceDescriptionImpl("urn:KAoS#send-3", ActionConcepts.CommunicationAction(), ALICE);
		// Takes the first obligation triggered by alice's communication, as in
		// obligationTriggeredOnlyByMatchingAction; get(0) requires that at least one is returned.
		String obligedActor = guard.getObligationsForTriggerCondition(send, null).get(0).getActor();
		// Asks the policy processor for the configuration of hasDestination on the same send;
		// conf.get(0) is the description whose destination instances are checked.
		List<ActionClassDescription> conf = guard.getPolicyProcessor().getConfiguration(
				Arrays.asList(ActionConcepts.hasDestination()), send, false, null);
		assertFalse(conf.get(0).getProperty(ActionConcepts.hasDestination()).getAllInstances().contains(obligedActor));
	}

	/** A positive obligation: a Human performs the obliged action after a SoftwareAgent's communication. */
	private static KAoSPolicyBuilder obligationPolicy(String id, String name, String controlledAction,
			String obligedSuperClass) throws Exception {
		// The obliged action's class name comes from controlledAction, while its superclass is
		// obligedSuperClass; its performer is restricted to Human.
		KAoSOntClassBuilder obliged = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(controlledAction, "Control", id));
		obliged.setMainSuperClass(obligedSuperClass);
		obliged.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.Human());
		// The trigger is a CommunicationAction performed by a SoftwareAgent; its generated name is
		// what the obligation test expects the listener to receive.
		KAoSOntClassBuilder trigger = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Trigger", id));
		trigger.setMainSuperClass(ActionConcepts.CommunicationAction());
		trigger.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		// The obligation constraint is a FinishBeforeRefActionStart class named from the same
		// policy id.
		ObligationConstraintsBuilderImpl constraint = new ObligationConstraintsBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(PolicyConcepts.FinishBeforeRefActionStart(), "ObligationConstraint", id));
		constraint.setMainSuperClass(PolicyConcepts.FinishBeforeRefActionStart());
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(id, PolicyConcepts.PosObligationPolicy());
		builder.setPolicyName(name);
		builder.setPriority(1);
		builder.setTriggerActionClass(trigger);
		builder.setObligationConstraints(constraint);
		builder.setControlActionClass(obliged);
		// Returns the builder rather than the message, so callers call getPolicyMsg themselves
		// when they hand the policy over.
		return builder;
	}

	@Test
	public void deepCheckDeniesAnUntranslatableActionUnderNegativeModality() throws Exception {
		ActionInstanceDescriptionImpl aid = new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), ALICE);
		// The action names a concept mapping that does not exist, so it cannot be translated
		// before the check.
		aid.setConceptMappingName("NoSuchMapping");
		// The guard is fresh and has no policies; any KAoSSecurityException passes, and the test
		// does not check whether it carries a policy id or the default flag.
		try {
			guard.checkDeepPermission(aid, null);
			fail("the guard's negative default modality forbids it");
		} catch (KAoSSecurityException e) {
		}
	}

	@Test
	public void intersectionMapFailsOnDisjointHistoryValues() throws Exception {
		String prop = ActionConcepts.hasDestination();
		// Keys are history names; each history holds one action whose hasDestination differs: bob
		// in h1, carol in h2.
		Map<String, List<ActionInstanceDescription>> matched = new HashMap<String, List<ActionInstanceDescription>>();
		matched.put("h1", Arrays.<ActionInstanceDescription>asList(new ActionInstanceDescriptionImpl(null,
				ActionConcepts.CommunicationAction(), ALICE, Collections.<String, Object>singletonMap(prop, BOB))));
		matched.put("h2", Arrays.<ActionInstanceDescription>asList(new ActionInstanceDescriptionImpl(null,
				ActionConcepts.CommunicationAction(), ALICE, Collections.<String, Object>singletonMap(prop, CAROL))));
		KAoSRoleValueMapContainerImpl maps = new KAoSRoleValueMapContainerImpl();
		// Each path is "History*" plus a key of matched, followed by the property, so the map
		// compares hasDestination across h1 and h2.
		maps.addMap(new KAoSRoleValueMapImpl(Arrays.asList("History*h1", prop), Arrays.asList("History*h2", prop),
				KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP));
		// The map requires a non-empty intersection; {bob} and {carol} share nothing, so matching
		// fails.
		assertFalse(guard.getPolicyProcessor().matchInterHistoryRVMs(matched, maps));
	}
}
