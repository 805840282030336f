// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

import javax.agent.AgentName;
import javax.agent.Locator;

/** Turns generic JAS names and locators into their ACR forms. */
public class AcrElementHelper {
    private static final AcrElementHelper INSTANCE = new AcrElementHelper();

    public static AcrElementHelper newInstance() {
        return INSTANCE;
    }

    public AcrAgentName narrowAgentName(AgentName name) {
        if (name == null || name instanceof AcrAgentName) return (AcrAgentName) name;
        return new AcrAgentName(name.getName());
    }

    public AcrLocator narrowLocator(Locator locator) {
        return (AcrLocator) locator;
    }
}
