/*
 * Walks a parsed Mibble MIB and turns its imports and symbols into one ServicesObject. That object
 * holds a map from module names to ontology URLs, one OperationsObject per handled type symbol,
 * table and scalar, and a map from each type symbol's name to its enumeration labels. init, run
 * from the constructor, makes a single pass over the symbols. A table column can match only
 * textual conventions recorded earlier in that pass. parseMibAccessStr turns SNMP access strings
 * into parameter names, and getOwlDataTypes maps SMI type names to XSD names.
 */
package kaos.tools.webServiceTool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibImport;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpNotificationGroup;
import net.percederberg.mibble.snmp.SnmpNotificationType;
import net.percederberg.mibble.snmp.SnmpObjectGroup;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpTextualConvention;
import net.percederberg.mibble.snmp.SnmpTrapType;
import net.percederberg.mibble.snmp.SnmpType;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.StringType;

public class MIBFilesHandler {
	
	/**
	 * Parsed MIB from the constructor; init reads its name, imports and symbols.
	 */
	protected Mib _mib;
	/**
	 * Created empty here; init fills its own local textual-convention map and never writes to this
	 * field.
	 */
	protected HashMap<String,Vector> _textualConvMap;
	
	public MIBFilesHandler(Mib mib){
		_mib = mib;
		_textualConvMap = new HashMap<String,Vector>();
		// The map init returns is discarded at this call.
		init();
	}

	/**
	 * Builds the service description for _mib and returns it in a map whose only key is the MIB
	 * name. Every OperationsObject created here receives a reference to the same parameters map,
	 * which grows as symbols are processed.
	 */
	protected Map<String,ServicesObject> init(){
		
		ServicesObject sObject;
		Map querySoMap;
		String sName = _mib.getName();
		// For a MIB named IF-MIB this yields ".../services/IF-MIB.owl".
		String servicesUrl = "http://ontology.example/services/" + sName + ".owl";
		String sRootName = "KaosAction";
		String sRootUrl = "http://ontology.example/Action.owl";
		// Module name to ontology URL, starting with the root action entry.
		Map serviceImports = new Hashtable();
		serviceImports.put(sRootName, sRootUrl);

		//Get all imports
		Collection imports = _mib.getAllImports();
		// Symbol names per imported module; this map stays local to init.
		HashMap<String, Vector> importMap = new HashMap<String,Vector>();
		if(imports.size() > 0){
			for (Iterator i = imports.iterator(); i.hasNext();) {//import start
				MibImport mibImport = (MibImport) i.next();
				Vector imSymbols = new Vector();
				Collection<String> classSet = mibImport.getAllSymbolNames();
				for(Object sym : classSet){
					String sym1 = sym.toString();
					imSymbols.addElement(sym1);
				}
				importMap.put(mibImport.getName(), imSymbols);
				// An import named SNMPv2-SMI maps to ".../mib/SNMPv2-SMI.owl". A second import
				// with the same name overwrites the first entry.
				serviceImports.put(mibImport.getName(), "http://ontology.example/Computing/Network/mib/" + mibImport.getName() + ".owl");
				
			}//import end
		}
		Map operationsPropMap = new Hashtable();
		Map paramsMap;
		OperationsObject operationObj;
		// Type-symbol name to enumeration labels. Every type symbol gets an entry, which is empty
		// unless the symbol is a textual convention with named integer or bit values.
		Map textualConvMap = new HashMap();
		
		Collection symbolList = _mib.getAllSymbols();
		// Shared by every OperationsObject built below and keyed by symbol name, so each operation
		// sees the parameters of all symbols added before or after it.
		Map tableOperationsParamsMap = new Hashtable();
		// These carry values over from one symbol to the next, because they are not reset per
		// iteration.
		String oName = "", oAccessSuper="";
		TableDataObject tdObject=null;
		Map oSeqMap = null;
		Vector<Object> oSequence = null;

		if(symbolList.size() > 0){//SymbList Start
			for (Iterator i = symbolList.iterator(); i.hasNext();) { //symbListLoop Start
				MibSymbol symbol = (MibSymbol) i.next();
				// tablesVec is new and empty for each symbol and nothing adds to it, so the check
				// on it in the scalar branch is never true.
				paramsMap = new Hashtable();
				Vector tablesVec = new Vector();
				String symName = "";
				String oId = "";

				if (symbol instanceof MibTypeSymbol) {
					symName = symbol.getName();
					Vector wsdlVector = new Vector();
					Vector paramVector = new Vector();
					Vector owlPropertiesVector = new Vector();					
					Vector owlRangesVector = new Vector();
					Vector seqVector = new Vector();				
					MibType mType = ((MibTypeSymbol) symbol).getType();
					
					//SequenceOfType
					if(mType instanceof SequenceOfType){
						SequenceOfType sqType = (SequenceOfType) mType;
						
					}//SequenceOfType End
					
					else if (mType instanceof SnmpTrapType) {//SnmpTrapType Start
						SnmpTrapType sTrapType = (SnmpTrapType) mType;
						String tName = sTrapType.getName();
						System.out.println("**Type Trap name: " + tName);

						// --Get variables within Trap begins		
						for (Object trapVariable : sTrapType.getVariables()) {
							
							
						}
						// --Get variables within Trap ends
					}//SnmpTrapType End
					
					else if (mType instanceof SnmpNotificationType) { //SnmpNotificationType Start
						System.out.println("**Type is SnmpNotificationType:  " + mType);
						
					}//SnmpNotificationType End
					
					else if (mType instanceof SnmpObjectGroup) {//SnmpObjectGroup Start
						System.out.println("**Type is SnmpObjectGroup:  " + mType);						
					}//SnmpObjectGroup End
					
					else if (mType instanceof SnmpNotificationGroup) {//SnmpNotificationGroup Start
						System.out.println("**Type is SnmpNotificationGroup:  " + mType);
					}//SnmpNotificationGroup End
					
					// This is a separate if rather than part of the chain above, so the
					// textual-convention check runs whatever that chain matched.
					if (mType instanceof SnmpTextualConvention) {//SnmpTextualConvention
						SnmpTextualConvention sTextualConv = (SnmpTextualConvention) mType;

						// Collects the labels of the underlying syntax. For example, INTEGER {
						// up(1), down(2) } gives ["up", "down"].
						Vector convVector = getMIBTextualConventions(sTextualConv.getSyntax());					
	
						if(!convVector.isEmpty()){
							for (Iterator it = convVector.iterator(); it.hasNext();){
								String val = (String) it.next();
								seqVector.addElement(val);
							}						
						}//Convention enum set

					}//SnmpTextualConvention					
					
					
					//Store operation parameters 
					textualConvMap.put(symbol.getName(), seqVector);
					// Nothing fills these vectors in the type-symbol branch, so every type symbol
					// gets the placeholder parameter "NoAttribute" with type "NoType".
					if (paramVector.isEmpty() && wsdlVector.isEmpty()) {
						paramVector.addElement("NoAttribute");
						owlPropertiesVector.addElement("NoAttribute");
						
						wsdlVector.addElement("NoType");
						owlRangesVector.addElement("NoType");
					}
					ParametersObject pObj = new ParametersObject(paramVector,wsdlVector, owlPropertiesVector, owlRangesVector, new Vector(), new Vector(), new Vector());
					tableOperationsParamsMap.put(symbol.getName(), pObj);
					symName = symbol.getName();
					// Both operation names are the symbol name, and the object ID is empty because
					// oId is reset per symbol.
					operationObj = new OperationsObject(symbol.getName(),symName, sName, tableOperationsParamsMap, oId);

				operationsPropMap.put(symbol.getName(), operationObj);
					
				}// MibTypeSymbol //else part of typeSymbol
				
				// MibValueSymbol Start
				else if (symbol instanceof MibValueSymbol) {
					MibValueSymbol mValueSymbol = (MibValueSymbol) symbol;
					
					//Store operation parameters 
					Vector paramVector = new Vector();
					Vector wsdlVector = new Vector();
					Vector pVector = new Vector();
					Vector rVector = new Vector();
					Vector seqVector = new Vector();
					
					String access = "";
					String symName2 = "";
					
					// A table's children are its row entries, and each entry's children are the
					// columns; all columns of all rows are merged below.
					if (mValueSymbol.isTable()){//table start
						MibValueSymbol[] table = mValueSymbol.getChildren();
						String tName = mValueSymbol.getName();

						if (table.length > 0) {//table loop start
							for(int k = 0; k<table.length; k++){
								MibValueSymbol tEntry = null;
								MibValueSymbol rowValueSymbol = table[k];
								MibValueSymbol[] rowElements = rowValueSymbol.getChildren();
								if (rowElements.length > 0) {//elementList Start
									for( int l=0; l<rowElements.length; l++){
										tEntry = rowElements[l];									
										MibType rowType = rowElements[l].getType();
										// Each column must have an SnmpObjectType, or this cast
										// throws ClassCastException.
										SnmpObjectType rowTypeObj = (SnmpObjectType) rowType;
										MibType snmpType = rowTypeObj.getSyntax();
										// Only integer columns add to seqVector, so seqVector can
										// be shorter than paramVector when a table also has string
										// or other columns.
										if (snmpType instanceof IntegerType) {//intType Start
											MibValueSymbol[] mibArray = ((IntegerType) snmpType).getAllSymbols();
											Vector tmpVector = new Vector();
											for (int m = 0; m < mibArray.length; m++) {
												String elem = mibArray[m].getName();
												tmpVector.addElement(elem);
											}//for
											
											//Load in values from textualConvMap
											if(tmpVector.size() > 0){
												Set tempSet = textualConvMap.keySet();
												String seqType = getOwlDataTypes("INTEGER");
												for (Iterator it = tempSet.iterator(); it.hasNext();){
													String key = (String) it.next();
													// Vector.equals compares element by element in
													// order, so the same labels in a different order do
													// not match.
													if(textualConvMap.get(key).equals(tmpVector))
														seqType = key;
												}
												seqVector.addElement(seqType);
												
												
											}else{seqVector.addElement(getOwlDataTypes(((SnmpObjectType) rowType).getSyntax().getName()));}
	
										}//intType End
										
										else System.out.println("------Table snmp obj type Else: " +snmpType.getName());
										// This is overwritten for each column, so after the loops
										// it holds the last column's OID, which becomes the table
										// operation's object ID.
										oId = tEntry.getValue().toObject().toString();
										paramVector.addElement(tEntry.getName());
										pVector.addElement(tEntry.getName());
										// An accessible column stores its access string, for
										// example "read-only", as both WSDL type and range. A
										// not-accessible column stores its syntax's XSD name
										// instead, for example INTEGER becomes xsd:int.
										String tmpAccess = rowTypeObj.getAccess().toString();										
										if(tmpAccess != null && !tmpAccess.equalsIgnoreCase("not-accessible")){
											wsdlVector.addElement(tmpAccess);
											rVector.addElement(tmpAccess);
										}
										else{
											tmpAccess = getOwlDataTypes(rowTypeObj.getSyntax().getName());
											wsdlVector.addElement(tmpAccess);
											rVector.addElement(tmpAccess);
										}
	
									}//for Loop
									
								}//tables inner End(elementList)
							}//tables for loop
						}//main table End (tables loop)
						// One ParametersObject, keyed by the table name, holds every column of the
						// table.
						ParametersObject pObj = new ParametersObject(paramVector, wsdlVector, pVector, rVector, new Vector(), new Vector(), seqVector);
						tableOperationsParamsMap.put(mValueSymbol.getName(), pObj);
						symName = symbol.getName();
						// A table with an empty name is given parameters but no operation.
						// Otherwise ifTable, for example, yields the action "AccessifTableAction".
						if(tName.equals("")){
						}
						else
						{
							oName = "Access"+mValueSymbol.getName()+"Action";
							operationObj = new OperationsObject(symName, oName, sName, tableOperationsParamsMap, oId);
							operationsPropMap.put(mValueSymbol.getName(), operationObj);							
						}
					}//table end
					
					else if (mValueSymbol.isScalar()) {
						
						//----- Populate Operations Array---------------										
						symName2 = mValueSymbol.getName();
						String oId2 = mValueSymbol.getValue().toObject().toString();
						// The scalar's type must be an SnmpObjectType, or this cast throws
						// ClassCastException.
						SnmpObjectType snmpObjectType = (SnmpObjectType) mValueSymbol.getType();

						if (snmpObjectType == null){
						System.out.println("*SnmpObjectType is null");
						}
						else {
							String access2 = snmpObjectType.getAccess().toString();
							access = access2;
						}
						
						oName = "Access"+mValueSymbol.getName()+"Action";						
						oAccessSuper = sName;
						
						// The access string becomes the parameter names, and each name goes into
						// all four vectors. For example, "read-write" gives read and write, and
						// "read-only" gives read.
						if(access != null && !access.equals("")){
							
							String[] strArray = parseMibAccessStr(access);
							if(strArray.length > 1 ){									
								for (int c=0; c<strArray.length; c++){
										paramVector.addElement(strArray[c]);
										pVector.addElement(strArray[c]);
										wsdlVector.addElement(strArray[c]);
										rVector.addElement(strArray[c]);
									
								}
								}
							else{									
									paramVector.addElement(strArray[0]);
									pVector.addElement(strArray[0]);
									wsdlVector.addElement(strArray[0]);
									rVector.addElement(strArray[0]);								
							}
							ParametersObject pObj = new ParametersObject(paramVector, wsdlVector, pVector, rVector, new Vector(), new Vector(), new Vector());
							
							if(pObj != null){														
										// tablesVec is always empty here, so scalar parameters go
										// into the shared map and paramsMap is not used.
										if(!tablesVec.contains(symName2)){
											tableOperationsParamsMap.put(symName2, pObj);
										}
										else {
											paramsMap.put(symName2, pObj);
											
										}
									}
							// The MIB name becomes the action's super class name.
							operationObj = new OperationsObject(symName2, oName, oAccessSuper, tableOperationsParamsMap, oId2);
							operationsPropMap.put(symName2, operationObj);
						}
						
					}//scalar End
					
					else {
					/* - The MibValue symbol is neither a SNMP- table nor a scalar 
					 * - It is of type SnmpTrapType, SnmpObjectGroup etc */
					
					symName2 = mValueSymbol.getName();
					MibType tmpType = mValueSymbol.getType();
					// Only NOTIFICATION-TYPE values are inspected, and only by printing. No
					// parameters or operation are stored for them.
					if(tmpType.getName().equals("NOTIFICATION-TYPE")){//NOTIFICATION TYPE Start
						String oId2 = mValueSymbol.getValue().toObject().toString();						
						System.out.println("------ASymbName:trap: " + symName2 +" .Object ID:no scalar: "+ oId2);
						

						if(tmpType instanceof SnmpObjectType){						
							String cId2 = mValueSymbol.getValue().toObject().toString();
							SnmpType snmpTrapObjType = (SnmpType)mValueSymbol.getType();
							if(snmpTrapObjType != null) {
								System.out.println("**Type is Snmp ObjectType:  " + snmpTrapObjType);									
							}
							SnmpObjectType trapObj = (SnmpObjectType) snmpTrapObjType;
							if(snmpTrapObjType instanceof SnmpTrapType){
								SnmpTrapType sTrapType = (SnmpTrapType) snmpTrapObjType;
								String tName = sTrapType.getName();
								System.out.println("**Type Trap name: " + tName);
								for (Object mValueSymbol1 : sTrapType.getVariables()) {
									MibValueSymbol trapVariable = (MibValueSymbol) mValueSymbol1;
									System.out.println("**Trap list name: " + mValueSymbol1.toString());
								}
							}									
						}

						oName = symName2;
						oAccessSuper = sName;
					}//NOTIFICATION TYPE END

					else {//NOTIFICATION TYPE not found
							System.out.println("------No Scalar NOTIFICATION-TYPE:name: " + mValueSymbol.getName());
					}
				}//Not Table or Sclar
			}//mValueSymbol

			else System.out.println("**NO MibValue No Mibtype Symbol---->: " +symbol.getName());						
			}//SymbListLoop
		}//SymbList
		

		// The textual-convention map passed here is the local one built above.
		sObject = new ServicesObject(sName, servicesUrl, serviceImports, operationsPropMap,null, sRootName, sRootUrl, textualConvMap);
		querySoMap = new Hashtable();
		querySoMap.put(_mib.getName(), sObject);
		
		return querySoMap;
	}
	
	/**
	 * Turns an SNMP access string into parameter names by splitting on "-" and dropping an "only"
	 * suffix. "read-write" gives [read, write], "read-only" gives [read], "write-only" gives
	 * [write], and "not-accessible" contains neither read nor write, so it is returned whole as
	 * one element.
	 */
	public String[] parseMibAccessStr(String strAccess){
		String[] strAccessArray = null;
		
		if(strAccess.contains("write")){
			 strAccessArray = new String[strAccess.length()];
			 // split replaces the array allocated on the line above; the substring covers the
			 // whole string.
			 strAccessArray = strAccess.substring(0, strAccess.length()).split("-");
		}
		else if(strAccess.contains("read")){
			strAccessArray = new String[strAccess.length()];
			strAccessArray = strAccess.substring(0, strAccess.length()).split("-");			
		}
		else {
			String access = strAccess.substring(0, strAccess.length());
			strAccessArray = new String[1];
			strAccessArray[0] = access;
		}			
		if(strAccessArray.length>0){
			// Only the second element is checked, so a third element after "only" would also be
			// dropped.
			if(strAccessArray.length > 1 && strAccessArray[1].equalsIgnoreCase("only")){
				String[] tempArray = new String[1];
				tempArray[0] = strAccessArray[0];
				return tempArray;
			}
			else return strAccessArray;			
		}
		else
			return new String[0];
	}//StrAccess Parse
	/**
	 * Print the object type information
	 * 
	 * @param type the type to print
	 */
	protected void getSnmpObjectType(SnmpObjectType type) {
		// Prints the object type's attributes to standard output and returns nothing.
		System.out.println("**SYNTAX: " + type.getSyntax());
		if (type.getUnits() != null) {
			System.out.println("**UNITS: " + type.getUnits());
		}
		System.out.println("**ACCESS: " + type.getAccess());
		if (type.getDescription() != null) {
		}
		if (type.getReference() != null) {
			System.out.println("**REFERENCE: " + type.getReference());
		}
		if (type.getIndex() != null && type.getIndex().size() > 0) {
			System.out.println("**INDEX: " + type.getIndex());
		}
		if (type.getAugments() != null) {
			System.out.println("**AUGMENTS: " + type.getAugments());
		}
		if (type.getDefaultValue() != null) {
			System.out.println("**DEFVAL: " + type.getDefaultValue());
		}
	}

	/**
	 * Returns the named values of an integer or bit-set type in declaration order. String types
	 * and any other type give an empty vector.
	 */
	protected Vector<String> getMIBTextualConventions(MibType mType) {
		
		Vector enumNames = new Vector();
		
		if (mType instanceof IntegerType) {//Textual Conventions IntegerSet..Enum.
			MibValueSymbol[] symb = ((IntegerType) mType).getAllSymbols();
			if (symb.length > 0) {
				for (MibValueSymbol mibValueSymbol : symb) {
					String elem = mibValueSymbol.getName();
					enumNames.addElement(elem);
				}	
			}			
		} 
		
		else if (mType instanceof BitSetType) {
			MibValueSymbol[] mArray = ((BitSetType) mType).getAllSymbols();
			
			if (mArray.length > 0) {
				for (MibValueSymbol mibValueSymbol : mArray) {
					String elem = mibValueSymbol.getName();
					enumNames.addElement(elem);			
				}
			}
		} 
		
		else if (mType instanceof StringType) {
			StringType strType = (StringType) mType;
			if (strType.hasConstraint()) {
				Constraint mConstraint = strType.getConstraint();
				
			}			
		}
		
		else {
			System.out.println("**Unknown textual convention type**");
		}
			
			return enumNames;		

	}
	/**
	 * Comparison ignores case, so "Integer" also gives "xsd:int". Any other name, for example
	 * "DisplayString", is returned unchanged.
	 */
	protected String getOwlDataTypes(String dType){
		String owlDT = "";
		if(dType.equalsIgnoreCase("INTEGER")){
			owlDT = "xsd:int";
		}
		else if (dType.equalsIgnoreCase("OCTET STRING")){
			owlDT = "xsd:string";
		}
		else owlDT = dType;
		
		return owlDT;
	}
	/**
	 * Returns the constraint of the specified type.
	 * 
	 * @param type the type to check
	 * 
	 * @return the type constraint, or null if the type has no
	 *         constraint
	 */
	private Constraint getConstraint(MibType type) {
		if (type instanceof IntegerType) {
			return ((IntegerType) type).getConstraint();
		} 
		
		else if (type instanceof BitSetType) {
			return ((BitSetType) type).getConstraint();
		} 
		
		else if (type instanceof StringType) {
			return ((StringType) type).getConstraint();
		} 
		
		else if (type instanceof SnmpTextualConvention) {
			// Recurses through the textual convention's syntax, so nested conventions resolve to
			// the constraint of their base type.
			return getConstraint(((SnmpTextualConvention) type).getSyntax());
		} 
		
		else {
			return null;
		}
	}
	
	//Sequence Type Object
	public class SequenceTypeObject{
		protected String _stName;
		protected String _seqName;
		protected String _seqType;
		
		public SequenceTypeObject(String stName, String seqName, String seqType){
			_stName = stName;
			_seqName = seqName;
			_seqType = seqType;
		}
	}

	//TableData Object
    public class TableDataObject{
	   protected String _stName;
	   /**
	    * The initial empty map is replaced by the constructor argument, which is stored by
	    * reference.
	    */
	   protected HashMap<String, Vector> _tableDataTypes = new HashMap<String, Vector>();
	
	   public TableDataObject(String stName, HashMap<String,Vector> tableDataTypes){
		   _stName = stName;
		   _tableDataTypes = tableDataTypes;
	   }
    }
}
