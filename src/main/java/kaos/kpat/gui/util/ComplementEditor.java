/*
 * Edits a table cell with DefaultCellEditor's checkbox, placed at the top of a panel that takes
 * the row's selection colour. A null cell gets an empty panel instead, and getCellEditorValue then
 * returns null, so the cell stays null and does not become a checkbox value. Editing starts on a
 * double click.
 */
package kaos.kpat.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A cell editor that shows a checkbox at the top of a panel,
 * or an empty panel when the cell value is null.
 * 
 *
 */
public class ComplementEditor extends DefaultCellEditor {

	/**
	 * Table, row and column of the cell last handed to the editor, recorded on every call.
	 */
	public JTable _table;

	public int _row;

	public int _column;

	private JPanel _panel = new JPanel(new BorderLayout());

	private boolean _nullValue;

	public ComplementEditor() {
		super(new JCheckBox());
		setClickCountToStart(2);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		_table = table;
		_row = row;
		_column = column;
		_nullValue = value == null;
		if (value == null) {
			_panel.removeAll();
			if (isSelected) {
				_panel.setBackground(table.getSelectionBackground());
			} else {
				_panel.setBackground(table.getBackground());
			}
			return _panel;
		} else {
			JCheckBox cb = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			_panel.removeAll();
			_panel.add(cb, BorderLayout.NORTH);
			if (isSelected) {
				_panel.setBackground(table.getSelectionBackground());
			} else {
				_panel.setBackground(table.getBackground());
			}
			return _panel;
		}
	}

	public Object getCellEditorValue() {
		if (_nullValue) {
			return null;
		}
		return super.getCellEditorValue();
	}
}
