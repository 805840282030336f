/*
 * Runs a guard that connects to a domain manager through an RMI lookup, registers a guard entity
 * description with it, binds a GuardAgentRMI stub under its locator address and then publishes
 * itself through GuardRetriever. Enforcers are kept in a map keyed by name. Policy messages whose
 * Policy symbol is Domain are passed to every registered enforcer, and Agent messages go to
 * handleAgentPolicy. initialize must run its steps in order, because register needs domainManager_
 * and bindGuardRMI needs the locator that register creates.
 */
package kaos.core.guard;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.agent.AgentName;

import kaos.core.domainManagement.RMIDomainDirectoryService;
import kaos.core.enforcer.IGuard;
import kaos.core.message.JasAcrLocator;
import kaos.core.service.directory.DefaultKAoSEntityDescription;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.util.RMILocator;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Msg;

import ri.acr.AcrAgentName;

/**
 * 
 * Generic Guard Agent
 * 
 * Keeps the registered enforcers, registers itself with the domain manager
 * and passes domain policy changes on to all registered enforcers.
 * 
 */

public class KAoSGuard implements IGuard, IGuardAgentRMI {

	// Domain Manager
	protected RMIDomainDirectoryService domainManager_ = null;

	/**
	 * Assigned in establishAgentDescription during register; bindGuardRMI reads its address
	 * through a JasAcrLocator cast, so it is null until registration has run.
	 */
	private RMILocator locator_;

	protected String id_ = null;

	/**
	 * Maps an enforcer name to its IEnforcer. Registering the same name again replaces the earlier
	 * enforcer, and verifyAgent and unregisterAgent look entries up by this key.
	 */
	protected HashMap enforcers_ = null;

	public KAoSGuard() {
		enforcers_ = new HashMap();
	}
	
	/**
	 * register guard's named RMI binding with the name service
	 */
	protected boolean bindGuardRMI() {
		String rmiEndPoint = null;
		GuardAgentRMI gbf = null;
		// The endpoint name is the address of the locator built during register, so binding uses
		// the name that was published to the domain manager.
		rmiEndPoint = ((JasAcrLocator) this.locator_).getAddress();
		try {
			gbf = new GuardAgentRMI();
			this
					.printDebugString(".bindGuardRMI: Just about to RMI-rebind GuardAgentRMI to name: "
							+ rmiEndPoint);
			// rebind replaces any existing binding under the same name instead of failing.
			Naming.rebind(rmiEndPoint, gbf);
			// Connects the exported stub to this guard so that its remote calls are forwarded
			// here.
			gbf.setGuardAgent(this);
		} catch (Exception e) {
			this
					.printDebugString(".initialize: RMI-rebind GuardAgentRMI to name: "
							+ rmiEndPoint + " FAILED!");
			e.printStackTrace();
			// Any failure, whether creating, exporting or binding the stub, makes initialize stop
			// and report failure.
			return false;
		}
		this.printDebugString(".bindGuardRMI: Bind OK!");
		return true;
	}
	
	private final void displayEnforcers () {
		this.printDebugString(".displayEnforcers:  Registered Enforcers:");
		Iterator it = enforcers_.keySet().iterator();
		while (it.hasNext()) {
			this.printDebugString("    " + (String) it.next());
		}
		this.printDebugString("  *** \n");
	}

	/**
	 * Each step returns false as soon as it fails, and later steps are skipped. The order matters
	 * because each step uses state set by the one before it.
	 */
	public boolean initialize(String domainManagerServiceName, String enforcerName,
			String domainName) {

		// initialize connection to Domain Manager
		if (!this.initDomainManager(domainManagerServiceName)) {
			return false;
		}

		// register with the Domain manager
		if (!this.register(enforcerName, domainName)) {
			return false;
		}

		// put named binding in RMI name registry
		if (!this.bindGuardRMI()) {
			return false;
		}

		// The guard becomes visible to enforcers in the same VM only after every step has
		// succeeded, so a failed start never publishes it.
		kaos.core.enforcer.GuardRetriever.setGuard(this);

		return true;
	}

	protected boolean initDomainManager(String domainManagerServiceName) {
		this
				.printDebugString(".initDomainManager: will try to get reference using "
						+ domainManagerServiceName);
		try {
			// Naming.lookup resolves an RMI URL-style name. An exception in the lookup or in the
			// cast both end up in the catch below.
			domainManager_ = (RMIDomainDirectoryService) Naming
					.lookup(domainManagerServiceName);
		} catch (Exception e1) {
			e1.printStackTrace();
			this.printDebugString(".initDomainManager: Naming.lookup failed.");
			return false;
		}
		if (this.domainManager_ == null) {
			this
					.printDebugString(".initDomainManager: domainManager_ initialized to null.");
			return false;
		}
		return true;
	}

	// ===================================================================================
	// Methods implementing IGuard

	public boolean registerEnforcer(IEnforcer enforcer, String enforcerName) {
		// Always returns true, even when an enforcer with this name was already present and has
		// been replaced.
		enforcers_.put(enforcerName, enforcer);
		this.displayEnforcers();
		return true;
	}

	// ===================================================================================
	// Methods which implement the RMI interface
	// exposing the remote methods that are available

	public boolean verifyAgent(String agentId) throws RemoteException {
		this.printDebugString(".verifyAgent: " + agentId);
		// The agent ID is checked against the enforcer names, so only a registered enforcer name
		// verifies.
		if (enforcers_.containsKey(agentId)) {
			return true;
		}
		return false;
	}

	public boolean unregisterAgent(String agentId) throws RemoteException {
		// Returns false for an unknown name, leaving the map and the listing untouched.
		if (enforcers_.containsKey(agentId)) {
			enforcers_.remove(agentId);
			this.displayEnforcers();
			return true;
		}
		return false;
	}

	public static void main(String args[]) {
		boolean registerOk = false;

		// Exactly three arguments are required. The second is passed as the entity name and
		// becomes the name part of the guard's RMI locator.
		if (args.length != 3) {
			System.err
					.println("Guard:  wrong number arguments, should have: <DM RMI Name> "
							+ "Guard RMI Fake Naming Port>"
							+ " <Domain Name> ");
			System.exit(1);
		}

		System.out.println("Guard:");

		System.out.println("  <DM RMI Name>:                    " + args[0]);
		System.out.println("  <Guard RMI Fake Naming Port>:     " + args[1]);
		System.out.println("  <Domain Name>:                    " + args[2]);

		try {
			KAoSGuard guard = new KAoSGuard();
			// register as an agent
			registerOk = guard.initialize(
							args[0],
							args[1],
							args[2]);
			if (!registerOk) {
				System.out
						.println("KAoSGuard.main: initialization failed, unable to continue!");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ===================================================================================
	// Internal methods.
	public void handleAgentPolicy(Msg pp) {

		Object policyNameObj = null;
		String policyName = null;
		try {
			// A missing symbol or a value that is not a String makes the message unreadable, and
			// it is dropped after logging.
			policyNameObj = pp.getSymbol("PolicyName");
			policyName = (String) policyNameObj;

		} catch (Exception ep) {
			this
					.printDebugString(".handleAgentPolicy: cannot parse policy Msg for policyName  "
							+ pp.toString());
			return;
		}

		// FileAccess is the only policy name recognised here, and it is only logged.
		if (policyName.equals("FileAccess")) {
			this
					.printDebugString(".handleAgentPolicy: received FileAccess - not implemented yet  ");
		}

	}

	protected void printDebugString(String debugMsg) {
		// getClass reports the runtime class, so a subclass's messages carry its own name.
		System.out.println("**** " + this.getClass().getName() + debugMsg);
	}

	public void receivePolicyChange(Msg pp) {

		this.printDebugString(".receivePolicyChange: received " + pp);
		Object policyObj = null;
		String policyType = null;

		try {
			// The Policy symbol chooses the route. Domain is sent to all enforcers, Agent to
			// handleAgentPolicy, and any other value is ignored.
			policyObj = pp.getSymbol("Policy");
			policyType = (String) policyObj;

		} catch (Exception ep) {
			this
					.printDebugString(".receivePolicyChange: cannot parse policyMsg for policy type  "
							+ pp);
			return;
		}
		// Handle domain policies
		if (policyType.equals("Domain")) {
			Set set = enforcers_.entrySet();
			// Get iterator
			Iterator i = set.iterator();
			// Pass the change to every registered enforcer
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				IEnforcer ae3 = (IEnforcer) me.getValue();
				// Each enforcer receives the same Msg instance, in the map's iteration order.
				ae3.receivePolicyChange(pp);
				this
						.printDebugString(".receivePolicyChange: passed changes to IEnforcer: "
								+ ae3.getName());
			}
			return;
		}
		// Handle agent policies
		if (policyType.equals("Agent")) {
			this.handleAgentPolicy(pp);
		}

	}

	/**
	 * Register this guard with the domain manager
	 * 
	 * @return true if the registration succeeded, otherwise false
	 */
	protected boolean register(String entityName, String domainName) {
		// establishAgentDescription
		boolean result = true;

		// The description is built before the remote call and also sets id_ and locator_ as a side
		// effect.
		DefaultKAoSEntityDescription desc = this.establishAgentDescription(domainName,
				entityName);
		try {
			this.domainManager_.register(desc);
		} catch (Exception e) {
			this
					.printDebugString(".register: registration failed. Exception follows.");
			e.printStackTrace();
			// Any exception from the remote register, including an already-registered entity,
			// turns into a false result instead of propagating.
			result = false;
		}

		return result;
	}

	/**
	 * Set up the agent's publicly specific information
	 * 
	 * @return An entity description for the current agent
	 */

	private final DefaultKAoSEntityDescription establishAgentDescription(
			String domainName, String entityName) {
		// Create an AgentDescription slot for our agent
		AgentName dummy = null;
		try {
			dummy = new KAoSAgentNamingService()
					.createAgentName();
		} catch (Exception e) {
			// nothing
		}
		// The generated name must be an AcrAgentName, because the code reads its string form
		// through that type.
		AcrAgentName aName = (AcrAgentName) dummy;
		this.id_ = aName.getName();

		// set address for use by guard RMI Agent
		this.locator_ = new RMILocator(this.getAgentHostIP(), Registry.REGISTRY_PORT, entityName);
		System.out.println("Registering gard's grid locator : " + locator_);

		DefaultKAoSEntityDescription entityDesc = new DefaultKAoSEntityDescription();
		entityDesc.setAgentName(aName);
		// The entity type marks this description as a guard in the directory.
		entityDesc.setEntityType(KAoSConstants.GUARD);
		entityDesc.addLocator(this.locator_);
		entityDesc.addDomainName(domainName);
		entityDesc.setHostAddress(this.getAgentHostIP());
		entityDesc.setHostName(this.getAgentHost());
		entityDesc.setExecutionEnv(this.getVMID());

		System.out.println("    establishAgentDescription: " + entityDesc);
		return entityDesc;
	}

	/**
	 * Get the calling agent's host
	 * 
	 * @return A string describing the agents host
	 */
	public String getAgentHost() {
		// doPrivileged runs the lookup with this code's own permissions. On failure the stack
		// trace is printed and null is returned.
		return (String) AccessController.doPrivileged(new PrivilegedAction() {
			public final Object run() {
				try {
					return InetAddress.getLocalHost().getHostName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	/**
	 * Get the calling agent's host IP address.
	 * 
	 * @return A string describing the agent's host IP
	 */
	public String getAgentHostIP() {
		// Works like getAgentHost but returns the IP address, and it is called twice while
		// building the description.
		return (String) AccessController.doPrivileged(new PrivilegedAction() {
			public final Object run() {
				try {
					return InetAddress.getLocalHost().getHostAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	private final String getVMID() {
		return ExecEnvUtility.getVMID();
	}
}
