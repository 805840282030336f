package KAoS.KPAT.applet;

import KAoS.KPAT.models.ModelAgent;
import KAoS.KPAT.models.ModelAgentContainer;
import KAoS.KPAT.models.ModelAttributeList;
import KAoS.KPAT.models.ModelDomain;
import KAoS.KPAT.models.ModelObject;
import KAoS.KPAT.models.ModelPolicy;
import KAoS.Util.Msg;
import KAoS.Util.UniqueIdentifier;

import SAFE.Util.ConditionalPolicyMsg;
import SAFE.Util.TriggerCondition;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Dialog for editing conditional policy messages
 *
 */

public class ConditionalPolicyDialog extends JDialog {

  /**
   * Return code from show: OK button was selected
   */

  public static final int OK_SELECTED = 1;

  /**
   * Return code from show: cancel button was selected
   */

  public static final int CANCEL_SELECTED = 0;

  /**
   * The currently loaded policy domain model for this OM
   */

  private DefaultTreeModel _domainModel;

  /**
   * TableModel containing the conditions for the conditional policy message
   */

  private ConditionTableModel _conditionTableModel;

  /**
   * TableModel containing the policies for the conditional policy message
   */

  private PolicyTableModel _policyTableModel;

  /**
   * JTable whose model is the condition table model
   */

  private JTable _conditionTable;

  /**
   * JTable whose model is the policy table model
   */

  private JTable _policyTable;

  /**
   * Selection status of this dialog: OK_SELECTED or CANCEL_SELECTED
   */

  private int _selection;
  
  /**
   * Reference to this dialog
   */
  
  private JDialog _thisDlg;

  /**
   * Displays the dialog and waits for the user to select OK or Cancel.
   *
   * @return  The selection status of the dialog.
   */

  public int showDlg() {
    // The dialog is modal, so show() blocks until OK or Cancel calls hide(). _selection starts at
    // 0, which equals CANCEL_SELECTED, so closing the window any other way reads as a cancel on
    // first use.
    show();
    return _selection;
  }

  /**
   * Get the set of conditions specified by the user for the conditional policy message
   *
   * @return   A Vector of TriggerCondition objects
   */

  public Vector getConditions() {
    // Returns the Vector the table model holds, not a copy. When msg was given, that is the Vector
    // msg.getTriggerConditions() returned, so edits made in this dialog land there.
    return _conditionTableModel.getConditions();
  }

  /**
   * Get the policies for the conditional policy message
   *
   * @return   A Vector of Msg objects (each with Policy sub-message)
   */

  public Vector getPolicies() {
    // Returns the Vector the table model holds, not a copy. When msg was given, that is the Vector
    // msg.getPolicies() returned.
    return _policyTableModel.getPolicies();
  }

  /**
   * Put up the editor dialog for the optionally specified message
   *
   * @param msg
   *          Any existing message to be edited
   * @param model
   *          Policy domain model for this OMI
   */

  public ConditionalPolicyDialog (ConditionalPolicyMsg msg, DefaultTreeModel model) {
    _domainModel = model;
    _thisDlg = this;
    setTitle("Conditional Policy Message Editor");
    setModal(true);
    setResizable(true); 
    
    //--- Use GridBagLayout for the content pane

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    Container contentPane = getContentPane();
    contentPane.setLayout(gbl);

    gbc.anchor = GridBagConstraints.NORTHWEST;

    //--- Construct the conditions and policies JTables

    Vector hydratedPolicies, hydratedConditions;

    // With no message, both tables start from fresh empty Vectors. The OK check later forces at
    // least one row in each before the dialog can close with OK.
    if (msg != null) {    
      hydratedPolicies = msg.getPolicies();
      hydratedConditions = msg.getTriggerConditions();
    }
    else {
      hydratedPolicies = new Vector();
      hydratedConditions = new Vector();
    }

    _policyTableModel = new PolicyTableModel(hydratedPolicies);
    _conditionTableModel = new ConditionTableModel(hydratedConditions);

    _policyTable = new JTable(_policyTableModel);
    _conditionTable = new JTable(_conditionTableModel);

    // AbstractTableModel names columns "A", "B", ... and an unnamed TableColumn uses its header
    // value as its identifier. Each getColumn lookup by letter must run before that column's
    // header is renamed; after renaming, "A" no longer matches that column.
    _policyTable.getColumn("A").setHeaderValue("Name");
    _policyTable.getColumn("B").setHeaderValue("Scope");
    _policyTable.getColumn("C").setHeaderValue("Subject");
    _policyTable.getColumn("D").setHeaderValue("Target");
    _policyTable.getColumn("E").setHeaderValue("Type");

    _conditionTable.getColumn("A").setHeaderValue("Conjunctions");
   
    //--- Set the preferred height of each JTable to fit its rows

    Dimension d = _policyTable.getPreferredSize();
    // The height is row height times row count, so 16-pixel rows and 3 policies give 48. An empty
    // message gives a height of 0; the scroll pane and the weighted layout cell still show the
    // area.
    d.height = _policyTable.getRowHeight()*(hydratedPolicies.size());
    _policyTable.setPreferredSize(d);
    
    d = _conditionTable.getPreferredSize();
    d.height = _conditionTable.getRowHeight()*(hydratedConditions.size());
    _conditionTable.setPreferredSize(d);

    //--- Need to wrap table in scroll panes

    JComponent conditionScrollPane = new JScrollPane(_conditionTable);
    JComponent policyScrollPane = new JScrollPane(_policyTable);
    // The scroll panes copy the tables' fitted sizes, so the initial dialog size computed at the
    // end of the constructor reflects the loaded row counts.
    conditionScrollPane.setPreferredSize(_conditionTable.getPreferredSize());
    policyScrollPane.setPreferredSize(_policyTable.getPreferredSize());
    
    //--- Generate the components
    
    JLabel conditionsLabel = new JLabel("Conditions");
    JLabel policiesLabel = new JLabel("Policies");

    AbstractButton okButton = new JButton("OK");
    AbstractButton cancelButton = new JButton("Cancel");
    AbstractButton addConditionButton = new JButton("Add");
    AbstractButton editConditionButton = new JButton("Edit");
    AbstractButton removeConditionButton = new JButton("Remove");
    AbstractButton addPolicyButton = new JButton("Add");
    AbstractButton editPolicyButton = new JButton("Edit");
    AbstractButton removePolicyButton = new JButton("Remove");
    
    //--- Generate listeners for components
    
    //----- ADD CONDITION
    
    addConditionButton.addActionListener(new ActionListener() { 
	public void actionPerformed(ActionEvent e) {
		// A null condition opens the editor with blank fields.
		EditConditionDialog dlg = new EditConditionDialog(null);
		dlg.setTitle("Add condition");
		if (dlg.showDlg() == EditConditionDialog.OK_SELECTED) {
		  // A new TriggerCondition is built only on OK. Cancel leaves the table untouched.
		  TriggerCondition tc = new TriggerCondition(dlg.getClassName(), dlg.getFieldName(), dlg.getValue(), dlg.getComparisonType());
		  _conditionTableModel.addCondition(tc);
		}
	}} );

    //----- EDIT CONDITION
    
    editConditionButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  int row = _conditionTable.getSelectedRow();
	  // getSelectedRow returns -1 when nothing is selected. In that case Edit does nothing.
	  if (row != -1) {
		  TriggerCondition tc = _conditionTableModel.getConditionForRow(row);
		  EditConditionDialog dlg = new EditConditionDialog(tc);
		  dlg.setTitle("Edit Condition");
		  if (dlg.showDlg() == EditConditionDialog.OK_SELECTED) {
		    // The edited values replace the row with a new object rather than changing the old
		    // TriggerCondition in place.
		    tc = new TriggerCondition(dlg.getClassName(), dlg.getFieldName(), dlg.getValue(), dlg.getComparisonType());
		    _conditionTableModel.replaceConditionAtRow(row, tc);
		  }
        }
	} } );

    //----- REMOVE CONDITION

    removeConditionButton.addActionListener(new ActionListener() { 
	public void actionPerformed(ActionEvent e) {
		int row = _conditionTable.getSelectedRow();
        if (row != -1) {
		  _conditionTableModel.removeConditionAtRow(row);
        }
    }} );

    //----- ADD POLICY

    addPolicyButton.addActionListener(new ActionListener() { 
	public void actionPerformed(ActionEvent e) {
      ModelObjectSelectionDialog addDlg = new ModelObjectSelectionDialog(_domainModel);
      addDlg.setTitle("Subject Selection");      
      if (addDlg.showDlg() == 1) {
        ModelObject subject = addDlg.getSelection();
        String subjectName = null;
        String subjectID = null;
        String scope = null;
        Msg msg = new Msg();
        // Only these three subject types fill in the fields. Any other selection leaves scope,
        // subjectID and subjectName null, and the message gets no PolicyScope symbol.
        if (subject instanceof ModelDomain) {
          subjectName = ((ModelDomain)subject).getName();
          // A domain subject has no identifier here, so an empty string is used instead of null.
          subjectID = "";
          scope = "Domain";
          msg.addSymbol("PolicyScope", scope);
          msg.addSymbol("DomainName", subjectName);
        }
        else if (subject instanceof ModelAgentContainer) {
          ModelAgentContainer vm = (ModelAgentContainer)subject;
          subjectName = vm.getName();
          subjectID = vm.getGuardGUID();
          scope = "VM";
          msg.addSymbol("PolicyScope", scope);
          msg.addSymbol("DomainName", vm.getDomain().getName());
          msg.addSymbol("HostName", vm.getHost().getName());
          msg.addSymbol("VMName", vm.getName());
        }
        else if (subject instanceof ModelAgent) {
          ModelAgent agent = (ModelAgent)subject;
          subjectName = agent.getName();
          subjectID = agent.getGUID();
          scope = "Agent";
          msg.addSymbol("PolicyScope", scope);
        }
        // Now create a minimal skeleton policy using this subject
        ModelPolicy policy = new ModelPolicy(new UniqueIdentifier().toString(), "", "", scope, subjectID, subjectName, "", "", "", false, false, false, new ModelAttributeList());
        new DialogEditPolicy(null, null, null, policy, 0, true);
        // Add the policy sub-message
        msg.addSubMsg("Policy", policy.toMsg());
        // Now add the policy to the data model
        _policyTableModel.addPolicy(msg);
      }
	}  // actionPerformed
    });  // addActionListener

    //----- EDIT POLICY (not implemented yet)

    editPolicyButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	}
    } );

    //----- REMOVE POLICY
    
    removePolicyButton.addActionListener(new ActionListener() { 
	public void actionPerformed(ActionEvent e) {
		int row = _policyTable.getSelectedRow();
        if (row > -1) {
		  _policyTableModel.removePolicyAtRow(row);
        }
    }} );

    //--- Low-level actions for component management

    okButton.addActionListener(
			       new ActionListener() { 
				 public void actionPerformed(ActionEvent e) {
				   boolean invalid = false;
				   String msg = "You must specify at least one ";
				   // Conditions are checked before policies, so when both are missing only the
				   // condition message is shown.
				   if (_conditionTableModel.getConditions().size() == 0) {
				     msg += "condition";
				     invalid = true;
				   }
				   else if (_policyTableModel.getPolicies().size() == 0 ) {
				     msg += "policy";
				     invalid = true;
				   }
				   if (invalid) {
				     JOptionPane.showMessageDialog(_thisDlg, msg, "Missing data", JOptionPane.ERROR_MESSAGE);
				   }
				   else {
				     _selection = OK_SELECTED;
				     // hide() ends the blocking show() in showDlg. The dialog object and its
				     // models stay usable, so the getters can still be called afterwards.
				     hide();
				   }
				 }
			       }
			       );

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
	_selection = CANCEL_SELECTED;
	hide();
      }
    }
    );


    //--- Lay out subpanels

    // Generate panel for OK and cancel buttons
    
    Container controlPanel = new JPanel(gbl);
    // The single gbc is reused for every component. GridBagLayout.setConstraints stores a copy, so
    // later field changes do not affect components already placed. The flip side is that every
    // field not reset here carries over to the next component.
    gbc.insets = new Insets(5,0,5,5);
    // The same gbl instance also lays out the content pane. This works because constraints are
    // stored per component.
    gbl.setConstraints(okButton, gbc);
    controlPanel.add(okButton);
    gbc.gridx = 1;
    gbc.insets = new Insets(5,5,5,0);
    gbl.setConstraints(cancelButton, gbc);
    controlPanel.add(cancelButton);

    // Generate panel for condition edit buttons

    Container conditionControlPanel = new JPanel();
    GridBagLayout conditionGBL = new GridBagLayout();
    conditionControlPanel.setLayout(conditionGBL);

    // gridx is still 1 from the Cancel button and must go back to 0 for this column. fill
    // HORIZONTAL makes the three buttons equal in width.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5,0,5,0);
    gbc.gridx = 0;
    conditionGBL.setConstraints(addConditionButton, gbc);
    conditionControlPanel.add(addConditionButton);
    gbc.gridy = 1;
    gbc.insets = new Insets(5,0,5,0);
    conditionGBL.setConstraints(editConditionButton, gbc);
    conditionControlPanel.add(editConditionButton);
    gbc.gridy = 2;
    gbc.insets = new Insets(5,0,5,0);
    conditionGBL.setConstraints(removeConditionButton, gbc);
    conditionControlPanel.add(removeConditionButton);

    // Generate panel for policy edit buttons

    Container policyControlPanel = new JPanel();
    GridBagLayout policyGBL = new GridBagLayout();
    policyControlPanel.setLayout(policyGBL);

    // gridx is still 0 and fill is still HORIZONTAL from the condition panel. Only gridy needs
    // resetting.
    gbc.gridy = 0;
    gbc.insets = new Insets(5,0,5,0);
    policyGBL.setConstraints(addPolicyButton, gbc);
    policyControlPanel.add(addPolicyButton);
    gbc.gridy = 1;
    gbc.insets = new Insets(5,0,5,0);
    policyGBL.setConstraints(editPolicyButton, gbc);
    policyControlPanel.add(editPolicyButton);
    gbc.gridy = 2;
    gbc.insets = new Insets(5,0,5,0);
    policyGBL.setConstraints(removePolicyButton, gbc);
    policyControlPanel.add(removePolicyButton);

    //--- Lay out all subpanels in dialog using GridBagLayout

    gbc.fill = GridBagConstraints.NONE;

    // The label and button panel get zero weight, so all extra space on resize goes to the table
    // column.
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridy = 0;
    gbc.insets = new Insets(13,13,5,5);
    gbl.setConstraints(conditionsLabel, gbc);
    contentPane.add(conditionsLabel);
    
    gbc.gridy = 1;
    gbc.insets = new Insets(5,13,5,5);
    gbl.setConstraints(conditionControlPanel, gbc);
    contentPane.add(conditionControlPanel);

    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    // Weight 1.0 in both directions lets the condition table grow with the dialog.
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(5,5,5,13);
    gbl.setConstraints(conditionScrollPane, gbc);
    contentPane.add(conditionScrollPane);
    
    // Every field set for the table must be reset here, or the label would inherit fill BOTH and
    // the weights.
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.insets = new Insets(13,13,5,5);
    gbl.setConstraints(policiesLabel, gbc);
    contentPane.add(policiesLabel);

    gbc.gridy = 3;
    gbc.insets = new Insets(5,13,5,5);
    gbl.setConstraints(policyControlPanel, gbc);
    contentPane.add(policyControlPanel);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(5,5,5,13);
    gbl.setConstraints(policyScrollPane, gbc);
    contentPane.add(policyScrollPane);

    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,5,13,13);
    gbc.gridy = 4;
    gbc.gridx = 1;
    // anchor is changed last because this is the final component laid out with gbc. Everything
    // before it relied on NORTHWEST.
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    gbl.setConstraints(controlPanel, gbc);
    contentPane.add(controlPanel);

    //--- Set the final size of this window

    setSize(getContentPane().getPreferredSize());
  }  // ConditionalPolicyDialog constructor

  //--- INNER CLASS DEFINITIONS ---//
  
  //----- CONDITION TABLE MODEL

  /**
   * TableModel to display the conditions in this conditional
   * policy message.
   */

  private class ConditionTableModel extends AbstractTableModel {

    /**
     * A Vector containing the conditions
     */

    private Vector _conditions;
    
    /**
     * Return number of rows (conditions) in this table model
     */
    
    public int getRowCount() {
      return _conditions.size();
    }

    /**
     * Return the number of columns (= 1) in this table model
     */

    public int getColumnCount() {
      return 1;
    }
    
    /**
     * Return the String value for the condition in the specified row
     *
     * @param row
     *          Row index
     * @param col
     *          Column index (= 0)
     */

    public Object getValueAt(int row, int col) {
      // Only one column exists, so col is ignored. The text shown is whatever
      // TriggerCondition.toString returns.
      return ((TriggerCondition)_conditions.elementAt(row)).toString();
    }

    /**
     * Return the TriggerCondition object at the specified index in
     * the underlying Vector _conditions.
     *
     * @param index
     *          Index in _conditions vector
     * @return 
     *          The TriggerCondition object at that row index
     */

    public TriggerCondition getConditionForRow(int index) {
      return (TriggerCondition)_conditions.elementAt(index);
    }

    /**
     * Add a trigger condition to the table
     *
     * @param condition
     *          The new <code>TriggerCondition</code>
     */

    public void addCondition(TriggerCondition condition) {
      _conditions.addElement(condition);
      fireTableDataChanged();

      //--- Resize the table
      
      Dimension d = _conditionTable.getSize();
      // The table's current width is kept and only the height is recomputed for the new row count,
      // so the scroll pane can update its view.
      d.height = _conditionTable.getRowHeight()*(_conditions.size());
      _conditionTable.setPreferredSize(d);
    }

    /**
     * Remove the condition at the specified index
     *
     * @param index
     *          Index in <code>_conditions</code> Vector
     */

    public void removeConditionAtRow(int index) {
      // The index must be a valid row. The edit handlers pass only values from getSelectedRow
      // after checking for -1.
      _conditions.removeElementAt(index);
      fireTableDataChanged();
      
      //--- Resize the table
      
      Dimension d = _conditionTable.getSize();
      d.height = _conditionTable.getRowHeight()*(_conditions.size());
      _conditionTable.setPreferredSize(d);
    }
    
    /**
     * Replace the condition at the specified row with the new condition.
     *
     * @param index
     *        Row index
     * @param newCondition
     *        New condition object
     */

    public void replaceConditionAtRow(int index, TriggerCondition newCondition) {
      _conditions.setElementAt(newCondition, index);
      // The row count does not change on replace, so no resize is needed.
      fireTableDataChanged();
    }
    
    /**
     * Return the Vector of TriggerCondition objects for this conditional
     * policy in this table.
     */
    
    public Vector getConditions() {
      return _conditions;
    }
    
    /**
     * Create condition table model using the given Vector of
     * TriggerCondition objects.
     *
     * @param conditions
     *          A Vector of TriggerCondition objects (can be empty)
     */

    public ConditionTableModel(Vector conditions) {
      // Stores the caller's Vector itself. Changes through this model are visible to the caller's
      // Vector, and the reverse.
      _conditions = conditions;
    }

  }  // ConditionTableModel class
  
  //----- EDIT CONDITION DIALOG

  /**
   * Edit dialog for a conditional policy expression.  
   *
   * @see TriggerCondition
   */

  private class EditConditionDialog extends JDialog {

    /**
     * Return code from show: OK button was selected
     */
    
    public static final int OK_SELECTED = 1;
    
    /*
     * Return code from show: cancel button was selected
     */
    
    public static final int CANCEL_SELECTED = 0;

    /**
     * Your selection on this dialog
     */

    public int _selection;

    /**
     * This dialog as a JDialog
     */

    private JDialog _thisDlg;
    
    /**
     * Field for the class name for this condition test
     */
    
    private JTextField _classNameFld;
    
    /**
     * Field for the field name for this condition test
     */
    
    private JTextField _fieldNameFld;
    
    /**
     * Field for the value for this condition test
     */
    
    private JTextField _valueFld;
    
    /**
     * Combo box for the comparison type for the test (presently only EQUAL)
     */
    
    private JComboBox _comparisonTypeBox;
    
    /**
     * Displays the dialog and waits for the user to select OK or Cancel.
     *
     * @return  The selection status of the dialog.
     */
    
    public int showDlg() {
      // Blocks because the dialog is modal. _selection defaults to 0, which equals
      // CANCEL_SELECTED, if the window is closed without a button.
      _thisDlg.show();
      return _selection;
    }
    
    /**
     * Get the inputted class name from the dialog
     *
     * @return
     *        The inputted class name
     */
    
    public String getClassName() { 
      return _classNameFld.getText().trim();
    }
    
    /**
     * Get the inputted field name from the dialog
     *
     * @return
     *        The inputted field name
     */
    
    public String getFieldName() { 
      return _fieldNameFld.getText().trim();
    }
    
    /**
     * Get the inputted value from the dialog
     *
     * @return
     *        The inputted value
     */
    
    public String getValue() { 
      return _valueFld.getText().trim();
    }
    
    /**
     * Get the inputted comparison type from the dialog
     *
     * @return
     *        The inputted comparison type (1 for EQUAL, otherwise -1)
     */
    
    public int getComparisonType() {
      // The combo box holds only "EQUAL", so this always returns 1 from the shown code.
      if (((String)_comparisonTypeBox.getSelectedItem()).equals("EQUAL"))
	return 1;
      else  // Cheat for now
        return -1;
    }
    
    /**
     * Construct the dialog with the specified (optional) condition
     *
     * @param condition
     *          Optional condition to be edited
     */
    
    public EditConditionDialog(TriggerCondition condition) {
      _thisDlg = this;
      _thisDlg.setModal(true);

      //--- Use GridBagLayout for handling layout
      
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      
      Container contentPane = _thisDlg.getContentPane();
      contentPane.setLayout(gbl);
      
      gbc.anchor = GridBagConstraints.NORTHWEST;
      
      //--- Generate labels and buttons for this dialog
      
      JLabel classNameLabel = new JLabel("Class name");
      JLabel fieldNameLabel = new JLabel("Field name");
      JLabel valueLabel = new JLabel("Value");
      JLabel comparisonTypeLabel = new JLabel("Comparison type");
      
      AbstractButton okButton = new JButton("OK");
      AbstractButton cancelButton = new JButton("Cancel");
      
      //--- Create the fields
      
      _classNameFld = new JTextField();
      _fieldNameFld = new JTextField();
      _valueFld = new JTextField();
      _comparisonTypeBox = new JComboBox();
      _comparisonTypeBox.addItem("EQUAL");  // Cheat for now --- only equals is supported
      
      //--- Set the field content if a condition was provided
      
      if (condition != null) {
	_classNameFld.setText(condition.getClassName());
	_fieldNameFld.setText(condition.getFieldName());
	// The cast expects the condition's value to be a String. Any other type throws
	// ClassCastException here.
	_valueFld.setText((String)condition.getValue());
	// Comparison types other than 1 leave the combo box on its first item, which is "EQUAL".
	switch (condition.getComparisonType()) {
	case 1:
	  _comparisonTypeBox.setSelectedItem("EQUAL");
	  break;
	default:
	}
      }
      
      //--- Connect OK and cancel buttons to their actions
      
      okButton.addActionListener(new ActionListener() {
	public void actionPerformed (ActionEvent e) {
	  boolean invalid = false;
	  String msg = "Please fill in the ";
	  // Input is trimmed before the check, so whitespace-only entries are rejected. The getters
	  // return trimmed text too. Only the first empty field is reported.
	  if (_classNameFld.getText().trim().length() == 0) {
	    msg += "class name";
	    invalid = true;
	  }
	  else if (_fieldNameFld.getText().trim().length() == 0) {
	    msg += "field name";
	    invalid = true;
	  }
	  else if (_valueFld.getText().trim().length() == 0) {
	    msg += "value";
	    invalid = true;
	  }
	  if (invalid) {
	    JOptionPane.showMessageDialog(_thisDlg, msg, "Invalid entry", JOptionPane.ERROR_MESSAGE);
	  }
	  else {
	    _selection = OK_SELECTED;
	    // hide() returns control to the blocked showDlg call, which then reads _selection.
	    _thisDlg.hide();
	  }
	}
      }
      );
      
      cancelButton.addActionListener(new ActionListener() {
	public void actionPerformed (ActionEvent e) {
	  _selection = CANCEL_SELECTED;
	  _thisDlg.hide();
	}
      }
      );
      
      //--- Lay out dialog components using GridBagLayout's
      
      gbc.insets = new Insets(13,13,5,5);
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbl.setConstraints(classNameLabel, gbc);
      _thisDlg.getContentPane().add(classNameLabel);
      
      gbc.insets = new Insets(5,13,5,5);
      gbc.gridy = 1;
      gbl.setConstraints(fieldNameLabel, gbc);
      _thisDlg.getContentPane().add(fieldNameLabel);
      
      gbc.gridy = 2;
      gbl.setConstraints(valueLabel, gbc);
      _thisDlg.getContentPane().add(valueLabel);
      
      gbc.gridy = 3;
      gbl.setConstraints(comparisonTypeLabel, gbc);
      _thisDlg.getContentPane().add(comparisonTypeLabel);
      
      gbc.insets = new Insets(13,5,5,13);
      gbc.weightx = 1.0;
      gbc.gridy = 0;
      gbc.gridx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbl.setConstraints(_classNameFld,gbc);
      _thisDlg.getContentPane().add(_classNameFld);
      
      gbc.insets = new Insets(5,5,5,13);
      gbc.gridy = 1;
      gbl.setConstraints(_fieldNameFld,gbc);
      _thisDlg.getContentPane().add(_fieldNameFld);

      gbc.gridy = 2;
      gbl.setConstraints(_valueFld,gbc);
      _thisDlg.getContentPane().add(_valueFld); 
	
      gbc.gridy = 3;
      gbc.fill = GridBagConstraints.NONE;
      gbl.setConstraints(_comparisonTypeBox,gbc);
      _thisDlg.getContentPane().add(_comparisonTypeBox);
      
      // Add the OK and cancel buttons
      
      Container buttonPanel = new JPanel(gbl);
      // The button panel reuses gbl, the same layout object as the content pane. Constraints are
      // kept per component, so this does not clash.
      gbc.insets = new Insets(5,5,5,5);
      gbc.weightx = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbl.setConstraints(okButton,gbc);
      buttonPanel.add(okButton);
      gbc.gridx = 1;
      gbc.insets = new Insets(5,5,5,5);
      gbl.setConstraints(cancelButton,gbc);
      buttonPanel.add(cancelButton);
      
      gbc.insets = new Insets(5,5,13,13);
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridy = 4;
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      gbl.setConstraints(buttonPanel,gbc);
      _thisDlg.getContentPane().add(buttonPanel);
      
      //--- Set the final size of this dialog
      
      _thisDlg.setSize(_thisDlg.getContentPane().getPreferredSize());
      
    }    // EditConditionDialog constructor
  }  // EditConditionDialog class


    //----- POLICY TABLE MODEL

  /**
   * TableModel to display the policies in this conditional
   * policy message.
   */

  private class PolicyTableModel extends AbstractTableModel {

    /**
     * A Vector containing the policy Msg objects.
     */

    private Vector _policies;
    
    /**
     * Return number of rows (policies) in this table model
     */
    
    public int getRowCount() {
      return _policies.size();
    }

    /**
     * Return the number of columns (= 5) in this table model
     */

    public int getColumnCount() {
      return 5;
    }
    
    /**
     * Return the appropriate attribute for the Msg in the
     * specified row
     *
     * @param row
     *          Row index
     * @param col
     *          Column index
     */

    public Object getValueAt(int row, int col) {
      try {
        // Each row must be a Msg holding a "Policy" sub-message. Any exception is printed and the
        // cell shows null.
        Msg policy = ((Msg)_policies.elementAt(row)).getSubMsg("Policy");
        switch(col) {
        case 0: 
          return policy.getSymbol("PolicyName");
        case 1:
          return policy.getSymbol("PolicyScope");
        case 2: 
          return policy.getSymbol("PolicySubjectName");
        case 3:
          return policy.getSymbol("PolicyTargetName");
        case 4:
          // These five cases match getColumnCount. Any other column falls through to null.
          return policy.getSymbol("PolicyType");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    /**
     * Return the Msg object at the specified index in
     * the underlying Vector _policies.
     *
     * @param index
     *          Index in _policies vector
     * @return 
     *          The policy Msg for that row
     */

    public Msg getPolicyForRow(int index) {
      return (Msg)_policies.elementAt(index);
    }

    /**
     * Add a policy to the table
     *
     * @param policy
     *          The new policy <code>Msg</code>
     */

    public void addPolicy(Msg policy) {
      _policies.addElement(policy);
      fireTableDataChanged();

      //--- Resize the table
      
      Dimension d = _policyTable.getSize();
      // Keeps the current width and fits the height to the new number of policies, for example 16
      // × 2 = 32.
      d.height = _policyTable.getRowHeight()*(_policies.size());
      _policyTable.setPreferredSize(d);
    }

    /**
     * Remove the policy at the specified index
     *
     * @param index
     *          Index in <code>_policies</code> Vector
     */

    public void removePolicyAtRow(int index) {
      // The index must be a valid row. The remove handler passes only non-negative selected rows.
      _policies.removeElementAt(index);
      fireTableDataChanged();
      
      //--- Resize the table
      
      Dimension d = _policyTable.getSize();
      d.height = _policyTable.getRowHeight()*(_policies.size());
      _policyTable.setPreferredSize(d);
    }
    
        
    /**
     * Return the Vector of policy Msg objects for this 
     * conditional policy in this table.
     */
    
    public Vector getPolicies() {
      return _policies;
    }   

    /**
     * Create policy table model using the given Vector of Msg
     * objects.
     *
     * @param policies
     *          A Vector of Msg objects with embedded Policy
     *          attribute sub-messages
     */

    public PolicyTableModel(Vector policies) {
      // Stores the caller's Vector itself, not a copy.
      _policies = policies;
    }

  }  // PolicyTableModel class
  

}  // ConditionalPolicyDialog class
