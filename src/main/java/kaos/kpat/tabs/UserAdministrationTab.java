/*
 * Builds a Swing split-pane tab that lists user authentication records from a directory service
 * reached through TunnelClient, and lets them be added, edited and removed. The constructor only
 * builds the widgets; initialize must run before any button is used, because it stores the tunnel
 * client, the applet, the current user id and the short-to-full tab name map, and then fills the
 * privilege combo, the template list and the user list. The user list shows the keys of
 * _userDatabase, a table of KAoSAuthenticationObject records that updateNameList reloads after
 * every add, edit, remove or cancel. Selecting a user copies that record into the read-only fields
 * on the right. The Add and Edit buttons use their own labels as a mode flag, switching between
 * opening the form and saving it. Template factory callbacks add template names to, or remove them
 * from, the stored records.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.core.service.directory.authentication.KAoSAuthenticationObject;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.RefreshListener;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateFactoryImpl;
import kaos.kpat.tunnel.TunnelClient;

/**
 * This class <code>UserAdministrationTab</code> will 
 * be used for the administration of users in the KAoS Policy
 * Administration Tool.  This class will allow authorized 
 * users to manage who can edit or view certain policy templates.
 */

public class UserAdministrationTab implements TabPanel, RefreshListener, PolicyTemplateFactory.TemplateFactoryListener {

    /**
     * Table from user name to KAoSAuthenticationObject, replaced as a whole by updateNameList. It
     * stays null until the first load, and the selection handler and setSelectionTabByPrivileges
     * read records from it rather than fetching them.
     */
    protected Hashtable _userDatabase;
    protected JButton _addBtn;
    protected JButton _cancelBtn;
    protected JButton _editBtn;
    protected JButton _removeBtn;
    protected JComboBox _roleComboBox;
    protected DefaultComboBoxModel _roleComboModel;
    protected JList _templateList;
    protected JList _userList;
    protected JList _tabList;
    protected DefaultListModel _templateListModel;
    protected DefaultListModel _userListModel;
    protected DefaultListModel _tabListModel;
    protected JPanel _leftPanel;
    protected JPanel _rightPanel;
    protected JPasswordField _passwField;
    private JSpinner _priorityFld;
    /**
     * Spinner model for the authority level: starts at 0, minimum 0, no maximum, step 1. The save
     * handlers read the priority from here.
     */
    private SpinnerNumberModel _model;
    protected JSplitPane _splitPane;
    protected JTextField _userTextField;
    protected String _userSelected;
    /**
     * User id taken from the applet in initialize; addTemplate changes only the record stored
     * under this key.
     */
    protected String _currentUser;
    private KPATApplet _kpat;
    protected TunnelClient _tunnelClient;
    /**
     * Maps a tab's short name (the text after its last dot) to its full name. The tab list shows
     * short names, and getLongNameVector maps the chosen ones back to full names before a record
     * is saved.
     */
    protected Map _defaultTabsArray;

    /**
     * Default constructor
     */
    
    public UserAdministrationTab(){
	
        // Only widgets are made here; _tunnelClient, _kpat and _defaultTabsArray stay null until
        // initialize, which every handler depends on.
        createGui();
    }   

    /**
     * intialize: Implements the main initialize method
     * which connects with the tunnel client, KPAT Applet and
     * Policy Template factor listener
     */

    public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
	// Registering here makes the applet call refreshOccurred on refresh.
	kpat.addRefreshListener(this);
	_tunnelClient = tunnelClient;
	_currentUser = kpat.getUserid();
	_kpat = kpat;
        // The cast reaches addTemplateFactoryListener on the implementation class; a factory of
        // any other class would throw ClassCastException here.
        PolicyTemplateFactoryImpl pf = (PolicyTemplateFactoryImpl)kpat.getTemplateFactory();
        pf.addTemplateFactoryListener(this);
	// Builds _defaultTabsArray from every tab the applet knows. For example "a.b.PoliciesTab" is
	// stored under "PoliciesTab". Two full names that end in the same segment share a key, and the
	// one iterated last wins.
	Set tabsSet = kpat.getAllKnownTabs();
	_defaultTabsArray = new Hashtable();
	int ctr = 0;

	if(tabsSet.size() > 0){
	    	for (Iterator it = tabsSet.iterator(); it.hasNext(); ){
	    		String str = (String)it.next();
	    		_defaultTabsArray.put(getShortName(str), str);
	    		ctr++;
	    	}
	 }

	// These three calls come last because each one reads fields set above: the combo must hold
	// privileges before any selection, and the list fill needs _kpat and _tunnelClient.
	addListOfPrivileges();
	getPolicyTemplatesFromKPAT();
	updateNameList();
    }

    /**
     * getName: Inherits from KAoS Policy Administration Tool,
     * this method will return the name of this tab furthermore,
     * the user administration tab
     */

    public String getName() {
        return ("User Administration");
    }

    /**
     * getDisplayComponent: Inherits from KAoS Policy Administration Tool,
     * 
     */
    
    public Component getDisplayComponent() {
        // The split pane built in createGui holds the user and template lists on the left and the
        // editor on the right.
        return (_splitPane);
    }
	
    /**
     * createGui: Will create the main panel with a splitter along with
     * the other panels 
     */

    protected void createGui(){ 
        // The right panel stacks three rows: the title label in row 0, the user information panel
        // in row 1 and the button panel in row 2, which get weights of 0.9 and 0.1.
        _rightPanel = new JPanel();
        _rightPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel("KPAT User editor");
	label.setAlignmentX(0.5f);
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        _rightPanel.add(label, c);
        
        // The left panel stacks the user list above the template list. Each has weight 0.5, so
        // they share the height equally.
        _leftPanel = new JPanel(new GridBagLayout());
        GridBagConstraints leftPanelC = new GridBagConstraints();
        JPanel listPanel = new JPanel(new GridBagLayout());
        listPanel.setBorder(new TitledBorder(new EtchedBorder(), " List of Users ", TitledBorder.LEFT, TitledBorder.TOP));
        
        leftPanelC.fill = GridBagConstraints.BOTH;
        leftPanelC.anchor = GridBagConstraints.NORTHEAST;
        leftPanelC.insets = new Insets(5, 13, 5, 13);
        leftPanelC.gridx = 0;
        leftPanelC.gridy = 0;
        leftPanelC.weightx = 0.5;
        leftPanelC.weighty = 0.5;
        _leftPanel.add(listPanel, leftPanelC);

	JPanel templatePanel = new JPanel(new GridBagLayout());
        templatePanel.setBorder(new TitledBorder(new EtchedBorder(), " List of Templates ", TitledBorder.LEFT, TitledBorder.TOP));
        
        leftPanelC.fill = GridBagConstraints.BOTH;
        leftPanelC.anchor = GridBagConstraints.SOUTH;
        leftPanelC.insets = new Insets(5, 13, 5, 13);
        leftPanelC.gridx = 0;
        leftPanelC.gridy = 1;
        leftPanelC.weightx = 0.5;
        leftPanelC.weighty = 0.5;
        _leftPanel.add(templatePanel, leftPanelC);
	
        GridBagConstraints listPanelC = new GridBagConstraints();
        _userListModel = new DefaultListModel();
        _userList = new JList(_userListModel);
        JScrollPane scrollPane = new JScrollPane(_userList);
        
        listPanelC.fill = GridBagConstraints.BOTH;
        listPanelC.anchor = GridBagConstraints.NORTHWEST;
        listPanelC.insets = new Insets(5, 5, 5, 5);
        listPanelC.gridx = 0;
        listPanelC.gridy = 0;
        listPanelC.weightx = 1;
        listPanelC.weighty = 1;
        listPanel.add(scrollPane, listPanelC);
	
        ListSelectionModel listModel = _userList.getSelectionModel();
        // Single selection means the handler always fills the form from exactly one record.
        listModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listModel.addListSelectionListener(new UserAdminSelectionHandler());
        
        GridBagConstraints templatePanelC = new GridBagConstraints();
        _templateListModel = new DefaultListModel();
        _templateList = new JList(_templateListModel);
        JScrollPane scrollPane2 = new JScrollPane(_templateList);
        
        templatePanelC.fill = GridBagConstraints.BOTH;
        templatePanelC.anchor = GridBagConstraints.NORTHWEST;
        templatePanelC.insets = new Insets(5, 5, 5, 5);
        templatePanelC.gridx = 0;
        templatePanelC.gridy = 0;
        templatePanelC.weightx = 1;
        templatePanelC.weighty = 1;
        templatePanel.add(scrollPane2, templatePanelC);
	ListSelectionModel listModelTemplate = _templateList.getSelectionModel();
        // Multiple selection lets selectTemplateNamesByUser highlight every template listed in a
        // user's record at once.
        listModelTemplate.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);


        GridBagConstraints rightPanelC = new GridBagConstraints();
        JPanel panelC = new JPanel(new GridBagLayout());
        panelC.setBorder(new TitledBorder(new EtchedBorder(), " User Information ", TitledBorder.LEFT, TitledBorder.TOP));
        
        rightPanelC.gridx = 0;
        rightPanelC.gridy = 1;
        rightPanelC.fill = GridBagConstraints.BOTH;
        rightPanelC.anchor = GridBagConstraints.NORTH;
        rightPanelC.weightx = 0.9;
        rightPanelC.weighty = 0.9;
        rightPanelC.insets = new Insets(13, 13, 13, 13);
        _rightPanel.add(panelC, rightPanelC);

        JPanel panelD = new JPanel(new GridBagLayout());
	panelD.setBorder(new TitledBorder(new EtchedBorder(), " Add, Edit, Remove and Save the user info ", TitledBorder.LEFT, TitledBorder.TOP));
        rightPanelC.gridx = 0;
        rightPanelC.gridy = 2;
        rightPanelC.fill = GridBagConstraints.BOTH;
        rightPanelC.anchor = GridBagConstraints.SOUTH;
        rightPanelC.weightx = 0.1;
        rightPanelC.weighty = 0.1;
        rightPanelC.insets = new Insets(13, 13, 13, 13);
        _rightPanel.add(panelD, rightPanelC);
        
        JLabel userLabel = new JLabel("Username:");
        GridBagConstraints c3 = new GridBagConstraints();
        c3.anchor = GridBagConstraints.NORTHWEST;
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.gridx = 0;
        c3.gridy = 0;
        c3.weightx = 0.1;
        c3.insets = new Insets(13, 33, 13, 13);
        panelC.add(userLabel, c3);
        
        _userTextField = new JTextField();
        _userTextField.setForeground(new Color(0, 64, 128));
        _userTextField.setEditable(true);
        c3.anchor = GridBagConstraints.NORTHWEST;
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.gridx = 1;
        c3.gridy = 0;
        c3.weightx = 0.5;
        c3.ipady = 2;
        c3.insets = new Insets(13, 13, 13, 120);
        panelC.add(_userTextField, c3);
        // This call overrides the editable flag set above. The field stays read-only until Add or
        // Edit enables it.
        _userTextField.setEditable(false);
        
        JLabel passwordLabel = new JLabel("Password:");
        GridBagConstraints c4 = new GridBagConstraints();
        c4.anchor = GridBagConstraints.NORTHWEST;
        c4.fill = GridBagConstraints.HORIZONTAL;
        c4.gridx = 0;
        c4.gridy = 1;
        c4.weightx = 0.1;
        c4.insets = new Insets(13, 33, 13, 13);
        panelC.add(passwordLabel, c4);
        
        _passwField = new JPasswordField();
        _passwField.setForeground(new Color(0, 64, 128));
        _passwField.setEditable(true);
        c4.anchor = GridBagConstraints.NORTHWEST;
        c4.fill = GridBagConstraints.HORIZONTAL;
        c4.gridx = 1;
        c4.gridy = 1;
        c4.weightx = 0.5;
        c4.ipady = 1;
        c4.insets = new Insets(13, 13, 13, 120);
        _passwField.setEchoChar('*');
        // Password input stays masked and read-only until Add or Edit enables it.
        _passwField.setEditable(false);
        panelC.add(_passwField, c4);

        JLabel priorityLabel = new JLabel("Authority Level:");
        GridBagConstraints c5 = new GridBagConstraints();
        c5.anchor = GridBagConstraints.NORTHWEST;
        c5.fill = GridBagConstraints.HORIZONTAL;
        c5.gridx = 0;
        c5.gridy = 2;
        c5.weightx = 0.1;
        c5.insets = new Insets(13, 33, 13, 13);
        panelC.add(priorityLabel, c5);
        
        _priorityFld = new JSpinner();
        Integer value = new Integer(0);
        Integer minimum = new Integer(0);
        Integer increment = new Integer(1);
        // A null maximum means no upper bound. The minimum of 0 stops the spinner itself from
        // going below zero.
        _model = new SpinnerNumberModel(value, minimum, null, increment);
        _priorityFld.setModel(_model);
        _priorityFld.setForeground(new Color(0, 64, 128));        
        c5.anchor = GridBagConstraints.NORTHWEST;
        c5.fill = GridBagConstraints.HORIZONTAL;
        c5.gridx = 1;
        c5.gridy = 2;
        c5.weightx = 0.5;
        c5.ipady = 2;
        c5.insets = new Insets(13, 13, 13, 300);
        _priorityFld.setEnabled(false);
        panelC.add(_priorityFld, c5);
        
        GridBagConstraints c6 = new GridBagConstraints();
        JLabel privilegesLabel = new JLabel("KPAT Privileges:");
        GridBagConstraints c7 = new GridBagConstraints();
        c7.anchor = GridBagConstraints.NORTHWEST;
        c7.fill = GridBagConstraints.HORIZONTAL;
        c7.gridx = 0;
        c7.gridy = 3;
        c7.weightx = 0.1;
        c7.insets = new Insets(13, 33, 13, 13);
        panelC.add(privilegesLabel, c7);
	
	_roleComboModel = new DefaultComboBoxModel();
	_roleComboBox = new JComboBox(_roleComboModel);
        c6.fill = GridBagConstraints.HORIZONTAL;
        c6.anchor = GridBagConstraints.NORTHWEST;
        c6.insets = new Insets(13, 13, 13, 120);
        c6.gridx = 1;
        c6.gridy = 3;
        c6.weightx = 0.5;
        c6.weighty = 0.5;
        panelC.add(_roleComboBox, c6);
	// The combo is disabled until Add or Edit, so a browsing user cannot change the tab selection.
	_roleComboBox.setEnabled(false);
	
	JLabel tabListLabel = new JLabel("Tab List:");
        GridBagConstraints c8 = new GridBagConstraints();
        c8.anchor = GridBagConstraints.NORTHWEST;
        c8.fill = GridBagConstraints.HORIZONTAL;
        c8.gridx = 0;
        c8.gridy = 5;
        c8.weightx = 0.1;
        c8.insets = new Insets(13, 33, 13, 13);
        panelC.add(tabListLabel, c8);
	
	/** Add the action command here */
	_roleComboBox.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e) {
        if ( _roleComboModel.getSelectedItem() != null )
		setSelectionTabByPrivileges(_roleComboModel.getSelectedItem().toString());
	else
		setSelectionTabByPrivileges("Custom");
            }
        });


        GridBagConstraints c1 = new GridBagConstraints();
        _tabListModel = new DefaultListModel();
        _tabList = new JList(_tabListModel);
        JScrollPane scrollPane3 = new JScrollPane(_tabList);
        
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.NORTHWEST;
        c1.insets = new Insets(13, 13, 13, 120);
        c1.gridx = 1;
        c1.gridy = 5;
        c1.weightx = 0.5;
        c1.weighty = 0.5;
        panelC.add(scrollPane3, c1);
        // The tab list starts disabled. Multiple interval selection lets any set of tabs be
        // granted to a user.
        _tabList.setEnabled(false);
        _tabList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	ListSelectionModel selectListModel = _tabList.getSelectionModel();
	selectListModel.addListSelectionListener(new ListSelectionListener() {
             	public void valueChanged(ListSelectionEvent e) {
			Object[] objs = _tabList.getSelectedValues();			
			}
		});


        GridBagConstraints addPaneC = new GridBagConstraints();
        _addBtn = new JButton("Add User");
        _addBtn.setEnabled(true);
        addPaneC.gridx = 0;
        addPaneC.gridy = 0;
        addPaneC.fill = GridBagConstraints.HORIZONTAL;
        addPaneC.weightx = 0.1;
        addPaneC.ipady = 10;
        addPaneC.insets = new Insets(5, 5, 5, 5);
        panelD.add(_addBtn, addPaneC);

        GridBagConstraints editPaneC = new GridBagConstraints();
        _editBtn = new JButton("Edit User");
        _editBtn.setEnabled(false);
        editPaneC.gridx = 1;
        editPaneC.gridy = 0;
        editPaneC.fill = GridBagConstraints.HORIZONTAL;
        editPaneC.weightx = 0.1;
        editPaneC.ipady = 10;
        editPaneC.insets = new Insets(5, 5, 5, 5);
        panelD.add(_editBtn, editPaneC);

        _removeBtn = new JButton("Remove User");
        _removeBtn.setEnabled(false);
        editPaneC.gridx = 2;
        editPaneC.gridy = 0;
        editPaneC.fill = GridBagConstraints.HORIZONTAL;
        editPaneC.weightx = 0.1;
        editPaneC.ipady = 10;
        editPaneC.insets = new Insets(5, 5, 5, 5);
        panelD.add(_removeBtn, editPaneC);

        _cancelBtn = new JButton("Cancel");
        _cancelBtn.setEnabled(false);
        editPaneC.gridx = 3;
        editPaneC.gridy = 0;
        editPaneC.fill = GridBagConstraints.HORIZONTAL;
        editPaneC.weightx = 0.1;
        editPaneC.ipady = 10;
        editPaneC.insets = new Insets(5, 5, 5, 5);
        panelD.add(_cancelBtn, editPaneC);
        
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The divider sits 400 pixels from the left. In a horizontal split the top component goes
        // on the left and the bottom one on the right.
        _splitPane.setDividerLocation(400);
        _splitPane.setTopComponent(_leftPanel);
        _splitPane.setBottomComponent(_rightPanel);

        _model.addChangeListener(new ChangeListener(){
                public void stateChanged(ChangeEvent e) {
                }});

        /**
         * Implements the action of adding a user to the list
         */

        _addBtn.addActionListener(new ActionListener() {
                public  void actionPerformed(ActionEvent ae) {
			// The selected row is remembered, with 0 used when nothing is selected, so the same
			// position can be selected again after updateNameList rebuilds the list.
			int oldSection = _userList.getSelectedIndex();
                        if(oldSection < 0){
                          oldSection = 0;
                        }
                        // The button label is the state. "Add User" opens a blank form, and "Save
                        // Add User" validates the form and stores it.
                        if(_addBtn.getText().equals("Add User")) {
                                _userTextField.setEditable(true);
                                _passwField.setEditable(true);
                                _priorityFld.setEnabled(true);
                                _userTextField.requestFocus();
                                _tabList.setEnabled(true);
                                _roleComboBox.setEnabled(true);
				// Whatever the combo listener puts into the tab list here is thrown away by the
				// next two lines. The list is then refilled with every known short name, none of
				// them selected.
				_roleComboModel.setSelectedItem("Custom");
                                clearTab(); //Clearing all the fields
                                _tabListModel.removeAllElements(); //Removing all elements in the _tabList
                                /* Getting All the Elements and setting in the tab list */
				Object[] strArray = _defaultTabsArray.keySet().toArray();
                                Vector vectorElements = getTabsSelectedVector(strArray);
				for(Enumeration enm = vectorElements.elements(); enm.hasMoreElements(); )
					_tabListModel.addElement(enm.nextElement());
                                // Entering save mode turns off Edit and Remove, so only saving or
                                // Cancel can follow.
                                _addBtn.setText("Save Add User");
                                _editBtn.setEnabled(false);
                                _removeBtn.setEnabled(false);
                                _cancelBtn.setEnabled(true);
                            }
                        else if(_addBtn.getText().equals("Save Add User")) { //Take the params that have been chosen and with those create a auth object and save it in the dir. serv.
                           String username = _userTextField.getText();
                           Object tabObjects[] = _tabList.getSelectedValues();
                           // The selected short names become full names through getLongNameVector;
                           // a name missing from _defaultTabsArray is dropped from the saved
                           // record.
                           Vector objects = getTabsSelectedVector(tabObjects);
                           Vector newObjectVector = getLongNameVector(objects);
                           String password = new String(_passwField.getPassword());
                           int priority = _model.getNumber().intValue();
                           String privilege = (String)_roleComboModel.getSelectedItem();
			   // The new record takes its template names from any record already stored under the
			   // typed name. That gives an empty vector when there is none, and ["None"] when the
			   // stored list is empty.
			   Vector templateObjects = getPolicyTemplatesByUser(username);
                           // A blank user name, a blank password or no selected tab shows an error
                           // and returns. The button stays in save mode, so the form can be
                           // corrected and saved again.
                           if(username.equals("") || password.equals("") || objects.size() <= 0 || priority < 0 || username == null || password == null){
                                 JOptionPane.showMessageDialog((new JFrame()),
                                                               "Please fill out all the fields provided",
                                                               "Invalid Operation",
                                                               JOptionPane.ERROR_MESSAGE);
                                    return;
                                }
			   else{
                              KAoSAuthenticationObject newKObject = new KAoSAuthenticationObject(username, password, newObjectVector, priority, privilege, templateObjects);
                              try{
                                // A DirectoryFailure keeps the form in save mode after the error
                                // dialog. On success the label goes back to "Add User", the list
                                // is reloaded and the remembered row is selected.
                                _tunnelClient.addAuthenticationObject(newKObject);
                              }catch(DirectoryFailure e){
                                System.out.println("AddAuthenticationObject:Error communicating with directory service: "+e);
                                JOptionPane.showMessageDialog((new JFrame()),
                                                              "Error communicating with directory service",
                                                              "Invalid Operation",
                                                              JOptionPane.ERROR_MESSAGE);
                                return;
                              }
                              _addBtn.setText("Add User");
                              updateNameList();
                              _editBtn.setEnabled(true);
                              _removeBtn.setEnabled(true);
                              _cancelBtn.setEnabled(true);
                              _tabList.revalidate();
			      // This re-selects by position, not by name. For example, if row 2 was selected
			      // before the add, row 2 is selected after the reload, whatever key hash order
			      // puts there.
			      _userList.setSelectedIndex(oldSection);
                              _userList.revalidate();
			}
                        }
		}
        });
    _editBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
			int oldSection = _userList.getSelectedIndex();
                        if(_editBtn.getText().equals("Edit User")) {
                                _userTextField.setEditable(true);
                                _passwField.setEditable(true);
                                _priorityFld.setEnabled(true);
                                _tabList.setEnabled(true);
                                _roleComboBox.setEnabled(true);
                                // The user list is locked during an edit so a new selection cannot
                                // overwrite the form through the selection handler.
                                _userList.setEnabled(false);
                                _editBtn.setText("Save Edit Changes");
                                _removeBtn.setEnabled(false);
                                _addBtn.setEnabled(false);
                                _cancelBtn.setEnabled(true);
				_tabList.revalidate();
                            }
                        else if(_editBtn.getText().equals("Save Edit Changes")) {
                          // The record sent to editAuthenticationObject is built entirely from the
                          // form fields, not taken from the cached record, and it carries whatever
                          // name is typed.
                          String username = _userTextField.getText();
                          Object tabObjects[] = _tabList.getSelectedValues();
                          Vector objects = getTabsSelectedVector(tabObjects);
                          Vector newObjectVector = getLongNameVector(objects);
                          String password = new String(_passwField.getPassword());
                          int priority = _model.getNumber().intValue();
                          String privilege = (String)_roleComboModel.getSelectedItem();
			  Vector templateObjects = getPolicyTemplatesByUser(username);
                          // The same rules as the add save apply. On failure the button keeps the
                          // "Save Edit Changes" label, so the edit can be retried.
                          if(username.equals("") || password.equals("") || objects.size() <= 0 || priority < 0 || username == null || password == null){
                            JOptionPane.showMessageDialog((new JFrame()),
                                                          "Please fill out all the fields provided",
                                                          "Invalid Operation",
                                                          JOptionPane.ERROR_MESSAGE);
                            return;
                          }
			  KAoSAuthenticationObject newKObject = new KAoSAuthenticationObject(username, password, newObjectVector, priority, privilege,templateObjects);
                          try{
                            _tunnelClient.editAuthenticationObject(newKObject);
                          }catch(DirectoryFailure e){
                            System.out.println("EditAuthenticationObject:Error communicating with directory service: "+e);
                            e.printStackTrace();
                            JOptionPane.showMessageDialog((new JFrame()),
                                                          "Error communicating with directory service",
                                                          "Invalid Operation",
                                                          JOptionPane.ERROR_MESSAGE);
                            return;
                          }
                          // After a successful save the list is reloaded, the remembered row is
                          // selected again, the user list is unlocked and the label returns to
                          // "Edit User".
                          updateNameList();
                          _removeBtn.setEnabled(true);
                          _addBtn.setEnabled(true);
			  _userList.setSelectedIndex(oldSection);
                          _roleComboBox.setEnabled(false);
                          _userList.setEnabled(true);
                          _editBtn.setText("Edit User");
                        }
                }
        });

    _removeBtn.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent ae) {
                // Remove builds a record from the current form. It passes every entry of the tab
                // list model, selected or not, mapped to full names. It asks for no confirmation.
                _userTextField.setEditable(true);
                _passwField.setEditable(true);
                _priorityFld.setEnabled(true);
                _tabList.setEnabled(true);
		int oldSection = _userList.getSelectedIndex();
                Vector newElemVector = new Vector();
                for(int i=0;i<_tabListModel.size();i++){
                  String elemName = (String)_tabListModel.getElementAt(i);
                  newElemVector.addElement(elemName);
                }
                String privilege = (String)_roleComboModel.getSelectedItem();
		Vector templateObjects = getPolicyTemplatesByUser(_userTextField.getText());
                KAoSAuthenticationObject newKObject = new KAoSAuthenticationObject(_userTextField.getText(),
                                                                                   new String(_passwField.getPassword()),
                                                                                   getLongNameVector(newElemVector),
										   _model.getNumber().intValue(),
                                                                                   privilege,templateObjects);
                // A DirectoryFailure is only printed. The list is reloaded either way, so a failed
                // removal still shows the stored user.
                try{
                  _tunnelClient.removeAuthenticationObject(newKObject);
                }catch(DirectoryFailure e){
                  System.out.println("RemoveAuthenticationObject:Error communicating with directory service: "+e);
                }
                updateNameList();
		// With no row selected before the removal, the form is cleared and the combo reset to
		// "Custom". Otherwise the same index is selected in the reloaded list.
		if(oldSection < 0){
			clearTab();
			_roleComboBox.setSelectedItem("Custom");
			_userList.revalidate();
		}
		else{
			_userList.setSelectedIndex(oldSection);
			oldSection++;
		}
        }
    });


        // Cancel resets whichever button is in save mode, checking Add first. It then reloads the
        // list, which selects the first row and fills the form again, and unlocks the user list.
        _cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                        _userTextField.setEditable(true);
                        _passwField.setEditable(true);
                        _priorityFld.setEnabled(true);
                        if(_addBtn.getText().equals("Save Add User")) {
                                _addBtn.setText("Add User");
                        } else if(_editBtn.getText().equals("Save Edit Changes")) {
                                _editBtn.setText("Edit User");
                        }
                        updateNameList();
                        _userList.setEnabled(true);
                        _cancelBtn.setEnabled(false);
                }
        });
    }

    /**
     * setSelectionTabByPrivileges(): sets the appropriate selection 
     * in the tab list.  This method is called every time the combo box
     * selection changes.
     */

    protected void setSelectionTabByPrivileges(String privilegeType){
    
    	// The tab list is rebuilt from every known short name in key order, and a subset is
    	// selected according to the privilege. positions has one slot per tab, all starting at -1,
    	// and slot ctr is set to ctr for each tab to be selected. For example, tabs [PoliciesTab,
    	// OntologyQueryTab, ConfigurationTab] under "Policy Manager" give positions [0, -1, 2],
    	// marking rows 0 and 2.
    	_tabListModel.removeAllElements(); //Removing all elements in the _tabList
    	/* Getting All the Elements and setting in the tab list */
	Object[] objT = _defaultTabsArray.keySet().toArray();
        Vector vectorElements = getTabsSelectedVector(objT);
	int[] positions = new int[vectorElements.size()];
	Arrays.fill(positions, -1);
	int ctr = 0;
	String auxStr = null;
    
        // A null privilege lists all tabs with none selected. A string that matches none of the
        // branches below leaves the tab list empty.
        if(privilegeType == null){
        	for(Enumeration enm = vectorElements.elements(); enm.hasMoreElements(); )
			_tabListModel.addElement(enm.nextElement());
    	}     
    	else if(privilegeType.equals("Custom")){
		// "Custom" with no user selected lists all tabs unselected. With a user selected, it
		// selects the tabs in that user's stored _tabsList, compared by short name.
		if(_userList.getSelectedValue() == null){
			for(Enumeration enm = vectorElements.elements(); enm.hasMoreElements(); )
				_tabListModel.addElement(enm.nextElement());
		}
		else{
			// The record comes from the cached _userDatabase, keyed by the selected list value.
			KAoSAuthenticationObject kObject = (KAoSAuthenticationObject)_userDatabase.get(_userList.getSelectedValue());
			Vector selectedVector = new Vector();

			Collection arrayTab = kObject._tabsList;
			for(Iterator it = arrayTab.iterator(); it.hasNext(); )
				selectedVector.addElement(getShortName((String)it.next()));	
		
			for(Enumeration enm = vectorElements.elements(); enm.hasMoreElements(); ){
				auxStr = (String)enm.nextElement();
				boolean flag = false;
			
				for(Enumeration enm2 = selectedVector.elements(); enm2.hasMoreElements(); ){
					if(auxStr.equals((String)enm2.nextElement()))					flag = true; 
				}
				if(flag){
					_tabListModel.addElement(auxStr);
					positions[ctr] = ctr;
				}
				else 
					_tabListModel.addElement(auxStr);

				ctr++;
			}
			this._tabList.setSelectedIndices(positions);
			selectedVector.removeAllElements();
		}
	}
    	else if(privilegeType.equals("Root Administrator")){
		for(Enumeration enm = vectorElements.elements(); enm.hasMoreElements(); ){
			auxStr = (String)enm.nextElement();
			_tabListModel.addElement(auxStr);
			positions[ctr] = ctr;
			ctr++;
		}
    		this._tabList.setSelectedIndices(positions);
    	}
    	else if(privilegeType.equals("Policy Manager")){
		for(Enumeration enm = vectorElements.elements(); enm.hasMoreElements(); ){
			auxStr = (String)enm.nextElement();
			if( (auxStr.equals("PoliciesTab")) || 
			    (auxStr.equals("DefinedTemplatesTab")) ||
			     (auxStr.equals("ConfigurationTab")) ){
				_tabListModel.addElement(auxStr);	
				positions[ctr] = ctr;
			}
			else
				_tabListModel.addElement(auxStr);
			ctr++;
		}
    		this._tabList.setSelectedIndices(positions);
    	}
    	else if(privilegeType.equals("KAoS Deployer")){
		for(Enumeration enm = vectorElements.elements(); enm.hasMoreElements(); ){
			auxStr = (String)enm.nextElement();
			if( (auxStr.equals("OntologyQueryTab")) || (auxStr.equals("DefinedTemplatesTab")) ){
				_tabListModel.addElement(auxStr);	
			}
			else{
				_tabListModel.addElement(auxStr);
				positions[ctr] = ctr;
			}
			ctr++;
		}
    		this._tabList.setSelectedIndices(positions);
    	}
    }

    /**
     * Refills the template list with the factory's template names, in the order the factory
     * returns them.
     */
    protected void getPolicyTemplatesFromKPAT(){
	
	if(!_templateListModel.isEmpty())
		_templateListModel.removeAllElements();

	for(Iterator it = _kpat.getTemplateFactory().getPolicyTemplateNames().iterator(); it.hasNext(); ){
		_templateListModel.addElement((String)it.next());
	}	
    }
    
    /**
     * Fetches the whole table from the directory on each call instead of reading _userDatabase. It
     * returns the template names of the record whose key equals username, or ["None"] when that
     * record's list is empty. It returns an empty vector when no key matches or the fetch throws.
     * For example, a record listing [A, B] gives [A, B].
     */
    protected Vector getPolicyTemplatesByUser(String username){
    	String auxStr = null;	
	Collection policyTemplate = null;
	Vector templateObject = new Vector();
	Hashtable lTable = null;
		
	try{
		lTable = _tunnelClient.getAllAuthenticationObjects();
    	} catch(Exception e){
      		e.printStackTrace();
      		return templateObject;
	}
	
	for(Enumeration enm = lTable.keys(); enm.hasMoreElements(); ){
		auxStr = enm.nextElement().toString();

		if(auxStr.equals(username)){
			policyTemplate = ((KAoSAuthenticationObject)(lTable.get(auxStr)))._templateList;
			
			if(policyTemplate.isEmpty())
				templateObject.addElement("None");
			else{
				for(Iterator it = policyTemplate.iterator(); it.hasNext();)
					templateObject.addElement((String)it.next());	
			}	
		}	
	}
	return templateObject;
	
    }

    /**
     * addListOfPrivileges(): adds to the combo box the different types of 
     * privileges available
     */

    protected void addListOfPrivileges(){
	
    	// These four strings must match the ones that setSelectionTabByPrivileges compares
    	// against, and "Custom" is also the combo listener's fallback.
    	_roleComboModel.insertElementAt("Custom", 0);
    	_roleComboModel.insertElementAt("Root Administrator", 1);
    	_roleComboModel.insertElementAt("Policy Manager", 2);
    	_roleComboModel.insertElementAt("KAoS Deployer", 3);
    }

    /**
     * clearTab(): Once this button is selected the action is to clean the 
     * UI so the proper operations can continue.
     */

    protected void clearTab(){
    
        // Only the text fields, the spinner and the tab list are reset. The combo and the user
        // list keep their state.
        _userTextField.setText("");
        _passwField.setText("");
        _model.setValue(0);
        _tabListModel.removeAllElements();
    }
    
    public void addTemplate(PolicyTemplate template){
	/* Add the new template to the current user's Authentication Object
	   in the directory service */
	String auxStr = null;
	Collection policyTemplate = null;
	KAoSAuthenticationObject kObject = null;
	KAoSAuthenticationObject modifiedKObject = null;
	Hashtable client = null;

	// Only the record keyed by _currentUser changes. Its template collection is changed in place,
	// and a new record with that collection is sent through editAuthenticationObject. Any
	// exception, including a DirectoryFailure from the edit, is printed and skips the rest of the
	// loop and updateNameList.
	try{
		client = _tunnelClient.getAllAuthenticationObjects();
	
		for(Enumeration enm = client.keys(); enm.hasMoreElements(); ){
			auxStr = enm.nextElement().toString();

			if(auxStr.equals(_currentUser)){
				kObject = (KAoSAuthenticationObject)(client.get(auxStr));
				policyTemplate = (Collection)kObject._templateList;
				boolean add = true;
		
				// An empty list takes the name at once. continue skips the duplicate check, which
				// has nothing to compare against.
				if(policyTemplate.isEmpty()){
					policyTemplate.add(template.getName());
					modifiedKObject = new KAoSAuthenticationObject(kObject._username,
										       kObject._password,
										       kObject._tabsList,
										       kObject._priority,
										       kObject._privilege,
										       policyTemplate);
					_tunnelClient.editAuthenticationObject(modifiedKObject);
					continue;
				}
			
				for(Iterator it = policyTemplate.iterator(); it.hasNext(); ){
					// auxStr is reused for template names here. The outer loop sets it again from
					// the next key before comparing.
					auxStr = it.next().toString();
	
					if(template.getName().equals(auxStr)){
						add = false;
						break;
					}
				}
				// The name is appended only when no entry equals it, so calling twice with the
				// same template stores it once.
				if(add){
					policyTemplate.add(template.getName());
					modifiedKObject = new KAoSAuthenticationObject(kObject._username,
										       kObject._password,
										       kObject._tabsList,
										       kObject._priority,
										       kObject._privilege,
										       policyTemplate);
					_tunnelClient.editAuthenticationObject(modifiedKObject);
				}
			}	
		}
		updateNameList();
    	} catch(Exception e){
      		e.printStackTrace();
	}
    }

    /**
     * Unlike addTemplate, this walks every user's record. It sends one editAuthenticationObject
     * call for each record that listed the template, and then reloads the user list.
     */
    public void removeTemplate(PolicyTemplate template){
	    
	String auxStr = null;
	Collection policyTemplate = null;
	KAoSAuthenticationObject kObject = null;
	KAoSAuthenticationObject modifiedKObject = null;
	Hashtable client = null;

	try{
		client = _tunnelClient.getAllAuthenticationObjects();

		for(Enumeration enm = client.keys(); enm.hasMoreElements(); ){

			kObject = (KAoSAuthenticationObject)(client.get((String)enm.nextElement()));
			policyTemplate = (Collection)kObject._templateList;
			boolean remove = false;
			
			if(policyTemplate.isEmpty()){
				System.out.println("*removeTemplate:list is empty");
				continue;
			}
			else{
				for(Iterator it = policyTemplate.iterator(); it.hasNext(); ){
					auxStr = it.next().toString();

					if(template.getName().equals(auxStr)){
						// Only the first matching entry is removed. The break right after it is
						// needed, because carrying on with the iterator after removing through the
						// collection itself throws ConcurrentModificationException on fail-fast
						// collections.
						policyTemplate.remove(auxStr);
						remove = true;
						break;
					}
				}
				if(remove){
					modifiedKObject = new KAoSAuthenticationObject(kObject._username,
										       kObject._password,
										       kObject._tabsList,
										       kObject._priority,
										       kObject._privilege,
										       policyTemplate);
					_tunnelClient.editAuthenticationObject(modifiedKObject);
				}	
			}	
		}
		updateNameList();
    	} catch(Exception e){
      		e.printStackTrace();
	}
      
    }


    /**
     * refreshOccurred(): Sets the hash table that
     * contains the list of user after checking if the hash
     * table is null.
     */
    
    public void refreshOccurred() {	
	// Nothing happens until the first load has set _userDatabase.
	if(_userDatabase == null){
		System.out.println("The users list is null");
		return;
	}
	
	// A non-empty table is only cleared here, and it is filled again by the next updateNameList
	// call. Until then the selection handler finds no record and returns early. An empty table is
	// reloaded at once.
	if(!_userDatabase.isEmpty())
		_userDatabase.clear();
	else
		updateNameList();
    }
    
    /**
     * updateNameList(): Used to update the list of 
     * Authentication Objects that are store in the _userDatabase
     */

    protected void updateNameList(){
    
        // On DirectoryFailure, _userDatabase keeps its previous value, and the list below is
        // rebuilt from that value.
        try{
            _userDatabase =  _tunnelClient.getAllAuthenticationObjects();
        }catch(DirectoryFailure dirError_){
          dirError_.printStackTrace();
          System.out.println("Error communicating with Directory Service: "+dirError_);
	}
	    
	/*Now we have to take the users name and put them in the JList display.*/
        if(_userDatabase == null || _userDatabase.isEmpty() ){
		clearTab();
          	_userListModel.removeAllElements();
		_templateListModel.removeAllElements();
		_addBtn.setEnabled(true);
		_editBtn.setEnabled(false);
		_removeBtn.setEnabled(false);
		_cancelBtn.setEnabled(false);
	}
        else {
           _userListModel.removeAllElements();
	   // Rows follow Hashtable key order, not sorted order.
	   for(Enumeration enm = _userDatabase.keys(); enm.hasMoreElements(); ){
		String auxStr = (String)enm.nextElement();
		_userListModel.addElement(auxStr);
	   }
	   // Selecting row 0 fires the selection handler whenever the selection changes, which fills
	   // the form. Template selection is then redone here for that user.
	   _userList.setSelectedIndex(0);
	   Vector policyTempl = getPolicyTemplatesByUser(_userList.getSelectedValue().toString());
	   // An empty vector means no matching record or a failed fetch. ["None"] passes this test and
	   // is filtered out inside selectTemplateNamesByUser.
	   if(!policyTempl.isEmpty()){
		selectTemplateNamesByUser(policyTempl,_userList.getSelectedValue().toString());
	   }
	   _addBtn.setEnabled(true);
	   _editBtn.setEnabled(true);
	   _removeBtn.setEnabled(true);
	   _cancelBtn.setEnabled(true);
        }
	_userList.repaint();
    }

    /**
     * getTabsSelectedVector(): copies the given array into a vector.
     */

    protected Vector getTabsSelectedVector(Object[] arrays){
    	// Copies the array into a vector in the same order; an empty array gives an empty vector.
    	int ctr = 0;
    	Vector tabsVector = new Vector();
		
   	if(arrays.length > 0){	
    		for(ctr=0; ctr < arrays.length; ctr++){
       			tabsVector.addElement(arrays[ctr]);
    		}
    	}
    	return tabsVector;
    }

    protected String getShortName(String name){
	
    	// lastIndexOf returns -1 when there is no dot, so substring(0) returns the whole name. For
    	// example, "a.b.PoliciesTab" gives "PoliciesTab" and "PoliciesTab" stays as it is.
    	int position = name.lastIndexOf(".");
	
   	String shortName = name.substring((position + 1), name.length());
	
   	return shortName;
    }

    /**
     * Maps short names back to full names through _defaultTabsArray, keeping their order and
     * skipping any name that has no entry. For example, [PoliciesTab] gives ["a.b.PoliciesTab"]
     * when that is the stored full name.
     */
    protected Vector getLongNameVector(Vector vectorName){
    
    	String auxStr = null;
    	Vector vector = new Vector();
    
    	for(Enumeration enm = vectorName.elements(); enm.hasMoreElements(); ){
		auxStr = (String)(enm.nextElement());
		if(_defaultTabsArray.containsKey(auxStr))
			vector.addElement((String)_defaultTabsArray.get(auxStr));
    	}
    	return vector;
    }
    
    protected void selectTemplateNamesByUser(Vector vc,String selectedUser){
	    
	String auxStr = null;
	
	//Drop the "None" placeholder entries
	for(Enumeration enm = vc.elements(); enm.hasMoreElements(); ){
		auxStr = enm.nextElement().toString();
		
		if(auxStr.equals("None"))
			vc.remove(auxStr);
	}
	
	_templateListModel.removeAllElements();
    	getPolicyTemplatesFromKPAT(); //this method cleans up the current contense of the _templateListModel
	// indexArray has one slot per remaining template name, and each slot takes the position of
	// that name in the refreshed list. For example, names [B] against list [A, B, C] give [1], so
	// only B is highlighted.
	int[] indexArray = new int[vc.size()];
	int ctr = 0;
	String tempAuxStr = null;
	
	for(Enumeration enm = vc.elements(); enm.hasMoreElements(); ){
		auxStr = (String)enm.nextElement();
		boolean flagIndex = false;
		int auxIndex = -1;

		for(int i=0; i < _templateListModel.size(); i++){
			tempAuxStr = (String)_templateListModel.getElementAt(i);
			if(tempAuxStr.equals(auxStr)){
				
				flagIndex = true;
				auxIndex = i;
				break;
			}
		}
		if(flagIndex)
			indexArray[ctr] = auxIndex;
		ctr++;
	}
	_templateList.setSelectedIndices(indexArray);	
	_templateList.repaint();
    }

    /**
     * This class defines the handler used when selection
     * is made in the list of Authentication Objects.
     */
	
    public class UserAdminSelectionHandler implements ListSelectionListener{
        /**
         * Handles a change of the selected user by copying that user's cached record into the
         * right-hand fields and making them read-only.
         */
        public void valueChanged(ListSelectionEvent e) {
		
            ListSelectionModel listSelectionModel = (ListSelectionModel) e.getSource();

            // Events fired while the selection is still adjusting are ignored, so the form is
            // filled once per final selection.
            if(e.getValueIsAdjusting()) {
                return;
            }
            else {
                String userName = (String) _userList.getSelectedValue();
                if(userName == null) { 
                    return;
                }
                // The record is read from the cached table, not fetched. It can be missing after
                // refreshOccurred clears the table.
                KAoSAuthenticationObject kObject = (KAoSAuthenticationObject) _userDatabase.get(_userList.getSelectedValue());
                if(kObject == null) {
                    System.out.println("The KAoSAuthenticationObject is null");
                    return;
                }

		// setSelectedItem already fires the combo listener, which rebuilds the tab list. The
		// direct call after it rebuilds the list again from the record's privilege, so for
		// "Custom" the user's stored tabs end up selected.
		_tabListModel.removeAllElements();
                _roleComboBox.setSelectedItem(kObject._privilege);
	
		setSelectionTabByPrivileges(kObject._privilege);

		// Template names are fetched again from the directory for each selection, so they reflect
		// the stored record rather than the cache.
		Vector policyTempl = getPolicyTemplatesByUser(userName);
		selectTemplateNamesByUser(policyTempl, userName);

		// After the copy every field is locked again, and only Add or Edit unlocks them.
		_tabList.setEnabled(false);
                _userTextField.setText(kObject._username);
                _userTextField.setEditable(false);
                _passwField.setText(kObject._password);
                _passwField.setEditable(false);
                _priorityFld.setValue(kObject._priority);
                _priorityFld.setEnabled(false);
                _priorityFld.setEnabled(false);
		_roleComboBox.setEnabled(false);
                _rightPanel.revalidate();
            }
        }
    }
}
