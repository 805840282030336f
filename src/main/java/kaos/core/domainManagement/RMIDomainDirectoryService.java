package kaos.core.domainManagement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.util.Msg;

/**
 * 
 * Methods available to the Guards / Enforcers to do some remote stuff
 * like calling the registration and de-registration methods. 
 *
 */
public interface RMIDomainDirectoryService extends Remote {
	/**
	 * Enables enforcer to register itself with the service
	 * 
	 * @param ad
	 *            EntityDescription containing the details of the registering
	 *            entity
	 * @throws AlreadyRegisteredException
	 * @throws DirectoryFailure
	 */
	public void register(AgentDescription ad) throws RemoteException,
			AlreadyRegisteredException, DirectoryFailure;

	/**
	 * Enables enforcer to de-register itself with the service
	 * 
	 * @param ad
	 *            EntityDescription containing the details of the entity to be
	 *            de-registered
	 * @throws NotRegisteredException
	 * @throws DirectoryFailure
	 */
	public void deregister(AgentDescription ad) throws RemoteException,
			NotRegisteredException, DirectoryFailure;

	/**
	 * Method enables an enforcer to modify the information about registered
	 * entities.
	 * 
	 * @param registeredDescription
	 *            EntityDescription containing the details for an entity that
	 *            the enforcer wishes to modify
	 * @throws NotRegisteredException
	 * @throws DirectoryFailure
	 */
	public void modify(AgentDescription registeredDescription)
			throws RemoteException, NotRegisteredException, DirectoryFailure;

	/**
	 * Enables the caller to search for an entity in the service.
	 * 
	 * @param template
	 *            EntityDescription that contains the details of an entity that
	 *            the caller wishes to search. This can be a partial or full
	 *            description (with wild cards "*" where appropriate).
	 * @return Array of AgentDescriptions that match the search criteria
	 * @throws SearchException
	 * @throws DirectoryFailure
	 */
	public AgentDescription[] search(AgentDescription template)
			throws RemoteException, SearchException, DirectoryFailure;

	/**
	 * Enables the caller to search for an entity in the service.
	 * 
	 * @param template
	 *            EntityDescription that contains the details of an entity that
	 *            the caller wishes to search. This can be a partial or full
	 *            description (with wild cards "*" where appropriate).
	 * @param maxResults
	 *            Maximum number of results to be returned. to return out all
	 *            the results, 0 should be used
	 * @return Array of AgentDescriptions that match the search criteria
	 * @throws SearchException
	 * @throws DirectoryFailure
	 */
	public AgentDescription[] search(AgentDescription template, int maxResults)
			throws RemoteException, SearchException, DirectoryFailure;

	/**
	 * Policies travel as Msg objects. Every call crosses RMI, so any of them can fail with
	 * RemoteException, and arguments and results are passed by value.
	 */
	public void addPolicy(Msg p) throws RemoteException;

	/**
	 * Bulk form of addPolicy; the Vector's contents must be serializable for the call to succeed.
	 */
	public void addPolicies(Vector p) throws RemoteException;

	public void removePolicy(Msg p) throws RemoteException;

	public void removePolicies(Vector p) throws RemoteException;

	public void changePolicy(Msg p) throws RemoteException;

	public void changePolicies(Vector p) throws RemoteException;

	public Vector getPolicies() throws RemoteException;

	/**
	 * Returns the policies that apply to the entity named by p.
	 */
	public Vector getPoliciesForEntity(String p) throws RemoteException;

	/**
	 * Policies grouped by the entity they apply to.
	 */
	public Map getPoliciesByEntities() throws RemoteException;

	/**
	 * Remote form of the domain structure map, keyed by host name.
	 */
	public Map getDomainStructure() throws RemoteException;
}
