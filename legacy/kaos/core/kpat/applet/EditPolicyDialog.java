/*
 * Modal Swing editor for one policy. The constructor clones the given ModelPolicy, builds a
 * five-panel layout through buildGUI, and fills two list models from the clone's attribute list:
 * the left list holds every allowed attribute and the right list holds those whose selected flag
 * is set. Button and double-click handlers move attributes between the lists by flipping each
 * attribute's selected flag, and create, edit or delete attributes through the nested
 * EditAttributeDialog. updateButtons recomputes which buttons are enabled, and
 * SharedListSelectionHandler clears one list's selection when both hold one. OK validates the
 * form, copies its fields into the clone and hides the dialog, so showDlg returns OK_SELECTED and
 * the caller can read getPolicy.
 */
package kaos.core.kpat.applet;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.core.kpat.models.ModelAttribute;
import kaos.core.kpat.models.ModelAttributeList;
import kaos.core.kpat.models.ModelPolicy;

import org.w3c.dom.Document;

import safe.util.XMLFileReader;

/**
 * Owned by a Frame and made modal in the constructor, so showDlg blocks its caller until OK,
 * Cancel or the window close hides the dialog.
 */
public class EditPolicyDialog extends JDialog 
  {

  public static final int OK_SELECTED = 1;

  public static final int CANCEL_SELECTED = 0;
  
  /**
   * Used only to place the dialog in buildGUI; the constructor later resizes it to the content
   * pane's preferred size and keeps that position.
   */
  private static final int INITIAL_WINDOW_WIDTH = 600;

  private static final int INITIAL_WINDOW_HEIGHT = 320;

  private static final int BUTTON_HEIGHT = 18;

  private static Font DISPLAY_FONT = new Font("Monospaced", 12, 0);

  /**
   * Each tooltip is set on the list, its heading label and its panel, so hovering anywhere on that
   * side shows the same text.
   */
  private static String TOOLTIP_ALL_ATTR = " The set of all attributes this policy can have ";
  private static String TOOLTIP_SEL_ATTR = " The set of attributes this policy currently has ";

  private int panel2Width_;
  
  private JButton _okButton;

  private JButton _cancelButton;

  private JButton _selectButton;

  private JButton _deselectButton;

  private JButton _addButton;

  private JButton _deleteButton;

  private JButton _editButton;

  private JCheckBox _inForceCheckBox;

  private JCheckBox _fixedSetCheckBox;

  private JCheckBox _singleValuedCheckBox;

  private JList _allAttributesList;

  private JList  _selectedAttributesList;

  private JTextField _policyNameFld;

  private JTextField _policyTypeFld;

  private JTextField _targetIdFld;

  private JTextField _targetNameFld;

  private JTextArea _descriptionArea;

  private javax.swing.ListSelectionModel _allAttributesSelModel;

  private javax.swing.ListSelectionModel _selectedAttributesSelModel;

  private DefaultListModel _allAttributesModel;

  private DefaultListModel _selectedAttributesModel;

  /**
   * Taken from the clone in the constructor; doAddAttribute and doAttributeDelete update it
   * alongside _allAttributesModel, and doDialogOK scans it for selected flags.
   */
  private ModelAttributeList _modelAttributeList;

  /**
   * A clone of the policy passed to the constructor; text fields, checkboxes and description are
   * written into it only by a successful doDialogOK.
   */
  private ModelPolicy _policy;

  /**
   * Set to this in the constructor; EditAttributeDialog uses it as its owner window.
   */
  private JDialog _mainDlg;

  /**
   * Changed to OK_SELECTED only by doDialogOK after validation, so Cancel and closing the window
   * both leave the cancel value for showDlg to return.
   */
  private int _selection = CANCEL_SELECTED;

  //--------------------------------------------		Public

  /** returns: OK_SELECTED or CANCEL_SELECTED */
  public int showDlg ()
    {
    // Because the dialog is modal, show blocks here until doDialogOK or doDialogCancel calls hide
    // or the window is closed; only then is _selection read.
    this.show();
    return _selection;
    }

  public ModelPolicy getPolicy()
    {
    // Returns the edited clone, never the policy object the caller passed in.
    return _policy;
    } 
 
  //--------------------------------------------		Private


  private void buildGUI ()
    {
    int dlgPosX;
    int dlgPosY;
    Dimension scrSize;
    
    // The dialog is centred horizontally and placed a quarter of the spare height down: on a
    // 1280x1024 screen x = (1280-600)/2 = 340 and y = (1024-320)/4 = 176, with 24 extra pixels of
    // height.
    scrSize = Toolkit.getDefaultToolkit().getScreenSize(); // get screen dimensions

    dlgPosX = (scrSize.width - INITIAL_WINDOW_WIDTH)/2;
    dlgPosY = (scrSize.height - INITIAL_WINDOW_HEIGHT)/4;

    setBounds(dlgPosX,dlgPosY,INITIAL_WINDOW_WIDTH,INITIAL_WINDOW_HEIGHT+24);

    // One GridBagConstraints object is reused for every panel, so each block below resets every
    // field it relies on; ipadx and ipady stay the same for all five panels.
    GridBagLayout gb = new GridBagLayout();
    getContentPane().setLayout(gb);
    GridBagConstraints gc = new GridBagConstraints();
    gc.ipadx=16;
    gc.ipady=4;


    JPanel p1 = null;
    p1 = createP1();
    gc.fill=GridBagConstraints.BOTH;
    gc.gridx=0;
    gc.gridy=0;
    gc.weightx=1.0;
    // p1 spans grid rows 0 and 1 with weighty 0.2 while the list row gets 1.0, so most extra
    // height goes to the attribute lists.
    gc.weighty=.2;
    gc.gridwidth=GridBagConstraints.REMAINDER;
    gc.gridheight=2;
    gb.setConstraints(p1,gc);

    getContentPane().add(p1); 

 
    JPanel p2 = null;
    // createP2 must run before createP4, which calls setModel on the list created here.
    p2 = createP2();
    gc.fill=GridBagConstraints.BOTH;
    gc.gridx=0;
    gc.gridy=2;
    // Columns of row 2 get weights 0.4, 0.2 and 0.4, so the middle button column grows half as
    // fast as each list panel.
    gc.weightx=0.4;
    gc.weighty=1.0;
    gc.gridwidth=1;
    gc.gridheight=1;
    gb.setConstraints(p2,gc);

    getContentPane().add(p2); 
    
    
    JPanel p3 = null;
    p3 = createP3();
    gc.fill=GridBagConstraints.BOTH;
    gc.gridx=1;
    gc.gridy=2;
    gc.weightx=0.2;
    gc.weighty=1.0;
    gc.gridwidth=1;
    gc.gridheight=1;
    gb.setConstraints(p3,gc);

    getContentPane().add(p3); 
    
    
    JPanel p4 = null;
    p4 = createP4();
    gc.fill=GridBagConstraints.BOTH;
    gc.gridx=2;
    gc.gridy=2;
    gc.weightx=0.4;
    gc.weighty=1.0;
    gc.gridwidth=1;
    gc.gridheight=1;
    gb.setConstraints(p4,gc);

    getContentPane().add(p4); 

    
    JPanel p5 = null;   
    p5 = createP5();
    // The OK/Cancel row fills only horizontally and has weighty 0, so it keeps its height when the
    // dialog grows.
    gc.fill=GridBagConstraints.HORIZONTAL;
    gc.gridx=0;
    gc.gridy=3;
    gc.weightx=1.0;
    gc.weighty=0;
    gc.gridwidth=GridBagConstraints.REMAINDER;
    gc.gridheight=2;
    gb.setConstraints(p5,gc);

    getContentPane().add(p5);
    }


  /**
   * Reads _policy directly, so the constructor must set the clone before buildGUI. Builds a
   * six-column grid: editable text fields for name, type, target ID and target name, and read-only
   * labels for scope, ID, subject ID and subject name, then a checkbox row and the description
   * area.
   */
  private JPanel createP1 ()
    {
    JPanel panel = new JPanel();
    GridBagLayout gb = new GridBagLayout();
    panel.setLayout(gb);
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor=GridBagConstraints.NORTHEAST;
    
    JLabel lblName = new JLabel("Policy Name: ");
    gc.gridx=0;
    gc.gridy=0;
    gc.weightx=0.0;
    gc.weighty=0.0;
    gc.gridwidth=1;
    gc.gridheight=1;
    // The first row gets a 13-pixel top inset and later rows 5, giving a margin above the form
    // only.
    gc.insets = new Insets(13,13,5,5);
    gb.setConstraints(lblName,gc);
    panel.add(lblName);

    JLabel lblScope = new JLabel("Policy Scope: ");
    gc.insets = new Insets(5,13,5,5);
    gc.gridy=1;
    gb.setConstraints(lblScope,gc);
    panel.add(lblScope);
    
    JLabel lblType = new JLabel("Policy Type: ");
    gc.gridy=2;
    gb.setConstraints(lblType,gc);
    panel.add(lblType);
    
    // The fields start with the clone's values; their edited text is written back, trimmed, only
    // in doDialogOK.
    _policyNameFld = new JTextField(_policy.getName());
    gc.gridx=1;
    gc.gridy=0;
    gc.weightx=1.0;
    gc.insets = new Insets(13,5,5,5);
    gc.fill=GridBagConstraints.HORIZONTAL;
    gb.setConstraints(_policyNameFld,gc);
    panel.add(_policyNameFld);
    
    // Scope, policy ID and subject values are plain labels and doDialogOK never writes them back,
    // so they cannot be changed here.
    JLabel lblScopeValue = new JLabel(_policy.getScope());
    gc.gridy=1;
    gc.insets = new Insets(5,5,5,5);
    gb.setConstraints(lblScopeValue,gc);
    panel.add(lblScopeValue);
    
    _policyTypeFld = new JTextField(_policy.getType());
    gc.gridy=2;
    gb.setConstraints(_policyTypeFld,gc);
    panel.add(_policyTypeFld);

    
    JLabel lblId = new JLabel("Policy ID: ");
    gc.fill=GridBagConstraints.NONE;
    gc.gridx=2;
    gc.gridy=0;
    gc.weightx=0.0;
    gc.insets = new Insets(13,5,5,5);
    gb.setConstraints(lblId,gc);
    panel.add(lblId);

    JLabel lblSubjId = new JLabel("Subject ID: ");
    gc.gridy=1;
    gc.insets = new Insets(5,5,5,5);
    gb.setConstraints(lblSubjId,gc);
    panel.add(lblSubjId);
    
    JLabel lblTargetId = new JLabel("Target ID: ");
    gc.gridy=2;
    gb.setConstraints(lblTargetId,gc);
    panel.add(lblTargetId);
    
    JLabel lblIdValue = new JLabel(_policy.getID());
    // The ID value spans columns 3 and 4 because row 0 has no label in column 4, unlike the
    // subject-name and target-name rows.
    gc.gridwidth=2;
    gc.fill=GridBagConstraints.HORIZONTAL;
    gc.gridx=3;
    gc.gridy=0;
    gc.weightx=1.0;
    gc.insets = new Insets(13,5,5,5);
    gb.setConstraints(lblIdValue,gc);
    panel.add(lblIdValue);

    JLabel lblSubjIdValue = new JLabel(_policy.getSubjectID());
    gc.gridwidth=1;
    gc.gridy=1;
    gc.insets = new Insets(5,5,5,5);
    gb.setConstraints(lblSubjIdValue,gc);
    panel.add(lblSubjIdValue);
    
    _targetIdFld = new JTextField(_policy.getTargetID());
    gc.gridy=2;
    gb.setConstraints(_targetIdFld,gc);
    panel.add(_targetIdFld);

    JLabel lblSubjName = new JLabel("Subject Name: ");
    gc.gridx=4;
    gc.gridy=1;
    gc.weightx=0.0;
    gc.fill=GridBagConstraints.NONE;
    gb.setConstraints(lblSubjName,gc);
    panel.add(lblSubjName);

    JLabel lblTargetName = new JLabel("Target Name: ");
    gc.gridy=2;
    gb.setConstraints(lblTargetName,gc);
    panel.add(lblTargetName);
    
    JLabel lblSubjNameValue = new JLabel(_policy.getSubjectName());
    gc.gridx=5;
    gc.gridy=1;
    gc.weightx=1.0;
    gc.fill=GridBagConstraints.HORIZONTAL;
    gb.setConstraints(lblSubjNameValue,gc);
    panel.add(lblSubjNameValue);

    _targetNameFld = new JTextField(_policy.getTargetName());
    gc.gridy=2;
    gb.setConstraints(_targetNameFld,gc);
    panel.add(_targetNameFld);

    // From here ipadx widens each checkbox by 32 pixels; the setting carries on to the description
    // label and pane added afterwards.
    gc.ipadx=32;
    gc.ipady=0;
    // Checkboxes start from the policy's flags. No listener is attached to them, so toggling Fixed
    // Set or Single-Valued changes button enablement only at the next updateButtons call.
    _inForceCheckBox = new JCheckBox("In force");
    _inForceCheckBox.setToolTipText("Apply the policy");
    _inForceCheckBox.setSelected(_policy.isInForce());
    _singleValuedCheckBox = new JCheckBox("Single-Valued");
    _singleValuedCheckBox.setToolTipText("Only one attribute may be selected at a time");
    _singleValuedCheckBox.setSelected(_policy.isSingleValued());
    _fixedSetCheckBox = new JCheckBox("Fixed Set");
    _fixedSetCheckBox.setToolTipText("No attributes may be added to the set");
    _fixedSetCheckBox.setSelected(_policy.isFixedSet());

    gc.fill=GridBagConstraints.HORIZONTAL;
    gc.gridy=6;
    gc.weightx=1.0;
    gc.weighty=1.0;
    gc.gridwidth=1;
    gc.gridheight=1;

    gc.gridx=0;
    gb.setConstraints(_inForceCheckBox,gc);
    panel.add(this._inForceCheckBox);
    gc.gridx=1;
    gb.setConstraints(this._singleValuedCheckBox,gc);
    panel.add(this._singleValuedCheckBox);
    gc.gridx=2;
    gb.setConstraints(_fixedSetCheckBox,gc);
    panel.add(_fixedSetCheckBox);
    
    
    JLabel lblDescription = new JLabel("Description: ");
    gc.fill=GridBagConstraints.HORIZONTAL;
    gc.gridx=0;
    gc.gridy=7;
    gc.weightx=1.0;
    gc.weighty=1.0;
    gc.gridwidth=GridBagConstraints.REMAINDER;
    gc.gridheight=1;
    gb.setConstraints(lblDescription,gc);
    panel.add(lblDescription);
    
   // The area starts empty rather than from the policy. doDialogOK stores its text untrimmed as
   // the description; weighty 10 gives it most of p1's spare height.
   _descriptionArea = new JTextArea();
    JScrollPane descriptionPane = new JScrollPane(_descriptionArea,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    gc.fill=GridBagConstraints.BOTH;
    gc.gridx=0;
    gc.gridy=8;
    gc.weightx=1.0;
    gc.weighty=10.0;
    gc.gridwidth=GridBagConstraints.REMAINDER;
    gc.gridheight=3;
    gc.insets = new Insets(0,16,0,16);
    gb.setConstraints(descriptionPane,gc);
    panel.add(descriptionPane);

    return panel;
    }


  private JPanel createP2 ()
    {
    JPanel panel = new JPanel();
    BoxLayout bl = new BoxLayout(panel,BoxLayout.Y_AXIS);
    panel.setLayout(bl);
    JLabel lblF = new JLabel("Allowed Attributes");
    lblF.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    panel.add(lblF);
    // Single selection keeps getSelectedValue and getSelectedIndex meaningful for the handlers
    // that act on one attribute.
    _allAttributesList = new JList();
    _allAttributesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane sp = new JScrollPane(_allAttributesList);
    panel.add(sp);
    // Mouse events on the left list go to an EditPolicyDialogClosure built with this dialog.
    _allAttributesList.addMouseListener(new EditPolicyDialogClosure(this));

    // createP4 later replaces this model with a new one, so the model filled by the constructor is
    // the one created there.
    _allAttributesModel = new DefaultListModel();
    _allAttributesList.setModel(_allAttributesModel);

    // Kept in a field so SharedListSelectionHandler can tell which list fired by comparing the
    // event source.
    _allAttributesSelModel = _allAttributesList.getSelectionModel();
    _allAttributesSelModel.addListSelectionListener(new SharedListSelectionHandler());
    
    // put a border around the panel
    panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    
    // set the tooltips
    _allAttributesList.setToolTipText(TOOLTIP_ALL_ATTR);
    lblF.setToolTipText(TOOLTIP_ALL_ATTR);
    panel.setToolTipText(TOOLTIP_ALL_ATTR);
    
    return panel;
    }
  
  
  private JPanel createP2_NOT_WORKING ()
    {
    JPanel panel = new JPanel();
    BoxLayout bl = new BoxLayout(panel,BoxLayout.Y_AXIS);
    panel.setLayout(bl);
    JLabel lblF = new JLabel("Allowed Attributes");
    lblF.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    panel.add(lblF);
    _allAttributesList = new JList();
    _allAttributesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane sp = new JScrollPane(_allAttributesList);
    panel.add(sp);
    _allAttributesList.addMouseListener(new EditPolicyDialogClosure2(this));

    _allAttributesModel = new DefaultListModel();
    _allAttributesList.setModel(_allAttributesModel);

    _allAttributesSelModel = _allAttributesList.getSelectionModel();
    _allAttributesSelModel.addListSelectionListener(new SharedListSelectionHandler());
    

    // the buttons (add, delete, edit)
    JPanel p1 = new JPanel();
    Box bh = Box.createHorizontalBox();
    Dimension buttonSz = new Dimension(48,BUTTON_HEIGHT);
    _addButton = new JButton("+");
    _addButton.setToolTipText(" Add an attribute ");
    _addButton.setPreferredSize(buttonSz);
    _addButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doAddAttribute(); } 
      });
    bh.add(_addButton);
    Box.createHorizontalGlue();

    _deleteButton = new JButton("-");
    _deleteButton.setToolTipText(" Delete the selected attribute ");
    _deleteButton.setPreferredSize(buttonSz);
    _deleteButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doAttributeDelete(); } 
      });
    bh.add(_deleteButton);
    Box.createHorizontalGlue();

    _editButton = new JButton("Edit");
    _editButton.setToolTipText(" Edit the selected attribute ");
    _editButton.setPreferredSize(buttonSz);
    _editButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doAttributeEdit(); } 
      });
    bh.add(_editButton);
    p1.add(bh);
    p1.setPreferredSize(new Dimension(300,BUTTON_HEIGHT*2));
    panel.add(p1);
    
    // put a border around the panel
    panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    
    panel2Width_ = (int) panel.getPreferredSize().getWidth(); // save off preferred width
    panel.setPreferredSize(new Dimension(300,0)); 
    
    // set the tooltips
    _allAttributesList.setToolTipText(TOOLTIP_ALL_ATTR);
    lblF.setToolTipText(TOOLTIP_ALL_ATTR);
    panel.setToolTipText(TOOLTIP_ALL_ATTR);
    
    return panel;
    }

  
  /**
   * Eight-row, one-column grid with an 8-pixel horizontal gap; seven components fill the first
   * seven rows and the last stays empty.
   */
  private JPanel createP3 ()
    {
    JPanel panel = new JPanel();
    GridLayout gl = new GridLayout(8,1,8,0);
    panel.setLayout(gl);
    JComponent c = null;
    
    c = new JButton();
    // GridLayout still gives invisible components a cell, so these hidden buttons act as spacers
    // above Select and between Deselect and New.
    c.setVisible(false);
    panel.add(c);

    _selectButton = new JButton(">>   Select   >>");
    _selectButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    _selectButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doSelect(); } 
      });
    _selectButton.setToolTipText(" Add the attribute to the 'Selected' list ");
    panel.add(_selectButton);
    
    _deselectButton = new JButton("<<  Deselect  <<");
    _deselectButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    _deselectButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doAttributeDeselect(); } 
      });
    _deselectButton.setToolTipText(" Remove the attribute from the 'Selected' list ");
    panel.add(_deselectButton);

    c = new JButton();
    c.setVisible(false);
    panel.add(c);
    
    // These assignments set the add, edit and delete buttons that updateButtons enables and
    // disables.
    _addButton = new JButton("New...");
    _addButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    _addButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doAddAttribute(); } 
      });
    _addButton.setToolTipText(" Create a new allowed attribute ");
    panel.add(_addButton);

    _editButton = new JButton("Edit...");
    _editButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    _editButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doAttributeEdit(); } 
      });
    _editButton.setToolTipText(" Edit the allowed attribute ");
    panel.add(_editButton);
    
    _deleteButton = new JButton("Delete"); 
    _deleteButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    _deleteButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doAttributeDelete(); } 
      });
    _deleteButton.setToolTipText(" Delete the allowed attribute ");
    
    panel.add(_deleteButton);

    panel.setBorder(new BevelBorder(BevelBorder.RAISED));
    // A 64-pixel minimum width keeps the button column from collapsing when the dialog shrinks.
    panel.setMinimumSize(new Dimension(64,0));
    
    return panel;
    }


  private JPanel createP4 ()
    {
    JPanel panel = new JPanel();
    BoxLayout bl = new BoxLayout(panel,BoxLayout.Y_AXIS);
    panel.setLayout(bl);
    JLabel lblF = new JLabel("Selected Attributes");
    lblF.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    panel.add(lblF);
    _selectedAttributesList = new JList();
    _selectedAttributesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane spf = new JScrollPane(_selectedAttributesList);
    // Mouse events on the right list go to an EditPolicyDialogClosure11 built with this dialog.
    _selectedAttributesList.addMouseListener(new EditPolicyDialogClosure11(this));
    panel.add(spf);

    // Swaps in a fresh, empty model for the left list, replacing the one from createP2; this needs
    // _allAttributesList to exist, and the constructor fills this model after buildGUI returns.
    _allAttributesModel = new DefaultListModel();
    _allAttributesList.setModel(_allAttributesModel);

    _selectedAttributesModel = new DefaultListModel();
    _selectedAttributesList.setModel(_selectedAttributesModel);

    
    _selectedAttributesSelModel = _selectedAttributesList.getSelectionModel();
    _selectedAttributesSelModel.addListSelectionListener(new SharedListSelectionHandler());
 
    // put a border around the panel
    panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        
    // A preferred width of 300 with zero height lets the grid's BOTH fill decide the height.
    panel.setPreferredSize(new Dimension(300,0)); 
    
    // set the tooltips
    _selectedAttributesList.setToolTipText(TOOLTIP_SEL_ATTR);
    lblF.setToolTipText(TOOLTIP_SEL_ATTR);
    panel.setToolTipText(TOOLTIP_SEL_ATTR);
    
    return panel;
    }


  /**
   * Glue on the left pushes OK and Cancel to the right edge, with a 10-pixel rigid gap between
   * them.
   */
  private JPanel createP5 ()
    {
    JPanel panel = new JPanel();
    BoxLayout bl = new BoxLayout(panel,BoxLayout.X_AXIS);
    panel.setLayout(bl);
    // The bevel border set at the end replaces this empty border.
    panel.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));

    panel.add(Box.createHorizontalGlue());

    this._okButton = new JButton ("OK");
    _okButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doDialogOK(); } 
      });
    // Making OK the root pane's default button lets Enter in a text field trigger doDialogOK.
    this.getRootPane().setDefaultButton(_okButton);
    panel.add(_okButton);

    panel.add(Box.createRigidArea(new Dimension(10,0)));

    _cancelButton = new JButton ("Cancel");
    _cancelButton.addActionListener(new ActionListener() 
      {
      public void actionPerformed(ActionEvent event) { doDialogCancel();         } 
      });
    panel.add(_cancelButton);

    panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    
    return panel;
    }

  
  /**
      @param e mouse event on the 'all' list
      */
  final void doListAllClick (MouseEvent e)
    {
    // Checking the Select button's state makes a double-click follow the same rules as the button,
    // such as the single-valued limit.
    if (2 == e.getClickCount() && _selectButton.isEnabled()) // this is a double-click on 'all'
      doSelect();
    }

    
  final void doListSelectedClick (MouseEvent e)
    {
    // The first click of the double-click selects the row that doAttributeDeselect then removes.
    if (2 == e.getClickCount()) // this is a double-click on 'selected'
      doAttributeDeselect();
    }
 

  /**
   * The attribute dialog opens blank, and the new attribute's selected flag is false because no
   * original attribute is passed. Names are compared with equals against the left list, so "Color"
   * and "color" both count as new; on a duplicate a message is shown and nothing is added.
   */
  private void doAddAttribute()
    {
    // Dialog pops up with empty name and value fields,
    // user adjusts in the dialog (as popped up) then returns
    EditAttributeDialog d = new EditAttributeDialog (this,null);
    if (EditAttributeDialog.OK_SELECTED == d.showDlg()) 
      {
      ModelAttribute a = d.getAttribute();      
        
      // be sure attribute name is unique!!
      String name = a.getName();
		
      for(int x=0; x < _allAttributesModel.getSize(); x++) 
        {
        if(name.equals(((ModelAttribute)_allAttributesModel.elementAt(x)).getName())) 
          {
          JOptionPane.showMessageDialog(this,"That attribute already exists!");
          return;
          }
        }
      // if were here then the object is not in the list yet so add it

      _allAttributesModel.addElement(a);
      // Mirrored into the policy's attribute list so doDialogOK and the caller see it; it goes
      // only to the left list because it starts unselected.
      _modelAttributeList.add(a);
      _allAttributesList.repaint();
      _selectedAttributesList.repaint(); // just in case. . .
      updateButtons();
      }
    }
  
  
  /** Call this method when the selected attribute-in-list is being deleted from
      the list.
      <BR>
      <BR>
      doAttributeDelete
      */
  private void doAttributeDelete ()
    {
    Object[] options = {"OK","Cancel"};
    // showOptionDialog returns the index of the pressed option, so 0 means OK; Cancel gives 1 and
    // closing the prompt gives CLOSED_OPTION (-1), both treated as cancel below.
    int n = JOptionPane.showOptionDialog
      (
            this, // Dialog parent component
            "Permanently delete the attribute?",  // Message
            "Delete attribute",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[0]
      );
    
    if (0 != n)
      return;  // Cancelled
    

    // remove from 'selected' iff its there and remove from 'all'
    ModelAttribute thisAttr;
    // Entries on the right list whose compareTo against the left list's selection returns 0 are
    // removed before the attribute leaves the left list and the policy's list.
    for(int x=0; x < _selectedAttributesModel.getSize(); x++) 
      {
      thisAttr = (ModelAttribute) _allAttributesList.getSelectedValue();
      if(0 == thisAttr.compareTo((ModelAttribute) _selectedAttributesModel.elementAt(x)))
        _selectedAttributesModel.removeElementAt(x);
      }
    ModelAttribute thisAttrib = (ModelAttribute) _allAttributesList.getSelectedValue();
    
    // DefaultListModel.removeElement removes the first element equal to the argument.
    _allAttributesModel.removeElement(thisAttrib);
    _modelAttributeList.remove(thisAttrib);
    // Prints the updated attribute list to standard output.
    System.out.println ("doAttributeDelete: changed is now "+_modelAttributeList);    
    // Clearing both selections leaves no stale row pointing at the removed attribute before the
    // buttons are refreshed.
    _allAttributesList.clearSelection(); // clear the deleted attribute's selection
    _selectedAttributesList.clearSelection();
    updateButtons();
    }
  

  /**
   * Edits the left list's selected attribute. On OK the new name and value are copied into the
   * existing object rather than replacing it; since both lists hold that same instance, repainting
   * shows the new text on both sides, and its selected flag is unchanged.
   */
  private void doAttributeEdit ()
    {
    ModelAttribute update = (ModelAttribute)_allAttributesList.getSelectedValue();
       
    // Dialog pops up, name and value fields are filled in with existing values
    // user adjusts in the dialog (as popped up) then returns
    EditAttributeDialog d = new EditAttributeDialog (this,update);
    if (EditAttributeDialog.OK_SELECTED == d.showDlg()) 
      {
      ModelAttribute a = d.getAttribute();      

      // copy information about changed attribute to previous attribute
      update.setName(a.getName());
      update.setValue(a.getValue());

      _allAttributesList.repaint();
      _selectedAttributesList.repaint(); // just in case. . .      
      updateButtons();
      }
    }
  
  
  /**
   * Disposes the dialog without touching _selection, so showDlg reports cancel unless OK had
   * already succeeded.
   */
  void doWindowClosing (WindowEvent event)
    {
    dispose ();
    }
  
  
  /**
   * Validation runs in this order: at least one attribute in _modelAttributeList must have its
   * selected flag set, then the name must be non-blank after trimming. Any failure shows an error
   * and keeps the dialog open; on success the checkboxes and fields are copied into the clone,
   * with every text field trimmed except the description.
   */
  private void doDialogOK ()
    {
    // check that at least one attribute is selected
    boolean gotDemAttribuz = false;
    for (ModelAttribute a : (Iterable<ModelAttribute>) _modelAttributeList)
      {
      if (a.isSelected())
        {
        gotDemAttribuz = true;
        break;
        }
      }
    if (gotDemAttribuz == false)
      {
      JOptionPane.showMessageDialog(this,"A policy must contain at least one attribute", 
          "Invalid Policy",
          JOptionPane.ERROR_MESSAGE);
      return;
      }
    
    // validate
    if (_policyNameFld.getText().trim().length() == 0)
      {
      JOptionPane.showMessageDialog(this,"A policy must have a name", 
          "Invalid Policy",
          JOptionPane.ERROR_MESSAGE);
      return;
      }
    
    // valid, set checkboxes and return
    _policy.setInForce(_inForceCheckBox.isSelected());
    _policy.setFixedSet(_fixedSetCheckBox.isSelected());
    _policy.setSingleValued(_singleValuedCheckBox.isSelected());
    _policy.setDescription(_descriptionArea.getText());
    _policy.setName(_policyNameFld.getText().trim());
    _policy.setTargetID(_targetIdFld.getText().trim());
    _policy.setTargetName(_targetNameFld.getText().trim());
    _policy.setType(_policyTypeFld.getText().trim());
    
    // hide releases the blocked show call in showDlg, which then returns OK_SELECTED.
    _selection = OK_SELECTED;
    this.hide();   
    }
  
  
  private void doDialogCancel ()
    {
    // Form fields are not copied back, but changes already made to attributes, such as additions,
    // deletions and selected flags, remain on those objects and on _modelAttributeList.
    _selection = CANCEL_SELECTED;
    this.hide();   
    }
  
  
  /**
   * Clears the attribute's selected flag on the shared instance, so doDialogOK no longer counts
   * it, then removes it from the right list by index; the left list keeps it.
   */
  private void doAttributeDeselect()
    {  
    ModelAttribute a = (ModelAttribute)_selectedAttributesList.getSelectedValue();
    a.setSelected(false);
    
    // remove it from selectedAttributes
    _selectedAttributesModel.removeElementAt(_selectedAttributesList.getSelectedIndex());
    
    _selectedAttributesList.clearSelection();
    updateButtons();
    }
  
  
	/**
	 * The duplicate-name check runs only when the left list has a selection and the right list has
	 * none, which the selection handler normally ensures. For example, if "Color" is already on
	 * the right, nothing is added and only the buttons refresh; otherwise the same instance is
	 * flagged selected, appended to the right list and both selections are cleared.
	 */
	private void doSelect()
    {	
    boolean attributeAlreadyExists = false;

    if (_allAttributesList.isSelectionEmpty() == false && _selectedAttributesList.isSelectionEmpty())
      {
      for (int x = 0; x < _selectedAttributesModel.getSize(); x++)
        {
        if  (((ModelAttribute)_allAttributesList.getSelectedValue()).getName().equals(((ModelAttribute) this._selectedAttributesModel.elementAt(x)).getName()))
          {
          attributeAlreadyExists = true;
          }
        }
      }
    if (attributeAlreadyExists == false)
      {
      // add to selected attributes list iff not already selected (should not be)
      ModelAttribute a = (ModelAttribute) _allAttributesList.getSelectedValue();
      a.setSelected(true);
      _selectedAttributesModel.addElement(_allAttributesList.getSelectedValue());
      _allAttributesList.clearSelection();
      _selectedAttributesList.clearSelection();
    }	
    updateButtons();
  }
  
  
  /** Called after each user event to update the state of the buttons */
  private void updateButtons ()
    {
    // Add is enabled only while Fixed Set is unchecked. Select, set next, needs a left-list
    // selection and either Single-Valued unchecked or an empty right list: with Single-Valued
    // checked and one attribute already selected, Select is disabled.
    _addButton.setEnabled(!_fixedSetCheckBox.isSelected());
    
    // this is OK except when single-valued is checked and the selected set is not empty
    _selectButton.setEnabled
      (
        ! _allAttributesList.isSelectionEmpty() && 
          (
            ! _singleValuedCheckBox.isSelected() || (_singleValuedCheckBox.isSelected() && _selectedAttributesModel.isEmpty())
          )
      );
    
    // Delete and Edit act on the left list's selection and are both blocked while Fixed Set is
    // checked.
    _deleteButton.setEnabled(!_allAttributesList.isSelectionEmpty() && !_fixedSetCheckBox.isSelected());
    _editButton.setEnabled(!_allAttributesList.isSelectionEmpty() && !_fixedSetCheckBox.isSelected());
    
    // since these are either completely allowed or disallowed we dont have to worry
    // about any other constraints
    _deselectButton.setEnabled(! _selectedAttributesList.isSelectionEmpty());   
    } 


  private void print (ModelAttributeList ml)
    {
    for(ModelAttribute a: (Iterable<ModelAttribute>) ml)
      {
      System.out.println(a.getName());
      System.out.println(a.isSelected());
      }
    }
  
	
  /**
	Builds the dialog for a copy of the given policy
	*/	
  public EditPolicyDialog (Frame owner, ModelPolicy p)
    {
    // The owning Frame is passed to JDialog along with the window title.
    super (owner, "Edit Policy");
    _mainDlg = this;
    this.setModal(true);
    
    // extract properties from policy object
    _policy = (ModelPolicy) p.clone();
    // The clone's ID is set from p explicitly, so the edited copy carries the original's ID.
    _policy.setID(p.getID());
    
    // The attribute list comes from the clone, not from p, before buildGUI runs.
    _modelAttributeList = _policy.getAttributeList();
    
    // Must precede the loop below, because the list models are created inside buildGUI.
    buildGUI ();
    
    // copy contents of attribute list 
    for (ModelAttribute a : (Iterable<ModelAttribute>) _modelAttributeList)
      {      
      // Every attribute goes into the left model, and attributes whose selected flag is set also
      // go into the right model as the same instance.
      _allAttributesModel.addElement(a);
      if (a.isSelected())
        _selectedAttributesModel.addElement(a);
      }
    _allAttributesList.repaint();
    _selectedAttributesList.repaint(); // just in case. . .      
    // Buttons are set once here; the enabled state of Add, Edit and Delete then follows the
    // initial Fixed Set flag.
    updateButtons();
    
    // Replaces the size given in buildGUI with the content pane's preferred size, keeping the
    // position computed there.
    this.setSize(this.getContentPane().getPreferredSize());
    } 
  

  /**
   * Modal child dialog that collects an attribute's name and value, optionally importing an XML
   * document as the value. The caller checks showDlg against OK_SELECTED and then builds the
   * result with getAttribute.
   */
  private static class EditAttributeDialog extends JDialog
    {
    public static final int OK_SELECTED = 1;
    /**
     * _selection starts at 0, so closing the window from its frame makes showDlg return 0,
     * matching neither constant; callers compare with OK_SELECTED, so this counts as no change.
     */
    public static final int CANCEL_SELECTED = 2;
    
    private int _selection;
    
    private JDialog _thisDlg;

    private JTextField _valueFld;

    private JTextField _nameFld;

    /**
     * Holds a value object that is not plain text, either the edited attribute's original value or
     * an imported Document.
     */
    private Object _value;

    private ModelAttribute _attrib;
    
    /* returns OK_SELECTED if the user confirmed the dialog */
    public int showDlg ()
      {
      _thisDlg.show();
      return _selection;
      }
    
    
    /**
     * Example: editing an attribute whose value is Integer 5 shows "5"; leaving it keeps the
     * Integer, typing "6" yields the String "6". The comparison uses untrimmed text, so " 5"
     * counts as changed and gives the String "5". A null original shows "null", and since _value
     * is null the result is the String "null".
     */
    public ModelAttribute getAttribute ()
      {
      // create a new attribute with name and value as entered
      Object v;
      // _value is non-null after an XML import, or when editing an attribute whose value is
      // non-null. The stored object is used while the value field still shows it; text typed
      // into the field replaces it.
      if (_value == null || !_valueFld.getText().equals(_value.toString()))
        v = _valueFld.getText().trim();
      else
        v = _value;
      boolean b = false;

      // Editing keeps the original's selected flag; a new attribute, with no original, starts
      // unselected.
      if (_attrib != null)
        b = _attrib.isSelected(); // current selection status from original attribrute (if update)
      ModelAttribute a = new ModelAttribute(_nameFld.getText().trim(),v,b);
      return a;
      }
    

    static int access$2 (EditAttributeDialog dialog)
      {
      // Static accessor returning the given dialog's _selection.
      return dialog._selection;
      }
    
	  
    /**
    Builds the dialog -- showDlg() will return to the user
    if the user hits 'OK' or 'Cancel'.
    */	
    public EditAttributeDialog (EditPolicyDialog outer, ModelAttribute a)
      {
      // Owned by the policy dialog via _mainDlg, so it stays in front of that window.
      super (outer._mainDlg);
      _value = null; // unless uploading a file set value to null
      _thisDlg = this;
      _thisDlg.setTitle("Edit Attribute");
      _thisDlg.setModal(true);
      _attrib = a;
      GridBagLayout gb = new GridBagLayout();
      GridBagConstraints gc = new GridBagConstraints();
	  
      _thisDlg.getContentPane().setLayout(gb);
      JLabel lblName = new JLabel("Name");
      JLabel lblValue = new JLabel("Value");

      this._nameFld = new JTextField();
      this._valueFld = new JTextField();
      // Prefills both fields when editing; a null value is shown as the text "null".
      if (_attrib != null)
        {
        _nameFld.setText(_attrib.getName());
        _value =_attrib.getValue();
        String val = "null";
        if (_value != null)
          val = _value.toString();
        _valueFld.setText(val);
        }
      JButton _OkButton = new JButton ("OK");
      _OkButton.addActionListener(new ActionListener() 
        {
        public void actionPerformed(ActionEvent event) 
          { 
          // A blank name, after trimming, keeps the dialog open with an error; only a non-blank
          // name sets OK_SELECTED and hides it.
          if (_nameFld.getText().trim().length() == 0)   
            JOptionPane.showMessageDialog(_thisDlg,"You must enter a name for the attribute", 
                "Missing Attribute Name", 
                JOptionPane.ERROR_MESSAGE);           
          else
            {
            _selection = OK_SELECTED;
            _thisDlg.hide();
            }
          } 
        });
	    
      JButton _cancelButton = new JButton ("Cancel");
      _cancelButton.addActionListener(new ActionListener() 
        {
        // Cancel records CANCEL_SELECTED and hides the dialog, so showDlg returns.
        public void actionPerformed(ActionEvent event) { _selection = CANCEL_SELECTED; _thisDlg.hide();         } 
        });
	    
      JButton _uploadXMLButton = new JButton("Import XML file...");
      _uploadXMLButton.addActionListener(new ActionListener() 
        {
        public void actionPerformed(ActionEvent event) 
          { 
          // The typed file name goes straight to XMLFileReader.getDocumentForFile; a null result
          // shows an error and leaves both fields as they were.
          String filename = (String)JOptionPane.showInputDialog(_thisDlg,"Filename","Import XML file",JOptionPane.INFORMATION_MESSAGE);
          Document rootNode = XMLFileReader.getDocumentForFile(filename);
          if (rootNode == null)
            {
            JOptionPane.showMessageDialog(_thisDlg,"Error Reading File","Document is null",JOptionPane.ERROR_MESSAGE);         
            }
          else
            {
            // On success the name becomes "XMLContent" and the Document is kept in _value;
            // getAttribute returns that Document as long as the value field still shows its
            // toString text.
            _nameFld.setText("XMLContent");
            _value = rootNode;
            _valueFld.setText(_value.toString());
            }
          } 
        });
		
      gc.anchor=GridBagConstraints.NORTHWEST;
	    
      // The button panel uses the same GridBagLayout instance as the content pane; setConstraints
      // stores constraints per component, so OK and Cancel get their own positions in it.
      JPanel p1 = new JPanel(gb);
      gc.insets = new Insets(5,0,5,5);
      gb.setConstraints(_OkButton,gc);
      p1.add(_OkButton);
	    
      gc.gridx=1;
      gc.insets = new Insets(5,5,5,0);
	    /* place cancel button to the right of OK */
      gb.setConstraints(_cancelButton,gc);
      p1.add(_cancelButton);
	    
      gc.gridx=0;
      gc.gridy=0;
      gc.insets = new Insets(13,13,5,5);
      gb.setConstraints(lblName,gc);
      _thisDlg.getContentPane().add(lblName);
	    
      gc.gridy=1;
      gc.insets = new Insets(5,13,5,5);
      gb.setConstraints(lblValue,gc);
      _thisDlg.getContentPane().add(lblValue);
	    
      gc.gridy=0;
      gc.gridx=1;
      gc.fill=GridBagConstraints.HORIZONTAL;
      gc.weightx=1.0;
      gc.insets = new Insets(13,5,5,5);
      gb.setConstraints(_nameFld,gc);
      _thisDlg.getContentPane().add(_nameFld);
	    
      gc.gridy=1;
      gc.insets = new Insets(5,5,5,5);
      gb.setConstraints(_valueFld,gc);
      _thisDlg.getContentPane().add(_valueFld);
	    
      gc.gridx=2;
      gc.fill=GridBagConstraints.NONE;
      gc.weightx=0.0;
      gc.insets = new Insets(5,5,5,13);
      gb.setConstraints(_uploadXMLButton,gc);
      _thisDlg.getContentPane().add(_uploadXMLButton);
      
      // The button panel sits on row 2 under the name and value columns, spanning two cells and
      // anchored to the lower right.
      gc.gridx=1;
      gc.gridy=2;
      gc.insets = new Insets(5,5,13,13);
      gc.anchor=GridBagConstraints.SOUTHEAST;
      gc.gridwidth=2;
      gb.setConstraints(p1,gc);
      _thisDlg.getContentPane().add(p1);
	    
      // Fixed 300x150 size; the next call passes the dialog's current location back unchanged.
      _thisDlg.setSize(300,150);
      _thisDlg.setLocation(_thisDlg.getLocation());
      }
    } // EditAttributeDialog
  
    
  // This listener synchronizes selection between the 'all' and 'selected' attribute lists.
  // If one list is selected, the other must lose its selection, and vice-versa

  class SharedListSelectionHandler implements ListSelectionListener 
    {
    /**
     * Each list has its own handler instance, and the event source identifies which list changed.
     * Clearing the other list fires that list's handler, which then sees only one selection and
     * clears nothing more. Buttons are refreshed here only for events whose valueIsAdjusting flag
     * is true; the action handlers call updateButtons themselves.
     */
    public void valueChanged(ListSelectionEvent e) 
      { 
      ListSelectionModel lsm = (ListSelectionModel)e.getSource();
      if (lsm == _allAttributesSelModel)
        {
        // if both lists have a selection, clear the selected-attributes list
        if (_selectedAttributesList.isSelectionEmpty() == false && 
                _allAttributesList.isSelectionEmpty() == false)
          _selectedAttributesList.clearSelection();
        
        if (e.getValueIsAdjusting()) 
          updateButtons();
        } 
      else if (lsm == _selectedAttributesSelModel) 
        {
        // if both lists have a selection, clear the all-attributes list
        if (_allAttributesList.isSelectionEmpty() == false && 
                _selectedAttributesList.isSelectionEmpty() == false)
          _allAttributesList.clearSelection();
        
        // Same refresh rule as for the left list: only adjusting events update the buttons here.
        if (e.getValueIsAdjusting()) 
          updateButtons();
        }
      }
    }
  
  
  } // EditPolicyDialog
