/*
 * Relays menu selection on a target binding menu: only the selected event is passed on, to that
 * menu's own menuSelected handler, while deselection and cancellation are ignored.
 */
package kaos.kpat.applet;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ClassBuilderUtils$7 implements MenuListener {
   private final ClassBuilderUtils.PropertiesPanel.TargetBindingMenu targetBindingMenu;
   private final ClassBuilderUtils.PropertiesPanel propertiesPanel;

   ClassBuilderUtils$7(ClassBuilderUtils.PropertiesPanel.TargetBindingMenu targetBindingMenu, ClassBuilderUtils.PropertiesPanel propertiesPanel) {
      this.targetBindingMenu = targetBindingMenu;
      this.propertiesPanel = propertiesPanel;
   }

   public void menuSelected(MenuEvent me) {
      targetBindingMenu.menuSelected(me);
   }

   /**
    * Closing the menu, by deselection or by cancel, triggers nothing.
    */
   public void menuDeselected(MenuEvent me) {
   }

   public void menuCanceled(MenuEvent me) {
   }
}
