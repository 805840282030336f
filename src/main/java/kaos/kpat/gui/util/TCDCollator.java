/*
 * Orders ActionPropertyDescription objects by their target role names using the inherited string
 * comparison; arguments of any other type throw ClassCastException.
 */
package kaos.kpat.gui.util;

import kaos.core.csi.query.data.ActionPropertyDescription;

public class TCDCollator extends JTPStringCollator {

   public TCDCollator () {
      super();
   }

   public int compare(Object o1,
      Object o2) {
   
      ActionPropertyDescription ap1 = (ActionPropertyDescription) o1;
      ActionPropertyDescription ap2 = (ActionPropertyDescription) o2;
      return super.compare(ap1.getTargetRoleName(), ap2.getTargetRoleName());
   }
}
