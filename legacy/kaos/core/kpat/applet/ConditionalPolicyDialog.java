/*
 * Modal Swing dialog for editing a conditional policy: a list of trigger conditions and a list of
 * policies, each shown in its own table with Add, Edit and Remove buttons. The constructor fills
 * both tables from the given message, or from empty vectors when it is null. It wires each button
 * to an editor dialog and lays everything out with GridBagLayout. A caller runs showDlg, which
 * blocks until OK or Cancel hides the dialog, and then reads getConditions and getPolicies after
 * OK_SELECTED comes back. The two table models hold the row data and reset their table's preferred
 * height as rows are added or removed, while the selection listeners enable Edit and Remove only
 * while a row is selected.
 */
package kaos.core.kpat.applet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;

import kaos.core.kpat.models.ModelAgent;
import kaos.core.kpat.models.ModelAgentContainer;
import kaos.core.kpat.models.ModelAttributeList;
import kaos.core.kpat.models.ModelDomain;
import kaos.core.kpat.models.ModelExecEnv;
import kaos.core.kpat.models.ModelHost;
import kaos.core.kpat.models.ModelObject;
import kaos.core.kpat.models.ModelPolicy;
import kaos.core.kpat.models.ModelPolicyList;
import kaos.core.util.PolicyMsg;
import kaos.core.util.UniqueIdentifier;

import safe.util.ConditionalPolicyMsg;
import safe.util.TriggerCondition;

public class ConditionalPolicyDialog extends JDialog {
    /**
     * Result codes returned by showDlg; the OK handler sets OK_SELECTED only after both lists are
     * non-empty.
     */
    public static final int OK_SELECTED = 1;
    public static final int CANCEL_SELECTED = 0;
    /**
     * Starts as CANCEL_SELECTED and changes only in the OK and Cancel handlers.
     */
    private int _selection = CANCEL_SELECTED;
    /**
     * Reference to this dialog, used by the anonymous listeners as the parent of the error message
     * box and for hiding.
     */
    private JDialog _thisDlg;
    /**
     * Tree that the subject selection dialog browses when a policy is added.
     */
    private DefaultTreeModel _domainModel;

    private JTable _policyTable;
    private JTable _conditionTable;

    private JButton _editPolicyButton;
    private JButton _removePolicyButton;
    private JButton _editConditionButton;
    private JButton _removeConditionButton;

    private ConditionTableModel _conditionTableModel;
    private PolicyTableModel _policyTableModel;

    /**
     * Centers the dialog and turns off the row-dependent buttons, since no table row is selected
     * yet. Because the dialog is modal, show() blocks until it is hidden by OK, Cancel or the
     * window's close box, and the stored selection is returned after that.
     */
    public int showDlg() {
        setDialogLocation(_thisDlg);

        //disable buttons.
        _editPolicyButton.setEnabled(false);
        _removePolicyButton.setEnabled(false);
        _editConditionButton.setEnabled(false);
        _removeConditionButton.setEnabled(false);

        show();

        return _selection;
    }

    /**
     * Returns the model's own vector rather than a copy, so it holds every add, edit and remove
     * made in the dialog. When a message was given, this is the vector the constructor received
     * from it.
     */
    public Vector getConditions() {
        return _conditionTableModel.getConditions();
    }

    /**
     * Converts each edited ModelPolicy back into a PolicyMsg. The list is typed as a HashSet here,
     * so the order of the result follows the set's iteration rather than the table's row order.
     */
    public Vector getPolicies() {
        HashSet policies = _policyTableModel.getPolicies();
        Vector returnPolicies = new Vector(policies.size());

        Iterator iter = policies.iterator();
        while (iter.hasNext()) {
            returnPolicies.addElement(((ModelPolicy) iter.next())
                    .toPolicyMsg());
        }
        return returnPolicies;
    }

    /**
     * Centers the dialog using its preferred size. For example, a 1280x1024 screen and a 400x300
     * dialog give the location (440, 362).
     */
    public void setDialogLocation(JDialog dlg) {
        //center dialog on screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dlgSize = dlg.getPreferredSize();
        dlg.setLocation((screenSize.width / 2 - dlgSize.width / 2),
                (screenSize.height / 2 - dlgSize.height / 2));
    }

    /**
     * msg may be null, in which case both tables start empty. Otherwise its policies are cast to
     * PolicyMsg here, and its trigger conditions are cast to TriggerCondition by the condition
     * model.
     */
    public ConditionalPolicyDialog(ConditionalPolicyMsg msg,
            DefaultTreeModel model) {

        _domainModel = model;
        _thisDlg = this;
        this.setTitle("Edit Conditional Policy");
        this.setModal(true);
        this.setResizable(true);

        //get handles
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.getContentPane().setLayout(gbl);

        gbc.anchor = GridBagConstraints.NORTHWEST;

        Vector policies = null;
        Vector conditions = null;

        if (msg != null) {
            policies = msg.getPolicies();
            conditions = msg.getTriggerConditions();
        } else {
            policies = new Vector();
            conditions = new Vector();
        }

        //create/populate tables
        ModelPolicyList modelPolicies = new ModelPolicyList();
        for (int i = 0; i < policies.size(); i++) {
            PolicyMsg policyMsg = (PolicyMsg) policies.elementAt(i);
            modelPolicies.add(new ModelPolicy(policyMsg));
        }

        // _policyTable is still null while the policy model is created; PolicyTableModel.addPolicy
        // checks for this before it resizes the table.
        _policyTable = null;
        _policyTableModel = new PolicyTableModel(this, modelPolicies);

        // The condition model keeps this vector itself, so edits go straight into it.
        _conditionTableModel = new ConditionTableModel(this, conditions);
        _policyTable = new JTable(_policyTableModel);
        _conditionTable = new JTable(_conditionTableModel);

        ListSelectionModel policyTableSelModel = _policyTable
                .getSelectionModel();
        ListSelectionModel conditionTableSelModel = _conditionTable
                .getSelectionModel();

        // These listeners turn the Edit and Remove buttons on and off as the row selection
        // changes.
        policyTableSelModel
                .addListSelectionListener(new PolicyTableRowSelectionListener());
        conditionTableSelModel
                .addListSelectionListener(new ConditionalTableRowSelectionListener());

        // The models give no column names, so the default names A, B, C and so on from
        // AbstractTableModel identify the columns here. setHeaderValue then relabels each column.
        // Because an unset identifier falls back to the header value, each column can be looked up
        // by its letter only once, before it is relabeled.
        TableColumn colA = _policyTable.getColumn("A");
        colA.setHeaderValue("Name");
        colA.setPreferredWidth(120);
        TableColumn colB = _policyTable.getColumn("B");
        colB.setHeaderValue("Scope");
        TableColumn colC = _policyTable.getColumn("C");
        colC.setHeaderValue("Subject");
        TableColumn colD = _policyTable.getColumn("D");
        colD.setHeaderValue("Target");
        TableColumn colE = _policyTable.getColumn("E");
        colE.setHeaderValue("Type");

        TableColumn conCol1 = _conditionTable.getColumn("A");
        conCol1.setHeaderValue("Conjunctions");

        //set table preferred dimensions
        Dimension policyDim = _policyTable.getPreferredSize();
        // Preferred height is one row height per row. For example, 3 policies at a 16-pixel row
        // height give 48, and no rows give 0. The scroll panes below copy these sizes.
        policyDim.height = (_policyTable.getRowHeight() * policies.size());
        _policyTable.setPreferredSize(policyDim);

        Dimension conditionDim = _conditionTable.getPreferredSize();
        conditionDim.height = (_conditionTable.getRowHeight() * conditions
                .size());
        _conditionTable.setPreferredSize(conditionDim);

        JComponent scrollPolicy = new JScrollPane(_policyTable);
        JComponent scrollCondition = new JScrollPane(_conditionTable);
        scrollPolicy.setPreferredSize(_policyTable.getPreferredSize());
        scrollCondition.setPreferredSize(_conditionTable.getPreferredSize());

        //create labels for areas
        JLabel policiesLabel = new JLabel("Policies");
        JLabel conditionsLabel = new JLabel("Conditions");

        //create buttons
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        JButton addConditionButton = new JButton("Add...");
        _editConditionButton = new JButton("Edit...");
        _removeConditionButton = new JButton("Remove");

        JButton addPolicyButton = new JButton("Add...");
        _editPolicyButton = new JButton("Edit...");
        _removePolicyButton = new JButton("Remove");

        //create actions for buttons
        addConditionButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                EditConditionDialog dlg = new EditConditionDialog(
                        ConditionalPolicyDialog.this, null);
                dlg.setTitle("Add condition");

                int selection = dlg.showDlg();

                if (selection == EditConditionDialog.OK_SELECTED) {
                    //add condition
                    TriggerCondition newCond = new TriggerCondition(dlg
                            .getClassName(), dlg.getFieldName(), dlg.getValue(),
                            dlg.getComparisonType());
                    _conditionTableModel.addCondition(newCond);

                }

            }
        });

        _editConditionButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // The row is read before the modal editor opens, so the replacement goes to the
                // row that was selected when Edit was pressed.
                int tableSelectedRow = _conditionTable.getSelectedRow();
                if (tableSelectedRow != -1) {//a row is selected

                    TriggerCondition oldCond = _conditionTableModel
                            .getConditionForRow(tableSelectedRow);

                    EditConditionDialog dlg = new EditConditionDialog(
                            ConditionalPolicyDialog.this, oldCond);
                    dlg.setTitle("Edit Condition");

                    int selection = dlg.showDlg();

                    if (selection == EditConditionDialog.OK_SELECTED) {
                        //replace condition
                        TriggerCondition newCond = new TriggerCondition(dlg
                                .getClassName(), dlg.getFieldName(), dlg
                                .getValue(), dlg.getComparisonType());
                        _conditionTableModel.replaceConditionAtRow(
                                tableSelectedRow, newCond);

                    }
                }
            }
        });

        _removeConditionButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int tableSelectedRow = _conditionTable.getSelectedRow();
                if (tableSelectedRow != -1) {//a row is selected
                    //do remove condition.
                    _conditionTableModel.removeConditionAtRow(tableSelectedRow);
                }
            }

        });

        addPolicyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                //user must navigate model and select subject
                ModelObjectSelectionDialog dlg = new ModelObjectSelectionDialog(
                        _domainModel);
                dlg.setTitle("Subject Selection");

                int selection = dlg.showDlg();

                String subjectScope = null;
                String subjectGUID = null;
                String subjectName = null;

                // A policy is built only when the selection dialog returns 1.
                if (selection == 1) {
                    //figure out what to get back from dialog
                    ModelObject modelObject = dlg.getSelection();
                    // The subject GUID depends on the node type: a domain or an agent container
                    // uses its name, a host its IP, an execution environment its name, and an
                    // agent its GUID. The subject name is the literal "noName" where the code
                    // reads none. For any other type, the GUID and name stay null while the scope
                    // is still taken.
                    subjectScope = modelObject.getScope();

                    if (modelObject instanceof ModelDomain) {
                        ModelDomain selectedModelDomain = (ModelDomain) modelObject;
                        subjectGUID = selectedModelDomain.getName();
                        subjectName = selectedModelDomain.getName();

                    } else if (modelObject instanceof ModelHost) {
                        ModelHost selectedModelHost = (ModelHost) modelObject;
                        subjectGUID = selectedModelHost.getIP();
                        subjectName = selectedModelHost.getName();
                    } else if (modelObject instanceof ModelExecEnv) {
                        ModelExecEnv selectedModelExecEnv = (ModelExecEnv) modelObject;
                        subjectGUID = selectedModelExecEnv.getName();
                        subjectName = "noName";
                    } else if (modelObject instanceof ModelAgentContainer) {
                        ModelAgentContainer selectedModelAgentContainer = (ModelAgentContainer) modelObject;
                        subjectGUID = selectedModelAgentContainer.getName();
                        subjectName = "noName";
                    } else if (modelObject instanceof ModelAgent) {
                        ModelAgent selectedModelAgent = (ModelAgent) modelObject;
                        subjectGUID = selectedModelAgent.getGUID();
                        subjectName = selectedModelAgent.getName();
                    }

                    //now that the info about who is being protected is set,
                    // create a new policy.
                    ModelPolicy newPolicy = new ModelPolicy(UniqueIdentifier.GenerateUID(), // UID
                            "", //name
                            "", //targetScope
                            subjectScope, // subjectScope
                            subjectGUID, // subjectGUID
                            subjectName, // subjectName
                            "", // targetGUID
                            "", // targetName
                            "", // type
                            false,// blocking
                            false,// explicit
                            false,// requiresAuthentication;
                            new ModelAttributeList()); // attributes

                    EditPolicyDialog policyDlg = new EditPolicyDialog(null,
                            newPolicy);
                    // The policy the editor returns is added as a new row only when its showDlg
                    // returns 1.
                    if (policyDlg.showDlg() == 1) {
                        _policyTableModel.addPolicy(policyDlg.getPolicy());
                    }

                }

            }
        });

        _editPolicyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Edits the policy in the selected row; nothing happens when no row is selected.
                int tableSelectedRow = _policyTable.getSelectedRow();

                if (tableSelectedRow > -1) {
                    //get the ModelPolicy for the selected row
                    ModelPolicy policy = _policyTableModel
                            .getPolicyForRow(tableSelectedRow);
                    EditPolicyDialog dlg = new EditPolicyDialog(null, policy);
                    // On 1 the edited policy replaces the one at the same row index, which was
                    // captured before the editor opened.
                    if (dlg.showDlg() == 1) {
                        //stick this policy back in the model at that location
                        _policyTableModel.setPolicyForRow(tableSelectedRow, dlg
                                .getPolicy());

                        //notify that the data has changed
                        _policyTableModel.fireTableDataChanged();
                    }
                }

            }
        });

        _removePolicyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                int tableSelectedRow = _policyTable.getSelectedRow();
                // Removes the selected row. As with conditions, the table's selection is cleared
                // afterwards, which disables Edit and Remove.
                if (tableSelectedRow > -1) {
                    //do remove policy
                    _policyTableModel.removePolicyAtRow(tableSelectedRow);

                }
            }

        });

        //create actions for buttons
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //responsible for validating the data in the dialog
                boolean invalid = false;
                // Conditions are checked before policies, and only the first empty list is
                // reported. With both lists empty, the message reads "You must specify at least
                // one condition".
                String dialogMsg = "You must specify at least one ";

                if (_conditionTableModel.getConditions().size() == 0) {
                    invalid = true;
                    dialogMsg += "condition";

                } else if (_policyTableModel.getRowCount() == 0) {
                    invalid = true;
                    dialogMsg += "policy";
                }

                if (invalid) {
                    //show a message dialog here
                    JOptionPane.showMessageDialog(_thisDlg, dialogMsg,
                            "Missing data", JOptionPane.ERROR_MESSAGE);

                } else {
                    //may hide the dialog
                    _selection = OK_SELECTED;
                    // Hiding ends the blocking show() in showDlg, which then returns OK_SELECTED.
                    hide();
                }

            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel hides the dialog without undoing edits already made to the condition
                // vector.
                _selection = CANCEL_SELECTED;
                hide();
            }
        });

        //create a panel to add buttons to and place it on the dialog
        JPanel confirmPanel = new JPanel(gbl);

        // gbc is a single mutable object reused for every component below, so each setting stays
        // in force until it is changed. The NORTHWEST anchor set earlier applies until the confirm
        // panel at the end.
        gbc.insets = new Insets(5, 0, 5, 5);
        gbl.setConstraints(okButton, gbc);
        confirmPanel.add(okButton);

        // Cancel goes in column 1, to the right of OK.
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 0);
        gbl.setConstraints(cancelButton, gbc);
        confirmPanel.add(cancelButton);

        //panel to hold button for conditions
        JPanel conditionsButtonPanel = new JPanel();
        GridBagLayout gbl2 = new GridBagLayout();
        conditionsButtonPanel.setLayout(gbl2);

        // Horizontal fill stretches each button to its column's width, so the Add, Edit and Remove
        // buttons in a panel share the widest one's width.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 5, 0);
        gbc.gridx = 0;
        gbl2.setConstraints(addConditionButton, gbc);
        conditionsButtonPanel.add(addConditionButton);

        gbc.gridy = 1;
        gbc.insets = new Insets(5, 0, 5, 0);
        gbl2.setConstraints(_editConditionButton, gbc);
        conditionsButtonPanel.add(_editConditionButton);

        gbc.gridy = 2;
        gbc.insets = new Insets(5, 0, 5, 0);
        gbl2.setConstraints(_removeConditionButton, gbc);
        conditionsButtonPanel.add(_removeConditionButton);

        //panel to hold buttons for policies
        JPanel policyButtonPanel = new JPanel();
        GridBagLayout gbl3 = new GridBagLayout();
        policyButtonPanel.setLayout(gbl3);

        // gridy is reset to 0 because the condition buttons left it at 2.
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 0, 5, 0);
        gbl3.setConstraints(addPolicyButton, gbc);
        policyButtonPanel.add(addPolicyButton);

        gbc.gridy = 1;
        gbc.insets = new Insets(5, 0, 5, 0);
        gbl3.setConstraints(_editPolicyButton, gbc);
        policyButtonPanel.add(_editPolicyButton);

        gbc.gridy = 2;
        gbc.insets = new Insets(5, 0, 5, 0);
        gbl3.setConstraints(_removePolicyButton, gbc);
        policyButtonPanel.add(_removePolicyButton);

        //conditionsLabel
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(13, 13, 5, 5);

        gbl.setConstraints(conditionsLabel, gbc);
        this.getContentPane().add(conditionsLabel);

        //conditionsButtonPanel
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 13, 5, 5);
        gbl.setConstraints(conditionsButtonPanel, gbc);
        this.getContentPane().add(conditionsButtonPanel);

        //scrollCondition
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 5, 13);

        gbl.setConstraints(scrollCondition, gbc);
        this.getContentPane().add(scrollCondition);

        //policiesLabel
        gbc.fill = GridBagConstraints.NONE;
        // Labels and button panels return to weight 0 and no fill so they keep their preferred
        // size.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(13, 13, 5, 5);
        gbc.weightx = 0;
        gbc.weighty = 0;

        gbl.setConstraints(policiesLabel, gbc);
        this.getContentPane().add(policiesLabel);

        //policyButtonPanel
        gbc.gridy = 3;
        gbc.insets = new Insets(5, 13, 5, 5);

        gbl.setConstraints(policyButtonPanel, gbc);
        this.getContentPane().add(policyButtonPanel);

        //scrollPolicy
        gbc.fill = GridBagConstraints.BOTH;
        // gridy is still 3 from the policy button panel, which lines the policy table up with its
        // buttons.
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 5, 13);

        gbl.setConstraints(scrollPolicy, gbc);
        this.getContentPane().add(scrollPolicy);

        gbc.fill = GridBagConstraints.NONE;

        // The confirm panel sits in row 4 under the policy table, pinned to the bottom-right
        // corner of its cell.
        gbc.insets = new Insets(5, 5, 13, 13);
        gbc.gridy = 4;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbl.setConstraints(confirmPanel, gbc);
        this.getContentPane().add(confirmPanel);

        //need this to get everything where we expect it
        this.setSize(this.getContentPane().getPreferredSize());
    }

    /**
     * Modal form for one trigger condition: class name, field name, value and comparison type. The
     * owner is used only to center it.
     */
    private static class EditConditionDialog extends JDialog {
        public static final int OK_SELECTED = 1;
        public static final int CANCEL_SELECTED = 0;

        /**
         * Has no initializer, so it starts at 0, which is CANCEL_SELECTED. Only the OK and Cancel
         * handlers change it.
         */
        public int _selection;
        private JDialog _thisDlg;
        private ConditionalPolicyDialog owner;

        private JTextField _classNameFld;
        private JTextField _fieldNameFld;
        private JTextField _valueFld;

        private JComboBox _comparisonTypeBox;

        /**
         * Blocks until OK, Cancel or the close box hides this modal dialog, then returns the
         * stored selection.
         */
        public int showDlg() {
            owner.setDialogLocation(_thisDlg);
            _thisDlg.show();

            return _selection;
        }

        /**
         * Returns trimmed text, the same form that the OK handler checks for emptiness.
         */
        public String getClassName() {
            return _classNameFld.getText().trim();
        }

        public String getFieldName() {
            return _fieldNameFld.getText().trim();
        }

        public String getValue() {
            return _valueFld.getText().trim();
        }

        /**
         * "EQUAL" maps to 1 and anything else to -1. The box holds only "EQUAL", so this yields 1.
         */
        public int getComparisonType() {
            return (((String) _comparisonTypeBox.getSelectedItem()).equals("EQUAL") ? 1
                    : -1);
        }

        public EditConditionDialog(ConditionalPolicyDialog dlgOwner,
                TriggerCondition condition) {
            // No owner window is passed to the superclass.
            super();
            owner = dlgOwner;
            _thisDlg = this;
            _thisDlg.setModal(true);

            GridBagLayout gbl = new GridBagLayout();
            JPanel entryPanel = new JPanel(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            _thisDlg.getContentPane().setLayout(gbl);

            JLabel consLabel = new JLabel("Class name");
            JLabel rLabel = new JLabel("Field name");
            JLabel vLabel = new JLabel("Value");
            JLabel typeLabel = new JLabel("Comparison type");
            JButton okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            _classNameFld = new JTextField();
            _fieldNameFld = new JTextField();
            _valueFld = new JTextField();
            _comparisonTypeBox = new JComboBox();
            _comparisonTypeBox.addItem("EQUAL");

            // A null condition leaves every field blank for a new entry.
            if (condition != null) {
                _classNameFld.setText(condition.getClassName());
                _fieldNameFld.setText(condition.getFieldName());
                // The cast requires the condition's value to be a String.
                _valueFld.setText((String) condition.getValue());
                // Only code 1 is mapped. Any other code leaves the box on its first and only item,
                // EQUAL.
                switch (condition.getComparisonType()) {
                case 1:
                    _comparisonTypeBox.setSelectedItem("EQUAL");
                    break;
                default:
                    break;
                }
            }

            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    //responsible for validating the data in the dialog
                    boolean invalid = false;
                    // Fields are checked in order (class name, field name, value), and only the
                    // first blank one is named. Whitespace-only text counts as blank because it is
                    // trimmed.
                    String dialogMsg = "Please fill in the ";

                    if (_classNameFld.getText().trim().length() == 0) {
                        invalid = true;
                        dialogMsg += "class name";

                    } else if (_fieldNameFld.getText().trim().length() == 0) {
                        invalid = true;
                        dialogMsg += "field name";
                    } else if (_valueFld.getText().trim().length() == 0) {
                        invalid = true;
                        dialogMsg += "value";
                    }

                    if (invalid) {
                        //show a message dialog here
                        JOptionPane.showMessageDialog(_thisDlg, dialogMsg,
                                "Invalid entry", JOptionPane.ERROR_MESSAGE);

                    } else {
                        //may hide the dialog
                        _selection = OK_SELECTED;
                        _thisDlg.hide();
                    }
                }
            });

            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _selection = CANCEL_SELECTED;
                    _thisDlg.hide();
                }
            });

            //label the columns
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(18, 13, 5, 5);
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.weighty = 0;
            entryPanel.add(consLabel, gbc);

            gbc.insets = new Insets(5, 13, 5, 5);
            gbc.gridy = 1;
            entryPanel.add(rLabel, gbc);

            gbc.gridy = 2;
            entryPanel.add(vLabel, gbc);

            gbc.gridy = 3;
            entryPanel.add(typeLabel, gbc);

            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.anchor = GridBagConstraints.WEST;
            gbc2.insets = new Insets(18, 5, 5, 13);
            gbc2.weightx = 1;
            gbc2.gridy = 0;
            gbc2.gridx = 1;
            gbc2.fill = GridBagConstraints.HORIZONTAL;
            entryPanel.add(_classNameFld, gbc2);

            gbc2.insets = new Insets(5, 5, 5, 13);
            gbc2.gridy = 1;
            entryPanel.add(_fieldNameFld, gbc2);

            gbc2.gridy = 2;
            entryPanel.add(_valueFld, gbc2);

            // The combo box keeps its preferred width instead of stretching like the text fields.
            gbc2.weightx = 0;
            gbc2.gridy = 3;
            gbc2.fill = GridBagConstraints.NONE;
            entryPanel.add(_comparisonTypeBox, gbc2);

            //create a panel to add buttons to and place it on the dialog
            JPanel confirmPanel = new JPanel(gbl);
            gbc2.insets = new Insets(5, 5, 5, 5);
            gbc2.weightx = 0;
            gbc2.gridx = 0;
            gbc2.gridy = 0;
            gbl.setConstraints(okButton, gbc2);
            confirmPanel.add(okButton);

            gbc2.gridx = 1;
            gbc2.insets = new Insets(5, 5, 5, 5);
            gbl.setConstraints(cancelButton, gbc2);
            confirmPanel.add(cancelButton);

            //add buttons panel to main panel
            gbc2.insets = new Insets(5, 5, 13, 13);
            gbc2.weightx = 0;
            gbc2.weighty = 0;
            gbc2.gridy = 4;
            gbc2.gridx = 1;
            gbc2.anchor = GridBagConstraints.SOUTHEAST;
            entryPanel.add(confirmPanel, gbc2);

            entryPanel.setSize((int) entryPanel.getSize().getHeight() + 100,
                    (int) entryPanel.getSize().getWidth());

            //use the entry panel in the dialog
            _thisDlg.getContentPane().add(entryPanel);
            // Sizes the dialog to the content pane's preferred size before showDlg centers it.
            _thisDlg.setSize(_thisDlg.getContentPane().getPreferredSize());
        }
    }

    /**
     * Enables Edit and Remove exactly while the policy table has a selected row.
     */
    private class PolicyTableRowSelectionListener implements
            ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            if (lsm.isSelectionEmpty()) {
                //no policy selected
                _editPolicyButton.setEnabled(false);
                _removePolicyButton.setEnabled(false);

            } else {
                _editPolicyButton.setEnabled(true);
                _removePolicyButton.setEnabled(true);
            }
        }

    }

    /**
     * Enables the condition Edit and Remove buttons exactly while the condition table has a
     * selected row.
     */
    private class ConditionalTableRowSelectionListener implements
            ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            if (lsm.isSelectionEmpty()) {
                //no condition selected
                _editConditionButton.setEnabled(false);
                _removeConditionButton.setEnabled(false);

            } else {
                _editConditionButton.setEnabled(true);
                _removeConditionButton.setEnabled(true);

            }
        }

    }

    /**
     * One-column model over the vector it is given, in which each row shows the condition's
     * toString. Add and remove also reset the table's preferred height to row count times row
     * height. Replace keeps the count, so it skips that step.
     */
    private static class ConditionTableModel extends AbstractTableModel {
        private Vector _conditions;
        private ConditionalPolicyDialog owner;

        public ConditionTableModel(ConditionalPolicyDialog dlgOwner,
                Vector conditions) {
            super();
            owner = dlgOwner;
            _conditions = conditions;
        }

        public int getRowCount() {
            return _conditions.size();
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int r, int c) {
            // Every element must be a TriggerCondition for this cast and the one in
            // getConditionForRow.
            return ((TriggerCondition) _conditions.elementAt(r)).toString();
        }

        public TriggerCondition getConditionForRow(int row) {
            return (TriggerCondition) _conditions.elementAt(row);
        }

        public void addCondition(TriggerCondition newCond) {
            _conditions.addElement(newCond);
            this.fireTableDataChanged();

            // Starts from the table's current size, so its width is kept and only the height
            // changes. For example, 4 conditions at 16 pixels give a height of 64.
            Dimension conditionDim = owner._conditionTable.getSize();
            conditionDim.height = (owner._conditionTable.getRowHeight() * _conditions
                    .size());
            owner._conditionTable.setPreferredSize(conditionDim);
        }

        public void removeConditionAtRow(int row) {
            _conditions.removeElementAt(row);
            this.fireTableDataChanged();

            Dimension conditionDim = owner._conditionTable.getSize();
            conditionDim.height = (owner._conditionTable.getRowHeight() * _conditions
                    .size());
            owner._conditionTable.setPreferredSize(conditionDim);
        }

        /**
         * Fires a whole-table change, which also clears the table's selection.
         */
        public void replaceConditionAtRow(int row, TriggerCondition newCond) {
            _conditions.setElementAt(newCond, row);
            this.fireTableDataChanged();
        }

        public Vector getConditions() {
            return _conditions;
        }
    }

    /**
     * Copies the given list into its own Vector, in the list's iteration order, so rows have
     * stable indexes for getting, setting and removing.
     */
    private static class PolicyTableModel extends AbstractTableModel {
        private Vector _policies;
        private ConditionalPolicyDialog owner;

        public PolicyTableModel(ConditionalPolicyDialog dlgOwner,
                ModelPolicyList policies) {
            super();
            owner = dlgOwner;
            _policies = new Vector(policies.size());

            Iterator iter = policies.iterator();
            while (iter.hasNext()) {
                _policies.addElement(iter.next());
            }
        }

        public int getRowCount() {
            return _policies.size();
        }

        public int getColumnCount() {
            return 5;
        }

        /**
         * Column order matches the Name, Scope, Subject, Target and Type headers set by the
         * dialog. Any other column index gives null.
         */
        public Object getValueAt(int r, int c) {
            ModelPolicy policy = (ModelPolicy) _policies.elementAt(r);

            switch (c) {
            case 0:
                return policy.getName();
            case 1:
                return policy.getScope();
            case 2:
                return policy.getSubjectName();
            case 3:
                return policy.getTargetName();
            case 4:
                return policy.getType();
            default:
                return null;
            }
        }

        public ModelPolicy getPolicyForRow(int row) {
            return (ModelPolicy) _policies.elementAt(row);
        }

        public void setPolicyForRow(int row, ModelPolicy p) {
            _policies.setElementAt(p, row);
            this.fireTableDataChanged();
        }

        public void addPolicy(ModelPolicy p) {
            _policies.addElement(p);
            this.fireTableDataChanged();

            //reset preferred size
            if (owner._policyTable != null) {
                Dimension policyDim = owner._policyTable.getSize();
                policyDim.height = (owner._policyTable.getRowHeight() * _policies
                        .size());
                owner._policyTable.setPreferredSize(policyDim);
            }
        }

        /**
         * Expects a valid row index, which the Remove handler ensures by checking for a selected
         * row first.
         */
        public void removePolicyAtRow(int row) {
            _policies.removeElementAt(row);
            this.fireTableDataChanged();

            //reset preferred size
            Dimension policyDim = owner._policyTable.getSize();
            policyDim.height = (owner._policyTable.getRowHeight() * _policies
                    .size());
            owner._policyTable.setPreferredSize(policyDim);
        }

        /**
         * Builds a new list on each call, so changes to the result do not affect the table rows.
         */
        public ModelPolicyList getPolicies() {
            ModelPolicyList returnPolicies = new ModelPolicyList();

            for (int i = 0; i < _policies.size(); i++) {
                returnPolicies.add(_policies.elementAt(i));
            }

            return returnPolicies;
        }
    }
}
