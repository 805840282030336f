package kaos.core.service.ontology.request;

import java.util.Calendar;

/**
 * Adds action start and abort events to the information lifecycle. Each event carries its actual
 * time and the caller's closure.
 */
public interface ActionStatusCallback extends InfoStatusCallback {

	/**
	 * Notification that requested ACTION is ready to start.  Argument will have the actual
	 * event time.
	 * 
	 * @param time
	 */
	public void onStarted(Calendar time, Object closure);
	
	/**
	 * Notification that requested ACTION has been aborted for some reason, and argument will
	 * have the actual time of occurence
	 * 
	 * @param time
	 */
	public void onAborted(Calendar time, Object closure);
}
