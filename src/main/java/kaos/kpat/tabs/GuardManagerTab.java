package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.kpat.applet.DomainListener;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.KpatTreeExpansionListener;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.applet.RefreshListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.applet.TreeCellRenderer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelGuard;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelHostList;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.iModelGuard;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.policy.information.PolicyInformation;

/**
 * This is the class which is in charge of managing the visual perspective for Guard Managers. This 
 * class also contains subclasses and innerclasses which are in charge for creating the display panes, 
 * operations with JTABLES and also update the display with correspond.
 */
public class GuardManagerTab implements TabPanel, DomainListener, RefreshListener,
        PolicyListener {

    private DefaultTreeModel _domainTreeModel;
    private KPATApplet _applet;

    private TunnelClient _tunnelClient;

    private static final int TAB_PANE_GUARD = 0;

    private static final int TAB_PANE_LOGGER = 1;

    private static final int TAB_PANE_REPOSITORY = 2;

    /**
     * Table with the Guards and associated data. The key is the Guard entity name, the value is the
     * corresponding Description for Guards
     */
    protected Map _guardDescriptionTable;

    /**
     * Stores all Information for Loggers
     */
    protected Hashtable _loggerURLTable;

    /**
     * Table with the values information for repository pane. The key is the short concept name,
     * the value is the full concept name
     */
    protected Hashtable _repTableInfo;

    /**
     * Variables used in the Logger Panel
     */
    protected DefaultComboBoxModel _actionModel;

    protected DefaultComboBoxModel _actorModel;

    /**
     * Variable used in the Repository Panel
     */
    protected DefaultListModel _repListModel;

    /**
     * Reference to the Guard Configuration Tab
     */
    protected GuardConfigurationTab _guardConfPanel;

    /**
     * Sub classes that extends DefaultTableModel
     */
    protected LoggerTableModel _model;

    /**
     * DefaultTreeModel for the guard tree
     */
    protected DefaultTreeModel _treeModel;

    protected JButton _removeRepButton;

    protected JCheckBox _logCheckBox;

    /**
     * Variables used in the Logger Panel
     */
    protected JComboBox _actionComboBox;

    protected JComboBox _actorComboBox;

    /**
     * Right panel for Guard Tab
     */
    protected JPanel _guardRightPanel;

    /**
     * Main panel for Guard Tab
     */
    protected JPanel _guardTab;

    /**
     * Panel that holds the information for Logger Tab
     */
    protected JPanel _loggerPanel;

    /**
     * Panel that holds the information for Repository Tab
     */
    protected JPanel _repositoryPanel;

    /**
     * JList in Repository Tab
     */
    protected JList _repList;

    /**
     * Tab Pane
     */
    protected JTabbedPane _tabPane;

    /**
     * JTABLES
     */
    protected JTable _eventTable;

    /**
     * JTABLES
     */
    protected JTable _repTable;

    /**
     * Time parameters
     */
    protected JTextField _startField;

    /**
     * Time parameters
     */
    protected JTextField _endField;

    /**
     * The tree of the guards
     */
    protected JTree _guardTree;

    /**
     * Variables for Models
     */
    protected ModelPolicyList _modelPolicyList;

    /**
     * Variables for Models
     */
    protected RepositoryTableModel _repModel;

    /**
     * The current tree node
     */
    protected SortableTreeNode _currentNode;

    /**
     * Variables used in the Logger Panel
     */
    protected String _actionStr = ""; // For Logger Action Name

    /**
     * Variables used in the Logger Panel
     */
    protected String _actorStr = ""; // For Logger Actor Name

    /**
     * Id of the selected guard
     */
    protected String _guardId = "";

    /**
     * ID of the Policy
     */
    protected String _policyId = null;

    protected String _refreshCacheStr = "";

    /**
     * Variables used in the Logger Panel
     */
    protected String _timeStr = "All"; // For Logger time Selection

    /**
     * Vector stored values to be displayed in the logger table model
     */
    protected Vector _eventListVector;

    protected Vector _policyListVector;

    protected Vector _policySelectionVector;

    protected Vector _repositoryVector;

    protected Vector _tableVector;

    protected JSplitPane _splitPane;

    /**
     * Set the configuration path
     */
    protected static String _configPath = ".";

    /**
     * Creates an instance of Guard Manager
     */
    public GuardManagerTab() {

        // Hashtables
        _guardDescriptionTable = new Hashtable();
        _loggerURLTable = new Hashtable();
        _repTableInfo = new Hashtable();

        // Vectors
        _eventListVector = new Vector();
        _policyListVector = new Vector();
        _repositoryVector = new Vector();
        _tableVector = new Vector();

        // Create the visual components
        createGui();
    }

    public Component getDisplayComponent() {
        return _splitPane;
    }

    public String getName() {
        return "Guard Management";
    }

    public void initialize(KPATApplet applet, TunnelClient client) {
        _applet = applet;
        _tunnelClient = client;

        // Create the domain tree, which creates the model
        _domainTreeModel = (DefaultTreeModel) applet.newDomainTree().getModel();

        // After registration, domain, refresh and policy events rebuild the guard tree or clear
        // its selection.
        applet.addRefreshListener(this);
        applet.addDomainListener(this);
        applet.addPolicyListener(this);

        // Initialize the tree for tree panel
        updateTree((ModelDomain) ((SortableTreeNode) _domainTreeModel.getRoot()).getUserObject());

        // Guard Tab: method to fill combobox
        getPolicyActions();
        getActorsList();
    }

    public TunnelClient getTunnelClient() {
        if (_tunnelClient == null) {
            return null;
        } else {
            return _tunnelClient;
        }
    }

    /**
     * Creates the GUI components for the Guard Manager's Tab.
     */
    protected void createGui() {

        /* Instantiate a JPanel for containing Guard's Information. JPanel */
        _guardTab = new JPanel(new GridBagLayout());
        int leftPanelOffset = 0;
        int treeHeight, treeWidth;
        treeHeight = 1;
        treeWidth = 1;

        /* Create the left Panel for run-time information visualization. JPanel */
        JPanel guardLeftPanel = new JPanel(new GridBagLayout());

        /* Add the Left Panel to the Guard's Main Panel. JPanel */
        GridBagConstraints gbcGuardLeft = new GridBagConstraints();
        gbcGuardLeft.fill = GridBagConstraints.BOTH;
        gbcGuardLeft.anchor = GridBagConstraints.CENTER;
        gbcGuardLeft.insets = new Insets(0, 0, 0, 0);
        gbcGuardLeft.gridx = 0 + leftPanelOffset;
        gbcGuardLeft.gridy = 0;
        gbcGuardLeft.gridheight = treeHeight;
        gbcGuardLeft.gridwidth = treeWidth;
        gbcGuardLeft.weightx = 1.0;
        gbcGuardLeft.weighty = 1.0;
        _guardTab.add(guardLeftPanel, gbcGuardLeft);

        /* Add to the Left Panel a label for the Guards Tree */
        JLabel guardsViewLabel = new JLabel();
        GridBagConstraints gbcGuardsView = new GridBagConstraints();
        gbcGuardsView.fill = GridBagConstraints.HORIZONTAL;
        guardsViewLabel.setText("Guards View:");
        guardsViewLabel.setFont(new java.awt.Font("Frame", 1, 14));
        guardsViewLabel.setForeground(new Color(0, 64, 128));
        gbcGuardsView.gridx = 0;
        gbcGuardsView.gridy = 0;
        gbcGuardsView.weightx = 0.1;
        gbcGuardsView.insets = new Insets(5, 13, 5, 13);
        guardLeftPanel.add(guardsViewLabel, gbcGuardsView);

        /*
         * Create a defaulttreemodel for holding the tree. Define the model and create the tree
         * contained in the model. DefaultTreeModel / JTree
         */
        updateTree(new ModelDomain("Root", false, null, null, null, null));

        /* Scroll panel for the Guards Tree. JScrollPanel */
        JScrollPane ontologyTreeScroll = new JScrollPane();
        gbcGuardsView.fill = GridBagConstraints.BOTH;
        gbcGuardsView.anchor = GridBagConstraints.NORTHWEST;
        gbcGuardsView.insets = new Insets(5, 13, 13, 13);
        gbcGuardsView.gridx = 0;
        gbcGuardsView.gridy = 1;
        gbcGuardsView.weightx = 0.9;
        gbcGuardsView.weighty = 0.9;
        ontologyTreeScroll.getViewport().add(_guardTree);
        guardLeftPanel.add(ontologyTreeScroll, gbcGuardsView);

        /*
         * Panel. This panel will be contained inside the right panel in the panel tab for Guard
         * manager.It will display custom panels for visualization
         */
        _guardRightPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcGuardRightPanel = new GridBagConstraints();
        gbcGuardRightPanel.fill = GridBagConstraints.BOTH;
        gbcGuardRightPanel.anchor = GridBagConstraints.NORTHWEST;
        gbcGuardRightPanel.insets = new Insets(0, 0, 0, 0);
        gbcGuardRightPanel.gridx = 0;
        gbcGuardRightPanel.gridy = 0;
        gbcGuardRightPanel.gridheight = 1;
        gbcGuardRightPanel.gridwidth = 1;
        gbcGuardRightPanel.weightx = 1.0;
        gbcGuardRightPanel.weighty = 1.0;

        // Add to the right panel: Tabs for guard configuration, policy decisions log and
        // extensions.
        _tabPane = new JTabbedPane(JTabbedPane.BOTTOM);
        _guardRightPanel.add(_tabPane, gbcGuardRightPanel);
        _tabPane.setFont(new java.awt.Font("Dialog", 1, 12));

        // Create the Guard Configuration Panel
        _guardConfPanel = new GuardConfigurationTab(this);
        _tabPane.addTab("Guard Configuration", _guardConfPanel);
        // Tab indices follow the order of addTab calls: guard 0, logger 1, repository 2. The
        // TAB_PANE constants and TabChangeListener depend on that order.
        _tabPane.setEnabledAt(TAB_PANE_GUARD, true);

        // Logger Panel
        buildLoggerPanel();
        // Repositories Tab
        buildRepositoryPanel();

        _tabPane.addChangeListener(new TabChangeListener());

        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        _splitPane.setDividerLocation(300);
        _splitPane.setTopComponent(_guardTab);
        _splitPane.setBottomComponent(_guardRightPanel);
    }

    /**
     * Create the tree for all the Guards that exists under the given Domain
     * 
     * @param domain the domain used to find all the Guards
     * @return the root node of the tree containing all the Guards under the given domain
     */
    protected SortableTreeNode createTreeForGuard(ModelDomain domain) {

        // Stays null when there is no tunnel client, as during createGui. The tree then shows
        // domains and hosts without guards.
        List guardDescriptionList = null;
        Map agentIDEntityMap = new Hashtable();

        try {
            // Get list of all KAoSGuardDescription
            if (_tunnelClient != null) {
                guardDescriptionList = _tunnelClient.getAllGuardsInDirectory();
            }

            if (guardDescriptionList != null) {

                // Iterate over KAoSGuardDescription
                Iterator guardIter = guardDescriptionList.iterator();
                while (guardIter.hasNext()) {
                    // Store all Information of Guards
                    DefaultKAoSGuardDescription guardDescription = (DefaultKAoSGuardDescription) guardIter
                            .next();
                    // Names are trimmed so that the host key matches host.toString().trim() in
                    // _createTreeForGuard. Without the trim, whitespace would keep guards out of
                    // the tree.
                    String hostName = guardDescription.getHostName().trim();
                    String guardEntityName = guardDescription.getEntityNameAsString().trim();
                    // A later description with the same entity name replaces the earlier one.
                    _guardDescriptionTable.put(guardEntityName, guardDescription);

                    // Group the guard entity names by host
                    if (agentIDEntityMap.containsKey(hostName)) {
                        List tempList = (List) agentIDEntityMap.get(hostName);
                        tempList.add(guardEntityName);
                        agentIDEntityMap.put(hostName, tempList);
                    } else {
                        List tempList = new Vector();
                        tempList.add(guardEntityName);
                        agentIDEntityMap.put(hostName, tempList);
                    }// else
                } // while
            } // if
        } catch (DirectoryFailure df) {
            // On a directory failure the tree is still built, with whatever guards were read
            // before the failure.
            df.printStackTrace();
        }

        // Recursively
        return _createTreeForGuard(domain, agentIDEntityMap);
    }

    /**
     * Create the tree for all the Guards that exists under the given Domain
     * 
     * @param domain the domain used to find all the Guards
     * @param agentIDEntityMap a map from host names to KAoS GuardDescription entity names
     * @return the root node of the tree containing all the Guards under the given domain
     */
    protected SortableTreeNode _createTreeForGuard(ModelDomain domain,
            Map<String, List<String>> agentIDEntityMap) {

        // The root node of the domain tree
        SortableTreeNode domainNode = new SortableTreeNode(domain);

        // Add host hierarchy
        ModelHostList hosts = domain.getHosts();
        if (hosts != null && !hosts.isEmpty()) {
            SortableTreeNode runningEntitiesNode = new SortableTreeNode("Running Entities");
            domainNode.add(runningEntitiesNode);
            Iterator runningEntitiesIter = hosts.iterator();
            while (runningEntitiesIter.hasNext()) {

                // New ModelHost and SortableTreeNode
                ModelHost host = (ModelHost) runningEntitiesIter.next();
                SortableTreeNode hostNode = new SortableTreeNode(host);
                runningEntitiesNode.add(hostNode);
                // This string must match the trimmed host names used as keys in agentIDEntityMap.
                String hostid = host.toString().trim();

                if (agentIDEntityMap.isEmpty()) {
                    break;
                } else {
                    // Check if Map has the current host node
                    if (agentIDEntityMap.containsKey(hostid)) {

                        // Getting the elements from Map to obtain the its Guard descrip.
                        List guardDescriptionList = agentIDEntityMap.get(hostid);

                        // Iterating over the Guard entity names
                        Iterator guardIter = guardDescriptionList.iterator();
                        while (guardIter.hasNext()) {

                            // Constrains to add the Guards in the Tree
                            String guardEntityName = (String) guardIter.next();

                            // Getting the Description from Table
                            Object guardDescription = _guardDescriptionTable.get(guardEntityName);
                            ModelGuard modelGuard = new ModelGuard(guardEntityName,
                                    (DefaultKAoSGuardDescription) guardDescription);
                            SortableTreeNode guardNode = new SortableTreeNode(modelGuard);
                            // Check if the Domain is in the associatedDomains sent by
                            // the Guard Description
                            List associateDomains = ((DefaultKAoSGuardDescription) guardDescription)
                                    .getDomainNames();

                            Iterator associateDomainsIter = associateDomains.iterator();
                            while (associateDomainsIter.hasNext()) {
                                String DomainOfGuard = (String) associateDomainsIter.next();
                                // A guard is attached under its host only for domains named in its
                                // own domain list. Because the same map is passed to every
                                // subdomain, a guard can appear under several domains.
                                if (DomainOfGuard.equals(domain.toString())) {
                                    hostNode.add(guardNode);
                                } // if
                            } // while
                        } // while
                    } // if
                } // if ... else
            }// while
        }// if

        // Add Domain hierarchy
        if (domain.getSubdomains() != null)
            for (Iterator subdomainsIter = domain.getSubdomains().iterator(); subdomainsIter
                    .hasNext();) {
                // Recursion rebuilds the whole subtree, so every call to updateTree builds new
                // nodes from the root domain down.
                domainNode.add(_createTreeForGuard((ModelDomain) subdomainsIter.next(),
                        agentIDEntityMap));
            }

        // done
        return domainNode;
    }

    /**
     * Update the tree with new nodes
     * 
     * @param domain the domain for searching
     */
    public void updateTree(ModelDomain domain) {

        // Prepare the root node
        SortableTreeNode rootNode = createTreeForGuard(domain);

        // The model object is reused after the first build. The JTree is bound to it once, and
        // replacing the root is enough to refresh the view.
        if (_treeModel == null) {
            _treeModel = new DefaultTreeModel(rootNode);
        } else {
            _treeModel.setRoot(rootNode);
        }

        // the tree
        if (_guardTree == null) {
            _guardTree = new JTree();
            _guardTree.setCellRenderer(new TreeCellRenderer());
            _guardTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            _guardTree.addTreeSelectionListener(new TreeSelectionListenerForGuard());
            _guardTree.addTreeExpansionListener(new KpatTreeExpansionListener());
            _guardTree.setModel(_treeModel);
            _guardTree.setShowsRootHandles(true);
        }
        // expand tree one level for default
        KPATApplet.expandTreeNodes(_guardTree, (TreeNode) _treeModel.getRoot());
        // Row 0 is the root domain. It is expanded so the first level of the tree is visible.
        _guardTree.expandRow(0);
        _guardTree.setRootVisible(true);
    }

    /***********************************************************************************************
     * Get Methods
     **********************************************************************************************/

    // Get the guardId
    public String getGuardId() {
        if (_guardId == null) {
            return null;
        }
        return _guardId;
    }

    // Get Guard from Guard Description Table
    public Map getGuardDescriptionTable() {
        if (_guardDescriptionTable == null) {
            return null;
        }
        return _guardDescriptionTable;
    }

    public JPanel getGuardTab() {
        return _guardTab;
    }

    public JPanel getGuardRightPanel() {
        return _guardRightPanel;
    }

    /***********************************************************************************************
     * Panels of the multiple tab
     **********************************************************************************************/

    /**
     * Build the Logger Panel. A simple example of how to display logger information is given
     * bellow. Please change the panel to your own to match the Guard's functionality
     */
    protected void buildLoggerPanel() {

        // Logger Panel Definition
        _loggerPanel = new JPanel(new GridBagLayout());
        _loggerPanel.setFont(new java.awt.Font("Dialog", 1, 12));
        // Added second, so it sits at index TAB_PANE_LOGGER.
        _tabPane.addTab("Policy Decisions Log", _loggerPanel);
        _tabPane.setEnabledAt(TAB_PANE_LOGGER, true);

        // Configuration panel: "Configuration for the Policy Action Logger"
        JPanel loggerInfoPanel = new JPanel(new GridBagLayout());
        loggerInfoPanel.setBorder(new TitledBorder(" "
                + "Policy Action Logger Configuration" + " "));
        GridBagConstraints gbcLoggerPanel = new GridBagConstraints();
        gbcLoggerPanel.fill = GridBagConstraints.BOTH;
        gbcLoggerPanel.anchor = GridBagConstraints.NORTHWEST;
        gbcLoggerPanel.insets = new Insets(0, 0, 0, 0);
        gbcLoggerPanel.gridx = 0;
        gbcLoggerPanel.gridy = 0;
        gbcLoggerPanel.gridheight = 1;
        gbcLoggerPanel.gridwidth = 1;
        gbcLoggerPanel.weightx = 0.1;
        gbcLoggerPanel.weighty = 0.1;
        _loggerPanel.add(loggerInfoPanel, gbcLoggerPanel);

        // Configuration panel: "Events List"
        JPanel eventListPanel = new JPanel(new GridBagLayout());
        eventListPanel.setBorder(new TitledBorder(" " + "Events List" + " "));
        GridBagConstraints gbcEventListPanel = new GridBagConstraints();
        gbcEventListPanel.fill = GridBagConstraints.BOTH;
        gbcEventListPanel.anchor = GridBagConstraints.NORTHWEST;
        gbcEventListPanel.insets = new Insets(0, 0, 0, 0);
        gbcEventListPanel.gridx = 0;
        gbcEventListPanel.gridy = 1;
        gbcEventListPanel.gridheight = 1;
        gbcEventListPanel.gridwidth = 1;
        gbcEventListPanel.weightx = 0.8;
        gbcEventListPanel.weighty = 0.8;
        _loggerPanel.add(eventListPanel, gbcEventListPanel);

        // Configuration panel: "Filtering Options"
        JPanel filtersPanel = new JPanel(new GridBagLayout());
        filtersPanel.setBorder(new TitledBorder(" " + "Logger Event Filters" + " "));
        GridBagConstraints gbcFiltersPanel = new GridBagConstraints();
        gbcFiltersPanel.fill = GridBagConstraints.BOTH;
        gbcFiltersPanel.anchor = GridBagConstraints.NORTHWEST;
        gbcFiltersPanel.insets = new Insets(0, 0, 0, 0);
        gbcFiltersPanel.gridx = 0;
        gbcFiltersPanel.gridy = 2;
        gbcFiltersPanel.gridheight = 1;
        gbcFiltersPanel.gridwidth = 1;
        gbcFiltersPanel.weightx = 0.3;
        gbcFiltersPanel.weighty = 0.3;
        _loggerPanel.add(filtersPanel, gbcFiltersPanel);

        // Configuration panel: "Action Buttons"
        JPanel actionsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcActionsPanel = new GridBagConstraints();
        gbcActionsPanel.fill = GridBagConstraints.BOTH;
        gbcActionsPanel.anchor = GridBagConstraints.SOUTH;
        gbcActionsPanel.insets = new Insets(0, 0, 0, 0);
        gbcActionsPanel.gridx = 0;
        gbcActionsPanel.gridy = 3;
        gbcActionsPanel.gridheight = 1;
        gbcActionsPanel.gridwidth = 1;
        gbcActionsPanel.weightx = 0.1;
        gbcActionsPanel.weighty = 0.1;
        _loggerPanel.add(actionsPanel, gbcActionsPanel);

        /**
         * Add Event panel contents
         */
        // Logging Active CheckBox
        GridBagConstraints gbcAddEventFlagPanel = new GridBagConstraints();
        _logCheckBox = new JCheckBox();
        _logCheckBox.setText("Logging Active");
        _logCheckBox.setForeground(new Color(0, 64, 128));
        gbcAddEventFlagPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcAddEventFlagPanel.gridx = 0;
        gbcAddEventFlagPanel.gridy = 0;
        gbcAddEventFlagPanel.weightx = 0.5;
        gbcAddEventFlagPanel.insets = new Insets(5, 13, 5, 5);
        loggerInfoPanel.add(_logCheckBox, gbcAddEventFlagPanel);
        _logCheckBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                // Programmatic setSelected calls in updateGuardTab also reach this listener
                // whenever the state flips, so showing a guard resends its current logging state
                // to that guard.
                if (ie.getStateChange() == ie.SELECTED) {
                    try {
                        // _guardId is whatever node was last shown, so the logging state goes to
                        // the guard selected in the tree.
                        _tunnelClient.setGuardLoggingState(new Boolean(true), _guardId);
                        System.out.println("<Selected>");
                    } catch (DirectoryFailure df) {
                        df.printStackTrace();
                    }
                } else if (ie.getStateChange() == ie.DESELECTED) {
                    try {
                        _tunnelClient.setGuardLoggingState(new Boolean(false), _guardId);
                        System.out.println("<Deselected>");
                    } catch (DirectoryFailure df) {
                        df.printStackTrace();
                    }
                }
            }
        });

        /**
         * Table events List
         */
        GridBagConstraints gbcEventPane = new GridBagConstraints();

        // Names of the header for the table
        Vector<String> columnName = new Vector(5);
        columnName.addElement("Time");
        columnName.addElement("Policy Decision");
        columnName.addElement("Controled Actor");
        columnName.addElement("Controled Action");
        columnName.addElement("Deciding Policy ID");

        // Creating the logger Table Model and the logger table
        _model = new LoggerTableModel(_eventListVector, columnName);
        _eventTable = new JTable(_model);
        // Set specific size for the columns
        for (int i = 0; i < 5; i++) {
            TableColumn col = _eventTable.getColumnModel().getColumn(i);
            if (i != 4) {
                col.setPreferredWidth(15);
            } else {
                col.setPreferredWidth(30);
            }
        }// for

        JScrollPane jsp = new JScrollPane(_eventTable);

        jsp.setViewportView(_eventTable);
        _eventTable.setCellSelectionEnabled(false);
        _eventTable.setShowGrid(true);
        _eventTable.setShowHorizontalLines(true);
        _eventTable.setShowVerticalLines(false);
        _eventTable.setColumnSelectionAllowed(false);
        _eventTable.setRowSelectionAllowed(true);

        // render the table here
        _eventTable.setDefaultRenderer(Object.class, new EventTableCellRenderer());

        // Disable the editing incline
        _eventTable = new JTable(_model) {
            public boolean isCellEditable(int rowIndex, int mColIndex) {
                // disable editing
                return false;
            }
        };

        // One element will be selected.
        ListSelectionModel rowSM = new JList().getSelectionModel();
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSM.addListSelectionListener(new TableListSelectionHandler());
        _eventTable.setSelectionModel(rowSM);

        gbcEventPane.gridx = 0;
        gbcEventPane.gridy = 0;
        gbcEventPane.gridwidth = 1;
        gbcEventPane.gridheight = 1;
        gbcEventPane.weightx = 1.0;
        gbcEventPane.weighty = 1.0;
        gbcEventPane.anchor = GridBagConstraints.CENTER;
        gbcEventPane.fill = GridBagConstraints.BOTH;
        gbcEventPane.insets = new Insets(0, 0, 0, 0);

        eventListPanel.add(jsp, gbcEventPane);

        /**
         * Configuration panel: "Filtering Options"
         */
        // Label "Policy Decision:"
        GridBagConstraints gbcPolicyDecisionPanel = new GridBagConstraints();
        JLabel policyActionLabel = new JLabel("Policy Decision:");
        policyActionLabel.setForeground(new Color(0, 64, 128));
        gbcPolicyDecisionPanel.gridx = 0;
        gbcPolicyDecisionPanel.gridy = 0;
        gbcPolicyDecisionPanel.insets = new Insets(5, 5, 5, 5);
        gbcPolicyDecisionPanel.weightx = 0.1;
        gbcPolicyDecisionPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcPolicyDecisionPanel.anchor = GridBagConstraints.NORTHWEST;
        filtersPanel.add(policyActionLabel, gbcPolicyDecisionPanel);

        // ComboBox "policyActionLabel Combox"
        _actionModel = new DefaultComboBoxModel();
        _actionComboBox = new JComboBox(_actionModel);
        gbcPolicyDecisionPanel = new GridBagConstraints();
        gbcPolicyDecisionPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcPolicyDecisionPanel.weightx = 0;
        gbcPolicyDecisionPanel.gridx = 0;
        gbcPolicyDecisionPanel.gridy = 1;
        gbcPolicyDecisionPanel.weightx = 0.33;
        gbcPolicyDecisionPanel.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(_actionComboBox, gbcPolicyDecisionPanel);

        /**
         * Label "Controled Actor:"
         */
        GridBagConstraints gbcControledActorPanel = new GridBagConstraints();
        JLabel controledActorLabel = new JLabel("Controled Actor:");
        controledActorLabel.setForeground(new Color(0, 64, 128));
        gbcControledActorPanel.gridx = 1;
        gbcControledActorPanel.gridy = 0;
        gbcControledActorPanel.insets = new Insets(5, 5, 5, 5);
        gbcControledActorPanel.weightx = 0.1;
        gbcControledActorPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcControledActorPanel.anchor = GridBagConstraints.NORTHWEST;
        filtersPanel.add(controledActorLabel, gbcControledActorPanel);

        // ComboBox "Controled Actor Combox"
        _actorModel = new DefaultComboBoxModel();
        _actorComboBox = new JComboBox(_actorModel);
        gbcControledActorPanel = new GridBagConstraints();
        gbcControledActorPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcControledActorPanel.gridx = 1;
        gbcControledActorPanel.gridy = 1;
        gbcControledActorPanel.weightx = 0.3;
        gbcControledActorPanel.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(_actorComboBox, gbcControledActorPanel);

        /**
         * Label "Time Period:"
         */
        GridBagConstraints gbcTimePanel = new GridBagConstraints();
        JLabel timeLabel = new JLabel("Time Period:");
        timeLabel.setForeground(new Color(0, 64, 128));
        gbcTimePanel.gridx = 2;
        gbcTimePanel.gridy = 0;
        gbcTimePanel.insets = new Insets(5, 5, 5, 5);
        gbcTimePanel.weightx = 0.2;
        gbcTimePanel.fill = GridBagConstraints.HORIZONTAL;
        gbcTimePanel.anchor = GridBagConstraints.NORTHWEST;
        filtersPanel.add(timeLabel, gbcTimePanel);

        // Draw box for filter "Time"
        JRadioButton allEventsbutton = new JRadioButton("All Event Logs");
        JRadioButton latestEventButton = new JRadioButton("Latest Event Log for the given actor");
        JRadioButton eventsInRangeButton = new JRadioButton("Logs for Events in the below time period");
        allEventsbutton.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(allEventsbutton);
        group.add(latestEventButton);
        group.add(eventsInRangeButton);
        JPanel timeRadioButtonOuter = new JPanel(new GridLayout(0, 1));
        timeRadioButtonOuter.add(allEventsbutton);
        timeRadioButtonOuter.add(latestEventButton);
        timeRadioButtonOuter.add(eventsInRangeButton);
        gbcTimePanel = new GridBagConstraints();
        gbcTimePanel.fill = GridBagConstraints.HORIZONTAL;
        gbcTimePanel.gridx = 2;
        gbcTimePanel.gridy = 1;
        gbcTimePanel.weightx = 0.2;
        gbcTimePanel.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(timeRadioButtonOuter, gbcTimePanel);

        // Include time fields (Start and End):
        JLabel startLabel = new JLabel("Start:");
        _startField = new JTextField();
        // Both fields start at the current time in the same format parseTime expects, and stay
        // disabled until the range option is chosen.
        String timeString = formatDate(System.currentTimeMillis());
        _startField.setText(timeString);
        timeRadioButtonOuter.add(startLabel);
        timeRadioButtonOuter.add(_startField);
        _startField.setEnabled(false);

        JLabel endLabel = new JLabel("End:");
        _endField = new JTextField();
        _endField.setText(timeString);
        timeRadioButtonOuter.add(endLabel);
        timeRadioButtonOuter.add(_endField);
        _endField.setEnabled(false);

        /**
         * Listeners for Policy Decision and Controlled Actor
         */
        _actionComboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                JComboBox cb = (JComboBox) ie.getSource(); // source of event
                int index = cb.getSelectedIndex(); // Index of what was
                // selected
                _actionStr = (String) cb.getSelectedItem(); // Label of what
                // was selected
            }
        });

        _actorComboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                JComboBox cb = (JComboBox) ie.getSource(); // source of event
                int index = cb.getSelectedIndex(); // Index of what was
                // selected
                _actorStr = (String) cb.getSelectedItem(); // Label of what
                // was selected
            }
        });

        /**
         * Listener for RadioButtons --> implement the methods for the radioButton
         */
        // All Option for time button
        allEventsbutton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                _startField.setEnabled(false);
                _endField.setEnabled(false);
                _timeStr = "All";
            }
        }); // allRadioButton Listener

        // Latest Option for time button
        latestEventButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                _startField.setEnabled(false);
                _endField.setEnabled(false);
                _timeStr = "Latest";
            }
        }); // latestRadioButton Listener

        // Range Option for time button
        eventsInRangeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // An empty _timeStr sends the Get Events handler to its time-range branch.
                _timeStr = "";
                _startField.setEnabled(true);
                _endField.setEnabled(true);
            }
        }); // rangeRadioButton Listener

        /**
         * Configuration panel: "Action Buttons"
         */
        // Button to get Logs
        GridBagConstraints gbcGetLogButton = new GridBagConstraints();
        gbcGetLogButton.fill = GridBagConstraints.HORIZONTAL;
        JButton getLogList = new JButton("Get Events");
        getLogList.setForeground(new Color(0, 64, 128));
        gbcGetLogButton.gridx = 0;
        gbcGetLogButton.gridy = 0;
        gbcGetLogButton.weightx = 0.5;
        gbcGetLogButton.insets = new Insets(5, 26, 5, 13);
        actionsPanel.add(getLogList, gbcGetLogButton);

        // Button to remove log
        JButton removeLogList = new JButton("Remove Event");
        removeLogList.setForeground(new Color(0, 64, 128));
        gbcGetLogButton.fill = GridBagConstraints.HORIZONTAL;
        gbcGetLogButton.gridx = 1;
        gbcGetLogButton.gridy = 0;
        gbcGetLogButton.weightx = 0.5;
        gbcGetLogButton.insets = new Insets(5, 13, 5, 26);
        actionsPanel.add(removeLogList, gbcGetLogButton);

        getLogList.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Fall back to the tree selection when no node is known yet
                if (_currentNode == null) {
                    // Used when no node has been recorded yet. If the tree also has no selection,
                    // _currentNode stays null and the catch below reports it.
                    _currentNode = (SortableTreeNode) _guardTree.getLastSelectedPathComponent();
                }
                Object currentUserObject = null;

                // A null _currentNode throws here. That is caught and shown as the "select a
                // Guard" message.
                try {
                    currentUserObject = _currentNode.getUserObject();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(new JFrame(), "Please select a Guard",
                            "Error Message", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (currentUserObject == null) {
                    JOptionPane.showMessageDialog(new JFrame(), "Please select a Guard",
                            "Error Message", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                String guardName = null;
                if (currentUserObject instanceof iModelGuard) {
                    guardName = currentUserObject.toString();
                } else {
                    JOptionPane.showMessageDialog(new JFrame(), "Please select a Guard",
                            "Error Message", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Finding Action Selected by the user
                String strActionURL = null;
                String strselectedItem = (String) _actionModel.getSelectedItem();
                // With no selection yet, the filter falls back to "All", so the equalsIgnoreCase
                // call below never sees null.
                if (strselectedItem == null) {
                    _actionModel.setSelectedItem("All");
                    strselectedItem = (String) _actionModel.getSelectedItem();

                }

                // "All" is sent as an empty action filter. Any other entry is mapped back from its
                // short name to the full concept name.
                if (strselectedItem.equalsIgnoreCase("All")) {
                    strActionURL = "";
                } else {
                    // _loggerURLTable holds both actions and actors, keyed by short name. If an
                    // actor and an action share a short name, the actor entry loaded later by
                    // getActorsList wins.
                    strActionURL = (String) _loggerURLTable.get(strselectedItem);
                }

                // Finding the actor selected by the user
                String strActorURL = null;
                String strActorselectedItem = (String) _actorModel.getSelectedItem();
                // Same fallback to "All" for the actor filter.
                if (strActorselectedItem == null) {
                    _actorModel.setSelectedItem("All");
                    strActorselectedItem = (String) _actorModel.getSelectedItem();
                }

                if (strActorselectedItem.equalsIgnoreCase("All")) {
                    strActorURL = "";
                } else {

                    // We want to find the actorName based on the actorID

                    // Find the actorID
                    String tempActorURL = (String) _loggerURLTable.get(strActorselectedItem);

                    // ActorID
                    try {
                        // Turns the actor's concept name into the directory entity name, because
                        // that is what the log actors are compared against below. If the lookup
                        // fails, the actor becomes "" and the actor filter is skipped.
                        strActorURL = _tunnelClient.getAgentDescriptionForAgentID(tempActorURL)
                                .getEntityNameAsString();
                    } catch (Exception e) {
                        strActorURL = "";
                    }
                }

                // Case Param 1: Get latest time
                Boolean value = new Boolean(false);
                String startTime = "";
                String endTime = "";
                Vector resultLogDescription = new Vector();
                // "Latest" and "All" send the same empty time bounds. They differ only in the
                // Boolean flag passed to getSpecifiedLogs.
                if (_timeStr.equalsIgnoreCase("Latest")) {
                    value = new Boolean(true);
                    try {
                        resultLogDescription = _tunnelClient.getSpecifiedLogs(strActionURL, "",
                                "", "", value, guardName);
                    } catch (DirectoryFailure df) {
                        df.printStackTrace();
                    }
                } else if (_timeStr.equalsIgnoreCase("All")) {
                    value = new Boolean(false);

                    try {
                        resultLogDescription = _tunnelClient.getSpecifiedLogs(strActionURL, "", "",
                                "", value, guardName);
                    } catch (DirectoryFailure df) {
                        df.printStackTrace();
                    }

                } else {
                    // The range case: both fields are converted to millisecond strings, and a bad
                    // entry is sent as "-1".
                    startTime = _startField.getText().trim();
                    endTime = _endField.getText().trim();

                    // Parse the input times
                    startTime = parseTime(startTime);
                    endTime = parseTime(endTime);

                    value = new Boolean(false);
                    try {
                        resultLogDescription = _tunnelClient.getSpecifiedLogs(strActionURL, "",
                                startTime, endTime, value, guardName);
                    } catch (DirectoryFailure df) {
                        df.printStackTrace();
                    }
                }

                // We can only display in the JTABLE those Logs which belongs to the actor
                // selected by the user
                if (!strActorURL.equals("")) {
                    Vector responseVectorForController = new Vector();

                    Iterator logsIter = resultLogDescription.iterator();

                    ActionInstanceDescription logDescrip = null;

                    while (logsIter.hasNext()) {
                        logDescrip = (ActionInstanceDescription) logsIter.next();

                        // Getting the control Property in Log description
                        if (logDescrip.getProperty(PolicyActionConcepts.onAction()).getValues().size() > 0) {
                            ActionInstanceDescription actionInstDesScr = (ActionInstanceDescription) logDescrip.getProperty(
                                    PolicyActionConcepts.onAction()).getValueDescForValue(
                                    (String) logDescrip.getProperty(PolicyActionConcepts.onAction()).getValues().toArray()[0]);

                            if (actionInstDesScr != null) {

                                // The actor are instances under ontology
                                String tempActorName = actionInstDesScr.getActor().toString();

                                if (tempActorName.equals(strActorURL)) {
                                    responseVectorForController.add(logDescrip);
                                }
                            }
                        }
                    }
                    resultLogDescription = responseVectorForController;
                }

                // Display the logs in the events table
                updateDisplayOfPolicyDecisionLogs(resultLogDescription);
            }
        });

        // Remove button Listener
        removeLogList.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                System.out.println("<No ready yet>");

                String strselectedItem = (String) _actionModel.getSelectedItem();
                String strActorselectedItem = (String) _actorModel.getSelectedItem();
            }
        });

    }

    /**
     * Method to obtain the actions for logs
     */
    protected void getPolicyActions() {
        // "All" always sits at index 0, and the concepts fill indices 1 onward in the order the
        // set returns them.
        _actionModel.insertElementAt("All", 0);
        String columnName = null;
        int i = 0;
        Set subClasses = null;
        try {
            // A lookup failure leaves subClasses null, and the method returns without selecting
            // "All".
            subClasses = _tunnelClient.getSubClassesOf(PolicyActionConcepts.PolicyDecisionAction());
        } catch (Exception e1) {
            System.out.println("<UnknownConceptException>");
            e1.printStackTrace();
        }

        if (subClasses == null) {
            return;
        }

        if (!subClasses.isEmpty()) {
            Iterator iter = subClasses.iterator();

            // Fill the list with the policy decision actions
            columnName = null;
            i = 1;
            while (iter.hasNext()) {
                columnName = (String) iter.next();
                _actionModel.insertElementAt(getShortName(columnName), i);
                // Keeps the full concept name so a short name picked in the combo box can be
                // turned back into it when logs are requested.
                _loggerURLTable.put(getShortName(columnName), columnName);
                i++;
            }// while
        } else {
            System.out.println("<No Policy Action>");
        }
        // Selecting "All" fires the combo box item listener, which sets _actionStr to match.
        _actionModel.setSelectedItem("All");
    }

    /**
     * Method to obtain the actors for logs
     */
    protected void getActorsList() {
        // Same layout as the action list: "All" at 0, then the actor instances from index 1.
        _actorModel.insertElementAt("All", 0);
        String columnName = null;
        int i = 0;
        Set subClasses = null;
        try {
            subClasses = _tunnelClient.getInstancesOf(ActorConcepts.Actor());
        } catch (Exception e1) {
            System.out.println("<UnknownConceptException>");
            e1.printStackTrace();
        }

        if (subClasses != null && !subClasses.isEmpty()) {
            Iterator iter = subClasses.iterator();

            // Fill the list with the actors
            columnName = null;
            i = 1;
            while (iter.hasNext()) {
                columnName = (String) iter.next();
                _actorModel.insertElementAt(getShortName(columnName), i);
                _loggerURLTable.put(getShortName(columnName), columnName);
                i++;
            }// while
        } else {
            System.out.println("<No Policy Action>");
        }
        // Unlike getPolicyActions, this runs even after a failed lookup, so "All" is always
        // selected.
        _actorModel.setSelectedItem("All");
    }

    /**
     * Build the Repository Panel
     */
    protected void buildRepositoryPanel() {

        // Repositories Panel Definition
        _repositoryPanel = new JPanel(new GridBagLayout());
        _repositoryPanel.setFont(new java.awt.Font("Dialog", 1, 12));
        // Added third, so it sits at index TAB_PANE_REPOSITORY.
        _tabPane.addTab("Extensions", _repositoryPanel);
        _tabPane.setEnabledAt(TAB_PANE_REPOSITORY, true);

        // Configuration panel: "Extension List"
        JPanel repMainPanel = new JPanel(new GridBagLayout());
        repMainPanel.setBorder(new TitledBorder(" "
                + "Extension List" + " "));
        GridBagConstraints gbcEventListPanel = new GridBagConstraints();
        gbcEventListPanel.fill = GridBagConstraints.BOTH;
        gbcEventListPanel.anchor = GridBagConstraints.NORTHWEST;
        gbcEventListPanel.insets = new Insets(0, 0, 0, 0);
        gbcEventListPanel.gridx = 0;
        gbcEventListPanel.gridy = 0;
        gbcEventListPanel.gridheight = 1;
        gbcEventListPanel.gridwidth = 1;
        gbcEventListPanel.weightx = 0.3;
        gbcEventListPanel.weighty = 0.3;
        _repositoryPanel.add(repMainPanel, gbcEventListPanel);

        // Configuration panel: EXTENSION LIST
        JPanel repListPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcRepListPanel = new GridBagConstraints();
        gbcRepListPanel.fill = GridBagConstraints.BOTH;
        gbcRepListPanel.anchor = GridBagConstraints.NORTHWEST;
        gbcRepListPanel.insets = new Insets(0, 0, 0, 0);
        gbcRepListPanel.gridx = 0;
        gbcRepListPanel.gridy = 1;
        gbcRepListPanel.gridheight = 1;
        gbcRepListPanel.gridwidth = 1;
        gbcRepListPanel.weightx = 0.6;
        gbcRepListPanel.weighty = 0.6;
        _repositoryPanel.add(repListPanel, gbcRepListPanel);

        // Configuration panel: "Action Buttons"
        JPanel repActionsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcRepActionsPanel = new GridBagConstraints();
        gbcRepActionsPanel.fill = GridBagConstraints.BOTH;
        gbcRepActionsPanel.anchor = GridBagConstraints.SOUTH;
        gbcRepActionsPanel.insets = new Insets(0, 0, 0, 0);
        gbcRepActionsPanel.gridx = 0;
        gbcRepActionsPanel.gridy = 2;
        gbcRepActionsPanel.gridheight = 1;
        gbcRepActionsPanel.gridwidth = 1;
        gbcRepActionsPanel.weightx = 0.1;
        gbcRepActionsPanel.weighty = 0.1;
        _repositoryPanel.add(repActionsPanel, gbcRepActionsPanel);

        /**
         * Add Event panel contents
         */
        // Models List
        GridBagConstraints gbcRepListP = new GridBagConstraints();
        _repListModel = new DefaultListModel();
        _repList = new JList(_repListModel);
        JScrollPane modelsListScroll = new JScrollPane(_repList);

        gbcRepListP.fill = GridBagConstraints.BOTH;
        gbcRepListP.anchor = GridBagConstraints.CENTER;
        gbcRepListP.insets = new Insets(5, 95, 5, 95);// extra padding right, left
        gbcRepListP.gridx = 0;
        gbcRepListP.gridy = 0;
        gbcRepListP.weightx = 0.5;
        gbcRepListP.weighty = 0.5;
        repMainPanel.add(modelsListScroll, gbcRepListP);

        // Add the types of Repositories
        _repListModel.addElement("Classifiers");
        _repListModel.addElement("Enablers");
        _repListModel.addElement("Enforcers");
        _repListModel.addElement("HistoryMonitors");
        _repListModel.addElement("Instantiators");
        _repListModel.addElement("StateSensors");

        // Creating ListSeleciton Model
        final ListSelectionModel repListSelectionModel = _repList.getSelectionModel();
        repListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        repListSelectionModel.addListSelectionListener(new RepositoryListSelectionListener());

        // Jtable
        _repModel = new RepositoryTableModel(_tableVector);
        _repTable = new JTable(_repModel);
        // Relies on the default column names "A", "B" and "C" that AbstractTableModel gives before
        // the headers are renamed.
        _repTable.getColumn("A").setHeaderValue("Ontology Concept Name");
        _repTable.getColumn("B").setHeaderValue("Component Name");
        _repTable.getColumn("C").setHeaderValue("Enable");
        // The repository table has three columns: concept short name, component name, and the
        // Boolean enable flag.
        for (int i = 0; i < 3; i++) {
            TableColumn col = _repTable.getColumnModel().getColumn(i);

            if (i == 0)
                col.setPreferredWidth(100);
            else if (i == 1)
                col.setPreferredWidth(100);
            else if (i == 2)
                col.setPreferredWidth(20);
        }// for
        JScrollPane jsp = new JScrollPane(_repTable);
        jsp.setViewportView(_repTable);
        _repTable.setCellSelectionEnabled(true);
        _repTable.setShowGrid(true);
        _repTable.setShowHorizontalLines(true);
        _repTable.setShowVerticalLines(false);
        _repTable.setColumnSelectionAllowed(false);
        _repTable.setRowSelectionAllowed(true);

        // One element will be selected.
        ListSelectionModel rowSM = new JList().getSelectionModel();
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSM.addListSelectionListener(new TableRepSelectionHandler());
        _repTable.setSelectionModel(rowSM);

        // CAPTURE the event of table change --> send the new enabled status of the component
        _repTable.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                // Only the Enable column is editable, so these events normally come from toggling
                // that checkbox. The short name in column 0 is mapped back to the full concept
                // name through _repTableInfo.
                int row = e.getFirstRow();
                int column = e.getColumn();
                TableModel model = (TableModel) e.getSource();
                model.getColumnName(column);
                String name = (String) model.getValueAt(row, 0);
                String componentVal = (String) _repTableInfo.get(name);
                Boolean value = (Boolean) model.getValueAt(row, 2);

                // selected item in JList
                String itemInList = (String) _repList.getSelectedValue();

                // Set the value.
                try {
                    _tunnelClient.changeComponentEnabledStatus(itemInList, componentVal, value,
                            _guardId);
                } catch (Exception ee) {
                    System.out.println("-->>Unable to change the status!");
                    ee.printStackTrace();
                }
            }
        });

        // Add Table to the "Extension List"
        gbcRepListP = new GridBagConstraints();
        gbcRepListP.gridx = 0;
        gbcRepListP.gridy = 0;
        gbcRepListP.gridwidth = 1;
        gbcRepListP.gridheight = 1;
        gbcRepListP.weightx = 1.0;
        gbcRepListP.weighty = 1.0;
        gbcRepListP.anchor = GridBagConstraints.CENTER;
        gbcRepListP.fill = GridBagConstraints.BOTH;
        gbcRepListP.insets = new Insets(0, 0, 0, 0);
        repListPanel.add(jsp, gbcRepListP);

        // Button REMOVE
        GridBagConstraints gbcRepLButton = new GridBagConstraints();
        _removeRepButton = new JButton("Remove");
        _removeRepButton.setForeground(new Color(0, 64, 128));
        _removeRepButton.setEnabled(false);
        gbcRepLButton.fill = GridBagConstraints.HORIZONTAL;
        gbcRepLButton.anchor = GridBagConstraints.CENTER;
        gbcRepLButton.gridx = 2;
        gbcRepLButton.gridy = 0;
        gbcRepLButton.weightx = 0.2;
        gbcRepLButton.ipady = 6;
        gbcRepLButton.insets = new Insets(5, 200, 5, 200);
        repActionsPanel.add(_removeRepButton, gbcRepLButton);

    }

    /***********************************************************************************************
     * Private classes
     **********************************************************************************************/

    /**
     * Listener for the selection in the events table
     */
    private class TableListSelectionHandler implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // We use the selection to remove the element or be aware of possible
            // selected item in the table
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                System.out.println("No element was selected.");
            } else {
                int rowNumber = _eventTable.getSelectedRow();
                _model.getRowElements(rowNumber);
            }
        }

    }

    /**
     * Another Listener for the Add and Remove component to be refreshed in an specific Guard
     */
    public class TableRepSelectionHandler implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // We use the selection to remove the element or be aware of possible
            // selected item in the table
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                System.out.println("No element was selected.");
            } else {
                _removeRepButton.setEnabled(true);
                int rowNumber = lsm.getMinSelectionIndex();
            }

        }

    }

    /**
     * Log Inforamtion dialog. Creates a specific dialog to show the inforamtion
     * selected in the logTable
     */
    private class LoggerDialog extends JDialog {

        public LoggerDialog(String message) {
            createGUI(message);
        }

        protected void createGUI(String stringInfo) {

            /* Set the top level attributes of the dialog. DialogBox */
            setTitle("Log Information");
            setModal(true);
            setSize(320, 290);
            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gbcDialog = new GridBagConstraints();

            /* Set Dialog Attributes and Resources. JDialog */
            getContentPane().setFont(new java.awt.Font("Dialog", 0, 12));

            /* Create a Panel for the log information. JPanel */
            JPanel jPanelTree = new JPanel(new GridBagLayout());
            jPanelTree.setBorder(new TitledBorder(" " + "Log Detail" + " "));
            gbcDialog.fill = GridBagConstraints.BOTH;
            gbcDialog.anchor = GridBagConstraints.NORTHWEST;
            gbcDialog.insets = new Insets(5, 5, 5, 5);
            gbcDialog.gridx = 0;
            gbcDialog.gridy = 0;
            gbcDialog.weightx = 1.0;
            gbcDialog.weighty = 1.0;
            getContentPane().add(jPanelTree, gbcDialog);

            /* Create an TEXTBOX for displaying Info. TEXTFIELD */
            GridBagConstraints gbcInfo = new GridBagConstraints();
            JTextField spaceForInfo = new JTextField();
            spaceForInfo.setEditable(false);
            spaceForInfo.setText(stringInfo);
            gbcInfo.fill = GridBagConstraints.HORIZONTAL;
            gbcInfo.anchor = GridBagConstraints.CENTER;
            gbcInfo.insets = new Insets(5, 5, 5, 5); // extra padding
            // right, left
            gbcInfo.gridx = 0;
            gbcInfo.gridy = 0;
            gbcInfo.weightx = 0.8;
            jPanelTree.add(spaceForInfo, gbcInfo);

            /* CLOSE button. Button */
            JButton Button1 = new JButton();
            Button1.setFont(new java.awt.Font("Frame", 1, 12));
            gbcInfo.fill = GridBagConstraints.HORIZONTAL;
            gbcInfo.anchor = GridBagConstraints.SOUTH;
            gbcInfo.insets = new Insets(5, 13, 5, 13); // extra
            // padding
            // right,
            // left
            gbcInfo.gridx = 0;
            gbcInfo.gridy = 1;
            gbcInfo.weightx = 0.2;
            jPanelTree.add(Button1, gbcInfo);
            Button1.setText("Close");
            Button1.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    dispose();// Disposing
                    // dialog
                }
            });
        }
    }

    /**
     * Class in charge of modify the cell model of the table
     */
    private class RepositoryTableModel extends AbstractTableModel {

        /* Vector of Strings grouping every object to fill the table */
        protected Vector _repVector;

        /**
         * Constructor
         * 
         * @param objects Vector of String with every object to be put inside the JTable
         */
        public RepositoryTableModel(Vector objects) {
            _repVector = objects;

        }

        /**
         * Get row count
         */
        public int getRowCount() {
            // A null backing vector is shown as an empty table.
            return (_repVector != null) ? _repVector.size() : 0;
        }

        /**
         * Return the class of the item being selected
         */
        public Class getColumnClass(int columnIndex) {
            // Declaring Boolean for column 2 makes JTable draw and edit that column as a checkbox.
            Object obj = null;

            if (columnIndex == 0) { // String
                obj = new String();
                return obj.getClass();
            }

            if (columnIndex == 1) { // String
                obj = new String();
                return obj.getClass();
            }

            if (columnIndex == 2) { // Enable / Disable
                obj = new Boolean(false);
                return obj.getClass();
            }

            return null;
        }

        /**
         * Return the columncount
         */
        public int getColumnCount() {
            return 3;
        }

        /**
         * Only the Enable column accepts edits, and each edit reaches the tableChanged listener
         * that updates the guard.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the return Column can be edited
            if (columnIndex == 2) {
                return true;
            }// if
            return false;
        }// isCellEditable

        /**
         * Return the value of the item being selected
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (_repVector == null) {
                return null;
            }
            // Each row is a Vector indexed by column: short name, component name, Boolean enabled.
            return ((Vector) _repVector.get(rowIndex)).get(columnIndex);
        }

        /**
         * AddRow.
         * 
         * @param newObj The new object we want to insert in the vector which represents the table
         */
        public void addRow(Object newObj) {
            // Appends at the end and reports that last index as inserted. For example, size 3
            // after the insert reports row 2.
            _repVector.insertElementAt(newObj, _repVector.size());
            fireTableRowsInserted(_repVector.size() - 1, _repVector.size() - 1);
        }

        /**
         * Override method setValueAt
         */
        public void setValueAt(Object newObj, int rowIndex, int columnIndex) {
            // Replaces the element in place, so the other columns keep their positions.
            Vector tempVector = (Vector) _repVector.get(rowIndex);
            tempVector.removeElementAt(columnIndex);
            tempVector.insertElementAt(newObj, columnIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }// AbstractTableModel

    /**
     * Class in charge of the behavior of the repository JList
     */
    private class RepositoryListSelectionListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent event) {
            // Ignores intermediate selection events so the repository is queried once per
            // selection.
            if (!event.getValueIsAdjusting()) {
                String listEntry;

                // Creating JFrame variable for Message Window throughout the
                // Method
                JFrame errorwindow = new JFrame();

                Object currentUserObject = null;

                // The shared row vector is cleared before the guard check, so a non-guard
                // selection leaves the table empty.
                _tableVector.removeAllElements();
                try {
                    currentUserObject = _currentNode.getUserObject();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(errorwindow, "Please select a Guard",
                            "Error Message", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (!(currentUserObject instanceof iModelGuard)) {
                    JOptionPane.showMessageDialog(errorwindow, "Please select a Guard",
                            "Error Message", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                listEntry = (String) _repList.getSelectedValue();

                Vector value = getRepositoryInfo(listEntry);

                if (!value.isEmpty()) {
                    Iterator repIter = value.iterator();
                    Vector currentVector = null;
                    while (repIter.hasNext()) {
                        currentVector = (Vector) repIter.next();
                        // Rows are added directly to the vector shared with _repModel. The
                        // revalidate below asks the table to lay out again.
                        _tableVector.insertElementAt(currentVector, _tableVector.size());
                    }
                }

                // Forcing JTable to Layout again
                _repTable.revalidate();

            }// AdjustingIf

        }// valueChanged

    }// RepositoryListSelectionListener

    /**
     * GEt information from repositories
     */
    protected Vector getRepositoryInfo(String reposName) {
        Vector refreshVector = new Vector();
        try {
            // Builds one row per repository entry: the key's short name, the value, and the
            // component's enabled status. On any exception, the rows built so far are returned.
            Hashtable repInfo = _tunnelClient.getRepositoryTableInformation(reposName, _guardId);
            if (repInfo != null) {
                Enumeration keys = repInfo.keys();

                String key;
                String value;

                while (keys.hasMoreElements()) {
                    key = (String) keys.nextElement();
                    value = (String) repInfo.get(key);
                    Vector rowVector = new Vector();
                    rowVector.add(getShortName(key));
                    rowVector.add(value);
                    // Records the short-to-full name mapping that the Enable-column listener uses
                    // to look the concept back up.
                    _repTableInfo.put(getShortName(key), key);
                    rowVector.add(_tunnelClient.getComponentEnabledStatus(reposName, value, _guardId));
                    refreshVector.addElement(rowVector);
                }// while
            }// if
        } catch (Exception e) {
            e.printStackTrace();
        }// catch

        return refreshVector;
    }// getRepositoryInfo

    /**
     * Class in charge to handle the table list selection
     */
    private class GuardListSelectionListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
        }
    }

    /**
     * Listener for the Guard Manager tree selection
     */
    private class TreeSelectionListenerForGuard implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {

            // Remove all rows from the events table
            if (_eventTable.getRowCount() > 0) {
                // Rows are removed from the last index down, so the remaining indices stay valid
                // while removing.
                for (int i = _eventTable.getRowCount() - 1; i >= 0; i--) {
                    _model.removeRow(i);
                }
            }

            // We reset the labels here
            GuardConfigurationTab._guardNameTextLabel.setText("");
            GuardConfigurationTab._guardIdTextLabel.setText("");
            GuardConfigurationTab._guardExEnTextLabel.setText("");

            // Reset the configuration buttons for the new tree selection
            _guardConfPanel.setButtonsWhenTreeIsSelected();
            
            updateGuardTab();
        }// valueChanged
    }

    /**
     * Listener for the tab changes in the Guard pane tabs
     */
    private class TabChangeListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            // Branches on the tab index, so the index constants must match the order the tabs were
            // added.
            if (_tabPane.getSelectedIndex() == TAB_PANE_GUARD) {
                _guardConfPanel.setVisible(true);
                _repositoryPanel.setVisible(false);
                _loggerPanel.setVisible(false);
            } else if (_tabPane.getSelectedIndex() == TAB_PANE_LOGGER) {
                _loggerPanel.setVisible(true);
                _repositoryPanel.setVisible(false);
                _guardConfPanel.setVisible(false);
            } else if (_tabPane.getSelectedIndex() == TAB_PANE_REPOSITORY) {
                _repositoryPanel.setVisible(true);
                _guardConfPanel.setVisible(false);
                _loggerPanel.setVisible(false);
            }
        }// stateChanged
    }

    /**
     * When we update the guard tab, we get all policies and logs for that guard. Policies are
     * displayed in the table and logs are passed by parameter to other function that displays
     * events. Information is retrieved from Guard Description
     */
    public void updateGuardTab() {
        // Null when the selection was cleared, as refreshOccurred and the policy listeners do.
        _currentNode = (SortableTreeNode) _guardTree.getLastSelectedPathComponent();
        
        // Update the button state depending on new selected node
        _guardConfPanel.setButtonsWhenGuardUpdates(_currentNode);

        if (_currentNode == null) {
            System.out.println("-->The root node was selected or no tree selection");
        }

        else {
            // Result Vector received from getAllPolicies guard action
            DefaultTableModel tableModel = _guardConfPanel.getConfTableModel();
            Object currentUserObject = null;

            try {
                currentUserObject = _currentNode.getUserObject();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(new JFrame(), "Please select a Guard",
                        "Error Message", JOptionPane.ERROR_MESSAGE);
                _guardConfPanel.clearTable();
                return;
            }
            // Set even for non-guard nodes, such as hosts and domains. Later tunnel calls use
            // whatever node was last shown.
            _guardId = currentUserObject.toString();
            if (currentUserObject instanceof iModelGuard) {

                // Show the Information for the current Guard on
                // guardNameTextLabel, guardIDTextLabel, and guardExecEnv
                _guardConfPanel._guardNameTextLabel.setText(currentUserObject.toString()); // guardName
                _guardConfPanel._guardIdTextLabel.setText(_guardId); // guard ID

                // Set guard Information In the Guard Information Table
                DefaultKAoSGuardDescription tempGuardDescription = (DefaultKAoSGuardDescription) _guardDescriptionTable.get(currentUserObject.toString());
                _guardConfPanel._guardExEnTextLabel.setText(tempGuardDescription.getExecutionEnv());

                // Set the JLists with the information of the current Guard Description
                _guardConfPanel.setListModels(tempGuardDescription);

                try {
                    // selected item in JCheckBox
                    _logCheckBox.setSelected(_tunnelClient.isGuardLoggingActive(_guardId));

                    // Result Vector received from getAllPolicies guard action
                    Vector policiesVector = _tunnelClient.getAllPolicies(_guardId);

                    // Clear the table before updating it
                    _guardConfPanel.clearTable();

                    if (!policiesVector.isEmpty()) {

                        // Strings to store Policy Information
                        String policyID = null;
                        String policyName = null;
                        String policyDescription = null;

                        PolicyInformation responsePolicy = null;

                        // Print messages in the right panel
                        Enumeration enumer = policiesVector.elements();

                        while (enumer.hasMoreElements()) {
                            responsePolicy = (PolicyInformation) enumer.nextElement();

                            // Creating the vector to insert into the table
                            Vector tempTablevector = new Vector();

                            policyID = responsePolicy.getPolicyID();
                            if (policyID == null) {
                                policyID = "No ID for this policy";
                            }
                            tempTablevector.addElement(policyID);

                            policyName = responsePolicy.getName();
                            if (policyName == null) {
                                policyName = "No Name for this policy";
                            }
                            tempTablevector.addElement(policyName);

                            policyDescription = responsePolicy.getDescription();
                            if (policyDescription == null) {
                                policyDescription = "No Description for this policy";
                            }
                            tempTablevector.addElement(policyDescription);

                            // Adding the policy Information into the table
                            tableModel.addRow(tempTablevector);

                        } // while

                        policiesVector.removeAllElements();

                    } // endif
                    else {
                        // A single-cell placeholder row is shown when the guard has no policies.
                        Vector simpleVector = new Vector();
                        simpleVector.addElement("No Policies in this Guard");
                        tableModel.addRow(simpleVector);
                    }

                    // LOGGER INFORMATION DISPLAYING IN JTABLES
                    Vector resultLogs = new Vector();
                    resultLogs.addAll(_tunnelClient.getAllLogs(_guardId));

                    // Handle the case when no Logs are retrieved
                    if (resultLogs.isEmpty()) {

                        // Insert the information received into the Vector to be
                        resultLogs.insertElementAt("None", 0);
                        resultLogs.insertElementAt("None", 1);
                        resultLogs.insertElementAt("None", 2);
                        resultLogs.insertElementAt("None", 3);
                        resultLogs.insertElementAt("None", 4);

                        _model.addRow(resultLogs);

                    } else {
                        // Proceed to call updateDisplay logs
                        updateDisplayOfPolicyDecisionLogs(resultLogs);
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();
                }

            }

            // In other case, clear the the Table
            else {

                // Clear the table before updating it
                _guardConfPanel.clearTable();

            }
        }

    }

    /**
     * Options for refreshing the policy cache
     */
    protected Vector getRefreshCacheOptions() {
        Vector options = new Vector();
        options.add("Refresh Policy Complete");
        options.add("Refresh Policy Partial");
        options.add("Refresh All Policies Complete");
        options.add("Refresh All Policies Partial");
        options.add("Refresh Specified Policies Complete");
        options.add("Refresh Specified Policies Partial");
        return options;
    }

    /**
     * Class in charge of modifying the behavior of the LoggerTable when adding and removing
     * contents
     */
    private class LoggerTableModel extends DefaultTableModel {

        /**
         * Constructor
         * 
         * @param objects Vector of String with every object to be put inside the JTable
         */
        public LoggerTableModel(Vector objects, Vector columnName) {
            super(objects, columnName);
        }

        /**
         * Method to obtain the values in a given vector
         * 
         * @param row Integer number to obtain the row to be returned
         * @return Vector with the row requested by parameter
         */
        public Vector getRowElements(int row) {
            Vector rowV = new Vector();
            // Every cell must be a String, and the placeholder "None" row meets this.
            rowV.addElement((String) getValueAt(row, 0));
            rowV.addElement((String) getValueAt(row, 1));
            rowV.addElement((String) getValueAt(row, 2));
            rowV.addElement((String) getValueAt(row, 3));
            rowV.addElement((String) getValueAt(row, 4));
            return rowV;
        }

    }

    /**
     * Listener for table list
     */
    private class ConfigTableSelectionHandler implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting())
                return;

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                System.out.println("No element was selected.");
            }
        }
    }

    public class EventTableCellRenderer extends JLabel implements TableCellRenderer {
        public EventTableCellRenderer() {
            // A JLabel is transparent by default, so without this the selection background would
            // not paint.
            setOpaque(true); // MUST do this for background to show up.
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // Cells must not be null, because toString is called on every value.
            setText(value.toString());
            setToolTipText(value.toString());

            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            } // else
            return this;
        }// getTableCellRendererComponent
    }

    /**
     * JLabel Renderer to get a better visualization of the jListItems
     */
    private class StringCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Constructor
         */
        public StringCellRenderer() {
            this.setOpaque(true);
        }

        /**
         * New Cell Renderer
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // Getting value to convert it to String
            String tempString = value.toString();
            // The tooltip keeps the full name while the list shows only the part after '#'.
            tempString = getShortName(tempString);
            setText(tempString);
            setToolTipText(value.toString());
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } // if
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            } // else

            return this;
        }
    }

    /*************************************************************************************************
     * Other methods needed for handling the information received.
     ************************************************************************************************/

    /**
     * This method return a date format represented by String
     * 
     * @param time It is the time in a long format.
     * @return A String with a more readable format for time representation.
     */
    public String formatDate(long time) {
        // Uses a two-digit year, e.g. "03/15/07 14:05:00". parseTime reads the same pattern back.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        Calendar cc = Calendar.getInstance();
        Date dateTimeValue = new Date();

        dateTimeValue.setTime(time);
        cc.setTime(dateTimeValue);

        return formatter.format(cc.getTime());
    }

    /**
     * This method parses a time parameter and converts it into milliseconds. Note that the format
     * we use is different to the one get it from the server. After this parse, we can compare two
     * times!
     * 
     * @param timeInView Time that is displayed using JLabel in our view.
     * @return the time in milliseconds as a String, or -1 if it could not be parsed.
     */
    protected String parseTime(String timeInView) {
        // Starts at -1, so a null or unparseable time is returned as the string "-1" rather than
        // throwing.
        long tempLong = -1;
        Date dateInstance = null;

        if (timeInView != null) {

            // This pattern must stay identical to the one in formatDate, so that the text
            // prefilled in the Start and End fields parses back into the same milliseconds.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            try {
                dateInstance = formatter.parse(timeInView);
                tempLong = dateInstance.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println(">>Error!: Time is null<<");
        }
        return String.valueOf(tempLong);
    }

    /**
     * The method is for receiving a vector of logs and compute it to be displayed in the table.
     * Each log is converted into a row of the events table.
     * 
     * @param vector The vector with the logs to be proccessed
     */
    protected void updateDisplayOfPolicyDecisionLogs(Vector vector) {
        // Removing first all the previous logs from the JTALBE
        if (_eventTable.getRowCount() > 0) {
            // Clears old rows from the end down before the new logs are added.
            for (int i = _eventTable.getRowCount() - 1; i >= 0; i--) {
                _model.removeRow(i);
            }
        }

        Enumeration enumer;
        /* If Empty only prints a message */
        int cont = 0; // row where we are displaying the information of the logs
        // Rows are inserted at a running index, so the table keeps the order of the vector.
        if (!vector.isEmpty()) {
            enumer = vector.elements();
            while (enumer.hasMoreElements()) { // Getting
                // elements
                Vector vectorForJTable = new Vector();
                ActionInstanceDescriptionImpl currentLog = (ActionInstanceDescriptionImpl) enumer.nextElement();

                // Intermediate variable to identify the Actor
                String actorName = null;

                /* DateTimeStamp. String - should be set to the value of the log */
                if (currentLog.getProperty(ActionConcepts.hasBeginTime()).getValues().size() > 0)
                    vectorForJTable.addElement(formatDate(Long.parseLong((String) currentLog.getProperty(
                            ActionConcepts.hasBeginTime()).getValues().toArray()[0])));
                else
                    vectorForJTable.addElement("Unknown");

                // Add the Action needed
                vectorForJTable.addElement(getShortName(currentLog.getActionClassName()));

                /* Adding the Name of the Controlled Actor */
                if (currentLog.getProperty(PolicyActionConcepts.onAction()).getValues().size() > 0) {
                    ActionInstanceDescription actionInstDesScr = (ActionInstanceDescription) currentLog.getProperty(
                            PolicyActionConcepts.onAction()).getValueDescForValue(
                            (String) currentLog.getProperty(PolicyActionConcepts.onAction()).getValues().toArray()[0]);

                    // Obtain the actor names
                    if (actionInstDesScr != null) {

                        actorName = actionInstDesScr.getActor().toString();

                        try {

                            // If no nickname can be found, the actor's concept name is kept and
                            // shortened below.
                            actorName = getShortName(_tunnelClient.getAgentDescriptionForAgentID(actorName)
                                    .getAgentNickname());

                        } catch (Exception testException) {
                            // keep the actor id when no nickname is available
                        }

                    } else {

                        actorName = "Unknown";

                    }// if

                    vectorForJTable.addElement(getShortName(actorName)); // 2

                    if (actionInstDesScr != null) {
                        // getting the controlled Action by the Action
                        // selected "Controlled Action"
                        String controledActionName = actionInstDesScr.getActionClassName();// 3
                        vectorForJTable.addElement(getShortName(controledActionName));
                    } else {

                        vectorForJTable.addElement("Unknown"); // Controlled
                        // Action

                    }

                } else {

                    vectorForJTable.addElement("Unknown"); // Controlled Actor
                    vectorForJTable.addElement("Unknown"); // Controlled
                    // Action

                }

                /* PolicyID. String -- should be set to the value of the log */
                String policyID;
                // Only the first involvedPolicy value is shown.
                if (currentLog.getProperty(PolicyActionConcepts.involvedPolicy()).getValues().size() > 0) {
                    policyID = (String) currentLog.getProperty(PolicyActionConcepts.involvedPolicy()).getValues().toArray()[0]; // 4
                    vectorForJTable.addElement(policyID);
                } else {

                    vectorForJTable.addElement("Unknown"); // Policy ID
                }

                _model.insertRow(cont, vectorForJTable);
                cont++;
            }// while
        } else {
            System.out.println("<Logs Vector is Empty>");
        }
    }

    /**
     * Simple method to get the short name of an ontology concept name
     * 
     * @param longName Actual long name to be converted into a shorter name
     * @return A string representing the short name for the given name
     */
    protected String getShortName(String longName) {
        if (longName != null) {
            StringTokenizer st = new StringTokenizer(longName, "#");
            while (st.hasMoreTokens()) {
                longName = st.nextToken();
            }
        } else {
            System.out.println(">>Error!. Name is null<<");
        }
        return longName;
    }

    /*************************************************************************************************
     * Listener implementations
     ************************************************************************************************/

    /**
     * Listener for the domain tree (to update the tree)
     */
    public void modelObjectAdded(ModelObject modelObject) {
        // Whatever object changed, the whole guard tree is rebuilt from the root domain.
        ModelDomain modelDomain = (ModelDomain) ((SortableTreeNode) _domainTreeModel.getRoot()).getUserObject();
        final ModelDomain md = modelDomain;

        // We create a new invokeLater, which makes it run in the swing event
        // thread and thus safe for gui updates to happen like we do in
        // updateTree
        SwingUtilities.invokeLater(new Runnable() {

            /**
             * The run method gets called in the swing event thread and thus safe for scene graph
             * updates
             */
            public void run() {
                updateTree(md);
            }
        });
    }

    public void modelObjectChanged(ModelObject modelObject) {
        ModelDomain modelDomain = (ModelDomain) ((SortableTreeNode) _domainTreeModel.getRoot()).getUserObject();
        final ModelDomain md = modelDomain;

        // We create a new invokeLater, which makes it run in the swing event
        // thread and thus safe for gui updates to happen like we do in
        // updateTree
        SwingUtilities.invokeLater(new Runnable() {

            /**
             * The run method gets called in the swing event thread and thus safe for scene graph
             * updates
             */
            public void run() {
                updateTree(md);
            }
        });
    }

    public void modelObjectRemoved(ModelObject modelObject) {
        ModelDomain modelDomain = (ModelDomain) ((SortableTreeNode) _domainTreeModel.getRoot()).getUserObject();
        final ModelDomain md = modelDomain;

        // We create a new invokeLater, which makes it run in the swing event
        // thread and thus safe for gui updates to happen like we do in
        // updateTree
        SwingUtilities.invokeLater(new Runnable() {

            /**
             * The run method gets called in the swing event thread and thus safe for scene graph
             * updates
             */
            public void run() {
                updateTree(md);
            }
        });
    }

    public void modelRefreshed(ModelDomainList modelDomainList) {
        ModelDomain modelDomain = (ModelDomain) ((SortableTreeNode) _domainTreeModel.getRoot()).getUserObject();
        final ModelDomain md = modelDomain;

        // We create a new invokeLater, which makes it run in the swing event
        // thread and thus safe for gui updates to happen like we do in
        // updateTree
        SwingUtilities.invokeLater(new Runnable() {

            /**
             * The run method gets called in the swing event thread and thus safe for scene graph
             * updates
             */
            public void run() {
                updateTree(md);
            }
        });

    }

    public void refreshOccurred() {
        _guardConfPanel.refreshPressed();
        // Clearing the selection fires the tree listener when a node was selected, which empties
        // the events table and resets the labels.
        _guardTree.clearSelection();
    }

    /**
     * Listener for the policy changes
     */
    public void policyAdded(ModelPolicy modelPolicy) {
        // Any policy change clears the selection, so the shown policies and logs are dropped
        // instead of being left out of date.
        _guardTree.clearSelection();
    }

    public void policyChanged(ModelPolicy modelPolicy) {
        _guardTree.clearSelection();
    }

    public void policyRemoved(ModelPolicy modelPolicy) {
        _guardTree.clearSelection();
    }

    public void policiesRefreshed(ModelPolicyList modelPolicyList) {
        _guardTree.clearSelection();
    }
}
