/*
 * Provides a Swing policy editor that shows a policy as an editable hypertext sentence. The
 * sentence covers the subject, modality, action and its properties, an optional obligation trigger
 * and a condition, and sits beside name, description and priority fields. initialize builds the
 * panel and sentence from the supplied tunnel client and tree models. createPolicy, editPolicy and
 * setTemplateState fill the widgets, while getResult reads them back through a KAoSPolicyBuilder
 * into a PolicyMsg. Choosing an obligation modality splices the inner ObligationContainer into the
 * sentence and registers its trigger properties with the shared role-value-map coordinator. The
 * _stateSet flag switches createPolicy and editPolicy from resetting and loading the first policy
 * to keeping restored state and matching policies by template instance id.
 */
package kaos.kpat.policyTemplates;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.html.HTMLEditorKit;

import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.gui.hypertext.ACDRenderer;
import kaos.kpat.gui.hypertext.ActorLink;
import kaos.kpat.gui.hypertext.HTActionClassPropertySet;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTLabel;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.hypertext.HypertextRenderer;
import kaos.kpat.gui.util.ACDCollator;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.policyTemplates.hypertext.ConditionPanel;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.ConditionBuilder;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilder.PolicyBuildingNotCompleted;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.builder.ObligationConstraintsBuilder;
import kaos.policy.builder.ObligationConstraintsBuilderImpl;

/**
 * KAoS Policy Template Editor - Hypertext
 * 
 */

public class HypertextPolicyTemplate extends PolicyTemplate
{
    /*
     * Constants
     */
    public static final String NAME = "Hypertext Policy Editor";

    protected static final String DESCRIPTION = "A hypertext interface for creating and editing policies";
    protected static final String CONTROLS_ACTION_BINDING = "controlsActionBinding";
    protected static final String CONTROLS_SUBJECT_BINDING = "controlsSubjectBinding";

    // Policy Statement Sentence Graph
    protected HypertextContainerImpl _controlsAction;
    protected ActorLink _subjectLink;
    protected HTComboBox _modalityLink;
    protected HTComboBox _actionLink;
    protected HTActionClassPropertySet _controlsProps;

    /**
     * Root of the editable sentence. It holds _controlsAction, and the ObligationContainer after
     * it only while an obligation modality is selected; listeners added through
     * addPolicyChangeListener are attached here.
     */
    protected HypertextContainerImpl _policyStatementContainer; // contains the sentence graph

    /**
     * Starts as NAME. getName returns it and getResult stamps it on policies created here, so
     * setName changes the template recorded in later PolicyMsgs.
     */
    protected String _templateName = NAME;
    protected PolicyTemplateFactory _factory;

    public static final String BREAK = "<br>";
    public static final String TAB = "&nbsp; &nbsp; &nbsp;";

    public static boolean ALLOW_MULTIPLE_CONDITIONS = true;    // set to true to allow multiple conditions

    private JLabel _nameLbl;
    private JLabel _descriptionLbl;
    private JScrollPane _descriptionAreaSP;
    private JLabel _idLbl;
    /**
     * Static, so calling setAddEmptyInstancesValue on any instance changes the value every
     * instance sees, while the widget settings it pushes stay per instance.
     */
    public static boolean _addEmptyInstancesValue = true;

    /**
     * A single shared slot: setStaticInstance overwrites it and getStaticInstance returns the last
     * one stored, or null if none was.
     */
    private static HypertextPolicyTemplate _instance;	// static instance for cases where only one Hypertext Template editor will be active

    private HypertextEditor _templateEditor;

    /**
     * Built lazily by getHypertext and reused afterwards, so it keeps the containers that existed
     * at the first call.
     */
    private List<HypertextContainer> _hypertextContainers;

    /**
     * Null for policies created here. Outside state mode, editPolicy sets it from the loaded
     * policy's used-template name, and getResult then keeps that name instead of stamping this
     * template's name and instance id. createPolicy clears it again.
     */
    private String _originalTemplateName;

    // Names for template state
    public static final String PRIORITY = "priority";
    public static final String CONTROLS_ACTOR = "controlsActor";
    public static final String CONTROLS_ACTION = "controlsAction";
    public static final String CONTROLS_PROPS = "controlsProps";
    public static final String MODALITY = "modality";

    // trigger action fields
    public static final String OBLIGATION_TRIGGER = "trigger";

    // condition fields

    public static final String CONDITION = "condition";
    public static final String INSTANCE_ID = "instanceId";

    private HTMLEditorKit kit;

    protected Hashtable _actionTable = new Hashtable();

    public static void setStaticInstance(HypertextPolicyTemplate htpt)
    {
    	_instance = htpt;
    }
    
    public static HypertextPolicyTemplate getStaticInstance()
    {
    	return _instance;
    }
    protected JTextField _nameFld;
    protected JLabel _idValueLbl;
    protected JTextArea _descriptionArea;

    protected JTextField _priorityFld;
    protected boolean _isSubjectClass;
    protected JPanel _policyPanel;
    protected TunnelClient _tunnelClient;
    protected ObligationContainer _obligationContainer;
    protected Hashtable _treeModels;
    /**
     * Holds TemplateComponentReference objects, added and removed one at a time or replaced as a
     * whole by setTemplateComponentReferences.
     */
    protected Vector _tcrs = new Vector(); // list of TemplateComponentReferences
    /**
     * Shared role-value-map coordinator, also handed to the condition panel. The control
     * properties are registered with it in initialize, and the trigger properties only while an
     * obligation modality is selected. Its container becomes the policy-level RVM container in
     * getResult.
     */
    protected HTPeerRVMCoordinator _peerRVMCoordinator;
    /**
     * True once setTemplateState has received a non-null state. While true, createPolicy only
     * assigns a new id and keeps the restored fields, and editPolicy looks up the policy by this
     * template's instance id instead of taking the first one.
     */
    protected boolean _stateSet = false;
    protected ConditionPanel _conditionPanel;
    /**
     * The modality listener swaps this same label object in and out at position 3 of
     * _controlsAction, so the reference must be kept.
     */
    protected HTLabel _performLbl;

    /**
     * Initialize the object. Can be called again to reuse this template.
     *                           
     */
    @Override
    public void initialize(TunnelClient tunnelClient, Hashtable treeModels, PolicyTemplateFactory factory)
    {
    	// Stored first because the ConditionPanel, both ActorLinks and the ObligationContainer
    	// constructor read _treeModels and _tunnelClient.
    	_treeModels = treeModels;
    	_tunnelClient = tunnelClient;
    	_factory = factory;
    	
    	_policyPanel = new JPanel(new GridBagLayout());
        _idLbl = new JLabel("Policy ID:");
        _idValueLbl = new JLabel();
        
        _nameLbl = new JLabel("Policy Name:");
        _nameFld = new JTextField();
        _nameFld.setColumns(35);
        _descriptionLbl = new JLabel("Description:");
        // The description area copies the name field's font and margin and starts at one wrapped
        // row, so it lines up with the single-line fields and grows inside its scroll pane.
        _descriptionArea = new JTextArea();
        _descriptionArea.setFont(_nameFld.getFont());
        _descriptionArea.setMargin(_nameFld.getMargin());
        _descriptionArea.setRows(1);
        _descriptionArea.setLineWrap(true);
        _descriptionArea.setWrapStyleWord(true);

        _descriptionArea.addKeyListener(new KeyAdapter()
        {    // captures tab key and shifts focus instead of inserting tab into text area
            @Override
            public void keyPressed(KeyEvent e)
            {
                // e.VK_TAB reads the static KeyEvent constant through the instance. Consuming the
                // event stops the text area from inserting a tab character, and focus moves on to
                // the priority field, the row below.
                if (e.getKeyCode() == e.VK_TAB)
                {
                    e.consume();
                    _priorityFld.requestFocusInWindow();
                }
            }
        });
        _descriptionAreaSP = new JScrollPane(_descriptionArea);
        JLabel priorityLbl = new JLabel("Priority:");
        _priorityFld = new JTextField();
        _priorityFld.setColumns(2);

        // Created before the condition panel and the property sets, because both are wired to it.
        _peerRVMCoordinator = new HTPeerRVMCoordinator();
        _conditionPanel = new ConditionPanel(_tunnelClient, _treeModels,
                _peerRVMCoordinator);

        _controlsAction = new HypertextContainerImpl();
        _subjectLink = new ActorLink(treeModels, _tunnelClient);

        _modalityLink = new HTComboBox("constrained");
        // Maps each of the four modality concepts to the word shown in the sentence. Any other
        // value shows its toString, and null shows the text "null".
        _modalityLink.setRenderer(new HypertextRenderer()
        {

            @Override
            public String getText(Object value)
            {

                if (PolicyConcepts.PosAuthorizationPolicy().equals(value))
                    return "authorized";
                if (PolicyConcepts.NegAuthorizationPolicy().equals(value))
                    return "not authorized";
                if (PolicyConcepts.PosObligationPolicy().equals(value))
                    return "obligated";
                if (PolicyConcepts.NegObligationPolicy().equals(value))
                    return "not obligated";

                return (value == null) ? "null" : value.toString();
            }

            @Override
            public String getToolTipText(Object value)
            {
                return "";
            }
        });

        // Order matters. The listener below treats selected indices above 2 as obligation
        // modalities, and getResult treats index 0 or less as no modality chosen.
        Vector modalityValues = new Vector(4);
        modalityValues.add(PolicyConcepts.PosAuthorizationPolicy());
        modalityValues.add(PolicyConcepts.NegAuthorizationPolicy());
        modalityValues.add(PolicyConcepts.PosObligationPolicy());
        modalityValues.add(PolicyConcepts.NegObligationPolicy());
        _modalityLink.setValues(modalityValues);

        _modalityLink.addListener(new HypertextListener()
        {
            @Override
            public void textChanged(kaos.kpat.gui.hypertext.HypertextComponent component)
            {
                // Selecting an obligation switches the sentence from the authorization form to the
                // obligation form. Position 3 is the slot right after the modality link (subject
                // 0, " is " 1, modality 2). There " to perform " is replaced by the start/finish
                // constraint wording, and the trigger clause is appended after the control
                // sentence. The containsComponent checks stop repeated selections from adding or
                // removing these parts twice.
                if (_modalityLink.getSelectedIndex() > 2)
                {
                    if (!_policyStatementContainer.containsComponent(_obligationContainer))
                    {
                        _controlsAction.removeComponent(_performLbl);
                        _controlsAction.addComponent(_obligationContainer._constraintContainer1, 3);
                        _policyStatementContainer.addComponent(_obligationContainer);
                        _peerRVMCoordinator
                                .addPropertySet(_obligationContainer._triggerProps);
                    }
                }
                else if (_policyStatementContainer.containsComponent(_obligationContainer))
                {
                    // The reverse path restores the authorization form. It removes the trigger
                    // clause, the constraint wording and the coordinator registration, then puts "
                    // to perform " back at position 3.
                    _policyStatementContainer.removeComponent(_obligationContainer);
                    _controlsAction
                            .removeComponent(_obligationContainer._constraintContainer1);
                    _peerRVMCoordinator
                            .removePropertySet(_obligationContainer._triggerProps);
                    _controlsAction.addComponent(_performLbl, 3);
                }

            }
        });

        _actionLink = new HTComboBox("action");
        _actionLink.setRenderer(new ACDRenderer());

        // Picking an action hands the selected ActionClassDescription to the control property set,
        // so it can offer that action's properties.
        _actionLink.addListener(new HypertextListener()
        {
            @Override
            public void textChanged(kaos.kpat.gui.hypertext.HypertextComponent component)
            {
                _controlsProps.setAction((ActionClassDescription) (_actionLink
                        .getSelectedItem()));
            }
        });

        // Labelled "Control". getResult takes the control action class from this set whenever an
        // action is selected.
        _controlsProps = new HTActionClassPropertySet(
                "AllValuesFromRestriction", _tunnelClient, "Control");

        // Sentence order is: subject, " is ", modality, " to perform ", action, " which has ",
        // properties. The modality listener relies on " to perform " sitting at index 3.
        _controlsAction.addComponent(_subjectLink);
        _controlsAction.addComponent(new HTLabel(" is "));
        _controlsAction.addComponent(_modalityLink);
        _performLbl = new HTLabel(" to perform ");
        _controlsAction.addComponent(_performLbl);
        _controlsAction.addComponent(_actionLink);
        _controlsAction.addComponent(new HTLabel(" which has "));
        _controlsAction.addComponent(_controlsProps);

        _controlsProps.setLastPropSuffix(null);

        try
        {
            // The list holds the actions a generic Actor can perform, plus PolicyActor actions not
            // already in that set, so each name appears once. For example, actor actions {A, B}
            // and policy-actor actions {B, C} give A, B, C after sorting with ACDCollator.
            Set actionsActorCanPerform = _tunnelClient.
                    getActionsActorCanPerform(ActorConcepts.Actor());
            Vector actionVector = new Vector();
            Iterator iter = actionsActorCanPerform.iterator();
            while (iter.hasNext())
            {
                actionVector.add(new ActionClassDescription((String) iter.next(),
                        (List) null));
            }

            Set policyActorActions = _tunnelClient
                    .getActionsActorCanPerform(PolicyActionConcepts.PolicyActor());
            iter = policyActorActions.iterator();
            while (iter.hasNext())
            {
                String actionName = (String) iter.next();
                if (!actionsActorCanPerform.contains(actionName))
                {
                    actionVector.add(new ActionClassDescription(actionName,
                            (List) null));
                }
            }

            Collections.sort(actionVector, new ACDCollator());
            _actionLink.setValues(actionVector);
        }
        catch (Exception e)
        {
            // A failed query is only printed. The action link then gets no values from it, and the
            // rest of the panel is still built.
            e.printStackTrace();
        }

        // The modality listener above reads this only when the modality changes, so it only has to
        // exist by then. BREAK as the prefix starts the trigger clause on a new line when it is
        // appended.
        _obligationContainer = new ObligationContainer();
        _obligationContainer.setPrefix(BREAK);

        // Only the control properties are registered at start; the trigger properties join when an
        // obligation modality is chosen.
        _peerRVMCoordinator.addPropertySet(_controlsProps);

        // Policy ID
        GridBagConstraints c = new GridBagConstraints();
        // Form grid: labels sit right-aligned in column 10 and values left-aligned in column 11,
        // with rows 10 to 13 for ID, name, description and priority. The condition panel and the
        // statement span both columns in rows 14 and 15. One constraints object is reused, so
        // every field not reset carries over to the next add.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 10;
        c.gridy = 10;
        c.insets = new Insets(13, 13, 0, 0);
        c.anchor = GridBagConstraints.NORTHEAST;
        _policyPanel.add(_idLbl, c);
        // Policy Name
        c.gridy = 11;
        c.insets = new Insets(10, 13, 0, 0);
        _policyPanel.add(_nameLbl, c);
        // Policy Description
        c.gridy = 12;
        _policyPanel.add(_descriptionLbl, c);
        // Policy Priority
        c.gridy = 13;
        _policyPanel.add(priorityLbl, c);
        // Policy ID Value
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 11;
        c.gridy = 10;
        c.insets = new Insets(13, 10, 0, 13);
        _policyPanel.add(_idValueLbl, c);
        // Policy Name Value
        c.insets = new Insets(10, 10, 0, 13);
        c.gridy = 11;
        _policyPanel.add(_nameFld, c);
        // Policy Priority Value
        c.gridy = 13;
        // Priority is added before description while fill is NONE and the weights are still zero,
        // so its two-column field keeps its narrow width. The description added next turns on
        // both-way fill and weights.
        c.fill = GridBagConstraints.NONE;
        _policyPanel.add(_priorityFld, c);
        // Policy Description Value
        c.gridy = 12;
        // A weighty of 0.1 lets the description take a little of the spare height, while the
        // statement panel below, with weighty 1, takes most of it.
        c.weighty = 0.1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        _policyPanel.add(_descriptionAreaSP, c);
        // Reset to HORIZONTAL so the condition panel stretches across the form but not down.
        c.fill = GridBagConstraints.HORIZONTAL;

        // Condition
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 10;
        c.gridwidth = 2;
        c.gridy = 14;
        c.insets = new Insets(10, 13, 0, 13);
        _policyPanel.add(_conditionPanel, c);

        JPanel policyStatementPanel = new JPanel(new GridBagLayout());
        policyStatementPanel.setBorder(new TitledBorder(" Policy Statement "));

        // The statement container wraps _controlsAction, so the obligation clause can be appended
        // after it as a sibling.
        _policyStatementContainer = new HypertextContainerImpl();
        _policyStatementContainer.addComponent(_controlsAction);

        HypertextEditor psstHyperEdt = new HypertextEditor();
        psstHyperEdt.setHypertext(_policyStatementContainer);

        // Sentence edits can change the editor's preferred size, so the form is revalidated to lay
        // out again around it.
        _policyStatementContainer.addListener(new HypertextListener()
        {

            @Override
            public void textChanged(HypertextComponent component)
            {
                _policyPanel.revalidate();
            }
        });

        // Policy Statement Sentence Graph
        c.gridx = 0;
        // These constraints place the hypertext editor inside the titled statement panel, filling
        // it with weights of 1.
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(5, 5, 5, 5);
        policyStatementPanel.add(psstHyperEdt, c);
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        // The statement panel takes row 15 with weights of 1, so it receives most of the extra
        // space when the form grows.
        c.gridx = 10;
        c.gridwidth = 2;
        c.gridy = 15;
        c.insets = new Insets(10, 13, 13, 13);
        _policyPanel.add(policyStatementPanel, c);
    }
    /**
     * Hides or shows the name and description rows together. The ID row is hidden in either case,
     * and the priority row is left as it is.
     */
    public void setNameAndDescVisible(boolean value)
    {
        _idLbl.setVisible(false);
        _idValueLbl.setVisible(false);
        _nameLbl.setVisible(value);
        _nameFld.setVisible(value);
        _descriptionLbl.setVisible(value);
        _descriptionAreaSP.setVisible(value);
    }

    /**
     * Pushes the flag to the control subject and properties and to the trigger actor and
     * properties; the condition panel is not included. initialize must have run, since every
     * target is built there.
     */
    public void setAddEmptyInstancesValue(boolean value)
    {
        _addEmptyInstancesValue = value;
        _controlsProps.setAddEmptyInstancesValue(value);
        _subjectLink.setAddEmptyInstancesValue(value);
        _obligationContainer._triggerProps.setAddEmptyInstancesValue(value);
        _obligationContainer._actorLink.setAddEmptyInstancesValue(value);
    }

    /**
     * Unlike the empty-instances setting, this one also reaches the condition panel and the class
     * property containers of both actor links.
     */
    public void setExpandAllClasses(boolean value)
    {
        _controlsProps.setExpandAllClasses(value);
        _obligationContainer._triggerProps.setExpandAllClasses(value);
        _conditionPanel.setExpandAllClasses(value);
        _subjectLink._classPropertiesContainer.setExpandAllClasses(value);
        _obligationContainer._actorLink._classPropertiesContainer.setExpandAllClasses(value);
    }

    /**
     * Returns the statement container followed by the condition panel's hypertext, building the
     * list on the first call only.
     */
    public List<HypertextContainer> getHypertext()
    {
        if (_hypertextContainers == null)
        {
            _hypertextContainers = new ArrayList<HypertextContainer>();
            _hypertextContainers.add(_policyStatementContainer);
            _hypertextContainers.add(_conditionPanel.getHypertext());
        }
        return _hypertextContainers;
    }
    
    /*
     * Renders the policy as plain text by loading it into this template.
     */
    public String getPolicyAsText(PolicyMsg policy)
    {
    	// The policy is loaded into this template's own widgets through editPolicy, so this
    	// replaces whatever the editor shows. In state mode the policy must also carry this
    	// template's instance id.
    	Vector policies = new Vector(1);
    	policies.add(policy);
    	PolicyTemplateResult result = new PolicyTemplateResult(null, policies);
    	
    	try
    	{
			editPolicy(result);
			String s = "";
			// The condition text, when present, goes on its own line before the statement.
			String conditionText = _conditionPanel.getDisplayText();
			if (conditionText != null)
				s+= conditionText + "\n";
			s+= _policyStatementContainer.getDisplayText();

			// Flattens the HTML display text: breaks become newlines, non-breaking spaces become
			// spaces and remaining tags are stripped. For example "x<br>&nbsp;<b>y</b>" becomes
			// "x", a newline, then " y".
			s = s.replaceAll(BREAK, "\n");
			// "&nbsp;*" also matches a bare "&nbsp", and each TAB ("&nbsp; &nbsp; &nbsp;") becomes
			// several spaces.
			s = s.replaceAll("&nbsp;*", " ");
			s = s.replaceAll("<[^>]+>", "");
			// Only the upper-case spellings &GT; and &LT; are restored. This runs after tag
			// stripping, so the restored brackets are not removed as tags.
			s = s.replaceAll("&GT;", ">");
			s = s.replaceAll("&LT;", "<");
	        // The parentheses are escaped so the pattern matches the literal three-character text
	        // "(±)" rather than a group, and every occurrence is removed.
	        String removePlusMinus = "(\u00B1)";
	        removePlusMinus = removePlusMinus.replace("(", "\\(");
	        removePlusMinus = removePlusMinus.replace(")", "\\)");
	        s = s.replaceAll(removePlusMinus, "");
			return s;
    	}
    	catch (Exception ee)
    	{
    		// Any failure, including editPolicy not finding this template's policy, is printed,
    		// and the text "error" is returned instead of an exception.
    		ee.printStackTrace();
    	}
    	return "error";
    }
    
    @Override
    public String getName()
    {
        return _templateName;
    }

    public void setName(String templateName)
    {
        _templateName = templateName;
    }
    
    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public String getTemplateCreator()
    {
        return "";
    }

    @Override
    public PolicyTemplateResult getResult() throws PolicyBuildingNotCompleted
    {
        // Strict form: required parts must be present and no defaults are filled in.
        return getResult(true);
    }

    public PolicyTemplateResult getResult(boolean required) throws PolicyBuildingNotCompleted
    {
        return getResult(required, false);
    }
    /**
     * Reads every widget into a KAoSPolicyBuilder and wraps the resulting PolicyMsg in a
     * one-policy result. With permitCreateStatements false, each missing part throws
     * PolicyBuildingNotCompleted with a user message. With it true, defaults fill in: empty name,
     * priority 0, positive authorization, the generic Actor class and the generic Action. required
     * controls whether a subject, action and trigger are demanded at all.
     */
    public PolicyTemplateResult getResult(boolean required, boolean permitCreateStatements) throws PolicyBuildingNotCompleted
    {
        KAoSPolicyBuilder policyBuilder = new KAoSPolicyBuilderImpl();

        String policyName = _nameFld.getText().trim();

        // A blank or whitespace-only name is rejected only in strict mode.
        if(policyName.length()==0 && !permitCreateStatements)
            throw new PolicyBuildingNotCompleted("Please enter a name for the policy");



        // -1 marks both unparsable text and negative numbers, so "", "abc" and "-3" all reach the
        // same branch: priority 0 when defaults are allowed, an error otherwise.
        int priority = -1;
        try 
        {
            // parseInt does not trim, so " 5" fails here and is treated like any other bad text.
            priority = Integer.parseInt(_priorityFld.getText());
        } 
        catch(NumberFormatException e) {}
        
        if(priority < 0)
        {
            if(permitCreateStatements)
                priority = 0;
            else
                throw new PolicyBuildingNotCompleted("Please enter an integer >= 0 for priority");
        }

        String policyModality = "";
        // An index of 0 or below counts as no modality chosen; with defaults allowed, it becomes
        // positive authorization.
        if(_modalityLink.getSelectedIndex()<=0)
        {
        	if(permitCreateStatements)
        	{
        		policyModality = PolicyConcepts.PosAuthorizationPolicy();
        	}
        	else
        	{
        		throw new PolicyBuildingNotCompleted("Please select the modality of the policy");
        	}
        }
        else
        {
        	policyModality = (String) _modalityLink.getSelectedItem();
        }

        // In strict mode, failures from the actor link become PolicyBuildingNotCompleted.
        // Otherwise they are swallowed and subject stays null.
        SubjectMsg subject = null;
        try
        {
            subject = _subjectLink.getCustomizedSubject();
            if(subject==null && required && !permitCreateStatements)
            {
                throw new PolicyBuildingNotCompleted("Please select the subject of the policy");
            }

        }
        catch(PolicyBuildingNotCompleted pbnc)
        {
            if(!permitCreateStatements)
            {
                throw pbnc;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(!permitCreateStatements)
            {
                throw new PolicyBuildingNotCompleted("Problem saving customized actor");
            }
        }
        
        // In default mode, a required but missing subject becomes the generic Actor class with
        // "Actor Class" scope, which the code below turns into a performedBy range class.
        if(permitCreateStatements && subject==null && required)
        {
            subject = new SubjectMsg(ActorConcepts.Actor, ActorConcepts.Actor,
                    "Actor Class");
        }
        
        String actionType = null;

        // With no action chosen: if required, default mode uses the generic Action and strict mode
        // throws. If not required, actionType stays null.
        if(_actionLink.getSelectedIndex()<=0)
        {
        	if(required)
        	{
        		if(permitCreateStatements)
        		{
        			actionType = ActionConcepts.Action();
        		}
        		else
        		{
        			throw new PolicyBuildingNotCompleted("Please select the type of action");
        		}
        	}
        }
        else
        {
        	actionType = ((ActionClassDescription) _actionLink.getSelectedItem()).getActionClassName();
        }

        
        // A ConditionBuildingNotCompleted becomes a PolicyBuildingNotCompleted with the same
        // message in strict mode; otherwise the policy simply gets no condition.
        ConditionBuilder rootConditionBuilder = null;
        try
        {
            rootConditionBuilder = _conditionPanel.getCondition();
        }
        catch(ConditionBuilder.ConditionBuildingNotCompleted cbnc)
        {
            if(!permitCreateStatements)
                throw new PolicyBuildingNotCompleted(cbnc.getMessage());
        }

        String policyId = _idValueLbl.getText();
        KAoSOntClassBuilder controlActionClassBuilder;
        // A chosen action takes its class, with restrictions, from the control property set.
        // Otherwise a bare class is generated from actionType, "Control" and the ID shown in the
        // panel, with actionType as its main superclass. A failure to set that superclass is
        // printed and the bare class is still used.
        if(_actionLink.getSelectedIndex()>0)
        {
        	controlActionClassBuilder = _controlsProps.getResult(required);        	
        }
        else //Use generic action class
        {
        	String generatedClassName = KAoSPolicyBuilderUtil.generateClassNameForPolicy(actionType, "Control", policyId);
        	controlActionClassBuilder = 
            	new KAoSOntClassBuilderImpl(generatedClassName);
        	try
        	{
        		controlActionClassBuilder.setMainSuperClass(actionType);
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }

        try
        {
            SubjectMsg obligationSubject = null;
            
            // Obligation parts are read only for the two obligation modalities, decided from the
            // modality string rather than the combo index.
            boolean requireObligations = policyModality.equals(PolicyConcepts.PosObligationPolicy()) || policyModality.equals(PolicyConcepts.NegObligationPolicy()); 

            if(requireObligations)
            {
            	// Uses getSubject here, while the trigger class built later reads
            	// getCustomizedSubject from the same link.
            	obligationSubject = _obligationContainer._actorLink.getSubject();
            	if(obligationSubject==null && required && !permitCreateStatements)
            	{
            		throw new PolicyBuildingNotCompleted("Please select the subject of the obligation");
            	}
            	
            }
            // Identity, name and priority go into the builder first; the name is the same trimmed
            // text checked above.
            policyBuilder.setPolicyIDAndModalityType(policyId, policyModality);
            policyBuilder.setPolicyName(_nameFld.getText().trim());
            policyBuilder.setPriority(priority);

            // Add actor
            if(subject!=null)
            {
            	// The subject restricts performedBy on the control action. "Actor Class" scope
            	// sets the range class to the subject's id, and any other scope adds the id as a
            	// range instance. A complemented subject then makes that range a complement
            	// relative to the Actor concept.
            	if(subject.getScope().equals("Actor Class"))
            	{
            		controlActionClassBuilder.setPropertyRangeClass(
                            ActionConcepts.performedBy(), subject.getId());
            		if(subject.isComplement())
            		{
            			controlActionClassBuilder.makeRangeComplement(ActionConcepts.performedBy(),
            					ActorConcepts.Actor());
            		}
            	}
            	else {
            		controlActionClassBuilder.addPropertyRangeInstance(
                            ActionConcepts.performedBy(), subject.getId());
            		if(subject.isComplement())
            		{
            			String superClass = ActorConcepts.Actor();
            			if(subject.getScope().equals("Agent"))
            				superClass = ActorConcepts.Actor();
            			controlActionClassBuilder.makeRangeComplement(
                                ActionConcepts.performedBy(), superClass);
            		}
            	}
            }

            String policyDescription = _descriptionArea.getText().trim();
            policyBuilder.setPolicyDescription(policyDescription);
            
            // The policy-level role-value maps come from the shared coordinator, separately from
            // the per-action containers set below.
            policyBuilder.setPolicyRVMContainer(_peerRVMCoordinator.getRVMContainer());

            // Set obligation
            if(requireObligations)
            {
            	// TODO - Check trigger action anyway even if it was not mandatory if the user entered it
            	// because otherwise the subsequent steps could be put into the wrong place in creating the policy
                policyBuilder.setTriggerActionClass(_obligationContainer.getResult(required, permitCreateStatements));
                // Trigger role-value maps and the obligation constraint come from the obligation
                // container; getObligationConstraints yields null for the combinations it does not
                // map.
                policyBuilder.setTriggerActionRVMContainer(_obligationContainer.getRVMContainer());
                policyBuilder.setObligationConstraints(_obligationContainer.getObligationConstraints());
            }

            // Set authorization / control action
            policyBuilder.setControlActionClass(controlActionClassBuilder);
            // Read from the control property set, which editPolicy loads only when the stored
            // action was found in the action list.
            policyBuilder.setControlActionRVMContainer(_controlsProps.getRVMContainer());
       
            // Set Conditions
            if (rootConditionBuilder!=null)
            {
                policyBuilder.setConditionClass(rootConditionBuilder);
            }
		      
            // Lists the control subject first and the obligation subject second, skipping either
            // when null; editPolicy reads back only the first.
            Vector subjectsVec = new Vector();

            if (subject!=null)
            {
                subjectsVec.addElement(subject);
            }
            if (obligationSubject!=null)
            {
                subjectsVec.addElement(obligationSubject);
            }
            // Repeats the id, trimmed name and description, action type, modality and priority,
            // and carries the OWL produced by the builder as the ontology policy.
            PolicyMsg msg = new PolicyMsg(_idValueLbl.getText(), _nameFld.getText().trim(), 
            		_descriptionArea.getText().trim(), actionType, "", subjectsVec, true);
            msg.setModality(policyModality);
            msg.setPriority(priority);
            msg.setOntologyPolicy(policyBuilder.getOWL());


            // A policy created here records this template and its instance id, which lets
            // state-mode editPolicy find it again. A policy loaded from another template keeps
            // that template's name and gets no instance id here.
            if(_originalTemplateName == null)
            {
            	msg.setUsedPolicyTemplate(getName());
                msg.setTemplateInstanceId(getInstanceId());
            }
            else {
            	msg.setUsedPolicyTemplate(_originalTemplateName);
            }
            
            Vector vec = new Vector(1);
            vec.addElement(msg);
            return new PolicyTemplateResult(null, vec);
        }
        catch(PolicyBuildingNotCompleted pbnc)
        {
            // Build errors keep their message for the user. Any other exception is printed, and
            // the caller receives null instead of a result.
            throw pbnc;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }
    
    @Override
    public void createPolicy(SubjectMsg subject) throws Exception
    {
    	  // Reset to blank policy       
        _originalTemplateName = null;
        
        // Each call makes a new policy ID and passes it to the control properties, trigger and
        // condition, whose generated class names use it. This happens even in state mode.
        String id = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
        
        _idValueLbl.setText(id);
    	_controlsProps.setPolicyId(id);
    	_obligationContainer.setPolicyId(id);
        _conditionPanel.setPolicyId(id);

        // With restored state the widgets already hold the template's content, so only the ID
        // changes.
        if(_stateSet) return;
        
        _nameFld.setText("");
        _descriptionArea.setText("");
        _priorityFld.setText("");
        // Clearing the obligation empties its actor and resets its action to index 0. The modality
        // selection is not touched here.
        _obligationContainer.setObligation(null);
        // A subclass can override initValuesForSubject; here the given subject, possibly null,
        // goes to the subject link.
        initValuesForSubject(subject);
       
        // A fresh, empty role-value map container replaces the previous policy's maps.
        _peerRVMCoordinator.setRVMContainer(new KAoSRoleValueMapContainerImpl());
      
        _conditionPanel.clearCondition();

    }

    

    /**
     * Listeners are attached to the statement container, the same one whose own listener
     * revalidates the form. The condition panel and the form fields are separate components.
     */
    public void addPolicyChangeListener(HypertextListener listener)
    {
    	_policyStatementContainer.addListener(listener);
    }
    
    public void removePolicyChangeListener(HypertextListener listener)
    {
    	_policyStatementContainer.removeListener(listener);
    }
    
    /**
     * Loads a policy into the widgets, the reverse of getResult. In state mode the policy must
     * carry this template's instance id, and an exception is thrown when none does. Otherwise the
     * first policy is used, and its template name is kept for the next getResult.
     */
    @Override
    public void editPolicy(PolicyTemplateResult result) throws Exception
    {
    	PolicyMsg oPolicy = null;
    	
       if(_stateSet)
       {
    	   Vector policies = result._policies;
    	   boolean foundInstance = false;
    	   // The break leaves oPolicy on the match. Without a match it ends on the last policy,
    	   // but the exception below is thrown first.
    	   for(int i=0; i<policies.size(); i++)
    	   {
    		   oPolicy = (PolicyMsg) policies.elementAt(i);
    		   String id = oPolicy.getTemplateInstanceId();
    		   if(getInstanceId().equals(id))
    		   {
    			   foundInstance = true;
    			   break;
    		   }
    	   }
    	   
    	   if(!foundInstance)
    		   throw new Exception("Could not find policy generated by this template (perhaps the template has changed?)");

    	  
    	   
       }
       else
       {
    	   oPolicy = (PolicyMsg) result._policies.firstElement();
    	   _originalTemplateName = oPolicy.getUsedPolicyTemplate();
       }

       // The builder is built from the stored policy, and every later field is read back through
       // it.
       KAoSPolicyBuilder policyBuilder = new KAoSPolicyBuilderImpl(oPolicy);
       
        // Obligation
        boolean hasObligation = false;
        // A trigger action class marks the policy as an obligation and decides whether the trigger
        // clause is filled or cleared below.
        KAoSOntClassBuilder triggerActionClass = policyBuilder.getTriggerActionClass();
        if(triggerActionClass!=null)
        {
        	hasObligation = true;
        }
        
        // Set top level stuff
        _idValueLbl.setText(oPolicy.getId());
    	_controlsProps.setPolicyId(oPolicy.getId());
        _nameFld.setText(oPolicy.getName());
        _descriptionArea.setText(oPolicy.getDescription());
        
        // Only the first subject is used, matching the order getResult writes them in. An empty
        // list leaves the subject link as it was.
        Vector subjects = oPolicy.getSubjects();
        // Subject
        if(!subjects.isEmpty())
        {
        	SubjectMsg subject = (SubjectMsg) subjects.firstElement();
        	initValuesForSubject(subject);
        }
        
        // Priority
        _priorityFld.setText(String.valueOf(policyBuilder.getPriority()));

        // Modality
        String modalityType = policyBuilder.getModalityType();
        // The stored modality string is selected directly as an item of the modality combo.
        _modalityLink.setSelectedItem(modalityType);
        
        // Controls
        KAoSOntClassBuilder controlActionClassBuilder = policyBuilder.getControlActionClass();
        // The action is first reset to index 0. The literal bound-class action name stays at that
        // index, and any other class is looked up from index 1. Only on a match are the control
        // properties and their RVM container loaded; otherwise a message is printed on the last
        // pass and the action stays at 0.
        String actionType = controlActionClassBuilder.getMainSuperClass();
        _actionLink.setSelectedIndex(0);
        if(!actionType.equals("urn:KAoSBoundClass#action"))
        {
        	for(int i=1; i<_actionLink.getItemCount(); i++)
        	{
        		if(((ActionClassDescription) _actionLink.getItemAt(i)).getActionClassName().equals(actionType))
        		{
        			_actionLink.setSelectedIndex(i);

        			_controlsProps.setProperties(controlActionClassBuilder);

        			_controlsProps.setRVMContainer(policyBuilder.getControlActionRVMContainer());
        			
        			break;
        		}
        		else if(i+1 == _actionLink.getItemCount())
        			System.err.println("Could not find ActionClassDescription for " + actionType);
        	}
        }
        
        // Obligation
        if (hasObligation)
        {
        	// For an obligation, the trigger class, its role-value maps and the constraint wording
        	// are restored; otherwise the trigger clause is cleared.
        	_obligationContainer.setObligation(policyBuilder.getTriggerActionClass());
        	_obligationContainer.setRVMContainer(policyBuilder.getTriggerActionRVMContainer());
        	_obligationContainer.setObligationConstraints(policyBuilder.getObligationConstraints());
        }
        else
        {
        	_obligationContainer.setObligation(null);
        }
        
        // The loaded ID goes to the obligation and condition parts, so later generated class names
        // use it.
        _obligationContainer.setPolicyId(oPolicy.getId());
        _conditionPanel.setPolicyId(oPolicy.getId());

        if(policyBuilder.getConditionClass()!=null)
        {
              _conditionPanel.setCondition(policyBuilder.getConditionClass());
        }
        else
        {
            _conditionPanel.clearCondition();
        }
        
        // A policy without stored role-value maps gets an empty container, so the coordinator
        // never keeps the previous policy's maps.
        KAoSRoleValueMapContainer rvmContainer = policyBuilder.getPolicyRVMContainer();

        if(rvmContainer == null)
        {
        	rvmContainer = new KAoSRoleValueMapContainerImpl();
        }
        
        _peerRVMCoordinator.setRVMContainer(rvmContainer);
        return;
    }

    
    @Override
    public Component getDisplayComponent()
    {
        // The panel exists only after initialize; before that, this returns null.
        return _policyPanel;
    }

    /**
     * Called with the starting or loaded subject; subclasses can override it to do more than set
     * the subject link.
     */
    protected void initValuesForSubject(SubjectMsg value)
    {
       _subjectLink.setSubject(value);
    }
    
    @Override
    public void addTemplateComponentReference(TemplateComponentReference ref)
    {
    	_tcrs.add(ref);
    }
    
    @Override
    public void removeTemplateComponentReference(TemplateComponentReference ref)
    {
    	_tcrs.remove(ref);
    }
    
    @Override
    public void setTemplateComponentReferences(List vec)
    {
    	// The Vector constructor copies the given list, so later changes to the caller's list do
    	// not reach this template.
    	_tcrs = new Vector(vec);
    }
    
    public void setPolicyName(String name)
    {
    	_nameFld.setText(name);
    }

    /**
     * The subject, action and control-property links must already exist. The obligation and
     * condition parts are skipped while they are null.
     */
    public void setTemplateEditor(HypertextEditor editor)
    {
        _subjectLink.setTemplateEditor(editor);
        _actionLink.setTemplateEditor(editor);
        _controlsProps.setTemplateEditor(editor);
        if(_obligationContainer!=null)
            _obligationContainer.setTemplateEditor(editor);
        if(_conditionPanel!=null)
            _conditionPanel.setTemplateEditor(editor);
    }
    
    @Override
    public void setTemplateState(Object object) throws Exception
    {
        // A null state resets to a blank policy. _stateSet is cleared first because
        // createPolicy skips the reset while it is set.
        if(object==null)
        {
            _stateSet = false;
            createPolicy(null);
            return;
        }
        // From here on, createPolicy keeps these restored values and editPolicy matches policies
        // by instance id.
        _stateSet = true;

        Hashtable templateStateTable = (Hashtable) object;
        // The stored id is restored into _instanceId, the field getTemplateState writes back under
        // the same key.
        _instanceId = (String) templateStateTable.get(INSTANCE_ID);

        _priorityFld.setText ((String) templateStateTable.get(PRIORITY) );
        _subjectLink.setState(templateStateTable.get(CONTROLS_ACTOR));
        _actionLink.setState(templateStateTable.get(CONTROLS_ACTION));
        _controlsProps.setState(templateStateTable.get(CONTROLS_PROPS));

        // getTemplateState always stores MODALITY, so a table from it has one here. The trigger
        // state is restored only for the obligation modalities it was saved for.
        String modality = (String) templateStateTable.get(MODALITY);
        _modalityLink.setSelectedItem(modality);

        if(modality.equals(PolicyConcepts.PosObligationPolicy()) || modality.equals(PolicyConcepts.NegObligationPolicy()))
            _obligationContainer.setState(templateStateTable.get(OBLIGATION_TRIGGER));

        // The condition key is optional; it is present only when the panel had a state when saved.
        if(templateStateTable.containsKey(CONDITION))
            _conditionPanel.setState(templateStateTable.get(CONDITION));

    }


    @Override
    public Object getTemplateState()  throws PolicyBuildingNotCompleted
    {
        // Captures the widgets in a Hashtable keyed by the constants above, for setTemplateState
        // to restore. Priority, control actor and modality are mandatory and throw when missing.
        Hashtable templateStateTable = new Hashtable();

    	try 
        {
    		// Integer.valueOf rejects empty or non-numeric text with NumberFormatException, and a
    		// parsed negative number is rejected separately. The trimmed text is stored, not the
    		// number: " 5 " is stored as "5".
    		int priority = Integer.valueOf(_priorityFld.getText().trim()).intValue();
            if(priority < 0)
                throw new PolicyBuildingNotCompleted("Prioirty must be >= 0");

            templateStateTable.put(PRIORITY, _priorityFld.getText().trim());
    	} 
        catch(NumberFormatException e) 
        {
            throw new PolicyBuildingNotCompleted("Priority must be a positive integer");
        }
            
        Object state = _subjectLink.getState();
        if(state==null)
            throw new PolicyBuildingNotCompleted("Select the actor for the control action");
        templateStateTable.put(CONTROLS_ACTOR, state);

        templateStateTable.put(CONTROLS_ACTION, _actionLink.getState());
        templateStateTable.put(CONTROLS_PROPS, _controlsProps.getState());

        String modality = (String) _modalityLink.getSelectedItem();
        if(modality==null)
            throw new PolicyBuildingNotCompleted("Select the modality");
        templateStateTable.put(MODALITY, modality);

        if(modality.equals(PolicyConcepts.PosObligationPolicy()) || modality.equals(PolicyConcepts.NegObligationPolicy()))
            templateStateTable.put(OBLIGATION_TRIGGER, _obligationContainer.getState());

        Object condition = _conditionPanel.getState();
        if(condition!=null)
            templateStateTable.put(CONDITION, condition);

        // Saving the instance id lets a restored template still recognize, in editPolicy, the
        // policies it built.
        templateStateTable.put(INSTANCE_ID, _instanceId);
        return templateStateTable;
    }

    protected Hashtable getBindings()
    {
        return new Hashtable();
    }

    protected void setBindings(Hashtable bindings)
    {
    }

    /**
     * The trigger clause of an obligation policy, shown after the control sentence, plus the
     * constraint wording spliced into that sentence. Together the links read "to [start|finish]
     * performing … [before|after] [actor] [starts|finishes] performing [action]". Once selections
     * fire their listeners, the choices narrow to the five combinations that
     * getObligationConstraints maps.
     */
    protected class ObligationContainer extends HypertextContainerImpl
    {
        /**
         * Keys of the Hashtable that getState writes and setState reads.
         */
        public static final String TRIGGER_ACTOR = "triggerActor";
        public static final String TRIGGER_ACTION = "triggerAction";
        public static final String TRIGGER_PROPS = "triggerProps";
        public static final String OBLIGATION_CONSTRAINT = "obligationConstraint";

        protected HTActionClassPropertySet _triggerProps;
        protected ActorLink _actorLink;
        protected HTComboBox _actionLink;
        protected String _policyId;
        protected HTComboBox _constraintLink1;
        protected HTComboBox _constraintLink2;
        protected HTComboBox _constraintLink3;
        /**
         * Holds " to ", the start/finish link and " performing ". It is inserted into the outer
         * control sentence, not into this container.
         */
        protected HypertextContainer _constraintContainer1;

        public ObligationContainer()
        {
            Vector constraints = new Vector();
            constraints.add(PolicyConcepts.StartAfterRefActionEnd());
            constraints.add(PolicyConcepts.StartBeforeRefActionEnd());
            constraints.add(PolicyConcepts.StartBeforeRefActionStart());
            constraints.add(PolicyConcepts.FinishBeforeRefActionEnd());
            constraints.add(PolicyConcepts.FinishBeforeRefActionStart());

            // Built from the outer template's tree models and tunnel client, so those must be set
            // before this constructor runs, as initialize does.
            _actorLink = new ActorLink(_treeModels, _tunnelClient);
            _actorLink._actorLink.setLinkName("[actor]");
            _actionLink = new HTComboBox("action");
            _actionLink.setRenderer(new ACDRenderer());
            // Choosing a trigger action gives the trigger property set its class, so it can list
            // that action's properties.
            _actionLink.addListener(new HypertextListener() {
                @Override
                public void textChanged(kaos.kpat.gui.hypertext.HypertextComponent component) {
                    _triggerProps.setAction((ActionClassDescription) _actionLink.getSelectedItem());
                }
            });
            // Labelled "Trigger", the counterpart of the control set. getResult uses it when a
            // trigger action is selected.
            _triggerProps = new HTActionClassPropertySet("AllValuesFromRestriction", _tunnelClient, "Trigger");

            _constraintLink1=new HTComboBox(null);
            _constraintLink1.addListener(new HypertextListener()
            {
                @Override
                public void textChanged(kaos.kpat.gui.hypertext.HypertextComponent component)
                {
                    // "finish" allows only "before", since no constraint concept is mapped for
                    // finish with after; "start" allows both.
                    if("finish".equals(_constraintLink1.getSelectedItem()))
                    {
                        _constraintLink2.setValues(Arrays.asList("before"));
                    }
                    else
                    {
                        _constraintLink2.setValues(Arrays.asList("before", "after"));
                    }
                }
            });

            _constraintContainer1 = new HypertextContainerImpl();
            _constraintContainer1.addComponent(new HTLabel(" to "));
            _constraintContainer1.addComponent(_constraintLink1);
            _constraintContainer1.addComponent(new HTLabel(" performing "));
            _constraintLink2=new HTComboBox(null);
            _constraintLink2.addListener(new HypertextListener()
            {
                @Override
                public void textChanged(kaos.kpat.gui.hypertext.HypertextComponent component)
                {
                    // After "start" and "after" only "finishes" remains, because
                    // start-after-starts has no mapping; every other pair allows both reference
                    // points.
                    if("start".equals(_constraintLink1.getSelectedItem()) && "after".equals(_constraintLink2.getSelectedItem()))
                    {
                        _constraintLink3.setValues(Arrays.asList("finishes"));
                    }
                    else
                    {
                        _constraintLink3.setValues(Arrays.asList("starts", "finishes"));
                    }
                }
            });
            // Link 3 is created only here, after link 2's listener that writes to it was added.
            // All three links receive their starting values only once they exist, and those values
            // allow every choice.
            _constraintLink3=new HTComboBox(null);
            _constraintLink3.setValues(Arrays.asList("starts", "finishes"));
            _constraintLink3.setPrefix(" ");


            _constraintLink2.setValues(Arrays.asList("before", "after"));
            _constraintLink1.setValues(Arrays.asList("start", "finish"));


            // This container's own sentence reads "[before|after] [actor] [starts|finishes]
            // performing [action] which has [properties]", continuing the wording placed in the
            // control sentence.
            addComponent(_constraintLink2);
            _actorLink.setPrefix(" ");
            addComponent(_actorLink);
            addComponent(_constraintLink3);
            addComponent(new HTLabel(" performing "));
            addComponent(_actionLink);
            addComponent(new HTLabel(" which has "));
            addComponent(_triggerProps);

            try
            {
                // Unlike the control list, only a generic Actor's actions are offered for the
                // trigger, sorted the same way; a failed query is printed and adds no values.
                Set actionsActorCanPerform = _tunnelClient.getActionsActorCanPerform(ActorConcepts.Actor());
                Vector actionVector = new Vector();
                Iterator iter = actionsActorCanPerform.iterator();
                while(iter.hasNext())
                {
                    actionVector.add(new ActionClassDescription((String) iter.next(), (List) null));
                }
                Collections.sort(actionVector, new ACDCollator());
                _actionLink.setValues(actionVector);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Kept for naming the obligation constraint class, and passed to the trigger property set.
         */
        public void setPolicyId(String value)
        {
            _policyId = value;
            _triggerProps.setPolicyId(value);
        }

        @Override
        public Object getState() throws PolicyBuildingNotCompleted
        {
            // The trigger actor is mandatory; the action and its properties are saved as their
            // links report them.
            Hashtable composite = new Hashtable();
            Object state = _actorLink.getState();
            if(state==null)
                throw new PolicyBuildingNotCompleted("Select the actor for the trigger action");
            composite.put(TRIGGER_ACTOR, state);
            composite.put(TRIGGER_ACTION, _actionLink.getState());
            composite.put(TRIGGER_PROPS, _triggerProps.getState());

            // Saves the three selected words joined by commas, e.g. "start,before,finishes", which
            // setState splits again. The middle separator is a char, which concatenates onto the
            // String as the same comma.
            composite.put(OBLIGATION_CONSTRAINT, _constraintLink1.getSelectedItem()+","+_constraintLink2.getSelectedItem()+','+_constraintLink3.getSelectedItem());

            return composite;
        }

        @Override
        public void setState(Object state)
        {
            // Expects the table getState builds. The constraint string must hold three
            // comma-separated tokens, or nextToken throws NoSuchElementException.
            Hashtable composite = (Hashtable) state;
            _actorLink.setState(composite.get(TRIGGER_ACTOR));
            _actionLink.setState(composite.get(TRIGGER_ACTION));
            _triggerProps.setState(composite.get(TRIGGER_PROPS));

            StringTokenizer tok = new StringTokenizer((String) composite.get(OBLIGATION_CONSTRAINT), ",");
            _constraintLink1.setSelectedItem(tok.nextToken());
            _constraintLink2.setSelectedItem(tok.nextToken());
            _constraintLink3.setSelectedItem(tok.nextToken());

        }

        @Override
        public void setTemplateEditor(HypertextEditor editor)
        {
            _actorLink.setTemplateEditor(editor);
            _actionLink.setTemplateEditor(editor);
            _triggerProps.setTemplateEditor(editor);
           

        }


        /**
         * Fills the trigger clause from a stored trigger class. Null clears the actor and resets
         * the action to index 0, leaving the trigger properties and constraint links as they are.
         */
        public void setObligation(KAoSOntClassBuilder trigger)
        {
            if(trigger==null)
            {
                _actorLink.setSubject(null);
                _actionLink.setSelectedIndex(0);
                return;
            }
            try
            {
                String subjectClass;
                String scope;

                // A class-based performedBy range gives an "Actor Class" subject. Otherwise the
                // first stored range instance is used with another scope, so getResult adds it
                // back as an instance. The complement flag is copied either way.
                if(trigger.isPropertyRangeBasedOnClass(ActionConcepts.performedBy()))
                {
                    subjectClass = trigger.getBasePropertyRangeClass(ActionConcepts.performedBy());
                    scope = "Actor Class";
                }
                else
                {
                    // toArray()[0] takes the first element in the set's iteration order. An empty
                    // set throws here, and the catch below prints it.
                    subjectClass = (String) (trigger.getPropertyRangeInstance(ActionConcepts.performedBy()).toArray())[0];
                    scope = "not actor class";
                }
                SubjectMsg subject = new SubjectMsg(subjectClass, subjectClass, scope);
                subject.setComplement(trigger.isRangeComplement(ActionConcepts.performedBy()));

                _actorLink.setSubject(subject);


                // search for the action class description matching the trigger's main superclass

                String actionClass = trigger.getMainSuperClass();
                // The search starts at 1, as in editPolicy, so index 0 never matches. Without a
                // match a message is printed and the trigger properties stay unloaded, although
                // the actor has already been set.
                int index = -1;
                for(int i=1; i<_actionLink.getItemCount(); i++)
                {
                    if(((ActionClassDescription) _actionLink.getItemAt(i)).getActionClassName().equals(actionClass))
                    {
                        index = i;
                        break;
                    }
                }

                if(index==-1)
                {
                    System.err.println("Action type " + actionClass + " is not an available action for subject " + subject.getId());
                    return;
                }

                _actionLink.setSelectedIndex(index);
                _triggerProps.setProperties(trigger);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        public KAoSRoleValueMapContainer getRVMContainer() throws PolicyBuildingNotCompleted
        {
            // The trigger property set is the only holder of the trigger role-value maps.
            return _triggerProps.getRVMContainer();
        }

        public void setRVMContainer(KAoSRoleValueMapContainer container)
        {
            _triggerProps.setRVMContainer(container);
        }

        /**
         * Builds the trigger action class, mirroring the control part of the outer getResult. A
         * selected action uses the trigger property set. In default mode with no action, a bare
         * class is named from the generic Action, "Trigger" and the panel's policy ID. The actor
         * then restricts performedBy.
         */
        public KAoSOntClassBuilder getResult(boolean required, boolean permitCreateStatements) throws PolicyBuildingNotCompleted
        {
            SubjectMsg subject = null;
            
            try
            {
            	subject = _actorLink.getCustomizedSubject();
            	if(subject==null && required && !permitCreateStatements)
            	{
            		throw new PolicyBuildingNotCompleted("Please select the actor for the trigger action");
            	}
            }
            
            catch(PolicyBuildingNotCompleted pbnc)
            {
            	if(!permitCreateStatements)
            	{
            		throw pbnc;
            	}
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            	if(!permitCreateStatements)
            	throw new PolicyBuildingNotCompleted("Problem saving trigger actor class");
            }

            // Index 0 counts as no trigger action, as elsewhere in this template.
            boolean selectedSet = _actionLink.getSelectedIndex()>0;
            
            if(!selectedSet && required && !permitCreateStatements)
                throw new PolicyBuildingNotCompleted("Please select the trigger action");
            
            KAoSOntClassBuilder triggerBuilder = null;
            if(selectedSet)
            {
            	triggerBuilder = _triggerProps.getResult(required);
            }
            else if(permitCreateStatements)
            {
            	String generatedClassName = KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.Action(), "Trigger", _idValueLbl.getText());
        	    triggerBuilder =  new KAoSOntClassBuilderImpl(generatedClassName);
        	    try
        	    {
        	    	triggerBuilder.setMainSuperClass(ActionConcepts.Action());
        	    }
        	    catch(Exception e)
        	    {
        	    	e.printStackTrace();
        	    }
            }
            
            // The actor restriction matches the control action: a class range for "Actor Class"
            // scope, an instance otherwise, and a complement relative to Actor when flagged.
            // Errors here are printed, and the builder is returned as it stands.
            if(subject!=null)
            {
            	try
            	{
            	String actorRole = ActionConcepts.performedBy();
            	if(subject.getScope().equals("Actor Class"))
                {
                    triggerBuilder.setPropertyRangeClass(
                            actorRole, subject.getId());
                    if(subject.isComplement())
                    {
                        triggerBuilder.makeRangeComplement(
                                actorRole, ActorConcepts.Actor());
                    }
                }
                else // instance
                {
                    triggerBuilder.addPropertyRangeInstance(
                            actorRole, subject.getId());
                    if(subject.isComplement())
                    {
                        String superClass = ActorConcepts.Actor();
                        if(subject.getScope().equals("Agent"))
                            superClass = ActorConcepts.Actor();
                        triggerBuilder.makeRangeComplement(
                            actorRole, superClass);
                    }
                }
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }
            return triggerBuilder;
        }
        
        /**
         * Maps the three links to one of five constraint concepts. Start before starts or finishes
         * gives StartBeforeRefActionStart or End; start after finishes gives
         * StartAfterRefActionEnd. Finish before starts or finishes gives
         * FinishBeforeRefActionStart or End. Start after starts, and finish with after, return
         * null. Anything other than "start" in link 1 takes the finish branch.
         */
        public ObligationConstraintsBuilderImpl getObligationConstraints()
        {
        	String obligationConstraint = "";
        	if("start".equals(_constraintLink1.getSelectedItem()))
        	{
        		if("before".equals(_constraintLink2.getSelectedItem()))
        		{
        			if("starts".equals(_constraintLink3.getSelectedItem()))
        				obligationConstraint = PolicyConcepts.StartBeforeRefActionStart();
        			else
        				obligationConstraint = PolicyConcepts.StartBeforeRefActionEnd();
        		}
        		else
        		{
        			if("finishes".equals(_constraintLink3.getSelectedItem()))
        				obligationConstraint = PolicyConcepts.StartAfterRefActionEnd();
        			else
        				return null;
        		}
            }
        	else
        	{
        		if("before".equals(_constraintLink2.getSelectedItem()))
        		{
        			if("starts".equals(_constraintLink3.getSelectedItem()))
        				obligationConstraint = PolicyConcepts.FinishBeforeRefActionStart();
        			else
        				obligationConstraint = PolicyConcepts.FinishBeforeRefActionEnd();
        		}
        		else
        			return null;
        	}
        	
        	// Named from the concept, "ObligationConstraint" and _policyId, so setPolicyId must
        	// run first, as createPolicy and editPolicy do. A superclass failure is printed and
        	// the class is still returned.
        	String generatedClassName = KAoSPolicyBuilderUtil.generateClassNameForPolicy(obligationConstraint, "ObligationConstraint", _policyId);
    	    ObligationConstraintsBuilderImpl result = 
        			    new ObligationConstraintsBuilderImpl(generatedClassName);
	    	try
    	    {
    	    	result.setMainSuperClass(obligationConstraint);
    	    }
    	    catch(Exception e)
    	    {
    	    	e.printStackTrace();
    	    }

        	return result;
        }

        /**
         * Reads the constraint's main superclass and selects the matching words; any exception,
         * including one from a null container, is printed.
         */
        public void setObligationConstraints(ObligationConstraintsBuilder container)
        {
        	try
        	{
	            String mainSuperClass = container.getMainSuperClass();
	            setObligationConstraints(mainSuperClass);
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        
        /**
         * The reverse of getObligationConstraints; a concept matching none of the five leaves the
         * links unchanged. In each case link 1 is set before link 2 and link 2 before link 3, the
         * order in which their listeners narrow the next link's options.
         */
        public void setObligationConstraints(String obligationConstraint)
        {
        	if(obligationConstraint.equals(PolicyConcepts.StartAfterRefActionEnd()))
        	{
        		_constraintLink1.setSelectedItem("start");
                _constraintLink2.setSelectedItem("after");
                _constraintLink3.setSelectedItem("finishes");
        	}
        	
        	if(obligationConstraint.equals(PolicyConcepts.StartBeforeRefActionEnd()))
            {
            	_constraintLink1.setSelectedItem("start");
            	_constraintLink2.setSelectedItem("before");
            	_constraintLink3.setSelectedItem("finishes");
            }
            
            if(obligationConstraint.equals(PolicyConcepts.StartBeforeRefActionStart()))
            {
            	_constraintLink1.setSelectedItem("start");
            	_constraintLink2.setSelectedItem("before");
            	_constraintLink3.setSelectedItem("starts");
            }
            
            if(obligationConstraint.equals(PolicyConcepts.FinishBeforeRefActionEnd()))
            {
            	_constraintLink1.setSelectedItem("finish");
            	_constraintLink2.setSelectedItem("before");
            	_constraintLink3.setSelectedItem("finishes");
            }
            
            if(obligationConstraint.equals(PolicyConcepts.FinishBeforeRefActionStart()))
            {
            	_constraintLink1.setSelectedItem("finish");
            	_constraintLink2.setSelectedItem("before");
            	_constraintLink3.setSelectedItem("starts");
            }
        	
        }
    }
        
	public enum CONDITION_TYPE 
	{
		STATE, HISTORY
	};

	public enum CONNECTIVE_TYPE
	{
		AND, OR
	};
}
