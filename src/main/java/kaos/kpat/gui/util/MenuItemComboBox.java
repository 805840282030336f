package kaos.kpat.gui.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

/**
 * Combo box of menu items; choosing one closes the owning menu, then fires that item.
 */
public class MenuItemComboBox extends JComboBox implements ItemListener {
  private ScrollableMenu _menu;

  public MenuItemComboBox(Vector items, ScrollableMenu menu) {
    super(items);


    _menu = menu;

    // With no initial selection the first real choice fires an item event.
    setSelectedIndex(-1); // Set it to a deselected state.

    addItemListener(this);

    setRenderer(new MenuItemListCellRenderer());
  }

  public void itemStateChanged(ItemEvent e) {
    JMenuItem item = (JMenuItem)getSelectedItem();
    // Deselection events are ignored; only the selection event fires the item.
    if (item != null && e.getStateChange() == ItemEvent.SELECTED) {
      _menu.itemWasSelected();
      item.doClick();
    }
  }
}
