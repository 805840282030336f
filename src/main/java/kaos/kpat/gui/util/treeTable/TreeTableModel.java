package kaos.kpat.gui.util.treeTable;

import javax.swing.tree.TreeModel;

/**
 * TreeTableModel is the model used by a JTreeTable.  It extends TreeModel
 * to add methods for getting inforamtion about the set of columns each
 * node in the TreeTableModel may have.  Each column, like a column in
 * a TableModel, has a name and a type associated with it.  Each node in
 * the TreeTableModel can return a value for each column and may be edited.
 */

public interface TreeTableModel extends TreeModel {
   /**
    * Returns the number of columns.
    */
   public int getColumnCount();

   /**
    * Returns the name for column number <code>column</code>.
    */
   public String getColumnName(int column);

   /**
    * Returns the type for column number <code>column</code>.
    */
   public Class getColumnClass(int column);

   /**
    * Returns the value to be displayed for node <code>node</code>,
    * at column number <code>column</code>.
    */
   public Object getValueAt(Object node, int column);

   /**
    * Indicates whether the the value for node <code>node</code>,
    * at column number <code>column</code> is editable.
    */
   public boolean isCellEditable(Object node, int column);

   /**
    * Sets the value for node <code>node</code>,
    * at column number <code>column</code>.
    */
   public void setValueAt(Object aValue, Object node, int column);
}
