package kaos.kpat.tabs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.OntologyListener;
import kaos.kpat.applet.RefreshListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.gui.JenaTreeCellRenderer;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTJenaRenderer;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.util.ButtonDialog;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.policyTemplates.editor.HTDefinedPolicyTemplate;
import kaos.kpat.policyTemplates.editor.HTTemplateEditor;
import kaos.kpat.policyTemplates.editor.TemplateCompositionPanel;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.SerializableOntModelImpl;

/**
 * Ontology query tab.  This uses a new approach to creating ontology queries.
 *
 * Most of the class is straightforward GUI building.  An HTTemplateEditor is
 * used to provide support for templates.
 */
public class NewQueryTab implements TabPanel, OntologyListener, RefreshListener {

    // our tunnel connection
    private TunnelClient _tunnelClient;

    // our applet
    private KPATApplet _kpat;

    // our main split panel
    private JSplitPane _mainPanel;

    // the hypertext editor that's displaying the query
    private HypertextEditor _queryEditor;

    // the sub-panels
    private JPanel _resultsPanel;

    // the hypertext links
    private HTQueryTriple _triple1;
    private HTQueryTriple _triple2;
    private AndOrLink _andOrLink;

    // all the variables
    private HashSet<String> _variables = new HashSet<String>();

    // the rendered results
    private JList _resultsList;

    // the tree showing all named classes and instances
    private DefaultTreeModel _classInstanceModel;
    private JTree _classInstanceTree;

    // the various buttons
    private JButton _templateBtn;
    private JButton _clearBtn;
    private JButton _queryBtn;

    // template maker
    private MyTemplateEditor _templateEditor;

    // panel for editing a template
    private JPanel _editTemplatePanel;

    // the name of the template
    private JTextField _templateNameFld;

    // the list of templates, a HashMap from "name" to name String and
    // "statement" to statement String
    private DefaultListModel _templateModel;

    // the panel for filling in the template
    private JPanel _fillTemplatePanel;

    // the hypertext editor for filling in the template
    private HypertextEditor _fillTemplateEditor;

    // the query panels as a whole
    private JPanel _queryPanel;
    private JPanel _queryBtnPanel;

    // the list of templates
    private JList _templateList;

    // delete template button
    private JButton _deleteTemplateBtn;

    // button to create a new query
    private JButton _newQueryBtn;

    // hashmaps from namespace to the classes/instances/properties in that namespace
    private HashMap<String, Set<String>> _propertiesMap = new HashMap<String, Set<String>>();
    private HashMap<String, Set<String>> _classesMap = new HashMap<String, Set<String>>();
    private HashMap<String, Set<String>> _instancesMap = new HashMap<String, Set<String>>();

    // various key strings
    private static final String CREATE_TEMPLATE = "Create template";
    private static final String EDIT_TEMPLATE = "Edit template";
    private static final String SAVE_TEMPLATE = "Save template";
    private static final String CLEAR = "Clear";
    private static final String CANCEL = "Cancel";
    private static final String TEMPLATE_STATEMENT = "statement";
    private static final String TRIPLE1 = "triple1";
    private static final String TRIPLE2 = "triple2";
    private static final String AND_OR_LINK = "andOr";
    private static final String TEMPLATE_NAME = "name";
    private static final String TEMPLATE_VARIABLE = "var";

    // keep track of all the ClassInstanceBoxes created to get consistent
    // behavior with adding new variables
    private HashSet<ClassInstanceBox> _classInstanceBoxes = new HashSet<ClassInstanceBox>();

    // the "Browse..." dialog used in defining query triples
    private static final String OK_BTN = "OK";
    private static final String CANCEL_BTN = "Cancel";
    private ButtonDialog _browseDlg;

    // text for some of the ClassInstanceBox items
    private static final String NEW_VARIABLE = "New Variable...";
    private static final String BROWSE_TREE = "Browse...";



    /**
     * Constructor.
     */
    public NewQueryTab () {

        // create the GUI components
        buildGUI();

        // intialize the tree
        _classInstanceModel = new DefaultTreeModel(new SortableTreeNode("Loading..."));
        _classInstanceTree = new JTree(_classInstanceModel);
        _classInstanceTree.setCellRenderer(new JenaTreeCellRenderer());
    }


    // TabPanel interface methods

    /**
     * Initialize a tab-panel.
     *
     * @param kpatApplet      the KPATApplet
     * @param tunnelClient    the tunnel client connection
     */
    public void initialize (KPATApplet kpatApplet, TunnelClient tunnelClient) {
        // set our tunnel client and applet
        _kpat = kpatApplet;
        _tunnelClient = tunnelClient;

        // init values
        initValues();

        // register with the KPATApplet
        _kpat.addOntologyListener(this);
        _kpat.addRefreshListener(this);
    }

    /**
     * Get name for this tab panel.
     *
     * @return name of this tab panel
     */
    public String getName () {
        return "New Ontology Query";
    }

    /**
     * Get the display component for this tab panel.
     *
     * @return display component for this tab panel
     */
    public Component getDisplayComponent () {
        return _mainPanel;
    }


    // helper methods
    /**
     * Build the GUI.
     *
     * Creates the various JLabels and text fields, as well the HypertextEditor
     * that's displaying the query.
     */
    private void buildGUI () {
        // Constraints only refers to the main panels.  Constraints for the
        // sub-objects are defined locally in the middle of this as needed

        // main panel is a jsplit pane with the templates panel on the left and
        // the template and query panels on the right

        _mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        _mainPanel.setDividerLocation(300);

        // templates panel on the left with the list of templates
        JPanel tempPanel = new JPanel(new GridBagLayout());
        tempPanel.setBorder(new TitledBorder("Templates"));

        // bottom panel is everything on the right
        JPanel bottomPanel = new JPanel(new GridBagLayout());

        _mainPanel.setTopComponent(tempPanel);
        _mainPanel.setBottomComponent(bottomPanel);

        // set constraints
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        // fill the JList for the templates
        _templateModel = new DefaultListModel();
        _templateList = new JList(_templateModel);
        _templateList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _templateList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged (ListSelectionEvent event) {
                // Waits for the final selection event so a template is filled only once per
                // change.
                if (event.getValueIsAdjusting()) {
                    return;
                }

                // show the template if not empty
                Object selectedValue = _templateList.getSelectedValue();
                if (selectedValue == null) {
                    // we have unselected
                    if (_fillTemplatePanel.isVisible()) {
                        setFillTemplateVisible(false);
                    }
                }
                else {
                    // we have something, make it visible
                    HashMap<String, String> template = (HashMap<String, String>)selectedValue;
                    doFillTemplate(template);
                }
            }
        });
        _templateList.setCellRenderer(new TemplateListCellRenderer());
        tempPanel.add(new JScrollPane(_templateList), constraints);

        // edit template panel on the top right
        _editTemplatePanel = new JPanel(new GridBagLayout());
        _editTemplatePanel.setBorder(new TitledBorder("Template"));

        // fill templates panel on the top right
        _fillTemplatePanel = new JPanel(new GridBagLayout());
        _fillTemplatePanel.setBorder(new TitledBorder("Template"));

        // query panel on the top right
        _queryPanel = new JPanel(new GridBagLayout());
        _queryPanel.setBorder(new TitledBorder("Query"));

        // results panel on the bottom right
        _resultsPanel = new JPanel(new GridBagLayout());
        _resultsPanel.setBorder(new TitledBorder("Results"));

        // buttons on the bottom
        _queryBtn = new JButton("Perform Query");
        _queryBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ae) {
                doPerformQuery();
            }
        });
        _clearBtn = new JButton(CLEAR);
        _clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // While a template is being created or edited, this button reads "Cancel" and ends
                // editing without saving.
                if (CANCEL.equals(_clearBtn.getText())) {
                    // cancelled from editing a template
                    templateFinished();
                    return;
                }

                // When a template is being filled, only slots bound to template links are reset,
                // and the and/or choice is kept. Otherwise the whole query is cleared.
                clearQuery(!_fillTemplatePanel.isVisible());
                ((DefaultListModel)_resultsList.getModel()).clear();
            }
        });

        _templateBtn = new JButton(CREATE_TEMPLATE);
        _templateBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                doTemplateBtn();
            }
        });

        _deleteTemplateBtn = new JButton("Delete template");
        _deleteTemplateBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                doDeleteTemplate();
            }
        });

        _newQueryBtn = new JButton("New query");
        _newQueryBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                doNewQuery();
            }
        });

        _deleteTemplateBtn.setVisible(false);
        _newQueryBtn.setVisible(false);

        _queryBtnPanel = new JPanel();
        _queryBtnPanel.add(_queryBtn);
        _queryBtnPanel.add(_newQueryBtn);
        _queryBtnPanel.add(_clearBtn);
        _queryBtnPanel.add(_templateBtn);
        _queryBtnPanel.add(_deleteTemplateBtn);

        _templateEditor = new MyTemplateEditor();
        TemplateCompositionPanel _tcPanel = new TemplateCompositionPanel(_templateEditor);

        // set up components and attach
        constraints.gridy = 1;
        _editTemplatePanel.add(_tcPanel, constraints);

        // the template name field
        _templateNameFld = new JTextField(25);
        JPanel namePanel = new JPanel(new GridBagLayout());
        GridBagConstraints fldConstraints = new GridBagConstraints();
        fldConstraints.anchor = GridBagConstraints.WEST;
        fldConstraints.gridx = 0;
        namePanel.add(new JLabel("Template name:"), fldConstraints);
        fldConstraints.gridx++;
        fldConstraints.insets = new Insets(0, 5, 0, 0);
        namePanel.add(_templateNameFld, fldConstraints);
        fldConstraints.gridx++;
        fldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fldConstraints.weightx = 1.0;
        namePanel.add(new JLabel(), fldConstraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 0, 5, 0);
        _editTemplatePanel.add(namePanel, constraints);
        _editTemplatePanel.setVisible(false);

        // set up template filling panel
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 0, 0, 0);
        _fillTemplateEditor = new HypertextEditor();
        JScrollPane fillPanel = new JScrollPane(_fillTemplateEditor);
        _fillTemplatePanel.add(fillPanel, constraints);
        _fillTemplatePanel.setVisible(false);

        // add to bottom panel
        bottomPanel.add(_editTemplatePanel, constraints);
        bottomPanel.add(_fillTemplatePanel, constraints);

        constraints.gridy++;
        bottomPanel.add(_queryPanel, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0;
        constraints.gridy++;
        bottomPanel.add(_queryBtnPanel, constraints);

        constraints.gridy++;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        bottomPanel.add(_resultsPanel, constraints);

        // the hypertext editor for the query
        _queryEditor = new HypertextEditor();
        JScrollPane queryScrollPane = new JScrollPane(_queryEditor);
        GridBagConstraints queryConstraints = new GridBagConstraints();
        queryConstraints.weightx = 1.0;
        queryConstraints.weighty = 1.0;
        queryConstraints.fill = GridBagConstraints.BOTH;
        queryConstraints.gridx = 0;
        queryConstraints.gridy = 0;
        _queryPanel.add(queryScrollPane, queryConstraints);

        HypertextContainerImpl container = new HypertextContainerImpl();
        _triple1 = new HTQueryTriple(TRIPLE1);
        // The query starts with only the first triple and the and/or link. The second triple is
        // added when "and" or "or" is chosen.
        _triple1.setSuffix("<br>");
        _andOrLink = new AndOrLink();
        _triple2 = new HTQueryTriple(TRIPLE2);
        container.addComponent(_triple1);
        container.addComponent(_andOrLink);
        _queryEditor.setHypertext(container);

        // the panel for the query results
        GridBagConstraints cResults = new GridBagConstraints();
        cResults.weightx = 1.0;
        cResults.weighty = 1.0;
        cResults.fill = GridBagConstraints.BOTH;
        JPanel placeholder = new JPanel(new GridBagLayout());
        _resultsList = new JList(new DefaultListModel());

        placeholder.add(_resultsList, cResults);
        JScrollPane scrollPane = new JScrollPane(placeholder);
        _resultsPanel.add(scrollPane, cResults);
    }

    // set the "Fill Template" panel visible or make the "Query" panel
    // visible
    private void setFillTemplateVisible (boolean visible) {

        // 'fill template' can only be visible if something is selected in the
        // list, in which case we show the 'Delete Template' and 'New Query'
        // buttons
        _fillTemplatePanel.setVisible(visible);
        _deleteTemplateBtn.setVisible(visible);
        _newQueryBtn.setVisible(visible);

        // hiding the fill template panel shows the query panel
        _queryPanel.setVisible(!visible);
        if (visible) {
            _templateBtn.setText(EDIT_TEMPLATE);
        }
        else {
            _templateBtn.setText(CREATE_TEMPLATE);
        }

        // reset the query when hiding the fill template panel
        if (!visible) {
            clearQuery();
        }

        _mainPanel.revalidate();
    }

    // handle delete of a template
    private void doDeleteTemplate () {
        Object selectedValue = _templateList.getSelectedValue();
        if (selectedValue == null) {
            return;
        }

        // confirm
        int answer = JOptionPane.showConfirmDialog(
                _mainPanel,
                "Are you sure you want to delete the query template?",
                "Delete template",
                JOptionPane.OK_CANCEL_OPTION);

        // The dialog uses OK_CANCEL_OPTION. OK_OPTION and YES_OPTION are both 0 in JOptionPane, so
        // this check matches OK.
        if (answer == JOptionPane.YES_OPTION) {
            // remove
            _templateModel.removeElement(selectedValue);
        }
    }

    // handle creation of a new query
    private void doNewQuery () {
        // clear the selection in the JList
        _templateList.clearSelection();
    }

    private void doTemplateBtn () {
        if (CREATE_TEMPLATE.equals(_templateBtn.getText())) {
            // hide results panel, show template panel, and make 'cancel' for 'clear' button

            _resultsPanel.setVisible(false);
            _editTemplatePanel.setVisible(true);

            _templateBtn.setText(SAVE_TEMPLATE);
            _clearBtn.setText(CANCEL);

            // disable perform query button and template list
            _queryBtn.setEnabled(false);
            _templateList.setEnabled(false);

            _mainPanel.revalidate();
        }
        else if (SAVE_TEMPLATE.equals(_templateBtn.getText())) {
            if (saveTemplate()) {
                templateFinished();
            }
        }
        else if (EDIT_TEMPLATE.equals(_templateBtn.getText())) {
            // fill in the current template for editing

            HashMap<String, String> template = (HashMap<String, String>)_templateList.getSelectedValue();

            // hide pretty much everything except the edit template panel,
            // change button text, and disable perform query button and
            // template list
            _resultsPanel.setVisible(false);
            _fillTemplatePanel.setVisible(false);
            _editTemplatePanel.setVisible(true);

            _templateBtn.setText(SAVE_TEMPLATE);
            _clearBtn.setText(CANCEL);
            _deleteTemplateBtn.setVisible(false);
            _newQueryBtn.setVisible(false);
            _queryBtn.setEnabled(false);
            _templateList.setEnabled(false);

            // The template must be selected here: this branch is reached only when the button
            // reads "Edit template", and that text is set only while the fill panel is visible.
            _templateNameFld.setText(template.get(TEMPLATE_NAME));
            _templateEditor.setText(template.get(TEMPLATE_STATEMENT));

            _queryPanel.setVisible(true);
            // get the triple from the first template if we have it
            String tripleStr = template.get(TRIPLE1);
            _triple1.setState(tripleStr);
            String andOrStr = template.get(AND_OR_LINK);
            if (andOrStr != null) {
                _andOrLink.setSelectedItem(andOrStr);

                tripleStr = template.get(TRIPLE2);
                _triple2.setState(tripleStr);
            }
            _mainPanel.revalidate();
        }
    }

    // fill in a query template
    private void doFillTemplate (HashMap<String, String> template) {
        clearQuery();
        _templateNameFld.setText("");

        String statement = template.get(TEMPLATE_STATEMENT);
        String tripleStr = template.get(TRIPLE1);
        // False skips binding the links to the template editor, so the fill view does not change
        // the editor's text.
        _triple1.setState(tripleStr, false);
        String andOrStr = template.get(AND_OR_LINK);
        if (andOrStr != null) {
            _andOrLink.setSelectedItem(andOrStr);

            tripleStr = template.get(TRIPLE2);
            _triple2.setState(tripleStr, false);
        }

        // query defines the context for the hypertext
        HashSet<HypertextContainer> queryContainer =
            new HashSet<HypertextContainer>(Collections.singletonList((HypertextContainer)_queryEditor.getHypertext()));

        // get an instance template for the hypertext of the template
        _fillTemplateEditor.setHypertext(HTDefinedPolicyTemplate.
               getHypertextForTemplateInstance(statement, queryContainer));

        // update components in the GUI
        setFillTemplateVisible(true);
    }

    private void clearQuery () {
        clearQuery(true);
    }

    private void clearQuery (boolean clearAll) {
        _triple1.clear(clearAll);
        _triple2.clear(clearAll);

        // reset to creating a new query and not an edited query
        if (clearAll) {
            _andOrLink.setSelectedIndex(0);
        }
    }

    // finished creating or editing a query template
    private void templateFinished () {
        // hide the editing panel
        _editTemplatePanel.setVisible(false);
        _templateEditor.clear();

        // set back button text
        _clearBtn.setText(CLEAR);
        _templateBtn.setText(CREATE_TEMPLATE);

        // re-enable perform query and template list
        _queryBtn.setEnabled(true);
        _resultsPanel.setVisible(true);
        _templateList.setEnabled(true);

        clearQuery();

        // get the currently selected item
        HashMap<String, String> template = (HashMap<String, String>)_templateList.getSelectedValue();
        if (template != null) {
            doFillTemplate(template);
        }
    }

    // save a template
    private boolean saveTemplate () {
        // something might be selected if we're editing an existing template
        Object selectedValue = _templateList.getSelectedValue();

        final String name = _templateNameFld.getText().trim();
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(_mainPanel,
                                          "Please enter a name for the template",
                                          "Problem with template",
                                          JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // check if the name is duplicated and figure out position
        DefaultListModel listModel = _templateModel;
        int position = 0;
        for (Object obj : listModel.toArray()) {
            HashMap<String, String> template = (HashMap<String, String>)obj;
            if (template != selectedValue) {
                // The list is kept sorted by name with String.compareTo, so the scan stops at the
                // first larger name, and that position is where the new entry goes. The template
                // being edited is skipped, so it can keep its own name. Example: with names "a"
                // and "c", saving "b" stops at "c" with position 1. The skipped entry is still
                // counted in the position, and it is removed after the insert.
                int comp = name.compareTo(template.get(TEMPLATE_NAME));
                if (comp == 0) {
                    JOptionPane.showMessageDialog(_mainPanel,
                                                  "Please enter a unique name for the template",
                                                  "Duplicate template name",
                                                  JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                else if (comp < 0) {
                    // we're past it
                    break;
                }
            }
            position++;
        }

        //  query variable
        String queryVar = checkQueryVar(false);
        if (queryVar == null) {
            // there was a problem
            return false;
        }

        // build hashmap and save it
        HashMap<String, String> templateState = new HashMap<String, String>();
        templateState.put(TEMPLATE_NAME, name);
        templateState.put(TEMPLATE_STATEMENT, _templateEditor.getText());
        templateState.put(TEMPLATE_VARIABLE, queryVar);
        // Validation happens after the name checks. A null here means a warning was already shown
        // and the template is not saved.
        final String triple1State = _triple1.getState();
        if (triple1State == null) {
            return false;
        }
        templateState.put(TRIPLE1, triple1State);

        // Index 0 is "[done]", so a second triple is stored only for "and" or "or".
        if (_andOrLink.getSelectedIndex() > 0) {
            templateState.put(AND_OR_LINK, (String)_andOrLink.getSelectedItem());
            String tripleState = _triple2.getState();
            if (tripleState == null) {
                return false;
            }
            templateState.put(TRIPLE2, tripleState);
        }

        // add the template and position at the named location
        _templateModel.add(position, templateState);

        // remove the old element
        if (selectedValue != null) {
            _templateModel.removeElement(selectedValue);
        }

        // select the template we just added with a little delay to allow the
        // JList to settle down
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                _templateList.setSelectedValue(templateState, true);
            }
        });

        return true;
    }

    // perform a query
    private void doPerformQuery () {
        // queryVar is the individual or variable that's filled in
        checkQueryVar(true);
    }

    private String checkQueryVar (boolean performQuery) {

        // get the first triple
        String firstTripleStr;
        if (performQuery) {
            firstTripleStr = _triple1.getTriple();
        }
        else {
            firstTripleStr = _triple1.getState();
        }
        if (firstTripleStr == null) {
            return null;
        }

        // get the first and (if something is in the slot) second triples
        String secondTripleStr = "";
        if (!((String)_andOrLink.getSelectedItem()).equals(AndOrLink.FINISHED)) {
            if (performQuery) {
                secondTripleStr = _triple2.getTriple();
            }
            else {
                secondTripleStr = _triple2.getState();
            }
            if (secondTripleStr == null) {
                return null;
            }
        }

        // the variable to query, taken from the template or chosen by the user
        String queryVar = null;

        boolean firstTriple = false;
        boolean secondTriple = false;
        HashSet<String> vars = new HashSet<String>();
        // A variable is matched as a whole term of the triple text, plain or with the "?" prefix.
        for (String var : _variables) {
            if (hasVar(firstTripleStr, var) || hasVar(secondTripleStr, var)) {
                vars.add(var);
                if (hasVar(firstTripleStr, var)) {
                    firstTriple = true;
                }
                if (hasVar(secondTripleStr, var)) {
                    secondTriple = true;
                }
            }
        }
        if (vars.isEmpty()) {
            JOptionPane.showMessageDialog(_mainPanel,
                                          "There must be at least one variable in your query",
                                          "Problem with query",
                                          JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // see if we have queryVar with the template
        if (_fillTemplatePanel.isShowing()) {
            HashMap<String, String> template = (HashMap<String, String>)_templateList.getSelectedValue();
            if (template != null) {
                queryVar = template.get(TEMPLATE_VARIABLE);
            }
        }

        // set the queryVar if we don't have one from the template
        if (queryVar == null) {
            Vector<String> vals = new Vector<String>(vars);
            Collections.sort(vals);
            final JComboBox varCbx = new JComboBox(vals);
            // The loop repeats until a variable is picked. vars is non-empty here, so the combo
            // box always offers at least one entry.
            while (queryVar == null) {
                int answer = JOptionPane.showConfirmDialog(_mainPanel,
                                                            varCbx,
                                                            "Select variable to query",
                                                            JOptionPane.OK_CANCEL_OPTION);

                if (JOptionPane.OK_OPTION != answer) {
                    // cancelled from dialog
                    return null;
                }
                queryVar = (String)varCbx.getSelectedItem();
            }
        }

        if (performQuery) {
            DefaultListModel listModel = (DefaultListModel)_resultsList.getModel();
            listModel.clear();

            // queryVar as our term
            queryKIF(queryVar, firstTripleStr, firstTriple,
                     (String)_andOrLink.getSelectedItem(),
                     secondTripleStr, secondTriple);
        }

        return queryVar;
    }

    // true if the triple text holds var as a whole term, plain or with the "?" prefix
    private static boolean hasVar (String tripleStr, String var) {
        for (String term : tripleStr.split(" ")) {
            if (term.equals(var) || term.equals("?" + var)) {
                return true;
            }
        }
        return false;
    }

    private void queryKIF (String term,
                           String tripleStr1,
                           boolean firstTerm,
                           String andor,
                           String tripleStr2,
                           boolean secondTerm) {

        // get the two triples in KIF-land
        String prefix1 = "";
        String prefix2 = "";
        // A triple gets the "holds " prefix when it contains a query variable. Example: with a
        // variable in the first triple only and "and", the query is "(and(holds ?x p c)(a q b))".
        if (firstTerm) {
            prefix1 = "holds ";
        }
        if (secondTerm) {
            prefix2 = "holds ";
        }
        String kifTriple1 = prefix1 + tripleStr1;
        String kifTriple2 = prefix2 + tripleStr2;

        // build the KIF query
        String query;
        if (!AndOrLink.FINISHED.equals(andor)) {
            query = "(" + andor + "(" + kifTriple1 + ")(" + kifTriple2 + "))";
        }
        else {
            query = "(" + kifTriple1 + ")";
        }
        System.out.println("query: " + query);

        try {
            Set results = _tunnelClient.askQuery(term, query);

            DefaultListModel listModel = (DefaultListModel)_resultsList.getModel();
            listModel.clear();

            // An empty result set shows one placeholder line instead of an empty list.
            if (results.isEmpty()) {
                listModel.addElement("No matching results");
            }

            for (Object res : results) {
                listModel.addElement(res);
            }
        }
        catch (Exception e) {
            _kpat.showException("Problem performing query", e);
        }
        return;
    }

    /**
     * Inform listener that an ontology has been loaded.
     *
     * @param namespace the namespace of the ontology loaded
     */
    public void ontologyLoaded (String namespace) {

        // run this asynchronously
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                initValues();
            }
        });
    }

    /**
     * Inform listener that an ontology has been loaded.
     *
     * @param model ontology model that was loaded.
     */
    public void ontologyLoaded (SerializableOntModelImpl model) {
        // run this asynchronously
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                initValues();
            }
        });
    }

    /**
     * Inform listener that the ontology should be refreshed.
     */
    public void refreshOccurred () {
        // run asynchronously
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                initValues();
            }
        });
    }

    // initialize the values for the I/O boxes
    private void initValues () {
        _classesMap.clear();
        _instancesMap.clear();
        _propertiesMap.clear();
        try {
            // get classes, instances, and properties for each namespace
            for (String ns : (Set<String>)_tunnelClient.getAllNamespaces()) {

                // The substring drops the final "#", so the namespace compared is
                // "urn:KAoSanonymous". Only that exact namespace is skipped.
                if (ns.equals("urn:KAoSanonymous#".substring(0, "urn:KAoSanonymous#".length() - 1))) {
                    // skip our anonymous namespace
                    continue;
                }
                // if this isn't our anonymous namespace, then store it
                _classesMap.put(ns, _tunnelClient.getClassesDefInNamespace(ns));
                _instancesMap.put(ns, _tunnelClient.getInstancesDefInNamespace(ns));
                _propertiesMap.put(ns, _tunnelClient.getPropertiesDefInNamespace(ns));
            }

            // gather up all the classes and instances for the subjects and values
            HashSet<String> nameSet = new HashSet<String>();
            for (Set<String> vals : _classesMap.values()) {
                nameSet.addAll(vals);
            }
            for (Set<String> vals : _instancesMap.values()) {
                nameSet.addAll(vals);
            }

            // gather up all the properties
            HashSet<String> propertySet = new HashSet<String>();
            for (Set<String> vals : _propertiesMap.values()) {
                propertySet.addAll(vals);
            }

            // create a list of names suitable for pasting to the I/O boxes
            ArrayList<String> list = new ArrayList<String>(nameSet);

            // sort names
            Collections.sort(list, new JTPStringCollator());

            // add the "New Variable..." and "Browse..." options
            list.add(0, NEW_VARIABLE);
            int index = 1;
            for (String var : _variables) {
                list.add(index, var);
                index++;
            }
            list.add(index, BROWSE_TREE);

            // set the values
            _triple1._subjectLink.setValues(list);
            _triple2._subjectLink.setValues(list);
            _triple1._valueLink.setValues(list);
            _triple2._valueLink.setValues(list);

            // property list
            list = new ArrayList<String>(propertySet);
            Collections.sort(list, new JTPStringCollator());
            _triple1._propertyLink.setValues(list);
            _triple2._propertyLink.setValues(list);

            // init the tree with the new value
            _classInstanceModel.setRoot(buildClassInstanceTree());

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    // build the Tree of classes and instances
    private  SortableTreeNode buildClassInstanceTree () {

        SortableTreeNode rootNode = new SortableTreeNode("Namespaces");
        HashMap<String, SortableTreeNode> nodeMap = new HashMap<String, SortableTreeNode>();

        // sort our namespaces
        ArrayList<String> namespaceList = new ArrayList<String>(_classesMap.keySet());
        Collections.sort(namespaceList, new JTPStringCollator());

        // loop over each namesapce
        for (String namespace : namespaceList) {
            SortableTreeNode nsNode = new SortableTreeNode(namespace);
            rootNode.add(nsNode);
            nodeMap.put(namespace, nsNode);

            // sort our classes
            ArrayList<String> objectList = new ArrayList<String>(_classesMap.get(namespace));
            Collections.sort(objectList, new JTPStringCollator());

            // go through the classes, creating nodes for them
            for (String object : objectList) {
                SortableTreeNode obNode = new SortableTreeNode(object);
                nsNode.add(obNode);
                nodeMap.put(object, obNode);
            }

            // sort our instances
            objectList = new ArrayList<String>(_instancesMap.get(namespace));
            // Namespaces without instances get no "Instances" node. When there are instances, that
            // node is inserted ahead of the classes.
            if (objectList.isEmpty()) {
                continue;
            }

            Collections.sort(objectList, new JTPStringCollator());

            // add a place-holder tree node for instances
            SortableTreeNode obNode = new SortableTreeNode("Instances");
            nsNode.insert(obNode, 0);

            // go through the instances, creating nodes for them
            for (String object : objectList) {
                // make kid nodes
                SortableTreeNode objectNode = new SortableTreeNode(object);
                obNode.add(objectNode);
                nodeMap.put(object, objectNode);
            }
        }

        return rootNode;
    }

    // handle the labels and the combo boxes for user IO
    private class ClassInstanceBox extends HTComboBox implements HypertextListener {

        public ClassInstanceBox (String label) {
            super(label);
            setRenderer(new HTJenaRenderer());

            ArrayList<String> values = new ArrayList<String>();
            values.add(NEW_VARIABLE);
            values.add(BROWSE_TREE);
            setValues(values);
            addListener(this);
            _classInstanceBoxes.add(this);
        }

        // add a value to all boxes in our various IO panels as well
        public void addValue (String value, int index) {
            getModel().insertElementAt(value, index);

            // do for all the ClassInstanceBoxes
            for (ClassInstanceBox cibox : _classInstanceBoxes) {
                if (cibox == this) {
                    continue;
                }

                // add it
                cibox.getModel().insertElementAt(value, index);
            }
        }

        // override getSelectedItem to make sure it is a "real" class/instance/namespace
        public Object getSelectedItem() {
            Object obj = super.getSelectedItem();
            if (NEW_VARIABLE.equals(obj) || BROWSE_TREE.equals(obj)) {
                return null;
            }
            return obj;
        }

        // handle the "New Variable..." and "Browse..." choices
        public void textChanged (HypertextComponent component) {
            // check for a new variable
            if (NEW_VARIABLE.equals(super.getSelectedItem())) {

                SwingUtilities.invokeLater(new Runnable() {
                    public void run () {
                        String var = JOptionPane.showInputDialog(_displayComponent,
                                                                 "Variable name", // message
                                                                 "New Variable",  // title
                                                                 JOptionPane.PLAIN_MESSAGE); // no icon

                        // check to see if we've cancelled
                        if (var == null || var.trim().length() <= 0) {
                            setSelectedIndex(0);
                            return;
                         }

                        // otherwise, check to see if this is a new variable
                        var = var.trim();
                        if (_variables.contains(var)) {
                            // already have it.  Select it if the ComboBox
                            // has this value
                            for (int index = 0; index < getItemCount(); index++) {
                                if (var.equals((String)getItemAt(index))) {
                                    setSelectedIndex(index);
                                    return;
                                }
                            }
                            setSelectedIndex(0);
                            return;
                        }

                        // if we get here, we have a new variable; remember it
                        _variables.add(var);

                        // skip NEW_VARIABLE and BROWSE_TREE
                        int index = _variables.size() + 1;
                        addValue(var, index);
                        setSelectedIndex(index);
                    }
                });
            }
            else if (BROWSE_TREE.equals(super.getSelectedItem())) {

                // pop up the tree dialog
                SwingUtilities.invokeLater(new Runnable() {
                    public void run () {
                        // The dialog and its tree listener are created once and reused. Adding the
                        // listener again on later openings would stack duplicate listeners on the
                        // shared tree.
                        if (_browseDlg == null) {
                            // first time through...

                            String[] buttons = {OK_BTN, CANCEL_BTN};
                            _browseDlg = new ButtonDialog(KPATApplet.getAppletFrame(),
                                                          buttons,
                                                          new JScrollPane(_classInstanceTree));
                            _browseDlg.setTitle("Classes and Instances");
                            _browseDlg.getButton(OK_BTN).setEnabled(false);

                            _classInstanceTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
                                public void valueChanged (TreeSelectionEvent event) {
                                    if (event.getNewLeadSelectionPath() != null) {
                                        SortableTreeNode node = (SortableTreeNode)event.getNewLeadSelectionPath().getLastPathComponent();
                                        _browseDlg.getButton(OK_BTN).setEnabled(node.isLeaf());
                                    }
                                    else {
                                        _browseDlg.getButton(OK_BTN).setEnabled(false);
                                    }
                                }
                            });

                            _browseDlg.pack();
                        }

                        // deselect whatever is selected
                        _classInstanceTree.clearSelection();

                        // show browse tree
                        _browseDlg.setLocationRelativeTo(KPATApplet.getAppletFrame());
                        if (OK_BTN.equals(_browseDlg.showDlg())) {

                            // select the chosen class or instance
                            SortableTreeNode node = (SortableTreeNode)_classInstanceTree.getLeadSelectionPath().getLastPathComponent();
                            setSelectedItem(node.getUserObject());
                        }
                        else {
                            setSelectedIndex(0);
                            return;
                        }
                    }
                });
            }
        }
    }

    // combo box for a link between a class and a property
    private class PropertyBox extends HTComboBox {
        public PropertyBox () {
            super("property");
            setRenderer(new HTJenaRenderer());
        }
    }

    private class HTQueryTriple extends HypertextContainerImpl {

        // the links
        private final ClassInstanceBox _subjectLink;
        private final HTComboBox _propertyLink;
        private final ClassInstanceBox _valueLink;

        // the name of the link
        private final String _name;

        /**
         * This prefix marks a template-link slot in the saved state string, so it must not appear
         * at the start of a real name.
         */
        public final String TEMPLATE_LINK_PREFIX = "templateLink:";

        public HTQueryTriple (String name) {
            _name = name;

            // set up the links, with placeholders for the styling
            _subjectLink = new ClassInstanceBox("subject");
            _propertyLink = new PropertyBox();
            _propertyLink.setPrefix("&nbsp;");
            _valueLink = new ClassInstanceBox("value");
            _valueLink.setPrefix("&nbsp;");

            addComponent(_subjectLink);
            addComponent(_propertyLink);
            addComponent(_valueLink);
        }

        // clear all three templates
        public void clear (boolean definitely) {
            // subject
            if (definitely) {
                _subjectLink.setTemplateLink(_templateEditor, null);
                _subjectLink.setEmptyText("[subject]");
                _subjectLink.setSelectedIndex(0);
            }
            else if (_subjectLink.getTemplateLink() != null) {
                _subjectLink.setSelectedIndex(0);
            }

            // property
            if (definitely) {
                _propertyLink.setTemplateLink(_templateEditor, null);
                _propertyLink.setEmptyText("[property]");
                _propertyLink.setSelectedIndex(0);
            }
            else if (_propertyLink.getTemplateLink() != null) {
                _propertyLink.setSelectedIndex(0);
            }

            // value
            if (definitely) {
                _valueLink.setSelectedIndex(0);
                _valueLink.setEmptyText("[value]");
                _valueLink.setTemplateLink(_templateEditor, null);
            }
            else if (_valueLink.getTemplateLink() != null) {
                _valueLink.setSelectedIndex(0);
            }
        }

        // return the triple
        public String getTriple () {

            // the error message we'll put up
            String error = null;

            // check for null
            if (_subjectLink.getSelectedItem() == null) {
                error = "Please select a subject for " + _name;
            }
            else if (_propertyLink.getSelectedItem() == null) {
                error = "Please select a property for " + _name;
            }
            else if (_valueLink.getSelectedItem() == null) {
                error = "Please select a value for " + _name;
            }

            // put up a dialog if we have a problem
            if (error != null) {
                JOptionPane.showMessageDialog(_displayComponent,
                                              error,
                                              "Problem with query",
                                              JOptionPane.WARNING_MESSAGE);
                return null;
            }

            // get the text of the components
            String subject = (String)_subjectLink.getSelectedItem();
            if (_variables.contains(subject)) {
                subject = "?" + subject;
            }
            String value = (String)_valueLink.getSelectedItem();
            if (_variables.contains(value)) {
                value = "?" + value;
            }
            return subject + " " + _propertyLink.getSelectedItem() + " " + value;
        }

        // return the state of this triple
        public String getState () {

            String error = null;
            StringBuffer states = new StringBuffer();

            // get the subject
            if (_subjectLink.getTemplateLink() != null) {
                states.append(TEMPLATE_LINK_PREFIX);
                states.append(_subjectLink.getTemplateLink());
            }
            else if (_subjectLink.getSelectedItem() != null) {
                states.append(_subjectLink.getSelectedItem());
            }
            else {
                error = "Please select a subject for " + _name;
            }
            states.append(" ");

            // get the property
            if (_propertyLink.getTemplateLink() != null) {
                states.append(TEMPLATE_LINK_PREFIX);
                states.append(_propertyLink.getTemplateLink());
            }
            else if (_propertyLink.getSelectedItem() != null) {
                states.append(_propertyLink.getSelectedItem());
            }
            else {
                error = "Please select a property for " + _name;
            }
            states.append(" ");

            // get the value
            if (_valueLink.getTemplateLink() != null) {
                states.append(TEMPLATE_LINK_PREFIX);
                states.append(_valueLink.getTemplateLink());
            }
            else if (_valueLink.getSelectedItem() != null) {
                states.append(_valueLink.getSelectedItem());
            }
            else {
                error = "Please select a value for " + _name;
            }

            // see if we have a problemo
            if (error != null) {
                JOptionPane.showMessageDialog(_displayComponent,
                                              error,
                                              "Problem with query",
                                              JOptionPane.WARNING_MESSAGE);
                return null;
            }

            return states.toString();
        }

        // set the state
        public void setState (String str) {
            setState(str, true);
        }

        /**
         * Parses the string built by getState: exactly three space-separated tokens, subject,
         * property and value, each either a plain name or TEMPLATE_LINK_PREFIX followed by a
         * template link. Any other token count throws IllegalArgumentException, so a name or link
         * holding a space cannot round-trip. When withParsing is false the links are set with a
         * null template editor.
         */
        public void setState (String str, boolean withParsing) {

            StringTokenizer tok = new StringTokenizer(str, " ");
            if (tok.countTokens() != 3) {
                throw new IllegalArgumentException("problem parsing state " + str);
            }

            // the template editor we'll use
            MyTemplateEditor templateEditor = null;
            if (withParsing) {
                templateEditor = NewQueryTab.this._templateEditor;
            }

            // subject first
            String subject = tok.nextToken();
            if (subject.startsWith(TEMPLATE_LINK_PREFIX)) {
                _subjectLink.setTemplateLink(templateEditor,
                                             subject.substring(TEMPLATE_LINK_PREFIX.length()));
            }
            else {
                _subjectLink.setSelectedItem(subject);
            }

            // now property
            String property = tok.nextToken();
            if (property.startsWith(TEMPLATE_LINK_PREFIX)) {
                _propertyLink.setTemplateLink(templateEditor,
                                             property.substring(TEMPLATE_LINK_PREFIX.length()));
            }
            else {
                _propertyLink.setSelectedItem(property);
            }

            // finally, value
            String value = tok.nextToken();
            if (value.startsWith(TEMPLATE_LINK_PREFIX)) {
                _valueLink.setTemplateLink(templateEditor,
                                             value.substring(TEMPLATE_LINK_PREFIX.length()));
            }
            else {
                _valueLink.setSelectedItem(value);
            }
        }
    }

    // the template editor
    private class MyTemplateEditor extends HTTemplateEditor {

        public MyTemplateEditor () {
            super(_mainPanel);
        }

        // containers for links to use
        public List<HypertextContainer> getHypertextContainers () {
             return Collections.singletonList((HypertextContainer)_queryEditor.getHypertext());
        }

        // ignore these options for now
        public void handleLinkTo (String link) {
            return;
        }
        public void handleLinkFinished (String link) {
            return;
        }
    }

    // the renderer for the template list
    private static class TemplateListCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent (JList list,
                                                       Object value,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean hasFocus) {

            Object val = value;
            // Rows hold template maps. The "name" entry is shown, and any other value is passed
            // through unchanged.
            if (val instanceof HashMap) {
                HashMap<String, String> templateMap = (HashMap<String, String>)val;
                val = templateMap.get(TEMPLATE_NAME);
            }
            return super.getListCellRendererComponent(list, val, index, isSelected, hasFocus);
        }
    }

    // the and/or/done button
    private class AndOrLink extends HTComboBox {

        // values for joining the two triples, or finishing after the first
        public static final String FINISHED = "[done]";
        public static final String AND = "and";
        public static final String OR = "or";
        private final String[] values = {FINISHED, AND, OR};

        public AndOrLink () {
            // label is null so it doesn't show up in the hypertext
            super(null);
            setSuffix("<br>");

            setValues(Arrays.asList(values), true);
            addItemListener(new ItemListener() {
                public void itemStateChanged (ItemEvent event) {
                    // remove or add the second term based on what's selected
                    if (event.getStateChange() == ItemEvent.SELECTED) {

                        // Choosing "[done]" removes the second triple from the query hypertext.
                        // "and" or "or" add it back only if it is missing, so it is never added
                        // twice.
                        HypertextContainerImpl container = (HypertextContainerImpl)_queryEditor.getHypertext();
                        if (FINISHED.equals(event.getItem())) {
                            container.removeComponent(_triple2);
                        }
                        else if (!container.containsComponent(_triple2)) {
                            container.addComponent(_triple2);
                        }
                    }
                }
            });
        }
    }
}
