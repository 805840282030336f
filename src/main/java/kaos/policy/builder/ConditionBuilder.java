package kaos.policy.builder;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSOntBuilder;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.ValueNotSet;
import kaos.policy.history.HistoryActionBuilder;

/**
 * Builder for a policy condition: one condition class, either a history query or a state, plus a
 * role value map container.
 */
public interface ConditionBuilder extends KAoSOntBuilder {
	
	KAoSRoleValueMapContainer getRVMContainer();
	void setRVMContainer(KAoSRoleValueMapContainer cond);
	
	/**
	 * Retrieves the name that is the identifier for the base class for
	 * this objectCondition.
	 * 
	 * @return		The name that identifies the class for which the
	 * 				property is being defined.
	 * @throws ValueNotSet
	 */
	String getConditionClassName() throws ValueNotSet;
	
	/**
	 * Uses an objectQuery parameter to build a class description that 
	 * represents a scenario in which a history condition is satisfied. 
	 * @param objectQueries		A history query
	 */
	public void setConditionClass(HistoryActionBuilder objectQueries);
	/**
	 * Uses a state parameter to build a class description that 
	 * represents a scenario in which a state condition is satisfied. 
	 * @param state	An builder for the class description
	 */
	public void setConditionClass(KAoSOntClassBuilder state);
	/**
	 * Retrieves The scenario for which the history policy applies.
	 * 
	 * @return		the scenario description.
	 */
	KAoSOntClassBuilder getConditionClass();
	/**
	 * Display pertinent details about the condition. 
	 */
	void showCondition();
	
	/**
	 * Checked exception for a condition whose building is not finished. It carries only an
	 * optional message.
	 */
	public static class ConditionBuildingNotCompleted extends Exception{
		
		private static final long serialVersionUID = 4332980170456481251L;

		public ConditionBuildingNotCompleted(){
			super();
		}
		
		public ConditionBuildingNotCompleted(String message){
			super(message);
		}

	}
}
