package kaos.kpat.applet;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model; OntologyViewTab keeps one as its
 * sorter field.
 */
public class TableSorter extends AbstractTableModel {

    /**
     * Passes rows straight through: row i here is row i of this model.
     */
    protected TableModel model;

    public TableSorter(TableModel model) {
        this.model = model;
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }
}
