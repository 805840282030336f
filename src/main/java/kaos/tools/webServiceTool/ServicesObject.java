package kaos.tools.webServiceTool;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

/**
 * Store and manage required data to create the ontologies and files related to the services descriptions
 * that were processed and converted to ontologies.  
 */

public class ServicesObject implements Serializable{

	public String _serviceName;
	public String _logicalURL;
	/**
	 * Maps ontology abbreviation to ontology URI; TextAutoCompleter matches prefixes typed before
	 * ':' against these keys.
	 */
	public Map<String,String> _importedOntMap;
	public Map<String,OperationsObject> _operationsMap;
	public TreeFileObject _treeObject;
	public String _defaultAbbr; 
	public String _defaultImpOntology;
	public Map<String, Vector> _simpleTypesMap;
	
	public ServicesObject (String serviceName,
			String logicalURL,
			Map<String,String> importedOntMap,
			Map<String,OperationsObject> operationsMap,
			TreeFileObject treeObject,
			String defaultAbbr,
			String defaultImpOntology,
			Map<String, Vector> simpleTypesMap) {
		
		_serviceName = serviceName;
		_logicalURL = logicalURL;
		_importedOntMap = importedOntMap;
		_operationsMap = operationsMap;
		_treeObject = treeObject;
		_defaultAbbr = defaultAbbr;
		_defaultImpOntology = defaultImpOntology;
		_simpleTypesMap = simpleTypesMap;
	}

}
