/*
 * Violated obligation kept as an obligation action description whose violation reason lives in a
 * hasReasonForUnfulfillment property. The static factory copies an existing action description
 * into this form.
 */
package kaos.core.csi.policy;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.ontology.vocabulary.ActionStatusConcepts;

public class ViolatedObligationDescriptionImpl extends
		ObligationActionDescriptionImpl implements
		ViolatedObligationDescription {
	
	private static final long serialVersionUID = 1550096279899205758L;

    /**
     * Copies the name, actor, one type and every property from the given description. Only the
     * first type in the set's iteration order is kept, so a set {A, B} yields one of the two, and
     * a null or empty set passes a null type. If construction throws, the error is printed and
     * null is returned.
     */
    public static ViolatedObligationDescription createViolatedObligationDesc(ActionInstanceDescription aDesc) {
        
        java.util.Set<String> types = aDesc.getTypes();
        String type = null;
        if(types != null) {
        	java.util.Iterator<String> ti = types.iterator();
            if(ti.hasNext()) {
            	type = ti.next();
            }
        }
        
    	ViolatedObligationDescription vOb = null;
    	try {
			 vOb = new ViolatedObligationDescriptionImpl(aDesc.getName(),type,aDesc.getActor());	 
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
        
        java.util.Set<OntPropertyDescription> props = aDesc.getProperties();
        if(props != null && props.size() > 0) {
        	java.util.Iterator<OntPropertyDescription> pi = props.iterator();
        	while(pi.hasNext()) {
        		vOb.addProperty(pi.next());
        	}
        }
        return vOb;
    }

	public ViolatedObligationDescriptionImpl(String name, String actionType, String actor)
			throws URISyntaxException {
		super(name, actionType, actor);
	}
	
	public ViolatedObligationDescriptionImpl(String name, String actionType, String actor, Map<String, Object> cosAttributes)
        throws URISyntaxException{
	    	super(name, actionType, actor, cosAttributes);
	}

	public ViolatedObligationDescriptionImpl(String name)
	        throws URISyntaxException {
		super(name);
	}

	/**
	 * Returns the first value of the reason property, or null when the property or its values are
	 * missing.
	 */
	public String getReasonForViolation() {
		OntPropertyDescription reason = 
			getProperty(ActionStatusConcepts.hasReasonForUnfulfillment());
		if(reason != null) {
			Set<String> values = reason.getValues();
			if(values != null) {
				Iterator<String> si = values.iterator();
				if(si.hasNext()) {
				    return si.next();
				}
			}
		}
		return null;
	}
	
	/**
	 * Wraps the text as the single value of a new reason property; a URI error is printed and
	 * leaves the description unchanged.
	 */
	public void setReasonForViolation(String reasonForViolation) {
		OntPropertyDescription reason = null;
		try {
		  reason =
		    new OntPropertyDescriptionImpl(ActionStatusConcepts.hasReasonForUnfulfillment());
		  reason.addValue(reasonForViolation);
		  this.addProperty(reason);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	    
}
