/*
 * Drives the DatabasePerformanceTest window once for the whole class. The setup routes log4j
 * output into an in-memory writer, builds the window, creates two robot communication policies and
 * presses the policy-change button. The tests then inspect the captured log and the authorization
 * decisions that result. Setup is skipped on a headless machine, and a class-wide rule caps the
 * whole run at 180 seconds. The recursive button lookup is also used by another test class.
 */
package kaos.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.StringWriter;

import javax.swing.AbstractButton;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuardImpl;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * DatabasePerformanceTest with the metrics file of src/main/resources, against a loopback directory; the guard of
 * this JVM receives its policies. Two robot policies are made and "Change policy" is pressed, which changes Policy_1.
 */
public class DatabasePerformanceTestTest {

    /**
     * Collects everything the root logger writes during setup, so a test can search it for the
     * change timing.
     */
    private static final StringWriter log = new StringWriter();

    @ClassRule
    public static final Timeout timeout = Timeout.seconds(180);

    @BeforeClass
    public static void changePolicyOne() throws Exception {
        // A failed assumption in @BeforeClass skips every test of the class rather than failing
        // them.
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // Both properties are set before the directory and the window start.
        System.setProperty("kaos.metrics.config", "src/main/resources/kaos-metrics.properties");
        System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");
        LoopbackDirectory.start();
        org.apache.log4j.Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
        DatabasePerformanceTest dpt = new DatabasePerformanceTest();
        // the guard registers before the policies come, so it times their change
        GuardRetriever.getGuard();
        // the button never changes the newest policy
        for (int i = 0; i < 2; i++)
            dpt.generateAuthorizationPolicy(ActorConcepts.Robot(), "Actor Class", ActionConcepts.CommunicationAction(), null, 1);
        // Takes the first frame the JVM knows of, expected to be the one DatabasePerformanceTest
        // opened.
        button(Frame.getFrames()[0], "Change policy").doClick();
    }

    /**
     * Depth-first search for the first button whose text equals the given text; returns null when
     * there is none. A subtree that holds a match is searched twice: once in the test and once for
     * the return value.
     */
    public static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container && button((Container) child, text) != null)
                return button((Container) child, text);
        }
        return null;
    }

    /**
     * Gives the actor the type, asks the guard whether that actor may perform a communication
     * action, and maps the outcome to one of three strings. A denial is split into "by default"
     * and "by a policy" by the exception's defaultAuthorization flag.
     */
    private static String decide(String actor, String type) throws Exception {
        KAoSGuardImpl guard = (KAoSGuardImpl) GuardRetriever.getGuard();
        // The type is added to the directory before the check so the actor matches policies
        // written against that actor class.
        guard._kaosDirectoryService.addOntologicalTypeToEntity(actor, type, null);
        try {
            guard.checkPermission(new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), actor), null);
            return "allowed";
        } catch (KAoSSecurityException e) {
            return e.defaultAuthorization ? "denied by default" : "denied by a policy";
        }
    }

    /** Before any agent exists no check completes, so the button returns instead of waiting for timings. */
    @Test(timeout = 30000)
    public void testActionWithoutAnAgentReturns() {
        button(Frame.getFrames()[0], "Perform TestAction").doClick();
    }

    @Test
    public void theChangeTimeIsLoggedByItsName() {
        // The whole log is the failure message, so a mismatch shows what was logged.
        assertTrue(log.toString(), log.toString().contains("guardChangePolicyTime = avg"));
    }

    @Test
    public void theChangedPolicyKeepsToRobots() throws Exception {
        // After the change a Robot is still denied by a policy, while a Human is allowed.
        assertEquals("denied by a policy", decide("urn:KAoS#r1", ActorConcepts.Robot()));
        assertEquals("allowed", decide("urn:KAoS#bob", ActorConcepts.Human()));
    }
}
