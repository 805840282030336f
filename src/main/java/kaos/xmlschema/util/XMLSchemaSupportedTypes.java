/*
 * Lists the XML Schema datatypes and facet names on offer, grouped by kind, and builds full type
 * URLs from local type names.
 */
package kaos.xmlschema.util;

import java.util.HashSet;
import java.util.Set;

public class XMLSchemaSupportedTypes {
	/**
	 * Ends in '#', so appending a local name gives a full type URL.
	 */
	public static final String XMLSchemaNamespace = "http://www.w3.org/2001/XMLSchema#";
	public static final String XMLSchemaRootType = XMLSchemaNamespace + "anyType";

	public static final String[][] _dataTypes = {
		{"integer","decimal", "positiveInteger", "nonNegativeInteger", "float"}, //numerics
		{"string"}, //string
		{"boolean"}, //boolean
	};
	
	/**
	 * Each row pairs with the same row of _dataTypes: numerics, strings, boolean.
	 */
	public static final String[][] _restrictions = {
		{"minExclusive", "maxExclusive", "minInclusive", "maxInclusive"}, //for numerics
		{"minLength", "maxLength", "length", "pattern"}, //for strings
		{"pattern"}, //boolean
	};
	
	public static String getDatatypeURL(String datatype){
		return XMLSchemaNamespace + datatype;
	}
	
	/**
	 * Builds a new set on every call, holding the full URL of each listed datatype.
	 */
	public static Set<String> getSupportedTypes(){
		Set<String> types = new HashSet<String>();
		
		for (int i = 0; i< _dataTypes.length; i++){
			for (int j=0; j < _dataTypes[i].length; j++){
				types.add(getDatatypeURL(_dataTypes[i][j]));
			}
		}
		
		return types;
	}		
}
