// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.directory;

import javax.agent.AgentName;
import javax.agent.JasBean;
import javax.agent.Locator;

public interface AgentDescription extends JasBean {
    AgentName getAgentName();
    void setAgentName(AgentName name);
    Locator[] getLocators();
    void addLocator(Locator locator);
}
