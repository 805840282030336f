/*
 * Turns a parsed Mibble MIB into one ServicesObject that describes operations over its scalars,
 * tables and notifications, and returns it in a map keyed by the MIB name. init walks the MIB's
 * symbols once, in the order getAllSymbols returns them. Type symbols go to textual-convention
 * extraction, OBJECT-TYPE scalars and tables go to parseScalarData and parseTableData, and
 * NOTIFICATION-TYPE symbols go to parseTrapsData. These steps share instance maps of OIDs, scalar
 * types, table parameters and textual conventions that init resets, so a notification can only
 * resolve objects already handled earlier in the same pass. Value lists are matched by content so
 * an existing type name is reused instead of a new one being made. At the end, each imported and
 * action ontology link is probed over the network, and any unreachable ones are reported in a
 * Swing dialog.
 */
package kaos.tools.webServiceTool;

import java.io.BufferedInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibImport;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpNotificationType;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpTextualConvention;
import net.percederberg.mibble.snmp.SnmpType;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.StringType;

/**
 * Holds one Mib and the lookup maps built while converting it; every call to init rebuilds all of
 * the maps from scratch.
 */
public class MIBFilesParser
{
	/**
	 * MIB being converted; set once by the constructor and read by init for its name, imports and
	 * symbols.
	 */
	protected Mib _mib = null;
    /**
     * Symbol name to the string form of its OID value; type symbols get an empty string.
     * parseTrapsData matches notification objects against these values, so a symbol must be
     * recorded here before any notification that refers to it is parsed.
     */
    protected HashMap<String, String> _objectIDsMap = null;
    /**
     * Table name to its ParametersObject, whose vectors hold one entry per column in column order;
     * trap parsing looks up columns by that shared position.
     */
    protected HashMap<String, ParametersObject> _mapOfTables = null;
    /**
     * Keys are '<symbol>Type' and values are lists: either enum label names or a single OWL or MIB
     * type name. Scalars and enumerated table columns fill it, and it is searched by content so
     * that identical label lists reuse one name.
     */
    protected HashMap<String, Vector> _mapOfScalars = null;
    /**
     * Scalar name, without the Type suffix, to its ParametersObject; only scalars with a non-empty
     * access string are added.
     */
    protected HashMap<String, ParametersObject> _mapOfScalarObjects = null;
    /**
     * Textual convention name to its value list, plus enumerated scalars stored under
     * '<name>Type'. When a name is needed for a label list, this map is searched by content before
     * _mapOfScalars.
     */
    protected HashMap<String,Vector> _textualConvMap = null;
	
    /**
     * Only stores the MIB; no map exists until init runs, so the parse helpers must not be called
     * before it or they fail on null maps.
     */
    public MIBFilesParser(Mib mib) {
    	_mib = mib;
    }
    /**
     * Builds the service description in one pass. For example, a MIB named X that imports A and B
     * yields importedOntologies keys KaosAction, A and B, and a result map with one entry under X.
     */
    public Map<String, ServicesObject> init() {
    	// Resets every shared map so that a repeated call does not mix in results from an earlier
    	// run.
    	_textualConvMap = new HashMap<String,Vector>();
    	_objectIDsMap = new HashMap<String, String>();
    	_mapOfTables = new HashMap<String, ParametersObject>();
    	_mapOfScalars = new HashMap<String, Vector>();
    	_mapOfScalarObjects = new HashMap<String, ParametersObject>();
    	String mibName = _mib.getName();
		String KaosOntLink = "http://ontology.mibtool.example/Computing/Network/mib/"+mibName+".owl";
		// Ontology name to link. The action ontology is always put first and each import adds one
		// entry, so this map is never empty when checkIfImportedOntologiesExists probes it.
		Map importedOntologies = new Hashtable();
		String defaultActionName = "KaosAction";
		String actionOntologyUri = "http://ontology.mibtool.example/Action.owl";
		importedOntologies.put(defaultActionName, actionOntologyUri);
		Collection allImports = _mib.getAllImports();
		HashMap impOntologiesNamesMap = new HashMap();
		// An empty import list goes straight on to symbol processing.
		if(allImports.size()>0)
		{
			for (Iterator iter = allImports.iterator(); iter.hasNext(); )
			{
				MibImport impOnt = (MibImport)iter.next();
				Vector<String> v=new Vector<String>();
				// Collects the names of the symbols taken from this import, in the order the
				// import lists them.
				for (Iterator i = impOnt.getAllSymbolNames().iterator(); i.hasNext(); )
				{
					String impPSymName = i.next().toString();
					v.addElement(impPSymName);
				}
				impOntologiesNamesMap.put(impOnt.getName(), v);
				// Import links follow the same pattern as the MIB's own link and differ only by
				// name; a repeated import name overwrites the earlier entry.
				importedOntologies.put(impOnt.getName(),
						"http://ontology.mibtool.example/Computing/Network/mib/"+impOnt.getName()+".owl");
			}
		}
		// Operation name to OperationsObject. The parse helpers receive this same map instance,
		// add their operations in place and return it.
		Map<String, OperationsObject> mapOfAllOperations = new Hashtable<String, OperationsObject>();
		Collection allSymbols = _mib.getAllSymbols();
        // Shared parameter map: every OperationsObject built in this method and in its helpers is
        // handed this same instance, which keeps receiving entries after each one is built.
        Hashtable<String, ParametersObject> parametersMap = new Hashtable<String, ParametersObject>();
        if (allSymbols.size()>0)
        {
            for (Iterator i = allSymbols.iterator(); i.hasNext(); ) 
            {
                // Created anew for each symbol, so only the current type symbol's
                // textual-convention values are stored.
                Vector<String> tcNameVector = new Vector<String>();
                MibSymbol msType = (MibSymbol)i.next();
            	if(msType instanceof MibTypeSymbol)
            	{
            		Vector<String> aKeyVector = new Vector<String>();
					Vector<String> attRangeVector = new Vector<String>();
                    Vector<String> symbNameVector = new Vector<String>();
                    Vector<String> typeVector = new Vector<String>();

                	MibTypeSymbol mtSymbol = (MibTypeSymbol) msType;
                	MibType mtType = mtSymbol.getType();
                	// Only textual conventions are expanded; for any other type symbol
                	// tcNameVector stays empty and nothing is added to _textualConvMap.
                	if(mtType instanceof SnmpTextualConvention)
                	{
                		// For example, a convention whose syntax is INTEGER with labels up(1) and
                		// down(2) yields [up, down], and one whose syntax is OCTET STRING yields
                		// [STRING].
                		Vector<String> tcVector = getMIBTextualConventions(((SnmpTextualConvention)mtType).getSyntax(),msType);
	                	if(!tcVector.isEmpty())
	                		for(String sName:tcVector)
	                			tcNameVector.addElement(sName);
                	}
                	if(tcNameVector.size()>0)
                		_textualConvMap.put(msType.getName(), tcNameVector);
                	// The four vectors are newly created and untouched at this point, so every
                	// type symbol gets the NoAttribute and NoType placeholders.
                	if(aKeyVector.isEmpty() && symbNameVector.isEmpty())
                	{
                		aKeyVector.addElement("NoAttribute");
                		attRangeVector.addElement("NoAttribute");
                		symbNameVector.addElement("NoType");
                		typeVector.addElement("NoType");
                	}
                	ParametersObject paramsObj = new ParametersObject(aKeyVector, symbNameVector,attRangeVector,typeVector,
                    		new Vector<String>(),new Vector<String>(),new Vector<Object>());
                	parametersMap.put(msType.getName(), paramsObj);
                	String symbolName = msType.getName();
                	String parentMibName = mibName;
                	// Type symbols have no OID. The empty string never matches a notification
                	// object, because parseTrapsData skips empty objects.
                	_objectIDsMap.put(msType.getName(),"");
                	OperationsObject vOperation = new OperationsObject(msType.getName(),symbolName,parentMibName,parametersMap,"");
                	// Row entry types, meaning names that contain Entry, stay in parametersMap but
                	// get no operation of their own.
                	if(!msType.getName().contains("Entry"))
                		mapOfAllOperations.put(msType.getName(), vOperation);
            	}
            	else if(msType instanceof MibValueSymbol)
            	{
            		MibValueSymbol mibValSymbol = (MibValueSymbol)msType;
                    MibType mibType = mibValSymbol.getType();
                    // Dispatches on the macro name of the symbol's type; value symbols of any
                    // other type name add nothing.
                    if(mibType.getName().equals("OBJECT-TYPE"))
            		{
                    	if(mibValSymbol.isScalar())
                    	{
                    		mapOfAllOperations = parseScalarData(msType,mibName, parametersMap, mapOfAllOperations);
                    	}
                    	else if(mibValSymbol.isTable())
                    	{
                    		// A table is handled as a whole by parseTableData, including its rows
                    		// and columns.
                    		mapOfAllOperations = parseTableData(msType,mibName, parametersMap, mapOfAllOperations);
                    	}
            		}
                    else if(mibType.getName().equals("NOTIFICATION-TYPE"))
                    {
                    	System.out.println("------MibValueSymbol:NOTIFICATION-TYPE:"+msType.getName()+"------");
                    	// Notifications are resolved against the OID, scalar and table maps as
                    	// they stand at this point in the pass.
                    	mapOfAllOperations = parseTrapsData(msType, mibName, parametersMap, mapOfAllOperations);
                    }
                }
            	else if(msType.getName().equals("TEXTUAL-CONVENTION"))
            	{
            		System.out.println("**Mib Type Symbol TC: "+ msType.toString());
            	}
            }
        }
        // Built only after every symbol has been processed, so it receives the complete operation
        // and textual-convention maps.
        ServicesObject sGen = new ServicesObject(mibName, KaosOntLink, importedOntologies, mapOfAllOperations,
				null, defaultActionName, actionOntologyUri,_textualConvMap);
		Map<String,ServicesObject> vServicesMap = new Hashtable<String, ServicesObject>();
		vServicesMap.put(_mib.getName(), sGen);
        // Probing runs after the service is built and only reports; a missing ontology does not
        // change the returned map.
        checkIfImportedOntologiesExists(importedOntologies);
		return vServicesMap;
	}
	/**
	 * Tries to open a stream to each link. Any exception, such as a malformed URL or an
	 * unreachable host, adds the ontology's name to the error list. If any link failed, one modal
	 * information dialog lists the names, so this call blocks until the user dismisses it and
	 * needs a graphical environment.
	 */
	protected void checkIfImportedOntologiesExists(Map<String,String> ontMap) 
	{
		Vector<String> ontErrorVector = new Vector<String>();
		for(Iterator it = ontMap.keySet().iterator(); it.hasNext(); )
        {
			String key = (String)it.next();
        	String ontLink = ontMap.get(key);
			BufferedInputStream is = null;
			try 
			{
				URL url = new URL(ontLink);
				is = new BufferedInputStream(url.openStream());		
			}		
			catch (Exception ex)
			{
				ontErrorVector.addElement(key);
			}
			// Covers the case where no exception was thrown but no stream was set; the contains
			// check keeps a name from being listed twice.
			if(is==null)
			{
				if(!ontErrorVector.contains(key))
					ontErrorVector.addElement(key);
			}
        }
		if(!ontErrorVector.isEmpty())
		{
			StringBuffer sBuffer = new StringBuffer();
			for(String error:ontErrorVector)
				sBuffer.append(""+error+"  \n");
			JOptionPane.showMessageDialog(
					new JFrame(), sBuffer.toString()+"\n "+
					"Please create those ontologies and load them into the web server", 
					"THE FOLLOWING ONTOLOGIES WERE NOT FOUND", 
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	/**
	 * Reads a table symbol and walks its rows and each row's columns. The result is stored in
	 * _mapOfTables and oMap under the table name, and an 'Access<table>Action' operation is added.
	 * Each column adds exactly one entry to each of the five vectors, which keeps them
	 * index-aligned for trap lookups. Column OIDs go into _objectIDsMap so that notifications can
	 * later refer to them.
	 */
	protected Map<String,OperationsObject> parseTableData(MibSymbol msType, String mibName,
			Map<String, ParametersObject> oMap,Map<String, OperationsObject> mapOfAllOperations)
	{
    	Map<String, OperationsObject> vmapOfAllOperations = mapOfAllOperations;
		Vector<String> symbValTableVector = new Vector<String>();
    	Vector<String> mibAttTypeValue = new Vector<String>();
    	Vector<String> propsNameVector = new Vector<String>();
        Vector<String> propsReqVector = new Vector<String>();
        Vector<Object> paramsSequVector = new Vector<Object>();
        String mibStAccess = "";
    	MibValueSymbol mivalSymbol = (MibValueSymbol)msType;
    	MibValueSymbol[] rowt = mivalSymbol.getChildren();
    	String rowTName = mivalSymbol.getName();
    	// Records the table's own OID so that a notification naming the whole table can match it
    	// as well.
    	String objValID = mivalSymbol.getValue().toObject().toString();
    	_objectIDsMap.put(rowTName, objValID);
    	if (rowt.length>0)
    	{
    		for(int t=0;t<rowt.length;t++)
    		{
    			MibValueSymbol[] colData = rowt[t].getChildren();
    			if (colData.length>0)
    			{
    				for(int k=0;k<colData.length;k++)
    				{
    					// Each column's type is cast to SnmpObjectType, so every column must be an
    					// OBJECT-TYPE.
    					SnmpObjectType snmpObject = (SnmpObjectType) colData[k].getType();
    					MibType mType = snmpObject.getSyntax();
    					// Enumerated integers get a named value list; every other syntax is stored
    					// by its OWL type name.
    					if(mType instanceof IntegerType)
    					{
	    					MibValueSymbol[] symbT = ((IntegerType) mType).getAllSymbols();
	                        Vector<String>symbVector = new Vector<String>();
	                        for(int i=0;i<symbT.length;i++)
	                        {
	                        	MibSymbol mSymbol = (MibSymbol)symbT[i];
	                        	symbVector.addElement(mSymbol.getName());
	                        }
	                        // For a non-empty label list, an existing name with the same labels in
	                        // the same order is reused, with a textual convention preferred over a
	                        // scalar type. '<column>Type' is registered only when neither exists.
	                        // For example, a column status with labels [on, off] and no match
	                        // becomes statusType in both _mapOfScalars and the sequence vector.
	                        if(symbVector.size()>0)
	                        {
		                        		Vector<Object> tVector = new Vector<Object>();
		                        		if(!symbVector.isEmpty())
		                        		{
		                        			for(String symb:symbVector)
				                        	{
				                        		tVector.addElement(symb);
				                        	}
		                        		}			                        	
			                        	//SCALARS- store and push scalars types that were created for the first time
			                        	String tcName = getTextualConventionName(tVector);
			                        	if(tcName.equals(""))
			                        	{
			                        		String scName = getScalarsNameFromMap(tVector);
			                        		if(scName.equals(""))
			                        		{
						                    	_mapOfScalars.put(colData[k].getName()+"Type", tVector);
						                    	paramsSequVector.addElement(colData[k].getName()+"Type");
			                        		}
			                        		else
			                        		{
			                        			System.out.println("---*!!Seq inside table?: "+tVector);
			                        			// Another scalar or column already registered these
			                        			// exact labels, so its key is shared instead of a
			                        			// new one being created.
			                        			paramsSequVector.addElement(scName);
			                        		}
			                        	}
			                        	else
		                        		{
		                        			paramsSequVector.addElement(tcName);
		                        		}
	                        }
	                        else//IF ENUMERATION INTEGER is empty i.e. INTEGER only
		    	        	{
		    	        		// A plain INTEGER without labels becomes xsd:int.
		    	        		String ownlType = getOwlDataTypes(snmpObject.getSyntax().getName());
		    	        		paramsSequVector.addElement(ownlType);
		    	        	}
    					}//IntegerType
    					else
    					{
    						// For example, OCTET STRING becomes xsd:string; other syntax names
    						// pass through unchanged.
    						String ownlType = getOwlDataTypes(snmpObject.getSyntax().getName());
    						paramsSequVector.addElement(ownlType);
    					}
    					// The column's OID is recorded so that notifications listing the column
    					// resolve to its name.
    					String colValID = colData[k].getValue().toObject().toString();
    					_objectIDsMap.put(colData[k].getName(), colValID);
    					symbValTableVector.addElement(colData[k].getName());
    					propsNameVector.addElement(colData[k].getName());
    					mibStAccess = snmpObject.getAccess().toString();
						// Accessible columns record their access string, for example read-only;
						// not-accessible columns record their OWL type in the same position
						// instead.
						if(mibStAccess!=null && !mibStAccess.equalsIgnoreCase("not-accessible"))
						{
    						mibAttTypeValue.addElement(mibStAccess);
    						propsReqVector.addElement(mibStAccess);
						}
						else
						{
							String ownlType = getOwlDataTypes(snmpObject.getSyntax().getName());
    						mibAttTypeValue.addElement(ownlType);
    						propsReqVector.addElement(ownlType);
						}
    				}//colData for
    			}//colData.length
    		}//rowt for
    	}
    	ParametersObject tParams = new ParametersObject(symbValTableVector, mibAttTypeValue,
    			propsNameVector,propsReqVector,new Vector<String>(),new Vector<String>(),paramsSequVector);
        // The same ParametersObject goes into both maps; trap parsing reads it back from
        // _mapOfTables.
        _mapOfTables.put(mivalSymbol.getName(), tParams);
        oMap.put(mivalSymbol.getName(), tParams);
        String actionRangeValType = "";
    	String objectOfFiltering = "";
    	// An operation keyed by the table name, with range 'Access<table>Action', is added only
    	// when the table has a non-empty name.
    	if(!rowTName.equals(""))
        {
            actionRangeValType =  "Access"+mivalSymbol.getName()+"Action";
            OperationsObject tObject = new OperationsObject(rowTName,actionRangeValType,mibName,oMap,objValID);
            vmapOfAllOperations.put(mivalSymbol.getName(), tObject);
        }
		return vmapOfAllOperations;
    }
	/**
	 * Reads one scalar: records its OID and registers a '<name>Type' value list in _mapOfScalars.
	 * When its access string is non-empty, it also stores a ParametersObject in
	 * _mapOfScalarObjects and oMap and adds an 'Access<name>Action' operation under the scalar
	 * name.
	 */
	protected Map<String,OperationsObject> parseScalarData(MibSymbol msType, String mibName,
			Map<String, ParametersObject> oMap,Map<String, OperationsObject> mapOfAllOperations)
	{
    	Map<String, OperationsObject> vmapOfAllOperations = mapOfAllOperations;
    	Vector<String> pNVector = new Vector<String>();
    	Vector<String> pPrNVector = new Vector<String>();
        Vector<String> pIdFuncVector = new Vector<String>();
        Vector<String> pDataTypeValue = new Vector<String>();
        Vector<Object> paramsSequVector = new Vector<Object>();
    	String actionRangeValType = "";
    	String mibStAccess = "";
    	MibValueSymbol mibValSymbol = (MibValueSymbol)msType;
    	String objValID = mibValSymbol.getValue().toObject().toString();
    	String objName = mibValSymbol.getName();
    	_objectIDsMap.put(objName, objValID);
        // Throws ClassCastException unless the type is an OBJECT-TYPE, which init checks before
        // calling.
        SnmpObjectType snmpObject = (SnmpObjectType) (SnmpType) mibValSymbol.getType();
        MibType mType = snmpObject.getSyntax();
        Vector<String> symbVector = new Vector<String>();
        if(mType instanceof IntegerType)
        {
	        MibValueSymbol[] symbT = ((IntegerType) mType).getAllSymbols();
	        if(symbT.length>0)
	        {
		        for(int i=0;i<symbT.length;i++)
		        {		        	
		            MibSymbol mSymbol = (MibSymbol)symbT[i];
		            symbVector.addElement(mSymbol.getName());
		        }
	    		// Enumerated scalars are recorded both as a textual convention and as a scalar
	    		// type under the same key, and the label vector itself, not its name, goes into
	    		// the sequence vector.
	    		if(symbVector.size()>0)
	    		{
	    			_textualConvMap.put(msType.getName()+"Type", symbVector);
	    			//SCALARS
	    			_mapOfScalars.put(msType.getName()+"Type", symbVector);
	    			paramsSequVector.addElement(symbVector);
	    		}
	        }
	        else
	        {
		        	// For an integer with no labels, the list has one element such as [xsd:int],
		        	// and the sequence vector stays empty.
		        	String ownlType = getOwlDataTypes(mType.getName());
		        	symbVector.addElement(ownlType);
		        	_mapOfScalars.put(msType.getName()+"Type", symbVector);
	        }
        }
        else
        {
        	// For any other syntax, the list has one element with its OWL type name, for example
        	// [xsd:string] for OCTET STRING.
        	String ownlType = getOwlDataTypes(mType.getName());
        	symbVector.addElement(ownlType);
        	_mapOfScalars.put(msType.getName()+"Type", symbVector);
        }
    	if(snmpObject==null)
        	System.out.println("*SnmpObjectType is null");
        else
        	mibStAccess = snmpObject.getAccess().toString();
        actionRangeValType =  "Access"+mibValSymbol.getName()+"Action";
        String pOwn = mibName;
        // Scalars with no access string get no parameters object and no operation.
        if (mibStAccess!=null && !mibStAccess.equals(""))
        {
        	// For example, read-write gives [read, write] and fills each vector with both parts,
        	// read-only gives [read], and not-accessible gives an empty array, which leaves the
        	// vectors empty but still creates the objects.
        	String[] val = parseMibAccessStr(mibStAccess);
        	if(val.length>1)
        	{
        		for(int i=0; i < val.length; i++)
                {
                	pNVector.addElement(val[i]);
                	pIdFuncVector.addElement(val[i]);
                	pPrNVector.addElement(val[i]);
                	pDataTypeValue.addElement(val[i]);
                }
        	}
        	else if(val.length>0)
        	{
        		pNVector.addElement(val[0]);
            	pIdFuncVector.addElement(val[0]);
            	pPrNVector.addElement(val[0]);
            	pDataTypeValue.addElement(val[0]);
        	}           
            ParametersObject mibParams = new ParametersObject(pNVector, pPrNVector, pIdFuncVector,pDataTypeValue,
            		new Vector<String>(),new Vector<String>(),paramsSequVector);
            if (mibParams!=null)
            {
            	// Keyed without the Type suffix; getScalarObjectFromMap strips that suffix to find
            	// the entry.
            	_mapOfScalarObjects.put(objName, mibParams);
            	oMap.put(objName, mibParams);
            	OperationsObject actionOperObj = new OperationsObject(objName,actionRangeValType,pOwn,
            			oMap,objValID);
            	vmapOfAllOperations.put(objName, actionOperObj);
            }		
        }
		return vmapOfAllOperations;
	}
	/**
	 * Builds a 'Receive<name>Action' operation for a notification. Its objects are matched to
	 * symbol names through the OIDs recorded so far. Each matched name is then resolved against
	 * scalars, whole tables or table columns to collect access keys and value-type names. Nothing
	 * is added when no object matches.
	 */
	protected Map<String,OperationsObject> parseTrapsData(MibSymbol msType, String mibName,
			Map<String, ParametersObject> oMap,Map<String, OperationsObject> mapOfAllOperations)
	{
    	Map<String, OperationsObject> vmapOfAllOperations = mapOfAllOperations;
    	MibValueSymbol mibValSymbol = (MibValueSymbol)msType;
    	String objValID = mibValSymbol.getValue().toObject().toString();
    	_objectIDsMap.put(msType.getName(), objValID);
    	SnmpType snmpType = (SnmpType) mibValSymbol.getType();
    	// Anything that is not a notification only has its OID recorded.
    	if(snmpType instanceof SnmpNotificationType)
        {
    		System.out.println("----------------------------------------------------------------------------");
    		Vector<String> pNVector = new Vector<String>();
			Vector<String> paramsKeyVector = new Vector<String>();
    		SnmpNotificationType notificationObject = (SnmpNotificationType)snmpType;
        	Vector<Object> paramTypeSequVector = new Vector<Object>();
        	ArrayList trapObjs = notificationObject.getObjects();
        	if(trapObjs.size()>0)
        	{
        		// Each notification object is compared, as a string, with every recorded OID. All
        		// symbol names with an equal value are collected, in HashMap iteration order
        		// within one object.
        		for (Iterator<Object> it = trapObjs.iterator();it.hasNext();)
                {
        			Object elem = it.next();
        			for(Iterator key = _objectIDsMap.keySet().iterator(); key.hasNext(); )
                    {
                		String tKey = (String)key.next();
                    	String kv = _objectIDsMap.get(tKey);
                    	if(!elem.toString().equals("") && kv.equals(elem.toString()))
                    		pNVector.addElement(tKey);
                    }
                }
        	}
        	System.out.println("**TRAPowlParVector: "+pNVector);
        	if(pNVector.size()>0)
        	{
        		for(int i=0;i<pNVector.size();i++)
        		{
	        		String elemObjName = pNVector.elementAt(i);
	        		System.out.println("------keyObjName:"+elemObjName);
	        		// Normalizes to the '<name>Type' key used by _mapOfScalars. For example,
	        		// ifIndex becomes ifIndexType; a name that already contains Type gets a second
	        		// suffix only if that doubled key exists.
	        		if(!elemObjName.contains("Type") || _mapOfScalars.containsKey(elemObjName + "Type"))
	        			elemObjName += "Type";
	        		if(_mapOfScalars.containsKey(elemObjName))
	        		{
	        			System.out.println("------_mapOfScalars contains key");
	        			// Scans for the one key equal to elemObjName, so at most one iteration
	        			// does any work.
	        			for (Iterator iterSKey = _mapOfScalars.keySet().iterator(); iterSKey.hasNext();)
	                    {
                			String symbScalKey = (String) iterSKey.next();
                			if(elemObjName.equals(symbScalKey))
                			{
                				paramTypeSequVector.addElement(symbScalKey);
                				// PO for scalars
                    			ParametersObject elemObj = getScalarObjectFromMap(symbScalKey);
                    			if(elemObj!=null)
                    			{
                        			if(!elemObj._owlPropertyRange.isEmpty())
                        			{
                        				// Only the first range entry decides the key: read becomes
                        				// '<key>Read', write becomes '<key>Write', and anything
                        				// else is kept as is.
                        				String rangeR = elemObj._owlPropertyRange.elementAt(0);
                        				if(rangeR.equals("read"))
                            				rangeR = symbScalKey + "Read";
                            			else if(rangeR.equals("write"))
                            				rangeR = symbScalKey + "Write";
                            			paramsKeyVector.addElement(rangeR);
                        			}
                            		Object sobj = elemObj._sequencesVector;
                            		System.out.println("------Scalar elemObj :"+elemObj._sequencesVector+"------");
                					if (sobj!=null)
                					{
                						// A vector value is replaced by the name of a textual
                						// convention or scalar type with identical contents, and
                						// is dropped when none matches; a non-vector value is
                						// added as text.
                						if(sobj instanceof Vector)
                						{
                							Vector<Object> scalarVector = (Vector)sobj;
                							//TCs-CHECK IF Symbol vector already exists
		        			        		String tcName = getTextualConventionName(scalarVector);
		        			        		if(tcName.equals(""))
		        			        		{
		        			        			String scName = getScalarsNameFromMap(scalarVector);
				         		                if(!scName.equals(""))
				         		                	paramTypeSequVector.addElement(scName);		        			        			
		        			        		}
		        			        		else
		        			        			paramTypeSequVector.addElement(tcName);
                						}//if
                						else
                							paramTypeSequVector.addElement(sobj.toString());
                					}//if sobj
                    			}//if oPO!=null
                    			else
                    			{
            						System.out.println("------*Po is null:scalars keyObjName:<"+elemObjName+">------");
            						//CHECK if <objectName> is contained in a Row Table
            						Vector<Object> tVector2 = checkTableMap(elemObjName, paramsKeyVector, paramTypeSequVector);
            						elemObjName = tVector2.elementAt(0).toString();
            						paramsKeyVector = (Vector)tVector2.elementAt(1);//rangeRVector 
            						paramTypeSequVector = (Vector)tVector2.elementAt(2);//sequVector
                    			}
                			}
	                    }
	        		}//_scalarsMap
	        		else
	        		{
                		// Names that reach this branch always contain Type because of the
                		// normalization above. For example, ifIndexType contains Index, splits
                		// into if and Type, and becomes ifTable, while ifDescrType becomes
                		// ifDescr.
                		if(elemObjName.contains("Index"))
    			        {
                			String [] val2 = elemObjName.split("Index");
            				if(val2.length>0)
                			{
            					elemObjName = val2[0]+"Table";
                			}
    			        }
                		else if(elemObjName.contains("Type"))
                		{
                			String [] val2 = elemObjName.split("Type");
            				if(val2.length>0)
            				{
            					elemObjName = val2[0];
            				}
                		}
                		// A name equal to a table name uses the first entries of that table's
                		// range and sequence vectors.
                		if(_mapOfTables.containsKey(elemObjName))
                		{
	        				ParametersObject elemObj = _mapOfTables.get(elemObjName);
	            			if(elemObj!=null)
	            			{
	            				Vector<String> rangeRVector = elemObj._owlPropertyRange;
	                			Vector sequVector = elemObj._sequencesVector;
	                			if(rangeRVector.size()>0)
	                    		{
	                				String rangeR = rangeRVector.elementAt(0);
	                				System.out.println("------rangeR:"+rangeR+"------");
	                				// write is checked before read-only, so any range containing
	                				// write yields the Write key.
	                				if(rangeR.contains("write"))
	                					paramsKeyVector.addElement(elemObjName + "Write");
	                				else if(rangeR.contains("read-only"))
	                					paramsKeyVector.addElement(elemObjName + "Read");
	                				else
	                					paramsKeyVector.addElement(rangeR);
	                    		}
	                			// The table's first sequence entry is appended only when the
	                			// sequence vector already holds something.
	                			if(paramTypeSequVector.size()>0)
	                				paramTypeSequVector.addElement(sequVector.elementAt(0));
		        			}
                		}
		    			else
		            	{
		            		//CHECK if <objectName> is contained as a rowEntry
		                	for (Iterator<String> iter_t = _mapOfTables.keySet().iterator(); iter_t.hasNext(); )
                            {
                            	String key = iter_t.next();//key is the table name
                            	ParametersObject elemObj = _mapOfTables.get(key);
                    			if(elemObj!=null)
                    			{
                    				Vector<String> pNC = elemObj._owlPropertyName;//table row entries
	                        		Vector<String> rangeRVector = elemObj._owlPropertyRange;
	                        		Vector sequVector = elemObj._sequencesVector;
	                                for (int n=0;n<pNC.size();n++)
	                                {
	                                    String pNCName = pNC.elementAt(n);
	                                    if (pNCName.equals(elemObjName))
	                                    {
	                                    	String rangeR = rangeRVector.elementAt(n);
	                        				if(rangeR.contains("write"))
	                        					paramsKeyVector.addElement(key + "Write");
	                        				else if(rangeR.contains("read-only"))
	                        				{
	                        					System.out.println("------rangeR:"+key + "Read"+"------");
	                        					paramsKeyVector.addElement(key + "Read");
	                        				}
	                        				else
	                        					paramsKeyVector.addElement(rangeR);
	    	                        		// Relies on the sequence vector being aligned with the
	    	                        		// column names, which parseTableData keeps by adding
	    	                        		// one entry per column.
	    	                        		Object tObj = sequVector.elementAt(n);
	    	                        		if(tObj!=null)
	        								{
	                        					if(tObj instanceof Vector)
	                        					{
	                        						Vector<Object> scalarVector = (Vector)tObj;
					 			        			String tcName = getTextualConventionName(scalarVector);
					 			        			if(tcName.equals(""))
					 			        			{
					 			        				String scName = getScalarsNameFromMap(scalarVector);
							 		                    if(!scName.equals(""))
									 					{
							 		                		paramTypeSequVector.addElement(scName);
									 					}		        			        			
					 			        			}
					 			        			else
					 			        				paramTypeSequVector.addElement(tcName);
	                        					}
	                        					else
	                        						paramTypeSequVector.addElement(sequVector.elementAt(n));	        								
	        								}
	                                    }
	                                }//for names
                    			}
                            }//iterator
		                }
	        		}//else !_mapOfScalars
        		}//for pNVector
	    		// The operation key is the notification name with Trap appended unless it already
	    		// contains Trap; for example, linkDown becomes linkDownTrap.
	    		String actionRangeValType = "Receive"+msType.getName()+"Action";
	        	String pOwn = mibName;
	        	String rangeR = "";
	        	String objectOfFiltering = "";
	        	if(!msType.getName().contains("Trap"))
	        		objectOfFiltering = msType.getName()+"Trap";
	        	else
	        		objectOfFiltering = msType.getName();
	        	// Only the third, fourth and seventh vectors carry data: the matched names, the
	        	// access keys and the value-type names.
	        	ParametersObject elemObjx = new ParametersObject(new Vector<String>(),new Vector<String>(),
						pNVector,paramsKeyVector,new Vector<String>(),new Vector<String>(),paramTypeSequVector);
	            oMap.put(objectOfFiltering, elemObjx);
	            OperationsObject mibOperObj = new OperationsObject(objectOfFiltering,actionRangeValType,pOwn,
	        			oMap,objValID);
	        	vmapOfAllOperations.put(objectOfFiltering, mibOperObj);
        	}
        }//if
		return vmapOfAllOperations;
	}
	/**
	 * Resolves a name to a whole table or to a table column, in the same way as the non-scalar
	 * branch of parseTrapsData, and appends to the given vectors in place. Returns [resolved name,
	 * paramsKeyVector, paramTypeSequVector], where the last two are the same instances that were
	 * passed in. For example, fooIndexType resolves to fooTable.
	 */
	protected Vector<Object> checkTableMap(String elemObjName, Vector<String> paramsKeyVector, 
			Vector<Object> paramTypeSequVector)
	{
		if(elemObjName.contains("Index"))
        {
			String [] val2 = elemObjName.split("Index");
			if(val2.length>0)
    			{
					elemObjName = val2[0]+"Table";
    			}
        }
		else if(elemObjName.contains("Type"))
		{
			String [] val2 = elemObjName.split("Type");
			if(val2.length>0)
			{
				elemObjName = val2[0];
			}
		}
		// A direct table match takes priority; column names are searched only when the resolved
		// name is not a table.
		if(_mapOfTables.containsKey(elemObjName))
		{
			ParametersObject elemObj = _mapOfTables.get(elemObjName);
			Vector<String> rangeRVector = elemObj._owlPropertyRange;
			Vector sequVector = elemObj._sequencesVector;
			if(rangeRVector.size()>0)
			{
				String rangeR = rangeRVector.elementAt(0);
				if(rangeR.contains("write"))
					paramsKeyVector.addElement(elemObjName+"Write");
				else if (rangeR.contains("read-only"))
					paramsKeyVector.addElement(elemObjName+"Read");
				else
					paramsKeyVector.addElement(rangeR);
			}
			// As in parseTrapsData, the table's first sequence entry is added only to a non-empty
			// sequence vector.
			if(paramTypeSequVector.size()>0)
				paramTypeSequVector.addElement(sequVector.elementAt(0));
		}//Is Table
    	else// CHECK ROW ENTRIES
    	{
    		//CHECK if <objectName> is contained as a rowEntry
        	for (Iterator<String> iter_t = _mapOfTables.keySet().iterator(); iter_t.hasNext(); )
            {
            	String key = iter_t.next();//key is the table name
            	ParametersObject elemObj = _mapOfTables.get(key);
    			if(elemObj!=null)
    			{
    				Vector<String> pNC = elemObj._owlPropertyName;//table row entries
            		Vector<String> rangeRVector = elemObj._owlPropertyRange;
            		Vector sequVector = elemObj._sequencesVector;
                    for (int n=0;n<pNC.size();n++)
                    {
                        String pNCName = pNC.elementAt(n);
                        if (pNCName.equals(elemObjName))
                        {
                        	// Position n in the column names selects the access entry at the same
                        	// position.
                        	String rangeR = rangeRVector.elementAt(n);
            				if(rangeR.contains("write"))
            					paramsKeyVector.addElement(key + "Write");
            				else if(rangeR.contains("read-only"))
            					paramsKeyVector.addElement(key + "Read");
            				else
            					paramsKeyVector.addElement(rangeR);
                    		Object tObj = sequVector.elementAt(n);
                    		if(tObj!=null)
                    		{
            					if(tObj instanceof Vector)
            					{
            						Vector<Object> scalarVector = (Vector)tObj;
			 			        	String tcName = getTextualConventionName(scalarVector);
			 			        	if(tcName.equals(""))
			 			        	{
			 			        		String scName = getScalarsNameFromMap(scalarVector);
			 		                	if(!scName.equals(""))
					 					{
			 		                		paramTypeSequVector.addElement(scName);
					 					}		        			        			
			 			        	}
			 			        	else
			 			        		paramTypeSequVector.addElement(tcName);
            					}
            					else
            						paramTypeSequVector.addElement(sequVector.elementAt(n));	        								
    						}
                        }
                    }//for names
    			}
            }//iterator
    	}
		// Packed in a fixed order that parseTrapsData reads back by index 0, 1 and 2.
		Vector<Object> vector = new Vector<Object>();
		vector.addElement(elemObjName);
		vector.addElement(paramsKeyVector);
		vector.addElement(paramTypeSequVector);
		return vector;
	}
	/**
	 * Returns the first textual-convention name whose list equals tVector element by element in
	 * order, or an empty string when none does or the map is empty. When several lists are equal,
	 * the one returned depends on HashMap iteration order.
	 */
	protected String getTextualConventionName(Vector<Object> tVector)
	{
		String tcName = "";
		for(String sKey: _textualConvMap.keySet())
	        {
	        	Vector<Object> valVector = (Vector<Object>)_textualConvMap.get(sKey);
	        	if(valVector.equals(tVector))
    			{
    				tcName = sKey;
    				break;
    			}
	        	else
	        		tcName = "";
	        }
		return tcName;
	}
	/**
	 * Same content search as getTextualConventionName, but over _mapOfScalars, so it returns a
	 * '<name>Type' key or an empty string.
	 */
	protected String getScalarsNameFromMap(Vector<Object> tVector)
	{
		String scalName = "";
		for (Iterator iterSKey = _mapOfScalars.keySet().iterator(); iterSKey.hasNext();)
        {
			String symbScalKey = (String) iterSKey.next();
			Vector<String> valVector = (Vector<String>)_mapOfScalars.get(symbScalKey);
			if(valVector.equals(tVector))
			{
				scalName = symbScalKey;
				break;
			}
			else
				scalName = "";
        }
		return scalName;
	}
	/**
	 * Drops one trailing Type before the lookup, so sysContactType looks up sysContact; returns
	 * null when no scalar object has that name.
	 */
	protected ParametersObject getScalarObjectFromMap(String elemObjName)
	{
		ParametersObject elemObj = null;
		if(elemObjName.endsWith("Type"))
		{
			elemObjName = elemObjName.substring(0, elemObjName.length() - "Type".length());
		}
		for (Iterator iterSKey = _mapOfScalarObjects.keySet().iterator(); iterSKey.hasNext();)
		{
			String symbScalKey = (String) iterSKey.next();
			if(symbScalKey.equals(elemObjName))
			{
				elemObj = _mapOfScalarObjects.get(symbScalKey);
			}
		}
		return elemObj;
	}
	/**
	 * Splits an access string on hyphens when it contains write or read (case-sensitive); a second
	 * part equal to only collapses the result to its first part. Any result with fewer than two
	 * parts returns an empty array. Examples: read-only gives [read], read-write gives [read,
	 * write], write-only gives [write], read-create gives [read, create], and not-accessible gives
	 * [].
	 */
	public String[] parseMibAccessStr(String mibStAccess)
	{
		String[] val = null;
        if(mibStAccess.contains("write"))
        {
            val = new String[mibStAccess.length()];
            int i = mibStAccess.length();
            mibStAccess = mibStAccess.substring(0, i);
            val = mibStAccess.split("-");
        }
		else if(mibStAccess.contains("read"))
        {
            val = new String[mibStAccess.length()];
            int i = mibStAccess.length();
            mibStAccess = mibStAccess.substring(0, i);
            val = mibStAccess.split("-");
        }
        else
        {
            val = new String[1];
            int i = mibStAccess.length();
            mibStAccess = mibStAccess.substring(0, i);
            val[0] = mibStAccess;
        }
        // Single-part strings, and anything without read or write, fall through to the empty
        // array.
        if(val.length>1)
        {
        	if(val[1].equalsIgnoreCase("only"))
            {
                String[] tVal = new String[1];
                tVal[0] = val[0];
                return tVal;
        	}
            else
            {
        		return val;
            }
        }
        return new String[]{};
	}
	/**
	 * Prints an object type's syntax and access to standard output, plus its units, reference,
	 * augments and default value when they are non-null, and its index list when it is non-empty.
	 */
	protected void getSnmpObjectType(SnmpObjectType snmpObject)
	{
		System.out.println("**SYNTAX: "+snmpObject.getSyntax());
		if(snmpObject.getUnits()!=null)
			System.out.println("**UNITS: "+snmpObject.getUnits());
    	System.out.println("**ACCESS: "+snmpObject.getAccess());
		if(snmpObject.getDescription()!=null)
			;
		if(snmpObject.getReference()!=null)
			System.out.println("**REFERENCE: "+snmpObject.getReference());
		if(snmpObject.getIndex()!=null)
			if(snmpObject.getIndex().size()>0)
				System.out.println("**INDEX: "+snmpObject.getIndex());
		if(snmpObject.getAugments()!=null)
			System.out.println("**AUGMENTS: "+snmpObject.getAugments());
		if(snmpObject.getDefaultValue()!=null)
			System.out.println("**DEFVAL: "+snmpObject.getDefaultValue());
	}
	/**
	 * Maps a syntax to a value list: a labelled INTEGER gives its label names, a bare INTEGER
	 * gives [INTEGER], a bit set type gives its bit names (possibly none), and OCTET STRING gives
	 * [STRING]. Any other string type gives an empty list, and all other types are only logged and
	 * give an empty list, which init then leaves out of _textualConvMap.
	 */
	protected Vector<String> getMIBTextualConventions(MibType mibType,MibSymbol msType)
	{
    	MibValueSymbol[] symbT = null;
    	Vector<String> valVector= new Vector<String>();
    	if(mibType instanceof IntegerType)
    	{
    		symbT = ((IntegerType) mibType).getAllSymbols();
			if(symbT.length>0)
			{
			    MibValueSymbol[] symbols = symbT;
				int len = symbols.length;
			    for(int j = 0; j < len; ++j)
				{
					MibValueSymbol ent = symbols[j];
			        MibSymbol mSymbol = ent;
					valVector.addElement(mSymbol.getName());
				}
			}
			else//Mib Symbol is Integer
			{
				valVector.addElement("INTEGER");
			}
		}//IntegerType
    	else if(mibType instanceof BitSetType)
    	{
    		symbT = ((BitSetType) mibType).getAllSymbols();
			if(symbT.length>0)
			{
			    MibValueSymbol[] symbols = symbT;
				int len = symbols.length;
			    for(int j = 0; j < len; ++j)
				{
					MibValueSymbol ent = symbols[j];
			        MibSymbol mSymbol = ent;
					valVector.addElement(mSymbol.getName());
				}
			}
    	}//BitSetType
    	else if(mibType instanceof StringType)
    	{
    		StringType sType = (StringType)mibType;
    		if(mibType.getName().equalsIgnoreCase("OCTET STRING"))
    			valVector.addElement("STRING");
    		if(sType.hasConstraint()) 
    		{
    			sType.getConstraint();
    		}
    	}//StringType type
    	else
    	{
    		System.out.println("**Unknown textual convention type**: "+ mibType.getName());
    		if(msType instanceof MibValueSymbol)
        	{
        		System.out.println("**NO ----Mib Type Symbol class2: "+ msType.getClass().getName());
            	MibValueSymbol mivalSymbol2 = (MibValueSymbol)msType;
            	if(mivalSymbol2.isScalar())
    			{
    				System.out.println("----**OBJECT-TYPE It is a Scalar :symbName:<"+mivalSymbol2.getName()+">");
    			}
    			else if (mivalSymbol2.isTable())
    			{
    				System.out.println("----**OBJECT-TYPE: It is a Table name:symbName:<"+mivalSymbol2.getName()+">");
    			}
        	}//isSymbol2
    	}
	return valVector;
	}
	/**
	 * The comparison ignores case: INTEGER maps to xsd:int and OCTET STRING to xsd:string. Any
	 * other name is returned unchanged, so callers may receive plain MIB type names.
	 */
	protected String getOwlDataTypes(String owlTypeValue)
	{
		String owlType = "";
    	if(owlTypeValue.equalsIgnoreCase("INTEGER"))
    		owlType = "xsd:int";
    	else if(owlTypeValue.equalsIgnoreCase("OCTET STRING"))
    		owlType = "xsd:string";
    	else
    		owlType = owlTypeValue;
    	return owlType;
	}
    //////////////////////////////////////////////////////////////////////////
    /**
     *
     * TABLE ROW DATA OBJECT
     *
     */
    public class TableDataObject
	{
		protected String _stName;
		/**
		 * The constructor always replaces this initial map with the caller's map.
		 */
		protected HashMap<String,Vector> _tableDataTypes = new HashMap<String, Vector>();

		/**
		 * As a non-static inner class, it can only be created through an enclosing MIBFilesParser
		 * instance.
		 */
		public TableDataObject(String name, HashMap<String,Vector> dTypesMap)
		{
			_stName = name;
			_tableDataTypes = dTypesMap;
		}
	}
	//////////////////////////////////////////////////////////////////////////
    /**
     *
     * SEQUENCE TYPE OBJECT
     *
     */
    public class SequenceTypeObject
	{
		protected String _stName;
		protected String _seqName;
		protected String _seqType;

		/**
		 * Stores the three strings as given; like TableDataObject, it needs an enclosing
		 * MIBFilesParser instance.
		 */
		public SequenceTypeObject(String name, String seqName, String seqType)
		{
			_stName = name;
			_seqName = seqName;
			_seqType = seqType;
		}
	}
}
