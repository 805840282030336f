/*
 * Comparator that sorts policy messages highest priority first, shared through one static
 * instance.
 */
package kaos.policy.util;

import java.util.Comparator;

import kaos.core.util.PolicyMsg;

public class PolicyPrecedenceHandler implements Comparator<PolicyMsg> {
        
    public static PolicyPrecedenceHandler instance = new PolicyPrecedenceHandler();

    private PolicyPrecedenceHandler(){
    };
    
    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(PolicyMsg p1, PolicyMsg p2) {
        // Priorities 5 and 3 give -2, so 5 sorts first.
        return (p2.getPriority() - p1.getPriority());
    }
}
