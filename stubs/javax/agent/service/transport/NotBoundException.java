// Stand-in for javax.agent.service.transport.NotBoundException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

public class NotBoundException extends Exception {
    public NotBoundException() { super(); }
    public NotBoundException(String message) { super(message); }
    public NotBoundException(String message, Throwable cause) { super(message, cause); }
    public NotBoundException(Throwable cause) { super(cause); }
}
