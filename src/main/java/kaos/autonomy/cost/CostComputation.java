/*
 * Gives a cost for each parent state, where a state is an adjustment choice and a resource state
 * joined by a comma.
 */
package kaos.autonomy.cost;

import kaos.autonomy.situation.FailedActionContext;

public class CostComputation{

    public double[] computeCost(FailedActionContext tempContext, String[] parentStateList, double tempCost){

	double[] cost = new double[parentStateList.length];

	for(int i = 0 ; i < parentStateList.length ; i++){

	    // Only increasing capability while the resource is not available costs tempCost; e.g.
	    // {"increase_capability,not_available", "delegation,available"} with tempCost 1000 gives
	    // {1000.0, 0.0}.
	    if(parentStateList[i].equals("increase_capability,not_available")){
		cost[i] = tempCost;
	    }
	    else if(parentStateList[i].equals("increase_capability,available")){
		cost[i] = 0.0;
	    }
	    else if(parentStateList[i].equals("suspend_obligation,not_available")){
		cost[i] = 0.0;
	    }
	    else if(parentStateList[i].equals("suspend_obligation,available")){
		cost[i] = 0.0;
	    }	    
	    else if(parentStateList[i].startsWith("delegation")){
		cost[i] = 0.0;
	    }
	    else{
		System.out.println("Unspecified parent state description in computing cost (CostComputation.java)." + parentStateList[i]);
		System.exit(0);
	    }
	}

	return cost;
    }
}
