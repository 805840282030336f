package kaos.core.domainManagement;

/**
 * @description 
 * Specifies how event listeners are added to or removed from the "listen poll",
 * using their addEventListener() and removeEventListener() methods. An 
 * event notifier should inform all of the registered listeners of every
 * event.
 */
public interface DomainManagerEventNotifier extends DomainPublicDirectoryService {
	/**
	 * Adds the specified listener to receive events from this event notifier.
	 * If the listener has already been registered, then this method will have
	 * no effect. 
	 * @param el DomainManagerEventListener to be added
	 */
	public void addEventListener(DomainManagerEventListener el);
	
	/**
	 * Removes the specified listener so it no longer receives events from this
	 * notifier. If this listener was not previously registered, then this method
	 * will have no effect 
	 * @param el DomainManagerEventListener to be removed
	 */	
	public void removeEventListener(DomainManagerEventListener el);
}
