/*
 * Builds a Swing window that assembles a test action for one fixed actor and asks a guard whether
 * that action is permitted. Get Actions fills the action box from the directory proxy. Selecting
 * an action stores its target roles in _availableRoles and empties the target table. Add and Edit
 * open a modal EditTargetDialog that lists those roles, loads the instances of the chosen role's
 * class from the same proxy, and returns a new target built by ActionDescriptions. Check
 * Permission turns the selected action, the actor id and the table's targets into an action
 * instance and reports the guard's verdict in a message box.
 */
package kaos.policy.enforcement.test;

public class ActionInstanceDescriptionGUI extends javax.swing.JFrame 
{    
    /**
     * Directory proxy used both for the actor's actions and, through each dialog, for the
     * instances of a role's class.
     */
    private kaos.core.service.directory.KAoSAgentDirectoryServiceProxy _proxy;
    /**
     * Actor id; it is shown as a label and used as the actor of every test action.
     */
    private java.lang.String _entityId;
    private kaos.policy.guard.KAoSGuardImpl _guard;
    private javax.swing.JComboBox _actionBox;
    /**
     * Target role descriptions of the currently selected action. Each new action selection
     * replaces it, and it is passed to every EditTargetDialog.
     */
    private java.util.Vector _availableRoles;
    private TargetTableModel _targetTableModel;
    private javax.swing.JTable _targetTable;
    
    /**
     * The list shows only the role name of an ActionPropertyDescription. Any other value renders as
     * the bare renderer, with whatever text it last held.
     */
    private static class RoleCellRenderer extends kaos.kpat.applet.JTPListCellRenderer
    {
	public java.awt.Component getListCellRendererComponent
	    (javax.swing.JList list,
	     java.lang.Object value,
	     int index,
	     boolean isSelected,
	     boolean hasFocus)
	{
	    if (value instanceof kaos.core.csi.query.data.ActionPropertyDescription)
		{
		    return super.getListCellRendererComponent
			(list,
			 ((kaos.core.csi.query.data.ActionPropertyDescription)value).getTargetRoleName(),
			 index,isSelected,hasFocus);
		}
	    return this;
	}
    }
    
    /**
     * Renders an ActionClassDescription as its action class name; any other value gets the bare
     * renderer, as in RoleCellRenderer.
     */
    private static class ActionCellRenderer extends kaos.kpat.applet.JTPListCellRenderer
    {
	public java.awt.Component getListCellRendererComponent
	    (javax.swing.JList list,
	     java.lang.Object value,
	     int index,
	     boolean isSelected,
	     boolean hasFocus)
	{
	    if (value instanceof kaos.core.csi.query.data.ActionClassDescription)
		{
		    return super.getListCellRendererComponent
			(list,
			 ((kaos.core.csi.query.data.ActionClassDescription)value).getActionClassName(),
			 index,isSelected,hasFocus);
		}
	    return this;
	}
    }
    
    /**
     * Two-column table model over a Vector of targets. Column 0 shows the target's name and column
     * 1 its first value, both shortened by getShortName. Every mutator calls fireTableDataChanged,
     * so the JTable re-reads the whole model after each change.
     */
    private static class TargetTableModel extends javax.swing.table.AbstractTableModel
    {
	private java.util.Vector _targets;
	
	public void addTarget(kaos.core.csi.OntPropertyDescription target)
	{
	    _targets.addElement(target);
	    fireTableDataChanged();
	}
	
	public void setTargetAtRow(int row,
				   kaos.core.csi.OntPropertyDescription target)
	{
	    // row must be a valid index; otherwise Vector throws ArrayIndexOutOfBoundsException.
	    _targets.setElementAt(target,row);
	    fireTableDataChanged();
	}

	public void removeTargetAtRow(int row)
	{
	    _targets.removeElementAt(row);
	    fireTableDataChanged();
	}

	public kaos.core.csi.OntPropertyDescription getTargetAtRow(int row)
	{
	    return (kaos.core.csi.OntPropertyDescription)_targets.elementAt(row);
	}
	
	public void removeAllTargets()
	{
	    _targets.removeAllElements();
	    fireTableDataChanged();
	}
	
	/**
	 * Returns the live Vector, not a copy, so changes made through it fire no table events.
	 */
	public java.util.Vector getTargets()
	{
	    return _targets;
	}
	
	public int getRowCount()
	{
	    return _targets.size();
	}

	public int getColumnCount()
	{
	    return 2;
	}

	/**
	 * Any column other than 0 is treated as the value column; getColumnCount keeps col to 0 or 1.
	 */
	public Object getValueAt(int row,
				 int col)
	{
	    kaos.core.csi.OntPropertyDescription targetInstance =
		(kaos.core.csi.OntPropertyDescription)
		_targets.elementAt(row);
	    if (col == 0)
	    {
		return kaos.kpat.applet.JTPListCellRenderer.getShortName
		    (targetInstance.getName());
	    }
	    else
	    {
		// The target value is a String.
		return kaos.kpat.applet.JTPListCellRenderer.getShortName
		    (targetInstance.getFirstValue());
	    }
	}

	public java.lang.String getColumnName(int col)
	{
	    if (col == 0)
	    {
		return "Role";
	    }
	    else
	    {
		return "Value";
	    }
	}

	public TargetTableModel()
	{
	    _targets = new java.util.Vector();
	}
    }
    
    /**
     * Modal dialog that picks one role and one instance of that role's class, optionally preset
     * from an existing target. The caller calls showDlg, which blocks, and reads getTarget only
     * when OK_SELECTED comes back.
     */
    private static class EditTargetDialog extends javax.swing.JDialog
    {
	public final static int OK_SELECTED = 1;
	public final static int CANCEL_SELECTED = 0;
	
	/**
	 * Starts as CANCEL_SELECTED and becomes OK_SELECTED only in the OK handler, so closing the
	 * window counts as cancel.
	 */
	private int _selection;
	private javax.swing.JComboBox _roleBox;
	private javax.swing.JComboBox _targetBox;
	private kaos.core.csi.OntPropertyDescription _target;
	private kaos.core.service.directory.KAoSAgentDirectoryServiceProxy _proxy;
	
	private final void resetSelection()
	{
	    _selection = CANCEL_SELECTED;
	}
	
	/**
	 * show() on a modal dialog returns only after hide() or a window close, so _selection is final
	 * by the time it is read.
	 */
	public int showDlg()
	{
	    show();
	    return _selection;
	}
	
	public kaos.core.csi.OntPropertyDescription getTarget()
	{
	    return _target;
	}

        public EditTargetDialog(java.util.Vector availableRoles,
				kaos.core.csi.OntPropertyDescription givenTarget,
				kaos.core.service.directory.KAoSAgentDirectoryServiceProxy proxy,
				javax.swing.JFrame parent)
	{
	    super(parent);
	    resetSelection();
	    setModal(true);
	    _proxy = proxy;
	    final javax.swing.JLabel roleLabel = new javax.swing.JLabel("Role:");
	    _roleBox = new javax.swing.JComboBox();
	    _roleBox.setRenderer(new RoleCellRenderer());
	    // Each newly selected role reloads the instance box with the instances of the role's
	    // target class from the proxy. A failed lookup is printed and leaves only the items added
	    // before the failure.
	    _roleBox.addItemListener(new java.awt.event.ItemListener()
		{
		    public void itemStateChanged
			(java.awt.event.ItemEvent e)
		    {
			if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
			{
			    kaos.core.csi.query.data.ActionPropertyDescription targetClass =
				(kaos.core.csi.query.data.ActionPropertyDescription)e.getItem();
			    _targetBox.removeAllItems();
			    try
			    {
				java.util.Iterator i =
				    _proxy.getInstancesOf(targetClass.getTargetClassName()).iterator();
				while (i.hasNext())
				{
				    _targetBox.addItem(i.next());
				}
			    }
			    catch (Exception ex)
			    {
				ex.printStackTrace();
			    }
			}
		    }
		});
	    final javax.swing.JLabel targetLabel = new javax.swing.JLabel("Target instance:");
	    // _targetBox must exist before any role is added below. The first addItem into an empty
	    // combo box selects that item and runs the role listener, which fills _targetBox.
	    _targetBox = new javax.swing.JComboBox();
	    _targetBox.setRenderer(new kaos.kpat.applet.JTPListCellRenderer());
	    java.util.Iterator i = availableRoles.iterator();
	    java.lang.String initialRole = null;
	    kaos.core.csi.query.data.ActionPropertyDescription initialRoleFound = null;
	    if (givenTarget != null)
	    {
		// The stored role name is the plain name that getTargetRoleName() on the class
		// descriptions gives.
		initialRole = givenTarget.getName();
	    }
	    // Every role is added. When a preset target is given, the last role whose name equals the
	    // target's name is remembered.
	    while (i.hasNext())
	    {
		kaos.core.csi.query.data.ActionPropertyDescription targetClassDescription =
		    (kaos.core.csi.query.data.ActionPropertyDescription)i.next();
		_roleBox.addItem(targetClassDescription);
		if ((initialRole != null) &&
		    (targetClassDescription.getTargetRoleName().equals(initialRole)))
		{
		    initialRoleFound = targetClassDescription;
		}
	    }
	    // Selecting the preset role reloads its instances, and only after that can the preset
	    // value be selected. An uneditable combo box ignores a value that is not in its list, so
	    // the first instance stays selected. For example, with roles r1 and r2 and a preset named
	    // r2, r1 is auto-selected first, then r2 replaces it and its instances are loaded.
	    if (initialRoleFound != null)
	    {
		_roleBox.setSelectedItem(initialRoleFound);
		_targetBox.setSelectedItem(givenTarget.getFirstValue());
	    }
	    final javax.swing.JPanel buttonPanel = 
		new javax.swing.JPanel(new java.awt.GridBagLayout());
	    final java.awt.GridBagConstraints gc = new java.awt.GridBagConstraints();
	    final javax.swing.JButton okButton = new javax.swing.JButton("OK");
	    okButton.addActionListener(new java.awt.event.ActionListener()
		{
		    public void actionPerformed
			(java.awt.event.ActionEvent e)
		    {
			// Builds a fresh target from the selected role and instance. The cast requires the
			// instance box to hold Strings.
			kaos.core.csi.query.data.ActionPropertyDescription targetClass = 
			    (kaos.core.csi.query.data.ActionPropertyDescription)
			    _roleBox.getSelectedItem();
			// Both names are stored as plain strings (the conversion leaves a plain name as it is).
			_target = ActionDescriptions.newTarget
			    (kaos.ontology.util.JTPStringFormatUtils.convertJTPFormatToString(targetClass.getTargetRoleName()),
			     kaos.ontology.util.JTPStringFormatUtils.convertJTPFormatToString((java.lang.String)_targetBox.getSelectedItem()));
			_selection = OK_SELECTED;
			hide();
		    }
		});
	    final javax.swing.JButton cancelButton = new javax.swing.JButton("Cancel");
	    cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
		    public void actionPerformed
			(java.awt.event.ActionEvent e)
		    {
			// Cancel leaves no new target; getTarget still returns whatever was there before, null
			// for a new dialog.
			_selection = CANCEL_SELECTED;
			hide();
		    }
		});
	    // Both buttons sit in one row of their own panel, with Cancel 5 pixels to the right of OK.
	    buttonPanel.add(okButton,gc);
	    gc.insets = new java.awt.Insets(0,5,0,0);
	    gc.gridx = 1;
	    buttonPanel.add(cancelButton,gc);
	    // Content grid: labels go in column 0 anchored right, the boxes go in column 1 and stretch
	    // horizontally, and the buttons span both columns at the bottom. The gridy values 0, 10
	    // and 20 only order the rows, because empty grid rows take no space.
	    this.getContentPane().setLayout
		(new java.awt.GridBagLayout());
	    gc.gridx = 0;
	    gc.anchor = java.awt.GridBagConstraints.NORTHEAST;
	    gc.insets = new java.awt.Insets(13, 13, 5, 5);
	    this.getContentPane().add(roleLabel, gc);
	    gc.insets = new java.awt.Insets(5, 13, 5, 5);
	    gc.gridy = 10;
	    this.getContentPane().add(targetLabel, gc);
	    gc.anchor = java.awt.GridBagConstraints.NORTHWEST;
	    gc.gridy=0;
	    gc.gridx=1;
	    gc.fill = gc.HORIZONTAL;
	    gc.weightx = 1.0;
	    gc.insets = new java.awt.Insets(13, 5, 5, 13);
	    this.getContentPane().add(_roleBox, gc);
	    gc.gridy=10;
	    gc.insets = new java.awt.Insets(5, 5, 5, 13);
	    this.getContentPane().add(_targetBox, gc);
	    gc.fill = gc.NONE;
	    gc.weightx = 0.0;
	    gc.anchor = java.awt.GridBagConstraints.SOUTHEAST;
	    gc.gridy = 20; gc.gridx = 0;
	    gc.gridwidth=2;
	    gc.insets = new java.awt.Insets(5,13,13,13);
	    this.getContentPane().add(buttonPanel, gc);
	    this.pack();
	}
    }

    /**
     * Appends each action description the proxy returns for _entityId, without clearing the box
     * first. The first item added to an empty box becomes selected, which fires the action
     * listener and sets _availableRoles. Any exception is printed and ends the loop.
     */
    private final void doGetActionsBtnClicked()
    {
	java.util.Vector actionClasses = new java.util.Vector();
	try
	{
	    java.lang.String entityClass =
		_entityId;
	    java.util.Iterator i = _proxy.getActionsDescActorCanPerform(entityClass).iterator();
	    while (i.hasNext()) _actionBox.addItem(i.next());
	}
	catch (java.lang.Exception e)
	{
	    System.err.println("Error: could not get actions for entity " + _entityId);
	    e.printStackTrace();
	}
    }
    
    /**
     * Requires at least one target; an empty table shows an error and returns before any guard
     * call. The targets go into a HashSet, so entries that are equal by their equals method
     * collapse into one.
     */
    private final void doCheckPermissionBtnClicked()
    {
	kaos.core.csi.query.data.ActionClassDescription actionClass = 
	    (kaos.core.csi.query.data.ActionClassDescription)
	    _actionBox.getSelectedItem();
	java.util.Vector targets = _targetTableModel.getTargets();
	if (targets.size() == 0)
	{
	    javax.swing.JOptionPane.showMessageDialog
		(this,"You must have at least one target",
		 "No targets",javax.swing.JOptionPane.ERROR_MESSAGE);
	    return;
	}
	java.util.HashSet targetSet = new java.util.HashSet(targets);
	// The action class name is converted to a plain string before use, just as the dialog converts
	// role and instance names.
	kaos.core.csi.ActionInstanceDescription testAction =
	    ActionDescriptions.newAction
	    (kaos.ontology.util.JTPStringFormatUtils.convertJTPFormatToString
	     (actionClass.getActionClassName()),
	     _entityId,targetSet);
	// The result starts as allowed. Only a SecurityException from checkPermission changes it to a
	// denial; any other runtime exception leaves this handler.
	java.lang.String results = "Action is allowed";
	try
	{
	    _guard.checkPermission
		(testAction,null);
	}
	catch (java.lang.SecurityException e)
	{
	    results = "Action is not allowed";
	}
	javax.swing.JOptionPane.showMessageDialog
	    (this,results,"Check Permission Result",
	     javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Stores the proxy, actor id and guard, wires each button to its handler and lays out the
     * controls. Nothing is fetched until Get Actions is clicked.
     */
    public ActionInstanceDescriptionGUI
	(kaos.core.service.directory.KAoSAgentDirectoryServiceProxy proxy,
	 java.lang.String entityId,
	 kaos.policy.guard.KAoSGuardImpl guard)
    {
	super("Check Permission");
	_proxy = proxy;
	_entityId = entityId;
	_guard = guard;
	final javax.swing.JLabel actorLabel =
	    new javax.swing.JLabel("Actor:");
	final javax.swing.JLabel actorContent = 
	    new javax.swing.JLabel(_entityId);
	final javax.swing.JButton getActionsBtn =
	    new javax.swing.JButton("Get Actions");
	getActionsBtn.addActionListener
	    (new java.awt.event.ActionListener()
		{
		    public void actionPerformed
			(java.awt.event.ActionEvent e)
		    {
			doGetActionsBtnClicked();
		    }
		});
	final javax.swing.JLabel actionLabel =
	    new javax.swing.JLabel("Action:");
	_actionBox = new javax.swing.JComboBox();
	// Fixes the action box's preferred width at 150 pixels and keeps its default height.
	java.awt.Dimension size = _actionBox.getPreferredSize();
	size.width = 150;
	_actionBox.setPreferredSize(size);
	_actionBox.setRenderer(new ActionCellRenderer());
	// A new action has different target roles, so the old targets are dropped and the table only
	// holds targets for the roles now offered.
	_actionBox.addItemListener(new java.awt.event.ItemListener()
	    {
		public void itemStateChanged
		    (java.awt.event.ItemEvent e)
		{
		    if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
		    {
			kaos.core.csi.query.data.ActionClassDescription action
			    = (kaos.core.csi.query.data.ActionClassDescription)e.getItem();
			_availableRoles = new java.util.Vector(action.getTargets());
			_targetTableModel.removeAllTargets();
		    }
		}
	    });
	final javax.swing.JButton checkBtn =
	    new javax.swing.JButton("Check Permission");
	checkBtn.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed
		    (java.awt.event.ActionEvent e)
		{
		    doCheckPermissionBtnClicked();
		}
	    });
	final javax.swing.JLabel targetsLabel =
	    new javax.swing.JLabel("Targets:");
	_targetTableModel = new TargetTableModel();
	_targetTable = new javax.swing.JTable(_targetTableModel);
	// Makes the viewport five rows tall; for example, 16-pixel rows give an 80-pixel view.
	java.awt.Dimension d = _targetTable.getPreferredScrollableViewportSize();
	d.height = _targetTable.getRowHeight() * 5;;
	_targetTable.setPreferredScrollableViewportSize(d);
	javax.swing.JScrollPane targetPane = new javax.swing.JScrollPane(_targetTable);
	final javax.swing.JButton addTargetBtn = new javax.swing.JButton("Add");
	addTargetBtn.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed
		    (java.awt.event.ActionEvent e)
		{
		    // _availableRoles stays null until an action has been selected, so Add does
		    // nothing before then.
		    if (_availableRoles == null)
		    {
			return;
		    }
		    EditTargetDialog frame =
			new EditTargetDialog(_availableRoles,
					     null,_proxy,
					     ActionInstanceDescriptionGUI.this);
		    int selection = frame.showDlg();
		    if (selection == EditTargetDialog.OK_SELECTED)
		    {
			_targetTableModel.addTarget(frame.getTarget());
		    }
		}
	    });
	// Acts only on a selected row. The dialog is preset from that row, and OK replaces the row in
	// place. No sorter is set on the table, so the view row index equals the model index.
	final javax.swing.JButton editTargetBtn = new javax.swing.JButton("Edit");
	editTargetBtn.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed
		    (java.awt.event.ActionEvent e)
		{
		    int selectedRow = _targetTable.getSelectedRow();
		    if (selectedRow >= 0)
		    {
			kaos.core.csi.OntPropertyDescription currentTarget =
			    _targetTableModel.getTargetAtRow(selectedRow);
			EditTargetDialog frame =
			    new EditTargetDialog(_availableRoles,
						 currentTarget,
						 _proxy,
						 ActionInstanceDescriptionGUI.this);
			int selection = frame.showDlg();
			if (selection == EditTargetDialog.OK_SELECTED)
			{
			    _targetTableModel.setTargetAtRow(selectedRow,frame.getTarget());
			}
		    }
		}
	    });
	// Removes the selected row, if any.
	final javax.swing.JButton removeTargetBtn = new javax.swing.JButton("Remove");
	removeTargetBtn.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed
		    (java.awt.event.ActionEvent e)
		{
		    int selectedRow = _targetTable.getSelectedRow();
		    if (selectedRow >= 0)
		    {
			_targetTableModel.removeTargetAtRow(selectedRow);
		    }
		}
	    });
	final javax.swing.JButton clearTargetsBtn = new javax.swing.JButton("Clear");
	clearTargetsBtn.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed
		    (java.awt.event.ActionEvent e)
		{
		    _targetTableModel.removeAllTargets();
		}
	    });
	// Stacks Add, Edit, Remove and Clear vertically at equal width, with 5 pixels between them.
	javax.swing.JPanel buttonPanel = 
	    new javax.swing.JPanel(new java.awt.GridBagLayout());
	java.awt.GridBagConstraints addonGc = new java.awt.GridBagConstraints();
	addonGc.fill = java.awt.GridBagConstraints.HORIZONTAL;
	addonGc.weightx = 1.0; addonGc.insets = new java.awt.Insets(0, 0, 5, 0);;
	buttonPanel.add(addTargetBtn,addonGc);
	addonGc.gridy = 1;
	buttonPanel.add(editTargetBtn,addonGc);
	addonGc.gridy = 2;
	buttonPanel.add(removeTargetBtn,addonGc);
	addonGc.gridy = 3;
	addonGc.insets = new java.awt.Insets(0, 0, 0, 0);
	buttonPanel.add(clearTargetsBtn,addonGc);
	// Three columns: labels; the actor, action box and target table, which take the extra width;
	// and the Get Actions button and target buttons. Only the table row takes extra height.
	javax.swing.JPanel tdPanel = 
	    new javax.swing.JPanel(new java.awt.GridBagLayout());
	tdPanel.setBorder
	    (new javax.swing.border.TitledBorder
	     (new javax.swing.border.EtchedBorder()," Action Instance Description ",
	      javax.swing.border.TitledBorder.LEFT,javax.swing.border.TitledBorder.TOP));
	java.awt.GridBagConstraints gc = new java.awt.GridBagConstraints();
	gc.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gc.insets = new java.awt.Insets(0, 5, 5, 5); gc.gridy = 5;
	tdPanel.add(actorLabel,gc);
	gc.insets = new java.awt.Insets(5, 5, 5, 5); gc.gridy = 10;
	tdPanel.add(actionLabel,gc);
	gc.gridy = 20; gc.insets = new java.awt.Insets(5, 5, 0, 5);
	tdPanel.add(targetsLabel,gc);
	gc.gridx = 1; gc.gridy = 5; gc.insets = new java.awt.Insets(0, 5, 5, 0);
	gc.fill = gc.HORIZONTAL; gc.weightx = 1.0;
	tdPanel.add(actorContent,gc); 
	gc.gridy = 10; gc.insets = new java.awt.Insets(5, 5, 5, 5);
	tdPanel.add(_actionBox,gc); 
	gc.gridy = 20; gc.fill = gc.BOTH; gc.weighty = 1.0;
	tdPanel.add(targetPane,gc); 
	gc.gridx = 2; gc.fill = gc.HORIZONTAL; gc.weighty = 0.0;
	gc.gridy = 10; gc.insets = new java.awt.Insets(5, 5, 5, 13);
	tdPanel.add(getActionsBtn,gc);
	gc.gridy = 20; 
	tdPanel.add(buttonPanel,gc);
	// The bordered panel grows with the window, and the Check Permission button sits centred below
	// it at its natural size.
	getContentPane().setLayout(new java.awt.GridBagLayout());
	gc = new java.awt.GridBagConstraints();
	gc.anchor = java.awt.GridBagConstraints.CENTER;
	gc.fill = java.awt.GridBagConstraints.BOTH;
	gc.weightx = 1.0;
	gc.weighty = 1.0;
	gc.insets = new java.awt.Insets(13, 13, 5, 13);
	gc.gridy = 10;
	getContentPane().add(tdPanel, gc);
	gc.fill = java.awt.GridBagConstraints.NONE;
	gc.weightx = 0.0;
	gc.weighty = 0.0;
	gc.insets = new java.awt.Insets(5, 13, 13, 13);
	gc.gridy = 20;
	getContentPane().add(checkBtn, gc);
	pack();
    }
}
