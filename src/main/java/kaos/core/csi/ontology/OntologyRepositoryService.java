package kaos.core.csi.ontology;

import java.io.IOException;
import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.csi.query.QueryState;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.xmlschema.repository.XMLRepository;

/**
 * Every implementation must also be a DirectoryService subtype's target type:
 * OntologyRepositoryServiceImpl hands back its DirectoryService proxy as this interface, so
 * DirectoryService has to implement it.
 */
public interface OntologyRepositoryService
    extends OntologyService, XMLRepository, QueryKAoSOntologyService {    	
   
	/**
	 * Gets the list of ontological structures that are currently constructed.
	 * @return list of constructed ontological structures
	 * @throws DirectoryFailure 
	 */
	public List<SerializableOntModelImpl> getConstructedOntologyStructures() throws DirectoryFailure;

	/**
	 * Retrieves a 'SerializableOntModelImpl' that has been constructed.
	 * @param structName	is the name of the constructed ontology structure
	 * @return SerializableOntModelImpl
	 */
	public SerializableOntModelImpl getConstructedOntologyStructure(String structName)
			throws ReasoningException, UnknownConceptException, IOException, DirectoryFailure;

	/**
	 * Adds a list of constructed ontology structures.
     * @param constructedOntStructures    list of constructed ontology structures to be added.
	 */
	public void addConstructedOntologyStructures(List<SerializableOntModelImpl> constructedOntStructures) 
	    throws ReasoningException, IOException, DirectoryFailure;
	
	
	/**
	 * Adds a single constructed ontology structure.
     * @param constuctedOntStructure the constructed ontology structure to be added.
	 */
	public void addConstructedOntologyStructure(SerializableOntModelImpl constuctedOntStructure)
			throws ReasoningException, IOException, DirectoryFailure;

	
	/**
	 * Removes the named constructed ontology structure.
	 * @param constuctedOntStructName    Name of a constructed ontology structure
	 */
	public void removeConstructedOntologyStructure(String constuctedOntStructName) 
	    throws DirectoryFailure;

	/**
	 * Removes the named constructed ontology structures.
	 * @param constuctedOntStructureNames    list of constructed ontology structure names
	 */
	public void removeConstructedOntologyStructures(List<String> constuctedOntStructureNames)
	        throws DirectoryFailure;			
}
