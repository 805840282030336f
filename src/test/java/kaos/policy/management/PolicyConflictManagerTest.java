/*
 * Creates a PolicyConflictManager over a fresh KAoSDirectoryService and passes one precedence
 * policy as the first list of applyPolicyPrecedence. It then calls the method again with three
 * empty lists and expects a non-null result. The other two lists are empty in both calls.
 */
package kaos.policy.management;

import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.PolicyConflictResolutionConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

import org.junit.Test;

/** The conflict manager with the first precedence policy it is given. */
public class PolicyConflictManagerTest {

	@Test
	public void firstPrecedencePolicyIsKept() throws Exception {
		// Set before the directory service is built, so Derby's files go to a new temporary
		// directory.
		System.setProperty("derby.system.home", Files.createTempDirectory("precedence").toString());
		PolicyConflictManager manager = new PolicyConflictManager(new KAoSDirectoryService());
		String id = "urn:KAoS#policy-precedence-1";
		// The control class has PrecedencePolicy from the conflict-resolution vocabulary as its
		// main superclass, not an action class, with performedBy limited to software agents.
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(PolicyConflictResolutionConcepts.PrecedencePolicy, "Control", id));
		controls.setMainSuperClass(PolicyConflictResolutionConcepts.PrecedencePolicy);
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		// A positive authorization with priority 1, named precedence.
		builder.setPolicyIDAndModalityType(id, PolicyConcepts.PosAuthorizationPolicy());
		builder.setPolicyName("precedence");
		builder.setPriority(1);
		builder.setControlActionClass(controls);
		List<PolicyMsg> added = new ArrayList<PolicyMsg>();
		added.add(builder.getPolicyMsg());

		// The result of the first call is not checked; only what the manager keeps from it
		// matters.
		manager.applyPolicyPrecedence(added, new ArrayList<PolicyMsg>(), new ArrayList<PolicyMsg>());
		// the stored precedence policy keeps the manager at work on the next update
		assertNotNull(manager.applyPolicyPrecedence(new ArrayList<PolicyMsg>(), new ArrayList<PolicyMsg>(), new ArrayList<PolicyMsg>()));
	}
}
