/*
 * When a node is expanded and has exactly one child, that child is expanded as well.
 */
package kaos.kpat.applet;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

public class KpatTreeExpansionListener implements TreeExpansionListener {
    public void treeExpanded(TreeExpansionEvent event) {
	SortableTreeNode node = (SortableTreeNode) event.getPath().getLastPathComponent();
	// Expanding the child fires treeExpanded again for it, so a chain of single-child nodes opens
	// down to the first node with no or several children; expandPath has no effect on a leaf.
	if(node.getChildCount() == 1) {
	    JTree theTree = (JTree) event.getSource();
	    theTree.expandPath(event.getPath().pathByAddingChild(node.getChildAt(0)));
	}
    }

    public void treeCollapsed(TreeExpansionEvent event) {
    }
}
