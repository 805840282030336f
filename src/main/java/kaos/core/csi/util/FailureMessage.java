package kaos.core.csi.util;

import java.io.Serializable;

import kaos.core.csi.ActionInstanceDescription;

/**
 * The FailureMessage class will be returned in lieu of expected return values when
 * an invocation fails for some reason other than the presence of one or more Agent
 * implementation exceptions (which should be handled by the Agent).  For example,
 * The failure may result from an inability to satisfy KAoS policies.
 */
public class FailureMessage implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = -4547734133692274908L;
	private String _failureType;
	private ActionInstanceDescription _failedAction;
	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String _policyID;
	
	/**
	 * Create a failure message.
	 * 
	 * @param failureType - String describing the failure type.
	 * @param failedAction - ActionInstanceDescription for the action that failed.
	 */
	public FailureMessage(String failureType, ActionInstanceDescription failedAction) {
		_failureType = failureType;
		_failedAction = failedAction;
	}

	/**
	 * Create a failure message.
	 * 
	 * @param failureType - String describing the failure type.
	 * @param failedAction - ActionInstanceDescription for the action that failed.
	 * @param policyID - The policy ID related to the failure.
	 */
	public FailureMessage(String failureType, ActionInstanceDescription failedAction, String policyID) {
		_failureType = failureType;
		_failedAction = failedAction;
		_policyID = policyID;
	}
	
	public String getFailureType() {
		return _failureType;
	}
	
	public ActionInstanceDescription getFailedAction() {
		return _failedAction;
	}
	
	/**
	 * Returns null for messages built without a policy ID.
	 */
	public String getPolicyID() {
		return _policyID;
	}

}
