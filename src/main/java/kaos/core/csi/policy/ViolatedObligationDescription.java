/*
 * Obligation description that also holds a text reason for its violation.
 */
package kaos.core.csi.policy;

public interface ViolatedObligationDescription extends
		ObligationActionDescription {
	
	public void setReasonForViolation(String reasonForViolation);
	
	public String getReasonForViolation();

}
