/*
 * Runs the CSI layer end to end in one JVM. A one-time setup starts an in-process directory
 * service, selects the TCP transport and creates TestBot, which later tests command and observe.
 * The tests register actors and find them again by nickname, send a message and receive its
 * acknowledgement, drive the XML gateway over a loopback socket, and check observer updates,
 * obligations and obligation violations. Asynchronous results land in blocking queues that the
 * test thread polls with timeouts. Because the tests share the static bot and the directory, each
 * test uses its own actor names.
 */
package kaos.core.csi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.agent.TransportMessage;

import kaos.core.csi.extension.obligation.ObligationMonitor;
import kaos.core.csi.extension.obligation.ObligationMonitorImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.ObserverManager;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.request.ActionFailureException;
import kaos.core.csi.request.ObligationRequestReceiverImpl;
import kaos.core.csi.usecase.SimpleReceiver;
import kaos.core.csi.usecase.SimpleSender;
import kaos.core.csi.util.tcpSupport.KAoSCSIServer;
import kaos.core.csi.util.xmlSupport.XMLToCSITranslator;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MsgUtils;
import kaos.robots.core.KAoSRobotCommandImpl;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Pose;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.spatial.Location3D;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Actors in one VM: a directory service in process, the TCP transport on loopback.
 */
public class CSIPlatformTest {

	/** A robot that reports each move to its observers. */
	public static class TestBot extends KAoSRobotCommandImpl {
		/**
		 * Passes the name as a command-line style argument and registers with KAoS right away, so
		 * the constructor both configures and registers the robot.
		 */
		public TestBot(String name) {
			init(new String[] { "-name", name });
			registerWithKAoS();
		}
		/**
		 * connect always reports success and disconnect does nothing, so the bot needs no hardware
		 * link.
		 */
		public boolean connect() { return true; }
		public void disconnect() { }
		/**
		 * Holds the movingTo value of the latest MoveTo so a test can check the target the gateway
		 * passed on.
		 */
		Object target;
		public void MoveTo(HashMap properties) {
			target = properties.get(ActionConcepts.movingTo());
			// The notification text includes the whole property map;
			// observerGetsUpdatesUntilDeregistered expects it to read exactly "moved to {x=1}".
			notify(RobotActionConcepts.Movement(), null, "moved to " + properties);
		}
		public Pose GetPose() {
			// Fixed pose. The gateway test expects it rendered as (1.0, 2.0, 3.0), without the
			// fourth value.
			return new Pose(1, 2, 3, 1);
		}
	}

	static TestBot bot;

	@BeforeClass
	public static void platform() throws Exception {
		System.setProperty("kaos.core.service.boot", "kaos-tcp.boot");
		// The directory service is created only when none exists yet in this JVM, with
		// derby.system.home pointed at a fresh temporary directory.
		if (KAoSDirectoryService._localDirectoryService == null) {
			System.setProperty("derby.system.home", Files.createTempDirectory("csi-ds").toString());
			new KAoSDirectoryService();
		}
		CSIFactory.setCurrentTransport("TCP");
		// Created once for the whole class. The observer and gateway tests address it as testbot
		// or urn:KAoS#testbot.
		bot = new TestBot("testbot");
	}

	/**
	 * Builds an attribute table that getActorsWithAttributes matches against the nickname alone.
	 */
	private static Hashtable byNickname(String nickname) {
		Hashtable<String, Object> attrs = new Hashtable<String, Object>();
		attrs.put(KAoSAgentDescription.AGENT_NICKNAME, nickname);
		return attrs;
	}

	/** The actor registers its domains and itself. */
	@Test(timeout = 20000)
	public void actorRegistersItsDomainsAndItself() throws Exception {
		KAoSActorImpl actor = new KAoSActorImpl(new String[] { "-name", "registeredActor", "-domains", "RegDomainA,RegDomainB" });
		actor.registerWithKAoS();
		List found = CSIFactory.getQueryRegistration().getActorsWithAttributes(byNickname("registeredActor"));
		assertEquals(1, found.size());
		// The domains come back as urn:KAoS# URIs, in the order they were given in the -domains
		// argument.
		assertEquals("[urn:KAoS#RegDomainA, urn:KAoS#RegDomainB]", ((KAoSAgentDescription) found.get(0)).getDomainNames().toString());
	}

	/** A property the actor publishes can be removed again, locally and in the directory. */
	@Test(timeout = 20000)
	public void actorRemovesAPublishedProperty() throws Exception {
		KAoSActorImpl actor = new KAoSActorImpl(new String[] { "-name", "propertyActor", "-domains", "TestDomain" });
		actor.registerWithKAoS();
		Property colour = new PropertyImpl("urn:KAoS#colour", "", null, 0, "red");
		actor.addProperty(colour);
		assertEquals("red", actor.getPropertyValue(colour));
		// After removal the value must be gone in two places: locally, where getPropertyValue
		// returns null, and in the directory entry found again by nickname.
		actor.removeProperty(colour);
		assertNull(actor.getPropertyValue(colour));
		List found = CSIFactory.getQueryRegistration().getActorsWithAttributes(byNickname("propertyActor"));
		assertNull(((KAoSAgentDescription) found.get(0)).get("urn:KAoS#colour"));
	}

	/** SimpleSender's message reaches SimpleReceiver, whose acknowledgement comes back. */
	@Test(timeout = 20000)
	public void simpleReceiverAcknowledges() throws Exception {
		Registration reg = CSIFactory.getRegistration();
		Vector<String> domains = new Vector<String>();
		domains.add("TestDomain");
		// The receiver registers under TestDomain over TCP before the sender starts, so it can be
		// found by name when the sender sends.
		new SimpleReceiver().initialize("ackReceiver", reg.createKAoSAgentDescription("ackReceiver", "ackReceiver", domains, "TCP", null), "TCP");

		final BlockingQueue<Object> acks = new LinkedBlockingQueue<Object>();
		// Keeps the default receiveMessage handling and also queues each reply's unwrapped content
		// for the test thread.
		SimpleSender sender = new SimpleSender() {
			public void receiveMessage(TransportMessage msg) {
				super.receiveMessage(msg);
				acks.add(MsgUtils.unwrapObjectContent(msg));
			}
		};
		sender.initialize("ackSender", reg.createKAoSAgentDescription("ackSender", "ackSender", domains, "TCP", null), "TCP");
		sender.sendMessageTo("ackReceiver");
		Object ack = acks.poll(10, TimeUnit.SECONDS);
		assertTrue(String.valueOf(ack), ack.toString().contains("Acknowledgement from ackReceiver that the message:"));
	}

	/** The XML gateway takes a MoveTo for a running robot, a registration and an authorization, and answers. */
	@Test(timeout = 20000)
	public void xmlGatewayRelaysCommandFeedbackAndAuthorization() throws Exception {
		System.setProperty("agent.msgtransport", "TCP");
		// Binding to port 0 makes the system pick a free port, which is then released so
		// KAoSCSIServer can listen on it.
		java.net.ServerSocket probe = new java.net.ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		new KAoSCSIServer(port);
		// the requests, as KAoSCSIClient transmits the sample files
		String command = xml("command.xml"), register = xml("register.xml"), authorize = xml("authorize.xml");
		Socket s = new Socket("127.0.0.1", port);
		try {
			PrintStream out = new PrintStream(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			// Each request is the header line XML-TRANSMISSION-1 followed by the file text, with
			// robot1 replaced by testbot so the command reaches the bot created in setup.
			out.println("XML-TRANSMISSION-1\n" + command.replace("robot1", "testbot"));
			assertEquals("Action status: onCompleted\nFrom: urn:KAoS#testbot\n", feedback(in));
			// Naming an unregistered robot, nobot, still produces a feedback block, one that
			// reports the failure and the missing receiver.
			out.println("XML-TRANSMISSION-1\n" + command.replace("robot1", "nobot"));
			assertEquals("Action status: MoveTo ACTION FAILED!!\nReason:   Unable to locate and communicate with the request receiver: nobot\n", feedback(in));
			// the actor of the authorization is one the gateway registers (registrations have no feedback)
			out.println("XML-TRANSMISSION-1\n" + register);
			out.println("XML-TRANSMISSION-1\n" + authorize);
			// The next feedback block after both requests therefore belongs to the authorization,
			// and only its prefix is checked.
			String auth = feedback(in);
			assertTrue(auth, auth.startsWith("*** FOLLOWING ACTION AUTHORIZED! ACTION:"));
		} finally {
			s.close();
		}
	}

	/** The gateway's MoveTo tells the robot where to go, and GetPose answers with the robot's pose. */
	@Test(timeout = 20000)
	public void xmlGatewayPassesTheTargetAndThePose() throws Exception {
		System.setProperty("agent.msgtransport", "TCP");
		java.net.ServerSocket probe = new java.net.ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		new KAoSCSIServer(port);
		Socket s = new Socket("127.0.0.1", port);
		try {
			PrintStream out = new PrintStream(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			out.println("XML-TRANSMISSION-1\n" + xml("command.xml").replace("robot1", "testbot"));
			assertEquals("Action status: onCompleted\nFrom: urn:KAoS#testbot\n", feedback(in));
			// The MoveTo target must reach the bot as a Location3D whose x coordinate is 4.0.
			assertEquals(4.0, ((Location3D) bot.target).getXCoordinate(), 0);
			out.println("XML-TRANSMISSION-1\n" + xml("getpose.xml").replace("robot1", "testbot"));
			assertEquals("Result \n(1.0, 2.0, 3.0)\n", feedback(in));
		} finally {
			s.close();
		}
	}

	private static String xml(String name) {
		// Loads a sample request from the test resources under /kaos/core/csi/xml through its URL
		// string. A missing file makes getResource return null, so toString throws
		// NullPointerException.
		return XMLToCSITranslator.getXMLFileAsString(CSIPlatformTest.class.getResource("/kaos/core/csi/xml/" + name).toString());
	}

	/**
	 * Reads one reply framed by S-FEEDBACK and E-FEEDBACK lines and returns the lines between
	 * them, each ending in a newline. For example, the lines "Action status: onCompleted" and
	 * "From: urn:KAoS#testbot" produce the two-line string the gateway tests compare.
	 */
	private static String feedback(BufferedReader in) throws Exception {
		assertEquals("S-FEEDBACK", in.readLine());
		StringBuffer sb = new StringBuffer();
		for (String line = in.readLine(); !"E-FEEDBACK".equals(line); line = in.readLine())
			sb.append(line).append('\n');
		return sb.toString();
	}

	/** An observer registered with the robot gets its update; deregistered, it gets no more. */
	@Test(timeout = 20000)
	public void observerGetsUpdatesUntilDeregistered() throws Exception {
		final BlockingQueue<Object> updates = new LinkedBlockingQueue<Object>();
		KAoSObserver observer = new KAoSObserver() {
			public void update(String observableId, String type, Object cond, Object value) {
				updates.add(observableId + " " + type + " " + value);
			}
			public String getID() {
				return "poseObserver";
			}
		};
		ObserverManager manager = CSIFactory.getObserverManager();
		// Watches Movement notifications from the bot under its full URN. The one-second pause
		// that follows gives the registration time before the first request is sent.
		manager.registerObserver(observer, RobotActionConcepts.Movement(), null, "urn:KAoS#testbot");
		Thread.sleep(1000);
		HashMap to = new HashMap();
		to.put("x", "1");
		CSIFactory.getRequestManager().sendHashMapRequest("testbot", RobotActionConcepts.MoveTo, to);
		assertEquals("urn:KAoS#testbot " + RobotActionConcepts.Movement() + " moved to {x=1}", updates.poll(10, TimeUnit.SECONDS));

		manager.deregisterObserver(observer, RobotActionConcepts.Movement(), null, "urn:KAoS#testbot");
		CSIFactory.getRequestManager().sendHashMapRequest("testbot", RobotActionConcepts.MoveTo, to);
		// After deregistration, a two-second wait with no update is taken to mean that none is
		// delivered.
		assertEquals(null, updates.poll(2, TimeUnit.SECONDS));
	}


	/** An obligation actor, as the guard's obligations reach it. */
	public static class Obliged extends ObligationRequestReceiverImpl {
		final BlockingQueue<String> done = new LinkedBlockingQueue<String>();
		public Obliged(String[] args) throws Exception {
			super(args);
		}
		/**
		 * Called with the obligation and its trigger. It queues the obligated actor and the
		 * trigger's action class so the test thread can wait for the call.
		 */
		public void NotificationAction(ActionInstanceDescription obligation, ActionInstanceDescription trigger) {
			done.add(obligation.getActor() + " notifies about " + trigger.getActionClassName());
		}
	}

	/** An obligation sent to an obligation actor runs its method named after the obligated action. */
	@Test(timeout = 20000)
	public void obligationRunsTheActionMethod() throws Exception {
		Obliged actor = new Obliged(new String[] { "-name", "notifierActor", "-domains", "TestDomain" });
		actor.registerWithKAoS();
		// The obligation's actor is notifierActor itself, and the trigger's class is what the
		// expected text ends with.
		ActionInstanceDescription obligation = new ActionInstanceDescriptionImpl(null,
				"http://ontology.ihmc.us/Notification/NotificationAction.owl#NotificationAction", "urn:KAoS#notifierActor");
		ActionInstanceDescription trigger = new ActionInstanceDescriptionImpl(null,
				"http://ontology.ihmc.us/Action.owl#CommunicationAction", "urn:KAoS#someone");
		List found = CSIFactory.getQueryRegistration().getActorsWithAttributes(byNickname("notifierActor"));
		// The request is addressed by the directory description found by nickname, not by a name
		// string.
		CSIFactory.getRequestManager().sendObligationRequest((KAoSAgentDescription) found.get(0), obligation, trigger);
		assertEquals("urn:KAoS#notifierActor notifies about http://ontology.ihmc.us/Action.owl#CommunicationAction",
				actor.done.poll(10, TimeUnit.SECONDS));
	}

	/** A blocking request to an actor that has no such action fails for the sender. */
	@Test(timeout = 20000, expected = ActionFailureException.class)
	public void requestForAnActionTheActorLacksFails() throws Exception {
		new Obliged(new String[] { "-name", "obligedOnlyActor", "-domains", "TestDomain" }).registerWithKAoS();
		List found = CSIFactory.getQueryRegistration().getActorsWithAttributes(byNickname("obligedOnlyActor"));
		// Obliged defines no MoveTo method, so this blocking request is expected to end in
		// ActionFailureException.
		CSIFactory.getRequestManager().sendHashMapRequest((KAoSAgentDescription) found.get(0), RobotActionConcepts.MoveTo, new HashMap());
	}

	/** A failed obligation reaches the obligation monitor's observers as a violation update. */
	@Test(timeout = 20000)
	public void obligationMonitorReportsViolation() throws Exception {
		// Uses the monitor directly, without a transport. Observers are registered per update type
		// together with an attribute table that names the actor.
		ObligationMonitorImpl monitor = new ObligationMonitorImpl();
		final BlockingQueue<Object> violations = new LinkedBlockingQueue<Object>();
		Hashtable<String, String> forActor = new Hashtable<String, String>();
		forActor.put(KAoSConstants.NAME, "urn:KAoS#lazyActor");
		monitor.registerObserver(ObligationMonitor.OBLIGATION_VIOLATION_UPDATE, forActor, new KAoSObserver() {
			public void update(String observableId, String type, Object cond, Object value) {
				violations.add(value);
			}
			public String getID() {
				return "violationObserver";
			}
		});
		// Reporting a failed obligation of lazyActor should reach the observer as an
		// ObligationViolationException whose first violated obligation belongs to that actor.
		monitor.obligationFailed("urn:KAoS#trigger", new ActionInstanceDescriptionImpl(null,
				"http://ontology.ihmc.us/Action.owl#MonitorAction", "urn:KAoS#lazyActor"));
		ObligationViolationException ove = (ObligationViolationException) violations.poll(10, TimeUnit.SECONDS);
		assertEquals("urn:KAoS#lazyActor", ove.getViolatedObligations().get(0).getActor());
	}
}
