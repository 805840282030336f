/*
 * Appeals a denied communication action to a Kaa agent through a PermissionClassifier. It checks
 * that alternateCheckPermission rethrows the very same denial object. The test boots or reuses an
 * in-process directory service and registers Kaa under the classifier's KAA name. It then makes
 * Kaa the only contact and lets communication actions be appealed. The final timing check tells
 * Kaa's reply apart from the classifier giving up after its 15-second timeout.
 */
package kaos.autonomy;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.guard.PermissionClassifier;

import org.junit.Test;

/**
 * A guard's permission classifier appeals a denied action to the Kaa agent, which answers
 * after its decision; the decision stops at the Netica licence check, so the denial stands.
 */
public class KaaTest {

	@Test(timeout = 20000)
	public void kaaAnswersTheAppealAndTheDenialStands() throws Exception {
		// This boot file selects the TCP transport used for Kaa's registration and for the appeal.
		System.setProperty("kaos.core.service.boot", "kaos-tcp.boot");
		// The directory service is static for the VM, so another test may already have started it.
		// Only a newly created one gets a fresh Derby home in a temp directory.
		if (KAoSDirectoryService._localDirectoryService == null) {
			System.setProperty("derby.system.home", Files.createTempDirectory("csi-ds").toString());
			new KAoSDirectoryService();
		}
		Kaa kaa = new Kaa(new String[] { "-name", PermissionClassifier.KAA, "-domains", "KaaDomain" });
		kaa.registerWithKAoS();

		Vector<String> appealable = new Vector<String>();
		appealable.add(ActionConcepts.CommunicationAction());
		PermissionClassifier classifier = new PermissionClassifier(KAoSDirectoryService._localDirectoryService, "TCP", appealable);
		// Kaa is asked first, with no second contact, and the classifier waits at most 15 seconds
		// for an answer.
		classifier.setFirstContact(PermissionClassifier.KAA);
		classifier.setSecondContact(null);
		classifier.setTimeoutValue(15000);

		KAoSSecurityException denial = new KAoSSecurityException("denied");
		denial.forbiddingPolicyId = "urn:KAoS#policy-noTalk";
		long start = System.currentTimeMillis();
		try {
			classifier.alternateCheckPermission(
					new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), "urn:KAoS#beeperAgent"), denial);
			fail("the licence check should leave Kaa without a decision that grants the action");
		} catch (KAoSSecurityException e) {
			// assertSame rather than a check on the exception type: the original denial, with its
			// forbidding policy id, must be what reaches the caller.
			assertSame(denial, e);
		}
		// an answer, not the classifier's timeout
		assertTrue(System.currentTimeMillis() - start < 15000);
	}
}
