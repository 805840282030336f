/*
 * Serializable pair of a schema name and its definition string, passed between the repository and
 * the ontology conversion.
 */
package kaos.xmlschema.repository;

import java.io.Serializable;

public class XMLSchemaContainer implements Serializable{
	
	private static final long serialVersionUID = -4906421168153283496L;
	private String _schemaName;
	private String _schemaDef;
	
	public XMLSchemaContainer(String name, String definition) {
		_schemaName = name;
		_schemaDef = definition;
	}
	
	public String getSchemaName() {
		return _schemaName;
	}
	
	public String getSchemaDefinition() {
		return _schemaDef;
	}
}
