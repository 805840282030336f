/*
 * Returns a Vector of obligations selected for a triggering action instance.
 */
package kaos.policy.enforcement.obligation;

import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;

public interface ObligationSelector
{
	
	public Vector getObligationsForTriggerCondition(ActionInstanceDescription action);
	
	
}
