package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

import kaos.kpat.gui.util.ComponentValue;
import kaos.kpat.policyTemplates.PolicyTemplate;

/**
 * The ComponentTC class represents a template component that
 * presents a copy of any component that has already been created.
 *
 */
public class ComponentTC extends ReferenceableTemplateComponent {

    /**
     * Transient, so it is null after deserialization and recreated on the next getDisplayComponent
     * call.
     */
    private transient JPanel _panel;

    public ComponentTC() {
        super();
        _inclusive = true;
    }

    /**
     * Returns the name of this component type.
     * @return
     */
    public String getTypeLabelString() {
        return "Copy Component";
    }
    
    /**
     * @semantics This places the component of the first possible value
     * into a panel, or empties the panel if there are no possible values.
     */
    public Component getDisplayComponent(PolicyTemplate template) {

        if(_panel == null) {
            _panel = new JPanel();
        }

        List values = getPossibleValues();
        if(values.isEmpty()) {
            _panel.removeAll();
        }
        else {
            ComponentValue cv = (ComponentValue)values.get(0);
            // The panel is cleared and refilled only when the component is not already inside it,
            // which avoids needless removal and relayout.
            if(!_panel.isAncestorOf(cv._component)) {
                _panel.removeAll();
                _panel.add(cv._component);
            }
        }

        return _panel;
    }
    
    public List getSelectedValues() {
        // Every possible value always counts as selected.
        return getPossibleValues();
    }
   
    protected void handleDisplayComponentSelectionChange(Component component) {
    }
}
