/*
 * Table cell renderer that shows a Vector of strings as a list of their short names, with the full
 * list as tooltip. One label is reused for every cell, so each call resets text, tooltip and
 * colors.
 */
package kaos.kpat.gui.util;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class VectorRenderer extends JLabel
   implements TableCellRenderer {

   public VectorRenderer() {
   }

   public java.awt.Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {

      Vector v = (Vector) value;
      setText(getTextForValue(v));
      setToolTipText(v.toString());

      // A JLabel is not opaque by default, and without this the selection background would not be
      // painted.
      setOpaque(true);
      if (isSelected) {
         setBackground(table.getSelectionBackground());
         setForeground(table.getSelectionForeground());
      } else {
         setBackground(table.getBackground());
         setForeground(table.getForeground());
      }

      return this;
   }

   /**
    * Every element must be a String. The result uses Vector's "[a, b]" format, and an empty vector
    * gives "[]".
    */
   public static String getTextForValue(Object value) {
      Vector v = (Vector) value;
      Vector shortVals = new Vector(v.size());
      for (Iterator i = v.iterator(); i.hasNext(); ) {
         String s = (String) i.next();
         shortVals.addElement(KAoSPolicyBuilderUtil.getShortName(s));
      }
      return shortVals.toString();
   }
}
