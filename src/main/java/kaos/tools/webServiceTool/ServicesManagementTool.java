/*
 * Loads service descriptions from local WSDL/XSD files, from a web page that lists service links,
 * or from MIB modules. Each one becomes a ServicesObject stored in _mainServicesMap under its tree
 * key, and OntologyServicesBuilder turns the selected one into ontology text. Control flows from
 * displayServicesDialog (load sources, fill the tree) to the tree selection listener (namespace
 * rows, operations list, ontology text) to handleOperationSelection (parameter table and name
 * fields); edits flow back through updateOntology, which rewrites the stored objects and rebuilds
 * the text. The flags _usingWebServices and _usingMibFiles and the value of _fileType decide which
 * key lookup each step uses, and _xsdFileHashtable maps short schema labels in the tree back to
 * full map keys. While a selection is loading, _bChangingServiceSelected makes updateOntology do
 * nothing, and typing in the name fields reaches updateOntology only through the TimerThread
 * debounce.
 */
package kaos.tools.webServiceTool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import kaos.core.csi.ontology.OntologyService;
import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.SwingWorker;
import kaos.ontology.repository.JTPOntologyRepository;

import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Segment;
import net.htmlparser.jericho.Source;
import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;

/**
 * ServicesManagementTool
 *
 */
public class ServicesManagementTool extends JFrame {

	/** String serviceType.  */
	protected String serviceType = null;

	/** String filePath.  */
	protected String filePath = "";

	/** ParseWithDOM parser.  */
	ParseWithDOM parser = new ParseWithDOM();

	/** StringBuffer buffer.  */
	protected StringBuffer buffer = null;

	/** String serviceFileName.  */
	protected String serviceFileName = null;

	/**
	 * Outer-instance reference for use inside inner classes, where this would name the inner
	 * object; ParamsTableEditor hands it to its TextAutoCompleter.
	 */
	private ServicesManagementTool _thisService = this;

	/** 	 * Field _bChangingServiceSelected	 */
	protected volatile boolean _bChangingServiceSelected = false;

	/** Variable FILE_BREAK.  */
	protected String FILE_BREAK = System.getProperty("file.separator");

	/** Variable _defaultFiles.  */
	protected String[] _defaultFiles = new String[]{
			"http://localhost:8080/jbossws/services"};

	/** Constant OK_SELECTED=1.  */
	public static final int OK_SELECTED = 1;

	/** Constant CANCEL_SELECTED=0.  */
	public static final int CANCEL_SELECTED = 0;
	/**
	 * Start directory of the save dialog; saveWsdlToFile replaces it with the directory of each
	 * saved file, and being static it is shared by every frame in the process.
	 */
	protected static String _configPath = ".";

	/** Variable _usingWebServices.  */
	protected boolean _usingWebServices = false;

	/** Variable _usingMibFiles.  */
	protected boolean _usingMibFiles = false;
	/**
	 * Row and column of the last selected parameter-table cell, written by the table selection
	 * listener just before a new ParamsTableEditor copies them into its TextAutoCompleter.
	 */
	protected int _columnSelected;
	protected int _rowSelected;
	/**
	 * XSDObject entries that setDataFromFile appends for each parsed schema;
	 * handleOperationSelection and findXSDFileForRange search it linearly by _serviceName.
	 */
	protected ArrayList _xsdObjList;
	/**
	 * Model of the imported-ontologies table, backed by the two-element row vectors in
	 * _namespTableVector; any change while a row is selected runs updateOntology.
	 */
	protected DataTableModel _dModel;
	/**
	 * Source locations shown in the top combo box: the listing address in web mode, absolute file
	 * paths otherwise. Selecting a tree node selects the entry ending with that node's key.
	 */
	protected DefaultComboBoxModel _urlsComboBoxModel;
	/**
	 * Sorted operation or class names of the selected service; selecting one drives
	 * handleOperationSelection.
	 */
	protected DefaultListModel _opListModel;
	/**
	 * Hidden root whose children are the loaded services; displayServicesDialog replaces it on
	 * every successful load.
	 */
	protected DefaultMutableTreeNode _rootTree;
	protected DefaultTreeModel _treeModel;
	/**
	 * Starts annotation and XSL generation; disabled while MIB modules are loaded.
	 */
	protected JButton _anotButton;
	protected JComboBox _urlsComboBox;
	/**
	 * These three labels switch between Action and Class wording, depending on whether the
	 * selected node is a WSDL service or a schema.
	 */
	protected JLabel _actLabel;
	protected JLabel _servLabel;
	protected JLabel _operLabel;
	protected JLabel _sactLabel;
	protected JList _opList;
	protected JList _list;
	protected JScrollPane _treeScrollPane;
	/**
	 * Two-column abbreviation/URI table of the selected service's imported ontologies.
	 */
	protected JTable _namespTable;
	/**
	 * Four-column parameter table of the selected operation; only the OWL property and range
	 * columns can be edited.
	 */
	protected JTable _wsdlTable;
	/**
	 * Action (or class) name and its super name; updateOntology copies their text into the
	 * selected OperationsObject, and typing in them drives the debounce timer.
	 */
	protected JTextField _actTextField;
	/**
	 * Logical ontology URL of the selected service; updateOntology copies it into
	 * ServicesObject._logicalURL, and saveWsdlToFile offers it as the file name.
	 */
	protected JTextField _logicalTextField;
	protected JTextField _supActTextField;
	/**
	 * Generated ontology text. It is rebuilt on each selection and update, searched by
	 * scrollToFirst, marked by WordSearcher and written out by the save button.
	 */
	protected JTextArea _rightTextArea;
	/**
	 * Service tree. The text of its selected node is the key most methods use to find the current
	 * ServicesObject, so those methods need a node to be selected.
	 */
	protected JTree _servicesTree;

	/** Variable _threadsMap.  */
	protected Map<String, TimerThread> _threadsMap;

	/** Variable _fileTable.  */
	protected Map<String, File> _fileTable;

	/** Variable _mainServicesMap.  */
	protected Map<String, ServicesObject> _mainServicesMap;

	/** Variable _operationsMap.  */
	protected Map<String, OperationsObject> _operationsMap;

	/** Variable _parametersMap.  */
	protected Map<String, Object> _parametersMap;

	/** Variable _webServHashtable.  */
	protected Map<String, String> _webServHashtable;

	/** Variable _xsdFileHashtable.  */
	protected Map<String, String> _xsdFileHashtable;

	/** Variable _ontologyRepMap.  */
	protected Map<String, OntologyService> _ontologyRepMap;

	/** Variable _loader.  */
	protected MibLoader _loader;

	/** Variable _textAutoCompleter.  */
	protected TextAutoCompleter _textAutoCompleter;

	/** Variable _textTableAutoCompleter.  */
	protected TextAutoCompleter _textTableAutoCompleter;
	/**
	 * Parameter table headers; their order matches the four cells read by
	 * WsdlDataTableModel.getRowElements and the editable columns 2 and 3.
	 */
	protected Vector _colNames;

	/** Variable _namespTableVector.  */
	protected Vector<Object> _namespTableVector;

	/** Variable _wsdlTableVector.  */
	protected Vector<Object> _wsdlTableVector;
	/**
	 * Parameter table model backed by _wsdlTableVector; its change events rerun updateOntology and
	 * highlight the edited value.
	 */
	protected WsdlDataTableModel _wsdlTableModel;
	/**
	 * Kind of the selected source: wsdl, xsd or mib, or empty before any load. It is passed to
	 * OntologyServicesBuilder, and for mib it hides names containing Trap from the operations
	 * list.
	 */
	protected String _fileType = "";
	/**
	 * Key of the service whose rows and operations are on screen; the parameter-table listener
	 * reads that service's imported-ontology map through it.
	 */
	protected String _serviceCurrentlySelected = "";
	protected String _mibFilename = null;
	/**
	 * Header tooltips indexed by model column; the first two columns have null, so no tooltip
	 * shows over them.
	 */
	protected String[] _columnToolTips =
			{null, null,
					"For Code Completion with Imported Ont.: Press Enter and then click outside",
					"For Code Completion with Imported Ont.: Press Enter and then click outside"};

	/**
	 * Constructor for ServicesManagementTool.
	 */
	public ServicesManagementTool() {
		// The maps are created before initComponents because the TextAutoCompleter instances built
		// there receive _mainServicesMap and _ontologyRepMap and keep those references. Hashtable
		// rejects null keys and values, so every put needs a non-null name and object.
		_mainServicesMap = new Hashtable<String, ServicesObject>();
		_webServHashtable = new Hashtable<String, String>();
		_xsdFileHashtable = new Hashtable<String, String>();
		_threadsMap = new Hashtable<String, TimerThread>();
		_ontologyRepMap = new Hashtable<String, OntologyService>();
		_xsdObjList = new ArrayList<ServicesManagementTool.XSDObject>();

		initComponents();
	}

	/**
	 * Method initComponents.
	 */
	protected void initComponents() {
		// Builds a grid of three columns. A top row spans all columns and holds the source combo
		// and the Browse button. The left column holds the service tree above the logical URL and
		// imported-ontologies table; the middle column holds the operations list and name fields
		// above the parameter table; the right column holds the ontology text across both rows.
		// The listeners created here wire every later step.
		setResizable(true);
		setTitle("Services Management Tool");

		setSize(1300, 900);
		setLayout(new GridBagLayout());
		// Centers the fixed 1300x900 frame: on a 1920x1080 screen the origin is ((1920-1300)/2,
		// (1080-900)/2) = (310, 90). A smaller screen gives a negative origin.
		Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((frameSize.width - 1300) / 2,
				(frameSize.height - 900) / 2, 1300, 900);
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel testPanel = new JPanel(new GridBagLayout());
		testPanel.setPreferredSize(new Dimension(990, 50));
		testPanel.setMinimumSize(new Dimension(990, 50));
		testPanel.setBorder(new EtchedBorder() );

		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.1;
		gbc.weighty = 0.1;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 0, 0, 0);

		getContentPane().add(testPanel,gbc);
		JPanel leftSidePanel = new JPanel(new GridBagLayout());
		leftSidePanel.setPreferredSize(new Dimension(280, 250));
		leftSidePanel.setMinimumSize(new Dimension(280, 250));
		leftSidePanel.setBorder(new EtchedBorder() );

		// One constraints object is reused for each panel. GridBagLayout keeps its own copy when a
		// component is added, so later changes don't move earlier components, but every field that
		// should differ must be set again.
		gbc.gridx = 0;
		gbc.gridy = 1;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 0, 0, 0);


		getContentPane().add(leftSidePanel,gbc);
		JPanel leftTopSidePanel = new JPanel(new GridBagLayout());
		leftTopSidePanel.setPreferredSize(new Dimension(280, 200));
		leftTopSidePanel.setMinimumSize(new Dimension(280, 200));
		leftTopSidePanel.setBorder(new EtchedBorder() );

		gbc.gridx = 0;
		gbc.gridy = 2;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 0, 0, 0);

		getContentPane().add(leftTopSidePanel,gbc);
		//---------------------center panels-------------------
		GridBagConstraints gbcCenter = new GridBagConstraints();

		JPanel leftBottomSidePanel = new JPanel(new GridBagLayout());
		leftBottomSidePanel.setPreferredSize(new Dimension(300, 250));
		leftBottomSidePanel.setMinimumSize(new Dimension(300, 250));
		leftBottomSidePanel.setBorder(new EtchedBorder() );

		gbcCenter.gridx = 1;
		gbcCenter.gridy = 1;

		gbcCenter.fill = GridBagConstraints.BOTH;
		gbcCenter.anchor = GridBagConstraints.CENTER;
		gbcCenter.weightx = 0.5;
		gbcCenter.weighty = 0.5;
		gbcCenter.gridwidth = 1;
		gbcCenter.gridheight = 1;
		gbcCenter.insets = new Insets(0, 0, 0, 0);

		getContentPane().add(leftBottomSidePanel,gbcCenter);
		JPanel rightMiddleSidePanel = new JPanel(new GridBagLayout());
		rightMiddleSidePanel.setPreferredSize(new Dimension(410, 200));
		rightMiddleSidePanel.setMinimumSize(new Dimension(410, 200));
		rightMiddleSidePanel.setBorder(new EtchedBorder());

		gbcCenter.gridx = 1;
		gbcCenter.gridy = 2;

		gbcCenter.fill = GridBagConstraints.BOTH;
		gbcCenter.anchor = GridBagConstraints.CENTER;
		gbcCenter.weightx = 0.5;
		gbcCenter.weighty = 0.5;
		gbcCenter.gridwidth = 1;
		gbcCenter.gridheight = 1;
		gbcCenter.insets = new Insets(0, 0, 0, 0);

		getContentPane().add(rightMiddleSidePanel,gbcCenter);
		//---------------------right panels-------------------
		GridBagConstraints gbcRight = new GridBagConstraints();

		// Spans rows 1 and 2 of column 2 with weight 1.0 on both axes, so this panel takes the
		// largest share of extra space, while the other panels are weighted 0.5.
		JPanel rightSidePanel = new JPanel(new GridBagLayout());
		rightSidePanel.setPreferredSize(new Dimension(410, 850));
		rightSidePanel.setMinimumSize(new Dimension(410, 850));
		rightSidePanel.setBorder(new EtchedBorder() );

		gbcRight.gridx = 2;
		gbcRight.gridy = 1;
		gbcRight.gridheight = 2;

		gbcRight.fill = GridBagConstraints.BOTH;
		gbcRight.anchor = GridBagConstraints.SOUTHEAST;
		gbcRight.weightx = 1.0;
		gbcRight.weighty = 1.0;
		gbcRight.gridwidth = 1;
		gbcRight.gridheight = 2;
		gbcRight.insets = new Insets(0, 0, 0, 0);

		getContentPane().add(rightSidePanel,gbcRight);

		//---------------------add URL field and Button to top panel-------------------
		GridBagConstraints gbc_urlTxt = new GridBagConstraints();
		JLabel urlLabel= new JLabel("Service Source: ");
		urlLabel.setFont(new Font("Frame", Font.BOLD, 12));

		gbc_urlTxt.gridx = 0;
		gbc_urlTxt.gridy = 0;
		gbc_urlTxt.insets = new Insets(5, 5, 5, 0);
		gbc_urlTxt.weightx = 0.0;
		gbc_urlTxt.fill =GridBagConstraints.HORIZONTAL;
		gbc_urlTxt.anchor = GridBagConstraints.NORTHWEST;
		testPanel.add( urlLabel, gbc_urlTxt );

		_urlsComboBoxModel = new DefaultComboBoxModel<String>();
		_urlsComboBox = new JComboBox<String>(_urlsComboBoxModel);
		_urlsComboBox.setEditable(true);
		_urlsComboBox.setSelectedItem("");
		gbc_urlTxt.fill = GridBagConstraints.HORIZONTAL;
		gbc_urlTxt.anchor = GridBagConstraints.NORTHWEST;
		gbc_urlTxt.insets = new Insets(5, 0, 5, 5);
		gbc_urlTxt.gridx = 1;
		gbc_urlTxt.gridy = 0;
		gbc_urlTxt.weightx = 0.8;
		testPanel.add( _urlsComboBox, gbc_urlTxt );

		//Browse button
		JButton browseButton = new JButton("Browse");
		browseButton.setEnabled(true);
		gbc_urlTxt.fill = GridBagConstraints.HORIZONTAL;
		gbc_urlTxt.anchor = GridBagConstraints.NORTHEAST;
		gbc_urlTxt.gridx = 2;
		gbc_urlTxt.gridy = 0;
		gbc_urlTxt.weightx = 0.0;
		gbc_urlTxt.insets = new Insets(5, 5, 5, 5);
		testPanel.add( browseButton, gbc_urlTxt );

		_urlsComboBox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				String value = (String)((JComboBox)ae.getSource()).getSelectedItem();
			}
		});

		// Browse opens the source dialog and rebuilds the tree from the chosen source.
		browseButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				displayServicesDialog();
			}
		});

		//---------------------Services field-------------------
		GridBagConstraints gbc_servLabel = new GridBagConstraints();
		_servLabel = new JLabel("Services");

		gbc_servLabel.gridx = 0;
		gbc_servLabel.gridy = 0;
		gbc_servLabel.insets = new Insets(5, 5, 5, 5);
		gbc_servLabel.weightx = 0.1;
		gbc_servLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_servLabel.anchor = GridBagConstraints.NORTHWEST;
		leftSidePanel.add(_servLabel,gbc_servLabel);

		// The root's text is empty and the root is hidden, so services appear as top-level rows
		// and row 0 is the first service.
		_rootTree = new DefaultMutableTreeNode("");
		_treeModel = new DefaultTreeModel(_rootTree);
		_servicesTree = new JTree(_treeModel);
		_servicesTree.setRootVisible(false);
		_treeScrollPane = new JScrollPane(_servicesTree);

		gbc_servLabel.fill = GridBagConstraints.BOTH;
		gbc_servLabel.anchor = GridBagConstraints.CENTER;
		gbc_servLabel.insets = new Insets(5, 5, 5, 5);
		gbc_servLabel.gridx = 0;
		gbc_servLabel.gridy = 1;
		gbc_servLabel.weightx = 1.0;
		gbc_servLabel.weighty = 1.0;
		leftSidePanel.add(_treeScrollPane,gbc_servLabel);
		// Single selection makes getLastSelectedPathComponent the one selected node, which every
		// lookup by node text relies on.
		_servicesTree.getSelectionModel().setSelectionMode
				(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Opens chains of single children automatically; see ServicesTreeExpansionListener.
		_servicesTree.addTreeExpansionListener(new ServicesTreeExpansionListener());
		_servicesTree.expandRow(0);

		// Loads the selected node into the editors. It relabels the fields, clears the lists and
		// tables, resolves the map key and loads the base ontology. It then fills the namespace
		// rows and sorted operations, regenerates the ontology text and finally selects the first
		// operation.
		_servicesTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				String strValue =  "";
				// A null new path comes from a cleared selection, such as when the root is
				// replaced. In that case strValue stays empty, no builder text is produced, and
				// only the caret and operation-list steps run.
				if( e.getNewLeadSelectionPath() != null ) {
					// Set before the tables are cleared and refilled, so the updateOntology calls
					// fired by their model events return at once instead of writing half-loaded
					// values back. It is reset on the early return and at the end.
					_bChangingServiceSelected = true;
		            ((JTree)e.getSource()).scrollPathToVisible(e.getNewLeadSelectionPath());
		            strValue = ((JTree)e.getSource()).getLastSelectedPathComponent().toString();

		            // Labels are chosen first from the node text; in web mode they are chosen
		            // again below, after the schema label lookup.
		            if(strValue.contains(".wsdl")) {
						_operLabel.setText("Operations");
						_actLabel.setText("Action Name:");
						_sactLabel.setText("Super Action Name:");
					}
					else {
						_operLabel.setText("Classes");
						_actLabel.setText("Class Name:");
						_sactLabel.setText("Super Class Name:");
					}

					_rightTextArea.removeAll();

					_opListModel.removeAllElements();
					_wsdlTable.removeAll();
					_namespTable.removeAll();
					_namespTableVector.removeAllElements();

					// In web mode a schema child shows only the text after '=', so its label is
					// mapped back to the full key stored in _mainServicesMap. An unknown label
					// gives null and the handler stops.
					if( _usingWebServices ) {
						if( !_xsdFileHashtable.isEmpty() && strValue.contains(".xsd")) {
							strValue = _xsdFileHashtable.get(strValue);
							_operLabel.setText("Classes");
							_actLabel.setText("Class Name:");
							_sactLabel.setText("Super Class Name:");
						}
						else {
							_operLabel.setText("Operations");
							_actLabel.setText("Action Name:");
							_sactLabel.setText("Super Action Name:");
						}
					}

					if( strValue == null ) {
						_bChangingServiceSelected = false;
						return;
					}

					// Each entry ending with the key is selected in turn, so the last match stays
					// selected; for example, key orders.wsdl selects a stored path ending in
					// orders.wsdl.
					if( _urlsComboBoxModel.getSize() > 0 ) {
						for( int i=0; i < _urlsComboBoxModel.getSize(); i++)
						{

							if(_urlsComboBoxModel.getElementAt(i).toString().endsWith(strValue)){
								_urlsComboBox.setSelectedIndex(i);
							}
						}
					}

					// On every selection, loads the base entity or action ontology into
					// _ontologyRepMap for the completers.
					getOntologyRepDefInstances( strValue );

					_serviceCurrentlySelected = strValue;

					// Once any record exists, the record for strValue must be in the map, because
					// the rest of this block reads its fields.
					if( _mainServicesMap.size() > 0 ) {
						ServicesObject sObj = _mainServicesMap.get(strValue);
						String logicalURL = sObj._logicalURL;
						_logicalTextField.setText(logicalURL);

						// With no imported ontologies the table shows one row holding the record's
						// default abbreviation and URI; otherwise it shows one row per map entry,
						// in the map's iteration order.
						Map impOntMap = sObj._importedOntMap;
						if(impOntMap.isEmpty()) {
							Vector tmpVector = new Vector();
							tmpVector.addElement(sObj._defaultAbbr);
							tmpVector.addElement(sObj._defaultImpOntology);
							_namespTableVector.addElement(tmpVector);
						}
						else {
							Iterator it2 = impOntMap.keySet().iterator();

							while(it2.hasNext()) {
								Vector tmpVector = new Vector();
								String abbrKey = (String)it2.next();
								String uri = (String)impOntMap.get(abbrKey);
								tmpVector.addElement(abbrKey);
								tmpVector.addElement(uri);

								_namespTableVector.addElement(tmpVector);
							}
						}

						// This event reaches the namespace-table listener, but updateOntology
						// returns at once because the flag is still set.
						_dModel.fireTableDataChanged();

						Map opsMap = sObj._operationsMap;

						if( opsMap != null ){
							// Operation names are sorted alphabetically. For MIB sources, names
							// containing Trap are left out, so sysTrap would not appear while
							// sysDescr would.
							Vector opList = new Vector(opsMap.keySet());
							Collections.sort(opList);

							for(String operName : (Vector<String>)opList) {
								if(_fileType.equals("mib")) {
									if(!operName.contains("Trap"))
										_opListModel.addElement(operName);
								}
								else
									_opListModel.addElement(operName);
							}
						}
					}
				}
				// Only text containing wsdl or xsd sets the type here; any other text, such as a
				// MIB module name, keeps the previous value, such as mib.
				if(strValue.contains("wsdl"))
					_fileType ="wsdl";
				else if(strValue.contains("xsd"))
					_fileType ="xsd";
				// Regenerates the full ontology text for the key; an empty key, as after a cleared
				// selection, leaves the text area unchanged.
				OntologyServicesBuilder builder = new OntologyServicesBuilder(_mainServicesMap,_fileType);
				if( !strValue.equals("") )
				{
					StringBuffer strb = builder.init( strValue );
					String ontology = strb.toString();
					_rightTextArea.setText( ontology );

				}

				// Moves the caret to offset 0 so the text area shows the top of the new text.
				try {
					int lineStart = _rightTextArea.getLineStartOffset(0);
					_rightTextArea.setCaretPosition(lineStart);
				}
				catch(Exception e2) {
					e2.printStackTrace();
				}

		        // Cleared before the first operation is selected, so the handlers that selection
		        // triggers can write back again.
		        _bChangingServiceSelected = false;

		        // Selecting index 0 fires the list selection listener, which runs
		        // handleOperationSelection for the first operation.
		        if( _opListModel.size() > 0 )
		        	_opList.setSelectedIndex( 0 );
			}
		});

		GridBagConstraints gbc_logLabel = new GridBagConstraints();
		JLabel logicalLabel = new JLabel("Logical URL:");
		gbc_logLabel.gridx = 0;
		gbc_logLabel.gridy = 0;
		gbc_logLabel.insets = new Insets(5, 5, 5, 5);
		gbc_logLabel.weightx = 0.1;
		gbc_logLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_logLabel.anchor = GridBagConstraints.NORTHWEST;
		leftTopSidePanel.add(logicalLabel,gbc_logLabel);

		_logicalTextField = new JTextField();
		_logicalTextField.setText("");
		_logicalTextField.setEditable(true);
		gbc_logLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_logLabel.anchor = GridBagConstraints.NORTHWEST;
		gbc_logLabel.insets = new Insets(5, 5, 5, 5);
		gbc_logLabel.gridx = 0;
		gbc_logLabel.gridy = 1;
		gbc_logLabel.weightx = 0.5;
		leftTopSidePanel.add(_logicalTextField,gbc_logLabel);
		GridBagConstraints gbc_impOntLabel = new GridBagConstraints();
		JLabel importedOntLabel = new JLabel("Imported Ontologies");

		gbc_impOntLabel.gridx = 0;
		gbc_impOntLabel.gridy = 2;
		gbc_impOntLabel.insets = new Insets(5, 5, 5, 5);
		gbc_impOntLabel.weightx = 0.1;
		gbc_impOntLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_impOntLabel.anchor = GridBagConstraints.NORTHWEST;
		leftTopSidePanel.add(importedOntLabel,gbc_impOntLabel);
		// Column headers of the namespace table; each data row is a two-element vector of
		// abbreviation and URI.
		Vector _colNamespNames = new Vector(2);
		_colNamespNames.addElement("Abbr");
		_colNamespNames.addElement("URI");

		_namespTableVector = new Vector<Object>();

		_dModel = new DataTableModel(_namespTableVector,_colNamespNames);
		// Every cell is editable, including the default row shown when a service has no imported
		// ontologies.
		_namespTable = new JTable(_dModel) {
	        public boolean isCellEditable(int row, int col) {
	          return true;
	        }
		};

		_namespTable.setCellSelectionEnabled(false);
		_namespTable.setShowGrid(true);
		_namespTable.setShowHorizontalLines(true);
		_namespTable.setShowVerticalLines(true);
		_namespTable.setColumnSelectionAllowed(false);
		_namespTable.setRowSelectionAllowed(true);
		// Commits a pending cell edit when focus leaves the table, which fires the model listener
		// and so reaches updateOntology.
		_namespTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);


		// Narrow abbreviation column (50) and wide URI column (250).
		for(int i = 0; i < 2; i++) {
			TableColumn aColumn = _namespTable.getColumnModel().getColumn(i);
			if(i==0)
				aColumn.setPreferredWidth(50);
			else
				aColumn.setPreferredWidth(250);
		}

		JScrollPane impOntScrollPane = new JScrollPane( _namespTable );
		impOntScrollPane.setPreferredSize( new Dimension(280, 200) );
    	impOntScrollPane.setMinimumSize( new Dimension(280, 200) );

		GridBagConstraints gbc_tree = new GridBagConstraints();
		gbc_tree.gridx = 0;
		gbc_tree.gridy = 3;
		gbc_tree.anchor = GridBagConstraints.SOUTHWEST;
		gbc_tree.fill = GridBagConstraints.BOTH;
		gbc_tree.insets = new Insets(5, 5, 5, 5);
		gbc_tree.weightx = 0.5;
		gbc_tree.weighty = 0.5;

		leftTopSidePanel.add(impOntScrollPane,gbc_tree);

		_namespTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
		    public void valueChanged(ListSelectionEvent e) {
		        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		        if (e.getValueIsAdjusting()){
		        	return;
		        }

		       int selectedRow = _namespTable.getSelectedRow();
		    }
		});

		// Any model change while a row is selected runs updateOntology, which registers the new
		// abbreviation and URI pair from that row.
		_dModel.addTableModelListener(new TableModelListener(){
		    public void tableChanged(TableModelEvent e) {
		        	int currentRow = _namespTable.getSelectedRow();

		        		if(currentRow >= 0  && _mainServicesMap != null )
		        			updateOntology();
		    }
		});

		// Appends a blank abbreviation/URI row for the user to fill in; updateOntology ignores the
		// row until its URI is non-empty.
		JButton addAbbrButton = new JButton("Add Abbr/URI");
		gbc_tree.gridx = 0;
		gbc_tree.gridy = 4;
		gbc_tree.insets = new Insets(5, 50, 5, 50);
		gbc_tree.weightx = 0.1;
		gbc_tree.fill = GridBagConstraints.HORIZONTAL;
		gbc_tree.anchor = GridBagConstraints.CENTER;
		leftTopSidePanel.add( addAbbrButton, gbc_tree );

		addAbbrButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				Vector tmpVector = new Vector();
				tmpVector.addElement("");
				tmpVector.addElement("");
				_namespTableVector.addElement(tmpVector);
				_dModel.fireTableDataChanged();
			}
		});

		GridBagConstraints gbcBottomLeft = new GridBagConstraints();
		_operLabel = new JLabel("Operations");

		gbcBottomLeft.gridx = 0;
		gbcBottomLeft.gridy = 0;
		gbcBottomLeft.insets = new Insets(5, 5, 5, 5);
		gbcBottomLeft.weightx = 0.1;
		gbcBottomLeft.fill = GridBagConstraints.HORIZONTAL;
		gbcBottomLeft.anchor = GridBagConstraints.NORTHWEST;
		leftBottomSidePanel.add(_operLabel,gbcBottomLeft);

		_anotButton = new JButton("Add Anotations and XSL files");
		gbcBottomLeft.gridx = 1;
		gbcBottomLeft.gridy = 0;
		gbcBottomLeft.insets = new Insets(5, 50, 5, 5);
		gbcBottomLeft.weightx = 0.1;
		gbcBottomLeft.fill = GridBagConstraints.HORIZONTAL;
		gbcBottomLeft.anchor = GridBagConstraints.EAST;
		leftBottomSidePanel.add(_anotButton,gbcBottomLeft);
		_anotButton.setEnabled(true);

		_opListModel = new DefaultListModel<String>();
		_opList = new JList<String>(_opListModel);

		JScrollPane opListScrollPane = new JScrollPane(_opList);
		gbcBottomLeft.fill = GridBagConstraints.BOTH;
		gbcBottomLeft.anchor = GridBagConstraints.CENTER;
		gbcBottomLeft.insets = new Insets(5, 5, 5, 5);
		gbcBottomLeft.gridx = 0;
		gbcBottomLeft.gridy = 1;
		gbcBottomLeft.gridwidth = 2;
		gbcBottomLeft.weightx = 0.5;
		gbcBottomLeft.weighty = 0.5;
		leftBottomSidePanel.add(opListScrollPane,gbcBottomLeft);

		// Skips intermediate adjusting events. A null value means the selection was cleared, as
		// happens when the list model is emptied, and is skipped too.
		_opList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
		        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		        if (e.getValueIsAdjusting()){
		        	return;
		        }

		        String operName = (String)_opList.getSelectedValue();
		        if(operName != null) {
		        	handleOperationSelection(operName);
		        }
			}
		});

		// Starts annotation and XSL generation for the selected tree node.
		_anotButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				String serviceName =  _urlsComboBoxModel.getSelectedItem().toString();
				getAnnotations();
			}
		});


		// end of bottom left panel components
		// begin middle bottom center panel
		GridBagConstraints gbcMiderright = new GridBagConstraints();
		_actLabel = new JLabel("Action Name:");

		gbcMiderright.gridx = 0;
		gbcMiderright.gridy = 2;
		gbcMiderright.insets = new Insets(5, 5, 5, 5);
		gbcMiderright.weightx = 0.1;
		gbcMiderright.fill = GridBagConstraints.HORIZONTAL;
		gbcMiderright.anchor = GridBagConstraints.NORTHWEST;
		leftBottomSidePanel.add(_actLabel,gbcMiderright);

		_actTextField = new JTextField();
		_actTextField.setText("");
		_actTextField.setEditable(true);
		gbcMiderright.fill = GridBagConstraints.HORIZONTAL;
		gbcMiderright.anchor = GridBagConstraints.CENTER;
		gbcMiderright.insets = new Insets(5, 5, 5, 5);
		gbcMiderright.gridx = 1;
		gbcMiderright.gridy = 2;
		gbcMiderright.weightx = 0.9;
		leftBottomSidePanel.add(_actTextField,gbcMiderright);
		GridBagConstraints gbcSupla = new GridBagConstraints();
		_sactLabel = new JLabel("Super Action Name:");

		gbcSupla.gridx = 0;
		gbcSupla.gridy = 3;
		gbcSupla.insets = new Insets(5, 5, 5, 5);
		gbcSupla.weightx = 0.1;
		gbcSupla.fill = GridBagConstraints.HORIZONTAL;
		gbcSupla.anchor = GridBagConstraints.NORTHWEST;
		leftBottomSidePanel.add(_sactLabel,gbcSupla);

		_supActTextField = new JTextField();
		_supActTextField.setText("");
		_supActTextField.setEditable(true);
		gbcSupla.fill = GridBagConstraints.HORIZONTAL;
		gbcSupla.anchor = GridBagConstraints.CENTER;
		gbcSupla.insets = new Insets(5, 5, 5, 5);
		gbcSupla.gridx = 1;
		gbcSupla.gridy = 3;
		gbcSupla.weightx = 0.9;
		leftBottomSidePanel.add(_supActTextField,gbcSupla);

		 // One listener shared by the action, super-action and logical-URL fields. Only insertions
		 // schedule an update; removals do nothing, and attribute changes only print the text.
		 DocumentListener myDocumentListener = new DocumentListener(  ) {

			 public void changedUpdate( DocumentEvent documentEvent ) {
             System.out.println ( "changed text: " +  _actTextField.getText() ) ;
			 }
			 public void insertUpdate( DocumentEvent documentEvent ) {

            	 String strValue = "";

            	 // The debounce timer is keyed by the selected node's text, so a tree node must be
            	 // selected when text is inserted.
            	 Object sel = _servicesTree.getLastSelectedPathComponent();
            	 strValue = sel.toString();
            	 // A timer still running for this node is told to wait another 500 ms. Otherwise a
            	 // new timer replaces any finished one in the map and starts. For example, keys
            	 // typed at 0 and 300 ms share one timer.
            	 TimerThread timer = _threadsMap.get( strValue );
            	 if(timer != null && timer.isAlive())
            		 timer._reset = true;
            	 else {
            		 timer = new TimerThread();
            		 _threadsMap.put( strValue, timer );
            		 timer.start();
            	 }

			 }
			 public void removeUpdate( DocumentEvent documentEvent ) {
			 }
		 };

		_actTextField.getDocument().addDocumentListener(myDocumentListener);
		// Each completer receives the values of _columnSelected and _rowSelected at construction
		// time as plain ints. The field ends up holding the completer of the super-action field.
		_textAutoCompleter = new TextAutoCompleter(_actTextField,false,_mainServicesMap,_ontologyRepMap,this._columnSelected,this._rowSelected,this);

		_supActTextField.getDocument().addDocumentListener(myDocumentListener);
		_textAutoCompleter = new TextAutoCompleter(_supActTextField,false,_mainServicesMap,_ontologyRepMap,this._columnSelected,this._rowSelected,this);

		// Editing the logical URL also schedules an update, which copies the field into the
		// selected ServicesObject.
		_logicalTextField.getDocument().addDocumentListener(myDocumentListener);

		// begin second column and second row panel
		GridBagConstraints gbcMidSecond = new GridBagConstraints();

		_colNames = new Vector(4);
		_colNames.addElement("WSDLParams");
		_colNames.addElement("WSDLType");
		_colNames.addElement("OWLPropValue");
		_colNames.addElement("OWLPropRange");

		_wsdlTableVector = new Vector<Object>();

		_wsdlTableModel = new WsdlDataTableModel(_wsdlTableVector,_colNames);
		// Only the OWL property (column 2) and range (column 3) cells can be edited; the WSDL name
		// and type columns are read-only.
		_wsdlTable = new JTable(_wsdlTableModel) {

				/*
				 * (non-Javadoc)
				 *
				 * @see javax.swing.JTable#isCellEditable(int, int)
				 */
				@Override
				public boolean isCellEditable(int row, int column) {
					if (column == 2 || column == 3) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				protected JTableHeader createDefaultTableHeader() {
					// The header tooltip maps the view column under the mouse to its model index,
					// so tooltips stay with their columns when the user drags columns into a new
					// order.
					return new JTableHeader(columnModel) {
						@Override
						public String getToolTipText(MouseEvent e) {
							String tip = null;
							Point p = e.getPoint();
							int index = columnModel.getColumnIndexAtX(p.x);
							int realIndex = columnModel.getColumn(index).getModelIndex();
							return _columnToolTips[realIndex];
						}
					};
				}
		};

		_wsdlTable.setCellSelectionEnabled(false);
		_wsdlTable.setShowGrid(true);
		_wsdlTable.setShowHorizontalLines(true);
		_wsdlTable.setShowVerticalLines(true);
		_wsdlTable.setColumnSelectionAllowed(false);
		_wsdlTable.setRowSelectionAllowed(true);

		// Only the two WSDL columns get a preferred width of 50; the OWL columns keep the default
		// width.
		for(int i = 0; i < 2; i++) {
			TableColumn aColumn = _wsdlTable.getColumnModel().getColumn(i);
			if(i ==0 ||i == 1)
				aColumn.setPreferredWidth(50);
			else
				aColumn.setPreferredWidth(75);
		}

		// As in the namespace table, a pending edit is committed when focus leaves, which fires
		// the model listener below.
		_wsdlTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		JScrollPane wsdlScrollPane = new JScrollPane( _wsdlTable );

		gbcMidSecond.gridx = 0;
		gbcMidSecond.gridy = 0;
		gbcMidSecond.anchor = GridBagConstraints.SOUTH;
		gbcMidSecond.fill = GridBagConstraints.BOTH;
		gbcMidSecond.weightx = 0.5;
		gbcMidSecond.weighty = 0.5;
		gbcMidSecond.gridwidth = 2;
		gbcMidSecond.insets = new Insets(5, 5, 5, 5);

		rightMiddleSidePanel.add(wsdlScrollPane,gbcMidSecond);

		// On a settled selection it records the cell and installs a fresh ParamsTableEditor, so
		// that editor's completer receives this row and column. It then scrolls to and highlights
		// the OWL property name in the ontology text.
		_wsdlTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
		    public void valueChanged(ListSelectionEvent e) {
		        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		        if (e.getValueIsAdjusting()){
		        	return;
		        }

		        if (!lsm.isSelectionEmpty()) {
		        	_rowSelected = _wsdlTable.getSelectedRow() ;
		        	_columnSelected = _wsdlTable.getSelectedColumn();
		        	_wsdlTable.setDefaultEditor(Object.class, new ParamsTableEditor());

		        	// The property name comes from column 2 with any prefix removed: ex:hasPrice
		        	// becomes hasPrice. A value with nothing after the colon, such as ex:, is kept
		        	// whole.
		        	String attrName = _wsdlTable.getValueAt(_rowSelected, 2).toString();
		        	if(attrName.contains(":")){
						String [] splitAttr = attrName.split(":");
							if(splitAttr.length > 1) {
								attrName = splitAttr[1];
							}
		        	}
		        	scrollToFirst(attrName);
		        	underlineEach(attrName);
		        }


		    }
		});

		// After an edit while a row is selected, this writes the table back through updateOntology
		// and then highlights the edited cell value in the regenerated text.
		_wsdlTableModel.addTableModelListener(new TableModelListener(){
		    public void tableChanged(TableModelEvent e) {

		        int currentRow = _wsdlTable.getSelectedRow();
		        int currentCol = _wsdlTable.getSelectedColumn();

		        if(currentRow >= 0  && _mainServicesMap != null ) {
		        	updateOntology();

		        	ServicesObject sObj = _mainServicesMap.get(_serviceCurrentlySelected);
		        	Map impOntMap = sObj._importedOntMap;

			       	// Edits can only land in columns 2 and 3; events reporting the read-only
			       	// columns 0 or 1 stop after the write-back.
			       	if(currentCol ==0 || currentCol ==1)
			       	return;
		        	Vector currentRowVector = _wsdlTableModel.getRowElements(currentRow);

		        	if(currentRowVector.size()>0) {
		        		String attrName = currentRowVector.elementAt(currentCol).toString();

		        		// The prefix is dropped only when it is an abbreviation of the service's
		        		// imported ontologies: with dm registered, dm:price becomes price, while
		        		// foo:price stays whole.
		        		if(attrName.contains(":")){
							String [] splitAttr = attrName.split(":");
								if(splitAttr.length > 1) {
									if(impOntMap.containsKey(splitAttr[0]) && !splitAttr[1].equals(""))
									attrName = splitAttr[1];
								}
			        	}
		        		scrollToFirst(attrName);
		        		underlineEach(attrName);
		        	}
		       }
		   }
		});

		//-------------------------- ontology side------------
		GridBagConstraints gbcOntology = new GridBagConstraints();

		JLabel ontologyLabel = new JLabel("Ontology");

		gbcOntology.gridx = 0;
		gbcOntology.gridy = 0;
		gbcOntology.insets = new Insets(5, 5, 5, 5);
		gbcOntology.weightx = 0.1;
		gbcOntology.fill = GridBagConstraints.HORIZONTAL;
		gbcOntology.anchor = GridBagConstraints.NORTHEAST;
		rightSidePanel.add( ontologyLabel, gbcOntology );

		JButton saveButton = new JButton("Save Ontology");
		gbcOntology.gridx = 1;
		gbcOntology.gridy = 0;
		gbcOntology.insets = new Insets(5, 50, 5, 5);
		gbcOntology.weightx = 0.1;
		gbcOntology.fill = GridBagConstraints.HORIZONTAL;
		gbcOntology.anchor = GridBagConstraints.EAST;
		rightSidePanel.add( saveButton, gbcOntology );

		_rightTextArea = new JTextArea();
		JScrollPane rightScrollPane = new JScrollPane( _rightTextArea );
		gbcOntology.anchor = GridBagConstraints.NORTHEAST;
		gbcOntology.fill = GridBagConstraints.BOTH;
		gbcOntology.gridx = 0;
		gbcOntology.gridy = 1;
		gbcOntology.gridwidth = 2;
		gbcOntology.insets = new Insets(5, 5, 5, 5);
		gbcOntology.weightx = 1.0;
		gbcOntology.weighty = 1.0;
		rightSidePanel.add( rightScrollPane, gbcOntology );

		// Save writes the current ontology text to an .owl file the user chooses.
		saveButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				saveWsdlToFile();
			}
		});

		// Closing the window disposes the frame and ends the process with status 1.
		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
				System.exit(1);
			}
		};
		addWindowListener(wl);
	}

			public void scrollToFirst(String valueToUnderline) {
				String allContent = _rightTextArea.getText();
				int count = _rightTextArea.getLineCount(), i = 0;

				for (i = 0; i < count; i++) {

					try {
						int start = _rightTextArea.getLineStartOffset(i);

						// Each line is tested on its own, so a value split across two lines is not
						// found.
						String test = allContent.substring(start, _rightTextArea.getLineEndOffset(i))
								;

						if (test.contains(valueToUnderline)) {
							_rightTextArea.setCaretPosition(start);
							break;

						}

					} catch (Exception h) {
						h.printStackTrace();
					}
				}
			}


	/**
	 * Hands the term to WordSearcher, which marks its occurrences in the ontology text.
	 */
	public void underlineEach(String str) {
	    WordSearcher searcher = new WordSearcher( _rightTextArea);
	    searcher.search( str );
	}



	/**
	 * Method getWebServicesData.
	 * @param serviceName String
	 * @return TreeFileObject
	 */
	protected TreeFileObject getWebServicesData( String serviceName ) {
		// Gets the service's address from the listing map built by displaySegments, downloads the
		// WSDL and copies it into the working file, because the parser reads from that file.
		String urlString = _webServHashtable.get( serviceName );

	    ParseWithDOM parser = new ParseWithDOM();
	    String content = parser.getStreamByURL( urlString ).toString();
	    // Every loader, and getAnnotations too, overwrites this same relative file in the working
	    // directory, so each parse must be done with it before the next write.
	    String inFileName = "test.xml";

	    try{
	    	BufferedWriter out = new BufferedWriter(new FileWriter(inFileName));
			out.write(content);
			out.close();
	    } catch (Exception oy) {
	    	oy.printStackTrace();
	    }
	    // init parses the WSDL, and the getters below read what that parse collected, so they must
	    // come after it.
	    parser.init(  inFileName, serviceName );


	    Map fileMap = parser.getFileInfo();
	    Map compTypesData = parser.getFileComplexTypeInfo();
	    Map simpleTypesData = parser.getSimpleTypeInfo();
    	TreeFileObject importedXSDObject = parser.getTreeFileObject();

	    // The WSDL record is stored first, under the service name; its children are then loaded as
	    // records of their own.
	    setDataFromFile( fileMap, serviceName, importedXSDObject,"",simpleTypesData );

	    ArrayList innerArrList = importedXSDObject._listOfChildren;

	    if( innerArrList.size() > 0 ) {
	    	Iterator itInner = innerArrList.iterator();
		    	while( itInner.hasNext() ) {
		    		String fileName = itInner.next().toString();

		    		// Children naming an .xsd are downloaded and stored under the full child
		    		// entry; a child named Inner Classes stores the WSDL's complex types as a
		    		// separate record.
		    		if(fileName.contains(".xsd")) {
		    			getWebServicesXSDData(fileName);
		    		}
		    		else if( fileName.equals("Inner Classes") && !compTypesData.isEmpty() ){
		    			System.out.println("****compTypesData is not empty");
		    			// The arguments make Inner Classes the record key and the WSDL name the
		    			// inner class name, which setDataFromFile then uses as the super name of
		    			// every inner class.
		    			getComplexTypesData( compTypesData, "Inner Classes", importedXSDObject, serviceName );
		    		}
		    	}
	    }

	    return importedXSDObject;
	}

	/**
	 * Stores a parsed complex-type map as its own record, with no simple types. Both callers pass
	 * the same key, so a later WSDL's inner classes replace an earlier one's.
	 */
	protected void getComplexTypesData(Map<String, Map> compTypesData, String serviceName, TreeFileObject importedXSDObject, String parentClassName ) {
		Map emptyMap = new HashMap();
		setDataFromFile( compTypesData, serviceName, importedXSDObject, parentClassName, emptyMap );
	}
	/**
	 * Like getWebServicesData, but for one schema: init2 does the XSD parse, and the record is
	 * keyed by the full child entry that _xsdFileHashtable maps labels back to.
	 */
	protected void getWebServicesXSDData( String fileName ) {
	    ParseWithDOM parser = new ParseWithDOM();
	    String content = parser.getStreamByURL( fileName ).toString();

	    String inFileName = "test.xml";
	    try{
	    	BufferedWriter out = new BufferedWriter(new FileWriter(inFileName));
			out.write(content);
			out.close();
	    } catch (Exception oy) {
	    	oy.printStackTrace();
	    }

	    parser.init2( inFileName, fileName );
	    Map fileMap = parser.getFileInfo();
	    Map simpleTypesData = parser.getSimpleTypeInfo();

	    TreeFileObject importedXSDObject = parser.getTreeFileObject();

	    setDataFromFile( fileMap, fileName, importedXSDObject,"",simpleTypesData );
	}

	/**
	 * Parses a local file taken from _fileTable, choosing the WSDL or XSD parse by name, stores
	 * the result through setDataFromFile, and returns the parsed tree object. Names with neither
	 * extension return null.
	 */
	protected TreeFileObject getFileServicesData( String serviceName ) {
		StringBuffer buffer = null;
		ParseWithDOM parser = null;
		TreeFileObject importedXSDObject = null;

		Map fileMap = null;
		Map simpleTypesData = null;

		// A name containing .wsdl is parsed as WSDL even if it also contains .xsd.
		if( serviceName.contains(".wsdl")) {
		    File file = _fileTable.get(serviceName);
		    parser = new ParseWithDOM();
		    buffer = parser.getFileBufStream( file );
		    String content = buffer.toString();

		    String inFileName = "test.xml";
		    try{
		    	BufferedWriter out = new BufferedWriter(new FileWriter(inFileName));
				out.write(content);
				out.close();
		    } catch (Exception oy) {
		    	oy.printStackTrace();
		    }

			parser.init(  inFileName, serviceName );
		    fileMap = parser.getFileInfo();
			simpleTypesData = parser.getSimpleTypeInfo();

		    importedXSDObject = parser.getTreeFileObject();
		    // No tree object means nothing usable was parsed; the caller stops loading when it
		    // gets null.
		    if( importedXSDObject == null )
				return null;
		    Map compTypesData = parser.getFileComplexTypeInfo();

		    ArrayList innerArrList = importedXSDObject._listOfChildren;

		    if( innerArrList.size() > 0 ) {
		    	Iterator itInner = innerArrList.iterator();

			    	while( itInner.hasNext() ) {
			    		String inFName = itInner.next().toString();

			    		// On this path the inner classes are stored before the WSDL record itself.
			    		if( inFName.equals("Inner Classes") && !compTypesData.isEmpty() ){
			    			System.out.println("****compTypesData is not empty");
			    			getComplexTypesData( compTypesData, "Inner Classes", importedXSDObject, serviceName );
			    		}
			    	}
		    }

		    setDataFromFile( fileMap, serviceName, importedXSDObject,"",simpleTypesData );
		}
		else if(serviceName.contains(".xsd")) {
		    File file = _fileTable.get(serviceName);
		    parser = new ParseWithDOM();
		    buffer = parser.getFileBufStream( file );
		    String content = buffer.toString();
		    String inFileName = "test.xml";

		    try{
		    	BufferedWriter out = new BufferedWriter(new FileWriter(inFileName));
				out.write(content);
				out.close();
		    } catch (Exception oy) {
		    	oy.printStackTrace();
		    }

			parser.init2(  inFileName, serviceName );
		    fileMap = parser.getFileInfo();
			simpleTypesData = parser.getSimpleTypeInfo();

		    importedXSDObject = parser.getTreeFileObject();

		    setDataFromFile( fileMap, serviceName, importedXSDObject, "", simpleTypesData );
		}
		else {
			System.out.println("No web service file");
		}
		return importedXSDObject;
	}

	/**
	 * Turns one parse result into a ServicesObject. It derives the logical URL and base class and
	 * seeds the namespace map with the base ontology and one prefix per child schema. It then
	 * builds an OperationsObject with its ParametersObject for each root key of fileMap, and
	 * finally stores the record under serviceName, replacing any earlier one.
	 */
	protected void setDataFromFile( Map<String, Map> fileMap, String serviceName, TreeFileObject importedTreeObject,
			String innerClassName, Map<String, Vector> simpleTypesData) {
		Object attrType = null;
		Object metaType = null;
		Object fileAttrType = null;

		Map operationsMap = new Hashtable();
		Map paramMap = new Hashtable();
		Map namespaceTableMap = new Hashtable();
		String xmlnsString = "";

		// Logical URLs are built on a fixed services base address.
		String logicalString = "http://kb.example/services/";
		String shortName = "";
		String serviceShortName = "";

		// split takes a regular expression, so the dot matches any character; orders.wsdl still
		// yields orders, giving a URL ending in orders.owl. A local types.xsd gives one ending in
		// typesData.owl, and any other name is used whole.
		if( serviceName.contains(".wsdl") ) {
			String[] shortSplit = serviceName.split(".wsdl");

			if( shortSplit.length > 0 )
				serviceShortName = shortSplit[0].toString();

			logicalString = logicalString + serviceShortName + ".owl" ;

		}
		else if( serviceName.contains(".xsd") &&  !_usingWebServices ) {
			String[] shortSplit = serviceName.split(".xsd");
			if( shortSplit.length > 0 ) {
				shortName = shortSplit[0];
			}
			logicalString = logicalString + shortName + "Data" +".owl" ;

		}
		else {
			logicalString = logicalString + serviceName +".owl" ;
		}


		String superClassName = "";
		String actionName = "";
		String lastOntologyURL = "";

		// Schema records are also registered as XSDObject entries that share these same operation
		// and namespace map instances. The rest of this method fills those maps, so the XSDObject
		// sees their final contents.
		if(serviceName.contains(".xsd")) {
			XSDObject xsdObj =
				new XSDObject(serviceName,logicalString,operationsMap,namespaceTableMap);
			_xsdObjList.add(xsdObj);

			superClassName = "KaosEntity";
			lastOntologyURL = "http://kb.example/Entity.owl";
		}
		else {
			superClassName = "KaosAction";
			lastOntologyURL = "http://kb.example/Action.owl";
		}

		// Each namespace map starts with the base class name mapped to its base ontology address.
		namespaceTableMap.put(superClassName,lastOntologyURL);

		String tmpLetter = "";
		String endString = "";

		ArrayList innerArr = importedTreeObject._listOfChildren;

		if( innerArr.size() > 0 ) {
	    	Iterator itInner = innerArr.iterator();

		    	while( itInner.hasNext() ) {
		    		String fileName = itInner.next().toString();

		    		if(fileName.contains(".xsd")) {
		    			String[] splitName = fileName.split(".xsd");
		    			String shortFileName = splitName[0];
		    			// Each child schema gets the prefix dm plus its first character, so
		    			// types.xsd gives dmt. Two children starting with the same character share
		    			// a prefix, and the later one's address replaces the earlier one's.
		    			tmpLetter = "dm" +fileName.substring(0,1);

		    			if(_usingWebServices)
		    				endString = shortFileName + "Data" + ".owl";
		    			else
		    				endString = "http://kb.example/services/"+  shortFileName + "Data" +".owl" ;

		    			namespaceTableMap.put(
			    				tmpLetter,endString);
		    		}
		    		else if( fileName.equals("Inner Classes") ){
		    			endString = shortName + "Data" + ".owl" ;
		    		}
		    	}
		}

		Set fileMapSet = fileMap.keySet();
		Iterator fileMapIt = fileMapSet.iterator();

		String sActValue = "";
		String sSupActValue = "";

		// Each root key is one operation (WSDL) or type (XSD); its attribute map is flattened into
		// parallel name, type, min and max vectors.
		while( fileMapIt.hasNext() ) {
			String rootKey = fileMapIt.next().toString();
		    Map attributeMap = fileMap.get(rootKey);

		    Vector attributeNameVector = new Vector();
		    Vector attributeTypeVector = new Vector();
		    Vector ontoMinVector = new Vector();
		    Vector ontoMaxVector = new Vector();
		    String extnConstructName = "";

		    // A key with no attributes gets one placeholder name and type but no min or max entry,
		    // so these vectors can differ in length.
		    if(attributeMap.size() == 0) {
		    	attributeNameVector.addElement("NoAttribute");
		    	attributeTypeVector.addElement("NoType");
		    }

		    Set set = attributeMap.keySet();
		    Iterator pit = set.iterator();

		    while( pit.hasNext() ) {
		    	Object key = pit.next();
			    Vector attrVector = (Vector)attributeMap.get(key);
			    Enumeration col = attrVector.elements();

			    while (col.hasMoreElements()) {
			    	ElementObject eObj = (ElementObject)col.nextElement();

			    	// For referenced elements, tns:Address becomes name hasAddress and type
			    	// Address. With another prefix in a schema, ns:Price in catalog.xsd becomes
			    	// name nsc:Price and type Price; in a WSDL the name is Price and the type
			    	// stays ns:Price. A reference with nothing after the colon adds nothing.
			    	if(eObj._ref.contains(":")) {
			    		String seperator = ":";
			    		String attrString = eObj._ref;
			    		String[] splitAttr = attrString.split(seperator);

			    		if( splitAttr.length > 1 ) {
			    			String attrTypeString = splitAttr[0]; // namespace prefix
				    		String nameTypeString = splitAttr[1]; // local type name
				    		if(attrTypeString.equals("tns")) {
				    			attributeNameVector.addElement("has"+nameTypeString);
								attributeTypeVector.addElement(nameTypeString);
				    		}
				    		else {
				    			if( serviceName.contains(".xsd") ) {
				    				String xsdShortName = serviceName.split(".xsd")[0];
				    				String prefix = attrTypeString + xsdShortName.substring(0,1);

									attributeNameVector.addElement(prefix + seperator + splitAttr[1]);
									attributeTypeVector.addElement(splitAttr[1]);
								}
				    			else {
				    				attributeTypeVector.addElement(eObj._ref);
				    				attributeNameVector.addElement(nameTypeString);
				    			}
				    		}

			    			// An unbounded occurrence limit is stored as an empty string; other
			    			// limits are copied as written.
			    			if(eObj._minOccur.equals("unbounded"))
			    			{
			    				String ws = "";
					    		ontoMinVector.addElement(ws);
			    			}
			    			else
			    				ontoMinVector.addElement(eObj._minOccur);

			    			if(eObj._maxOccur.equals("unbounded"))
			    			{
			    				String ws = "";
					    		ontoMaxVector.addElement(ws);
			    			}
			    			else
			    				ontoMaxVector.addElement(eObj._maxOccur);

			    		}
			    	}
			    	else if( eObj._ref.equals("NoCT")) {
			    		attributeNameVector.addElement("NoAttribute");
						attributeTypeVector.addElement("NoCT");
						extnConstructName = eObj._type;
			    	}
			    	else {
			    			attributeNameVector.addElement(eObj._name);
			    			attributeTypeVector.addElement(eObj._type);

			    			if(eObj._minOccur.equals("unbounded"))
			    			{
			    				String ws = "";
					    		ontoMinVector.addElement(ws);
			    			}
			    			else
			    				ontoMinVector.addElement(eObj._minOccur);

			    			if(eObj._maxOccur.equals("unbounded"))
			    			{
			    				String ws = "";
					    		ontoMaxVector.addElement(ws);
			    			}
			    			else
			    				ontoMaxVector.addElement(eObj._maxOccur);
			    	}

			    }
		    }

			// The same name and type vectors fill both the WSDL and the OWL slots, so the two
			// start out identical. updateOntology later replaces the OWL vectors with new ones
			// instead of editing them, which leaves the WSDL side as parsed.
			ParametersObject pObj = new ParametersObject(attributeNameVector,attributeTypeVector,attributeNameVector,
					attributeTypeVector,ontoMinVector,ontoMaxVector,new Vector());
			// paramMap is shared by every operation of this service and keyed by root key, so each
			// OperationsObject can reach all of the service's parameters.
			paramMap.put( rootKey, pObj );

			// GetQuote gets the action name GetQuoteAction, while a key already containing Action,
			// such as RunAction, is kept as it is.
			if( rootKey.contains("Action") )
				sActValue = rootKey;
			else
				sActValue = rootKey + "Action";

			// For the super name, an extension base wins. Otherwise orders.wsdl gives
			// ordersAction, a web-mode schema gives the second '='-separated segment of its entry,
			// and a local types.xsd gives types. An Inner Classes record gives the parent WSDL
			// name, and any other key is used as is.
			if( serviceName.contains(".wsdl") ) {

				if( !extnConstructName.equals("") )
					sSupActValue = extnConstructName;
				else {
					String[] splitSuper = serviceName.split(".wsdl");
					sSupActValue = splitSuper[0] + "Action";
				}
			}
			else if( serviceName.contains(".xsd") &&  _usingWebServices ) {
				if( !extnConstructName.equals("") )
					 sSupActValue = extnConstructName;
				 else {
					 String[]splitSuper = serviceName.split("=");
					 sSupActValue = splitSuper[1] ;
				 }
			}
			else if( serviceName.contains(".xsd") ) {
				if( !extnConstructName.equals("") )
					 sSupActValue = extnConstructName;
				 else {
					 String[]splitSuper = serviceName.split(".xsd");
					 sSupActValue = splitSuper[0];
				 }
				}
			else if( serviceName.contains("Inner Class") ) {
				if( innerClassName.equals("") )
					sSupActValue = serviceName;
				else
					sSupActValue = innerClassName;
			}
			else {
				sSupActValue = serviceName;
			}

			OperationsObject oProps = new OperationsObject( rootKey, sActValue, sSupActValue, paramMap,"" );
			operationsMap.put( rootKey, oProps );
		}

		ServicesObject superServiceObj = new ServicesObject(
				serviceName,logicalString,namespaceTableMap,
				operationsMap,importedTreeObject,superClassName,lastOntologyURL,simpleTypesData);

		_mainServicesMap.put( serviceName, superServiceObj );
	}

	/**
	 * Loads the base ontology for the selection (entity for .xsd names, action otherwise) into a
	 * new repository, stored in _ontologyRepMap under the base class name and replacing the
	 * previous one. On failure a message is shown and an empty repository is stored under NoData;
	 * the base class entry stays as it was.
	 */
	protected void getOntologyRepDefInstances( String serviceName ) {
		String superClassName = "";
		String lastOntologyURL = "";

        String tmpLetter = "";
		String endString = "";

		if(serviceName.contains(".xsd")) {
			superClassName = "KaosEntity";
			lastOntologyURL = "http://kb.example/Entity.owl";
		}
		else {
			superClassName = "KaosAction";
			lastOntologyURL = "http://kb.example/Action.owl";
		}

		OntologyService ontologyService = null;
		try{
			ontologyService = new JTPOntologyRepository(false);
	        ontologyService.loadOntology( lastOntologyURL, false );
	        _ontologyRepMap.put(superClassName,ontologyService);
		}catch (Exception ee) {

			JOptionPane.showMessageDialog(new JFrame(),"Unknown Loaded Ontology: "+ lastOntologyURL);
			ontologyService = new JTPOntologyRepository(false);
			_ontologyRepMap.put("NoData",ontologyService);
			ee.printStackTrace();
		}
	}

	/**
	 * Returns the first character of the child schema whose operations include rangeKey, or an
	 * empty string if none does; with several matches the last child wins. For example, if Price
	 * is defined in types.xsd the result is t, which after dm rebuilds the dmt prefix
	 * setDataFromFile gave that schema.
	 */
	public String findXSDFileForRange(ServicesObject sObj,String rangeKey) {
		String xsdLetter = "";
		Map wsdlXSDMap = null;

		ArrayList arrLi = sObj._treeObject._listOfChildren;

		if( arrLi.size() > 0 ) {
	    	Iterator itLi = arrLi.iterator();

		    	while( itLi.hasNext() ) {
		    		String fileName = itLi.next().toString();
		    		// In web mode the child entry is matched against XSDObject names, and its
		    		// label after '=' supplies the letter; locally the child's own record is
		    		// looked up.
		    		if( _usingWebServices ) {
		    			for(int x=0; x < _xsdObjList.size();x++) {
		    				XSDObject xsdObj = (XSDObject)_xsdObjList.get(x);

		    				if( xsdObj._serviceName.equals(fileName)) {
		    					wsdlXSDMap = xsdObj._allOperationsMap;

		    					fileName = fileName.split("=")[1];
		    					break;
		    				}
		    			}
		    		}
		    		else {
		    			ServicesObject compSObj = _mainServicesMap.get(fileName);
		    			if(compSObj != null)
		    				wsdlXSDMap = compSObj._operationsMap;
		    		}
		    		if( wsdlXSDMap != null ) {
		    			Set wsdlOpSet = wsdlXSDMap.keySet();
		    			Iterator opIt = wsdlOpSet.iterator();
	    				while( opIt.hasNext() ) {
	    					String key = (String)opIt.next();

	    					if( key.equals(rangeKey))
	    						xsdLetter = (fileName).substring(0,1);
	    				}
		    		}
	    		}
		    }

		return xsdLetter;
	}

	/**
	 * Shows the source dialog and clears the previous listing and combo entries. On OK it rebuilds
	 * the tree and _mainServicesMap from MIB modules, a web listing or local files, then expands
	 * everything and selects the first row.
	 */
	protected void displayServicesDialog() {
		RequestServicesDialog serviceDlg = new RequestServicesDialog();
		serviceDlg.setVisible( true );

		if(!_webServHashtable.isEmpty())
			_webServHashtable.clear();

		_urlsComboBoxModel.removeAllElements();
		// JTree.removeAll removes child components, not tree nodes; the nodes are cleared by
		// replacing the model root below.
		_servicesTree.removeAll();
		_namespTable.removeAll();

		// No reload happens while a tree selection is still being processed.
		if(_bChangingServiceSelected)
			return;

		int rVal = serviceDlg.showDialog();

		if( rVal == OK_SELECTED ) {
			_opListModel.removeAllElements();
			_servicesTree.removeAll();
			_rightTextArea.setText("");
			_wsdlTableVector.removeAllElements();
			_wsdlTable.removeAll();
			_namespTable.removeAll();


            // A fresh root drops every previous service node, and nodeStructureChanged later makes
            // the view reread the tree.
            _treeModel.setRoot(null);
            _servicesTree.removeAll();
            _rootTree = new DefaultMutableTreeNode("");
            _treeModel.setRoot(_rootTree);

			// MIB source: each MIB, in name order, gets a node and its combo path, and the modules
			// MIBFilesParser returns are merged into the cleared _mainServicesMap by module name.
			if( serviceDlg.isMibFileSelected() ) {

				_anotButton.setEnabled(false);
				_fileTable = serviceDlg.getListOfFiles();
				_fileType = "mib";
				_loader = serviceDlg.getMibLoaderFromDlg();
				_usingMibFiles = true;
				if(_mainServicesMap.size()>0)
					_mainServicesMap.clear();
				Map mibList = serviceDlg.getListOfMibFiles();
				Vector keyList = new Vector(mibList.keySet());
				Collections.sort(keyList);

				for(String s : (Vector<String>)keyList) {
					_urlsComboBoxModel.addElement(_fileTable.get(s).getAbsolutePath());

					Mib mib = (Mib)mibList.get(s);
				    DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				    		mib.getName()
				    );
					_rootTree.add( node);

					MIBFilesParser builder = new MIBFilesParser(mib);
					Map fileMap = builder.init();
					for(String moduleName : (Set<String>)fileMap.keySet()) {
						ServicesObject sObj = (ServicesObject)fileMap.get(moduleName);
						_mainServicesMap.put(moduleName,sObj);
					}

					_servicesTree.expandRow(0);
					_treeModel.nodeStructureChanged(_rootTree);



					expandTreeNodes( _servicesTree, _rootTree );
				}
			}
			else if( serviceDlg.isWebServiceSelected() ) { //-----------------ws-------
				_usingMibFiles = false;
				_anotButton.setEnabled(true);
				_servicesTree.removeAll();
				_treeScrollPane.getViewport().setView( _servicesTree);

				_usingWebServices = serviceDlg.isWebServiceSelected();

				String wsdlLocation = serviceDlg.getURLStringFromDialog();
				_urlsComboBoxModel.addElement(wsdlLocation);
				getParserServices( wsdlLocation );

				Set wsdlSet = _webServHashtable.keySet();
				Iterator wsIt = wsdlSet.iterator();

				while( wsIt.hasNext() ) {
					String sKey = (String)wsIt.next();

					// Keys containing xsd or sts get no node in this loop; schemas are loaded as
					// children of a WSDL.
					if(sKey.contains("xsd") || sKey.contains("sts"))
						continue;
					// add wsdl to the tree.
				    TreeFileObject importedXSDObject = getWebServicesData(sKey);

				    DefaultMutableTreeNode node = new DefaultMutableTreeNode( sKey );
					_rootTree.add( node );

				    if( importedXSDObject == null )
						return;

				    ArrayList arrLi = importedXSDObject._listOfChildren;
				    if( arrLi.size() > 0 ) {
				    	Iterator itLi = arrLi.iterator();
				    	while( itLi.hasNext() ) {
				    		String fileDef = itLi.next().toString();
				    		String[] splitName = fileDef.split("=");
				    		String label = splitName.length > 1 ? splitName[1] : fileDef;

				    		// The child label is the part after '=', or the whole entry when it has
				    		// none. _xsdFileHashtable maps it back to the full key used in _mainServicesMap.
				    		DefaultMutableTreeNode cNode = new DefaultMutableTreeNode( label, true );
				    		node.add(cNode);

				    		// Records label-to-entry pairs so that selection and update code can
				    		// find the record stored under the full entry.
				    		_xsdFileHashtable.put( label, fileDef );
				    	}
				    }
				}
			}
			else { //-----------------------------------------local files-----------
				_usingMibFiles = false;
				_anotButton.setEnabled(true);
				_servicesTree.removeAll();

				_treeScrollPane.getViewport().setView( _servicesTree );
				_usingWebServices = false;
				_fileTable = serviceDlg.getListOfFiles();
				Vector keyList = new Vector(_fileTable.keySet());
				Collections.sort(keyList);

				for(String s : (Vector<String>)keyList) {
					_urlsComboBoxModel.addElement(_fileTable.get(s).getAbsolutePath());
				    DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				    		s
				    );
					if(s.contains(".wsdl")) {
						_rootTree.add( node );

					    TreeFileObject importedXSDObject = getFileServicesData(s);

					    // A WSDL that yields no tree object ends the whole load here, before
					    // expansion and first-row selection.
					    if( importedXSDObject == null )
							return;


					    ArrayList arrLi = importedXSDObject._listOfChildren;
					    if( arrLi.size() > 0 ) {
					    	Iterator itLi = arrLi.iterator();
					    	while( itLi.hasNext() ) {
					    		Object fileDef = itLi.next();
					    		DefaultMutableTreeNode cNode = new DefaultMutableTreeNode( fileDef, true );
					    		node.add(cNode);
					    	}
					    }
					}
					else if(s.contains(".xsd")) {
					 @SuppressWarnings("unused")
					TreeFileObject ob = getFileServicesData(s);
					}
					_servicesTree.expandRow(0);

					_treeModel.nodeStructureChanged(_rootTree);
				}
			}

			// Selecting row 0 fires the tree selection listener, which fills the editors for the
			// first service.
			expandTreeNodes( _servicesTree, _rootTree );
			_servicesTree.setSelectionRow(0);
		}
	}

	/**
	 * Expands the node, then each child recursively, depth first; every node must be a
	 * DefaultMutableTreeNode.
	 */
	public static void expandTreeNodes( JTree tree, TreeNode treeNode ) {
		TreePath ePath = new TreePath( ((DefaultMutableTreeNode)treeNode).getPath() );
	    tree.expandPath( ePath );

	    for( int ii = 0; ii < treeNode.getChildCount(); ii++ ) {
	    	TreeNode cNode = treeNode.getChildAt(ii);
	    	expandTreeNodes( tree, cNode );
	    }
	}

	/**
	 * Fetches the listing page at urlName and records every linked service in _webServHashtable.
	 * The tag type registrations are global to the parser library and let it recognize server-side
	 * markup; PHP short tags are then removed again. A bad or unreachable address shows a warning
	 * and leaves the map empty.
	 */
	public void getParserServices(String urlName) {
		MicrosoftTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister(); // remove PHP short tags
		MasonTagTypes.register();

		Segment sourceCopy = null;
		Source source = null;

		try {
			source = new Source( new URL(urlName) );
		} catch (Exception e) {
	    	JOptionPane.showMessageDialog( new JFrame(),"No Web Service is Running","Invalid Option",JOptionPane.WARNING_MESSAGE);
	    	return;
		}

		if (source!=null) {
			List<? extends Segment> hrefTagsList = source.getAllStartTags( "a href=" );
			displaySegments( hrefTagsList );
		}
	}

	/**
	 * Method displaySegments.
	 * @param tagCollection List<? extends Segment>
	 */
	private void displaySegments(List<? extends Segment> tagCollection) {
		// Takes the text inside the first pair of single quotes in each tag as the link, so <a
		// href='X'> gives X. The map key is the name derived from the link's path, so two links
		// with the same path keep only the later one.
		Iterator it = tagCollection.iterator();

		while (it.hasNext()) {
			Segment seg = (Segment) it.next();
			String strLine = seg.toString();
			String[] strLine2 = strLine.split("'");
			String url = strLine2[1].trim();

			String serviceName = getWebServiceName( url );
			_webServHashtable.put( serviceName, url );
		}
	}

	/**
	 * Method getWebServiceName.
	 * @param URLname String
	 * @return String
	 */
	private String getWebServiceName(String URLname) {
		// Returns the URL path without its leading slash: path /ws/Orders gives ws/Orders. getPath
		// excludes the query, so links that differ only in their query get the same name. A
		// malformed URL returns null.
		URL aURL = null;
		String serviceName = null;

		try {
			aURL = new URL(URLname);
			serviceName = aURL.getPath().substring(1).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serviceName;
	}

	/**
	 * Fills the parameter table and name fields for one operation of the selected node. It finds
	 * the record and operations map by source kind, turns the operation's ParametersObject into
	 * one table row per parameter, and adjusts the names to suit the source kind. Setting the name
	 * fields also schedules a debounced updateOntology through the document listener.
	 */
	protected void handleOperationSelection( String currentOperSelected ) {

		_wsdlTableVector.removeAllElements();
		_wsdlTable.removeAll();
		String serviceNameKey = "";

		String actText = "";
		String supActText = "";
		Map operationsMap = null;
		String serviceOperationKey = _servicesTree.getLastSelectedPathComponent().toString();
		ServicesObject sObj = null;

		// MIB: the node text is the module key; if the logical URL is empty, the field shows a
		// default built from the network MIB base address and the key.
		if( _usingMibFiles ) {//----------------mib file---------------------
			sObj = _mainServicesMap.get( serviceOperationKey );
			operationsMap = sObj._operationsMap;

			if(sObj._logicalURL.length() <= 0 ) {
				String logicalString = "http://kb.example/Computing/Network/mib/"
					+ serviceOperationKey +".owl" ;
				_logicalTextField.setText(logicalString);
			}
			else
				_logicalTextField.setText(sObj._logicalURL);
		}
		else {
			if( serviceOperationKey.contains(".wsdl") ) {
				String[] splitService = serviceOperationKey.split(".wsdl");
				serviceNameKey = splitService[0];

				sObj = _mainServicesMap.get( serviceOperationKey );
				operationsMap = (Map)sObj._operationsMap;

				_logicalTextField.setText(sObj._logicalURL);
			}
			else if( serviceOperationKey.contains(".xsd") && !_usingWebServices ) {
				// get each XSDObject from _xsdObjList.
				sObj = _mainServicesMap.get( serviceOperationKey );
				String[] splitService = serviceOperationKey.split(".xsd");
				serviceNameKey = splitService[0];

				// Local schema: the operations map and logical URL come from the matching
				// XSDObject, whose map is the same instance the record holds.
				for(int x=0; x < _xsdObjList.size(); x++) {
					XSDObject xsdObj = (XSDObject)_xsdObjList.get(x);
					if( xsdObj._serviceName.equals(serviceOperationKey)){
						operationsMap = xsdObj._allOperationsMap;

						_logicalTextField.setText(xsdObj._logicalURL);
						break;
					}
				}
			}
			else {

				// Remaining cases, such as web-mode schema labels and inner classes, map the label
				// back to its full key before the lookup.
				if(!_xsdFileHashtable.isEmpty()&&
						serviceOperationKey.contains(".xsd")) {
					serviceOperationKey = _xsdFileHashtable.get(serviceOperationKey);
				}

				sObj = _mainServicesMap.get( serviceOperationKey );
				operationsMap = (Map)sObj._operationsMap;

				if(sObj._logicalURL.length() <= 0 ) {
					String logicalString = "http://kb.example/services/"
						+ serviceOperationKey +".owl" ;
					_logicalTextField.setText(logicalString);
				}
				else
					_logicalTextField.setText(sObj._logicalURL);
			}
		}

		OperationsObject oObj =
			(OperationsObject)operationsMap.get( currentOperSelected );

		if(oObj == null)
			return;

		String newOperName = oObj._operationName;

		actText = oObj._actionName;
		supActText = oObj._actionSuperClassName;

		Map paramsMap = oObj._paramsMap;
		// Parameters are looked up in the service's shared paramMap by the selected operation
		// name.
		ParametersObject pOObject = (ParametersObject)paramsMap.get( currentOperSelected );

		if(pOObject == null)
			return;

		Vector wsdlParamVector = pOObject._wsdlParam;
		Vector wsdlParamTypeVector = pOObject._wsdlTypes;
		Vector ontParamPropVector = pOObject._owlPropertyName;
		Vector ontParamRangeVector = pOObject._owlPropertyRange;

		if( wsdlParamVector.size() > 0 &&
				wsdlParamTypeVector.size() > 0 ) {

			// The four vectors are read at the same position, so each needs at least as many
			// entries as the name vector. Parameters typed NoCT are placeholders and produce no
			// row.
			for( int x=0; x < wsdlParamVector.size(); x++ ) {
				Vector tmpVector = new Vector();
				if(wsdlParamTypeVector.elementAt(x).equals("NoCT"))
					continue;

				tmpVector.addElement(wsdlParamVector.elementAt(x));

				// Type column: tns:Address shows as Address; a prefix containing x, such as
				// xsd:string, is kept; any other prefix gets the schema letter, so ns:Price found
				// in types.xsd shows as nst:Price.
				if(((String)wsdlParamTypeVector.elementAt(x)).contains(":") )
				{
					String localType = (String)wsdlParamTypeVector.elementAt(x);
					String[] splitService = localType.split(":");

					if(splitService.length > 1) {
						if(splitService[0].equals("tns"))
						{
							localType = splitService[1];
							tmpVector.addElement(localType);
						}
						else if (splitService[0].contains("x"))
						{
							localType =splitService[0] + ":" + splitService[1];
							tmpVector.addElement(localType);
						}
						else {
							String xsdLetter = findXSDFileForRange(sObj,splitService[1]);
							localType = splitService[0] + xsdLetter  + ":" + splitService[1];
							tmpVector.addElement(localType);
						}
					}
				}
				else
					tmpVector.addElement(wsdlParamTypeVector.elementAt(x));

				tmpVector.addElement(ontParamPropVector.elementAt(x));

				// Range column: tns and x-prefixed values stay whole. Otherwise the schema letter
				// is appended unless the prefix already contains it, so dm:Price in types.xsd
				// becomes dmt:Price while dmt:Price stays. With no schema match the empty letter
				// counts as contained, and the value is unchanged.
				if(((String)ontParamRangeVector.elementAt(x)).contains(":") )
				{
					String localType = (String)ontParamRangeVector.elementAt(x);
					String[] splitService = localType.split(":");

					if(splitService.length > 1) {
						if(splitService[0].equals("tns"))
						{
							localType = splitService[0] +":"+ splitService[1];
							tmpVector.addElement(localType);
						}
						else if (splitService[0].contains("x"))
						{
							localType =splitService[0] + ":" + splitService[1];
							tmpVector.addElement(localType);
						}
						else  {
							String xsdLetter = findXSDFileForRange(sObj,splitService[1]);
							String testLetter = splitService[0] ;
							if(testLetter.contains(xsdLetter))
								localType = splitService[0]  + ":" + splitService[1];
							else
								localType = splitService[0] + xsdLetter  + ":" + splitService[1];
							tmpVector.addElement(localType);
						}
					}
				}
				else
					tmpVector.addElement(ontParamRangeVector.elementAt(x));

				if(!tmpVector.isEmpty())
					_wsdlTableVector.addElement(tmpVector);
			}

			// The file extension is cut from the super name, so orders.wsdl gives orders.
			if(supActText.contains(".xsd")) {
				String []tmp = supActText.split(".xsd");
				if(tmp.length > 0) {
					supActText = tmp[0];
				}
			}
			else if(supActText.contains(".wsdl")) {
				String []tmp = supActText.split(".wsdl");
				if(tmp.length > 0)
					supActText = tmp[0];
			}

			// For web sources or a local WSDL node, names are made to contain Action: orders
			// becomes ordersAction, while names already containing Action are kept.
			if(_usingWebServices ) {
				if(!supActText.contains("Action"))
					_supActTextField.setText(supActText+"Action");
				else
					_supActTextField.setText(supActText);

				if(!actText.contains("Action"))
					_actTextField.setText(actText+"Action");
				else
					_actTextField.setText(actText);
			}
			else if( serviceOperationKey.contains(".wsdl") && !_usingWebServices) {
				if(!supActText.contains("Action"))
					_supActTextField.setText(supActText+"Action");
				else
					_supActTextField.setText(supActText);

				if(!actText.contains("Action"))
					_actTextField.setText(actText+"Action");
				else
					_actTextField.setText(actText);
			}

			else {
				// Schema and MIB names drop Action: OrderAction becomes Order. A name that is
				// exactly Action splits into an empty array, so the length guard keeps it as
				// Action.
				if(!supActText.contains("Action"))
					_supActTextField.setText(supActText);
				else {
					String []tmp = supActText.split("Action");
					if(tmp.length > 0)
						supActText = tmp[0] ;

					_supActTextField.setText(supActText);
				}

				if(!actText.contains("Action"))
					_actTextField.setText(actText);
				else
				{
					String []tmp = actText.split("Action");
					if(tmp.length > 0)
						actText = tmp[0];

					_actTextField.setText(actText);
				}
			}
		}

		// Tells the table its rows were replaced, which fires the parameter-table model listener.
		_wsdlTableModel.fireTableDataChanged();
	}

	/**
	 * Writes the UI edits back into the selected service's objects and regenerates the ontology
	 * text. It returns at once while a tree selection is being handled. It is also scheduled from
	 * TimerThread onto the event thread.
	 */
	protected void updateOntology() {

		if(this._bChangingServiceSelected)
			return;

		String serviceOperationKey = "";
		ServicesObject sObj = null;

		// MIB keys are the node texts; in web mode a schema label is mapped to its full key before
		// the lookup.
		if( _usingMibFiles ) {
			serviceOperationKey = _servicesTree.getLastSelectedPathComponent().toString();
			sObj = _mainServicesMap.get( serviceOperationKey );
			updateOntology( sObj );
		}
		else {
			serviceOperationKey = _servicesTree.getLastSelectedPathComponent().toString();

			if(_usingWebServices) {
				if(!_xsdFileHashtable.isEmpty() &&
						serviceOperationKey.contains(".xsd")) {
					serviceOperationKey = _xsdFileHashtable.get(serviceOperationKey);
				}
			}

			sObj = _mainServicesMap.get( serviceOperationKey );
			updateOntology( sObj );
		 }
	}

	/**
	 * Writes the on-screen state back into sObj and its selected operation, then regenerates the
	 * ontology text and highlights the value that changed.
	 */
	protected void updateOntology( ServicesObject sObj ) {
		Map operationsMap = sObj._operationsMap;
		String abbr = "";
		String uri = "";
		//----------namespace table-----------
		Map impTableMap = sObj._importedOntMap;
		// A selected namespace row with a new abbreviation and a non-empty URI is added to the
		// imported map, and its ontology is loaded under that abbreviation for completion. An
		// abbreviation already present keeps its old URI. A failed load leaves the pair in the
		// map, with a message for I/O and reasoning errors.
		int selectedRow = _namespTable.getSelectedRow();
		if( selectedRow >= 0 ) {
			Vector rowVector = _dModel.getRowElements(selectedRow);

			if(!rowVector.isEmpty()){
				abbr = ((String)rowVector.elementAt(0)).trim();
				uri = ((String)rowVector.elementAt(1)).trim();
			}

			if(!impTableMap.containsKey(abbr)&&
					!uri.equals("")) {

				impTableMap.put(abbr,uri);
				try{
					OntologyService ontologyService = new JTPOntologyRepository(false);
			        ontologyService.loadOntology( uri, false );

			        _ontologyRepMap.put(abbr,ontologyService);
			    }catch (IOException ioEe) {
			    	JOptionPane.showMessageDialog(new JFrame(),"Unknown File: " + uri);
			    }
			    catch (OntologyService.ReasoningException rEe) {
			    	JOptionPane.showMessageDialog(new JFrame(),"Reasoning Exception Occured");
			    } catch (DirectoryFailure e) {
				}
			}
		}
		// Without a selected operation, only the namespace change is kept.
		Object operObj = _opList.getSelectedValue();
		if( operObj == null ) {
			return;
		}

		String currentOperSelected = _opList.getSelectedValue().toString();

		OperationsObject oObj =
			(OperationsObject)operationsMap.get( currentOperSelected );

		if( oObj == null )
			return;

		String operationNameValue = oObj._operationName;
		String actionNameValue = oObj._actionName;
        String superClassNameValue = oObj._actionSuperClassName;

		Map paramsMap = oObj._paramsMap;

		ParametersObject pOObject =
			(ParametersObject)paramsMap.get( currentOperSelected );

		if( pOObject == null )
			return;

		Vector ontPropVector = pOObject._owlPropertyName;
		Vector ontRangeVector = pOObject._owlPropertyRange;

		Vector wsdlParamVector = new Vector();
		Vector wsdlParamTypeVector = new Vector();
		Vector _ontPropVector = new Vector();
		Vector _ontRangeVector = new Vector();

		// Rebuilds the four columns from the table rows; rows with fewer than four cells are
		// skipped.
		for( int wRowNum = 0; wRowNum < _wsdlTable.getRowCount(); wRowNum++ ) {

			Vector wRowVector = _wsdlTableModel.getRowElements(wRowNum);

			if( wRowVector.size() >= 4 ) {
				wsdlParamVector.addElement( wRowVector.elementAt(0) );
				wsdlParamTypeVector.addElement( wRowVector.elementAt(1) );
				_ontPropVector.addElement( wRowVector.elementAt(2) );
				_ontRangeVector.addElement( wRowVector.elementAt(3) );
			}
		}

		// New vectors replace the OWL lists only when their contents differ, and the range list is
		// kept if it holds an element equal to tns.
		if( !ontPropVector.equals(_ontPropVector) )
			pOObject._owlPropertyName = _ontPropVector;

		if( !ontRangeVector.equals(_ontRangeVector) &&
				!(pOObject._owlPropertyRange).contains("tns") )
		{
				pOObject._owlPropertyRange = _ontRangeVector;
		}

		paramsMap.put( currentOperSelected, pOObject );
		oObj._paramsMap = paramsMap;

		String actName = "";
		String defaultActText = _actTextField.getText();

		// The action text is stored exactly as typed, prefix included, and also becomes the
		// operation name; the map key stays the name shown in the list.
		if( defaultActText.contains(":")) {
			String[] defActText = defaultActText.split(":");
			actName = defaultActText;
		}
		else
			actName = defaultActText;

		oObj._actionName = actName;
		oObj._operationName = actName;

		String supActText = _supActTextField.getText();
		String superClassName = "";

		// An empty super name falls back to the selected node's text.
		if(supActText.equals("")) {
			supActText = _servicesTree.getLastSelectedPathComponent().toString();
			superClassName = supActText;
		}
		else if( supActText.contains(":")) {
			String[] splitArr = supActText.split(":");
			superClassName = supActText;
		}
		else {
			superClassName = supActText;
		}

		oObj._actionSuperClassName = superClassName;

		sObj._logicalURL = _logicalTextField.getText();
		String serviceKeyVal = "";
			// Key used to rebuild the text; web-mode schema labels map to their full entries.
			serviceKeyVal = _servicesTree.getLastSelectedPathComponent().toString();

			if( _usingWebServices &&
					_usingWebServices ) {
				if(serviceKeyVal.contains(".xsd"))
						serviceKeyVal = _xsdFileHashtable.get(serviceKeyVal);
			}

		String selectedString = _servicesTree.getLastSelectedPathComponent().toString();

		if( selectedString.contains(".wsdl")) {
			_fileType = "wsdl";
		}
		else if(selectedString.contains(".xsd")) {
			_fileType = "xsd";
		}
		OntologyServicesBuilder builder = new OntologyServicesBuilder(_mainServicesMap,_fileType);
		StringBuffer strb = builder.init( serviceKeyVal );
		String ontology = strb.toString();
		_rightTextArea.setText( ontology );

		try {
			int lineStart = _rightTextArea.getLineStartOffset(0);
			_rightTextArea.setCaretPosition(lineStart);
		}
		catch(Exception e2) {
			e2.printStackTrace();
		}

		// Names are adjusted before searching the new text: for local schemas and MIB modules
		// Action is stripped (OrderAction becomes Order), otherwise it is appended (GetQuote
		// becomes GetQuoteAction).
		if( !_usingWebServices &&
				!serviceKeyVal.contains(".wsdl")) {
			if( currentOperSelected.contains("Action") ) {
				String[] splitAction = currentOperSelected.split("Action");
				if( splitAction.length > 0 )
					currentOperSelected = splitAction[0];
			}

			if( operationNameValue.contains("Action") ) {
				String[] splitAction = operationNameValue.split("Action");
				if( splitAction.length > 0 )
					operationNameValue = splitAction[0];
			}
		}
		else {
			if( !currentOperSelected.contains("Action"))
				currentOperSelected = currentOperSelected + "Action" ;

			if( !operationNameValue.contains("Action"))
				operationNameValue = operationNameValue + "Action" ;
		}

		// highlight first element changed.
		if( !supActText.equals(superClassNameValue)) {
			if(supActText.contains(":")) {
				String[] splitVal = supActText.split(":");
				if(splitVal.length > 1) {
					String attrName = splitVal[1];
					scrollToFirst(attrName);
					underlineEach(attrName);
				}
			}
			else {
				scrollToFirst(supActText);
				underlineEach(supActText);
			}
		}
		else {
			if( !actName.equals(actionNameValue)) {
				// scroll to first highlighted value.
				if(actName.contains(":")) {
					String[] splitVal = actName.split(":");
					if(splitVal.length > 1) {
							scrollToFirst(splitVal[1]);
							underlineEach(splitVal[1]);
					}
				}
				else {
					scrollToFirst(actName);
					underlineEach(actName);
				}
			}
			else {
				if( currentOperSelected.equals(operationNameValue)) {
					scrollToFirst(currentOperSelected);
					underlineEach(currentOperSelected);
				}
				else {
					if(operationNameValue.contains(":")) {
						String[] splitVal = operationNameValue.split(":");
						if(splitVal.length > 1) {
							scrollToFirst(splitVal[1]);
							underlineEach(splitVal[1]);
						}
					}
					else {
						scrollToFirst(operationNameValue);
						underlineEach(operationNameValue);
					}
				}
			}
		}
	}

	/**
	 * Adds annotations to the selected service's source and builds its XSL files through
	 * BuildXSLFile. The source text is first copied into the shared working file, and the fields
	 * buffer, serviceType, filePath and serviceFileName carry the state into the worker.
	 */
	protected void getAnnotations() {
		serviceFileName = _servicesTree.getLastSelectedPathComponent().toString();
		System.out.println("****serviceFile for annotations: "+serviceFileName);

		if( serviceFileName == null )
			return;

		SwingWorker worker = new SwingWorker() {
			/*
			 * (non-Javadoc)
			 *
			 * @see kaos.kpat.applet.SwingWorker#construct()
			 */
			@Override
			public Object construct() {
				// Save copy of WSDL to temp.
				File file = null;

				// read web service or file.
			    if( !_usingWebServices && (serviceFileName.contains(".wsdl") || serviceFileName.contains(".xsd"))) {
				    // Local mode reads the file from _fileTable and records its absolute path;
				    // otherwise the address comes from the listing map or, for a schema label,
				    // from its mapped entry, and the path is left empty.
				    file = _fileTable.get(serviceFileName);
				    buffer = parser.getFileBufStream( file );
				    serviceType = "file";
				    filePath = file.getAbsolutePath();
				}
			    else {
			    	String urlString = _webServHashtable.get( serviceFileName );
			    	if( urlString == null && _xsdFileHashtable.containsKey( serviceFileName ) )
			    		urlString = _xsdFileHashtable.get( serviceFileName );
				    buffer = parser.getStreamByURL( urlString );
				    serviceType = "webService";
				    filePath ="";
			    }

			    String content = buffer.toString();
			    String inFileName = "test.xml";
			    try{
			    	BufferedWriter out = new BufferedWriter(new FileWriter(inFileName));
					out.write(content);
					out.close();
			    } catch (Exception oy) {
			    	oy.printStackTrace();
			    }

				Object obj = new Object();

				// write the annotations and build the XSL files.
				try{
					// A failure while writing annotations or building XSL shows an error dialog;
					// construct still returns its placeholder object.
					parser.writeAnnotations( inFileName, serviceType, serviceFileName,filePath );

					BuildXSLFile buildMyXsl = new BuildXSLFile(_mainServicesMap,serviceFileName,filePath);
					buildMyXsl.getXSLDataForFile();
				}
				catch(Exception serOx) {
					JOptionPane.showMessageDialog(new JFrame(),"Error Writing the Annotations","Error",JOptionPane.ERROR_MESSAGE);
					serOx.printStackTrace();
				}

				return obj;
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see kaos.kpat.applet.SwingWorker#finished()
			 */
	        public void finished() {
	        	System.out.println( "**Annotations:finished**" );
	        	JOptionPane.showMessageDialog(new JFrame(), "Successfully Finished Annotations \nto WSDL and Creation of XSL Files");
	        }
	    };

		worker.start();
	}

	/**
	 * Saves the ontology text as an .owl file. The chooser opens in _configPath with the logical
	 * URL text as the suggested name, and the chosen directory is remembered for the next save.
	 */
	protected void saveWsdlToFile() {
		String ontology = _rightTextArea.getText();

		JFileChooser chooser = new JFileChooser( _configPath );
		chooser.setSelectedFile(new File(_logicalTextField.getText()) );

		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension( "owl" );
		filter.setDescription( "File in OWL" );
		chooser.addChoosableFileFilter( filter );
		chooser.setFileFilter( filter );

		int rValue = chooser.showSaveDialog( this );

		if( rValue != JFileChooser.APPROVE_OPTION )
			return;

		File theFile = chooser.getSelectedFile();
		String filePath = theFile.getPath();
		String pathString = "";

		// Directory part before the last separator; a bare file name gives an empty path.
		int inx = filePath.lastIndexOf( FILE_BREAK );

		if( inx >= 0 )
			pathString = filePath.substring( 0, inx );

		_configPath = pathString;

		// .owl is appended only if it appears nowhere in the path: out/model becomes
		// out/model.owl, while a name already containing .owl is kept.
		if( filePath.indexOf( ".owl" ) < 0 )
			filePath += ".owl";

		try {
	          // An existing file is overwritten; write errors are only printed.
	          BufferedWriter uibw = new BufferedWriter( new FileWriter( filePath ) );

	          if( ontology != null )
				uibw.write( ontology );

			uibw.close();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Returns the last '#'-separated token: base#Order gives Order, and a URI without # is
	 * returned whole. A trailing # is ignored, so abc# gives abc. A null URI prints an error and
	 * returns null.
	 */
	protected String getShortName( String uri ) {
		if( uri != null ) {
			StringTokenizer tokens = new StringTokenizer( uri, "#" );

			while( tokens.hasMoreTokens() ) {
				uri = tokens.nextToken();
			}
		}
		else
			System.out.println( ">>Error!. Name is null<<" );

		return( uri );
	}

	/**
	 * Method main.
	 * @param args String[]
	 */
	public static void main( String[] args ) {
		ServicesManagementTool iTest = new ServicesManagementTool();

		iTest.setVisible(true);
	}

	/**
	 * Method getServiceName.
	 * @return String
	 */
	public String getServiceName() {
		// Returns the selected node's key as stored in _mainServicesMap, mapping a web-mode schema
		// label to its full entry.
		String strValue = _servicesTree.getLastSelectedPathComponent().toString();

		if( _usingWebServices &&
				!_xsdFileHashtable.isEmpty() &&
				strValue.contains(".xsd"))
			strValue = _xsdFileHashtable.get(strValue);

		return strValue;
	}

	/**
	 * Method getSuperActionText.
	 * @return String
	 */
	public String getSuperActionText() {
		return this._supActTextField.getText();
	}

	/**
	 * Method getActionText.
	 * @return String
	 */
	public String getActionText() {
		return this._actTextField.getText();
	}

	/**
	 * Method getParamsTableModel.
	 * @return WsdlDataTableModel
	 */
	public WsdlDataTableModel getParamsTableModel() {
		return this._wsdlTableModel;
	}

	/**
	 * The first constructor argument holds the row data and the second the column names, in the
	 * order DefaultTableModel expects.
	 */
	protected class DataTableModel extends DefaultTableModel {
		public DataTableModel(Vector cVector, Vector rVector) {
			super(cVector, rVector);
		}

		/**
		 * Method getRowElements.
		 * @param row int
		 * @return Vector
		 */
		public Vector getRowElements( int row ) {
			Vector rVector = new Vector();

	        // Returns the abbreviation and URI of one row, or an empty vector for a row past the
	        // end; both cells must hold strings.
	        if( row < this.getRowCount() ) {
				String first = (String)this.getValueAt(row, 0);
				String second = (String)this.getValueAt(row, 1);

				rVector.addElement(first);
				rVector.addElement(second);
	        }

	        return( rVector );
		}
	}


	/***************************************
	 *     Table Model
	 **************************************/
	public class WsdlDataTableModel extends DefaultTableModel {
		public WsdlDataTableModel(Vector cVector, Vector rVector) {
			super(cVector, rVector);
		}

		/**
		 * Method getRowElements.
		 * @param row int
		 * @return Vector
		 */
		public Vector getRowElements( int row ) {
			// Returns the four cells of one row as strings. Unlike DataTableModel it does no range
			// check, so callers must pass a valid row.
			Vector rVector = new Vector();
		
			String first = (String)this.getValueAt(row, 0);
			String second= (String)this.getValueAt(row, 1);
			String third = (String)this.getValueAt(row, 2);
			String fourth = (String)this.getValueAt(row, 3);
			
			rVector.addElement(first);
			rVector.addElement(second);
			rVector.addElement(third);
			rVector.addElement(fourth);

			return( rVector );
		}
	}

	/**
	 * Text editor for the OWL cells, with code completion tied to the cell that was selected when
	 * it was created.
	 */
	protected class ParamsTableEditor extends DefaultCellEditor {

		public ParamsTableEditor() {
			super(new JTextField());

			JTextField editFld = (JTextField)getComponent();
			_textTableAutoCompleter = new TextAutoCompleter(editFld, true, _mainServicesMap, _ontologyRepMap, _columnSelected, _rowSelected,_thisService);

			editFld.setToolTipText( "Press Enter and then click outside" );

			// Enter is bound to an action that does nothing, so it no longer fires the field's
			// accept action, which would stop editing; the edit is committed when focus leaves the
			// table, as the tooltip says.
			editFld.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "check");
	   	    editFld.getActionMap().put("check", new AbstractAction(){
	   	    	public void actionPerformed( ActionEvent ae ) {
		   	    }
	   	     });
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable,
		 *      java.lang.Object, boolean, int, int)
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Shows the cell value's string form in the editor field.
			JTextField c = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			c.setText(value.toString());

			return c;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.DefaultCellEditor#getCellEditorValue()
		 */
		@Override
		public Object getCellEditorValue() {
			JTextField table = (JTextField) getComponent();
			return table.getText().toString();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.DefaultCellEditor#stopCellEditing()
		 */
		@Override
		public boolean stopCellEditing() {
			JTextField table = (JTextField) getComponent();

			return super.stopCellEditing();
		}



}

	/**
	 * Renders cell values as transparent labels; each value must be a string.
	 */
	protected class ServicesTableCellRenderer extends JLabel
	implements TableCellRenderer {
		public ServicesTableCellRenderer() {
			setOpaque(false);
		}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			this.setText((String)value);
			return( this );
		}
	}

	/**
	 * Expanding a node with exactly one child expands that child too. Each such expansion fires
	 * this listener again, so a chain of single children opens in one click.
	 */
	public class ServicesTreeExpansionListener
							implements TreeExpansionListener {
		public void treeExpanded( TreeExpansionEvent tee ) {
			TreeNode node = (TreeNode)tee.getPath().getLastPathComponent();

			if( node.getChildCount() == 1 )
				((JTree)tee.getSource()).expandPath(
							tee.getPath().pathByAddingChild( node.getChildAt(0) ) );
		}

		public void treeCollapsed( TreeExpansionEvent tee ) {
		}
	}

	/**
	 * Debounce thread, one per selected tree node in _threadsMap. It sleeps 500 ms, loops again
	 * while _reset was set by another keystroke in that window, then calls updateOntology once.
	 * Example: keys typed at 0, 300 and 600 ms give a single update at about 1000 ms. _reset is
	 * written from the event thread, and updateOntology is handed to the Swing thread.
	 */
	public class TimerThread extends Thread implements Runnable {
		/**
		 * Volatile, so a reset written on the event thread is seen by this thread.
		 */
		public volatile boolean _reset = false;
		
		public void run(){
			while(true) {
				try {
					Thread.sleep( 500 );
				}
				catch( InterruptedException ixe ) {
				}
				
				// No keystroke during the last 500 ms ends the wait.
				if(!_reset)
					break;
				
				_reset = false;
			}
			
			// updateOntology reads and writes Swing components, so it is queued to run on the
			// event thread.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					updateOntology();
				}
			});
		}
	}
	
	/**
	 * Record of one parsed schema that holds the same operation and namespace map instances as its
	 * ServicesObject; lookups find it by _serviceName.
	 */
	protected class XSDObject {
		protected Map<String,String> _importedOntMap;
	    protected Map<String,OperationsObject> _allOperationsMap;
	    protected String _logicalURL;
	    protected String _serviceName;

    	@SuppressWarnings("rawtypes")
		public XSDObject(String sName,
	    		String logicalURL,
	    		Map<String,OperationsObject> allMap,
	    		Map<String,String> ontMap) {
    		
	    	// The references are stored as given, so later changes to those maps show here too.
	    	_serviceName = sName;
	    	_logicalURL = logicalURL;
	    	_allOperationsMap = allMap;
	    	_importedOntMap = ontMap;
	    }
	}
}
