package kaos.robots.core;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObservableImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.request.ActionMethodRequestHandler;
import kaos.ontology.vocabulary.ActorConcepts;

/**
 * Base of the robots KAoS commands. A robot registers as a Robot actor, carries out the actions
 * requested of it by its methods of the same name (MoveTo, GetPose, ...), and publishes its
 * updates to the observers registered with it.
 * <p>
 * init takes the options -name N, -transport T (default TCP) and -domains a,b (default
 * TestDomain, or kaos.core.domainNames); -register is accepted for the callers that pass it.
 */
public abstract class KAoSRobotCommandImpl extends ActionMethodRequestHandler implements KAoSObservable {

	protected String _name;
	protected String _transport = "TCP";
	protected Vector<String> _domains;
	protected KAoSObservableImpl _observable;

	public abstract boolean connect();

	public abstract void disconnect();

	public void init(String[] args) {
		// Options are case-insensitive, and a later repeat wins. An option given last with no
		// value is ignored, as are unknown arguments such as -register.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-name") && i + 1 < args.length)
				_name = args[++i];
			else if (args[i].equalsIgnoreCase("-transport") && i + 1 < args.length)
				_transport = args[++i];
			else if (args[i].equalsIgnoreCase("-domains") && i + 1 < args.length)
				_domains = split(args[++i]);
		}
		// -domains wins over kaos.core.domainNames. A property that yields no names, such as ",",
		// falls back to TestDomain.
		if (_domains == null) {
			String names = System.getProperty("kaos.core.domainNames");
			_domains = names == null ? new Vector<String>() : split(names);
			if (_domains.isEmpty())
				_domains.add("TestDomain");
		}
		// A failed connect is only printed. init returns normally and registration can still go
		// ahead.
		if (!connect())
			System.out.println("\n   " + _name + ": unable to connect to the robot!");
	}

	/**
	 * Empty tokens are dropped and nothing is trimmed: "A,,B" gives [A, B], while "A, B" gives [A,
	 * " B"].
	 */
	private static Vector<String> split(String names) {
		Vector<String> v = new Vector<String>();
		StringTokenizer st = new StringTokenizer(names, ",");
		while (st.hasMoreTokens())
			v.add(st.nextToken());
		return v;
	}

	/**
	 * Registers the domains and the robot, under its name (urn:KAoS#name), then takes requests.
	 * @return false (after printing why) when the robot could not register.
	 */
	public boolean registerWithKAoS() {
		try {
			CSIFactory.setCurrentTransport(_transport);
			Registration reg = CSIFactory.getRegistration();
			for (String domain : _domains) {
				// A domain that is already registered is skipped. Any other failure ends the
				// registration and returns false.
				try {
					reg.registerDomain(domain);
				} catch (AlreadyRegisteredException e) {
				}
			}
			myAgentDescription = reg.createKAoSAgentDescription(_name, _name, _domains, _transport, null);
			myAgentDescription.setEntityOntologicalType(ActorConcepts.Robot());
			bindToTransport(myAgentDescription);
			// _observable exists only from here on. registerObserver, deregisterObserver and
			// notify need a successful registerWithKAoS first.
			_observable = new KAoSObservableImpl(myMts, myLocator, myAgentDescription.getEntityNameAsString());
			reg.registerEntity(myAgentDescription, true, false);
			System.out.println("\n   " + _name + ": registered in KAoS as\n " + myAgentDescription);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n   " + _name + ": unable to register with KAoS!");
			return false;
		}
	}

	public void registerObserver(String updateType, Object updateCondition, KAoSObserver observer) {
		_observable.registerObserver(updateType, updateCondition, observer);
	}

	public void deregisterObserver(String updateType, Object updateCondition, KAoSObserver observer) {
		_observable.deregisterObserver(updateType, updateCondition, observer);
	}

	public void notify(String updateType, Object updateCondition, Object update) {
		_observable.notify(updateType, updateCondition, update);
	}
}
