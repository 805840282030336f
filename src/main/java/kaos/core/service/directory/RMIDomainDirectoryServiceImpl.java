/*
 * Exports a remote object that passes each directory and policy call unchanged to one
 * TestDomainManager, so remote callers see that manager's state and receive its exceptions.
 * Exporting happens in the superclass constructor; the object is then published in the registry
 * before the constructor returns. Each method is a single delegation, and the object keeps no
 * state of its own beyond the manager reference.
 */
package kaos.core.service.directory;

import java.net.URI;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.domainManagement.RMIDomainDirectoryService;
import kaos.core.test.domainManagement.TestDomainManager;
import kaos.core.util.Msg;

/**
 * The RMI face of a domain manager: guards and enforcers reach the domain
 * manager's directory and policies through it. It binds itself in the RMI
 * registry under the given name (//host:port/name, host on this machine),
 * starting the registry on that port when none answers.
 */
public class RMIDomainDirectoryServiceImpl extends UnicastRemoteObject implements RMIDomainDirectoryService {

	private static final long serialVersionUID = 1L;

	private final TestDomainManager _domainManager;

	public RMIDomainDirectoryServiceImpl(TestDomainManager domainManager, String rmiName) throws Exception {
		// UnicastRemoteObject's constructor exports the object on an anonymous port, so it can
		// already take calls when rebind publishes it.
		super();
		_domainManager = domainManager;
		try {
			Naming.rebind(rmiName, this);
		} catch (ConnectException noRegistry) {
			URI uri = new URI(rmiName.startsWith("rmi:") ? rmiName : "rmi:" + rmiName);
			// createRegistry always starts the registry inside this JVM, whatever host the name
			// gives, so the second rebind only succeeds when the name points at this machine.
			LocateRegistry.createRegistry(uri.getPort() > 0 ? uri.getPort() : Registry.REGISTRY_PORT);
			// This bind is not wrapped again; if it fails, the exception leaves the constructor.
			Naming.rebind(rmiName, this);
		}
		System.out.println("RMIDomainDirectoryServiceImpl: " + domainManager + " bound as " + rmiName);
	}

	public void register(AgentDescription ad) throws RemoteException, AlreadyRegisteredException, DirectoryFailure {
		// AlreadyRegisteredException and the other directory exceptions from the manager reach the
		// remote caller as they were thrown.
		_domainManager.register(ad);
	}

	public void deregister(AgentDescription ad) throws RemoteException, NotRegisteredException, DirectoryFailure {
		_domainManager.deregister(ad);
	}

	public void modify(AgentDescription ad) throws RemoteException, NotRegisteredException, DirectoryFailure {
		_domainManager.modify(ad);
	}

	public AgentDescription[] search(AgentDescription template) throws RemoteException {
		return _domainManager.search(template);
	}

	public AgentDescription[] search(AgentDescription template, int maxResults) throws RemoteException {
		return _domainManager.search(template, maxResults);
	}

	public void addPolicy(Msg p) throws RemoteException {
		_domainManager.addPolicy(p);
	}

	public void addPolicies(Vector p) throws RemoteException {
		_domainManager.addPolicies(p);
	}

	public void removePolicy(Msg p) throws RemoteException {
		_domainManager.removePolicy(p);
	}

	public void removePolicies(Vector p) throws RemoteException {
		_domainManager.removePolicies(p);
	}

	public void changePolicy(Msg p) throws RemoteException {
		_domainManager.changePolicy(p);
	}

	public void changePolicies(Vector p) throws RemoteException {
		_domainManager.changePolicies(p);
	}

	public Vector getPolicies() throws RemoteException {
		return _domainManager.getPolicies();
	}

	public Vector getPoliciesForEntity(String p) throws RemoteException {
		return _domainManager.getPoliciesForEntity(p);
	}

	public Map getPoliciesByEntities() throws RemoteException {
		return _domainManager.getPoliciesByEntities();
	}

	/**
	 * The nested Hashtables of host, environment, container and agent names are serialized to the
	 * caller as one value.
	 */
	public Map getDomainStructure() throws RemoteException {
		return _domainManager.getDomainStructure();
	}
}
