package kaos.core.csi.ontology;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.query.QueryState;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.ModificationException;

/**
 * Each operation declares DirectoryFailure besides its domain exceptions, so callers must handle a
 * directory failure apart from a reasoning failure or an unknown concept. The filtered namespaces
 * are prefixes: a class whose namespace starts with one is not considered for imports.
 * modifyEntityProperties applies the whole list of Property objects in one entity update, unlike
 * repeated addPropertyToEntity calls. The two-argument loadOntology returns a set and may throw
 * IOException, which the one-argument form does not.
 */
public interface OntologyService 
	extends QueryState {	   

    /**
     * Exception class for errors within ontology reasoning system.
     */
	public static class ReasoningException extends Exception {
		/**
		 * Keep this stable so serialized instances stay compatible.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Only a message is kept, never a cause, so code wrapping another exception here must log
		 * that exception itself or lose its stack trace.
		 */
		public ReasoningException(String s) {
			super(s);
		}
	}

	/**
	 * Loads the ontology from the given URL.
	 * @param url URL of the ontology to be loaded.
	 * @throws ReasoningException If the ontology could not be successfully loaded
	 * @throws DirectoryFailure 
	 */
	public void loadOntology(String url)
		throws ReasoningException, DirectoryFailure;

	/**
	 * Loads the ontology from the given URL, optionally including its imports.
	 * @param url URL of the ontology to be loaded.
	 * @param includeImports
	 * @return set
	 * @throws ReasoningException
	 * @throws DirectoryFailure 
	 */
	public Set<String> loadOntology(String url,boolean includeImports)
		throws ReasoningException, IOException, DirectoryFailure;
	
	/**
	 * Adds the given ontological concept/class (ontologicalType) to the named entity,
	 * using the given namespace.
	 * @param entityName Entity to which the concept will be added.
	 * @param ontologicalType Ontological concept to be added.
	 * @param nameSpace Namespace to which the given concept belongs.
	 * @throws ReasoningException If the ontological concept addition fails,
	 * @throws UnknownConceptException If the given concept cannot be found within the ontologies
	 * managed by this Agent.
	 * @throws DirectoryFailure 
	 */
	public void addOntologicalTypeToEntity(String entityName, String ontologicalType, String nameSpace)
		throws ReasoningException, UnknownConceptException, DirectoryFailure;

	/**
	 * Removes the given ontological concept/class (ontologicalType) from the named entity.
	 * @param entityName Entity from which the concept will be removed.
	 * @param ontologicalType Ontological concept to be removed.
	 * @throws ReasoningException If the ontological concept removal fails,
	 * @throws UnknownConceptException If the given concept cannot be found within the ontologies.
	 * @throws DirectoryFailure 
	 */
	public void removeOntologicalTypeFromEntity(String entityName, String ontologicalType)
		throws ReasoningException, UnknownConceptException, DirectoryFailure;
	
	/**
	 * Adds the property/value pair to the instance of the entityType named by entityName
	 * @param entityName
	 * @param property
	 * @param value
	 * @param entityType
	 * @throws ReasoningException
	 * @throws UnknownConceptException If the given entity type cannot be found within the ontologies
	 * @throws DirectoryFailure 
	 */
	public void addPropertyToEntity(String entityName, String property, String value, String entityType)
		throws ReasoningException, UnknownConceptException, DirectoryFailure;
		
	/**
	 * Removes the property/value pair from the entityName
	 * @param entityName
	 * @param property
	 * @param value
	 * @throws ReasoningException If the property removal fails,
	 * @throws UnknownConceptException If the given entity type cannot be found within the ontologies
	 * @throws DirectoryFailure 
	 */
	public void removePropertyFromEntity(String entityName, String property, String value)
		throws ReasoningException, UnknownConceptException, DirectoryFailure;
	
	/**
	 * Adds an arbitrary set of property/value pairs for the entity to the KAoS knowledge base,
	 * updating the named entity only once.
	 * @param entityName
	 * @param propvalsowners A list of Property objects, which contain the list of values that are 
	 *                   associated with a list of properties
	 * @throws DirectoryFailure 
	 */
	public void modifyEntityProperties(String entityName, List<Property> propvalsowners)
		throws DirectoryFailure, NotRegisteredException, ModificationException;	
	
	/**
     * Returns the <code>Set</code> of namespaces whose classes are not considered
     * for 'imports'.
     * @return filteredNamespaces Namespaces that are not being considered for imports
     * @throws DirectoryFailure 
     */
    public Set<String> getFilteredNamespaces()
		throws DirectoryFailure;

    /**
     * Adds a namespace prefix <code>String</code> to the filtered namespaces.
     * @param namespace a prefix <code>String(s)</code> filtered namespace
     * @throws DirectoryFailure 
     */
    public void addFilteredNamespace(String namespace)
		throws DirectoryFailure;

    /**
     * Removes a namespace prefix <code>String</code> from the filtered namespaces.
     * @param namespace a prefix <code>String(s)</code> filtered namespace
     * @throws DirectoryFailure 
     */
    public void removeFilteredNamespace(String namespace)
		throws DirectoryFailure;
}
