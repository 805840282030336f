/*
 * Starts TCPDirectoryService as a child JVM with this JVM's class path, a boot file with free
 * ports and its own Derby home, and waits until the child's output reports the platform
 * initialized. The test then adds, removes and re-adds one negative authorization policy through
 * PolicyManagement. After each change it asks this JVM's guard whether the test actor may perform
 * a communication action. State shared across the class is the static child process and the system
 * properties set in startDirectory, which the child receives on its command line and this JVM
 * keeps for its own guard.
 */
package kaos.policy.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TCPDirectoryService runs in a JVM of its own on free loopback ports; the guard of this JVM
 * registers with it, and policies go to the directory through PolicyManagement, as from any agent.
 */
public class GuardPolicyDistributionTest {

	private static final String ALICE = "urn:KAoS#alice";
	private static final String NEG = "urn:KAoS#policy-distNegSW";

	/**
	 * Static so stopDirectory can end the child after every test of the class has run.
	 */
	private static Process directory;

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@BeforeClass
	public static void startDirectory() throws Exception {
		InputStream in = GuardPolicyDistributionTest.class.getClassLoader().getResourceAsStream("kaos-tcp.boot");
		// The \A delimiter matches only at the start of input, so next returns the whole resource
		// as one token.
		String bootText = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		File boot = File.createTempFile("policydist", ".boot");
		boot.deleteOnExit();
		FileWriter w = new FileWriter(boot);
		// Both ports are written into the one boot copy that the parent and the child read.
		w.write(bootText.replace("(port 7001)", "(port " + freePort() + ")").replace("(port 7002)", "(port " + freePort() + ")"));
		w.close();
		// Set in this JVM as well, so the later GuardRetriever and PolicyManagement calls read the
		// same boot copy and Derby home as the child.
		System.setProperty("kaos.core.service.boot", boot.getPath());
		System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");
		System.setProperty("derby.system.home", Files.createTempDirectory("policydist").toString());

		// Launches the running JRE's java with this class path. The boot path and Derby home go in
		// as -D options because a child JVM does not inherit system properties. Errors are merged
		// into standard output so the reader thread sees all of the child's output.
		final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dkaos.core.service.boot=" + boot.getPath(),
				"-Dderby.system.home=" + System.getProperty("derby.system.home"),
				"kaos.core.service.directory.tcp.TCPDirectoryService", "-domains", "urn:KAoS#TestDomain")
				.redirectErrorStream(true).start();
		directory = p;
		// Counted down by the first line containing the start message; later matches count down a
		// latch already at zero, which has no effect.
		final CountDownLatch started = new CountDownLatch(1);
		// The reader keeps draining the child's output after start-up, so the child is not held up
		// by a full pipe; any exception ends the thread silently.
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					while ((line = out.readLine()) != null)
						if (line.contains("initialized platform"))
							started.countDown();
				} catch (Exception e) {
				}
			}
		};
		// A daemon thread, so a child that never closes its output does not keep this JVM alive.
		reader.setDaemon(true);
		reader.start();
		// On timeout the child stays stored in directory, so stopDirectory still ends it.
		if (!started.await(15, TimeUnit.SECONDS))
			fail("the directory service did not start");
	}

	@AfterClass
	public static void stopDirectory() {
		if (directory != null)
			directory.destroy();
	}

	/**
	 * Builds the policy under test: a priority-1 negative authorization whose ID is also its name.
	 * Its control class is CommunicationAction restricted to actions performed by a SoftwareAgent.
	 */
	private static PolicyMsg negativeAuthorization() throws Exception {
		// The control class name is derived from the action class, the word Control and the policy
		// ID.
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", NEG));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(NEG, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName(NEG);
		builder.setPriority(1);
		builder.setControlActionClass(controls);
		return builder.getPolicyMsg();
	}

	/**
	 * Turns the guard's answer into a single string, so each assertion names the outcome: allowed,
	 * denied by default, or denied by the forbidding policy's ID.
	 */
	private static String decide(KAoSGuard guard) throws Exception {
		try {
			// The action instance has no ID of its own and names the test actor as performer; the
			// second argument is null.
			guard.checkPermission(new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), ALICE), null);
			return "allowed";
		} catch (KAoSSecurityException e) {
			// defaultAuthorization separates a denial by the default modality from a denial by a
			// policy, whose ID forbiddingPolicyId then supplies.
			return e.defaultAuthorization ? "denied by default" : "denied by " + e.forbiddingPolicyId;
		}
	}

	@Test
	public void policiesOfTheDirectoryReachTheGuardAndChangeItsDecision() throws Exception {
		PolicyManagement pm = CSIFactory.getPolicyManagement();
		PolicyMsg neg = negativeAuthorization();
		// added before the guard exists: the guard gets it when it registers
		pm.addPolicy(neg);
		// The guard is created only here, after the policy is already in the directory.
		KAoSGuardImpl guard = (KAoSGuardImpl) GuardRetriever.getGuard();
		// Types the actor as SoftwareAgent, the range the policy's control class requires for
		// performedBy.
		guard._kaosDirectoryService.addOntologicalTypeToEntity(ALICE, ActorConcepts.SoftwareAgent(), null);
		assertEquals("denied by " + NEG, decide(guard));

		// the domain's modality allows what no policy forbids
		pm.removePolicy(NEG);
		// decide runs right after removePolicy with no wait, so the removal must already have
		// reached the guard.
		assertEquals("allowed", decide(guard));

		// The same PolicyMsg object is added again, and the denial must return.
		pm.addPolicy(neg);
		assertEquals("denied by " + NEG, decide(guard));
	}
}
