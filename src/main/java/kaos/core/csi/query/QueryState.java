package kaos.core.csi.query;

import java.util.List;
import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.data.OntClassDescription;

/**
 * Defines the interface for convenient State Inspection Methods
 * 
 * Use getInstance() and provide a specific transport.
 * String transport = CSIFactory.__TRANSPORT_HTTP; // or __TRANSPORT_LDKAoS, etc.
 * QueryState qState;
 * try
 * {
 *     qState = QueryStateImpl.getInstance( transport );
 *     ...
 * }
 * catch( Exception exc )
 * {
 *     // handle failure and exit
 * }  
 * 
 */
public interface QueryState
{

    /**
     * Retrieve the (standard) URIs for all of the ontologies
     * currently loaded in the KAoS DomainManager for this running 
     * KAoS Guard.
     *  
     * @return Set of ontology standard URIs
     */
    public Set<String> getListOfLoadedOntologies() throws DirectoryFailure;

    /**
     * Retrieve all of the namespaces currently loaded in the KAoS DomainManager
     * for this running KAoS Guard.
     *  
     * @return Set OF ALL NAMESPACES CURRENTLY LOADED
     */
    public Set<String> getAllNamespaces() throws DirectoryFailure;

    /**
     * Ask the underlying reasoner if instance has property with value.  Returns true if so.
     * 
     * @param instance
     * @param property
     * @param value
     */
    public boolean testTrue( String instance, String property, String value )
            throws OntologyService.ReasoningException, UnknownConceptException,
            DirectoryFailure;

    /**
     * Ask the underlying reasoner an arbitrary question.
     * 
     * @param query the query to be resolved
     * @param queryLanguage String discriminating the type of query language that the
     * ontology service shoudl use to attempt to resolve the request.
     * @return Set of results
     */
    public Set<String> askQuery( String query, String queryLanguage )
            throws OntologyService.ReasoningException, DirectoryFailure;

    /**
     * Retrieve the value for a specific unique property of an instance.
     * 
     * @param instance - F-L expression specifying the instance in question
     * @param property - F-L expression for the property of interest
     * 
     * @return String value retrieved (may be OWL:Thing)
     * 
     * @throws ReasoningException
     * @throws DirectoryFailure
     */
    public String getUniqueValueForProperty( String instance, String property )
            throws OntologyService.ReasoningException, UnknownConceptException,
            DirectoryFailure;

    /**
     * Retrieve the value for a specific non-unique property of an instance.
     * 
     * @param instance - F-L expression specifying the instance in question
     * @param property - F-L expression for the property of interest
     * 
     * @return Set instances of the property
     * 
     * @throws ReasoningException
     * @throws DirectoryFailure
     */
    public Set<String> getValuesForProperty( String instance, String property )
            throws OntologyService.ReasoningException, UnknownConceptException,
            DirectoryFailure;

    /**
     * Retrieve all of the resources with specfic value for a property
     *  
     * @param property - F-L expression describing the property of interest
     * @param value - F-L expression describing the value to be found
     * 
     * @return Set of resources (~entityNames) fulfilling the search criteria or Set with
     * only OWL:AllThings if no resource fulfills the criteria. or null if an error occurs
     * @throws DirectoryFailure 
     */
    public Set<String> getResourcesWithValueForProperty( String property,
            String value ) throws OntologyService.ReasoningException, UnknownConceptException,
            DirectoryFailure;

    /**
     * getPropertiesApplicableTo - retrieve a list of properties whose domain
     * contains the concept whose URI, class name or type is passed in.
     * 
     * Does not look up the class tree to see if a property applies to a class
     * based on its ancestor in the class hierarchy.
     * 
     * @param concept - URI, class name or type of object in question
     * @return List of property names that have the object in question are a
     *             member of their domain.
     * @throws ReasoningException
     * @throws DirectoryFailure
     */
    public List<String> getPropertiesApplicableTo( String concept )
            throws OntologyService.ReasoningException, UnknownConceptException,
            DirectoryFailure;

    /**
     * getRangeOnPropertyForClass - retrieve a specific range on a property (if it exists)
     * for a specific entity of a specified type.
     * 
     * Does not look up the class tree to see see whether a class has a range
     * on a property based on its ancestor in the class hierarchy.
     * 
     * @param property - URI, class name or type of property in question
     * @param entity - URI, class name or type of entity for which to retrieve
     * the range
     * @return A specific range on a property or (as a default) owl:Thing if none 
     * is specified.
     * @throws ReasoningException
     * @throws DirectoryFailure
     */
    public String getRangeOnPropertyForClass( String property, String entity )
            throws OntologyService.ReasoningException, UnknownConceptException,
            DirectoryFailure;

    /**
     * @param aConcept
     */
    public OntClassDescription getClassDesc( String aConcept )
            throws UnknownConceptException, DirectoryFailure,
            OntologyService.ReasoningException;

    /**
     * Unlike getClassDesc, this declares no ReasoningException, so lookup problems arrive only as
     * UnknownConceptException or DirectoryFailure.
     */
    public OntInstanceDescription getIndividualDesc( String aConcept )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * A member of an interface, so it is implicitly public and static. Throws clauses name it as
     * QueryState.UnknownConceptException.
     */
    class UnknownConceptException extends Exception
    {
        /**
         * A fixed value keeps serialized instances compatible across rebuilds.
         */
        private static final long serialVersionUID = 8227045952445163547L;

        /**
         * Holds the concept exactly as it was passed, so callers need not parse the message; a
         * null argument stays null.
         */
        public String unknownConcept = null;

        public UnknownConceptException( String concept )
        {
            // For example, the concept "ex:Robot" gives the message "The unknown concept was:
            // ex:Robot".
            super( "The unknown concept was: " + concept );
            unknownConcept = concept;
        }

        public UnknownConceptException( String excMsg, String concept )
        {
            // For example, ("lookup failed", "ex:Robot") gives "lookup failed; the unknown concept
            // was: ex:Robot". A null argument prints as "null".
            super( excMsg + "; the unknown concept was: " + concept );
            unknownConcept = concept;
        }
    }

    /**
     * Thrown by the namespace queries below, and also implicitly public and static.
     */
    class UnknownNamespaceException extends Exception
    {
        private static final long serialVersionUID = 2182972964812555580L;

        /**
         * Holds the namespace exactly as it was passed, apart from the message text.
         */
        public String unknownNamespace = null;

        public UnknownNamespaceException( String namespace )
        {
            // For example, "urn:a" gives "The unknown namespace was: urn:a".
            super( "The unknown namespace was: " + namespace );
            unknownNamespace = namespace;
        }

        public UnknownNamespaceException( String excMsg, String namespace )
        {
            // Same format as UnknownConceptException: ("no imports", "urn:a") gives "no imports;
            // the unknown namespace was: urn:a".
            super( excMsg + "; the unknown namespace was: " + namespace );
            unknownNamespace = namespace;
        }
    }

    /**
     * @param individual
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getOntologyTypesOfIndividual( String individual )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * @param className
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getInstancesOf( String className )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * @param className
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */

    public Set<String> getSuperClassesOf( String className )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * @param className
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getSubClassesOf( String className )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * @param className
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getImmediateSubClassesOf( String className )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * @param aConcept
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getSuperPropertiesOf( String aConcept )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * @param aConcept
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */
    public Set<String> getSubPropertiesOf( String aConcept )
            throws UnknownConceptException, DirectoryFailure;

    /**
     * @param classA
     * @param classB
     * @throws UnknownConceptException
     * @throws DirectoryFailure
     */
    public boolean areClassesDisjoint( String classA, String classB )
            throws OntologyService.ReasoningException, DirectoryFailure,
            UnknownConceptException;

    /**
     * @param namespace String representing the URI for a namespace of interest
     *
     * @return Set OF ALL CLASSES DEFINED IN THE SPECIFIED NAMESPACE
     */
    public Set<String> getClassesDefInNamespace( String namespace )
            throws UnknownNamespaceException, DirectoryFailure;

    /**
     * @param namespace String representing the URI for a namespace of interest
     *
     * @return Set OF ALL PROPERTIES DEFINED IN THE SPECIFIED NAMESPACE
     */
    public Set<String> getPropertiesDefInNamespace( String namespace )
            throws UnknownNamespaceException, DirectoryFailure;

    /**
     * @param namespace String representing the URI for a namespace of interest
     *
     * @return Set OF ALL INSTANCES DEFINED IN THE SPECIFIED NAMESPACE
     */
    public Set<String> getInstancesDefInNamespace( String namespace )
            throws UnknownNamespaceException, DirectoryFailure;

    /**
     * @param namespace String representing the URI for a namespace of interest
     *
     * @return Set OF ALL NAMESPACED IMPORTED INTO THE SPECIFIED NAMESPACE
     */
    public Set<String> getNamspacesImportedByNamespace( String namespace )
            throws UnknownNamespaceException, DirectoryFailure;

    /**
     * @param aConcept String representing the URI for a concept of interest
     */
    public Set<String> getOntologyDefinitionForConcept( String aConcept )
            throws UnknownNamespaceException, DirectoryFailure;
    
}
