// Stand-in for javax.agent.service.naming.NamingFailure of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.naming;

public class NamingFailure extends javax.agent.service.ServiceFailure {
    public NamingFailure() { super(); }
    public NamingFailure(String message) { super(message); }
    public NamingFailure(String message, Throwable cause) { super(message, cause); }
    public NamingFailure(Throwable cause) { super(cause); }
}
