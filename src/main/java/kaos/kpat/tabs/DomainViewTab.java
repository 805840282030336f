/*
 * Builds a Swing tab with a tree of domains and actors on the left and the inherited actor-info
 * and policy panel on the right. The constructor only builds widgets; initialize must run next,
 * because it fetches the tree and its model from the applet, attaches the listeners and places the
 * tree in the scroll pane. Before that, the button handlers would dereference a null tree. The
 * Add, Edit and Remove buttons collect descriptions through dialogs and send register, modify or
 * deregister requests through the tunnel client. Results come back as tree-model changes, and a
 * one-shot listener selects a newly added node. The selection listener enables the buttons and
 * refreshes the policy panes for whichever node is selected.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.kpat.applet.DomainListener;
import kaos.kpat.applet.DomainTreeModel;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.iModelObject;
import kaos.kpat.tunnel.TunnelClient;
import kaos.kpat.util.VirtualAgentDlg;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * Domain View Tab shows actors and domains arranged in the familiar 
 * parent-child hierachy, and a lets you set policies for any of these.
 */
public class DomainViewTab extends ActorInfoPanel implements TabPanel, DomainListener {

    private JPanel _leftPanel; // left tree component
    private JPanel _rightPanel; // right policy component
    private JButton _addDomainBtn;
    private JButton _removeDomainBtn;
    private JButton _editDomainBtn;
    private JTree _domainTree;
    private JPopupMenu _addDomainMenu;
    private JMenuItem _addAgentItem;
    private JSplitPane _splitPane;
    private JScrollPane _domainTreeSP;

    /**
     * Static, so every instance shares one model, and each call to initialize overwrites it.
     * addSelectListenerForEntity, modelRefreshed and the popup handlers all use it, so they need
     * initialize to have run first.
     */
    private static DomainTreeModel _treeModel;

    /**
     * Only builds the widgets; the tree, its model and its listeners are attached later by
     * initialize.
     */
    public DomainViewTab() {
        super();
        buildGUI();
    }

    /**
     * Registers this tab for domain events, then takes the tree from the applet. The model field
     * is read from that tree before the expand call, which needs the model's root. The scroll pane
     * already exists from buildGUI, so the tree can be placed into its viewport here.
     */
    public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
        super.initialize(kpat, tunnelClient);
        kpat.addDomainListener(this);

        _domainTree = kpat.newDomainTree();
        // With single selection, getLastSelectedPathComponent is the one selected node, and every
        // handler in this class relies on that.
        _domainTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        _domainTree.addTreeSelectionListener(new TreeSelectionListenerForDomain());

        _treeModel = (DomainTreeModel) _domainTree.getModel();
  
        // Expands from the real root before hiding it. The top-level domains then show as separate
        // roots, each with its own expand handle.
        kpat.expandTreeNodes(_domainTree, (TreeNode) _treeModel.getRoot());
        _domainTree.setRootVisible(false);
        _domainTree.setShowsRootHandles(true);

        // In case the tree is so large that this tab must scroll...

        _domainTreeSP.getViewport().setView(_domainTree);

        // Setup instance of popup listener
        _domainTree.addMouseListener(new DomainViewPopupListener());
   }

   /**
    * The split pane, not this panel itself, is what the hosting container displays.
    */
   public Component getDisplayComponent(){
       return _splitPane;
   }

    /**
     *  Return the name of this panel
     *
     * @return    The Name value
     */
    public String getName() {
        return "Domains and Actors";
    }

    /**
     * The left panel must exist before the split pane takes it as its top (left) component.
     * Governable controls start disabled until the selection listener finds a governable node.
     */
    private void buildGUI() {
        buildLeftPanel();
        _rightPanel = buildActorInfoPanel();
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Divider at 300 pixels from the left edge.
        _splitPane.setDividerLocation(300);
        _splitPane.setTopComponent(_leftPanel);
        _splitPane.setBottomComponent(_rightPanel);
        enableGovernableControls(false);
    }

    /**
     * Attaches a one-shot MySelectNodeListener to the shared model. Callers do this before sending
     * the register request, so the listener is already in place when the new node is inserted. If
     * register throws, the caller must remove the returned listener itself, because it only
     * unregisters after a match.
     */
    private MySelectNodeListener addSelectListenerForEntity(String id) {
        final String entityId = id;
        MySelectNodeListener listener = new MySelectNodeListener(id);
        _treeModel.addTreeModelListener(listener);
        return listener;
    }

    /**
     * Return the first domain we find when we travel up the tree.
     * This may be null if we hit the root.
     */

    private ModelDomain getDomainForNode(SortableTreeNode node) {
        // Starts at the given node, so a selected domain returns itself. For an agent inside
        // domain D, the result is D. A null node (nothing selected) skips the loop and yields
        // null.
        ModelDomain domain = null;

        // Travel up the tree looking for the first ModelDomain object we hit
        // and return this.  If domain is null when we return, this means there
        // is not ModelDomain above and node so we want to add a domain to the
        // root.

        while (true) {
            if (node == null) {
                break;
            }
            Object o = node.getUserObject();
            if (o instanceof ModelDomain) {
                domain = (ModelDomain) o;
                break;
            }
            // Every ancestor is cast to SortableTreeNode. The root's parent is null, which ends
            // the loop on the next pass.
            node = (SortableTreeNode) node.getParent();
        }

        return domain;
    }

    private void buildLeftPanel() {
        _domainTreeSP = new JScrollPane();

        _addDomainBtn = new JButton("Add");
        _addDomainMenu = new JPopupMenu();

        // Adds a domain. A fresh description takes its parent name and modality from the nearest
        // enclosing domain of the selection. With nothing selected, both stay unset, and the
        // dialog shows the parent as "<root>".
        JMenuItem addDomainItem = new JMenuItem("Domain...");
        addDomainItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        
                        DefaultDomainDescription desc = 
                            new DefaultDomainDescription();
                            
                        SortableTreeNode node = (SortableTreeNode) _domainTree
                                .getLastSelectedPathComponent();
                        ModelDomain domain = getDomainForNode(node);
                        if (domain != null) {
                            desc.setParentName(domain.getName());
                            desc.setModality(domain.getDescription()
                                    .getModality());
                        }
                        // The modal dialog blocks here. The new description has no name yet, so
                        // the name field stays editable.
                        EditDomainDialog selomatic = new EditDomainDialog(desc);
                        selomatic.setTitle("Add domain");
                        if (selomatic.showDialog() == EditDomainDialog.OK_SELECTED) {
                            DomainDescription domainDesc = selomatic.getDomainDescription();
                            // The listener is keyed on the domain name, which is also what
                            // MySelectNodeListener compares for an inserted ModelDomain.
                            MySelectNodeListener l = 
                                addSelectListenerForEntity(domainDesc.getDomainName());
                            try {

                                System.out.println("\n #### selected modality " + domainDesc.getModality());
                                // Nothing is added to the tree here. The new node arrives later
                                // through the tree model, where the pending listener selects it.
                                _tunnelClient.register(domainDesc);
                            } catch (Exception ex) {
                                _treeModel.removeTreeModelListener(l);
                                showException("Error Adding a Domain", ex);
                            }
                        }
                    }
                });

        // Disabled until the selection listener sees a non-root node, and disabled again when the
        // selection is cleared or returns to the root.
        _addAgentItem = new JMenuItem("Virtual agent...");
        _addAgentItem.setEnabled(false);
        _addAgentItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        SortableTreeNode node = (SortableTreeNode) _domainTree
                                .getLastSelectedPathComponent();
                        // A null domain name means the agent goes at root level. A domain named
                        // "root", in any letter case, is also mapped to null. If no node is
                        // selected, the name stays null as well.
                        String domainName = null;
                        if (node != null) {
                            ModelDomain domain = getDomainForNode(node);
                            if (domain == null) {
                                // No enclosing domain, nothing to add to
                                return;
                            }
                            domainName = domain.getName();
                            if (domainName.equalsIgnoreCase("root")) {
                                domainName = null;
                            }
                        }
                        VirtualAgentDlg dlg = new VirtualAgentDlg(domainName,
                                _kpat, _tunnelClient);
                        // Only a dialog result of 1 goes on to register the agent; any other value
                        // drops the input.
                        if (dlg.showDlg() == 1) {
                            DefaultKAoSAgentDescription desc 
                                = dlg.getAgentDescription();
                            // The listener is keyed on the entity name string. For an inserted
                            // ModelAgent, MySelectNodeListener compares this against the agent's
                            // GUID.
                            MySelectNodeListener l = addSelectListenerForEntity(desc
                                            .getEntityNameAsString());
                            try {
                                _tunnelClient.register(desc);
                            } catch (Exception ex) {
                                _treeModel.removeTreeModelListener(l);
                                showException(
                                        "Error registering virtual agent", ex);
                            }
                        }
                    }
                });

        _addDomainMenu.add(addDomainItem);
        _addDomainMenu.add(_addAgentItem);
        // Opens the Domain/Virtual agent popup just to the right of the button: x equals the
        // button's width, and y is 0 (its top edge).
        _addDomainBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JButton b = (JButton) e.getSource();
                        _addDomainMenu.show(b, b.getSize().width, 0);
                    }
                });

        _editDomainBtn = new JButton("Edit");
        // This button is enabled only while a ModelAgent or ModelDomain node is selected, so the
        // handler reads the selected node's user object directly.
        _editDomainBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SortableTreeNode node = (SortableTreeNode) _domainTree
                    .getLastSelectedPathComponent();
                Object obj = node.getUserObject();

                if (obj instanceof ModelDomain) {
                    ModelDomain domain = (ModelDomain) obj;
                    DomainDescription domainDesc = domain.getDescription();
                    // The dialog writes into the domain's own description object, and only when OK
                    // passes validation. The name field is read-only here whenever that
                    // description already has a name.
                    EditDomainDialog selomatic = new EditDomainDialog(domainDesc);
                    selomatic.setTitle("Edit domain");
                    if (selomatic.showDialog() == EditDomainDialog.OK_SELECTED) {
                        domainDesc = selomatic.getDomainDescription();
                        try {
                            // Failures go through the applet's showException here, not the
                            // inherited one used by Add and Remove.
                            _tunnelClient.modify(domainDesc);
                        } catch (Exception ex) {
                            _kpat.showException("Error modifying domain", ex);
                        }
                    }
                } else if (obj instanceof ModelAgent) {
                   // Editing the agent...
                   // 1) get the domain we're under
                   ModelAgent agent = (ModelAgent) obj;
                   // Finds the target domain the same way the Add virtual-agent item does,
                   // including mapping "root" to null.
                   String domainName = null;
                   if (node != null) {
                       ModelDomain domain = getDomainForNode(node);
                       if (domain == null) {
                           // No enclosing domain, nothing to edit against
                           return;
                       }
                       domainName = domain.getName();
                       if (domainName.equalsIgnoreCase("root")) {
                           domainName = null;
                       }
                   }
                   // 2) create dialog with these fields already filled
                   KAoSAgentDescription userDefinedDescription = agent
                           .getAgentDescription();
                   VirtualAgentDlg dlg = new VirtualAgentDlg(domainName,
                           _kpat, _tunnelClient);
                   
                   // Pre-fills the dialog with the agent's current name and its ontological type
                   // names.
                   dlg.setName(userDefinedDescription.getEntityNameAsString());
                   System.out.println("**agent entity: "+userDefinedDescription.getEntityNameAsString());
                           
                   Set dSet = userDefinedDescription.getEntityOntologicalTypeNames();
					Vector dVector = new Vector(dSet);
                   
                   // The set is copied into a Vector so it can be sorted into natural order before
                   // it fills the dialog; this requires the elements to be mutually Comparable.
                   Collections.sort(dVector);
                   dlg.setOntologicalTypes(dVector);
                   if (dlg.showDlg() == 1) {
                       DefaultKAoSAgentDescription agentDesc 
                           = dlg.getAgentDescription();

                           try {
                               // The dialog builds a new description, and that description, not
                               // the agent's existing one, is sent as the modification.
                               _tunnelClient.modify(agentDesc);
                           } catch (Exception ex) {
                               _kpat.showException("Error modifying ontological types", ex);
                           }
                   }
                }
            }
        });

        // Remove: builds a confirmation message for either a domain or a virtual agent. Any other
        // user object is logged, and the handler returns without asking.
        _removeDomainBtn = new JButton("Remove");
        _removeDomainBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        SortableTreeNode node = (SortableTreeNode) _domainTree
                                .getLastSelectedPathComponent();
                        Object obj = node.getUserObject();
                        String msg = null;
                        AgentDescription desc = null;
                        if (obj instanceof ModelDomain) {
                            ModelDomain domain = (ModelDomain) obj;
                            desc = domain.getDescription();
                            msg = "Are you sure you want to remove the domain '"
                                    + KAoSPolicyBuilderUtil.getShortName(domain
                                            .getName()) + "'?";
                            // Any child node under the domain in the tree adds the warning to the
                            // message.
                            if (node.getChildCount() > 0) {
                                msg += " Since there are already entities "
                                        + "registered in this domain, removing "
                                        + "it may have unintended consequences!";
                            }
                        } else if (obj instanceof ModelAgent) {
                            ModelAgent agent = (ModelAgent) obj;
                            desc = agent.getAgentDescription();
                            msg = "Are you sure you want to remove virtual "
                                    + "agent '"
                                    + KAoSPolicyBuilderUtil.getShortName(agent
                                            .getName()) + "'?";

                        } else {
                            System.out
                                    .println("removeDomainBtn: unexpected user object "
                                            + obj);
                            return;
                        }
                        // Only YES deregisters. NO or closing the dialog falls through to the
                        // empty default case. The removed node disappears later through the tree
                        // model, not here.
                        int confirm = JOptionPane.showConfirmDialog(_frame,
                            msg, "Confirm Remove", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        switch (confirm) {
                        case(JOptionPane.YES_OPTION):
                            try {
                                _tunnelClient.deregister(desc);
                            } catch (Exception ex) {
                                showException("Error Removing", ex);
                            }
                            break;
                        default:
                        }
                    }
                });

        // The buttons sit in one row: Add, Edit, Remove at columns 0 to 2. Only Remove has a right
        // inset, so the row ends 5 pixels from the edge. Edit and Remove start disabled until a
        // removable or editable node is selected.
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel p = new JPanel(g);
        c.anchor = GridBagConstraints.NORTHWEST;

        c.gridx = 0;
        c.gridy = 0;

        c.insets = new Insets(5, 5, 5, 0);
        p.add(_addDomainBtn, c);

        c.gridx = 1;
        p.add(_editDomainBtn, c);
        _editDomainBtn.setEnabled(false);

        c.gridx = 2;
        c.insets = new Insets(5, 5, 5, 5);
        p.add(_removeDomainBtn, c);
        _removeDomainBtn.setEnabled(false);

        _leftPanel = new JPanel();
        _leftPanel.setLayout(new BorderLayout());
        // The tree's scroll pane takes the remaining space, and the button row sits underneath.
        _leftPanel.add("Center", _domainTreeSP);
        _leftPanel.add("South", p);
    }

    // Listeners for domain model events:

    public void modelObjectAdded(ModelObject obj) {
    }

    /**
     * Refreshes the policy pane for the current selection. This may be null when nothing is
     * selected, and updatePolicyPane also receives null from the selection listener.
     */
    public void modelObjectChanged(ModelObject obj) {
        updatePolicyPane(
                         (SortableTreeNode) _domainTree.getLastSelectedPathComponent());
    }

    public void modelObjectRemoved(ModelObject obj) {
    }

    /**
     * Replaces the root domains of the shared model. Tree listeners, including the selection
     * listener, react to the resulting model events.
     */
    public void modelRefreshed(ModelDomainList domains) {
        _treeModel.setRootDomains(domains);
    }

    /**
     * Modal dialog that edits the DomainDescription it is given, in place. _selection starts as
     * CANCEL_SELECTED and changes only when OK passes validation. The caller reads it through
     * showDialog.
     */
    private class EditDomainDialog extends JDialog {
        public static final int OK_SELECTED = 1;
        public static final int CANCEL_SELECTED = 0;

        private static final int INITIAL_WINDOW_WIDTH = 200;
        private static final int INITIAL_WINDOW_HEIGHT = 200;

        private DomainDescription _desc;

        private JTextField _domainNameFld;
        private JTextField _priorityFld;
        private JComboBox _modalityBox;
        private int _selection = CANCEL_SELECTED;

        public EditDomainDialog(DomainDescription desc) {
            super(_frame);
            _desc = desc;

            setModal(true);
            setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the dialog horizontally and places it a quarter of the way down. On a
            // 1280x1024 screen: x = (1280-200)/2 = 540, y = (1024-200)/4 = 206, height 200+24 =
            // 224. The later pack() keeps this position but resets the size.
            setBounds((screenSize.width - INITIAL_WINDOW_WIDTH) / 2,
                    (screenSize.height - INITIAL_WINDOW_HEIGHT) / 4,
                    INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT + 24);

            JLabel parentDomainLabel = new JLabel("Parent domain:");
            JLabel parentDomainFld = new JLabel();

            // A null parent name means a top-level domain, shown as "<root>"; otherwise only the
            // short form of the name is shown.
            String parent = _desc.getParentName();
            if (parent == null) {
                parentDomainFld.setText("<root>");
            } else {
                parentDomainFld.setText(KAoSPolicyBuilderUtil.getShortName(parent));
            }

            JLabel domainNameLabel = new JLabel("Domain name:");
            _domainNameFld = new JTextField();
            // A description that already has a name is being edited, so the name is locked. For
            // Add, the name is null and the field stays editable.
            if (desc.getDomainName() != null) {
                _domainNameFld.setText(desc.getDomainName());
                _domainNameFld.setEditable(false);
            }

            JLabel modalityLabel = new JLabel("Modality:");

            // The order matters: index 0 and 1 are chosen below from the stored modality, and the
            // OK handler maps these exact strings back. If the modality matches neither concept,
            // the combo box keeps its default first item, "Authorized".
            Vector v = new Vector(2);
            v.addElement("Authorized");
            v.addElement("Not Authorized");
            _modalityBox = new JComboBox(v);
            if (desc.getModality() != null) {
                if (desc.getModality().equals(
                        PolicyConcepts.PosAuthorizationPolicy())) {
                    _modalityBox.setSelectedIndex(0);
                } else if (desc.getModality().equals(
                        PolicyConcepts.NegAuthorizationPolicy())) {
                    _modalityBox.setSelectedIndex(1);
                }
            }

            JLabel priorityLabel = new JLabel("Priority:");
            _priorityFld = new JTextField();
            // With no stored priority, the field starts at "1".
            if (desc.getPriority() != null) {
                _priorityFld.setText(desc.getPriority());
            } else {
                _priorityFld.setText("1");
            }

            JButton okBtn = new JButton("OK");
            okBtn.addActionListener(new ActionListener() {
                // Checks run in order: an empty or blank name fails first. Otherwise the priority
                // text must parse as an int that is at least 0. For example, "-3" gives the range
                // message and "abc" gives the integer message. Because the priority text is not
                // trimmed, " 5" also fails to parse.
                public void actionPerformed(ActionEvent e) {
                    boolean error = false;
                    String errMsg = "";

                    String domainName = _domainNameFld.getText().trim();

                    int pri = 1;
                    if (domainName.length() == 0) {
                        error = true;
                        errMsg = "Please enter a name for the domain";
                    } else {
                        try {
                            pri = Integer.valueOf(_priorityFld.getText())
                                    .intValue();
                            if (pri < 0) {
                                error = true;
                                errMsg = "Please enter a positive priority >= 0";
                            }
                        } catch (NumberFormatException ex) {
                            error = true;
                            errMsg = "Please enter an integer value for priority";
                        }
                    }

                    // On error the dialog stays open, and _selection is unchanged, so the user can
                    // correct the input.
                    if (error) {
                        JOptionPane.showMessageDialog(_frame, errMsg,
                                "Invalid input",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    //  set info into the DomainDescription:

                    _desc.setDomainName(domainName);
                    // Maps the displayed string back to a policy concept. Exactly one of the two
                    // checks matches, since the box holds only these two items.
                    String modalityString = (String) _modalityBox
                            .getSelectedItem();

                    if (modalityString.equals("Authorized")) {
                        _desc.setModality(PolicyConcepts
                                .PosAuthorizationPolicy());
                    }

                    if (modalityString.equals("Not Authorized")) {
                        _desc.setModality(PolicyConcepts
                                .NegAuthorizationPolicy());
                    }

                    // Stores the parsed value, not the raw text, so for example "007" is saved as
                    // "7".
                    _desc.setPriority(String.valueOf(pri));

                    // Hiding the modal dialog returns control to showDialog, which then reports
                    // OK.
                    _selection = OK_SELECTED;
                    setVisible(false);
                }
            });

            JButton cancelBtn = new JButton("Cancel");
            cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hides the dialog without touching _desc, so showDialog returns
                    // CANCEL_SELECTED and the caller ignores the description.
                    setVisible(false);
                }
            });

            // build button panel:

            GridBagLayout bg = new GridBagLayout();
            // The button panel holds OK in column 0 and Cancel in column 1, with a 5-pixel gap
            // between them.
            GridBagConstraints bc = new GridBagConstraints();
            bc.anchor = GridBagConstraints.NORTHWEST;

            JPanel buttonPanel = new JPanel(bg);
            bc.insets = new Insets(0, 0, 0, 0);

            bc.weighty = 0;
            bc.weightx = 0;
            bc.gridx = 0;
            bc.gridy = 0;
            buttonPanel.add(okBtn, bc);

            bc.gridx = 1;
            bc.insets = new Insets(0, 5, 0, 0);
            buttonPanel.add(cancelBtn, bc);

            //  set component constraints and add them:

            getContentPane().setLayout(bg);

            // Content grid: right-aligned labels in column 0 do not stretch. The fields in column
            // 1 take all extra width (weightx 1) and fill horizontally. Rows 0 to 3 are parent,
            // name, modality and priority.
            GridBagConstraints c = new GridBagConstraints();

            //  column of labels:

            c.anchor = GridBagConstraints.EAST;

            c.gridy = 0;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(13, 13, 0, 0);
            getContentPane().add(parentDomainLabel, c);

            c.gridy = 1;
            c.insets = new Insets(5, 13, 0, 0);
            getContentPane().add(domainNameLabel, c);

            c.gridy = 2;
            getContentPane().add(modalityLabel, c);

            c.gridy = 3;
            getContentPane().add(priorityLabel, c);

            //  column of fields

            c.anchor = GridBagConstraints.WEST;

            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(13, 5, 0, 13);
            getContentPane().add(parentDomainFld, c);

            c.gridy = 1;
            c.insets = new Insets(5, 5, 0, 13);
            getContentPane().add(_domainNameFld, c);

            c.gridy = 2;
            getContentPane().add(_modalityBox, c);

            c.gridy = 3;
            getContentPane().add(_priorityFld, c);

            //  buttons at the bottom

            c.anchor = GridBagConstraints.SOUTHEAST;
            // gridx is still 1 from the field column, so the button panel sits under the fields,
            // anchored bottom-right in row 4.
            c.gridy = 4;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(5, 13, 13, 13);
            getContentPane().add(buttonPanel, c);

            // Resizes the dialog to its preferred size, replacing the initial 200 by 224 bounds
            // while keeping their position.
            pack();
        }

        /**
         * Displays the Modal Dialog
         */
        public int showDialog() {
            // On a modal dialog, setVisible(true) blocks until OK or Cancel hides it, so
            // _selection already holds the user's choice when it is read here.
            setVisible(true);
            return _selection;
        }

        public DomainDescription getDomainDescription() {
            return _desc;
        }
    }

    /**
     * Keeps the buttons, the shared current node and policy list, and the policy panes in step
     * with the single tree selection.
     */
    private class TreeSelectionListenerForDomain implements
            TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent e) {
            // Stops any cell edit in the property table before the selection moves, so the pending
            // value goes into the table and is not left open while the table is refilled for
            // another node.
            if (_agentPropsTable.isEditing()) {
                _agentPropsTable.getCellEditor().stopCellEditing();
            }

            currentNode_ = (SortableTreeNode) _domainTree
                    .getLastSelectedPathComponent();

            // With no selection, or with the hidden root selected, every action is disabled. The
            // policy table is refilled from a placeholder node that holds only a string, and the
            // pane is cleared with null.
            if (currentNode_ == null || currentNode_.isRoot()) {
                _addPolicyBtn.setEnabled(false);
                _editDomainBtn.setEnabled(false);
                _removeDomainBtn.setEnabled(false);
                _addAgentItem.setEnabled(false);

                policyTableUpdate(new SortableTreeNode("whatever"));
                updatePolicyPane(null);
            } else {
                boolean isGovernable = false;
                Object userObj = currentNode_.getUserObject();
                // Only iModelObject nodes supply a governable flag and a policy list; other nodes
                // leave governable false and the list null.
                if (userObj instanceof iModelObject) {
                    isGovernable = ((iModelObject) userObj).isGovernable();
                    currentPolicyList_ = ((iModelObject) userObj).getPolicies();
                } else {
                    currentPolicyList_ = null;
                }

                // Any non-root node allows adding a virtual agent under its enclosing domain. Edit
                // and Remove are first reset, then re-enabled by node type: an agent can always be
                // edited but removed only when it is not running, and a domain can be both edited
                // and removed.
                _addAgentItem.setEnabled(true);
                _editDomainBtn.setEnabled(false);
                _removeDomainBtn.setEnabled(false);
                if (userObj instanceof ModelAgent) {

                    _editDomainBtn.setEnabled(true);
                    _removeDomainBtn
                            .setEnabled(!((ModelAgent) userObj)
                                    .getAgentDescription().isEntityRunning());
                } else if (userObj instanceof ModelDomain) {
                    _removeDomainBtn.setEnabled(true);
                    _editDomainBtn.setEnabled(true);
                }

                // Governable controls are set first, then the policy table and pane are refreshed
                // from the same current node.
                enableGovernableControls(isGovernable);
                policyTableUpdate(currentNode_);
                updatePolicyPane(currentNode_);
            }
        }
    }

    /**
     * Right-click popup that switches the tree between simple and detailed views and toggles actor
     * roles. It also clears the selection when a click lands outside every row.
     */
    private class DomainViewPopupListener extends MouseAdapter {

        private JCheckBoxMenuItem _showRolesBox;
        private javax.swing.JPopupMenu _popup;
        private javax.swing.JRadioButtonMenuItem _simpleRadioButton;
        private javax.swing.JRadioButtonMenuItem _detailRadioButton;

        public DomainViewPopupListener() {
            createMenu();
        }

        public void mouseClicked(MouseEvent e) {
            int selRow = _domainTree.getRowForLocation(e.getX(), e.getY());
            // A negative row means the click was on empty space. Clearing the selection fires
            // valueChanged with null, which disables the buttons.
            if (selRow < 0) {
                _domainTree.getSelectionModel().clearSelection();
            }
        }

        /**
         * Checked on both press and release, because platforms differ on which mouse event is the
         * popup trigger.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                _popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        /**
         * Create the menu
         */
        private void createMenu() {
            // Menu order is Simple View, the indented "Show actor roles" box, then Detailed View.
            // The two radio items share a ButtonGroup, and the menu starts in simple view.
            _popup = new javax.swing.JPopupMenu();
            _simpleRadioButton = new javax.swing.JRadioButtonMenuItem();
            _detailRadioButton = new javax.swing.JRadioButtonMenuItem();
            _showRolesBox = new JCheckBoxMenuItem("Show actor roles");
            _showRolesBox.setMargin(new Insets(0, 20, 0, 0));

            _simpleRadioButton.setText("Simple View");
            _simpleRadioButton.setSelected(true);
            _detailRadioButton.setText("Detailed View");

            javax.swing.ButtonGroup g = new javax.swing.ButtonGroup();
            g.add(_simpleRadioButton);
            g.add(_detailRadioButton);

            _popup.add(_simpleRadioButton);
            _popup.add(_showRolesBox);
            _popup.add(_detailRadioButton);

            _simpleRadioButton
                    .addActionListener(new java.awt.event.ActionListener() {
                                public void actionPerformed(
                                        java.awt.event.ActionEvent evt) {
                                    // Simple view enables the roles box and rebuilds the tree with
                                    // details off and the current roles setting. It then expands
                                    // again from the new root so the rebuilt tree is open.
                                    _simpleRadioButton.setSelected(true);
                                    _detailRadioButton.setSelected(false);
                                    _showRolesBox.setEnabled(true);
                                    boolean showDetails = false;
                                    ModelDomainList domains = _kpat
                                            .getRootDomains();
                                    _treeModel.setViewInDomainTree(
                                            showDetails, domains,
                                            _showRolesBox.isSelected());
                                    _kpat.expandTreeNodes(_domainTree,
                                            (TreeNode) _treeModel
                                                    .getRoot());
                                }
                            });

            _detailRadioButton
                    .addActionListener(new java.awt.event.ActionListener() {
                                public void actionPerformed(
                                        java.awt.event.ActionEvent evt) {
                                    _simpleRadioButton.setSelected(false);
                                    _detailRadioButton.setSelected(true);
                                    // Detailed view disables the roles box but still passes its
                                    // current checked state to the model.
                                    _showRolesBox.setEnabled(false);
                                    boolean showDetails = true;
                                    ModelDomainList domains = _kpat
                                            .getRootDomains();
                                    _treeModel.setViewInDomainTree(
                                            showDetails, domains,
                                            _showRolesBox.isSelected());
                                    _kpat.expandTreeNodes(_domainTree,
                                            (TreeNode) _treeModel
                                                    .getRoot());
                                }
                            });

            _showRolesBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Keeps whatever view mode the model currently has and only changes the roles
                    // flag, then expands the tree again.
                    ModelDomainList domains = _kpat.getRootDomains();
                    _treeModel.setViewInDomainTree(_treeModel
                                    .getCurrentDomainView(), domains,
                            _showRolesBox.isSelected());
                    _kpat.expandTreeNodes(_domainTree,
                            (TreeNode) _treeModel.getRoot());
                }
            });
        }
    }

    /**
     * One-shot model listener: it selects the first inserted node whose id matches the one given
     * at construction, then unregisters itself. Until that match, it stays attached to the shared
     * model.
     */
    private class MySelectNodeListener implements TreeModelListener {

        public String _entityId;

        public MySelectNodeListener(String entityId) {
            super();
            _entityId = entityId;
        }

        public void treeNodesChanged(TreeModelEvent event) { }

        /**
         * Only the first inserted child is checked. The id is the GUID for an agent and the name
         * for a domain; any other model type keeps an empty id.
         */
        public void treeNodesInserted(TreeModelEvent event) {
            final SortableTreeNode node = (SortableTreeNode) event
                    .getChildren()[0];
            Object obj = node.getUserObject();
            if (obj instanceof ModelObject) {
                ModelObject child = (ModelObject) obj;
                String objectId = "";
                if (child instanceof ModelAgent) {
                    objectId = ((ModelAgent) child).getGUID();
                } else if (child instanceof ModelDomain) {
                    objectId = ((ModelDomain) child).getName();
                }
                if (_entityId.equals(objectId)) {
                    // The selection is deferred with invokeLater, so it happens after the model
                    // has finished sending this insert event to its listeners.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _domainTree.getSelectionModel()
                                    .setSelectionPath(new TreePath(node.getPath()));
                        }
                    });
                    // Unregisters after the first match, so later inserts with the same id are not
                    // selected again.
                    _treeModel.removeTreeModelListener(this);
                }
            }
        }

        public void treeNodesRemoved(TreeModelEvent event) {
        }

        public void treeStructureChanged(TreeModelEvent event) {
        }
    }
}
