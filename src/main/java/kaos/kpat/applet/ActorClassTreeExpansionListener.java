/*
 * Loads actor subclasses lazily as the tree opens. The first time a node opens, the model fetches
 * its children and one level below them. Reopening a node fetches only children still unloaded.
 * Collapsing does nothing, so loaded children stay.
 */
package kaos.kpat.applet;

import java.util.Enumeration;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;

import kaos.kpat.tunnel.TunnelClient;

public class ActorClassTreeExpansionListener implements TreeExpansionListener {
    private TunnelClient _tunnelClient;
    private ActorClassTreeModel _model;
    private KPATApplet _kpat;

    public ActorClassTreeExpansionListener(TunnelClient client, ActorClassTreeModel model, KPATApplet kpat) {
        _tunnelClient = client;
        _model = model;
        _kpat = kpat;
    }

    // Required by TreeExpansionListener interface.
    public void treeExpanded(TreeExpansionEvent e) {
        ExpandableTreeNode node = (ExpandableTreeNode) e.getPath().getLastPathComponent();
        // expandNode with true loads this node's children, then starts the same load on each
        // child, fetching one extra level ahead.
        if (!node.isExpanded()) {
            // Freshly expanded.  If it was expandable:
            _model.expandNode(node, true);
        } else {
            // Partly expanded, may have already-expanded children:
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                TreeNode child = (TreeNode) children.nextElement();
                if (child instanceof ExpandableTreeNode) {
                    ExpandableTreeNode expChild = (ExpandableTreeNode) child;
                    // Only children whose subclasses were never fetched are loaded, with no
                    // further lookahead.
                    if (!expChild.isExpanded()) {
                        _model.expandNode(expChild, false);
                    }
                }
            }
        }
    }


    public void treeCollapsed(TreeExpansionEvent e) {
    }

}
