/*
 * Collects the string keys and values shared across KAoS messages and services: message type tags,
 * symbol names for Msg contents, directory request names, policy fields, scopes and event names.
 * Some fields are final and some are not. The non-final ones are not compile-time constants and
 * can't serve as case labels in a switch. Messages in this package use MSG_TYPE with a type tag,
 * the POLICY_ATTR_ keys for AttributeMsg, and METHOD_SEQ_ID for MethodCallMsg.
 */
package kaos.core.util;

/**
 * This file contains string constant values used in any part of the KAoS policy system
 */
public class KAoSConstants
{
    /**
     * AGENT, HOST and CONTAINER share their values with AGENT_SCOPE, HOST_SCOPE and
     * CONTAINER_SCOPE below, so a string comparison cannot tell which of a pair was meant.
     */
    public static String AGENT = "Agent";

    public static String GUARD = "Guard";

    public static String HOST = "Host";

    public static String NAME = "Name";

    public static String GUARDED = "Guarded";

    public static String UNGUARDED = "Unguarded";

    public static String CONTAINER = "Container";

    public static String DIRECTORY_SERVICE = "DirectoryService";

    public static String GRID_TRANSPORT = "Grid";
    
    public static String NAMESERVICE_SUCCESS = "SUCCESS";
    public static String NAMESERVICE_UNSUCCESS = "FAILURE";

    public static String KAOS_MSG = "KAoSMsg";
    public static String REQUESTED_OPERATION = "RequestedOperation";
	public static String AGENT_DESCRIPTION_SYMBOL = "AgentDescription";
    /**
     * The request names (register, deregister, modify, search, loadOntology) are lowercase, unlike
     * the matching reply and result keys, so lookups must use the exact case.
     */
    public static String DOMAIN_REGISTRATION_REQUEST = "register";
    public static String DOMAIN_REGISTRATION_REPLY = "DomainRegistrationReply";
    public static String DOMAIN_REGISTRATION_RESULT = "RegisterResult";
    public static String DOMAIN_DEREGISTRATION_REQUEST = "deregister";
    /**
     * The deregistration reply and result values contain a hyphen, unlike the registration ones.
     */
    public static String DOMAIN_DEREGISTRATION_REPLY = "DomainDe-RegistrationReply";
    public static String DOMAIN_DEREGISTRATION_RESULT = "DomainDe-RegistrationResult";
    public static String MODIFY_REGISTRATION_REQUEST = "modify";
    public static String SEARCH_REQUEST = "search";
    public static String SEARCH_REPLY = "SearchReply";
    public static String SEARCH_RESULTS = "SearchResult";
    public static String SEARCH_MAX_RESULTS = "MaxResults";

    /**
     * MSG_TYPE is the symbol key under which AttributeMsg and DirectoryEventMsg store their type
     * tag; the _MSG_TYPE values below are the tags themselves.
     */
    public static final String MSG_TYPE = "MsgType";
    public static final String POLICY_MSG_TYPE = "PolicyMsg";
    public static final String ATTRIBUTE_MSG_TYPE = "AttributeMsg";
	public static final String METHOD_CALL_REQUEST_MSG_TYPE = "MethodCallRequest";
	public static final String METHOD_CALL_REPLY_MSG_TYPE = "MethodCallReply";
	public static final String ORIGINAL_MESSAGE = "OriginalMsg";
    public static final String DIRECTORY_EVENT_MSG_TYPE = "DirectoryEventMsg";
    
    public static String LOAD_ONTOLOGY_REQUEST = "loadOntology";
    
    /**
     * WAIT_INDEFINITE and the FAILED_ACTION_ values are final, so unlike the request names above
     * they can serve as switch case labels.
     */
    public static final String WAIT_INDEFINITE = "WaitIndefinite";
    public static final String FAILED_ACTION_ENABLED = "FailedActionEnabled";
    public static final String FAILED_ACTION_ABORTED = "FailedActionAborted";

    public static final String POLICY_NAME = "PolicyName";
    public static final String POLICY_DESC = "PolicyDescription";
    public static final String POLICY_INFORCE = "PolicyIsInForce";
    public static final String POLICY_FIXED_SET = "PolicyIsFixedSet";
    public static final String POLICY_SINGLE_VALUED = "PolicyIsSingleValued";
    public static final String POLICY_ATTRIBUTES = "PolicyAttributes";
    public static final String POLICY_ID = "PolicyID";
    public static final String POLICY_SCOPE = "PolicyScope";
    public static final String POLICY_SUBJECT_ID = "PolicySubjectID";
    public static final String POLICY_SUBJECT_NAME = "PolicySubjectName";
    public static final String POLICY_TARGET_ID = "PolicyTargetID";
    public static final String POLICY_TARGET_NAME = "PolicyTargetName";
    public static final String POLICY_TYPE = "PolicyType";
    public static final String POLICY_SET_ID = "PolicySetID";

    public static final String GUARD_SCOPE = "GuardScope";

    public static final String KAOS_CONTROLS_CLASS_NAME = "KaOSControlsClassName";
    /**
     * Controls, trigger and condition each have a class name, class content and instance content
     * key, all following the same KaOS prefix pattern.
     */
    public static final String KAOS_CONTROLS_CLASS_CONTENT =
        "KaOSControlsClassContent";
    public static final String KAOS_CONTROLS_INSTANCE_CONTENT =
        "KaOSControlsInstanceContent";

    public static final String KAOS_TRIGGER_CLASS_NAME = "KaOSTriggerClassName";
    public static final String KAOS_TRIGGER_CLASS_CONTENT =
        "KaOSTriggerClassContent";
    public static final String KAOS_TRIGGER_INSTANCE_CONTENT =
        "KaOSTriggerInstanceContent";

    public static final String KAOS_CONDITION_CLASS_NAME = "KaOSConditionClassName";
    public static final String KAOS_CONDITION_CLASS_CONTENT =
        "KaOSConditionClassContent";
    public static final String KAOS_CONDITION_INSTANCE_CONTENT =
        "KaOSConditionInstanceContent";

    /**
     * Keys for the three symbols of an AttributeMsg; AttrIsSelected holds the flag as text, not as
     * a Boolean.
     */
    public static final String POLICY_ATTR_NAME = "AttrName";
    public static final String POLICY_ATTR_IS_SEL = "AttrIsSelected";
    public static final String POLICY_ATTR_VALUE = "AttrValue";
	
	/**
	 * METHOD_SEQ_ID names the sequence id that MethodCallMsg sets and reads back as a String; the
	 * other METHOD_ keys are declared alongside it.
	 */
	public static final String METHOD_SEQ_ID = "SequenceId";
	public static final String METHOD_NAME = "MethodName";
	public static final String METHOD_ARGS = "MethodArgs";
	public static final String NO_REPLY	= "NoReply";
	public static final String METHOD_STATUS = "MethodStatus";
	public static final String METHOD_RESULT = "MethodResult";
	public static final String METHOD_EXCEPTION = "MethodException";

    public static final String DOMAIN_SCOPE = "Domain";
    public static final String HOST_SCOPE = "Host";
    public static final String EXEC_ENV_SCOPE = "ExecEnv";
    public static final String CONTAINER_SCOPE = "Container";
    public static final String AGENT_SCOPE = "Agent";
    public static final String ACTOR_CLASS_SCOPE = "Actor Class";

    public static final String ADD_POLICIES = "AddPolicies";
    public static final String CHANGE_POLICIES = "ChangePolicies";
    public static final String REMOVE_POLICIES = "RemovePolicies";
    public static final String SET_POLICIES = "SetPolicies";

    public static final String AGENTS = "AGENTS";
    public static final String CONTAINERS = "CONTAINERS";
    public static final String EXEC_ENVS = "EXEC_ENVS";
    public static final String HOSTS = "HOSTS";
    public static final String GUARDS = "Guards";
    
    public static String LOG_DOMAIN_EVENTS = "LogDomainEvents";

    public static String AGENT_REGISTRATION = "AgentRegistration";
    public static String AGENT_DEREGISTRATION = "AgentDeRegistration";
    public static String DOMAIN_REGISTRATION = "DomainRegistration";
    public static String DOMAIN_DEREGISTRATION = "DomainDeRegistration";    
    public static String EVENT_NAME = "EventName";
    public static String EVENT_DESCRIPTION = "EventDescription";
    public static final String DEREGISTRATION = "Deregistration";
    public static final String REGISTRATION = "Registration";
    public static final String POLICY_UPDATE = "PolicyUpdate";
    public static final String ONTOLOGY_UPDATE = "OntologyUpdate";
    public static final String PROPERTY_UPDATE = "PropertyUpdate";

    public static String POLICY_DOMAIN_NAME = "PolicyManagement";
    public static String FORWARDING_REQUEST = "Forwarding-Request";
    public static String CSI_COMMAND_NAME = "csi.command.name";
    public static String CSI_OBSERVER_MANAGER_NAME = "csi.observer.manager.name";
    public static final String LOCATORS_KEY = "locators";

	public static String REGISTRATION_UPDATE = "Registration_update";
	public static String DEREGISTRATION_UPDATE = "Deregistration_update";
	public static String KPAT_MESSAGE_UPDATE = "KPAT_message_update";
	public static String AGENT_LIST = "Agent_List";
	/**
	 * POLICY_CONFLICT is the only final field in this last group.
	 */
	public final static String POLICY_CONFLICT = "PolicyConflict";
	public static String POLICY_PERMISSION_REQUEST = "PolicyPermissionRequest";

}
