/*
 * Holds a serializable snapshot of a policy directory configuration in public fields filled by the
 * constructor, and can render the whole directory as one OWL document.
 * getStateOfPolicyDirectoryAsOwl pools the ontology models in _ontologyStruct with the models
 * carried by each policy in _policyList. It then merges them through OntModelUtils and serialises
 * the result as abbreviated RDF/XML text.
 */
package kaos.kpat.applet;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.util.KAoSPolicyBuilderImpl;

public class ConfigurationObject implements Serializable {
    private static final long serialVersionUID = 2749168155859791254L;
    public List _ontologyStruct;
    public List _policyList;  //List of PolicyMsg
    public List _policySetList;
    public List _schemaType;
    public Set _namespacesSet;
    public Vector	_domainVector;
    public Vector _agentDescription;
    public String _configDescription;
    public Set _filteredNamespaces;
    
    /**
     * Each argument is stored as given, with no copying, so the caller and this object share the
     * same collections.
     */
    public ConfigurationObject(Vector domainVector, Set namespacesSet, List policyList, List policySetList, Vector agentDescription, 
    		List schemaType, List ontologyStruct, String configDescription, Set filteredNamespaces) {
    	_domainVector = domainVector;
    	_namespacesSet = namespacesSet;
    	_policyList = policyList;
    	_policySetList = policySetList;
    	_agentDescription = agentDescription;
    	_schemaType = schemaType;
    	_ontologyStruct = ontologyStruct;
	_configDescription = configDescription;
	_filteredNamespaces = filteredNamespaces;
    }
    
    public String getStateOfPolicyDirectoryAsOwl() {
    	String myResult = null;
    	// A HashSet collects the models, so a model reached twice, as judged by equals, is added
    	// only once.
    	HashSet allOntModels = new HashSet();
    	try {
    		allOntModels.addAll(_ontologyStruct);
    		for(Iterator policyIter = _policyList.iterator();policyIter.hasNext();) {
    			PolicyMsg pm = (PolicyMsg)policyIter.next();
    			// Each PolicyMsg is rebuilt into a policy container. Its policy, control action
    			// and trigger action models are added only when they are non-null, and its
    			// condition model only when a condition class name is set.
    			KAoSPolicyBuilderImpl kpb = new KAoSPolicyBuilderImpl(pm);
			OntologyPolicyContainer opc = kpb.getPolicy();
			if (opc.getPolicyModel()!=null)
    				allOntModels.add(opc.getPolicyModel());
			if (opc.getControlActionModel()!=null)
    				allOntModels.add(opc.getControlActionModel());
			if (opc.getTriggerActionModel()!=null)
    				allOntModels.add(opc.getTriggerActionModel());
			if (opc.getConditionClassName() != null) {
    				allOntModels.add(opc.getCondition());
			}
    		}
    		SerializableOntModelImpl aggModel = OntModelUtils.aggregateOntModels(allOntModels);
    		StringWriter modelOut = new StringWriter();
		aggModel.write(modelOut,"RDF/XML-ABBREV");
		modelOut.flush();
		// The level check avoids building the full model text for the log when level 5 is off.
		if(Logger.getLogger(this).isEnabledFor(5)) {
			Logger.getLogger(this).logMessage("model = " + modelOut.toString(), 5);
    		}
		myResult = modelOut.toString();
    	}
    	catch (Exception e) {
    		// Any failure, including a null model or policy list, is logged at level 2, and the
    		// method then returns null instead of text.
    		Logger.getLogger(this).logMessage("Error writing state of Policy Directory as OWL: " + e, 2);
    	}
    	return myResult;
    }
}
