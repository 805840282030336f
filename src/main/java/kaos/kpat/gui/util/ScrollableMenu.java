/*
 * Menu that builds its contents from a vector of items when it is first selected. If the items fit
 * on screen, they are added as ordinary children. Otherwise they are shown through a
 * MenuItemComboBox's popup list, which this menu then returns as its popup and feeds with key
 * events. setMenuItems resets the built state so the next selection rebuilds, and itemWasSelected
 * hides the popup and closes the whole menu path.
 */
package kaos.kpat.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

public class ScrollableMenu extends JMenu implements MenuListener {
  /**
   * True once menuSelected has built the contents for the current items.
   */
  private boolean _shown = false;
  private JPopupMenu _popup;
  private JComboBox _comboBox;
  private Dimension _preferredWindowSize;

  protected Vector _menuItems = new Vector();

  public ScrollableMenu(String text) {
    super(text);

    addMenuListener(this);


  }

  public void processMenuKeyEvent(MenuKeyEvent event) {
    // Left arrow, and any key while no popup list is showing, go to normal menu handling.
    if (_popup != null && _popup.isVisible() && event.getKeyCode() != KeyEvent.VK_LEFT) {
      MyJList list = (MyJList)((BasicComboPopup)_popup).getList();
      if (event.getKeyCode() == KeyEvent.VK_ENTER) {
	Object selItem = list.getSelectedValue();
	if (selItem != null) {
	  // Setting the combo's selection makes MenuItemComboBox click the item and close the menu.
	  _comboBox.setSelectedItem(selItem);
	}
	event.consume();
      } else {
	// A copy aimed at the list, so the list handles the key; the original is consumed only when
	// the list consumed the copy.
	KeyEvent copy = new KeyEvent(list,
				     event.getID(),
				     event.getWhen(),
				     event.getModifiers(),
				     event.getKeyCode(),
				     event.getKeyChar());

	list.processKeyEvent(copy);
	if (copy.isConsumed()) {
	  event.consume();
	} else {
	  super.processMenuKeyEvent(event);
	}
      }
    } else {
      super.processMenuKeyEvent(event);
    }
  }

  public void setMenuItems(Vector v) {
    _menuItems = v;
    _shown = false; // Force it back to the unshown state so the menu will update.
  }

  public Vector getMenuItems() {
    return _menuItems;
  }

  private void hidePopup() {
    if (_popup != null) {
      _popup.setVisible(false);
    }
  }

  public void menuDeselected(MenuEvent e) { hidePopup(); }

  public void menuCanceled(MenuEvent e) { hidePopup(); }

  public void menuSelected(MenuEvent e) {
    if (!_shown) {
      removeAll();

      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

      int itemHeight = 0;
      if (_menuItems.size() > 0) {
        // The height is taken from the first item only; an empty vector gives 0 and takes the
        // direct branch with no children.
        itemHeight = ((Component)_menuItems.elementAt(0)).getPreferredSize().height;
      }

      // For example, 50 items of 20 pixels need 1000 pixels, more than the 753 allowed on a
      // 768-pixel screen, so the popup list is used.
      if ((itemHeight * _menuItems.size()) < (d.height - 15)) {
        // We can display the menu all in one chunk, so just add the elements.
        Iterator iter = _menuItems.iterator();
        while (iter.hasNext()) {
          add((Component)iter.next());
        }
        _popup = null;
      } else {
        // We have to have the menu in a scroll pane. Let's create the pieces.
        _comboBox = new MenuItemComboBox(_menuItems, this);

        _popup = new MyComboPopup(_comboBox);
        _popup.setInvoker(this);
        // Lets the menu deselect itself when the popup closes.
        createWinListener(_popup);
      }
      _shown = true;
    }
  }

  public JPopupMenu getPopupMenu() {
    if (_popup != null) {
      _comboBox.setSelectedIndex(-1); // Clear the selection so the previously chosen item isn't shown again.
      return _popup;
    }
    return super.getPopupMenu();
  }

  public boolean isPopupMenuVisible() {
    if (_popup != null) {
      return _popup.isVisible();
    }
    return super.isPopupMenuVisible();
  }


  public void itemWasSelected() {
      MenuSelectionManager msm = MenuSelectionManager.defaultManager();
      msm.getSelectedPath();

      hidePopup();
      msm.clearSelectedPath();
  }
}
