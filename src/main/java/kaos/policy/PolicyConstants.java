/*
 * Shared string keys and values for policy records: field names of a policy, the allowed
 * policy-level values, and field names for the file-access and communication-blocking policy
 * types.
 */
package KAoS.Policy;

public class PolicyConstants {

  public static final String HLP_VECTOR_NAME = "Policies";
  public static final String HLP_POLICY_ID_SYMBOL = "PolicyID";
  public static final String HLP_POLICY_NAME_SYMBOL = "PolicyName";
  public static final String HLP_POLICY_DESCRIPTION_SYMBOL = "PolicyDescription";
  public static final String HLP_POLICY_SCOPE_SYMBOL = "PolicyScope";
  public static final String HLP_POLICY_SUBJECT_NAME = "PolicySubjectName";
  public static final String HLP_POLICY_SUBJECT_ID = "PolicySubjectID";
  public static final String HLP_POLICY_TARGET_NAME = "PolicyTargetName";
  public static final String HLP_POLICY_TARGET_ID = "PolicyTargetID";
  public static final String HLP_POLICY_TYPE = "PolicyType";
  public static final String HLP_POLICY_ATTRIBUTES_SYMBOL = "PolicyAttributes";
									         
  /**
   * The three constants that follow are the values allowed under this key.
   */
  public static final String HLP_LEVEL_SYMBOL = "PolicyLevel";
  public static final String HLP_LEVEL_VALUE_DOMAIN = "Domain";
  public static final String HLP_LEVEL_VALUE_VM = "VM";
  public static final String HLP_LEVEL_VALUE_AGENT = "Agent";

  public static final String HLP_POLICY_SYMBOL = "Policy";
  
  /**
   * Value of the Policy key for a file-access policy; the five keys after it name its fields.
   */
  public static final String HLP_POLICY_VALUE_FILE = "FileAccessPolicy";
  public static final String HLP_POLICY_FILE_SYMBOL_PATH = "FilePath";
  public static final String HLP_POLICY_FILE_SYMBOL_PERMS = "FilePerms";
  public static final String HLP_POLICY_FILE_SYMBOL_GUARD_HOST = "GuardHost";
  public static final String HLP_POLICY_FILE_SYMBOL_GUARD_PORT = "GuardPort";
  public static final String HLP_POLICY_FILE_SYMBOL_AGENT_ID = "AgentID";
  
  /**
   * Value of the Policy key for a communication-blocking policy, which uses the three keys below.
   */
  public static final String HLP_POLICY_VALUE_COMM = "BlockCommPolicy";
  public static final String HLP_POLICY_COMM_SYMBOL_DOMAIN = "DomainToBlock";
  /**
   * Same strings as the file-access guard keys, so both policy types name the guard host and port
   * identically.
   */
  public static final String HLP_POLICY_COMM_SYMBOL_GUARD_HOST = "GuardHost";
  public static final String HLP_POLICY_COMM_SYMBOL_GUARD_PORT = "GuardPort";
}
