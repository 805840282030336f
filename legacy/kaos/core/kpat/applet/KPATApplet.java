/*
 * Swing applet, also startable as an application, for browsing a domain hierarchy and managing the
 * policies attached to each level. init reads parameters or arguments, opens a TunnelClient,
 * optionally binds itself for RMI callbacks, then builds the GUI, whose first reload turns the
 * server's domain structure and policy map into a sorted tree. Selecting a node lists its own and
 * its ancestors' policies; add, edit, remove, duplicate and load change the node's list and record
 * the change in one of three pending lists. Commit pushes those lists through the tunnel, plus the
 * full conditional-policy set when that panel exists; Refresh reloads and drops them.
 */
package kaos.core.kpat.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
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
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import kaos.core.kpat.models.ModelAgent;
import kaos.core.kpat.models.ModelAgentContainer;
import kaos.core.kpat.models.ModelAttributeList;
import kaos.core.kpat.models.ModelDomain;
import kaos.core.kpat.models.ModelExecEnv;
import kaos.core.kpat.models.ModelHost;
import kaos.core.kpat.models.ModelObject;
import kaos.core.kpat.models.ModelPolicy;
import kaos.core.kpat.models.ModelPolicyList;
import kaos.core.kpat.models.iModelObject;
import kaos.core.kpat.tunnel.TunnelClient;
import kaos.core.kpat.tunnel.iKAoSPolicyAdminTunnel;
import kaos.core.kpat.util.ModelUtils;
import kaos.core.util.PolicyMsg;
import kaos.core.util.UniqueIdentifier;

import safe.util.ConditionalPolicyMsg;
import safe.util.TriggerCondition;

//=============================================================================
//Class to implement KPAT as an applet.
//=============================================================================
public class KPATApplet extends JApplet implements iKPATRMI
{
    /**
     * Every server call goes through this client. If its construction fails in init it stays null,
     * and reloadAndRepaint and initRMI check for null and skip their server calls.
     */
    private iKAoSPolicyAdminTunnel tunnelClient_;
    /**
     * The policy in the selected table row. updateSelectedPolicyDescription sets it from column 0,
     * and the edit, remove, duplicate and save handlers act on it.
     */
    private ModelPolicy currentPolicy_       = null;
    /**
     * Policy list of the object in the selected domain-tree node, assigned only by
     * TreeSelectionListenerForDomain. The add, edit, remove, duplicate and load handlers change it
     * alongside the pending-change lists.
     */
    private ModelPolicyList currentPolicyList_ = null;
    private ModelPolicyList originalPolicyList_ = null;
    /**
     * Selected row index as reported by the table's selection model, or -1 when nothing is
     * selected. It is always read back through tablePolicyInfo_, so it refers to rows of the
     * sorter model set on the table, not directly to tableData_.
     */
    private int selectedRow_ = -1;
    /**
     * Last node selected in either tree; both tree listeners assign it. It is null until the first
     * selection, so policyTableUpdate() does nothing before then.
     */
    private SortableTreeNode currentNode_   = null;
    private String servletURL_       = null;
    /**
     * init overwrites this default in both applet and application mode.
     */
    private String domainManagerRMIName_
        = "//127.0.0.1/KAoSDomainManager";
    private JTabbedPane tabPaneTreeView_;
    private JTree treeDomainView_;
    private JTree treeHostView_;
    private JScrollPane scrollPaneTreeView_;
    private JLabel labelPolicyInfo_      = new JLabel();
    private JLabel labelData0_       = new JLabel();
    private JLabel labelData1_       = new JLabel();
    private JLabel labelTitle2_      = new JLabel();
    private JLabel labelData2_       = new JLabel();
    private JLabel labelTitle3_      = new JLabel();
    private JLabel labelData3_       = new JLabel();
    private JLabel labelTitle4_      = new JLabel();
    private JLabel labelData4_       = new JLabel();
    private JLabel labelPolicyDescription_;
    private JTextArea textAreaPolicyDesc_;
    private JPanel panelPolicyInfo_;
    private JButton buttonEditPolicy_;
    private JButton buttonNewPolicy_;
    private JButton buttonRemovePolicy_;
    private JButton buttonDupPolicy_;
    private JButton buttonLoadPolicy_;
    private JButton buttonSavePolicy_;
    private JButton buttonCommit_;
    private JButton buttonRefresh_;
    private JButton buttonEditCondPol_;
    private JButton buttonRemoveCondPol_;
    private JTable tablePolicyInfo_;
    private JTable condPolTable_;
    private ConditionalPolicyTableModel condPolModel_;
    private JScrollPane scrollPanePolicyTable_ = new JScrollPane(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    private JScrollPane scrollPanePolicyDesc_
        = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private SortableTreeNode domainRoot_;
    private SortableTreeNode hostRoot_;
    private DefaultTreeModel treeModelDomain_;
    private DefaultTreeModel treeModelHost_;
    /**
     * TabChangeListener keeps this in step with the selected tab. updateGeneralInfoFields reads it
     * to choose the policy panel's title.
     */
    private boolean isDomainView_;
    /**
     * dataIsDirty_ and condDataIsDirty_ are written only by setIsDirty, which also enables the
     * Commit button whenever either one is true.
     */
    private boolean dataIsDirty_;
    private boolean condDataIsDirty_;
    /**
     * Parent used for dialogs. getAppletFrame fills it on first call and returns the cached value
     * after that.
     */
    private Frame appletFrame_        = null;
    /**
     * Read only in init's application-mode branch, so setArgs must be called before init when
     * there is no applet context.
     */
    private String[] args_            = null;
    private boolean debug_                 = false;
    /**
     * One Object[4] per table row, indexed by the POLICY_TABLE_COLUMN_* constants.
     * policyTableUpdate replaces the whole Vector, and PolicyTableModel reads applet.tableData_
     * live on every call.
     */
    private Vector tableData_ = new Vector();
    /**
     * Created by initRMI, which runs only when modeIsCoAX_ is true.
     */
    private KPATRMI ourRMI_;
    //  The name KPAT will bind its RMI interface to; param to init().
    private String KPATBindName_ = "";
    private boolean lastRequestGood_       = false;
    /**
     * True unless init parses the other mode literal from args_[0]. When false, the
     * conditional-policy panel is built, conditional policies are loaded and committed, and no RMI
     * object is bound.
     */
    private boolean modeIsCoAX_            = true;
    private boolean lastEditCancelled_     = false;
    /**
     * Policies created in this session (add, duplicate, load) and not yet committed. Editing or
     * removing one of these only updates this list, so the server never sees the intermediate
     * versions.
     */
    private ModelPolicyList _addedPolicies = new ModelPolicyList();
    /**
     * Previously committed policies the user removed since the last commit; doCommit sends them
     * with removePolicies.
     */
    private ModelPolicyList _removedPolicies = new ModelPolicyList();
    /**
     * Edited versions of previously committed policies. Each later edit removes the earlier
     * version before adding the new one.
     */
    private ModelPolicyList _changedPolicies = new ModelPolicyList();

    //The following control the way data is displayed in columns in Policies panel.
    public static final int POLICY_TABLE_COLUMN_POLICY     = 0;
    /**
     * Each index picks both a slot in every Object[] row of tableData_ and a column of
     * PolicyTableModel, so the four values must stay 0 to 3 in the order of
     * POLICY_TABLE_COLUMN_NAMES.
     */
    public static final int POLICY_TABLE_COLUMN_LEVEL      = 1;
    public static final int POLICY_TABLE_COLUMN_INFORCE    = 2;
    public static final int POLICY_TABLE_COLUMN_ATTRIBS    = 3;
    /**
     * Besides supplying headers through PolicyTableModel.getColumnName, these texts are looked up
     * by name in policyTableSetColumnWidths, so renaming a header means changing those lookups
     * too.
     */
    private final static String POLICY_TABLE_COLUMN_NAMES[]
        = {"Policy","Level","In force?", "Attributes" };
    /**
     * Preferred widths in pixels; with AUTO_RESIZE_LAST_COLUMN the Attributes column takes up
     * whatever width is left over.
     */
    private final static int POLICY_TABLE_COLUMN_WIDTH_POLICY = 120;
    private final static int POLICY_TABLE_COLUMN_WIDTH_LEVEL = 70;
    private final static int POLICY_TABLE_COLUMN_WIDTH_INFORCE = 70;
    private final static int POLICY_TABLE_COLUMN_WIDTH_ATTRIBS = 140;

    // Pixel size of initial window in app mode;
    // can't use 'getWidth' & co, because the frame is not initially visible.
    private static int INITIAL_WINDOW_WIDTH = 780;
    /**
     * Static and not final because init adds 200 when modeIsCoAX_ is false: 480 becomes 680,
     * leaving room for the extra conditional-policy row.
     */
    private static int INITIAL_WINDOW_HEIGHT = 480;


    /**
     * These indices follow the order of the addTab calls in buildGUI.
     */
    private static final int TAB_PANE_DOMAIN_VIEW = 0;
    private static final int TAB_PANE_HOST_VIEW = 1;

    //The following control which data is "dirty" (has been modified).
    private static final int POLICIES_DIRTY = 1;
    /**
     * setIsDirty treats any value other than POLICIES_DIRTY as the conditional-policy flag.
     */
    private static final int COND_POLICIES_DIRTY = 2;

    //The following key is used as the appropriate symbol constraint when asserting
    //policies from KPAT.
    public static final String SYMBOL_POLICY_SOURCE = "PolicySource";
    public static final String SYMBOL_POLICY_SOURCE_KPAT = "KPAT";

    //=============================================================================
    //(Remember, the default constructor calls the parent's one for JApplet).

    public void setArgs(String[] args)
    {
        // Stores the command-line arguments that init falls back to when getParameter fails.
        args_ = args;
    }

    //=========================================================================
    //Used by app-starter to run any missed dialogs queued up during creation.
    public void showDeferredMessages()
    {
        // Shows a fixed information dialog with this applet as parent; it reads no state and
        // dequeues nothing.
        JOptionPane.showMessageDialog(this, "We are UP!", "Test message",
                JOptionPane.INFORMATION_MESSAGE);
    }

    //Build a GUI so that the policies associated with the selected domain may be
    //easily accesed.
    //=========================================================================
    public void init()
    {
        debugMessage("KPATApplet.init()...");
        try {
            // Give this a shot first; app mode will throw an exception here.
            servletURL_ = getParameter("ServletURL");
            domainManagerRMIName_ = getParameter("DomainManagerRMIName");
            KPATBindName_     = getParameter("KPATBindName");
        }
        catch (Exception e) {
            // Being here means we're running as a standalone app, not an applet!
            debugMessage("init: Can't get applet params; running as application?");
            // Expected layout: args_[0] mode literal, args_[1] servlet URL, args_[2] domain
            // manager RMI name, optional args_[3] bind name. Fewer than three entries or an
            // unknown mode prints usage and exits with status 1.
            if (args_.length < 3) {
                showUsage();
                System.exit(1);
            }
            if (!"CoAX".equals(args_[0])
                && !"UltraLog".equals(args_[0])) {
              showUsage();
              System.exit(1);
            }
            // The second accepted literal clears modeIsCoAX_ and enlarges the initial window
            // height for the conditional-policy panel.
            if ("UltraLog".equals(args_[0])) {
               modeIsCoAX_ = false;
               INITIAL_WINDOW_HEIGHT += 200;
            }
            servletURL_ = args_[1];
            domainManagerRMIName_ = args_[2];
            // With exactly three arguments KPATBindName_ keeps its field initializer.
            if (args_.length >= 4) {
              KPATBindName_     = args_[3];
            }
        }

        // Print the init's so they can be seen like a normal java app.
        System.out.println("Init params:");
        System.out.println(" KPAT starting in '"
            + (modeIsCoAX_ ? "CoAX" : "UltraLog") + "' mode.");
        System.out.println("    servlet URL: " + servletURL_);
        System.out.println(" Domain Manager: " + domainManagerRMIName_);
        if (modeIsCoAX_) {
          System.out.println("  KPAT RMI name: " + KPATBindName_);
        }
        else {
          System.out.println(
            "(UltraLog mode; KPAT won't expose an RMI interface)");
        }
        System.out.println();

        // A connection failure is reported, but startup continues.
        try {
          // On failure tunnelClient_ stays null; startup goes on, showing an empty or missing tree
          // rather than stopping.
          tunnelClient_ = new TunnelClient(servletURL_);
        } catch (Exception e2) {
          System.err.println("init: Can't create TunnelClient(" + servletURL_
                  + ")!");
          JOptionPane.showMessageDialog(
              null,
              "Can't connect to " + (modeIsCoAX_ ? "servlet" : "data source") + "!\n" +
              "  Servlet URL: " + servletURL_,
              "Connection error",
              JOptionPane.ERROR_MESSAGE);
          System.err.println("init: Continuing past comm failure....");
        }
        // Runs after the tunnel client exists because initRMI reports the bind name through it; in
        // the other mode no callback interface is exposed.
        if (modeIsCoAX_) {
            initRMI();
        }
        // Built last, since buildGUI's first reload needs tunnelClient_.
        buildGUI();
    }

    //=========================================================================
    private void showUsage()
    {
        // Only prints; the callers in init decide to exit.
        System.out.println("");
        System.out.println("{'CoAX' | 'UltraLog'}  First arg must be one of these two literals;");
        System.out.println("{servletURL}           2nd arg is URL of tunnel servlet (for CoAX)");
        System.out.println("                         or PSP_PolicyAdministrator (for UltraLog);");
        System.out.println("{DMRMIName}            The RMI name the Domain Manager is bound to;");
        System.out.println(" [{KPATBindName}]      (CoAX only) The name KPAT will bind its KPATRMI object to.");
        System.out.println("");
    } //-- showUsage --

    //=========================================================================
    private void initRMI() {
      // Install security manger and launch RMI interface.
      if (System.getSecurityManager() == null) {
        // A security manager is installed only when none exists, so one already set up by the
        // environment is kept.
        System.setSecurityManager(new RMISecurityManager());
      }
      try {
        ourRMI_ = new KPATRMI(this);
        // rebind replaces any existing entry under the same name, so a stale binding does not make
        // startup fail as bind would.
        Naming.rebind(KPATBindName_, ourRMI_);
        System.out.println("RMI bind OK!");
        System.out.println();
      }
      catch (Exception e) {
        System.out.println();
        System.out.println("RMI bind failed! to '" + KPATBindName_ + "'.");
        System.out.println("Exception is:");
        System.out.println("    " + e);
        System.out.println();
        // A bind failure is reported but not fatal; the applet keeps running without the callback
        // interface.
        JOptionPane.showMessageDialog(
            appletFrame_,
            "Can't bind RMI name '" + KPATBindName_ + "'.\n" +
            "Is 'rmiregistry' running?",
            "RMI bind error",
            JOptionPane.ERROR_MESSAGE);
      } //-- catch --

      // Tell the domain manager our bind name so it can talk to us.
      if (tunnelClient_ != null) {
        try {
          // The same name is sent even if the bind above failed.
          tunnelClient_.setKPATBindAddress(KPATBindName_);
        } catch (Exception e) {
          showException(
              "Error setting KPAT bind address with Domain Manager",
              e);
        } //-- catch --
      }
    } //-- initRMI --

    //=============================================================================
    //Create tree model, nodes, and etc. from the passed-in domain.
    public DefaultTreeModel createTreeModel(ModelDomain theDomain)
    {
        // Builds a fresh model each call: domain root, then hosts, exec envs, agent containers
        // with their agents, plus agents held directly by an exec env. Every child goes through
        // SortableTreeNode.add(SortableTreeNode), so each level ends up sorted.
        SortableTreeNode newNode = new SortableTreeNode(this, theDomain);
        DefaultTreeModel retModel = new DefaultTreeModel(newNode);
        Iterator it = theDomain.getHosts().iterator();

        while ( it.hasNext() )
        {
            ModelHost host = (ModelHost) it.next();
            SortableTreeNode hNode = new SortableTreeNode(this, host);
            // hNode's static type is SortableTreeNode, so the sorting overload is chosen; a child
            // typed as a plain MutableTreeNode would bind to the inherited unsorted add.
            newNode.add(hNode);
            Iterator it2 = host.getExecEnvs().iterator();

            while ( it2.hasNext() )
            {
                ModelExecEnv exee = (ModelExecEnv) it2.next();
                SortableTreeNode eNode =new SortableTreeNode(this, exee);
                hNode.add( eNode );
                Iterator it3 = exee.getAgentContainers().iterator();

                while ( it3.hasNext() )
                {
                    ModelAgentContainer conta = (ModelAgentContainer)
                            it3.next();
                    SortableTreeNode cNode = new SortableTreeNode(this,conta);
                    eNode.add(cNode);
                    Iterator it4 = conta.getAgents().iterator();

                    while ( it4.hasNext() )
                    {
                        ModelAgent anAgent = (ModelAgent) it4.next();
                        SortableTreeNode aNode =
                                new SortableTreeNode(this, anAgent);
                        cNode.add(aNode);
                    }

                }

                //Add any agents to exee
                Iterator it5 = exee.getAgents().iterator();
                while( it5.hasNext() )
                {
                    ModelAgent anAgent = (ModelAgent) it5.next();
                    SortableTreeNode aNode =new SortableTreeNode(this,anAgent);
                    eNode.add(aNode);
                }

            }
        }

        return retModel;
    }



    //=========================================================================================
    //Build the GUI.

    private void buildGUI()
    {
      this.getRootPane().putClientProperty( "defeatSystemEventQueueCheck", Boolean.TRUE );

      //Create a table model for the conditional policies
      condPolicyTableCreate();

      // Get current domain structure
      reloadAndRepaint(true);

      //Build GUI pieces
      treeViewHostCreate();
      // Creates tablePolicyInfo_, which buildPanelPolicies then configures and places.
      policyTableCreate();

      // Now we can start building the app
      // (tree view of domain in left, raw values and control buttons on right)
      getContentPane().setLayout( new BorderLayout( 0, 0 ) );

      JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      getContentPane().add( mainSplit );
      // Gives the tree side 200 pixels of the split's width at start.
      mainSplit.setDividerLocation( 200 );
      scrollPaneTreeView_ = new JScrollPane();
      mainSplit.setTopComponent( scrollPaneTreeView_ );
      tabPaneTreeView_ = new JTabbedPane();
      tabPaneTreeView_.addTab("Domain View", null,
        treeDomainView_, "Domain-centric display (to enable, select a Domain)");
      tabPaneTreeView_.addTab("Host View", null,
        treeHostView_, "Host-centric display (to enable, select a Host)");

      //Now go with Domain View as default for started app
      isDomainView_ = true;
      // Host view starts disabled; only TreeSelectionListenerForHost touches tab enablement, and
      // then only for the domain tab.
      tabPaneTreeView_.setEnabledAt(TAB_PANE_DOMAIN_VIEW, true);
      tabPaneTreeView_.setEnabledAt(TAB_PANE_HOST_VIEW, false);
      scrollPaneTreeView_.getViewport().add( tabPaneTreeView_ );
      // Registered after the tabs exist, so the selection change made when the first tab is added
      // does not reach TabChangeListener, whose branches read the trees and currentNode_.
      tabPaneTreeView_.addChangeListener( new TabChangeListener() );

      GridBagLayout panelGBL = new GridBagLayout();
      JPanel rightSide = new JPanel(panelGBL);
      GridBagConstraints rightSideGBC = new GridBagConstraints();
      // One constraints object is reused for every row, so any field a row does not set carries
      // over from the row before; for example anchor NORTHWEST holds for rows 0 to 2 until row 3
      // sets EAST.
      rightSideGBC.ipadx = 13;
      rightSideGBC.ipady = 5;
      rightSideGBC.gridx = 0;
      rightSideGBC.weightx = 1.0;
      rightSideGBC.gridwidth = GridBagConstraints.REMAINDER;

      JPanel panelGeneralInfo = buildPanelGeneralInfo();

      rightSideGBC.gridy = 0; // We're on the first row
      rightSideGBC.gridheight = 1; // Let this One row tall.
      // Extra vertical space is shared by weight, 0.3 : 2.0 : 1.0 : 0.13 across rows 0 to 3, so
      // the policy panel grows the most.
      rightSideGBC.weighty = 0.3; // Give it some vertical expansion
      rightSideGBC.gridwidth = GridBagConstraints.REMAINDER; // And let it stretch across the whole row.
      rightSideGBC.anchor = GridBagConstraints.NORTHWEST;
      rightSideGBC.weightx = 1.0; // Always do extra room...
      rightSideGBC.fill = GridBagConstraints.HORIZONTAL; // Use it.

      rightSide.add( panelGeneralInfo, rightSideGBC );

      //Now policies
      panelPolicyInfo_ = buildPanelPolicies();
      rightSideGBC.gridy = 1;
      rightSideGBC.gridheight = 1;
      rightSideGBC.gridwidth = 1;
      rightSideGBC.weighty = 2.0;
      rightSideGBC.fill = GridBagConstraints.BOTH;
      rightSide.add( panelPolicyInfo_, rightSideGBC );

      //And conditional policies
      //But only if we're in UltraLog mode
      if(modeIsCoAX_ == false) {
        JPanel condPanel = buildConditionalPolicies();
        rightSideGBC.gridy = 2;
        rightSideGBC.gridheight = 1;
        rightSideGBC.gridwidth = 1;
        rightSideGBC.weighty = 1.0;
        rightSideGBC.fill = GridBagConstraints.BOTH;
        rightSide.add(condPanel, rightSideGBC);
      }

      JPanel panelCommit = buildPanelCommit();
      // The commit panel stays in row 3 whether or not row 2 is used.
      rightSideGBC.gridy = 3;
      rightSideGBC.gridheight = 1;
      rightSideGBC.weightx = 1.0;
      rightSideGBC.weighty = 0.13;
      rightSideGBC.anchor = GridBagConstraints.EAST;
      rightSideGBC.fill = GridBagConstraints.HORIZONTAL;
      rightSide.add(panelCommit, rightSideGBC);

      //Now installing the right side...
      mainSplit.setBottomComponent( rightSide );

      //Initial UI state
      enableGovernableControls(false);
      enablePolicyDescArea(false);
      // 780 by 480 pixels, or 780 by 680 after init's adjustment.
      this.setSize( INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT );
    }

    //=========================================================================
    //Build a panel with general information about a domain.

    private JPanel buildPanelGeneralInfo()
    {
        // Five rows of title and value. Column 0 holds a right-aligned title; column 1 holds the
        // value, spanning the rest of the row with weightx 1 so it takes the spare width.
        GridBagLayout panelGBL = new GridBagLayout();
        JPanel panelGeneralInfo = new JPanel(panelGBL);
        panelGeneralInfo.setBorder( new TitledBorder( new BevelBorder( BevelBorder.RAISED), " General Information ", TitledBorder.LEFT, TitledBorder.TOP ) );

        GridBagConstraints generalGBC = new GridBagConstraints();

        generalGBC.fill = GridBagConstraints.NONE;
        generalGBC.anchor = GridBagConstraints.NORTHWEST;
        generalGBC.gridy = 0; // This one starts on the first row.

        JLabel labelLabel0 = new JLabel();
        labelLabel0.setText( "Name:" );
        labelLabel0.setHorizontalAlignment( SwingConstants.RIGHT );
        generalGBC.gridx = 0;
        generalGBC.gridy = 0;
        generalGBC.fill = GridBagConstraints.HORIZONTAL;
        generalGBC.insets = new Insets( 0, 13, 0, 5 );
        panelGeneralInfo.add( labelLabel0, generalGBC );
        generalGBC.gridx = 1;
        generalGBC.gridy = 0;
        generalGBC.insets = new Insets( 0, 5, 0, 13 );
        generalGBC.gridwidth = GridBagConstraints.REMAINDER;
        generalGBC.weightx = 1.0;
        generalGBC.fill = GridBagConstraints.HORIZONTAL;
        panelGeneralInfo.add( labelData0_, generalGBC );
        // Fresh constraints per row keep the previous value cell's REMAINDER width and weight from
        // leaking into the next title cell.
        generalGBC = new GridBagConstraints();

        JLabel labelLabel1 = new JLabel();
        labelLabel1.setText( "Type:" );
        labelLabel1.setHorizontalAlignment( SwingConstants.RIGHT );
        generalGBC.gridx = 0;
        generalGBC.gridy = 1;
        generalGBC.weightx = 0;
        generalGBC.fill = GridBagConstraints.HORIZONTAL;
        generalGBC.insets = new Insets( 0, 13, 0, 5 );
        panelGeneralInfo.add( labelLabel1, generalGBC );
        generalGBC.gridx = 1;
        generalGBC.gridy = 1;
        generalGBC.insets = new Insets( 0, 5, 0, 13 );
        generalGBC.weightx = 1.0;
        generalGBC.gridwidth = GridBagConstraints.REMAINDER;
        generalGBC.fill = GridBagConstraints.HORIZONTAL;
        panelGeneralInfo.add( labelData1_, generalGBC );

        generalGBC = new GridBagConstraints();
        // Titles for rows 2 to 4 start blank; updateGeneralInfoFields writes them for each object
        // type.
        labelTitle2_.setHorizontalAlignment( SwingConstants.RIGHT );
        generalGBC.gridx = 0;
        generalGBC.gridy = 2;
        generalGBC.weightx = 0;
        generalGBC.fill = GridBagConstraints.HORIZONTAL;
        generalGBC.insets = new Insets( 0, 13, 0, 5 );
        panelGeneralInfo.add( labelTitle2_, generalGBC );
        generalGBC.gridx = 1;
        generalGBC.gridy = 2;
        generalGBC.weightx = 1.0;
        generalGBC.gridwidth = GridBagConstraints.REMAINDER;
        generalGBC.insets = new Insets( 0, 5, 0, 13 );
        panelGeneralInfo.add( labelData2_, generalGBC );
        generalGBC = new GridBagConstraints();

        labelTitle3_.setHorizontalAlignment( SwingConstants.RIGHT );
        generalGBC.gridx = 0;
        generalGBC.gridy = 3;
        generalGBC.weightx = 0;
        generalGBC.fill = GridBagConstraints.HORIZONTAL;
        generalGBC.insets = new Insets( 0, 13, 0, 5 );
        panelGeneralInfo.add( labelTitle3_, generalGBC );
        generalGBC.gridx = 1;
        generalGBC.gridy = 3;
        generalGBC.weightx = 1.0;
        generalGBC.gridwidth = GridBagConstraints.REMAINDER;
        generalGBC.insets = new Insets( 0, 5, 0, 13 );
        panelGeneralInfo.add( labelData3_, generalGBC );
        generalGBC = new GridBagConstraints();

        labelTitle4_.setHorizontalAlignment( SwingConstants.RIGHT );
        generalGBC.gridx = 0;
        generalGBC.gridy = 4;
        generalGBC.weightx = 0;
        generalGBC.fill = GridBagConstraints.HORIZONTAL;
        generalGBC.insets = new Insets( 0, 13, 0, 5 );
        panelGeneralInfo.add( labelTitle4_, generalGBC );
        generalGBC.gridx = 1;
        generalGBC.gridy = 4;
        generalGBC.weightx = 1.0;
        generalGBC.gridwidth = GridBagConstraints.REMAINDER;
        generalGBC.insets = new Insets( 0, 5, 0, 13 );
        panelGeneralInfo.add( labelData4_, generalGBC );

        return panelGeneralInfo;
    }

    //=========================================================================
    //Build the panel containing the policies.

    private JPanel buildPanelPolicies()
    {
        JPanel panelPolicyInfo = new JPanel();
        panelPolicyInfo.setBorder( new TitledBorder( new BevelBorder( BevelBorder.RAISED), " Policies ", TitledBorder.LEFT, TitledBorder.TOP ) );

        panelPolicyInfo.setLayout( new GridBagLayout() );

        // With single selection, getMinSelectionIndex in PolicyTableRowSelectionListener is
        // exactly the one selected row.
        tablePolicyInfo_.setSelectionBackground(Color.cyan);
        tablePolicyInfo_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        scrollPanePolicyTable_.setOpaque(true);
        scrollPanePolicyTable_.getViewport().add( tablePolicyInfo_ );

        GridBagConstraints policyInfoGBC = new GridBagConstraints();
        policyInfoGBC.gridx = 0;
        policyInfoGBC.gridy = 0;
        policyInfoGBC.weightx = 1.0;
        policyInfoGBC.weighty = 1.0;
        policyInfoGBC.fill = GridBagConstraints.BOTH;
        policyInfoGBC.anchor = GridBagConstraints.CENTER;
        policyInfoGBC.insets = new Insets( 5, 13, 5, 13 );
        // Spans four columns, like the description area, so both line up with the button panel
        // placed at column 3.
        policyInfoGBC.gridwidth = 4;
        policyInfoGBC.gridheight = 1;
        panelPolicyInfo.add( scrollPanePolicyTable_, policyInfoGBC );

        labelPolicyDescription_ = new JLabel();
        labelPolicyDescription_.setText( "Policy Description" );
        policyInfoGBC = new GridBagConstraints();
        policyInfoGBC.gridx = 0;
        policyInfoGBC.gridy = 1;
        policyInfoGBC.fill = GridBagConstraints.NONE;
        policyInfoGBC.anchor = GridBagConstraints.NORTHWEST;
        policyInfoGBC.insets = new Insets( 13, 13, 0, 13 );
        policyInfoGBC.gridwidth = GridBagConstraints.REMAINDER;
        policyInfoGBC.gridheight = 1;
        panelPolicyInfo.add( labelPolicyDescription_, policyInfoGBC );

        textAreaPolicyDesc_ = new JTextArea();
        // Read-only; it only ever shows currentPolicy_'s description.
        textAreaPolicyDesc_.setEditable(false);
        textAreaPolicyDesc_.setBackground(Color.white);
        scrollPanePolicyDesc_ = new JScrollPane();
        scrollPanePolicyDesc_.setOpaque(true);
        scrollPanePolicyDesc_.getViewport().add( textAreaPolicyDesc_ );

        policyInfoGBC = new GridBagConstraints();
        policyInfoGBC.gridx = 0;
        policyInfoGBC.gridy = 2;
        policyInfoGBC.weightx = 1.0;
        policyInfoGBC.weighty = 0.3;
        policyInfoGBC.gridwidth = 4;
        policyInfoGBC.fill = GridBagConstraints.BOTH;
        policyInfoGBC.anchor = GridBagConstraints.NORTHWEST;
        policyInfoGBC.insets = new Insets( 5, 13, 13, 13 );
        panelPolicyInfo.add( scrollPanePolicyDesc_, policyInfoGBC );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder( new BevelBorder( BevelBorder.RAISED ) );

        // Font style 1 is bold; every policy button uses the same font.
        buttonNewPolicy_ = new JButton( "Add..." );
        // Starting enabled here is overridden at the end of buildGUI by
        // enableGovernableControls(false) and enablePolicyDescArea(false).
        buttonNewPolicy_.setEnabled( true );
        buttonNewPolicy_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonNewPolicy_.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) { doPolicyAdd(); }
			}
		);

        buttonPanel.add( buttonNewPolicy_ );
        buttonEditPolicy_ = new JButton( "Edit..." );
        buttonEditPolicy_.setEnabled( true );
        buttonEditPolicy_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonEditPolicy_.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ) { doPolicyEdit(); }
			}
		);
        buttonPanel.add( buttonEditPolicy_ );
        buttonRemovePolicy_ = new JButton( "Remove" );
        buttonRemovePolicy_.setEnabled( true );
        buttonRemovePolicy_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonRemovePolicy_.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) { doPolicyRemove(); }
			}
		);
        buttonPanel.add( buttonRemovePolicy_ );
        buttonDupPolicy_ = new JButton( "Duplicate" );
        buttonDupPolicy_.setEnabled( true );
        buttonDupPolicy_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonDupPolicy_.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ) { doPolicyDuplicate(); }
			}
		);
        buttonPanel.add( buttonDupPolicy_ );
        buttonLoadPolicy_ = new JButton( "Load..." );
        buttonLoadPolicy_.setEnabled( true );
        buttonLoadPolicy_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonLoadPolicy_.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ) { doPolicyLoad(); }
			}
		);
        buttonPanel.add( buttonLoadPolicy_ );
        buttonSavePolicy_ = new JButton( "Save..." );
        buttonSavePolicy_.setEnabled( true );
        buttonSavePolicy_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonSavePolicy_.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ) { doPolicySave(); }
			}
		);
        buttonPanel.add( buttonSavePolicy_ );
        policyInfoGBC = new GridBagConstraints();
        policyInfoGBC.weightx = 0;
        policyInfoGBC.weighty = 0;
        // With no fill the button panel keeps its preferred size inside its cells.
        policyInfoGBC.gridx = 3;
        policyInfoGBC.gridy = 3;
        policyInfoGBC.gridwidth = 4;
        policyInfoGBC.insets = new Insets( 5, 13, 13, 13 );
        policyInfoGBC.fill = GridBagConstraints.NONE;
        panelPolicyInfo.add( buttonPanel, policyInfoGBC );

        return panelPolicyInfo;
    }


    //=========================================================================
    //Build a panel to display information about conditional policies
    //Only used in UltraLog mode (will not be shown in CoAX mode)
    //
    private JPanel buildConditionalPolicies()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel condPolPanel = new JPanel(gbl);
        condPolPanel.setBorder( new TitledBorder(
                new BevelBorder( BevelBorder.RAISED),
                " Conditional Policies ",
                TitledBorder.LEFT,
                TitledBorder.TOP ) );

        // Edit and Remove live in fields so ConditionalTableSelectionListener can switch them; Add
        // is always usable.
        JButton addButton = new JButton("Add...");
        buttonEditCondPol_ = new JButton("Edit...");
        buttonRemoveCondPol_ = new JButton("Remove");

        //Create a panel for the buttons (3 buttons will share the width)
        JPanel buttonPanel = new JPanel(gbl);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5, 0, 5, 5);
        // A single GridBagLayout lays out both buttonPanel and condPolPanel; it keeps constraints
        // per component, so each component's constraints must be set before it is added.
        gbl.setConstraints(addButton, gbc);
        buttonPanel.add(addButton);
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbl.setConstraints(buttonEditCondPol_, gbc);
        buttonPanel.add(buttonEditCondPol_);
        gbc.gridx = 2;
        gbc.insets = new Insets(5, 5, 5, 0);
        gbl.setConstraints(buttonRemoveCondPol_, gbc);
        buttonPanel.add(buttonRemoveCondPol_);

        //'Edit' and 'Remove' are turned off until we actually have something
        //selected
        buttonEditCondPol_.setEnabled(false);
        buttonRemoveCondPol_.setEnabled(false);

        //Create a scrollable, resizeable display area for the conditional policies
        JScrollPane scrollPaneCondPol = new JScrollPane(condPolTable_);

        //Attach a listener to the 'Add' button
        addButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
          //The add button creates a conditional policy in which the user defines the
          //conditions under which the policies should fire.

          // Add to condPolModel_; call dlg with no init value.
          ConditionalPolicyDialog cpDialog = new ConditionalPolicyDialog(null, treeModelDomain_);
          // showDlg returns 1 when the user confirms; any other result leaves the model untouched.
          if(cpDialog.showDlg() == 1) {
            //User pressed 'OK' -- update the conditional policy
            Vector allPolicies = cpDialog.getPolicies();
            // A new message is built from the dialog's results rather than changing an existing
            // one.
            ConditionalPolicyMsg newPolicyMsg = new ConditionalPolicyMsg(cpDialog.getConditions(),
                                                                         allPolicies);
            condPolModel_.addConditionalPolicy(newPolicyMsg);
            setIsDirty(true, COND_POLICIES_DIRTY);
          }
				}
			}
		);


        //Attach a listener to the 'Edit' button
        buttonEditCondPol_.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
          //The edit button brings up an 'edit' view of a conditional policy.
          int selectedRow = condPolTable_.getSelectedRow();
          // -1 means no selection; the edit replaces the entry at the same index, so table order
          // is kept.
          if(selectedRow != -1) {
            //Saving the index of the row that was selected when 'edit' was pressed
            //Now get the object to the CPDialog
            ConditionalPolicyMsg selectedPolicy = condPolModel_.getConditionalPolicyForRow(selectedRow);

            ConditionalPolicyDialog cpDialog = new ConditionalPolicyDialog(selectedPolicy, treeModelDomain_);
            if(cpDialog.showDlg() == 1) {
              //User pressed 'OK' -- update the conditional policy
              Vector allPolicies = cpDialog.getPolicies();
              ConditionalPolicyMsg newPolicyMsg = new ConditionalPolicyMsg(cpDialog.getConditions(),
                                                                           allPolicies);
              // Replacing keeps the row count, so unlike add and remove no resize happens.
              condPolModel_.replaceConditionalPolicyAtRow(selectedRow, newPolicyMsg);
              setIsDirty(true, COND_POLICIES_DIRTY);
            }
          }
				}
			}
		);

        //Attach a listener to the 'Remove' button
        buttonRemoveCondPol_.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
          //The remove button deletes a conditional policy.

          //Safety check -- the selected row is -1 if nothing's selected
          int selectedRow = condPolTable_.getSelectedRow();
          if(selectedRow != -1) {
            // Later rows move up by one.
            condPolModel_.removeConditionalPolicyAtRow(selectedRow);
            setIsDirty(true, COND_POLICIES_DIRTY);
          }
				}
			}
		);

        // gridy is still RELATIVE, so the scroll pane, the first component added to condPolPanel,
        // lands in row 0; the button panel is then pinned to row 1.
        gbc.gridx = 0;
        gbc.insets = new Insets(5, 13, 5, 13);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(scrollPaneCondPol, gbc);
        condPolPanel.add(scrollPaneCondPol);


        //Set the button panel constraints
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(5, 13, 13, 13);
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(buttonPanel, gbc);
        condPolPanel.add(buttonPanel);

        //Adjust the container layout (this is important)
        //We set the size to the preferred size or else the layout manager collapses it to 0x0
        condPolPanel.setSize(condPolPanel.getPreferredSize());

        return condPolPanel;
    }


    //=========================================================================
    //Set the label on the top of the policy info panel.

    private void setPolicyInfoPanelTitle(String panelText)
    {
        ((TitledBorder) (panelPolicyInfo_.getBorder()))
            .setTitle(panelText);
        // Depends on buildPanelPolicies having set a TitledBorder. Changing a border's title does
        // not repaint by itself, hence the repaint.
        panelPolicyInfo_.repaint();
    }

    //=========================================================================
    //Build a panel for the discard and commit buttons.

    private JPanel buildPanelCommit()
    {
        // Holds Commit and Refresh.
        GridBagLayout panelGBL = new GridBagLayout();
        GridBagConstraints panelGBC = new GridBagConstraints();
        JPanel panelCommit = new JPanel( panelGBL );
        panelCommit.setBorder( new TitledBorder( new BevelBorder( BevelBorder.RAISED), " Changes ", TitledBorder.LEFT, TitledBorder.TOP ) );
        panelGBC.fill = GridBagConstraints.NONE;
        panelGBC.anchor = GridBagConstraints.EAST;
        // Refresh runs doDiscard, which prompts when there are unsaved policy edits, rather than
        // doRefresh, which never prompts.
        buttonRefresh_ = new JButton( "Refresh" );
        buttonRefresh_.setEnabled( true );
        buttonRefresh_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonRefresh_.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) { doDiscard(); }
			}
		);
        buttonRefresh_.setToolTipText(" Reload policy data from domain ");
        panelGBC.gridx = 1;
        panelGBC.fill = GridBagConstraints.NONE;
        panelGBC.insets = new Insets( 0, 5, 10, 13 );
        panelCommit.add( buttonRefresh_, panelGBC );

        buttonCommit_ = new JButton( "Commit" );
        // Starts disabled; setIsDirty enables it once either dirty flag is set.
        buttonCommit_.setEnabled( false );
        buttonCommit_.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
        buttonCommit_.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ) { doCommit(); }
			}
		);
        // Column 0 with weightx 1 and an EAST anchor takes all spare width and places Commit just
        // left of Refresh at column 1, so both sit at the right edge.
        panelGBC.gridx = 0;
        panelGBC.weightx = 1.0;
        panelGBC.fill = GridBagConstraints.NONE;
        panelGBC.insets = new Insets( 0, 0, 10, 5 );
        panelCommit.add( buttonCommit_, panelGBC );

        return panelCommit;
    }

    //=========================================================================
    private Frame getAppletFrame()
    {
        // If we have been called before, don't redo the search;
        // try returning the result from last time first.
        if (appletFrame_ == null) {
            // Search up visibility tree to find our parent frame.
            Component parent = this;

            // Climbs to the top-level container; the cast assumes that container is a Frame.
            while (parent.getParent() != null) {
                parent = parent.getParent();
            }
            // Cached, so the climb happens on the first call only.
            appletFrame_ = (Frame) parent;
        }
        return appletFrame_;
    }

    //=========================================================================
    //Handle a request to edit the currently selected policy.

    private void doPolicyEdit()
    {
        // Uses currentPolicy_ from the last row selection; enablePolicyDescArea enables Edit only
        // when the row's level equals the selected node's scope.
        EditPolicyDialog edit = new EditPolicyDialog(
                                    appletFrame_,
                                    currentPolicy_
                                    );
        if ( edit.showDlg() == 1 )
        {
            // if the original policy (from local cache) is in _addedPolicies
            //  remove the original policy and insert the new one
            // else keep the original and add the new.
            currentPolicyList_.remove( currentPolicy_ );
            ModelPolicy newPolicy = edit.getPolicy();
            currentPolicyList_.add( newPolicy );

            // Trace: a policy added this session and then edited stays in _addedPolicies as its
            // new version; a committed policy edited twice ends with only the latest version in
            // _changedPolicies.
            if ( _addedPolicies.contains( currentPolicy_ ) )
            {
                _addedPolicies.remove( currentPolicy_ );
                _addedPolicies.add( newPolicy );
            }
            else
            {
                if ( _changedPolicies.contains( currentPolicy_ ) )
                    _changedPolicies.remove( currentPolicy_ );
                _changedPolicies.add(newPolicy);
            }

            // Rebuilds rows from the node chain and enables Commit.
            policyTableUpdate();
            setIsDirty( true );
        }
    }

    //=========================================================================
    //Handle a request to add a policy.

    private void doPolicyAdd()
    {
        //Get the object the policy pertains to.
        iModelObject selectedObject = (iModelObject) currentNode_.getUserObject();

        //Get the subject information associated with the selected object.
        String policyScope = selectedObject.getScope();
        // Subject fields depend on the object type: a domain uses its name for both; a host its
        // name and IP; an exec env or container the literal noname plus its name as ID; an agent
        // its name and GUID. Any other type leaves both null.
        String selectedObjectName = null;
        String selectedObjectID = null;

        if( selectedObject instanceof ModelDomain)
        {
            ModelDomain theDomain = (ModelDomain) selectedObject;
            selectedObjectName = theDomain.getName();
            selectedObjectID = theDomain.getName();
        } else if( selectedObject instanceof ModelHost)
        {
            ModelHost theHost = (ModelHost) selectedObject;
            selectedObjectName = theHost.getName();
            selectedObjectID = theHost.getIP();
        } else if( selectedObject instanceof ModelExecEnv)
        {
            ModelExecEnv theExec = (ModelExecEnv) selectedObject;
            selectedObjectName = "noname";
            selectedObjectID = theExec.getName();
        } else if( selectedObject instanceof ModelAgentContainer)
        {
            ModelAgentContainer theContainer =
                    (ModelAgentContainer) selectedObject;
            selectedObjectName = "noname";
            selectedObjectID = theContainer.getName();
        } else if( selectedObject instanceof ModelAgent)
        {
            ModelAgent theAgent = (ModelAgent) selectedObject;
            selectedObjectName = theAgent.getName();
            selectedObjectID = theAgent.getGUID();
        }

        // Starts from a fresh unique ID and the selected node's scope, with empty text fields,
        // three false flags and an empty attribute list, for the dialog to fill in.
        ModelPolicy newPolicy = new ModelPolicy(
                                    UniqueIdentifier.GenerateUID(),
                                    "",
                                    "",
                                    policyScope,
                                    selectedObjectID,
                                    selectedObjectName,
                                    "",
                                    "",
                                    "",
                                    false, // forward
                                    false, // is guard
                                    false, // is shareable
                                    new ModelAttributeList()
                                    );

        EditPolicyDialog add = new EditPolicyDialog(appletFrame_, newPolicy);
        // Cancelling discards the draft; nothing is recorded and the dirty flag is untouched.
        if ( add.showDlg() == 1 )
        {
            ModelPolicy newPolicyToAdd = add.getPolicy();
            currentPolicyList_.add(newPolicyToAdd);
            _addedPolicies.add(newPolicyToAdd);

            policyTableUpdate();
            setIsDirty( true );
        }

    }

    //=========================================================================
    //Handle a request to remove a policy, after user confirmation.

    private void doPolicyRemove()
    {
        iModelObject selectedObject =
                (iModelObject) currentNode_.getUserObject();

        // Column 1 is the level tag that policyTableUpdate gave the row.
        String level = (String) tablePolicyInfo_.getValueAt(selectedRow_, 1);

        String message = "Permanently remove policy '"
                         + currentPolicy_.getName()
                         + "' from " + level + " '"
                         + selectedObject.getName() + "'?";

        Object[] options =
        {
            "OK",
            "Cancel"
        };

        // Returns the index of the chosen option, so 0 means OK; closing the dialog returns -1 and
        // is treated like Cancel.
        int n = JOptionPane.showOptionDialog(
                    appletFrame_,
                    message,
                    "Remove a policy",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,     //don't use a custom Icon
                    options,  //the titles of buttons
                    options[0]);

        //default button title
        if ( n == 0 )
        {
            //OK
            currentPolicyList_.remove( currentPolicy_ );
            // A policy added this session is just dropped, so nothing is sent for it; otherwise
            // any pending edit is discarded and a removal is queued.
            if ( _addedPolicies.contains( currentPolicy_ ) )
            {
                _addedPolicies.remove( currentPolicy_ );
            }
            else
            {
                if ( _changedPolicies.contains( currentPolicy_ ) )
                    _changedPolicies.remove( currentPolicy_ );
                _removedPolicies.add( currentPolicy_ );
            }
            policyTableUpdate();
            setIsDirty( true );
        }

    }


    //=========================================================================
    //Handle a request to duplicate a policy, after user confirmation.

    private void doPolicyDuplicate()
    {
        String message = "Name for duplicate of '" + currentPolicy_.getName()
                         + "'?";
        // Returns null if cancelled; the field starts with the original name.
        String newName = (String) JOptionPane.showInputDialog(
                             appletFrame_,
                             message,
                             "Duplicate a policy",
                             JOptionPane.QUESTION_MESSAGE,
                             null,
                             null,
                             currentPolicy_.getName()
                             );

        // Bail if we got no name.
        if (newName == null || newName.trim().equals("")) {
            return;
        }

        // Barf if duplicate name.
        if (newName.equals(currentPolicy_.getName()))
        {
            JOptionPane.showMessageDialog(
                appletFrame_,
                "You must specify a different name!",
                "Policy name exists",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Copy current policy with new name.
        ModelPolicy aPolicy = new ModelPolicy(currentPolicy_);
        aPolicy.setName( newName );
        iModelObject selectedObject =
            (iModelObject) currentNode_.getUserObject();
        // force it to be the new duplicate Policy at the "Scope" to be Copied.
        aPolicy.setScope(selectedObject.getScope());
        // The user may edit the copy before it is recorded as an added policy; Cancel discards it.
        EditPolicyDialog dup = new EditPolicyDialog( appletFrame_, aPolicy );
        if ( dup.showDlg() == 1 )
        {
            ModelPolicy newPolicyToAdd = dup.getPolicy();
            currentPolicyList_.add(newPolicyToAdd);
            _addedPolicies.add(newPolicyToAdd);
            policyTableUpdate();
            setIsDirty( true );
        }
    }

    //=========================================================================
    //Handle a request to load a new policy.

    private void doPolicyLoad()
    {
        // Opens in the current working directory.
        JFileChooser fc = new JFileChooser(".");
        // Shows directories and files ending in .msg, matched without regard to case.
        ExampleFileFilter filter = new ExampleFileFilter(this);

        filter.addExtension("msg");
        filter.setDescription("PolicyMsg objects");
        fc.setFileFilter(filter);

        int returnVal = fc.showOpenDialog(appletFrame_);

        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            String filename = fc.getSelectedFile().getPath();
            System.out.println("Opening " + filename + "....");

            // Read the object.
            PolicyMsg theMsg = null;
            // Any Throwable, such as a missing file, a damaged stream or an object of another
            // class, is printed and leaves theMsg null, which triggers the error dialog below.
            try
            {
                ObjectInputStream input = null;
                try
                {
                    input =
                        new ObjectInputStream(new FileInputStream(filename));
                    // Reads exactly one serialized PolicyMsg, the form doPolicySave writes.
                    theMsg = (PolicyMsg) input.readObject();
                }
                finally
                {
                    if (input != null)
                    {
                        input.close();
                    }
                }
            }
            catch (Throwable t)
            {
                System.err.println(t);
            }

            if (theMsg == null)
            {
                JOptionPane.showMessageDialog(
                    appletFrame_,
                    "Couldn't load the policy!",
                    "Error loading policy",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The loaded policy's own subject and scope are overwritten below, so it always
            // attaches to the selected node.
            ModelPolicy newModelPolicy = new ModelPolicy(theMsg);

            iModelObject selectedObject =
                (iModelObject)currentNode_.getUserObject();

            //Get the subject information associated with the selected object.
            String policyScope = selectedObject.getScope();
            String selectedObjectName = null;
            String selectedObjectID = null;

            // Same type-based subject rules as in doPolicyAdd.
            if( selectedObject instanceof ModelDomain)
            {
            	ModelDomain theDomain = (ModelDomain) selectedObject;
            	selectedObjectName = theDomain.getName();
            	selectedObjectID = theDomain.getName();
            } else if( selectedObject instanceof ModelHost)
            {
            	ModelHost theHost = (ModelHost) selectedObject;
            	selectedObjectName = theHost.getName();
            	selectedObjectID = theHost.getIP();
            } else if( selectedObject instanceof ModelExecEnv)
            {
            	ModelExecEnv theExec = (ModelExecEnv) selectedObject;
            	selectedObjectName = "noname";
            	selectedObjectID = theExec.getName();
            } else if( selectedObject instanceof ModelAgentContainer)
            {
            	ModelAgentContainer theContainer =
                	(ModelAgentContainer) selectedObject;
            	selectedObjectName = "noname";
            	selectedObjectID = theContainer.getName();
            } else if( selectedObject instanceof ModelAgent)
            {
            	ModelAgent theAgent = (ModelAgent) selectedObject;
            	selectedObjectName = theAgent.getName();
            	selectedObjectID = theAgent.getGUID();
            }

            // Attach the loaded policy to the selected object.
            newModelPolicy.setSubjectName(selectedObjectName);
            newModelPolicy.setSubjectID(selectedObjectID);
            newModelPolicy.setScope(policyScope);

            // Unlike add and duplicate, no edit dialog is shown; the loaded policy is recorded at
            // once.
            currentPolicyList_.add(newModelPolicy);
            _addedPolicies.add(newModelPolicy);

            policyTableUpdate();
            setIsDirty( true );

        }
    }


    //=========================================================================
    //Handle a request to save a policy into a file.

    private void doPolicySave()
    {
        // currentPolicy_, the selected row's policy, is what gets written.
        iModelObject selectedObject = (iModelObject)currentNode_.getUserObject();
        System.out.println("Save policy: " + currentPolicy_);

        //Set the cursor to 'busy'
        setCursorToWait(true);

        JFileChooser fc = new JFileChooser(".");
        ExampleFileFilter filter = new ExampleFileFilter(this);
        filter.addExtension("msg");
        filter.setDescription("PolicyMsg objects");
        fc.setFileFilter(filter);

        int returnVal = fc.showSaveDialog(appletFrame_);

        // Cancel restores the cursor before returning.
        if ( returnVal != JFileChooser.APPROVE_OPTION )
        {

            //Set cursor to default and return
            setCursorToWait(false);
            return;
        }
        else
        {
            // .msg is always appended, so choosing a file named rules writes rules.msg.
            String filename = fc.getSelectedFile().getPath() + ".msg";
            System.out.println("Saving to " + filename + "....");

            // Write object
            try
            {
                ObjectOutputStream output =
                    new ObjectOutputStream(new FileOutputStream(filename));
                // Written as a PolicyMsg, the type doPolicyLoad reads back.
                output.writeObject(this.currentPolicy_.toPolicyMsg());
                output.close();
            }
            catch (Throwable t)
            {
                // Write failures only go to standard error; no dialog is shown.
                System.err.println(t);
            }

            //Set cursor to default
            setCursorToWait(false);
        }
    }


    //=========================================================================
    //Handle a request to commit policies.

    private void doCommit()
    {
        //Set the cursor to 'busy'
        setCursorToWait(true);

        //Handle the normal policies (using the 'dirty' flag for enabling/disabling the button)
        boolean pushAllOK = true;
        // Pushes run in the order added, removed, changed, and each is tried even if an earlier
        // one failed.
        if ( _addedPolicies.size() > 0 )
        {
            Vector policies =
                modelPolicyListToVectorOfMsgs(_addedPolicies);

            try
            {
                tunnelClient_.addPolicies(policies);
                // removeAll with itself as argument empties the list; this runs only after a
                // successful push, so a failed list is kept and retried on the next commit.
                _addedPolicies.removeAll(_addedPolicies);
            }
            catch (Exception e)
            {
                pushAllOK = false;
                showException("Error committing added policies", e);
            }
        }

        if ( _removedPolicies.size() > 0 )
        {
            Vector policies =
                modelPolicyListToVectorOfMsgs(_removedPolicies);

            try
            {
                tunnelClient_.removePolicies(policies);
                _removedPolicies.removeAll(_removedPolicies);
            }
            catch (Exception e)
            {
                pushAllOK = false;
                showException("Error committing removed policies", e);
            }
        }

        if ( _changedPolicies.size() > 0 )
        {
            Vector policies =
                modelPolicyListToVectorOfMsgs(_changedPolicies);

            try
            {
                tunnelClient_.changePolicies( policies );
                _changedPolicies.removeAll(_changedPolicies);
            }
            catch (Exception e)
            {
                pushAllOK = false;
                showException("Error committing changed policies", e);
            }
        }

        // The policy flag is cleared only if all three pushes succeeded. Example: add succeeds,
        // remove fails, so _addedPolicies is emptied, _removedPolicies is kept and Commit stays
        // enabled.
        if (pushAllOK){
            setIsDirty(false);
        }

        //-----------------------------------------------------------------------------------
        //Handle the conditional policies (if the conditional policy table is dirty)

        if(condDataIsDirty_) {
            // Sends the whole current set of conditional policies, not just the changes.
            Vector allCPs = condPolModel_.getConditionalPolicies();
            try {
                tunnelClient_.setConditionalPolicies(allCPs);
                setIsDirty(false, COND_POLICIES_DIRTY);
            } catch (Exception e) {
                pushAllOK = false;
                showException("Error committing conditional policies", e);
            }
        }


        // The success dialog appears only when every push, the conditional one included,
        // succeeded.
        if(pushAllOK == true) {
            JOptionPane.showMessageDialog(appletFrame_, "Successfully committed policies", "Commit Status", JOptionPane.INFORMATION_MESSAGE);
        }

        //Set the cursor to default and return
        setCursorToWait(false);
    }

    //=========================================================================
    //Convert a modelpolicylist to a vector of policymsgs.

    public static Vector modelPolicyListToVectorOfMsgs(
                                                       ModelPolicyList policyList
                                                       )
    {
        // Sized to the list; an empty list gives an empty Vector, with policies converted in
        // iteration order.
        Vector v = new Vector( policyList.size() );
        Iterator it = policyList.iterator();

        while ( it.hasNext() )
        {
            v.addElement(((ModelPolicy)it.next()).toPolicyMsg());
        }

        return v;
    }

    //=========================================================================
    //Convert a Vector of ConditionalPolicyMsg objects to a String
    public static String condPolVectToString(Vector v) {
        // Lists the policies inside each conditional policy, not its conditions. The counter
        // restarts for each entry, so entries holding 2 and 1 policies print CP#0, CP#1, CP#0.
        StringBuffer buf = new StringBuffer("CondPol: \n");
        for(int i=0; i<v.size(); i++) {
            ConditionalPolicyMsg cpm = (ConditionalPolicyMsg)v.elementAt(i);
            //Iterate over the policies
            Vector allPols = cpm.getPolicies();
            for(int j=0; j<allPols.size(); j++) {
                PolicyMsg pm = (PolicyMsg)allPols.elementAt(j);
                buf.append("  CP#" + j + ": " + pm + "\n");
            }

        }
        return buf.toString();
    }


    //=========================================================================
    //Handle a request to discard changes.

    private void doDiscard()
    {
    	debugMessage("doDiscard (refresh)...");
        //Undo any changes made to the policies since the last commit.
        if ( dataIsDirty_ == true )
        {
            // Only prompt to lose changes if we've made changes.
            Object[] options =
            {
                "OK",
                "Cancel"
            };

            // Only pending policy edits trigger the prompt; pending conditional-policy edits alone
            // do not. A value other than 0, including -1 from closing the dialog, cancels.
            int n = JOptionPane.showOptionDialog(
                        appletFrame_,
                        "Discard all policy changes since the last 'commit'?",
                        "Refresh data",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,     //do not use a custom Icon
                        options,  //the titles of buttons
                        options[0]);

            //default button title
            if ( n != 0 )     //Cancel
            {
                return;
            }
        }

        //Get the domain state again from the server
        reloadAndRepaint(false);
    }


    //=========================================================================
    // Show up in response to a DM command to reload policies.

    public void doRefresh() {
    	debugMessage("doRefresh: Got RMI command to refresh data....");
        // Unlike doDiscard this never prompts, so pending edits are dropped without warning.
        reloadAndRepaint(false);
    } //-- doRefresh --


    //=========================================================================
    private void showException(String source, Exception e) {
        // The exception's message is the dialog body and source is its title.
        JOptionPane.showMessageDialog(
            appletFrame_,
            e.getMessage(),
            source,
            JOptionPane.ERROR_MESSAGE);
    } //-- showException --


    //=========================================================================
    // Reloads state from server and repaints display.
    // Throws up dialogs on any errors, but otherwise places way quietly
    // (ie, it ISN'T guaranteed to return with the state loaded).

    private void reloadAndRepaint(boolean refreshInProgress) {
		// false is the normal refresh: after loading it selects the tree root, clears all three
		// pending lists and the policy dirty flag. true, used only from buildGUI, skips that step.
		debugMessage("reloadAndRepaint: Getting policies....");
        setCursorToWait(true);
    	if (tunnelClient_ != null) {
			Map domainStruct = null;
			Map policyMap = null;

			try {
				// A failure here or in the next fetch returns before the view is rebuilt and
				// before the pending lists are cleared, so local edits survive a failed reload.
				domainStruct = tunnelClient_.getDomainStructure();
			} catch (Exception e) {
				showException("Error getting domain structure", e);

				// Jump to cleanup code.
				setCursorToWait(false);
				return;
			}

			try {
				policyMap = tunnelClient_.getPoliciesByEntity();
			} catch (Exception e) {
				showException("Error getting policies", e);

				// Jump to cleanup code.
				setCursorToWait(false);
				return;
			}
			// The view is rebuilt before conditional policies are fetched, so a failure in that
			// fetch still leaves the new tree shown.
			updateDomainView(domainStruct, policyMap);

			// Update the conditional policies if we're in UltraLog mode.
			// but only if we don't barf getting the data
			if(modeIsCoAX_ == false){
               // A failed conditional fetch is reported but does not stop the reload.
               try {
                   Vector condPolVect = null;
                   // Get only Conditional Policies
                   condPolVect = tunnelClient_.getConditionalPolicies();
                   condPolModel_.setConditionalPolicies(condPolVect);
               } catch (Exception e) {
                   showException("Error getting conditional policies",
                       e);
               } //-- catch --
            }
       	 }

       	// If we were refreshing, turn off dirty flags, since
       	// the data in the model is now stock from the doman.
        if (!refreshInProgress) {
        	if (treeDomainView_ != null) {
        		// Selecting row 0, the domain root, fires TreeSelectionListenerForDomain, which
        		// resets currentPolicyList_ and rebuilds the table.
        		treeDomainView_.setSelectionRow(0);
        	}
        	_addedPolicies.clear();
        	_removedPolicies.clear();
        	_changedPolicies.clear();
        	setIsDirty(false);
        }
		// No done with the long task, so turn back.
        setCursorToWait(false);
    }


    //=========================================================================
    //Build the returned model and repaint the GUI.

    private void updateDomainView(Map domainStructure, Map policyTable)
    {
        // Both raw maps are printed to standard output on every reload.
        System.out.println("domainStructure:\n" + domainStructure);
        System.out.println("policyTable:\n" + policyTable);
        // Combines the structure and the per-entity policies into one domain object, which
        // createTreeModel turns into nodes.
        ModelDomain rebuiltDomain = ModelUtils.createDomain(domainStructure, policyTable);
        treeModelDomain_ = createTreeModel(rebuiltDomain);

        // The tree and its listener are created on the first reload only; later reloads just swap
        // the model.
        if (treeDomainView_ == null) {
          // Only need to perform these ops once, and make the tree the first time.
          treeDomainView_ = new JTree();

          treeViewSetStandardOptions(treeDomainView_);
          treeDomainView_.addTreeSelectionListener(
				new TreeSelectionListenerForDomain()
			);
      }
      treeDomainView_.setModel(treeModelDomain_);

      //This next line works, though the call must be made a bit later.
      expandTreeNodes( treeDomainView_,
          (SortableTreeNode)treeModelDomain_.getRoot());

    }

    //=========================================================================
    //Set up the tree for a host view.

    public void treeViewHostCreate()
    {
        debugMessage("treeViewHostCreate()...");

        // The root holds a null user object, and treeViewHostUpdate has an empty body, so this
        // tree shows only its root.
        hostRoot_ = new SortableTreeNode(this, null);
        treeModelHost_ = new DefaultTreeModel( hostRoot_ );

        treeHostView_ = new JTree( treeModelHost_ );
        treeViewSetStandardOptions(treeHostView_);
        treeHostView_.addTreeSelectionListener(
			new TreeSelectionListenerForHost()
		);

    }

    //=========================================================================
    //Update the host view for the given host (currently does nothing).

    public void treeViewHostUpdate(ModelHost host)
    {
    }

    //=================================================================================
    //Common methods for setting options on a tree (single selection and such).

    private void treeViewSetStandardOptions(JTree treeToSetOptionsFor)
    {
        // Single selection makes getLastSelectedPathComponent the one selected node, which the
        // tree listeners rely on.
        treeToSetOptionsFor.getSelectionModel().setSelectionMode
        (
            TreeSelectionModel.SINGLE_TREE_SELECTION
        );

        // A JTree shows renderer tooltips only after it is registered with the ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(treeToSetOptionsFor);
        // A Metal look-and-feel client property; other look and feels ignore it.
        treeToSetOptionsFor.putClientProperty("JTree.lineStyle", "Angled");
        treeToSetOptionsFor.setShowsRootHandles(true);
        treeToSetOptionsFor.setCellRenderer(new TreeCellRenderer() );
    }

    //=========================================================================
    //Open a tree to display all nodes.

    public static void expandTreeNodes(JTree theTree, TreeNode theNode)
    {
        //Open up the parent (theNode), then do a recursive call for each of the
        //children (if any)
        theTree.expandPath(new TreePath((
                                            (SortableTreeNode)theNode).getPath()));

        // Pre-order recursion: each node's path is expanded before its children. Expanding a
        // leaf's path has no visible effect.
        for ( int i = 0; i < theNode.getChildCount(); i++ )
        {
            expandTreeNodes(theTree, theNode.getChildAt(i));
        }
    }

    //=========================================================================
    //	Creates a deep-copy independent of our policy list so it can
    //	be compared.

    private ModelPolicyList copyPolicyList(ModelPolicyList listToCopy)
    {
        // Each element goes through ModelPolicy's copy constructor, so the new list holds separate
        // policy objects.
        ModelPolicyList returnList = new ModelPolicyList();
        Iterator it = listToCopy.iterator();

        while ( it.hasNext() )
        {
            ModelPolicy thePolicy = (ModelPolicy)it.next();
            ModelPolicy theNewPolicy = new ModelPolicy(thePolicy);
            returnList.add(theNewPolicy);
        }

        return returnList;
    }

    //=========================================================================
    // Refill the given list with the policies of the current policy list.

    private void copyBackOriginalPolicyList(ModelPolicyList listToClear)
    {
        // The list is cleared first, then refilled with the same policy objects as
        // currentPolicyList_, in its order; nothing is copied.
        listToClear.clear();
        Iterator it = currentPolicyList_.iterator();

        while ( it.hasNext() )
        {
            ModelPolicy thePolicy = (ModelPolicy) it.next();
            listToClear.add(thePolicy);
        }
    }

    //=========================================================================
    //Initializes the table used to hold conditional policies.
    //'condPolModel_' and 'condPolTable_' must both be initialized
    //as a consequence of this method being called.
    //

    private void condPolicyTableCreate()
    {
        // The model exists before the table so the table can be built on it.
        condPolModel_ = new ConditionalPolicyTableModel(this);
        condPolTable_ = new JTable(condPolModel_);
        // ConditionalPolicyTableModel does not override getColumnName, so AbstractTableModel names
        // the columns A and B; they are found by those names and relabeled.
        condPolTable_.getColumn("A").setHeaderValue("Conditions");
        condPolTable_.getColumn("B").setHeaderValue("Policies");

        //Assign a row-selection listener so we know when to enable 'edit' and 'remove'
        condPolTable_.getSelectionModel().addListSelectionListener(new ConditionalTableSelectionListener());
    }

    private void policyTableCreate()
    {

        // The JTable sees only the sorter; row indices the table reports refer to the sorter
        // model.
        TableSorter sorter = new TableSorter(new PolicyTableModel(this));
        tablePolicyInfo_ = new JTable();
        tablePolicyInfo_.setModel(sorter);
        ListSelectionModel modelListener = tablePolicyInfo_.getSelectionModel();
        modelListener.addListSelectionListener(new PolicyTableRowSelectionListener());
        // Selection is by whole rows only, matching the row listener's use of
        // getMinSelectionIndex.
        tablePolicyInfo_.setCellSelectionEnabled( false );
        tablePolicyInfo_.setRowSelectionAllowed( true );
        tablePolicyInfo_.getTableHeader().setReorderingAllowed(false);
        // Header clicks go to the sorter's mouse listener for sorting; column reordering is off,
        // so clicks only sort.
        sorter.addMouseListenerToHeaderInTable(tablePolicyInfo_);
        tablePolicyInfo_.setRowSelectionAllowed( true );
        tablePolicyInfo_.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        //Create a model listener which will run the doPolicyEdit method
        //as if the user had selected -> Edit -> one
        tablePolicyInfo_.addMouseListener(
        	new MouseAdapter()
    		{
        		public void mouseClicked( MouseEvent e )
        		{
        			// A second click within the system's multi-click interval reports a click
        			// count of 2.
        			if ( e.getClickCount() == 2 )
            			doPolicyTableDoubleClick();
        		}
    		}
		);

        // Give the table some beefier presets.
        policyTableSetColumnWidths();

    }

    //Handles a double-click reaction in the policy table.

    final void doPolicyTableDoubleClick()
    {
        // A double-click behaves exactly like pressing Edit.
        doPolicyEdit();
    }

    //=========================================================================
    //Update the GUI for the newly selected policy.

    public void updatePolicyPane(SortableTreeNode currentNode)
    {
        //Get the object from the supplied node
        ModelObject mo = null;

        try
        {
            // Any user object that is not a ModelObject leaves the general-information panel
            // unchanged.
            mo = (ModelObject) currentNode.getUserObject();
        }
        catch (ClassCastException castErr)
        {
            // No message, just return.
            return;
        }

        updateGeneralInfoFields(mo);
    }


    //=========================================================================
    //Fill in the General Information panel with data.

    public void updateGeneralInfoFields(iModelObject theObject)
    {
        // Example: a host named h1 in domain view gives the title "  Policies applicable to Host
        // 'h1'  ", since the closing quote is added below.
        String title = "  Policies applicable to ";
        //Update the fields on the right side with basic object info
        labelData1_.setText(theObject.getScope());

        if(theObject instanceof ModelDomain) {
            labelData0_.setText(theObject.getName());
            labelTitle2_.setText(" ");
            labelData2_.setText(" ");
            labelTitle3_.setText("");
            labelData3_.setText("");
            labelTitle4_.setText("");
            labelData4_.setText("");
            title += "Domain '" + theObject.getName();

        } else if(theObject instanceof ModelHost) {

            labelData0_.setText(theObject.getName());
            ModelHost theHost = (ModelHost) theObject;
            labelTitle2_.setText("IP:");
            labelData2_.setText(theHost.getIP());
            labelTitle3_.setText("MAC:");
            labelData3_.setText(theHost.getMAC());
            labelTitle4_.setText( "OS:");
            labelData4_.setText(theHost.getOS());
            title += "Host '" + theObject.getName();

        }
        else if(theObject instanceof ModelExecEnv)
        {

            labelData0_.setText(theObject.getName());
            ModelExecEnv theExec = (ModelExecEnv) theObject;
            labelTitle2_.setText("Guard IDs:");
            labelData2_.setText(
                listOfStringsToString(theExec.getGuardIDs())
                               );

            labelTitle3_.setText("");
            labelData3_.setText("");
            labelTitle4_.setText("");
            labelData4_.setText("");
            title += "ExecEnv '" + theObject.getName();

        } else if(theObject instanceof ModelAgentContainer)
        {

            labelData0_.setText(theObject.getName());
            ModelAgentContainer theContainer =
                (ModelAgentContainer) theObject;
            labelTitle2_.setText("Guard IDs:");
            labelData2_.setText(
                listOfStringsToString(theContainer.getGuardIDs())
                               );
            labelTitle3_.setText("");
            labelData3_.setText("");
            labelTitle4_.setText("");
            labelData4_.setText("");
            title += "Agent container '" + theObject.getName();

        } else if(theObject instanceof ModelAgent)
        {

            labelData0_.setText(theObject.getName());
            ModelAgent theAgent = (ModelAgent) theObject;
            labelTitle2_.setText("ID:");
            labelData2_.setText(theAgent.getGUID());
            labelTitle3_.setText("Guard IDs:");
            labelData3_.setText(
                listOfStringsToString(theAgent.getGuardIDs())
                               );
            labelTitle4_.setText("");
            labelData4_.setText("");
            title += "Agent '" + theObject.getName();
        }

        // In host view the title is replaced by a notice instead of naming the object.
        if (isDomainView_)
            setPolicyInfoPanelTitle(title  + "'  ");
        else
            setPolicyInfoPanelTitle("  (Policy information is not " +
                                    "available in Host view)  ");
    }

    //=========================================================================
    //Utility to flatten a list of Strings to a single String.

    public static String listOfStringsToString( List theList )
    {
        // Joins elements with commas: [g1, g2] gives "g1, g2", an empty list gives an empty string
        // and a null list gives the text null. Elements are cast to String.
        String retStr = "";
        if (theList != null) {
          for ( Iterator it = theList.iterator(); it.hasNext(); )
          {
            retStr += (String) it.next();

            if ( it.hasNext() )
            {
                retStr += ", ";
            }
          }
        }
        else
            retStr = "null";
        return retStr;
    }

    //=========================================================================
    //Rebuild the policy table for the currently selected node.

    public void policyTableUpdate()
    {
        // Nothing to show until a tree node has been selected.
        if ( currentNode_ == null )
        {
            return;
        }
        policyTableUpdate(currentNode_);
    }

    //=========================================================================
    //Fill the policy table with the policies of the given node and of all
    //its ancestors, each tagged with the level it is defined at.

    public void policyTableUpdate(SortableTreeNode theNode)
    {
        // Replaced before filling; PolicyTableModel reads the new Vector on its next call.
        tableData_ = new Vector();
        DefaultMutableTreeNode node = theNode;

        while ( true )
        {
            // Each row is tagged with the scope of the node it came from; enablePolicyDescArea
            // compares this tag with the selected node's scope to allow edits.
            String level = ((iModelObject) node.getUserObject()).getScope();
            Iterator it = ((iModelObject) node.getUserObject()).getPolicies().iterator();

            while ( it.hasNext() )
            {
                Object[] rowData = new Object[4];
                ModelPolicy thePolicy = (ModelPolicy) it.next();
                rowData[POLICY_TABLE_COLUMN_POLICY] = thePolicy;
                rowData[POLICY_TABLE_COLUMN_LEVEL] = level;
                rowData[POLICY_TABLE_COLUMN_INFORCE] = Boolean.valueOf(thePolicy.isInForce());
                rowData[POLICY_TABLE_COLUMN_ATTRIBS] = thePolicy.selectedAttributesString();
                tableData_.addElement(rowData);
            }

            // Walking stops at the root. Example: for an agent node, rows come from the agent,
            // then its container, exec env, host and domain, before the sorter reorders them.
            if ( node.isRoot() )
            {
                TableSorter sorter = (TableSorter) tablePolicyInfo_.getModel();
                // A TableModelEvent built from only its source means all rows changed, so the
                // sorter and the table rebuild their view.
                sorter.tableChanged(new TableModelEvent(sorter));
                policyTableSetColumnWidths();
                return;
            }

            node = (SortableTreeNode) node.getParent();
        }
    }

    //=========================================================================
    //Set the preferred column widths and renderers of the policy table.

    private void policyTableSetColumnWidths()
    {
        // Preferred widths are applied again after each rebuild.
        tablePolicyInfo_.getColumnModel().getColumn(POLICY_TABLE_COLUMN_POLICY)
            .setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_POLICY);
        tablePolicyInfo_.getColumnModel().getColumn(POLICY_TABLE_COLUMN_LEVEL)
            .setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_LEVEL);
        tablePolicyInfo_.getColumnModel().getColumn(POLICY_TABLE_COLUMN_INFORCE)
            .setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_INFORCE);
        tablePolicyInfo_.getColumnModel().getColumn(POLICY_TABLE_COLUMN_ATTRIBS)
            .setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_ATTRIBS);

        // One plain renderer for all four columns, so the In force? Boolean is shown as its text,
        // not as a checkbox.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        tablePolicyInfo_.getColumn("Policy").setCellRenderer(renderer);
        tablePolicyInfo_.getColumn("Level").setCellRenderer(renderer);
        tablePolicyInfo_.getColumn("In force?").setCellRenderer(renderer);
        tablePolicyInfo_.getColumn("Attributes").setCellRenderer(renderer);
    }


    //=========================================================================
    //Private class used to represent nodes in a tree.  Will be sorted
    //alphabetically in the tree.

    private static class SortableTreeNode extends DefaultMutableTreeNode
    {
        /**
         * Inserts the child before the first sibling it compares less than, keeping the children
         * sorted. Example: children b and d, adding c: c is greater than b and less than d, so it
         * goes in at index 1. A child equal to existing siblings goes after them.
         */
        public void add(SortableTreeNode newChild)
        {
            int n = getChildCount();
            Comparable newData = (Comparable) newChild.getUserObject();

            for ( int i = 0; i < n; i++ )
            {
                // What order do they go in?
                Comparable currentData
                    = (Comparable) ((SortableTreeNode) getChildAt(i))
                    .getUserObject();
                // User objects must be Comparable with each other, as the casts above require.
                int compare = newData.compareTo(currentData);

                if ( compare < 0 )
                {
                    // Listing before current.
                    super.insert(newChild, i);
                    return; // Done.
                }
            }

            // If we get here then the node goes in the last position.
            super.add(newChild);
        }

        public void insert(SortableTreeNode newChild, int pos)
        {
            // The position passed in only holds until sort() reorders the children.
            super.insert(newChild, pos);
            sort();
        }

        public void remove()
        {
            SortableTreeNode parent = (SortableTreeNode) getParent();
            // Removing a child keeps the remaining siblings in order, so no re-sort is needed.
            super.removeFromParent();
            // No need to resort at this point.
        }

        public void sort()
        {
            // Exchange sort over the children, O(n²) compareTo calls; after each swap the loop
            // reads children at i and j afresh.
            int sortedTo = getChildCount() - 1;

            for ( int i = 0; i < sortedTo; i++ )
            {
                for ( int j = i+1; j <= sortedTo; j++ )
                {
                    SortableTreeNode leftChild
                        = (SortableTreeNode) getChildAt(i);
                    SortableTreeNode rightChild
                        = (SortableTreeNode) getChildAt(j);
                    Comparable leftData
                        = (Comparable) leftChild.getUserObject();
                    Comparable rightData
                        = (Comparable) rightChild.getUserObject();

                    // Swap trace for children c and a, i=0, j=1: removing c leaves a; removing a
                    // leaves none; inserting a at 0 and then c at 1 gives a, c.
                    if (leftData.compareTo(rightData) > 0)
                    {
                        // Swap 'em.
                        super.remove(leftChild);
                        super.remove(rightChild);
                        super.insert(rightChild, i);
                        super.insert(leftChild, j);
                    }
                }
            }
        }

        // Link to the containing applet, so we can find its datastructures.
        final private KPATApplet applet;
        /**
         * The class is static, so it keeps an explicit reference to the applet.
         */
        public SortableTreeNode(KPATApplet _applet, Object userObject)
        {
            super(userObject);
            applet = _applet;
        }
    }

    //=========================================================================
    //listener for detecting changes in selected tab.

    private class TabChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            // Selection index 0 is the domain tab, per TAB_PANE_DOMAIN_VIEW.
            int index = tabPaneTreeView_.getSelectedIndex();
            isDomainView_ = (index == TAB_PANE_DOMAIN_VIEW);
            if ( isDomainView_ )
            {
                // Reselecting in the tree fires its selection listener, which refreshes the
                // right-hand panel for the view just chosen.
                treeDomainView_.setSelectionInterval( 0, 1 );
                showPolicyDescriptionArea(true);
            }
            else
            {
                // Requires currentNode_ to hold a ModelHost; any other user object throws
                // ClassCastException here.
                treeViewHostUpdate((ModelHost)
                                   currentNode_.getUserObject());
                treeHostView_.setSelectionInterval( 0, 1 );
                showPolicyDescriptionArea(false);
            }
        }
    }


    //=========================================================================
    private class TreeSelectionListenerForHost implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            // null when the selection was cleared; nothing is updated then.
            SortableTreeNode currentNode
                = (SortableTreeNode) treeHostView_.getLastSelectedPathComponent();
            if ( currentNode == null )
            {
                return;
            }
            currentNode_ = currentNode;

            // The domain view can only be enabled from a domain node.
            tabPaneTreeView_.setEnabledAt( TAB_PANE_DOMAIN_VIEW, false);

            // The domain tab is re-enabled only while a domain node is selected in the host tree.
            if (currentNode.getUserObject() instanceof ModelDomain) {
                tabPaneTreeView_.setEnabledAt( TAB_PANE_DOMAIN_VIEW, true);
            }

            // Update the rest of the panel.
            updatePolicyPane(currentNode);

        }

    }

    //=========================================================================
    private class TreeSelectionListenerForDomain implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            SortableTreeNode currentNode
                = (SortableTreeNode) treeDomainView_.getLastSelectedPathComponent();

            if ( currentNode == null )
            {
                return;
            }

            currentNode_ = currentNode;

            // Can only update host view if current node is a domain.
            tabPaneTreeView_.setEnabledAt( TAB_PANE_HOST_VIEW, false);

            ModelObject currentObject =
                (ModelObject)currentNode.getUserObject();

            // Only the domain tree updates this list, so edits always apply to the selected
            // domain-tree object.
            currentPolicyList_ = currentObject.getPolicies();

            // Any domain-tree selection enables adding and loading policies.
            enableGovernableControls(true);

            // Rebuild the policy list and table
            policyTableUpdate(currentNode);

            // We've just changed policies, so nothing is selected yet.
            enablePolicyDescArea(false);

            // with everything over and done.. update the General fields
            updatePolicyPane(currentNode);
        } // valueChanged()
    }

    //=========================================================================
    //Listener for the policy table.  Used to get the policy description
    //associated with the selected row and enable/disable buttons.

    private class PolicyTableRowSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent event)
        {
            // A selection change can arrive in stages (deselecting the previous
            // row, then selecting the new one), so act only on the final one.
            if (event.getValueIsAdjusting())
                return;

            // With single selection, the minimum index is the one selected row, or -1.
            ListSelectionModel lsm = (ListSelectionModel) event.getSource();

            // Get the selected row's info.
            selectedRow_ = lsm.getMinSelectionIndex();

            // -1 arrives when the table is cleared or its rows are replaced.
            if ( selectedRow_ == -1 )
            {
                // Nothing is selected, lights to half-brightness.
                enablePolicyDescArea(false);
                return;
            }

            // If reading the row fails, the buttons keep their previous state.
            if ( updateSelectedPolicyDescription() )
                enablePolicyDescArea(true);
        }
    }

    //=========================================================================
    //Disable and enable policy buttons as appropriate.

    private void showPolicyDescriptionArea(boolean show)
    {
        // Called by TabChangeListener with true for domain view and false for host view.
        debugMessage("showPolicyDescriptionArea " + show);

        // The policy area is only shown in domain view.
        scrollPanePolicyDesc_.setVisible(show);
        labelPolicyDescription_.setVisible(show);
        scrollPanePolicyTable_.setVisible(show);
        buttonEditPolicy_.setVisible(show);
        buttonRemovePolicy_.setVisible(show);
        buttonNewPolicy_.setVisible(show);
        buttonDupPolicy_.setVisible(show);
        buttonLoadPolicy_.setVisible(show);
        buttonSavePolicy_.setVisible(show);

        // Clearing the text keeps a stale description from showing when returning to domain view.
        if (!show) {
            // reset to no policy selected
            this.textAreaPolicyDesc_.setText("");
        }
    }

    private void enableGovernableControls(boolean enabled)
    {
        // The table is hidden, not just disabled, until a domain node is selected.
        scrollPanePolicyTable_.setEnabled(enabled);
        tablePolicyInfo_.setVisible(enabled);
        buttonNewPolicy_.setEnabled(enabled);
        buttonLoadPolicy_.setEnabled(enabled);
        if (enabled) {
          buttonNewPolicy_.setToolTipText(
            " Create a policy for the selected object ");
          buttonLoadPolicy_.setToolTipText(
            " Load a policy for the selected object ");
        }
        else {
          buttonNewPolicy_.setToolTipText(
            " (You can't create policies for the selected object) ");
          buttonLoadPolicy_.setToolTipText(
            " (You can't load policies for the selected object) ");
        }
    } // enableGovernableControls()

    //=========================================================================
    //Define if data is dirty.

    public void setIsDirty(boolean dirty)
    {
        setIsDirty(dirty, POLICIES_DIRTY);
    }

    public void setIsDirty(boolean dirty, int whichDirty)
    {
        // Any value other than POLICIES_DIRTY selects the conditional flag.
        if(whichDirty == POLICIES_DIRTY) {
            dataIsDirty_ = dirty;
        } else {
            condDataIsDirty_ = dirty;
        }
        // Example: policy edits committed but conditional edits pending, so Commit stays enabled.
        buttonCommit_.setEnabled((dataIsDirty_ || condDataIsDirty_));
        if (buttonCommit_.isEnabled()) {
            buttonCommit_.setToolTipText(
                " Commit the changes to the policies ");
        }
        else {
            buttonCommit_.setToolTipText(
                " (No changes have been made "
                + "since the last commit) ");
        }
    }

    //Enable and disable GUI items which need a selection in the table.

    private void enablePolicyDescArea(boolean enabled)
    {
        // Precondition for true: currentNode_ is set and selectedRow_ is a valid row, as
        // PolicyTableRowSelectionListener guarantees before calling.
        scrollPanePolicyDesc_.setEnabled(enabled);
        textAreaPolicyDesc_.setVisible(enabled);
        buttonDupPolicy_.setEnabled(enabled);

        if (enabled) {
          buttonDupPolicy_.setToolTipText(" Duplicate the selected policy ");
          boolean allowEdit = false;
          String domainName
           = ((iModelObject)currentNode_.getUserObject()).getScope();
          String givenName = (String)tablePolicyInfo_.getValueAt( selectedRow_, 1 );
          // Only a policy whose level tag equals the selected node's scope, meaning one defined at
          // this level, may be removed, edited or saved; inherited rows are read-only here.
          allowEdit = domainName.equals(givenName);
          buttonRemovePolicy_.setEnabled( allowEdit );
          buttonEditPolicy_.setEnabled( allowEdit );
          buttonSavePolicy_.setEnabled( allowEdit );
          if(allowEdit) {
            buttonRemovePolicy_.setToolTipText( " Remove the selected policy ");
            buttonEditPolicy_.setToolTipText( " Edit the selected policy ");
            buttonSavePolicy_.setToolTipText( " Save the selected policy ");
          } else {
            // Example: for a row tagged Agent, Edit's tooltip reads " (This is an Agent-level
            // policy; edit it from the Agent it's defined in.) ".
            String middleSection = " (This is a";
            // 'an' before 'Agent'.
            if("Agent".equals(givenName)) {
              middleSection += "n";
            }
            middleSection += " " + givenName + "-level policy; ";
            String endSection = " it from the " + givenName + " it's defined in.) ";
            buttonRemovePolicy_.setToolTipText( middleSection + "delete" + endSection);
            buttonEditPolicy_.setToolTipText( middleSection + "edit" + endSection);
            buttonSavePolicy_.setToolTipText( middleSection + "save" + endSection);
          }
        } else {
            textAreaPolicyDesc_.setText("");
            buttonRemovePolicy_.setEnabled( enabled );
            buttonEditPolicy_.setEnabled( enabled );
            buttonSavePolicy_.setEnabled( enabled );
            String disabledTip = " (No policy is selected) ";
            buttonEditPolicy_.setToolTipText( disabledTip );
            buttonRemovePolicy_.setToolTipText( disabledTip );
            buttonDupPolicy_.setToolTipText( disabledTip );
            buttonSavePolicy_.setToolTipText( disabledTip );
        }
    } // enablePolicyDescArea()


    //=========================================================================
    //Get the policy for the given row in the table and show the description.

    private boolean updateSelectedPolicyDescription()
    {
        boolean good = true;

        try
        {
            // Reads through the table's sorter model, so selectedRow_ is resolved in the same row
            // space the selection listener reported.
            currentPolicy_ =
                (ModelPolicy)tablePolicyInfo_
                    .getValueAt( selectedRow_, 0 );
            //Show the description of the selected policy
            textAreaPolicyDesc_
                .setText( currentPolicy_.getDescription() );

            debugMessage("updateSelectedPolicyDescription: "
                + currentPolicy_.getDescription());
        }
        catch (Exception e)
        {
            // Failure makes the method return false, which leaves the description area and buttons
            // as they were.
            System.err.println(
                "ERROR! You're rearranged the table again, haven't you?");
            good = false;
        } //-- catch --

        return good;
    }


    //=========================================================================
    //Messages.

    private void debugMessage(String msg)
    {
        // Prints only when debug_ is true; it is false by default.
        if (debug_) System.out.println(msg);
    }

    // Part of the KPATRMI implementation....
    public void notifyUser(String message) throws RemoteException {
        // The dialog is modal, so this call blocks its caller until the user dismisses it.
        JOptionPane.showMessageDialog(
            null, // Use default parent if we're an applet.
            message,
            "Policy change message",
            JOptionPane.INFORMATION_MESSAGE);
    } // -- notifyUser --


    //=========================================================================
    //Cursor for waiting.

    private void setCursorToWait(boolean waiting)
    {
        if (waiting)
        {
            // Set on the content pane; every caller that sets the wait cursor resets it on each
            // return path.
            this.getContentPane().setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else
        {
            this.getContentPane().setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    //=========================================================================
    //This class manages the modeling of agent states for a JTable.

    private static class PolicyTableModel extends AbstractTableModel
    {
    	// Used to get at mother outer class ;p
    	final private KPATApplet applet;
        /**
         * Header text comes from POLICY_TABLE_COLUMN_NAMES by position.
         */
        public String getColumnName(int col)
        {
            return POLICY_TABLE_COLUMN_NAMES[col];
        }

        public int getRowCount()
        {
            // Reads the applet's current Vector on every call, so replacing tableData_ needs only
            // a change event.
            return (applet.tableData_ != null ? applet.tableData_.size() : 0);
        }

        public int getColumnCount()
        {
            return POLICY_TABLE_COLUMN_NAMES.length;
        }

        public Object getValueAt(int row, int col)
        {
            if (applet.tableData_ == null)
            {
                return null;
            }

            // Each row is an Object[4] laid out by the POLICY_TABLE_COLUMN_* indices.
            Object[] rowData = (Object[]) applet.tableData_.elementAt(row);

            return rowData[col];
        }

        public boolean isCellEditable(int row, int col)
        {
            // No cell is editable, so JTable's editing never calls setValueAt.
            return false;
        }

		public PolicyTableModel (KPATApplet _po) {
			applet = _po;
		}

		public void setValueAt(Object value, int row, int col)
		{
    		// Stores nothing; rows change only through policyTableUpdate.
    		fireTableCellUpdated(row, col);
		}

    }

    //=========================================================================
    //This class manages the modeling of conditional policy states for a JTable.
    private static class ConditionalPolicyTableModel extends AbstractTableModel
    {
        // Used to get at mother outer class ;p
    	final private KPATApplet applet;

		/**
		 * ConditionalPolicyMsg entries in display order; a view row index maps straight to an
		 * index here.
		 */
		private Vector _cPolicies;

        public int getRowCount()
        {
            return _cPolicies.size();
        }

        public int getColumnCount()
        {
            // Column 0 shows conditions and column 1 policy names.
            return 2;
        }

        public Object getValueAt(int row, int col)
        {
            ConditionalPolicyMsg cpMsg = (ConditionalPolicyMsg)_cPolicies.elementAt(row);

            // Conditions are joined with " && ": conditions c1 and c2 give "c1 && c2" from their
            // toString. Policies are joined by name with ", ", so p and q give "p, q".
            if(col == 0) {
                //The 'condition' column -- should contain a string with all the triggers
                Vector allConds = cpMsg.getTriggerConditions();
                String condStr = "";
                for(int i=0; i<allConds.size(); i++) {
                    TriggerCondition cond = (TriggerCondition)allConds.elementAt(i);
                    condStr += cond.toString();
                    if(i+1 < allConds.size()) {
                        condStr += " && ";
                    }
                }
                return condStr;
            } else {
                //The 'policy' column -- should contain a string with all of the policies
                Vector allPolicies = cpMsg.getPolicies();
                String polStr = "";
                for(int i=0; i<allPolicies.size(); i++) {
                    String polName = ((PolicyMsg)allPolicies.elementAt(i)).getName();
                    polStr += polName;
                    if(i+1 < allPolicies.size()) {
                        polStr += ", ";
                    }
                }
                return polStr;
            }
        }

        public ConditionalPolicyMsg getConditionalPolicyForRow(int row) {
          // Returns the stored message itself; the Edit handler hands it to the dialog and then
          // replaces it with a new one.
          return (ConditionalPolicyMsg)_cPolicies.elementAt(row);
        }

        public void addConditionalPolicy(ConditionalPolicyMsg newCpm) {
            _cPolicies.addElement(newCpm);
            fireTableDataChanged();

            // Stretch to fit.
            Dimension d = this.applet.condPolTable_.getSize();
            // Preferred height is row height times row count; at JTable's default 16-pixel rows, 3
            // entries give 48 pixels.
            d.height = this.applet.condPolTable_.getRowHeight() * _cPolicies.size();
            this.applet.condPolTable_.setPreferredSize(d);
        }

        public void removeConditionalPolicyAtRow(int row) {
            _cPolicies.removeElementAt(row);
            fireTableDataChanged();

            // Shrink to fit.
            Dimension d = this.applet.condPolTable_.getSize();
            // Same sizing as when adding, applied after the row is removed.
            d.height = this.applet.condPolTable_.getRowHeight() * _cPolicies.size();
            this.applet.condPolTable_.setPreferredSize(d);
        }

        public void replaceConditionalPolicyAtRow(int row, ConditionalPolicyMsg newCpm) {
            _cPolicies.setElementAt(newCpm, row);
            // Row count is unchanged, so no resize is needed.
            fireTableDataChanged();
        }

        public void setConditionalPolicies(Vector newCPols) {
            // Keeps the given Vector itself, so later add, remove and replace calls change that
            // object and doCommit sends it back.
            _cPolicies = newCPols;
            fireTableDataChanged();
        }

        public Vector getConditionalPolicies() {
            // Returns the live Vector, not a copy.
            return _cPolicies;
        }

        public ConditionalPolicyTableModel(KPATApplet _po) {
            applet = _po;
            //Initially the list will be empty
            _cPolicies = new Vector();
        }

    } // end of ConditionalPolicyTableModel

    //=========================================================================
    //Listener for the table containing the conditions under which policies should
    //be asserted (for UltraLog only).

    private class ConditionalTableSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent event)
        {
            ListSelectionModel source =
                (ListSelectionModel)event.getSource();

            // Acts on every event, adjusting or not; buttons follow whether anything is selected.
            if(source.isSelectionEmpty()) {
                //Have selected nothing -- turn off the 'edit' and 'remove' buttons
                buttonEditCondPol_.setEnabled(false);
                buttonRemoveCondPol_.setEnabled(false);
            } else {
                //Have selected -- turn buttons on
                buttonEditCondPol_.setEnabled(true);
                buttonRemoveCondPol_.setEnabled(true);
            }
        }
    }

    //=========================================================================
    // File filter used by the policy load/save file choosers.

    public static class ExampleFileFilter extends FileFilter
    {

        private String TYPE_UNKNOWN = "Type Unknown";
        private String HIDDEN_FILE = "Hidden File";
        /**
         * Keys are lower-cased extensions; the value is the filter itself, since only a key's
         * presence matters.
         */
        private Hashtable filters = null;
        private String description = null;
        private String fullDescription = null;
        private boolean useExtensionsInDescription = true;
        final private KPATApplet applet;

        public ExampleFileFilter(KPATApplet _applet)
        {
            this.applet = _applet;
            this.filters = new Hashtable();
        }

        public ExampleFileFilter(KPATApplet _applet, String extension)
        {
            this(_applet, extension, null);
        }

        public ExampleFileFilter(KPATApplet _applet, String extension, String description)
        {
            this(_applet);
            // The convenience constructors all start from the single-argument one, which creates
            // the table.
            if (extension != null) this.addExtension(extension);
            if (description != null) this.setDescription(description);
        }

        public ExampleFileFilter(KPATApplet _applet, String[] filters)
        {
            this(_applet, filters, null);
        }

        public ExampleFileFilter(KPATApplet _applet, String[] filters, String description)
        {
            this(_applet);
            for (int i = 0; i < filters.length; i++)
            {
                // add filters one by one
                this.addExtension(filters[i]);
            }

            if (description != null) this.setDescription(description);
        }

        public boolean accept(File f)
        {
            if (f != null)
            {
                if (f.isDirectory())
                {
                    // Directories always pass so the user can navigate.
                    return true;
                }
                String extension = getExtension(f);

                // getExtension lower-cases, so x.MSG matches the msg entry.
                if ((extension != null) && (this.filters.get(getExtension(f))
                                            != null)) return true;
            }

            return false;
        }

        public String getExtension(File f)
        {
            if (f != null)
            {
                String filename = f.getName();
                // The last dot must be neither the first nor the last character: .profile and a.
                // give null, archive.tar.MSG gives msg.
                int i = filename.lastIndexOf('.');

                if (i > 0 && i < filename.length() - 1) return filename
                                                              .substring(i + 1).toLowerCase();
            }

            return null;
        }

        public void addExtension(String extension)
        {
            if (this.filters == null) this.filters = new Hashtable(5);

            // Adding an extension drops the cached description so it is rebuilt with the new list.
            this.filters.put(extension.toLowerCase(), this);
            this.fullDescription = null;
        }

        public String getDescription()
        {
            // Built lazily and cached in fullDescription until addExtension, setDescription or
            // setExtensionListInDescription clears it.
            if (this.fullDescription == null)
            {
                if ((this.description == null)
                        || isExtensionListInDescription()
                )
                {
                    // Example: description PolicyMsg objects with extension msg gives "PolicyMsg
                    // objects (.msg)".
                    this.fullDescription = (this.description == null) ? "("
                                           : this.description + " (";
                    // build the description from the extension list
                    Enumeration keys = this.filters.keys();

                    if (keys != null)
                    {
                        // Hashtable key order is not defined, so with several extensions the
                        // listed order may vary.
                        this.fullDescription += ("." + (String) keys
                                                 .nextElement());

                        while (keys.hasMoreElements())
                        {
                            this.fullDescription += (", ." + (String) keys
                                                     .nextElement());
                        }
                    }

                    this.fullDescription += ")";
                }
                else
                {
                    // With the extension list switched off and a description set, the description
                    // is used as is.
                    this.fullDescription = this.description;
                }
            }

            return (this.fullDescription);
        }

        public void setDescription(String description)
        {
            this.description = description;
            // Clearing the cache makes the next getDescription rebuild the text.
            this.fullDescription = null;
        }

        public void setExtensionListInDescription(boolean b)
        {
            useExtensionsInDescription = b;
            // Clearing the cache makes the change show on the next getDescription.
            fullDescription = null;
        }

        public boolean isExtensionListInDescription()
        {
            return useExtensionsInDescription;
        }
    } //-- ExampleFileFilter --
} //-- KPATApplet --
