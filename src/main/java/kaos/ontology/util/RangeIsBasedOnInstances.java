/*
 * Checked exception with an optional diagnostic message and a fixed serialization version, holding
 * no other state.
 */
package kaos.ontology.util;

public class RangeIsBasedOnInstances extends Exception {
	
	private static final long serialVersionUID = 1L;

	public RangeIsBasedOnInstances() {
		super();
	}

	/** Constructor with diagnostic string */
	public RangeIsBasedOnInstances(String diagnosticString) {
		super(diagnosticString);
	}
}
