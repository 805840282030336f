/*
 * Defines a store of named XML Schema definition strings: add one or many, list all as
 * name/definition containers, fetch a definition together with its base-type definitions as a
 * list, and remove one.
 */
package kaos.xmlschema.repository;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

import org.relaxng.datatype.DatatypeException;

/**
 * 
 * <p>Title: XMLRepository</p>
 * <p>Description: An interface for storing XML Schema definitions.</p>
 */
public interface XMLRepository {
	
	public void putMultipleSchema(List<XMLSchemaContainer> multipleSchema) throws DirectoryFailure;
	
	public List<XMLSchemaContainer> getAllSchema() throws DirectoryFailure;
	
	public void putSchema(String schemaName, String schemaDef) throws DirectoryFailure;

	public List<String> getSchema(String schemaName) throws DirectoryFailure, DatatypeException;
		
	public void removeSchema(String schemaName) throws DirectoryFailure, DatatypeException;

}
