package kaos.policy.obligation.triggerListener;

/**
 * This exception will be thrown whenever there is a problem with unregistering
 * trigger conditions listeners. It may be thrown specifically in the following
 * scenarios:
 * 
 * The class name of the trigger listener class does not exist or invalid
 * 
 * 
 */
public class TriggerConditionListenerDeregistrationException extends Exception {

    /**
     * Fixed serial version, so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -7608087979386580675L;

    /**
     * Default constructor
     * 
     */
    public TriggerConditionListenerDeregistrationException() {
        // No message is set; callers needing a reason should use the message constructor.
        super();
    }

    /**
     * To return a message of why the deregisteration exception was thrown.
     * 
     * @param message
     */
    public TriggerConditionListenerDeregistrationException(String message) {
        super(message);
    }
}
