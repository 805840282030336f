/*
 * Holds one AND/OR group of policy conditions in a hypertext editor: a combo-box header followed
 * by nested history, state or further compound containers, forming a tree. The header both shows
 * the connective and offers menu actions (switch connective, add a child, remove this node), which
 * `performSelectedOption` carries out by editing this node or its parent and grandparent. The same
 * tree is saved to and restored from a nested `Hashtable` (`getState`/`setState`), loaded from a
 * `CompoundConditionBuilderImpl` (`setCondition`), and turned back into one (`getResult`). Each
 * child is registered with the shared peer coordinator and is indented one step deeper than this
 * node through its HTML prefix.
 */
package kaos.kpat.policyTemplates.hypertext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate.CONDITION_TYPE;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate.CONNECTIVE_TYPE;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.policy.builder.CompoundConditionBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilder.PolicyBuildingNotCompleted;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.history.HistoryActionBuilder;

public class CompoundConditionContainer extends AbstractConditionContainer {
	/**
	 * HTML put before this node's line; children get this value plus one more `&nbsp; &nbsp;
	 * &nbsp;` group, so nesting depth shows up as indentation.
	 */
	protected String _prefix = "<br>&nbsp; &nbsp; &nbsp;";
	/**
	 * When false, the header listener ignores selection changes, so code can set the header's
	 * index without running a menu action.
	 */
	private boolean _enableConnectiveHeader = true;
	/**
	 * Passed only to the `HistoryContainer` children this node creates, and to nested compounds,
	 * which pass it on.
	 */
	private Hashtable _treeModels;
	/**
	 * Copied to children created in `setState` and `setCondition`.
	 */
	private boolean _expandClasses = false;
	private HTComboBox connectiveHeader;
	/**
	 * Connective of this group; the header is reset to show it after every menu action.
	 */
	private CONNECTIVE_TYPE _type;

	/**
	 * Key suffixes used by `getState` and `setState`; each child entry is stored under
	 * "<n>_<suffix>", where n is its position among saved children.
	 */
	public static final String HISTORY_CONDITION_KEY = "historyCondition";
	public static final String STATE_CONDITION_KEY = "stateCondition";
	public static final String COMPOUND_CONDITION_KEY = "compoundCondition";
	public static final String CONNECTIVE_TYPE_KEY = "connectiveType";

	/**
	 * If `previousCondition` is given, it becomes the first child and a new empty container of
	 * `previousConditionType` is added after it, so an existing condition can be wrapped in a new
	 * group with a blank sibling.
	 */
	public CompoundConditionContainer(String policyName, CONNECTIVE_TYPE type, HypertextContainerImpl previousCondition,
									  CONDITION_TYPE previousConditionType, ConditionPanel panel,
									  HTPeerRVMCoordinator coordinator, TunnelClient client, Hashtable treeModels) {
		// The header must be the first component: `setPrefix` skips index 0 and the removal logic
		// treats index 0 as the combo box.
		super(policyName, panel, coordinator, client, false);

		_treeModels = treeModels;

		_type = type;

		// connective header
		connectiveHeader = new HTComboBox(null);
		// Index 0 is blank, 1 and 2 are the connectives, 3 to 5 add a child and the last entry
		// removes this node; `performSelectedOption` works from these indexes.
		Vector items = new Vector();
		items.add("");
		items.add("All of");
		items.add("Any of");
		items.add("Add history condition");
		items.add("Add state condition");
		items.add("Add compound condition");
		items.add("Remove this condition");

		connectiveHeader.setValues(items);

		if (_type == CONNECTIVE_TYPE.AND)
			connectiveHeader.setSelectedIndex(1);
		else if (_type == CONNECTIVE_TYPE.OR)
			connectiveHeader.setSelectedIndex(2);

		// listeners
		connectiveHeader.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// do nothing
				if (!_enableConnectiveHeader)
					return;

				// After the action runs, the header is put back on the current connective, so the
				// add and remove entries act like buttons rather than staying selected.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					performSelectedOption();
					if (_type == CONNECTIVE_TYPE.AND)
						connectiveHeader.setSelectedIndex(1);
					else if (_type == CONNECTIVE_TYPE.OR)
						connectiveHeader.setSelectedIndex(2);
				}
			}
		});

		addComponent(connectiveHeader);

		// if there has been a previous condition, then place it here
		// create new history or state
		if (previousCondition != null) {
			// The new blank sibling is a container of the requested type; the given previous
			// condition is added first, so it keeps its place at the top of the group.
			AbstractConditionContainer previous = null;
			if (previousConditionType == HypertextPolicyTemplate.CONDITION_TYPE.HISTORY) {
				previous = new HistoryContainer(_policyId, _conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);
			} else if (previousConditionType == HypertextPolicyTemplate.CONDITION_TYPE.STATE) {
				previous = new StateContainer(_policyId, _conditionPanel, _peerRVMCoordinator, _tunnelClient);
			}
			addComponent(previousCondition);
			addComponent(previous);
			previous.setTemplateEditor(_templateEditor);
			_peerRVMCoordinator.addPropertySet(previous.getPropertySet());
		}
	} // CompoundConditionContainer

	public void setExpandAllClasses(boolean expandAllClasses) {
		_expandClasses = expandAllClasses;
	} // setExpandAllClasses

	public CONNECTIVE_TYPE getType() {
		return _type;
	} // getType

	/**
	 * Walks the children in display order and numbers them in the order they are saved. For
	 * example, a history child and then a state child give "0_historyCondition" and
	 * "1_stateCondition" plus "connectiveType". A nested compound that returns null takes no
	 * number. Returns null when nothing was saved, so an empty group disappears from its parent's
	 * state.
	 */
	public Object getState() throws PolicyBuildingNotCompleted {
		Hashtable state = new Hashtable();
		int counter = 0;

		for (int i = 0; i < getComponentCount(); i++) {
			HypertextComponent component = getComponentAt(i);
			if (component instanceof HistoryContainer) {
				state.put(counter + "_" + HISTORY_CONDITION_KEY, ((HistoryContainer) component).getState());
				counter++;
			} else if (component instanceof StateContainer) {
				state.put(counter + "_" + STATE_CONDITION_KEY, ((StateContainer) component).getState());
				counter++;
			} else if (component instanceof CompoundConditionContainer) {
				Object compoundState = ((CompoundConditionContainer) component).getState();
				if (compoundState != null) {
					state.put(counter + "_" + COMPOUND_CONDITION_KEY, compoundState);
					counter++;
				}
			}
		}

		// Checked before the connective is added; otherwise a group with no children would always
		// be non-empty.
		if (state.isEmpty())
			return null;

		// remember condition connectivity type
		state.put(CONNECTIVE_TYPE_KEY, _type.toString());

		return state;
	} // getState

	/**
	 * Rebuilds children from a map produced by `getState`. Keys are sorted so children are
	 * recreated in saved order. "connectiveType" matches none of the suffixes, so the loop skips
	 * it.
	 */
	public void setState(Object state) {
		Hashtable typedState = (Hashtable) state;

		// retrieve condition connectivity type
		_type = CONNECTIVE_TYPE.valueOf((String) typedState.get(CONNECTIVE_TYPE_KEY));

		// update UI for connectivity type
		_enableConnectiveHeader = false;
		// The listener is off here so this programmatic selection does not run a menu action.
		if (_type == CONNECTIVE_TYPE.AND)
			connectiveHeader.setSelectedIndex(1);
		else if (_type == CONNECTIVE_TYPE.OR)
			connectiveHeader.setSelectedIndex(2);
		_enableConnectiveHeader = true;

		ArrayList<String> keys = new ArrayList<String>(typedState.keySet());
		Collections.sort(keys);
		for (String key : keys) {
			AbstractConditionContainer component = null;
			if (key.endsWith(HISTORY_CONDITION_KEY)) {
				component = new HistoryContainer(_policyId, _conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);
			} else if (key.endsWith(STATE_CONDITION_KEY)) {
				component = new StateContainer(_policyId, _conditionPanel, _peerRVMCoordinator, _tunnelClient);
			} else if (key.endsWith(COMPOUND_CONDITION_KEY)) {
				// The connective and type given here are only placeholders; the nested `setState`
				// call then reads the real connective from its own map.
				component = new CompoundConditionContainer(_policyId, CONNECTIVE_TYPE.AND, null, HypertextPolicyTemplate.CONDITION_TYPE.STATE,
						_conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);
			}

			if (component != null) {
				component.setExpandAllClasses(_expandClasses);
				component.setPrefix(_prefix + "&nbsp; &nbsp; &nbsp;");
				// The child is added before its state is set, so it is already in the tree while
				// it rebuilds its own children.
				addComponent(component);
				component.setState(typedState.get(key));
				component.setTemplateEditor(_templateEditor);
				_peerRVMCoordinator.addPropertySet(component.getPropertySet());
			}
		}
	} // setState

	/**
	 * Passes the editor down to every condition child; nested compounds pass it on further.
	 */
	public void setTemplateEditor(HypertextEditor editor) {
		for (int i = 0; i < getComponentCount(); i++) {
			HypertextComponent component = getComponentAt(i);
			if (component instanceof AbstractConditionContainer) {
				((AbstractConditionContainer) component).setTemplateEditor(editor);
			}
		}
	} // setTemplateEditor

	/**
	 * Child containers get the same id, so every generated class name below this node uses one
	 * policy id.
	 */
	public void setPolicyId(String name) {
		super.setPolicyId(name);

		// recursively set policy name
		for (int i = 0; i < getComponentCount(); i++) {
			HypertextComponent component = getComponentAt(i);
			if (component instanceof AbstractConditionContainer) {
				((AbstractConditionContainer) component).setPolicyId(name);
			}
		}
	} // setPolicyId

	public String getPrefix() {
		return _prefix;
	} // getPrefix

	/**
	 * The loop starts at 1 to skip the header. For example, with prefix P each child gets P plus
	 * one `&nbsp; &nbsp; &nbsp;` group, and nested compounds repeat this for their own children.
	 */
	public void setPrefix(String prefix) {
		_prefix = prefix;
		connectiveHeader.setPrefix(prefix);
		for (int i = 1; i < getComponentCount(); i++) {
			getComponentAt(i).setPrefix(prefix + "&nbsp; &nbsp; &nbsp;");
		}
		_conditionPanel.revalidate();
	} // setPrefix

	/**
	 * The last header entry is mapped to case 9 (remove); other indexes are used as case numbers
	 * directly.
	 */
	private void performSelectedOption() {
		int selectedOption = connectiveHeader.getSelectedIndex();

		if (selectedOption == connectiveHeader.getItemCount() - 1)
			selectedOption = 9;

		HypertextContainer parent = getParent();

		// index of this container in the parent container
		int index = 0;

		// Finds this node's position in its parent so a replacement can be put back in the same
		// place; if it is not found, the last index is used.
		if (parent != null) {
			// by default a new component is added to the end of container
			index = parent.getComponentCount() - 1;

			// go over other components to find my location
			for (int i = 0; i < parent.getComponentCount(); i++) {
				if (parent.getComponentAt(i) == this) {
					index = i;
					break;
				}
			}
		}

		switch (selectedOption) {
			case 1:
				_type = CONNECTIVE_TYPE.AND;
				break;
			case 2:
				_type = CONNECTIVE_TYPE.OR;
				break;
			case 3:
				// Options 3 to 5 append a new child, one indent step deeper, at the end of this
				// group.
				AbstractConditionContainer historyContainer = new HistoryContainer(_policyId, _conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);
				historyContainer.setPrefix(_prefix + "&nbsp; &nbsp; &nbsp;");
				addComponent(historyContainer);
				_peerRVMCoordinator.addPropertySet(historyContainer.getPropertySet());
				break;
			case 4:
				AbstractConditionContainer stateContainer = new StateContainer(_policyId, _conditionPanel, _peerRVMCoordinator, _tunnelClient);
				stateContainer.setPrefix(_prefix + "&nbsp; &nbsp; &nbsp;");
				addComponent(stateContainer);
				_peerRVMCoordinator.addPropertySet(stateContainer.getPropertySet());
				break;
			case 5:
				CompoundConditionContainer compoundContainer = new CompoundConditionContainer(_policyId, CONNECTIVE_TYPE.AND, null, HypertextPolicyTemplate.CONDITION_TYPE.HISTORY,
						_conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);
				// indent more
				compoundContainer.setPrefix(_prefix + "&nbsp;" + "&nbsp; &nbsp; &nbsp;");
				addComponent(compoundContainer);
				break;
			case 6:
				// Cases 6 to 8 take this node out of its parent and put in its place a new group
				// that holds this node plus a blank sibling, keeping the parent's index. An empty
				// parent prefix means the top level, which starts with a line break.
				parent.removeComponent(this);
				// add an AND compound node
				compoundContainer = new CompoundConditionContainer(_policyId, CONNECTIVE_TYPE.AND, this, HypertextPolicyTemplate.CONDITION_TYPE.STATE,
						_conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);

				parent.addComponent(compoundContainer, index);
				if (parent.getPrefix().equals(""))
					compoundContainer.setPrefix("<br>&nbsp; &nbsp; &nbsp;");
				else
					compoundContainer.setPrefix(parent.getPrefix() + "&nbsp; &nbsp; &nbsp;");

				// When the top-level condition is replaced, the panel's reference must follow it.
				if (parent == _conditionPanel._container) {
					_conditionPanel._condition = compoundContainer;
				}

				break;
			case 7:
				parent.removeComponent(this);
				// add an OR compound node
				compoundContainer = new CompoundConditionContainer(_policyId, CONNECTIVE_TYPE.OR, this, HypertextPolicyTemplate.CONDITION_TYPE.HISTORY,
						_conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);

				parent.addComponent(compoundContainer, index);
				if (parent.getPrefix().equals(""))
					compoundContainer.setPrefix("<br>&nbsp; &nbsp; &nbsp;");
				else
					compoundContainer.setPrefix(parent.getPrefix() + "&nbsp; &nbsp; &nbsp;");

				if (parent == _conditionPanel._container) {
					_conditionPanel._condition = compoundContainer;
				}
				break;
			case 8:
				parent.removeComponent(this);
				// add an OR compound node
				compoundContainer = new CompoundConditionContainer(_policyId, CONNECTIVE_TYPE.OR, this, HypertextPolicyTemplate.CONDITION_TYPE.STATE,
						_conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);

				parent.addComponent(compoundContainer, index);
				if (parent.getPrefix().equals(""))
					compoundContainer.setPrefix("<br>&nbsp; &nbsp; &nbsp;");
				else
					compoundContainer.setPrefix(parent.getPrefix() + "&nbsp; &nbsp; &nbsp;");

				if (parent == _conditionPanel._container) {
					_conditionPanel._condition = compoundContainer;
				}
				break;
			// Removes this node. Removing the top-level group resets the panel's condition
			// selector. Otherwise, if the parent group is left with only its header and one
			// condition, that condition takes the parent's place in the grandparent.
			case 9:
				parent.removeComponent(this);
				// top compound node we're removing here
				if (parent == _conditionPanel._container) {
					_conditionPanel._conditionBox.setSelectedIndex(0);
				}
				// when the parent compound node is left with a single condition,
				// it is disconnected from the tree and its inner node is moved one level up
				else if (parent.getComponentCount() == 2) {
					// get the node that needs to be moved up the tree
					HypertextComponent componentToMoveUp = null;
					// index 0 is the combo box so we skip that
					for (int i = 1; i < parent.getComponentCount(); i++) {
						componentToMoveUp = parent.getComponentAt(i);
						if (componentToMoveUp == this) {
							break;
						}
					}
					HypertextContainer grandParent = parent.getParent();
					// Parent's index in the grandparent, found the same way as `index` above, so
					// the sibling lands where the group was.
					int parentIndex = grandParent.getComponentCount() - 1;
					for (int i = 0; i < grandParent.getComponentCount(); i++) {
						if (grandParent.getComponentAt(i) == parent) {
							parentIndex = i;
							break;
						}
					}

					// remove parent from tree
					grandParent.removeComponent(parent);

					// re-insert the valid condition at the new location with the corresponding prefix
					if (grandParent.getPrefix().equals(""))
						componentToMoveUp.setPrefix("<br>&nbsp; &nbsp; &nbsp;");
					else
						componentToMoveUp.setPrefix(grandParent.getPrefix() + "&nbsp; &nbsp; &nbsp;");

					// re-insert this element at the previous parent index
					grandParent.addComponent(componentToMoveUp, parentIndex);
					// If the collapsed group was the top-level condition, the panel now points to
					// the promoted sibling.
					if (grandParent == _conditionPanel._container) {
						_conditionPanel._condition = (AbstractConditionContainer) componentToMoveUp;
					}
				}
				break;
		}
	} // performSelectedOption

	/**
	 * Loads a built condition into this group. Existing child containers are reused, first match
	 * by kind in child order, and keep their positions. New containers are appended only when no
	 * free container of that kind is left, and containers left unused at the end are removed. For
	 * example, with children [state, history] and conditions (history, history), the existing
	 * history is reused, one new history is appended and the state container is removed.
	 */
	public void setCondition(CompoundConditionBuilderImpl compoundCondition) throws Exception {
		_type = compoundCondition.getConnectiveType();
		if (_type == CONNECTIVE_TYPE.AND)
			connectiveHeader.setSelectedIndex(1);
		else if (_type == CONNECTIVE_TYPE.OR)
			connectiveHeader.setSelectedIndex(2);

		// remember existing condition containers so they can be reused
		ArrayList<AbstractConditionContainer> existingConditions = new ArrayList<AbstractConditionContainer>();
		for (int i = 0; i < getComponentCount(); i++) {
			HypertextComponent component = getComponentAt(i);
			if (component instanceof AbstractConditionContainer) {
				existingConditions.add((AbstractConditionContainer) component);
			}
		}

		for (KAoSOntClassBuilder condition : compoundCondition.getConditions()) {
			AbstractConditionContainer child = null;

			if (condition instanceof HistoryActionBuilder) {
				AbstractConditionContainer currentHistory = null;

				// try to reuse previous container
				for (AbstractConditionContainer conditionComponent : existingConditions) {
					if (conditionComponent instanceof HistoryContainer) {
						currentHistory = conditionComponent;
						((HistoryContainer) conditionComponent).setHistory((HistoryActionBuilder) condition);
						// remove list element since it has been matched
						existingConditions.remove(conditionComponent);
						break;
					}
				}

				// no history container reuse so we have to create new one from scratch
				if (currentHistory == null) {
					currentHistory = new HistoryContainer(_policyId,
							_conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);
					currentHistory.setPrefix(_prefix + "&nbsp; &nbsp; &nbsp;");
					currentHistory.setExpandAllClasses(_expandClasses);
					// set the history data
					((HistoryContainer) currentHistory).setHistory((HistoryActionBuilder) condition);
					child = currentHistory;
				}
			} else if (condition instanceof KAoSOntClassBuilder && !(condition instanceof CompoundConditionBuilderImpl)) {
				AbstractConditionContainer currentState = null;

				// try to reuse previous container
				for (AbstractConditionContainer conditionComponent : existingConditions) {
					if (conditionComponent instanceof StateContainer) {
						currentState = conditionComponent;
						((StateContainer) conditionComponent).setPertinentState(condition);
						// remove list element since it has been matched
						existingConditions.remove(conditionComponent);
						break;
					}
				}

				// no state container reuse so we have to create new one from scratch
				if (currentState == null) {
					currentState = new StateContainer(_policyId,
							_conditionPanel, _peerRVMCoordinator, _tunnelClient);
					currentState.setPrefix(_prefix + "&nbsp; &nbsp; &nbsp;");
					currentState.setExpandAllClasses(_expandClasses);
					// populate container with data
					((StateContainer) currentState).setPertinentState(condition);
					child = currentState;
				}
			} else if (condition instanceof CompoundConditionBuilderImpl) {
				CompoundConditionBuilderImpl typedCondition = (CompoundConditionBuilderImpl) condition;

				AbstractConditionContainer currentCompound = null;

				// try to reuse previous container
				for (AbstractConditionContainer conditionComponent : existingConditions) {
					if (conditionComponent instanceof CompoundConditionContainer) {
						currentCompound = conditionComponent;
						// populate container with compound data
						((CompoundConditionContainer) conditionComponent).setCondition(typedCondition);
						// remove list element since it has been matched
						existingConditions.remove(conditionComponent);
						break;
					}
				}

				// no container reuse so we have to create new one from scratch
				if (currentCompound == null) {
					currentCompound = new CompoundConditionContainer(_policyId,
							typedCondition.getConnectiveType(), null, HypertextPolicyTemplate.CONDITION_TYPE.HISTORY,
							_conditionPanel, _peerRVMCoordinator, _tunnelClient, _treeModels);
					currentCompound.setPrefix(_prefix + "&nbsp; &nbsp; &nbsp;");
					currentCompound.setExpandAllClasses(_expandClasses);
					// populate container with compound data
					((CompoundConditionContainer) currentCompound).setCondition(typedCondition);
					child = currentCompound;
				}
			}

			// only newly created containers are added; reused ones are already in place
			if (child != null) {
				addComponent(child);
				_peerRVMCoordinator.addPropertySet(child.getPropertySet());
			}
		}

		// remove leftover condition containers not matched above
		for (AbstractConditionContainer container : existingConditions) {
			removeComponent(container);
		}
	} // setCondition

	public CompoundConditionBuilderImpl getResult(boolean oct) throws PolicyBuildingNotCompleted {
		return getResult(oct, "");
	} // getResult

	/**
	 * The suffix makes each generated class name unique within the tree: each child gets the
	 * parent's suffix plus "_" and its component index. Children start at index 1 because index 0
	 * is the header, so the top group uses "", its children "_1", "_2", and the second child's
	 * first child "_2_1".
	 */
	public CompoundConditionBuilderImpl getResult(boolean oct, String suffix) throws PolicyBuildingNotCompleted {
		CompoundConditionBuilderImpl result = new CompoundConditionBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy("CompoundCondition" + suffix, "Condition", _policyId)
		);

		String nextSuffix = suffix + "_";

		try {
			result.setConnectiveType(_type);

			for (int i = 0; i < getComponentCount(); i++) {
				HypertextComponent component = getComponentAt(i);
				if (component instanceof HistoryContainer) {
					result.addCondition(((HistoryContainer) component).getResult(oct, nextSuffix + i));
				} else if (component instanceof StateContainer) {
					result.addCondition(((StateContainer) component).getResult(oct, nextSuffix + i));
				} else if (component instanceof CompoundConditionContainer) {
					result.addCondition(((CompoundConditionContainer) component).getResult(oct, nextSuffix + i));
				}
			}

			return result;
		} catch (Exception e) {
			// Any failure while building, including one from a child, is reported as
			// `PolicyBuildingNotCompleted`, carrying only the message.
			throw new PolicyBuildingNotCompleted(e.getMessage());
		}
	} // getResult
}
