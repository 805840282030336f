package kaos.core.csi.request;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.service.ontology.request.RemoteActionStatusCallback;
import kaos.core.service.util.MethodCallRequestHandler;
import kaos.ontology.util.OntModelUtils;

/**
 * The receiving side of the requests RequestManager sends. Each request names an action class;
 * it is carried out by the subclass's public method named after the class's local name (the part
 * after '#'), for example CommunicationAction. The method's arguments give the form:
 * <ul>
 * <li>HashMap requests: (HashMap, ActionStatusCallback), (ActionStatusCallback), (HashMap) or ();</li>
 * <li>ActionInstanceDescription requests: (ActionInstanceDescription[, ActionStatusCallback]);</li>
 * <li>OWL requests: (String[, ActionStatusCallback]).</li>
 * </ul>
 * An asynchronous request (with a callback) prefers a method taking the callback; a method
 * without one is run and its result sent through the callback's onCompleted. A synchronous
 * request runs a method without callback and returns its result.
 * Once bound to the policy service, the handler asks it first whether this actor may perform
 * the action; a denied request is refused.
 */
public abstract class ActionMethodRequestHandler extends MethodCallRequestHandler {

	protected PolicyChecking _policyChecking;

	/**
	 * Sets the transport before getting the policy checking. Until this is called, no request is
	 * checked.
	 */
	public void bindToPolicyService(String transport) throws Exception {
		CSIFactory.setCurrentTransport(transport);
		_policyChecking = CSIFactory.getPolicyChecking();
	}

	/* ************ HashMap requests ************ */

	public Object processHashMapRequest(String action, HashMap properties, RemoteActionStatusCallback callback)
			throws ActionFailureException {
		// Forms are tried in order: a method taking the callback first, then one without it, whose
		// result is sent through onCompleted.
		return dispatch(action, properties, callback, toAID(action, properties),
				new Object[][] { { properties, callback }, { properties } });
	}

	public Object processHashMapRequest(String action, RemoteActionStatusCallback callback) throws ActionFailureException {
		// Without properties, the action for the policy check carries only its actor.
		return dispatch(action, null, callback, toAID(action, null), new Object[][] { { callback }, {} });
	}

	public Object processHashMapRequest(String action, HashMap properties) throws ActionFailureException {
		return dispatch(action, properties, null, toAID(action, properties), new Object[][] { { properties }, {} });
	}

	public Object processHashMapRequest(String action) throws ActionFailureException {
		return dispatch(action, null, null, toAID(action, null), new Object[][] { {} });
	}

	/* ************ ActionInstanceDescription requests ************ */

	public Object processAIDRequest(ActionInstanceDescription aid, RemoteActionStatusCallback callback)
			throws ActionFailureException {
		return dispatch(aid.getActionClassName(), null, callback, aid, new Object[][] { { aid, callback }, { aid } });
	}

	public Object processAIDRequest(ActionInstanceDescription aid) throws ActionFailureException {
		return dispatch(aid.getActionClassName(), null, null, aid, new Object[][] { { aid } });
	}

	/* ************ OWL requests ************ */

	public Object processOWLRequest(String owl, RemoteActionStatusCallback callback) throws ActionFailureException {
		ActionInstanceDescription aid = fromOWL(owl);
		// The method receives the OWL text itself; the parsed description serves only for the
		// method name and the policy check.
		return dispatch(aid.getActionClassName(), null, callback, aid, new Object[][] { { owl, callback }, { owl } });
	}

	public Object processOWLRequest(String owl) throws ActionFailureException {
		ActionInstanceDescription aid = fromOWL(owl);
		return dispatch(aid.getActionClassName(), null, null, aid, new Object[][] { { owl } });
	}

	private ActionInstanceDescription fromOWL(String owl) throws ActionFailureException {
		try {
			// Any parse failure becomes an ActionFailureException before the policy check or any
			// method is tried.
			return new ActionInstanceDescriptionImpl(OntModelUtils.constructOntModelForRootInstance(owl), null);
		} catch (Exception e) {
			throw new ActionFailureException("Unable to read the requested action from OWL: " + e);
		}
	}

	/**
	 * The action as the policy service sees it: performed by this actor, with the properties that
	 * have string (or list) values.
	 */
	private ActionInstanceDescription toAID(String action, HashMap properties) throws ActionFailureException {
		if (action == null)
			throw new ActionFailureException("The requested action is null!");
		try {
			ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(null, action, getActorName());
			if (properties != null) {
				Iterator it = properties.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();
					// Only String and OntPropertyDescription values reach the policy check; an
					// OntPropertyDescription keeps its own name, not the map key. The method still
					// gets the whole map.
					if (e.getValue() instanceof String)
						aid.addProperty(e.getKey().toString(), (String) e.getValue());
					else if (e.getValue() instanceof OntPropertyDescription)
						aid.addProperty((OntPropertyDescription) e.getValue());
				}
			}
			return aid;
		} catch (Exception e) {
			throw new ActionFailureException("The requested action " + action + " is not valid: " + e);
		}
	}

	/**
	 * Falls back to the nickname when there is no agent description with a name.
	 */
	private String getActorName() {
		if (myAgentDescription != null && myAgentDescription.getEntityNameAsString() != null)
			return myAgentDescription.getEntityNameAsString();
		return myNickName;
	}

	private static String localName(String action) {
		int i = Math.max(action.lastIndexOf('#'), action.lastIndexOf('/'));
		return action.substring(i + 1);
	}

	private Object dispatch(String action, HashMap properties, RemoteActionStatusCallback callback,
			ActionInstanceDescription aid, Object[][] argForms) throws ActionFailureException {
		String methodName = localName(action);
		// the callback came over the wire: it answers through this handler's transport
		if (callback != null)
			callback.setTransportInfo(myMts, myLocator, myNickName);
		if (_logger.isEnabledFor(4))
			_logger.logMessage("processing request for " + methodName + " properties: " + properties
					+ (callback == null ? " (synchronous)" : " (asynchronous)"), 4);

		// policy check
		if (_policyChecking != null) {
			try {
				_policyChecking.checkPermission(aid, null);
			} catch (KAoSSecurityException kse) {
				String reason = "Not authorized to perform " + action + ": " + kse.getMessage();
				if (callback != null) {
					callback.onRefused(new GregorianCalendar(), reason);
					return null;
				}
				throw new ActionFailureException(reason);
			} catch (Exception e) {
				_logger.logMessage("policy check of " + action + " could not be made", e, 2);
				String reason = "Policy check of " + action + " could not be made: " + e;
				if (callback != null) {
					callback.onRefused(new GregorianCalendar(), reason);
					return null;
				}
				throw new ActionFailureException(reason);
			}
		}

		// The first form that has a matching method is run, and later forms are not tried.
		for (int f = 0; f < argForms.length; f++) {
			Object[] args = argForms[f];
			Method m = findMethod(methodName, args);
			if (m == null)
				continue;
			// Compared by identity: the method takes the callback only when the last argument is
			// that callback object.
			boolean takesCallback = args.length > 0 && args[args.length - 1] == callback && callback != null;
			try {
				Object result = m.invoke(this, args);
				// A method that takes the callback reports through it itself; otherwise completion
				// is reported here.
				if (callback != null && !takesCallback)
					callback.onCompleted(new GregorianCalendar(), result);
				return result;
			} catch (InvocationTargetException ite) {
				Throwable t = ite.getTargetException();
				// With a callback, the failure goes to onAborted and nothing is thrown.
				if (callback != null) {
					callback.onAborted(new GregorianCalendar(), t.toString());
					return null;
				}
				// An ActionFailureException from the method passes unchanged; anything else is
				// wrapped with the method name.
				if (t instanceof ActionFailureException)
					throw (ActionFailureException) t;
				throw new ActionFailureException(methodName + " failed: " + t);
			} catch (IllegalAccessException iae) {
				// An inaccessible method ends the search, and the request is refused below.
				break;
			}
		}
		// Reached when no form has a method, or the method found could not be accessed.
		String reason = getClass().getName() + " does not perform " + action;
		if (callback != null) {
			callback.onRefused(new GregorianCalendar(), reason);
			return null;
		}
		throw new ActionFailureException(reason);
	}

	/**
	 * A public method of that name whose parameters take the arguments (a null argument fits any
	 * parameter; the callback fits ActionStatusCallback).
	 */
	private Method findMethod(String name, Object[] args) {
		// getMethods lists only public methods, inherited ones included, in no fixed order. Two
		// overloads fitting the same arguments may be chosen either way.
		Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			// Methods declared in this class or its superclasses are skipped, so only a subclass
			// method can perform an action.
			if (!methods[i].getName().equals(name)
					|| methods[i].getDeclaringClass().isAssignableFrom(ActionMethodRequestHandler.class))
				continue;
			Class[] types = methods[i].getParameterTypes();
			if (types.length != args.length)
				continue;
			boolean match = true;
			for (int j = 0; j < types.length && match; j++) {
				// A null argument, such as an absent properties map, fits any object parameter, so
				// any method of the right name and arity may match.
				if (args[j] == null)
					match = !types[j].isPrimitive();
				else
					match = types[j].isInstance(args[j]);
			}
			if (match)
				return methods[i];
		}
		return null;
	}
}
