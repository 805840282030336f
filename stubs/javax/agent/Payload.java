// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent;

public interface Payload {
    Object getMessage();
}
