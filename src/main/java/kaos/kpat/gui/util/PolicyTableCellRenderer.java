/*
 * Renders table cells as word-wrapped text areas and resizes each row to fit its text, capped at a
 * height fixed when the renderer is built. One instance serves every cell, so the text and colours
 * are reset on each call.
 */
package kaos.kpat.gui.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class PolicyTableCellRenderer extends JTextArea implements TableCellRenderer {
    protected JTextArea _textArea;

    public PolicyTableCellRenderer() {
        _textArea = this;

        setLineWrap(true);
        setWrapStyleWord(true);
        setFont((new JLabel()).getFont());
        setRows(3);
        setBorder(new EmptyBorder(0,2,0,2));
        // The cap is the three-row preferred height plus 4 pixels; the width is left unbounded.
        Dimension size = new Dimension(getPreferredSize());
        size.width = Integer.MAX_VALUE;
        size.height += 4;
        setMaximumSize(size);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object obj,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
        setText((String)obj);

        int preferred = getPreferredSize().height + 4;
        int maximum = getMaximumSize().height;

        // We need to do this because the rows of
        // a table don't resize automatically to
        // take up exactly the size of their
        // contained JTextArea.
        if (preferred > maximum) {
            preferred = maximum;
        }

        // Only a differing height is queued. Setting a row's height repaints the row, which calls
        // this renderer again, so without this check the updates would repeat without end. The
        // change goes through the event queue rather than being made while the table is painting.
        if (table.getRowHeight(row) != preferred) {
            SwingUtilities.invokeLater(new TableRowHeightRunnable(row, preferred, table));
        }

        if (isSelected) {
            _textArea.setForeground(table.getSelectionForeground());
            _textArea.setBackground(table.getSelectionBackground());
        } else {
            _textArea.setForeground(table.getForeground());
            _textArea.setBackground(table.getBackground());
        }
        return _textArea;
    }

    public static class TableRowHeightRunnable implements Runnable {
        private int _row;
        private int _height;
        private JTable _table;

        public TableRowHeightRunnable(int row,
                                      int height,
                                      JTable table) {
            super();
            _row = row;
            _height = height;
            _table = table;
        }

        public void run() {
            // Runs later on the event thread and resizes the one row.
            _table.setRowHeight(_row, _height);
        }
    }
}
