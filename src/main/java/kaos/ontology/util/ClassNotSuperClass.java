package kaos.ontology.util;

/**
 * Checked exception for when a class given as a superclass is not one.
 */
public class ClassNotSuperClass extends Exception{
    /**
     * Leaves the detail message unset, so getMessage() returns null.
     */
    public ClassNotSuperClass() {
        super();
    }

    /** Constructor with diagnostic string */
    public ClassNotSuperClass(String diagnosticString) {
        super(diagnosticString);
    }
}
