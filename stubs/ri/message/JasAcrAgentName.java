// Stand-in for the message classes (ri.message) of the Java Agent Services reference implementation, which no registry serves.
package ri.message;

import java.io.Serializable;

import javax.agent.AgentName;

public class JasAcrAgentName implements AgentName, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public JasAcrAgentName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof JasAcrAgentName && java.util.Objects.equals(name, ((JasAcrAgentName) o).name);
    }

    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }

    public String toString() {
        return name;
    }
}
