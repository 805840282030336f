package kaos.core.persistence;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.DomainDescriptionOnt;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDescriptionOnt;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.directory.authentication.KAoSAuthenticationObject;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicyMsgOnt;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.PolicySetMsgOnt;
import kaos.kpat.policyTemplates.DefinedPolicyWizardTemplate;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.editor.DefinedPolicyTemplate;
import kaos.kpat.policyTemplates.editor.HTDefinedPolicyTemplate;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.KAoSConfigurationConcepts;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.repository.XMLSchemaContainer;
import kaos.xmlschema.repository.XMLSchemaContainerOnt;
import kaos.xmlschema.util.XMLSchemaSupportedTypes;

/**
 * This represents a snapshot of the current KAoS Directory Service state.
 * CSI (and other users of DS) can i) download the latest state of a running
 * DS, ii) and  upload a snapshot to the DS in the form of an instance of this object.
 * To facilitate construction/updating of the DS, both object-level information and
 *  ontology-level information are collected here.
 */
public class ConfigurationObject implements Serializable {
    /**
     * Snapshot files written with _serialize true can be read only while this value matches. It
     * must change when the serialized fields change.
     */
    private static final long serialVersionUID = 2749168155859791254L;
    /**
     * Default KAoS Snapshot ID
     */
    public static String DEFAULT_KAOS_SNAPSHOT_ID = "DefaultKAoSSnapshot";

    /**
     * Set only by loadFromFile or the setter. It is what saveToFile() uses.
     */
    private String myConfigurationSnapshotFilePath;


    /**
     * List of SerializableOntModelImpl objects which is constructed from the policy engine.
     * Ontology structure information represents the collection of ontologies that is
     * currently available to the policy engine along with their local changes.
     *
     */
    public List<SerializableOntModelImpl> _ontologyStruct;
    /**
     * List of all policies
     */
    public List<PolicyMsg> _policyList;
    /**
     * List of all policy sets
     */
    public List<PolicySetMsg> _policySetList;
    /**
     * List of all supported schemas in XML Repository
     */
    public List<XMLSchemaContainer> _schemaType;
    /**
     * List of all action instance descriptions in the repository
     */
    public List<ActionInstanceDescription> _actionInstanceDescriptionLists;
    /**
     * Set of currently loaded ontologies (by namespace) in the policy engine.
     */
    public Set<String> _namespacesSet;

    /**
     * All the currently registered Agents
     */
    public List<KAoSAgentDescription> _agentDescription;

    /**
     * All the currently registered domain
     */
    public List<DomainDescription> _domainList;

    /**
     * Description field for this snapshot
     */
    public String _configDescription;
    /**
     * Filtered namespaces for this snapshot
     */
    public Set<String> _filteredNamespaces;
    /**
     * Serialized objects for the Authentication Objects, which are currently in the PDP
     */
    public Map<String, KAoSAuthenticationObject> _authenticationDatabase;
    /**
     * Table of objects that represent the currently available policy templates in the PDP
     */
    public Map<String, PolicyTemplate> _definedTemplateObjectTable;
    /**
     * Information on which attributes does this DS subscribe to from other peer DPs? - If any
     * representation is a hash table of hash tables, see {@link kaos.core.service.directory.DirectoryService}.
     */
    public Map<String, Map<String, Set<Hashtable>>> _peerSubscriptions;

    /**
     * XStream object - this is used for additional XML serialization
     */
    private transient XStream _xstream;

    /**
     * Default initialization for the configuration object in its XML serialized/text mode
     */
    private boolean _serialize = false;

    /**
     * Default logger
     */
    private static Logger _logger = Logger.getLogger(DefinedPolicyWizardTemplate.class);

    /**
     * Constructor - this constructor is used when the client user wants to export/or upload
     * a configuration.
     *
     * @param domainList             - state of the directory tree - root domains (with children attached as appropriate)
     * @param namespacesSet          - Set of namespaces
     * @param policyList             - all policies
     * @param policySetList          - all policy sets
     * @param agentDescription       - all agent descriptions
     * @param schemaType             - list of all available schema
     * @param ontologyStruct         - list of all available ontologies in their local form
     * @param configDescription      - description of this configuration
     * @param filteredNamespaces     - set of filtered namespaces.
     * @param actionDesc             - list of action instance descriptions
     * @param authenticationDatabase - Map of AuthenticationObject representing the users/passwords in the current policy engine
     * @param policyTemplates        - map of DefinedPolicyTemplate
     * @param peerSubscriptions      -  peer subscriptions hash table in the format that DirectoryService has (<HashMap<String, HashMap-HashSet<Hashtable>>).
     */
    public ConfigurationObject(List<DomainDescription> domainList, Set<String> namespacesSet,
                               List<PolicyMsg> policyList, List<PolicySetMsg> policySetList,
                               List<KAoSAgentDescription> agentDescription,
                               List<XMLSchemaContainer> schemaType,
                               List<SerializableOntModelImpl> ontologyStruct,
                               String configDescription,
                               Set<String> filteredNamespaces, List<ActionInstanceDescription> actionDesc,
                               Map<String, KAoSAuthenticationObject> authenticationDatabase, Map<String, PolicyTemplate> policyTemplates, Map<String, Map<String, Set<Hashtable>>> peerSubscriptions) {
        // initialize lists
        this._domainList = domainList;
        // The collections are kept by reference, not copied. Later changes through the caller's
        // references show up in this snapshot.
        this._namespacesSet = namespacesSet;
        this._policyList = policyList;
        this._policySetList = policySetList;
        this._agentDescription = agentDescription;
        this._schemaType = schemaType;
        this._ontologyStruct = ontologyStruct;
        this._configDescription = configDescription;
        this._filteredNamespaces = filteredNamespaces;
        this._actionInstanceDescriptionLists = actionDesc;
        this._authenticationDatabase = authenticationDatabase;
        this._definedTemplateObjectTable = policyTemplates;
        this._peerSubscriptions = peerSubscriptions;
    }

    /**
     * Constructor from an OWL string, instantiates this ConfigurationObject from the string passed to it
     * as a definition of a valid KAoSConfiguration{Exported/Uploaded}.
     * Please note that this is typically called from {@link #loadFromFile}
     *
     * @param owlAsAString - String definition of an instance of KAoSConfiguration{Exported/Uploaded}
     */
    public ConfigurationObject(String owlAsAString) {
        // just call to initiate owl
        this.initFromOWL(owlAsAString);
    }

    /**
     * Takes the current state of the DirectoryService and exports it to an internal ConfigurationObject.
     * This can be serialized later.
     * <br>Please note that this method doesnt remove state from the Directory Service if the caller
     * wants to reset it - this must be done by the caller manually.
     *
     * @param directoryService       - DirectoryService object to export its State
     * @param xmlRepository          - XMLRepository object associated with the DirectoryService
     * @param configDescription      - description for this server snapshot
     * @param listOfActionsUsedTests - actions used in testing and development
     * @return ConfigurationObject - representation of the DirectoryService internally
     * @throws Exception - general exception indicating problems taking the DirectoryService Snapshot
     */
    public static ConfigurationObject createSnapshot(DirectoryService directoryService, XMLRepository xmlRepository, String configDescription, List<ActionInstanceDescription> listOfActionsUsedTests) throws Exception {
        // ont struct
        Set currentlyLoadedOnt = directoryService.getListOfLoadedOntologies();
        Set filteredNamespaces = directoryService.getFilteredNamespaces();
        //get current domains
        List domains = directoryService.getAllDomainsInDirectory();
        //Get current policies
        List policies = directoryService.getPolicies();
        //Get current policy sets
        List policySets = directoryService.getPolicySets();
        //Get current agent description
        List agentDescr_repository = directoryService.getAllAgentsInDirectory();
        List agentDescr = new ArrayList();
        for (AgentDescription agentDescr_item : (List<AgentDescription>) agentDescr_repository) {
            // only agents of type KAoSAgentDescription are stored
            if (agentDescr_item instanceof KAoSAgentDescription) {
                KAoSAgentDescription tAgentDescr = (KAoSAgentDescription) agentDescr_item;
                // The same object that was added to the list has its locators cleared next, so the
                // snapshot holds descriptions without locators. Non-KAoS descriptions are left out
                // of the snapshot entirely.
                agentDescr.add(tAgentDescr);
                // remove the hot locators now
                tAgentDescr.clearLocators();
            }
        }
        //get current schema
        List schemaTypes = xmlRepository.getAllSchema();
        // get ontology structure
        List ontologyStructure = directoryService.getConstructedOntologyStructures();
        //get current peer subscriptions
        HashMap peerSubscriptions = directoryService.getSubscriptionsToPeers();
        //now what a state looks for server and a client!
        return new ConfigurationObject(domains, currentlyLoadedOnt, policies, policySets, agentDescr, schemaTypes, ontologyStructure, configDescription, filteredNamespaces, listOfActionsUsedTests, directoryService.getAllAuthenticationObjects(), directoryService.getAllDefinedPolicyTemplate(), peerSubscriptions);
    }

    /**
     * Constructs a new ConfigurationObject from a configuration file passed to it.
     * Please note that the file is transmitted either as a serialized java object or as a plain vanilla
     * text file containing OWL representation.
     *
     * @param stateObjectFileName - Name of the state object file. This can be either a serialized Java
     *                            object, or a file containing an OWL representation.
     * @return ConfigurationObject - the newly constructed configuration object
     */
    public static ConfigurationObject loadFromFile(String stateObjectFileName) {
        //Get the object Input Stream
        ConfigurationObject workingConfigurationObject = null;
        // Java deserialization is tried first. Any exception, including one for a plain text file
        // that is not an object stream, falls through to reading the file as OWL text.
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(stateObjectFileName));
            workingConfigurationObject = (ConfigurationObject) in.readObject();
        } catch (Exception exp1) {
            // Well this exception object could also be generated when a file is read and its not a serialized object.
            // In that case, just create a new object from the file and return.
            // Open the file
            try {
                File inputFile = new File(stateObjectFileName);
                FileReader reader = new FileReader(inputFile);
                char[] chars = new char[(int) inputFile.length()];
                // pour the stream into a string too.
                reader.read(chars);
                // Turn it into a string.
                String contents = new String(chars);
                workingConfigurationObject = new ConfigurationObject(contents);
            } catch (Exception exp) {
                // When both ways of reading fail, the exception is printed and null is returned.
                // Nothing is thrown to the caller.
                exp.printStackTrace();
                workingConfigurationObject = null;
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A null result is logged at level 2 and still returned to the caller.
        if (workingConfigurationObject == null) {
            Logger.getLogger(ConfigurationObject.class).logMessage(".loadSnapshot: Configuration Object read the file is null!!", 2);
        } else {
            // The path is remembered so that saveToFile() with no argument writes back to the same
            // file.
            workingConfigurationObject.setMyConfigurationSnapshotFilePath(stateObjectFileName);
        }
        return workingConfigurationObject;
    }

    /**
     * Saves this ConfigurationObject to the set filename-path. This is only done if the object was read from
     * a previous file existing on the disk and no new filename-path was specified.
     *
     * @throws IOException - problem persisting object to disk
     */
    public void saveToFile() throws IOException {
        // With no remembered path this does nothing and throws nothing.
        if (this.myConfigurationSnapshotFilePath != null)
            this.saveToFile(this.myConfigurationSnapshotFilePath);
    }

    /**
     * Indicates whether the java object file is to be serialized as a Java object or not (ie, as a simple text-OWL file).
     * Remember : If the class changes, the serial id has to be updated!!!
     *
     * @param toSerialize - true : java serialized object
     * false: simple text based OWL representation
     */
    public void setSerialize(boolean toSerialize) {
        // The default is false, so an object saves as OWL text unless this is set. The flag is not
        // transient, so a deserialized object keeps the value it was written with.
        _serialize = toSerialize;
    }

    /**
     * Saves the ConfigurationObject to the given file, either as a serialized Java object
     * or as OWL text, depending on {@link #setSerialize(boolean)}.
     *
     * @param fileName - fully qualified path w/ filename
     * @throws java.io.IOException
     */
    public void saveToFile(String fileName) throws IOException {
        // The target file is created or truncated before either format is written.
        FileOutputStream stubOutStream = new FileOutputStream(fileName);
        ObjectOutputStream out;
        // to make the object serializable, do object level write
        if (_serialize) {
            out = new ObjectOutputStream(stubOutStream);
            // With _serialize true, the private writeObject below takes the default path, so the
            // whole object graph is written.
            out.writeObject(this);
            out.close();
            stubOutStream.close();
        } else {
            // The OWL text is written in the platform default encoding.
            PrintStream ostream = new PrintStream(stubOutStream);
            ostream.print(this.getStateKAoSAsOwl(""));
            ostream.close();
        }
    }

    /**
     * Makes sure that the XStream object is initialized
     */
    private void initXStream() {
        // if its already initiated, leave
        if (_xstream != null) {
            // The field is transient, so it is null after Java deserialization and is built again
            // on first use.
            return;
        } else {
            // construct
            _xstream = new XStream(new DomDriver());
            // Types under the kaos packages and their subpackages are permitted when the embedded
            // XML is read back. Other types, such as the outer map, depend on what XStream allows
            // by default.
            _xstream.allowTypesByWildcard(new String[]{"kaos.**"});
        }
    }

    /**
     * An object of this type, which was created by {@link #createSnapshot} normally.
     * <br>This method takes an initialized directory service, and (re)-applies
     * a new configuration (snapshot) through the directory service passed to it.
     * Please note that this only adds the new configuration, if some configuration were defined
     * before, these wont be removed by this method, and is best to clean-up the directory before
     * this method is called.
     * <br>TODO : Need a better, more transparent method for resetting before loading a
     * configuration snapshot/reading from xmi/owl file.
     *
     * @param workingDS - initialized DirectoryService object passed in.
     * @throws Exception - general exception indicating problems in XS restoring/reading
     */
    public void applyConfiguration(DirectoryService workingDS) throws Exception {
        if (workingDS == null) {
            throw new IllegalArgumentException("arguments must not be null");
        }
        // load ontologies, need to do this first, because domains, agent
        // descriptions reference them
        for (String ontName : _namespacesSet) {
            // Ontologies are loaded before everything else because later entries reference them.
            // _namespacesSet must not be null here, since it is the only collection this method
            // does not check.
            workingDS.loadOntology(ontName, true);
        }
        // load filtered namespaces
        if (_filteredNamespaces != null) {
            for (String oneOfNamepace : _filteredNamespaces) {
                workingDS.addFilteredNamespace(oneOfNamepace);
            }
        }

        // load domains
        if (_domainList != null) {
            // The names already in the directory are collected first, so a domain that is already
            // present is never registered a second time.
            List currentDomainNames = workingDS.getAllDomainsInDirectory();
            List currentDomainNamesAsStrings = new Vector();
            for (Object currentDomainNameFromWrapper : currentDomainNames) {
                DomainDescription currentDomainNameFromWrapperAsDD = (DomainDescription) currentDomainNameFromWrapper;
                currentDomainNamesAsStrings.add(currentDomainNameFromWrapperAsDD.getDomainName());
            }
            // get domains from server
            for (DomainDescription rgstrdDomain : _domainList) {
                // this could be the first domain, it could be more other domains
                if (currentDomainNamesAsStrings.contains(rgstrdDomain.getDomainName()))
                    continue;
                    // if it has a parent and the parent has not been added yet, the child is skipped
                else if (rgstrdDomain.getParentName() == null || currentDomainNamesAsStrings.contains(rgstrdDomain.getParentName())) {
                    // add it; it has a parent and its parent has been added or its the first domain to be added
                    // children are registered separately, so clear the stored child names
                    rgstrdDomain.setChildrenNames(new Vector());
                    // The stored child names are cleared on the snapshot's own DomainDescription.
                    // Saving or applying this object again afterwards carries no child names.
                    workingDS.register(rgstrdDomain);
                    // The name is recorded so that later children can find their parent and a
                    // repeated name further down the list is skipped.
                    currentDomainNamesAsStrings.add(rgstrdDomain.getDomainName());
                }
            }
        }
        // load agentDescriptions
        if (_agentDescription != null) {
            for (KAoSAgentDescription readAgentDescription : _agentDescription) {
                // search the DS for this agent, and if its not alive, then add this as a dead agent
                AgentDescription[] res = workingDS.search(readAgentDescription);
                // A null result only writes the log line. Registration happens only in the last
                // branch, for a non-null, empty result.
                if (res == null) {
                    printDebugString(".applyConfiguration: The currently read agent " + readAgentDescription.getAgentName() +
                            " is not running, will add virtual agent", 4);
                } else if (res.length > 0) {
                    // agent is currently running and registered
                    printDebugString(".applyConfiguration: The currently read agent " + readAgentDescription.getAgentName() + " is running, will ignore its information", 4);
                    // An agent that is running keeps its live registration, and the snapshot entry
                    // is ignored.
                    continue;
                } else {
                    // the agent is not running and has no associated guard,
                    // so reset its security status to UNGUARDED
                    // remove any guards
                    java.util.Collection guards = readAgentDescription.getGuardIDs();
                    for (Object aGuard : guards) {
                        readAgentDescription.removeGuardID((String) aGuard);
                    }
                    // Guards, host fields and the running flag are reset on the snapshot's own
                    // description before it is registered. The same object saved later keeps these
                    // reset values.
                    readAgentDescription.setSecurityStatus(KAoSConstants.UNGUARDED);
                    // clear the host related fields
                    readAgentDescription.setHostName("");
                    readAgentDescription.setHostAddress("");
                    readAgentDescription.setExecutionEnv("");
                    readAgentDescription.setIsEntityRunning(false);

                    workingDS.register(readAgentDescription);
                }
            }
        }
        // now install new schema
        if (_schemaType != null) {
            workingDS.putMultipleSchema(_schemaType);
        }
        // now install my ontology structures
        if (_ontologyStruct != null) {
            workingDS.addConstructedOntologyStructures(_ontologyStruct);
        }
        // now insert policy sets
        if (_policySetList != null) {
            // A new Vector is passed, so the snapshot's own list is not the one given to
            // addPolicySets.
            List theSets = new Vector();
            theSets.addAll(_policySetList);
            workingDS.addPolicySets(theSets);
        }
        // now put back authentication info
        if (_authenticationDatabase != null) {
            for (KAoSAuthenticationObject userObject : _authenticationDatabase.values()) {
                workingDS.addAuthenticationObject(userObject);
            }
        }
        // now put templates
        if (_definedTemplateObjectTable != null) {
            for (PolicyTemplate policyTemplate : _definedTemplateObjectTable.values()) {
                workingDS.addDefinedPolicyTemplate(policyTemplate);
            }
        }
        // subscription from a snapshot file
        if (this._peerSubscriptions != null) {
            // Each (peer, subscription, subscriber) triple becomes its own call with a one-entry
            // map. For example, peer P with subscription "s" holding two Hashtables gives two
            // calls to subscribeToPeerDirectory.
            for (String peer : _peerSubscriptions.keySet()) {
                // a peer can have more than one subscription
                Map setOfSubscriptionsTable = (Map) _peerSubscriptions.get(peer);
                // recreate one by one
                for (String individualSubscription : (Set<String>) setOfSubscriptionsTable.keySet()) {
                    // now inside this subscription there could be many subscribers
                    for (Hashtable individualSubscriber : (Set<Hashtable>) setOfSubscriptionsTable.get(individualSubscription)) {
                        HashMap mod = new HashMap();
                        mod.put(individualSubscription, individualSubscriber);
                        workingDS.subscribeToPeerDirectory(peer, mod);
                    }
                }
            }
        }
        // Policies go in last, after ontologies, domains, agents, schemas, policy sets, users,
        // templates and subscriptions. The two empty lists are the other arguments of
        // updatePolicies.
        if (_policyList != null) {
            // add all policies.
            workingDS.updatePolicies(_policyList, new ArrayList(), new ArrayList());
        }
        // Any exception from the directory service calls above is thrown to the caller. Everything
        // installed before that point stays installed.
        printDebugString(".applyConfiguration: Successfully Loaded Snapshot", 4);
    }

    /**
     * Constructs a ConfigurationObject from a server snapshot (in its OWL representation).
     * Conforms to KAoSConfigurationExport{Uploaded}Ont
     *
     * @param owlRepresentationOfServer - server snapshot in its OWL representation.
     */
    public void initFromOWL(String owlRepresentationOfServer) {
        // split off embedded xstream objects
        int index = owlRepresentationOfServer.indexOf("</rdf:RDF>");
        String embeddedXstream = null;
        // if this is truly beyond the RDF section
        if (index > 0) {
            // The 10 is the length of "</rdf:RDF>", so the closing tag stays with the OWL part and
            // only what follows it is taken as XStream XML. That trailing block is what
            // getStateKAoSAsOwl appends for hash-table templates. A tag at position 0 or no tag at
            // all (index -1) leaves the whole string as OWL.
            embeddedXstream = owlRepresentationOfServer.substring(index + 10).trim();
            // string for normal operation
            owlRepresentationOfServer = owlRepresentationOfServer.substring(0, index + 10);
            // nothing left after the RDF section
            if (embeddedXstream.length() == 0) {
                embeddedXstream = null;
            }
        }
        // create the model from the server snapshot
        // this ont model is always alone, because the imports have been suppressed
        SerializableOntModelImpl ontModel = OntModelUtils.constructOntModelForRootInstance(owlRepresentationOfServer);
        ontModel.getOntologyStructureId();
        // The id always ends up as DEFAULT_KAOS_SNAPSHOT_ID run through validateURI. This matches
        // saveToFile and writeObject, which both pass "" to getStateKAoSAsOwl. A document built
        // under any other id has no individual or ontology under this name, so the lookups below
        // come back empty.
        String ontologyUserInstance = "";
        // this is the new configuration object, try to use the id, if it is legal
        if (ontologyUserInstance == null) {
            ontologyUserInstance = ConfigurationObject.DEFAULT_KAOS_SNAPSHOT_ID;
        }
        if (ontologyUserInstance.equals("")) {
            ontologyUserInstance = ConfigurationObject.DEFAULT_KAOS_SNAPSHOT_ID;
        }
        ontologyUserInstance = NamespaceValidator.validateURI(ontologyUserInstance);
        Individual myIndividual = ontModel.getIndividual(ontologyUserInstance);
        // The ontology name is the id plus "Ontology", the same rule getStateKAoSAsOwl uses when
        // it creates the ontology. The document must contain it, because listImports is called on
        // the result without a check.
        Ontology ontology = ontModel.getOntology(ontologyUserInstance + "Ontology");
        // The "" entry marks the base document. getStateKAoSAsOwl skips it when writing imports,
        // but applyConfiguration passes it to loadOntology like any other namespace.
        this._namespacesSet = new HashSet();
        // this is a virtual name - to indicate that this is the base
        this._namespacesSet.add("");
        // now we have to read in the imports
        ExtendedIterator listImports = ontology.listImports();
        while (listImports.hasNext()) {
            OntResource resource = (OntResource) listImports.next();
            // privately store these namespaces. These are the ONLY current import namespaces
            this._namespacesSet.add(resource.getURI());
        }
        // get all properties
        Set knownPredicates = new HashSet();
        // Distinct predicates are collected first, so each branch below runs once and reads all
        // values of its predicate. Predicates not matched by any branch are ignored.
        for (StmtIterator iter = myIndividual.listProperties(); iter.hasNext(); ) {
            Statement stmt = iter.nextStatement();
            knownPredicates.add(stmt.getPredicate());
        }
        // now process each of the predicates
        for (Object knownPredicate : knownPredicates) {
            Property pred = (Property) knownPredicate;

            if (pred.getURI().equals(KAoSConfigurationConcepts.hasDescription())) {
                DatatypeProperty rgstrdActorProperty = pred.as(DatatypeProperty.class);
                if (myIndividual.getPropertyValue(rgstrdActorProperty) != null)
                    this._configDescription = myIndividual.getPropertyValue(rgstrdActorProperty) + "";
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasFilteredNamespace())) {
                // Each branch replaces its field with a new collection. A field whose predicate is
                // absent from the document stays null, and applyConfiguration checks all of them
                // for null except _namespacesSet, which is always set here.
                this._filteredNamespaces = new HashSet();
                // get the property and all the property values
                DatatypeProperty rgstrdActorProperty = pred.as(DatatypeProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    this._filteredNamespaces.add(eachActor.toString());
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.refersOntologyConcept())) {
                // this is the ontology structure part
                this._ontologyStruct = new LinkedList();
                Property ontRefProperty = pred;
                DatatypeProperty refOnt = ontRefProperty.as(DatatypeProperty.class);
                NodeIterator users = myIndividual.listPropertyValues(refOnt);
                while (users.hasNext()) {
                    RDFNode eachUser = users.next();
                    String userName = eachUser.toString();
                    //Get previous ID
                    String previousTDomain = ontModel.getOntologyStructureId();
                    // The readers build the object for whichever individual ontologyStructureId
                    // names. So the id is pointed at the current resource, the object is built,
                    // and the previous id is put back. The same save, set and restore pattern
                    // repeats in every branch below.
                    ontModel.setOntologyStructureId(userName);
                    // add to ontology model
                    SerializableOntModelImpl evmb = OntModelUtils.minimizeOntModel(ontModel);
                    _ontologyStruct.add(evmb);
                    // reset
                    ontModel.setOntologyStructureId(previousTDomain);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasXMLSchema())) {
                // this is the list of schemas
                this._schemaType = new LinkedList();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // skip it if it is a supported type
                    if (XMLSchemaSupportedTypes.getSupportedTypes().contains(nextResource.getURI())) {
                        continue;
                    }
                    //Get previous ID
                    String previousTDomain = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());

                    // A schema whose definition is not in the document is logged at level 3 and
                    // left out. Domains, agents, policies and policy sets below are handled the
                    // same way.
                    XMLSchemaContainer thisSchematype = XMLSchemaContainerOnt.getXMLSchemaContainer(ontModel);
                    if (thisSchematype != null) {
                        this._schemaType.add(thisSchematype);
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for schema: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }

                    ontModel.setOntologyStructureId(previousTDomain);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasRegisteredDomain())) {
                // this is the list of domains
                this._domainList = new Vector();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // see if you can turn this into a domain description
                    //Get previous ID
                    String previousTDomain = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());

                    DomainDescription thisDomain = DomainDescriptionOnt.getDomainDescription(ontModel);
                    // add to this object
                    if (thisDomain != null) {
                        this._domainList.add(thisDomain);
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for domain: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }

                    ontModel.setOntologyStructureId(previousTDomain);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasRegisteredActor())) {
                // this is the list of agent descriptions
                this._agentDescription = new Vector();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // see if you can turn this into a agent description
                    //Get previous ID
                    String previousTDomain = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());

                    KAoSAgentDescription thisAgentDescription = KAoSAgentDescriptionOnt.getAgentDescription(ontModel);
                    // add to this object
                    if (thisAgentDescription != null) {
                        this._agentDescription.add(thisAgentDescription);
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for agent: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }

                    ontModel.setOntologyStructureId(previousTDomain);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasPolicy())) {
                // this is the list of encoded policies
                this._policyList = new LinkedList();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // see if you can turn this into a policy
                    //Get previous ID
                    String previousTDomain = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());
                    PolicyMsg readPolicy = PolicyMsgOnt.getPolicyMsg(ontModel);
                    // add to this object
                    if (readPolicy != null) {
                        this._policyList.add(readPolicy);
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for policy: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }
                    ontModel.setOntologyStructureId(previousTDomain);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasPolicySet())) {
                // this is the list of policy set descriptions
                this._policySetList = new LinkedList();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // see if you can turn this into a policy set
                    //Get previous ID
                    String previousPolicySet = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());

                    PolicySetMsg thisPolicySet = PolicySetMsgOnt.getPolicySetMsg(ontModel);
                    // add to this object
                    if (thisPolicySet != null) {
                        this._policySetList.add(thisPolicySet);
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for policy set: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }

                    ontModel.setOntologyStructureId(previousPolicySet);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasTestAction())) {
                // this is the list of action instances
                this._actionInstanceDescriptionLists = new LinkedList();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // see if you can turn this into an action instance description
                    //Get previous ID
                    String previousActionInstance = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());
                    ActionInstanceDescriptionImpl thisActionInstance;
                    try {
                        thisActionInstance = new ActionInstanceDescriptionImpl(ontModel, null);
                    } catch (URISyntaxException e) {
                        // skip this action instance
                        continue;
                    }
                    // add to this object
                    if (thisActionInstance != null) {
                        this._actionInstanceDescriptionLists.add(thisActionInstance);
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for AID: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }

                    ontModel.setOntologyStructureId(previousActionInstance);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasKAoSUser())) {
                // this is the list of kaos users
                this._authenticationDatabase = new Hashtable();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // see if you can turn this into an authentication object
                    //Get previous ID
                    String previousActionInstance = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());
                    KAoSAuthenticationObject thisOne = new KAoSAuthenticationObject(ontModel);
                    // add to this object
                    if (thisOne != null) {
                        // Users are keyed by _username, so when two entries share a name the one
                        // read last wins.
                        this._authenticationDatabase.put(thisOne._username, thisOne);
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for KAoS User: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }
                    ontModel.setOntologyStructureId(previousActionInstance);
                }
            } else if (pred.getURI().equals(KAoSConfigurationConcepts.hasPolicyGUITemplate())) {
                // this is the list of templates
                this._definedTemplateObjectTable = new Hashtable();
                Property xmlSchemaProperty = pred;
                ObjectProperty rgstrdActorProperty = xmlSchemaProperty.as(ObjectProperty.class);
                NodeIterator actors = myIndividual.listPropertyValues(rgstrdActorProperty);
                while (actors.hasNext()) {
                    RDFNode eachActor = actors.next();
                    OntResource nextResource = eachActor.as(OntResource.class);
                    // see if you can turn this into a policy template
                    //Get previous ID
                    String previousActionInstance = ontModel.getOntologyStructureId();
                    ontModel.setOntologyStructureId(nextResource.getURI());
                    PolicyTemplate thisOne = new DefinedPolicyWizardTemplate(ontModel);
                    // add to this object
                    if (thisOne != null) {
                        // A template without a name cannot be keyed, so it is logged and dropped.
                        // With duplicate names the one read last wins.
                        if (thisOne.getName() != null)
                            this._definedTemplateObjectTable.put(thisOne.getName(), thisOne);
                        else {
                            printDebugString(".initFromOWL - Have found an incomplet definition for Policy Template: " + nextResource.getURI() + " in the provider snapshot", 3);
                        }
                    } else {
                        printDebugString(".initFromOWL - Have not found definition for Policy Template: " + nextResource.getURI() + " in the provider snapshot", 3);
                    }

                    ontModel.setOntologyStructureId(previousActionInstance);
                }
            }
        }
        //Read the embedded Xstreamed objects and add them to the list
        // see if an embedded XML is sent, this typically happens when classes are not present in the OWL format
        // needs to be turned into XML, then from there, using XStream, object representations need to be made
        if (embeddedXstream != null) {
            initXStream();
            // The embedded block holds a map from template name to template state, as written from
            // forSaveInXML. Each state is wrapped in a new HTDefinedPolicyTemplate.
            Map readThese = (Map) _xstream.fromXML(embeddedXstream);
            if (this._definedTemplateObjectTable == null) {
                // construct it then
                this._definedTemplateObjectTable = new Hashtable();
            }
            // this does not exist in the OWL representation, so these are templates of the hash table representation
            for (Object thisOneObject : readThese.values()) {
                HTDefinedPolicyTemplate thisTemplate = new HTDefinedPolicyTemplate();
                thisTemplate.setState(thisOneObject);
                // These entries go in after the OWL templates, so a hash-table template replaces
                // an OWL template of the same name.
                this._definedTemplateObjectTable.put(thisTemplate.getName(), thisTemplate);
            }
        }
    }

    public String getMyConfigurationSnapshotFilePath() {
        return this.myConfigurationSnapshotFilePath;
    }

    public void setMyConfigurationSnapshotFilePath(String myConfigurationSnapshotFilePath) {
        this.myConfigurationSnapshotFilePath = myConfigurationSnapshotFilePath;
    }

    /**
     * constructs the state of KAoS as owl, the properties and objects
     * which are encoded, are part of the property 'KAoSConfiguration', the properties
     * represent the type {@link kaos.ontology.vocabulary.KAoSConfigurationConcepts}
     *
     * @param ontologyUserInstance - the CURRENT user ID, This will be the ID for
     *                             the newly created configuration object
     * @return String representation of owl object
     **/

    public String getStateKAoSAsOwl(String ontologyUserInstance) {

        String model = null;

        // this is the new configuration object, try to use the id, if it is legal
        if (ontologyUserInstance == null) {
            ontologyUserInstance = ConfigurationObject.DEFAULT_KAOS_SNAPSHOT_ID;
        }

        if (ontologyUserInstance.equals("")) {
            ontologyUserInstance = ConfigurationObject.DEFAULT_KAOS_SNAPSHOT_ID;
        }

        ontologyUserInstance = NamespaceValidator.validateURI(ontologyUserInstance);

        //Create an ontology model from the Current state of KAoS
        // create the user elements
        OntDocumentManager odm = new OntDocumentManager();
        // Imports are not fetched while the snapshot is being built. They are only recorded as
        // owl:imports, so the model stays self-contained.
        odm.setProcessImports(false);
        OntModelSpec spec = new OntModelSpec(null, odm, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
        SerializableOntModelImpl ontModel = new SerializableOntModelImpl(spec, null);
        // set this ID so that we know where this came from; this also helps individuals to find who they belong to
        ontModel.setOntologyStructureId(ontologyUserInstance);
        // make it alone so that it can be saved, and reloaded if necessary
        ontModel.setDynamicImports(false);

        DatatypeProperty dp = null;
        ObjectProperty op = null;

        try {
            //Add imports

            Ontology ont = ontModel.createOntology(ontologyUserInstance + "Ontology");

            if (_namespacesSet != null) {
                // add n ontologies from policy repository
                for (String ns1 : _namespacesSet) {
                    // skip base , since it is already added
                    if (ns1.equals("")) {
                        // "" is the base marker added by initFromOWL, not a namespace, so it is
                        // never written as an import.
                        continue;
                    }
                    ont.addImport(ontModel.createResource(ns1));
                }
            }

                /*
                KAoSConfiguration class
                Instance name is the configuration file user information.
                */
            Individual mainIndividual = ontModel.createIndividual(ontologyUserInstance, ontModel.createClass(KAoSConfigurationConcepts.KAoSConfiguration()));

            // add description
            if (_configDescription != null) {
                dp = ontModel.createDatatypeProperty(KAoSConfigurationConcepts.hasDescription());
                mainIndividual.addProperty(dp, this._configDescription);
            }

            // add filtered namespaces
            if (_filteredNamespaces != null) {
                dp = ontModel.createDatatypeProperty(KAoSConfigurationConcepts.hasFilteredNamespace());
                for (String tNameSpace : _filteredNamespaces) {
                    mainIndividual.addProperty(dp, tNameSpace);
                }
            }

            //Add policy attributes
            if (_policyList != null) {
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasPolicy());
                for (PolicyMsg policyToAdd : _policyList) {
                    // turn the policy into an ontmodel, then add to local one
                    SerializableOntModelImpl policyWithRequest = PolicyMsgOnt.getPolicyMsgOntModel(policyToAdd);
                    // Each object's own model is merged into this one first, so getIndividual can
                    // find its root individual and link it to the main individual.
                    ontModel.add(policyWithRequest, true);
                    mainIndividual.addProperty(op, ontModel.getIndividual(policyToAdd.getId()));
                }
            }

            // add all policy sets
            if (_policySetList != null) {
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasPolicySet());
                // get all policy sets
                for (PolicySetMsg oneiPolicySet : _policySetList) {
                    SerializableOntModelImpl policySetOntModel = PolicySetMsgOnt.getPolicySetMsgOntModel(oneiPolicySet);
                    ontModel.add(policySetOntModel, true);
                    // this need not have a namespace
                    Resource currentPolicySetResource = ontModel.getIndividual(NamespaceValidator.validateURI(oneiPolicySet.getId()));
                    // add it to the ont model of this individual
                    mainIndividual.addProperty(op, currentPolicySetResource);
                }
            }
            // add all domains
            if (_domainList != null) {
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasRegisteredDomain());
                // now get the domain descriptions
                for (DomainDescription oneDomainDescription : _domainList) {
                    SerializableOntModelImpl domainDescriptionOntModel = DomainDescriptionOnt.getDomainDescriptionOntModel(oneDomainDescription);
                    ontModel.add(domainDescriptionOntModel, true);
                    Resource currentDomainNameResource = ontModel.getIndividual(oneDomainDescription.getDomainName());
                    // add it to the ont model of this individual
                    mainIndividual.addProperty(op, currentDomainNameResource);
                }
            }
            // include all agent descriptions
            if (_agentDescription != null) {
                // add all agent descriptions
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasRegisteredActor());
                // now get the agent descriptions
                for (KAoSAgentDescription oneAgentDescription : _agentDescription) {
                    SerializableOntModelImpl agentOntModel = KAoSAgentDescriptionOnt.getAgentDescriptionOntModel(oneAgentDescription);
                    ontModel.add(agentOntModel, true);
                    // add the root of the agent to this
                    Resource currentAgentResource = ontModel.getIndividual(oneAgentDescription.getEntityNameAsString());
                    // add it to the ont model of this individual
                    mainIndividual.addProperty(op, currentAgentResource);
                }
            }
            // include the ontology structure of imported concept definitions.
            if (_ontologyStruct != null) {
                // this is different case, because ontology structures can be empty if nothing happened to a structure
                dp = ontModel.createDatatypeProperty(KAoSConfigurationConcepts.refersOntologyConcept());
                for (SerializableOntModelImpl ontologyConstruction : _ontologyStruct) {
                    // no ContainerID set, ignore this
                    if (ontologyConstruction.getOntologyStructureId() == null) {
                        // A structure without an id cannot be referenced by refersOntologyConcept,
                        // so it is left out and is missing after a reload.
                        continue;
                    }
                    // add to ont model
                    SerializableOntModelImpl ontologyInformationStruct = ontologyConstruction;
                    ontModel.add(ontologyInformationStruct, true);
                    // add it to the ont model of this individual
                    mainIndividual.addProperty(dp, ontologyConstruction.getOntologyStructureId());
                }
            }
            //add all XML Schemas
            if (this._schemaType != null) {
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasXMLSchema());
                // get all schemas
                for (XMLSchemaContainer oneSchemaContainer : this._schemaType) {
                    // construct an owl model from this
                    SerializableOntModelImpl schemaModel = XMLSchemaContainerOnt.getXMLSchemaOntModel(oneSchemaContainer);
                    ontModel.add(schemaModel, true);
                    String xmlSchemaName = NamespaceValidator.validateURI(oneSchemaContainer.getSchemaName());
                    Resource currentSchemaResource = ontModel.getIndividual(xmlSchemaName);
                    // add it to the ont model of this individual
                    mainIndividual.addProperty(op, currentSchemaResource);
                }
            }
            // add action instances
            if (this._actionInstanceDescriptionLists != null) {
                // add all required actions.
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasTestAction());
                for (ActionInstanceDescription testInstance : this._actionInstanceDescriptionLists) {
                    SerializableOntModelImpl instanceModel = testInstance.getInstanceOntModel();
                    ontModel.add(instanceModel, true);
                    Resource currentTestActionInstance = ontModel.getIndividual(testInstance.getName());
                    mainIndividual.addProperty(op, currentTestActionInstance);
                }
            }
            /*
            Hashtable to be later saved in XML based format,
            this for the hash table templates that are in use
            */
            Map forSaveInXML = new HashMap();
            // add the policy templates also
            if (_definedTemplateObjectTable != null) {
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasPolicyGUITemplate());
                // get all templates
                for (PolicyTemplate oneTemplate : this._definedTemplateObjectTable.values()) {
                    // now we have to check if this is a *new* implementation of policy template
                    if (oneTemplate instanceof DefinedPolicyWizardTemplate) {
                        SerializableOntModelImpl templateModel = ((DefinedPolicyWizardTemplate) oneTemplate).getDefinedPolicyWizardTemplateOntModel();
                        // A template whose model has no individual for its own id is skipped. It
                        // is logged only when level 2 is enabled.
                        Individual serverProperty = templateModel.getIndividual(templateModel.getOntologyStructureId());
                        // its possible that because an ID is incorrectly defined, that this is wrong, we need to check it
                        if (serverProperty == null) {
                            // show this only if its on
                            if (Logger.getLogger(this).isEnabledFor(2)) {
                                printDebugString(".getUserOntModel: skipping this template from snapshot, problem with building its ontology model - " + oneTemplate.getName(), 2);
                            }
                            // try the next mate
                            continue;
                        }
                        // now add it to the actual model of this individual
                        ontModel.add(templateModel, true);
                        mainIndividual.addProperty(op, serverProperty);
                    } else if (oneTemplate instanceof DefinedPolicyTemplate) {
                        forSaveInXML.put(oneTemplate.getName(), ((DefinedPolicyTemplate) oneTemplate).getState());
                    }
                }
            }

            // add users, if there are
            if (_authenticationDatabase != null) {
                op = ontModel.createObjectProperty(KAoSConfigurationConcepts.hasKAoSUser());
                // get all users
                for (KAoSAuthenticationObject oneUser : _authenticationDatabase.values()) {
                    // get the user ont model
                    SerializableOntModelImpl userModel = oneUser.getUserOntModel();
                    // Users get the same check: a missing root individual means the user is left
                    // out of the snapshot.
                    Individual userProperty = userModel.getIndividual(userModel.getOntologyStructureId());
                    // its possible that because an ID is incorrectly defined, that this is wrong, we need to check it
                    if (userProperty == null) {
                        // show this only if its on
                        if (Logger.getLogger(this).isEnabledFor(2)) {
                            printDebugString(".getUserOntModel: skipping this user from snapshot, problem with building its ontology model - " + oneUser._username, 2);
                        }
                        // try the next mate
                        continue;
                    }
                    // now add the user model to the account
                    ontModel.add(userModel, true);
                    mainIndividual.addProperty(op, userProperty);
                }
            }

            //Print model as is
            model = OntModelUtils.deconstructOntModel(ontModel);
            // get the namespaces which are actually loaded, using the API to Directory Service
            Set namespacesAllowed = null;
            // take a peek at the service proxy,
            if (KAoSDirectoryService._localDirectoryService != null) {
                // Namespaces are trimmed against those loaded in the local directory service, or
                // else the proxy's interfaces. When neither is available, the model is left
                // untrimmed.
                namespacesAllowed = KAoSDirectoryService._localDirectoryService.getListOfLoadedOntologies();
            } else if (DirectoryServiceProxy.localOntologyInterfaces != null) {
                namespacesAllowed = DirectoryServiceProxy.localOntologyInterfaces.getListOfLoadedOntologies();
            }
            // then trim off the extra namespaces
            if (namespacesAllowed != null) {
                model = OntModelUtils.trimOntModel(model, namespacesAllowed);
            }
            // put the protocol for the model
            model = "<!-- OWL Language, version 08/2003 -->\n" + model;
            // put the encoding info for this configuration file
            model = "<?xml version=\"1.0\" ?>\n" + model;
            // at this point the Model is written
            // see if we have templates
            if (!forSaveInXML.isEmpty()) {
                // append the XML templates
                initXStream();
                // The XStream block must come after the closing RDF tag, because initFromOWL
                // splits the text at that tag.
                model += "\n" + _xstream.toXML(forSaveInXML);
            }
            if (Logger.getLogger(this).isEnabledFor(5))
                printDebugString("model = " + model, 5);
        } catch (Exception exp) {
            // Errors are not thrown. The method returns whatever model held when the exception
            // happened, which is null if it came before deconstructOntModel.
            printDebugString("Error writing state of Policy Directory as OWL: " + exp, 2);
            exp.printStackTrace();
        }
        return model;
    }

    /**
     * Reads the default serialized form; if that fails, the remaining stream
     * content is read as OWL text.
     * @param s
     * @throws IOException
     */
    private void readObject(ObjectInputStream s) throws IOException {
        try {
            // If the default read fails, the bytes the stream reports as available are read as OWL
            // text. Both exceptions are printed, nothing is thrown, and the object may be left
            // partly filled.
            s.defaultReadObject();
        } catch (Exception expa) {
            try {
                // now lets do a normal read
                byte[] b = new byte[s.available()];
                s.readFully(b);
                String owl = new String(b);
                initFromOWL(owl);
            } catch (Exception exp) {
                System.out.println("Problem de-serializing ConfigurationObject; exceptions follow");
                expa.printStackTrace();
                exp.printStackTrace();
            }
        }
    }

    /**
     * Writes the default serialized form when serializing is set, otherwise the OWL text.
     * @param s
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // to make the object serializable, do object level write
        if (_serialize)
            s.defaultWriteObject();
        else {
            // not the most efficient solution
            s.writeUTF(this.getStateKAoSAsOwl(""));
        }
    }

    protected void printDebugString(String s, int level) {
        // s usually starts with ".method", so the class name and method run together in the log
        // line.
        _logger.logMessage("\n" + this.getClass().getName() + s, level);
    }
}
