/*
 * Cell editor for restriction types. It places the supplied combo box at the top of a panel, or
 * shows an empty panel for null cells. The table, row and column being edited are kept in public
 * fields, which RestrictionCellEditorListener reads when editing stops.
 */
package kaos.kpat.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

public class RestrictionTypeEditor extends DefaultCellEditor {
  public JTable _table;
  public int _row;
  public int _column;

  private JPanel _panel = new JPanel(new BorderLayout());

  /**
   * The combo's index 0 must be the entry for AllValuesFromRestriction and index 1 the other type,
   * as the selection below assumes.
   */
  public RestrictionTypeEditor(JComboBox combo) {
    super(combo);
  }

  public Component getTableCellEditorComponent(JTable table,
					       Object value,
					       boolean isSelected,
					       int row,
					       int column) {
    _table = table;
    _row = row;
    _column = column;

    if (value == null) {
      _panel.removeAll();
      if (isSelected) {
          _panel.setBackground(table.getSelectionBackground());
      } else {
          _panel.setBackground(table.getBackground());
      }
      return _panel;
    }

    JComboBox combo = (JComboBox)super.getTableCellEditorComponent(table,
								   value,
								   isSelected,
								   row,
								   column);

    if (value.equals("AllValuesFromRestriction")) {
        combo.setSelectedIndex(0);
    } else {
        // We've assumed the value is either AllValuesFromRestriction
        // or SomeValuesFromRestriction.
        combo.setSelectedIndex(1);
    }

    if (isSelected) {
      combo.setBackground(table.getSelectionBackground());
      combo.setForeground(table.getSelectionForeground());
      _panel.setBackground(table.getSelectionBackground());
    } else {
      combo.setBackground(table.getBackground());
      combo.setForeground(table.getForeground());
      _panel.setBackground(table.getBackground());
    }

    _panel.removeAll();
    // Placing it at NORTH keeps the combo at its own height at the top of a taller row.
    _panel.add(combo, BorderLayout.NORTH);

    return _panel;
  }
}
