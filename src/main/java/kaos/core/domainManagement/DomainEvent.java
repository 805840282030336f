package kaos.core.domainManagement;

import java.util.Map;

/**
 * Name and description are set separately; the description map is meant to hold the event name and
 * its info.
 */
public interface DomainEvent {
	
	/**
	 * Set the description of the domain event
	 * @param eventDescription Map containing EventName and Info
	 */
	public void setEventDescription(Map eventDescription);

	/**
	 * Returns a string containing the event name
	 * @return The event name as a string
	 */
	public String getEventName();

	/**
	 * Assign a name to the domain event
	 * @param eventName Name of the domain event
	 */
	public void setEventName(String eventName);
	
	/**
	 * Returns a map containing the domain event information, as an eventName, eventInfo pair
	 * @return Map containing name and info of the domain event
	 */
	public Map getEventDescription();

}
