/*
 * Test observer that watches one robot. The constructor prefixes the given name with the URN
 * prefix, builds an ID, gets an observer manager on the tcp transport and registers for four
 * update types. Each update received through update is printed, and main then parks the thread so
 * that callbacks can keep arriving.
 */
package kaos.core.csi.testing;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.ObserverManager;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.robots.ontology.RobotActionConcepts;

/**
 * A test class
 */
public class Observer extends Test implements KAoSObserver {


    public static String[] UPDATE_TYPES =
            {RobotActionConcepts.Movement(),
             RobotActionConcepts.SonarContact(),
             RobotActionConcepts.DetectedObject(),
             RobotActionConcepts.SearchArea()};

    public static String NAME_PREFIX = "urn:KAoS#";

    private ObserverManager _observerMgr;
    private String _id;
    private String _observable;

    public Observer(String observable) {
        _observable = NAME_PREFIX + observable;
        // For example, "bot1" gives an ID like "id 123 at ... for urn:KAoS#bot1", which getID
        // returns.
        _id = getUniqueID() + " for " + _observable;

        try {
            _observerMgr = ObserverManagerImpl.getInstance(KAOS_TRANSPORT, _id);
        } catch (Exception ex) {
            // A failed manager lookup is rethrown unchecked, so construction stops before any
            // registration.
            throw new RuntimeException(ex);
        }

        register();
    }


    public void register() {
        outnnl("Registering... ");
        try {
            // An exception ends the loop, leaving later types unregistered, and "registered." is
            // printed either way; the condition argument is always null.
            for (int i = 0; i < UPDATE_TYPES.length; i++) {
                _observerMgr.registerObserver(this, UPDATE_TYPES[i], null, _observable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        out("registered.");
    }


    public void deregister() {
        outnnl("Deregistered... ");
        try {
            for (int i = 0; i < UPDATE_TYPES.length; i++) {
                _observerMgr.deregisterObserver(this, UPDATE_TYPES[i], null, _observable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        out("deregistered.");
    }


    // KAoSObserver
    public void update(String observableID, String updateType, Object updateCondition, Object update) {
        out(observableID + " " + updateType + " " + update);
    }

    // KAoSObserver
    public String getID() {
        return _id;
    }


    public static void main(String[] args) {
        if (args.length == 0)
            fail("Specify a robot to be observed.");

        new Observer(args[0]);

        slumber();
    }

}
