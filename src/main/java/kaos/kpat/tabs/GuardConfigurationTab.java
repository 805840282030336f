/*
 * Builds a Swing panel for one guard: general labels, three lists of what the guard asks policies
 * about (action classes, actor classes, actor instances), a policy table and a button that saves
 * the guard state to a file. Double-clicking one of the three lists sets a flag for that kind and
 * opens a modal EditDialog. In the dialog, candidate items fetched through the tunnel client are
 * dragged into the guard's current list. Ok maps display names back to full URIs through per-kind
 * hashtables, sends the changed guard description with modify, and redraws the main lists with
 * setListModels. The tunnel client is assigned only in setListModels, so that method must run
 * before the dialog or the save button talk to the server. The dialog must also be built before
 * updateEditDialog, because the dialog creates the model that method fills.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import kaos.core.csi.query.QueryState;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.kpat.applet.DragObject;
import kaos.kpat.applet.DropList;
import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.ActorConcepts;

/**
 *
 * This is a class to configure guard
 */


public class GuardConfigurationTab extends JPanel {

 	private ActionListener _subjectActionListener;
	/**
	 * The button that SubjectActionListener passes each chosen menu item to. It starts as null.
	 */
	private GuardConfigurationTab.SubjectButton _selectedBtn = null;
	/**
	 * Client for guard state, policy, ontology and directory calls. It is copied from the guard
	 * manager tab in setListModels, and every remote call in this class goes through it.
	 */
	private TunnelClient _tunnelClient;
 /**
  * The double-click handlers set exactly one of these three flags and clear the other two.
  * updateEditDialog, EditDialog.createGUI and the Ok handler all branch on them to pick which of
  * the guard's three lists they read and write.
  */
 protected boolean _actorClassIsSelected = false;
 protected boolean _actorInstanceIsSelected = false;
 protected boolean _actionClassIsSelected = false;
 /**
  * True once a selection in the dialog's left list settles, and cleared by any selection in the
  * right list. The Remove button reads it to decide which list loses its selected item.
  */
 protected boolean _currentActionListIsSelected = false;
 /**
  * The first three models back the lists on the main panel and are filled by setListModels.
  * _allActionListModel and _currActionListModel belong to the edit dialog and are created again
  * each time a dialog is built.
  */
 protected DefaultListModel _actionListModel;
 protected DefaultListModel _actorClassListModel;
 protected DefaultListModel _actorInstListModel;
 protected DefaultListModel _allActionListModel;
 protected DefaultListModel _currActionListModel;
 private GuardManagerTab _guardTab;
 protected ConfigTableModel _confTableModel;
 /**
  * The dialog's right list is a drag source of candidates; its left list is the drop target
  * holding the guard's current entries.
  */
 protected GuardDragList _allActionList;
 protected GuardDropList _currActionList;
 /**
  * Each table maps a display name to its full URI, one table per kind. Entries are added when the
  * dialog builds its right list, read by Ok, and cleared by Ok, Cancel and
  * setButtonsWhenTreeIsSelected.
  */
 protected Hashtable _actorClassesHashtable;
 protected Hashtable _currActionClassesHashtable;
 protected Hashtable _instancesHashtable;
 protected JButton _saveButton;
 protected JComboBox _actionComboBox;
 protected JComboBox _actorComboBox;
 protected JList _actionList;
 protected JList _actorClassList;
 protected JList _actorInstList;
 protected JPanel _guardConfPanel = this;
 protected JPopupMenu _subjectMenu;
 protected JTable _configTable ;
 protected String _allClasses;
 protected String _currentClasses;
 /**
  * Refreshed from the guard manager tab before most uses, so it follows whichever guard is
  * selected there.
  */
 protected String _guardId = "";
 /**
  * Set only when exactly one policy row is selected during a menu choice. It is not reset
  * otherwise, so it keeps the last single selection.
  */
 protected String _policyId = null;
 protected String _refreshCacheStr = "";
 protected JTextArea _policyInfoArea;
 /**
  * Raw strings of the entries in the dialog's left list, including ones whose display form was
  * shortened. It is filled by updateEditDialog and by drops, and trimmed by Remove.
  */
 protected Vector _currActionClassesVector;
 protected Vector _policyListVector;
 /**
  * IDs from column 0 of every selected policy row when the row count is not one. It is rebuilt on
  * each menu choice.
  */
 protected Vector _policySelectionVector;


  // For writing to a file: So this is last configuration path
 protected static String _configPath = ".";
 /**
  * Public and static so other code can set the guard's name, ID and execution environment text.
  * Each new tab replaces these three labels with its own instances.
  */
 public static JLabel _guardNameTextLabel;
 public static JLabel _guardIdTextLabel;
 public static JLabel _guardExEnTextLabel;

  /**
   * Constructor
   */
  public GuardConfigurationTab(GuardManagerTab tab) {
		// The three name-to-URI tables and the raw-key vector live for the whole life of the tab.
		// Later code only clears them and never replaces them.
		_actorClassesHashtable = new Hashtable();
		_instancesHashtable = new Hashtable();
		_currActionClassesHashtable = new Hashtable();
		_currActionClassesVector = new Vector();
	    // The manager tab is consulted at event time for the selected guard ID, the guard
	    // description map and the tunnel client.
	    _guardTab = tab;
	    createGui();
  }

  /**
   * Stacks four rows in the main grid: general information (row 0), interest lists spanning three
   * columns (row 1), the policy table (row 2) and the save button (row 3).
   */
  protected void createGui(){

		// Create Main GUI panel
		setLayout(new GridBagLayout());
		setFont(new Font("Dialog", Font.BOLD, 12));

		// Panel 1 for General Guard Controlled entity information
		JPanel panel1 = new JPanel(new GridBagLayout());
		panel1.setBorder(new TitledBorder(" Guard General Information ")); //$NON-NLS-1$
		GridBagConstraints panel1Constraints = new GridBagConstraints();
		// Add  Panel 1 to main panel
		panel1Constraints.fill=GridBagConstraints.BOTH;
    	panel1Constraints.anchor=GridBagConstraints.NORTHWEST;
		panel1Constraints.insets = new Insets(0, 0, 0, 0);
		panel1Constraints.gridx = 0;
		panel1Constraints.gridy = 0;
		panel1Constraints.gridheight = 1;
		panel1Constraints.gridwidth = 1;
		panel1Constraints.weightx = 0.1;
		panel1Constraints.weighty = 0.1;
		add(panel1,panel1Constraints);

		// Panel 2 to configure kinds of info guard is interested in
		JPanel panel2 = new JPanel(new GridBagLayout());
		panel2.setBorder(new TitledBorder(" Guard Interest Configuration - guard asks for all policies about: ")); //$NON-NLS-1$
		GridBagConstraints panel2Constraints = new GridBagConstraints();
		panel2Constraints.fill=GridBagConstraints.BOTH;
    	panel2Constraints.anchor=GridBagConstraints.NORTHWEST;
		panel2Constraints.insets = new Insets(0, 0, 0, 0);
		panel2Constraints.gridx = 0;
		panel2Constraints.gridy = 1;
		panel2Constraints.gridheight = 1;
		panel2Constraints.gridwidth = 3;
		panel2Constraints.weightx = 0.8;
		// With weights 0.8 and 0.7, the interest lists and the policy table take most of any extra
		// height. The info and button rows get 0.1 each.
		panel2Constraints.weighty = 0.8;
		add(panel2,panel2Constraints);

		// Panel 3 for current List of policies (Table)
		JPanel panel3 = new JPanel(new GridBagLayout());
		panel3.setBorder(new TitledBorder(" List of Policies currently stored in the Guard ")); //$NON-NLS-1$
		GridBagConstraints panel3Constraints = new GridBagConstraints();
		panel3Constraints.fill=GridBagConstraints.BOTH;
    	panel3Constraints.anchor=GridBagConstraints.NORTHWEST;
		panel3Constraints.insets = new Insets(0, 0, 0, 0);
		panel3Constraints.gridx = 0;
		panel3Constraints.gridy = 2;
		panel3Constraints.gridheight = 1;
		panel3Constraints.gridwidth = 1;
		panel3Constraints.weightx = 0.7;
		panel3Constraints.weighty = 0.7;
		add(panel3,panel3Constraints);

       // Panel 4 for the buttons
		JPanel panel4 = new JPanel(new GridBagLayout());
		GridBagConstraints panel4Constraints = new GridBagConstraints();
		panel4Constraints.fill=GridBagConstraints.BOTH;
    	panel4Constraints.anchor=GridBagConstraints.SOUTH;
		panel4Constraints.insets = new Insets(0, 0, 0, 0);
		panel4Constraints.gridx = 0;
		panel4Constraints.gridy = 3;
		panel4Constraints.gridheight = 1;
		panel4Constraints.gridwidth = 1;
		panel4Constraints.weightx = 0.1;
		panel4Constraints.weighty = 0.1;
		add(panel4,panel4Constraints);

       //  Add a name field and initialize it
		GridBagConstraints c = new GridBagConstraints();

		JLabel guardNameLabel = new JLabel("Guard Name:");
		guardNameLabel.setForeground(new Color(0,64,128));
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0,5,5,0);
		c.weightx = 0.1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		panel1.add(guardNameLabel, c);

		// Starts empty; its text is set by other code through the public static field.
		_guardNameTextLabel = new JLabel();

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = .1;
		// The constraint object is reused, so this ipady and the later settings only affect the
		// value label, which is added after them.
		c.ipady = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
    	c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(5,0,5,33);
		panel1.add(_guardNameTextLabel,c);


		GridBagConstraints d = new GridBagConstraints();

		JLabel guardIdLabel = new JLabel("Guard ID:");
		guardIdLabel.setForeground(new Color(0,64,128));
		d.gridx = 0;
		d.gridy = 1;
		d.insets = new Insets(5,5,5,0);
		d.weightx = 0.1;
		d.fill = GridBagConstraints.HORIZONTAL;
		d.anchor = GridBagConstraints.NORTHWEST;
		panel1.add(guardIdLabel, d);

		// Label for the guard ID
		_guardIdTextLabel = new JLabel();

		d.gridx = 1;
		d.gridy = 1;
		d.weightx = .1;
		d.ipady = 2;
		d.fill = GridBagConstraints.HORIZONTAL;
		d.anchor = GridBagConstraints.NORTHWEST;
		d.insets = new Insets(5,0,5,33);
		panel1.add(_guardIdTextLabel,d);


		GridBagConstraints e = new GridBagConstraints();

		JLabel guardEnviromentLabel = new JLabel("Guard Execution Environment:");
		guardEnviromentLabel.setForeground(new Color(0,64,128));
		e.gridx = 0;
		e.gridy = 2;
		e.insets = new Insets(5,5,5,0);
		e.weightx = 0.1;
		e.fill = GridBagConstraints.HORIZONTAL;
		e.anchor = GridBagConstraints.NORTHWEST;
		panel1.add(guardEnviromentLabel, e);

		// Label for the execution environment
		_guardExEnTextLabel = new JLabel();

		e.gridx = 1;
		e.gridy = 2;
		e.weightx = .1;
		e.ipady = 2;
		e.fill = GridBagConstraints.HORIZONTAL;
		e.anchor = GridBagConstraints.NORTHWEST;
		e.insets = new Insets(5,0,5,33);
		panel1.add(_guardExEnTextLabel,e);


		// this is panel that will contain action class list model
		JPanel panel11 = new JPanel(new GridBagLayout());
		GridBagConstraints panel11Constraints = new GridBagConstraints();
		panel11Constraints.fill=GridBagConstraints.BOTH;
    	panel11Constraints.anchor=GridBagConstraints.NORTHWEST;
		panel11Constraints.insets = new Insets(0, 0, 0, 0);
		panel11Constraints.gridx = 0;
		panel11Constraints.gridy = 0;
		panel11Constraints.gridheight = 1;
		panel11Constraints.gridwidth = 1;
		panel11Constraints.weightx = 0.3;
		panel11Constraints.weighty = 0.7;
		panel2.add(panel11,panel11Constraints);

		GridBagConstraints a = new GridBagConstraints();

		JLabel actionClassesLabel = new JLabel("Action Classes");
		actionClassesLabel.setForeground(new Color(0,64,128));
		a.gridx = 0;
		a.gridy = 0;
		a.insets = new Insets(5,5,5,5);
		a.weightx = 0.1;
		a.fill = GridBagConstraints.HORIZONTAL;
		a.anchor = GridBagConstraints.NORTHWEST;
		panel11.add(actionClassesLabel, a);

		GridBagConstraints bbb = new GridBagConstraints();

        // CREATE THE ACTION LIST
       _actionListModel = new DefaultListModel();
	   _actionList = new JList(_actionListModel);

        // INITIALIZE THE SCROLL PANE THAT GOES AROUND THE ACTION LIST
        JScrollPane paneForList = new JScrollPane(_actionList);

        bbb.fill = GridBagConstraints.BOTH;
        bbb.anchor = GridBagConstraints.NORTH ;
        bbb.insets = new Insets(5,5,5,5);
        bbb.gridx = 0;
        bbb.gridy = 1;
        bbb.weightx = 0.9;
        bbb.weighty = 0.9;
        panel11.add( paneForList, bbb ) ;

		// ADD THE LISTENER FOR THE ACTION LIST DOUBLE CLICKS
        _actionList.addMouseListener(new MouseAdapter () {
          public void mouseClicked(MouseEvent event) {

          	// The flags are set before the dialog is constructed because EditDialog.createGUI
          	// reads them to choose what to fetch. The dialog must exist before updateEditDialog
          	// runs, since its createGUI creates the left-list model that method fills. setVisible
          	// on the modal dialog then blocks until it is disposed.
          	if (event.getClickCount() == 2) {
         		_actionClassIsSelected = true;
         		_actorInstanceIsSelected = false;
         		_actorClassIsSelected = false;
         		EditDialog editDialog = new EditDialog("Edit");
         		updateEditDialog();
         		editDialog.setVisible(true);
         	}
        }


       });

       // this is panel that will contain actor class  list model
		JPanel panel12 = new JPanel(new GridBagLayout());
		GridBagConstraints panel12Constraints = new GridBagConstraints();
		panel12Constraints.fill=GridBagConstraints.BOTH;
    	panel12Constraints.anchor=GridBagConstraints.NORTHWEST;
		panel12Constraints.insets = new Insets(0, 0, 0, 0);
		panel12Constraints.gridx = 1;
		panel12Constraints.gridy = 0;
		panel12Constraints.gridheight = 1;
		panel12Constraints.gridwidth = 1;
		panel12Constraints.weightx = 0.3;
		panel12Constraints.weighty = 0.7;
		panel2.add(panel12,panel12Constraints);

		GridBagConstraints b = new GridBagConstraints();
		JLabel actorClassesLabel = new JLabel("Actor Classes");
		actorClassesLabel.setForeground(new Color(0,64,128));
		b.gridx = 1;
		b.gridy = 0;
		b.insets = new Insets(5,5,5,5);
		b.weightx = 0.1;
		b.fill = GridBagConstraints.HORIZONTAL;
		b.anchor = GridBagConstraints.NORTHWEST;
		panel12.add(actorClassesLabel, b);

		GridBagConstraints ccc = new GridBagConstraints();

        // CREATE THE ACTOR CLASS LIST
       _actorClassListModel = new DefaultListModel();

	   _actorClassList = new JList(_actorClassListModel);

        // INITIALIZE THE SCROLL PANE THAT GOES AROUND THE ACTOR CLASS LIST
        JScrollPane paneForList1 = new JScrollPane(_actorClassList);

        ccc.fill = GridBagConstraints.BOTH;
        ccc.anchor = GridBagConstraints.NORTH ;
        ccc.insets = new Insets(5,5,5,5);
        ccc.gridx = 1;
        ccc.gridy = 1;
        ccc.weightx = 0.9;
        ccc.weighty = 0.9;
        panel12.add( paneForList1, ccc ) ;

		// ADD THE LISTENER FOR THE ACTOR CLASS LIST DOUBLE CLICKS
        _actorClassList.addMouseListener(new MouseAdapter () {
          public void mouseClicked(MouseEvent event) {

          	// Same order as for action classes: set the flag, build the dialog, fill its left
          	// list, then show it modally.
          	if (event.getClickCount() == 2) {
         		 _actionClassIsSelected = false;
         		 _actorInstanceIsSelected = false;
         		_actorClassIsSelected = true;
         		EditDialog editDialog = new EditDialog("Edit");
         		updateEditDialog();
         		editDialog.setVisible(true);
         	}
        }


       });

        // this is panel that will contain actor instance (name) class list model
		JPanel panel13 = new JPanel(new GridBagLayout());
		GridBagConstraints panel13Constraints = new GridBagConstraints();
		panel13Constraints.fill=GridBagConstraints.BOTH;
    	panel13Constraints.anchor=GridBagConstraints.NORTHWEST;
		panel13Constraints.insets = new Insets(0, 0, 0, 0);
		panel13Constraints.gridx = 2;
		panel13Constraints.gridy = 0;
		panel13Constraints.gridheight = 1;
		panel13Constraints.gridwidth = 1;
		panel13Constraints.weightx = 0.3;
		panel13Constraints.weighty = 0.7;
		panel2.add(panel13,panel13Constraints);

		GridBagConstraints c3 = new GridBagConstraints();
		JLabel actorInstancesLabel = new JLabel("Actor Instances");
		actorInstancesLabel.setForeground(new Color(0,64,128));
		c3.gridx = 2;
		c3.gridy = 0;
		c3.insets = new Insets(5,5,5,5);
		c3.weightx = 0.1;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.anchor = GridBagConstraints.NORTHWEST;
		panel13.add(actorInstancesLabel, c3);

		GridBagConstraints ccc3 = new GridBagConstraints();

        // CREATE THE ACTOR INSTANCES  LIST
       _actorInstListModel = new DefaultListModel();

	   _actorInstList = new JList(_actorInstListModel);

        // INITIALIZE THE SCROLL PANE THAT GOES AROUND THE ACTOR INSTANCES LIST
        JScrollPane paneForList2 = new JScrollPane(_actorInstList);

        ccc3.fill = GridBagConstraints.BOTH;
        ccc3.anchor = GridBagConstraints.NORTH ;
        ccc3.insets = new Insets(5,5,5,5);
        ccc3.gridx = 2;
        ccc3.gridy = 1;
        ccc3.weightx = 0.9;
        ccc3.weighty = 0.9;
        panel13.add( paneForList2, ccc3 ) ;

		// ADD THE LISTENER FOR THE ACTOR INSTANCES LIST DOUBLE CLICKS
        _actorInstList.addMouseListener(new MouseAdapter () {
          public void mouseClicked(MouseEvent event) {

          	// Same sequence for actor instances. Their SpatialDB entries are shown shortened by
          	// updateEditDialog.
          	if (event.getClickCount() == 2) {
          		_actionClassIsSelected = false;
         		_actorInstanceIsSelected = true;
         		_actorClassIsSelected = false;
         		 EditDialog editDialog = new EditDialog("Edit");
          		 updateEditDialog();
          		 editDialog.setVisible(true);
          	}
        }


       });

        // empty panel below the interest lists
		JPanel panel14 = new JPanel(new GridBagLayout());
		// An empty spacer row under the three lists, taking a small share (0.05) of the extra
		// space.
		GridBagConstraints panel14Constraints = new GridBagConstraints();
		panel14Constraints.fill=GridBagConstraints.BOTH;
    	panel14Constraints.anchor=GridBagConstraints.SOUTH;
		panel14Constraints.insets = new Insets(0, 0, 0, 0);
		panel14Constraints.gridx = 0;
		panel14Constraints.gridy = 1;
		panel14Constraints.gridheight = 1;
		panel14Constraints.gridwidth = 3;
		panel14Constraints.weightx = 0.05;
		panel14Constraints.weighty = 0.05;
		panel2.add(panel14,panel14Constraints);



        // Add panel title
		GridBagConstraints x = new GridBagConstraints();

		JLabel policyCacheLabel = new JLabel("List of Policies");
		policyCacheLabel.setForeground(new Color(0,64,128));
		x.gridx = 0;
		x.gridy = 0;
		x.insets = new Insets(5,5,5,5);
		x.weightx = 0.1;
		x.fill = GridBagConstraints.HORIZONTAL;
		x.anchor = GridBagConstraints.NORTHWEST;
		panel3.add(policyCacheLabel, x);

        // CREATE THE POLICY LIST TABLE
        GridBagConstraints tableC = new GridBagConstraints();

        // Three columns: ID, name and description. getRowData reads exactly these three, and the
        // double-click handler and setSelectedSubject take the ID from column 0.
        Vector columnNames = new Vector(3);
		columnNames.addElement("Policy ID");
		columnNames.addElement("Policy Name");
		columnNames.addElement("Description");

		_confTableModel = new ConfigTableModel(_policyListVector,columnNames);
		_configTable = new JTable(_confTableModel ) {
					// Overridden so no cell opens an editor; whole rows can still be selected.
					public boolean isCellEditable(int rowIndex,int cc){

						// no cell in the table is editable
						return false;
					}
		};

		 // Sets widths of the first two columns in the table
		for (int n = 0; n < 2; n++) {
						// Only columns 0 and 1 are visited. The ID column prefers 100 px, the name
						// column is capped at 110 px, and the description column takes the
						// remaining width.
						TableColumn column = _configTable.getColumnModel().getColumn(n);

						if (n == 0) {
							column.setPreferredWidth(100);
						} else if (n == 1){
							column.setMaxWidth(110);
						} else
							column.setPreferredWidth(100);
		}
        JScrollPane scrollPane = new JScrollPane(_configTable);
        scrollPane.setViewportView(_configTable);

        tableC.fill = GridBagConstraints.BOTH;
        tableC.anchor = GridBagConstraints.NORTH ;
        tableC.insets = new Insets(5,5,5,5);
        tableC.gridx = 0;
        tableC.gridy = 1;
        tableC.weightx = 0.9;
        tableC.weighty = 0.9;
        panel3.add( scrollPane, tableC ) ;



		// Disable Cell Selection
		_configTable.setCellSelectionEnabled( false );

        // do grid lines
        _configTable.setShowGrid( true );

        // show horiz lines
        _configTable.setShowHorizontalLines( true );

        // show vert lines
        _configTable.setShowVerticalLines( true );

        // don't allow column selection
        _configTable.setColumnSelectionAllowed( false );

        // allow row selection
        _configTable.setRowSelectionAllowed( true );

		// A selection model from a new JList is used so the table allows multi-interval row
		// selection and reports changes to ConfigTableSelectionHandler. Installing it on the table
		// replaces the table's own selection model.
		JList aList = new JList();
        ListSelectionModel listSelectionModel = aList.getSelectionModel();
        listSelectionModel.setSelectionMode (
        	ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        listSelectionModel.addListSelectionListener(
            new ConfigTableSelectionHandler());

        _configTable.setSelectionModel( listSelectionModel ) ;

        // Add listener for mouse double clicks
         _configTable.addMouseListener(new MouseAdapter () {
          public void mouseClicked(MouseEvent e) {
         	if (e.getClickCount() == 2) {
 				// rowAtPoint returns -1 for a click below the last row, so such clicks open
 				// nothing. The value in column 0 is the policy ID, which PolicyInfoDialog uses to
 				// fetch the policy details.
 				int rowIdx = _configTable.rowAtPoint(e.getPoint());
 				if (rowIdx >= 0) {
 					  String _xmlPolicy = (String)_configTable.getValueAt(rowIdx, 0);
 					  PolicyInfoDialog policyInfoDialog= new PolicyInfoDialog(_xmlPolicy);
 					  policyInfoDialog.setVisible( true) ;
 				}
         }
       }


     });

    //  Create save button
		GridBagConstraints jj = new GridBagConstraints();
	    jj.fill=GridBagConstraints.HORIZONTAL;
	    // A SubjectButton behaves as a plain JButton here; only its action listener below is
	    // attached.
	    _saveButton = new SubjectButton("Save Snapshot");
	    jj.gridx = 0;
	    jj.gridy = 0;
	    jj.weightx = .5;
	    jj.insets = new Insets(5, 250, 5, 250);
	    panel4.add(_saveButton,jj);
	    _saveButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {

			    String guardXML;
			    try{
			          // Fetches the current guard's state as a string and hands it to
			          // saveSnapshotToFile. On DirectoryFailure the trace is printed and no file
			          // dialog appears.
			          guardXML = _tunnelClient.getGuardStateFor(_guardTab.getGuardId());
			          saveSnapshotToFile(guardXML);

			    } catch (DirectoryFailure e1) {
		               e1.printStackTrace();
		       }

		    }
	     });

	}

  /**
   * Fills the dialog's left list with the guard's current entries for the flagged kind, keeping
   * the raw strings in _currActionClassesVector. If no flag is set, the list stays empty. A null
   * list from the description prints a message and leaves the list empty.
   */
  public void updateEditDialog(){
		  _currActionListModel.removeAllElements();
		  // The map is cached here for the Ok handler, so Ok only works after this method has run
		  // for the open dialog.
		  _guardDescriptionTable = _guardTab.getGuardDescriptionTable();

		// check which list of classes is selected for editing
		DefaultKAoSGuardDescription gd = (DefaultKAoSGuardDescription)_guardDescriptionTable.get(_guardTab.getGuardId());
		if (_actionClassIsSelected) {
			// The model was cleared at the top of the method, so the isEmpty test below passes and
			// the list is always reloaded from the description.
			_currActionClassesVector.removeAllElements();
			// then check if its empty and do the check
			if (_currActionListModel.isEmpty()) {

				List _currentActionClasses = gd.getControlledActionClasses();
				if( _currentActionClasses == null){System.out.println(">>>Current Action List is null");
				                                   return;}
				if (_currentActionClasses.size() > 0)
				 {
						// Each entry goes into the vector and the model unchanged. The dialog
						// renderer then shows only the part after the last '#'.
						for (String _key: (List<String>) _currentActionClasses) {

				   		 _currActionClassesVector.addElement(_key);

				          _currActionListModel.addElement(_key);
		         }
	    	}
			}

		}else if (_actorClassIsSelected) {
			_currActionClassesVector.removeAllElements();

			// then check if the model is empty and do the check
			if (_currActionListModel.isEmpty()) {
				List _actorClassList = gd.getControlledActorClasses();
				if( _actorClassList == null){System.out.println(">>>Current Actor List is null");
                                              return;}
				if (_actorClassList.size() > 0)
				 {
						for (String _key: (List<String>) _actorClassList) {

				   		 _currActionClassesVector.addElement(_key);
				          _currActionListModel.addElement(_key);
		         }
	    	     }
			}

		}else if (_actorInstanceIsSelected) {
			_currActionClassesVector.removeAllElements();

			// then check if the model is empty and do the check
			if (_currActionListModel.isEmpty()) {
				 List _InstList = gd.getControlledActorInstances();
				if( _InstList == null){System.out.println(">>>Current Actor instances List is null");
				return;}
				if (_InstList.size() > 0)
				 {
						for (String _key: (List<String>) _InstList) {
				   		 _currActionClassesVector.addElement(_key);
				   		 // SpatialDB entries are displayed without their ID suffix, while the
				   		 // vector keeps the full string. For example, "SpatialDB-7" is shown as
				   		 // "SpatialDB".
				   		 if ( _key.startsWith("SpatialDB") ) {
				   		 	String _instance = removeID(_key);
				   		 	_currActionListModel.addElement(_instance);

				   		 }
				         else
				          _currActionListModel.addElement(_key);
		         }
	    	     }
			} else System.out.println("----->>>There is an instance in the model*** ");

		} else { System.out.println("<<<No selection>>>");}

	}


    public JPanel getGuardConfigPanel(){
	   return this;
	}

	public void setButtonsWhenGuardUpdates(SortableTreeNode selected){

	}

	public void setButtonsWhenTreeIsSelected(){

	   // Resets the tab for a newly selected tree node. It removes every policy row, empties the
	   // three main lists and clears the raw-key vector and all three name-to-URI tables.
	   clearTable();
	   if(!_actionListModel.isEmpty()){
        _actionListModel.removeAllElements();}
    if(!_actorClassListModel.isEmpty()){
        _actorClassListModel.removeAllElements();}
    if(!_actorInstListModel.isEmpty()){
        _actorInstListModel.removeAllElements();}
	if(!_currActionClassesHashtable.isEmpty()){
        _currActionClassesHashtable.clear();}
	if(!_currActionClassesVector.isEmpty()){
        _currActionClassesVector.removeAllElements();}
	if(!_actorClassesHashtable.isEmpty()){
        _actorClassesHashtable.clear();}
	if(!_instancesHashtable.isEmpty()){
        _instancesHashtable.clear();}

    }

    public synchronized void clearTable(){

       // clear all rows first

       for (int b=_configTable.getRowCount()-1; b >= 0; b--){
       	_confTableModel.removeRow(b);
       }

    }

	public void refreshPressed(){

	}




	/**
	 * Rows added to this model appear in the policy table and are later read back through
	 * getRowData.
	 */
	public DefaultTableModel getConfTableModel() {
		return _confTableModel;
	}



    protected void setListModels(DefaultKAoSGuardDescription gd){

    // This is the only place the tunnel client is assigned, so this method must run before the
    // save button or the edit dialog are used.
    _tunnelClient = _guardTab.getTunnelClient();
	  List _currentActionClasses = gd.getControlledActionClasses();
	 _actionListModel.removeAllElements();
	 // A null list returns at once and skips the later lists. For example, a null action list
	 // leaves the actor class and instance lists showing their previous contents.
	 if (_currentActionClasses == null) {System.out.println(">>>List of actionClasses: null"); return;}
     if (_currentActionClasses.size() > 0)
	 {
			Iterator it = _currentActionClasses.iterator();
		    while (it.hasNext()) {
		       // The renderer is installed only when the list has entries, so a "None" placeholder
		       // is drawn by whatever renderer the list already had.
		       _actionList.setCellRenderer(new ListStringCellRenderer());
		       _actionListModel.addElement((String)it.next());
		   }
        } else _actionListModel.addElement("None");


      List _actorClasses = gd.getControlledActorClasses();
	  _actorClassListModel.removeAllElements();
	   if (_actorClasses == null) {System.out.println(">>>List of actorNames: null"); return;}
	  if (_actorClasses.size() > 0)
	 {
			Iterator it = _actorClasses.iterator();
			while (it.hasNext()) {
				_actorClassList.setCellRenderer(new ListStringCellRenderer());
			    _actorClassListModel.addElement((String)it.next());
			}
	  } else _actorClassListModel.addElement("None");

      List _InstList = gd.getControlledActorInstances();
	 _actorInstListModel.removeAllElements();
	 if (_InstList == null) {System.out.println(">>>List of actorInstances: null"); return;}
     if (_InstList.size() > 0)
	 {
			Iterator it = _InstList.iterator();
			while (it.hasNext()) {
				_actorInstList.setCellRenderer(new ListStringCellRenderer());
			     _actorInstListModel.addElement((String)it.next());
			}
	 } else _actorInstListModel.addElement("None");

    // The lists are revalidated only when all three descriptions were non-null; an early return
    // skips this.
    _actorClassList.revalidate();
    _actionList.revalidate();
    _actorInstList.revalidate();



	}

	protected void saveSnapshotToFile(String text){

        // Opens the chooser at the last path used, or at "." before any save.
        JFileChooser  fc = new JFileChooser(_configPath);

		ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("grd");
        filter.setDescription("Guard");
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

		// Any result other than approve, such as cancel or close, returns without writing and
		// leaves _configPath unchanged.
		int returnVal = fc.showSaveDialog(this._guardConfPanel);

        if(returnVal != JFileChooser.APPROVE_OPTION) {
           return;
        }

        String _filename = fc.getSelectedFile().getPath();

		// The extension is appended to whatever name was chosen: choosing "state" writes
		// "state.grd".
		_filename += ".grd";
		_configPath = _filename; // make last _configPath equal to the one chosen my user
		System.out.println("Saving Guard file to: " + _filename);

		 // Write the guard state to the file
		 try {
 	      // The state is written as a serialized Java String through ObjectOutputStream, not as
 	      // plain text, so it must be read back with ObjectInputStream.readObject. Any exception
 	      // is only printed.
 	      FileOutputStream fos = new FileOutputStream(_filename);
 	      ObjectOutputStream out = new ObjectOutputStream(fos);
 	      out.writeObject(text);
 	      out.close();
        } catch (Exception e) {
 		  e.printStackTrace();
		}

	}

	/**
	 * These six labels must stay identical to the strings setSelectedSubject compares against; any
	 * change in wording makes a choice fall through to its "Error" branch.
	 */
	protected Vector getRefreshCacheOptions(){

		Vector _options = new Vector();

		_options.add(new String("Refresh Policy Complete"));
		_options.add(new String("Refresh Policy Partial"));
		_options.add(new String("Refresh All Policies Complete"));
		_options.add(new String("Refresh All Policies Partial"));
		_options.add(new String("Refresh Specified Policies Complete"));
		_options.add(new String("Refresh Specified Policies Partial"));

		return _options;

	}

	 protected String getShortName(String inURI){

	// Keeps the text after the last '#': "ns#Move" becomes "Move", "a#b#c" becomes "c", and a
	// string without '#' is returned whole. An empty string or one made only of '#' has no tokens
	// and is returned as given. Null is printed and returned as null.
	if (inURI != null) {
		StringTokenizer st = new StringTokenizer(inURI, "#");

		while (st.hasMoreTokens()) {
			inURI = st.nextToken();
		}
	} else
		System.out.println(">>Error!. Name is null<<");

	return inURI;
}

	 /**
	  * Guard ID to guard description, taken from the manager tab by updateEditDialog. The Ok
	  * handler replaces the entry for the edited guard.
	  */
	 protected Map _guardDescriptionTable;

	  protected String removeID(String inURI){

			// Returns the text before the first '-': "SpatialDB-7" becomes "SpatialDB". Leading
			// dashes are skipped by StringTokenizer, so "-7" becomes "7", and a string with no
			// tokens is returned unchanged.
			StringTokenizer st = new StringTokenizer(inURI, "-");

			if (st.hasMoreTokens()) {
				inURI = st.nextToken();}

		return inURI;
		}

	/**
	 * Used by both dialog lists. It shows the short name after the last '#', puts the full value
	 * in the tooltip, and follows the list's selection colours.
	 */
	private class StringCellRenderer extends JLabel
		  implements ListCellRenderer {

		   public StringCellRenderer() {
			  setOpaque(true);
		   }

		   public Component getListCellRendererComponent
		   (JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			  setText(getShortName(value.toString()));
			  setToolTipText(value.toString());

			   if (isSelected) {
				  setBackground(list.getSelectionBackground());
				  setForeground(list.getSelectionForeground());
			   } else {
				  setBackground(list.getBackground());
				  setForeground(list.getForeground());
			   }
				return this;
		   }

	}


	/**
	 * Used by the three main lists. SpatialDB values are cut at the first '-', other values are
	 * cut to the part after the last '#', and the full value goes in the tooltip.
	 */
	private class ListStringCellRenderer extends JLabel
		  implements ListCellRenderer {

		   public ListStringCellRenderer() {
			  setOpaque(true);
		   }

		   public Component getListCellRendererComponent
		   (JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			 if (value != null) {
			 String rr = null;
			  if (value.toString().startsWith("SpatialDB")) {

			 	String r = removeID(value.toString());
			 	setText(r);

			 } else setText(getShortName(value.toString()));
			  setToolTipText(value.toString());

			  // Selection state is ignored: every row is painted with the list's normal
			  // background.
			  setBackground(list.getBackground() );
				}
				return this;
		   }

	}





/**
 * Forwards the menu item that fired the event to _selectedBtn.setSelectedSubject.
 */
private class SubjectActionListener implements ActionListener {
     public void actionPerformed(ActionEvent evt){

		  SubjectMenuItem subjectMenuItem= (SubjectMenuItem)evt.getSource();
		  _selectedBtn.setSelectedSubject(subjectMenuItem);

     }
  }

   /**
    * A menu item that registers _subjectActionListener when it is constructed, so it gets whatever
    * listener the field holds at that moment.
    */
   private class SubjectMenuItem extends JMenuItem {

   public SubjectMenuItem(String name) {
         super();

         //set it's text
         setText(name);


         //add an action listener to it
         addActionListener(_subjectActionListener);

    }
  }

  /**
   * A JButton that also turns a refresh menu choice plus the policy table selection into either a
   * single policy ID or a list of IDs.
   */
  private class SubjectButton extends JButton {

   public SubjectButton(String name) {
         super(name);


       }

    public void setSelectedSubject(GuardConfigurationTab.SubjectMenuItem subjectMenuItem) {
           // The guard ID is read again here so the choice applies to the guard currently selected
           // in the manager tab.
           _guardId = _guardTab.getGuardId();

           if (subjectMenuItem != null){

			   _policySelectionVector =  new Vector();
			   // getSelectedRows returns view indexes in ascending order. With exactly one row,
			   // getSelectedRow gives that same index.
			   int[] _selectedRows = _configTable.getSelectedRows();
			   if (_selectedRows.length == 1){
			   	  int _row = _configTable.getSelectedRow();
                  Vector _rowVector = _confTableModel.getRowData(_row);
                  _policyId = (String)_rowVector.elementAt(0);
                  System.out.println("-->PolicyId: " + _policyId);
			   } else {
                    // With zero rows this loop does nothing and the vector stays empty. With three
                    // rows selected, all three column-0 IDs are collected in row order.
                    for(int x=0;x < _selectedRows.length;x++){

                  	final String _id = (String) _confTableModel.getRowData(_selectedRows[x]).elementAt(0);
                    _policySelectionVector.addElement(_id);
                  }
		           final Enumeration d  = _policySelectionVector.elements();
	 	           while (d.hasMoreElements()){
	 	        	 System.out.println("-->PolicyIds in Vector: " + d.nextElement().toString());
                   }

           }

           // The item's text drives the branch below, so it must match one of the labels from
           // getRefreshCacheOptions.
           _refreshCacheStr = subjectMenuItem.getText();
           System.out.println("-->_refreshCacheStr: " + _refreshCacheStr);

          Vector _policyList = new Vector();

          if (_refreshCacheStr.equals("Refresh Policy Complete"))
             {
		        // The single-policy options need _policyId; if it was never set, they print and
		        // return.
		        if (_policyId == null) { System.out.println("--->PolicyId is Null: "); return;}

            }else if (_refreshCacheStr.equals("Refresh Policy Partial"))
               {
		        if (_policyId == null) { System.out.println("--->PolicyId is Null: "); return;}

			   } else if (_refreshCacheStr.equals("Refresh All Policies Complete")){

			   } else if (_refreshCacheStr.equals("Refresh All Policies Partial")){

			   } else if (_refreshCacheStr.equals("Refresh Specified Policies Complete")){
			   	     System.out.println(">>>>_policySelectionVector: " + _policySelectionVector);
			   	     if (_policySelectionVector.isEmpty()) {System.out.println("-->No list of Policies to refresh");}

			   } else if (_refreshCacheStr.equals("Refresh Specified Policies Partial")){
			   } else System.out.println("Error");


		}
	 }



}

/**
 * A modal editor for one of the guard's three interest lists, chosen by the flags. The left list
 * holds the current entries, and the right list holds candidates from the server that can be
 * dragged across. Remove, Ok and Cancel act on these lists and the name-to-URI tables.
 */
protected class EditDialog extends JDialog {

protected String _dialogLabel;

 public EditDialog(String dialogLabel){
 	 super();
 	 _dialogLabel = dialogLabel;
 	 createGUI();
 }

 protected void createGUI() {

	// Dialog uses grid-bag layout
	this.setTitle(_dialogLabel + " Dialog: " + "Drag and Drop the Classes");


	// Being modal makes the double-click handler's setVisible call block until Ok or Cancel
	// disposes the dialog.
	this.setModal(true);
    this.setSize(500, 400);
	this.getContentPane().setLayout(new GridBagLayout());
	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	this.getContentPane().setFont(new Font("Dialog", Font.PLAIN, 12));
	this.setResizable(true);
     // CENTER FRAME ON SCREEN
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int screenHeight = screenSize.height;
    int screenWidth = screenSize.width;
    // Centres the 500x400 dialog. On a 1280x1024 screen it is placed at x = 640 - 250 = 390 and y
    // = 512 - 200 = 312.
    this.setBounds(screenWidth/2 - 500/2, screenHeight/2 - 400/2, 500, 400);

     // CREATE ACUTAL GUI ELEMENTS
    // Panel left
    JPanel panel1 = new JPanel(new GridBagLayout());
    GridBagConstraints panel1Constraints = new GridBagConstraints();
    panel1Constraints.fill=GridBagConstraints.BOTH;
    panel1Constraints.anchor=GridBagConstraints.NORTH;
    panel1Constraints.insets = new Insets(5, 5, 5, 5);
    panel1Constraints.gridx = 0;
    panel1Constraints.gridy = 0;
    panel1Constraints.weightx = 0.5;
    panel1Constraints.weighty = 0.9;
    this.getContentPane().add(panel1,panel1Constraints);

    // Panel right
    JPanel panel2 = new JPanel(new GridBagLayout());
		GridBagConstraints panel2Constraints = new GridBagConstraints();
	panel2Constraints.fill=GridBagConstraints.BOTH;
	panel2Constraints.anchor=GridBagConstraints.NORTH;
	panel2Constraints.insets = new Insets(5, 5, 5, 5);
	panel2Constraints.gridx = 1;
	panel2Constraints.gridy = 0;
	panel2Constraints.weightx = 0.5;
	panel2Constraints.weighty = 0.9;
	this.getContentPane().add(panel2,panel2Constraints);

	// Panel for buttons
	JPanel panel3 = new JPanel(new GridBagLayout());
		GridBagConstraints panel3Constraints = new GridBagConstraints();
	panel3Constraints.fill=GridBagConstraints.BOTH;
	panel3Constraints.anchor=GridBagConstraints.SOUTH;
	panel3Constraints.insets = new Insets(5, 5, 5, 5);
	panel3Constraints.gridx = 0;
	panel3Constraints.gridy = 1;
	panel3Constraints.gridheight = 1;
	panel3Constraints.gridwidth = 2;
	panel3Constraints.weightx = 0.1;
	panel3Constraints.weighty = 0.1;
	this.getContentPane().add(panel3,panel3Constraints);

     //Create Panels Title Labels
	  GridBagConstraints h = new GridBagConstraints();
	  JLabel panel1Title = new JLabel(_currentClasses);
	  panel1Title.setFont(new Font("Frame", Font.BOLD, 11));
	  h.fill=GridBagConstraints.HORIZONTAL;
      h.anchor=GridBagConstraints.NORTH;
	  h.insets = new Insets(5, 13, 5, 13);
	  h.gridx = 0;
	  h.gridy = 0;
	  h.weightx = 0.1;
	  panel1.add(panel1Title,h);

	  //  Create the left "Current action class list"
	   GridBagConstraints a = new GridBagConstraints();
       // CREATE THE ACTION LIST
       _currActionListModel = new DefaultListModel();
	   // A new model for each dialog replaces the field, so updateEditDialog and drops from the
	   // right list both fill this dialog's own left list.
	   _currActionList = new GuardDropList(_currActionListModel);
       _currActionList.setCellRenderer(new StringCellRenderer());
       JScrollPane paneForList1 = new JScrollPane(_currActionList);

        a.fill = GridBagConstraints.BOTH;
        a.anchor = GridBagConstraints.NORTH ;
        a.insets = new Insets(5,5,5,5);
        a.gridx = 0;
        a.gridy = 1;
        a.weightx = 1;
        a.weighty = 1;
        panel1.add( paneForList1, a ) ;

		// ADD THE SELECTION LISTENER FOR THE CURRENT LIST
		ListSelectionModel listSelectionModel = _currActionList .getSelectionModel();
		_currActionList.setSelectionMode(
		ListSelectionModel.SINGLE_SELECTION);

		listSelectionModel.addListSelectionListener(

		new ListSelectionListener() {
	 
		public void valueChanged(ListSelectionEvent e) {
			// The flag becomes true only once the selection stops adjusting. While the mouse is
			// still dragging, it stays false.
			if (e.getValueIsAdjusting() == false) {
				_currentActionListIsSelected = true;
			 
			} else _currentActionListIsSelected = false;
				
		}

		});

	  //  Create right "All action class list"
	   GridBagConstraints uu = new GridBagConstraints();
	    JLabel panel2Title = new JLabel(_allClasses);
	    panel2Title.setFont(new Font("Frame", Font.BOLD, 11));
	    uu.fill=GridBagConstraints.HORIZONTAL;
        uu.anchor=GridBagConstraints.NORTHEAST;
	    uu.insets = new Insets(5, 13, 5, 13);
	    uu.gridx = 0;
	    uu.gridy = 0;
	    uu.weightx = 0.1;
	    panel2.add(panel2Title,uu);

	   GridBagConstraints b = new GridBagConstraints();
       // CREATE THE ACTION LIST

       _allActionListModel = new DefaultListModel();


       Object vector = null;

     	Vector _actionClasses = new Vector();

     	// The right list depends on the flag: actions the guard itself can perform, all classes
     	// under the Actor concept, or the nicknames of every agent in the directory. If a call
     	// fails, the trace is printed and the list is left empty.
     	if (_actionClassIsSelected) {
		 	try {
		        // The guard ID is refreshed only in this branch. The actor branches test the value
		        // left by the last refresh.
		        _guardId = _guardTab.getGuardId();

	     		if (_guardId != null) {
	 				Set _guardActionClasses = _tunnelClient.getActionsActorCanPerform(_guardId);

		  	  		Iterator it = _guardActionClasses.iterator();
	 				while (it.hasNext()) {
	    	 			Object element = it.next();
				   		_actionClasses.addElement(element);

	                }
	                 // Sorting uses the full strings, so candidates are ordered by their whole URI
	                 // rather than by the short name shown.
	                 Collections.sort(_actionClasses, String.CASE_INSENSITIVE_ORDER);

		  	  }
		} catch (QueryState.UnknownConceptException e) {
  		        e.printStackTrace();
		} catch (DirectoryFailure e) {
  		        e.printStackTrace();
		 }
		}else if (_actorClassIsSelected) {

			try {
		        if (_guardId != null) {
	 				Set _actorClasses = _tunnelClient.getClassesOfActors(ActorConcepts.Actor);

	  	  			Iterator it = _actorClasses.iterator();
	 				while (it.hasNext()) {
	    	 			String element = (String)it.next();
				   		_actionClasses.addElement(element);

	                }
	                 Collections.sort(_actionClasses, String.CASE_INSENSITIVE_ORDER);

		  	  }
		} catch (QueryState.UnknownConceptException e) {
  		        e.printStackTrace();
		} catch (DirectoryFailure e) {
  		        e.printStackTrace();
		 }

		}else if (_actorInstanceIsSelected){
			try {
					    if (_guardId != null) {
							  vector = _tunnelClient.getAllAgentsInDirectory();
							  Iterator it = ((List)vector).iterator();
		     				  while (it.hasNext()) {
		     				  	DefaultKAoSAgentDescription ag = (DefaultKAoSAgentDescription)it.next();
		             			// Nicknames are added rather than URIs, so their table key and
		             			// value are usually the same string.
		             			_actionClasses.addElement(ag.getAgentNickname());
		     			 	}
		             		Collections.sort(_actionClasses, String.CASE_INSENSITIVE_ORDER);

		     		  }
		    	} catch (DirectoryFailure e) {
		    		e.printStackTrace();
		    	}

		}

		_allActionList = new GuardDragList(_allActionListModel);
       _allActionList .setCellRenderer(new StringCellRenderer());
       JScrollPane paneForList12 = new JScrollPane(_allActionList);

       b.fill = GridBagConstraints.BOTH;
       b.anchor = GridBagConstraints.NORTHEAST ;
       b.insets = new Insets(5,5,5,5);
       b.gridx = 0;
       b.gridy = 1;
       b.weightx = 1;
       b.weighty = 1;
       panel2.add( paneForList12, b ) ;

       if (_allActionListModel.size() > 0) {_allActionListModel.removeAllElements();}
       // Build Hashtables (URI <-> String)
       Enumeration myEnum = _actionClasses.elements();

	   while (myEnum.hasMoreElements()) {

			String key = (String)myEnum.nextElement();

			// SpatialDB candidates are shown cut at the first '-'. Other candidates are stored
			// whole and shortened only by the renderer.
			if ( key.startsWith("SpatialDB") ) {
			 	String _ky = removeID(key);
			 	_allActionListModel.addElement(_ky);
			 } else _allActionListModel.addElement(key);

			// The key is the short name, so two URIs with the same short name share one entry and
			// the later one wins. For example, "a#Move" and then "b#Move" leave "Move" mapped to
			// "b#Move".
			if (_actionClassIsSelected) {
		    	if (_currActionClassesHashtable != null)
			    	_currActionClassesHashtable.put(getShortName(key), key); // Map Name to URI
			}else if (_actorClassIsSelected) {
			 	if (_actorClassesHashtable != null)
		     		_actorClassesHashtable.put(getShortName(key), key); // Map Name to URI
		    }else {
				if (_instancesHashtable != null)
	     	    	if ( key.startsWith("SpatialDB") ) {
	     	    		String _ky2 = removeID(key);
	     		    	_instancesHashtable.put(_ky2, key); // Map Name to URI
	     	        } else _instancesHashtable.put(getShortName(key), key); // Map Name to URI
		    }

		}



       // Create listener for this list
		ListSelectionModel listSelectionModel1 = _allActionList .getSelectionModel();
		_allActionList.setSelectionMode(
		ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		listSelectionModel1.addListSelectionListener(

		new ListSelectionListener() {

		// A selection here clears the flag, so Remove acts on this source list.
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting() == false) {
				_currentActionListIsSelected = false;

			} else _currentActionListIsSelected = false;

		}

		});

     // Create remove button
       JButton removeBtn = new JButton("Remove");
       removeBtn.setFont(new Font("Frame", Font.BOLD, 12));
       GridBagConstraints g = new GridBagConstraints();
	   g.fill=GridBagConstraints.HORIZONTAL;
       g.anchor=GridBagConstraints.SOUTH;
       g.insets = new Insets(5, 5, 5, 5);
       g.gridx = 0;
       g.gridy = 0;
       g.weightx = 0.2;
       g.weighty = 1;
       panel3.add(removeBtn,g);

       removeBtn.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent e) {
			// check which list is currently selected
			if (_currentActionListIsSelected)
			{
				// Removes the selected entry from the left list and its string from the raw-key
				// vector, so the guard loses that entry when Ok is pressed.
				int _index = _currActionList.getSelectedIndex();
			    String _action = _currActionList.getSelectedValue();
			    _currActionListModel.removeElementAt(_index);
			    _currActionList.revalidate();
			    if (_currActionClassesVector.contains(_action)) {_currActionClassesVector.removeElement(_action);}
			 } else {

				// Otherwise the selected candidate is removed from the right list. This changes
				// only the dialog and not the guard.
				int _index = _allActionList.getSelectedIndex();
			    _allActionListModel.removeElementAt(_index);
			    _allActionList.revalidate();

			}
        }
	 });

     // Create Ok button
       JButton okBtn = new JButton("Ok");
       okBtn.setFont(new Font("Frame", Font.BOLD, 12));
       GridBagConstraints z = new GridBagConstraints();
	   z.fill=GridBagConstraints.HORIZONTAL;
       z.anchor=GridBagConstraints.SOUTH;
       z.insets = new Insets(5, 5, 5, 5);
       z.gridx = 1;
       z.gridy = 0;
       z.weightx = 0.2;
       z.weighty = 1;
       panel3.add(okBtn,z);


       okBtn.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent e) {

          // Uses the map cached by updateEditDialog. If it is empty, nothing is sent and the
          // dialog stays open.
          if (_guardDescriptionTable.isEmpty()) { System.out.println("<<There is no guard description to change>>"); return;}

   		  _guardId = _guardTab.getGuardId();
          DefaultKAoSGuardDescription gd = (DefaultKAoSGuardDescription)_guardDescriptionTable.get(_guardId);
          List classes = new ArrayList();

    	  for(int x=0; x<_currActionListModel.size();x++){

		    String _class =  _currActionListModel.getElementAt(x).toString();
		    // Each left-list item is shortened to its display name and mapped back to a full URI.
		    // For example, "ns#Move" becomes "Move", which maps to "ns#Move". A name missing from
		    // the table adds null to the list.
		    String xx = getShortName(_class);

		    String _namekk = null;
		    if (_actionClassIsSelected) {
		    	_namekk = (String)_currActionClassesHashtable.get(xx);
		    	classes.add(_namekk);
			}else if (_actorClassIsSelected) {

			 	_namekk = (String)_actorClassesHashtable.get(xx);
		    	classes.add(_namekk);
		    }else if (_actorInstanceIsSelected) {
		 		_namekk = (String)_instancesHashtable.get(xx);
		    	classes.add(_namekk);

		    }else { System.out.println("<<<<no selection>>>>");}

	    }

	   // The previous list is kept before the setter runs so it can be put back on the description
	   // if the remote modify fails.
	   List _oldClasses = _actionClassIsSelected ? gd.getControlledActionClasses()
	   		: _actorClassIsSelected ? gd.getControlledActorClasses() : gd.getControlledActorInstances();
	   if (_actionClassIsSelected) {
	   	  gd.setControlledActionClasses(classes);
	   }else if (_actorClassIsSelected) {

	   	  gd.setControlledActorClasses(classes);
	   }else if (_actorInstanceIsSelected) {

	   	  gd.setControlledActorInstances(classes);

	   }

     // If modify fails, the error is printed, gd gets its previous list back and the dialog stays
     // open.
     boolean _modified = false;
     try {
	          // _modified becomes true only if modify returns normally; either caught exception
	          // leaves it false.
	          _tunnelClient.modify(gd);
	          _modified = true;
         } catch (DirectoryFailure e1) {
                e1.printStackTrace();
        } catch (NotRegisteredException e1) {
              e1.printStackTrace();
        }
     if (!_modified) {
        if (_actionClassIsSelected) {
           gd.setControlledActionClasses(_oldClasses);
        } else if (_actorClassIsSelected) {
           gd.setControlledActorClasses(_oldClasses);
        } else if (_actorInstanceIsSelected) {
           gd.setControlledActorInstances(_oldClasses);
        }
        return;
     }

         // Update internal hash table
            _guardDescriptionTable.remove(_guardId);
		    _guardDescriptionTable.put(_guardId,gd);

		   // Cleared so the next dialog starts from freshly fetched candidates. setListModels then
		   // redraws the three main lists from the description.
		   _currActionClassesHashtable.clear();
		   _actorClassesHashtable.clear();
		   _instancesHashtable.clear();

            // Update list models
           setListModels(gd);

    	EditDialog.this.dispose();
		}
	 });


    // Create "Cancel" button
       JButton cancelBtn = new JButton("Cancel");
       cancelBtn.setFont(new Font("Frame", Font.BOLD, 12));
       GridBagConstraints j = new GridBagConstraints();
	   j.fill=GridBagConstraints.HORIZONTAL;
       j.anchor=GridBagConstraints.SOUTH;
       j.insets = new Insets(5, 5, 5, 5);
       j.gridx = 2;
       j.gridy = 0;
       j.weightx = 0.2;
       j.weighty = 1;
       panel3.add(cancelBtn,j);

       cancelBtn.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent e) {

          // Cancel discards the dialog's list edits. The guard description and the main lists stay
          // as they were, and the three tables are emptied for the next dialog.
          _currActionClassesHashtable.clear();
		  _actorClassesHashtable.clear();
		  _instancesHashtable.clear();
    	  EditDialog.this.dispose();
         }
	 });
 }

}

/**
 * A candidate list that starts copy-action drags. The dragged DragObject carries the toString of
 * the first selected value only, even though several values can be selected.
 */
protected class GuardDragList extends JList implements DragSourceListener, DragGestureListener {

	  DragSource dragSource = null;

	  public GuardDragList(DefaultListModel model) {
			super(model);

			dragSource = new DragSource();

			dragSource.createDefaultDragGestureRecognizer
			  (this,DnDConstants.ACTION_COPY,this);
	  }

	  public void dragGestureRecognized(DragGestureEvent dge) {

		   Object value = getSelectedValue();
		   if (value != null) {
				String s = value.toString();
				DragObject transferable = new DragObject(s);
				// The drag uses the default move-drop cursor. The empty listener methods below
				// leave this list unchanged when a drop ends.
				dragSource.startDrag(dge,
				DragSource.DefaultMoveDrop,transferable,this);
		   } else
				  System.out.println("nothing was selected");


	   }

	  public void dragEnter(DragSourceDragEvent dsde) {}

	  public void dragOver(DragSourceDragEvent dsde) {}

	  public void dropActionChanged(DragSourceDragEvent dsde) {}

	  public void dragDropEnd(DragSourceDropEvent dsde) {}

	  public void dragExit(DragSourceEvent dse) {}
}


/**
 * A modal 600x650 window, centred on screen, showing the server's information for one policy of
 * the current guard. The text is fetched while the dialog is built, before it is shown.
 */
private class PolicyInfoDialog extends JDialog{

    protected  String _policyID;

   public PolicyInfoDialog(String policyID){
       _policyID = policyID;
       createGUI();

   }

   protected void createGUI() {
     this.setModal(true);
     this.setResizable(true);

     this.setSize(600, 650);
     this.setTitle(" Policy Information ");
	 this.setFont(new java.awt.Font("Dialog", 1, 12));
     // CENTER FRAME ON SCREEN
     this.setVisible(false);
     Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
     int screenHeight = screenSize.height;
     int screenWidth = screenSize.width;
     this.setBounds(screenWidth/2 - 600/2, screenHeight/2 - 650/2, 600, 650);

     JPanel panel = new JPanel(new GridBagLayout());
     Container container = getContentPane();
     // Index 0 places the panel first in the content pane.
     container.add(panel,0);


     _policyInfoArea = new JTextArea();
     _policyInfoArea.setEditable (false); // set textArea non-editable

     _policyInfoArea.setAutoscrolls(true);

     GridBagConstraints s = new GridBagConstraints();
     s.fill=GridBagConstraints.BOTH;
     s.anchor=GridBagConstraints.NORTHWEST;
     s.insets = new Insets(5, 5, 5, 5);
     s.gridx = 0;
     s.gridy = 0;
     s.weightx = 1.0;
     s.weighty = 1.0;
     JScrollPane scroller = new JScrollPane(_policyInfoArea);
     panel.add(scroller,s);

    try {
          // The result's toString goes into the read-only text area. On DirectoryFailure the trace
          // is printed and the area stays empty.
          String _pi =	_tunnelClient.getPolicyInformation(_policyID, _guardTab.getGuardId()).toString();
          _policyInfoArea.setText(_pi);
     } catch (DirectoryFailure e1) {
               e1.printStackTrace();
    }

    this.addWindowListener(new WindowAdapter () {
          public void windowClosing(WindowEvent event) {
 			  // Closing the window releases the dialog's resources rather than only hiding it.
 			  PolicyInfoDialog.this.dispose();
       }


    });

  }

  /**
   * Removes every newline, tab and "<html>" tag, then trims the ends: "<html>\n\tA  \n" becomes
   * "A". Null is returned as null.
   */
  public String cleanString(String source){
  	if (source != null){
        source = source.replaceAll("\n", "");
        source = source.replaceAll("\t", "");
        source = source.replaceAll("<html>", "");
        source = source.trim();
    }

    return source;

   }

}

protected class GuardDropList extends DropList {

    /**
     * The model is set after the no-argument super constructor, so drops go into the dialog's
     * shared left-list model. Only one entry can be selected at a time.
     */
    public GuardDropList(DefaultListModel lm){
         super() ;
         this.setModel(lm);
        this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    }

     /**
      * After the superclass handles the drop, the dropped string is recorded in
      * _currActionClassesVector so the vector stays in step with the left list.
      */
     public void addString(DragObject transferable) {
    	 super.addString(transferable);
     	  _currActionClassesVector.addElement(transferable._transString);

       _currActionList.revalidate();


    }
 }



/**
 * Ignores events while a selection is still being dragged out. Once it settles, it only prints a
 * message when no row is selected.
 */
private class ConfigTableSelectionHandler implements ListSelectionListener {

       // This method is called each time the user changes the set
       // of selected rows
       public void valueChanged(ListSelectionEvent evt) {
           // When the user release the mouse button and completes the selection,
           // the getValueIsAdjusting() method gets false
           if (evt.getValueIsAdjusting()) {
               return;
           }

           // Gets the selection model that fired the event
           ListSelectionModel listSelectionModel =
                (ListSelectionModel) evt.getSource();

           // Determine if the selection is empty
           if (listSelectionModel.isSelectionEmpty()) {
               System.out.println("No element was selected.");

           }
       }
    }

   /**
    * Adds getRowData to DefaultTableModel so callers can read a whole policy row.
    */
   private class ConfigTableModel extends DefaultTableModel {

          public ConfigTableModel(Vector in_vec, Vector columnNames){
        	  super(in_vec, columnNames);
          }

         /**
          * Utility function that returns a whole row from the model as a string
          * vector.
          */
          public Vector getRowData(int rowIndex){
                // Copies columns 0 to 2 into a new vector. Each cell is cast to String, so a cell
                // holding any other type throws ClassCastException. An out-of-range row index
                // fails in getValueAt.
                Vector row = new Vector();
                row.addElement((String)getValueAt(rowIndex, 0));
                row.addElement((String)getValueAt(rowIndex, 1));
                row.addElement((String)getValueAt(rowIndex, 2));

                return row;
          }


    }
 }
