package kaos.policy.information;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;

/**
 * PolicyInformation class instances represent precomputed information for
 * online policy enforcement.
 *  
 */
public class PolicyInformation
  implements Serializable {
 
  private static final long serialVersionUID = -349784224782016093L;

  /**
   * pointer to the policy as contained in PolicyMsg
   */
  private String _policyID;

  /**
   * time time the policy was created/modified based on information returned by
   * the ontology service
   */
  private long _timeStamp;

  private int _priority;

  /**
   * the modality of the policy
   */
  private String _modality;

  /**
   * The policy name, if any
   */
  private String _policyName;
  
  /**
   * The policy description
   */
  private String _policyDescription;

  /**
   * The site where the policy is enforced
   */
  private String _siteOfEnforcement;
  
  /**
   * If set to true, policy is in force
   */
  private boolean _inForce = true;

  /**
   * For Ontology Policy
   */
  private KAoSRoleValueMapContainer _policyRVMContainer;

  /**
   * for Ontology Policy controls description. This is the class or instance of
   * the action performed by the agent.
   */
  private OntClassDescription _controls;
  private KAoSRoleValueMapContainer _controlRVMContainer;

  /**
   * for Ontology Policy triggerAction description. This is the name of the
   * class or instance of the triggering action if TriggeredActionTemplate
   * element is used.
   */
  private OntClassDescription _trigger;
  private KAoSRoleValueMapContainer _triggerRVMContainer;

  /**
   * for Obligation Constraints. There are the constraints which need to be
   * fulfilled in order to apply the ObliagationPolicy.
   */
  private ObligationConstraintsDescription _obligationConstraints;

  /**
   * for condition info.
   */
  private KAoSConditionDescription _condition;

  public PolicyInformation(String policyID, int priority, String modality) {
    _policyID = policyID;
    _priority = priority;
    _modality = modality;
    // Zero marks "not yet stamped"; setTimeStamp supplies the real value later.
    _timeStamp = 0;
  }
  
  /* Access methods */

  public String getPolicyID() {
    return _policyID;
  }

  public int getPriority() {
    return _priority;
  }

  public String getModality() {
    return _modality;
  }

  public void setTimeStamp(long stamp) {
    _timeStamp = stamp;
  }

  public long getTimeStamp() {
    return _timeStamp;
  }
  
  public void setName(String name) {
	  _policyName = name;
  }
  
  public String getName() {
	  return _policyName;
  }
  
  public void setDescription(String desc) {
	  _policyDescription = desc;
  }
  
  public String getDescription() {
	  return _policyDescription;
  }
  
  
  public void setSiteOfEnforcement(String site) {
	  _siteOfEnforcement = site;
  }
  
  public String getSiteOfEnforcement() {
	  return _siteOfEnforcement;
  }
  
  public void setInForceStatus(boolean b) {
	  _inForce = b;
  }
  
  public boolean getInForceStatus() {
	  return _inForce;
  }



  public void setPolicyRVM(KAoSRoleValueMapContainer rvmContainer) {
    _policyRVMContainer = rvmContainer;
  }

  public KAoSRoleValueMapContainer getPolicyRVM() {
    return _policyRVMContainer;
  }

  /**
   * get the action of this policy either trigger action if exists or else
   * control action.
   */
  public OntClassDescription getAction() {
    // Trigger takes precedence: when a trigger exists the control actions are never returned here.
    if (getTriggerAction() != null)
      return getTriggerAction();
    else
      return getControlActions();
  }

  /**
   * get the action RVM of this policy either trigger action RVM if exists or
   * else control action RVM.
   */
  public KAoSRoleValueMapContainer getActionRVM() {
    // Chosen independently of getAction, so a null trigger RVM falls back to the control RVM even
    // when a trigger action exists.
    if (getTriggerRVM() != null)
      return getTriggerRVM();
    else
      return getControlRVM();
  }

  /* true control actions as described by the AgentPolicyMessage*/
  public void setControlActions(OntClassDescription od) {
    _controls = od;
  }

  public OntClassDescription getControlActions() {
    return _controls;
  }
  
  public void updateSubpropertiesOfProperty(String propName, 
		  Collection<String> subprop) {
	  // These update methods require control actions to be set and throw otherwise; the trigger is
	  // optional and updated only when present.
	  _controls.updateSubpropertyNamesForProperty(propName, subprop);
	  if (_trigger != null)
		  _trigger.updateSubpropertyNamesForProperty(propName, subprop);
		  
  }
  
  public void updateInstancesOfClass(String className, 
		  Collection<String>instances) {
	  _controls.updateInstancesForClass(className, instances);
	  if (_trigger != null)
		  _trigger.updateInstancesForClass(className, instances);
  }
  
  
  public void updateClassSubclasses(String className,
		  Set<String> classNames) {
	  _controls.updateClassSubclasses(className, classNames);
	  if (_trigger != null)
		  _trigger.updateClassSubclasses(className, classNames);
  }
  
  /**
   * Plain concatenation of control and trigger lists, so a name present in both appears twice.
   */
  public List<String> getPropretiesOfInterest() {
	  List list = new ArrayList();
	  list.addAll(_controls.getPropretiesOfInterest());
	  if (_trigger != null)
		  list.addAll(_trigger.getPropretiesOfInterest());
	  return list;
  }
  
  public List<String> getClassRangesOfInterest() {
	  List list = new ArrayList();
	  list.addAll(_controls.getClassRangesOfInterest());
	  if (_trigger != null)
		  list.addAll(_trigger.getClassRangesOfInterest());
	  return list;
  }
  
  public List<String> getActionSubclassesOfInterest() {
	  List list = new ArrayList();
	  list.addAll(_controls.getActionSubclassesOfInterest());
	  if (_trigger != null)
		  list.addAll(_trigger.getActionSubclassesOfInterest());
	  return list;
  }
  
  public OntClassPropertyDescription getOntPropertyInfo(String propertyName) {
	  // Control actions win; the trigger is consulted only when control actions lack the property,
	  // and a missing trigger gives null.
	  if (_controls.getProperty(propertyName) != null) {
		  return _controls.getProperty(propertyName);
	  }
	  else if (_trigger != null) {
		  return _trigger.getProperty(propertyName);
	  }
	  return null;
  }


  public void setControlRVM(KAoSRoleValueMapContainer rvmContainer) {
    _controlRVMContainer = rvmContainer;
  }

  public KAoSRoleValueMapContainer getControlRVM() {
    return _controlRVMContainer;
  }

  /* Triggers as described by the AgentPolicyMessage*/
  public void setTriggerAction(OntClassDescription trigger) {
    _trigger = trigger;
  }

  public OntClassDescription getTriggerAction() {
    return _trigger;
  }

  public void setTriggerRVM(KAoSRoleValueMapContainer rvmContainer) {
    _triggerRVMContainer = rvmContainer;
  }

  public KAoSRoleValueMapContainer getTriggerRVM() {
    return _triggerRVMContainer;
  }

  /* Policy condition as described by the AgentPolicyMessage*/
  public void setCondition(KAoSConditionDescription condition) {
    _condition = condition;
  }

  public KAoSConditionDescription getCondition() {
    return _condition;
  }

  public KAoSRoleValueMapContainer getConditionRVM() {
    // Requires a condition to be set; both condition RVM accessors throw a NullPointerException
    // otherwise.
    return _condition.getConditionRVMContainer();
  }

  public void setConditionRVM(KAoSRoleValueMapContainer conditionRVMContainer) {
    _condition.setConditionRVMContainer(conditionRVMContainer);
  }

  public void setObligationConstraints(ObligationConstraintsDescription obc) {
    _obligationConstraints = obc;
  }

  public ObligationConstraintsDescription getObligationConstraints() {
    return _obligationConstraints;
  }

  public String toString() {
    String sb = "id: " + _policyID + "\n";
    sb = sb + "name: " + _policyName + "\n";
    sb = sb + "description: " + _policyDescription + "\n";
    sb = sb + "priority: " + _priority + "\n";
    sb = sb + "modality: " + _modality + "\n";
    sb = sb + "timeStamp: " + _timeStamp + "\n";
    if (_policyRVMContainer != null) {
      sb =
        sb
          + "\n\tPolicy Level Role-Value-Map Constraints:\n"
          + _policyRVMContainer.toString();
    }
    // Assumes control actions are present; a null _controls makes toString throw.
    sb = sb + "\n\tControls Action:\n " + _controls.toString() + "\n";
    if (_controlRVMContainer != null) {
      sb =
        sb
          + "\n\tControl Action Level Role-Value-Map Constraints:\n"
          + _controlRVMContainer.toString();
    }
    if (_trigger != null) {
      sb = sb + "\n\tTrigger Action:\n " + _trigger.toString() + "\n";
    }
    if (_triggerRVMContainer != null) {
      sb =
        sb
          + "\n\tTrigger Action Level Role-Value-Map Constraints:\n"
          + _triggerRVMContainer.toString();
    }
    if (_obligationConstraints != null) {
      sb = sb + "\n\tObligation Constraints:\n" + _obligationConstraints.toString() + "\n";
    }

    String result;

    if (_condition != null) {
      result = sb + "\n\tPolicy Condition:\n" + _condition.toString();
    } else {
      result = sb + "\n no condition found!!!";
    }

    return result;
  }

}
