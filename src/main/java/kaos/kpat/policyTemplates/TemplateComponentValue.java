package kaos.kpat.policyTemplates;

import java.io.Serializable;

/**
 * One value a template component can take (a class, an instance, a component ...).
 */
public interface TemplateComponentValue extends Serializable {

    /**
     * @return the text shown to the user for this value
     */
    public String getUserFriendlyString();
}
