// Stand-in for javax.agent.service.transport.NoSuchTransportException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

public class NoSuchTransportException extends Exception {
    public NoSuchTransportException() { super(); }
    public NoSuchTransportException(String message) { super(message); }
    public NoSuchTransportException(String message, Throwable cause) { super(message, cause); }
    public NoSuchTransportException(Throwable cause) { super(cause); }
}
