package kaos.kpat.applet;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import kaos.kpat.models.ModelPolicyTemplate;

/**
 * Renders the template tree: templates by name with their description as tool tip,
 * group nodes by their group name.
 */
public class TemplateTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Super sets the default text and icon first. The template case then replaces the text.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every node must be a DefaultMutableTreeNode; any other value fails this cast.
        Object userObj = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObj instanceof ModelPolicyTemplate) {
            ModelPolicyTemplate mpt = (ModelPolicyTemplate) userObj;
            setText(mpt.getName());
            setToolTipText(mpt.getDescription());
        } else {
            // One renderer paints every row, so the tool tip is cleared. Otherwise a group node
            // would show the last template's description.
            setToolTipText(null);
        }
        return this;
    }
}
