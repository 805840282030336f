/*
 * Lets the user pick the subject of a policy from one or more trees, each in its own tab, or
 * instead bind a template component reference. The constructor builds one tab per entry of the
 * given table, in the table's iteration order, and keeps the trees in a vector parallel to the
 * tabs, so a tab index is also a tree index. The caller sets the references with setTCRs, calls
 * showDlg, which blocks because the dialog is modal, and then reads getSelectedModelObject,
 * getComplement and getBinding.
 */
package kaos.kpat.applet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import java.util.Hashtable;

import kaos.kpat.gui.TargetTableModel;
import kaos.kpat.gui.util.TargetClassValue;
import kaos.kpat.gui.util.TargetInstanceValue;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelObject;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;

/**
 * Modal dialog to select the subject of a policy: a model object from one of the trees (one tab
 * per tree model, by its name), optionally its complement, or a binding to one of the
 * template's component references.
 */
public class ModelObjectSelectionDialog extends JDialog
{
    public static final int OK_SELECTED = 1;
    public static final int CANCEL_SELECTED = 0;

    /**
     * First entry of the binding combo box; index 0 therefore means no binding, and reference i of
     * _tcrs sits at combo index i + 1.
     */
    private static final String NO_BINDING = "[no binding]";

    private int _selection = CANCEL_SELECTED;
    private JTabbedPane _tabs = new JTabbedPane();
    private Vector<JTree> _trees = new Vector<JTree>();
    private JCheckBox _complementBox = new JCheckBox("Complement of the selection");
    private JComboBox _bindingBox = new JComboBox();
    /**
     * The references last given to setTCRs, in combo order after NO_BINDING; null until then.
     */
    private Vector _tcrs;

    public ModelObjectSelectionDialog(Hashtable treeModels)
    {
        super(KPATApplet.getAppletFrame(), "Select the subject", true);
        // Each key is a tab title and its value the tree model for that tab.
        for (Iterator it = treeModels.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            JTree tree = new JTree((TreeModel) treeModels.get(name));
            tree.setCellRenderer(new TreeCellRenderer());
            // Trees with a SortableTreeNode root are expanded up front; other roots stay
            // collapsed.
            if (tree.getModel().getRoot() instanceof SortableTreeNode) {
                KPATApplet.expandTreeNodes(tree, (TreeNode) tree.getModel().getRoot());
            }
            _trees.add(tree);
            _tabs.addTab(name, new JScrollPane(tree));
        }

        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK is accepted when either a binding is chosen or the shown tab has a model
                // object selected; a selected node whose user object is no ModelObject counts as
                // no selection.
                if (getBinding() == null && getSelectedModelObject() == null) {
                    JOptionPane.showMessageDialog(ModelObjectSelectionDialog.this, "You must select a node",
                            "Selection empty", JOptionPane.ERROR_MESSAGE);
                } else {
                    _selection = OK_SELECTED;
                    setVisible(false);
                }
            }
        });
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _selection = CANCEL_SELECTED;
                setVisible(false);
            }
        });

        JPanel south = new JPanel(new BorderLayout());
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(_complementBox);
        options.add(new JLabel("Template binding:"));
        options.add(_bindingBox);
        // Stays hidden until setTCRs is given a non-empty vector.
        _bindingBox.setVisible(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okBtn);
        buttons.add(cancelBtn);
        south.add(options, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel(" Please select the subject of the policy"), BorderLayout.NORTH);
        getContentPane().add(_tabs, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(450, 450);
    }

    /** The template component references offered as bindings (may be null). */
    public void setTCRs(Vector tcrs)
    {
        _tcrs = tcrs;
        // The box is refilled on each call, so earlier entries and the chosen index do not
        // survive.
        _bindingBox.removeAllItems();
        _bindingBox.addItem(NO_BINDING);
        if (tcrs != null) {
            for (Iterator it = tcrs.iterator(); it.hasNext();) {
                _bindingBox.addItem(((TemplateComponentReference) it.next()).getLabel());
            }
        }
        _bindingBox.setVisible(tcrs != null && !tcrs.isEmpty());
    }

    public int showDlg()
    {
        // Blocks in setVisible until OK or Cancel hides the dialog, then returns the value that
        // button stored.
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return _selection;
    }

    /** The model object selected in the shown tree, null if none. */
    public ModelObject getSelectedModelObject()
    {
        // The tab index picks the tree, relying on tabs and trees having been added in the same
        // order.
        JTree tree = _trees.isEmpty() ? null : _trees.get(_tabs.getSelectedIndex());
        if (tree == null || tree.getSelectionPath() == null) return null;
        Object o = ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
        return (o instanceof ModelObject) ? (ModelObject) o : null;
    }

    public boolean getComplement()
    {
        return _complementBox.isSelected();
    }

    /**
     * The binding to the chosen template component reference, offered all the objects of the
     * trees; null if none is chosen.
     */
    public TargetTableModel.TCRBinding getBinding()
    {
        int index = _bindingBox.getSelectedIndex();
        // Index 0 is NO_BINDING and -1 means nothing chosen; otherwise combo index 2, for example,
        // maps to _tcrs.get(1).
        if (_tcrs == null || index <= 0) return null;
        TemplateComponentReference ref = (TemplateComponentReference) _tcrs.get(index - 1);
        // A fresh binding is built on each call, offering every object of all the trees as
        // possible values, not just the selected one.
        return new TargetTableModel.TCRBinding(ref, new TemplateComponentBinding(null, getPossibleBindingValues(_trees)));
    }

    /**
     * Every model object of the trees, as a template value: classes for actor classes, instances
     * for the others.
     */
    public static Vector getPossibleBindingValues(Vector trees)
    {
        Vector values = new Vector();
        for (Iterator it = trees.iterator(); it.hasNext();) {
            JTree tree = (JTree) it.next();
            Object root = tree.getModel().getRoot();
            if (!(root instanceof DefaultMutableTreeNode)) continue;
            // depthFirstEnumeration visits children before their parent, so values come out in
            // post-order within each tree, tree after tree.
            for (Enumeration e = ((DefaultMutableTreeNode) root).depthFirstEnumeration(); e.hasMoreElements();) {
                Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                // Kinds are tested in this order and the first match wins; user objects that are
                // no ModelObject are skipped.
                if (o instanceof ModelActorClass) {
                    values.add(new TargetClassValue(((ModelActorClass) o).getName()));
                } else if (o instanceof ModelAgent) {
                    values.add(new TargetInstanceValue(((ModelAgent) o).getGUID()));
                } else if (o instanceof ModelObject) {
                    values.add(new TargetInstanceValue(((ModelObject) o).getName()));
                }
            }
        }
        return values;
    }
}
