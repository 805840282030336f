/*
 * Maps a PolicySetMsg onto an ontology model and back. The set becomes an individual of
 * PolicyConcepts.PolicySet, with rdfs:label for the name, rdfs:comment for the description and a
 * GroupConcepts.hasMember link to a Policy individual for each member ID. getPolicySetMsg reads
 * those same three properties from an OntInstanceDescriptionImpl of the model.
 */
package kaos.core.util;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModelSpec;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;

public class PolicySetMsgOnt 
{
    public static SerializableOntModelImpl getPolicySetMsgOntModel(PolicySetMsg policySetMsg) {
		OntModelSpec policySetSpec = new OntModelSpec(null, null, null,
				OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		SerializableOntModelImpl policySet = new SerializableOntModelImpl(policySetSpec, null);
		
		// If the validated id is null, the model is returned with no individual at all.
		String policySetID = NamespaceValidator.validateURI(policySetMsg.getId());
		if (policySetID == null)
			return policySet;
		
		Individual policySetInst = policySet.createIndividual(policySetID, 
				policySet.createClass(PolicyConcepts.PolicySet()));
		
		if (policySetMsg.getName() != null)
			policySetInst.addProperty(policySet.createDatatypeProperty("http://www.w3.org/2000/01/rdf-schema#label"),
				policySetMsg.getName());
		
		if (policySetMsg.getDescription() != null)
			policySetInst.addProperty(policySet.createDatatypeProperty("http://www.w3.org/2000/01/rdf-schema#comment"),
				policySetMsg.getDescription());
		
		if (policySetMsg.getPoliciesIDs() == null) {
			return policySet;
		}
		
		ObjectProperty hasMember = policySet.createObjectProperty(GroupConcepts.hasMember());
		OntClass policyClass = policySet.createClass(PolicyConcepts.Policy());
		// Each member ID becomes a Policy-typed individual, created in this model alongside the
		// set.
		for (String curPolicy : policySetMsg.getPoliciesIDs())
			policySetInst.addProperty(hasMember, 
					policySet.createIndividual(curPolicy, policyClass));
		
		return policySet;
	}
	
	public static PolicySetMsg getPolicySetMsg(SerializableOntModelImpl policySetModel) {
		// The set id comes from the model's ontology structure id, not from the individual's URI.
		String policySetUID = policySetModel.getOntologyStructureId();

		OntInstanceDescription policySetInstance = null;
		try {
			policySetInstance = new OntInstanceDescriptionImpl(policySetModel, false);
		} catch (URISyntaxException use) {
			use.printStackTrace();
			return null;
		}
		
		// Empty-string defaults mean a missing label or comment gives "" rather than null in the
		// rebuilt message.
		String label = "";
		String comment = "";
		Vector curPoliciesIDs = new Vector();
		
		Iterator knownProps = policySetInstance.getProperties().iterator();
		while (knownProps.hasNext()) {
			OntPropertyDescription curProp = (OntPropertyDescription) knownProps.next();
			if (curProp.getName().equals(GroupConcepts.hasMember())) {
				Iterator members = curProp.getValues().iterator();
				while (members.hasNext())
					curPoliciesIDs.add((String)members.next());
			}	
			if (curProp.getName().equals("http://www.w3.org/2000/01/rdf-schema#label"))
				if (curProp.getFirstValue() != null)
					label = curProp.getFirstValue();
			if (curProp.getName().equals("http://www.w3.org/2000/01/rdf-schema#comment"))
				if (curProp.getFirstValue() != null)
					comment = curProp.getFirstValue();
		}
		
		PolicySetMsg newGroup = new PolicySetMsg(policySetUID, label, comment);
		// The ID list is always set, and is empty when the model has no hasMember values.
		newGroup.setPoliciesIDs(curPoliciesIDs);
		
		return newGroup;
	}

}
