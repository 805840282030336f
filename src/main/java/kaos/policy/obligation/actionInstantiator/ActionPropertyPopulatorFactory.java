package kaos.policy.obligation.actionInstantiator;

import java.util.Hashtable;
import java.util.Map;

/**
 * Factory to manage different property populators.
 * 
 */
final public class ActionPropertyPopulatorFactory {

	//map of populators
	private final static Map<String, ActionPropertyPopulator> myProperyPopulators = new Hashtable<String, ActionPropertyPopulator>();

	private ActionPropertyPopulatorFactory(){
		//not instantiable
	}
	/**
	 * Add one populator in the map.
	 * @param typeKey
	 * @param populator
	 */
	public static void addPopulator(String typeKey, ActionPropertyPopulator populator){
		// The map is static and shared by all callers. A second populator under the same key
		// replaces the first, and Hashtable rejects null keys or populators.
		myProperyPopulators.put(typeKey, populator);
	}
	/**
	 * Gets the appropriate populators for the given type 
	 * @param typeKey
	 * @return the populators for the given type 
	 */
	public static ActionPropertyPopulator getInstance(String typeKey){
		// Returns null when no populator is registered for the key.
		return myProperyPopulators.get(typeKey);
	}
}
