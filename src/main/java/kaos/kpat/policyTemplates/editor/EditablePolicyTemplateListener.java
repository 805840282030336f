package kaos.kpat.policyTemplates.editor;

import kaos.kpat.policyTemplates.PolicyTemplate;

/**
 * Notified by an EditablePolicyTemplate of each change to it.
 */
public interface EditablePolicyTemplateListener {

    public void changeInName(String newName);

    public void changeInDescription(String newDescription);

    public void changeAddedSubtemplate(PolicyTemplate pt);

    public void changeRemovedSubtemplate(PolicyTemplate pt);

    public void changeAddedTemplateComponent(TemplateComponent tc);

    public void changeAddedTemplateComponent(int index, TemplateComponent tc);

    public void changeRemovedTemplateComponent(TemplateComponent tc);
}
