/*
 * Drives a Swing tab that lists policy templates in a tree on the left and, on the right, shows
 * the selected template's name, description, creator and the policies built from it.
 * updateTemplateList rebuilds the whole tree from the template factory; it runs on initialize, on
 * hideButtons and on every factory add or remove notice. The tree selection listener sets which
 * buttons are enabled and calls updateTemplatePanel, which fills the labels and policy table and
 * then starts a worker whose finished step caches policy text and refreshes the table.
 * _currentTemplate, _selectedNode and _treeModels are shared by the listeners, the buttons and the
 * worker. initialize must run before hideButtons or any factory notice, since updateTemplateList
 * reads the factory that initialize stores.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RescaleOp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.applet.TemplateTreeCellRenderer;
import kaos.kpat.gui.PolicyListTableModel;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.ModelPolicyTemplate;
import kaos.kpat.policyTemplates.DefinedPolicyWizardTemplate;
import kaos.kpat.policyTemplates.HTPolicyWizard;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateFactoryImpl;
import kaos.kpat.policyTemplates.WizardPolicyTemplate;
import kaos.kpat.policyTemplates.editor.HTDefinedPolicyTemplate;
import kaos.kpat.tunnel.TunnelClient;

/**
 *  Controller for the Policy Templates Tab.
 */
 
public class TemplatesTab implements TabPanel, PolicyTemplateFactory.TemplateFactoryListener, PolicyListener
{

    /** The Hypertext Template */
    private HypertextPolicyTemplate _hypertextTemplate;
    
    /** Tree Models used by the Hypertext Editors */
    private Hashtable _treeModels = new Hashtable();

    /** Tree Node of selected template */
    private SortableTreeNode _selectedNode;

    /** Edit Template Button */
    private JButton _editTemplateBtn;

    /** Label whose value is the value of the Template Name */
    private JLabel _templateNameValueLbl;

    /** New Policy from Template Button */
    private JButton _newPolicyBtn;

    /** New Template Button */
    private JButton _newTemplateBtn;

    /** Remove Template Button */
    private JButton _removeTemplateBtn;

    /** Split Pane */
    private JSplitPane _splitPane;

    /** Panel containing the template buttons */
    private JPanel _btnPanel;

    /** Panel where the Template Children information is displayed */
    private JPanel _tcPanel;

    /** The Panel used on the Template Tab */
    private JPanel _templateTab;

    /** The right-hand Panel with the Template information */
    private JPanel _rightPanel;

    /** Table containing the Model Policies created from Template */
    private JTable _policyTable;

    /** Label whose value is the value of the Template Creator */
    private JLabel _templateCreatorLbl;

    /** Label whose value is the value of the Template Description */
    private JTextArea _templateDescValueLbl;

    /** Template Tree */
    private JTree _templateTree;
    
    /** KPAT applet instance */
    private KPATApplet _kpat;
    
    /** Policy Table Model */
    private PolicyListTableModel _model;
    
    /** Tunnel to Directory Service */
    private TunnelClient _tunnelClient;
    
    /** Factory for Policy Templates */
    private PolicyTemplateFactoryImpl _templateFactory;
    
    /** Current Model Template Selected by User */
    private ModelPolicyTemplate _currentTemplate;
    
    /**
     * Static, so every instance shares one frame; it is set in initialize and used as the parent
     * of the wizard and confirm dialogs.
     */
    private static JFrame _frame;
    
    /** TreeNode selection listener */
    private class TemplateTreeSelectionListener implements javax.swing.event.TreeSelectionListener
    {
 
        
        /**
         * Enables New for built-in templates and group nodes, and Edit and Remove only for
         * user-defined templates, then shows the selected template on the right. A template is
         * only a node whose user object is a ModelPolicyTemplate; every other case clears the
         * panel.
         */
        public void valueChanged(javax.swing.event.TreeSelectionEvent e)
        {
            // Stays null unless the selected node holds a template, so each other branch ends by
            // clearing the right-hand panel at the bottom.
            ModelPolicyTemplate mpt = null;
            // The new lead path is null when the selection is cleared; then no button changes and
            // the panel is just cleared.
            TreePath tp = e.getNewLeadSelectionPath();
            Object userObject = null;
            if (tp != null)
            {
                SortableTreeNode stn = (SortableTreeNode) tp.getLastPathComponent();
                // Kept so the New Template button can read a group name from the selected node.
                _selectedNode = stn;
                userObject = stn.getUserObject();
                if (userObject instanceof ModelPolicyTemplate )
                {
                   mpt = (ModelPolicyTemplate) userObject;
                   // Templates built with the wizard or the hypertext editor are user-defined;
                   // they can be edited or removed but not used as the base for a new template.
                   if (mpt.getTemplate() instanceof DefinedPolicyWizardTemplate)
                   {                        
                    _newTemplateBtn.setEnabled(false);
                    _editTemplateBtn.setEnabled(true);
                    _removeTemplateBtn.setEnabled(true);
                   }
                   else if (mpt.getTemplate() instanceof HTDefinedPolicyTemplate)
                    {                        
                        _newTemplateBtn.setEnabled(false);
                        _editTemplateBtn.setEnabled(true);
                        _removeTemplateBtn.setEnabled(true);
                    }
                   else
                   {                       
                    // Any other template is a built-in base: New is offered, and Edit and Remove
                    // are not.
                    _newTemplateBtn.setEnabled(true);
                    _editTemplateBtn.setEnabled(false);
                    _removeTemplateBtn.setEnabled(false);
                   }
                }
                else if ( userObject instanceof String)
                {                   
                    // A String user object is a group node made by updateTemplateList from a
                    // template's group name.
                    _newTemplateBtn.setEnabled(true);
                    _editTemplateBtn.setEnabled(false);
                    _removeTemplateBtn.setEnabled(false);                   
                    // The cast holds because every node in the tree is built as a
                    // SortableTreeNode.
                    SortableTreeNode parent  = (SortableTreeNode) stn.getParent();
                    Object po = null;
                    if (parent != null)
                    po = parent.getUserObject();
                    
                    // A group whose parent holds a template sits under a built-in template's
                    // holder node, so New Template must still see that template as current.
                    if ( po != null && po instanceof ModelPolicyTemplate)
                    {
                        // Group node: clear the panel but keep the parent template as current
                        updateTemplatePanel(null);
                        // Must come after updateTemplatePanel(null), which sets _currentTemplate
                        // to null; swapping the two lines would leave New Template with nothing to
                        // build from.
                        _currentTemplate = (ModelPolicyTemplate) parent.getUserObject();
                        // Returning skips the final updateTemplatePanel call, which would reset
                        // _currentTemplate to null.
                        return;
                    }
                    
                }
                else
                {
                    // Any other user object, including null, has no template to show.
                    _newTemplateBtn.setEnabled(true);
                    _editTemplateBtn.setEnabled(false);
                    _removeTemplateBtn.setEnabled(false);
                }
            }
            
                // Reached for template nodes, for groups not under a template and for a cleared
                // selection; a null mpt empties the panel and disables New Policy.
                updateTemplatePanel(mpt);
            
        }
    }

    /** Hide the Buttons on the Template Tab panel */
    private boolean _hideButtons;

    /** Constructor */
    public TemplatesTab() {
        // Builds the GUI
        buildGUI();
    }

    /**
     *  Initialize this UI Controller
     * 
     * @param kpat hook to KPAT UI
     * @param client tunnel connection to policy Directory Service
     */
    public void initialize(KPATApplet kpat, TunnelClient client) 
    {
        _kpat = kpat;
        _tunnelClient = client;
        _frame = KPATApplet.getAppletFrame();
        // set up the domain trees and Actor Class trees
       _treeModels.put("Domain View", kpat.newDomainTree().getModel());
        // Both tree models are handed to every template's initialize call under these two keys, so
        // the keys must match what the templates look up.
        _treeModels.put("Actor Classes", kpat.newActorClassTree().getModel());           
        // The cast throws ClassCastException if the applet returns another factory type.
        _templateFactory = (PolicyTemplateFactoryImpl) _kpat.getTemplateFactory();
        // Registering here makes every later template add or remove rebuild the tree.
        _templateFactory.addTemplateFactoryListener(this);
        // Any policy change then refreshes the right-hand panel for the current template.
        _kpat.addPolicyListener(this);
        // The table model is built in the constructor, so it exists here; it only now gets the
        // applet and tunnel.
        this._model.init( kpat, _tunnelClient);
        // The tree is first filled only now, because building it needs the factory and tunnel set
        // just above.
        updateTemplateList();
    }

    /**
     * Flag to hide Buttons on Templates tab panel
     */
    public void hideButtons(boolean flag) 
    {
        // A false value only clears the flag; the button panel is not made visible again here.
        _hideButtons = flag;
        if (_hideButtons)
            _btnPanel.setVisible(false);

        // The flag decides the tree's root, so the tree must be rebuilt to apply it.
        updateTemplateList();
    }

    /**
     *  Get the UI Component for the Templates Tab.
     * 
     * @return Component 
     *      @see TabPanel#getDisplayComponent() 
     */
    public Component getDisplayComponent() {
        // Built in the constructor, so it can be shown before initialize fills the tree.
        return _splitPane;
    }

    // Builds the GUI
    private void buildGUI() {
        // builds the components for the template tab
        
        buildTemplateTab();
        // buildTemplateTab must run first, since it sets _templateTab, which goes into the split
        // pane below.
        _rightPanel = buildTemplateTabPanel();

        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Puts the divider 300 pixels from the left edge.
        _splitPane.setDividerLocation(300);
        // In a horizontal split the top component is the left side and the bottom component the
        // right side.
        _splitPane.setTopComponent(_templateTab);
        _splitPane.setBottomComponent(_rightPanel);
    }

    /**@see TabPanel#getName()*/
    public String getName() {
        return "Policy Templates";
    }

    ////////// TemplateFactoryListener Methods //////////////
    public void addTemplate(PolicyTemplate newTemplate) {
        // The argument is not used; any add rebuilds the whole tree.
        updateTemplateList();
    }

    /**
     * Like addTemplate, any removal rebuilds the whole tree.
     */
    public void removeTemplate(PolicyTemplate oldTemplate) {
        updateTemplateList();
    }
    ///////////////////////////////////////////////////////

    // Builds the Left-hand panel where all the Templates are listed.
    private void buildTemplateTab() {
        // Placeholder root; the JTree(TreeNode) constructor wraps it in a DefaultTreeModel, which
        // is why updateTemplateList can cast the model and swap roots.
        SortableTreeNode stn = new SortableTreeNode(null);
        _templateTree = new JTree(stn);
        // The root carries no template, so only its children show.
        _templateTree.setRootVisible(false);
        _templateTree.addTreeSelectionListener(new TemplateTreeSelectionListener());
        // The Tree Cell Renderer
        TemplateTreeCellRenderer treeCellRenderer = new TemplateTreeCellRenderer();
        _templateTree.setCellRenderer(treeCellRenderer);

        // The Buttons
        _newTemplateBtn = new JButton("New Template");
        // Each button stays disabled until the selection listener enables it.
        _newTemplateBtn.setEnabled(false);
        _newTemplateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The wizard only opens when the current template is a WizardPolicyTemplate; any
                // other case goes to the applet's own new-template flow.
                if(_currentTemplate != null && (_currentTemplate.getTemplate() instanceof WizardPolicyTemplate )){
                    // A fresh hypertext template is built per click and given the tunnel, tree
                    // models and factory before the wizard uses it.
                    HypertextPolicyTemplate template = new  HypertextPolicyTemplate();
                    template.initialize(_tunnelClient,
                            _treeModels,
                            _templateFactory);
                    
                    try {
                        // createPolicy(null) runs before the wizard opens; if it throws, no wizard
                        // is shown and the error is reported below.
                        template.createPolicy(null);
                        HTPolicyWizard wizard = new HTPolicyWizard(_frame, template,true  );
                        // When a group node is selected, its name preselects the group in the
                        // wizard.
                        if (null != _selectedNode ){
                            Object po = _selectedNode.getUserObject();
                            if (po instanceof String)
                              wizard.setTemplateGroup((String) po);                            
                        }                      
                        // Only a return of 0 saves; any other value drops the wizard's input.
                        if (wizard.showDialog() == 0) {
                          
                           String name = wizard.getTemplateName();                            
                           String desc = wizard.getTemplateDescription();
                           int priority = wizard.getTemplatePriority();                        
                           // The new template's creator is the user running the applet.
                           String creator = _kpat.getUserid();
                           DefinedPolicyWizardTemplate dpt = new DefinedPolicyWizardTemplate(name, wizard.getState(),desc,priority, creator);
                           String tpt = wizard.getTemplateGroup();
                           // The group is set only when it has non-blank text, so "  " leaves the
                           // template ungrouped.
                           if(tpt != null && tpt.trim().length() > 0)
                           dpt.setTemplateGroup( tpt);
                           // Stored in the directory service first; if that throws, the applet
                           // never gets the template and the error is shown.
                           _tunnelClient.addDefinedPolicyTemplate(dpt);                           
                           _kpat.addTemplate(dpt);
                            
                        }
                    } catch (Exception tpe) {
                        _kpat.showException("Problem saving template to Directory Service",
                                tpe);
                    }
                }
                else _kpat.newTemplate();
            }
        });

        _editTemplateBtn = new JButton("Edit");
        _editTemplateBtn.setEnabled(false);
        _editTemplateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {              
                
                // Templates from the hypertext editor open in the applet's editor; wizard-built
                // ones reopen the wizard with their stored state.
                if (_currentTemplate != null && (_currentTemplate.getTemplate() instanceof HTDefinedPolicyTemplate ) )
                _kpat.editTemplate(_currentTemplate.getTemplate());
                else if (_currentTemplate != null && (_currentTemplate.getTemplate() instanceof DefinedPolicyWizardTemplate ) )
                {                   
                    try {
                      HypertextPolicyTemplate template = new  HypertextPolicyTemplate();
                        template.initialize(_tunnelClient,
                                _treeModels,
                                _templateFactory);
                       // The wizard is prefilled from the stored template's name, priority,
                       // description, state and group before it is shown.
                       HTPolicyWizard wizard = new HTPolicyWizard(_frame, template,true  );                      
                        DefinedPolicyWizardTemplate dwt = (DefinedPolicyWizardTemplate) _currentTemplate.getTemplate();                                             
                        wizard.setTemplateName(dwt._templateName);
                        wizard.setPriority(dwt._templatePriority);
                        wizard.setDescription(dwt._templateDescr);
                        wizard.setState(dwt._stateVector);
                        // The wizard shows the current user as creator, but the saved template
                        // keeps its stored creator, read below.
                        wizard.setTemplateCreator(_kpat.getUserid());
                        wizard.setTemplateGroup(dwt.getTemplateGroup());
                        if (wizard.showDialog() == 0) {
                            // Name, description, priority and creator come from the stored
                            // template, not the wizard, so only the wizard's state and group are
                            // saved.
                            String name = dwt._templateName;                            
                            String desc = dwt._templateDescr;
                            int priority = dwt._templatePriority;                        
                            String creator = dwt._templateCreator;
                            DefinedPolicyWizardTemplate dpt = new DefinedPolicyWizardTemplate(name, wizard.getState(),desc,priority, creator);
                            String tpt = wizard.getTemplateGroup();
                            if(tpt != null && tpt.trim().length() > 0)
                            dpt.setTemplateGroup( tpt);
                            // Updated in the directory service, then passed to the applet, in the
                            // same order as for a new template.
                            _tunnelClient.editDefinedPolicyTemplate(dpt);                           
                            _kpat.addTemplate(dpt);
                            
                        }
                    } catch (Exception tpe) {
                        _kpat.showException("Problem editing template to Directory Service",
                                tpe);
                    }
                }
                else System.out.println("Current Template is null");

            }
        });

        _removeTemplateBtn = new JButton("Remove");
        _removeTemplateBtn.setEnabled(false);
        _removeTemplateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Holds the confirm dialog's answer; only YES_OPTION deletes.
                int ok = 0;
                // Editor-built templates need confirmation and are removed from the factory only,
                // by name.
                if (_currentTemplate != null && (_currentTemplate.getTemplate() instanceof HTDefinedPolicyTemplate ) )
                {
                    ok = JOptionPane.showConfirmDialog(_frame,
                                "Are you sure you want to remove template " + _currentTemplate.getName() + "?",
                                "Confirm Remove Template", JOptionPane.YES_NO_OPTION);

                        // Delete the Template
                        if (JOptionPane.YES_OPTION == ok) {
                            try {
                                _templateFactory.removeTemplate(_currentTemplate.getName());
                            } catch (Exception tpe) {
                                _kpat.showException("Problem removing template to Directory Service",
                                        tpe);
                            }
                        }
                }
                // if its a DefinedPolicyWizardTemplate
                else if (_currentTemplate != null && (_currentTemplate.getTemplate() instanceof DefinedPolicyWizardTemplate ) )
                {
                    // Wizard-built templates are removed with no confirmation: first from the
                    // directory service, then from the factory; if the first call throws, the
                    // factory keeps the template.
                    try {
                       
                        _tunnelClient.removeDefinedPolicyTemplate((DefinedPolicyWizardTemplate)_currentTemplate.getTemplate());
                        _templateFactory.removeTemplate(_currentTemplate.getName());
                    } catch (Exception tpe) {
                        _kpat.showException("Problem removing template to Directory Service",
                                tpe);
                    }
                }
               
            }
        });

        // hideButtons hides this whole panel, so all three buttons go together.
        _btnPanel = new JPanel();

        _btnPanel.add(_newTemplateBtn);
        _btnPanel.add(_editTemplateBtn);
        _btnPanel.add(_removeTemplateBtn);

        JPanel p1 = new JPanel(new BorderLayout());

        // The tree scrolls in the centre and the buttons stay fixed below it.
        p1.add(new JScrollPane(_templateTree), BorderLayout.CENTER);
        p1.add(_btnPanel, BorderLayout.SOUTH);

        _templateTab = p1;

    }

    // Build the Template Tab's Right-hand Panel
    private JPanel buildTemplateTabPanel() {
        // Labels go in column 0 and values in column 1; row 3 holds the policy table and the New
        // Policy button sits below it.
        JPanel p1 = new JPanel(new GridBagLayout());

        p1.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED),
                ' ' + "Template Information" + ' ', TitledBorder.LEFT,
                TitledBorder.TOP));

        JLabel templateNameLbl = new JLabel("Name:");
        JLabel templateDescLbl = new JLabel("Description:");
        JLabel templateCreatorLbl = new JLabel("Creator:");
      
        // Placeholder until a template is selected.
        _templateNameValueLbl = new JLabel("[No template selected]");
        // Replaced by a wrapping label before it is added to the panel.
        _templateDescValueLbl = new JTextArea();
        _templateCreatorLbl = new JLabel("[No template selected]");
        
     
        
       
        GridBagConstraints gbc1 = new GridBagConstraints();

        // Labels are anchored to the top right, so they sit flush against their values.
        gbc1.anchor = GridBagConstraints.NORTHEAST;
        gbc1.insets = new Insets(7, 10, 0, 5);

        p1.add(templateNameLbl, gbc1);

        gbc1.gridy = 1;
        gbc1.insets = new Insets(5, 10, 0, 5);
        p1.add(templateDescLbl, gbc1);

        gbc1.gridx = 0;
        gbc1.gridy = 2;
        gbc1.insets = new Insets(5, 10, 10, 5);
        p1.add(templateCreatorLbl, gbc1);

        // Values take all extra width and stretch across it.
        gbc1.gridx = 1;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.weightx = 1.0;

        gbc1.gridy = 0;
        gbc1.insets = new Insets(7, 5, 0, 5);
        p1.add(_templateNameValueLbl, gbc1);

        gbc1.gridx = 1;
        gbc1.insets = new Insets(7, 5, 0, 5);

        gbc1.gridy = 1;
        // The wrapping label replaces the text area made above, so long descriptions wrap.
        _templateDescValueLbl = ClassBuilderUtils.getWrappingLabel();
        p1.add(_templateDescValueLbl,gbc1);
        
        gbc1.gridy = 2;
        gbc1.gridx = 1;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.weightx = 1.0;
        gbc1.insets = new Insets(7, 5, 0, 5);
        p1.add(_templateCreatorLbl, gbc1);

        // Children Section //////////////
        gbc1.gridx = 0;
        // The table section spans both columns, and its weighty of 1.0 gives it all extra height.
        gbc1.gridwidth = 2;
        gbc1.gridy = 3;
        gbc1.fill = GridBagConstraints.BOTH;
        gbc1.weighty = 1.0;
       
        _tcPanel = new JPanel(new GridBagLayout());
        p1.add(_tcPanel, gbc1);
        _tcPanel.setBorder(new TitledBorder(' ' +
                "Policies created with Template" + ' '));
        GridBagConstraints gbc2 = new GridBagConstraints();
        // Starts empty; updateTemplatePanel fills it for each selected template.
        _model = new PolicyListTableModel(new Vector(), this);
        _policyTable =  PolicyListTableModel.createPolicyTable(this._model);        
        JScrollPane spane = new JScrollPane(_policyTable);
        // Matching the viewport to the table keeps the empty area below the rows the same colour.
        spane.getViewport().setBackground(_policyTable.getBackground());
        _policyTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double-click reads the policy name from column 0, switches to the Policies
                    // tab and selects that policy there.
                    if (e.getClickCount() == 2) {
                        int selectedRow = _policyTable.rowAtPoint(e.getPoint());

                        // rowAtPoint gives -1 below the last row, so a click on empty space does
                        // nothing.
                        if (selectedRow >= 0) {
                            String policyName = (String) _policyTable.getValueAt(selectedRow,
                                    0);
                            PoliciesTab pt = (PoliciesTab)_kpat.setTab("Policies");
                            pt.selectPolicyInTable(policyName);
                        }
                    }
                }
            });
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.anchor = GridBagConstraints.NORTH;
        gbc2.insets = new Insets(5, 13, 5, 13);
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.weightx = 1.0;
        gbc2.weighty = 1.0;
        _tcPanel.add(spane, gbc2);
      
        // New Policy Button
        _newPolicyBtn = new JButton("New Policy");
        // Enabled only while updateTemplatePanel shows a template, so _currentTemplate is set when
        // it is pressed.
        _newPolicyBtn.setEnabled(false);
        _newPolicyBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {                
                   // The new policy is tied to the current template by its name.
                   _kpat.newPolicy(_currentTemplate.getName(), null);
                }
            });
       
        // gbc2 is reused from the table layout and reset here: row 4 of the outer panel, below the
        // table, centred and not stretched.
        gbc2.gridy = 4;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.weightx = 0.0; 
        gbc2.weighty = 0.0; 
        gbc2.anchor = GridBagConstraints.CENTER;
        
     

        p1.add(_newPolicyBtn,gbc2);
        
        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.anchor = GridBagConstraints.NORTHWEST;
        gbc3.insets = new Insets(7, 10, 5, 5);

        return p1;
    }
    
    /** 
     *Get all the Model Policies that have been
     * created with the selected Template
     */
    private ModelPolicyList getListOfPoliciesForTemplate( ModelPolicyTemplate template) {
        // Scans every policy the applet holds and keeps those whose template field equals this
        // template's name; policies with no template are skipped. For template "X" and policies on
        // "X", "Y" and none, the list has the one on "X".
        ModelPolicyList list = new ModelPolicyList();
        ModelPolicy policy = null;
        Iterator iter = _kpat.getPolicies().iterator();
        while (iter.hasNext()) {
            policy = (ModelPolicy) iter.next();
            if (
            (policy.getPolicyTemplate() != null) )
            {
             if (policy.getPolicyTemplate().equals(template.getName())) {
                list.add(policy);
             }
            }
        }
        return list;
    }

    /**
     *  Updates the Template panel (the right hand pane)
     *  with the information for the passed in Template.
     * 
     * @param template Model Template
     */
    private void updateTemplatePanel(ModelPolicyTemplate template) {  
        // Set before anything else, even for null; this is why the selection listener sets it
        // again after clearing the panel.
        _currentTemplate = template;   
        // Cleared in both branches, so a cleared selection also empties the table.
        _model.removeAllPolicies();
        if (template != null) {
            _templateNameValueLbl.setText(template.getName());
            _templateDescValueLbl.setText(template.getDescription());
            _templateCreatorLbl.setText(template.getTemplateCreator());
            _newPolicyBtn.setEnabled(true);       
            ModelPolicyList mpl = getListOfPoliciesForTemplate(template);
          
            _model.setPolicies(mpl);
            
            // Started after the table holds the list; its finished step fills in cached text and
            // refreshes the table.
            GetPolicyStatementThread thread = new GetPolicyStatementThread(mpl);
            thread.start();
      
        } else {        
            // Only the name, description and New Policy button are reset here.
            _templateNameValueLbl.setText("[No template selected ]");
            _templateDescValueLbl.setText("");
            _newPolicyBtn.setEnabled(false);  
            _tcPanel.repaint();
        }

    }
    
    /**
     * construct does nothing and returns null, so all the work happens in finished.
     */
    private class GetPolicyStatementThread extends SwingWorker {
        private ModelPolicyList _modelPolicies;
       
        public GetPolicyStatementThread(ModelPolicyList mpl)
        {
            // The wait cursor and glass pane go up when the worker is made, before start, and come
            // down at the end of finished.
            _kpat.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            _kpat.getGlassPane().setVisible(true);
            this._modelPolicies = mpl;
        }
        public Object construct()
        {
            
            
            return null;
        }
        public void finished()
        {   
            // The shared hypertext template is made on first use; it is needed below to turn
            // policy messages into text.
            initializeTemplate();
            ModelPolicy _modelPolicy = null;
            Iterator iter = _modelPolicies.iterator();
            while (iter.hasNext()) {
                // Text is built only for policies with a null or empty description and no cached
                // text, so each policy is turned into text at most once.
                _modelPolicy = (ModelPolicy) iter.next();
                // Cache the policy text for policies without a description
                if((_modelPolicy.getDescription() == null || _modelPolicy.getDescription().equals(""))  && _modelPolicy.getCachedPolicyText() == null )
                {
                _modelPolicy.setCachedPolicyText(_hypertextTemplate.getPolicyAsText(_modelPolicy._originalPolicyMsg));
                }
               
            } 
             // Tells the table the rows changed so the newly cached text shows.
             _model.fireTableDataChanged();
             _kpat.getGlassPane().setVisible(false);
          
        }
        
        
        
    }
  
    
  
    // Renders the component into a brightened grayscale image label
    private Component getImageComponent(Component c) {
        Dimension d = c.getSize();
        BufferedImage image = new
                BufferedImage(d.width,
                        d.height,
                        BufferedImage.TYPE_INT_RGB);
        c.print(image.createGraphics());
        float scaleFactor = 1.2f;
        float offset = 0.0f;
        RescaleOp rop =
                new RescaleOp(scaleFactor, offset, null);
        ColorConvertOp colorConvert = new
                ColorConvertOp(java.awt.color.ColorSpace.getInstance(java.awt.color.
                    ColorSpace.CS_GRAY), null);
        BufferedImage image2 = colorConvert.filter(image, null);
        image = image2;
        image = rop.filter(image, null);
        return new
                JLabel(new ImageIcon(image));
    }
    
    
    
    
      

    
   
    
    /** Get all the policy template names from the TemplateFactory and update Panel */
    private void updateTemplateList() {
        // The cast holds because the tree was built from a TreeNode, which gives it a
        // DefaultTreeModel.
        DefaultTreeModel dt = (DefaultTreeModel)this._templateTree.getModel();
        // A new root each time: the old tree is dropped whole, not updated.
        SortableTreeNode root = new SortableTreeNode(null); 
        
        java.util.Iterator it = this._templateFactory.getPolicyTemplateNames().iterator();
        PolicyTemplate p= null;
        ModelPolicyTemplate mpt = null;
        // wnode and hypernode are holders: each takes the built-in wizard or hypertext template as
        // its user object once met, and user-defined templates of that kind go under it. A holder
        // joins the root only when its built-in template is met.
        SortableTreeNode wnode = new SortableTreeNode(null);
        SortableTreeNode hypernode = new SortableTreeNode(null);
        SortableTreeNode parent = root;
        SortableTreeNode newnode = null;
        // One group node per group name for the whole rebuild, placed under the parent of the
        // first template seen with that name. For built-in wizard W and wizard-built A in group
        // "G", the tree is root, W, G, A, in whatever order they arrive.
        Hashtable groupTable = new Hashtable();
        while (it.hasNext()) {  
                try{  
                    // Each name becomes a template object, then a model wrapper initialized with
                    // the tunnel, tree models and factory.
                    p = this._templateFactory.newPolicyTemplate((String)it.next());                      
                    mpt = new ModelPolicyTemplate(p);
                    mpt.initialize(_tunnelClient,_treeModels, _templateFactory);
                    newnode = new SortableTreeNode(mpt);
                    // Reset per template, so ungrouped built-in and other templates go straight
                    // under the root.
                    parent = root;                  
                    // The tests run in this order; a template that is an instance of more than one
                    // of these types takes the first branch that matches.
                    if (p instanceof HTDefinedPolicyTemplate  )                    
                    parent = hypernode;
                    else if (  p instanceof DefinedPolicyWizardTemplate  )
                    parent = wnode;
                    else if (p instanceof WizardPolicyTemplate  )
                    {
                        // The holder itself becomes the node for the built-in template, so its
                        // user-defined templates sit beneath it.
                        newnode = wnode;
                        newnode.setUserObject(mpt);   
                    }               
                    else if (p instanceof HypertextPolicyTemplate  )
                    {
                        newnode = hypernode;
                        newnode.setUserObject(mpt);   
                    }
                  
                               
                             
                     // Built-in templates can carry a group too; then the whole holder goes under
                     // that group node.
                     String group = p.getTemplateGroup();
                     
                     if ( group != null  )
                     {
                         SortableTreeNode groupNode = (SortableTreeNode)groupTable.get(group);
                         if (groupNode == null)
                         {
                             groupNode = new SortableTreeNode(group);
                             groupTable.put(group, groupNode);
                             parent.add(groupNode);
                         }                         
                         groupNode.add(newnode);
                         // continue skips the direct add below, since the node now hangs under its
                         // group.
                         continue;
                     }
                   
                                         
                     parent.add(newnode);   
                    
                }
                catch (Exception e)
                {
                 // A template that fails to load is printed and skipped, and the loop goes on with
                 // the next name.
                 e.printStackTrace();   
                }
            }
        
        // With buttons hidden, only the wizard holder's subtree is shown; as the root is hidden,
        // its children become top-level rows with handles.
        if (this._hideButtons)
        {
            dt.setRoot(wnode);
            _templateTree.setShowsRootHandles(true);
        }
        else
        {
            dt.setRoot(root);
            _templateTree.setShowsRootHandles(false);
        }
       
        // Both holder subtrees are fully expanded after each rebuild, so every template is
        // visible.
        expandTreeNodes( _templateTree, wnode);
        expandTreeNodes(_templateTree, hypernode);
      
    }
    
    /**
     * Strips newlines, tabs and the literal "<html>", then trims; null is returned as is. For
     * "<html>\tFoo\n " the result is "Foo". A closing "</html>" is left in place.
     */
    public  String cleanString(String s)
    {
        if (s != null)
        {
        s = s.replaceAll("\n","").replaceAll("\t", "").replaceAll("<html>", "").trim();
        }
        return s;
    }

    /**@see PolicyListener#policyAdded(ModelPolicy)*/
    public void policyAdded(ModelPolicy modelPolicy) {
        // All four policy notices do the same: record the tree's selection, then reload the panel
        // for the current template; the policy argument is not used.
        this._selectedNode = (SortableTreeNode) _templateTree.getLastSelectedPathComponent();
        ModelPolicyTemplate mpt = null;        
        // Wrapping in a node and reading back gives _currentTemplate itself; if it is null the
        // panel is cleared.
        SortableTreeNode stn = new SortableTreeNode(this._currentTemplate);        
        Object object = stn.getUserObject();    
       
        mpt =(ModelPolicyTemplate) object; 
        // Reloads the policy list and starts a new text-caching worker for it.
        updateTemplatePanel(mpt);
    }

    /**@see PolicyListener#policyChanged(ModelPolicy)*/
    public void policyChanged(ModelPolicy modelPolicy) {
        // Same refresh as policyAdded.
        this._selectedNode = (SortableTreeNode) _templateTree.getLastSelectedPathComponent();
        ModelPolicyTemplate mpt = null;        
        SortableTreeNode stn = new SortableTreeNode(this._currentTemplate);        
        Object object = stn.getUserObject();    
        mpt =(ModelPolicyTemplate) object; 
        updateTemplatePanel(mpt);
    }
    /**@see PolicyListener#policyRemoved(ModelPolicy)*/
    public void policyRemoved(ModelPolicy modelPolicy) {
        // Same refresh as policyAdded.
        this._selectedNode = (SortableTreeNode) _templateTree.getLastSelectedPathComponent();
        ModelPolicyTemplate mpt = null;        
        SortableTreeNode stn = new SortableTreeNode(this._currentTemplate);        
        Object object = stn.getUserObject();    
        mpt = (ModelPolicyTemplate) object; 
        updateTemplatePanel(mpt);
    }

    /**@see PolicyListener#policiesRefreshed(ModelPolicyList)*/
    public void policiesRefreshed(ModelPolicyList modelPolicyList) 
    {
        // A full refresh of the applet's policies reloads the panel the same way.
        this._selectedNode = (SortableTreeNode) _templateTree.getLastSelectedPathComponent();
        ModelPolicyTemplate mpt = null;        
        SortableTreeNode stn = new SortableTreeNode(this._currentTemplate);        
        Object object = stn.getUserObject();    
        mpt = (ModelPolicyTemplate) object; 
        updateTemplatePanel(mpt);
    }
     /**
      * Expands each node depth-first, the parent before its children; every node must be a
      * SortableTreeNode or the cast throws.
      */
     public static  void expandTreeNodes(JTree tree, TreeNode root) 
     {
        
        tree.expandPath(new TreePath( ((SortableTreeNode) root).getPath() ) );
        for (int i = 0; i < root.getChildCount(); i++) {
            expandTreeNodes(tree, root.getChildAt(i) );
        } 
    } 
     
     /**
      * The field is checked first, then a static instance shared by all users of the class; only
      * when both are null is a new one made, initialized and published for later callers.
      */
     public void initializeTemplate()
     {
         
         if (_hypertextTemplate == null) 
         {
             // First check for a shared static instance of the Template
              _hypertextTemplate = HypertextPolicyTemplate.getStaticInstance();
             if (_hypertextTemplate == null) 
             {
                 _hypertextTemplate = new HypertextPolicyTemplate();
                 _hypertextTemplate.initialize(_tunnelClient,
                     _treeModels, _kpat.getTemplateFactory());
                 HypertextPolicyTemplate.setStaticInstance(_hypertextTemplate);
             }
         }
     }
}
