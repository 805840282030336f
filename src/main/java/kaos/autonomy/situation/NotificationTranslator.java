package kaos.autonomy.situation;

import kaos.core.csi.ActionInstanceDescription;

/*
 * Extracts the agent name and the failed action from an action instance
 * description for the framework reasoning.
 */

public class NotificationTranslator{

    /**
     * Returns the full actor string, including any namespace prefix. FailureContextReasoner strips
     * everything up to the last '#'.
     */
    public String getAgentName(ActionInstanceDescription tempAID){

	String name;

	name = new String(tempAID.getActor().toString());

	System.out.println("\n Agent with a failed action is "+ name);

	return name;
    }


   public String getFailedAction(ActionInstanceDescription tempAID){

       String action;

       action = new String(tempAID.getActionClassName());

       System.out.println("\n Failed action is "+ action);

       return action;
   }
}
