/*
 * Keeps the registrations, ontologies and policies of a KAoS deployment and passes each change on
 * to everything that depends on it. A registration goes into the tables, then the ontology, the
 * persistence state, directory-event listeners and observers, and finally to the guards. The
 * guards are called one at a time through cached forwarders, and each call is waited on. A policy
 * change takes a similar path: precedence, ontology commit, persistence, policy listeners,
 * precomputed copies to every guard, then observers. Permission questions go to the guard of this
 * VM, and a request marked for forwarding is relayed to the guard or agent it names.
 */
package kaos.core.service.directory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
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
import javax.agent.TransportMessage;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObservableImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.policy.PolicyListener;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.registration.Property;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.SystemBooter;
import kaos.core.service.directory.authentication.KAoSAuthenticationObject;
import kaos.core.service.directory.persistence.DSPersistenceManager;
import kaos.core.service.directory.persistence.DeclaredInstance;
import kaos.core.service.directory.persistence.DirectoryServiceState;
import kaos.core.service.directory.persistence.LoadedOntology;
import kaos.core.service.directory.persistence.RegistrationUpdate;
import kaos.core.service.transport.tcp.TCPMessageTransportService;
import kaos.core.service.util.MethodCallProxyHandler;
import kaos.core.service.util.MethodCallProxyHelper;
import kaos.core.service.util.MethodCallRequestHandler;
import kaos.core.util.DirectoryEventMsg;
import kaos.core.util.KAoSConfigurationParameters;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SymbolNotFoundException;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.PolicyConflictResolutionConcepts;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;
import kaos.policy.information.ClassPreComputer;
import kaos.policy.information.PolicyPreComputer;
import kaos.policy.management.PolicyAnalyzes;
import kaos.policy.management.PolicyConflictManager;
import kaos.xmlschema.repository.XMLSchemaContainer;

import org.relaxng.datatype.DatatypeException;

import ri.JasBeanImpl;
import ri.acr.AclMessage;
import ri.acr.AcrAgentName;

/**
 * The KAoS Directory Service: the server that agents, guards and KPAT reach through
 * DirectoryServiceProxy. Requests arrive as MethodCallRequestMsgs and are dispatched by
 * reflection to the public method of the same name and argument count, so every remote call has
 * a public method here; primitive parameters also get an overload with the wrapper type, since
 * the dispatcher matches arguments with isInstance.
 * Registrations are kept in a TableBasedKAoSDirectory and mirrored into the ontology; ontologies
 * and policies are kept in an OntologyBasedKAoSDirectory. Changes are recorded in a
 * DirectoryServiceState, which is written to the file named by the system property
 * "directory.snapshot" on saveSnapshot and read back when the service starts.
 */
public class KAoSDirectoryService extends MethodCallRequestHandler implements DirectoryService, KAoSObservable {

    /** The directory service of this VM, for callers that skip the transport. */
    public static KAoSDirectoryService _localDirectoryService = null;

    /**
     * Used as _name until initialize receives a non-null name. It is also the name the observable
     * is built with in the constructor.
     */
    public static final String DEFAULT_NAME = "KAoSDirectoryService";

    /**
     * Set from the service root in initialize; until then acquireMessageTransportService throws.
     */
    protected TransportSystem _transportSystem;
    protected String _name = DEFAULT_NAME;
    protected boolean _useJTP = true;

    /**
     * The registration tables. All searches and domain queries are answered from here, not from
     * the ontology.
     */
    protected TableBasedKAoSDirectory _directory;
    /**
     * Holds loaded ontologies, constructed structures, schemas, policies and policy sets. It is
     * built with a reference back to this service.
     */
    protected OntologyBasedKAoSDirectory _ontologyDirectory;
    /**
     * Applies precedence to a policy update before it is committed, and turns a relation exception
     * from the commit into the exception thrown to the caller.
     */
    protected PolicyConflictManager _policyConflictManager;
    /**
     * Starts without a transport. initialize replaces it with one built from the bound transport
     * and locator.
     */
    protected KAoSObservableImpl _observableImpl;
    /**
     * Receives a record of each registration, declared instance, constructed structure and policy
     * change. Its saveState writes the snapshot.
     */
    protected DSPersistenceManager _persistenceManager;
    /**
     * Shared with the persistence manager. writeSnapshot serializes it whole, and loadSnapshot
     * reads one back.
     */
    protected DirectoryServiceState _state;

    /**
     * Read once, at construction. When null, writeSnapshot does nothing, saveSnapshot throws and
     * loadSnapshot restores nothing.
     */
    private String _snapshotFile = System.getProperty(KAoSConfigurationParameters.DIRECTORY_SNAPSHOT);

    /**
     * Every loop over listener lists iterates a copy, so a listener that adds or removes listeners
     * during a notification does not disturb the loop.
     */
    private List<PolicyListener> _policyListeners = new Vector<PolicyListener>();
    private List<DirectoryEventListener> _eventListeners = new Vector<DirectoryEventListener>();
    /**
     * Locators that each receive a DirectoryEventMsg for every fired event. A locator added twice
     * is sent the event twice.
     */
    private List<Locator> _remoteEventListeners = new Vector<Locator>();
    /**
     * Keyed by the object's _username, so adding or editing under an existing name replaces the
     * earlier object.
     */
    private Map<String, KAoSAuthenticationObject> _authenticationObjects = new Hashtable<String, KAoSAuthenticationObject>();
    /**
     * Keyed by the template's instance id.
     */
    private Map<String, PolicyTemplate> _definedPolicyTemplates = new Hashtable<String, PolicyTemplate>();
    /**
     * Other directory services by entity name, kept current by update from the coordinator's
     * registration updates.
     */
    private Map<String, KAoSAgentDescription> _peerDirectories = new Hashtable<String, KAoSAgentDescription>();
    /**
     * Peer name to the callback tables it subscribed with; peersSubscribedTo searches the values
     * of these tables for an id.
     */
    private Map<String, Set<Hashtable>> _subscriptionsFromPeers = new Hashtable<String, Set<Hashtable>>();
    /**
     * Peer name to callback key to the set of tables registered under that key, filled by
     * subscribeToPeerDirectory.
     */
    private HashMap<String, Map<String, Set<Hashtable>>> _subscriptionsToPeers = new HashMap<String, Map<String, Set<Hashtable>>>();
    /**
     * One proxy helper per entity name, created by forwarderTo on first use. A guard's entry is
     * dropped when it registers again, so its new locator is used.
     */
    private Map<String, MethodCallProxyHelper> _forwarders = new Hashtable<String, MethodCallProxyHelper>();
    /**
     * Incremented once per committed policy update, including the one a snapshot restore makes.
     */
    private int _policyUpdateCount = 0;
    /**
     * Starts at construction time, so a guard with an older timestamp is told to synchronize even
     * before any update.
     */
    private long _lastPolicyUpdate = System.currentTimeMillis();

    /**
     * Builds the directories in this VM. The service answers in-process calls at once and
     * remote ones after initialize.
     */
    public KAoSDirectoryService() {
        // Published before the directories are built, so getInstance already returns this service
        // while they are constructed.
        _localDirectoryService = this;
        _directory = new TableBasedKAoSDirectory();
        _ontologyDirectory = new OntologyBasedKAoSDirectory(this);
        _observableImpl = new KAoSObservableImpl(null, null, _name);
        _state = new DirectoryServiceState();
        // Writing the snapshot with no name and no actions is how the persistence manager saves
        // the state. An IOException is logged, not thrown.
        _persistenceManager = new DSPersistenceManager(_state) {
            public void saveState() {
                try {
                    writeSnapshot(null, null);
                } catch (IOException e) {
                    _logger.logMessage("saveState: unable to write snapshot " + _snapshotFile, e, 2);
                }
            }
        };
        // The precomputer gets this service before the conflict manager and the ontology set-up,
        // which come next.
        ClassPreComputer.setDirectorRef(this);
        _policyConflictManager = new PolicyConflictManager(this);
        // A reasoning failure in set-up is logged and the service is still constructed, without a
        // working ontology.
        try {
            _ontologyDirectory.setUp();
        } catch (OntologyService.ReasoningException e) {
            _logger.logMessage("KAoSDirectoryService: ontology set up failed", e, 2);
        }
    }

    /**
     * Returns the most recently constructed service in this VM, or null if none has been built
     * yet.
     */
    public static KAoSDirectoryService getInstance() {
        return _localDirectoryService;
    }

    /** The registration tables, for in-process queries of the location tree. */
    public TableBasedKAoSDirectory getTableDirectory() {
        return _directory;
    }

    /**
     * Binds the service to the transport of the given root under the locator that the boot file
     * names (agent-directory-service / directory-service-locator), or under the service name,
     * registers it with the DSCoordinator when one is configured, and restores the snapshot.
     *
     * @param root service root of the transport
     * @param name name of this directory service
     * @param useJTP whether the ontology reasoner backs the directory
     * @param site name of the deployment, only logged
     */
    public void initialize(KAoSServiceRoot root, String name, boolean useJTP, String site) throws Exception {
        // A null name keeps the current one, which is DEFAULT_NAME unless a subclass changed it.
        if (name != null)
            _name = name;
        _useJTP = useJTP;
        root.setRootType(KAoSServiceRoot.DIRECTORY_SERVICE_ROOT);
        _transportSystem = root.getTransportSystem();
        // Only a null first transport service is caught here. An empty array fails inside
        // acquireMessageTransportService.
        MessageTransportService mts = acquireMessageTransportService();
        if (mts == null)
            throw new Exception("No message transport service for the directory service " + _name);

        JasBean env = obtainEntityEnv();
        if (env == null)
            env = new JasBeanImpl();
        String locatorName = null;
        // With the default environment the key is the constant itself, so the name is looked up in
        // the ADS boot properties under "javax.agent.service." followed by that constant. If the
        // key, the properties or the entry is missing, the locator is named after the service.
        String locatorKey = (String) env.get(TCPMessageTransportService.DIRECTORY_SERVICE_LOCATOR);
        if (locatorKey != null) {
            ServiceProperties props = SystemBooter.getProperties(SystemBooter.ADS_TYPE);
            if (props != null)
                locatorName = (String) props.get("javax.agent.service." + locatorKey);
        }
        if (locatorName == null)
            locatorName = _name;
        env.set("locatorName", locatorName);
        env.set("isLocal", "true");
        env.set(KAoSConstants.NAME, _name);

        // The observable is rebuilt after the binding, with this handler's transport and locator.
        Locator locator = super.initialize(mts, env);
        _observableImpl = new KAoSObservableImpl(myMts, myLocator, _name);
        logDomainEvents("Directory service " + _name + " (" + site + ", useJTP=" + useJTP + ") bound to " + locator);

        // The snapshot is restored before the coordinator hears of the service. The restored
        // registrations and policies already pass through the new observable.
        loadSnapshot();
        registerWithCoordinator();
    }

    /** Returns the first message transport service of the transport system. */
    public MessageTransportService acquireMessageTransportService() throws Exception {
        if (_transportSystem == null)
            throw new Exception("TransportSystem is null; cannot acquire MessageTransportService!");
        // An empty array throws ArrayIndexOutOfBoundsException. A null first entry is returned and
        // rejected by initialize.
        return _transportSystem.getMessageTransportServices()[0];
    }

    /** The naming and transport information of this service; the locator name is added to it. */
    protected JasBean obtainEntityEnv() {
        JasBeanImpl env = new JasBeanImpl();
        // The key maps to itself. initialize uses the value as the suffix of the boot property
        // that names the locator, and a subclass can override this method to name another.
        env.set(TCPMessageTransportService.DIRECTORY_SERVICE_LOCATOR, TCPMessageTransportService.DIRECTORY_SERVICE_LOCATOR);
        return env;
    }

    public void logDomainEvents(String logEvents) {
        _logger.logMessage(logEvents, 4);
    }

    /** Reports the progress of a long operation (ontology loading, policy commits). */
    public void sendStatusUpdate(String operation, String text) {
        _logger.logMessage(operation + ": " + text, 4);
        // The condition holds the operation name. Observers of KPAT_MESSAGE_UPDATE receive the
        // text as the update.
        Hashtable condition = new Hashtable();
        condition.put("operation", operation);
        notify(KAoSConstants.KPAT_MESSAGE_UPDATE, condition, text);
    }

    /**
     * Tells the DSCoordinator named in the boot file about this service, unless the boot file
     * says use-coordinator false, on a thread of its own so that an absent coordinator does not
     * hold up the start.
     */
    protected void registerWithCoordinator() {
        ServiceProperties props = SystemBooter.getProperties(SystemBooter.ADS_TYPE);
        // Only the exact string "false" turns registration off; missing properties or any other
        // value go ahead.
        if (props != null && "false".equals(props.get(KAoSAgentDirectoryServiceProxy.USE_COORDINATOR)))
            return;
        final Locator coordinatorLocator;
        // A locator that cannot be created counts as no coordinator configured. This is logged
        // only at the lowest level shown, and the start continues.
        try {
            JasBeanImpl coordinatorEnv = new JasBeanImpl();
            coordinatorEnv.set("locatorName", DirectoryServiceCoordinator.LOCATOR_NAME);
            coordinatorLocator = myMts.newLocalLocator(coordinatorEnv);
        } catch (Exception e) {
            _logger.logMessage("registerWithCoordinator: no DSCoordinator configured", 4);
            return;
        }
        // Built on this thread from the name and the already bound locator, then only read by the
        // registration thread.
        final DefaultKAoSAgentDescription myDescription = new DefaultKAoSAgentDescription();
        myDescription.setEntityNameAsString(_name);
        myDescription.setAgentNickname(_name);
        myDescription.addLocator(myLocator);
        Thread registration = new Thread("DSCoordinatorRegistration") {
            public void run() {
                DSCoordinatorProxy coordinator = new DSCoordinatorProxy();
                // A proxy that cannot be initialized ends the thread without any log entry.
                if (!coordinator.initialize(myMts, null, coordinatorLocator, DirectoryServiceCoordinator.LOCATOR_NAME))
                    return;
                try {
                    coordinator.register(myDescription);
                    logDomainEvents("Directory service " + _name + " registered with the DSCoordinator");
                } catch (DirectoryFailure e) {
                    _logger.logMessage("registerWithCoordinator: DSCoordinator not reached", e, 3);
                }
            }
        };
        // As a daemon, a registration still waiting for an absent coordinator does not keep the VM
        // running.
        registration.setDaemon(true);
        registration.start();
    }

    /** Updates from the DSCoordinator about the other directory services. */
    public void update(String observableId, String updateType, Object updateCondition, Object updateValue) {
        // Only registration updates carrying an agent description count. Updates about this
        // service itself, or with no name, are ignored.
        if (!DirectoryServiceCoordinator.DS_REGISTRATION_UPDATE.equals(updateType)
                || !(updateValue instanceof KAoSAgentDescription))
            return;
        KAoSAgentDescription ds = (KAoSAgentDescription) updateValue;
        String dsName = ds.getEntityNameAsString();
        if (dsName == null || dsName.equals(_name))
            return;
        // Only a Map condition whose registration type is "Deregistration" removes the peer. Any
        // other condition adds it or replaces it, so a repeated registration of "DS2" just
        // overwrites its description.
        if (updateCondition instanceof Map
                && "Deregistration".equals(((Map) updateCondition).get(DirectoryServiceCoordinator.REGISTRATION_TYPE)))
            _peerDirectories.remove(dsName);
        else
            _peerDirectories.put(dsName, ds);
    }

    /**
     * Observers are identified by this service's name.
     */
    public String getID() {
        return _name;
    }

    /* ------------------------ AgentDirectoryService ------------------------ */

    public ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure {
        return _directory.getServiceProperties();
    }

    public void setServiceProperties(ServiceProperties serviceProps) throws ServiceException, ServiceFailure {
        _directory.setServiceProperties(serviceProps);
    }

    public AgentDescription createAgentDescription() {
        return new DefaultKAoSAgentDescription();
    }

    /**
     * The tables are updated first, so an AlreadyRegisteredException leaves everything else
     * untouched. An ontology that does not know the entity's type is only logged, and the
     * registration still stands in the tables.
     */
    public void register(AgentDescription agentDesc) throws AlreadyRegisteredException, DirectoryFailure {
        _directory.register(agentDesc);
        try {
            _ontologyDirectory.register(agentDesc);
        } catch (QueryState.UnknownConceptException e) {
            _logger.logMessage("register: ontology does not know " + agentDesc, e, 3);
        }
        _persistenceManager.stateChanged(new RegistrationUpdate(agentDesc, RegistrationUpdate.ADDED));
        fireDirectoryEvent(KAoSConstants.REGISTRATION_UPDATE, agentDesc);
        notify(KAoSConstants.REGISTRATION_UPDATE, new Hashtable(), agentDesc);
        // A registering guard loses any cached forwarder, so the next call reaches its new
        // locator. It then receives the full precomputed policy list, and the call waits for the
        // guard. Any other entity description makes every guard refresh its instance sets, since
        // the new entity may belong to their classes.
        if (agentDesc instanceof KAoSGuardDescription) {
            _forwarders.remove(((KAoSGuardDescription) agentDesc).getEntityNameAsString());
            sendToGuard((KAoSGuardDescription) agentDesc, "setPolicies", precomputed(_ontologyDirectory.getPolicies()));
        } else if (agentDesc instanceof KAoSEntityDescription)
            sendInstancesToGuards();
    }

    /**
     * Failures from the ontology propagate after the tables have already dropped the entry. No
     * message goes to guards here.
     */
    public void deregister(AgentDescription agentDesc) throws NotRegisteredException, DirectoryFailure {
        _directory.deregister(agentDesc);
        _ontologyDirectory.deregister(agentDesc);
        _persistenceManager.stateChanged(new RegistrationUpdate(agentDesc, RegistrationUpdate.REMOVED));
        fireDirectoryEvent(KAoSConstants.DEREGISTRATION_UPDATE, agentDesc);
        notify(KAoSConstants.DEREGISTRATION_UPDATE, new Hashtable(), agentDesc);
    }

    /**
     * Observers are not notified of a modification; only directory-event listeners hear of it.
     */
    public void modify(AgentDescription agentDesc) throws NotRegisteredException, DirectoryFailure {
        _directory.modify(agentDesc);
        _ontologyDirectory.modify(agentDesc);
        _persistenceManager.stateChanged(new RegistrationUpdate(agentDesc, RegistrationUpdate.MODIFIED));
        fireDirectoryEvent(KAoSConstants.MODIFY_REGISTRATION_REQUEST, agentDesc);
    }

    public AgentDescription[] search(AgentDescription agentDesc) throws SearchException, DirectoryFailure {
        return _directory.search(agentDesc);
    }

    public AgentDescription[] search(AgentDescription agentDesc, int maxResults) throws SearchException, DirectoryFailure {
        return _directory.search(agentDesc, maxResults);
    }

    /**
     * A null maxResults throws NullPointerException when unboxed.
     */
    public AgentDescription[] search(AgentDescription agentDesc, Integer maxResults) throws SearchException, DirectoryFailure {
        return search(agentDesc, maxResults.intValue());
    }

    /* ------------------------ DomainDirectoryService ------------------------ */

    public boolean isEntityInDomain(String entityName, String domainName) throws DirectoryFailure {
        // The tables take the domain first, so the two arguments are passed in reverse order.
        return _directory.isEntityInDomain(domainName, entityName);
    }

    public List<AgentDescription> getAllAgentsInDirectory() throws DirectoryFailure {
        return _directory.getAllAgentsInDirectory();
    }

    public List<AgentDescription> getAllAgentsInDomain(String domainName) throws DirectoryFailure {
        return _directory.getAllAgentsInDomain(domainName);
    }

    public List<DomainDescription> getAllDomainsInDirectory() throws DirectoryFailure {
        return _directory.getAllDomainsInDirectory();
    }

    public List<DomainDescription> getAllGuardsInDirectory() throws DirectoryFailure {
        return _directory.getAllGuardsInDirectory();
    }

    public List<DomainDescription> getDomainDescriptionsForGuard(String guardName) throws DirectoryFailure {
        return _directory.getDomainDescriptionsForGuard(guardName);
    }

    public Map getDomainStructure(String domainName) throws DirectoryFailure {
        return _directory.getDomainStructure(domainName);
    }

    public AgentDescription getAgentDescription(String name) throws NotRegisteredException {
        return _directory.getAgentDescription(name);
    }

    /**
     * The search template carries only the entity name. Of several matches only the first is used,
     * and it must be an agent description.
     */
    public KAoSAgentDescription getAgentDescriptionForAgentID(String agentID) throws SearchException, DirectoryFailure {
        DefaultKAoSAgentDescription ad = new DefaultKAoSAgentDescription();
        ad.setEntityNameAsString(agentID);
        AgentDescription[] found = search(ad);
        if (found == null || found.length == 0)
            throw new SearchException("Agent not found: " + agentID);
        if (!(found[0] instanceof KAoSAgentDescription))
            throw new SearchException("Not an agent: " + agentID);
        return (KAoSAgentDescription) found[0];
    }

    public void removeExecEnv(String execEnvName) throws DirectoryFailure {
        // Both directories drop the execution environment; the tables go first.
        _directory.removeExecEnv(execEnvName);
        _ontologyDirectory.removeExecEnv(execEnvName);
    }

    public List<String> getRootDomains() throws DirectoryFailure {
        return _directory.getRootDomains();
    }

    public List<String> getSubdomains(String domainName) throws DirectoryFailure {
        return _directory.getSubdomains(domainName);
    }

    public DomainDescription getDomainDescription(String domainName) throws DirectoryFailure {
        return _directory.getDomainDescription(domainName);
    }

    public Vector getDomainNames() throws DirectoryFailure {
        return _directory.getDomainNames();
    }

    public Vector getGuardDescriptionsForEntity(String entityName) throws DirectoryFailure {
        return _directory.getGuardDescriptionsForEntity(entityName);
    }

    public Set<String> getPeerDirectories() throws DirectoryFailure {
        // A copy, so callers cannot change the peer map through it.
        return new HashSet<String>(_peerDirectories.keySet());
    }

    /**
     * The nested map and sets are created on first use. Each entry of callback adds its table
     * under its key, and since the tables sit in a HashSet, an equal table subscribed twice is
     * kept once.
     */
    public void subscribeToPeerDirectory(String peerDirectoryName, Map<String, Hashtable> callback) throws DirectoryFailure {
        Map<String, Set<Hashtable>> subscriptions = _subscriptionsToPeers.get(peerDirectoryName);
        if (subscriptions == null) {
            subscriptions = new Hashtable<String, Set<Hashtable>>();
            _subscriptionsToPeers.put(peerDirectoryName, subscriptions);
        }
        for (Map.Entry<String, Hashtable> entry : callback.entrySet()) {
            Set<Hashtable> set = subscriptions.get(entry.getKey());
            if (set == null) {
                set = new HashSet<Hashtable>();
                subscriptions.put(entry.getKey(), set);
            }
            set.add(entry.getValue());
        }
    }

    /**
     * An unknown peer is ignored. Emptied sets and maps stay in place.
     */
    public void unsubscribeToPeerDirectory(String peerDirectoryName, Map<String, Hashtable> callback) throws DirectoryFailure {
        Map<String, Set<Hashtable>> subscriptions = _subscriptionsToPeers.get(peerDirectoryName);
        if (subscriptions == null)
            return;
        for (Map.Entry<String, Hashtable> entry : callback.entrySet()) {
            Set<Hashtable> set = subscriptions.get(entry.getKey());
            if (set != null)
                set.remove(entry.getValue());
        }
    }

    /**
     * Both getters return the live maps, not copies, so changes a caller makes show up in the
     * service.
     */
    public Map<String, Set<Hashtable>> getSubscriptionsFromPeers() throws DirectoryFailure {
        return _subscriptionsFromPeers;
    }

    public HashMap<String, Map<String, Set<Hashtable>>> getSubscriptionsToPeers() throws DirectoryFailure {
        return _subscriptionsToPeers;
    }

    /* ------------------------ DirectoryEventNotifier ------------------------ */

    public void addEventListener(DirectoryEventListener l) throws DirectoryFailure {
        _eventListeners.add(l);
    }

    public void removeEventListener(DirectoryEventListener l) throws DirectoryFailure {
        _eventListeners.remove(l);
    }

    /**
     * Duplicate locators are kept. removeRemoteEventListener removes one occurrence at a time, the
     * first.
     */
    public void addRemoteEventListener(Locator loc) throws DirectoryFailure {
        _remoteEventListeners.add(loc);
    }

    public void removeRemoteEventListener(Locator loc) throws DirectoryFailure {
        _remoteEventListeners.remove(loc);
    }

    private void fireDirectoryEvent(String eventName, AgentDescription desc) {
        // With no listener of either kind, no event is built.
        if (_eventListeners.isEmpty() && _remoteEventListeners.isEmpty())
            return;
        EventProperties props = new EventProperties(eventName);
        // Entity events carry the entity's name and type, domain events the domain name;
        // properties whose value is null are left out.
        if (desc instanceof KAoSEntityDescription) {
            KAoSEntityDescription ed = (KAoSEntityDescription) desc;
            if (ed.getEntityNameAsString() != null)
                props.put(EventProperties.ENTITY_INSTANCE, ed.getEntityNameAsString());
            if (ed.getEntityType() != null)
                props.put(EventProperties.ENTITY_CLASS, ed.getEntityType());
        } else if (desc instanceof DomainDescription && ((DomainDescription) desc).getDomainName() != null) {
            props.put(EventProperties.ENTITY_INSTANCE, ((DomainDescription) desc).getDomainName());
        }
        DirectoryEvent event = new DirectoryEvent(eventName, _name, props);
        // Local listeners each decide through isListeningForEvent. Remote locators get every
        // event, and an unreachable one is logged without stopping the others.
        for (DirectoryEventListener l : new ArrayList<DirectoryEventListener>(_eventListeners)) {
            if (l.isListeningForEvent(event))
                l.receiveDirectoryEvent(event);
        }
        for (Locator loc : new ArrayList<Locator>(_remoteEventListeners)) {
            try {
                myMts.sendMessage(MsgUtils.wrapObject(myLocator, loc, _name, "DirectoryEventListener", "inform",
                        new DirectoryEventMsg(event)));
            } catch (Exception e) {
                _logger.logMessage("fireDirectoryEvent: unable to reach " + loc, e, 3);
            }
        }
    }

    /* ------------------------ KAoSObservable ------------------------ */

    public void registerObserver(String updateType, Object updateCondition, KAoSObserver observer) {
        // All three observable calls go to whichever observable is current, so observers
        // registered before initialize sit with the constructor's instance.
        _observableImpl.registerObserver(updateType, updateCondition, observer);
    }

    public void deregisterObserver(String updateType, Object updateCondition, KAoSObserver observer) {
        _observableImpl.deregisterObserver(updateType, updateCondition, observer);
    }

    public void notify(String updateType, Object updateCondition, Object update) {
        _observableImpl.notify(updateType, updateCondition, update);
    }

    /**
     * Hands a request on to the entity it is addressed to (a guard, for its logs and state) and
     * returns that entity's answer. The request arrives as an argument, that is as a plain Msg.
     */
    public Object waitForForwardingRequest(String entityName, Msg forwarded) throws Exception {
        // Wrapping the forwarded Msg gives access to the method name and arguments it holds.
        MethodCallRequestMsg request = new MethodCallRequestMsg(forwarded);
        MethodCallProxyHelper forwarder = _forwarders.get(entityName);
        // An entity without a cached forwarder is searched first as a guard, then as an agent. The
        // first match's first locator is used.
        if (forwarder == null) {
            DefaultKAoSAgentDescription searched = new DefaultKAoSAgentDescription();
            searched.setEntityNameAsString(entityName);
            searched.setEntityType(KAoSConstants.GUARD);
            AgentDescription[] found = search(searched);
            if (found.length == 0) {
                searched.setEntityType(KAoSConstants.AGENT);
                found = search(searched);
            }
            if (found.length == 0)
                throw new SearchException("Entity not found: " + entityName);
            forwarder = forwarderTo(entityName, found[0].getLocators()[0]);
        }
        // A fresh request with only the method name and arguments goes out, and this thread waits
        // for the answer. An exception raised by the target is rethrown to the caller here.
        MethodCallResultMsg result = forwarder.sendAndGetResult(
                new MethodCallRequestMsg(request.getMethodName(), request.getArgs()));
        if (result.getException() != null)
            throw result.getException();
        return result.getResult();
    }

    private MethodCallProxyHelper forwarderTo(String entityName, Locator locator) throws DirectoryFailure {
        // A forwarder is cached only after its handler initializes. After a failure nothing is
        // stored, and the next call tries again.
        MethodCallProxyHelper forwarder = _forwarders.get(entityName);
        if (forwarder == null) {
            forwarder = new MethodCallProxyHelper();
            if (!new MethodCallProxyHandler(forwarder).initialize(myMts, null, locator, entityName))
                throw new DirectoryFailure("Unable to reach " + entityName);
            _forwarders.put(entityName, forwarder);
        }
        return forwarder;
    }

    /**
     * Calls a method of a registered guard through its forwarder and waits for it, so that the
     * guards hold the change when the call that made it returns. A guard not reached is logged.
     */
    private Object sendToGuard(KAoSGuardDescription guard, String methodName, Object... args) {
        try {
            // The varargs become the argument Vector of the call. The call blocks until the guard
            // answers.
            MethodCallResultMsg result = forwarderTo(guard.getEntityNameAsString(), guard.getLocators()[0])
                    .sendAndGetResult(new MethodCallRequestMsg(methodName, new Vector(Arrays.asList(args))));
            if (result.getException() != null)
                throw result.getException();
            return result.getResult();
        } catch (Exception e) {
            _logger.logMessage(methodName + " not sent to the guard " + guard.getEntityNameAsString(), e, 2);
            return null;
        }
    }

    /**
     * Guards keep the instances of the classes that their policies range over, as precomputed;
     * when an entity gets a type, each guard gets the current instances of those classes.
     */
    private void sendInstancesToGuards() throws DirectoryFailure {
        // Each guard is asked for its ranges and then sent one update per distinct range class. A
        // guard that cannot be reached returns null ranges and is skipped.
        for (Object guard : getAllGuardsInDirectory()) {
            List<String> ranges = (List<String>) sendToGuard((KAoSGuardDescription) guard, "getClassRangesOfInterest");
            if (ranges != null)
                for (String cls : new HashSet<String>(ranges))
                    try {
                        Set<String> instances = getInstancesOf(cls);
                        // A class this ontology does not hold, such as the one a policy builds for the
                        // instances it lists, comes back as itself: the guard keeps the policy's list.
                        if (!instances.contains(cls))
                            sendToGuard((KAoSGuardDescription) guard, "updateInstanceOfClass", cls, new HashSet<String>(instances));
                    } catch (QueryState.UnknownConceptException e) {
                        _logger.logMessage("sendInstancesToGuards: unknown class " + cls, e, 3);
                    }
        }
    }

    /** Guards decide on the PolicyInformation that precomputation attaches to a copy of each policy. */
    private List<PolicyMsg> precomputed(List<PolicyMsg> policies) {
        // The list passed in is left as it is. The new list holds, in order, what
        // precomputePolicyMsg returns for each policy.
        List<PolicyMsg> copies = new ArrayList<PolicyMsg>();
        for (PolicyMsg pm : policies)
            copies.add(PolicyPreComputer.precomputePolicyMsg(pm));
        return copies;
    }

    /**
     * A request that carries the forwarding symbol is meant for the entity it names (a guard): it
     * is answered through waitForForwardingRequest, as LocalServlet does for the GUI.
     */
    public void receiveMessage(TransportMessage incoming) {
        Msg content = MsgUtils.unwrapMsgContent(incoming);
        String target = null;
        if (content instanceof MethodCallRequestMsg) {
            // A request without the symbol throws SymbolNotFoundException, which leaves target
            // null. The message is then handled as an ordinary method call.
            try {
                target = (String) content.getSymbol(KAoSConstants.FORWARDING_REQUEST);
            } catch (SymbolNotFoundException e) {
            }
        }
        if (target == null) {
            super.receiveMessage(incoming);
            return;
        }
        MethodCallRequestMsg request = (MethodCallRequestMsg) content;
        // The original request becomes the second argument of a local waitForForwardingRequest
        // call. Keeping its sequence id lets the sender match the answer to its request.
        Vector args = new Vector(2);
        args.add(target);
        args.add(request);
        MethodCallResultMsg result = myHelper.satisfyRequest(
                new MethodCallRequestMsg(request.getSequenceId(), "waitForForwardingRequest", args, null));
        AclMessage aclMsg = MsgUtils.getAclMessage(incoming);
        AcrAgentName senderName = (aclMsg == null) ? new AcrAgentName("") : aclMsg.getSender();
        // An answer is sent whether or not the sender asked for one. A non-ACL message gets an
        // empty sender name.
        try {
            myMts.sendMessage(MsgUtils.wrapObject(myLocator, incoming.getSender(), new AcrAgentName(myNickName), senderName,
                    "inform", result));
        } catch (Exception e) {
            _logger.logMessage("receiveMessage: result of a forwarded request not sent", e, 2);
        }
    }

    /* ------------------------ ontology ------------------------ */

    public void loadOntology(String url) throws OntologyService.ReasoningException, DirectoryFailure {
        _ontologyDirectory.loadOntology(url);
        // Observers get the URL as the update, once the load has succeeded.
        notify(KAoSConstants.ONTOLOGY_UPDATE, new Hashtable(), url);
    }

    public Set<String> loadOntology(String url, boolean includeImports) throws OntologyService.ReasoningException, IOException, DirectoryFailure {
        Set<String> loaded = _ontologyDirectory.loadOntology(url, includeImports);
        notify(KAoSConstants.ONTOLOGY_UPDATE, new Hashtable(), url);
        return loaded;
    }

    /**
     * A null includeImports throws NullPointerException when unboxed.
     */
    public Set<String> loadOntology(String url, Boolean includeImports) throws OntologyService.ReasoningException, IOException, DirectoryFailure {
        return loadOntology(url, includeImports.booleanValue());
    }

    public void addOntologicalTypeToEntity(String entityName, String ontologicalType, String nameSpace)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        _ontologyDirectory.addOntologicalTypeToEntity(entityName, ontologicalType, nameSpace);
        // The record keeps the entity and class but not the namespace, so loadSnapshot replays it
        // with a null namespace. Guards are refreshed after every addition.
        _persistenceManager.stateChanged(new DeclaredInstance(entityName, ontologicalType));
        sendInstancesToGuards();
    }

    public void removeOntologicalTypeFromEntity(String entityName, String ontologicalType)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        // Guards get the new instance sets, just as after an addition.
        _ontologyDirectory.removeOntologicalTypeFromEntity(entityName, ontologicalType);
        sendInstancesToGuards();
    }

    public void addPropertyToEntity(String entityName, String property, String value, String entityType)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        _ontologyDirectory.addPropertyToEntity(entityName, property, value, entityType);
    }

    public void removePropertyFromEntity(String entityName, String property, String value)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        _ontologyDirectory.removePropertyFromEntity(entityName, property, value);
    }

    public void modifyEntityProperties(String entityName, List<Property> propvalsowners)
            throws DirectoryFailure, NotRegisteredException, ModificationException {
        // The tables are changed before the ontology, so an exception from the tables leaves the
        // ontology unchanged.
        _directory.modifyEntityProperties(entityName, propvalsowners);
        _ontologyDirectory.modifyEntityProperties(entityName, propvalsowners);
    }

    public Set<String> getFilteredNamespaces() throws DirectoryFailure {
        return _ontologyDirectory.getFilteredNamespaces();
    }

    public void addFilteredNamespace(String namespace) throws DirectoryFailure {
        _ontologyDirectory.addFilteredNamespace(namespace);
    }

    public void removeFilteredNamespace(String namespace) throws DirectoryFailure {
        _ontologyDirectory.removeFilteredNamespace(namespace);
    }

    public List<SerializableOntModelImpl> getConstructedOntologyStructures() throws DirectoryFailure {
        return _ontologyDirectory.getConstructedOntologyStructures();
    }

    public SerializableOntModelImpl getConstructedOntologyStructure(String structName)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, IOException, DirectoryFailure {
        return _ontologyDirectory.getConstructedOntologyStructure(structName);
    }

    public void addConstructedOntologyStructures(List<SerializableOntModelImpl> constructedOntStructures)
            throws OntologyService.ReasoningException, IOException, DirectoryFailure {
        // Structures are added one at a time. The first exception stops the loop, and the
        // structures already added stay.
        for (SerializableOntModelImpl structure : constructedOntStructures)
            addConstructedOntologyStructure(structure);
    }

    public void addConstructedOntologyStructure(SerializableOntModelImpl constuctedOntStructure)
            throws OntologyService.ReasoningException, IOException, DirectoryFailure {
        _ontologyDirectory.addConstructedOntologyStructure(constuctedOntStructure);
        // The structure is handed to the ontology directory even when null. Only a non-null one is
        // recorded for the snapshot and announced to observers.
        if (constuctedOntStructure != null) {
            _persistenceManager.stateChanged(new LoadedOntology(constuctedOntStructure, Boolean.FALSE));
            notify(KAoSConstants.ONTOLOGY_UPDATE, new Hashtable(), constuctedOntStructure);
        }
    }

    public void removeConstructedOntologyStructure(String constuctedOntStructName) throws DirectoryFailure {
        _ontologyDirectory.removeConstructedOntologyStructure(constuctedOntStructName);
    }

    public void removeConstructedOntologyStructures(List<String> constuctedOntStructureNames) throws DirectoryFailure {
        _ontologyDirectory.removeConstructedOntologyStructures(constuctedOntStructureNames);
    }

    public Set<String> getListOfLoadedOntologies() throws DirectoryFailure {
        return _ontologyDirectory.getListOfLoadedOntologies();
    }

    public Set<String> getAllNamespaces() throws DirectoryFailure {
        return _ontologyDirectory.getAllNamespaces();
    }

    public boolean testTrue(String instance, String property, String value)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.testTrue(instance, property, value);
    }

    public Set<String> askQuery(String query, String queryLanguage) throws OntologyService.ReasoningException, DirectoryFailure {
        return _ontologyDirectory.askQuery(query, queryLanguage);
    }

    public String getUniqueValueForProperty(String instance, String property)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getUniqueValueForProperty(instance, property);
    }

    public Set<String> getValuesForProperty(String instance, String property)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getValuesForProperty(instance, property);
    }

    public Set<String> getResourcesWithValueForProperty(String property, String value)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getResourcesWithValueForProperty(property, value);
    }

    public List<String> getPropertiesApplicableTo(String concept)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getPropertiesApplicableTo(concept);
    }

    public String getRangeOnPropertyForClass(String property, String entity)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getRangeOnPropertyForClass(property, entity);
    }

    public OntClassDescription getClassDesc(String aConcept)
            throws QueryState.UnknownConceptException, DirectoryFailure, OntologyService.ReasoningException {
        return _ontologyDirectory.getClassDesc(aConcept);
    }

    public OntInstanceDescription getIndividualDesc(String aConcept) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getIndividualDesc(aConcept);
    }

    public Set<String> getOntologyTypesOfIndividual(String individual) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getOntologyTypesOfIndividual(individual);
    }

    public Set<String> getInstancesOf(String className) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getInstancesOf(className);
    }

    public Set<String> getSuperClassesOf(String className) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getSuperClassesOf(className);
    }

    public Set<String> getSubClassesOf(String className) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getSubClassesOf(className);
    }

    public Set<String> getImmediateSubClassesOf(String className) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getImmediateSubClassesOf(className);
    }

    public Set<String> getSuperPropertiesOf(String aConcept) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getSuperPropertiesOf(aConcept);
    }

    public Set<String> getSubPropertiesOf(String aConcept) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getSubPropertiesOf(aConcept);
    }

    public boolean areClassesDisjoint(String classA, String classB)
            throws OntologyService.ReasoningException, DirectoryFailure, QueryState.UnknownConceptException {
        return _ontologyDirectory.areClassesDisjoint(classA, classB);
    }

    public Set<String> getClassesDefInNamespace(String namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure {
        return _ontologyDirectory.getClassesDefInNamespace(namespace);
    }

    public Set<String> getPropertiesDefInNamespace(String namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure {
        return _ontologyDirectory.getPropertiesDefInNamespace(namespace);
    }

    public Set<String> getInstancesDefInNamespace(String namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure {
        return _ontologyDirectory.getInstancesDefInNamespace(namespace);
    }

    public Set<String> getNamspacesImportedByNamespace(String namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure {
        return _ontologyDirectory.getNamspacesImportedByNamespace(namespace);
    }

    public Set<String> getOntologyDefinitionForConcept(String aConcept) throws QueryState.UnknownNamespaceException, DirectoryFailure {
        return _ontologyDirectory.getOntologyDefinitionForConcept(aConcept);
    }

    public Set<String> getIndividualActors(String actorClassURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getIndividualActors(actorClassURI);
    }

    public Set<String> getClassesOfActors(String individualActorURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getClassesOfActors(individualActorURI);
    }

    public Set<String> getIndividualPlaces(String placeClassURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getIndividualPlaces(placeClassURI);
    }

    public Set<String> getClassesOfPlaces(String individualPlaceURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getClassesOfPlaces(individualPlaceURI);
    }

    public Set<String> getIndividualGroups(String groupClassURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getIndividualGroups(groupClassURI);
    }

    public Set<String> getClassesOfGroups(String individualGroupURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getClassesOfGroups(individualGroupURI);
    }

    public Set<String> getIndividualResources(String resourceClassURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getIndividualResources(resourceClassURI);
    }

    public Set<String> getClassesOfResources(String individualResourceURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getClassesOfResources(individualResourceURI);
    }

    public ActionClassDescription getActionDesc(String actionClassURI) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getActionDesc(actionClassURI);
    }

    public Set<String> getActionsActorCanPerform(String actor) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getActionsActorCanPerform(actor);
    }

    public Set<ActionClassDescription> getActionsDescActorCanPerform(String actor) throws QueryState.UnknownConceptException, DirectoryFailure {
        return _ontologyDirectory.getActionsDescActorCanPerform(actor);
    }

    public boolean areClassesRelated(KAoSOntClassBuilder firstClass, KAoSRoleValueMapContainer firstRVMContainer,
            KAoSOntClassBuilder secondClass, KAoSRoleValueMapContainer secondRVMContainer) {
        return _ontologyDirectory.areClassesRelated(firstClass, firstRVMContainer, secondClass, secondRVMContainer);
    }

    /* ------------------------ XML schemas ------------------------ */

    public void putMultipleSchema(List<XMLSchemaContainer> multipleSchema) throws DirectoryFailure {
        _ontologyDirectory.putMultipleSchema(multipleSchema);
    }

    public List<XMLSchemaContainer> getAllSchema() throws DirectoryFailure {
        return _ontologyDirectory.getAllSchema();
    }

    public void putSchema(String schemaName, String schemaDef) throws DirectoryFailure {
        _ontologyDirectory.putSchema(schemaName, schemaDef);
    }

    public List<String> getSchema(String schemaName) throws DirectoryFailure, DatatypeException {
        return _ontologyDirectory.getSchema(schemaName);
    }

    public void removeSchema(String schemaName) throws DirectoryFailure, DatatypeException {
        _ontologyDirectory.removeSchema(schemaName);
    }

    /* ------------------------ policies ------------------------ */

    /**
     * Applies the precedence policies, commits the changes to the policy directory (a conflict
     * goes back to the caller after the conflict manager has seen it), records them in the state
     * and tells the policy listeners.
     */
    public void updatePolicies(List<PolicyMsg> addedPolicies, List<PolicyMsg> changedPolicies, List<PolicyMsg> deletedPolicies)
            throws PolicyManagement.PolicyRelationException, ServiceFailure {
        // Null lists become empty ones, so every later step can iterate all three lists.
        if (addedPolicies == null)
            addedPolicies = new ArrayList<PolicyMsg>();
        if (changedPolicies == null)
            changedPolicies = new ArrayList<PolicyMsg>();
        if (deletedPolicies == null)
            deletedPolicies = new ArrayList<PolicyMsg>();
        // removed starts as a copy of the deletions, so whatever precedence does to it leaves the
        // caller's list alone.
        List<PolicyMsg> removed = new ArrayList<PolicyMsg>(deletedPolicies);
        try {
            _policyConflictManager.applyPolicyPrecedence(addedPolicies, changedPolicies, removed);
        } catch (URISyntaxException e) {
            throw new DirectoryFailure("Policy precedence failed", e);
        }
        try {
            // The ontology gets its own copy of removed. On a relation conflict the conflict
            // manager decides what is thrown, and nothing after this point runs: no persistence,
            // no count, no listener, guard or observer.
            _ontologyDirectory.updatePolicies(addedPolicies, changedPolicies, new ArrayList<PolicyMsg>(removed));
        } catch (PolicyManagement.PolicyRelationException ex) {
            throw _policyConflictManager.handlePolicyConflicts(ex);
        }
        // Persistence follows the order removals, changes, additions.
        _persistenceManager.removePolicies(removed);
        _persistenceManager.changePolicies(changedPolicies);
        _persistenceManager.addPolicies(addedPolicies);
        // The count and timestamp change only after a successful commit, so
        // isSynchronizationNeeded reacts only to committed updates.
        _policyUpdateCount++;
        _lastPolicyUpdate = System.currentTimeMillis();
        // Policy listeners get the lists as committed; only the guards get precomputed copies.
        for (PolicyListener l : new ArrayList<PolicyListener>(_policyListeners))
            l.updatePolicies(addedPolicies, changedPolicies, removed);
        List guards = getAllGuardsInDirectory();
        // Precomputation runs only when there is a guard. Removals go out as they are, and each
        // guard is waited on in turn.
        if (!guards.isEmpty()) {
            List<PolicyMsg> added = precomputed(addedPolicies), changed = precomputed(changedPolicies);
            for (Object guard : guards)
                sendToGuard((KAoSGuardDescription) guard, "updatePolicies", added, changed, removed);
        }
        // Observers get a table whose keys "added", "changed" and "removed" hold the three lists.
        Hashtable condition = new Hashtable();
        Hashtable update = new Hashtable();
        update.put("added", addedPolicies);
        update.put("changed", changedPolicies);
        update.put("removed", removed);
        notify(KAoSConstants.POLICY_UPDATE, condition, update);
    }

    public void addPolicy(String policyID) throws PolicyManagement.PolicyRelationException, ServiceFailure {
        // The id-only forms of adding and changing a policy always fail.
        throw new ServiceFailure("addPolicy takes a PolicyMsg; no policy text is kept under " + policyID);
    }

    public void addPolicy(PolicyMsg policy) throws PolicyManagement.PolicyRelationException, ServiceFailure {
        List<PolicyMsg> added = new ArrayList<PolicyMsg>();
        added.add(policy);
        updatePolicies(added, null, null);
    }

    public void addPolicies(List<PolicyMsg> policies) throws PolicyManagement.PolicyRelationException, ServiceFailure {
        // A copy of the given list goes in, so precedence works on that copy and not on the
        // caller's list.
        updatePolicies(new ArrayList<PolicyMsg>(policies), null, null);
    }

    public void changePolicy(String oldPolicyID, String newPolicyID) throws PolicyManagement.PolicyRelationException, ServiceFailure {
        throw new ServiceFailure("changePolicy takes a PolicyMsg; no policy text is kept under " + newPolicyID);
    }

    public void changePolicy(PolicyMsg policy) throws PolicyManagement.PolicyRelationException, ServiceFailure {
        List<PolicyMsg> changed = new ArrayList<PolicyMsg>();
        changed.add(policy);
        updatePolicies(null, changed, null);
    }

    public void changePolicies(List<PolicyMsg> policies) throws PolicyManagement.PolicyRelationException, ServiceFailure {
        updatePolicies(null, new ArrayList<PolicyMsg>(policies), null);
    }

    public void removePolicy(String policyID) throws ServiceFailure {
        // An id the ontology directory does not hold ends in ServiceFailure before any update.
        PolicyMsg policy = getPolicy(policyID);
        if (policy == null)
            throw new ServiceFailure("Unknown policy: " + policyID);
        removePolicy(policy);
    }

    public void removePolicy(PolicyMsg policy) throws ServiceFailure {
        List<PolicyMsg> removed = new ArrayList<PolicyMsg>();
        removed.add(policy);
        removePolicies(removed);
    }

    public void removePolicies(List<PolicyMsg> policies) throws ServiceFailure {
        try {
            // A relation conflict during removal reaches the caller wrapped in a ServiceFailure.
            updatePolicies(null, null, new ArrayList<PolicyMsg>(policies));
        } catch (PolicyManagement.PolicyRelationException e) {
            throw new ServiceFailure("Policy removal failed", e);
        }
    }

    public PolicyMsg getPolicy(String policyID) throws ServiceFailure {
        return _ontologyDirectory.getPolicy(policyID);
    }

    public List<PolicyMsg> getPolicies() throws ServiceFailure {
        return _ontologyDirectory.getPolicies();
    }

    public Map<String, Map<String, PolicyMsg>> getPoliciesByEntities() throws ServiceFailure {
        return _ontologyDirectory.getPoliciesByEntities();
    }

    /** With getInstances the policies of the types and places of the entity are included. */
    public List<PolicyMsg> getPoliciesFor(String type, boolean getInstances) throws ServiceFailure {
        // With getInstances every policy bearing on the type is returned, otherwise only the
        // policies stated directly for it.
        if (getInstances)
            return _ontologyDirectory.getAllPoliciesFor(type);
        return _ontologyDirectory.getDirectPoliciesFor(type);
    }

    /**
     * A null getInstances throws NullPointerException when unboxed.
     */
    public List<PolicyMsg> getPoliciesFor(String type, Boolean getInstances) throws ServiceFailure {
        return getPoliciesFor(type, getInstances.booleanValue());
    }

    public List<String> getPolicyIDsFor(String type, boolean getInstances) throws ServiceFailure {
        // Ids come in the order of the policy list.
        List<String> ids = new ArrayList<String>();
        for (PolicyMsg pm : getPoliciesFor(type, getInstances))
            ids.add(pm.getId());
        return ids;
    }

    public List<String> getPolicyIDsFor(String type, Boolean getInstances) throws ServiceFailure {
        return getPolicyIDsFor(type, getInstances.booleanValue());
    }

    public List<PolicyMsg> findPolicies(String subject, Map<List<String>, String> predMap) throws ServiceFailure {
        // Always fails.
        throw new ServiceFailure("findPolicies is not served by the directory service");
    }

    public List<PolicyMsg> getPrecedencePolicies() {
        // Without a precedence set the list is empty. Ids in the set with no stored policy are
        // skipped.
        List<PolicyMsg> result = new ArrayList<PolicyMsg>();
        PolicySetMsg set = getPrecedencePolicySet();
        if (set != null) {
            for (String id : set.getPoliciesIDs()) {
                PolicyMsg pm = _ontologyDirectory.getPolicy(id);
                if (pm != null)
                    result.add(pm);
            }
        }
        return result;
    }

    public PolicySetMsg getPrecedencePolicySet() {
        return _ontologyDirectory.getPolicySet(PolicyConflictResolutionConcepts.DefaultPrecedencePolicySet());
    }

    public void addPolicyUpdateListener(PolicyListener listener) throws ServiceFailure {
        _policyListeners.add(listener);
    }

    public void removePolicyUpdateListener(PolicyListener listener) throws ServiceFailure {
        _policyListeners.remove(listener);
    }

    public Set<String> getPeersSubscribedToPolicy(String policyID) throws ServiceFailure {
        return peersSubscribedTo(policyID);
    }

    public Set<String> getPeersSubscribedToPolicySet(String policySetID) throws ServiceFailure {
        return peersSubscribedTo(policySetID);
    }

    /**
     * A peer counts when any of its callback tables holds the id among its values, under any key.
     * For example, DS2 having subscribed with the table {"policy": "P1"} gives {DS2} for "P1".
     * Policy ids and policy set ids are looked up the same way.
     */
    private Set<String> peersSubscribedTo(String id) {
        Set<String> peers = new HashSet<String>();
        for (Map.Entry<String, Set<Hashtable>> entry : _subscriptionsFromPeers.entrySet()) {
            for (Hashtable callback : entry.getValue()) {
                if (callback.containsValue(id))
                    peers.add(entry.getKey());
            }
        }
        return peers;
    }

    public Boolean requestPermissionToChangePolicy(PolicyMsg policy, String requesterEmail, String requesterName, String reason)
            throws ServiceFailure {
        // Both permission-request calls always fail.
        throw new ServiceFailure("Permission requests are not served by the directory service");
    }

    public void respondToPermissionRequest(String requestID, Boolean permitChange) throws ServiceFailure {
        throw new ServiceFailure("Permission requests are not served by the directory service");
    }

    public void updateInForceValue(String policyID, boolean inForce) {
        // The ontology is updated first, then each policy listener gets the value as a Boolean. No
        // message goes to guards or observers.
        _ontologyDirectory.updateInForceValue(policyID, inForce);
        for (PolicyListener l : new ArrayList<PolicyListener>(_policyListeners))
            l.updateInForceValue(policyID, Boolean.valueOf(inForce));
    }

    public void updateInForceValue(String policyID, Boolean inForce) {
        updateInForceValue(policyID, inForce.booleanValue());
    }

    /* ------------------------ policy sets ------------------------ */

    public void addPolicySet(PolicySetMsg policySet) throws DirectoryFailure {
        // Policy sets go to the ontology directory alone: nothing is recorded for the snapshot and
        // no listener, observer or guard is told.
        _ontologyDirectory.addPolicySet(policySet);
    }

    public void addPolicySets(List<PolicySetMsg> policySets) throws DirectoryFailure {
        _ontologyDirectory.addPolicySets(policySets);
    }

    public void removePolicySet(PolicySetMsg policySet) throws DirectoryFailure {
        _ontologyDirectory.removePolicySet(policySet);
    }

    public void removePolicySets(List<PolicySetMsg> policySets) throws DirectoryFailure {
        _ontologyDirectory.removePolicySets(policySets);
    }

    public void changePolicySet(PolicySetMsg policySet) throws DirectoryFailure {
        _ontologyDirectory.changePolicySet(policySet);
    }

    public void changePolicySets(List<PolicySetMsg> policySets) throws DirectoryFailure {
        _ontologyDirectory.changePolicySets(policySets);
    }

    public List<PolicySetMsg> getPolicySets() throws DirectoryFailure {
        return _ontologyDirectory.getPolicySets();
    }

    public PolicySetMsg getPolicySet(String policySetId) throws DirectoryFailure {
        return _ontologyDirectory.getPolicySet(policySetId);
    }

    /* ------------------------ policy analysis and modification ------------------------ */

    public boolean isPolicyInConflict(String path) throws DirectoryFailure {
        // The policy analysis and modification calls below pass their arguments straight to the
        // ontology directory.
        return _ontologyDirectory.isPolicyInConflict(path);
    }

    public List<String> findConflictingPolicies(String path) throws DirectoryFailure {
        return _ontologyDirectory.findConflictingPolicies(path);
    }

    public boolean isFullyOverlappedBySecondPolicy(String path1, String path2) throws PolicyAnalyzes.PriorityConditionNotMet, DirectoryFailure {
        return _ontologyDirectory.isFullyOverlappedBySecondPolicy(path1, path2);
    }

    public boolean isPartiallyOverlappedBySecondPolicy(String path1, String path2) throws PolicyAnalyzes.PriorityConditionNotMet, DirectoryFailure {
        return _ontologyDirectory.isPartiallyOverlappedBySecondPolicy(path1, path2);
    }

    public boolean isFullyOverlappedByUnionOfPolicies(String path1, List<String> paths) throws PolicyAnalyzes.PriorityConditionNotMet, DirectoryFailure {
        return _ontologyDirectory.isFullyOverlappedByUnionOfPolicies(path1, paths);
    }

    public boolean isPolicyRedundant(String path) throws DirectoryFailure {
        return _ontologyDirectory.isPolicyRedundant(path);
    }

    public List<String> findPoliciesMakingRedundant(String path) throws DirectoryFailure {
        return _ontologyDirectory.findPoliciesMakingRedundant(path);
    }

    public boolean isPolicyMakingRedundantSomeOtherPolicy(String path) throws DirectoryFailure {
        return _ontologyDirectory.isPolicyMakingRedundantSomeOtherPolicy(path);
    }

    public List<String> findPoliciesMadeRedundant(String path) throws DirectoryFailure {
        return _ontologyDirectory.findPoliciesMadeRedundant(path);
    }

    public boolean isMadeFullyRedundantBySecond(String path1, String path2) throws PolicyAnalyzes.PriorityConditionNotMet, DirectoryFailure {
        return _ontologyDirectory.isMadeFullyRedundantBySecond(path1, path2);
    }

    public boolean isMadeParitallyRedundantBySecond(String path1, String path2) throws PolicyAnalyzes.PriorityConditionNotMet, DirectoryFailure {
        return _ontologyDirectory.isMadeParitallyRedundantBySecond(path1, path2);
    }

    public boolean isMadeFullyRedundantByPolicyUnion(String path, List<String> pathList) throws PolicyAnalyzes.PriorityConditionNotMet, DirectoryFailure {
        return _ontologyDirectory.isMadeFullyRedundantByPolicyUnion(path, pathList);
    }

    public void changedPriority(String policyID, int newPriority) throws DirectoryFailure {
        _ontologyDirectory.changedPriority(policyID, newPriority);
    }

    /**
     * A null priority throws NullPointerException when unboxed.
     */
    public void changedPriority(String policyID, Integer newPriority) throws DirectoryFailure {
        changedPriority(policyID, newPriority.intValue());
    }

    public List<String> harmonizePolicy(String positivePolicyID, String negativePolicyID) throws DirectoryFailure {
        return _ontologyDirectory.harmonizePolicy(positivePolicyID, negativePolicyID);
    }

    public List<String> splitPolicy(String policyID, String splitObligation) throws DirectoryFailure {
        return _ontologyDirectory.splitPolicy(policyID, splitObligation);
    }

    /* ------------------------ policy checking: answered by the guard of this VM ------------------------ */

    private KAoSGuard localGuard() throws ServiceFailure {
        // The guard is looked up on each call. Without one, every policy-checking call fails with
        // ServiceFailure.
        KAoSGuard guard = GuardRetriever.getGuard();
        if (guard == null)
            throw new ServiceFailure("No guard runs with the directory service " + _name);
        return guard;
    }

    public void checkPermission(ActionInstanceDescription action, PolicyDecisionObserver obs) throws KAoSSecurityException, ServiceFailure {
        // Denials reach the caller as the KAoSSecurityException the guard throws.
        localGuard().checkPermission(action, obs);
    }

    public void checkDeepPermission(ActionInstanceDescription action, PolicyDecisionObserver obs) throws KAoSSecurityException, ServiceFailure {
        localGuard().checkDeepPermission(action, obs);
    }

    public List<ObligationActionDescription> findPolicyDecision(ActionInstanceDescription action, PolicyDecisionObserver obs)
            throws ObligationViolationException, KAoSSecurityException, ServiceFailure {
        return localGuard().findPolicyDecision(action, obs);
    }

    public List<ObligationActionDescription> getObligationsForTriggerCondition(ActionInstanceDescription requestedAction, PolicyDecisionObserver obs)
            throws ObligationViolationException, ServiceFailure {
        return localGuard().getObligationsForTriggerCondition(requestedAction, obs);
    }

    public List<ActionClassDescription> getConfiguration(ActionInstanceDescription actions, boolean deepCheck, PolicyDecisionObserver obs)
            throws ServiceFailure {
        return localGuard().getConfiguration(actions, deepCheck, obs);
    }

    public List<ActionClassDescription> getConfiguration(ActionInstanceDescription actions, Boolean deepCheck, PolicyDecisionObserver obs)
            throws ServiceFailure {
        return getConfiguration(actions, deepCheck.booleanValue(), obs);
    }

    public List<ActionClassDescription> getConfiguration(List<String> policyIDs, ActionInstanceDescription requestedAction, boolean deepCheck,
            PolicyDecisionObserver obs) throws ServiceFailure {
        return localGuard().getConfiguration(policyIDs, requestedAction, deepCheck, obs);
    }

    public List<ActionClassDescription> getConfiguration(List<String> policyIDs, ActionInstanceDescription requestedAction, Boolean deepCheck,
            PolicyDecisionObserver obs) throws ServiceFailure {
        return getConfiguration(policyIDs, requestedAction, deepCheck.booleanValue(), obs);
    }

    public List<OntInstanceDescription> getForbiddenValuesForActionProperty(String parameterType, ActionInstanceDescription action,
            PolicyDecisionObserver obs) throws ServiceFailure {
        return localGuard().getForbiddenValuesForActionProperty(parameterType, action, obs);
    }

    public Integer getPolicyUpdateCount() throws ServiceFailure {
        // Counts updates committed since this service started, so it is at least 1 right after a
        // snapshot restore that brought back policies.
        return Integer.valueOf(_policyUpdateCount);
    }

    /* ------------------------ guard synchronization ------------------------ */

    public boolean isSynchronizationNeeded(Long timestamp) throws DirectoryFailure {
        // True for a missing timestamp, or one older than the last committed update. For example,
        // a guard synchronized at 1000 with the last update at 1500 needs synchronizing, while one
        // at 1500 does not.
        return timestamp == null || timestamp.longValue() < _lastPolicyUpdate;
    }

    public void policiesSynchronizationRequest(List<String> policyOwls, List<Long> policyTimestemps) throws DirectoryFailure {
        // All six synchronization requests always fail with DirectoryFailure.
        throw new DirectoryFailure("Synchronization requests are answered by the guard, not the directory service");
    }

    public void instancesSetSynchronizationRequest(List<String> classOwls, List<Long> classTimestamps) throws DirectoryFailure {
        throw new DirectoryFailure("Synchronization requests are answered by the guard, not the directory service");
    }

    public void subclassesSetSynchronizationRequest(List<String> classOwls, List<Long> classTimestamps) throws DirectoryFailure {
        throw new DirectoryFailure("Synchronization requests are answered by the guard, not the directory service");
    }

    public void superclassesSetSynchronizationRequest(List<String> classOwls, List<Long> classTimestamps) throws DirectoryFailure {
        throw new DirectoryFailure("Synchronization requests are answered by the guard, not the directory service");
    }

    public void subpropertiesSetSynchronizationRequest(List<String> propertyOwls, List<Long> propertyTimestamps) throws DirectoryFailure {
        throw new DirectoryFailure("Synchronization requests are answered by the guard, not the directory service");
    }

    public void superpropertiesSetSynchronizationRequest(List<String> propertyOwls, List<Long> propertyTimestamps) throws DirectoryFailure {
        throw new DirectoryFailure("Synchronization requests are answered by the guard, not the directory service");
    }

    /* ------------------------ authentication ------------------------ */

    public void addAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure {
        // Adding and editing do the same thing: the object is stored under its _username,
        // replacing any earlier one.
        _authenticationObjects.put(authObj._username, authObj);
    }

    public void editAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure {
        _authenticationObjects.put(authObj._username, authObj);
    }

    public void removeAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure {
        _authenticationObjects.remove(authObj._username);
    }

    /**
     * A missing user or a stored null password gives false. A null username throws
     * NullPointerException, since the map is a Hashtable.
     */
    public boolean isUsernameRegistered(String username, String password) throws DirectoryFailure {
        KAoSAuthenticationObject authObj = _authenticationObjects.get(username);
        return authObj != null && authObj._password != null && authObj._password.equals(password);
    }

    public Map<String, KAoSAuthenticationObject> getAllAuthenticationObjects() throws DirectoryFailure {
        // Both getters that return all objects hand out copies of their tables.
        return new Hashtable<String, KAoSAuthenticationObject>(_authenticationObjects);
    }

    /* ------------------------ policy templates ------------------------ */

    public void addDefinedPolicyTemplate(PolicyTemplate policyTemplate) throws DirectoryFailure {
        // Adding and editing both store the template under its instance id; a null id throws
        // NullPointerException, since the map is a Hashtable.
        _definedPolicyTemplates.put(policyTemplate.getInstanceId(), policyTemplate);
    }

    public void editDefinedPolicyTemplate(PolicyTemplate policyTemplate) throws DirectoryFailure {
        _definedPolicyTemplates.put(policyTemplate.getInstanceId(), policyTemplate);
    }

    public void removeDefinedPolicyTemplate(PolicyTemplate policyTemplate) throws DirectoryFailure {
        _definedPolicyTemplates.remove(policyTemplate.getInstanceId());
    }

    public Map<String, PolicyTemplate> getAllDefinedPolicyTemplate() throws DirectoryFailure {
        return new Hashtable<String, PolicyTemplate>(_definedPolicyTemplates);
    }

    /* ------------------------ snapshots ------------------------ */

    /** True when the service keeps a snapshot file (-Ddirectory.snapshot). */
    public boolean isSnapshotLoaded() throws Exception {
        // True whenever the property is set, even if no snapshot has been written yet or the last
        // load failed.
        return _snapshotFile != null;
    }

    /**
     * Writes the directory state, with the snapshot's description and the actions used to test
     * it, to the snapshot file.
     */
    public void saveSnapshot(String snapshotName, List<ActionInstanceDescription> snapshotDescription) throws Exception {
        // Without a snapshot file the call fails instead of silently doing nothing, as
        // writeSnapshot would.
        if (_snapshotFile == null)
            throw new DirectoryFailure("No snapshot file: start the directory service with -D"
                    + KAoSConfigurationParameters.DIRECTORY_SNAPSHOT + "=<file>");
        writeSnapshot(snapshotName, snapshotDescription);
    }

    /**
     * Synchronized, so a save from the persistence manager and one from saveSnapshot cannot write
     * the file at the same time.
     */
    private synchronized void writeSnapshot(String snapshotName, List<ActionInstanceDescription> actions) throws IOException {
        if (_snapshotFile == null)
            return;
        // The file is overwritten. It holds three objects in order: the state, the snapshot name
        // and the action list, or null.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_snapshotFile));
        try {
            out.writeObject(_state);
            out.writeObject(snapshotName);
            // The actions are written as a copy, so the caller's list type does not need to be
            // serializable.
            out.writeObject(actions == null ? null : new ArrayList<ActionInstanceDescription>(actions));
        } finally {
            out.close();
        }
        logDomainEvents("Snapshot written to " + _snapshotFile);
    }

    /**
     * Restores the state saved in the snapshot file, when there is one: ontology structures and
     * declared instances first, then domains, then the other registrations, then the policies.
     */
    protected void loadSnapshot() {
        // A missing property, or a path that is not a regular file, leaves the service empty.
        if (_snapshotFile == null || !new File(_snapshotFile).isFile())
            return;
        DirectoryServiceState saved;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(_snapshotFile));
            try {
                // Only the state is read back. The name and actions written after it are not used
                // when the service starts.
                saved = (DirectoryServiceState) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            _logger.logMessage("loadSnapshot: unable to read " + _snapshotFile, e, 2);
            return;
        }
        // Restoring goes through the same public methods, so each restored item passes through the
        // persistence manager, the observers and the guards again. Each item that fails is logged,
        // and the rest continue.
        for (Iterator i = saved.getLoadedOntologies().iterator(); i.hasNext();) {
            LoadedOntology lo = (LoadedOntology) i.next();
            try {
                addConstructedOntologyStructure(lo._model);
            } catch (Exception e) {
                _logger.logMessage("loadSnapshot: ontology structure not restored", e, 2);
            }
        }
        for (Iterator i = saved.getDeclaredInstances().iterator(); i.hasNext();) {
            DeclaredInstance di = (DeclaredInstance) i.next();
            try {
                // The namespace was not recorded, so null is passed.
                addOntologicalTypeToEntity(di._instanceName, di._className, null);
            } catch (Exception e) {
                _logger.logMessage("loadSnapshot: instance not restored: " + di._instanceName, e, 2);
            }
        }
        List descriptions = saved.getAgentDescriptions();
        // Domains are registered before everything else, and each group keeps its saved order. For
        // example, [agentA, domainD, guardG] is registered as domainD, agentA, guardG.
        List ordered = new ArrayList();
        for (Iterator i = descriptions.iterator(); i.hasNext();) {
            Object d = i.next();
            if (d instanceof DomainDescription)
                ordered.add(d);
        }
        for (Iterator i = descriptions.iterator(); i.hasNext();) {
            Object d = i.next();
            if (!(d instanceof DomainDescription))
                ordered.add(d);
        }
        for (Iterator i = ordered.iterator(); i.hasNext();) {
            AgentDescription d = (AgentDescription) i.next();
            try {
                // A failed registration is logged at level 3 and does not stop the rest.
                register(d);
            } catch (Exception e) {
                _logger.logMessage("loadSnapshot: registration not restored: " + d, e, 3);
            }
        }
        List policies = saved.getPolicies();
        if (policies != null && !policies.isEmpty()) {
            try {
                // All saved policies go through a single update, so precedence and conflicts are
                // judged over the whole set. An exception is logged and the start continues.
                addPolicies(new ArrayList<PolicyMsg>(policies));
            } catch (Exception e) {
                _logger.logMessage("loadSnapshot: policies not restored", e, 2);
            }
        }
        // Logged even when some steps above failed; the failures have their own log entries.
        logDomainEvents("Snapshot restored from " + _snapshotFile);
    }
}
