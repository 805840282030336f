/*
 * Exception carrying the obligations found violated, collected one at a time or set as a whole
 * list.
 */
package kaos.core.csi.policy;

import java.util.ArrayList;
import java.util.List;

public class ObligationViolationException extends Exception {
	
	private static final long serialVersionUID = -4880938040515915768L;
	private List<ViolatedObligationDescription> _violatedObligations;

	public ObligationViolationException() {
  	  super();
    }

    public  ObligationViolationException(String msg) {
        super(msg);
    }
    
    /**
     * Creates the list lazily on the first add, so getViolatedObligations returns null until an
     * obligation is added or a list is set.
     */
    public void addUnfulfilledObligation(ViolatedObligationDescription vOb) {
		if(_violatedObligations == null) {
			_violatedObligations = new ArrayList<ViolatedObligationDescription>();
		}
    	_violatedObligations.add(vOb);
    }
    
    public List<ViolatedObligationDescription> getViolatedObligations() {
    	return _violatedObligations;
    }
    
    /**
     * A null argument is ignored and the current list is kept; otherwise the given list reference
     * becomes the stored one.
     */
    public void setViolatedObligations(List<ViolatedObligationDescription> vOblgs) {
    	if (vOblgs == null) {
    		return;
    	}
    	_violatedObligations = vOblgs;
    }
}
