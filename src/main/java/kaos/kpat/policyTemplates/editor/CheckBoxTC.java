package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

/**
 * The CheckBoxTC class represents the template component
 * for policy templates that displays items as a set of
 * JCheckBox components.
 *
 */
public class CheckBoxTC extends ReferenceableTemplateComponent implements ActionListener {

    public CheckBoxTC() {
        super();
    }
    
    /**
     * Returns the name of this component type.
     * @return
     */
    public String getTypeLabelString() {
        return "Check";
    }
    
    /**
     * @semantics This creates a check box for each item in the
     * possible values, selects the boxes of the selected values,
     * and adds these components to a container.
     */
    public Component getDisplayComponent(PolicyTemplate template) {

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        Iterator itr = getPossibleValues().iterator();
        while(itr.hasNext()) {
            TemplateComponentValue tcv = (TemplateComponentValue)itr.next();
            String userFriendlyName = tcv.getUserFriendlyString();

            JCheckBox box = new JCheckBox(userFriendlyName);
            // The display name doubles as the action command; actionPerformed uses it to find the
            // matching value, so two values sharing a name cannot be told apart.
            box.setActionCommand(userFriendlyName);
            box.addActionListener(this);
            panel.add(box);
            
            // Selection is matched by display name rather than identity, so any selected value
            // with the same name checks this box.
            Iterator citr = getSelectedValues().iterator();
            while(citr.hasNext()) {
                TemplateComponentValue ctcv = (TemplateComponentValue)citr.next();
                if(userFriendlyName.equals(ctcv.getUserFriendlyString())) {
                    box.setSelected(true);
                }
            }
        }
        
        addBindingPopupToDisplayComponent(panel, template);
        
        addDisplayComponent(panel);

        return (Component)panel;
    }

    /**
     * @semantics This implementation adds or removes the selected item
     * from the set of elements in the template component.  This method
     * assumes that the event source is a check box.  If this isn't
     * the case, then a ClassCastException is thrown.
     */
    public void actionPerformed(ActionEvent ae) {
        JCheckBox box = null;
        String userFriendlyName = null;
        
        Object source = ae.getSource();
        userFriendlyName = ae.getActionCommand();
        box = (JCheckBox)source;

        List selectedValues = null;

        // Only the first possible value whose name matches the command is updated; a command
        // matching no value changes nothing.
        Iterator itr = getPossibleValues().iterator();
        while(itr.hasNext()) {
            TemplateComponentValue tcv = (TemplateComponentValue)itr.next();
            if(userFriendlyName.equals(tcv.getUserFriendlyString())) {
                selectedValues = getSelectedValues();
            
                // The contains checks keep the selected list free of duplicates and make removing
                // an absent value a no-op.
                if(box.isSelected() && !selectedValues.contains(tcv)) {
                    selectedValues.add(tcv);
                }
                else if(!box.isSelected() && selectedValues.contains(tcv)) {
                    selectedValues.remove(tcv);
                }
                setSelectedValues(selectedValues);
                return;
            }
        }
    }

    /**
     * Resets each check box in the panel so that only the boxes of the
     * currently selected values are checked.
     */
    protected void handleDisplayComponentSelectionChange(Component component) {
        
        List selectedValues = getSelectedValues();
        
        JPanel panel = (JPanel)component;
        Component[] comps = panel.getComponents();
        
        for(int c = 0; c < comps.length; c++)  {
            // Every child of the panel is assumed to be a check box; any other child causes a
            // ClassCastException.
            JCheckBox box = (JCheckBox)comps[c];
            box.setSelected(false);
            
            Iterator itr = selectedValues.iterator();
            while(itr.hasNext()) {
                TemplateComponentValue tcv = (TemplateComponentValue)itr.next();
                String userFriendlyName = tcv.getUserFriendlyString();
                if(box.getText().equals(userFriendlyName)) {
                    box.setSelected(true);
                    break;
                }
            }
        }
        
        panel.revalidate();
        panel.repaint();
    }

}
