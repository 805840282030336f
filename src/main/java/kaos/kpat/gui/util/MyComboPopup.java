/*
 * Combo popup whose list is a MyJList over the combo's model, so ScrollableMenu can feed it key
 * events.
 */
package kaos.kpat.gui.util;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboPopup;

public class MyComboPopup extends BasicComboPopup {
  public MyComboPopup(JComboBox combo) {
    super(combo);
  }

  protected JList createList() {
    return new MyJList(comboBox.getModel());
  }
}
