/*
 * Tests TestDomainManager on registered agent descriptions and on policy Msgs. Descriptions are
 * built by one helper and differ only in name, container and guard. The tests query containers per
 * execution environment, agents per guard, and membership in the domain by bare name. They also
 * check that a changed policy replaces the stored one with the same subject and policy id.
 */
package kaos.core.test.domainManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Msg;

import ri.acr.AcrAgentName;

/**
 * The in-memory domain of the RMI-era domain manager: guarded and unguarded
 * agents of one container make it show up on both sides, the guard's agents
 * are found by guard id, and policies are kept and changed per subject and id.
 */
public class TestDomainManagerTest {

    private static DefaultKAoSAgentDescription agent(String name, String container, String guardId) {
        DefaultKAoSAgentDescription d = new DefaultKAoSAgentDescription();
        d.setAgentName(new AcrAgentName(name));
        d.setEntityType(KAoSConstants.AGENT);
        d.setHostAddress("127.0.0.1");
        d.setExecutionEnv("VM_1");
        d.setAgentContainer(container);
        d.setAgentNickname(name);
        if (guardId != null) {
            d.setSecurityStatus(KAoSConstants.GUARDED);
            d.addGuardID(guardId);
        }
        return d;
    }

    @Test
    public void containerWithGuardedAndUnguardedAgentsIsOnBothSides() throws Exception {
        TestDomainManager dm = new TestDomainManager("DM", "dir");
        dm.register(agent("AG_1", "C_1", "G_1"));
        dm.register(agent("AUNG_1", "C_1", null));
        dm.register(agent("AG_2", "C_2", "G_2"));

        // C_1 holds the guarded AG_1 and C_2 holds the guarded AG_2, so both containers count as
        // guarded: 2.
        assertEquals(2, Collections.list(dm.getGuardedAgentContainersForExecutionEnv("VM_1")).size());
        // Only AUNG_1 is unguarded, so C_1 alone is listed here, even though it was also listed as
        // guarded.
        assertEquals(Collections.singletonList("urn:KAoS#C_1"),
            Collections.list(dm.getUnguardedAgentContainersForExecutionEnv("VM_1")));
        // Results come back with the "urn:KAoS#" prefix, while registration used bare names.
        assertEquals(Collections.singletonList("urn:KAoS#AG_2"), Collections.list(dm.getAgentsForGuard("G_2")));
        // Membership is asked by bare name and covers containers as well as agents; C_9 was never
        // registered, so the answer for it is false.
        assertTrue(dm.isEntityInDomain("AG_1"));
        assertTrue(dm.isEntityInDomain("C_2"));
        assertFalse(dm.isEntityInDomain("C_9"));
    }

    @Test
    public void changedPolicyReplacesTheOneWithItsSubjectAndId() {
        TestDomainManager dm = new TestDomainManager("DM", "dir");
        Msg p = new Msg();
        p.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
        p.addSymbol(KAoSConstants.POLICY_ID, "P_1");
        dm.addPolicy(p);
        Msg changed = new Msg();
        changed.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
        changed.addSymbol(KAoSConstants.POLICY_ID, "P_1");
        changed.addSymbol("change", "P_1-change");
        // Same subject id and policy id as p, plus one extra symbol, so this is taken as a change
        // to p.
        dm.changePolicy(changed);

        assertEquals(1, dm.getPoliciesForEntity("AG_1").size());
        // Reference equality: the stored policy must be the changed Msg itself, not p and not a
        // copy.
        assertTrue(dm.getPoliciesForEntity("AG_1").get(0) == changed);
        // p itself is no longer stored, yet removing it must leave no policies, so removal here
        // goes by subject and id.
        dm.removePolicy(p);
        assertEquals(0, dm.getPolicies().size());
    }
}
