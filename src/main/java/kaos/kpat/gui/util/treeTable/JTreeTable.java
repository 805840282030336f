package kaos.kpat.gui.util.treeTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A table whose column of class TreeTableModel shows a tree; the other columns show the
 * values of the tree's visible rows. Table and tree share one selection.
 */
public class JTreeTable extends JTable {

    protected TreeTableCellRenderer tree;

    public JTreeTable(TreeTableModel treeTableModel) {
        super();

        // The tree is made first because the adapter needs it to map table rows to nodes.
        tree = new TreeTableCellRenderer(treeTableModel);

        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // One wrapper serves as the tree's selection model. The table uses its inner list model,
        // so both share one selection.
        ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());

        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // Table and tree need the same positive row height. Otherwise the painted tree rows drift
        // from the table rows.
        if (tree.getRowHeight() < 1) {
            setRowHeight(18);
        }
        tree.setRowHeight(getRowHeight());
    }

    public JTree getTree() {
        return tree;
    }

    public TreeTableModel getTreeTableModel() {
        return (TreeTableModel) tree.getModel();
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // The null check covers calls made before the tree exists.
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }

    /**
     * The tree renderer paints the whole tree shifted to the row it renders.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        protected int visibleRow;

        public TreeTableCellRenderer(TreeTableModel model) {
            super(model);
        }

        public void setBounds(int x, int y, int w, int h) {
            // The tree is always placed at y 0 and is as tall as the whole table. paint shifts it
            // to the row.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            // Moves the tree up so the rendered row lands in the cell. With row height 18 and row
            // 3, it moves up by 54.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(table.getBackground());
            }
            // Saved for paint, which runs right after for this cell.
            visibleRow = row;
            return this;
        }
    }

    /**
     * Passes mouse presses in the tree column on to the tree, so its handles expand and
     * collapse; it never edits.
     */
    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                // Finds the tree column, searching from the right.
                for (int counter = getColumnCount() - 1; counter >= 0; counter--) {
                    if (getColumnClass(counter) == TreeTableModel.class) {
                        MouseEvent me = (MouseEvent) e;
                        // x is made relative to the tree column. y stays as is because the tree
                        // starts at the table's top.
                        MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiers(),
                                me.getX() - getCellRect(0, counter, true).x, me.getY(), me.getClickCount(),
                                me.isPopupTrigger());
                        tree.dispatchEvent(newME);
                        break;
                    }
                }
            }
            // Always false, so the table never starts an edit. The press only reaches the tree.
            return false;
        }
    }

    /**
     * Tree selection model that follows the table's list selection.
     */
    class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

        /**
         * Set while either side is being synchronized. It stops the list listener and
         * resetRowSelection from feeding back into each other.
         */
        protected boolean updatingListSelectionModel;

        public ListToTreeSelectionModelWrapper() {
            super();
            getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateSelectedPathsFromSelectedRows();
                }
            });
        }

        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        /**
         * super.resetRowSelection updates the list model. The flag keeps the list listener from
         * rebuilding tree paths meanwhile.
         */
        public void resetRowSelection() {
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    super.resetRowSelection();
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }

        protected void updateSelectedPathsFromSelectedRows() {
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    // Both are -1 for an empty selection. The tree selection is then just cleared.
                    int min = listSelectionModel.getMinSelectionIndex();
                    int max = listSelectionModel.getMaxSelectionIndex();
                    clearSelection();
                    if (min != -1 && max != -1) {
                        for (int counter = min; counter <= max; counter++) {
                            if (listSelectionModel.isSelectedIndex(counter)) {
                                // Table rows are the tree's visible rows, so the indices match.
                                // Rows without a path are skipped.
                                TreePath selPath = tree.getPathForRow(counter);
                                if (selPath != null) {
                                    addSelectionPath(selPath);
                                }
                            }
                        }
                    }
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }
    }
}
