package kaos.core.domainManagement;

/**
 * Redeclares equals so implementations define the equality the notifier's duplicate-add and remove
 * rules rely on.
 */
public interface DomainManagerEventListener {
	/**
	 * This method will be triggered whenever an event that should be published
	 * has occurred.
	 * @param event Event that has taken place to be processed 
	 */
	public void receiveDomainEvent(DomainEvent event);
	
	/**
	 * Equals method used to check if the elements are equal.
	 * @param o Object to compare with
	 * @return True if equal, or false otherwise
	 */
	public boolean equals(Object o);
}
