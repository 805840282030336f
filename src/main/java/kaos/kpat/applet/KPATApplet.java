/*
 * Main window of the policy administration tool. It connects a TunnelClient to a directory service
 * servlet, logs the user in, loads templates, domains and policies, then builds a tabbed pane of
 * TabPanel classes made by reflection and filtered by the user's account. The applet is the shared
 * model for those tabs: they read domains, actor classes and policies through its getters and
 * report edits through addPolicy, changePolicy and the set methods, which stay in pending maps
 * until a commit. Listeners the tabs register are told, on the Swing event thread, when data is
 * reloaded. An observer on the directory service triggers those reloads.
 */
package kaos.kpat.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.authentication.KAoSAuthenticationObject;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SubjectMsg;
import kaos.kpat.gui.hypertext.HTProperty;
import kaos.kpat.gui.hypertext.HTPropertyEditor;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelActorClassList;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainerList;
import kaos.kpat.models.ModelAgentList;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelExecEnvList;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelHostList;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateFactoryImpl;
import kaos.kpat.policyTemplates.WizardPolicyTemplate;
import kaos.kpat.tabs.EditPolicyTab;
import kaos.kpat.tabs.EditTemplateTab;
import kaos.kpat.tabs.TabPanel;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.policy.testAgent.CheckPermissionPanel;

/**
 * KPAT ][ : the policy administration tool. Connects through the tunnel servlet to a
 * directory service, logs the user in, and hosts the tabs the user may see. It holds the
 * domains, actor classes and policies read from the directory service, tells the tabs of
 * changes, and commits the policies the tabs add, change and remove.
 */
public class KPATApplet extends JApplet implements CheckPermissionPanel.PolicyViewer {

    /** The servlet URL used when none is given (the tunnel servlet the directory service hosts). */
    public static final String DEFAULT_SERVLET_URL = "http://127.0.0.1:8080/kpat";

    /**
     * Initial applet size. getPreferredSize returns the current size, so this is also the
     * preferred size until the applet is resized.
     */
    private static int INITIAL_WINDOW_WIDTH = 1000;
    private static int INITIAL_WINDOW_HEIGHT = 750;

    /** The tabs KPAT knows, in the order they are shown. */
    private static final String[] KNOWN_TABS = {
        "kaos.kpat.tabs.DomainViewTab",
        "kaos.kpat.tabs.ActorClassTab",
        "kaos.kpat.tabs.PoliciesTab",
        "kaos.kpat.tabs.TemplatesTab",
        "kaos.kpat.tabs.DefinedTemplatesTab",
        "kaos.kpat.tabs.OntologyViewTab",
        "kaos.kpat.tabs.OntologyQueryTab",
        "kaos.kpat.tabs.NewQueryTab",
        "kaos.kpat.tabs.GuardManagerTab",
        "kaos.kpat.tabs.DisclosureTab",
        "kaos.kpat.tabs.UserAdministrationTab",
        "kaos.kpat.tabs.ConfigurationTab"
    };

    /**
     * Static so the static isActorClass can reach it. connect sets it, and connectToNewDS replaces
     * it only after the new connection succeeds.
     */
    static TunnelClient _tunnelClient;

    /**
     * Parent of most dialogs here, set from outside through setAppletFrame. While it is null,
     * JOptionPane uses its default frame.
     */
    private static JFrame _appletFrame;

    private static Logger _logger = Logger.getLogger(KPATApplet.class.getName());

    /**
     * Stored by setArgs; only element 0, the servlet URL, is read.
     */
    private String[] _args = new String[0];
    private String _servletURL = DEFAULT_SERVLET_URL;
    /**
     * Set by login: the accepted user name and that user's KAoSAuthenticationObject, which may be
     * null. isTabAllowed and loadTemplates read its privilege and lists.
     */
    private String _userid;
    private KAoSAuthenticationObject _user;
    private JFrame _currentFrame;

    private JTabbedPane _tabbedPane;
    private JMenu _tabsMenu;
    /**
     * Shared with every ButtonTabComponent this class creates.
     */
    private HashSet _openTabs = new HashSet();
    /** every tab made so far, by its name */
    private Map<String, TabPanel> _tabs = new LinkedHashMap<String, TabPanel>();

    /**
     * Listeners registered by tabs and trees. The fire methods call them from a copy of the list.
     */
    private Vector<PolicyListener> _policyListeners = new Vector<PolicyListener>();
    private Vector<DomainListener> _domainListeners = new Vector<DomainListener>();
    private Vector<RefreshListener> _refreshListeners = new Vector<RefreshListener>();
    private Vector<OntologyListener> _ontologyListeners = new Vector<OntologyListener>();

    /**
     * Current data, replaced as a whole by each reload rather than edited in place; _policySets is
     * keyed by set id.
     */
    private ModelDomainList _rootDomains = new ModelDomainList();
    private ModelPolicyList _policies = new ModelPolicyList();
    private Map<String, ModelPolicySet> _policySets = new Hashtable<String, ModelPolicySet>();
    /**
     * Null until getAllActorClasses first runs, and reset to null by reloadAll so the next call
     * reads the classes again. _actorClassTable caches ModelActorClass objects by URI.
     */
    private ModelActorClassList _actorClasses;
    private Map<String, ModelActorClass> _actorClassTable = new Hashtable<String, ModelActorClass>();

    /** policies and sets changed here and not yet committed, by id */
    private Map<String, ModelPolicy> _addedPolicies = new LinkedHashMap<String, ModelPolicy>();
    /**
     * An id stays in _addedPolicies through later changes, so an uncommitted new policy is
     * committed as an add carrying its latest version.
     */
    private Map<String, ModelPolicy> _changedPolicies = new LinkedHashMap<String, ModelPolicy>();
    private Map<String, ModelPolicySet> _addedPolicySets = new LinkedHashMap<String, ModelPolicySet>();
    private Map<String, ModelPolicySet> _changedPolicySets = new LinkedHashMap<String, ModelPolicySet>();

    /**
     * Holds the two built-in templates plus the defined templates loadTemplates lets this user
     * see.
     */
    private PolicyTemplateFactoryImpl _templateFactory = new PolicyTemplateFactoryImpl();
    private String _defaultTemplateName = HypertextPolicyTemplate.NAME;

    public KPATApplet() {
    }

    // ------------------------------------------------------------ start and stop

    /**
     * argv[0]: the URL of the tunnel servlet (default DEFAULT_SERVLET_URL).
     */
    public void setArgs(String[] args) {
        _args = args;
        // A null or empty array keeps the current URL.
        if (args != null && args.length > 0) {
            _servletURL = args[0];
        }
    }

    public void setAppletFrame(JFrame frame) {
        _appletFrame = frame;
    }

    public void setCurrentFrame(JFrame frame) {
        _currentFrame = frame;
    }

    public static JFrame getAppletFrame() {
        return _appletFrame;
    }

    public void init() {
        // Runs the full startup with no splash frame as dialog parent.
        init(null);
    }

    /**
     * Connects to the servlet, logs the user in, reads the directory service and shows the
     * user's tabs. The splash frame (may be null) is the parent of the dialogs shown meanwhile.
     */
    public void init(JFrame splash) {
        setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
        // Exits with status 1 when the user gives up connecting and with 0 when login is
        // cancelled. Login comes before loadTemplates, which filters templates by _user. Data is
        // loaded before buildGUI so the tabs created there find it, and the observer is registered
        // last.
        if (!connect(splash)) {
            System.exit(1);
        }
        if (!login(splash)) {
            System.exit(0);
        }
        loadTemplates();
        reloadAll();
        buildGUI();
        registerForUpdates();
    }

    private boolean connect(JFrame parent) {
        // Retries until connectToDS succeeds. Each failure shows the error with the URL in an
        // editable field: cancelling returns false, and any other answer becomes the new
        // _servletURL and is tried. A fresh TunnelClient is made on every attempt.
        while (true) {
            try {
                _tunnelClient = new TunnelClient();
                _tunnelClient.connectToDS(_servletURL);
                return true;
            } catch (Exception e) {
                String url = (String) JOptionPane.showInputDialog(parent,
                        "Could not reach the Directory Service at\n" + _servletURL + "\n(" + e + ")\nServlet URL:",
                        "Connect to Directory Service", JOptionPane.ERROR_MESSAGE, null, null, _servletURL);
                if (url == null) {
                    return false;
                }
                _servletURL = url;
            }
        }
    }

    /**
     * Asks for user name and password until the directory service accepts them.
     */
    private boolean login(JFrame parent) {
        JTextField userFld = new JTextField(15);
        JPasswordField passwordFld = new JPasswordField(15);
        JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
        panel.add(new JLabel("User name:"));
        panel.add(userFld);
        panel.add(new JLabel("Password:"));
        panel.add(passwordFld);
        // The same panel is shown on every pass, so a rejected user name stays filled in while the
        // password is cleared at the end of the pass.
        while (true) {
            int answer = JOptionPane.showConfirmDialog(parent, panel, "KPAT Login",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer != JOptionPane.OK_OPTION) {
                return false;
            }
            // The name is trimmed; the password is passed as typed.
            String user = userFld.getText().trim();
            String password = new String(passwordFld.getPassword());
            try {
                if (_tunnelClient.isUsernameRegistered(user, password)) {
                    _userid = user;
                    // _user is looked up by name in the table of all authentication objects. It
                    // stays null if the table is null or lacks the name, and a null _user later
                    // allows every tab and template.
                    Hashtable users = _tunnelClient.getAllAuthenticationObjects();
                    _user = (users == null) ? null : (KAoSAuthenticationObject) users.get(user);
                    return true;
                }
                JOptionPane.showMessageDialog(parent, "Wrong user name or password.", "KPAT Login",
                        JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                showException("Login failed", e);
            }
            passwordFld.setText("");
        }
    }

    public void quit() {
        // Returns without asking if the user cancels the uncommitted-changes prompt. Otherwise it
        // asks once more and exits with status 0 on Yes.
        if (!checkForUncommitedPolicies()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(_appletFrame, "Do you really want to quit?", "Quit?",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }

    public String getUserid() {
        return _userid;
    }

    public String getCurrentServletURL() {
        return _servletURL;
    }

    /**
     * Connects to another directory service's servlet and reads everything again.
     */
    public void connectToNewDS() {
        String url = JOptionPane.showInputDialog(_appletFrame, "Servlet URL of the Directory Service:", _servletURL);
        // Cancelling the URL prompt changes nothing.
        if (url == null) {
            return;
        }
        // The new client is tested before it replaces _tunnelClient, so a failed connection keeps
        // the old one. On success the observer is registered on the new client and everything is
        // reloaded; tabs keep the client they were initialized with.
        try {
            TunnelClient client = new TunnelClient();
            client.connectToDS(url);
            _tunnelClient = client;
            _servletURL = url;
            registerForUpdates();
            JOptionPane.showMessageDialog(_appletFrame,
                    "Connected to " + url + ".\nOpen tabs keep their old connection until KPAT is restarted.",
                    "Connect to Directory Service", JOptionPane.INFORMATION_MESSAGE);
            doRefresh();
        } catch (Exception e) {
            showException("Could not connect to " + url, e);
        }
    }

    // ------------------------------------------------------------ tabs

    public Set<String> getAllKnownTabs() {
        // Returns a fresh set in KNOWN_TABS order, so callers may change it.
        return new LinkedHashSet<String>(Arrays.asList(KNOWN_TABS));
    }

    /**
     * The user's tabs: all of them for a root administrator or a user with no list, otherwise
     * the tabs named (by short class name) in the user's account.
     */
    private boolean isTabAllowed(String className) {
        // Example: kaos.kpat.tabs.PoliciesTab is allowed when the user's list holds either
        // PoliciesTab or the full name. A name without a dot is compared whole, because
        // lastIndexOf gives -1 and the substring starts at 0.
        if (_user == null || _user._tabsList == null || _user._tabsList.isEmpty()
                || "Root Administrator".equals(_user._privilege)) {
            return true;
        }
        String shortName = className.substring(className.lastIndexOf('.') + 1);
        return _user._tabsList.contains(shortName) || _user._tabsList.contains(className);
    }

    private void buildGUI() {
        // Builds the File menu with Commit, Refresh and Quit. For each allowed known tab that can
        // be created it adds a checked item to the Tabs menu and shows the tab. It then selects
        // the first tab and adds a status line with the user and the URL.
        _tabbedPane = new JTabbedPane();
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        JMenuItem commitItem = new JMenuItem("Commit");
        commitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitAll();
            }
        });
        fileMenu.add(commitItem);
        JMenuItem refreshItem = new JMenuItem("Refresh");
        refreshItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doDiscard();
            }
        });
        fileMenu.add(refreshItem);
        JMenuItem quitItem = new JMenuItem("Quit");
        quitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quit();
            }
        });
        fileMenu.add(quitItem);
        menuBar.add(fileMenu);

        _tabsMenu = new JMenu("Tabs");
        menuBar.add(_tabsMenu);
        setJMenuBar(menuBar);

        for (int i = 0; i < KNOWN_TABS.length; i++) {
            if (!isTabAllowed(KNOWN_TABS[i])) {
                continue;
            }
            TabPanel tab = createTab(KNOWN_TABS[i]);
            if (tab == null) {
                continue;
            }
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(tab.getName(), true);
            final TabPanel theTab = tab;
            // Unchecking only removes the tab from the pane. The TabPanel stays in _tabs, and the
            // same instance reappears when the item is checked again.
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (item.isSelected()) {
                        showTab(theTab);
                    } else {
                        int index = _tabbedPane.indexOfComponent(theTab.getDisplayComponent());
                        if (index >= 0) {
                            _tabbedPane.remove(index);
                        }
                    }
                }
            });
            _tabsMenu.add(item);
            showTab(tab);
        }
        if (_tabbedPane.getTabCount() > 0) {
            _tabbedPane.setSelectedIndex(0);
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_tabbedPane, BorderLayout.CENTER);
        JLabel status = new JLabel(" User: " + _userid + "    Directory Service: " + _servletURL);
        getContentPane().add(status, BorderLayout.SOUTH);
    }

    private TabPanel createTab(String className) {
        try {
            // Needs a public no-argument constructor. Any Throwable, a missing class included, is
            // logged and the tab is left out. Tabs are keyed by getName, so a later tab with the
            // same name replaces the earlier one in _tabs.
            TabPanel tab = (TabPanel) Class.forName(className).newInstance();
            tab.initialize(this, _tunnelClient);
            _tabs.put(tab.getName(), tab);
            return tab;
        } catch (Throwable e) {
            _logger.logMessage("Could not create tab " + className, e instanceof Exception ? (Exception) e : new Exception(e), 1);
            return null;
        }
    }

    private void showTab(TabPanel tab) {
        // Adds the tab only if its component is not in the pane yet, giving it a
        // ButtonTabComponent header, then selects it; calling it again only selects.
        int index = _tabbedPane.indexOfComponent(tab.getDisplayComponent());
        if (index < 0) {
            _tabbedPane.addTab(tab.getName(), tab.getDisplayComponent());
            index = _tabbedPane.indexOfComponent(tab.getDisplayComponent());
            _tabbedPane.setTabComponentAt(index, new ButtonTabComponent(_tabbedPane, _tabsMenu, _openTabs));
        }
        _tabbedPane.setSelectedIndex(index);
    }

    /**
     * Shows the tab of that name and returns it (null if the user has no such tab).
     */
    public TabPanel setTab(String name) {
        // Looks the tab up by name and also ticks any Tabs menu item with that text, so the menu
        // matches the pane.
        TabPanel tab = _tabs.get(name);
        if (tab != null) {
            showTab(tab);
            for (int i = 0; i < _tabsMenu.getItemCount(); i++) {
                JMenuItem item = _tabsMenu.getItem(i);
                if (item != null && item.getText().equals(name)) {
                    item.setSelected(true);
                }
            }
        }
        return tab;
    }

    /**
     * Removes a tab from the pane; forget drops the tab as well (the transient editor tabs).
     */
    public void removeTab(TabPanel tab, boolean forget) {
        // forget drops the map entry only when it holds this very instance. Closing a transient
        // tab that shares a name with a permanent one therefore leaves the permanent one
        // registered.
        int index = _tabbedPane.indexOfComponent(tab.getDisplayComponent());
        if (index >= 0) {
            _tabbedPane.remove(index);
        }
        if (forget && _tabs.get(tab.getName()) == tab) {
            _tabs.remove(tab.getName());
        }
    }

    /** Opens a transient tab (not listed in the tabs menu). */
    private void openTransientTab(TabPanel tab) {
        // Always adds a new pane tab, even next to one with the same name. The tab is put neither
        // in _tabs nor in the Tabs menu.
        _tabbedPane.addTab(tab.getName(), tab.getDisplayComponent());
        int index = _tabbedPane.indexOfComponent(tab.getDisplayComponent());
        _tabbedPane.setTabComponentAt(index, new ButtonTabComponent(_tabbedPane, _tabsMenu, _openTabs));
        _tabbedPane.setSelectedIndex(index);
    }

    // ------------------------------------------------------------ listeners

    public void addPolicyListener(PolicyListener l) {
        _policyListeners.add(l);
    }

    public void addDomainListener(DomainListener l) {
        _domainListeners.add(l);
    }

    public void addRefreshListener(RefreshListener l) {
        _refreshListeners.add(l);
    }

    public void addOntologyListener(OntologyListener l) {
        _ontologyListeners.add(l);
    }

    private void firePolicyAdded(ModelPolicy p) {
        // Iterates over a copy of the listener list, so a listener added during a callback does
        // not disturb the loop; the other fire methods work the same way.
        for (PolicyListener l : new Vector<PolicyListener>(_policyListeners)) {
            l.policyAdded(p);
        }
    }

    private void firePolicyChanged(ModelPolicy p) {
        for (PolicyListener l : new Vector<PolicyListener>(_policyListeners)) {
            l.policyChanged(p);
        }
    }

    private void firePolicyRemoved(ModelPolicy p) {
        for (PolicyListener l : new Vector<PolicyListener>(_policyListeners)) {
            l.policyRemoved(p);
        }
    }

    private void firePoliciesRefreshed() {
        for (PolicyListener l : new Vector<PolicyListener>(_policyListeners)) {
            l.policiesRefreshed(_policies);
        }
    }

    private void fireDomainsRefreshed() {
        for (DomainListener l : new Vector<DomainListener>(_domainListeners)) {
            l.modelRefreshed(_rootDomains);
        }
    }

    private void fireRefreshOccurred() {
        for (RefreshListener l : new Vector<RefreshListener>(_refreshListeners)) {
            l.refreshOccurred();
        }
    }

    private void fireOntologyLoaded(Object what) {
        for (OntologyListener l : new Vector<OntologyListener>(_ontologyListeners)) {
            // A SerializableOntModelImpl goes to the model overload. Any other value is passed
            // through String.valueOf, so null arrives as "null".
            if (what instanceof SerializableOntModelImpl) {
                l.ontologyLoaded((SerializableOntModelImpl) what);
            } else {
                l.ontologyLoaded(String.valueOf(what));
            }
        }
    }

    /**
     * Follows the directory service: registrations reread the domains, policy updates the
     * policies, ontology updates go to the ontology listeners.
     */
    private void registerForUpdates() {
        // update type -> condition (an empty condition matches every update of the type)
        Hashtable filter = new Hashtable();
        filter.put(KAoSConstants.REGISTRATION_UPDATE, new Hashtable());
        filter.put(KAoSConstants.DEREGISTRATION_UPDATE, new Hashtable());
        filter.put(KAoSConstants.POLICY_UPDATE, new Hashtable());
        filter.put(KAoSConstants.ONTOLOGY_UPDATE, new Hashtable());
        // A failed registration is only logged, and KPAT carries on without live updates. The
        // observer's id is "KPAT-" followed by the user id.
        try {
            _tunnelClient.registerObserver(filter, new KAoSObserver() {
                public void update(String observableId, String updateType, Object updateCondition, Object updateValue) {
                    handleUpdate(updateType, updateValue);
                }

                public String getID() {
                    return "KPAT-" + _userid;
                }
            });
        } catch (Exception e) {
            _logger.logMessage("registerForUpdates: the directory service will not report changes", e, 2);
        }
    }

    private void handleUpdate(final String updateType, final Object updateValue) {
        // Runs on whatever thread calls the observer. It reloads there, then fires the listeners
        // through invokeLater so they run on the Swing event thread. Ontology updates are passed
        // on without a reload. Every other type except policy updates, not only registrations,
        // rereads the domains.
        if (KAoSConstants.ONTOLOGY_UPDATE.equals(updateType)) {
            fireOntologyLoaded(updateValue);
        } else if (KAoSConstants.POLICY_UPDATE.equals(updateType)) {
            reloadPolicies();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    firePoliciesRefreshed();
                }
            });
        } else {
            reloadDomains();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireDomainsRefreshed();
                }
            });
        }
    }

    // ------------------------------------------------------------ reading the directory service

    private void loadTemplates() {
        // The hypertext and wizard templates are always added. A defined template is added when
        // the user has no template list, is a root administrator or has the template's name in the
        // list. A failure is reported and leaves only the templates added so far.
        _templateFactory.addTemplate(new HypertextPolicyTemplate());
        _templateFactory.addTemplate(new WizardPolicyTemplate());
        try {
            Map defined = _tunnelClient.getAllDefinedPolicyTemplate();
            if (defined != null) {
                for (Iterator it = defined.values().iterator(); it.hasNext();) {
                    PolicyTemplate template = (PolicyTemplate) it.next();
                    if (_user == null || _user._templateList == null || _user._templateList.isEmpty()
                            || "Root Administrator".equals(_user._privilege)
                            || _user._templateList.contains(template.getName())) {
                        _templateFactory.addTemplate(template);
                    }
                }
            }
        } catch (Exception e) {
            showException("Problem getting the defined policy templates", e);
        }
    }

    private void reloadAll() {
        // Policies are read first because readDomain looks up each subject's policies in
        // _policies. Actor classes are dropped so they are read again on demand.
        reloadPolicies();
        reloadDomains();
        _actorClasses = null;
    }

    private synchronized void reloadPolicies() {
        // Reads into fresh collections and swaps them in; after an error, whatever was read so far
        // is still installed. Every pending map is cleared, so a reload drops uncommitted changes.
        // The method is synchronized with the other loaders, so reloads from the observer thread
        // and the event thread do not interleave.
        ModelPolicyList policies = new ModelPolicyList();
        Map<String, ModelPolicySet> sets = new Hashtable<String, ModelPolicySet>();
        try {
            List msgs = _tunnelClient.getPolicies();
            for (Iterator it = msgs.iterator(); it.hasNext();) {
                policies.add(new ModelPolicy((PolicyMsg) it.next()));
            }
            List setMsgs = _tunnelClient.getPolicySets();
            if (setMsgs != null) {
                for (Iterator it = setMsgs.iterator(); it.hasNext();) {
                    ModelPolicySet set = new ModelPolicySet((PolicySetMsg) it.next());
                    sets.put(set.getSetId(), set);
                }
            }
        } catch (Exception e) {
            showException("Problem getting policies", e);
        }
        _policies = policies;
        _policySets = sets;
        _addedPolicies.clear();
        _changedPolicies.clear();
        _addedPolicySets.clear();
        _changedPolicySets.clear();
    }

    private ModelPolicyList policiesFor(String subjectId) {
        // Linear scan of _policies for policies whose subject ID equals subjectId; null gives an
        // empty list.
        ModelPolicyList list = new ModelPolicyList();
        for (Iterator it = _policies.iterator(); it.hasNext();) {
            ModelPolicy p = (ModelPolicy) it.next();
            if (subjectId != null && subjectId.equals(p.getSubjectID())) {
                list.add(p);
            }
        }
        return list;
    }

    private synchronized void reloadDomains() {
        // Reads each root domain recursively; after an error the domains read before it are kept.
        ModelDomainList roots = new ModelDomainList();
        try {
            List names = _tunnelClient.getRootDomains();
            for (Iterator it = names.iterator(); it.hasNext();) {
                roots.add(readDomain((String) it.next()));
            }
        } catch (Exception e) {
            showException("Problem getting domains", e);
        }
        _rootDomains = roots;
    }

    /**
     * A domain with its running agents under their host and execution environment, the
     * agents that are not running as virtual agents, and its subdomains.
     */
    private ModelDomain readDomain(String name) throws Exception {
        // Running agents are grouped under hosts keyed by host name and under execution
        // environments keyed by host name, "/" and environment, for example alpha/jvm1. Equal
        // environment names on two hosts therefore stay separate. Agents that are not running
        // become virtual agents. Subdomains are read by recursion, each with its own tables.
        ModelHostList hosts = new ModelHostList();
        ModelAgentList virtualAgents = new ModelAgentList();
        ModelDomainList subdomains = new ModelDomainList();
        ModelDomain domain = new ModelDomain(name, true, policiesFor(name), hosts, subdomains, virtualAgents);
        domain.setDescription(_tunnelClient.getDomainDescription(name));

        Map<String, ModelHost> hostTable = new HashMap<String, ModelHost>();
        Map<String, ModelExecEnv> envTable = new HashMap<String, ModelExecEnv>();
        // the directory answers null for a domain with no agents
        Collection agents = _tunnelClient.getAllAgentsInDomain(name);
        for (Iterator it = (agents == null) ? new Vector().iterator() : agents.iterator(); it.hasNext();) {
            Object o = it.next();
            // Entries of any other type are skipped.
            if (!(o instanceof KAoSAgentDescription)) {
                continue;
            }
            KAoSAgentDescription desc = (KAoSAgentDescription) o;
            String agentName = desc.getEntityNameAsString();
            if (!desc.isEntityRunning()) {
                virtualAgents.add(new ModelAgent(agentName, agentName, desc, policiesFor(agentName), null, null));
                continue;
            }
            ModelHost host = hostTable.get(desc.getHostName());
            if (host == null) {
                host = new ModelHost(desc.getHostName(), desc.getHostAddress(), "", "", desc.getGuardIDs(),
                        new ModelPolicyList(), new ModelExecEnvList(), domain);
                hostTable.put(desc.getHostName(), host);
                hosts.add(host);
            }
            String envKey = desc.getHostName() + "/" + desc.getExecutionEnv();
            ModelExecEnv env = envTable.get(envKey);
            if (env == null) {
                env = new ModelExecEnv(desc.getExecutionEnv(), desc.getGuardIDs(), new ModelPolicyList(),
                        new ModelAgentContainerList(), new ModelAgentList(), host);
                envTable.put(envKey, env);
                host.getExecEnvs().add(env);
            }
            env.getAgents().add(new ModelAgent(agentName, agentName, desc, policiesFor(agentName), null, env));
        }
        List subs = _tunnelClient.getSubdomains(name);
        if (subs != null) {
            for (Iterator it = subs.iterator(); it.hasNext();) {
                subdomains.add(readDomain((String) it.next()));
            }
        }
        return domain;
    }

    public ModelDomainList getRootDomains() {
        return _rootDomains;
    }

    public synchronized ModelActorClassList getAllActorClasses() {
        // Built once and cached until reloadAll resets it. After an error the classes read so far
        // are still cached.
        if (_actorClasses == null) {
            ModelActorClassList list = new ModelActorClassList();
            try {
                Set classes = _tunnelClient.getSubClassesOf(ActorConcepts.Actor());
                for (Iterator it = classes.iterator(); it.hasNext();) {
                    list.add(getActorClass((String) it.next()));
                }
            } catch (Exception e) {
                showException("Problem getting actor classes", e);
            }
            _actorClasses = list;
        }
        return _actorClasses;
    }

    public synchronized ModelActorClass getActorClass(String uri) {
        // Made once per URI and cached; its policy list is taken from _policies when it is first
        // made.
        ModelActorClass actorClass = _actorClassTable.get(uri);
        if (actorClass == null) {
            actorClass = new ModelActorClass(uri, true, policiesFor(uri), new ModelActorClassList());
            _actorClassTable.put(uri, actorClass);
        }
        return actorClass;
    }

    /**
     * True if the model is a class whose main superclass is Actor or one of its subclasses.
     */
    public static boolean isActorClass(SerializableOntModelImpl om) {
        // Any exception makes the answer false.
        try {
            String superClass = new KAoSOntClassBuilderImpl(om).getMainSuperClass();
            return _tunnelClient.getSubClassesOf(ActorConcepts.Actor()).contains(superClass);
        } catch (Exception e) {
            return false;
        }
    }

    public JTree newDomainTree() {
        // Each tree gets its own DomainTreeModel over the current root domains, kept current by a
        // domain listener registered for that tree.
        final DomainTreeModel model = new DomainTreeModel(_rootDomains);
        addDomainListener(new DomainListener() {
            public void modelRefreshed(ModelDomainList rootDomains) {
                model.modelRefreshed(rootDomains);
            }
        });
        JTree tree = new JTree(model);
        tree.setCellRenderer(new TreeCellRenderer());
        tree.addTreeExpansionListener(new KpatTreeExpansionListener());
        return tree;
    }

    public JTree newActorClassTree() {
        return newActorClassTree(true);
    }

    public JTree newActorClassTree(boolean hierarchical) {
        ActorClassTreeModel model;
        // The hierarchical model starts at the Actor class and grows on demand through the
        // expansion listener; the flat one lists all actor classes. Both follow ontology and
        // refresh events.
        if (hierarchical) {
            model = new ActorClassTreeModel(getActorClass(ActorConcepts.Actor()), this);
        } else {
            model = new ActorClassTreeModel(this);
            model.setActorClasses(getAllActorClasses());
        }
        addOntologyListener(model);
        addRefreshListener(model);
        JTree tree = new JTree(model);
        tree.setCellRenderer(new ActorClassTreeCellRenderer());
        if (hierarchical) {
            tree.addTreeExpansionListener(new ActorClassTreeExpansionListener(_tunnelClient, model, this));
        }
        return tree;
    }

    public static void expandTreeNodes(JTree theTree, TreeNode theNode) {
        // Open up the parent (theNode), then do a recursive call for each of the children
        theTree.expandPath(new TreePath(((SortableTreeNode) theNode).getPath()));
        for (int i = 0; i < theNode.getChildCount(); i++) {
            expandTreeNodes(theTree, theNode.getChildAt(i));
        }
    }

    public static String[] getStringArray(Set set) {
        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * The agent's properties without the keys the descriptions use internally.
     */
    public static Hashtable<String, Property> getAgentPropsForDisplay(KAoSAgentDescription agentDesc) {
        // Copies into a new table before removing the hidden keys, so the description's own
        // properties keep them.
        Hashtable<String, Property> props = new Hashtable<String, Property>();
        Hashtable<String, Property> all = agentDesc.getProperties();
        if (all != null) {
            props.putAll(all);
        }
        for (int i = 0; i < KAoSAgentDescription.HIDDEN_KEY_NAMES.length; i++) {
            props.remove(KAoSAgentDescription.HIDDEN_KEY_NAMES[i]);
        }
        return props;
    }

    /**
     * No custom property editors are installed, so the hypertext editors use their own.
     */
    public static HTPropertyEditor getCustomEditorForProperty(String propOrRoleName, HTProperty property) {
        return null;
    }

    // ------------------------------------------------------------ policies

    public ModelPolicyList getPolicies() {
        return _policies;
    }

    public ModelPolicy getPolicy(String id) {
        // Linear search by ID; returns null when no policy matches.
        for (Iterator it = _policies.iterator(); it.hasNext();) {
            ModelPolicy p = (ModelPolicy) it.next();
            if (p.getID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ModelPolicySet getPolicySet(String id) {
        return _policySets.get(id);
    }

    public Collection<ModelPolicySet> getPolicySets() {
        return _policySets.values();
    }

    public void addPolicy(ModelPolicy policy) {
        // The policy joins the shown list at once but reaches the directory service only when
        // committed.
        _policies.add(policy);
        _addedPolicies.put(policy.getID(), policy);
        firePolicyAdded(policy);
    }

    public void changePolicy(ModelPolicy policy) {
        // Replaces the stored policy that has the same ID. Example: changing p2 after
        // addPolicy(p2) updates its _addedPolicies entry, while changing an already committed p1
        // records it in _changedPolicies.
        ModelPolicy old = getPolicy(policy.getID());
        if (old != null) {
            _policies.remove(old);
        }
        _policies.add(policy);
        if (!_addedPolicies.containsKey(policy.getID())) {
            _changedPolicies.put(policy.getID(), policy);
        } else {
            _addedPolicies.put(policy.getID(), policy);
        }
        firePolicyChanged(policy);
    }

    public void addPolicySet(ModelPolicySet set) {
        // Policy sets are tracked like policies, but no listener is told.
        _policySets.put(set.getSetId(), set);
        _addedPolicySets.put(set.getSetId(), set);
    }

    public void changePolicySet(ModelPolicySet set) {
        _policySets.put(set.getSetId(), set);
        if (_addedPolicySets.containsKey(set.getSetId())) {
            _addedPolicySets.put(set.getSetId(), set);
        } else {
            _changedPolicySets.put(set.getSetId(), set);
        }
    }

    /**
     * Removes the policy from the directory service, after the user confirms.
     */
    public void removePolicy(ModelPolicy policy) {
        // Unlike other edits, removal is immediate. A policy pending as an add is only dropped
        // locally; otherwise removePolicy is sent to the directory service at once. Any pending
        // change is discarded and the stored policy with the same ID is removed. Listeners are
        // told only if no exception occurred.
        if (policy == null) {
            return;
        }
        if (JOptionPane.showConfirmDialog(_appletFrame, "Remove policy " + policy.getName() + "?",
                "Remove policy", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            if (_addedPolicies.remove(policy.getID()) == null) {
                _tunnelClient.removePolicy(policy.toPolicyMsg());
            }
            _changedPolicies.remove(policy.getID());
            ModelPolicy old = getPolicy(policy.getID());
            _policies.remove(old != null ? old : policy);
            firePolicyRemoved(policy);
        } catch (Exception e) {
            showException("Problem removing policy " + policy.getName(), e);
        }
    }

    public void newPolicy(String templateName, SubjectMsg subject) {
        try {
            // Each call opens a new transient EditPolicyTab.
            EditPolicyTab tab = new EditPolicyTab();
            tab.initialize(this, _tunnelClient);
            tab.newPolicy(templateName, subject);
            openTransientTab(tab);
        } catch (Exception e) {
            showException("Problem opening the policy editor", e);
        }
    }

    public void editPolicy(ModelPolicy policy) {
        if (policy == null) {
            return;
        }
        try {
            EditPolicyTab tab = new EditPolicyTab();
            tab.initialize(this, _tunnelClient);
            tab.editPolicy(policy);
            openTransientTab(tab);
        } catch (Exception e) {
            showException("Problem opening the policy editor", e);
        }
    }

    public SubjectMsg getSubjectMsgForModelObject(ModelObject object) {
        // Agents are identified by GUID and other objects by name; the name and scope fill the
        // rest. A null object gives null.
        if (object == null) {
            return null;
        }
        String id = object.getName();
        if (object instanceof ModelAgent) {
            id = ((ModelAgent) object).getGUID();
        }
        return new SubjectMsg(id, object.getName(), object.getScope());
    }

    public void setDefaultTemplateName(String name) {
        _defaultTemplateName = name;
    }

    public String getDefaultTemplateName() {
        return _defaultTemplateName;
    }

    /**
     * Reads a policy saved with savePolicy and adds it, uncommitted.
     */
    public void loadPolicy() {
        // Reads one serialized PolicyMsg from the chosen file and adds it through addPolicy, so it
        // stays pending until committed.
        JFileChooser fc = new JFileChooser(".");
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("msg");
        filter.setDescription("PolicyMsg objects");
        fc.setFileFilter(filter);
        if (fc.showOpenDialog(_appletFrame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        PolicyMsg theMsg = null;
        try {
            ObjectInputStream input = new ObjectInputStream(new FileInputStream(fc.getSelectedFile()));
            try {
                theMsg = (PolicyMsg) input.readObject();
            } finally {
                input.close();
            }
        } catch (Exception e) {
            showException("Couldn't load the policy!", e);
            return;
        }
        addPolicy(new ModelPolicy(theMsg));
    }

    public void savePolicy(ModelPolicy policy) {
        if (policy == null) {
            return;
        }
        JFileChooser fc = new JFileChooser(".");
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("msg");
        filter.setDescription("PolicyMsg objects");
        fc.setFileFilter(filter);
        if (fc.showSaveDialog(_appletFrame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String filename = fc.getSelectedFile().getPath();
        // Adds the extension when it is missing; for example p1 becomes p1.msg.
        if (!filename.endsWith(".msg")) {
            filename += ".msg";
        }
        try {
            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(filename));
            output.writeObject(policy.toPolicyMsg());
            output.close();
        } catch (Exception e) {
            showException("Couldn't save the policy!", e);
        }
    }

    /**
     * Sends the named added or changed policies to the directory service.
     */
    public void doCommit(Vector policyIds) {
        // Moves each listed id from its pending map into the add or change list; ids in neither
        // map are ignored. The ids leave the pending maps before commit runs, so a failed commit
        // does not leave them pending.
        ModelPolicyList add = new ModelPolicyList();
        ModelPolicyList change = new ModelPolicyList();
        for (Iterator it = policyIds.iterator(); it.hasNext();) {
            String id = (String) it.next();
            if (_addedPolicies.containsKey(id)) {
                add.add(_addedPolicies.remove(id));
            } else if (_changedPolicies.containsKey(id)) {
                change.add(_changedPolicies.remove(id));
            }
        }
        commit(add, change, new ModelPolicyList(), null);
    }

    public void doPolicySetCommit(String setId) {
        try {
            // A set pending as added is sent with addPolicySet; otherwise a set pending as changed
            // is sent with changePolicySet. An unknown id does nothing, and after a failure the
            // set is already out of its pending map.
            ModelPolicySet set = _addedPolicySets.remove(setId);
            if (set != null) {
                _tunnelClient.addPolicySet(set.toPolicySetMsg());
            } else {
                set = _changedPolicySets.remove(setId);
                if (set != null) {
                    _tunnelClient.changePolicySet(set.toPolicySetMsg());
                }
            }
        } catch (Exception e) {
            showException("Problem committing policy set " + setId, e);
        }
    }

    private void commitAll() {
        // Iterates over copies of the key sets because doPolicySetCommit removes from those maps.
        // Sets are committed first, then all pending policy ids, adds before changes.
        for (String setId : new Vector<String>(_addedPolicySets.keySet())) {
            doPolicySetCommit(setId);
        }
        for (String setId : new Vector<String>(_changedPolicySets.keySet())) {
            doPolicySetCommit(setId);
        }
        Vector ids = new Vector(_addedPolicies.keySet());
        ids.addAll(_changedPolicies.keySet());
        doCommit(ids);
    }

    /**
     * Adds, changes and removes the policies in the directory service; a policy relation
     * problem is shown to the user, and the policies are taken back out of the pending lists.
     */
    private boolean commit(ModelPolicyList add, ModelPolicyList change, ModelPolicyList remove,
            PolicyManagement.PolicyRelationException existing) {
        // Sends adds, then changes, then removals, skipping empty lists; the first failure stops
        // the rest. A passed-in PolicyRelationException is thrown at once so it is reported the
        // same way. Returns true only when every call succeeded.
        try {
            if (existing != null) {
                throw existing;
            }
            if (add.size() > 0) {
                _tunnelClient.addPolicies(modelPolicyListToVectorOfMsgs(add));
            }
            if (change.size() > 0) {
                _tunnelClient.changePolicies(modelPolicyListToVectorOfMsgs(change));
            }
            if (remove.size() > 0) {
                _tunnelClient.removePolicies(modelPolicyListToVectorOfMsgs(remove));
            }
            return true;
        } catch (PolicyManagement.PolicyRelationException pre) {
            String message = pre.getMessage();
            // The warning lists conflicting and uncommitted policies when the exception carries
            // them.
            if (pre.conflictedPolicies != null && !pre.conflictedPolicies.isEmpty()) {
                message += "\nConflicting policies: " + pre.conflictedPolicies;
            }
            if (pre.uncomittedPolicies != null && !pre.uncomittedPolicies.isEmpty()) {
                message += "\nNot committed: " + pre.uncomittedPolicies;
            }
            JOptionPane.showMessageDialog(_appletFrame, message, "Policy relation problem", JOptionPane.WARNING_MESSAGE);
        } catch (Exception e) {
            showException("Problem committing policies", e);
        }
        return false;
    }

    public static Vector modelPolicyListToVectorOfMsgs(ModelPolicyList modelPolicyList) {
        Vector vectorOfMsgs = new Vector();
        Iterator it = modelPolicyList.iterator();
        while (it.hasNext()) {
            vectorOfMsgs.add(((ModelPolicy) it.next()).toPolicyMsg());
        }
        return vectorOfMsgs;
    }

    public CommitThread createCommitThread(ModelPolicyList add, ModelPolicyList change, ModelPolicyList remove) {
        return new CommitThread(add, change, remove);
    }

    /**
     * Commits the given lists off the event thread, then reads the policies again.
     */
    public class CommitThread extends Thread {
        private ModelPolicyList _add;
        private ModelPolicyList _change;
        private ModelPolicyList _remove;
        private PolicyManagement.PolicyRelationException _existing;

        CommitThread(ModelPolicyList add, ModelPolicyList change, ModelPolicyList remove) {
            _add = add;
            _change = change;
            _remove = remove;
        }

        public void setExistingException(PolicyManagement.PolicyRelationException e) {
            _existing = e;
        }

        public void run() {
            // Commits whatever the outcome, then reloads from the directory service, which also
            // clears the pending maps. An existing exception must be set before the thread starts.
            commit(_add, _change, _remove, _existing);
            doRefresh();
        }
    }

    /**
     * If policies are uncommitted, asks whether to commit them; false if the user cancels.
     */
    public boolean checkForUncommitedPolicies() {
        // Returns true at once when nothing is pending. Yes commits everything and returns true,
        // No returns true without committing, and Cancel or closing the dialog returns false.
        if (_addedPolicies.isEmpty() && _changedPolicies.isEmpty() && _addedPolicySets.isEmpty()
                && _changedPolicySets.isEmpty()) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(_appletFrame,
                "There are uncommitted policy changes. Commit them now?", "Uncommitted policies",
                JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
            return false;
        }
        if (answer == JOptionPane.YES_OPTION) {
            commitAll();
        }
        return true;
    }

    /**
     * Drops the changes made since the last commit (after asking) and reads everything again.
     */
    public void doDiscard() {
        // Asks only when added or changed policies are pending; the reload that follows clears
        // every pending map.
        if (!(_addedPolicies.isEmpty() && _changedPolicies.isEmpty())) {
            if (JOptionPane.showConfirmDialog(_appletFrame,
                    "Discard all policy changes since the last 'commit'?", "Refresh data",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
                return;
            }
        }
        doRefresh();
    }

    public void doRefresh() {
        // Reloads on the calling thread, then notifies the policy, domain and refresh listeners,
        // in that order, on the event thread.
        reloadAll();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                firePoliciesRefreshed();
                fireDomainsRefreshed();
                fireRefreshOccurred();
            }
        });
    }

    // ------------------------------------------------------------ templates

    public PolicyTemplateFactory getTemplateFactory() {
        return _templateFactory;
    }

    public void addTemplate(PolicyTemplate template) {
        _templateFactory.addTemplate(template);
    }

    public void newTemplate() {
        EditTemplateTab tab = new EditTemplateTab();
        tab.initialize(this, _tunnelClient);
        openTransientTab(tab);
    }

    public void editTemplate(PolicyTemplate template) {
        EditTemplateTab tab = new EditTemplateTab();
        tab.initialize(this, _tunnelClient);
        tab.editTemplate(template);
        openTransientTab(tab);
    }

    // ------------------------------------------------------------ other

    public void showException(String msg, Exception e) {
        // Logs at level 2 and shows the message with the exception text.
        _logger.logMessage(msg, e, 2);
        JOptionPane.showMessageDialog(_appletFrame, msg + ":\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the policy in the Policies tab.
     */
    public void showPolicy(String id) {
        // Does nothing when the user has no tab named Policies or that tab is not a PoliciesTab.
        TabPanel tab = setTab("Policies");
        if (tab instanceof kaos.kpat.tabs.PoliciesTab) {
            ((kaos.kpat.tabs.PoliciesTab) tab).selectPolicyInTable(id);
        }
    }

    public Dimension getPreferredSize() {
        // Reports the current size as the preferred size: 1000 by 750 after init.
        return getSize();
    }
}
