package kaos.kpat.applet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that keeps the children added through add(SortableTreeNode) in the
 * order of their user objects.
 */
public class SortableTreeNode extends DefaultMutableTreeNode implements Comparable {

    public SortableTreeNode(Object o) {
        super(o);
    }

    // Inserts the child in order
    public void add(SortableTreeNode newNode) {
        int childCount = this.getChildCount();
        // Inserts before the first child that sorts after newNode. A node equal to existing
        // children therefore goes after them, keeping equal nodes in order of adding.
        for (int i = 0; i < childCount; i++) {
            // asked of the child, so a child that sorts itself first (LoadingNode) stays first
            if (((SortableTreeNode) this.getChildAt(i)).compareTo(newNode) > 0) {
                super.insert(newNode, i);
                return;
            }
        }
        // No child sorts after newNode, so it goes last.
        super.add(newNode);
    } // end of add

    /**
     * Compares the user objects: by their own order where the other node's object is of
     * the same class, otherwise by their text.
     */
    public int compareTo(Object o) {
        Object mine = getUserObject();
        Object other = (o instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) o).getUserObject() : o;
        // The other object must be an instance of this object's class. Otherwise, or when either
        // object is null, both are compared as text.
        if (mine instanceof Comparable && other != null && mine.getClass().isInstance(other)) {
            return ((Comparable) mine).compareTo(other);
        }
        // String.valueOf turns a null user object into "null", so it sorts as that text.
        return String.valueOf(mine).compareTo(String.valueOf(other));
    }
}
