// Stand-in for javax.agent.service.transport.TransportFailure of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

public class TransportFailure extends javax.agent.service.ServiceFailure {
    public TransportFailure() { super(); }
    public TransportFailure(String message) { super(message); }
    public TransportFailure(String message, Throwable cause) { super(message, cause); }
    public TransportFailure(Throwable cause) { super(cause); }
}
