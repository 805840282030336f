package kaos.policy.guard;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.agent.JasBean;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;

import ri.JasBeanImpl;

/**
 * A class to get static access to the Guard for the currently running JVM.
 * Implemented as a Singleton
 */
public class GuardRetriever {
	/**
	 * Only setGuard and getGuard assign this field; after that, every caller in the JVM shares the
	 * one guard.
	 */
	private static KAoSGuard _guard = null;
	/**
	 * Both lists start empty rather than null, so the bootstrapper defaults used in
	 * instantiateGuard apply only after a setter has passed null.
	 */
	private static List<String> _controlledActorClasses = new ArrayList<String>();
	private static List<String> _controlledActionClasses = new ArrayList<String>();
	private static Logger _logger = Logger.getLogger(GuardRetriever.class);

	/**
	 * Creates the guard if necessary, then returns it
	 * @return guard for this JVM
	 */
	public static KAoSGuard getGuard() {
		// getGuard is not synchronized, but instantiateGuard is synchronized and checks _guard
		// again, so two racing callers build at most one guard.
		if (_guard == null) {
			try {
				// get name, via property if set, else automatically
				String name = System.getProperty("guard.name");
				// An empty guard.name property counts as unset, and the name is then derived from
				// the VM id.
				if (name==null || name.equals("")) {
					name = NamespaceValidator.validateURI("Guard-FOR-VM:" + ExecEnvUtility.getVMID());
				}
				// get domain names
				Vector<String> domains = KAoSGuardBootstrapper.getDomainNamesForGuard();
				String transport = KAoSGuardBootstrapper.getTransportNameForGuard();
				// TCP is used when the bootstrapper names no transport.
				if (transport==null)
					transport="TCP";
				KAoSServiceRoot root = KAoSGuardBootstrapper.getKAoSServiceRootForTransport(transport);
				_guard = instantiateGuard(name,domains,root);
			} catch (Exception e) {
				// A failure is only logged and null is returned; _guard stays null, so the next
				// call tries again.
				_logger.logMessage("problem instantiating guard", e, 2);
			}
		}
		return _guard;
	}	

	/**
	 * Creates the guard from this JVM.
	 * @param vmName
	 * @param domainNames
	 * @param root
	 */
	public synchronized static KAoSGuard instantiateGuard(
			String vmName,
			List<String> domainNames,
			KAoSServiceRoot root) {
		if (_guard != null)
			return _guard;
		// Null arguments or an empty name return null without logging anything.
		if (domainNames == null)
			return null;

		if (root == null)
			return null;

		if (vmName == null || vmName.equals("")) {
			return null;
		} 

		String agentName = NamespaceValidator.validateURI(vmName);

		// defaults
		if (_controlledActorClasses==null)
			_controlledActorClasses = KAoSGuardBootstrapper.getActorListPolicyInterest();
		if (_controlledActionClasses==null)
			_controlledActionClasses =  KAoSGuardBootstrapper.getActionListPolicyInterest();

		List components = KAoSGuardBootstrapper.getExtensionComponents();

		// go for it
		JasBean descriptionOfThisAgent = new JasBeanImpl();
		descriptionOfThisAgent.set(KAoSConstants.NAME, agentName);
		descriptionOfThisAgent.set(KAoSConstants.GUARD, KAoSConstants.GUARD);
		KAoSGuardImpl impl = new KAoSGuardImpl();
		if (!impl.initialize(domainNames,root,descriptionOfThisAgent,_controlledActorClasses,_controlledActionClasses,components))
			return null;
		// impl is not returned itself; the caller gets whatever setGuard has stored, which is null
		// if nothing called it.
		return _guard;
	}

	/**
	 * Registers this Guard with the JVM so it can be statically retrieved.
	 * @param guard
	 */
	public static void setGuard(KAoSGuard guard) {
		// The first guard registered wins, and later calls are logged and ignored.
		if (_guard!=null) {
			_logger.logMessage("Guard is already set!",3);
			return;
		}
		_guard=guard;
	}

	/**
	 * Sets the controlled actor classes using a List of ontology classes.
	 * This is the set of Actor classes which this Guard will monitor.
	 * @param actorClasses
	 */
	public static void setControlledActorClasses(List<String> actorClasses) {
		// The list reference is kept as given. Passing null brings back the bootstrapper default
		// at the next instantiation.
		_controlledActorClasses = actorClasses;
	}

	/**
	 * Sets the controlled action classes using a List of ontology classes.
	 * This is the set of Action classes which this Guard will monitor.
	 * @param actionClasses
	 */
	public static void setControlledActionClasses(List<String> actionClasses) {
		_controlledActionClasses = actionClasses;
	}



}
