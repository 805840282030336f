// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.naming;

import javax.agent.AgentName;
import javax.agent.service.Service;

public interface AgentNamingService extends Service {
    AgentName createAgentName() throws NamingException, NamingFailure;
}
