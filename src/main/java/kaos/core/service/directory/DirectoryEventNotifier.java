package kaos.core.service.directory;

import javax.agent.Locator;
import javax.agent.service.directory.DirectoryFailure;

/**
 * Methods for accessing Directory Service events. Clients can register
 * listeners to be notified when events occur.
 */
public interface DirectoryEventNotifier {
    /**
	 * Subscribes a DirectoryEventListener to be notified when
	 * events occur
	 * @param l The java object that wants to receive the notification
	 */
    public void addEventListener(DirectoryEventListener l)
		throws DirectoryFailure;
    /**
	 * Unsubscribes a DirectoryEventListener from event notification
	 */
    public void removeEventListener(DirectoryEventListener l)
		throws DirectoryFailure;
    /**
	 * Subscribes an agent to be notified when
	 * events occur
	 * @param loc The Locator of an agent that wants to receive the notification
	 */
	public void addRemoteEventListener(Locator loc) throws DirectoryFailure;
    /**
	 * Unsubscribes a remote DirectoryEventListener
	 */
	public void removeRemoteEventListener(Locator loc) throws DirectoryFailure;
}
