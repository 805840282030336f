/*
 * Monitors one state class. The constructor loads the class's description from the ontology
 * service and creates an empty current-state instance of that class. updateProperty and
 * removeProperty accept only property names defined on that class description before they change
 * the current state. If the ontology service or the instance cannot be created, the fields stay
 * null and the flag stays false; a later addOntologicalAttribute call then retries with its class
 * name.
 */
package kaos.core.csi.extension.state;

import java.awt.Component;
import java.net.URISyntaxException;
import java.util.ArrayList;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.OntClassDescription;

public class StateMonitorImpl extends KAoSExtensionComponentImpl
                              implements StateSensor {

    // ==========================================
    // Instance Variables
    // ==========================================

    // The description of the monitored state, as an ActionClassDescription
    private ActionClassDescription _stateClassDesc;

    // The current state, as an OntInstanceDescription
    private OntInstanceDescription _currentState;

    /**
     * Set only after both _currentState and _stateClassDesc are assigned; addOntologicalAttribute
     * reads it to decide whether to retry initialization.
     */
    private boolean _initialized = false;

    // ==========================================
    // Constructors
    // ==========================================

    public StateMonitorImpl(String monitorName, String stateClassName) {
        super(monitorName, stateClassName);
        initOntAttributes(stateClassName);
    }

    // ==========================================
    // Modifiers
    // ==========================================

    public void setName(String monitorName) {
        // Takes effect only while the inherited name is still null; for example, setName("X")
        // gives "StateMonitorFor-X", and later calls change nothing.
        if (_componentName == null) {
            _componentName = "StateMonitorFor-" + monitorName;
        }
    }

    public void addOntologicalAttribute(String stateClassName) {
        // Every class name is recorded through the superclass, but initialization runs only until
        // it first succeeds, so later names never replace the monitored class.
        super.addOntologicalAttribute(stateClassName);
        if (!_initialized) {
            initOntAttributes(stateClassName);
        }
    }

    /**
     * Requires successful initialization, or _stateClassDesc is null and the validity check throws
     * a NullPointerException. The new description holds a single value; valueDesc, when given, is
     * attached to that value.
     */
    public void updateProperty(String propName, String propVal,
        Object valueDesc)
        throws InvalidPropertyForMonitoredStateException
        {
            // Check to see if property is valid for current state
            if (_stateClassDesc.getProperty(propName) == null) {
                String msg = "Specified property: " + propName 
                    + " is invalid for state: "
                    + _stateClassDesc.getActionClassName();
                throw new InvalidPropertyForMonitoredStateException(msg);
            }
            OntPropertyDescription propDesc = null;
            try {
                propDesc = new OntPropertyDescriptionImpl(propName);
            }
            catch (java.net.URISyntaxException use) {
                use.printStackTrace();
                throw new InvalidPropertyForMonitoredStateException("Specified property: " + propName + " is invalid!");
            }
            propDesc.addValue(propVal);
            if (valueDesc != null) {
                propDesc.setValueDescForValue(propVal, valueDesc);
            }
            _currentState.addProperty(propDesc);
        }

    /**
     * Uses the same validity check as updateProperty, so only properties defined on the class can
     * be removed.
     */
    public void removeProperty(String propName)
        throws InvalidPropertyForMonitoredStateException
        {
            // Check to see if property is valid for current state
            if (_stateClassDesc.getProperty(propName) == null) {
                String msg = "Specified property: " + propName 
                    + " is invalid for state: "
                    + _stateClassDesc.getActionClassName();
                throw new InvalidPropertyForMonitoredStateException(msg);
            }
            _currentState.removeProperty(propName);
        }

    // ==========================================
    // Accessors
    // ==========================================

    public OntInstanceDescription getCurrentState() {
        // Returns the live instance, so later property changes are visible through the returned
        // reference.
        return _currentState;
    }

    public ActionClassDescription getStateDescription() {
        return _stateClassDesc;
    }

    public boolean isStateConformantWithMonitoredState(String stateDescription) {
        return false;
    }

	/**
	 * Steps run in order: get the ontology service, create the unnamed instance, then build the
	 * class description. Any failure returns early with the flag left false.
	 */
	private void initOntAttributes(String stateClassName) {
        // get reference to ontology service
        OntologyRepositoryService ontService = null;
        try {
            ontService = CSIFactory.getOntologyService();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("\n\t*** Unable to obtain a reference to OntologyService."
                               + "  StateMonitor for "
                               + stateClassName + " cannot be instantiated!\n");
            return;
        }
        // Instantiate current state from the state class
        try {
            _currentState = new OntInstanceDescriptionImpl(null, stateClassName);
        }
        catch (java.net.URISyntaxException use) {
            use.printStackTrace();
            System.out.println("\n\t*** State class name: " + stateClassName
                           + " is syntactically incorrect."
                           + " StateMonitor cannot be instantiated!\n ");
            return;
        }
        _stateClassDesc = 
            new ActionClassDescription(stateClassName, ontService);
        _initialized = true;
    }

	public void initialize(ArrayList<String> config) {
	}

	public Component getGui() {
		return null;
	}

	public void registerInterest(OntClassDescription stateClassDesc) {
	}

	public void deregisterInterest(OntClassDescription stateClassDesc) {
	}

}
