/*
 * Keeps the directory's knowledge in an ontology repository and in local indexes. register and
 * deregister turn agent, guard, container and domain descriptions into type and property facts: an
 * agent placed in a container, the container in a virtual machine, the machine on a host, and
 * entities as members of domains. Guards are also indexed by the actor and action classes they
 * control. Query methods mostly pass through to the repository, while the actions an actor can
 * perform and their descriptions are computed and cached until an ontology load or
 * namespace-filter change resets them. Policies are kept by id and by subject id, and addPolicy
 * checks a new policy against the committed ones through modality pairs and action class relations
 * before storing it; setUp hands this object to GroupOntologySupport and must run for groups
 * already loaded to be registered.
 */
package kaos.core.service.directory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.csi.registration.Property;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.SymbolNotFoundException;
import kaos.metrics.MetricManager;
import kaos.ontology.repository.GroupOntologySupport;
import kaos.ontology.repository.InternalOntologyRepository;
import kaos.ontology.repository.JTPOntologyRepository;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.ontology.vocabulary.KAoSSystemConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.computing.ComputingPlacesConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.management.PolicyAnalyzes;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.repository.XMLRepositoryImpl;
import kaos.xmlschema.repository.XMLSchemaContainer;

import org.relaxng.datatype.DatatypeException;

/**
 * Most ontology methods delegate to myOntologyContext; the state held here is the guard indexes,
 * the policy and policy set maps, the constructed-structure index and the action caches.
 * Registration, search and the policy add, remove, change and lookup methods are synchronized on
 * this object; updatePolicies, the find methods, the action-cache methods and the policy set
 * methods are not.
 */
public class OntologyBasedKAoSDirectory implements OntologyRepositoryService {

    // Interface objects
    private InternalOntologyRepository myOntologyContext;
    /**
     * Directory service this object reports to: it becomes the notification target of the
     * repository and of GroupOntologySupport, receives status updates from addPolicy, and supplies
     * agent descriptions when getActionsActorCanPerform resolves an individual to its class.
     */
    private KAoSDirectoryService myKAoSDirectoryService;

    // This holds information about all of the loaded OWL-DL parsed structures.
    // Maps ontology structure ids used when accessing the structure from the
    // the "SerializableOntModelImpl" handle.
    Map<String, SerializableOntModelImpl> createdOntologyStructuresIndex;

    // XML Schemas repository
    private XMLRepository _xmlSchemasRepository;

    // Private data objects
    private Map<String, PolicyMsg> myPolicyIdMapping;
    /**
     * Subject id to (policy id to policy). addPolicyToLists creates an inner map the first time a
     * subject appears; removePolicyFromLists only removes entries, so inner maps stay behind,
     * possibly empty, for subjects with no policy left.
     */
    private Map<String, Map<String, PolicyMsg>> policiesByEntities;
    /**
     * Policy sets by id; kept apart from the policy maps and not consulted by the conflict or
     * overlap checks.
     */
    private Map<String, PolicySetMsg> myPolicySetIdMapping;
    /**
     * Holds the policy being added only while addPolicy runs its three find calls, so they can
     * look it up by id before it is committed to myPolicyIdMapping; the find methods still compare
     * it only against committed policies.
     */
    private Map<String, PolicyMsg> tempPolicyIdMapping;
    /**
     * Actor class URI to the guard URIs registered as controlling it. register appends without
     * checking for an existing entry, so a guard registered twice is listed twice, and List.remove
     * in deregisterGuard drops one occurrence per call.
     */
    private Map<String, List<String>> guardsByActorClasses;
    /**
     * Action class URI to controlling guard URIs, kept the same way as guardsByActorClasses.
     */
    private Map<String, List<String>> guardsByAction;
    /**
     * All subclasses of Action, fetched by the first getActionsActorCanPerform call that misses
     * its cache; null means not fetched yet, and the two-argument load and the namespace-filter
     * methods set it back to null.
     */
    private Set<String> allActionsSet = null;

    /**
     * Cache for getActionsDescActorCanPerform, keyed by the actor string exactly as passed, so an
     * individual and its class are cached separately.
     */
    private Map<String, Set<ActionClassDescription>> foundActionsPerActor = new HashMap<String, Set<ActionClassDescription>>();
    /**
     * Cache for getActionsActorCanPerform, keyed by the resolved actor class, so individuals of
     * the same class share one entry.
     */
    private Map<String, Set<String>> foundActionsTypePerActor = new HashMap<String, Set<String>>();
    /**
     * Cache for getActionDesc keyed by action class URI; also filled indirectly through
     * getActionsDescActorCanPerform.
     */
    private Map<String, ActionClassDescription> foundActionsDesc = new HashMap<String, ActionClassDescription>();

    /**
     * Shared metrics sink; register and each successful addPolicy add their elapsed milliseconds
     * under a named counter.
     */
    private static final MetricManager _metricManager = MetricManager.getInstance();

    private Logger _logger = Logger.getLogger(this);

    /** Creates a new instance of OntologyBasedKAoSDirectory */
    public OntologyBasedKAoSDirectory(KAoSDirectoryService dir) {
        myKAoSDirectoryService = dir;
        // The repository gets the directory service as its notification target before any other
        // call reaches it.
        myOntologyContext = new JTPOntologyRepository();
        myOntologyContext.setNotificationRef(myKAoSDirectoryService);
        _xmlSchemasRepository = new XMLRepositoryImpl();
        // Every map built here is a Hashtable, so a null key or value, such as a policy with a
        // null id, makes put throw NullPointerException.
        myPolicyIdMapping = new Hashtable<String, PolicyMsg>();
        policiesByEntities = new Hashtable<String, Map<String, PolicyMsg>>();
        tempPolicyIdMapping = new Hashtable<String, PolicyMsg>();
        guardsByActorClasses = new Hashtable<String, List<String>>();
        guardsByAction = new Hashtable<String, List<String>>();
        myPolicySetIdMapping = new Hashtable<String, PolicySetMsg>();
        createdOntologyStructuresIndex = new Hashtable<String, SerializableOntModelImpl>();
    }

    /**
     * Points GroupOntologySupport's static context at this instance and registers groups from all
     * ontologies loaded so far; ontologies loaded later through loadOntology(String, boolean) have
     * their groups registered there.
     */
    public void setUp() throws OntologyService.ReasoningException {
        GroupOntologySupport.setReasoningContext(this);
        GroupOntologySupport.setNotificationRef(myKAoSDirectoryService);
        try {
            // A DirectoryFailure while listing the loaded ontologies is swallowed; a failure while
            // registering groups is thrown as a ReasoningException.
            GroupOntologySupport.registerGroupsFromLoadedOntology(myOntologyContext.getListOfLoadedOntologies());
        } catch (DirectoryFailure e) {
        }
    }

    public ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure {
        return null;
    }

    public void setServiceProperties(ServiceProperties arg0) throws ServiceException, ServiceFailure {
    }

    public AgentDescription createAgentDescription() {
        return new DefaultKAoSEntityDescription();
    }

    /**
     * Both type checks run independently, so a description matching neither does nothing and one
     * matching both gets both cleanups; failures inside the helpers are logged or printed rather
     * than thrown.
     */
    public synchronized void deregister(AgentDescription arg0) throws NotRegisteredException, DirectoryFailure {
        long start = System.currentTimeMillis();
        if (arg0 instanceof KAoSEntityDescription)
            deregisterKAoSEntity((KAoSEntityDescription) arg0);
        if (arg0 instanceof DomainDescription)
            deresgisterDomain((DomainDescription) arg0);
        long stop = System.currentTimeMillis();
        if (_logger.isEnabledFor(4)) {
            printDebugString(".deregister: duration : " + (stop - start) + "ms\n", 4);
        }
    }

    /**
     * Removes the isMemberOf link to each listed domain, then runs the cleanup for the entity
     * type. The steps share one try, so a failure is logged at level 2, keeps the earlier removals
     * and skips the rest. getEntityType must not return null, and an entity typed AGENT or
     * CONTAINER must be of the matching description class, or the equals call or the cast throws
     * an unchecked exception.
     */
    private void deregisterKAoSEntity(KAoSEntityDescription kaosEntityDescr) {
        String uri = kaosEntityDescr.getEntityNameAsString();
        try {
            String entityType = kaosEntityDescr.getEntityType();
            // remove the membership in domains
            List<String> domainSet = kaosEntityDescr.getDomainNames();
            for (String domain : domainSet) {
                if (domain != null) {
                    myOntologyContext.removePropertyFromEntity(uri, GroupConcepts.isMemberOf(), domain);
                }
            }
            // remove property related to entity
            if (entityType.equals(KAoSConstants.GUARD))
                deregisterGuard(kaosEntityDescr);
            else if (entityType.equals(KAoSConstants.AGENT)) {
                deregisterAgent((KAoSAgentDescription) kaosEntityDescr);
            } else if (entityType.equals(KAoSConstants.CONTAINER)) {
                deregisterContainer((KAoSAgentContainerDescription) kaosEntityDescr);
            }
        } catch (OntologyService.ReasoningException ex) {
            printDebugString(".deregister Failed: " + ex, 2);
        } catch (QueryState.UnknownConceptException ex) {
            printDebugString(".deregister Failed: " + ex, 2);
        } catch (DirectoryFailure ex) {
            printDebugString(".deregister Failed: " + ex, 2);
        }

    }

    /**
     * Undoes the guard part of register: the hasPlace link to the execution environment, the
     * guard's URI in the list of each actor and action class it declares as controlled, and the
     * KAoSGuard type. Lists that become empty stay in the index; the guard lookups treat them like
     * a missing key. The description must be a KAoSGuardDescription, since it is cast without a
     * check.
     */
    private void deregisterGuard(KAoSEntityDescription kaosEntityDescr) {
        String uri = kaosEntityDescr.getEntityNameAsString();
        String execEnvUri = kaosEntityDescr.getExecutionEnv();
        try {
            myOntologyContext.removePropertyFromEntity(uri, PlaceConcepts.hasPlace(), execEnvUri);
            KAoSGuardDescription kaosGuardDescr = (KAoSGuardDescription) kaosEntityDescr;
            String guardUri = kaosEntityDescr.getEntityNameAsString();
            for (String cls : kaosGuardDescr.getControlledActorClasses()) {
                if (guardsByActorClasses.containsKey(cls)) {
                    guardsByActorClasses.get(cls).remove(guardUri);
                }
            }
            for (String actionCls : kaosGuardDescr.getControlledActionClasses()) {
                if (guardsByAction.containsKey(actionCls)) {
                    guardsByAction.get(actionCls).remove(guardUri);
                }
            }
            // removing the ontological type
            myOntologyContext.removeOntologicalTypeFromEntity(uri, KAoSSystemConcepts.KAoSGuard());
        } catch (OntologyService.ReasoningException e) {
            e.printStackTrace();
        } catch (QueryState.UnknownConceptException e) {
            e.printStackTrace();
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    /**
     * Place links are removed only when the description says the agent is running, matching
     * register, which adds them only for running agents. The container link and the execution
     * environment link are each removed when their URI is not null.
     */
    private void deregisterAgent(KAoSAgentDescription agentDescr) {
        String uri = agentDescr.getEntityNameAsString();
        String execEnvUri = agentDescr.getExecutionEnv();
        try {
            KAoSAgentDescription agentDescription = agentDescr;
            String securityGuard = agentDescription.getSecurityStatus();
            if (securityGuard == null) {
                securityGuard = KAoSConstants.UNGUARDED;
            }
            if (agentDescription.isEntityRunning()) {
                // Remove place (container)
                String placeName = agentDescription.getAgentContainer();
                if (placeName != null) {
                    myOntologyContext.removePropertyFromEntity(uri, PlaceConcepts.hasPlace(), placeName);
                }
                // Remove place (execution environment)
                if (execEnvUri != null)
                    myOntologyContext.removePropertyFromEntity(uri, PlaceConcepts.hasPlace(), execEnvUri);
            }
            // removing the ontological type
            myOntologyContext.removeOntologicalTypeFromEntity(uri, ActorConcepts.Actor());
        } catch (OntologyService.ReasoningException e) {
            e.printStackTrace();
        } catch (QueryState.UnknownConceptException e) {
            e.printStackTrace();
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the container's hasPlace link and its Container type; the virtual machine and host
     * it sits on stay registered, and removeExecEnv removes a machine separately.
     */
    private void deregisterContainer(KAoSAgentContainerDescription containerDescr) {
        String uri = containerDescr.getEntityNameAsString();
        String execEnvUri = containerDescr.getExecutionEnv();
        try {
            // remove place for the container
            if (execEnvUri != null)
                myOntologyContext.removePropertyFromEntity(uri, PlaceConcepts.hasPlace(), execEnvUri);
            // removing the ontological type
            myOntologyContext.removeOntologicalTypeFromEntity(uri, ComputingPlacesConcepts.Container());
        } catch (OntologyService.ReasoningException e) {
            e.printStackTrace();
        } catch (QueryState.UnknownConceptException e) {
            e.printStackTrace();
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the domain's subgroup links in three passes: to its parent, from each child named in
     * the description, then from every resource the repository still returns for isSubGroupOf with
     * this domain as value, which covers subgroups added without being listed. The domain's Group
     * type and its members' isMemberOf links are left in place.
     */
    private void deresgisterDomain(DomainDescription domainDescription) {
        try {
            // First remove the parent and the children
            String domainURI = domainDescription.getDomainName();
            // remove parent property
            String parentDomain = domainDescription.getParentName();
            if (parentDomain != null)
                myOntologyContext.removePropertyFromEntity(domainURI, GroupConcepts.isSubGroupOf(), parentDomain);
            List<String> childrenSet = domainDescription.getChildrenNames();
            // remove the children
            for (String child : childrenSet)
                if (child != null) {
                    myOntologyContext.removePropertyFromEntity(child, GroupConcepts.isSubGroupOf(), domainURI);
                }
            // remove any remaining subgroups
            Set<String> entityMembers = myOntologyContext.getResourcesWithValueForProperty(GroupConcepts.isSubGroupOf(),
                    domainURI);
            for (String memb : entityMembers) {
                myOntologyContext.removePropertyFromEntity(memb, GroupConcepts.isSubGroupOf(), domainURI);
            }
        } catch (OntologyService.ReasoningException ex) {
            printDebugString(".deregister Failed " + domainDescription + '\n' + ex, 2);
        } catch (QueryState.UnknownConceptException ex) {
            printDebugString(".deregister Failed " + domainDescription + '\n' + ex, 2);
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    public synchronized void modify(AgentDescription arg0) throws NotRegisteredException, DirectoryFailure {

    }

    /**
     * Turns a description into ontology facts. For KAoS entities the type-specific step runs
     * first, chosen by the entity type string, then every entity is linked to the domains it
     * names. For domain descriptions the domain and its children are typed Group and linked by
     * isSubGroupOf. A ReasoningException is logged at level 2 and ends that branch early, while
     * UnknownConceptException and DirectoryFailure reach the caller.
     */
    public synchronized void register(AgentDescription arg0) throws AlreadyRegisteredException, DirectoryFailure,
            QueryState.UnknownConceptException {
        long start = System.currentTimeMillis();
        if (arg0 instanceof KAoSEntityDescription) {
            try {
                KAoSEntityDescription kaosEntityDescr = ((KAoSEntityDescription) arg0);
                String entityType = kaosEntityDescr.getEntityType();
                String uri = kaosEntityDescr.getEntityNameAsString();

                // Get the execution environment for descr
                String execEnvUri = kaosEntityDescr.getExecutionEnv();
                String hostName = kaosEntityDescr.getHostName();
                // Entities without a host name use KAoSConstants.HOST when a new execution
                // environment is created for them.
                if (hostName == null)
                    hostName = KAoSConstants.HOST;

                // A guard gets its KAoSGuard type and a hasPlace link to its execution
                // environment, and its URI is appended to the index list of every actor and action
                // class it controls. The cast assumes guard descriptions are KAoSGuardDescription
                // instances.
                if (entityType.equals(KAoSConstants.GUARD)) {
                    // Indicate that an entity is a guard
                    myOntologyContext.addOntologicalTypeToEntity(uri, KAoSSystemConcepts.KAoSGuard(), null);
                    // Register the execution environment
                    if (!myOntologyContext.testTrue(execEnvUri,
                            "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", ComputingPlacesConcepts.VirtualMachine())) {
                        registerExecEnv(execEnvUri, hostName);
                    }
                    myOntologyContext.addPropertyToEntity(uri, PlaceConcepts.hasPlace(), execEnvUri, null);
                    KAoSGuardDescription kaosGuardDescr = (KAoSGuardDescription) arg0;
                    String guardUri = kaosEntityDescr.getEntityNameAsString();

                    // Update information about controlled classes
                    for (String cls : kaosGuardDescr.getControlledActorClasses()) {
                        if (guardsByActorClasses.containsKey(cls)) {
                            guardsByActorClasses.get(cls).add(guardUri);
                        } else {
                            List<String> tmp = new Vector<String>();
                            tmp.add(guardUri);
                            guardsByActorClasses.put(cls, tmp);
                        }
                    }

                    for (String actionCls : kaosGuardDescr.getControlledActionClasses()) {
                        if (guardsByAction.containsKey(actionCls)) {
                            guardsByAction.get(actionCls).add(guardUri);
                        } else {
                            List<String> tmp = new Vector<String>();
                            tmp.add(guardUri);
                            guardsByAction.put(actionCls, tmp);
                        }
                    }

                }

                // A container gets its Container type and is placed in its execution environment,
                // which is created on demand.
                if (entityType.equals(KAoSConstants.CONTAINER)) {
                    registerContainer(uri, execEnvUri, hostName);
                }

                if (entityType.equals(KAoSConstants.AGENT)) {
                    KAoSAgentDescription agentDescr = (KAoSAgentDescription) kaosEntityDescr;
                    // Types are added only when the URI is not yet an Actor: Actor first, then
                    // each other type named in the description. Re-registering an existing agent
                    // keeps the types from its first registration and only adds places and domain
                    // links; an agent first registered with types {Actor, A} that re-registers
                    // with {Actor, B} does not get B.
                    if (!myOntologyContext.testTrue(uri,
                            "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", ActorConcepts.Actor())) {
                        myOntologyContext.addOntologicalTypeToEntity(uri, ActorConcepts.Actor(), null);
                        Set<String> classes = kaosEntityDescr.getEntityOntologicalTypeNames();
                        for (String cls2 : classes)
                            if (!cls2.equals(ActorConcepts.Actor())) {
                                myOntologyContext.addOntologicalTypeToEntity(uri, cls2, null);
                            }
                    }
                    // Only running agents get a place: the container if the description names one,
                    // created together with its execution environment when not yet typed
                    // Container, otherwise the execution environment itself.
                    if (agentDescr.isEntityRunning()) {
                        // Check for the container
                        String containerUri = agentDescr.getAgentContainer();
                        if (containerUri != null) {
                            if (!myOntologyContext.testTrue(containerUri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                    ComputingPlacesConcepts.Container())) {
                                registerContainer(containerUri, execEnvUri, hostName);
                            }
                            myOntologyContext.addPropertyToEntity(uri, PlaceConcepts.hasPlace(), containerUri, null);
                        } else {
                            // try and register the execution environment
                            if (!myOntologyContext.testTrue(execEnvUri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                    ComputingPlacesConcepts.VirtualMachine())) {
                                registerExecEnv(execEnvUri, hostName);
                            }
                            myOntologyContext.addPropertyToEntity(uri, PlaceConcepts.hasPlace(), execEnvUri, null);
                        }
                    }

                }

                // Add domains
                List<String> domainSet = kaosEntityDescr.getDomainNames();
                // Each non-null domain goes through two checks. Not being typed Group is only
                // logged; the membership link is added whenever the domain is typed rdfs:Resource.
                // So a domain known as a resource but not as a Group logs one message and still
                // gets the member, while a domain that is not a resource gets no link.
                for (String domain : domainSet) {
                    if (domain != null) {
                        // Check if a domain is defined in the ontology
                        if (!myOntologyContext.testTrue(domain, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                GroupConcepts.Group())) {
                            printDebugString(".register Failed to register entity: " + uri + " in the domain: " + domain
                                    + "; domain does not exists.", 2);
                        }
                        // Add a property is member of domain to the agent.
                        if (!myOntologyContext.testTrue(domain, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                "http://www.w3.org/2000/01/rdf-schema#Resource")) {
                            printDebugString(".register Failed to register entity: " + uri + " in the domain: " + domain
                                    + "; domain does not exists.", 2);
                        } else {
                            myOntologyContext.addPropertyToEntity(uri, GroupConcepts.isMemberOf(), domain, null);
                        }
                    }
                }

            } catch (OntologyService.ReasoningException exception) {
                printDebugString(".register Failed " + arg0 + "\n" + exception, 2);
            }
        }
        // A domain with a null name is skipped entirely. The domain is typed Group, linked to its
        // parent only when the parent is already a resource, and each non-null child is typed
        // Group and linked under it without an existence check; addGroupMembershipClasses then
        // runs for the domain once those links are in place.
        if (arg0 instanceof DomainDescription) {
            try {
                DomainDescription domainDescr = (DomainDescription) arg0;
                String domain = domainDescr.getDomainName();
                String parent = domainDescr.getParentName();
                if (domain != null) {
                    // Now send the data to the ontology
                    // Add the domain to the ontology
                    myOntologyContext.addOntologicalTypeToEntity(domain, GroupConcepts.Group(), null);
                    // Add parent information
                    if (parent != null) {
                        if (!myOntologyContext.testTrue(parent, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                "http://www.w3.org/2000/01/rdf-schema#Resource")) {
                            printDebugString(".register Failed to register domain: " + domain + " in the domain: "
                                    + parent + "; domain does not exists", 2);
                        } else {
                            myOntologyContext.addPropertyToEntity(domain, GroupConcepts.isSubGroupOf(), parent, null);
                        }
                    }

                    // Add the children.
                    List<String> children = domainDescr.getChildrenNames();
                    for (String child : children) {
                        if (child != null) {
                            // Add the child to the ontology
                            myOntologyContext.addOntologicalTypeToEntity(child, GroupConcepts.Group(), null);
                            myOntologyContext.addPropertyToEntity(child, GroupConcepts.isSubGroupOf(), domain, null);
                        }
                    }
                    GroupOntologySupport.addGroupMembershipClasses(domain);
                }
            } catch (OntologyService.ReasoningException ex) {
                printDebugString(".register Failed " + arg0 + '\n' + ex, 2);
            }
        }
        long stop = System.currentTimeMillis();
        if (_logger.isEnabledFor(5)) {
            printDebugString(".register: duration : " + (stop - start) + "ms\n", 4);
        }
        // The metric is added on every call, including descriptions that match neither branch and
        // calls whose branch ended with a logged ReasoningException.
        _metricManager.add("registerEntityInOntologyElapsedTime", stop - start);
    }

    /**
     * Registers a virtual machine and places it on the given host.
     * 
     * @param execEnvUri
     * @param hostName
     * @throws QueryState.UnknownConceptException
     * @throws OntologyService.ReasoningException
     */
    private void registerExecEnv(String execEnvUri, String hostName) throws OntologyService.ReasoningException,
            QueryState.UnknownConceptException {
        try {
            // Callers test for the VirtualMachine type before calling, so the type is added here
            // without a check. The host is typed Host only when it is not already, then the
            // machine is placed on it. A DirectoryFailure is printed and swallowed, which can
            // leave the machine typed but not placed.
            myOntologyContext.addOntologicalTypeToEntity(execEnvUri, ComputingPlacesConcepts.VirtualMachine(), null);
            if (!myOntologyContext.testTrue(hostName,
                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", ComputingPlacesConcepts.Host())) {
                myOntologyContext.addOntologicalTypeToEntity(hostName, ComputingPlacesConcepts.Host(), null);
            }
            myOntologyContext.addPropertyToEntity(execEnvUri, PlaceConcepts.hasPlace(), hostName, null);
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    /**
     * @param uri
     * @param execEnvUri
     * @param hostName
     * @throws QueryState.UnknownConceptException
     * @throws OntologyService.ReasoningException
     */
    private void registerContainer(String uri, String execEnvUri, String hostName)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException {
        // Builds the place chain container, virtual machine, host: the Container type, the machine
        // and host when the machine is not yet typed, then the container's hasPlace link to the
        // machine. A DirectoryFailure is printed and swallowed.
        try {
            myOntologyContext.addOntologicalTypeToEntity(uri, ComputingPlacesConcepts.Container(), null);

            // Now, the place for the Container
            if (!myOntologyContext.testTrue(execEnvUri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    ComputingPlacesConcepts.VirtualMachine())) {
                // Initiate with the logical names
                registerExecEnv(execEnvUri, hostName);
            }
            myOntologyContext.addPropertyToEntity(uri, PlaceConcepts.hasPlace(), execEnvUri, null);
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    public void addOntologicalTypeToEntity(String uri, String type, String entityType) {
        // Repository failures of all three kinds are printed and swallowed, so callers of this
        // method and of removeOntologicalTypeFromEntity get no signal that the change did not
        // happen.
        try {
            myOntologyContext.addOntologicalTypeToEntity(uri, type, entityType);
        } catch (OntologyService.ReasoningException e) {
            e.printStackTrace();
        } catch (QueryState.UnknownConceptException e) {
            e.printStackTrace();
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    public void removeOntologicalTypeFromEntity(String uri, String type) {
        try {
            myOntologyContext.removeOntologicalTypeFromEntity(uri, type);
        } catch (OntologyService.ReasoningException e) {
            e.printStackTrace();
        } catch (QueryState.UnknownConceptException e) {
            e.printStackTrace();
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
    }

    /**
     * The method extracts information from the ontology about an individual
     * 
     * @param uri
     * @return individual description
     * @throws QueryState.UnknownConceptException
     * @throws DirectoryFailure
     */
    public OntInstanceDescription getIndividualDesc(String uri) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        return myOntologyContext.getIndividualDesc(uri);
    }

    public void addPropertyToEntity(String resourceURI, String propertyURI, String value, String valueType)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        myOntologyContext.addPropertyToEntity(resourceURI, propertyURI, value, valueType);
    }

    public void removePropertyFromEntity(String resourceURI, String propertyURI, String value)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure {
        myOntologyContext.removePropertyFromEntity(resourceURI, propertyURI, value);
    }

    public void modifyEntityProperties(String uri, List<Property> properties) throws DirectoryFailure,
            NotRegisteredException, ModificationException {
        myOntologyContext.modifyEntityProperties(uri, properties);
    }

    public synchronized AgentDescription[] search(AgentDescription arg0) throws SearchException, DirectoryFailure {
        // Passes Integer.MAX_VALUE as the result limit.
        return search(arg0, Integer.MAX_VALUE);
    }

    public synchronized AgentDescription[] search(AgentDescription arg0, int maxResults) throws SearchException,
            DirectoryFailure {
        // The argument is cast to KAoSEntityDescription without a check; a description without an
        // entity type is logged at level 3 and rejected with SearchException.
        if (((KAoSEntityDescription) arg0).getEntityType() == null) {
            printDebugString(".search: entity type is null.  Search fails. " + arg0, 3);
            throw (new SearchException());
        }
        List<AgentDescription> descList = new ArrayList<AgentDescription>();
        if (descList.size() > maxResults) {
            descList = descList.subList(0, maxResults);
        }
        return descList.toArray(new AgentDescription[0]);
    }

    /**
     * Collects guards registered for the class itself, then appends guards of each superclass the
     * repository reports, skipping ones already listed. With G1 registered for class A and G2 for
     * its superclass B, asking for A returns [G1, G2]. If the superclass lookup fails, the guards
     * found so far are returned and the failure is logged. The result is a new Vector, so changing
     * it does not touch the index.
     */
    public List<String> getGuardsForActorClass(String actorClass) {
        List<String> guards = new Vector<String>();
        if (guardsByActorClasses.containsKey(actorClass)) {
            guards.addAll(guardsByActorClasses.get(actorClass));
        }
        try {
            // Guards registered for any superclass control this class as well
            for (String superClass : getSuperClassesOf(actorClass)) {
                if (guardsByActorClasses.containsKey(superClass)) {
                    for (String guard : guardsByActorClasses.get(superClass)) {
                        if (!guards.contains(guard)) {
                            guards.add(guard);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            printDebugString(".getGuardsForActorClass: Exception when getting superclasses - " + ex, 2);
        }
        return guards;
    }

    /**
     * Same lookup as getGuardsForActorClass, over the action class index.
     */
    public List<String> getGuardsForActionClass(String actionClass) {
        List<String> guards = new Vector<String>();
        if (guardsByAction.containsKey(actionClass)) {
            guards.addAll(guardsByAction.get(actionClass));
        }
        try {
            // Guards registered for any superclass control this class as well
            for (String superClass : getSuperClassesOf(actionClass)) {
                if (guardsByAction.containsKey(superClass)) {
                    for (String guard : guardsByAction.get(superClass)) {
                        if (!guards.contains(guard)) {
                            guards.add(guard);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            printDebugString(".getGuardsForActionClass: Exception when getting superclasses - " + ex, 2);
        }
        return guards;
    }

    public synchronized boolean isEntityInDomain(String domainUri, String entityUri) {
        try {
            // Any repository failure is reported as not a member, so false covers both a missing
            // link and a failed query.
            if (!myOntologyContext.testTrue(entityUri, GroupConcepts.isMemberOf(), domainUri)) {
                return false;
            }
            return true;
        } catch (OntologyService.ReasoningException e) {
            return false;
        } catch (QueryState.UnknownConceptException e) {
            return false;
        } catch (DirectoryFailure e) {
            return false;
        }
    }

    public List<AgentDescription> getAllAgentsInDomain(String domainName) {
        return new ArrayList<AgentDescription>();
    }

    public synchronized List<String> getDomainNames() {
        return new ArrayList<String>();
    }

    public List<AgentDescription> getAllAgentsInDirectory() {
        return new ArrayList<AgentDescription>();
    }

    public List<DomainDescription> getAllDomainsInDirectory() {
        return new ArrayList<DomainDescription>();
    }

    public Map getDomainStructure(String arg0) {
        return new Hashtable<String, String>();
    }

    public List<DomainDescription> getDomainDescriptionsForGuard(String guardUri) {
        return new ArrayList<DomainDescription>();
    }

    public void removeExecEnv(String execEnvUri) {
        try {
            // first, find out the host where the exec env is located
            Set<String> hosts = myOntologyContext.getValuesForProperty(PlaceConcepts.hasPlace(), execEnvUri);
            for (String host : hosts) {
                myOntologyContext.removePropertyFromEntity(execEnvUri, PlaceConcepts.hasPlace(), host);
            }

            myOntologyContext.removeOntologicalTypeFromEntity(execEnvUri, ComputingPlacesConcepts.VirtualMachine());
        } catch (OntologyService.ReasoningException e) {
            printDebugString(".removeExecEnv Failed: " + e, 2);
        } catch (QueryState.UnknownConceptException e) {
            printDebugString(".removeExecEnv Failed: " + e, 2);
        } catch (DirectoryFailure e) {
            printDebugString(".removeExecEnv Failed: " + e, 2);
        }
    }

    public List<String> getRootDomains() {
        return new ArrayList<String>();
    }

    public List<String> getSubdomains(String domain) {
        return new ArrayList<String>();
    }

    public DomainDescription getDomainDescription(String domain) {
        return null;
    }

    public Set<String> getListOfLoadedOntologies() throws DirectoryFailure {
        return myOntologyContext.getListOfLoadedOntologies();
    }

    public Set<String> getAllNamespaces() throws DirectoryFailure {
        return myOntologyContext.getAllNamespaces();
    }

    public Set<String> getFilteredNamespaces() throws DirectoryFailure {
        return myOntologyContext.getFilteredNamespaces();
    }

    public void addFilteredNamespace(String ns) throws DirectoryFailure {
        myOntologyContext.addFilteredNamespace(ns);
        // Resets all four action caches so the next action query asks the repository again after
        // the filter change.
        allActionsSet = null;
        foundActionsPerActor = new HashMap<String, Set<ActionClassDescription>>();
        foundActionsTypePerActor = new HashMap<String, Set<String>>();
        foundActionsDesc = new HashMap<String, ActionClassDescription>();
    }

    public void removeFilteredNamespace(String ns) throws DirectoryFailure {
        myOntologyContext.removeFilteredNamespace(ns);
        // Same cache reset as addFilteredNamespace.
        allActionsSet = null;
        foundActionsPerActor = new HashMap<String, Set<ActionClassDescription>>();
        foundActionsTypePerActor = new HashMap<String, Set<String>>();
        foundActionsDesc = new HashMap<String, ActionClassDescription>();
    }

    public List<SerializableOntModelImpl> getConstructedOntologyStructures() {
        // Returns a new list, so callers can modify it without touching the index.
        return new ArrayList<SerializableOntModelImpl>(createdOntologyStructuresIndex.values());
    }

    public void addConstructedOntologyStructures(List<SerializableOntModelImpl> models)
            throws OntologyService.ReasoningException {
        // Models load in list order; the first failure is thrown and the later models are not
        // loaded, while earlier ones stay loaded and indexed.
        for (SerializableOntModelImpl s : models)
            addConstructedOntologyStructure(s);
    }

    public void removeConstructedOntologyStructure(String idSerializedStructure) throws DirectoryFailure {
        // Only the index entry is removed; what addConstructedOntologyStructure loaded into the
        // repository stays there.
        createdOntologyStructuresIndex.remove(idSerializedStructure);
    }

    public void removeConstructedOntologyStructures(List<String> idSerializedStructures) throws DirectoryFailure {
        for (String id : idSerializedStructures) {
            if (id != null)
                createdOntologyStructuresIndex.remove(id);
        }
    }

    public void addConstructedOntologyStructure(SerializableOntModelImpl serializableStructure)
            throws OntologyService.ReasoningException {
        // A null model is ignored. The model is turned into raw OWL text, passed with the list of
        // loaded ontologies to OntModelUtils.trimOntModel, and loaded; any exception in these
        // steps is printed and rethrown as a ReasoningException carrying its text, and then the
        // index is not updated.
        if (serializableStructure == null)
            return;
        try {
            String rawOWLStructure = OntModelUtils.deconstructOntModel(serializableStructure);
            rawOWLStructure = OntModelUtils.trimOntModel(rawOWLStructure, getListOfLoadedOntologies());
            myOntologyContext.loadOntology(rawOWLStructure);
        } catch (Exception ex) {
            String msg = "OWL Model not loaded correctly into Ontology Repository: " + ex;
            ex.printStackTrace();
            throw new OntologyService.ReasoningException(msg);
        }

        // A model without an id is loaded but not indexed, so getConstructedOntologyStructures
        // does not list it; a duplicate id replaces the earlier entry after a level 4 log.
        if (serializableStructure.getOntologyStructureId() != null) {
            if (createdOntologyStructuresIndex.containsKey(serializableStructure.getOntologyStructureId())) {
                printDebugString(".loadOntology: structure has a duplicated id, replacing", 4);
            }
            createdOntologyStructuresIndex.put(serializableStructure.getOntologyStructureId(),
                    serializableStructure);
        }
    }

    public SerializableOntModelImpl getConstructedOntologyStructure(String id)
            throws OntologyService.ReasoningException, QueryState.UnknownConceptException {
        // A null or unknown id is reported as UnknownConceptException carrying the id.
        if (id != null && createdOntologyStructuresIndex.containsKey(id)) {
            return createdOntologyStructuresIndex.get(id);
        } else {
            throw new QueryState.UnknownConceptException(id);
        }
    }

    public void loadOntology(String url) throws OntologyService.ReasoningException, DirectoryFailure {
        // Passes the URL straight to the repository: there is no already-loaded check, no group
        // registration and no reset of the action caches here, unlike loadOntology(String,
        // boolean).
        myOntologyContext.loadOntology(url);
    }

    public Set<String> loadOntology(String url, boolean isImport) throws OntologyService.ReasoningException,
            IOException, DirectoryFailure {
        // A URL already in the loaded list is skipped and null is returned, not an empty set, so
        // callers must check for null.
        if (getListOfLoadedOntologies().contains(url)) {
            if (_logger.isEnabledFor(4))
                printDebugString(".loadOntology: namespace alread loaded is skipped: " + url, 4);
            return null;
        }
        Set<String> namespaces = myOntologyContext.loadOntology(url, isImport);
        // Groups declared in the new namespaces are registered before the action caches are
        // cleared; the caches are cleared even when a registration fails.
        try {
            GroupOntologySupport.registerGroupsFromLoadedOntology(namespaces);
        } finally {
            allActionsSet = null;
            foundActionsPerActor = new HashMap<String, Set<ActionClassDescription>>();
            foundActionsTypePerActor = new HashMap<String, Set<String>>();
            foundActionsDesc = new HashMap<String, ActionClassDescription>();
        }
        return namespaces;
    }

    /**
     * The methods extracts all instances of the specified class
     * 
     * @param className
     * @return
     * @throws QueryState.UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getInstancesOf(String className) throws QueryState.UnknownConceptException, DirectoryFailure {
        return myOntologyContext.getInstancesOf(className);
    }

    public Set<String> getOntologyTypesOfIndividual(String uri) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        return myOntologyContext.getOntologyTypesOfIndividual(uri);
    }

    public Set<String> getSuperClassesOf(String className) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        return myOntologyContext.getSuperClassesOf(className);
    }

    public Set<String> getSubClassesOf(String className) throws QueryState.UnknownConceptException, DirectoryFailure {
        return myOntologyContext.getSubClassesOf(className);
    }

    public Set<String> getImmediateSubClassesOf(String className) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        return myOntologyContext.getImmediateSubClassesOf(className);
    }

    public Set<String> getSuperPropertiesOf(String className) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        return myOntologyContext.getSuperPropertiesOf(className);
    }

    public Set<String> getSubPropertiesOf(String className) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        return myOntologyContext.getSubPropertiesOf(className);
    }

    public boolean testTrue(String uri1, String uri2, String uri3) throws DirectoryFailure,
            OntologyService.ReasoningException, QueryState.UnknownConceptException {
        return myOntologyContext.testTrue(uri1, uri2, uri3);
    }

    /**
     * The method returns a single individual (resource) address for a given
     * property.
     * 
     * @param resourceUri
     *            A resource name
     * @param property
     *            The name of a property
     * @return the name of a resource
     * @throws DirectoryFailure
     * @throws OntologyService.ReasoningException
     * @throws QueryState.UnknownConceptException
     */
    public synchronized String getUniqueValueForProperty(String resourceUri, String property) throws DirectoryFailure,
            OntologyService.ReasoningException, QueryState.UnknownConceptException {

        return myOntologyContext.getUniqueValueForProperty(resourceUri, property);
    }

    /**
     * The method returns a set of individual (resource) addresses for a given
     * property.
     * 
     * @param resourceUri
     *            A resource name
     * @param property
     *            The name of a property
     * @return the names of the resources
     * @throws DirectoryFailure
     * @throws OntologyService.ReasoningException
     * @throws QueryState.UnknownConceptException
     */
    public synchronized Set<String> getValuesForProperty(String resourceUri, String property) throws DirectoryFailure,
            OntologyService.ReasoningException, QueryState.UnknownConceptException {
        return myOntologyContext.getValuesForProperty(resourceUri, property);
    }

    public synchronized Set<String> getResourcesWithValueForProperty(String res, String property)
            throws DirectoryFailure, OntologyService.ReasoningException, QueryState.UnknownConceptException {
        return myOntologyContext.getResourcesWithValueForProperty(res, property);
    }

    public List<String> getPropertiesApplicableTo(String concept) throws QueryState.UnknownConceptException {
        try {
            return myOntologyContext.getPropertiesApplicableTo(concept);
        } catch (Exception ex) {
            // Any failure, checked or not, is replaced by an UnknownConceptException for the
            // concept; the original exception is not attached.
            QueryState.UnknownConceptException cex = new QueryState.UnknownConceptException(concept);
            cex.unknownConcept = concept;
            throw (cex);
        }
    }

    public String getRangeOnPropertyForClass(String concept, String property)
            throws QueryState.UnknownConceptException {
        try {
            return myOntologyContext.getRangeOnPropertyForClass(concept, property);
        } catch (Exception ex) {
            // Same replacement as in getPropertiesApplicableTo, naming the concept and not the
            // property.
            QueryState.UnknownConceptException cex = new QueryState.UnknownConceptException(concept);
            cex.unknownConcept = concept;
            throw (cex);
        }
    }

    public Set<String> askQuery(String askString, String type) throws OntologyService.ReasoningException,
            DirectoryFailure {
        return myOntologyContext.askQuery(askString, type);
    }

    public boolean areClassesDisjoint(String class1, String class2) throws DirectoryFailure,
            OntologyService.ReasoningException, QueryState.UnknownConceptException {
        return myOntologyContext.areClassesDisjoint(class1, class2);
    }

    public Set<String> getClassesDefInNamespace(String namespace) throws QueryState.UnknownNamespaceException,
            DirectoryFailure {
        return myOntologyContext.getClassesDefInNamespace(namespace);
    }

    public Set<String> getPropertiesDefInNamespace(String namespace) throws QueryState.UnknownNamespaceException,
            DirectoryFailure {
        return myOntologyContext.getPropertiesDefInNamespace(namespace);
    }

    public Set<String> getInstancesDefInNamespace(String namespace) throws QueryState.UnknownNamespaceException,
            DirectoryFailure {
        return myOntologyContext.getInstancesDefInNamespace(namespace);
    }

    public Set<String> getNamspacesImportedByNamespace(String namespace) throws QueryState.UnknownNamespaceException,
            DirectoryFailure {
        return myOntologyContext.getNamspacesImportedByNamespace(namespace);
    }

    public Set<String> getOntologyDefinitionForConcept(String concept) throws DirectoryFailure,
            QueryState.UnknownNamespaceException {
        return myOntologyContext.getOntologyDefinitionForConcept(concept);
    }

    /**
     * The method extracts the individual actors of the given class (all actors
     * for an empty filter)
     * 
     * @throws QueryState.UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getIndividualActors(String filter) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        // Lists instances of a class, defaulting to Actor for an empty filter. The class must be
        // typed rdfs:Resource, otherwise UnknownConceptException names it; instances pass through
        // removeAnonymousConcepts. A null filter throws NullPointerException from the equals call,
        // and a ReasoningException becomes UnknownConceptException for the class. Filter "" thus
        // lists every Actor instance whose URI holds neither helper marker.
        HashSet<String> actors = new HashSet<String>();
        Set<String> tmpActors = new HashSet<String>();
        String baseClassType = filter;
        try {
            if (filter.equals("")) {
                baseClassType = ActorConcepts.Actor();
            }
            if (!testTrue(baseClassType, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Resource"))
                throw new QueryState.UnknownConceptException(baseClassType);
            tmpActors = myOntologyContext.getInstancesOf(baseClassType);
            // drop anonymous and policy helper classes
            removeAnonymousConcepts(actors, tmpActors);

            return actors;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(baseClassType));
        }
    }

    /**
     * Same checks as getIndividualActors, but returns the subclasses of the class rather than its
     * instances.
     */
    public Set<String> getClassesOfActors(String filter) throws QueryState.UnknownConceptException, DirectoryFailure {
        HashSet<String> classes = new HashSet<String>();
        Set<String> tmpClasses = new HashSet<String>();
        String baseClassType = filter;
        try {
            if (filter.equals("")) {
                baseClassType = ActorConcepts.Actor();
            }
            if (!testTrue(baseClassType, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Resource"))
                throw new QueryState.UnknownConceptException(baseClassType);
            tmpClasses = myOntologyContext.getSubClassesOf(baseClassType);
            removeAnonymousConcepts(classes, tmpClasses);
            return classes;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(baseClassType));
        }
    }

    public Set<String> getIndividualPlaces(String filter) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        // Place counterpart of getIndividualActors: an empty filter means Place, and instances are
        // returned.
        HashSet<String> places = new HashSet<String>();
        Set<String> tmpPlaces = new HashSet<String>();
        String baseClassType = filter;
        try {
            if (filter.equals(""))
                baseClassType = PlaceConcepts.Place();
            if (!testTrue(baseClassType, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Resource"))
                throw new QueryState.UnknownConceptException(baseClassType);
            tmpPlaces = myOntologyContext.getInstancesOf(baseClassType);
            // drop anonymous and policy helper classes
            removeAnonymousConcepts(places, tmpPlaces);
            return places;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(baseClassType));
        }
    }

    public Set<String> getClassesOfPlaces(String filter) throws QueryState.UnknownConceptException, DirectoryFailure {
        // Place subclasses, with the same default, existence check and helper filtering.
        HashSet<String> places = new HashSet<String>();
        Set<String> tmpPlaces = new HashSet<String>();
        String baseClassType = filter;
        try {
            if (filter.equals("")) {
                baseClassType = PlaceConcepts.Place();
            }
            if (!testTrue(baseClassType, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Resource"))
                throw new QueryState.UnknownConceptException(baseClassType);
            tmpPlaces = myOntologyContext.getSubClassesOf(baseClassType);
            // drop anonymous and policy helper classes
            removeAnonymousConcepts(places, tmpPlaces);
            return places;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(baseClassType));
        }
    }

    public Set<String> getIndividualGroups(String filter) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        // Group instances, with Group as the default for an empty filter.
        HashSet<String> groups = new HashSet<String>();
        Set<String> tmpGroups = new HashSet<String>();
        String baseClassType = filter;
        try {
            if (filter.equals("")) {
                baseClassType = GroupConcepts.Group();
            }
            if (!testTrue(baseClassType, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Resource"))
                throw new QueryState.UnknownConceptException(baseClassType);
            tmpGroups = myOntologyContext.getInstancesOf(baseClassType);
            // drop anonymous and policy helper classes
            removeAnonymousConcepts(groups, tmpGroups);
            return groups;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(baseClassType));
        }
    }

    public Set<String> getClassesOfGroups(String filter) throws QueryState.UnknownConceptException, DirectoryFailure {
        // Group subclasses, with the same default and checks.
        HashSet<String> groups = new HashSet<String>();
        Set<String> tmpGroups = new HashSet<String>();
        String baseClassType = filter;
        try {
            if (filter.equals("")) {
                baseClassType = GroupConcepts.Group();
            }
            if (!testTrue(baseClassType, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Resource"))
                throw new QueryState.UnknownConceptException(baseClassType);
            tmpGroups = myOntologyContext.getSubClassesOf(baseClassType);
            // drop anonymous and policy helper classes
            removeAnonymousConcepts(groups, tmpGroups);
            return groups;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(baseClassType));
        }
    }

    public Set<String> getIndividualResources(String filter) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        HashSet<String> instances = new HashSet<String>();
        Set<String> tmpInstances = new HashSet<String>();
        // Unlike the actor, place and group listings there is no default class: a null or empty
        // filter is rejected with UnknownConceptException. That exception and the one for an
        // unknown class are not ReasoningExceptions, so they pass through the catch unchanged.
        try {
            String baseClassType = filter;
            if (filter == null || filter.equals("")) {
                throw new QueryState.UnknownConceptException(filter);
            } else {
                // filter
                if (!testTrue(filter, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                        "http://www.w3.org/2000/01/rdf-schema#Resource"))
                    throw new QueryState.UnknownConceptException(filter);
            }
            tmpInstances = myOntologyContext.getInstancesOf(baseClassType);
            // drop anonymous and policy helper classes
            removeAnonymousConcepts(instances, tmpInstances);
            return instances;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(filter));
        }
    }

    public Set<String> getClassesOfResources(String filter) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        HashSet<String> classes = new HashSet<String>();
        Set<String> tmpClasses = new HashSet<String>();
        // Subclass counterpart of getIndividualResources, with the same rejection of a null or
        // empty filter.
        try {
            String baseClassType = filter;
            if (filter == null || filter.equals("")) {
                throw new QueryState.UnknownConceptException(filter);
            } else {
                // filter
                if (!testTrue(filter, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                        "http://www.w3.org/2000/01/rdf-schema#Resource"))
                    throw new QueryState.UnknownConceptException(filter);
            }
            tmpClasses = myOntologyContext.getSubClassesOf(baseClassType);
            // drop anonymous and policy helper classes
            removeAnonymousConcepts(classes, tmpClasses);
            return classes;
        } catch (OntologyService.ReasoningException ex) {
            throw (new QueryState.UnknownConceptException(filter));
        }
    }

    /**
     * The method computes what actions an actor can perform. It computes the
     * answer based on domain and range constraints on the "performedBy"
     * property.
     * 
     * @param actor
     *            Instance/class of the desired actor
     * @return All action classes the instance/class may perform.
     * @throws QueryState.UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getActionsActorCanPerform(String actor) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        // A null actor is rejected before any lookup.
        if (actor == null)
            throw new QueryState.UnknownConceptException(actor);
        Set<String> classes = new HashSet<String>();
        String actorClassName = null;
        try {
            if (!testTrue(actor, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Resource")) {
                if (_logger.isEnabledFor(2)) {
                    printDebugString(".getActions unknown actor: " + actor, 2);
                }
                throw new QueryState.UnknownConceptException(actor);
            }
            // An actor typed owl:Thing but not rdfs:Class is treated as an individual and resolved
            // to the ontological type in its directory description, falling back to Actor when the
            // description has none or the actor is not registered; anything else is used as the
            // class itself. The cast assumes the directory returns a KAoSAgentDescription.
            if (testTrue(actor, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", OWLConcepts.Thing())
                    && !testTrue(actor, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                            "http://www.w3.org/2000/01/rdf-schema#Class")) {
                // The actor is an instance
                actorClassName = ActorConcepts.Actor(); // In case we don't get
                                                        // more specific class
                // from KAoS
                try {
                    KAoSAgentDescription kaosAgentDesc = (KAoSAgentDescription) myKAoSDirectoryService
                            .getAgentDescription(actor);
                    if (kaosAgentDesc.getEntityOntologicalType() != null)
                        actorClassName = kaosAgentDesc.getEntityOntologicalType();
                } catch (NotRegisteredException ex) {
                    printDebugString("Did not find Actor class for individual " + actor, 2);
                }
            } else
                actorClassName = actor;

            // Results are cached per resolved class, so two agents of the same class share one
            // answer, and the cached set object itself is returned to every caller.
            if (foundActionsTypePerActor.containsKey(actorClassName)) {
                return foundActionsTypePerActor.get(actorClassName);
            }
            // The full list of action classes is fetched once and reused by every actor until a
            // cache reset sets it back to null.
            if (allActionsSet == null)
                allActionsSet = myOntologyContext.getSubClassesOf(ActionConcepts.Action());

            Set<String> myActionClasses = new HashSet<String>();
            removeAnonymousConcepts(myActionClasses, allActionsSet);
            // An action belongs to the actor when the range of performedBy on the action class is
            // the actor class itself or one of its superclasses. With actor class A whose
            // superclasses are {B}, an action whose range is B or A is included, while one whose
            // range is a subclass C of A is not, since C is in neither set. The range must match
            // one of these URIs exactly.
            Set<String> actorSuperClasses = myOntologyContext.getSuperClassesOf(actorClassName);
            actorSuperClasses.add(actorClassName);
            for (String actionClass : myActionClasses) {
                String actionPerformedByRange = myOntologyContext.getRangeOnPropertyForClass(actionClass,
                        ActionConcepts.performedBy());
                if (actorSuperClasses.contains(actionPerformedByRange))
                    classes.add(actionClass);
            }
        } catch (OntologyService.ReasoningException ex) {
            if (_logger.isEnabledFor(2)) {
                printDebugString(".getActions problem with reasoning for actor: " + actor, 2);
            }
            // Reasoning failures are reported as UnknownConceptException for the actor and leave
            // the cache unchanged.
            throw (new QueryState.UnknownConceptException(actor));
        }

        // Empty results are cached too, so an actor class with no actions is not recomputed until
        // a cache reset.
        foundActionsTypePerActor.put(actorClassName, classes);
        return classes;
    }

    public ActionClassDescription getActionDesc(String actionName) throws QueryState.UnknownConceptException,
            DirectoryFailure {
        // A null action name yields null instead of an exception, and a cached description is
        // returned as is.
        if (actionName == null)
            return null;
        if (foundActionsDesc.containsKey(actionName))
            return foundActionsDesc.get(actionName);
        try {

            // Working with properties defined for this class
            List<ActionPropertyDescription> actionClassProperties = new ArrayList<ActionPropertyDescription>();
            List<ActionPropertyDescription> actionsGuardProperties = new ArrayList<ActionPropertyDescription>();

            // getClassDesc turns an unknown class into null, so an unknown action gets an empty
            // property list, and that description is cached like any other.
            OntClassDescription myClassDescr = getClassDesc(actionName);
            if (myClassDescr != null) {
                for (OntClassPropertyDescription desc : myClassDescr.getAllProperties()) {
                    ActionPropertyDescription descr = new ActionPropertyDescription(desc);
                    String propName = descr.getPropertyName();
                    // Properties below hasObjectResource or hasDataResource are resource
                    // properties: the two base properties themselves are marked SecondaryProperty,
                    // the others become candidates decided in the next loop. All other properties
                    // are marked AdditionalActionProperty. Every property ends up in the
                    // description whatever its mark.
                    if (testTrue(propName, "http://www.w3.org/2000/01/rdf-schema#subPropertyOf",
                            ActionConcepts.hasObjectResource())
                            || testTrue(propName, "http://www.w3.org/2000/01/rdf-schema#subPropertyOf",
                                    ActionConcepts.hasDataResource())) {
                        if (propName.equals(ActionConcepts.hasObjectResource())
                                || propName.equals(ActionConcepts.hasDataResource())) {
                            descr.setRelationToActionProperty("SecondaryProperty");
                        } else {
                            actionsGuardProperties.add(descr);
                        }
                    } else {
                        // Here one may need to check additional relations to
                        // relate properties to each other
                        descr.setRelationToActionProperty("AdditionalActionProperty");
                    }
                    actionClassProperties.add(descr);
                }
                // A candidate is marked SecondaryProperty when another candidate's target role is
                // a subproperty of its own role. With candidates p of role R and q of role S,
                // where S is a subproperty of R, p is marked SecondaryProperty and q keeps the
                // relation it was created with. The equality test keeps a role from matching
                // itself.
                for (ActionPropertyDescription primaryProp : actionsGuardProperties) {
                    String primaryPropRole = primaryProp.getTargetRoleName();
                    for (ActionPropertyDescription otherPrimaryProp : actionsGuardProperties) {
                        String otherPrimaryPropRole = otherPrimaryProp.getTargetRoleName();
                        if (!otherPrimaryPropRole.equals(primaryPropRole)
                                && testTrue(otherPrimaryPropRole, "http://www.w3.org/2000/01/rdf-schema#subPropertyOf",
                                        primaryPropRole)) {
                            primaryProp.setRelationToActionProperty("SecondaryProperty");
                            break;
                        }
                    }
                }
            }
            ActionClassDescription actionClassDesc = new ActionClassDescription(actionName, actionClassProperties);
            // The description is cached under the action name until the next cache reset.
            foundActionsDesc.put(actionName, actionClassDesc);
            return actionClassDesc;
        } catch (OntologyService.ReasoningException ex) {
            if (_logger.isEnabledFor(2)) {
                printDebugString(".getActionDesc problem with reasoning for action" + actionName, 2);
            }
            throw (new QueryState.UnknownConceptException(actionName));
        }
    }

    public Set<ActionClassDescription> getActionsDescActorCanPerform(String actor)
            throws QueryState.UnknownConceptException, DirectoryFailure {
        // A null actor returns null here, while getActionsActorCanPerform would throw for it. The
        // result is cached under the actor string as given, and each action's description comes
        // from getActionDesc, which has its own cache.
        if (actor == null)
            return null;

        if (foundActionsPerActor.containsKey(actor))
            return foundActionsPerActor.get(actor);
        Set<ActionClassDescription> result = new HashSet<ActionClassDescription>();
        Set<String> actionNames = getActionsActorCanPerform(actor);
        if (actionNames == null)
            return result;
        for (String actionName : actionNames) {
            ActionClassDescription actionClassDesc = getActionDesc(actionName);
            if (actionClassDesc == null)
                continue;
            result.add(actionClassDesc);
        }
        foundActionsPerActor.put(actor, result);
        return result;
    }

    /**
     * Returns the available information about class
     * 
     * @param className
     *            URI of the class
     * @return Description of the class
     * @throws DirectoryFailure
     * @throws OntologyService.ReasoningException
     */
    public OntClassDescription getClassDesc(String className) throws DirectoryFailure,
            OntologyService.ReasoningException {
        try {
            // An unknown class is printed and reported as null rather than thrown;
            // DirectoryFailure and ReasoningException still reach the caller.
            return myOntologyContext.getClassDesc(className);
        } catch (QueryState.UnknownConceptException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The method copies the concepts of the second set into the first one,
     * skipping anonymous and policy helper classes.
     * 
     */
    private void removeAnonymousConcepts(Set<String> actors, Set<String> tmpActors) {
        // Adds every element of the second set to the first except those whose URI contains
        // "Anon_" or "-Subclass-For-Policy-" anywhere; the second set is not changed. With a null
        // set on either side nothing is copied.
        if (actors == null || tmpActors == null)
            return;
        for (String act : tmpActors) {
            if (act.indexOf("Anon_") > -1 || act.indexOf("-Subclass-For-Policy-") > -1) {
                continue;
            } else {
                actors.add(act);
            }
        }
    }

    public void putSchema(String schemaURI, String schema) throws DirectoryFailure {
        _xmlSchemasRepository.putSchema(schemaURI, schema);
        // The whole schema text goes into the level 5 debug message.
        printDebugString(".putSchema: " + schema + " for " + schemaURI, 5);
    }

    public List<String> getSchema(String schemaURI) throws DirectoryFailure {
        try {
            // A DatatypeException while reading the schema is reported as null, which callers must
            // tell apart from an empty list.
            return _xmlSchemasRepository.getSchema(schemaURI);
        } catch (DatatypeException e) {
            // FIXME Add exception for schema processing
            return null;
        }
    }

    public void removeSchema(String schemaURI) throws DirectoryFailure {
        try {
            // A DatatypeException is printed and not passed on.
            _xmlSchemasRepository.removeSchema(schemaURI);
        } catch (DatatypeException e) {
            // FIXME Add exception for schema processing
            e.printStackTrace();
        }
    }

    public void putMultipleSchema(List<XMLSchemaContainer> schemas) throws DirectoryFailure {
        _xmlSchemasRepository.putMultipleSchema(schemas);
    }

    public List getAllSchema() throws DirectoryFailure {
        return _xmlSchemasRepository.getAllSchema();
    }

    /** Policy Management methods **/

    public void updatePolicies(List<PolicyMsg> addedPolicies, List<PolicyMsg> changedPolicies,
            List<PolicyMsg> removedPolicies) throws PolicyManagement.PolicyRelationException {
        // Applies a batch in three stages: removed and changed policies are removed, added
        // policies are committed one by one, then changed policies are added back through
        // changePolicy. The changed policies are appended to the caller's removedPolicies list, so
        // that list is modified.
        PolicyMsg tmpPol;
        List<String> uncomittedPolicies = new ArrayList<String>();

        removedPolicies.addAll(changedPolicies);
        for (Iterator i = removedPolicies.iterator(); i.hasNext();) {
            tmpPol = (PolicyMsg) i.next();
            removePolicy(tmpPol);
        }

        // uncomittedPolicies starts with every added id and loses each id as it commits, so on a
        // failure it lists the failing policy and all after it. Adding [A, B, C] where B conflicts
        // commits A and throws with [B, C]; C is not attempted, and the changed policies removed
        // in the first stage stay removed. A duplicate id makes addPolicy return without an
        // exception, so it is dropped from the list as if committed.
        for (Iterator i = addedPolicies.iterator(); i.hasNext();) {
            tmpPol = (PolicyMsg) i.next();
            uncomittedPolicies.add(tmpPol.getId());
        }

        for (Iterator i = addedPolicies.iterator(); i.hasNext();) {
            // Fill out the uncommitted policies if conflict happens
            tmpPol = (PolicyMsg) i.next();
            try {
                addPolicy(tmpPol);
                uncomittedPolicies.remove(tmpPol.getId());
            } catch (PolicyManagement.PolicyRelationException ex) {
                ex.uncomittedPolicies = uncomittedPolicies;
                throw (ex);
            }
        }

        // Changed policies were already removed above, so removePolicy inside changePolicy finds
        // nothing and logs, and addPolicy stores them again; the same list, by now without any
        // added ids, tracks them.
        for (Iterator i = changedPolicies.iterator(); i.hasNext();) {
            tmpPol = (PolicyMsg) i.next();
            uncomittedPolicies.add(tmpPol.getId());
        }

        for (Iterator i = changedPolicies.iterator(); i.hasNext();) {
            // Fill out the uncommitted policies if conflict happens
            tmpPol = (PolicyMsg) i.next();
            try {
                changePolicy(tmpPol);
                uncomittedPolicies.remove(tmpPol.getId());
            } catch (PolicyManagement.PolicyRelationException ex) {
                ex.uncomittedPolicies = uncomittedPolicies;
                throw (ex);
            }
        }
    }

    public synchronized void addPolicy(Msg policyToAdd) throws PolicyManagement.PolicyRelationException {
        long start = System.currentTimeMillis();
        PolicyMsg polMsg = (PolicyMsg) policyToAdd;
        String id = polMsg.getId();
        // A policy whose id is already committed is rejected by a status message, not an
        // exception, and nothing changes.
        myKAoSDirectoryService.sendStatusUpdate("addPolicies", "Adding policy: " + id);
        // First thing - we check the policy ID
        if (myPolicyIdMapping.containsKey(id)) {
            myKAoSDirectoryService.sendStatusUpdate("addPolicies",
                    "Specified policy already exists. Policy add fails for policy: " + id);
            return;
        }

        // The policy is visible in tempPolicyIdMapping only during the three find calls. Conflicts
        // are committed related policies of equal priority not named in either defer list;
        // overlapped ones have a priority at least as high as the new policy's, overlapping ones
        // at most as high.
        tempPolicyIdMapping.put(id, polMsg);
        List<String> conflictedPolicies = findConflictingPolicies(id);
        List<String> overlappedPolicies = findOverlappedPolicies(id);
        List<String> overlappingPolicies = findOverlapingPolicies(id);

        List<String> overlappingForwardedPolicies = new ArrayList<String>();
        List<String> overlappedForwardedPolicies = new ArrayList<String>();
        tempPolicyIdMapping.remove(id);

        // Only policies forwarded by an observable are reported back
        for (String overlappedPolicyID : overlappedPolicies) {
            PolicyMsg overlappingPM = myPolicyIdMapping.get(overlappedPolicyID);
            if (overlappingPM == null)
                continue;
            try {
                // A policy counts as forwarded when getNamedString finds the
                // forwardedByObservableId entry; a SymbolNotFoundException leaves it out.
                overlappingPM.getNamedString("forwardedByObservableId");
                overlappedForwardedPolicies.add(overlappedPolicyID);
            } catch (SymbolNotFoundException ex) {
            }
        }
        // Only policies forwarded by an observable are reported back
        for (String overlappingPolicyID : overlappingPolicies) {
            PolicyMsg overlappingPM = myPolicyIdMapping.get(overlappingPolicyID);
            if (overlappingPM == null)
                continue;
            try {
                overlappingPM.getNamedString("forwardedByObservableId");
                overlappingForwardedPolicies.add(overlappingPolicyID);
            } catch (SymbolNotFoundException ex) {
            }
        }

        // Any conflict, or any forwarded overlap in either direction, throws
        // PolicyRelationException with all three lists, and the policy is not stored. A new
        // positive authorization at priority 5 against a committed related negative authorization
        // at priority 5 is a conflict; the same committed policy at priority 7 is only an overlap
        // and blocks the add only if it was forwarded.
        if (!conflictedPolicies.isEmpty() || !overlappedForwardedPolicies.isEmpty()
                || !overlappingForwardedPolicies.isEmpty()) {
            PolicyManagement.PolicyRelationException ex = new PolicyManagement.PolicyRelationException();
            ex.policy = polMsg;
            ex.conflictedPolicies = conflictedPolicies;
            ex.overlapingPolicy = overlappingForwardedPolicies;
            ex.overlappedPolicy = overlappedForwardedPolicies;
            throw (ex);
        }

        // Stored by id and under each subject id; the duration status and the metric are sent only
        // for a committed policy.
        addPolicyToLists(polMsg);
        long stop = System.currentTimeMillis();
        myKAoSDirectoryService
                .sendStatusUpdate("addPolicies", "Duration of the policy commit: " + (stop - start) + "ms\n");
        _metricManager.add("addPolicyInOntologyElapsedTime", stop - start);
    }

    public synchronized void addPolicies(List<PolicyMsg> pols) throws PolicyManagement.PolicyRelationException {
        // Policies are added in list order; the first exception stops the loop and leaves earlier
        // ones committed.
        for (PolicyMsg pol : pols) {
            addPolicy(pol);
        }
    }

    public synchronized void removePolicy(Msg policyToRemove) {
        PolicyMsg polMsg = (PolicyMsg) policyToRemove;
        String id = polMsg.getId();
        // An unknown id is logged at level 3 and ignored.
        if (!myPolicyIdMapping.containsKey(id)) {
            printDebugString(".removePolicy: specified policy does not exist.  Policy remove fails for policy:  " + id,
                    3);
            return;
        }
        if (polMsg.isInForce()) {
        }

        removePolicyFromLists(id);
    }

    public synchronized void removePolicies(List<PolicyMsg> pols) {
        for (PolicyMsg pol : pols) {
            removePolicy(pol);
        }
    }

    public synchronized void changePolicy(PolicyMsg policyToChange) throws PolicyManagement.PolicyRelationException {
        // This is remove and add method
        removePolicy(policyToChange);
        addPolicy(policyToChange);
    }

    public synchronized void changePolicies(List<PolicyMsg> pols) throws PolicyManagement.PolicyRelationException {
        // This is remove and add method
        for (PolicyMsg pol : pols) {
            changePolicy(pol);
        }
    }

    public synchronized PolicyMsg getPolicy(String policyId) {
        // Only committed policies are found; one still being checked in addPolicy is not.
        return myPolicyIdMapping.get(policyId);
    }

    public synchronized List<PolicyMsg> getPolicies() {
        List<PolicyMsg> res = new ArrayList<PolicyMsg>();
        // Returns a new list in the map's iteration order, which is not the order of addition.
        for (PolicyMsg pm : myPolicyIdMapping.values())
            res.add(pm);
        return res;
    }

    public synchronized Map<String, Map<String, PolicyMsg>> getPoliciesByEntities() {
        // Returns the internal map itself, not a copy, so changes by the caller alter the index
        // used by getDirectPoliciesFor.
        return policiesByEntities;
    }

    public synchronized List<PolicyMsg> getDirectPoliciesFor(String entity) {
        // An entity with no entry yields an empty list; the list is new on each call, so
        // getAllPoliciesFor can append to it.
        Map<String, PolicyMsg> tmp = policiesByEntities.get(entity);
        if (tmp == null)
            tmp = new Hashtable<String, PolicyMsg>();
        Collection<PolicyMsg> tmpRes = tmp.values();
        return new ArrayList<PolicyMsg>(tmpRes);
    }

    public List<PolicyMsg> getAllPoliciesFor(String entity) {
        // Starts the walk with an empty ancestor set.
        return getAllPoliciesFor(entity, new HashSet<String>());
    }

    private List<PolicyMsg> getAllPoliciesFor(String entity, Set<String> ancestors) {
        // Collects policies for the entity itself, the direct policies of each place it is in,
        // then recursively those of each rdf:type value and of one pseudo-class per group
        // membership. The path set holds the types on the current branch and stops cycles, but a
        // type reached along two branches is visited twice, so the list can hold the same policy
        // more than once.
        Set<String> path = new HashSet<String>(ancestors);
        path.add(entity);
        List<PolicyMsg> applicablePolicies = getDirectPoliciesFor(entity);
        try {
            // find if entity is in a place
            Set<String> placeSet = myOntologyContext.getValuesForProperty(PlaceConcepts.hasPlace(), entity);
            // Places contribute only their direct policies; the places of a place are not
            // followed.
            for (String place : placeSet)
                applicablePolicies.addAll(getDirectPoliciesFor(place));

            Set<String> instanceTypes = myOntologyContext.getValuesForProperty(
                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", entity);
            // Getting the groups the entity belongs to
            Set<String> groups = myOntologyContext.getValuesForProperty(GroupConcepts.isMemberOf(), entity);
            for (String group : groups) {
                // The pseudo-class uses the group URI's local name after '#': group urn:d#DomA
                // gives urn:KAoSInstance#MembersOfDomainDomA. A URI without '#' makes indexOf
                // return -1, so the whole URI is appended.
                String groupName = group.substring(group.indexOf('#') + 1);
                instanceTypes.add("urn:KAoSInstance#MembersOfDomain" + groupName);
            }
            // Getting the entity types
            for (String type : instanceTypes)
                if (!path.contains(type))
                    applicablePolicies.addAll(getAllPoliciesFor(type, path));
        } catch (OntologyService.ReasoningException ex) {
            // On a repository failure the policies gathered so far are returned; a
            // DirectoryFailure is printed and the partial list is returned as well.
            printDebugString(".getApplicablePoliciesForEntity: experianced problem with JTP - " + ex, 2);
            return applicablePolicies;
        } catch (QueryState.UnknownConceptException ex) {
            printDebugString(".getApplicablePoliciesForEntity: experianced problem with JTP - " + ex, 2);
            return applicablePolicies;
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }
        return applicablePolicies;
    }

    private void addPolicyToLists(PolicyMsg polMsg) {
        String id = polMsg.getId();
        // Indexes the policy by id and, for each subject id, in that subject's inner map, which is
        // created on first use.
        myPolicyIdMapping.put(id, polMsg);

        List<SubjectMsg> subjects = polMsg.getSubjects();
        for (SubjectMsg sub : subjects) {
            String subId = sub.getId();
            if (!policiesByEntities.containsKey(subId)) {
                policiesByEntities.put(subId, new Hashtable<String, PolicyMsg>());
            }
            Map<String, PolicyMsg> tmp = policiesByEntities.get(subId);
            tmp.put(id, polMsg);
        }
    }

    private void removePolicyFromLists(String id) {
        // The id must be present in myPolicyIdMapping, since the removed message is used without a
        // null check; removePolicy checks this before calling. The stored message's subjects
        // decide which inner maps are updated.
        PolicyMsg polMsg = myPolicyIdMapping.remove(id);

        List<SubjectMsg> subjects = polMsg.getSubjects();
        for (SubjectMsg sub : subjects) {
            String subId = sub.getId();
            Map<String, PolicyMsg> tmp = policiesByEntities.get(subId);
            if (tmp != null) {
                tmp.remove(id);
            }
        }
    }

    // ///!!!FIXME - very raw implementation
    public List<String> findRelatedPolicies(PolicyMsg pm) {
        // Compares against every committed policy, regardless of priority or defer lists, using
        // only arePoliciesInRelation.
        List<String> result = new ArrayList<String>();
        Collection<PolicyMsg> policies = myPolicyIdMapping.values();

        for (PolicyMsg tmpPm : policies) {
            if (arePoliciesInRelation(pm, tmpPm)) {
                result.add(tmpPm.getId());
            }
        }
        return result;
    }

    public boolean arePoliciesInRelation(PolicyMsg pm1, PolicyMsg pm2) {
        if (pm1 == null || pm2 == null) {
            return false;
        }
        // Two policies are related when their ids differ, their modalities form one of the
        // opposing pairs in policyModalityRelated, and their control action classes pass
        // areClassesRelated. A policy without a control action class is related to none.
        String id1 = pm1.getId();
        String id2 = pm2.getId();
        if (id1.equals(id2)) {
            return false;
        }

        String mod1 = pm1.getModality();
        String mod2 = pm2.getModality();
        // Quick check of modalities
        if (!policyModalityRelated(mod1, mod2)) {
            return false;
        }

        KAoSPolicyBuilder pb1 = new KAoSPolicyBuilderImpl(pm1);
        if (pb1 == null)
            return false;
        KAoSPolicyBuilder pb2 = new KAoSPolicyBuilderImpl(pm2);
        if (pb2 == null)
            return false;

        // Getting the actions controlled by the guards
        KAoSOntClassBuilder action1 = pb1.getControlActionClass();
        KAoSOntClassBuilder action2 = pb2.getControlActionClass();
        if (action1 == null || action2 == null)
            return false;

        if (!areClassesRelated(action1, pb1.getControlActionRVMContainer(), action2, pb2.getControlActionRVMContainer()))
            return false;

        return true;
    }

    /**
     * @param mod1
     * @param mod2
     * @return
     */
    private boolean policyModalityRelated(String mod1, String mod2) {
        // Check if we have positives and negative
        if ((mod1.equals(PolicyConcepts.PosAuthorizationPolicy()) && mod2.equals(PolicyConcepts
                .NegAuthorizationPolicy()))
                || (mod1.equals(PolicyConcepts.NegAuthorizationPolicy()) && mod2.equals(PolicyConcepts
                        .PosAuthorizationPolicy()))) {

            // Each pair is checked in both orders, so the result does not depend on argument
            // order.
            return true;
        }
        if ((mod1.equals(PolicyConcepts.PosObligationPolicy()) && mod2.equals(PolicyConcepts.NegObligationPolicy()))
                || (mod1.equals(PolicyConcepts.NegObligationPolicy()) && mod2.equals(PolicyConcepts
                        .PosObligationPolicy()))) {
            return true;
        }

        if ((mod1.equals(PolicyConcepts.PosObligationPolicy()) && mod2.equals(PolicyConcepts
                .NegAuthorizationPolicy()))
                || (mod1.equals(PolicyConcepts.NegAuthorizationPolicy()) && mod2.equals(PolicyConcepts
                        .PosObligationPolicy()))) {
            return true;
        }

        // Every other pairing is unrelated: two policies of the same modality, a negative
        // obligation with a positive authorization, or any modality outside the four named here.
        return false;
    }

    /**
     * @param firstPolicy
     *            class builder of the first policy's action
     * @param secondPolicy
     *            class builder of the second policy's action
     * @return
     */
    public boolean areClassesRelated(KAoSOntClassBuilder firstPolicy, KAoSRoleValueMapContainer firstRVMContainer,
            KAoSOntClassBuilder secondPolicy, KAoSRoleValueMapContainer secondRVMContainer) {

        // Starts from related and returns false at the first failing check. The main action
        // classes are related when either appears among the superclasses the repository reports
        // for the other: Move and its subclass Drive are related, two sibling subclasses of Move
        // are not. A main class without a value makes them unrelated, while an unknown concept or
        // a DirectoryFailure skips this check and goes on to the properties.
        try {
            // First we compare the main class
            String cls1 = firstPolicy.getMainSuperClass();
            String cls2 = secondPolicy.getMainSuperClass();
            Set<String> superCls1 = myOntologyContext.getSuperClassesOf(cls1);
            Set<String> superCls2 = myOntologyContext.getSuperClassesOf(cls2);
            if (!(superCls1.contains(cls2) || superCls2.contains(cls1))) {
                // Classes are unrelated
                return false;
            }
        } catch (ValueNotSet ex) {
            // A value is not set in both classes - we consider it unrelated
            return false;
        } catch (QueryState.UnknownConceptException ex) {
            // Ignoring it
        } catch (DirectoryFailure e) {
            e.printStackTrace();
        }

        // Checking basic properties of the class which has assigned values
        // Likely has to be adjusted in case the value is an instance
        List<String> props = firstPolicy.getPropertyNames();
        // Only properties named by both builders are compared. Two class ranges must be sub- or
        // superclass of each other; two instance ranges must have one set contain the other, so
        // {a, b} and {b} are related while {a} and {b} are not; a class range against an instance
        // range is unrelated.
        for (String prop : props) {
            // A missing value for this property ends the comparison as unrelated; the other
            // exceptions caught below only skip this property and move on to the next.
            try {
                // Likely what needed is simple intersection of the two
                // here I am assuming that the property has to have
                // exactly the same value -> may be too restricitive
                if (!secondPolicy.getPropertyNames().contains(prop))
                    continue;
                if (firstPolicy.isPropertyRangeBasedOnClass(prop)) {
                    if (!secondPolicy.isPropertyRangeBasedOnClass(prop)) {
                        // One is range based on class and the other is on
                        // instance - not related
                        return false;
                    }

                    String range1 = firstPolicy.getBasePropertyRangeClass(prop);
                    String range2 = secondPolicy.getBasePropertyRangeClass(prop);

                    Set<String> superCls1 = myOntologyContext.getSuperClassesOf(range1);
                    Set<String> superCls2 = myOntologyContext.getSuperClassesOf(range2);
                    // Need to add to check for each of intersection -
                    if (!(superCls1.contains(range2) || superCls2.contains(range1))) {
                        return false;
                    }
                } else {
                    // First class is instance based
                    if (secondPolicy.isPropertyRangeBasedOnClass(prop)) {
                        // One is instance based and other is class based
                        return false;
                    } else {
                        // Both properties are based on instances
                        Set<String> rvm1 = firstPolicy.getPropertyRangeInstance(prop);
                        Set<String> rvm2 = secondPolicy.getPropertyRangeInstance(prop);
                        // At this point I am also assuming they are unrelated
                        // unless all elements of one map are the sub-set of the
                        // other
                        if (!rvm1.containsAll(rvm2) && !rvm2.containsAll(rvm1)) {
                            // Here we need to consider the case of multiple
                            // values
                            return false;
                        }
                    }
                }

            } catch (ValueNotSet ex) {
                // This happens if there is no property in the first builder.
                // We consider them unrelated at this point.
                return false;
            } catch (RangeIsBasedOnInstances ex) {
                // Not likely
            } catch (QueryState.UnknownConceptException ex) {
            } catch (RangeIsBasedOnAClass ex) {
            } catch (DirectoryFailure e) {
                e.printStackTrace();
            }

        }

        // Need to perform complex restriction checking here
        return true;
    }

    public boolean isPolicyInConflict(String polID) {
        // True when findConflictingPolicies finds at least one committed policy in conflict; an
        // unknown id gives false.
        return !findConflictingPolicies(polID).isEmpty();
    }

    public List<String> findConflictingPolicies(String polID) {
        List<String> result = new ArrayList<String>();
        PolicyMsg pm = myPolicyIdMapping.get(polID);
        // Fall back to the policy currently being added
        if (pm == null) {
            pm = tempPolicyIdMapping.get(polID);
        }
        if (pm == null) {
            return result;
        }

        // Another policy is skipped when this policy's defer list names it, when its own defer
        // list names this policy, or when the priorities differ; only equal-priority policies
        // reach the relation test. A null defer list defers nothing.
        int prior = pm.getPriority();
        List<String> deferList = pm.getDeferConflict();
        Collection<PolicyMsg> policies = myPolicyIdMapping.values();
        for (PolicyMsg tmpPm : policies) {
            // Filter out defer list
            if (deferList != null && deferList.contains(tmpPm.getId())) {
                continue;
            }

            // Filter out policies that defer the conflict with this one
            List<String> itsDeferList = tmpPm.getDeferConflict();
            if ((itsDeferList != null) && (itsDeferList.contains(pm.getId()))) {
                continue;
            }
            // Only policies of equal priority can conflict
            if (prior != tmpPm.getPriority()) {
                continue;
            }
            if (arePoliciesInRelation(pm, tmpPm)) {
                result.add(tmpPm.getId());
            }
        }
        return result;
    }

    public List<String> findOverlapingPolicies(String polID) {
        List<String> result = new ArrayList<String>();
        // Getting the policy by ID
        PolicyMsg pm = myPolicyIdMapping.get(polID);
        // Fall back to the policy currently being added
        if (pm == null) {
            pm = tempPolicyIdMapping.get(polID);
        }
        if (pm == null) {
            return result;
        }

        // Committed policies with a priority above this one's are skipped, so equal and lower ones
        // are tested: at priority 5, related policies at 3 and 5 are returned and one at 7 is not.
        // Defer lists are not consulted here.
        int prior = pm.getPriority();

        Collection<PolicyMsg> policies = myPolicyIdMapping.values();
        for (PolicyMsg tmpPm : policies) {
            // Skip policies with higher priority
            if (prior < tmpPm.getPriority()) {
                continue;
            }

            if (arePoliciesInRelation(pm, tmpPm)) {
                result.add(tmpPm.getId());
            }
        }
        return result;
    }

    public List<String> findOverlappedPolicies(String polID) {
        List<String> result = new ArrayList<String>();
        // Getting the policy by ID
        PolicyMsg pm = myPolicyIdMapping.get(polID);
        // Fall back to the policy currently being added
        if (pm == null) {
            pm = tempPolicyIdMapping.get(polID);
        }
        if (pm == null) {
            return result;
        }
        // Mirror of findOverlapingPolicies: lower-priority policies are skipped, so a policy at 5
        // is compared with those at 5 and above. At equal priority a related policy appears in
        // both overlap lists and, unless deferred, in the conflict list.
        int prior = pm.getPriority();

        Collection<PolicyMsg> policies = myPolicyIdMapping.values();
        for (PolicyMsg tmpPm : policies) {
            // Skip policies with lower priority
            if (prior > tmpPm.getPriority()) {
                continue;
            }
            if (arePoliciesInRelation(pm, tmpPm)) {
                result.add(tmpPm.getId());
            }
        }
        return result;
    }

    public boolean isFullyOverlappedBySecondPolicy(String policyID, String overlapingPolicyID)
            throws PolicyAnalyzes.PriorityConditionNotMet {
        return false;
    }

    public boolean isPartiallyOverlappedBySecondPolicy(String policyID, String overlapingPolicyID)
            throws PolicyAnalyzes.PriorityConditionNotMet {
        return false;
    }

    public boolean isFullyOverlappedByUnionOfPolicies(String policyID, List<String> overlappingPolicyID)
            throws PolicyAnalyzes.PriorityConditionNotMet {
        return false;
    }

    public boolean isPolicyRedundant(String policyID) {
        return false;
    }

    public List<String> findPoliciesMakingRedundant(String policyID) {
        return new ArrayList<String>();
    }

    public boolean isPolicyMakingRedundantSomeOtherPolicy(String policyID) {
        return false;
    }

    public List<String> findPoliciesMadeRedundant(String policyID) {

        return new ArrayList<String>();
    }

    public boolean isMadeFullyRedundantBySecond(String policyID, String madeRedundantPolicyID)
            throws PolicyAnalyzes.PriorityConditionNotMet {
        return false;
    }

    public boolean isMadeParitallyRedundantBySecond(String policyID, String madeRedundantPolicyID)
            throws PolicyAnalyzes.PriorityConditionNotMet {
        return false;
    }

    public boolean isMadeFullyRedundantByPolicyUnion(String policyID, List<String> madeRedundantPolicyID)
            throws PolicyAnalyzes.PriorityConditionNotMet {
        return false;
    }

    public void changedPriority(String policyID, int oldPriority) {
    }

    public void updateInForceValue(String id, Boolean val) {
        // Unboxing a null Boolean throws NullPointerException here.
        updateInForceValue(id, val.booleanValue());
    }

    public void updateInForceValue(String id, boolean val) {
        // Only committed policies can be updated; an unknown id is logged at level 3.
        PolicyMsg pm = getPolicy(id);
        if (pm == null) {
            printDebugString(".updateInForceValue: policy message is null\n\n", 3);
        } else {
            pm.setIsInForce(val);
        }
    }

    public List<String> harmonizePolicy(String firstPolicyID, String secondPolicyID) {
        return new ArrayList<String>();
    }

    public List<String> splitPolicy(String firstPolicyID, String secondPolicyID) {
        return new ArrayList<String>();
    }

    // *** Handling of policy sets ***//
    public void addPolicySet(PolicySetMsg pSet) {
        PolicySetMsg policySet = pSet;
        // A set whose id is already present replaces the stored one.
        myPolicySetIdMapping.put(policySet.getId(), policySet);
    }

    public void addPolicySets(List<PolicySetMsg> pSets) {
        for (PolicySetMsg pSet : pSets) {
            addPolicySet(pSet);
        }
    }

    public void removePolicySet(PolicySetMsg pSet) {
        PolicySetMsg policySet = pSet;
        // Removal is by id, so a different object with the same id removes the stored set.
        if (myPolicySetIdMapping.containsKey(policySet.getId())) {
            myPolicySetIdMapping.remove(policySet.getId());
        }
    }

    public void removePolicySets(List<PolicySetMsg> pSets) {
        for (PolicySetMsg pSet : pSets) {
            removePolicySet(pSet);
        }
    }

    public void changePolicySet(PolicySetMsg pSet) {
        PolicySetMsg policySet = pSet;
        // Replaces by id; a set not present before is added, so this ends in the same state as
        // addPolicySet.
        if (myPolicySetIdMapping.containsKey(policySet.getId())) {
            myPolicySetIdMapping.remove(policySet.getId());
        }
        myPolicySetIdMapping.put(policySet.getId(), policySet);
    }

    public void changePolicySets(List<PolicySetMsg> pSets) {
        for (PolicySetMsg pSet : pSets) {
            changePolicySet(pSet);
        }
    }

    public List<PolicySetMsg> getPolicySets() {
        // Returns a new Vector in the map's iteration order.
        List<PolicySetMsg> policySetList = new Vector<PolicySetMsg>();
        for (PolicySetMsg policySet : myPolicySetIdMapping.values()) {
            policySetList.add(policySet);
        }
        return policySetList;
    }

    public PolicySetMsg getPolicySet(String policySetId) {
        if (myPolicySetIdMapping.containsKey(policySetId)) {
            return myPolicySetIdMapping.get(policySetId);
        }
        return null;
    }

    private void printDebugString(String msg, int level) {
        // Prefixes the message with the runtime class name and passes the level to the logger,
        // which decides whether it is written.
        _logger.logMessage("**** " + getClass().getName() + "\n                " + msg, level);
    }
}
