package kaos.core.util;

import java.util.Vector;

import kaos.ontology.util.SerializableDAMLModelImpl;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.DAMLPolicyBuilder;
import kaos.policy.util.DAMLPolicyBuilderImpl;

/**
* Factory class for creating SubjectListedPolicyMsg from PolicyMsg + SubjectList
*
* @see PolicyMsg
* 
*/

public class SubjectListedPolicyMsgFactory
{
	/**
	 * The subject IDs are stored as given, including null.
	 */
	public static SubjectListedPolicyMsg createSubjectListedPolicyMsg (
					PolicyMsg pm, Vector applicableSubjectIDs)
	{
		SubjectListedPolicyMsg result = new SubjectListedPolicyMsg (pm);
		result.setApplicableSubjectIDs (applicableSubjectIDs);

		// copy attributes from given policy
		Vector as = pm.getAttributes (); // get list of all existing attributes
		for (int i=0; i<as.size(); i++)
		{
			AttributeMsg am = (AttributeMsg)(as.elementAt(i));
			// A DAML_CONTENT attribute is not copied as is; it is parsed into PolicyInformation
			// and added under POLICY_INFORMATION instead. Its value must be a
			// SerializableDAMLModelImpl or the cast fails.
			if (am.getName().equals ("DAML_CONTENT"))
			{
				// replace by POLICY_INFORMATION object
				DAMLPolicyBuilder pb = new DAMLPolicyBuilderImpl ();
				pb.readFromModel ((SerializableDAMLModelImpl)am.getValue());
				PolicyInformation pi = PolicyInformationManager.creatPolicyInfo (pb);
				// Every other attribute is copied unchanged.
				am = new AttributeMsg ("POLICY_INFORMATION", pi, true);
			}
			result.setAttribute (am); // copy each attr
		}

		return result;
	}
}
