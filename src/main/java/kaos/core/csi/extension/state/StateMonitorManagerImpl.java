/*
 * Singleton component manager for state monitors, reachable only through getInstance.
 * getStateMonitor looks up a registered component by its ID through the inherited getComponent and
 * returns it as a StateSensor.
 */
package kaos.core.csi.extension.state;

import java.util.HashMap;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;

public class StateMonitorManagerImpl extends KAoSExtensionComponentManagerImpl
                                    implements StateMonitorManager {

    // singleton
	private static StateMonitorManager __INSTANCE;
	/**
	 * Set together with __INSTANCE so later getInstance calls reuse it.
	 */
	private static boolean __INITIALIZED = false;


    //  ===========================================================
    //      Constructors
    //  ===========================================================

	/**
	 * Constructor for singleton should never be used externally.
	 * Use getInstance() instead to instantiate the StateMonitorManager
	 */
    private StateMonitorManagerImpl() {
        super("StateSensors");
    }

	/**
	 * StateMonitorFactory calls this for every service request, so all callers share one manager;
	 * the first call creates it.
	 */
	public static StateMonitorManager getInstance() {
		if (__INITIALIZED) {
			return __INSTANCE;
		} else {
			__INSTANCE = new StateMonitorManagerImpl();
			__INITIALIZED = true;
			return __INSTANCE;
		}
	}

    //  =================================================================
    //  Service Registry Implemented Monitor Management Interface
    //  =================================================================
	public StateSensor getStateMonitor(String monitorID) {
		// A component under that ID that is not a StateSensor causes a ClassCastException.
		return (StateSensor)getComponent(monitorID, null);
	}

	public void updateState(HashMap<String, HashMap> states) {
	}
	
	/**
	 * @see kaos.core.csi.extension.state.StateMonitorManager#updateState(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void updateState(String entity, String state, String value) {
	}
	public void removeStateForEntity(String entity, String state) {
	}
	public void removeEntity(String entity) {
	}
	public void removeState(String state) {
	}
	public String getStateValueForEntity(String catCode, String state) {
		return null;
	}

	public HashMap<String, String> getStateValuesForEntity(String catCode) {
		return null;		
	}
}
