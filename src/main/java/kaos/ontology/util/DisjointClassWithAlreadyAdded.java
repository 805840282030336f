package kaos.ontology.util;

/**
 * Checked exception for when a class is disjoint with one already added.
 */
public class DisjointClassWithAlreadyAdded extends Exception{
    /**
     * Leaves the detail message unset, so getMessage() on this one returns null.
     */
    public DisjointClassWithAlreadyAdded() {
        super();
    }

    /** Constructor with diagnostic string */
    public DisjointClassWithAlreadyAdded(String diagnosticString) {
        super(diagnosticString);
    }
}
