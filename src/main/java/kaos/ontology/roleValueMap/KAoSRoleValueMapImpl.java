/*
 * Holds one role value map, made up of an ID that is either generated or assigned, two ordered
 * paths of property names, and a type string taken from the public constants, with the type
 * checked against the accepted list whenever it is set through the constructor or setMapType.
 */
package kaos.ontology.roleValueMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import kaos.core.util.NamespaceValidator;
import kaos.core.util.UniqueIdentifier;

public class KAoSRoleValueMapImpl implements Serializable, KAoSRoleValueMap {
	private static final long serialVersionUID = 9155914094214711918L;
	
	/**
	 * These are the type strings the container compares when writing and reading models; a type is
	 * accepted only if the static block below put it into ALL_ROLE_VALUE_MAP_TYPES_V.
	 */
	public static String OBJECT_EQUALITY_MAP = "equals";
	public static String CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP = "contains";
	public static String CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP = "contained in";
	public static String UNEMPTY_INTERSECTION_MAP = "intersects";
	public static String DISJOINTMENT_MAP = "disjoint with";
	public static String STRING_EQUALITY_MAP = "text matches";
	public static String STRING_STARTS_WITH_MAP = "text starts with";
	public static String STRING_CONTAINMENT_MAP = "text contains";
	public static String LESS_THAN_MAP = "is less than";
	public static String LESS_OR_EQUAL_MAP = "is less or equal to";
	public static String NUMERIC_EQUALITY_MAP = "is equal to";
	public static String GREATER_OR_EQUAL_MAP = "is greater or equal to";
	public static String GREATER_THAN_MAP = "is greater than";

	
	//unique ID of this map
	private String _myID = NamespaceValidator.validateURI(UniqueIdentifier.GenerateUID());
	private List<String> _firstPath;
	private List<String> _secondPath;
	private String _mapType;
	
	//fill the lists of known map types
	static {
		// ALL_ROLE_VALUE_MAP_TYPES_V ends up holding the object, string and numeric types in that
		// order, and it is the list the constructor and setMapType check against.
		Collections.addAll(STRING_ROLE_VALUE_MAP_TYPES_V, STRING_ROLE_VALUE_MAP_TYPES);
		Collections.addAll(OBJECT_ROLE_VALUE_MAP_TYPES_V, OBJECT_ROLE_VALUE_MAP_TYPES);
		Collections.addAll(NUMERIC_ROLE_VALUE_MAP_TYPES_V, NUMERIC_ROLE_VALUE_MAP_TYPES);
		ALL_ROLE_VALUE_MAP_TYPES_V.addAll(OBJECT_ROLE_VALUE_MAP_TYPES_V);
		ALL_ROLE_VALUE_MAP_TYPES_V.addAll(STRING_ROLE_VALUE_MAP_TYPES_V);
		ALL_ROLE_VALUE_MAP_TYPES_V.addAll(NUMERIC_ROLE_VALUE_MAP_TYPES_V);
	}
	
	/*
	 * exception, which is thrown when type of the map is incorrect
	 */
	public class IncorrectMapType extends Exception {
		private static final long serialVersionUID = 1L;

		public IncorrectMapType () {
			super();
		}
		
		public IncorrectMapType(String message) {
			super(message);
		}
		
	}
	
	/*
	 * constructor
	 */
	public KAoSRoleValueMapImpl() {
		
	}
	
	/**
	 * An unknown type throws before any field is set; the path lists are stored as given, not
	 * copied.
	 */
	public KAoSRoleValueMapImpl(List<String> firstPath,
			List<String> secondPath,
			String mapType) throws IncorrectMapType {
		this();
		
		if(ALL_ROLE_VALUE_MAP_TYPES_V.contains(mapType)) {
			
			_mapType = mapType;
			_firstPath = firstPath;
			_secondPath = secondPath;
			
		} else throw new IncorrectMapType();
	}

	
	@Override
	public void setFirstPath(List<String> firstPath) {
		_firstPath = firstPath;
	}

	@Override
	public void setSecondPath(List<String> secondPath) {
		_secondPath = secondPath;
	}

	@Override
	public void setMapType(String mapType) throws IncorrectMapType {
		if(ALL_ROLE_VALUE_MAP_TYPES_V.contains(mapType)) {
			_mapType = mapType;
		} else throw new IncorrectMapType();
	}

	/**
	 * Runs validateURI again on every call and stores the result before returning it.
	 */
	@Override
	public String getMapID() {
		_myID = NamespaceValidator.validateURI(_myID);
		return  _myID;
	}

	@Override
	public List<String> getFirstPath() {
		return _firstPath;
	}

	@Override
	public List<String> getSecondPath() {
		return _secondPath;
	}

	@Override
	public String getMapType() {
		return _mapType;
	}

	@Override
	public String toString() {
		// Joins each path with dots, with the type set between dashes; both paths must be set, or
		// the loops fail on null.
		String s = "";
		
		for(String e : _firstPath) {
			if(s.equals("")) s += e;
			else s += '.' + e;
		}
		s += " -" + _mapType + "- ";
		for(String e : _secondPath) {
			if(s.equals("")) s += e;
			else s += '.' + e;
		}
		
		return s;
	}

	@Override
	public void setMapID(String mapID) {
		_myID = NamespaceValidator.validateURI(mapID);
		
	}

}
