package kaos.kpat.policyTemplates;

import com.nexes.wizard.Wizard;
import com.nexes.wizard.WizardModel;
import com.nexes.wizard.WizardPanelDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.gui.PropertiesPanel;
import kaos.kpat.gui.hypertext.ActorLink;
import kaos.kpat.gui.hypertext.HTClassPropertySet;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTEditClassDialog;
import kaos.kpat.gui.hypertext.HTEditInstanceDialog;
import kaos.kpat.gui.hypertext.HTLabel;
import kaos.kpat.gui.hypertext.HTProperty;
import kaos.kpat.gui.hypertext.HTPropertyEditor;
import kaos.kpat.gui.hypertext.HTPropertySet;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.util.ActionCellRenderer;
import kaos.kpat.gui.util.CheckboxRenderer;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.gui.util.JCheckBoxList;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.gui.util.TargetCellRenderer;
import kaos.kpat.gui.xmlSchema.BooleanDatatypePanel;
import kaos.kpat.gui.xmlSchema.NumericRestrictionPanel;
import kaos.kpat.gui.xmlSchema.StringRestrictionPanel;
import kaos.kpat.gui.xmlSchema.XMLSchemaPanel;
import kaos.kpat.policyTemplates.hypertext.HistoryContainer;
import kaos.kpat.policyTemplates.hypertext.StateContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public class HTPolicyWizard {
    /**
     * The dialog whose model stores every page by its ID. Inner pages look each other up through
     * _wizard.getModel().getPanel and add new pages with registerWizardPanel as the user's choices
     * unfold.
     */
    private Wizard _wizard;
    /**
     * Pages write their results into this template's links and property sets (modality, subject,
     * action, obligation container, condition panel, peer role-value-map coordinator), and
     * showDialog later reads them back to name the policy.
     */
    private HypertextPolicyTemplate _template;
    // set once a saved state has been restored; lets getNextRequiredPanelID skip ahead
    private boolean _stateSet = false;
    /**
     * When true, pages hand back their configured successor even with empty selections, so a
     * template author can leave values for the end user to fill in; setState also switches it on
     * briefly while following the saved chain.
     */
    protected boolean _templateMode = false;
    /**
     * These IDs are registration keys and also prefixes: attribute pages are named owner ID plus
     * "_" plus a role name, so getPropertyPanelText can classify them with startsWith. For example
     * an attribute page under "controlAction" is named "controlAction_" followed by the role.
     */
    public static final String MODALITY_PANEL = "modality";
    public static final String CONTROL_ACTOR_PANEL = "controlActor";
    public static final String TRIGGER_ACTOR_PANEL = "triggerActor";
    public static final String CONTROL_ACTION_PANEL = "controlAction";
    public static final String TRIGGER_ACTION_PANEL = "triggerAction";
    public static final String HISTORY_ACTOR_PANEL = "historyActor";
    public static final String OBLIGATION_CONSTRAINT_PANEL = "obligationConstraint";
    /**
     * Owner window for the class and instance creation dialogs opened from ClassPropertyPanel.
     */
    private JFrame _frame;


    /**
     * Builds a wizard for filling in a policy rather than for authoring a template.
     */
    public HTPolicyWizard(JFrame frame, HypertextPolicyTemplate template) {
        this(frame,template,false);
    }

    /**
     * Registers the pages known from the start; pages that depend on later answers are registered
     * by other pages as the user moves on. IDs are only resolved while navigating, so a page can
     * name a successor registered after it, but the modality page must exist before template mode
     * points its back link at the metadata page.
     */
    public HTPolicyWizard(JFrame frame, HypertextPolicyTemplate template,
            boolean templateMode) {
        _frame = frame;
        _templateMode = templateMode;
        _template = template;
        _wizard = new Wizard(frame);
        _wizard.setTitle("Policy Wizard");

        // Create the PanelDescriptors
        WizardPanelDescriptor id1 = new ModalityPanel();
        _wizard.registerWizardPanel(id1.getPanelDescriptorIdentifier(), id1);

        // In template mode the metadata page opens the wizard and Back from the modality page
        // returns to it; otherwise the modality page opens the wizard and has no Back target.
        if(templateMode) {
            WizardPanelDescriptor createTemplateID = new CreateTemplatePanel();
            ((ModalityPanel)id1).setPreviousPanelID(createTemplateID.getPanelDescriptorIdentifier());
            _wizard.registerWizardPanel(createTemplateID.getPanelDescriptorIdentifier(),
                    createTemplateID);
            _wizard.setCurrentPanel(createTemplateID.getPanelDescriptorIdentifier());
        } else {
            _wizard.setCurrentPanel(id1.getPanelDescriptorIdentifier());
        }

        // Control actor: Next goes to the control action page and Back to the modality page,
        // although its own getBackPanelDescriptor redirects obligations to the timing constraint
        // page. It edits the template's subject link.
        WizardPanelDescriptor id2 = new ActorPanel(CONTROL_ACTOR_PANEL,
                CONTROL_ACTION_PANEL,MODALITY_PANEL,_template._subjectLink);
        _wizard.registerWizardPanel(id2.getPanelDescriptorIdentifier(), id2);

        // The literal "CONDITION_PANEL" equals ConditionPanel.ID, so the action page can name the
        // condition page before it is registered. Attributes checked on this page become pages
        // chained between it and the condition page.
        WizardPanelDescriptor id3 = new ActionPanel(CONTROL_ACTION_PANEL,false,
                "CONDITION_PANEL", CONTROL_ACTOR_PANEL,_template._actionLink, _template._controlsProps);
        _wizard.registerWizardPanel(id3.getPanelDescriptorIdentifier(), id3);

        // The condition page ends the wizard unless history, state or role-value-map conditions
        // are checked, each of which inserts pages before FINISH.
        WizardPanelDescriptor id4 = new ConditionPanel(WizardPanelDescriptor.FINISH,CONTROL_ACTION_PANEL);
        _wizard.registerWizardPanel(id4.getPanelDescriptorIdentifier(),id4);

        // The role-value-map page is registered up front, leading to FINISH and back to the
        // condition page, because ConditionPanel only routes to its ID and never creates it.
        WizardPanelDescriptor id4_2 = new NewRVMPanel(WizardPanelDescriptor.FINISH,
                "CONDITION_PANEL");
        _wizard.registerWizardPanel(id4_2.getPanelDescriptorIdentifier(), id4_2);

        // Trigger actor and action, used by obligation modalities, are bound to the obligation
        // container's links instead of the control links; after the trigger action comes the
        // timing constraint page.
        WizardPanelDescriptor id5 = new ActorPanel(TRIGGER_ACTOR_PANEL,
                TRIGGER_ACTION_PANEL,MODALITY_PANEL,_template._obligationContainer._actorLink);
        _wizard.registerWizardPanel(id5.getPanelDescriptorIdentifier(), id5);

        WizardPanelDescriptor id6 = new ActionPanel(TRIGGER_ACTION_PANEL,false,
                OBLIGATION_CONSTRAINT_PANEL, TRIGGER_ACTOR_PANEL,_template._obligationContainer._actionLink,
                _template._obligationContainer._triggerProps);
        _wizard.registerWizardPanel(id6.getPanelDescriptorIdentifier(), id6);

        // Placed between the trigger action and the control actor on the obligation path.
        WizardPanelDescriptor id7 = new ObligationConstraintPanel();
        _wizard.registerWizardPanel(id7.getPanelDescriptorIdentifier(), id7);

        // Registers a ClassPropertyPanel under the ID "fakeId" with no property; with a null
        // property its constructor sets no attribute wording and leaves _propSet null.
        id7 = new ClassPropertyPanel("fakeId","nextFakeId","prevFakeId",null);
        _wizard.registerWizardPanel(id7.getPanelDescriptorIdentifier(), id7);

    }

    /**Returns the state of this wizard, mapping a numbered key for each
     * panel on the current path to the table of values for that panel
     */
    public Map<String,Map<String,String> > getState() {
        // Keys are the fixed root plus a running index in walk order, so for an authorization with
        // no conditions the tables land under ...Panel0 (modality), ...Panel1 (control actor),
        // ...Panel2 (control action) and ...Panel3 (condition page). The loop stops only at
        // FINISH, so each page on the path is expected to name a successor.
        Map<String,Map<String,String> > result =
            new Hashtable<String,Map<String,String> >();
        WizardModel model = _wizard.getModel();
        // The walk starts at the modality page even in template mode, so the metadata page is not
        // part of the saved state; its values are read through getTemplateName and the related
        // getters instead.
        Object next = MODALITY_PANEL;
        // Must match the root used in setState, which reads the same numbered keys back.
        String stateIDRoot = "urn:KAoSInstance#PolicyWizardState_Panel";
        int i = 0;
        while(!next.equals(WizardPanelDescriptor.FINISH)) {
            PolicyWizardPanel panel = (PolicyWizardPanel) model.getPanel(next);
            result.put(stateIDRoot+i,panel.getState());
            next = ((WizardPanelDescriptor) panel).getNextPanelDescriptor();
            i++;
        }
        return result;
    }

    /** Given a table of numbered panel states, sets the state of this wizard to that represented by these
     * values.  Template mode is switched on temporarily while following the panel chain.
     */
    public void setState(Map<String,Map<String,String>> state) {
        // Replay runs in walk order so that each page's aboutToHidePanel can register the pages
        // that follow it (history, state, attribute pages) before the loop looks them up by ID.
        boolean wasInTemplateMode = _templateMode;
        WizardModel model = _wizard.getModel();
        Object next = MODALITY_PANEL;
        String stateIDRoot = "urn:KAoSInstance#PolicyWizardState_Panel";
        int i = 0;
        while(!next.equals(WizardPanelDescriptor.FINISH)) {
            PolicyWizardPanel panel = (PolicyWizardPanel) model.getPanel(next);
            // A missing index ends the replay; pages restored so far keep their values and
            // _stateSet is still set below.
            Map<String,String> stateHash = state.get(stateIDRoot+i);
            if (stateHash == null) {
            	System.err.println("no state found for "+(stateIDRoot+i)+", aborting");
            	break;
            } else {
	            // The page's values are applied before its next ID is asked for, since the ID
	            // depends on them; for example the modality button decides between the control
	            // actor and the trigger actor.
	            panel.setState(stateHash);
	            // With template mode on, pages return their configured successor directly and
	            // getNextRequiredPanelID returns its input, so the walk follows the saved chain
	            // even where a selection is incomplete; ActorPanel, for instance, skips its
	            // empty-list check.
	            _templateMode = true;
	            next = ((WizardPanelDescriptor) panel).getNextPanelDescriptor();
	            // Restored before aboutToHidePanel runs, which recomputes getNextPanelDescriptor
	            // in the caller's mode; if the restored choices are incomplete the two IDs differ
	            // and the page writes nothing into the template.
	            _templateMode = wasInTemplateMode;
	            // A null successor means the page could not name its next page even in template
	            // mode, so replay stops there.
	            if(next == null) {
	                System.err.println("Error restoring state, stopped at panel ID: "+
	                        ((WizardPanelDescriptor)panel).getPanelDescriptorIdentifier());
	                break;
	            } else {
	                ((WizardPanelDescriptor)panel).aboutToHidePanel(next);
	            }
            }
            i++;
        }
		// Set only after the loop, so getNextRequiredPanelID does not skip ahead during replay;
		// from here on each forward step passes over pages that the restored state has already
		// completed.
		_stateSet = true;
    }

    /**
     * Only acts in template mode; a null group selects the empty entry, matching the combo box's
     * initial blank selection.
     */
    public void setTemplateGroup(String group) {
        if(_templateMode) {
            CreateTemplatePanel panel =
            (CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID);

            if(group == null)
                panel._templateGroupFld.setSelectedItem("");
            else
                panel._templateGroupFld.setSelectedItem(group);
        }
    }
    /**
     * In template mode the name also decides whether the metadata page allows Next, since that
     * page needs a non-blank name; otherwise the name becomes the dialog title.
     */
    public void setTemplateName(String name) {
        if(_templateMode) {
            CreateTemplatePanel panel =
                (CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID);
            panel._templateNameFld.setText(name);
        } else
            _wizard.setTitle(name);
    }

    /**
     * Outside template mode this adds a read-only description page and makes it the first page
     * shown; that page leads to the modality page and has no Back target.
     */
    public void setDescription(String description) {
        if(_templateMode) {
            CreateTemplatePanel panel =
            (CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID);
            panel._templateDescFld.setText(description);
        }else {
            DefinedPolicyTemplatePanel panel =
                new DefinedPolicyTemplatePanel(description);
            _wizard.registerWizardPanel(panel.getPanelDescriptorIdentifier(), panel);
            _wizard.setCurrentPanel(panel.getPanelDescriptorIdentifier());
        }
    }

    /**
     * Template mode sets the spinner; otherwise the priority is written as text into the
     * template's priority field, which showDialog fills with "1" when empty.
     */
    public void setPriority(int priority) {
        if(_templateMode) {
            CreateTemplatePanel panel =
            (CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID);
            panel._templatePriorityFld.setValue(priority);
        } else {
            _template._priorityFld.setText(String.valueOf(priority));
        }
    }

    public void setTemplateCreator(String creator) {
        if(_templateMode) {
            CreateTemplatePanel panel =
            (CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID);
        }
    }

    /**
     * Centers and shows the dialog modally; only a finish result gives the policy a name.
     */
    public int showDialog() {
        ClassBuilderUtils.centerDialog(_wizard.getDialog());
        int result = _wizard.showModalDialog();
        if(result == Wizard.FINISH_RETURN_CODE) {
            // The name joins a modality word, the action's short name and the subject's short
            // name. For example a positive authorization whose action short name is
            // "SendMessageAction" and whose subject short name is "Robot" becomes
            // "AuthSendMessageForRobot".
            String policyName = "";
            String modality = (String) _template._modalityLink.getSelectedItem();
            // A modality other than these four leaves the prefix empty.
            if(PolicyConcepts.PosAuthorizationPolicy().equals(modality))
                policyName = "Auth";
            else if(PolicyConcepts.NegAuthorizationPolicy().equals(modality))
                policyName = "Deny";
            else if(PolicyConcepts.PosObligationPolicy().equals(modality))
                policyName = "Oblige";
            else if(PolicyConcepts.NegObligationPolicy().equals(modality))
                policyName = "Waive";

            Object action = _template._actionLink.getSelectedItem();
            if(action instanceof ActionClassDescription) {
                ActionClassDescription acd = (ActionClassDescription) action;
                String classShortName =
                    KAoSPolicyBuilderUtil.getShortName(acd.getActionClassName());
                // Six is the length of "Action". A short name that starts with "Action" keeps its
                // suffix, so a class named exactly "Action" stays "Action" instead of shrinking to
                // an empty string.
                if(classShortName.endsWith("Action") && !classShortName.startsWith("Action"))
                    classShortName = classShortName.substring(0,classShortName.length()-6);
                // Upper-cases the first character so the action part reads as a separate word
                // after the modality prefix.
                classShortName = classShortName.substring(0,1).toUpperCase()+classShortName.substring(1);
                policyName = policyName + classShortName;
            }


            SubjectMsg subjectMsg = _template._subjectLink.getSubject();
            // No "For" part is added while no subject is set.
            if(subjectMsg != null ) {
                policyName = policyName + "For"+
                    KAoSPolicyBuilderUtil.getShortName(subjectMsg.getName());
            }


            _template.setPolicyName(policyName);
            // An empty priority is filled with "1" so the template does not leave the wizard with
            // a blank priority field.
            if(_template._priorityFld.getText().length() == 0)
                _template._priorityFld.setText("1");
        }
        // The caller compares this with Wizard.FINISH_RETURN_CODE to tell finishing from
        // cancelling.
        return result;
    }


    /**
     * Guard for the walk in getNextRequiredPanelID. While set, the getNextPanelDescriptor calls
     * made by the walk get each page's own successor back unchanged, and XMLSchemaPropertyPanel
     * and an incomplete ClassPropertyPanel answer null, which ends the walk on them.
     */
    private boolean _inNRPLoop = false;
    /**Outside template mode and once a saved state has been restored, walks forward from the
     * given panel through every panel that can already be completed and returns the first one
     * that still needs input (or FINISH). Otherwise the given panel ID is returned unchanged.
     */
    public Object getNextRequiredPanelID(Object startPanelID) {
		// A nested call from a page's getNextPanelDescriptor during the walk below; returning the
		// input makes that page report only its immediate successor.
		if (_inNRPLoop) {
			return startPanelID;
		}
        // No skipping while authoring a template or before setState has finished, because only a
        // restored run has pages that are already filled in.
        if(_templateMode || !_stateSet) {
            return startPanelID;
        }
        Object next = startPanelID;
        Object afterNext = null;
        _inNRPLoop = true;
        // Walks forward while panels name a successor. The result is the last non-null ID reached.
        // That is either FINISH, a panel not registered yet, or the first panel that returned null
        // because it still needs input.
        while(next != null) {
            afterNext = next;
            // Identity comparison with the wizard's FINISH constant, which pages pass through
            // unchanged.
            if(afterNext == WizardPanelDescriptor.FINISH) {
                break;
            }
            // An ID with no registered page ends the walk and is returned as the result.
            WizardPanelDescriptor nextPanel = _wizard.getModel().getPanel(next);
            if(nextPanel == null) {
                break;
            }
            // A null answer means this page still needs input; afterNext keeps its ID, so the
            // wizard stops there.
            next = nextPanel.getNextPanelDescriptor();
            if(next != null) {
                // Each page passed over applies its choices as if the user had pressed Next, so
                // the template is filled in and any pages it creates are registered before the
                // next iteration looks them up. For example a restored condition page with history
                // checked registers the history actor and history action pages here.
                nextPanel.aboutToHidePanel(next);
            }
        }
        // Cleared so that later calls from the wizard start a fresh walk.
        _inNRPLoop = false;
        return afterNext;
    }

    /**
     * Delegates to ClassBuilderUtils; the pages use it for their headings.
     */
    private Font getBoldFontForComponent(Component component) {
        return ClassBuilderUtils.getBoldFontForComponent(component);
    }

    /** Strips markup tags from the given text */
    public String removeTags(String text) {
        // Removes anything shaped like "<", at least one character, then ">". For example
        // "<b>Send</b> now" becomes "Send now", while "<>" is left as it is because the pattern
        // needs one character between the brackets.
        return text.replaceAll("<.[^>]*>", "");
    }

    /** Builds the explanatory sentence shown above a property panel, based on the panel's ID */
    public String getPropertyPanelText(String panelID) {
        // The wording depends on which page family the ID belongs to; attribute pages carry their
        // owner's ID as prefix, so they share its wording. IDs outside the families below get the
        // empty string.
        String result = "";
        boolean isControl = false;
        // "controlActor" does not start with "controlAction", so the control actor page does not
        // land in this branch.
        if(panelID.startsWith(CONTROL_ACTION_PANEL)) {
            isControl = true;
        } else {
            if(panelID.startsWith(HistoryActionPanel.ID)) {
                String historyActor = removeTags(null);
                String historyAction = removeTags(null);
                String historyCount = removeTags(null);
                return "This policy applies when "+historyActor+" has performed "+historyAction+
                    " at least "+historyCount+" times with the following attributes:";
            }
            if(panelID.startsWith(StatePanel.ID)) {
                String stateClass = removeTags(null);
                return "This policy applies when "+stateClass+" has the following attributes:";
            }
            // Covers the control actor and IDs prefixed by it. The verb follows the modality, with
            // anything other than the first three treated as a waiver; a positive authorization
            // over a subject whose short ID is "Robot" gives "This policy authorizes any Robot
            // with the following attributes...".
            if(panelID.startsWith(CONTROL_ACTOR_PANEL)) {
                String modality = (String) _template._modalityLink.getSelectedItem();
                String verb;
                if(modality.equals(PolicyConcepts.PosAuthorizationPolicy())) {
                    verb = "authorizes";
                } else if(modality.equals(PolicyConcepts.NegAuthorizationPolicy())) {
                    verb = "forbids";
                } else if(modality.equals(PolicyConcepts.PosObligationPolicy())) {
                    verb = "obligates";
                } else {
                    verb = "waives";
                }
                return "This policy "+verb+" any "+
                    KAoSPolicyBuilderUtil.getShortName(_template._subjectLink.getSubject().getId())+
                    " with the following attributes...";
            }
            // Trigger actor and history actor prefixes, like the trigger action prefix, fall
            // through to the obligation sentence below with isControl false.
            if(panelID.startsWith(TRIGGER_ACTOR_PANEL)) {
                String triggerActorText = "The obligation is triggered when any "+
                    KAoSPolicyBuilderUtil.getShortName(_template._obligationContainer._actorLink.getSubject().getId())+
                    " with the following attributes...";
            } else if(panelID.startsWith(HISTORY_ACTOR_PANEL)) {
                String historyActorText = "This policy applies when any "+
                    KAoSPolicyBuilderUtil.getShortName((String) null)+
                    " with the following attributes...";
            } else if(!panelID.startsWith(TRIGGER_ACTION_PANEL)) {
                // Any other prefix gets no sentence.
                return result;
            }
        }
        // The control branch describes the subject and the controlled action; every other branch
        // that reaches here describes the obligation container's trigger actor and action.
        ActorLink actorLink;
        String actionText;
        if(isControl) {
            actorLink = _template._subjectLink;
            actionText = removeTags(_template._actionLink.getText());
        } else {
            actorLink = _template._obligationContainer._actorLink;
            actionText = removeTags(_template._obligationContainer._actionLink.getText());
        }
        SubjectMsg subject = actorLink.getSubject();
        String actorText;
        // Decorations apply in a fixed order: customized suffix, then complement prefix, then
        // "Any". A complemented actor class "Robot" in the control sentence becomes "Any
        // complement of Robot"; in the trigger sentence it becomes "any complement of Robot",
        // lower case because that sentence already has an opening.
        if(subject != null) {
            actorText = KAoSPolicyBuilderUtil.getShortName(subject.getName());
            // "Actor Class" is the scope ActorPanel gives to class selections; individuals are
            // created with scope "Agent".
            boolean isActorClass = subject.getScope().equals("Actor Class");
            if(actorLink.isCustomizedSubject()) {
                actorText = actorText+" with specified attributes";
            }
            if(subject.isComplement()) {
                String prefix = "Complement of ";
                if(isActorClass || !isControl) {
                    prefix = "complement of ";
                }
                actorText = prefix+actorText;
            }
            if(isActorClass) {
                String prefix = "Any ";
                if(!isControl) {
                    prefix = "any ";
                }
                actorText = prefix+actorText;
            }
        } else {
            // Shown while no actor has been chosen yet.
            actorText = "[Actor]";
        }
        String modality = (String) _template._modalityLink.getSelectedItem();
        String sentence;
        // Control sentences start with the actor, for example "Any Robot is authorized to perform
        // SendMessage with the following attributes:"; trigger sentences start with "An obligation
        // is triggered when".
        if(isControl) {
            if(modality.equals(PolicyConcepts.PosAuthorizationPolicy())) {
                sentence = actorText+" is authorized to perform ";
            } else if(modality.equals(PolicyConcepts.NegAuthorizationPolicy())) {
                sentence = actorText+" is forbidden to perform ";
            } else if(modality.equals(PolicyConcepts.PosObligationPolicy())) {
                sentence = actorText+" is obligated to perform ";
            } else {
                sentence = actorText+" is not obligated to perform ";
            }
        } else {
            sentence = "An obligation is triggered when "+actorText+" performs ";
        }
        return sentence+actionText+" with the following attributes:";
    }

    /**
     * These getters read the metadata page, which is registered only in template mode, so they
     * need a wizard built with templateMode true.
     */
    public String getTemplateName() {
        return ((CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID)).getTemplateName();
    }

    public String getTemplateGroup() {
        return ((CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID)).getTemplateGroup();
    }

    public String getTemplateDescription() {
        return ((CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID)).getTemplateDescription();
    }

    public int getTemplatePriority() {
        return ((CreateTemplatePanel) _wizard.getModel().getPanel(CreateTemplatePanel.ID)).getTemplatePriority();
    }

    /**
     * The creator is a fixed string.
     */
    public String getTemplateCreator() {
        return "WizardCreator";
    }


    /**
     * Lets the user state when the obligated action happens relative to the trigger; each of the
     * five buttons maps to one PolicyConcepts constraint set on the obligation container. It sits
     * between the trigger action and the control actor.
     */
    private class ObligationConstraintPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        /**
         * Per-instance copy of the page ID used for registration.
         */
        private String ID = OBLIGATION_CONSTRAINT_PANEL;
        private JRadioButton _start_b_start_button;
        private JRadioButton _finish_b_start_button;
        private JRadioButton _start_b_finish_button;
        private JRadioButton _finish_b_finish_button;
        private JRadioButton _start_a_finish_button;

        public ObligationConstraintPanel() {
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,5,10);
            JTextArea label0 = ClassBuilderUtils.getWrappingLabel();
            label0.setText("Select the order in which the obligation will be performed:");
            label0.setFont(getBoldFontForComponent(label0));
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(label0,gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;


            _start_b_start_button = new JRadioButton("Start performing obligation before the trigger starts");
            _finish_b_start_button = new JRadioButton("Finish performing obligation before the trigger starts");
            _start_b_finish_button = new JRadioButton("Start performing obligation before the trigger finishes");
            _finish_b_finish_button = new JRadioButton("Finish performing obligation before the trigger finishes");
            _start_a_finish_button= new JRadioButton("Start performing the obligation after the trigger finishes");
            // Preselected so exactly one option is selected from the start and aboutToHidePanel
            // sets a constraint on each forward move.
            _start_a_finish_button.setSelected(true);
            ButtonGroup bg = new ButtonGroup();
            bg.add(_start_b_start_button);
            bg.add(_finish_b_start_button);
            bg.add(_start_b_finish_button);
            bg.add(_finish_b_finish_button);
            bg.add(_start_a_finish_button);
            gc.gridy = 1;
            gc.insets = new Insets(0,20,3,10);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            // The preselected option is shown first, set apart from the four "before" options by a
            // separator.
            mainPanel.add(_start_a_finish_button,gc);
            gc.gridy++;
            mainPanel.add(new JSeparator(),gc);
            gc.gridy++;
            mainPanel.add(_start_b_start_button,gc);
            gc.gridy++;
            mainPanel.add(_finish_b_start_button,gc);
            gc.gridy++;
            mainPanel.add(_start_b_finish_button,gc);
            gc.gridy++;
            mainPanel.add(_finish_b_finish_button,gc);

            JPanel main = new JPanel(new BorderLayout());
            main.add(mainPanel,BorderLayout.PAGE_START);

            setPanelComponent(main);
            setPanelDescriptorIdentifier(ID);
        }

        public Object getNextPanelDescriptor() {
            // After the constraint the obligation path goes on to the control actor, skipping over
            // filled-in pages when state was restored.
            return getNextRequiredPanelID(CONTROL_ACTOR_PANEL);
        }

        /**
         * Back returns to the trigger action page.
         */
        public Object getBackPanelDescriptor() {
            return TRIGGER_ACTION_PANEL;
        }

        /**
         * Back navigation passes the back page's ID, which differs from the forward ID, so this
         * guard limits the write to forward moves; the same guard opens most aboutToHidePanel
         * methods in this class.
         */
        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }

            if(_start_b_start_button.isSelected()) {
                _template._obligationContainer.setObligationConstraints(PolicyConcepts.StartBeforeRefActionStart());
            } else if(_finish_b_start_button.isSelected()) {
                _template._obligationContainer.setObligationConstraints(PolicyConcepts.FinishBeforeRefActionStart());
            } else if(_start_b_finish_button.isSelected()) {
                _template._obligationContainer.setObligationConstraints(PolicyConcepts.StartBeforeRefActionEnd());
            } else if(_finish_b_finish_button.isSelected()) {
                _template._obligationContainer.setObligationConstraints(PolicyConcepts.FinishBeforeRefActionEnd());
            } else if(_start_a_finish_button.isSelected()) {
                _template._obligationContainer.setObligationConstraints(PolicyConcepts.StartAfterRefActionEnd());
            }
        }

        /**
         * Saves a short token per option; the tokens must match those setState compares.
         */
        public Hashtable getState() {
            Hashtable state = new Hashtable();
            String constraint = null;
            if(_start_b_start_button.isSelected()) {
                constraint = "StartObligation";
            } else if(_finish_b_start_button.isSelected()) {
                constraint = "FinishStartObligation";
            } else if(_start_b_finish_button.isSelected()) {
                constraint = "StartFinishObligation";
            } else if(_finish_b_finish_button.isSelected()) {
                constraint = "FinishObligation";
            } else if(_start_a_finish_button.isSelected()) {
                constraint = "StartAFinishObligation";
            }
            state.put(OBLIGATION_CONSTRAINT_PANEL,constraint);
            return state;

        }

        /**
         * An absent or unrecognized token leaves the current selection unchanged.
         */
        public void setState(Map<String,String> state) {
            String constraint =state.get(OBLIGATION_CONSTRAINT_PANEL);
            if(constraint == null) {
                return;
            }

            if(constraint.equals("StartObligation")) {
                _start_b_start_button.setSelected(true);
            } else if(constraint.equals("FinishStartObligation")) {
                _finish_b_start_button.setSelected(true);
            } else if(constraint.equals("StartFinishObligation")) {
                _start_b_finish_button.setSelected(true);
            } else if(constraint.equals("FinishObligation")) {
                _finish_b_finish_button.setSelected(true);
            } else if(constraint.equals("StartAFinishObligation")) {
                _start_a_finish_button.setSelected(true);
            }
        }

        /**
         * The links of this page are fixed at construction, so these setters throw
         * UnsupportedOperationException.
         */
        public void setPreviousPanelID(Object previousPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setNextPanelID(Object nextPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }


	/**
	 * Shared logic for the two attribute-choosing steps of the role-value-map sequence: the first
	 * combo box names an action category and the second lists that category's attributes from the
	 * peer coordinator's action type table. Subclasses create both boxes and set the link fields.
	 */
	private abstract class RVMPanel extends WizardPanelDescriptor {
		protected Object _nextPanelID;
		protected Object _previousPanelID;
		protected JComboBox _actionBox;
		protected JComboBox _attrBox;
		public RVMPanel() {
			
		}
		/**
		 * Index 0 is "Select...", so a selected index above 0 means a real choice. For example
		 * with table keys Control and Trigger, a trigger short name "SendMessage" and a control
		 * short name "Move", the list is "Select...", "Obligation Trigger (SendMessage)", "Obliged
		 * Action (Move)".
		 */
		public Vector getActionClassNames() {
			Vector result = new Vector();
			result.add("Select...");
			Set controlsPropTableKeySet = _template._peerRVMCoordinator.getActionTypeTable().keySet();
			boolean hasTriggerAction = false;
			// A trigger entry renames the control action from "Authorized" to "Obliged".
			if(controlsPropTableKeySet.contains("Trigger")) {
				result.add("Obligation Trigger ("+
					KAoSPolicyBuilderUtil.getShortName(((ActionClassDescription)_template._obligationContainer._actionLink.getSelectedItem()).getActionClassName())+")");
				hasTriggerAction = true;
			}
			String classShortName = KAoSPolicyBuilderUtil.getShortName(((ActionClassDescription)_template._actionLink.getSelectedItem()).getActionClassName());
			String controlString = "Authorized Action ("+classShortName+")";
			if(hasTriggerAction)
				controlString = "Obliged Action ("+classShortName+")";
			result.add(controlString);
			if(controlsPropTableKeySet.contains("State")) {
				String cString = "State Class ("+KAoSPolicyBuilderUtil.getShortName((String) null)+")";
				result.add(cString);
			}
			if(controlsPropTableKeySet.contains("History")) {
				ActionClassDescription acd = null;
				String cString = "History Action ("+KAoSPolicyBuilderUtil.getShortName(acd.getActionClassName())+")";
				result.add(cString);
			}
			return result;
		}
		/**
		 * Maps a display label back to its table key by prefix, so the labels built above must
		 * keep these leading words. For example "Obliged Action (Move)" gives "Control"; an
		 * unmatched label gives null.
		 */
		public String getOntTypeForActionClassName(String className) {
			if(className.startsWith("Obligation"))
				return "Trigger";
			if(className.startsWith("Authorized") || className.startsWith("Obliged"))
				return "Control";
			if(className.startsWith("State"))
				return "State";
			if(className.startsWith("History"))
				return "History";
			return null;
		}
		/**
		 * Outside template mode Next needs both a category and an attribute chosen beyond the
		 * "Select..." entries.
		 */
		public Object getNextPanelDescriptor() {
			if (_templateMode) {
				return _nextPanelID;
			} else {
				if (_actionBox.getSelectedIndex() > 0) {
					if (_attrBox.getSelectedIndex() > 0) {
						return _nextPanelID;
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		}
		public Object getBackPanelDescriptor() {
			return _previousPanelID;
		}
	}
	/**
	 * Asks whether relative constraints are wanted; "yes" routes to a role-value-map sequence
	 * built on demand, "no" goes on to the configured next page.
	 */
	private class RVMTopPanel extends WizardPanelDescriptor {
        public static final String ID = "RVM_TOP_PANEL";
        private JCheckBox _historyCheckbox;
        private JCheckBox _stateCheckbox;
        private Object _nextPanelID;
        private Object _previousPanelID;
        private JRadioButton _yesBtn;


        public static final String NEXT_RVM_ID = "FIRST_RVM_PANEL";
        boolean createdNextRVM = false;

        public RVMTopPanel(Object nextPanelID, Object previousPanelID) {
            _nextPanelID = nextPanelID;
            _previousPanelID = previousPanelID;

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
            JTextArea label0 = ClassBuilderUtils.getWrappingLabel();
            label0.setText("Are there any relative constraints between the attributes of this policy?");
            label0.setFont(getBoldFontForComponent(label0));
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(label0,gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            _yesBtn = new JRadioButton("Yes, I would like to define some relative constraints");
            JRadioButton noBtn = new JRadioButton("No, I am finished");
            ButtonGroup bg = new ButtonGroup();
            bg.add(_yesBtn);
            bg.add(noBtn);
            noBtn.setSelected(true);
            // Toggling either button changes _yesBtn's state and so the answer of
            // getNextPanelDescriptor; the wizard is told the current page changed so it recomputes
            // its buttons.
            ItemListener yesBtnIL = new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    _wizard.propertyChange(new PropertyChangeEvent(RVMTopPanel.this,"currentPanelDescriptorProperty",null,null));
                }
            };
            _yesBtn.addItemListener(yesBtnIL);

            gc.gridy++;
            gc.insets = new Insets(10,10,0,10);
            mainPanel.add(_yesBtn,gc);
            gc.gridy++;
            gc.insets = new Insets(10,10,10,10);
            mainPanel.add(noBtn,gc);
            setPanelComponent(mainPanel);
            setPanelDescriptorIdentifier(ID);
        }

        public Object getNextPanelDescriptor() {
            if(_yesBtn.isSelected()) {
                return RVMTopPanel.NEXT_RVM_ID;
            } else {
                return _nextPanelID;
            }
        }
        /**
         * On a forward move into the sequence this builds RVMPanel1, whose constructor registers
         * RVMPanel2 and that one RVMPanel3, so the whole sequence exists once this returns.
         */
        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }
            if(nextPanelId.equals(RVMTopPanel.NEXT_RVM_ID) && !createdNextRVM) {
                RVMPanel1 newPanel1 = new RVMPanel1(RVMTopPanel.NEXT_RVM_ID,ID,_nextPanelID);
                _wizard.registerWizardPanel(RVMTopPanel.NEXT_RVM_ID,newPanel1);
            }
        }

        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }
    }

	/**
	 * First step of the role-value-map sequence. IDs are derived by suffixing: with page ID
	 * "FIRST_RVM_PANEL" the second step is "FIRST_RVM_PANELRVMPanel2" and the third
	 * "FIRST_RVM_PANELRVMPanel2RVMPanel3"; only the third leads to the original next page.
	 */
	private class RVMPanel1 extends RVMPanel {
		private RVMPanel2 _nextPanel;
		public RVMPanel1(Object panelID, Object previousPanelID, Object nextPanelID) {
			_previousPanelID = previousPanelID;
			_nextPanelID = panelID+"RVMPanel2";
			// The second step is built and registered here so its ID resolves as soon as this page
			// returns it.
			_nextPanel = new RVMPanel2(_nextPanelID,panelID,nextPanelID);
			_wizard.registerWizardPanel(_nextPanel.getPanelDescriptorIdentifier(),_nextPanel);
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.gridx = 0;
			gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
            JTextArea label0 = ClassBuilderUtils.getWrappingLabel();
            label0.setText("Select the action or class which has a relative attribute constraint:");
            label0.setFont(getBoldFontForComponent(label0));
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(label0,gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;

			gc.gridy++;
			gc.insets = new Insets(5,10,0,10);
			_actionBox = new JComboBox(getActionClassNames());
			// A new category replaces the attribute choices with "Select..." followed by that
			// category's entries from the action type table; with no category chosen the attribute
			// box stays empty, so Next stays unavailable.
			_actionBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_attrBox.removeAllItems();
					if(_actionBox.getSelectedIndex() > 0) {
						String typeCategory = getOntTypeForActionClassName((String)_actionBox.getSelectedItem());
						Vector controlsPropElements = (Vector) _template._peerRVMCoordinator.getActionTypeTable().get(typeCategory);
						_attrBox.addItem("Select...");
						for(Iterator i=controlsPropElements.iterator();i.hasNext();)
							_attrBox.addItem(i.next());
					}
					_wizard.propertyChange(new PropertyChangeEvent(RVMPanel1.this,"currentPanelDescriptorProperty",null,null));
				}
			});
			mainPanel.add(_actionBox,gc);
            JLabel label1 = new JLabel("Select the constrained attribute:");
            label1.setFont(getBoldFontForComponent(label1));
            gc.insets = new Insets(10,10,0,10);
            gc.gridy++;
			mainPanel.add(label1,gc);
			gc.gridy++;
			gc.insets = new Insets(5,10,0,10);
			_attrBox = new JComboBox();
			_attrBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_wizard.propertyChange(new PropertyChangeEvent(RVMPanel1.this,"currentPanelDescriptorProperty",null,null));
				}
			});
			_attrBox.setRenderer(new TargetCellRenderer());
			mainPanel.add(_attrBox,gc);

			setPanelComponent(mainPanel);
			setPanelDescriptorIdentifier(panelID);
		}
		/**
		 * Passes a phrase such as "Obliged Action (Move)'s hasDestination attribute" to the second
		 * step's heading; the chosen attribute is cast to ActionPropertyDescription to read its
		 * role name.
		 */
		public void aboutToHidePanel(Object nextPanelId) {
			if(!nextPanelId.equals(getNextPanelDescriptor())) {
				return;
			}
			Object elt1 = _attrBox.getSelectedItem();
			_nextPanel.setFirstConstraint(_actionBox.getSelectedItem()+"'s "+
				KAoSPolicyBuilderUtil.getShortName(((ActionPropertyDescription)elt1).getTargetRoleName())+" attribute");
		}

	}
	/**
	 * Second step: chooses the attribute whose values constrain the first one and forwards both
	 * descriptions to the third step.
	 */
	private class RVMPanel2 extends RVMPanel {
		private JTextArea _label1;
		private RVMPanel3 _nextPanel;
		private String _firstConstraint;

		public RVMPanel2(Object panelID, Object previousPanelID, Object nextPanelID) {
			super();
			_previousPanelID = previousPanelID;
			_nextPanelID = panelID+"RVMPanel3";
			_nextPanel = new RVMPanel3(_nextPanelID,panelID,nextPanelID);
			_wizard.registerWizardPanel(_nextPanel.getPanelDescriptorIdentifier(),_nextPanel);
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.gridx = 0;
			gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
            _label1 = ClassBuilderUtils.getWrappingLabel();
            _label1.setText("Select the action or class which has a relative attribute constraint:");
            _label1.setFont(getBoldFontForComponent(_label1));
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(_label1,gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;


			gc.gridy++;
			gc.insets = new Insets(5,10,0,10);
			_actionBox = new JComboBox(getActionClassNames());
			_actionBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_attrBox.removeAllItems();
					if(_actionBox.getSelectedIndex() > 0) {
						String typeCategory = getOntTypeForActionClassName((String)_actionBox.getSelectedItem());
						Vector controlsPropElements = (Vector) _template._peerRVMCoordinator.getActionTypeTable().get(typeCategory);
						_attrBox.addItem("Select...");
						for(Iterator i=controlsPropElements.iterator();i.hasNext();) {
							_attrBox.addItem(i.next());
						}
					}
					_wizard.propertyChange(new PropertyChangeEvent(RVMPanel2.this,"currentPanelDescriptorProperty",null,null));
				}
			});
			mainPanel.add(_actionBox,gc);
			JLabel label1 = new JLabel("Select the constrained attribute:");
			label1.setFont(getBoldFontForComponent(label1));
			gc.insets = new Insets(10,10,0,10);
			gc.gridy++;
			mainPanel.add(label1,gc);
			gc.gridy++;
			gc.insets = new Insets(5,10,0,10);
			_attrBox = new JComboBox();
			_attrBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_wizard.propertyChange(new PropertyChangeEvent(RVMPanel2.this,"currentPanelDescriptorProperty",null,null));
				}
			});
			_attrBox.setRenderer(new TargetCellRenderer());
			mainPanel.add(_attrBox,gc);

			setPanelComponent(mainPanel);
			setPanelDescriptorIdentifier(panelID);
		}
		/**
		 * Called by the first step before this page is shown, so the heading names the first
		 * attribute.
		 */
		public void setFirstConstraint(String firstConstraint) {
			_firstConstraint = firstConstraint;
			_label1.setText("Select the action or class which has an attribute constrained by the values of the "+
				_firstConstraint+":");
		}
		/**
		 * Builds "label - role short name", for example "Authorized Action (Move) - hasSource",
		 * and passes it with the first description to the third step.
		 */
		public void aboutToHidePanel(Object nextPanelId) {
			if(!nextPanelId.equals(getNextPanelDescriptor())) {
				return;
			}
			Object elt1 = _attrBox.getSelectedItem();
			String panel2String = ""+_actionBox.getSelectedItem()+" - "+KAoSPolicyBuilderUtil.getShortName(((ActionPropertyDescription)elt1).getTargetRoleName());
			_nextPanel.setRelativeAttributes(_firstConstraint,panel2String);
		}
	}
	/**
	 * Last step: four radio buttons give the relation between the two attributes, shown between
	 * two sentences so the choice reads as "The values of ... <relation> the values of ...".
	 */
	private class RVMPanel3 extends WizardPanelDescriptor {
		private Object _nextPanelID;
		private Object _previousPanelID;
		private JRadioButton _equalityBtn;
		private JRadioButton _rightToLeftBtn;
		private JRadioButton _leftToRightBtn;
		private JRadioButton _disjointBtn;
		private JTextArea _firstAttrLbl;
		private JTextArea _secondAttrLbl;
		public RVMPanel3(Object panelID, Object previousPanelID, Object nextPanelID) {
			_previousPanelID = previousPanelID;
			_nextPanelID = nextPanelID;
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.gridx = 0;
			gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
			_equalityBtn = new JRadioButton("equal");
			_rightToLeftBtn = new JRadioButton("contain all of");
			_leftToRightBtn = new JRadioButton("are within the set of");
			_disjointBtn = new JRadioButton("do not intersect with");
			ButtonGroup bg = new ButtonGroup();
			bg.add(_equalityBtn);
			bg.add(_rightToLeftBtn);
			bg.add(_leftToRightBtn);
			bg.add(_disjointBtn);
            JLabel label2 = new JLabel("Select the constraint between the attributes:");
            label2.setFont(getBoldFontForComponent(label2));
			mainPanel.add(label2,gc);

            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
			gc.gridy++;
			_firstAttrLbl = ClassBuilderUtils.getWrappingLabel();
			mainPanel.add(_firstAttrLbl,gc);

            gc.insets = new Insets(5,10,0,10);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
			gc.gridy++;
			mainPanel.add(_equalityBtn,gc);
			gc.gridy++;
			mainPanel.add(_rightToLeftBtn,gc);
			gc.gridy++;
			mainPanel.add(_leftToRightBtn,gc);
			gc.gridy++;
			mainPanel.add(_disjointBtn,gc);

            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
			gc.gridy++;
			_secondAttrLbl = ClassBuilderUtils.getWrappingLabel();
			mainPanel.add(_secondAttrLbl,gc);

			setPanelComponent(mainPanel);
			setPanelDescriptorIdentifier(panelID);
		}
		/**
		 * For example "The values of the X attribute" above the buttons and " the values of the Y
		 * attribute" below them.
		 */
		public void setRelativeAttributes(String firstAttribute, String secondAttribute) {
			_firstAttrLbl.setText("The values of the "+firstAttribute+" attribute");
			_secondAttrLbl.setText(" the values of the "+secondAttribute+" attribute");
		}
		public Object getNextPanelDescriptor() {
			return _nextPanelID;
		}
		public Object getBackPanelDescriptor() {
			return _previousPanelID;
		}
		/**
		 * Performs only the forward-move check and changes nothing.
		 */
		public void aboutToHidePanel(Object nextPanelId) {
			if(!nextPanelId.equals(getNextPanelDescriptor())) {
				return;
			}
		}
	}


    /**
     * Collects optional conditions. History and state checkboxes insert their pages after this
     * one, role-value maps insert NewRVMPanel, and a forward move reports the chosen combination
     * to the template's condition panel.
     */
    private class ConditionPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        public static final String HAS_STATE_CONDITION = "urn:KAoS#HAS_STATE_CONDITION";
        public static final String HAS_HISTORY_CONDITION = "urn:KAoS#HAS_HISTORY_CONDITION";
        public static final String ID = "CONDITION_PANEL";

        private JCheckBox _historyCheckbox;
        private JCheckBox _stateCheckbox;
        private JCheckBox _compCheckbox;
        private JCheckBox _rvmCheckbox;

        private Object _nextPanelID;
        private Object _previousPanelID;

        public ConditionPanel(Object nextPanelID, Object previousPanelID) {
            _nextPanelID = nextPanelID;
            _previousPanelID = previousPanelID;

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            JTextArea label0 = ClassBuilderUtils.getWrappingLabel();
            label0.setText("Select any conditions which must be satisfied in order for this policy to apply:");
            label0.setFont(getBoldFontForComponent(label0));
            gc.insets = new Insets(10,10,0,10);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(label0,gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;

            // Any checkbox change alters the next page, so the wizard recomputes its buttons.
            ActionListener als = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    _wizard.propertyChange(new PropertyChangeEvent(ConditionPanel.this,"currentPanelDescriptorProperty",null,null));
                }
            };
            _historyCheckbox = new JCheckBox("History condition - when an action has been performed a number of times");
            _stateCheckbox = new JCheckBox("State condition - when the system has a certain state");
            _compCheckbox = new JCheckBox("No state or history condition for this policy");
            _compCheckbox.setEnabled(true);
            _rvmCheckbox = new JCheckBox("Specify relative constraints using role-value maps");
            _historyCheckbox.addActionListener(als);
            _stateCheckbox.addActionListener(als);
            _compCheckbox.addActionListener(als);
            _rvmCheckbox.addActionListener(als);

            gc.gridy++;
            gc.insets = new Insets(10,10,0,10);
            mainPanel.add(_historyCheckbox,gc);
            gc.insets = new Insets(10,10,10,10);
            gc.gridy++;
            mainPanel.add(_stateCheckbox,gc);
            gc.gridy++;
            JLabel label1 = new JLabel("Additional Options:");
            gc.insets = new Insets(10,10,0,10);
            label1.setFont(getBoldFontForComponent(label1));
            mainPanel.add(label1,gc);
            gc.gridy++;
            gc.insets = new Insets(10,10,10,10);
            mainPanel.add(_rvmCheckbox,gc);


            setPanelComponent(mainPanel);
            setPanelDescriptorIdentifier(ID);
        }


        /**
         * Precedence is history, then state, then role-value maps, then the configured next page;
         * later choices are reached through the chain built in aboutToHidePanel. For example
         * history and state both checked lead first to the history actor page, whose chain then
         * passes through the state page.
         */
        public Object getNextPanelDescriptor() {
            if(_historyCheckbox.isSelected()) {
                _compCheckbox.setEnabled(false);
                return getNextRequiredPanelID(HISTORY_ACTOR_PANEL);
            }
            if(_stateCheckbox.isSelected()) {
                _compCheckbox.setEnabled(false);
                return getNextRequiredPanelID(StatePanel.ID);
            }
            _compCheckbox.setEnabled(true);
            if(_rvmCheckbox.isSelected()) {
                return getNextRequiredPanelID(NewRVMPanel.ID);
            }
            return getNextRequiredPanelID(_nextPanelID);
        }

        /**
         * Builds or rewires the chain for the checked conditions. With history, state and
         * role-value maps checked the path becomes history actor, history action, state page,
         * NEW_RVM_PANEL, then the configured next page.
         */
        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor()))
                return;
            boolean hasHistoryCondition = false;
            boolean hasStateCondition = false;
            String priorPanelID = ID;
            // The history pages are created on first use; later passes only point the history
            // action page at the new successor, so earlier entries on those pages stay in place.
            if(_historyCheckbox.isSelected()) {
                hasHistoryCondition = true;
                Object nextID = _nextPanelID;
                if(_stateCheckbox.isSelected()) {
                    nextID = StatePanel.ID;
                } else if(_rvmCheckbox.isSelected()) {
                    nextID = NewRVMPanel.ID;
                }
                HistoryActionPanel hap =
                    (HistoryActionPanel) _wizard.getModel().getPanel(HistoryActionPanel.ID);
                if(hap == null) {
                    // The history actor page gets no actor link, returns to this page and leads
                    // into the history action page.
                    ActorPanel historyPanel = new ActorPanel(HISTORY_ACTOR_PANEL,HistoryActionPanel.ID,ID,
                            null);
                    _wizard.registerWizardPanel(historyPanel.getPanelDescriptorIdentifier(),historyPanel);
                    hap = new HistoryActionPanel(nextID,HISTORY_ACTOR_PANEL);
                    _wizard.registerWizardPanel(hap.getPanelDescriptorIdentifier(),hap);
                } else {
                    hap.setNextPanelID(nextID);
                }
                // The state page, if any, must go Back to the history action page rather than to
                // this page.
                priorPanelID = HistoryActionPanel.ID;
            }

            if(_stateCheckbox.isSelected()) {
                hasStateCondition = true;
                StatePanel sp = (StatePanel) _wizard.getModel().getPanel(StatePanel.ID);
                // The state panel is created on first use. Later passes update its back link and
                // its successor.
                Object nextID = _nextPanelID;
                if(_rvmCheckbox.isSelected())
                    nextID = NewRVMPanel.ID;
                if(sp == null) {
                    sp = new StatePanel(nextID,priorPanelID);
                    _wizard.registerWizardPanel(sp.getPanelDescriptorIdentifier(),sp);
                } else {
                    sp.setPreviousPanelID(priorPanelID);
                    sp.setNextPanelID(nextID);
                }
            }

            // The template's condition panel takes an index: 0 none, 1 state only, 2 history only,
            // 3 both.
            if(hasStateCondition && hasHistoryCondition)
                _template._conditionPanel.selectCondition(3);
            else if(hasStateCondition)
                _template._conditionPanel.selectCondition(1);
            else if(hasHistoryCondition)
                _template._conditionPanel.selectCondition(2);
            else
                _template._conditionPanel.selectCondition(0);
        }

        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }


        /**
         * Only checked boxes are stored, each as "Selected" under a fixed key.
         */
        public Hashtable getState() {
            Hashtable state = new Hashtable();
            if(_stateCheckbox.isSelected()) {
                state.put("HAS_STATE_CONDITION","Selected");
            }

            if(_historyCheckbox.isSelected()) {
                state.put("HAS_HISTORY_CONDITION","Selected");
            }
            if(_compCheckbox.isSelected()) {
                state.put("NO_CONDITION","Selected");
            }
            if(_rvmCheckbox.isSelected()) {
                state.put("HAS_RVM","Selected");
            }


            return state;
        }
        /**
         * A stored "Selected" checks the box, any other non-empty value clears it, and an empty
         * value leaves it unchanged.
         */
        public void setState(Map<String,String> state) {
            if(state.containsKey("HAS_STATE_CONDITION")) {
                String selValue = state.get("HAS_STATE_CONDITION");
                if(selValue.length() > 0) {
                    if(selValue.equals("Selected")) {
                        _stateCheckbox.setSelected(true);
                    } else
                        _stateCheckbox.setSelected(false);
                }
            }

            if(state.containsKey("HAS_HISTORY_CONDITION")) {
                String selValue = state.get("HAS_HISTORY_CONDITION");
                if(selValue.length() > 0) {
                    if(selValue.equals("Selected")) {
                        _historyCheckbox.setSelected(true);
                    } else
                        _historyCheckbox.setSelected(false);
                }
            } else if(state.containsKey("NO_CONDITION")) {
                String selValue = state.get("NO_CONDITION");
                if(selValue.length() > 0) {
                    if(selValue.equals("Selected")) {
                        // the "no condition" checkbox is not restored
                    }
                }
            }
            // The role-value-map key needs only to be present.
            if(state.containsKey("HAS_RVM")) {
                _rvmCheckbox.setSelected(true);
            }
        }

        public void setPreviousPanelID(Object previousPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setNextPanelID(Object nextPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Edits a datatype-valued attribute. A custom editor from KPATApplet is used when one exists
     * for the property; otherwise the datatype's XML Schema is fetched and a restriction page is
     * picked by its base type. Whether a usable value exists decides both the Next/Finish/Skip
     * label and whether the property stays in its set.
     */
    private class XMLSchemaPropertyPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        private Object _nextPanelID;
        private Object _previousPanelID;
        private HTProperty _prop;
        private XMLSchemaPanel _xmlPanel;
        private XMLSchemaBuilderImpl _builder;
        private JTextArea _label0;
        private String _nextButtonText;
        private HTPropertySet _propSet;

        public XMLSchemaPropertyPanel(Object panelID, Object nextPanelID, Object previousPanelID, HTProperty prop) {
            _nextPanelID = nextPanelID;
            _previousPanelID = previousPanelID;
            _prop = prop;
            // The property's parent is cast to HTPropertySet, so the property must already belong
            // to such a set when the page is built.
            _propSet = (HTPropertySet) prop.getParent();

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
            // _label0 is filled in by aboutToDisplayPanel, because its sentence depends on actor
            // and action choices made after construction.
            _label0 = ClassBuilderUtils.getWrappingLabel();
            JTextArea label0 = ClassBuilderUtils.getWrappingLabel();
            label0.setText("Select the value(s) of the "+
                KAoSPolicyBuilderUtil.getShortName(prop.getName())+" attribute:");
            label0.setFont(getBoldFontForComponent(label0));
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(_label0,gc);
            gc.gridy++;
            mainPanel.add(label0,gc);
            String datatypeName = prop._tcd.getTargetClassName();
            _xmlPanel = null;

            HTPropertyEditor curEditor = KPATApplet.getCustomEditorForProperty(_prop.getName(),prop);

            JComponent xmlComp = null;
            if(curEditor != null) {
                // Edits in the custom editor change the restriction, so the button label is
                // refreshed on each change.
                _prop.getXMLSchemaRestriction().addListener(new HypertextListener() {
                    public void textChanged(HypertextComponent evt) {
                        updateNextButton();
                    }
                });
                HypertextEditor HE = new HypertextEditor();
                HypertextContainerImpl labelHC = new HypertextContainerImpl();
                labelHC.addComponent(new HTLabel("the "+KAoSPolicyBuilderUtil.getShortName(prop.getName())+" value"));
                labelHC.addComponent(curEditor);
                HE.setHypertext(labelHC);
                JScrollPane hScroll = new JScrollPane(HE);
                xmlComp = hScroll;
            } else {

                try {
                    // The base type decides the editor: "string" gets a string restriction page,
                    // five numeric types a numeric page, "boolean" a boolean page. Any other base
                    // type, say "date", throws and is caught, leaving _xmlPanel and xmlComp null
                    // so no editor is added.
                    List datatypeSchema = _template._tunnelClient.getSchema(datatypeName);
                    _builder = new XMLSchemaBuilderImpl(datatypeSchema);
                    String datatypeBaseName = KAoSPolicyBuilderUtil.getShortName(_builder.getBaseDataTypeName());
                    if(datatypeBaseName.equals("string")) {
                        _xmlPanel = new StringRestrictionPanel(_builder);
                    } else if(datatypeBaseName.equals("integer") || datatypeBaseName.equals("positiveInteger")
                    || datatypeBaseName.equals("nonNegativeInteger") || datatypeBaseName.equals("decimal") ||
                    datatypeBaseName.equals("float")) {
                        _xmlPanel = new NumericRestrictionPanel(_builder);
                    } else if(datatypeBaseName.equals("boolean")) {
                        _xmlPanel = new BooleanDatatypePanel(_builder);
                    } else {
                        throw new IllegalArgumentException("unknown datatype: "+datatypeBaseName);
                    }
                    // Each change on the restriction page refreshes the button label.
                    _xmlPanel.addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent evt) {
                            updateNextButton();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                xmlComp = (JPanel) _xmlPanel;
            }
            if(xmlComp != null) {
                gc.fill = GridBagConstraints.BOTH;
                gc.weighty = 1.0;
                gc.gridy++;
                gc.insets = new Insets(10,13,13,13);
                mainPanel.add(xmlComp,gc);
            }

            JPanel okCancelPanel = new JPanel(new GridBagLayout());
            GridBagConstraints okcGC = new GridBagConstraints();
            okcGC.anchor = GridBagConstraints.NORTHWEST;
            okcGC.gridx = 0;
            okcGC.gridy++;
            okcGC.insets = new Insets(10,10,0,10);
            mainPanel.add(okCancelPanel,okcGC);

            setPanelComponent(mainPanel);
            setPanelDescriptorIdentifier(panelID);
        }

        /**
         * Template mode allows any value. With a custom editor a value exists once the
         * restriction's schema is no longer the same object as its base schema; with a restriction
         * page, doOKSelected returning null means the entered restrictions are valid.
         */
        private boolean allowNext() {
            boolean result = false;
            if(_templateMode) {
                result = true;
            } else if(_xmlPanel == null) {
                result = _prop.getXMLSchemaRestriction().getBaseSchema() !=
                        _prop.getXMLSchemaRestriction().getSchema();
            } else {
                Object err = _xmlPanel.doOKSelected();
                result = (err == null);

            }
            return result;
        }

        /**
         * "Skip" signals that leaving now drops the attribute; otherwise the label shows whether
         * the step reached after skipping ahead is FINISH.
         */
        private void updateNextButton() {
            if(allowNext()) {
                if(FINISH == getNextRequiredPanelID(_nextPanelID)) {
                    _wizard.getModel().setNextFinishButtonText("Finish");
                } else {
                    _wizard.getModel().setNextFinishButtonText("Next");
                }
            } else {
                _wizard.getModel().setNextFinishButtonText("Skip");
            }
        }

        public void aboutToDisplayPanel() {
            _label0.setText(getPropertyPanelText((String)getPanelDescriptorIdentifier()));
            updateNextButton();
        }

        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }
            // Without a usable value the property is taken out of its set, so the policy carries
            // no constraint for this attribute.
            if(!allowNext()) {
                if(_propSet.containsComponent(_prop))
                    _propSet.removeProperty(_prop);
                return;
            } else {
                if(!_propSet.containsComponent(_prop))
                    _propSet.addProperty(_prop);
            }

            // With a restriction page, a new named datatype is derived from the base schema and
            // the entered restrictions, stored through the tunnel client, and the property becomes
            // an all-values restriction to that type name. With a custom editor the editor pushes
            // its own value.
            try {
                if(_xmlPanel != null) {
                    Object err = _xmlPanel.doOKSelected();
                    if(err == null) {
                        XMLSchemaBuilderImpl newBuilder =
                                PropertiesPanel.createNewSchema(_builder,_xmlPanel.getRestrictions());
                        String newSchema = newBuilder.convertToSchema();
                        String newName = newBuilder.getCurrentDataTypeName();
                        _template._tunnelClient.putSchema(newName,newSchema);
                        Vector v = new Vector();
                        v.add(newName);
                        _prop.setSelectedProperty(_prop.getName(),
                                "AllValuesFromRestriction",true,false,v);
                    }
                } else {
                    HTPropertyEditor prop = _prop.getCustomPropertyEditor();
                    if(prop != null) {
                        prop.valueChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Inside the skip-ahead walk this returns null whatever value is entered, so a restored
         * run stops on each datatype page.
         */
        public Object getNextPanelDescriptor() {
            if(_inNRPLoop) {
                return null;
            } else {
                return getNextRequiredPanelID(_nextPanelID);
            }
        }
        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }

        /**
         * Custom-editor pages keep no state here, so they save an empty table and ignore restore.
         */
        public Hashtable getState() {
            if(_xmlPanel == null)
                return new Hashtable();
            else
                return _xmlPanel.getState();
        }

        public void setState(Map<String,String> state) {
            if(_xmlPanel == null)
                return;
            else {
                _xmlPanel.setState(state);
            }
        }

        public void setPreviousPanelID(Object previousID) {
            _previousPanelID = previousID;
        }
        /**
         * Called by ClassPropertiesPanel when it rewires its chain; the wizard recomputes its
         * buttons because the successor may now be FINISH.
         */
        public void setNextPanelID(Object nextID) {
            _nextPanelID = nextID;
            _wizard.propertyChange(new PropertyChangeEvent(this,"currentPanelDescriptorProperty",null,null));
        }

    }


    /**
     * Edits an object-valued attribute: values are restricted to a class (with an optional nested
     * attribute page for it) or to a set of instances, and for non-functional properties to all
     * values or at least one value. Lists are fetched from the tunnel client the first time each
     * mode is picked.
     */
    private class ClassPropertyPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        public static final String CLASS_SELECTED =
            "urn:KAoS#CLASS_SELECTED";
        public static final String INSTANCE_SELECTED =
            "urn:KAoS#INSTANCE_SELECTED";
        public static final String TO_CLASS_OR_HAS_CLASS =
            "urn:KAoS#TO_CLASS_OR_HAS_CLASS";
        public static final String TO_CLASS = "urn:KAoS#TO_CLASS";
        public static final String HAS_CLASS = "urn:KAoS#HAS_CLASS";
        public static final String USE_CLASS_ROOT = "urn:KAoS#USE_CLASS_ROOT";

        private Object _nextPanelID;
        private Object _previousPanelID;

        private HypertextEditor _editor;
        private HTProperty _prop;
        private JRadioButton _classBtn;
        private JRadioButton _instanceBtn;
        private JRadioButton _toClassBtn;
        private JRadioButton _hasClassBtn;
        private JList _classList;
        private JCheckBoxList _instanceList;
        private JCheckBox _useNewClass;
        private JScrollPane _listSP;
        private JTextArea _label0;
        private String _classSelected;
        private JButton _newValueBtn;
        private HTPropertySet _propSet;
        private JCheckBox _customizeClassBox;
        private String _classPropsPanelID;
        /**
         * Keeps the chain successor so unchecking the customize box can restore it after
         * _nextPanelID was pointed at the nested attribute page.
         */
        private Object _origNextPanelID;
        private ClassPropertiesPanel _classPropsPanel;

        public ClassPropertyPanel(Object panelID, Object nextPanelID, Object previousPanelID,
                HTProperty prop) {

            _nextPanelID = nextPanelID;
            _origNextPanelID = nextPanelID;
            _previousPanelID = previousPanelID;
            _prop = prop;
            // The nested attribute page's ID is this page's ID plus "_Props", so it keeps the
            // owner's prefix for getPropertyPanelText.
            _classPropsPanelID = panelID+"_Props";

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
            _label0 = ClassBuilderUtils.getWrappingLabel();
            JTextArea label0 = ClassBuilderUtils.getWrappingLabel();
            boolean isFunctional = false;
            // A functional property has one value, so the all/at-least-one buttons are not created
            // and stay null; isCompleted, getState and setState check for null before using them.
            if(prop != null) {
                isFunctional = prop.getTCD().isFunctionalProperty();
                if(isFunctional)
                    label0.setText("The value of the "+KAoSPolicyBuilderUtil.getShortName(prop.getName())+
                        " attribute must be:");
                else {
                    label0.setText("Select the value(s) of the "+KAoSPolicyBuilderUtil.getShortName(prop.getName())+
                        " attribute:");
                }
                _propSet = (HTPropertySet) prop.getParent();
            }
            label0.setFont(getBoldFontForComponent(label0));
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            gc.gridwidth = 2;
            mainPanel.add(_label0,gc);
            gc.gridy++;
            gc.insets = new Insets(5,10,0,10);
            gc.gridwidth = 2;
            mainPanel.add(label0,gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;


            // Re-checks completion when either value mode is selected, so the button label
            // follows.
            ItemListener il = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if(e.getStateChange() == ItemEvent.SELECTED) {
                        checkIsCompleted();
                    }
                }
            };
            Insets groupInsets = new Insets(5,10,0,10);
            Insets selInsets = new Insets(3,10,0,10);




            if(!isFunctional) {
                _toClassBtn = new JRadioButton("All values");
                _toClassBtn.setSelected(true);
                _hasClassBtn = new JRadioButton("At least one value");
                ButtonGroup bgval = new ButtonGroup();
                bgval.add(_toClassBtn);
                bgval.add(_hasClassBtn);
                gc.gridy++;
                gc.insets = groupInsets;
                mainPanel.add(_toClassBtn,gc);
                gc.insets = selInsets;
                gc.gridy++;
                gc.gridwidth = 1;
                mainPanel.add(_hasClassBtn,gc);

                JLabel classLabel2 = new JLabel("must be");
                classLabel2.setFont(getBoldFontForComponent(classLabel2));
                gc.gridy++;
                gc.gridwidth = 2;
                gc.insets = groupInsets;
                mainPanel.add(classLabel2,gc);
            }
            _classBtn = new JRadioButton("of the following type or role");
            _classBtn.setEnabled(true);
            _instanceBtn = new JRadioButton("in the following set of instances");
            _instanceBtn.setEnabled(true);
            _classBtn.addItemListener(il);
            _instanceBtn.addItemListener(il);
            ButtonGroup bg = new ButtonGroup();
            bg.add(_classBtn);
            bg.add(_instanceBtn);
            gc.gridy++;
            mainPanel.add(_classBtn,gc);
            _useNewClass = new JCheckBox("Use as new class root");
            _useNewClass.setToolTipText("Only subclasses of the selected class will be shown to the user");
            gc.gridx = 1;
            gc.insets = selInsets;
            // The class-root option is placed on the page only in template mode.
            if(_templateMode) {
                _useNewClass.setEnabled(false);
                mainPanel.add(_useNewClass,gc);
            }
            gc.gridy++;
            gc.gridx = 0;
            gc.insets = selInsets;
            gc.gridwidth = 1;
            mainPanel.add(_instanceBtn,gc);

            ListSelectionListener lsl = new ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    if(e.getValueIsAdjusting())
                        return;
                    checkIsCompleted();
                }
            };

            // Picking class mode loads, once, the sorted subclasses of the property's target class
            // and shows them; nested attributes are offered only in this mode.
            _classBtn.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange() ==ItemEvent.SELECTED) {
                        _newValueBtn.setEnabled(true);
                        _newValueBtn.setText("New Class...");
                        _useNewClass.setEnabled(true);
                        if(_classList == null) {
                            try {
                                Vector vector = new Vector(_template._tunnelClient.getSubClassesOf(_prop.getTCD().getTargetClassName()));
                                Collections.sort(vector,new JTPStringCollator());
                                _classList = new JList();
                                _classList.setCellRenderer(new JenaListCellRenderer());
                                _classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                                _classList.setListData(vector);
                                _classList.addListSelectionListener(lsl);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        _listSP.setViewportView(_classList);

                        _customizeClassBox.setEnabled(true);
                    }
                }
            });
            // Picking instance mode loads, once, the sorted instances of the target class into a
            // checkbox list of short names; nested attributes are switched off because they apply
            // to classes.
            _instanceBtn.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        _newValueBtn.setEnabled(true);
                        _newValueBtn.setText("New Instance...");
                        _useNewClass.setEnabled(false);
                        if(_instanceList == null) {
                            try {
                                Vector vector = new Vector(_template._tunnelClient.getInstancesOf(_prop.getTCD().getTargetClassName()));
                                Collections.sort(vector,new JTPStringCollator());
                                _instanceList = new JCheckBoxList();
                                _instanceList.setCheckboxRenderer(new CheckboxRenderer() {
                                    public JCheckBox getCheckBox(Object value) {
                                        return new JCheckBox(KAoSPolicyBuilderUtil.getShortName((String)value));
                                    }
                                });
                                _instanceList.setListData(vector);
                                _instanceList.addListSelectionListener(lsl);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        _listSP.setViewportView(_instanceList);
                        _customizeClassBox.setEnabled(false);
                    }
                }
            });
            // Starts with an empty list until a value mode is chosen.
            _listSP = new JScrollPane(new JList());
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.gridx = 0;
            gc.gridy++;
            gc.gridwidth = 2;
            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(3,10,5,10);
            mainPanel.add(_listSP,gc);
            _newValueBtn = new JButton("New Class...");
            _newValueBtn.setEnabled(false);
            // Class mode opens the class dialog and, on a result of 1, stores the new class, puts
            // it first in the list and selects it. Instance mode does the same for a new instance
            // while keeping earlier checks: entries move down one place, so checks on indices 0
            // and 2 become 1 and 3, and the new instance at 0 is checked too.
            _newValueBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if(_classBtn.isSelected()) {
                        HTEditClassDialog ecd = new HTEditClassDialog(_frame,
                                _template._tunnelClient,
                                _prop.getTCD().getTargetClassName());
                        ClassBuilderUtils.centerDialog(ecd);
                        if(ecd.showDlg() == 1) {
                            KAoSOntClassBuilder builder = ecd.getResult();
                            try {
                                _template._tunnelClient.addConstructedOntologyStructure(builder.getOntModel());

                                ListModel model = _classList.getModel();
                                Vector elements = new Vector(model.getSize()+1);
                                elements.add(builder.getClassName());
                                for(int i=0;i<model.getSize();i++)
                                    elements.add(model.getElementAt(i));
                                _classList.setListData(elements);
                                _classList.setSelectedIndex(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                JOptionPane.showMessageDialog(_wizard.getDialog(),"Error saving new class", "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    } else if(_instanceBtn.isSelected()) {
                        HTEditInstanceDialog eid = new HTEditInstanceDialog(_frame,
                                _template._tunnelClient,
                                _prop.getTCD().getTargetClassName());
                        ClassBuilderUtils.centerDialog(eid);
                        if(eid.showDlg() == 1) {
                            OntInstanceDescription result = eid.getResult();
                            try {
                                _template._tunnelClient.addConstructedOntologyStructure(result.getInstanceOntModel());
                                Object[] curSelected = _instanceList.getSelectedValues();
                                int[] newSelected = new int[curSelected.length+1];

                                ListModel model = _instanceList.getModel();
                                Vector elements = new Vector(model.getSize()+1);
                                elements.add(result.getName());
                                newSelected[0] = 0;
                                int selIndex = 1;
                                for(int i=0;i<model.getSize();i++) {
                                    Object cur = model.getElementAt(i);
                                    elements.add(cur);
                                    for(int j=0;j<curSelected.length;j++) {
                                        if(curSelected[j].equals(cur)) {
                                            // Shifted by one because the new entry was inserted at
                                            // index 0.
                                            newSelected[selIndex] = i+1;
                                            selIndex++;
                                        }
                                    }
                                }
                                _instanceList.setListData(elements);
                                _instanceList.setSelectedIndices(newSelected);
                            } catch (Exception e) {
                                e.printStackTrace();
                                JOptionPane.showMessageDialog(_wizard.getDialog(),"Error saving new class", "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            });


            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            gc.weighty = 0.0;
            gc.gridwidth = 1;
            gc.gridy++;
            _customizeClassBox = new JCheckBox("Specify additional attributes for the selected class");
            _customizeClassBox.setEnabled(false);
            // Checking routes Next to the nested attribute page, unchecking routes it back to the
            // chain successor, and the wizard recomputes its buttons.
            _customizeClassBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange() == ItemEvent.SELECTED) {
                        _nextPanelID = _classPropsPanelID;
                    } else
                        _nextPanelID = _origNextPanelID;
                    _wizard.propertyChange(new PropertyChangeEvent(ClassPropertyPanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
            });
            mainPanel.add(_customizeClassBox,gc);


            setPanelComponent(mainPanel);
            setPanelDescriptorIdentifier(panelID);

        }

        public void aboutToDisplayPanel() {
            _label0.setText(getLabelText());
            checkIsCompleted();
        }
        private String getLabelText() {
            return getPropertyPanelText((String)getPanelDescriptorIdentifier());
        }

        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }
            // A complete choice keeps the property in its set and stores the restriction:
            // all-values unless "at least one value" was picked, over the selected classes or
            // instances, with a flag telling class from instance. An incomplete choice removes the
            // property outside template mode.
            String customClassName = null;
            if(isCompleted()) {
                if(!_propSet.containsComponent(_prop)) {
                    _propSet.addProperty(_prop);
                }
                String frequencyConstraint = "AllValuesFromRestriction";
                if(_hasClassBtn != null && _hasClassBtn.isSelected()) {
                    frequencyConstraint = "SomeValuesFromRestriction";
                }
                Vector classProperties = new Vector();
                if(_classBtn.isSelected()) {
                    classProperties = new Vector(Arrays.asList(_classList.getSelectedValues()));
                    // The first selected class names the nested attribute page; the class list
                    // allows single selection.
                    customClassName = (String) classProperties.firstElement();
                } else if(_instanceBtn.isSelected()) {
                    classProperties = new Vector(Arrays.asList(_instanceList.getSelectedValues()));
                }
                _prop.setSelectedProperty(_prop.getName(),frequencyConstraint,
                    _classBtn.isSelected(),false,classProperties);
            } else {
                if(!_templateMode && _propSet.containsComponent(_prop)) {
                    _propSet.removeProperty(_prop);
                }
            }
            // The nested page is rebuilt on each forward move to it, carrying over its earlier
            // selections, because the chosen class and so its attributes may have changed;
            // registering under the same ID replaces the old page.
            if(nextPanelId.equals(_classPropsPanelID)) {
                Hashtable state = null;
                if(_classPropsPanel != null) {
                    state = _classPropsPanel.getState();
                }
                _prop._classProps.initPropSet();
                _classPropsPanel = new ClassPropertiesPanel(_classPropsPanelID,
                    "",false,_origNextPanelID,(String)getPanelDescriptorIdentifier(),null,
                    _prop._classProps.getProperties());
                _classPropsPanel.setAttrLabelText("Select the attributes which the "+customClassName+" must have");
                if(state != null) {
                    _classPropsPanel.setState(state);
                }
                _wizard.registerWizardPanel(_classPropsPanelID,_classPropsPanel);
            }
        }

        /**
         * Within the skip-ahead walk an incomplete choice answers null so the walk stops here;
         * otherwise the successor is returned, skipped ahead when state was restored.
         */
        public Object getNextPanelDescriptor() {
            if(_inNRPLoop && !isCompleted()) {
                return null;
            } else {
                return getNextRequiredPanelID(_nextPanelID);
            }
        }

        /**
         * Complete means: in template mode, always; otherwise an all/at-least-one choice where
         * those buttons exist, a value mode, and at least one selected item in that mode's list.
         */
        public boolean isCompleted() {
            if(_templateMode)
                return true;
            if((_hasClassBtn != null && !_hasClassBtn.isSelected()) && !_toClassBtn.isSelected())
                return false;
            if(_classBtn.isSelected()) {
                if(_classList.getSelectedIndex() < 0)
                    return false;
            } else if(_instanceBtn.isSelected()) {
                if(_instanceList.getSelectedIndex() < 0)
                    return false;
            } else
                return false;
            return true;
        }
        /**
         * "Skip" warns that leaving removes the attribute; otherwise "Finish" or "Next" depending
         * on where skipping ahead lands.
         */
        public void checkIsCompleted() {
            if(isCompleted()) {

                if(FINISH == getNextRequiredPanelID(_nextPanelID)) {
                    _wizard.getModel().setNextFinishButtonText("Finish");
                } else {
                    _wizard.getModel().setNextFinishButtonText("Next");
                }
            } else {
                _wizard.getModel().setNextFinishButtonText("Skip");
            }

        }
        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }

        /**
         * Saves the selected class (with a root flag) or the checked instances joined by commas,
         * such as "a,b", plus the all/at-least-one choice. Functional properties, having no such
         * buttons, save TO_CLASS.
         */
        public Hashtable getState() {
            Hashtable result = new Hashtable();
            if(_classBtn.isSelected()) {
                String selectedClass = (String) _classList.getSelectedValue();
                if(selectedClass != null) {
                    result.put(CLASS_SELECTED,selectedClass);
                    if(_useNewClass.isSelected()) {
                        result.put(USE_CLASS_ROOT,"true");
                    }
                }
            } else if(_instanceBtn.isSelected()) {
                Object[] selectedItems  = _instanceList.getSelectedValues();
                if (selectedItems.length == 0) {
                    System.out.println("*No items were selected*");
                }
                else {
                    StringBuffer instanceSelected = new StringBuffer();
                    for(int i=0;i<selectedItems.length;i++) {
                        instanceSelected.append(selectedItems[i]);
                        if(i+1 < selectedItems.length)
                            instanceSelected.append(",");
                    }
                    result.put(INSTANCE_SELECTED,instanceSelected.toString());
                }
            }

            if(_toClassBtn == null || _toClassBtn.isSelected()) {
                result.put(TO_CLASS_OR_HAS_CLASS,TO_CLASS);
            } else if(_hasClassBtn.isSelected()) {
                result.put(TO_CLASS_OR_HAS_CLASS,HAS_CLASS);
            }
            return result;
        }

        public void setState(Map<String,String> state) {
            if(state.containsKey(CLASS_SELECTED)) {
                // Selecting the button first fires its listener, which loads the class list that
                // the next step selects from.
                _classBtn.setSelected(true);
                String selectedClass = state.get(CLASS_SELECTED);
                if(selectedClass != null) {
                    _classList.setSelectedValue(selectedClass,true);
                    // Outside template mode the saved class becomes the new root: the list is
                    // replaced by its subclasses and the mode buttons are disabled so the end user
                    // stays below it.
                    if(state.containsKey(USE_CLASS_ROOT)) {
                        _useNewClass.setSelected(true);
                        if(!_templateMode) {
                            try {
                                Set subclasses = _template._tunnelClient.getSubClassesOf(selectedClass);
                                Vector vector = new Vector(subclasses);
                                Collections.sort(vector,new JTPStringCollator());
                                _classList.setListData(vector);
                                _classBtn.setEnabled(false);
                                _instanceBtn.setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if(state.containsKey(INSTANCE_SELECTED)) {
                // Same ordering as for classes: the button listener loads the instance list before
                // names are looked up in it.
                _instanceBtn.setSelected(true);
                String selectedInstances = state.get(INSTANCE_SELECTED);
                if(selectedInstances != null) {
                    // Each saved name becomes its index in the loaded list; "b,c" against a list
                    // a, b, c gives indices 1 and 2.
                    StringTokenizer tokenizer = new StringTokenizer(selectedInstances,",");
                    int[] selectedIndices = new int[tokenizer.countTokens()];
                    ListModel uncheckedModel = _instanceList.getModel();
                    Vector uncheckedValues = new Vector(uncheckedModel.getSize());
                    for(int i=0;i<uncheckedModel.getSize();i++) {
                        uncheckedValues.add(uncheckedModel.getElementAt(i));
                    }
                    int j=0;
                    while(tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        selectedIndices[j] = uncheckedValues.indexOf(token);
                        j++;
                    }
                    _instanceList.setSelectedIndices(selectedIndices);
                }
            }

            // An unknown value clears both buttons.
            if(state.containsKey(TO_CLASS_OR_HAS_CLASS) && _toClassBtn != null) {
                String selectedClass = state.get(TO_CLASS_OR_HAS_CLASS);
                if(selectedClass.equals(TO_CLASS))
                    _toClassBtn.setSelected(true);
                else if(selectedClass.equals(HAS_CLASS))
                    _hasClassBtn.setSelected(true);
                else {
                    _toClassBtn.setSelected(false);
                    _hasClassBtn.setSelected(false);
                }
            }

        }

        /**
         * Supported here because ClassPropertiesPanel relinks attribute pages it reuses.
         */
        public void setPreviousPanelID(Object previousPanelID) {
            _previousPanelID = previousPanelID;
        }

        public void setNextPanelID(Object nextPanelID) {
            _nextPanelID = nextPanelID;
            _wizard.propertyChange(new PropertyChangeEvent(ClassPropertyPanel.this,
                    "currentPanelDescriptorProperty",null,null));
        }

    }

    /**
     * Picks a class (when bound to a class link) and the attributes that matter to the policy. On
     * a forward move it chains one attribute page per checked attribute, reusing pages that
     * already exist, and drops properties for unchecked attributes; an optional cardinality field
     * serves the history action page.
     */
    private class ClassPropertiesPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        public static final String CLASS = "urn:KAoS#CLASS";
        public static final String ATTRIBUTES = "urn:KAoS#ATTRIBUTES";
        public static final String CARDINALITY = "urn:KAoS#CARDINALITY";

        private Object _nextPanelID;
        private String _firstAttributePanelID;
        /**
         * Where the chain goes after the last attribute page; _nextPanelID is either this or the
         * first attribute page.
         */
        private Object _finalNextPanelID;
        private JComboBox _classBox;
        protected JCheckBoxList _propertyList;
        private JTextField _cardinalityFld;
        private JScrollPane _sp;
        private JTextArea _classLabel;
        protected HTComboBox _classLink;
        protected HTPropertySet _classProps;
        protected Object _previousPanelID;
        private String _id;
        protected JTextArea _attrLbl;


        public ClassPropertiesPanel(String id, String startPhrase, boolean includeCardinality, Object nextPanelID,
                Object previousPanelID, HTComboBox classLink, HTPropertySet classProps) {
            _id = id;
            _classLink = classLink;
            _classProps = classProps;
            _nextPanelID = nextPanelID;
            _finalNextPanelID = nextPanelID;
            _previousPanelID = previousPanelID;
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,5,10);
            _propertyList = new JCheckBoxList();
            _propertyList.setCheckboxRenderer(new CheckboxRenderer() {
                public JCheckBox getCheckBox(Object value) {
                    ActionPropertyDescription apd = (ActionPropertyDescription) value;
                    JCheckBox result =
                            new JCheckBox(KAoSPolicyBuilderUtil.
                                    getShortName(apd.getTargetRoleName()));
                    result.setToolTipText(apd.getTargetRoleName());
                    return result;
                }
            });
            // With nothing checked Next skips the attribute chain; otherwise it leads to the first
            // checked attribute's page, named this ID plus "_" plus the role name, for example
            // "STATE_PANEL_" followed by the role.
            _propertyList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if(e.getValueIsAdjusting()) {
                        return;
                    }
                    if(_propertyList.getSelectedValues().length == 0) {
                        _nextPanelID = _finalNextPanelID;
                    } else {
                        ActionPropertyDescription firstAttr =
                                (ActionPropertyDescription) _propertyList.getSelectedValues()[0];
                        _firstAttributePanelID = _id + "_"+firstAttr.getTargetRoleName();
                        _nextPanelID = _firstAttributePanelID;
                    }
                    _wizard.propertyChange(new PropertyChangeEvent(ClassPropertiesPanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
            });
            _classLabel = ClassBuilderUtils.getWrappingLabel();
            _classLabel.setFont(getBoldFontForComponent(_classLabel));
            if(_classLink != null) {
                gc.fill = GridBagConstraints.HORIZONTAL;
                gc.weightx = 1.0;
                mainPanel.add(_classLabel,gc);
                gc.fill = GridBagConstraints.NONE;
                gc.weightx = 0;
            }

            if(_classLink != null) {
                // The combo box mirrors the link's values; choosing one writes it back into the
                // link and then reloads the attribute list from _classProps.
                _classBox = new JComboBox(new Vector(_classLink.getValues()));
                _classBox.setLightWeightPopupEnabled(true);
                _classBox.setRenderer(new ActionCellRenderer());
                _classBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent evt) {
                        if(evt.getStateChange() == ItemEvent.SELECTED) {
                            _classLink.setSelectedItem(_classBox.getSelectedItem());
                            _propertyList.setListData(new Vector(_classProps.getTargets()));
                        }
                        _wizard.propertyChange(new PropertyChangeEvent(ClassPropertiesPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                });
                gc.gridy = 1;
                gc.insets = new Insets(0,10,3,10);
                mainPanel.add(_classBox,gc);
            } else {
                // Without a class link the attribute list is filled once here.
                _propertyList.setListData(new Vector(_classProps.getTargets()));
            }

            _attrLbl = ClassBuilderUtils.getWrappingLabel();
            _attrLbl.setText("Select the "+getAttrClassName()+" attributes which are relevant to this policy:");
            _attrLbl.setFont(getBoldFontForComponent(_attrLbl));
            gc.gridy = 2;
            gc.insets = new Insets(5,10,5,10);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(_attrLbl,gc);


            gc.gridy = 3;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.insets = new Insets(0,10,10,10);
            _sp = new JScrollPane(_propertyList);
            mainPanel.add(_sp,gc);


            if(includeCardinality) {
                gc.gridy++;
                gc.fill = GridBagConstraints.HORIZONTAL;
                gc.weightx = 1.0;
                gc.weighty = 0.0;
                _cardinalityFld = new JTextField();
                _cardinalityFld.setColumns(3);
                _cardinalityFld.setFont(getBoldFontForComponent(_cardinalityFld));
                // Each edit triggers a button refresh, which re-runs the cardinality check in
                // getNextPanelDescriptor.
                _cardinalityFld.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        _wizard.propertyChange(new PropertyChangeEvent(ClassPropertiesPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                    public void removeUpdate(DocumentEvent e) {
                        _wizard.propertyChange(new PropertyChangeEvent(ClassPropertiesPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                    public void changedUpdate(DocumentEvent e) {
                        _wizard.propertyChange(new PropertyChangeEvent(ClassPropertiesPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                });
                JPanel cardinalityPanel = new JPanel(new GridBagLayout());
                GridBagConstraints cardinalityGC = new GridBagConstraints();
                cardinalityGC.anchor = GridBagConstraints.WEST;
                cardinalityGC.gridx = 0;
                cardinalityPanel.add(new JLabel("Number of times the action must have occurred: "),cardinalityGC);
                cardinalityGC.gridx ++;
                cardinalityPanel.add(_cardinalityFld,cardinalityGC);
                cardinalityGC.gridx ++;
                cardinalityGC.fill = GridBagConstraints.HORIZONTAL;
                cardinalityGC.weightx = 1.0;
                cardinalityPanel.add(new JLabel(),cardinalityGC);
                mainPanel.add(cardinalityPanel,gc);
            }



            setPanelComponent(mainPanel);
            setPanelDescriptorIdentifier(id);
        }

        public void setAttrLabelText(String text) {
            _attrLbl.setText(text);
        }

        /**
         * Throws NumberFormatException for text that is not an integer, such as "" or "2x".
         */
        public int getCardinality() throws NumberFormatException {
            return Integer.valueOf(_cardinalityFld.getText()).intValue();
        }
        /**
         * Overridden by subclasses to name the kind of class in the attribute heading.
         */
        public String getAttrClassName() {
            return "class";
        }
        public String getLabelText() {
            return "Select the type of class:";
        }

        /**
         * The heading comes from getLabelText, which subclasses override and which can depend on
         * choices made after construction.
         */
        public void aboutToDisplayPanel() {
            _classLabel.setText(getLabelText());
        }

        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }
            // Existing non-role-value-map properties are indexed by name so checked attributes
            // reuse them; whatever remains afterwards belongs to unchecked attributes.
            Iterator it = _classProps.getHTProperties().iterator();
            Hashtable propHash = new Hashtable();
            while(it.hasNext()) {
                HTProperty curProp = (HTProperty) it.next();
                if(!curProp.isRoleValueMap())
                    propHash.put(curProp.getName(),curProp);
            }

            Object[] selAttrs = _propertyList.getSelectedValues();
            Object curID = _id;
            Object nextID = _firstAttributePanelID;
            // Walks the checked attributes in list order, pairing each page ID with the next. With
            // checks on A then B and chain end FINISH, A's page goes back to this page and on to
            // B's, and B's goes back to A's and on to FINISH. nextID starts at
            // _firstAttributePanelID, which the selection listener keeps in step with the first
            // check.
            for(int i=0;i<selAttrs.length;i++) {
                ActionPropertyDescription apd = (ActionPropertyDescription) selAttrs[i];
                HTProperty existing = (HTProperty) propHash.remove(apd.getTargetRoleName());

                // chain a panel for each selected attribute, reusing panels that already exist
                Object nextNextID = _finalNextPanelID;
                if(i+1 < selAttrs.length) {
                    ActionPropertyDescription apd2 =(ActionPropertyDescription) selAttrs[i+1];
                    nextNextID = _id+"_"+apd2.getTargetRoleName();
                }
                // A page already registered under this ID is only relinked, so the user's earlier
                // entries on it survive.
                WizardPanelDescriptor wpd = _wizard.getModel().getPanel(nextID);
                if(wpd != null) {
                    ((PolicyWizardPanel)wpd).setPreviousPanelID(curID);
                    ((PolicyWizardPanel)wpd).setNextPanelID(nextNextID);
                } else {
                    // A new attribute gets a fresh property in the set, targeted at the attribute
                    // description.
                    if(existing == null) {
                        existing = _classProps.addProperty();
                        existing.setTarget(apd);
                    }
                    // Datatype properties get the schema editor; others the class/instance editor.
                    if(apd.isDatatypeProperty()) {
                        wpd = new XMLSchemaPropertyPanel(nextID,nextNextID,curID,existing);
                    } else {
                        wpd = new ClassPropertyPanel(nextID,nextNextID,curID,existing);
                    }

                    _wizard.registerWizardPanel(wpd.getPanelDescriptorIdentifier(),wpd);
                }

                curID = nextID;
                nextID = nextNextID;
            }

            // Properties whose attributes are no longer checked are removed from the set.
            for(Iterator i=propHash.values().iterator(); i.hasNext();) {
                HTProperty prop = (HTProperty) i.next();
                _classProps.removeProperty(prop);
            }
        }

        /**
         * Template mode returns the successor directly. Otherwise a class box left at "Select..."
         * or with no selection (index -1) blocks Next, as does cardinality text that is not an
         * integer.
         */
        public Object getNextPanelDescriptor() {
            if(_templateMode)
                return _nextPanelID;
            if(_classBox != null && _classBox.getSelectedIndex() <= 0) {
                return null;
            }
            if(_cardinalityFld != null) {
                try {
                    Integer.valueOf(_cardinalityFld.getText());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return getNextRequiredPanelID(_nextPanelID);
        }
        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }

        /**
         * Saves the class name, whether the item is a String or an ActionClassDescription, the
         * checked attributes' role names joined by commas, and the trimmed cardinality if any.
         */
        public Hashtable getState() {
            Hashtable result = new Hashtable();
            if(_classBox != null && _classBox.getSelectedIndex() > 0) {
                Object selectedItem = _classBox.getSelectedItem();
                String selectedClass = null;
                if(selectedItem instanceof String) {
                    selectedClass = (String) selectedItem;
                } else if (selectedItem instanceof ActionClassDescription) {
                    selectedClass = ((ActionClassDescription)selectedItem).getActionClassName();
                }
                if(selectedClass != null) {
                    result.put(CLASS,selectedClass);
                }
            }

            Object[] selectedItems  = _propertyList.getSelectedValues();
            if(selectedItems.length > 0) {
                StringBuffer attrsSelected = new StringBuffer();
                for(int i=0;i<selectedItems.length;i++) {
                    ActionPropertyDescription cVal =
                            (ActionPropertyDescription) selectedItems[i];
                    attrsSelected.append(cVal.getTargetRoleName());
                    if(i+1 < selectedItems.length)
                        attrsSelected.append(",");
                }
                result.put(ATTRIBUTES,attrsSelected.toString());
            }
            if(_cardinalityFld != null) {
                String val = _cardinalityFld.getText().trim();
                if(val.length() > 0) {
                    result.put(CARDINALITY,val);
                }
            }
            return result;
        }

        /**
         * The class must be restored first: selecting it fires the item listener that reloads the
         * attribute list the next block selects from.
         */
        public void setState(Map<String,String> state) {
            if(state.containsKey(CLASS)) {
                // find the index of the state for this class and set the selected index
                String stateClass = state.get(CLASS);
                if(stateClass != null) {
                    // the first combo box entry is the "Select..." placeholder and is skipped
                    ComboBoxModel model = _classBox.getModel();
                    for(int i=1;i<model.getSize();i++) {
                        Object cur = model.getElementAt(i);
                        if(cur instanceof ActionClassDescription) {
                            if
                                    (((ActionClassDescription)cur).getActionClassName().equals(stateClass)) {
                                _classBox.setSelectedIndex(i);
                                break;
                            }
                        } else {
                            if(stateClass.equals(cur)) {
                                _classBox.setSelectedIndex(i);
                                break;
                            }
                        }
                    }
                }
            }

            if(state.containsKey(ATTRIBUTES)) {
                String selectedAttrs = state.get(ATTRIBUTES);
                // Saved role names become indices in the current list; selecting them fires the
                // selection listener, which points Next at the first checked attribute's page.
                StringTokenizer tokenizer = new StringTokenizer(selectedAttrs,",");
                int[] selectedIndices = new int[tokenizer.countTokens()];
                ListModel uncheckedModel = _propertyList.getModel();
                Vector uncheckedValues = new Vector(uncheckedModel.getSize());
                for(int i=0;i<uncheckedModel.getSize();i++) {
                    uncheckedValues.add(((
                        ActionPropertyDescription)
                            uncheckedModel.getElementAt(i)).
                        getTargetRoleName());
                }
                int j=0;
                while(tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    selectedIndices[j] = uncheckedValues.indexOf(token);
                    j++;
                }
                _propertyList.setSelectedIndices(selectedIndices);
            }

            if(state.containsKey(CARDINALITY)) {
                String selectedCardinality = state.get(CARDINALITY);
                if(selectedCardinality != null) {
                    _cardinalityFld.setText(selectedCardinality);
                }
            }
        }

        public void setPreviousPanelID(Object previousPanelID) {
            _previousPanelID = previousPanelID;
        }

        /**
         * Changes the chain end. While attributes are checked, Next keeps pointing at the first
         * attribute page and the new end takes effect when aboutToHidePanel rebuilds the chain.
         */
        public void setNextPanelID(Object nextPanelID) {
            _finalNextPanelID = nextPanelID;
            if(_propertyList.getSelectedValues().length == 0) {
                _nextPanelID = nextPanelID;
            }
        }
    }

    /**
     * The state condition page: an attribute chooser with no class box, registered under a fixed
     * ID.
     */
    private class StatePanel extends ClassPropertiesPanel {
        public static final String ID = "STATE_PANEL";

        public StatePanel(Object nextPanelID, Object previousPanelID) {
            super(ID,null,false,nextPanelID,previousPanelID,null,null);
        }

        public String getAttrClassName() {
            return "state";
        }
        public String getLabelText() {
            return "Select the type of state the system must have for the policy to apply:";
        }
    }

    /**
     * The history condition page: like the state page but with the cardinality field for how often
     * the action must have occurred.
     */
    private class HistoryActionPanel extends ClassPropertiesPanel {
        public static final String ID = "HISTORY_ACTION_PANEL";

        public HistoryActionPanel(Object nextPanelID, Object previousPanelID) {
            super(ID,null,true,nextPanelID,previousPanelID,null,null);
        }


        public String getAttrClassName() {
            return "history action";
        }
        public String getLabelText() {
            return "Select the type of action which must have occurred for this policy to apply:";
        }

        public void aboutToHidePanel(Object nextPanelId) {
            super.aboutToHidePanel(nextPanelId);
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }
        }

    }

    /**
     * The control and trigger action pages: a class box bound to the template's action link plus
     * the action's attributes, with headings that depend on the modality.
     */
    private class ActionPanel extends ClassPropertiesPanel {


        public ActionPanel(String id, boolean includeCardinality, Object nextPanelID,
                String previousPanelID, HTComboBox classLink, HTPropertySet classProps) {
            super(id,null,includeCardinality,nextPanelID,previousPanelID,classLink,classProps);
        }

        public String getAttrClassName() {
            return "action";
        }
        /**
         * With no modality yet only the opening phrase is shown. For example the control page
         * under a negative authorization reads "Select the type of action forbidden by this
         * policy:".
         */
        public String getLabelText() {
            String startPhrase = "Select the type of action ";
            String modality = (String)  _template._modalityLink.getSelectedItem();
            if(modality == null) {
                return startPhrase;
            }
            String phrase = "";
            if(getPanelDescriptorIdentifier().equals(CONTROL_ACTION_PANEL)) {
                if(modality.equals(PolicyConcepts.PosAuthorizationPolicy())) {
                    phrase = startPhrase+"authorized by this policy:";
                } else if(modality.equals(PolicyConcepts.NegAuthorizationPolicy())) {
                    phrase = startPhrase+"forbidden by this policy:";
                } else {
                    phrase = startPhrase+"obligated to be performed when the trigger occurs:";
                }
            } else {
                if(modality.equals(PolicyConcepts.PosObligationPolicy()))
                    phrase = startPhrase+"which will trigger the obligation:";
                else
                    phrase = startPhrase+"which will waive the obligation:";
            }
            return phrase;
        }

        /**
         * After the base class has built the attribute chain, an actor page directly before this
         * one that uses "same as trigger" contributes its object-equality map, installed as the
         * peer coordinator's role-value-map container. Template mode and an empty action skip
         * this.
         */
        public void aboutToHidePanel(Object nextPanelId) {
            super.aboutToHidePanel(nextPanelId);
            if(_templateMode)
                return;
            HTComboBox actionLink = _classLink;
            Object acd = actionLink.getSelectedItem();
            if(acd == null) {
                return;
            }

            WizardPanelDescriptor prevPanel =
                    _wizard.getModel().getPanel(_previousPanelID);
            if(prevPanel instanceof ActorPanel) {
                KAoSRoleValueMapImpl actor2AgentRVM = ((ActorPanel)prevPanel).getActorRVM();
                if(actor2AgentRVM != null) {
                    KAoSRoleValueMapContainer stateHistoryRVM = new KAoSRoleValueMapContainerImpl();
                    stateHistoryRVM.addMap(actor2AgentRVM);
                    _template._peerRVMCoordinator.setRVMContainer(stateHistoryRVM);
                }
            }
        }
    }


    /**
     * Attribute chooser for an actor class, built by ActorPanel over the subject link's class
     * property set.
     */
    private class ActorPropsPanel extends ClassPropertiesPanel {
        private String _actorClass;
        public ActorPropsPanel(String id, Object nextPanelID, String prevPanelID, HTClassPropertySet classProps) {
            super(id,"",false,nextPanelID,prevPanelID,null,classProps);
        }

        /**
         * Only rewrites the heading with the actor class's short name.
         */
        public void setActorClass(String actorClass) {
            _attrLbl.setText("Select the attributes which the "+KAoSPolicyBuilderUtil.getShortName(actorClass)+" must have:");
        }
    }

    /**
     * Chooses the actor as an individual or a class/role, or, for an obligation's control actor,
     * the same actor as the trigger. On a forward move the choice is written into the bound
     * ActorLink as a SubjectMsg, and a nested attribute page can follow for classes.
     */
    private class ActorPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        public static final String ACTOR_TYPE = "urn:KAoS#ACTOR_TYPE";
        public static final String ACTOR = "urn:KAoS#ACTOR";
        public static final String USE_CLASS_ROOT = "urn:KAoS#USE_CLASS_ROOT";
        public static final String CUSTOMIZE_CLASS = "urn:KAoS#CUSTOMIZE_CLASS";
        private Object _nextPanelID;
        private Object _previousPanelID;
        private JRadioButton _individualButton;
        private JRadioButton _actorClassButton;
        private JCheckBox _useClassCheckBox;
        private JList _individualList;
        private JList _actorClassList;
        private JScrollPane _sp;
        private JTextArea _actorLabel;
        private ActorLink _subjectLink;
        private JCheckBox _customizeClassBox;
        private ActorPropsPanel _actorPropsPanel;
        private String _actorPropsId;
        private Object _origNextPanelID;
        private final JCheckBox _sameAsTriggerBox;

        public ActorPanel(String id, Object nextPanelID, Object previousPanelID, ActorLink subjectLink) {
            _origNextPanelID = nextPanelID;
            _nextPanelID = nextPanelID;
            _previousPanelID = previousPanelID;

            _subjectLink = subjectLink;
            _actorPropsId = id+"_Props";

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            _actorLabel = ClassBuilderUtils.getWrappingLabel();
            _actorLabel.setFont(getBoldFontForComponent(_actorLabel));
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,5,10);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(_actorLabel,gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            _sameAsTriggerBox = new JCheckBox("Same actor as the trigger actor");
            // "Same actor" disables the other choices on the page; clearing it re-enables the
            // class options only when class mode is picked.
            _sameAsTriggerBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    boolean select = _sameAsTriggerBox.isSelected();
                    _individualButton.setEnabled(!select);
                    _actorClassButton.setEnabled(!select);
                    if(select) {
                        _useClassCheckBox.setEnabled(false);
                        _customizeClassBox.setEnabled(false);
                    } else {
                        _useClassCheckBox.setEnabled(_actorClassButton.isSelected());
                        _customizeClassBox.setEnabled(_actorClassButton.isSelected());
                    }
                    _sp.getViewport().getView().setEnabled(!select);
                }
            });
            // Hidden until the modality page declares an obligation.
            _sameAsTriggerBox.setVisible(false);
            gc.insets = new Insets(5,10,10,10);
            gc.gridy++;
            mainPanel.add(_sameAsTriggerBox,gc);


            _individualButton = new JRadioButton("Individual Actor");
            _individualButton.setEnabled(true);
            _individualButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange()==ItemEvent.SELECTED) {
                        _useClassCheckBox.setEnabled(false);
                        showIndividuals();
                    }
                }
            });
            _actorClassButton = new JRadioButton("Class / Role of Actors");
            _actorClassButton.setEnabled(true);
            _actorClassButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange()==ItemEvent.SELECTED) {
                        _useClassCheckBox.setEnabled(true);
                        showActorClasses();
                    }
                }
            });
            _useClassCheckBox = new JCheckBox("Use as new class root");
            _useClassCheckBox.setToolTipText("Only subclasses of the selected class will be shown to the user");
            ButtonGroup bg = new ButtonGroup();
            bg.add(_individualButton);
            bg.add(_actorClassButton);

            gc.gridy++;
            gc.insets = new Insets(0,20,3,0);
            mainPanel.add(_individualButton,gc);
            gc.gridy++;
            mainPanel.add(_actorClassButton,gc);
            // The class-root option appears only when authoring a template.
            if(_templateMode) {
                gc.gridx = 1;
                mainPanel.add(_useClassCheckBox,gc);
            }
            JLabel listLabel =
                    new JLabel("Select the actor:");
            listLabel.setFont(getBoldFontForComponent(listLabel));
            gc.insets = new Insets(2,10,5,10);
            gc.gridx = 0;
            gc.gridy++;
            gc.gridwidth = 2;
            gc.weightx = 1.0;
            mainPanel.add(listLabel,gc);
            _sp = new JScrollPane(new JList());
            gc.insets = new Insets(0,10,0,10);
            gc.gridy++;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            mainPanel.add(_sp,gc);
            _customizeClassBox = new JCheckBox("Specify additional attributes for this actor class");
            _customizeClassBox.setEnabled(false);
            // Checking routes Next to the actor attribute page, unchecking routes it back to the
            // original successor.
            _customizeClassBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange() == ItemEvent.SELECTED) {
                        _nextPanelID = _actorPropsId;
                    } else
                        _nextPanelID = _origNextPanelID;
                    _wizard.propertyChange(new PropertyChangeEvent(ActorPanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
            });
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weighty = 0.0;
            gc.gridy++;
            gc.insets = new Insets(0,10,10,10);
            mainPanel.add(_customizeClassBox,gc);

            setPanelComponent(mainPanel);
            setPanelDescriptorIdentifier(id);

        }
        /**
         * Called by the modality page: obligations show the box checked by default, authorizations
         * hide and clear it.
         */
        public void setIsControlActorForObligation(boolean isObligation) {
            this._sameAsTriggerBox.setVisible(isObligation);
            this._sameAsTriggerBox.setSelected(isObligation);
        }

        /**
         * For "same as trigger" with a trigger actor class, returns a map requiring the trigger's
         * performedBy and the control action's performedBy to be the same object; the paths start
         * with the category names the peer coordinator uses. Returns null otherwise, including for
         * an individual trigger actor.
         */
        public KAoSRoleValueMapImpl getActorRVM() {
            if(_sameAsTriggerBox.isSelected()) {
                SubjectMsg sm = 
                    _template._obligationContainer._actorLink.getSubject();
                if(!sm.getScope().equals("Actor Class")) {
                    return null;
                }
                Vector controlPath = new Vector(2);
                controlPath.add("Control");
                controlPath.add(ActionConcepts.performedBy());
                Vector triggerPath = new Vector(2);
                triggerPath.add("Trigger");
                triggerPath.add(ActionConcepts.performedBy());

                KAoSRoleValueMapImpl kaosRoleValueMap;
                try {
                    kaosRoleValueMap = new KAoSRoleValueMapImpl(triggerPath,controlPath,KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP);
                } catch (KAoSRoleValueMapImpl.IncorrectMapType e) {
                    e.printStackTrace();
                    return null;
                }
                return kaosRoleValueMap;
            }
            return null;
        }

        /**
         * The heading depends on which actor page this is and on the modality.
         */
        public void aboutToDisplayPanel() {
            String actorClassString = "Select the type of actor ";
            String modality = (String)  _template._modalityLink.getSelectedItem();
            if(getPanelDescriptorIdentifier().equals(CONTROL_ACTOR_PANEL)) {
                if(modality.equals(PolicyConcepts.PosAuthorizationPolicy())) {
                    actorClassString+="whose actions are authorized by this policy:";
                } else if(modality.equals(PolicyConcepts.NegAuthorizationPolicy())) {
                    actorClassString+="whose actions are forbidden by this policy:";
                } else {
                    actorClassString+="who is obligated to perform an action when the trigger occurs:";
                }
            } else if(getPanelDescriptorIdentifier().equals(TRIGGER_ACTOR_PANEL)) {
                if(modality.equals(PolicyConcepts.PosObligationPolicy()))
                    actorClassString+="whose actions will trigger the obligation:";
                else
                    actorClassString+="whose actions will waive the obligation:";
            } else if (getPanelDescriptorIdentifier().equals(HISTORY_ACTOR_PANEL)) {
                actorClassString+="who must have performed an action in order for this policy to apply:";
            }

            _actorLabel.setText(actorClassString);
        }

        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }
            // Builds the subject from the active choice: "same as trigger" reuses the trigger
            // link's subject, individuals get scope "Agent" and classes "Actor Class", the scopes
            // that getPropertyPanelText and getActorRVM test.
            SubjectMsg sm = null;
            if(_sameAsTriggerBox.isSelected()) {
                sm = _template._obligationContainer._actorLink.getSubject();
            } else if(_individualButton.isSelected()) {
                String objClass = (String) _individualList.getSelectedValue();
                sm = new SubjectMsg(objClass,objClass,"Agent");
            } else if(_actorClassButton.isSelected()) {
                String objClass = (String) _actorClassList.getSelectedValue();
                sm = new SubjectMsg(objClass,objClass,"Actor Class");
            }
            // The subject counts as changed when there was none before or its ID differs.
            boolean changed = !(_subjectLink.getSubject() != null &&
                    _subjectLink.getSubject().getId().equals(sm.getId()));
            _subjectLink.setSubject(sm);
            // The actor attribute page is rebuilt only when the subject changed or none exists
            // yet; the old page's selections are carried over, and the page leads to the original
            // successor.
            if(nextPanelId.equals(_actorPropsId)) {
                _subjectLink._classPropertiesContainer.initPropSet();
                if(changed || _actorPropsPanel == null) {
                    Hashtable state = null;
                    if(_actorPropsPanel != null) {
                        state = _actorPropsPanel.getState();
                    }
                    _actorPropsPanel = new ActorPropsPanel(_actorPropsId,_origNextPanelID,
                            (String)getPanelDescriptorIdentifier(),
                            _subjectLink._classPropertiesContainer.getProperties());
                    _actorPropsPanel.setActorClass(sm.getId());
                    if(state != null) {
                        _actorPropsPanel.setState(state);
                    }
                    _wizard.registerWizardPanel(_actorPropsId,_actorPropsPanel);
                }
            }
        }

        /**
         * Outside template mode Next needs a selection in the list of the chosen mode.
         */
        public Object getNextPanelDescriptor() {
            if(_templateMode)
                return _nextPanelID;
            if(_individualButton.isSelected() && _individualList.isSelectionEmpty())
                return null;
            else if (_actorClassButton.isSelected() && _actorClassList.isSelectionEmpty())
                return null;
            else
                return getNextRequiredPanelID(_nextPanelID);
        }
        /**
         * Loads the sorted individual actors once and shows them; individuals have no attribute
         * page.
         */
        private void showIndividuals() {
            if(_individualList == null) {
                try {
                    Vector vec = new Vector(_template._tunnelClient.getIndividualActors(ActorConcepts.Actor()));
                    Collections.sort(vec,new JTPStringCollator());
                    _individualList = new JList(vec);
                    _individualList.setCellRenderer(new JenaListCellRenderer());
                    ListSelectionListener lsl = new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent evt) {
                            if(evt.getValueIsAdjusting())
                                return;
                            JList source = (JList) evt.getSource();
                            if(source.getSelectedIndex() >= 0) {
                                _wizard.propertyChange(new PropertyChangeEvent(ActorPanel.this,
                                        "currentPanelDescriptorProperty",null,null));
                            }
                        }
                    };
                    _individualList.addListSelectionListener(lsl);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            _sp.getViewport().setView(_individualList);
            _customizeClassBox.setEnabled(false);
        }
        /**
         * Loads the sorted actor classes once and shows them; classes may get an attribute page.
         */
        private void showActorClasses() {
            if(_actorClassList == null) {
                try {
                    Vector vec = new Vector(_template._tunnelClient.getClassesOfActors(ActorConcepts.Actor()));
                    Collections.sort(vec,new JTPStringCollator());
                    _actorClassList = new JList(new Vector(vec));
                    _actorClassList.setCellRenderer(new JenaListCellRenderer());
                    ListSelectionListener lsl = new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent evt) {
                            if(evt.getValueIsAdjusting())
                                return;
                            JList source = (JList) evt.getSource();
                            if(source.getSelectedIndex() >= 0) {
                                _wizard.propertyChange(new PropertyChangeEvent(ActorPanel.this,
                                        "currentPanelDescriptorProperty",null,null));
                            }
                        }
                    };
                    _actorClassList.addListSelectionListener(lsl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            _sp.getViewport().setView(_actorClassList);
            _customizeClassBox.setEnabled(true);
        }

        /**
         * For obligations the path runs modality, trigger actor, trigger action, timing
         * constraint, control actor, so Back from the control actor returns to the constraint
         * page.
         */
        public Object getBackPanelDescriptor() {
            String modality = (String)  _template._modalityLink.getSelectedItem();
            if(modality != null && getPanelDescriptorIdentifier().equals(CONTROL_ACTOR_PANEL) &&
                    (modality.equals(PolicyConcepts.PosObligationPolicy()) ||
                    modality.equals(PolicyConcepts.NegObligationPolicy()))) {
                return OBLIGATION_CONSTRAINT_PANEL;
            }
            return _previousPanelID;
        }

        /**
         * Saves the mode token, the selected actor, and for classes the root and customize flags.
         */
        public Hashtable getState() {
            Hashtable result = new Hashtable();
            if(_sameAsTriggerBox.isSelected()) {
                result.put(ACTOR_TYPE,"SameAsTrigger");
            } else if(_individualButton.isSelected()) {
                result.put(ACTOR_TYPE,"IndividualActor");
                Object selObj = _individualList.getSelectedValue();
                if(selObj != null) {
                    result.put(ACTOR,selObj);
                }
            } else if(_actorClassButton.isSelected()) {
                result.put(ACTOR_TYPE,"ActorClass");
                Object selObj = _actorClassList.getSelectedValue();
                if(selObj != null) {
                    result.put(ACTOR,selObj);
                }
                if(_useClassCheckBox.isSelected()) {
                    result.put(USE_CLASS_ROOT,"true");
                }
                if(_customizeClassBox.isSelected()) {
                    result.put(CUSTOMIZE_CLASS,"true");
                }
            }
            return result;
        }

        /**
         * Selecting a mode button first fires its listener, which loads the list the saved actor
         * is then selected in. A saved class root outside template mode narrows the class list to
         * its subclasses and disables the mode buttons.
         */
        public void setState(Map<String,String> state) {
            if(state.containsKey(ACTOR_TYPE)) {
                String actorType = state.get(ACTOR_TYPE);
                if(actorType.equals("SameAsTrigger")) {
                    _sameAsTriggerBox.setSelected(true);
                } else if(actorType.equals("IndividualActor")) {
                    this._individualButton.setSelected(true);
                    if(state.containsKey(ACTOR)) {
                        Object selectedActor = state.get(ACTOR);
                        _individualList.setSelectedValue(selectedActor,true);
                    }
                } else if(actorType.equals("ActorClass")) {
                    _actorClassButton.setSelected(true);
                    if(state.containsKey(ACTOR)) {
                        String selectedActorClass = state.get(ACTOR);
                        _actorClassList.setSelectedValue(selectedActorClass,true);
                        if(state.containsKey(USE_CLASS_ROOT)) {
                            _useClassCheckBox.setSelected(true);
                            if(!_templateMode) {
                                try {
                                    Set subclasses = _template._tunnelClient.getSubClassesOf(selectedActorClass);
                                    Vector vector = new Vector(subclasses);
                                    Collections.sort(vector,new JTPStringCollator());
                                    _actorClassList.setListData(vector);
                                    _actorClassButton.setEnabled(false);
                                    _individualButton.setEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(state.containsKey(CUSTOMIZE_CLASS)) {
                            Boolean val = Boolean.parseBoolean(state.get(CUSTOMIZE_CLASS));
                            _customizeClassBox.setSelected(val.booleanValue());
                        }
                    }
                }
            }
        }

        public void setPreviousPanelID(Object previousPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setNextPanelID(Object nextPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * First policy page: the modality decides whether the path begins at the control actor
     * (authorizations) or the trigger actor (obligations). Until a button is chosen the successor
     * is null, so Next is unavailable.
     */
    private class ModalityPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        private JRadioButton _a_pos_button;
        private JRadioButton _a_neg_button;
        private JRadioButton _o_pos_button;
        private JRadioButton _o_neg_button;
        private static final String ID = MODALITY_PANEL;
        private Object _nextPanelID;
        private static final String MODALITY_KEY = "urn:KAoS#modality";
        private Object _prevPanelID;

        public ModalityPanel() {
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridy = 0;
            gc.gridx = 0;
            _a_pos_button = new JRadioButton("Policy authorizing an action");
            _a_neg_button = new JRadioButton("Policy forbidding an action");
            _o_pos_button = new JRadioButton("Policy obligating an action when a trigger action is performed");
            _o_neg_button = new JRadioButton("Policy waiving an obligation");
            // Each selection sets the successor and tells the wizard to recompute its buttons.
            _a_pos_button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange() ==ItemEvent.SELECTED) {
                        _nextPanelID = CONTROL_ACTOR_PANEL;
                        _wizard.propertyChange(new PropertyChangeEvent(ModalityPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                }
            });
            _a_neg_button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange() ==ItemEvent.SELECTED) {
                        _nextPanelID = CONTROL_ACTOR_PANEL;
                        _wizard.propertyChange(new PropertyChangeEvent(ModalityPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                }
            });
            _o_pos_button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange() ==ItemEvent.SELECTED) {
                        _nextPanelID = TRIGGER_ACTOR_PANEL;
                        _wizard.propertyChange(new PropertyChangeEvent(ModalityPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                }
            });
            _o_neg_button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if(evt.getStateChange() ==ItemEvent.SELECTED) {
                        _nextPanelID = TRIGGER_ACTOR_PANEL;
                        _wizard.propertyChange(new PropertyChangeEvent(ModalityPanel.this,
                                "currentPanelDescriptorProperty",null,null));
                    }
                }
            });
            ButtonGroup bg = new ButtonGroup();
            bg.add(_a_pos_button);
            bg.add(_a_neg_button);
            bg.add(_o_pos_button);
            bg.add(_o_neg_button);


            JLabel modalityLabel = new JLabel("Select the type of the new policy:");
            modalityLabel.setFont(getBoldFontForComponent(modalityLabel));
            gc.insets = new Insets(10,10,5,10);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(modalityLabel,gc);
            gc.gridy = 1;
            gc.insets = new Insets(0,20,3,10);
            mainPanel.add(_a_pos_button,gc);
            gc.gridy = 2;
            mainPanel.add(_a_neg_button,gc);
            gc.gridy = 3;
            mainPanel.add(_o_pos_button,gc);
            gc.gridy = 4;
            mainPanel.add(_o_neg_button,gc);

            JPanel main = new JPanel(new BorderLayout());
            main.add(mainPanel,BorderLayout.PAGE_START);
            setPanelComponent(main);

            setPanelDescriptorIdentifier(ID);
        }

        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }

            // Writes the modality URI, or null if nothing is selected, into the template and sets
            // up the control actor page's "same as trigger" box for obligations.
            String modality = null;
            int type = 0;
            boolean isObligation = false;
            if(_a_pos_button.isSelected()) {
                modality = PolicyConcepts.PosAuthorizationPolicy();
            } else if (_a_neg_button.isSelected()) {
                modality = PolicyConcepts.NegAuthorizationPolicy();
            } else if (_o_pos_button.isSelected()) {
                modality = PolicyConcepts.PosObligationPolicy();
                isObligation = true;
            } else if(_o_neg_button.isSelected()) {
                modality = PolicyConcepts.NegObligationPolicy();
                isObligation = true;
            }
            _template._modalityLink.setSelectedItem(modality);
            ((ActorPanel)_wizard.getModel().getPanel(CONTROL_ACTOR_PANEL)).setIsControlActorForObligation(isObligation);
        }

        public Object getNextPanelDescriptor() {
            return getNextRequiredPanelID(_nextPanelID);
        }
        public Object getBackPanelDescriptor() {
            return _prevPanelID;
        }
        /**
         * Saves a short name per modality; the names must match those setState compares.
         */
        public Hashtable getState() {
            Hashtable state = new Hashtable();
            String key = null;
            if(_a_pos_button.isSelected()) {
                key = "PosAuthorizationPolicy";
            } else if(_a_neg_button.isSelected()) {
                key = "NegAuthorizationPolicy";
            } else if(_o_pos_button.isSelected()) {
                key = "PosObligationPolicy";
            } else if(_o_neg_button.isSelected()) {
                key = "NegObligationPolicy";
            }

            state.put(MODALITY_KEY,key);
            return state;
        }

        /**
         * Absent or unknown values leave the selection; selecting a button fires its listener,
         * which sets the successor.
         */
        public void setState(Map<String,String> state) {
            String val =state.get(MODALITY_KEY);
            if(val == null) {
                return;
            }
            if(val.equals("PosAuthorizationPolicy"))
                _a_pos_button.setSelected(true);
            else if(val.equals("NegAuthorizationPolicy"))
                _a_neg_button.setSelected(true);
            else if(val.equals("PosObligationPolicy"))
                _o_pos_button.setSelected(true);
            else if(val.equals("NegObligationPolicy"))
                _o_neg_button.setSelected(true);
        }

        /**
         * Set by the wizard constructor in template mode so Back leads to the metadata page.
         */
        public void setPreviousPanelID(Object previousPanelID) {
            _prevPanelID = previousPanelID;
        }

        public void setNextPanelID(Object nextPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }


    /**
     * Read-only first page showing a template's description before the modality page; it has no
     * Back target.
     */
    private class DefinedPolicyTemplatePanel extends WizardPanelDescriptor {
        public static final String ID = "DEFINED_POLICY_TEMPLATE_PANEL";

        public JTextArea _descrArea;
        /**
         * "modality" is the value of MODALITY_PANEL.
         */
        private Object _nextPanelID = "modality";
        private Object _previousPanelID = null;

        public DefinedPolicyTemplatePanel(String description) {
            JPanel templatePanel = new JPanel();
            templatePanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            JLabel label1 = new JLabel("Template Description:");
            label1.setFont(new Font("Frame",Font.BOLD, 14));
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,10,10);
            gc.anchor = GridBagConstraints.NORTHWEST;
            templatePanel.add(label1,gc);

            _descrArea = ClassBuilderUtils.getWrappingLabel();
            _descrArea.setFont(getBoldFontForComponent(_descrArea));
            _descrArea.setEditable(false);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weighty = 0.1;
            gc.weightx = 1.0;
            gc.gridy++;
            templatePanel.add(_descrArea,gc);
            // An empty description shows a fixed message instead.
            if(description.equals(""))
                _descrArea.setText("No description for this template");
            else
                _descrArea.setText(description);

            JPanel mainPanel = new JPanel(new GridBagLayout());
            gc.gridy++;
            gc.fill = GridBagConstraints.BOTH;
            gc.anchor = GridBagConstraints.SOUTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            templatePanel.add(mainPanel);

            setPanelComponent(templatePanel);
            setPanelDescriptorIdentifier(ID);
        }
        public Object getNextPanelDescriptor() {
            return getNextRequiredPanelID(_nextPanelID);
        }
        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }
    }



    /**
     * Template metadata page: name, group, description and priority, where Next requires a
     * non-blank name. Every edit tells the wizard to recompute its buttons.
     */
    private class CreateTemplatePanel extends WizardPanelDescriptor {
        public static final String ID = "CREATE_TEMPLATE_PANEL";
        private JTextField _templateNameFld;
        private JTextArea _templateDescFld;
        private JSpinner _templatePriorityFld;
        private SpinnerNumberModel _model;
        private Object _nextPanelID = MODALITY_PANEL;
        private Object _previousPanelID = null;
        private JComboBox _templateGroupFld;

        public CreateTemplatePanel() {
            JPanel templatePanel = new JPanel();
            templatePanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
            JTextArea infoArea = ClassBuilderUtils.getWrappingLabel();
            infoArea.setText("To create a new policy template, proceed through the wizard as normal, but " +
                    "leave the selection empty for values that are to be filled in by the end user.");
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            gc.gridwidth = 2;
            gc.gridy = 0;
            templatePanel.add(infoArea,gc);
            gc.gridy = 1;
            gc.gridwidth = 1;
            gc.anchor = GridBagConstraints.EAST;
            JLabel label1 = new JLabel("Template name:");
            label1.setFont(getBoldFontForComponent(label1));
            _templateNameFld = new JTextField(25);
            _templateNameFld.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    _wizard.propertyChange(new PropertyChangeEvent(CreateTemplatePanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
                public void removeUpdate(DocumentEvent e) {
                    _wizard.propertyChange(new PropertyChangeEvent(CreateTemplatePanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
                public void changedUpdate(DocumentEvent e) {
                    _wizard.propertyChange(new PropertyChangeEvent(CreateTemplatePanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
            });
            JLabel label0 = new JLabel("Template group:");
            label0.setFont(getBoldFontForComponent(label0));
            // Existing groups are listed in sorted order; the box is editable so a new group can
            // be typed, and it starts blank.
            Vector groups = new Vector(_template._factory.getDefinedTemplateGroups());
            Collections.sort(groups);
            _templateGroupFld = new JComboBox(groups);
            _templateGroupFld.setEditable(true);
            _templateGroupFld.setSelectedItem("");
            gc.gridx = 0;
            gc.gridy ++;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            gc.weighty = 0.0;
            templatePanel.add(label1,gc);
            gc.gridx ++;
            gc.insets = new Insets(10,10,0,10);
            gc.anchor = GridBagConstraints.WEST;
            templatePanel.add(_templateNameFld,gc);
            gc.gridx = 0;
            gc.gridy ++;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            gc.anchor = GridBagConstraints.EAST;
            templatePanel.add(label0,gc);
            gc.gridx ++;
            gc.insets = new Insets(10,10,0,10);
            gc.anchor = GridBagConstraints.WEST;
            templatePanel.add(_templateGroupFld,gc);


            gc.gridy ++;
            JLabel label2 = new JLabel("Template Description:");
            label2.setFont(getBoldFontForComponent(label2));
            _templateDescFld = new JTextArea();
            _templateDescFld.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    _wizard.propertyChange(new PropertyChangeEvent(CreateTemplatePanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
                public void removeUpdate(DocumentEvent e) {
                    _wizard.propertyChange(new PropertyChangeEvent(CreateTemplatePanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
                public void changedUpdate(DocumentEvent e) {
                    _wizard.propertyChange(new PropertyChangeEvent(CreateTemplatePanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
            });
            _templateDescFld.setFont(new JLabel().getFont());
            _templateDescFld.setWrapStyleWord(true);
            _templateDescFld.setLineWrap(true);
            _templateDescFld.setRows(4);
            gc.gridx = 0;
            gc.gridy ++;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            gc.insets = new Insets(10,10,0,10);
            gc.anchor = GridBagConstraints.NORTHEAST;
            templatePanel.add(label2,gc);
            gc.anchor = GridBagConstraints.WEST;
            gc.gridx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            templatePanel.add(new JScrollPane(_templateDescFld),gc);

            JLabel label3 = new JLabel("Priority of the Policy:");
            label3.setFont(getBoldFontForComponent(label3));
            _templatePriorityFld = new JSpinner();
            Integer integer = new Integer(0);
            Integer start = new Integer(0);
            Integer step = new Integer(1);
            // Priority starts at 0, cannot go below 0, has no upper bound and steps by 1.
            _model = new SpinnerNumberModel(integer,start,null,step);
            _templatePriorityFld.setModel(_model);
            ((JSpinner.DefaultEditor)_templatePriorityFld.getEditor()).getTextField().setColumns(3);
            gc.gridy ++;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            gc.gridx = 0;
            gc.anchor = GridBagConstraints.EAST;
            templatePanel.add(label3,gc);
            gc.anchor = GridBagConstraints.WEST;
            gc.insets = new Insets(10,10,0,10);
            gc.gridx = 1;
            templatePanel.add(_templatePriorityFld,gc);
            gc.insets = new Insets(0,0,0,0);
            // A large row index places the pad panel below every other row, where its vertical
            // weight absorbs extra height.
            gc.gridy = 99;
            gc.fill = GridBagConstraints.VERTICAL;
            gc.weighty = 1.0;
            JPanel padPanel = new JPanel();
            padPanel.setOpaque(false);
            templatePanel.add(padPanel,gc);
            _model.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    _wizard.propertyChange(new PropertyChangeEvent(CreateTemplatePanel.this,
                            "currentPanelDescriptorProperty",null,null));
                }
            });

            setPanelComponent(templatePanel);
            setPanelDescriptorIdentifier(ID);
        }


        /**
         * Next stays unavailable while the name is blank; whitespace alone counts as blank.
         */
        public Object getNextPanelDescriptor() {
            if(_templateNameFld.getText().trim().length() == 0)
                return null;
            else
                return _nextPanelID;
        }
        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }

        public String getTemplateName() {
            return _templateNameFld.getText().trim();
        }

        public String getTemplateDescription() {
            return _templateDescFld.getText().trim();
        }

        public String getTemplateGroup() {
            // The box is editable, so the selected item can be text typed by the user.
            return (String) _templateGroupFld.getSelectedItem();
        }

        /**
         * Falls back to 0 if reading the number throws NumberFormatException.
         */
        public int getTemplatePriority() {
            try {
                return _model.getNumber().intValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String getTemplateCreator() {
            return "ANY";
        }
    }


    /**
     * Lists role-value-map rows in a hypertext editor. On a forward move each row's map is filed
     * by the action categories it joins: maps inside one category go to that action's property
     * set, maps across categories go to the peer coordinator together with the control actor's
     * "same as trigger" map.
     */
    private class NewRVMPanel extends WizardPanelDescriptor implements PolicyWizardPanel {
        public static final String ID = "NEW_RVM_PANEL";
        private Object _nextPanelID;
        private Object _previousPanelID;
        private HypertextContainer _container;

        public NewRVMPanel(Object nextPanelID, Object previousPanelID) {
            _nextPanelID = nextPanelID;
            _previousPanelID = previousPanelID;
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());

            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(10,10,0,10);
            JTextArea topArea0 = ClassBuilderUtils.getWrappingLabel();
            topArea0.setText("Role value maps allow you to specify relative constraints between action properties.");
            topArea0.setFont(getBoldFontForComponent(topArea0));
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            mainPanel.add(topArea0,gc);

            gc.fill = GridBagConstraints.BOTH;
            gc.weighty = 1.0;
            gc.gridy ++;
            HypertextEditor editor = new HypertextEditor();
            _container = new HypertextContainerImpl();
            editor.setHypertext(_container);
            mainPanel.add(new JScrollPane(editor),gc);

            JButton addButton = new JButton("Add RVM");
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Each click appends a row bound to the template's peer coordinator.
                    _container.addComponent(new FullRVMProperty(_template._peerRVMCoordinator));
                }
            });
            gc.gridy ++;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0;
            gc.weighty = 0.0;
            gc.insets = new Insets(10,10,10,10);
            mainPanel.add(addButton,gc);


            setPanelComponent(mainPanel);
            setPanelDescriptorIdentifier(ID);
        }

        public Object getNextPanelDescriptor() {
            return getNextRequiredPanelID(_nextPanelID);
        }
        public void aboutToHidePanel(Object nextPanelId) {
            if(!nextPanelId.equals(getNextPanelDescriptor())) {
                return;
            }
            KAoSRoleValueMapContainer mainContainer = new KAoSRoleValueMapContainerImpl();
            KAoSRoleValueMapContainer controlContainer = new KAoSRoleValueMapContainerImpl();
            KAoSRoleValueMapContainer triggerContainer = new KAoSRoleValueMapContainerImpl();
            KAoSRoleValueMapContainer historyContainer = new KAoSRoleValueMapContainerImpl();
            KAoSRoleValueMapContainer stateContainer = new KAoSRoleValueMapContainerImpl();
            for(int i=0;i<_container.getComponentCount();i++) {
                FullRVMProperty curProp = (FullRVMProperty) _container.getComponentAt(i);

                try {
                    KAoSRoleValueMapImpl curRVM = curProp.getRVM();
                    // maps within a single action are stored on that action, others on the peer coordinator
                    if(curRVM.getFirstPath().get(0).equals(curRVM.getSecondPath().get(0))) {
                        // For example first path Control, hasDestination and second path Control,
                        // hasSource become the sub-map hasDestination to hasSource in the control
                        // container, while Trigger, performedBy against Control, performedBy stays
                        // whole in the main container.
                        Vector firstPath = new Vector(curRVM.getFirstPath());
                        firstPath.remove(0);
                        Vector secondPath = new Vector(curRVM.getSecondPath());
                        secondPath.remove(0);
                        KAoSRoleValueMapImpl subMap = new KAoSRoleValueMapImpl(firstPath, secondPath, curRVM.getMapType());

                        if(curRVM.getFirstPath().get(0).equals("Control"))
                            controlContainer.addMap(subMap);
                        else if(curRVM.getFirstPath().get(0).equals("Trigger"))
                            triggerContainer.addMap(subMap);
                        else if(curRVM.getFirstPath().get(0).equals("History"))
                            historyContainer.addMap(subMap);
                        else if(curRVM.getFirstPath().get(0).equals("State"))
                            stateContainer.addMap(subMap);
                    } else {
                        mainContainer.addMap(curRVM);
                    }
                } catch (Exception e) {
                    // A row that cannot produce a map, such as one with no first action chosen, is
                    // reported and skipped.
                    e.printStackTrace();
                }
            }


            // Cross-category maps replace the peer coordinator's container only when there is at
            // least one; the control actor's equality map, if any, is added to them.
            if(!mainContainer.getAllMaps().isEmpty()) {
                ActorPanel controlPanel = (ActorPanel) _wizard.getModel().getPanel(CONTROL_ACTOR_PANEL);
                KAoSRoleValueMapImpl controlRVM = controlPanel.getActorRVM();
                if(controlRVM != null)
                    mainContainer.addMap(controlRVM);
                _template._peerRVMCoordinator.setRVMContainer(mainContainer);
            }

            if(!controlContainer.getAllMaps().isEmpty())
                _template._controlsProps.setRVMContainer(controlContainer);
            if(!triggerContainer.getAllMaps().isEmpty())
                _template._obligationContainer._triggerProps.setRVMContainer(triggerContainer);
            // History and state maps are stored only when the template's current condition
            // container is of the matching type.
            if(!historyContainer.getAllMaps().isEmpty() &&
                    (_template._conditionPanel.getConditionContainer() instanceof HistoryContainer))
                    ((HistoryContainer)_template._conditionPanel.getConditionContainer()).setRVMContainer(historyContainer);
            if(!stateContainer.getAllMaps().isEmpty() &&
                    (_template._conditionPanel.getConditionContainer() instanceof StateContainer))
                    ((StateContainer)_template._conditionPanel.getConditionContainer()).setRVMContainer(stateContainer);
        }
        public Object getBackPanelDescriptor() {
            return _previousPanelID;
        }

        /**
         * Joins with commas, for example Control, hasSource gives "Control,hasSource".
         */
        public String getStringForList(List elements) {
            StringBuffer result = new StringBuffer();
            for(Iterator i=elements.iterator();i.hasNext();) {
                result.append(i.next());
                if(i.hasNext()) {
                    result.append(",");
                }
            }
            return result.toString();
        }
        /**
         * Splits on commas; consecutive commas yield no empty elements.
         */
        public List getListForString(String elements) {
            StringTokenizer st = new StringTokenizer(elements,",");
            Vector result = new Vector(st.countTokens());
            while(st.hasMoreElements()) {
                result.add(st.nextElement());
            }
            return result;
        }

        /**
         * Rows are keyed rvm0, rvm1 and so on by position; a row whose map cannot be built is
         * skipped, which leaves a gap in the numbering.
         */
        public Hashtable getState() {
            Hashtable result = new Hashtable();
            String rvmRoot = "rvm";
            for(int i=0;i<_container.getComponentCount();i++) {
                String rvmPrefix = rvmRoot+i;
                try {
                    KAoSRoleValueMap curMap = ((FullRVMProperty)_container.getComponentAt(i)).getRVM();
                    result.put(rvmPrefix+"firstPath",getStringForList(curMap.getFirstPath()));
                    result.put(rvmPrefix+"secondPath",getStringForList(curMap.getSecondPath()));
                    result.put(rvmPrefix+"relation",curMap.getMapType());
                } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        /**
         * Reads rows rvm0, rvm1, ... skipping missing indices until every stored row is read.
         * Restored rows are appended to any rows already present.
         */
        public void setState(Map<String,String> state) {

            String rvmRoot = "rvm";
            int i=0;
            int remaining = 0;
            // Counts stored rows by their firstPath keys; the loop then scans indices upward until
            // that many rows are read, passing over gaps. For example keys rvm0 and rvm2 give a
            // count of 2: index 0 is read, 1 skipped, 2 read.
            for(String key : state.keySet()) {
                if(key.startsWith(rvmRoot) && key.endsWith("firstPath"))
                    remaining++;
            }
            while(remaining > 0) {
                String rvmPrefix = rvmRoot+i;

                String firstPath = state.get(rvmPrefix+"firstPath");
                if(firstPath == null) {
                    i++;
                    continue;
                }
                remaining--;
                String secondPath = state.get(rvmPrefix+"secondPath");
                String relation = state.get(rvmPrefix+"relation");
                try {
                    KAoSRoleValueMapImpl curMap =
                        new KAoSRoleValueMapImpl(getListForString(firstPath),
                            getListForString(secondPath),relation);
                    FullRVMProperty newProp = new FullRVMProperty(_template._peerRVMCoordinator);
                    newProp.setRVM(curMap);
                    _container.addComponent(newProp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }

        public void setPreviousPanelID(Object previousPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        public void setNextPanelID(Object nextPanelID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * One hypertext row: a combo box choosing the first action category, followed by a hasAction
     * property with role-value maps enabled that edits the map itself. Choosing "[Remove]" deletes
     * the row from its parent container.
     */
    private class FullRVMProperty extends HypertextContainerImpl {
        private HTProperty _prop;
        private HTComboBox _firstAction;

        public FullRVMProperty(HTPeerRVMCoordinator coordinator) {
            _firstAction = new HTComboBox(null);
            _firstAction.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    // Any choice other than "[Remove]" tells the property which action type the
                    // map starts from.
                    if(_firstAction.getSelectedItem() != null) {
                        if(_firstAction.getSelectedItem().equals("[Remove]")) {

                            if(getParent() != null)
                                getParent().removeComponent(FullRVMProperty.this);
                        } else
                            _prop.setActionTypeForRVMProperty((String)_firstAction.getSelectedItem());
                    }
                }
            });
            _firstAction.setSuffix(" action: ");
            addComponent(_firstAction);
            _prop = new HTProperty(_template._tunnelClient,PolicyConcepts.hasAction());
            _prop.setPeerRVMCoordinator(coordinator);
            _prop.setRVMEnabled(true);
            _prop.setSuffix("<br><br>");
            addComponent(_prop);
            // Choices are the categories in the coordinator's action type table plus the
            // "[Remove]" entry.
            Vector values = new Vector(coordinator.getActionTypeTable().keySet());

            values.add("[Remove]");
            _firstAction.setValues(values);
        }
        /**
         * Throws until a category is chosen; otherwise the property builds the map.
         */
        public KAoSRoleValueMapImpl getRVM() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted {
            if(_firstAction.getSelectedItem() == null)
                throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted("Please select the first action");
            return _prop.getRoleValueMap();
        }
        public void setRVM(KAoSRoleValueMap rvm) {
            // The category is selected first so its listener sets the action type before the map
            // is applied.
            _firstAction.setSelectedItem(rvm.getFirstPath().get(0));
            _prop.setRoleValueMap(rvm);
        }
    }

}
