// Stand-in for javax.agent.service.directory.AlreadyRegisteredException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.directory;

public class AlreadyRegisteredException extends Exception {
    public AlreadyRegisteredException() { super(); }
    public AlreadyRegisteredException(String message) { super(message); }
    public AlreadyRegisteredException(String message, Throwable cause) { super(message, cause); }
    public AlreadyRegisteredException(Throwable cause) { super(cause); }
}
