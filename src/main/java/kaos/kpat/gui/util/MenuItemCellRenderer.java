/*
 * Draws each JMenuItem in a list cell as its text, dimmed when the item is disabled.
 */
package kaos.kpat.gui.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuItem;

public class MenuItemCellRenderer extends DefaultListCellRenderer {
  public Component getListCellRendererComponent(JList list,
						Object value, 
						int index,
						boolean isSelected,
						boolean cellHasFocus) {
    // Values must be JMenuItems; any other type fails this cast.
    JMenuItem item = (JMenuItem)value;

    Component retval = super.getListCellRendererComponent(list, item.getText(), index, isSelected, cellHasFocus);
    retval.setEnabled(item.isEnabled());
    return retval;
  }
}
