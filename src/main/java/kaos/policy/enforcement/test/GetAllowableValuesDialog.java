/*
 * Builds a Swing dialog in which a user assembles a partial action instance for one actor and asks
 * a KAoSGuardImpl which values chosen properties may take. Get Actions loads, through the
 * directory proxy, the actions the actor can perform. Choosing an action resets the role vectors,
 * the target table and the property list. Targets are added or edited in the modal
 * EditTargetDialog and kept in a TargetTableModel, while role names move between the _allowListBox
 * combo and the _allowListModel list, and updateAllowListBox recomputes the combo after each
 * target change. Get Allowed Values sends the targets, the properties and the Tight flag to
 * ActionDescriptions.getAllowableValues and shows each returned property in a second table.
 */
package kaos.policy.enforcement.test;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.applet.JTPListCellRenderer;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.ontology.util.JTPStringFormatUtils;
import kaos.policy.guard.KAoSGuardImpl;

/**
 * The dialog itself is not set modal; the steps run in order Get Actions, choose an action, add
 * targets and properties, then Get Allowed Values, each opening modal children as needed.
 */
public class GetAllowableValuesDialog extends JDialog
{
    private KAoSAgentDirectoryServiceProxy _proxy;
    private String _entityId;
    private KAoSGuardImpl _guard;
    private JComboBox _actionBox;
    /**
     * Every role of the selected action, copied from its getTargets; rebuilt on each action
     * selection and used to restore roles to _availableRoles.
     */
    private Vector _allRoles;
    /**
     * Roles offered in the target dialog: _allRoles minus the roles whose names have been moved
     * into the property list.
     */
    private Vector _availableRoles;
    private TargetTableModel _targetTableModel;
    private JTable _targetTable;
    private JList _allowList;
    /**
     * Role names not used by any target and not in _allowListModel; the same combo is also the
     * message component of the Add property confirm dialog.
     */
    private JComboBox _allowListBox;
    /**
     * Role names the user wants values for, kept in their unconverted form and converted only when
     * the query is built.
     */
    private DefaultListModel _allowListModel;
    /**
     * Its state is passed as the last argument of getAllowableValues.
     */
    private JCheckBox _tightBox;
    
    /**
     * Rebuilds the property combo from scratch: all role names, minus those matching a target's
     * name, minus those already in the property list. It needs _allRoles, which is set once an
     * action has been selected. Example: roles A, B and C, with a target for B and A listed, leave
     * only C.
     */
    private final void updateAllowListBox() {
      ActionPropertyDescription desc;
      Iterator iter = _allRoles.iterator();
      _allowListBox.removeAllItems();
      while(iter.hasNext()) {
        desc = (ActionPropertyDescription)iter.next();
	_allowListBox.addItem(desc.getTargetRoleName());
	System.out.println("adding: " + desc.getTargetRoleName());
      }
      iter = _targetTableModel.getTargets().iterator();
      OntPropertyDescription ti;
      while(iter.hasNext()) {
        ti = (OntPropertyDescription)iter.next();
        // The box holds names as the role descriptions report them, while targets keep the
        // converted plain form, so each box item is converted before comparing.
        for(int i = _allowListBox.getItemCount() - 1; i >= 0; i--) {
          if(JTPStringFormatUtils.convertJTPFormatToString((String)_allowListBox.getItemAt(i)).equals(ti.getName()))
            _allowListBox.removeItemAt(i);
        }
	System.out.println("removing: " + ti.getName());
      }
      Object item;
      // removeItem drops the first item equal to each listed name; listed names were taken from
      // this combo, so they match in unconverted form.
      Enumeration elements = _allowListModel.elements();
      while(elements.hasMoreElements()) {
        item = elements.nextElement();
	_allowListBox.removeItem(item);
      }
      for(int i = 0; i < _allowListBox.getItemCount(); i++) {
        System.out.println("item: " + _allowListBox.getItemAt(i));
      }
    }
    
    /**
     * Gathers the selected action, the current targets and the listed properties, queries the
     * guard and shows the answer. Properties are converted from JTP form first, and an empty
     * property list ends with an error before any query.
     */
    private final void doGetValuesBtnClicked() {
    
      // get action entity
      ActionClassDescription action = (ActionClassDescription)_actionBox.getSelectedItem();
      
      // get targets
      Vector targets = _targetTableModel.getTargets();    
  
      Enumeration items = _allowListModel.elements();
      
      // collect the properties to get values for
      Vector properties = new Vector();
      while (items.hasMoreElements()) {
          properties.addElement(JTPStringFormatUtils.convertJTPFormatToString((String) items.nextElement()));
      }
      
      if(properties.size() == 0) {
        JOptionPane.showMessageDialog(
	  this,
	  "You must have at least one property to get values for",
	  "No properties",
	  JOptionPane.ERROR_MESSAGE);
	return;
      }
      
      // create vector of partial action instances
      Vector partialInstances = new Vector();
      HashSet partial;
      
        // Targets go into a HashSet, so equal targets collapse to one entry; one partial instance
        // is built from the converted action class name, the actor id and this set.
        partial = new HashSet(targets);
        partialInstances.addElement(ActionDescriptions.newAction(JTPStringFormatUtils.convertJTPFormatToString(action.getActionClassName()), _entityId, partial));
      Vector result = new Vector();
      // With one property only the first returned element is kept; otherwise the whole returned
      // vector is used. Either way the loop below reads result at the same index as properties, so
      // result needs at least properties.size() elements.
      if(properties.size() == 1) {
        result.addElement(ActionDescriptions.getAllowableValues(_guard,
          properties,
	  (ActionInstanceDescription)partialInstances.elementAt(0),
	  _tightBox.isSelected()).elementAt(0));
      }
      else {
        result = ActionDescriptions.getAllowableValues(_guard,
	  properties,
	  (ActionInstanceDescription)partialInstances.elementAt(0),
	  _tightBox.isSelected());
      }
    
      TargetTableModel resultModel = new TargetTableModel(this);
      String property;
      
      ActionInstanceDescription full;
      // Pairs property i with result element i; for properties p and q it adds
      // result[0].getProperty(p) and then result[1].getProperty(q) as rows.
      for(int i = 0; i < properties.size(); i++) {
        property = (String)properties.elementAt(i);
        full = (ActionInstanceDescription)result.elementAt(i);
        resultModel.addTarget(full.getProperty(property));
      }
      
      JTable resultTable = new JTable(resultModel);
      JScrollPane scrollPane = new JScrollPane(resultTable);
      // The scroll pane is the message, so the result table appears inside the modal message
      // dialog.
      JOptionPane.showMessageDialog(
        this,
	scrollPane,
	"Get Allowed Values Result",
	JOptionPane.INFORMATION_MESSAGE);
              
    }
    
    /**
     * Appends each action description the proxy reports for _entityId to the action combo, keeping
     * any items already there. Adding the first item to an empty combo selects it, which fires the
     * action listener and resets targets and properties. If the proxy call throws, nothing is
     * added and the error is printed.
     */
    private final void doGetActionsBtnClicked() {
    
      Vector v = new Vector();
      try {
        v = new Vector(_proxy.getActionsDescActorCanPerform(_entityId));
        Iterator iter = v.iterator();
        while(iter.hasNext()) {
	  _actionBox.addItem(iter.next());
        }
      }
      catch(Exception e) {
        System.err.println("Error: could not get actions for entity " + _entityId);
	e.printStackTrace();
	return;
      }
      
    }
    
    /**
     * Shows an ActionClassDescription by its action class name through the JTP renderer; any other
     * value, null included, gets the renderer back without its text being updated.
     */
    private static class ActionCellRenderer extends JTPListCellRenderer
    {
        final GetAllowableValuesDialog owner;
	
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if(value instanceof ActionClassDescription) {
                String cl = ((ActionClassDescription) value).getActionClassName();
		return super.getListCellRendererComponent(list, cl, index, isSelected, cellHasFocus);
            }
	    return this;
        }
	
	private ActionCellRenderer(GetAllowableValuesDialog d) {
	  owner = d;
	}
    }
    
    /**
     * Renders the role combo of EditTargetDialog, whose items are ActionPropertyDescription
     * objects.
     */
    private static class RoleCellRenderer extends JTPListCellRenderer
    {
        final GetAllowableValuesDialog owner;
        /**
         * Shows the role name of an ActionPropertyDescription. Other values return the renderer
         * without updating its text.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if(value instanceof ActionPropertyDescription) {
                String role = ((ActionPropertyDescription) value).getTargetRoleName();
		return super.getListCellRendererComponent(list, role, index, isSelected, cellHasFocus);
            }
	    return this;
        }
	
	private RoleCellRenderer(GetAllowableValuesDialog d) {
	  owner = d;
	}
    }
    
    /**
     * Modal dialog for picking a role and one instance of that role's target class; the caller
     * builds it, calls showDlg and, on OK_SELECTED, reads getTarget.
     */
    private static class EditTargetDialog extends JDialog {
      public static final int OK_SELECTED = 1;
      public static final int CANCEL_SELECTED = 0;
      /**
       * Starts as CANCEL_SELECTED, so closing the window without using a button also reports
       * cancel.
       */
      private int _selection;
      private JComboBox _roleBox;
      private JComboBox _targetBox;
      private OntPropertyDescription _target;
      private KAoSAgentDirectoryServiceProxy _proxy;
      final GetAllowableValuesDialog owner;
      
      /**
       * Because the dialog is modal, setVisible blocks until a button handler hides it, so the
       * selection is set by the time it is returned.
       */
      public int showDlg() {
        setVisible(true);
	return _selection;
      }
      
      /**
       * Null until OK has been pressed.
       */
      public OntPropertyDescription getTarget() {
        return _target;
      }
      
      private final void resetSelection() {
        _selection = CANCEL_SELECTED;
      }
    
      public EditTargetDialog(GetAllowableValuesDialog theOwner, Vector availableRoles, final OntPropertyDescription preSelect, KAoSAgentDirectoryServiceProxy p, JDialog parent) {
      
        super(parent);
	owner = theOwner;
	resetSelection();
	setModal(true);
	_proxy = p;
	
	// role selection
	JLabel roleLabel = new JLabel("Role:");
	_roleBox = new JComboBox();
	_roleBox.setRenderer(new RoleCellRenderer(owner));
	// Each newly selected role replaces the target choices with the instances the proxy lists for
	// the role's target class; if that lookup throws, the error is printed and the box stays
	// empty.
	_roleBox.addItemListener(
	  new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
	      if(e.getStateChange() == ItemEvent.SELECTED) {
                ActionPropertyDescription role = (ActionPropertyDescription)e.getItem();
		_targetBox.removeAllItems();
		try
		{
			Iterator iter = _proxy.getInstancesOf(role.getTargetClassName()).iterator();
			while(iter.hasNext()) {
			  _targetBox.addItem(iter.next());
			}
		}
		catch (Exception exp1)
		{
			exp1.printStackTrace();
		}
	      }
	    }
	  }
	);
	JLabel targetLabel = new JLabel("Target instance:");
	
	// target value selection
	_targetBox = new JComboBox();
        _targetBox.setRenderer(new JTPListCellRenderer());
	// _targetBox must exist before roles are added: adding the first role to the empty combo
	// selects it, which fires the listener above and fills _targetBox.
	Iterator iter = availableRoles.iterator();
	String preSelectTmp = null;
	// preSelect is null for Add; for Edit its name is matched against each role name, and the last
	// matching role is kept.
	if (preSelect != null)
	  preSelectTmp = preSelect.getName();
	ActionPropertyDescription preSelectRole = null;
	while(iter.hasNext()) {
	  ActionPropertyDescription desc = (ActionPropertyDescription)iter.next();
	  _roleBox.addItem(desc);
	  if (preSelectTmp != null)
	    if (desc.getTargetRoleName().equals(preSelectTmp))
	      preSelectRole = desc;
	}
	// Selecting the role refills _targetBox through the listener, so the earlier value is then
	// chosen among the fresh instances; with no match, the first role and its instances stay
	// selected.
	if(preSelectRole != null) {
	  _roleBox.setSelectedItem(preSelectRole);
	  _targetBox.setSelectedItem(
	    preSelect.getFirstValue());
	}	
	
	// ok/cancel buttons
	JPanel buttonPanel = new JPanel(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	JButton okButton = new JButton("OK");
	okButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
              ActionPropertyDescription roleDescr = (ActionPropertyDescription)_roleBox.getSelectedItem();
	      // Role name and instance are both converted from JTP form before the target is built,
	      // which is the form updateAllowListBox compares against.
	      _target = ActionDescriptions.newTarget(JTPStringFormatUtils.convertJTPFormatToString(roleDescr.getTargetRoleName()), JTPStringFormatUtils.convertJTPFormatToString((String)_targetBox.getSelectedItem()));
	      _selection = OK_SELECTED;
	      // Hiding ends the modal wait in showDlg.
	      hide();
	    }
	  }
	);
	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      _selection = CANCEL_SELECTED;
	      hide();
	    }
	  }
	);
	buttonPanel.add(okButton,constraints);
	constraints.insets = new Insets(0,5,0,0);
	constraints.gridx = 1;
	buttonPanel.add(cancelButton,constraints);
	
	// build and layout
	getContentPane().setLayout(new GridBagLayout());
	// The constraints object is reused from the button panel, so each field changed there is reset
	// or overwritten here; gridy values 0, 10 and 20 only set the relative order of rows.
	constraints.gridx = 0;
	constraints.anchor = GridBagConstraints.NORTHEAST;
	constraints.insets = new Insets(13,13,5,5);
	getContentPane().add(roleLabel,constraints);
	constraints.insets = new Insets(5,13,5,5);
	constraints.gridy = 10;
	getContentPane().add(targetLabel,constraints);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.gridy = 0;
	constraints.gridx = 1;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.weightx = 1.0;
	constraints.insets = new Insets(13,5,5,13);
	getContentPane().add(_roleBox,constraints);
	constraints.gridy = 10;
	constraints.insets = new Insets(5,5,5,13);
	getContentPane().add(_targetBox,constraints);
	constraints.fill = GridBagConstraints.NONE;
	constraints.weightx = 0.0;
	constraints.anchor = GridBagConstraints.SOUTHEAST;
	constraints.gridy = 20;
	constraints.gridx = 0;
	constraints.gridwidth = 2;
	constraints.insets = new Insets(5,13,13,13);
	getContentPane().add(buttonPanel,constraints);
	pack();
	
      }
    }
    
    /**
     * Table model over a Vector of OntPropertyDescription, one row per target; each mutator fires
     * fireTableDataChanged so attached tables redraw. It also backs the result table.
     */
    private static class TargetTableModel extends AbstractTableModel
    {
        private Vector _targets;
	final GetAllowableValuesDialog owner;
	
	public void addTarget(OntPropertyDescription t) {
	  _targets.addElement(t);
	  fireTableDataChanged();
	}
	
	/**
	 * The row must be in range, or the Vector throws.
	 */
	public void setTargetAtRow(int r, OntPropertyDescription t) {
	  _targets.setElementAt(t,r);
	  fireTableDataChanged();
	}
	
	public void removeTargetAtRow(int r) {
	  _targets.remove(r);
	  fireTableDataChanged();
	}
	
	public OntPropertyDescription getTargetAtRow(int r) {
	  return (OntPropertyDescription)_targets.elementAt(r);
	}
	
	public void removeAllTargets() {
	  _targets.removeAllElements();
	  fireTableDataChanged();
	}
	
	/**
	 * Returns the live vector, not a copy, so callers see later changes.
	 */
	public Vector getTargets() {
	  return _targets;
	}
	
	public int getRowCount() {
	  return _targets.size();
	}
	
	public int getColumnCount() {
	  return 2;
	}
	
	/**
	 * Column 0 shows the short form of the target's name. Column 1 copies the values into a Vector
	 * and joins them with ", ", shortening each String element; two values x and y become the
	 * short forms of x and y with ", " between, and a target with no values shows an empty string.
	 */
	public Object getValueAt(int row, int col) {
	    OntPropertyDescription t = (OntPropertyDescription)_targets.elementAt(row);
	    if(col == 0) {
	      return JTPListCellRenderer.getShortName(t.getName());
	    }
	    else {
	      Object value = new Vector(t.getValues());
	      if(value instanceof String) {
	        return JTPListCellRenderer.getShortName(t.getFirstValue());
	      }
	      else if(value instanceof Vector) {
	        String valueString = new String();
	        Iterator iter = ((Vector)value).iterator();
		Object element;
		while(iter.hasNext()) {
		  element = iter.next();
		  if(element instanceof String) {
		    element = JTPListCellRenderer.getShortName((String)element);
		  }
		  valueString += element;
		  if(iter.hasNext()) {
		    valueString += ", ";
		  }
		}
		return valueString;
	      }
	      else
	        return value;
	    }
	
	}
	
	public String getColumnName(int column) {
	  if(column == 0) {
	    return "Role";
	  }
	  else {
	    return "Value";
	  }
	}
	 
	public TargetTableModel(GetAllowableValuesDialog d) {
	  owner = d;
	  _targets = new Vector();
	}
     
    }
    
    /**
     * Builds widgets and layout only; no directory or guard call happens until a button is
     * pressed.
     */
    public GetAllowableValuesDialog(final KAoSAgentDirectoryServiceProxy p, String id, final KAoSGuardImpl g) {
        // properties
        setTitle("Get Allowed Values");
	_proxy = p;
	_entityId = id;
	_guard = g;
	
	// get actions button
	JButton getActionsButton = new JButton("Get Actions");
	getActionsButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      doGetActionsBtnClicked();	
	    }
	  }
	);
	
	// actor display
	JLabel actorLabel = new JLabel("Actor:");
	JLabel idLabel = new JLabel(_entityId);
	
	// action selection
	JLabel actionLabel = new JLabel("Action:");
	_actionBox = new JComboBox();
	// Keeps the combo's natural height but fixes its preferred width at 150 pixels.
	Dimension size = _actionBox.getPreferredSize();
	size.width = 150;
	_actionBox.setPreferredSize(size);
	_actionBox.setRenderer(new ActionCellRenderer(this));
	// Choosing an action starts over: both role vectors are rebuilt from its targets, and the
	// target table and property list are emptied before the combo is refilled.
	_actionBox.addItemListener( 
    	  new ItemListener() {
      	    public void itemStateChanged(ItemEvent e) {
              	if (e.getStateChange() == ItemEvent.SELECTED) {
                    	ActionClassDescription desc = (ActionClassDescription)e.getItem();
		    	_allRoles = new Vector(desc.getTargets());
		    	_availableRoles = new Vector(_allRoles);
		    	_targetTableModel.removeAllTargets();
		    	_allowListModel.removeAllElements();
		   	updateAllowListBox();
             	}
	    }
	  }
	);
	
	// get values button
	JButton getValuesButton = new JButton("Get Allowed Values");
	getValuesButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      doGetValuesBtnClicked();
	    }
	  }
	);
	
	// target selection
	JLabel targetsLabel = new JLabel("Targets:");
	_targetTableModel = new TargetTableModel(this);
	_targetTable = new JTable(_targetTableModel);
	Dimension prefSize = _targetTable.getPreferredScrollableViewportSize();
	// Sizes the visible table area to five rows.
	prefSize.height = _targetTable.getRowHeight() * 5;
	_targetTable.setPreferredScrollableViewportSize(prefSize);
	JScrollPane targetScrollPane = new JScrollPane(_targetTable);
	JButton addTargetButton = new JButton("Add");
	addTargetButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      // _availableRoles stays null until an action is selected, so Add does nothing before then.
	      if(_availableRoles == null)
	        return;
	      EditTargetDialog dlg = new EditTargetDialog(GetAllowableValuesDialog.this,_availableRoles,null,_proxy,GetAllowableValuesDialog.this);
	      int result = dlg.showDlg();
	      if(result == EditTargetDialog.OK_SELECTED) {
	        OntPropertyDescription t = dlg.getTarget();
	        _targetTableModel.addTarget(t);
		updateAllowListBox();
	      }
	    }
	  }
	);
	JButton editTargetButton = new JButton("Edit");
	editTargetButton.addActionListener( 
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      int selection = _targetTable.getSelectedRow();
              if(selection >= 0) {
                OntPropertyDescription t = _targetTableModel.getTargetAtRow(selection);
		// A selected row exists only after Add has run, which needs a chosen action, so
		// _availableRoles is set here.
		EditTargetDialog dlg = new EditTargetDialog(GetAllowableValuesDialog.this,_availableRoles,t,_proxy,GetAllowableValuesDialog.this);
		int result = dlg.showDlg();
		if(result == EditTargetDialog.OK_SELECTED) {
		  t = dlg.getTarget();
		  _targetTableModel.setTargetAtRow(selection, t);
		  updateAllowListBox();
		}
	      }
	    }
	  }
	);
	JButton removeTargetButton = new JButton("Remove");
	removeTargetButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      int selection = _targetTable.getSelectedRow();
              if(selection >= 0) {
	          // Removing a target only returns its role name to the property combo;
	          // _availableRoles does not change with targets.
	          _targetTableModel.removeTargetAtRow(selection);
		  updateAllowListBox();
	      }   
	    }    
	  }    
	);	        
	JPanel targetButtonPanel = new JPanel(new GridBagLayout());
	GridBagConstraints pcons = new GridBagConstraints();
	pcons.fill = GridBagConstraints.HORIZONTAL;
	pcons.weightx = 1.0;
	pcons.insets = new Insets(0,0,5,0);
	targetButtonPanel.add(addTargetButton,pcons);
	pcons.gridy = 1;
	targetButtonPanel.add(editTargetButton,pcons);
	pcons.gridy = 2;
	pcons.insets = new Insets(0,0,0,0);
	targetButtonPanel.add(removeTargetButton,pcons);
	
	// allowed values selection display
	JLabel allowListLabel = new JLabel("Get allowable values for properties:");
	_allowListModel = new DefaultListModel();
	_allowList = new JList(_allowListModel);
	_allowList.setCellRenderer(new JTPListCellRenderer());
	_allowListBox = new JComboBox();
	_allowListBox.setRenderer(new JTPListCellRenderer());
	JScrollPane allowListScroll = new JScrollPane(_allowList);
	allowListScroll.setPreferredSize(new Dimension(100,100));
	JButton addPropertyButton = new JButton("Add");
	// The combo itself is the confirm dialog's message, so the pick is read from it after OK. The
	// chosen name moves to the list, and the first role with that name leaves _availableRoles, so
	// it can no longer be chosen as a target.
	addPropertyButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      if(_allowListBox.getItemCount() == 0) {
	        JOptionPane.showMessageDialog(
		  GetAllowableValuesDialog.this,
		  "There are no more unused properties",
		  "No more properties",
		  JOptionPane.INFORMATION_MESSAGE);
	        return;
	      }
	      int result = JOptionPane.showConfirmDialog(
	        GetAllowableValuesDialog.this,
		_allowListBox,
		"Add property",
		JOptionPane.OK_CANCEL_OPTION);
	      if(result == JOptionPane.OK_OPTION) {
		String choice = (String)_allowListBox.getSelectedItem();
		_allowListModel.addElement(choice);
	        _allowListBox.removeItem(choice);
		
		// remove choice from availableRoles
		Iterator iter = _availableRoles.iterator();
		ActionPropertyDescription adesc;
		while(iter.hasNext()) {
		  adesc = (ActionPropertyDescription)iter.next();
		  if(adesc.getTargetRoleName().equals(choice)) {
		    _availableRoles.remove(adesc);
		    break;
		  }
		}    
	      }
	    }
	  }
	);
	JButton removePropertyButton = new JButton("Remove");
	// Reverses Add: the name returns to the combo, and the first matching role from _allRoles is
	// appended to _availableRoles, so role order there may change.
	removePropertyButton.addActionListener(
	  new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      int selection = _allowList.getSelectedIndex();
	      if(selection >= 0) {
	        String choice = (String)_allowListModel.remove(selection);
		_allowListBox.addItem(choice);
		
		// add choice to availableRoles
		Iterator iter = _allRoles.iterator();
		ActionPropertyDescription adesc;
		while(iter.hasNext()) {
		  adesc = (ActionPropertyDescription)iter.next();
		  if(adesc.getTargetRoleName().equals(choice)) {
		    _availableRoles.addElement(adesc);
		    break;
		  }
		}
	      }
	    }
	  }
	);
	JPanel allowButtonPanel = new JPanel(new GridBagLayout());
	pcons.gridx = 0;
	pcons.gridy = 0;
	pcons.insets = new Insets(0,0,5,0);
	allowButtonPanel.add(addPropertyButton,pcons);
	pcons.insets = new Insets(5,0,0,0);
	pcons.gridy = 1;
	allowButtonPanel.add(removePropertyButton,pcons);
	
	// tightness check box
	_tightBox = new JCheckBox("Tight",true);
	
	// Labels sit in column 0; actor id, action combo and target table in column 1; Get Actions and
	// the target buttons in column 2. Only the target table grows vertically.
	JPanel topPanel = new JPanel(new GridBagLayout());
	topPanel.setBorder(new TitledBorder(new EtchedBorder(), " Partial Action Instance Description ", TitledBorder.LEFT, TitledBorder.TOP));
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.NORTHWEST;
	c.insets = new Insets(0,5,5,5); 
	c.gridy = 5;
	topPanel.add(actorLabel, c);
	c.insets = new Insets(5,5,5,5);
	c.gridy = 10;
	topPanel.add(actionLabel, c);
	c.gridy = 20;
	c.insets = new Insets(5,5,0,5);
	topPanel.add(targetsLabel, c);
	c.gridx = 1;
	c.gridy = 5;
	c.insets = new Insets(0,5,5,0);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	topPanel.add(idLabel, c);
	c.gridy = 10;
	c.insets = new Insets(5,5,5,5);
	topPanel.add(_actionBox, c);
	c.gridy = 20;
	c.fill = GridBagConstraints.BOTH;
	c.weighty = 1.0;
	topPanel.add(targetScrollPane, c);
	c.gridx = 2;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weighty = 0.0;
	c.gridy = 10;
	c.insets = new Insets(5,5,5,13);
	topPanel.add(getActionsButton, c);
	c.gridy = 20;
	topPanel.add(targetButtonPanel, c);
		
	// bottom layout
	JPanel bottomPanel = new JPanel(new GridBagLayout());
	// The property list fills spare space on the left, and its buttons sit in column 1 without
	// stretching.
	GridBagConstraints blayout = new GridBagConstraints();
	blayout.anchor = GridBagConstraints.NORTHWEST;
	blayout.gridy = 10;
	blayout.insets = new Insets(0,0,5,0);
	bottomPanel.add(allowListLabel,blayout);
	blayout.fill = GridBagConstraints.BOTH;
	blayout.weightx = 1.0;
	blayout.weighty = 1.0;
	blayout.gridy = 20;
	bottomPanel.add(allowListScroll,blayout);
	blayout.gridx = 1;
	blayout.fill = GridBagConstraints.NONE;
	blayout.weighty = 0;
	blayout.weightx = 0;
	blayout.insets = new Insets(0,5,0,0);
	bottomPanel.add(allowButtonPanel,blayout);
	
	// Stacks the two panels, which share extra space, then the Get Allowed Values button and the
	// Tight box in rows of their own.
	getContentPane().setLayout(new GridBagLayout());
	GridBagConstraints layoutC = new GridBagConstraints();
	layoutC.insets = new Insets(13,13,5,5);
	layoutC.gridx = 0;
	layoutC.gridy = 10;
	layoutC.anchor = GridBagConstraints.CENTER;
	layoutC.fill = GridBagConstraints.BOTH;
	layoutC.weightx = 1.0;
	layoutC.weighty = 1.0;
	layoutC.insets = new Insets(5,13,5,13);
	getContentPane().add(topPanel,layoutC);
	layoutC.gridy = 20;
	getContentPane().add(bottomPanel,layoutC);
	layoutC.fill = GridBagConstraints.NONE;
	layoutC.weighty = 0.0;
	layoutC.weightx = 0.0;
	layoutC.insets = new Insets(5,13,0,13);
	layoutC.gridy = 30;
	getContentPane().add(getValuesButton,layoutC);
	layoutC.insets = new Insets(5,13,13,13);
	layoutC.gridy = 31;
	getContentPane().add(_tightBox,layoutC);
	pack();
    

    }

}
