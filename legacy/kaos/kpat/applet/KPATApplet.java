/*
 * Swing applet for viewing and editing the policies of a domain, reached through a TunnelClient to
 * a servlet. init reads the servlet URL, opens the tunnel and builds the GUI. reloadAndRepaint
 * fetches a PolicyMsg, converts it to a ModelDomain and rebuilds the domain tree; the host tree is
 * rebuilt from the selected host when its tab is chosen. Selecting a tree node fills the policy
 * table with the policies of that node and of each ancestor up to the root. Edits change the
 * in-memory model and set dirty flags, and doCommit sends the whole domain and the conditional
 * policies back. Helpers share state such as currentNode_, selectedRow_, currentPolicy_ and
 * tableData_, so the GUI must exist before any listener fires.
 */
package KAoS.KPAT.applet;

import KAoS.KPAT.message.PolicyMsg;
import KAoS.KPAT.message.PolicyMsgUtils;
import KAoS.KPAT.models.ModelAgent;
import KAoS.KPAT.models.ModelAgentContainer;
import KAoS.KPAT.models.ModelAttributeList;
import KAoS.KPAT.models.ModelDomain;
import KAoS.KPAT.models.ModelHost;
import KAoS.KPAT.models.ModelObject;
import KAoS.KPAT.models.ModelPolicy;
import KAoS.KPAT.models.ModelPolicyList;
import KAoS.KPAT.models.iModelObject;
import KAoS.KPAT.tunnel.TunnelClient;
import KAoS.Util.Msg;
import KAoS.Util.SymbolNotFoundException;
import KAoS.Util.UniqueIdentifier;

import SAFE.Util.ConditionalPolicyMsg;
import SAFE.Util.TriggerCondition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Holds one domain model at a time. domainRoot_ wraps the ModelDomain built by reloadAndRepaint.
 * Policy create, duplicate and delete change the lists reached through the tree nodes' user
 * objects, and doCommit serializes the root ModelDomain.
 */
public class KPATApplet extends JApplet implements iAppletDataStatus, iKPATRMI {
    /**
     * Column indexes into the policy table. Each row in tableData_ is an Object[4] in this order:
     * the ModelPolicy, its level name, an in-force Boolean and the attribute string.
     */
    public static final int POLICY_TABLE_COLUMN_NAME = 0;
    public static final int POLICY_TABLE_COLUMN_LEVEL = 1;
    public static final int POLICY_TABLE_COLUMN_INFORCE = 2;
    public static final int POLICY_TABLE_COLUMN_ATTRIBS = 3;
    /**
     * Level names shown in the Level column and in General Information. classToPolicyType maps
     * model classes to them, and getHighestInForce ranks them Domain, Host, Platform, Agent.
     */
    public static final String ENTITY_NAME_DOMAIN = "Domain";
    public static final String ENTITY_NAME_HOST = "Host";
    public static final String ENTITY_NAME_VM = "Platform";
    public static final String ENTITY_NAME_AGENT = "Agent";
    /**
     * Added to the outgoing PolicyMsg in doCommit to mark KPAT as the source of the change.
     */
    public static final String SYMBOL_POLICY_SOURCE = "PolicySource";
    public static final String SYMBOL_POLICY_SOURCE_KPAT = "KPAT";
    /**
     * Selectors for setIsDirty: 1 sets the plain-policy flag, and any other value, not only 2,
     * sets the conditional-policy flag.
     */
    public static final int POLICIES_DIRTY = 1;
    public static final int COND_POLICIES_DIRTY = 2;

    // width and height for KPAT dialog main window
    private static int INITIAL_WINDOW_WIDTH = 780;
    private static int INITIAL_WINDOW_HEIGHT = 600;
    /**
     * The table width also fixes the Attributes column: policyTableSetColumnWidths gives it 480 -
     * 268 = 212 pixels.
     */
    private static int POLICY_TABLE_WIDTH = 480;
    private static int POLICY_TABLE_HEIGHT = 120;

    /**
     * Returned by PolicyTableModel.getColumnName, so the order must match the
     * POLICY_TABLE_COLUMN_* indexes.
     */
    private static final String[] POLICY_TABLE_COLUMN_NAMES = {"Policy", "Level",
        "In force?", "Attributes"};


    // Names for tabs in tree panel
    private static final int TAB_PANE_DOMAIN_VIEW = 0;
    /**
     * Tab indexes follow the order of the addTab calls in buildGUI. The domain selection listener
     * enables the host tab only while a ModelHost node is selected, and the host listener enables
     * the domain tab only for a ModelDomain node.
     */
    private static final int TAB_PANE_HOST_VIEW = 1;


    /**
     * Created once in init and used for every fetch and commit; init exits the process if it
     * cannot be made.
     */
    private TunnelClient tunnelClient_;
    /**
     * Policy the Edit, Delete and Duplicate buttons act on. It is set from the selected table row
     * by updateSelectedPolicyDescription, or to the new policy by create and duplicate.
     */
    private ModelPolicy currentPolicy_ = null;
    /**
     * Rebuilt after each edit as copies of the root node's policies; doPolicyDelete instead points
     * it at the selected node's own list.
     */
    private ModelPolicyList currentPolicyList_ = null;
    private ModelPolicyList originalPolicyList_ = null;
    /**
     * View row index, or -1 when no row is selected. It is passed to jTablePolicyInfo_.getValueAt,
     * whose model is the TableSorter.
     */
    private int selectedRow_ = -1;  // selected row in jTable.

    /**
     * Last node selected in whichever tree fired. The create, delete, duplicate and host-tab code
     * cast its user object, so it must be set before they run.
     */
    private SortableTreeNode currentNode_ = null;
    /**
     * Used here only in error messages; init reads it from the DMRMI parameter.
     */
    private String domainManagerRMIName_ = null;
    private String servletURL_ = null;
    private JTabbedPane jTabPaneTreeView_;
    private JTree jTreeDomainView_;
    private JTree jTreeHostView_;
    private JScrollPane jScrollPaneTreeView_;
    /**
     * General Information labels: Data0 and Data1 hold name and type. Title2 to Title4 and Data2
     * to Data4 hold optional title and value pairs, which updateGeneralInfoFields sets per node
     * kind.
     */
    private JLabel jLabelPolicyInfo_ = new JLabel();
    private JLabel jLabelData0_ = new JLabel();
    private JLabel jLabelData1_ = new JLabel();
    private JLabel jLabelTitle2_ = new JLabel();
    private JLabel jLabelData2_ = new JLabel();
    private JLabel jLabelTitle3_ = new JLabel();
    private JLabel jLabelData3_ = new JLabel();
    private JLabel jLabelTitle4_ = new JLabel();
    private JLabel jLabelData4_ = new JLabel();
    private JPanel jPanelPolicyInfo_;
    private JButton buttonEditPolicy_;
    private JButton buttonNewPolicy_;
    private JButton buttonDeletePolicy_;
    private JButton buttonDupPolicy_;
    private JButton jButtonCommit_;
    private JButton jButtonDiscard_;
    private JTable jTablePolicyInfo_;
    /**
     * Conditional policy table and its model. condPolicyTableCreate must create them before
     * reloadAndRepaint fills the model.
     */
    private JTable _condPolTable;
    private ConditionalPolicyTableModel _condPolModel;
    /**
     * Created with both scroll bars always on; buildPanelPolicies places it with absolute bounds.
     */
    private JScrollPane jScrollPanePolicyTable_ = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    private JTextArea jTextAreaPolicyDesc_;
    private JScrollPane jScrollPanePolicyDesc_;
    private JLabel JLabelPolicyDesc_;
    /**
     * Root nodes of the two trees. Each rebuild replaces them instead of updating them.
     */
    private SortableTreeNode domainRoot_;
    private SortableTreeNode hostRoot_;
    private DefaultTreeModel treeModelDomain_;
    private DefaultTreeModel treeModelHost_;

    /**
     * True while the Domain View tab is selected; updateGeneralInfoFields uses it to choose the
     * policy panel title.
     */
    private boolean isDomainView_;
    /**
     * Set through setIsDirty. Either flag enables Commit, and doCommit sends only the parts whose
     * flag is set.
     */
    private boolean dataIsDirty_;
    private boolean condDataIsDirty_;

    /**
     * Cached by getAppletFrame after its first walk up the parent chain.
     */
    private Frame appletFrame_ = null;
    /**
     * Command-line arguments when run as an application: init reads index 0 as the servlet URL and
     * index 2 as the bind name.
     */
    private String[] args_ = null;
    private boolean debug_ = false;
    /**
     * Rows of the policy table, each an Object[4]. PolicyTableModel reads this field on every
     * call, so the table is refreshed by assigning a new Vector and firing tableChanged on the
     * sorter.
     */
    private Vector tableData_ = new Vector();
    private KPATRMI ourRMI_;
    /**
     * Default bind name, replaced by the third command-line argument when one is given.
     */
    private String KPATBindName_ = "//127.0.0.1/KPAT";
    /**
     * Set true at the start of the domain commit and of each reload, and set false when the domain
     * commit or a reload fetch gets null.
     */
    private boolean lastRequestGood_ = false;

    /**
     * Must be called before init when there is no applet context, because init's fallback reads
     * args_.
     */
    public void setArgs(String args[]) {
        args_ = args;
    }

    /**
     * Reads configuration, opens the tunnel, then builds the GUI. The first fetch in buildGUI
     * needs tunnelClient_, so this order cannot change.
     */
    public void init() {
        debugMessage("KPATApplet.init()...");
        // If getParameter throws, the values come from args_ instead. One or more arguments set
        // the servlet URL, none gives the local defaults, and three or more also set
        // KPATBindName_.
        try {
            servletURL_ = getParameter("servletURL");
            domainManagerRMIName_ = getParameter("DMRMI");
        } catch (Exception ex) {
            debugMessage("init: Can't get applet params; running as application?");
            if (args_.length >= 1)
                servletURL_ = args_[0];
            else {
                debugMessage("init: Can't get command-line arguments - using defaults.");
                servletURL_ = "http://127.0.0.1:8080/examples/servlet/";
                domainManagerRMIName_ = "//127.0.0.1/KAoSPolicyAdmin";
            }
            // Checked apart from the branch above, so a two-argument run keeps the default bind
            // name and a three-argument run replaces it.
            if (args_.length >= 3)
                KPATBindName_ = args_[2];
        }
        System.out.println("init: servlet URL = " + servletURL_);
        System.out.println("init: DM RMI      = " + domainManagerRMIName_);
        System.out.println("init: KPAT bind   = " + KPATBindName_);

        // Open a TunnelClient to the app server and talk to the domain manager.
        try {
            // A failed connection ends the process with status 1 once the error dialog is
            // dismissed, so buildGUI never runs without a tunnel.
            tunnelClient_ = new TunnelClient(servletURL_);
        }
        catch (Exception ex) {
            System.err.println("init: Can't create TunnelClient("+servletURL_+")!");
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Can't connect to servlet!\n" +
                                          "Servlet URL: "+servletURL_,
                                          "Error connecting to Servlet",
                                          JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        buildGUI();
    }

    // Setup the Domain or Host tree models
    public void treeViewDomainUpdate(ModelDomain domain) {
        // Builds the domain tree three levels deep (hosts, their agent containers, then agents)
        // and installs the new root in treeModelDomain_, replacing the one reloadAndRepaint set.
        SortableTreeNode hostNode = null;
        SortableTreeNode agentContainerNode = null;
        domainRoot_ = new SortableTreeNode(domain);
        treeModelDomain_.setRoot(domainRoot_);
        Iterator iterHosts = domain.getHosts().iterator();
        ModelHost host;
        ModelAgentContainer theContainer;

        while (iterHosts.hasNext()) {
            host = (ModelHost) iterHosts.next();
            debugMessage("treeViewDomainUpdate: "+host);
            hostNode = new SortableTreeNode(host);
            // SortableTreeNode.add keeps siblings ordered by their user objects, so hosts,
            // containers and agents appear sorted whatever order the sets iterate in.
            domainRoot_.add(hostNode);
            // Add children (AgentContainers) of this host to the tree.
            HashSet ac = host.getAgentContainers();
            // A host whose container set is null still gets its node, only without children.
            if (ac == null) {
                System.err.println("treeViewDomainUpdate: AC list null!");
                continue;
            }
            Iterator iterAC = ac.iterator();
            while (iterAC.hasNext()) {
                theContainer = (ModelAgentContainer) iterAC.next();
                agentContainerNode = new SortableTreeNode(theContainer);
                hostNode.add(agentContainerNode);

                // Add AC's agents as child nodes under the ACs.
                Iterator iterAgents = theContainer.getAgents().iterator();
                while (iterAgents.hasNext()) {
                    ModelAgent a = (ModelAgent) iterAgents.next();
                    SortableTreeNode theNode = new SortableTreeNode(a);
                    agentContainerNode.add(theNode);
                }
            }
        }
        // Expands every level so the whole tree is visible at once.
        expandTreeNodes(jTreeDomainView_, domainRoot_);
    }

    /**
     * Creates the widgets in dependency order and lays them out: the tabbed trees on the left of a
     * split pane, and four stacked panels in a GridBagLayout on the right.
     */
    private void buildGUI() {
        // Perform shortcut from AWT EventQ to Swing EventQ
        getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);

        JPanel jPanelGeneralInfo;

        // Build the conditional policy table before the tree views

        // build domain view tree.
        // This is the first load; later reloads pass false.
        condPolicyTableCreate();
        // Needs _condPolModel from the call above, because its last step fills that model. true
        // makes it create the domain JTree and add its listener. treeViewHostCreate and
        // policyTableCreate then follow, because the tabs and buildPanelPolicies below use the
        // host tree and jTablePolicyInfo_.
        reloadAndRepaint(true);

        // build host view tree
        treeViewHostCreate();
        // setup the policy table; update done later
        policyTableCreate();

        getContentPane().setLayout(new BorderLayout(0, 0));
        // The left side shows the tabbed trees with the divider at 256 pixels. The right side is
        // contentPane, attached at the end of this method.
        JSplitPane splitTree = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        getContentPane().add(splitTree);
        splitTree.setDividerLocation(256);
        jScrollPaneTreeView_ = new JScrollPane();
        splitTree.setTopComponent(jScrollPaneTreeView_);
        jTabPaneTreeView_ = new JTabbedPane();
        jTabPaneTreeView_.addTab("Domain View", null, jTreeDomainView_,
                                 "Domain-centric display (to enable, select a Domain)");
        jTabPaneTreeView_.addTab("Host View", null, jTreeHostView_,
                                 "Host-centric display (to enable, select a Host)");
        // Start in domain view; the Host View tab stays disabled until a host node is selected.
        isDomainView_ = true;
        jTabPaneTreeView_.setEnabledAt(TAB_PANE_DOMAIN_VIEW, true);
        jTabPaneTreeView_.setEnabledAt(TAB_PANE_HOST_VIEW, false);
        jScrollPaneTreeView_.getViewport().add(jTabPaneTreeView_);
        jTabPaneTreeView_.addChangeListener(new TabChangeListener());

        GridBagLayout gridbag = new GridBagLayout();
        Container contentPane = new JPanel(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        // Shared constraints: every panel spans the full width in its own gridy band (0, 2, 5 and
        // 8). weighty splits extra height 0.3, 0, 2.0 and 0.15, so the conditional policy panel
        // takes most of it.
        c.ipadx = 16;
        c.ipady = 4;
        c.gridx = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        //Add elements
        jPanelGeneralInfo = buildPanelGeneralInfo();
        c.gridy = 0;
        c.gridheight = 2;
        c.weighty = 0.3;
        gridbag.setConstraints(jPanelGeneralInfo, c);
        contentPane.add(jPanelGeneralInfo);

        jPanelPolicyInfo_ = buildPanelPolicies();
        c.gridy = 2;
        c.gridheight = 3;
        c.weighty = 0.0;
        // The policies panel positions its children absolutely, so it is kept at its preferred
        // size instead of being stretched.
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(jPanelPolicyInfo_, c);
        contentPane.add(jPanelPolicyInfo_);

        JPanel cPolPanel = buildConditionalPolicies();
        c.gridy = 5;
        c.weighty = 2.0;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(cPolPanel, c);
        contentPane.add(cPolPanel);

        JPanel commitPanel = buildPanelCommit();
        c.gridy = 8;
        c.gridheight = 1;
        c.weighty = 0.15;
        gridbag.setConstraints(commitPanel, c);
        contentPane.add(commitPanel);

        splitTree.setBottomComponent(contentPane);
        // Gray out all controls; they'll get enabled as needed later.
        enableGovernableControls(false);
        // The policy controls start disabled and Commit off. setIsDirty touches jButtonCommit_,
        // which buildPanelCommit created just above.
        enablePolicyDescArea(false);
        setIsDirty(false);

        // Start up with the root (domain) selected.
        jTreeDomainView_.addSelectionInterval(0, 1);
        this.setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);

    } // end of buildGUI

    /**
     * Lays out five label rows at absolute coordinates in a fixed-size panel. Name is at y=16,
     * Type at y=30 and the third row at y=46; rows four and five are shifted 216 pixels right, at
     * y=61 and y=76.
     */
    private JPanel buildPanelGeneralInfo() {
        JPanel jPanelGeneralInfo;
        int titleXPos, dataXPos, yPos, DEFAULT_HEIGHT, DEFAULT_SPACING;
        JLabel title;

        jPanelGeneralInfo = new JPanel(null);
        DEFAULT_HEIGHT = 14;
        DEFAULT_SPACING = 15;

        titleXPos = 24;
        dataXPos = 90;
        yPos = 16;

        // Labels are placed with absolute bounds (no layout manager).
        title = new JLabel("Name:");
        title.setForeground(Color.black);
        title.setBounds(titleXPos, yPos, 250, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(title);

        jLabelData0_.setForeground(Color.black);
        jLabelData0_.setBounds(dataXPos, yPos, 300, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelData0_);
        yPos += 14;

        title = new JLabel("Type:");
        title.setForeground(Color.black);
        title.setBounds(titleXPos, yPos, 250, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(title);

        jLabelData1_.setForeground(Color.black);
        jLabelData1_.setBounds(dataXPos, yPos, 300, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelData1_);

        yPos += 16;

        jLabelTitle2_.setForeground(Color.black);
        jLabelTitle2_.setBounds(titleXPos, yPos, 250, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelTitle2_);

        jLabelData2_.setForeground(Color.black);
        jLabelData2_.setBounds(dataXPos, yPos, 384, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelData2_);
        dataXPos += 216;
        titleXPos += 216;
        yPos += DEFAULT_SPACING;

        jLabelTitle3_.setForeground(Color.black);
        jLabelTitle3_.setBounds(titleXPos, yPos, 250, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelTitle3_);

        jLabelData3_.setForeground(Color.black);
        jLabelData3_.setBounds(dataXPos, yPos, 300, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelData3_);
        yPos += DEFAULT_SPACING;

        jLabelTitle4_.setForeground(Color.black);
        jLabelTitle4_.setBounds(titleXPos, yPos, 250, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelTitle4_);

        jLabelData4_.setForeground(Color.black);
        jLabelData4_.setBounds(dataXPos, yPos, 300, DEFAULT_HEIGHT);
        jPanelGeneralInfo.add(jLabelData4_);

        jPanelGeneralInfo.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " General Information ",
                                                     TitledBorder.LEFT, TitledBorder.TOP));
        int PANEL_HEIGHT = 64;
        // Width is 780 - 256 - 32 = 492: the initial window width less the tree divider position
        // and a further 32 pixels. Preferred, minimum and maximum sizes are all equal, so the
        // layout cannot resize it.
        jPanelGeneralInfo.setBounds(0, 0, INITIAL_WINDOW_WIDTH-256-32, PANEL_HEIGHT);
        jPanelGeneralInfo.setPreferredSize(new Dimension(INITIAL_WINDOW_WIDTH-256-32, PANEL_HEIGHT));
        jPanelGeneralInfo.setMinimumSize(new Dimension(INITIAL_WINDOW_WIDTH-256-32, PANEL_HEIGHT));
        jPanelGeneralInfo.setMaximumSize(new Dimension(INITIAL_WINDOW_WIDTH-256-32, PANEL_HEIGHT));
        return jPanelGeneralInfo;
    } // end of buildPanelGeneralInfo

    /**
     * Places the policy widgets at absolute coordinates and wires the buttons. It configures
     * jTablePolicyInfo_, so policyTableCreate must have run. Example positions: New at y=18, the
     * table from y=36 for 120 pixels, the description from y=156 for 52 pixels spanning x=12 to
     * 360, and Edit, Delete and Duplicate at x=380 and y=165, 183 and 201.
     */
    private JPanel buildPanelPolicies() {
        JPanel jPanelPolicies;
        int buttonLoc, yPos, BUTTON_HEIGHT;

        jPanelPolicies = new JPanel(null);
        buttonLoc = 12;
        BUTTON_HEIGHT = 18;

        int tableLoc = 120;
        int descLoc = 380;

        yPos = 18;
        buttonNewPolicy_ = new JButton("New");
        buttonNewPolicy_.setEnabled(true);
        buttonNewPolicy_.setFont(new Font("Dialog", 1, 12));
        buttonNewPolicy_.setBounds(buttonLoc, yPos, 100, BUTTON_HEIGHT);
        buttonNewPolicy_.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doPolicyCreate();
                }});
        jPanelPolicies.add(buttonNewPolicy_);

        jTablePolicyInfo_.setSelectionBackground(Color.cyan);
        jTablePolicyInfo_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // AUTO_RESIZE_OFF replaces the AUTO_RESIZE_LAST_COLUMN set in policyTableCreate. Columns
        // then keep their preferred widths, and the always-on horizontal scroll bar covers any
        // overflow.
        jTablePolicyInfo_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        yPos += 18;
        jScrollPanePolicyTable_.setOpaque(true);
        jScrollPanePolicyTable_.setBounds(buttonLoc, yPos, POLICY_TABLE_WIDTH, POLICY_TABLE_HEIGHT);
        jScrollPanePolicyTable_.getViewport().add(jTablePolicyInfo_);
        jPanelPolicies.add(jScrollPanePolicyTable_);

        yPos += POLICY_TABLE_HEIGHT;
        int DESC_HEIGHT = 52;
        jTextAreaPolicyDesc_ = new JTextArea();
        jTextAreaPolicyDesc_.setRows(5);
        // Read-only; updateSelectedPolicyDescription sets its text from the selected policy.
        jTextAreaPolicyDesc_.setEditable(false);
        jTextAreaPolicyDesc_.setBackground(Color.white);
        jScrollPanePolicyDesc_ = new JScrollPane();
        jScrollPanePolicyDesc_.setOpaque(true);
        jScrollPanePolicyDesc_.setBounds(12, yPos, 348, DESC_HEIGHT);
        jScrollPanePolicyDesc_.getViewport().add(jTextAreaPolicyDesc_);
        jPanelPolicies.add(jScrollPanePolicyDesc_);

        yPos += 9;
        int BUTTON_SPACING = 18;

        buttonEditPolicy_ = new JButton("Edit");
        buttonEditPolicy_.setEnabled(true);
        buttonEditPolicy_.setFont(new Font("Dialog", 1, 12));
        buttonEditPolicy_.setBounds(descLoc, yPos, 100, BUTTON_HEIGHT);
        buttonEditPolicy_.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doPolicyEdit(true);
                }});
        jPanelPolicies.add(buttonEditPolicy_);
        yPos += BUTTON_SPACING;

        buttonDeletePolicy_ = new JButton("Delete");
        buttonDeletePolicy_.setEnabled(true);
        buttonDeletePolicy_.setFont(new Font("Dialog", 1, 12));
        buttonDeletePolicy_.setBounds(descLoc, yPos, 100, BUTTON_HEIGHT);
        buttonDeletePolicy_.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doPolicyDelete();
                }});
        jPanelPolicies.add(buttonDeletePolicy_);
        yPos += BUTTON_SPACING;

        buttonDupPolicy_ = new JButton("Duplicate");
        buttonDupPolicy_.setEnabled(true);
        buttonDupPolicy_.setFont(new Font("Dialog", 1, 12));
        buttonDupPolicy_.setBounds(descLoc, yPos, 100, BUTTON_HEIGHT);
        buttonDupPolicy_.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doPolicyDuplicate();
                }});
        jPanelPolicies.add(buttonDupPolicy_);

        jPanelPolicies.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Policies ",
                                                  TitledBorder.LEFT, TitledBorder.TOP));
        // 254 + 10 = 264 pixels high, with the same 492-pixel width as General Information. Unlike
        // that panel, no maximum size is set.
        int PANEL_HEIGHT = 254 + 10;
        jPanelPolicies.setBounds(0, 0, INITIAL_WINDOW_WIDTH-256-32, PANEL_HEIGHT);
        jPanelPolicies.setPreferredSize(new Dimension(INITIAL_WINDOW_WIDTH-256-32, PANEL_HEIGHT));
        jPanelPolicies.setMinimumSize(new Dimension(INITIAL_WINDOW_WIDTH-256-32, PANEL_HEIGHT));

        return jPanelPolicies;
    } // end of buildPanelPolicies

    /**
     * Builds the conditional policy table with Add, Edit and Remove buttons. All three change
     * _condPolModel in memory and set only the conditional dirty flag; doCommit later sends the
     * list with setConditionalPolicies.
     */
    private JPanel buildConditionalPolicies() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel p = new JPanel(gridbag);
        p.setBorder(new TitledBorder("Conditional Policies"));
        JButton add = new JButton("Add");
        JButton edit = new JButton("Edit");
        JButton remove = new JButton("Remove");
        // The button row reuses the gridbag layout object and the constraints c. setConstraints
        // copies c, and the fields of c are reset before each later use.
        JPanel buttons = new JPanel(gridbag);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 0, 5, 5);
        gridbag.setConstraints(add, c);
        buttons.add(add);
        c.gridx = 1;
        c.insets = new Insets(5, 5, 5, 5);
        gridbag.setConstraints(edit, c);
        buttons.add(edit);
        c.gridx = 2;
        c.insets = new Insets(5, 5, 5, 0);
        gridbag.setConstraints(remove, c);
        buttons.add(remove);
        
        JScrollPane tableScroll = new JScrollPane(_condPolTable);
        
        add.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ConditionalPolicyDialog dlg;
                    dlg = new ConditionalPolicyDialog(null, treeModelDomain_);
                    // Only a return of 1 adds an entry; any other value leaves the model and the
                    // flags unchanged.
                    if (dlg.showDlg() == 1) {
                        ConditionalPolicyMsg cpolicymsg = new
                            ConditionalPolicyMsg(dlg.getConditions(), dlg.getPolicies());
                        _condPolModel.addConditionalPolicy(cpolicymsg);
                        setIsDirty(true, COND_POLICIES_DIRTY);
                    }
                }});
        
        edit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ConditionalPolicyDialog dlg;
                    ConditionalPolicyMsg condPolicy;
                    // -1 means no row is selected, and then the button does nothing; Remove checks
                    // the same way.
                    int selectedRow = _condPolTable.getSelectedRow();
                    if (selectedRow != -1) {
                        condPolicy = _condPolModel.getConditionalPolicyForRow(selectedRow);
                        // The dialog starts from the selected entry, and an accepted result is
                        // stored as a new ConditionalPolicyMsg in the same row.
                        dlg = new ConditionalPolicyDialog(condPolicy, treeModelDomain_);
                        if (dlg.showDlg() == 1) {
                            ConditionalPolicyMsg newCondPolicy = new
                                ConditionalPolicyMsg(dlg.getConditions(), dlg.getPolicies());
                            _condPolModel.replaceConditionalPolicyAtRow(selectedRow, newCondPolicy);
                            setIsDirty(true, COND_POLICIES_DIRTY);
                        }
                    }
                }});
        
        remove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int selectedRow = _condPolTable.getSelectedRow();
                    if (selectedRow != -1) {
                        _condPolModel.removeConditionalPolicyAtRow(selectedRow);
                        setIsDirty(true, COND_POLICIES_DIRTY);
                    }
                }});
        
        c.gridx = 0;
        c.insets = new Insets(13, 13, 5, 13);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(tableScroll, c);
        p.add(tableScroll);

        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(5, 13, 13, 13);
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(buttons, c);
        p.add(buttons);

        p.setSize(p.getPreferredSize());
        return p;
    }
             
    

    /**
     * Relies on the policies panel border being the TitledBorder set in buildPanelPolicies; the
     * repaint makes the new title show.
     */
    private void setPolicyInfoPanelTitle(String title) {
        TitledBorder tb = (TitledBorder) jPanelPolicyInfo_.getBorder();
        tb.setTitle(title);
        jPanelPolicyInfo_.repaint();
    }

    /**
     * Commit starts disabled and is turned on by setIsDirty. Refresh is always enabled and runs
     * doDiscard.
     */
    private JPanel buildPanelCommit() {
        // Apply and button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());

        jButtonCommit_ = new JButton("Commit");
        jButtonCommit_.setEnabled(false);
        jButtonCommit_.setFont(new Font("Dialog", 1, 12));
        jButtonCommit_.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doCommit();
                }});
        buttonPanel.add(jButtonCommit_);
        int BOX_SIZE = 40;
        buttonPanel.add((Box.createRigidArea(new Dimension(BOX_SIZE, 0))));

        jButtonDiscard_ = new JButton("Refresh");
        jButtonDiscard_.setEnabled(true);
        jButtonDiscard_.setFont(new Font("Dialog", 1, 12));
        jButtonDiscard_.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doDiscard();
                }});
        jButtonDiscard_.setToolTipText(" Reload policy data from domain ");
        buttonPanel.add(jButtonDiscard_);
        buttonPanel.add(Box.createRigidArea(new Dimension(BOX_SIZE, 0)));

        buttonPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Changes ",
                                               TitledBorder.LEFT, TitledBorder.TOP));

        return buttonPanel;
    } // end of buildPanelCommit


    /**
     * Walks up the parents to the topmost container and caches it as the owner of dialogs. The
     * cast requires that container to be a Frame.
     */
    private Frame getAppletFrame()  {
        Container c;
        if (appletFrame_ != null)
            return appletFrame_;
        else {
            c = this;
            while (c.getParent() != null) {
                c = c.getParent();
            }
            appletFrame_ = (Frame) c;
            return appletFrame_;
        }
    }

    //Used to edit policy when the Edit button is hit, or when a double click has occured on the JTable
    private void doPolicyEdit(boolean isEdit) {

        // With no selected row, row 0 is used. The dialog gets the table, currentPolicy_ and the
        // row. isEdit is true for the Edit button and for a double click, and false when called
        // from create or duplicate.
        int theRecord = jTablePolicyInfo_.getSelectedRow();
        if (theRecord <= -1)
            theRecord = 0;
        DialogEditPolicy policyEditDialog = new DialogEditPolicy(getAppletFrame(),
            this, jTablePolicyInfo_, currentPolicy_, theRecord, isEdit);

        // Runs once the DialogEditPolicy constructor returns: it rereads the selected row's
        // description, copies the root's policies into currentPolicyList_ and rebuilds the table
        // rows.
        updateSelectedPolicyDescription();

        // Copy the (possibly updated) policy list from the domain root
        // to currentPolicyList_.
        currentPolicyList_ = copyPolicyList(((iModelObject)domainRoot_.getUserObject()).getPolicies());
        System.out.println("after edit, currentPolicyList_ = "+currentPolicyList_);
        policyTableUpdate();
    }

    private void doPolicyCreate() {
        // Creates an empty policy for the selected node, identified by a fresh UniqueIdentifier
        // string and tagged with the node's entity type, GUID and name. A domain gets an empty
        // GUID, a container its guard GUID and an agent its own GUID.
        iModelObject theUserObject = (iModelObject) (currentNode_.getUserObject());
        String guid = null;
        String name = null;
        String entityType = null;

        if (theUserObject instanceof ModelDomain) {
            name = ((ModelDomain) theUserObject).getName();
            guid = "";
            entityType = ENTITY_NAME_DOMAIN;
        } else if (theUserObject instanceof ModelAgentContainer) {
            ModelAgentContainer t = ((ModelAgentContainer) theUserObject);
            name = t.getName();
            guid = t.getGuardGUID();
            entityType = "VM";
        } else if (theUserObject instanceof ModelAgent) {
            ModelAgent t = ((ModelAgent) theUserObject);
            name = t.getName();
            guid = t.getGUID();
            entityType = ENTITY_NAME_AGENT;
        }
        ModelPolicy policy = new ModelPolicy((new UniqueIdentifier()).toString(),
                                             "", "", entityType, guid, name, "", "", "",
                                             false, false, false, new ModelAttributeList());

        theUserObject.getPolicies().add(policy);
        // NB: This doesn't actually cause a physical update to the
        // domain manager: until they say "Commit", policies are
        // only in memory.
        policyTableUpdate();
        // The dialog receives currentPolicy_, so setting it here makes the dialog open on the new
        // policy, with isEdit false.
        selectedRow_ = 0;
        currentPolicy_ = policy;
        doPolicyEdit(false);
        // Sets the plain-policy flag, which enables Commit.
        setIsDirty(true);
    }

    private void doPolicyDelete() {
        // A policy can be deleted only from the node that defines it: the Level of the selected
        // row must equal the type of the selected node, otherwise the user is told where to go.
        // Example: with an agent selected, a row whose level is Domain is refused.
        iModelObject theUserObject = (iModelObject) (currentNode_.getUserObject());
        String uoType = classToPolicyType(theUserObject);
        String policyType = (String) jTablePolicyInfo_.getValueAt(selectedRow_, POLICY_TABLE_COLUMN_LEVEL);
        // Can do this only if it's on the level the user's selected:
        // go find it from there...
        if (!uoType.equals(policyType)) {
            JOptionPane.showMessageDialog(this, "Please select the " + policyType + " object in which the policy resides,\n" +
                                          "and delete it from there.", "Policy level mismatch",
                                          JOptionPane.WARNING_MESSAGE);
            return;
        }
        String title = "Delete a policy";
        String message = "Permanently delete policy '" + currentPolicy_.getName() +
            "' from " + policyType + " '" + theUserObject.getName() + "'?";

        Object[] options = {"OK", "Cancel"};
        int returnType = JOptionPane.showOptionDialog(this, message, title,
                                                      JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                                      null, options, options[0]);
        
        if (returnType != JOptionPane.OK_OPTION) {
            return;
        }
        
        // OK.
        currentPolicyList_ = theUserObject.getPolicies();
        currentPolicyList_.remove(currentPolicy_);
        policyTableUpdate();
        setIsDirty(true);
    } // end of doPolicyDelete

    private void doPolicyDuplicate() {
        // Asks for a name for a copy of currentPolicy_. Cancel or a blank answer does nothing, and
        // the unchanged name is refused. The copy is made with ModelPolicy's copy constructor,
        // renamed, added to the selected node's policies and opened in the edit dialog as a new
        // policy.
        String title = "Duplicate a policy";
        String message = "Name for duplicate of '" + currentPolicy_.getName() + "'?";
        String newName = (String) JOptionPane.showInputDialog(this, message, title,
                                                              JOptionPane.QUESTION_MESSAGE, null, null,
                                                              currentPolicy_.getName());
        if ((newName == null) || (newName.trim().equals(""))) {
            return;
        } else if (newName.equals(currentPolicy_.getName())) {
            JOptionPane.showMessageDialog(this, "You must specify a different name!",
                                          "Policy name exists", JOptionPane.ERROR_MESSAGE);
            // Return w/o redrawing
            return;
        }
        // OK, duplicate the policy.
        ModelPolicy duplicate = new ModelPolicy(currentPolicy_);
        duplicate.setName(newName);
        iModelObject theUserObject = (iModelObject) (currentNode_.getUserObject());
        theUserObject.getPolicies().add(duplicate);
        policyTableUpdate();
        jTablePolicyInfo_.repaint();
        jScrollPanePolicyTable_.repaint();
        // Call "Edit" with selectedRow = 0 here.
        selectedRow_ = 0;
        currentPolicy_ = duplicate;
        doPolicyEdit(false);
        setIsDirty(true);
    } // end of doPolicyDuplicate

    private void doCommit() {
        // Sends the two kinds of change separately: first the whole domain as one PolicyMsg if
        // plain policies are dirty, then the full conditional-policy Vector if that flag is set. A
        // reply other than "OK" shows an error and returns at once, leaving that flag set. The
        // success dialog appears only when no send failed.
        if (dataIsDirty_) {
            debugMessage("doCommit: creating Msg for current state...");
            setCursorToWait(true);

            // Now, convert domain to a policy msg
            PolicyMsg poldata = PolicyMsgUtils.createMsgFromDomain((ModelDomain)
                    ((SortableTreeNode) treeModelDomain_.getRoot()).getUserObject());
            // Ensure that the change came from KPAT
            poldata.addSymbol(SYMBOL_POLICY_SOURCE, SYMBOL_POLICY_SOURCE_KPAT);
            String result = "(No data source connected?)"; // request to domain manager

            System.out.println("doCommit: setting policies to: "+poldata);

            // Overwrites the placeholder. A null reply clears lastRequestGood_ and also fails the
            // "OK" test below.
            result = tunnelClient_.setDomainPolicies(poldata);

            lastRequestGood_ = true;
            if (result == null) {
                lastRequestGood_ = false;
            }
            debugMessage("Result of setDomainPolicies: '" + result + "'.\n");
            // Handle errors, don't do anything about the reply message for now.
            if (!"OK".equals(result)) {
                JOptionPane.showMessageDialog(this, "'Commit' failed! Message: \n" + result,
                                              "Commit Status", JOptionPane.ERROR_MESSAGE);
                setCursorToWait(false);
                return;
            }
            setIsDirty(false);
        }
        
        if (condDataIsDirty_) {
            System.out.println("Sending conditional policies");
            Vector cpolicies = _condPolModel.getConditionalPolicies();
            String result = tunnelClient_.setConditionalPolicies(cpolicies);
            if (!"OK".equals(result)) {
                JOptionPane.showMessageDialog(this, "'Commit' failed! Message: \n" + result,
                                                  "Commit Status", JOptionPane.ERROR_MESSAGE);
                setCursorToWait(false);
                return;
            }
            setIsDirty(false, COND_POLICIES_DIRTY);
        }

        JOptionPane.showMessageDialog(this, "'Commit' was successful!", "Commit Status",
                                      JOptionPane.INFORMATION_MESSAGE);
        setCursorToWait(false);
    } // end of doCommit

    // Just reload the whole thing, except for when we're discarding
    // changes, in which case get confirmation from user first.
    private void doDiscard() {
        // Asks for confirmation only when plain policies are dirty; reloadAndRepaint(false) then
        // fetches everything again and clears that flag.
        debugMessage("doDiscard (refresh)...");
        if (dataIsDirty_) {
            String title = "Discard changes";
            String message = "Discard all policy changes since the last 'commit'?";

            Object[] options = {"OK", "Cancel"};
            int returnType = JOptionPane.showOptionDialog(this, message, title,
                                                          JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                                          null, options, options[0]);
            if (returnType != JOptionPane.OK_OPTION) {
                return;
            }
        }
        // Reload data and show it.
        reloadAndRepaint(false);
    } // end of doDiscard

    // Called via RMI to tell KPAT to refresh its display.
    public void doRefresh() {
        debugMessage("doRefresh: Got RMI command to refresh data....");
        reloadAndRepaint(false);
    } // end of doRefresh


    private void reloadAndRepaint(boolean initialLoad) {
        // Fetches the domain PolicyMsg and the conditional policies through the tunnel and
        // rebuilds the domain tree and the conditional table from them. Each failed fetch shows an
        // error and continues with an empty PolicyMsg or Vector.
        PolicyMsg poldata;
        ModelPolicy thePolicy = null;
        ModelDomain domain;
        Vector condPolicies;
        
        debugMessage("reloadAndRepaint: Getting policies....");
        setCursorToWait(true);
        poldata = tunnelClient_.getDomainPolicies();

        lastRequestGood_ = true;
        if (poldata == null) {
            String message = "Error getting policy info from servlet. Continuing without data.\n" +
                "URL: " + servletURL_ + "\n" +
                "RMI: " + domainManagerRMIName_;
            JOptionPane.showMessageDialog(this, message, "Error getting data",
                                          JOptionPane.ERROR_MESSAGE);
            poldata = new PolicyMsg(); // avoid bomb
            lastRequestGood_ = false;
        }
        System.out.println("reloadAndRepaint: got PolicyMsg: "+poldata);
        // Convert to Domain
        domain = PolicyMsgUtils.createDomainFromMsg(poldata);
        debugMessage("reloadAndRepaint: converted PolicyMsg to ModelDomain OK!");
        domainRoot_ = new SortableTreeNode(domain);
        treeModelDomain_ = new DefaultTreeModel(domainRoot_);
        // The first load creates the JTree and, below, its only selection listener. Later loads
        // only swap the model, so the listener is never added twice.
        if (initialLoad) {
            jTreeDomainView_ = new JTree(treeModelDomain_);
        } else {
            jTreeDomainView_.setModel(treeModelDomain_);
        }
        // Start up with the root (domain) selected.
        jTreeDomainView_.addSelectionInterval(0, 1);
        treeViewSetStandardOptions(jTreeDomainView_);
        if (initialLoad) {
            jTreeDomainView_.addTreeSelectionListener(new TreeSelectionListenerForDomain());
        }
        jTreeDomainView_.setSelectionInterval(0,1);
        // Replaces the root just created with a fully populated one.
        treeViewDomainUpdate(domain);

        // Start collecting conditional policies
        condPolicies = tunnelClient_.getConditionalPolicies();
        if (condPolicies == null) {
            String message = "Error getting conditional policies from servlet. Continuing without data.\n" +
                "URL: " + servletURL_ + "\n" +
                "RMI: " + domainManagerRMIName_;
            JOptionPane.showMessageDialog(this, message, "Error getting data",
                                          JOptionPane.ERROR_MESSAGE);
            condPolicies = new Vector();
            lastRequestGood_ = false;
        }
        // setConditionalPolicies keeps this Vector itself, so Add, Edit and Remove later change
        // the same list that doCommit sends.
        _condPolModel.setConditionalPolicies(condPolicies);
        
        // Skipped on the first load because jButtonCommit_, which setIsDirty touches, is created
        // later in buildGUI. It clears only the plain-policy flag.
        if (!initialLoad) {
            setIsDirty(false);
        }
        setCursorToWait(false);
    } // end of reloadAndRepaint

    public void treeViewHostCreate() {
        // Creates the host tree once, with an empty root; treeViewHostUpdate later swaps real
        // roots into treeModelHost_.
        debugMessage("treeViewHostCreate()...");
        hostRoot_ = new SortableTreeNode(null);
        treeModelHost_ = new DefaultTreeModel(hostRoot_);
        jTreeHostView_ = new JTree(treeModelHost_);
        treeViewSetStandardOptions(jTreeHostView_);
        jTreeHostView_.addTreeSelectionListener(new TreeSelectionListenerForHost());
    }

    // @param host root node
    public void treeViewHostUpdate(ModelHost host) {
        // Builds the host-centric tree: the host, its domains, each domain's agent containers,
        // then their agents, sorted the same way as the domain tree.
        hostRoot_ = new SortableTreeNode(host);
        treeModelHost_.setRoot(hostRoot_);
        ModelDomain domain;
        SortableTreeNode domainNode;
        SortableTreeNode agentContainerNode;
        SortableTreeNode agentNode;
        Iterator iterDomains = host.getDomains().iterator();
        ModelAgentContainer theContainer;

        while (iterDomains.hasNext()) {
            domain = (ModelDomain) iterDomains.next();
            domainNode = new SortableTreeNode(domain);
            hostRoot_.add(domainNode);
            Iterator iterAC = domain.getACs().iterator();
            while (iterAC.hasNext()) {
                theContainer = (ModelAgentContainer) iterAC.next();
                agentContainerNode = new SortableTreeNode(theContainer);
                domainNode.add(agentContainerNode);

                // Add AC's agents as child nodes under the ACs.
                Iterator iterAgents = theContainer.getAgents().iterator();
                while (iterAgents.hasNext()) {
                    ModelAgent a = (ModelAgent) iterAgents.next();
                    agentNode = new SortableTreeNode(a);
                    agentContainerNode.add(agentNode);
                }
            }

        }
        expandTreeNodes(jTreeHostView_, hostRoot_);
    }


    // When the tree is created (or new model is created), set up tooltips,
    // expand all levels, etc.  Don't register a TreeSelectionListener; that's
    // more specific to each tree (domain vs. host)
    private void treeViewSetStandardOptions(JTree jTree) {
        // Single selection matters because the listeners read getLastSelectedPathComponent and
        // treat that one node as current. The tree shows tooltips only once it is registered with
        // the shared ToolTipManager.
        jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ToolTipManager.sharedInstance().registerComponent(jTree);
        jTree.putClientProperty("JTree.lineStyle", "Angled");
        jTree.setShowsRootHandles(true);
        jTree.setCellRenderer(new TreeCellRenderer());
        expandTreeNodes(jTreeDomainView_, domainRoot_);
    }

    public void expandTreeNodes(JTree jTree, TreeNode tn) {
        // Expands tn and then each descendant, depth first. Every node must be a SortableTreeNode
        // because of the cast.
        jTree.expandPath(new TreePath(((SortableTreeNode) tn).getPath()));
        for (int i = 0; i < tn.getChildCount(); i++)
            expandTreeNodes(jTree, tn.getChildAt(i));
    }

    //Return an equivalent PolicyList to pollist
    private ModelPolicyList copyPolicyList(ModelPolicyList pollist) {
        // Builds a new list of copies made with ModelPolicy's copy constructor, in iteration
        // order; the source list is not changed.
        ModelPolicyList newList = new ModelPolicyList();
        Iterator iter = pollist.iterator();
        ModelPolicy newPolicy;
        while (iter.hasNext()) {
            newPolicy = new ModelPolicy((ModelPolicy) iter.next());
            newList.add(newPolicy);
        }
        return newList;
    }

    //Replace the contents of pollist with the policies in currentPolicyList_
    private void copyBackOriginalPolicyList(ModelPolicyList pollist) {
        pollist.clear();
        Iterator iter = currentPolicyList_.iterator();

        while (iter.hasNext()) {
            pollist.add((ModelPolicy) iter.next());
        }
    } // end of copyBackOriginalPolicyList

    private void condPolicyTableCreate() {
        // AbstractTableModel names columns A, B, ... by default, so these lookups find the two
        // columns and relabel their headers.
        _condPolModel = new ConditionalPolicyTableModel(this);
        _condPolTable = new JTable(_condPolModel);
        _condPolTable.getColumn("A").setHeaderValue("Conditions");
        _condPolTable.getColumn("B").setHeaderValue("Policies");
    }
    
    // Setup the policy table; later updates use policyTableUpdate()
    private void policyTableCreate() {
        // Wraps PolicyTableModel in a TableSorter; header clicks are handled by the mouse listener
        // the sorter adds below.
        TableSorter tableSorter = new TableSorter(new PolicyTableModel(this));
        jTablePolicyInfo_ = new JTable();
        jTablePolicyInfo_.setModel(tableSorter);
        ListSelectionModel rowSM = jTablePolicyInfo_.getSelectionModel();
        // Row selection drives selectedRow_, the description and the button states through
        // PolicyTableRowSelectionListener.
        rowSM.addListSelectionListener(new PolicyTableRowSelectionListener());

        jTablePolicyInfo_.setCellSelectionEnabled(false);
        jTablePolicyInfo_.setRowSelectionAllowed(true);
        tableSorter.addMouseListenerToHeaderInTable(jTablePolicyInfo_);
        jTablePolicyInfo_.setRowSelectionAllowed(true);
        jTablePolicyInfo_.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        jTablePolicyInfo_.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double click opens the edit dialog, the same as the Edit button.
                    if (e.getClickCount() == 2) {
                        doPolicyTableDoubleClick();
                    }
                }
            });
        policyTableSetColumnWidths();
    } // end of policyTableCreate

    // User double-clicked policy table
    final void doPolicyTableDoubleClick() {
         doPolicyEdit(true);
    }

    //Updates the fields that show up in the upper right corner of the UI
    public void updatePolicyPane(SortableTreeNode theNode) {
        ModelObject m = null;

        // Nodes whose user object is not a ModelObject are ignored.
        try  {
            m = (ModelObject) theNode.getUserObject();
        } catch (ClassCastException cce)  {
            return;
        }
        updateGeneralInfoFields(m);
    } // end of updatePolicyPane


    public void updateGeneralInfoFields(ModelObject m) {
        // Fills the General Information labels by node kind and sets the policy panel title.
        // Containers show their guard GUID and agents their GUID in the third row, and the other
        // rows are cleared. Example: a governable agent named a1 in domain view gives the title "
        // Policies applicable to Agent 'a1'  ".
        String s = "  Policies applicable to ";

        if (m instanceof ModelDomain) {
            jLabelData0_.setText(m.getName());
            jLabelData1_.setText(ENTITY_NAME_DOMAIN);
            jLabelTitle2_.setText("");
            jLabelData2_.setText("");
            jLabelTitle3_.setText("");
            jLabelData3_.setText("");
            jLabelTitle4_.setText("");
            jLabelData4_.setText("");
            s += "Domain '"+m.getName();
        } else if (m instanceof ModelHost) {
            jLabelData0_.setText(m.getName());
            jLabelData1_.setText(ENTITY_NAME_HOST);
            ModelHost host = (ModelHost) m;
            jLabelTitle2_.setText("");
            jLabelData2_.setText("");
            jLabelTitle3_.setText("");
            jLabelData3_.setText("");
            jLabelTitle4_.setText("");
            jLabelData4_.setText("");
            s += "Host '"+m.getName();
        } else if (m instanceof ModelAgentContainer) {
            jLabelData0_.setText(m.getName());
            jLabelData1_.setText(ENTITY_NAME_VM);
            ModelAgentContainer ac = (ModelAgentContainer) m;
            jLabelTitle2_.setText("GuardGUID:");
            jLabelData2_.setText(ac.getGuardGUID());
            jLabelTitle3_.setText("");
            jLabelData3_.setText("");
            jLabelTitle4_.setText("");
            jLabelData4_.setText("");
            s += "Agent container '"+m.getName();
        } else if (m instanceof ModelAgent) {
            jLabelData0_.setText(m.getName());
            jLabelData1_.setText(ENTITY_NAME_AGENT);
            ModelAgent a = (ModelAgent) m;
            jLabelTitle2_.setText("GUID:");
            jLabelData2_.setText(a.getGUID());
            jLabelTitle3_.setText("");
            jLabelData3_.setText("");
            jLabelTitle4_.setText("");
            jLabelData4_.setText("");
            s += "Agent '"+m.getName();
        }
        // In host view the title always says policy information is unavailable, whatever node is
        // selected.
        if (isDomainView_) {
            if (m.isGovernable()) {
                setPolicyInfoPanelTitle(s+"'  ");
            } else {
                setPolicyInfoPanelTitle("  (No policies - object is not governable)  ");
            }
        } else {
            setPolicyInfoPanelTitle("  (Policy information is not available in Host view)  ");
        }
    } // end of updateGeneralInfoFields


    // Just update the policy info table; no JTree or node info.
    public void policyTableUpdate() {
        // Uses the domain tree's selection; with nothing selected the table is left as it is.
        SortableTreeNode n = (SortableTreeNode) jTreeDomainView_.getLastSelectedPathComponent();
        if (n == null) {
            return;
        }
        policyTableUpdate(n);
    }

    public void policyTableUpdate(SortableTreeNode treeNode) {
        // Rebuilds tableData_ from the given node up to the root, adding each level's own
        // policies, then tells the sorter the data changed. Example: for an agent under a
        // container under a host, rows come in the order agent, Platform, Host, Domain, each
        // tagged with its level name.
        SortableTreeNode n;
        TableSorter ts;
        Object[] rowdata;
        iModelObject oneDUO;
        String levelName;
        Iterator iterPolicy;
        tableData_ = new Vector();

        //Add the policies of the entities on the branch that the selected node is on
        //until the root is added.
        for (n = treeNode; ; n = (SortableTreeNode)(n.getParent())) {

            // Level names come from the node's class, so the Level column records where each
            // policy is defined. doPolicyDelete and enablePolicyDescArea compare it with the
            // selected node.
            levelName = classToPolicyType(n.getUserObject());
            oneDUO = (iModelObject)(n.getUserObject());
            iterPolicy = (oneDUO.getPolicies()).iterator();
            while (iterPolicy.hasNext())  {
                rowdata = new Object[4];
                ModelPolicy policy = (ModelPolicy) iterPolicy.next();
                rowdata[0] = policy;
                rowdata[1] = levelName;
                rowdata[2] = new Boolean(policy.isInForce());
                rowdata[3] = policy.selectedAttributesString();
                tableData_.addElement(rowdata);
            }

            // The root is processed before the loop stops, so the domain's own policies are always
            // the last rows.
            if (n.isRoot())
                break;
        }
        ts = (TableSorter) jTablePolicyInfo_.getModel();
        ts.tableChanged(new TableModelEvent(ts));
        policyTableSetColumnWidths();
    } // end of policyTableUpdate


    // Translate class name (e.g., ModelDomain) into ENTITY_NAME_* string
    // e.g. "Domain"
    private String classToPolicyType(Object uo) {
        // Anything other than the four model classes, null included, maps to the empty string,
        // which never equals a real level name.
        String classname;

        if (uo instanceof ModelDomain) {
            classname = ENTITY_NAME_DOMAIN;
        } else if (uo instanceof ModelHost) {
            classname = ENTITY_NAME_HOST;
        } else if (uo instanceof ModelAgentContainer) {
            classname = ENTITY_NAME_VM;
        } else if (uo instanceof ModelAgent) {
            classname = ENTITY_NAME_AGENT;
        }
        else {
            classname = "";
        }
        return classname;
    } // end of classToPolicyType

    /**
     * Preferred widths are 120, 70 and 60, and Attributes gets 480 - 268 = 212, for 462 pixels in
     * all.
     */
    private void policyTableSetColumnWidths() {
        TableColumn column;

        TableColumnModel tcm = jTablePolicyInfo_.getColumnModel();

        column = tcm.getColumn(POLICY_TABLE_COLUMN_NAME);
        column.setPreferredWidth(120);
        column = tcm.getColumn(POLICY_TABLE_COLUMN_LEVEL);
        column.setPreferredWidth(70);
        column = tcm.getColumn(POLICY_TABLE_COLUMN_INFORCE);
        column.setPreferredWidth(60);
        column = tcm.getColumn(POLICY_TABLE_COLUMN_ATTRIBS);
        column.setPreferredWidth(POLICY_TABLE_WIDTH-268);
    } // end of policyTableSetColumnWidths

    private void showPolicyDescriptionArea(boolean show) {
        // Hides or shows the whole policy area for the host view; hiding also clears the
        // description text.
        debugMessage("showPolicyDescriptionArea "+show);
        jScrollPanePolicyDesc_.setVisible(show);
        jScrollPanePolicyTable_.setVisible(show);
        buttonEditPolicy_.setVisible(show);
        buttonDeletePolicy_.setVisible(show);
        buttonNewPolicy_.setVisible(show);
        buttonDupPolicy_.setVisible(show);
        if (show == false) {
            jTextAreaPolicyDesc_.setText("");
        }
    }


    private void enableGovernableControls(boolean enable) {
        // Used for nodes that can or cannot hold policies: it hides or shows the table and toggles
        // New, with a tooltip saying why New is off.
        jScrollPanePolicyTable_.setEnabled(enable);
        jTablePolicyInfo_.setVisible(enable);
        buttonNewPolicy_.setEnabled(enable);
        if (enable) {
            buttonNewPolicy_.setToolTipText(" Create a new policy for the selected object ");
        } else {
            buttonNewPolicy_.setToolTipText(" (You can't create a policy for the selected object) ");
        }
    }

    public void setIsDirty(boolean isDirty) {
        setIsDirty(isDirty, POLICIES_DIRTY);
    }
    
    public void setIsDirty(boolean isDirty, int dirtyKind) {
        // Updates one of the two flags and recomputes Commit from both, so clearing one leaves
        // Commit on while the other is set. Example: with both set, setIsDirty(false) clears the
        // plain flag and Commit stays enabled.
        if (dirtyKind == POLICIES_DIRTY) {
            dataIsDirty_ = isDirty;
        } else {
            condDataIsDirty_ = isDirty;
        }
        jButtonCommit_.setEnabled(dataIsDirty_ || condDataIsDirty_);
        if (jButtonCommit_.isEnabled()) {
            jButtonCommit_.setToolTipText(" Commit the changes to the policies ");
        } else {
            jButtonCommit_.setToolTipText(" (No changes have been made since the last commit) ");
        }

    } // end of setIsDirty

    private void enablePolicyDescArea(boolean enable) {
        String policyLevel;
        String msoPolicyLevel;

        // Enables Edit and Duplicate for a selected row. Delete is enabled only when the row's
        // level equals the selected node's type; otherwise its tooltip names the level to delete
        // from. Enabling reads currentNode_ and selectedRow_, so both must be valid; disabling
        // needs neither.
        buttonEditPolicy_.setEnabled(enable);
        buttonDupPolicy_.setEnabled(enable);
        jScrollPanePolicyDesc_.setEnabled(enable);
        jTextAreaPolicyDesc_.setVisible(enable);
        if (enable) {
            buttonEditPolicy_.setToolTipText(" Edit the selected policy ");
            buttonDupPolicy_.setToolTipText(" Duplicate the selected policy ");
            msoPolicyLevel = classToPolicyType((iModelObject) currentNode_.getUserObject());
            policyLevel = (String) jTablePolicyInfo_.getValueAt(selectedRow_, POLICY_TABLE_COLUMN_LEVEL);
            if (msoPolicyLevel.equals(policyLevel)) {
                buttonDeletePolicy_.setEnabled(true);
                buttonDeletePolicy_.setToolTipText(" Delete the selected policy ");
            } else {
                buttonDeletePolicy_.setEnabled(false);
                buttonDeletePolicy_.setToolTipText(" (Please delete the policy from the " +
                                                   policyLevel + " it's defined in.)");
            }
        } else {
            jTextAreaPolicyDesc_.setText("");
            buttonDeletePolicy_.setEnabled(false);
            buttonEditPolicy_.setToolTipText(" (No policy is selected) ");
            buttonDeletePolicy_.setToolTipText(" (No policy is selected) ");
            buttonDupPolicy_.setToolTipText(" (No policy is selected) ");
        }
    } // end of enablePolicyDescArea

    // Given the current selectedRow_, update the messages in the bottom form
    // to reflect the new selection. Return true if we were successful, else false
    // (caller should then not enable other stuff.)
    private boolean updateSelectedPolicyDescription() {
        boolean result;

        result = true;
        // Reads the ModelPolicy from the Name column of selectedRow_ and shows its description. If
        // the lookup throws, for example for a row out of range after the data changed, the method
        // returns false and currentPolicy_ keeps its old value.
        try {
            currentPolicy_ = (ModelPolicy) (jTablePolicyInfo_.getValueAt(selectedRow_, POLICY_TABLE_COLUMN_NAME));
            String policyDesc = currentPolicy_.getDescription();
            jTextAreaPolicyDesc_.setText(policyDesc);
            debugMessage("updateSelectedPolicyDescription: " + currentPolicy_.getDescription());
        } catch (Exception x) {
            System.err.println("OUCH! you're rearranged the table again, haven't you?");
            result = false;
        }
        return result;
    } // end of updateSelectedPolicyDescription

    //==========================================================================
    /* --------------------- Static methods -----------------------------*/

    //Function that returns the strongest entity that a policy is in force upon.
    public static String getHighestInForce(int viewRow, JTable thePolicyTable) {
        // Scans every row that has the same policy name as viewRow and records the levels where it
        // is in force. It returns the highest of those in the order Domain, Host, Platform, Agent,
        // or "(None)". Example: name X in force on an Agent row and a Host row gives "Host"; if no
        // X row is in force, the result is "(None)".
        String s;
        String currPolicyLevel;

        boolean Domain = false;
        boolean Host = false;
        boolean Platform = false;
        boolean Agent = false;
        String thePolicyName = ((ModelPolicy) thePolicyTable.getValueAt(viewRow, POLICY_TABLE_COLUMN_NAME)).
            getName();
        for (int r = 0; r < thePolicyTable.getRowCount(); r++) {
            // Note the level if the policy names match and the policy is in force
            if (thePolicyName.equals(((ModelPolicy) thePolicyTable.getValueAt(r, POLICY_TABLE_COLUMN_NAME)).
                                     getName()) &&
                ((Boolean) (thePolicyTable.getValueAt(r, POLICY_TABLE_COLUMN_INFORCE))).booleanValue())  {
                currPolicyLevel = (String)(thePolicyTable.getValueAt(r, POLICY_TABLE_COLUMN_LEVEL));
                if (currPolicyLevel.equals(ENTITY_NAME_AGENT)) {
                    Agent = true;
                } else if (currPolicyLevel.equals(ENTITY_NAME_VM))  {
                    Platform = true;
                } else if (currPolicyLevel.equals(ENTITY_NAME_HOST)) {
                    Host = true;
                } else if (currPolicyLevel.equals(ENTITY_NAME_DOMAIN)) {
                    Domain = true;
                }
            }
        } // end of for loop

        if (Domain)  {
            s = ENTITY_NAME_DOMAIN;
        } else if (Host)  {
            s = ENTITY_NAME_HOST;
        } else if (Platform) {
            s = ENTITY_NAME_VM;
        } else if (Agent)  {
            s = ENTITY_NAME_AGENT;
        } else {
            s = "(None)";
        }
        return s;
    } // end of getHighestInForce(view, thePolicyTable)


    //==========================================================================
    private void debugMessage(String message) {
        if (debug_)
            System.out.println(message);
    }

    /**
     * Declared with RemoteException like the other remote entry point; it shows the message in an
     * information dialog.
     */
    public void notifyUser(String message)  throws RemoteException {
        JOptionPane.showMessageDialog(this, message, "Policy change message",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Wait cursor during fetches and commits. Each path in doCommit and reloadAndRepaint that sets
     * it resets it before returning.
     */
    private void setCursorToWait(boolean isWait) {
        if (isWait) {
            getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    //JTable Listeners
    private class PolicyTableRowSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a drag are skipped; only the settled selection is
            // handled.
            if (e.getValueIsAdjusting()) return;
            ListSelectionModel theModel = (ListSelectionModel) e.getSource();

            // In single selection mode the minimum index is the selected row. -1 means the
            // selection was cleared, which disables the description area.
            selectedRow_ = theModel.getMinSelectionIndex();
            if (selectedRow_ == -1) {
                enablePolicyDescArea(false);
                return;
            }

            if (updateSelectedPolicyDescription() == true)   {
                enablePolicyDescArea(true);
            }
        } // end of valueChanged
    } // end of PolicyTableRowSelectionListener


    private class TabChangeListener implements ChangeListener  {
        /**
         * Switching to Host View builds the host tree from currentNode_'s user object. That object
         * is a ModelHost because the tab is enabled only while a host node is selected. Switching
         * back selects from the first row of the domain tree and shows the policy area again.
         */
        public void stateChanged(ChangeEvent e) {
            int index = jTabPaneTreeView_.getSelectedIndex();
            isDomainView_ = (index == TAB_PANE_DOMAIN_VIEW);
            if (isDomainView_) {
                jTreeDomainView_.setSelectionInterval(0, 1);
                showPolicyDescriptionArea(true);
            } else {
                treeViewHostUpdate((ModelHost) currentNode_.getUserObject());
                jTreeHostView_.setSelectionInterval(0, 1);
                showPolicyDescriptionArea(false);
            }
        }
    };

    private class TreeSelectionListenerForHost implements TreeSelectionListener {
        /**
         * Makes the selected host-tree node current and enables the Domain View tab only for a
         * domain node, then refreshes General Information. The policy table is not touched in this
         * view.
         */
        public void valueChanged(TreeSelectionEvent e) {
            Object m;
            SortableTreeNode n = (SortableTreeNode)
                (jTreeHostView_.getLastSelectedPathComponent());
            if (n == null) return;

            currentNode_ = n;
            jTabPaneTreeView_.setEnabledAt(TAB_PANE_DOMAIN_VIEW, false);
            m = n.getUserObject();
            if (m instanceof ModelDomain) {
                jTabPaneTreeView_.setEnabledAt(TAB_PANE_DOMAIN_VIEW, true);
            }
            updatePolicyPane(n);
        } // end of TreeSelectionListener

    };

    private class TreeSelectionListenerForDomain implements TreeSelectionListener {
        /**
         * Makes the selected node current and enables Host View only for a host. For a governable
         * node it fills the policy table; otherwise it empties tableData_. The description area is
         * always reset, because the earlier row selection no longer applies.
         */
        public void valueChanged(TreeSelectionEvent e) {
            ModelObject m;
            SortableTreeNode n = (SortableTreeNode)
                    (jTreeDomainView_.getLastSelectedPathComponent());
            if (n == null) return;

            currentNode_ = n;
            jTabPaneTreeView_.setEnabledAt(TAB_PANE_HOST_VIEW, false);
            m = (ModelObject) (n.getUserObject());
            if (m instanceof ModelHost) {
                jTabPaneTreeView_.setEnabledAt(TAB_PANE_HOST_VIEW, true);
            }
            if (m.isGovernable()) {
                enableGovernableControls(true);
                policyTableUpdate(n);
            } else {
                enableGovernableControls(false);
                // Clear all rows in table
                tableData_ = new Vector();
            }
            enablePolicyDescArea(false);
            updatePolicyPane(n);
        } // end of TreeSelectionListener
    }; // end of TreeSelectionListenerForDomain

    /**
     * Tree node that keeps its children ordered by their user objects, which must be Comparable.
     */
    private static class SortableTreeNode extends DefaultMutableTreeNode {
        public SortableTreeNode(Object o) {
            super(o);
        }

        // Inserts the child in order of its user object
        public void add(SortableTreeNode newNode) {
            // Inserts newNode before the first child whose user object compares greater, otherwise
            // appends; equal objects go after the existing ones. Example: children b, d and a new
            // c give b, c, d. super.insert is used so this class's insert, which would sort again,
            // is bypassed.
            int childCount, i;

            childCount = this.getChildCount();
            Comparable thisUO = (Comparable) (newNode.getUserObject());
            for (i = 0; i < childCount; i++) {
                if (thisUO.compareTo((Comparable)
                                     ((SortableTreeNode)(this.getChildAt(i))).getUserObject()) < 0) {
                    super.insert(newNode, i);
                    return;
                }
            }
            super.add(newNode);
        } // end of add

        public void insert(SortableTreeNode newChild, int childIndex) {
            // Inserts at the given index, then re-sorts all children, so the index matters only
            // until sort runs.
            super.insert(newChild, childIndex);
            sort();
        }

        public void remove() {
            SortableTreeNode parent =
                (SortableTreeNode)(this.getParent());
            super.removeFromParent();
        }

        public void sort() {
            // Exchange sort. For each pair of positions i < j whose children are out of order,
            // both children are removed and reinserted at each other's position, which leaves
            // every other child where it was. Example: a, c, b becomes a, b, c when the pair at
            // positions 1 and 2 is swapped.
            SortableTreeNode thisNode;
            SortableTreeNode nextNode;
            int i, j, childCount;

            childCount = this.getChildCount();
            for (i=0; i < childCount-1; i++) {
                for (j = i +1; j <= childCount-1; j++) {
                    thisNode = (SortableTreeNode) (this.getChildAt(i));
                    nextNode = (SortableTreeNode) (this.getChildAt(j));
                    if (((Comparable)(thisNode.getUserObject())).compareTo
                        ((Comparable) (nextNode.getUserObject())) > 0) {
                        super.remove(thisNode);
                        super.remove(nextNode);
                        super.insert(nextNode, i);
                        super.insert(thisNode, j);
                    }
                }
            }
        } // end of sort

    } // end of SortableTreeNode


    /**
     * Read-only view of the applet's tableData_. Each row is an Object[4], and getValueAt returns
     * the element for the column; the model holds no rows of its own.
     */
    private static class PolicyTableModel extends AbstractTableModel {
        private KPATApplet applet;

        PolicyTableModel(KPATApplet applet) {
            this.applet = applet;
        }

        public String getColumnName(int col) {
            return POLICY_TABLE_COLUMN_NAMES[col];
        }
        public int getRowCount() {
            int result;
            result = 0;
            // A null tableData_ gives zero rows.
            if (applet.tableData_ != null)
                result = applet.tableData_.size();
            return result;
        }

        public int getColumnCount() {
            return POLICY_TABLE_COLUMN_NAMES.length;
        }
        
        public Object getValueAt(int row, int col) {
            Object[] tmp;
            
            if (applet.tableData_ == null) {
                return null;
            } else {
                tmp = null;
                tmp = (Object[])(applet.tableData_.elementAt(row));
                return tmp[col];
            }
        } // end of getValueAt

        public boolean isCellEditable(int row, int col) {
            // Read-only.
            return false;
        }
        
        public void setValueAt(Object value, int row, int col) {
            // Stores nothing and only fires an update event; cells are never editable anyway.
            fireTableCellUpdated(row, col);
        }
    } // end of PolicyTableModel

    /**
     * Two-column model over a Vector of ConditionalPolicyMsg: column 0 joins the trigger
     * conditions and column 1 the policy names.
     */
    private static class ConditionalPolicyTableModel
        extends AbstractTableModel {
        private Vector _cPolicies;
        private KPATApplet applet;
        
        public int getRowCount() {
            return _cPolicies.size();
        }
        
        public int getColumnCount() {
            return 2;
        }
        
        public Object getValueAt(int r, int c) {
            String sum = "";
            ConditionalPolicyMsg cpolicy =
                        (ConditionalPolicyMsg)_cPolicies.elementAt(r);
            // The Conditions cell joins each TriggerCondition's toString with " && ". Example:
            // conditions c1 and c2 give "c1 && c2".
            if (c == 0) {
                // Conditions cell
                Vector conds = cpolicy.getTriggerConditions();
                TriggerCondition cond;
                for (int i = 0; i < conds.size(); ++i) {
                    cond = (TriggerCondition)conds.elementAt(i);
                    sum += cond.toString();
                    if (i + 1 < conds.size()) {
                        sum += " && ";
                    }
                }
            } else {
                // Policies cell
                Vector pols = cpolicy.getPolicies();
                String polVal;
                for (int i = 0; (i < pols.size()); ++i) {
                    Msg policyMsg;
                    try {
                        // Each name is the PolicyName symbol inside the Policy sub-message. A
                        // policy without that symbol is left out of the text.
                        policyMsg = (Msg)pols.elementAt(i);
                        polVal = (String)policyMsg.getSubMsg("Policy").
                            getSymbol("PolicyName");
                        sum += polVal;
                        if (i + 1 < pols.size()) {
                            sum += ", ";
                        }
                    } catch (SymbolNotFoundException e) {
                        // Skip policies without a name
                    }
                }
            }  
            return sum;
        }
        
        public ConditionalPolicyMsg getConditionalPolicyForRow(int r) {
            return (ConditionalPolicyMsg)_cPolicies.elementAt(r);
        }
        
        public void addConditionalPolicy(ConditionalPolicyMsg cp) {
            // Appends the entry, refreshes the table and sets its preferred height to row height
            // times row count, so the scroll pane sizes to the rows. Example: 16-pixel rows and 3
            // entries give 48. Removal recomputes the height the same way.
            _cPolicies.addElement(cp);
            fireTableDataChanged();
            Dimension d = applet._condPolTable.getSize();
            d.height = applet._condPolTable.getRowHeight() * _cPolicies.size();
            applet._condPolTable.setPreferredSize(d);
        }

        public void removeConditionalPolicyAtRow(int r) {
            _cPolicies.removeElementAt(r);
            fireTableDataChanged();
            Dimension d = applet._condPolTable.getSize();
            d.height = applet._condPolTable.getRowHeight() * _cPolicies.size();
            applet._condPolTable.setPreferredSize(d);
        }

        public void replaceConditionalPolicyAtRow(int r,
                                                  ConditionalPolicyMsg cp) {
            // Replaces in place; the row count is unchanged, so the preferred height is not
            // recomputed.
            _cPolicies.setElementAt(cp, r);
            fireTableDataChanged();
        }

        public void setConditionalPolicies(Vector cpolicies) {
            // Keeps the given Vector itself, so getConditionalPolicies returns that same object.
            _cPolicies = cpolicies;
            fireTableDataChanged();
        }

        public Vector getConditionalPolicies() {
            return _cPolicies;
        }
        
        public ConditionalPolicyTableModel(KPATApplet a) {
            applet = a;
            // Starts with an empty Vector so the table can render before the first reload.
            _cPolicies = new Vector();
        }
    } // end of ConditionalPolicyTableModel
 
    
} // end of KPATApplet
