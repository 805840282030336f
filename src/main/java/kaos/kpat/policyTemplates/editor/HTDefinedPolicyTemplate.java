/*
 * Builds one policy, or a policy set, from several subtemplates, with a user-written HTML text
 * whose anchors point at components of those subtemplates. setState restores the name,
 * description, group, HTML and saved subtemplate states. initialize then rebuilds the subtemplates
 * from those states through the factory and creates the display panel. The panel turns the HTML
 * into hypertext whose links are the subtemplates' own components, and getResult collects and
 * names every subtemplate's policies. initialize must run before getResult, editPolicy or
 * getDisplayComponent, because only initialize assigns _panel.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTLabel;
import kaos.kpat.gui.hypertext.HTLink;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateResult;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder;

public class HTDefinedPolicyTemplate
    extends PolicyTemplate
    implements Serializable, Cloneable, DefinedPolicyTemplate
{
    static public final String TEMPLATE_PATH_DELIM = ":";

    private String _name = "", _description = "", _htmlText = "",
        _templateGroup = null;
    // _subtemplateStates is list of Hashtable with exactly one element.
    // The key is subtemplate name, and value is sub template state.
    private List _subtemplateStates = new ArrayList();
    /**
     * Transient, so after deserialization this is null until initialize recreates it and refills
     * it from _subtemplateStates.
     */
    private transient List _subtemplates = new ArrayList();
    private transient List _listeners = new ArrayList();
    private transient PanelForEditablePolicyTemplate _panel;
    /**
     * Set by editPolicy when the edited result carries a policy set, and cleared by createPolicy;
     * getResult reuses it so that re-saving an edited set keeps its id.
     */
    private transient String _editingPolicySetId;
    public transient TunnelClient _tunnelClient;

    // keys of the state map
    public static final String TEMPLATE_NAME = "templateName",
        TEMPLATE_DESC = "templateDesc", TEMPLATE_GROUP = "templateGroup",
        TEMPLATE_HTML = "templateHTML",
        SUBTEMPLATE_STATES = "subtemplateStates";

    /**
     * super.clone is shallow, so the clone gets a fresh instance id and empty subtemplate and
     * listener lists and must be initialized to rebuild its subtemplates. The state list is
     * copied, but its Hashtables are shared, and _panel still refers to the original's panel until
     * initialize replaces it.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        HTDefinedPolicyTemplate nt = (HTDefinedPolicyTemplate) super.clone();
        nt._instanceId = UniqueIdentifier.GenerateUID();
        nt._subtemplates = new ArrayList();
        nt._listeners = new ArrayList();
        nt._subtemplateStates = new ArrayList(_subtemplateStates);

        return nt;
    }

    public String getHTMLText() { return _htmlText; }
    public void setHTMLText(String s) { _htmlText = s; }

    public void setName(String name) { _name = name; }
    public void setDescription(String description) {
        _description = description;
    }

    public void addSubtemplate(PolicyTemplate subtemplate) {
        _subtemplates.add(subtemplate);
    }
    public void removeSubtemplate(PolicyTemplate subtemplate) {
        _subtemplates.remove(subtemplate);
    }
    /**
     * Replaces the saved states with one single-entry Hashtable per live subtemplate, in list
     * order, keyed by the subtemplate's name. The list is cleared first, so a failure in
     * getTemplateState leaves only the entries made before it.
     */
    public void saveSubtemplateState()
        throws KAoSPolicyBuilder.PolicyBuildingNotCompleted,
               TemplateBuildingNotCompleted
    {
        _subtemplateStates.clear();
        for (Iterator it = _subtemplates.iterator(); it.hasNext(); ) {
            PolicyTemplate template = (PolicyTemplate) it.next();
            Hashtable h = new Hashtable(1);
            h.put(template.getName(), template.getTemplateState());
            _subtemplateStates.add(h);
        }
    }

    public List getSubtemplates() { return _subtemplates; }

    // rebuild the subtemplates from their saved states if needed.
    public void initialize(TunnelClient tunnelClient,
                           Hashtable options,
                           PolicyTemplateFactory factory)
        throws Exception
    {
        if(_subtemplates == null)
            _subtemplates = new ArrayList();
        // Rebuilds only when there are no live subtemplates, so calling initialize again does not
        // duplicate them. Each state's single key is the name given to the factory. The template
        // is initialized before its state is applied.
        if(_subtemplates.isEmpty() && !_subtemplateStates.isEmpty()) {
            for(Iterator i = _subtemplateStates.iterator(); i.hasNext(); ) {
                Hashtable h = (Hashtable) i.next();
                String name = (String) h.keySet().iterator().next();
                PolicyTemplate template = factory.newPolicyTemplate(name);
                template.initialize(tunnelClient, options, factory);
                template.setTemplateState(h.get(name));
                // The outer panel supplies the name and description, so hypertext subtemplates
                // hide their own.
                if(template instanceof HypertextPolicyTemplate)
                    ((HypertextPolicyTemplate)template).setNameAndDescVisible
                        (false);

                _subtemplates.add(template);
            }
        }

        // make our display state
        _panel = new PanelForEditablePolicyTemplate(this);
    }

    public void setTemplateEditor(HypertextEditor editor) {
        Iterator it = _subtemplates.iterator();
        while (it.hasNext()) {
            PolicyTemplate t =(PolicyTemplate) it.next();
            if (t instanceof HypertextPolicyTemplate) {
                ((HypertextPolicyTemplate) t).setTemplateEditor(editor);
            }
        }
    }

    /**
     * Splits the HTML at each anchor of the form <a href="id">text</a>. Text between anchors
     * becomes HTLabels, and each anchor becomes the component that the containers supply for that
     * id. Example: Allow <a href="x">actor</a> to act gives HTLabel "Allow ", the component for x
     * labelled "[actor]", then HTLabel " to act". Every anchor needs a closing "> and </a>, or
     * substring throws. The html, body and head tag lines are removed only when a newline follows
     * the tag.
     */
    public static HypertextContainer getHypertextForTemplateInstance
        (String htmlText, Set<HypertextContainer> containers)
    {
        HypertextContainerImpl container = new HypertextContainerImpl();
        String text = htmlText.replaceAll(" *</*html> *\n", "");
        text = text.replaceAll(" *</*body> *\n", "");
        text = text.replaceAll(" *</*head> *\n", "");
        text = text.trim();
        int start = 0;
        while(start >= 0) {
            start = text.indexOf("<a href=\"");
            if(start < 0) {
                if(text.length() > 0)
                container.addComponent(new HTLabel(text));
            }
            else {
                if(start > 0) {
                    container.addComponent
                        (new HTLabel(text.substring(0, start)));
                }
                // 9 is the length of <a href=", so start now points at the link id.
                start += 9;
                int next = text.indexOf("\">", start);
                String linkId = text.substring(start, next);
                // Skips the two characters "> that end the opening tag.
                start = next + 2;
                next = text.indexOf("</a>", start);
                String linkName = text.substring(start, next);
                HypertextComponent find = null;
                HypertextComponent c = null;
                // The first container that knows the id supplies the shown component; components
                // of other containers for the same id bind to it. HashSet order is undefined.
                for(HypertextContainer hc : containers) {
                    find = hc.getComponentForTemplateLink(linkId);
                    if (find != null) {
                        if (c == null) c = find; // first component will link
                        else find.setPeer(c); // others will bind to same com.
                    }
                }
                // The anchor text is shown in brackets, as the link name or as a combo box's empty
                // text.
                if(c != null) {
                    if(c instanceof HTLink)
                        ((HTLink)c).setLinkName("[" + linkName + "]");
                    else if (c instanceof HTComboBox)
                        ((HTComboBox)c).setEmptyText("[" + linkName + "]");
                    container.addComponent(c);
                }
                else {
                    System.err.println("Could not find component for linkId: "
                                       + linkId);
                    // A link id that no container knows still yields a visible placeholder, so the
                    // rest of the text keeps its layout.
                    container.addComponent(new HTLink("[Broken Link]"));
                }
                // Skips the four characters of </a>; a new search starts on the remaining text.
                text = text.substring(next + 4);
            }
        }
        return container;
    }

    /**
     * A grid at the top holds the name field and description area, and a scrolling hypertext
     * editor fills the rest; the owning template reads the name and description back from here.
     */
    private static class PanelForEditablePolicyTemplate
        extends JPanel
    {
        private HTDefinedPolicyTemplate _template;
        private JTextField _nameFld;
        private JTextArea _descriptionArea;

        public PanelForEditablePolicyTemplate(HTDefinedPolicyTemplate template)
        {
            _template = template;

            String nameLabelStr;
            // More than one subtemplate makes getResult produce a policy set, so the label says
            // so.
            if(_template._subtemplates.size() > 1)
                nameLabelStr = "Policy Set Name:";
            else
                nameLabelStr = "Policy Name:";
            JLabel nameLabel = new JLabel(nameLabelStr);
            _nameFld = new JTextField();
            JLabel descLabel = new JLabel("Description:");
            _descriptionArea = new JTextArea();
            _descriptionArea.setLineWrap(true);
            JScrollPane textScroller = new JScrollPane(_descriptionArea);

            JPanel panel = new JPanel();
            GridBagLayout layout = new GridBagLayout();
            panel.setLayout(layout);

            // Labels sit in column 0 anchored east, and the fields fill column 1 horizontally. The
            // description row also gets weighty 1, so it takes the extra vertical space.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.EAST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.insets = new Insets(2,2,2,2);
            constraints.ipadx = 0;
            constraints.ipady = 0;
            constraints.weightx = 0;
            constraints.weighty = 0;

            panel.add(nameLabel);
            layout.setConstraints(nameLabel, constraints);
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridx = 1;
            constraints.weightx = 1;
            panel.add(_nameFld);
            layout.setConstraints(_nameFld, constraints);
            constraints.anchor = GridBagConstraints.EAST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.weightx = 0;
            panel.add(descLabel);
            layout.setConstraints(descLabel, constraints);
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridx = 1;
            constraints.weightx = 1;
            constraints.weighty = 1;
            panel.add(textScroller);
            layout.setConstraints(textScroller, constraints);

            HypertextEditor editor = new HypertextEditor();
            // Subtemplates must already be in place, since their containers supply the link
            // components.
            editor.setHypertext
                (getHypertextForTemplateInstance(_template.getHTMLText(),
                                                 getContainersFromSubtemplates()));

            setLayout(new BorderLayout());
            add(panel, BorderLayout.NORTH);
            add(new JScrollPane(editor));
        }

        /**
         * Casts every subtemplate to HypertextPolicyTemplate, so any other kind throws
         * ClassCastException. The HashSet drops repeated containers, but its order decides which
         * container supplies a shared link's component.
         */
        public Set<HypertextContainer> getContainersFromSubtemplates() {
            Set<HypertextContainer> containers = new HashSet<HypertextContainer>();

            for (Iterator it = _template._subtemplates.iterator();
                 it.hasNext(); ) {
                HypertextPolicyTemplate th = (HypertextPolicyTemplate) it.next();
                containers.addAll(th.getHypertext());
            }

            return containers;
        }

        public void setName(String name) {
            _nameFld.setText(name);
        }
        public void setDescription(String desc) {
            _descriptionArea.setText(desc);
        }

        /**
         * Returns the trimmed field text; before the field exists it falls back to the component
         * name.
         */
        public String getName() {
            if(_nameFld != null)
                return _nameFld.getText().trim();
            else return super.getName();
        }
        public String getDescription()
        {
            return _descriptionArea.getText();
        }
    }

    // The display name of the instantiated template
    public String getName() { return _name; }
    // The long description of the instantiated template
    public String getDescription() { return _description; }
    // The person or group who created  the template
    public String getTemplateCreator() { return "Creator"; }
    // Getting the result which the instantiated template was designed for
    public PolicyTemplateResult getResult()
        throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
    {
        // Throws NullPointerException if initialize has not created the panel; a blank name is
        // rejected before any subtemplate is asked for its result.
        String name = _panel.getName().trim();
        if(name.length() == 0)
            throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted
                ("Please enter a name for the policy");

        // New sets get a fresh urn:KAoSInstance# id; an edited set keeps its id.
        String polSetId = _editingPolicySetId;
        if(polSetId == null)
            polSetId = "urn:KAoSInstance#" + UniqueIdentifier.GenerateUID();
        Vector newPolicies = new Vector();

        // A single subtemplate gets the name unchanged; otherwise count numbers them, so the name
        // Guard with three subtemplates gives Guard_1, Guard_2 and Guard_3.
        int count = 1;
        for(Iterator i = _subtemplates.iterator(); i.hasNext(); count++) {
            HypertextPolicyTemplate ht = (HypertextPolicyTemplate) i.next();
            if(_subtemplates.size() == 1)
                ht.setPolicyName(name);
            else
                ht.setPolicyName(name + "_" + count);
            PolicyTemplateResult result = ht.getResult();
            for(Iterator j = result._policies.iterator();
                j.hasNext(); ) {
                PolicyMsg pm = (PolicyMsg) j.next();
                // Each policy records this template's own name, not the name typed in the panel.
                pm.setUsedPolicyTemplate(getName());
            }
            newPolicies.addAll(result._policies);
        }
        PolicySetMsg psm = null;
        // No policies is an error. One policy takes the panel's name and description and gets no
        // set, so psm stays null. Two or more are all listed in one set, and each policy records
        // that set's id.
        if(newPolicies.isEmpty())
            throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted
                ("Error: no policies were generated");
        else if(newPolicies.size() == 1) {
            PolicyMsg ts = (PolicyMsg) newPolicies.firstElement();
            ts.setName(_panel.getName());
            ts.setDescription(_panel.getDescription());
        }
        else {
            Vector setIds = new Vector(1);
            setIds.add(polSetId);
            Vector polIds = new Vector();
            for(Iterator i = newPolicies.iterator();
                i.hasNext(); ) {
                PolicyMsg pm = (PolicyMsg) i.next();
                pm.setIncludedInPolicySets(setIds);
                polIds.add(pm.getId());
            }
            psm = new PolicySetMsg
                (polSetId, _panel.getName(), _panel.getDescription());
            psm.setPoliciesIDs(polIds);
        }
        PolicyTemplateResult result = new PolicyTemplateResult
            (psm, newPolicies);
        return result;
    }
    public void setTemplateGroup(String group) { _templateGroup = group; }
    public String getTemplateGroup() { return _templateGroup; }

    // Get the GUI implementation of the instantiated template
    public Component getDisplayComponent() { return _panel; }

    // Create a new policy
    public void createPolicy(SubjectMsg ownerWebservice)
        throws Exception
    {
        // Every subtemplate is reset with a null owner. The panel fields are cleared only if
        // initialize has created the panel, and the next result gets a new set id.
        for(Iterator i = _subtemplates.iterator(); i.hasNext(); ) {
            PolicyTemplate t = (PolicyTemplate) i.next();
            t.createPolicy(null); // always null
        }
        if(_panel != null) {
            _panel.setName("");
            _panel.setDescription("");
        }
        _editingPolicySetId = null;
    }
    // Edit an existing policy
    public void editPolicy(PolicyTemplateResult existingPolicy)
        throws Exception
    {
        // The same result goes to every subtemplate. The panel then shows the set's name and
        // description, or the first policy's when there is no set; an empty policy list throws
        // there.
        for(Iterator i = _subtemplates.iterator(); i.hasNext(); ) {
            PolicyTemplate t = (PolicyTemplate) i.next();
            t.editPolicy(existingPolicy);
        }
        if(existingPolicy._optionalPolicySet != null) {
            PolicySetMsg psm = existingPolicy._optionalPolicySet;
            _editingPolicySetId = psm.getId();
            _panel.setName(psm.getName());
            _panel.setDescription(psm.getDescription());
        }
        else {
            _editingPolicySetId = null;
            PolicyMsg pm = (PolicyMsg) existingPolicy._policies.get(0);
            _panel.setName(pm.getName());
            _panel.setDescription(pm.getDescription());
        }
    }

    /**
     * Always returns null, and setTemplateState ignores its argument; this template persists
     * itself through getState and setState.
     */
    public Object getTemplateState()
        throws TemplateBuildingNotCompleted
    {
        return null;
    }
    public void setTemplateState(Object state)
    {
    }
    /**
     * The group key is left out when the group is null. The saved-state list goes in by reference,
     * so saveSubtemplateState must run first for the map to match the live subtemplates.
     */
    public Object getState() {
        HashMap h = new HashMap();
        h.put(TEMPLATE_NAME, getName());
        h.put(TEMPLATE_DESC, getDescription());
        if(getTemplateGroup() != null)
            h.put(TEMPLATE_GROUP, getTemplateGroup());
        h.put(TEMPLATE_HTML, getHTMLText());
        h.put(SUBTEMPLATE_STATES, _subtemplateStates);

        return h;
    }
    /**
     * An absent group key gives a null group, but an absent subtemplate-states key makes the
     * ArrayList copy throw NullPointerException. The restored states are used only by a later
     * initialize, and only while the subtemplate list is empty.
     */
    public void setState(Object stateObj) {
        HashMap h = (HashMap) stateObj;
        setName((String) h.get(TEMPLATE_NAME));
        setDescription((String) h.get(TEMPLATE_DESC));
        setTemplateGroup((String) h.get(TEMPLATE_GROUP));
        setHTMLText((String) h.get(TEMPLATE_HTML));
        _subtemplateStates = new ArrayList
            ((Collection) h.get(SUBTEMPLATE_STATES));
    }
}
