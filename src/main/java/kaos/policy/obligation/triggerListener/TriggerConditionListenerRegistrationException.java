package kaos.policy.obligation.triggerListener;

/**
 * This exception will be thrown whenever there is a problem with registering
 * trigger conditions listeners. It may be thrown specifically in the following
 * scenarios:
 * 
 * The class name of the trigger listener class does not exist or invalid
 * 
 * 
 */
public class TriggerConditionListenerRegistrationException extends Exception {

    /**
     * Fixed serial version, so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -4276236003178018951L;

    /**
     * Default constructor.
     * 
     */
    public TriggerConditionListenerRegistrationException() {
        // No message is set; callers needing a reason should use the message constructor.
        super();
    }

    /**
     * To return a message of why the registeration exception was thrown.
     * 
     * @param message
     */
    public TriggerConditionListenerRegistrationException(String message) {
        super(message);
    }
}
