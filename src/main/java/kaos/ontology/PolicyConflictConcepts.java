package kaos.ontology;

/**
 * Every concept string below is policyConflictDamlURL followed by a colon and a concept name, so
 * editing that base changes all of them.
 */
public final class PolicyConflictConcepts {

	// This is the URL of policy conflict ontology repository.
	public static final String policyConflictDamlURL = "|http://ontology.coginst.uwf.edu/PolicyConflict.daml#|";

	/**
	 * Metadata topic for policy conflict.
	 */
	public static final String _PolicyConflict_ = policyConflictDamlURL + ":|PolicyConflict|";

	/**
	 * Service provider construct for policy conflict.
	 */
	public static final String _RemovedConflictedPolicies_ = policyConflictDamlURL+":|RemovedConflictedPolicies|";
	public static final String _FinalConflictFreePolicies_ = policyConflictDamlURL+":|FinalConflictFreePolicies|";		
	
}
