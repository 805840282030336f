package kaos.kpat.policyTemplates;

import java.util.ArrayList;
import java.util.List;

/**
 * This exception is thrown when all the information required to create
 * a policy template is not available.  
 *
 */
public class TemplateBuildingNotCompleted extends Exception {

	private List _reasons = new ArrayList();
	
	public TemplateBuildingNotCompleted() {
		super();
	}

	public TemplateBuildingNotCompleted(String message) {
		super(message);
	}
	
	/**
	 * Adds a reason (like a text message) to the list of
	 * reason why the policy template cannot be built.  If the
	 * new reason is null, then the method will ignore it.
	 * @param reason
	 */
	public void addReason(Object reason) {
		if(reason == null) {
			return;
		}
		_reasons.add(reason);
	}
	
	/**
	 * Returns the list of reasons why the template cannot be
	 * built.
	 * @return
	 */
	public List getReasons() {
		// This is the live list, so reasons added later through addReason are still seen by
		// throwIfNotCompleted.
		return _reasons;
	}
	
	/**
	 * Throws <code>this</code> if the list of reasons is not empty.
	 * The exception may not be thrown immediately if additional
	 * states need to be modified.
	 */
	public void throwIfNotCompleted() throws TemplateBuildingNotCompleted {
		// Reasons can be collected across several checks and raised once; with no reasons, nothing
		// is thrown.
		if(_reasons.size() > 0) {
			throw this;
		}
	}
}
