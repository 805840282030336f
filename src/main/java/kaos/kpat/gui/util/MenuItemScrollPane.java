/*
 * Shows menu items as a scrolling JList that acts like a menu. The row under the mouse is
 * highlighted and leaving the list clears the highlight. A click fires the item and then closes
 * the owning ScrollableMenu.
 */
package kaos.kpat.gui.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public class MenuItemScrollPane extends JScrollPane {
  private ScrollableMenu _menu;
  
  public MenuItemScrollPane(Vector items, ScrollableMenu menu) {
    _menu = menu;
    
    // Create a list of menu items.
    final JList list = new JList(items);
    list.setCellRenderer(new MenuItemCellRenderer());
    list.setBackground(menu.getBackground());
    list.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
	JList list = (JList)e.getSource();
	// A negative index means no row maps to the point, so the highlight is cleared.
	int index = list.locationToIndex(e.getPoint());
	if (index < 0) {
	  list.clearSelection();
	} else {
	  list.setSelectedIndex(index);
	}
      }
      
    });
    
    list.addMouseListener(new MouseAdapter() {
      public void mouseExited(MouseEvent e) {
	JList list = (JList)e.getSource();
	list.clearSelection();
      }     
      
      public void mouseClicked(MouseEvent e) {
	JList list = (JList)e.getSource();
	int index = list.locationToIndex(e.getPoint());
	if (index >= 0) {
	  JMenuItem item = (JMenuItem)list.getModel().getElementAt(index);
	  // The item's action runs before itemWasSelected hides the popup and clears the menu path.
	  item.doClick();
	  _menu.itemWasSelected();
	}
      }
    });
    
    setViewportView(list);
  }
}
