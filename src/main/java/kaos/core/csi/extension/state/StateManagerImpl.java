/*
 * Keeps a singleton registry of named state instances and the sensors that feed them.
 * loadConfiguration reads a properties file, whose path is given by the kaos.state system
 * property, and creates one StateSensor per entry by reflection. Each new sensor also receives
 * every interest already recorded by registerInterest. Property updates go through
 * updateStatePropertyInternal, which stores a value only when the property already exists and its
 * first value differs. It then notifies the listeners for all states, for the state's class, and
 * for the state's name, in that order. The statesSensors list is also the lock that keeps sensor
 * creation and interest registration consistent with each other.
 */
package kaos.core.csi.extension.state;

import java.io.File;
import java.io.FileInputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.util.Logger;
import kaos.database.StateDatabase;
import kaos.ontology.vocabulary.EntityConcepts;

public class StateManagerImpl extends KAoSExtensionComponentManagerImpl implements StateManager {

	/**
	 * Name of the system property that holds the path of the sensor configuration file.
	 */
	public static final String STATE_PROPERTY = "kaos.state";

	// singleton
	private static StateManagerImpl __INSTANCE;
	/**
	 * Set together with __INSTANCE in getInstance; it marks that the shared instance exists.
	 */
	private static boolean __INITIALIZED = false;

	/**
	 * When false, the constructor does not load mapEntitiesToStates from StateDatabase, so that
	 * map stays empty.
	 */
	private boolean USE_DATABASE = false;
	
	
	/**
	 * map of all states currently monitored
	 * key: stateID
	 * value: state (ont instance)
	 */
	private Map<String, OntInstanceDescription> mapStateIdToDescriptions;
	
	/*
	 * a List of state class descriptions this class is interested in.
	 */
	private List<OntClassDescription> statesOfInterest;
	
	/*
	 * a List of all state sensors managed by this class.
	 */
	private final List<StateSensor> statesSensors;

	/**
	 * a map of currently cached entity states; this is set only if the state manager is configured to load states
	 * from a database when it starts up. 
	 * key: entity name
	 * value: map of <state URI, value>
	 */
	private Map<String, Map<String, String>> mapEntitiesToStates = new HashMap<String, Map<String, String>>();
	
	/**
	 * Listeners per state name; a list is created when its first listener registers.
	 */
	private Map<String, List<StateUpdateListener>> mapStateInstancesToListeners = new HashMap<String, List<StateUpdateListener>>();
	/**
	 * Keyed by class name, and matched against the first entry of a state's types, which is what
	 * updateStatePropertyInternal returns.
	 */
	private HashMap<String, List<StateUpdateListener>> mapStateClassesToListeners = new HashMap<String, List<StateUpdateListener>>();
	/**
	 * Notified on every update, before the class and instance listeners.
	 */
	private List<StateUpdateListener> stateListeners = new ArrayList<StateUpdateListener>();
	
	private static Logger _logger = Logger.getLogger(StateManagerImpl.class);
	
    //  ===========================================================
    //      Constructors
    //  ===========================================================

	/**
	 * Use getInstance() to obtain the shared StateManager.
	 */
	public StateManagerImpl() {
		super("StateSensors");
		mapStateIdToDescriptions = new HashMap<String, OntInstanceDescription>();
		statesOfInterest = new ArrayList<OntClassDescription>();
		statesSensors = new ArrayList<StateSensor>();
		if (USE_DATABASE) {
			mapEntitiesToStates = new StateDatabase().getAllStates();
		}
	}

	/**
	 * The first call creates the instance and sets the flag; later calls return that same object.
	 * Instances made with the public constructor are separate from it.
	 */
	public static StateManagerImpl getInstance() {
		if (__INITIALIZED) {
			return __INSTANCE;
		} else {
			__INSTANCE = new StateManagerImpl();
			__INITIALIZED = true;
			return __INSTANCE;
		}
	}
	/**
	 * @see kaos.core.csi.extension.KAoSExtensionComponentManagerImpl#loadConfiguration()
	 */
	@Override
	public void loadConfiguration() {
		createStateSensors();
	}
	
	//  =================================================================
    //  Create State Sensors from Configuration File
    //  =================================================================

	private void createStateSensors() {
		// With no property set, no sensors are created and loading returns after a log message.
		String filePath = System.getProperty(STATE_PROPERTY);
		if (filePath == null) {
			if (_logger.isEnabledFor(4)) {
				_logger.logMessage("State manager started, but no state configuration property found: " + STATE_PROPERTY + " (e.g. " + STATE_PROPERTY + "=.\\config\\guard\\state.properties)", 4);
			}
			return;
		}
		File file = new File(filePath);
		// The path must name a regular file; a directory or a missing path is logged and ignored
		// the same way.
		if (!file.isFile()) {
			if (_logger.isEnabledFor(4)) {
				_logger.logMessage("State manager started, but no state configuration file found: " + filePath, 4);
			}
			return;
		}
		Properties props = new Properties();
		try {
			props.load(new FileInputStream(file));
			// Each key is the fully qualified name of a StateSensor class, and its value is a
			// space- or tab-separated list. The first token is the monitor name, which is only
			// printed; the rest become the sensor's config. For example, the value "flight PNS
			// MOB" gives monitorName "flight" and config [PNS, MOB]. Properties iterates keys in
			// hash order, so sensors are not created in file order.
			Iterator it = props.keySet().iterator();
			while (it.hasNext()) {
				String stateSensorName = (String)it.next();
				String params = props.getProperty(stateSensorName);
				StringTokenizer st = new StringTokenizer(params, " \t"); // assume tab or space delimited
				// An empty value makes nextToken throw NoSuchElementException, which the outer
				// catch handles by stopping the whole loop.
				String monitorName = st.nextToken();
				ArrayList<String> config = new ArrayList<String>();
				while (st.hasMoreTokens()) {
					config.add(st.nextToken());
				}

				System.out.println("creating monitor for " + monitorName + " using " + stateSensorName + " " + config); 
				// The class needs a public no-argument constructor and must implement StateSensor;
				// otherwise the exception ends the loop for all remaining entries.
				Class monitorClass = Class.forName(stateSensorName);
				StateSensor _sensor = (StateSensor)monitorClass.newInstance();
				// Configuration happens before the sensor is listed or given any interest, so
				// initialize sees no interest registrations.
				_sensor.initialize(config);

				// register component for state events
				synchronized (statesSensors) {
					statesSensors.add(_sensor);
					for (OntClassDescription desc : statesOfInterest) {
						//make sure the specific state sensors is interest in these events
						if (_sensor.getOntologicalAttributes().contains(desc.getClassName())) {
							_sensor.registerInterest(desc);
						}
					}
				}

				registerComponent(_sensor);
			}
		}
		catch (Exception e) {
			// Sensors created before the failure stay listed and registered; later entries are
			// skipped.
			e.printStackTrace();
		}
	}

	//  =================================================================
    //  Modifiers
    //  =================================================================
	public Collection<OntInstanceDescription> getStates() {
		// Returns a new list of the same description objects, so adding to or removing from it
		// does not change the registry, but changing a description does.
		return new ArrayList<OntInstanceDescription>(mapStateIdToDescriptions.values());
	}
	
	public Collection<StateSensor> getStateSensors() {
		// Returns the live list rather than a copy; this class guards it by synchronizing on the
		// list itself.
		return this.statesSensors;
	}
	
	/**
	 * Compares each type by exact string equality; the break stops after the first equal type, so
	 * each instance is added at most once.
	 */
	public List<OntInstanceDescription> getStatesOfClass(String stateClassName) {
		ArrayList<OntInstanceDescription> returnVal = new ArrayList<OntInstanceDescription>();
		synchronized (mapStateIdToDescriptions) {
			for (OntInstanceDescription singleDesc : mapStateIdToDescriptions.values()) {
				for (String type : singleDesc.getTypes()) {
					if (type.equals(stateClassName)) {
						returnVal.add(singleDesc);
						break;
					}
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * Returns null for an unknown name, whereas getPropertyValueForState throws.
	 */
	public OntInstanceDescription getStateInstance(String stateName) {
		return this.mapStateIdToDescriptions.get(stateName);
	}
	
	/**
	 * Throws one message for an unknown state and a different one for a property the state lacks,
	 * so callers can tell the two cases apart.
	 */
	public Set<String> getPropertyValueForState(String stateName, String propertyName) throws Exception {
		OntInstanceDescription stateDesc = this.mapStateIdToDescriptions.get(stateName);
		if (stateDesc == null) {
			throw new Exception("No such state registered: " + stateName);
		}
		OntPropertyDescription propDesc = stateDesc.getProperty(propertyName);
		if (propDesc == null) {
			throw new Exception("No such property exists: " + propertyName);
		}
		return propDesc.getValues();
	}

	/**
	 * Candidates are states whose types include the description's main superclass name. The method
	 * returns true at the first candidate whose match level is 0 or 2, and false when there is no
	 * candidate or none matches.
	 */
	public boolean isStateSatisfied(OntClassDescription actionDesc) {
		List<OntInstanceDescription> listOfInstances =  this.getStatesOfClass(actionDesc.getMainSuperClassName());
		for (OntInstanceDescription instanceDesc : listOfInstances) {
			int matchLevel = actionDesc.matchInstanceWithClass(instanceDesc, null);
			// match levels 0 and 2 both count as a match
			if (matchLevel == 0) {
				return true;
			} else if (matchLevel == 2) {
				return true;
			}
		}
		return false;
	}

	public Set<String> getSubjectWithState(OntClassDescription actionDesc) {
		Set<String> subjects = new HashSet<String>();
		// Uses the same candidate filter and levels as isStateSatisfied; the set removes
		// duplicates when several matching states share one subject.
		List<OntInstanceDescription> listOfInstances =  this.getStatesOfClass(actionDesc.getMainSuperClassName());
		for (OntInstanceDescription instanceDesc : listOfInstances) {
			int matchLevel = actionDesc.matchInstanceWithClass(instanceDesc, null);
			String subject = instanceDesc.getFirstValueForProperty(EntityConcepts.hasSubject());
			//if null, this state has no subject
			if (subject == null) continue;
			if (matchLevel == 0) {
				subjects.add(subject);
			} else if (matchLevel == 2) {
				subjects.add(subject);
			}
		}
		return subjects;
	}
	
	/**
	 * The key is the description's name; registering a name again replaces the stored description
	 * after printing a notice.
	 */
	public void registerState(OntInstanceDescription stateInstDesc) {
		String stateID = stateInstDesc.getName();
		OntInstanceDescription oldVal = this.mapStateIdToDescriptions.get(stateID);
		if (oldVal != null) {
			System.out.println(stateID + " already exists, replacing it.");
		}
		synchronized (mapStateIdToDescriptions) {
			mapStateIdToDescriptions.put(stateID, stateInstDesc);
		}
		if (USE_DATABASE) {
			System.out.println("database support not implemented");
		}
	}

	/**
	 * A URISyntaxException from building the description propagates, and nothing is stored.
	 */
	public void registerState(String stateName, String stateClassName) throws URISyntaxException {
		OntInstanceDescription stateInstDesc = new OntInstanceDescriptionImpl(stateName,
				stateClassName);
		registerState(stateInstDesc);
	}

	/**
	 * An unknown name is ignored, and listeners registered for that name stay in place.
	 */
	public void deregisterState(String stateURIFragment) {
		synchronized (mapStateIdToDescriptions) {
			mapStateIdToDescriptions.remove(stateURIFragment);
		}
	}

	/**
	 * Listeners are called only when the internal update returns a class name, that is, when a
	 * stored value actually changed.
	 */
	public synchronized void updateStateProperty(String stateURIFragment,
		OntPropertyDescription propDesc) throws Exception {
		String stateClassName = this.updateStatePropertyInternal(stateURIFragment, propDesc);
		if (stateClassName != null) {
			this.updateListeners(stateURIFragment, stateClassName, propDesc);
		}
	}

	/**
	 * Rules: the state must be registered, or an exception is thrown. A property the state does
	 * not already have is not added, and the method returns null. An unchanged first value also
	 * returns null. The state must have at least one type, because the first element of getTypes
	 * is returned as the class name.
	 */
	private synchronized String updateStatePropertyInternal(String stateURIFragment,
			OntPropertyDescription propDesc) throws Exception {
		OntInstanceDescription instanceDesc = this.mapStateIdToDescriptions.get(stateURIFragment);
		String propertyName = null;
		String propertyStringVals = null;
		if (instanceDesc == null) {
			throw new Exception("No such state registered: " + stateURIFragment);
		}
		
		//only properties already present on the state are updated
		OntPropertyDescription existingDesc = instanceDesc.getProperty(propDesc.getName());
		if (existingDesc == null) {
			return null;
		}
		//unchanged value: no update has occurred
		String oldVal = existingDesc.getFirstValue();
		String newVal = propDesc.getFirstValue();
		// When the stored first value is null, any new value counts as a change, including null.
		if (oldVal != null) {
			if (oldVal.equals(newVal)) {
				return null;
			}
		}
		
		// Removing before adding keeps only the new first value; for example, an update carrying
		// values {a, b} is stored as just a.
		instanceDesc.removeProperty(propDesc.getName());
		instanceDesc.addProperty(propDesc.getName(), propDesc.getFirstValue());
		synchronized (mapStateIdToDescriptions) {
			mapStateIdToDescriptions.put(stateURIFragment, instanceDesc);
		}
		if (USE_DATABASE) {
			//TODO: implement this for database support
			System.out.println("database support is not implemented yet");
		}
		return (String) instanceDesc.getTypes().toArray()[0];
	}

	/**
	 * Properties are applied in list order, and the class name comes from the first one that
	 * changed. Listeners receive the whole list, including entries that were unchanged or absent:
	 * for [A unchanged, B changed], the internal call returns null and then the class name, and
	 * listeners get both A and B. An unknown state throws on the first property, before anything
	 * changes.
	 */
	public synchronized void updateStateProperties(String stateURIFragment,
		List<OntPropertyDescription> properties) throws Exception {
		String stateClassName = null;
		for (OntPropertyDescription propDesc : properties) {
			String newClassName = this.updateStatePropertyInternal(stateURIFragment, propDesc);
			if (stateClassName == null) {
				stateClassName = newClassName;
			}
		}
		if (stateClassName != null) {
			this.updateListeners(stateURIFragment, stateClassName, properties);
		}
	}
	
	/**
	 * Wraps a single property in a list so the update reaches listeners through the same path as
	 * batch updates.
	 */
	private void updateListeners(String stateName, String stateClassName, OntPropertyDescription prop) {
		List<OntPropertyDescription> list = new ArrayList<OntPropertyDescription>();
		list.add(prop);
		this.updateListeners(stateName, stateClassName, list);
	}
	/**
	 * A listener registered at more than one level receives the same update once per level. An
	 * exception thrown by a listener propagates to the updater and skips the listeners after it.
	 */
	private void updateListeners(String stateName, String stateClassName, List<OntPropertyDescription> properties) {
		
		for (StateUpdateListener listener: this.stateListeners) {
			listener.stateUpdate(stateName, stateClassName, properties);
		}
		List<StateUpdateListener> listeners = this.mapStateClassesToListeners.get(stateClassName);
		if (listeners != null) {
			for (StateUpdateListener listener: listeners) {
				listener.stateUpdate(stateName, stateClassName, properties);
			}
		}
		listeners = this.mapStateInstancesToListeners.get(stateName);
		if (listeners != null) {
			for (StateUpdateListener listener: listeners) {
				listener.stateUpdate(stateName, stateClassName, properties);
			}
		}
	}

	/**
	 * Changes the stored instance directly; no listener is notified of the removal.
	 */
	public void removePropertyFromState(String stateURIFragment, String attributeURIFragment)
		throws Exception {

		OntInstanceDescription instanceDesc = this.mapStateIdToDescriptions.get(stateURIFragment);
		if (instanceDesc == null) {
			throw new Exception("No such state registered: " + stateURIFragment);
		}
		instanceDesc.removeProperty(attributeURIFragment);
	}

	/**
	 * @see kaos.core.csi.extension.state.StateManager#registerAsListenerForState(kaos.core.csi.extension.state.StateUpdateListener)
	 */
	public void registerAsListenerForState(StateUpdateListener stateListener) {
		// There is no duplicate check, so a listener added twice is called twice per update.
		this.stateListeners.add(stateListener);
	}
	
	/**
	 * @see kaos.core.csi.extension.state.StateManager#registerAsListenerForStateClass(java.lang.String, kaos.core.csi.extension.state.StateUpdateListener)
	 */
	public void registerAsListenerForStateClass(String className, StateUpdateListener stateListener) {
		// Lists are created on first registration for a class name; putting back an existing list
		// leaves the map unchanged.
		System.out.println("registered listener for " + className);
		List<StateUpdateListener> listeners = this.mapStateClassesToListeners.get(className);
		if (listeners == null) {
			listeners = new ArrayList<StateUpdateListener>();
		}
		listeners.add(stateListener);
		this.mapStateClassesToListeners.put(className, listeners);
	}
	
	/**
	 * @see kaos.core.csi.extension.state.StateManager#registerAsListenerForStateInstance(java.lang.String, kaos.core.csi.extension.state.StateUpdateListener)
	 */
	public void registerAsListenerForStateInstance(String stateURIFrag,
			StateUpdateListener stateListener) {
		System.out.println("registered listener for " + stateURIFrag);
		List<StateUpdateListener> listeners = this.mapStateInstancesToListeners.get(stateURIFrag);
		if (listeners == null) {
			listeners = new ArrayList<StateUpdateListener>();
		}
		listeners.add(stateListener);
		this.mapStateInstancesToListeners.put(stateURIFrag, listeners);
	}
	
    //  =================================================================
    //  Implemented Interfaces
    //  =================================================================
	public void registerInterest(OntClassDescription stateClassDesc) {
		synchronized (statesSensors) {
			this.statesOfInterest.add(stateClassDesc);

			for (StateSensor sensor: this.statesSensors) {
				if (sensor.getOntologicalAttributes().contains(stateClassDesc.getMainSuperClassName())) {
					sensor.registerInterest(stateClassDesc);
				}
			}
		}
	}

    //  =================================================================
    //  Private Utilities
    //  =================================================================
	private Map<String,String> getStatesForEntity(String entityURIFragment) {
		Map<String,String> states = this.mapEntitiesToStates.get(entityURIFragment);
		if (states == null) {
			states = new HashMap<String, String>();
		}
		return states;
	}
	

	
}
