/*
 * Serializable holder for one operation built from a MIB symbol: its names, super class name,
 * parameter map and OID string, stored as given in public fields.
 */
package kaos.tools.webServiceTool;

import java.io.Serializable;
import java.util.Map;

public class OperationsObject implements Serializable {

	public String _operationName;
	public String _actionName;
	public String _actionSuperClassName;
	/**
	 * In MIBFilesHandler every operation receives the same shared map keyed by symbol name, not a
	 * map of its own.
	 */
	public Map<String, ParametersObject> _paramsMap;
	public String _objectID;

	public OperationsObject( String operationName, String actionName, String actionSuperClassName, Map<String, ParametersObject> paramsMap, String objectID ) {
		_operationName = operationName;	
		_actionName = actionName;
		_actionSuperClassName = actionSuperClassName;
		_paramsMap = paramsMap;
		_objectID = objectID;
	}

 }
