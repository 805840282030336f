package kaos.ontology.vocabulary;

/**
 * The name spaces used by default in policies and policy specification utilities.
 *
 */
public final class DefaultNamespaces {

	
	/** Default KAoS namespace for otherwise unqualified names */
	public static final String defaultKAoSNamespace = "urn:KAoS#";
	
	/** Prefix for generated policy instance URIs */
	public static final String defaultPolicyNamespace = "urn:KAoS#policy-";
	
	/** Default KAoS namespace for anonymous names */
	public static final String defaultKAoSAnonymousNamespace = "urn:KAoSanonymous#";
	
	/** Default KAoS namespace for group membership names */
	public static final String defaultKAoSGroupMembershipNamespace = "urn:KAoSGroup#";
	
	/** Default KAoS namespace for class instances */
	public static final String defaultKAoSInstancesNamespace = "urn:KAoSInstance#";
	
	/** Default KAoS namespace for actors */
	public static final String defaultKAoSActorNamespace = "urn:KAoS#";
	
	/** Default KAoS namespace for XML schemas */
	public static final String defaultKAoSXMLSchemaNamespace = "urn:KAoSXMLSchema";
	
	/** Default namespace for KAoS user individuals */
	public static final String defaultKAoSUserNamespace = "urn:KAoSUser#user-";
	
	/** Default KAoS namespace for policy templates */
	public static final String defaultKAoSPolicyTemplateNamespace = "urn:KAoSPolicyTemplate#template-";
	
	/** Suffixes to be attached to control action concepts in policy */
	public static final String controlActionPostfix = "Control";
	/**
	 * Each postfix is a literal compile-time constant, so its text is inlined into calling classes
	 * when they compile. Changing a value means recompiling every class that uses it.
	 */
	public static final String triggerActionPostfix = "Trigger";
	public static final String conditionActionPostfix = "Condition";
	public static final String historyActionPostfix = "History";
	public static final String statePostfix = "State";
	public static final String obligationConstraintPostfix = "ObligationConstraint";
	/**
	 * Ends in '#', so a generated local name is appended directly. defaultKAoSXMLSchemaNamespace
	 * differs: it has no trailing separator.
	 */
	public static final String GENERATED_CLASS_NAMESPACE = "urn:KAoSGeneratedClass#";
	
}
