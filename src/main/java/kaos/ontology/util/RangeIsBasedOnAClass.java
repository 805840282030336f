/*
 * Checked exception with an optional diagnostic message and no further state.
 */
package kaos.ontology.util;

public class RangeIsBasedOnAClass extends Exception{
    public RangeIsBasedOnAClass() {
        super();
    }

    /** Constructor with diagnostic string */
    public RangeIsBasedOnAClass(String diagnosticString) {
        super(diagnosticString);
    }
}
