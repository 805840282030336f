/*
 * Hosts a policy template's form inside a tab so the user can create a new policy or edit an
 * existing one, then saves the result through the applet. initialize must run first: it builds two
 * tree models, fetches the template factory and builds the panel whose scroll pane later receives
 * a template's display component. newPolicy or editPolicy picks a template, falling back to the
 * factory's default, fills it, and enables Save and Cancel; each records the template and whether
 * Save should change or add. Save reads the template's result, hands the policy set and policies
 * to the applet, optionally commits them and closes the tab, while Cancel only closes it.
 */
package kaos.kpat.tabs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateInstantiationException;
import kaos.kpat.policyTemplates.PolicyTemplateResult;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder;

/**
 * A tab panel for editing and creating new policies.
 */

public class EditPolicyTab implements TabPanel {

    // references to the applet, and to the tunnel client
    private KPATApplet _kpat;
    /**
     * Obtained from the applet in initialize; used to instantiate templates by name and also
     * passed into each template's own initialize.
     */
    private PolicyTemplateFactory _templateFactory;
    private TunnelClient _tunnelClient;
    private JPanel _displayComponent;

    private JButton _policyEditorOKBtn;
    private JButton _policyEditorKVTBtn;
    private JButton _policyEditorCancelBtn;
    /**
     * Its view is replaced by the current template's display component, and it is the parent of
     * every dialog this tab shows. newPolicy and editPolicy cast its border to TitledBorder to set
     * the title, so the border must stay a TitledBorder.
     */
    protected JScrollPane _templateComponentSP;

    private JLabel _templateNameValueLbl;
    private JLabel _templateDescValueLbl;

    /**
     * Set only by newPolicy and editPolicy and read by the Save handler; Save stays disabled until
     * one of them runs, so the handler is not reached while this is null.
     */
    protected PolicyTemplate _currentTemplate;
    /**
     * Chooses between the change calls and the add calls on Save, and picks the wording of the
     * commit-later reminder.
     */
    private boolean _editPolicy; // if false, we're presuming a new policy
    
    /**
     * Maps a view name to a freshly built tree model; the same map is passed to every template
     * this tab initializes.
     */
    private Hashtable _treeModels = new Hashtable();
    /**
     * When checked, Save only adds or changes the policies in the applet and shows a reminder
     * instead of committing them.
     */
    private JCheckBox _commitLaterBox;

    private Logger _logger = Logger.getLogger(EditPolicyTab.class);

    /**
     * Must be called before newPolicy, editPolicy or getDisplayComponent, since it sets the
     * applet, factory and panel they use.
     */
    public void initialize(KPATApplet kpat, TunnelClient client) {
        _kpat = kpat;
        _tunnelClient = client;
        // These key strings are the names under which templates receive the trees.
        _treeModels.put("Domain View",_kpat.newDomainTree().getModel());
        _treeModels.put("Actor Classes",_kpat.newActorClassTree().getModel());
        _templateFactory = _kpat.getTemplateFactory();
        _displayComponent = buildGUI();
    }

    public String getName() {
        return "Policy editor";
    }

    public Component getDisplayComponent() {
        return _displayComponent;
    }

    private JPanel buildGUI() {
        JPanel mainPanel = new JPanel(new GridBagLayout());

        JPanel templateInfoPanel = new JPanel(new GridBagLayout());
        templateInfoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED),
                                                     " Template Information ",
                                                     TitledBorder.LEFT,
                                                     TitledBorder.TOP));

        JLabel templateNameLbl = new JLabel("Name:");
        JLabel templateDescLbl = new JLabel("Description:");
        _templateNameValueLbl = new JLabel("[No template selected]");
        _templateDescValueLbl = new JLabel();

        GridBagConstraints labelGBC = new GridBagConstraints();
        labelGBC.anchor = GridBagConstraints.NORTHEAST;
        labelGBC.insets = new Insets(7, 10, 0, 5);
        templateInfoPanel.add(templateNameLbl, labelGBC);
        labelGBC.gridy = 1;
        labelGBC.insets = new Insets(5, 10, 10, 5);
        templateInfoPanel.add(templateDescLbl, labelGBC);

        labelGBC.gridx = 1;
        labelGBC.fill = GridBagConstraints.HORIZONTAL;
        labelGBC.weightx = 1.0;
        labelGBC.gridy = 0;
        labelGBC.insets = new Insets(7, 5, 0, 10);
        templateInfoPanel.add(_templateNameValueLbl, labelGBC);
        labelGBC.insets = new Insets(5, 5, 10, 10);
        labelGBC.gridy = 1;
        templateInfoPanel.add(_templateDescValueLbl, labelGBC);

        JPanel privsPanel = new JPanel(new GridBagLayout());

        _templateComponentSP = new JScrollPane();
        // Forces the template's component to the viewport's size whenever the scroll pane is
        // resized, so the form fills the visible area. The null check covers the time before any
        // template has been loaded; validate re-lays out the component's children at the new size.
        _templateComponentSP.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    Component view =
                            _templateComponentSP.getViewport().getView();
                    if (view != null) {
                        view.setSize(_templateComponentSP.getViewport()
                                                         .getSize());
                        view.validate();
                    }
                }
            });

        // Starts with an empty title; newPolicy and editPolicy replace it with the template name
        // padded by spaces.
        _templateComponentSP.setBorder(new TitledBorder(""));

        JPanel bottomPanel = new JPanel(new GridBagLayout());
        _policyEditorOKBtn = new JButton("Save");
        _policyEditorCancelBtn = new JButton("Cancel");

        _commitLaterBox = new JCheckBox("Commit policy later");
        _commitLaterBox.setToolTipText("Commit this policy to the Directory Service at a later time");

        // Both buttons stay disabled until a template has been loaded, so neither handler can run
        // without a current template.
        _policyEditorOKBtn.setEnabled(false);
        _policyEditorCancelBtn.setEnabled(false);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        bottomPanel.add(_policyEditorOKBtn, gridBagConstraints1);
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints1.gridx = 1;
        bottomPanel.add(_policyEditorCancelBtn);

        // The commit-later box sits on a second row spanning both button columns, aligned left.
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        bottomPanel.add(_commitLaterBox, gridBagConstraints1);

        _policyEditorOKBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    doPolicyEditorOKBtnClicked();
                }
            });

        _policyEditorCancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    doPolicyEditorCancelBtnClicked();
                }
            });

        // The same constraints object is reused for the outer panel: gridx and gridy go back to 0,
        // and fill BOTH with both weights at 1 lets the scroll pane take all spare space.
        // gridwidth 2 and anchor WEST still carry over from the button panel.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        privsPanel.add(_templateComponentSP, gridBagConstraints1);

        // The button area goes on row 1 below the scroll pane, keeps its preferred size and sits
        // in the bottom-right corner.
        gridBagConstraints1.fill = GridBagConstraints.NONE;
        gridBagConstraints1.weightx = 0.0;
        gridBagConstraints1.weighty = 0.0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints1.insets = new Insets(5, 5, 10, 10);
        privsPanel.add(bottomPanel, gridBagConstraints1);

        // The later fill BOTH replaces the HORIZONTAL set just above; with both weights at 1 the
        // inner panel fills the main panel.
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.weighty = 1.0;
        gridBagConstraints3.gridy = 1;

        mainPanel.add(privsPanel, gridBagConstraints3);
        return mainPanel;
    }

    /**
     * Creates a new policy by loading a policy template and prompting
     * the user to fill in the blanks.
     * As a convenience, the user may specify a specific object to be
     * plugged into a field.  This is useful when the user brings
     * up the policy editor tab from the context menu of an object (e.g.
     * making a policy for a particular agent or host).
     * @param templateName the name of the template
     * @param fieldValueObject the object to insert
     */

    public void newPolicy(String templateName, SubjectMsg fieldValueObject) throws Exception {

        // A lookup failure for a named template is logged at level 2 and swallowed, so the tab
        // still opens.
        PolicyTemplate template = null;
        if (templateName != null)
            try { template = _templateFactory.newPolicyTemplate(templateName); }
            catch (Exception e) {
                _logger.logMessage("Couldn't find template for name " + templateName + ", continuing anyway", e, 2);
            }

        // Covers a null name, a failed lookup, and a lookup that returned null.
        if (template == null) template = _templateFactory.newDefaultTemplate();

        ((TitledBorder)(_templateComponentSP.getBorder())).setTitle(" " + template.getName() + " ");
        // The template is initialized with the tunnel client, trees and factory before
        // createPolicy, so it has them while building the new policy.
        template.initialize(_tunnelClient, _treeModels, _templateFactory);
        template.createPolicy(fieldValueObject);
        // Swapping in the template's component also makes the resize listener size it to the
        // viewport on the next resize.
        _templateComponentSP.setViewportView(template.getDisplayComponent());
        _policyEditorOKBtn.setEnabled(true);
        _policyEditorCancelBtn.setEnabled(true);

        // false makes Save call addPolicySet and addPolicy rather than the change calls.
        _editPolicy = false;
        _currentTemplate = template;

    }

    public PolicyTemplate getPolicyTemplate () {return _currentTemplate;}

    /**
     * Edit a previously created policy.
     * @param policy the policy to be edited
     */

    public void editPolicy(ModelPolicy policy) throws Exception { editPolicy(policy,null); }

    /**
     * Delegates with useThisTemplate... set to false, so Save will change the existing policy in
     * place.
     */
    public void editPolicy(ModelPolicy policy, String templateName) throws Exception
        { editPolicy(policy,templateName,false); }

    /**
     * When the last flag is true, _editPolicy ends up false, so Save adds the result as new
     * policies instead of changing the originals.
     */
    public void editPolicy(ModelPolicy policy, String templateName, boolean useThisTemplateEvenIfPolicyTemplateIsDifferent) throws Exception {

        PolicyTemplate template = null;

        // Without an explicit name the policy's recorded template name is used. Only
        // PolicyTemplateInstantiationException is caught here; any other exception from the lookup
        // propagates to the caller.
        if (templateName == null) templateName = policy.getPolicyTemplate();
        if (templateName != null)
            try { template = _templateFactory.newPolicyTemplate(templateName); }
            catch (PolicyTemplateInstantiationException e) {e.printStackTrace();}

        if (template == null) template = _templateFactory.newDefaultTemplate();

        // Unlike newPolicy, the template is initialized before the border title is set; both must
        // happen before editPolicy is called on the template.
        template.initialize(_tunnelClient, _treeModels, _templateFactory);

        ((TitledBorder)(_templateComponentSP.getBorder())).setTitle(" " + template.getName() + " ");

        /* Now, construct the PolicyTemplateResult.
           This should include the particular policy we're editing, plus any other policies included in the
             policy set that it's a part of. */

        Vector policies = new Vector();
        // The edited policy is always the first element of the list sent to the template.
        PolicyMsg pMsg = policy.toPolicyMsg();
        policies.addElement(pMsg);

        PolicySetMsg psMsg = null;

        // Only the first policy set that includes the policy is used. When the vector is null,
        // psMsg stays null and the template receives just this one policy; an empty vector would
        // make firstElement throw.
        Vector includerPSFromMsg = pMsg.getIncludedInPolicySets();
        ModelPolicySet includerPSFromPolicy;

        if (includerPSFromMsg != null) {

            String includerPSID = (String) includerPSFromMsg.firstElement();
            // An unknown set ID is logged and psMsg stays null, so the edit continues with the
            // single policy.
            includerPSFromPolicy = _kpat.getPolicySet(includerPSID);

            if (includerPSFromPolicy == null)
                _logger.logMessage("editPolicy: could not find policy set with id " + includerPSID + ", continuing anyway...",
                           2);

            else {

                psMsg = includerPSFromPolicy.toPolicySetMsg();

                Vector policyIDs = includerPSFromPolicy.getPolicyIDs();
                Enumeration policyIDsE;

                if (policyIDs != null)

                    for (policyIDsE = policyIDs.elements(); policyIDsE.hasMoreElements(); ) {

                        String id = (String)policyIDsE.nextElement();

                        // Skips the edited policy so it is not sent twice. Example: editing B in a
                        // set listing A, B and C sends [B, A, C]; an ID the applet cannot resolve
                        // is logged and left out.
                        if (! id.equals(policy.getID())) {

                            ModelPolicy morePolicy = _kpat.getPolicy(id);

                            if (morePolicy == null)
                                _logger.logMessage("editPolicy: could not find policy with id " + id + ", continuing anyway...",
                                           2);
                            else
                                policies.addElement(morePolicy.toPolicyMsg());

                        }

                    }

            }

        }

        System.out.println("sending " + policies.size() + " policies to the editor");
        // The result pairs the including set (possibly null) with all collected policies.
        template.editPolicy(new PolicyTemplateResult(psMsg,policies));

        _templateComponentSP.setViewportView(template.getDisplayComponent());
        _policyEditorOKBtn.setEnabled(true);
        _policyEditorCancelBtn.setEnabled(true);

        _currentTemplate = template;
        // Editing normally means changing in place; forcing a different template turns the save
        // into an add.
        _editPolicy = !useThisTemplateEvenIfPolicyTemplateIsDifferent;

    }

    /** Called from the ok button.  Constructs the policy indicated in the form and pushes it into the database. */

    protected void doPolicyEditorOKBtnClicked () {

        try {

            // If building the result throws PolicyBuildingNotCompleted, the catch below shows its
            // message and the tab stays open for the user to finish the form.
            PolicyTemplateResult ptr = _currentTemplate.getResult();

            String psID = null;

            // The policy set is stored before its policies, and its ID is kept so it can be
            // committed before them.
            if (ptr._optionalPolicySet != null) {

                psID = ptr._optionalPolicySet.getId();
                if (_editPolicy) _kpat.changePolicySet(new ModelPolicySet(ptr._optionalPolicySet));
                else _kpat.addPolicySet(new ModelPolicySet(ptr._optionalPolicySet));

            }

            // Every policy in the result, including the others from the set when editing, goes
            // through the same change-or-add choice; their IDs are collected for the commit.
            Iterator pIt = ptr._policies.iterator();
            Vector createdPolicies = new Vector();

            while (pIt.hasNext()) {

                PolicyMsg pMsg = (PolicyMsg) pIt.next();
                createdPolicies.add(pMsg.getId());

                ModelPolicy mp = new ModelPolicy(pMsg);
                if (_editPolicy) _kpat.changePolicy(mp);
                else _kpat.addPolicy(mp);

            }

            // Unless the user chose to commit later, the set is committed first and then all saved
            // policies in one call.
            if (! (_commitLaterBox.isSelected())) {
                if (psID != null) _kpat.doPolicySetCommit(psID);

                _kpat.doCommit(createdPolicies);
            }

            else {

                String title, message;
                if (_editPolicy) {
                    title = "Policy Changed";
                    message = "Policy changed, please remember to commit your changes";
                }

                else {
                    title = "Policy Added";
                    message = "Policy added, please remember to commit your changes";
                }

                JOptionPane.showMessageDialog(_templateComponentSP, message, title, JOptionPane.INFORMATION_MESSAGE);

            }

        }

        catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted completed) {

            String message = completed.getMessage();
            // Falls back to a fixed text when the exception carries no message.
            if (message == null) message = "Policy building not completed";
            JOptionPane.showMessageDialog(_templateComponentSP, message, "Policy Building Not Completed", JOptionPane.ERROR_MESSAGE);
            // Returning here skips doPolicyEditorFinished, so the form and its entries remain for
            // correction.
            return;

        }

        // Reached only after a successful save, whether or not it was committed.
        doPolicyEditorFinished();

    }

    protected void doPolicyEditorFinished () {
        // Shared by Save and Cancel; the tab is removed through the applet.
        _kpat.removeTab(this,true);
    }

    protected void doPolicyEditorCancelBtnClicked() {
        // Closes the tab without reading the template, so nothing from the form reaches the
        // applet.
        doPolicyEditorFinished();
    }

}
