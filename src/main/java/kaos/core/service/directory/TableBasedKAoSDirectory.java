package kaos.core.service.directory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.csi.AgentCapabilityImpl;
import kaos.core.csi.registration.Property;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;

/**
 * Central in-memory directory of domains, hosts, execution environments, containers, agents,
 * guards and policies, all kept in nested Hashtables keyed by name. Each location entry holds a
 * "Running_Entities" table, and the same table object is also linked from its parent, so an entry
 * added at one level shows at every level above it.
 */
public class TableBasedKAoSDirectory
{
	private Logger _logger = Logger.getLogger(this);
	private static final String POLICIES_IN_FORCE = "Policies_In_Force";
	private static final String MY_DOMAINS = "My_Domains";
	private static final String MY_HOST = "My_Host";
	private static final String MY_EXECUTION_ENV = "My_Exec_Env";
	private static final String MY_CONTAINER = "My_Container";
	private static final String AGENTS = "AGENTS";
	private static final String CONTAINERS = "CONTAINERS";
	private static final String EXEC_ENVS = "EXEC_ENVS";
	private static final String HOSTS = "HOSTS";
	private static final String GUARDS = "Guards";
	private static final String CONTAINER = "CONTAINER";
	private static final String EXEC_ENV = "EXEC_ENV";
	private static final String HOST = "HOST";
	private static final String DEREGISTER = "Deregister";
	private static final String MODIFY = "Modify";

	/* The _directory table holds the hosts by security level: under the keys
	 * "GUARDED_HOSTS" and "UNGUARDED_HOSTS" it maps host ids to the running
	 * entities of each host.
	 */
	private Hashtable _agents;
	private Hashtable _containers;
	private Hashtable _directory;
	private Hashtable _domains;
	private Hashtable _executionEnvs;
	private Hashtable _guards;
	private Hashtable _hosts;

	/**
	 * Maps an entity id to a Hashtable of policy id to PolicyMsg. A policy is filed only under the
	 * id of its first subject.
	 */
	private Hashtable _policiesByEntities;
	/**
	 * Maps policy id to PolicyMsg across all entities; kept in step with _policiesByEntities by
	 * addPolicy, removePolicy and changePolicy.
	 */
	private Hashtable _policies;

	/**
	 * Creates a directory map for the Service Directory of the KAoS platform.  This 
	 * map is a collection of Hashtables.  The names of the entities are used as keys
	 * to all the inner-tables.  There are separate tables for agents, guards,
	 * containers, execution environments, hosts and domains, and tables for the
	 * policies, both by policy id and by entity.
	 */
	public TableBasedKAoSDirectory()
	{
		init();
	}

	/**
	 * Initialize the structures of this directory.
	 */
	private void init()
	{
		_agents = new Hashtable();
		_containers = new Hashtable();
		_directory = new Hashtable();
		_domains = new Hashtable();
		_executionEnvs = new Hashtable();
		_guards = new Hashtable();
		_hosts = new Hashtable();

		_policiesByEntities = new Hashtable();
		_policies = new Hashtable();
	}

	public ServiceProperties getServiceProperties() throws  ServiceException, ServiceFailure
	{
		// No service properties are kept; callers always get null.
		return null;
	}

	public void setServiceProperties(ServiceProperties serviceProps) throws  ServiceException, ServiceFailure
	{
	}

	public AgentDescription createAgentDescription()
	{
		return new DefaultKAoSEntityDescription();
	}

	/**
	 * Implementation removes the entity from the directory.
	 * @param agentDescription The KAoSAgentDescription of the agent or the DomainDescription of a Domain to be removed.
	 */
	public synchronized void deregister(AgentDescription agentDescription) throws  NotRegisteredException, DirectoryFailure
	{

		// Domains are handled apart from other entities because they are keyed by domain name and
		// hold no location data.
		if (agentDescription instanceof DomainDescription)
		{
			String domainName = ((DomainDescription) agentDescription).getDomainName();
			// A null domain name is only logged, not reported as an error, so the caller cannot
			// tell this apart from a successful removal.
			if (domainName == null)
			{
				printDebugString(".deregister: domain name is null, unable to continue! \n" + agentDescription, 4);
				return;
			}
			else if (!_domains.containsKey(domainName))
			{
				throw new NotRegisteredException("\n Domain: " + domainName + " not registered!  Deregistration failed!");
			}
			else
			{
				deregisterDomain(domainName);
				return;
			}
		}

		// Anything that is not a DomainDescription must be a KAoSEntityDescription, or this cast
		// throws ClassCastException.
		KAoSEntityDescription entDes = (KAoSEntityDescription) agentDescription;
		String entName = entDes.getEntityNameAsString();
		String entityType = entDes.getEntityType();
		String execEnvID = entDes.getExecutionEnv();
		String hostAddr = entDes.getHostAddress();

		// The null checks apply only to running entities. A non-running description passes through
		// with possibly null location fields, which the guard branch forwards as is.
		if (entDes.isEntityRunning() && ((execEnvID == null) || (hostAddr == null) || (entityType == null) || (entName == null)))
		{
			printDebugString(".deregister: one of the arguments is null. This KAoSEntityDescription is not registered. \n"
				+ " execEnvID: " + execEnvID + "  hostAddress: " + hostAddr + "  entityType: " + entityType + "  agentName: " + entName + "  deregister failed.", 2);
			throw new NotRegisteredException();
		}

		if (entityType.equals(KAoSConstants.GUARD))
		{
			if (!_guards.containsKey(entName))
			{
				throw new NotRegisteredException("\n Guard: " + entName + " not registered!  Deregistration failed!");
			}

			deregisterGuard(entName, execEnvID);

		}
		else if (entityType.equals(KAoSConstants.AGENT))
		{
			Hashtable inFormation = (Hashtable) _agents.get(entName);
			if (inFormation == null)
			{
				printDebugString(".deregister: KAoSAgentDescription for agent: " + entName + "  cannot be found!  Deregistration cannot be completed.", 3);
				return;
			}
			KAoSAgentDescription agDes = (KAoSAgentDescription) agentDescription;
			// The domain list comes from the stored description, not the one passed in, so the
			// domain tables cleaned are those recorded at registration time.
			deregisterAgent(entName, execEnvID, hostAddr, agDes.getAgentContainer(), agDes.getSecurityStatus(), ((KAoSAgentDescription) inFormation.get("My_Description")).getDomainNames());

		}
		else if (entityType.equals(KAoSConstants.CONTAINER))
		{
			// The container must already be in _containers; its domains are read from its stored
			// MY_DOMAINS vector.
			deregisterAgentContainer(entName, execEnvID, hostAddr, (Vector) ((Hashtable) _containers.get(entName)).get(MY_DOMAINS));

		}
	}

	/**
	 * Unlike search, this throws for an unknown name rather than returning an empty result.
	 */
	public AgentDescription getAgentDescription(String name) throws NotRegisteredException
	{
		Hashtable inFormation = (Hashtable) _agents.get(name);
		if (inFormation == null)
		{
			throw new NotRegisteredException();
		}
		return ((KAoSAgentDescription) inFormation.get("My_Description"));
	}

	/**
	 * Implementation removes the entity from the directory, and then re-registers
	 * it with the modified properties.
	 * @param agentDescription The KAoSAgentDescription of the agent or the DomainDescription of a Domain
	 * which holds the modified entity.
	 */
	public synchronized void modify(AgentDescription agentDescription) throws  NotRegisteredException, DirectoryFailure
	{

		if (agentDescription instanceof DomainDescription)
		{
			DomainDescription domDesc = (DomainDescription) agentDescription;
			String domainName = domDesc.getDomainName();
			if (domainName == null)
			{
				printDebugString(".modifyDomain: domain name is null, unable to continue modifying domain description: \n" + agentDescription + "\n\n", 3);
				return;
			}
			else if (!_domains.containsKey(domainName))
			{
				printDebugString(".modifyDomain: domain: " + domainName + "  not registered!  Modification failed!", 3);
				throw new NotRegisteredException();
			}
			((Hashtable) _domains.get(domainName)).put("My_Description", domDesc);
			return;
		}

		KAoSEntityDescription entDesc = (KAoSEntityDescription) agentDescription;

		String entName = entDesc.getEntityNameAsString();
		String entityType = entDesc.getEntityType();
		String execEnvID = entDesc.getExecutionEnv();
		String hostAddress = entDesc.getHostAddress();
		String hostName = entDesc.getHostName();
		List domains = entDesc.getDomainNames();
		if (hostName == null)
		{
			hostName = KAoSConstants.HOST;
		}

		// Here an empty domain list is rejected. register only rejects a null list, so an entity
		// can be registered with no domains but never modified while it has none.
		if ((execEnvID == null) || (hostAddress == null) || (entityType == null) || (entName == null) || (domains.isEmpty()))
		{
			printDebugString(".modify: one of the arguments is null: \n  execEnv: " + execEnvID + "  hostAddress: " + hostAddress + "  entityType: " + entityType + "  agentName: " + entName + "  domainNames.isEmpty() : " + domains.isEmpty() + "  unable to continue!", 2);
			return;
		}

		// Unknown types are rejected before any table is touched.
		if (!((entityType.equals(KAoSConstants.GUARD)) || (entityType.equals(KAoSConstants.AGENT)) || (entityType.equals(KAoSConstants.CONTAINER))))
		// this is not a known entity
		{
			printDebugString(".modify: unknown entity type. This KAoSEntityDescription is not registered. \n"
				+ " entityType: " + entityType + "  agentName: " + entName + "  modify failed.", 2);
			throw new NotRegisteredException();
		}

		if (entityType.equals(KAoSConstants.GUARD))
		{
			Hashtable guardInfo = (Hashtable) _guards.get(entName);
			if (guardInfo == null) // this entity is not in the directory
			{
				printDebugString(".modify:  guard " + entName + " is not in the directory. Modify failed.", 2);
				throw new NotRegisteredException();
			}

			// The guard is removed from the exec env it was stored under, which may differ from
			// the one in the new description.
			String locationExecEnvID = ((KAoSEntityDescription) guardInfo.get("My_Description")).getExecutionEnv();
			deregisterGuard(entName, locationExecEnvID);
			try
			{
				// registerGuard stores the guard and its exec env entry before it can throw
				// AlreadyRegisteredException, so ignoring that exception still leaves the guard
				// registered.
				registerGuard(entName, entDesc, execEnvID, hostAddress, hostName, domains);

			}
			catch (AlreadyRegisteredException alreadyRegEx)
			{
				// nothing to do here
			}

		}
		else if (entityType.equals(KAoSConstants.AGENT))
		{
			Hashtable inFormation = (Hashtable) _agents.get(entName);
			if (inFormation == null) // this entity is not in the directory
			{
				printDebugString(".modify:  agent " + entName + " is not in the directory. Modify failed.", 2);
				throw new NotRegisteredException();
			}
			if (!(validateHierarchyPath(hostAddress, execEnvID, ((KAoSAgentDescription) entDesc).getAgentContainer())))
			{
				printDebugString(".modify:  agent " + entName + " requested path does not match the existing path. Modify failed.", 2);
				throw new NotRegisteredException("Agent " + entName + " requested path does not match the existing path. Modify failed.");
			}
			KAoSAgentDescription oldDes = (KAoSAgentDescription) inFormation.get("My_Description");
			// The old description's location is used so that the entries at the agent's previous
			// container or exec env are the ones removed.
			deregisterAgent(entName, oldDes.getExecutionEnv(), oldDes.getHostAddress(), oldDes.getAgentContainer(), oldDes.getSecurityStatus(), oldDes.getDomainNames());
			KAoSAgentDescription agentDes = (KAoSAgentDescription) entDesc;
			try
			{
				registerAgent(entName, agentDes, execEnvID, hostAddress, hostName, domains);
			}
			catch (AlreadyRegisteredException alreadyRegEx)
			{
				// nothing to do here
			}

		}
		else if (entityType.equals(KAoSConstants.CONTAINER))
		{
			Hashtable contInfo = (Hashtable) _containers.get(entName);
			if (contInfo == null) // this entity is not in the directory
			{
				printDebugString(".modify:  container " + entName + " is not in the directory. Modify failed.", 2);
				throw new NotRegisteredException("Container " + entName + " is not in the directory. Modify failed.");
			}
			// The container's stored exec env and host are used, so the old location entries are
			// the ones cleared before re-registration.
			deregisterAgentContainer(entName, (String) contInfo.get(MY_EXECUTION_ENV), (String) contInfo.get(MY_HOST), (Vector) contInfo.get(MY_DOMAINS));
			try
			{
				registerAgentContainer(entName, entDesc, execEnvID, hostAddress, hostName, domains);
			}
			catch (AlreadyRegisteredException alreadyRegEx)
			{
				// nothing to do here
			}
		}
	}

	/**
	 * Domains are rejected when the name already exists. Guards and containers are rejected when
	 * their name exists. Agents are never rejected here; registerAgent overwrites the entry.
	 */
	public synchronized void register(AgentDescription agentDescription) throws AlreadyRegisteredException, DirectoryFailure
	{

		if (agentDescription instanceof DomainDescription)
		{
			DomainDescription domDesc = (DomainDescription) agentDescription;
			String domainName = domDesc.getDomainName();
			if (domainName == null)
			{
				printDebugString(".register: domain name is null, unable to continue! \n" + agentDescription, 3);
				return;
			}
			else if (_domains.containsKey(domainName))
			{
				printDebugString(".register: domain: " + domainName + "  already registered!  Registration failed.", 4);
				throw new AlreadyRegisteredException();
			}
			else
			{
				registerDomain(domDesc);
				return;
			}
		}

		KAoSEntityDescription entDesc = (KAoSEntityDescription) agentDescription;
		String entityType = entDesc.getEntityType();
		String entName = entDesc.getEntityNameAsString();

		// an entity that is not running is only recorded with its description,
		// none of the location tables are filled
		if ((!entDesc.isEntityRunning()))
		{
			// entityType is not null-checked on this path, so a non-running description must carry
			// a type.
			if (entityType.equals(KAoSConstants.GUARD))
			{
				if (_guards.containsKey(entName))
				{
					Hashtable inFormation = (Hashtable) _guards.get(entName);
					KAoSEntityDescription entityDes = (KAoSEntityDescription) inFormation.get("My_Description");

					boolean entIsRunning = entityDes.isEntityRunning();

					// A stored entry that is still running must first be removed from the location
					// tables. Otherwise the plain entry written below would replace it and leave
					// its location entries behind.
					if (entIsRunning)
					{
						if (_logger.isEnabledFor(4))
						{
							printDebugString(".register: before registering a non-running guard, first will deregister the guard: \n" + entName + "\n    with stored info: \n " + inFormation, 4);
						}

						try
						{
							// This recursive call re-enters the synchronized monitor of this
							// object, which Java allows.
							deregister(entityDes);
						}
						catch (Exception regFailedEx)
						{
							regFailedEx.printStackTrace();
							printDebugString(".register:  deregistration of a non-running guard failed!  Guard's info:\n " + inFormation + "\n\n     ***** Registration aborted!", 2);
							return;
						}
					}
				}

				// A non-running guard gets an empty "Guarded_Entities" table so later guard
				// lookups find the expected structure.
				Hashtable info = new Hashtable(2);
				info.put("Guarded_Entities", new Hashtable(3));
				info.put("My_Description", entDesc);
				_guards.put(entName, info);
				if (_logger.isEnabledFor(4))
				{
					printDebugString(".register:  stored registration info for non-running guard: \n" + info + " in _guards.", 4);
				}
			}
			else if (entityType.equals(KAoSConstants.AGENT))
			{
				if (_agents.containsKey(entName))
				{ // Agent already in directory
					Hashtable inFormation = (Hashtable) _agents.get(entName);
					KAoSAgentDescription agentDes = (KAoSAgentDescription) inFormation.get("My_Description");
					boolean entIsRunning = agentDes.isEntityRunning();

					if (entIsRunning)
					{
						if (_logger.isEnabledFor(4))
						{
							printDebugString(".register: before registering a non-running agent, first will deregister the agent: \n" + entName + "\n    with stored info: \n " + inFormation, 4);
						}

						try
						{
							deregister(agentDes);
						}
						catch (Exception regFailedEx)
						{
							regFailedEx.printStackTrace();
							printDebugString(".register:  deredistration of a non-running agent failed!  Agent's info:\n " + inFormation + "\n\n     ***** Registration aborted!", 2);
							return;
						}
					}
				}

				Hashtable info = new Hashtable(3);

				info.put("My_Description", entDesc);

				_agents.put(entName, info);
				if (_logger.isEnabledFor(4))
				{
					printDebugString(".register:  stored registration info for non-running agent: \n" + info + " in _agents.", 4);
				}
			}
			else
			{
				if (_logger.isEnabledFor(4))
				{
					printDebugString(".register: entity: " + entityType + " will not be registered in any table, since it is not running and it is not an agent or guard!\n" + entDesc, 4);
				}
			}

			// Non-running entities never reach the location checks below.
			return;
		}

		String execEnvID = entDesc.getExecutionEnv();
		String hostAddress = entDesc.getHostAddress();
		String hostName = entDesc.getHostName();
		List domains = entDesc.getDomainNames();

		// A missing host name is replaced by the constant KAoSConstants.HOST, so every such host
		// shares one key wherever the host name is used as key.
		if (hostName == null)
		{
			hostName = KAoSConstants.HOST;
		}

		if ((execEnvID == null) || (hostAddress == null) || (entityType == null) || (entName == null) || (domains == null))
		{
			printDebugString(".register: one of the arguments is null: \n  execEnv: " + execEnvID + "  hostAddress: " + hostAddress + "  entityType: " + entityType + "  agentName: " + entName + "  domainNames: " + domains + "  unable to continue registration!", 2);
			return;
		}

		if (entityType.equals(KAoSConstants.GUARD))
		{
			if (_guards.containsKey(entName))
			{
				printDebugString(".register: guard: " + entName + "  already exists!  Registration failed." + "  ExecEnv: " + execEnvID + "  hostAddress: " + hostAddress, 4);
				throw new AlreadyRegisteredException();
			}
			else
			{
				// Only guards are path-checked here. Agents are checked inside registerAgent, and
				// containers are not checked.
				if (!validateHierarchyPath(hostAddress, execEnvID, null))
				{
					printDebugString(".register: guard's " + entName + " execution env parameters are invalid.  Registration failed!" + "  ExecEnv: " + execEnvID + "  hostAddress: " + hostAddress, 4);
					return;
				}
				registerGuard(entName, entDesc, execEnvID, hostAddress, hostName, domains);
			}
		}
		else if (entityType.equals(KAoSConstants.AGENT))
		{
			registerAgent(entName, entDesc, execEnvID, hostAddress, hostName, domains);
		}
		else if (entityType.equals(KAoSConstants.CONTAINER))
		{
			if (_containers.containsKey(entName))
			{
				printDebugString(".register: agentContainer: " + entName + " already exists! Registration failed." + "  ExecEnv: " + execEnvID + "  hostAddress: " + hostAddress, 4);
				throw new AlreadyRegisteredException();
			}
			else
			{
				try
				{
					registerAgentContainer(entName, entDesc, execEnvID, hostAddress, hostName, domains);
				}
				catch (AlreadyRegisteredException alreadyRegisteredEx)
				{
					// Rethrown unchanged so the caller still sees the duplicate.
					throw alreadyRegisteredEx;
				}
			}
		}
	}

	public synchronized AgentDescription[] search(AgentDescription agentDescription) throws  SearchException, DirectoryFailure
	{
		// Integer.MAX_VALUE acts as "no limit" for the truncation below.
		return search(agentDescription, Integer.MAX_VALUE);
	}

	/**
	 * Search the directory for KAoSEntityDescriptions that match the given description.
	 * If an agent description contains the key 'kaos.core.service.directory.search-params',
	 * a search with parameters is performed over all registered agents' descriptions.
	 * Otherwise, a search by entity name, or for agents by nickname, is performed.
	 * @param maxResults Maximum number of results returned.
	 * @return The KAoSEntityDescriptions registered in the directory matching the given description.
	 */
	public synchronized AgentDescription[] search(AgentDescription agentDescription, int maxResults) throws  SearchException, DirectoryFailure
	{
		// The argument must be a KAoSEntityDescription, or this cast throws ClassCastException.
		KAoSEntityDescription ed = (KAoSEntityDescription) agentDescription;

		String entityType = ed.getEntityType();
		if (entityType == null)
		{
			throw new SearchException();
		}

		List results = new ArrayList();

		Hashtable dir = null;
		if (entityType.equals(KAoSConstants.GUARD))
		{
			dir = _guards;
		}
		else if (entityType.equals(KAoSConstants.AGENT))
		{
			dir = _agents;

			// The parameter search is offered for agents only; guard searches always go by name.
			if (ed.containsKey("kaos.core.service.directory.search-params"))
			{
				List matchingDescriptions = searchWithParams(ed);
				if (matchingDescriptions.size() > maxResults)
				{
					// subList returns a view. The first maxResults follow Hashtable iteration
					// order, which has no defined order, so the results are not ranked.
					matchingDescriptions = matchingDescriptions.subList(0, maxResults);
				}
				AgentDescription[] results2 = new AgentDescription[0];
				return (AgentDescription[]) matchingDescriptions.toArray(results2);
			}
		}
		else
		{
			throw new SearchException();
		}

		Hashtable inFormation = null;
		String name = ed.getEntityNameAsString();
		// A name lookup returns at most one description, so maxResults does not matter here.
		if (null != name)
		{ // search by agent's name
			inFormation = (Hashtable) dir.get(name);
			if (inFormation != null)
			{
				results.add((KAoSEntityDescription) inFormation.get("My_Description"));
			}
			AgentDescription[] results2 = new AgentDescription[0];
			return (AgentDescription[]) results.toArray(results2);
		}
		else if (entityType.equals(KAoSConstants.GUARD))
		{
			AgentDescription[] results2 = new AgentDescription[0];
			return (AgentDescription[]) results.toArray(results2);
		}

		// Every agent's stored nickname is compared with equals, so the search costs one pass over
		// all agents.
		String nickName = ((KAoSAgentDescription) ed).getAgentNickname();
		List agentDescriptions = new ArrayList();
		for (Iterator values = _agents.values().iterator(); values.hasNext();)
		{
			inFormation = (Hashtable) values.next();
			KAoSAgentDescription agentDes = (KAoSAgentDescription) inFormation.get("My_Description");
			if (nickName.equals(agentDes.getAgentNickname()))
			{
				agentDescriptions.add(agentDes);
			}
		}
		if (agentDescriptions.size() > maxResults)
		{
			agentDescriptions = agentDescriptions.subList(0, maxResults);
		}
		AgentDescription[] results2 = new AgentDescription[0];
		return (AgentDescription[]) agentDescriptions.toArray(results2);
	}

	/**
	 * Search the agent descriptions for those that match all the search parameters
	 * stored in agentDescription under the key 'kaos.core.service.directory.search-params'.
	 * The search parameters are a Hashtable of parameter names to parameter values.
	 * @param agentDescription Description holding the search parameters.
	 * @return A List of the matching agent descriptions.
	 */
	private List<KAoSEntityDescription> searchWithParams(KAoSEntityDescription agentDescription)
	{
		// Always returns a list, which is empty when the parameters are malformed or nothing
		// matches.
		List matchingDescriptions = new ArrayList();
		Object searchParamsObj = agentDescription.get("kaos.core.service.directory.search-params");
		agentDescription.get("kaos.core.service.directory.full-search");
		if (!(searchParamsObj instanceof Hashtable))
		{
			printDebugString(".searchWithParams: searchParamsObj NOT instanceof Hashtable, search failed! searchParamsObj: " + searchParamsObj, 3);
			return matchingDescriptions;
		}
		Hashtable searchParams = (Hashtable) searchParamsObj;
		// The lock on _agents is taken in addition to the monitor of this object that search
		// already holds.
		synchronized (_agents)
		{
			for (Iterator i = _agents.values().iterator(); i.hasNext();)
			{
				Hashtable agentInfo = (Hashtable) i.next();
				KAoSAgentDescription aDesc = (KAoSAgentDescription) agentInfo.get("My_Description");

				List matchingParams = new ArrayList(searchParams.size());
				Enumeration paramKeys = searchParams.keys();
				while (paramKeys.hasMoreElements())
				{
					String searchFor = (String) paramKeys.nextElement();

					// A parameter the agent lacks is not counted. Because the counts must be equal
					// below, one missing key excludes the agent: for example, 3 parameters with
					// only 2 present gives 2 != 3, so no match.
					if (!aDesc.containsKey(searchFor))
					{
						continue;
					}
					Object desValue = searchParams.get(searchFor);
					Object entityValue = aDesc.get(searchFor);
					// Capability lists are matched by AgentCapabilityImpl.capabilitiesMatch rather
					// than by plain containment.
					if (searchFor.equals("kaos.core.service.directory.Agent-Capabilities"))
					{
						if (desValue instanceof List && AgentCapabilityImpl.capabilitiesMatch((List) desValue, (List) entityValue))
						{
							matchingParams.add(searchFor);
						}
					}
					else if (entityValue instanceof List)
					{
						// A list-valued attribute matches when it holds every requested element.
						// For example, an agent value [a, b, c] matches the request [a, c].
						if (desValue instanceof List && ((List) entityValue).containsAll((List) desValue))
						{
							matchingParams.add(searchFor);
						}
					}
					else if (desValue.equals(entityValue))
					{
						matchingParams.add(searchFor);
					}
				} //loop over all search parameters
				printDebugString(".searchWithParams: matching parameters for description of agent: " + aDesc.getEntityNameAsString() + "\n " + matchingParams + "\n  search parameters size: " + searchParams.size() + " matching paramters size: " + matchingParams.size(), 5);
				// all search parameters must match
				if (matchingParams.size() == searchParams.size())
				{
					matchingDescriptions.add(aDesc);
				}
			} //iterate through the agents looking at each description
		} //synchronize on the agents
		printDebugString(".searchWithParams: returning matching descriptions: " + matchingDescriptions, 4);
		return matchingDescriptions;
	}

	/**
	 * Modify properties of one of the entities - agent or guard.  Domains
	 * are accepted but left unchanged.
	 *
	 * @param entityID The name of the entity.
	 * @param newProperties The properties to apply to the entity's description.
	 */

	public synchronized void modifyEntityProperties(String entityID, List<Property> newProperties) throws NotRegisteredException, ModificationException
	{
		// Domains pass this check but are left unchanged below.
		if (_guards.containsKey(entityID) || _agents.containsKey(entityID) || _domains.containsKey(entityID))
		{
			;
		}
		else
		{
			throw new NotRegisteredException("Entity: " + entityID + " is not registered! Unable to modify properties: " + newProperties);
		}

		Hashtable entInfo = null;
		if (_guards.containsKey(entityID))
		{
			entInfo = (Hashtable) _guards.get(entityID);
		}
		// When a guard and an agent share a name, the agent's description is the one modified.
		if (_agents.containsKey(entityID))
		{
			entInfo = (Hashtable) _agents.get(entityID);
		}
		if (_domains.containsKey(entityID))
		{
			return;
		}

		((KAoSEntityDescription) entInfo.get("My_Description")).modifyProperties(newProperties);
	}

	/**
	 * Returns a List of the agent descriptions, KAoSAgentDescriptions, of all
	 * the agents in the directory.
	 */
	public List getAllAgentsInDirectory()
	{
		ArrayList agDescriptions = new ArrayList();
		for (Enumeration e = _agents.keys(); e.hasMoreElements();)
		{
			// Reads the map without synchronization, so a concurrent register or deregister can
			// interleave with the loop.
			AgentDescription agentDes = (KAoSAgentDescription) ((Hashtable) _agents.get(e.nextElement())).get("My_Description");
			agDescriptions.add(agentDes);
		}
		return agDescriptions;
	}

	/**
	 * Returns a List of the guard descriptions, KAoSGuardDescriptions, of all
	 * the guards in the directory.
	 */
	public List getAllGuardsInDirectory()
	{
		ArrayList guDescriptions = new ArrayList();
		Enumeration e = _guards.keys();
		while (e.hasMoreElements())
		{
			KAoSEntityDescription guardDes = (KAoSEntityDescription) ((Hashtable) _guards.get(e.nextElement())).get("My_Description");
			// Guard entries whose description is not a KAoSGuardDescription are skipped.
			if (guardDes instanceof KAoSGuardDescription)
			{
				guDescriptions.add((KAoSGuardDescription) guardDes);
			}
		}
		if (_logger.isEnabledFor(5))
		{
			printDebugString(".getAllGuardsInDirectory: returning " + guDescriptions, 5);
		}
		return guDescriptions;
	}

	/**
	 * This method returns the list of KAoSAgentDescriptions for all the agents running
	 * in the specified domain, or null if the domain or its agents are not known.
	 */
	public Vector getAllAgentsInDomain(String domainName)
	{
		// Returns null, not an empty Vector, when the domain is unknown or has no AGENTS vector.
		if (!isDomainInDirectory(domainName))
		{
			return null;
		}

		Hashtable domainInfo = (Hashtable) _domains.get(domainName);
		Vector agentNames = (Vector) domainInfo.get(AGENTS);
		if (agentNames == null)
		{ // no agents associated with the specified domain
			return null;
		}

		Vector agentDescriptions = new Vector();
		Enumeration namesE = agentNames.elements();
		while (namesE.hasMoreElements())
		{
			String agName = (String) namesE.nextElement();
			// Each name in the domain's AGENTS vector must still be in _agents, or the next line
			// throws NullPointerException.
			Hashtable agentInfo = (Hashtable) _agents.get(agName);
			KAoSAgentDescription agDesc = (KAoSAgentDescription) agentInfo.get("My_Description");
			agentDescriptions.add(agDesc);
		}

		return agentDescriptions;
	}

	/**
	 * Returns a Vector of the domain descriptions, DomainDescriptions, of all
	 * the domains in the directory.
	 */
	public Vector getAllDomainsInDirectory()
	{
		Vector domainDescriptions = new Vector();
		Enumeration domainNames = _domains.keys();
		while (domainNames.hasMoreElements())
		{
			String dName = (String) domainNames.nextElement();
			Hashtable dInfo = (Hashtable) _domains.get(dName);
			DomainDescription domainDes = (DomainDescription) dInfo.get("My_Description");
			domainDescriptions.add(domainDes);
		}
		return domainDescriptions;
	}

	/**
	 * Returns true if the entity specified by entityName is an agent, container,
	 * execution environment, host or guard of the specified domain, and false otherwise.
	 *
	 * @param domainName The name of the specified domain.
	 * @param entityName The agent name, or some other entity name, enclosed in a string.
	 */
	public synchronized boolean isEntityInDomain(String domainName, String entityName)
	{
		if (!isDomainInDirectory(domainName))
		{
			return false;
		}

		Hashtable domainInfo = (Hashtable) _domains.get(domainName);

		// Checks run in a fixed order and stop at the first hit. A null entityName is false in
		// every check.
		return isAgentInDomain(domainInfo, entityName) || isContainerInDomain(domainInfo, entityName) || isExecEnvInDomain(domainInfo, entityName) || isHostInDomain(domainInfo, entityName) || isGuardInDomain(domainInfo, entityName);
	}

	/* Returns the hosts table of the specified domain: each host is mapped to
	 * its execution environments, and those to their containers and agents.
	 * Returns null if the domain is not in the directory.
	 */
	public Map getDomainStructure(String domainName)
	{
		if (!isDomainInDirectory(domainName))
		{
			return null;
		}

		Hashtable domainInfo = (Hashtable) _domains.get(domainName);
		if (!(domainInfo.containsKey(HOSTS)))
		{
			return new Hashtable();
		}
		// This is the live hosts table of the domain, not a copy, so changes made by the caller
		// alter the directory.
		return (Hashtable) domainInfo.get(HOSTS); // a host mapped to agents
	}

	/**
	 * Remove the execution environment with the given execEnvID from the directory.
	 * First, the execution environment information is removed from all domain tables
	 * to which the execution environment info was added.
	 * <p>
	 * Agents running in the execution environment are not checked.
	 */
	public void removeExecEnv(String execEnvID)
	{
		if (_logger.isEnabledFor(4))
		{
			printDebugString(".removeExecEnv: env to remove:  " + execEnvID, 4);
		}
		boolean execEnvInfo = _executionEnvs.containsKey(execEnvID);

		if (_logger.isEnabledFor(4))
		{
			printDebugString(".removeExecEnv: executionEnvs.containsKey(" + execEnvID + "):  " + execEnvInfo, 4);
		}

		if (execEnvInfo == false)
		{
			return;
		} //specified execution environment is not in this directory

		Hashtable execEnvData = (Hashtable) _executionEnvs.get(execEnvID); // get the entry for the specified execution environment
		String hostAddress = (String) execEnvData.get(MY_HOST);
		// The domain removal runs first, while the exec env entry still exists to supply its
		// domain list.
		Vector domains = (Vector) execEnvData.get(MY_DOMAINS);
		try
		{
			removeExecEnvInfoFromEachDomainInfo(domains, hostAddress, execEnvID); // remove it from domain table
		}
		catch (NotRegisteredException e)
		{
			e.printStackTrace();
		}
		// The exec env's own guards decide which host bucket it was filed under: an empty
		// "My_Guards" means "UNGUARDED_EXEC_ENVS".
		Hashtable guards = (Hashtable) execEnvData.get("My_Guards");
		String securityStatus;

		if (guards.isEmpty())
		{ // it is an unguarded exec env
			securityStatus = "UNGUARDED_EXEC_ENVS";
		}
		else
		{
			securityStatus = "GUARDED_EXEC_ENVS";
			Enumeration e = guards.keys();
			while (e.hasMoreElements())
			{
				String guardID = (String) e.nextElement();
				((Hashtable) ((Hashtable) ((Hashtable) _guards.get(guardID)).get("Guarded_Entities")).get(EXEC_ENVS)).remove(execEnvID);
			}
		}

		_executionEnvs.remove(execEnvID); // remove it from the _executionEnvs table

		if (!(_hosts.containsKey(hostAddress)))
		{
			return;
		}
		else
		{ // if the host address is in the _hosts table
			// The host's "Running_Entities" keeps exec envs in buckets keyed by security status;
			// only the matching bucket is cleaned.
			Hashtable hostsRunning = (Hashtable) ((Hashtable) _hosts.get(hostAddress)).get("Running_Entities"); // get running entities for this host
			if (!(hostsRunning.containsKey(securityStatus)))
			{ // check if it is in there
				return;
			}
			else
			{
				Hashtable runningEntities = (Hashtable) execEnvData.get("Running_Entities");
				((Hashtable) hostsRunning.get(securityStatus)).remove(execEnvID);

				if (_logger.isEnabledFor(4))
				{
					printDebugString(".removeExecEnv: key: " + execEnvID + " has been removed.", 4);
				}
				return;
			}
		}
	}

	/**
	 * Returns the map holding the guard's information - its guarded entities
	 * and its description.
	 *
	 * @param guardID The name of the guard, enclosed in a string.
	 * @return Map A map containing guard information, or null.
	 */
	public Map getGuardInfo(String guardID)
	{
		// This returns the live info table; callers that change it change the directory.
		return (Map) _guards.get(guardID);
	}

	/**
	 * Returns the names of all guard entries in the directory.
	 */
	public Enumeration getGuards()
	{
		return _guards.keys();
	}

	/**
	 * Queries of the location tree: the names of the hosts, and of the guarded or unguarded
	 * entities running at a host, execution environment or container, or guarded by a guard.
	 */
	public Enumeration getHostsForDomain()
	{
		return _hosts.keys();
	}

	public Enumeration getGuardedHosts()
	{
		return getRequestedEntities(_directory, "GUARDED_HOSTS");
	}

	public Enumeration getUnguardedHosts()
	{
		return getRequestedEntities(_directory, "UNGUARDED_HOSTS");
	}

	public Enumeration getAgentsForGuard(String guardName)
	{
		return getGuardedEntities(guardName, AGENTS);
	}

	public Enumeration getAgentContainersForGuard(String guardName)
	{
		return getGuardedEntities(guardName, CONTAINERS);
	}

	public Enumeration getExecutionEnvironmentsForGuard(String guardName)
	{
		return getGuardedEntities(guardName, EXEC_ENVS);
	}

	public Enumeration getGuardedExecutionEnvsForHost(String host)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(host, HOST), "GUARDED_EXEC_ENVS");
	}

	public Enumeration getUnguardedExecutionEnvsForHost(String host)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(host, HOST), "UNGUARDED_EXEC_ENVS");
	}

	public Enumeration getGuardedAgentContainersForExecutionEnv(String execEnvID)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(execEnvID, EXEC_ENV), "GUARDED_CONTAINERS");
	}

	public Enumeration getUnguardedAgentContainersForExecutionEnv(String execEnvID)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(execEnvID, EXEC_ENV), "UNGUARDED_CONTAINERS");
	}

	public Enumeration getGuardedAgentsForAgentContainer(String containerID)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(containerID, CONTAINER), "GUARDED_AGENTS");
	}

	public Enumeration getUnguardedAgentsForAgentContainer(String containerID)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(containerID, CONTAINER), "UNGUARDED_AGENTS");
	}

	public Enumeration getGuardedAgentsForExecutionEnv(String execEnvID)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(execEnvID, EXEC_ENV), "GUARDED_AGENTS");
	}

	public Enumeration getUnguardedAgentsForExecutionEnv(String execEnvID)
	{
		return getRequestedEntities(getRunningEntitiesForEnv(execEnvID, EXEC_ENV), "UNGUARDED_AGENTS");
	}

	/**
	 * Returns a Vector of KAoSEntityDescriptions of the guards that guard
	 * the specified entity, without regard to whether the entity is running or not.  This
	 * information is retrieved from the directory's tables, not from the entity itself.
	 * @param guardedEntity The name of the guarded entity, usually a string ID, such as
	 * agent name, or host address.
	 * @return Vector The KAoSEntityDescriptions of the guards that guard the specified entity.
	 */
	public Vector getGuardDescriptionsForEntity(String guardedEntity)
	{
		Vector guardDescriptions = new Vector();
		Vector guardNames = getGuardsForEntity(guardedEntity);
		// Null names are skipped, but every non-null name must still be in _guards.
		for (int i = 0; i < guardNames.size(); i++)
		{
			String guardName = (String) guardNames.elementAt(i);
			if (guardName != null)
			{
				Hashtable guardInfo = (Hashtable) _guards.get(guardName);
				KAoSEntityDescription guardDes = (KAoSEntityDescription) guardInfo.get("My_Description");
				guardDescriptions.addElement(guardDes);
			}
		}
		return guardDescriptions;
	}

	/**
	 * Returns the names of all the domains as a Vector of Strings.
	 */
	public synchronized Vector getDomainNames()
	{
		Vector domainNames = new Vector();
		Enumeration names = _domains.keys();
		while (names.hasMoreElements())
		{
			domainNames.add((String) names.nextElement());
		}
		return domainNames;
	}

	/**
	 * Finds root domains, or domains which do not have parent domains, and returns
	 * them as a Vector of Strings.
	 */
	public Vector getRootDomains()
	{
		Vector rootDomains = new Vector();
		Enumeration names = _domains.keys();
		while (names.hasMoreElements())
		{
			String domName = (String) names.nextElement();
			Hashtable domInfo = (Hashtable) _domains.get(domName);
			DomainDescription domDes = (DomainDescription) domInfo.get("My_Description");
			// A domain counts as root when its description has no parent name, even if that parent
			// is registered.
			if (domDes.getParentName() == null)
			{ // this is a root domain
				rootDomains.add(domName);
			}
		}
		return rootDomains;
	}

	/**
	 * Returns a list of subdomains of a given domain, or <code>null</code>,
	 * if there are no subdomains.
	 * @param domainName The name of a domain, enclosed in a <code>String</code>.
	 */
	public Vector getSubdomains(String domainName)
	{
		if (!isDomainInDirectory(domainName))
		{
			return null;
		}

		Hashtable domainInfo = (Hashtable) _domains.get(domainName);
		DomainDescription domainDes = (DomainDescription) domainInfo.get("My_Description");
		List childNames = domainDes.getChildrenNames();
		// Returns null rather than an empty Vector when there are no children, so callers must
		// check for null.
		if (childNames.isEmpty())
		{
			return null;
		}
		else
		{
			return new Vector(childNames);
		}
	}

	/**
	 * Returns the DomainDescription for the specified domain name, or null
	 * if no such domain exists in the directory.
	 * @param domainName The name of the domain.
	 * @return DomainDescription A DomainDescription of this domain.
	 */
	public DomainDescription getDomainDescription(String domainName)
	{
		if (!isDomainInDirectory(domainName))
		{
			return null;
		}

		Hashtable domainInfo = (Hashtable) _domains.get(domainName);
		return (DomainDescription) domainInfo.get("My_Description");
	}

	/**
	 * Returns a list of DomainDescriptions for the domains for which the 
	 * given guard registered.  If the guard is not in the
	 * directory, null is returned.
	 *
	 * @param guardID The name of the guard, enclosed in a string.
	 * @return List A list of domain descriptions for the domains to which the
	 * given guard belongs, or null.
	 */
	public List getDomainDescriptionsForGuard(String guardID)
	{

		Map guHe = getGuardInfo(guardID);
		if (guHe == null)
		{
			return null;
		}

		KAoSEntityDescription des = (KAoSEntityDescription) guHe.get("My_Description");
		if (des == null)
		{
			return null;
		}

		List domains = des.getDomainNames();
		// An empty domain list gives null, the same result as an unknown guard.
		if (domains.isEmpty())
		{
			return null;
		}

		Vector domDesrs = new Vector(domains.size());
		for (Iterator iter = domains.iterator(); iter.hasNext();)
		{
			String domName = (String) iter.next();
			DomainDescription domDescr = getDomainDescription(domName);
			if (domDescr != null)
			{
				domDesrs.add(domDescr);
			}
		}
		return domDesrs;
	}

	/**
	 * This method adds a new policy to the directory tables, for the first
	 * subject of the policy.
	 *
	 * @param policy The policy to be added.
	 */
	public synchronized void addPolicy(Msg policy)
	{
		Hashtable agentPolicies;

		PolicyMsg pol = (PolicyMsg) policy;
		String polId = pol.getId();
		// Only the first subject is used to file the policy. The subject vector must hold at least
		// one element, or elementAt throws.
		String entId = ((pol.getSubjects()).elementAt(0)).getId();

		// A policy for an unknown entity is dropped with only a log message.
		if (!isEntityRegistered(entId))
		{
			printDebugString(".addPolicy: specified entity is not registered in the directory. Entity: " + entId, 4);
			return;
		}

		// Policy ids are unique directory-wide. A second policy with the same id is ignored even
		// when it is for a different entity.
		if (_policies.containsKey(polId))
		{
			printDebugString(".addPolicy: specified policy already exists.  Policy add fails for policy:  " + polId + " entity: " + entId, 2);
			return;
		}
		if (!(_policiesByEntities.containsKey(entId)))
		{
			_policiesByEntities.put(entId, new Hashtable());
		}
		agentPolicies = (Hashtable) _policiesByEntities.get(entId);
		agentPolicies.put(polId, pol);

		_policies.put(polId, pol);
	}

	/**
	 * This method allows the caller to add a collection of new policies to the
	 * directory.  Each new policy will be added to the directory tables.
	 *
	 * @param newPolicies The list of all the new policies to be added.
	 */
	public synchronized void addPolicies(Vector newPolicies)
	{
		Vector polArray = newPolicies;
		Iterator it = polArray.iterator();

		while (it.hasNext())
		{
			Msg pol = (Msg) it.next();
			addPolicy(pol);
		}
	}

	/**
	 * This method removes a policy from the directory tables.  If the policy
	 * is not known for its first subject, a warning is logged.
	 *
	 * @param policy The policy to be removed from the directory.
	 */
	public synchronized void removePolicy(Msg policy)
	{
		PolicyMsg polMsg = (PolicyMsg) policy;

		String polId = polMsg.getId();
		// The entity is found again from the first subject, so the removal message must name the
		// same first subject as when it was added.
		String entId = ((polMsg.getSubjects()).elementAt(0)).getId();
		if (!(_policiesByEntities.containsKey(entId)))
		{
			printDebugString(".removePolicy: Remove failed, specified entity is not associated with the specified policy.  \n  entityID " + entId + " policyID " + polId + policy, 2);
			return;
		}
		Hashtable agPol = (Hashtable) _policiesByEntities.get(entId);
		if (!(agPol.containsKey(polId)))
		{
			printDebugString(".removePolicy: Remove failed, specified policy is not in the collection of the specified entity: \n  entityID " + entId + " policyID " + polId + policy, 2);
			return;
		}
		agPol.remove(polId);

		_policies.remove(polId);
	}

	public synchronized void removePolicies(List policyIDs)
	{
		// The list must hold Msg policies, not id strings, despite the parameter name, or the cast
		// below fails.
		List polArray = policyIDs;
		Iterator it = polArray.iterator();

		while (it.hasNext())
		{
			Msg pol = (Msg) it.next();
			removePolicy(pol);
		}
	}

	/**
	 * This method allows the caller to change an existing policy in the
	 * directory.  This modified policy will be placed in the directory tables.
	 * If the old policy does not exist in the directory, no change is made.
	 *
	 * @param policy The description of the modified policy.
	 */
	public synchronized void changePolicy(Msg policy)
	{
		PolicyMsg polMsg = (PolicyMsg) policy;

		String polId = polMsg.getId();
		String entId = ((polMsg.getSubjects()).elementAt(0)).getId();

		if (!(_policiesByEntities.containsKey(entId)))
		{
			printDebugString(".changePolicy: Change failed, specified policy is not in the collection of the specified entity: \n  entityID " + entId + " policyID " + polId + policy, 2);
			return;
		}
		Hashtable agPol = (Hashtable) _policiesByEntities.get(entId);

		if (!(agPol.containsKey(polId)))
		{
			printDebugString(".changePolicy: Changed failed, specified policy is not in the collection of the specified entity: \n  entityID " + entId + " policyID " + polId + policy, 2);
			return;
		}
		// An unknown policy is never added here; only existing entries under the same first
		// subject are replaced.
		agPol.put(polId, policy);

		_policies.put(polId, policy);
	}

	public synchronized void changePolicies(Vector policies)
	{
		Vector polArray = policies;
		Iterator it = polArray.iterator();

		while (it.hasNext())
		{
			Msg pol = (Msg) it.next();
			changePolicy(pol);
		}
	}

	public synchronized PolicyMsg getPolicy(String policyID)
	{
		return (PolicyMsg) _policies.get(policyID);
	}

	public synchronized List<PolicyMsg> getPolicies()
	{
		Collection polCol = _policies.values();
		List policies = new ArrayList(polCol.size());
		policies.addAll(polCol);

		return policies;
	}

	public synchronized Map getPoliciesByEntities()
	{
		Map aaa = new Hashtable();
		// A shallow copy: the per-entity inner tables are still the directory's own.
		aaa.putAll(_policiesByEntities);
		return aaa;
	}

	/**
	 * This method returns a List of all the PolicyMsgs stored directly for the
	 * specified entity.  No policies inherited from the entity's context are in
	 * this List - only policies that apply directly to the specified entity.
	 *
	 * @param entityID The entity for which the directly bound policies are needed.
	 */
	public synchronized List<PolicyMsg> getDirectPoliciesFor(String entityID)
	{

		Map aaa = (entityID == null) ? null : (Hashtable) _policiesByEntities.get(entityID);

		if (aaa == null)
		{
			aaa = new Hashtable();
		}
		Collection polCol = aaa.values();
		// A new Vector is returned so that callers, getAllPoliciesFor among them, can append to it
		// without touching the stored table.
		return new Vector(polCol);
	}

	/**
	 * Returns all the policies for the specified agent, see getAllPoliciesFor.
	 *
	 * @param entityID The agent for which the policies are needed.
	 */
	public List<PolicyMsg> getApplicablePoliciesForEntity(String entityID)
	{
		// The id is always treated as an agent, so container ids get an empty list.
		return getAllPoliciesFor(entityID, "Agent");
	}

	/**
	 * This method returns a List of the PolicyMsgs for the specified entity and
	 * for its container, execution environment, host and domains.  Only the
	 * categories "Agent" and "Container" are supported.
	 */
	public List<PolicyMsg> getAllPoliciesFor(String entityID, String entityCategory)
	{

		List allPolicies = new ArrayList();
		List aPolicies;



		// The category strings are compared case-sensitively. A null category throws
		// NullPointerException.
		if (entityCategory.equals("Agent"))
		{

			Map ag = (Map) _agents.get(entityID);
			if (ag == null)
			{
				return allPolicies;
			}
			KAoSAgentDescription agdes = (KAoSAgentDescription) ag.get("My_Description");
			// The result is ordered as: the entity's own policies, then its container, exec env,
			// host and each domain in description order.
			aPolicies = getDirectPoliciesFor(entityID);

			String container = agdes.getAgentContainer();
			if (container != null)
			{
				aPolicies.addAll(getDirectPoliciesFor(container));
			}
			aPolicies.addAll(getDirectPoliciesFor(agdes.getExecutionEnv()));
			aPolicies.addAll(getDirectPoliciesFor(agdes.getHostAddress()));
			List domains = agdes.getDomainNames();
			Iterator it = domains.iterator();
			while (it.hasNext())
			{
				String domName = (String) it.next();
				aPolicies.addAll(getDirectPoliciesFor(domName));
			}

		}
		else if (entityCategory.equals("Container"))
		{
			Map contAg = (Map) _containers.get(entityID);
			if (contAg == null)
			{
				return allPolicies;
			}
			aPolicies = getDirectPoliciesFor(entityID);
			// The stored MY_HOST value is whatever host key createContainerInfo was given, so
			// these policies are looked up under that key.
			String aaa = (String) contAg.get(MY_EXECUTION_ENV);
			String bbb = (String) contAg.get(MY_HOST);
			aPolicies.addAll(getDirectPoliciesFor(aaa));
			aPolicies.addAll(getDirectPoliciesFor(bbb));
			List domains = (List) contAg.get(MY_DOMAINS);
			Iterator it = domains.iterator();
			while (it.hasNext())
			{
				String domName = (String) it.next();
				aPolicies.addAll(getDirectPoliciesFor(domName));
			}
		}
		else if (entityCategory.equals("ExecEnv"))
		{
			throw new UnsupportedOperationException();
		}
		else if (entityCategory.equals("Host"))
		{
			throw new UnsupportedOperationException();
		}
		else if (entityCategory.equals("Domain"))
		{
			throw new UnsupportedOperationException();
		}
		else
		{
			throw new IllegalArgumentException("entityType");
		}

		return aPolicies;

	}

	public Vector getGuardsForEntity(String entityName)
	{
		Vector guards = new Vector();
		Map aaa;

		// Tables are checked in the order domain, host, exec env, container, agent, and the first
		// table holding the name decides, so a name shared across types resolves to the earliest.
		if (_domains.containsKey(entityName))
		{
			aaa = (Map) _domains.get(entityName);
			if (aaa.containsKey(GUARDS))
			{
				// For domains this is the domain's own GUARDS vector, not a copy; adding to the
				// result changes the domain.
				guards = (Vector) aaa.get(GUARDS);
			}
		} // this is a domain
		else if (_hosts.containsKey(entityName))
		{

			Hashtable hosEn = ((Hashtable) _hosts.get(entityName));
			Hashtable hoRuEn = (Hashtable) hosEn.get("Running_Entities");

			Vector ungEnv = new Vector();
			if (hoRuEn.containsKey("UNGUARDED_EXEC_ENVS"))
			{
				ungEnv.addAll(((Hashtable) hoRuEn.get("UNGUARDED_EXEC_ENVS")).keySet());
			}
			if (hoRuEn.containsKey("GUARDED_EXEC_ENVS"))
			{
				ungEnv.addAll(((Hashtable) hoRuEn.get("GUARDED_EXEC_ENVS")).keySet());
			}

			Iterator it = ungEnv.iterator();
			while (it.hasNext())
			{
				String exe = (String) it.next();
				Hashtable exeHa = (Hashtable) _executionEnvs.get(exe);
				Hashtable exeHa2 = (Hashtable) exeHa.get("Running_Entities");
				Hashtable exeHa3 = (Hashtable) exeHa2.get(GUARDS);
				// Every exec env listed under the host must exist in _executionEnvs and have a
				// GUARDS table in its running entities, or this throws NullPointerException.
				guards.addAll(exeHa3.keySet());
			}
		} // above else if
		else if (_executionEnvs.containsKey(entityName))
		{
			Hashtable exeHa = (Hashtable) _executionEnvs.get(entityName);
			Hashtable exeHa2 = (Hashtable) exeHa.get("Running_Entities");
			Hashtable exeHa3 = (Hashtable) exeHa2.get(GUARDS);
			guards.addAll(exeHa3.keySet());
		} // above else if
		else if (_containers.containsKey(entityName))
		{
			Map aaa2 = (Map) _containers.get(entityName);
			Map aa = (Map) aaa2.get("My_Guards");
			guards.addAll((aa.keySet()));
		} // above else if
		else if (_agents.containsKey(entityName))
		{
			Map aaa2 = (Map) _agents.get(entityName);
			KAoSAgentDescription ag = (KAoSAgentDescription) aaa2.get("My_Description");
			// For agents the answer comes from the description's guard ids, not from the guards'
			// tables.
			List aa = ag.getGuardIDs();
			if (aa != null)
			{
				guards.addAll(aa);
			}
		}

		return guards;

	}

	/**
	 * This method searches all directory tables for the existence of the specified
	 * entity.
	 */
	private boolean isEntityRegistered(String entityName)
	{
		// A name counts as registered if it is in any table, so policies can target any entity
		// type.
		return (_domains.containsKey(entityName) || _agents.containsKey(entityName) || _containers.containsKey(entityName) || _executionEnvs.containsKey(entityName) || _hosts.containsKey(entityName) || _guards.containsKey(entityName));
	}

	/**
	 * This method adds the agent's name and nickname to the guarded or unguarded
	 * agents table of the running entities of the given location environment.
	 */
	private void addAgentToItsRunningEnv(Hashtable locationEnv, String agentName, String agentNickname, String securityStatus)
	{
		Hashtable runningEnt = (Hashtable) locationEnv.get("Running_Entities");

		Hashtable aTable2;

		// Any status other than GUARDED, including an unknown one, files the agent as unguarded.
		// The status must not be null.
		if (securityStatus.equals(KAoSConstants.GUARDED))
		{
			if (!(runningEnt.containsKey("GUARDED_AGENTS")))
			{
				runningEnt.put("GUARDED_AGENTS", new Hashtable());
			}
			aTable2 = (Hashtable) runningEnt.get("GUARDED_AGENTS");
		}
		else
		{
			if (!(runningEnt.containsKey("UNGUARDED_AGENTS")))
			{
				runningEnt.put("UNGUARDED_AGENTS", new Hashtable());
			}
			aTable2 = (Hashtable) runningEnt.get("UNGUARDED_AGENTS");
		}
		// The nickname is stored as the value so running-entity tables can show it without a
		// description lookup.
		aTable2.put(agentName, agentNickname);
	}

	/**
	 * Throws NotRegisteredException when a required field is null, the host or exec env is
	 * unknown, or the entity or its container is absent or sits on a mismatched path. The action
	 * text is used only in log messages.
	 */
	private void checkEntityDescription(KAoSEntityDescription entityDesc, String action) throws NotRegisteredException
	{
		String entityName = entityDesc.getEntityNameAsString();
		String entityType = entityDesc.getEntityType();
		String execEnvID = entityDesc.getExecutionEnv();
		String hostAddress = entityDesc.getHostAddress();

		if ((execEnvID == null) || (hostAddress == null) || (entityType == null) || (entityName == null))
		{
			printDebugString(".checkEntityDescription: one of the arguments is null. This KAoSEntityDescription is not registered. \n" + " execEnvID: " + execEnvID + "  hostAddress: " + hostAddress + "  entityType: " + entityType + "  agentName: " + entityName + "  " + action + " failed.", 2);
			throw new NotRegisteredException();
		}

		if (!(_hosts.containsKey(hostAddress)))
		{
			printDebugString(".checkEntityDescription: host id not in the directory." + "\n host: " + hostAddress + " execution env: " + execEnvID + " agent name: " + entityName + "  " + action + " failed.", 2);
			throw new NotRegisteredException();
		}
		if (!(_executionEnvs.containsKey(execEnvID)))
		{
			printDebugString(".checkEntityDescription: executionEnv is not in the directory. \n" + " host: " + hostAddress + " execution env: " + execEnvID + " agent name: " + entityName + "  " + action + " failed.", 2);
			throw new NotRegisteredException();
		}

		if (entityType.equals(KAoSConstants.GUARD))
		{
			if (!(_guards.containsKey(entityName)))
			{
				printDebugString(".checkEntityDescription:  guard " + entityName + " is not in the directory. \n" + " host: " + hostAddress + " execution env: " + execEnvID + " agent name: " + entityName + "  " + action + " failed.", 2);
				throw new NotRegisteredException();
			}
			if (!(validateHierarchyPath(hostAddress, execEnvID, null)))
			{
				printDebugString(".checkEntityDescription: validation of specified domain hierarchy path failed! This KAoSEntityDescription is not registered. " + action + " for agent " + entityName + " failed!", 2);
				throw new NotRegisteredException();
			}
		}
		else if (entityType.equals(KAoSConstants.AGENT))
		{
			if (!(_agents.containsKey(entityName)))
			{ // this entity is not in the directory
				printDebugString(".checkEntityDescription:  agent " + entityName + " is not in the directory. \n" + " host: " + hostAddress + " execution env: " + execEnvID + " agent name: " + entityName + "  " + action + " failed.", 2);
				throw new NotRegisteredException();
			}

			KAoSAgentDescription agentDesc;
			try
			{
				// A cast failure is reported as NotRegisteredException, so callers handle one
				// exception type.
				agentDesc = (KAoSAgentDescription) entityDesc;
			}
			catch (ClassCastException castEx)
			{
				printDebugString(".checkEntityDescription:  agent description not an instance of KAoSAgentDescription! Description for:  " + entityName + " \n" + " host: " + hostAddress + " execution env: " + execEnvID + " agent name: " + entityName + "  " + action + " failed.", 2);
				throw new NotRegisteredException();
			}
			String containerID = agentDesc.getAgentContainer();
			// A null container is allowed: the agent then runs directly in its exec env.
			if ((containerID != null) && (!(_containers.containsKey(containerID))))
			{
				printDebugString(".checkEntityDescription: " + action + " failed for agent: " + entityName + " This agent is not not running in the specified environment: \n" + "  host: " + hostAddress + "  execEnvID: " + execEnvID + " container: " + containerID, 2);
				throw new NotRegisteredException();
			}
			if (!(validateHierarchyPath(hostAddress, execEnvID, containerID)))
			{
				printDebugString(".checkEntityDescription: validation of specified domain hierarchy path failed!  This KAoSEntityDescription is not registered. " + action + " for agent " + entityName + " failed!", 4);
				throw new NotRegisteredException();
			}
		}
	}

	/**
	 * Creates a Hashtable which holds information about the new agent container just
	 * registered with this directory, creating the execution environment information
	 * if it is not there yet.  The table holds the entities running in the container,
	 * its execution environment, host, domains and guards (My_Guards).
	 */
	private void createContainerInfo(String hostName, String hostAddress, List hostGuards, String execEnvID, List execEnvGuards, String containerName, List containerGuards)
	{
		/* CREATE THE CONTAINER'S ENTRY FIRST */
		Hashtable cInfo = new Hashtable(4);

		cInfo.put("Running_Entities", new Hashtable(2));
		cInfo.put(MY_EXECUTION_ENV, execEnvID);
		cInfo.put("My_Guards", new Hashtable());
		cInfo.put(MY_DOMAINS, new Vector());
		// MY_HOST holds the value given as hostName, and it is also the key looked up in _hosts.
		cInfo.put(MY_HOST, hostName);
		_containers.put(containerName, cInfo);

		/* CREATE THE EXEC ENV'S TABLE */
		if (!(_executionEnvs.containsKey(execEnvID)))
		{
			createExecEnvInfo(hostName, hostAddress, hostGuards, execEnvID, execEnvGuards);
		}

		Hashtable execEnvEntry = (Hashtable) ((Hashtable) _executionEnvs.get(execEnvID)).get("Running_Entities");

		String securityLevel;
		if (!(containerGuards == null || containerGuards.isEmpty()))
		{
			securityLevel = "GUARDED_CONTAINERS";
			Hashtable myGuards = (Hashtable) cInfo.get("My_Guards");
			Iterator it = containerGuards.iterator();
			while (it.hasNext())
			{
				String containerGuardName = (String) it.next();
				myGuards.put(containerGuardName, KAoSConstants.GUARD);

				// Every guard named for the container must already be in _guards, or this throws
				// NullPointerException. registerAgentContainer checks this before calling.
				Hashtable guardEntry = (Hashtable) ((Hashtable) _guards.get(containerGuardName)).get("Guarded_Entities");

				if (!(guardEntry.containsKey(CONTAINERS)))
				{
					guardEntry.put(CONTAINERS, new Hashtable());
				}

				Hashtable anotherTable = (Hashtable) guardEntry.get(CONTAINERS);
				// record the container as guarded by this guard
				anotherTable.put(containerName, CONTAINER);
			}
		}
		else // this is an unguarded container
		{
			securityLevel = "UNGUARDED_CONTAINERS";
		}
		// add the container's running entities to its exec env
		if (!(execEnvEntry.containsKey(securityLevel)))
		{
			execEnvEntry.put(securityLevel, new Hashtable());
		}
		Hashtable execEnvEntry2 = (Hashtable) execEnvEntry.get(securityLevel);

		Hashtable aTable = (Hashtable) cInfo.get((Object) "Running_Entities");
		// The container's "Running_Entities" object itself is put into the exec env's bucket, so
		// agents added later to the container show up there as well.
		execEnvEntry2.put(containerName, (Object) aTable);
	}

	/**
	 * Creates a Hashtable which holds information about the new execution environment
	 * just registered with this directory, creating the host information if it is
	 * not there yet.  The table holds the entities running in the execution environment,
	 * its host, domains and guards (My_Guards).
	 */
	private void createExecEnvInfo(String hostName, String hostAddress, List hostGuards, String execEnvID, List execEnvGuards)
	{
		Hashtable execInfo = new Hashtable(4);

		execInfo.put("Running_Entities", new Hashtable(5));
		execInfo.put(MY_HOST, hostName);
		execInfo.put("My_Guards", new Hashtable());
		execInfo.put(MY_DOMAINS, new Vector());

		String securityLevel;

		if (!(execEnvGuards == null || execEnvGuards.isEmpty()))
		{
			securityLevel = "GUARDED_EXEC_ENVS";
			Hashtable myGuards = (Hashtable) execInfo.get("My_Guards");
			Iterator it = execEnvGuards.iterator();
			while (it.hasNext())
			{
				String guardName = (String) it.next();
				myGuards.put(guardName, KAoSConstants.GUARD);

				Hashtable guardEntry = (Hashtable) ((Hashtable) _guards.get(guardName)).get("Guarded_Entities");

				if (!(guardEntry.containsKey((Object) EXEC_ENVS)))
				{
					guardEntry.put(EXEC_ENVS, new Hashtable());
				}

				Hashtable anotherTable = (Hashtable) guardEntry.get(EXEC_ENVS);
				// record the exec env as guarded by this guard
				anotherTable.put(execEnvID, EXEC_ENV);
			}
		}
		else // this is an unguarded exec env
		{
			securityLevel = "UNGUARDED_EXEC_ENVS";
		}

		// The exec env is stored before the host is created so that host creation never meets a
		// half-built entry.
		_executionEnvs.put(execEnvID, execInfo);

		// The host table is keyed by the hostName argument. Callers pass their values in different
		// orders, so the key may be an address or a name.
		if (!(_hosts.containsKey(hostName)))
		{
			createHostInfo(hostName, hostAddress, hostGuards);
		}

		Hashtable hostEntry2 = (Hashtable) ((Hashtable) _hosts.get(hostName)).get("Running_Entities");

		// add the exec env's running entities to its host
		if (!(hostEntry2.containsKey(securityLevel)))
		{
			hostEntry2.put(securityLevel, new Hashtable());
		}
		Hashtable hostEntry = (Hashtable) hostEntry2.get(securityLevel);

		Hashtable aTable = (Hashtable) execInfo.get((Object) "Running_Entities");
		// Same shared-table linking as for containers: the host bucket holds the exec env's live
		// "Running_Entities".
		hostEntry.put(execEnvID, (Object) aTable);
	}

	/**
	 * Creates a Hashtable which holds information about the new host just
	 * registered with this directory.
	 */
	private void createHostInfo(String hostName, String hostAddress, List hostGuards)
	{

		/* CREATE THE HOST'S ENTRY FIRST */
		Hashtable inFormation = new Hashtable(3);
		inFormation.put("Running_Entities", new Hashtable());
		inFormation.put("My_Guards", new Hashtable());
		inFormation.put(KAoSConstants.NAME, hostAddress);

		String securityLevel;
		if (!(hostGuards == null || hostGuards.isEmpty()))
		{ // this is a guarded host
			securityLevel = "GUARDED_HOSTS";
			Hashtable myGuards = (Hashtable) inFormation.get("My_Guards");
			Iterator it = hostGuards.iterator();
			while (it.hasNext())
			{
				String guardName = (String) it.next();
				myGuards.put(guardName, KAoSConstants.GUARD);
				// now also add an entry to the Guarded Entity table...
				Hashtable guardEntry = (Hashtable) ((Hashtable) _guards.get(guardName)).get("Guarded_Entities");

				if (!(guardEntry.containsKey((Object) HOSTS)))
				{
					guardEntry.put(HOSTS, new Hashtable());
				}

				Hashtable anotherTable = (Hashtable) guardEntry.get(HOSTS);
				// record the host as guarded by this guard
				anotherTable.put(hostName, HOST);
			}

		}
		else // this is an UNguarded host
		{
			securityLevel = "UNGUARDED_HOSTS";
		}

		_hosts.put(hostName, inFormation);

		// Now, must go up the tree and merge the "security level" with the host
		if (!(_directory.containsKey(securityLevel)))
		{
			_directory.put(securityLevel, new Hashtable());
		}

		Hashtable directoryEntry = (Hashtable) _directory.get(securityLevel);
		Hashtable hostEntry = (Hashtable) inFormation.get("Running_Entities");
		// The host address is also written into the running-entities table, so that table holds a
		// NAME entry beside its security buckets.
		hostEntry.put(KAoSConstants.NAME, hostAddress);
		// _directory keeps hosts under "GUARDED_HOSTS" or "UNGUARDED_HOSTS"; deregisterGuard moves
		// a host between these when its last guard goes.
		directoryEntry.put(hostName, hostEntry);
	}

	/**
	 * Removes all records of the specified agent from the directory database.
	 *
	 * @param agentName The name of the agent.
	 * @param execEnvID The ID of the execution environment to which this agent belongs.
	 * @param hostAddress The location in the network where the specified agent is running.
	 * @param contName The agent container to which the agent belongs.
	 * @param securityStatus The agent's security status.
	 * @param domainNames The names of the KAoS domains to which this agent belongs.
	 */
	private void deregisterAgent(String agentName, String execEnvID, String hostAddress, String contName, String securityStatus, List domainNames) throws NotRegisteredException
	{

		Hashtable locationEnv = null;

		// A container, when given, is the location searched instead of the exec env, matching
		// where registerAgent filed the agent.
		if (contName != null)
		{
			locationEnv = (Hashtable) _containers.get(contName);
		}
		else if (execEnvID != null)
		{
			locationEnv = (Hashtable) _executionEnvs.get(execEnvID);
		}

		if (locationEnv != null)
		{
			printDebugString(".deregisterAgent: removing agent from its running environment: " + " " + agentName + " \n  host: " + hostAddress + "  execEnvID: " + execEnvID + " container: " + contName, 4);
			// This must run before the agent is removed from _agents, because
			// removeAgentFromRunningEnv reads the stored description to find the agent's guards.
			removeAgentFromRunningEnv(locationEnv, agentName, securityStatus);
		}
		else
		{
			printDebugString(".deregisterAgent: agent's execution env has been removed already." + " Agent:  " + agentName + "  \n  host: " + hostAddress + "  execEnvID: " + execEnvID + " container: " + contName + " security status: " + securityStatus, 4);
		}

		// remove the agent from the Table which stores sub-tables of all registered agents
		_agents.remove(agentName);
		printDebugString(".deregisterAgent: agent " + agentName + " running in the following environment has been deregistered. \n" + "  host: " + hostAddress + "  execEnvID: " + execEnvID + " container: " + contName, 4);
		try
		{
			// An exception here comes after the agent is already gone from _agents and its
			// location, so a failure leaves only the domain entries.
			removeAgentInfoFromEachDomainInfo(domainNames, hostAddress, execEnvID, contName, agentName); // remove it from all domain tables
		}
		catch (NotRegisteredException ex)
		{
			throw ex;
		}
	}

	/**
	 * @param containerID The name of the container, in the form of a String.
	 * @param execEnvID The name of the execution environment the container runs in.
	 * @param hostAddress The address of the host the container runs on.
	 * @param domainNames A list of domains in which this agent container resides.
	 */
	private void deregisterAgentContainer(String containerID, String execEnvID, String hostAddress, List domainNames) throws NotRegisteredException
	{

		// The container must be registered, or this throws NullPointerException. It is removed
		// from _containers before its guards are cleaned.
		Hashtable contInfo = (Hashtable) ((Hashtable) _containers.remove(containerID)).get("My_Guards");
		Enumeration enGuards = contInfo.keys();

		while (enGuards.hasMoreElements())
		{

			String guardName = (String) enGuards.nextElement();

			((Hashtable) ((Hashtable) ((Hashtable) _guards.get(guardName)).get("Guarded_Entities")).get(CONTAINERS)).remove(containerID);
		}

		// the container's execution environment may have been removed already
		Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(execEnvID);

		if (execEnvInfo != null)
		{

			Hashtable locationEnv = (Hashtable) execEnvInfo.get("Running_Entities");

			// The guarded bucket is tried first; otherwise the container is assumed to be in the
			// unguarded bucket, which must then exist.
			Hashtable securityLevel = (Hashtable) locationEnv.get("GUARDED_CONTAINERS");
			if (securityLevel != null && securityLevel.containsKey(containerID))
			{
				securityLevel.remove(containerID);
			}
			else
			{
				((Hashtable) locationEnv.get("UNGUARDED_CONTAINERS")).remove(containerID);
			}
		}

		try
		{
			removeContainerInfoFromEachDomainInfo(domainNames, hostAddress, execEnvID, containerID);
		}
		catch (NotRegisteredException ex)
		{
			throw ex;
		}
	}

	private void deregisterDomain(String domName)
	{

		// The domain is removed first; the rest only unlinks its name from the other entities'
		// records.
		Hashtable domainInfo = (Hashtable) _domains.remove(domName);
		DomainDescription domDes = (DomainDescription) domainInfo.get("My_Description");

		printDebugString(".deregisterDomain: received domainName: " + domName + " description: " + domDes + " \n ", 4);

		Vector agentNames = (Vector) domainInfo.get(AGENTS);
		if (agentNames != null)
		{
			Enumeration en = agentNames.elements();
			while (en.hasMoreElements())
			{
				Hashtable agentInfo = (Hashtable) _agents.get((String) en.nextElement());
				if (agentInfo != null)
				{
					KAoSAgentDescription agentDes = (KAoSAgentDescription) agentInfo.get("My_Description");
					agentDes.removeDomainName(domName);
					printDebugString(".deregisterDomain: removed from KAoSAgentDescription: " + domName + " updated KAoSAgentDescription: " + agentDes + " \n ", 4);
				}
			}
		}

		Vector execEnvIDs = (Vector) domainInfo.get(EXEC_ENVS);
		if (execEnvIDs != null)
		{
			Enumeration en = execEnvIDs.elements();
			while (en.hasMoreElements())
			{
				Hashtable execEnvInfo = (Hashtable) _executionEnvs.get((String) en.nextElement());
				if (execEnvInfo != null)
				{
					Vector execEnvDomains = (Vector) execEnvInfo.get(MY_DOMAINS);
					execEnvDomains.remove(domName);
					printDebugString(".deregisterDomain: removed from Exec Env vector: " + domName + " updated Exec Env vector: " + execEnvDomains + " \n ", 4);

				}
			}
		}

		Vector ContainerIDs = (Vector) domainInfo.get(CONTAINERS);
		if (ContainerIDs != null)
		{
			Enumeration en = ContainerIDs.elements();
			while (en.hasMoreElements())
			{
				Hashtable contAgentInfo = (Hashtable) _containers.get((String) en.nextElement());
				if (contAgentInfo != null)
				{
					Vector ContDomains = (Vector) contAgentInfo.get(MY_DOMAINS);
					ContDomains.remove(domName);
					printDebugString(".deregisterDomain: removed from Container's vector: " + domName + " updated Container's vector: " + ContDomains + " \n ", 4);
				}
			}
		}

		Vector guardIDs = (Vector) domainInfo.get(GUARDS);
		if (guardIDs != null)
		{
			Enumeration en = guardIDs.elements();
			while (en.hasMoreElements())
			{
				Hashtable guardInfo = (Hashtable) _guards.get((String) en.nextElement());
				if (guardInfo != null)
				{
					KAoSEntityDescription agentDes = (KAoSEntityDescription) guardInfo.get("My_Description");

					agentDes.removeDomainName(domName);
					printDebugString(".deregisterDomain: removed from KAoSEntityDescription: " + domName + " updated KAoSEntityDescription: " + agentDes + " \n ", 4);
				}
			}
		}
		
		// Parent and child links live in the DomainDescriptions, so both sides are updated here.
		String parDomName = domDes.getParentName();
		if (parDomName != null)
		{
			Hashtable par = (Hashtable) _domains.get(parDomName);
			if (par != null)
			{
				DomainDescription parDesc = (DomainDescription) par.get("My_Description");
				parDesc.removeChildName(domName);
				printDebugString(".deregisterDomain: removed from parent DomainDesc: " + domName + " updated parent DomainDesc: " + parDesc + " \n ", 4);
			}
		}

		List children = domDes.getChildrenNames();
		if (children == null)
		{
			return;
		}

		Iterator it = children.iterator();
		while (it.hasNext())
		{
			String chDomName = (String) it.next();
			// Every child named in the description must still be registered, or this throws
			// NullPointerException.
			DomainDescription chDesc = (DomainDescription) ((Hashtable) _domains.get(chDomName)).get("My_Description");
			chDesc.removeParentName(domName);
			printDebugString(".deregisterDomain: removed from child DomainDesc: " + domName + " updated child DomainDesc: " + chDesc + " \n ", 4);
		}
	}

	/**
	 * This method removes all the references to this guard in the _directory
	 * tables, as well as in the table of each entity which was guarded by
	 * this guard.
	 *
	 * @param guardName The name of the guard.
	 * @param execEnvID The execution environment in which the guard is running.
	 */
	private void deregisterGuard(String guardName, String execEnvID)
	{
		// The guard must be registered; callers check this first, or the next line throws
		// NullPointerException.
		Hashtable guardInfo = (Hashtable) _guards.remove(guardName);
		Hashtable guardedEntities = (Hashtable) guardInfo.get("Guarded_Entities");

		// The caller already holds this monitor; re-entering it is allowed and changes nothing.
		synchronized (this)
		{
			Hashtable guardedAgents = (Hashtable) guardedEntities.get(AGENTS);
			if (guardedAgents != null)
			{
				Enumeration ee = guardedAgents.keys();

				while (ee.hasMoreElements())
				{

					String agentName = (String) ee.nextElement();
					Hashtable ag = (Hashtable) _agents.get(agentName);
					if (ag != null)
					{
						KAoSAgentDescription des = (KAoSAgentDescription) ag.get("My_Description");
						des.removeGuardID(guardName);
						// An agent becomes unguarded only when its last guard is removed; with
						// other guards left it stays in the guarded bucket.
						if (des.getGuardIDs().isEmpty())
						{
							des.setSecurityStatus(KAoSConstants.UNGUARDED);
							// Update the information maintained about running entities
							String execEnv = null;
							String container = des.getAgentContainer();
							Hashtable locationEnv;
							if (container != null)
							{ //this agent is running in a container
								locationEnv = (Hashtable) _containers.get(container);
							}
							else
							{
								execEnv = des.getExecutionEnv();
								locationEnv = (Hashtable) _executionEnvs.get(execEnv);
							}
							if (locationEnv != null)
							{
								Hashtable inFormation = (Hashtable) locationEnv.get("Running_Entities");
								// The agent is assumed to be in its location's "GUARDED_AGENTS"
								// table, which must exist.
								Hashtable anotherTable = (Hashtable) inFormation.get("GUARDED_AGENTS");
								anotherTable.remove(agentName);
								if (!(inFormation.containsKey("UNGUARDED_AGENTS")))
								{
									inFormation.put("UNGUARDED_AGENTS", new Hashtable());
								}

								anotherTable = (Hashtable) inFormation.get("UNGUARDED_AGENTS");
								// move the agent's name and nickname to the unguarded agents
								anotherTable.put(agentName, des.getAgentNickname());
							}
						}
						ag.put("My_Description", des);
					}
				}
			}

			Hashtable containers = (Hashtable) guardedEntities.get(CONTAINERS);

			if (containers != null)
			{
				Enumeration cont = containers.keys();
				while (cont.hasMoreElements())
				{
					String containerName = (String) cont.nextElement();
					Hashtable contInFor = (Hashtable) _containers.get(containerName);
					Hashtable myGuardsMappedToContainer = (Hashtable) contInFor.get("My_Guards");
					myGuardsMappedToContainer.remove(guardName);
					// Like agents, a container moves to the unguarded bucket only after its last
					// guard is gone.
					if (myGuardsMappedToContainer.isEmpty())
					{
						// the container is no longer guarded, move it in its exec env

						String execEnv = (String) contInFor.get(MY_EXECUTION_ENV);

						Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(execEnv);

						if (execEnvInfo != null)
						{

							Hashtable locationEnv = (Hashtable) execEnvInfo.get("Running_Entities");

							Hashtable securityLevel = (Hashtable) locationEnv.get("GUARDED_CONTAINERS");
							securityLevel.remove(containerName);
							if (!(locationEnv.containsKey("UNGUARDED_CONTAINERS")))
							{
								locationEnv.put("UNGUARDED_CONTAINERS", new Hashtable());
							}
							((Hashtable) locationEnv.get("UNGUARDED_CONTAINERS")).put(containerName, contInFor.get("Running_Entities"));
						}
					}
				}
			}

			Hashtable execEnvs = (Hashtable) guardedEntities.get(EXEC_ENVS);
			if (execEnvs != null)
			{
				Enumeration exeE = execEnvs.keys();
				while (exeE.hasMoreElements())
				{
					String exeEnvName = (String) exeE.nextElement();
					Hashtable exeInf = (Hashtable) _executionEnvs.get(exeEnvName);
					if (exeInf != null)
					{

						Hashtable guards = (Hashtable) exeInf.get("My_Guards");
						guards.remove(guardName);
						if (guards.isEmpty())
						{ // this exec env is no longer guarded
							String hostName = (String) exeInf.get(MY_HOST);

							// The exec env's MY_HOST value must be a key in _hosts, and that host
							// must have a "GUARDED_EXEC_ENVS" bucket.
							Hashtable hostRunning = (Hashtable) ((Hashtable) _hosts.get(hostName)).get("Running_Entities");
							((Hashtable) hostRunning.get("GUARDED_EXEC_ENVS")).remove(exeEnvName);

							if (!hostRunning.containsKey("UNGUARDED_EXEC_ENVS"))
							{
								hostRunning.put("UNGUARDED_EXEC_ENVS", new Hashtable());
							}
							((Hashtable) hostRunning.get("UNGUARDED_EXEC_ENVS")).put(exeEnvName, exeInf.get("Running_Entities"));
						}
					}
				}
			}

			Hashtable hosts = (Hashtable) guardedEntities.get(HOSTS);
			if (hosts != null)
			{
				Enumeration hostE = hosts.keys();
				while (hostE.hasMoreElements())
				{
					String hostAdd = (String) hostE.nextElement();
					Hashtable hostInf = (Hashtable) _hosts.get(hostAdd);
					Hashtable guards = (Hashtable) hostInf.get("My_Guards");
					guards.remove(guardName);
					if (guards.isEmpty())
					{ // this host is no longer guarded
						((Hashtable) _directory.get("GUARDED_HOSTS")).remove(hostAdd);
						if (!(_directory.containsKey("UNGUARDED_HOSTS")))
						{
							_directory.put("UNGUARDED_HOSTS", new Hashtable());
						}
						((Hashtable) _directory.get("UNGUARDED_HOSTS")).put(hostAdd, hostInf.get("Running_Entities"));
					}
				}
			}
			// Now the guard must be removed from its exec env's guard table as well
			Hashtable execEnvInfo = (execEnvID == null) ? null : (Hashtable) _executionEnvs.get(execEnvID);
			if (execEnvInfo != null)
			{
				Hashtable runningInformation = (Hashtable) execEnvInfo.get("Running_Entities");
				// The exec env must have a GUARDS table, which registerGuard creates.
				Hashtable guards = (Hashtable) runningInformation.get(GUARDS);
				guards.remove(guardName);
				printDebugString(".deregisterGuard: Guard " + guardName + " running in the following environment has been deregistered. \n " + "  execEnvID: " + execEnvID, 4);
			}
		} //synchronized this

		// The domains come from the stored description, that is, the ones the guard was registered
		// in.
		List domains = ((KAoSEntityDescription) guardInfo.get("My_Description")).getDomainNames();
		try
		{
			removeGuardInfoFromEachDomainInfo(domains, guardName); // remove it from all domain tables
		}
		catch (NotRegisteredException ex)
		{
			// Domain cleanup failures are only printed; the guard is already removed from every
			// other table.
			ex.printStackTrace();
		}
	}

	/**
	 * Returns all registered guarded entities for the given guard.
	 * @param guardName This string uniquely defines the guard.
	 * @param entityType The type of the entity to return, such as AGENTS, or CONTAINERS.
	 * If there are no such entities, an empty enumeration is returned.
	 * @return Enumeration The entity names requested by entityType.
	 */
	private Enumeration getGuardedEntities(String guardName, String entityType)
	{
		Hashtable guard = (Hashtable) _guards.get(guardName);
		if (guard != null)
		{
			Hashtable aTable = (Hashtable) guard.get("Guarded_Entities");
			if (aTable != null)
			{
				Hashtable aa = (Hashtable) aTable.get(entityType);
				if (aa != null)
				{
					return aa.keys();
				}
				else
				{
					return new Hashtable().keys();
				}
			}
			else
			{
				return new Hashtable().keys();
			}
		}
		else
		{
			return new Hashtable().keys();
		}
	}

	private Enumeration getRequestedEntities(Hashtable container, String entityType)
	{
		if (container != null && container.containsKey(entityType))
		{
			return ((Hashtable) container.get(entityType)).keys();
		}
		return new Hashtable().keys();
	}

	private Hashtable getRunningEntitiesForEnv(String hostAddress, String envType)
	{

		Hashtable runningEnt;
		Hashtable des;

		if (envType.equals(EXEC_ENV))
		{
			des = _executionEnvs;
		}
		else if (envType.equals(CONTAINER))
		{
			des = _containers;
		}
		else if (envType.equals(HOST))
		{
			des = _hosts;
		}
		else
		{
			// An unknown environment type gives null, the same as an unknown key.
			return null;
		}

		if (des.containsKey(hostAddress))
		{
			runningEnt = (Hashtable) ((Hashtable) des.get(hostAddress)).get("Running_Entities");
			return runningEnt;
		}
		else
		{
			return null;
		}
	}

	private String getSecurityStatusForContainer(String containerID)
	{

		if (containerID == null)
		{
			return null;
		}

		// The container must be registered, or this throws NullPointerException. A null id gives
		// null.
		Hashtable entries = (Hashtable) _containers.get(containerID);
		Hashtable guards = (Hashtable) entries.get("My_Guards");

		if (guards.isEmpty())
		{
			return "UNGUARDED_CONTAINERS";
		}

		return "GUARDED_CONTAINERS";
	}

	private String getSecurityStatusForExecEnv(String execEnvID)
	{

		if (execEnvID == null)
		{
			return null;
		}

		Hashtable entries = (Hashtable) _executionEnvs.get(execEnvID);
		Hashtable guards = (Hashtable) entries.get("My_Guards");

		if (guards.isEmpty())
		{
			return "UNGUARDED_EXEC_ENVS";
		}

		return "GUARDED_EXEC_ENVS";
	}

	private String getSecurityStatusForHost(String hostAddress)
	{

		if (hostAddress == null)
		{
			return null;
		}

		Hashtable entries = (Hashtable) _hosts.get(hostAddress);
		Hashtable guards = (Hashtable) entries.get("My_Guards");

		if (guards.isEmpty())
		{
			return "UNGUARDED_HOSTS";
		}

		return "GUARDED_HOSTS";
	}

	private void modifyDomain(DomainDescription domainDes) throws NotRegisteredException
	{
		if (_logger.isEnabledFor(4))
		{
			_logger.logMessage("modifyDomain: received domain modification request for description:\n\t" + domainDes, 4);
		}
		String domainName = domainDes.getDomainName();
		if (domainName == null)
		{
			printDebugString(".modifyDomain: domain name is null, unable to continue modifying domain description: \n" + domainDes + "\n\n", 3);
			return;
		}
		else if (!_domains.containsKey(domainName))
		{
			printDebugString(".modifyDomain: domain: " + domainName + "  not registered!  Modification failed!", 3);
			throw new NotRegisteredException();
		}
		else
		{
			// Only the description is replaced; the domain's entity vectors and hosts table are
			// kept.
			Hashtable inFormation = (Hashtable) _domains.get(domainName);
			inFormation.put("My_Description", domainDes);
		}
	}

	private void registerAgent(String agentName, KAoSEntityDescription entityDesc, String execEnvID, String hostAddress, String hostName, List domainNames) throws AlreadyRegisteredException
	{

		KAoSAgentDescription agentDesc = (KAoSAgentDescription) entityDesc;
		String containerID = agentDesc.getAgentContainer();

		// A path mismatch returns silently, so register reports no error for it.
		if (!(validateHierarchyPath(hostAddress, execEnvID, containerID)))
		{
			return;
		}

		if (_agents.containsKey(agentName))
		{
			Hashtable oldEntry = (Hashtable) _agents.get(agentName);
			if (_logger.isEnabledFor(4))
			{
				printDebugString(".registerAgent: replacing agent info:\n" + oldEntry + "\n" + "  with new description: \n" + agentDesc, 4);
			}

			KAoSAgentDescription oldDesc = (KAoSAgentDescription) oldEntry.get("My_Description");
			String oldExecEnvID = (String) oldEntry.get(MY_EXECUTION_ENV);
			try
			{
				deregisterAgent(agentName, oldExecEnvID, oldDesc.getHostAddress(), oldDesc.getAgentContainer(), oldDesc.getSecurityStatus(), oldDesc.getDomainNames());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		String securityStatus = agentDesc.getSecurityStatus();
		// The security status must not be null for agents, unlike containers, where null means
		// unguarded.
		if (securityStatus.equals(KAoSConstants.GUARDED))
		{
			List guards = agentDesc.getGuardIDs();

			if (guards == null)
			{
				printDebugString(".registerAgent: guarded agent: " + agentName + " has no guard ids.  Registration failed", 2);
				return;
			}

			Iterator it = guards.iterator();
			while (it.hasNext())
			{
				String guardName = (String) it.next();
				// Stopping here leaves earlier guards in the list already recording this agent in
				// their AGENTS tables.
				if (!(_guards.containsKey(guardName)))
				{
					printDebugString(".registerAgent: guard: " + guardName + " is not registered!  Agent registration failed for agent: " + agentName, 2);
					return;
				}

				Hashtable guardEntry = (Hashtable) ((Hashtable) _guards.get(guardName)).get("Guarded_Entities");

				if (!(guardEntry.containsKey((Object) AGENTS)))
				{ // only agent names in the guardEntry table
					guardEntry.put(AGENTS, new Hashtable());
				}

				Hashtable anotherTable = (Hashtable) guardEntry.get(AGENTS);
				// record the agent as guarded by this guard
				anotherTable.put(agentName, KAoSConstants.AGENT);
			}
		}
		else
		{
			securityStatus = KAoSConstants.UNGUARDED;
		}

		// Now create an entry for this agent in the _agents table, and use
		// mappings to all the location-based entries

		Hashtable inFormation = new Hashtable(3);

		inFormation.put("My_Description", agentDesc);
		// MY_EXECUTION_ENV is stored beside the description so later code can read the exec env
		// the agent was filed under.
		inFormation.put(MY_EXECUTION_ENV, execEnvID);

		String agentNick = agentDesc.getAgentNickname();
		// A null nickname is stored as the constant KAoSConstants.AGENT, because Hashtable rejects
		// null values.
		if (agentNick == null)
		{
			agentNick = KAoSConstants.AGENT;
		}

		Hashtable locationEnvironment;
		if (containerID != null)
		{ // this agent is running in a container
			inFormation.put(MY_CONTAINER, containerID);

			// create the container entry if it is not there yet
			if (!(_containers.containsKey(containerID)))
			{
				// A container first seen through an agent is created without guards, so it is
				// filed as unguarded.
				createContainerInfo(hostAddress, hostName, null, execEnvID, null, containerID, null);
			}

			locationEnvironment = (Hashtable) _containers.get(containerID);
		}
		else
		{
			if (!(_executionEnvs.containsKey(execEnvID)))
			{
				createExecEnvInfo(hostAddress, hostName, null, execEnvID, null);
			}
			locationEnvironment = (Hashtable) _executionEnvs.get(execEnvID);
		}

		// Any existing entry for the name is replaced.
		_agents.put(agentName, inFormation);

		// record the agent in the running entities of its container or exec env
		addAgentToItsRunningEnv(locationEnvironment, agentName, agentNick, securityStatus);

		// Domains are merged into the container's and exec env's MY_DOMAINS without duplicates, so
		// those lists grow as agents join.
		if (containerID != null)
		{
			Vector containerDomains = (Vector) ((Hashtable) _containers.get(containerID)).get(MY_DOMAINS);
			Iterator it = domainNames.iterator();
			while (it.hasNext())
			{
				String dName = (String) it.next();
				if (!(containerDomains.contains(dName)))
				{
					containerDomains.add(dName);
				}
			}
		}
		// The exec env must exist at this point; both branches above ensure it does.
		Vector execEnvDomains = (Vector) ((Hashtable) _executionEnvs.get(execEnvID)).get(MY_DOMAINS);
		Iterator it = domainNames.iterator();
		while (it.hasNext())
		{
			String dName = (String) it.next();
			if (!(execEnvDomains.contains(dName)))
			{
				execEnvDomains.add(dName);
			}
		}
		// Now the agent must be added to the domain trees.
		try
		{
			addAgentInfoToEachDomainInfo(domainNames, hostAddress, hostName, execEnvID, containerID, agentName, agentNick);
		}
		catch (AlreadyRegisteredException ex)
		{
			throw ex;
		}
	}

	/**
	 * Adds the agent container to the directory under the execution environment
	 * information, together with the guards of the agent container.
	 *
	 * @param containerName The name of the agentContainer being added.
	 * @param entDes The agent container's KAoSEntityDescription.
	 * @param execEnvID The unique name of the execution environment to which
	 * this agentContainer belongs.
	 * @param hostAddress The location of the host on the network.
	 * @param hostName The name of the host.
	 * @param domainNames The names of all the domains to which the agent containter
	 * belongs.
	 */
	private void registerAgentContainer(String containerName, KAoSEntityDescription entDes, String execEnvID, String hostAddress, String hostName, List domainNames) throws AlreadyRegisteredException
	{

		KAoSAgentContainerDescription containerDes = (KAoSAgentContainerDescription) entDes;

		String securityStatus;
		String internalSecurityStatus;
		List containerGuards = null;

		securityStatus = containerDes.getSecurityStatus(); // this method can return null

		// A null or non-GUARDED status registers the container as unguarded.
		if (securityStatus != null && securityStatus.equals(KAoSConstants.GUARDED))
		{
			containerGuards = containerDes.getGuardIDs();

			if (containerGuards == null)
			{
				printDebugString(".registerAgentContainer: guarded agent container: " + containerName + " has no guard ids.  Registration failed", 2);
				return;
			}

			Iterator it = containerGuards.iterator();
			while (it.hasNext())
			{
				String guardName = (String) it.next();
				// All guard names are checked before any table is written, so a missing guard
				// leaves no partial entries.
				if (!(_guards.containsKey(guardName)))
				{
					printDebugString(".registerAgentContainer: guard: " + guardName + " is not registered!  Registration failed for agent container: " + containerName, 2);
					return;
				}
			}
			internalSecurityStatus = "GUARDED_CONTAINERS";
		}
		else
		{
			internalSecurityStatus = "UNGUARDED_CONTAINERS";
		}

		// createContainerInfo replaces any existing entry for this name; register rejects
		// duplicates before calling, but modify removes the old entry first.
		if (containerName != null)
		{
			createContainerInfo(hostAddress, hostName, null, execEnvID, null, containerName, containerGuards);

			Vector containerDomains = (Vector) ((Hashtable) _containers.get(containerName)).get(MY_DOMAINS);
			Iterator it = domainNames.iterator();
			while (it.hasNext())
			{
				String dName = (String) it.next();
				if (!(containerDomains.contains(dName)))
				{
					containerDomains.add(dName);
				}
			}
		}

		try
		{
			addContainerInfoToEachDomainInfo(domainNames, hostAddress, hostName, execEnvID, containerName);
		}
		catch (AlreadyRegisteredException ex)
		{
			throw ex;
		}
	}

	/**
	 * Sets the "is in force" value of the policy with the given ID.
	 *
	 * @param polID The ID of the policy.
	 * @param inForce The new "is in force" value.
	 */
	public void updateInForceValue(String polID, Boolean inForce)
	{

		// A null Boolean throws NullPointerException when unboxed.
		boolean fprimitive = inForce.booleanValue();
		updateInForceValue(polID, fprimitive);
	}

	/**
	 * Sets the "is in force" value of the policy with the given ID.
	 *
	 * @param polID The ID of the policy.
	 * @param inForce The new "is in force" value.
	 */
	public void updateInForceValue(String polID, boolean inForce)
	{

		PolicyMsg policyMgs = getPolicy(polID);
		if (policyMgs == null)
		{
			printDebugString(".updateInForceValue: policy message is null\n\n", 4);
			return;
		}

		// The stored PolicyMsg is changed in place, so every table that holds it sees the new
		// value.
		policyMgs.setIsInForce(inForce);
	}

	private boolean isDomainInDirectory(String name)
	{

		return _domains.containsKey(name);
	}

	private void registerDomain(DomainDescription domainDes)
	{

		String name = domainDes.getDomainName();

		// The domain starts with only its name and description; the AGENTS, GUARDS, CONTAINERS,
		// EXEC_ENVS and HOSTS entries are created on first use.
		Hashtable dInfo = new Hashtable(7);
		dInfo.put(KAoSConstants.NAME, name);
		dInfo.put("My_Description", domainDes);

		_domains.put(name, dInfo);
		printDebugString("registerDomain: registered domain: " + "\n" + domainDes, 4);
		String parName = domainDes.getParentName();
		if (parName == null)
		{
			return;
		}

		// A child is linked only if its parent is already registered. A parent registered later
		// does not pick up existing children.
		Hashtable par = (Hashtable) _domains.get(parName);
		if (par == null)
		{
			return;
		}

		DomainDescription parDesc = (DomainDescription) par.get("My_Description");
		if (parDesc == null)
		{
			return;
		}

		parDesc.addChildName(name);
		printDebugString("registerDomain: after registering domain: " + domainDes + "\n _domains: \n " + _domains, 4);
	}

	/**
	 * This method registers the guard in the specified execution environment
	 * and in the given domains.
	 *
	 * @param guardName The unique guard name.
	 * @param entityDesc Guard description, KAoSEntityDescription.
	 * @param execEnvID The unique name of the VM in which the guard is running.
	 * @param hostAddress The unique name of the host machine (network address)
	 * on which the guard is running.
	 * @param hostName The human-readable identification of the host.
	 * @param domainNames The list of the domain names of the domains to which
	 * the guard belongs.
	 */
	private void registerGuard(String guardName, KAoSEntityDescription entityDesc, String execEnvID, String hostAddress, String hostName, List domainNames) throws AlreadyRegisteredException
	{

		// A fresh guard entry replaces any previous one, dropping its guarded entities.
		Hashtable guardInfo = new Hashtable(2);
		guardInfo.put("Guarded_Entities", new Hashtable(3));
		guardInfo.put("My_Description", entityDesc);

		if (_guards.containsKey(guardName) && _logger.isEnabledFor(4))
		{
			Hashtable oldEntry = (Hashtable) _guards.get(guardName);
			printDebugString(".registerGuard: replacing guard info:\n" + oldEntry + "\n" + "  with new info: \n" + guardInfo, 4);
		}
		// The guard is stored before its exec env is built, so the exec env's "Running_Entities"
		// can list it.
		_guards.put(guardName, guardInfo);

		if (!(_executionEnvs.containsKey(execEnvID)))
		{
			createExecEnvInfo(hostAddress, hostName, null, execEnvID, null);
		}
		Hashtable execInfo = (Hashtable) _executionEnvs.get(execEnvID);
		Hashtable runningEntities = (Hashtable) execInfo.get("Running_Entities");
		if (!(runningEntities.containsKey(GUARDS)))
		{
			runningEntities.put(GUARDS, new Hashtable());
		}

		runningEntities = (Hashtable) runningEntities.get(GUARDS);
		runningEntities.put(guardName, KAoSConstants.GUARD);

		try
		{
			// A domain that already lists the guard raises AlreadyRegisteredException after all
			// tables are written, so the guard stays registered.
			addGuardInfoToEachDomainInfo(domainNames, guardName); // add it to all domain tables
		}
		catch (AlreadyRegisteredException ex)
		{
			throw ex;
		}
		if (_logger.isEnabledFor(4))
		{
			printDebugString(".registerGuard: registered guard with the following info:\n" + guardInfo + "\n", 4);
		}
	}

	/**
	 * This method adds the guard's name to the guards of each of the given
	 * domains.  Domains in which the guard already is are reported by an
	 * AlreadyRegisteredException.
	 */
	private void addGuardInfoToEachDomainInfo(List domainNames, String guardName) throws AlreadyRegisteredException
	{

		Iterator namesE = domainNames.iterator();
		Vector unregisteredDomains = new Vector();
		StringBuffer problemDomains = new StringBuffer();
		while (namesE.hasNext())
		{
			String dName = (String) namesE.next();
			if (_domains.containsKey(dName))
			{
				if (!(addGuardIDToDomainGuards((Hashtable) _domains.get(dName), guardName)))
				{
					// Domains are gathered as "name:" pieces for the exception message.
					problemDomains.append(dName + ":");
				}
			}
			else
			{
				// Unknown domains are only logged; the guard still counts as registered in the
				// known ones.
				unregisteredDomains.add(dName);
				printDebugString(".addGuardInfoToEachDomainInfo: the following domain: " + dName + " is not in _domains: \n" + _domains, 4);
			}
		}
		if (unregisteredDomains.size() > 0)
		{
			printDebugString(".addGuardInfoToEachDomainInfo: the following domains have not been registered: \n\t" + unregisteredDomains + "\n\t***\tRegistration in those domains failed!\n", 3);
		}

		if (problemDomains.length() > 0)
		{
			throw new AlreadyRegisteredException(problemDomains.toString());
		}
	}

	/**
	 * This method adds the guard's name to the specified domain's GUARDS vector.
	 * Returns false if the guard was already there.
	 */
	private boolean addGuardIDToDomainGuards(Hashtable domainInfo, String guardName)
	{

		if (!(domainInfo.containsKey(GUARDS)))
		{ // the domain has no guards vector yet
			domainInfo.put(GUARDS, new Vector());
		}

		Vector guards = (Vector) domainInfo.get(GUARDS);
		// The guard name is added once per domain; a duplicate gives false.
		if (!guards.contains(guardName))
		{
			guards.add(guardName);
			return true;
		}
		return false;
	}

	private boolean isGuardInDomain(Hashtable domainInfo, String guardName)
	{

		if (guardName == null || !domainInfo.containsKey(GUARDS))
		{
			return false;
		}
		return ((Vector) domainInfo.get(GUARDS)).contains(guardName);
	}

	private boolean removeGuardIDFromDomainGuards(Hashtable domainInfo, String guardName)
	{

		if (guardName != null)
		{
			// The domain must have a GUARDS vector, or this throws NullPointerException.
			return ((Vector) domainInfo.get(GUARDS)).remove(guardName);
		}
		return false;
	}

	/**
	 * This method removes the guard's name from the guards of each of the
	 * given domains.  Domains that are not registered, or in which the guard
	 * is not, are reported by a NotRegisteredException.
	 */
	private void removeGuardInfoFromEachDomainInfo(List domainNames, String guardName) throws NotRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer noGuardInDomain = new StringBuffer();

		while (it.hasNext())
		{
			String dName = (String) it.next();
			if (isDomainInDirectory(dName))
			{
				if (!(removeGuardIDFromDomainGuards((Hashtable) _domains.get(dName), guardName)))
				{
					noGuardInDomain.append(dName + ":");
				}
			}
			else
			{
				unregisteredDomains.append(dName + ":");
			}
		}
		StringBuffer problem = new StringBuffer();
		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".removeGuardInfoFromEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Deregistration from those domains failed! ", 2);
			problem.append("\n Unregistered Domains: " + unregisteredDomains.toString());
		}

		if (noGuardInDomain.length() > 0)
		{
			printDebugString(".removeGuardInfoFromEachDomainInfo: the following agent has not been registered in domains: \n Guard: " + guardName + " unregistered in: " + noGuardInDomain.toString() + "\n    Deregistration from those domains failed! ", 2);
			problem.append("\n  Guard: " + guardName + " unregistered in: " + noGuardInDomain.toString());
		}
		if (problem.length() > 0)
		{
			// Thrown after every domain has been handled, so one bad domain does not stop removal
			// from the others.
			throw new NotRegisteredException(problem.toString());
		}
	}

	private boolean removeAgentFromRunningEnv(Hashtable locationEnv, String agentName, String securityStatus)
	{
		Hashtable runningEnt;
		Hashtable agentEntries;

		runningEnt = (Hashtable) locationEnv.get("Running_Entities");

		if (securityStatus.equals(KAoSConstants.GUARDED))
		{
			agentEntries = (Hashtable) runningEnt.get("GUARDED_AGENTS");

			// The agent's description in _agents is used to reach its guards, so it must still be
			// present.
			if (agentEntries != null && agentEntries.containsKey(agentName))
			{
				// remove the agent from the guarded entities of each of its guards
				KAoSAgentDescription aDesc = (KAoSAgentDescription) ((Hashtable) _agents.get(agentName)).get("My_Description");

				List guardNames = aDesc.getGuardIDs();
				Iterator it = guardNames.iterator();
				while (it.hasNext())
				{
					String guName = (String) it.next();
					// A guard deregistered before its agent is no longer in _guards.
					Hashtable guardInfo = (Hashtable) _guards.get(guName);
					if (guardInfo != null)
					{
						((Hashtable) ((Hashtable) guardInfo.get("Guarded_Entities")).get(AGENTS)).remove(agentName);
					}
				}
			}
			else
			{
				// A GUARDED agent that is not in the guarded bucket is looked for in the unguarded
				// one, where deregisterGuard may have moved it.
				agentEntries = (Hashtable) runningEnt.get("UNGUARDED_AGENTS");
			}
		}
		else
		{
			agentEntries = (Hashtable) runningEnt.get("UNGUARDED_AGENTS");
		}
		if (agentEntries != null)
		{
			// Returns true only when an entry was actually removed.
			return agentEntries.remove(agentName) != null;
		}
		return false;
	}

	/**
	 * This method removes the agent from each of the given domains in
	 * the directory tables.
	 */
	private void removeAgentInfoFromEachDomainInfo(List domainNames, String hostAddress, String execEnvID, String contName, String agentName) throws NotRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();

		while (it.hasNext())
		{
			String dName = (String) it.next();
			if (isDomainInDirectory(dName))
			{
				Hashtable domainInfo = (Hashtable) _domains.get(dName);
				if (isAgentInDomain(domainInfo, agentName))
				{
					if (_logger.isEnabledFor(5))
					{
						_logger.logMessage(".removeAgentInfoFromEachDomainInfo: removing agent " + agentName + " from domain " + domainInfo,
							5);
					}
					removeAgentFromDomain(domainInfo, hostAddress, execEnvID, contName, agentName);
				}
				else
				{
					_logger.logMessage(".removeAgentInfoFromEachDomainInfo: agent "
						+ agentName + " not found in domain " + dName
						+ ", unable to remove agent info", 3);
				}
			}
			else
			{
				unregisteredDomains.append(dName + ":");
			}
		}

		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".removeAgentInfoFromEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Deregistration from those domains failed! ", 2);
		}
	}

	/**
	 * This method adds the container to each of the given domains.
	 */
	private void addContainerInfoToEachDomainInfo(List domainNames, String hostAddress, String hostName, String execEnvID, String contName) throws AlreadyRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer alreadyRegistered = new StringBuffer();

		while (it.hasNext())
		{
			Hashtable domainInfo;
			String dName = (String) it.next();
			if (_domains.containsKey(dName))
			{
				domainInfo = (Hashtable) _domains.get(dName);
			}
			else
			{
				// Unlike the other loops, names are appended without a ":" separator.
				unregisteredDomains.append(dName);
				continue;
			}
			if (!(isContainerInDomain(domainInfo, contName)))
			{
				addContainerToDomain(domainInfo, hostAddress, hostName, execEnvID, contName);
			}
			else
			{
				alreadyRegistered.append(dName + ":");
			}
		}

		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".addContainerInfoToEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Registration in those domains failed! ", 4);
		}

		// Raised after every domain has been processed, so new domains are still added even when
		// some already held the container.
		if (alreadyRegistered.length() > 0)
		{
			printDebugString(".addContainerInfoToEachDomainInfo: container: " + contName + " is already registered in domains: \n" + alreadyRegistered.toString() + "\n    Registration in those domains failed! ", 4);
			throw new AlreadyRegisteredException("Container: "
				+ contName + " already regisred in: " + alreadyRegistered.toString());
		}
	}

	/**
	 * This method removes the container from each of the given domains.
	 */
	private void removeContainerInfoFromEachDomainInfo(List domainNames, String hostAddress, String execEnvID, String contName)
		throws NotRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer containerDomains = new StringBuffer();

		while (it.hasNext())
		{
			Hashtable domainInfo;
			String dName = (String) it.next();
			if (_domains.containsKey(dName))
			{
				domainInfo = (Hashtable) _domains.get(dName);
			}
			else
			{
				unregisteredDomains.append(dName + ":");
				continue;
			}
			if ((isContainerInDomain(domainInfo, contName)))
			{
				removeContainerFromDomain(domainInfo, hostAddress, execEnvID, contName);
			}
			else
			{
				containerDomains.append(dName + ":");
			}
		}

		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".removeContainerInfoFromEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Deregistration from those domains failed! ", 2);
		}
		if (containerDomains.length() > 0)
		{
			printDebugString(".removeContainerInfoFromEachDomainInfo: the following container has not been registered in domains: \n Container: " + contName + " unregistered in: " + containerDomains.toString() +
				"\n    Deregistration from those domains failed! ", 4);
			throw new NotRegisteredException("\n   Container: "
				+ contName + " unregistered in: " + containerDomains.toString());
		}
	}

	/**
	 * This method adds the execution environment, and its host if needed,
	 * to each of the given domains.
	 */
	private void addExecEnvInfoToEachDomainInfo(List domainNames, String hostAddress, String hostName, String execEnvID) throws AlreadyRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer alreadyRegistered = new StringBuffer();

		while (it.hasNext())
		{
			Hashtable domainInfo;
			String dName = (String) it.next();
			if (_domains.containsKey(dName))
			{
				domainInfo = (Hashtable) _domains.get(dName);
			}
			else
			{
				unregisteredDomains.append(dName + ":");
				continue;
			}

			if (!(isExecEnvInDomain(domainInfo, execEnvID)))
			{
				addExecEnvToDomain(domainInfo, hostAddress, hostName, execEnvID);
			}
			else
			{
				alreadyRegistered.append(dName + ":");
			}
		}

		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".addExecEnvInfoToEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Registration in those domains failed! ", 4);
		}

		// Duplicates are only logged here, unlike containers, which throw.
		if (alreadyRegistered.length() > 0)
		{
			printDebugString(".addExecEnvInfoToEachDomainInfo: VM: " + execEnvID + " already registered in: " + " \n" + alreadyRegistered.toString() + "\n    Registration in those domains failed! ", 4);
		}
	}

	/**
	 * This method removes the execution environment from each of the given domains.
	 */
	private void removeExecEnvInfoFromEachDomainInfo(List domainNames, String hostAddress, String execEnvID) throws NotRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer envDomains = new StringBuffer();

		while (it.hasNext())
		{
			Hashtable domainInfo;
			String dName = (String) it.next();
			if (_domains.containsKey(dName))
			{
				domainInfo = (Hashtable) _domains.get(dName);
			}
			else
			{
				unregisteredDomains.append(dName + ":");
				continue;
			}

			if ((isExecEnvInDomain(domainInfo, execEnvID)))
			{
				removeExecEnvFromDomain(domainInfo, hostAddress, execEnvID);
			}
			else
			{
				envDomains.append(dName + ":");
			}
		}

		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".removeExecEnvInfoFromEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Deregistration from those domains failed! ", 4);
		}
		if (envDomains.length() > 0)
		{
			printDebugString(".removeExecEnvInfoFromEachDomainInfo: the following execution environment has not been registered in domains: \n Exec env: " + execEnvID + " unregistered in: " + envDomains.toString() +
				"\n    Deregistration from those domains failed! ", 4);
		}
	}

	/**
	 * This method adds the host to each of the given domains.
	 */
	private void addHostInfoToEachDomainInfo(List domainNames, String hostAddress, String hostName) throws AlreadyRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer alreadyRegistered = new StringBuffer();

		while (it.hasNext())
		{
			Hashtable domainInfo;
			String dName = (String) it.next();
			if (_domains.containsKey(dName))
			{
				domainInfo = (Hashtable) _domains.get(dName);
			}
			else
			{
				unregisteredDomains.append(dName + ":");
				continue;
			}
			if (!(isHostInDomain(domainInfo, hostAddress)))
			{
				addHostToDomainHosts(domainInfo, hostAddress, hostName);
			}
			else
			{
				alreadyRegistered.append(dName + ":");
			}
		}

		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".addHostInfoToEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Registration in those domains failed! ", 4);
		}

		if (alreadyRegistered.length() > 0)
		{
			printDebugString(".addHostInfoToEachDomainInfo: Host: " + hostAddress + " already registered in: " + "\n" + alreadyRegistered.toString() + "\n    Registration in those domains failed! ", 4);
		}
	}

	private boolean isHostInDomain(Hashtable domainInfo, String hostAddress)
	{
		if (hostAddress == null || !domainInfo.containsKey(HOSTS))
		{
			return false;
		}
		return ((Hashtable) domainInfo.get(HOSTS)).containsKey(hostAddress);
	}

	/**
	 * This method removes the host from each of the given domains.
	 */
	private void removeHostInfoFromEachDomainInfo(List domainNames, String hostAddress) throws NotRegisteredException
	{

		Iterator it = domainNames.iterator();

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer hostDomains = new StringBuffer();

		while (it.hasNext())
		{
			Hashtable domainInfo;
			String dName = (String) it.next();
			if (_domains.containsKey(dName))
			{
				domainInfo = (Hashtable) _domains.get(dName);
			}
			else
			{
				unregisteredDomains.append(dName + ":");
				continue;
			}
			if ((isHostInDomain(domainInfo, hostAddress)))
			{
				removeHostFromDomain(domainInfo, hostAddress);
			}
			else
			{
				hostDomains.append(dName + ":");
			}
		}

		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".removeHostInfoFromEachDomainInfo: the following domains have not been registered: \n" + unregisteredDomains.toString() + "\n    Deregistration from those domains failed! ", 4);
		}

		if (hostDomains.length() > 0)
		{
			printDebugString(".removeHostInfoFromEachDomainInfo: the following host has not been registered in domains: \n Host: " + hostAddress + " unregistered in: " + hostDomains.toString() +
				"\n    Deregistration from those domains failed! ", 4);
		}
	}

	/**
	 * This method adds the agent, with its nickname, to each of the given
	 * domains in the directory tables.
	 */
	private void addAgentInfoToEachDomainInfo(List domainNames, String hostAddress, String hostName, String execEnvID, String contName, String agentName, String agentNickname) throws AlreadyRegisteredException
	{

		StringBuffer unregisteredDomains = new StringBuffer();
		StringBuffer alreadyRegistered = new StringBuffer();

		// The lock on _domains guards the loop over the domain table. Per-domain changes lock each
		// domainInfo in turn.
		synchronized (_domains)
		{
			for (Iterator it = domainNames.iterator(); it.hasNext();)
			{
				String dName = (String) it.next();
				if (_domains.containsKey(dName))
				{
					Hashtable domainInfo = (Hashtable) _domains.get(dName);
					if (!isAgentInDomain(domainInfo, agentName))
					{
						addAgentToDomain(domainInfo, hostAddress, hostName, execEnvID, contName, agentName, agentNickname);
					}
					else
					{
						alreadyRegistered.append(dName + ":");
					}
				}
				else
				{
					unregisteredDomains.append(dName);
					printDebugString(".addAgentInfoToEachDomainInfo: the following domain: " + dName + " is not in _domains \n " + _domains, 4);
				}
			}
		} // synchronized
		if (unregisteredDomains.length() > 0)
		{
			printDebugString(".addAgentInfoToEachDomainInfo: the following domains have not been registered: " + "\n" + unregisteredDomains.toString() + "\n    Registration in those domains failed! ", 4);
		}

		if (alreadyRegistered.length() > 0)
		{
			printDebugString(".addAgentInfoToEachDomainInfo: agent: " + agentNickname + " is already registered in domains: \n" + alreadyRegistered.toString() + "\n    Registration in those domains failed! ", 4);
		}
	}

	/**
	 * This method first appends a host to the domain info table, then adds
	 * an entry for the execution environment, then the container that the
	 * agent is running in, then the agent's name.
	 */
	private void addAgentToDomain(Hashtable domainInfo, String hostAddress, String hostName, String execEnv, String contName, String agentName, String agentNick)
	{

		// Missing host, exec env and container nodes are created on the way down, so the agent can
		// be added to an empty domain.
		if (contName != null)
		{
			if (!(isContainerInDomain(domainInfo, contName)))
			{
				addContainerToDomain(domainInfo, hostAddress, hostName, execEnv, contName);
			}
			Hashtable containerInfo = getContainerFromDomain(domainInfo, hostAddress, execEnv, contName);
			if (!(containerInfo.containsKey(AGENTS)))
			{
				containerInfo.put(AGENTS, new Hashtable());
			}
			((Hashtable) containerInfo.get(AGENTS)).put(agentName, agentNick);
		}
		else
		{
			if (!(isExecEnvInDomain(domainInfo, execEnv)))
			{
				addExecEnvToDomain(domainInfo, hostAddress, hostName, execEnv);
			}
			Hashtable execInfo = getExecEnvFromDomain(domainInfo, hostAddress, execEnv);
			if ((!execInfo.containsKey((Object) AGENTS)))
			{
				execInfo.put(AGENTS, new Hashtable());
			}
			((Hashtable) execInfo.get(AGENTS)).put(agentName, agentNick);
		}
		// Now the agent is registered in the tree;
		// its name is also added to the vector of all agents in the domain
		addAgentIDToDomainAgents(domainInfo, agentName);
		printDebugString("addAgentToDomain: after registering agent in domain: \n " + domainInfo, 4);
	}

	private boolean addAgentIDToDomainAgents(Hashtable domainInfo, String agentName)
	{

		if (!(domainInfo.containsKey(AGENTS)))
		{ // the domain has no agents vector yet
			domainInfo.put(AGENTS, new Vector());
		}

		Vector agents = (Vector) domainInfo.get(AGENTS);
		if (!agents.contains(agentName))
		{
			agents.add(agentName);
			return true;
		}
		return false;
	}

	private boolean isAgentInDomain(Hashtable domainInfo, String agentName)
	{

		if (agentName == null || !domainInfo.containsKey(AGENTS))
		{
			return false;
		}
		return ((Vector) domainInfo.get(AGENTS)).contains(agentName);
	}

	/**
	 * This method removes an agent from the domain info table
	 */
	private boolean removeAgentFromDomain(Hashtable domainInfo, String hostAddress, String execEnv, String contName, String agentName)
	{

		if (agentName == null)
		{
			_logger.logMessage(".removeAgentFromDomain: agent name is null!", 2);
			return false;
		}

		// Locking the domain table keeps the tree node and the flat AGENTS vector in step.
		synchronized (domainInfo)
		{

			if (contName != null)
			{
				Hashtable containerInfo = getContainerFromDomain(domainInfo, hostAddress, execEnv, contName);
				if (containerInfo == null)
				{
					_logger.logMessage(".removeAgentFromDomain: could not get container info for agent " + agentName + " (container " + contName + "), unable to remove agent from domain map", 2);
					return false;
				}
				else
				{
					// The flat vector entry is removed only when the tree node was found; early
					// returns leave the vector unchanged.
					Hashtable containerAgents = (Hashtable) containerInfo.get(AGENTS);
					if (containerAgents == null)
					{
						if (_logger.isEnabledFor(3))
						{
							_logger.logMessage(".removeAgentFromDomain: there is no AGENTS table in the container, cannot remove: " + agentName + " from container " + contName, 3);
						}
						return false;
					}
					containerAgents.remove(agentName);
					if (_logger.isEnabledFor(5))
					{
						_logger.logMessage(".removeAgentFromDomain: Removed agent " + agentName + " from container " + contName, 5);
					}
				}

			}
			else
			{
				Hashtable execInfo = getExecEnvFromDomain(domainInfo, hostAddress, execEnv);
				if (execInfo == null)
				{
					_logger.logMessage("Could not get execenv info for agent " + agentName + " (execenv " + execEnv + "), unable to remove agent from domain map", 2);
					return false;
				}
				else
				{
					Hashtable execAgents = (Hashtable) execInfo.get(AGENTS);
					if (execAgents == null)
					{
						if (_logger.isEnabledFor(3))
						{
							_logger.logMessage(".removeAgentFromDomain: there is no AGENTS table in the exec env, cannot remove: " + agentName + " from exec env: " + execEnv, 3);
						}
						return false;
					}
					execAgents.remove(agentName);
					if (_logger.isEnabledFor(5))
					{
						_logger.logMessage(".removeAgentFromDomain: Removed agent " + agentName + " from execEnv " + execEnv, 5);
					}
				}
			}

			// Now remove the agent's name from the vector of all agents in the domain
			removeAgentIDFromDomainAgents(domainInfo, agentName);
			return true;
		}
	}

	private boolean removeAgentIDFromDomainAgents(Hashtable domainInfo, String agentName)
	{

		if (agentName != null)
		{
			// Returns false when the domain has no AGENTS vector or the agent is not in it.
			Vector agents = (Vector) domainInfo.get(AGENTS);
			if (agents != null)
			{
				return agents.remove(agentName);
			}
		}
		return false;
	}

	private boolean addContainerIDToDomainContainers(Hashtable domainInfo, String contName)
	{

		if (contName != null)
		{
			if (!(domainInfo.containsKey(CONTAINERS)))
			{ // the domain has no containers vector yet
				domainInfo.put(CONTAINERS, new Vector());
			}

			Vector ContainerIDs = (Vector) domainInfo.get(CONTAINERS);
			if (!ContainerIDs.contains(contName))
			{
				ContainerIDs.add(contName);
				return true;
			}
		}
		return false;
	}

	private boolean isContainerInDomain(Hashtable domainInfo, String containerName)
	{
		if (containerName == null || !domainInfo.containsKey(CONTAINERS))
		{
			return false;
		}
		// Uses the flat CONTAINERS vector, not the tree.
		return ((Vector) domainInfo.get(CONTAINERS)).contains(containerName);

	}

	private boolean removeContainerIDFromDomainContainers(Hashtable domainInfo, String contName)
	{

		if (contName != null)
		{
			Vector ContainerIDs = (Vector) domainInfo.get(CONTAINERS);
			// The domain must have a CONTAINERS vector, or this throws NullPointerException.
			return ContainerIDs.remove(contName);
		}
		return false;
	}

	private void addContainerToDomain(Hashtable domainInfo, String hostAddress, String hostName, String execEnv, String contName)
	{

		synchronized (domainInfo)
		{
			if (!(isExecEnvInDomain(domainInfo, execEnv)))
			{
				addExecEnvToDomain(domainInfo, hostAddress, hostName, execEnv);
			}
			Hashtable execInfo = getExecEnvFromDomain(domainInfo, hostAddress, execEnv);

			if ((!execInfo.containsKey(CONTAINERS)))
			{
				execInfo.put(CONTAINERS, new Hashtable());
			}
			Hashtable containerInfo = (Hashtable) execInfo.get(CONTAINERS);

			// An existing container node is kept, so the agents already under it are not lost.
			if (!(containerInfo.containsKey(contName)))
			{
				containerInfo.put(contName, new Hashtable());
				addContainerIDToDomainContainers(domainInfo, contName);
			}
		}
	}

	private Hashtable getContainerFromDomain(Hashtable domainInfo, String hostAddress, String execEnv, String contName)
	{

		Hashtable execInfo = getExecEnvFromDomain(domainInfo, hostAddress, execEnv);
		if (execInfo != null)
		{
			Hashtable containerInfo = (Hashtable) execInfo.get(CONTAINERS);
			if (containerInfo != null)
			{
				return (Hashtable) containerInfo.get(contName);
			}
		}
		return null;
	}

	private boolean removeContainerFromDomain(Hashtable domainInfo, String hostAddress, String execEnv, String contName)
	{
		if (contName == null)
		{
			return false;
		}

		synchronized (domainInfo)
		{

			Hashtable execInfo = getExecEnvFromDomain(domainInfo, hostAddress, execEnv);
			if (execInfo != null)
			{

				Hashtable containerInfo = (Hashtable) execInfo.get(CONTAINERS);
				// The exec env node must have CONTAINERS holding this container, or this throws
				// NullPointerException.
				Hashtable containerAgents = (Hashtable) ((Hashtable) containerInfo.get(contName)).get(AGENTS);
				if (containerAgents != null)
				{
					// The container's agents are also removed from the flat AGENTS vector so the
					// two stay consistent.
					for (Enumeration agents = containerAgents.keys(); agents.hasMoreElements();)
					{
						removeAgentIDFromDomainAgents(domainInfo, (String) agents.nextElement());
					}
				}
				containerInfo.remove(contName);
			}
			removeContainerIDFromDomainContainers(domainInfo, contName);
		}
		return true;
	}

	private void addExecEnvIDToDomainExecEnvs(Hashtable domainInfo, String execID)
	{
		if (execID != null)
		{
			if (!(domainInfo.containsKey(EXEC_ENVS)))
			{ // the domain has no exec envs vector yet
				domainInfo.put(EXEC_ENVS, new Vector());
			}

			Vector execIDs = (Vector) domainInfo.get(EXEC_ENVS);
			if (!execIDs.contains(execID))
			{
				execIDs.add(execID);
			}
		}
	}

	private boolean isExecEnvInDomain(Hashtable domainInfo, String execID)
	{
		if (execID == null || !domainInfo.containsKey(EXEC_ENVS))
		{
			return false;
		}
		return ((Vector) domainInfo.get(EXEC_ENVS)).contains(execID);
	}

	private boolean removeExecEnvIDFromDomainExecEnvs(Hashtable domainInfo, String execID)
	{
		if (execID != null)
		{
			Vector execIDs = (Vector) domainInfo.get(EXEC_ENVS);
			// The domain must have an EXEC_ENVS vector, or this throws NullPointerException.
			return execIDs.remove(execID);
		}
		return false;
	}

	private void addExecEnvToDomain(Hashtable domainInfo, String hostAddress, String hostName, String execEnv)
	{

		synchronized (domainInfo)
		{
			if (!(isHostInDomain(domainInfo, hostAddress)))
			{
				addHostToDomainHosts(domainInfo, hostAddress, hostName);
			}
			Hashtable hostEntries = getHostFromDomainHosts(domainInfo, hostAddress);

			// The EXEC_ENVS table always exists on a host node because addHostToDomainHosts
			// creates it.
			Hashtable execEnvs = (Hashtable) hostEntries.get(EXEC_ENVS);

			if (!(execEnvs.containsKey(execEnv)))
			{
				execEnvs.put(execEnv, new Hashtable(2));
				addExecEnvIDToDomainExecEnvs(domainInfo, execEnv);
			}
		}
	}

	private Hashtable getExecEnvFromDomain(Hashtable domainInfo, String hostAddress, String execEnv)
	{

		Hashtable hostInfo = getHostFromDomainHosts(domainInfo, hostAddress);
		if (hostInfo != null)
		{
			Hashtable execEnvInfo = (Hashtable) hostInfo.get(EXEC_ENVS);
			if (execEnvInfo != null)
			{
				return (Hashtable) execEnvInfo.get(execEnv);
			}

		}
		return null;
	}

	private void removeExecEnvFromDomain(Hashtable domainInfo, String hostAddress, String execEnv)
	{

		synchronized (domainInfo)
		{
			// The host and exec env must be in the domain tree; the caller checks only the flat
			// vector.
			Hashtable execEnvs = (Hashtable) getHostFromDomainHosts(domainInfo, hostAddress).get(EXEC_ENVS);
			Hashtable execEnvInfo = (Hashtable) execEnvs.get(execEnv);
			// Agents placed directly in the exec env and those in its containers are both removed
			// from the flat vectors before the node goes.
			if (execEnvInfo.containsKey(AGENTS))
			{
				for (Enumeration agents = ((Hashtable) execEnvInfo.get(AGENTS)).keys(); agents.hasMoreElements();)
				{
					removeAgentIDFromDomainAgents(domainInfo, (String) agents.nextElement());
				}
			}

			if (execEnvInfo.containsKey(CONTAINERS))
			{
				Hashtable containers = (Hashtable) execEnvInfo.get(CONTAINERS);
				for (Enumeration containerKeys = containers.keys(); containerKeys.hasMoreElements();)
				{
					String cont = (String) containerKeys.nextElement();
					Hashtable containerAgents = (Hashtable) ((Hashtable) containers.get(cont)).get(AGENTS);
					if (containerAgents != null)
					{
						for (Enumeration agents = containerAgents.keys(); agents.hasMoreElements();)
						{
							removeAgentIDFromDomainAgents(domainInfo, (String) agents.nextElement());
						}
					}
					removeContainerIDFromDomainContainers(domainInfo, cont);
				}
			}
			removeExecEnvIDFromDomainExecEnvs(domainInfo, execEnv);
			execEnvs.remove(execEnv);
		}
	}

	private void addHostToDomainHosts(Hashtable domainInfo, String hostAddress, String hostName)
	{

		synchronized (domainInfo)
		{
			if (!(domainInfo.containsKey(HOSTS)))
			{ // the domain has no hosts table yet
				domainInfo.put(HOSTS, new Hashtable());
			}

			Hashtable hosts = (Hashtable) domainInfo.get(HOSTS);
			if (!(hosts.containsKey(hostAddress)))
			{
				// A new host node starts with its name and an empty EXEC_ENVS table; an existing
				// node is left as is.
				hosts.put(hostAddress, new Hashtable(2));
				Hashtable hostInfo = (Hashtable) hosts.get(hostAddress);
				hostInfo.put(KAoSConstants.NAME, hostName);
				hostInfo.put(EXEC_ENVS, new Hashtable());
			}
		}
	}

	private Hashtable getHostFromDomainHosts(Hashtable domainInfo, String hostAddress)
	{

		Hashtable hosts = (Hashtable) domainInfo.get(HOSTS);
		if (hosts != null)
		{
			return (Hashtable) hosts.get(hostAddress);
		}
		return null;
	}

	private void removeHostFromDomain(Hashtable domainInfo, String hostAddress)
	{

		synchronized (domainInfo)
		{
			Hashtable hosts = (Hashtable) domainInfo.get(HOSTS);
			Hashtable hostInfo = (Hashtable) hosts.get(hostAddress);
			Hashtable execEnvs = (Hashtable) hostInfo.get(EXEC_ENVS);
			// Every exec env on the host is cleaned from the flat vectors before the host node is
			// removed.
			Enumeration execEnvKeys = execEnvs.keys();
			while (execEnvKeys.hasMoreElements())
			{
				String exec = (String) execEnvKeys.nextElement();
				Hashtable execEnvInfo = (Hashtable) execEnvs.get(exec);

				if (execEnvInfo.containsKey(AGENTS))
				{
					for (Enumeration agents = ((Hashtable) execEnvInfo.get(AGENTS)).keys(); agents.hasMoreElements();)
					{
						removeAgentIDFromDomainAgents(domainInfo, (String) agents.nextElement());
					}
				}

				if (execEnvInfo.containsKey(CONTAINERS))
				{
					Hashtable containers = (Hashtable) execEnvInfo.get(CONTAINERS);
					for (Enumeration containerKeys = containers.keys(); containerKeys.hasMoreElements();)
					{
						String cont = (String) containerKeys.nextElement();
						Hashtable containerAgents = (Hashtable) ((Hashtable) containers.get(cont)).get(AGENTS);
						if (containerAgents != null)
						{
							for (Enumeration agents = containerAgents.keys(); agents.hasMoreElements();)
							{
								removeAgentIDFromDomainAgents(domainInfo, (String) agents.nextElement());
							}
						}
						removeContainerIDFromDomainContainers(domainInfo, cont);
					}
				}
				removeExecEnvIDFromDomainExecEnvs(domainInfo, exec);
			}

			hosts.remove(hostAddress);
		}
	}

	private boolean validateHierarchyPath(String hostAddress, String execEnvID, String containerID)
	{

		// An existing container must stay in its execution environment and host,
		// and an existing execution environment must stay on its host.

		if (containerID != null && _containers.containsKey(containerID))
		{
			// the container already exists, the requested path must equal its path

			Hashtable containerInfo = (Hashtable) _containers.get(containerID);
			String containerExecEnv = (String) containerInfo.get(MY_EXECUTION_ENV);
			// The container's exec env must still be registered, or this throws
			// NullPointerException.
			String containerHost = (String) ((Hashtable) _executionEnvs.get(containerExecEnv)).get(MY_HOST);

			if (containerExecEnv.equals(execEnvID) && containerHost.equals(hostAddress))
			{
				return true;
			}
			else
			{
				printDebugString(".validateHierarchyPath: requested hierarchy path does not match existing path. \n" + " Existing path: host: " + containerHost + " exec env: " + containerExecEnv + " container: " + containerID + "\n    Requested path: host: " + hostAddress + " exec env: " + execEnvID + " container: " + containerID + "\n    Both paths must be equal for an existing container!  Operation fails.", 4);
				return false;
			}
		}
		else
		{
			if (!_executionEnvs.containsKey(execEnvID))
			{
				// An unknown exec env always passes, so a new exec env can be placed on any host,
				// and a new container under it is accepted.
				return true;
			}
			String envHostAddress = (String) ((Hashtable) _executionEnvs.get(execEnvID)).get(MY_HOST);
			// An existing exec env may only be used on the host it was recorded on.
			if (envHostAddress.equals(hostAddress))
			{
				return true;
			}
			else
			{
				printDebugString(".validateHierarchyPath: requested hierarchy path does not match existing path. Hosts are not equal. \n" + "     Existing path: host: " + envHostAddress + " exec env: " + execEnvID + "\n    Requested path: host: " + hostAddress + " exec env: " + execEnvID + "\n    Both paths must be equal for an existing environment!", 4);
				return false;
			}
		}
	}

	/**
	 * This method logs a debug string with this class's logger, prefixed
	 * with the class name.
	 */
	private void printDebugString(String aString, int level)
	{
		// All log messages carry the runtime class name so subclasses show up under their own
		// names.
		_logger.logMessage("**** " + getClass().getName() + "[  ]" + aString, level);
	}

	/**
	 * Prints the directory tables: the directory, the domains, hosts, execution
	 * environments, containers, agents and guards.
	 */
	public void printDomainStatus()
	{
		// Prints straight to standard output, bypassing the logger and its levels.
		System.out.println("\n     Domain status: ");

		System.out.println("\n     Directory: " + _directory);
		System.out.println("\n     Domains: " + _domains);
		System.out.println("\n    _hosts: " + _hosts);
		System.out.println("\n    _executionEnvs: " + _executionEnvs);
		System.out.println("\n    _containers: " + _containers);
		System.out.println("\n    _agents: " + _agents);
		System.out.println("\n    _guards: " + _guards);
	}
}
