/*
 * A Swing panel that carries one editable policy template, fixed at construction.
 */
package kaos.kpat.policyTemplates.editor;

import javax.swing.JPanel;

class PanelForEditablePolicyTemplate extends JPanel {
    final public EditablePolicyTemplate template;

    /**
     * No null check, so a null template is stored as given.
     */
    public PanelForEditablePolicyTemplate(EditablePolicyTemplate template) { this.template = template; }
}
