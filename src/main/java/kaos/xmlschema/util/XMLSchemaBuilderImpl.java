package kaos.xmlschema.util;

import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.TypeIncubator;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.relaxng.datatype.DatatypeException;

/**
 * Holds a base type, an incubator collecting facets for it, and the derived current type with its
 * namespace and local name.
 */
public class XMLSchemaBuilderImpl implements XMLSchemaBuilder, Serializable{

	private static final long serialVersionUID = 6658182234239377944L;
	
	private XSDatatype _baseType; //like int
	private TypeIncubator _incubator; //set facets for a base restriction on another one
	private XSDatatype _currentType; //if the new XSDatatype is incubated this represents the new type, like inRange
	private String _nameSpace;
	private String _localName;
		
	/**
	 * This class allows to define datatypes for schema creation. It is just a simple
	 * datatype creation and restriction wrapper and works only with simple types.
	 * 
	 * @param base base type to derive new types from
	 */
	public XMLSchemaBuilderImpl(XSDatatype base){
		_baseType = base;
		if (_baseType != null){
			// Without a base type no incubator exists, so facet and derive calls throw until a
			// base is set.
			_incubator = new TypeIncubator(_baseType);
		}
	}	

	/**
	 * This class allows to define datatypes for schema creation. It is just a simple
	 * datatype creation and restrictions wrapper and works only with simple types.
	 * 
	 * @param currentType the currentType to build a temporal XSDType to represent the incubated type (if present, considering a string)
	 */
	public XMLSchemaBuilderImpl(String currentType) throws DatatypeException{		
		List<String> schema = new ArrayList<String>();
		schema.add(currentType);
		readFromSchema(schema);
	}
	
	/**
	 * This class allows to define datatypes for schema creation. It is just a simple
	 * datatype creation and restrictions wrapper and works only with simple types.
	 * 
	 * @param schema the textual type descriptions to build the incubated type from
	 */
	public XMLSchemaBuilderImpl(List<String> schema) throws DatatypeException{		
		readFromSchema(schema);		
	}
	
	/*------------------------------------------*/
	/*-------------Definition methods-----------*/
	/*------------------------------------------*/
	
	@Override
	public void setCurrentDataType(XSDatatype type){
		_currentType = type;
		// Throws NullPointerException on a null type, before any field is cleared.
		_nameSpace = _currentType.getNamespaceUri();
		_localName = _currentType.getName();
		// A type set directly has no base, so later facet and derive calls throw until a base is
		// set again.
		_baseType = null;
		_incubator = null;
	}
	
	@Override
	public void setBaseDataType(String baseName) throws DatatypeException{
		// A null result leaves the previous incubator in place, still bound to the old base.
		_baseType = DatatypeFactory.getTypeByName(baseName);
		if (_baseType != null){
			_incubator = new TypeIncubator(_baseType);
		}
	}
	
	@Override
	public void setBaseDataType(XSDatatype type){
		_baseType = type;
		// Replacing the incubator discards every facet added so far.
		_incubator = new TypeIncubator(_baseType);
	}
	
	@Override
	public XSDatatype getBaseDataType(){
		return _baseType;		
	}

	@Override
	public String getBaseDataTypeName() {
		if (_baseType == null){
			return null;
		}
		return _baseType.getNamespaceUri() + "#" + _baseType.getName();
	}
	
	@Override
	public String getCurrentDataTypeName() {
		// Before any type is set both parts are null, giving "null#null".
		return _nameSpace + "#" + _localName;
	}
		
	@Override
	public void deriveDataType(String name, String derivedName) throws DatatypeException{
		// The name is stored even when the method then throws, so getCurrentDataTypeName changes
		// anyway.
		_nameSpace = name;
		_localName = derivedName;
		
		if (_incubator == null){
			throw new DatatypeException();
		}
		
		_currentType = _incubator.derive(_nameSpace, _localName);
	}
	
	@Override
	public void setRestrictionValue(String restrictionName, String value) throws DatatypeException{
		if (_incubator == null){
			throw new DatatypeException();
		}
		// Facet values are checked against the base type here, so a bad value fails at add time
		// rather than at derive time.
		_incubator.addFacet(restrictionName, value, false, null);
	}
	
	@Override
	public String getRestrictionValue(String restrictionName){
		
		Object facetValue = null;
		
		try{
			facetValue = _incubator.getFacet(restrictionName);
		}catch (NullPointerException npe){
			// Only a null incubator is rethrown; a NullPointerException from inside getFacet is
			// swallowed and reported as no value.
			if (_incubator == null){
				throw npe;
			}
		}
		
		if (facetValue == null){
			return null;
		}else if (facetValue instanceof Vector){			
			Vector valueVector = (Vector) facetValue;			
			if (valueVector.isEmpty() ){
				return "";
			}else{				
				return valueVector.firstElement().toString();				
			}
			
		}else{			
			return facetValue.toString();
		}		
	}
	
	@Override
	public Vector<String> getCurrentRestrictionNames(){
		
		String current_names = _incubator.getFacetNames();
		
		Vector<String> restrictions_values = new Vector<String>();
		if (current_names == null){
			return restrictions_values;
		}
		
		// Names may be separated by spaces, commas or both; empty tokens are dropped.
		StringTokenizer st = new StringTokenizer(current_names, " ,");
		while (st.hasMoreTokens()){
			restrictions_values.addElement(st.nextToken());
		}
		
		return restrictions_values;
	}
	
	/*------------------------------------------*/
	/*---------------Use Methods----------------*/
	/*------------------------------------------*/
	
	@Override
	public boolean isValid(String value){
		// No derived or set type yet means every value is rejected.
		if (_currentType == null) return false;
		return _currentType.isValid(value, null);
	}	
	
	@Override
	public String convertToSchema(){
		
		//Check if the value exists
		try{			
			// A local name that is already a built-in type is written out as its name only, not as
			// an element definition.
			DatatypeFactory.getTypeByName(_localName);
			//No more stuff, it already exists
			return getCurrentDataTypeName();
		}catch (Exception e){ //else, we create it
			String schema = new String();
			schema += "<xs:element name=\"" + getCurrentDataTypeName() + "\">\n";			
			schema += "<xs:simpleType>\n";			
			if (_incubator == null){
				return null;
			}

			// Assumes a base type exists; after setCurrentDataType the null-incubator check above
			// returns first.
			schema += "    <xs:restriction base=\"xs:" + _baseType.getName() + "\">\n";
			
			//Extract the restrictions
			int tokenPos = 0;
			String facets = _incubator.getFacetNames();

			while ((tokenPos = facets.indexOf(" ")) > 0){	
				String restriction = facets.substring(0, tokenPos-1);
				facets = facets.substring(tokenPos + 1);

				Object restrictionValue = _incubator.getFacet(restriction);
				if (restrictionValue instanceof Vector){
					restrictionValue = ((Vector) restrictionValue).elementAt(0);
				}
				schema += "\t<xs:"+restriction+" " + "value=\"" + restrictionValue + "\"/>\n";
			}

			// The text left after the loop is taken as the last facet name; with no facets added
			// this looks up whatever getFacetNames returned as-is.
			Object restrictionValue = _incubator.getFacet(facets);
			if (restrictionValue instanceof Vector){

				Vector valueVector = (Vector) restrictionValue;
				schema += "\t<xs:"+facets+" " + "value=\"" + (String) valueVector.elementAt(0) + "\"/>\n";
			}else{
				schema += "\t<xs:"+facets+" " + "value=\"" + restrictionValue + "\"/>\n";
			}

			schema += "    </xs:restriction>\n";
			schema += "</xs:simpleType>\n";
			schema += "</xs:element>"; 

			return schema;
		}
	}

	@Override
	public void readFromSchema(List<String> schema_file) throws DatatypeException{
		//Either an XMLSchema type url or a list of element definitions with simpleType restrictions
		
		if (schema_file == null){
			throw new DatatypeException("No types found in schema!");
		}else if (schema_file.size() <= 0){
			throw new DatatypeException("No types found in schema!");
		}
		
		String textual_description = new String(schema_file.get(0));
		XSDatatype read_type = null;
			
		int xmldatatypeposition = textual_description.indexOf("#");
		if (xmldatatypeposition > 0){ //We have an XMLSchema url
			String schema_type_name = textual_description.substring(xmldatatypeposition + 1);
			try{
				XSDatatype schemaType = DatatypeFactory.getTypeByName(schema_type_name);
				setCurrentDataType(schemaType);
				setBaseDataType(schemaType);
				return;
			}catch (Exception e){//Continue
			}
		}		
							
		//After this check we havent found anything so we continue
		//Initial value
		TypeIncubator incubator = null;		
		
		// The first base attribute gives the starting type; the prefix before ':' is dropped, so
		// "xs:int" becomes "int".
		String substring = textual_description.substring(textual_description.indexOf("base") + 4);
		String base_local = substring.substring(substring.indexOf(":") + 1);
		String base = base_local.substring(0, base_local.indexOf("\""));
		String restriction_elements = base_local.substring(base_local.indexOf(">") + 1);

		//base type			
		XSDatatype baseType = DatatypeFactory.getTypeByName(base);
		
		String namespaceUri = null;
		String name = null;
		
		//each element derives a new type from the previously derived one
		for (int i=0; i < schema_file.size(); i++){
			// A fresh incubator per element, so facets of one element never carry into the next.
			incubator = new TypeIncubator(baseType);
			// A derived name without '#', or with '#' first, keeps the single-space namespace.
			namespaceUri = " ";

			substring = schema_file.get(i);

			substring = substring.substring(substring.indexOf("name") + 4);
			base_local = substring.substring(substring.indexOf("\"") + 1);
			String derived = base_local.substring(0, base_local.indexOf("\""));
			base_local = base_local.substring(base_local.indexOf("\"") + 1);

			int namespacePos = derived.indexOf("#");

			if (namespacePos > 0){
				namespaceUri = derived.substring(0, namespacePos);
				name = derived.substring(namespacePos + 1);
			}else{
				name = derived;
			}

			substring = base_local.substring(base_local.indexOf("base") + 4);
			restriction_elements = substring.substring(substring.indexOf(">") + 1);

			//retrieve types
			while(true){
				int beginIndex = restriction_elements.indexOf("<");
				int endIndex = restriction_elements.indexOf(">");

				String restriction_facet = restriction_elements.substring(beginIndex, endIndex);

				if (restriction_facet.indexOf("/xs") >= 0){ 
					break;
				}

				restriction_elements = restriction_elements.substring(endIndex+1);

				beginIndex = restriction_facet.indexOf(":") + 1;				
				// The facet tag must contain a space after its name, as in "<xs:minInclusive
				// value=\"5\"/", or substring fails.
				endIndex = restriction_facet.indexOf(" ");

				String facetName = restriction_facet.substring(beginIndex, endIndex);

				String restriction_values = restriction_facet.substring(endIndex+1);
				String value = restriction_values.substring(restriction_values.indexOf("value")+5);
				value = value.substring(value.indexOf("\"") + 1);
				value = value.substring(0, value.indexOf("\""));

				incubator.addFacet(facetName, value, false, null);
			}		
			
			// After the loop read_type is the type the last element derived from, which becomes
			// the base.
			read_type = baseType;
			baseType = incubator.derive(namespaceUri, name);
		}

		_baseType = read_type;
		_currentType = baseType;
		_incubator = incubator;
		_nameSpace = namespaceUri;
		_localName = name;
	}

	@Override
	public Double getMaxValue() {
		
		Double maxValue = null;
		
		//first, check exclusive
		String maxExclusive = getRestrictionValue("maxExclusive");
		if (maxExclusive == null){
			maxExclusive = getRestrictionValue("maxInclusive");
		}
		
		if (maxExclusive != null){
			// Throws NumberFormatException for a bound that is not a decimal number.
			maxValue = Double.valueOf(maxExclusive);
		}
		
		return maxValue;
	}
	
	@Override
	public Double getMinValue() {
		Double minValue = null;
		
		String minExclusive = getRestrictionValue("minExclusive");
		if (minExclusive == null){
			minExclusive = getRestrictionValue("minInclusive");
		}
		
		if (minExclusive != null){
			minValue = Double.valueOf(minExclusive);
		}
		
		return minValue;
	}

}
