package kaos.core.domainManagement;

import java.util.Enumeration;

import javax.agent.service.directory.AgentDirectoryService;

/**
 * Specifies the API implemented by the Services implementing a public directory 
 * services to a domain.
 * 
 */
public interface DomainPublicDirectoryService extends AgentDirectoryService{
	
	/**
	 * Returns all the hosts running in a domain
	 * @return Enumeration containing the hostnames of all the hosts running in the domain
	 */
	public Enumeration getHostsForDomain();

	/**
	 * Checks and returns whether an entity with a given name exists in the domain 
	 * @return true name of the entity
	 */
	public boolean isEntityInDomain(String name);
}
