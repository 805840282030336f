/*
 * Holds an editable policy template made of an ordered list of template components and a list of
 * subtemplates, and turns them into policies. Every component that is a TemplateComponentReference
 * is passed to each subtemplate, and each add or remove is then reported to the registered
 * listeners. getResult asks each subtemplate for its policies and groups them into a policy set
 * when there is more than one. Subtemplates are transient and are saved as per-name state tables
 * that initialize rebuilds through the factory. initialize must run before getResult, editPolicy
 * or getDisplayComponent, because it builds the panel they use.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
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
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateResult;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder;

/*
 *  An EditablePolicyTemplate generates new policies based on the current
 *  value of the template's fields.  An EditablePolicyTemplate maintains a
 *  list of EditablePolicyTemplateListeners so that they can be automatically
 *  informed when changes are made to the editable policy template.
 */
public class EditablePolicyTemplate
  extends PolicyTemplate
  implements Serializable, Cloneable
{
  /*
   *  Implement {@link java.lang.Cloneable}
   */
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies fields by reference, so the component list is rebuilt from per-component
    // clones, and the copy can be edited without changing the original's components.
    EditablePolicyTemplate t = (EditablePolicyTemplate) super.clone();
    ArrayList newComps = new ArrayList(_templateComponents.size());
    for (Iterator compIter = _templateComponents.iterator(); compIter.hasNext();) {
      TemplateComponent origComp = (TemplateComponent) compIter.next();
      newComps.add(origComp.clone());
    }
    // _subtemplateStates, _panel, _defaultSelections and _editingPolicySetId still refer to the
    // same objects as in the original after super.clone.
    t._templateComponents = newComps;
    // Give the new template a unique identifier.
    t._instanceId = UniqueIdentifier.GenerateUID();
    // The clone starts with no subtemplates and no listeners, so changes to it notify no one that
    // watches the original.
    t._subtemplates = new ArrayList();
    t._listeners = new ArrayList();
    return t;
  }

  /*
   *  Add an EditablePolicyTemplateListener to the list of Listeners.
   */
  public void addListener(EditablePolicyTemplateListener l) {
    // No duplicate check: a listener added twice sits in the list twice and receives every
    // notification twice, and removeListener drops only one of those entries.
    _listeners.add(l);
  }

  /*
   *  Remove an EditablePolicyTemplateListener from the list of Listeners.
   */
  public void removeListener(EditablePolicyTemplateListener l) {
    _listeners.remove(l);
  }

  /*
   *  This method informs the EditablePolicyTemplate that there has been a
   *  change in the template's name.
   */
  public void setName(String n) {
    // Listeners are called in registration order, on the caller's thread, after the field has been
    // updated.
    _name = n;

    // Inform Listeners that there has been a change in NAME

    for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
      ((EditablePolicyTemplateListener) iter.next()).changeInName(n);
    }
  }

  /*
   *  This method informs the EditablePolicyTemplate that there has been a
   *  change in the template's description.
   */
  public void setDescription(String d) {
    _description = d;

    // Inform Listeners that there has been a change in DESCRIPTION

    for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
      ((EditablePolicyTemplateListener) iter.next()).changeInDescription(d);
    }
  }

  /*
   *  Add a Subtemplate to the EditablePolicyTemplate.
   */
  public void addSubtemplate(PolicyTemplate subtemplate) {
    // The subtemplate is stored before the references are passed to it, so it receives every
    // existing TemplateComponentReference in component order. Listeners are told last, when the
    // subtemplate is already wired.
    _subtemplates.add(subtemplate);

    // Transfer TCRs to the newly added Subtemplate.

    for (Iterator iter = _templateComponents.iterator(); iter.hasNext();) {
      TemplateComponent tc = (TemplateComponent) iter.next();
      if (tc instanceof TemplateComponentReference) {
	subtemplate.addTemplateComponentReference((TemplateComponentReference) tc);
      }
    }

    // Inform Listeners that a Subtemplate has been added

    for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
      ((EditablePolicyTemplateListener) iter.next()).changeAddedSubtemplate(subtemplate);
    }
  }

  /*
   *  Remove a Subtemplate from the EditablePolicyTemplate.
   */
  public void removeSubtemplate(PolicyTemplate subtemplate) {
    // List.remove drops only the first equal entry. The bindings that tie each reference to this
    // subtemplate are then removed.
    _subtemplates.remove(subtemplate);

    // Remove subtemplate from each TCR...

    for (Iterator iter = _templateComponents.iterator(); iter.hasNext();) {
      TemplateComponent tc = (TemplateComponent) iter.next();
      if (tc instanceof TemplateComponentReference) {
	TemplateComponentReference tcr = (TemplateComponentReference) tc;
	// The loop runs over a copy of the bindings so that removeBinding can change the reference's
	// own list while the loop is running.
	for (Iterator bindIter = new ArrayList(tcr.getBindings()).iterator(); bindIter.hasNext();) {
	  TemplateComponentBinding binding = (TemplateComponentBinding) bindIter.next();
	  // Identity comparison: only bindings to this exact subtemplate object are removed, not
	  // bindings to an equal one.
	  if (binding.getTemplate() == subtemplate)
	    tcr.removeBinding(binding);
	}
      }
    }

    // Inform Listeners that a Subtemplate has been removed

    for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
      ((EditablePolicyTemplateListener) iter.next()).changeRemovedSubtemplate(subtemplate);
    }
  }

  /*
   *  Records the state of each subtemplate, keyed by the subtemplate's name,
   *  so that it is kept with the template.
   */
  public void saveSubtemplateState()
    throws KAoSPolicyBuilder.PolicyBuildingNotCompleted,
           TemplateBuildingNotCompleted
  {
    // Clearing first stops repeated saves from piling up. If a subtemplate's getTemplateState
    // throws, the list keeps only the entries saved before it.
    _subtemplateStates.clear();
    for (Iterator iter = _subtemplates.iterator(); iter.hasNext();) {
      PolicyTemplate st = (PolicyTemplate) iter.next();
      // Each table holds exactly one entry, subtemplate name to state, and the list keeps
      // subtemplate order so initialize can rebuild the subtemplates in the same order.
      Hashtable stateTable = new Hashtable(1);
      stateTable.put(st.getName(), st.getTemplateState());
      _subtemplateStates.add(stateTable);
    }
  }

  /*
   *  Add a TemplateComponent to the EditablePolicyTemplate.
   */
  public void addTemplateComponent(TemplateComponent tc) {
    // Appends at the end. If the component is a reference, every current subtemplate receives it
    // before the listeners are told.
    _templateComponents.add(tc);

    // Add TCR to subtemplates...

    if (tc instanceof TemplateComponentReference)
      for (Iterator iter = _subtemplates.iterator(); iter.hasNext();)
	((PolicyTemplate) iter.next()).addTemplateComponentReference((TemplateComponentReference) tc);

    // Inform Listeners about addition of a TemplateComponent

    for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
      ((EditablePolicyTemplateListener) iter.next()).changeAddedTemplateComponent(tc);
    }      
  }

  /*
   *  Add a TemplateComponent to the EditablePolicyTemplate and indicate the
   *  desired position of the TemplateComponent in the list of TemplateComponents.
   */
  public void addTemplateComponent(int pos, TemplateComponent tc) {
    // ArrayList.add(pos, ...) throws IndexOutOfBoundsException when pos is below 0 or above the
    // size, before any subtemplate or listener is touched.
    _templateComponents.add(pos, tc);

    // Add TCR to subtemplates...

    if (tc instanceof TemplateComponentReference)
      for (Iterator iter = _subtemplates.iterator(); iter.hasNext();)
	((PolicyTemplate) iter.next()).addTemplateComponentReference((TemplateComponentReference) tc);

    // Inform Listeners about addition of a TemplateComponent

    for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
      ((EditablePolicyTemplateListener) iter.next()).changeAddedTemplateComponent(pos, tc);
    }      
  }

  /*
   *  Remove a TemplateComponent from the EditablePolicyTemplate.
   */
  public void removeTemplateComponent(TemplateComponent tc) {
    // Subtemplates are still asked to remove the reference even when it was not in this template's
    // list.
    _templateComponents.remove(tc);

    // Remove TCR from subtemplates...

    if (tc instanceof TemplateComponentReference)
      for (Iterator iter = _subtemplates.iterator(); iter.hasNext();)
	((PolicyTemplate) iter.next()).removeTemplateComponentReference((TemplateComponentReference) tc);

    // Inform Listeners about removal of a TemplateComponent

    for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
      ((EditablePolicyTemplateListener) iter.next()).changeRemovedTemplateComponent(tc);
    }      
  }

  /**
   * Returns the live list, so changes made through it bypass reference propagation and listener
   * notification.
   */
  public List getSubtemplates() {
    return _subtemplates;
  }

  /**
   * Also the live list: State and the panel read it directly, and its order decides how saved
   * states line up.
   */
  public List getTemplateComponents() {
    return _templateComponents;
  }

  /*
   *  Initialize the template.
   */
  public void initialize(TunnelClient tunnelClient, Hashtable entityTypeCache, PolicyTemplateFactory f)
    throws Exception
  {
    if (_subtemplates == null) {
      // Transient fields are null after deserialization.
      _subtemplates = new ArrayList();
    }
    // Transient like _subtemplates, so it is null again after deserialization.
    if (_listeners == null) {
      _listeners = new ArrayList();
    }
    // Subtemplates are rebuilt only when none exist yet but saved states do, which is the case
    // after deserialization of a template that had run saveSubtemplateState.
    if (_subtemplates.isEmpty() && !_subtemplateStates.isEmpty()) {
      // Gathers the references in component order. This one Vector is then shared by every rebuilt
      // subtemplate.
      Vector tcrs = new Vector();
      for (Iterator iter = _templateComponents.iterator(); iter.hasNext();) {
	TemplateComponent tc = (TemplateComponent) iter.next();
	if (tc instanceof TemplateComponentReference) {
	  tcrs.add(tc);
	}
      }

      for (Iterator iter = _subtemplateStates.iterator(); iter.hasNext();) {
	Hashtable stateTable = (Hashtable) iter.next();
	// The first key is the only key, since saveSubtemplateState writes exactly one name per table.
	String subtemplateName = (String) stateTable.keySet().iterator().next();
	// The subtemplate is initialized first, then given the references, and only then its saved
	// state, so that the state is applied to components that already have their references.
	PolicyTemplate subtemplate = f.newPolicyTemplate(subtemplateName);
	subtemplate.initialize(tunnelClient, entityTypeCache, f);
	subtemplate.setTemplateComponentReferences(tcrs);
	subtemplate.setTemplateState(stateTable.get(subtemplateName));
	_subtemplates.add(subtemplate);
      }
    }

    // Defaults are captured after the subtemplates are restored, so createPolicy later resets the
    // components to the selections held at this moment.
    collectDefaultSelections();
    // The panel chooses its label from the number of subtemplates, so it is built after they are
    // rebuilt.
    _panel = new PanelForEditablePolicyTemplate(this);
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return _description;
  }

  public String getTemplateCreator() {
    return "Creator";
  }

  public PolicyTemplateResult getResult()
    throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
  {
    // The panel trims the name but not the description, so a name made only of spaces is rejected
    // as empty.
    String name       = _panel.getName();
    String desc       = _panel.getDescription();
    if (name.length() == 0) {
      throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted("Please enter a name for the policy");
    }

    // Every reference must have at least one selected value. The first empty one in component
    // order is named in the error.
    for (Iterator iter = _templateComponents.iterator(); iter.hasNext(); ) {
      Object next = iter.next();
      if (next instanceof TemplateComponentReference) {
	TemplateComponentReference tcr = (TemplateComponentReference) next;
	if (tcr.getSelectedValues().isEmpty()) {
	  throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted("Please select a value for " + tcr.getLabel());
	}
      }
    }

    PolicySetMsg psm = null;
    
    // When editing an existing policy set, its id is kept. Otherwise a fresh id is made, and it is
    // used only if several policies result.
    String policySetId = _editingPolicySetId;
    if (policySetId == null) {
      policySetId = "urn:KAoSInstance#" + UniqueIdentifier.GenerateUID();
    }

    Vector policies = new Vector();
    // Policies are gathered in subtemplate order, and each is marked with this template's stored
    // name, not the name typed in the panel.
    for (Iterator iter = _subtemplates.iterator(); iter.hasNext();) {
      PolicyTemplate st = (PolicyTemplate) iter.next();
      PolicyTemplateResult result = st.getResult();
      for (Iterator policyIter = result._policies.iterator(); policyIter.hasNext();) {
	PolicyMsg pm = (PolicyMsg) policyIter.next();
	pm.setUsedPolicyTemplate(getName());
      }
      policies.addAll(result._policies);
    }

    // A single policy takes the name and description directly; several
    // policies are grouped into a policy set.

    if (policies.isEmpty()) {
      // Reached when there are no subtemplates, or when every subtemplate returned an empty policy
      // list.
      throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted("Error: no policies were generated");
    } else if (policies.size() == 1) {
	// With exactly one policy no set is made: psm stays null and the policy takes the panel's name
	// and description.
	PolicyMsg pm = (PolicyMsg) policies.firstElement();
	pm.setName(name);
	pm.setDescription(desc);
    } else {
      // With several policies, each one gets the same one-element list holding the set id, and the
      // set lists the policy ids in gathering order. For example, two subtemplates giving two and
      // one policies produce a set of three ids.
      Vector polSetPolicy = new Vector(1);
      polSetPolicy.add(policySetId);
      Vector policyIDs = new Vector();
      for (Iterator iter = policies.iterator(); iter.hasNext();) {
	PolicyMsg pm = (PolicyMsg) iter.next();
	pm.setIncludedInPolicySets(polSetPolicy);
	policyIDs.add(pm.getId());
      }
      psm = new PolicySetMsg(policySetId, name, desc);
      psm.setPoliciesIDs(policyIDs);
    }

    // psm is null unless two or more policies were produced.
    return new PolicyTemplateResult(psm, policies);
  }

  public Component getDisplayComponent() {
    return _panel;
  }

  public void createPolicy(SubjectMsg subject)
    throws Exception
  {
    // Resets the components to the selections captured in initialize. Each subtemplate then starts
    // a new policy with a null subject, since the subject passed in is not used here.
    useDefaultSelections();
    for (Iterator iter = _subtemplates.iterator(); iter.hasNext();) {
      PolicyTemplate st = (PolicyTemplate) iter.next();
      st.createPolicy(null);
    }
    if (_panel != null) {
      _panel.setName("");
      _panel.setDescription("");
    }
    // Dropping the id makes the next getResult generate a new policy set id rather than reuse the
    // one being edited.
    _editingPolicySetId = null;
  }

  private void collectDefaultSelections() {
    _defaultSelections = stateOnlySelections(this);
  }

  private void useDefaultSelections() {
    // Null until initialize has run, in which case the current selections are left as they are.
    if (_defaultSelections == null) return;
    // This forces the selections into the current template components:
    _defaultSelections.restore(this);
  }

  public void editPolicy(PolicyTemplateResult result)
    throws Exception
  {
    // Subtemplates load the result first. The name, description and reference selections are then
    // taken from it.
    for (Iterator iter = _subtemplates.iterator(); iter.hasNext();) {
      PolicyTemplate st = (PolicyTemplate) iter.next();
      st.editPolicy(result);
    }

    // A policy set is present only for multi-policy results. Its id is kept so that getResult
    // reuses it.
    if (result._optionalPolicySet != null) {
      PolicySetMsg psm = result._optionalPolicySet;
      _editingPolicySetId = psm.getId();
      _panel.setName(psm.getName());
      _panel.setDescription(psm.getDescription());
    } else {
      _editingPolicySetId = null;
      // Without a set, the first policy supplies the name and description; an empty policy list
      // makes get(0) throw.
      PolicyMsg pm = (PolicyMsg) result._policies.get(0);
      _panel.setName(pm.getName());
      _panel.setDescription(pm.getDescription());
    }

    // Update TCRs...
    for (Iterator iter = _templateComponents.iterator(); iter.hasNext(); ) {
      TemplateComponent tc = (TemplateComponent) iter.next();
      // Each referenceable component pushes its current selection into the references it feeds.
      if (tc instanceof ReferenceableTemplateComponent) {
	ReferenceableTemplateComponent rtc = (ReferenceableTemplateComponent) tc;
	rtc.setSelectedValuesForAllTCRs();
      }
    }
  }

  /**
   * Every referenceable component is given the reference; static components are skipped.
   */
  public void addTemplateComponentReference(TemplateComponentReference tcr) {
    for (Iterator iter = _templateComponents.iterator(); iter.hasNext();) {
      TemplateComponent tc = (TemplateComponent) iter.next();
      if (tc instanceof ReferenceableTemplateComponent) {
	((ReferenceableTemplateComponent) tc).addTemplateComponentReference(tcr);
      }
    }
  }

  public void removeTemplateComponentReference(TemplateComponentReference tcr) {
    // The bindings from the reference to this template are cleared before the components drop the
    // reference.
    removeBindingsFrom(tcr);
    for (Iterator iter = _templateComponents.iterator(); iter.hasNext();) {
      TemplateComponent tc = (TemplateComponent) iter.next();
      if (tc instanceof ReferenceableTemplateComponent) {
	((ReferenceableTemplateComponent) tc).removeTemplateComponentReference(tcr);
      }
    }
  }

  public void setTemplateComponentReferences(List components) {
    for (Iterator iter = _templateComponents.iterator(); iter.hasNext();) {
      TemplateComponent tc = (TemplateComponent) iter.next();
      if (tc instanceof ReferenceableTemplateComponent) {
	((ReferenceableTemplateComponent) tc).setTemplateComponentReferences(components, this);
      }
    }
  }

  public void removeBindingsFrom(TemplateComponentReference tcr) {
    // Runs over a copy so removeBinding can change the reference's bindings during the loop. Only
    // bindings whose template is this object (identity) are removed.
    for (Iterator bindIter = new ArrayList(tcr.getBindings()).iterator(); bindIter.hasNext(); ) {
      TemplateComponentBinding tcb = (TemplateComponentBinding) bindIter.next();
      if (tcb.getTemplate() == this)
	tcr.removeBinding(tcb);
    }
  }

  public Object getTemplateState()
    throws TemplateBuildingNotCompleted
  {
    // The one-argument constructor includes bindings. The state is checked against this template
    // and throwIfNotCompleted is called before the state is returned.
    State result = new State(this);
    result.validateAgainst(this).throwIfNotCompleted();
    return result;
  }

  public void setTemplateState(Object state) {
    // Accepts only State objects, such as those from getTemplateState; anything else makes the
    // cast throw ClassCastException.
    State state2 = (State) state;
    state2.restore(this);
  }

  /*
   *  Capture the state for all ReferenceableTemplateComponents (basically
   *  everything except the static TemplateComponents).
   *  Does not include "bindings".
   */
  public static State stateOnlySelections(EditablePolicyTemplate f) {
    return new State(f, false);
  }

  /*
   *  Capture the state for all ReferenceableTemplateComponents (basically
   *  everything except the static TemplateComponents).
   *  Includes "bindings".
   */
  public static State stateBothSelectionsAndBindings(EditablePolicyTemplate f) {
    return new State(f, true);
  }

  /**
   * Stores the component states by position only, with no keys, so restore depends on the template
   * having the same references in the same order.
   */
  static class State {
    private List _referenceableTemplateComponentStates = new ArrayList();

    public State(EditablePolicyTemplate p) {
      this(p, true);
    }

    public State(EditablePolicyTemplate p, boolean getBindingsToo) {
      // Only components that are TemplateComponentReference are captured, and each is then cast to
      // ReferenceableTemplateComponent.
      for (Iterator iter = p._templateComponents.iterator(); iter.hasNext();) {
	TemplateComponent tc = (TemplateComponent) iter.next();
	if (tc instanceof TemplateComponentReference) {
	  ReferenceableTemplateComponent rtc = (ReferenceableTemplateComponent) tc;
	  _referenceableTemplateComponentStates.add(rtc.getState(getBindingsToo));
	}
      }
    }

    /**
     * The n-th reference in p receives the n-th saved state. Extra saved states are ignored, and
     * too few make iter2.next throw NoSuchElementException.
     */
    public void restore(EditablePolicyTemplate p) {
      Iterator iter2 = _referenceableTemplateComponentStates.iterator();
      for (Iterator iter = p._templateComponents.iterator(); iter.hasNext();) {
	TemplateComponent tc = (TemplateComponent) iter.next();
	if (tc instanceof TemplateComponentReference) {
	  ReferenceableTemplateComponent rtc = (ReferenceableTemplateComponent) tc;
	  rtc.setState(iter2.next());
	}
      }
    }

    public TemplateBuildingNotCompleted validateAgainst(EditablePolicyTemplate p) {
      // Checking is passed to ReferenceableTemplateComponent.validate with the saved states and
      // p's components.
      return ReferenceableTemplateComponent.validate(_referenceableTemplateComponentStates,
			       p._templateComponents.iterator());
    }
  }

  /**
   * Lays out name and description fields at the top and each component's own display component
   * below them.
   */
  static class PanelForEditablePolicyTemplate
    extends JPanel
  {
    private EditablePolicyTemplate _template;

    private JTextField _nameFld;
    private JTextArea _descriptionArea;

    public PanelForEditablePolicyTemplate(EditablePolicyTemplate et) {
      _template = et;

      JLabel nameFldLabel;
      // More than one subtemplate means getResult will build a policy set, so the label says so.
      if (_template._subtemplates.size() > 1)
	nameFldLabel = new JLabel("Policy Set Name:");
      else
	nameFldLabel = new JLabel("Policy Name:");
      _nameFld = new JTextField();
      JLabel descFldLabel = new JLabel("Description:");
      _descriptionArea = new JTextArea();
      _descriptionArea.setLineWrap(true);
      JScrollPane descriptionPane = new JScrollPane(_descriptionArea);

      JPanel innerPanel = new JPanel();
      GridBagLayout innerPanelLayout = new GridBagLayout();
      innerPanel.setLayout(innerPanelLayout);

      // One constraints object is changed between rows; this works because
      // GridBagLayout.setConstraints stores a copy.
      GridBagConstraints constr = new GridBagConstraints();
      constr.anchor = GridBagConstraints.EAST;
      constr.fill = GridBagConstraints.NONE;
      constr.gridheight = 1;
      constr.gridwidth = 1;
      constr.gridx = 0;
      constr.gridy = 0;
      constr.insets = new Insets(2,2,2,2); // t,l,b,r
      constr.ipadx = 0;
      constr.ipady = 0;
      constr.weightx = 0.0;
      constr.weighty = 0.0;

      // Label cells stay right-aligned with no weight, so the field cells in column 1 get all the
      // extra width.
      innerPanel.add(nameFldLabel);
      innerPanelLayout.setConstraints(nameFldLabel, constr);
      constr.anchor = GridBagConstraints.CENTER;
      constr.fill = GridBagConstraints.HORIZONTAL;
      constr.gridx = 1;
      constr.weightx = 1.0;
      innerPanel.add(_nameFld);
      innerPanelLayout.setConstraints(_nameFld, constr);

      constr.anchor = GridBagConstraints.EAST;
      constr.fill = GridBagConstraints.NONE;
      constr.gridx = 0;
      constr.gridy = 1;
      constr.weightx = 0.0;
      innerPanel.add(descFldLabel);
      innerPanelLayout.setConstraints(descFldLabel, constr);
      constr.anchor = GridBagConstraints.CENTER;
      constr.fill = GridBagConstraints.HORIZONTAL;
      constr.gridx = 1;
      constr.weightx = 1.0;
      // Only the description row gets vertical weight, so the description area takes the extra
      // height.
      constr.weighty = 1.0;
      innerPanel.add(descriptionPane);
      innerPanelLayout.setConstraints(descriptionPane, constr);

      JPanel outerPanel = new JPanel();

      for (Iterator iter = et.getTemplateComponents().iterator(); iter.hasNext();) {
	Component c = ((TemplateComponent) iter.next()).getDisplayComponent(et);
	// Components with no display component are skipped.
	if (c == null) continue;
	outerPanel.add(c);
      }

      this.setLayout(new BorderLayout());
      // The name and description stay at the top; the components panel fills the center area.
      this.add(innerPanel, BorderLayout.NORTH);
      this.add(outerPanel);
    }

    public void setName(String s) {
      _nameFld.setText(s);
    }

    public void setDescription(String s) {
      _descriptionArea.setText(s);
    }

    public String getName() {
      return _nameFld.getText().trim();
    }

    public String getDescription() {
      return _descriptionArea.getText();
    }
  }

  public static final String TEMPLATE_PATH_DELIM = ":";

  private String                      _name = "";
  private String                      _description = "";
  private List                        _templateComponents = new ArrayList();
  /**
   * Holds one-entry name-to-state tables. It is not transient, so it survives serialization and
   * lets initialize rebuild the subtemplates.
   */
  private List                        _subtemplateStates = new ArrayList();
  /**
   * Transient: null after deserialization until initialize recreates it from _subtemplateStates.
   */
  private transient List              _subtemplates = new ArrayList();
  private transient List              _listeners = new ArrayList();

  private transient PanelForEditablePolicyTemplate _panel;
  /**
   * Selections captured without bindings in initialize and restored by createPolicy.
   */
  private transient State             _defaultSelections;

  /**
   * Set from a policy set in editPolicy and cleared by createPolicy; getResult reuses it as the
   * set id.
   */
  private transient String _editingPolicySetId;

  public transient TunnelClient _tunnelClient;
}
