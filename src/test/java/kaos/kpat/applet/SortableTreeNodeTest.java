package kaos.kpat.applet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The KPAT trees keep their children in order: add places a child by its user object, and a
 * lazily loaded node keeps its "Loading..." placeholder first.
 */
public class SortableTreeNodeTest {

    private static Object userObjectAt(SortableTreeNode node, int i) {
        return ((SortableTreeNode) node.getChildAt(i)).getUserObject();
    }

    @Test
    public void childrenAreAddedInOrder() {
        SortableTreeNode root = new SortableTreeNode("Root");
        // Added out of order; add places each by its user object, and the shared prefix leaves
        // Alpha, Bravo, Charlie to decide.
        root.add(new SortableTreeNode("urn:KAoS#Charlie"));
        root.add(new SortableTreeNode("urn:KAoS#Alpha"));
        root.add(new SortableTreeNode("urn:KAoS#Bravo"));
        assertEquals("urn:KAoS#Alpha", userObjectAt(root, 0));
        assertEquals("urn:KAoS#Bravo", userObjectAt(root, 1));
        assertEquals("urn:KAoS#Charlie", userObjectAt(root, 2));
    }

    @Test
    public void loadingPlaceholderStaysFirst() {
        ExpandableTreeNode node = new ExpandableTreeNode("urn:KAoS#Actor");
        // "A-class" sorts before "Loading..." yet must stay after the placeholder.
        node.add(new SortableTreeNode("A-class"));
        assertEquals("Loading...", userObjectAt(node, 0));
        assertEquals("A-class", userObjectAt(node, 1));
    }
}
