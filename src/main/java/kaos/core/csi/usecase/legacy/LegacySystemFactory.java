package kaos.core.csi.usecase.legacy;

public class LegacySystemFactory {
	/**
	 * The system returned by this factory is either the 
	 * raw legacy system or an Ontology-based policy-enforcing version of the same
	 * system.  The enforcing system (KAoSWrappedLegacySystem) is returned
	 * unless the system property use.old.legacy.system is set, in which case
	 * the raw legacy system is returned.
 	 *
	 */
	public static LegacySystem getLegacySystem(String[] args) throws Exception {
		// Any value, even an empty string, selects the unenforced system; only the property's
		// presence matters.
		String p = System.getProperty("use.old.legacy.system");
		// A new unwrapped instance is returned on each call, with no KAoS registration and no
		// policy check.
		if(p!=null) return new LegacySystemImpl();
		else return KAoSWrappedLegacySystem.getInstance(args);
	}
}
