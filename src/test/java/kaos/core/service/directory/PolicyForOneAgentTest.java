/*
 * Checks that a negative authorization policy naming one agent instance keeps denying that agent,
 * and only that agent, while other agents register. A loopback directory is started first. The
 * guard of this JVM is then obtained with kaos-guard.boot and a Derby home in a new temporary
 * directory. Agents are registered through the guard's own _kaosDirectoryService, and decide turns
 * the outcome of checkPermission into allowed or denied.
 */
package kaos.core.service.directory;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuardImpl;
import kaos.test.LoopbackDirectory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A policy about one agent instance, kept by the guard of this JVM while agents register with a
 * TCP directory service in a JVM of its own.
 */
public class PolicyForOneAgentTest {

    private static KAoSGuardImpl guard;

    @BeforeClass
    public static void startGuard() throws Exception {
        LoopbackDirectory.start();
        System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");
        // Derby keeps its databases under derby.system.home, so a new temporary directory keeps
        // each run from reading a store left by an earlier run.
        System.setProperty("derby.system.home", Files.createTempDirectory("oneagent").toString());
        guard = (KAoSGuardImpl) GuardRetriever.getGuard();
    }

    private static void register(String name) throws Exception {
        DefaultKAoSAgentDescription agent = new DefaultKAoSAgentDescription();
        agent.setEntityNameAsString(name);
        agent.addDomainName("urn:KAoS#TestDomain");
        agent.setExecutionEnv("urn:KAoS#VM-oneagent");
        agent.setHostAddress("127.0.0.1");
        agent.setHostName("localhost");
        guard._kaosDirectoryService.register(agent);
    }

    private static String decide(String actor) throws Exception {
        try {
            // Checks a communication action performed by the given actor. A KAoSSecurityException
            // counts as denied and a normal return as allowed, while any other exception
            // propagates and fails the test.
            guard.checkPermission(new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), actor), null);
            return "allowed";
        } catch (KAoSSecurityException e) {
            return "denied";
        }
    }

    @Test
    public void policyForOneAgentHoldsWhileOtherAgentsRegister() throws Exception {
        register("urn:KAoS#Bravo");
        KAoSPolicyBuilderImpl builder = new KAoSPolicyBuilderImpl();
        builder.initAuthorizationPolicy("NoTalkForAlpha", "", 1, PolicyConcepts.NegAuthorizationPolicy(),
                "Actor Instance", "urn:KAoS#Alpha", ActionConcepts.CommunicationAction());
        CSIFactory.getPolicyManagement().addPolicy(builder.getPolicyMsg());
        // Alpha is denied before it is registered and again after Alpha and Charlie register.
        // Bravo, which was registered before the policy existed, stays allowed.
        assertEquals("denied", decide("urn:KAoS#Alpha"));
        register("urn:KAoS#Alpha");
        register("urn:KAoS#Charlie");
        assertEquals("denied", decide("urn:KAoS#Alpha"));
        assertEquals("allowed", decide("urn:KAoS#Bravo"));
    }
}
