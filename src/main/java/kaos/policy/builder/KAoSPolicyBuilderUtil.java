/*
 * Static helpers that build per-policy ontology class names and collect policy instances from a
 * Jena ontology model. Names join a shortened class name, the policy URI minus its fixed prefix,
 * and a property name. The search methods try the positive and negative authorization and
 * obligation policy classes in turn.
 */
package kaos.policy.builder;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.PolicyConcepts;

public class KAoSPolicyBuilderUtil {
	
	public final static String CLASS_NAME_POLICY_ID_PREFIX = "-Subclass-For-Policy-";
	public final static String POLICY_ID_PREFIX = "urn:KAoS#policy-"; 
	public final static String CLASS_NAME_TYPE_PREFIX = "-For-Property-";
	
	/**
	 * Example: "urn:X#hasColor", "p", "urn:KAoS#policy-42" gives
	 * "urn:KAoS#color-Subclass-For-Policy-42-For-Property-p". Only the prefix's length is cut from
	 * policyURI, not its text, so a shorter URI makes substring throw.
	 */
	public static String generateClassNameForPolicy(String className, String propName, String policyURI) {		
		return "urn:KAoS#" + getShortName(className) + CLASS_NAME_POLICY_ID_PREFIX + 
			policyURI.substring(POLICY_ID_PREFIX.length()) + 
			CLASS_NAME_TYPE_PREFIX + propName;
	}

	/**
	 * Keeps the text after the last '#', then drops a leading "is" or "has" if an upper-case
	 * letter follows, lowering that letter. So "urn:A#isPartOf" gives "partOf", while "hasty"
	 * stays unchanged.
	 */
	public static String getShortName(String className) {
        StringTokenizer st = new StringTokenizer(className, "#");
        String shortName = className;
        while (st.hasMoreTokens())
                shortName=st.nextToken();
        if ((shortName.startsWith("is")) && (shortName.length()>2)
         && (Character.isUpperCase(shortName.charAt(2))))
                return  
                        ((Character.toLowerCase(shortName.charAt(2)))+shortName.substring(3));
        if ((shortName.startsWith("has")) && (shortName.length()>3)
         && (Character.isUpperCase(shortName.charAt(3))))
                return  
                        Character.toLowerCase(shortName.charAt(3))+shortName.substring(4);
        return shortName;
    }

	/**
	 * A null name returns null; otherwise the model rooted at that ontology is built and searched.
	 */
	public static Set<String> findPoliciesInOWL(String ontName) {
		//if the ontName is null, then return
		if (ontName == null)
			return null;
		SerializableOntModelImpl ontModelImpl;
		ontModelImpl = OntModelUtils.constructOntModelForRootInstance(ontName);	
		return findPoliciesInModel(ontModelImpl);
	}	
	
	public static Set<String> findPoliciesInModel(SerializableOntModelImpl ontModelImpl) {
		//if the ontModelImpl is null, then return
		if (ontModelImpl == null)
			return null;
		// A set, so an instance typed under several policy classes is listed once, in no fixed
		// order.
		Set<String> policyList = new HashSet<String>();
		ExtendedIterator instsIter;
		Vector<String> possiblePolicyClassURIList = new Vector<String>();
		possiblePolicyClassURIList.add(PolicyConcepts.PosAuthorizationPolicy());
		possiblePolicyClassURIList.add(PolicyConcepts.NegAuthorizationPolicy());
		possiblePolicyClassURIList.add(PolicyConcepts.PosObligationPolicy());
		possiblePolicyClassURIList.add(PolicyConcepts.NegObligationPolicy());
		//loop through all the classes of policies and collect their instances
		for (String policyClassURI: possiblePolicyClassURIList) {
			// Null when this class is absent from the model, hence the skip below.
			OntClass policyClass = ontModelImpl.getOntClass(policyClassURI);
			//may be the policy class has not been loaded into the model
			if (policyClass == null)
				continue;
			instsIter = policyClass.listInstances();
			while (instsIter.hasNext()) {
				OntResource inst = (OntResource)instsIter.next();
				policyList.add(inst.getURI());				
			}
		}
		return policyList;
	}
	
	/**
	 * Returns the first instance of the first class that has any, or null; which instance comes
	 * first follows listInstances order.
	 */
	public static String findFirstPolicyInModel(SerializableOntModelImpl ontModelImpl) {
		//if the ontModelImpl is null, then return
		if (ontModelImpl == null)
			return null;
		ExtendedIterator instsIter;
		Vector<String> possiblePolicyClassURIList = new Vector<String>();
		possiblePolicyClassURIList.add(PolicyConcepts.PosAuthorizationPolicy());
		possiblePolicyClassURIList.add(PolicyConcepts.NegAuthorizationPolicy());
		possiblePolicyClassURIList.add(PolicyConcepts.PosObligationPolicy());
		possiblePolicyClassURIList.add(PolicyConcepts.NegObligationPolicy());
		//need to loop through all the classes of policies, until we 
		//find an instance.
		for (String policyClassURI: possiblePolicyClassURIList) {
			OntClass policyClass = ontModelImpl.getOntClass(policyClassURI);
			//may be the policy class has not been loaded into the model
			if (policyClass == null)
				continue;
			instsIter = policyClass.listInstances();
			if (instsIter.hasNext()) { 
				OntResource inst = (OntResource)instsIter.next();
				return inst.getURI();				
			}
		}
		return null;
	}

	
}
