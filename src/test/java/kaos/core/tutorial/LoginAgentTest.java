/*
 * Runs the tutorial LoginAgent's main against a loopback directory, with a Human instance for
 * "tester" added to the ontology beforehand. Captured standard output must list that human, and
 * the query registration must then know the agent.
 */
package kaos.core.tutorial;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.test.LoopbackDirectory;

import org.junit.Test;

/**
 * The tutorial LoginAgent as its main starts it, with a TCP directory service on loopback ports.
 */
public class LoginAgentTest {

    /**
     * Sixty seconds at most, so a main that never returns fails the test instead of hanging it.
     */
    @Test(timeout = 60000)
    public void mainRegistersAndListsTheHumans() throws Exception {
        // The directory service must be running before main looks for it.
        LoopbackDirectory.start();
        System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");
        // Adds urn:KAoS#tester as a Human, which the printed list below is expected to include.
        CSIFactory.getOntologyService().addConstructedOntologyStructure(
                new OntInstanceDescriptionImpl("urn:KAoS#tester", ActorConcepts.Human()).getInstanceOntModel());
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends every print to the buffer at once; the finally block restores the real
        // stream even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            LoginAgent.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // The printed text is also the assertion message, so a failure shows what main actually
        // printed.
        assertTrue(printed.toString(), printed.toString().contains("\n tester pwd"));
        // After main returns, the agent must be known under this id.
        assertTrue(CSIFactory.getQueryRegistration().getActor("urn:KAoS#LoginSimulationAgent") != null);
    }
}
