/*
 * Adds the menu item's target value as a row in the panel's target table, flagged as a class or an
 * instance, and then adjusts the owning menu so conflicting choices cannot be made.
 */
package kaos.kpat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TargetActionListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.TargetMenuItem menuItem;
  private final ClassBuilderUtils.PropertiesPanel panel;

  TargetActionListener (ClassBuilderUtils.PropertiesPanel.TargetMenuItem menuItem,
                        ClassBuilderUtils.PropertiesPanel panel) {
    this.menuItem = menuItem;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {
    panel._targetTableModel.addTarget(menuItem._tcd.getTargetRoleName(),
                                      menuItem._targetValue,
                                      menuItem._tcd.getTargetClassName(),
                                      new Boolean(false),
                                      new Boolean(menuItem._isClass),
                                      panel._resType);
    // Choosing a class disables both the instance and class menus, while choosing an instance
    // disables the class menu and only this item, so other instances stay selectable; either way
    // the binding menu is then enabled.
    if (menuItem._isClass) {
      menuItem._tcdMenu.setInstanceMenuEnabled(false);
      menuItem._tcdMenu.setClassMenuEnabled(false);
    } else {
      menuItem._tcdMenu.setClassMenuEnabled(false);
      menuItem.setEnabled(false);
    }
    menuItem._tcdMenu.setBindingMenuEnabled(true);
  }
}
