/*
 * Describes a role value map: two paths of property names, a map type naming how the values
 * reached by the two paths are compared, and an identifier. The string constants are the allowed
 * type names, grouped into arrays for object, text and numeric roles. KAoSRoleValueMapChecker
 * reads the paths and type through the getters and tests the type by exact string equality, so the
 * constant text, spaces included, is what a map type must hold.
 */
package kaos.ontology.roleValueMap;

import java.util.List;
import java.util.Vector;

public interface KAoSRoleValueMap 
{
	/**
	 * The list of available map types
	 */
	
	// types for object roles values
	public static final String OBJECT_EQUALITY_MAP = "equals";
	/**
	 * The checker reads this as: every value reached by the first path is among those reached by
	 * the second, or for spatial values, first inside second; the next constant swaps the two
	 * sides.
	 */
	public static final String CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP = "contains";
	public static final String CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP = "contained in";
	/**
	 * Holds when at least one value of the first path is also a value of the second.
	 */
	public static final String UNEMPTY_INTERSECTION_MAP = "intersects";
	/**
	 * Holds when no value of the first path appears among the second path's values.
	 */
	public static final String DISJOINTMENT_MAP = "disjoint with";
	
//	 types for simple values
	public static final String STRING_EQUALITY_MAP = "text matches";
	public static final String STRING_STARTS_WITH_MAP = "text starts with";
	public static final String STRING_CONTAINMENT_MAP = "text contains";
	
//	 types for number values
	public static final String LESS_THAN_MAP = "is less than";
	public static final String LESS_OR_EQUAL_MAP = "is less or equal to";
	public static final String NUMERIC_EQUALITY_MAP = "is equal to";
	public static final String GREATER_OR_EQUAL_MAP = "is greater or equal to";
	public static final String GREATER_THAN_MAP = "is greater than";
	
	/**
	 * roles values map types for object roles values
	 */
	public static final String[] OBJECT_ROLE_VALUE_MAP_TYPES = new String [] {
																OBJECT_EQUALITY_MAP,
																CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP,
																CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP,
																UNEMPTY_INTERSECTION_MAP,
																DISJOINTMENT_MAP
															  };
	/**
	 * Interface fields are implicitly static and final, so this reference cannot be reassigned,
	 * yet the list contents can still be changed by any code that reaches it.
	 */
	public static final Vector<String> OBJECT_ROLE_VALUE_MAP_TYPES_V = new Vector<String>();
	/**
	 * roles values map types for string roles values
	 */
	public static final String[] STRING_ROLE_VALUE_MAP_TYPES = new String [] {
																                STRING_EQUALITY_MAP,	
	                                                            				STRING_STARTS_WITH_MAP,
	                                                            				STRING_CONTAINMENT_MAP 
	                                                                                  };
	
	public static final List<String> STRING_ROLE_VALUE_MAP_TYPES_V = new Vector<String>();
	
	/**
	 * roles values map types for numeric roles values
	 */
	public static final String[] NUMERIC_ROLE_VALUE_MAP_TYPES = new String [] {
																				LESS_THAN_MAP ,
																				LESS_OR_EQUAL_MAP ,
																	        	NUMERIC_EQUALITY_MAP ,
																	        	GREATER_OR_EQUAL_MAP ,
																	        	GREATER_THAN_MAP
																	        };
	public static final List<String> NUMERIC_ROLE_VALUE_MAP_TYPES_V = new Vector<String>();
	/**
	 * All map Types
	 */
	public static final List<String> ALL_ROLE_VALUE_MAP_TYPES_V = new Vector<String>();
	
	/**
	 * Element 0 names a property read directly from a description; each later element is a further
	 * hop that the checker resolves through the directory service.
	 */
	public void setFirstPath(List<String>path);
	
	public void setSecondPath(List<String>path);
	
	public void setMapType(String mapType) throws KAoSRoleValueMapImpl.IncorrectMapType;
	
	public String getMapID();
	
	public List<String> getFirstPath();
	
	public List<String> getSecondPath();
	
	public String getMapType();

	/**
	 * sets the map id
	 * @param id
	 */
	public void setMapID(String id);
	
	
	
	
	


}
