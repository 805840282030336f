package kaos.core.csi.request;

import java.util.Calendar;

/**
 * Receives the feedback on an asynchronous request: the executor accepted or refused it,
 * started, completed or aborted it. reqId is the id the send method returned, fromAgent the
 * executor's name.
 */
public interface FeedbackReceiver {

	public void onAccepted(Calendar time, Object acceptInfo, String reqId, String fromAgent);

	public void onRefused(Calendar time, Object refusalReason, String reqId, String fromAgent);

	public void onStarted(Calendar time, Object startedInfo, String reqId, String fromAgent);

	public void onCompleted(Calendar time, Object result, String reqId, String fromAgent);

	public void onAborted(Calendar time, Object reason, String reqId, String fromAgent);

	public void receiveKAoSStatus(String status, String msgId, String from);
}
