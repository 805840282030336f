// Stand-in for javax.agent.service.ServiceFailure of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service;

public class ServiceFailure extends Exception {
    public ServiceFailure() { super(); }
    public ServiceFailure(String message) { super(message); }
    public ServiceFailure(String message, Throwable cause) { super(message, cause); }
    public ServiceFailure(Throwable cause) { super(cause); }
}
