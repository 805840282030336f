/*
 * Checks the event log of PolicyDecisionMonitorImpl. The tests cover window queries with a
 * duration reaching back from now, lookups by action type and actor, deletion with empty strings
 * as match-all filters, an event with no performer, and lookups after a deletion. Each test builds
 * its own monitor named decisions, and twoSends supplies one holding CommunicationAction events by
 * agentA and agentB.
 */
package kaos.core.csi.extension.history.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.time.DurationDescriptionImpl;

import org.junit.Test;

/**
 * The policy decision history answers for a time window given as offsets from now.
 */
public class PolicyDecisionMonitorImplTest {

	@Test
	public void aMonthLongWindowFindsYesterdaysFailure() throws Exception {
		PolicyDecisionMonitorImpl monitor = new PolicyDecisionMonitorImpl("decisions");
		ActionInstanceDescriptionImpl send = new ActionInstanceDescriptionImpl("urn:KAoS#send-1",
				ActionConcepts.CommunicationAction(), "urn:KAoS#agentA");
		ActionInstanceDescriptionImpl failure = new ActionInstanceDescriptionImpl("urn:KAoS#failure-1",
				PolicyActionConcepts.AuthorizationFailureAction(), "urn:KAoS#guard");
		// The failure points at the send through onAction. Its begin time is one day back: 24 *
		// 3600 * 1000 = 86,400,000 ms before now, computed in long arithmetic because of the L
		// suffix.
		failure.addProperty(PolicyActionConcepts.onAction(), send.getName(), send);
		failure.addProperty(ActionConcepts.hasBeginTime(), String.valueOf(System.currentTimeMillis() - 24 * 3600 * 1000L));
		monitor.logEvent(failure);

		DurationDescriptionImpl month = new DurationDescriptionImpl("urn:KAoS#month");
		// A 30-day window is 30 * 24 * 3600 = 2,592,000 seconds, so the day-old failure falls
		// inside it.
		month.setSeconds(30 * 24 * 3600);
		OntClassDescription sends = new OntClassDescription(ActionConcepts.CommunicationAction());
		sends.setMainSuperClassName(ActionConcepts.CommunicationAction());
		// The failure is found through the class of the action it refers to, CommunicationAction,
		// and again directly as an AuthorizationFailureAction event.
		assertEquals(1, monitor.findAuthorizationFailureForAction(sends, null, month).size());
		OntClassDescription failures = new OntClassDescription(PolicyActionConcepts.AuthorizationFailureAction());
		failures.setMainSuperClassName(PolicyActionConcepts.AuthorizationFailureAction());
		assertEquals(1, monitor.findEventsOfType(failures, null, month).size());
	}

	private static PolicyDecisionMonitorImpl twoSends() throws Exception {
		PolicyDecisionMonitorImpl monitor = new PolicyDecisionMonitorImpl("decisions");
		monitor.logEvent(new ActionInstanceDescriptionImpl("urn:KAoS#send-a", ActionConcepts.CommunicationAction(), "urn:KAoS#agentA"));
		monitor.logEvent(new ActionInstanceDescriptionImpl("urn:KAoS#send-b", ActionConcepts.CommunicationAction(), "urn:KAoS#agentB"));
		return monitor;
	}

	@Test
	public void queryByActorAndTypeKeepsOtherActorsEvents() throws Exception {
		PolicyDecisionMonitorImpl monitor = twoSends();
		// Filtering by agentA keeps one of the two sends, while the type-only lookup still returns
		// both.
		assertEquals(1, monitor.getSpecifiedLogs(ActionConcepts.CommunicationAction(), "urn:KAoS#agentA", "", "", false).size());
		assertEquals(2, monitor.getLogsforActionType(ActionConcepts.CommunicationAction()).size());
	}

	@Test
	public void deletingEverythingReturnsTheDeletedEvents() throws Exception {
		PolicyDecisionMonitorImpl monitor = twoSends();
		// Empty strings in every filter match all events, so both sends are deleted and returned.
		List<ActionInstanceDescription> deleted = monitor.deleteSpecifiedLogs("", "", "", "", false);
		assertEquals(2, deleted.size());
		assertEquals(0, monitor.getAllLogs().size());
	}

	@Test
	public void anEventWithoutPerformerIsRecorded() throws Exception {
		PolicyDecisionMonitorImpl monitor = new PolicyDecisionMonitorImpl("decisions");
		// The event has a type but no actor, and logging it still adds one entry.
		ActionInstanceDescriptionImpl event = new ActionInstanceDescriptionImpl("urn:KAoS#event-1");
		event.addType(ActionConcepts.CommunicationAction());
		monitor.logEvent(event);
		assertEquals(1, monitor.getAllLogs().size());
	}

	@Test
	public void lookupsAfterADeleteSeeOnlyWhatIsLeft() throws Exception {
		PolicyDecisionMonitorImpl monitor = twoSends();
		monitor.deleteSpecifiedLogs("", "urn:KAoS#agentA", "", "", false);
		// Lookups that match nothing, here an unlogged type and an unknown actor, return null.
		// getSpecifiedLogs instead returns an empty list for agentA, whose event was deleted.
		assertNull(monitor.getLogsforActionType(ActionConcepts.MonitorAction()));
		assertNull(monitor.getLogsforActor("urn:KAoS#agentC"));
		assertEquals(0, monitor.getSpecifiedLogs("", "urn:KAoS#agentA", "", "", false).size());
	}
}
