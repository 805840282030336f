package kaos.policy.guard;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.KAoSLocator;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentManager;
import kaos.core.csi.extension.classification.InstanceClassifierManager;
import kaos.core.csi.extension.classification.InstanceClassifierManagerImpl;
import kaos.core.csi.extension.history.EventsHistoryManager;
import kaos.core.csi.extension.history.logging.HistoryMonitor;
import kaos.core.csi.extension.history.logging.HistoryMonitorImpl;
import kaos.core.csi.extension.history.logging.PolicyDecisionMonitorImpl;
import kaos.core.csi.extension.state.StateManager;
import kaos.core.csi.extension.state.StateManagerImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.policy.PolicyListener;
import kaos.core.csi.policy.enforcement.Enforcer;
import kaos.core.csi.policy.enforcement.EnforcerInstantiationException;
import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.csi.policy.enforcement.EnforcerManagerImpl;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DefaultKAoSAgentContainerDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSGuardDescription;
import kaos.core.service.util.MethodCallRequestHandler;
import kaos.core.service.util.MethodCallRequestHelper;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.PolicyMsg;
import kaos.metrics.MetricManager;
import kaos.ontology.classifier.GenericOntClassifier;
import kaos.ontology.util.ConceptTranslator;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.enforcement.AgentEnforcer;
import kaos.policy.history.HistoryActionDescription;
import kaos.policy.information.CompoundConditionDescription;
import kaos.policy.information.KAoSConditionDescription;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PreComputedPolicyDBManager;
import kaos.policy.information.PreComputedPolicyDBManagerImpl;
import kaos.policy.obligation.actionInstantiator.ActionPropertyPopulator;
import kaos.policy.obligation.actionInstantiator.ActionPropertyPopulatorFactory;
import kaos.policy.obligation.triggerListener.TriggerConditionListener;
import kaos.policy.obligation.triggerListener.TriggerConditionListenerDeregistrationException;
import kaos.policy.obligation.triggerListener.TriggerConditionListenerRegistrationException;
import kaos.policy.obligation.triggerListener.TriggerConditionListenersRegistry;
import kaos.policy.obligation.triggerListener.TriggerConditionListenersRegistryImpl;
import kaos.policy.util.SerializableOntDescription;

import ri.service.boot.BootProperties;

/**
 * KAoSGuard implementation
 * 
 */
public class KAoSGuardImpl extends MethodCallRequestHandler implements KAoSGuard {

	/**
	 * These two strings serve as the locks for newAgent and registerAgent. newAgent calls
	 * registerAgent while holding its lock, so when both are held the order is always newAgent
	 * first, then registerAgent.
	 */
	private String _registerAgentSync = "registerAgentSync";
	private String _newAgentSync = "newAgentSync";

	private Logger _logger = Logger.getLogger(this);
	
	/** Policy Processor */
	private KAoSGuardPolicyProcessor _policyProcessor;
	
	/** kAoS domain directory service */
	public DirectoryService _kaosDirectoryService = null;
	
	/** my kaos id */
	private String _myId = null;
	
	/** my agent container ID */
	private String _containerId = null;
	
	/** domains that the guard is part of */
	private List<DomainDescription> _domains;
	
	/** have we established that we've registered this guard yet? */
	private boolean _guardAlreadyRegistered = false;

	/** kAoS guard description */
	private KAoSGuardDescription _guardDescription = null;
	
	/** the kAoS agents that the guard is guarding (agent naming service) */
	private Map<String, KAoSAgentDescription> _myAgents;
	
	/** kaos agent descriptions which need to be registered in ds (but have not been yet!)*/
	private List<KAoSAgentDescription> _agentsNotRegisteredInDSYet;
	
	/** repository - *ALL* components */
	private Map<String, KAoSExtensionComponentManager> _repositoryManagers;
	
	/** History logging component */
	private HistoryMonitor _guardLogManager;
	
	private EventsHistoryManager _eventsHistoryManager;
	
	/** Enforcers by action class */
	private Map<String, List<Enforcer>> _enforcersOfType = null;
	private EnforcerManager _enforcerManager;
	
	/** Instance Classifier Factory */
	private InstanceClassifierManager _instanceClassifierFactory;
	
	/** StateManager */
	private StateManager _stateManager;
	
	/** the object that communicates with configuration & ontology repository
	 * and bootstraps (if necessary) */
	private PolicyBootstrapper _policyBootstrapper;
	
	/** The Policy Manager */
	private PreComputedPolicyDBManager _policyManager;

	// Listeners notified of every policy update, separate from the
	// enforcers registered by action class.
	private List<PolicyListener> _policyUpdateListeners;
	
	/** policy logging is true by defalt */
	boolean _policyDecisionsLogging = true;
	
	/** List of classes for which Guard is registered as TriggerListener */
	private TriggerConditionListenersRegistry _triggerListeners = new TriggerConditionListenersRegistryImpl();
	
	/** Boot parameter key of the agent container id */
	public static final String CONTAINER_ID_KEY = "containerId";
	
	/** local locator name for the guard in the domain */
	public static final String GUARD_LOCATOR_NAME = "LocalGuard";
	
	/** Set when the Guard is a TriggerListener for authorization failure actions */
	boolean _monitorAuthFailure = false;

	/** Set when the Guard may appeal negative authorizations to a referee Guard */
	boolean _appealNegAuth = false;
	
	/** If <code> _appealNegAuth == true </code> this is created to do the delegating */
	PermissionClassifier _permissionClassifier;
	
	/**
	 * This is shared by every guard instance. TCP_METRICS names what is sampled during guard
	 * registration.
	 */
	private static MetricManager _metricManager = MetricManager.getInstance();
	private static final String[] TCP_METRICS =
	{ "sendMessageElapsedTime", "sendMessageBytes", "receiveMessageBytes" };

	/**
	 * Creates the guard's implementation: 
	 * loads conditions, enforcers, history logging managers etc
	 */
	public KAoSGuardImpl() {
		// establish policy manager
		_policyManager = new PreComputedPolicyDBManagerImpl();
		// Listeners are notified in insertion order, so the decision DB added by the constructor
		// hears of each update first.
		_policyUpdateListeners = new Vector<PolicyListener>();
		_domains = new ArrayList<DomainDescription>();
		// Hashtable rejects null keys and values, so agent names and descriptions stored here must
		// be non-null.
		_myAgents = new Hashtable<String, KAoSAgentDescription>();
		// This queue holds descriptions that are waiting until the guard itself has been
		// registered.
		_agentsNotRegisteredInDSYet = new Vector<KAoSAgentDescription>();
		_repositoryManagers = new Hashtable<String, KAoSExtensionComponentManager>();
		
		//Load state managers
		_instanceClassifierFactory = InstanceClassifierManagerImpl.getInstance();
		// These type keys are the names the extension-component methods look up. registerEnforcer
		// uses "Enforcers".
		_repositoryManagers.put("Classifiers", _instanceClassifierFactory);
		_stateManager = StateManagerImpl.getInstance();
		_stateManager.loadConfiguration();
		_repositoryManagers.put("StateSensors", _stateManager);
		
		//Load enforcer manager
		_enforcersOfType = new HashMap<String, List<Enforcer>>();
		_enforcerManager = EnforcerManagerImpl.getInstance();
		// The configuration is loaded here so that getEnforcerForAction can return enforcers for
		// newAgent.
		_enforcerManager.loadConfiguration(); // side effects
		_repositoryManagers.put("Enforcers", _enforcerManager);
		
		//Load history logging manager
		_eventsHistoryManager = EventsHistoryManager.getInstance();
		// Without an EventsHistoryManager instance, no decision monitor is created and
		// "HistoryMonitors" is not registered.
		if (_eventsHistoryManager != null) {
			_guardLogManager = new PolicyDecisionMonitorImpl("GuardPolicyDecisionHistoryMonitor");
			_eventsHistoryManager.registerComponent(_guardLogManager);
			_repositoryManagers.put("HistoryMonitors", _eventsHistoryManager);
		}
		
		// register the Guard itself as a policy listener
		_policyProcessor = new KAoSGuardPolicyProcessor(this); // side effects
		addPolicyUpdateListener(_policyProcessor.getPolicyDecisionDB());
		
		//Registers Guard as an observer for holding state
		_stateManager.registerAsListenerForState(_policyProcessor.getPolicyDecisionDB());
	}
	
	/**
	 * Initialization method called by <code>GuardBootstrapper</code>.
	 * @param domains a list of domains that the guard will be part of
	 * @param service kAoS Service Root for this agent
	 * @return if false do not continue, this guard is already registered as a KAoS entity
	 */
	@Override
	public boolean initialize(List<String> domains,
			KAoSServiceRoot service,
			JasBean parameters,
			List<String> actorsOfInterest, 
			List<String> actionsOfInterest,
			List<String> actionPropertiesOfInterest) {
		
		// GUARD INITIALIZATION
		long time = System.currentTimeMillis();
		// The metric is started before the try, and the finally stops it, so every early return of
		// false still records the registration time.
		_metricManager.startLocalMetrics("guardRegistration",                                         
				"Guard registration", TCP_METRICS);
		try {
			// register as the keeper for kaos guard initializing
			GuardRetriever.setGuard(this);

			// If services names are supplied add them as repository managers
			if (actionPropertiesOfInterest != null) {
				// A service that fails to load is logged and the loop goes on. A loaded manager is
				// stored under its own declared type, replacing any existing manager of that type,
				// such as "Enforcers".
				for (String serviceName : actionPropertiesOfInterest) {
					try {
						KAoSExtensionComponentManager manager =
							(KAoSExtensionComponentManager) KAoSGuardBootstrapper
								.getService(serviceName);
						if (manager != null) {
							setRepositoryManager(manager
								.getRepositoryManagerType(), manager);
						}
					} catch (Exception e) {
						_logger.logMessage("Error loading service "
								+ serviceName,
								e,
								2);
					}
				}
			}
			
			// Read in list of actor & action classes being governed--if not passed in from bootstrapper
			if (actionsOfInterest == null || actionsOfInterest.isEmpty())
				actionsOfInterest = KAoSGuardBootstrapper.getActionListPolicyInterest();
			// An empty list counts as absent, and the value comes from the bootstrapper instead.
			if ((actorsOfInterest == null || actorsOfInterest.isEmpty()))
				actorsOfInterest = KAoSGuardBootstrapper.getActorListPolicyInterest();
			
			// Obtain by class type the appropriate policies from kaos ontology repository
			if (actionsOfInterest != null)
			{
				// Boot policies for all action classes are written in one non-forced update
				// straight to the policy manager. Listeners and enforcers are not notified here.
				// Without a bootstrapper set beforehand, getBootPolicies yields nothing.
				List<PolicyMsg> initialPolicies = new Vector<PolicyMsg>();
				List<String> actionClassTypeList = actionsOfInterest;
				Iterator<String> actionClassTypes = actionClassTypeList.iterator();
				while (actionClassTypes.hasNext()) {
					initialPolicies.addAll(getBootPolicies(actionClassTypes.next()));
				}
				_policyManager.writePolicyUpdate(
					initialPolicies,
					new Vector<PolicyMsg>(),
					new Vector<PolicyMsg>(),
					false);
			}
			// Policies in place
			
			// GUARD REGISTRATION SEQUENCE
			
			// establish locator service, message transport and naming service...
			try {
				// A second initialize on the same guard ends here because _myId is already set.
				// The boot policies above have been written by this point even when false is
				// returned.
				if (_myId != null) {
					if (_logger.isEnabledFor(2))
						_logger.logMessage(
							"initExecEnvironment: "
								+ "Guard has already obtained its unique id! "
								+ "Initialization fails!",
							2);
					return false;
				}
				// _myId is assigned before the locator check and before the steps that can fail.
				// After any later failure, a repeat call is refused by the check above.
				_myId = (String) parameters.get(KAoSConstants.NAME);
				if (myLocator != null) 
				{
					if (_logger.isEnabledFor(2))
						_logger.logMessage(
							"initExecEnvironment: "
								+ "Guard has already obtained "
								+ "Locator! Initialization fails!",
							2);
					return false;
				}
				MessageTransportService mts = service.getPreferredMessageTransportService();
				
				if (_logger.isEnabledFor(4))
					_logger.logMessage(
						"initExecEnvironment: " + "Guard has mts",
						4);
				// If the transport's "locators" property lists GUARD_LOCATOR_NAME, the guard asks
				// for that locator name.
				BootProperties container = (BootProperties) mts
					.getServiceProperties().get(
						"locators");
				if (container != null) { 
					if (container.containsKey(GUARD_LOCATOR_NAME))
						parameters.set("locatorName",GUARD_LOCATOR_NAME);
				}
				parameters.set(KAoSConstants.NAME, _myId);
				myLocator = initialize(mts, parameters);
				// If configured to check failed authorization actions
				// then register as TriggerListener for this class
				if (Boolean.getBoolean("guard.monitor.action.failure"))
				{
					// This point is reached only when the system property
					// guard.monitor.action.failure is "true", ignoring case. A failure to register
					// is logged and is not fatal.
					OntClassDescription failureClass = new OntClassDescription(PolicyActionConcepts.AuthorizationFailureAction());
					failureClass.setMainSuperClassName(PolicyActionConcepts.AuthorizationFailureAction());
					try
					{
						registerTriggerConditionListener(failureClass, this);
					}
					catch(Exception e)
					{
						_logger.logMessage("Unable to register Guard as " +
							" TriggerListener for AuthorizationFailuerAction!", e, 2);
					}
				}

				// obtain reference to the domain directory service
				_kaosDirectoryService = 
					KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport(KAoSGuardBootstrapper.getTransportNameForGuard());
				// The shared classifier queries ontology data through this directory proxy, so it
				// is set as soon as the proxy exists.
				GenericOntClassifier genericOntClassifier =
					GenericOntClassifier.getInstance();
				genericOntClassifier.setOntologyInterfaces(
					_kaosDirectoryService);

				// Lookup domain descriptions as provided for in parameters of the Bootstrap
				List<String> domainsJoined = new Vector<String>();
				// Unknown or unreachable domains are skipped without logging. Each URI is
				// validated before lookup, and the validated form is what is recorded in
				// domainsJoined.
				if (domains != null) {
					Iterator<String> stringIterator = domains.iterator();
					while (stringIterator.hasNext()) {
						String domainURI = stringIterator.next();
						DomainDescription domainDescription = null;
						try {
							domainDescription =
								_kaosDirectoryService.getDomainDescription(
									NamespaceValidator.validateURI(domainURI));
							if (domainDescription != null) {
								domainsJoined.add(NamespaceValidator.validateURI(domainURI));
								_domains.add(domainDescription);
							}
						} catch (Exception e) {
							;
						}
					}
				}
			
				if (_logger.isEnabledFor(4))
					_logger.logMessage(
						"initExecEnvironment: "
							+ "guard joining domains: "
							+ domainsJoined,
						4);
				
				// The description lists only domains that the directory returned a description
				// for.
				_guardDescription =
					establishGuardDescription(
						myLocator,
						domainsJoined,
						service,
						actorsOfInterest,
						actionsOfInterest);
			} catch (Exception e) {
				// Any exception in the setup block makes initialize return false, with _myId
				// possibly already set.
				if (_logger.isEnabledFor(2))
					_logger.logMessage(
						"initExecEnvironment: "
							+ "unable to obtain references to "
							+ "guard platform services, domain "
							+ "registration fails!",
						e,
						2);
				return false;
			} 
			if (_logger.isEnabledFor(4))
				_logger.logMessage(
					"initExecEnvironment: Guard has "
						+ "Agent Naming Service",
					4);
	
			// register the guard description with the directory service -
			// if guard was already registered in the domain
			// domain registration fails
			if (_logger.isEnabledFor(4))
				_logger.logMessage(
					"initExecEnvironment: registering "
						+ "using Guard Description: "
						+ _guardDescription,
					4);
		
			// AlreadyRegisteredException or DirectoryFailure returns false.
			// _guardAlreadyRegistered stays false, so queued agents remain queued.
			try {
				_kaosDirectoryService.register(_guardDescription);
			} catch (AlreadyRegisteredException e) {
				if (_logger.isEnabledFor(4))
					_logger.logMessage(
						"initExecEnvironment: "
							+ "Guard "
							+ myNickName
							+ " has been already registered!",
						e,
						4);
				
				return false;
			} catch (DirectoryFailure f) {
				if (_logger.isEnabledFor(2))
					_logger.logMessage(
						"initExecEnvironment: "
							+ "GUARD DOMAIN REGISTRATION "
							+ "FAILED!",
						f,
						2);
				return false;
			}
			
			// If guard is part of agent container straight away register
			// the container
			if (parameters.containsKey(CONTAINER_ID_KEY))
			{
				_containerId = (String) parameters.get(CONTAINER_ID_KEY);
				try
				{
					DefaultKAoSAgentContainerDescription container =
						new DefaultKAoSAgentContainerDescription();
					container.setEntityNameAsString(_containerId);
					container.addGuardID(_myId);
					// This iterates the domains argument as it was passed, including names the
					// directory did not know, not the validated domainsJoined list.
					for (String domain : domains)
					{
						container.addDomainName(domain);
					}
					_kaosDirectoryService.register(container);
				}
				catch (Exception e)
				{
					_logger.logMessage("initExecEnvironment: Error registering " +
						"agent container " + _containerId, e,
						2);
					return false;
				}
			}
			// Set only after the guard and any container are registered. From here on
			// registerAgent registers its queue instead of only adding to it.
			_guardAlreadyRegistered = true;
			if (_logger.isEnabledFor(4))
				_logger.logMessage(
					"initExecEnvironment: Guard has contacted domain service",
					4);

			// Now that _domains is final try to set auth modality
			if (_domains.isEmpty())
			{
				// With no domains, the guard uses negative authorization.
				_policyProcessor.setAuthModality(PolicyConcepts.NegAuthorizationPolicy());
			}
			else
			{
				try
				{
					// initAuthModality may return without setting a modality. That happens when no
					// domain has an integer priority of zero or more, and setPolicyBootstrapper
					// can then pick the default.
					initAuthModality(_domains);
				}
				catch (Exception e)
				{
					if (_logger.isEnabledFor(3))
						_logger.logMessage("Unable to determine Guard's modality based on " +
							"its domains; will use default Negative Authorization!", e,
							3);
					_policyProcessor.setAuthModality(PolicyConcepts.NegAuthorizationPolicy());
				}
			}
			if (_logger.isEnabledFor(4))
				_logger.logMessage(
					"initExecEnvironment: Guard has "
						+ "obtained modality " + _policyProcessor.getAuthModality(),
					4);
		}
		finally {
			time = System.currentTimeMillis() - time;
			_metricManager.stopLocalMetrics("guardRegistration");
			_metricManager.add("registerGuardTime",time);
		}
		// Guard successfully registered
		// Any agents coming included in the Bootstrapped can now be registered
		try
		{
			// A null entity adds nothing and only registers the descriptions queued during boot.
			// Failures here are printed and initialize still returns true. This step runs after
			// the finally block, so it is not counted in the registration metric.
			registerAgent(null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;	
	}

	/**
	 * Adds a domain description to the list of domains
	 * I'm in (if not already).
	 * @param domain a <code>DomainDescription</code> object
	 */
	@Override
	public void addDomain(DomainDescription domain) {
		// A name counts as present when _domains already has a description for it.
		if (isDomainInGuardDomainList(domain.getDomainName()))
			return;
		_domains.add(domain);
	}

	/** 
	 * Gets this guard's ID.
	 * @return a <code>String</code> representing the guard's id
	 */
	@Override
	public String getID() {
		return this._myId;
	}
	/** 
	 * Gets's this guard's policy processor.
	 * @return an <code>KAoSGuardPolicyProcessor</code> object
	 */
	@Override
	public KAoSGuardPolicyProcessor getPolicyProcessor() {
		return this._policyProcessor;
	}
	
	/** 
	 * Sets up a short-to-long property or class name mapping for this Guard.  
	 * 
	 * @param shortName		The short version of the concept, used by adaptive software
	 * @param longName		The fully qualified namespace+element name of the concept
	 * @return				the result of setting the mapping in the <code>ConceptTranslator</code>
	 */
	@Override
	public boolean setConceptMapping(String shortName, String longName) {
		return ConceptTranslator.setMapping(shortName,longName);
	}
	
	/** 
	 * Method to set a populator for
	 * a given property or class name. Populators are used to
	 * set changing/slow to query properties of the action
	 * so that space requirements on the message are reduced
	 * and enforcers need only read out relevant properties,
	 * not all the property of the relevant action.
	 * 
	 * @param namespace	The fully qualified name of the class or property
	 * @param apo	A class which is able to fill in the given field from the AccessPointInformation
	 */
	@Override
	public void setPropertyPopulator(String namespace, ActionPropertyPopulator apo) {
		ActionPropertyPopulatorFactory.addPopulator(namespace,apo);
	}
	
	/** 
	 * Get a collection of the descriptions of the agents currently under the management of this Guard 
	 */
	@Override
	public Collection<KAoSAgentDescription> getGuardedAgentDescriptions() {
		// This is a live view of the Hashtable values, so it reflects later additions and
		// removals.
		return _myAgents.values();
	}

	/**
	 * Obtain an actor description for the entity that allows permission check or has certain obligations
	 * @param entityName the (unique) name of an actor we're trying to perform a given action
	 * @return a kAoS description, a member of the agent naming service
	 */
	public KAoSAgentDescription obtainActorDescription(String entityName) {
		// Only non-null directory results are cached. Search and directory failures yield null.
		KAoSAgentDescription description = _myAgents.get(entityName);
		if (description == null && _kaosDirectoryService != null) { // no description in the repository yet
			try {
				description = _kaosDirectoryService.getAgentDescriptionForAgentID(
						entityName);
				if (description != null) {
					_myAgents.put(entityName, description); 
				}
			} catch (SearchException e) {
			} catch (DirectoryFailure f) {
			}
		}
		return description;
	}
	
	/**
	 * Adds a new entity to this managing guard.
	 * If the entity doesn't have a Guard assigned already assign it to me.
	 * (NOTE: if a kAoS agent, its ID <em>must</em> be present in the description).
	 * @param entity a <code>KAoSAgentDescription</code> description of an agent being
	 * added for me to manage policies for
	 * @param entityObject an <code>Object</code>  to which an enforcer will be applied to
	 * @exception AlreadyRegisteredException if <code>entity</code> is already registered
	 * in the domain
	 * @exception DirectoryFailure if there is a problem with the domain services
	 * @exception EnforcerInstantiationException if there are any problems instantiating the enforcers needed to govern <code>entity</code>
	 */
	@Override
	public void newAgent(KAoSAgentDescription entity,
			Object entityObject) throws AlreadyRegisteredException,
			DirectoryFailure, EnforcerInstantiationException {
		// The whole registration of an agent runs under _newAgentSync, so concurrent newAgent
		// calls do not interleave their domain updates.
		synchronized (_newAgentSync) {
			String mappingName =
				entity.getConceptMappingName();
			// A description with a non-KAoS mapping must translate. The translated result is used
			// only to test that translation succeeds.
			if (mappingName != null && !mappingName.equals("KAoS")) {
				Object translatedEntity =
					ConceptTranslator.translateKAoSEntityDescription(entity);
				if (translatedEntity == null) {
					if (_logger.isEnabledFor(2))
						_logger.logMessage(
							".newAgent: the following KAoSAgentDescription:"
								+ "\n "
								+ entity
								+ "\n cannot be translated into KAoS ontology! "
								+ "Agent cannot be registered with KAoS!",
							2);
					throw new DirectoryFailure();
				}
			}
			// Only policy subjects get enforcers, a domain update and this guard's id. Every
			// entity is registered and cached.
			if (entity.isEntityPolicySubject()) {
				String entityClass = entity.getEntityOntologicalType();
				try
				{
					List<String> actionClasses = new ArrayList<String>(_kaosDirectoryService.getActionsActorCanPerform(entityClass));
					for (String actionClass : actionClasses)
					{
						Enforcer enforcer = getEnforcerForAction(actionClass, entityObject);
						if (enforcer != null)
						{
							// Each enforcer is registered with a one-element list holding the
							// entity's name.
							List<String> oneEntityList = new Vector<String>(1);
							oneEntityList.add(entity.getEntityNameAsString());
							registerEnforcer(enforcer, oneEntityList);
						}
					}
				}
				catch(QueryState.UnknownConceptException uce)
				{
					// An unknown ontological type means no enforcers are added. The rest of the
					// registration still proceeds.
					if (_logger.isEnabledFor(4))
						_logger.logMessage("newAgent: Did not found - " +
							entityClass + " in the ontology repository",
						3);
				}

				// make sure all domains of the KAoSAgentDescription are registered with Guard's list of domains
				List<String> unknownDomainList = updateGuardDomainList(entity.getDomainNames());

				// remove the unknown domains from the agent description
				if (!unknownDomainList.isEmpty()) {
					// Domains the guard could not join are removed, so the agent is registered
					// only in domains the guard belongs to.
					for (String unknownDomain : unknownDomainList)
					{
						entity.removeDomainName(unknownDomain);
					}
				}
				entity.addGuardID(this._myId);
			}
			// If registerAgent throws, the entity is not cached in _myAgents.
			registerAgent(entity);
			// This replaces any earlier description under the same name, which is what modifyAgent
			// relies on.
			this._myAgents.put(entity.getEntityNameAsString(), entity);
		}
	}

	/**
	 * Checks if Guard is in the same domain as the newly registered agent, and
	 * adds to Guard's domains list the ones it is not. If there is a change it modifies
	 * Guard's registration entry (just domains)
	 * @return the domains that could not be added
	 */
	private List<String> updateGuardDomainList(List<String> agentDomainList)
	{
		List<String> domainsToAdd = new ArrayList<String>();
		List<String> unknownDomains = new ArrayList<String>();
		for (String domain : agentDomainList)
		{
			if (!isDomainInGuardDomainList(domain))
				domainsToAdd.add(domain);
		}
		// If every domain is already known, nothing is looked up or re-registered.
		if (domainsToAdd.isEmpty())
			return unknownDomains;
		boolean newDomains = false;
		for (String domain : domainsToAdd) {
			DomainDescription domainDesc = null;
			try 
			{
				// A lookup failure is logged and the domain is treated as unknown.
				domainDesc = _kaosDirectoryService.getDomainDescription(domain);
			} 
			catch (Exception e) 
			{
				_logger.logMessage("updateGuardDomainList: problem getting domain descs",e,3);
			}
			if (domainDesc != null) {
				newDomains = true;
				_domains.add(domainDesc);
				// The guard description is updated in place before it is re-registered.
				_guardDescription.addDomainName(domain);
			} else {
				unknownDomains.add(domain);	
			}
		}
		if (newDomains) {
			// Inform Directory Service of change
			_guardDescription.set("REPLACE-REGISTRATION-INFO",
				new Boolean(true)); 
			try
			{
				_kaosDirectoryService.register(_guardDescription);
			}
			catch(AlreadyRegisteredException are)
			{
				// An AlreadyRegisteredException is ignored, because the description has already
				// been changed locally.
				;  // OK, ignore -- guard description updated nonetheless.
			}
			catch (DirectoryFailure df) 
			{
				if (_logger.isEnabledFor(2))
					_logger.logMessage("updateGuardDomainList: Directory " +
						"failed during updating " +
						"Guard's registration in domains: " + domainsToAdd, df,
						2);
				// Remove from Guard's list
				for (String domain : domainsToAdd)
				{
					// On a directory failure the newly added domains are taken back out of
					// _domains and the guard description, and reported as unknown.
					DomainDescription runner = getDescriptionForDomain(domain);
					if (runner != null)
					{
						_domains.remove(runner);
						_guardDescription.removeDomainName(domain);
						unknownDomains.add(domain);
					}
				}
				return unknownDomains;
			}
			try
			{
				// The modality is recomputed over the enlarged domain list. On failure the
				// previous modality stays.
				initAuthModality(_domains);
			}
			catch (Exception e)
			{
				if (_logger.isEnabledFor(3))
					_logger.logMessage("updateGuardDomainList: "+
						"  Failed to re-calculate Guard's default modality; " +
						"will use the old value: " + _policyProcessor.getAuthModality(),
						3);
			}
			if (_logger.isEnabledFor(4))
				_logger.logMessage("updateGuardDomainList: \n"+
					"   *****  Guard's updated domain list: "
					+ _domains, 
					4);
		}
		return unknownDomains;
	}
	
	/** Modifies the kAoS description (and presumably state) of an agent
	 * already being guarded.
	 * @param entity the kAoSAgentDescription for the agent being modified
	 * @param entityObject (optional) the Object for use in enforcer creation
	 * @throws DirectoryFailure
	 * @throws EnforcerInstantiationException
	 */
	@Override
	public void modifyAgent(KAoSAgentDescription entity,
			Object entityObject) throws DirectoryFailure,
			EnforcerInstantiationException, 
			QueryState.UnknownConceptException {
		try {
			// An AlreadyRegisteredException reaches the caller as a DirectoryFailure.
			newAgent(entity, // reuse the newAgent method, should end up updating existing agent value
				entityObject);
		} catch (AlreadyRegisteredException e) {
			throw new DirectoryFailure("Unable to modify agent " + entity.getEntityNameAsString(), e);
		}
	}
	
	/**
	 * Remove an entire agent from this managing guard by deregistering
	 * it from the directory service.
	 * (NOTE: if a kAoS agent, its ID <em>must</em> be present in the description).
	 * @param entity a <code>KAoSAgentDescription</code> description of the agent being
	 * removed
	 * @throws DirectoryFailure if there is a problem with the domain services
	 * @exception NotRegisteredException if the agent was not registered in the domain
	 *
	 */
	@Override
	public void removeAgent(KAoSAgentDescription entity) throws NotRegisteredException, DirectoryFailure {
		String mappingName =
			entity.getConceptMappingName();
		if (mappingName != null && !mappingName.equals("KAoS")) {
			Object translatedEntity =
				ConceptTranslator.translateKAoSEntityDescription(entity);
			if (translatedEntity == null) {
				if (_logger.isEnabledFor(2))
					_logger.logMessage(
						"removeAgent: the following KAoSAgentDescription:"
							+ "\n "
							+ entity
							+ "\n cannot be translated into KAoS ontology! "
							+ "Agent cannot be removed from KAoS!",
						2);
				// An untranslatable description is neither deregistered nor removed from
				// _myAgents.
				return;
			}
		}
		_kaosDirectoryService.deregister(entity); 
		_myAgents.remove(entity.getEntityNameAsString());
	}

	/** 
	 * Together with the active duty the Guard is essentially an active 
	 * kaos domain registry and as such there needs to be an entry in
	 * the Directory for a Guard that monitors certain agents or acts
	 * as management entity for a domain.
	 * <p>
	 * Descriptions are queued until the Guard itself has been registered.
	 */
	protected void registerAgent(
		KAoSAgentDescription entity) throws AlreadyRegisteredException, DirectoryFailure {
		
		// Registered descriptions are removed only after the loop. If register throws partway,
		// removeAll is skipped and the descriptions already registered stay queued, so they are
		// registered again on the next call.
		List<KAoSAgentDescription> registeredAgents =
			new ArrayList<KAoSAgentDescription>();
		synchronized (_registerAgentSync) {
			// Guard is responsible for registering agents and agent containers
			if (entity != null) 
				_agentsNotRegisteredInDSYet.add(entity);

			// The entity is queued before this check, so descriptions passed in before the guard
			// has registered are kept and registered on a later call once _guardAlreadyRegistered
			// is true.
			if (!_guardAlreadyRegistered) // Guard has not been registered yet, exit
				return;
			Iterator<KAoSAgentDescription> agentIt =
				_agentsNotRegisteredInDSYet.iterator();
			while (agentIt.hasNext()) {
				KAoSAgentDescription agent =
					agentIt.next();
				List<String> guardIdList =
					agent.getGuardIDs();
				// Each queued description must carry at least one guard id entry. A null first
				// entry is removed and this guard's id is appended, so [null, g2] becomes [g2,
				// myId].
				if (guardIdList.get(0) == null) {
					guardIdList.remove(0);
					guardIdList.add(_myId);
				}
				long time = System.currentTimeMillis();
				_kaosDirectoryService.register(agent);
				time = System.currentTimeMillis() - time;
				_metricManager.add("registerAgentTime",time);
				registeredAgents.add(agent);
			}
			// Remove now registered agents
			_agentsNotRegisteredInDSYet.removeAll(registeredAgents);
		}
	}

	/** 
	* Updates the "in force" value for the specified policy ID
	* for all registered policy listeners.
	* <p>
	* Used primarily for suspending and reinstating positive
	* Obligation policies.
	*/
	@Override
	public void updateInForceValue(String policyID, Boolean inForceBool) {
		updateInForceValue(policyID, inForceBool.booleanValue());
	}
	/**
	 * An unknown policy ID still notifies every listener. Only the stored PolicyInformation update
	 * is skipped.
	 */
	public void updateInForceValue(String policyID, boolean inForce) {	
		PolicyInformation policyInfo = getPolicyDBManager().getPolicyInformation(policyID);
		if (policyInfo != null)
			policyInfo.setInForceStatus(inForce);
		// this code has to signal all policy update listeners of the update
		for (PolicyListener listener : _policyUpdateListeners)
			listener.updateInForceValue(policyID, inForce);
	}

	/**
	 * Updates the policies held by this guard and notifies the
	 * policy listeners and the enforcers registered for the
	 * affected action types.
	 */
	@Override
	public void updatePolicies(List<PolicyMsg> added, List<PolicyMsg> changed,
		List<PolicyMsg> removed) {
		updatePolicies(added,changed,removed,false);

	}
	/**
	 * With force set, listeners and enforcers get setPolicies(added) and the changed and removed
	 * lists are not passed to them. Otherwise all three lists are passed on.
	 */
	protected void updatePolicies(List<PolicyMsg> added, List<PolicyMsg> changed,
		List<PolicyMsg> removed, boolean force) {
		Map<String, List<PolicyMsg>> addedMap = new Hashtable<String, List<PolicyMsg>>();
		Map<String, List<PolicyMsg>> changedMap = new Hashtable<String, List<PolicyMsg>>();
		Map<String, List<PolicyMsg>> removedMap = new Hashtable<String, List<PolicyMsg>>();

		Set<String> allActionTypes = new HashSet<String>();
		// Policies are grouped by action type. For example, added A1 and A2 of type X plus B1 of
		// type Y give {X:[A1,A2], Y:[B1]}, and allActionTypes becomes {X,Y}.
		if (added != null) {
			for (PolicyMsg onePolicy : added) {
				String actionType = onePolicy.getType();
				if (addedMap.get(actionType) == null)
					addedMap.put(actionType, new Vector<PolicyMsg>());
				List<PolicyMsg> policyList = addedMap.get(actionType);
				policyList.add(onePolicy);
			}
			allActionTypes.addAll(addedMap.keySet());
		}
		if (changed != null) {
			for (PolicyMsg onePolicy : changed) {
				String actionType = onePolicy.getType();
				if (changedMap.get(actionType) == null)
					changedMap.put(actionType, new Vector<PolicyMsg>());
				List<PolicyMsg> policyList = changedMap.get(actionType);
				policyList.add(onePolicy);
			}
			allActionTypes.addAll(changedMap.keySet());
		}
		if (removed != null) {
			for (PolicyMsg onePolicy : removed) {
				String actionType = onePolicy.getType();
				if (removedMap.get(actionType) == null)
					removedMap.put(actionType, new Vector<PolicyMsg>());
				List<PolicyMsg> policyList = removedMap.get(actionType);
				policyList.add(onePolicy);
			}
			allActionTypes.addAll(removedMap.keySet());
		}

		// Write the policy change to the internal policy repository
		_policyManager.writePolicyUpdate(added, changed, removed, force);

			// Notify policy listeners subscribing to updates.
		for (PolicyListener listener : _policyUpdateListeners)
			if (force)
				listener.setPolicies(added);
			else
				listener.updatePolicies(added, changed, removed);
			
		// below code has to signal all enforcers of this new set of policies
		for (String actionClass : allActionTypes) {
			List<Enforcer> enforcers = null;
			// Only the lookup holds the map lock. The enforcer list itself is iterated after the
			// lock is released.
			synchronized (_enforcersOfType) {
				enforcers = _enforcersOfType.get(actionClass);
			}
			if (enforcers == null)
				continue;
			
			List<PolicyMsg> addedImpacted = null;
			List<PolicyMsg> changedImpacted = null;
			List<PolicyMsg> removedImpacted = null;
			if (addedMap != null)
				addedImpacted = addedMap.get(actionClass);
			if (changedMap != null)
				changedImpacted = changedMap.get(actionClass);
			if (removedMap != null)
				removedImpacted = removedMap.get(actionClass);
			
			// Only enforcers that are PolicyListeners are told. A category with no policies of
			// this type is passed as null. For example, an X enforcer gets updatePolicies([A1,A2],
			// null, null).
			for (Enforcer oneEnforcer : enforcers)  {
				if (oneEnforcer instanceof PolicyListener) {
					if (force)
						((PolicyListener)oneEnforcer).setPolicies(addedImpacted);
					else
						((PolicyListener)oneEnforcer).updatePolicies(addedImpacted,
							changedImpacted, removedImpacted);
				}
			}
		}

		// Trigger listeners see only the added policies.
		_triggerListeners.updateTriggerListeners(added);
		
		// Set up monitor for any additional conditions met for added policies
		List<PolicyMsg> allPolicies = new ArrayList<PolicyMsg>();
		// Condition monitors are set up for added and changed policies. Removed policies do not
		// take any monitor away.
		if (added != null)
			allPolicies.addAll(added);
		if (changed != null)
			allPolicies.addAll(changed);
		
		Iterator<PolicyMsg> policyIterator = allPolicies.iterator();
		while (policyIterator.hasNext())
		{
			PolicyMsg oneMsg = policyIterator.next();
			PolicyInformation pi = oneMsg.getPolicyInformation();
			if (pi == null)
				continue;
			KAoSConditionDescription cd = pi.getCondition();
			if (cd == null)
				continue;
			SerializableOntDescription condition = cd.getConditionDetail();
			addMonitorsForPolicyCondition(condition);
		}
	}
	
	private void addMonitorsForPolicyCondition(SerializableOntDescription condition)
	{
		// This recurses through compound conditions. Condition types other than these three are
		// ignored.
		if (condition instanceof HistoryActionDescription) {
			addMonitorForHistoryCondition((HistoryActionDescription) condition);
		} else if (condition instanceof OntClassDescription) {
			_stateManager.registerInterest((OntClassDescription) condition);
		} else if (condition instanceof CompoundConditionDescription) {
			Iterator<SerializableOntDescription> conditionIt =
				((CompoundConditionDescription) condition)
					.listConditions()
					.iterator();
			while (conditionIt.hasNext())
			{
				SerializableOntDescription oneCondition = conditionIt.next();
				addMonitorsForPolicyCondition(oneCondition);
			}
		}
	}
	private void addMonitorForHistoryCondition(
		HistoryActionDescription history) {
		// If we need a history monitor,
		// then make sure that we have it added to this
		// guard.
		OntClassDescription actionToLog =
		   	history.getRegisteredAction();
		if (actionToLog == null)
			return;
		Set actionToLogTypes = actionToLog.getClassTypes();
		if (actionToLogTypes.isEmpty())
			return;
		Set<String> repositoryKeys =
			_eventsHistoryManager.getRepositoryTableInformation().keySet();
		// A history monitor is created only for action classes with no entry yet in the history
		// repository table, so each class gets one monitor.
		Iterator keyIt = actionToLogTypes.iterator();
		while (keyIt.hasNext()) {
			String actionClassToLog = (String) keyIt.next();
			if (repositoryKeys.contains(actionClassToLog))
				continue; // already have some events like this
			HistoryMonitorImpl hm = new HistoryMonitorImpl(actionClassToLog + "Monitor",
					actionClassToLog);
			_eventsHistoryManager.registerComponent(hm);
		}
	}
	
	/**
	 * Add a policy listener to this guard.  These listeners
	 * would normally be enforcers of some kind.
	 * <P> 
	 * The guard is also considered a policy listener
	 * in that it needs to maintain a coherent policy
	 * database of its own in order to handle a policy
	 * decision request.
	 */
	@Override
	public void addPolicyUpdateListener(PolicyListener newListener) {
		_policyUpdateListeners.add(newListener);
	}

	/**
	 * Remove a policy listener from this guard.
	 */
	@Override
	public void removePolicyUpdateListener(PolicyListener removeListener) {
		_policyUpdateListeners.remove(removeListener);
	}
	
	/** 
	 * Returns the number of policy updates received
	 * @return		the count value for the number of policy updates
	 */
	@Override
	public Integer getPolicyUpdateCount() {
		return new Integer(_policyManager.getPolicyUpdateCounter());
	}
	
	/**
	 * Obtains the boot policies for the action actionClass from the
	 * policy bootstrapper; an empty list if no bootstrapper is set.
	 */
	protected List<PolicyMsg> getBootPolicies(String actionClass) {
		if (_policyBootstrapper == null) {
			return new Vector<PolicyMsg>();
		}
		return _policyBootstrapper.getBootPolicies(actionClass);
	}

	/**
	 * Get a map of all the policies by <code>Action Type</code>.
	 * The keys of the map are <code>Action Type</code> and
	 * the elements are lists of the policies for the action type.
	 */
	private Map<String, List<PolicyMsg>> getAllPoliciesByType() {
		// The grouping is rebuilt from all stored policy messages on each call.
		Map<String, List<PolicyMsg>> retval = new Hashtable<String, List<PolicyMsg>>();
		Iterator<PolicyMsg> it =
			_policyManager.getAllPolicyMsgs().values().
				iterator();
		while (it.hasNext()) {
			PolicyMsg onePolicy = it.next();
			String actionType = onePolicy.getType();
			List<PolicyMsg> policyList =
				retval.
					get(actionType);
			if (policyList == null) {
				policyList = new Vector<PolicyMsg>();
				retval.put(actionType, policyList);
			}
			policyList.add(onePolicy);
		}
		return retval;
	}

	/**
	 * Adds the policy of the message to the policy manager.
	 */
	protected void addPolicy(PolicyMsg msg) {
		// A message without PolicyInformation is ignored, and the message map is left unchanged.
		if (msg.getPolicyInformation() == null)
			return;
		PolicyInformation policyInfo = msg.getPolicyInformation();
		_policyManager.addPolicy(policyInfo);
		_policyManager.getAllPolicyMsgs().put(msg.getId(), msg);
	}

	/**
	 * Removes the policy of the message from the policy manager.
	 */
	protected void removePolicy(PolicyMsg msg) {
		if (msg.getPolicyInformation() == null)
			return;
		PolicyInformation policyInfo = msg.getPolicyInformation();
		_policyManager.removePolicyInformation(policyInfo.getPolicyID());
		_policyManager.getAllPolicyMsgs().remove(msg.getId());
	}

	/**
	 * Replaces the policy of the message in the policy manager.
	 */
	protected void changePolicy(PolicyMsg msg) {
		if (msg.getPolicyInformation() == null)
			return;
		PolicyInformation policyInfo = msg.getPolicyInformation();
		// This runs the same steps as addPolicy, keyed by the message id.
		_policyManager.addPolicy(policyInfo);
		_policyManager.getAllPolicyMsgs().put(msg.getId(), msg);
	}

	/**
	 * Starts monitoring authorization failures when the trigger
	 * condition is the authorization failure action.
	 */
	@Override
	public void updateTriggerCondition(OntClassDescription triggerCondition) {
		// Nothing in this class sets _monitorAuthFailure back to false.
		if (triggerCondition.getMainSuperClassName().equals(PolicyActionConcepts.AuthorizationFailureAction()))
			_monitorAuthFailure = true;
	}

	@Override
	public void registerTriggerConditionListener(OntClassDescription triggerCondition,
			TriggerConditionListener listener) throws TriggerConditionListenerRegistrationException {
		_triggerListeners.registerTriggerConditionListener(triggerCondition, listener);
	}

	@Override
	public void deregisterTriggerConditionListener(TriggerConditionListener listener)
			throws TriggerConditionListenerDeregistrationException {
		_triggerListeners.deregisterTriggerConditionListener(listener);
	}

	@Override
	public List<OntClassDescription> getTriggerConditions(OntClassDescription triggerCondition) {
		return _triggerListeners.getTriggerConditions(triggerCondition);
	}

	@Override
	public void updateTriggerListeners(List<PolicyMsg> policies) {
		_triggerListeners.updateTriggerListeners(policies);
	}
	
	/**
	 * Registers an enforcer for the action classes it enforces and
	 * passes it the policies known for these action classes.
	 * An <code>AgentEnforcer</code> also gets its agent registered.
	 * @param enforcer The object knowledgeable about the given agent.
	 * @return false if the enforcer has no action classes or an AgentEnforcer has no agent id
	 */
	public boolean registerEnforcer(Enforcer enforcer,
			List<String> actionClasses) throws AlreadyRegisteredException, DirectoryFailure {
		// The enforcer's ontological attributes are the action classes it covers. An empty or null
		// set returns false before anything is registered.
		Set<String> hashKeys = enforcer.getOntologicalAttributes(); // set of action class names the enforcer
														// enforces
		// Support for both AgentEnforcers and PolicyEnforcers which may not be local
		// to a specific agent.
		if (hashKeys == null || hashKeys.size() == 0) {
			if (_logger.isEnabledFor(3))
				_logger.logMessage(
					"registerEnforcer: There are no action " +
					"classes to register the enforcer " + enforcer.getName() + " for!!! ",
						3);
			return false;
		}
		for (String onehashkey : hashKeys) {
			// do these steps so as to generate enforcers manager entries for each action potentially non-trivial
			try {
				// A failure to add the component for one class is logged and the remaining classes
				// are still processed.
				setKAoSExtensionComponent("Enforcers", onehashkey, enforcer);
			} catch (Exception e) {
				if (_logger.isEnabledFor(4))
					_logger.logMessage(
							"registerEnforcer: There is already enforcer registered for action: "
									+ onehashkey
									+ "!",4);
			}
		}
		
		// NOW - get the enforcer's policies and set them into the Guard 
		for (String onehashkey : hashKeys) {
			synchronized (_enforcersOfType) {
				List<Enforcer> existingenforcers = _enforcersOfType.get(onehashkey);
				if (existingenforcers == null) {
					existingenforcers = new Vector<Enforcer>();
					_enforcersOfType.put(onehashkey, existingenforcers);
				}
				// Registering the same enforcer again appends it again, so it would be notified
				// once per entry.
				existingenforcers.add(enforcer);
			}
		}
		List<PolicyMsg> oldNewPolicies = new Vector<PolicyMsg>();
		List<PolicyMsg> newBootPolicies = new Vector<PolicyMsg>();
		// This snapshot is taken before the boot policies are written, so a class with no stored
		// policy is recognised as new and pulls its boot policies.
		Map<String, List<PolicyMsg>> allPoliciesByType = getAllPoliciesByType();
		
		Iterator<String> attrIt = hashKeys.iterator();
		while (attrIt.hasNext()) {
			String attribute = attrIt.next();
			
			// If this is a new action (or the PA enabled a new action)
			// then make sure that policies of that type are caught to
			// the Guard and pushed to the relevant AgentEnforcers
			List<PolicyMsg> enderPolicies = allPoliciesByType.get(attribute);
			if (enderPolicies == null) {
				enderPolicies =
					new Vector<PolicyMsg>(getBootPolicies(attribute));
				newBootPolicies.addAll(enderPolicies); 
			}
			oldNewPolicies.addAll(enderPolicies);			
		} // while (attrIt.hasNext())

		// Write the newly obtained boot policies to the Guard's policy repository
		_policyManager.writePolicyUpdate(newBootPolicies, new Vector<PolicyMsg>(), new Vector<PolicyMsg>(), false);
		
		// The enforcer receives both the stored policies and the new boot policies as added
		// policies.
		if (!oldNewPolicies.isEmpty() && enforcer instanceof PolicyListener) {	
			((PolicyListener) enforcer).updatePolicies(oldNewPolicies, new Vector<PolicyMsg>(), new Vector<PolicyMsg>());
		}
		if (enforcer instanceof AgentEnforcer) {
			AgentEnforcer agentEnforcer = (AgentEnforcer) enforcer;
			String agentID = agentEnforcer.getAgentId();
			// The enforcer is already in _enforcersOfType at this point even though false is
			// returned.
			if (agentID == null) {
				_logger.logMessage("AgentEnforcer agentId == null!", 
						2);
				return false;
			}
			String agentName = agentEnforcer.getAgentName();
			DefaultKAoSAgentDescription serviceDescription = new DefaultKAoSAgentDescription();
			serviceDescription.setEntityNameAsString(agentID);
			serviceDescription.setAgentNickname(agentName);
			if (_containerId != null) {
				serviceDescription.setAgentContainer(_containerId);
			}
			serviceDescription.addGuardID(_myId);
			// The agent is queued, or registered at once if the guard is already registered, with
			// this guard's id and container.
			registerAgent(serviceDescription);
		}
		return true;
	}
	 
	/**
	 * Gets all PolicyInformation objects held in this particular
	 * Guard instance
	 * @return <code>List</code> of all the PolicyInformation objects in this Guard
	 */
	public List<PolicyInformation> getAllPolicies() {
		List<PolicyInformation> requestedPolicies = new Vector<PolicyInformation>();
		// The policies are copied under the read lock, so the caller receives a snapshot list.
		_policyManager.getPolicyReadLock().readLock().lock();
	    Iterator<PolicyInformation> iterator =
		    _policyManager.getAllPolicies().
				iterator();
		while (iterator.hasNext()) {
			PolicyInformation singlePolicy =
				iterator.next();
			requestedPolicies.add(singlePolicy);
		}
		_policyManager.getPolicyReadLock().readLock().unlock();
		return requestedPolicies;
	}

	/**
	 * Remove all PolicyInformation objects held in this particular
	 * Guard instance
	 */
	public void removeAllPolicies() {
		_policyManager.removeAllPolicies();
	}

	/**
	 * Get a particular <code>PolicyInformation</code>.
	 * @param policyID	The ID of the policy being sought.
	 * @return		<code>PolicyInformation</code> object for the
	 *				given policy id. If the ID is not known
	 *				then returns null.
	 */
	public PolicyInformation getPolicyInformation(String policyID) {
		return _policyManager.getPolicyInformation(policyID);
	}

	/**
	 * Retrieves List of actionProperties currently believed
	 * by the policy engine repository to have subproperties.
	 */
	public List<String> getPropretiesOfInterest() {
		return _policyManager.getPropretiesOfInterest();
	}
	
	/**
	 * Retrieves the list of classes
	 * whose instance members are beleived
	 * to be of interest to the Guard.
	 */
	public List<String> getClassRangesOfInterest() {
		return _policyManager.getClassRangesOfInterest();
	}
	
	/**
	 * Retrieves the list of action classes
	 * whose subclasses are believed to be 
	 * of interest to the Guard.
	 */
	public List<String> getActionSubclassesOfInterest() {
		return _policyManager.getActionSubclassesOfInterest();
	}
	
	/**
	 * adds to the list of subproperties stored.
	 * @param superProperty	name of the property STRING
	 * @param subproperties	A collection of the subproperty names (STRING).
	 */
	public void updateSubpropertiesOfProperty(String superProperty,
			Collection<String> subproperties) {
		HashSet<String> hashedValues = new HashSet<String>(subproperties);
		_policyManager.updateSubpropertiesOfProperty(
			superProperty,
			hashedValues);
	}

	/**
	 * adds the list of instances of a coded class.
	 * @param className	name of the class whose instances are being added STRING
	 * @param instances	A collection of the instance names (STRING).
	 */
	public void updateInstanceOfClass(String className,
			Collection<String> instances) {
		_policyManager.updateInstanceOfClass(className, instances);
	}
	/**
	 * adds the list of subclasses of an action being controlled by the Guard.
	 * @param className	name of the class whose subclasses are being added STRING
	 * @param subclasses	A collection of the subclass names (STRING).
	 */
	public void updateActionSubclasses(String className,
			Collection<String> subclasses) {
		_policyManager.updateClassSubclasses(className, subclasses);
	}	
	
	/** 
	 * Suspends the given policy by marking it as not in force.
	 */
	public void suspendObligationPolicy(String policyID) {
		// Only the stored flag changes here. Unlike updateInForceValue, no listener is told.
		PolicyInformation decision = _policyManager.getPolicyInformation(policyID);
		if (decision == null) return;
		decision.setInForceStatus(false);
		return;
	}
	
	/** 
	 * Reinstates the given policy by marking it as in force.
	 */
	public void reinstateObligationPolicy(String policyID) {
		// Only the stored flag changes here, with no listener notified.
		PolicyInformation decision = _policyManager.getPolicyInformation(policyID);
		if (decision == null) return;
		decision.setInForceStatus(true);
		return;
	}
	
	/** Turns Guard policy logging on or off
	 * @param b logging state, Boolean
	 */
	public void setGuardLoggingState(Boolean b) {
		_policyDecisionsLogging = b.booleanValue();
	}
	/** @return state of policy logging */
	public Boolean isGuardLoggingActive() {
		return new Boolean(_policyDecisionsLogging);
	}
	/**
	 * Logs the specified event.
	 */
	public void logEvent(ActionInstanceDescription ala) {
		// _guardLogManager exists only if an EventsHistoryManager instance was present at
		// construction.
		_guardLogManager.logEvent(ala);
	}
	
	/** 
	 * Returns a copy of the current log
	 * @return <code>List</code> of ActionInstanceDescription objects that are logged
	 */
	public java.util.List<ActionInstanceDescription> getAllLogs() {	
		return _guardLogManager.getAllLogs();
	}
	
	/** delete all saved logs */
	public void deleteAllLogs() {
		_guardLogManager.deleteAllLogs();
	}
	/**
	 * Returns a copy of the current log for a specific action type
	 * @param actionType String representation of a URI reference to the action
	 * @return <code>List</code> of ActionInstanceDescription objects that are logged
	 * for a given action type
	 */
	public java.util.List<ActionInstanceDescription> getLogsforActionType(String actionType){
		return _guardLogManager.getLogsforActionType(actionType);
	}
	/** 
	 * Deletes the specified subset (recorded for the action type) of the log.
	 */
	public void deleteLogsforActionType(String actionType) {
		_guardLogManager.deleteLogsforActionType(actionType);
	}
	
	/**
	 * Returns a copy of the current log for a specific actor
	 * @param actorID String representation of a URI reference to the actor
	 * @return <code>List</code> of ActionInstanceDescription objects that are logged
	 */
	public java.util.List<ActionInstanceDescription> getLogsforActor(String actorID) {
		return _guardLogManager.getLogsforActor(actorID);
	}
	
	/**
	 * Deletes all occurrences of the specified actor in the log.
	 */
	public void deleteLogsforActor(String actorID) {
		_guardLogManager.deleteLogsforActor(actorID);
	}
	
	/**
	 * Returns a copy of the current log for the specific criteria 
	 * @param actorID String representation of a URI reference to the actor
	 * @param actionType String representation of a URI reference to the action
	 * @param property String
	 * @param value String
	 * @param sign Boolean; if false then value has to be not equal
	 * to what is specified in the triple
	 * @return <code>List</code> of ActionInstanceDescription objects that are logged
	 */
	 public List<ActionInstanceDescription> getSpecifiedLogs(String actorID, String actionType, String property, String value, Boolean sign) { 
		// A Vector, as the directory proxy's getSpecifiedLogs hands it on (the unfiltered log is a plain List).
		return new Vector<ActionInstanceDescription>(_guardLogManager.getSpecifiedLogs(actorID, actionType, property, value, sign));
	 }
	 
	/** 
	 * Deletes a specified subset of the log
	 */   
	public void deleteSpecifiedLogs(String actorID, String actionType, String property, String value, Boolean sign) {
		_guardLogManager.deleteSpecifiedLogs(actorID, actionType, property, value, sign);
	}	
	
	
	/**
	 * Get an Enforcer or other 
	 * <code>KAoSExtensionComponent</code> object that is in the internal list of objects for the specified KAoSExtensionComponentManager
	 * 
	 * @param managerType	String representation of KAoSExtensionComponentManager type 
	 * @param componentName	String representing the name of the sought 
	 *		<code>KAoSExtensionComponent</code>.
	 * @return	<code>KAoSExtensionComponent</code> object or null if not found.
	 */
	@Override
	public KAoSExtensionComponent getKAoSExtensionComponents(String managerType, String componentName) {
		
		// An unknown manager type yields null.
		KAoSExtensionComponentManager manager = _repositoryManagers.get(managerType);
		if (manager != null)
			return manager.getComponent(componentName, null);
		return null;
	}

	/**
	 * Invokes a method on a KAoSExtensionComponent managed by
	 * the given manager.
	 *
	 * @param managerType	String representation of KAoSExtensionComponentManager type
	 * @param componentName	The string name of the object being invoked.
	 * @param methodName	The method being invoked
	 * @param parameterList	Any parameter list related to this invoked method.
	 * @return				the result of the invoked method, or null if the component is not found
	 */
	public Object invokeKAoSExtensionComponentMethod(String managerType, String componentName, String methodName,
			java.util.Vector parameterList) throws Exception {
		KAoSExtensionComponent component = getKAoSExtensionComponents(managerType, componentName);
		if (component == null)
			return null;
		// The method is invoked by name through reflection on the component.
		MethodCallRequestHelper wrapper = new MethodCallRequestHelper(component);
		return wrapper.invokeMethod(methodName, parameterList);
	}

	/**
	 * Allows arbitrary KAoSExtensionComponent monitors to be removed from the Guard object.
	 * @param managerType	String representation of KAoSExtensionComponentManager type 
	 * @param componentName	String representation of a component's name
	 * @return				if the monitor was in fact removed; false if the manager is not known
	 */
	public boolean removeKAoSExtensionComponent(String managerType, String componentName) {
		KAoSExtensionComponentManager manager =
			_repositoryManagers.get(managerType);
		if (manager != null)
			return manager.deregisterComponent(componentName);
		return false;
	}

	/**
	 * Registers a new monitor component with the Guard for Guard's host process to use
	 * @param managerType	String representation of a particular KAoSExtensionComponentManager in charge of this object
	 * @param componentName	String representation of this component's name
	 * @param component		the component in question 
	 */
	public void setKAoSExtensionComponent(String managerType, String componentName, KAoSExtensionComponent component) {
 
		KAoSExtensionComponentManager manager =
			_repositoryManagers.get(managerType);
		if (manager != null)
			manager.registerComponent(component);
	}

	/**  
	 * @param managerType	String representation of an updated KAoSExtensionComponent's particular KAoSExtensionComponentManager 
	 * @param componentName	String representation of a component's name
	 * @param status Boolean representing new component's enabled status 
	 */
	public void changeComponentEnabledStatus(String managerType, String componentName, Boolean status) {
		
		KAoSExtensionComponentManager manager =
			_repositoryManagers.get(managerType);
		if (manager != null)
			manager.changeComponentEnabledStatus(componentName, status);
	}
	
	/**
	 * @param managerType	String representation of a particular KAoSExtensionComponentManager in charge of this object  
	 * @param componentName	String representation of a component's name
	 * @return	a <code>Boolean</code> representation of a component's current enabled status
	 */
	public Boolean getComponentEnabledStatus(String managerType, String componentName) {
		KAoSExtensionComponentManager manager =
			_repositoryManagers.get(managerType);
		if (manager != null) {
			boolean enabled =
				manager.getComponentEnabledStatus(componentName);
			return new Boolean(enabled);
		}
		return null;
	}
	
	/**
	 * @param managerType	String representation of a particular KAoSExtensionComponentManager 
	 * @return	 List of all <code>KAoSExtensionComponent</code>'s objects held by
	 * the particular manager
	 */
	public java.util.List<KAoSExtensionComponent> getAllKAoSExtensionComponents(String managerType) {
		KAoSExtensionComponentManager manager =
			_repositoryManagers.get(managerType);
		if (manager != null)
			return manager.getAllKAoSExtensionComponents();
		return null;
	}

	/**
	 * Remove all <code>KAoSExtensionComponent</code>'s objects held by
	 * the particular manager
	 */
	public void removeAllKAoSExtensionComponents(String managerType) {
		KAoSExtensionComponentManager manager =
			_repositoryManagers.get(managerType);
		if (manager != null)
			manager.removeAllKAoSExtensionComponents();
	}
	
	/**
	 * @param managerType	String representation of a particular KAoSExtensionComponentManager 
	 * @return	Map <String, String> with String representation of component's name as key and it's value
	 * represented as a String
	 */
	public Map<String, String> getRepositoryTableInformation(String managerType) {
		KAoSExtensionComponentManager manager =
			_repositoryManagers.get(managerType);
		if (manager != null)
			return manager.getRepositoryTableInformation();
		return null;	
	}

	/**
	 * This request is used by the agent to make sure that it can do what it wants to do.
	 *<P>
	 * The enforcer guarding the agent must verify all properties of the action.
	 * @param action	The tuple that describes the action being taken.
	 * @param sender	The <code>interface</code> of the object sending the message.
	 */
	@Override
	public void checkPermission(ActionInstanceDescription action,
		PolicyDecisionObserver sender) throws KAoSSecurityException {
		_policyProcessor.checkPermission(action, sender);
	}

	/**
	 * This request is used by the Enforcer to make sure that its host
	 * can do what it wants to do.
	 *<P>
	 * The enforcer guarding the agent must verify all properties of the action.
	 * @param action	The tuple that describes the action being taken.
	 * @param sender	The <code>interface</code> of the object sending the message.
	 */
	@Override
	public void checkDeepPermission(ActionInstanceDescription action,
		PolicyDecisionObserver sender) throws ServiceFailure, KAoSSecurityException {
		_policyProcessor.checkDeepPermission(action, sender);
	}

	/**
	 * This method is used to return explicitly the matching policies
	 * for a given action instance.
	 * @param action ActionInstanceDescription for which we want to check permission
	 * @param sender PolicyDecisionObserver the action initiator
	 * @return the obligations for the action instance
	 * @throws KAoSSecurityException
	 * @throws ServiceFailure
	 */
	@Override
	public List<ObligationActionDescription> findPolicyDecision(
			ActionInstanceDescription action, PolicyDecisionObserver sender) 
		throws ObligationViolationException, KAoSSecurityException, ServiceFailure{
		return _policyProcessor.findPolicyDecision(action, sender);
	}
	
	/**
	 * Returns the obligations triggered by the given action instance.
	 */
	@Override
	public List<ObligationActionDescription> getObligationsForTriggerCondition(
			ActionInstanceDescription action, PolicyDecisionObserver sender) throws ObligationViolationException {
		return _policyProcessor.getObligationsForTriggerCondition(action, sender);
	}

	/**
	 * Returns the List of ActionClassDescription having policies
	 * pertaining to the working action, restricted to the given components.
	 */
	@Override
	public List<ActionClassDescription> getConfiguration(List<String> componentIDs, 
			ActionInstanceDescription workingAction, boolean fastAnswer, PolicyDecisionObserver sender){
		return _policyProcessor.getConfiguration(componentIDs, workingAction, fastAnswer, sender);
	}

	/**
	 * Alternative method name to the above returns List of ActionClassDescription
	 * that have policies pertaining to it. The calling algorithm then calls 
	 * getForbiddenValuesForActionProperty to find prohibited attribute value. 
	 */
	@Override
	public List<ActionClassDescription> getConfiguration(
			ActionInstanceDescription hostAction, boolean fastAnswer, PolicyDecisionObserver sender){
		return _policyProcessor.getConfiguration(hostAction, fastAnswer, sender);
	}

	/**
	 * Used to get list of forbidden values for a given action attribute
	 */
	@Override
	public List<OntInstanceDescription> getForbiddenValuesForActionProperty(
			String attributeName, ActionInstanceDescription actionType, PolicyDecisionObserver sender){
			return _policyProcessor.getForbiddenValuesForActionProperty(attributeName, actionType, sender);
	}

	/**
	 * Indicates to the guard that it can appeal to the given
	 * referee Guards to make decisions on behalf of this Guard.
	 */
	public void setGuardAppeal(Vector refereeGuardUris) {
		// The classifier is created only once. Later calls set the flag but keep the first referee
		// list. It needs myLocator, which initialize sets.
		_appealNegAuth = true;
		if (_permissionClassifier == null)
			_permissionClassifier = new PermissionClassifier(_kaosDirectoryService,
				((KAoSLocator) myLocator).getTransportName(),
				refereeGuardUris);
	}

	public void resetGuardAppeal() {
		// Only the flag is cleared, and the classifier is kept.
		_appealNegAuth = false;
	}
	
	/**
	 * Retrieves the enforcer for the given action class
	 * from the enforcer manager.
	 */
	private Enforcer getEnforcerForAction(String actionClass, Object actionObject) {
		if (_enforcerManager == null)
			return null;
		Enforcer enforcer = null;
		enforcer = _enforcerManager.getEnforcer(actionClass);
		return enforcer;
	}


	/**
	 * Establish the description for this Guard,
	 * including its locator
	 * @param locator a <code>Locator</code> object for this guard
	 * @param domains a <code>List</code> of <code>DomainDescription</code> names
	 * @param service KAoSServiceRoot for this guard
	 * @param actorsOfInterest	<code>List</code> of actor (<code>String</code>) classes 
	 * 			to register Guard for
 		 * @param actionsOfInterest	<code>List</code> of action's (<code>String</code>) names to be registered for
	 * @return <code>KAoSGuardDescription</code>
	 */
	private KAoSGuardDescription establishGuardDescription(Locator locator,
		List<String> domains, KAoSServiceRoot service, List<String> actorsOfInterest,
		List<String> actionsOfInterest) {
		KAoSGuardDescription registerGuard = new DefaultKAoSGuardDescription();
		registerGuard.setEntityNameAsString(_myId);
		service.setLocatorForDescription(registerGuard, locator);
		// list the domains the guard exists in
		Iterator<String> stringIterator = domains.iterator();
		while (stringIterator.hasNext()) {
			registerGuard.addDomainName(
				stringIterator.next());
		}
		// List of actor and action classes that guard is registered for
		if (actorsOfInterest != null)
			registerGuard.setControlledActorClasses(actorsOfInterest);
		if (actionsOfInterest != null)
			registerGuard.setControlledActionClasses(actionsOfInterest);

		return registerGuard;
	}

	/**
	 * Determine auth modality  of Guard by looking at priority and modality of its domains
	 * @param domains list of domains, if Guard is in multiple domains
	 * @throws Exception if the highest priority domains have unequal modality
	 */
	private void initAuthModality(List domains) throws Exception {
		// establish auth modality for the Guard through auth modality
		// of the highest priority domains
		String modality = null;
		// The priority starts at 0, so domains with a negative priority are never chosen, and ties
		// are collected. For priorities "5", "5", "2" and "x", the two domains at 5 are kept and
		// "x" is skipped. A single domain with "-1" leaves the modality unchanged.
		int priority = 0;
		Vector<DomainDescription> relevantDomains = new Vector<DomainDescription>();
		Iterator<DomainDescription> dIt = domains.iterator();
		while (dIt.hasNext()) { // go through all domains that guard is part of
			DomainDescription dd = dIt.next();
			String ddPriority = dd.getPriority();
			Integer intPriority;
			try {
				intPriority = Integer.valueOf(ddPriority); 
			} catch (NumberFormatException e) {
				if (_logger.isEnabledFor(4))
					_logger.logMessage("initAuthModality: priority " +
							"not a String representation of an int, continue...\n", 
							4);
				continue; // skip domains without an integer priority
			}
			if (intPriority.intValue() > priority) {
				relevantDomains.clear();
				relevantDomains.add(dd);
				priority = intPriority.intValue();
			} else if (intPriority.intValue() == priority) {
				relevantDomains.add(dd);
			}
		}
		// No candidate domain means the current modality is left as it is.
		if (relevantDomains.size() == 0) // no domain with an integer priority of at least zero
			return;
		// by now we have narrowed down the list to the highest priority domains
		modality = relevantDomains.elementAt(0).getModality();
		// the highest priority domains must agree on the modality
		if (relevantDomains.size() > 1)
			for (DomainDescription desc : relevantDomains)
				if (!(desc.getModality().equals(modality)))
					throw new Exception(
								"Two highest priority "+
								"domains have unequal authorization modality!");
		_policyProcessor.setAuthModality(modality);
	}
	
	/**
	 * A modality taken from the domains takes precedence. The bootstrapper's default applies only
	 * while the modality is still null, with true meaning positive authorization.
	 */
	public void setPolicyBootstrapper(PolicyBootstrapper reader) {
		_policyBootstrapper = reader;
		// If the modality was not already determined from the Guard's domains,
		// use the default modality of the bootstrapper.
		if (_policyProcessor.getAuthModality() == null)
			if (_policyBootstrapper.getDefaultModality()) 
				_policyProcessor.setAuthModality(PolicyConcepts.PosAuthorizationPolicy());
			else
				_policyProcessor.setAuthModality(PolicyConcepts.NegAuthorizationPolicy());
		else
			_logger.logMessage("setPolicyBootstrapper: auth modality is already set!",3);
	}

	/**
	 * Restores the guard state; currently does nothing.
	 */
	public void restoreState(String fileName, KAoSServiceRoot service, JasBean properties, boolean isNewDomain, boolean restoredFromScratch)
			throws GuardInstantiationException 
	{
	}

	/**
	 * Logs a failed authorization action to the file named by the
	 * "guard.log" system property when an obligation triggered by
	 * the authorization failure asks for policy logging.
	 */
	protected void monitorAuthorizationFailure(ActionInstanceDescription failedAction) {
		ActionInstanceDescriptionImpl failureAction;
		try {
			failureAction = new ActionInstanceDescriptionImpl("myId",
				PolicyActionConcepts.AuthorizationFailureAction(), _myId);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}
		List<ObligationActionDescription> obligations;
		try {
			// Obligations are looked up for a new authorization-failure action of this guard, with
			// no sender.
			obligations = getObligationsForTriggerCondition(failureAction, null);
		} catch (ObligationViolationException e) {
			if (_logger.isEnabledFor(3))
				_logger.logMessage("monitorAuthorizationFailure: obligations not satisfied, returning!", 3);
			return;
		}
		for (ObligationActionDescription obligation : obligations) {
			if (obligation.getActionClassName().equals(PolicyActionConcepts.PolicyLoggingAction())) {
				String logFileName = System.getProperty("guard.log");
				if (logFileName != null) {
					try {
						// "rw" creates the file if it is missing, and seeking to the end appends.
						// Each entry is a full date line, a header, and the failed action's text.
						RandomAccessFile logFile = new RandomAccessFile(logFileName, "rw");
						logFile.seek(logFile.length());
						logFile.writeBytes(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)
							.format(new Date()) + "\n");
						logFile.writeBytes("Failed AID: \n");
						logFile.writeBytes(failedAction + "\n");
						logFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the guard state string; currently empty.
	 */
	public String getGuardStateFor() {
		return "";
	}
	
	/**
	 * Writes the policies, domains, id, log manager and logging state of the guard.
	 * @param fileName	String representation of a file to save the state
	 */
	public void saveState(String fileName) {
		// The write order is what a reader must follow. For 3 policies and 1 domain it is Integer
		// 3, three PolicyMsg, Integer 1, one DomainDescription, the id, the log manager, and a
		// Boolean. Any exception is only printed.
		System.out.println("save state method called with file name " + fileName);
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			Map<String, PolicyMsg> policyMsgMap = _policyManager.getAllPolicyMsgs();
			oos.writeObject(new Integer(policyMsgMap.size()));
			Iterator<PolicyMsg> policyMsgIterator = 
				policyMsgMap.
				values().
					iterator();
			while (policyMsgIterator.hasNext()) {
				PolicyMsg oneMsg = policyMsgIterator.next();
				oos.writeObject(oneMsg);
			}
			oos.writeObject(new Integer(_domains.size()));
			Iterator<DomainDescription> domainIterator =
				_domains.iterator();
			while (domainIterator.hasNext()) {
				DomainDescription oneDD =
					domainIterator.next();
				oos.writeObject(oneDD);
			}
			oos.writeObject(_myId);
			oos.writeObject(_guardLogManager);
			oos.writeObject(new Boolean(_policyDecisionsLogging));
			oos.flush();
		
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if domain given by string domainName is known to the Guard.
	 * @param domainName string representation of domain name
	 * @return true if a description for the domain is found
	 */
	private boolean isDomainInGuardDomainList(String domainName) {
		for (DomainDescription oneDD : _domains) {
			if (oneDD.getDomainName().equals(domainName))
				return true;
		}
		return false;
	}
	
	/**
	 * Get <code>DomainDescription</code> for the domain being sought.
	 * @param domainName String representation of domain name
	 * @return <code>DomainDescription</code> from the Guard's list or,
	 *           if not found there, from the directory service;
	 *           <code>null</code> if it is not found or the directory fails.
	 */
	DomainDescription getDescriptionForDomain (String domainName) {
		Iterator<DomainDescription> domainIterator = _domains.iterator();
		while (domainIterator.hasNext()) {
			DomainDescription oneDD = domainIterator.next();
			if (oneDD.getDomainName().equals(domainName))
				return oneDD;
		}
		// The directory is consulted only after _domains, and its failure maps to null.
		if (_kaosDirectoryService != null) {
			try {
				return _kaosDirectoryService.getDomainDescription(domainName);
			} catch (DirectoryFailure e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Get <code>KAoSExtensionComponentManager</code> held in this object by
	 * repository type
	 * 
	 * @param managerType	String representation of KAoSExtensionComponentManager type
	 * @return	<code>KAoSExtensionComponentManager</code> or null if not found
	 */
	@Override
	public KAoSExtensionComponentManager getRepositoryManager(String managerType) {
		return _repositoryManagers.get(managerType);
	}
	
	/**
	 * removes the <code>KAoSExtensionComponentManager</code> of the given type

	 * @param	managerType String representation of KAoSExtensionComponentManager type 
	 * @return	the specific <code>KAoSExtensionComponentManager</code> object removed
	 */
	@Override
	public KAoSExtensionComponentManager removeRepositoryManager(String managerType) {
		return _repositoryManagers.remove(managerType);
	}
	
	/**
	 * Sets the <code>KAoSExtensionComponentManager</code> for this agent
	 * 
	 * @param repositoryManagerType	String representation of KAoSExtensionComponentManager type 
	 * @param newRepositoryManager the new <code>KAoSExtensionComponentManager</code> for this type
	 */
	@Override
	public void setRepositoryManager(String repositoryManagerType, KAoSExtensionComponentManager newRepositoryManager) {
		// An existing manager of the same type is replaced.
		_repositoryManagers.put(repositoryManagerType, newRepositoryManager);
	}
	/**
	 * Gets all <code>KAoSExtensionComponentManager</code>'s held in this object
	 * @return the managers
	 */
	@Override
	public Collection<KAoSExtensionComponentManager> getAllRepositoryManagers(){
		return _repositoryManagers.values();
	}
	/**
	 * Removes all <code>KAoSExtensionComponentManager</code>'s held in this object
	 */
	@Override
	public void removeAllRepositoryManagers() {
		// This drops the "Classifiers", "StateSensors", "Enforcers" and "HistoryMonitors" managers
		// too. Lookups by those keys then return null, and setKAoSExtensionComponent does nothing.
		_repositoryManagers = new Hashtable<String, KAoSExtensionComponentManager>();
	}
	
	/**
	 * Get the <code>PreComputedPolicyDBManager</code> encapsulating the 
	 * pre-computed tables and policy information
	 * @return the guard's policy DB manager
	 */
	@Override
	public PreComputedPolicyDBManager getPolicyDBManager() {
		return _policyManager;
	}
	
	/** 
	 * Get <code>EventsHistoryManager</code> component for this Guard
	 * @return	<code>EventsHistoryManager</code> object 
	 */
	@Override
	public EventsHistoryManager getEventHistoryManager() {
            return _eventsHistoryManager;
            
	}

	@Override
	public void setPolicies(List<PolicyMsg> policies) {
		// Forced replacement passes the given policies as the complete set, with nothing removed
		// or changed.
		updatePolicies(policies, new Vector<PolicyMsg>(), new Vector<PolicyMsg>(), true);
	}

}
