package kaos.core.util;

import java.util.Iterator;
import java.util.Vector;

import kaos.policy.information.PolicyInformation;

 /**
 * A PolicyMsg contains one policy, and can be used to communicate
 * policies, assigning policies to HPs, etc. (See the 
 * SetHPPolicyMsg.)
 * <br>Every new policy must have a PolicyId, Name, Description, 
 * since we will not create order numbers in KSelf for policies.
 * <br>One PolicyMsg contains one single policy statement which can be
 * positive, negative, etc. An obliged policy action will have a
 * positive policy statement. An forbidden policy action will have
 * a negative policy statement (and only works for Platform policies i.e.
 * no remote enforcement of negative authorizations is attempted), 
 * and a delegation of the authority to execute an action 
 * will have an authorization policy statement.
 * <br>Each policy has a set of SubjectMsgs each with a subject name; each
 * SubjectMsg includes a URI in the OWL ontology.
 * <br>Each policy has a set of AttributeMsgs each with an attribute name as well as
 * the value of the attribute, along with whether the value is selected
 * for that attribute.
 * <br>This class was designed to accommodate the PolicyRequestMsg class in the realm
 * package, while still allowing an HP to communicate its knowledge about policies. 
 * 
 */
  public class PolicyMsg extends Msg implements Cloneable, Comparable<PolicyMsg> 
 {
     public static final String POLICY_MSG_TYPE = "PolicyMsg";
 
     // Keys of common symbols for Policy messages
     public static final String ID = "Id";
     public static final String NAME = "Name";
     public static final String DESCRIPTION = "Description";
     // Currently either obliged, authorized, forbidden
     public static final String TYPE = "Type";
     public static final String ADMINISTRATOR = "Administrator";
     public static final String SUBJECTS = "Subjects";
     public static final String INFORCE = "InForce";
     public static final String ATTRIBUTES = "Attributes";
     // Should be null (false) unless the policy is a harmonized policy
     // If true, then there will be a HarmonizedPolicies Symbol
     public static final String HARMONIZED_POLICIES = "HarmonizedPolicies";
     public static final String ORIGINAL_POLICY = "OriginalPolicy";
     public static final String MODALITY = "Modality";
     // Priority that can be used in harmonising conflicts between policies
     public static final String PRIORITY = "Priority";
     // TimeStamp of the policy, used to assist in policy harmonization;
     // this is the time at which this instance of the policy was disseminated - 
     // just the result of System.currentTimeMillis().
     public static final String TIME_STAMP = "TimeStamp";
     
     // Name of the computer site where the policy is enforced
     public static final String SITE_OF_ENFORCEMENT = "SiteOfEnforcement";
     
     // Name of the policy template used to create this policy - optional
     public static final String USED_POLICY_TEMPLATE = "UsedPolicyTemplate";
     
     // One or more PolicySets that this policy is included in
     public static final String INCLUDED_IN_POLICY_SETS = "IncludedInPolicySets";

     // Id of the template instance, including a GUID as well as some suffix - optional
     public static final String TEMPLATE_INSTANCE_ID = "TemplateInstanceId";
     
     //Set a defer conflict with another policy in the lifecycle perspective adaptation
     public static final String DEFER_CONFLICT = "DeferConflict";

 
 
     // Each new version of the class should have the same serialVersionUID
     public static final long serialVersionUID = -5904575989911110514L;
     public static Logger _logger = Logger.getLogger(PolicyMsg.class);
     
 
     /**
      * Constructor for creating a policy object.
      * The priority is left at its default and the timestamp is set to the current time.
      * @param id Unique ID of this policy
      * @param name Human-understood name for this policy
      * @param description Human-understood description for this policy
      * @param type The type of the policy (as a String) e.g. "obliged", "authorized", "forbidden"
      * @param administrator Name of the agent who, by having the
      *		authority to delegate this task, has also the right to
      *		make the delegation
      * @param subjects Vector of the subjects of this policy
      * @param inForce boolean indicating whether the policy is
      *		currently in force or not
      */
     public PolicyMsg(
             String id,
             String name,
             String description,
             // Currently either obliged, authorized, forbidden
             String type,
             String administrator,
             Vector<SubjectMsg> subjects,
             boolean inForce) {
         addSymbol("MsgType", POLICY_MSG_TYPE);
         addSymbol(ID, id);
         addSymbol(NAME, name);
         addSymbol(DESCRIPTION, description);
         addSymbol(TYPE, type);
         addSymbol(ADMINISTRATOR, administrator);
         addSymbol(SUBJECTS, subjects);
         // InForce is stored as the text "true" or "false", which isInForce parses back.
         addSymbol(INFORCE, "" + inForce);
         // Every new policy gets the current time. clone replaces it with the source's stamp when
         // the source has one.
         setTimeStamp(System.currentTimeMillis());
     }
     
     /**
      * Helper constructor that accepts a generic msg and converts it into PolicyMsg
      * @param msg the generic message
      */
     public PolicyMsg(Msg msg) {
     	super(msg);
     }
 	
 	@Override
 	public boolean equals(Object o){
 		// Policies with the same Id are equal whatever their other symbols. The policy on this
 		// side must have an Id, or this throws NullPointerException.
 		if (o instanceof PolicyMsg)
 			return this.getId().equals(((PolicyMsg) o).getId()) ? true : false;
 		else
 			return super.equals(o);
 	}
 	
 	public int compareTo(PolicyMsg p){
 		// Lower priority sorts first; for example, priority 1 comes before priority 5. A missing
 		// priority counts as 0.
 		return (getPriority() - (p.getPriority()));
 	}
 
 	public Object clone(){
 		// The constructor gives the copy a fresh timestamp and InForce value. Later steps copy the
 		// remaining optional symbols only when they are set.
 		PolicyMsg p = new PolicyMsg(getId(), getName(), getDescription(),
 				getType(), getAdministrator(), getSubjects(), isInForce());
 		// getAttributes never returns null, so the loop needs no check. Each attribute is re-added
 		// through setAttribute.
 		Vector v = this.getAttributes();
 		for (int i = 0; i < v.size(); i++){
 			AttributeMsg a = (AttributeMsg) v.elementAt(i);
 			p.setAttribute(a);
 		}
 		
 		Vector<String> hp = this.getHarmonizedPolicies();
 		if (hp != null)
 			p.setHarmonizedPolicies(hp);
 		
 		String s = this.getOriginalPolicy();
 		if (s != null)
 			p.setOriginalPolicy(s);
 		s = this.getModality();
 		if (s != null)
 			p.setModality(s);
 
 		// Priority is always copied, so an unset priority becomes an explicit "0" in the copy.
 		p.setPriority(this.getPriority());
 		long l = this.getTimeStamp();
 		// -1 marks a missing or unparseable stamp. In that case the copy keeps its creation time.
 		if (l >= 0)
 			p.setTimeStamp(l);
 		
 		s = null;
 		s = getSiteOfEnforcement();
 		if (s != null)
 			p.setSiteOfEnforcement(s);
 		
 		s = null;
 		s = getUsedPolicyTemplate();
 		if (s != null)
 			p.setUsedPolicyTemplate(s);
 		
 		// Handling multiple PolicySets the same way as harmonized policies
 		hp = null;
 		hp = getIncludedInPolicySets();
 		if (hp != null)
 			p.setIncludedInPolicySets(hp);
 		
 		s = null;
 		s = getTemplateInstanceId();
 		if (s != null)
 			p.setTemplateInstanceId(s);
 		
 		return p;
 	}
 	
 	/**
 	 * Set the software Attribute under consideration for reconciliation.
 	 * Being set implies that this Attribute is currently being applied by
 	 * the Policy under consideration.
 	 * @param a AttributeMsg holding one of the software Attributes under consideration.
 	 */
 	private boolean setAttribute(AttributeMsg a){
 		try {
 			// Attributes are kept one per AttrName. A new name is appended; an existing name is
 			// replaced.
 			Vector v = getNamedVector(ATTRIBUTES);
 			if (v == null)
 				v = new Vector<AttributeMsg>();
 			int i = -1;
 			for (int j = 0; j < v.size(); j++){
 				Msg m = (Msg)v.elementAt(j);
 				// Entries are read through the plain Msg view, so entries stored as generic Msgs
 				// are matched too.
 				if (m.getNamedString("AttrName").equals(a.getName())){
 					i = j;
 					break;
 				}
 			}
 			if (i == -1)
 				v.addElement(a);
 			else {
 				// Replacing removes the old entry and appends a fresh copy at the end, so the
 				// order of attributes can change.
 				v.removeElementAt(i);
 				a = new AttributeMsg(a.getName(), a.getValue(), a.isSelected());
 				v.addElement(a);
 			}
 			// Stored again so that a vector created above becomes attached to the message.
 			addSymbol(ATTRIBUTES, v);
 			return true;
 		} catch (Exception e){
 			e.printStackTrace();
 		}
 		// False after any failure, such as an entry without AttrName. The callers here ignore the
 		// result.
 		return false;
 	}
 	
 	public void setOntologyPolicy(String ontologyContent) {
 		// ONTOLOGY_CONTENT is stored as not selected; getOntologyPolicy looks it up by this name.
 		setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", ontologyContent, false));
 	}
 	
	public void setPolicyInformation(PolicyInformation info){
		// POLICY_INFORMATION is stored as selected; getPolicyInformation looks it up by this name.
		setAttribute(new AttributeMsg("POLICY_INFORMATION", info, true));
	}
 	
 	// TODO Check for World model consistency before insertion
 	public void setId(String u){
 		addSymbol(ID, u);
 	}
 	
 	public void setName(String n){
 		addSymbol(NAME, n);
 	}
 	
 	public void setDescription(String d){
 		addSymbol(DESCRIPTION, d);
 	}
 	
 	public void setIsInForce(boolean b){
 		try {
 			// A failed removal is only printed. The new value is added either way.
 			removeSymbol(INFORCE);
 		} catch (Exception e){
 			e.printStackTrace();
 		}
 		addSymbol(INFORCE, "" + b);}	
 	
 	public void setModality(String m){
 		addSymbol(MODALITY, m);
 	}
 	
 	/**
 	 * Set the priority of this PolicyMsg. The default will be zero, with higher numbers being
 	 * greater priority.
 	 * @param priority the priority of this policy
 	 */
 	public void setPriority(int priority){
 		// Stored as decimal text. getPriority parses it back and reads anything unparseable as 0.
 		addSymbol(PRIORITY, String.valueOf(priority));
 	}
 	
 	/**
 	 * The timestamp should be set when this policy was disseminated - just the result of System.currentTimeMillis()
 	 * @param timestamp The timestamp when this policy disseminated
 	 */
 	public void setTimeStamp(long timestamp){
 		// Stored as decimal text. getTimeStamp parses it back and reads anything unparseable as
 		// -1.
 		addSymbol(TIME_STAMP, String.valueOf(timestamp));
 	}
 	
 	/**
 	 * Set the name of the computer site where this policy is enforced
 	 * @param s String identifying the computer site - name, URL, whatever.
 	 */
 	public void setSiteOfEnforcement(String s) {
 		addSymbol(SITE_OF_ENFORCEMENT, s);
 	}
 	
 	/**
 	 * This is optional, but should be set if a policy template was used to create the policy
 	 * @param s String identifying the policy template used to create the policy
 	 */
 	public void setUsedPolicyTemplate(String s) {
 		addSymbol(USED_POLICY_TEMPLATE, s);
 	}
 
 	/**
 	 * This is optional, but should be set if a policy template was used to create the policy
 	 * @param s String identifying the policy template instance ID, including a GUID
 	 */
 	public void setTemplateInstanceId(String s) {
 		addSymbol(TEMPLATE_INSTANCE_ID, s);
 	}
 
 	/**
 	 * One or more policy sets that this policy is included in
 	 * @param includedInPolicySets the policy sets including this policy
 	 */
 	public void setIncludedInPolicySets(Vector<String> includedInPolicySets) {
 		addSymbol(INCLUDED_IN_POLICY_SETS, includedInPolicySets);
 	}
 
 	public void setHarmonizedPolicies(Vector<String> h){
 		addSymbol(HARMONIZED_POLICIES, h);
 	}
 	
 	
 	public void setOriginalPolicy(String originalPolicyID){
 		addSymbol(ORIGINAL_POLICY, originalPolicyID);
 	}
 	
 	public void addDeferConflict(String s){
 		// Duplicates are kept, so adding the same name twice stores it twice.
 		Vector dc = getNamedVector(DEFER_CONFLICT);
 		if(dc==null)
 			dc=new Vector();
 		else{
 			try{
 				removeSymbol(DEFER_CONFLICT);
 			}catch(SymbolNotFoundException e){}
 		}
 		dc.add(s);
 		addSymbol(DEFER_CONFLICT,dc);
 	}
 	
 	
 	public void removeDeferConflict(String s){
 		Vector dc = getNamedVector(DEFER_CONFLICT);
 		if(dc==null)
 			return;
 		else{
 			try{
 				removeSymbol(DEFER_CONFLICT);
 			}catch(SymbolNotFoundException e){}
 		}
 		// Vector.remove drops only the first equal entry. An emptied vector stays stored.
 		dc.remove(s);
 		addSymbol(DEFER_CONFLICT,dc);
 	}
 	
 	public Vector<AttributeMsg> getAttributes(){
 		Vector v = new Vector();
 		Vector w = getNamedVector(ATTRIBUTES);
 		if (w != null){
 			// Entries are rebuilt into new AttributeMsg objects. An entry that fails to convert is
 			// printed and skipped, so the result can be shorter than the stored vector.
 			for (Msg m : (Vector<Msg>) w){
 				try {
 					v.addElement(new AttributeMsg(m.getNamedString("AttrName"), 
 													m.getSymbol("AttrValue"),  
 													MsgUtils.getBoolean(m.getNamedString("AttrIsSelected"))));
 				} catch (Exception e) { e.printStackTrace();}
 			}
 		}
 		// Never null. The result is empty when no attributes are set.
 		return v;
 	}
 	
 	/**
 	 * Get the String representing the policy sent as an ontology
 	 * It can be a String representing either a URI describing the ontology
 	 * or an actual set of Statements. This should be contained
 	 * in one of the AttributeMsgs with name ONTOLOGY_CONTENT.
 	 * This method assumes only one such software policy exists,
 	 * so returns the first one it finds. Returns null if none exist.
 	 */
 	public String getOntologyPolicy() {
 		Vector attrs = getAttributes();
 		if (attrs == null)
 			return null;
 		for (Iterator iter = attrs.iterator(); iter.hasNext();) {
 			AttributeMsg attr = (AttributeMsg) iter.next();
 			if (attr.getName().equals("ONTOLOGY_CONTENT")) {
 				// Now try to get the value; if it's a String, assume it's the
 				// ontology and return it.
 				Object o = attr.getValue();
 				// Values that are not Strings are skipped. Because setAttribute keeps one entry
 				// per name, at most one ONTOLOGY_CONTENT entry is found.
 				if (o instanceof String)
 					return (String)o;
 			}
 		}
 		return null;
 	}
 	
	public PolicyInformation getPolicyInformation() {
	    Vector attrs = getAttributes();
	    if(attrs == null) {
	        return null;
	    }
	    
	    for(Iterator<AttributeMsg> iter = attrs.iterator(); iter.hasNext(); ) {
	        AttributeMsg attr = iter.next();
	        if(attr.getName().equals("POLICY_INFORMATION")) {
	            Object o = attr.getValue();
	            // Values of any other type are skipped, and null is returned if no
	            // PolicyInformation is found.
	            if(o instanceof PolicyInformation) {
	                return (PolicyInformation) o;
	            }
	        }
	    }
	    return null;
	}
	    
 	
 	public String getId(){
 		try {
 			return (String)(getSymbol(ID));
 		} catch (Exception e) {return null; }
 	}
 	
 	public String getName(){
 		try {
 			return (String)(getSymbol(NAME));
 		} catch (Exception e) { return null; }
 	}
 	
 	public String getDescription(){
 		try {
 			return (String)(getSymbol(DESCRIPTION));
 		} catch (Exception e) { return null;}
 	}
 	
 	public String getType(){
 		try {
 			return (String)(getSymbol(TYPE));
 		} catch (Exception e) {return null;}
 	}
 	
 	public String getAdministrator(){
 		try {
 			return (String)(getSymbol(ADMINISTRATOR));
 		} catch (Exception e) {return null;}
 	}
 	
 	public String getModality(){
 		try {
 			return (String)(getSymbol(MODALITY));
 		} catch (Exception e) {return null;}
 	}
 	
 	/**
 	 * Get the priority of the policy, with higher numbers being greater priority.
 	 * The default, if none is set, is zero.
 	 * @return the priority of this policy
 	 */
 	public int getPriority(){
 		try {
 			// Yields 0 when the priority is missing or not a number.
 			return Integer.parseInt((String)getSymbol(PRIORITY));
 		} catch (Exception e) { return 0; }
 	}
 	
 	public long getTimeStamp(){
 		try {
 			return Long.parseLong((String)getSymbol(TIME_STAMP));
 		} catch (Exception e) {
 			// -1 marks a missing or unparseable stamp; clone relies on this.
 			return -1;
 		}
 	}
 	
 	/**
 	 * Get the name of the computer site where this policy is enforced; will be null if
 	 * no such name is set and this policy is enforced at the site running KSelf
 	 * @return String identifying the computer site - name, URL, whatever. or null
 	 */
 	public String getSiteOfEnforcement() {
 		try {
 			return (String)getSymbol(SITE_OF_ENFORCEMENT);
 		} catch (Exception e) {
 			return null;
 		}
 	}
 	
 	/**
 	 * This is optional, but should be set if a policy template was used to create the policy
 	 * @return String identifying the policy template used to create the policy
 	 */
 	public String getUsedPolicyTemplate() {
 		try {
 			return (String)getSymbol(USED_POLICY_TEMPLATE);
 		} catch (Exception e) {
 			return null;
 		}
 	}
 	
 	/**
 	 * This is optional, but should be set if a policy template was used to create the policy
 	 * @return String with the policy template instance ID, including a GUID
 	 */
 	public String getTemplateInstanceId() {
 		try {
 			return (String)getSymbol(TEMPLATE_INSTANCE_ID);
 		} catch (Exception e) {
 			return null;
 		}
 	}
 	
 	/**
 	 * The policies harmonized into this policy
 	 * @return the harmonized policies, or null if none are set
 	 */
 	public Vector<String> getHarmonizedPolicies() {
 		return getNamedVector(HARMONIZED_POLICIES);
 	}
 	
 	public String getOriginalPolicy(){
 		try {
 			// Null when no original policy is recorded.
 			return getNamedString(ORIGINAL_POLICY);
 		} catch (SymbolNotFoundException e){
 			return null;
 		}
 	}
 	
 	/**
 	 * One or more policy sets that this policy is included in
 	 * @return the policy sets including this policy, or null if none are set
 	 */
 	public Vector<String> getIncludedInPolicySets() {
 		try {
 			return (Vector<String>)(getNamedVector(INCLUDED_IN_POLICY_SETS));
 		} catch (Exception e) {
 			return null;
 		}
 	}
 	
 	
 	/**
 	 * Return all subjects for this policy, both the subject name and the subject URI in the OWL ontology
 	 * @return null if none; otherwise a Vector of SubjectMsgs
 	 */
 	public Vector<SubjectMsg> getSubjects() {
 		try {
 			// Each entry of the returned vector is replaced by a SubjectMsg rebuilt from its Id,
 			// Name and Scope. Any failure, including a missing Subjects symbol, yields null.
 			Vector v = getNamedVector(SUBJECTS);
 			for (int i = 0; i < v.size(); i++){
 				Msg m = (Msg) v.elementAt(i);
 				SubjectMsg s = new SubjectMsg(
 						m.getNamedString("Id"),
 						m.getNamedString("Name"),
 						m.getNamedString("Scope"));
 				try {
 					// Complement is optional. A missing or non-Boolean value keeps the SubjectMsg
 					// default.
 					s.setComplement(((Boolean) m.getSymbol("Complement")).booleanValue());
 				} catch (Exception e) {}
 				v.setElementAt(s, i);					
 			}
 			return v;
 		} catch (Exception e) {
 			return null;
 		}
 	}
 
 	public boolean isInForce(){
 		try { 
 			// Yields false when InForce is missing.
 			return MsgUtils.getBoolean((String)getSymbol(INFORCE));
 		} catch (Exception e) {return false;}
 	}
 	
 	public boolean isHarmonized() {
 		try {
 			Object o = getSymbol(HARMONIZED_POLICIES);
 			if (o instanceof Vector)
 				return true;
 			return MsgUtils.getBoolean((String)o);
 		} catch (Exception e) {
 			return false;
 		}
 	}
 	
 	public Vector<String> getDeferConflict(){
 		return getNamedVector(DEFER_CONFLICT);
 	}
 	
 
 }
