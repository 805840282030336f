/*
 * Builds the hypertext editor for a history condition, which reads as: an actor, an action it has
 * performed, a minimum count, a start and end time in seconds, and the action's properties. The
 * constructor adds the six components in that order, and their prefixes join into that sentence.
 * The action list comes from the tunnel client. A listener on the action box passes each chosen
 * action to the property set. getState and setState carry the entries through a Hashtable keyed by
 * the constants below. setHistory loads an existing HistoryActionBuilder, and getResult checks the
 * entries and builds a new builder, sending its duration instances to the tunnel client.
 */
package kaos.kpat.policyTemplates.hypertext;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.util.SubjectMsg;
import kaos.kpat.gui.hypertext.ACDRenderer;
import kaos.kpat.gui.hypertext.ActorLink;
import kaos.kpat.gui.hypertext.HTActionClassPropertySet;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTTextField;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.util.ACDCollator;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.policy.builder.KAoSPolicyBuilder.PolicyBuildingNotCompleted;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.history.HistoryActionBuilder;
import kaos.policy.history.HistoryActionBuilderImpl;
import kaos.time.DurationDescription;
import kaos.time.DurationDescriptionImpl;

/**
 * Container for specifications of a history condition.
 */
public class HistoryContainer extends AbstractConditionContainer {

	protected ActorLink _histActorLink;
	protected HTComboBox _histActionBox;
	protected String _historyId;

	/**
	 * These are free-text numeric fields. Each can hold a template link instead, and getState then
	 * saves the link in place of a parsed number.
	 */
	protected HTTextField _cardinalityFld;
	protected HTTextField _startTimeFld;
	protected HTTextField _endTimeFld;

	/**
	 * These are the keys of the Hashtable that getState and setState exchange. Each *_LINK key
	 * replaces its plain key when the matching field holds a template link.
	 */
	public static final String HISTORY_ACTOR = "historyActor";
	public static final String HISTORY_ACTION = "historyAction";
	public static final String HISTORY_PROPS = "historyProps";
	public static final String CARDINALITY_LINK = "cardinalityLink";
	public static final String CARDINALITY = "cardinality";
	public static final String START_TIME_LINK = "startTimeLink";
	public static final String START_TIME = "startTime";
	public static final String END_TIME_LINK = "endTimeLink";
	public static final String END_TIME = "endTime";

	public HistoryContainer(String policyId, ConditionPanel condPanel, HTPeerRVMCoordinator coord, TunnelClient client, Hashtable agentAccessibleServices) {
		super(policyId, condPanel, coord, client, true);
		_histActorLink = new ActorLink(agentAccessibleServices, _tunnelClient);
		_histActorLink.setPrefix(" ");
		_histActorLink.setAddEmptyInstancesValue(HypertextPolicyTemplate._addEmptyInstancesValue);
		_histActionBox = new HTComboBox("action");
		_histActionBox.setRenderer(new ACDRenderer());
		_histActionBox.setPrefix(" has performed ");
		// Keeps the property set in step with the chosen action, so the properties it offers
		// belong to that action class.
		_histActionBox.addListener(new HypertextListener() {

			public void textChanged(HypertextComponent c) {
				((kaos.kpat.gui.hypertext.HTActionClassPropertySet) _propertySet).setAction((ActionClassDescription) _histActionBox.getSelectedItem());
			}

		});

		_cardinalityFld = new HTTextField("[#]");
		_cardinalityFld.setPrefix(" at least ");
		
		_startTimeFld = new HTTextField("0");
		_startTimeFld.setPrefix(" times in the last ");
		_endTimeFld = new HTTextField("[0 = unlimited]");
		_endTimeFld.setPrefix(" to ");
		
		// The ontological type is "History*" plus the container id. setHistory sets it again the
		// same way after it changes the id.
		_propertySet = new HTActionClassPropertySet("AllValuesFromRestriction", _tunnelClient, "History*" + getId());
		_propertySet.setLastPropSuffix(null);
		_propertySet.setAddEmptyInstancesValue(HypertextPolicyTemplate._addEmptyInstancesValue);

		_propertySet.setPrefix(" seconds with ");
		_propertySet.setPropertyPrefix("&nbsp; &nbsp; &nbsp;&nbsp; &nbsp; &nbsp;");
		((HTActionClassPropertySet) _propertySet).setPolicyId(policyId);

		addComponent(_histActorLink);
		addComponent(_histActionBox);
		addComponent(_cardinalityFld);
		addComponent(_startTimeFld);
		addComponent(_endTimeFld);
		addComponent(_propertySet);
		try {
			// Only actions that the generic Actor concept can perform are offered. Each becomes an
			// ActionClassDescription with no property list, and ACDCollator sorts them. If the
			// query fails, the box gets no values and the error is only printed.
			Set actions = _tunnelClient.getActionsActorCanPerform(ActorConcepts.Actor());
			Vector acds = new Vector();
			for (Iterator iter = actions.iterator(); iter.hasNext();) {
				String action = (String) iter.next();
				acds.add(new ActionClassDescription(action, (List) null));
			}
			Collections.sort(acds, new ACDCollator());
			_histActionBox.setValues(acds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also passes the flag to the actor link's class property container.
	 */
	public void setExpandAllClasses(boolean expandAll) {
		super.setExpandAllClasses(expandAll);
		_histActorLink._classPropertiesContainer.setExpandAllClasses(expandAll);
	}

	public void setPrefix(String prefix) {
		super.setPrefix(prefix);
		// Property rows take the prefix without a leading line break. For example, "<br>  "
		// becomes "  ".
		if (prefix.startsWith("<br>"))
			prefix = prefix.substring("<br>".length());
		_propertySet.setPropertyPrefix(prefix);
	}

	/**
	 * Unlike getResult, this saves template links instead of checking their numbers. It throws
	 * before storing anything if no actor is chosen.
	 */
	public Object getState() throws PolicyBuildingNotCompleted {
		Hashtable h = new Hashtable();
		Object o = _histActorLink.getState();
		if (o == null)
			throw new PolicyBuildingNotCompleted("Select the actor for the history action");
		h.put(HISTORY_ACTOR, o);
		h.put(HISTORY_ACTION, _histActionBox.getState());
		h.put(HISTORY_PROPS, _propertySet.getState());
		if (_cardinalityFld.getTemplateLink() != null)
			h.put(CARDINALITY_LINK, _cardinalityFld.getTemplateLink());
		else {
			// The default of -1 makes empty or non-numeric text fail the n < 0 check. For example,
			// "" and "abc" both throw, while " 3 " is trimmed and stored as "3".
			int n = -1;
			try {
				String input = _cardinalityFld.getSelectedText().trim();
				n = Integer.valueOf(input).intValue();
			} catch (NumberFormatException e) {
			}
			if (n < 0)
				throw new PolicyBuildingNotCompleted("Please enter a positive integer for history cardinality");
			h.put(CARDINALITY, String.valueOf(n));
		}
		if (_startTimeFld.getTemplateLink() != null)
			h.put(START_TIME_LINK, _startTimeFld.getTemplateLink());
		else {
			// Start and end default to 0, so text that does not parse is stored as "0" instead of
			// being rejected. Only a negative number such as "-5" throws.
			int n = 0;
			try {
				String input = _startTimeFld.getSelectedText().trim();
				n = Integer.valueOf(input).intValue();
			} catch (NumberFormatException e) {
			}
			if (n < 0)
				throw new PolicyBuildingNotCompleted("Please enter a non-negative integer for the history time constraint");
			h.put(START_TIME, String.valueOf(n));
		}
		if (_endTimeFld.getTemplateLink() != null)
			h.put(END_TIME_LINK, _endTimeFld.getTemplateLink());
		else {
			int n = 0;
			try {
				String input = _endTimeFld.getSelectedText().trim();
				n = Integer.valueOf(input).intValue();
			} catch (NumberFormatException e) {
			}
			if (n < 0)
				throw new PolicyBuildingNotCompleted("Please enter a non-negative integer for the history time constraint");
			h.put(END_TIME, String.valueOf(n));
		}
		return h;
	}

	/**
	 * Expects a Hashtable shaped like the one getState returns. A field whose *_LINK key is
	 * present is restored as a template link. Otherwise the field gets its plain text value.
	 */
	public void setState(Object state) {
		Hashtable h = (Hashtable) state;
		_histActorLink.setState(h.get(HISTORY_ACTOR));
		_histActionBox.setState(h.get(HISTORY_ACTION));
		_propertySet.setState(h.get(HISTORY_PROPS));
		if (h.containsKey(CARDINALITY_LINK))
			_cardinalityFld.setTemplateLink(null, (String) h.get(CARDINALITY_LINK));
		else
			_cardinalityFld.setText((String) h.get(CARDINALITY));
		if (h.containsKey(START_TIME_LINK))
			_startTimeFld.setTemplateLink(null, (String) h.get(START_TIME_LINK));
		else
			_startTimeFld.setText((String) h.get(START_TIME));
		if (h.containsKey(END_TIME_LINK))
			_endTimeFld.setTemplateLink(null, (String) h.get(END_TIME_LINK));
		else
			_endTimeFld.setText((String) h.get(END_TIME));
	}

	public void setTemplateEditor(HypertextEditor templateEditor) {
		_histActorLink.setTemplateEditor(templateEditor);
		_histActionBox.setTemplateEditor(templateEditor);
		_propertySet.setTemplateEditor(templateEditor);
		_cardinalityFld.setTemplateEditor(templateEditor);
		_startTimeFld.setTemplateEditor(templateEditor);
		_endTimeFld.setTemplateEditor(templateEditor);
	}

	/**
	 * A null builder only clears the actor subject. The other fields keep their current contents.
	 */
	public void setHistory(HistoryActionBuilder hb) {
		if (hb == null) {
			_histActorLink.setSubject(null);
			return;
		}
		try {
			// The id becomes the text after the first "Condition" in the class name. For example,
			// "AbcCondition12" gives "12". If the name has no "Condition", the whole name is used.
			_id = hb.getClassName();
			int index = _id.indexOf("Condition");
			if (index != -1)
				_id = _id.substring(index + "Condition".length());
			_cardinalityFld.setText("" + hb.getMinCardinality());
			DurationDescription dd = hb.getHistoryValidityStartDuration();
			// A missing duration leaves that field's current text unchanged.
			if (dd != null)
				_startTimeFld.setText(String.valueOf(dd.getSeconds()));
			dd = hb.getHistoryValidityEndDuration();
			if (dd != null)
				_endTimeFld.setText(String.valueOf(dd.getSeconds()));

			KAoSOntClassBuilder rb = hb.getRegisteredActionClass();
			String actorClass = null;
			String scope;
			// If performedBy is ranged on a class, that class becomes an "Actor Class" subject.
			// Otherwise the first range instance is taken. An empty instance set throws, and the
			// outer catch only prints it.
			if (rb.isPropertyRangeBasedOnClass(ActionConcepts.performedBy())) {
				actorClass = rb.getBasePropertyRangeClass(ActionConcepts.performedBy());
				scope = "Actor Class";
			} else {
				actorClass = (String) rb.getPropertyRangeInstance(ActionConcepts.performedBy()).toArray()[0];
				scope = "not actor class";
			}
			
			SubjectMsg sm = new SubjectMsg(actorClass, actorClass, scope);
			sm.setComplement(rb.isRangeComplement(ActionConcepts.performedBy()));
			_histActorLink.setSubject(sm);
			String mainSuperClass = rb.getMainSuperClass();
			int itemCount = _histActionBox.getItemCount();
			int toSelect = -1;
			// Index 0 is skipped. That is the same entry getResult rejects as meaning no action
			// was chosen.
			for (int i = 1; i < itemCount; i++) {
				ActionClassDescription acd = (ActionClassDescription) _histActionBox.getItemAt(i);
				if (acd.getActionClassName().equals(mainSuperClass)) {
					toSelect = i;
					break;
				}
			}
			// If the action is not among those offered, loading stops here. The property set's
			// properties, id, type and RVM container then stay as they were.
			if (toSelect == -1) {
				System.err.println("Action type " + mainSuperClass + " is not an available action for subject " + sm.getId());
				return;
			}
			_histActionBox.setSelectedIndex(toSelect);
			_propertySet.setProperties(rb);
			_propertySet.setId(getId());
			_propertySet.setOntologicalType("History*" + getId());
			// An empty container is the fallback when the builder's RVM container cannot be read.
			KAoSRoleValueMapContainer rvm = new KAoSRoleValueMapContainerImpl();
			try {
				rvm = hb.getRegisteredActionRVMContainer();
			} catch (Exception e) {
			}
			_propertySet.setRVMContainer(rvm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPolicyId(String policyId) {
		super.setPolicyId(policyId);
		((HTActionClassPropertySet) _propertySet).setPolicyId(policyId);
	}

	public HistoryActionBuilderImpl getResult(boolean useTime) throws PolicyBuildingNotCompleted {
		return getResult(useTime, "");
	}
	
	/**
	 * Checks run in this order: cardinality, actor, action, start time, end time. The property
	 * builder is filled before the time checks, but nothing is sent to the tunnel client until all
	 * checks pass.
	 */
	public HistoryActionBuilderImpl getResult(boolean useTime, String suffix) throws PolicyBuildingNotCompleted {
		int cardinality = -1;
		try {
			String input = _cardinalityFld.getSelectedText().trim();
			cardinality = Integer.valueOf(input).intValue();
		} catch (NumberFormatException e) {
		}
		if (cardinality < 0)
			throw new PolicyBuildingNotCompleted("Please enter a positive integer for history cardinality");

		SubjectMsg sm = null;
		try {
			// A PolicyBuildingNotCompleted from the actor link passes through with its own
			// message. Any other failure is printed and replaced by a generic message.
			sm = _histActorLink.getCustomizedSubject();
		} catch (PolicyBuildingNotCompleted e1) {
			throw e1;
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new PolicyBuildingNotCompleted("Problem saving history actor");
		}
		if (sm == null)
			throw new PolicyBuildingNotCompleted("Please select actor for history action");
		if (_histActionBox.getSelectedIndex() <= 0)
			throw new PolicyBuildingNotCompleted("Please select action for history action");
		KAoSOntClassBuilder rb = ((HTActionClassPropertySet) _propertySet).getResult(useTime);
		try {
			// An "Actor Class" subject limits performedBy to that class, and any other scope
			// limits it to that one instance. A complement subject takes the complement against
			// the Actor concept. Failures here are only printed.
			if (sm.getScope().equals("Actor Class")) {
				rb.setPropertyRangeClass(ActionConcepts.performedBy(), sm.getId());
				if (sm.isComplement()) {
					rb.makeRangeComplement(ActionConcepts.performedBy(), ActorConcepts.Actor());
				}
			} else {
				rb.addPropertyRangeInstance(ActionConcepts.performedBy(), sm.getId());
				if (sm.isComplement()) {
					String c = ActorConcepts.Actor();
					if (sm.getScope().equals("Agent"))
						c = ActorConcepts.Actor();
					rb.makeRangeComplement(ActionConcepts.performedBy(), c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The class name comes from "ActionHistory" plus the suffix, "Condition" plus this
		// container's id, and the policy id.
		HistoryActionBuilderImpl hb = new HistoryActionBuilderImpl(KAoSPolicyBuilderUtil.generateClassNameForPolicy("ActionHistory" + suffix, "Condition" + getId(), _policyId));
		int startTime = 0;
		try {
			String input = _startTimeFld.getSelectedText().trim();
			startTime = Integer.valueOf(input).intValue();
		} catch (NumberFormatException e) {
		}
		if (startTime < 0)
			throw new PolicyBuildingNotCompleted("Please enter a non-negative integer for the history start time constraint");
		int endTime = 0;
		try {
			String input = _endTimeFld.getSelectedText().trim();
			endTime = Integer.valueOf(input).intValue();
		} catch (NumberFormatException e) {
		}
		if (endTime < 0)
			throw new PolicyBuildingNotCompleted("Please enter a non-negative integer for the history end time constraint");
		// The end must not be before the start. For example, 10 to 5 is rejected, while an end of
		// 0 means unlimited and is accepted with any start.
		if (endTime != 0 && endTime < startTime)
			throw new PolicyBuildingNotCompleted("Please ensure the history condition start time is less than the end time");
		try {
			hb.setRegisteredAction(rb);
			hb.setMinCardinality(cardinality);
			hb.setRegisteredActionRVMContainer(_propertySet.getRVMContainer());
			// Each duration instance is named from the builder's class name plus "StartDuration"
			// or "EndDuration", and its ontology model is added to the tunnel client. Errors in
			// this block are only printed, and the builder is returned even if it is only partly
			// filled.
			DurationDescription hs = new DurationDescriptionImpl(hb.getClassName() + "StartDuration");
			hs.setSeconds(startTime);
			hb.setHistoryValidityStartDuration(hs);
			_tunnelClient.addConstructedOntologyStructure(hs.getInstanceOntModel());
			DurationDescription he = new DurationDescriptionImpl(hb.getClassName() + "EndDuration");
			he.setSeconds(endTime);
			hb.setHistoryValidityEndDuration(he);
			_tunnelClient.addConstructedOntologyStructure(he.getInstanceOntModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hb;
	}

}
