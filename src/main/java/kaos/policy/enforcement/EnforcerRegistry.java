package kaos.policy.enforcement;

import java.util.Hashtable;

/**
 *  A central registry for associating action classes with enforcers
 *
 */
public class EnforcerRegistry {

    private static Hashtable _Enforcers;

    public static String getEnforcerForAction(String actionType) {

	// The table is built on the first lookup. An action type that is not listed returns null.
	if (_Enforcers == null) {
	    _Enforcers = new Hashtable();

	    // Hash for each action type name an enforcer class name.

	    _Enforcers.put
		("http://ontology.coginst.uwf.edu/Action.daml#CommunicationAction",
		 "edu.uwf.kaos.coabsgrid.KAoSGridEnforcer");
	}

	return (String)_Enforcers.get(actionType);
    }

    private EnforcerRegistry() {
    }
}
