/*
 * Exercises ActionMethodRequestHandler through a subclass whose public methods are named after the
 * part of an action URI after '#'. The two-argument processHashMapRequest returns the synchronous
 * method's result or throws ActionFailureException. The three-argument form reports through a
 * RemoteActionStatusCallback. It uses an overload that also takes an ActionStatusCallback where
 * one exists. Otherwise it turns the synchronous result into completed and a thrown exception into
 * aborted, and an action with no method into refused.
 */
package kaos.core.csi.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.ontology.request.ActionStatusCallback;
import kaos.core.service.ontology.request.RemoteActionStatusCallback;
import kaos.core.service.util.CallbackTransportInfo;

import org.junit.Test;

/**
 * The receiving side: a request is carried out by the method named after the action, in the form
 * (synchronous or with feedback) the request asks for; what no method carries out is refused.
 */
public class ActionMethodRequestHandlerTest {

	static final String COMM = "http://ontology.ihmc.us/Action.owl#CommunicationAction";
	static final String MOVE = "http://ontology.ihmc.us/Robot/RobotAction.owl#MoveTo";

	/**
	 * CommunicationAction has two overloads, giving the synchronous form and the feedback form.
	 * MoveTo has only the synchronous one, so its feedback must be derived from its return value
	 * or exception.
	 */
	public static class Receiver extends ActionMethodRequestHandler {
		public String CommunicationAction(HashMap p) {
			return "to " + p.get("dest");
		}

		/**
		 * Reports acceptance and completion itself, through the callback the handler passes in.
		 */
		public void CommunicationAction(HashMap p, ActionStatusCallback cb) {
			cb.onAccepted(null, "accepted " + p.get("dest"));
			cb.onCompleted(null, "done");
		}

		public String MoveTo(HashMap p) throws Exception {
			// An empty property map makes MoveTo fail, which the tests use for the aborted and
			// failure cases.
			if (p.isEmpty())
				throw new Exception("nowhere to go");
			return "moved";
		}
	}

	/**
	 * Records each callback as a string so a test can compare the whole sequence at once.
	 */
	static class Feedback implements RemoteActionStatusCallback {
		List<String> events = new ArrayList<String>();
		public void onAccepted(Calendar t, Object c) { events.add("accepted:" + c); }
		public void onRefused(Calendar t, Object c) { events.add("refused"); }
		public void onCompleted(Calendar t, Object c) { events.add("completed:" + c); }
		public void onStarted(Calendar t, Object c) { events.add("started"); }
		public void onAborted(Calendar t, Object c) { events.add("aborted"); }
		public void reset() { }
		public void setTransportInfo(MessageTransportService m, Locator l, String s) { }
		/**
		 * Serves as its own transport info; the transport setter does nothing in this test.
		 */
		public CallbackTransportInfo getTransportCallback() { return this; }
	}

	@Test
	public void requestsRunTheMethodNamedAfterTheAction() throws Exception {
		Receiver r = new Receiver();
		HashMap props = new HashMap();
		props.put("dest", "bob");
		// Synchronous form: the method's return value comes back as the result.
		assertEquals("to bob", r.processHashMapRequest(COMM, props));

		Feedback fb = new Feedback();
		r.processHashMapRequest(COMM, props, fb);
		// The feedback overload's own two calls arrive in the order it makes them.
		assertEquals("[accepted:accepted bob, completed:done]", fb.events.toString());

		// no feedback form declared: the result comes back through onCompleted
		fb = new Feedback();
		r.processHashMapRequest(MOVE, props, fb);
		assertEquals("[completed:moved]", fb.events.toString());
	}

	@Test
	public void failuresAndUnknownActions() throws Exception {
		Receiver r = new Receiver();
		Feedback fb = new Feedback();
		// MoveTo throws on empty properties and reports aborted; Fly has no method and reports
		// refused.
		r.processHashMapRequest(MOVE, new HashMap(), fb);
		r.processHashMapRequest("urn:KAoS#Fly", new HashMap(), fb);
		assertEquals("[aborted, refused]", fb.events.toString());
		try {
			// Without feedback, an action with no method surfaces as ActionFailureException.
			r.processHashMapRequest("urn:KAoS#Fly", new HashMap());
			fail();
		} catch (ActionFailureException e) {
		}
		try {
			r.processHashMapRequest(MOVE, new HashMap());
			fail();
		} catch (ActionFailureException e) {
			// The message joins the method name, "failed: " and the exception's toString.
			assertEquals("MoveTo failed: java.lang.Exception: nowhere to go", e.getMessage());
		}
	}
}
