/*
 * Table cell renderer that reuses this one label for every cell: a true Boolean shows the text
 * NON, any other value a blank.
 */
package kaos.kpat.gui.util;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanRenderer extends JLabel implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean isSelected, boolean hasFocus, int row, int col) {
        if (((Boolean) obj).equals(new Boolean(true))) {
            setText("NON");
            setAlignmentX(0.5f);
        } else {
            setText(" ");
        }
        // Opacity is needed so the selection-dependent background set below is painted.
        setOpaque(true);
        if (isSelected) {
            setBackground(jTable.getSelectionBackground());
            setForeground(jTable.getSelectionForeground());
        } else {
            setBackground(jTable.getBackground());
            setForeground(jTable.getForeground());
        }
        return this;
    }
}
