/*
 * Presents the directory service's state as a configuration grouped into ten categories, and lets
 * the user view, apply and save such configurations. The left half of a split pane lists the
 * categories. Choosing one stores it in _configSelection and redraws the right-hand result list,
 * mostly from _configObj, the configuration being viewed. That object is either a live snapshot
 * built through the tunnel client or one read from a .cfg file. Load View pushes the viewed object
 * to the directory piece by piece, while Load reads a file and calls its applyConfiguration; both
 * run in a SwingWorker behind a timer-driven ProgressMonitor and, unless a policy relation problem
 * is handed to a commit thread, finish with the applet's doDiscard. The constructor only builds
 * widgets, so initialize must supply the applet and tunnel client before any view or button that
 * uses them.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.StringWriter;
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

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.persistence.ConfigurationObject;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.testAgent.ActionInstanceDescriptionPanel;
import kaos.xmlschema.repository.XMLSchemaContainer;

/**
 * Implements TabPanel so the host applet can place this tab by its name and the split pane
 * returned from getDisplayComponent.
 */
public class ConfigurationTab implements TabPanel {
    public static final String NAME = "Configuration";
    /**
     * This label is added to the category list and then matched with a case-sensitive equals,
     * while the other categories are matched with equalsIgnoreCase against literal strings. Any
     * label changed in getConfigText must also be changed in displayConfigInfo, or that category
     * falls through to "Error in Selection".
     */
    private static final String PEER_SUBSCRIPTIONS = "Subscriptions to peers";

    /**
     * Both references stay null until initialize runs; every path that builds snapshots, applies
     * configurations or shows errors dereferences them.
     */
    private KPATApplet _applet;
    private TunnelClient _tunnelClient;

    protected JButton _clearBtn;
    protected JButton _okBtn;
    /**
     * The configuration being viewed. getDefaultView sets it to a live snapshot,
     * viewConfigurationFromFile sets it to a file's contents, and the Load worker sets it after a
     * successful apply. Load View applies this object as it stands.
     */
    protected ConfigurationObject _configObj;
    protected JLabel _statusLabel;
    /**
     * Left-hand category list, whose selection drives displayConfigInfo.
     */
    protected JList _configList;
    /**
     * Right-hand list whose model is cleared and refilled each time a category or configuration is
     * displayed.
     */
    protected JList _configResList;
    protected DefaultListModel _configListModel;
    protected DefaultListModel _configResListModel;

    protected JPanel _configTab;
    protected JPanel _resultsConfigPanel;
    /**
     * Editable description. Its text becomes the description sent with Update Snapshot and written
     * by Save to file.
     */
    protected JTextArea _descArea;

    protected JTextField _fileTextField;
    protected JTextField _servTextField;
    protected JTextField _userTextField;

    /**
     * Starts at the first category so the first display shows namespaces before the user picks
     * anything; the list selection listener overwrites it.
     */
    protected String _configSelection = "List of Namespaces";
    /**
     * Maps a namespace's short form, the text after its last slash, to the full namespace. Only
     * the Load worker fills it, and the result list renderer reads it for tooltips.
     */
    protected Hashtable _longNamesHashtable = new Hashtable();

    /**
     * Shared by both load paths. Each load replaces them, and TimerListener reads these fields on
     * every tick, so they always refer to the most recent load.
     */
    private ProgressMonitor _progressMonitor;
    private Timer _timer;

    /**
     * Static, so every instance shares it. It is the start location for all three file choosers,
     * and after a view, load or save it holds that file's full path rather than a directory.
     */
    protected static String _configPath = ".";

    private JPanel _configPanel;
    private JSplitPane _splitPane;

    /**
     * Builds the widgets only; no applet or tunnel call happens until initialize.
     */
    public ConfigurationTab() {
        createGui();
    }

    public void initialize(KPATApplet applet, TunnelClient tc) {
        _applet = applet;
        _tunnelClient = tc;
        // The tunnel client is assigned just above, which getDefaultView needs to build the live
        // snapshot it displays.
        setStatusLabel(true);
        getDefaultView();

        // A null or empty user id from the applet is shown as "anonymous".
        String userName = _applet.getUserid();
        if (userName != null && !userName.equals(""))
            _userTextField.setText(userName);
        else
            _userTextField.setText("anonymous");

        _servTextField.setText(_applet.getCurrentServletURL());
    }

    public String getName() {
        return NAME;
    }

    /**
     * The split pane holds both halves: the category list and the details and buttons panel.
     */
    public Component getDisplayComponent() {
        return _splitPane;
    }

    /**
     * Builds the configuration GUI
     */
    protected void createGui() {
        GridBagConstraints gbc = null;

        // Main configuration Panel
        _configPanel = new JPanel();
        // The main panel has two rows: the title label in row 0, and in row 1 the results panel,
        // which takes all extra space because of its weights of 1.
        _configPanel.setBackground(new Color(220, 214, 252));
        _configPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();

        // Panel to hold the components
        JLabel label = new JLabel("KPAT Configuration");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 0;
        _configPanel.add(label, gbc);

        // results panel to hold the queries panel
        _resultsConfigPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        _configPanel.add(_resultsConfigPanel, gbc);

        // queries panel to hold the queries buttons
        _configTab = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        // right panel creation
        JPanel rightPanel = new JPanel(new GridBagLayout());
        rightPanel.setBorder(new TitledBorder(new EtchedBorder(),
                " Configuration Content ",
                TitledBorder.LEFT, TitledBorder.TOP));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        _configTab.add(rightPanel, gbc);

        GridBagConstraints rightPanelConstraints = new GridBagConstraints();
        JLabel rightLabel = new JLabel("The Configuration File contains:");
        rightLabel.setForeground(Color.blue);
        rightPanelConstraints.gridx = 0;
        rightPanelConstraints.gridy = 0;
        rightPanelConstraints.anchor = GridBagConstraints.NORTH;
        rightPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightPanelConstraints.weightx = 0.1;
        rightPanelConstraints.insets = new Insets(5, 5, 5, 5);
        rightPanel.add(rightLabel, rightPanelConstraints);

        // One constraints object is reused and mutated for the category list, the button row panel
        // and the button inside it. GridBagLayout copies constraints when a component is added, so
        // later changes do not affect components already placed.
        rightPanelConstraints = new GridBagConstraints();
        // used to instantiate the configuration list
        _configListModel = new DefaultListModel();
        // Fills the categories before the list is built. Their order fixes index 0 as the
        // namespaces category, which setConfigurationListDefault selects.
        getConfigText(_configListModel);
        _configList = new JList(_configListModel);

        JScrollPane configListScrollPane = new JScrollPane(_configList);
        rightPanelConstraints.fill = GridBagConstraints.BOTH;
        rightPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        rightPanelConstraints.insets = new Insets(5, 5, 5, 5);
        rightPanelConstraints.gridx = 0;
        rightPanelConstraints.gridy = 1;
        rightPanelConstraints.weightx = 1;
        rightPanelConstraints.weighty = 1;
        rightPanel.add(configListScrollPane, rightPanelConstraints);

        JPanel specialButtonPanel = new JPanel(new GridBagLayout());
        rightPanelConstraints.gridx = 0;
        rightPanelConstraints.gridy = 2;
        rightPanelConstraints.fill = GridBagConstraints.BOTH;
        rightPanelConstraints.anchor = GridBagConstraints.CENTER;
        rightPanelConstraints.weightx = 0.1;
        rightPanelConstraints.weighty = 0.1;
        rightPanelConstraints.insets = new Insets(0, 0, 0, 0);
        rightPanel.add(specialButtonPanel, rightPanelConstraints);

        JButton specialButton = new JButton("Connect to other Directory Service");
        specialButton.setEnabled(true);
        specialButton.setToolTipText(" Make a new connection to a Directory Service ");
        rightPanelConstraints.gridx = 0;
        rightPanelConstraints.gridy = 0;
        rightPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightPanelConstraints.anchor = GridBagConstraints.SOUTH;
        rightPanelConstraints.weightx = .1;
        rightPanelConstraints.ipady = 10;
        rightPanelConstraints.insets = new Insets(5, 30, 5, 30);
        specialButtonPanel.add(specialButton, rightPanelConstraints);

        // Opening another directory connection is left entirely to the applet.
        specialButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // start the connection to a new Directory Service
                _applet.connectToNewDS();
            }
        });

        // this panel is used to display the connection details and its Directory Services
        GridBagConstraints connectionDetailsPanelConstraints = new GridBagConstraints();
        // Read-only display of who is connected and where; initialize fills the user and URL
        // fields, and setStatusLabel fills the status.
        JPanel dsConnectionPanel = new JPanel(new GridBagLayout());
        dsConnectionPanel.setBorder(new TitledBorder(new EtchedBorder(),
                " Directory Service Connection Details ",
                TitledBorder.LEFT, TitledBorder.TOP));
        connectionDetailsPanelConstraints.gridx = 0;
        connectionDetailsPanelConstraints.gridy = 0;
        connectionDetailsPanelConstraints.fill = GridBagConstraints.BOTH;
        connectionDetailsPanelConstraints.anchor = GridBagConstraints.NORTH;
        connectionDetailsPanelConstraints.weightx = 0.1;
        connectionDetailsPanelConstraints.weighty = 0.1;
        connectionDetailsPanelConstraints.insets = new Insets(13, 13, 13, 13);
        _resultsConfigPanel.add(dsConnectionPanel, connectionDetailsPanelConstraints);

        // show the user name that's loged on
        JLabel usernameLabel = new JLabel("Current Username:");
        GridBagConstraints userNamePanelConstraints = new GridBagConstraints();
        userNamePanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        userNamePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        userNamePanelConstraints.gridx = 0;
        userNamePanelConstraints.gridy = 0;
        userNamePanelConstraints.weightx = 0.1;
        userNamePanelConstraints.insets = new Insets(5, 13, 5, 5);
        dsConnectionPanel.add(usernameLabel, userNamePanelConstraints);

        _userTextField = new JTextField();
        _userTextField.setForeground(new Color(0, 64, 128));
        _userTextField.setEditable(false);
        userNamePanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        userNamePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        userNamePanelConstraints.gridx = 1;
        userNamePanelConstraints.gridy = 0;
        userNamePanelConstraints.weightx = .5;
        userNamePanelConstraints.ipady = 2;
        userNamePanelConstraints.insets = new Insets(5, 5, 5, 13);
        dsConnectionPanel.add(_userTextField, userNamePanelConstraints);

        JLabel servUrlLabel = new JLabel("Directory Service URL:");
        GridBagConstraints servURLPanelConstraints = new GridBagConstraints();
        servURLPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        servURLPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        servURLPanelConstraints.gridx = 0;
        servURLPanelConstraints.gridy = 1;
        servURLPanelConstraints.weightx = 0.1;
        servURLPanelConstraints.insets = new Insets(5, 13, 5, 5);
        dsConnectionPanel.add(servUrlLabel, servURLPanelConstraints);

        _servTextField = new JTextField();
        _servTextField.setForeground(new Color(0, 64, 128));
        _servTextField.setEditable(false);
        servURLPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        servURLPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        servURLPanelConstraints.gridx = 1;
        servURLPanelConstraints.gridy = 1;
        servURLPanelConstraints.weightx = .5;
        servURLPanelConstraints.ipady = 1;
        servURLPanelConstraints.insets = new Insets(5, 5, 5, 13);
        dsConnectionPanel.add(_servTextField, servURLPanelConstraints);

        JLabel statusLabelTitle = new JLabel("Directory Service Status:");
        GridBagConstraints statusPanelConstraints = new GridBagConstraints();
        statusPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        statusPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        statusPanelConstraints.gridx = 0;
        statusPanelConstraints.gridy = 2;
        statusPanelConstraints.weightx = 0.1;
        statusPanelConstraints.insets = new Insets(5, 13, 5, 5);
        dsConnectionPanel.add(statusLabelTitle, statusPanelConstraints);

        // The single space keeps the label's row height until setStatusLabel writes "Active" or
        // "Inactive".
        _statusLabel = new JLabel(" ");
        _statusLabel.setForeground(new Color(0, 64, 128));
        statusPanelConstraints = new GridBagConstraints();
        statusPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        statusPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        statusPanelConstraints.gridx = 1;
        statusPanelConstraints.gridy = 2;
        statusPanelConstraints.weightx = 0.1;
        statusPanelConstraints.insets = new Insets(5, 13, 5, 5);
        dsConnectionPanel.add(_statusLabel, statusPanelConstraints);

        // north west panel is to hold the details
        GridBagConstraints northWestPanelConstraints = new GridBagConstraints();
        // Middle panel: the file name row, the description row and the result list spanning both
        // columns.
        JPanel configDetailsPanel = new JPanel(new GridBagLayout());
        configDetailsPanel.setBorder(new TitledBorder(new EtchedBorder(),
                " Configuration Details ", TitledBorder.LEFT, TitledBorder.TOP));
        northWestPanelConstraints.gridx = 0;
        northWestPanelConstraints.gridy = 1;
        northWestPanelConstraints.fill = GridBagConstraints.BOTH;
        northWestPanelConstraints.anchor = GridBagConstraints.NORTH;
        northWestPanelConstraints.weightx = 0.8;
        northWestPanelConstraints.weighty = 0.8;
        northWestPanelConstraints.insets = new Insets(13, 13, 13, 13);
        _resultsConfigPanel.add(configDetailsPanel, northWestPanelConstraints);

        // show the configuration file name
        JLabel fileNameLabel = new JLabel("File Name:");
        GridBagConstraints filePanelConstraints = new GridBagConstraints();
        filePanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        filePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        filePanelConstraints.gridx = 0;
        filePanelConstraints.gridy = 0;
        filePanelConstraints.weightx = 0.1;
        filePanelConstraints.insets = new Insets(5, 13, 5, 5);
        configDetailsPanel.add(fileNameLabel, filePanelConstraints);

        _fileTextField = new JTextField();
        _fileTextField.setForeground(new Color(0, 64, 128));
        _fileTextField.setEditable(false);
        filePanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        filePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        filePanelConstraints.gridx = 1;
        filePanelConstraints.gridy = 0;
        filePanelConstraints.weightx = .5;
        filePanelConstraints.ipady = 2;
        filePanelConstraints.insets = new Insets(5, 5, 5, 13);
        configDetailsPanel.add(_fileTextField, filePanelConstraints);

        // show the configuration description
        JLabel descLabel = new JLabel("Description:");
        GridBagConstraints descPanelConstraints = new GridBagConstraints();
        descPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        descPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        descPanelConstraints.gridx = 0;
        descPanelConstraints.gridy = 1;
        descPanelConstraints.weightx = 0.1;
        descPanelConstraints.insets = new Insets(5, 13, 5, 5);
        configDetailsPanel.add(descLabel, descPanelConstraints);

        // configuration description resides here
        _descArea = new JTextArea();
        _descArea.setForeground(new Color(0, 64, 128));
        GridBagConstraints descPanelExtraConstraints = new GridBagConstraints();
        _descArea.setRows(3);
        JScrollPane descScrollPane = new JScrollPane(_descArea);
        _descArea.setLineWrap(true);
        _descArea.setWrapStyleWord(true);
        _descArea.setEditable(true);
        descPanelExtraConstraints.gridx = 1;
        descPanelExtraConstraints.gridy = 1;
        descPanelExtraConstraints.fill = GridBagConstraints.HORIZONTAL;
        descPanelExtraConstraints.anchor = GridBagConstraints.NORTH;
        descPanelExtraConstraints.weightx = .5;
        descPanelExtraConstraints.insets = new Insets(5, 5, 5, 13);
        configDetailsPanel.add(descScrollPane, descPanelExtraConstraints);

        // This constraints object is reset for the result list and then reused without a reset for
        // the button panel, so the button panel also spans two grid columns.
        descPanelExtraConstraints = new GridBagConstraints();
        // used to instantiate the configuration result list
        _configResListModel = new DefaultListModel();
        // The result list uses NamespaceListCellRenderer so short namespace names can show their
        // full form as a tooltip.
        _configResList = new JList(_configResListModel);

        JScrollPane configResListScrollPane = new JScrollPane(_configResList);
        descPanelExtraConstraints.fill = GridBagConstraints.BOTH;
        descPanelExtraConstraints.anchor = GridBagConstraints.NORTH;
        descPanelExtraConstraints.insets = new Insets(13, 13, 13, 13);
        descPanelExtraConstraints.gridx = 0;
        descPanelExtraConstraints.gridy = 2;
        descPanelExtraConstraints.gridwidth = 2;
        descPanelExtraConstraints.weightx = .7;
        descPanelExtraConstraints.weighty = .7;
        configDetailsPanel.add(configResListScrollPane, descPanelExtraConstraints);

        // show the full namespace URLs as tooltips
        _configResList.setCellRenderer(new NamespaceListCellRenderer());

        // tab panel creation (Load - Save panel)
        JPanel southEastPanel = new JPanel(new GridBagLayout());
        // The five action buttons sit in one row at grid columns 0 to 4, each padded 10 pixels
        // vertically.
        southEastPanel.setBorder(new TitledBorder(new EtchedBorder(),
                " View, Load and Save the Configuration ", TitledBorder.LEFT, TitledBorder.TOP));
        descPanelExtraConstraints.gridx = 0;
        descPanelExtraConstraints.gridy = 2;
        descPanelExtraConstraints.fill = GridBagConstraints.BOTH;
        descPanelExtraConstraints.anchor = GridBagConstraints.SOUTH;
        descPanelExtraConstraints.weightx = 0.2;
        descPanelExtraConstraints.weighty = 0.2;
        descPanelExtraConstraints.insets = new Insets(13, 13, 13, 13);
        _resultsConfigPanel.add(southEastPanel, descPanelExtraConstraints);

        // The load and save button were launched here
        GridBagConstraints bottomPanelExtremConstraints = new GridBagConstraints();
        //View the current configuration
        JButton viewCurrentConfigButton = new JButton("View Current");
        bottomPanelExtremConstraints.gridx = 0;
        bottomPanelExtremConstraints.gridy = 0;
        bottomPanelExtremConstraints.fill = GridBagConstraints.HORIZONTAL;
        bottomPanelExtremConstraints.weightx = .1;
        bottomPanelExtremConstraints.ipady = 10;
        bottomPanelExtremConstraints.insets = new Insets(5, 5, 5, 5);
        southEastPanel.add(viewCurrentConfigButton, bottomPanelExtremConstraints);

        // view will start a file chooser
        bottomPanelExtremConstraints = new GridBagConstraints();
        JButton viewConfigButton = new JButton("View From File");
        bottomPanelExtremConstraints.gridx = 1;
        bottomPanelExtremConstraints.gridy = 0;
        bottomPanelExtremConstraints.fill = GridBagConstraints.HORIZONTAL;
        bottomPanelExtremConstraints.weightx = .1;
        bottomPanelExtremConstraints.ipady = 10;
        bottomPanelExtremConstraints.insets = new Insets(5, 5, 5, 5);
        southEastPanel.add(viewConfigButton, bottomPanelExtremConstraints);

        // load view applies the configuration being viewed
        JButton loadViewButton = new JButton("Load View");
        bottomPanelExtremConstraints.gridx = 2;
        bottomPanelExtremConstraints.gridy = 0;
        bottomPanelExtremConstraints.fill = GridBagConstraints.HORIZONTAL;
        bottomPanelExtremConstraints.weightx = .1;
        bottomPanelExtremConstraints.ipady = 10;
        bottomPanelExtremConstraints.insets = new Insets(5, 5, 5, 5);
        southEastPanel.add(loadViewButton, bottomPanelExtremConstraints);

        // load will start a file chooser
        bottomPanelExtremConstraints = new GridBagConstraints();
        JButton loadConfigButton = new JButton("Load");
        bottomPanelExtremConstraints.gridx = 3;
        bottomPanelExtremConstraints.gridy = 0;
        bottomPanelExtremConstraints.fill = GridBagConstraints.HORIZONTAL;
        bottomPanelExtremConstraints.weightx = .1;
        bottomPanelExtremConstraints.ipady = 10;
        bottomPanelExtremConstraints.insets = new Insets(5, 5, 5, 5);
        southEastPanel.add(loadConfigButton, bottomPanelExtremConstraints);

        // save updates the snapshot or writes a file
        JButton saveConfigButton = new JButton("Save");
        bottomPanelExtremConstraints.gridx = 4;
        bottomPanelExtremConstraints.gridy = 0;
        bottomPanelExtremConstraints.fill = GridBagConstraints.HORIZONTAL;
        bottomPanelExtremConstraints.weightx = .1;
        bottomPanelExtremConstraints.ipady = 10;
        bottomPanelExtremConstraints.insets = new Insets(5, 5, 5, 5);
        southEastPanel.add(saveConfigButton, bottomPanelExtremConstraints);

        //Register a listener for "current view event"
        viewCurrentConfigButton.addActionListener(new ActionListener() {
            // getDefaultView replaces the file field only when it is empty, so it is set here
            // first to replace a file name left by an earlier view or load.
            public void actionPerformed(ActionEvent e) {
                // get the default view
                _fileTextField.setText("Current View");
                getDefaultView();
            }
        }
        );

        //Register a listener for "view configuration event"
        viewConfigButton.addActionListener(new ActionListener() {
            // Only shows a chosen .cfg file; nothing is applied until Load View is pressed.
            // Cancelling the chooser leaves everything unchanged.
            public void actionPerformed(ActionEvent e) {
                // view the configuration content (namespaces/domains/agents/policies
                JFileChooser fileOpen = new JFileChooser(_configPath);
                ExampleFileFilter filter1 = new ExampleFileFilter();

                filter1.addExtension("cfg");
                filter1.setDescription("Configuration Objects");
                fileOpen.setFileFilter(filter1);

                int ret = fileOpen.showOpenDialog(_resultsConfigPanel);
                if (ret != JFileChooser.APPROVE_OPTION)
                    return;
                File file = fileOpen.getSelectedFile();
                viewConfigurationFromFile(file);
            }
        }
        );

        //JList(_configList) listener to watch the user choice to display the appropriate information
        ListSelectionModel rowSelMod1 = _configList.getSelectionModel();
        // Every selection event, adjusting or not, stores the chosen label and redraws the result
        // list from the current _configObj.
        rowSelMod1.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                _configSelection = (String) _configList.getSelectedValue();
                displayConfigInfo(_configObj);
            }
        }
        );

        //Register a listener for "view load view" event
        loadViewButton.addActionListener(new ActionListener() {
            // Applies the viewed _configObj to the directory in order: namespaces, filtered
            // namespaces, domains, policies, policy sets, virtual agents, schemas and ontology
            // structures. Each step is skipped, with a console message, when its list is empty.
            public void actionPerformed(ActionEvent e) {
                // load the configuration namespaces
                // load the configuration domains
                // load the configuration policies
                // load the configuration agent Description
                // load the configuration Schema Types
                // load the configuration Ontology Structures
                if (_configObj == null) {
                    System.out.println("Configuration Object Loaded is null!!");
                    return;
                }
                // The progress bar is not tied to real progress. The timer moves it one step per
                // second, and the worker's finished method closes it.
                _progressMonitor = new ProgressMonitor(_applet,
                        "Loading Configuration",
                        "standby...", 0, 100);
                _progressMonitor.setProgress(0);
                _timer = new Timer(1000, new TimerListener());

                final SwingWorker worker = new SwingWorker() {
                    // Cleared by any exception caught around the namespace loop, the filtered
                    // namespace loop or the main block. Ontology structure failures are caught
                    // separately and leave it true.
                    boolean noErrors = true;

                    public Object construct() {
                        // Each namespace is loaded with the download flag set. A failure for one
                        // namespace is printed and the loop continues with the next.
                        Iterator iter = _configObj._namespacesSet.iterator();
                        while (iter.hasNext()) {
                            try {
                                String namespace = (String) iter.next();
                                //namespace with isDownload checked= true
                                _tunnelClient.loadOntology(namespace, true);
                            } catch (Exception ex) {
                                noErrors = false;
                                ex.printStackTrace();
                            }
                        }

                        iter = _configObj._filteredNamespaces.iterator();
                        while (iter.hasNext()) {
                            try {
                                String filteredNS = (String) iter.next();
                                _tunnelClient.addFilteredNamespace(filteredNS);
                            } catch (Exception ex) {
                                noErrors = false;
                                ex.printStackTrace();
                            }
                        }

                        // One try covers domains through ontology structures, so the first
                        // exception skips all the remaining steps and clears noErrors.
                        try {
                            List domainList = _configObj._domainList;
                            if (domainList.isEmpty()) {
                                System.out.println("<There is no domain in this configuration>");
                            } else {
                                // Names of domains already in the directory decide which of the
                                // configuration's domains need registering.
                                Vector directoryDomains = _tunnelClient.getAllDomainsInDirectory();
                                Vector directoryDomainNames = new Vector();

                                Enumeration en = directoryDomains.elements();
                                while (en.hasMoreElements())
                                    directoryDomainNames.addElement(((DomainDescription) en.nextElement()).
                                            getDomainName());

                                // A single pass over the list. Domains already known are dropped,
                                // and a new domain is registered only if it has no parent or its
                                // parent is known, including parents registered earlier in the
                                // same pass. Removals change _configObj._domainList itself.
                                // Example: for [B with parent A, A with no parent] in an empty
                                // directory, B is kept because A is not known yet, then A is
                                // registered and removed, so B stays in the list unregistered
                                // after this pass.
                                if (!domainList.isEmpty()) {
                                    Iterator registryIter = domainList.iterator();
                                    while (registryIter.hasNext()) {
                                        DomainDescription tmpD = (DomainDescription) registryIter.next();
                                        if (directoryDomainNames.contains(tmpD.getDomainName()))
                                            registryIter.remove();
                                        else {
                                            if (tmpD.getParentName() == null ||
                                                    directoryDomainNames.contains(tmpD.getParentName())) {
                                                tmpD.setChildrenNames(new Vector());
                                                _tunnelClient.register(tmpD);
                                                // Adding the new name lets later entries in this
                                                // pass use this domain as their parent.
                                                directoryDomainNames.addElement(tmpD.getDomainName());
                                                registryIter.remove();
                                            }
                                        }
                                    }
                                }
                            }

                            // All policies go out in one update as additions; the two empty lists
                            // passed after them carry nothing.
                            List policyList = _configObj._policyList;
                            if (!policyList.isEmpty()) {
                                Vector addtopy = new Vector();
                                addtopy.addAll(policyList);
                                _tunnelClient.updatePolicies(addtopy, new ArrayList(), new ArrayList());
                            }
                            else
                                System.out.println("<There is no policy in this configuration>");

                            // All policy sets are sent together in one call.
                            List policySetList = _configObj._policySetList;
                            if (!policySetList.isEmpty()) {
                                Vector psets = new Vector();
                                psets.addAll(policySetList);
                                _tunnelClient.addPolicySets(psets);
                            }
                            else
                                System.out.println("<There is no policy set in this configuration>");

                            // Each virtual agent is searched for first. A match means it is
                            // currently running and it is left alone; a null result is only
                            // reported. With no match it is registered in an idle form.
                            List agentList = _configObj._agentDescription;
                            if (!agentList.isEmpty()) {
                                Iterator agentIter = agentList.iterator();
                                while (agentIter.hasNext()) {
                                    KAoSAgentDescription kT = (KAoSAgentDescription) agentIter.next();
                                    AgentDescription[] agentSearched = _tunnelClient.search(kT);
                                    // The search result is printed before the null test below; a
                                    // null result prints "null" in place of its length.
                                    System.out.println("..--AgentDescription from file: " + agentSearched);
                                    System.out.println("..--AgentDescriptionArray length: "+(agentSearched == null ? "null" : String.valueOf(agentSearched.length)));
                                    // A null result and an empty result are different: only an
                                    // empty array leads to registration.
                                    if (agentSearched == null)
                                        System.out.println("<The search is null>");
                                    else if (agentSearched.length > 0) {
                                        System.out.println("This agent is currently running");
                                    }
                                    else {
                                        //set agent with unguarded entities and register it
                                        String [] guardIDList = kT.getGuardIDs().toArray(new String[0]);
                                        // The guard IDs were copied into an array first, so
                                        // removing them does not change the collection being
                                        // looped over.
                                        for (String aGuardIDList : guardIDList)
                                            kT.removeGuardID(aGuardIDList);
                                        // Before registration the agent is marked unguarded, its
                                        // host and environment fields are blanked and it is
                                        // flagged as not running.
                                        kT.setSecurityStatus(KAoSConstants.UNGUARDED);
                                        kT.setHostName("");
                                        kT.setHostAddress("");
                                        kT.setExecutionEnv("");
                                        kT.setIsEntityRunning(false);

                                        _tunnelClient.register(kT);
                                    }

                                }
                            }
                            else
                                System.out.println("<There is no virtual agents in this configuration>");

                            // A null schema list and an empty one print different messages, but
                            // neither sends anything.
                            List schemaList = _configObj._schemaType;
                            if (schemaList == null)
                                System.out.println("<There is no schema in this configuration>");
                            else if (!schemaList.isEmpty()) {
                                _tunnelClient.putMultipleSchema(schemaList);
                            } else
                                System.out.println("<There is no XML Schema in this configuration>");

                            List ontologyStructureList = _configObj._ontologyStruct;
                            if (ontologyStructureList == null)
                                System.out.println("<There is no ontology structure in this configuration>");
                            else if (!ontologyStructureList.isEmpty()) {
                                // Ontology structure failures are caught here, so the whole load
                                // can still report success.
                                try {
                                    _tunnelClient.addConstructedOntologyStructures(ontologyStructureList);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else
                                System.out.println("<There is no Ontology Structure in this configuration>");

                        } catch (Exception ex) {
                            noErrors = false;
                            ex.printStackTrace();
                        }
                        // The worker's result is never read in finished.
                        return new Object();
                    }

                    //Runs on the event-dispatching thread.
                    public void finished() {
                        // The success dialog appears only when noErrors is still true; after an
                        // error the stack traces are printed and no dialog appears. In both cases
                        // doDiscard then runs on a new thread rather than on the event thread.
                        _timer.stop();
                        _progressMonitor.close();
                        if (noErrors)
                            JOptionPane.showMessageDialog(_resultsConfigPanel,
                                    "Successfully Loaded Configuration", "Loading Status",
                                    JOptionPane.INFORMATION_MESSAGE);

                        new Thread() {
                            public void run() {
                                _applet.doDiscard();
                            }
                        }.start(); // update the tabs

                    }
                };
                // The worker starts before the timer, so the first progress tick comes one second
                // later while the work is already running.
                worker.start();
                _timer.start();
            }
        }
        );

        //Register a listener for "Load Configuration event"
        loadConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Load Configuration from a file. A file chooser is used for selection
                loadConfigurationFromFile();
            }
        }
        );

        //Register a listener for "Save Configuration event"
        saveConfigButton.addActionListener(new ActionListener() {
            // Saving is handled by saveConfiguration: it may update the server snapshot or write a
            // file.
            public void actionPerformed(ActionEvent e) {
                // Let's Save the Configuration setup
                // Namespaces
                // Domains
                // Policies
                // Agent Description
                saveConfiguration();
            }
        }
        );

        // The divider starts 300 pixels from the left, giving the category list that width.
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        _splitPane.setDividerLocation(300);
        _splitPane.setTopComponent(_configTab);
        _splitPane.setBottomComponent(_configPanel);
    }

    /**
     * Opens a file where the configuration object is saved and displays the content
     *
     * @param file File holding the configuration object to view
     */
    public void viewConfigurationFromFile(File file) {
        // Displays a saved configuration without applying it. _configPath takes the full file
        // path, so later choosers start from this file.
        String filePath = file.getPath();
        String fileName = file.getName();
        _configPath = filePath; // save the file path
        System.out.println("Opening " + filePath + "....");

        try {
            ObjectInputStream objectIStream = null;
            try {
                // The file name is shown before reading, so it stays in the field even if the read
                // fails.
                _fileTextField.setText(fileName);
                // If this returns null, displayConfigInfo falls back to getDefaultView and shows
                // the live snapshot in its place.
                _configObj = ConfigurationObject.loadFromFile(filePath);
                displayConfigInfo(_configObj);
                _configResList.revalidate();
            } finally {
                if (objectIStream != null)
                    objectIStream.close();
            }
        } catch (Exception e) {
            // Read or display failures are only printed; no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Fill the DefaultListModel model with the configuration categories for the JList
     *
     * @param errMsg DefaultListModel to fill in
     */
    private void getConfigText(DefaultListModel errMsg) {
        // Adds ten category labels in a fixed order. Each label is the exact text
        // displayConfigInfo compares against _configSelection.
        errMsg.addElement("List of Namespaces");
        errMsg.addElement("List of Filtered Namespaces");
        errMsg.addElement("Hierarchy of Domains");
        errMsg.addElement("Virtual Agent Description");
        errMsg.addElement("User defined Policies");
        errMsg.addElement("User defined Policy Sets");
        errMsg.addElement("Schema Types");
        errMsg.addElement("Ontology Structure");

        // add action Instance Description
        errMsg.addElement("Created Action Instance Descriptions");

        // add subscriptions to peers
        errMsg.addElement(PEER_SUBSCRIPTIONS);
    }

    /**
     * Return the JPanel that holds the configuration queries
     *
     * @return JPanel Configuration Tab panel
     */
    public JPanel getConfigTab() {
        // Returns the left-hand panel holding the category list.
        return _configTab;
    }

    /**
     * Returns the panel that holds all the configuration details panels together
     *
     * @return JPanel configuration main panel (right panel)
     */
    public JPanel getConfigRightPanel() {
        // Returns the right-hand panel that stacks connection details, configuration details and
        // the action buttons.
        return _resultsConfigPanel;
    }

    /**
     * Returns the description of this configuration as a String
     *
     * @return String configuration Description
     */
    public String getConfigDescription() {
        // Returns whatever the user currently has in the description area, edited or not.
        return _descArea.getText();
    }

    /**
     * Displays the selected part of the configuration in the result list
     *
     * @param configObj Configuration Object to display
     */
    protected void displayConfigInfo(ConfigurationObject configObj) {
        // A null configuration falls back to getDefaultView, which builds a live snapshot and
        // calls back in here with it. When that snapshot cannot be built, the result list stays
        // empty.
        if (configObj == null)
            getDefaultView();
        else {
            if (_descArea.getText().equals(""))
                _descArea.setText(configObj._configDescription);
            // The list is cleared before filling, so each call shows only the current category.
            _configResListModel.removeAllElements();
            //Let's check the type of information to display (namespaces/domains/policy/agent)
            if (_configSelection.equalsIgnoreCase("List of Namespaces")) {
                // Namespaces are trimmed, cut to the text after their last slash and sorted
                // without regard to case. For example "a/b/Actions.owl" is listed as
                // "Actions.owl", and an empty namespace is listed as "Empty".
                Set namespaces = configObj._namespacesSet;
                Vector displayList = new Vector();
                Iterator configIter = namespaces.iterator();
                while (configIter.hasNext()) {
                    String namespace = (String) configIter.next();
                    String urlStrip = getStrFromURL(namespace.trim());
                    //namespace with null value
                    if (urlStrip == null)
                        continue;
                    else
                        displayList.addElement(urlStrip);
                }
                //sort the list alphabetically and don't worry about its case!!
                Collections.sort(displayList, String.CASE_INSENSITIVE_ORDER);
                //display the configuration objects
                Enumeration eT = displayList.elements();
                while (eT.hasMoreElements()) {
                    String namespace = (String) eT.nextElement();
                    _configResListModel.addElement(namespace);
                }
            } else if (_configSelection.equalsIgnoreCase("List of Filtered Namespaces")) {
                // A null set and an empty set both show the same placeholder. Each entry is shown
                // as its text after the last '#'.
                Set filteredNamespaces = configObj._filteredNamespaces;
                if (filteredNamespaces == null)
                    _configResListModel.addElement("<There is no Filtered Namesapces in this configuration>");
                else if (filteredNamespaces.isEmpty())
                    _configResListModel.addElement("<There is no Filtered Namesapces in this configuration>");
                else {
                    Iterator iter = filteredNamespaces.iterator();
                    while (iter.hasNext()) {
                        String namespace = (String) iter.next();
                        namespace = getShortName(namespace);
                        _configResListModel.addElement(namespace);
                    }
                }
            } else if (_configSelection.equalsIgnoreCase("Hierarchy of Domains")) {
                // Domains keep the stored order. Each name is cut to the text after its last '#',
                // so "ns#Top" shows as "Top".
                List domainList = configObj._domainList;
                if (domainList.isEmpty())
                    _configResListModel.addElement("<There is no Domain in this configuration>");
                else {
                    Iterator iter = domainList.iterator();
                    while (iter.hasNext()) {
                        DomainDescription kT = (DomainDescription) iter.next();
                        String longName = kT.getDomainName();
                        String shortName = getShortName(longName);
                        _configResListModel.addElement(shortName);
                    }
                }
            } else if (_configSelection.equalsIgnoreCase("User defined Policies")) {
                List policyList = configObj._policyList;
                if (policyList.isEmpty())
                    _configResListModel.addElement("<There is no policy in this configuration>");
                else { //loop through and get each policy name
                    Vector tempVector = new Vector();
                    tempVector.addAll(policyList);
                    for (int i = 0; i < tempVector.size(); i++) {
                        PolicyMsg pol = (PolicyMsg) tempVector.elementAt(i);
                        // Each PolicyMsg is wrapped in a ModelPolicy only to get its display name.
                        ModelPolicy mPol = new ModelPolicy(pol);
                        _configResListModel.addElement(mPol.getName());
                    }
                }
            } else if (_configSelection.equalsIgnoreCase("User defined Policy Sets")) {
                // Unlike the policy list, the policy set list is checked for null as well as
                // empty.
                List policySetList = configObj._policySetList;
                if (policySetList == null || policySetList.isEmpty())
                    _configResListModel.addElement("<There is no policy set in this configuration>");
                else {
                    Vector tempVector = new Vector();
                    tempVector.addAll(policySetList);
                    for (int i = 0; i < tempVector.size(); i++) {
                        PolicySetMsg pSetMsg = (PolicySetMsg) tempVector.elementAt(i);
                        ModelPolicySet mPolSet = new ModelPolicySet(pSetMsg);
                        _configResListModel.addElement(mPolSet.getName());
                    }
                }
            } else if (_configSelection.equalsIgnoreCase("Virtual Agent Description")) {
                List agentList = configObj._agentDescription;
                if (agentList.isEmpty())
                    _configResListModel.addElement("<There is no Virtual Agents in this configuration>");
                else { //loop through and get each agent name
                    Iterator iter = agentList.iterator();
                    while (iter.hasNext()) {
                        KAoSAgentDescription agentDescription = (KAoSAgentDescription) iter.next();
                        // first check if an agent nick name exists
                        if (agentDescription.getAgentNickname() == null) {
                            // The nickname is preferred; the full entity name is shown only when
                            // no nickname is set.
                            String longName = agentDescription.getEntityNameAsString();
                            _configResListModel.addElement(longName);
                        } else
                            _configResListModel.addElement(agentDescription.getAgentNickname());
                    }
                }
            } else if (_configSelection.equalsIgnoreCase("Schema Types")) {
                // A null list shows a placeholder, while an empty one leaves the result list
                // blank. Each schema name is followed by a separator row.
                List schemaList = configObj._schemaType;
                if (schemaList == null)
                    _configResListModel.addElement("<There is no Schema in this configuration>");
                else {
                    Iterator iter = schemaList.iterator();
                    while (iter.hasNext()) {
                        XMLSchemaContainer xmltT = (XMLSchemaContainer) iter.next();
                        _configResListModel.addElement(xmltT.getSchemaName());
                        _configResListModel.addElement("--------------------------------\r\n");
                    }
                }
            } else if (_configSelection.equalsIgnoreCase("Ontology Structure")) {
                List ontologyStructureList = configObj._ontologyStruct;
                if (ontologyStructureList == null)
                    _configResListModel.addElement("<There is no Ontology Structure in this configuration>");
                else {
                    Iterator iter = ontologyStructureList.iterator();
                    while (iter.hasNext()) {
                        SerializableOntModelImpl structure = (SerializableOntModelImpl) iter.next();
                        StringWriter stringWriter = new StringWriter();
                        // Each ontology model is serialized into RDF/XML-ABBREV text in memory so
                        // it can be shown as rows.
                        structure.write(stringWriter, "RDF/XML-ABBREV");
                        String rawSchema = stringWriter.toString();
                        _configResListModel.addElement("Ontology Structure id: " + structure.getOntologyStructureId() + "\r\n");
                        // StringTokenizer treats each character of the delimiter string as a
                        // delimiter, so this splits on single spaces. Newlines are not delimiters,
                        // so one row can hold several lines of text.
                        StringTokenizer stok = new StringTokenizer(rawSchema, "  ");
                        while (stok.hasMoreTokens())
                            _configResListModel.addElement(stok.nextToken());
                        _configResListModel.addElement("--------------------------------\r\n");
                    }
                }
            } else if (_configSelection.equalsIgnoreCase("Created Action Instance Descriptions")) {
                // Action instance descriptions are shown through their toString, each followed by
                // a separator row.
                List actionInstanceDescriptionLists = configObj._actionInstanceDescriptionLists;
                if (actionInstanceDescriptionLists == null)
                    _configResListModel.addElement("<There is no saved Action Instance Descriptions in this configuration>");
                else {
                    Iterator iter = actionInstanceDescriptionLists.iterator();
                    while (iter.hasNext()) {
                        ActionInstanceDescription aid = (ActionInstanceDescription) iter.next();
                        _configResListModel.addElement(aid.toString());
                        _configResListModel.addElement("--------------------------------\r\n");
                    }
                }
            } else if (_configSelection.equals(PEER_SUBSCRIPTIONS)) {
                // Unlike the other categories, this one is fetched live from the tunnel client,
                // not from configObj.
                try {
                    // A nested map: peer, then subscriber, then a set of Hashtables. One row is
                    // added for each Hashtable, built as the peer's short name, the subscriber and
                    // the Hashtable's text, separated by two spaces. A peer with no subscribers
                    // adds no rows.
                    HashMap fs = _tunnelClient.getSubscriptionsToPeers();
                    Set peers = fs.keySet();
                    for (Object peer1 : peers) {
                        String peer = (String) peer1;
                        StringBuffer fs1 = new StringBuffer();
                        fs1.append(KAoSPolicyBuilderUtil.getShortName(peer));
                        Map peerDirectory = (Map) fs.get(peer);
                        Set subscribers = peerDirectory.keySet();
                        for (Object subscriber : subscribers) {
                            StringBuffer fs2 = new StringBuffer(fs1.toString());
                            String subscribersToPeer = (String) subscriber;
                            fs2.append("  ");
                            fs2.append(subscribersToPeer);
                            Set dataSet = (Set) peerDirectory.get(subscribersToPeer);
                            for (Object data : dataSet) {
                                Hashtable data1 = (Hashtable) data;
                                StringBuffer fs3 = new StringBuffer(fs2.toString());
                                fs3.append("  ");
                                fs3.append(data1);
                                _configResListModel.addElement(fs3.toString());
                            }
                        }
                    }
                } catch (DirectoryFailure e) {
                    // Only DirectoryFailure is caught here; it is reported through the applet and
                    // the list keeps any rows already added.
                    _applet.showException("Problem getting subscriptions to peer directories", e);
                }
            } else
                _configResListModel.addElement("Error in Selection");
        }
    }

    /**
     * Save the configuration to a file and/or update the snapshot
     */
    public void saveConfiguration() {
	// if there are uncommitted policies, prompt the user 
        if (!_applet.checkForUncommitedPolicies())
            return;

        // Saving stops at once when the applet's uncommitted-policy check returns false. Any
        // exception from the choices below is shown in one error dialog.
        try {
            // check if a snapshot exists on SME
            if (_tunnelClient.isSnapshotLoaded()) {
                // make user decision
                String message = "Would you like to update the Directory Service's snapshot, or save to a file?";
                // The options array turns the dialog's buttons into these two. Their indexes 0 and
                // 1 equal YES_OPTION and NO_OPTION, and closing the dialog returns CLOSED_OPTION,
                // which saves nothing.
                String[] options = {"Update Snapshot", "Save to file"};
                int answer = JOptionPane.showOptionDialog(_applet,
                        message, // the dialog message   
                        "Save configuration", // the title of the dialog window 
                        JOptionPane.OK_CANCEL_OPTION, // option type 
                        JOptionPane.QUESTION_MESSAGE, // message type
                        null, // optional icon, use null to use the default icon
                        options, // options string array, will be made into buttons
                        options[0] // option that should be made into a default button 
                );
                if (answer == JOptionPane.YES_OPTION) {

                    // The server snapshot is updated with the current description text and every
                    // action instance description cached by ActionInstanceDescriptionPanel.
                    List displayAidList = new ArrayList();
                    final Enumeration en = ActionInstanceDescriptionPanel.getCachedAIDs();
                    while (en.hasMoreElements())
                        displayAidList.add(en.nextElement());
                    _tunnelClient.saveSnapshot(_descArea.getText(), displayAidList);
                    return;
                } else if (answer == JOptionPane.NO_OPTION)
                    saveConfigurationToFile();
            } else
                saveConfigurationToFile();
        } catch (Exception ex) {
            _applet.showException("Save Configuration Error", ex);
        }
    }

    /**
     * Writes a fresh snapshot built live through the tunnel client, not the configuration
     * currently viewed, to a user-chosen .cfg file.
     */
    public void saveConfigurationToFile() {
        JFileChooser fileOpen = new JFileChooser(_configPath);
        ExampleFileFilter filter1 = new ExampleFileFilter();

        filter1.addExtension("cfg");
        filter1.setDescription("Configuration objects");
        fileOpen.addChoosableFileFilter(filter1);
        fileOpen.setFileFilter(filter1);
        // The last used path is preselected only when it names an existing file, as it does after
        // a view, load or earlier save.
        File currentConfigFile = new File(_configPath);
        if (currentConfigFile.isFile())
            fileOpen.setSelectedFile(currentConfigFile);

        int ret = fileOpen.showSaveDialog(_applet);
        if (ret != JFileChooser.APPROVE_OPTION)
            return;
        File file = fileOpen.getSelectedFile();
        String configFilePath = file.getPath();
        // The extension is added only when ".cfg" appears nowhere in the path: "mine" becomes
        // "mine.cfg", while "a.cfg.bak" stays unchanged.
        if (configFilePath.indexOf(".cfg") < 0)
            configFilePath += ".cfg";

        // The path is remembered before the write, so it is kept even when writing fails.
        _configPath = configFilePath; // save the file path
        try {
            List displayAidList = new ArrayList();
            final Enumeration en = ActionInstanceDescriptionPanel.getCachedAIDs();
            while (en.hasMoreElements())
                displayAidList.add(en.nextElement());
            // The tunnel client is passed twice, and the snapshot carries the current description
            // text and the cached action instance descriptions.
            ConfigurationObject co = ConfigurationObject.createSnapshot(_tunnelClient, _tunnelClient, _descArea.getText(), displayAidList);
            co.saveToFile(configFilePath);
        }
        catch (Exception e) {
            e.printStackTrace();
            _applet.showException("Save Configuration Error", e);
        }
    }

    /**
     * Opens a file where the configuration object is saved
     */
    private void loadConfigurationFromFile() {
        // Chooses a .cfg file to load and apply. Cancelling the chooser leaves everything as it
        // was.
        JFileChooser fileOpen = new JFileChooser(_configPath);
        ExampleFileFilter filter1 = new ExampleFileFilter();

        filter1.addExtension("cfg");
        filter1.setDescription("Configuration Objects");
        fileOpen.setFileFilter(filter1);

        int ret = fileOpen.showOpenDialog(_applet);
        if (ret != JFileChooser.APPROVE_OPTION)
            return;
        File file = fileOpen.getSelectedFile();
        loadConfigurationFromFile(file);
    }

    /**
     * Loads the configuration saved in the given file and applies it
     */
    public void loadConfigurationFromFile(final File file) {
        // Reads the file, then applies it in a worker with applyConfiguration. _configPath takes
        // the file's path before the read, whether or not it succeeds.
        String filePath = file.getPath();
        String fileName = file.getName();
        _configPath = filePath; // save the file path
        try {
            _fileTextField.setText(fileName);
            final ConfigurationObject configObj = ConfigurationObject.loadFromFile(filePath);
            // A null result is reported as an incorrect file, and the file field is changed to say
            // the configuration was discarded.
            if (configObj == null) {
                JOptionPane.showMessageDialog(_resultsConfigPanel,
                        "Incorrect configuration file.",
                        "Error: failed to read configuration", JOptionPane.ERROR_MESSAGE);
                _fileTextField.setText("The configuration " + fileName + " was discarded");
                return;
            }
            try {
                // The description is replaced without condition, unlike displayConfigInfo, which
                // fills it only when it is empty.
                _descArea.setText(configObj._configDescription);
                // sets up the progress meter to show the progress in loading the file
                _progressMonitor = new ProgressMonitor(_applet, "Loading Configuration from file",
                        "standby...", 0, 100);
                _progressMonitor.setProgress(0);
                // Each load gets a new TimerListener, so the progress count starts again from 0.
                _timer = new Timer(1000, new TimerListener());

                final SwingWorker worker = new SwingWorker() {
                    public Object construct() {
                        try {
                            // An exception from applying is returned as the worker's result
                            // instead of being thrown. The cached action instance descriptions,
                            // the long names table and _configObj are then left unchanged.
                            configObj.applyConfiguration(_tunnelClient);
                        } catch (Exception ex1) {
                            return ex1;
                        }
                        ActionInstanceDescriptionPanel.setCachedAIDs(configObj._actionInstanceDescriptionLists);

                        // Each namespace is recorded under its text after the last slash, mapped
                        // to the full namespace, which the renderer shows as a tooltip.
                        Iterator iter = configObj._namespacesSet.iterator();
                        while (iter.hasNext()) {
                            String longForm = (String) iter.next();
                            if (!_longNamesHashtable.containsKey(longForm))
                                _longNamesHashtable.put(getStrFromURL(longForm), longForm);
                        }
                        // The viewed configuration becomes the applied one only after a successful
                        // apply.
                        _configObj = configObj;
                        return null;
                    }

                    //Runs on the event-dispatching thread.
                    public void finished() {
                        _timer.stop();
                        _progressMonitor.close();
                        // get() returns construct's result: null after a successful apply,
                        // otherwise the exception that applyConfiguration threw.
                        Exception ex = (Exception) get();
                        if (ex == null) {
                            JOptionPane.showMessageDialog(_applet,
                                    "Successfully Loaded Configuration", "Loading Status",
                                    JOptionPane.INFORMATION_MESSAGE);
                        } else {
			    // A policy relation exception is passed to a commit thread that carries every
			    // policy from the file as an addition, with empty second and third lists. The
			    // method then returns, so doDiscard is not called on this path.
			    if(ex instanceof PolicyManagement.PolicyRelationException){
				// let a commit thread resolve the policy relation problem
				PolicyManagement.PolicyRelationException pre = (PolicyManagement.PolicyRelationException)ex;
				ModelPolicyList addV = new ModelPolicyList();
				Iterator it = configObj._policyList.iterator();
				while(it.hasNext()){
					PolicyMsg pmsg = (PolicyMsg)it.next();
					addV.add(new ModelPolicy(pmsg));
				   }
				KPATApplet.CommitThread commitThread = _applet.createCommitThread
				    (addV, new ModelPolicyList(), new ModelPolicyList());
				commitThread.setExistingException(pre);
				commitThread.start();
				return;
			    } else {
				// Any other failure is shown through the applet and then followed by doDiscard, as
				// success is.
				_applet.showException("Problem loading configuration", ex);
			    }
			}
                        // Here doDiscard runs on the event thread, while Load View starts a new
                        // thread for it.
                        _applet.doDiscard();
                    }
                };
                worker.start();

                _timer.start();
            } finally { }
        } catch (Exception e) {
            // Any exception while reading the file or setting up the worker gives the same
            // incorrect-file message as a null read.
            JOptionPane.showMessageDialog(_resultsConfigPanel,
                    "Incorrect configuration file.",
                    "Error: failed to read configuration", JOptionPane.ERROR_MESSAGE);
            _fileTextField.setText("The configuration " + fileName + " was discarded");
            e.printStackTrace();
        }
    }

    /**
     * Displays the default configuration
     */
    protected void getDefaultView() {
        // The field is filled only when empty, so a file name shown by an earlier view or load
        // stays unless the caller clears or replaces it.
        if (_fileTextField.getText().equals(""))
            _fileTextField.setText("Current View");

        _configResListModel.removeAllElements();

        // load current configuration object from the Directory Service
        try {
            // The cached action instance descriptions go into the snapshot, so they appear under
            // their category in the current view.
            List displayAidList = new ArrayList();
            final Enumeration en = ActionInstanceDescriptionPanel.getCachedAIDs();
            while (en.hasMoreElements())
                displayAidList.add(en.nextElement());

            // Setting the description before displaying keeps displayConfigInfo from copying the
            // snapshot's empty description into the area.
            _descArea.setText("Default KPAT Configuration");
            // creates a Configuration Object
            _configObj = ConfigurationObject.createSnapshot(_tunnelClient, _tunnelClient, "", displayAidList);
            displayConfigInfo(_configObj);
        } catch (Exception e) {
            // If the snapshot cannot be built, the error is printed, the result list stays empty
            // and _configObj keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Selects the first entry of the configuration list
     */
    public void setConfigurationListDefault() {
        // Index 0 is the namespaces category; selecting it fires the selection listener, which
        // redraws the result list.
        _configList.setSelectedIndex(0);
    }

    /**
     * Removes the head of a URL and keeps the part after the last slash
     *
     * @param longURLname URL string
     * @return short name of the source
     */
    protected String getStrFromURL(String longURLname) {
        // Returns null for null and "Empty" for an empty string. Otherwise it returns the text
        // after the last '/', or the whole string when there is no slash; "a/b/" gives an empty
        // string.
        if (longURLname == null) {
            System.out.println(">>Error!. URL string is null or empty<<");
            return null;
        } else if (longURLname.length() < 1)
            return "Empty";
        else {
            return longURLname.substring(longURLname.lastIndexOf("/") + 1);
        }
    }

    /**
     * Geta the Name of a Resource (Agent, policy, service... etc)
     *
     * @param longName long form name of the resource
     */
    protected String getShortName(String longName) {
        // Keeps the last '#'-separated token; null is printed and returned as null.
        // StringTokenizer skips empty tokens, so "ns#Dom" gives "Dom" and "ns#" gives "ns".
        if (longName == null)
            System.out.println(">>Error!. Name is null<<");
        else {
            StringTokenizer stok = new StringTokenizer(longName, "#");
            while (stok.hasMoreTokens())
                longName = stok.nextToken();
        }
        return longName;
    }

    /**
     * Return the User Name of a Directory Service
     *
     * @return String username of the directory service
     */
    public String getUsername() {
        // Returns the shown user name, which initialize set to the applet's user id or
        // "anonymous".
        return _userTextField.getText();
    }

    /**
     * Set the displayed status of the Directory Service.
     */
    public void setStatusLabel(boolean connectStatus) {
        if (connectStatus)
            _statusLabel.setText("Active");
        else
            _statusLabel.setText("Inactive");

        // The panel is revalidated so the new label text is laid out again.
        _resultsConfigPanel.revalidate();
    }

    /**
     * inner class for showing the namespace in the list
     * with the complete url as the tooltip for that namespace.
     */
    public class NamespaceListCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * One label is reused for every cell. It is opaque so the selection and normal backgrounds
         * set below actually paint.
         */
        public NamespaceListCellRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            if (value == null)
                return null;

            String textValue = value.toString();
            // The shown text is the lookup key. A missing entry gives a null tooltip, so only
            // namespaces recorded by a file Load get a tooltip.
            String textTooltipValue = (String) _longNamesHashtable.get(textValue);

            setText(textValue);
            setToolTipText(textTooltipValue);
            // Colours follow the list's own selection and normal colours, so the renderer matches
            // the look of the default one.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(new Font("Dialog", Font.PLAIN, 11));

            return this;
        }

    }

    /**
     * ProgressMonitor to watch the progress of the operation
     */
    class TimerListener implements ActionListener {
        /**
         * Counts ticks for one load only, because every load creates a new listener.
         */
        private int ticks = 0;

        public void actionPerformed(ActionEvent evt) {
            // Cancelling closes the monitor and stops the timer, but the worker keeps running and
            // its finished method still runs.
            if (_progressMonitor.isCanceled()) {
                _progressMonitor.close();
                _timer.stop();
            } else {
                _progressMonitor.setProgress(ticks);
                // Progress climbs one step per tick from 0 to 99 and then wraps to 0, so it never
                // reaches the monitor's maximum of 100; at one tick per second it wraps after 99
                // seconds.
                if (ticks < 99) ticks++;
                else ticks = 0;
            }
        }
    }
}
