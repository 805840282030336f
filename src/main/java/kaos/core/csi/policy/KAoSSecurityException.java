package kaos.core.csi.policy;

import java.util.List;

/**
 * SecurityException is unchecked, yet the policy interfaces still declare this type so callers see
 * denial in the signature.
 */
public class KAoSSecurityException extends SecurityException {

	/**
	 * Keep stable so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 3821454219399307582L;

	/*
	 * Standardized status reasons for unfulfilled obligations.
	 */
	/*
	 * Propagates the following error conditions to the client: 1) the original action associated with the 
	 * exception is not authorized and therefore not performed; and 2) the obligations were not attempted.
	 */
	public static final String OBLIGATIONS_NOT_ATTEMPTED =
	    "Original action not permitted.  Obligations not attempted.";
	/*
	 * Propagates the following error conditions to the client: 1) the original action associated with the 
	 * exception is permitted; BUT 2) the obligation status is inconsistent with the action.
	 */
	public static final String OBLIGATIONS_FAILED_INCONSISTENT_STATUS =
		"Original action permitted. Obligation status inconsistent with action.";
	/*
	 * Propagates the following error conditions to the client: 1) the original action associated with the 
	 * exception is permitted; BUT 2) the obligation CANNOT be fulfilled, because a service
	 * required by the obligation failed.
	 */
	public static final String OBLIGATIONS_FAILED_SERVICE_FAILURE =
		"Original action permitted. Service required by obligations failed.";
	/*
	 * Propagates the following error conditions to the client: 1) the original action associated with the 
	 * exception is permitted; BUT 2) the obligation CANNOT be fulfilled, because the 
	 * actor of the obligation is not locatable.
	 */
	public static final String OBLIGATIONS_FAILED_ACTOR_NOT_LOCATABLE =
		"Original action permitted. Obligation actor not locatable.";

	/**
	 * These public fields are set independently of the private lists below; forbiddingPolicyId is
	 * not kept in step with getFirstForbiddingPolicy.
	 */
	public String forbiddingPolicyId;
	public boolean defaultAuthorization;
	public boolean authorizationCheckInterupted;

	/**
	 * The set of policies that forbade access.
	 */
	private List<String> _forbiddingPolicies = null;
	/**
	 * Null until setUnfulfilledObligations is called.
	 */
	private List<ObligationActionDescription> _unfulfilledObligations = null;
	/**
	 * Meant to hold one of the OBLIGATIONS_* constants above, though any string is accepted.
	 */
	private String _reasonForUnfulfilledObligations;

	/**
	 * Leaves the message null.
	 */
	public KAoSSecurityException() {
	}

	public KAoSSecurityException(String msg) {
		super(msg);
	}
	
	/*
	 * Sets the IDs of the policies that forbade access, as strings.
	 */
	public void setForbiddingPolicyIDs(List<String> forbiddingPolicyIds) {
		// Stores the caller's list itself, not a copy, so later changes to it show through the
		// getters.
		this._forbiddingPolicies = forbiddingPolicyIds;
	}
	
	/**
	 * Returns null only when no list was set; an empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public String getFirstForbiddingPolicy() {
		if (this._forbiddingPolicies == null) {
			return null;
		}

		return this._forbiddingPolicies.get(0);
	}

	/**
	 * May return null when no list was set.
	 */
	public List<String> getAllForbiddingPolicies() {
		return _forbiddingPolicies;
	}
	
	/* 
	 * Obligations that were not fulfilled.
	 */
	public List<ObligationActionDescription> getUnfulfilledObligations() {
		// May return null when nothing was set.
		return this._unfulfilledObligations;	
	}
	
	public void setUnfulfilledObligations(List<ObligationActionDescription> unfulfilledObligations) {
		this._unfulfilledObligations = unfulfilledObligations;
	}
	
	/* 
	 * A string explaining why obligations were not fulfilled.
	 */
	public String getReasonForUnfulfilledObligations() {
		return this._reasonForUnfulfilledObligations;	
	}
	
	public void setReasonForUnfulfilledObligations(String reason) {
		this._reasonForUnfulfilledObligations = reason;
	}
	
}
