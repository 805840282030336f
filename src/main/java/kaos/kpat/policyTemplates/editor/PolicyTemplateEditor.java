/*
 * Provides a Swing panel for editing a policy template, with a name field, a description area, a
 * strip of template components and an area for subtemplates. Edits flow one way into the
 * EditablePolicyTemplate: the document listeners call setName and setDescription, and the menu
 * actions call the template's add and remove methods. The screen changes only when the template
 * calls back through the EditablePolicyTemplateListener methods, which forward to the two inner
 * panels. editTemplate must be called before any user action, because every handler writes through
 * _template. getResult then checks that the template is complete and returns it.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.kpat.tunnel.TunnelClient;

public class PolicyTemplateEditor extends JPanel implements DocumentListener, EditablePolicyTemplateListener
{
  private JTextField _nameFld;
  private JTextArea _descriptionArea;
  private TemplateCompositionPanel  _templateCompositionPanel;
  private SubtemplateDisplayPanel _subtemplateDisplayPanel;
  private EditablePolicyTemplate _template;
  private PolicyTemplateFactory _factory;
  private TunnelClient _tunnelClient;
  /**
   * Passed on, together with _tunnelClient and _factory, to initialize each subtemplate created
   * from the subtemplate add menu.
   */
  private Hashtable _subjectTreeModels;

  /**
   * Shown in the composition strip whenever it holds no components; the html markup lets the
   * JLabel break lines.
   */
  private static final String HELP_STRING = "<html>Help:<br>" +
                                            "Right click to open a menu.<br>" +
                                            "Double click to perform the action associated with " +
                                            "the first menu item.</html>";
  /**
   * The composition strip's popup offers only "add" while empty, the three MENU_ITEMS once it
   * holds components, and "edit" while previewing; each command string is matched in
   * TemplateCompositionPanel.actionPerformed.
   */
  private static final String[] ADD_ONLY_MENU = {"add"};
  private static final String[] MENU_ITEMS = {"add", "preview", "remove all"};
  private static final String[] PREVIEW_MENU_ITEMS = {"edit"};
  /**
   * Each spacer's menu; the order matters because Spacer.maybeShowPopup removes items by positions
   * 1 and 2.
   */
  private static final String[] SPACER_MENU_ITEMS = {"add", "<- remove", "remove ->"};
  /**
   * Prefixed to each template name in the subtemplate add menu's action commands, so the name can
   * be cut back out with substring; e.g. ":addTemplate Foo" yields "Foo".
   */
  private static final String addTemplateSelectionPrefix = ":addTemplate ";

  //test data
  private static List testTCVs;
  static
  {
    // Five entries whose user-friendly strings are "value0" through "value4".
    testTCVs = new ArrayList();
    for (int i=0; i<5; i++)
    {
      testTCVs.add(new TestTCV(i));
    }
  }

  public PolicyTemplateEditor(PolicyTemplateFactory factory,
                              TunnelClient tunnelClient,
                              Hashtable subjectTreeModels)
  {
    super();
    // These fields must be assigned before the subtemplate panel is built below, since its
    // constructor reads _factory to fill its add menu.
    _factory = factory;
    _tunnelClient = tunnelClient;
    _subjectTreeModels = subjectTreeModels;

    //Construct the components
    JLabel nameLabel = new JLabel("Template Name:");
    _nameFld = new JTextField();
    // Both text documents report to this editor, which copies their whole text into the template
    // on every change.
    _nameFld.getDocument().addDocumentListener(this);

    JLabel descriptionLabel = new JLabel("Description:");
    _descriptionArea = new JTextArea();
    _descriptionArea.setLineWrap(true);
    _descriptionArea.getDocument().addDocumentListener(this);
    JScrollPane descScrollPane = new JScrollPane(_descriptionArea);

    _templateCompositionPanel = new TemplateCompositionPanel();

    _subtemplateDisplayPanel = new SubtemplateDisplayPanel();
    _subtemplateDisplayPanel.setBorder(new TitledBorder("Subtemplates"));

    //Layout the components
    setLayout(new BorderLayout());

    // Two-column grid, with labels right-aligned in column 0 and inputs stretched horizontally in
    // column 1; one constraints object is reused, and only the fields that differ are reset for
    // each cell.
    JPanel nameDescPanel = new JPanel();
    GridBagLayout g21 = new GridBagLayout();
    nameDescPanel.setLayout(g21);
    GridBagConstraints c21 = new GridBagConstraints();
    c21.anchor = c21.EAST;
    c21.fill = c21.NONE;
    c21.gridheight = 1;
    c21.gridwidth = 1;
    c21.gridx = 0;
    c21.gridy = 0;
    c21.insets = new Insets(2,2,2,2);
    c21.ipadx = 0;
    c21.ipady = 0;
    c21.weightx = 0;
    c21.weighty = 0;
    nameDescPanel.add(nameLabel);
    g21.setConstraints(nameLabel, c21);

    c21.anchor = c21.CENTER;
    c21.fill = c21.HORIZONTAL;
    c21.gridx = 1;
    c21.weightx = 1;
    nameDescPanel.add(_nameFld);
    g21.setConstraints(_nameFld, c21);

    c21.anchor = c21.EAST;
    c21.fill = c21.NONE;
    c21.gridx = 0;
    c21.gridy = 1;
    c21.weightx = 0;
    nameDescPanel.add(descriptionLabel);
    g21.setConstraints(descriptionLabel, c21);

    c21.anchor = c21.CENTER;
    c21.fill = c21.HORIZONTAL;
    c21.gridx = 1;
    c21.weightx = 1;
    // Only the description row gets vertical weight, so extra height goes to the text area while
    // the name row keeps its preferred height.
    c21.weighty = 1;
    nameDescPanel.add(descScrollPane);
    g21.setConstraints(descScrollPane, c21);

    // The composition strip sits above the subtemplates; both fill in both directions with equal
    // weight, so they share the space left under the name and description.
    JPanel middlePanel = new JPanel();
    GridBagLayout g22 = new GridBagLayout();
    middlePanel.setLayout(g22);
    GridBagConstraints c22 = new GridBagConstraints();
    c22.anchor = c22.CENTER;
    c22.fill = c22.BOTH;
    c22.gridheight = 1;
    c22.gridwidth = 1;
    c22.gridx = 0;
    c22.gridy = 0;
    c22.insets = new Insets(2,2,2,2);
    c22.ipadx = 0;
    c22.ipady = 0;
    c22.weightx = 1;
    c22.weighty = 1;
    middlePanel.add(_templateCompositionPanel);
    g22.setConstraints(_templateCompositionPanel, c22);

    c22.gridy = 1;
    middlePanel.add(_subtemplateDisplayPanel);
    g22.setConstraints(_subtemplateDisplayPanel, c22);

    add(nameDescPanel, BorderLayout.NORTH);
    // No constraint means BorderLayout.CENTER, so the middle panel takes all remaining space.
    add(middlePanel);
  }

  public void editTemplate(EditablePolicyTemplate policyTemplate)
  {
    // _template must be set first: the setText calls at the end fire document events, which write
    // the text straight back into this template through insertUpdate and removeUpdate. A failure
    // in createPolicy(null) is only printed, and editing goes on.
    _template = policyTemplate;
    try
    {
      _template.createPolicy(null);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    _template.addListener(this);
    //synch up the gui with the contents of the policyTemplate
    _templateCompositionPanel.setComponents(_template.getTemplateComponents());
    _subtemplateDisplayPanel.setSubtemplates(_template.getSubtemplates());
    _nameFld.setText(_template.getName());
    _descriptionArea.setText(_template.getDescription());
  }

  /**
   * Checks, in order, that the name is non-empty and that every TemplateComponentReference has a
   * non-blank label and at least one binding; the first failure is thrown as
   * TemplateBuildingNotCompleted with a user-facing message. Components of other types are not
   * checked. Subtemplate state is saved only after all checks pass.
   */
  public EditablePolicyTemplate getResult()
    throws TemplateBuildingNotCompleted
  {
    //data has already gone into the templates.
    //just check for completion.
    if (_template.getName() == null || _template.getName().length() == 0)
    {
      throw new TemplateBuildingNotCompleted("Please enter a name for the template");
    }
    Iterator it = _template.getTemplateComponents().iterator();
    Object o;
    while(it.hasNext())
    {
      o = it.next();
      if (o instanceof TemplateComponentReference)
      {
        TemplateComponentReference tcr = (TemplateComponentReference)o;
        if (tcr.getLabel().trim().length() == 0)
        {
          throw new TemplateBuildingNotCompleted("Please ensure all of the components have a label");
        }
        if (tcr.getBindings().size() == 0)
        {
          throw new TemplateBuildingNotCompleted("There are no bindings for component '" + tcr.getLabel() + "'");
        }
      }
    }
    try
    {
      _template.saveSubtemplateState();
    }
    catch (Exception ex)
    {
      // An exception without a message is reported by its class name, so the thrown message is
      // never null.
      String message = ex.getMessage();
      if (message == null)
      {
        message = ex.getClass().getName();
      }
      throw new TemplateBuildingNotCompleted(message);
    }
    return _template;
  }

  //methods of the EditablePolicyTemplateListener interface
  public void changeInName(String newName)
  {
    // Only differing text is written, because setText fires document events that send the text
    // back to the template through insertUpdate.
    if (! newName.equals(_nameFld.getText()))
    {
      _nameFld.setText(newName);
    }
  }

  public void changeInDescription(String newDescription)
  {
    if (! newDescription.equals(_descriptionArea.getText()))
    {
      _descriptionArea.setText(newDescription);
    }
  }

  public void changeAddedTemplateComponent(TemplateComponent tc)
  {
    _templateCompositionPanel.changeAddedTemplateComponent(tc);
  }

  public void changeAddedTemplateComponent(int index, TemplateComponent tc)
  {
    _templateCompositionPanel.changeAddedTemplateComponent(index, tc);
  }

  public void changeRemovedTemplateComponent(TemplateComponent tc)
  {
    _templateCompositionPanel.changeRemovedTemplateComponent(tc);
  }

  public void changeAddedSubtemplate(PolicyTemplate pt)
  {
    _subtemplateDisplayPanel.changeAddedSubtemplate(pt);
  }

  public void changeRemovedSubtemplate(PolicyTemplate pt)
  {
    _subtemplateDisplayPanel.changeRemovedSubtemplate(pt);
  }

  //Methods of the DocumentListener interface
  public void insertUpdate(DocumentEvent e)
  {
    // Handles insertions in either document; the whole current text, not just the inserted part,
    // is copied into the matching template field.
    Document doc = e.getDocument();
    String text = getDocumentText(doc);
    if (doc == _nameFld.getDocument())
    {
      _template.setName(text);
    } else if (doc == _descriptionArea.getDocument())
    {
      _template.setDescription(text);
    }
  }

  public void removeUpdate(DocumentEvent e)
  {
    // Deletions are handled the same way, since the full text is re-read.
    insertUpdate(e);
  }

  /**
   * Plain text documents report only attribute changes here, and those do not alter the text.
   */
  public void changedUpdate(DocumentEvent e) {}

  private String getDocumentText(Document doc)
  {
    // The range 0 to getLength() lies inside the document, so BadLocationException is not
    // expected; it is rethrown unchecked.
    int len = doc.getLength();
    try
    {
      return doc.getText(0, len);
    } catch (BadLocationException ex)
    {
      //this should never happen
      throw new RuntimeException("Problem in implementation of getDocumentText.  Debug it.");
    }
  }

  // returns the first key mapped to the given value
  private static Object reverseGet(Map map, Object v)
  {
    // Linear scan that compares v.equals(value) for each key, so v must be non-null. If several
    // keys map to equal values, the one returned depends on the map's iteration order, which
    // HashMap leaves unspecified. Returns null when no value matches.
    Object k;
    Iterator it = map.keySet().iterator();
    while(it.hasNext())
    {
      k = it.next();
      if (v.equals(map.get(k)))
      {
        return k;
      }
    }
    // we couldn't find a mapping
    return null;
  }

  //test data
  private static class TestTCV implements TemplateComponentValue
  {
    private String _ufs;

    TestTCV(int i)
    {
      // e.g. i=3 gives "value3".
      _ufs = "value" + i;
    }

    public String getUserFriendlyString() { return _ufs; }
  }

  /**
   * A single subtemplate's display component sits directly in _subtemplatePanel; from two
   * subtemplates upward, all are moved into _subtemplateTabs. _PTtoSubtemplateComponent maps each
   * PolicyTemplate to its display component, and its size decides which layout is used. The
   * buttons only change _template; this panel changes when the outer editor forwards
   * changeAddedSubtemplate or changeRemovedSubtemplate.
   */
  private class SubtemplateDisplayPanel extends JPanel implements ActionListener
  {
    private JButton _addBtn;
    private JButton _removeBtn;
    private JPanel _subtemplatePanel;
    private JTabbedPane _subtemplateTabs;
    private JPopupMenu _subTemplateSelectionPopup;
    private Map _PTtoSubtemplateComponent;

    public SubtemplateDisplayPanel()
    {
      super(new BorderLayout());
      _PTtoSubtemplateComponent = new HashMap();
      _subtemplatePanel = new JPanel(new BorderLayout());
      _subtemplateTabs = new JTabbedPane();
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      _addBtn = new JButton("add");
      _addBtn.setActionCommand("add");
      _addBtn.addActionListener(this);
      _removeBtn = new JButton("remove");
      _removeBtn.setActionCommand("remove");
      _removeBtn.addActionListener(this);
      // Enabled when the first subtemplate is shown, and disabled again when the last one is
      // removed.
      _removeBtn.setEnabled(false);
      buttonPanel.add(_addBtn);
      buttonPanel.add(_removeBtn);
      add(_subtemplatePanel);
      add(buttonPanel, BorderLayout.SOUTH);
      _subTemplateSelectionPopup = new JPopupMenu();
      // One menu item per template name the factory reports when this panel is built; the menu is
      // not rebuilt afterwards.
      Iterator ptns = _factory.getPolicyTemplateNames().iterator();
      String ptn;
      JMenuItem mi;
      while(ptns.hasNext())
      {
        ptn = (String)ptns.next();
        mi = new JMenuItem(ptn);
        mi.setActionCommand(addTemplateSelectionPrefix + ptn);
        mi.addActionListener(this);
        _subTemplateSelectionPopup.add(mi);
      }

    }

    /**
     * Rebuilds from scratch by replaying changeAddedSubtemplate for each entry, so the switch
     * between single display and tabs follows the same rules as interactive adds.
     */
    public void setSubtemplates(List subtemplates)
    {
      _subtemplateTabs.removeAll();
      _subtemplatePanel.removeAll();
      _PTtoSubtemplateComponent.clear();
      PolicyTemplate pt;
      Iterator it = subtemplates.iterator();
      while (it.hasNext())
      {
        pt = (PolicyTemplate)it.next();
        changeAddedSubtemplate(pt);
      }
    }

    public void actionPerformed(ActionEvent e)
    {
      String ac = e.getActionCommand();
      if ("add".equals(ac))
      {
        _subTemplateSelectionPopup.show(_addBtn, 0, 0);
      }
      else if ("remove".equals(ac))
      {
        Component selection = getSelectedComponent();
        // The displayed component is mapped back to its PolicyTemplate by a lookup on the map's
        // values.
        Object selectedTemplate = reverseGet(_PTtoSubtemplateComponent, selection);
        PolicyTemplate toRemove = (PolicyTemplate)selectedTemplate;
        _template.removeSubtemplate(toRemove);
      }
      else if (ac.startsWith(addTemplateSelectionPrefix))
      {
        String templateName = ac.substring(addTemplateSelectionPrefix.length());
        try
        {
          // The new subtemplate is initialized and given a policy before being handed to
          // _template; any failure is printed and nothing is added.
          PolicyTemplate pt = _factory.newPolicyTemplate(templateName);
          pt.initialize(_tunnelClient, _subjectTreeModels, _factory);
          pt.createPolicy(null);
          _template.addSubtemplate(pt);
        } catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }

    private Component getSelectedComponent()
    {
      // With one subtemplate, the panel's only child is its display component; with two or more it
      // is the tabbed pane, whose selected tab is the one to act on.
      Component selection = _subtemplatePanel.getComponent(0);
      if (selection == _subtemplateTabs)
      {
        selection = _subtemplateTabs.getSelectedComponent();
      }
      return selection;
    }

    public void changeAddedSubtemplate(PolicyTemplate pt)
    {
      Component c = pt.getDisplayComponent();
      _PTtoSubtemplateComponent.put(pt, c);
      // The size after insertion picks the layout: 1 shows the component directly, 2 switches to
      // tabs, and more adds another tab.
      int size = _PTtoSubtemplateComponent.size();
      if (size < 2)
      {
        _subtemplatePanel.add(c);
        _removeBtn.setEnabled(true);
        _subtemplatePanel.revalidate();
        _subtemplatePanel.repaint();
      }
      else if (size == 2)
      {
        // Going from one to two, the directly shown component is taken out and re-added as the
        // first tab; the other key is found by skipping pt, since HashMap order says nothing about
        // which was added first.
        _subtemplatePanel.removeAll();
        _subtemplatePanel.add(_subtemplateTabs);
        Iterator it = _PTtoSubtemplateComponent.keySet().iterator();
        PolicyTemplate tab1Pt = (PolicyTemplate)it.next();
        if (tab1Pt == pt)
        {
          tab1Pt = (PolicyTemplate)it.next();
        }
        Component tab1 = (Component)_PTtoSubtemplateComponent.get(tab1Pt);
        _subtemplateTabs.add(tab1, tab1Pt.getName());
        _subtemplateTabs.add(c, pt.getName());
        // With two tabs, size-1 is 1, which is the tab just added.
        _subtemplateTabs.setSelectedIndex(size-1); //select the most recently added tab
      }
      else
      {
        _subtemplateTabs.add(c, pt.getName());
        _subtemplateTabs.setSelectedIndex(size-1); //select the most recently added tab
      }
    }

    public void changeRemovedSubtemplate(PolicyTemplate pt)
    {
      Component toRemove = (Component)_PTtoSubtemplateComponent.get(pt);
      _PTtoSubtemplateComponent.remove(pt);
      // The size after removal decides: 0 empties the panel and disables remove, 1 drops the tabs
      // and shows the survivor directly, and more just removes that tab.
      int size = _PTtoSubtemplateComponent.size();
      if (size < 1)
      {
        _subtemplatePanel.removeAll();
        _subtemplatePanel.revalidate();
        _subtemplatePanel.repaint();
        _removeBtn.setEnabled(false);
      }
      else if (size == 1)
      {
        _subtemplateTabs.removeAll();
        _subtemplatePanel.removeAll();
        // Exactly one value is left in the map, so the first value the iterator returns is the
        // survivor.
        Component c = (Component)_PTtoSubtemplateComponent.values().iterator().next();
        _subtemplatePanel.add(c);
        _subtemplatePanel.revalidate();
        _subtemplatePanel.repaint();
      }
      else
      {
        _subtemplateTabs.remove(toRemove);
        _subtemplateTabs.revalidate();
        _subtemplateTabs.repaint();
      }
    }
  }

  /**
   * Children alternate spacers and editors, as in [Spacer, editor0, Spacer, editor1, Spacer], so
   * editor k is child 2k+1, and n components give 2n+1 children; while empty, the only child is
   * the help label. addTC and removeTC change only _template; the children change when the
   * template calls the changeAdded and changeRemoved methods. _TCtoEditor maps each
   * TemplateComponent to its editor so that those callbacks show the same editor instance.
   */
  public class TemplateCompositionPanel extends JPanel implements ActionListener
  {
    private PopupMenuController _popupMenuController;
    /**
     * True while the help label is the only child and the popup offers only "add".
     */
    private boolean isInInitialState = true;
    private Map _TCtoEditor;
    /**
     * The children saved by "preview" and put back by "edit".
     */
    private Component[] savedEditors;

    public TemplateCompositionPanel()
    {
      super();
      _TCtoEditor = new HashMap();
      _popupMenuController = new PopupMenuController(this, this, ADD_ONLY_MENU);
    }

    public void setComponents(List components)
    {
      removeAll();
      _TCtoEditor.clear();

      if (components.size() == 0)
      {
        add(new JLabel(HELP_STRING));
        isInInitialState = true;
      }
      else
      {
        isInInitialState = false;
        // With n components this loop leaves 2n+1 children, matching the spacer/editor alternation
        // the index arithmetic relies on.
        add(new Spacer()); //space on left of first component
        TemplateComponent tc;
        Component editor;
        Iterator it = components.iterator();
        while(it.hasNext())
        {
          tc = (TemplateComponent)it.next();
          editor = tc.getEditor();
          _TCtoEditor.put(tc, editor);
          add(editor);
          add(new Spacer()); //space in between components and on the right of the last component
        }
      }
    }

    public void swapTC(Component removeComponent, TemplateComponent addTC)
    {
      // Editor k is child 2k+1, and (2k+1)/2 in integer division is k; e.g. child 5 gives
      // component 2.
      int index = getIndexOf(removeComponent) / 2;
      removeTC(index);
      addTC(index, addTC);
    }

    /**
     * The editor is stored first so that changeAddedTemplateComponent reuses it. With 2n+1
     * children, count/2 is n, so any index above n appends and 0..n inserts; e.g. with two
     * components (5 children), index 3 appends and index 2 inserts at the end.
     */
    public void addTC(int index, TemplateComponent tc)
    {
      Component editor = tc.getEditor();
      _TCtoEditor.put(tc, editor);
      editor.requestFocusInWindow();
      if (index > getComponentCount() / 2)
      {
        _template.addTemplateComponent(tc);
      }
      else
      {
        _template.addTemplateComponent(index, tc);
      }
    }

    public void removeTC(int index)
    {
      // Component index's editor is child 2*index+1; e.g. index 0 gives child 1.
      Component editor = getComponent(2 * index + 1);
      //get the TC whose value == the editor
      TemplateComponent tc = (TemplateComponent)reverseGet(_TCtoEditor, editor);
      _template.removeTemplateComponent(tc);
    }

    public void changeAddedTemplateComponent(TemplateComponent tc)
    {
      // Reuses the editor stored by addTC, or makes one for a component added to the template by
      // other means.
      Component editor = (Component)_TCtoEditor.get(tc);
      if (editor == null)
      {
        editor = tc.getEditor();
        _TCtoEditor.put(tc, editor);
      }

      // The first component replaces the help label with spacer, editor, spacer and switches the
      // popup to the full menu.
      if (isInInitialState)
      {
        removeAll();
        add(new Spacer());
        add(editor);
        add(new Spacer());
        _popupMenuController.setMenuItems(MENU_ITEMS);
        isInInitialState = false;
      }
      else
      {
        // Appended at the end: the editor, then its trailing spacer.
        add(editor);
        add(new Spacer());
      }
      revalidate();
      repaint();
    }

    public void changeAddedTemplateComponent(int index, TemplateComponent tc)
    {
      if (isInInitialState)
      {
        changeAddedTemplateComponent(tc);
      }
      else
      {
        Component editor = (Component)_TCtoEditor.get(tc);
        if (editor == null)
        {
          editor = tc.getEditor();
          _TCtoEditor.put(tc, editor);
        }
        // The spacer is inserted at 2i+1 first, and the editor at the same position then pushes it
        // to 2i+2. For example, i=1 with [S,e0,S,e1,S] gives [S,e0,S,S',e1,S], then
        // [S,e0,S,eN,S',e1,S].
        int adjustedIndex = 2*index + 1;
        add(new Spacer(), adjustedIndex);
        add(editor, adjustedIndex);
        revalidate();
        repaint();
      }
    }

    public void changeRemovedTemplateComponent(TemplateComponent tc)
    {
      Component editor = (Component)_TCtoEditor.get(tc);
      int index = getIndexOf(editor);
      // The first remove takes the editor; the spacer after it shifts into the same index and goes
      // with the second, which keeps the alternation.
      remove(index);
      remove(index);
      _TCtoEditor.remove(tc);
      revalidate();
      repaint();
    }

    public void actionPerformed(ActionEvent e)
    {
      String ac = e.getActionCommand();
      if ("add".equals(ac))
      {
        // With n components there are 2n+1 children, so count/2+1 is n+1, above n, and addTC
        // appends; in the initial state the count is 1, giving 1, which also appends.
        addTC(getComponentCount() / 2 + 1, new UndeterminedTC()); //they start at index 1
      }
      else if ("remove all".equals(ac))
      {
        // Each removeTC(0) removes the first component from the template; the loop ends only once
        // the callbacks have taken two children away per removal and only the leading spacer
        // remains.
        while(getComponentCount() > 1) //never remove the first spacer
        {
          removeTC(0);
        }
        removeAll();
        add(new JLabel(HELP_STRING));
        _popupMenuController.setMenuItems(ADD_ONLY_MENU);
        isInInitialState = true;
      }
      else if ("preview".equals(ac))
      {
        // Replaces the children with each component's display component, without spacers; saving
        // the array lets "edit" restore the very same editor and spacer objects.
        savedEditors = getComponents();
        removeAll();
        List templateComponents = _template.getTemplateComponents();
        Iterator it = templateComponents.iterator();
        TemplateComponent tc;
        Component c;
        while(it.hasNext())
        {
          tc = (TemplateComponent)it.next();
          c = tc.getDisplayComponent(_template);
          add(c);
        }
        revalidate();
        repaint();
        _popupMenuController.setMenuItems(PREVIEW_MENU_ITEMS);
      }
      else if ("edit".equals(ac))
      {
        // Requires an earlier "preview", since savedEditors is set only there.
        removeAll();
        for (int i = 0; i<savedEditors.length; i++)
        {
          add(savedEditors[i]);
        }
        revalidate();
        repaint();
        _popupMenuController.setMenuItems(MENU_ITEMS);
      }
    }

    public int getIndexOf(Component c)
    {
      // Searches by identity; if c is not a child, getComponent eventually throws
      // ArrayIndexOutOfBoundsException.
      int i = 0;
      while (getComponent(i) != c)
      {
        i++;
      }
      return i;
    }

    /**
     * This inner class represents a small square that appears between template components
     * that can be right-clicked to add or remove components.
     **/
    private class Spacer extends JComponent implements ActionListener, MouseListener
    {
      private static final int SPACER_WIDTH = 10;
      private static final int SPACER_HEIGHT = 17;

      private JPopupMenu _popup;
      private JMenuItem[] _items;

      Spacer()
      {
        this(SPACER_WIDTH, SPACER_HEIGHT);
      }

      /**
       * Each spacer builds its own popup holding all three SPACER_MENU_ITEMS and listens for mouse
       * events on itself.
       */
      Spacer(int width, int height)
      {
        super();
        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        setPreferredSize(new Dimension(width, height));
        addMouseListener(this);

        _popup = new JPopupMenu();
        _items = new JMenuItem[SPACER_MENU_ITEMS.length];
        for (int i = 0; i<_items.length; i++)
        {
          _items[i] = new JMenuItem(SPACER_MENU_ITEMS[i]);
          _items[i].addActionListener(this);
          _popup.add(_items[i]);
        }
      }

      public void actionPerformed(ActionEvent e)
      {
        String ac = e.getActionCommand();
        // The spacer at child 2k lies between editor k-1 and editor k. E.g. child 4 gives k=2:
        // "add" inserts a new component as number 2, "<- remove" removes component 1, and "remove
        // ->" removes component 2.
        int index = getIndexOf(this);
        if ("add".equals(ac))
        {
          addTC(index / 2, new UndeterminedTC());
        }
        else if ("<- remove".equals(ac))
        {
          removeTC((index / 2) - 1);
        }
        else if ("remove ->".equals(ac))
        {
          removeTC(index / 2);
        }
        TemplateCompositionPanel.this.revalidate();
        TemplateCompositionPanel.this.repaint();
      }

      public void mousePressed(MouseEvent e)
      {
        // Called on press, release and click, because the event that counts as the popup trigger
        // differs between platforms.
        maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e)
      {
        maybeShowPopup(e);
      }

      public void mouseClicked(MouseEvent e)
      {
        maybeShowPopup(e);
      }

      public void mouseEntered(MouseEvent e) {  }
      public void mouseExited(MouseEvent e) {  }

      private void maybeShowPopup(MouseEvent e)
      {
        // Items dropped for an earlier position are restored first, since the spacer's position
        // changes as components are added or removed.
        if (_popup.getComponentCount() < _items.length)
        {
          _popup.removeAll();
          for (int i = 0; i<_items.length; i++)
          {
            _popup.add(_items[i]);
          }
        }
        // The last spacer has nothing to its right, so "remove ->" at position 2 is dropped; this
        // happens before position 1 is dropped, so the positions still match SPACER_MENU_ITEMS.
        if (getIndexOf(this) == TemplateCompositionPanel.this.getComponentCount() - 1)
        {
          _popup.remove(2);
        }
        if (getIndexOf(this) == 0)
        {
          // The first spacer has nothing to its left, so "<- remove" is dropped.
          _popup.remove(1);
        }
        if (e.isPopupTrigger())
        {
          _popup.show(e.getComponent(), e.getX(), e.getY());
        }
        else if (e.getID() == MouseEvent.MOUSE_CLICKED &&
                 e.getClickCount() > 1 &&
                 _popup != null &&
                 _popup.getComponentCount() > 0)
        {
          // Only positions 1 and 2 are ever dropped, so position 0 is "add"; doClick(100) presses
          // it for 100 ms.
          JMenuItem mi = (JMenuItem)_popup.getComponent(0);
          mi.doClick(100);
        }
      }
    }
  } //end TemplateCompositionPanel
}
