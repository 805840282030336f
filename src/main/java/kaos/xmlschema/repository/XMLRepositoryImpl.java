/*
 * Keeps XML Schema definitions in memory, mapping each name to its definition string, and starts
 * with every supported built-in type mapped to its own name. getSchema returns a definition
 * followed by the definitions of its base types, found by repeatedly reading the name in a base
 * attribute. removeSchema follows the same chain to remove them. A name with no exact entry is
 * matched in getSchema on the part after '#'.
 */
package kaos.xmlschema.repository;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.xmlschema.util.XMLSchemaSupportedTypes;

import org.relaxng.datatype.DatatypeException;

/**
 * 
 * <p>Title: The XMLRepositoryImpl implementation</p>
 * <p>Description: The in-memory implementation of the
 * interface XMLRepository</p> 
 */
public class XMLRepositoryImpl implements XMLRepository {
	
/**
 * A Hashtable, so a null name or definition passed to a put method throws NullPointerException.
 */
private Hashtable<String,String> _repository;
private Logger _logger = Logger.getLogger(this);

	public XMLRepositoryImpl() {		
		_repository = new Hashtable<String,String>();
		for (String aType : XMLSchemaSupportedTypes.getSupportedTypes()) {
			if(_logger.isEnabledFor(4)) {
				String logMsg = "XMLRepositoryImpl added" + aType + "\n";
				_logger.logMessage(logMsg,4);
			}
			_repository.put(aType, aType);
		}
	}

	@Override
	public void putMultipleSchema(List<XMLSchemaContainer> multipleSchema) {
		// An existing name is overwritten by the later definition.
		for (int i = 0; i < multipleSchema.size(); i++) {
			XMLSchemaContainer schema = multipleSchema.get(i);
			_repository.put(schema.getSchemaName(), schema.getSchemaDefinition()); 
			printDebugString("\n added type name : " + schema.getSchemaName() + " type definiton " + schema.getSchemaDefinition(), 4);
		}
	}
	
	//Get all schema's from the repository
	@Override
	public List<XMLSchemaContainer> getAllSchema() {
		List<XMLSchemaContainer> mvec = new ArrayList<XMLSchemaContainer>();
		String URIkey;
		String value;
		// Order follows Hashtable enumeration, not insertion order.
		Enumeration<String> keys = _repository.keys();
		while(keys.hasMoreElements()) {
			URIkey = keys.nextElement();
			value = _repository.get(URIkey);
			XMLSchemaContainer schemaContainer = new XMLSchemaContainer(URIkey, value);
			mvec.add(schemaContainer);
		}
		
		return mvec;
	}

	@Override
	public void putSchema(String schemaName, String schemaDef) {
		_repository.put(schemaName, schemaDef);
		printDebugString("added type name :" + schemaName + " type definition :" + schemaDef, 4);
	}

	
	//Get schema for the specified URI
	@Override
	public List<String> getSchema(String schemaName) throws DatatypeException {
		String value = null;
		value = _repository.get(schemaName);
		int index = -1;
		if (value == null) {
			// If there is no exact match, the part after '#' is compared with the part after '#'
			// of every key, so the same type name in another namespace is found.
			index = schemaName.indexOf("#");
			if(index == -1) {
				throw new DatatypeException(
						"Given data type: " + schemaName + " not found in XML repository");
			} else {
				String localName = schemaName.substring(index + 1);
				String key;
				for (final Enumeration<String> keys = _repository.keys(); keys.hasMoreElements();){
					key = keys.nextElement();
					// Keys without '#' are compared whole, since indexOf gives -1 and substring(0)
					// keeps everything; if several keys share the local name, the last one
					// enumerated wins.
					if (key.substring(key.indexOf("#") + 1).equals(localName))  {
						value = _repository.get(key);
					}
				}
				if (value == null) {
					throw new DatatypeException(
							"Given data type: " + schemaName + " not found in XML repository");
				}
			}
		}
		List<String> origSchema = new Vector<String>();
		origSchema.add(value);
		index = -1;
		// Follows base types: for a definition holding base="xsd:decimal", the text after the
		// first ':' past "base", up to the next quote, gives "decimal", whose definition is
		// appended and scanned next. The loop stops when no "base" remains or the name has no
		// exact entry.
		while(true) {
			index = value.indexOf("base");
			if (index < 0) {
				break;
			}
			String valueWithBase = value.substring(index);
			String tempVal = valueWithBase.substring(valueWithBase.indexOf(":")+1);
			String nameOfSchema = tempVal.substring(0, tempVal.indexOf("\""));
			value = _repository.get(nameOfSchema);
			if (value == null) {
				break;
			}
			origSchema.add(value);
		}
		return origSchema;
	}

	@Override
	public void removeSchema(String schemaName) throws DatatypeException {
		String value = null;
		value = _repository.remove(schemaName);
		// Only an exact name is removed here; there is no '#' fallback as in getSchema.
		if (value == null) {
			 throw new DatatypeException(
			               "Given data type: " + schemaName + " not found in XML repository");
		}
		int index = -1; 
		// Removes each base definition reached by the same scan as getSchema, until a name is not
		// stored.
		while(true) {
			index = value.indexOf("base");
			if (index < 0) {
				break;
			}
			String valueWithBase = value.substring(index);
			String tempVal = valueWithBase.substring(valueWithBase.indexOf(":")+1);
			String nameOfSchema = tempVal.substring(0, tempVal.indexOf("\""));
			value = _repository.remove(nameOfSchema);
			if (value == null) {
				break;
			}
		}
	}
	
	private void printDebugString(String s, int levelValue) {
		String logMsg = "**** " + getClass().getName() + s;
		_logger.logMessage(logMsg,levelValue);
	}
	
}
