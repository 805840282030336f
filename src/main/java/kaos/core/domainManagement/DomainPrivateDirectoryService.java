package kaos.core.domainManagement;

import java.util.Enumeration;
import java.util.Map;

/**
 * Specifies the API implemented by the Services implementing a 
 * private directory services to a domain.
 * 
 */
public interface DomainPrivateDirectoryService extends DomainPublicDirectoryService {
	/**
	 * Returns all the agents running in the domain
	 * @return Enumeration containing all agents
	 */
	public Enumeration getAllAgentsInDomain();
	
	/**
	 * Returns all the guarded agents at an execution environment
	 * @return Enumeration containing names of all the agents
	 */
	public Enumeration getGuardedAgentsForExecutionEnv(String exeEnv);
	
	/**
	 * Returns all the guarded agent containers at an execution environment
	 * @return Enumeration containing names of all the agentContainers
	 */
	public Enumeration getGuardedAgentContainersForExecutionEnv(String exeEnv);
	
	/**
	 * Returns all the unguarded agents at an execution environment
	 * @return Enumeration containing names of all the agents
	 */
	public Enumeration getUnguardedAgentsForExecutionEnv(String exeEnv);
	
	/**
	 * Returns all the unguarded agent containers at an execution environment
	 * @return Enumeration containing names of all the agentContainers
	 */
	public Enumeration getUnguardedAgentContainersForExecutionEnv(String exeEnv);
	
	/**
	 * Returns all the guarded Agents running at a container
	 * @return Enumeration containing names of all the belonging to the provided agent container
	 */
	public Enumeration getGuardedAgentsForAgentContainer(String agentContainerName);
	
	/**
	 * Returns all the unguarded Agents running at a container
	 * @return Enumeration containing names of all the belonging to the provided agent container
	 */
	public Enumeration getUnguardedAgentsForAgentContainer(String agentContainerName);
	
	/**
	 * Returns all the guarded execution environments running on a host
	 * @return Enumeration containing EntityDescriptions of all the guarded ExecutionEnvironment belonging to the provided host
	 */
	public Enumeration getGuardedExecutionEnvsForHost(String hostName);
	
	/**
	 * Returns all the unguarded execution environments running on a host
	 * @return Enumeration containing EntityDescriptions of all the unguarded ExecutionEnvironment belonging to the provided host
	 */
	public Enumeration getUnguardedExecutionEnvsForHost(String hostName);
	
	/**
	 * Returns all the guarded hosts in the domain
	 * @return Enumeration containing EntityDescriptions of all the guarded Hosts belonging to the domain
	 */
	public Enumeration getGuardedHosts();
	
	/**
	 * Counterpart of getGuardedHosts for hosts in the domain that no guard covers.
	 */
	public Enumeration getUnguardedHosts();
	
	/**
	 * Lists the agents governed by the guard identified by agentId.
	 */
	public Enumeration getAgentsForGuard(String agentId);
	
	/**
	 * Lists the agent containers governed by the guard identified by agentId.
	 */
	public Enumeration getAgentContainersForGuard(String agentId);
	
	/**
	 * Lists the execution environments governed by the guard identified by agentId.
	 */
	public Enumeration getExecutionEnvironmentsForGuard(String agentId);
	
	/**
	 * Returns a Map that represents Domain structure containing all the hosts
	 * and execution environments in that domain
	 * @return Map with HostNames as keys and the value is Map of execution environments
	 */
	public Map getDomainStructure();
}
