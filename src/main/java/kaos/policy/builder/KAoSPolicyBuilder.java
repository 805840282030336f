package kaos.policy.builder;

import kaos.core.util.PolicyMsg;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.KAoSOntBuilder;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.ValueNotSet;

/**
 * Holds the parts of one policy while it is being built; resetPolicyBuilding clears them so the
 * same builder can start another policy.
 */
public interface KAoSPolicyBuilder extends KAoSOntBuilder {   
	
	/**
	 * Unlike the constants below, this value is not a serialization language name; it only equals
	 * the constant's own name.
	 */
	public static final String OWL_SEPERATE_ELEMENTS_FORMAT = "OWL_SEPERATE_ELEMENTS_FORMAT";
	/**
	 * Abbreviated RDF/XML rather than plain RDF/XML.
	 */
	public static final String OWL_FORMAT = "RDF/XML-ABBREV";
	public static final String N3_PP_FORMAT = "N3-PP";
	public static final String N3_PLAIN_FORMAT = "N3-PLAIN";
	public static final String N3_TRIPLES_FORMAT = "N3-TRIPLES";
	public static final String TURTLE_FORMAT = "TURTLE";
	/**
	 * Raised when a priority falls outside the allowed priority range.
	 */
	public static class PriorityNotValid extends Exception {
		private static final long serialVersionUID = -2894651535877200030L;
		public PriorityNotValid(String msg) {
			super(msg);
		}
		public PriorityNotValid() {
			super();
		}
	}
	/**
	 * Raised by setPriority when no policy name has been set yet, so set the name before the
	 * priority.
	 */
	public static class  PolicyNameNotSet extends Exception {
		private static final long serialVersionUID = -2382624374903465940L;
		public PolicyNameNotSet(String msg) {
			super(msg);
		}
		public PolicyNameNotSet() {
			super();
		}
	}
	public static class  SpecifiedModalityTypeNotExists extends Exception {
		private static final long serialVersionUID = -557410486754321624L;
		public SpecifiedModalityTypeNotExists(String msg) {
			super(msg);
		}
		public SpecifiedModalityTypeNotExists() {
			super();
		}
	}
	public static class  PolicyBuildingNotCompleted extends Exception {
		private static final long serialVersionUID = 1400826844102781536L;
		public PolicyBuildingNotCompleted(String msg) {
			super(msg);
		}
		public PolicyBuildingNotCompleted() {
			super();
		}
	}
	/**
	 * Sets up a whole authorization policy in one call, so it can fail with any of the
	 * class-building, modality, name or priority exceptions.
	 */
	public void initAuthorizationPolicy(String modalityTypeName, String policyName, int priority,  String author, String comment, String actorClassName, String actionClassName)  
	throws ClassNameNotSet, DisjointClassWithAlreadyAdded, SpecifiedModalityTypeNotExists, PriorityNotValid,PolicyNameNotSet, RangeIsBasedOnAClass;
	/**
	 * Same as initAuthorizationPolicy, but takes a trigger action class and an obligation action
	 * class instead of a single action class.
	 */
	public void initObligationPolicy(String modalityTypeName, String policyName, int priority,  String author, String comment, String actorClassName, String triggerActionClass, String obligationActionClass) 
	throws ClassNameNotSet, DisjointClassWithAlreadyAdded, SpecifiedModalityTypeNotExists, PriorityNotValid,PolicyNameNotSet, RangeIsBasedOnAClass;
	
	/**
	 * Throws PolicyBuildingNotCompleted while the policy is only partly built.
	 */
	public PolicyMsg getPolicyMsg() throws PolicyBuildingNotCompleted;
	
	public void resetPolicyBuilding();
	
	/**
	 * The getters below throw ValueNotSet until the matching value has been set.
	 */
	public Long getUpdateTimeStamp() throws ValueNotSet;
	public void setUpdateTimeStamp(Long updateTimeStamp) throws ValueNotSet;
	
	/**
	 * Sets the policy id and the modality type.
	 * @param id
	 * @param modalityTypeName
	 */
	public void setPolicyIDAndModalityType(String id, String modalityTypeName) throws SpecifiedModalityTypeNotExists;
	public String getPolicyID() throws ValueNotSet;
	
	public void setPolicyRVMContainer(KAoSRoleValueMapContainer container);
	public KAoSRoleValueMapContainer getPolicyRVMContainer();
	
	/**
	 * Call getModalityType() method after making sure that the  
	 * modality type has been set (i.e. either modality class name
	 * or modality role-value map already set)
	 * @throws ValueNotSet
	 */
	public String getModalityType() throws ValueNotSet;
	
	public void setPolicyName(String policyName);
	public String getPolicyName() throws ValueNotSet;
	public void setPolicyAuthor(String author);
	public String getPolicyAuthor() throws ValueNotSet;
	public void setPolicyDescription(String description);
	public String getPolicyDesc() throws ValueNotSet;
	
	/**
	 * Method throws PriorityNotValid
	 * if the specified 'priority' is out of the range of the specified 
	 * priority range.
	 * 
	 * @param priority
	 * @throws PriorityNotValid
	 * @throws PolicyNameNotSet 
	 */	
	public void setPriority(int priority) throws PriorityNotValid, PolicyNameNotSet;
	public int getPriority() throws ValueNotSet;
	
	//a method for setting both the class name
	//and the associated property role-value map.
	public void setControlActionClass(KAoSOntClassBuilder policyControlActionClassBuilder);
	
	/**
	 * This method will get the class name and its associated
	 * property-value map.
	 */
	public KAoSOntClassBuilder getControlActionClass();
	
	
	/**
	 * The role-value map container is set apart from the class builder passed to
	 * setControlActionClass.
	 */
	public void setControlActionRVMContainer(KAoSRoleValueMapContainer controlActionRVMContainer);
	public KAoSRoleValueMapContainer getControlActionRVMContainer();
	
	
	/**
	 * Sets up the trigger action class for the obligation policy
	 */
	public void setTriggerActionClass(KAoSOntClassBuilder policyTriggerActionClassBuilder);
	public KAoSOntClassBuilder getTriggerActionClass();
	public void setTriggerActionRVMContainer(KAoSRoleValueMapContainer triggerActionRVMContainer);
	public KAoSRoleValueMapContainer getTriggerActionRVMContainer();

	
	/**
	 * Sets up the condition class for an authorization policy
	 */
	public void setConditionClass (ConditionBuilder policyConditionClassBuilder);	
	public ConditionBuilder getConditionClass();
	public void setConditionRVMContainer(KAoSRoleValueMapContainer conditionRVMContainer);
	public KAoSRoleValueMapContainer getConditionRVMContainer();

	/**
	 * Sets up the obligation constraints class for an obligation policy
	 */
	public void setObligationConstraints (ObligationConstraintsBuilder policyObligationConstraintsBuilder);	
		
	public ObligationConstraintsBuilder getObligationConstraints();
	
public String getText(String tag);
	
}
