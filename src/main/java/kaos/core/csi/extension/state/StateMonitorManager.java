package kaos.core.csi.extension.state;

import java.util.HashMap;

import kaos.core.csi.extension.KAoSExtensionComponentManager;

/**
 * Manages state sensors as named extension components, along with per-entity state values.
 */
public interface StateMonitorManager extends KAoSExtensionComponentManager {

	public StateSensor getStateMonitor(String monitorID);
	
	public void updateState(HashMap<String, HashMap> states);
	/**
	 * Sets the value of a state for an entity.
	 * @param entity
	 * @param state
	 * @param value
	 */
	public void updateState(String entity, String state, String value);
	
	/**
	 * Removes a single state for an entity
	 * @param entity
	 * @param state
	 */
	public void removeStateForEntity(String entity, String state);
	
	/**
	 * Removes all states for a given entity
	 * @param entity
	 */
	public void removeEntity(String entity);
	public void removeState(String state);
	
	public String getStateValueForEntity(String catCode, String entity);
	public HashMap<String, String> getStateValuesForEntity(String catCode);


}
