/*
 * Checked exception for enforcer initialization failures, raised with or without a message.
 */
package kaos.policy.enforcement;

public class EnforcerInitializationException extends Exception {
    public EnforcerInitializationException() { super(); }
    public EnforcerInitializationException (String msg) { super(msg); }    
}
