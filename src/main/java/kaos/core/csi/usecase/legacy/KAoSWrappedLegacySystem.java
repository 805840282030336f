package kaos.core.csi.usecase.legacy;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.KAoSActor;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.TransportImpl;
import kaos.core.csi.registration.Property;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActionConcepts;

/**
 * Wraps the raw legacy system as a KAoS actor; every actor method delegates to _kaosActor, which
 * init() creates, so none of them may be called before init() has run.
 */
public class KAoSWrappedLegacySystem extends LegacySystemImpl implements KAoSActor{
	private static LegacySystemEnforcerImpl instance;
	private static boolean initialized = false;
	
	protected KAoSActorImpl _kaosActor;

	/**
	 * @return
	 * @throws Exception
	 * See the 'init()'
	 */
	public static LegacySystem getInstance(String[] args) throws Exception {
		// Lazy singleton with no synchronization; concurrent first calls could each run
		// initialize() and register twice. Args passed after the first call are ignored.
		if (initialized) return instance;
		else initialize(args);
		// Set only after initialize() returns, so a failed initialization throws and the next call
		// retries it.
		initialized = true;
		return instance;
	}

	
	private static void initialize(String[] args) throws Exception {
		// The enforcer is what callers receive; the wrapped system is reachable only through it,
		// so every legacyAction request passes a policy check first.
		instance = new LegacySystemEnforcerImpl(
			"LegacySystem",
			LegacySystemActionConcepts.LegacySystemAction());
		KAoSWrappedLegacySystem theLegacySystem = new KAoSWrappedLegacySystem();
		theLegacySystem.init(args);
		// Until this runs the enforcer has no target and its actions return false.
		instance.setControlledLegacySystem(theLegacySystem);
	}

	protected KAoSWrappedLegacySystem() {}

	/**
	 * @param args
	 * @throws Exception
	 * This actor's identity is "LegacySystem".  This is hardcoded, since we assume
	 * that the Legacy System is singular. It is totally passive -- meaning that it must be 
	 * told to do things through the call to the actor's legacyAction method.
	 * Invocation parameters should include -transport and 
	 *       -domains (a comma separated list, so don't put any spaces inside the list).
	 * Domains may also be given via the system property kaos.core.domainNames.
	 */
	private void init(String[] args) throws Exception {
		String transportName = null;
		Vector domains = null;
		// Arguments are scanned left to right; a later -transport or -domains overrides an earlier
		// one.
		if (args.length > 0) {
			for (int nextarg = 0; nextarg < args.length; nextarg++) {
				//===============================
				if (args[nextarg].equalsIgnoreCase("-transport")) {
					//===============================
					if (nextarg + 1 < args.length)
						transportName = args[++nextarg];
					else {
						System.out.println("\n\t**** Must specify Agent transport with -transport");
						// Thrown without a message; the printed line above is the only
						// explanation.
						throw new Exception();
					}
					//===============================
				} else if (args[nextarg].equalsIgnoreCase("-domains")) {
					//===============================
					if (nextarg + 1 < args.length) {
						// The list value is read but nextarg is not advanced, so the loop also
						// visits the list itself; it matches neither flag and is skipped.
						String dm = args[nextarg + 1];
						domains = new Vector();
						// Splits on commas only, so spaces stay inside names: "-domains A, B"
						// yields "A" and " B".
						StringTokenizer st = new StringTokenizer(dm, ",");
						while (st.hasMoreTokens()) {
							domains.add(st.nextToken());
						}
					}
				}
			}
		}

		//=================================================
		// Checking to see if domain names were specified
		//=================================================
		if (domains == null) {
			domains = new Vector();
			String dns = System.getProperty("kaos.core.domainNames");
			if (dns != null) {
				StringTokenizer st = new StringTokenizer(dns, ",");
				while (st.hasMoreTokens()) {
					domains.addElement(st.nextToken());
				}
			}
		}
		// Also reached when -domains or the property gave only commas, e.g. ",,", which yields no
		// tokens.
		if (domains.isEmpty()) {
			domains.add("TestDomain");
			System.out.println(
				" <>    Warning: No Domain Names specified, using default: "
					+ domains);
		}
		//===============================
		// DEFINE RESOURCE
		//===============================
		Transport resource = new TransportImpl();
		// transportName stays null when -transport was not given; it is passed on as is.
		resource.setName(transportName);
		// The name is fixed to "LegacySystem" because only one legacy system is assumed.
		_kaosActor = new KAoSActorImpl(null, "LegacySystem", domains, resource);
		// Registration happens during construction, so getInstance() blocks until KAoS
		// registration finishes or throws.
		_kaosActor.registerWithKAoS();

	}

	public String getConceptMappingName() {
		return _kaosActor.getConceptMappingName();
	}

	public List getDomainNames() {
		return _kaosActor.getDomainNames();
	}

	public String getGUID() {
		return _kaosActor.getGUID();
	}

	public String getName() {
		return _kaosActor.getName();
	}

	public Map getEntityOntologicalTypes() {
		return _kaosActor.getEntityOntologicalTypes();
	}

	public Set<String> getEntityOntologicalTypeNames() {
		return _kaosActor.getEntityOntologicalTypeNames();
	}

	public boolean isGuarded() {
		return _kaosActor.isGuarded();
	}

	public boolean isRegistered() {
		return _kaosActor.isRegistered();
	}

	public void setRegistered(boolean r) {
		_kaosActor.setRegistered(r);
	}

	public List getCapabilities() {
		return _kaosActor.getCapabilities();
	}
	
	@Override
	public Hashtable getProperties() {
		return  _kaosActor.getProperties();
	}
	/**
	 * Returns the property with the given alias if such one was registered with the actor.
	 * @param alias The alias of the property to be retrieved
	 * @return The Property object with the given alias if there is such a property among
	 * the Actors defined properties. <code>null</code> is returned otherwise.
	 */
    public Property getProperty(String alias) {
    	return _kaosActor.getProperty(alias);
    }
    
    
    /* (non-Javadoc)
     * @see kaos.core.csi.KAoSActor#getPropertyValue(kaos.core.csi.registration.Property)
     */
    public Object getPropertyValue(Property prop) {
    	return _kaosActor.getPropertyValue(prop);
    }
    
	public void sendMessage(Serializable msg, KAoSActor destination)
		throws NotLocatableException, TransportFailure {
		_kaosActor.sendMessage(msg, destination);
	}
	
	public void receiveMessage(Serializable msg, KAoSActor src) {
		// Incoming actor messages are only printed; the system is passive and acts solely on
		// legacyAction calls.
		System.out.println("\nReceived: "+msg+"\nfrom: "+src);
	}
	
	public void receiveMessage(TransportMessage msg) {
	}
	public List getTransports() {
		return _kaosActor.getTransports();
	}
	public Transport getTransport(String name) {
		return _kaosActor.getTransport(name);
	}
	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}
}
