// Stand-in for javax.agent.service.naming.NamingException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.naming;

public class NamingException extends Exception {
    public NamingException() { super(); }
    public NamingException(String message) { super(message); }
    public NamingException(String message, Throwable cause) { super(message, cause); }
    public NamingException(Throwable cause) { super(cause); }
}
