/*
 * Stand-in for com.nexes.wizard.WizardPanelDescriptor (the wizard dialog sample of the Java
 * Swing article "Creating Wizard Dialogs with Java Swing"; not served by a registry), written
 * from its callers in kaos.kpat.policyTemplates.HTPolicyWizard. One panel of a Wizard: its
 * identifier, its component, and the panels before and after it.
 */
package com.nexes.wizard;

import java.awt.Component;

import javax.swing.JPanel;

public class WizardPanelDescriptor {

    /** The "next panel" of the last panel: the wizard finishes there. */
    public static final Object FINISH = new Object() {
        public String toString() {
            return "FINISH";
        }
    };

    private Object _identifier;
    private Component _component;
    private Wizard _wizard;

    public WizardPanelDescriptor() {
        this("DEFAULT_PANEL_IDENTIFIER", new JPanel());
    }

    public WizardPanelDescriptor(Object id, Component panel) {
        _identifier = id;
        _component = panel;
    }

    public final Component getPanelComponent() {
        return _component;
    }

    public final void setPanelComponent(Component panel) {
        _component = panel;
    }

    public final Object getPanelDescriptorIdentifier() {
        return _identifier;
    }

    public final void setPanelDescriptorIdentifier(Object id) {
        _identifier = id;
    }

    final void setWizard(Wizard w) {
        _wizard = w;
    }

    public final Wizard getWizard() {
        return _wizard;
    }

    public final WizardModel getWizardModel() {
        return _wizard.getModel();
    }

    /** The identifier of the next panel, FINISH after the last, null while Next is not allowed. */
    public Object getNextPanelDescriptor() {
        return null;
    }

    /** The identifier of the previous panel, null if there is none. */
    public Object getBackPanelDescriptor() {
        return null;
    }

    public void aboutToDisplayPanel() {
    }

    public void displayingPanel() {
    }

    /** Called before the wizard leaves this panel for the panel nextPanelId (or FINISH). */
    public void aboutToHidePanel(Object nextPanelId) {
    }
}
