/*
 * Enforcer contract that performs an action from its instance description and returns a boolean,
 * or throws the message-less UnsupportedAction.
 */
package kaos.policy.enforcement;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.enforcement.Enforcer;

public interface ActionEnforcer extends Enforcer {
	
	public static class UnsupportedAction extends Exception {
		private static final long serialVersionUID = 1L;		
	}
	
	public boolean performAction(ActionInstanceDescription actionDescription) throws UnsupportedAction ;

}
