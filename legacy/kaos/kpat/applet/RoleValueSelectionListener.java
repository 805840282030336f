/*
 * Handles the choice of the first path in the role-value map dialog. It copies the chosen item's
 * path and range into the dialog, updates the button label and dialog size, then decides whether
 * the current second-path choice can stay. If the new range is disjoint from the second range, or
 * disjointness cannot be determined, the second choice is cleared and the second-path menu is
 * rebuilt with one submenu per action type, holding one RoleValueMenu per target class
 * description, limited by the first path's range.
 */
package kaos.kpat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;

import kaos.ontology.repository.TargetClassDescription;

class RoleValueSelectionListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.RoleValueMapDialog dialog;
  private final ClassBuilderUtils.PropertiesPanel panel;

  RoleValueSelectionListener(ClassBuilderUtils.PropertiesPanel.RoleValueMapDialog dialog,
                              ClassBuilderUtils.PropertiesPanel panel) {
    this.dialog = dialog;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {

    ClassBuilderUtils.PropertiesPanel.RoleValueMenuItem item =
      (ClassBuilderUtils.PropertiesPanel.RoleValueMenuItem)ae.getSource();
    dialog._firstPathV = item.getPath();
    dialog._firstPathRange = item.getRange();
    dialog._firstPathBtn.setText(dialog.getPathStr(dialog._firstPathV));
    dialog.setSize(dialog.getPreferredSize()); // recompute to accomodate
                                               // path change
    boolean reinitSecondPropMenu = true;
    // When no second range has been chosen yet, the menu is always rebuilt.
    if (dialog._secondPathRange!=null) {
      boolean classesDisjoint = true;
      // A failed disjointness query leaves classesDisjoint true, so an error resets the second
      // selection rather than keeping it.
      try {
        classesDisjoint = panel._ontReposServ.areClassesDisjoint(
            dialog._firstPathRange, dialog._secondPathRange);
      } catch (Exception xcp) {
        ClassBuilderUtils._logger.logMessage("areClassesDisjoint", xcp, 2);
      }
      if (classesDisjoint) {
        dialog._secondPathV = new Vector();
        dialog._secondPathRange = null;
        dialog._secondPathBtn.setText("Select...");
      } else {
        // Overlapping ranges keep both the second selection and the existing second-path menu
        // unchanged.
        reinitSecondPropMenu = false;
      }
    }
    if (reinitSecondPropMenu) {
      // Clearing the menu first keeps repeated first-path choices from stacking duplicate
      // submenus.
      dialog._secondPathMenu.removeAll();  // wipe out existing menu
      Iterator keys = dialog._actionTypeTable.keySet().iterator();
      while (keys.hasNext()) {
        String actionType = (String)keys.next();
        JMenu menu = new JMenu(actionType);
        dialog._secondPathMenu.add(menu);
        Vector tcds = (Vector) dialog._actionTypeTable.get(actionType);
        Iterator it = tcds.iterator();
        while (it.hasNext()) {
          TargetClassDescription tcd = (TargetClassDescription) it.next();
          menu.add(new ClassBuilderUtils.PropertiesPanel.RoleValueMenu(
              panel, tcd, dialog._secondPathSelectedListener, actionType,
              dialog._firstPathRange));
        }
      }
    }
  }
}
