/*
 * Edits an information-release authorization policy through a Swing dialog whose fields all have
 * fixed pixel positions, and builds the policy's ontology content with KAoSPolicyBuilderImpl. init
 * stores the policy and tunnel client and builds the widgets. It then asks the tunnel client for
 * the allowed resolution, frame-rate, timelag and coordinate-reduction individuals and maps their
 * short suffixes back to full names. Last, it loads any existing control action into the builder.
 * The tab showing when OK is pressed decides whether doDialogOk builds a video-transmitting or a
 * coordinates-reduction action, and the result is stored on the ModelPolicy as its
 * ONTOLOGY_CONTENT attribute. Widget listeners keep the selection fields current for that step.
 */
package kaos.kpat.applet;

import coax.ontology.CoAXActionConcepts;
import coax.ontology.CoAXMeasureConcepts;
import coax.ontology.FlexFeedSemanticsActionConcepts;
import coax.ontology.FlexFeedSemanticsMeasureConcepts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import kaos.core.util.Logger;
import kaos.kpat.models.ModelAttribute;
import kaos.kpat.models.ModelAttributeList;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.util.KAoSPolicyBuilderImpl;

/**
 * Call init before showDialog: createGUI reads _policy, and doDialogOk uses the builder and the
 * lookup tables that init creates.
 */
public class InformationReleasePolicyDialog extends JDialog
{
  public InformationReleasePolicyDialog(Frame parent)
  {
    super(parent);
    
  }

  public InformationReleasePolicyDialog()
  {
    // The cast picks the Frame constructor; a bare null would match both the Frame and the String
    // constructors and not compile.
    this((Frame)null); 
  }

  public InformationReleasePolicyDialog(String sTitle)
  {
    this();
    setTitle(sTitle);
  }

  public void setVisible(boolean visible)
  {
    // Any call that shows the dialog through setVisible moves it to 50,50 on screen, replacing any
    // earlier location.
    if (visible)
     setLocation(50,50);
    super.setVisible(visible);
  }

  public void addNotify()
  {
    // The size is read before super.addNotify creates the native peer, and the insets read
    // afterwards are added to it, so the requested size becomes the inner area. Example: 615x380
    // with insets of 30 at the top and 4 elsewhere becomes 623x414.
    Dimension size = getSize();
    super.addNotify();

    // frameSizeAdjusted limits the growth to one time, even if the peer is created again.
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    Insets insets = getInsets();
    setSize(insets.left + insets.right + size.width,insets.top + insets.bottom + size.height);
  }

  boolean frameSizeAdjusted = false;
  public static final int OK_SELECTED = 1;
  /**
   * These indices follow the order in which createGUI calls buildVideoPanel and
   * buildCoordinatePanel; swapping those calls swaps which index names which panel.
   */
  private static final int TAB_PANE_VIDEO = 0;
  private static final int TAB_PANE_COORDINATE = 1;

  /**
   * Lays out every widget with null layouts and fixed bounds, then wires the listeners. _policy
   * must already be set because the ID label reads _policy.getID(). The listeners on _resComboBox,
   * _frameRateComboBox and _coordCheckBox need the two build methods above to have created those
   * widgets first.
   */
  public void createGUI()
  {
    setResizable(false);
    setTitle("InformationReleasePolicyDialog");
    getContentPane().setLayout(null);
    setSize(615,380);
    setFont(new Font("Dialog", Font.BOLD, 12));
    setVisible(false);
    _rightPanel = new JPanel();
    _rightPanel.setLayout(null);
    getContentPane().add(_rightPanel);
    _rightPanel.setBounds(275,12,348,360);
    _tabPane = new JTabbedPane();
    _rightPanel.add(_tabPane);
    _tabPane.setFont(new Font("Dialog", Font.BOLD, 12));
    _tabPane.setBounds(0,0,325,360);
    buildVideoPanel();
    buildCoordinatePanel();
    _tabPane.addChangeListener(new TabChangeListener() );

    JPanel leftPanel = new JPanel();
    leftPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    leftPanel.setLayout(null);
    getContentPane().add(leftPanel);
    leftPanel.setBounds(5,10,264,360);
    JLabel polNameLabel      = new JLabel();
    polNameLabel.setText("Policy Name:");
    polNameLabel.setForeground(new Color(64,0,128));
    polNameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    leftPanel.add(polNameLabel);
    polNameLabel.setBounds(12,12,108,24);
    _polNameTextField = new JTextField();
    _polNameTextField.setAlignmentX(5.0F);
    _polNameTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    leftPanel.add(_polNameTextField);   
    _polNameTextField.setBounds(12,44,228,30);
    JLabel polIDLabel = new JLabel();
    polIDLabel.setForeground(new Color(64,0,128));
    polIDLabel.setText("Policy ID:");
    polIDLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    leftPanel.add(polIDLabel);
    polIDLabel.setBounds(12,82,108,24);

    // The ID is shown read-only, and doDialogOk reads it back from this label as the policy ID.
    _idLabel = new JLabel(_policy.getID());
    _idLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    _idLabel.setBounds(12,100,228,30);
    leftPanel.add(_idLabel);
    JLabel polDescLabel      = new JLabel();
    polDescLabel.setText("Policy Description:");
    polDescLabel.setForeground(new Color(64,0,128));
    polDescLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    leftPanel.add(polDescLabel);
    polDescLabel.setBounds(12,130,108,24);
    _descTextField = new JTextField();
    _descTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    leftPanel.add(_descTextField);
    _descTextField.setBounds(12,164,228,30);
    JLabel destinationLabel = new JLabel();
    destinationLabel.setText("Destination Name:");
    destinationLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    destinationLabel.setForeground(new Color(64,0,128));
    leftPanel.add(destinationLabel);
    destinationLabel.setBounds(12,200,120,28);
    // Neither radio button starts selected, so _destinationDomain keeps its false default (agent)
    // until the user picks one.
    ButtonGroup destButtonGroupPanel = new ButtonGroup();
    JRadioButton destDomainRB = new JRadioButton();
    destDomainRB.setFont(new Font("Dialog", Font.BOLD, 12));
    destDomainRB.setText("Domain");
    destButtonGroupPanel.add(destDomainRB);
    destDomainRB.setBounds(0,0,102,40);
    destDomainRB.setActionCommand("Domain");
    JRadioButton destAgentRB = new JRadioButton();
    destAgentRB.setFont(new Font("Dialog", Font.BOLD, 12));
    destAgentRB.setText("Agent");
    destButtonGroupPanel.add(destAgentRB);
    destAgentRB.setBounds(102,0,102,40);
    JPanel radioPanel2 = new JPanel();
    radioPanel2.add(destDomainRB);
    radioPanel2.add(destAgentRB);
    leftPanel.add(radioPanel2);
    radioPanel2.setLayout(new GridLayout(1,0,0,0));
    radioPanel2.setBounds(12,220,204,40);
    _destTextField = new JTextField();
    _destTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    leftPanel.add(_destTextField);
    _destTextField.setBounds(12,262,228,30);
    JButton okButton                = new JButton();
    okButton.setText("Ok");
    okButton.setFont(new Font("Dialog", Font.BOLD, 12));
    leftPanel.add(okButton);
    okButton.setForeground(new Color(64,0,128));
    okButton.setBounds(24,312,84,36);
    JButton cancelButton            = new JButton();
    cancelButton.setText("Cancel");
    cancelButton.setFont(new Font("Dialog", Font.BOLD, 12));
    cancelButton.setForeground(new Color(64,0,128));
    leftPanel.add(cancelButton);
    cancelButton.setBounds(144,312,84,36);
    
    //  Action listeners

    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // doDialogOk builds and stores the policy, then delete clears the video timelag and
        // unchecks Filtering. delete runs even when doDialogOk returns early for a missing name or
        // a build error.
        doDialogOk();
        //delete previous entries from the tabs 
        delete();
      }
    });

    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Cancel only clears the destination and video timelag fields; it does not touch _policy.
        _destTextField.setText("");
        _timelagTextField.setText("");

      }
    });

    _resComboBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
	// Both a deselect and a select event arrive for each change, and each reads the combo's
	// current selection, so the fields end up holding the new item. Filling the empty combo in
	// init also fires this listener, because the first item added becomes the selection, so the
	// value starts at the first sorted entry.
	JComboBox src = (JComboBox)e.getSource();
	_resolutionIndex = src.getSelectedIndex();
	_resolutionValue = (String)src.getItemAt(_resolutionIndex);
      }
    });

    _frameRateComboBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
	JComboBox src = (JComboBox)e.getSource();
	_frameRateIndex = src.getSelectedIndex();
	_frameRateValue = (String)src.getItemAt(_frameRateIndex);
      }
    });

    _coordCheckBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
	// This also runs when delete unchecks the box: the filtering fields are disabled again and
	// _filterSourceActive is cleared, so the next OK leaves out the filtering source.
	if (e.getStateChange() ==  ItemEvent.SELECTED)
	  {
	    _filteringSourceLabel.setEnabled(true);
	    _filterSourceTextField.setEnabled(true);
	    _filterSourceActive = true;
	  }
	if (e.getStateChange() ==  ItemEvent.DESELECTED)
	  {
	    _filteringSourceLabel.setEnabled(false);
	    _filterSourceTextField.setEnabled(false);
	    _filterSourceActive = false;
	  }
      }
    });

    destDomainRB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
	// With a domain chosen, doDialogOk sets the performer and the destination as range classes
	// instead of single instances.
	_destinationDomain = true;
      }
    });

    destAgentRB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
	_destinationDomain = false;
	// Records the destination text as it is at the moment of the click; doDialogOk reads
	// _destTextField again on its own.
	_agentText = _destTextField.getText();
      }
    });

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
	// Closing the window only hides it, so its fields keep their values for the next showDialog.
	setVisible(false);
      }
    });
  }

  /**
   * Records which tab is showing; doDialogOk uses _videoPanelIsActive to choose the action class
   * and the fields it reads.
   */
  private class TabChangeListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      // get the index of the selected tab
      int index = _tabPane.getSelectedIndex();

      if (index == TAB_PANE_VIDEO)
	{
	  _videoPanelIsActive = true;
	  _videoPanel.setVisible(true);
	  _coordinatePanel.setVisible(false);
	}
      else if (index == TAB_PANE_COORDINATE)
	{
	  _videoPanelIsActive = false;
	  _videoPanel.setVisible(false);
	  _coordinatePanel.setVisible(true);
	} 
    }
  }
  /**
   * Starts true to match the Video tab, which JTabbedPane selects first because it is added first.
   */
  protected boolean _videoPanelIsActive = true;
  protected boolean _destinationDomain = false;
  protected boolean _filterSourceActive = false;
  
  /**
   * Each table maps the suffix the user sees or types (for example "640x480") to the full
   * individual name from the tunnel client. constructHashtable fills these tables in init.
   */
  protected Hashtable _dataResHashtable;
  protected Hashtable _dataFrameHashtable;
  protected Hashtable _dataTimelagHashtable;
  protected Hashtable _coordRedHashtable;
  protected Hashtable _crTimelagHashtable;
  
  protected Hashtable _filterHashtable;
  protected int _frameRateIndex;
  protected int _resolutionIndex;   
  protected int _selection=OK_SELECTED;

  protected JCheckBox _coordCheckBox;
  protected JComboBox _frameRateComboBox;
  protected JComboBox _resComboBox;
  protected JLabel _filteringSourceLabel;
  protected JLabel _frameRateLabel;
  protected JLabel _idLabel;
  protected JLabel _resolutionLabel;
  protected JLabel _secLabel;
  protected JLabel _timelagLabel;
  protected JPanel  _rightPanel;
  protected JPanel _videoPanel;
  protected JPanel _coordinatePanel;
  protected JTabbedPane _tabPane;
  protected JTextField _coorReductionTextField;
  protected JTextField _coorTimelagTextField;
  protected JTextField _filterSourceTextField;
  protected JTextField _nameTextField;
  protected JTextField _descTextField;
  protected JTextField _destTextField;
  protected JTextField _polNameTextField;
  protected JTextField _timelagTextField;

  protected TunnelClient _tunnelClient;
  protected ModelPolicy _policy;
  protected String _agentText;
  protected String _domainText;
  protected String _frameRateValue = null;
  protected String _resolutionValue = null;
  protected String _subjectName = null;
  protected String _subjectID = null;

  protected String _policyType;
  //policy content 
  private ModelAttributeList _modelAttributeList;
  private ModelAttribute _attrib;
  private KAoSPolicyBuilderImpl _damlPolicyBuilder;
  private OntologyPolicyContainer _container;

  private Logger _logger = Logger.getLogger(this);


  /**
   * Fills the dialog for one policy; the ModelPolicy passed here is the object that doDialogOk
   * later changes in place.
   */
  public void init(ModelPolicy policy, TunnelClient tunnelClient)
  {
    _tunnelClient = tunnelClient;
    _policy   = policy;
    createGUI();

    // The tables are created empty before the queries, so a failed query leaves the remaining
    // tables empty rather than null.
    _dataResHashtable = new Hashtable();
    _dataFrameHashtable = new Hashtable();
    _dataTimelagHashtable = new Hashtable();
    _coordRedHashtable  = new Hashtable();
    _crTimelagHashtable = new Hashtable();
    _filterHashtable    = new Hashtable();

    Set maxResolutionSet = new HashSet();
    Set frameRateSet = new HashSet();
    Set timelagSet = new HashSet();
    Set coordReductionSet = new HashSet();
    Set crTimelagSet = new HashSet();
    Set filterSourceSet = new HashSet();

    // The queries run in order inside one try. The first one that throws stops the rest, which
    // leaves their sets and tables empty, and the combos below are filled from whatever was
    // fetched.
    try
      {
	maxResolutionSet = _tunnelClient.getIndividualTargets(CoAXMeasureConcepts.VideoResolution());
        _logger.logMessage("videoRes targets: " +  maxResolutionSet, 5);
	// assign	
	_dataResHashtable  = constructHashtable(maxResolutionSet, "Resolution");

	frameRateSet = _tunnelClient.getIndividualTargets(CoAXMeasureConcepts.VideoFrameRate());
        _logger.logMessage("frameRate targets: " +  frameRateSet, 5);
	// assign	
	_dataFrameHashtable  = constructHashtable(frameRateSet, "Rate");

	timelagSet = _tunnelClient.getIndividualTargets(CoAXMeasureConcepts.VideoTimelag());
        _logger.logMessage("timeLag targets: " +  timelagSet, 5);
	// assign	
	_dataTimelagHashtable = constructHashtable(timelagSet, "Timelag");

       	coordReductionSet = _tunnelClient.getIndividualTargets(FlexFeedSemanticsMeasureConcepts.CoordinatesReduction());
        _logger.logMessage("coordReductionSet: " +  coordReductionSet, 5);
	// assign	
	_coordRedHashtable = constructHashtable(coordReductionSet, "CoordinatesReduction");

	crTimelagSet = _tunnelClient.getIndividualTargets(FlexFeedSemanticsMeasureConcepts.CRTimelag());
        _logger.logMessage("CRLTimelag targets: " +  crTimelagSet, 5);
	// assign	
	_crTimelagHashtable = constructHashtable(crTimelagSet, "Timelag");

      }
    catch(Exception xcp)
      {
	xcp.printStackTrace();
      }
		  
    //call getLimitResolution getFrameRate getTimeLag with the appropriate responses
    //from the tunnel client and populate appropriately the Video Panel
    getLimitResolution(maxResolutionSet);
    getFrameRate(frameRateSet);
    getTimelag(timelagSet);
    
    getCoordinateReduction(coordReductionSet);
    getCRTimelag(crTimelagSet);
    
    _damlPolicyBuilder = new KAoSPolicyBuilderImpl();
    _subjectName = _policy.getSubjectName();
    _subjectID   = _policy.getSubjectID();
    System.out.println("<<<_subjectID>>: " + _subjectID);

    _modelAttributeList = _policy.getAttributeList();
    Iterator attributes = _modelAttributeList.iterator();
    // Loads the first ONTOLOGY_CONTENT attribute that reads without error, so the builder starts
    // from the policy's existing control action. If one fails, the error is printed and the loop
    // tries the next.
    while (attributes.hasNext())
      {
	ModelAttribute attrib = (ModelAttribute)attributes.next();
	if(!attrib.getName().equals("ONTOLOGY_CONTENT"))
	  continue;
	try
          {
            OntologyPolicyContainer container =
              (OntologyPolicyContainer)attrib.getValue();
	    _damlPolicyBuilder.readControlActionFromModel(container.getControlActionModel(),
                                                          container.getControlsClassName());
	    break;
	  }
	catch (Exception e)
          {
	    System.out.println("\n Exception " + e);
	    e.printStackTrace();
	  }
	
      }
  }
  
  // Add building video panel 
  protected void buildVideoPanel()
  {
    _videoPanel = new JPanel();
    _videoPanel.setLayout(null);
    // The tab is added before setEnabledAt, so index TAB_PANE_VIDEO exists when it is used.
    _tabPane.addTab("Video",_videoPanel);
    _tabPane.setEnabledAt(TAB_PANE_VIDEO,true);
    _videoPanel.setBounds(2,27,331,330);
    _timelagLabel                = new JLabel();
    _timelagLabel.setText("Min Timelag");
    _timelagLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    _timelagLabel.setForeground(new Color(64,0,128));
    _videoPanel.add(_timelagLabel);
    _timelagLabel.setBounds(22,21,84,24);
    _timelagTextField = new JTextField();
    _timelagTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    _videoPanel.add(_timelagTextField);   
    _timelagTextField.setBounds(178,21,84,30);
    _secLabel                = new JLabel();
    _secLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    _secLabel.setForeground(new Color(64,0,128));
    _secLabel.setText("Sec");
    _videoPanel.add(_secLabel);
    _secLabel.setBounds(274,21,24,24);
    _resolutionLabel                 = new JLabel();
    _resolutionLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    _resolutionLabel.setForeground(new Color(64,0,128));
    _resolutionLabel.setText("Max Resolution");
    _videoPanel.add(_resolutionLabel);
    _resolutionLabel.setBounds(22,69,96,24);
    _resComboBox = new JComboBox(); 
    _resComboBox.setFont(new Font("Dialog", Font.BOLD, 12));
    _videoPanel.add(_resComboBox);
    _resComboBox.setBounds(178,69,130,28);
    _frameRateLabel                  = new JLabel();
    _frameRateLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    _frameRateLabel.setForeground(new Color(64,0,128));
    _frameRateLabel.setText("Max Frame Rate");
    _videoPanel.add(_frameRateLabel);
    _frameRateLabel.setBounds(22,117,96,24);
    _frameRateComboBox = new JComboBox();
    _frameRateComboBox.setFont(new Font("Dialog", Font.BOLD, 12));
    _videoPanel.add(_frameRateComboBox);
    _frameRateComboBox.setBounds(178,117,130,28);
    JLabel nameLabel                 = new JLabel();
    nameLabel.setForeground(new Color(64,0,128));
    nameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    nameLabel.setText("Data-Source Agent Name");
    _videoPanel.add(nameLabel);
    nameLabel.setBounds(22,177,144,31);
    _nameTextField = new JTextField();
    _nameTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    _videoPanel.add(_nameTextField);   
    _nameTextField.setBounds(178,177,140,30);
  }

  protected void buildCoordinatePanel()
  {
    _coordinatePanel = new JPanel();
    _coordinatePanel.setFont(new Font("Dialog", Font.BOLD, 12));
    _coordinatePanel.setLayout(null);
    setFont(new Font("Dialog", Font.BOLD, 12));
    // As the second tab added, this panel takes index TAB_PANE_COORDINATE, which setEnabledAt and
    // TabChangeListener rely on.
    _tabPane.addTab("Coordinate Reduction",_coordinatePanel);
    _tabPane.setEnabledAt(TAB_PANE_COORDINATE,true);
    _coordinatePanel.setBounds(2,27,331,330);
        
    JLabel coordRedLabel               = new JLabel();
    coordRedLabel.setText("Coordinate Reduction");
    coordRedLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    coordRedLabel.setForeground(new Color(64,0,128));
    _coordinatePanel.add(coordRedLabel);
    coordRedLabel.setBounds(22,33,132,24);
    _coorReductionTextField = new JTextField();
    _coorReductionTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    _coordinatePanel.add(_coorReductionTextField);   
    _coorReductionTextField.setBounds(166,33,72,30);
    JLabel coorLabel                 = new JLabel();
    coorLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    coorLabel.setForeground(new Color(64,0,128));
    coorLabel.setText("Sec");
    _coordinatePanel.add(coorLabel);
    coorLabel.setBounds(262,33,26,24);
    
    JLabel coorTimelagLabel = new JLabel();
    coorTimelagLabel.setText("Min Timelag");
    coorTimelagLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    coorTimelagLabel.setForeground(new Color(64,0,128));
    _coordinatePanel.add(coorTimelagLabel);
    coorTimelagLabel.setBounds(22,81,115,26);
    _coorTimelagTextField = new JTextField();
    _coorTimelagTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    _coordinatePanel.add(_coorTimelagTextField);   
    _coorTimelagTextField.setBounds(166,81,72,30);
    JLabel coorTimeLabel                 = new JLabel();
    coorTimeLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    coorTimeLabel.setForeground(new Color(64,0,128));
    coorTimeLabel.setText("Sec");
    _coordinatePanel.add(coorTimeLabel);
    coorTimeLabel.setBounds(262,81,24,24);

    _coordCheckBox = new JCheckBox();
    _coordCheckBox.setText("Filtering");
    _coordCheckBox.setFont(new Font("Dialog", Font.BOLD, 12));
    _coordinatePanel.add(_coordCheckBox);
    _coordCheckBox.setBounds(22,141,144,24);
    _filteringSourceLabel = new JLabel();
    _filteringSourceLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    _filteringSourceLabel.setForeground(new Color(64,0,128));
    _filteringSourceLabel.setText("Filtering Source:");
    _coordinatePanel.add(_filteringSourceLabel);
    _filteringSourceLabel.setBounds(22,177,115,26);
    _filterSourceTextField = new JTextField();
    _filterSourceTextField.setFont(new Font("Dialog", Font.BOLD, 12));
    _coordinatePanel.add(_filterSourceTextField);   
    _filterSourceTextField.setBounds(22,213,216,30);

  }

  
  /**
   * Takes the short name from JenaListCellRenderer.getShortName and strips the token from its
   * front. Example: token "Rate" and short name "Rate30" give "30". A short name without the token
   * is logged at level 2 and returned whole.
   */
  protected String parseString(String str, String strToken)
  {
    String shortName = JenaListCellRenderer.getShortName(str);
    if (shortName.startsWith(strToken))
      {
	return shortName.substring(strToken.length());
      }
    
    _logger.logMessage(".parseString: error parsing string " + str + " for token " + strToken, 2);
    return shortName;
  }

  /**
   * Builds a suffix-to-full-name table from parseString results. If two names share a suffix, only
   * the last one iterated stays, because put overwrites.
   */
  protected Hashtable constructHashtable(Set setName, String setStr)
  {
    Hashtable hs = new Hashtable();
    Iterator it = setName.iterator();
    while(it.hasNext())
      {
	String str = (String)it.next();
	String resStr = parseString(str, setStr);
	hs.put(resStr, str);
      }
    return hs;
  }
  
  /**
   * The array is sized from the set and i counts each entry iterated, so every slot is filled
   * before sort runs.
   */
  protected void getLimitResolution(Set maxResolutionSet)
  {
    //get limit resolution
    String[] strArray = new String[maxResolutionSet.size()];
    Iterator it = maxResolutionSet.iterator();
    int i = 0;
    while(it.hasNext())
      {
	  String str = (String)it.next();
	  String resStr = parseString(str, "Resolution");
	  
	  strArray[i] = resStr;
	  i++;
      }
    strArray = sort(strArray);
    for (int j = 0; j < strArray.length; j++)
      {
	_resComboBox.addItem(strArray[j]);
      }
  }

  /**
   * simpleSort parses each suffix as a whole integer, so every frame-rate suffix must be plain
   * digits.
   */
  protected void getFrameRate(Set frameRateSet)
  {
    //get frame rate
    String[] strArray = new String[frameRateSet.size()];
    int i = 0;
    Iterator it = frameRateSet.iterator();
    while(it.hasNext())
      {
	  String str = (String)it.next();
	  String resStr = parseString(str, "Rate");
	  strArray[i] = resStr;
          i++;
      }    

    strArray = simpleSort(strArray);
    for (int j = 0; j < strArray.length; j++)
      {
	_frameRateComboBox.addItem(strArray[j]);
      }
  }
  
  protected void getTimelag(Set timelag)
  {
    Iterator it = timelag.iterator();
    while(it.hasNext())
      {
	  String str = (String)it.next();
	  String resStr = parseString(str, "Timelag");
      }
  }
  
  protected void getCoordinateReduction(Set coordReduction)
  {
    Iterator it = coordReduction.iterator();
    while(it.hasNext())
      {
	  String str = (String)it.next();
	  String resStr = parseString(str, "CoordinatesReduction");
      }
  }
  
  protected void getCRTimelag(Set coordRedTimelag)
  {
    Iterator it = coordRedTimelag.iterator();
    while(it.hasNext())
      {
	  String str = (String)it.next();
	  String resStr = parseString(str, "Timelag");
      }
  }

  protected void getFilteringSource(Set filteringSource)
  {
    Iterator it = filteringSource.iterator();
    while(it.hasNext())
      {
	  String str = (String)it.next();
	  String resStr = parseString(str, "CRFilteringSource");
      }
    
  }
  
  /**
   * Resets fields between uses. Unchecking the box fires the checkbox listener, which clears
   * _filterSourceActive and disables the filtering fields.
   */
  protected void delete()
  {
    _coordCheckBox.setSelected(false);
    _timelagTextField.setText(null);
  }
  
  /**
   * Builds the policy in a fixed order. First come the ID and the positive-authorization modality,
   * then the name, which is required: if it is empty, a message is shown and the method returns
   * before _policy changes. Then come the description and priority 5. Last is the control action
   * class with its performer, destination and per-tab values. An exception anywhere in the try
   * shows a message and leaves _policy unchanged.
   */
  protected void doDialogOk()
  {
    String className = null;
    String value = null;
    String id;
    try 
      {
	id =_idLabel.getText().trim(); 
	String modality = PolicyConcepts.PosAuthorizationPolicy();
	_damlPolicyBuilder.setPolicyIDAndModalityType(id, modality);
        String name = _polNameTextField.getText().trim(); 
        if(name.equals("")){
          JOptionPane.showMessageDialog(getContentPane(),
                                        "Please provide a name for the policy");
          return;
        }
        _damlPolicyBuilder.setPolicyName(name);
        _damlPolicyBuilder.setPolicyDesc(_descTextField.getText().trim());
        int priority = 5; 
        _damlPolicyBuilder.setPriority(priority);

        /*---------------Set Action-----------------------*/
        String action = null;
	if(_videoPanelIsActive)
	  {
	   action = formatString(CoAXActionConcepts.VideoTransmittingAction());
	  }
	else
	  {
	    action = formatString(FlexFeedSemanticsActionConcepts.CoordinatesReductionAction());
	  }
        // The action class name is generated from the base action, "Control" and the policy ID,
        // and the new class is made a subclass of that base action.
        String actionClassName = 
          ClassBuilderUtils.generateClassNameForPolicy(action,"Control",_policy.getID());
        KAoSClassBuilderImpl actionModel = new KAoSClassBuilderImpl(actionClassName);
        actionModel.addImmediateBaseClass(action);
	_policyType = action;

       	// A domain subject becomes a class range of performedBy; an agent subject becomes a single
       	// instance.
       	if(_destinationDomain)
          actionModel.setPropertyRangeClass
            (ActionConcepts.performedBy(),_subjectID);
        else
          actionModel.addPropertyRangeInstance
            (ActionConcepts.performedBy(),_subjectID);
	
	//destination
	String role = null;
	className = null; 
	value = null;
	role = formatString(ActionConcepts.hasDestination());
	className = _destTextField.getText().trim();
	System.out.println("<className>>Before if: " + className);
	if (_destinationDomain)
	  {
	    // Example: the destination "Alpha" becomes the class "#MembersOfDomainAlpha". For an
	    // agent, the typed name is used as the instance just as typed.
	    className = "#MembersOfDomain" + className;
	    System.out.println("<className>>: " + className);
	    actionModel.setPropertyRangeClass(role,className);
	  }
	else
	  actionModel.addPropertyRangeInstance(role,className);
 	if (_videoPanelIsActive)
	  {
	    //timelag
	    role = formatString(CoAXActionConcepts.hasMinTimelag());
	    // The typed timelag is used as a key of _dataTimelagHashtable, so it has to equal a suffix
	    // after "Timelag". Any other text gives null, which formatString passes on unchanged.
	    value = (String)_dataTimelagHashtable.get(_timelagTextField.getText());
	    className = formatString(value);
	    System.out.println("<><><>ClassNameTimelag: " + className);
	    actionModel.addPropertyRangeInstance(role,className);
	    
	    //max resolution
	    value = (String)_dataResHashtable.get(_resolutionValue);
	    role = formatString(CoAXActionConcepts.hasMaxResolution());
	    className = formatString(value);
	    System.out.println("<><><>ClassNameResolution: " + className);
	    actionModel.addPropertyRangeInstance(role,className);
	    
	    //max frame rate
	    value = (String)_dataFrameHashtable.get(_frameRateValue);
	    role = formatString(CoAXActionConcepts.hasMaxFrameRate());
	    className = formatString(value);
	    System.out.println("<><><>ClassNameFrameRate: " + className);
	    actionModel.addPropertyRangeInstance(role,className);
	  }
	else 
	  {
	    //coord reduction
	    role = formatString(FlexFeedSemanticsActionConcepts.hasCoordinatesReduction());
	    value = (String)_coordRedHashtable.get(_coorReductionTextField.getText());
	    className = formatString(value);
	    System.out.println("<><><>CoordReduction: " + className);
	    actionModel.addPropertyRangeInstance(role,className);
	    
	    //timelag
	    role = formatString(FlexFeedSemanticsActionConcepts.hasCRTimelag());
	    value = (String)_crTimelagHashtable.get(_coorTimelagTextField.getText());
	    className =  formatString(value);
	    System.out.println("<><><>ClassNameCoordTimelag: " + className);
	    actionModel.addPropertyRangeInstance(role,className);
	    
	    //filtering source
	    if (_filterSourceActive)
	      {
		role = formatString(FlexFeedSemanticsActionConcepts.hasCRFilteringSource());
		value = _filterSourceTextField.getText();
		className =  formatString(value);
		System.out.println("<><><>ClassNameFilteringSource: " + className);
		actionModel.addPropertyRangeInstance(role,className);
	      }
	  }
	
        _damlPolicyBuilder.setControlsActionClass(actionModel);
	// _container holds the built policy. Below, it is wrapped as an ONTOLOGY_CONTENT attribute on
	// the policy, in place of any earlier one.
	_container = _damlPolicyBuilder.getPolicy();
      }
    catch (Exception e)
      {
	System.out.println("\n Exception " + e);
	e.printStackTrace();
	JOptionPane.showMessageDialog(getContentPane(),
				      "The policy could not be built: " + e.getMessage());
	return;
      }
    System.out.println("<>Policy: " + _polNameTextField.getText().trim());
    _policy.setName(_polNameTextField.getText().trim());
    // Removes every existing ONTOLOGY_CONTENT attribute with the iterator's remove and then
    // appends the new one, so the new attribute is the only one with that name.
    try 
      {
	_attrib = new ModelAttribute("ONTOLOGY_CONTENT",_container,true);
	_modelAttributeList = _policy.getAttributeList();
	Iterator attributes = _modelAttributeList.iterator();
	while (attributes.hasNext())
	  if(((ModelAttribute)attributes.next()).getName().equals("ONTOLOGY_CONTENT"))
	    attributes.remove();
	_modelAttributeList.add(_attrib);
      }
    catch (Exception e)
      {
	System.out.println("\n Exception " + e);
	e.printStackTrace();
      }
    // The policy type is the action URI chosen above. The policy is marked in force before the
    // dialog hides.
    _policy.setType(_policyType); 
    _policy.setDescription(_descTextField.getText());
    _policy.setInForce(true);
    _selection = OK_SELECTED;
    this.hide();
  }
  
  /**
   * Returns its argument unchanged. Every role and class name in doDialogOk passes through here,
   * so a subclass can override this one method to rewrite them all.
   */
  protected String formatString(String str)
  {
    return str;
  }

 

  /**
   * Positions the dialog from the screen size and its preferred size, shows it, and returns
   * _selection.
   */
  public int showDialog()
  {
    setDlgLocation(this);
    this.show();
    return _selection;
  }
  
  public ModelPolicy getPolicy()
  {
    // Returns the same ModelPolicy object given to init, with any changes doDialogOk made to it.
    return _policy;
  }

  //position the dialog relative to the screen size
  public void setDlgLocation(JDialog pd)
  {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension d = tk.getScreenSize();
    Dimension dd = pd.getPreferredSize();
    
    // Integer division truncates each third. Example: a 1280x1024 screen and a preferred size of
    // 615x380 give x = 426 - 205 + 40 = 261 and y = 341 - 126 + 40 = 255.
    int width = (int)d.width/3 - dd.width/3 + 40;
    int height = (int)d.height/3 - dd.height/3 + 40;
    pd.setLocation(width,height);
  }
  

  /**
   * Bubble-sorts the array in place by the number before the first 'X' or 'x', and returns the
   * same array. Example: "1024x768" against "320x240" compares 1024 with 320 and swaps them,
   * putting "320x240" first. Entries with equal widths keep their order. The outer loop runs len +
   * 1 passes, more than the len - 1 a bubble sort needs. A first token that is not an integer
   * throws NumberFormatException.
   */
  protected String[] sort(String[] array)
  {
    int len = array.length;
    
    for(int i = 0; i <= len; i++)
      {
	for(int j = 0; j < len -1; j++)
	  {
	    int val1, val2;
	    
	    String str1 = array[j];
	    StringTokenizer st = new StringTokenizer(str1, "Xx");
	    val1 = Integer.parseInt(st.nextToken());
	    String str2 = array[j + 1];
	    st = new StringTokenizer(str2, "Xx");
	    val2 = Integer.parseInt(st.nextToken());
	    if (val1 > val2)
	      {
		String temp = array[j];
		array[j] = array[j + 1];
		array[j + 1] = temp;
	      }
	  }
      }

    return array;
  }

  /**
   * Same bubble sort, but each whole entry is parsed as an integer. Example: "30", "5", "15" sort
   * to "5", "15", "30", where string order would put "15" before "5".
   */
  protected String[] simpleSort(String[] array)
  {
    int len = array.length;
    
    for(int i = 0; i <= len; i++)
      {
	for(int j = 0; j < len -1; j++)
	  {
	    int val1, val2;
	    val1 = Integer.parseInt(array[j]);
	    val2 = Integer.parseInt(array[j + 1]);
	    if (val1 > val2)
	      {
		String temp = array[j];
		array[j] = array[j + 1];
		array[j + 1] = temp;
	      }
	  }
      }
    return array;
  }
}
