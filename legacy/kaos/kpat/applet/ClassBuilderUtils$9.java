/*
 * Handles the new-class menu item. It opens a NewClassDialog for the item's target class and, when
 * the dialog is confirmed, loads the built class into the ontology repository and adds it as a
 * target row. The enclosing panel (this$0) supplies the frame, the repository services and the
 * table model, and the frame is looked up once and cached in _frame. Once the row is added, the
 * item's class and instance menus are disabled and every target class menu is flagged to rebuild
 * itself.
 */
package kaos.kpat.applet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JFrame;

import kaos.ontology.util.KAoSClassBuilderImpl;

class ClassBuilderUtils$9 implements ActionListener {
   private final ClassBuilderUtils.PropertiesPanel.NewClassMenuItem menuItem;
   private final ClassBuilderUtils.PropertiesPanel propertiesPanel;

   ClassBuilderUtils$9(ClassBuilderUtils.PropertiesPanel.NewClassMenuItem menuItem, ClassBuilderUtils.PropertiesPanel propertiesPanel) {
      this.menuItem = menuItem;
      this.propertiesPanel = propertiesPanel;
   }

   public void actionPerformed(ActionEvent ae) {
      // The lookup runs only while _frame is null; if no ancestor is a JFrame, the loop ends on
      // null, _frame stays null and the search repeats on the next click.
      if (menuItem.this$0._frame == null) {
         // walk up the component tree to find the enclosing frame
         Component parent = menuItem.this$0.getParent();
         while (parent != null && !(parent instanceof JFrame)) {
            parent = parent.getParent();
         }
         menuItem.this$0._frame = (JFrame)parent;
      }
      ClassBuilderUtils.NewClassDialog dlg = new ClassBuilderUtils.NewClassDialog(menuItem.this$0._frame, menuItem.this$0._ontQueryServ, menuItem.this$0._ontReposServ, menuItem.this$0._xmlRepository, menuItem._tcd.getTargetClassName());
      dlg.setLocation(menuItem.this$0.getLocationOnScreen());
      // Only a showDlg result of 1 continues; any other result discards the dialog without
      // changes.
      if (dlg.showDlg() == 1) {
         KAoSClassBuilderImpl result = dlg.getResult();
         try {
            menuItem.this$0._ontReposServ.loadOntology(result.getOntClass(), false);
            menuItem.this$0._targetTableModel.addTarget(menuItem._tcd.getTargetRoleName(), result.getClassName(), menuItem._tcd.getTargetClassName(), new Boolean(false), new Boolean(true), menuItem.this$0._resType);
            menuItem._tcdMenu.setInstanceMenuEnabled(false);
            menuItem._tcdMenu.setClassMenuEnabled(false);
            Iterator it = menuItem.this$0._targetClassMenus.iterator();
            while (it.hasNext()) {
               ((ClassBuilderUtils.PropertiesPanel.TargetClassMenu)it.next()).needsReInit();
            }
         } catch (Exception xcp) {
            // A failure is only printed, and steps already done, such as the loaded ontology, stay
            // in place.
            xcp.printStackTrace();
         }
      }
   }
}
