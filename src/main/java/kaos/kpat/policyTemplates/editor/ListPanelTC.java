/*
 * Template component that shows its possible values in a ListPanel and keeps its selected values
 * in step with that list. getDisplayComponent builds the panel from the user-friendly strings of
 * the possible values, registers itself as listener on the list model and then loads the current
 * selection. Every later change to the model is turned back into TemplateComponentValue objects by
 * matching those strings. handleDisplayComponentSelectionChange reloads a panel from the current
 * selection.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

public class ListPanelTC extends ReferenceableTemplateComponent
        implements ListDataListener {
    
    public ListPanelTC() {
        _inclusive = true;
    }
    
    public String getTypeLabelString() {
        return "List";
    }
    
    public Component getDisplayComponent(PolicyTemplate template) {
        List values = new ArrayList();
        for (Iterator it=getPossibleValues().iterator(); it.hasNext();) {
            TemplateComponentValue tcv = (TemplateComponentValue)it.next(); 
            values.add(tcv.getUserFriendlyString());
        }
        
        ListPanel panel = new ListPanel();
        panel.setPossibleValues(values);
        
        // Registered before the selection is loaded, so loading fires add events that write the
        // same selection straight back through contentsChanged.
        panel.addListDataListener(this);
        setSelectedValues(panel);
        
        addBindingPopupToDisplayComponent(panel._list, template);
        
        addDisplayComponent(panel);
        
        return panel;
    }
    
    protected void handleDisplayComponentSelectionChange(Component component) {
        setSelectedValues((ListPanel)component);
    }

    /**
     * Both lists are passed as user-friendly strings, the form the panel stores and compares.
     */
    private void setSelectedValues(ListPanel panel) {
        List values = new ArrayList();
        for (Iterator it=getSelectedValues().iterator(); it.hasNext();) {
            TemplateComponentValue tcv = (TemplateComponentValue)it.next(); 
            values.add(tcv.getUserFriendlyString());
        }
        
        List possible = new ArrayList();
        for (Iterator it=getPossibleValues().iterator(); it.hasNext();) {
            TemplateComponentValue tcv = (TemplateComponentValue)it.next(); 
            possible.add(tcv.getUserFriendlyString());
        }
        
        panel.setSelectedValues(values, possible);
    }
    
    public void contentsChanged(ListDataEvent e) {
        List values = new ArrayList();
        ListModel model = (ListModel)e.getSource();
        // Walks the possible values in order and keeps those whose string is in the model, so the
        // new selection follows possible-value order, not list order; for example possible [A, B,
        // C] with a list of "C", "A" gives [A, C].
        for (Iterator it=getPossibleValues().iterator(); it.hasNext();) {
            TemplateComponentValue tcv = (TemplateComponentValue)it.next();
            String value = tcv.getUserFriendlyString();
            if (contains(model, value))
                values.add(tcv);
        }
        
        setSelectedValues(values);
    }
    
    /**
     * Additions and removals both trigger a full recomputation of the selection.
     */
    public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
    }
    
    public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
    }
    
    private static boolean contains(ListModel model, Object value) {
        // Linear scan using equals; value must not be null.
        for (int i=0; i<model.getSize(); i++)
            if (value.equals(model.getElementAt(i)))
                return true;
        return false;
    }
 
}
