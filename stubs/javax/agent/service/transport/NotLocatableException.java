// Stand-in for javax.agent.service.transport.NotLocatableException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

public class NotLocatableException extends Exception {
    public NotLocatableException() { super(); }
    public NotLocatableException(String message) { super(message); }
    public NotLocatableException(String message, Throwable cause) { super(message, cause); }
    public NotLocatableException(Throwable cause) { super(cause); }
}
