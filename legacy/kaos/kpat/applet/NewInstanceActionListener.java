/*
 * Handles a new-instance menu action on a properties panel by opening a creation dialog for the
 * item's target class and, once confirmed, registering the built instance. It finds and caches the
 * enclosing JFrame, shows the dialog beside the panel, then loads the instance ontology into the
 * repository service and adds the instance as a target row. After that it disables the class menu
 * of the owning target-class menu and marks every target instance menu for re-initialisation so
 * they can pick up the new instance.
 */
package kaos.kpat.applet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JFrame;

import kaos.ontology.util.KAoSInstanceBuilderImpl;

class NewInstanceActionListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.NewInstanceMenuItem menuItem;
  private final ClassBuilderUtils.PropertiesPanel panel;

  NewInstanceActionListener (ClassBuilderUtils.PropertiesPanel.NewInstanceMenuItem menuItem,
                             ClassBuilderUtils.PropertiesPanel panel) {
    this.menuItem = menuItem;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {

    // The frame is looked up by walking up the parent chain until a JFrame or null is reached, and
    // the result is cached on the panel; if no JFrame ancestor exists, null is cached and the walk
    // runs again on the next action.
    if (panel._frame==null) {
      Component parent;
      for (parent = panel.getParent() ; ;
          parent = parent.getParent()) {
        if (parent==null) break;
        if (parent instanceof JFrame) break;
      }
      panel._frame = (JFrame)parent;
    }
    ClassBuilderUtils.NewInstanceDialog dlg =
      new ClassBuilderUtils.NewInstanceDialog(panel._frame,
                                              panel._ontQueryServ,
                                              panel._ontReposServ,
                                              panel._xmlRepository,
                                              menuItem._tcd.getTargetClassName());
    dlg.setLocation(panel.getLocationOnScreen());
    int selection = dlg.showDlg();
    // Only a return of 1 from showDlg counts as confirmation; any other value leaves the panel
    // unchanged.
    if (selection == 1) {

      KAoSInstanceBuilderImpl result = dlg.getResult();
      try {
        // The ontology is loaded before the row is added, so if loading throws, the catch skips
        // both the row and the menu updates.
        panel._ontReposServ.loadOntology(result.getInstanceOntModel(),false);
        // The second Boolean is the flag TargetActionListener fills from _isClass, so false here
        // records the new target as an instance rather than a class.
        panel._targetTableModel.addTarget(menuItem._tcd.getTargetRoleName(),
                                          result.getInstanceName(),
                                          result.getClassName(),
                                          new Boolean(false),
                                          new Boolean(false),
                                          panel._resType);
        menuItem._tcdMenu.setClassMenuEnabled(false);
        Iterator it = panel._targetInstanceMenus.iterator();
        while (it.hasNext()) {
          ClassBuilderUtils.PropertiesPanel.TargetInstanceMenu menu =
            (ClassBuilderUtils.PropertiesPanel.TargetInstanceMenu) it.next();
          menu.needsReInit();
        }
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
  }
}
