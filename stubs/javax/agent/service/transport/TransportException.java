// Stand-in for javax.agent.service.transport.TransportException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

public class TransportException extends Exception {
    public TransportException() { super(); }
    public TransportException(String message) { super(message); }
    public TransportException(String message, Throwable cause) { super(message, cause); }
    public TransportException(Throwable cause) { super(cause); }
}
