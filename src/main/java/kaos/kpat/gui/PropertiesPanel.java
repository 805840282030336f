package kaos.kpat.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.util.Logger;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.gui.hypertext.HTInstanceSet;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.util.CheckboxCellRenderer;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.ComplementEditor;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.gui.util.PeerRVMCoordinator;
import kaos.kpat.gui.util.RestrictionCellEditorListener;
import kaos.kpat.gui.util.RestrictionTypeEditor;
import kaos.kpat.gui.util.RestrictionTypeRenderer;
import kaos.kpat.gui.util.ScrollableMenu;
import kaos.kpat.gui.util.StringRenderer;
import kaos.kpat.gui.util.TCDCollator;
import kaos.kpat.gui.util.TargetClassValue;
import kaos.kpat.gui.util.TargetInstanceValue;
import kaos.kpat.gui.util.VectorRenderer;
import kaos.kpat.gui.xmlSchema.BooleanDatatypeDialog;
import kaos.kpat.gui.xmlSchema.NumericRestrictionDialog;
import kaos.kpat.gui.xmlSchema.NumericValueDialog;
import kaos.kpat.gui.xmlSchema.StringRestrictionDialog;
import kaos.kpat.gui.xmlSchema.StringValueDialog;
import kaos.kpat.gui.xmlSchema.XMLSchemaCellRenderer;
import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

/**
 * This Class is used for creating a JPanel containing a JTable. The table is used for
 * Displaying a list of Properties that are associated with an object of some type.
 */
public abstract class PropertiesPanel extends JPanel {
    //subBindings serialization label
    public static final String SUB_BINDINGS = "subBindings";
    //KAoS namespace of bound classes
    public static final String BOUND_CLASS_NAMESPACE = "urn:KAoSBoundClass#";
    //KAoS namespace of bound instances
    public static final String BOUND_INSTANCE_NAMESPACE = "urn:KAoSBoundInstance#";
    //namespace of generated classes
    public static final String GENERATED_CLASS_NAMESPACE = "urn:KAoSGeneratedClass#";
    //if setProperties is being performed
    protected boolean _settingProperties = false;
    //listen for property changes
    private HashSet<PropertiesChangedListener> _listeners = new HashSet<PropertiesChangedListener>();
    //available TemplateComponentReferences for binding
    public Vector _tcrs = new Vector();
    //model that contains the content
    public TargetTableModel _targetTableModel;
    //JTable displays the content of the TableModel
    public JTable _targetTable;
    //popup menu used to display target options
    public JPopupMenu _targetMenu;
    //hashtable that maps role names to TCDMenus
    public Hashtable _tcdMenuTable = new Hashtable();
    //query service
    public QueryKAoSOntologyService _ontQueryServ;
    //repository service
    public OntologyRepositoryService _ontReposServ;
    //repository for XMLSchema datatypes
    public XMLRepository _xmlRepository;
    //vector of target instance menus
    public Vector _targetInstanceMenus = new Vector();
    //vector of target class menus
    public Vector _targetClassMenus = new Vector();
    //list of target binding menus
    private Vector _targetBindingMenus = new Vector();
    //frame for dialogs
    public Frame _frame;
    //the type of resource (subject, action)
    public String _resType;
    //all of the possible tragets
    public List<ActionPropertyDescription> _targets;
    //ontological type (action)
    public String _ontologicalType;
    public PeerRVMCoordinator _coordinator;
    //indicates if instance binding rather than class binding
    private boolean _instanceMode;
    
    protected static Logger _logger = Logger.getLogger(PropertiesPanel.class);

    /**
     * Create a properties panel that uses the given TunnelClient for all services,
     * with the restriction and complement columns showing.
     *
     * @param resType The resource type of this panel
     */
    public PropertiesPanel(String resType, TunnelClient tunneler) {
	this(resType, tunneler, true, true);
    }

    /**
     * Constructor for a PropertiesPanel instance
     *
     * @param resType The resource type representing the set of
     * properties that are contained in this instance
     * @param showRestriction Determines if Restriction column is shown (default is true)
     * @param showComplement Determines if Complement column is shown (default is true)
     */
    public PropertiesPanel(String resType, TunnelClient tunneler, boolean showRestriction, boolean showComplement) {
	this(resType, tunneler, tunneler, tunneler, showRestriction, showComplement);
    }

    /**
     * Constructor for a PropertiesPanel that uses the given services.
     *
     * @param resType The resource type representing the set of properties
     * that are contained in this instance
     * @param ontQueryService The ontology query service
     * @param ontReposService The ontology repository service
     * @param repository The XML schema repository
     * @param showRestriction Determines if Restriction column is shown (default is true)
     * @param showComplement Determines if Complement column is shown (default is true)
     */
    public PropertiesPanel(String resType, QueryKAoSOntologyService ontQueryService,
        OntologyRepositoryService ontReposService, XMLRepository repository,
        boolean showRestriction, boolean showComplement) {
	this(resType, ontQueryService, ontReposService, repository, showRestriction, showComplement, false);
    }

    /**
     * Constructor for a PropertiesPanel that uses the given services
     *
     * @param resType The resource type representing the set of property restrictions
     * that are contained in this instance
     * @param ontQueryService The ontology query serice
     * @param ontReposService The ontology repository service
     * @param repository The XML schema repository
     * @param showRestriction Determines if Restriction column is shown (default is true)
     * @param showComplement Determines if the Complement column is shown (default is true)
     * @param instanceMode Determines if populating the table with instances or with classes
     */
    public PropertiesPanel(String resType, QueryKAoSOntologyService ontQueryService,
	    OntologyRepositoryService ontReposService, XMLRepository repository,
	    boolean showRestriction, boolean showComplement, boolean instanceMode) {
	super(new GridBagLayout());

	//store references to services
	_ontQueryServ = ontQueryService;
	_ontReposServ = ontReposService;
	_xmlRepository = repository;
	_resType = resType;

	_instanceMode = instanceMode;

	//create target table model with the given showComplement and showRestriction parameters
	_targetMenu = new JPopupMenu();
	_targetTableModel = new TargetTableModel(showRestriction, showComplement);
	//create the JTable
	_targetTable = new JTable(_targetTableModel);
	//we want to signal that the table is done editing when the user clicks somewhere else
	_targetTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	//when the table changes, notify listeners, unless we are in the process of setting properties
	// (we would rather wait to notify when done setting properties)
	_targetTableModel.addTableModelListener(new TableModelListener() {
	    // A model change can remove or shift the row being edited. Any open editor is dropped so
	    // it cannot write its value into the wrong row.
	    public void tableChanged(TableModelEvent e) {
		//cancel any edit in progress since the source of the table has changed
		_targetTable.editingCanceled(null);

		// setProperties adds many rows, and this flag keeps listeners from being notified once per
		// row while it runs.
		if (!_settingProperties) {
		    notifyPropertiesChangedListeners();
		}
	    }
	});

	// i tracks the current column index. Which columns exist depends on the flags, so Value(s)
	// ends up at index 1, 2 or 3. For example, no restriction column with a complement column puts
	// Value(s) at index 2.
	int i = 0;
	//turn off automatic column resizing
	_targetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	//set the row height to be 18 (default is 16)
	_targetTable.setRowHeight(18);
	_targetTable.setCellSelectionEnabled(false);

	TableColumn column;
	//configure the first column (target names)
	column = _targetTable.getColumnModel().getColumn(i);
	column.setHeaderValue("Property");
	column.setPreferredWidth(130);

	//configure the cell renderer for the target names
	column.setCellRenderer(new StringRenderer());

	//configure the second column (restrictions)
	if (showRestriction) {
	    i++;
	    //create a combobox for the editor for the restriction column
	    JComboBox restBox = new JComboBox();
	    restBox.addItem("is subset of");
	    restBox.addItem("contains at least one");

	    //get the restrictions column
	    column = _targetTable.getColumnModel().getColumn(i);
	    column.setPreferredWidth(160);
	    column.setHeaderValue("Restriction");

	    //set the editor for the restriction column
	    RestrictionTypeEditor restrictionEditor = new RestrictionTypeEditor(restBox);
	    restrictionEditor.addCellEditorListener(new RestrictionCellEditorListener());

	    //configure the cell renderer for the restriction column
	    column.setCellRenderer(new RestrictionTypeRenderer());

	    //set the cell editor for the restriction column
	    column.setCellEditor(restrictionEditor);
	}

	//configure the complement column
	if (showComplement) {
	    i++;
	    column = _targetTable.getColumnModel().getColumn(i);
	    column.setPreferredWidth(80);
	    column.setHeaderValue("Complement");

	    //configure the cell renderer for the complement column
	    column.setCellRenderer(new CheckboxCellRenderer());

	    //add a listener to notify us when the editing is done and set the editor for the
	    // complement column
	    ComplementEditor complEditor = new ComplementEditor();
	    complEditor.addCellEditorListener(new ComplementCellEditorListener());
	    column.setCellEditor(complEditor);
	}

	i++;
	//configure the next column (range values)
	column = _targetTable.getColumnModel().getColumn(i);
	column.setHeaderValue("Value(s)");
	column.setPreferredWidth(240);

	column.setCellRenderer(new RangeValueCellRenderer());

	//use a different cell editor if in instance mode
	TableCellEditor rvEditor;
	// In instance mode the value cell is edited through a hypertext list of instances. Otherwise
	// it uses the popup-based RangeValueCellEditor.
	if (instanceMode) {
	    rvEditor = new HTInstancesCellEditor();
	    rvEditor.addCellEditorListener(new CellEditorListener() {
		public void editingStopped(ChangeEvent ce) {
		    //when stopping the edit of the instance editor we set the table model value
		    HTInstancesCellEditor source = (HTInstancesCellEditor)ce.getSource();
		    Vector values = (Vector)source.getCellEditorValue();
		    // A null value means the selected instances could not be turned into values, and the
		    // row is left unchanged.
		    if (values != null) {
			_targetTableModel.setTargetAt(_targetTableModel.getRoleAt(source._editingRow),
						      values,
						      source._baseClass,
						      false,
						      false,
						      source._editingRow);
		    }
		} //editingStopped()
		public void editingCanceled(ChangeEvent ce) {}
	    });
	} //instance editor mode
	else {
	    rvEditor = new RangeValueCellEditor(ontReposService);
	}

	column.setCellEditor(rvEditor);

	//the user can only select 1 item (can add multiple, but select only 1)
	_targetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	//create the add button with its listener
	JButton addBtn = new JButton("Add");
	addBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		// checkAddTargetOK is supplied by each subclass and can keep the menu from opening at all.
		if (checkAddTargetOK()) {
		    JButton source = (JButton)ae.getSource();
		    // The menu opens at the button's right edge, level with its top.
		    _targetMenu.show(source, source.getSize().width, 0);
		}
	    }
	});

	//create the remove button with its listener
	JButton removeBtn = new JButton("Remove");
	removeBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		int sel = _targetTable.getSelectedRow();
		if (sel >= 0) {
		    // Only rows inside the role list have a TCDMenu to re-enable. Any other selected row
		    // is only removed from the model.
		    if (sel < _targetTableModel.getRole().size()) {
			String role = _targetTableModel.getRoleAt(sel);
			TCDMenu tcdMenu = (TCDMenu)_tcdMenuTable.get(role);
			// Removing the row frees the role, so the class, instance and XML schema entries
			// become selectable again.
			tcdMenu.setClassMenuEnabled(true);
			tcdMenu.setInstanceMenuEnabled(true);
			tcdMenu.setXmlMenuItemEnabled(true);

			// On an instance row every chosen instance item was disabled on its own, so all
			// instance items are enabled again.
			if (!_targetTableModel.getIsClassAt(sel) && !tcdMenu._tcd.isDatatypeProperty()) {
			    Vector items = tcdMenu._instanceMenu.getMenuItems();
			    for (int j = 0; j < items.size(); j++) {
				((JMenuItem)items.elementAt(j)).setEnabled(true);
			    }
			}
		    }
		    _targetTableModel.removeTargetAt(sel);
		}
	    }
	});

	//create the GridBagConstraints for the add/remove layout (vertical)
	GridBagConstraints gbcAddRemove = new GridBagConstraints();
	gbcAddRemove.anchor = GridBagConstraints.NORTHWEST;

	//create the panel that will contain the buttons
	JPanel addRemoveBtnPanel = new JPanel(new GridBagLayout());
	addRemoveBtnPanel.add(addBtn, gbcAddRemove);
	gbcAddRemove.gridx = 1;
	gbcAddRemove.insets = new Insets(0, 5, 0, 0);
	addRemoveBtnPanel.add(removeBtn, gbcAddRemove);

	//set the amount of rows to display by default
	Dimension d = _targetTable.getPreferredSize();
	// Room for four extra rows is added to the table's current preferred height. At 18 px per row
	// that is 72 px.
	d.height += _targetTable.getRowHeight() * 4;
	_targetTable.setPreferredScrollableViewportSize(d);

	//create the scroll pane for the table
	JScrollPane sp = new JScrollPane(_targetTable);

	//set a listener to recalculate the size of the Range column when the scroll pane
	// containing the table is resized
	final MyTableComponentListener myCompListener = new MyTableComponentListener(sp);
	sp.addComponentListener(myCompListener);

	//also recalculate the size of the Range column when the table model changes
	_targetTableModel.addTableModelListener(new TableModelListener() {
	    public void tableChanged(TableModelEvent e) {
		// A model change can change the table's preferred width, so the Value(s) column is fitted
		// to the viewport again.
		myCompListener.tableChanged();
	    }
	});

	//set the GridBagConstraings for the table/panel
	GridBagConstraints gbcTableAddRemove = new GridBagConstraints();
	gbcTableAddRemove.fill = GridBagConstraints.BOTH;
	gbcTableAddRemove.gridx = 0;
	// Only the order of the gridy values matters: 10 and 20 put the table above the buttons.
	gbcTableAddRemove.gridy = 10;
	//we want the table to be able to redistribute weight if parent panels change size
	gbcTableAddRemove.weightx = 1.0;
	// Only the table takes extra space when the panel grows. The button row keeps its preferred
	// size.
	gbcTableAddRemove.weighty = 1.0;
	gbcTableAddRemove.anchor = GridBagConstraints.NORTHWEST;
	gbcTableAddRemove.insets = new Insets(0, 0, 0, 0);

	//add the scroll pane to the layout
	add(sp, gbcTableAddRemove);

	//set the GridBagConstraints for the add/remove panel
	gbcTableAddRemove.fill = GridBagConstraints.NONE;
	gbcTableAddRemove.weightx = 0.0;
	gbcTableAddRemove.weighty = 0.0;
	gbcTableAddRemove.gridy = 20;
	gbcTableAddRemove.insets = new Insets(5, 0, 0, 0);

	//add the add/remove panel to the layout
	add(addRemoveBtnPanel, gbcTableAddRemove);
    } //PropertiesPanel(String, QueryKAoSOntologyService, OntologyRepositoryService, XMLRepository, boolean, boolean, boolean)

    /**
     * Set the TunnelClient for use by this PropertiesPanel
     *
     * @param tunneler The TunnelClient to set
     */
    public void setTunnelClient(TunnelClient tunneler) {
	// One TunnelClient serves queries, the ontology repository and the XML schema repository.
	// Renderers and editors built in the constructor keep the repository and service they were
	// given then.
	_ontQueryServ = tunneler;
	_ontReposServ = tunneler;
	_xmlRepository = tunneler;
    } //setTunnelClient(TunnelClient)

    /**
     * Add a listener for notification of property changes
     *
     * @param listener The listener to add
     */
    public void addPropertiesChangedListener(PropertiesChangedListener listener) {
	// A listener added twice is kept once, and the order of notification is not defined.
	_listeners.add(listener);
    } //addPropertiesChangedListener(PropertiesChangedListener)

    /**
     * Notify any listeners that the properties have changed
     */
    public void notifyPropertiesChangedListeners() {
	Iterator<PropertiesChangedListener> itr = _listeners.iterator();
	while (itr.hasNext()) {
	    itr.next().propertiesChanged();
	}
    } //notifyPropertiesChangedListeners()

    /**
     * Add a TemplateComponentReference to the list of those available for binding
     *
     * @param The TemplateComponentReference to add
     */
    public void addTemplateComponentReference(TemplateComponentReference tcr) {
	// Every change to the reference list goes through tcrsChanged. Bindings to references that are
	// gone are dropped, and the binding menus rebuild.
	_tcrs.add(tcr);
	tcrsChanged();
    } //addTemplateComponentReference(TemplateComponentReference)

    /**
     * Remove a TemplateComponentReference from the list of those available for binding
     *
     * @param The TemplateComponentReference to remove
     */
    public void removeTemplateComponentReference(TemplateComponentReference tcr) {
	_tcrs.remove(tcr);
	tcrsChanged();
    } //removeTemplateComponentReference(TemplateComponentReference)

    /**
     * Set the list of TemplateComponentReferences available to those given
     *
     * @param references List of TemplateComponentReferences to set
     */
    public void setTemplateComponentReferences(List references) {
	// The list is copied, so later changes to the caller's list are not seen here.
	_tcrs = new Vector(references);
	tcrsChanged();
    } //setTemplateComponentReferences(List)

    /**
     * Get the ontological type of this properties panel
     *
     * @return ontological type
     */
    public String getOntologicalType() {
	return _ontologicalType;
    } //getOntologicalType()

    /**
     * Get the TemplateComponentBinding objects that are set locally
     *
     * @return the Hashtable of bindings where key: role name, value: SerializableTCRBinding
     */
    public Hashtable getBindings() {
	Hashtable localBindings = _targetTableModel.getBindings();
	Hashtable wrappedBindings = new Hashtable();

	//convert the TCRBindings into SerializableTCRBindings
	Iterator itr = localBindings.keySet().iterator();
	while (itr.hasNext()) {
	    String role = (String)itr.next();
	    TargetTableModel.TCRBinding binding = (TargetTableModel.TCRBinding)localBindings.get(role);
	    // Only the reference label and the kind of value survive serialization. setBindings looks
	    // the values up again from the ontology.
	    wrappedBindings.put(role,
				new SerializableTCRBinding(binding._ref.getLabel(),
							   //we assume all possible values are either instances or classes
							   binding._binding.getPossibleValues().iterator().next() instanceof TargetInstanceValue));
	} //go through the role/TCRBinding entries
	//add the sub bindings that are set locally
	Hashtable localSubBindings = _targetTableModel.getSubBindings();
	if (localSubBindings != null && !localSubBindings.isEmpty()) {
	    // Sub-bindings share this table with the role names under the SUB_BINDINGS key.
	    // setBindings removes that key before it treats the remaining keys as roles.
	    wrappedBindings.put(SUB_BINDINGS, localSubBindings);
	}

	return wrappedBindings;
    } //getBindings()

    /**
     * Set the TemplateComponentBindings that are set locally
     *
     * @param wrappedBindings Hashtable of bindings where key: role name, value: SerializableTCRBinding
     */
    public void setBindings(Hashtable wrappedBindings) {
	//map labels to TemplateComponentReferences locally
	Hashtable tcrTable = new Hashtable(_tcrs.size());
	// References are matched by label across sessions. If two references share a label, the last
	// one in _tcrs wins.
	Iterator tcrItr = _tcrs.iterator();
	while (tcrItr.hasNext()) {
	    TemplateComponentReference ref = (TemplateComponentReference)tcrItr.next();
	    tcrTable.put(ref.getLabel(), ref);
	} //go through all of the existing TemplateComponentReferences

	//make a copy so we don't change the initial hashtable
	Hashtable bindings = new Hashtable(wrappedBindings);

	//handle the subBindings
	Hashtable subBindings = (Hashtable)bindings.remove(SUB_BINDINGS);
	if (subBindings != null) {
	    tcrItr = subBindings.keySet().iterator();
	    while (tcrItr.hasNext()) {
		//get the label for the class
		String className = (String)tcrItr.next();
		//get the hashtable of bindings for this class
		Hashtable boundBindings = (Hashtable)subBindings.get(className);
		//get the row in the target table corresponding to this className
		int row = _targetTableModel.getRowForValue(className);
		//if for some reason we can't find it
		if (row < 0) {
		    _logger.logMessage("setBindings: could not find table row for subbinding " +
				       className,
				       3);
		} //did not find row for this className
		//if it was a class
		else if (_targetTableModel.getIsClassAt(row)) {
		    //use the same type of ontology as we stored to recreate this object
		    EditClassDialog ecd = new EditClassDialog(_frame,
							      _ontQueryServ,
							      _ontReposServ,
							      _xmlRepository,
							      _targetTableModel.getBaseRangeAt(row),
							      null,
							      false,
							      _tcrs);
		    // Passing the stored table through an EditClassDialog rebuilds its bindings against
		    // the current references before they are stored again. Sub-bindings for rows that are
		    // not classes are dropped without a log message.
		    ecd.setBindings(boundBindings);

		    _targetTableModel.addSubBinding(className, ecd.getBindings());
		} //is a class
	    } //go through the subBindings
	} //there is definitely something in subBindings

	//check all of the bindings to make sure they are valid
	tcrItr = bindings.keySet().iterator();
	Hashtable tcrBindings = new Hashtable(bindings.size());
	while (tcrItr.hasNext()) {
	    String role = (String)tcrItr.next();
	    //get the target class description for the member of this role
	    TCDMenu menu = (TCDMenu)_tcdMenuTable.get(role);
	    //if we don't have a record of the role then ignore the binding
	    if (menu == null) {
		_logger.logMessage("setBindings: could not find tcd for role " + role + ", ignoring binding",
				   3);
	    } //role not found
	    //otherwise configure the binding
	    else {
		ActionPropertyDescription tcd = menu._tcd;
		SerializableTCRBinding wrappedBinding = (SerializableTCRBinding)bindings.get(role);
		//find the TemplateComponentReference for this label
		TemplateComponentReference tcr = (TemplateComponentReference)tcrTable.get(wrappedBinding._tcrLabel);
		//if for some reason we can't find it
		if (tcr == null) {
		    _logger.logMessage("setBindings: could not find tcr with label " + wrappedBinding._tcrLabel +
				       ", ignoring binding for role " + role,
				       3);
		} //tcr was not found for the given label
		//if we found the template component reference then add the binding to it
		else {
		    Vector values;
		    if (wrappedBinding._instances) {
			// The candidate values come from the ontology at restore time, so a restored binding
			// reflects the current instances or classes of the target class.
			values = getValuesForInstanceSelection(tcd.getTargetClassName());
		    } //should be instances
		    else {
			values = getValuesForClassSelection(tcd.getTargetClassName());
		    } //should be classes

		    TemplateComponentBinding tcb = new TemplateComponentBinding(getAssociatedTemplate(), values);
		    try {
			// If the reference rejects the binding with IntersectionEmptyXcp, the role stays
			// unbound.
			tcr.addBinding(tcb);
			tcrBindings.put(role, new TargetTableModel.TCRBinding(tcr, tcb));
		    } catch (IntersectionEmptyXcp ixcp) {
			_logger.logMessage("setBindings: intersection empty for role " + role + " and tcr " +
					   tcr.getLabel() + ", ignoring binding",
					   ixcp,
					   3);
		    }
		} //add the binding
	    } //create the binding
	} //check all bindings
	// The model's bindings are replaced by only those that resolved, so a role that failed here
	// loses any binding it had before.
	_targetTableModel.setBindings(tcrBindings);
    } //setBindings(Hashtable)

    /**
     * Check if adding a target is a valid operation using the rules
     * established from when properties are set.
     *
     * @return boolean if it is valid to add a target
     */
    public abstract boolean checkAddTargetOK();

    /**
     * Set the peer RVM coordinator to which the add peer RVM functionality may add
     * a peer RVM.
     *
     * @param coordinator PeerRVMCoordinator to set
     */
    public void setPeerRVMCoordinator(PeerRVMCoordinator coordinator) {
	_coordinator = coordinator;
    } //setPeerRVMCoordinator(PeerRVMCoordinator)

    /**
     * Method used to signal that the list of template component references
     * has been changed
     */
    public void tcrsChanged() {
	//check if any of our existing bindings use the tcrs that are missing
	Hashtable bindings = _targetTableModel.getBindings();
	Iterator itr = bindings.keySet().iterator();
	while (itr.hasNext()) {
	    String role = (String)itr.next();
	    TargetTableModel.TCRBinding binding = (TargetTableModel.TCRBinding)bindings.get(role);
	    //if our list of tcrs does not contain it we need to remove the binding
	    if (!_tcrs.contains(binding._ref)) {
		// Removing through the key-set iterator avoids a ConcurrentModificationException while the
		// keys are being walked. Rows are then redrawn, so dropped bindings no longer show "Bound
		// to".
		itr.remove();
	    } //does not contain
	} //see if we need to remove any bindings

	//fire the new events for all of the rows
	_targetTableModel.fireTableDataChanged();
	itr = _targetBindingMenus.iterator();
	//if the tcrs are empty then we do not want to display this menu
	boolean visible = !_tcrs.isEmpty();
	//go through each of the binding menus
	while (itr.hasNext()) {
	    // The menus only mark themselves for rebuilding. The new reference list is read the next
	    // time each menu is selected.
	    TargetBindingMenu menu = (TargetBindingMenu)itr.next();
	    //set a flag so that the menu will have to reinitialize
	    menu.needsReInit();
	    //set visibility to false if no tcrs, otherwise true
	    menu.setVisible(visible);
	} //go through the binding menus
    } //tcrsChanged()

    /**
     * Get the PolicyTemplate that is associated with this PropertiesPanel.
     * If null is returned then we assume no PolicyTemplate is associated
     * with this PropertiesPanel
     *
     * @return PolicyTemplate
     */
    public PolicyTemplate getAssociatedTemplate() {
	// Subclasses override this. A null template means bindings are created without one.
	return null;
    } //getAssociatedTemplate()

    /**
     * Set the list of possible targets in this properties panel
     *
     * @param targets Collection of TargetClassDescription objects
     */
    public void setTargets(List<ActionPropertyDescription> targets) {
	_targets = targets;

	//clear the menu containing all of the possible targets
	_targetMenu.removeAll();
	// The old menus are kept so a target that is still listed reuses its TCDMenu, along with the
	// enabled states and loaded submenus the user has already set up.
	Hashtable oldTcdMenuTable = new Hashtable(_tcdMenuTable);
	_tcdMenuTable.clear();

	//if null is given we assume we can not assume anything so we leave listed targets empty
	if (targets == null) {
	    //remove any existing targets
	    _targetTableModel.clearTargets();
	    return;
	} //can't populate

	//sort the targets
	Collections.sort(targets, new TCDCollator());

	// The caller's list has just been sorted in place, and _targets refers to that same list.
	Iterator itr = targets.iterator();

	//create submenus for the targets
	JMenu menu2, menu3;
	menu2 = new JMenu("Secondary Properties");
	menu3 = new JMenu("Additional Properties");

	//goo through all of the targets and populate the menu
	while (itr.hasNext()) {
	    ActionPropertyDescription tcd = (ActionPropertyDescription)itr.next();

	    //see if there was an existing menu
	    TCDMenu tcdMenu = (TCDMenu)oldTcdMenuTable.get(tcd.getTargetRoleName());
	    if (tcdMenu != null) {
		//need to remove it from the other menu or an exception is thrown
		Container c = tcdMenu.getParent();
		// Each reused menu is detached from the popup or submenu that held it before it is placed
		// again.
		if (c != null) {
		    c.remove(tcdMenu);
		}
	    } //existing menu
	    else {
		//create a new menu
		tcdMenu = new TCDMenu(tcd, _instanceMode);
	    } //need to create new menu

	    //add the menu to the table
	    _tcdMenuTable.put(tcd.getTargetRoleName(), tcdMenu);

	    //main properties go directly into the popup menu
	    if (tcd.getRelationToActionProperty().equals("MainProperty")) {
		// Targets are sorted before the loop, so each menu receives its items in collator order.
		_targetMenu.add(tcdMenu);
	    } //main property
	    //secondary properties go into the second menu
	    else if (tcd.getRelationToActionProperty().equals("SecondaryProperty")) {
		menu2.add(tcdMenu);
	    } //secondary property
	    //otherwise add to the third menu
	    else {
		menu3.add(tcdMenu);
	    }
	} //go through all the targets and create the TCDMenu objects

	//make sure we at least have a menu 2 item, if so add it to the main menu
	if (menu2.getItemCount() > 0) {
	    // When there are both secondary and additional properties, the additional menu nests
	    // inside the secondary one. With only additional properties, it sits directly in the
	    // popup.
	    _targetMenu.add(menu2);

	    //if we have a menu3 item we need to add it as a child of menu2
	    if (menu3.getItemCount() > 0) {
		menu2.add(menu3);
	    } //there is a menu3 item
	}
	//since we didn't have a menu2 item and we have something for menu3, we only want
	// to add menu3 to the main menu
	else  {
	    if (menu3.getItemCount() > 0) {
		_targetMenu.add(menu3);
	    } //we have a menu 3 item
	} //make sure we have a menu 2 and 3 item

	//go through the table and remove targets that are not in the list
	for (int i = 0; i < _targetTableModel.getRowCount(); i++) {
	    // Column 0 holds the role name, which is also the key of _tcdMenuTable.
	    String tcd = (String)_targetTableModel.getValueAt(i, 0);
	    if (!_tcdMenuTable.containsKey(tcd)) {
		_targetTableModel.removeTargetAt(i);
		// Stepping back keeps the row that moved into this index from being skipped. For example,
		// removing row 1 of [a, b, c] moves c to row 1, which is checked next.
		i--;
	    }
	} //remove extra targets
    } //setTargets(List)

    /**
     * Set the targets, possible targets, and bindings for this policy
     * template using the information from the given KAoSPolicyBuilder.
     *
     * @param builder KAoSPolicyBuilder
     * @throws Exception if the ontological actions can not be found in the policy builder
     */
    public void setProperties(KAoSOntClassBuilder builder) throws Exception {
	_settingProperties = true;

	//get the local tcr bindings
	Hashtable localBindings = _targetTableModel.getBindings();
	java.util.Collection propertyNames = builder.getPropertyNames();
	Iterator itr = propertyNames.iterator();
	Set<String> inst;
	String role, className, restType;
	TCDMenu menu;
	while (itr.hasNext()) {
	    // Each property of the builder becomes at most one row. Roles without a TCDMenu from
	    // setTargets are skipped, so setTargets must run first.
	    role = (String)itr.next();

	    //skip performedBy and hasObligationConstraint
	    if (role.equals(ActionConcepts.performedBy()) ||
		role.equals(PolicyConcepts.hasObligationConstraint())) {
		continue;
	    }

	    menu = (TCDMenu)_tcdMenuTable.get(role);
	    if (menu == null) {
		_logger.logMessage("setProperties: could not find TCD for role " + role + ", skipping",
				   3);
	    } //role not found
	    else {
		//see if we have TCR bindings for this role
		TargetTableModel.TCRBinding myTCRBinding = (TargetTableModel.TCRBinding)localBindings.get(role);
		//if we have a TCR binding then setup the target with it
		if (myTCRBinding != null) {
		    //get the selected values and save them
		    Vector selected = new Vector();
		    // A role that is already bound only updates the reference's selected values: one class
		    // value for a class range, one instance value per instance otherwise. No row is added
		    // for it.
		    if (builder.isPropertyRangeBasedOnClass(role)) {
			String cName = builder.getBasePropertyRangeClass(role);
			selected.add(new TargetClassValue(cName));
		    } //class selection
		    else {
			inst = builder.getPropertyRangeInstance(role);
			for (String instStr : inst) {
			    selected.add(new TargetInstanceValue(instStr));
			}
		    } //instance selection

		    myTCRBinding._ref.setSelectedValues(selected);
		} //local binding exists
		else if (builder.isPropertyRangeBasedOnClass(role)) {
		    //disable any menus that could modify the instances or classes for this role
		    menu.setClassMenuEnabled(false);
		    menu.setInstanceMenuEnabled(false);
		    menu.setXmlMenuItemEnabled(false);

		    //get the restriction type and the basic range
		    restType = builder.getRestrictionTypeName(role);
		    className = builder.getBasePropertyRangeClass(role);

		    //check if we need to handle subBindings
		    if (className.startsWith(GENERATED_CLASS_NAMESPACE)) {
			// A generated class name carries the bound class in the first '_'-separated token of
			// its short name. For example, the short name "Cls_7" gives the bound name
			// BOUND_CLASS_NAMESPACE + "Cls".
			String shortRoleName = KAoSPolicyBuilderUtil.getShortName(className);
			StringTokenizer st = new StringTokenizer(shortRoleName, "_");
			String localName = st.nextToken();
			//the bound class name under which the subBindings are kept
			String boundName = BOUND_CLASS_NAMESPACE + localName;

			//see if we have locally set subBindings
			Hashtable subBinding = _targetTableModel.getSubBinding(boundName);
			if (subBinding != null) {
			    try {
				//create an ontology with the class name
				SerializableOntModelImpl ontModel = _ontReposServ.getConstructedOntologyStructure(className);
				KAoSOntClassBuilderImpl ontBuilder = new KAoSOntClassBuilderImpl(ontModel);
				//instantiate the edit class dialog for the builder
				EditClassDialog ecd = new EditClassDialog(_frame,
									  _ontQueryServ,
									  _ontReposServ,
									  _xmlRepository,
									  menu._tcd.getTargetClassName(),
									  ontBuilder,
									  false,
									  _tcrs);
				//restore the bindings for this subbinding
				ecd.setBindings(subBinding);

				//set the new bindings for this class name
				_targetTableModel.addSubBinding(className, ecd.getBindings());
			    } catch (Exception e) {
				// If the generated class's ontology cannot be loaded, no row is added for this
				// role.
				_logger.logMessage("setProperties: could not find ontModel for " + className,
						   e,
						   3);
				//there isn't much we can do if we can't find or load the ontology so skip the target
				continue;
			    }
			} //found subBinding
		    } //orig class is generated

		    // Class rows carry the chosen or generated class, the property's target class, the
		    // complement flag, isClass true and the restriction type.
		    _targetTableModel.addTarget(role,
						className,
						menu._tcd.getTargetClassName(),
						new Boolean(builder.isRangeComplement(role)),
						new Boolean(true),
						restType);
		} //class base
		else {
		    //disable any menus that could modify the classes for
		    // this role
		    menu.setClassMenuEnabled(false);
		    // With an instance range, classes can no longer be chosen, but further instances can.
		    menu.setInstanceMenuEnabled(true);

		    //reinit the menu if it exists so that it reflects any changes at the ontology level
		    if (menu._instanceMenu != null) {
			// The instance menu reloads on its next selection, so instances added to the ontology
			// since it was built show up.
			menu._instanceMenu.needsReInit();
		    }

		    //get the resource type and instance names and add the resource type,
		    // range and targetClass to the list of targets
		    restType = builder.getRestrictionTypeName(role);
		    inst = builder.getPropertyRangeInstance(role);
		    Vector range = new Vector(inst.size());
		    for (String instStr : inst) {
			range.add(instStr);
		    }
		    _targetTableModel.addTarget(role,
						range,
						menu._tcd.getTargetClassName(),
						new Boolean(builder.isRangeComplement(role)),
						//instance
						new Boolean(false),
						restType);
		} //instance base
	    } //found a matching tcd
	} //iterate through all elements

	_settingProperties = false;
    } //setProperties(KAoSOntClassBuilder)

    /**
     * Populate the given KAoSPolicyBuilder with the information from this properties panel.
     *
     * @param builder The KAoSPolicyBuilderImpl to populate
     * @param resolveBindings If bindings should be resolved within the policy builder or
     * if they should be left unresolved
     */
    public void getProperties(KAoSOntClassBuilder builder, boolean resolveBindings) throws Exception {
	// These vectors are parallel: index i of each describes row i of the role list.
	Vector targets = _targetTableModel.getRole();
	Vector ranges = _targetTableModel.getRange();
	Vector baseRanges =  _targetTableModel.getBaseRange();
	Vector isComplement = _targetTableModel.getIsComplement();
	Vector isClass = _targetTableModel.getIsClass();
	Vector resTypes = _targetTableModel.getResType();
	Vector range;

	String str = "";
	String tmpRange;
	Vector rangeStrs;
	Hashtable subBinding;
	EditClassDialog ecd;
	KAoSOntClassBuilder builderResult;
	boolean classRange;

	for (int i = 0; i < targets.size(); i++) {
	    String role = (String)targets.elementAt(i);
	    String targetClass = (String)resTypes.elementAt(i);

	    //display the role
	    String result = str + KAoSPolicyBuilderUtil.getShortName(role) + " = ";

	    range  = (Vector)ranges.elementAt(i);
	    classRange = (Boolean)isClass.elementAt(i);

	    //resolve bindings if necessary
	    if (resolveBindings) {
		String fromValueToSubLabel;
		int count = 0;
		// count follows the iterator's position, so setElementAt replaces the element just read.
		// setElementAt is not a structural change and leaves the iterator usable.
		Iterator itemItr = range.iterator();
		//go through all of the items that may be classes that need to be bound
		while (itemItr.hasNext()) {
		    fromValueToSubLabel = (String)itemItr.next();
		    // Only class rows resolve sub-bindings. An instance whose name matches a sub-binding
		    // key is passed on unchanged.
		    subBinding = _targetTableModel.getSubBinding(fromValueToSubLabel);
		    //if we have a subbinding and it's not a instance, build it
		    if (subBinding != null && classRange) {
			ecd = new EditClassDialog(_frame,
						  _ontQueryServ,
						  _ontReposServ,
						  _xmlRepository,
						  (String)baseRanges.elementAt(i),
						  null,
						  false,
						  _tcrs);
			ecd.setBindings(subBinding);

			builderResult = ecd.getResult();
			//load the class
			try {
			    // The constructed class is registered with the repository before its name replaces
			    // the bound label in the range.
			    _ontReposServ.addConstructedOntologyStructure(builderResult.getOntModel());
			    range.setElementAt(builderResult.getClassName(), count);
			} catch (Exception e) {
			    // Dropping the label that could not be built leaves the rest of the range to be
			    // written.
			    _logger.logMessage("Error loading class " + builderResult.getClassName(), e, 2);
			    //at least remove the target class so that something else can be set
			    itemItr.remove();
			}
		    } //has subBindings
		    count++;
		} //go through each of the range items (to see if we need to bind any)
	    } //resolving bindings

	    //if this is a class we just need to get the first element
	    if (classRange) {
		// A class row writes only the first element of its range.
		builder.setPropertyRangeClass(role, (String)range.firstElement(), targetClass);
		// When the range is complement of a class
		if (((Boolean)isComplement.elementAt(i)).booleanValue()) {
		    // The complement is taken against the row's base range, not against the chosen class.
		    builder.makeRangeComplement(role, (String)baseRanges.elementAt(i));
		    result += "Complement of ";
		}
		tmpRange = (String)range.firstElement();
		result +=  KAoSPolicyBuilderUtil.getShortName(tmpRange);
	    }
	    else {
		Vector rangeLabels = range;
		rangeStrs = new Vector(rangeLabels.size());
		Iterator itr = rangeLabels.iterator();
		while (itr.hasNext()) {
		    String rangeLabel = (String)itr.next();
		    // Each instance is added separately, tagged with the row's target class.
		    builder.addPropertyRangeInstance(role, rangeLabel, targetClass);
		    rangeStrs.addElement(KAoSPolicyBuilderUtil.getShortName(rangeLabel));
		}
		// When the range is complement of a set of instance
		if(((Boolean)isComplement.elementAt(i)).booleanValue()) {
		    builder.makeRangeComplement(role, (String)baseRanges.elementAt(i));
		    result += "Complement of ";
		}
		result += rangeStrs;
	    }
	    result += "\n";

	    str = result;
	} //go through all the target restriction/roles and create the string

	// Reference bindings are applied after all table rows, into the same builder. They add the
	// selected instances, or set the selected class, for their role.
	if (resolveBindings) {
	    //go through the tcr bindings and resolve them as well
	    Hashtable tcrBindings = _targetTableModel.getBindings();
	    Iterator bindingItr = tcrBindings.keySet().iterator();
	    //set orig class and bindings for each of the classes
	    while (bindingItr.hasNext()) {
		String bindRole = (String)bindingItr.next();
		TargetTableModel.TCRBinding binding = (TargetTableModel.TCRBinding)tcrBindings.get(bindRole);
		Iterator valueItr = binding._ref.getSelectedValues().iterator();
		try {
		    //go through all the values that were set
		    while (valueItr.hasNext()) {
			TemplateComponentValue value = (TemplateComponentValue)valueItr.next();
			int set = 0;
			//we've encountered an instance binding
			if (value instanceof TargetInstanceValue) {
			    //set the class if necessary
			    if (set != 0) {
				_logger.logMessage("getProperties: error resolving instance binding for role " + bindRole +
						   ", class already set",
						   2);
			    }
			    //add the instance
			    else {
				builder.addPropertyRangeInstance(bindRole,
								 ((TargetInstanceValue)value).getInstanceName());
			    }
			} //dealing with instances

			//we've encountered a class binding
			else if (value instanceof TargetClassValue) {
			    //ignore the restClass if we already have a class, we may or may not
			    // have found a better restClass
			    if (set != 0) {
				_logger.logMessage("getProperties: error resolving class binding for role " + bindRole +
						   ", class already set",
						   2);
			    }
			    else {
				set = 1;
				//set the base class
				builder.setPropertyRangeClass(bindRole,
							      ((TargetClassValue)value).getClassName());
			    }
			} //dealing with classes
		    } //go through all of the tcr values that were selected
		} catch (Exception e) {
		    // A failure in one binding is logged, and the remaining bindings are still applied.
		    _logger.logMessage("getProperties: error resolving binding for role " + bindRole,
				       e,
				       2);
		}
	    }
	} //resolve bindings
    } //getProperties(KAoSOntClassBuilder, boolean)

    /**
     * Set an RVM container to use locally
     * @param container
     */
    public void setRVMContainer(KAoSRoleValueMapContainer container) {
	_targetTableModel.setRVMContainer(container);
    } //setRVMContainer(KAoSRoleValueMapContainer)

    /**
     * Get the local RVM container
     * @return KAoSRoleValueMapContainer
     */
    public KAoSRoleValueMapContainer getRVMContainer() {
	return _targetTableModel.getRVMContainer();
    } //getRVMContainer()

    /**
     * Create a vector of TargetClassValues with the given className
     * @param className Name of TargetClassValue to use
     * @return Vector
     */
    private Vector getValuesForClassSelection(String className) {
	Vector values = new Vector();
	try {
	    Iterator itr = _ontQueryServ.getClassesOfResources(className).iterator();
	    while (itr.hasNext()) {
		values.add(new TargetClassValue((String)itr.next()));
	    }
	} catch (Exception e) {
	    // When the query fails, an empty vector is returned, so only references with no possible
	    // values are offered for binding.
	    _logger.logMessage("error getting classes of targets for " + className, e, 2);
	}

	return values;
    } //getValuesForClassSelection(String)

    /**
     * Create a Vector of TargetInstnaceValues with the given class
     * @param className Name of of the class to search for instances
     * @return Vector of TargetInstanceValues
     */
    private Vector getValuesForInstanceSelection(String className) {
	//use the query service to search for instances by default
	try {
	    // An empty vector comes back on failure, the same as for a class with no instances.
	    Set inst = _ontQueryServ.getIndividualResources(className);
	    return getValuesForInstanceSelection(new Vector(inst));
	} catch (Exception e) {
	    _logger.logMessage("could not get instances for class " + className, e, 2);
	}

	return new Vector();
    } //getValuesForInstanceSelection(String)

    /**
     * Create a Vector of TargetInstanceValues from the given Vector of strings.
     * The strings are interpretted as the instance names.
     * @param instances Vector of Strings
     * @return Vector of TargetInstanceValues
     */
    private Vector getValuesForInstanceSelection(Vector instances) {
	Iterator itr = instances.iterator();

	Vector values = new Vector(instances.size());
	while (itr.hasNext()) {
	    values.add(new TargetInstanceValue((String)itr.next()));
	}

	return values;
    } //getValuesForInstanceSelection(Vector)

    /**
     * Get a new Vector containing TemplateComponentReferences compatible with the
     * given TemplateComponentValues
     *
     * @param values The values to look for compatible tcrs
     */
    private Vector getCompatibleTCRs(Vector values) {
	return getCompatibleTCRs(values, _tcrs);
    } //getCompatibileTCRs(Vector)

    /**
     * Get a new Vector containing TemplateComponentReferences compatible with the
     * given TemplateComponentValues
     *
     * @param values The values to look for compatible tcrs
     * @param tcrs The tcrs to use to check
     */
    public static Vector getCompatibleTCRs(Vector values, Vector tcrs) {
	Vector compatible = new Vector();

	Iterator itr = tcrs.iterator();
	TemplateComponentReference ref;
	Iterator itr2;
	TemplateComponentValue val;
	while (itr.hasNext()) {
	    ref = (TemplateComponentReference)itr.next();

	    // A reference with no possible values is compatible with any values.
	    itr2 = ref.getPossibleValues().iterator();
	    //just add it if there are no possible values
	    if (!itr2.hasNext()) {
		compatible.add(ref);
	    }
	    else {
		//go through all the possible values and if there is one
		// in the given values then we can use it
		while (itr2.hasNext()) {
		    val = (TemplateComponentValue)itr2.next();
		    // One shared value is enough. Values are matched with TemplateComponentValue.equals.
		    if (values.contains(val)) {
			compatible.add(ref);
			break;
		    }
		} //go through all the possible values
	    } //possible values exist
	} //go through the template component references

	return compatible;
    } //getCompatibleTCRs(Vector, Vector)

    /**
     * Create a new schema based on the given base schema and list of restrictions
     *
     * @param baseBuilder XMLSchemaBuilderImpl to use as the base schema
     * @param restrictions Vector of restriction/value pairs
     * @return modified XMLSchemaBuilderImpl
     */
    public static XMLSchemaBuilderImpl createNewSchema(XMLSchemaBuilderImpl baseBuilder, Vector restrictions)
        throws Exception {
	//clone the given builder so we don't accidentally change it
	String dt = baseBuilder.convertToSchema();
	Vector v = new Vector(1);
	v.addElement(dt);
	XMLSchemaBuilderImpl builder = new XMLSchemaBuilderImpl(v);
	Iterator itr = restrictions.iterator();
	String[] values;
	while (itr.hasNext()) {
	    // Each restriction is a two-element String array holding a name and then a value.
	    values = (String[])itr.next();
	    builder.setRestrictionValue(values[0], values[1]);
	}
	// Each call derives a type under a fresh id in urn:KAoSXMLSchema, so an earlier restricted
	// type is not replaced by a later edit.
	builder.deriveDataType("urn:KAoSXMLSchema", "id" + UniqueIdentifier.GenerateUID());
	return builder;
    } //createNewSchema(XMLSchemaBuilderImpl, Vector)

    /**
     * Edit a base schema given a parent frame. If the frame is null then this method will try to
     * find a frame that fits best.
     *
     * @param schema The base schema to use
     * @param frame The frame to use. If null the method will try to find a frame that works best.
     * @return Vector containing relative restriction/value pairs.
     */
    public Vector editSchema(XMLSchemaBuilderImpl schema, Frame frame) {
	if (frame == null) {
	    Component parent = this.getParent();
	    // The nearest enclosing JFrame is used. When there is none, frame stays null.
	    while (parent != null && !(parent instanceof JFrame)) {
		parent = parent.getParent();
	    }

	    frame = (JFrame)parent;
	}

	Vector restrictions = null;

	//determine what type of frame we should display
	String dataTypeName = KAoSPolicyBuilderUtil.getShortName(schema.getBaseDataTypeName());
	// The dialog is chosen by the short name of the base type. For example, a base type whose name
	// ends in "#integer" gets the numeric dialog.
	if (dataTypeName.equals("string")) {
	    StringRestrictionDialog stringDialog = new StringRestrictionDialog(frame, schema);
	    stringDialog.setLocation(getLocationOnScreen());
	    // showDlg returning 1 means the user confirmed. Any other result leaves restrictions null.
	    if (stringDialog.showDlg() == 1) {
		restrictions = stringDialog.getRestrictions();
	    }
	}
	else if (dataTypeName.equals("integer") ||
		 dataTypeName.equals("positiveInteger") ||
		 dataTypeName.equals("nonNegativeInteger") ||
		 dataTypeName.equals("decimal") ||
		 dataTypeName.equals("float") ||
		 dataTypeName.equals("double")) {
	    NumericRestrictionDialog numDialog = new NumericRestrictionDialog(frame, schema);
	    numDialog.setLocation(getLocationOnScreen());
	    if (numDialog.showDlg() == 1) {
		restrictions = numDialog.getRestrictions();
	    }
	}
	else if (dataTypeName.equals("boolean")) {
	    BooleanDatatypeDialog boolDialog = new BooleanDatatypeDialog(frame, schema);
	    boolDialog.setLocation(getLocationOnScreen());
	    if (boolDialog.showDlg() == 1) {
		restrictions = boolDialog.getRestrictions();
	    }
	}
	else {
	    JOptionPane.showMessageDialog(frame,
					  "No GUI defined for datatype '" + dataTypeName + "'",
					  "Unsupported Datatype",
					  JOptionPane.ERROR_MESSAGE);
	}
	// Null means the dialog was cancelled or the datatype has no dialog.
	return restrictions;
    } //editSchema(XMLSchemaBuilderImpl, Frame)

    /**
     * Get a user specified value for the given base schema and parent frame. This
     * string should matching one of the type.
     *
     * @param schema The base schema to use
     * @param frame The frame to use. If null the method will try to find a Frame that
     * works best.
     * @return user specified value matching base schema
     */
    public Object editSchemaValue(XMLSchemaBuilderImpl schema, Frame frame) {
	return editSchemaValue(schema, frame, null);
    } //editSchemaValue(XMLSchemaBuilderImpl, Frame)

    /**
     * Get a user specified value for the given base schema and parent frame that
     * matches the given current value.
     *
     * @param schema The base schema to use
     * @param frame The frame to use. If null the method will try to find a Frame that
     * works best.
     * @param currentValue The current value to previously specified
     * @return user specified value matching base schema
     */
    public Object editSchemaValue(XMLSchemaBuilderImpl schema, Frame frame, Object currentValue) {
	if (frame == null) {
	    Component parent = this.getParent();
	    while (parent != null && !(parent instanceof JFrame)) {
		parent = parent.getParent();
	    }

	    frame = (JFrame)parent;
	}

	Object value = null;

	String dataTypeName = KAoSPolicyBuilderUtil.getShortName(schema.getBaseDataTypeName());

	if (dataTypeName.equals("string")) {
	    StringValueDialog stringDialog = new StringValueDialog(frame, schema);
	    if (currentValue != null) {
		stringDialog.setValue(currentValue.toString());
	    }
	    stringDialog.setLocation(getLocationOnScreen());
	    if (stringDialog.showDlg() == 1) {
		value = stringDialog.getValue();
	    }
	}
	else if (dataTypeName.equals("integer") ||
		 dataTypeName.equals("positiveInteger") ||
		 dataTypeName.equals("nonNegativeInteger") ||
		 dataTypeName.equals("decimal") ||
		 dataTypeName.equals("float") ||
		 dataTypeName.equals("double")) {
	    NumericValueDialog numDialog = new NumericValueDialog(frame, schema);
	    if (currentValue != null) {
		numDialog.setValue(currentValue.toString());
	    }
	    numDialog.setLocation(getLocationOnScreen());
	    if (numDialog.showDlg() == 1) {
		value = numDialog.getValue();
	    }
	}
	else if (dataTypeName.equals("boolean")) {
	    BooleanDatatypeDialog boolDialog = new BooleanDatatypeDialog(frame, schema);
	    boolDialog.setLocation(getLocationOnScreen());
	    if (currentValue != null) {
		boolDialog.setValue(currentValue.toString());
	    }
	    if (boolDialog.showDlg() == 1) {
		value = boolDialog.getValue();
	    }
	}
	else {
	    JOptionPane.showMessageDialog(frame,
					  "No GUI defined for datatype '" + dataTypeName + "'",
					  "Unsupported Datatype",
					  JOptionPane.ERROR_MESSAGE);
	}

	//set the value to null if it matches the current value
	if (currentValue != null && value != null) {
	    // A value equal to the current one comes back as null, so callers treat an unchanged value
	    // the same as a cancel.
	    if (currentValue.equals(value)) {
		value = null;
	    }
	}

	return value;
    } //editSchemaValue(XMLSchemaBuilderImpl, Frame, Object)

    /**
     * Add a table model listener to the list of those listening for properties
     * change
     *
     * @param listener The TableModelListener to add
     */
    public void addTableModelListener(TableModelListener listener) {
	_targetTableModel.addTableModelListener(listener);
    } //addTableModelListener(TableModelListener)

    /**
     * Get the path in the given tree whose node labels match the short names of the
     * given labels, expanding the nodes along the way. The path stops at the first
     * label that has no matching node.
     *
     * @param tree The tree to search
     * @param labels Vector of labels, one per level below the root
     * @return TreePath of the matching nodes
     */
    public static final TreePath getTreePathForLabels(JTree tree, Vector labels) {
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getModel().getRoot();
	ArrayList path = new ArrayList();
	path.add(node);
	Vector remaining = new Vector(labels);
	// Each level first expands the path found so far. The expansion fires treeWillExpand, which
	// swaps the "Please wait..." placeholder for the real children before they are searched.
	while (!remaining.isEmpty() && node != null) {
	    //expand so that the children of the current node are loaded
	    tree.expandPath(new TreePath(path.toArray()));
	    String label = (String)remaining.remove(0);
	    Enumeration children = node.children();
	    // Clearing node ends the walk when no child matches, so the path stops at the last level
	    // that matched.
	    node = null;
	    while (children.hasMoreElements()) {
		DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
		// Labels are compared by short name only. Two children with the same short name resolve to
		// the first one.
		if (KAoSPolicyBuilderUtil.getShortName(label).equals(getLabelForTreeNode(child))) {
		    node = child;
		    path.add(child);
		    break;
		}
	    } //go through the children
	} //go through the labels
	// The path always starts at the root. With no labels, or no match at the first level, it holds
	// only the root.
	return new TreePath(path.toArray());
    } //getTreePathForLabels(JTree, Vector)

    /**
     * Get the display label for the given tree node
     *
     * @param node The node to get the label for
     * @return short name of the string or role held by the node, or null
     */
    public static String getLabelForTreeNode(DefaultMutableTreeNode node) {
	if (node.getUserObject() instanceof String) {
	    return KAoSPolicyBuilderUtil.getShortName((String)node.getUserObject());
	}
	else if (node.getUserObject() instanceof ActionPropertyDescription) {
	    return KAoSPolicyBuilderUtil.getShortName(((ActionPropertyDescription)node.getUserObject()).getTargetRoleName());
	}
	// Any other user object has no label, and the renderer then falls back to the object itself.
	return null;
    } //getLabelForTreeNode(DefaultMutableTreeNode)

    //menu item that selects the role path ending at its parent menu
    private class RoleValueMenuItem extends JMenuItem {
	private RoleValueMenu _parent;

	public RoleValueMenuItem(RoleValueMenu parent) {
	    super("Done");
	    _parent = parent;
	}

	/**
	 * Get the roles from the top menu down to the parent menu, preceded by
	 * the action type if there is one
	 * @return Vector of the path
	 */
	public Vector getPath() {
	    Vector path = new Vector();
	    // Walking up the parent chain and inserting each role at the front yields the roles from
	    // the top down. For example, nested menus A > B > C give [A, B, C], and with action type T
	    // the path is [T, A, B, C].
	    for (RoleValueMenu menu = _parent; menu != null; menu = menu._parent) {
		path.insertElementAt(menu._tcd.getTargetRoleName(), 0);
	    }
	    // Every nested RoleValueMenu is built with its parent's action type, so the innermost
	    // menu's value matches the top menu's.
	    if (_parent._actionType != null) {
		path.insertElementAt(_parent._actionType, 0);
	    }
	    return path;
	} //getPath()

	public String getRange() {
	    // The range is the target class of the menu this item closes, which is the class reached
	    // by the last role of getPath().
	    return _parent._tcd.getTargetClassName();
	}
    } //RoleValueMenuItem

    //inner class for displaying available
    // relationships to other properties
    private class RoleValueMenu extends JMenu {
	//the next 4 items give information about the item
	private boolean _init = false;
	public ActionPropertyDescription _tcd;
	public RoleValueMenu _parent;
	private ActionListener _listener;
	private String _range;
	//indicates if currently selected
	private boolean _selected = false;
	//gives the action type for use in creating role value map items
	public String _actionType;

	//create the first level of menu items
	public RoleValueMenu(ActionPropertyDescription tcd, ActionListener al, String actionType) {
	    this(tcd, al, actionType, null);
	}

	public RoleValueMenu(ActionPropertyDescription tcd, ActionListener al, String actionType, String range) {
	    this(tcd, al, actionType, range, null);
	}

	private RoleValueMenu(ActionPropertyDescription tcd, ActionListener al, String actionType, String range, RoleValueMenu parent) {
	    super(KAoSPolicyBuilderUtil.getShortName(tcd.getTargetRoleName()));

	    _tcd = tcd;
	    _listener = al;
	    _parent = parent;
	    _range = range;
	    _actionType = actionType;

	    //add a temporary to let the user know what is going on
	    add(new JMenuItem("Please wait..."));
	} //RoleValueMenu(ActionPropertyDescription, ActionListener, String, String, RoleValueMenu)

	public void menuSelectionChanged(boolean isSelected) {
	    super.menuSelectionChanged(isSelected);
	    _selected = isSelected;
	    // The menu is filled only once it is selected and not yet initialized. The 500 ms wait
	    // keeps a menu that the pointer merely passes over from querying the repository.
	    if (_selected && !_init) {
		Thread initTimer = new Thread() {
		    public void run() {
			try {
			    sleep(500);
			} catch (Exception e) {
			    _logger.logMessage("inturrupted", e, 2);
			}

			//we still need to initialize
			if (_selected) {
			    // _selected is read again after the wait, so deselecting the menu during the pause
			    // means nothing is loaded.
			    InitThread init = new InitThread();
			    init.start();
			} //we still want to initialize
		    } //run()
		}; //initTimer

		initTimer.start();
	    } //initialize
	} //menuSelectionChanged(boolean)

	public void init() {
	}

	public void needsReInit() {
	    _init = false;
	}

	//initialization thread needs to be done in a separate thread so that we don't
	// block the AWT thread b/c the menu may pop up before we're fully initialized
	private class InitThread extends SwingWorker {
	    public Object construct() {
		//see if we can get a set of role/value pairs that describes this target class
		try {
		    // The "Done" item and a separator come first, then one nested RoleValueMenu per
		    // applicable property. "Done" is offered only when there is no range yet, or when the
		    // range and this class are not disjoint. A disjoint class can still be stepped into
		    // through its properties.
		    Vector items = new Vector();

		    //if we are not already in a sequence of classes that have restricted the
		    // path range then we should add the current class as an option and set
		    // a binding for the entire class
		    if (_range == null ||
			!_ontReposServ.areClassesDisjoint(_range, _tcd.getTargetClassName())) {
			//we want to create the menu item for binding to the entire class

			//first create an object that we can just create a new item from
			RoleValueMenuItem rvmi = new RoleValueMenuItem(RoleValueMenu.this);
			rvmi.addActionListener(_listener);
			items.add(rvmi);
			items.add(new JSeparator());
		    }

		    List<String> roles = _ontReposServ.getPropertiesApplicableTo(_tcd.getTargetClassName());
		    Collections.sort(roles, new JTPStringCollator());
		    Iterator itr = roles.iterator();
		    String role, className;
		    ActionPropertyDescription tcd;
		    while (itr.hasNext()) {
			role = (String)itr.next();
			className = _ontReposServ.getRangeOnPropertyForClass(_tcd.getTargetClassName(), role);
			tcd = new ActionPropertyDescription(role, className);
			items.add(new RoleValueMenu(tcd,
						    _listener,
						    _actionType,
						    _range,
						    RoleValueMenu.this));
		    }

		    // _init is set only after every query has succeeded. After a failure the "Please
		    // wait..." item stays, and the next selection tries again.
		    _init = true;

		    return items;
		} catch (Exception e) {
		    _logger.logMessage("error getting properties", e, 2);
		}

		// Null tells finished() to leave the current items as they are.
		return null;
	    } //construct()

	    public void finished() {
		Vector items = (Vector)getValue();
		if (items != null) {
		    removeAll();

		    Iterator itr = items.iterator();
		    while (itr.hasNext()) {
			add((Component)itr.next());
		    }

		    //need to get it to refresh according to the new sub menu items
		    if (isPopupMenuVisible()) {
			// An open submenu keeps the size it had with the placeholder, so it is closed and
			// reopened to lay out the new items.
			setPopupMenuVisible(false);
			setPopupMenuVisible(true);
		    }
		} //if we have items
	    } //finished()
	} //InitThread
    } //RoleValueMenu

    //renders tree nodes by their short label
    private class RoleValueTreeCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree t, Object v, boolean s, boolean e, boolean l, int r, boolean f) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)v;
	    String label = PropertiesPanel.getLabelForTreeNode(node);
	    if (label != null) {
		return super.getTreeCellRendererComponent(t, label, s, e, l, r, f);
	    }
	    else {
		return super.getTreeCellRendererComponent(t, v, s, e, l, r, f);
	    }
	} //getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
    } //RoleValueTreeCellRenderer

    private class RoleValueTree extends JTree {
	private DefaultTreeModel _treeModel;
	/**
	 * The keys of actionTypeTable are action types. Each value is a Vector whose elements become
	 * the role nodes under that action type.
	 */
	private RoleValueTree(Hashtable actionTypeTable) {
	    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Action Type");
	    Iterator itr = actionTypeTable.keySet().iterator();
	    String actionType;
	    Vector children;
	    DefaultMutableTreeNode typeNode;
	    while (itr.hasNext()) {
		actionType = (String)itr.next();
		children = (Vector)actionTypeTable.get(actionType);
		//here we have the action type as our data value
		typeNode = new DefaultMutableTreeNode(actionType);
		//iterate through all the children and add them as child nodes
		Iterator chItr = children.iterator();
		DefaultMutableTreeNode childNode;
		while (chItr.hasNext()) {
		    //create the child node with a role in the data value
		    childNode = new DefaultMutableTreeNode(chItr.next());
		    // The placeholder makes every role node expandable before its properties are known.
		    // The expansion listener replaces it.
		    childNode.add(new DefaultMutableTreeNode("Please wait..."));
		    typeNode.add(childNode);
		} //go through the children
		rootNode.add(typeNode);
	    } //go through action type table

	    _treeModel = new DefaultTreeModel(rootNode);
	    setModel(_treeModel);

	    //load the child properties of a node the first time it is expanded
	    addTreeWillExpandListener(new TreeWillExpandListener() {
		public void treeWillExpand(TreeExpansionEvent tee) throws ExpandVetoException {
		    // A node is loaded only while its single child is the "Please wait..." placeholder.
		    // Each property node therefore queries the repository once, and later expansions just
		    // show the stored children.
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tee.getPath().getLastPathComponent();

		    //see if we are expanding properties
		    if (node.getUserObject() instanceof ActionPropertyDescription &&
			//we have a child with the user object "Please wait..."
			node.getChildCount() == 1 &&
			((DefaultMutableTreeNode)node.getChildAt(0)).getUserObject().equals("Please wait...")) {
			// The placeholder is removed before the query. If the query throws, the node is left
			// with no children.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			//remove the dummy child node
			node.remove(0);

			ActionPropertyDescription tcd = (ActionPropertyDescription)node.getUserObject();

			//now try to get the child properties for this tcd
			try {
			    List<String> roles = _ontReposServ.getPropertiesApplicableTo(tcd.getTargetClassName());
			    Collections.sort(roles, new JTPStringCollator());

			    Iterator roleItr = roles.iterator();
			    String roleName;
			    String className;
			    DefaultMutableTreeNode childNode;
			    while (roleItr.hasNext()) {
				roleName = (String)roleItr.next();
				className = _ontReposServ.getRangeOnPropertyForClass(tcd.getTargetClassName(), roleName);
				childNode = new DefaultMutableTreeNode(new ActionPropertyDescription(roleName, className));
				// Each new child gets its own placeholder, so it shows as expandable and is loaded
				// only when it is opened.
				childNode.add(new DefaultMutableTreeNode("Please wait..."));
				node.add(childNode);
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}

			// The children were added directly to the node, bypassing the model, so the model has
			// to announce the new structure or the tree will not show them.
			_treeModel.nodeStructureChanged(node);
			setCursor(null);
		    } //expanding properties
		} //treeWillExpand(TreeExpansionEvent)

		public void treeWillCollapse(TreeExpansionEvent tee) throws ExpandVetoException {
		}
	    }); //tree expansion listener

	    setCellRenderer(new RoleValueTreeCellRenderer());
	} //RoleValueTree(Hashtable)
    } //RoleValueTree

    //display options for what a 'range' value may be
    private class RoleValueTreeDialog extends JDialog {
	//if the user selected OK or cancel
	public static final int OK_SELECTED = 1;
	public static final int CANCEL_SELECTED = 0;

	//avoid the trouble of having to do unnecessary tree traversals
	private HashSet _intersectingClasses = new HashSet();

	//control the status of the button based on the selections
	private JButton _okBtn;
	//selections
	private Vector _rvPath;
	private int _selection = CANCEL_SELECTED;
	//gives info on the last class in the path
	private String _existingRange;
	private String _range;
	//draws the content in this dialog
	private RoleValueTree _tree;

	public RoleValueTreeDialog(Frame parent, Hashtable actionTypeTable, Vector existingRoleValuePath) {
	    this(parent, actionTypeTable, null, existingRoleValuePath);
	} //RoleValueTreeDialog(Frame, Hashtable, Vector)

	/**
	 * Create a RoleValueTreeDialog
	 * @param parent The parent frame
	 * @param actionTypeTable Table used for information on role/value vectors
	 * @param existingRange The class that needs to intersect at the end of the path the user creates
	 * @param existingRoleValuePath The role/value path that should already be selected
	 */
	public RoleValueTreeDialog(Frame parent, Hashtable actionTypeTable, String existingRange, Vector existingRoleValuePath) {
	    super(parent);
	    setTitle("Select Property");
	    setModal(true);

	    _existingRange = existingRange;
	    _tree = new RoleValueTree(actionTypeTable);

	    //create the content
	    getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();

	    //create the button
	    _okBtn = new JButton("OK");
	    _okBtn.setEnabled(false);
	    JButton cancelBtn = new JButton("Cancel");
	    JPanel btnPanel = new JPanel();
	    btnPanel.add(_okBtn);
	    btnPanel.add(cancelBtn);

	    _okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    TreePath path = _tree.getSelectionPath();
		    // Index 0 of the tree path is the "Action Type" root, so the stored path is one entry
		    // shorter and begins with the action type.
		    _rvPath = new Vector(path.getPathCount() - 1);
		    //go through all of the path components and add them to the selected path vector
		    DefaultMutableTreeNode node;
		    ActionPropertyDescription tcd;
		    for (int i = 1; i < path.getPathCount(); i++) {
			node = (DefaultMutableTreeNode)path.getPathComponent(i);
			//handle the loading of a string info node
			if (node.getUserObject() instanceof String) {
			    _rvPath.add(node.getUserObject());
			}
			else if (node.getUserObject() instanceof ActionPropertyDescription) {
			    tcd = (ActionPropertyDescription)node.getUserObject();
			    _rvPath.add(tcd.getTargetRoleName());
			    //if the next node is the last object in the path then we need to get the range for the class
			    if (i + 1 >= path.getPathCount()) {
				//we should use the target class name
				_range = tcd.getTargetClassName();
			    } //last node
			} //load action property description
		    } //go through the path
		    // _range is set only from the last node when that node is an
		    // ActionPropertyDescription. OK is enabled only for such a selection, so a confirmed
		    // dialog always has a range. A cancelled dialog keeps whatever _range and _rvPath held
		    // before.
		    _selection = OK_SELECTED;
		    setVisible(false);
		} //actionPerformed(ActionEvent)
	    });

	    cancelBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    _selection = CANCEL_SELECTED;
		    setVisible(false);
		} //actionPerformed(ActionEvent)
	    });


	    //add a selection listener to the tree so that we enable the OK button
	    // when an appropriate leaf node is selected
	    _tree.addTreeSelectionListener(new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent tse) {
		    //if there is a newly selected leaf node on the tree
		    boolean enableOK = false;
		    if (tse.getNewLeadSelectionPath() != null &&
			((DefaultMutableTreeNode)tse.getNewLeadSelectionPath().getLastPathComponent()).getUserObject() instanceof ActionPropertyDescription) {
			//if no existing range then enable ok
			if (_existingRange == null) {
			    enableOK = true;
			} //no intersections necessary
			else {
			    //make sure the node selection intersects
			    ActionPropertyDescription tcd = (ActionPropertyDescription)((DefaultMutableTreeNode)tse.getNewLeadSelectionPath().getLastPathComponent()).getUserObject();

			    //try to avoid an unnecessary tree traversal by checking a set of
			    // objects we already know off that intersect
			    try {
				// Only classes found to intersect are cached. A disjoint class is asked about
				// again every time it is selected.
				if (_intersectingClasses.contains(tcd.getTargetClassName())) {
				    enableOK = true;
				} //class in already intersecting classes set
				else {
				    //figure out if the classes intersect
				    enableOK = !_ontReposServ.areClassesDisjoint(_existingRange, tcd.getTargetClassName());
				    //note: will exit true only if enable OK becomes true
				    if (enableOK) {
					_intersectingClasses.add(tcd.getTargetClassName());
				    }
				} //tree traversal necessary
			    } catch (Exception e) {
				// When the disjointness query fails, enableOK stays false and OK remains disabled.
				e.printStackTrace();
			    } //catch block
			} //intersection necessary
		    } //newly selected object is action property description
		    _okBtn.setEnabled(enableOK);
		} //valueChanged(TreeSelectionEvent)
	    }); //tree tracker

	    //always expand the selection path so that the user sees what they have selected
	    _tree.setExpandsSelectedPaths(true);

	    //set the path that was selected previously
	    if (existingRoleValuePath != null) {
		// Selecting the saved path fires the selection listener above. OK therefore starts enabled
		// only if the saved path still ends on a property that passes the range check.
		TreePath path = getTreePathForLabels(_tree, existingRoleValuePath);
		_tree.setSelectionPath(path);
	    }

	    //create the scroll pane
	    JScrollPane tScrollPane = new JScrollPane(_tree);

	    //add the tree
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.insets = new Insets(10, 10, 5, 10);
	    getContentPane().add(tScrollPane, gbc);

	    //add the button panel
	    gbc.weightx = 0.0;
	    gbc.weighty = 0.0;
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.anchor = GridBagConstraints.SOUTHEAST;
	    gbc.gridy = 1;
	    gbc.insets = new Insets(5, 10, 10, 10);
	    getContentPane().add(btnPanel, gbc);

	    pack();

	    //have some room or it may just be a dinky tree
	    Dimension d = getPreferredSize();
	    // 100 px are added to the packed width so the tree is not shown at its narrowest.
	    setSize(d.width + 100, d.height);
	} //RoleValueTreeDialog(Frame, Hashtable, String, Vector)

	/**
	 * Show this dialog and return the user selection
	 * @return user selection (OK or CANCEL)
	 */
	public int showDlg() {
	    setVisible(true);
	    // The dialog is modal, so setVisible blocks until OK or Cancel hides it, and _selection is
	    // final when it returns.
	    return _selection;
	}

	/**
	 * Get the RoleValue path that the user selected. If this is called without
	 * having selected a path it returns null
	 * @return Vector of RoleValue path
	 */
	public Vector getRoleValuePath() {
	    return _rvPath;
	}

	/**
	 * Get the range that the user selected
	 * @return String of class range specified
	 */
	public String getRange() {
	    return _range;
	}
    } //RoleValueTreeDialog

    //set the role value map that the user selects
    private class RoleValueMapDialog extends JDialog {
	//selection states
	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	//locally stored roles and types
	//action type
	private String _selectedActionType;
	//all role/value options
	private ActionPropertyDescription _tcd;

	//buttons to bring up role/value selection for each field
	private JButton _firstPathBtn;
	private JButton _secondPathBtn;

	private JPopupMenu _firstPathMenu;
	private JPopupMenu _secondPathMenu;

	//role/value pairs for each
	//first role/value pair path
	private Vector _firstPathV;
	private String _firstPathRange = null;
	//second role/value pair path
	private Vector _secondPathV;
	private String _secondPathRange = null;

	//relation between the two role/value pairs
	private JComboBox _relationBox;

	//if the user has chosen cancel or ok
	private int _selection = CANCEL_SELECTED;

	//action listeners used to update button texts
	private ActionListener _firstPathSelectedListener;
	private ActionListener _secondPathSelectedListener;

	//the role value map created after the user clicks ok
	private KAoSRoleValueMapImpl _rvm = null;

	//ActionType/RoleValue/Range mappings
	private Hashtable _actionTypeTable;

	public RoleValueMapDialog(Frame parent, Hashtable actionTypeTable, ActionPropertyDescription tcd, String actionType) {
	    super(parent);
	    setModal(true);
	    setTitle("Property Relationship");

	    //store all of the information locally
	    _tcd = tcd;
	    _actionTypeTable = actionTypeTable;
	    _selectedActionType = actionType;

	    //setup the layout
	    getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();

	    //setup the buttons for role/value pair selection for the given actiontype and tcd
	    _firstPathV = new Vector();
	    _secondPathV = new Vector();
	    //put the button into an initial state
	    _firstPathV.add(actionType);
	    // The first path starts as [action type, role], the same shape RoleValueTreeDialog
	    // returns. The button text shows this path until the user picks another.
	    _firstPathV.add(tcd.getTargetRoleName());
	    _firstPathRange = _tcd.getTargetClassName();
	    _firstPathBtn = new JButton(actionType + " -> " + KAoSPolicyBuilderUtil.getShortName(tcd.getTargetRoleName()));
	    _firstPathBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    //we need to create a new hashtable with just the initial action type table entry
		    Hashtable actionTypeTable = new Hashtable();
		    // The tree for the first path offers only this property, under the selected action
		    // type.
		    Vector v = new Vector(1);
		    v.add(_tcd);
		    actionTypeTable.put(_selectedActionType, v);

		    //show the frame for the given path
		    _firstPathBtn.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    RoleValueTreeDialog rvtd = new RoleValueTreeDialog(_frame, actionTypeTable, _firstPathV);
		    _firstPathBtn.setCursor(null);
		    rvtd.setLocation(PropertiesPanel.this.getLocationOnScreen());

		    //if the user selected a path and hit ok
		    if (rvtd.showDlg() == RoleValueTreeDialog.OK_SELECTED) {
			_firstPathV = rvtd.getRoleValuePath();
			_firstPathRange = rvtd.getRange();
			_firstPathBtn.setText(getPathStr(_firstPathV));
			//need to get the window to adjust its size after the button
			// changes its size or there may be some flicker incompatibilities
			setSize(getPreferredSize());

			//check to see if we need to make sure the second path is compatible;
			// if it is not we just set it back to the empty range
			if (_secondPathRange != null) {
			    // disjoint starts as true, so a failed check also clears the second path.
			    boolean disjoint = true;
			    try {
				disjoint = _ontReposServ.areClassesDisjoint(_firstPathRange, _secondPathRange);
			    } catch (Exception ee) {
				_logger.logMessage("areClassesDisjoint", ee, 2);
			    }

			    if (disjoint) {
				_secondPathV = new Vector();
				_secondPathRange = null;
				_secondPathBtn.setText("Select...");
			    } //disjoint check
			} //range not null
		    } //ok selected
		} //actionPerformed(ActionEvent)
	    }); //initial button

	    _secondPathBtn = new JButton("Select...");
	    _secondPathBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // The first path's range is handed over as the class the second path must intersect.
		    // With no first range, any property is accepted.
		    _secondPathBtn.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    //get the location for the frame and the role value path that they selected for the
		    // second path
		    RoleValueTreeDialog rvtd = new RoleValueTreeDialog(_frame, _actionTypeTable, _firstPathRange, _secondPathV);
		    _secondPathBtn.setCursor(null);
		    rvtd.setLocation(PropertiesPanel.this.getLocationOnScreen());
		    //if the user selected OK
		    if (rvtd.showDlg() == RoleValueTreeDialog.OK_SELECTED) {
			_secondPathV = rvtd.getRoleValuePath();
			_secondPathRange = rvtd.getRange();
			_secondPathBtn.setText(getPathStr(_secondPathV));
			//need to get the window to adjust its size after the button
			// changes its size or there may be some flicker incompatibilities
			setSize(getPreferredSize());
		    } //ok selected
		} //actionPerformed(ActionEvent)
	    }); //second button

	    //create the combo box for relation type
	    _relationBox = new JComboBox(KAoSRoleValueMap.OBJECT_ROLE_VALUE_MAP_TYPES);

	    JLabel firstPathLabel = new JLabel("Property 1:");
	    JLabel secondPathLabel = new JLabel("Property 2:");
	    JLabel relationLabel = new JLabel("Relationship:");

	    //add the labels
	    gbc.anchor = GridBagConstraints.EAST;
	    gbc.gridx = 10;
	    gbc.gridy = 10;
	    gbc.insets = new Insets(13, 13, 0, 0);
	    getContentPane().add(firstPathLabel, gbc);

	    gbc.gridy = 20;
	    gbc.insets = new Insets(5, 13 ,0 , 0);
	    getContentPane().add(relationLabel, gbc);

	    gbc.gridy = 30;
	    getContentPane().add(secondPathLabel, gbc);

	    //add the buttons
	    gbc.anchor = GridBagConstraints.WEST;
	    gbc.gridx = 20;
	    gbc.gridy = 10;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weightx = 1.0;
	    gbc.insets = new Insets(13, 5, 0, 13);
	    getContentPane().add(_firstPathBtn, gbc);

	    gbc.gridy = 30;
	    gbc.insets = new Insets(5, 5, 0, 13);
	    getContentPane().add(_secondPathBtn, gbc);

	    //add the combo box
	    gbc.gridy = 20;
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.anchor = GridBagConstraints.CENTER;
	    gbc.weightx = 0.0;
	    getContentPane().add(_relationBox, gbc);

	    //create and add the panel containing the buttons
	    JPanel buttonPanel = new JPanel(new GridBagLayout());
	    JButton okButton = new JButton("OK");
	    okButton.addActionListener(new ActionListener() {
		// Only the second path is checked. The first path always holds at least the action type
		// and role set in the constructor.
		public void actionPerformed(ActionEvent ae) {
		    ///@todo check if both paths are filled out and if they are compatible
		    if (_secondPathV.isEmpty()) {
			JOptionPane.showMessageDialog(RoleValueMapDialog.this,
						      "Please select a value for the second property",
						      "Missing Second Property",
						      JOptionPane.INFORMATION_MESSAGE);
			return;
		    }

		    try {
			_rvm = new KAoSRoleValueMapImpl(_firstPathV, _secondPathV, (String)_relationBox.getSelectedItem());
		    } catch (Exception e) {
			/** @todo handle exception instead of just printing stack trace*/
			e.printStackTrace();
		    }
		    _selection = OK_SELECTED;
		    setVisible(false);
		} //actionPerformed(ActionEvent)
	    });
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    _selection = CANCEL_SELECTED;
		    setVisible(false);
		} //actinoPerformed(ActionEvent)
	    }); //cancel btn

	    GridBagConstraints gbc2 = new GridBagConstraints();
	    gbc2.gridx = 0;
	    buttonPanel.add(okButton, gbc2);
	    gbc2.gridx = 1;
	    gbc2.insets = new Insets(0, 5, 0, 0);
	    buttonPanel.add(cancelButton, gbc2);

	    gbc.gridx = 20;
	    gbc.anchor = GridBagConstraints.SOUTHEAST;
	    gbc.gridy = 40;
	    gbc.insets = new Insets(10, 13, 13, 13);
	    getContentPane().add(buttonPanel, gbc);

	    pack();
	} //RoleValueMapDialog(Frame, Hashtable, ActionPropertyDescription, String)

	//build a string from the given path
	private String getPathStr(Vector path) {
	    String pathStr = "";
	    String p;
	    Iterator itr = path.iterator();
	    while (itr.hasNext()) {
		p = (String)itr.next();
		pathStr += KAoSPolicyBuilderUtil.getShortName(p);
		if (itr.hasNext()) {
		    pathStr += " -> ";
		}
	    }

	    return pathStr;
	} //getPathStr(Vector)

	/**
	 * Show the dialog and return the button that was selected
	 * @return OK_SELECTED or CANCEL_SELECTED
	 */
	public int showDlg() {
	    setVisible(true);
	    return _selection;
	} //showDlg()

	/**
	 * Get the role value map that was created or null
	 * @return role value map
	 */
	public KAoSRoleValueMapImpl getRoleValueMap() {
	    return _rvm;
	}
    } //RoleValueMapDialog

    /**
     * Renders a Value(s) cell as plain text lines: the range values in user-friendly form, then
     * one line per role value map, then any "Bound to" note.
     */
    public class RangeValueCellRenderer extends JTextArea implements TableCellRenderer {
	//converts range values to user friendly strings
	private XMLSchemaCellRenderer _xmlRenderer = new XMLSchemaCellRenderer(_xmlRepository);

	public RangeValueCellRenderer() {
	    //use the default JLabel font
	    setEditable(false);
	    setFont(new JLabel().getFont());
	} //RangeValueCellRenderer()

	public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
	    //create a string to hold all the information that we are going to display
	    String value = new String();

	    TargetTableModel.RangeValue rValue = (TargetTableModel.RangeValue)v;
	    //add the range info
	    if (rValue._range != null) {
		Vector userFriendly = _xmlRenderer.getUserFriendlyStrings(rValue._range);
		value += VectorRenderer.getTextForValue(userFriendly) + "\n";
	    }

	    //add all of the RVMs
	    Iterator itr2 = rValue._roleValueMaps.iterator();
	    KAoSRoleValueMap rvm;
	    while(itr2.hasNext()) {
		rvm = (KAoSRoleValueMap)itr2.next();
		value += ClassBuilderUtils.getRVMStrForRole(rValue._role, rvm) + "\n";
	    }

	    //add any binding information
	    if (rValue._boundTo != null) {
		value += "Bound to " + rValue._boundTo;
	    }

	    //set the text so that the preferred size is set
	    setText(value);

	    //set the row height if necessary
	    if (t.getRowHeight(r) != getPreferredSize().height) {
		//need to do it in a separate thread event so we don't interfere with the rendering process
		Runnable r2 = new TableRowHeightRunnable(t, r, getPreferredSize().height);
		// Row heights follow the rendered text, so rows with several role value map lines grow.
		// The height is compared first so that not every paint schedules a change. Changing the
		// height while the table is painting would re-enter layout, so the change is queued on the
		// event queue to run after this paint.
		SwingUtilities.invokeLater(r2);
	    }

	    //set the preferred column width if necessary
	    TableColumn column = t.getColumnModel().getColumn(c);
	    // The wanted width adds the column margin on both sides. For example, 300 px of text with
	    // a 1 px margin asks for 302 px.
	    int width = getPreferredSize().width + t.getColumnModel().getColumnMargin() * 2;
	    // Here the preferred width only ever grows. Shrinking the column happens only in
	    // MyTableComponentListener.
	    if (column.getPreferredWidth() < width) {
		column.setPreferredWidth(width);
	    }

	    if (s) {
		setBackground(t.getSelectionBackground());
		setForeground(t.getSelectionForeground());
	    }
	    else {
		setBackground(t.getBackground());
		setForeground(t.getForeground());
	    }

	    return this;
	} //getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)

	/**
	 * Sets one row's height later on the event queue, outside the paint that measured it.
	 */
	private class TableRowHeightRunnable implements Runnable {
	    private JTable _table;
	    private int _row;
	    private int _height;

	    public TableRowHeightRunnable(JTable t, int r, int h) {
		_table = t;
		_row = r;
		_height = h;
	    } //TableRowHeightRunnable(JTable, int, int)

	    public void run() {
		_table.setRowHeight(_row, _height);
	    }
	} //TableRowHeightRunnable
    } //RangeValueCellRenderer

    /**
     * Value(s) editor that shows the range items as hyperlinks. Clicking one opens an Edit/Remove
     * popup for that item. All changes go straight to the model, so the editor itself never
     * returns a value.
     */
    public class RangeValueCellEditor extends AbstractCellEditor
							  implements TableCellEditor,
								     CellEditorListener,
								     HyperlinkListener,
								     ActionListener {
	private JMenuItem _editItem;
	private JPopupMenu _popup;
	private Point _mousePoint;
	private int _row;
	private String _targetName;
	private XMLSchemaCellRenderer _xmlRenderer = new XMLSchemaCellRenderer(_xmlRepository);
	private JEditorPane _editor = new JEditorPane();
	private OntologyRepositoryService _ontologyService;

	public RangeValueCellEditor(OntologyRepositoryService ontReposService) {
	    _ontologyService = ontReposService;

	    _editor.setContentType("text/html");
	    _editor.setEditable(false);
	    _editor.addHyperlinkListener(this);
	    addCellEditorListener(this);
	    //listen for mousePressed to see where to put the popup menu
	    _editor.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent me) {
		    // The press position is stored because the hyperlink activation that follows carries
		    // no point, and the popup is shown there.
		    _mousePoint = me.getPoint();
		} //mousePressed(MouseEvent)
	    });

	    //create the popup menu
	    _popup = new JPopupMenu();
	    _editItem = new JMenuItem("Edit");
	    _editItem.addActionListener(this);
	    JMenuItem removeItem = new JMenuItem("Remove");
	    removeItem.addActionListener(this);
	    _popup.add(_editItem);
	    _popup.add(removeItem);
	} //RangeValueCellEditor(OntologyRepositoryService)

	public void editingCanceled(ChangeEvent ce) {}
	public void editingStopped(ChangeEvent ce) {}

	public void actionPerformed(ActionEvent ae) {
	    String role = _targetTableModel.getRoleAt(_row);

	    if (ae.getActionCommand().equals("Remove")) {
		//get the targetValue to see if it's an instance or class
		boolean isClass = _targetTableModel.getIsClassAt(_row);
		//get the TCDMenu for this target combination
		TCDMenu tcdMenu = (TCDMenu)_tcdMenuTable.get(role);
		//if we allowed instances and classes to be set at the same time
		// on a multi-select JList we would need to do some more computations
		// for now it's safe to assume that there is one object in the list
		if (tcdMenu._tcd.isDatatypeProperty()) {
		    tcdMenu.setXmlMenuItemEnabled(true);
		}
		else if (isClass) {
		    //just enable all of them
		    tcdMenu.setClassMenuEnabled(true);
		    tcdMenu.setInstanceMenuEnabled(true);
		} //setting a class
		else {
		    //if we have a menu available we need to look for the menu item
		    // associated with it and set the enabled flag to true
		    if (tcdMenu._instanceMenu != null) {
			TargetMenuItem tmi = tcdMenu._instanceMenu.getMenuItem(_targetName);
			if (tmi != null) {
			    //reset the enable flag
			    tmi.setEnabled(true);
			} //we found the instance menu item
		    } //we could be using an instance menu
		} //we could be setting an instance

		// The row loses only this value. If it was the last instance of the role, the class menu
		// is enabled again below.
		_targetTableModel.removeTarget(role, _targetName);

		//if we could have a class and we just removed the last instance
		// then we should enable the class selection menu
		if (!isClass &&
		    !_targetTableModel.getRole().contains(role)) {
		    tcdMenu.setClassMenuEnabled(true);
		} //we could be editing classes and we're gone
	    } //remove
	    else if (ae.getActionCommand().equals("Edit")) {
		// The frame found here is kept in _frame, so later dialogs skip the search.
		if (_frame == null) {
		    Component parent = PropertiesPanel.this.getParent();
		    while (parent != null && !(parent instanceof JFrame)) {
			parent = parent.getParent();
		    }

		    _frame = (JFrame)parent;
		}

		try {
		    boolean isClass = _targetTableModel.getIsClassAt(_row);
		    ActionPropertyDescription tcd = ((TCDMenu)_tcdMenuTable.get(role))._tcd;

		    if (tcd.isDatatypeProperty()) {
			if (isClass) {
			    // For a class row of a datatype property, the target name is the name of a
			    // restricted schema in the repository.
			    List schemaDefinition = _xmlRepository.getSchema(_targetName);
			    //get the existing data type defn
			    XMLSchemaBuilderImpl builder = new XMLSchemaBuilderImpl(schemaDefinition);

			    Vector restrictions = editSchema(builder, _frame);
			    if (restrictions != null) {
				//we need to get the original datatype definition
				List schemaDefinition2 = _xmlRepository.getSchema(tcd.getTargetClassName());
				// New restrictions are applied to the property's original datatype, not stacked on
				// the already restricted one.
				XMLSchemaBuilderImpl builder2 = new XMLSchemaBuilderImpl(schemaDefinition2);
				XMLSchemaBuilderImpl newBuilder = createNewSchema(builder2, restrictions);
				//save the schema and change the target to use the new schema
				_xmlRepository.putSchema(newBuilder.getCurrentDataTypeName(), newBuilder.convertToSchema());
				_targetTableModel.changeTarget(role, _targetName, newBuilder.getCurrentDataTypeName());
			    }
			} //editing class
			else {
			    List schemaDefinition = _xmlRepository.getSchema(tcd.getTargetClassName());
			    //get the existing data type defn
			    XMLSchemaBuilderImpl builder = new XMLSchemaBuilderImpl(schemaDefinition);

			    // The current value is shown in the dialog, and an unchanged value comes back as
			    // null, which leaves the row alone.
			    Object value = editSchemaValue(builder, _frame, _targetName);

			    if (value != null) {
				_targetTableModel.changeTarget(role, _targetName, value.toString());
			    }
			} //editing instance
		    } //editing a datatype property
		    else {
			//get the class
			String ontClass = _targetTableModel.getBaseRangeAt(_row);

			//determine the name of the class to pass to the dialog
			//default is to just use what was stored
			String className = _targetName;

			SerializableOntModelImpl ontModel = null;

			//see if we have a subBinding
			Hashtable subBinding = _targetTableModel.getSubBinding(className);

			//if we don't have a subbinding then see if we can get one from the repository
			// use the target name for the class name when costructing the ontology
			if (subBinding == null) {
			    try {
				// A target that is not a constructed ontology raises UnknownConceptException. The
				// target name itself is then used as the dialog's base class.
				ontModel = _ontReposServ.getConstructedOntologyStructure(className);
			    } catch (QueryState.UnknownConceptException uce) {
				//we were dealing with a class so there was no ontology to load
				// use the className instead of the ontClass
				ontClass = className;
			    } //unknown concept exception (probably class)
			    catch (Exception e) {
				//for some reason we failed
				_logger.logMessage("getConstructedOntologyStructure for " + _targetName + " threw exception",
						   e,
						   3);
			    } //other exception
			} //subbinding is null

			SerializableOntModelImpl focusModel = null;
			//new name is null until user hits ok
			String newName = null;

			//handle building the dialog for classes
			if (isClass) {
			    //create a class builder for the ontology
			    KAoSOntClassBuilderImpl builder = null;
			    if (ontModel != null) {
				builder = new KAoSOntClassBuilderImpl(ontModel);
			    }

			    // When there is no sub-binding, the dialog is created with true for the flag it
			    // receives. With a sub-binding it gets false, and the stored bindings are set on
			    // it.
			    EditClassDialog dialog = new EditClassDialog(_frame,
									 _ontQueryServ,
									 _ontReposServ,
									 _xmlRepository,
									 ontClass,
									 builder,
									 (subBinding == null),
									 _tcrs);

			    if (subBinding != null) {
				dialog.setBindings(subBinding);
			    } //have subbindings to set

			    dialog.setLocation(getLocationOnScreen());

			    if (dialog.showDlg() == 1) {
				Hashtable bindings = dialog.getBindings();
				//this is a project reference, have to update bindings backward
				if (bindings != null) {
				    // The chosen binding becomes the row value, and the sub-binding table moves
				    // from the old name to the new one.
				    newName = BOUND_CLASS_NAMESPACE + (String)bindings.get("className");
				    //if the class name was actually changed then we need to
				    // change it
				    if (!className.equals(newName)) {
					_targetTableModel.changeTarget(role, className, newName);
				    }
				    _targetTableModel.removeSubBinding(className);
				    _targetTableModel.addSubBinding(newName, bindings);
				} //project reference got selected
				else {
				    KAoSOntClassBuilder instBuilder = dialog.getResult();
				    //don't add the result unless the user clicked OK
				    if (instBuilder != null) {
					newName = instBuilder.getClassName();
					focusModel = instBuilder.getOntModel();
				    }
				} //class-based ontology selected
			    }
			} //is a class
			//handle building the dialog for instances
			else {
			    OntInstanceDescriptionImpl builder = null;
			    if (ontModel != null) {
				builder = new OntInstanceDescriptionImpl(ontModel, _ontologyService);
			    }

			    EditInstanceDialog dialog = new EditInstanceDialog(_frame,
									       _ontQueryServ,
									       _ontReposServ,
									       _xmlRepository,
									       ontClass,
									       builder);
			    dialog.setLocation(getLocationOnScreen());

			    if (dialog.showDlg() == 1) {
				OntInstanceDescription instBuilder = dialog.getResult();
				newName = instBuilder.getName();
				focusModel = instBuilder.getInstanceOntModel();
			    }
			} //is an instance

			if (focusModel != null) {
			    // The edited ontology is registered before the row is renamed, so the new name
			    // exists in the repository when the table refers to it.
			    _ontReposServ.addConstructedOntologyStructure(focusModel);

			    //if the names were different we need to make the change in the table
			    if (!className.equals(newName)) {
				//update the class name that was previously saved
				_targetTableModel.changeTarget(role, className, newName);

				//reinitialize the target menu so that it will show the change
				if (_targetTableModel.getIsClassAt(_row)) {
				    // The menus rebuild on their next selection, so they list the renamed class or
				    // instance.
				    TargetClassMenu tcm;
				    Iterator itr = _targetClassMenus.iterator();
				    while (itr.hasNext()) {
					tcm = (TargetClassMenu)itr.next();
					tcm.needsReInit();
				    } //go through all of the class menus
				} //was a class
				else {
				    TargetInstanceMenu tim;
				    Iterator itr2 = _targetInstanceMenus.iterator();
				    while (itr2.hasNext()) {
					tim = (TargetInstanceMenu)itr2.next();
					tim.needsReInit();
				    } //go through insance menus
				} //was an instance
			    } //names were different so we need to change them
			} //focus model was not null and we should do something
		    } //dealing with an ontological edit
		} catch (Exception e) {
		    /** @todo handle this */
		    e.printStackTrace();
		}
	    } //edit
	} //actionPerformed(ActionEvent)

	public void hyperlinkUpdate(HyperlinkEvent e) {
	    if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
		//set the cursor to the hand cursor
		_editor.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    }
	    else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
		_editor.setCursor(null);
	    }
	    else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		// The link description is the raw range value from getHyperlinkTextForValues, and it names
		// the item that Edit or Remove acts on.
		_targetName = e.getDescription();
		_popup.show(_editor, _mousePoint.x, _mousePoint.y);
	    }
	} //hyperlinkUpdate(HyperlinkEvent)

	public Component getTableCellEditorComponent(JTable t, Object value, boolean s, int r, int c) {
	    //build the start with the information that the hypertext will need
	    String editorText = "<html><font face=" + getFont().getFontName() + " size=" +
				ClassBuilderUtils.getHTMLFontSizeIndex(getFont().getSize()) +
				">";

	    TargetTableModel.RangeValue rangeValue = (TargetTableModel.RangeValue)value;
	    //if we have something to display in the range field
	    if (rangeValue._range != null) {
		editorText += getHyperlinkTextForValues(rangeValue._range);
		editorText += "<br>";
	    } //we have something for the range

	    //add all of the RVMs
	    Iterator itr2 = rangeValue._roleValueMaps.iterator();
	    KAoSRoleValueMap rvm;
	    while(itr2.hasNext()) {
		rvm = (KAoSRoleValueMap)itr2.next();
		editorText += ClassBuilderUtils.getRVMStrForRole(rangeValue._role, rvm);
		editorText += "<br>";
	    }

	    //add any binding information if there is any
	    if (rangeValue._boundTo != null) {
		editorText += "Bound to " + rangeValue._boundTo;
	    }

	    editorText += "</font></html>";

	    // The row is kept so that the popup actions know which role and value they work on.
	    _editor.setText(editorText);
	    //we need to keep the row so that when they do something from the popup menu
	    // we know what role/value pair they are working on
	    _row = r;

	    //return the text pane
	    return _editor;
	} //getTableCellEditorComponent(JTable, Object, boolean, int, int)

	public Object getCellEditorValue() {
	    //changes are made from the popup menu, so there is no editor value
	    return null;
	} //getCellEditorValue()

	/**
	 * Get a hypertext string for the given objects
	 * @param values Vector of values to display
	 * @return hypertext string
	 */
	public String getHyperlinkTextForValues(Vector values) {
	    //create a builder for the text
	    Vector userFriendlyStrings = _xmlRenderer.getUserFriendlyStrings(values);
	    String value = "[";
	    String raw, con;
	    for (int i = 0; i < values.size(); i++) {
		//append the raw version an make it a hyperlink that will activate
		// the popup menu
		raw = (String)values.elementAt(i);
		con = (String)userFriendlyStrings.elementAt(i);
		// The href carries the raw value while the link text shows the user-friendly string. Both
		// lists must be the same length and in the same order.
		value += "<a href=\"" + raw.replace("&", "&amp;").replace("\"", "&quot;") + "\">" + con + "</a>";
		if (i + 1 < values.size()) {
		    value += ", &nbsp";
		}
	    } //go through all of the values
	    value += "]";
	    return value;
	} //getHyperlinkTextForValues(Vector)
    } //RangeValueCellEditor

    /**
     * Value(s) editor for instance mode. It shows the instances of the row's base range as a
     * hypertext set, with the row's current values preselected.
     */
    public class HTInstancesCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {
	private HypertextEditor _editor;

	//the hypertext set currently displayed
	HTInstanceSet _instances = new HTInstanceSet();

	private String _oldBaseClass;
	private String _baseClass;
	private int _editingRow;
	private MyFocusListener _myFocusListener = null;
	private boolean _editingStopped = false;

	public HTInstancesCellEditor() {
	    _editor = new HypertextEditor();
	    //show the instance set in the editor
	    _editor.setHypertext(_instances);
	}

	/**
	 * Initialize the cell editor
	 */
	private void initValues() {
	    if (_baseClass.equals(_oldBaseClass)) {
		return;
	    }

	    _instances.initValues(_ontReposServ, _baseClass);
	}

	public Component getTableCellEditorComponent(JTable t, Object value, boolean s, int r, int c) {
	    _editingStopped = false;
	    //should be a vector of instances in string form
	    _editingRow = r;

	    t.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	    TargetTableModel.RangeValue rangeValue = (TargetTableModel.RangeValue)value;
	    // The edited row's base range decides which instances are offered.
	    _baseClass = _targetTableModel.getBaseRangeAt(r);

	    initValues();
	    _instances.setSelectedValues(rangeValue._range);

	    //create a new focus listener each time that we allocate it so that we know
	    // whether or not to notify listeners that editing has stopped
	    _myFocusListener = new MyFocusListener();

	    t.setCursor(null);

	    return _editor;
	} //getTableCellEditorComponent(JTable, Object, boolean, int, int)

	public Object getCellEditorValue() {
	    try {
		// Null means the selection could not be turned into values. The editingStopped listener in
		// the panel constructor then leaves the row unchanged.
		return _instances.getSelectedValues(true);
	    } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted pbnc) {
		return null;
	    }
	} //getCellEditorValue()

	/**
	 * Called when the user has finished editing the property; marks
	 * the editing as stopped
	 */
	public void editingStopped(ChangeEvent ce) {
	    _editingStopped = true;
	}

	public void editingCanceled(ChangeEvent ce) {
	    _editingStopped = true;
	}

	/**
	 * Class which listens for focus lost and notifies listeners that
	 * editing is done (if we didn't just stop edit)
	 */
	private class MyFocusListener implements FocusListener {
	    private boolean _gained = false;

	    public void focusGained(FocusEvent fe) {
		_gained = true;
	    }

	    public void focusLost(FocusEvent fe) {
		//if we had focus and we haven't stopped editing then we need to stop editing
		if (_gained && !_editingStopped) {
		    fireEditingStopped();
		} //need to notify listeners that we're done editing
	    } //focusLost(FocusEvent)
	} //MyFocusListener
    } //HTInstancesCellEditor

    //listener that stores the edited complement value in the table model
    private class ComplementCellEditorListener implements CellEditorListener {
	public void editingCanceled(ChangeEvent ce) {
	}
	public void editingStopped(ChangeEvent ce) {
	    ComplementEditor source = (ComplementEditor)ce.getSource();
	    Boolean complement = (Boolean)source.getCellEditorValue();
	    //the table might have changed since it was loaded
	    if (source._row < _targetTableModel.getRole().size()) {
		// The row index comes from when editing began, and rows may have been removed since. An
		// index past the end is ignored.
		_targetTableModel.setIsComplementAt(complement, source._row);
	    }
	} //editingStopped(ChangeEvent)
    } //ComplementCellEditorListener

    //listener for double clicks that toggles the complement column
    private class MyMouseListener extends MouseAdapter {
	public MyMouseListener() {
	}

	public void mouseClicked(MouseEvent me) {
	    if (me.getClickCount() >= 2) {
		JTable t = _targetTable;
		Point p = me.getPoint();
		//see which row was clicked
		int row = t.rowAtPoint(p);

		if (row > -1) {
		    int col = t.columnAtPoint(p);
		    if (col == 2) {
			_targetTableModel.setIsComplementAt(!_targetTableModel.getIsComplementAt(row), row);
		    } //complement column
		} //positive row
	    } //double click
	} //mouseClicked(MouseEvent)
    } //MyMouseListener

    //item used to display the target list
    public class TargetMenuItem extends JMenuItem {
	//the tcd used to generate this menu item
	private ActionPropertyDescription _tcd;
	//the targetValue held in this
	private String _targetValue;
	private boolean _isClass;
	//the tcdMenu that contains this item
	private TCDMenu _tcdMenu;

	/**
	 * Constructor for TargetMenuItem
	 *
	 * @param tcd Target Class Description used to generate this menu item
	 * @parma target Target value or label for this item
	 * @param isClass If the target value is that right hand value of 'rdf:type'
	 * @param tcdMenu The TCDMenu to use
	 */
	public TargetMenuItem(ActionPropertyDescription tcd, String target, boolean isClass, TCDMenu tcdMenu) {
	    super(KAoSPolicyBuilderUtil.getShortName(target));
	    setToolTipText(target);
	    _tcd = tcd;
	    _targetValue = target;
	    _tcdMenu = tcdMenu;
	    _isClass = isClass;

	    // Picking a class fixes the role to that one class and disables both menus. Picking an
	    // instance rules out classes and disables only this item, so more instances can be added.
	    addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    //add the target value to the table
		    _targetTableModel.addTarget(_tcd.getTargetRoleName(), _targetValue, _tcd.getTargetClassName(), new Boolean(false), new Boolean(_isClass), _resType);
		    //disable the menu item or the original menu item depending on whether or not
		    // it is a class item or an instance item
		    if (_isClass) {
			//if we're dealing with a class, disable both the class and instance menus
			_tcdMenu.setInstanceMenuEnabled(false);
			_tcdMenu.setClassMenuEnabled(false);
		    } //disable the class menu items
		    else {
			//remove the class menu b/c a class is no longer an option
			_tcdMenu.setClassMenuEnabled(false);
			//disable this one because we've selected it
			setEnabled(false);
		    } //disable the instance menu items
		    // Once the role has a value, its binding menu is enabled.
		    _tcdMenu.setBindingMenuEnabled(true);
		} //actionPerformed(ActionEvent)
	    }); //action listener
	} //TargetMenuItem(ActionPropertyDescription, String, boolean, TCDMenu)

	public String getTargetValue() {
	    return _targetValue;
	}
    } //TargetMenuItem

    //make it easy to add new XMLSchema instances
    private class XMLSchemaValueItem extends JMenuItem {
	private ActionPropertyDescription _tcd;
	private XMLSchemaBuilderImpl _bDt;

	//the name of the data type that we display
	private String _dataTypeName;

	/**
	 * Constuctor for XMLSchemaValueItem
	 *
	 * @param tcd The TargetClassDescription used to generate this menu item
	 * @param bDt XMLSchemaBuilderImpl of the datatype for the value
	 */
	public XMLSchemaValueItem(ActionPropertyDescription tcd, XMLSchemaBuilderImpl bDt) {
	    //we need to be able to gather all of the necessary information to get the data type name
	    _dataTypeName = bDt.getBaseDataTypeName();
	    // Only the part after the last '#' is shown, so "ns#integer" shows as "integer". A name
	    // without '#' is shown whole.
	    int pos = _dataTypeName.lastIndexOf("#");
	    if (pos > -1) {
		_dataTypeName = _dataTypeName.substring(pos + 1);
	    }

	    setText("New " + _dataTypeName + " value...");
	    _tcd = tcd;
	    _bDt = bDt;

	    addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    //edit the value of the given object
		    if (_frame == null) {
			Component parent = PropertiesPanel.this.getParent();
			while (parent != null && !(parent instanceof JFrame)) {
			    parent = parent.getParent();
			}

			_frame = (JFrame)parent;
		    }

		    Object value = editSchemaValue(_bDt, _frame);
		    if (value != null) {
			// A datatype value is added as a non-class row, so it is edited through the value
			// dialog and not the restriction dialog.
			try {
			    //add this as a target
			    _targetTableModel.addTarget(_tcd.getTargetRoleName(), value.toString(), _tcd.getTargetClassName(), new Boolean(false), new Boolean(false), _resType);
			} catch (Exception e) {
			    ///@todo handle this exception
			    e.printStackTrace();
			} //caught exception
		    } //got value
		} //actionPerformed(ActionEvent)
	    }); //action listener to enable editing
	} //XMLSchemaValueItem(ActionPropertyDescription, XMLSchemaBuilderImpl)
    } //XMLSchemaValueItem

    //item used to display a dialog to allow the user to create
    // datatype restrictions for the given targetclassdescription
    private class XMLSchemaRestrictionItem extends JMenuItem {
	private ActionPropertyDescription _tcd;
	private XMLSchemaBuilderImpl _bDt;

	//the name of the data type that we display
	private String _dataTypeName;

	public XMLSchemaRestrictionItem(ActionPropertyDescription tcd, XMLSchemaBuilderImpl bDt) {
	    _dataTypeName = bDt.getBaseDataTypeName();
	    int pos = _dataTypeName.lastIndexOf("#");
	    if (pos > -1) {
		_dataTypeName = _dataTypeName.substring(pos + 1);
	    }

	    System.out.println("schema is: " + bDt.toString());

	    setText("New " + _dataTypeName + " restriction...");
	    _tcd = tcd;
	    _bDt = bDt;

	    addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    //find a parent frame if none was set
		    if (_frame == null) {
			Component parent = PropertiesPanel.this.getParent();
			while (parent != null && !(parent instanceof JFrame)) {
			    parent = parent.getParent();
			}

			_frame = (JFrame)parent;
		    }

		    Vector restrictions = editSchema(_bDt, _frame);
		    if (restrictions != null) {
			try {
			    XMLSchemaBuilderImpl dtBuilder = createNewSchema(_bDt, restrictions);
			    String newSchemaStr = dtBuilder.convertToSchema();
			    // The new schema is stored under its derived name before the row refers to it, so
			    // the renderer can find it.
			    _xmlRepository.putSchema(dtBuilder.getCurrentDataTypeName(), newSchemaStr);
			    _targetTableModel.addTarget(_tcd.getTargetRoleName(),
							dtBuilder.getCurrentDataTypeName(),
							_tcd.getTargetClassName(),
							new Boolean(false),
							new Boolean(true),
							_resType);
			    ///@todo enable and disable the menu correctly
			    XMLSchemaRestrictionItem.this.setEnabled(false);
			} catch (Exception e) {
			    ///@todo handle this
			    e.printStackTrace();
			}
		    } //value was not null
		} //actionPerformed(ActionEvent)
	    }); //action listener to enable editing
	} //XMLSchemaRestrictionItem(ActionPropertyDescription, XMLSchemaBuilderImpl)
    } //XMLSchemaRestrictionItem

    //item that is used to display a dialog to allow
    // the user to create a new instance
    private class NewInstanceMenuItem extends JMenuItem {
	private ActionPropertyDescription _tcd;
	private TCDMenu _tcdMenu;
	public NewInstanceMenuItem(ActionPropertyDescription tcd, TCDMenu tcdMenu) {
	    super("New Instance...");
	    _tcd = tcd;
	    _tcdMenu = tcdMenu;
	    addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    //find a parent frame if none was set
		    if (_frame == null) {
			Component parent = PropertiesPanel.this.getParent();
			while (parent != null && !(parent instanceof JFrame)) {
			    parent = parent.getParent();
			}

			_frame = (JFrame)parent;
		    }

		    EditInstanceDialog dialog = new EditInstanceDialog(_frame,
								       _ontQueryServ,
								       _ontReposServ,
								       _xmlRepository,
								       _tcd.getTargetClassName());

		    dialog.setLocation(PropertiesPanel.this.getLocationOnScreen());

		    if (dialog.showDlg() == 1) {
			OntInstanceDescription instBuilder = dialog.getResult();
			try {
			    //add the dialog to the list of available classes
			    _ontReposServ.addConstructedOntologyStructure(instBuilder.getInstanceOntModel());
			    // The new instance is registered with the repository before it is added to the
			    // table. Its first listed type becomes the row's type.
			    _targetTableModel.addTarget(_tcd.getTargetRoleName(),
							instBuilder.getName(),
							// instances only have one type in this scenario
							(String)instBuilder.getTypes().toArray()[0],
							new Boolean(false),
							new Boolean(false),
							_resType);
			    //only allow selection of single instances at a time
			    _tcdMenu.setClassMenuEnabled(false);

			    TargetInstanceMenu tim;
			    Iterator itr2 = _targetInstanceMenus.iterator();
			    while (itr2.hasNext()) {
				tim = (TargetInstanceMenu)itr2.next();
				// Every instance menu rebuilds on its next selection, so the new instance appears
				// in all of them.
				tim.needsReInit();
			    } //go through insance menus
			} catch (Exception e) {
			    ///@todo handle this exception
			    e.printStackTrace();
			}
		    } //instances were set
		} //actionPerformed(ActionEvent)
	    }); //action listener to enable editing
	} //NewInstanceMenuItem(ActionPropertyDescription, TCDMenu)
    } //NewInstanceMenuItem

    //item that is used to display a dialog to allow
    // the user to create a new class
    private class NewClassMenuItem extends JMenuItem {
	private ActionPropertyDescription _tcd;
	private TCDMenu _tcdMenu;
	public NewClassMenuItem(ActionPropertyDescription tcd, TCDMenu tcdMenu) {
	    super("New Class...");
	    _tcd = tcd;
	    _tcdMenu = tcdMenu;
	    addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    //find a parent frame if none was set
		    if (_frame == null) {
			Component parent = PropertiesPanel.this.getParent();
			while (parent != null && !(parent instanceof JFrame)) {
			    parent = parent.getParent();
			}

			_frame = (JFrame)parent;
		    }

		    EditClassDialog dialog = new EditClassDialog(_frame,
								 _ontQueryServ,
								 _ontReposServ,
								 _xmlRepository,
								 _tcd.getTargetClassName(),
								 null,
								 false,
								 _tcrs);

		    dialog.setLocation(PropertiesPanel.this.getLocationOnScreen());

		    if (dialog.showDlg() == 1) {
			// Non-null bindings mean the class was bound to a project reference. The row then
			// holds the bound class name, and the bindings are stored under that same name, which
			// is where getProperties and the editor look them up.
			Hashtable bindings = dialog.getBindings();
			//binding was made to project reference
			if (bindings != null) {
			    //get the class name
			    String className = BOUND_CLASS_NAMESPACE + (String)bindings.get("className");

			    //add to the table
			    _targetTableModel.addTarget(_tcd.getTargetRoleName(),
							className,
							_tcd.getTargetClassName(),
							new Boolean(false),
							new Boolean(true),
							_resType);
			    /** @todo do we need to handle something when the class is project bound */

			    //add the bindings to the local list
			    _targetTableModel.addSubBinding(className, bindings);

			    //just disable editing for member selection with the class selected
			    _tcdMenu.setInstanceMenuEnabled(false);
			    _tcdMenu.setClassMenuEnabled(false);
			} //bound to a project class
			else {
			    KAoSOntClassBuilder instBuilder = dialog.getResult();
			    try {
				//add the dialog to the list of available classes
				_ontReposServ.addConstructedOntologyStructure(instBuilder.getOntModel());
				_targetTableModel.addTarget(_tcd.getTargetRoleName(),
							    instBuilder.getClassName(),
							    _tcd.getTargetClassName(),
							    new Boolean(false),
							    new Boolean(true),
							    _resType);
				//only allow a single class at a time for the targets
				_tcdMenu.setInstanceMenuEnabled(false);
				_tcdMenu.setClassMenuEnabled(false);

				//update all of the class menus, we will just let them reinit if need be
				TargetClassMenu tcm;
				Iterator itr2 = _targetClassMenus.iterator();
				while (itr2.hasNext()) {
				    tcm = (TargetClassMenu)itr2.next();
				    tcm.needsReInit();
				}
			    } catch (Exception e) {
				///@todo handle this exception
				e.printStackTrace();
			    }
			} //a standard class was created
		    } //ok was selected
		} //actionPerformed(ActionEvent)
	    }); //action listener to enable class dialog
	} //NewClassMenuItem(ActionPropertyDescription, TCDMenu)
    } //NewClassMenuItem

    /**
     * Menu item that binds one role to one template component reference, using the candidate
     * values it was built with.
     */
    private class BindingMenuItem extends JMenuItem {
	//binding information
	private TemplateComponentReference _tcr;
	private ActionPropertyDescription _tcd;
	private Vector _values;

	public BindingMenuItem(TemplateComponentReference tcr, ActionPropertyDescription tcd, Vector values) {
	    super(tcr.getLabel());

	    _tcr = tcr;
	    _tcd = tcd;
	    _values = values;
	    addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // The binding is created with this panel's template, which is null unless a subclass
		    // overrides getAssociatedTemplate. If the reference rejects the binding, the error is
		    // logged and the table is unchanged.
		    TemplateComponentBinding tcb = new TemplateComponentBinding(getAssociatedTemplate(), _values);
		    try {
			_tcr.addBinding(tcb);
			_targetTableModel.addBinding(_tcd.getTargetRoleName(), _tcr, tcb);
		    } catch (Exception e) {
			_logger.logMessage("error binding to " + _tcr.getLabel(), e, 2);
		    }
		} //actionPerformed(ActionEvent)
	    });
	} //BindingMenuItem(TemplateComponentReference, ActionPropertyDescription, Vector)
    } //BindingMenuItem

    /**
     * "Bindings" submenu of a TCDMenu. It lists the references compatible with the role's
     * candidate values and is rebuilt lazily after a change.
     */
    private class TargetBindingMenu extends JMenu {
	//if initialized
	private boolean _init = false;
	//the tcd that is used to fill out the menu
	private ActionPropertyDescription _tcd;
	//the tcdMenu for the binding menu
	private TCDMenu _tcdMenu;

	public TargetBindingMenu(ActionPropertyDescription tcd, TCDMenu tcdMenu) {
	    super("Bindings");

	    // Registering in _targetBindingMenus lets tcrsChanged hide this menu and force it to
	    // rebuild.
	    _tcd = tcd;
	    _tcdMenu = tcdMenu;

	    //add ourselves as a binding menu so we can be notified
	    // if the active tcrs are changed
	    _targetBindingMenus.add(this);

	    addMenuListener(new MenuListener() {
		public void menuSelected(MenuEvent me) {
		    TargetBindingMenu.this.menuSelected(me);
		}
		public void menuDeselected(MenuEvent me) {}
		public void menuCanceled(MenuEvent me) {}
	    });
	} //TargetBindingMenu(ActionPropertyDescription, TCDMenu)

	private void menuSelected(MenuEvent me) {
	    //if this is the first time we've generated this list
	    if (!_init) {
		// The menu is built on the first selection after creation or after needsReInit.
		init();
	    }
	} //menuSelected(MenuEvent)

	/**
	 * Initialize the menu
	 */
	public void init() {
	    removeAll();

	    Vector values;
	    boolean restClass = false;

	    //if there is nothing in the table model for the role, then we need to use
	    // UI constraints to set this
	    int index = _targetTableModel.getRole().indexOf(_tcd.getTargetRoleName());
	    // Class selection is offered only while the role has no row yet.
	    if (index < 0) {
		restClass = true;
	    }

	    //class selection is only offered when nothing is set for the role yet
	    if (restClass) {
		//get the selected class
		JMenu classMenu = new JMenu("Class Selection");
		//get the range for the constraint based on the set targetClassDescription
		values = PropertiesPanel.this.getValuesForClassSelection(_tcd.getTargetClassName());

		//see if there are any tcrs that need this
		Vector compatTcrs = PropertiesPanel.this.getCompatibleTCRs(values);
		Iterator tcrItr = compatTcrs.iterator();
		TemplateComponentReference tcr;
		while (tcrItr.hasNext()) {
		    tcr = (TemplateComponentReference)tcrItr.next();
		    classMenu.add(new BindingMenuItem(tcr, _tcd, values));
		}
		add(classMenu);
	    } //setting a class for the target

	    //get the instance menu
	    JMenu instanceMenu = new JMenu("Instance Selection");

	    //if we already have a class then make sure we get the base class and use
	    // that rather than this target class
	    if (index >= 0) {
		// For a class row, the candidates are the instances of the chosen class. For an instance
		// row, they are the row's own instances.
		if (_targetTableModel.getIsClassAt(index)) {
		    values = PropertiesPanel.this.getValuesForInstanceSelection((String)_targetTableModel.getRangeAt(index).elementAt(0));
		} //single class
		else {
		    values = PropertiesPanel.this.getValuesForInstanceSelection(_targetTableModel.getRangeAt(index));
		} //multiple instances
	    } //restriction class is not null
	    else {
		values = PropertiesPanel.this.getValuesForInstanceSelection(_tcd.getTargetClassName());
	    } //base the values selection on the target base class instead

	    //add a binding item for every template component reference compatible
	    // with the values
	    Vector compatTcrs = PropertiesPanel.this.getCompatibleTCRs(values);
	    Iterator tcrItr = compatTcrs.iterator();
	    TemplateComponentReference tcr;
	    while (tcrItr.hasNext()) {
		tcr = (TemplateComponentReference)tcrItr.next();
		instanceMenu.add(new BindingMenuItem(tcr, _tcd, values));
	    }

	    add(instanceMenu);

	    _init = true;
	} //init()

	public void needsReInit() {
	    _init = false;
	}
    } //TargetBindingMenu

    //item used to display the instances available at the ontology
    protected class TargetInstanceMenu extends ScrollableMenu {
	//if initialized
	private boolean _init = false;
	//the tcd that is used to fill out the menu
	private ActionPropertyDescription _tcd;
	//the tcdMenu for the class menu
	private TCDMenu _tcdMenu;

	/**
	 * Constructor for TargetInstanceMenu
	 *
	 * @param tcd The TargetClassDescription which contains the tcd to use
	 * @param tcdMenu TCDMenu to use
	 */
	public TargetInstanceMenu(ActionPropertyDescription tcd, TCDMenu tcdMenu) {
	    super("Instances");
	    _tcd = tcd;
	    _tcdMenu = tcdMenu;

	    _targetInstanceMenus.addElement(this);
	} //TargetInstanceMenu(ActionPropertyDescription, TCDMenu)

	public void menuSelected(final MenuEvent me) {
	    //if this is the first time we've generated this list
	    if (!_init) {
		//find all instances on the server if hasn't been loaded before
		init();
	    }

	    super.menuSelected(me);
	} //menuSelected(MenuEvent)

	/**
	 * Initialize the menu for use
	 */
	public void init() {
	    try {
		Set instances = _ontQueryServ.getIndividualResources(_tcd.getTargetClassName());
		// The first item always creates a new instance. The existing instances follow, sorted by
		// short name.
		Vector v = new Vector();
		v.addAll(instances);
		//do alphabetical sorting based on the short name
		Collections.sort(v, new JTPStringCollator());

		//create the menu item list for the scrollable menu
		Vector items = new Vector();
		//add the first menu item for creating a new instance
		items.add(new NewInstanceMenuItem(_tcd, _tcdMenu));

		//find the already bound instances for this menu
		Vector bound = new Vector();

		//determine if we have any bound instances
		int index = _targetTableModel.getRole().indexOf(_tcd.getTargetRoleName());
		// When the role already has a row, its values are used to disable the matching instance
		// items.
		if (index >= 0) {
		    bound = _targetTableModel.getRangeAt(index);
		}

		//generate a menu for every instance in the list
		Iterator itr = v.iterator();
		TargetMenuItem tmi;
		String item;
		while (itr.hasNext()) {
		    item = (String)itr.next();

		    tmi = new TargetMenuItem(_tcd, item, false, _tcdMenu);
		    //disable the menu item if it has already been bound
		    if (bound.contains(item)) {
			tmi.setEnabled(false);
		    }
		    items.addElement(tmi);
		}

		// _init is set only after the items are in place. A failed query leaves the menu to try
		// again on the next selection.
		setMenuItems(items);

		//set the init flag so we don't do all this stuff every time the menu is selected
		_init = true;
	    } catch (Exception e) {
		///@todo handle this exception
		e.printStackTrace();
	    }
	} //init()

	/**
	 * Set this object to initialize when the menu is selected
	 */
	public void needsReInit() {
	    _init = false;
	}

	/**
	 * Get a TargetMenuItem with the given target value
	 *
	 * @param targetValue The target value to find
	 * @return the TargetMenuItem found or null
	 */
	public TargetMenuItem getMenuItem(String targetValue) {
	    TargetMenuItem tmi;
	    Object item;
	    Iterator itr = _menuItems.iterator();
	    while (itr.hasNext()) {
		item = itr.next();
		if (item instanceof TargetMenuItem) {
		    tmi = (TargetMenuItem)item;
		    // The first item with an equal target value is returned. Items added some other way
		    // are ignored.
		    if (tmi.getTargetValue().equals(targetValue)) {
			return tmi;
		    }
		}
	    }

	    return null;
	} //getMenuItem(String)
    } //TargetInstanceMenu

    //item used to display the ontology classes
    private class TargetClassMenu extends ScrollableMenu {
	//if initialized
	private boolean _init = false;
	//the tcd that is used to fill out the menu
	private ActionPropertyDescription _tcd;
	//the tcdMenu for the class menu
	private TCDMenu _tcdMenu;

	/**
	 * Constructor for TargetClassMenu
	 *
	 * @param tcd The TargetClassDescription which contains the tcd to use
	 * @param tcdMenu TCDMenu to use
	 */
	public TargetClassMenu(ActionPropertyDescription tcd, TCDMenu tcdMenu) {
	    super("Classes");
	    _tcd = tcd;
	    _tcdMenu = tcdMenu;

	    _targetClassMenus.addElement(this);
	} //TargetClassMenu(ActionPropertyDescription, TCDMenu)

	public void menuSelected(final MenuEvent me) {
	    //if this is the first time we've generated this list
	    if (!_init) {
		//find all classes on the server if hasn't been loaded before
		init();
	    }

	    super.menuSelected(me);
	} //menuSelected(MenuEvent)

	/**
	 * Initialize the menu for use
	 */
	public void init() {
	    try {
		// Classes are listed the same way as instances: a "New Class..." item first, then the
		// sorted classes of the target class.
		Set classes = _ontQueryServ.getClassesOfResources(_tcd.getTargetClassName());
		Vector v = new Vector();
		v.addAll(classes);
		//do alphabetical sorting based on the short name
		Collections.sort(v, new JTPStringCollator());

		//create the menu item list for the scrollable menu
		Vector items = new Vector();
		//add the first menu item for creating a new class
		items.add(new NewClassMenuItem(_tcd, _tcdMenu));

		//generate a menu for every class in the list
		Iterator itr = v.iterator();
		while (itr.hasNext()) {
		    items.add(new TargetMenuItem(_tcd, (String)itr.next(), true, _tcdMenu));
		}

		setMenuItems(items);

		//set the init flag so we don't do all this stuff every time the menu is selected
		_init = true;
	    } catch (Exception e) {
		///@todo handle this exception
		e.printStackTrace();
	    }
	} //init()

	/**
	 * Set this object to initialize when the menu is selected
	 */
	public void needsReInit() {
	    _init = false;
	}
    } //TargetClassMenu

    //items used in the main target popup menu
    public class TCDMenu extends JMenu {
	//if the datatype menu has been initialized
	public boolean _init = false;

	//submenus for instances, classes and bindings
	public TargetInstanceMenu _instanceMenu;
	public TargetClassMenu _classMenu;
	public TargetBindingMenu _bindingMenu;
	//allow menu to allow user to edit XML Schema defined values
	public JMenuItem _xmlMenuItem;
	//the target class description that was used to construct this
	public ActionPropertyDescription _tcd;

	//if this is dealing with instances or not
	private boolean _instanceMode;

	private boolean _xmlMenuItemEnabled = true;

	/**
	 * Construct a TCDMenu
	 * @param tcd The target class description to use for filling out this menu
	 */
	public TCDMenu(ActionPropertyDescription tcd) {
	    // A TCDMenu built without a mode is in instance mode, so it has no class, relationship or
	    // binding entries.
	    this(tcd, true);
	}

	public TCDMenu(ActionPropertyDescription tcd, boolean instanceMode) {
	    _tcd = tcd;
	    _instanceMode = instanceMode;

	    setText(KAoSPolicyBuilderUtil.getShortName(tcd.getTargetRoleName()));

	    //datatype properties get an XML Schema menu item that is built on first selection
	    if (_tcd.isDatatypeProperty()) {
		addMenuListener(new MenuListener() {
		    public void menuSelected(MenuEvent me) {
			//only need to initialize the popup menu if we haven't already initialized it
			if (!_init) {
			    // The XML schema item is built once, on first selection. A lookup failure leaves
			    // _init false, so the next selection tries again.
			    removeAll();
			    //get the XMLSchema that this datatype refers to
			    String datatypeName = _tcd.getTargetClassName();

			    try {
				//get the schema definition
				List schemaDefinition = _xmlRepository.getSchema(datatypeName);
				//get the existing data type defn
				XMLSchemaBuilderImpl builder = new XMLSchemaBuilderImpl(schemaDefinition);

				if (_instanceMode) {
				    _xmlMenuItem = new XMLSchemaValueItem(_tcd, builder);
				}
				else {
				    _xmlMenuItem = new XMLSchemaRestrictionItem(_tcd, builder);
				}
				// setXmlMenuItemEnabled may run before the item exists, so its stored state is
				// applied here.
				_xmlMenuItem.setEnabled(_xmlMenuItemEnabled);
				add(_xmlMenuItem);
				_init = true;
			    } catch (Exception e) {
				if (e instanceof DatatypeException) {
				    JOptionPane.showMessageDialog(TCDMenu.this,
								  "XMLSchema datatype " + datatypeName + " not found in repository",
								  "Datatype Not Found",
								  JOptionPane.ERROR_MESSAGE);
				}
				e.printStackTrace();
			    }
			} //not initialized
		    } //menuSelected(MenuEvent)
		    public void menuDeselected(MenuEvent me)  {
		    }
		    public void menuCanceled(MenuEvent me) {
		    }
		});
	    } //only need to create the xml schema menu if we are dealing with a datatype property
	    else {
		//classes can only be selected when not in instance mode
		if (!instanceMode) {
		    // In instance mode no class menu exists, and setClassMenuEnabled then does nothing.
		    _classMenu = new TargetClassMenu(_tcd, TCDMenu.this);
		    add(_classMenu);
		} //not instance mode

		_instanceMenu = new TargetInstanceMenu(_tcd, TCDMenu.this);
		add(_instanceMenu);
	    }

	    //relationships and bindings are only offered when not in instance mode
	    if (!instanceMode) {
		JMenuItem rvmItem = new JMenuItem("New Relationship...");
		rvmItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			//find a parent frame if none was set
			if (_frame == null) {
			    Component parent = PropertiesPanel.this.getParent();
			    while (parent != null && !(parent instanceof JFrame)) {
				parent = parent.getParent();
			    }

			    _frame = (JFrame)parent;
			}

			// A coordinator supplies the whole action type table. Without one, only this panel's
			// own targets are offered, under its ontological type.
			Hashtable actionTypeTable;
			//see if we have a peer RVM coordinator
			if (_coordinator != null) {
			    //get the action type/action target type table
			    actionTypeTable = _coordinator.getActionTypeTable();
			} //coordinator
			else {
			    String actionType;
			    //see if we know of the ontological type
			    if (_ontologicalType != null) {
				actionType = _ontologicalType;
			    }
			    //just show w/o the action type
			    else {
				actionType = "";
			    }

			    actionTypeTable = new Hashtable();
			    actionTypeTable.put(actionType, PropertiesPanel.this._targets);
			} //create the table

			RoleValueMapDialog dialog = new RoleValueMapDialog(_frame, actionTypeTable, _tcd, (PropertiesPanel.this._ontologicalType != null) ? PropertiesPanel.this._ontologicalType : "");
			dialog.setLocation(PropertiesPanel.this.getLocationOnScreen());

			if (dialog.showDlg() == RoleValueMapDialog.OK_SELECTED) {
			    // Both paths begin with their action type, and the first path always begins with
			    // this panel's ontological type. Equal first elements mean both paths start from
			    // the same action.
			    KAoSRoleValueMapImpl newRVM = dialog.getRoleValueMap();
			    //we may not need to add it to the local table so check the first element of these path vectors
			    String fir = newRVM.getFirstPath().get(0);
			    String sec = newRVM.getSecondPath().get(0);
			    //if they're the same we should add it to the local table
			    if (fir.equals(sec)) {
				//we must show remove the first element b/c it matches the other entry
				newRVM.getFirstPath().remove(0);
				// The shared leading action type is dropped from both paths. A role value map
				// stored in the local table starts at the roles.
				newRVM.getSecondPath().remove(0);
				_targetTableModel.addRoleValueMap(newRVM);
			    } //handle value table modifications
			    //must add as peer RVM with the coordinator
			    else {
				// Paths that start from different action types are handed to the peer RVM
				// coordinator with their action types kept.
				_coordinator.addPeerRVM(newRVM);
			    }//add as peer RVM
			} //ok was selected
		    } //actionPerformed(ActionEvent)
		}); //rvm action listener
		add(rvmItem);

		//add the binding menu
		_bindingMenu = new TargetBindingMenu(_tcd, TCDMenu.this);
		// The binding menu shows only when references exist. tcrsChanged updates its visibility
		// afterwards.
		_bindingMenu.setVisible(!_tcrs.isEmpty());
		add(_bindingMenu);
	    } //not instance mode
	} //TCDMenu(ActionPropertyDescription, boolean)

	/**
	 * Set class menu enabled
	 * @param enable if menu should be enabled
	 */
	public void setClassMenuEnabled(boolean enable) {
	    if (_classMenu != null) {
		_classMenu.setEnabled(enable);
	    }
	}

	/**
	 * Set instance menu enabled
	 * @param enable if menu should be enabled
	 */
	public void setInstanceMenuEnabled(boolean enable) {
	    if (_instanceMenu != null) {
		_instanceMenu.setEnabled(enable);
	    }
	}

	/**
	 * Set the xml schema create menu item to be enabled
	 * @param enable if menu item should be enabled
	 */
	public void setXmlMenuItemEnabled(boolean enable) {
	    _xmlMenuItemEnabled = enable;
	    if (_xmlMenuItem != null) {
		_xmlMenuItem.setEnabled(enable);
	    }
	}

	/**
	 * Set the binding menu enabled
	 * @param enable if binding menu should be enabled
	 */
	public void setBindingMenuEnabled(boolean enable) {
	    if (_bindingMenu != null) {
		_bindingMenu.setEnabled(enable);
	    }
	}
    } //TCDMenu

    /**
     * Interface that can be implemented to listen for property
     * changes
     */
    public interface PropertiesChangedListener {
	public void propertiesChanged();
    } //PropertiesChangedListener

    /**
     * Serializable class that is may be used to recreate class/instance
     * bindings between sessions
     */
    public static class SerializableTCRBinding implements Serializable {
	/**
	 * Only the reference label and whether the values were instances are kept. The values
	 * themselves are looked up again when the binding is restored.
	 */
	public String _tcrLabel;
	public boolean _instances;
	public SerializableTCRBinding(String tcrLabel, boolean instances) {
	    _tcrLabel = tcrLabel;
	    _instances = instances;
	}
    } //SerializableTCRBinding

    //listener to make sure that the value column is correctly displayed
    private class MyTableComponentListener extends ComponentAdapter {
	private int _lastWidth;
	private JScrollPane _sp;
	public MyTableComponentListener(JScrollPane sp) {
	    _sp = sp;
	}

	public void componentResized(ComponentEvent ce) {
	    TableColumn column = _targetTable.getColumn("Value(s)");
	    ////         unfortunately we can't just set the preferred width
	    //  of this column every time because the table will eventually
	    //  grow to the size of the screen if we have shrinking sizes
	    //       we also make sure that it's not less than its default size
	    int deltaOffset = _sp.getViewport().getExtentSize().width - _targetTable.getPreferredSize().width;
	    // The offset is the free space between the viewport and the table, and the Value(s) column
	    // absorbs all of it. For example, a 600 px viewport, a 550 px table and a 240 px column
	    // give 240 + 50 = 290. A negative offset shrinks the column, so the table follows the
	    // scroll pane both ways instead of only ever growing.
	    int newWidth = column.getPreferredWidth() + deltaOffset;
	    // However narrow the viewport gets, the Value(s) column keeps at least 130 px.
	    if (newWidth < 130) {
		newWidth = 130;
	    }

	    // The width is set only when it changes, so a resize that lands on the same width does not
	    // start another layout pass.
	    if (newWidth != _lastWidth) {
		column.setPreferredWidth(newWidth);

		_lastWidth = newWidth;
	    }
	} //componentResized(ComponentEvent)

	public void tableChanged() {
	    // Resetting the last width to 0 guarantees that the next computed width (always at least
	    // 130) differs from it. The adjustment therefore always runs after a model change.
	    // componentResized never reads its event, so it is called here with null.
	    _lastWidth = 0;
	    /////          set the width to zero so that we will do an internal
	    //   adjustment when the table size changes on the next resize call
	    ////////////////////////////////////////////////////
	    componentResized(null);
	}
    } //MyTableComponentListener
}
