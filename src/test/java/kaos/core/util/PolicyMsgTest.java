/*
 * Checks that PolicyMsg works out its harmonized flag from its list of harmonized policies: a
 * policy built with an empty subject vector is given one harmonized policy URI and must then
 * report itself harmonized.
 */
package kaos.core.util;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PolicyMsgTest {

    /** A policy given the policies it harmonizes reports itself harmonized. */
    @Test
    public void policyWithHarmonizedPoliciesIsHarmonized() {
        PolicyMsg policy = new PolicyMsg("urn:KAoS#p2", "p2", "", "authorized", "admin", new Vector<SubjectMsg>(), true);
        Vector<String> harmonized = new Vector<String>();
        harmonized.add("urn:KAoS#p1");
        policy.setHarmonizedPolicies(harmonized);
        assertTrue(policy.isHarmonized());
    }
}
