/*
 * Checked exception with an optional diagnostic message and a fixed serialization version; it
 * holds no other state.
 */
package kaos.ontology.util;

public class ValueNotSet extends Exception{
	private static final long serialVersionUID = 7784394327465232334L;

    public ValueNotSet() {
        super();
    }

    /** Constructor with diagnostic string */
    public ValueNotSet(String diagnosticString) {
        super(diagnosticString);
    }
}
