/*
 * Builds a negative authorization policy whose condition is a compound condition holding a plain
 * state class and then a second compound condition. It precomputes the policy message and checks
 * the description that comes out. A KAoSDirectoryService is created once before the test, with
 * Derby first pointed at a fresh temporary directory.
 */
package kaos.policy.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import kaos.core.service.directory.KAoSDirectoryService;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate.CONNECTIVE_TYPE;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.CompoundConditionBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/** A compound condition holding another compound condition, as the policy editor makes it. */
public class CompoundConditionDescriptionTest {

	private static final String ID = "urn:KAoS#policy-nested-compound";

	@BeforeClass
	public static void setUp() throws Exception {
		// Set before the directory service is built, so Derby keeps its files in the temporary
		// directory.
		System.setProperty("derby.system.home", Files.createTempDirectory("nestedcompound").toString());
		new KAoSDirectoryService(); // the ontology the precomputation asks
	}

	@Test
	public void nestedCompoundConditionIsKept() throws Exception {
		// The control class is CommunicationAction performed by a SoftwareAgent, with a name
		// derived from the action class, the word Control and the policy ID.
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", ID));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(ID, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName("nested");
		builder.setPriority(3);
		builder.setControlActionClass(controls);

		// The prefixes CompoundCondition_2 and CompoundCondition, both scoped to the policy ID,
		// give the inner and outer conditions distinct class names.
		CompoundConditionBuilderImpl inner = new CompoundConditionBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy("CompoundCondition_2", "Condition", ID));
		// Only the inner condition sets a connective; the outer keeps the builder's default.
		inner.setConnectiveType(CONNECTIVE_TYPE.OR);
		inner.addCondition(new KAoSOntClassBuilderImpl("urn:KAoS#InnerState"));
		CompoundConditionBuilderImpl outer = new CompoundConditionBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy("CompoundCondition", "Condition", ID));
		outer.addCondition(new KAoSOntClassBuilderImpl("urn:KAoS#OuterState"));
		// Added second, after the plain state, so the nested condition is expected at index 1.
		outer.addCondition(inner);
		builder.setConditionClass(outer);

		// The cast holds only if precomputation returns the top condition as a compound
		// description.
		CompoundConditionDescription top = (CompoundConditionDescription)
				PolicyPreComputer.precomputePolicyMsg(builder.getPolicyMsg()).getPolicyInformation().getCondition().getConditionDetail();
		// Two entries are expected, so the nested compound is neither flattened into its parent
		// nor dropped.
		assertEquals(2, top.listConditions().size());
		assertTrue(top.listConditions().get(1) instanceof CompoundConditionDescription);
	}
}
