// Stand-in for javax.agent.service.directory.NotRegisteredException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.directory;

public class NotRegisteredException extends Exception {
    public NotRegisteredException() { super(); }
    public NotRegisteredException(String message) { super(message); }
    public NotRegisteredException(String message, Throwable cause) { super(message, cause); }
    public NotRegisteredException(Throwable cause) { super(cause); }
}
