/*
 * Shows policies and policy sets as a two-column tree table of name and priority, and lets the
 * user edit set membership and priority by drag and drop. PolicyTreeTableModel keeps the tree in
 * step with policy and set edits: each visible policy gets a node under every set node that lists
 * it, or one node under the hidden root when it lists no set. A drag starts only from a policy row
 * and carries the ModelPolicy, tagged with its parent set's id. While the drag hovers,
 * DropTreeCellRenderer marks the target row. drop then updates memberships through KPATApplet or
 * asks PoliciesTab for a new priority, and reselects the policy.
 */
package kaos.kpat.applet;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.kpat.gui.util.treeTable.AbstractTreeTableModel;
import kaos.kpat.gui.util.treeTable.JTreeTable;
import kaos.kpat.gui.util.treeTable.TreeTableModel;
import kaos.kpat.gui.util.treeTable.TreeTableModelAdapter;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.tabs.PoliciesTab;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;

public class DragPolicyTreeTable extends JTreeTable implements DragSourceListener,
		DragGestureListener,DropTargetListener {

	/**
	 * Icons are picked per row by DropTreeCellRenderer; the forwarded variants are used when
	 * getForwardedBy() is non-null.
	 */
	private static ImageIcon policyset = new ImageIcon(DragPolicyTreeTable.class
			.getResource("images/policySet.png"));

	private static ImageIcon policy = new ImageIcon(DragPolicyTreeTable.class
			.getResource("images/policy.png"));

	private static ImageIcon fwdPolicy = new ImageIcon(DragPolicyTreeTable.class
			.getResource("images/fwdPolicy.png"));
	
	private static ImageIcon fwdPolicySet = new ImageIcon(DragPolicyTreeTable.class
			.getResource("images/fwdPolicySet.png"));
	
	/**
	 * Recognizes drag gestures on this table and starts drags with the table as source listener.
	 */
	DragSource dragSource = null;

	/**
	 * Static so the static nested model can query it for the actor filter; each init call
	 * overwrites it for every instance.
	 */
	static TunnelClient _tc;

	PoliciesTab _pTab;

	private DropTreeCellRenderer _renderer;

	private KPATApplet _kpat;

	public DragPolicyTreeTable(PoliciesTab tab) {
		this(tab, new PolicyTreeTableModel());

	}

	/**
	 * The renderer and drop code cast the tree table model to PolicyTreeTableModel, so the model
	 * passed here has to be one.
	 */
	public DragPolicyTreeTable(PoliciesTab tab, TreeTableModel treeTableModel) {
		super(treeTableModel);

		// hide the root node
		JTree tree = getTree();
		_renderer = new DropTreeCellRenderer();
		tree.setCellRenderer(_renderer);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);

		_pTab = tab;
		// Single selection, because dragGestureRecognized takes the dragged row from
		// getSelectedRow.
		getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);

		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY_OR_MOVE, this);

		// Caps the Priority column at its preferred width so it does not widen with the table.
		TableColumn tc = getColumn(getColumnName(1));
		int nPreferredWidth = tc.getPreferredWidth();
		tc.setMaxWidth(nPreferredWidth);

		setShowGrid(false);
		
		// Registers the table as a drop target with itself as listener, so drops reach the
		// DropTargetListener methods below.
		new DropTarget(this,this);
		
		// The above/below split in dragOver and drop uses half of this height, 11 pixels.
		setRowHeight(22);
	}

	/**
	 * Maps a view row to its tree node through the TreeTableModelAdapter that the cast expects as
	 * the table model.
	 */
	public SortableTreeNode getNodeForRow(int row) {
		TreeTableModelAdapter modelAdapter = (TreeTableModelAdapter) this.getModel();
		return (SortableTreeNode) modelAdapter.nodeForRow(row);
	}

	/**
	 * Returns null for rows that show a policy set or any other non-policy node.
	 */
	public ModelPolicy getPolicyAt(int row) {
		TreeTableModelAdapter modelAdapter = (TreeTableModelAdapter) this.getModel();
		SortableTreeNode node = (SortableTreeNode) modelAdapter.nodeForRow(row);

		Object o = node.getUserObject();
		if (o instanceof ModelPolicy) {
			return (ModelPolicy) o;
		}
		return null;
	}

	/**
	 * Must run before a drop, which calls the applet, and before an actor filter is applied, which
	 * uses the tunnel client.
	 */
	public void init(KPATApplet kpat, TunnelClient tc) {
		_kpat = kpat;
		_tc = tc;
	}

	/**
	 * Uses the selected row, not the gesture point; nothing happens without a selection.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		int row = getSelectedRow();

		if (row < 0)
			return;

		System.out.println("Drag action is: " + dge.getDragAction());

		// drag policies only
		SortableTreeNode dragTreeNode = getNodeForRow(row);
		Object o = dragTreeNode.getUserObject();
		if (o instanceof ModelPolicy) {
			ModelPolicy p = (ModelPolicy) o;
			// The parent set id tells drop where the policy came from; it stays null when the
			// policy sits directly under the root.
			String policySetId = null;
			SortableTreeNode parent = (SortableTreeNode)dragTreeNode.getParent();
			o = parent.getUserObject();
			if (o instanceof ModelPolicySet) {
				policySetId = ((ModelPolicySet)o).getSetId();
			}
			p.setTransferablePolicySetId(policySetId);
			// The ModelPolicy itself is the Transferable, read back in drop through
			// ModelPolicy.INFO_FLAVOR.
			dragSource.startDrag(dge, DragSource.DefaultMoveDrop,
					p, this);
		}
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	/**
	 * Shows a move or copy cursor only when the target allows exactly that one action; any other
	 * combination passes null, which leaves the cursor choice to the drag source context.
	 */
	public void dragOver(DragSourceDragEvent dsde) {
		int action = dsde.getTargetActions();
		if (action == DnDConstants.ACTION_MOVE)
			dsde.getDragSourceContext().setCursor(
					DragSource.DefaultMoveDrop);
		else if (action == DnDConstants.ACTION_COPY)
			dsde.getDragSourceContext().setCursor(
					DragSource.DefaultCopyDrop);
		else
			dsde.getDragSourceContext().setCursor(null);
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	/**
	 * Entering the table paints the same insertion mark as moving over it.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	/**
	 * Picks the node and side for the insertion mark. Example with 22-pixel rows: row 2 starts at
	 * y 44, so a point at y 50 is 6 pixels in, under 11, and the mark goes above row 2; at y 60 it
	 * is 16 pixels in, so below.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		Point pt = dtde.getLocation();
		int row = rowAtPoint(pt);
		// A point below the last row uses the last node.
		if (row < 0) row = getRowCount()-1;
		SortableTreeNode pathNode = getNodeForRow(row);
		Rectangle rec = getCellRect(row, 0, true);
		int h = rec.height;
		int y = pt.y - rec.y;
		boolean above = y < h / 2 ? true : false;
		if (!above) {
			// if below, go above next policy (don't want to drop in policy sets
			// implicitly)
			if (pathNode.getUserObject() instanceof ModelPolicy && pathNode.getNextSibling() != null) {
				SortableTreeNode next = (SortableTreeNode)pathNode.getNextSibling();
				// The switch happens only when both are policies; a set as next sibling keeps the
				// below mark on the current row.
				if (next.getUserObject() instanceof ModelPolicy) {
					_renderer.setDragOverNode(next, true);
					return;
				}
			}
		}
		_renderer.setDragOverNode(pathNode, above);
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * Leaving the table clears the mark by passing a null node.
	 */
	public void dragExit(DropTargetEvent dte) {
		_renderer.setDragOverNode(null, false);
	}

	/**
	 * Reads the dragged ModelPolicy and applies set membership changes, a priority change, or
	 * both, depending on where it lands and on the drop action.
	 */
	public void drop(DropTargetDropEvent dtde) {
		System.out.println("drop action is " + dtde.getDropAction());

		// Clears the hover mark before any of the early returns below.
		_renderer.setDragOverNode(null, false);

		Point pt = dtde.getLocation();

		try {
			Transferable transferable = dtde.getTransferable();

			if (transferable
					.isDataFlavorSupported(ModelPolicy.INFO_FLAVOR)) {
				// Accepts with the offered action, so the copy and move tests below read the same
				// value.
				dtde.acceptDrop(dtde.getDropAction());

				// get policy being dragged
				ModelPolicy dragPolicy = (ModelPolicy) transferable
						.getTransferData(ModelPolicy.INFO_FLAVOR);

				// give access to whole model through custom methods
				PolicyTreeTableModel model = (PolicyTreeTableModel) getTreeTableModel();

				// The drop target's component decides the case: a JViewport is treated as a drop
				// outside the rows, anything else as a drop on a table row.
				DropTarget target = (DropTarget) dtde.getSource();

				int action = dtde.getDropAction();

				// a drop in the view port removes an included policy from
				// its set, or moves the policy to the lowest priority
				Component c = target.getComponent();
				if (c instanceof javax.swing.JViewport) {
					// Only a move changes anything here; a copy onto the viewport just reaches the
					// return.
					if ((action & DnDConstants.ACTION_MOVE) != 0) {
						String policySetId = dragPolicy.getTransferablePolicySetId();
						// A policy dragged out of a set leaves that set; one dragged from the root
						// is sent to the bottom instead.
						if (policySetId != null) {
							// the policy is dragged to a different location
							// we remove it from the policy set for good
							// retrieve the set
							ModelPolicySet set = model.getPolicySet(policySetId);
							// The set's message and the policy's message are both updated and sent
							// through the applet, set first.
							Vector pIds = set._policySetMsg.getPoliciesIDs();
							pIds.remove(dragPolicy.getID());
							set._policySetMsg.setPoliciesIDs(pIds);
							_kpat.changePolicySet(set);
							// update the policy
							Vector sIds = dragPolicy._originalPolicyMsg.getIncludedInPolicySets();
							sIds.remove(policySetId);
							dragPolicy._originalPolicyMsg.setIncludedInPolicySets(sIds);
							_kpat.changePolicy(dragPolicy);
						} else {
							// move to lowest priority (append after last policy in root)
							if (getRowCount() - 1 >= 0) {
								SortableTreeNode node = getNodeForRow(getRowCount() - 1);
								Object o = node.getUserObject();
								if (o instanceof ModelPolicy) {
									ModelPolicy lowestDraggedpolicy = (ModelPolicy) o;
									if (lowestDraggedpolicy.getID().equals(
											dragPolicy.getID())) 
										// dropped on itself: do nothing
										return; 
									int newPriority = lowestDraggedpolicy.getPriorityInt();
									if (newPriority > 0) {
										newPriority = newPriority - 1;
									}
									_pTab.setPolicyPriority(dragPolicy, newPriority);
								}
							}
						}
						model = (PolicyTreeTableModel) getTreeTableModel();
						// selects the node in the tree
						_pTab.selectPolicyNode(	(SortableTreeNode)model.getRoot(), dragPolicy);
					}
					return;
				}

				// drop on a row of the table
				int row = rowAtPoint(pt);
				// A drop on the table that hits no row does nothing.
				if (row >= 0) {
					SortableTreeNode node = getNodeForRow(row);

					// pick up policySet nodes
					Object o = node.getUserObject();
					boolean policiesChanged = false;
					ModelPolicySet dragTargetPolicySet = null;
					// The target set is the set row itself, or the parent set of a policy row; a
					// policy directly under the root gives no set.
					if (o instanceof ModelPolicySet) {
						// drop on top of policySet
						dragTargetPolicySet = (ModelPolicySet) o;
					} else {
						// drop on some other policy, set its parent as the
						// policySetNode
						SortableTreeNode parent = (SortableTreeNode) node.getParent();
						if (parent.getUserObject() instanceof ModelPolicySet) {
							dragTargetPolicySet = (ModelPolicySet) parent.getUserObject();
						}
					}

					// copy includes the policy in the target policy set,
					// dropped anywhere on a policySet cell or on a policy in
					// a policySet; the same policy (same ID) is not allowed
					// twice in a set
					if ((action & DnDConstants.ACTION_COPY) != 0) {
						// Copy is tested before move, so an action carrying both bits counts as a
						// copy. The set is sent at once, while the policy is sent later through
						// policiesChanged, unless the drop row is a policy.
						if (dragTargetPolicySet != null && 
								!dragTargetPolicySet.getPolicyIDs().contains(dragPolicy.getID())) {
							// update the dragged policy
							Vector sIds = dragPolicy._originalPolicyMsg.getIncludedInPolicySets();
							if (sIds == null) sIds = new Vector();
							sIds.add(dragTargetPolicySet.getSetId());
							dragPolicy._originalPolicyMsg.setIncludedInPolicySets(sIds);
							
							policiesChanged = true;

							// update the target policySet
							Vector pIds = dragTargetPolicySet.getPolicyIDs();
							pIds.add(dragPolicy.getID());
							dragTargetPolicySet._policySetMsg.setPoliciesIDs(pIds);
							_kpat.changePolicySet(dragTargetPolicySet);
						}
					// drop indicates to move the policy
					} else if ((action & DnDConstants.ACTION_MOVE) != 0) {
						// If the policy is already in the target set nothing changes here, so
						// dropping within one set only affects priority.
						if (dragTargetPolicySet != null) {
							// the policy can only appear once in a policy set
							if (!dragTargetPolicySet.getPolicyIDs().contains(dragPolicy.getID())) {
								// method moves a policy to a specific location
								Vector sIds = dragPolicy._originalPolicyMsg.getIncludedInPolicySets();
								if (sIds == null) sIds = new Vector();
								// remove from existing locations
								String sourceSetId = dragPolicy.getTransferablePolicySetId();
								if (sourceSetId != null) {
									// the policy is dragged to a different location
									// we remove it from the policy set for good
									// retrieve the set
									ModelPolicySet set = model.getPolicySet(sourceSetId);
									Vector pIds = set._policySetMsg.getPoliciesIDs();
									pIds.remove(dragPolicy.getID());
									set._policySetMsg.setPoliciesIDs(pIds);
									_kpat.changePolicySet(set);
									sIds.remove(sourceSetId);
								} // test source policy set id
								// update the target policySet
								Vector pIds = dragTargetPolicySet.getPolicyIDs();
								pIds.add(dragPolicy.getID());
								dragTargetPolicySet._policySetMsg.setPoliciesIDs(pIds);
								_kpat.changePolicySet(dragTargetPolicySet);
								// update the dragged policy
								sIds.add(dragTargetPolicySet.getSetId());
								dragPolicy._originalPolicyMsg.setIncludedInPolicySets(sIds);	
								policiesChanged = true;
							} // policy not in drop set
						} else {
							// dropped outside any policy set: take the policy
							// out of all its sets
							Vector setIdsOfPolicy = dragPolicy._originalPolicyMsg
									.getIncludedInPolicySets();
							// A move onto a root-level row strips every set membership; ids
							// without a set node are skipped but still dropped, since the policy's
							// list is replaced by an empty one.
							if (setIdsOfPolicy != null && !setIdsOfPolicy.isEmpty()) {
								// Iterates over a copy of the id list.
								Iterator setIt = new Vector(setIdsOfPolicy).iterator();
								while (setIt.hasNext()) {
									SortableTreeNode setNode = model.getPolicySetNode((String) setIt.next());
									if (setNode != null) {
										ModelPolicySet set = (ModelPolicySet) setNode.getUserObject();
										Vector pIds = set._policySetMsg.getPoliciesIDs();
										pIds.remove(dragPolicy.getID());
										set._policySetMsg.setPoliciesIDs(pIds);
										_kpat.changePolicySet(set);
									}
								}
								Vector sIds = new Vector();
								dragPolicy._originalPolicyMsg.setIncludedInPolicySets(sIds);
								policiesChanged = true;
							}
						}
					}

					// When the drop row is a policy, the priority branch runs and changePolicy is
					// not called here even if policiesChanged is set; the policy, with its updated
					// set list, goes to setPolicyPriority instead.
					boolean selectPolicyNode = false;

					// priority change action-------------------
					if (o instanceof ModelPolicy) {
						// drag and drop in view port will not come there
						ModelPolicy droppedPolicy = (ModelPolicy) o;
						// Matches by id, so dropping onto any row of the same policy, even under
						// another set, ends here; such a drop has made no set changes above, since
						// the target set already holds it or it has no sets.
						if (droppedPolicy.getID().equals(dragPolicy.getID())) {
							return; // dropped on itself: do nothing
						}

						// drop above or below policy: change its priority
						row = rowAtPoint(pt);
						Rectangle rec = getCellRect(row, 0, true);
						int h = rec.height;
						int y = pt.y - rec.y;
						boolean above = y < h / 2 ? true : false;

						// Example: dropped on a priority-4 policy, the upper half gives 5 and the
						// lower half 3; a priority-0 target in the lower half gives 0.
						int newPriority = droppedPolicy.getPriorityInt();
						if (above) {
							// above low priority means high priority
							newPriority = newPriority + 1;
						} else {
							if (newPriority > 0) {
								newPriority = newPriority - 1;
							}
						}
						_pTab.setPolicyPriority(dragPolicy, newPriority);
						selectPolicyNode = true;
					} else if (policiesChanged) {
						// policy is added to set: update policy
						_kpat.changePolicy(dragPolicy);
						selectPolicyNode = true;
					}

					// select tree node
					if (selectPolicyNode) {
						// Selects the moved policy under the target set when there is one, else
						// under the root.
						model = (PolicyTreeTableModel) getTreeTableModel();
						if (dragTargetPolicySet != null) {
							// selects the node in the tree
							_pTab.selectPolicyNode(
												model.getPolicySetNode(dragTargetPolicySet.getSetId()),
												 dragPolicy);
						} else {
							// selects the node in the tree
							_pTab.selectPolicyNode((SortableTreeNode)model.getRoot(), dragPolicy);
						}
					}

				}

			}
		} catch (Exception e) {
			// Any failure is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Tree model holding every known policy by id, the subset that passes the actor and action
	 * filters, and tree nodes for sets and visible policies; node changes go through addNode and
	 * removeNode so the tree table receives matching events.
	 */
	public static class PolicyTreeTableModel extends AbstractTreeTableModel
			implements PolicyListener {
		/**
		 * Policies that passed the filters when added, in insertion order.
		 */
		private Vector _policies = new Vector();

		/**
		 * Every policy added, keyed by id, including those the filters hide; setFilter rebuilds
		 * from this.
		 */
		private Hashtable _policyTable = new Hashtable();

		private SubjectMsg _actorFilter;
		
		private String _actionFilter;
		
		/**
		 * Column classes; the TreeTableModel entry makes column 0 the tree column.
		 */
		protected static Class[] cTypes = { TreeTableModel.class, String.class,
				String.class };

		/**
		 * Set id to its set node; a node stays registered here even while it is not attached to
		 * the root.
		 */
		private Hashtable _policySetNodes = new Hashtable();

		/**
		 * Policy id to a Vector of that policy's nodes: one per containing set, or a single node
		 * under the root.
		 */
		private Hashtable _policyNodes = new Hashtable();

		private SortableTreeNode _rootNode;

		private PolicyComparator _policyComparator = new PolicyComparator(
				PolicyComparator.PRIORITY);

		/**
		 * The root holds the string "Root", which getValueAt returns unchanged; the table hides
		 * it.
		 */
		public PolicyTreeTableModel() {
			super(null);
			_rootNode = new SortableTreeNode("Root");
			root = _rootNode;
		}

		public Class getColumnClass(int column) {
			return cTypes[column];
		}

		/**
		 * Detaches the current set nodes without firing events, then adds each given set in list
		 * order.
		 */
		public void setPolicySets(List policySets) {
			Iterator it = _policySetNodes.values().iterator();
			while (it.hasNext()) {
				SortableTreeNode dpnr = (SortableTreeNode) it.next();
				dpnr.removeFromParent();
			}
			_policySetNodes.clear();

			it = policySets.iterator();
			while (it.hasNext()) {
				ModelPolicySet set = (ModelPolicySet) it.next();
				addPolicySet(set);
			}
		}

		/**
		 * Rebuilds one set node: any old node for the id is removed first, then a leaf is made per
		 * listed policy. Example: a set listing a and b where only a is visible gets one leaf; if
		 * neither is visible it stays registered but is not shown, while a set listing no ids is
		 * shown empty.
		 */
		public void addPolicySet(ModelPolicySet set) {
			removePolicySet(set);
			SortableTreeNode setNode = new SortableTreeNode(set);
			_policySetNodes.put(set.getSetId(), setNode);
			boolean isEmpty = true;
			Vector v = set.getPolicyIDs();
			if (v != null) {
				Enumeration e = v.elements();
				while (e.hasMoreElements()) {
					isEmpty = false;
					String pId = (String) e.nextElement();
					ModelPolicy policy = (ModelPolicy) _policyTable
							.get(pId);

					// Unknown ids and filtered-out policies are skipped.
					if ((policy != null) && (_policies.contains(policy))) {
						Vector nodeList = (Vector) _policyNodes.get(policy
								.getID());
						if (nodeList == null) {
							nodeList = new Vector();
							_policyNodes.put(policy.getID(), nodeList);
						} else {
							// the policy now goes under this set:
							// remove its nodes parented by the root
							Iterator it = nodeList.iterator();
							while (it.hasNext()) {
								SortableTreeNode node = (SortableTreeNode) it
										.next();
								// Nodes under other sets are kept, so the policy stays shown in
								// each of its sets.
								if (node.getParent() != _rootNode) {
								} else {
									// it is parented by root, remove from
									// root
									removeNode(node);
									it.remove();
								}
							}
						}
						// Leaves are attached before the set node joins the root, so only the
						// set's insertion is fired.
						SortableTreeNode leafNode = new SortableTreeNode(
								policy);
						nodeList.add(leafNode);
						setNode.add(leafNode);
					}
				}
			}
			if ((setNode.getChildCount() > 0) || isEmpty)
				addNode(setNode, _rootNode);
		}

		/**
		 * Reads the parent path before adding and fires an insertion at the new child's index.
		 */
		private void addNode(SortableTreeNode node, SortableTreeNode parent) {
			TreeNode[] path = parent.getPath();
			parent.add(node);
			fireTreeNodesInserted(parent, path, new int[] { parent
					.getIndex(node) }, new Object[] { node });
		}

		/**
		 * The child index is read before detaching, since it is lost afterwards; a node without a
		 * parent is reported and skipped.
		 */
		private void removeNode(SortableTreeNode node) {
			SortableTreeNode parent = (SortableTreeNode) node.getParent();
			if (parent == null) {
				System.err.println("removeNode: parent is null");
				return;
			}
			TreeNode[] path = parent.getPath();
			int[] i = new int[] { parent.getIndex(node) };
			node.removeFromParent();
			fireTreeNodesRemoved(parent, path, i, new Object[] { node });
		}

		private void changeNode(SortableTreeNode node) {
			SortableTreeNode parent = (SortableTreeNode) node.getParent();
			if (parent == null) {
				System.err.println("changeNode: parent is null");
				return;
			}
			TreeNode[] path = parent.getPath();
			int[] i = new int[] { parent.getIndex(node) };
			fireTreeNodesChanged(parent, path, i, new Object[] { node });
		}

		/**
		 * A change is handled as remove then add, so the set node is rebuilt from the set's
		 * current policy ids.
		 */
		public void changePolicySet(ModelPolicySet set) {
			removePolicySet(set);
			addPolicySet(set);
		}

		/**
		 * The set is unregistered before its node is removed, and its children are then rehomed
		 * one by one.
		 */
		public void removePolicySet(ModelPolicySet set) {

			SortableTreeNode setNode = (SortableTreeNode) _policySetNodes
					.remove(set.getSetId());
			if (setNode != null) {
				removeNode(setNode);
				// move its policies to the root when no other set holds them;
				// iterate over a copy since children are detached in the loop
				Enumeration e = Collections.enumeration(Collections.list(setNode.children()));
				while (e.hasMoreElements()) {
					SortableTreeNode child = (SortableTreeNode) e.nextElement();
					child.removeFromParent();
					ModelPolicy pi = (ModelPolicy) child
							.getUserObject();
					Vector nodeList = (Vector) _policyNodes.get(pi.getID());
					if (nodeList == null) {
						System.err.println("null nodeList for " + pi.getID());
						return;
					}
					// Example: a policy in sets X and Y has two nodes; removing X drops one of
					// them, and removing Y then moves the remaining node to the root.
					if (nodeList.size() == 1) {
						// this is the last cloned child node; add under root
						addNode(child, _rootNode);
					} else {
						// the policy is still shown elsewhere: forget this node
						nodeList.remove(child);
					}
				}
			} else {
				System.err.println("removePolicySet: no node found for policy set " + set.getSetId());
			}
		}

		/**
		 * Replaces any policy with the same id and records it in _policyTable even when the
		 * filters reject it, so setFilter can show it later; nodes are built only for accepted
		 * policies.
		 */
		public void addPolicy(ModelPolicy policy) {

			if (_policyTable.containsKey(policy.getID())) {
				removePolicy((ModelPolicy) _policyTable.get(policy.getID()));
			}
			_policyTable.put(policy.getID(), policy);
			
			boolean filterOK = includedInFilter(policy);
			if (!filterOK) return;
						
			_policies.add(policy);
			Vector setIds = policy._originalPolicyMsg.getIncludedInPolicySets();
			
			Vector nodeList = new Vector();
			// A fresh node list replaces any earlier one for this id.
			_policyNodes.put(policy.getID(), nodeList);

			
			// One node per listed set that has a node; if none of the listed ids has a node, the
			// policy gets no node at all.
			if (setIds != null && !setIds.isEmpty()) {
				Iterator it = setIds.iterator();
				while (it.hasNext()) {
					String id = (String) it.next();
					SortableTreeNode setNode = (SortableTreeNode) _policySetNodes.get(id);
					if (setNode != null) {
						SortableTreeNode node = new SortableTreeNode(policy);
						nodeList.add(node);
						addNode(node, setNode);
						
						SortableTreeNode parent = (SortableTreeNode) setNode
								.getParent();
						// A set that was not shown for lack of visible policies is attached to the
						// root along with its first one.
						if (parent == null) {
							// set is not a child of root.
							addNode(setNode, _rootNode);
						}
					}
				}
			} else {
				// policy not included in any set
				SortableTreeNode node = new SortableTreeNode(policy);
				nodeList.add(node);
				addNode(node, _rootNode);
			}
		}

		/**
		 * Rebuilds the policy's nodes from the new message's set list by removing the stored
		 * instance and adding the new one.
		 */
		public void changePolicy(ModelPolicy policy) {
			ModelPolicy oldPolicy = getPolicy(policy.getID());
			Vector oldP = oldPolicy._originalPolicyMsg.getIncludedInPolicySets();
			Vector newP = policy._originalPolicyMsg.getIncludedInPolicySets();
			
			// remove and add policy instead
			removePolicy(oldPolicy);
			addPolicy(policy);		
		}

		/**
		 * Returns the first recorded node of the policy, or null when it has none.
		 */
		public SortableTreeNode getPolicyNode(String policyId) {
			Vector nodeList = (Vector) _policyNodes.get(policyId);
			return (nodeList == null || nodeList.isEmpty()) ? null : (SortableTreeNode) nodeList.firstElement();
		}

		/**
		 * Removes the policy from both stores and each of its nodes from the tree; set nodes left
		 * without children stay in place.
		 */
		public void removePolicy(ModelPolicy policy) {

			_policyTable.remove(policy.getID());
			_policies.remove(policy);

			// walk down the list of tree nodes
			Vector nodeList = (Vector) _policyNodes.remove(policy.getID());
			if (nodeList == null) {
				return;
			}
			Iterator it = nodeList.iterator();
			while (it.hasNext()) {
				SortableTreeNode dpnr = (SortableTreeNode) it.next();
				removeNode(dpnr);
			}
		}

		/**
		 * Empties every store and the tree, then fires one structure change instead of per-node
		 * events.
		 */
		public void clear() {
			_policies.clear();
			_policyTable.clear();
			_policyNodes.clear();
			_policySetNodes.clear();
			_rootNode.removeAllChildren();
			fireTreeStructureChanged(_rootNode, _rootNode.getPath(), new int[0],
					new Object[0]);
		}

		/**
		 * Includes policies hidden by the filters.
		 */
		public ModelPolicy getPolicy(String policyId) {
			return (ModelPolicy) _policyTable.get(policyId);
		}

		public ModelPolicySet getPolicySet(String policySetId) {
			SortableTreeNode node = (SortableTreeNode) _policySetNodes.get(policySetId);
			return (ModelPolicySet) node.getUserObject();
		}

		public SortableTreeNode getPolicySetNode(String policySetId) {
			return (SortableTreeNode) _policySetNodes.get(policySetId);
		}

		public void policyAdded(ModelPolicy policy) {
			addPolicy(policy);
		}

		public void policyChanged(ModelPolicy policy) {

			changePolicy(policy);
		}

		public void policyRemoved(ModelPolicy policy) {
			removePolicy(policy);
		}

		/**
		 * A refresh goes through setPolicies, whose clear also drops every set node, so
		 * setPolicySets has to follow for sets to be shown again.
		 */
		public void policiesRefreshed(ModelPolicyList policies) {
			setPolicies(policies);
		}

		
		/**
		 * Matches by policy id against the policies getPoliciesFor returns for the filter actor;
		 * one such call is made per policy checked, and any exception counts as not included.
		 */
		private boolean isActorIncludedInPolicy(String actorId, ModelPolicy policy) {
			try {
				// get actor's policies and check if present
				Iterator it = _tc.getPoliciesFor(_actorFilter.getId(), true).iterator();
				while (it.hasNext()) {
					PolicyMsg pMsg = ((PolicyMsg) it.next()); 
					if (pMsg.getId().equals(policy.getID())) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Matches the filter against the main superclass of the control action class or, when
		 * present, of the trigger action class. Example: a filter equal only to the trigger's main
		 * superclass still includes the policy; any exception counts as not included.
		 */
		private boolean isActionIncludedInPolicy(String actionClassName, ModelPolicy policy) {
			try {
				KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl(policy._originalPolicyMsg);			
				String actionName = builder.getControlActionClass().getMainSuperClass();
				String triggerName = null;
				if (builder.getTriggerActionClass() != null) {
					triggerName = builder.getTriggerActionClass().getMainSuperClass();
				} 
				if (actionName.equals(_actionFilter) || 
						(triggerName != null && triggerName.equals(_actionFilter))) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return false;
		}

		
		/**
		 * Both filters must pass; a null filter is skipped, so with both null every policy is
		 * accepted.
		 */
		private boolean includedInFilter(ModelPolicy policy) {
			// check actor filter 
			if (_actorFilter != null) {
				if (!isActorIncludedInPolicy(_actorFilter.getId(), policy)) {
					return false;
				}			
			}
			// check action filter
			if (_actionFilter != null) {
				if (!isActionIncludedInPolicy(_actionFilter, policy)) {
					return false;
				}			
			}
			// included
			return true;
		}
		
		/**
		 * Snapshots all known policies and current set objects, then rebuilds. Policies go first,
		 * while no sets exist, so each visible one starts under the root; setPolicySets then moves
		 * members into their sets, which works only because addPolicySet lists policies already in
		 * _policies.
		 */
		public void setFilter(SubjectMsg actorFilter, String actionFilter) {
			_actorFilter = actorFilter;
			_actionFilter = actionFilter;
			ModelPolicyList policies = new ModelPolicyList();
			policies.addAll(_policyTable.values());
			// collect the current policy sets
			Vector policyNodes = new Vector(_policySetNodes.values());
			Vector policySets = new Vector(policyNodes.size());
			Iterator it = policyNodes.iterator();
			while (it.hasNext()) {
				SortableTreeNode node = (SortableTreeNode)it.next();
				policySets.add(node.getUserObject());
			}
			
			setPolicies(policies);
			setPolicySets(policySets);		
		}

		/**
		 * Two columns, name and priority.
		 */
		public int getColumnCount() {
			return 2;
		}

		/**
		 * Adds in list order; each addPolicy applies the current filters.
		 */
		public void setPolicies(ModelPolicyList policies) {
			clear();
			Iterator it = policies.iterator();
			while (it.hasNext()) {
				ModelPolicy pi = (ModelPolicy) it.next();
				addPolicy(pi);
			}
		}

		public String getColumnName(int column) {
			if (column == 0) {
				return "Name";
			} else {
				return "Priority";
			}
		}

		/**
		 * Sets show their name and a blank priority; the root shows its string.
		 */
		public Object getValueAt(Object node, int column) {
			SortableTreeNode dpnr = (SortableTreeNode) node;
			Object o = dpnr.getUserObject();
			if (o instanceof ModelPolicySet) {
				ModelPolicySet policySet = (ModelPolicySet) o;
				switch (column) {
				case 0:
					return policySet.getName();
				default:
					return "";
				}
			} else if (o instanceof ModelPolicy) {
				ModelPolicy pi = (ModelPolicy) o;
				switch (column) {
				case 0:
					return pi.getName();
				default:
					return pi.getPriority();
				}
			} else {
				return o; // then it is a String
			}
		}

		public Object getChild(Object node, int i) {
			return ((SortableTreeNode) node).getChildAt(i);
		}

		public int getChildCount(Object node) {
			return ((SortableTreeNode) node).getChildCount();
		}

	}

	/**
	 * Orders policies by descending priority, then by name with the default-locale Collator; with
	 * NAME, or any value other than PRIORITY, only names are compared.
	 */
	public static class PolicyComparator implements java.util.Comparator {

		public static final String NAME = "name";

		public static final String PRIORITY = "priority";

		private String _sortBy;

		private Collator _collator = Collator.getInstance();

		public PolicyComparator(String sortBy) {
			_sortBy = sortBy;
		}

		public void sortBy(String sortName) {
			_sortBy = sortName;
		}

		public int compare(Object o1, Object o2) {

			ModelPolicy pi1 = (ModelPolicy) o1;
			ModelPolicy pi2 = (ModelPolicy) o2;

			int primaryCompareValue = 0;

			// Example: priorities 5 and 3 give -1, so 5 sorts first; 3 and 5 give 1.
			if (_sortBy.equals(PRIORITY)) {
				if (pi1.getPriorityInt() < pi2.getPriorityInt()) {
					primaryCompareValue = 1;
				} else if (pi2.getPriorityInt() < pi1.getPriorityInt()) {
					primaryCompareValue = -1;
				} else {
					primaryCompareValue = 0;
				}
			}

			if (primaryCompareValue != 0) {
				return primaryCompareValue;
			} else {
				// the priorities are equal, now
				// alphabetical comparison
				return _collator.compare(pi1.getName(), pi2.getName());
			}
		}
	}

	/**
	 * Renders tree cells with the drag insertion mark and per-type icons; the hover state is
	 * pushed in through setDragOverNode.
	 */
	private class DropTreeCellRenderer extends DefaultTreeCellRenderer {
		
		private SortableTreeNode _node,_realNode;

		private boolean _above,_realAbove;

		// give access to private inner model
		private PolicyTreeTableModel _model;

		/**
		 * Reads the enclosing table's model once, so setDragOverNode fires its events on the model
		 * present at construction.
		 */
		public DropTreeCellRenderer() {
			// gets the underlying model from the enclosing table
			_model = (PolicyTreeTableModel) getTreeTableModel(); 
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			// A set under the cursor is drawn as selected, showing that the drop goes into it; a
			// policy under the cursor gets a line instead.
			boolean selectedCellIsDropSite = (_node != null) && (_node == value);
			boolean forcedSelection = false;
			if (selectedCellIsDropSite && (_node.getUserObject() instanceof ModelPolicySet)) {
				// if drop target is hovering over policy set
				selected = true;
				forcedSelection = true;
			}

			super.getTreeCellRendererComponent(tree, value, selected,
					expanded, leaf, row, hasFocus);
			
			if (!forcedSelection) {
				if ((_node != null) && (_node == value)) {
					if (_above) {
						// A 2-pixel line in the selection color on one edge, padded by 2 empty
						// pixels on the other, keeps the same 2+2 pixel inset as the plain
						// EmptyBorder below, so text does not shift.
						setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createMatteBorder(2, 0, 0, 0,
										getSelectionBackground()),
								BorderFactory.createEmptyBorder(0, 0, 2, 0)));
					} else {
						SortableTreeNode node = (SortableTreeNode) value;
						setBorder(BorderFactory.createCompoundBorder(BorderFactory
								.createMatteBorder(0, 0, 2, 0, getSelectionBackground()),
								BorderFactory.createEmptyBorder(2, 0, 0, 0)));
					}
				} else {
					setBorder(new EmptyBorder(2, 0, 2, 0));
				}
			}
			
			// set the icon
			Object o = getUserObject(value);
			// A forwarded set or policy gets the forwarded icon; other user objects keep the icon
			// chosen by the superclass.
			if (o instanceof ModelPolicySet) {	
				if (((ModelPolicySet) o).getForwardedBy() != null) {
					setIcon(fwdPolicySet);
				} else {
					setIcon(policyset);
				}
				
			} else if (o instanceof ModelPolicy) {
				if (((ModelPolicy) o).getForwardedBy() != null) {
					setIcon(fwdPolicy);
				} else {
					setIcon(policy);						
				}
			}
			
			return this;
		}
	
		/**
		 * Stores the new target and side, and fires change events only when either differs, so
		 * repeated dragOver calls with the same result repaint nothing. The old node is repainted
		 * to erase its mark and the new node to draw it; a null node just clears the mark.
		 */
		public void setDragOverNode(SortableTreeNode user, boolean above) {
			boolean nodeChange = true;
			if (user == _node && above == _above) {
				nodeChange = false;
			}
			SortableTreeNode oldNode = _node;
			_node = user;
			_above = above;
			if (nodeChange) {
				SortableTreeNode parent;
				if (oldNode != null && oldNode != user) { // undraw
					parent = (SortableTreeNode) oldNode.getParent();
					_model.fireTreeNodesChanged(parent, parent.getPath(),
							new int[] { parent.getIndex(oldNode) },
							new Object[] { oldNode });
				}
				if (user != null) {
					parent = (SortableTreeNode) user.getParent();
					_model.fireTreeNodesChanged(parent, parent.getPath(),
							new int[] { parent.getIndex(user) },
							new Object[] { user });
				}
			}
		}

		protected Object getUserObject(Object node) {
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) node;
			return dmtn.getUserObject();
		}
	}
}
