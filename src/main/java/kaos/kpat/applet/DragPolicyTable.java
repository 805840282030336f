/*
 * Shows policies in a two-column table of name and priority and lets the user reorder them by drag
 * and drop. A drag starts from the selected row, with the ModelPolicy itself as the transferable.
 * A drop on this table asks the PoliciesTab to give the dragged policy a priority relative to
 * where it lands. The inner PolicyTableModel keeps every known policy in a Hashtable keyed by ID,
 * and shows as rows only those in a Vector that pass the current actor and action filter, ordered
 * by PolicyComparator. Every add or refresh reruns the filter and the sort, and the filter's
 * actor-class lookups use the TunnelClient given to init.
 */
package kaos.kpat.applet;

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
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import kaos.core.util.SubjectMsg;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.tabs.PoliciesTab;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;

public class DragPolicyTable
    extends JTable
    implements DragSourceListener, DragGestureListener, DropTargetListener {
    DragSource dragSource = null;
    /**
     * Null until init is called; setFilter calls it to list the individual actors of an actor
     * class.
     */
    TunnelClient _tc;
    /**
     * Receives the priority changes that drops produce; this table never changes a priority
     * itself.
     */
    PoliciesTab _pTab;

    public DragPolicyTable(PoliciesTab pTab) {
        super();
	_pTab = pTab;
        PolicyTableModel model = new PolicyTableModel();
	setModel(model);

        // define drag gesture listener for this table
        //
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection lets dragGestureRecognized treat getSelectedRow as the one policy being
        // dragged.
        dragSource = new DragSource();
        dragSource.
            createDefaultDragGestureRecognizer(
                this, DnDConstants.ACTION_COPY, this);
	// A and B are the default spreadsheet-style names AbstractTableModel gives columns 0 and 1, so
	// they are looked up by those names and relabelled for display.
	getColumn("A").setHeaderValue("Name");
	TableColumn c = getColumn("B");
	c.setHeaderValue("Priority");
	// Capping the priority column at its preferred width keeps it narrow and leaves the spare
	// width to the name column.
	c.setMaxWidth(c.getPreferredWidth());
	setShowGrid(false);

        // flag as drop target
        //
 	new DropTarget(this,this);
    }

    public void init(TunnelClient tc) {
	_tc = tc;
    }

    public void dragGestureRecognized(DragGestureEvent dge) {

        // -1 when nothing is selected, in which case no drag starts.
        int row = getSelectedRow();

        if (row < 0) {
            return;
        }

	ModelPolicy policy = ((PolicyTableModel) getModel()).getPolicyAt(row);

        // The ModelPolicy is passed as the Transferable, so drop targets read it back through
        // ModelPolicy.INFO_FLAVOR.
        dragSource.startDrag(dge,DragSource.DefaultMoveDrop,policy,this);
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {}
    public void dragEnter(DragSourceDragEvent dsde) {}
    public void dragExit(DragSourceEvent dse) {}
    public void dragOver(DragSourceDragEvent dsde) {}
    public void dropActionChanged(DragSourceDragEvent dsde) {}
    public void dragEnter(DropTargetDragEvent dtde){}
    public void dragOver(DropTargetDragEvent dtde){}
    public void dropActionChanged(DropTargetDragEvent dtde){}
    public void dragExit(DropTargetEvent dte){}
    public void drop(DropTargetDropEvent dtde){
	try{
	    Transferable t = dtde.getTransferable();
	    if (t.isDataFlavorSupported(ModelPolicy.INFO_FLAVOR)){
		dtde.acceptDrop(dtde.getDropAction());
		ModelPolicy cpol = (ModelPolicy) t.getTransferData(ModelPolicy.INFO_FLAVOR);

		PolicyTableModel model = (PolicyTableModel) getModel();
		// A drop reported by a DropTarget whose component is a JViewport moves the policy to the
		// end: it gets the last row's priority plus one, e.g. last priority 7 gives 8, and
		// dropping the last policy there does nothing.
		if(((DropTarget)dtde.getSource()).getComponent() instanceof JViewport) {
		    ModelPolicy last = model.getPolicyAt(model.getRowCount() - 1);
		    if(last.getID().equals(cpol.getID()))
			return;
		    int pri = last.getPriorityInt() + 1;
		    _pTab.setPolicyPriority(cpol, pri);
		    return;
		}
		// Outside every row rowAtPoint gives -1 and the drop is ignored; dropping a policy on its
		// own row is also ignored.
		int row = rowAtPoint(dtde.getLocation());
		if(row < 0)
		    return;
		ModelPolicy pol = model.getPolicyAt(row);
		if(pol.getID().equals(cpol.getID()))
		    return;
		// The dragged policy gets one less than the target row's priority so it sorts ahead of it,
		// e.g. target 5 gives 4; a target at 0 gives 0, a tie that PolicyComparator settles by
		// name.
		int pri = pol.getPriorityInt();
		if(pri > 0) pri--;
		_pTab.setPolicyPriority(cpol, pri);
	    }
	}catch(Exception e){
	    // Any failure while reading the transfer or setting the priority is only printed.
	    e.printStackTrace();
	}
    }

    /**
     * With PRIORITY it orders by ascending getPriorityInt and breaks ties by locale-aware name
     * order; with any other key it orders by name alone.
     */
    public static class PolicyComparator implements Comparator {
	public final static String NAME = "name";
	public final static String PRIORITY = "priority";

        private String _sortBy;
        /**
         * Collator.getInstance follows the default locale's rules, so names are not compared by
         * raw char codes.
         */
        private Collator _collator = Collator.getInstance();

        public PolicyComparator(String sortBy) {
            _sortBy = sortBy;
        }
        
        /**
         * Only affects later compare calls; the list must be sorted again to show it, as
         * PolicyTableModel.sortBy does.
         */
        public void sortBy(String sortBy) {
            _sortBy = sortBy;
        }

        public int compare(Object o1, Object o2) {
            ModelPolicy p1 = (ModelPolicy) o1;
            ModelPolicy p2 = (ModelPolicy) o2;
            // Example: priorities 1 and 3 give -1, and equal priorities fall through to the name
            // comparison.
            if(_sortBy.equals(PRIORITY)) {
                if(p1.getPriorityInt() < p2.getPriorityInt())
                    return -1;
                if(p2.getPriorityInt() < p1.getPriorityInt())
                    return 1;
            }
            return _collator.compare(p1.getName(), p2.getName());
        }
    }

    public class PolicyTableModel
	extends AbstractTableModel
	implements PolicyListener {

	/**
	 * Rows in display order: the subset of _policyTable's values rebuilt by setFilter and
	 * reordered by sort.
	 */
	private Vector                _policies = new Vector();
	/**
	 * Every policy the model knows, keyed by getID, whether or not the filter shows it.
	 */
	private Hashtable             _policyTable = new Hashtable(); 
	/**
	 * Null means no actor test; kept with _actionFilter so addPolicy can reapply the same filter.
	 */
	private SubjectMsg             _actorFilter;
        private String                _actionFilter;
	private PolicyComparator      _policyComparator =
            new PolicyComparator(PolicyComparator.PRIORITY);

	public PolicyTableModel() {
	}

	/**
	 * Rebuilds the rows from scratch: each stored policy is kept only if it passes both the actor
	 * and the action test, then the rows are sorted and listeners told. A null actor or action
	 * skips that test.
	 */
	public void setFilter(SubjectMsg actor, String action) {
	    _actorFilter = actor;
            _actionFilter = action;
	    _policies.clear();
	    Iterator i = _policyTable.values().iterator();
	    while(i.hasNext()) {
		ModelPolicy pol = (ModelPolicy) i.next();
		if(actor != null) {
		    String actorID = pol.getSubjectID();
		    // Four cases: both class-scoped needs equal IDs; a class policy with an individual
		    // actor needs the actor among the class's individuals; an individual policy with a
		    // class actor needs the policy's subject among that class's individuals; otherwise the
		    // IDs must match.
		    if(pol.getScope().equals("Actor Class")) {
			if(actor.getScope().equals("Actor Class")) {
			    if(!actor.getId().equals(actorID))
				continue;
			} else {
			    try {
				if(!_tc.getIndividualActors(actorID).contains(actor.getId())) {
				    continue;
				}
			    } catch(Exception e) {
				e.printStackTrace();
				// A failed lookup hides just this policy instead of aborting the rebuild.
				continue;
			    }
			}
		    } else if(actor.getScope().equals("Actor Class")) {
			try {
			    if(!_tc.getIndividualActors(actor.getId()).contains(actorID)) {
				continue;
			    }
			} catch(Exception e) {
			    e.printStackTrace();
			    continue;
			}
		    } else if(!actor.getId().equals(actorID)) {
			continue;
		    }
		}
                
		// Compares the main superclass of the policy's control action, or of its trigger action
		// when there is one, with action; a policy whose builder throws is hidden.
		if(action != null) {
		    try {
                        KAoSPolicyBuilder pb =
                            new KAoSPolicyBuilderImpl(pol._originalPolicyMsg);
                        String controlAct =
                            pb.getControlActionClass().getMainSuperClass();
                        String triggerAct =
                            pb.getTriggerActionClass().getMainSuperClass();
                        // keep the policy if either its control or its trigger action matches
                        if(!controlAct.equals(action)
                           && (triggerAct == null || !triggerAct.equals(action)))
                            continue;
		    } catch(Exception e) {
			e.printStackTrace();
			continue;
		    }
                }
                _policies.add(pol);
	    }
	    sort();
	}

	public int getRowCount() {
	    return _policies.size();
	}

	public int getColumnCount() {
	    return 2;
	}

	/**
	 * -1 both for an unknown ID and for a known policy the current filter hides.
	 */
	public int getRowForPolicy(String policyID) {
	    ModelPolicy p = getPolicy(policyID);
	    if(p != null) {
		return _policies.indexOf(p);
	    } else {
		return -1;
	    }
	}

	public ModelPolicy getPolicyAt(int rowIndex) {
	    return (ModelPolicy)_policies.elementAt(rowIndex);
	}

	/**
	 * Column 0 gives the name; any other index gives the priority.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
	    ModelPolicy pol = getPolicyAt(rowIndex);
	    if(columnIndex == 0)
		return pol.getName();
	    else
		return pol.getPriority();
	}

	/**
	 * First drops any stored policy with the same ID, then setFilter rebuilds the rows, so whether
	 * the new policy shows depends only on the filter.
	 */
	public void addPolicy(ModelPolicy policy) {
	    if(_policyTable.containsKey((policy.getID()))) {
		removePolicy((ModelPolicy) _policyTable.get(policy.getID()));
	    }
	    _policyTable.put(policy.getID(), policy);
	    _policies.add(policy);
	    setFilter(_actorFilter, _actionFilter);
	}

	/**
	 * Removes from _policyTable by ID and from the rows by equals; returns true only if the policy
	 * was a shown row.
	 */
	public boolean removePolicy(ModelPolicy policy) {
	    _policyTable.remove(policy.getID());
	    boolean removed = _policies.remove(policy);
	    sort();
	    return removed;
	}

        public void clear() {
            _policies.clear();
            _policyTable.clear();
	    sort();
        }

	public ModelPolicy getPolicy(String policyID) {
	    return (ModelPolicy)_policyTable.get(policyID);
	}

	/**
	 * PolicyListener interface method 
	 */
	public void policyAdded(ModelPolicy policy) {
	    addPolicy(policy);
	}

	/**
	 * PolicyListener interface method 
	 */
	public void policyChanged(ModelPolicy policy) {
	    // The stored instance is found by ID, so the row removal targets the object the Vector
	    // holds.
	    removePolicy(getPolicy(policy.getID()));
	    addPolicy(policy);
	}

	/**
	 * PolicyListener interface method 
	 */
	public void policyRemoved(ModelPolicy policy) {
	    removePolicy(policy);
	}

	/**
	 * PolicyListener interface method 
	 */
	public void policiesRefreshed(ModelPolicyList policyList) {
	    setPolicies(policyList);
	}
	
	/**
	 * Each addPolicy reruns the whole filter and sort, so loading n policies runs n rebuilds.
	 */
	public void setPolicies(ModelPolicyList policyList) {
            clear();
	    Iterator i = policyList.iterator();
	    while(i.hasNext()) {
		ModelPolicy policy = (ModelPolicy) i.next();
		addPolicy(policy);
	    }
	}

	public void sort() {
	    // Collections.sort is stable, so entries the comparator calls equal keep their order;
	    // fireTableDataChanged makes the JTable reread every row.
	    Collections.sort(_policies, _policyComparator);
	    fireTableDataChanged();
	}

        /**
         * Column 0 sorts by name; any other column sorts by priority.
         */
        public void sortBy(int colnum) {
            if(colnum == 0)
                _policyComparator.sortBy(PolicyComparator.NAME);
            else
                _policyComparator.sortBy(PolicyComparator.PRIORITY);
            sort();
        }
    }
}
