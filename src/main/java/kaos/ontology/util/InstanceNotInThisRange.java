package kaos.ontology.util;

/**
 * Checked exception for when an instance is not in the range of the property.
 */
public class InstanceNotInThisRange extends Exception{
    /**
     * Leaves the detail message unset, so getMessage() returns null.
     */
    public InstanceNotInThisRange() {
        super();
    }

    /** Constructor with diagnostic string */
    public InstanceNotInThisRange(String diagnosticString) {
        super(diagnosticString);
    }
}
