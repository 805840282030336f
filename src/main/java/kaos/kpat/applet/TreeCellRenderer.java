/*
 * Draws each node of a model-object tree with a coloured letter icon chosen by the kind of its
 * user object, and the object's name as tool tip. The default renderer first sets text, colours
 * and icon; only then are the icon and tip overridden.
 */
package kaos.kpat.applet;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import kaos.kpat.models.iModelAgent;
import kaos.kpat.models.iModelDomain;
import kaos.kpat.models.iModelGuard;
import kaos.kpat.models.iModelHost;
import kaos.kpat.models.iModelObject;

/**
 * Renders the model objects of the domain and guard trees with a letter badge for their kind.
 */
public class TreeCellRenderer extends DefaultTreeCellRenderer {

    private static final TreeIcon DOMAIN_ICON = new TreeIcon("D", Color.orange);
    private static final TreeIcon HOST_ICON = new TreeIcon("H", Color.cyan);
    private static final TreeIcon GUARD_ICON = new TreeIcon("G", Color.green);
    private static final TreeIcon AGENT_ICON = new TreeIcon("A", Color.yellow);

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object userObj = ((DefaultMutableTreeNode) value).getUserObject();
        // Kinds are tested in this order, so an object that is both a domain and a host gets the
        // domain badge; with no match the superclass's default icon stays.
        if (userObj instanceof iModelDomain) {
            setIcon(DOMAIN_ICON);
        } else if (userObj instanceof iModelHost) {
            setIcon(HOST_ICON);
        } else if (userObj instanceof iModelGuard) {
            setIcon(GUARD_ICON);
        } else if (userObj instanceof iModelAgent) {
            setIcon(AGENT_ICON);
        }
        if (userObj instanceof iModelObject) {
            setToolTipText(((iModelObject) userObj).getName());
        }
        return this;
    }
}
