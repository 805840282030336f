/*
 * Builds the FailedActionContext for one failed action by reading a DataRepository step by step.
 * getContext runs the steps in a fixed order. Constants come first, because resource costs are
 * clamped to the maximum cost. The agent name and action come next, because the delegation check
 * and resource lookup use them. The adjustment choices follow, because their count sizes the risk,
 * delegation and adjustment cost arrays filled later. The context is one field shared by all
 * steps, so a second getContext call on the same reasoner refills and returns the same object.
 */
package kaos.autonomy.situation;

import kaos.autonomy.Kaa;
import kaos.core.csi.ActionInstanceDescription;

public class FailureContextReasoner{

    ConstantRepository cr = new ConstantRepository();

    DataRepository dr;
    FailedActionContext tempContext = new FailedActionContext();
    NotificationTranslator translator = new NotificationTranslator();


   public FailureContextReasoner(Kaa agentKaa) {

       dr = new DataRepository(agentKaa);
   }


    private void setAdjustmentChoice(){

	// Stays false if delegation is not possible or the directory lookup throws, which leaves only
	// the two non-delegation choices.
	boolean addDelegationAction = false;
	
	// check if delegation action is needed
	try{
	    if(dr.isDelegable(tempContext.agentName, tempContext.failedAction)){
		String helperAgent = new String();
		// Returns a comma-separated list of the other agents that can perform the action, or null
		// when none can.
		helperAgent = dr.delegateToWhichAgent(tempContext.agentName, tempContext.failedAction);

		if(helperAgent != null){
		    addDelegationAction = true;
		    System.out.println(tempContext.failedAction + " can be delegated to " + helperAgent);
		}
		else
		    System.out.println("\n No agent to delegate " + tempContext.failedAction);		
	    }
	    else
		System.out.println("\n " + tempContext.agentName + "'s " + tempContext.failedAction + " is not delegable to other agents...");
	}catch(Exception e){
	    e.printStackTrace();
	}


	// With delegation this yields increase_capability, suspend_obligation and delegation, in that
	// order; otherwise it yields just the first two.
	String[] adjustmentChoiceList = dr.getAdjustmentChoiceList(addDelegationAction);
	tempContext.setAdjustmentChoiceNumber(adjustmentChoiceList.length);

	for(int i = 0 ; i < adjustmentChoiceList.length ; i++){
	    tempContext.addAdjustmentChoice(i,adjustmentChoiceList[i]);
	}

	for(int i = 0 ; i < tempContext.adjustmentChoiceList.length ; i++)
	    System.out.println("\n AA choice " + i + ": " + tempContext.adjustmentChoiceList[i]);
    }


    private void setResourceAndServiceState(){

	String[] stateList = dr.getResourceAndServiceStateList();
	tempContext.setResourceAndServiceStateNumber(stateList.length);

	for(int i = 0 ; i < stateList.length ; i++){
	    tempContext.addResourceAndServiceState(i,stateList[i]);
	}
    }


    private void checkResourceStatus(ActionInstanceDescription tempAID){

	String[] resourceList = dr.getResourceList(tempContext.failedAction);

	tempContext.setResourceNumber(resourceList.length);

	for(int i = 0 ; i < resourceList.length ; i++){
	    tempContext.addResource(i,resourceList[i]);

	    String tempStatus = dr.getResourceOrServiceStatus(resourceList[i]);
	    tempContext.setResourceStatus(i,tempStatus);

	    double tempCost = dr.getResourceOrServiceCost(resourceList[i], tempStatus);
	    // Clamp to maxCostValue: the beeper, reported not_available, is priced at Double.MAX_VALUE
	    // and stored as 1000 under the repository's maximum.
	    if(tempCost > tempContext.maxCostValue)
		tempCost = tempContext.maxCostValue;
	    tempContext.setResourceCost(i,tempCost);
	}
    }


    private void checkServiceStatus(ActionInstanceDescription tempAID){

	// The repository lists no services, so the loop is skipped and the service node is left out.
	String[] serviceList = dr.getServiceList(tempContext.failedAction);

	tempContext.setServiceNumber(serviceList.length);

	for(int i = 0 ; i < serviceList.length ; i++){
	    tempContext.addService(i,serviceList[i]);

	    String tempStatus = dr.getResourceOrServiceStatus(serviceList[i]);
	    tempContext.setServiceStatus(i,tempStatus);

	    double tempCost = dr.getResourceOrServiceCost(serviceList[i], tempStatus);
	    if(tempCost > tempContext.maxCostValue)
		tempCost = tempContext.maxCostValue;
	    tempContext.setServiceCost(i,tempCost);
	}
    }


    private void setRiskCost(){

	if(dr.isQuantitativeRiskType()){
	    // Must follow setAdjustmentChoice, since the risk cost array is sized by the choice count;
	    // with the repository's values, suspend_obligation gets 3 and the other choices get 0.
	    tempContext.setRiskType(cr.QUANTITATIVE_RISK);

	    for(int i = 0 ; i < tempContext.adjustmentChoiceList.length ; i++){
		tempContext.setRiskCost(i, dr.getRiskCost(tempContext.adjustmentChoiceList[i]));
	    }
	}
	else{
	    System.out.println("Qualitative risk is not addressed yet!");
	    System.exit(0);

	    tempContext.setRiskType(cr.QUALITATIVE_RISK);

	    for(int i = 0 ; i < tempContext.adjustmentChoiceList.length ; i++){
		
	    }
	}
    }


    private void setDelegationCostNode(){

	tempContext.addDelegationCostNode();

	for(int i = 0 ; i < tempContext.adjustmentChoiceList.length ; i++){
	    tempContext.setDelegationCost(i, dr.getDelegationCost(tempContext.adjustmentChoiceList[i]));
	}
    }


    private void setAdjustmentCostNode(){

	// Adjustment costs come out as 2 for suspend_obligation and 0 for the rest.
	tempContext.addAdjustmentCostNode();

	for(int i = 0 ; i < tempContext.adjustmentChoiceList.length ; i++){
	    tempContext.setAdjustmentCost(i, dr.getAdjustmentCost(tempContext.adjustmentChoiceList[i]));
	}	
    }



    private void setConstant(){

	tempContext.setMaxCostValue(dr.getMaxCostValue());
	tempContext.setCostLevelNumber(dr.getCostLevelNumber());
	tempContext.setRiskLevelNumber(dr.getRiskLevelNumber());
    }



    private void setAgentNameAndFailedAction(ActionInstanceDescription tempAID){
	String tempString1;
	String agentName;

	tempString1 = translator.getAgentName(tempAID);
	// Keeps only the part after the last '#'; e.g. "a#b" gives "b", and a string with no '#' is
	// kept whole because lastIndexOf returns -1.
	agentName = tempString1.substring(tempString1.lastIndexOf('#')+1);

	String tempString2;
	String actionName;

	tempString2 = translator.getFailedAction(tempAID);
	actionName = tempString2.substring(tempString2.lastIndexOf('#')+1);

	tempContext.setFailedAction(agentName, actionName);
    }



    public FailedActionContext getContext(ActionInstanceDescription tempAID){

	setConstant();
	System.out.println("\n Constants are set");

	setAgentNameAndFailedAction(tempAID);
	System.out.println("\n Agent name and failed action is set");

	setAdjustmentChoice();
	System.out.println("\n Adjustment choices are set");

	setResourceAndServiceState();
	System.out.println("\n Resource and Service state is set");

	checkResourceStatus(tempAID);
	System.out.println("\n Resource status is checked");

	checkServiceStatus(tempAID);
	System.out.println("\n Service status is checked");
	
	setRiskCost();
	System.out.println("\n Risk cost is set");

	// The delegation cost node is built only when delegation made it into the choice list.
	if(dr.isDelegationIncluded(tempContext.adjustmentChoiceList)){
	    setDelegationCostNode();
	    System.out.println("\n Delegation cost is set");
	}

	if(dr.isAdjustmentCostIncluded()){
	    setAdjustmentCostNode();
	    System.out.println("\n Adjustment cost is set");	
	}

	return tempContext;
   }
}
