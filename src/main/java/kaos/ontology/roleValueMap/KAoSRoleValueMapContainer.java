package kaos.ontology.roleValueMap;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.List;

import kaos.ontology.util.SerializableOntModelImpl;

/**
 * Element 0 of a map's first or second path is the property the checker reads from a description.
 * Per its documentation, findMapsForProperty(roleName) behaves like followHierarchy false and
 * matches level 0 only. findMapsForSubPath(subPath) behaves like exactPath false and also returns
 * longer paths.
 */
public interface KAoSRoleValueMapContainer
{
	/**
	 * Adds new KAoS map to the ontology
	 * @param map
	 */
	public void addMap(KAoSRoleValueMapImpl map);
	
	/**
	 * Removes existing KAoSMap with refName from ontology
	 * @param refName
	 */
	public void removeMap(String refName);
		
	/**
	 * Locates KAoSRoleValueMap within ontology based on first or second path
	 * 
	 * @param roleName
	 * @return a list of KAoSRoleValueMap containing roleName on level 0 of first or 
	 * 				_secondPath. This list is empty if no KAoSMaps exist
	 */
	public List<KAoSRoleValueMapImpl> findMapsForProperty(String roleName);
	
	/**
	 * Locates KAoSRoleValueMap within ontology based on first or second path
	 * 
	 * @param roleName
	 * @param followHierarchy -- used to check if roleName exists not at the top level,
	 * but in the hierarchy of _firstPath[0] or _secondPath [0]
	 * @return a list of KAoSRoleValueMap containing roleName on any level of first or 
	 * 				_secondPath. This list is empty if no KAoSMaps exist
	 */
	public List<KAoSRoleValueMapImpl> findMapsForProperty(String roleName, boolean followHierarchy);
	
	
	/**
	 * Locates KAoSRoleValueMap within ontology based on first or second path
	 * 
	 * @param subPath
	 * @return a list of KAoSRoleValueMap that contains within any of their _firstPath or 
	 * _secondPath list all of the uris in the given subPath in the same order. The KAoSRoleValueMap
	 *  returned may have
	 * additional values within the list.This list is empty if no KAoSMaps exist
	 */
	public List<KAoSRoleValueMapImpl> findMapsForSubPath(List<String> subPath);

	/**
	 * Locates KAoSRoleValueMap within ontology based on 
	 * the exact first or second path position or if position is nearby
	 * 
	 * @param subPath
	 * @param exactPath
	 * @return a list of KAoSRoleValueMap that contains within any of their _firstPath or 
	 * _secondPath list all of the uris in the given subPath in the same order.
	 *  If exactPath is true, the map returned must have _firstpath, or _Secondpath that
	 * matches subPath. Otherwise, the returned map can also have
	 * more positions [beyond those contained in subPath] in its _firstPath or _secondPath.
	 * This list is empty if no KAoSMaps exist
	 */
	public List<KAoSRoleValueMapImpl> findMapsForSubPath(List<String> subPath, 
			boolean exactPath);
	
	/**
	 * Returns the KAoSRoleValueMap with the reference uri rvm_uri
	 * @param rvm_uri
	 * @return KAoSRoleValueMap with the given rvm_uri. If no rvm_uri exists null is 
	 * 			returned.
	 */
	public KAoSRoleValueMap findMap(String rvm_uri);
	
	/**
	 * 
	 * @return a list of all KAoSMaps in the ontology
	 */
	public List<KAoSRoleValueMapImpl> getAllMaps();
	
	
	/**
	 * 
	 * @return ont Model containing all KAoSMaps in the format to send over the wire
	 */
	public Model getOntModel(String serializer);
	
	/**
	 * Reads maps from the given serialized ont model
	 */
	public void readMapFromOntModel(SerializableOntModelImpl serializedModel, String modelURI);
	
	
	/**
	 * This function is used to clear the KAoSMapContainer -- this is to be used when changing 
	 * surrounding ontologies or ontologies IDs.
	 * This function should never be called if maps are in use.
	 */
	public void clear();
}
