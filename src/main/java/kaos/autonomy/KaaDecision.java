/*
 * Turns a failed action into an adjustable-autonomy choice. A FailureContextReasoner builds a
 * FailedActionContext from the action description, UtilityComputation picks the best adjustment
 * from that context, and the name of that adjustment is returned.
 */
package kaos.autonomy;

import kaos.autonomy.situation.FailedActionContext;
import kaos.autonomy.situation.FailureContextReasoner;
import kaos.autonomy.utility.UtilityComputation;
import kaos.core.csi.ActionInstanceDescription;

/*
 * Interface between the KAoS core platform and the adjustable autonomy framework.
 */

public class KaaDecision{

    public String makeDecision(Kaa agentKaa, ActionInstanceDescription tempAID){

	String bestAction;
	// A new reasoner is built on each call, so each decision fills a fresh context.
	FailureContextReasoner currentReasoner = new FailureContextReasoner(agentKaa);
	UtilityComputation utilityComputer = new UtilityComputation();
	System.out.println("\n Start to make decision for adjustable autonomy...");

	FailedActionContext currentContext = currentReasoner.getContext(tempAID);
	bestAction = utilityComputer.selectBestAction(currentContext);
	System.out.println("\n ---> Best action choice is " + "\"" + bestAction + "\"");

	return bestAction;
    }
}
