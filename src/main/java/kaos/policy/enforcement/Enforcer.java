/*
 * Contract for an enforcer that has a name and lists the action classes it controls.
 */
package kaos.policy.enforcement;

import java.util.Vector;

public interface Enforcer {
    
    public String getName();        
    
    public Vector getControlledActionClasses();
}
