/*
 * Table renderer that shows a full name string in its short form, with the full string as the
 * tooltip.
 */
package kaos.kpat.gui.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class StringRenderer extends DefaultTableCellRenderer {
  public Component getTableCellRendererComponent(JTable table, 
						 Object value,
						 boolean isSelected,
						 boolean hasFocus,
						 int row,
						 int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus,	row,	column);
    String s = (String)value;
    // A null value keeps the superclass's standard rendering.
    if (s != null) {
      setText(KAoSPolicyBuilderUtil.getShortName(s));
      setToolTipText(s);
    }

    return this;
  }
}
