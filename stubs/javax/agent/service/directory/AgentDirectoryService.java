// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.directory;

import javax.agent.service.Service;

public interface AgentDirectoryService extends Service {
    AgentDescription createAgentDescription();
    void register(AgentDescription description) throws AlreadyRegisteredException, DirectoryFailure;
    void deregister(AgentDescription description) throws NotRegisteredException, DirectoryFailure;
    void modify(AgentDescription description) throws NotRegisteredException, DirectoryFailure;
    AgentDescription[] search(AgentDescription description) throws SearchException, DirectoryFailure;
    AgentDescription[] search(AgentDescription description, int startIndex) throws SearchException, DirectoryFailure;
}
