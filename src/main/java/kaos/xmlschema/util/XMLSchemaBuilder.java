/*
 * Declares a builder for simple XML Schema datatypes: pick a base type, add named facet
 * restrictions, derive a named type from them, then test values against it or render it as schema
 * text.
 */
package kaos.xmlschema.util;

import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.List;

import org.relaxng.datatype.DatatypeException;

public interface XMLSchemaBuilder {
	public boolean isValid(String value);	
	
	public void readFromSchema(List<String> schema_file) throws DatatypeException;
	public String convertToSchema();
	
	/**
	 * Uses the facets added earlier through setRestrictionValue, so set them first.
	 */
	public void deriveDataType(String namespaceUri, String derivedName) throws DatatypeException;
	
	public String getBaseDataTypeName();
	public XSDatatype getBaseDataType();
	public String getCurrentDataTypeName();
	
	public void setBaseDataType(String baseName) throws DatatypeException;
	public void setBaseDataType(XSDatatype type);
	public void setCurrentDataType(XSDatatype type);
	
	public void setRestrictionValue(String restriction, String value) throws DatatypeException;
	public String getRestrictionValue(String restriction);
	public List<String> getCurrentRestrictionNames();
	
	/**
	 * Returns null when no matching bound facet is set.
	 */
	public Double getMaxValue();
	public Double getMinValue();
}
