/*
 * Draws rows of the actor-class tree: the default renderer sets text and selection colours, then
 * every row gets the same roles icon, and rows whose node holds a ModelObject get its name as
 * tooltip.
 */
package kaos.kpat.applet;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import kaos.kpat.models.ModelObject;

class ActorClassTreeCellRenderer extends javax.swing.tree.DefaultTreeCellRenderer {
    /**
     * Every node given to this renderer must be a DefaultMutableTreeNode, or the cast throws.
     */
    protected Object getUserObject(Object treeNode) {
        return ((DefaultMutableTreeNode) treeNode).getUserObject();
    }

    /**
     * Loaded once, shared by all instances, and resolved relative to DragPolicyTreeTable's
     * package.
     */
    private static ImageIcon actorClass = new ImageIcon(DragPolicyTreeTable.class.getResource("images/roles_16_16.png"));

    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
        // set defaults
        super.getTreeCellRendererComponent(tree, value, sel, expanded,
                leaf, row, hasFocus);
        // see if we can give some more info
        Object userObj = getUserObject(value);
        if (userObj instanceof ModelObject) {
            setToolTipText(((ModelObject) userObj).getName());
        }
        setIcon(actorClass);
        return this;
    }
}
