/*
 * Edits, stores and runs ontology queries made of one or two triples (property, subject, value)
 * joined by none, and, or or. Fields are typed in or filled from popup menus of namespaces,
 * properties, classes and instances that come through the tunnel client, while three hashtables
 * map the short names shown back to full names. buildQueryFromElements turns the fields into a
 * QueryTemplateObject carrying a KIF string, the raw triples and range slots, and queryOntology
 * sends the string and lists the answers. Templates are serialized to .query files and reloaded
 * into the list, where selecting one refills the editor.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.query.QueryObject;
import kaos.ontology.query.QueryTemplateObject;

/**
 * Every server call goes through _tunnelClient, and only initialize sets it. The constructor can
 * therefore build the whole GUI, but no menu, range or query action should run before initialize.
 * Most state lives in protected fields that the anonymous listeners and the inner classes below
 * share.
 */
public class OntologyQueryTab implements TabPanel
{
  /**
   * The subject button whose popup was opened last. SubjectActionListener forwards the chosen menu
   * item to it, so each Select... listener assigns it before showing the popup; otherwise the
   * choice would land in the field of a previously clicked button.
   */
  private SubjectButton _selectedBtn = null;
  /**
   * Recreated by setMenus on every Select... click. Each SubjectMenuItem attaches whatever
   * instance is current when the item is constructed, so setMenus must run before any menu items
   * are built.
   */
  private ActionListener _subjectActionListener;
  /**
   * The range button whose popup was opened last. RangeActionListener calls setSelectedRange on
   * it, so the four range button listeners set it before showing their menus.
   */
  private RangeButton _rangeBtn = null;
  /**
   * Assigned by getRangeMenus just before it creates RangeMenuItems, because each item attaches
   * the instance current at its construction.
   */
  private ActionListener _rangeActionListener;
  private JPanel _resultsPanel;
  /**
   * Null until initialize is called. Menu loading, range menus and queryOntology all dereference
   * it.
   */
  private TunnelClient _tunnelClient;

  protected boolean _descComboInUse = false;
  /**
   * Each flag is set when its Select... button opens the popup and cleared by setSelectedSubject
   * when an item is chosen for that field. The T2 flags follow the same scheme for the second
   * triple.
   */
  protected boolean _e1Pressed  = false;
  protected boolean _e2Pressed  = false;
  protected boolean _e3Pressed  = false;
  protected boolean _e1T2Pressed = false;
  protected boolean _e2T2Pressed = false;
  protected boolean _e3T2Pressed = false;

  /**
   * These flags follow the subject flags' scheme for the four Ranges... buttons and are cleared by
   * setSelectedRange.
   */
  protected boolean _range1Pressed = false;
  protected boolean _range2Pressed = false;
  protected boolean _range3Pressed = false;
  protected boolean _range4Pressed = false;

  /**
   * Maps a template name to its QueryTemplateObject. Loading a file and saving a query both put
   * entries here, and displaySelectedQuery looks up the name selected in the template list.
   */
  protected Hashtable _objectTable;
  /**
   * Maps short property names to full names. setInfoMenus and displaySelectedQuery fill it,
   * keeping the first full name seen for a short name. When E1 text is a key here it becomes the
   * full property name; any other text becomes a variable.
   */
  protected Hashtable _infoMenuHashtable;
  /**
   * Maps short names of classes and instances to full names, for the subject and value fields.
   * setInfoMenus2 and displaySelectedQuery fill it, and buildQueryFromElements checks it before
   * the range map.
   */
  protected Hashtable _infoMenu2Hashtable;
  /**
   * Keys are a star followed by a short name and values are full names. For example, "*Person"
   * maps to "ns#Person". It covers range classes picked in the editor and instances or subclasses
   * picked in the Execute tab, and queryOntology looks up the star-prefixed text of the range
   * fields here.
   */
  protected Hashtable _infoMenuRangeHT;

  protected JButton _loadButton;
  protected JButton _removeButton;

  protected JComboBox _connectorComboBox;
  protected JComboBox _varQueryComboBox;

  /**
   * The model of the variable combo. updateVariablesVector appends to it and to _variablesVector
   * together, so both list the same names in the same order.
   */
  protected DefaultComboBoxModel _queryComboModel;
  /**
   * Answers accumulate here across queries until Clear Results empties the model.
   */
  protected DefaultListModel _resultsListModel;
  /**
   * Holds only template names; the matching objects are kept in _objectTable under the same names.
   */
  protected DefaultListModel _templateListModel;

  protected JLabel _rangeLabel;
  protected JLabel _rangeLabel2;
  protected JLabel _rangeLabel3;
  protected JLabel _rangeLabel4;

  protected JList _templateList;

  protected JMenu _varMenu;
  protected JMenu _namespMenu;
  protected JMenu _rangeMenu;

  protected JPanel _queryTab;
  protected JPanel _queryEditorPanel;
  protected JPanel _queryTemplateEditorPanel;
  protected JPanel _queryTemplatePanel;

  protected JPopupMenu _subjectMenu;
  protected JPopupMenu _tempMenu;
  protected JPopupMenu _tempMenu2;
  protected JPopupMenu _tempMenu3;
  protected JPopupMenu _tempMenu4;

  /**
   * Holds two tabs whose indexes are TAB_PANE_QUERY and TAB_PANE_EXECUTE_QUERY.
   */
  protected JTabbedPane _tabPane;

  protected JTextField _descTextField;
  protected JTextField _e1TextField;
  protected JTextField _e2TextField;
  protected JTextField _e3TextField;
  protected JTextField _e1T2TextField;
  protected JTextField _e2T2TextField;
  protected JTextField _e3T2TextField;
  protected JTextField _qTempTextField;
  protected JTextField _sub1TextField;
  protected JTextField _sub2TextField;
  protected JTextField _t1TextField;
  protected JTextField _t2TextField;
  protected JTextField _tempTextField;
  protected JTextField _val1TextField;
  protected JTextField _val2TextField;
  
  /**
   * The template being worked on. Selecting a saved template sets it. Saving, or switching to the
   * Execute tab, builds it only when it is null, and every queryOntology call rebuilds it. Clear
   * Entry sets it to null so the next use rebuilds it from the fields.
   */
  protected QueryTemplateObject _queryTemplateObj;

  /**
   * In order, these buttons fill the Subject T1, Value T1, Subject T2 and Value T2 fields from
   * popups _tempMenu to _tempMenu4.
   */
  protected RangeButton _rangesBtn;
  protected RangeButton _rangesBtn2;
  protected RangeButton _rangesBtn3;
  protected RangeButton _rangesBtn4;

  /**
   * The connector read by the last buildQueryFromElements call: "none", "and" or "or".
   */
  protected String _conValue = null;
  /**
   * The variable to ask for. The combo's item listener sets it, and queryOntology reads it and
   * then resets it.
   */
  protected String _varQueryStr = null;
  /**
   * Filled by the worker in setInfoMenus; _nsp2 is filled by the worker in setInfoMenus2. The
   * finished step of each worker iterates the array.
   */
  protected String[] _nsp = null;
  protected String[] _nsp2 = null;

  protected SubjectButton _e1Button;
  protected SubjectButton _e2Button;
  protected SubjectButton _e3Button;
  protected SubjectButton _e1T2Button;
  protected SubjectButton _e2T2Button;
  protected SubjectButton _e3T2Button;

  protected Vector  _conVector;
  /**
   * Full class names whose range submenu has already been added to a popup. getRangeMenus skips
   * these names, and buildQueryFromElements empties the vector.
   */
  protected Vector _rangeClassesVector;
  /**
   * Starts as the single placeholder "Edit". Names registered by updateVariablesVector are
   * appended. Each time a subject popup loads, its Variables submenu is rebuilt from this vector.
   */
  protected Vector _variablesVector;

  /**
   * Shared by setInfoMenus, setInfoMenus2 and TimerListener. Each load call replaces both the
   * monitor and the timer, so the listener always drives the latest pair.
   */
  private ProgressMonitor _progressMonitor;
  private Timer _timer;

  /**
   * Created at the end of buildQueryTemplateTab; until then getDisplayComponent would return null.
   */
  protected JSplitPane _splitPane;

  /**
   * These indexes hold because createGui calls buildQueryTemplateTab before buildExecuteQueryTab,
   * and each adds one tab. Swapping the calls would make TabChangeListener treat the editor as the
   * Execute tab.
   */
  private static final int TAB_PANE_QUERY = 0;
  private static final int TAB_PANE_EXECUTE_QUERY = 1;
  
  /**
   * Static, so every instance shares it. File choosers open here, and it is updated to the last
   * path chosen for loading or saving.
   */
  protected static String _configPath = ".";

  /**
   * The tables and the range vector exist before createGui, so the listeners it wires never find
   * them null.
   */
  public OntologyQueryTab()
  {
    _objectTable = new Hashtable();
    _infoMenuHashtable = new Hashtable();
    _infoMenu2Hashtable = new Hashtable();
    _infoMenuRangeHT = new Hashtable();
    _rangeClassesVector = new Vector();
    createGui();
  }

  /**
   * The split pane shows the template list on the left and the tabbed editor on the right.
   */
  public Component getDisplayComponent()
  {
    return _splitPane;
  }

  public String getName()
  {
    return "Ontology Query";
  }

  /**
   * Only the client is kept; the applet argument is not stored.
   */
  public void initialize(KPATApplet applet, TunnelClient client)
  {
    _tunnelClient = client;
  }

  /**
   * The variable and connector vectors are created first because buildQueryTemplateTab passes
   * _conVector to the connector combo and buildExecuteQueryTab copies _variablesVector into the
   * variable combo model.
   */
  private void createGui()
  {
    _variablesVector = getVarVector();
    _conVector = getConVector();

    _queryTab = new JPanel();
    _queryTab.setLayout(new GridBagLayout());
    // The list panel takes the query tab's whole cell with weights of 1.0, so it absorbs all
    // resizing.
    JPanel qtp = new JPanel(new GridBagLayout());
    GridBagConstraints c1 = new GridBagConstraints();
    c1.fill = GridBagConstraints.BOTH;
    c1.anchor = GridBagConstraints.NORTHWEST;
    c1.insets = new Insets(0, 0, 0, 0);
    c1.gridx = 0;
    c1.gridy = 0;
    c1.gridheight = 1;
    c1.gridwidth = 1;
    c1.weightx = 1.0;
    c1.weighty = 1.0;
    _queryTab.add(qtp, c1);
    GridBagConstraints c4 = new GridBagConstraints();
    JLabel qtpLabel = new JLabel("List of Query Templates");
    qtpLabel.setForeground(new Color(0, 64, 128));
    qtpLabel.setFont( new java.awt.Font("Frame", 1, 14));
    c1 = new GridBagConstraints();
    c1.anchor = GridBagConstraints.NORTHWEST;
    c1.fill = GridBagConstraints.HORIZONTAL;
    c1.gridx = 0;
    c1.gridy = 0;
    c1.weightx = 0.1;
    c1.insets = new Insets(13, 13, 13, 13);
    qtp.add(qtpLabel, c1);
    _templateListModel = new DefaultListModel();
    _templateList = new JList(_templateListModel);
    // The list's 0.8 weight, against 0.1 for the button row below, gives the list most of any
    // extra height.
    JScrollPane sp = new JScrollPane(_templateList);
    c4 = new GridBagConstraints();
    c4.fill = GridBagConstraints.BOTH;
    c4.anchor = GridBagConstraints.NORTHWEST;
    c4.insets = new Insets(13, 13, 13, 13);
    c4.gridx = 0;
    c4.gridy = 1;
    c4.gridheight = 1;
    c4.gridwidth = 1;
    c4.weightx = 0.8;
    c4.weighty = 0.8;
    qtp.add(sp, c4);

    // Add listener for the list
    _templateList.getSelectionModel().addListSelectionListener(
      new QueryListSelectionListener());

    JPanel lp = new JPanel(new GridBagLayout());
    GridBagConstraints c5 = new GridBagConstraints();
    c5.fill = GridBagConstraints.BOTH;
    c5.anchor = GridBagConstraints.SOUTH;
    c5.insets = new Insets(0, 0, 0, 0);
    c5.gridx = 0;
    c5.gridy = 2;
    c5.gridheight = 1;
    c5.gridwidth = 1;
    c5.weightx = 0.1;
    c5.weighty = 0.1;
    qtp.add(lp, c5);
    GridBagConstraints c6 = new GridBagConstraints();
    _loadButton = new JButton("Load from File");
    c6.fill = GridBagConstraints.HORIZONTAL;
    c6.gridx = 0;
    c6.gridy = 0;
    c6.weightx = 0.1;
    c6.insets = new Insets(5, 13, 5, 5);
    lp.add(_loadButton, c6);

    _removeButton = new JButton("Remove");
    c6.fill = GridBagConstraints.HORIZONTAL;
    c6.gridx = 1;
    c6.gridy = 0;
    c6.weightx = 0.1;
    c6.insets = new Insets(5, 5, 5, 13);
    lp.add(_removeButton, c6);
    // Reads a .query file, expects a serialized Hashtable of template name to QueryTemplateObject,
    // and appends each entry to the list and to _objectTable.
    _loadButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JFileChooser jfc;
        jfc = new JFileChooser(_configPath);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("query");
        filter.setDescription("Query Objects");
        jfc.setFileFilter(filter);

        // Show dialog; this method does not return until dialog is closed
        int result = jfc.showOpenDialog(_resultsPanel);
        // Cancelling or closing the dialog leaves everything unchanged.
        if (result == JFileChooser.APPROVE_OPTION)
        {
          ObjectInputStream in = null;
          String path = jfc.getSelectedFile().getPath();
          // The full file path is stored, so the next chooser starts from this file's location.
          _configPath = path;
          System.out.println("Opening " + path + "....");
          try
          {
            try
            {
              FileInputStream fis = new FileInputStream(path);
              in = new ObjectInputStream(fis)
              {
                // ObjectInputStream calls this for every class descriptor before creating any
                // object of that class. A name that isQueryFileClass rejects raises
                // InvalidClassException, which stops the read before anything is added to the
                // list.
                protected Class resolveClass(ObjectStreamClass desc)
                  throws IOException, ClassNotFoundException
                {
                  if (!isQueryFileClass(desc.getName()))
                    throw new InvalidClassException(desc.getName(),
                      "Unexpected class in query file");
                  return super.resolveClass(desc);
                }
              };

              // The top-level object must be a Hashtable; anything else throws ClassCastException,
              // which is printed by the catch below.
              Hashtable tempTable = (Hashtable) in.readObject();
              if (tempTable == null)
              {
                System.out.println(">Error: Query Object" 
                  + " from the file is null!!");
                return;
              }
              
              // Entries come in Hashtable enumeration order, not file order. A name already in the
              // list is appended a second time, while _objectTable keeps the object loaded last.
              Enumeration keys = tempTable.keys();
              while (keys.hasMoreElements())
              {
                String key = (String) keys.nextElement();
                _templateListModel.addElement(key);
                QueryTemplateObject object = 
                  (QueryTemplateObject)tempTable.get(key);
                _objectTable.put(key, object);
              }
            }
            finally
            {
              // The finally block also runs on the early return for a null table, so the stream is
              // closed on every path once it has been opened.
              if (in != null)
                in.close();
            }
          }
          catch (Exception e1)
          {
            // Read, class-check and cast failures all arrive here. A bad value cast fails partway
            // through the loop, so entries added before it stay in the list.
            e1.printStackTrace();
          }
        }
      }
  });

    _removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
      }
    });

    // Besides holding the tab pane, this panel is the parent of the file dialogs.
    _resultsPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c7 = new GridBagConstraints();
    c7.fill = GridBagConstraints.BOTH;
    c7.anchor = GridBagConstraints.NORTHWEST;
    c7.insets = new Insets(0, 0, 0, 0);
    c7.gridx = 0;
    c7.gridy = 0;
    c7.gridheight = 1;
    c7.gridwidth = 1;
    c7.weightx = 1.0;
    c7.weighty = 1.0;

    _tabPane = new JTabbedPane(JTabbedPane.BOTTOM);
    _resultsPanel.add(_tabPane,c7);
    _tabPane.setFont(new java.awt.Font("Dialog", 1, 12));
    // The order of these two calls fixes the tab indexes to 0 for the editor and 1 for Execute
    // Query.
    buildQueryTemplateTab();
    buildExecuteQueryTab();
    _tabPane.setEnabledAt(TAB_PANE_QUERY, true); 
    // The listener is registered after both tabs exist. The first addTab selects index 0 and fires
    // a change event, and the listener would then touch _queryTemplatePanel before
    // buildExecuteQueryTab had created it.
    _tabPane.addChangeListener(new TabChangeListener());
  }

  /**
   * Builds the editor tab: template name and description, two triple rows each with property,
   * subject and value fields and Select... buttons, the connector combo, and the operation
   * buttons. It ends by creating _splitPane, which pairs the query tab with the results panel.
   */
  protected void buildQueryTemplateTab()
  {
    GridBagConstraints c9,c10, c3;
    JButton b;
    JLabel l;
    _queryEditorPanel = new JPanel(new GridBagLayout());
    _queryEditorPanel.setFont(new java.awt.Font("Dialog", 1, 12));
    // As the first tab added, this one receives index 0, matching TAB_PANE_QUERY.
    _tabPane.addTab("Query Template editor", _queryEditorPanel);
    _tabPane.setEnabledAt(TAB_PANE_QUERY, true); 
    JPanel qte = new JPanel(new GridBagLayout());
    qte.setBorder(new TitledBorder(" Query Template "));
    GridBagConstraints c8 = new GridBagConstraints();
    c8.fill = GridBagConstraints.BOTH;
    c8.anchor = GridBagConstraints.NORTHWEST;
    c8.insets = new Insets(0, 0, 0, 0);
    c8.gridx = 0;
    c8.gridy = 0;
    c8.gridheight = 1;
    c8.gridwidth = 1;
    c8.weightx = 0.1;
    c8.weighty = 0.1;
    // Rows use gridy 0, 1 and 3. The triple panel's 0.4 weight lets it grow faster than the name
    // panel and the button row.
    _queryEditorPanel.add(qte, c8);
    JPanel tripp = new JPanel(new GridBagLayout());
    tripp.setBorder(new TitledBorder(" KIF Query and Tests "));
    tripp.setForeground(new Color(0, 64, 128));
    c8 = new GridBagConstraints();
    c8.fill = GridBagConstraints.BOTH;
    c8.anchor = GridBagConstraints.NORTHWEST;
    c8.gridx = 0;
    c8.gridy = 1;
    c8.gridheight = 1;
    c8.gridwidth = 1;
    c8.weightx = 0.4;
    c8.weighty = 0.4;
    c8.insets = new Insets(0, 0, 0, 0);
    _queryEditorPanel.add(tripp, c8);
    JPanel operationPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c2 = new GridBagConstraints();
    c2.fill = GridBagConstraints.BOTH;
    c2.anchor = GridBagConstraints.SOUTHWEST;
    c2.gridx = 0;
    c2.gridy = 3;
    c2.gridheight = 1;
    c2.gridwidth = 1;
    c2.weightx = 0.1;
    c2.weighty = 0.1;
    c2.insets = new Insets(0, 0, 0, 0);
    _queryEditorPanel.add(operationPanel, c2);
    l = new JLabel("Query Template Name:");
    l.setForeground(new Color(0, 64, 128));
    c3 = new GridBagConstraints();
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 0;
    c3.gridy = 0;
    c3.weightx = 0.1;
    c3.insets = new Insets(5, 13, 5, 5);
    qte.add(l, c3);
    _qTempTextField = new JTextField();
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 1;
    c3.gridy = 0;
    c3.weightx = 0.5;
    c3.ipady = 8;
    c3.insets = new Insets(5, 5, 5, 13);
    qte.add(_qTempTextField, c3);
 
    l = new JLabel("Query Description:");
    l.setForeground(new Color(0, 64, 128));
    c3 = new GridBagConstraints();
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 0;
    c3.gridy = 1;
    c3.weightx = 0.1;
    c3.insets = new Insets(5, 13, 5, 5);
    qte.add(l, c3);
    _descTextField = new JTextField();
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 1;
    c3.gridy = 1;
    c3.weightx = 0.5;
    c3.ipady = 8;
    c3.insets = new Insets(5, 5, 5, 13);
    qte.add(_descTextField, c3);

    c9 = new GridBagConstraints();
    l = new JLabel();
    l.setForeground(new Color(0, 64, 128));
    c9.fill = GridBagConstraints.HORIZONTAL;
    l.setText("Triple 1:");
    c9.gridx = 0;
    c9.gridy = 0;
    c9.weightx = 0.1;
    c9.insets = new Insets(5, 13, 5, 13);
    tripp.add(l, c9);
    JPanel modeE1 = new JPanel(new GridBagLayout());
    c8 = new GridBagConstraints();
    c8.fill = GridBagConstraints.BOTH;
    c8.anchor = GridBagConstraints.NORTHWEST;
    c8.gridx = 0;
    c8.gridy = 1;
    c8.gridheight = 1;
    c8.gridwidth = 1;
    c8.weightx = 0.2;
    c8.weighty = 0.2;
    c8.insets = new Insets(0, 0, 0, 0);
    tripp.add(modeE1, c8);
    c10 = new GridBagConstraints();
    l = new JLabel("E1: Property");
    l.setHorizontalTextPosition(JLabel.TRAILING);
    c10.gridx = 0;
    c10.gridy = 0;
    c10.insets = new Insets(5, 13, 5, 0);
    modeE1.add(l, c10);
    // The triple fields start as a single space. updateVariablesVector trims its input, so an
    // untouched field is never registered as a variable.
    _e1TextField = new JTextField(" ");
    c10.fill = GridBagConstraints.HORIZONTAL;
    _e1TextField.setBorder(new EtchedBorder());
    c10.gridx = 0;
    c10.gridy = 1;
    c10.weightx = 0.3;
    c10.insets = new Insets(5, 5, 5, 5);
    modeE1.add(_e1TextField, c10);
    c9 = new GridBagConstraints();
    l = new JLabel("E2: Subject");
    l.setHorizontalTextPosition(JLabel.TRAILING);
    c9.gridx = 1;
    c9.gridy = 0;
    c9.insets = new Insets(5, 0, 5, 0);
    modeE1.add(l, c9);
    _e2TextField = new JTextField(" ");
    c9.fill = GridBagConstraints.HORIZONTAL;
    _e2TextField.setBorder(new EtchedBorder());
    c9.gridx = 1;
    c9.gridy = 1;
    c9.weightx = 0.3;
    c9.insets = new Insets(5, 5, 5, 5);
    modeE1.add(_e2TextField, c9);
    c9 = new GridBagConstraints();
    l = new JLabel("E3: Value");
    l.setHorizontalTextPosition(JLabel.TRAILING);
    c9.gridx = 2;
    c9.gridy = 0;
    c9.insets = new Insets(5, 0, 5, 0);
    modeE1.add(l, c9);
    _e3TextField = new JTextField(" ");
    c9.fill = GridBagConstraints.HORIZONTAL;
    _e3TextField.setBorder(new EtchedBorder());
    c9.gridx = 2;
    c9.gridy = 1;
    c9.weightx = 0.3;
    c9.insets = new Insets(5, 5, 5, 13);
    modeE1.add(_e3TextField, c9);
    c10 = new GridBagConstraints();
    _e1Button = new SubjectButton("Select...");
    c10.gridx = 0;
    c10.gridy = 2;
    c10.insets = new Insets(5, 5, 5, 5);
    modeE1.add(_e1Button, c10);
    _e2Button = new SubjectButton("Select...");
    c10.gridx = 1;
    c10.gridy = 2;
    c10.insets = new Insets(5, 5, 5, 5);
    modeE1.add(_e2Button, c10);
    _e3Button = new SubjectButton("Select...");
    c10.gridx = 2;
    c10.gridy = 2;
    c10.insets = new Insets(5, 5, 5, 5);
    modeE1.add(_e3Button, c10);
    JPanel conP = new JPanel(new GridBagLayout());
    c8 = new GridBagConstraints();
    c8.fill = GridBagConstraints.BOTH;
    c8.anchor = GridBagConstraints.NORTHWEST;
    c8.gridx = 0;
    c8.gridy = 2;
    c8.gridheight = 1;
    c8.gridwidth = 1;
    c8.weightx = 0.1;
    c8.weighty = 0.0;
    c8.insets = new Insets(0, 0, 0, 0);
    tripp.add(conP, c8);
    c9 = new GridBagConstraints();
    l = new JLabel();
    l.setForeground(new Color(0, 64, 128));
    c9.fill = GridBagConstraints.HORIZONTAL;
    c9.fill = GridBagConstraints.WEST;
    l.setText("Select a Connector:");
    c9.gridx = 0;
    c9.gridy = 0;
    c9.weightx = 0.0;
    c9.insets = new Insets(5, 220, 5, 5);
    conP.add(l, c9);
    // The connector chosen here decides whether buildQueryFromElements reads only triple 1 or both
    // triples.
    _connectorComboBox = new JComboBox(_conVector);
    _connectorComboBox.setFont(new java.awt.Font("Frame", 1, 10));
    c9.fill = GridBagConstraints.HORIZONTAL;
    c9.weightx = 0.01;
    c9.gridx = 1;
    c9.gridy = 0;
    c9.insets = new Insets(5, 5, 5, 220);
    conP.add(_connectorComboBox, c9);
    _connectorComboBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        JComboBox source = (JComboBox) e.getSource();
        int i = source.getSelectedIndex();
      }

    });    

    // The order matters. setMenus creates a fresh popup and listener, _selectedBtn records which
    // field receives the choice, the popup is shown, and setInfoMenus then empties and refills its
    // submenus in the background. Properties go in the property slot, so no Range submenu is
    // attached here.
    _e1Button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _e1Pressed = true;
        setMenus();
        _selectedBtn = _e1Button;
        _subjectMenu.show(_e1Button, 0, 0);
        try
        {
          setInfoMenus();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
    }

    });

    // On both focus events, text that is not a known property name is offered to
    // updateVariablesVector. A typed variable such as "x" then appears in the Variables submenu
    // and the variable combo.
    _e1TextField.addFocusListener(new FocusListener()
    {
      String text = null;

      public void focusGained(FocusEvent e)
      {
        text = _e1TextField.getText().trim();
        if (!_infoMenuHashtable.containsKey(text))
          updateVariablesVector(text);
      }
  
      public void focusLost(FocusEvent e)
      {
        text = _e1TextField.getText().trim();
        if (!_infoMenuHashtable.containsKey(text))
          updateVariablesVector(text);
      }
    });

    // Unlike the property buttons, this one adds the Range submenu. setInfoMenus2 fills it with
    // star-prefixed class names and fills the Namespaces submenu with classes and instances
    // instead of properties.
    _e2Button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _e2Pressed = true;
        setMenus();
        _subjectMenu.add(_rangeMenu);
        _selectedBtn = _e2Button;
        _subjectMenu.show(_e2Button, 0, 0);
        try
        {
          setInfoMenus2();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
    }

    });

    // Subject and value fields are checked against the class and instance map, not the property
    // map.
    _e2TextField.addFocusListener(new FocusListener()
    {
      String text = null;
      public void focusGained(FocusEvent e)
      {
        text = _e2TextField.getText().trim();
        if (!_infoMenu2Hashtable.containsKey(text))
          updateVariablesVector(text);
      }

      public void focusLost(FocusEvent e)
      {
        text = _e2TextField.getText().trim();
        // Test if it is a variable..
        if (!_infoMenu2Hashtable.containsKey(text))
          updateVariablesVector(text);
      }
    });

    _e3Button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _e3Pressed = true;
        setMenus();
        _subjectMenu.add(_rangeMenu);
        _selectedBtn = _e3Button;
        _subjectMenu.show(_e3Button, 0, 0);
        try
        {
          setInfoMenus2();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
    }

    });

    // This listener acts only when focus is lost, so a value is registered once the user leaves
    // the field.
    _e3TextField.addFocusListener(new FocusListener()
    {
      String text = null;
      public void focusGained(FocusEvent e)
      {
      }
      public void focusLost(FocusEvent e)
      {
        text = _e3TextField.getText().trim();
        // Test if it is a variable..
        if (!_infoMenu2Hashtable.containsKey(text))
          updateVariablesVector(text);
      }
    });

    c9 = new GridBagConstraints();
    l = new JLabel();
    c9.fill = GridBagConstraints.HORIZONTAL;
    l.setForeground(new Color(0, 64, 128));
    l.setText("Triple 2:");
    c9.gridx = 0;
    c9.gridy = 3;
    c9.weightx = 0.1;
    c9.insets = new Insets(13, 13, 5, 13);
    tripp.add(l, c9);
    // Triple 2 mirrors triple 1. buildQueryFromElements reads its fields only when the connector
    // is "and" or "or".
    JPanel modeE = new JPanel(new GridBagLayout());
    c8 = new GridBagConstraints();
    c8.fill = GridBagConstraints.BOTH;
    c8.anchor = GridBagConstraints.NORTHWEST;
    c8.gridx = 0;
    c8.gridy = 4;
    c8.gridheight = 1;
    c8.gridwidth = 1;
    c8.weightx = 0.1;
    c8.weighty = 0.1;
    c8.insets = new Insets(0, 0, 0, 0);
    tripp.add(modeE, c8);
    c9 = new GridBagConstraints();
    l = new JLabel("E1: Property");
    l.setHorizontalAlignment(JLabel.TRAILING);
    c9.gridx = 0;
    c9.gridy = 0;
    c9.insets = new Insets(5, 13, 5, 0);
    modeE.add(l, c9);
    _e1T2TextField = new JTextField(" ");
    c9.fill = GridBagConstraints.HORIZONTAL;
    _e1T2TextField.setBorder(new EtchedBorder());
    c9.gridx = 0;
    c9.gridy = 1;
    c9.weightx = 0.3;
    c9.insets = new Insets(5, 5, 5, 5);
    modeE.add(_e1T2TextField, c9);
    c9 = new GridBagConstraints();
    l = new JLabel("E2: Subject");
    l.setHorizontalAlignment(JLabel.TRAILING);
    c9.gridx = 1;
    c9.gridy = 0;
    c9.insets = new Insets(5, 0, 5, 0);
    modeE.add(l, c9);
    _e2T2TextField = new JTextField(" ");
    c9.fill = GridBagConstraints.HORIZONTAL;
    _e2T2TextField.setBorder(new EtchedBorder());
    c9.gridx = 1;
    c9.gridy = 1;
    c9.weightx = 0.3;
    c9.insets = new Insets(5, 5, 5, 5);
    modeE.add(_e2T2TextField, c9);
    c9 = new GridBagConstraints();
    l = new JLabel("E3: Value");
    l.setHorizontalAlignment(JLabel.TRAILING);
    c9.gridx = 2;
    c9.gridy = 0;
    c9.insets = new Insets(5, 0, 5, 0);
    modeE.add(l, c9);
    _e3T2TextField = new JTextField(" ");
    c9.fill = GridBagConstraints.HORIZONTAL;
    _e3T2TextField.setBorder(new EtchedBorder());
    c9.gridx = 2;
    c9.gridy = 1;
    c9.weightx = 0.3;
    c9.insets = new Insets(5, 5, 5, 13);
    modeE.add(_e3T2TextField, c9);
    c10 = new GridBagConstraints();
    _e1T2Button = new SubjectButton("Select...");
    c10.gridx = 0;
    c10.gridy = 2;
    c10.insets = new Insets(5, 5, 5, 5);
    modeE.add(_e1T2Button, c10);
    _e2T2Button = new SubjectButton("Select...");
    c10.gridx = 1;
    c10.gridy = 2;
    c10.insets = new Insets(5, 5, 5, 5);
    modeE.add(_e2T2Button, c10);
    _e3T2Button = new SubjectButton("Select...");
    c10.gridx = 2;
    c10.gridy = 2;
    c10.insets = new Insets(5, 5, 5, 5);
    modeE.add(_e3T2Button, c10);

    // Works like the triple 1 property button: properties only, with no Range submenu.
    _e1T2Button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _e1T2Pressed = true;
        setMenus();
        _selectedBtn = _e1T2Button;
        _subjectMenu.show(_e1T2Button, 0, 0);
        try
        {
          setInfoMenus();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
    }

    });

    _e1T2TextField.addFocusListener(new FocusListener()
    {
      String text = null;

      public void focusGained(FocusEvent e)
      {
      }

      public void focusLost(FocusEvent e)
      {
        text = _e1T2TextField.getText().trim();
        if (!_infoMenuHashtable.containsKey(text))
          updateVariablesVector(text);
      }
    });

    // Works like the triple 1 subject button, including the Range submenu filled by setInfoMenus2.
    _e2T2Button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _e2T2Pressed = true;
        setMenus();
        _subjectMenu.add(_rangeMenu);
        _selectedBtn = _e2T2Button;
        _subjectMenu.show(_e2T2Button, 0, 0);
        try
        {
          setInfoMenus2();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
    }

    });

    _e2T2TextField.addFocusListener(new FocusListener()
    {
      String text = null;

      public void focusGained(FocusEvent e)
      {
      }

      public void focusLost(FocusEvent e)
      {
        text = _e2T2TextField.getText().trim();
        // Test if it is a variable..
        if (!_infoMenu2Hashtable.containsKey(text))
          updateVariablesVector(text);
      }
    });

    _e3T2Button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {

        _e3T2Pressed = true;
        setMenus();
        _subjectMenu.add(_rangeMenu);
        _selectedBtn = _e3T2Button;
        _subjectMenu.show(_e3T2Button, 0, 0);
        try
        {
          setInfoMenus2();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
      }
    });

    _e3T2TextField.addFocusListener(new FocusListener()
    {
      String text = null;

      public void focusGained(FocusEvent e)
      {
      }

      public void focusLost(FocusEvent e)
      {
        text = _e3T2TextField.getText().trim();
        // Test if it is a variable..
        if (!_infoMenu2Hashtable.containsKey(text))
          updateVariablesVector(text);
      }
    });

    c3 = new GridBagConstraints();
    b = new JButton("Build Special Query");
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 0;
    c3.gridy = 0;
    c3.weightx = 0.01;
    c3.insets = new Insets(13, 13, 13, 13);
    operationPanel.add(b, c3);
    JButton saveQueryButton = new JButton("Save Query to File");
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 1;
    c3.gridy = 0;
    c3.weightx = 0.01;
    c3.insets = new Insets(13, 13, 13, 13);
    operationPanel.add(saveQueryButton, c3);
    c9 = new GridBagConstraints();
    JButton clearEntryButton = new JButton("Clear Entry");
    c9.fill = GridBagConstraints.HORIZONTAL;
    c9.gridx = 2;
    c9.gridy = 0;
    c9.weightx = 0.01;
    c9.insets = new Insets(13, 13, 13, 13);
    operationPanel.add(clearEntryButton, c9);

    // Saves the current template as a one-entry name-to-template Hashtable, the same shape the
    // load listener reads, and also records it in _objectTable without adding it to the list.
    saveQueryButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JFileChooser jfc;
        ObjectOutputStream oos;
        jfc = new JFileChooser(_configPath);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("query");
        filter.setDescription("Query");
        jfc.addChoosableFileFilter(filter);
        jfc.setFileFilter(filter);
        int result = jfc.showSaveDialog(_resultsPanel);
        if (result == JFileChooser.APPROVE_OPTION)
        {
          String path = jfc.getSelectedFile().getPath();
          // The suffix test looks anywhere in the path. "foo" becomes "foo.query", while
          // "my.query" and "a.query.bak" are kept as they are.
          if (path.indexOf(".query") < 0)
            path = path + ".query";          
          _configPath = path;
          System.out.println("Saving Query file to: " + path);
          try
          {
            FileOutputStream fos = new FileOutputStream(path);
            oos = new ObjectOutputStream(fos);
            // An existing template object is reused, so its triples and ranges are not rebuilt
            // from the current fields; only the description below is refreshed.
            if (_queryTemplateObj == null)
              _queryTemplateObj = buildQueryFromElements();

            // Now add values to the Objects
            String name = _qTempTextField.getText();
            String desc = _descTextField.getText();
            // The name field serves only as the table key; the object's own name is left as it was
            // built.
            _queryTemplateObj._description = desc;
            _objectTable.put(name, _queryTemplateObj);

            Hashtable tempTable = new Hashtable();
            tempTable.put(name, _queryTemplateObj);
            oos.writeObject(tempTable);
            oos.close();
          }
          catch (Exception e1)
          {
            e1.printStackTrace();
          }
        }
      }
    });

    // Empties every editor and range field, clears the chosen variable, and drops the current
    // template so the next save or query rebuilds from the now-empty fields.
    clearEntryButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _e1TextField.setText("");
        _e2TextField.setText("");
        _e3TextField.setText("");
        _e1T2TextField.setText("");
        _e2T2TextField.setText("");
        _e3T2TextField.setText("");
        _sub1TextField.setText("");
        _val1TextField.setText("");
        _sub2TextField.setText("");
        _val2TextField.setText("");
        _varQueryStr = "";
        _qTempTextField.setText("");
        _descTextField.setText("");
        QueryObject o = _queryTemplateObj._kifObject;
        o = null;
        _queryTemplateObj = null;

        // Removing the selected row fires the list's selection listener. The template object stays
        // in _objectTable under its name.
        int idx = _templateList.getSelectedIndex();
        if (idx >= 0)
          _templateListModel.removeElementAt(idx);
      }
    });

    // With HORIZONTAL_SPLIT, the top component sits on the left and the bottom one on the right;
    // the divider starts 300 pixels from the left edge.
    _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    _splitPane.setDividerLocation(300);
    _splitPane.setTopComponent(_queryTab);
    _splitPane.setBottomComponent(_resultsPanel);
  }

  /**
   * Builds the Execute Query tab: a read-only description, four range slots each with a label, a
   * read-only field and a Ranges... button, the variable combo with the Query Ontology button, and
   * the results list with save and clear buttons.
   */
  protected void buildExecuteQueryTab()
  {
    JLabel l1;
    JPanel secondTab;
    GridBagConstraints c3;
    _queryTemplatePanel = new JPanel(new GridBagLayout());
    _queryTemplatePanel.setFont(new java.awt.Font("Dialog", 1, 12));
    // As the second tab added, this one receives index 1, matching TAB_PANE_EXECUTE_QUERY.
    _tabPane.addTab("Execute Query", _queryTemplatePanel);
    _tabPane.setEnabledAt(TAB_PANE_EXECUTE_QUERY, true);

    Vector rangeB = new Vector();

    secondTab = new JPanel(new GridBagLayout());
    GridBagConstraints c7 = new GridBagConstraints();
    c7.fill = GridBagConstraints.BOTH;
    c7.anchor = GridBagConstraints.NORTHEAST;
    c7.insets = new Insets(0, 0, 0, 0);
    c7.gridx = 0;
    c7.gridy = 0;
    c7.gridheight = 1;
    c7.gridwidth = 1;
    c7.weightx = 0.2;
    c7.weighty = 0.2;
    _queryTemplatePanel.add(secondTab, c7);
    JPanel qtp2 = new JPanel(new GridBagLayout());
    c7 = new GridBagConstraints();
    c7.fill = GridBagConstraints.BOTH;
    c7.anchor = GridBagConstraints.SOUTHWEST;
    c7.gridx = 0;
    c7.gridy = 1;
    c7.gridheight = 1;
    c7.gridwidth = 1;
    c7.weightx = 0.2;
    c7.weighty = 0.2;
    c7.insets = new Insets(0, 0, 0, 0);
    _queryTemplatePanel.add(qtp2, c7);
    JPanel resP = new JPanel(new GridBagLayout());
    resP.setBorder(new TitledBorder(" Query Results "));
    c7 = new GridBagConstraints();
    c7.fill = GridBagConstraints.BOTH;
    c7.anchor = GridBagConstraints.SOUTHWEST;
    c7.gridx = 0;
    c7.gridy = 2;
    c7.gridheight = 1;
    c7.gridwidth = 1;
    c7.weightx = 0.6;
    c7.weighty = 0.6;
    c7.insets = new Insets(0, 0, 0, 0);
    _queryTemplatePanel.add(resP, c7);
    l1 = new JLabel("Query Description:");
    l1.setForeground(new Color(0, 64, 128));
    c3 = new GridBagConstraints();
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 0;
    c3.gridy = 0;
    c3.weightx = 0.1;
    c3.insets = new Insets(5, 13, 5, 0);
    secondTab.add(l1, c3);
    // Read-only here; setRanges copies the editor's description into it.
    _tempTextField = new JTextField();
    _tempTextField.setEditable(false);
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 1;
    c3.gridy = 0;
    c3.weightx = 0.2;
    c3.ipady = 5;
    c3.insets = new Insets(5, 0, 5, 13);
    secondTab.add(_tempTextField, c3);

    JPanel rangePanel = new JPanel(new GridBagLayout());
    rangePanel.setBorder(new TitledBorder(" List of Range Instances "));
    GridBagConstraints c4 = new GridBagConstraints();
    c4.fill = GridBagConstraints.BOTH;
    c4.anchor = GridBagConstraints.SOUTHWEST;
    c4.gridx = 0;
    c4.gridy = 1;
    c4.gridheight = 1;
    c4.gridwidth = 2;
    c4.weightx = 0.3;
    c4.weighty = 0.3;
    c4.insets = new Insets(0, 0, 0, 0);
    secondTab.add(rangePanel, c4);
    // Each slot's label, field and button stay disabled until setRanges finds the matching key in
    // the template's range table.
    _rangeLabel = new JLabel("Subject T1:");
    _rangeLabel.setForeground(new Color(0, 64, 128));
    c3 = new GridBagConstraints();
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 0;
    c3.gridy = 0;
    c3.weightx = 0.1;
    c3.insets = new Insets(5, 13, 5, 0);
    _rangeLabel.setEnabled(false);
    rangePanel.add(_rangeLabel, c3);

    // The field is not editable, so setSelectedRange is its only source of text. queryOntology
    // prefixes that text with a star to look up the full name.
    _sub1TextField = new JTextField(" ");
    c3.fill = GridBagConstraints.HORIZONTAL;
    _sub1TextField.setBorder(new EtchedBorder());
    _sub1TextField.setEditable(false);
    c3.gridx = 0;
    c3.gridy = 1;
    c3.weightx = 0.1;
    c3.insets = new Insets(5, 13, 5, 0);
    rangePanel.add(_sub1TextField, c3);
    _tempMenu = new JPopupMenu();
    _rangesBtn = new RangeButton("Ranges...");
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.anchor = GridBagConstraints.NORTHEAST;
    c3.gridx = 0;
    c3.gridy = 2;
    c3.weightx = 0.1;
    c3.ipady = 2;
    c3.insets = new Insets(5, 13, 5, 5);
    rangePanel.add(_rangesBtn, c3);
    _rangesBtn.setEnabled(false);
    _rangeLabel2 = new JLabel("Value T1:");
    _rangeLabel2.setForeground(new Color(0, 64, 128));
    c3 = new GridBagConstraints();
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.gridx = 1;
    c3.gridy = 0;
    c3.weightx = 0.1;
    c3.insets = new Insets(5, 5, 5, 0);
    _rangeLabel2.setEnabled(false);
    rangePanel.add(_rangeLabel2, c3);
    _val1TextField = new JTextField("");
    c3.fill = GridBagConstraints.HORIZONTAL;
    _val1TextField.setBorder(new EtchedBorder());
    _val1TextField.setEditable(false);
    c3.gridx = 1;
    c3.gridy = 1;
    c3.weightx = 0.1;
    c3.insets = new Insets(5, 5, 5, 0);
    rangePanel.add(_val1TextField, c3);
    _tempMenu2 = new JPopupMenu();
    _rangesBtn2 = new RangeButton("Ranges...");
    c3.fill = GridBagConstraints.HORIZONTAL;
    c3.anchor = GridBagConstraints.NORTHEAST;
    c3.gridx = 1;
    c3.gridy = 2;
    c3.weightx = 0.1;
    c3.ipady = 2;
    c3.insets = new Insets(5, 5, 5, 5);
    _rangesBtn2.setEnabled(false);
    rangePanel.add(_rangesBtn2, c3);
    rangeB.addElement("rangeB2");
    _rangeLabel3 = new JLabel("Subject T2:");
    _rangeLabel3.setForeground(new Color(0, 64, 128));
    c4 = new GridBagConstraints();
    c4.anchor = GridBagConstraints.NORTHWEST;
    c4.fill = GridBagConstraints.HORIZONTAL;
    c4.gridx = 2;
    c4.gridy = 0;
    c4.weightx = 0.1;
    c4.insets = new Insets(5, 5, 5, 0);
    _rangeLabel3.setEnabled(false);
    rangePanel.add(_rangeLabel3, c4);
    _sub2TextField = new JTextField("");
    c4.fill = GridBagConstraints.HORIZONTAL;
    _sub2TextField.setBorder(new EtchedBorder());
    _sub2TextField.setEditable(false);
    c4.gridx = 2;
    c4.gridy = 1;
    c4.weightx = 0.1;
    c4.insets = new Insets(5, 5, 5, 0);
    rangePanel.add(_sub2TextField, c4);
    _tempMenu3 = new JPopupMenu();
    _rangesBtn3 = new RangeButton("Ranges...");
    c4.fill = GridBagConstraints.HORIZONTAL;
    c4.anchor = GridBagConstraints.NORTHEAST;
    c4.gridx = 2;
    c4.gridy = 2;
    c4.weightx = 0.1;
    c4.ipady = 2;
    c4.insets = new Insets(5, 5, 5, 5);
    _rangesBtn3.setEnabled(false);
    rangePanel.add(_rangesBtn3, c4);
    rangeB.addElement("rangeB3");
    _rangeLabel4 = new JLabel("Value T2:");
    _rangeLabel4.setForeground(new Color(0, 64, 128));
    c4 = new GridBagConstraints();
    c4.anchor = GridBagConstraints.NORTHWEST;
    c4.fill = GridBagConstraints.HORIZONTAL;
    c4.gridx = 3;
    c4.gridy = 0;
    c4.weightx = 0.1;
    c4.insets = new Insets(5, 5, 5, 13);
    _rangeLabel4.setEnabled(false);
    rangePanel.add(_rangeLabel4, c4);
    _val2TextField = new JTextField("");
    c4.fill = GridBagConstraints.HORIZONTAL;
    _val2TextField.setBorder(new EtchedBorder());
    _val2TextField.setEditable(false);
    c4.gridx = 3;
    c4.gridy = 1;
    c4.weightx = 0.1;
    c4.insets = new Insets(5, 5, 5, 0);
    rangePanel.add(_val2TextField, c4);
    _tempMenu4 = new JPopupMenu();
    _rangesBtn4 = new RangeButton("Ranges...");
    c4.fill = GridBagConstraints.HORIZONTAL;
    c4.anchor = GridBagConstraints.NORTHEAST;
    c4.gridx = 3;
    c4.gridy = 2;
    c4.weightx = 0.1;
    c4.ipady = 2;
    c4.insets = new Insets(5, 5, 5, 13);
    _rangesBtn4.setEnabled(false);
    rangePanel.add(_rangesBtn4, c4);
    rangeB.addElement("rangeB4");
    GridBagConstraints c9 = new GridBagConstraints();
    l1 = new JLabel("Select a variable:");
    l1.setForeground(new Color(0, 64, 128));
    c9.fill = GridBagConstraints.HORIZONTAL;
    c9.anchor = GridBagConstraints.NORTHWEST;
    c9.gridx = 0;
    c9.gridy = 0;
    c9.weightx = 0.1;
    c9.insets = new Insets(5, 13, 5, 0);
    qtp2.add(l1, c9);
    // The combo is editable, so a variable name not yet in the list can be typed in. It starts
    // with a copy of _variablesVector, which here is just the "Edit" placeholder.
    _queryComboModel = new DefaultComboBoxModel();
    _varQueryComboBox = new JComboBox(_queryComboModel);
    _varQueryComboBox.setEditable(true);
    if (!_variablesVector.isEmpty())
    {
      Enumeration varEnum = _variablesVector.elements();
      while (varEnum.hasMoreElements())
      {
        String var = (String) varEnum.nextElement();
        _queryComboModel.addElement(var);
      }
    }
    c9.anchor = GridBagConstraints.NORTHWEST;
    c9.fill = GridBagConstraints.HORIZONTAL;
    c9.gridx = 1;
    c9.gridy = 0;
    c9.weightx = 0.1;
    c9.insets = new Insets(5, 0, 5, 55);
    qtp2.add(_varQueryComboBox, c9);
    JPanel qBtnP = new JPanel(new GridBagLayout());
    c7 = new GridBagConstraints();
    c7.fill = GridBagConstraints.BOTH;
    c7.anchor = GridBagConstraints.SOUTH;
    c7.gridx = 0;
    c7.gridy = 1;
    c7.gridheight = 1;
    c7.gridwidth = 2;
    c7.weightx = 0.2;
    c7.weighty = 0.2;
    c7.insets = new Insets(0, 0, 0, 0);
    qtp2.add(qBtnP, c7);
    c7 = new GridBagConstraints();
    c7.fill = GridBagConstraints.HORIZONTAL;
    c7.anchor = GridBagConstraints.CENTER;
    JButton queryButton = new JButton("Query Ontology");
    c7.gridx = 0;
    c7.gridy = 0;
    c7.weightx = 0.01;
    c7.ipady = 3;
    c7.insets = new Insets(5, 105, 5, 105);
    qBtnP.add(queryButton, c7);

    // Each Ranges... button sets its flag, records itself in _rangeBtn so RangeActionListener
    // fills the right field, and shows the popup that getRangeMenus filled for its slot.
    _rangesBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _range1Pressed = true;
        _rangeBtn = _rangesBtn;
        _tempMenu.show(_rangesBtn, 0, 0);
      }
    });
    _rangesBtn2.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _range2Pressed = true;
        _rangeBtn = _rangesBtn2;
        _tempMenu2.show(_rangesBtn2, 0, 0);
      }
    });
    _rangesBtn3.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _range3Pressed = true;
        _rangeBtn = _rangesBtn3;
        _tempMenu3.show(_rangesBtn3, 0, 0);
      }
    });
    _rangesBtn4.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _range4Pressed = true;
        _rangeBtn = _rangesBtn4;
        _tempMenu4.show(_rangesBtn4, 0, 0);
      }
    });
    _varQueryComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _varQueryComboBox.revalidate();
      }
    });
    // Item events fire for both deselection and selection, but each one reads the current
    // selection, so _varQueryStr ends on the newly selected or typed name.
    _varQueryComboBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        _varQueryStr = null;
        JComboBox source = (JComboBox) e.getSource();
        int i = source.getSelectedIndex();
        _varQueryStr = (String) source.getSelectedItem();
      }

    });

    // queryOntology runs on the event thread, so the window does not respond until askQuery
    // returns.
    queryButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        queryOntology();
      }
    });

    GridBagConstraints c11 = new GridBagConstraints();
    _resultsListModel = new DefaultListModel();
    JList rList = new JList(_resultsListModel);
    JScrollPane rsp = new JScrollPane(rList);
    c11.fill = GridBagConstraints.BOTH;
    c11.gridx = 0;
    c11.gridy = 0;
    c11.weightx = 0.5;
    c11.weighty = 0.5;
    c11.ipady = 15;
    c11.insets = new Insets(5, 13, 5, 13);
    resP.add(rsp, c11);
    JPanel rBtnP = new JPanel(new GridBagLayout());
    c11.fill = GridBagConstraints.BOTH;
    c11.anchor = GridBagConstraints.SOUTH;
    c11.gridx = 0;
    c11.gridy = 1;
    c11.gridheight = 1;
    c11.gridwidth = 1;
    c11.weightx = 0.1;
    c11.weighty = 0.1;
    c11.insets = new Insets(0, 0, 0, 0);
    resP.add(rBtnP, c11);
    GridBagConstraints c12 = new GridBagConstraints();
    c12.fill = GridBagConstraints.HORIZONTAL;
    c12.anchor = GridBagConstraints.SOUTH;
    JButton saveB = new JButton("Save Results to File");
    c12.gridx = 0;
    c12.gridy = 0;
    c12.weightx = 0.1;
    c12.insets = new Insets(5, 60, 5, 25);
    rBtnP.add(saveB, c12);
    JButton clearRButton = new JButton("Clear Results");
    c12.fill = GridBagConstraints.HORIZONTAL;
    c12.gridx = 1;
    c12.gridy = 0;
    c12.weightx = 0.1;
    c12.insets = new Insets(25, 5, 5, 60);
    rBtnP.add(clearRButton, c12);

    // Writes each result on its own line. The ".qr" suffix is appended every time, so "out"
    // becomes "out.qr" and "out.qr" becomes "out.qr.qr".
    saveB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JFileChooser fqr;
        fqr = new JFileChooser(_configPath);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("qr");
        filter.setDescription("QueryResults");
        fqr.addChoosableFileFilter(filter);
        fqr.setFileFilter(filter);
        int result = fqr.showSaveDialog(_resultsPanel);
        if (result == JFileChooser.APPROVE_OPTION)
        {
          String path = fqr.getSelectedFile().getPath() + ".qr";
          _configPath = path;
          System.out.println("Saving Query file to: " + path);
          try
          {
            PrintWriter w = new PrintWriter(new BufferedWriter(
              new FileWriter(path)));

            for(int i=0; i<_resultsListModel.getSize(); i++)
            {
              String ss = (String)_resultsListModel.getElementAt(i);
              w.println(ss);
            }
            w.close();
          }
          catch (Exception e1)
          {
            e1.printStackTrace();
          }
        }
      }
    });

    clearRButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _resultsListModel.removeAllElements();
      }
  });

    _queryTemplatePanel.revalidate();
  } 

  /**
   * Refills the editor from the selected template. Each stored triple is split into tokens: tokens
   * without "http" are shown as plain variable names and registered, full names are shown by their
   * short form and mapped back, and range slots show a star-prefixed class name. Storing the
   * object in _queryTemplateObj at the end lets saving and executing reuse it.
   */
  protected void displaySelectedQuery()
  {
    int idx = _templateList.getSelectedIndex();
    String sel = (String) _templateList.getSelectedValue();
    // Nothing happens with no selection or an empty _objectTable.
    if (idx >= 0)
    {
      if (!_objectTable.isEmpty())
      {
        QueryTemplateObject qObj = (QueryTemplateObject) _objectTable.get(sel);
        _qTempTextField.setText(sel);
        _descTextField.setText(qObj._description);
        // extract the elements
        Hashtable rangeTable = qObj._rangeLocationTable;
        QueryObject or = qObj._kifObject;
        // The stored triple carries no "holds" and no parentheses. For example, "?r ?x ns#Bob"
        // splits into "r", "x" and "ns#Bob". When the fields are rebuilt, "r" and "x" are unknown
        // names and so become "?r" and "?x" again.
        String qStr = or._t1Str;
        Enumeration e;
        if (qStr != null)
        {
          e = parseTriple(qStr).elements();
          while (e.hasMoreElements())
          {
            String s1 = (String) e.nextElement();
            // The "http" substring test separates full names from variables and plain text.
            if (s1.indexOf("http") < 0)
            {
              _e1TextField.setText(s1);
              updateVariablesVector(s1);
            }
            else
            {
              // The map entry is added only if missing, so buildQueryFromElements can turn the
              // short name shown back into this full name.
              String swap = getShortName(s1);
              _e1TextField.setText(swap);
              if (!_infoMenuHashtable.containsKey(swap))
              {
                _infoMenuHashtable.put(swap, s1);
              }
            }

            String s2 = ((String) e.nextElement()).trim();
            if (s2.indexOf("http") < 0)
            {
              _e2TextField.setText(s2);
              updateVariablesVector(s2);
            }
            else
            {
              // The range table is walked until the slot's own key is found. Keys seen before it
              // may write the plain name, which the range name then replaces.
              if (!(rangeTable.isEmpty()))
              {
                Enumeration enu = rangeTable.keys();
                while (enu.hasMoreElements())
                {
                  String key = (String) enu.nextElement();
                  // A subject1 slot shows the range class as "*" plus its short name, for example
                  // "*Person", and maps that key back in the range map. buildQueryFromElements
                  // then finds it there and records subject1 again.
                  if (key.equalsIgnoreCase("subject1"))
                  {
                    String swap = (String) rangeTable.get(key);
                    swap = swap.trim();
                    _e2TextField.setText("*" + getShortName(swap));
                    _infoMenuRangeHT.put("*" + getShortName(swap), swap);
                    break;
                  }
                  else
                  {
                    String swap = getShortName(s2);
                    _e2TextField.setText(swap);
                    if (!_infoMenu2Hashtable.containsKey(swap))
                    {
                      _infoMenu2Hashtable.put(swap, s2);
                    }
                  }
                }
              }
              else
              {
                String swap = getShortName(s2);
                _e2TextField.setText(swap);
                if (!_infoMenu2Hashtable.containsKey(swap))
                {
                  _infoMenu2Hashtable.put(swap, s2);
                }
              }
            }

            String s3 = ((String) e.nextElement()).trim();
            if (s3.indexOf("http") < 0)
            {
              _e3TextField.setText(s3);
              updateVariablesVector(s3);
            }
            else
            {
              if (!(rangeTable.isEmpty()))
              {
                Enumeration enu = rangeTable.keys();
                while (enu.hasMoreElements())
                {
                  String key = (String) enu.nextElement();
                  // The value1 key is handled in the same way for the E3 field.
                  if (key.equalsIgnoreCase("value1"))
                  {
                    String swap = (String) rangeTable.get(key);
                    swap = swap.trim();
                    _e3TextField.setText("*" + getShortName(swap));
                    _infoMenuRangeHT.put("*" + getShortName(swap), swap);
                    break;
                  }
                  else
                  {
                    String swap = getShortName(s3);
                    _e3TextField.setText(swap);
                    if (!_infoMenu2Hashtable.containsKey(swap))
                    {
                      _infoMenu2Hashtable.put(swap, s3);
                    }
                  }
                }
              }
              else
              {
                String swap = getShortName(s3);
                _e3TextField.setText(swap);
                if (!_infoMenu2Hashtable.containsKey(swap))
                {
                  _infoMenu2Hashtable.put(swap, s3);
                }
              }
            }
          }
        }

        // Triple 2 entries
        qStr = or._t2and;
        // The "and" form of triple 2 fills the T2 fields using the subject2 and value2 slots.
        if (qStr != null)
        {
          e = parseTriple(qStr).elements();
          while (e.hasMoreElements())
          {
            String s1 = (String) e.nextElement();
            if (s1.indexOf("http") < 0)
            {
              _e1T2TextField.setText(s1);
              updateVariablesVector(s1);
            }
            else
            {
              String swap = getShortName(s1);
              _e1T2TextField.setText(swap);
              if (!_infoMenuHashtable.containsKey(swap))
              {
                _infoMenuHashtable.put(swap, s1);
              }
            }

            String s2 = ((String) e.nextElement()).trim();
            if (s2.indexOf("http") < 0)
            {
              _e2T2TextField.setText(s2);
              updateVariablesVector(s2);
            }
            else
            {
              if (!(rangeTable.isEmpty()))
              {
                Enumeration enu = rangeTable.keys();
                while (enu.hasMoreElements())
                {
                  String key = (String) enu.nextElement();
                  if (key.equalsIgnoreCase("subject2"))
                  {
                    String swap = ((String) rangeTable.get(key)).trim();
                    _e2T2TextField.setText("*" + getShortName(swap));
                    _infoMenuRangeHT.put("*" + getShortName(swap), swap);
                    break;
                  }
                  else
                  {
                    String swap = getShortName(s2);
                    _e2T2TextField.setText(swap);
                    if (!_infoMenu2Hashtable.containsKey(swap))
                    {
                      _infoMenu2Hashtable.put(swap, s2);
                    }
                  }
                }
              }
              else
              {
                String swap = getShortName(s2);
                _e2T2TextField.setText(swap);
                if (!_infoMenu2Hashtable.containsKey(swap))
                {
                  _infoMenu2Hashtable.put(swap, s2);
                }
              }
            }

            String s3 = ((String) e.nextElement()).trim();
            if (s3.indexOf("http") < 0)
            {
              _e3T2TextField.setText(s3);
              updateVariablesVector(s3);
            }
            else
            {
              if (!(rangeTable.isEmpty()))
              {
                Enumeration enu = rangeTable.keys();
                while (enu.hasMoreElements())
                {
                  String key = (String) enu.nextElement();
                  if (key.equalsIgnoreCase("value2"))
                  {
                    String swap = ((String) rangeTable.get(key)).trim();
                    String swap1 = "*" + getShortName(swap);
                    _e3T2TextField.setText(swap1);
                    _infoMenuRangeHT.put("*" + getShortName(swap), swap);
                    break;
                  }
                  else
                  {
                    String swap = getShortName(s3);
                    _e3T2TextField.setText(swap);
                    if (!_infoMenu2Hashtable.containsKey(swap))
                    {
                      _infoMenu2Hashtable.put(swap, s3);
                    }
                  }
                }
              }
              else
              {
                String swap = getShortName(s3);
                _e3T2TextField.setText(swap);
                if (!_infoMenu2Hashtable.containsKey(swap))
                {
                  _infoMenu2Hashtable.put(swap, s3);
                }
              }
            }
          }
        }

        // If T2 or exists...
        qStr = or._t2or;
        // The "or" form fills the same T2 fields. buildQueryFromElements sets at most one of
        // _t2and and _t2or, so the two blocks do not compete for templates it built.
        if (qStr != null)
        {
          e = parseTriple(qStr).elements();
          while (e.hasMoreElements())
          {
            String s1 = (String) e.nextElement();
            if (s1.indexOf("http") < 0)
            {
              _e1T2TextField.setText(s1);
              updateVariablesVector(s1);
            }
            else
            {
              String swap = getShortName(s1);
              _e1T2TextField.setText(swap);
              if (!_infoMenuHashtable.containsKey(swap))
              {
                _infoMenuHashtable.put(swap, s1);
              }
            }

            String s2 = (String) e.nextElement();
            if (s2.indexOf("http") < 0)
            {
              _e2T2TextField.setText(s2);
              updateVariablesVector(s2);
            }
            else
            {
              if (!(rangeTable.isEmpty()))
              {
                Enumeration enu = rangeTable.keys();
                while (enu.hasMoreElements())
                {
                  String key = (String) enu.nextElement();
                  if (key.equalsIgnoreCase("subject2"))
                  {
                    String swap = (String) rangeTable.get(key);
                    _e2T2TextField.setText("*" + getShortName(swap));
                    _infoMenuRangeHT.put("*" + getShortName(swap), swap);
                    break;
                  }
                  else
                  {
                    String swap = getShortName(s2);
                    _e2T2TextField.setText(swap);
                    if (!_infoMenu2Hashtable.containsKey(swap))
                    {
                      _infoMenu2Hashtable.put(swap, s2);
                    }
                  }
                }
              }
              else
              {
                String swap = getShortName(s2);
                _e2T2TextField.setText(swap);
                if (!_infoMenu2Hashtable.containsKey(swap))
                {
                  _infoMenu2Hashtable.put(swap, s2);
                }
              }
            }

            String s3 = (String) e.nextElement();
            if (s3.indexOf("http") < 0)
            {
              _e3T2TextField.setText(s3);
              updateVariablesVector(s3);
            }
            else
            {
              if (!(rangeTable.isEmpty()))
              {
                Enumeration enu = rangeTable.keys();
                while (enu.hasMoreElements())
                {
                  String key = (String) enu.nextElement();
                  if (key.equalsIgnoreCase("value2"))
                  {
                    String swap = (String) rangeTable.get(key);
                    _e3T2TextField.setText("*" + getShortName(swap));
                    _infoMenuRangeHT.put("*" + getShortName(swap), swap);
                    break;
                  }
                  else
                  {
                    String swap = getShortName(s3);
                    _e3T2TextField.setText(swap);
                    if (!_infoMenu2Hashtable.containsKey(swap))
                    {
                      _infoMenu2Hashtable.put(swap, s3);
                    }
                  }
                }
              }
              else
              {
                String swap = getShortName(s3);
                _e3T2TextField.setText(swap);
                if (!_infoMenu2Hashtable.containsKey(swap))
                {
                  _infoMenu2Hashtable.put(swap, s3);
                }
              }
            }
          }
        }

        // Add variables to the variables vector
        if (or._variable == null)
        {
          System.out.println("<<This query does not have variables>>");
        }
        else
          updateVariablesVector(or._variable);

        // A stored "none", "and" or "or" selects the matching item. The combo is not editable, so
        // a value missing from its list leaves the selection unchanged.
        String conn = or._connector;
        _connectorComboBox.setSelectedItem(conn);
        _varQueryComboBox.revalidate();
        // Kept so that Save and the Execute tab use this template instead of rebuilding it from
        // the fields.
        _queryTemplateObj = qObj;
      }
    }
  }

  public JPanel getQueryTab()
  {
    return _queryTab;
  }

  public JPanel getResultsPanel()
  {
    return _resultsPanel;
  }

  /**
   * Each call discards the previous popup and builds new empty Variables and Namespaces submenus
   * plus a detached Range submenu, which only the subject and value buttons attach. The listener
   * is replaced first, so the items built afterwards share the new one.
   */
  protected void setMenus()
  {
    _subjectActionListener = new SubjectActionListener();
    _subjectMenu = new JPopupMenu();
    _varMenu = new JMenu("Variables");
    _namespMenu = new JMenu("Namespaces");
    _rangeMenu = new JMenu("Range");
    _subjectMenu.add(_varMenu);
    _subjectMenu.add(_namespMenu);
  }

  /**
   * Rebuilds the Variables and Namespaces submenus for property fields. The namespace list is
   * fetched by a worker, while a progress monitor ticks every 100 ms. Items map their short names
   * into _infoMenuHashtable.
   */
  protected void setInfoMenus() throws Exception
  {
    _varMenu.removeAll();
    _namespMenu.removeAll();
    _progressMonitor = new ProgressMonitor(_queryTemplateEditorPanel,
      "Loading Namespaces", "standby...", 0, 50);
    _progressMonitor.setProgress(0);
    int delay = 100; // milliseconds
    _timer = new Timer(delay, new TimerListener());
    // finished reads the _nsp array that construct assigns, so it depends on construct having
    // completed first. The per-namespace property calls are made inside finished.
    SwingWorker worker = new SwingWorker()
    {
      boolean noErrors = true;
      public Object construct()
      {
        _nsp = getNamespaces();
        return new Object();
      } 
      public void finished()
      {
        try
        {
          // The Variables submenu is rebuilt from _variablesVector on every load, so newly
          // registered variables appear the next time a popup opens.
          Enumeration varEnum = _variablesVector.elements();
          while (varEnum.hasMoreElements())
          {
            String var = (String) varEnum.nextElement();
            _varMenu.add(new SubjectMenuItem(var));
          }

          int i;
          JMenu namespMenuItem;
          Set individuals = null;
          String[] allIndividuals;
          // Each namespace gets its own submenu and one server call for its properties, so the
          // number of calls grows with the number of namespaces.
          for (i = 0; i < _nsp.length; i++)
          {
            namespMenuItem = new JMenu(_nsp[i]);
            _namespMenu.add(namespMenuItem);
            individuals = _tunnelClient.getPropertiesDefInNamespace(_nsp[i]);
            allIndividuals = getStringArray(individuals);
            // Add the properties as items in the submenu
            for (int j = 0; j < allIndividuals.length; j++)
            {
              // Two namespaces offering the same short name both show it in their submenus, but
              // the map keeps the full name seen first, so choosing either gives that first full
              // name.
              String swap;
              if (allIndividuals[j] == null)
              {
                swap = "Empty";
                namespMenuItem.add(new SubjectMenuItem(swap));
              }
              else
              {
                // For example, "ns#hasAge" is shown as "hasAge".
                swap = getShortName(allIndividuals[j]);
                namespMenuItem.add(new SubjectMenuItem(swap));
              }

              // Add the short name and the full name to the infoMenu Hashtable
              if (_infoMenuHashtable.isEmpty())
              {
                _infoMenuHashtable.put(swap, allIndividuals[j]);
              }
              else if (!(_infoMenuHashtable.containsKey(swap)))
              {
                _infoMenuHashtable.put(swap, allIndividuals[j]);
              }
            }
          }
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
        // Both run after the menus are built or an error is printed, so the monitor closes on
        // either path.
        _timer.stop();
        _progressMonitor.close();
      }
    };
    worker.start();
    _timer.start();
  }

  /**
   * Like setInfoMenus, but for subject and value fields. Each namespace submenu lists its classes
   * followed by its instances, mapped in _infoMenu2Hashtable. A second pass fills the Range
   * submenu with star-prefixed class names mapped in _infoMenuRangeHT.
   */
  protected void setInfoMenus2() throws Exception
  {
    _varMenu.removeAll();
    _namespMenu.removeAll();
    _progressMonitor = new ProgressMonitor(_queryTemplateEditorPanel,
      "Loading Namespaces", "standby...", 0, 50);
    _progressMonitor.setProgress(0);
    int delay = 100; // milliseconds
    _timer = new Timer(delay, new TimerListener());
    SwingWorker worker = new SwingWorker()
    {
      boolean noErrors = true;
      public Object construct()
      {
        _nsp2 = getNamespaces();
        return new Object();
      } 
      public void finished()
      {
        Enumeration varEnum = _variablesVector.elements();
        while (varEnum.hasMoreElements())
        {
          String var = (String) varEnum.nextElement();
          _varMenu.add(new SubjectMenuItem(var));
        }

        try
        {
          int i, j;
          JMenu namespMenuItem;
          Set classes = null;
          Set individuals = null;
          String[] allClasses;
          String[] allConcepts = null;
          for (i = 0; i < _nsp2.length; i++)
          {
            namespMenuItem = new JMenu(_nsp2[i]);
            _namespMenu.add(namespMenuItem);
            classes = _tunnelClient.getClassesDefInNamespace(_nsp2[i]);
            individuals = _tunnelClient.getInstancesDefInNamespace(_nsp2[i]);
            // Classes take positions 0 to classes.size()-1 and instances follow. With 3 classes
            // and 2 instances, the array has 5 slots and instances start at index 3.
            allConcepts = new String[classes.size() + individuals.size()];
            j = 0;
            Iterator it = classes.iterator();
            while (it.hasNext())
            {
              allConcepts[j] = (String) it.next();
              j++;
            }
            j = classes.size();
            it = individuals.iterator();
            while (it.hasNext())
            {
              allConcepts[j] = (String) it.next();
              j++;
            }
            // Add the classes and instances as items in the submenu
            for (j = 0; j < allConcepts.length; j++)
            {
              String swap;
              if (allConcepts[j] == "")
              {
                swap = "Empty";
                namespMenuItem.add(new SubjectMenuItem(swap));
              }
              else
              {
                swap = getShortName(allConcepts[j]);
                namespMenuItem.add(new SubjectMenuItem(swap));
              }
              if (_infoMenu2Hashtable.isEmpty())
              {
                _infoMenu2Hashtable.put(swap, allConcepts[j]);
              }
              else if (!(_infoMenu2Hashtable.containsKey(swap)))
              {
                _infoMenu2Hashtable.put(swap, allConcepts[j]);
              }
            }
          }
          String swap;
          for (i = 0; i < _nsp2.length; i++)
          {
            // Range submenus are titled with the namespace's short name. For example, "base#lib"
            // is titled "lib". The classes are fetched a second time here for this pass.
            namespMenuItem = new JMenu(getShortName(_nsp2[i]));
            _rangeMenu.add(namespMenuItem);
            classes = _tunnelClient.getClassesDefInNamespace(_nsp2[i]);
            allClasses = getStringArray(classes);
            for (j = 0; j < allClasses.length; j++)
            {
              if (allClasses[j] == null)
              {
                swap = "Empty";
                namespMenuItem.add(new SubjectMenuItem(swap));
              }
              else
              {
                swap = getShortName(allClasses[j]);
                // The star marks range choices. buildQueryFromElements checks _infoMenu2Hashtable
                // first, so "*Person" misses there and is found in the range map, which records
                // the range slot.
                namespMenuItem.add(new SubjectMenuItem("*" + swap));
              }

              if (_infoMenuRangeHT.isEmpty())
              {
                _infoMenuRangeHT.put("*" + swap, allClasses[j]);
              }
              else if (!(_infoMenuRangeHT.containsKey(swap)))
              {
                _infoMenuRangeHT.put("*" + swap, allClasses[j]);
              }
            }
          }
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
        _timer.stop();
        _progressMonitor.close();
      }
    };
    worker.start();
    _timer.start();
  }

  /**
   * "Edit" serves as a placeholder; queryOntology treats a selection of "Edit" as no variable
   * chosen.
   */
  protected Vector getVarVector()
  {
    Vector vect = new Vector();
    String n1 = "Edit";
    vect.add(n1);
    return vect;
  }

  /**
   * Index 0, "none", is the default selection. buildQueryFromElements matches all three values
   * case-insensitively.
   */
  protected Vector getConVector()
  {
    Vector vect = new Vector();
    String n1 = "none";
    String n2 = "and";
    String n3 = "or";
    vect.add(n1);
    vect.add(n2);
    vect.add(n3);
    return vect;
  }

  protected Vector getDataVector()
  {
    Vector vect = new Vector(5);
    String n1 = "Variable";
    String n2 = "Namespace";
    vect.add(n1);
    vect.add(n2);
    return vect;
  }

  /**
   * Registers a name as a query variable in both the vector and the combo model, ignoring blanks
   * and names already listed in any letter case.
   */
  protected void updateVariablesVector(String qVarStr)
  {
    qVarStr = qVarStr.trim();
    if (qVarStr.equals(""))
      return;
    // Only a name that is a key in both the property map and the concept map is rejected. A name
    // in just one of the maps, or in neither, goes on to the duplicate check.
    if (!(_infoMenuHashtable.containsKey(qVarStr) 
      && _infoMenu2Hashtable.containsKey(qVarStr)))
    {
      Enumeration varEnum = _variablesVector.elements();
      while (varEnum.hasMoreElements())
      {
        String var = (String) varEnum.nextElement();
        var = var.trim();
        // The check ignores case: with "x" already listed, "X" returns here and is not added.
        if (var.equalsIgnoreCase(qVarStr))
          return;
      }
      // Both collections are appended together so the Variables submenu and the combo list the
      // same names.
      _variablesVector.addElement(qVarStr);
      _queryComboModel.addElement(qVarStr);
      _varQueryComboBox.revalidate();
    }
    else
    {
      System.out.println("<It is not a variable>");
    }
  }

  /**
   * Enables each range slot named in the current template's range table and builds its popup from
   * the recorded class. The keys subject1, value1, subject2 and value2 map to slots 1 to 4.
   */
  protected void setRanges()
  {
    if (_queryTemplateObj == null)
    {
      JOptionPane.showMessageDialog(new JFrame(),
        "Error building the Query", 
        "Error Message", JOptionPane.ERROR_MESSAGE);
    }
    Hashtable table = _queryTemplateObj._rangeLocationTable;
    if (!table.isEmpty())
    {
      // The description is copied only when at least one range slot exists.
      _tempTextField.setText(_descTextField.getText());
      String v;
      Enumeration enu = table.keys();
      while (enu.hasMoreElements())
      {
        String s = (String) enu.nextElement();
        if (s.equalsIgnoreCase("subject1"))
        {
          _rangeLabel.setEnabled(true);
          _rangesBtn.setEnabled(true);
          _sub1TextField.setEnabled(true);
          v = (String) table.get(s);
          getRangeMenus(v, _tempMenu);
        }
        else if (s.equalsIgnoreCase("value1"))
        {
          _rangeLabel2.setEnabled(true);
          _rangesBtn2.setEnabled(true);
          _val1TextField.setEnabled(true);
          v = (String) table.get(s);
          getRangeMenus(v, _tempMenu2);
        }
        else if (s.equalsIgnoreCase("subject2"))
        {
          _rangeLabel3.setEnabled(true);
          _rangesBtn3.setEnabled(true);
          _sub2TextField.setEnabled(true);
          v = (String) table.get(s);
          getRangeMenus(v, _tempMenu3);
        }
        else if (s.equalsIgnoreCase("value2"))
        {
          _rangeLabel4.setEnabled(true);
          _rangesBtn4.setEnabled(true);
          _val2TextField.setEnabled(true);
          v = (String) table.get(s);
          getRangeMenus(v, _tempMenu4);
        }
      }
    }
  }

  /**
   * Adds to the given popup a submenu, titled with the full class name, that holds Instances and
   * Subclasses submenus. Each entry is listed by its short name and mapped as "*" plus that name
   * in _infoMenuRangeHT, keeping the first mapping.
   */
  protected void getRangeMenus(String swap, JPopupMenu tempMenu)
  {
    // Deduplication works across all four popups. If subject1 and value1 record the same class,
    // only the first slot processed gets the submenu, until buildQueryFromElements clears the
    // vector.
    if (_rangeClassesVector.contains(swap))
      return;
    _rangeClassesVector.addElement(swap);
    // The listener is created before any RangeMenuItem, because each item attaches it in its
    // constructor.
    _rangeActionListener = new RangeActionListener();
    // get the instances for swap
    JMenu item1 = new JMenu(swap);
    tempMenu.add(item1);
    JMenu instances = new JMenu("Instances");
    JMenu subclasses = new JMenu("Subclasses");
    item1.add(instances);
    item1.add(subclasses);
    String[] instancesVec = null;
    Set instances1 = null;
    try
    {
      // For example, an instance "ns#Alice" is listed as "Alice" and mapped under "*Alice", which
      // is the key queryOntology builds from the Subject T1 field.
      instances1 = _tunnelClient.getInstancesOf(swap);
      instancesVec = getStringArray(instances1);
      for (int i = 0; i < instancesVec.length; i++)
      {
        String swap1;
        if (instancesVec[i] == null)
          instances.add(new RangeMenuItem("Empty"));
        else
        {
          swap1 = getShortName(instancesVec[i]);
          instances.add(new RangeMenuItem(swap1));
          if (!_infoMenuRangeHT.containsKey("*" + swap1))
            _infoMenuRangeHT.put("*" + swap1, instancesVec[i]);
        }
      }
      // Now get the subclasses for swap
      String[] subclassesVec = null;
      Set subclasses1 = null;
      // Subclasses are added and mapped the same way as instances.
      subclasses1 = _tunnelClient.getSubClassesOf(swap);
      subclassesVec = getStringArray(subclasses1);
      for (int i = 0; i < subclassesVec.length; i++)
      {
        String swap1;
        if (subclassesVec[i] == null)
          subclasses.add(new RangeMenuItem("Empty"));
        else
        {
          swap1 = getShortName(subclassesVec[i]);
          subclasses.add(new RangeMenuItem(swap1));
          if (!_infoMenuRangeHT.containsKey("*" + swap1))
            _infoMenuRangeHT.put("*" + swap1, subclassesVec[i]);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds the template from the editor fields. If range slots exist, it replaces their triple
   * positions with the full names picked in the Execute tab, then asks the server for the chosen
   * variable and appends the answers to the results list.
   */
  protected void queryOntology()
  {
    // The template is always rebuilt here, so a selected template's stored object is replaced by
    // one built from the current fields.
    _queryTemplateObj = buildQueryFromElements();
    QueryObject theQueryObject = _queryTemplateObj._kifObject;
    String qQueryDescStr = null;
    Vector newTripAndVector = null;
    Vector newTripOrVector = null;
    Vector newTripQVector = null;
    Hashtable rangeTable = _queryTemplateObj._rangeLocationTable;
    System.out.println("----->>String from object: "
      + theQueryObject._kifQuery);
    if (!rangeTable.isEmpty())
    {
      // Clone the query object and work with the clone
      QueryObject oNew = (QueryObject) theQueryObject.clone();
      String st = oNew._t1Str;
      System.out.println("----->>String t1: " + st);
      // Do all the checking for the subject and value before the query
      newTripQVector = parseTripleForRange(st);
      // The picked short name is looked up with a star prefix. For example, "Alice" is looked up
      // as "*Alice" and gives "ns#Alice", which replaces the subject at index 1.
      String swap = _sub1TextField.getText().trim();
      String swap2;
      if (swap != null && !(swap.equals("")))
      {
        // get the long name
        swap2 = (String) _infoMenuRangeHT.get("*" + swap);
        System.out.println("----->>String longStr: " + swap2);
        newTripQVector.removeElementAt(1);
        newTripQVector.insertElementAt(swap2, 1);
      }

      // Do the same for the rest of the elements
      swap = _val1TextField.getText().trim();
      if (swap != null && !(swap.equals("")))
      {
        // get the long name
        swap2 = (String) _infoMenuRangeHT.get("*" + swap);
        newTripQVector.removeElementAt(2);
        newTripQVector.insertElementAt(swap2, 2);
      }
      // Triple 2 reuses the Subject T2 and Value T2 fields whether its connector is "and" or "or".
      st = oNew._t2and;
      if (st == null)
      {
        System.out.println("<--No t2 and-->");
      }
      else
      {
        newTripAndVector = parseTripleForRange(st);
        swap = _sub2TextField.getText().trim();
        if (swap != null && !(swap.equals("")))
        {
          // get the long name
          swap2 = (String) _infoMenuRangeHT.get("*" + swap);
          newTripAndVector.removeElementAt(1);
          newTripAndVector.insertElementAt(swap2, 1);
        }
        // Do the same for the rest of the elements
        swap = _val2TextField.getText().trim();
        if (swap != null && !(swap.equals("")))
        {
          // get the long name
          swap2 = (String) _infoMenuRangeHT.get("*" + swap);
          newTripAndVector.removeElementAt(2);
          newTripAndVector.insertElementAt(swap2, 2);
        }
      }

      st = oNew._t2or;
      if (st == null)
      {
        System.out.println("<--No t2 or-->");
      }
      else
      {
        newTripOrVector = parseTripleForRange(st);
        swap = _sub2TextField.getText().trim();
        if (swap != null && !(swap.equals("")))
        {
          // get the long name
          swap2 = (String) _infoMenuRangeHT.get("*" + swap);
          newTripOrVector.removeElementAt(1);
          newTripOrVector.insertElementAt(swap2, 1);
        }

        // Do the same for the rest of the elements
        swap = _val2TextField.getText().trim();
        if (swap != null && !(swap.equals("")))
        {
          // get the long name
          swap2 = (String) _infoMenuRangeHT.get("*" + swap);
          newTripOrVector.removeElementAt(2);
          newTripOrVector.insertElementAt(swap2, 2);
        }
      }

      // Now build the kif Queries
      String stQ1 = null;
      String stQ2 = null;
      String kif = null;
      if (newTripQVector != null)
      {
        stQ1 = (String) (newTripQVector.elementAt(0)) + " "
          + (String) (newTripQVector.elementAt(1)) + " " + (String)
          (newTripQVector.elementAt(2));
        // The triple strings built by buildQueryFromElements never start with a parenthesis, so
        // for them only the "?" test can match, that is, when E1 was a variable. For example, "?r
        // ?x ns#Bob" with subject "Alice" picked becomes "(holds ?r ns#Alice ns#Bob)".
        if (oNew._t1Str.startsWith("(holds ") 
          || oNew._t1Str.startsWith("(and (holds ")
          || oNew._t1Str.startsWith("(or (holds ")
          || oNew._t1Str.startsWith("?"))
        {
          stQ1 = "holds " + stQ1;
          System.out.println("<<<---->New 'and' t1Str: " + stQ1);
        }
        kif = "(" + stQ1 + ")";
      }

      // If triple2 is an 'and' expression
      if (newTripAndVector != null)
      {
        // The combined form puts triple 2 first, matching buildQueryFromElements: "(and (T2)
        // (T1))".
        stQ2 = (String) (newTripAndVector.elementAt(0)) + " "
          + (String) (newTripAndVector.elementAt(1)) + " " + (String)
          (newTripAndVector.elementAt(2));
        if (oNew._t2and.startsWith("(holds ") 
          || oNew._t2and.startsWith("(and (holds ") 
          || oNew._t2and.startsWith("(or (holds ") 
          || oNew._t2and.startsWith("?"))
        {
          stQ2 = "holds " + stQ2;
        }
        kif = "(and (" + stQ2 + ")" + " " + "(" + stQ1 + ")" + ")";
      }
      else if (newTripOrVector != null)
      {
        stQ2 = (String) (newTripOrVector.elementAt(0)) + " "
          + (String) (newTripOrVector.elementAt(1)) + " " + (String)
          (newTripOrVector.elementAt(2));
        if (oNew._t2or.startsWith("(holds ") 
          || oNew._t2or.startsWith("(and (holds ") 
          || oNew._t2or.startsWith("(or (holds ") 
          || oNew._t2or.startsWith("?"))
        {
          stQ2 = "holds " + stQ2;
        }
        kif = "(or (" + stQ2 + ")" + " " + "(" + stQ1 + ")" + ")";
      }
      else
        System.out.println("<----------Some triples are null--------->");
      // kif now contains the query constructed with the new values
      qQueryDescStr = kif;
      System.out.println("<><---->New KifQuery: ><>" + kif);
    }

    // Execute the query
    try
    {
      // A query rebuilt for ranges takes precedence; otherwise the template's original KIF string
      // is sent.
      Set answer = null;
      boolean noVariablesQuery = false;
      Boolean booleanAnswer = null;
      String queryStr;
      if (qQueryDescStr == null)
        queryStr = theQueryObject._kifQuery;
      else
        queryStr = qQueryDescStr;
      System.out.println("<------>QueryStr: " + queryStr);
      if(queryStr.indexOf("?")<0)
      {
        System.out.println("<><Boolean: "+booleanAnswer.toString());
        noVariablesQuery = true;
      }
      else
      {
        // When the item listener has not set a variable, the combo's current selection is used,
        // and "Edit" or an empty entry counts as no variable.
        if(_varQueryStr==null)
        {
          _varQueryStr = (String)_varQueryComboBox.getSelectedItem();
          if(_varQueryStr == null 
            || _varQueryStr.equals("Edit") 
            || _varQueryStr.equals(""))
          {
            _resultsListModel.removeAllElements();
            JOptionPane.showMessageDialog(new JFrame(),
              "Please select a Variable", 
              "Error Message", JOptionPane.ERROR_MESSAGE);          
          }
        }
        System.out.println(">>>Variable for query: "+_varQueryStr);
        // askQuery takes the variable and the KIF string and returns a Set whose elements are
        // added to the list as Strings below.
        answer = _tunnelClient.askQuery(_varQueryStr, queryStr);
        System.out.println(">>>Results set: "+ answer);
        // The variable just asked for is registered, then cleared so the next query reads a fresh
        // choice.
        updateVariablesVector(_varQueryStr);
        _varQueryStr = "";
      }
      if (answer != null && !answer.isEmpty())
      {
        for (Iterator i = answer.iterator(); i.hasNext();)
        {
          _resultsListModel.addElement((String)i.next());
        }
      }
      else
      {
        if(noVariablesQuery)
        {
          System.out.println(">>>Results set No vars: "+answer);
          _resultsListModel.addElement(booleanAnswer.toString());
          answer = null;
        }
        else
          _resultsListModel.addElement("No results for this query");
      }
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * Copies the server's namespace set into an array in the set's iteration order. It runs inside
   * the workers' construct step.
   */
  protected String[] getNamespaces()
  {
    // get all namespaces from the ontology
    Set individuals = null;
    try
    {
      individuals = _tunnelClient.getAllNamespaces();
      }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    int i = 0;
    String[] allNamespaces = new String[individuals.size()];

    for (Iterator it = individuals.iterator(); it.hasNext();)
    {
      allNamespaces[i] = (String) it.next();
      i++;
    }
    return allNamespaces;
  }

  /**
   * Returns the last '#'-separated token. "ns#Person" gives "Person", "a#b#c" gives "c", "ns#"
   * gives "ns", and a name with no '#' or an empty string comes back unchanged. Null is returned
   * as null after a message is printed.
   */
  protected String getShortName(String name)
  {
    if (name != null)
    {
      for (StringTokenizer st = new StringTokenizer(name, "#");
        st.hasMoreTokens();)
      {
        name = st.nextToken();
      }
    }
    else
    {
      System.out.println(">>Error!. Name is null<<");
    }
    return name;
  }

  /**
   * Allows Hashtable, String, QueryTemplateObject and any class whose name starts with
   * QueryObject's package prefix. For example, if QueryObject is
   * "kaos.ontology.query.QueryObject", the prefix is "kaos.ontology.query." and classes in deeper
   * packages also match.
   */
  private static boolean isQueryFileClass(String name)
  {
    String queryClass = QueryObject.class.getName();
    String queryPackage = queryClass.substring(0, queryClass.lastIndexOf('.') + 1);
    return name.equals(Hashtable.class.getName())
      || name.equals(String.class.getName())
      || name.equals(QueryTemplateObject.class.getName())
      || name.startsWith(queryPackage);
  }

  /**
   * Copies a set into an array of the same size in iteration order; an empty set yields an empty
   * array.
   */
  private String[] getStringArray(Set individuals)
  {
    String[] allIndividuals = new String[individuals.size()];
    int i = 0;
    Iterator it = individuals.iterator();
    while (it.hasNext())
    {
      allIndividuals[i] = (String) it.next();
      i++;
    }
    return allIndividuals;
  }

  /**
   * Turns the editor fields into a template. Each field is looked up by its exact, untrimmed text:
   * known names become full names, range picks become full class names recorded under subject1,
   * value1, subject2 or value2, and any other text becomes a "?" variable. The connector decides
   * between one triple and an and/or pair.
   */
  protected QueryTemplateObject buildQueryFromElements()
  {
    QueryObject qObject = null;
    String qQueryDescStr = null;
    String qTripString = null;
    String st2 = null;
    String st3 = null;
    Hashtable newRangeTable = new Hashtable();
    // Clearing the vector lets getRangeMenus add submenus again for the ranges recorded by this
    // build.
    _rangeClassesVector.removeAllElements();

    _conValue = (String) _connectorComboBox.getSelectedItem();
    // Any connector value other than none, and or or only prints an error, leaving the query
    // string and the triples null.
    if (_conValue.equalsIgnoreCase("none"))
    {
      // One triple
      String name;
      String inst;
      String val;
      String kif1;

      // A property found in the map is used by its full name; otherwise "p" becomes the variable
      // "?p".
      if (_infoMenuHashtable.containsKey(_e1TextField.getText()))
        inst = (String) _infoMenuHashtable.get(_e1TextField.getText());
      else
        inst = "?" + _e1TextField.getText();

      // The concept map is checked before the range map, so only star-prefixed range picks reach
      // the second branch, which records the subject1 slot.
      if (_infoMenu2Hashtable.containsKey(_e2TextField.getText()))
        name = (String) _infoMenu2Hashtable.get(_e2TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e2TextField.getText()))
      {
        name = (String) _infoMenuRangeHT.get(_e2TextField.getText());
        newRangeTable.put("subject1", name);
      }
      else
        name = "?" + _e2TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e3TextField.getText()))
        val = (String) _infoMenu2Hashtable.get(_e3TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e3TextField.getText()))
      {
        val = (String) _infoMenuRangeHT.get(_e3TextField.getText());
        newRangeTable.put("value1", val);
      }
      else
        val = "?" + _e3TextField.getText();

      // Build the query String
      if (_infoMenuHashtable.containsKey(_e1TextField.getText()))
      {
        // With a known property the triple is written bare, for example "ns#p ?x ns#Bob". With a
        // variable property, "holds" is prefixed: "holds ?r ?x ns#Bob". qTripString never carries
        // the prefix.
        kif1 = inst + " " + name + " " + val;
        qTripString = inst + " " + name + " " + val;
      }
      else
      {
        kif1 = "holds " + inst + " " + name + " " + val;
        qTripString = inst + " " + name + " " + val;
      }
      // For example, "(ns#p ?x ns#Bob)" for a single triple.
      qQueryDescStr = "(" + kif1 + ")";
      System.out.println("------>>QueryDescStr(none): " + qQueryDescStr);
    }
    else if (_conValue.equalsIgnoreCase("and"))
    {
      // AND THE TWO TRIPLES
      String name, inst, val;
      String name1, inst1, val1;
      String kif1;
      String kif;

      // Triple 1 is resolved exactly as in the "none" branch; triple 2 below fills st2 and the
      // subject2 and value2 slots.
      if (_infoMenuHashtable.containsKey(_e1TextField.getText()))
        inst = (String) _infoMenuHashtable.get(_e1TextField.getText());
      else
        inst = "?" + _e1TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e2TextField.getText()))
        name = (String) _infoMenu2Hashtable.get(_e2TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e2TextField.getText()))
      {
        name = (String) _infoMenuRangeHT.get(_e2TextField.getText());
        newRangeTable.put("subject1", name);
      }
      else
        name = "?" + _e2TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e3TextField.getText()))
        val = (String) _infoMenu2Hashtable.get(_e3TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e3TextField.getText()))
      {
        val = (String) _infoMenuRangeHT.get(_e3TextField.getText());
        newRangeTable.put("value1", val);
      }
      else
        val = "?" + _e3TextField.getText();

      // Build the query String
      if (_infoMenuHashtable.containsKey(_e1TextField.getText()))
      {
        kif1 = inst + " " + name + " " + val;
        qTripString = inst + " " + name + " " + val;
      }
      else
      {
        kif1 = "holds " + inst + " " + name + " " + val;
        qTripString = inst + " " + name + " " + val;
      }

      // triple2
      if (_infoMenuHashtable.containsKey(_e1T2TextField.getText()))
        inst1 = (String) _infoMenuHashtable.get(_e1T2TextField.getText());
      else
        inst1 = "?" + _e1T2TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e2T2TextField.getText()))
        name1 = (String) _infoMenu2Hashtable.get(_e2T2TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e2T2TextField.getText()))
      {
        name1 = (String) _infoMenuRangeHT.get(_e2T2TextField.getText());
        newRangeTable.put("subject2", name1);
      }
      else
        name1 = "?" + _e2T2TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e3T2TextField.getText()))
        val1 = (String) _infoMenu2Hashtable.get(_e3T2TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e3T2TextField.getText()))
      {
        val1 = (String) _infoMenuRangeHT.get(_e3T2TextField.getText());
        System.out.println("------>>e3 in last value 2 Var: " + val1);
        newRangeTable.put("value2", val1);
      }
      else
        val1 = "?" + _e3T2TextField.getText();

      // Build the query String
      if (_infoMenuHashtable.containsKey(_e1T2TextField.getText()))
      {
        kif = inst1 + " " + name1 + " " + val1;
        st2 = inst1 + " " + name1 + " " + val1;
      }
      else
      {
        // For example, with triple 1 "ns#p ?x ns#Bob" and triple 2 "holds ?s ?y ns#Bob", the
        // result is "(and (holds ?s ?y ns#Bob) (ns#p ?x ns#Bob))", with triple 2 first.
        kif = "holds " + inst1 + " " + name1 + " " + val1;
        st2 = inst1 + " " + name1 + " " + val1;
      }
      // Complex Object
      qQueryDescStr = "(and (" + kif + ")" + " " + "(" + kif1 + ")" + ")";
    }
    else if (_conValue.equalsIgnoreCase("or"))
    {
      String name;
      String inst;
      String val;
      String name1;
      String inst1;
      String val1;
      String kif1;
      String kif;
      // This branch matches the "and" branch except that the second triple goes to st3 and the
      // query is joined with "or".
      if (_infoMenuHashtable.containsKey(_e1TextField.getText()))
        inst = (String) _infoMenuHashtable.get(_e1TextField.getText());
      else
        inst = "?" + _e1TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e2TextField.getText()))
        name = (String) _infoMenu2Hashtable.get(_e2TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e2TextField.getText()))
      {
        name = (String) _infoMenuRangeHT.get(_e2TextField.getText());
        newRangeTable.put("subject1", name);
      }
      else
        name = "?" + _e2TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e3TextField.getText()))
        val = (String) _infoMenu2Hashtable.get(_e3TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e3TextField.getText()))
      {
        val = (String) _infoMenuRangeHT.get(_e3TextField.getText());
        newRangeTable.put("value1", val);
      }
      else
        val = "?" + _e3TextField.getText();

      // Build the query String
      if (_infoMenuHashtable.containsKey(_e1TextField.getText()))
      {
        kif1 = inst + " " + name + " " + val;
        qTripString = inst + " " + name + " " + val;
      }
      else
      {
        kif1 = "holds " + inst + " " + name + " " + val;
        qTripString = inst + " " + name + " " + val;
      }

      // triple2
      if (_infoMenuHashtable.containsKey(_e1T2TextField.getText()))
        inst1 = (String) _infoMenuHashtable.get(_e1T2TextField.getText());
      else
        inst1 = "?" + _e1T2TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e2T2TextField.getText()))
        name1 = (String) _infoMenu2Hashtable.get(_e2T2TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e2T2TextField.getText()))
      {
        name1 = (String) _infoMenuRangeHT.get(_e2T2TextField.getText());
        newRangeTable.put("subject2", name1);
      }
      else
        name1 = "?" + _e2T2TextField.getText();

      if (_infoMenu2Hashtable.containsKey(_e3T2TextField.getText()))
        val1 = (String) _infoMenu2Hashtable.get(_e3T2TextField.getText());
      else if (_infoMenuRangeHT.containsKey(_e3T2TextField.getText()))
      {
        val1 = (String) _infoMenuRangeHT.get(_e3T2TextField.getText());
        newRangeTable.put("value2", val1);
      }
      else
        val1 = "?" + _e3T2TextField.getText();

      // Build the query String
      if (_infoMenuHashtable.containsKey(_e1T2TextField.getText()))
      {
        kif = inst1 + " " + name1 + " " + val1;
        st3 = inst1 + " " + name1 + " " + val1;
      }
      else
      {
        kif = "holds " + inst1 + " " + name1 + " " + val1;
        st3 = inst1 + " " + name1 + " " + val1;
      }
      // Complex Object
      qQueryDescStr = "(or (" + kif + ")" + " " + "(" + kif1 + ")" + ")";
      System.out.println("------>>QueryDescStr OR: " + qQueryDescStr);
    }
    else
      System.out.println("<><Error building the query><>");

    // The combo's current selection is stored with the query even when it is the "Edit"
    // placeholder.
    String selectedVar = (String) _varQueryComboBox.getSelectedItem();
    // At most one of st2 and st3 is non-null, matching the connector. displaySelectedQuery and
    // queryOntology rely on this to decide which form of triple 2 to read.
    qObject = new QueryObject(qQueryDescStr, // Complete Query string
      qTripString, // 1st Triple
      st2,// 2nd Triple 'and'
      st3,// 2nd Triple 'or'
      _conValue,// the connector "none", "and" or "or"
      selectedVar // The variable/instance selected
    );
    QueryTemplateObject qObj;
    // The range table is fresh on each build, so slots not picked this time are absent from the
    // new template.
    qObj = new QueryTemplateObject(qObject, // Complete Query object
      _qTempTextField.getText(), // Name of the Query
      _descTextField.getText(), // Description of the query
      newRangeTable);
    return qObj;
  }

  /**
   * Splits a stored triple into tokens after turning every '?' into a space. For example, "?r ?x
   * ns#Bob" gives "r", "x" and "ns#Bob". Three tokens are consumed per pass, so the string must
   * hold a multiple of three or nextToken throws NoSuchElementException.
   */
  protected Vector parseTriple(String qStr)
  {
    String qStr1 = qStr.replace('?', ' ');
    String ei1 = null;
    String ei2 = null;
    String ei3 = null;    
    Vector e = new Vector();
    for (StringTokenizer elements = new StringTokenizer(qStr1, " ");
      elements.hasMoreTokens();)
    {
      ei1 = elements.nextToken();
      ei2 = elements.nextToken();
      ei3 = elements.nextToken();
      e.add(ei1);
      e.add(ei2);
      e.add(ei3);
    }
    return e;
  }

  /**
   * Same splitting as parseTriple, but the '?' marks are kept, so "?r ?x ns#Bob" gives "?r", "?x"
   * and "ns#Bob".
   */
  protected Vector parseTripleForRange(String qStr)
  {
    String ei1 = null;
    String ei2 = null;
    String ei3 = null;
    Vector e = new Vector();
    for (StringTokenizer elements = new StringTokenizer(qStr, " ");
      elements.hasMoreTokens();)
    {
      ei1 = elements.nextToken();
      ei2 = elements.nextToken();
      ei3 = elements.nextToken();
      e.add(ei1);
      e.add(ei2);
      e.add(ei3);
    }
    return e;
  }

  /**
   * Attaches the listener current at construction, so setMenus must have replaced
   * _subjectActionListener before these items are built.
   */
  private class SubjectMenuItem extends JMenuItem
  {
    public SubjectMenuItem(String label)
    {
      setText(label);
      addActionListener(_subjectActionListener);
    }

  }

  /**
   * Attaches the listener current at construction, which getRangeMenus assigns just before
   * building these items.
   */
  private class RangeMenuItem extends JMenuItem
  {
    public RangeMenuItem(String label)
    {
      setText(label);
      addActionListener(_rangeActionListener);
    }

  }

  /**
   * The button itself only carries a label. What a choice does depends on which of the six subject
   * fields the instance is, compared by identity.
   */
  private class SubjectButton extends JButton
  {
    public SubjectButton(String label)
    {
      super(label);
    }

    /**
     * The button that opened the popup takes the item, and its flag is cleared.
     */
    public void setSelectedSubject(SubjectMenuItem item)
    {
      if (item != null)
      {
        // A SubjectButton that is none of the six fields ignores the item.
        if (this == _e1Button)
        {
          _e1TextField.setText(item.getText());
          _e1Pressed = false;
        }
        else if (this == _e2Button)
        {
          _e2TextField.setText(item.getText());
          _e2Pressed = false;
        }
        else if (this == _e3Button)
        {
          _e3TextField.setText(item.getText());
          _e3Pressed = false;
        }
        else if (this == _e1T2Button)
        {
          _e1T2TextField.setText(item.getText());
          _e1T2Pressed = false;
        }
        else if (this == _e2T2Button)
        {
          _e2T2TextField.setText(item.getText());
          _e2T2Pressed = false;
        }
        else if (this == _e3T2Button)
        {
          _e3T2TextField.setText(item.getText());
          _e3T2Pressed = false;
        }
      }
      else
        setText("Select...");
    }
  }

  /**
   * Identity against the four range buttons decides which Execute-tab field is filled.
   */
  private class RangeButton extends JButton
  {
    public RangeButton(String label)
    {
      super(label);
    }
    /**
     * Same scheme as setSelectedSubject. The four range buttons map to Subject T1, Value T1,
     * Subject T2 and Value T2 in that order.
     */
    public void setSelectedRange(RangeMenuItem item)
    {
      if (item != null)
      {
        if (this == _rangesBtn)
        {
          _sub1TextField.setText(item.getText());
          _range1Pressed = false;
        }
        else if (this == _rangesBtn2)
        {
          _val1TextField.setText(item.getText());
          _range2Pressed = false;
        }
        else if (this == _rangesBtn3)
        {
          _sub2TextField.setText(item.getText());
          _range3Pressed = false;
        }
        else if (this == _rangesBtn4)
        {
          _val2TextField.setText(item.getText());
          _range4Pressed = false;
        }
      }
      else
      {
        System.out.println(">------->Range is null");
        this.setText("Range...");
      }
    }
  }

  /**
   * Relies on _selectedBtn having been set by the button listener before the popup was shown.
   */
  private class SubjectActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      SubjectMenuItem item = (SubjectMenuItem) e.getSource();
      _selectedBtn.setSelectedSubject(item);
    }

  }

  /**
   * Relies on _rangeBtn having been set by the Ranges... listener that opened the popup.
   */
  private class RangeActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      RangeMenuItem item = (RangeMenuItem) e.getSource();
      _rangeBtn.setSelectedRange(item);
    }
  }

  /**
   * Index -1 means nothing is selected, for example after Clear Entry removed the selected row;
   * then only the buttons are updated.
   */
  private class QueryListSelectionListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent e)
    {
      if (_templateList.getSelectedIndex() == -1)
      {
        _loadButton.setEnabled(true);
        _removeButton.setEnabled(false);
      }
      else
      {
        displaySelectedQuery();
        _loadButton.setEnabled(true);
        _removeButton.setEnabled(true);
      }
    }
  }

  /**
   * Shows the panel for the selected tab. Entering the Execute tab also builds a template from the
   * fields if none exists, then enables the range slots through setRanges.
   */
  private class TabChangeListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      int index = _tabPane.getSelectedIndex();
      if(index == TAB_PANE_QUERY)
      {
        _queryEditorPanel.setVisible(true);
        _queryTemplatePanel.setVisible(false);
      }
      else if(index == TAB_PANE_EXECUTE_QUERY)
      {
        _queryTemplatePanel.setVisible(true);
        _queryEditorPanel.setVisible(false);
        // An existing template, such as one selected from the list, is kept as it is rather than
        // rebuilt.
        if (_queryTemplateObj == null)
          _queryTemplateObj = buildQueryFromElements();
        setRanges();
      }
      _queryTemplatePanel.revalidate();
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // INNER CLASS FOR PROGRESS MONITOR
  ///////////////////////////////////////////////////////////////////////////
  class TimerListener implements ActionListener
  {
    /**
     * Counts from 0 to 99 and then wraps to 0, advancing one step each time the timer fires every
     * 100 ms.
     */
    private int progress = 0;
    public void actionPerformed(ActionEvent evt)
    {
      // Cancelling closes the monitor and stops the timer, but the background worker keeps
      // running, and its finished step still fills the menus.
      if (_progressMonitor.isCanceled())
      {
        _progressMonitor.close();
        _timer.stop();
      }
      else
      {
        _progressMonitor.setProgress(progress);
        if (progress < 99)
          progress++;
        else
          progress = 0;
      }
    }
  }
}
