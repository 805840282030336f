package kaos.core.service.ontology.request;

import java.util.Calendar;

/**
 * Callbacks for one information request. onAccepted only means the request was taken; a usable
 * result is signalled only by onCompleted, and onRefused means it will not come. Every event
 * carries its time and an opaque closure. reset puts the callback back into its pristine,
 * unnotified state so it can serve another request.
 */
public interface InfoStatusCallback {
	
	/**
	 * Notification that requested INFORMATION has been accepted by the process.  This does
	 * not mean that the result has been obtained.
	 * 
	 * @param time Time at which this event occurred (e.g. for sending back to remote)
	 */
	public void onAccepted(Calendar time, Object closure);
	
	/**
	 * Notification that the requested INFORMATION has been refused for some reason.
	 * 
	 * @param time Time at which this event occurred (e.g. for sending back to remote)
	 */	
	public void onRefused(Calendar time, Object closure);
	
	/**
	 * Notification that requested INFORMATION has actually been completed and may be used.
	 * 
	 * @param time Time at which this event occurred (e.g. for sending back to remote)
	 */
	public void onCompleted(Calendar time, Object closure);
	
	/**
	 * Tricky issue:  since a callback must be specified as part of an information request,
	 * and since informaton requests are not reused, we will presume that this call implies a
	 * desire to return to a pristine state, not yet having notified any callbacks with any
	 * events, so that we can reuse the callback.  As an example of how it might be useful,
	 * suppose we want to obtain some information "X" that might be implemented by one of
	 * several processes.  Each of these processes reports back in different ways:  one as
	 * a single integer result, the other as a series of string results.  If we have a choice
	 * of multiple sources, we might like to ask each of them to supply us with information "X",
	 * but of course we end up with a mixture of potential callbacks, rather than a single
	 * callback that can actually be notified later.  As long as only one finishes we don't 
	 * end up with any big problems in processing, but rather than trying to send back a reset
	 * message to each of the non-finishers, leaving them sitting around waiting, it would be
	 * far nicer to just reuse (reset) the existing callback for the next usage.
	 */
	public void reset ();
}
