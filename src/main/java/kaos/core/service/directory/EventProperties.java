package kaos.core.service.directory;

import java.util.Hashtable;

/**
 * Names of Directory Service events that can trigger notification. These are
 * used in subscribing listeners for events.
 */
public class EventProperties extends Hashtable {
	/**
	 * Fixed serial id so serialized forms stay compatible while fields are unchanged.
	 */
	private static final long serialVersionUID = -187147189227104920L;
	/**
	 * Keys under which a subscription filters by entity instance or by entity class.
	 */
	public static final String ENTITY_INSTANCE = "entityInstance";
	public static final String ENTITY_CLASS = "entityClass";
    /**
     * The event name is kept in a field, not as a map entry, so it is separate from the filter
     * properties.
     */
    private String _eventName;

	/**
	 *	Creates new EventProperties instance.
	 *	@param name - The name of the event.
	 */
	public EventProperties(String name) {
		_eventName = name;
	}
	
	
	/**
	 * Returns the name of the event.
	 */
	public String getEventName(){
		return _eventName;
	}
	
}
