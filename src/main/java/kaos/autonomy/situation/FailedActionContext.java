/*
 * Holds what is known about a failed action for the decision step, as parallel arrays filled by
 * index. Each set...Number method fixes a count and allocates the matching arrays, and the add and
 * set methods then write into those slots, so counts must be set first. The risk, delegation and
 * adjustment cost arrays are sized from adjustmentChoiceNumber, so the choice count must be set
 * before them, and index i in each refers to adjustmentChoiceList[i].
 */
package kaos.autonomy.situation;

public class FailedActionContext{

    ConstantRepository cr = new ConstantRepository();

    public String agentName;
    public String failedAction;

    /**
     * Upper bound that the reasoner clamps each resource and service cost to.
     */
    public double maxCostValue;

    public int adjustmentChoiceNumber;
    public String adjustmentChoiceList[];

    public int resourceAndServiceStateNumber;
    public String resourceAndServiceStateList[];


    public boolean includeResourceNode;
    public int resourceNumber;
    public String resourceList[];
    public String resourceStatus[];
    public double resourceCost[];


    public boolean includeServiceNode;
    public int serviceNumber;
    public String serviceList[];
    public String serviceStatus[];
    public double serviceCost[];


    public boolean quantitativeRisk; // Currently, in this version, qualitative risk is not addressed
    public boolean qualitativeRisk;
    public double riskCost[];


    public int costLevelNumber;
    public int riskLevelNumber;


    /**
     * Both extra cost nodes stay off until their add methods allocate the array.
     */
    public boolean includeDelegationCostNode = false;
    public double delegationCost[];

    public boolean includeAdjustmentCostNode = false;
    public double adjustmentCost[];



    public void setFailedAction(String name, String action){

	agentName = name;
	failedAction = action;

    }


    /**
     * Replaces the list with a fresh array of num nulls, dropping any earlier choices.
     */
    public void setAdjustmentChoiceNumber(int num){

	adjustmentChoiceNumber = num;
	adjustmentChoiceList = new String[num];
    }

    public void addAdjustmentChoice(int index, String adjustmentChoice){

	adjustmentChoiceList[index] = adjustmentChoice;
    }



    public void setResourceAndServiceStateNumber(int num){

	resourceAndServiceStateNumber = num;
	resourceAndServiceStateList = new String[num];
    }


    public void addResourceAndServiceState(int index, String state){

	resourceAndServiceStateList[index] = state;

    }




    /**
     * Reallocates three parallel arrays in which index i holds one resource's name, status and
     * cost.
     */
    public void setResourceNumber(int num){

	resourceNumber = num;

	// A count of zero gives empty arrays and marks the resource node as absent.
	includeResourceNode = resourceNumber > 0;

	resourceList = new String[num];
	resourceStatus = new String[num];
	resourceCost = new double[num];
    }


    public void addResource(int index, String resourceToAdd){

	resourceList[index] = resourceToAdd;
    }


    public void setResourceStatus(int index, String statusToSet){

	resourceStatus[index] = statusToSet;
    }


    public void setResourceCost(int index, double costToSet){

	resourceCost[index] = costToSet;
    }



    public void setServiceNumber(int num){

	serviceNumber = num;

	includeServiceNode = serviceNumber > 0;

	serviceList = new String[num];
	serviceStatus = new String[num];
	serviceCost = new double[num];
    }


    public void addService(int index, String serviceToAdd){

	serviceList[index] = serviceToAdd;
    }


    public void setServiceStatus(int index, String statusToSet){

	serviceStatus[index] = statusToSet;
    }


    public void setServiceCost(int index, double costToSet){

	serviceCost[index] = costToSet;
    }




    public void setRiskType(String type){

	if(type.equals(cr.QUALITATIVE_RISK)){
	    qualitativeRisk = true;
	    quantitativeRisk = false;
	}
	else if(type.equals(cr.QUANTITATIVE_RISK)){
	    qualitativeRisk = false;
	    quantitativeRisk = true;
	    // Only the quantitative type allocates riskCost, so setRiskCost has no array to write to
	    // before this call.
	    riskCost = new double[adjustmentChoiceNumber];
	}
	else{
	    System.out.println("Invalid risk type: " + type);
	    System.exit(0);
	}
    }


    public void setRiskCost(int index, double cost){
	riskCost[index] = cost;
    }


    public void setMaxCostValue(double max){

	maxCostValue = max;
    }


    public void setCostLevelNumber(int num){

	costLevelNumber = num;
    }


    public void setRiskLevelNumber(int num){

	riskLevelNumber = num;
    }



    /**
     * Sized by the current choice count; calling it again clears the costs already set.
     */
    public void addDelegationCostNode(){

	includeDelegationCostNode = true;
	delegationCost = new double[adjustmentChoiceNumber];
    }


    public void addAdjustmentCostNode(){

	includeAdjustmentCostNode = true;
	adjustmentCost = new double[adjustmentChoiceNumber];
    }


    public void setDelegationCost(int index, double cost){
	delegationCost[index] = cost;
    }


    public void setAdjustmentCost(int index, double cost){
	adjustmentCost[index] = cost;
    }
}
