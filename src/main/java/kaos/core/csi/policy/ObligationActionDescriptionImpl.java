/*
 * Obligation action built on the generic action instance description, with alternate actors held
 * as the values of one hasAlternativeActor ontology property rather than in a field; the
 * constructors only pass through to the parent.
 */
package kaos.core.csi.policy;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.ontology.vocabulary.PolicyConcepts;

public class ObligationActionDescriptionImpl extends
		ActionInstanceDescriptionImpl implements ObligationActionDescription {

	private static final long serialVersionUID = 3132220164187189515L;

	public ObligationActionDescriptionImpl(String name, String actionType, String actor)
			throws URISyntaxException {
		super(name, actionType, actor);
	}
	
	public ObligationActionDescriptionImpl(String name, String actionType, String actor, Map<String, Object> cosAttributes)
        throws URISyntaxException{
    	super(name, actionType, actor, cosAttributes);
	}
	
	public ObligationActionDescriptionImpl(String name)
	        throws URISyntaxException {
		super(name);
	}

	/**
	 * Returns the values of the hasAlternativeActor property, or null when that property has not
	 * been added.
	 */
	public Set<String> getAlternateActors() {
		OntPropertyDescription altActors = getProperty(PolicyConcepts.hasAlternativeActor());
		if (altActors != null) {
		  return altActors.getValues();
		} else {
		  return null;
		}
	}

	/**
	 * Builds a fresh property holding every given actor and adds it. If the property URI cannot be
	 * built, the error is printed and nothing is added; a null set throws NullPointerException in
	 * the loop.
	 */
	public void setAlternateActors(Set<String> alternateActors) {
		OntPropertyDescription altActors = null;
		try {
		  altActors = new OntPropertyDescriptionImpl(PolicyConcepts
				.hasAlternativeActor());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}
		for (String actor : alternateActors) {
			altActors.addValue(actor);
		}
		this.addProperty(altActors);
	}
}
