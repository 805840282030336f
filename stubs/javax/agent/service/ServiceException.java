// Stand-in for javax.agent.service.ServiceException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service;

public class ServiceException extends Exception {
    public ServiceException() { super(); }
    public ServiceException(String message) { super(message); }
    public ServiceException(String message, Throwable cause) { super(message, cause); }
    public ServiceException(Throwable cause) { super(cause); }
}
