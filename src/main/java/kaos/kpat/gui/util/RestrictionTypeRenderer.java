/*
 * Draws a restriction type cell as a combo box. It shows "is subset of" for
 * AllValuesFromRestriction, "contains at least one" for any other value, and a blank panel for
 * null. The single combo and its wrapping panel are reused for every cell, so the selection and
 * colours are set on each call.
 */
package kaos.kpat.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RestrictionTypeRenderer extends JComboBox implements TableCellRenderer {
  private JPanel _panel;
  private JPanel _emptyPanel = new JPanel();

  public RestrictionTypeRenderer() {
      super();
      addItem("is subset of");
      addItem("contains at least one");
      setOpaque(true);
      _panel = new JPanel(new BorderLayout());
      // Placed at NORTH so the combo keeps its own height at the top of taller rows.
      _panel.add(this,BorderLayout.NORTH);
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    if (value == null) {
      if (isSelected) {
          _emptyPanel.setBackground(table.getSelectionBackground());
      } else {
          _emptyPanel.setBackground(table.getBackground());
      }
      return _emptyPanel;
    }

    // Non-null values must be Strings.
    String type = (String)value;
    if (type.equals("AllValuesFromRestriction")) {
        setSelectedIndex(0);
    } else {
        // We've assume the value is either AllValuesFromRestriction
        // or SomeValuesFromRestriction.
        setSelectedIndex(1);
    }

    // The panel background is set as well, so the area below the combo matches the row's selection
    // state.
    if (isSelected) {
      setBackground(table.getSelectionBackground());
      setForeground(table.getSelectionForeground());
      _panel.setBackground(table.getSelectionBackground());
    } else {
      setBackground(table.getBackground());
      setForeground(table.getForeground());
      _panel.setBackground(table.getBackground());
    }

    return _panel;
  }  
}
