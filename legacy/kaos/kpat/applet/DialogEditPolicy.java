/*
 * Implements a modal Swing dialog for editing one policy: its name, type and target, its in-force,
 * single-valued and fixed-set flags, its description, and which of its allowed attributes are
 * 'selected'. The constructor stores the policy and its table row, builds five panels, clones the
 * policy's attribute list into a working copy, and fills the widgets with updateDisplay before
 * showing the dialog. Button, checkbox and double-click handlers change only the working list, the
 * list models and the three boolean flags, and each ends in updateButtons, which enables buttons
 * from the current list selection. OK checks that at least one attribute is selected, writes the
 * fields and the working list back to the policy, marks the data dirty, updates the table row and
 * disposes. Cancel disposes without writing to the policy.
 */
package KAoS.KPAT.applet;

import KAoS.KPAT.models.ModelAttribute;
import KAoS.KPAT.models.ModelAttributeList;
import KAoS.KPAT.models.ModelPolicy;

import SAFE.Util.XMLFileReader;

import java.awt.Component;
import java.awt.Container;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.TreeSet;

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
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;

public class DialogEditPolicy extends javax.swing.JDialog
{

   /**
    * Used only for the starting bounds in buildGUI; the constructor later resizes the dialog to
    * the content pane's preferred size.
    */
   private static final int INITIAL_WINDOW_WIDTH  = 600;
   private static final int INITIAL_WINDOW_HEIGHT = 320;

   /**
    * Adds to the starting height in buildGUI and sets the button height in the
    * createP2_NOT_WORKING panel.
    */
   private static final int BUTTON_HEIGHT = 18;

   private static Font     DISPLAY_FONT   = new Font ("Monospaced", 12, 0);

   /**
    * Tooltips shared by the list, its label and its panel, so hovering anywhere in the panel shows
    * the same text.
    */
   private static String TOOLTIP_ALL_ATTR = " The set of all attributes this policy can have ";
   private static String TOOLTIP_SEL_ATTR = " The set of attributes this policy currently has ";

   /**
    * Written only by createP2_NOT_WORKING, as the panel's preferred width before its preferred
    * size is forced to 300.
    */
   private int panel2Width_;

   private JButton buttonOK_;
   private JButton buttonCancel_;
   private JButton buttonSelect_;
   private JButton buttonDeselect_;
   private JButton buttonAdd_;
   private JButton buttonDelete_;
   private JButton buttonEdit_;

   private JLabel  labelPolicyName_;
   private JLabel  labelHighestInForce_;
   private JCheckBox checkInForce_;
   private JCheckBox checkSingleValued_;
   private JCheckBox checkFixedSet_;

   private JList jListAllAttributes_;
   private JList jListSelectedAttributes_;
   private JTextField _policyNameFld,
					  _policyTypeFld,
					  _targetIDFld,
					  _targetNameFld;

   /**
    * The policy's own attribute list. It is left alone until doDialogOK clears it and refills it
    * from attribListChanged_.
    */
   private ModelAttributeList attribListOriginal_;
   /**
    * Working clone of attribListOriginal_ that add and delete change. updateDisplay puts its
    * elements into both list models, so the lists and this collection share the same
    * ModelAttribute objects.
    */
   private ModelAttributeList attribListChanged_;


   private ListSelectionModel    selectionModelAllAttribs_;
   private ListSelectionModel    selectionModelSelectedAttribs_;


   private DefaultListModel      listModelAllAttributes_;
   private DefaultListModel      listModelSelectedAttributes_;

   private JTextArea jTextDescription_;
   private JScrollPane jScrollDescription_;

   /**
    * Mirror the three checkboxes. They are set from the policy by updateDisplay, changed by the
    * item listeners and copied back to the policy only in doDialogOK.
    */
   private boolean isInForce_;
   private boolean isFixedSet_;
   private boolean isSingleValued_;

	
   /**
    * Table whose row selectedRow_ updateTable rewrites after OK; it may be null, in which case no
    * row is touched.
    */
   private JTable     tableAttributesRef_;
   private ModelPolicy  currentPolicyRef_;
   private int        selectedRow_;
   /**
    * When not null, doDialogOK sets its dirty flag after writing the policy.
    */
   private iAppletDataStatus appletDataStatus_ = null;
   /**
    * Decides whether the Cancel button is enabled. The constructor sets it before buildGUI runs,
    * because createP5 reads it when building the button.
    */
   private boolean          allowCancel_;

/**
 * Builds a dialog with the custom GUI layout
 */
	private void buildGUI ()
{
	// how big to make the window?
   Dimension thisDlgSize = Toolkit.getDefaultToolkit().getScreenSize();
   // Centers the dialog horizontally and places it a quarter of the way down. On a 1280x1024
   // screen that gives x = (1280-600)/2 = 340, y = (1024-320)/4 = 176, and a height of 320+18+6 =
   // 344. Only the position lasts, since the constructor later calls setSize.
   this.setBounds((thisDlgSize.width-INITIAL_WINDOW_WIDTH)/2,
                  (thisDlgSize.height-INITIAL_WINDOW_HEIGHT)/4,
                  INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT + BUTTON_HEIGHT + 6);

   GridBagLayout gb = new GridBagLayout();

   getContentPane().setLayout(gb);

   JPanel panel  = null;
   // One constraints object is reused for all five panels, so every panel inherits ipadx 16 and
   // ipady 4 and each block has to reset every other field it relies on.
   GridBagConstraints gbc = new GridBagConstraints();
   gbc.ipadx = 16;
   gbc.ipady = 4;

   // Panel 1 spans the full width in rows 0 and 1. Its low weighty of 0.2 leaves most extra height
   // to the three list panels in row 2.
   panel = createP1();
   gbc.fill = GridBagConstraints.BOTH;
   gbc.gridx = 0;
   gbc.gridy = 0;
   gbc.weightx = 1.0;
   gbc.weighty = 0.2;
   gbc.gridwidth = GridBagConstraints.REMAINDER;
   gbc.gridheight =2;
   gb.setConstraints(panel, gbc);
   getContentPane().add(panel);

   // Panels 2, 3 and 4 share row 2 in columns 0 to 2, with x weights 0.4, 0.2 and 0.4, so the two
   // lists widen equally and the button column widens less. These must be created in this order:
   // createP4 sets the model of the list made in createP2, and createP3 creates the buttons that
   // updateButtons enables.
   panel = createP2();
   gbc.fill = GridBagConstraints.BOTH;
   gbc.gridx = 0;
   gbc.gridy = 2;
   gbc.weightx = 0.4;
   gbc.weighty = 1;
   gbc.gridwidth = 1;
   gbc.gridheight =1;
   gb.setConstraints(panel,gbc);
   getContentPane().add(panel);

   panel = createP3();
   gbc.fill = GridBagConstraints.BOTH;
   gbc.gridx = 1;
   gbc.gridy = 2;
   gbc.weightx = 0.2;
   gbc.weighty = 1;
   gbc.gridwidth = 1;
   gbc.gridheight =1;
   gb.setConstraints(panel,gbc);
   getContentPane().add(panel);

   panel = createP4();
   gbc.fill = GridBagConstraints.BOTH;
   gbc.gridx = 2;
   gbc.gridy = 2;
   gbc.weightx = 0.4;
   gbc.weighty = 1;
   gbc.gridwidth = 1;
   gbc.gridheight = 1;
   gb.setConstraints(panel,gbc);
   getContentPane().add(panel);

   // The command bar fills horizontally only and has weighty 0, so it keeps its height when the
   // dialog grows.
   panel =createP5();
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gbc.gridx = 0;
   gbc.gridy = 3;
   gbc.weightx = 1.0;
   gbc.weighty = 0;
   gbc.gridwidth = GridBagConstraints.REMAINDER;
   gbc.gridheight = 2;
   gb.setConstraints(panel,gbc);
   getContentPane().add(panel);
}

/**
 * Creates Panel 1 of the layout
 */
private JPanel createP1()
{
   JPanel panel = null;

   panel = new JPanel();

   GridBagLayout gb = new GridBagLayout();
   panel.setLayout(gb);


   // The constraints object is changed step by step and never reset, so each component inherits
   // insets, fill, weights and grid span from the one added before it unless a field is set again.
   // Column 0 holds labels, column 1 the name and type fields and the scope, columns 2 and 3 the
   // IDs, and columns 4 and 5 the subject and target names.
   GridBagConstraints gbc = new GridBagConstraints();
   gbc.anchor = GridBagConstraints.NORTHWEST;

   // ==================================
   // label 1: "Policy Name"
   JLabel l1 = new JLabel("Policy Name");
   gbc.gridx = 0;
   gbc.gridy = 0;
   gbc.weightx = 0.0;
   gbc.weighty = 0.0;
   gbc.gridwidth = 1;
   gbc.gridheight = 1;
   gbc.insets = new Insets(13,13,5,5); //java.awt.Insets(Top,Left,Bottom,Right)
   gb.setConstraints(l1,gbc);
   panel.add(l1);

   // ==================================
   // label 2: scope
   JLabel l2 = new JLabel("Policy Scope");
   // Only the insets and row change here; weights, spans and the anchor carry over from the first
   // label.
   gbc.insets = new Insets(5,13,5,5);
   gbc.gridy = 1;
   gb.setConstraints(l2,gbc);
   panel.add(l2);

   // ==================================
   // label 3: type
   JLabel l3 = new JLabel("Policy Type");
   gbc.gridy = 2;
   gb.setConstraints(l3,gbc);
   panel.add(l3);

   // ==================================
   // field 1: name
   _policyNameFld =
      new JTextField(currentPolicyRef_.getName());
   // The editable name field takes weight 1 and horizontal fill. The scope label and type field
   // below it inherit both values.
   gbc.gridx = 1;
   gbc.gridy = 0;
   gbc.weightx = 1;
   gbc.insets = new Insets(13,5,5,5);
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gb.setConstraints(_policyNameFld,gbc);
   panel.add(_policyNameFld);

   // ==================================
   // field 2: scope
   JLabel f2 =
      new JLabel(currentPolicyRef_.getScope());
   gbc.gridy = 1;
   gbc.insets = new Insets(5,5,5,5);
   gb.setConstraints(f2,gbc);
   panel.add(f2);

   // ==================================
   // field 3: type
   _policyTypeFld =
      new JTextField(currentPolicyRef_.getType());
   gbc.gridy = 2;
   gb.setConstraints(_policyTypeFld,gbc);
   panel.add(_policyTypeFld);

   // ==================================
   // label 4: "PolicyID"
   JLabel l4 = new JLabel("PolicyID");
   // Fill and weight are reset to NONE and 0 so the ID labels in column 2 keep their natural
   // width.
   gbc.fill = GridBagConstraints.NONE;
   gbc.gridx = 2;
   gbc.gridy = 0;
   gbc.weightx = 0.0;
   gbc.insets = new Insets(13,5,5,5);
   gb.setConstraints(l4,gbc);
   panel.add(l4);

   // ==================================
   // label 5: "Subject ID"
   JLabel l5 = new JLabel("Subject ID");
   gbc.gridy = 1;
   gbc.insets = new Insets(5,5,5,5);
   gb.setConstraints(l5,gbc);
   panel.add(l5);

   // ==================================
   // label 6: "Target ID"
   JLabel l6 = new JLabel("Target ID");
   gbc.gridy = 2;
   gb.setConstraints(l6,gbc);
   panel.add(l6);

   // ==================================
   // label 7: ID text
   JLabel f7 =
      new JLabel(currentPolicyRef_.getID());
   // The policy ID spans two columns because nothing occupies column 4 of row 0. The next
   // component sets the span back to 1 so the subject-name label can sit in column 4.
   gbc.gridwidth = 2;
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gbc.gridx = 3;
   gbc.gridy = 0;
   gbc.weightx = 1;
   gbc.insets = new Insets(13,5,5,5);
   gb.setConstraints(f7,gbc);
   panel.add(f7);

   // ==================================
   // label 8: subject ID
   JLabel f8 =
      new JLabel(currentPolicyRef_.getSubjectID());
   gbc.gridwidth = 1;
   gbc.gridy = 1;
   gbc.insets = new Insets(5,5,5,5);
   gb.setConstraints(f8,gbc);
   panel.add(f8);

   // ==================================
   // field 9: target ID
   _targetIDFld =
      new JTextField(currentPolicyRef_.getTargetID());
   gbc.gridy = 2;
   gb.setConstraints(_targetIDFld,gbc);
   panel.add(_targetIDFld);

   // ==================================
   // label 10: "Subject Name"
   JLabel l10 = new JLabel("Subject Name");
   gbc.gridx = 4;
   gbc.gridy = 1;
   gbc.weightx = 0.0;
   gbc.fill = GridBagConstraints.NONE;
   gb.setConstraints(l10,gbc);
   panel.add(l10);

   // ==================================
   // label 12: "Target Name"
   JLabel l12 = new JLabel("Target Name");
   gbc.gridy = 2;
   gb.setConstraints(l12,gbc);
   panel.add(l12);

   // ==================================
   // label 11: subject name
   JLabel f11 =
      new JLabel(currentPolicyRef_.getSubjectName());
   gbc.gridx = 5;
   gbc.gridy = 1;
   gbc.weightx = 1;
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gb.setConstraints(f11,gbc);
   panel.add(f11);

   // ==================================
   // field 13: targetName text
   _targetNameFld =
      new JTextField(currentPolicyRef_.getTargetName());
   gbc.gridy = 2;
   gb.setConstraints(_targetNameFld,gbc);
   panel.add(_targetNameFld);

   // label: highest in-force
   gbc.ipadx = 32;
   // From here on ipadx is 32 and ipady 0 for every later component in this panel. The label spans
   // the whole row at row 5; no text is set on it here.
   gbc.ipady = 0;
   this.labelHighestInForce_ = new JLabel();
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gbc.gridx = 0;
   gbc.gridy = 5;
   gbc.weightx = 1;
   gbc.weighty = 1;
   gbc.gridwidth = GridBagConstraints.REMAINDER;
   gbc.gridheight = 1;
   gbc.insets = new Insets(0,8,0,0);
   gb.setConstraints(this.labelHighestInForce_,gbc);
   panel.add(this.labelHighestInForce_);

   // checkbox 1: In-force?
   this.checkInForce_ = new JCheckBox("In force");
   this.checkInForce_.setToolTipText(" Is the policy currently being applied? ");
   // Item listeners forward to the setCheck handlers. Those handlers also run when updateDisplay
   // calls setSelected and the state actually changes, not only when the user clicks.
   this.checkInForce_.addItemListener(
      new ItemListener()
	  {
		public void itemStateChanged(ItemEvent evt)
		{
		   DialogEditPolicy.this.setCheckInForceState(evt);
		}
        });

   // checkbox 2: single-valued
   this.checkSingleValued_ = new JCheckBox("Single-Valued");
   this.checkSingleValued_.setToolTipText(" There can only be one 'single-valued' attribute selected at a time ");
   this.checkSingleValued_.addItemListener(
      new ItemListener()
	  {
		public void itemStateChanged(ItemEvent evt)
		{
		   DialogEditPolicy.this.setCheckSingleValued(evt);
		}
        });

   // checkbox 3: Fixed Set
   this.checkFixedSet_ = new JCheckBox("Fixed Set");
   this.checkFixedSet_.setToolTipText(" A 'fixed set' of allowed attributes cannot be changed ");
   this.checkFixedSet_.addItemListener(
      new ItemListener()
	  {
		public void itemStateChanged(ItemEvent evt)
		{
		   DialogEditPolicy.this.setCheckFixedSetState(evt);
		}

	  });

   // The three checkboxes sit in columns 0 to 2 of row 6, each with equal weight.
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gbc.gridy = 6;
   gbc.weightx = 1;
   gbc.weighty = 1;
   gbc.gridwidth = 1;
   gbc.gridheight = 1;

   gbc.gridx = 0;
   gb.setConstraints(this.checkInForce_,gbc);
   panel.add(this.checkInForce_);
   gbc.gridx = 1;
   gb.setConstraints(this.checkSingleValued_,gbc);
   panel.add(this.checkSingleValued_);
   gbc.gridx = 2;
   gb.setConstraints(this.checkFixedSet_,gbc);
   panel.add(this.checkFixedSet_);

   // a dummy label so extra width ends up in a column
   // on to the right of all the checkboxes
   JLabel lFiller = new JLabel();
   gbc.gridx = 3;
   gbc.gridy = 6;
   gbc.weightx = .1;
   gbc.weighty = .1;
   gbc.gridwidth = 1;
   gbc.gridheight = 1;
   gb.setConstraints(lFiller,gbc);
   panel.add(lFiller);

   // Description:
   JLabel lDescription = new JLabel("Description:");
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gbc.gridx = 0;
   gbc.gridy = 7;
   gbc.weightx = 1;
   gbc.weighty = 1;
   gbc.gridwidth = GridBagConstraints.REMAINDER;
   gbc.gridheight = 1;
   gb.setConstraints(lDescription,gbc);
   panel.add(lDescription);

   // Description box
   jTextDescription_ = new JTextArea();
   // The vertical scrollbar is always shown and the horizontal one never.
   jScrollDescription_ = new JScrollPane(jTextDescription_,
                                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
   
   // A weighty of 10 against 1 for the rows above gives most of this panel's extra height to the
   // description box. The 16-pixel side insets indent it from the edges.
   gbc.fill = GridBagConstraints.BOTH;
   gbc.gridx = 0;
   gbc.gridy = 8;
   gbc.weightx = 1;
   gbc.weighty = 10;
   gbc.gridwidth = GridBagConstraints.REMAINDER;
   gbc.gridheight = 3;
   gbc.insets = new Insets(0,16,0,16);
   gb.setConstraints(this.jScrollDescription_,gbc);
   panel.add(this.jScrollDescription_);

   return panel;
}

// Panel 2 contains the fixed list of allowed attributes for the policy.
private JPanel createP2()
{
   // A vertical BoxLayout stacks the centered title over the scrolling list.
   JPanel panel = new JPanel();

   BoxLayout box = new BoxLayout(panel, BoxLayout.Y_AXIS);
   panel.setLayout(box);

   JComponent label = new JLabel("Allowed Attributes");
   label.setAlignmentX(JComponent.CENTER_ALIGNMENT);
   panel.add(label);

   // Single selection is required, because doSelect, doAttributeEdit and doAttributeDelete all act
   // on getSelectedValue alone.
   jListAllAttributes_ = new JList();
   jListAllAttributes_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   JScrollPane listScrollPane = new javax.swing.JScrollPane(jListAllAttributes_);
   panel.add(listScrollPane);

   // A double-click goes to doListAllClick, which may move the attribute into the selected list.
   jListAllAttributes_.addMouseListener(new MouseInputAdapter()
         {
            
            public void mouseClicked(MouseEvent e) 
            {
               doListAllClick(e);
            }
            
         });

   // createP4 replaces this model with a new one later, so the list ends up showing the model from
   // createP4, and listModelAllAttributes_ refers to that one.
   listModelAllAttributes_ = new DefaultListModel();
   jListAllAttributes_.setModel(listModelAllAttributes_);

   // The selection model is kept so SharedListSelectionHandler can tell which list fired by
   // comparing the event source against these fields.
   selectionModelAllAttribs_ = jListAllAttributes_.getSelectionModel();
   selectionModelAllAttribs_.addListSelectionListener(new SharedListSelectionHandler());

   panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

   jListAllAttributes_.setToolTipText(TOOLTIP_ALL_ATTR);
   label.setToolTipText(TOOLTIP_ALL_ATTR);
   panel.setToolTipText(TOOLTIP_ALL_ATTR);

   return panel;
}

// Variant of panel 2 with the list of allowed attributes
// and buttons to add, delete or edit them.
private JPanel createP2_NOT_WORKING()
{
   // Builds the same list as createP2, plus its own '+', '-' and 'Edit' buttons. Those buttons are
   // assigned to the same fields that createP3 also assigns.
   JPanel panel = new JPanel();

   BoxLayout box = new BoxLayout(panel, BoxLayout.Y_AXIS);
   panel.setLayout(box);

   JComponent label = new JLabel("Allowed Attributes");
   label.setAlignmentX(JComponent.CENTER_ALIGNMENT);
   panel.add(label);

   jListAllAttributes_ = new JList();
   jListAllAttributes_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   JScrollPane listScrollPane = new javax.swing.JScrollPane(jListAllAttributes_);
   panel.add(listScrollPane);

   jListAllAttributes_.addMouseListener(new MouseInputAdapter()
         {
            
            public void mouseClicked(MouseEvent e) 
            {
               doListAllClick(e);
            }
            
         });

   listModelAllAttributes_ = new DefaultListModel();
   jListAllAttributes_.setModel(listModelAllAttributes_);

   selectionModelAllAttribs_ = jListAllAttributes_.getSelectionModel();
   selectionModelAllAttribs_.addListSelectionListener(new SharedListSelectionHandler());

   JPanel buttonPanel = new JPanel();
   Container boxButtons = Box.createHorizontalBox();

   // Each button gets a preferred size of 48 by BUTTON_HEIGHT, which is 18.
   Dimension d = new Dimension(48, BUTTON_HEIGHT);

   buttonAdd_ = new JButton("+");
   buttonAdd_.setToolTipText(" Add an attribute ");
   buttonAdd_.setPreferredSize(d);
   buttonAdd_.addActionListener(
      new ActionListener()
  	  {
		public void actionPerformed(ActionEvent evt)
		{
		   DialogEditPolicy.this.doAddAttribute();
		}
	  });
   boxButtons.add(buttonAdd_);
   Box.createHorizontalGlue();

   buttonDelete_ = new JButton("-");
   buttonDelete_.setToolTipText(" Delete the selected attribute ");
   buttonDelete_.setPreferredSize(d);
   buttonDelete_.addActionListener(
      new ActionListener()
  	  {
		public void actionPerformed(ActionEvent evt)
		{
		   DialogEditPolicy.this.doAttributeDelete();
		}
	  });
   boxButtons.add(buttonDelete_);
   Box.createHorizontalGlue();

   buttonEdit_ = new JButton("Edit");
   buttonEdit_.setToolTipText(" Edit the selected attribute ");
   buttonEdit_.setPreferredSize(d);
   buttonEdit_.addActionListener(
      new ActionListener()
  	  {
		public void actionPerformed(ActionEvent evt)
		{
		   DialogEditPolicy.this.doAttributeEdit();
		}
	  });
   boxButtons.add(buttonEdit_);

   buttonPanel.add(boxButtons);
   buttonPanel.setPreferredSize(new Dimension(300,BUTTON_HEIGHT*2));
   panel.add(buttonPanel);

   panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

   // The width is recorded before the preferred size is forced to 300 by 0. A height of 0 leaves
   // the vertical size to the layout's weights.
   this.panel2Width_ = panel.getPreferredSize().width;
   panel.setPreferredSize(new Dimension(300,0));

   jListAllAttributes_.setToolTipText(TOOLTIP_ALL_ATTR);
   label.setToolTipText(TOOLTIP_ALL_ATTR);
   panel.setToolTipText(TOOLTIP_ALL_ATTR);

   return panel;
}
    final void doListAllClick(MouseEvent event)
    {
        // A single click only changes the selection; only a click count of 2 acts.
        if (event.getClickCount() == 2)
		{
		   // In single-valued mode a double-click adds only when the selected list is empty. For
		   // example, with one attribute already selected, the double-click does nothing.
		   if((!isSingleValued_) || listModelSelectedAttributes_.getSize() <=0 ) 
		   {
	           doSelect();
		   }
	    }
	}
    final void doListSelectedClick(MouseEvent event)
	{
	   // A double-click in the selected list removes the clicked attribute from that list through
	   // doAttributeDeselect.
	   if (event.getClickCount() == 2)
	   {
	      doAttributeDeselect();
	   }
	}

private void doAddAttribute()
{
	// A null attribute opens the editor with empty fields. showDlg blocks until OK or Cancel hides
	// the modal editor.
	EditAttributeDialog dialog = new EditAttributeDialog(this, null);
	int result = dialog.showDlg();

	if (result == EditAttributeDialog.OK_SELECTED)
	{
		ModelAttribute newAttrib = dialog.getAttribute();
		String newName = newAttrib.getName();
		// Names are compared exactly, after the trim done in getAttribute, against every allowed
		// attribute. If the name exists, the message is shown and nothing is added.
		for (int i = 0; i<this.listModelAllAttributes_.getSize(); i++)
		{
			if (newName.equals(((ModelAttribute)this.listModelAllAttributes_.elementAt(i)).getName() ))
			{
				JOptionPane.showMessageDialog(this, "That attribute already exists!");
				return;
			}
		}
		// The new attribute goes into both the visible model and the working list, with its
		// selected flag false. It stays out of the policy until OK.
		this.listModelAllAttributes_.addElement(newAttrib);
		this.attribListChanged_.add(newAttrib);

	   	jListAllAttributes_.repaint();
	   	jListSelectedAttributes_.repaint();

	   	updateButtons();
	} // if didn't press cancel
}

	private void doAttributeDelete()
    {
		Object[] options = { "OK", "Cancel"	};

		// Option index 0 is "OK". The Cancel button and closing the box both give values other
		// than 0, so any answer but OK leaves everything unchanged.
		int answer = JOptionPane.showOptionDialog(this,
												  "Permanently delete the attribute?",
												  "Delete attribute",
												  JOptionPane.OK_CANCEL_OPTION,
												  JOptionPane.WARNING_MESSAGE,
												  null,
												  options,
												  options[0]);
		if (answer != 0) return;

		// Any entry in the selected list that compareTo reports as equal to the highlighted
		// allowed attribute is removed from the selected list first.
		for(int i = 0; i < this.listModelSelectedAttributes_.getSize(); i++)
		{
		   	if(( (ModelAttribute)this.jListAllAttributes_.getSelectedValue()).compareTo( (ModelAttribute)this.listModelSelectedAttributes_.elementAt(i))== 0)
			{
				this.listModelSelectedAttributes_.removeElementAt(i);
			}

		}
		// The same object is then removed from the allowed model and from the working list.
		// Clearing both selections afterwards leaves updateButtons in its no-selection state.
		ModelAttribute selected = (ModelAttribute)this.jListAllAttributes_.getSelectedValue();
 	 	this.listModelAllAttributes_.removeElement(selected);
		this.attribListChanged_.remove(selected);
		System.out.println("doAttributeDelete: changed is now " + attribListChanged_);
		jListAllAttributes_.clearSelection();
		jListSelectedAttributes_.clearSelection();
		updateButtons();
	}

	private void doAttributeEdit()
    {
        // updateButtons enables Edit only while an allowed attribute is highlighted, which
        // supplies this value.
        ModelAttribute selectedAttribute = (ModelAttribute)this.jListAllAttributes_.getSelectedValue();
		EditAttributeDialog dialog = new
			EditAttributeDialog(this, selectedAttribute);
		int result = dialog.showDlg();
		if (result == EditAttributeDialog.OK_SELECTED)
		{
			ModelAttribute newAttrib = dialog.getAttribute();
			// The existing object is changed in place rather than replaced. It is the same object
			// held by both list models and the working list, so the new name and value show in
			// both lists after the repaints, and the selected flag stays as it was.
			selectedAttribute.setName(newAttrib.getName());
			selectedAttribute.setValue(newAttrib.getValue());

		   	jListAllAttributes_.repaint();
		   	jListSelectedAttributes_.repaint();

		   	updateButtons();
		 }
	}

   /**
    * Small modal editor for an attribute's name and value, with an option to load an XML document
    * as the value. The owner passes null for a new attribute or the attribute being edited, calls
    * showDlg, and calls getAttribute only after OK_SELECTED is returned.
    */
   private static class EditAttributeDialog extends javax.swing.JDialog
   {
	public static final int OK_SELECTED = 1;
	public static final int CANCEL_SELECTED = 2;

	/**
	 * Starts at 0. If the window is closed without OK or Cancel, showDlg returns 0, which callers
	 * treat the same as Cancel.
	 */
	private int _selection;

	private JDialog _thisDlg;
	private JTextField _valueFld,
					   _nameFld;

	/**
	 * Holds the current value as an object that need not be a String, such as an imported
	 * Document, so getAttribute can return it unchanged when the text has not been edited.
	 */
	private Object _value;
	private ModelAttribute _attrib;

	public int showDlg()
	{
		// show on a modal dialog blocks until one of the button handlers hides it, so _selection
		// has been set by the time it is returned.
		_thisDlg.show();
		return _selection;
	}

	/**
	 * Builds a fresh attribute from the fields. A value object kept from an existing attribute or
	 * loaded from XML is used while the value text still shows it; edited text replaces it.
	 * The selected flag is carried over from the attribute being edited, or false
	 * for a new one.
	 */
	public ModelAttribute getAttribute()
	{
		// The untrimmed text is compared with the stored value's toString. For example, an Integer
		// 5 shown as "5" is returned as the Integer itself, while text changed to "6" yields the
		// String "6". With no stored value, the trimmed text is always used.
		Object value = null;
		if (_value == null || !_valueFld.getText().equals(_value.toString()))
			value = _valueFld.getText().trim();
		else
			value = _value;

		// Only the selected flag is carried over from the edited attribute; name and value come
		// from the fields.
		boolean selected = false;

		if (_attrib != null)
			selected = _attrib.isSelected();

		return new ModelAttribute(_nameFld.getText().trim(), value, selected);
	}

	public EditAttributeDialog(DialogEditPolicy owner, ModelAttribute attrib)
	{
		// The outer dialog's _mainDlg is the owner and also sets the position, so the outer
		// constructor must have assigned it before this runs.
		super(owner._mainDlg);
		_value = null;
		_thisDlg = this;

		_thisDlg.setTitle("Edit Attribute");
		_thisDlg.setModal(true);

		_attrib = attrib;

		// declare layout managers
		GridBagLayout       gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		_thisDlg.getContentPane().setLayout(gb);

		// labels
		JLabel nameLabel = new JLabel("Name"),
			   valueLabel = new JLabel("Value");

		// fields
		_nameFld = new JTextField();
		_valueFld = new JTextField();

		// set text of fields for editing an existing attribute
		if (_attrib != null)
		{
			_nameFld.setText(_attrib.getName());

			// keep the existing value object, which need not be a string
			_value = _attrib.getValue();
			// A null value is displayed as the text "null". Because _value stays null,
			// getAttribute then returns that text as the value unless it is edited.
			String valueString = "null";
			if (_value != null)
				valueString = _value.toString();
			_valueFld.setText(valueString);
		}

		// buttons
		JButton okBtn = new JButton("OK"),
				cancelBtn = new JButton("Cancel"),
				xmlButton = new JButton("Import XML file");

		// ok button
		okBtn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// A name that is blank after trimming keeps the dialog open with an error
					// message. Otherwise OK_SELECTED is recorded and the dialog is hidden, which
					// releases showDlg.
					if (EditAttributeDialog.this._nameFld.getText().trim().length() == 0)
					{
						JOptionPane.showMessageDialog(EditAttributeDialog.this._thisDlg, "You must enter a name for the attribute",
												  "Missing Attribute Name", JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						EditAttributeDialog.this._selection = EditAttributeDialog.OK_SELECTED;
						EditAttributeDialog.this._thisDlg.hide();
					}
				}
			});
		cancelBtn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					EditAttributeDialog.this._selection = EditAttributeDialog.CANCEL_SELECTED;
					EditAttributeDialog.this._thisDlg.hide();
				}
			});

		xmlButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// The typed filename is handed to XMLFileReader. A null document gets an error
					// message, and the fields are left unchanged.
					String xmlPath = JOptionPane.showInputDialog(EditAttributeDialog.this._thisDlg, "Filename", "Import XML file",
																 JOptionPane.INFORMATION_MESSAGE);
					Document xmlDoc = XMLFileReader.getDocumentForFile(xmlPath);

					if (xmlDoc == null)
						JOptionPane.showMessageDialog(EditAttributeDialog.this._thisDlg, "Error Reading File",
												  "Document is null", JOptionPane.ERROR_MESSAGE);
					else
					{
						// set values
						EditAttributeDialog.this._nameFld.setText("XMLContent");
						// The parsed Document becomes the value object and the field shows its
						// toString. That keeps getAttribute returning the Document as long as the
						// field text is not edited.
						EditAttributeDialog.this._value = xmlDoc;
						EditAttributeDialog.this._valueFld.setText(EditAttributeDialog.this._value.toString());
					}
				}
			});

		JPanel p = new JPanel();
		p.setLayout(gb);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(5, 0, 5, 5);
		gb.setConstraints(okBtn, gbc);
		p.add(okBtn);

		gbc.gridx = 1;
		gbc.insets = new Insets(5, 5, 5, 0);
		gb.setConstraints(cancelBtn, gbc);
		p.add(cancelBtn);

		// add labels
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(13, 13, 5, 5);
		gb.setConstraints(nameLabel, gbc);
		_thisDlg.getContentPane().add(nameLabel);

		gbc.gridy = 1;
		gbc.insets = new Insets(5, 13, 5, 5);
		gb.setConstraints(valueLabel, gbc);
		_thisDlg.getContentPane().add(valueLabel);

		// add fields
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.insets = new Insets(13, 5, 5, 5);
		gb.setConstraints(_nameFld, gbc);
		_thisDlg.getContentPane().add(_nameFld);

		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gb.setConstraints(_valueFld, gbc);
		_thisDlg.getContentPane().add(_valueFld);

		// add xml button
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.insets = new Insets(5, 5, 5, 13);
		gb.setConstraints(xmlButton, gbc);
		_thisDlg.getContentPane().add(xmlButton);


		// add ok/cancel buttons
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 13, 13);
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.gridwidth = 2;
		gb.setConstraints(p, gbc);
		_thisDlg.getContentPane().add(p);

		// The editor has a fixed 300x150 size and opens at the outer dialog's top-left corner.
		_thisDlg.setSize(300, 150);
		_thisDlg.setLocation(owner._mainDlg.getLocation());
	}
   } // end EditAttributeDialog

private void setCheckInForceState(ItemEvent event)
{
   // State 1 is ItemEvent.SELECTED; any other change clears the flag. Only the field changes, and
   // the policy is updated later in doDialogOK.
   if (event.getStateChange() == 1)
      isInForce_ = true;
   else
      isInForce_ = false;

   // ugh, where the heck are we going to repaint the main
   // table, after changing the inForce value?

   // maybe there are no code problems here, but we may get
   // inconsistent feedback about which policies are in-force.
}

private void setCheckFixedSetState(ItemEvent event)
{
   // Fixed-set mode turns off the New, Edit and Delete buttons in updateButtons, so the button
   // states are refreshed right away.
   if (event.getStateChange() == 1)
      isFixedSet_ = true;
   else
      isFixedSet_ = false;
   updateButtons();
}

private void setCheckSingleValued(ItemEvent event)
{
   // Turning single-valued on is refused while more than one attribute is selected. For example,
   // with two selected attributes the user sees the message and the box is unchecked again.
   if (event.getStateChange() == 1)
   {
      if(this.listModelSelectedAttributes_.getSize() > 1)
	  {
		 JOptionPane.showMessageDialog( this, "You must reduce the 'selected' list to no more than one item." );
		 // Unchecking the box fires this listener again with a deselect event, which clears
		 // isSingleValued_ and refreshes the buttons. The return then skips the rest of this call.
		 checkSingleValued_.setSelected(false);
		 return;
	  }
      isSingleValued_ = true;
   }
   else
      isSingleValued_ = false;
   updateButtons();
}

 /**
  * Disposes the dialog without writing anything back, the same as Cancel.
  */
 void doWindowClosing(WindowEvent window)
 {
	dispose();
 }

 private void doDialogOK()
 {
	// Scans the working list for any attribute whose selected flag is set. For example, an empty
	// list or one with every flag false blocks OK and keeps the dialog open.
	boolean contentOK = false;

	for (Iterator ai = attribListChanged_.iterator(); ai.hasNext();) {
	    if (((ModelAttribute)ai.next()).isSelected()) {
	    	contentOK = true;
	    	break;
	    }
	
	}
	if (contentOK == false)
	{
		JOptionPane.showMessageDialog( this, "A policy must contain at least one attribute", "Invalid Policy", JOptionPane.ERROR_MESSAGE );
		return;
	}

	// The flags, description and trimmed text fields are copied onto the policy only after the
	// check above has passed.
	currentPolicyRef_.setInForce( isInForce_ );
	currentPolicyRef_.setFixedSet( isFixedSet_ );
	currentPolicyRef_.setSingleValued( isSingleValued_ );
	currentPolicyRef_.setDescription( jTextDescription_.getText() );
	currentPolicyRef_.setName(_policyNameFld.getText().trim());
	currentPolicyRef_.setTargetID(_targetIDFld.getText().trim());
	currentPolicyRef_.setTargetName(_targetNameFld.getText().trim());
	currentPolicyRef_.setType(_policyTypeFld.getText().trim());

	System.out.println( "copying changed: " + attribListChanged_ );
	// The policy's list object is kept, and its contents are replaced with the working list's
	// elements, in iteration order.
	attribListOriginal_.clear();
	for (Iterator ai = attribListChanged_.iterator(); ai.hasNext();) {
		attribListOriginal_.add((ModelAttribute)ai.next());
	}
	System.out.println( "original is now: " + attribListOriginal_ );

	if (appletDataStatus_ != null)
		appletDataStatus_.setIsDirty(true);

	// The table row is refreshed from the policy after the policy has been updated, so it shows
	// the new in-force value and attribute string.
	updateTable();
	dispose();
 }
    private void doDialogCancel()
    {
	   // Only disposes; the policy and its original list are not written here.
	   dispose();
    }
    private void doAttributeDeselect()
    {
       	((ModelAttribute)this.jListSelectedAttributes_.getSelectedValue()).setSelected(false);
		// The attribute keeps its place in the allowed list and the working list. Only its
		// selected flag and its entry in the selected list go.
		listModelSelectedAttributes_.removeElementAt(jListSelectedAttributes_.getSelectedIndex());
		jListSelectedAttributes_.clearSelection();
		updateButtons();
    }
    private void doSelect()
    {
	   String selectedStr,checkStr;
	   boolean dupe = false;

	   // The duplicate scan runs only when an allowed attribute is highlighted and nothing is
	   // highlighted in the selected list. It compares names, so "color" already present in the
	   // selected list blocks adding another "color".
	   if(!jListAllAttributes_.isSelectionEmpty() && jListSelectedAttributes_.isSelectionEmpty()){
	   for (int i = 0; i<listModelSelectedAttributes_.getSize(); i++) {
	   		selectedStr = ((ModelAttribute)jListAllAttributes_.getSelectedValue()).getName();
	   		checkStr = ((ModelAttribute)listModelSelectedAttributes_.elementAt(i)).getName();
	   		if (selectedStr.equals(checkStr)) dupe = true;
	   		}	
		}	
		// When no duplicate is found, the highlighted object's flag is set and that same object is
		// added to the selected list. Clearing both selections returns updateButtons to its
		// no-selection state.
		if(!dupe){
       	((ModelAttribute)jListAllAttributes_.getSelectedValue()).setSelected(true);
		listModelSelectedAttributes_.addElement(jListAllAttributes_.getSelectedValue());
		jListAllAttributes_.clearSelection();
		jListSelectedAttributes_.clearSelection();
		}	
		updateButtons();
    }

    /**
     * A separate instance is registered on each list's selection model. It keeps a highlight in
     * only one list at a time by clearing the other list when both have a selection, then
     * refreshes the buttons.
     */
    class SharedListSelectionHandler implements ListSelectionListener
    {
    public void valueChanged(ListSelectionEvent e)
    {
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        // The source is identified by comparing it with the stored selection models, so the
        // handler serves either list.
        if(lsm == selectionModelAllAttribs_ )
        {
        	if (!(jListSelectedAttributes_.isSelectionEmpty()) && !(jListAllAttributes_.isSelectionEmpty())){
				jListSelectedAttributes_.clearSelection();
			}

			// Buttons are refreshed once the selection has stopped adjusting.
			if (!e.getValueIsAdjusting()) {
   			 updateButtons();
			}

        }
        else if (lsm == selectionModelSelectedAttribs_ )
        {
        	if (!(jListAllAttributes_.isSelectionEmpty()) && !(jListSelectedAttributes_.isSelectionEmpty())){
				jListAllAttributes_.clearSelection();
			}
	
			// Adjusting events during a drag are skipped; the buttons are refreshed once the final
			// selection arrives.
			if (!e.getValueIsAdjusting()) {
   			 updateButtons();
			}

        }
     }
    }
    private void updateDisplay()
    {
       // The checkboxes are set before the list models are filled. Any setCheckSingleValued
       // triggered here therefore finds the selected list empty and cannot refuse a stored
       // single-valued flag.
       isInForce_ = currentPolicyRef_.isInForce();
       checkInForce_.setSelected(isInForce_);

       isSingleValued_ = currentPolicyRef_.isSingleValued();
       checkSingleValued_.setSelected(isSingleValued_);

       isFixedSet_ = currentPolicyRef_.isFixedSet();
       checkFixedSet_.setSelected(isFixedSet_);

       jTextDescription_.setText( currentPolicyRef_.getDescription() );
       // sort all attributes and the selected ones for display
       TreeSet sort = new TreeSet(),
	       sort2 = new TreeSet();
       // Both lists are shown in TreeSet order, so ModelAttribute must be comparable. Attributes
       // that compareTo reports as equal appear only once in each list.
       for (ModelAttribute a : (Iterable<ModelAttribute>) attribListChanged_) {
		  sort.add(a);
		  if(a.isSelected()){
		     sort2.add(a);
		    } 
		}
		
		// Both models are emptied before refilling, so calling this again does not add duplicate
		// entries.
		listModelAllAttributes_.removeAllElements();
		for (Iterator ai = sort.iterator(); ai.hasNext();) {
          listModelAllAttributes_.addElement((ModelAttribute)ai.next());
       }
		
		listModelSelectedAttributes_.removeAllElements();
		for (Iterator ai = sort2.iterator(); ai.hasNext();) {
		listModelSelectedAttributes_.addElement((ModelAttribute)ai.next());
		} 	
		
		updateButtons();

    }

	private void updateButtons()
	{
		// No highlight: only New can be active, and only when the set is not fixed.
		if (jListAllAttributes_.isSelectionEmpty() && jListSelectedAttributes_.isSelectionEmpty() )
		{
			buttonSelect_.setEnabled(false);
			buttonDeselect_.setEnabled(false);
			buttonAdd_.setEnabled(!isFixedSet_);
			buttonDelete_.setEnabled(false);
			buttonEdit_.setEnabled(false);
		}
		else if (!jListAllAttributes_.isSelectionEmpty())
		{
			// always an 'add' button
			buttonDeselect_.setEnabled(false);
			// An allowed attribute is highlighted: New, Delete and Edit follow the fixed-set flag.
			buttonAdd_.setEnabled(!isFixedSet_);
			buttonDelete_.setEnabled(!isFixedSet_);
			buttonEdit_.setEnabled(!isFixedSet_);

			// In single-valued mode Select is enabled only while the selected list is empty. For
			// example, one entry already selected disables Select.
			if(this.isSingleValued_)
			   buttonSelect_.setEnabled(this.listModelSelectedAttributes_.isEmpty());
			else
			   buttonSelect_.setEnabled(true);
		}
		else if (!jListSelectedAttributes_.isSelectionEmpty())
		{
			// A selected attribute is highlighted: only Deselect, plus New when not fixed, are
			// active.
			buttonSelect_.setEnabled(false);
			buttonDeselect_.setEnabled(true);
			buttonAdd_.setEnabled(!isFixedSet_);
			buttonDelete_.setEnabled(false);
			buttonEdit_.setEnabled(false);
		}

	}

	private void updateTable()
	{
		System.out.println("Selected row: " + selectedRow_);
		// Nothing is written when no table was given.
		if (tableAttributesRef_== null) return;
		// Column 2 receives the in-force flag and column 3 the policy's selected-attribute string,
		// both in row selectedRow_.
		tableAttributesRef_.setValueAt(new Boolean(currentPolicyRef_.isInForce()), selectedRow_, 2);
		tableAttributesRef_.setValueAt(currentPolicyRef_.selectedAttributesString(), selectedRow_, 3);
	}

	private void print(ModelAttributeList model)
	{
		// Prints each attribute's name followed by its selected flag on separate lines of standard
		// output.
		for (ModelAttribute m : (Iterable<ModelAttribute>) model) {
			System.out.println(m.getName());
			System.out.println(m.isSelected());
		}
	}

   /**
    * Passes move events that come from this dialog itself to DialogEditPolicy_componentMoved.
    */
   class SymComponent extends ComponentAdapter
   {
      public void componentMoved(ComponentEvent event)
      {
         Object object = event.getSource();
         if (object == DialogEditPolicy.this)
            DialogEditPolicy_componentMoved(event);
      }
   }

   public DialogEditPolicy(Frame parent, iAppletDataStatus appletDataStatus, JTable tableAttributes, ModelPolicy policy, int policyIndex, boolean isTop)
   {
      super(parent, "Edit Policy");
      // Modal, so the show call at the end of this constructor blocks until the dialog is
      // disposed.
      this.setModal(true);
      // Assigned before buildGUI, so that EditAttributeDialog can use the dialog as its owner and
      // for its position.
      _mainDlg = this;
      if (policy == null) System.out.println("Policy is Null!!!!");
      this.appletDataStatus_ = appletDataStatus;
      this.tableAttributesRef_ = tableAttributes;
      this.currentPolicyRef_ = policy;
      this.selectedRow_ = policyIndex;
      allowCancel_ = isTop;
      buildGUI();

      // The clone becomes the working list. It must exist before updateDisplay fills the list
      // models from it.
      attribListOriginal_ = this.currentPolicyRef_.getAttributeList();
      attribListChanged_ = (ModelAttributeList)attribListOriginal_.clone();

      updateDisplay();

      // The size comes from the content pane's preferred size, replacing the size buildGUI set;
      // the position from buildGUI stays.
      setSize(getContentPane().getPreferredSize());
      show();
   }
   /**
    * Receives move events forwarded by SymComponent; its body is empty.
    */
   void DialogEditPolicy_componentMoved(ComponentEvent event)
   {



   }

   /**
    * Refers to this dialog. EditAttributeDialog reads it as the owner and the starting location
    * for its own window.
    */
   private JDialog _mainDlg;

   // Panel 3 holds the select/deselect and new/edit/delete buttons
   private JPanel createP3()
   {
	  JPanel panel = new JPanel();
	  // Eight rows in one column with a horizontal gap of 8 and no vertical gap. Seven components
	  // are added, so every button gets the same height and the last row stays empty.
	  panel.setLayout(new GridLayout(8, 1, 8, 0));

      // this button does not do anything, just a placeholder at the top
      JComponent buttonDummy1 = new JButton();
      // The hidden button still takes a grid cell, which pushes Select and Deselect one row down.
      buttonDummy1.setVisible(false);
      panel.add(buttonDummy1);

	  // Select and Deselect call the same methods as a double-click in the allowed and selected
	  // lists.
	  buttonSelect_ = new JButton(">>   Select   >>");
      buttonSelect_.setAlignmentX(JComponent.CENTER_ALIGNMENT);
	  buttonSelect_.addActionListener(
 		 new ActionListener()
  	     {
		    public void actionPerformed(ActionEvent evt)
 		    {
 		   	    doSelect();
 		    }
 	     });
	  buttonSelect_.setToolTipText(" Add the attribute to the 'Selected' list ");
 	  panel.add( buttonSelect_ );

	  buttonDeselect_ = new JButton("<<  Deselect  <<");
      buttonDeselect_.setAlignmentX(JComponent.CENTER_ALIGNMENT);
	  buttonDeselect_.addActionListener(
 		 new ActionListener()
  	     {
		    public void actionPerformed(ActionEvent evt)
 		    {
 		   	    doAttributeDeselect();
 		    }
 	     });
	  buttonDeselect_.setToolTipText(" Remove the attribute from the 'Selected' list ");
 	  panel.add( buttonDeselect_ );

      JComponent buttonDummy2 = new JButton();
      buttonDummy2.setVisible(false);
      panel.add(buttonDummy2);

	  // New, Edit and Delete are stored in the fields that updateButtons enables and disables.
	  buttonAdd_ = new JButton("New");
      buttonAdd_.setAlignmentX(JComponent.CENTER_ALIGNMENT);
	  buttonAdd_.addActionListener(
 		 new ActionListener()
  	     {
		    public void actionPerformed(ActionEvent evt)
 		    {
 		   	    doAddAttribute();
 		    }
 	     });
	  buttonAdd_.setToolTipText(" Create a new allowed attribute ");
 	  panel.add( buttonAdd_ );

	  buttonEdit_ = new JButton( "Edit" );
      buttonEdit_.setAlignmentX(JComponent.CENTER_ALIGNMENT);
	  buttonEdit_.addActionListener(
 		 new ActionListener()
  	     {
		    public void actionPerformed(ActionEvent evt)
 		    {
 		   	    doAttributeEdit();
 		    }
 	     });
	  buttonEdit_.setToolTipText(" Edit the allowed attribute ");
 	  panel.add( buttonEdit_ );

	  buttonDelete_ = new JButton( "Delete" );
      buttonDelete_.setAlignmentX(JComponent.CENTER_ALIGNMENT);
	  buttonDelete_.addActionListener(
 		 new ActionListener()
  	     {
		    public void actionPerformed(ActionEvent evt)
 		    {
 		   	    doAttributeDelete();
 		    }
 	     });
	  buttonDelete_.setToolTipText(" Delete the allowed attribute ");
 	  panel.add( buttonDelete_ );

      panel.setBorder(new BevelBorder(BevelBorder.RAISED));
      panel.setMinimumSize(new Dimension( 64, 0 ));

      return panel;
   }

// Panel 4 contains the evolving list of 'selected' attributes.
private JPanel createP4()
{
   JPanel panel = new JPanel();

   BoxLayout box = new BoxLayout(panel, BoxLayout.Y_AXIS);
   panel.setLayout(box);

   JComponent label = new JLabel("'Selected' Attributes");
   label.setAlignmentX(JComponent.CENTER_ALIGNMENT);
   panel.add(label);

   jListSelectedAttributes_ = new JList();
   jListSelectedAttributes_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   JScrollPane listScrollPane = new javax.swing.JScrollPane(jListSelectedAttributes_);
   panel.add(listScrollPane);

   jListSelectedAttributes_.addMouseListener(new MouseInputAdapter()
         {
            
            public void mouseClicked(MouseEvent e) 
            {
               doListSelectedClick(e);
            }
            
         });

   // Replaces the model set on the allowed list in createP2, so jListAllAttributes_ must already
   // exist when this runs.
   listModelAllAttributes_ = new DefaultListModel();
   jListAllAttributes_.setModel(listModelAllAttributes_);

   listModelSelectedAttributes_ = new DefaultListModel();
   jListSelectedAttributes_.setModel(listModelSelectedAttributes_);

   // Stored so SharedListSelectionHandler can recognize events from the selected list.
   selectionModelSelectedAttribs_ = jListSelectedAttributes_.getSelectionModel();
   selectionModelSelectedAttribs_.addListSelectionListener(new SharedListSelectionHandler());

   panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

   // A preferred width of 300 and height of 0 leave the vertical size to the grid weights in
   // buildGUI.
   panel.setPreferredSize(new Dimension( 300, 0 ) );

   jListSelectedAttributes_.setToolTipText(TOOLTIP_SEL_ATTR);
   label.setToolTipText(TOOLTIP_SEL_ATTR);
   panel.setToolTipText(TOOLTIP_SEL_ATTR);

   return panel;
}

   // Panel 5 contains the OK/CANCEL buttons
   private JPanel createP5()
   {
	  JPanel panelCommands = new JPanel();

	  // Horizontal glue before the buttons pushes OK and Cancel to the right edge, with a fixed
	  // 10-pixel gap between them.
	  panelCommands.setLayout(new BoxLayout(panelCommands, BoxLayout.X_AXIS));
	  panelCommands.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

	  panelCommands.add(Box.createHorizontalGlue());

	  buttonOK_ = new javax.swing.JButton("OK");
	  buttonOK_.addActionListener(
 		 new java.awt.event.ActionListener()
  	     {
		    public void actionPerformed(java.awt.event.ActionEvent evt)
 		    {
 		   	    doDialogOK();
 		    }
 	     });
 	  // As the default button, OK is triggered by Enter and runs the same attribute check as a
 	  // click.
 	  this.getRootPane().setDefaultButton(buttonOK_);
 	  panelCommands.add( buttonOK_ );

      panelCommands.add(Box.createRigidArea(new Dimension(10,0)));

	  buttonCancel_ = new javax.swing.JButton("Cancel");
	  // Depends on allowCancel_ having been set in the constructor before buildGUI runs.
	  buttonCancel_.setEnabled(this.allowCancel_);
	  buttonCancel_.addActionListener(
 		 new java.awt.event.ActionListener()
  	     {
		    public void actionPerformed(java.awt.event.ActionEvent evt)
 		    {
 		   	    doDialogCancel();
 		    }
 	     });
 	  panelCommands.add( buttonCancel_ );

      panelCommands.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));


      return panelCommands;
   }

 /**
  * Takes a component and has an empty body, so it changes nothing.
  */
 private void changeToCustomFont(Component c)
 {
 }
}
