package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shows a popup menu of the given items on the component's popup trigger; each item
 * reports to the listener with its text as the action command.
 */
public class PopupMenuController extends MouseAdapter {

    private ActionListener _listener;

    private String[] _items;

    public PopupMenuController(Component componentOfInterest, ActionListener listener, String[] items) {
        componentOfInterest.addMouseListener(this);
        _listener = listener;
        _items = items;
    }

    public void setMenuItems(String[] items) {
        _items = items;
    }

    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger() && _items != null && _items.length > 0) {
            JPopupMenu popup = new JPopupMenu();
            for (int i = 0; i < _items.length; i++) {
                JMenuItem item = new JMenuItem(_items[i]);
                item.setActionCommand(_items[i]);
                item.addActionListener(_listener);
                popup.add(item);
            }
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
