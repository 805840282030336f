/*
 * Edits a policy's state condition: a combo box of subclasses of the State concept, followed by a
 * class property set whose targets follow the chosen class. getState and setState carry the
 * selection and the properties in a Hashtable under STATE_CLASS and STATE_PROPS. setPertinentState
 * loads an existing class builder into the two components. getResult turns the entries into a new
 * KAoSOntClassBuilder whose main superclass is the chosen state class. The property set holds the
 * RVM container, and the container's accessors only pass it through.
 */
package kaos.kpat.policyTemplates.hypertext;

import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import kaos.kpat.gui.hypertext.HTClassPropertySet;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTJenaRenderer;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.EntityConcepts;
import kaos.policy.builder.KAoSPolicyBuilder.PolicyBuildingNotCompleted;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * Represents a state condition of a policy template.
 */
public class StateContainer extends AbstractConditionContainer {

	protected HTComboBox _stateClassBox;

	protected HTComboBox _addCondition;

	public final static String STATE_CLASS = "stateClass";
	public final static String STATE_PROPS = "stateProps";

	/**
	 * Construct a new state container with default values and components.
	 */
	public StateContainer(String policyId, ConditionPanel condPanel, HTPeerRVMCoordinator coord, TunnelClient tunnelClient) {
		super(policyId, condPanel, coord, tunnelClient, true);
		_stateClassBox = new HTComboBox("State");
		_stateClassBox.setPrefix(" the current ");
		_stateClassBox.setRenderer(new HTJenaRenderer());
		_propertySet = new HTClassPropertySet(_tunnelClient, "State");
		_propertySet.setPeerRVMCoordinator(coord);
		_propertySet.setAddEmptyInstancesValue(HypertextPolicyTemplate._addEmptyInstancesValue);
		_propertySet.setPrefix(" has ");
		_propertySet.setLastPropSuffix(null);

		try {
			// The box holds the subclasses of State that the tunnel client returns. If that query
			// fails, the box gets no values and the error is only printed.
			Set stateClasses = _tunnelClient.getSubClassesOf(EntityConcepts.State());
			_stateClassBox.setValues(new Vector(stateClasses));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		_stateClassBox.addListener(new HypertextListener() {

			public void textChanged(HypertextComponent c) {
				// Index 0 is ignored, so selecting it leaves the previous targets in place.
				// Selecting a real class loads that class's target descriptions from the tunnel
				// client.
				if (_stateClassBox.getSelectedIndex() > 0) {
					try {
						_propertySet.setTargets(ClassBuilderUtils.getTCDs(_tunnelClient, (String) _stateClassBox.getSelectedItem()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		// With exactly two entries, index 0 and one state class, that class is selected
		// automatically.
		if (_stateClassBox.getItemCount() == 2)
			_stateClassBox.setSelectedIndex(1);
		addComponent(_stateClassBox);
		addComponent(_propertySet);
	}

	public void setPrefix(String prefix) {
		super.setPrefix(prefix);
		// Property rows take the prefix without a leading "<br>". For example, "<br>  " becomes "
		// ".
		if (prefix.startsWith("<br>"))
			prefix = prefix.substring("<br>".length());
		_propertySet.setPropertyPrefix(prefix);
	}

	/**
	 * Unlike getResult, this does not check that a state class is chosen. The selection and
	 * properties are stored as they are.
	 */
	public Object getState() throws PolicyBuildingNotCompleted {
		Hashtable h = new Hashtable();
		h.put(STATE_CLASS, _stateClassBox.getState());
		h.put(STATE_PROPS, _propertySet.getState());
		return h;
	}

	public void setState(Object state) {
		Hashtable h = (Hashtable) state;
		_stateClassBox.setState(h.get(STATE_CLASS));
		_propertySet.setState(h.get(STATE_PROPS));
	}

	public void setTemplateEditor(HypertextEditor templateEditor) {
		_stateClassBox.setTemplateEditor(templateEditor);
		_propertySet.setTemplateEditor(templateEditor);
	}

	/**
	 * Selects the builder's main superclass in the box and copies the builder's properties into
	 * the property set. Errors are only printed.
	 */
	public void setPertinentState(KAoSOntClassBuilder rb) {
		try {
			_stateClassBox.setSelectedItem(rb.getMainSuperClass());
			_propertySet.setProperties(rb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
		_propertySet.setRVMContainer(rvmContainer);
	}

	/**
	 * Returns the state's ontology class builder based on the specifications.
	 * 
	 * @return transformed ontology class builder
	 * @throws PolicyBuildingNotCompleted
	 *             exception thrown if the state class is not specified.
	 */
	public KAoSOntClassBuilder getResult(boolean useTime) throws PolicyBuildingNotCompleted {
		return getResult(useTime, "");
	}

	/**
	 * A selected index below 1 means no state class was chosen. Errors while filling the builder
	 * are reported as an incomplete policy building.
	 */
	public KAoSOntClassBuilder getResult(boolean useTime, String addendum) throws PolicyBuildingNotCompleted {
		if (_stateClassBox.getSelectedIndex() < 1)
			throw new PolicyBuildingNotCompleted("Please select the state type");
		// The class name comes from "State" plus the addendum, "State*" plus the container id, and
		// the policy id.
		KAoSOntClassBuilder builder = new KAoSOntClassBuilderImpl(KAoSPolicyBuilderUtil.generateClassNameForPolicy("State" + addendum, "State*" + getId(), _policyId));

		try {
			builder.setMainSuperClass((String) _stateClassBox.getSelectedItem());
			_propertySet.getProperties(builder, useTime);
		} catch (Exception e) {
			e.printStackTrace();
			// A PolicyBuildingNotCompleted from the property set keeps its own message. Any other
			// exception becomes a generic request to complete the state.
			if (e instanceof PolicyBuildingNotCompleted)
				throw (PolicyBuildingNotCompleted) e;
			throw new PolicyBuildingNotCompleted("Please complete the state specification");
		}
		return builder;
	}

	public KAoSRoleValueMapContainer getRVMContainer() throws PolicyBuildingNotCompleted {
		return _propertySet.getRVMContainer();
	}

}
