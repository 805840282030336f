/*
 * A Swing test window that builds a partial action instance description for one actor and asks a
 * guard which values the chosen properties may take. The user fetches the actor's action classes
 * from the directory proxy and picks one, which clears the form. Targets are then filled through a
 * modal role-and-instance dialog, and properties are picked from a combo of unused roles. The
 * shared vectors _allRoles and _availableRoles, the target table model and the property list model
 * must stay in step, so updateAllowListBox rebuilds the unused-role combo after each change. Get
 * Allowed Values passes the action, actor, targets and properties to
 * ActionDescriptions.getAllowableValues and shows the answer in a table.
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
import javax.swing.JFrame;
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

public class GetAllowableValuesGUI extends JFrame {
    /**
     * Directory proxy used to list the actor's actions and, inside the target dialog, to list
     * instances of a role's class.
     */
    private KAoSAgentDirectoryServiceProxy _proxy;
    /**
     * Actor id shown in the window and used both for the action query and as the actor of the
     * built description.
     */
    private String _entityId;
    /**
     * Guard handed to ActionDescriptions.getAllowableValues when values are requested.
     */
    private KAoSGuardImpl _guard;
    
    private JComboBox _actionBox;
    /**
     * Every target role (ActionPropertyDescription) of the selected action class; it is used to
     * rebuild the property combo and to restore a role when its property is removed.
     */
    private Vector _allRoles;
    /**
     * Roles offered in the target dialog: a copy of _allRoles that loses each role added as a
     * property and regains it on removal. It is null until an action is first selected.
     */
    private Vector _availableRoles;
    private TargetTableModel _targetTableModel;
    private JTable _targetTable;
    private JList _allowList;
    /**
     * Combo of role names not yet used as a target or a property; it is shown inside the
     * Add-property confirm dialog.
     */
    private JComboBox _allowListBox;
    /**
     * Role names chosen as properties, in the order added; these are the properties whose
     * allowable values are requested.
     */
    private DefaultListModel _allowListModel;
    /**
     * Passed as the last argument of getAllowableValues.
     */
    private JCheckBox _tightBox;
    
    /**
     * Rebuilds the unused-role combo from scratch: it adds every role name in _allRoles, then
     * removes the names of current targets and the names already in the property list. Example:
     * roles a, b and c with target a and property b leave only c. Because it starts from _allRoles
     * each time, it also restores the combo's role order after items were appended by property
     * removal.
     */
    private final void updateAllowListBox() {
        Iterator it = _allRoles.iterator();
        _allowListBox.removeAllItems();
        while(it.hasNext()) {
            ActionPropertyDescription targetClass = (ActionPropertyDescription)it.next();
            _allowListBox.addItem(targetClass.getTargetRoleName());
        }
        Iterator it2 = _targetTableModel.getTargets().iterator();
        while(it2.hasNext()) {
            OntPropertyDescription tidesc = (OntPropertyDescription)it2.next();
            // Targets and combo items both hold plain role names, so the removal matches.
            String roleName = tidesc.getName();
            _allowListBox.removeItem(roleName);
        }
        Enumeration jListEnum = _allowListModel.elements();
        while(jListEnum.hasMoreElements()) {
            _allowListBox.removeItem(jListEnum.nextElement());
        }
    }
    
    /**
     * Reads the selected action class and current targets and converts each chosen property name
     * with convertJTPFormatToString. It builds one action instance from the converted action class
     * name, the actor id and the targets as a set, so duplicate targets collapse. It then asks
     * getAllowableValues for a vector of instance descriptions, paired with the properties by
     * index. Results go into a fresh table model shown in a message dialog, so the window's own
     * target table is left untouched.
     */
    private final void doGetValuesBtnClicked() {
        ActionClassDescription actionClass = (ActionClassDescription)_actionBox.getSelectedItem();
        Vector targets = _targetTableModel.getTargets();
        Enumeration jListEnum = _allowListModel.elements();
        Vector properties = new Vector();
        while(jListEnum.hasMoreElements()) {
           properties.addElement(kaos.ontology.util.JTPStringFormatUtils.convertJTPFormatToString((String) jListEnum.nextElement()));
        }
        // The check runs before any guard call, so an empty property list never reaches
        // getAllowableValues.
        if (properties.size() == 0) {
            JOptionPane.showMessageDialog(this, "You must have at least one property to get values for", "No properties", JOptionPane.ERROR_MESSAGE);
            return;
        }
        HashSet t = new HashSet(targets);
        ActionInstanceDescription instanceDesc = ActionDescriptions.newAction(kaos.ontology.util.JTPStringFormatUtils.convertJTPFormatToString(actionClass.getActionClassName()), _entityId, t);
        Vector values = new Vector();
        // With a single property, only the first element of the returned vector is kept, so values
        // holds one entry matching properties index 0.
        if (properties.size() == 1) {
            values.addElement(ActionDescriptions.getAllowableValues(_guard, properties, instanceDesc, _tightBox.isSelected()).elementAt(0));
        }
        else {
            values = ActionDescriptions.getAllowableValues(_guard, properties, instanceDesc, _tightBox.isSelected());
        }
        TargetTableModel ttm = new TargetTableModel();        
        // properties and values are paired by position, so the i-th returned instance is read for
        // the i-th property.
        for (int i=0; i<properties.size(); i++) {
            String property = (String) properties.elementAt(i);
            // The property is looked up under its converted name, the same string that was sent to
            // the guard.
            OntPropertyDescription value = ((ActionInstanceDescription)values.elementAt(i)).getProperty(property);
            // A missing value still yields a row, showing a placeholder target under the property
            // name.
            if (value == null) value = ActionDescriptions.newTarget(property, "[Error: null]");
            ttm.addTarget(value);
        }
        JTable table = new JTable(ttm);
        JOptionPane.showMessageDialog(this, new JScrollPane(table), "Get Allowed Values Result", JOptionPane.INFORMATION_MESSAGE);    
    }

    /**
     * Appends each action description the actor can perform to the action combo. Adding the first
     * item to an empty Swing combo selects it, which fires the selection listener and loads that
     * action's roles. Any exception is printed to standard error and the window stays open.
     */
    private final void doGetActionsBtnClicked() {
        Vector v = new Vector();
        try {
            // The directory is queried with the plain entity id.
            v = new Vector(_proxy.getActionsDescActorCanPerform(_entityId));
            Iterator it = v.iterator();
            while(it.hasNext()) {
                _actionBox.addItem(it.next());
            }        
        }
        catch(Exception x) {
            System.err.println("Error: could not get actions for entity "+_entityId);
            x.printStackTrace();
        }
    }
    
    
    /**
     * Stores the proxy, actor id and guard and builds every widget and listener. It then lays out
     * the action panel, the properties panel, the Get Allowed Values button and the Tight
     * checkbox, and packs the frame without showing it.
     */
    public GetAllowableValuesGUI(KAoSAgentDirectoryServiceProxy proxy, String entityId, KAoSGuardImpl guard) {
        super("Get Allowable Values");
        _proxy = proxy;
        _entityId = entityId;
        _guard = guard;
        JButton getActionsBtn = new JButton("Get Actions");
        getActionsBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                doGetActionsBtnClicked();
            }
        });
        JLabel actorLabel = new JLabel("Actor:");
        JLabel actorNameLabel = new JLabel(_entityId);
        JLabel actionLabel = new JLabel("Action:");
        _actionBox = new JComboBox();
        // Only the width is fixed, at 150; the default height is kept.
        Dimension d = _actionBox.getPreferredSize();
        d.width = 150;
        _actionBox.setPreferredSize(d);
        // Items are ActionClassDescription objects, rendered by their action class name.
        _actionBox.setRenderer(new ActionCellRenderer());
        _actionBox.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent evt) {
                // Only SELECTED events act, so the DESELECTED event for the previous item does not
                // trigger a second reset.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    ActionClassDescription classDesc = (ActionClassDescription) evt.getItem();
                    // Each new action resets the form: both role vectors restart as full copies of
                    // the class's targets, and targets and properties are cleared before the combo
                    // is rebuilt. The models used here are created further down in this
                    // constructor; this listener only runs once actions have been fetched.
                    _allRoles = new Vector(classDesc.getTargets());
                    _availableRoles = new Vector(_allRoles);
                    _targetTableModel.removeAllTargets();
                    _allowListModel.removeAllElements();
                    updateAllowListBox();
                }
            }
        });
        JButton getValuesButton = new javax.swing.JButton("Get Allowed Values");
        
        getValuesButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                doGetValuesBtnClicked();
            }
        });
        JLabel targetLabel = new JLabel("Targets:");
        _targetTableModel = new TargetTableModel();
        _targetTable = new JTable(_targetTableModel);
        Dimension targetTableSize = _targetTable.getPreferredScrollableViewportSize();
        // Viewport height is fixed at five rows; for example, a row height of 16 gives an 80-pixel
        // viewport.
        targetTableSize.height=_targetTable.getRowHeight()*5;
        _targetTable.setPreferredScrollableViewportSize(targetTableSize);
        JScrollPane tableScrollPane = new JScrollPane(_targetTable);
        JButton addTargetBtn = new JButton("Add");
        addTargetBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // The dialog offers only roles not already chosen as properties. _availableRoles
                // is set only once an action has been selected, so Add does nothing before then.
                if (_availableRoles == null) return;
                // A null existing target opens the dialog with the first role selected and nothing
                // preselected from a prior target. The dialog is owned by the last argument.
                EditTargetDialog etd = new EditTargetDialog(GetAllowableValuesGUI.this, _availableRoles, null, _proxy, GetAllowableValuesGUI.this);
                // Only OK yields a new target; Cancel or closing the dialog leaves its result at
                // CANCEL_SELECTED.
                if (etd.showDlg() == EditTargetDialog.OK_SELECTED) {
                    OntPropertyDescription tid = etd.getTarget();
                    _targetTableModel.addTarget(tid);
                    updateAllowListBox();
                }
            }
        });
        JButton editTargetBtn = new JButton("Edit");
        editTargetBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // getSelectedRow returns -1 with no selection, which the index check skips.
                int index=_targetTable.getSelectedRow();
                if (index >= 0) {
                    OntPropertyDescription tid = _targetTableModel.getTargetAtRow(index);
                    // Passing the current target preselects its role and its first value in the
                    // dialog.
                    EditTargetDialog etd = new EditTargetDialog(GetAllowableValuesGUI.this, _availableRoles, tid, _proxy, GetAllowableValuesGUI.this);
                    if (etd.showDlg() == EditTargetDialog.OK_SELECTED) {
                       tid = etd.getTarget();
                       // The row is replaced in place, keeping the row order, and the combo is
                       // rebuilt because the role name may have changed.
                       _targetTableModel.setTargetAtRow(index, tid);
                       updateAllowListBox();
                    }
                }
            }
        });
        JButton removeTargetBtn = new JButton("Remove");
        removeTargetBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                int index=_targetTable.getSelectedRow();
                if (index >= 0) {
                    // After removal, updateAllowListBox puts the removed role's name back into the
                    // property combo.
                    _targetTableModel.removeTargetAtRow(index);
                    updateAllowListBox();
                }
            }
        });
        // Add, Edit and Remove stack in rows 0 to 2, stretched to equal width, with a 5-pixel gap
        // below the first two.
        JPanel targetButtonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(0, 0, 5, 0);
        targetButtonPanel.add(addTargetBtn, gbc);
        gbc.gridy=1;
        targetButtonPanel.add(editTargetBtn, gbc);
        gbc.gridy=2;
        gbc.insets = new Insets(0, 0, 0, 0);
        targetButtonPanel.add(removeTargetBtn, gbc);
        JLabel propertiesLabel = new javax.swing.JLabel("Get allowable values for properties:");
        _allowListModel = new DefaultListModel();
        _allowList = new javax.swing.JList(_allowListModel);
        // The property list and its combo both show names through JTPListCellRenderer.
        _allowList.setCellRenderer(new JTPListCellRenderer());
        _allowListBox = new javax.swing.JComboBox();
        _allowListBox.setRenderer(new JTPListCellRenderer());
        JScrollPane propertyScrollPane = new JScrollPane(_allowList);
        // The scroll pane's preferred size is fixed at 100 by 100 pixels; the panel weights let it
        // grow beyond that.
        propertyScrollPane.setPreferredSize(new Dimension(100, 100));
        
             
        JButton addBtn = new JButton("Add");
        addBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // An empty combo means every role of the action is already a target or a property,
                // or no action has been selected yet.
                if (_allowListBox.getItemCount() == 0) {
                    JOptionPane.showMessageDialog(GetAllowableValuesGUI.this, "There are no more unused properties", "No more properties",
                        JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The combo itself is the dialog's message, so the user picks from it and confirms
                // with OK.
                if (JOptionPane.showConfirmDialog(GetAllowableValuesGUI.this, _allowListBox, "Add property", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    String selected = (String)_allowListBox.getSelectedItem();
                    _allowListModel.addElement(selected);
                    // The chosen name leaves the combo, and the first role with that name leaves
                    // _availableRoles. It can therefore be neither added again as a property nor
                    // chosen as a target role.
                    _allowListBox.removeItem(selected);
                    Iterator it = _availableRoles.iterator();
                    while (it.hasNext()) {
                        ActionPropertyDescription tcd = (ActionPropertyDescription) it.next();
                        if (tcd.getTargetRoleName().equals(selected)) {
                            _availableRoles.remove(tcd);
                            break;
                        }
                    }
                }
            }
        });
        
        JButton removePropertyBtn = new JButton("Remove");
        removePropertyBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Removes the selected property name and appends it to the combo. It also re-adds
                // the first role of _allRoles with that name to _availableRoles, so the target
                // dialog offers it again. An index of -1 means nothing is selected.
                int index=_allowList.getSelectedIndex();
                if (index >= 0) {
                    String selected = (String)_allowListModel.remove(index);
                    _allowListBox.addItem(selected);
                    Iterator it = _allRoles.iterator();
                    while (it.hasNext()) {
                        ActionPropertyDescription tcd = (ActionPropertyDescription) it.next();
                        if (tcd.getTargetRoleName().equals(selected)) {
                            _availableRoles.addElement(tcd);
                            break;
                        }
                    }
                }
            }
        });
        JPanel propertyButtonPanel = new JPanel(new GridBagLayout());
        // gbc is reused from the target button panel, so its fill, weightx and insets carry over;
        // only the grid position and insets are reset here.
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.insets = new Insets(0, 0, 5, 0);
        propertyButtonPanel.add(addBtn,gbc);
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.gridy=1;
        propertyButtonPanel.add(removePropertyBtn,gbc);
        
        _tightBox = new JCheckBox("Tight", true);
        
        JPanel actionPanel = new JPanel(new GridBagLayout());
        actionPanel.setBorder(new TitledBorder(new EtchedBorder(), " Partial Action Instance Description ", TitledBorder.LEFT, TitledBorder.TOP));
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 5, 5, 5);
        // Rows 5, 10 and 20 only order the components; GridBagLayout gives empty rows no size, so
        // the gaps between the numbers add no space.
        gbc.gridy = 5;
        actionPanel.add(actorLabel, gbc);
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridy = 10;
        actionPanel.add(actionLabel, gbc);
        gbc.gridy = 20;
        gbc.insets = new Insets(5, 5, 0, 5);
        actionPanel.add(targetLabel, gbc);
        // Column 1 holds the actor name, the action combo and the target table. Only the table row
        // gets vertical weight, so it takes any extra height.
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.insets = new Insets(0, 5, 5, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        actionPanel.add(actorNameLabel, gbc);
        gbc.gridy = 10;
        gbc.insets = new Insets(5, 5, 5, 5);
        actionPanel.add(_actionBox, gbc);
        gbc.gridy = 20;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        actionPanel.add(tableScrollPane, gbc);
        // Column 2 puts the Get Actions button beside the combo and the target buttons beside the
        // table, with a wider right inset.
        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0;
        gbc.gridy = 10;
        gbc.insets = new Insets(5, 5, 5, 13);
        actionPanel.add(getActionsBtn, gbc);
        gbc.gridy = 20;
        actionPanel.add(targetButtonPanel, gbc);
        
        // The property list fills column 0 and grows both ways; the Add and Remove buttons sit in
        // column 1 at their natural size.
        JPanel propertiesPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridy = 10;
        gbc.insets = new Insets(0, 0, 5, 0);
        propertiesPanel.add(propertiesLabel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridy = 20;
        propertiesPanel.add(propertyScrollPane, gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 0;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 5, 0, 0);
        propertiesPanel.add(propertyButtonPanel, gbc);
        
        getContentPane().setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(13, 13, 5, 5);
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 13, 5, 13);
        getContentPane().add(actionPanel, gbc);
        gbc.gridy = 20;
        getContentPane().add(propertiesPanel, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 13, 0, 13);
        // Rows 10, 20, 30 and 31 stack the action panel, the properties panel, the value button
        // and the Tight checkbox. Only the two panels stretch.
        gbc.gridy = 30;
        getContentPane().add(getValuesButton, gbc);
        gbc.insets = new Insets(5, 13, 13, 13);
        gbc.gridy = 31;
        getContentPane().add(_tightBox, gbc);
        
        pack();

    }

    /**
     * Modal dialog that picks a role and an instance of that role's class and returns them as a
     * new target. The caller constructs it and calls showDlg, which blocks until OK or Cancel
     * hides it. If the result is OK_SELECTED, the caller then reads getTarget.
     */
    private static class EditTargetDialog extends JDialog {
        public final static int OK_SELECTED = 1;
        public final static int CANCEL_SELECTED = 0;
        /**
         * Outcome of the showing: it starts as CANCEL_SELECTED and becomes OK_SELECTED only in the
         * OK handler.
         */
        private int _selection;
        private JComboBox _roleBox;
        private JComboBox _targetBox;
        /**
         * Target built by the OK handler; it stays null when the dialog is cancelled.
         */
        private OntPropertyDescription _target;
        private KAoSAgentDirectoryServiceProxy _proxy;
                
    
        /**
         * show blocks because the dialog is modal, so _selection is read only after a button or
         * the window close hides it.
         */
        public int showDlg() {
            show();
            return _selection;
        }
                
        public OntPropertyDescription getTarget() {
            return _target;
        }
        
        private final void resetSelection() {
            _selection = CANCEL_SELECTED;
        }

        public EditTargetDialog(JFrame parent, Vector roles, OntPropertyDescription tid, KAoSAgentDirectoryServiceProxy proxy, JFrame constructor) {
            super(constructor);
            resetSelection();
            setModal(true);
            _proxy = proxy;
            
            JLabel roleLabel = new JLabel("Role:");
            _roleBox = new JComboBox();
            _roleBox.setRenderer(new RoleCellRenderer());
            // Selecting a role reloads the instance combo with instances of that role's target
            // class from the proxy. If the proxy fails, the combo stays empty and the trace is
            // printed. The first role added below fires this listener, which is why _targetBox is
            // created before the role loop.
            _roleBox.addItemListener(new ItemListener() {
                public final void itemStateChanged(ItemEvent evt) {
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        ActionPropertyDescription targetClassDesc = (ActionPropertyDescription) evt.getItem();
                        _targetBox.removeAllItems();
                        try {
                           Iterator it = _proxy.getInstancesOf(targetClassDesc.getTargetClassName()).iterator();
                            while (it.hasNext()) {
                                _targetBox.addItem(it.next());
                            }
                        }
                        catch(Exception exception){
                            exception.printStackTrace();
                        }
                    }
                }
            });
            JLabel targetInstanceLabel = new JLabel("Target instance:");
            _targetBox = new JComboBox();
            _targetBox.setRenderer(new kaos.kpat.applet.JTPListCellRenderer());
            
            // Every offered role is added. The role whose name equals the existing target's name
            // is remembered for preselection; without a break, the last such match wins.
            Iterator it = roles.iterator();
            ActionPropertyDescription selectedRole = null;
            String selectedRoleName = null;
            // The role name is the plain name getTargetRoleName of the offered roles gives.
            if (tid != null) selectedRoleName = tid.getName();
            while (it.hasNext()) {
                ActionPropertyDescription tcd = (ActionPropertyDescription) it.next();
                _roleBox.addItem(tcd);
                if (selectedRoleName != null && tcd.getTargetRoleName().equals(selectedRoleName)) selectedRole = tcd;
            }
            // Selecting a different role fires the listener above, which fills _targetBox before
            // the value is selected in it. If the role is already the auto-selected first item, no
            // event fires, but the combo was already filled when that item was added.
            if (selectedRole != null) {
                _roleBox.setSelectedItem(selectedRole);
                // Only the first stored value is selected, so this path expects a single-valued
                // target.
                _targetBox.setSelectedItem(tid.getFirstValue());
            }
            JPanel buttonPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc3 = new GridBagConstraints();
            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    // The selected role name and instance name are converted with
                    // convertJTPFormatToString before newTarget builds the target, matching the
                    // conversion applied to property names when values are requested.
                    ActionPropertyDescription th = (ActionPropertyDescription) _roleBox.getSelectedItem();
                    String roleName = JTPStringFormatUtils.convertJTPFormatToString(th.getTargetRoleName());
                    String targetName = JTPStringFormatUtils.convertJTPFormatToString((String) _targetBox.getSelectedItem());
                    _target = ActionDescriptions.newTarget(roleName, targetName);
                    _selection = OK_SELECTED;
                    EditTargetDialog.this.hide();
                }
            });
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    _selection = CANCEL_SELECTED;
                    EditTargetDialog.this.hide();
                }
            });
            buttonPanel.add(okButton, gbc3);
            gbc3.insets = new Insets(0, 5, 0, 0);
            gbc3.gridx = 1;
            buttonPanel.add(cancelButton, gbc3);
            
            // Labels sit in column 0, aligned top-right; the combos fill column 1 horizontally;
            // the button panel spans both columns at the bottom right.
            getContentPane().setLayout(new GridBagLayout());
            gbc3.gridx = 0; gbc3.anchor = GridBagConstraints.NORTHEAST;
            gbc3.insets = new Insets(13, 13, 5, 5);
            getContentPane().add(roleLabel, gbc3);
            gbc3.insets = new Insets(5, 13, 5, 5);
            gbc3.gridy = 10;
            getContentPane().add(targetInstanceLabel, gbc3);
            gbc3.anchor = GridBagConstraints.NORTHWEST;
            gbc3.gridy = 0; gbc3.gridx=1;
            gbc3.fill = GridBagConstraints.HORIZONTAL;
            gbc3.weightx = 1;
            gbc3.insets = new Insets(13, 5, 5, 13);
            getContentPane().add(_roleBox, gbc3);
            gbc3.gridy = 10; gbc3.insets = new Insets(5, 5, 5, 13);
            getContentPane().add(_targetBox, gbc3);
            gbc3.fill = GridBagConstraints.NONE;
            gbc3.weightx = 0;
            gbc3.anchor = GridBagConstraints.SOUTHEAST;
            gbc3.gridy = 20; gbc3.gridx=0;
            gbc3.gridwidth = 2;
            gbc3.insets = new Insets(5, 13, 13, 13);
            getContentPane().add(buttonPanel,gbc3);
            
            pack();
        }
    }
    
    /**
     * Shows an ActionClassDescription by its action class name through the base renderer; any
     * other value, including null, gets the renderer returned without being configured.
     */
    private static class ActionCellRenderer extends kaos.kpat.applet.JTPListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof ActionClassDescription) {
                return super.getListCellRendererComponent(list, ((ActionClassDescription)value).getActionClassName(), index, isSelected, cellHasFocus);
            }
            else return this;
        }
    }
    
    /**
     * Same pattern for role items, shown by their target role name.
     */
    private static class RoleCellRenderer extends kaos.kpat.applet.JTPListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof ActionPropertyDescription) {
                return super.getListCellRendererComponent(list, ((ActionPropertyDescription)value).getTargetRoleName(), index, isSelected, cellHasFocus);
            }
            else return this;
        }
    }
    
    /**
     * Table model with one OntPropertyDescription target per row and two columns, Role and Value.
     * Every mutator calls fireTableDataChanged so the whole table refreshes. getTargets returns
     * the backing vector itself, so callers read the live rows.
     */
    private static class TargetTableModel extends AbstractTableModel {
        private Vector _targets;
        
        public void addTarget(OntPropertyDescription tid) {
            _targets.addElement(tid);
            fireTableDataChanged();
        }

        public void setTargetAtRow(int row, OntPropertyDescription tid) {
            // row must be in 0 to size-1, or Vector throws ArrayIndexOutOfBoundsException; the
            // same holds for removal and lookup.
            _targets.setElementAt(tid, row);
            fireTableDataChanged();
        }

        public void removeTargetAtRow(int row) {
            _targets.removeElementAt(row);
            fireTableDataChanged();        
        }
        
        public OntPropertyDescription getTargetAtRow(int row) {
            return (OntPropertyDescription) _targets.elementAt(row);
        }

        public void removeAllTargets() {
            _targets.removeAllElements();
            fireTableDataChanged();
        }
        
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
         * Column 0 shows the short form of the role name. Any other column copies the values into
         * a Vector and joins them: strings are shortened with getShortName, other objects use
         * their string form, and ", " separates them. Two values give "first, second"; an empty
         * value list gives an empty string.
         */
        public Object getValueAt(int row, int column) {
            OntPropertyDescription target = (OntPropertyDescription) _targets.elementAt(row);
            if (column == 0) {
                return kaos.kpat.applet.JTPListCellRenderer.getShortName(target.getName());
            } else {
                Object tval =new Vector(target.getValues());                
                if (tval instanceof String) 
                   return kaos.kpat.applet.JTPListCellRenderer.getShortName(target.getFirstValue());
                else if (tval instanceof Vector) {                
                    String result="";
                    for (Iterator i = ((Vector)tval).iterator(); i.hasNext();) {
                        Object v = i.next();
                        if (v instanceof String)
                            v = kaos.kpat.applet.JTPListCellRenderer.getShortName((String)v);
                        result += v;
                        if (i.hasNext()) result += ", ";
                    }
                    return result;
                }
                return tval;
            }
        }
        
        public String getColumnName(int column) {
            if (column == 0) return "Role";
            else return "Value";
        }
        
        public TargetTableModel() {
            super();
            _targets = new Vector();
        }
    }    
      
}
