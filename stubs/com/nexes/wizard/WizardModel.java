/*
 * Stand-in for com.nexes.wizard.WizardModel (see WizardPanelDescriptor): the panels of a Wizard
 * by identifier, the current one, and the state of the buttons.
 */
package com.nexes.wizard;

import java.util.HashMap;
import java.util.Map;

public class WizardModel {

    private Map<Object, WizardPanelDescriptor> _panels = new HashMap<Object, WizardPanelDescriptor>();
    private WizardPanelDescriptor _current;
    private Wizard _wizard;

    WizardModel(Wizard wizard) {
        _wizard = wizard;
    }

    public WizardPanelDescriptor getCurrentPanelDescriptor() {
        return _current;
    }

    /** The panel registered under the identifier (null if none). */
    public WizardPanelDescriptor getPanel(Object id) {
        return _panels.get(id);
    }

    void registerPanel(Object id, WizardPanelDescriptor descriptor) {
        _panels.put(id, descriptor);
    }

    boolean setCurrentPanel(Object id) {
        WizardPanelDescriptor next = _panels.get(id);
        if (next == null) {
            return false;
        }
        _current = next;
        return true;
    }

    public void setNextFinishButtonText(String text) {
        _wizard.getNextButton().setText(text);
    }

    public void setNextFinishButtonEnabled(boolean b) {
        _wizard.getNextButton().setEnabled(b);
    }

    public void setBackButtonEnabled(boolean b) {
        _wizard.getBackButton().setEnabled(b);
    }
}
