/*
 * Turns the parsed description of one service (WSDL, XSD or MIB data held in a ServicesObject)
 * into OWL/RDF text. init is the driver: it looks up the entry by name, writes the RDF header, an
 * owl:Ontology block of imports, a top-level superclass, one class per operation in sorted key
 * order, then property, cardinality and enumeration definitions, and finally closes the RDF
 * element. Each set* helper returns one XML fragment as a string, and init appends these to a
 * single StringBuffer in that fixed order. The file type given at construction decides which
 * branch most steps take: "wsdl", "mib", or the generic branch for any other value.
 * getTableElements and parseMibAccessStr turn MIB access strings such as "read-write" into the
 * parts used to name Read and Write classes.
 */
package kaos.tools.webServiceTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps the service map and file type that every call to init reads. Neither is changed after
 * construction, so one builder can produce the text for any service in the map.
 */
public class OntologyServicesBuilder {

	/**
	 * Keyed by service name, including its extension (for example "Weather.wsdl"). init looks up
	 * the service being converted here, and findXSDFileForRange looks up the children of that
	 * service.
	 */
	protected Map<String, ServicesObject> _mainServicesMap; 
	/**
	 * Compared with "mib" and "wsdl". init uses both equals and equalsIgnoreCase for "mib", so
	 * only the lower-case form reaches every MIB branch. Any other value takes the generic
	 * branches.
	 */
	protected String _fileType;
	
	/**
	 * Stores the given map reference and type string as they are. Filling the map is left to the
	 * caller, and init returns an empty buffer for a name that has no entry.
	 */
	public OntologyServicesBuilder(Map<String, ServicesObject> servicesMap, String fileType) {
		
		this._mainServicesMap = servicesMap;
		this._fileType = fileType;
	}

	/**
	 * Core function to generate owl file containing entities/operations from a given WSDL/XSD/MIB
	 * @param operationName is the name of the original service
	 * @return A string buffer containing all the entities and actions in OWL-formatted data
	 */
	protected StringBuffer init(String operationName) {
		
		// Placeholders only: once the service entry is found, they are replaced by that entry's
		// own maps. They are raw types, so every value read from them is cast.
		Map  simpleTypesMap = new HashMap<String, Vector>();
		Map operationsMap = new HashMap<String, OperationsObject>();
		Map importedOntMap = new HashMap();
		
		// className is the service name without its extension, and ext names the upper ontology.
		// For example, "Weather.wsdl" gives "Weather" and "Action", "Types.xsd" gives "Types" and
		// "Entity", and any other name, such as a MIB module, is kept whole with "Action".
		String className = "";
		String ext = "";
		
		if(operationName.contains(".wsdl")) {
			String[] wsdlStr = operationName.split(".wsdl"); 
			// The length check leaves className empty when split returns no parts, so indexing
			// never runs past the array.
			if(wsdlStr.length > 0) {
				className = wsdlStr[0];
			}
				ext = "Action";
		}
		else if(operationName.contains(".xsd")) {
			String[] xsdStr = operationName.split(".xsd");
			if(xsdStr.length > 0) {
				className = xsdStr[0];
			}
				ext = "Entity";
		}
		else {
			className = operationName;
			ext = "Action";
		}
		
		// The buffer is returned even when empty, so callers always receive a non-null result.
		StringBuffer stringBufferOWL = new StringBuffer();
		
		// If the name has no entry, the method returns at once with an empty buffer: no header and
		// no closing tag.
		ServicesObject sObj = _mainServicesMap.get(operationName);
		if(sObj == null) {
			return stringBufferOWL;
		}
		else {
			simpleTypesMap = sObj._simpleTypesMap;
			operationsMap = sObj._operationsMap;
		}
		
		// init always passes empty strings for fileType and extValue, so setOntologyHeader always
		// writes the full XML prologue. The default namespace is the service's logical URL
		// followed by "#".
		stringBufferOWL.append(setOntologyHeader(sObj._logicalURL, "", "", className));
		
		importedOntMap = sObj._importedOntMap;
		
		stringBufferOWL.append("\n<!--Imports-->\n");
		
		// *********** Imported Ontologies ******************
		importedOntMap = sObj._importedOntMap;
		
		// Each value of the import map becomes one owl:imports line inside this element. The keys
		// (prefixes) are not written here; they are used below to resolve names of the form
		// "prefix:Name".
		stringBufferOWL.append("    <owl:Ontology rdf:about=\"\">\n");

		// The imports are written in the map's own iteration order.
		for(Object key : importedOntMap.keySet()) {
			String valorimport = (String) importedOntMap.get(key);
			stringBufferOWL.append(this.setOntologyImports(valorimport));
		}
		stringBufferOWL.append("    </owl:Ontology>");
		stringBufferOWL.append("\n");

		// The MIB heading names both kinds of definition because the MIB branch below writes class
		// and property definitions together in one pass.
		if(_fileType.equals("mib")) {
			stringBufferOWL.append("\n\n<!--Section with class and property definitions-->\n");
		}
		else {
			stringBufferOWL.append("\n\n<!--Section with class definitions-->\n");
		}
		
		// The superclass is named after the service's own name with ".wsdl" or ".xsd" removed.
		// ext, chosen above, selects its upper ontology in setSuperClassDefinition.
		String superClassService = sObj._serviceName;
			if(superClassService.contains(".wsdl")) {
				String[] wsdlStr = superClassService.split(".wsdl"); 
				if(wsdlStr.length > 0) {
					superClassService = wsdlStr[0];
				}
			}
			else if(superClassService.contains(".xsd")) {
				String[] xsdStr = superClassService.split(".xsd");
				if(xsdStr.length > 0) {
					superClassService = xsdStr[0];
				}
			}

		// ********** SuperClass Definitions ** 
		stringBufferOWL.append(setSuperClassDefinition(superClassService, ext, _fileType));
		
		// These variables are reused across loop iterations. resultVal is reset for each parameter
		// in the property loop further down.
		String classId = "";
		String resultVal = "";
		
		String ownerName = "";
		String ownerNameRes = "";
		
    	//********** Class Definitions ****
		Vector v = new Vector(operationsMap.keySet());
		// Sorting the operation keys gives the class section a stable order. The property section
		// below walks the unsorted key set instead, so its order follows the map.
		Collections.sort(v);
	    for (String key : (Vector<String>) v ) {
    		OperationsObject op = (OperationsObject) operationsMap.get(key);	
    		// The object ID is written as an OID comment on classes that receive a non-empty ID.
    		classId = op._objectID;
    		resultVal = op._actionSuperClassName;
    		ownerNameRes = op._actionName;

    		// A prefixed superclass name ("p:Name") is resolved against the import map; an unknown
    		// prefix produces the text "null#Name". Operations with no prefix get plain class
    		// definitions, except for MIB files.
    		if(resultVal.contains(":")) {
    			String[] resultParts = resultVal.split(":");
    			if(resultParts.length > 1) {
    				String ownerKey = resultParts[0];
    				String ownerVal = (String) importedOntMap.get(ownerKey);
    				// Worked case: resultVal "ns1:Base", where ns1 maps to U in the import map,
    				// gives ownerName "U#Base". This full IRI is then used as the rdfs:subClassOf
    				// target.
    				ownerName = ownerVal+ "#" + resultParts[1];
		    			stringBufferOWL.append(this.setSuperClassDefinitionForOps(op._operationName, ownerKey, ownerVal, ownerName));
    			}
    		}
			else if(ownerNameRes.contains(":")) {
				// In this branch only the action name carries a prefix, and the raw resultVal is
				// passed as the parent class.
				String[] resultParts = ownerNameRes.split(":");
    			if(resultParts.length > 1) {
    				String ownerKey = resultParts[0];
    				String ownerVal = (String) importedOntMap.get(ownerKey);
    				ownerName = ownerVal+ "/" + resultParts[1];
		    			stringBufferOWL.append(this.setSuperClassDefinitionForOps(op._operationName, ownerKey, ownerVal, resultVal));
    			}
			}
			else {
				// Non-MIB operations without a prefix become subclasses of the file's base class
				// (className). MIB operations get their classes in the property pass instead.
				if(!(_fileType.equalsIgnoreCase("mib")))
					stringBufferOWL.append(this.setClassDefinition(op._operationName, className, _fileType, classId));
			}
  		}

	    // The MIB heading was already written before the class section, so only the other file
	    // types get a separate property heading.
	    if(!_fileType.equals("mib")) {
	    	stringBufferOWL.append("\n<!--Section with property definitions-->\n");
	    }

	    // Second pass: each operation's parameters are stored in its own _paramsMap under the same
	    // key as the operation itself.
	    for (String key : (Set<String>) operationsMap.keySet()) {
    		OperationsObject op = (OperationsObject) operationsMap.get(key);
    		String operationName1 = op._operationName;
    		
    		// An operation with no parameter entry under its key produces no properties in this
    		// pass.
    		ParametersObject pj = op._paramsMap.get(key);
    		
    		if(pj != null) {
	    		// These vectors run in parallel: index i of the name, range, minimum and maximum
	    		// occurrence vectors all describe the same parameter. The loops below index the
	    		// range vector up to the name vector's size.
	    		Vector nameVector = pj._owlPropertyName;
	 			Vector rangeVector = pj._owlPropertyRange;
	 			Vector param = pj._minOcParam;
	 			Vector param2 = pj._maxOcParam;
	 			
	    		// Each slot holds either a Vector of enumeration values or a type string such as
	    		// "xsd:int". The slot is read only when vec.size() is greater than the index.
	    		Vector vec = pj._sequencesVector;
		    	
	    		String stringBuf = "";
	    		
    			// A prefixed operation name is expanded only when its prefix is a known import
    			// key. For example, "p:Op" with p mapped to U becomes "U#Op"; with an unknown
    			// prefix the name is kept as written.
    			if(operationName1.contains(":")) {
					String[] resultParts = operationName1.split(":");
	    			if(resultParts.length > 1) {
	    				String ownerKey = resultParts[0];
	    				if(importedOntMap.containsKey(ownerKey)) {
	    					String ownerVal = (String) importedOntMap.get(ownerKey);
	    					operationName1 = ownerVal+ "#" + resultParts[1];
	    				}
	    			}
	    		}
	    		
	    		// The MIB operations follow one of three shapes: a table (the name contains
	    		// "Table"), a trap (the operation name contains "Trap"), or a scalar (everything
	    		// else).
	    		if(_fileType.equalsIgnoreCase("mib")) {
	    			String classID = op._objectID;
	    			// Only action names containing "Access" get a class definition at this point.
	    			// For a table with an OID, this produces the NetworkAction subclass and the
	    			// entity class.
	    			if(op._actionName.contains("Access"))
	    				stringBufferOWL.append(setClassDefinition(operationName1, op._actionName, _fileType, classID));
    				
	    			if(operationName1.contains("Table")) {
	    				String operationLevel = "";
	    				String mibTableWrite = "";
	    				String mibTableRead = "";
	    				
	    				// operationLevel is the text after "Access". For example, "AccessIfTable"
	    				// gives "IfTable", and it becomes the parent of the Write or Read class.
	    				if(op._actionName.contains("Access")) {
	    					String[] mibActionArr = op._actionName.split("Access");
	    					operationLevel = mibActionArr[1]; 
	    				}
	    				else {
	    					operationLevel = op._actionName;
	    				}
	    				
	    				for(int i = 0; i < nameVector.size(); i++) {
	    					// Both conditions test element i, which must mention both write and
	    					// read. The loop stops at the first element
	    					// that matches either branch, so each table gets at most one
	    					// Read/Write class group.
	    					if(rangeVector.elementAt(i).toString().contains("write") && rangeVector.elementAt(i).toString().contains("read")) {
	    						System.out.println("*******rangeVector.elementAt(i): "+rangeVector.elementAt(i).toString());
	    						// For example, "read-write" gives ["read", "write"]. The "write"
	    						// part yields class XWrite under operationLevel plus the WriteX
	    						// mapping; the "read" part yields XRead as a subclass of XWrite
	    						// plus the ReadX mapping.
	    						String[] accessMibArr = this.parseMibAccessStr(rangeVector.elementAt(i).toString());
	    						for(int ix = 0; ix < accessMibArr.length; ix++) {
	    							if(accessMibArr[ix].equalsIgnoreCase("write")) {
	    								mibTableWrite = "Write"+operationName1;
	    								// operationName1 contains "Table" and the OID passed is
	    								// empty, so setClassDefinition takes its Read/Write branch
	    								// and emits a plain subclass.
	    								stringBufferOWL.append(this.setClassDefinition(operationName1+"Write", operationLevel, "mib", ""));
	    								stringBufferOWL.append(this.setSpecialTableMapping(mibTableWrite, op._actionName, "mib"));
	    							}
		    						else {
		    							mibTableRead = "Read"+operationName1;
		    							// For a read-write table, the Read class is made a
		    							// subclass of the Write class rather than of
		    							// operationLevel.
		    							stringBufferOWL.append(this.setClassDefinition(operationName1+"Read", operationName1+"Write", "mib", ""));
	    								stringBufferOWL.append(this.setSpecialTableMapping(mibTableRead, op._actionName, "mib"));
	    							}
	    						}
	    						break;
	    					}
	    					else if(rangeVector.elementAt(i).toString().contains("read-only")) {
	    						mibTableRead = "Read"+operationName1;
	    						stringBufferOWL.append(this.setClassDefinition(operationName1+"Read", operationLevel, "mib", ""));
	    						stringBufferOWL.append(this.setSpecialTableMapping(mibTableRead, op._actionName, "mib"));
	    						break;
	    					}
	    				}
	    				// Second pass over the same columns: first any enumeration for the column,
	    				// then one data or object property whose domain is the table's Read or
	    				// Write class.
	    				for(int ind = 0; ind < nameVector.size(); ind++) {
	    					if(vec.size() > ind) {
	    						if(vec.elementAt(ind) instanceof Vector) {
	    							Vector valuesVector = (Vector) vec.elementAt(ind);
	    							String stringValue = "";
	    							// A column name that already contains "Type" gets another
	    							// "Type" suffix. For example, "StatusType" becomes class
	    							// "StatusTypeType".
	    							if(nameVector.elementAt(ind).toString().contains("Type")) {
	    								stringValue = this.setSimpleTypes(nameVector.elementAt(ind).toString()+"Type", valuesVector);
	    							}
	    							else {
	    								stringValue = this.setSimpleTypes(nameVector.elementAt(ind).toString(), valuesVector);
	    							}
	    							stringBufferOWL.append(stringValue);
	    						}
	    					}
	    					// Read-only columns attach to the XRead class. Every other column,
	    					// including read-write, attaches to XWrite in the branch below.
	    					if(rangeVector.elementAt(ind).toString().contains("read") && !rangeVector.elementAt(ind).toString().contains("write")) {	    						
	    						if(vec.size() > ind) {
	    							// "xsd:int" splits into ["", "int"], so element 1 is the XML
	    							// Schema type name used as the property's range.
	    							if(vec.elementAt(ind).toString().contains("xsd:")) {
	        							String[] specialTypeStr = vec.elementAt(ind).toString().split("xsd:");
	        							String dataVal = "";
	        							if(specialTypeStr.length > 0) {
	        								dataVal = this.setDataProperty(specialTypeStr[1], nameVector.elementAt(ind).toString(),operationName1, "mib");
	        							}
										stringBufferOWL.append(dataVal);
	        						}
	    							else {
		    							// setSpecialObjectProperties in "mib" mode names the
		    							// property "has" plus the column name and uses the raw
		    							// sequence string as its range.
		    							String stringValue = this.setSpecialObjectProperties(nameVector.elementAt(ind).toString(), operationName1+"Read", "mib", vec.elementAt(ind).toString());
		    							stringBufferOWL.append(stringValue);
		    						}
	    						}
	    					} 
	    					else{
	    						// Write-capable columns: enumeration slots were already written in
	    						// the first step of this loop, so only type strings and plain
	    						// names produce output here.
	    						if(vec.size() > ind) {
	    							if(vec.elementAt(ind).toString().contains("xsd:")) {
	        							String[] specialTypeStr = vec.elementAt(ind).toString().split("xsd:");
	        							String dataVal = "";
	        							if(specialTypeStr.length > 0) {
	        								dataVal = this.setDataProperty(specialTypeStr[1], nameVector.elementAt(ind).toString(),operationName1, "mib");
	        							}
										stringBufferOWL.append(dataVal);
	        						}
			    					else if( vec.elementAt(ind) instanceof Vector) {
			    						//inserir enumeration aqui
			    					}
			    					else {
		    							// The domain is the XWrite class created in the access
		    							// loop above.
		    							String stringValue = this.setSpecialObjectProperties(nameVector.elementAt(ind).toString(), operationName1+"Write", "mib", vec.elementAt(ind).toString());
		    							stringBufferOWL.append(stringValue);
			    					}
	    						}
	    					}
	    				}
	    			}
					else if(op._operationName.contains("Trap")) {
	    				// The trap suffix is removed, so "linkDownTrap" becomes "linkDown". The
	    				// test reads op._operationName, while the split acts on the possibly
	    				// expanded operationName1.
	    				String[] mibActionArr = operationName1.split("Trap"); 
						if(mibActionArr.length > 0)
							operationName1 = mibActionArr[0];
						// A trap uses only the first element of each vector. An empty vector gives
						// an empty string in its place.
						String mib_nameVector = "";
						String mib_rangeVector = "";
						String mib_vector = "";
						
						if(nameVector.size() > 0) {
							mib_nameVector = nameVector.elementAt(0).toString();
						}
						if(rangeVector.size() > 0) {
							mib_rangeVector = rangeVector.elementAt(0).toString();
						}
						if(vec.size() > 0) {
							mib_vector = vec.elementAt(0).toString();
						}
						// The result is a ReceiveXAction class and a has-property whose domain
						// unites that class with the class named in the range vector.
						stringBufferOWL.append(this.setTrapsDefinition(mib_nameVector, operationName1, classID, mib_rangeVector, mib_vector));
	    			}
	    			else  {
	    				// Scalar objects get one class per parameter. A range containing "read",
	    				// which includes "read-write", yields a Read class; only ranges without
	    				// "read" but with "write" yield a Write class.
	    				for(int i = 0; i < nameVector.size(); i++) {
	    					if(rangeVector.elementAt(i).toString().contains("read")) {
	    						stringBufferOWL.append(setClassDefinition("Read"+operationName1, op._actionName, "mib", ""));
	    					}
	    					else if(rangeVector.elementAt(i).toString().contains("write")) {
	    						stringBufferOWL.append(setClassDefinition("Write"+operationName1, op._actionName, "mib", ""));
	    					}
	    				}
	    			}
	    		}
	    		else {
		    		// For each non-MIB parameter, up to three fragments can be emitted: one from a
		    		// prefixed name, one from the range, and a cardinality restriction.
		    		for(int ind = 0; ind < nameVector.size(); ind++) {
		    			// Cleared so that a resolved name from the previous parameter is not
		    			// reused when this parameter's range has no prefix.
		    			resultVal = "";
		    			
		    			// Prefixed names: a prefix containing the letter "x" (as in "xsd" or "xs")
		    			// gives an imported-style data property. A known import prefix gives an
		    			// imported object property, and any other prefix gives a local object
		    			// property.
		    			if(nameVector.elementAt(ind).toString().contains(":")) {
		    				String[] nameVectorParts = nameVector.elementAt(ind).toString().split(":");
		    				if (nameVectorParts.length > 1) {
			    				String ownerKey = nameVectorParts[0];
			    				if(ownerKey.contains("x")) {
			    					stringBufferOWL.append(this.setDataPropertyImpOnt(rangeVector.elementAt(ind).toString(), nameVector.elementAt(ind).toString(), operationName1));
			    				}
			    				else {
			    					if(importedOntMap.containsKey(ownerKey)) {
				    					String ownerVal = (String) importedOntMap.get(ownerKey);
				    					stringBuf = this.setObjectImpProperties(nameVectorParts[1], operationName1, ownerVal, "param");
				    				}
				    				else {
				    					stringBufferOWL.append(stringBuf);
				    					stringBuf = this.setObjectProperties(nameVectorParts[1], operationName1, _fileType);
				    				}
				    				// For a known prefix this appends the imported property built
				    				// just above, and for an unknown one the local property.
				    				stringBufferOWL.append(stringBuf);
			    				}
		    				}
		    			}
		    			
		    			// The range prefix picks the kind of property: a prefix with "x" gives a
		    			// data property typed by the local part; "dm" gives an import looked up
		    			// through the child XSD files; "tns" gives a local object property; any
		    			// other known import prefix gives an imported object property.
		    			if(rangeVector.elementAt(ind).toString().contains(":")) {
		    				
		    				// The property name comes from the parameter name, expanded to IRI
		    				// form when its prefix is a known import.
		    				resultVal = nameVector.elementAt(ind).toString();
		    				if(resultVal.contains(":")) {
		    					// resultVal is rebuilt from the parameter's prefix. When the
		    					// prefix is not a key of the import map, resultVal keeps the raw
		    					// parameter name.
		    					String[] resultParts = resultVal.split(":");
				    			if(resultParts.length > 1) {
				    				String ownerKey = resultParts[0];
				    				if(importedOntMap.containsKey(ownerKey)) {
				    					String ownerVal = (String) importedOntMap.get(ownerKey);
				    					resultVal = ownerVal+ "#" + resultParts[1];
				    				}
				    			}		    					
		    				}
		    					
		    				String[] rangeStr = rangeVector.elementAt(ind).toString().split(":");
		    				if(rangeStr.length > 1) {
		    					String ownerKey = rangeStr[0];
		    					if(ownerKey.contains("x")) {
		    						
		    						// For example, range "xsd:string" with name "city" gives a
		    						// DatatypeProperty "city" whose range is XMLSchema#string and
		    						// whose domain is operationName1.
		    						stringBuf = this.setDataProperty(rangeStr[1],resultVal,operationName1, _fileType);
		    						stringBufferOWL.append(stringBuf);
		    					}
		    					else if(ownerKey.contains("dm")){
		    						String parameterFileType = "";
		    						String fileNameAbbrev = "";
		    						parameterFileType = rangeStr[1];
				    				// The import key is "dm" plus the first letter of the child
				    				// file that defines the range. For example, "Address" defined
				    				// in child "Geo.xsd" gives "dmG".
				    				fileNameAbbrev = findXSDFileForRange(sObj, parameterFileType);
				    				String rangeItem = "dm"+fileNameAbbrev;
				    				
		    						String ownerVal = (String) importedOntMap.get(rangeItem);
		    						stringBuf = this.setObjectImpProperties(rangeStr[1], operationName1, ownerVal, "range");
		    						stringBufferOWL.append(stringBuf);
		    					}
		    					else if(ownerKey.contains("tns")) {
		    						// setSpecialObjectProperties uses operationName1 as both
		    						// domain and range here; the rangeName argument only matters
		    						// in "mib" mode.
		    						stringBuf = this.setSpecialObjectProperties(rangeStr[1], operationName1, _fileType, "");
		    						stringBufferOWL.append(stringBuf);
		    					}
		    					else {
		    						if(importedOntMap.containsKey(ownerKey)) {
		    							String ownerVal = (String) importedOntMap.get(ownerKey);
		    							stringBuf = this.setObjectImpProperties(rangeStr[1], operationName1, ownerVal, "range");
		    							stringBufferOWL.append(stringBuf);
		    						}
				    			}
		    				}
		    				
		    			}
		    			else if(nameVector.elementAt(ind).toString().contains(":")) {
		    				
		    			}
		    			else 	if(rangeVector.elementAt(ind).toString().equals("int")) {
		    					// A bare "int" range, with no prefix, is written directly as an
		    					// XML Schema datatype property.
		    					stringBuf = this.setDataProperty(rangeVector.elementAt(ind).toString(),nameVector.elementAt(ind).toString(),operationName1, _fileType);
		    					stringBufferOWL.append(stringBuf);
		    				}
		    				else if(!(nameVector.elementAt(ind).toString().equals("NoAttribute") && rangeVector.elementAt(ind).toString().equals("NoCT"))) {
			    				// Parameters named "NoAttribute", and ranges of "NoType", get no
			    				// object property. Every other unprefixed range gets a plain
			    				// object property on the operation.
			    				if(!(nameVector.elementAt(ind).toString().equals("NoAttribute") || rangeVector.elementAt(ind).toString().equals("NoType"))) {
			    					stringBuf = this.setObjectProperties(nameVector.elementAt(ind).toString(),operationName1, _fileType);
				    				stringBufferOWL.append(stringBuf);
			    				}
			    			}
		    				
		    	    			
		    			// Restrictions are built only when both occurrence vectors are non-empty.
		    			// If both values at an index are empty, stringValue stays "" and nothing
		    			// visible is added.
		    			if(param.size() > 0 && param2.size() > 0) {
		    				String stringValue = "";
			    			// For example, min "1" with max "" reaches the second case and gives a
			    			// minCardinality of 1 only, while both set gives a combined
			    			// restriction.
			    			if(!(param2.elementAt(ind).toString().equals("")) && !(param.elementAt(ind).toString().equals(""))) {
			    				stringValue = this.setCardinality(operationName1, nameVector.elementAt(ind).toString(),param2.elementAt(ind).toString(), param.elementAt(ind).toString(), _fileType);
			    			}
			    			else if((param2.elementAt(ind).toString().equals("")) && !(param.elementAt(ind).toString().equals(""))) {
			    				stringValue = this.setCardinality(operationName1, nameVector.elementAt(ind).toString(),"", param.elementAt(ind).toString(), _fileType);
			    			}
			    			else if(!(param2.elementAt(ind).toString().equals("")) && (param.elementAt(ind).toString().equals(""))) {
			    				stringValue = this.setCardinality(operationName1, nameVector.elementAt(ind).toString(),param2.elementAt(ind).toString(), "", _fileType);
			    			}
			    			
			    			stringBufferOWL.append(stringValue);
		    			}
		    		}
	    		}
	    		
	    	}
    	}
	    
	    // Simple types from the whole service are appended once, after every operation has been
	    // handled.
	    String stringVal = "";
	    
	    if(simpleTypesMap.size() > 0) {
	    	for(Object key : simpleTypesMap.keySet()) {
	    		Vector vec = (Vector) simpleTypesMap.get(key);
	    		// Keys containing "Entry" are skipped. A vector holding "INTEGER" or "STRING"
	    		// becomes a data property whose name and domain are both the key; any other vector
	    		// becomes an enumeration, so ["up", "down"] gives a oneOf of #up and #down.
	    		if(!key.toString().contains("Entry")) {
	    			if(vec.contains("INTEGER")) {
		    			// "mib" is passed regardless of _fileType, so the domain never gets an
		    			// "Action" suffix added back.
		    			stringVal = this.setDataProperty("int",key.toString(),key.toString(), "mib");
		    			stringBufferOWL.append(stringVal);
		    		}
		    		else if(vec.contains("STRING")) {
		    			stringVal = this.setDataProperty("string",key.toString(),key.toString(), "mib");
		    			stringBufferOWL.append(stringVal);
		    		}
	    			else {
	    				stringVal = this.setSimpleTypes(key.toString(), vec);
	    				stringBufferOWL.append(stringVal);
	    			}
	    		}
	    	}
	    }
	    
    	// Closes the rdf:RDF element opened by the header. It is appended only on the path where
    	// the service entry was found.
    	stringBufferOWL.append(this.setFinalStatement());
    	
    	return stringBufferOWL;		
	}

	/**
	 * Takes a map from table name to (element name to Vector). For each vector with more than two
	 * elements, element 1 is an access string: a multi-part access such as "read-write" gives one
	 * object property per part on elementWrite, and a single part gives one on elementRead.
	 */
	protected StringBuffer getTableElements(Map<String, HashMap> mibTables) {
		
		Iterator tableKey = mibTables.keySet().iterator();
		StringBuffer buffer = new StringBuffer();
		
		while(tableKey.hasNext()) {
			String mibKey = (String) tableKey.next();
			// Progress is printed to standard output for each table and element.
			System.out.println("------tableName: "+mibKey);
			HashMap tableElement = mibTables.get(mibKey);
			Iterator tableMibElement = tableElement.keySet().iterator();
			
			while(tableMibElement.hasNext()) {
				String tableName = (String) tableMibElement.next();
				System.out.println("------elemName: "+tableName);
				Vector mibVector = (Vector) tableElement.get(tableName);
				
				System.out.println("------tableVector: "+mibVector);
				if(mibVector.size() > 2) {		
					String mibAccess = (String) mibVector.elementAt(0);
					// parseMibAccessStr trims "read-only" to ["read"], so it lands in the
					// single-part Read branch below.
					String[] mibAccessArr = this.parseMibAccessStr((String) mibVector.elementAt(1));
					if(mibAccessArr.length > 0) {
						if(mibAccessArr.length > 1) {
							for(int ix = 0; ix < mibAccessArr.length; ix++) {
								// "mibs" matches neither "wsdl" nor anything else in
								// setObjectProperties, so the generic branch is used and the
								// domain gets no "Action" suffix.
								buffer.append(this.setObjectProperties(mibAccessArr[ix], tableName+"Write", "mibs"));
							}
						}
						else {
							buffer.append(this.setObjectProperties(mibAccessArr[0], tableName+"Read", "mibs"));
						}
					}
				}
			}
		}
		
		return buffer;
	}
	
	/**
	 * Walks the child names of the service's tree and checks each child's operations map for a key
	 * equal to rangeName. It returns the first character of the child's name, for example "G" for
	 * "Geo.xsd". There is no break, so the last matching child wins; it returns "" when none
	 * matches.
	 */
	public String findXSDFileForRange(ServicesObject sObj, String rangeName) {
		
		Map nOperationsMap = null; 
		String fileNameAbbrev = "";
		
		for(Object key : sObj._treeObject._listOfChildren) {
			ServicesObject sObjxsd = _mainServicesMap.get(key.toString());
	    	if (sObjxsd != null) {
	    		nOperationsMap = sObjxsd._operationsMap;
	    	}
	 		if(nOperationsMap != null) {
	 			for (String xsdKey : (Set<String>) nOperationsMap.keySet()) {
		  				if(xsdKey.equals(rangeName)) {
		  					fileNameAbbrev = key.toString().substring(0, 1);
		  				}
		    		}
	    	}
		}
		return fileNameAbbrev;
	}
	
	/**
	 * Used to create simple object definitions
	 * 
	 * @param propertyName Name of the object being created
	 * @param domainName Name of parent object
	 * @param ontologyType Type of ontology
	 * 
	 * @return String
	 */
	protected String setObjectProperties(String propertyName, String domainName, String ontologyType) {
		
		String propertyDefinition = "";
		
		// The domain is cut to the text before the first "Action", so "GetWeatherAction" becomes
		// "GetWeather". The wsdl branch adds the suffix back, which leaves exactly one "Action" at
		// the end.
		if(domainName.contains("Action")) {
			String[] domainArr = domainName.split("Action");
			if(domainArr.length > 0) {
				domainName = domainArr[0];
			}
		}
		
		// Only the domain differs between the two branches; the property ID is always propertyName
		// unchanged.
		if(ontologyType.equals("wsdl")) {
			propertyDefinition = "\n    <owl:ObjectProperty rdf:ID=\""+propertyName+"\"> \n"+
										 "         <rdfs:domain rdf:resource=\""+"#"+domainName+"Action"+"\""+"/>\n"+
										 "    </owl:ObjectProperty> \n";
		}
		else {
			propertyDefinition = "\n    <owl:ObjectProperty rdf:ID=\""+propertyName+"\"> \n"+
	 								 "         <rdfs:domain rdf:resource=\""+"#"+domainName+"\""+"/>\n"+
	 								 "    </owl:ObjectProperty> \n";
		}
		
		return propertyDefinition;
	}
	
	/**
	 * Builds an object property that has both a domain and a range. In wsdl mode both point at the
	 * Action class. In mib mode the ID gets a "has" prefix, the domain is the text after "Access",
	 * and the range is rangeName. Otherwise domain and range are the same local class.
	 */
	protected String setSpecialObjectProperties(String propertyName, String domainName,String ontologyType, String rangeName) {
		
		String propertyDefinition = "";
		
		if(domainName.contains("Action")) {
			String[] domainArr = domainName.split("Action");
			if(domainArr.length > 0) {
				domainName = domainArr[0];
			}
		}
		
		if(ontologyType.equals("wsdl")) {
			propertyDefinition = "\n    <owl:ObjectProperty rdf:ID=\""+propertyName+"\"> \n"+
										 "         <rdfs:domain rdf:resource=\""+"#"+domainName+"Action"+"\""+"/>\n"+
										 "       <rdfs:range rdf:resource=" + "\""+"#"+domainName+"Action"+"\""+"/> \n"+
										 "    </owl:ObjectProperty> \n";
		}
		else if(ontologyType.equals("mib")) {
			// For example, "AccessIfTable" gives domain "IfTable". A domain without "Access", such
			// as "ifTableRead", is used as it stands.
			if(domainName.contains("Access")) {
				String[] domainArr = domainName.split("Access");
				if(domainArr.length > 0) {
					domainName = domainArr[1];
				}
			} 
				propertyDefinition = "\n    <owl:ObjectProperty rdf:ID=\"has"+propertyName+"\"> \n"+
						 "         <rdfs:domain rdf:resource=\""+"#"+domainName+"\""+"/>\n"+
						 "       <rdfs:range rdf:resource=" + "\""+"#"+rangeName+"\""+"/> \n"+
						 "    </owl:ObjectProperty> \n";
		}
		else {	
			propertyDefinition = "\n    <owl:ObjectProperty rdf:ID=\""+propertyName+"\"> \n"+
	 					 "         <rdfs:domain rdf:resource=\""+"#"+domainName+"\""+"/>\n"+
	 					 "       <rdfs:range rdf:resource=" + "\""+"#"+domainName+"\""+"/> \n"+
	 					 "    </owl:ObjectProperty> \n";
		}
		
 							
		return propertyDefinition;
	}
	
	/**
	 * Emits class classNameAction as a subclass of "#Access" plus the upper name and of a
	 * restriction. For example, ("WriteIfTable", "AccessIfTable") gives WriteIfTableAction under
	 * #AccessIfTable, restricted so that property #IfTable takes all its values from
	 * #WriteIfTable.
	 */
	protected String setSpecialTableMapping(String className, String upperClassName, String ontologyType) {
		
		String classDefinition = "";
		
		// The test reads className, but the replacement text comes from upperClassName before
		// "Action".
		if(className.contains("Action")) {
			String[] domainArr = upperClassName.split("Action");
			if(domainArr.length > 0) {
				className = domainArr[0];
			}
		}
		
		if(upperClassName.contains("Access")) {
			String[] domainArr = upperClassName.split("Access");
			if(domainArr.length > 0) {
				upperClassName = domainArr[1];
			}
		}
			
		classDefinition = "\n    <owl:Class rdf:ID=\""+className+"Action"+"\"> \n"+ 
									    		  "        <rdfs:subClassOf rdf:resource=\"#Access"+upperClassName+"\"/>\n" +
									    		  "        <rdfs:subClassOf> \n" +
									    			"           <owl:Restriction>\n" +
									    			"              <owl:onProperty><owl:ObjectProperty rdf:about=\"#"+upperClassName+"\"/>" +
									    			"</owl:onProperty>\n" +
									    			"              <owl:allValuesFrom><owl:Class rdf:about=\"#"+className+"\"/>"+ 
									    			"</owl:allValuesFrom>\n" +
									    			"           </owl:Restriction>\n" +
									    		  "        </rdfs:subClassOf> \n" +
									    		  "    </owl:Class>" +
									    		  "\n";
		return classDefinition;	
	}
	
	/**
	 * Used to create a simple object definitions that holds a reference to another
	 * object (e.g.- a parameter to a service)
	 * 
	 * @param propertyName Name of the object being created
	 * @param domainName Name of parent object
	 * @param ontName Name of the Ontology from which this object was imported into
	 * 
	 * @return String
	 */
	protected String setObjectImpProperties(String propertyName, String domainName, String ontName,String type) {
		
		String propertyDefinition = "";
		
		// Both forms refer to an imported property by its full IRI (rdf:about) rather than
		// declaring a local ID. Any type other than "param" or "range" returns an empty string.
		if(type.equals("param")) {
			propertyDefinition = "\n    <owl:ObjectProperty rdf:about=\""+ontName+"#"+propertyName+"\"> \n"+
									 	 "         <rdfs:domain rdf:resource=\""+"#"+domainName+"\""+"/>\n"+
									 	 "    </owl:ObjectProperty> \n";
		
		}
		else if(type.equals("range")) {
			// In range mode the range is the same IRI as the property itself,
			// namespace#propertyName.
			propertyDefinition = "\n    <owl:ObjectProperty rdf:about=\""+ontName+"#"+propertyName+"\"> \n"+
				 	 "         <rdfs:domain rdf:resource=\""+"#"+domainName+"\""+"/>\n"+
				 	 "       <rdfs:range rdf:resource=" + "\""+ontName+"#"+propertyName+"\""+"/> \n"+ 
				 	 "    </owl:ObjectProperty> \n";
		}
		
		return propertyDefinition;
	}
	
	/**
	 * Used to create a simple data types
	 * 
	 * @param dataType Data type
	 * @param propertyName Name of simple type
	 * @param domainName Name of object using the date type
	 * @param ontologyType Type of the ontology
	 * 
	 * @return String
	 */
	protected String setDataProperty(String dataType, String propertyName, String domainName, String ontologyType) {
		
		String propertyDefinition = "";
		
		// Only the text before the first "Action" is kept, so the wsdl branch can add the suffix
		// back exactly once.
		if(domainName.contains("Action")) {
			String[] domainArr = domainName.split("Action");
			if(domainArr.length > 0) {
				domainName = domainArr[0];
			}
		}
		
		// Every data property is declared functional. For example, ("string", "city",
		// "GetWeatherAction", "wsdl") gives domain #GetWeatherAction and range XMLSchema#string.
		if(ontologyType.equals("wsdl")) {
		
			propertyDefinition = "\n    <owl:DatatypeProperty rdf:ID=\""+propertyName+"\""+"> \n"+
										 "       <rdf:type rdf:resource=" + "\""+"http://www.w3.org/2002/07/owl#FunctionalProperty"+"\""+"/> \n"+
									 	 "       <rdfs:domain rdf:resource=" + "\""+"#"+domainName+"Action"+"\""+"/> \n"+
									 	 "       <rdfs:range rdf:resource=" + "\"" + "http://www.w3.org/2001/XMLSchema#" + dataType + "\"" + "/> \n" +
									 	 "    </owl:DatatypeProperty> \n";
		}
		else {
			propertyDefinition = "\n    <owl:DatatypeProperty rdf:ID=\""+propertyName+"\""+"> \n"+
					 "       <rdf:type rdf:resource=" + "\""+"http://www.w3.org/2002/07/owl#FunctionalProperty"+"\""+"/> \n"+
				 	 "       <rdfs:domain rdf:resource=" + "\""+"#"+domainName+"\""+"/> \n"+
				 	 "       <rdfs:range rdf:resource=" + "\"" + "http://www.w3.org/2001/XMLSchema#" + dataType + "\"" + "/> \n" +
				 	 "    </owl:DatatypeProperty> \n";
		}
		
		return propertyDefinition;
	}
	
	/**
	 * Used to create a simple data types
	 * 
	 * @param dataType Data type
	 * @param propertyName Name of simple type
	 * @param domainName Name of object using the date type
	 * 
	 * @return String
	 */
	protected String setDataPropertyImpOnt(String dataType, String propertyName, String domainName) {
		
		String propertyDefinition = "";
		
		// Neither the about value nor the domain is given a "#" prefix, so both are written
		// exactly as passed, for example a prefixed name like "xsd:code".
		propertyDefinition = "\n    <owl:DatatypeProperty rdf:about=\""+propertyName+"\""+"> \n"+
								 "       <rdf:type rdf:resource=" + "\""+"http://www.w3.org/2002/07/owl#FunctionalProperty"+"\""+"/> \n"+
							 	 "       <rdfs:domain rdf:resource=" + "\""+domainName+"\""+"/> \n"+
							 	 "       <rdfs:range rdf:resource=" + "\"" + "http://www.w3.org/2001/XMLSchema#" +dataType + "\"" + "/> \n" +
							 	 "    </owl:DatatypeProperty> \n";

		return propertyDefinition;
	}
	
	/**
	 * Used to create an object definition
	 * 
	 * @param className Name of Class
	 * @param upperClass Name of super-class
	 * @param ontType Type of ontology
	 * 
	 * @return String
	 */
	protected String setClassDefinition(String className, String upperClass, String ontType, String classId) {
		
		String classDefinition = "";
		String classStatement = "";
		
		// The first letter of each whitespace-separated word of the parent name is upper-cased, so
		// "weather" becomes "Weather".
		upperClass = this.printCapitalized(upperClass);
		
		// The OID comment line is prepared once and included only in the branches where classId is
		// non-empty.
		String textClassID = "        <rdfs:comment>OID:"+classId+"</rdfs:comment> \n";
		
		// MIB names keep "Action" because the MIB branch relies on the suffix and on substrings
		// such as "Table", "Read" and "Write".
		if(className.contains("Action") && !ontType.equals("mib")) {
			String[] domainArr = className.split("Action");
			if(domainArr.length > 0) {
				className = domainArr[0];
			}
		}
		
		// In wsdl mode both the class and its parent end in "Action". For example, ("GetWeather",
		// "weather", "wsdl", "") gives GetWeatherAction as a subclass of #WeatherAction.
		if(ontType.equals("wsdl")) {
			
			if(!upperClass.contains("Action"))
				upperClass = upperClass + "Action";
			
			if(classId.equals("")) {
				classDefinition = "\n    <owl:Class rdf:ID=\""+className+"Action"+"\"> \n"+ 
				  	    		  			"        <rdfs:subClassOf rdf:resource=\""+"#"+upperClass+"\"/>\n" +
				  	    		  		"    </owl:Class>\n";
			}
			else {
				classDefinition = "\n    <owl:Class rdf:ID=\""+className+"Action"+"\"> \n"+ 
		  			    		  textClassID +
		  			    		  "        <rdfs:subClassOf rdf:resource=\""+"#"+upperClass+"\"/>\n" +
		  			    		  "    </owl:Class>\n";
			}
		}
		else if (ontType.equals("mib")) {
			// A MIB table with an OID gets an Action class under the network action ontology plus
			// an entity class named after the text following "Access". If the name contains "Read"
			// or "Write", this path returns an empty string.
			if(className.contains("Table")) {
				
				// Element 1 holds the text after "Access" and is read only when the name contains
				// "Access".
				String[] domainArr = className.split("Access");
				
				if(!classId.equals("")) {
					if(!className.contains("Read") && !className.contains("Write")) {
						classStatement = "\n    <owl:Class rdf:ID=\""+className+"Action"+"\"> \n"+ 
	    		  					"        <rdfs:subClassOf rdf:resource=\""+"http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#NetworkAction"+"\"/> \n" +
	    		  					textClassID+
	    		  				"    </owl:Class>\n";
						String upperMibClass = "http://ontology.ihmc.us/Computing/Network/NetworkEntity.owl#NetworkEntity";
						String mibClass = "";
						if(className.contains("Access")) {
							mibClass = "\n    <owl:Class rdf:ID=\""+domainArr[1]+"\"> \n"+ 
			    		  					"        <rdfs:subClassOf rdf:resource=\""+upperMibClass+"\"/> \n" +
			    		  					textClassID+
			    		  				"    </owl:Class>\n";
						} else {
							mibClass = "\n    <owl:Class rdf:ID=\""+className+"\"> \n"+ 
		    		  					"        <rdfs:subClassOf rdf:resource=\""+upperMibClass+"\"/> \n" +
		    		  					textClassID+
	    		  				"    </owl:Class>\n";
						}
						classDefinition = classStatement + "\n" + mibClass;
					}
				}
				else {
					// Without an OID only Read and Write classes are produced. A table name
					// containing neither returns just a newline.
					if(className.contains("Access")) {
						className = domainArr[1];
					}
					
					if(className.contains("Write")) {
						classDefinition = "\n    <owl:Class rdf:ID=\""+className+"\"> \n"+ 
			  					"        <rdfs:subClassOf rdf:resource=\""+"#"+upperClass+"\"/>\n" +
			  				"    </owl:Class>\n";
					}
					else if(className.contains("Read")) {
						classDefinition = "\n    <owl:Class rdf:ID=\""+className+"\"> \n"+ 
			  					"        <rdfs:subClassOf rdf:resource=\""+"#"+upperClass+"\"/>\n" +
			  				"    </owl:Class>\n";
					}
					classDefinition = classDefinition + "\n";
				}
			}
			else {
				
				// Non-table MIB objects: without an OID the Action class extends the given parent;
				// with an OID it extends the network action class and carries the OID comment.
				if(classId.equals("")) {
					classDefinition = "\n    <owl:Class rdf:ID=\""+className+"Action"+"\"> \n"+ 
					  	    		  			"        <rdfs:subClassOf rdf:resource=\""+"#"+upperClass+"\"/>\n" +
					  	    		  		"    </owl:Class>\n";
				}
				else {
					classDefinition = "\n    <owl:Class rdf:ID=\""+className+"Action"+"\"> \n"+ 
    		  					"        <rdfs:subClassOf rdf:resource=\""+"http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#NetworkAction"+"\"/> \n" +
    		  					textClassID+
    		  				"    </owl:Class>\n";
				}
			}
		}
		else {
			
			// Generic files: the parent keeps only the text before "Action", and the class keeps
			// its own name with no suffix added.
			if(upperClass.contains("Action")) {
				String[] domainArr = upperClass.split("Action");
				if(domainArr.length > 0) {
					upperClass = domainArr[0];
				}
			}
			
			if(classId.equals("")) {
				classDefinition = "\n    <owl:Class rdf:ID=\""+className+"\"> \n"+ 
						    		  	  "        <rdfs:subClassOf rdf:resource=\""+"#"+upperClass+"\"/>\n" +
						    		  	  "    </owl:Class>\n";
			}
			else {
				classDefinition = "\n    <owl:Class rdf:ID=\""+className+"\"> \n"+ 
						    		  	  textClassID+
						    		  	  "        <rdfs:subClassOf rdf:resource=\""+"#"+upperClass+"\"/>\n" +
						    		  	  "    </owl:Class>\n";
			}
		}

		return classDefinition;
	}
	
	/**
	 * Builds a Receive<name>Action class plus a has-property whose domain is the union of that
	 * class and the class named by mib_rangeVector. For example, ("ifIndex", "linkDown", id,
	 * "IfEntry", "xsd:int") gives ReceivelinkDownAction and hasifIndex, with range XMLSchema#int.
	 */
	protected String setTrapsDefinition(String mib_nameVector, String mib_operationName1, String classID, String mib_rangeVector, String mib_vector) {
		StringBuffer buffer = new StringBuffer();
		String textClassID = "";
		String trapsClassDefinition = "";
		String trapsHasDefinition = "";
		
		if(mib_vector.contains("xsd:")) {
			String[] domainArr = mib_vector.split("xsd:");
			if(domainArr.length > 0) {
				// A "xsd:" range is mapped into the XML Schema namespace, e.g. "xsd:string"
				// becomes ".../XMLSchema#string". Any other range is used as a local "#"
				// reference.
				mib_vector = "http://www.w3.org/2001/XMLSchema#"+domainArr[1];
			}
		} else {
			// The range is treated as a local class of this ontology.
			mib_vector = "#"+mib_vector;
		}	
		
		textClassID = "        <rdfs:comment>OID:"+classID+"</rdfs:comment> \n";
		
		trapsClassDefinition = "\n    <owl:Class rdf:ID=\""+"Receive"+mib_operationName1+"Action"+"\"> \n"+ 
						"        <rdfs:subClassOf rdf:resource=\""+"http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#NetworkAction"+"\"/> \n" +
						textClassID+
					"    </owl:Class>\n";;

		trapsHasDefinition = "\n    <owl:ObjectProperty rdf:ID=\""+"has"+mib_nameVector+"\"> \n"+
								 "         <rdfs:domain>\n" +
								 "            <owl:Class>\n" +
								 "               <owl:unionOf rdf:parseType=\""+"Collection"+"\"> \n"+
								 "                  <owl:Class rdf:about=\""+"#"+"Receive"+mib_operationName1+"Action"+"\"/> \n"+
								 "                  <owl:Class rdf:about=\""+"#"+mib_rangeVector+"\"/> \n"+
								 "               </owl:unionOf>\n" +
								 "            </owl:Class>\n" +
								 "         </rdfs:domain>\n" +
								 "       <rdfs:range rdf:resource=" + "\""+mib_vector+"\""+"/> \n"+ 
								 "    </owl:ObjectProperty> \n";
		
		buffer.append(trapsClassDefinition);
		buffer.append(trapsHasDefinition);
		return buffer.toString();
	}
	
	/**
	 * The parent (ownerName) is used as given, normally an already expanded IRI. A prefixed
	 * operation name "p:Op" gives a class about ownerVal#Op, and an unprefixed one gives "#" plus
	 * the name.
	 */
	protected String setSuperClassDefinitionForOps(String operationName, String ownerKey, String ownerVal, String ownerName) {
		String classDefinition = null;
		
		if(operationName.contains(":")) {
			String[] resultParts = operationName.split(":");
			if(resultParts.length > 1) {
				String objectName = resultParts[1];
				classDefinition = "\n    <owl:Class rdf:about=\""+ownerVal+"#"+objectName+"\"> \n"+ 
					  	    		  			"        <rdfs:subClassOf rdf:resource=\""+ownerName+"\"/>\n" +
					  	    		  		"    </owl:Class>\n";
			}
		}
		else {
			classDefinition = "\n    <owl:Class rdf:about=\""+"#"+operationName+"\"> \n"+ 
	  			    		  			"        <rdfs:subClassOf rdf:resource=\""+ownerName+"\"/>\n" +
	  		    		  		"    </owl:Class>\n";
		}
		
		return classDefinition;
	}
	
	
	/**
	 * Used to create the main header for the Ontology.
	 * 
	 * @param namespace Namespace of the generated ontology
	 * @return String containing main header, empty unless fileType and extValue are empty
	 */
	protected String setOntologyHeader(String namespace, String fileType, String extValue, String className) {
		String ontologyHeader = "";
		
		// init always passes two empty strings, so the header is always produced. rdf:ID values
		// written later resolve against the namespace plus "#" declared here.
		if(fileType.equals("") && extValue.equals("")) {
			ontologyHeader = "<?xml version='1.0'?>\n" +
							 "<!--OWL Language, version 08/2003-->\n" +
							 "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" \n" +
							 "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" \n" +
							 "    xmlns:owl=\"http://www.w3.org/2002/07/owl#\"\n" +
							 "    xmlns=\""+ namespace +"#\"> \n";										
		}

		return ontologyHeader;
	}
	
	/**
	 * Used to create the imports header for the ontology.
	 * 
	 * @param str Name of the ontology being imported
	 * @return String containing the import
	 */
	protected String setOntologyImports(String str) {
		
		// The eight-space indent places the line inside the owl:Ontology element that init opens.
		String ontologyImports = "        <owl:imports rdf:resource=\""+ str +"\"/>\n";
		
		return ontologyImports;
	}
	
	/**
	 * Used to create the top-level class definition of the service.
	 * 
	 * @param str Name of the service
	 * @param format Name of the upper ontology
	 * @param fileType Type of the source file
	 * @return String containing the class definition
	 */
	protected String setSuperClassDefinition(String str, String format, String fileType) {
		
		String superClassDefinition = "";
		// Both names are capitalized first. For example, ("weather", "Action", "wsdl") gives
		// WeatherAction as a subclass of the Action class in the upper ontology named by format.
		String superClassName = printCapitalized(str);
		String owlName = printCapitalized(format);
		
		if(fileType.equals("wsdl")) {
			if(!superClassName.contains("Action"))
				superClassName = superClassName + "Action";
			
			superClassDefinition = "\n    <owl:Class rdf:ID=\""+superClassName+"\"> \n"+
											   "        <rdfs:subClassOf rdf:resource=\"http://ontology.ihmc.us/"+owlName+".owl#"+"Action"+"\"/>\n" +
											   "    </owl:Class>\n";
		}
				
		else {
			// For other file types the name loses any text from "Action" on, and the class extends
			// LogicalEntity in the upper ontology named by format.
			if(superClassName.contains("Action")) {
				String[] domainArr = superClassName.split("Action");
				if(domainArr.length > 0) {
					superClassName = domainArr[0];
				}
			}
			
			superClassDefinition = "\n    <owl:Class rdf:ID=\""+superClassName+"\"> \n"+
					   "        <rdfs:subClassOf rdf:resource=\"http://ontology.ihmc.us/"+owlName+".owl#"+"LogicalEntity"+"\"/>\n" +
					   "    </owl:Class>\n";
		}
		
		return superClassDefinition;
		
	}
	
	/**
	 * Builds a restriction on propertyName for the class objectName. A max value alone gives
	 * maxCardinality, a min value alone gives minCardinality, and anything else gives both. For
	 * example, max "1" with min "0" gives min 0 and max 1.
	 */
	protected String setCardinality(String objectName, String propertyName, String maxValue, String minValue, String ontologyType) {
		
		String cardinalityString = "";
		
		// Outside wsdl mode the class name is cut before "Action", so the restriction names the
		// same class that the non-wsdl class definitions produce.
		if(!ontologyType.equals("wsdl")) {
			if(objectName.contains("Action")) {
				String[] domainArr = objectName.split("Action");
				if(domainArr.length > 0) {
					objectName = domainArr[0];
				}
			}
		}
		
		if(!maxValue.equals("") && minValue.equals("")) {
			cardinalityString =  "\n    <owl:Class rdf:ID=\""+objectName+"\"> \n"+
						         "             <rdfs:subClassOf>"+"\n"+
						         "                <owl:Restriction>"+"\n"+
						         "                    <owl:onProperty rdf:resource=\""+"#"+propertyName+"\""+"/>\n" +
						         "                    <owl:maxCardinality>"+ maxValue+ "</owl:maxCardinality>\n" +
						         "                </owl:Restriction>\n" +
						         "            </rdfs:subClassOf>\n"+
						         "      </owl:Class>\n";
		}
		else if(maxValue.equals("") && !minValue.equals("")) {
			cardinalityString =  "\n   <owl:Class rdf:ID=\""+objectName+"\"> \n"+
						         "             <rdfs:subClassOf>"+"\n"+
						         "                <owl:Restriction>"+"\n"+
						         "                    <owl:onProperty rdf:resource=\""+"#"+propertyName+"\""+"/>\n" +
						         "                    <owl:minCardinality>"+ minValue+ "</owl:minCardinality>\n" +
						         "                </owl:Restriction>\n" +
						         "            </rdfs:subClassOf>\n"+
						         "      </owl:Class>\n";
		}
		else {
			cardinalityString = "\n    <owl:Class rdf:ID=\""+objectName+"\"> \n"+
								"             <rdfs:subClassOf>"+"\n"+
								"                <owl:Restriction>"+"\n"+
								"                    <owl:onProperty rdf:resource=\""+"#"+propertyName+"\""+"/>\n" +
								"                    <owl:minCardinality>"+ minValue+ "</owl:minCardinality>\n" +
								"                    <owl:maxCardinality>"+ maxValue+ "</owl:maxCardinality>\n" +
								"                </owl:Restriction>\n" +
								"             </rdfs:subClassOf>\n"+
								"      </owl:Class>\n";
		}
		
		return cardinalityString;
	}
	
	
	/**
	 * Used to create an enumeration of individuals.
	 * 
	 * @param objectName Name of the enumeration
	 * @param enumVector Values of the enumeration
	 * @return String containing the enumeration
	 */
	protected String setSimpleTypes(String objectName, Vector<String> enumVector) {
		
		StringBuffer simpleTypesDefinition = new StringBuffer();
		
		// Both branches produce the same oneOf structure and differ only in indentation. Each
		// value becomes an individual "#" plus the value, and an empty vector gives an empty
		// collection.
		if(this._fileType.equals("mib")) {
			simpleTypesDefinition.append("\n   <owl:Class rdf:ID=\""+objectName+"\">");
			simpleTypesDefinition.append("\n          <owl:oneOf rdf:parseType="+"\"Collection\""+">");
			
			Iterator objNames = enumVector.iterator();
			while(objNames.hasNext()) {
				String nameVal = (String) objNames.next();
				simpleTypesDefinition.append("\n               <owl:Thing rdf:about=\"#"+nameVal+"\"/>");
			}
			simpleTypesDefinition.append("\n          </owl:oneOf>");
			simpleTypesDefinition.append("\n   </owl:Class>\n");
		}
		else {
			simpleTypesDefinition.append("\n   <owl:Class rdf:ID=\""+objectName+"\">");
			simpleTypesDefinition.append("\n   <owl:oneOf rdf:parseType=\"Collection\">");
			Iterator objNames = enumVector.iterator();
			while(objNames.hasNext()) {
				String nameVal = (String) objNames.next();
				simpleTypesDefinition.append("\n        <owl:Thing rdf:about=\"#"+nameVal+"\"/>");
			}
			simpleTypesDefinition.append("\n   </owl:oneOf>");
			simpleTypesDefinition.append("\n   </owl:Class>\n");
		}
		
		return simpleTypesDefinition.toString();
	}

	/**
	 * Used to create indicate the end of the OWL file
	 * 
	 * @return String containing the final definition
	 */
	protected String setFinalStatement() {
		
		String superClassDefinition = "";
		
		// Must be the last text in the buffer, because it closes the rdf:RDF element opened by
		// setOntologyHeader.
		superClassDefinition = "\n</rdf:RDF>";
		
		return superClassDefinition;
	}
	
	/**
	 * Function used to print out the WSDL data attribute in textual form.
	 * 
	 * @param str String to be processed
	 * @return Capitalized string of the original WSDL attribute
	 */
	protected String printCapitalized(String str){
		
	    StringBuffer result = new StringBuffer(str.length());
	    
	    // The string is split on single whitespace characters and the words are rejoined with
	    // single spaces, each with its first character upper-cased. For example, "get weather"
	    // gives "Get Weather".
	    String[] words = str.split("\\s");
	    if (words.length > 0) {
	       for (int i=0,l=words.length;i<l;++i) {
	          if (i > 0) result.append(" ");      
	          result.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
	          
	       }
	    }
	    return result.toString();
	}
	
	/**
	 * Splits an access string on "-" when it mentions write or read. For example, "read-write"
	 * gives ["read", "write"] and "read-only" gives ["read", "only"], which is then cut to
	 * ["read"]. Any other string, such as "not-accessible", is returned whole as a single element.
	 */
	public String[] parseMibAccessStr(String str) {
		String[] arrVal = null;
		
		if(str.contains("write")) {
			// The preallocated array is replaced at once by the result of split, so its size has
			// no effect.
			String[] mibArr = new String[str.length()];
			mibArr = str.substring(0,str.length()).split("-");
			arrVal = mibArr;
		}
		else if(str.contains("read")) {
			String[] mibArr = new String[str.length()];
			mibArr = str.substring(0,str.length()).split("-");
			arrVal = mibArr;
		}
		else {
			String mibStr = str.substring(0, str.length());
			String[] mibArr = new String[1];
			mibArr[0] = mibStr;
			arrVal = mibArr;
		}
		
		if(arrVal.length > 0) {
			// Only a second part equal to "only" (in any case) triggers the trim, so "write-only"
			// also becomes ["write"].
			if(arrVal.length > 1 && arrVal[1].equalsIgnoreCase("only")) {
				String[] inArr = new String[1];
				inArr[0] = arrVal[0];
				return inArr;
			}
			else {
				return arrVal;
			}
		} 
		else {
			return new String[0];
		}
		
	}
}
