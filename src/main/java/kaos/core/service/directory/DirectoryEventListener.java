package kaos.core.service.directory;

/**
 * Interface for classes that want to be notified when a Directory Service event occurs
 */

public interface DirectoryEventListener {
	/**
	 * The notification that a new DirectoryEvent has occurred
	 */

	public void receiveDirectoryEvent(DirectoryEvent parameter);

    /**
     * Lets you determine if the receiver is currently listening for events
     **/
     public boolean isListeningForEvent(DirectoryEvent parameter);
}
