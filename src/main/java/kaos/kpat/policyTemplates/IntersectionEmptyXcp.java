package kaos.kpat.policyTemplates;

/**
 * Thrown when a new binding leaves a template component reference with no possible values.
 */
public class IntersectionEmptyXcp extends Exception {

    public IntersectionEmptyXcp() {
        super();
    }

    public IntersectionEmptyXcp(String message) {
        super(message);
    }
}
