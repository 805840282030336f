/*
 * Checked exception for obligation violations, raised with or without a message.
 */
package kaos.policy.enforcement.obligation;

public class ObligationViolationException extends Exception {
    public ObligationViolationException() { super(); }
    public ObligationViolationException (String msg) { super(msg); }    
}
