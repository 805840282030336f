package kaos.metrics;

/**
 * Holds only String constants used as metric ids. Each value must match an id listed under
 * "metrics" in the properties file read by MetricManager, or adds under that id are dropped.
 */
public abstract class KAoSMetrics {

	/**
	 * The amount of time it takes the KAoS agent to send a message
	 * from this agents messaging agent.
	 */
	public static final String SEND_MESSAGE_ELAPSED_TIME = "sendMessageElapsedTime";

	/**
	 * The amount of bytes sent by this agent.
	 */
	public static final String SEND_MESSAGE_BYTES = "sendMessageBytes";

	/**
	 * The amount of bytes received by this agent.
	 */
	public static final String RECEIVE_MESSAGE_BYTES = "receiveMessageBytes";

	/**
	 * The amount of time it takes for this agent to make a 
	 * checkPermission() request.
	 */
	public static final String CHECK_PERMISSION = "checkPermission";
        
	/**
	 * The amount of time it takes for this client to make a 
	 * KPAS request for obligations.
	 */
	public static final String GET_OBLIGATIONS = "getObligations";

	/**
	 * The amount of time it takes for this client to make a KPAS
	 * request for allowed values of a property.
	 */
	public static final String GET_ALLOWED_VALUES_FOR_PROPERTY = "getAllowedValuesForProperty";

	/**
	 * The amount of time it takes for this client to make a KPAS
	 * request for forbidden values of a property.
	 */
	public static final String GET_FORBIDDEN_VALUES_FOR_PROPERTY = "getForbiddenValuesForProperty";
	
    /**
	 * The amount of time it takes for this server to add KP policies.
	 */
	public static final String ADD_POLICY_IN_ONTOLOGY_ELAPSED_TIME = 
    		"addPolicyInOntologyElapsedTime";

    /**
	 * The amount of time it takes for this server to update the policies.
	 */
	public static final String UPDATE_POLICIES_ELAPSED_TIME = 
    		"updatePoliciesElapsedTime";


	/**
	 * The amount of time it takes for this manager agent to register an entity
	 * in the ontologyBase.
	 */
	public static final String REGISTER_ENTITY_IN_ONTOLOGY_ELAPSED_TIME =
            "registerEntityInOntologyElapsedTime";
    
	/**
	 * The total amount of time it takes for this manager agent to register an 
	 * entity IN THE DS.
	 */
	public static final String REGISTER_ENTITY_IN_DS_ELAPSED_TIME =
            "registerEntityInDSTotalElapsedTime";
    
	/**
	 * The amount of time it takes this manager agent to register a 
	 * KAoSExceptionGuard entity.
	 */
	public static final String REGISTER_GUARD_TIME =
            "registerGuardTime";
	
	/**
	 * The amount of time it takes this manager agent to register any 
	 * agent in the DS.
	 */
	public static final String REGISTER_AGENT_TIME =
            "registerAgentTime";
	
	// RDF DS Guard Tests 
	public static final String Guard_Add_Policy  = "guardAddPolicyTime";
	/**
	 * These guard timing ids follow the same rule: the string, not the field name, is the key
	 * looked up in MetricManager.
	 */
	public static final String Guard_Change_Policy = "guardChangePolicyTime";
	public static final String Guard_Remove_Policy = "guardRemovePolicyTime";
	public static final String Guard_Update_Actor_Instances = "guardUpdateActorInstancesTime";
	/**
	 * The value is spelled "Sublcass"; configuration files must use this exact spelling, so
	 * changing it would stop matching existing entries.
	 */
	public static final String Guard_Update_Action_Subclass = "guardUpdateActionSublcassTime";
	public static final String Guard_Update_SubProperty = "guardUpdateSubPropertyTime";
	public static final String Guard_Get_All_Policies = "guardGetAllPoliciesTime";
	public static final String Guard_Get_All_Policy_Msgs = "guardGetAllPolicyMsgsTime";
	public static final String Guard_Get_Policy_Info = "guardGetPolicyInfoTime";
	public static final String Guard_Get_Sorted_Authorization = "guardGetSortedAuthorizationsTime";
	public static final String Guard_Get_Sorted_Obligations = "guardGetSortedObligationsTime";
	public static final String Guard_Remove_All_Policies = "guardRemoveAllPoliciesTime"; 
	/**
	 * Initialization time of the policy DB as seen by the guard; like the others it is recorded
	 * only if configured.
	 */
	public static final String Guard_PolicyDB_Initialization = "guardPolicyDBInitializationTime";

}
