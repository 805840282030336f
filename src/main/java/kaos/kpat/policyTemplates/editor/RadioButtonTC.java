package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

/**
 * This is a radio button <b>Referencable Template Component</b>.  The people who are copying glossery should pay attention.
 */
public class RadioButtonTC extends ReferenceableTemplateComponent implements ActionListener {

	/**
	 * Also the prefix of default labels, so the first radio component gets "Radio" followed by the
	 * shared counter value.
	 */
	public String getTypeLabelString() {
		return "Radio";
	}

	/**
	 * In this particular implementation of getDisplayComponent the returned JPanel has on it a list
	 * of JRadioButtons, one for each possible value of this templateComponent.  The actionCommand on
	 * each JRadioButton is the user friendly string of its value.
	 */
	public Component getDisplayComponent(PolicyTemplate template) {
		JPanel pan = new JPanel();
		pan.setLayout(new BoxLayout(pan,BoxLayout.Y_AXIS));
		
		ButtonGroup bg = new ButtonGroup();
		String selectedValue;
		// Only the first selected value is used, since a radio group can show at most one
		// selection.
		if(getSelectedValues().size() > 0) {
			selectedValue = ((TemplateComponentValue)getSelectedValues().get(0)).getUserFriendlyString();
		}
		else {
			selectedValue = null;
		}
		
		for(Iterator iter = getPossibleValues().iterator(); iter.hasNext();) {
			
			// Buttons are matched to values by their user friendly string, so two values with
			// equal strings cannot be told apart.
			String nextString = ((TemplateComponentValue)iter.next()).getUserFriendlyString();
			
			JRadioButton jrb = new JRadioButton(nextString);
			jrb.setActionCommand(nextString);
			jrb.addActionListener(this);
			bg.add(jrb);
			pan.add(jrb);
			
			// When nothing is selected, selectedValue is null and equals always returns false, so
			// no button starts selected.
			if(nextString.equals(selectedValue)) {
				jrb.setSelected(true);
			}
		}

		// The popup must be attached before registration; the panel is tracked weakly so it can be
		// collected once the caller drops it.
		addBindingPopupToDisplayComponent(pan,template);
		addDisplayComponent(pan);
		return pan;
	}

	/**
	 * It should NOT be possible for the templateComponentValue corresponding to the actionCommand to be null
	 */
	public void actionPerformed(ActionEvent e) {
		String desiredString = e.getActionCommand();

		for (Iterator iter = getPossibleValues().iterator(); iter.hasNext();) {
			TemplateComponentValue tcv = (TemplateComponentValue) iter.next();
			// If several values share the string, the last match wins the selection.
			if(desiredString.equals(tcv.getUserFriendlyString())) {
				List desiredSelection = new ArrayList();
				desiredSelection.add(tcv);
				this.setSelectedValues(desiredSelection);
			}
		}
	}

    /**
     * Assumes every child of the panel is a JRadioButton, as built by getDisplayComponent; any
     * other child causes a ClassCastException.
     */
    protected void handleDisplayComponentSelectionChange(Component jp) {
    	List selectedValues = getSelectedValues();
    	String selectedString;
    	if(selectedValues.size() > 0) {
    		selectedString = ((TemplateComponentValue) selectedValues.get(0)).getUserFriendlyString();
    	}
    	else {
    		selectedString = null;
    	}
    	
        Component components[] = ((JPanel) jp).getComponents();
        for (int i = 0; i < components.length; i++) {
            JRadioButton jb = (JRadioButton) components[i];
            // A null selectedString leaves every button deselected.
            jb.setSelected(jb.getText().equals(selectedString));
        }

        jp.revalidate();
        jp.repaint();
    }

}
