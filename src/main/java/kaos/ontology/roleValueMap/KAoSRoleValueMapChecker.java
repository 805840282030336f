/*
 * Decides whether a role value map holds between two instance descriptions. matchRoleValueMapWith
 * reads the first property named on each path; when both paths have one element it compares the
 * two value sets by map type, or hands off to testSpatialRVM when the first value describes a
 * Location3D or Block3D. When a path is longer, it looks up the next property's values through the
 * directory service, drops that hop, builds a shorter map and recurses with the looked-up values
 * as initial sets. Before each spatial test, registerSpatialObject makes sure both values are
 * known to the spatial reasoner.
 */
package kaos.ontology.roleValueMap;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.query.QueryState;
import kaos.core.service.directory.DirectoryService;
import kaos.core.util.Logger;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.vocabulary.PhysicalPlaceConcepts;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

/** <p>
 * This is a class that checks for matches of KAoSRoleValueMap objects.
 * The role value map is a convenience class that allows comparison between two 
 * OntDescriptions's roles.</p> 
 * 
 */
public class KAoSRoleValueMapChecker implements Serializable
{

	private static final long serialVersionUID = -220341011026378146L;
	/**
	 * Messages are logged under the KAoSRoleValueMapImpl class, not this one.
	 */
	private static Logger _logger = Logger.getLogger(KAoSRoleValueMapImpl.class);

	/**
	 * Non-null initial sets replace the values read from each path's first property; the method
	 * passes them itself when it recurses on a longer path.
	 */
	public static boolean matchRoleValueMapWith(KAoSRoleValueMap rvm, 
			OntInstanceDescription firstDescription,
			OntInstanceDescription secondDescription,
			Set<String> firstInitialSet,
			Set<String> secondInitialSet,
			DirectoryService directoryServiceImpl)
	{
		// The copies matter because the longer-path branch removes elements from these lists;
		// without them the map's own paths would be shortened.
		List firstPath = new Vector(rvm.getFirstPath());
		List secondPath = new Vector(rvm.getSecondPath());

		String mapType = rvm.getMapType();

		

		// find first property and the value from the its description
		OntPropertyDescription firstProperty = firstDescription.getProperty((String)firstPath.get(0));
		// A description lacking the path's first property fails the match at once.
		if (firstProperty == null)
			return false;
		Set firstSet = firstProperty.getValues();
		if(firstInitialSet != null)
			firstSet = firstInitialSet;
	
		// find second property and the value from the its description
		OntPropertyDescription secondProperty = secondDescription.getProperty(
					(String)secondPath.get(0));
		if (secondProperty == null)
			return false;
		Set secondSet = secondProperty.getValues();
		if(secondInitialSet != null)
			secondSet = secondInitialSet;
							
		if (firstPath.size() == 1 && secondPath.size() == 1)
		{
			boolean spatial = false;
			// An empty set on either side fails every map type, disjoint included.
			if ((firstSet.size() == 0) || (secondSet.size() == 0))
			{
				_logger.logMessage("RoleValueMap resolved to empty set: " + 
						firstProperty + "\n" + secondProperty, 3);
				return false;
			}
			// Only the first value of the first set decides whether the spatial tests apply; the
			// second set is not inspected.
			Object temp = firstProperty.getValueDescForValue((String)firstSet.toArray()[0]);
			if((temp instanceof Location3D) || 
					(temp instanceof Block3D))
				spatial = true;
			if (mapType.equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP))
			{
				if(spatial)
				{
					return testSpatialRVM(SpatialRelationsConcepts.inside, 
											firstProperty, secondProperty);

				}
				
				// first is in second
				if (secondSet.containsAll(firstSet))
					return true;
				return false;
			}

			if (mapType.equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP))
			{
				if(spatial)
				{
					return testSpatialRVM(SpatialRelationsConcepts.inside, 
											secondProperty, firstProperty);

				}
				// second is in first
				if (firstSet.containsAll(secondSet))
					return true;
				return false;
			}

			// For spatial values, equality requires each side to be inside the other.
			if (mapType.equals(KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP))
			{
				if(spatial)
				{
					return ((testSpatialRVM(SpatialRelationsConcepts.inside, 
							secondProperty, firstProperty)) &&
						(testSpatialRVM(SpatialRelationsConcepts.inside, 
									firstProperty, secondProperty)));
				}
				if (firstSet.containsAll(secondSet) && 
					secondSet.containsAll(firstSet))
					return true;
				return false;
			}
			if (mapType.equals(KAoSRoleValueMapImpl.DISJOINTMENT_MAP))
			{
				if(spatial)
				{
					return testSpatialRVM(SpatialRelationsConcepts.outside, 
											firstProperty, secondProperty);

				}
				//iterate over all elements of first set to check if they belong to second
				for (Object firstPropertyValue : firstSet)
				{
					if (secondSet.contains(firstPropertyValue))
						return false;
				}
				return true;
			}

			// For spatial values this accepts one side inside the other, in either direction.
			if (mapType.equals(KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP))
			{
				if(spatial)
				{
					return (testSpatialRVM(SpatialRelationsConcepts.inside, 
						secondProperty, firstProperty)) ||
						(testSpatialRVM(SpatialRelationsConcepts.inside, 
								firstProperty, secondProperty));
				}
				//iterate over all elements of first set to check if they belong to second
				for (Object firstPropertyValue : firstSet)
				{
					if (secondSet.contains(firstPropertyValue))
						return true;
				}
				return false;
			}
			
			
			// Text and numeric map types, and any unknown type, reach here and fail.
			return false;
		}
		else
		{
			// one of the paths is longer
			String firstSecondaryProperty = null;
			String secondSecondaryProperty =null;
			// This aliases the working copy, so the remove below changes firstPath itself.
			// Removing index 1 keeps element 0, so the recursive call reads the same top-level
			// property but with its values replaced by this hop's results.
			List firstChainedPaths = firstPath;

			if (firstPath.size() > 1)
			{
				firstSecondaryProperty = (String)firstPath.get(1);
				// push one hop further
				firstChainedPaths.remove(1);
			}

			List secondChainedPaths = secondPath;

			if (secondPath.size() > 1)
			{
				secondSecondaryProperty = (String)secondPath.get(1);
				// push one hop further
				secondChainedPaths.remove(1);
			}
			
			KAoSRoleValueMapImpl resultingMap = null;
			try {
				resultingMap = new KAoSRoleValueMapImpl(firstChainedPaths,
						secondChainedPaths,
						mapType);
			} catch (kaos.ontology.roleValueMap.KAoSRoleValueMapImpl.IncorrectMapType e) {
				e.printStackTrace();
			}
			// find all properties that match secondary values
			// return all values
			try {
				if(firstSecondaryProperty != null)
				{
					if(firstSet.size() == 0)
					{
						_logger.logMessage("KAoSRoleValueMapChecker: property has no values: " + 
								firstProperty.toString(),
								3);
						return false;
					}
					// Only the first value the iterator yields is followed. Example: first path
					// [a, b], second path [c], values of a = {x}; the directory gives b's values
					// for x, say {y, z}; the recursive map has paths [a] and [c], and {y, z} is
					// compared with the values of c.
					Set secondaryValues = directoryServiceImpl.getValuesForProperty(
							firstSecondaryProperty,
							((String)firstSet.iterator().next()).toString());
					// When the lookup returns nothing the set is left as is, so the next level
					// reuses the current values. A non-null set handed in by the caller is cleared
					// and refilled, so the caller sees it changed.
					if(secondaryValues.size() > 0)
					{
						if(firstInitialSet == null)
							firstInitialSet = new HashSet();
						firstInitialSet.clear();
						firstInitialSet.addAll(secondaryValues);
						
					}				
				}
				if(secondSecondaryProperty != null)
				{
					if(secondSet.size() == 0)
					{
						_logger.logMessage("KAoSRoleValueMapChecker: property has no values: " + 
								secondProperty.toString(),
								3);
						return false;
					}
					Set secondaryValues = directoryServiceImpl.getValuesForProperty(
							secondSecondaryProperty,
							((String)secondSet.iterator().next()).toString());
					if(secondaryValues.size() > 0)
					{
						if(secondInitialSet == null)
							secondInitialSet = new HashSet();
						secondInitialSet.clear();
						secondInitialSet.addAll(secondaryValues);
					}
				}
			} catch (Exception e) 
			{
				// Any failure during the lookups fails the match.
				e.printStackTrace();
				return false;
			}
			// Each call shortens every longer path by one element, so the recursion ends in the
			// single-element branch above.
			if(!matchRoleValueMapWith(	resultingMap,
											firstDescription,
											secondDescription,
											firstInitialSet,
											secondInitialSet,
											directoryServiceImpl))
							return false;
						
			
		}
		// Reached only after the recursive call succeeded.
		return true;
	}
	
	
	/**
	 * Tests the named relation between the first value of each property after both are registered
	 * with the spatial reasoner; any failure yields false.
	 */
	private static boolean testSpatialRVM(	
			String relation,
			OntPropertyDescription first, 
			OntPropertyDescription second)
	{
		SpatialReasoner spatialReasoner = null;
		try 
		{
			spatialReasoner = CSIFactory.getSpatialReasoner();
		} 
		catch (Exception e2) 
		{
			return false;
		}
		
		// These come from the properties' own values, not from any initial sets passed to
		// matchRoleValueMapWith.
		String firstValue = (String) first.getValues().toArray()[0];
		String secondValue = (String) second.getValues().toArray()[0];
		
		if (!registerSpatialObject(firstValue, first, spatialReasoner))
			return false;
	
		if (!registerSpatialObject(secondValue, second, spatialReasoner))
			return false;
	
		try 
		{
			if(spatialReasoner.testSpatialRelationBetween(
															relation, 
															firstValue, 
															secondValue))
						return true;
			else return false;
		} 
		catch (NotRegisteredException e1) 
		{
			return false;
		} 
		catch (QueryState.UnknownConceptException e1) 
		{
			return false;
		} 
		catch (DirectoryFailure e1) 
		{
				// The failure is only logged; control falls through to return false.
				_logger.logMessage("problem communicating with spatial reasoner", 
									e1, 2);

		}
		return false;

	}
	
	/**
	 * Returns true when the value was already known to the reasoner or has just been registered;
	 * false for non-spatial values or directory failures.
	 */
	private static boolean registerSpatialObject(String valueID,
													OntPropertyDescription property,
													SpatialReasoner spatialReasoner)
	{
		try
		{
			// Used as a probe: if the call succeeds the object is already registered and nothing
			// else is done.
			spatialReasoner.getObjectOntologicalTypes(valueID);
		}
		catch (NotRegisteredException e)
		{
			// register object
			Object temp = property.getValueDescForValue(valueID);
			Object block = null;
			Location3D location = null;
			Orientation3D orientation = null;
			Set concepts = new HashSet();
			// A location is registered as a point at itself; a block as an area together with a
			// derived center.
			if(temp instanceof Location3D)
			{
				// register point
				concepts.add(PhysicalPlaceConcepts.Point());
				location = (Location3D) temp;
				
			}
			else if(temp instanceof Block3D)
			{
				// register area and center point
				concepts.add(PhysicalPlaceConcepts.Area());

				block = temp;
				// The center's x and y are the midpoints of the two corners, for example x of 2
				// and 8 give 5; no z coordinate or orientation is set.
				location = new Location3D(valueID + "Center");
				location.setXCoordinate(
							(((Block3D)block).getOppositeCornerLocation().getXCoordinate()
							+ ((Block3D)block).getPivotalCornerLocation().getXCoordinate()) / 2);
				location.setYCoordinate(
							(((Block3D)block).getOppositeCornerLocation().getYCoordinate()
							+ ((Block3D)block).getPivotalCornerLocation().getYCoordinate()) / 2);
				
	
			}
			else if(temp instanceof OntInstanceDescription)
			{
				// object is not spatial
				return false;
			}
			else return false;
			
			try 
			{
				// An AlreadyRegisteredException is ignored and still counts as success.
				spatialReasoner.registerSpatialObject(valueID, concepts, location, 
						orientation, (Block3D)block);
	
			} 
			catch (AlreadyRegisteredException e1) 
			{
				// object already registered can continue with relation test
			}
			catch (DirectoryFailure e1) 
			{
				_logger.logMessage("problem communicating with spatial reasoner", e1, 2);
				return false;
			}
	
		}
		catch (DirectoryFailure e2)
		{
				_logger.logMessage("problem communicating with spatial reasoner", e2, 2);
			return false;
		}
		return true;
	}

}
