/*
 * Shows a context menu over a display component that lists template component references by label,
 * and binds the chosen one to the template and the component's current possible values. The
 * constructor registers the controller as a mouse listener on the component. Each popup trigger
 * rebuilds the menu from the shared reference list. A chosen item is mapped back to a reference by
 * its position, so the menu order and the list order must match between showing the menu and
 * picking an item.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;

/**
 * This class when constructed detects when a request for a popup menu takes place and will create a menu with all of the
 *  known TemplateComponentReferences.
 *  
 *
 */
public class PopupBindingMenuController extends MouseAdapter implements ActionListener {
   
    private EditablePolicyTemplate _template;
    
    private ReferenceableTemplateComponent _rtc;
   
    /**
     * Shared list of references; createPopup builds one item per element in this order, and
     * actionPerformed indexes into it by item position.
     */
    private List _refs;
    
    private JPopupMenu _popup;
   
    PopupBindingMenuController(Component componentOfInterest, 
                               ReferenceableTemplateComponent rtc, 
                               List refs,
                               EditablePolicyTemplate template) {

        componentOfInterest.addMouseListener(this);

        _template = template;
        _rtc = rtc;
        _refs = refs;
    }

    /**
     * Both press and release are checked because the popup trigger arrives on press on some
     * platforms and on release on others.
     */
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            createPopup();
            // With no references the menu would be empty, so nothing is shown.
            if (_popup.getComponentCount() == 0) {
                return;
            }
            _popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    private void createPopup() {
        // A fresh menu on every trigger, so the items match the list's contents at that moment.
        _popup = new JPopupMenu();
        
        //build up list of available components
        Iterator it = _refs.iterator();
        while (it.hasNext()) {
            TemplateComponentReference ref = (TemplateComponentReference) it.next();
            JMenuItem item = new JMenuItem(ref.getLabel());
            item.addActionListener(this);
            _popup.add(item);
        }
    }

    public void actionPerformed(ActionEvent arg0) {
        try {
            Component source = (Component) (arg0.getSource());
            Component all[] = _popup.getComponents();
            int index = 0;
            // Finds the clicked item's position; item i was built from element i of _refs.
            while (index < all.length && source != all[index])
                index++;
            
            TemplateComponentReference ref = (TemplateComponentReference) _refs.get(index);
            // Each pick adds a further binding. When the reference is a
            // ReferenceableTemplateComponent, addBinding takes the binding back and throws
            // IntersectionEmptyXcp if no possible value would remain in common.
            ref.addBinding(new TemplateComponentBinding(_template, _rtc.getPossibleValues()));
        } catch(IntersectionEmptyXcp xcp) {
            throw new RuntimeException("Unimplemented Handler");
        }
    }
}
