package kaos.autonomy.situation;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.autonomy.Kaa;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.csi.query.QueryState.UnknownConceptException;
import kaos.core.csi.query.data.ActionClassDescription;

/**
 * Supplies fixed values for the beeper test case. Directory lookups go through the Kaa's directory
 * service proxy.
 */
public class DataRepository{

    Kaa agentKaa;
    ConstantRepository cr = new ConstantRepository();


   public DataRepository(Kaa currentKaaReasoner) {
        agentKaa = currentKaaReasoner;
    }


    /**
     * Callers index the result, so order matters. Delegation, when present, is always last, at
     * index 2.
     */
    public String[] getAdjustmentChoiceList(boolean addDelegationAction){

	String[] adjustmentChoiceList;

	if(addDelegationAction == true){
	    adjustmentChoiceList = new String[3];
	    adjustmentChoiceList[0] = cr.INCREASE_CAPABILITY;
	    adjustmentChoiceList[1] = cr.SUSPEND_OBLIGATION;
	    adjustmentChoiceList[2] = cr.DELEGATION_ACTION;
	}
	else{
	    adjustmentChoiceList = new String[2];
	    adjustmentChoiceList[0] = cr.INCREASE_CAPABILITY;
	    adjustmentChoiceList[1] = cr.SUSPEND_OBLIGATION;
	}

	return adjustmentChoiceList;
    }


    public String[] getResourceList(String action){

	// We assume that one action needs only one resource in this test case. 
	// It should be changed for the action that needs more than one resource to complete.
	String[] resource = new String[1];
	resource[0] = "beeper";
	// based on an action, we get a list of resources that are needed.

	return resource;
    }
   

    public String[] getServiceList(String action){

	// Currently, we assume that service is not required to complete an action in this test case.
	String[] resource = new String[0];
	// based on an action, we get a list of services that are needed.

	return resource;
    }
   

    public String[] getResourceAndServiceStateList(){

	String[] stateList = new String[2];

	stateList[0] = "available";
	stateList[1] = "not_available";

	// stateList[x] = ( state of a relevant resource / state of a relevant service )
	// For example, stateList[0] = ( disk space available / CPU available )
	// stateList[1] = ( disk space not available / CPU not available )

	return stateList;
    }


    /**
     * Only "beeper" reports not_available; every other name reports available.
     */
    public String getResourceOrServiceStatus(String name){

	String tempStatus;

	if(name.equals("beeper"))
	    tempStatus = "not_available";
	else
	    tempStatus = "available";

	// it returns the status of resource or service

	return tempStatus;
    }


    public double getMaxCostValue(){

	// Upper bound the reasoner uses to clamp resource and service costs, so an infinite cost
	// becomes 1000.
	double max = 1000;

	// max cost value should be determined

	return max;

    }


    public int getCostLevelNumber(){

	int num = 10;

	// set the number of cost levels

	return num;
    }


    public int getRiskLevelNumber(){

	int num = 10;

	// set the number of risk levels

	return num;
    }


    /**
     * Returns Double.MAX_VALUE for an unavailable beeper, which the reasoner clamps to 1000. Any
     * other name or status ends the process.
     */
    public double getResourceOrServiceCost(String name, String status){

	double cost = 0;

	if(name.equals("beeper") && status.equals("not_available")){
	    cost = Double.MAX_VALUE;
	}
	else{
	    System.out.println("Need to customize....currently only for beeper example...");
	    System.exit(0);
	}

	// it returns the cost of resource or service based on status

	return cost;
    }




    /**
     * Suspending an obligation costs 2; every other choice, including delegation, costs 0.
     */
    public double getAdjustmentCost(String action){

	double cost = 0;

	if(action.equals(cr.SUSPEND_OBLIGATION))
	    cost = 2;

	return cost;
    }


    public boolean isQuantitativeRiskType(){
	
	boolean customRiskType = true; // temporarily adopted to use quantitative risk info.

	return customRiskType;
    }


    /**
     * Quantitative risk is 3 for suspending an obligation and 0 for anything else.
     */
    public double getRiskCost(String action){

	double riskCost = 0;

	if(action.equals(cr.SUSPEND_OBLIGATION))
	    riskCost = 3;

	// risk get assessed for the action that is specified as a parameter.

	return riskCost;
    }


    public String getRiskLevel(String action){

	String riskLevel;

	if(action.equals(cr.SUSPEND_OBLIGATION))
	    riskLevel = cr.MIDDLE_RISK;
	else
	    riskLevel = cr.LOW_RISK;

	// risk get assessed for the action that is specified as a parameter.

	return riskLevel;
    }



    /**
     * Needs an exact, case-sensitive match on "delegation". An empty list gives false.
     */
    public boolean isDelegationIncluded(String[] actionList){

        boolean delegationIncluded = false;

        for(int i = 0 ; i < actionList.length ; i++){
            if(actionList[i].equals(cr.DELEGATION_ACTION)){
                delegationIncluded = true;
                break;
            }
        }

        return delegationIncluded;
    }



    public boolean isAdjustmentCostIncluded(){

	boolean policyCostIncluded = true;

	return policyCostIncluded;
    }



    /****************************** TEST CODE **********************************/


    public Set getActionsForAgent(String agentID) throws UnknownConceptException, DirectoryFailure{
	System.out.println("\n Get actions for agents...");

	DirectoryService dir = agentKaa.getDirectoryServiceProxy();

	return dir.getActionsDescActorCanPerform(agentID);

    }


    public List getAllAgentsInDirectory() throws DirectoryFailure{

	System.out.println("\n Get all agents in directory...");
	DirectoryService dir = agentKaa.getDirectoryServiceProxy();
	System.out.println("\n Ask directory service proxy to get all agents in directory...");

	return dir.getAllAgentsInDirectory();
    }


    public boolean isDelegable(String agentName, String currentAction) throws DirectoryFailure{

	boolean delegability = true;

	System.out.println("\n Check delegability...");

	// it returns if an action is delegable to other specifed agent.

	return delegability;
    }


    /**
     * Returns every other agent that offers an action class named currentAction, joined with
     * commas and a trailing comma, e.g. "a1,a2,". Returns null when none match. The caller's own
     * entry is skipped by exact name.
     */
    public String delegateToWhichAgent(String agentName, String currentAction) throws DirectoryFailure{

	boolean matchingActionFound = false;
	StringBuffer helperAgent = new StringBuffer();
	Set actions;
	String tempAction;

	try{
	    List agents = getAllAgentsInDirectory();
	    Iterator agentIterator = agents.iterator();

	    while(agentIterator.hasNext()){
		// Reset for each agent so a match on one agent does not carry into the next.
		matchingActionFound = false;
		KAoSEntityDescription kd = (KAoSEntityDescription)agentIterator.next();
		String tempName = new String(kd.getEntityNameAsString());
		System.out.println("\n " + tempName);

		if(!tempName.equals(agentName)){
		    actions = getActionsForAgent((kd.getEntityNameAsString()));
		    Iterator actionIterator = actions.iterator();

		    while(actionIterator.hasNext()){
			tempAction = new String(((ActionClassDescription)actionIterator.next()).getActionClassName());
			System.out.println(" -- " + tempAction);
			if(tempAction.equals(currentAction)){
			    matchingActionFound = true;
			    break;
			}
		    }
		}
		else
		    System.out.println("\n Skip itself in finding agents for delegation...");

		if(matchingActionFound == true)
		    helperAgent = helperAgent.append(tempName).append(",");
	    }
	}catch(Exception e){
	    // Any failure is printed, and the names gathered before it are still returned.
	    e.printStackTrace();
	}

	// An empty buffer maps to null, which the reasoner reads as no delegation choice.
	if(helperAgent.length() > 0)
	    return helperAgent.toString();
	else
	    return null;
    }


    public double getDelegationCost(String action){

	double cost = 0;

	System.out.println("\n Delegation cost computation to be done...");
	System.exit(0);

	return cost;
	
    }
}
