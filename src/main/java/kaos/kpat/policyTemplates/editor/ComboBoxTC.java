package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

/**
 * The ComboBoxTC class represents the template component for policy templates
 * that displays items as a JComboBox GUI component.
 *
 */
public class ComboBoxTC extends ReferenceableTemplateComponent implements ActionListener {

    private static String SELECT = "Select...";
    
    public ComboBoxTC() {
        super();
        _inclusive = true;
    }
    
    /**
     * Returns the name of this component type.
     * @return
     */
    public String getTypeLabelString() {
        return "Combo";
    }
    
    /**
     * @semantics This creates a combo box with a leading "Select..." entry
     * followed by an entry for each item in the possible values.
     */
    public Component getDisplayComponent(PolicyTemplate template) {
       
       // One extra slot holds the leading "Select..." entry; with three possible values the array
       // has four items, and values start at index 1.
       String[] items = new String[getPossibleValues().size()+1];
       items[0] = SELECT;

       int index = 1;
       Iterator itr = getPossibleValues().iterator();
       while(itr.hasNext()) {
           TemplateComponentValue tcv = (TemplateComponentValue)itr.next();
           items[index++] = tcv.getUserFriendlyString();
       }
       
       JComboBox box = new JComboBox(items);
       box.addActionListener(this);

       setComboBoxSelection(box);
       
       addBindingPopupToDisplayComponent(box, template);
       addDisplayComponent(box);
       
       return (Component)box;
    }

    /**
     * This implementation registers the selected object with the
     * set of selected values.  This method only expects the selectedItem
     * object to be a String.  No checks are done in any of the methods
     * to ensure that this is the case.
     */
    public void actionPerformed(ActionEvent ae) {
        JComboBox box = null;
        String userFriendlyName = null;
        
        Object source = ae.getSource();
        
        box = (JComboBox)source;
        userFriendlyName = (String)box.getSelectedItem();

        // Choosing "Select..." matches no possible value, so the previous selection is left
        // unchanged.
        Iterator itr = getPossibleValues().iterator();
        while(itr.hasNext()) {
            TemplateComponentValue tcv = (TemplateComponentValue)itr.next();
            if(userFriendlyName.equals(tcv.getUserFriendlyString())) {
                // A fresh single-element list replaces the whole selection, so this component
                // holds at most one selected value.
                List selectedValues = new ArrayList();
                selectedValues.add(tcv);
                setSelectedValues(selectedValues);
                break;
            }
        }
    }

    protected void handleDisplayComponentSelectionChange(Component component) {
        JComboBox box = (JComboBox)component;
        setComboBoxSelection(box);
    }

    private void setComboBoxSelection(JComboBox box) {
        // Only the first selected value is shown; if its name is not among the items, the box
        // keeps its current index.
        if(getSelectedValues().size() > 0) {
            TemplateComponentValue tcv = (TemplateComponentValue)getSelectedValues().
              get(0);
            String userFriendlyName = tcv.getUserFriendlyString();

            for(int c = 0; c < box.getItemCount(); c++) {
                box.getItemAt(c);
                if(userFriendlyName.equals(box.getItemAt(c))) {
                    box.setSelectedIndex(c);
                    break;
                }
            }
        }
        else {
            // An empty selection shows the "Select..." placeholder at index 0.
            box.setSelectedIndex(0);
        }
        box.revalidate();
        box.repaint();
    }
}
