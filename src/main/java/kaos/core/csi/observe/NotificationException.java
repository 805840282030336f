package kaos.core.csi.observe;

/**
 * Thrown when an update cannot be delivered to an observer.
 */
public class NotificationException extends Exception {

    /**
     * Only a message is kept; no cause is attached.
     */
    public NotificationException(String msg) {
        super(msg);
    }
}
