/*
 * Precomputing a builder that has only an ID and a modality, with no priority, must return null
 * instead of partial information.
 */
package kaos.policy.information;

import static org.junit.Assert.assertNull;

import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;

import org.junit.Test;

/** Precomputing a policy whose policy level information cannot all be read. */
public class PolicyPreComputerTest {

	@Test
	public void policyWithoutPriorityGivesNoInformation() throws Exception {
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		// No setPriority call follows, and neither a name nor a control class is set.
		builder.setPolicyIDAndModalityType("urn:KAoS#policy-no-priority", PolicyConcepts.NegAuthorizationPolicy());

		assertNull(PolicyPreComputer.precomputePolicy(builder));
	}
}
