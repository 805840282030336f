/*
 * List cell renderer that shows an ActionPropertyDescription by its target role name and passes
 * every other value unchanged to the inherited renderer.
 */
package kaos.kpat.gui.util;

import java.awt.Component;

import javax.swing.JList;

import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.kpat.applet.JTPListCellRenderer;

public class TargetCellRenderer extends JTPListCellRenderer {

   /** Creates a new instance of TargetCellRenderer */
   public TargetCellRenderer() {
   }

   public Component getListCellRendererComponent(JList list,
                                                 Object value,
                                                 int index,
                                                 boolean isSelected,
                                                 boolean cellHasFocus) {
      // Only the displayed value is swapped; list, index, selection and focus flags pass through
      // unchanged, so the inherited renderer still handles selection and focus appearance.
      if (value instanceof ActionPropertyDescription) {
         ActionPropertyDescription tcd = (ActionPropertyDescription) value;
         return super.getListCellRendererComponent(list,
                                                   tcd.getTargetRoleName(),
                                                   index,
                                                   isSelected,
                                                   cellHasFocus);
      } else {
         return super.getListCellRendererComponent(list,
                                                   value,
                                                   index,
                                                   isSelected,
                                                   cellHasFocus);
      }
   }

}
