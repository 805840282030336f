package kaos.kpat.policyTemplates;

import java.util.List;

/**
 * A template component that other components can bind to; its possible values are
 * the intersection of the values of all its bindings.
 * Implemented by editor.ReferenceableTemplateComponent.
 */
public interface TemplateComponentReference {

    public String getLabel();

    public void addBinding(TemplateComponentBinding binding) throws IntersectionEmptyXcp;

    public void removeBinding(TemplateComponentBinding binding);

    public List getBindings();

    public List getPossibleValues();

    public List getSelectedValues();

    public void setSelectedValues(List values);
}
