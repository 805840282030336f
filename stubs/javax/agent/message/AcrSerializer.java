// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.message;

public interface AcrSerializer {
    void serializeLocator(AcrLocator locator);
    void serialize(AcrNode node);
}
