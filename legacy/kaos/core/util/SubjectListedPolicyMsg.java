package kaos.core.util;

import java.util.Vector;

/**
* Message containing information about a policy combined with a list of
* applicable subject IDs
*
* @see PolicyMsg
* 
*/

public class SubjectListedPolicyMsg extends PolicyMsg
{	
    public static final String SUBJECT_LISTED_POLICY_MSG_TYPE = "SubjectListedPolicyMsg";

	public static final String APPLICABLE_SUBJECT_IDS = "ApplicableSubjectIDs";

	/**************************************************************************
	 * SubjectListedPolicyMsg methods
	 **************************************************************************/

    public SubjectListedPolicyMsg (PolicyMsg pm)
    {
        super (pm.getId(), pm.getName(), pm.getDescription(), pm.getType(), 
			pm.getAdministrator(), pm.getSubjects(), pm.isInForce ());

        // remove the message type Attribute added already
        try
        {
            // The super constructor has already added a MsgType symbol; it is removed so the type
            // can be set to this class's own value.
            removeSymbol ("MsgType");
        } 
        catch (SymbolNotFoundException e)
        {
            // Wont happen
        }
        // add the newer style ...
        addSymbol ("MsgType", SUBJECT_LISTED_POLICY_MSG_TYPE);
		
		// Copy the optional fields that the super constructor doesn't take
		Vector hm = pm.getHarmonizedPolicies();
		if (hm != null) setHarmonizedPolicies (hm);
		String s = pm.getOriginalPolicy();
		if (s != null) setOriginalPolicy (s);
		s = pm.getModality();
		if (s != null) setModality (s);
		s = pm.getPriority();
		if (s != null) setPriority (s);	
		s = pm.getTimeStamp();
		if (s != null) setTimeStamp (s);
		s = pm.getSiteOfEnforcement();
		if (s != null) setSiteOfEnforcement (s);
		s = pm.getUsedPolicyTemplate();
		if (s != null) setUsedPolicyTemplate (s);
		hm = pm.getIncludedInPolicySets();
		if (hm != null) setIncludedInPolicySets (hm);
    }


	/**
	 * Stored under a fixed symbol name; calling this again stores the new vector under the same
	 * name.
	 */
	public void setApplicableSubjectIDs (Vector v)
	{
		addSymbol (APPLICABLE_SUBJECT_IDS, v);
	}

    public Vector getApplicableSubjectIDs ()
    {
        Vector result;
        try
        {
            result = getNamedVector (APPLICABLE_SUBJECT_IDS);
        }
        catch (Exception e) 
        { 
			result = null;
            e.printStackTrace(); 
        }
        return result;
    }


	/**
	 * Rebuilds through a plain PolicyMsg so the copy goes through the same constructor path, then
	 * copies attributes, optional fields and subject IDs onto it.
	 */
	public Object clone ()
	{
		// Create base PolicyMsg copy
		PolicyMsg basePM = new PolicyMsg (getId(), getName(), getDescription(), getType(),
			getAdministrator(), getSubjects(), isInForce ());
		// Create new SubjectListedPolicyMsg from that base
		SubjectListedPolicyMsg clonedPM = new SubjectListedPolicyMsg (basePM);

		// Copy the attributes, if any
		Vector as = getAttributes (); // get list of all existing attributes
		for (int i=0; i<as.size(); i++)
		{
			// Attribute objects are handed over as they are, so the clone and the original may
			// share them.
			clonedPM.setAttribute ((AttributeMsg)as.elementAt(i)); // copy each attr
		}

		Vector hm = getHarmonizedPolicies();
		if (hm != null) clonedPM.setHarmonizedPolicies (hm);
		String s = getOriginalPolicy();
		if (s != null) clonedPM.setOriginalPolicy (s);
		s = getModality();
		if (s != null) clonedPM.setModality (s);
		s = getPriority();
		if (s != null) clonedPM.setPriority (s);	
		s = getTimeStamp();
		if (s != null) clonedPM.setTimeStamp (s);
		s = getSiteOfEnforcement();
		if (s != null) clonedPM.setSiteOfEnforcement (s);
		s = getUsedPolicyTemplate();
		if (s != null) clonedPM.setUsedPolicyTemplate (s);
		hm = getIncludedInPolicySets();
		if (hm != null) clonedPM.setIncludedInPolicySets (hm);

		Vector v = getApplicableSubjectIDs ();
		if (v != null) clonedPM.setApplicableSubjectIDs (v);

		return clonedPM;
	}

} // end of class
