/*
 * Presents a modal dialog for editing a copy of a ModelPolicy: text fields and checkboxes for its
 * properties, and two lists that move attributes between an allowed set and a selected set. The
 * constructor clones the given policy, builds five panels, then loads every attribute of the
 * clone's list into the allowed list and those flagged selected into the selected list. These list
 * entries are the same objects held in that attribute list, so selecting, deselecting and editing
 * change them directly. Button and list handlers change the lists and the attribute flags, then
 * call updateButtons to recompute which buttons are enabled. showDlg blocks until OK or Cancel
 * hides the dialog; OK validates and copies the form fields into the clone, which getPolicy
 * returns, and a nested modal dialog collects one attribute's name and value, optionally from an
 * XML file.
 */
package kaos.core.kpat.applet;

import SAFE.Util.XMLFileReader;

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
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.event.MouseInputAdapter;

import kaos.core.kpat.models.ModelAttribute;
import kaos.core.kpat.models.ModelAttributeList;
import kaos.core.kpat.models.ModelPolicy;

import org.w3c.dom.Document;

/**
 * Modal dialog whose result is read through showDlg and getPolicy; all working state lives in the
 * instance fields below, shared by the panel builders and the event handlers.
 */
public class DialogEditPolicy
    extends JDialog
{
    /**
     * Return codes of showDlg. CANCEL_SELECTED is 0, the default value of _selection, so on a
     * first showing, closing the window without pressing OK or Cancel also reports cancel.
     */
    public final static int OK_SELECTED = 0x01;
    public final static int CANCEL_SELECTED = 0x00;
    /**
     * Written by doDialogOK and doDialogCancel just before they hide the dialog, and read by
     * showDlg once show returns.
     */
    private int _selection;
    /**
     * Self reference that EditAttributeDialog's constructor reads as its owner, because that
     * nested class is static and has no enclosing instance.
     */
    private JDialog _mainDlg = this;


    /**
     * Starting size used by buildGUI only; the constructor later replaces the size with the
     * content pane's preferred size.
     */
    private final static int INITIAL_WINDOW_WIDTH = 600;
    private final static int INITIAL_WINDOW_HEIGHT = 320;
    private final static int BUTTON_HEIGHT = 18;

    private static Font DISPLAY_FONT = new Font("Monospaced", 12, Font.PLAIN);


    /**
     * Each tooltip is set on a list, its caption label and its panel, so hovering anywhere in that
     * panel shows the same text.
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
    /**
     * States read by updateButtons and copied into the policy by doDialogOK; each starts from the
     * clone's matching flag.
     */
    private JCheckBox   _inForceCheckBox;
    private JCheckBox   _fixedSetCheckBox;
    private JCheckBox   _singleValuedCheckBox;
    /**
     * Both lists use single selection and are kept mutually exclusive by
     * SharedListSelectionHandler, so at most one of them has a highlighted entry.
     */
    private JList _allAttributesList;
    private JList _selectedAttributesList;
    private JTextField _policyNameFld;
    private JTextField _policyTypeFld;
    private JTextField _targetIdFld;
    private JTextField _targetNameFld;
    private JTextArea _descriptionArea;
    private ListSelectionModel _allAttributesSelModel;
    private ListSelectionModel _selectedAttributesSelModel;
    /**
     * Entries are ModelAttribute objects; an attribute that is selected appears as the same object
     * in both models.
     */
    private DefaultListModel _allAttributesModel;
    private DefaultListModel _selectedAttributesModel;
    /**
     * Attribute list taken from the clone; doAddAttribute and doAttributeDelete change it together
     * with the allowed model, and doDialogOK scans its selected flags.
     */
    private ModelAttributeList _modelAttributeList;
    /**
     * The clone being edited, never the caller's own object; getPolicy hands it back.
     */
    private ModelPolicy _policy;

    /**
     * Because the dialog is modal, show blocks until doDialogOK or doDialogCancel hides it, so the
     * value returned is the one that handler just set.
     */
    public int showDlg()
    {
        this.show();
        return _selection;
    }
    /**
     * The clone's name, type, target and flag fields are written only by a successful OK, so after
     * a cancel they still hold the values it was cloned with.
     */
    public ModelPolicy getPolicy()
    {
        return _policy;
    }
    /**
     * Lays out the five panels on one GridBagLayout: panel one across the top, the allowed list,
     * the button column and the selected list side by side below it, and the OK/Cancel strip
     * across the bottom. One constraints object is reused, so every field that matters is set
     * again before each panel; ipadx and ipady are set once and apply to all five.
     */
    private void buildGUI()
    {
        Dimension screenSize;
        GridBagLayout gbl;
        JPanel panel;
        GridBagConstraints gbc = null; // used for all panels

        // setBounds centres the dialog horizontally and puts its top a quarter of the spare height
        // down; on a 1280x1024 screen x = (1280 - 600) / 2 = 340 and y = (1024 - 320) / 4 = 176.
        // The constructor later resets the size but keeps this position.
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // overall size
        this.setBounds((screenSize.width - INITIAL_WINDOW_WIDTH) / 2,
                       (screenSize.height - INITIAL_WINDOW_HEIGHT) / 4,
                       INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT + 24);

        gbl = new GridBagLayout();
        this.getContentPane().setLayout(gbl);

        gbc = new GridBagConstraints();
        gbc.ipadx  = 16;
        gbc.ipady  = 4;

        // Panel one labels, text fields, textarea
        panel = this.createP1();
        // Panel one covers rows 0 and 1 across all columns; its weighty of 0.2 against 1.0 for the
        // middle row gives most extra height to the lists.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.2;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 2;
        gbl.setConstraints(panel, gbc);
        this.getContentPane().add(panel);

        // Panel two label, list
        panel = this.createP2();
        // The three middle panels share row 2; weights of 0.4, 0.2 and 0.4 split extra width so
        // the button column grows half as fast as each list.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.4;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbl.setConstraints(panel, gbc);
        this.getContentPane().add(panel);

        // Panel three contains add remove buttons
        panel = this.createP3();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0.2;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbl.setConstraints(panel, gbc);
        this.getContentPane().add(panel);

        // Panel four label, list
        panel = this.createP4();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.weightx = 0.4;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbl.setConstraints(panel, gbc);
        this.getContentPane().add(panel);

        // Panel five ok/cancel buttons
        panel = this.createP5();
        // The bottom strip gets no extra height (weighty 0) and only stretches sideways.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 2;
        gbl.setConstraints(panel, gbc);
        this.getContentPane().add(panel);

    } // end method buildGUI

    /**
     *  Panel one: Displays labels, text fields, and textarea.
     */
    private JPanel createP1()
    {
        JPanel panel1;
        GridBagLayout gbl;
        GridBagConstraints gbc;
        JLabel label;
        panel1 = new JPanel();
        gbl = new GridBagLayout();
        panel1.setLayout(gbl);

        // Create first set of fields
        gbc = new GridBagConstraints();
        // Constraints carry over from one component to the next, so each block changes only what
        // differs. The grid ends up with captions in column 0, name and type in column 1, ID
        // captions in column 2, ID values in column 3, name captions in column 4 and name values
        // in column 5, over rows 0 to 2.
        gbc.anchor = GridBagConstraints.NORTHEAST;

        // Name Label
        label = new JLabel("Policy Name: ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // The first row and column get insets of 13 on the outer sides, giving the panel its
        // margin; later rows drop the top inset to 5.
        gbc.insets = new Insets(13, 13, 5, 5);
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Scope Label
        label = new JLabel("Policy Scope: ");
        gbc.insets = new Insets(5, 13, 5, 5);
        gbc.gridy = 1;
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Type Label
        label = new JLabel("Policy Type: ");
        gbc.gridy = 2;
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Name TextBox
        _policyNameFld = new JTextField(_policy.getName());
        // Read back, trimmed, by doDialogOK, which refuses a blank name.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(13, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(_policyNameFld, gbc);
        panel1.add(_policyNameFld);

        // Scope Label
        label = new JLabel(_policy.getScope());
        // Scope is shown as a plain label, so this dialog offers no way to change it.
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Type TextBox
        _policyTypeFld = new JTextField(_policy.getType());
        gbc.gridy = 2;
        gbl.setConstraints(_policyTypeFld, gbc);
        panel1.add(_policyTypeFld);

        // Policy ID Label
        label = new JLabel("Policy ID: ");
        // fill goes back to NONE and weightx to 0 so the ID captions keep their natural width
        // while the value columns take extra space.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(13, 5, 5, 5);
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Subject ID Label
        label = new JLabel("Subject ID: ");
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Target ID Label
        label = new JLabel("Target ID: ");
        gbc.gridy = 2;
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Policy ID value Label
        label = new JLabel(_policy.getID());
        // Row 0 has no caption in column 4, so the policy ID value spans columns 3 and 4;
        // gridwidth returns to 1 for the rows below.
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(13, 5, 5, 5);
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Subject ID value Label
        label = new JLabel(_policy.getSubjectID());
        gbc.gridwidth = 1;
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Target ID Text Box
        _targetIdFld = new JTextField(_policy.getTargetID());
        // Target ID and target name are editable fields read back by doDialogOK, while subject ID
        // and subject name are only shown as labels.
        gbc.gridy = 2;
        gbl.setConstraints(_targetIdFld, gbc);
        panel1.add(_targetIdFld);

        // Subject Name Label
        label = new JLabel("Subject Name: ");
        gbc.gridx = 4;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Target Name Label
        label = new JLabel("Target Name: ");
        gbc.gridy = 2;
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Subject Name Label
        label = new JLabel(_policy.getSubjectName());
        // Column 5 holds the subject and target name values and, with weightx 1, shares extra
        // width with column 3.
        gbc.gridx = 5;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Target Name Text Box
        _targetNameFld = new JTextField(_policy.getTargetName());
        gbc.gridy = 2;
        gbl.setConstraints(_targetNameFld, gbc);
        panel1.add(_targetNameFld);

        // Create set of checkboxes
        gbc.ipadx  = 32;
        // Checkbox row constraints: wider internal padding and none vertically; the insets of 5 on
        // every side remain from the fields above.
        gbc.ipady  = 0;

        // No listener is attached to the checkboxes, so toggling Fixed Set or Single-Valued
        // changes the buttons only at the next updateButtons call, which follows any list
        // selection change.
        _inForceCheckBox = new JCheckBox("In force");
        _inForceCheckBox.setToolTipText("Apply the policy");
        _inForceCheckBox.setSelected(_policy.isInForce());

        _singleValuedCheckBox = new JCheckBox("Single-Valued");
        _singleValuedCheckBox.setToolTipText("Only one attribute may be selected at a time");
        _singleValuedCheckBox.setSelected(_policy.isSingleValued());

        _fixedSetCheckBox = new JCheckBox("Fixed Set");
        _fixedSetCheckBox.setToolTipText("No attributes may be added to the set");
        _fixedSetCheckBox.setSelected(_policy.isFixedSet());

        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Rows 3 to 5 hold nothing, and GridBagLayout gives empty rows no height, so the
        // checkboxes sit directly under the row-2 fields.
        gbc.gridy = 6;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        gbc.gridx = 0;
        gbl.setConstraints(_inForceCheckBox, gbc);
        panel1.add(_inForceCheckBox);

        gbc.gridx = 1;
        gbl.setConstraints(_singleValuedCheckBox, gbc);
        panel1.add(_singleValuedCheckBox);

        gbc.gridx = 2;
        gbl.setConstraints(_fixedSetCheckBox, gbc);
        panel1.add(_fixedSetCheckBox);

        // Create last set of fields
        label = new JLabel("Description: ");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.weightx = 1;
        gbc.weighty = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbl.setConstraints(label, gbc);
        panel1.add(label);

        // Description TextArea
        _descriptionArea = new JTextArea();
        // The area starts empty and doDialogOK stores its text as the description. It scrolls with
        // a permanent vertical bar and no horizontal one; weighty 10 against 1 for the rows above
        // lets it take nearly all extra height in panel one, and gridheight 3 covers rows 8 to 10.
        JScrollPane scrollPane = new JScrollPane(_descriptionArea,
                                                 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.weightx = 1.0;
        gbc.weighty = 10.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 3;
        gbc.insets = new Insets(0, 16, 0, 16);
        gbl.setConstraints(scrollPane, gbc);
        panel1.add(scrollPane);

        return(panel1);
    }

    /**
     *  Panel two: Displays attributes of this policy.
     */
    private JPanel createP2()
    {
        JPanel panel;
        JLabel label;

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        label = new JLabel("Allowed Attributes");
        label.setAlignmentX((float) 0.5);
        panel.add(label);

        _allAttributesList = new JList();
        // Single selection matches doSelect, doAttributeEdit and doAttributeDelete, each of which
        // acts on getSelectedValue, one attribute at a time.
        _allAttributesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(_allAttributesList);
        panel.add(scrollPane);

        // Clicks go to doListAllClick, which reacts to double clicks only.
        _allAttributesList.addMouseListener(new MouseInputAdapter()
                                            {
                                                public void mouseClicked(MouseEvent e)
                                                {
                                                    doListAllClick(e);
                                                }
                                            });

        // createP4, which buildGUI runs later, sets a new model on this list; the model made there
        // is the one the constructor fills.
        _allAttributesModel = new DefaultListModel();
        _allAttributesList.setModel(_allAttributesModel);
        _allAttributesSelModel = _allAttributesList.getSelectionModel();
        // Each list gets its own handler instance, and the handler tells the lists apart by the
        // event's source.
        _allAttributesSelModel.addListSelectionListener(new SharedListSelectionHandler());

        // Tooltip at the panel level
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        _allAttributesList.setToolTipText(TOOLTIP_ALL_ATTR);
        label.setToolTipText(TOOLTIP_ALL_ATTR);
        panel.setToolTipText(TOOLTIP_ALL_ATTR);

        return(panel);
    }

    private JPanel createP2_NOT_WORKING()
    {
        JPanel panel;
        JLabel label;

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        label = new JLabel("Allowed Attributes");
        label.setAlignmentX((float) 0.5);
        panel.add(label);

        _allAttributesList = new JList();
        _allAttributesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(_allAttributesList);
        panel.add(scrollPane);

        _allAttributesList.addMouseListener(new MouseInputAdapter()
                                            {
                                                public void mouseClicked(MouseEvent e)
                                                {
                                                    doListAllClick(e);
                                                }
                                            });

        _allAttributesModel = new DefaultListModel();
        _allAttributesList.setModel(_allAttributesModel);
        _allAttributesSelModel = _allAttributesList.getSelectionModel();
        _allAttributesSelModel.addListSelectionListener(new SharedListSelectionHandler());

        // Newly added buttons: Add, delete, etc
        JPanel highlaysPanel = new JPanel();

        Box hbox = Box.createHorizontalBox();
        Dimension buttonDim = new Dimension(48, BUTTON_HEIGHT);

        _addButton = new JButton("+");
        _addButton.setToolTipText(" Add an attribute ");
        _addButton.setPreferredSize(buttonDim);
        _addButton.addActionListener(new ActionListener()
                                     {
                                         public void actionPerformed(ActionEvent ae)
                                         {
                                             doAddAttribute();
                                         }
                                     });
        hbox.add(_addButton);
        hbox.createHorizontalGlue();

        _deleteButton = new JButton("-");
        _deleteButton.setToolTipText(" Delete the selected attribute ");
        _deleteButton.setPreferredSize(buttonDim);
        _deleteButton.addActionListener(new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                                doAttributeDelete();
                                            }
                                        });
        hbox.add(_deleteButton);
        hbox.createHorizontalGlue();

        _editButton = new JButton("Edit");
        _editButton.setToolTipText(" Edit the selected attribute ");
        _editButton.setPreferredSize(buttonDim);
        _editButton.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent ae)
                                          {
                                              doAttributeEdit();
                                          }
                                      });
        hbox.add(_editButton);


        highlaysPanel.add(hbox);
        highlaysPanel.setPreferredSize(new Dimension(300, 36));
        panel.add(highlaysPanel);

        // Tooltip at the panel level
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        panel2Width_ = panel.getPreferredSize().width;
        panel.setPreferredSize(new Dimension(300, 0));

        _allAttributesList.setToolTipText(TOOLTIP_ALL_ATTR);
        label.setToolTipText(TOOLTIP_ALL_ATTR);
        panel.setToolTipText(TOOLTIP_ALL_ATTR);

        return(panel);
    }

    /**
     *  Panel three: Displays buttons.
     */
    private JPanel createP3()
    {
        JPanel   panel;
        JButton  dummy;

        panel = new JPanel();
        // Eight rows in one column with a horizontal gap of 8; seven components are added, so the
        // last row stays empty. GridLayout still places the two hidden dummy buttons, leaving
        // blank cells above Select and between Deselect and New.
        panel.setLayout(new GridLayout(8, 1, 8, 0));

        dummy = new JButton();
        dummy.setVisible(false);
        panel.add(dummy);

        // Select moves the highlighted allowed attribute into the selected list through doSelect.
        _selectButton = new JButton(">>   Select   >>");
        _selectButton.setAlignmentX((float) 0.5);
        _selectButton.addActionListener(new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                                doSelect();
                                            }
                                        });

        _selectButton.setToolTipText(" Add the attribute to the 'Selected' list ");
        panel.add(_selectButton);

        _deselectButton = new JButton("<<  Deselect  <<");
        _deselectButton.setAlignmentX((float) 0.5);
        _deselectButton.addActionListener(new ActionListener()
                                          {
                                              public void actionPerformed(ActionEvent ae)
                                              {
                                                  doAttributeDeselect();
                                              }
                                          });
        _deselectButton.setToolTipText(" Remove the attribute from the 'Selected' list ");
        panel.add(_deselectButton);

        dummy = new JButton();
        dummy.setVisible(false);
        panel.add(dummy);

        // These three buttons are also switched by updateButtons: New is enabled unless Fixed Set
        // is checked, and Edit and Delete additionally need a highlighted allowed attribute.
        _addButton = new JButton("New...");
        _addButton.setAlignmentX((float) 0.5);
        _addButton.addActionListener(new ActionListener()
                                     {
                                         public void actionPerformed(ActionEvent ae)
                                         {
                                             doAddAttribute();
                                         }
                                     });

        _addButton.setToolTipText(" Create a new allowed attribute ");
        panel.add(_addButton);

        _editButton = new JButton("Edit...");
        _editButton.setAlignmentX((float) 0.5);
        _editButton.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent ae)
                                          {
                                              doAttributeEdit();
                                          }
                                      });
        _editButton.setToolTipText(" Edit the allowed attribute ");
        panel.add(_editButton);

        _deleteButton = new JButton("Delete");
        _deleteButton.setAlignmentX((float) 0.5);
        _deleteButton.addActionListener(new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                                doAttributeDelete();
                                            }
                                        });
        _deleteButton.setToolTipText(" Delete the allowed attribute ");
        panel.add(_deleteButton);



        panel.setBorder(new BevelBorder(BevelBorder.RAISED));

        // Keeps the button column at least 64 pixels wide when the dialog shrinks.
        panel.setMinimumSize(new Dimension(64, 0));

        return(panel);

    } // end method createP3()

    /**
     *  Panel four: Displays the selected attributes.
     */
    private JPanel createP4()
    {
        JPanel   panel;
        JLabel label;

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        label = new JLabel("Selected Attributes");
        label.setAlignmentX((float) 0.5);
        panel.add(label);

        JScrollPane scrollPane;

        _selectedAttributesList = new JList();
        _selectedAttributesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane = new JScrollPane(_selectedAttributesList);
        // Double clicks here go to doListSelectedClick.
        _selectedAttributesList.addMouseListener(new MouseInputAdapter()
                                                 {
                                                     public void mouseClicked(MouseEvent e)
                                                     {
                                                         doListSelectedClick(e);
                                                     }
                                                 });
        panel.add(scrollPane);

        // Uses _allAttributesList, so createP2 must already have run; this fresh model replaces
        // the one set there, and JList.setModel also clears that list's selection.
        _allAttributesModel = new DefaultListModel();
        _allAttributesList.setModel(_allAttributesModel);
        _selectedAttributesModel = new DefaultListModel();
        _selectedAttributesList.setModel(_selectedAttributesModel);
        _selectedAttributesSelModel =
            _selectedAttributesList.getSelectionModel();
        // The selection listener is registered on the selection model, not the list, so event
        // sources are compared with the stored selection models.
        _selectedAttributesSelModel.addListSelectionListener(
            new SharedListSelectionHandler());

        // Tooltip at the panel level
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // Preferred width 300 with height 0 leaves the height to the layout's weights.
        panel.setPreferredSize(new Dimension(300, 0));

        _selectedAttributesList.setToolTipText(TOOLTIP_SEL_ATTR);
        label.setToolTipText(TOOLTIP_SEL_ATTR);
        panel.setToolTipText(TOOLTIP_SEL_ATTR);

        return(panel);
    } // end method createP4

    private JPanel createP5()
    {
        JPanel   panel;

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        // The leading glue pushes OK and Cancel to the right edge, with a 10-pixel rigid gap
        // between them.
        panel.add(Box.createHorizontalGlue());

        _okButton = new JButton("OK");
        _okButton.addActionListener(new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent ae)
                                     {
                                         doDialogOK();
                                     }
                                 });
        // As default button, OK is pressed by Enter anywhere in the dialog, which runs doDialogOK
        // and its checks.
        this.getRootPane().setDefaultButton(_okButton);
        panel.add(_okButton);

        panel.add(Box.createRigidArea(new Dimension(10, 0)));

        _cancelButton = new JButton("Cancel");
        _cancelButton.addActionListener(new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent ae)
                                     {
                                         doDialogCancel();
                                     }
                                 });
        panel.add(_cancelButton);

        // This bevel border replaces the empty border set at the top of the method.
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        return(panel);

    } // end createP5

    //***********************************************************************

    final void doListAllClick(MouseEvent event)
    {
        // Only a double click counts, and testing the Select button's state applies the same rules
        // as pressing it: with Single-Valued checked and one attribute already selected, a double
        // click adds nothing.
        if ((event.getClickCount() == 2) &&
            (_selectButton.isEnabled()))
        {
            doSelect();
        } // end if

    } // end doListAllClick

    /**
     * Double-clicking a selected attribute deselects it. This is reached only through a click on
     * that list, and doAttributeDeselect runs only while that list has a selection.
     */
    final void doListSelectedClick(MouseEvent event)
    {
        if ((event.getClickCount() == 2) &&
            (!_selectedAttributesList.isSelectionEmpty()))
        {
            doAttributeDeselect();
        } // end if

    } // end doListSelectedClick

    /**
     * Opens EditAttributeDialog with no attribute, so the result starts unselected. On OK the new
     * name is compared with every allowed attribute using case-sensitive String.equals; a match
     * shows a message and adds nothing.
     */
    private void doAddAttribute()
    {
        String name;
        EditAttributeDialog dlg;

        dlg = new EditAttributeDialog(this, null);

        if (dlg.showDlg() == DialogEditPolicy.EditAttributeDialog.OK_SELECTED)
        {
            ModelAttribute attribute;

            attribute = dlg.getAttribute();
            name = attribute.getName();
            for (int i = 0; i < _allAttributesModel.getSize(); i++)
            {
                if (name.equals(((ModelAttribute) (_allAttributesModel.elementAt(i))).getName()))
                {
                    // duplicate name
                    JOptionPane.showMessageDialog(this, "That attribute already exists!");
                    return;
                } // end if

            } // end for

            // no duplicates, ok
            _allAttributesModel.addElement(attribute);
            // Added to the clone's attribute list as well as the model, since doDialogOK checks
            // that list and not the models.
            _modelAttributeList.add(attribute);

            _allAttributesList.repaint();
            _selectedAttributesList.repaint();
            updateButtons();

        } // end if something was done

    } // end doAddAttribute

    /**
     * Needs a highlighted allowed attribute, which updateButtons ensures by enabling Delete only
     * then; otherwise getSelectedValue would return null.
     */
    private void doAttributeDelete()
    {
        // Any answer other than index 0, the OK option, including closing the prompt, which
        // returns -1, leaves everything unchanged.
        Object[] options = new Object[] {"OK", "Cancel"};
        ModelAttribute attribute;

        // ask for confirmation
        if (JOptionPane.showOptionDialog(this,
                                         "Permanently delete the attribute?",
                                         "Delete attribute",
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.WARNING_MESSAGE,
                                         null,
                                         options,
                                         options[0]) != 0)
        {
            return;
        } // end if

        // remove it from the selected model if it's there
        for (int i = 0; i < _selectedAttributesModel.getSize(); i++)
        {
            // An entry whose compareTo with the highlighted attribute returns 0 counts as the same
            // attribute and is taken out of the selected list before the allowed list and the
            // clone's list lose it.
            if (((ModelAttribute)
                 (_allAttributesList.getSelectedValue())).compareTo((ModelAttribute) (_selectedAttributesModel.elementAt(i))) == 0)
            {
                _selectedAttributesModel.removeElementAt(i);
            } // end if

        } // end for

        // remove from the allattributes list
        attribute = (ModelAttribute) (_allAttributesList.getSelectedValue());
        // removeElement drops the first matching entry; the attribute is then also removed from
        // _modelAttributeList so both stay in step.
        _allAttributesModel.removeElement(attribute);
        // also delete from the AttributeList
        _modelAttributeList.remove(attribute);

        System.out.println("doAttributeDelete: changed is now " + _modelAttributeList);

        // With both selections cleared, updateButtons leaves Select, Edit, Delete and Deselect
        // disabled; only New depends on Fixed Set.
        _allAttributesList.clearSelection();
        _selectedAttributesList.clearSelection();
        this.updateButtons();

    } // end doAttributeDelete


    /**
     * Changes the highlighted allowed attribute in place, copying only name and value from the
     * dialog's result. That same object sits in the allowed model, in the selected model when
     * selected, and in _modelAttributeList, so all three see the change; the models fire no change
     * event, so both lists are repainted by hand.
     */
    private void doAttributeEdit()
    {
        ModelAttribute attribute;
        ModelAttribute newAttribute;
        EditAttributeDialog dlg;

        attribute = (ModelAttribute) (_allAttributesList.getSelectedValue());

        dlg = new EditAttributeDialog(this, attribute);

        if (dlg.showDlg() == DialogEditPolicy.EditAttributeDialog.OK_SELECTED)
        {
            newAttribute = dlg.getAttribute();

            attribute.setName(newAttribute.getName());
            attribute.setValue(newAttribute.getValue());

            _allAttributesList.repaint();
            _selectedAttributesList.repaint();
            this.updateButtons();

        } // end if

    } // end doAttributeEdit


    /**
     * Disposes the dialog; _selection keeps whatever value it had.
     */
    void doWindowClosing(WindowEvent event)
    {
        this.dispose();
    } // end doWindowClosing

    //********************************************************************************

    private void doDialogOK()
    {
// must contain at least one attribute
        boolean containsSelected = false;

        // Scans the clone's attribute list, not the selected model, for any attribute flagged
        // selected; the first match ends the loop.
        Iterator iterator = _modelAttributeList.iterator();
        while (iterator.hasNext())
        {
            if (((ModelAttribute) iterator.next()).isSelected())
            {
                containsSelected = true;
                break;
            }
        } // end while

        if (!containsSelected)
        {
            JOptionPane.showMessageDialog(this,
                                          "A policy must contain at least one attribute",
                                          "Invalid Policy",
                                          JOptionPane.ERROR_MESSAGE);
            return;

        } // end if

// must contain a name
        if (_policyNameFld.getText().trim().length() == 0)
        {
            JOptionPane.showMessageDialog(this,
                "A policy must have a name",
                "Invalid Policy", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Both checks run before any setter, so a rejected OK leaves the clone's properties
        // untouched and the dialog open. Text fields are stored trimmed, while the description
        // keeps its text as typed.
        _policy.setInForce(_inForceCheckBox.isSelected());
        _policy.setFixedSet(_fixedSetCheckBox.isSelected());
        _policy.setSingleValued(_singleValuedCheckBox.isSelected());
        _policy.setDescription(_descriptionArea.getText());
        _policy.setName(_policyNameFld.getText().trim());
        _policy.setTargetID(_targetIdFld.getText().trim());
        _policy.setTargetName(_targetNameFld.getText().trim());
        _policy.setType(_policyTypeFld.getText().trim());

        // The result is set before hiding because hide makes show return in showDlg, which then
        // reads _selection.
        _selection = OK_SELECTED;
        this.hide();

    } // end doDialogOK

    private void doDialogCancel()
    {
        // Nothing is copied into the clone's properties; changes already made to attribute objects
        // and through _modelAttributeList are not undone.
        _selection = CANCEL_SELECTED;
        this.hide();

    } // end doDialogCancel

    //********************************************************************************


    private void doAttributeDeselect()
    {
        int i;
        ModelAttribute attribute;

        // Needs a highlighted entry in the selected list, since index -1 would make
        // removeElementAt fail; Deselect is enabled and a double click acts only then. Index and
        // value are both read before the removal changes the selection.
        i = _selectedAttributesList.getSelectedIndex();

        // get the selected object from list 2
        attribute = (ModelAttribute) (_selectedAttributesList.getSelectedValue());

        // alter the model to say not selected
        attribute.setSelected(false);

        // remove it from the model (list two)
        _selectedAttributesModel.removeElementAt(i);
        // Clearing the selection leaves Deselect disabled after updateButtons.
        _selectedAttributesList.clearSelection();

        this.updateButtons();

        return;

    } // end doAttributeDeselect

    private void doSelect()
    {
        boolean found;

        found = false;
        // The duplicate scan runs only when the allowed list has a selection and the selected list
        // has none; it compares names, so an attribute whose name is already listed is not added
        // again.
        if ((!_allAttributesList.isSelectionEmpty()) &&
            (_selectedAttributesList.isSelectionEmpty()))
        {
// check for dups

            for (int i = 0; i < _selectedAttributesModel.getSize(); i++)
            {
                if (((ModelAttribute)
                     (_allAttributesList.getSelectedValue())).getName().equals(((ModelAttribute) (_selectedAttributesModel.elementAt(i))).getName()))
                {
                    found = true;
                } // end if

            } // end for

        } // end if

        // The object is flagged selected and added to the selected model; doDialogOK later finds
        // it through that flag. Callers reach this with an allowed attribute highlighted, since
        // the Select button and doListAllClick both require it.
        if (found == false)
        {
            ((ModelAttribute) (_allAttributesList.getSelectedValue())).setSelected(true);
            _selectedAttributesModel.addElement(_allAttributesList.getSelectedValue());
            // Clearing both lists fires the selection handlers and leaves Select and Deselect
            // disabled.
            _allAttributesList.clearSelection();
            _selectedAttributesList.clearSelection();
        } // end if

        this.updateButtons();

    } // end doSelect

    private void updateButtons()
    {
        // disable or enable buttons and choice based on other's state
        _addButton.setEnabled(!_fixedSetCheckBox.isSelected());

        // With Single-Valued checked and one attribute already in the selected list, Select stays
        // disabled even while an allowed attribute is highlighted; with it unchecked, any
        // highlighted attribute can be selected.
        _selectButton.setEnabled((!_allAttributesList.isSelectionEmpty()) &&
                                 ((!_singleValuedCheckBox.isSelected()) ||
                                  (_selectedAttributesModel.isEmpty())));

        // Fixed Set blocks New, Edit and Delete, but not Select or Deselect, so attributes can
        // still be moved between the lists.
        _deleteButton.setEnabled((!_allAttributesList.isSelectionEmpty()) &&
                                 (!_fixedSetCheckBox.isSelected()));

        _editButton.setEnabled((!_allAttributesList.isSelectionEmpty()) &&
                               (!_fixedSetCheckBox.isSelected()));

        _deselectButton.setEnabled(!_selectedAttributesList.isSelectionEmpty());

    } // end updateButtons

    /**
     * Writes each attribute's name and then its selected flag to standard output, two lines per
     * attribute.
     */
    private void print(ModelAttributeList attribList)
    {
        for (ModelAttribute ma : (Iterable<ModelAttribute>) attribList)
        {
            System.out.println(ma.getName());
            System.out.println(ma.isSelected());
        }
    } // end print

    /**
     * Works on a clone so the form fields never write to the caller's policy object; the clone is
     * then given the original's ID explicitly.
     */
    public DialogEditPolicy(Frame parent, ModelPolicy policy)
    {
        super(parent, "Edit Policy");

        // Modal, so show in showDlg blocks until the dialog is hidden.
        this.setModal(true);

        _policy = (ModelPolicy)policy.clone();
        _policy.setID(policy.getID());

        _modelAttributeList = _policy.getAttributeList();

        // buildGUI needs _policy, because createP1 reads its fields, and must precede the loop
        // below, which fills the models it creates.
        this.buildGUI();

        // Every attribute goes into the allowed model in list order; those already flagged
        // selected also go into the selected model, the same object in both.
        Iterator iterator = _modelAttributeList.iterator();
        while (iterator.hasNext())
        {
            ModelAttribute attribute = (ModelAttribute) iterator.next();
            _allAttributesModel.addElement(attribute);
            if (attribute.isSelected())
            {
                _selectedAttributesModel.addElement(attribute);
            } // end if
        } // end while

        // With no list selection yet, Select, Edit, Delete and Deselect start disabled. The size
        // then becomes the content pane's preferred size, keeping the position set in buildGUI.
        this.updateButtons();

// Set the size
        this.setSize(this.getContentPane().getPreferredSize());

    } // end constructor

    //**********************************************************************************

    // modal dialog for adding/editing attributes
    static class EditAttributeDialog
        extends JDialog
    {
        /**
         * _selection starts at 0, equal to neither code, so closing this window reports neither;
         * doAddAttribute and doAttributeEdit test only for OK_SELECTED and so treat it as cancel.
         */
        public final static int OK_SELECTED = 0x01;
        public final static int CANCEL_SELECTED = 0x02;

        JTextField _nameFld;
        JTextField _valueFld;
        /**
         * Object behind the value field: the edited attribute's value or an imported Document;
         * getAttribute keeps it only while the field's text still equals its toString.
         */
        Object _value;

        int _selection;
        /**
         * Self reference used inside the anonymous listeners as the parent of their message boxes
         * and the window they hide.
         */
        JDialog _thisDlg;
        /**
         * Attribute being edited, or null when adding a new one.
         */
        private ModelAttribute _attrib;

        public EditAttributeDialog(DialogEditPolicy parent, ModelAttribute attribute)
        {
            // The policy dialog is the owner, so this dialog stays in front of it.
            super(parent._mainDlg);
            _value = null;

            _thisDlg = this;
            _thisDlg.setTitle("Edit Attribute");
            _thisDlg.setModal(true);

            _attrib = attribute;

            // LAYOUTS for outer and button panels
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            _thisDlg.getContentPane().setLayout(gbl);

            JLabel nameLabel = new JLabel("Name");
            JLabel valueLabel = new JLabel("Value");
            _nameFld = new JTextField();
            _valueFld = new JTextField();

            if (_attrib != null)
            {
                String val;

                _nameFld.setText(_attrib.getName());

                _value = _attrib.getValue();
                // A null value shows as the text "null"; on OK getAttribute finds _value null and
                // stores the String "null".
                val = "null";
                if (_value != null)
                {
                    val = _value.toString();
                } // end if

                _valueFld.setText(val);

            } // end if

            JButton okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            JButton importButton = new JButton("Import XML file...");

            okButton.addActionListener(new ActionListener()
                                       {
                                           public void actionPerformed(ActionEvent ae)
                                           {
                                               // OK refuses a blank or all-space name and leaves
                                               // the dialog open with _selection unchanged.
                                               if (_nameFld.getText().trim().length() == 0)
                                               {
                                                   JOptionPane.showMessageDialog(_thisDlg,
                                                                                 "You must enter a name for the attribute",
                                                                                 "Missing Attribute Name",
                                                                                 JOptionPane.ERROR_MESSAGE);
                                                   return;
                                               } // end if

                                               _selection = OK_SELECTED;
                                               _thisDlg.hide();
                                           } // end actionPerformed
                                       }); // end ActionListener

            cancelButton.addActionListener(new ActionListener()
                                           {
                                               public void actionPerformed(ActionEvent ae)
                                               {
                                                   // Cancel just records its code and hides;
                                                   // getAttribute is not called by the callers in that
                                                   // case.
                                                   _selection = CANCEL_SELECTED;
                                                   _thisDlg.hide();
                                               } // end actionPerformed
                                           }); // end ActionListener

            importButton.addActionListener(new ActionListener()
                                           {
                                               public void actionPerformed(ActionEvent ae)
            {
                String fname;
                Document doc;

                // Asks for a file name and hands it to XMLFileReader; a null Document is reported
                // and leaves both fields as they were.
                fname = JOptionPane.showInputDialog(_thisDlg,
                                                    "Filename",
                                                    "Import XML file",
                                                    JOptionPane.INFORMATION_MESSAGE);

                doc = XMLFileReader.getDocumentForFile(fname);

                if (doc == null)
                {
                    JOptionPane.showMessageDialog(_thisDlg,
                                                  "Error Reading File",
                                                  "Document is null",
                                                  JOptionPane.ERROR_MESSAGE);
                } // end if
                else
                {
                    // The value is a document, need to grab it for later
                    _nameFld.setText("XMLContent");
                    // The name is overwritten with XMLContent, and keeping the Document in _value
                    // lets getAttribute return the Document itself as long as the value field
                    // still shows its toString text.
                    _value = doc;
                    _valueFld.setText(_value.toString());
                }

            } // end actionPerformed
                                           }); // end ActionListener


            // BUTTON PANEL
            gbc.anchor = GridBagConstraints.NORTHWEST;

            // The same GridBagLayout instance lays out both this button panel and the content
            // pane; OK and Cancel sit side by side in it.
            JPanel btnPanel = new JPanel(gbl);
            gbc.insets = new Insets(5, 0, 5, 5);
            gbl.setConstraints(okButton, gbc);

            btnPanel.add(okButton);
            gbc.gridx = 1;
            gbc.insets = new Insets(5, 5, 5, 0);
            gbl.setConstraints(cancelButton, gbc);
            btnPanel.add(cancelButton);

            // LABELS
            gbc.gridx = 0;
            // Captions go in column 0, rows 0 and 1, with a 13-pixel outer margin.
            gbc.gridy = 0;
            gbc.insets = new Insets(13, 13, 5, 5);
            gbl.setConstraints(nameLabel, gbc);
            _thisDlg.getContentPane().add(nameLabel);

            gbc.gridy = 1;
            gbc.insets = new Insets(5, 13, 5, 5);
            gbl.setConstraints(valueLabel, gbc);
            _thisDlg.getContentPane().add(valueLabel);

            // TEXTFIELDS
            gbc.gridy = 0;
            // Name and value fields take column 1 and all extra width.
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(13, 5, 5, 5);
            gbl.setConstraints(_nameFld, gbc);
            _thisDlg.getContentPane().add(_nameFld);

            gbc.gridy = 1;
            gbc.insets = new Insets(5, 5, 5, 5);
            gbl.setConstraints(_valueFld, gbc);
            _thisDlg.getContentPane().add(_valueFld);

            // IMPORT Button
            gbc.gridx = 2;
            // The import button sits to the right of the value field at its natural size.
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.insets = new Insets(5, 5, 5, 13);
            gbl.setConstraints(importButton, gbc);
            _thisDlg.getContentPane().add(importButton);

            // Button panel
            gbc.gridx = 1;
            // The button panel fills row 2 across columns 1 and 2, anchored to the bottom right.
            gbc.gridy = 2;
            gbc.insets = new Insets(5, 5, 13, 13);
            gbc.anchor = GridBagConstraints.SOUTHEAST;
            gbc.gridwidth = 2;
            gbl.setConstraints(btnPanel, gbc);
            _thisDlg.getContentPane().add(btnPanel);

            // Fixed size of 300 by 150 pixels, set after all components are added.
            _thisDlg.setSize(300, 150);
            this.setLocation(_thisDlg.getLocation());

        } // end constructor

        /**
         * Modal, so show blocks until one of the listeners hides the dialog; the value returned is
         * the code that listener set.
         */
        public int showDlg()
        {
            _thisDlg.show();
            return _selection;
        } // end showDlg

        /**
         * Builds a new ModelAttribute instead of changing _attrib. Editing an attribute whose
         * value is an Integer of 5 without touching the field keeps that Integer, since the text
         * "5" still matches; typing 6 stores the String "6".
         */
        public ModelAttribute getAttribute()
        {
            Object value;
            boolean selected;

            // When _value is null, or the value text no longer shows it, the trimmed text of the
            // value field becomes the value, so a typed value is always stored as a String.
            value = _value;
            if ((value == null) || (!_valueFld.getText().equals(value.toString())))
            {
                value = _valueFld.getText().trim();
            } // end if


            // The selected flag is carried over from the edited attribute; a new attribute starts
            // unselected.
            selected = false;
            if (_attrib != null)
            {
                selected = _attrib.isSelected();
            } // end if

            // The name is stored trimmed, matching the blank check made on OK.
            return new ModelAttribute(_nameFld.getText().trim(),
                                      value, selected);

        } // end getAttribute

    } // end class EditAttributeDialog

    //*********************************************************************

    class SharedListSelectionHandler
        implements ListSelectionListener
    {
        /**
         * Keeps at most one list selected. For a click in the allowed list while a selected
         * attribute is highlighted, this handler clears the selected list; that list's handler
         * then sees nothing to clear and calls updateButtons, and control returns here, where
         * updateButtons runs again once adjusting ends.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            ListSelectionModel lsm;
            // The source is a ListSelectionModel because the handlers are registered on the
            // selection models.
            lsm = (ListSelectionModel) (e.getSource());

            // mutually exclusive selections
            if (lsm == _allAttributesSelModel)
            {
                if ((!_selectedAttributesList.isSelectionEmpty()) &&
                    (!_allAttributesList.isSelectionEmpty()))
                {
                    _selectedAttributesList.clearSelection();
                } // end if

                // Buttons are refreshed once the selection has stopped adjusting.
                if (!e.getValueIsAdjusting())
                {
                    updateButtons();
                } // end if

            } // end if clicked list one
            else if (lsm == _selectedAttributesSelModel)
            {
                // Mirror case: a selection in the selected list clears the allowed list, and
                // buttons are refreshed once adjusting ends.
                if ((!_allAttributesList.isSelectionEmpty()) &&
                    (!_selectedAttributesList.isSelectionEmpty()))
                {
                    _allAttributesList.clearSelection();
                } // end if

                if (!e.getValueIsAdjusting())
                {
                    updateButtons();
                } // end if

            }

        } // end valueChanged

    } // end SharedListSelectionHandler

} // end class DialogEditPolicy
