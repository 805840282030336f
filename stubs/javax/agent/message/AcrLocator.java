// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.message;

import javax.agent.Locator;

public interface AcrLocator extends AcrNode, Locator {
}
