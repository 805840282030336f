/*
 * Lets a user build an action request for one entity and ask a guard whether it is permitted. "Get
 * Actions" fills the action box from the directory proxy, and choosing an action stores its target
 * roles in _availableRoles and empties the target table. Add and Edit open a modal
 * EditTargetDialog that lists those roles, loads instances of the chosen role's class from the
 * same proxy and hands back a new target, which TargetTableModel keeps as role/value rows. Check
 * Permission turns the chosen action and the table's targets into an ActionInstanceDescription and
 * reports whether the guard's checkPermission throws SecurityException.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.applet.DAMLListCellRenderer;
import kaos.kpat.applet.JTPListCellRenderer;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.ontology.util.JTPStringFormatUtils;
import kaos.policy.guard.KAoSGuardImpl;

/**
 * The purpose of this class is to test permission checks
 * performed by a Guard
 *
 */
public class ActionInstanceDescriptionDialog extends JDialog {

    /**
     * Directory proxy used both here for actions and by every EditTargetDialog to list instances
     * of a role's class.
     */
    private KAoSAgentDirectoryServiceProxy _proxy;
    private String  _entityId;
    private KAoSGuardImpl   _guard;
 
    private JComboBox       _actionBox;
    /**
     * Target roles of the currently selected action; null until an action is selected, and
     * replaced by a new Vector on each selection.
     */
    private Vector              _availableRoles;
    /**
     * Holds the targets shown in _targetTable; its Vector is what the permission check reads.
     */
    private TargetTableModel    _targetTableModel;
    private JTable              _targetTable;


    /**
     * Process the actionPerformed event for the getActionsBtn
     */
    private final void doGetActionsBtnClicked() {
	Vector v = new Vector();
	
	// Failures are only printed, so the box keeps any items added before the exception.
	try {
	    // The proxy is queried with the plain id. Each press appends the results to the
	    // box without clearing it, so pressing twice lists every action twice.
	    v = new Vector(_proxy.getActionsDescActorCanPerform(_entityId));
	    Iterator it = v.iterator();
	    while (it.hasNext()) {
		_actionBox.addItem(it.next());
	    }
	}
	catch (Exception ex) {
	    System.err.println("Error: could not get actions for entity " + _entityId);
	    ex.printStackTrace();
	}
    }


    /**
     * Process the actionPerformed event for the checkPermissionBtn
     */
    private final void doCheckPermissionBtnClicked() {
	//Purpose: create new ActionInstanceDescription from information selected
	ActionClassDescription action = null;
	// The box is filled only by doGetActionsBtnClicked, so its items are ActionClassDescription
	// objects.
	action = (ActionClassDescription)_actionBox.getSelectedItem();
	Vector allTargets = _targetTableModel.getTargets();
	if (allTargets.size() == 0) {
	    JOptionPane.showMessageDialog(this, "You must have at least one target", "No targets", JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Duplicate targets collapse here, so a target added twice is checked once. Equality is
	// decided by OntPropertyDescription, and the Vector order is not kept.
	HashSet targetSet = new HashSet(allTargets);

	// The action class name is converted from its JTP form before the request is built around the
	// entity id and the target set.
	ActionInstanceDescription aid = ActionDescriptions.newAction(JTPStringFormatUtils.convertJTPFormatToString(action.getActionClassName()),
								      _entityId,
								      targetSet);

	//check permission using the given AID
	String checkMsg = "Action is allowed";
	
	// Only SecurityException counts as a denial; if checkPermission returns normally the action is
	// reported as allowed, and any other runtime exception leaves without a message.
	try {
	    _guard.checkPermission(aid, null);
	}
	catch (SecurityException e) {
	    checkMsg = "Action is not allowed";
	}
	
	JOptionPane.showMessageDialog(this, checkMsg, "Check Permission Result", JOptionPane.INFORMATION_MESSAGE);

    }


    public ActionInstanceDescriptionDialog(KAoSAgentDirectoryServiceProxy proxy,
					   String entityId, KAoSGuardImpl guard) {
	super();
	setTitle("Create ActionInstanceDescription");
	_proxy = proxy;
	_entityId = entityId;
	_guard = guard;

	JButton getActionsBtn = new JButton("Get Actions");
	getActionsBtn.addActionListener(new ActionListener() {
		public final void actionPerformed(ActionEvent evt) {
		    doGetActionsBtnClicked();
		}
	    });
	
	JLabel actionLbl = new JLabel("Action:");
	_actionBox = new JComboBox();
	// Only the width is forced to 150 pixels; the height from the preferred size is kept.
	Dimension d = _actionBox.getPreferredSize();
	d.width = 150;
	_actionBox.setPreferredSize(d);
	_actionBox.setRenderer(new ActionCellRenderer());
	// Adding the first item to an empty box selects it and fires SELECTED, so after "Get Actions"
	// the first action's roles are already loaded without a click.
	_actionBox.addItemListener(new ItemListener() {
		public final void itemStateChanged(ItemEvent evt) {
		    if (evt.getStateChange() == ItemEvent.SELECTED) {
			ActionClassDescription action = (ActionClassDescription)evt.getItem();
			_availableRoles = new Vector(action.getTargets());
			// Targets built for the previous action's roles are dropped, so the table only holds
			// roles of the chosen action.
			_targetTableModel.removeAllTargets();
		    }
		}
	    });


	JButton checkPermissionBtn = new JButton("Check Permission");
	checkPermissionBtn.addActionListener(new ActionListener() {
		public final void actionPerformed(ActionEvent evt) {
		    doCheckPermissionBtnClicked();
		}
	    });

	JLabel targetLbl = new JLabel("Targets:");
	_targetTableModel = new TargetTableModel();
	_targetTable = new JTable(_targetTableModel);
	d = _targetTable.getPreferredScrollableViewportSize();
	// The viewport is sized for five rows, e.g. 16-pixel rows give an 80-pixel high table.
	d.height = _targetTable.getRowHeight() * 5;
	_targetTable.setPreferredScrollableViewportSize(d);

	JScrollPane targetsPane = new JScrollPane(_targetTable);
	
	JButton addTargetBtn = new JButton("Add");
	addTargetBtn.addActionListener(new ActionListener() {
		public final void actionPerformed(ActionEvent evt) {
		    EditTargetDialog dlg = new EditTargetDialog(ActionInstanceDescriptionDialog.this,
								_availableRoles, 
								  null, 
								_proxy, 
								ActionInstanceDescriptionDialog.this);

		    // On Cancel or when the window is closed the table is left untouched.
		    if (dlg.showDlg() == EditTargetDialog.OK_SELECTED) {
			_targetTableModel.addTarget(dlg.getTarget());
		    }
		}
	    });

	JButton editTargetBtn = new JButton("Edit");			
	editTargetBtn.addActionListener(new ActionListener() {
		public final void actionPerformed(ActionEvent evt) {
		    // The view row is used directly as the model index; it is -1 when nothing is selected,
		    // and then nothing happens.
		    int row = _targetTable.getSelectedRow();
		    OntPropertyDescription target;
		    
		    if (row >= 0) {
			target = _targetTableModel.getTargetAtRow(row);
			EditTargetDialog dlg = new EditTargetDialog(ActionInstanceDescriptionDialog.this,
								    _availableRoles, 
								    target,
								    _proxy,
								    ActionInstanceDescriptionDialog.this);
			
			if (dlg.showDlg() == EditTargetDialog.OK_SELECTED) {
			    _targetTableModel.setTargetAtRow(row, dlg.getTarget());
			}
		    }
		}
	    });

	JButton removeTargetBtn = new JButton("Remove");			
	removeTargetBtn.addActionListener(new ActionListener() {
		public final void actionPerformed(ActionEvent evt) {
		    int row = _targetTable.getSelectedRow();

		    if (row >= 0) {
			_targetTableModel.removeTargetAtRow(row);
		    }
		}
	    });
	
	// One GridBagConstraints object is reused for every add, so each component inherits all fields
	// set before it unless they are reset.
	JPanel targetBtnPanel = new JPanel(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	targetBtnPanel.add(addTargetBtn, gbc);

	gbc.insets = new Insets(0,5,0,0);
	gbc.gridx = 1;
	targetBtnPanel.add(editTargetBtn, gbc);
	
	gbc.gridx = 2;
	targetBtnPanel.add(removeTargetBtn, gbc);

	getContentPane().setLayout(new GridBagLayout());

	gbc.insets = new Insets(13, 13, 5, 5);
	gbc.gridx = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;



	getContentPane().add(getActionsBtn, gbc);

	gbc.insets = new Insets(5, 13, 5, 5);
	gbc.gridy = 1;
	getContentPane().add(actionLbl, gbc);

	gbc.gridy = 2;
	getContentPane().add(targetLbl, gbc);

	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1.0;
	gbc.insets = new Insets(5, 5, 5, 13);
	getContentPane().add(_actionBox, gbc);

	gbc.gridy = 3;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weighty = 1.0;
	gbc.gridwidth = 2;
	gbc.gridx = 0;
	gbc.insets = new Insets(5, 13, 5, 13);
	getContentPane().add(targetsPane, gbc);

	gbc.gridy = 4;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weighty = 0;
	getContentPane().add(targetBtnPanel, gbc);

	// Resetting anchor, fill and weightx keeps the check button at its natural size, centred,
	// rather than stretched like the rows above.
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.gridy = 5;
	gbc.insets = new Insets(5, 13, 13, 13);
	getContentPane().add(checkPermissionBtn, gbc);

	pack();
    }


    /**
     * Renders an action by its class name through the parent renderer; any other value, such as
     * null in an empty box, returns the renderer without reconfiguring it.
     */
    private static class ActionCellRenderer extends JTPListCellRenderer {

	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index, 
						      boolean isSelected,
						      boolean cellHasFocus) {
	    if (value instanceof ActionClassDescription) {
		String name = ((ActionClassDescription)value).getActionClassName();
		return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
	    }
	    else {
		return this;
	    }
	}
    }
    

    /**
     * Renders a target by its first value through the DAML renderer; other values return the
     * renderer unchanged.
     */
    private static class TargetCellRenderer extends DAMLListCellRenderer {

	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index, 
						      boolean isSelected,
						      boolean cellHasFocus) {
	    if (value instanceof OntPropertyDescription) {
		Object name = ((OntPropertyDescription)value).getFirstValue();
		return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
	    }
	    else {
		return this;
	    }
	}
    }
    
    /**
     * Renders a role by its target role name; other values return the renderer unchanged.
     */
    private static class RoleCellRenderer extends JTPListCellRenderer {

	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index, 
						      boolean isSelected,
						      boolean cellHasFocus) {
	    if (value instanceof ActionPropertyDescription) {
		String name = ((ActionPropertyDescription)value).getTargetRoleName();
		return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
	    }
	    else {
		return this;
	    }
	}
    }

    /**
     * Modal editor for a single target: a role box filled from the given roles and a target box
     * filled from the proxy whenever a role is selected.
     */
    private static class EditTargetDialog extends JDialog {
	
	/**
	 * Values returned by showDlg; _selection holds one of them.
	 */
	public static final int OK_SELECTED = 1;
	public static final int CANCEL_SELECTED = 0;

	private int _selection;
	private JComboBox _roleBox;
	private JComboBox _targetBox;
	private OntPropertyDescription _target;
	private KAoSAgentDirectoryServiceProxy _proxy;

	/**
	 * Because setModal(true) is set in the constructor, show() blocks until OK or Cancel calls
	 * hide(), so _selection already holds the user's choice when it is returned.
	 */
	public int showDlg() {
	    show();
	    return _selection;
	}

	public OntPropertyDescription getTarget() {
	    return _target;
	}

	/**
	 * Starts as Cancel, so closing the window from its title bar makes showDlg report Cancel.
	 */
	private final void initSelection() {
	    _selection = CANCEL_SELECTED;
	}

	public EditTargetDialog(JDialog owner, Vector availableTargetClasses, 
				OntPropertyDescription initialDesc, 
				KAoSAgentDirectoryServiceProxy proxy,
				JDialog atidOwner) {
	    super(atidOwner);
	    // This Vector is null when no action has been selected yet; the roles loop below then
	    // adds no roles.
	    final Vector targets = availableTargetClasses;

	    initSelection();
	    setModal(true);
	    _proxy = proxy;

	    JLabel roleLbl = new JLabel("Role:");
	    _roleBox = new JComboBox();
	    _roleBox.setRenderer(new RoleCellRenderer());
	    // Each role selection clears the target box and reloads it with instances of the role's
	    // target class; if the proxy fails the box stays empty.
	    _roleBox.addItemListener(new ItemListener() {

		public final void itemStateChanged(ItemEvent evt) {
		    if (evt.getStateChange() == ItemEvent.SELECTED) {
			ActionPropertyDescription selectedRole = (ActionPropertyDescription)evt.getItem();
			_targetBox.removeAllItems();
			
			try {
			    Iterator it = _proxy.getInstancesOf(selectedRole.getTargetClassName()).iterator();
			    while (it.hasNext()) {
				_targetBox.addItem(it.next());
			    }
			}
			catch (Exception ex) {
			    ex.printStackTrace();
			}
		    }
		}
	    });

	    JLabel targetLbl = new JLabel("Target instance:");
	    // _targetBox must exist before the roles loop below, because the first addItem on _roleBox
	    // fires the listener above, which uses it.
	    _targetBox = new JComboBox();
	    _targetBox.setRenderer(new JTPListCellRenderer());

	    Iterator it;
	    ActionPropertyDescription currTarget = null;
	    ActionPropertyDescription selectedRole = null;
	    String selectedRoleName = null;
	    
	    if (initialDesc != null) {
	      // Role names in the box and the stored name are both plain names. With several matches
	      // the last one wins.
	      selectedRoleName = initialDesc.getName();
	    }

	    //Add target classes to JComboBox
	    it = (targets != null ? targets : new Vector()).iterator();
	    while (it.hasNext()) {
		currTarget = (ActionPropertyDescription)it.next();
		_roleBox.addItem(currTarget);
		if (selectedRoleName != null) {
		    if (currTarget.getTargetRoleName().equals(selectedRoleName))
			selectedRole = currTarget;
		}
	    }

	    // Selecting a role other than the first fires the listener and reloads the instances, so
	    // the stored value can then be found in the target box; a value not in the list leaves the
	    // current selection as it was.
	    if (selectedRole != null) {
		_roleBox.setSelectedItem(selectedRole);
		_targetBox.setSelectedItem(initialDesc.getFirstValue());
	    }

	    JPanel btnPanel = new JPanel(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    JButton okBtn = new JButton("OK");

	    okBtn.addActionListener(new ActionListener() {
		    public final void actionPerformed(ActionEvent evt) {
			ActionPropertyDescription role = (ActionPropertyDescription)_roleBox.getSelectedItem();
			// The new target is built from the role's name and the chosen instance string, both
			// converted from JTP form; _target stays null unless OK is pressed.
			_target = ActionDescriptions.newTarget(JTPStringFormatUtils.convertJTPFormatToString(role.getTargetRoleName()),
								JTPStringFormatUtils.convertJTPFormatToString((String) _targetBox.getSelectedItem()));

			_selection = OK_SELECTED;
			hide();
		    }
		});
	    JButton cancelBtn = new JButton("Cancel");
	    cancelBtn.addActionListener(new ActionListener() {
		    public final void actionPerformed(ActionEvent evt) {
			_selection = CANCEL_SELECTED;
			hide();
		    }
		});
	    btnPanel.add(okBtn, gbc);
	    gbc.insets = new Insets(0,5,0,0);
	    gbc.gridx = 1;
	    btnPanel.add(cancelBtn, gbc);

	    getContentPane().setLayout(new GridBagLayout());
	    
	    gbc.gridx = 0;
	    gbc.anchor = GridBagConstraints.NORTHEAST;
	    gbc.insets = new Insets(13, 13, 5, 5);
	    getContentPane().add(roleLbl, gbc);
	    
	    gbc.insets = new Insets(5, 13, 5, 5);	    
	    // Rows 0, 10 and 20 act as three consecutive rows, since the empty rows between them take
	    // no space in GridBagLayout.
	    gbc.gridy = 10;
	    getContentPane().add(targetLbl, gbc);

	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.gridy = 0;
	    gbc.gridx = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weightx = 1.0;
	    gbc.insets = new Insets(13, 5, 5, 13);
	    getContentPane().add(_roleBox, gbc);

	    gbc.gridy = 10;
	    gbc.insets = new Insets(5, 5, 5, 13);
	    getContentPane().add(_targetBox, gbc);

	    gbc.fill = GridBagConstraints.NONE;
	    gbc.weightx = 0.0;
	    gbc.anchor = GridBagConstraints.SOUTHEAST;
	    gbc.gridy = 20;
	    gbc.gridx = 0;
	    // Spanning both columns lets the SOUTHEAST anchor push the button panel to the dialog's
	    // right edge.
	    gbc.gridwidth = 2;
	    gbc.insets = new Insets(5, 13, 13, 13);
	    getContentPane().add(btnPanel, gbc);

	    pack();
	}
    }
    
    /**
     * Table model over a Vector of OntPropertyDescription, one row per target, with a role column
     * and a value column.
     */
    private static class TargetTableModel extends AbstractTableModel {
	private Vector _targets;

	public void addTarget(OntPropertyDescription desc) {
	    _targets.addElement(desc);
	    // Every change fires a full data change, so the table re-reads its row count and all
	    // cells.
	    fireTableDataChanged();
	}

	public void setTargetAtRow(int row, OntPropertyDescription desc) {
	    _targets.setElementAt(desc, row);
	    fireTableDataChanged();
	}

	public void removeTargetAtRow(int row) {
	    _targets.removeElementAt(row);
	    fireTableDataChanged();
	}

	public OntPropertyDescription getTargetAtRow(int row) {
	    return (OntPropertyDescription)_targets.elementAt(row);
	}

	public void removeAllTargets() {
	    _targets.removeAllElements();
	    fireTableDataChanged();
	}

	/**
	 * Returns the live Vector, not a copy; doCheckPermissionBtnClicked copies it into a HashSet
	 * before use.
	 */
	public Vector getTargets() {
	    return _targets;
	}

	public int getRowCount() {
	    return _targets.size();
	}

	/**
	 * Fixed at two columns, matching the names given by getColumnName.
	 */
	public int getColumnCount() {
	    return 2;
	}

	public Object getValueAt(int rowIndex, int colIndex) {
	    OntPropertyDescription desc = (OntPropertyDescription)_targets.elementAt(rowIndex);

	    // Column 0 shows the role and any other index shows the value, both shortened with
	    // getShortName.
	    if (colIndex == 0)
		return JTPListCellRenderer.getShortName(desc.getName());
	    else
		return JTPListCellRenderer.getShortName(desc.getFirstValue());
	}


	public String getColumnName(int col) {
	    if (col == 0)
		return "Role";
	    else
		return "Value";
	}
	    
	public TargetTableModel() {
	    // Starts empty, so the check reports "No targets" until a target is added.
	    _targets = new Vector();
	}
    }
}
