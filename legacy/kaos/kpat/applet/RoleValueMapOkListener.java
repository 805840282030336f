/*
 * Handles OK in the role-value map dialog by requiring a second path and then building a
 * KAoSRoleValueMap from both path vectors and the relation chosen in the combo box. On success the
 * map is stored in _rvm and the dialog closes with selection 1, which RoleValueMapActionListener
 * checks before reading the map.
 */
package kaos.kpat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import kaos.ontology.roleValueMap.KAoSRoleValueMap;

class RoleValueMapOkListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.RoleValueMapDialog dialog;
  private final ClassBuilderUtils.PropertiesPanel panel;

  RoleValueMapOkListener(ClassBuilderUtils.PropertiesPanel.RoleValueMapDialog dialog,
                          ClassBuilderUtils.PropertiesPanel panel) {
    this.dialog = dialog;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {
    // Only an empty second path blocks OK here; the first path is not checked.
    if (dialog._secondPathV.isEmpty()) {
      JOptionPane.showMessageDialog(dialog, "Please select a value for the " +
          "second property", "Missing Second Property",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    try {
      dialog._rvm = new KAoSRoleValueMap(dialog._firstPathV,
                                         dialog._secondPathV,
                                         (String)dialog._relationBox.
                                         getSelectedItem());
    } catch (Exception xcp) {
      // If construction fails, the dialog stays open so the user can correct the selection.
      xcp.printStackTrace();
      JOptionPane.showMessageDialog(dialog, "Could not build the role-value " +
          "map: " + xcp.getMessage(), "Role-Value Map Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Selection is set only after a map has been built, so a result of 1 always comes with a
    // non-null _rvm.
    dialog._selection = 1;
    dialog.hide();
  }
}
