/*
 * Converts a PolicyMsg to a serializable ontology model and back. getPolicyMsgOntModel parses the
 * message's embedded OWL, then records the fields that live only in the message as properties on
 * the individual whose URI is the message id. Those fields are policy-set membership, source
 * authority, harmonizing policies, deferred conflicts, original policy, in-force flag, template
 * and template instance. getPolicyMsg reverses this: a KAoSPolicyBuilder rebuilds the policy
 * itself from the model, and the same properties are read back from an OntInstanceDescriptionImpl
 * into that message.
 */
package kaos.core.util;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntDocumentManager;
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
import kaos.ontology.vocabulary.KAoSSystemConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.PolicyConflictResolutionConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;

public class PolicyMsgOnt
{
    public static SerializableOntModelImpl getPolicyMsgOntModel(PolicyMsg policyMsg) {
		OntDocumentManager mgr = new OntDocumentManager();
		// Imports are not followed, so only the statements in the message's own OWL end up in the
		// model.
		mgr.setProcessImports(false);
		OntModelSpec policySpec = new OntModelSpec(null, mgr, null,
				OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		SerializableOntModelImpl policy = new SerializableOntModelImpl(policySpec, null);
		
		// The structure id is set before the null check, so a message without OWL still yields an
		// empty model that carries its id.
		policy.setOntologyStructureId(policyMsg.getId());

		// Create policy from enclosed OWL
		String ontologyPolicy = policyMsg.getOntologyPolicy();
		if (ontologyPolicy == null)
			return policy;
		
		policy.readFromOWL(ontologyPolicy);
		
		// Properties can only be attached if the OWL declares an individual with the message id;
		// otherwise the parsed model is returned without them.
		Individual policyInst = policy.getIndividual(policyMsg.getId());
		if (policyInst == null)
			return policy;
		
		if (policyMsg.getIncludedInPolicySets() != null) {
			ObjectProperty isMemberOf =	policy.createObjectProperty(GroupConcepts.isMemberOf());
			Vector v = policyMsg.getIncludedInPolicySets();
			for (int i = 0; i < v.size(); i++) {
				// Set URIs pass through NamespaceValidator on the way in, while getPolicyMsg reads
				// them back as stored.
				policyInst.addProperty(isMemberOf, NamespaceValidator.validateURI((String)v.elementAt(i)));
			}
		}
        
        try {
            // The source authority is kept as a named string symbol; when the message has none,
            // SymbolNotFoundException is swallowed and no property is added.
            String sourceAuth = policyMsg.getNamedString(
            "forwardedByObservableId");
	        policyInst.addProperty(
	                policy.createObjectProperty(PolicyConcepts.hasSourceAuthority()),
	                sourceAuth);
        } catch (SymbolNotFoundException e) {
        }
		
		if (policyMsg.getHarmonizedPolicies() != null) {
			ObjectProperty isHarmonizedBy = 
				policy.createObjectProperty(KAoSSystemConcepts.isHarmonizedBy());
			Vector v = policyMsg.getHarmonizedPolicies();
			for (int i = 0; i < v.size(); i++) {
				policyInst.addProperty(isHarmonizedBy, (String)v.elementAt(i));
			}
		}
		
		if (policyMsg.getDeferConflict() != null) {
			ObjectProperty deferConflict = policy.createObjectProperty(
					PolicyConflictResolutionConcepts.hasDeferredConflict());
			Vector v = policyMsg.getDeferConflict();
			for (int i = 0; i < v.size(); i++) {
				policyInst.addProperty(deferConflict, (String)v.elementAt(i));
			}
		}
		
		if (policyMsg.getOriginalPolicy() != null) {
			policyInst.addProperty(policy.createObjectProperty(KAoSSystemConcepts.originatedFromPolicy()), 
					policyMsg.getOriginalPolicy());
		}
		
		// Always written, as the string "true" or "false", which getPolicyMsg compares against
		// exactly "true".
		policyInst.addProperty(policy.createDatatypeProperty(KAoSSystemConcepts.isInForce()), 
				Boolean.toString(policyMsg.isInForce()));
        
		if (policyMsg.getUsedPolicyTemplate() != null) {
			policyInst.addProperty(
					policy.createDatatypeProperty(KAoSSystemConcepts.createdUsingTemplate()), 
					policyMsg.getUsedPolicyTemplate());
		}
		
		if (policyMsg.getTemplateInstanceId() != null) {
			policyInst.addProperty(
					policy.createDatatypeProperty(KAoSSystemConcepts.createdUsingTemplateID()), 
					policyMsg.getTemplateInstanceId());
		}
		
		return policy;
    }
    
    public static PolicyMsg getPolicyMsg(SerializableOntModelImpl policyModel) {
		PolicyMsg policyMsg = null;
        KAoSPolicyBuilder policyBuilder = new KAoSPolicyBuilderImpl();
        // The builder rebuilds the core PolicyMsg from the model; any exception or a null result
        // makes this method return null before the extra fields are read.
        policyBuilder.readFromModel(policyModel);
        try {
            policyMsg = policyBuilder.getPolicyMsg();
        } catch (Exception e) {
            // do nothing
        }
        if (policyMsg == null) {
            return null;
        }
        
		OntInstanceDescription policyInstance = null;

		try {
			policyInstance = new OntInstanceDescriptionImpl(policyModel, false);
		} catch (URISyntaxException use) {
			use.printStackTrace();
			return null;
		}
		
		// Each recognised property overwrites or extends a field of the message the builder
		// produced; properties with other names are ignored.
		Iterator properties = policyInstance.getProperties().iterator();
		while(properties.hasNext()) {
 			OntPropertyDescription curProperty = (OntPropertyDescription)properties.next();
			if (curProperty.getName().equals(GroupConcepts.isMemberOf())){
				Vector v = new Vector();
				Iterator values = curProperty.getValues().iterator();
				while (values.hasNext())
					v.add((String)values.next());
				// An empty value list leaves the builder's set membership untouched rather than
				// clearing it.
				if (v.size() > 0) 
					policyMsg.setIncludedInPolicySets(v);
			}
            if (curProperty.getName().equals(PolicyConcepts.hasSourceAuthority())){
                String firstvalue = curProperty.getFirstValue();
                if (firstvalue != null)
                    policyMsg.addSymbol("forwardedByObservableId", firstvalue);
            }
			if (curProperty.getName().equals(KAoSSystemConcepts.isHarmonizedBy())){
				Vector v = new Vector();
				Iterator values = curProperty.getValues().iterator();
				while (values.hasNext())
					v.add((String)values.next());
				if (v.size() > 0) 
					policyMsg.setHarmonizedPolicies(v);
			}
			if (curProperty.getName().equals(KAoSSystemConcepts.originatedFromPolicy())) {
				String firstvalue = curProperty.getFirstValue();
				if (firstvalue != null)
					policyMsg.setOriginalPolicy(firstvalue);
			}
			if (curProperty.getName().equals(KAoSSystemConcepts.isInForce())) {
				String firstvalue = curProperty.getFirstValue();
				// Only the exact string "true" sets the flag; any other value or a missing value
				// gives false, so "TRUE" yields false.
				if (firstvalue != null) {
					if (firstvalue.equals("true"))
						policyMsg.setIsInForce(true);
					else
						policyMsg.setIsInForce(false);
				}
				else 
					policyMsg.setIsInForce(false);
			}
			if (curProperty.getName().equals(PolicyConflictResolutionConcepts.hasDeferredConflict())) {
				Vector v = new Vector();
				Iterator values = curProperty.getValues().iterator();
				while (values.hasNext()) {
					// Deferred conflicts are passed one at a time to addDeferConflict rather than
					// set as a whole list.
					policyMsg.addDeferConflict((String)values.next());
				}
			}
			if (curProperty.getName().equals(KAoSSystemConcepts.createdUsingTemplate())) {
				String firstvalue = curProperty.getFirstValue();
				if (firstvalue != null)
					policyMsg.setUsedPolicyTemplate(firstvalue);
			}
			if (curProperty.getName().equals(KAoSSystemConcepts.createdUsingTemplateID())) {
				String firstvalue = curProperty.getFirstValue();
				if (firstvalue != null)
					policyMsg.setTemplateInstanceId(firstvalue);
			}
		}
        
		return policyMsg;
    }

}
