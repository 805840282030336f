/*
 * Builds a Swing tab that shows details of the object selected in the applet's model tree,
 * together with the policies that apply to it, and keeps that view current by registering for the
 * applet's policy and domain events. The components must exist before initialize() runs, so
 * buildActorInfoPanel() comes first: it creates _model, the tables and the buttons, and
 * initialize() then dereferences them. updateGeneralInfoFields() fills the labels according to the
 * object's model type. policyTableUpdate() either shows an already loaded policy list or fetches
 * one through GetPoliciesForThread, which then chains GetPolicyStatementThread to fill in readable
 * policy text. For agents, edits made in the instance properties panel are compared with the
 * agent's stored properties in saveAgentProps() and sent through the tunnel client, while
 * currentNode_ and currentPolicy_ hold the selection that the button handlers act on.
 */
package kaos.kpat.tabs;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.registration.ModificationTypeImpl;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.kpat.applet.DomainListener;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.gui.InstancePropertiesPanel;
import kaos.kpat.gui.PolicyListTableModel;
import kaos.kpat.gui.PropertiesPanel;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTInstanceSet;
import kaos.kpat.gui.hypertext.HTJenaRenderer;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.iModelObject;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * Listens for policy changes so the policy table can be reloaded, and for domain-model changes so
 * the properties of the displayed agent can be refreshed.
 */
public class ActorInfoPanel implements PolicyListener, DomainListener
{
	/**
	 * Drop-down menu of the "New Policy" button; it holds two radio items, one per policy-creation
	 * template.
	 */
	private JPopupMenu _newPolicyMenu;
	private InstancePropertiesPanel _instancePropsPanel;
	
	protected static final int POLICY_TABLE_COLUMN_WIDTH_POLICY = 120;
	protected static final int POLICY_TABLE_COLUMN_WIDTH_PRIORITY = 50;
	protected static final int POLICY_TABLE_COLUMN_WIDTH_INFORCE = 80;
	protected static final int POLICY_TABLE_COLUMN_WIDTH_CONTROL_ACTION = 140;
	protected static final int POLICY_TABLE_COLUMN_WIDTH_AUTHOR = 80;
	
	/**
	 * Column indexes into the policy table; the double-click handler reads the policy id from
	 * column POLICY_TABLE_COLUMN_POLICY.
	 */
	protected static final int POLICY_TABLE_COLUMN_POLICY = 0;
	protected static final int POLICY_TABLE_COLUMN_PRIORITY = 1;
	protected static final int POLICY_TABLE_COLUMN_INFORCE = 2;
	protected static final int POLICY_TABLE_COLUMN_CONTROL_ACTION = 3;	
	protected static final int POLICY_TABLE_COLUMN_AUTHOR = 4;
	
	  /**
	   * Result codes for AddPropertyDialog: _selection starts as CANCEL_SELECTED and becomes
	   * OK_SELECTED only when OK is pressed.
	   */
	  public static final int OK_SELECTED = 1;
	  public static final int CANCEL_SELECTED = 0;

	  /**
	   * Set to false when AddPropertyDialog is closed from the window frame.
	   */
	  protected boolean _okButtonPressed = false;

	protected AgentPropsTableModel _agentPropsTableModel;

	protected JLabel _propertyLabel;
	protected TableCellEditor _propsTableCellEditor;
	/**
	 * Maps property name to Property for the agent being displayed; setAgentProps() fills it and
	 * removeProperty() deletes from it.
	 */
	protected Hashtable<String, Property> _propHashtable;
	protected JTable _agentPropsTable;
	protected boolean _isDataProperty;

	
	protected KPATApplet _kpat;
	protected TunnelClient _tunnelClient;

	// policy info panel
	protected JPanel _policiesPanel;
	/**
	 * Static, so every ActorInfoPanel shares one parent frame; initialize() sets it, and
	 * AddPropertyDialog uses it as its owner, so a dialog built before initialize() gets a null
	 * owner.
	 */
	protected static Frame _frame;
	protected JTable _policyTable;

	protected JLabel labelPolicyInfo_ = new JLabel();
    protected JLabel labelData0_ = new JLabel();
    protected JLabel labelData1_ = new JLabel();
    protected JLabel labelTitle2_ = new JLabel();
    protected JLabel labelData2_ = new JLabel();
    protected JLabel labelTitle3_ = new JLabel();
    protected JLabel labelData3_ = new JLabel();
    
    protected JPanel _generalInfoPanel;
    protected JList _ontTypeList;
    protected DefaultListModel _ontTypeListModel;
    
    protected JList _propsList;
    protected DefaultListModel _propListModel;
    protected JButton _addPropButton;
    protected JButton _removePropButton;
    protected Hashtable<String,String> _propNameMap;

    protected JTextArea _policyDescArea;
    protected JLabel _ontLabel;
    protected JButton _addPolicyBtn;
    protected JButton _removePolicyBtn;
    protected JButton _duplicatePolicyBtn;
	protected JButton _editPolicyBtn;
    protected JButton _savePolicyBtn;
    protected JButton _loadPolicyBtn;
    private JMenuItem _newTemplateItem;
    private JMenuItem _wizardTemplateItem;
    protected int selectedRow_;
    
    
	protected JLabel _policyDescLbl;
	/**
	 * Policy in the selected row of the policy table, or null when no row is selected; the Edit,
	 * Remove and Save handlers act on it.
	 */
	protected ModelPolicy currentPolicy_;
	protected ModelPolicyList currentPolicyList_;
	
	  protected PolicyListTableModel _model;
	  /**
	   * Tree node whose object is shown; policyTableUpdate() does nothing while it is null, and
	   * the New Policy handlers cast its user object to ModelObject.
	   */
	  protected SortableTreeNode currentNode_;
	  protected Logger _logger = Logger.getLogger(ActorInfoPanel.class);
	
	/**
	 * Builds nothing; components are created in buildActorInfoPanel().
	 */
	public ActorInfoPanel () {}
	
	  /**
	   * Must run after buildActorInfoPanel(), because it calls into _model and
	   * _instancePropsPanel, which are created there and would otherwise be null.
	   */
	  public void initialize(KPATApplet kpat, TunnelClient tunnelClient)
	  {
	    _kpat = kpat;
	    _tunnelClient = tunnelClient;
	    _kpat.addPolicyListener(this);
	    _kpat.addDomainListener(this);
	    
	    // Stored in the static _frame, so the last initialized panel decides the owner of every
	    // later AddPropertyDialog.
	    _frame = KPATApplet.getAppletFrame();
	    
	    _model.init(_kpat, _tunnelClient);
	    
	    // The properties panel was constructed while _tunnelClient could still be null, so the
	    // client is handed over again here.
	    _instancePropsPanel.setTunnelClient(tunnelClient);
	  }

	  /**
	   * Each of the four policy callbacks ignores its argument and reloads the table for the
	   * current node, so one policy change rebuilds the whole list.
	   */
	  public void policyAdded(ModelPolicy policy)
	  {
	    policyTableUpdate();
	  }

	  public void policyChanged(ModelPolicy policy)
	  {
	    policyTableUpdate();
	  }

	  public void policyRemoved(ModelPolicy policy)
	  {
	    policyTableUpdate();
	  }

	  public void policiesRefreshed(ModelPolicyList policies)
	  {
	    policyTableUpdate();
	  }
	
	/**
	 * Lays out the general-information panel as the only cell of the tab, filling both directions,
	 * and nests the policies panel inside it instead of beside it.
	 */
	public JPanel buildActorInfoPanel()
	  {

	    GridBagConstraints gbc = new GridBagConstraints();
	    GridBagLayout layout = new GridBagLayout();

	    JPanel tabPanel = new JPanel();
	    tabPanel.setLayout(layout);

	    // INFORMATION FOR *ALL* MODEL OBJECTS - "General" panel
	    JPanel panelInfo = buildPanelGeneralInfo();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.weightx = 1;
	    gbc.weighty = 1;
	    gbc.fill = GridBagConstraints.BOTH;
	    tabPanel.add(panelInfo, gbc);

	    // POLICY TABLE - "Policies" panel
	    _policiesPanel = buildPanelPolicies();
	    
	    // Make end aligned to just above policy table
	    gbc.gridx = 0;
	    // Row 10 sits below rows 0 and 1, which buildPanelGeneralInfo() uses for the name block
	    // and the agent-details panel; gbc keeps fill BOTH and weights of 1 from above, so the
	    // policies panel takes the remaining space.
	    gbc.gridy = 10;
	    gbc.gridwidth = 2;
	    gbc.insets = new Insets(10,0,0,0);
	    panelInfo.add(_policiesPanel, gbc);
	    
	    return tabPanel;
	  }
	
	  
//	Show an exception on the kpat object
  protected void showException(String message, Exception e)
  {
    // Delegates to the applet so every error is shown in the same place.
    _kpat.showException(message, e);
  }
  
  /**
   * Creates the table model with an empty policy vector; rows appear only after
   * policyTableUpdate() calls setPolicies().
   */
  private void createPolicyTable()
  {

      _model = new PolicyListTableModel(new Vector<ModelPolicy>(), this);
      _policyTable = PolicyListTableModel.createPolicyTable(_model);
      
      // add mouse listener to open policy on double-click
      _policyTable.addMouseListener(new MouseAdapter ()
      {
        public void mouseClicked(MouseEvent evt)
        {
          // on double-click, open the policy
          if (evt.getClickCount()==2)
          {
            // rowAtPoint returns -1 for a click below the last row, and that case is ignored.
            int row_index = _policyTable.rowAtPoint(evt.getPoint());
            if (row_index>=0)
            {
              // The id comes from column 0 and is passed to the Policies tab, which selects the
              // matching row; setTab's result is cast to PoliciesTab, so the "Policies" tab has to
              // be of that type.
              String id = (String) _policyTable.getValueAt(row_index, ActorInfoPanel.POLICY_TABLE_COLUMN_POLICY);
              PoliciesTab policiesTab = (PoliciesTab) _kpat.setTab("Policies");
              policiesTab.selectPolicyInTable(id);
            }
          }
        }
      });


      // Keeps currentPolicy_ in step with the selected row; Edit, Save and Remove are enabled only
      // while a row is selected, while New, Load and Duplicate are not touched here.
      _policyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent evt)
        {
          int row = _policyTable.getSelectedRow();
          boolean enabled = (row >= 0);
          _editPolicyBtn.setEnabled(enabled);
          _savePolicyBtn.setEnabled(enabled);
          _removePolicyBtn.setEnabled(enabled);

          if (enabled) {
        	  
            // Maps the table row back to its ModelPolicy through the model, so currentPolicy_
            // holds the object and not the displayed text.
            ModelPolicy policy = _model.getPolicyForRow(row);
            currentPolicy_ = policy;
          } else {
        	  currentPolicy_ = null;
        	  
          }
        }

      });

  }
  
  /**
   * Opens the applet's policy editor on the selected policy; with no selection it passes null.
   */
  private void doPolicyTableDoubleClick()
  {
        _kpat.editPolicy(currentPolicy_);
  }
  

  /**
   * Takes the node's user object as a ModelObject; a user object of any other type throws
   * ClassCastException, which is swallowed, so the labels are cleared as if nothing were selected.
   */
  public void updatePolicyPane(SortableTreeNode selectedNode)
  {
	    iModelObject selectedModelObject = null;
	    if (selectedNode != null)
	    {
	      try
	      {
	    	selectedModelObject = (ModelObject) selectedNode.getUserObject();
	      } catch (ClassCastException _ignored)
	      {
	      }
	    }
	    updateGeneralInfoFields(selectedModelObject);
  }
  
  /**
   * With null, every label is blanked, the agent panel is hidden and the border title is set to
   * "". Otherwise row 0 shows the short name, row 1 the scope, and rows 2 and 3 depend on the
   * model type; only agents show _generalInfoPanel. An object matching none of the branches keeps
   * the previous row 2 and 3 texts and gets an empty title, because titleMsg starts as "".
   */
  public void updateGeneralInfoFields(iModelObject selectedModelObject)
  {	    // update policy pane
	    String titleMsg = "";
	    
	    if (selectedModelObject == null)
	    {
	      labelData0_.setText("");
	      labelData1_.setText("");
	      labelTitle2_.setText("");
	      labelData2_.setText("");
	      labelTitle3_.setText("");
	      labelData3_.setText("");
	      _generalInfoPanel.setVisible(false);
	    }
	    else
	    {
	    	// Uses KAoSPolicyBuilderUtil's short-name helper, not the local getShortName().
	    	String objName = KAoSPolicyBuilderUtil.getShortName(selectedModelObject.getName());
	    	
	    	 
	      labelData0_.setText(objName);

	      labelData1_.setText(selectedModelObject.getScope());

	      if (selectedModelObject instanceof ModelDomain)
	      {
	    	  DomainDescription domainDescription = ((ModelDomain)selectedModelObject).getDescription();
		      labelTitle2_.setText("Default Modality:");
		      // The modality must be non-null, because equals() is called on it; any value other
		      // than the positive-authorization concept is shown as "Not Authorized".
		      if (domainDescription.getModality().equals(PolicyConcepts.PosAuthorizationPolicy())) {
		    	  labelData2_.setText("Authorized");
		      } else {
		    	  labelData2_.setText("Not Authorized");
		      }
	    	  
		    	labelTitle3_.setText("Priority:");
			    labelData3_.setText(domainDescription.getPriority());

		       _generalInfoPanel.setVisible(false);
		       titleMsg = " Policies applicable to " + KAoSPolicyBuilderUtil.getShortName(selectedModelObject.getName());
		       
		      
	      }
	      else if (selectedModelObject instanceof ModelActorClass) 
	      {
	        labelTitle2_.setText("ID:");
            // Classes show their full name as the ID, while row 0 shows only the short form.
            labelData2_.setText(selectedModelObject.getName());
            labelTitle3_.setText("");
            labelData3_.setText("");
            
	        _generalInfoPanel.setVisible(false);
	        titleMsg = " Policies applicable to " + KAoSPolicyBuilderUtil.getShortName(selectedModelObject.getName());
	        
	        
	      }
	      else if (selectedModelObject instanceof ModelHost)
	      {
	        ModelHost host = (ModelHost) selectedModelObject;
	        labelTitle2_.setText("IP:");
	        labelData2_.setText(host.getIP());
	        labelTitle3_.setText("");
	        labelData3_.setText("");
	        
	        _generalInfoPanel.setVisible(false);
	        titleMsg = " Policies applicable to " + KAoSPolicyBuilderUtil.getShortName(selectedModelObject.getName());
	        
	      }
	      else if (selectedModelObject instanceof ModelExecEnv)
		   {
			 // Execution environments and agent containers show only name and scope, so rows 2 and
			 // 3 are blanked.
			 ModelExecEnv env = (ModelExecEnv) selectedModelObject;
			 labelTitle2_.setText("");
			 labelData2_.setText("");
			 labelTitle3_.setText("");
			 labelData3_.setText(""); 
			
			 _generalInfoPanel.setVisible(false);
			 titleMsg = " Policies applicable to " + KAoSPolicyBuilderUtil.getShortName(selectedModelObject.getName());
		  }
	      else if (selectedModelObject instanceof ModelAgentContainer)
	      {
	    	  ModelAgentContainer container = (ModelAgentContainer) selectedModelObject;
	    	  labelTitle2_.setText("");
		      labelData2_.setText("");
		      labelTitle3_.setText("");
		      labelData3_.setText("");
		      
		      _generalInfoPanel.setVisible(false);
		      titleMsg = " Policies applicable to " + KAoSPolicyBuilderUtil.getShortName(selectedModelObject.getName());
	      }
	      else if (selectedModelObject instanceof ModelAgent) {
	    	  ModelAgent agent = (ModelAgent) selectedModelObject;
	    	  labelTitle2_.setText("ID:");
	          // For an agent the ID row shows the GUID, not the name.
	          labelData2_.setText(agent.getGUID());
	          labelTitle3_.setText("");
	          labelData3_.setText("");
	          
	          // Cleared first so the ontology types of the previously selected agent do not remain
	          // in the list.
	          _ontTypeListModel.removeAllElements();
	          KAoSAgentDescription agentDescription = agent.getAgentDescription();
	          // Raw Set; every element is cast to String, so a non-String element throws
	          // ClassCastException.
	          Set entityOntologicalTypeNames = agentDescription.getEntityOntologicalTypeNames();
	          	          
	          if (entityOntologicalTypeNames != null)
	          {
	            Iterator i = entityOntologicalTypeNames.iterator();
	            while (i.hasNext())
	            {
	              String entityOntType = (String) i.next();	              
        	      // An empty type name is shown as "No Data"; a null set also yields a single "No
        	      // Data" entry, while an empty set leaves the list empty.
        	      if (entityOntType.equals(""))
        	    	  _ontTypeListModel.addElement("No Data");
        	      else
        	    	  _ontTypeListModel.addElement(entityOntType);
	              
	            }

	            // repaint list so changes show
	            _ontTypeList.repaint();
	          }
	          else
	          {	            
	            _ontTypeListModel.addElement("No Data");
	          }
	          
	          
	          
	          // Loads the agent's String-valued properties into the instance properties panel
	          // before the panel is made visible.
	          setAgentProps(agentDescription);

	          _generalInfoPanel.setVisible(true);
		      titleMsg = " Policies applicable to " + KAoSPolicyBuilderUtil.getShortName(selectedModelObject.getName());

	      } // ModelAgent

	    }
	    
	    // Always applied, so a selection that leaves titleMsg empty also clears the border title.
	    setPolicyInfoPanelTitle(titleMsg);
  }
  
  /**
   * Builds the titled policies panel with the table in row 0, spanning four columns, and the
   * button row below it; the bold " Policies " title is replaced later by
   * setPolicyInfoPanelTitle().
   */
  private JPanel buildPanelPolicies()
  {
    JPanel panelPolicies = new JPanel();
    TitledBorder policiesBorder = new TitledBorder(" Policies ");
    Font font = policiesBorder.getTitleFont();
    Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
    policiesBorder.setTitleFont(boldFont);
    panelPolicies.setBorder(policiesBorder);
    panelPolicies.setLayout(new GridBagLayout());

    JLabel labelPolicyTable = null;

    // POLICY INFO TABLE
    createPolicyTable();

    // Single selection guarantees that currentPolicy_ corresponds to exactly one row.
    _policyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane tableScrollPane= new JScrollPane(_policyTable);
    // The viewport takes the table's background so the empty area below the last row matches the
    // rows.
    tableScrollPane.getViewport().setBackground(_policyTable.getBackground());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 2;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(5, 13, 5, 13);
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    panelPolicies.add(tableScrollPane, gbc);
    
    
    
    JPanel panelBtns = new JPanel();
    
	  // The ButtonGroup makes the two radio items mutually exclusive; the hypertext editor item
	  // starts selected.
	  ButtonGroup buttonGroup = new ButtonGroup( );	  
	  _newPolicyMenu = new JPopupMenu();
	  _newTemplateItem = new JRadioButtonMenuItem( "Use hypertext editor", true );
	  _newTemplateItem.addActionListener( new ActionListener()
	    {
	      public void actionPerformed( ActionEvent e )
	      {
	    	  JRadioButtonMenuItem menuItem = ((JRadioButtonMenuItem) e.getSource());
	    	  menuItem.setSelected( true );
	    	  // Opens a new policy for the object in currentNode_ with this template, then stores
	    	  // the template name as the default so the next click on the button's text area
	    	  // reuses it.
	    	  _kpat.newPolicy("Hypertext Policy Editor", _kpat.getSubjectMsgForModelObject((ModelObject) currentNode_.getUserObject()));
	    	  _kpat.setDefaultTemplateName("Hypertext Policy Editor");
	      }
	    });
	  _wizardTemplateItem = new JRadioButtonMenuItem( "Use policy wizard", false );
	  _wizardTemplateItem.addActionListener( new ActionListener()
	    {
	      public void actionPerformed( ActionEvent e )
	      {
		      JRadioButtonMenuItem menuItem = ((JRadioButtonMenuItem) e.getSource());
		      menuItem.setSelected( true );
	    	  _kpat.newPolicy("Policy Wizard", _kpat.getSubjectMsgForModelObject((ModelObject) currentNode_.getUserObject()));
	    	  _kpat.setDefaultTemplateName("Policy Wizard");
	      }
	    });
	  buttonGroup.add( _newTemplateItem );
	  buttonGroup.add( _wizardTemplateItem );
	  _newPolicyMenu.add( _newTemplateItem );
	  _newPolicyMenu.add( _wizardTemplateItem );

    _addPolicyBtn = new JButton("New Policy");
    ClassBuilderUtils.setBoldFont(_addPolicyBtn);

	// Looks up the arrow icon relative to this class's package; if it is not found, only a message
	// is printed and the button has no icon.
	java.net.URL acts_down_arrow = getClass().getResource( "images/down_arrow_small.gif" );
	if ( acts_down_arrow != null ) {
		_addPolicyBtn.setIcon( new javax.swing.ImageIcon(acts_down_arrow) );
		_addPolicyBtn.setHorizontalTextPosition( SwingConstants.LEADING );
	}
	else System.err.println( "Couldn't find file: " + "images/down_arrow_small.gif" );
	
	_addPolicyBtn.setEnabled(true);
	// Making the right margin equal to the icon-text gap leaves equal space on both sides of the
	// trailing arrow, which the click test below relies on.
	Insets margin = _addPolicyBtn.getMargin();
	margin.right = _addPolicyBtn.getIconTextGap();
	_addPolicyBtn.setMargin( margin );

	// Splits the button into a text area and an arrow area. A click on the text creates a policy
	// with the remembered template, while a click on the arrow, or a click with no template to
	// use, opens the menu.
	_addPolicyBtn.addMouseListener( new MouseAdapter ()
	    {
		        public void mouseClicked(MouseEvent evt)
		        {
		        	// Without a selected node there is no subject for a new policy, so the handler
		        	// stops after showing the message.
		        	if (currentNode_ == null) {
		        		JOptionPane.showMessageDialog(_policiesPanel, "Nothing selected.  Please select a class or instance.");
		        		JOptionPane.showMessageDialog(_policiesPanel, "Nothing selected.  Please select a class or instance.");
		        		return;
		        	}	
		        	java.awt.Rectangle rect = new java.awt.Rectangle( _addPolicyBtn.getSize() );
		        	// Subtracts the arrow region from the button width. Example: width 120, icon
		        	// 8, right margin 4, gap 4 gives 104, so a click at x=50 picks the default
		        	// template and a click at x=110 opens the menu.
		        	rect.width -= _addPolicyBtn.getIcon().getIconWidth() + _addPolicyBtn.getMargin().right + _addPolicyBtn.getIconTextGap();
		        	boolean EnableMouseChoice = rect.contains( evt.getPoint() );

		        	JMenuItem defaultItem = null;
		        	// A default name matching neither template leaves defaultItem null; a click on
		        	// the text area then falls back to whichever radio item is currently selected.
		        	String default_name = _kpat.getDefaultTemplateName();
		        	if (default_name.equals("Hypertext Policy Editor")) {
		        		defaultItem = _newTemplateItem;
		        	} else if (default_name.equals("Policy Wizard")) {
		        		defaultItem = _wizardTemplateItem;
		        	}
		        	if (defaultItem != null) defaultItem.setSelected(true);
		        	
		        	if (EnableMouseChoice) {  // if they clicked add then try to remember what type was last used
		        		if (defaultItem == null) {
		        			MenuElement[] choices = _newPolicyMenu.getSubElements();
		        			for (int i=0; i<choices.length; i++) {
		        				if (choices[i] instanceof JRadioButtonMenuItem ) {
		        					JRadioButtonMenuItem choicei = (JRadioButtonMenuItem ) choices[i];
		        					if (choicei.isSelected()) defaultItem = choicei;
		        				}
		        			}
		        		}
		        		if (defaultItem != null) {
		        			// doClick runs the item's ActionListener, which creates the policy, so
		        			// returning here keeps the menu from opening as well.
		        			defaultItem.doClick();
		        			return;
		        		}
		        	}

		        	// Opens the menu directly under the button, at its left edge.
		        	_newPolicyMenu.show( _addPolicyBtn, 0, _addPolicyBtn.getSize().height );
		        }

		      });
	
    
	
	panelBtns.add( _addPolicyBtn );
	

    _editPolicyBtn = new JButton("Edit");
    // Edit and Remove stay disabled until the table's selection listener enables them.
    _editPolicyBtn.setEnabled(false);
    _editPolicyBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        _kpat.editPolicy(currentPolicy_);
      }
    });
    panelBtns.add(_editPolicyBtn);
    
    _removePolicyBtn = new JButton("Remove");
    _removePolicyBtn.setEnabled(false);
    _removePolicyBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        _kpat.removePolicy(currentPolicy_);
      }
    });
    panelBtns.add(_removePolicyBtn);
    
    _duplicatePolicyBtn = new JButton("Duplicate");
    _duplicatePolicyBtn.setEnabled(true);
    _duplicatePolicyBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
      }
    });

    
    _loadPolicyBtn = new JButton("Load");
    // Load does not depend on a selected policy, so it starts enabled; enableGovernableControls()
    // may disable it later.
    _loadPolicyBtn.setEnabled(true);
    _loadPolicyBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        _kpat.loadPolicy();
      }
    });
    
    panelBtns.add(_loadPolicyBtn);

    _savePolicyBtn = new JButton("Save");
    // Save depends on a selected policy, so it starts disabled like Edit and Remove.
    _savePolicyBtn.setEnabled(false);
    _savePolicyBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        _kpat.savePolicy(currentPolicy_);
      }
    });
    
    panelBtns.add(_savePolicyBtn);
    
    
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.weightx = 0;
    gbc2.weighty = 0;
    // Places the button row below the table, in grid column 3, without stretching it.
    gbc2.gridx = 3;
    gbc2.gridy = 3;
    gbc2.gridwidth = 4;
    gbc2.fill = GridBagConstraints.NONE;
    panelPolicies.add(panelBtns, gbc2);

    return panelPolicies;
  }
  
  /**
   * Depends on buildPanelPolicies() having installed a TitledBorder; changing the title does not
   * repaint the border, hence the explicit repaint.
   */
  private void setPolicyInfoPanelTitle(String title)
  {
    TitledBorder border = (TitledBorder) _policiesPanel.getBorder();
    border.setTitle(title);
    _policiesPanel.repaint();
  }


  /**
   * Reloads the table for the node already shown and does nothing when no node is selected.
   */
  public void policyTableUpdate ()
  {
    if (currentNode_ == null)
      return;
    policyTableUpdate(currentNode_);
  }
  
  /**
   * Nodes whose user object is not an iModelObject leave the table unchanged. An initialized
   * policy list is shown at once, and its missing policy texts are then filled in by a worker. An
   * uninitialized list is fetched from the server first, and the workers then fill in the table.
   */
  public void policyTableUpdate(SortableTreeNode node)
  {
	  Vector<ModelPolicy> policies = new Vector<ModelPolicy>();
	  Object obj = node.getUserObject();
	  if (!(obj instanceof iModelObject))
		  return;
	  
	  iModelObject iObj = (iModelObject) obj; 

	  // get policies
	  ModelPolicyList list = iObj.getPolicies();
	  if (list.isInitialized())
	  {   
		  _model.setPolicies(list);
		  if (!list.isEmpty())
		  {
			  // Started only for a non-empty list, since with no rows there is no text to fill in.
			  new GetPolicyStatementThread(list).start();
		  }
	  }
	  else
	  {   
		  new GetPoliciesForThread(iObj).start();
	  }
  }



  /**
   * Passing false hides all six policy buttons and clears the description area; passing true shows
   * the buttons again and leaves the text as it is.
   */
  private void showPolicyDescriptionArea(boolean f)
  { 	  
    // hide the buttons
    _editPolicyBtn.setVisible(f);
    _removePolicyBtn.setVisible(f);
    _addPolicyBtn.setVisible(f);
    _duplicatePolicyBtn.setVisible(f);
    _loadPolicyBtn.setVisible(f);
    _savePolicyBtn.setVisible(f);
    
    if (!f) _policyDescArea.setText("");
  }
  
  /**
   * For objects that cannot be governed, hides the policy table, disables New and Load, and swaps
   * their tooltips to explain why.
   */
  protected void enableGovernableControls(boolean f)
  {
	  _policyTable.setVisible(f);
	  _addPolicyBtn.setEnabled(f);
	  _loadPolicyBtn.setEnabled(f);
	  if (f) {
		  _addPolicyBtn.setToolTipText(" Create a policy for the selected object ");
		  _loadPolicyBtn.setToolTipText(" Load a policy for the selected object ");		  
	  } else {
		  _loadPolicyBtn.setToolTipText(" (You can't load policies for the selected object) ");
		  _addPolicyBtn.setToolTipText(" (You can't load policies for the selected object) ");
	  }
  }
  
  /**
   * Row 0 holds the name block with four label rows, of which rows 2 and 3 get their titles from
   * updateGeneralInfoFields(). Row 1 holds _generalInfoPanel, with the ontology-type list and the
   * instance properties panel, which stays hidden until an agent is selected. The agent properties
   * table and its editors are also set up here.
   */
  private JPanel buildPanelGeneralInfo()
  {	 
    JPanel tabPanel = new JPanel(new GridBagLayout());

    TitledBorder titleBorder = new TitledBorder(" Selected Entity Information ");
    tabPanel.setBorder(titleBorder);
    Font font = titleBorder.getTitleFont();
    Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
    titleBorder.setTitleFont(boldFont);

    GridBagConstraints gbc = new GridBagConstraints();

    JPanel panelSelName = new JPanel(new GridBagLayout());

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(0, 5, 0, 5);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    tabPanel.add(panelSelName, gbc);

    // second row, to hold ontologyGroups
    _generalInfoPanel = new JPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets( 5, 5, 0, 5 );
    tabPanel.add(_generalInfoPanel, gbc);
    _generalInfoPanel.setVisible(false);

    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.anchor = GridBagConstraints.NORTHWEST;
    
    JLabel labelTitle0 = new JLabel();
    labelTitle0.setText("Name: ");
    ClassBuilderUtils.setBoldFont(labelTitle0);
    gbc2.gridx = 0;
    gbc2.gridy = 0;
    // The larger right inset on the title column separates the bold titles from the values.
    gbc2.insets = new Insets(0, 5, 0, 31);
    panelSelName.add(labelTitle0, gbc2);

    gbc2.gridx = 1;
    gbc2.gridy = 0;
    gbc2.insets = new Insets(0, 5, 0, 13);
    panelSelName.add(labelData0_, gbc2);

    JLabel labelTitle1 = new JLabel();
    labelTitle1.setText("KAoS Type: ");
    ClassBuilderUtils.setBoldFont(labelTitle1);
    gbc2.gridx = 0;
    gbc2.gridy = 1;
    gbc2.insets = new Insets(5, 5, 0, 31);
    panelSelName.add(labelTitle1, gbc2);

    gbc2.gridx = 1;
    gbc2.gridy = 1;
    gbc2.insets = new Insets(5, 5, 0, 13);
    panelSelName.add(labelData1_, gbc2);

    gbc2.gridx = 0;
    gbc2.gridy = 2;
    gbc2.insets = new Insets(5, 5, 0, 31);
    panelSelName.add(labelTitle2_, gbc2);
    ClassBuilderUtils.setBoldFont(labelTitle2_);

    gbc2.gridx = 1;
    gbc2.gridy = 2;
    gbc2.insets = new Insets(5, 5, 0, 13);
    panelSelName.add(labelData2_, gbc2);

    gbc2.gridx = 0;
    gbc2.gridy = 3;
    gbc2.insets = new Insets(5, 5, 0, 5);
    panelSelName.add(labelTitle3_, gbc2);
    ClassBuilderUtils.setBoldFont(labelTitle3_);

    gbc2.gridx = 1;
    gbc2.gridy = 3;
    gbc2.insets = new Insets(5, 5, 0, 13);
    panelSelName.add(labelData3_, gbc2);

    
    // second row, will hold the ontolgocial types of the selected instance    
    GridBagConstraints gbc3 = new GridBagConstraints();
    gbc3.anchor = GridBagConstraints.NORTHWEST;
    
    _ontLabel = new JLabel("Ontology Types: ");
    ClassBuilderUtils.setBoldFont(_ontLabel);
    gbc3.gridx = 0;
    gbc3.gridy = 0;
    gbc3.insets = new Insets(5, 5, 13, 0);
    _generalInfoPanel.add(_ontLabel, gbc3);

    _ontTypeListModel = new DefaultListModel();
    _ontTypeList = new JList(_ontTypeListModel);
    JScrollPane scrollpane = new JScrollPane(_ontTypeList);
    scrollpane.getViewport().setView(_ontTypeList);
    _ontTypeList.setBackground(_ontTypeList.getBackground());
    _ontTypeList.setCellRenderer(new OntTypesListCellRenderer());
    
    gbc3.fill = GridBagConstraints.BOTH;
    gbc3.anchor = GridBagConstraints.NORTH;
    // The 200-pixel right inset keeps the ontology-type list narrow even though it fills its cell.
    gbc3.insets = new Insets( 5, 0, 5, 200 );    
    gbc3.gridx = 1;
    gbc3.gridy = 0;
    gbc3.weightx = .2;
    gbc3.weighty = .2;
    _generalInfoPanel.add(scrollpane, gbc3);
    
    

    // THIRD row, will hold the properties of the selected instance    
    GridBagConstraints gbc4 = new GridBagConstraints();
    JLabel agentPropsLbl = new JLabel("Agent Properties:");
    ClassBuilderUtils.setBoldFont(agentPropsLbl);
    gbc4.weightx = 0;
    gbc4.fill = GridBagConstraints.NONE;
    gbc4.gridy = 2;
    gbc4.gridx = 0;
    gbc4.weighty = 0;
    gbc4.insets = new Insets(5, 5, 0, 5);    
    _generalInfoPanel.add(agentPropsLbl, gbc4);
    
    _agentPropsTableModel = new AgentPropsTableModel( );
    _agentPropsTable = new JTable(_agentPropsTableModel);
    // A standard JTable client property: editing of a cell ends when the table loses focus, so a
    // typed value is not left pending.
    _agentPropsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    _agentPropsTable.getColumnModel().getColumn(0).setCellRenderer(new AgentPropsTableCellRenderer());
    _agentPropsTable.getColumnModel().getColumn(1).setCellRenderer(new AgentPropsTableCellRenderer());
    
    // Borrows a single-selection model from a fresh JList and installs it on the table with its
    // own handler.
    ListSelectionModel rowSM = new JList().getSelectionModel();
    rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    rowSM.addListSelectionListener(new PropertyTableSelectionHandler());
    _agentPropsTable.setSelectionModel(rowSM);


    // JTable doesn't work unless you're in the cell - add a listener to go immediately into edit mode
    _agentPropsTable.addMouseListener(new MouseAdapter ()
        {
          public void mouseClicked(MouseEvent evt)
          {
            // A double-click starts editing column 1, the value column, which is the only column
            // isCellEditable() allows.
            if (evt.getClickCount()==2)
            {
              int row_index = _agentPropsTable.rowAtPoint(evt.getPoint());
              if (row_index>=0)
                _agentPropsTable.editCellAt(row_index, 1);
            }
          }
        });
    
    // AbstractTableModel names the columns "A" and "B", which become the columns' identifiers;
    // once the header is set to "Property" that column's identifier becomes "Property", so each
    // lookup has to happen before its own rename.
    TableColumn fakeColumn = _agentPropsTable.getColumn("A");
    fakeColumn.setHeaderValue("Property");
    fakeColumn.setPreferredWidth(50);
    fakeColumn = _agentPropsTable.getColumn("B");
    fakeColumn.setHeaderValue("Value");
    _agentPropsTable.setRowHeight(20);
    ClassBuilderUtils.setBoldFont(_agentPropsTable);
    

    // _tunnelClient may still be null here; initialize() passes the client to this panel again.
    _instancePropsPanel = new InstancePropertiesPanel(_tunnelClient);
    gbc4.insets = new Insets(5, 5, 5, 5);
    gbc4.weightx = 1;
    gbc4.weighty = 1;
    gbc4.fill = GridBagConstraints.BOTH;
    gbc4.gridx = 0;
    gbc4.gridy = 3;
    gbc4.gridwidth = 2;
    _generalInfoPanel.add(_instancePropsPanel, gbc4);


    // Every change reported by the properties panel is saved to the server at once through
    // saveAgentProps().
    _instancePropsPanel.addPropertiesChangedListener(new AgentPropsChangedListener());

    JPanel panel5 = new JPanel(new GridBagLayout());
    GridBagConstraints gbc5 = new GridBagConstraints();
    
    gbc5.fill = GridBagConstraints.HORIZONTAL;
    gbc5.insets = new Insets( 5, 5, 5, 5 );
    gbc5.gridx = 0;   
    gbc5.gridy = 4;
    gbc5.weightx = .1;
    gbc5.weighty = .1;  
    gbc5.gridwidth = 2;    
    
    GridBagConstraints gbc6 = new GridBagConstraints();
    
    _addPropButton = new JButton("Add Property");
    ClassBuilderUtils.setBoldFont(agentPropsLbl);
    gbc6.weightx = 0;
    gbc6.fill = GridBagConstraints.NONE;
    gbc6.gridy = 4;
    gbc6.gridx = 0;
    gbc6.weighty = 0;
    gbc6.insets = new Insets( 5, 10, 0, 5 );
    panel5.add(_addPropButton, gbc6);
    
    _removePropButton = new JButton("Remove Property");
    ClassBuilderUtils.setBoldFont(agentPropsLbl);
    gbc6.weightx = 0;
    gbc6.fill = GridBagConstraints.NONE;
    gbc6.gridy = 4;
    gbc6.gridx = 1;
    gbc6.weighty = 0;
    gbc6.insets = new Insets( 5, 5, 0, 10 );
    panel5.add(_removePropButton, gbc6);
    
    _addPropButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
      }
    });
    
    // Removes the property in the selected table row locally and sends the agent's updated
    // property list to the server.
    _removePropButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        removeProperty();
      }
    });
    

    return tabPanel;
  }
  
  /**
   * Compares the panel's properties with the agent's stored ones and sends only the differences.
   * Example: stored {color=red, size=3 as Integer}, panel {color=blue, owner=x}: color is updated
   * and tagged "3", owner is added as a new PropertyImpl tagged "0", and size is skipped as a
   * non-String. currentNode_ must hold a ModelAgent, because that cast happens before the try
   * block.
   */
  private void saveAgentProps()
  {
	  ModelAgent agent = (ModelAgent) currentNode_.getUserObject();
      KAoSAgentDescription agentDesc = agent.getAgentDescription();
      Hashtable curProperties = KPATApplet.getAgentPropsForDisplay(agentDesc);
      
      Set<Property> propsToModify = new HashSet<Property>();

      try {
    	  // Builds an empty description of the agent's entity, which the panel fills with its
    	  // current property values.
    	  OntInstanceDescription entityDesc = new OntInstanceDescriptionImpl(agentDesc.getEntityNameAsString(), agentDesc.getEntityOntologicalType());
          
    	  // get properties from GUI and convert to OntInstanceDescription
    	  _instancePropsPanel.getProperties(entityDesc);
    	  java.util.Collection<OntPropertyDescription> props = entityDesc.getProperties();
    	  
    	  for (OntPropertyDescription prop : props) {
    		  Object value = null;
    		  // A single value is unwrapped so it can be compared with a plain stored value;
    		  // several values stay as a collection.
    		  if (prop.getValues().size() == 1) {
    			  value = prop.getFirstValue();
    		  } else {
    			  value = prop.getValues();
    		  }

        	  // pull the old property with this name if it exists
    		  Property oldProperty = (Property) curProperties.remove(prop.getName());

    		  if (oldProperty != null) { 
    			  // compare the old property/value to see if it has changed
    			  Object oldValue = oldProperty.getValue();
    			  // Only properties whose value actually changed are sent.
    			  if (!oldValue.equals(value)) {
    				  oldProperty.setValue((Serializable) value);
    				  oldProperty.setModificationType(new ModificationTypeImpl("3"));
    				  propsToModify.add(oldProperty);
    			  }
    		  } else {  // oldProperty == null
    			  oldProperty = new PropertyImpl(prop.getName(), null, new ModificationTypeImpl("0"), 0, (Serializable) value);
    			  propsToModify.add(oldProperty);
    		  }
    	  }
    	  	    	  	  
    	  // what is left in currProperties were not there in the modified props, so they got removed
    	  Collection<Property> remainingProperties = curProperties.values();
    	  Iterator<Property> remainingIter = remainingProperties.iterator();
    	  while (remainingIter.hasNext()) {
    		  Property removedProperty = remainingIter.next();
    		  // only String properties are shown in the panel, so only those can have been removed
    		  if (!(removedProperty.getValue() instanceof String))
    			  continue;
    		  removedProperty.setModificationType(new ModificationTypeImpl("4"));
    		  propsToModify.add(removedProperty);
    	  }
    	  
          // modify server agent properties
    	  if (!propsToModify.isEmpty()) {
	          _tunnelClient.modifyEntityProperties(agent.getGUID(), new ArrayList<Property>(propsToModify));
    	  }
      } catch (Exception e) {
    	  // Errors are only printed, so a failed save leaves the panel showing values the server
    	  // does not have.
    	  e.printStackTrace();
      }
  }
  
  
  /**
   * Expects a selected row in _agentPropsTable, because the name is read at getSelectedRow().
   * After the local removal it walks the agent description's keys: properties met before the
   * selected key go into propList, and the matching entry is removed from newProps and stops the
   * walk.
   */
  protected void removeProperty() 
  {
	  int rowIndex = _agentPropsTable.getSelectedRow();

	  String selectedProperty = (String)_agentPropsTable.getValueAt(rowIndex, 0);
	  _propHashtable.remove(selectedProperty);
	  _agentPropsTableModel.deleteRow(rowIndex);
	  // deleteRow() shrinks only the key vector, while the row count comes from the map;
	  // setProperties() rebuilds both from _propHashtable so they agree again.
	  _agentPropsTableModel.setProperties(_propHashtable);
	  _agentPropsTableModel.fireTableDataChanged();
      ModelAgent agent = (ModelAgent) currentNode_.getUserObject();
      KAoSAgentDescription agentDesc = agent.getAgentDescription();

      List<Property> propList = new ArrayList<Property>();
      
      Hashtable newProps = agentDesc.getProperties();
      System.out.println("**********ActorInfoPanel:newProps size: " + newProps.size());
      Enumeration propKeys = agentDesc.keys();
      
      while (propKeys.hasMoreElements() ) 
      {
    	  String key = (String) propKeys.nextElement();
    	  Property prop = (Property) newProps.get(key);
    	  
    	  
    	  System.out.println("**********ActorInfoPanel:Removing selectedProperty: " + selectedProperty);
    	  
    	  if (key.equals(selectedProperty)) {
    		  newProps.remove(key);
    		  break;
    	  } else {
        	  propList.add(prop);
    	  }
      }
     
	    System.out.println("**********PropList: propList size: " + propList.size());
     
      try {
           _tunnelClient.modifyEntityProperties(agent.getGUID(), propList);
      } catch (Exception e) {
    	  e.printStackTrace();
      }

  }
  
  /**
   * Returns the last '#'-separated token. "ns#Agent" gives "Agent", a name without '#' is returned
   * whole, and "abc#" gives "abc" because StringTokenizer skips empty tokens; "#" alone has no
   * tokens and is returned unchanged, and null is printed and returned as null.
   */
  protected String getShortName(String fully_qualified_name)
  {
    String shortName;
    if (fully_qualified_name != null) {
    	java.util.StringTokenizer strTokens = new java.util.StringTokenizer(fully_qualified_name, "#");
    	
    	shortName = fully_qualified_name;
    	while (strTokens.hasMoreTokens()) {
    		shortName = strTokens.nextToken();
    	}
    }
    else {
    	System.out.println(">>Error!. Name is null<<");
    	shortName = fully_qualified_name;
    	
    }

    return shortName;
  }
  
  /**
   * Walks up from the properties table to the nearest enclosing JDialog and places dlg 15 pixels
   * right of and below it; with no such dialog, dlg is positioned relative to the table.
   */
  public void setDlgLocation(JDialog dlg) {
	  
	  Component c = _agentPropsTable;
	  Point p = null;
	  while (c != null) {
		  if (c instanceof JDialog) {
			  p = c.getLocation();
			  break;
		  }	  
		  else {
			  c = c.getParent();
		  }
	  }
	  if (p != null)
		  dlg.setLocation(new Point(p.x+15, p.y + 15));
	  else
		  dlg.setLocationRelativeTo( _agentPropsTable );	  
  }
  
//__________________________________Renderers____________________________________
  public class OntTypesListCellRenderer extends JLabel implements ListCellRenderer  
  {
	    // This is the only method defined by ListCellRenderer.  We just
	    // reconfigure the Jlabel each time we're called.

	    public OntTypesListCellRenderer() {
	        setOpaque(true);
	    }
	    
	    public Component getListCellRendererComponent(JList list,
	        Object value,            // value to display
	        int index,               // cell index
	        boolean isSelected,      // is the cell selected
	        boolean cellHasFocus)    // the list and the cell have the focus
	    {
	      // Returns null for a null value, so such cells get no component.
	      if ( value == null ) {
	        return null;
	      }
	      else {
	    	// The text is trimmed, only its short name is displayed, and the full type name goes
	    	// into the tooltip.
	    	String onto_type = value.toString().trim();
	        setText(KAoSPolicyBuilderUtil.getShortName( onto_type ));
	        setToolTipText(onto_type);
	      }
	      if (isSelected) {
	        setBackground(list.getSelectionBackground());
	        setForeground(list.getSelectionForeground());
	      }
	      else {
	        setBackground(list.getBackground());
	        setForeground(list.getForeground());
	      }
	      return this;
	    }
	  }

  /**
   * Renders either table column as the short form of its value, with the full value as tooltip,
   * using the local getShortName().
   */
  public class AgentPropsTableCellRenderer extends JLabel implements TableCellRenderer {
	    public AgentPropsTableCellRenderer() {
	        setOpaque(true);
	    }
	    
	    public Component getTableCellRendererComponent(JTable table,
		        Object value,            // value to display
		        boolean isSelected,      // is the cell selected
		        boolean cellHasFocus,    // the list and the cell have the focus
		        int row, 
		        int column)               // cell index
	    {
	      if ( value == null ) {
	        return null;
	      }
	      else {
	        String name = value.toString();
	        setText(getShortName( name ));
	        setToolTipText(name);
	      }
	      if (isSelected) {
	        setBackground(table.getSelectionBackground());
	        setForeground(table.getSelectionForeground());
	      }
	      else {
	        setBackground(table.getBackground());
	        setForeground(table.getForeground());
	      }
	      return this;
	    }
  }

  /**
   * Edits a property value through a hypertext combo box listing the instances of the property's
   * range class, with "[New Instance...]" first.
   */
  public class NewPropsTableCellEditor extends AbstractCellEditor implements TableCellEditor 
  {
	private HypertextEditor _editor;
	private HTComboBox _valueBox; // will be instances of the range of the property selected
	private HTInstanceSet.StringContainer _baseClassContainer;
	private String _oldBaseClass;
	  
	public NewPropsTableCellEditor() {
		super();
		
		_editor = new HypertextEditor();
		_valueBox = new HTComboBox();
		_valueBox.setPopupMenu(new JPopupMenu());
		_valueBox.setRenderer( new HTJenaRenderer() );
		// A mutable holder shared with the combo box setup; getTableCellEditorComponent() writes
		// the range class into it before initValues() reads it.
		_baseClassContainer = new HTInstanceSet.StringContainer("");
		HTInstanceSet.setupInstanceBoxForEditing(_valueBox, _tunnelClient, _baseClassContainer);
		_editor.setHypertext(_valueBox);
	}
	
	private void initValues()
	{
		// Skips the server call when the range class is the same as last time; _oldBaseClass is
		// set only after a successful load, so a failed load is tried again on the next edit.
		if (_baseClassContainer.str.equals(_oldBaseClass))
		  return;
		  
		try {
				Collection<String> instances = _tunnelClient.getInstancesOf(_baseClassContainer.str);
				
				Vector<String> classes = new Vector<String>(instances);
				
				// Sorting comes before the insert so "[New Instance...]" stays at index 0.
				Collections.sort(classes, new JTPStringCollator());
				classes.insertElementAt("[New Instance...]", 0);
				_valueBox.setValues(classes);
				_oldBaseClass = _baseClassContainer.str;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	  public Component getTableCellEditorComponent(JTable table, 
	                                               Object value, 
	                                               boolean isSelected,
	                                               int row, 
	                                               int column ) 
	  {
		  // A wait cursor is shown during the server calls and cleared in the finally block, even
		  // when an error makes the method return null.
		  table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
		  try {
			  String propName = (String) _agentPropsTableModel.getValueAt(row, 0);
			  
	       	  // The range is looked up for the property as used on the Actor class, whatever the
	       	  // agent's own type.
	       	  _baseClassContainer.str = _tunnelClient.getRangeOnPropertyForClass(ActorConcepts.Actor(), propName);
        	  initValues();
    	    		_valueBox.setSelectedItem(value);
    	    		return _editor;
		  } catch (Exception e) {
			  e.printStackTrace();
			  return null;
		  } finally {
			  table.setCursor(null);
		  }
		  

	  }

	  public Object getCellEditorValue() {
			  return _valueBox.getSelectedItem();
	  }
	  
  }

  
  /**
   * Edits a cell as plain text; the cell value is cast to String, so a non-String value throws
   * ClassCastException.
   */
  public class PropsTableCellEditor extends AbstractCellEditor implements TableCellEditor 
  {
	JComponent component = new JTextField();
	  
	  public PropsTableCellEditor() {
		  
	  }

	  public Component getTableCellEditorComponent(JTable table, 
	                                               Object value, 
	                                               boolean isSelected,
	                                               int row, 
	                                               int column ) {
	    ((JTextField)component).setText((String)value);
	    return component;
	  }

	  public Object getCellEditorValue() {
	    return ((JTextField)component).getText();
	  }
  }
  
  /**
   * Rows follow a snapshot of the map's keys in iteration order; column 0 is the key and column 1
   * the mapped value.
   */
  private class AgentPropsTableModel extends AbstractTableModel
  {

    private Hashtable _props;
    private Vector _keys;
    
    public AgentPropsTableModel()
    {
      this( new Hashtable() );
    }

    
    public AgentPropsTableModel(Hashtable props)
    {
      super();
      setProperties( props );
    }

    public void setProperties(Hashtable props)
    {
      _props = props;
      // The snapshot is taken here, so keys added to the map later appear only after another
      // setProperties() call.
      _keys = new Vector(_props.keySet());
      fireTableDataChanged();
    }
    
    public int getColumnCount()
    {
      return 2;
    }

    public int getRowCount()
    {
      return _props.size();
    }

    public Object getValueAt(int row, int col)
    {
      Object key = _keys.elementAt(row);
      if (col == 0) {
        return key;
      }
      
      return _props.get(key);
    }
    
    public void deleteRow(int rowIndex)
    {
       // A rowIndex of -1, meaning no selection, is ignored.
       if ( rowIndex != -1 ) {
           _keys.removeElementAt(rowIndex);
           _agentPropsTable.addNotify();
       }
    }
    
  /**
   * Only the value column is editable; property names are fixed.
   */
  public boolean isCellEditable(int rowIndex, int mColIndex) {
		if (mColIndex == 1)
		    return true;
		return false;
    }

  }
  
  // outer-invoked only
  private class GetPoliciesForThread extends SwingWorker
  {
    /**
     * Fetches the policy list for one model object from the server and stores it in that object's
     * ModelPolicyList; the constructor shows the glass-pane wait cursor, which finished() hides
     * again.
     */
    private iModelObject _modelObj;

    public GetPoliciesForThread(iModelObject obj)
    {
      super();
      _kpat.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      _kpat.getGlassPane().setVisible(true);
      _modelObj = obj;
    }

    public Object construct()
    {
      String id = _modelObj.getName();

      // Agents are queried by GUID; other objects by name.
      if (_modelObj instanceof ModelAgent) {
    	  id = ((ModelAgent)_modelObj).getGUID();
      }
      
      List<PolicyMsg> policies;
      try
      {
        policies = _tunnelClient.getPoliciesFor(id, true);
      } catch (Exception e)
      {
        // On error the exception is shown and null is returned, which finished() treats as
        // "nothing to load".
        _kpat.showException("Problem getting policies for " + id, e);
        return null;
      }
      return policies;
    }

    public void finished()
    {
      // The glass pane is hidden before the null check, so it is released even when the fetch
      // failed.
      _kpat.getGlassPane().setVisible(false);

      List policies = (List) get();
      if (policies == null)
        return;

      ModelPolicyList mpl = _modelObj.getPolicies();
      
      // Locks the list while it is cleared and refilled, so GetPolicyStatementThread, which locks
      // it too, never walks a partly filled list.
      synchronized (mpl)
      {
	      mpl.clear();
	      for (Iterator i = policies.iterator(); i.hasNext();)
	      {
	        PolicyMsg msm = (PolicyMsg) i.next();
	        // Policies the applet has no model for are logged at level 2 and left out.
	        ModelPolicy mp = _kpat.getPolicy(msm.getId());
	        if (mp == null)
	          _logger.logMessage("could not find model policy for " + msm.getId(), 2);
	        
	        else
	        	mpl.add(mp);

	      }
	      // Marking the list initialized lets later policyTableUpdate() calls use it without
	      // another server query.
	      mpl.setInitialized(true);
      }
      
      _model.setPolicies(mpl);
      if (!mpl.isEmpty())
      {
        // Chained only for a non-empty list, to fill in readable text for the policies.
        new GetPolicyStatementThread(mpl).start();
      }
    }
  }

  /**
   * Does its work in finished(); construct() returns null, so get() is never needed.
   */
  private class GetPolicyStatementThread extends SwingWorker
  {
	private ModelPolicyList _modelPolicies;
    
    public GetPolicyStatementThread(ModelPolicyList policies)
    {
      super();
      _kpat.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      _kpat.getGlassPane().setVisible(true);
      _modelPolicies = policies;
    }

    public Object construct()
    {
      return null;
    }

    public void finished()
    {
      // The hypertext template is a shared static instance created on first use and reused by
      // later workers.
      HypertextPolicyTemplate template = HypertextPolicyTemplate.getStaticInstance();
      if (template == null) {
    	  template = new HypertextPolicyTemplate();
    	  template.initialize(_tunnelClient, new Hashtable(), _kpat.getTemplateFactory());
    	  HypertextPolicyTemplate.setStaticInstance(template);
      }
      
      synchronized (_modelPolicies)
      {
	      for (ModelPolicy mp : (Iterable<ModelPolicy>) _modelPolicies)
	      {
	    	// Only policies with no description and no cached text are rendered, so each policy's
	    	// text is generated at most once.
	    	if (mp.getDescription() == null || mp.getDescription().equals("")) {
	    		if (mp.getCachedPolicyText() == null)
	    			mp.setCachedPolicyText( template.getPolicyAsText( mp._originalPolicyMsg ) );
	    	}
	      }
      }

	  // Notifies the table so the new texts show, then hides the glass pane that the constructor
	  // showed.
	  _model.fireTableDataChanged();
	  _kpat.getGlassPane().setVisible(false);
    }
  }

  private class PropertyTableSelectionHandler implements ListSelectionListener
  {
  public void valueChanged(ListSelectionEvent e)
  {
	// Intermediate events fired while the selection is still changing are ignored.
	if (e.getValueIsAdjusting())
		return;

	ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	if (!lsm.isSelectionEmpty()){
		int selectedRow = _agentPropsTable.getSelectedRow();
    }
	
	}
  }
  
  /**
   * Modal dialog listing properties to add; OK records OK_SELECTED before disposing, while Cancel
   * and the window close keep CANCEL_SELECTED.
   */
  private class AddPropertyDialog extends JDialog {

	  protected int _selection = CANCEL_SELECTED;
	  
	  public AddPropertyDialog() {
		  super(_frame);
		  createGui();
	  }

	  protected void createGui() {
	    setModal(true);
	    setTitle("Add Property");
	    
	    setSize(300, 600);

	    setLayout(new GridBagLayout());

	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // setBounds replaces the earlier size and centres the window: on a 1920x1080 screen x =
	    // (1920-300)/2 = 810 and y = (1080-600)/2 = 240.
	    setBounds((screenSize.width-300)/2, (screenSize.height-600)/2, 300, 600);

	    
	    GridBagConstraints gbc = new GridBagConstraints();
	    JPanel panelInfo = new JPanel(new GridBagLayout());
	    panelInfo.setBorder(new EtchedBorder());
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.weightx = 1;
	    gbc.weighty = 1;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    getContentPane().add(panelInfo, gbc);

	    JPanel panelButtons = new JPanel(new GridBagLayout());
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.anchor = GridBagConstraints.SOUTH;
	    gbc.weightx = .1;
	    gbc.weighty = .1;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    getContentPane().add(panelButtons, gbc);
	    
	    // Assigns the outer panel's list fields, so they always refer to the most recently built
	    // dialog.
	    _propListModel = new DefaultListModel();
	    _propsList = new JList(_propListModel);
	    JScrollPane scrollpane = new JScrollPane(_propsList);

	    
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.anchor = GridBagConstraints.NORTH;
	    gbc.insets = new Insets( 5, 5, 5, 5 );
	    gbc.gridx = 0;   
	    gbc.gridy = 0;
	    gbc.weightx = 1;
	    gbc.weighty = 1;  
	    panelInfo.add(scrollpane, gbc);


	    JButton okButton = new JButton("OK");
	    
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.anchor = GridBagConstraints.SOUTH;
	    gbc.insets = new Insets( 10, 10, 10, 5 );
	    gbc.gridx = 0;   
	    gbc.gridy = 0;
	    gbc.weightx = .1;
	    panelButtons.add(okButton, gbc);

	    JButton cancelButton = new JButton("Cancel");
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.anchor = GridBagConstraints.SOUTH;
	    gbc.insets = new Insets( 10, 5, 10, 10 );
	    gbc.gridx = 1;   
	    gbc.gridy = 0;
	    gbc.weightx = .1;
	    panelButtons.add(cancelButton, gbc);

	    // Reuses the ontology-type renderer so entries show short names with full names as
	    // tooltips.
	    _propsList.setCellRenderer(new OntTypesListCellRenderer());
	    
	    // add listeners
	    okButton.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent evt)
	      {
	    	  _selection = OK_SELECTED;
	    	  dispose();
	      }
	    });
	    
	    cancelButton.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent evt)
	      {        
	        dispose();
	      }
	    });
 
	     addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          // Only the outer flag is reset here; _selection keeps its value.
          _okButtonPressed = false;
          dispose();
        }
      });
	  }

	  /**
	   * Returns the recorded choice; it stays CANCEL_SELECTED unless OK was pressed.
	   */
	  public int showDialog() {
	    return _selection;
	  }
  }
  
  
  /**
   * Connects the properties panel's change events to saveAgentProps().
   */
  private class AgentPropsChangedListener implements PropertiesPanel.PropertiesChangedListener
  {
    public void propertiesChanged()
    {	
    	 saveAgentProps();
    }
  }
  
  // refresh the agent properties when a changed agent is reported
  public void modelObjectChanged(ModelObject updatedObject)
  {
    // Refreshes the panel only when the changed agent has the same GUID as the displayed one, so
    // updates to other agents leave the panel as it is.
    if (updatedObject instanceof ModelAgent) {
        ModelAgent agent = (ModelAgent)updatedObject;
        Object selected = (currentNode_ == null) ? null : currentNode_.getUserObject();
        if (selected instanceof ModelAgent && ((ModelAgent) selected).getGUID().equals(agent.getGUID())) { 
        	setAgentProps(agent.getAgentDescription());
        }
      
    }
  }
  
  /**
   * Sets the panel's base class to the agent's ontology type, keeps all displayable properties in
   * _propHashtable, and copies only the String-valued ones into the description the panel shows.
   * Errors are printed and leave the panel with its previous properties.
   */
  private void setAgentProps(KAoSAgentDescription agentDesc)
  {
      
      _instancePropsPanel.setBaseClass(agentDesc.getEntityOntologicalType());
      
      
      _propHashtable = KPATApplet.getAgentPropsForDisplay(agentDesc);
      try {
    	  OntInstanceDescription agent = new OntInstanceDescriptionImpl(agentDesc.getEntityNameAsString(), agentDesc.getEntityOntologicalType());
    	  Iterator<String> iter = _propHashtable.keySet().iterator();
    	  while (iter.hasNext()) {
    		  String propName = iter.next();
    		  Serializable value = _propHashtable.get(propName).getValue();
    		  if (value instanceof String) {
    			  agent.addProperty(propName, (String)value);
    		  }
    	  }
    	  _instancePropsPanel.setProperties(agent);
      } catch (Exception e) {
    	  e.printStackTrace();
      }
      

  }

  // stub
public void modelObjectAdded(ModelObject addedObject)
{
}

// stub
public void modelObjectRemoved(ModelObject removedObject)
{	
}

// stub
public void modelRefreshed(ModelDomainList modelDomains)
{	
}
  
}
