/*
 * Opens the role-value map dialog for a target class description menu after locating and caching
 * the enclosing frame. A confirmed map whose two paths share their first step is shortened to the
 * part after that step and added to the panel's target table; any other map is handed to the
 * coordinator as a peer map.
 */
package kaos.kpat.applet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JFrame;

import kaos.ontology.roleValueMap.KAoSRoleValueMap;

class RoleValueMapActionListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.TCDMenu menu;
  private final ClassBuilderUtils.PropertiesPanel panel;

  RoleValueMapActionListener(ClassBuilderUtils.PropertiesPanel.TCDMenu menu,
                             ClassBuilderUtils.PropertiesPanel panel) {
    this.menu = menu;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {
    if (panel._frame==null) {
      Component parent;
      for (parent = panel.getParent() ; ;
          parent = parent.getParent()) {
        if (parent==null) break;
        if (parent instanceof JFrame) break;
      }
      panel._frame = (JFrame)parent;
    }
    // With a coordinator, the table of action types comes from it; without one, a single-entry
    // table maps the panel's ontological type, or "" when that is null, to the panel's own
    // targets, in the action type to Vector-of-descriptions shape that RoleValueSelectionListener
    // iterates.
    Hashtable actionTypeTable = null;
    if (panel._coordinator!=null) {
      actionTypeTable = panel._coordinator.getActionTypeTable();
    } else {
      String type = "";
      if (panel._ontologicalType!=null) {
        type = panel._ontologicalType;
      }
      actionTypeTable = new Hashtable();
      actionTypeTable.put(type, panel._targets);
    }
    ClassBuilderUtils.PropertiesPanel.RoleValueMapDialog dlg = new ClassBuilderUtils.PropertiesPanel.
        RoleValueMapDialog(panel, panel._frame, actionTypeTable, menu._tcd,
                           panel._ontologicalType);
    dlg.setLocation(panel.getLocationOnScreen());
    int sel = dlg.showDlg();
    if (sel==1) {
      KAoSRoleValueMap map = dlg.getRoleValueMap();
      // if the first elements of the paths are the same, treat this as
      // an inside value map
      if (map.getFirstPath().elementAt(0).equals(map.getSecondPath().
          elementAt(0))) {
        // Removing the shared first element makes both paths relative to it; for example, [p, a]
        // and [p, b] become [a] and [b] before being stored.
        map.getFirstPath().removeElementAt(0);
        map.getSecondPath().removeElementAt(0);
        panel._targetTableModel.addRoleValueMap(map);
      } else {
        panel._coordinator.addPeerRVM(map);
      }
    }
  }
}
