/*
 * Builds the Policies tab: a tree table of policy sets and policies above a read-only description
 * area with Edit and Remove buttons, in a vertical split. initialize must run first; it loads the
 * table model from the applet's policy sets and policies and then registers the tab as the
 * applet's policy listener, so later add, change, remove and refresh events are forwarded to that
 * model. Row selection drives the buttons and the description, and both buttons hand the selected
 * policy back to the applet. setPolicyPriority edits one policy's priority and commits only that
 * policy's ID.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

import kaos.core.util.PolicyMsg;
import kaos.kpat.applet.DragPolicyTreeTable;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.tunnel.TunnelClient;

/**
 * All policies and policy sets, by priority, in a tree table. Dragging a policy onto
 * another sets its priority (or moves it into a set); the change is committed at once.
 */
public class PoliciesTab implements TabPanel, PolicyListener {

    /**
     * The applet owns the policy state; edits, removals, priority changes and commits from this
     * tab all go through it.
     */
    private KPATApplet _kpat;
    private TunnelClient _tunnelClient;
    private JPanel _displayComponent;
    private DragPolicyTreeTable _policyTable;
    /**
     * The table's own model, cast to the concrete type; every policy event this tab receives is
     * passed to it.
     */
    private DragPolicyTreeTable.PolicyTreeTableModel _model;
    private JTextArea _descriptionArea;
    private JButton _editBtn;
    private JButton _removeBtn;

    public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
        _kpat = kpat;
        _tunnelClient = tunnelClient;

        _policyTable = new DragPolicyTreeTable(this);
        _policyTable.init(kpat, tunnelClient);
        _model = (DragPolicyTreeTable.PolicyTreeTableModel) _policyTable.getTreeTableModel();
        // The sets are copied into a new ArrayList so the model holds its own list rather than the
        // applet's collection; sets are loaded before the policies.
        _model.setPolicySets(new ArrayList(kpat.getPolicySets()));
        _model.setPolicies(kpat.getPolicies());
        // The root is hidden, so without this expansion the freshly loaded table would show no
        // rows.
        expandRoot();
        // Registered only after the model is filled, so every event it receives updates an already
        // loaded model.
        kpat.addPolicyListener(this);

        _descriptionArea = new JTextArea(6, 40);
        _descriptionArea.setEditable(false);
        _descriptionArea.setLineWrap(true);
        _descriptionArea.setWrapStyleWord(true);

        _editBtn = new JButton("Edit");
        _editBtn.setEnabled(false);
        // Enabled only while the selection listener finds a selected policy, so the applet is
        // normally handed a non-null policy.
        _editBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _kpat.editPolicy(getSelectedPolicy());
            }
        });
        _removeBtn = new JButton("Remove");
        _removeBtn.setEnabled(false);
        _removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _kpat.removePolicy(getSelectedPolicy());
            }
        });

        // Re-reads the selection on each change; when getSelectedPolicy gives null, both buttons
        // are disabled and the text is cleared.
        _policyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ModelPolicy policy = getSelectedPolicy();
                _editBtn.setEnabled(policy != null);
                _removeBtn.setEnabled(policy != null);
                _descriptionArea.setText(policy == null ? "" : describe(policy));
                // Puts the caret at the start so a long description is shown from its top.
                _descriptionArea.setCaretPosition(0);
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(_editBtn);
        buttons.add(_removeBtn);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(new JScrollPane(_descriptionArea), BorderLayout.CENTER);
        bottom.add(buttons, BorderLayout.SOUTH);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_policyTable), bottom);
        // The table gets 70% of any extra height when the split pane is resized, and the
        // description area gets the rest.
        split.setResizeWeight(0.7);
        _displayComponent = new JPanel(new BorderLayout());
        _displayComponent.add(split, BorderLayout.CENTER);
    }

    public String getName() {
        return "Policies";
    }

    public Component getDisplayComponent() {
        return _displayComponent;
    }

    /**
     * getSelectedRow gives -1 when no row is selected, which maps to null here.
     */
    private ModelPolicy getSelectedPolicy() {
        int row = _policyTable.getSelectedRow();
        return (row < 0) ? null : _policyTable.getPolicyAt(row);
    }

    /**
     * For a policy named P with priority 5, ID X and no description this yields "P  (priority
     * 5)\nX\n"; a null description is simply left off.
     */
    private String describe(ModelPolicy policy) {
        StringBuffer sb = new StringBuffer();
        sb.append(policy.getName()).append("  (priority ").append(policy.getPriority()).append(")\n");
        sb.append(policy.getID()).append("\n");
        if (policy.getDescription() != null) {
            sb.append(policy.getDescription());
        }
        return sb.toString();
    }

    /**
     * Selects the policy's row.
     */
    public void selectPolicyInTable(String id) {
        // The ID is looked up in the model first; an unknown ID selects nothing and changes
        // nothing.
        ModelPolicy policy = _model.getPolicy(id);
        if (policy != null) {
            selectPolicyNode((SortableTreeNode) _model.getRoot(), policy);
        }
    }

    /**
     * Selects (and scrolls to) the first node under root that holds the policy.
     */
    public void selectPolicyNode(SortableTreeNode root, ModelPolicy policy) {
        // Walks the whole subtree and matches by ID, not by object identity, so a node holding an
        // equal-ID copy of the policy still matches.
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            SortableTreeNode node = (SortableTreeNode) e.nextElement();
            Object o = node.getUserObject();
            if (o instanceof ModelPolicy && ((ModelPolicy) o).getID().equals(policy.getID())) {
                TreePath path = new TreePath(node.getPath());
                // The parent is expanded so the node gets a visible row; getRowForPath returns -1
                // for a node that is still hidden, and then nothing is selected.
                _policyTable.getTree().expandPath(path.getParentPath());
                int row = _policyTable.getTree().getRowForPath(path);
                if (row >= 0) {
                    _policyTable.getSelectionModel().setSelectionInterval(row, row);
                    _policyTable.scrollRectToVisible(_policyTable.getCellRect(row, 0, true));
                }
                // Stops at the first match even when no row could be selected.
                return;
            }
        }
    }

    /**
     * Gives the policy the new priority and commits the change.
     */
    public void setPolicyPriority(ModelPolicy policy, int priority) {
        // The priority is set on the message from toPolicyMsg and a new ModelPolicy is built from
        // it, which goes to changePolicy; doCommit then gets a one-element Vector holding that ID,
        // so only this policy is committed.
        PolicyMsg msg = policy.toPolicyMsg();
        msg.setPriority(priority);
        ModelPolicy changed = new ModelPolicy(msg);
        _kpat.changePolicy(changed);
        Vector ids = new Vector();
        ids.add(changed.getID());
        _kpat.doCommit(ids);
    }

    /** The root is hidden, so it must stay expanded for its nodes to show (a refresh collapses it). */
    private void expandRoot() {
        // A path of the root alone, so only the top level is expanded.
        _policyTable.getTree().expandPath(new TreePath(_model.getRoot()));
    }

    public void policyAdded(ModelPolicy policy) {
        _model.policyAdded(policy);
        expandRoot();
    }

    public void policyChanged(ModelPolicy policy) {
        _model.policyChanged(policy);
        expandRoot();
    }

    public void policyRemoved(ModelPolicy policy) {
        // Unlike the other events, a removal does not re-expand the root.
        _model.policyRemoved(policy);
    }

    public void policiesRefreshed(ModelPolicyList policies) {
        // The policy sets are reloaded from the applet before the refreshed policy list is handed
        // to the model.
        _model.setPolicySets(new ArrayList(_kpat.getPolicySets()));
        _model.policiesRefreshed(policies);
        expandRoot();
    }
}
