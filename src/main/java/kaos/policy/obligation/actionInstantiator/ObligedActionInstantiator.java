package kaos.policy.obligation.actionInstantiator;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.policy.information.PolicyInformation;

/**
 * This interface is for the classes that will instantiate the properties of
 * the action given to this class.
 */
public interface ObligedActionInstantiator {
	/**
	 * One overload starts from the action class and the other from policy information. Both return
	 * a description for the given member instance.
	 */
	public ActionInstanceDescription instantiate(OntClassDescription myActionClass, ActionInstanceDescription memberInstance);
	public ActionInstanceDescription instantiate(PolicyInformation info, ActionInstanceDescription memberInstance); 
}
