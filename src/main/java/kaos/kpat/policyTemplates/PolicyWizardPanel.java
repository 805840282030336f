package kaos.kpat.policyTemplates;

import java.util.Map;

/**
 * This interface should be implemented by all HTPolicyWizard panels.
 *
 */
public interface PolicyWizardPanel {
	/**
	 * Called when this panel is selected/navigated to.
	 * @return the state of the panel.  A "panelID" key should be defined whose value
	 * is a constant String.  This is used to look up the corresponding panel that
	 * knows how to establish its state.
	 */
	Map<String, String> getState();
	
	/**
	 * Sets the state of this panel.  The format of state should be the same as the
	 * format returned by {@link #getState()}.
	 * @param state
	 */
	void setState(Map<String, String> state);
	
    /**
     * Sets the previous panel to display.
     * @param prevID
     */
    void setPreviousPanelID(Object prevID);
    
    /**
     * Sets the next panel to display.
     * @param nextID
     */
    void setNextPanelID(Object nextID);


}
