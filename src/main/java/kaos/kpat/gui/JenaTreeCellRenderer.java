/*
 * Shows tree nodes whose user object is a string holding a '#' by the short name
 * JenaListCellRenderer derives, with the full string as tool tip; other nodes keep the default
 * text.
 */
package kaos.kpat.gui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import kaos.kpat.applet.JenaListCellRenderer;

/**
 * Renders ontology names in a tree by their short name, with the full name as tool tip.
 */
public class JenaTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object userObj = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObj instanceof String && ((String) userObj).indexOf('#') >= 0) {
            setText(JenaListCellRenderer.getShortName((String) userObj));
            setToolTipText((String) userObj);
        } else {
            // Clears the tip so a renderer reused for the next cell does not carry over the
            // previous one.
            setToolTipText(null);
        }
        return this;
    }
}
