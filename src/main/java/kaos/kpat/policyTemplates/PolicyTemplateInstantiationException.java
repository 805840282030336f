package kaos.kpat.policyTemplates;

/**
 * Thrown when the policy template factory cannot make a template.
 */
public class PolicyTemplateInstantiationException extends Exception {

    public PolicyTemplateInstantiationException(String message) {
        super(message);
    }
}
