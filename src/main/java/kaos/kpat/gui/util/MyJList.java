/*
 * JList that only widens processKeyEvent to public, so ScrollableMenu can pass it copied key
 * events.
 */
package kaos.kpat.gui.util;

import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.ListModel;

public class MyJList extends JList {
  public MyJList (ListModel model) {
    super(model);
  }
  
  public void processKeyEvent(KeyEvent event) {
    super.processKeyEvent(event);
  }
}
