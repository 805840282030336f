/*
 * Answers ontology queries about classes, properties, individuals and namespaces for an
 * OntologyService by combining triple-level lookups (testTrue, getValuesForProperty,
 * getResourcesWithValueForProperty, getUniqueValueForProperty) into higher-level results. Nearly
 * every query first checks its own cache map keyed by the requested name, computes the answer on a
 * miss, and stores it before returning, so repeated calls return the same object. flushCaches
 * empties these caches and nulls the lazily fetched allClasses, allProperties and allConcepts
 * sets; it runs after an ontology load and after any change to the filtered-namespace set. Several
 * namespace queries take the requested namespace out of myFilteredNamespaces while they run and
 * put it back afterwards. Subclasses must assign myOntologyLoader and myOntologyRepository before
 * calling the methods that use them.
 */
package kaos.ontology.repository;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.swing.undo.CannotUndoException;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyUtil;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.directory.ModificationException;
import kaos.core.util.Logger;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.vocabulary.OWLConcepts;

/**
 * Concrete subclasses supply the triple-level lookups and removePropertyFromEntity that the
 * methods here call on this instance; the methods here only compose and cache their results.
 */
public abstract class OntologyRepositoryCommons implements OntologyService
{
    /**
     * Used by getClassDesc for applicable properties, ranges and type tests, instead of this
     * object's own methods, so those lookups bypass the caches held here.
     */
    protected InternalOntologyRepository myOntologyRepository;

    /**
     * Never assigned here; setNotificationRef, getListOfLoadedOntologies, getAllNamespaces and
     * loadOntology all dereference it and fail with a NullPointerException until a subclass sets
     * it.
     */
    protected OntologyLoader myOntologyLoader;

    protected KAoSDirectoryService myKAoSDirectoryService;

    /**
     * Holds namespace prefixes, meaning the text before '#', whose concepts filterConcept rejects;
     * an empty-string entry also hides names without '#' that start with "Anon".
     */
    protected Set<String> myFilteredNamespaces;
    /**
     * A null value here means the set must be fetched again on next use; flushCaches sets these
     * three to null, and the query methods refill them from a single rdf:type lookup each.
     */
    protected Set<String> allClasses;
    protected Set<String> allProperties;
    protected Set<String> allConcepts;

    /**
     * Each map caches one query's results under the requested name; a hit returns the stored set
     * or object itself, not a new one.
     */
    protected Map<String, Set<String>> instancesOfClasses;
    protected Map<String, Set<String>> superClassesOfClasses;
    protected Map<String, Set<String>> subClassesOfClasses;
    protected Map<String, Set<String>> immediateSubClassesOfClasses;
    protected Map<String, Set<String>> superPropertiesOfProperties;
    protected Map<String, Set<String>> subPropertiesOfProperties;
    /**
     * Maps a class name to a map from property name to the range computed for that pair.
     */
    protected Map<String, Map<String, String>> foundPropertyRangesForClasses;
    protected Map<String, Set<String>> foundClassesDefinedInNamspaces;
    protected Map<String, Set<String>> foundPropertyDefinedInNamspaces;
    protected Map<String, Set<String>> foundInstancesDefinedInNamspaces;
    protected Map<String, Set<String>> foundNamespacesImportedByNamspaces;
    protected Map<String, Set<String>> foundConceptsOntologyMapping;
    protected Map<String, OntInstanceDescription> foundIndividualDesc;
    protected Map<String, OntClassDescription> foundClassDesc;
    protected Map<String, List<String>> foundPropertiesApplicableTo;
    protected Map<String, Set<String>> foundOntologyTypesOfIndividual;

    protected java.util.concurrent.locks.ReentrantLock ontologyRepositoryLock;
    Logger _logger;

    /**
     * Builds empty caches and the lock, then seeds the filter set; initFilteredNamespaces is
     * called last so myFilteredNamespaces already exists, and an overriding version runs before
     * any subclass field initializers.
     */
    protected OntologyRepositoryCommons()
    {
        myFilteredNamespaces = new HashSet<String>();
        allClasses = new HashSet<String>();
        allProperties = new HashSet<String>();
        allConcepts = new HashSet<String>();

        instancesOfClasses = new HashMap<String, Set<String>>();
        superClassesOfClasses = new HashMap<String, Set<String>>();
        subClassesOfClasses = new HashMap<String, Set<String>>();
        immediateSubClassesOfClasses = new HashMap<String, Set<String>>();
        superPropertiesOfProperties = new HashMap<String, Set<String>>();
        subPropertiesOfProperties = new HashMap<String, Set<String>>();
        foundPropertyRangesForClasses = new HashMap<String, Map<String, String>>();
        foundClassesDefinedInNamspaces = new HashMap<String, Set<String>>();
        foundPropertyDefinedInNamspaces = new HashMap<String, Set<String>>();
        foundInstancesDefinedInNamspaces = new HashMap<String, Set<String>>();
        foundNamespacesImportedByNamspaces = new HashMap<String, Set<String>>();
        foundConceptsOntologyMapping = new HashMap<String, Set<String>>();
        foundIndividualDesc = new HashMap<String, OntInstanceDescription>();
        foundClassDesc = new HashMap<String, OntClassDescription>();
        foundPropertiesApplicableTo = new HashMap<String, List<String>>();
        foundOntologyTypesOfIndividual = new HashMap<String, Set<String>>();

        ontologyRepositoryLock = new java.util.concurrent.locks.ReentrantLock();
        _logger = Logger.getLogger(this);

        initFilteredNamespaces();
    }

    /**
     * Also hands the directory service to the loader, so myOntologyLoader must be set first.
     */
    public void setNotificationRef(KAoSDirectoryService kaosDS)
    {
        myKAoSDirectoryService = kaosDS;
        myOntologyLoader.setNotificationRef(kaosDS);

    }

    public Set<String> getListOfLoadedOntologies()
    {
        return myOntologyLoader.getListOfLoadedOntologies();
    }

    /**
     * Extends the loaded-ontology list with the KAoS namespaces in the form used elsewhere for
     * namespaces, without the trailing '#': the substring drops the last character, so "urn:KAoS#"
     * becomes "urn:KAoS". getOntologyTypesOfIndividual uses this set to decide which classes
     * count.
     */
    public Set<String> getAllNamespaces()
    {
        Set<String> allImportedNamespaces = getListOfLoadedOntologies();
        // Entries are added straight into the set that getListOfLoadedOntologies returned.
        allImportedNamespaces.add("urn:KAoSInstance#".substring(0, "urn:KAoSInstance#".length() - 1));
        allImportedNamespaces.add("urn:KAoS#".substring(0, "urn:KAoS#".length() - 1));
        allImportedNamespaces.add("urn:KAoSGroup#".substring(0, "urn:KAoSGroup#".length() - 1));
        allImportedNamespaces.add("urn:KAoSInstance#".substring(0, "urn:KAoSInstance#".length() - 1));
        allImportedNamespaces.add("urn:KAoSanonymous#".substring(0, "urn:KAoSanonymous#".length() - 1));
        allImportedNamespaces.add("urn:KAoSGeneratedClass#".substring(0, "urn:KAoSGeneratedClass#".length() - 1));

        return allImportedNamespaces;
    }

    protected void initFilteredNamespaces()
    {
        // Starts the filter with the default language ontologies, the same set
        // getPropertiesApplicableTo skips.
        myFilteredNamespaces.addAll(OntologyLanguageTagSelector.getDefaultOntologies());
    }

    public Set<String>getFilteredNamespaces() {
        return myFilteredNamespaces;
    }

    /**
     * Flushes the caches so no result built under the previous filter set is reused.
     */
    public void addFilteredNamespace(String namespace)
    {
        myFilteredNamespaces.add(namespace);
        flushCaches();
    }

    /**
     * Flushes the caches for the same reason as addFilteredNamespace.
     */
    public void removeFilteredNamespace(String namespace)
    {
        myFilteredNamespaces.remove(namespace);
        flushCaches();
    }

    protected boolean filterConcept(String concept)
    {
        int hash = concept.indexOf('#');
        if (hash >= 0) {
            String namespace = concept.substring(0, hash);
            if (myFilteredNamespaces.contains(namespace)) {
                return true;
            }
        }
        else if (myFilteredNamespaces.contains("") &&
                concept.startsWith("Anon")) 
        {
            return true;
        }
        return false;
    }                       

    protected Set<String> filterConcepts(Set<String> concepts) 
    {
        // Builds a new set of the concepts that pass filterConcept; the input set is not changed.
        Set<String> filtered = new HashSet<String>();
        for (String concept: concepts) 
        {
            if (!filterConcept(concept)) {
                filtered.add(concept);
            }
        }
        return filtered;
    }

    /**
     * Synchronized on this object, while the query methods that read and fill these fields are
     * not. The maps are replaced with new instances rather than cleared, and the three all* sets
     * become null so the next query that needs one fetches it again.
     */
    protected synchronized void flushCaches()
    {
        allClasses = null;
        allProperties = null;
        allConcepts = null;

        instancesOfClasses = new HashMap<String, Set<String>>();
        superClassesOfClasses = new HashMap<String, Set<String>>();
        subClassesOfClasses = new HashMap<String, Set<String>>();
        superPropertiesOfProperties = new HashMap<String, Set<String>>();
        subPropertiesOfProperties = new HashMap<String, Set<String>>();
        foundPropertyRangesForClasses = new HashMap<String, Map<String, String>>();
        foundClassesDefinedInNamspaces = new HashMap<String, Set<String>>();
        foundPropertyDefinedInNamspaces = new HashMap<String, Set<String>>();
        foundInstancesDefinedInNamspaces = new HashMap<String, Set<String>>();
        foundNamespacesImportedByNamspaces = new HashMap<String, Set<String>>();
        foundConceptsOntologyMapping = new HashMap<String, Set<String>>();
        foundIndividualDesc = new HashMap<String, OntInstanceDescription>();
        foundClassDesc = new HashMap<String, OntClassDescription>();
        foundPropertiesApplicableTo = new HashMap<String, List<String>>();
        foundOntologyTypesOfIndividual = new HashMap<String, Set<String>>();
    }

    /**
     * A recursive load passes -1 and a non-recursive load 0 as the second argument of
     * recursiveLoadKB. The empty-namespace entry is restored in the finally block even when
     * loading throws, but flushCaches runs only after a successful load, so a failed load leaves
     * the caches as they were.
     */
    public Set<String> loadOntology(String ontologyLocation, boolean recursive)
            throws OntologyService.ReasoningException, IOException
    {
        Set<String> ret = new HashSet<String>();
        // temporarily drop the empty-namespace filter so that everything gets imported
        boolean turnOffEmptyNamespaceFilter = false;
        if (myFilteredNamespaces.contains("")) {
            turnOffEmptyNamespaceFilter = true;
            myFilteredNamespaces.remove("");
        }

        try {
            if (recursive) {
                ret = myOntologyLoader.recursiveLoadKB(ontologyLocation, -1);
            }
            else {
                ret = myOntologyLoader.recursiveLoadKB(ontologyLocation, 0);
            }
        }
        finally {
            if (turnOffEmptyNamespaceFilter) {
                myFilteredNamespaces.add("");
            }
        }
        flushCaches();
        return ret;
    }

    /**
     * Returns every class whose namespace, cut at the last '#', equals the given namespace. The
     * requested namespace is taken out of the filter during the lookup and added back at the end;
     * the flag records whether the requested namespace itself, not necessarily "", was removed.
     * Each lookup failure is reported as UnknownNamespaceException.
     */
    public Set<String> getClassesDefInNamespace(String namespace)
            throws QueryState.UnknownNamespaceException
    {
        if (foundClassesDefinedInNamspaces.containsKey(namespace)) {
            return foundClassesDefinedInNamspaces.get(namespace);
        }
        boolean turnOffEmptyNamespaceFilter = false;
        if (myFilteredNamespaces.contains(namespace)) {
            turnOffEmptyNamespaceFilter = true;
            myFilteredNamespaces.remove(namespace);
        }
        Set<String> ret = new HashSet<String>();
        // This shares the allClasses cache with other class queries. A DirectoryFailure is
        // reported as an unknown namespace.
        if (allClasses == null) {
            try {
                allClasses = getResourcesWithValueForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                        "http://www.w3.org/2000/01/rdf-schema#Class");
            }
            catch (OntologyService.ReasoningException ree) {
                throw new QueryState.UnknownNamespaceException(namespace);
            }
            catch (DirectoryFailure df) {
                throw new QueryState.UnknownNamespaceException(namespace);
            }
            catch (QueryState.UnknownConceptException uce) {
                throw new QueryState.UnknownNamespaceException(namespace);
            }
        }
        // Results hold the rewritten URIs, so a caller comparing against the raw rdf:type values
        // may see different strings for file URIs.
        for (String currentClass : allClasses) {
            // This is a hack to avoid problems with file URIs that have only 1 slash
            String fixedCurrentClass = null;
            if (currentClass.indexOf("file:/") >= 0) {
                fixedCurrentClass = currentClass.replaceAll("file:/", "file:///");
            }
            else {
                fixedCurrentClass = currentClass;
            }
            String newNamespace = null;
            int index = fixedCurrentClass.lastIndexOf('#');
            if (index > 0) {
                newNamespace = fixedCurrentClass.substring(0, index);
            }
            else {
                newNamespace = "";
            }
            if (newNamespace.equals(namespace)) {
                ret.add(fixedCurrentClass);
            }
        }
        // Cached under the namespace exactly as the caller passed it, so "urn:x" and "urn:x#" are
        // separate entries and the second matches nothing.
        foundClassesDefinedInNamspaces.put(namespace, ret);
        if (turnOffEmptyNamespaceFilter) {
            myFilteredNamespaces.add(namespace);
        }
        return ret;
    }

    /**
     * Returns null for a null name and throws UnknownConceptException when the name is not typed
     * rdfs:Resource. Otherwise builds a description listing every applicable property with its
     * range, datatype and functional flags, marks properties that have a sub-property among the
     * others, and caches the result.
     */
    public OntClassDescription getClassDesc(String className)
            throws DirectoryFailure, QueryState.UnknownConceptException, OntologyService.ReasoningException
    {
        OntClassDescription ret = null;

        if (className == null) {
            return ret;
        }

        if (foundClassDesc.containsKey(className)) {
            return foundClassDesc.get(className);
        }
        if (!testTrue(className, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                "http://www.w3.org/2000/01/rdf-schema#Resource")) {
            if (_logger.isEnabledFor(2))
                printDebugString(".getActions unknown actor: " + className, 4);
            throw new QueryState.UnknownConceptException(className);
        }
        else {
            ret = new OntClassDescription(className);
            // Goes through myOntologyRepository, so the list comes from that repository's cache,
            // not foundPropertiesApplicableTo here.
            List<String> applicableProperties = myOntologyRepository.getPropertiesApplicableTo(className);
            if (applicableProperties != null && !applicableProperties.isEmpty()) {
                for (String currentProperty : applicableProperties) {
                    OntClassPropertyDescription newPropertyDesc = new OntClassPropertyDescription(currentProperty);
                    // Determine property's range and kind
                    String rangeName = myOntologyRepository.getRangeOnPropertyForClass(className, currentProperty);
                    newPropertyDesc.setRangeName(rangeName);
                    // The datatype and functional checks are independent, so one property can
                    // carry both flags.
                    if (myOntologyRepository.testTrue(currentProperty, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", OWLConcepts.DatatypeProperty())) {
                        newPropertyDesc.setDatatypeProperty(true);
                    }
                    if (myOntologyRepository.testTrue(currentProperty, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", OWLConcepts.FunctionalProperty())) {
                        newPropertyDesc.setFunctionalProperty();
                    }
                    ret.addProperty(newPropertyDesc);
                }
                // Correct property relation
                for (OntClassPropertyDescription currentPropertyDesc1 : ret.getAllProperties()) {
                    String currentPropEncoding1 = currentPropertyDesc1.getPropertyName();
                    for (OntClassPropertyDescription currentPropertyDesc2 : ret.getAllProperties()) {
                        String currentPropEncoding2 = currentPropertyDesc2.getPropertyName();
                        if (currentPropEncoding2.equals(currentPropEncoding1)) {
                            continue;
                        }
                        // For each ordered pair of distinct properties, if the second is
                        // rdfs:subPropertyOf the first, the first is marked "SecondaryProperty"
                        // and the inner loop stops. Example: applicable properties p and q with q
                        // subPropertyOf p gives p the mark and leaves q unmarked unless some other
                        // property is a sub-property of q. The cost grows with the square of the
                        // property count.
                        if (testTrue(
                                currentPropEncoding2,
                                "http://www.w3.org/2000/01/rdf-schema#subPropertyOf",
                                currentPropEncoding1)) {
                            currentPropertyDesc1.setRelationToActionProperty("SecondaryProperty");
                            break;
                        }
                    }
                }
                foundClassDesc.put(className, ret);
                return ret;
            }
            else {
                // A known class with no applicable properties is still cached and returned, as a
                // description with no properties.
                foundClassDesc.put(className, ret);
                return ret;
            }
        }
    }

    /**
     * Collects properties whose domain is the class, one of its subclasses or one of its
     * superclasses, skipping properties from the default language ontologies. The result is a
     * Vector, cached per class; a failure while fetching the property list becomes a
     * DirectoryFailure.
     */
    public List<String> getPropertiesApplicableTo(String className)
            throws OntologyService.ReasoningException,
            QueryState.UnknownConceptException,
            DirectoryFailure
    {
        List<String> ret = null;
        if (foundPropertiesApplicableTo.containsKey(className)) {
            return foundPropertiesApplicableTo.get(className);
        }
        ret = new Vector<String>();
        // Both lookups come from the caches of getSubClassesOf and getSuperClassesOf, so their
        // sets are shared with those methods.
        Set<String> allSubClasses = getSubClassesOf(className);
        Set<String> allSuperClasses = getSuperClassesOf(className);
        Set<String> relatedClasses = new HashSet<String>();
        relatedClasses.addAll(allSubClasses);
        relatedClasses.add(className);
        relatedClasses.addAll(allSuperClasses);
        // Failures here are reported as a DirectoryFailure.
        if (allProperties == null) {
            try {
                allProperties = getResourcesWithValueForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                        "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property");
            }
            catch (Exception e) {
                throw new DirectoryFailure(e.toString());
            }
        }
        for (String currentProperty : allProperties) {
            String propertyNamespace = null;
            int index = currentProperty.indexOf('#');
            if (index >= 0) {
                propertyNamespace = currentProperty.substring(0, index);
            }
            else {
                index = currentProperty.indexOf('/');
                if (index < 0) {
                    continue;
                }
                propertyNamespace = currentProperty.substring(0, index);
            }

            if (OntologyLanguageTagSelector.getDefaultOntologies().contains(
                    propertyNamespace)) {
                continue;
            }

            String currentDomainName = null;
            Set<String> currentDomain =
                    getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#domain", currentProperty);
            // With no declared domain the code walks up rdfs:subPropertyOf and takes the first
            // ancestor domain it finds.
            if (currentDomain.size() <= 0) {
                // check if it is a sub property of something with domain
                Set<String> mySubPropertyOf = getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", currentProperty);
                Set<String> visitedProps = new HashSet<String>();
                while (mySubPropertyOf.size() > 0) {
                    // Only the first element of a HashSet is followed, so which ancestor gets
                    // picked is arbitrary when there are several. The loop also ends when an
                    // ancestor comes up a second time.
                    String subProp = (String) mySubPropertyOf.toArray()[0];
                    if (subProp.equals(currentProperty) || !visitedProps.add(subProp)) {
                        break;
                    }
                    currentDomain =
                            getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#domain", subProp);
                    if (currentDomain.size() > 0) {
                        currentDomainName = (String) currentDomain.toArray()[0];
                        break;
                    }
                    mySubPropertyOf = getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", subProp);
                }
                // A property with no domain anywhere on its chain gets owl:Thing, so it is
                // included only when owl:Thing is among the class's related classes.
                if (currentDomainName == null) {
                    currentDomainName = OWLConcepts.Thing();
                }
            }
            else {
                // When several domains are declared only the first element of the set is used, so
                // which one decides inclusion is arbitrary.
                currentDomainName = (String) currentDomain.toArray()[0];
            }
            if (relatedClasses.contains(currentDomainName)) {
                ret.add(currentProperty);
            }
        }
        foundPropertiesApplicableTo.put(className, ret);
        return ret;
    }

    /**
     * Returns owl:Thing plus the most specific ontology classes of the individual. An rdf:type
     * value counts only if it is an owl class and its namespace, cut at the first '#' or ""
     * without one, is in getAllNamespaces. Any valid class that is a superclass of another valid
     * class is dropped: types {A, B} with B among A's superclasses yield {Thing, A}.
     */
    public Set<String> getOntologyTypesOfIndividual(String individualName)
            throws QueryState.UnknownConceptException,
            DirectoryFailure
    {
        Set<String> ret = null;
        String typeURN = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
        if (foundOntologyTypesOfIndividual.containsKey(individualName)) {
            return foundOntologyTypesOfIndividual.get(individualName);
        }

        ret = new HashSet<String>();
        // Added before the specificity check, so owl:Thing stays in the result even though it is a
        // superclass of the others.
        ret.add(OWLConcepts.Thing()); //adds the Thing class for all

        try {
            //make sure the individual is known to the KB
            if (!testTrue(individualName, typeURN, "http://www.w3.org/2000/01/rdf-schema#Resource")) {
                // Thrown before anything is cached, so an unknown individual is looked up again on
                // every call.
                throw new QueryState.UnknownConceptException(individualName);
            }

            Set<String> myOntClasses = getValuesForProperty(typeURN, individualName);
            Set<String> importedOntologies = getAllNamespaces();
            Set<String> myValidClasses = new HashSet<String>();
            for (String currentClass : myOntClasses) {
                if (!testTrue(currentClass, typeURN, OWLConcepts.OntologyClass())) {
                    continue;
                }
                String currentOntology = "";
                if (currentClass.indexOf('#') != -1) {
                    currentOntology =
                            currentClass.substring(0, currentClass.indexOf('#'));
                }
                if (importedOntologies.contains(currentOntology)) {
                    myValidClasses.add(currentClass);
                }
            }
            for (String currentClass : myValidClasses) {
                boolean found = true;
                for (String currentClassChecked : myValidClasses) {
                    if (currentClassChecked.equals(currentClass)) {
                        continue;
                    }
                    // Relies on getSuperClassesOf, whose result set is cached per class and is
                    // empty if its lookup failed.
                    if (getSuperClassesOf(currentClassChecked).contains(
                            currentClass)) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    ret.add(currentClass);
                }
            }
        }
        catch (OntologyService.ReasoningException ree) {
            // A reasoning failure anywhere in the lookup is reported as the individual being
            // unknown.
            throw new QueryState.UnknownConceptException(individualName);
        }
        foundOntologyTypesOfIndividual.put(individualName, ret);
        return ret;
    }

    /**
     * Picks the range in this order: the allValuesFrom of the first superclass restriction whose
     * onProperty is the given property, then the property's rdfs:range, then xsd:string for a
     * datatype property, otherwise owl:Thing. So a value is always returned.
     */
    public String getRangeOnPropertyForClass(String className, String propertyName)
            throws OntologyService.ReasoningException,
            DirectoryFailure,
            QueryState.UnknownConceptException
    {

        String ret = null;
        if (foundPropertyRangesForClasses.containsKey(className)) {
            Map<String, String> myPropertyRangesMap = foundPropertyRangesForClasses.get(className);
            if (myPropertyRangesMap.containsKey(propertyName)) {
                return myPropertyRangesMap.get(propertyName);
            }
        }
        Set<String> myAllClasses;
        Set<String> badClasses = new HashSet<String>();
        // rdfs:subClassOf values include restriction classes; with several matching restrictions
        // the one found first in set order wins.
        myAllClasses = getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf", className);
        for (String currentClass : myAllClasses) {
            if (!testTrue(currentClass, OWLConcepts.onProperty(), propertyName)) {
                badClasses.add(currentClass);
                continue;
            }
            String AVFProp = getUniqueValueForProperty(OWLConcepts.allValuesFrom(), currentClass);
            if (AVFProp != null) {
                ret = AVFProp;
                break;
            }
        }
        if (ret == null) {
            String rangeProp = getUniqueValueForProperty("http://www.w3.org/2000/01/rdf-schema#range", propertyName);
            if (rangeProp != null) {
                ret = rangeProp;
            }
        }
        if (ret == null) {
            if (testTrue(propertyName, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", OWLConcepts.DatatypeProperty())) {
                ret = "http://www.w3.org/2001/XMLSchema#string";
            }
            else {
                ret = OWLConcepts.Thing(); //return default value
            }
        }
        if (foundPropertyRangesForClasses.get(className) == null) {
            foundPropertyRangesForClasses.put(className, new HashMap<String, String>());
        }
        Map<String, String> myPropertyRangesMap = new HashMap<String, String>();
        myPropertyRangesMap.put(propertyName, ret);
        foundPropertyRangesForClasses.put(className, myPropertyRangesMap);
        return ret;
    }

    /**
     * Returns null for a null name and for an individual with no types; otherwise builds a
     * description whose first type comes from a HashSet order and is therefore arbitrary, then
     * adds every value of every known property. Each call on a miss runs one value lookup per
     * property in the knowledge base.
     */
    public OntInstanceDescription getIndividualDesc(String URN)
            throws QueryState.UnknownConceptException, DirectoryFailure
    {
        OntInstanceDescription ret = null;

        if (URN == null) {
            return ret;
        }

        if (foundIndividualDesc.containsKey(URN)) {
            return foundIndividualDesc.get(URN);
        }
        // An unknown individual makes this throw UnknownConceptException, which propagates
        // unchanged.
        Set<String> types = getOntologyTypesOfIndividual(URN);
        if (types != null && !types.isEmpty()) {
            List<String> typesList = new ArrayList<String>(types);
            try {
                // URISyntaxException from building the description, like reasoning errors below,
                // surfaces as a DirectoryFailure.
                ret = new OntInstanceDescriptionImpl(URN, typesList.get(0));
                if (typesList.size() > 1) {
                    for (int i = 1; i < typesList.size(); i++) {
                        ret.addType(typesList.get(i));
                    }
                }

                try {
                    if (allProperties == null) {
                        try {
                            allProperties = getResourcesWithValueForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property");
                        }
                        catch (Exception e) {
                            throw new DirectoryFailure(e.toString());
                        }
                    }
                    for (String propURN : allProperties) {
                        Set<String> instanceValues = getValuesForProperty(propURN, URN);
                        for (String instVal : instanceValues) {
                            ret.addProperty(propURN, instVal);
                        }
                    }
                }
                catch (OntologyService.ReasoningException ree) {
                    throw new DirectoryFailure(ree.toString());
                }
            }
            catch (URISyntaxException use) {
                throw new DirectoryFailure(use.toString());
            }
        }
        else {
            return null; //instance is unknown - return null
        }
        foundIndividualDesc.put(URN, ret);
        return ret;
    }

    /**
     * For each property in order, reads its single current value on the entity, removes that value
     * if present, then loads an OWL fragment built by PropertyUtil that asserts the new value. A
     * failure while reading the old value only prints a stack trace and is treated as no old
     * value.
     */
    public void modifyEntityProperties(String URN, List<Property> properties)
            throws DirectoryFailure,
                   NotRegisteredException,
                   ModificationException
    {
        for (Iterator<Property> it = properties.iterator(); it.hasNext(); ) {
            Property aProperty = it.next();

            String oldValue = null;
            try {
                oldValue = getUniqueValueForProperty(aProperty.getName(), URN);
            }
            catch (OntologyService.ReasoningException ex2) {
                ex2.printStackTrace();
            }
            catch (QueryState.UnknownConceptException ex2) {
                ex2.printStackTrace();
            }
            if (oldValue != null) {
                try {
                    // Removal errors are logged and the loop goes on to add the new value anyway.
                    removePropertyFromEntity(URN, aProperty.getName(), oldValue);
                }
                catch (OntologyService.ReasoningException ex) {
                    printDebugString(".modifyEntityProperties: exception when removing old value from KB - " + ex, 3);
                }
                catch (CannotUndoException ex1) {
                    printDebugString(".modifyEntityProperties: exception when removing old value from KB - " + ex1, 3);
                }
                catch (QueryState.UnknownConceptException ex1) {
                    printDebugString(".modifyEntityProperties: exception when removing old value from KB - " + ex1, 3);
                }
            }
            try {
                String propertyOWL =
                        PropertyUtil.getPropertyAsOWL(URN, aProperty, this);
                // Errors while adding stop the loop and are thrown to the caller, so the remaining
                // properties are left untouched. Errors while removing are only logged.
                loadOntology(propertyOWL);
            }
            catch (OntologyService.ReasoningException ex1) {
                printDebugString(".modifyEntityProperties: exception when adding new value to KB - " + ex1, 2);
                throw new ModificationException(ex1.toString());
            }
            catch (QueryState.UnknownConceptException ex1) {
                printDebugString(".modifyEntityProperties: exception when adding new value to KB - " + ex1, 2);
                throw new ModificationException(ex1.toString());
            }
        }
    }

    /**
     * A name that is not an rdfs:Class is treated as an individual and returned alone:
     * getInstancesOf("urn:x#bob") gives {"urn:x#bob"} when bob is not a class; for a class, all
     * resources typed with it are returned.
     */
    public Set<String> getInstancesOf(String className)
            throws QueryState.UnknownConceptException, DirectoryFailure
    {
        if (instancesOfClasses.containsKey(className)) {
            return instancesOfClasses.get(className);
        }

        Set<String> ret = new HashSet<String>();
        try {
            boolean test = testTrue(className,
                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                    "http://www.w3.org/2000/01/rdf-schema#Class");
            if (!test) //it's an instance
            {
                ret.add(className);
            }
            else {
                ret = getResourcesWithValueForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", className);
            }
        }
        catch (OntologyService.ReasoningException ree) {
            throw new QueryState.UnknownConceptException(className);
        }

        instancesOfClasses.put(className, ret);
        return ret;
    }

    /**
     * Returns the rdfs:subClassOf values of the class. On a reasoning failure the stack trace is
     * printed and the empty set is cached and returned, so later calls also get it until the
     * caches are flushed.
     */
    public Set<String> getSuperClassesOf(String className)
            throws QueryState.UnknownConceptException, DirectoryFailure
    {
        if (superClassesOfClasses.containsKey(className)) {
            return superClassesOfClasses.get(className);
        }

        Set<String> ret = new HashSet<String>();
        try {
            ret = getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf", className);
        }
        catch (OntologyService.ReasoningException ree) {
            ree.printStackTrace();
        }
        superClassesOfClasses.put(className, ret);
        return ret;
    }

    /**
     * Returns all resources declared rdfs:subClassOf the class; unlike getSuperClassesOf, a
     * reasoning failure is thrown as UnknownConceptException and nothing is cached.
     */
    public Set<String> getSubClassesOf(String className)
            throws QueryState.UnknownConceptException, DirectoryFailure
    {
        if (subClassesOfClasses.containsKey(className)) {
            return subClassesOfClasses.get(className);
        }
        Set<String> ret = new HashSet<String>();
        try {
            ret = getResourcesWithValueForProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf", className);
        }
        catch (OntologyService.ReasoningException ree) {
            throw new QueryState.UnknownConceptException(className);
        }
        subClassesOfClasses.put(className, ret);
        return ret;
    }

    /**
     * Starts from all subclasses except the class itself and removes every class that lies below
     * another candidate. Example: C has subclasses {C, D, E} and D has {D, E}; candidates {D, E},
     * processing D removes E, leaving {D}.
     */
    public Set<String> getImmediateSubClassesOf(String className)
            throws QueryState.UnknownConceptException,
            DirectoryFailure
    {
        if (immediateSubClassesOfClasses.containsKey(className)) {
            return immediateSubClassesOfClasses.get(className);
        }
        Set<String> allSubClasses = getSubClassesOf(className);
        allSubClasses.remove(className); //remove the the class itself
        Set<String> immediateSubClasses =
                new HashSet<String>(allSubClasses);
        for (String currentClass : allSubClasses) {
            // Skips candidates already removed, since their own subclasses were already removed
            // through the class above them.
            if (immediateSubClasses.contains(currentClass)) {
                Set<String> subClasses = getSubClassesOf(currentClass);
                subClasses.remove(currentClass);
                immediateSubClasses.removeAll(subClasses);
            }
        }
        immediateSubClassesOfClasses.put(className, immediateSubClasses);
        return immediateSubClasses;
    }

    /**
     * Tests only the triple with the classes in the given order, first disjointWith second, and is
     * not cached.
     */
    public boolean areClassesDisjoint(String firstClass, String secondClass)
            throws OntologyService.ReasoningException,
            DirectoryFailure,
            QueryState.UnknownConceptException
    {
        return testTrue(firstClass, OWLConcepts.disjointWith(), secondClass);
    }

    public Set<String> getSuperPropertiesOf(String propertyRURN)
            throws QueryState.UnknownConceptException,
            DirectoryFailure
    {
        if (superPropertiesOfProperties.containsKey(propertyRURN)) {
            return superPropertiesOfProperties.get(propertyRURN);
        }
        Set<String> ret = new HashSet<String>();
        try {
            ret = getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", propertyRURN);
        }
        catch (OntologyService.ReasoningException ree) {
            throw new QueryState.UnknownConceptException(propertyRURN);
        }
        // Removed before caching, so the cached set never contains the property itself.
        ret.remove(propertyRURN); //doesn't make sense to return the curent property itself
        superPropertiesOfProperties.put(propertyRURN, ret);
        return ret;
    }

    public Set<String> getSubPropertiesOf(String propertyRURN)
            throws QueryState.UnknownConceptException,
            DirectoryFailure
    {
        if (subPropertiesOfProperties.containsKey(propertyRURN)) {
            return subPropertiesOfProperties.get(propertyRURN);
        }
        Set<String> ret = new HashSet<String>();
        try {
            ret =
                    getResourcesWithValueForProperty("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", propertyRURN);
        }
        catch (OntologyService.ReasoningException ree) {
            throw new QueryState.UnknownConceptException(propertyRURN);
        }
        ret.remove(propertyRURN); //doesn't make sense to return the curent property itself
        subPropertiesOfProperties.put(propertyRURN, ret);
        return ret;
    }

    /**
     * Same namespace matching as getClassesDefInNamespace, over the shared allProperties set:
     * namespace cut at the last '#', requested namespace lifted from the filter during the lookup
     * and restored at the end.
     */
    public Set<String> getPropertiesDefInNamespace(String namespace)
            throws QueryState.UnknownNamespaceException,
            DirectoryFailure
    {
        if (foundPropertyDefinedInNamspaces.containsKey(namespace)) {
            return foundPropertyDefinedInNamspaces.get(namespace);
        }

        boolean turnOffEmptyNamespaceFilter = false;
        if (myFilteredNamespaces.contains(namespace)) {
            turnOffEmptyNamespaceFilter = true;
            myFilteredNamespaces.remove(namespace);
        }
        Set<String> ret = new HashSet<String>();
        if (allProperties == null) {
            try {
                allProperties = getResourcesWithValueForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                        "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property");
            }
            catch (OntologyService.ReasoningException ree) {
                throw new QueryState.UnknownNamespaceException(namespace);
            }
            catch (QueryState.UnknownConceptException uce) {
                throw new QueryState.UnknownNamespaceException(namespace);
            }
        }
        for (String currentProperty : allProperties) {
            // This is a hack to avoid problems with file URIs that have only 1 slash
            String fixedCurrentProperty = null;
            if (currentProperty.indexOf("file:/") >= 0) {
                fixedCurrentProperty = currentProperty.replaceAll("file:/", "file:///");
            }
            else {
                fixedCurrentProperty = currentProperty;
            }
            String newNamespace = null;
            int index = fixedCurrentProperty.lastIndexOf('#');
            if (index > 0) {
                newNamespace = fixedCurrentProperty.substring(0, index);
            }
            else {
                newNamespace = "";
            }
            if (newNamespace.equals(namespace)) {
                ret.add(fixedCurrentProperty);
            }
        }
        foundPropertyDefinedInNamspaces.put(namespace, ret);
        if (turnOffEmptyNamespaceFilter) {
            myFilteredNamespaces.add(namespace);
        }
        return ret;
    }

    /**
     * Returns the resources typed owl:Thing whose namespace matches, minus the properties and
     * classes defined in that namespace, so only individuals remain.
     */
    public Set<String> getInstancesDefInNamespace(String namespace)
            throws QueryState.UnknownNamespaceException,
            DirectoryFailure
    {
        Set<String> ret = new HashSet<String>();
        Set<String> instanceClasses = new HashSet<String>();

        // Checked after the two empty sets are built, so a cache hit still allocates them.
        if (foundInstancesDefinedInNamspaces.containsKey(namespace)) {
            return foundInstancesDefinedInNamspaces.get(namespace);
        }

        boolean turnOffEmptyNamespaceFilter = false;
        if (myFilteredNamespaces.contains(namespace)) {
            turnOffEmptyNamespaceFilter = true;
            myFilteredNamespaces.remove(namespace);
        }
        try {
            instanceClasses = getResourcesWithValueForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", OWLConcepts.Thing());
        }
        catch (OntologyService.ReasoningException ree) {
            throw new QueryState.UnknownNamespaceException(namespace);
        }
        catch (QueryState.UnknownConceptException uce) {
            throw new QueryState.UnknownNamespaceException(namespace);
        }
        for (String currentInstance : instanceClasses) {
            // This is a hack to avoid problems with file URIs that have only 1 slash
            String fixedCurrentInstance = null;
            if (currentInstance.indexOf("file:/") >= 0) {
                fixedCurrentInstance = currentInstance.replaceAll("file:/", "file:///");
            }
            else {
                fixedCurrentInstance = currentInstance;
            }

            String newNamespace = null;
            int index = fixedCurrentInstance.lastIndexOf('#');
            if (index > 0) {
                newNamespace = fixedCurrentInstance.substring(0, index);
            }
            else {
                newNamespace = "";
            }
            if (newNamespace.equals(namespace)) {
                ret.add(fixedCurrentInstance);
            }
        }
        // remove all instances that belong to property or normal class
        // definitions
        ret.removeAll(getPropertiesDefInNamespace(namespace));
        ret.removeAll(getClassesDefInNamespace(namespace));

        foundInstancesDefinedInNamspaces.put(namespace, ret);
        if (turnOffEmptyNamespaceFilter) {
            myFilteredNamespaces.add(namespace);
        }

        return ret;
    }

    /**
     * Reads the owl:imports values of the namespace used as a subject. Both the requested
     * namespace and the empty namespace are taken out of the filter for the lookup and each is
     * added back only if it was present before.
     */
    public Set<String> getNamspacesImportedByNamespace(String namespace)
            throws QueryState.UnknownNamespaceException,
            DirectoryFailure
    {
        if (foundNamespacesImportedByNamspaces.containsKey(namespace)) {
            return foundNamespacesImportedByNamspaces.get(namespace);
        }
        boolean turnOffNamespaceFilter = false;
        if (myFilteredNamespaces.contains(namespace)) {
            turnOffNamespaceFilter = true;
            myFilteredNamespaces.remove(namespace);
        }
        boolean turnOffEmptyNamespaceFilter = false;
        if (myFilteredNamespaces.contains("")) {
            turnOffEmptyNamespaceFilter = true;
            myFilteredNamespaces.remove("");
        }
        Set<String> ret = new HashSet<String>();
        try {
            ret = getValuesForProperty(OWLConcepts.imports(), namespace);
        }
        catch (OntologyService.ReasoningException ree) {
            throw new QueryState.UnknownNamespaceException(namespace);
        }
        catch (QueryState.UnknownConceptException uce) {
            throw new QueryState.UnknownNamespaceException(namespace);
        }
        foundNamespacesImportedByNamspaces.put(namespace, ret);
        if (turnOffNamespaceFilter) {
            myFilteredNamespaces.add(namespace);
        }
        if (turnOffEmptyNamespaceFilter) {
            myFilteredNamespaces.add("");
        }
        return ret;
    }

    public Set<String> getOntologyDefinitionForConcept(String conceptName)
            throws DirectoryFailure
    {
        Set<String> ret = new HashSet<String>();
        if (foundConceptsOntologyMapping.containsKey(conceptName)) {
            return foundConceptsOntologyMapping.get(conceptName);
        }
        if (allConcepts == null) {
            try {
                allConcepts =
                        getResourcesWithValueForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                "http://www.w3.org/2000/01/rdf-schema#Resource");
            }
            catch (OntologyService.ReasoningException ree) {
                // A failed fetch returns an empty set without caching it and leaves allConcepts
                // null, so the next call tries again.
                return ret;
            }
            catch (QueryState.UnknownConceptException uce) {
                return ret;
            }
        }
        for (Iterator<String> iterator = allConcepts.iterator(); iterator.hasNext(); ) {
            String currentConcept = iterator.next();
            String localname = "";
            int index = currentConcept.lastIndexOf('#');
            if (index > 0) {
                localname = currentConcept.substring(index + 1, currentConcept.length());
            }
            if (localname.equalsIgnoreCase(conceptName)) {
                ret.add(currentConcept);
            }
        }
        foundConceptsOntologyMapping.put(conceptName, ret);
        return ret;
    }

    /**
     * Prefixes the message with the runtime class name and passes the threshold through to the
     * logger unchanged.
     */
    protected void printDebugString(String message, int threshold) {
        _logger.logMessage("**** " + getClass().getName() + "\n" +
                "                " + message, threshold);
    }
}
