/*
 * Keeps an ordered list of role value maps, each pairing a left (first) and a right (second) path
 * of property names under a comparison type, and lets callers add, remove and look maps up by ID,
 * by leading property or by path prefix. getOntModel serializes the list into a fresh ontology
 * model. In that model each map hangs off a given resource through hasRoleValueMap, with a type
 * individual and two RDF sequences for its paths. readMapFromOntModel walks that same structure in
 * reverse, rebuilds the maps and feeds each one through addMap. As a result, reading a map
 * replaces any stored map whose first path starts with the read map's whole first path.
 */
package kaos.ontology.roleValueMap;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.RoleValueMapConcepts;

/**
 * The list is held as a Vector, which is Serializable, so serializing the container carries the
 * stored maps with it; the logger is static and so is not part of the serialized state.
 */
public class KAoSRoleValueMapContainerImpl implements Serializable, KAoSRoleValueMapContainer {
	private static final long serialVersionUID = -2991979406113873786L;
	
	/**
	 * Order matters here: findMap, removeMap and addMap each act on the first match found in list
	 * order.
	 */
	private List<KAoSRoleValueMapImpl> myMaps; //all role value maps are stored in this vector

	private static Logger _logger = Logger.getLogger(KAoSRoleValueMapContainerImpl.class);
	
	
	public KAoSRoleValueMapContainerImpl() {
		super();
		this.myMaps = new Vector<KAoSRoleValueMapImpl>();
	}

	/**
	 * The given list is copied, so later additions or removals on the caller's list leave the
	 * container unchanged; the map objects themselves are shared.
	 */
	public KAoSRoleValueMapContainerImpl(List<KAoSRoleValueMapImpl> list) {
		super();
		this.myMaps = new Vector<KAoSRoleValueMapImpl>(list);
	}


	/**
	 * Replaces rather than duplicates. Any stored map whose first path starts with the new map's
	 * whole first path counts as existing, and only the first such map in list order is removed
	 * before the new one is appended. For example, adding first path [p, q] removes a stored map
	 * with first path [p, q, r] but not one with [p]. The second path is never consulted, so two
	 * maps with the same first path cannot both be kept.
	 */
	@Override
	public void addMap(KAoSRoleValueMapImpl map) {
		//if already existing one with this first path exists, remove it
		List<KAoSRoleValueMapImpl> maps = findMapsForSubPath(map.getFirstPath(), true);
		if(maps != null && maps.size() > 0) myMaps.remove(maps.get(0));
		myMaps.add(map);
	}


	/**
	 * Removes only the first map whose ID equals mapID; an unknown ID leaves the list unchanged.
	 */
	@Override
	public void removeMap(String mapID) {
		KAoSRoleValueMap map = findMap(mapID);
		if(map != null ) myMaps.remove(map);
	}

	
	/**
	 * Checks the leading property of both paths; see the two-argument form.
	 */
	@Override
	public List<KAoSRoleValueMapImpl> findMapsForProperty(
			String propertyUri) {
		return findMapsForProperty(propertyUri, false);
	}

	
	/**
	 * Only the first element of each path is compared, never later ones. A map qualifies when its
	 * first path starts with propertyUri, or, unless firstPathOnly is set, when its second path
	 * does. The result is a new list, empty when nothing matches.
	 */
	@Override
	public List<KAoSRoleValueMapImpl> findMapsForProperty(
			String propertyUri,
			boolean firstPathOnly) {
		List<KAoSRoleValueMapImpl> list = new Vector<KAoSRoleValueMapImpl>();
		
		for(KAoSRoleValueMapImpl mapIter : myMaps) {
			if(mapIter.getFirstPath().get(0).equals(propertyUri) || 
					(!firstPathOnly && mapIter.getSecondPath().get(0).equals(propertyUri)))
				list.add(mapIter);
		}
		
		return list;
	}

	
	/**
	 * Prefix search over both paths; see the two-argument form.
	 */
	@Override
	public List<KAoSRoleValueMapImpl> findMapsForSubPath(
			List<String> subPath) {
		return findMapsForSubPath(subPath, false);
	}

	
	/**
	 * A map matches when subPath is a prefix of its first path or, unless firstPathOnly is set, of
	 * its second path. For example, subPath [a, b] matches first path [a, b, c] but not [a] or [a,
	 * c]. An empty subPath matches every map, because the size check passes and the comparison
	 * loop never runs. Each map is added at most once, since the second path is only tested when
	 * the first did not match.
	 */
	@Override
	public List<KAoSRoleValueMapImpl> findMapsForSubPath(
			List<String> subPath,
			boolean firstPathOnly) {
		List<KAoSRoleValueMapImpl> list = new Vector<KAoSRoleValueMapImpl>();
		
		boolean correctPath;
		
		for(KAoSRoleValueMapImpl mapIter : myMaps) {
			List<String> firstPath = mapIter.getFirstPath();
			correctPath = false;
			
			if(firstPath.size() >= subPath.size()) {
				correctPath = true;
				for(int i = 0; i < subPath.size(); i++) {
					if(!subPath.get(i).equals(firstPath.get(i))) {
						correctPath = false;
						break;
					}
				}
			}
			
			// correctPath is still false here either because the first path was shorter than
			// subPath or because an element differed; the second path then gets the same prefix
			// test.
			if(!correctPath && !firstPathOnly) {
				List<String> secondPath = mapIter.getSecondPath();
				
				if(secondPath.size() >= subPath.size()) {
					correctPath = true;
					for(int i = 0; i < subPath.size(); i++) {
						if(!subPath.get(i).equals(secondPath.get(i))) {
							correctPath = false;
							break;
						}
					}
				}
			}
			
			if(correctPath) {
				list.add(mapIter);
			}
		}
		
		
		return list;
	}

	/**
	 * Linear scan in list order that returns the first map whose ID equals mapID, or null when
	 * none does. Calling getMapID on each candidate also re-validates and stores that map's ID.
	 */
	@Override
	public KAoSRoleValueMap findMap(String mapID) {
		KAoSRoleValueMap map;
		for(Iterator<KAoSRoleValueMapImpl> iter = myMaps.iterator(); iter.hasNext(); ) {
			map = iter.next();
			if(map.getMapID().equals(mapID)) return map;
		}
		
		return null;
	}

	
	/**
	 * Returns a copy of the list, so adding to or removing from the result leaves the container
	 * unchanged, while edits to the returned map objects still reach the stored maps.
	 */
	@Override
	public List<KAoSRoleValueMapImpl> getAllMaps() {
		return new Vector<KAoSRoleValueMapImpl>(myMaps);
	}


	@Override
	public Model getOntModel(String boundToResource) {
		SerializableOntModelImpl roleValueMapModel;
		
		// A private document manager with import processing off keeps the new model from loading
		// imported ontologies. The ontology language comes from OntologyLanguageTagSelector's
		// current setting, and a new model is built on every call.
		OntDocumentManager dm = new OntDocumentManager();
		dm.setProcessImports(false);
		
		OntModelSpec spec = new OntModelSpec( null, dm, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		
		roleValueMapModel = new SerializableOntModelImpl(spec, null);
	
		
		// With no resource to attach maps to, the empty model is returned and no map is written.
		if(boundToResource == null) {
			printDebugString(".getOntModel: boundToResource is null ", 2);
			return roleValueMapModel;
		}
		
	    // These classes are created in the output model so that every map individual and every
	    // type individual written below has a declared class.
	    OntClass roleValueMapClass = roleValueMapModel.createClass(RoleValueMapConcepts.RoleValueMap());
	    OntClass roleValueMapTypeClass = roleValueMapModel.createClass(RoleValueMapConcepts.RoleValueMapType());

	    
		OntResource boundResource = roleValueMapModel.createOntResource(boundToResource);
		if(boundResource == null ) {
			printDebugString(".getOntModel: not able to create " +
					boundToResource, 2);
			return roleValueMapModel;
		}
		
		ObjectProperty hasRoleValueMap = roleValueMapModel.createObjectProperty(RoleValueMapConcepts.hasRoleValueMap());
		
		KAoSRoleValueMap map;
		Individual resource;
		String mapID;
		ObjectProperty property;
		
		for(Iterator<KAoSRoleValueMapImpl> iter = myMaps.iterator(); iter.hasNext(); ) {
			map = iter.next();
			mapID = map.getMapID();
			
			//check that current map is correct, i.e. has its required elements set
			if(map.getMapType() == null || 
					map.getFirstPath().size() <= 0 ||
					map.getSecondPath().size() <= 0) {
				// Maps with no type or with an empty path are logged and skipped, so only maps
				// that readMapFromOntModel would also accept get written.
				printDebugString(".getOntModel: current map is not correct, ignoring it - " +
						map, 3);
				continue;
			}
			
			// The map's ID becomes the individual's URI, which is how readMapFromOntModel recovers
			// the same ID.
			resource = roleValueMapModel.createIndividual(mapID, roleValueMapClass);
			
			
			//process the current map
			
			//set map type
			property = roleValueMapModel.createObjectProperty(RoleValueMapConcepts.hasRoleValueMapType());

			// Translates the stored type string into the matching type individual. These branches
			// mirror the URI-to-string branches in readMapFromOntModel, so a new map type has to
			// be added in both places to survive a round trip.
			Individual mapType = null;
			if(map.getMapType() != null) {
				if(map.getMapType().equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP)) {
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.ContainmentFromLeftToRightMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP)) {
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.ContainmentFromRightToLeftMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP)) {
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.EqualityMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.DISJOINTMENT_MAP)) {
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.DisjoinmentMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP)) {
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.UnemptyIntersectionMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.STRING_EQUALITY_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.StringEqualityMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.STRING_STARTS_WITH_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.StringStartsWithMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.STRING_CONTAINMENT_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.StringContainmentMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.LESS_THAN_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.LessThanMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.LESS_OR_EQUAL_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.LessOrEqualMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.NUMERIC_EQUALITY_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.NumericEqualityMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.GREATER_OR_EQUAL_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.GreaterOrEqualMap(), roleValueMapTypeClass);
				} else if(map.getMapType().equals(KAoSRoleValueMapImpl.GREATER_THAN_MAP)) { 
					mapType = roleValueMapModel.createIndividual(RoleValueMapConcepts.GreaterThanMap(), roleValueMapTypeClass);
				} 
				
				resource.addProperty(property, mapType);
			} //end if set map type
			
			//set left role path
			if(map.getFirstPath() != null) {
				Seq path;
				property = roleValueMapModel.createObjectProperty(RoleValueMapConcepts.hasLeftRolePath());
				
				// Path elements go into an RDF Seq so that their order is kept; each string is
				// passed through NamespaceValidator.validateURI before it becomes a property.
				path = roleValueMapModel.createSeq();
								
				Property property2;
				for(String s : map.getFirstPath()) {
					property2 = roleValueMapModel.createProperty(NamespaceValidator.validateURI(s));
					if(property2 != null) path.add(property2);
				}
				
				resource.addProperty(property, path);
			}
			
			//set right role path
			if(map.getSecondPath() != null) {
				Seq path;
				property = roleValueMapModel.createObjectProperty(RoleValueMapConcepts.hasRightRolePath());
				
				// Same encoding as the left path, stored under hasRightRolePath.
				path = roleValueMapModel.createSeq();
								
				Property property2;
				for(String s : map.getSecondPath()) {
					property2 = roleValueMapModel.createProperty(NamespaceValidator.validateURI(s));
					if(property2 != null) path.add(property2);
				}
				
				resource.addProperty(property, path);
			}
									
				
			// This link from boundResource is the entry point that readMapFromOntModel follows to
			// find the map.
			boundResource.addProperty(hasRoleValueMap, resource);
		}
		
		return roleValueMapModel;
	}


	/**
	 * Reads back the maps attached to fromResource, in the form that getOntModel writes. Nothing
	 * is cleared first: each map read goes through addMap, so it replaces a stored map with a
	 * matching first-path prefix and is otherwise appended. A map with a missing or malformed part
	 * is logged and skipped, while the remaining maps still load.
	 */
	@Override
	public void readMapFromOntModel(SerializableOntModelImpl ontModel, String fromResource) {
		OntResource boundResource = ontModel.getOntResource(fromResource);
		if(boundResource == null) {
			printDebugString(".readMapFromOntModel: did not found " + fromResource +
					" in the provided model", 2);
			return;
		}
		
		ObjectProperty hasRoleValueMap = ontModel.getObjectProperty(RoleValueMapConcepts.hasRoleValueMap());
		ObjectProperty hasRoleValueMapType = ontModel.getObjectProperty(RoleValueMapConcepts.hasRoleValueMapType());
		ObjectProperty hasLeftRolePath = ontModel.getObjectProperty(RoleValueMapConcepts.hasLeftRolePath());
		ObjectProperty hasRightRolePath = ontModel.getObjectProperty(RoleValueMapConcepts.hasRightRolePath());
		
		// All four properties must already exist in the model, because getObjectProperty only
		// looks them up; a model without the role value map terms yields no maps.
		if(hasRoleValueMap == null ||
				hasRoleValueMapType == null ||
				hasLeftRolePath == null ||
				hasRightRolePath == null) {
			printDebugString(".readMapFromOntModel: problem getting role value map properties from the model",
					2);
			return;
		}
			
			
		NodeIterator maps = boundResource.listPropertyValues(hasRoleValueMap);
		
		RDFNode currentMapObject;
		Individual currentMapIndividual;
		Resource rdfType;
		OntClass roleValueMapClass;
		boolean isValueRoleMap;
		
		KAoSRoleValueMapImpl currentMap;
		
		RDFNode currentMapType;
		Individual currentMapTypeIndividual;
				
		RDFNode currentLeftPath;
		Seq currentLeftPathSequance;
		List<String> currentLeftPathList;
		RDFNode currentPathElement;
		
		RDFNode currentRightPath;
		Seq currentRightPathSequance;
		List<String>currentRightPathList;
		
		ExtendedIterator rdfTypeIterator;
		
		while(maps.hasNext()) {
			currentMapObject = maps.next();
			
			//we must have an individual
			if(!currentMapObject.canAs(Individual.class)) {
				printDebugString(".readMapFromOntModel: current value of " +
						"hasRoleValueMap is not Individual " + currentMapObject, 3);
				continue;
			}
			
			currentMapIndividual = currentMapObject.as(Individual.class);
			
			isValueRoleMap = false;
			
			// Only direct types are checked, so RoleValueMap must be one of the individual's
			// direct types, not just a superclass of one.
			rdfTypeIterator = currentMapIndividual.listRDFTypes(true);
			while(rdfTypeIterator.hasNext()) {
				rdfType = (Resource) rdfTypeIterator.next();
				
				if(rdfType.canAs(OntClass.class)) {
					roleValueMapClass = rdfType.as(OntClass.class);
					if(roleValueMapClass.getURI().equals(RoleValueMapConcepts.RoleValueMap())) {
						isValueRoleMap = true;
						break;
					}
				}
			}
			
			//if it is not value role map continue 
			if(!isValueRoleMap) {	
				printDebugString(".readMapFromOntModel: not a value role map - "
						+ currentMapIndividual.getURI(), 4);
				continue;
			}
								
			
			//now start processing it
			
			currentMap = new KAoSRoleValueMapImpl();
			// The individual's URI replaces the ID generated when the map object was constructed.
			currentMap.setMapID(currentMapIndividual.getURI());
			
			//get type of the current map
			currentMapType = currentMapIndividual.getPropertyValue(hasRoleValueMapType);
			if(currentMapType == null) {
				printDebugString(".readMapFromOntModel: type of the role value map " + currentMapIndividual.getURI() +
						" not set", 2);
				continue;
			}
				
			if(!currentMapType.canAs(Individual.class)) {
				printDebugString(".readMapFromOntModel: type of the role value map " + currentMapIndividual.getURI() +
						" is not an ontology individual", 2);
				continue;
			}
			
			currentMapTypeIndividual = currentMapType.as(Individual.class);
			
			//current map type
			try {
				if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.ContainmentFromLeftToRightMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.ContainmentFromRightToLeftMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.EqualityMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.DisjoinmentMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.DISJOINTMENT_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.UnemptyIntersectionMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.StringEqualityMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.STRING_EQUALITY_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.StringStartsWithMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.STRING_STARTS_WITH_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.StringContainmentMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.STRING_CONTAINMENT_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.LessThanMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.LESS_THAN_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.LessOrEqualMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.LESS_OR_EQUAL_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.NumericEqualityMap())) {
					currentMap.setMapType(KAoSRoleValueMapImpl.NUMERIC_EQUALITY_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.GreaterOrEqualMap())) { 
					currentMap.setMapType(KAoSRoleValueMapImpl.GREATER_OR_EQUAL_MAP);
				} else if(currentMapTypeIndividual.getURI().equals(RoleValueMapConcepts.GreaterThanMap())) { 
					currentMap.setMapType(KAoSRoleValueMapImpl.GREATER_THAN_MAP);
				} else {
					printDebugString(".readMapFromOntModel: type of the role value map " + currentMapIndividual.getURI() +
							" unknown - " + currentMapTypeIndividual.getURI(), 2);
					continue;
				}
			} catch(KAoSRoleValueMapImpl.IncorrectMapType imt) {}
		
			
			//get the left path of the current map
			currentLeftPath = currentMapIndividual.getPropertyValue(hasLeftRolePath);
			if(currentLeftPath == null) {
				printDebugString(".readMapFromOntModel: left path of the role value map " + currentMapIndividual.getURI() +
						" not set", 2);
				continue;
			}
				
			if(!currentLeftPath.canAs(Seq.class)) {
				printDebugString(".readMapFromOntModel: left path of the role value map " + currentMapIndividual.getURI() +
						" is not a sequance", 2);
				continue;
			}
			
			currentLeftPathSequance = currentLeftPath.as(Seq.class);
			currentLeftPathList = new Vector<String>();
			
			// An empty Seq is rejected as well, matching getOntModel, which never writes an empty
			// path.
			if(currentLeftPathSequance.size() <= 0) {
				printDebugString(".readMapFromOntModel: left path of the role value map " + currentMapIndividual.getURI() +
						" is empty", 2);
				continue;
			}
			
			boolean correctMapFound = true;
			
			NodeIterator nodeIterator = currentLeftPathSequance.iterator();
			while(nodeIterator.hasNext()) {
				currentPathElement = nodeIterator.nextNode();
				// A literal cannot name a property, so a single literal element discards the whole
				// map. correctMapFound carries that result out of the element loop, because break
				// alone only ends the element scan.
				if(!(currentPathElement instanceof Resource)) {
					printDebugString(".readMapFromOntModel: left path of the role value map " + currentMapIndividual.getURI() +
							" has incorrect elment " + currentPathElement, 2);
					correctMapFound = false;
					break;
				}
					
				// The four KAoS URIs go back to their short names; every other URI is kept
				// unchanged.
				currentLeftPathList.add(mapKAoSRoleValueMapConstants(((Resource) currentPathElement).getURI()));
			}
			
			if(!correctMapFound) continue;
			
			currentMap.setFirstPath(currentLeftPathList);
			
			
			
			//get the right path of the current map
			currentRightPath = currentMapIndividual.getPropertyValue(hasRightRolePath);
			if(currentRightPath == null) {
				printDebugString(".readMapFromOntModel: right path of the role value map " + currentMapIndividual.getURI() +
						" not set", 2);
				continue;
			}
				
			if(!currentRightPath.canAs(Seq.class)) {
				printDebugString(".readMapFromOntModel: right path of the role value map " + currentMapIndividual.getURI() +
						" is not a sequance", 2);
				continue;
			}
			
			currentRightPathSequance = currentRightPath.as(Seq.class);
			currentRightPathList = new Vector<String>();
			
			if(currentRightPathSequance.size() <= 0) {
				printDebugString(".readMapFromOntModel: right path of the role value map " + currentMapIndividual.getURI() +
						" is empty", 2);
				continue;
			}
			
			// The right path goes through the same checks as the left one; correctMapFound is
			// reset because it is still true after a successful left pass.
			correctMapFound = true;
			
			nodeIterator = currentRightPathSequance.iterator();
			while(nodeIterator.hasNext()) {
				currentPathElement = nodeIterator.nextNode();
				if(!(currentPathElement instanceof Resource)) {							
					printDebugString(".readMapFromOntModel: right path of the role value map " + currentMapIndividual.getURI() +
							" has incorrect elment " + currentPathElement, 2);
					correctMapFound = false;
					break;
				}
					
				currentRightPathList.add(mapKAoSRoleValueMapConstants(((Resource) currentPathElement).getURI()));
			}
			
			if(!correctMapFound) continue;
			
			currentMap.setSecondPath(currentRightPathList);
			
			// Only maps that passed every check above reach addMap.
			this.addMap(currentMap);
			
		}	
	}


	/**
	 * Puts each map on its own line with a trailing newline; an empty container yields an empty
	 * string.
	 */
	@Override
	public String toString() {
		String s = "";
		
		for(KAoSRoleValueMapImpl map : myMaps) {
			s += map.toString() + "\n";
		}
		
		return s;
	}


	/**
	 * Empties the list without changing the map objects, which callers may still hold through
	 * getAllMaps.
	 */
	@Override
	public void clear() {
		myMaps.clear();
		
	}
	
	/*
	 * maps the Trigger, Control, State and History URIs to their short names
	 */
	private String mapKAoSRoleValueMapConstants(String pathElement) {
		// Comparison is exact and case-sensitive. For example, urn:KAoS#State becomes State, while
		// any URI outside these four is returned as given.
		if(pathElement.equals("urn:KAoS#Trigger")) {
			return "Trigger";
		} else if(pathElement.equals("urn:KAoS#Control")) {
			return "Control";
		} else if(pathElement.equals("urn:KAoS#State")) {
			return "State";
		} else if(pathElement.equals("urn:KAoS#History")) {
			return "History";
		} else {
			return pathElement;
		}
	}
	
	
	/**
	 * Prefixes each message with the container's header and passes the level to the logger
	 * unchanged; this class uses levels 2 to 4.
	 */
	private static void printDebugString(String s, int level) {
		_logger.logMessage("**** KAoSRoleValueMapContainer\n                "+s, level);
	}

}
