// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service.directory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.service.directory.AgentDescription;

import ri.JasBeanImpl;

/** An agent description: its name under "name" and its locators as a List under "locators". */
public class BasicAgentDescription extends JasBeanImpl implements AgentDescription, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String NAME = "name";
    private static final String LOCATORS = "locators";

    public BasicAgentDescription() {
    }

    public AgentName getAgentName() {
        return (AgentName) get(NAME);
    }

    public void setAgentName(AgentName name) {
        set(NAME, name);
    }

    public Locator[] getLocators() {
        List list = (List) get(LOCATORS);
        if (list == null) return new Locator[0];
        return (Locator[]) list.toArray(new Locator[list.size()]);
    }

    public void addLocator(Locator locator) {
        if (!containsKey(LOCATORS)) set(LOCATORS, new ArrayList());
        ((List) get(LOCATORS)).add(locator);
    }
}
