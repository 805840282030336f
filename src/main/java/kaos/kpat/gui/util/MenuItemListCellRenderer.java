/*
 * Shows a JMenuItem in a list cell as its label text, dimmed when the item is disabled;
 * MenuItemComboBox uses it for its entries.
 */
package kaos.kpat.gui.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuItem;

public class MenuItemListCellRenderer extends DefaultListCellRenderer {
  public Component getListCellRendererComponent(JList list,
						Object value, 
						int index,
						boolean isSelected,
						boolean cellHasFocus) {
    JMenuItem item = (JMenuItem)value;

    super.getListCellRendererComponent(list, item.getText(), index, isSelected, cellHasFocus);
    this.setEnabled(item.isEnabled());
    return this;
  }
}
