// Stand-in for javax.agent.service.directory.SearchException of the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.directory;

public class SearchException extends Exception {
    public SearchException() { super(); }
    public SearchException(String message) { super(message); }
    public SearchException(String message, Throwable cause) { super(message, cause); }
    public SearchException(Throwable cause) { super(cause); }
}
