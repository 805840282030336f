package kaos.kpat.applet;

import com.hp.hpl.jena.daml.DAMLModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import kaos.kpat.models.ModelAttribute;
import kaos.kpat.models.ModelAttributeList;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.jena.PolicyConcepts;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.util.JTPStringFormatUtils;
import kaos.ontology.util.SerializableDAMLModelImpl;
import kaos.policy.util.DAMLPolicyBuilderImpl;

/**
 * This class creates the view for the DAMLPolicy object.
 **/

public class DAMLPolicyDialog extends JDialog {
  public final static int OK_SELECTED = 1;
  public final static int CANCEL_SELECTED = 0;
  private final static String[] MODALITY_TYPES =
  {
    "PosAuthorizationPolicy",
    "NegAuthorizationPolicy",
    "PosObligationPolicy",
    "NegObligationPolicy"  };

  private TunnelClient _tunnelClient;

  private JTextField _policyNameFld;
  private JLabel _policyID;
  private JTextArea _PolicyDescTextArea;
  private JComboBox _modalityBox;
  private JLabel _subjectID;
  private JTextField _priorityFld;
  private JCheckBox _inForceCheckBox;
  private JCheckBox _useSubjectComplement;

  private JList _availableActionList;
  private DefaultListModel _availableActionListModel;
  private JList _selectedActionList;
  private DefaultListModel _selectedActionListModel;
  private JButton _addAction;
  private JButton _removeAction;
  private JButton _lockSelection;
  private Map _acdMap;   // Maps action names to their ActionClassDescriptions.

  private JList _availableRolesList;
  private DefaultListModel _availableRolesListModel;
  private JList _selectedRoleList;
  private DefaultListModel _selectedRoleListModel;
  private JButton _addRole;
  private JButton _removeRole;
  private Map _tcdMap;    // Maps target role names to their target class names.

  private JRadioButton _individualActorBtn;
  private JRadioButton _classActorBtn;
  private JCheckBox _useTargetComplement;
  private JList _availableRangeList;
  private DefaultListModel _availableRangeListModel;
  private JList _selectedRangeList;
  private DefaultListModel _selectedRangeListModel;
  private DefaultListModel _usedRangeListModel;

  private JButton _addRange;
  private JButton _removeRange;
  private JButton _addTarget;
  private TargetTableModel _targetTableModel;
  private JTable _targetTable;
  private JButton _addTargetBtn;
  private JCheckBox _showPolicy;

  private ModelPolicy _policy;
  private ModelAttributeList _modelAttributeList;
  private ModelAttribute _attrib;
  private DAMLPolicyBuilderImpl _damlPolicyBuilder;
  private DAMLModel _DAMLModel;
  private String _policyType;
  private int _selection;
  private boolean _isActionSelectionLocked;
  private boolean _editMode;
  private boolean _noActions;
  protected DAMLPolicyDialog _thisDialog;

  //*****************METHODS*****************/

   /**
   * Determines whether the subject has no available actions.
   * @return [boolean] True if no actions are available for the subject
   */

  public boolean noActions() {
    return _noActions;
  }
  /**
  * Show the dialog and return selection.
  * The ok and cancel butons set the selection value
  * and close the dialog
  * @return [int] Either CANCEL_SELECTED or OK_SELECTED, to indicate which is
  *               selected
  */
  public int showDialog() {
    show();
    return _selection;
  }
  /**
   * Return the given policy
   * @return ModelPolicy
   */
  public ModelPolicy getPolicy() {
    return _policy;
  }
  /**
   * When the 'Ok' button is clicked, the information in the text fields is stored and read
   * to form a model attribute (DAMLModel) for which this policy is updated.
   */
  private final void doDialogOK() {
   String s;
    // A fresh builder is created on every OK, so a previous attempt that stopped at a validation
    // message leaves no partial state behind.
    _damlPolicyBuilder=new DAMLPolicyBuilderImpl();

    try {

  //Policy Modality
      String s5=_modalityBox.getSelectedItem().toString();
      String str = "http://ontology.coginst.uwf.edu/Policy.daml#"+s5;
      _damlPolicyBuilder.setPolicyIDAndModalityType(_policy.getID(),str);

   //Policy Name
      s=_policyNameFld.getText().trim();
      // On each validation failure the method returns before _selection is set and before hide().
      // The dialog stays open and the policy is left unchanged.
      if (s.equals("")) {
        JOptionPane.showMessageDialog(getContentPane(),"Please provide a name for the policy");
        return;
      }

      else _damlPolicyBuilder.setPolicyName(s);

    //Policy Description
      _damlPolicyBuilder.setPolicyDesc(_PolicyDescTextArea.getText().trim());

    //Priority
      int s1;
      try {
        // Any non-integer text, including an empty field, stops the OK and shows a message.
        s1=Integer.parseInt(_priorityFld.getText());
      }
      catch (Exception e) {
       JOptionPane.showMessageDialog(getContentPane(),"Priority must be an integer");
       return;
      }
      _damlPolicyBuilder.setPriority(s1);

    //Actions
      Enumeration enum1 = _selectedActionListModel.elements();
      // The flag records whether at least one action was selected. An empty selection blocks the
      // OK.
      boolean flag = false;
      // The policy type is built from the selected action names joined by single spaces. Actions
      // "A" and "B" give "A B".
      _policyType="";
      while(enum1.hasMoreElements()) {
      flag=true;
      try {
        s=(String)enum1.nextElement();
        _damlPolicyBuilder.addBaseActionType(s);

        //Create Policy Type
          if(_policyType.equals(""))
            _policyType+=s;
          else
            _policyType+=" "+s;

      } catch (Exception e) {
      System.out.println("\n Exception "+e);
      e.printStackTrace();
      }

      }

      if (!flag) {
       JOptionPane.showMessageDialog(getContentPane(),"No actions were selected, Please select an action");
       return;
      }
    //Subject
      //Setting up the subject means determining whether its an instance or a class.
      if(_policy.getScope().equals("Actor Class"))
        _damlPolicyBuilder.setActorClass(_subjectID.getText());

      else
        _damlPolicyBuilder.addAgentInstance(_subjectID.getText());

      if(_useSubjectComplement.isSelected()) {
        String s6="http://ontology.coginst.uwf.edu/Actor.daml#Actor";
        _damlPolicyBuilder.makeActorComplement(s6);
      }
    //Targets
      //roles<Vector>, ranges <Vec<vector>>,baseRanges<vec>,isComp<vec>,isClass<vec>
      Vector roles = _targetTableModel.getRole();
      Vector ranges = _targetTableModel.getRange();
      Vector baseRanges = _targetTableModel.getBaseRange();
      Vector isComp = _targetTableModel.getIsComplement();
      Vector isClass = _targetTableModel.getIsClass();

      if(roles.size()==0) {
        JOptionPane.showMessageDialog(getContentPane(),"No Targets selected, Please add a target");
        return;
      }

      for(int i=0;i<roles.size();i++) {
        //True if range is based on class, false if it isn't.
        if((Boolean)isClass.elementAt(i)) {
          Vector ran = (Vector)ranges.elementAt(i);
          for(int j=0;j<ran.size();j++)
           _damlPolicyBuilder.setTargetClass((String)roles.elementAt(i),(String)ran.elementAt(j));
        }
        else {
          //If the range is an instance
          Vector ran = (Vector)ranges.elementAt(i);
          for(int j=0;j<ran.size();j++)
           _damlPolicyBuilder.addTargetInstance((String)roles.elementAt(i),(String)ran.elementAt(j));
        }

      if((Boolean)isComp.elementAt(i)) {
          try {
              _damlPolicyBuilder.makeTargetComplement((String)roles.elementAt(i),(String)baseRanges.elementAt(i));
          }
          catch(Exception ex) {System.out.println("\n Exception "+ex);}
          }
      }




      //This will be the final damlmodel that we set as the attribute of the policy.
      _DAMLModel = _damlPolicyBuilder.getPolicy();

      if(_showPolicy.isSelected())
      _damlPolicyBuilder.showPolicy();

    } catch (Exception ex) {
     System.out.println("\n Exception "+ex);
     ex.printStackTrace();
     JOptionPane.showMessageDialog(getContentPane(),"The policy could not be built: "+ex);
     return;
    }

    _policy.setName(_policyNameFld.getText().trim());

    try {
     // The policy's attribute list is replaced with a single DAML_CONTENT attribute holding the
     // built model.
     _attrib= new ModelAttribute("DAML_CONTENT",_DAMLModel,true);
     _modelAttributeList = new ModelAttributeList();
     _modelAttributeList.add(_attrib);
    } catch (Exception ex) {
     System.out.println("\n Exception "+ex);
     ex.printStackTrace();
    }
    _policy.setAttributeList(_modelAttributeList);
    _policy.setType(_policyType);

    _policy.setDescription(_PolicyDescTextArea.getText());
    _policy.setInForce(_inForceCheckBox.isSelected());

    _selection = OK_SELECTED;
    hide();
  }

  /**
   * This returns the part after the last '#'. For example, "x#y#z" gives "z", and a string with no
   * '#' is returned whole.
   */
  private final String ParseID(String s) {
   String returnurl="";
    try {
     StringTokenizer toker = new StringTokenizer(s, "#");
        String tok="error in DamlPolicyDialog";
        while(toker.hasMoreTokens())
          tok = toker.nextToken();

      returnurl = tok;
      return returnurl;
    }
    catch (Exception e) { }
    return s;

  }


  /**
   * Builds the info panel that displays the Title, ID, Description, Modality, Subject,
   * and SubjectID information of the policy.
   * @return [JPanel] A panel that contains all of the policy's information
   */
  public JPanel BuildInfoPanel() {
    //Pol name
    JLabel _policyNameLabel = new JLabel("Policy name:");
    _policyNameFld = new JTextField(_policy.getName());
    JLabel _policyIDLabel= new JLabel("Policy ID:");
    _policyID = new JLabel(ParseID(_policy.getID()));

    //Pol Description
    JLabel _policyDescLabel = new JLabel("Policy Description:");

    _PolicyDescTextArea = new JTextArea(_policy.getDescription(),3, 1);

    _PolicyDescTextArea.setEditable(true);
    _PolicyDescTextArea.setLineWrap(true);
    _PolicyDescTextArea.setBackground(Color.white);
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setOpaque(true);
    scrollPane.getViewport().add(_PolicyDescTextArea);

    //Subject Name
    JLabel _subjectLabel = new JLabel("Subject Name:");
    JLabel _subjectName = new JLabel(ParseID(_policy.getSubjectName()));


    //Subject ID
    JLabel _subjectIDLabel = new JLabel("Subject ID:");
    _subjectID = new JLabel(_policy.getSubjectID());

    //Modality
    JLabel _modalityLabel = new JLabel("Policy Modality:");
    _modalityBox = new JComboBox(PolicyConcepts._modalityTypes);

      try {
        String mod = _damlPolicyBuilder.getModalityType();

        // The first token is the part before '#', and the second is the modality name that the
        // combo box items are compared against. If there is no '#' the second nextToken throws and
        // the default selection is kept.
        StringTokenizer toker = new StringTokenizer(mod, "#");
        String tok="";
        tok = toker.nextToken();

        tok = toker.nextToken();
        _modalityBox.setSelectedItem(tok);
      }
      catch (Exception ex) {}

    //Check box for in force
    JLabel _inForceLabel = new JLabel("Set Policy In Force");
    _inForceCheckBox = new JCheckBox("set policy in force");
    _inForceCheckBox.setToolTipText("Apply the policy");
    _inForceCheckBox.setSelected(_policy.isInForce());

    //Check box for Subject Complement
    JLabel _subjectComplementLabel = new JLabel("Use Subjects's Complement");
    _useSubjectComplement = new JCheckBox("use subject's complement");
    _useSubjectComplement.setToolTipText("Use Subjects's Complement");
    // A builder with no actor information throws here, which means the checkbox starts unchecked.
    try {
    _useSubjectComplement.setSelected(_damlPolicyBuilder.isActorComplement());
    }
    catch(Exception ex) {_useSubjectComplement.setSelected(false);}

    //Priority
    JLabel _priorityLabel = new JLabel("Policy Priority");
    _priorityFld = new JTextField();


      // Without a stored priority the field is left empty, so OK will demand an integer.
      try {
       int i = _damlPolicyBuilder.getPriority();
       _priorityFld.setText(Integer.toString(i));
      }
      catch(Exception ex) {}

    //Update Time Stamp
    JLabel _updateLabel = new JLabel("Policy Timestamp:");

    JLabel _updateStamp = new JLabel("null");
      try {
      _updateStamp.setText(_damlPolicyBuilder.getUpdateTimeStamp().toString());
      }
      catch(Exception ex) {}

//Layout panel
    JPanel _infoPanel = new JPanel();
    GridBagConstraints gbc = new GridBagConstraints();

    _infoPanel.setLayout(new GridBagLayout());

    _infoPanel.setBorder(BorderFactory.createBevelBorder
          (BevelBorder.RAISED));

    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = 0;
    gbc.gridy = 0;

    gbc.insets =  new Insets(10, 10, 3, 3);
    _infoPanel.add(_policyIDLabel, gbc);
    gbc.gridy = 10;

    gbc.insets = new Insets( 3,  10,  3,  3);
    _infoPanel.add(_policyNameLabel, gbc);
    gbc.gridy = 20;

    _infoPanel.add(_policyDescLabel, gbc);
    gbc.gridy = 30;

    _infoPanel.add(_modalityLabel, gbc);
    gbc.gridy = 40;

    _infoPanel.add(_subjectLabel, gbc);
    gbc.gridy = 50;

    _infoPanel.add(_subjectIDLabel, gbc);


    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets( 10,  3, 3, 3);
    gbc.gridwidth = 3;
    _infoPanel.add(_policyID, gbc);
    gbc.gridy = 10;
    gbc.insets = new Insets( 3,  3, 3, 10);
    gbc.gridwidth = 1;
    _infoPanel.add(_policyNameFld, gbc);

    gbc.gridy = 20;
    gbc.gridheight = 2;
    gbc.gridwidth = 1;

    gbc.insets = new Insets( 3,  3,  3, 3);
    _infoPanel.add(scrollPane, gbc);
    gbc.gridy = 30;
    gbc.gridheight = 1;
    _infoPanel.add(_modalityBox, gbc);
    gbc.gridy = 40;
    _infoPanel.add(_subjectName, gbc);
    gbc.gridy = 50;
    gbc.gridwidth = 3;
    gbc.insets = new Insets( 3,  3, 3, 10);
    _infoPanel.add(_subjectID, gbc);



    gbc.gridx = 2;
    gbc.gridy = 10;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 2;
    gbc.insets = new Insets( 10,  3,  3, 3);
    _infoPanel.add(_inForceCheckBox, gbc);
    gbc.gridy = 20;
    gbc.gridwidth = 1;
    gbc.insets = new Insets( 3,  3, 3, 3);
    _infoPanel.add(_priorityLabel, gbc);
    gbc.gridy = gbc.RELATIVE;
    gbc.gridwidth = 1;
    _infoPanel.add(_updateLabel, gbc);

    gbc.gridy = 40;
    gbc.gridwidth = 2;
    _infoPanel.add(_useSubjectComplement, gbc);
    gbc.gridx=3;
    gbc.gridy = 20;
    gbc.weightx = 1;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets( 3,  3, 3, 10);
    _infoPanel.add(_priorityFld, gbc);
    gbc.gridy = gbc.RELATIVE;
    _infoPanel.add(_updateStamp, gbc);

    pack();
    return _infoPanel;

  }

    /**
    * Builds a panel to hold action selections. At least one action must be selected
    * before any further policy tasks can be completed.
    * @return [JPanel] A panel that contains the panels necessary to complete the actions
    */
    public JPanel BuildActionsPanel() {
  //Select Action Panel
      //Left
      JPanel _selectActionPanel = new JPanel();
      _selectActionPanel.setLayout(new BoxLayout(_selectActionPanel, BoxLayout.Y_AXIS));
      _selectActionPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));
      JLabel _availableActionsLabel = new JLabel("Available Actions");
      _availableActionsLabel.setAlignmentX(0.5f);
      _availableActionListModel = new DefaultListModel();
      _availableActionList = new JList(_availableActionListModel);
      ToolTipManager.sharedInstance().registerComponent(_availableActionList);
      _availableActionList.setCellRenderer(new ShortNameCellRenderer());
      _availableActionList.setVisibleRowCount(3);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      JScrollPane actionsScrollPane = new JScrollPane(_availableActionList);
      actionsScrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.30), 20));

//populate it
      try {
      // Actions are fetched for the subject ID converted to JTP form. An empty result marks the
      // subject as having no actions, which callers can check through noActions().
      String s= JTPStringFormatUtils.convertStringToJTPFormat(_subjectID.getText().trim());
      Set set = _tunnelClient.getActions(s);
      if (set.size()==0) {
        JOptionPane.showMessageDialog(getContentPane(),s + " is not of type Actor thus it cannot be the subject of a DAML policy");
        _noActions=true;
      }
      Iterator iterator = set.iterator();
      // Keys are the display form of the action class names. Those same strings go into the list
      // models and are used by doLockAction to look the descriptions up again.
      _acdMap = new HashMap();

      while (iterator.hasNext()) {
        ActionClassDescription acd = (ActionClassDescription)iterator.next();
        String s1 =JTPStringFormatUtils.convertJTPFormatToString(acd.getActionClassName());
        _acdMap.put(s1, acd);
        _availableActionListModel.addElement(s1);
      }
      }
      catch(Exception ex) {ex.printStackTrace();}

      _selectActionPanel.add(_availableActionsLabel);
      _selectActionPanel.add(actionsScrollPane);

      //Center
      _addAction = new JButton(">> Select >>");
      _addAction.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {
          // Changing the chosen actions changes which roles are valid, so all role, range and
          // target state is reset first.
          clearRange();

          Object x[] =_availableActionList.getSelectedValues();
          for(int i=0; i<x.length; i++) {
            _selectedActionListModel.addElement(x[i]);
            _availableActionListModel.removeElement(x[i]);
          }

        }
      });
      _removeAction = new JButton("<< Deselect <<");
      _removeAction.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {
          clearRange();
          Object x[] = _selectedActionList.getSelectedValues();
          for(int i=0; i<x.length; i++) {
          _availableActionListModel.addElement(x[i]);
          _selectedActionListModel.removeElement(x[i]);
          }

        }
      });

      _lockSelection = new JButton("Lock Selection");
      _lockSelection.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {

          // The button toggles. Unlocking only re-enables the action buttons, and the roles
          // gathered on lock stay listed until the next clearRange.
          if(_isActionSelectionLocked) {
            _isActionSelectionLocked = false;
            _addAction.setEnabled(true);
            _removeAction.setEnabled(true);
            _lockSelection.setText("Lock Selection");
          }
          else
            doLockAction();
        }
      });

      JPanel _buttonPanel = new JPanel();
      _buttonPanel.setLayout(new GridLayout(0,1));
      _buttonPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));

      _buttonPanel.add(_addAction);
      _buttonPanel.add(_removeAction);
      _buttonPanel.add(_lockSelection);

      //Right
      JPanel _showSelectedPanel = new JPanel();
      _showSelectedPanel.setLayout(new BoxLayout(_showSelectedPanel, BoxLayout.Y_AXIS));
      _showSelectedPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));
      JLabel _selectedActionsLabel = new JLabel("Selected Actions");
      _selectedActionsLabel.setAlignmentX(0.5f);
      _selectedActionListModel = new DefaultListModel();
      _selectedActionList = new JList(_selectedActionListModel);
      ToolTipManager.sharedInstance().registerComponent(_selectedActionList);
      _selectedActionList.setCellRenderer(new ShortNameCellRenderer());
      _selectedActionList.setVisibleRowCount(3);
      JScrollPane sscrollPane = new JScrollPane(_selectedActionList);
      sscrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.30), 20));

      _showSelectedPanel.add(_selectedActionsLabel);
      _showSelectedPanel.add(sscrollPane);
      // Edit mode is set only when the builder yields base action types without throwing. Those
      // actions start out selected and are moved out of the available list.
      try {
       Vector vec = _damlPolicyBuilder.getBaseActionTypes();
       for (Enumeration e = vec.elements();e.hasMoreElements();) {
         String actionType=(String)e.nextElement();
         _selectedActionListModel.addElement(actionType);
         _availableActionListModel.removeElement(actionType);
       }
       _editMode = true;
      }
      catch(Exception ex) { }


    //The Action Panel that consists of left, center n right panels
      JPanel _actionPanel = new JPanel();
      GridBagConstraints gbc = new GridBagConstraints();
      _actionPanel.setLayout(new GridBagLayout());
      //Add Border
      _actionPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.insets = new Insets( 0,  0, 0, 0);
      gbc.fill = gbc.BOTH;
      _actionPanel.add(_selectActionPanel, gbc);

      gbc.gridx = 1;

      gbc.weightx = 0.0;
      gbc.insets = new Insets( 10,  0, 10, 0);
      _actionPanel.add(_buttonPanel, gbc);

      gbc.gridx = 2;
      gbc.weightx = 1.0;
      gbc.insets = new Insets( 0,  0, 0, 0);
      _actionPanel.add(_showSelectedPanel, gbc);

      pack();
      return _actionPanel;

  }

/**
 * This method freezes the action selection panel so that the user can go on to specifying
 * the role, target, etc. of the targets selected in the action selection process. It sets up
 * the data necessary to fill out the rest of the targeting policy information.
 */  public void doLockAction() {

    _isActionSelectionLocked = true;
    _addAction.setEnabled(false);
    _removeAction.setEnabled(false);
    _lockSelection.setText("Unlock");

    // Different actions can share a role, so the set keeps each role from being listed twice.
    HashSet set2 = new HashSet(); //Sets of roles (selected actions may have duplicate roles)
    _tcdMap = new HashMap(); //Stores the role names as keys and their target class names as values.
    Enumeration enum1 = _selectedActionListModel.elements();
    Iterator iterator;  //Set of targets and their associated roles and ranges
    TargetClassDescription td;
    String temp;
    while(enum1.hasMoreElements()) {

      try {
        // Keys are the strings from the selected list model, which came from _acdMap. Any other
        // value gives null and is caught below.
        ActionClassDescription acd = (ActionClassDescription)_acdMap.get(enum1.nextElement());

        iterator = acd.getTargets().iterator();
        while(iterator.hasNext()) {
          td = (TargetClassDescription)iterator.next();
          temp = td.getTargetRoleName();
          if(!set2.contains(temp)) {
            set2.add(temp);

            //Add roles and ranges (Target Class Description) to maps
            if(!(_usedRangeListModel.contains(temp))) {
              //check to see if rolename is in the usedrange set.
              String s = JTPStringFormatUtils.convertJTPFormatToString(td.getTargetRoleName());
              String s1 = JTPStringFormatUtils.convertJTPFormatToString(td.getTargetClassName());
              // The role's target class name becomes the base range used later by the range
              // buttons and by Add Target.
              _tcdMap.put(s, s1);
              _availableRolesListModel.addElement(s);
            }
          }
        }
      }
    catch(Exception ex)
    {
      System.out.println("\n Exception "+ex);
      ex.printStackTrace();
    }
    }


  }

/**
 * Clears the role, target, and range fields by emptying them.
 */
  public void clearRange() {
    _availableRolesListModel.removeAllElements();
    _selectedRoleListModel.removeAllElements();

    _individualActorBtn.setEnabled(false);
    _individualActorBtn.setSelected(false);
    _classActorBtn.setEnabled(false);
    _classActorBtn.setSelected(false);
    _useTargetComplement.setEnabled(false);
    _useTargetComplement.setSelected(false);
    _availableRangeListModel.removeAllElements();
    _selectedRangeListModel.removeAllElements();
    _targetTableModel.clearTargets();

    // A new empty model is created here rather than cleared, so any earlier reference to the old
    // one no longer tracks it.
    _usedRangeListModel = new DefaultListModel();
  }

    /**
     * Builds the panel to hold information regarding a selected target role.
     * @return [JPanel] A panel to represent a target role.
     */
    public JPanel BuildRolePanel() {

   //Available Roles List
      //Left
      JPanel _availableRolePanel = new JPanel();
      _availableRolePanel.setLayout(new BoxLayout(_availableRolePanel, BoxLayout.Y_AXIS));
      _availableRolePanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));
      JLabel _availableRolesLabel = new JLabel("Available Roles");
      _availableRolesLabel.setAlignmentX(0.5f);
      _availableRolesListModel = new DefaultListModel();
      _availableRolesList = new JList(_availableRolesListModel);
      ToolTipManager.sharedInstance().registerComponent(_availableRolesList);
      _availableRolesList.setCellRenderer(new ShortNameCellRenderer());
      _availableRolesList.setVisibleRowCount(3);
      _availableRolesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      JScrollPane rolesScrollPane = new JScrollPane(_availableRolesList);
      rolesScrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.30), 20));

      _availableRolePanel.add(_availableRolesLabel);
      _availableRolePanel.add(rolesScrollPane);

      //Center
      _addRole = new JButton(">> Select >>");
      _addRole.addActionListener(new ActionListener() {

        public final void actionPerformed(ActionEvent event) {
          if(_availableRolesList.getSelectedValue()==null) {
            JOptionPane.showMessageDialog(getContentPane(),"Please select a role from the available roles list.");
            return;
          }

          // Only one role can be worked on at a time. It must be added as a target or deselected
          // before another is chosen.
          if(_selectedRoleListModel.getSize()!=0) {
            JOptionPane.showMessageDialog(getContentPane(),"You may only select a single role.");
            return;
          }

          Object x[] =_availableRolesList.getSelectedValues();
          for(int i=0; i<x.length; i++) {
            _selectedRoleListModel.addElement(x[i]);
            _availableRolesListModel.removeElement(x[i]);
          }

          //Initialize the range based on selected role

          _individualActorBtn.setEnabled(true);
          _individualActorBtn.setSelected(false);
          _classActorBtn.setEnabled(true);
          _classActorBtn.setSelected(false);
          _useTargetComplement.setEnabled(true);
          _useTargetComplement.setSelected(false);
          _availableRangeListModel.removeAllElements();
          _selectedRangeListModel.removeAllElements();

String str = (String)_selectedRoleListModel.firstElement();
if(str.equals("http://ontology.coginst.uwf.edu/CoAX/CoAXAction.daml#carriesCoAXMessage")) {
}
        }
      });

      _removeRole = new JButton("<< Deselect <<");
      _removeRole.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {
          _availableRangeListModel.removeAllElements();
          _selectedRangeListModel.removeAllElements();
          // With no role selected firstElement throws NoSuchElementException.
          String x = (String)_selectedRoleListModel.firstElement();
          _availableRolesListModel.addElement(x);

          _selectedRoleListModel.clear();
        }
      });

      JPanel _buttonPanel = new JPanel();
      _buttonPanel.setLayout(new GridLayout(0,1));
      _buttonPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));

      _buttonPanel.add(_addRole);
      _buttonPanel.add(_removeRole);

      //Right
      JPanel _showSelectedPanel = new JPanel();
      _showSelectedPanel.setLayout(new BoxLayout(_showSelectedPanel, BoxLayout.Y_AXIS));
      _showSelectedPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));
      JLabel _selectedRolesLabel = new JLabel("Selected Role");
      _selectedRolesLabel.setAlignmentX(0.5f);
      _selectedRoleListModel = new DefaultListModel();
      _selectedRoleList = new JList(_selectedRoleListModel);
      ToolTipManager.sharedInstance().registerComponent(_selectedRoleList);
      _selectedRoleList.setCellRenderer(new ShortNameCellRenderer());
      _selectedRoleList.setVisibleRowCount(3);
      JScrollPane scrollPane = new JScrollPane(_selectedRoleList);
      scrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.30), 20));

      _showSelectedPanel.add(_selectedRolesLabel);
      _showSelectedPanel.add(scrollPane);

    //The Role Panel that consists of left, center n right panels
      JPanel _rolePanel = new JPanel();
      GridBagConstraints gbc = new GridBagConstraints();
      _rolePanel.setLayout(new GridBagLayout());
      //Add Border
      _rolePanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 0.5;
      gbc.insets = new Insets( 0,  0, 0, 0);
      gbc.fill = gbc.BOTH;
      _rolePanel.add(_availableRolePanel, gbc);

      gbc.gridx = 1;

      gbc.weightx = 0.0;
      gbc.insets = new Insets( 10,  0, 10, 0);
      _rolePanel.add(_buttonPanel, gbc);

      gbc.gridx = 2;
      gbc.weightx = 0.5;
      gbc.insets = new Insets( 0,  0, 0, 0);
      _rolePanel.add(_showSelectedPanel, gbc);

      pack();
      return _rolePanel;
    }

    /**
     * Builds a panel to select range values for target roles.
     * @return [JPanel] This panel holds the controls necessary to select range values.
     */
    public JPanel BuildTargetSelectionPanel() {
      JLabel rangeLabel = new JLabel("Range:");
      ButtonGroup bg = new ButtonGroup();
      _individualActorBtn = new JRadioButton("Individual");
      _individualActorBtn.setEnabled(false);
      _individualActorBtn.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {

        try {
          _selectedRangeListModel.removeAllElements();
          _availableRangeListModel.removeAllElements();
          String s1 = (String)_selectedRoleListModel.firstElement();
          // The base class of the selected role is looked up through _tcdMap and converted to JTP
          // form for the query. Individuals allow multi-selection.
          String s2 = JTPStringFormatUtils.convertStringToJTPFormat((String)_tcdMap.get(s1));

          Set vec = _tunnelClient.getIndividualTargets(s2);
          if(vec!=null) {
            Iterator iterator = vec.iterator();
            while (iterator.hasNext()) {
              String s =JTPStringFormatUtils.convertJTPFormatToString((String)iterator.next());
              _availableRangeListModel.addElement(s);
            }

            _availableRangeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
          }
        }
        catch(Exception ex) {ex.printStackTrace();}
        }
        });

      bg.add(_individualActorBtn);

      _classActorBtn = new JRadioButton("Class");
      _classActorBtn.setEnabled(false);
      _classActorBtn.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {

        try {
          _selectedRangeListModel.removeAllElements();
          _availableRangeListModel.removeAllElements();
          String s1 = (String)_selectedRoleListModel.firstElement();
          // Classes under the role's base class are listed. Single selection is used here, and the
          // Select button also allows only one class in total.
          String s2 = JTPStringFormatUtils.convertStringToJTPFormat((String)_tcdMap.get(s1));

          Set vec = _tunnelClient.getClassesOfTargets(s2);
          if(vec!=null) {
            Iterator iterator = vec.iterator();
            while (iterator.hasNext()) {
              String s =JTPStringFormatUtils.convertJTPFormatToString((String)iterator.next());
              _availableRangeListModel.addElement(s);
            }

            _availableRangeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          }
        }
        catch(Exception ex) {ex.printStackTrace();}
        }
        });
      bg.add(_classActorBtn);

      JPanel _rangeSelectionPanel = BuildRangeSelectionPanel();

      _useTargetComplement = new JCheckBox("Use Target's Complement");
      _useTargetComplement.setToolTipText("Use Target's Complement");
      _useTargetComplement.setSelected(false);
      _useTargetComplement.setEnabled(false);


    //Target Selection Panel
      JPanel selectorPanel = new JPanel();
      GridBagConstraints gu = new GridBagConstraints();
      selectorPanel.setLayout(new GridBagLayout());
      //Add Border
      selectorPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));

      // Label and input fields
      gu.gridx = 0;
      gu.gridy = 0;
      gu.fill = GridBagConstraints.NONE;
      gu.gridwidth = 1;
      gu.gridheight = 1;
      gu.weightx = 0;
      gu.weighty = 0;
      gu.anchor = GridBagConstraints.NORTHWEST;

      // Set the default input field insets
      gu.insets = new Insets(13, 13, 5, 5);

      gu.gridx = 1;
      gu.weightx = 1;
      gu.gridwidth = 3;
      gu.fill = GridBagConstraints.HORIZONTAL;
      gu.insets = new Insets(13, 5, 5, 13);

      gu.gridx = 0;
      gu.gridy = 1;
      gu.insets = new Insets(13, 13, 5, 5);
      gu.gridwidth = 1;
      selectorPanel.add(rangeLabel, gu);

      gu.gridx = 1;
      selectorPanel.add(_individualActorBtn, gu);

      gu.gridx = 2;
      selectorPanel.add(_classActorBtn, gu);

      gu.gridx = 3;
      selectorPanel.add(_useTargetComplement, gu);

      gu.gridx = 0;
      gu.gridy = 2;
      gu.fill = GridBagConstraints.BOTH;
      gu.gridwidth = 4;
      gu.gridheight = 4;
      gu.weightx = 1.0;
      gu.weighty = 1.0;
      gu.insets = new Insets( 0,  0, 0, 0);
      selectorPanel.add(_rangeSelectionPanel, gu);

      pack();
      return selectorPanel;

    }

    /**
     * Builds a panel for the range.
     * @return [JPanel] A panel that contains the range selection information.
     */
    public JPanel BuildRangeSelectionPanel() {

   //Available Range List
      //Left
      JPanel _availableRangePanel = new JPanel();
      _availableRangePanel.setLayout(new BoxLayout(_availableRangePanel, BoxLayout.Y_AXIS));
      _availableRangePanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));
      JLabel _availableRangesLabel = new JLabel("Available Ranges");
      _availableRangesLabel.setAlignmentX(0.5f);
      _availableRangeListModel = new DefaultListModel();
      _availableRangeList = new JList(_availableRangeListModel);
      ToolTipManager.sharedInstance().registerComponent(_availableRangeList);
      _availableRangeList.setCellRenderer(new ShortNameCellRenderer());
      _availableRangeList.setVisibleRowCount(3);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      JScrollPane actionsScrollPane = new JScrollPane(_availableRangeList);
      actionsScrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.30), 20));

      _availableRangePanel.add(_availableRangesLabel);
      _availableRangePanel.add(actionsScrollPane);

      //Center
      _addRange = new JButton(">> Select >>");
      _addRange.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {

          //Can only add one value if class_act_button is selected
          if(_classActorBtn.isSelected() && _selectedRangeListModel.getSize()!=0) {
            JOptionPane.showMessageDialog(getContentPane(),"You may only select a single class.");
            return;
          }

          Object x[] =_availableRangeList.getSelectedValues();
          for(int i=0; i<x.length; i++) {
            _selectedRangeListModel.addElement(x[i]);
            _availableRangeListModel.removeElement(x[i]);
          }

        }
      });
      _removeRange = new JButton("<< Deselect <<");
      _removeRange.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {

          Object x[] = _selectedRangeList.getSelectedValues();
          for(int i=0; i<x.length; i++) {
          _availableRangeListModel.addElement(x[i]);
          _selectedRangeListModel.removeElement(x[i]);
          }

        }
      });

      _addTarget = new JButton("Add Target");
      _addTarget.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {


          // A row is added even when no range value is selected, which leaves an empty range
          // vector. Afterwards all role and range controls are reset for the next target.
          String s1 = (String)_selectedRoleListModel.firstElement(); //Role name
          String s3 = (String)_tcdMap.get(s1); //Base Range
          Enumeration enum1 = _selectedRangeListModel.elements();
          Vector vec = new Vector();        //Range values
          while(enum1.hasMoreElements()) {
           vec.addElement(enum1.nextElement());
          }

          // The complement and class flags are stored as Boolean objects because the table model
          // casts them back when reading.
          Boolean b1 = new Boolean(_useTargetComplement.isSelected());
          Boolean b2 = new Boolean(_classActorBtn.isSelected());


          _targetTableModel.addTarget(s1,vec, s3, b1, b2);

          _selectedRoleListModel.clear();
          _individualActorBtn.setEnabled(false);
          _individualActorBtn.setSelected(false);
          _classActorBtn.setEnabled(false);
          _classActorBtn.setSelected(false);
          _useTargetComplement.setEnabled(false);
          _useTargetComplement.setSelected(false);
          _availableRangeListModel.removeAllElements();
          _selectedRangeListModel.removeAllElements();

        }
      });

      JPanel _buttonPanel = new JPanel();
      _buttonPanel.setLayout(new GridLayout(0,1));
      _buttonPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));

      _buttonPanel.add(_addRange);
      _buttonPanel.add(_removeRange);
      _buttonPanel.add(_addTarget);

      //Right
      JPanel _showSelectedPanel = new JPanel();
      _showSelectedPanel.setLayout(new BoxLayout(_showSelectedPanel, BoxLayout.Y_AXIS));
      _showSelectedPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));
      JLabel _selectedRangeLabel = new JLabel("Selected Ranges");
      _selectedRangeLabel.setAlignmentX(0.5f);
      _selectedRangeListModel = new DefaultListModel();
      _selectedRangeList = new JList(_selectedRangeListModel);
      ToolTipManager.sharedInstance().registerComponent(_selectedRangeList);
      _selectedRangeList.setCellRenderer(new ShortNameCellRenderer());
      _selectedRangeList.setVisibleRowCount(3);
      JScrollPane sscrollPane = new JScrollPane(_selectedRangeList);
      sscrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.30), 20));

      _showSelectedPanel.add(_selectedRangeLabel);
      _showSelectedPanel.add(sscrollPane);

    //The Range Panel that consists of left, center n right panels
      JPanel _rangePanel = new JPanel();
      GridBagConstraints gbc = new GridBagConstraints();
      _rangePanel.setLayout(new GridBagLayout());
      //Add Border
      _rangePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets( 0,  0, 0, 0);
      _rangePanel.add(_availableRangePanel, gbc);

      gbc.gridx = 1;
      gbc.weightx = 0.0;
      gbc.insets = new Insets( 10,  0, 10, 0);

      _rangePanel.add(_buttonPanel, gbc);

      gbc.gridx = 2;
      gbc.weightx = 1;
      gbc.insets = new Insets( 0,  0, 0, 0);
      _rangePanel.add(_showSelectedPanel, gbc);

      pack();
      return _rangePanel;
    }

    /**
     * Builds the panel to contain the table model.
     * @return [JPanel] A target table panel.
     */
    public JPanel BuildTargetTablePanel() {
      _targetTableModel = new TargetTableModel();

       //Create the table
      _targetTable = new JTable(_targetTableModel);

      TableColumn column = null;
      // The table always has five columns. Base Range and Is CLass are given zero width, so they
      // stay in the model but are hidden from view.
      for (int i = 0; i < 5; i++) {
        column = _targetTable.getColumnModel().getColumn(i);

        if (i == 0)   column.setHeaderValue("Target Role Name");
        else if (i == 1)  column.setHeaderValue("Target Range");
        else if (i == 2)  {
          column.setHeaderValue("Base Range");
          column.setMinWidth(0);
          column.setMaxWidth(0);
        }
        else if (i == 3)  {
          column.setHeaderValue("Comp");
          column.setMinWidth(80);
          column.setMaxWidth(80);
        }
        else   {
          column.setHeaderValue("Is CLass");
          column.setMinWidth(0);
          column.setMaxWidth(0);
        }

      }

      // Renderers are chosen by column class, which getColumnClass takes from the row 0 value.
      _targetTable.setDefaultRenderer(String.class, new StringRenderer());
      _targetTable.setDefaultRenderer(Vector.class, new VectorRenderer());

     // Add selection background color
      _targetTable.setSelectionBackground(Color.cyan);

    // Add selection mode management
       _targetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      _targetTable.setPreferredScrollableViewportSize(new Dimension((int) (screenSize.getWidth() * 0.7), 60));

      JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      scrollPane.setOpaque(true);
      scrollPane.getViewport().add(_targetTable);

      try {
      Vector rvec = _damlPolicyBuilder.getTargetRoleNames();

      for(int i=0; i<rvec.size(); i++) {
        String rname = (String)rvec.elementAt(i);
        if(!_damlPolicyBuilder.isTargetRangeBasedOnClass(rname)) {

          String [] rantemp=_damlPolicyBuilder.getTargetInstance(rname);
          Vector rrange = new Vector();
          for(int j=0; j<rantemp.length; j++)
           rrange.addElement(rantemp[j]);

          Boolean b2 = new Boolean(false);
          Boolean b1 = new Boolean(_damlPolicyBuilder.isTargetComplement(rname));
          // Rows loaded from an existing policy always get the Actor class as base range, not the
          // role's own target class.
          _targetTableModel.addTarget(rname, rrange, "http://ontology.coginst.uwf.edu/Actor.daml#Actor",b1,b2);
        }
        else {
          // A class-based row loaded from the builder holds only the single base target class.
          String tempstr = _damlPolicyBuilder.getBaseTargetClass(rname);
          Vector rrange = new Vector();
          rrange.addElement(tempstr);

          Boolean b2 = new Boolean(true);
          Boolean b1 = new Boolean(_damlPolicyBuilder.isTargetComplement(rname));
          _targetTableModel.addTarget(rname, rrange, "http://ontology.coginst.uwf.edu/Actor.daml#Actor",b1,b2);
        }
      }
      }
      catch(Exception ex) {ex.printStackTrace();}


      _showPolicy = new JCheckBox("Show Policy");
      JButton removeTarget = new JButton("Remove Target");
      removeTarget.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {
          int x = _targetTable.getSelectedRow();
          if(x>=0) {
            Vector roles = _targetTableModel.getRole();
            Vector isRange = _targetTableModel.getBaseRange();

            // The removed row's role is put back in the available roles so it can be targeted
            // again.
            String y = (String)roles.elementAt(x);
            _availableRolesListModel.addElement(y);
            _targetTableModel.removeTargetAt(x);
          }
        }
      });

      JButton helpBtn = new JButton("Help");
      helpBtn.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {
          JOptionPane.showMessageDialog(getContentPane(),"Sorry, help is on the way.");
        }
      });

      JButton okBtn = new JButton("OK");
      okBtn.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {
          doDialogOK();
        }
      });
      JButton dONode = new JButton("Cancel");
      dONode.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent event) {
          // Cancel leaves the policy untouched.
          _selection = CANCEL_SELECTED;
          hide();
        }
      });

      GridBagConstraints gYY = new GridBagConstraints();
      JPanel butpanel = new JPanel(new GridBagLayout());
      gYY.gridx = 0;
      gYY.insets = new Insets(0, 0, 0, 5);
      butpanel.add(_showPolicy);

      gYY.gridx = 1;
      gYY.insets = new Insets(0, 5, 0, 5);
      butpanel.add(removeTarget);
      gYY.gridx = 2;
      gYY.insets = new Insets(0, 5, 0, 5);
      butpanel.add(helpBtn);

      gYY.gridx = 3;
      gYY.insets = new Insets(0, 5, 0, 5);
      butpanel.add(okBtn,gYY);

      gYY.gridx = 4;
      gYY.insets = new Insets(0, 5, 0, 0);
      butpanel.add(dONode);

      JPanel tProgPanel = new JPanel();
      GridBagConstraints gbc = new GridBagConstraints();
      tProgPanel.setLayout(new GridBagLayout());
      //Add Border
      tProgPanel.setBorder(BorderFactory.createBevelBorder
              (BevelBorder.RAISED));

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.gridheight = 3;
      gbc.gridwidth =2;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = gbc.CENTER;
      gbc.insets = new Insets(5, 13, 5, 13);
      tProgPanel.add(new JScrollPane(scrollPane), gbc);

      gbc.gridx = 1;
      gbc.gridy = 5;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridheight = 1;
      gbc.gridwidth =1;
      gbc.anchor = gbc.SOUTHEAST;
      gbc.fill = gbc.NONE;
      tProgPanel.add(butpanel, gbc);

      validate();
      pack();

      return tProgPanel;
    }

/**
 * Initialize the fields for DAMLPolicyDialog.
 */
  private final void initFields() {
    _usedRangeListModel = new DefaultListModel();
    _isActionSelectionLocked=false;
    _editMode = false;
    _noActions = false;
    _thisDialog = this;
  }

/**
 * DAMLPolicyDialog constructor.
 * @param frame [Frame]
 * @param tunnelClient [TunnelClient] Access to the tunnel client.
 * @param policy [ModelPolicy] The policy to display.
 */
  public DAMLPolicyDialog(Frame frame, TunnelClient tunnelClient, ModelPolicy policy) {
  super(frame);

  initFields();
  _tunnelClient = tunnelClient;

  _policy = policy;
  // Initialize the window
  setModal(true);
  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  // The dialog is placed at the top edge, 15% in from the left, 70% of the screen wide and 75%
  // high. For example, a 1600x1000 screen gives x=240, width 1120, height 750.
  setBounds((int) (screenSize.getWidth() * 0.15),
            (int)0,
            (int) (screenSize.getWidth() * 0.7),
            (int) (screenSize.getHeight() * 0.75));

  _damlPolicyBuilder = new DAMLPolicyBuilderImpl();
  _modelAttributeList = _policy.getAttributeList();

    // Every attribute value is read into the same builder, so with several attributes later ones
    // are merged into or override earlier ones. A value of another type fails the cast and is only
    // printed.
    for (Iterator i = _modelAttributeList.iterator(); i.hasNext();) {
      ModelAttribute modelAttrib = (ModelAttribute) i.next();
      try {
        _damlPolicyBuilder.readFromModel((SerializableDAMLModelImpl)modelAttrib.getValue());
      }
      catch (Exception ex) {
        System.out.println("\n Exception "+ex);
        ex.printStackTrace();
      }
    }

    // The build order matters. BuildInfoPanel, BuildActionsPanel and BuildTargetTablePanel read
    // the builder that was just filled from the policy's attributes. clearRange, called from the
    // action buttons, touches the role, range and table models, so those buttons must not fire
    // before all panels are built.
    JPanel infopanel = BuildInfoPanel();
    JPanel actionpanel = BuildActionsPanel();
    JPanel roleRangePanel = BuildRolePanel();

    JPanel targetSelectorPanel = BuildTargetSelectionPanel();

    JPanel targetTablePanel = BuildTargetTablePanel();

    // In edit mode the lock is clicked only after every panel exists, because doLockAction fills
    // the role list model, reads _usedRangeListModel, and the table model is already loaded from
    // the builder.
    if(_editMode) {
      _lockSelection.doClick();

        // Roles already used by existing targets are no longer available.
        Vector vec = _targetTableModel.getRole();

        // Each role already in the target table is removed from the available roles once. Setting
        // x to the size ends the inner loop after the first match, so the index shift from
        // removeElementAt is never stepped over.
        for(int i=0; i<vec.size();i++)
          for(int x = 0;x<_availableRolesListModel.getSize();x++) {
            String s = (String)_availableRolesListModel.getElementAt(x);
            if(s.equals(vec.elementAt(i))) {
              _availableRolesListModel.removeElementAt(x);
              x=_availableRolesListModel.getSize();
            }
          }
    }

    GridBagConstraints gbc = new GridBagConstraints();
    this.getContentPane().setLayout(new GridBagLayout());

    gbc.fill = gbc.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 0;

    this.getContentPane().add(infopanel,gbc);
    gbc.gridy = 1;
    this.getContentPane().add(actionpanel,gbc);
    gbc.gridy = 2;

    this.getContentPane().add(roleRangePanel,gbc);
    gbc.gridy = 3;
    this.getContentPane().add(targetSelectorPanel,gbc);
    gbc.gridy = 4;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    this.getContentPane().add(targetTablePanel,gbc);
    pack();

}

/**
 * A CellRenderer that truncates String display to the last portion of the string delimited by '#'.
 */
  private static class ShortNameCellRenderer extends javax.swing.JLabel
      implements ListCellRenderer {

    /**
     * This single label is reused for every cell. A null value returns it unchanged, still showing
     * the previous cell's text.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      String qualifiedName;
    qualifiedName = (String)value;

      // Only the text after the last '#' is shown, and the full name is kept as the tooltip.
      if(qualifiedName != null) {

      StringTokenizer toker = new StringTokenizer(qualifiedName, "#");
        String tok = "error in DAMLPolicyDialog";
        while(toker.hasMoreTokens())
          tok = toker.nextToken();

        setText(tok);
        setToolTipText(qualifiedName);

        setOpaque(true);
        if (isSelected) {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
        } else {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }
      }
      return this;
    }
  }

/**
 * Builds a table representation of the targeting information for a given DAMLPolicy.
 */
private static class TargetTableModel extends AbstractTableModel {
    private Vector _role;
    private Vector _range;
    private Vector _baseRange;
    private Vector _isComplement;
    private Vector _isClass;

    /**
     * The five vectors are parallel columns, and every mutator changes all of them at the same
     * index so their lengths stay equal.
     */
    private TargetTableModel() {
    initFields();
    }

    public int getColumnCount() {
      return 5;
    }

    public int getRowCount() {
      return _role.size();
    }

    /**
     * The class is taken from the value in row 0 of the column.
     */
    public Class getColumnClass(int columnIndex)
    {
      // Column order is role, range vector, base range, complement flag, is-class flag.
      return getValueAt(0, columnIndex).getClass();
    }

    /**
     * The value in the cell for the given column.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) return (String)_role.elementAt(rowIndex);
      else if (columnIndex==1) return (Vector)_range.elementAt(rowIndex);
      else if (columnIndex == 2) return (String)_baseRange.elementAt(rowIndex);
      else if (columnIndex == 3) return (Boolean)_isComplement.elementAt(rowIndex);
      else return (Boolean)_isClass.elementAt(rowIndex);
    }

    /**
     * Adds the parameters to the rest of the target information in the target table model.
     * @param role [String] The role name to add.
     * @param range [Vector] The range for the info to add.
     * @param baseRange [String] The baseRange of the info to add.
     * @param isComplement [Boolean] Whether or not the targets info is a complement.
     * @param isClass [Boolean] Whether or not the targets info depends on a class determination.
     */
    public void addTarget(String role, Vector range, String baseRange, Boolean isComplement, Boolean isClass)  {
      _role.addElement(role);
      _range.addElement(range);
      _baseRange.addElement(baseRange);
      _isComplement.addElement(isComplement);
      _isClass.addElement(isClass);
      fireTableDataChanged();
    }

    /**
     * Returns the rolename at the given index.
     * @param index [int] The index of the rolename to return.
     * @return [String] The rolename.
     */
    public String getRoleAt(int index) {
      return (String)_role.elementAt(index);
    }

    /**
     * Returns the range for the given index.
     * @param index [int] The index of the range to return.
     * @return [Vector] A vector that holds the range of targets.
     */
    public Vector getRangeAt(int index) {
      return (Vector)_range.elementAt(index);
    }

    /**
     * Returns the baserange at the given index.
     * @param index [int] The index of the baserange to return.
     * @return [String] The baserange
     */
    public String getBaseRangeAt(int index) {
      return (String)_baseRange.elementAt(index);
    }

    /**
     * Returns whether or not the target is a complement
     * @param index [int] The index of the target to be examined.
     * @return [Boolean] Whether or not the target is a complement.
     */
    public Boolean getIsComplementAt(int index) {
      return (Boolean)_isComplement.elementAt(index);
    }

    /**
     * Returns whether or not the target depends on an inferred class.
     * @param index [int] The index of the target to be examined.
     * @return [Boolean] Whether or not the target depends on a class.
     */
    public Boolean getIsClassAt(int index) {
      return (Boolean)_isClass.elementAt(index);
    }

    /**
     * Sets the parameters of the target at the given index.
     * @param role [String] The role name to add.
     * @param range [Vector] The range for the info to add.
     * @param baseRange [String] The baseRange of the info to add.
     * @param isComplement [Boolean] Whether or not the targets info is a complement.
     * @param isClass [Boolean] Whether or not the targets info depends on a class determination.
     * @param index [int] The index of the target to be examined.
     */
    public void setTargetAt(String role, Vector range, String baseRange, Boolean isComplement, Boolean isClass, int index)  {
      _role.setElementAt(role,index);
      _range.setElementAt(range,index);
      _baseRange.setElementAt(baseRange,index);
      _isComplement.setElementAt(isComplement,index);
      _isClass.setElementAt(isClass,index);

      fireTableDataChanged();
    }

    /**
     * Removes the target at the given index.
     * @param index [int] The index of the target to be removed.
     */
    public void removeTargetAt(int index)  {
      _role.removeElementAt(index);
      _range.removeElementAt(index);
      _baseRange.removeElementAt(index);
      _isComplement.removeElementAt(index);
      _isClass.removeElementAt(index);
      fireTableDataChanged();
    }

    /**
     * Returns a vector of all of the roles.
     * @return [Vector] A vector of roles for the targets in the policy.
     */
    public Vector getRole() { return _role; }

    /**
     * Returns a vector of all of the ranges.
     * @return [Vector] A vector of ranges for the targets in the policy.
     */
    public Vector getRange() { return _range; }

    /**
     * Returns a vector of all of the baseranges.
     * @return [Vector] A vector of baseranges for the targets in the policy.
     */
    public Vector getBaseRange() { return _baseRange; }

    /**
     * Returns a vector of all of the complement info.
     * @return [Vector] A vector of complement info for the targets in the policy.
     */
    public Vector getIsComplement() { return _isComplement; }

    /**
     * Returns a vector of all of the is class info.
     * @return [Vector] A vector of is class info for the targets in the policy.
     */
    public Vector getIsClass() { return _isClass; }

    /**
     * Clears any info in the model
     */
    public void clearTargets() {
      _role.removeAllElements();
      _range.removeAllElements();
      _baseRange.removeAllElements();
      _isComplement.removeAllElements();
      _isClass.removeAllElements();
      //fire table changed
      fireTableDataChanged();
    }

    private final void initFields() {
    _role = new Vector();
    _range = new Vector();
    _baseRange=new Vector();
    _isComplement = new Vector();
    _isClass = new Vector();
    }

}

/**
 * A CellRenderer that truncates String display to the last portion of the string delimited by '#'.
 */
  private static class StringRenderer extends JLabel
      implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus, int row, int column) {
      String qualifiedName;
    qualifiedName = (String)value;

      if(qualifiedName != null) {

      StringTokenizer toker = new StringTokenizer(qualifiedName, "#");
        String tok = "error in DAMLPolicyDialog";
        while(toker.hasMoreTokens())
          tok = toker.nextToken();

        setText(tok);
        setToolTipText(qualifiedName);

        setOpaque(true);
        if (isSelected) {
          setBackground(table.getSelectionBackground());
          setForeground(table.getSelectionForeground());
        } else {
          setBackground(table.getBackground());
          setForeground(table.getForeground());
        }
      }
      return this;
    }
  }

/**
 * A CellRenderer that truncates Vector display to the last portions of items (delimited by '#' and separated by commas) in the vector.
 */
  private static class VectorRenderer extends JLabel
      implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus, int row, int column) {
      String qualifiedName;
    // This shows the last '#' part of each element. For example, [a#x, b#y] splits on '#' into
    // "[a", "x, b" and "y]". The first piece is dropped and each rest is cut at the comma, which
    // gives "x" and "y]", so the result is "[x, y]".
    qualifiedName = ((Vector)value).toString();

    if(qualifiedName != null) {
        String s1 = "";
       StringTokenizer toker = new StringTokenizer(qualifiedName, "#");
      String tok =  "[";
      // The first token is the prefix of the first element and is skipped.
      toker.nextToken();
      StringTokenizer toker1;
      while(toker.hasMoreTokens()) {
         s1 = toker.nextToken();
        toker1 = new StringTokenizer(s1, ",");
         s1 = toker1.nextToken();
        if(tok.equals("["))
          tok = tok + s1;
        else
        tok = tok + ", " + s1;
       }

        setText(tok);
        setToolTipText(qualifiedName);

        setOpaque(true);
        if (isSelected) {
          setBackground(table.getSelectionBackground());
          setForeground(table.getSelectionForeground());
        } else {
          setBackground(table.getBackground());
          setForeground(table.getForeground());
        }
      }
      return this;
    }
  }
}
