/*
 * Bundles a policy model with the model and class name of the action it controls, plus an optional
 * trigger action and condition, so they travel as one Serializable object. Values go in through
 * the constructors or setCondition and come out unchanged through the getters; nothing is checked
 * or copied.
 */
package kaos.policy.information;

import java.io.Serializable;

import kaos.ontology.util.SerializableDAMLModelImpl;

public class DAMLPolicyContainer
	implements Serializable
{
	private SerializableDAMLModelImpl _policyInstance;
	private SerializableDAMLModelImpl _controls;
	private SerializableDAMLModelImpl _trigger;
	private SerializableDAMLModelImpl _condition;

	private String _controlClassName;
	private String _triggerClassName;
	private String _conditionClassName;

	/**
	 * With this constructor both trigger fields stay null, so the trigger getters return null.
	 */
	public DAMLPolicyContainer(SerializableDAMLModelImpl policy, String controlName, SerializableDAMLModelImpl control)
	{
		_policyInstance = policy;
		_controls = control;
		_controlClassName = controlName;
	}

	public DAMLPolicyContainer(SerializableDAMLModelImpl policy, String controlName, SerializableDAMLModelImpl control, String triggerName, SerializableDAMLModelImpl trigger)
    {
        _policyInstance = policy;
        _controls = control;
        _controlClassName = controlName;
        _triggerClassName = triggerName;
        _trigger = trigger;
    }

	/**
	 * This is the only way to set the condition; each call overwrites it, and until then both
	 * condition getters return null.
	 */
	public void setCondition(String conditionName, SerializableDAMLModelImpl condition)
	{
		_conditionClassName = conditionName;
		_condition = condition;
	}

	public String getControlsClassName()
	{
		return _controlClassName;
	}
	
	public String getTriggerClassName()
    {
        return _triggerClassName;
    }

	public String getConditionClassName()
	{
		return _conditionClassName;
	}

	public SerializableDAMLModelImpl getPolicyModel()
	{
		return _policyInstance;
	}

	public SerializableDAMLModelImpl getControlActionModel()
	{
		return _controls;
	}

	public SerializableDAMLModelImpl getTriggerActionModel()
    {
        return _trigger;
    }
	
	public SerializableDAMLModelImpl getConditionActionModel()
	{
		return _condition;
	}
}
