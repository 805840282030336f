/*
 * A JTree that accepts ModelPolicy drops, wraps each dropped policy in a new SortableTreeNode, and
 * appends it as the last child of the node under the cursor. testDropTarget holds the rule for
 * legal targets. dragOver uses it to accept or refuse the drag as it moves, and drop uses it again
 * to reject with an error dialog. A target is legal when it is a node whose user object is neither
 * a ModelPolicy nor a ModelPolicySet named like the root. The model must be a DefaultTreeModel of
 * SortableTreeNodes, and the selection listener keeps the lead selected path and node.
 */
package kaos.kpat.applet;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicySet;

public class DropTree
    extends JTree
    implements TreeSelectionListener, DropTargetListener {

    /**
     * The lead path of the latest selection and its last node, or null for both; set only by
     * valueChanged.
     */
    protected TreePath             SelectedTreePath;
    protected SortableTreeNode     SelectedNode;

    /**
     *  Constructor
     */
    public DropTree() {
	super();
	SelectedTreePath = null;
	SelectedNode = null;
	addTreeSelectionListener(this);
	new DropTarget(this, this);
    }

    public SortableTreeNode getSelectedNode() {
	return SelectedNode;
    }

    public void drop(DropTargetDropEvent dtde){

	// Reject any objects other than ModelPolicy
	//
	try {
	    Transferable tr = dtde.getTransferable();
	    Object obj = null;
	    // Other flavors are rejected, as are drops whose data cannot be read.
	    if(!(tr.isDataFlavorSupported(ModelPolicy.INFO_FLAVOR))){
		System.out.println("flavor not supported.");
		dtde.rejectDrop();
		return;
	    }
	
	    System.out.println("policies are OK");
	    ModelPolicy cpol = (ModelPolicy) tr.getTransferData(ModelPolicy.INFO_FLAVOR);

	    // Built before the target check, so a rejected drop just discards it.
	    SortableTreeNode agentInfoNode = new SortableTreeNode(cpol);
	    Point loc = dtde.getLocation();
	    // Null when the drop point is not on any node's row, which testDropTarget reports as an
	    // invalid location.
	    TreePath destinationPath = getPathForLocation(loc.x, loc.y);
	    System.out.println(">>destinationPath: " + destinationPath);
	    final String msg = testDropTarget(destinationPath, SelectedTreePath);
	    System.out.println(">>Msg from testDropTarget: " + msg);
	    if(msg != null){
		System.out.println("test drop msg not null");
		dtde.rejectDrop();
		// Deferred to the event queue so the drop handling returns before the modal dialog blocks.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    JOptionPane.showMessageDialog(new JFrame(), msg, "Error Dialog", JOptionPane.ERROR_MESSAGE);
			}
		    });
		return;
	    }

	    System.out.println(destinationPath +":"+ destinationPath.getLastPathComponent());
	    // The check above has already ruled out a null path here.
	    SortableTreeNode newParentNode =
		(SortableTreeNode) destinationPath.getLastPathComponent();
	    System.out.println("<New Parent: "+newParentNode);

	    //////////////////////////////////
	    // transfer agentInfoNode copy. //
	    //////////////////////////////////
	    boolean isCopy = (dtde.getDropAction() == DnDConstants.ACTION_COPY);
	    try{
		// The node is inserted first, then the drop is accepted with the user's copy or move
		// action.
		addNode(newParentNode, agentInfoNode);
		if (isCopy)
		    dtde.acceptDrop(DnDConstants.ACTION_COPY); else 
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
	    }catch (java.lang.IllegalStateException e){
		System.out.println("<<<<Reject Drop>>>>");
		dtde.rejectDrop();
	    }
	    dtde.getDropTargetContext().dropComplete(true);
	}catch(IOException exceptionObj){
	    exceptionObj.printStackTrace();
	    dtde.rejectDrop();
	}catch(UnsupportedFlavorException exceptionObj){
	    exceptionObj.printStackTrace();
	    dtde.rejectDrop();
	}
    }

    /**
     * Inserting at index getChildCount appends the node last, and DefaultTreeModel fires the
     * insertion event that updates the view.
     */
    public void addNode(SortableTreeNode parentNode, SortableTreeNode agentInfoNode){
	((DefaultTreeModel) getModel()).insertNodeInto(agentInfoNode, 
						       parentNode,
						       parentNode.getChildCount());
    }

    public void dragEnter(DropTargetDragEvent dtde){}
    public void dragExit(DropTargetEvent dte){}
    /**
     * Gives feedback while dragging: COPY is accepted over legal targets and refused elsewhere, by
     * the same test drop applies.
     */
    public void dragOver(DropTargetDragEvent dtde){
	Point loc = dtde.getLocation();
	TreePath destinationPath = getPathForLocation(loc.x, loc.y);
	if(testDropTarget(destinationPath, SelectedTreePath) == null) {
	    dtde.acceptDrag(DnDConstants.ACTION_COPY); 
	} else {
	    dtde.rejectDrag();
	}
    }
    public void dropActionChanged(DropTargetDragEvent dtde){}

    /**
     * valued changed for the Tree
     */
    public void valueChanged(TreeSelectionEvent e) {
	// The lead path is null when the selection is cleared.
	SelectedTreePath = e.getNewLeadSelectionPath();
	if (SelectedTreePath == null) {
	    SelectedNode = null;
	} else
	    {
		SelectedNode = (SortableTreeNode) SelectedTreePath.getLastPathComponent();
	    }
    }

    /**
     * Returns null when the node may receive children, otherwise the message shown to the user.
     */
    private String testDropTarget(TreePath destination, TreePath selected) {    
	DefaultTreeModel model = (DefaultTreeModel) getModel();

	// Check whether the destination node was legal
	//
	if (destination == null) {
	    return "Invalid drop location.";
	}

        // Reject drops onto the root policy set and onto policies.

	SortableTreeNode dnode =
	    (SortableTreeNode) destination.getLastPathComponent();
        Object duo = dnode.getUserObject();
	if(duo instanceof ModelPolicySet) {
	    // The names are compared as strings ignoring case, e.g. with a root named "Policies" a set
	    // named "POLICIES" is refused too.
	    if(duo.toString().equalsIgnoreCase(model.getRoot().toString())) {
		return "<This node does not allow children>";
	    }
        } else if(duo instanceof ModelPolicy) {
	    return "<This node does not allow children>";
	}

	// Any other user object, such as a ModelPolicySet other than the root, accepts drops.
	return null;
    }
}
