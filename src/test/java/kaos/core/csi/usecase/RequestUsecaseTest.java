/*
 * Runs a request round trip inside one JVM. A class-level setup boots or reuses a directory
 * service from the TCP boot file. The test registers TestDomain and starts a
 * RequestReceiverUsecase named requestReceiver. It finds the receiver in the directory by type
 * Robot and nickname, then sends it a CommunicationAction twice through RequestManager. The first
 * send is synchronous and checks the returned text. The second waits on a latch that any final
 * feedback event releases, then checks the completion message.
 */
package kaos.core.csi.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.agent.service.directory.AlreadyRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.request.FeedbackReceiver;
import kaos.core.csi.request.RequestManager;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests in one VM: a directory service in process, RequestReceiverUsecase registered as a Robot and
 * reached over the TCP transport on loopback through RequestManager, synchronously and with
 * feedback.
 */
public class RequestUsecaseTest {

	/**
	 * The boot file and Derby home are set before the directory service is created, which happens
	 * here at most once per VM.
	 */
	@BeforeClass
	public static void platform() throws Exception {
		System.setProperty("kaos.core.service.boot", "kaos-tcp.boot");
		System.setProperty("derby.system.home", Files.createTempDirectory("csi-ds").toString());
		if (KAoSDirectoryService._localDirectoryService == null)
			new KAoSDirectoryService();
	}

	@Test(timeout = 20000)
	public void requestsReachTheReceiverAndFeedbackComesBack() throws Exception {
		Vector<String> domains = new Vector<String>();
		domains.add("TestDomain");
		// Selects TCP as CSIFactory's current transport before any of its services are fetched.
		CSIFactory.setCurrentTransport("TCP");
		// The domain may already exist from an earlier test in the same VM; that case is ignored.
		try {
			CSIFactory.getRegistration().registerDomain("TestDomain");
		} catch (AlreadyRegisteredException e) {
		}
		new RequestReceiverUsecase().initialize("requestReceiver", domains, "TCP");

		// The query asks for actors with type Robot and nickname requestReceiver, and exactly one
		// is expected.
		Hashtable<String, Object> attrs = new Hashtable<String, Object>();
		Vector<String> types = new Vector<String>();
		types.add(ActorConcepts.Robot());
		attrs.put("kaos.core.service.directory.entity-ontological-type.names", types);
		attrs.put("kaos.core.service.directory.agent-nickname", "requestReceiver");
		List found = CSIFactory.getQueryRegistration().getActorsWithAttributes(attrs);
		assertEquals(1, found.size());
		KAoSEntityDescription receiver = (KAoSEntityDescription) found.get(0);

		RequestManager requests = CSIFactory.getRequestManager();
		HashMap props = new HashMap();
		props.put(ActionConcepts.hasDestination(), "urn:KAoS#bob");
		// Synchronous request: the receiver's answer is returned as the value of the call.
		assertEquals("Will communicate to: urn:KAoS#bob",
				requests.sendHashMapRequest(receiver, ActionConcepts.CommunicationAction(), props));

		final List<String> feedback = new ArrayList<String>();
		// Refused, completed and aborted each count the latch down, so the wait ends on whichever
		// final event arrives first.
		final CountDownLatch done = new CountDownLatch(1);
		FeedbackReceiver fr = new FeedbackReceiver() {
			public void onAccepted(Calendar t, Object info, String id, String from) { feedback.add("accepted: " + info); }
			public void onRefused(Calendar t, Object info, String id, String from) { feedback.add("refused"); done.countDown(); }
			public void onStarted(Calendar t, Object info, String id, String from) { feedback.add("started"); }
			public void onCompleted(Calendar t, Object info, String id, String from) { feedback.add("completed: " + info); done.countDown(); }
			public void onAborted(Calendar t, Object info, String id, String from) { feedback.add("aborted"); done.countDown(); }
			public void receiveKAoSStatus(String s, String id, String from) { }
		};
		requests.sendHashMapRequest(fr, receiver, ActionConcepts.CommunicationAction(), props);
		// Fails if no final event arrives within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// the transport hands each message to a thread of its own, so the acceptance can be
		// handled after the completion has closed the request; only the completion is certain
		assertTrue(feedback.toString(), feedback.contains("completed: Completed CommunicationAction to: urn:KAoS#bob"));
	}
}
