// Stand-in for javax.agent.service.directory.DirectoryFailure of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.directory;

public class DirectoryFailure extends javax.agent.service.ServiceFailure {
    public DirectoryFailure() { super(); }
    public DirectoryFailure(String message) { super(message); }
    public DirectoryFailure(String message, Throwable cause) { super(message, cause); }
    public DirectoryFailure(Throwable cause) { super(cause); }
}
