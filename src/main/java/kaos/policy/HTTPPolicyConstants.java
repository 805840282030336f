package KAoS.Policy;

public class HTTPPolicyConstants {
  
  // These are the messages that can be sent through the HTTP interface
  public static final int ORDINAL_GET_POLICY_MSG = 1;
  public static final int ORDINAL_SET_POLICY_MSG = 2;
  public static final int ORDINAL_SET_CONDITIONAL_POLICIES = 3;
  public static final int ORDINAL_GET_CONDITIONAL_POLICIES = 4;
  
  /**
   * Negative ordinals sit outside the request range 1 to 4, so they mark initialization and
   * exceptions rather than policy requests.
   */
  public static final int ORDINAL_INITIALIZE = -1;
  public static final int ORDINAL_EXCEPTION = -2;
  
}
