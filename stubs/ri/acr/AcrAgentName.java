// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

import javax.agent.AgentName;

public class AcrAgentName extends AcrNode implements AgentName {
    private static final long serialVersionUID = 1L;
    private final String name;

    public AcrAgentName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void acceptSerializer(AcrSerializer serializer) {
        serializer.serializeAgentName(this);
    }

    public boolean equals(Object o) {
        return o instanceof AcrAgentName && java.util.Objects.equals(name, ((AcrAgentName) o).name);
    }

    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }

    public String toString() {
        return name;
    }
}
