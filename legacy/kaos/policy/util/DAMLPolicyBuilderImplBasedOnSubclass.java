package kaos.policy.util;

import com.hp.hpl.jena.daml.DAMLClass;
import com.hp.hpl.jena.daml.DAMLCommon;
import com.hp.hpl.jena.daml.DAMLDatatypeProperty;
import com.hp.hpl.jena.daml.DAMLInstance;
import com.hp.hpl.jena.daml.DAMLList;
import com.hp.hpl.jena.daml.DAMLObjectProperty;
import com.hp.hpl.jena.daml.DAMLProperty;
import com.hp.hpl.jena.daml.DAMLRestriction;
import com.hp.hpl.mesa.rdf.jena.model.Property;
import com.hp.hpl.mesa.rdf.jena.model.RDFNode;
import com.hp.hpl.mesa.rdf.jena.model.Resource;
import com.hp.hpl.mesa.rdf.jena.model.Statement;
import com.hp.hpl.mesa.rdf.jena.model.StmtIterator;

import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.ontology.util.AlreadyComplement;
import kaos.ontology.util.ClassNotSuperClass;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.InstanceNotInThisRange;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.SerializableDAMLModelImpl;
import kaos.ontology.util.ValueNotSet;

public class DAMLPolicyBuilderImplBasedOnSubclass implements DAMLPolicyBuilder {

	private String _policyID;
	private String _modalityType;
	private DAMLClass _actionClass;
	private String _actorClassName;
	private int _actorRange;
	private int _tgtRange;
	private String _compBaseClassName;
	private DAMLRestriction _resPerBy;
	private DAMLRestriction _resPerOn;
	private DAMLDatatypeProperty _hasPriority;
	private DAMLDatatypeProperty _hasTimeStamp;
	private DAMLDatatypeProperty _hasName;
	private DAMLDatatypeProperty _hasDesc;
	private DAMLDatatypeProperty _hasSiteOfEnf;
	private DAMLClass _rangeBaseClass;
	private Vector _targetRoleNames;
	private Hashtable _restrictions;
	private Hashtable _targetClasses;
	private Hashtable _targetCheck;
	private Hashtable _targetLists;
	private DAMLClass _actorClass;
	private DAMLList _actorList;
	private DAMLObjectProperty _controls;
	private DAMLObjectProperty _performedBy;
	private DAMLObjectProperty _performedOn;
	private DAMLClass _tgtInstBaseClass;
	private DAMLClass _compClass;
	private SerializableDAMLModelImpl _currentPolicy;
	private DAMLInstance _policyInstance;
	private static long stat;
	private DAMLClass _prevTargetCompClass;
	private int _counter;

	/**
	 * This starts a fresh model and clears the policy instance, the action class and the actor
	 * and target state. The policy id, modality and cached property handles are kept.
	 */
	public void resetPolicyBuilding() {
		_currentPolicy = new SerializableDAMLModelImpl();
		_policyInstance = null;
		_actionClass = null;
		_actorRange = 0;
		_tgtRange = 0;
		_resPerBy = null;
		_actorClass = null;
		_rangeBaseClass = null;
		_compBaseClassName = null;
		_compClass = null;
		_hasPriority = null;
		_hasTimeStamp = null;
		_restrictions = new Hashtable();
		_targetRoleNames = new Vector();
		_targetClasses = new Hashtable();
		_targetCheck = new Hashtable();
		_targetLists = new Hashtable();
		_counter = 0;

	}

	/**
	 * Gets the Policy associated. This method is useful to get the partial
	 * policy(not yet retrievable
	 * via the public interface) or the updated policy.
	 * 
	 * @return SerializableDAMLModelImpl that represents the policy
	 * @throws PolicyBuildingNotCompleted
	 */
	public SerializableDAMLModelImpl getPolicy()
		throws PolicyBuildingNotCompleted {
		// Any earlier timestamp is cleared first, so each call leaves exactly one update
		// timestamp, in milliseconds.
		if (_hasTimeStamp != null)
			_policyInstance.setPropertyValue(_hasTimeStamp, null);
		else
			_hasTimeStamp =
				_currentPolicy.createDAMLDatatypeProperty(
					"http://ontology.coginst.uwf.edu/Policy.daml#hasUpdateTimeStamp");

		Long timeStampLong =
			new Long(System.currentTimeMillis());
		try {
			_policyInstance.addProperty(_hasTimeStamp, timeStampLong.toString());
		} catch (Exception e) {
			printDebugString("Exception " + e, 2);
			e.printStackTrace();
			return null;
		}
		return _currentPolicy;
	}

	/**
	 * Gets the Policy associated in text form. This method is not supported.
	 * 
	 * @return String representing the policy
	 */
	public String getPolicyAsText() {
		return null;
	}

	/**
	 * 
	 * @return Long representing update timestamp
	 */
	public Long getUpdateTimeStamp() throws ValueNotSet {
		Long updateTimeStamp = null;
		if (_hasTimeStamp != null) {
			String updateTimeStampStr =
				_policyInstance.getPropertyValue(_hasTimeStamp).toString();
			updateTimeStamp = new Long(updateTimeStampStr);
		} else
			throw new ValueNotSet();
		return updateTimeStamp;
	}

	/**
	 * Sets the id and modality type for the policy
	 * 
	 * @param policyId
	 * @param modalityType
	 * @throws SpecifiedModalityTypeNotExists
	 */
	public void setPolicyIDAndModalityType(
		String policyId,
		String modalityType)
		throws SpecifiedModalityTypeNotExists {

		// A policy instance is created only once. Later calls are ignored until
		// resetPolicyBuilding.
		if (_policyInstance != null) {
			printDebugString("policy already exists...", 2);
			return;
		}

		DAMLClass policyClass = _currentPolicy.createDAMLClass(modalityType);
		_policyID = policyId;
		_modalityType = modalityType;

		_policyInstance =
			_currentPolicy.createDAMLInstance(
				policyClass,
				policyId);

		policyClass.prop_label().addValue("coginst_PolicyClassName");
		_policyInstance.prop_label().addValue("coginst_PolicyInstanceName");
	}

	/**
	 * 
	 * @return String representing policy id
	 * @throws ValueNotSet
	 */
	public String getPolicyID() throws ValueNotSet {
		if (_policyID == null)
			throw new ValueNotSet();
		return _policyID;
	}

	/**
	 * 
	 * @return String representing modality type
	 * @throws ValueNotSet
	 */
	public String getModalityType() throws ValueNotSet {
		if (_modalityType == null)
			throw new ValueNotSet();
		return _modalityType;
	}

	/**
	 * sets the name for the policy
	 * 
	 * @param policyName
	 */
	public void setPolicyName(String policyName) {
		if (_hasName != null) {
			_policyInstance.setPropertyValue(_hasName, null);
		} else
			_hasName =
				_currentPolicy.createDAMLDatatypeProperty(
					"http://ontology.coginst.uwf.edu/Policy.daml#hasName");
		try {
			_policyInstance.addProperty(_hasName, policyName);
		} catch (Exception e) {
			printDebugString("Exception " + e, 2);
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return String representing name of policy
	 * @throws ValueNotSet
	 */
	public String getPolicyName() throws ValueNotSet {
		if (_hasName != null) {
			return _policyInstance.getPropertyValue(_hasName).toString();
		} else
			throw new ValueNotSet();
	}

	/**
	 * sets the description for the policy
	 * 
	 * @param policyDesc
	 */
	public void setPolicyDesc(String policyDesc) {
		if (_hasDesc != null) {
			_policyInstance.setPropertyValue(_hasDesc, null);
		} else
			_hasDesc =
				_currentPolicy.createDAMLDatatypeProperty(
					"http://ontology.coginst.uwf.edu/Policy.daml#hasDescription");
		try {
			_policyInstance.addProperty(_hasDesc, policyDesc);
		} catch (Exception e) {
			printDebugString("Exception " + e, 2);
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return String representing description of policy
	 * @throws ValueNotSet
	 */
	public String getPolicyDesc() throws ValueNotSet {
		if (_hasDesc != null) {
			return _policyInstance.getPropertyValue(_hasDesc).toString();
		} else
			throw new ValueNotSet();
	}

	//helper method
	private final void removeLableInfo(DAMLCommon comm) {
		String label;
		Iterator labels = comm.prop_label().getAll(true);
		RDFNode rnode;
		while (labels.hasNext()) {
			rnode = (RDFNode) labels.next();
			label = rnode.toString();
			comm.prop_label().removeValue(label);
		}
	}

	/**
	 * add a new type for policy behavior
	 * 
	 * @param baseActionType
	 * @throws DisjointClassWithAlreadyAdded
	 * @throws PolicyNameNotSet
	 */
	public void addBaseActionType(String baseActionType)	throws DisjointClassWithAlreadyAdded, PolicyNameNotSet {
		
		if(_policyInstance == null)throw new PolicyNameNotSet();
		
		//create the 'anonymous' type that all the action types will be added to, if not already created
		if (_actionClass == null) {
			String actionClassName = _policyID + "Action";
			_actionClass = _currentPolicy.createDAMLClass(actionClassName);
			_actionClass.prop_label().addValue("coginst_ActionClassName");
			
			//create the 'controls' property if necessary, and the relation to the instance
			_controls =
				_currentPolicy.createDAMLObjectProperty(
					"http://ontology.coginst.uwf.edu/Policy.daml#controls");
			try {
				_policyInstance.addProperty(_controls, _actionClass);
			} catch (Exception e) {
				printDebugString(
					"unable to add 'controls' to instance " + e,
					2);
				return;
			}
		}

		DAMLClass basActClass = _currentPolicy.createDAMLClass(baseActionType);
		_actionClass.prop_subClassOf().add(basActClass);
	}
	
	/**
	 * add the complement of a type for policy behavior
	 * 
	 * @param baseActionType
	 * @throws DisjointClassWithAlreadyAdded
	 * @throws PolicyNameNotSet
	 */
	public void addBaseActionTypeComplement(String baseActionType)	throws DisjointClassWithAlreadyAdded, PolicyNameNotSet {

		if(_policyInstance == null)throw new PolicyNameNotSet();
		
		//create the 'anonymous' type that all the action types will be added to, if not already created
		if (_actionClass == null) {
			String actionClassName = _policyID + "Action";
			_actionClass = _currentPolicy.createDAMLClass(actionClassName);
			_actionClass.prop_label().addValue("coginst_ActionClassName");
			
			//create the 'controls' property if necessary, and the relation to the instance
			_controls =
				_currentPolicy.createDAMLObjectProperty(
					"http://ontology.coginst.uwf.edu/Policy.daml#controls");
			try {
				_policyInstance.addProperty(_controls, _actionClass);
			} catch (Exception e) {
				printDebugString(
					"unable to add 'controls' to instance " + e,
					2);
				return;
			}
		}

		DAMLClass basClass = _currentPolicy.createDAMLClass(
			baseActionType);
		
		// The complement's name is the base name with "Not" prepended to its local name, in the
		// same namespace. Example: ns#Read becomes ns#NotRead.
		String compName = basClass.getNameSpace() + "Not" +
							basClass.getLocalName();
		
		DAMLClass complementClass = 
				_currentPolicy.createDAMLClass(compName);
		
		complementClass.prop_complementOf().add(basClass);

		_actionClass.prop_subClassOf().add(complementClass);
	}

	/**
	 * removes an existing behavior type for the policy 
	 * @param baseActionType
	 * @throws ClassNotSuperClass
	 */
	public void removeBaseActionType(String baseActionType)	throws ClassNotSuperClass {
		if (_actionClass == null)
			return;
		Iterator defaultActions = _actionClass.prop_subClassOf().getAll(true);
		DAMLCommon defComm;
		String uri;
		boolean hasThisSuperClass = false;
		while (defaultActions.hasNext()) {
			defComm = (DAMLCommon) defaultActions.next();
			uri = defComm.getURI();
			if (uri.equals(baseActionType)) {
				_actionClass.prop_subClassOf().remove(defComm);
				hasThisSuperClass = true;
				break;
			}
		}
		if (!hasThisSuperClass)
			throw new ClassNotSuperClass();
	}

	/**
	 * 
	 * @return Vector representing base behavior types for the policy
	 * @throws ValueNotSet
	 */
	public Vector getBaseActionTypes() throws ValueNotSet {
		if (_actionClass == null) {
			throw new ValueNotSet();
		}
		// The result of this call is not used.
		_actionClass.prop_subClassOf().count();
		Vector actionNames = new Vector();
		Iterator actionVals = _actionClass.prop_subClassOf().getAll(true);
		DAMLCommon dc;
		while (actionVals.hasNext()) {
			dc = (DAMLCommon) actionVals.next();

			//skip the actor and target restrictions
			if (dc.prop_label().hasValue("coginst_ActorRestriction"))
				continue;
			else if (
				dc.prop_label().hasValue("coginst_TargetRestriction"))
				continue;
			else
				actionNames.addElement(dc.getURI());
		}
		return actionNames;
	}

	/**
	 *  
	 * @return a boolean indicating if the actor range is based on class
	 * @throws ValueNotSet
	 */
	public boolean isActorRangeBasedOnClass() throws ValueNotSet {
		// _actorRange uses 0 for unset, 1 for class-based and 2 for instance-based.
		if (_actorRange == 1)
			return true;
		else if (_actorRange == 2)
			return false; //base on instance
		else
			throw new ValueNotSet();
	}

	/**
	 * sets the actor class for the policy
	 * 
	 * @param actorClass
	 * @throws ValueNotSet
	 * @throws PolicyNameNotSet
	 */
	public void setActorClass(String actorClass)
		throws ValueNotSet, PolicyNameNotSet {

		
		if (_actionClass == null) {
			throw new ValueNotSet();
		}

		//remove previous instance, if any
		if (_actorRange == 2) {
			_resPerBy.prop_label().removeValue("coginst_Instance");
			_resPerBy.prop_label().addValue("coginst_Class");
		}

		_actorRange = 1; //range based on class
		DAMLClass prevAct = _actorClass;

		_actorClassName = actorClass;
		_actorClass = _currentPolicy.createDAMLClass(_actorClassName);

		//create the restriction if necessary
		if (_resPerBy == null) {
			
			int c = 0;
			_resPerBy =
				_currentPolicy.createDAMLRestriction(
					_policyID + "ActorRestriction" + c);
			_performedBy =
				_currentPolicy.createDAMLObjectProperty(
					"http://ontology.coginst.uwf.edu/Action.daml#performedBy");
			_resPerBy.prop_onProperty().add(_performedBy);
			_resPerBy.prop_toClass().add(_actorClass);
			_actionClass.prop_subClassOf().add(_resPerBy);
			_resPerBy.prop_label().addValue("coginst_ActorRestriction");
			_resPerBy.prop_label().addValue("coginst_Class");
		}
		else {
			_resPerBy.prop_toClass().remove(prevAct);
			_resPerBy.prop_toClass().add(_actorClass);
			removeLableInfo(prevAct);
		}

		//if prev class was complement, then make this a complement
		if(_compClass != null){
			try{
				this.makeActorComplement(null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Sets the actor class intersection.
	 * 
	 * @param actorClass1 - name of class
	 * @param actorClass2 - name of class
	 * @throws ValueNotSet
	 * @throws PolicyNameNotSet
	 */
	public void setActorClassIntersection(
		String actorClass1,
		String actorClass2) 
		throws ValueNotSet, PolicyNameNotSet {
		
		if(_currentPolicy == null) 
			throw new ValueNotSet();
		if(_hasName == null)
			throw new PolicyNameNotSet();
				
		// setActorClass creates the named class first, and the intersection list is then attached
		// to it.
		_actorClassName = _policyID+"IntersectionOfActors"+_counter;
		setActorClass(_actorClassName);
		
		//create the classes
		DAMLClass class1 =
			_currentPolicy.createDAMLClass(actorClass1);
		DAMLClass class2 =
			_currentPolicy.createDAMLClass(actorClass2);
		
		//create the list
		String listName = _policyID + "IntersectionOfActorsList"+_counter;
		DAMLList list =
			_currentPolicy.createDAMLList(listName);		
		
		//add classes and attach to _actorClass
		list.add(class1);
		list.add(class2);
				
		_actorClass.prop_intersectionOf().add(list);
		_counter++;
	}
	
	/**
	 * sets the actor class difference for the behavior policy. Actor is
	 *  actorClass1 and all members that are in actorClass2 will be removed
	 * @param actorClass1 - a member of this class will be actor, if member is not also
	 *  in actorClass2 - acts like a subtractor. Remove all elements in actorClass2 from
	 * 	actorClass 1
	 * @param actorClass2 - a member of this class will be excluded as actor
	 * @throws ValueNotSet
	 * @throws PolicyNameNotSet
	 */
	public void setActorClassDifference(
		String actorClass1,
		String actorClass2)
		throws ValueNotSet, PolicyNameNotSet{

		if(_currentPolicy == null) 
			throw new ValueNotSet();
		if(_hasName == null)
			throw new PolicyNameNotSet();
		
		// This shares the IntersectionOfActors name scheme with setActorClassIntersection.
		// _counter keeps the names unique across calls, for example the first call uses suffix 0
		// and the next uses 1.
		_actorClassName = _policyID+"IntersectionOfActors"+_counter;
		setActorClass(_actorClassName);
		
		//create the classes
		DAMLClass class1 =
			_currentPolicy.createDAMLClass(actorClass1);
		DAMLClass class2 =
			_currentPolicy.createDAMLClass(actorClass2);
		
		//create the complement of class2
		String compName = class2.getNameSpace() + "Not" +
							class2.getLocalName();
		DAMLClass compClass =
			_currentPolicy.createDAMLClass(compName);		
		compClass.prop_complementOf().add(class2);
		
		//create the list
		String listName = _policyID + "IntersectionOfActorsList"+_counter;
		
		DAMLList list =
			_currentPolicy.createDAMLList(listName);		
		
		//add classes and attach to _actorClass
		list.add(class1);
		list.add(compClass);
				
		_actorClass.prop_intersectionOf().add(list);
		_counter++;
	}
	

	/**
	 *  removes the actor class from the policy
	 * @throws ValueNotSet
	 */
	public void removeActorClass() throws ValueNotSet {
		if (_resPerBy == null)
			throw new ValueNotSet();
		if (_resPerBy.prop_onProperty().count() == 0)
			throw new ValueNotSet();
		if (_resPerBy.prop_toClass().count() == 0)
			throw new ValueNotSet();
		_resPerBy.prop_toClass().remove(_actorClass);
		if (_actionClass != null)
			_actionClass.prop_subClassOf().remove(_resPerBy);
		removeLableInfo(_resPerBy);
		removeLableInfo(_actorClass);
		_actorClass = null;
		_actorClassName = null;
		_compBaseClassName = null;
		_compClass = null;
		_resPerBy = null;
		_actorRange = 0;
	}

	/**
	 * 
	 * @return String representing the base class name
	 * @throws ValueNotSet
	 * @throws RangeIsBasedOnInstances
	 */
	public String getBaseActorClass()
		throws ValueNotSet, RangeIsBasedOnInstances {

		//if this is complement, then get base from complement
		if (_compClass != null)
			return _compClass.prop_complementOf().getDAMLValue().getURI();
		else if (_actorRange == 2)
			throw new RangeIsBasedOnInstances();
		else if (_actorClass != null)
			return _actorClass.getURI();
		else
			throw new ValueNotSet();
	}

	/**
	 * 
	 * @return String representing the current abstract class for actor. Base is the
	 * base class and current is the complement or base class, depending on what is used
	 * @throws ValueNotSet
	 */
	public String getCurrentActorClass() throws ValueNotSet {
		if (_actorClass != null)
			return _actorClass.getURI();
		else
			throw new ValueNotSet();
	}

	/**
	 * adds the name of an instance to the actor range. Fails if the actor
	 * range is already based on a class.
	 * 
	 * @param instanceName
	 * @throws RangeIsBasedOnAClass
	 * @throws ValueNotSet
	 * @throws PolicyNameNotSet
	 */	
	public void addAgentInstance(String instanceName)
		throws RangeIsBasedOnAClass, ValueNotSet, PolicyNameNotSet {
		
		// An actor range cannot mix classes and instances. A class range must be removed before
		// instances can be added.
		if (_actorRange == 1)
			throw new RangeIsBasedOnAClass();
		if (_actionClass == null)
			throw new ValueNotSet();

		_actorRange = 2; //range based on instance

		if (_resPerBy == null) {
			
			_actorList =
				_currentPolicy.createDAMLList(
					_policyID + "ActorInstanceList");
			int c = 0;
			_resPerBy =
				_currentPolicy.createDAMLRestriction(
					_policyID + "ActorRestriction" + c);
			_performedBy =
				_currentPolicy.createDAMLObjectProperty(
					"http://ontology.coginst.uwf.edu/Action.daml#performedBy");
			_resPerBy.prop_onProperty().add(_performedBy);

			_actorClass = _currentPolicy.createDAMLClass(_policyID + "ActorRange");
			_actorClass.prop_oneOf().add(_actorList);
		
			_rangeBaseClass =
				_currentPolicy.createDAMLClass("http://ontology.coginst.uwf.edu/Actor.daml#Actor");
			_actorClassName = "ActorRange";
			_resPerBy.prop_toClass().add(_actorClass);
			_actionClass.prop_subClassOf().add(_resPerBy);
			_resPerBy.prop_label().addValue("coginst_ActorRestriction");
			_resPerBy.prop_label().addValue("coginst_Instance");
			
		}
		if (instanceName.indexOf('#') < 0)
			instanceName = "#" + instanceName;
		DAMLInstance inst =
			_currentPolicy.createDAMLInstance(_rangeBaseClass, instanceName);
		_actorList.add(inst);
	}

	/**
	 * removes an instance representing the agent for the policy
	 * @param instanceName
	 * @throws RangeIsBasedOnAClass
	 * @throws InstanceNotInThisRange
	 */
	public void removeAgentInstance(String instanceName)
		throws RangeIsBasedOnAClass, InstanceNotInThisRange {
		if (_actorRange != 2)
			throw new RangeIsBasedOnAClass();
		boolean removed = removeFromList(_actorList, instanceName);
		if (!removed)
			throw new InstanceNotInThisRange();
		// When the last actor instance goes, the actor restriction is detached from the action
		// class and the range goes back to unset (0).
		if (_actorList.isEmpty()) {
			_actorClass.prop_oneOf().remove(_actorList);
			_resPerBy.prop_toClass().remove(_actorClass);
			_actionClass.prop_subClassOf().remove(_resPerBy);
			removeLableInfo(_actorClass);
			_resPerBy = null;
			_actorRange = 0;
		}
	}

	/**
	 * copys the actor set from another policy. It is a copy of the internal representation
	 * of the actor
	 * @param otherBuilder - the other policy builder
	 */
	public void copyActorFromOtherPolicy(DAMLPolicyBuilder otherBuilder) {
		// Copies the other builder's actor range. A complement is rebuilt under the fixed Actor
		// base class rather than the other builder's own superclass. Any failure is only printed.
		try {
			if (!otherBuilder.isActorRangeBasedOnClass()) {
				String[] instances = otherBuilder.getAgentInstance();
				for (int i = 0; i < instances.length; i++)
					this.addAgentInstance(instances[i]);
			} else {
				setActorClass(otherBuilder.getBaseActorClass());
			}
			if (otherBuilder.isActorComplement()) {
				this.makeActorComplement("http://ontology.coginst.uwf.edu/Actor.daml#Actor");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//HELPER, returns true if the uri actually is contained in the list
	private final boolean removeFromList(DAMLList tmp, String theUri) {
		Iterator allComms;
		DAMLCommon dc;
		String uri;
		Vector keepForNow = new Vector();
		boolean didRemove = false;
		if (tmp == null)
			return didRemove;
		allComms = tmp.getAll();
		while (allComms.hasNext()) {
			dc = (DAMLCommon) allComms.next();
			uri = dc.getURI();
			if (!uri.equals(theUri)) {
				keepForNow.addElement(dc);
			} else { //don't add, remove
				didRemove = true;
			}
		}
		if (keepForNow.isEmpty()) {
			try {
				tmp.removeProperties();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The head is set first and the tail reset to nil, then the remaining survivors are
		// appended, so the list keeps only the kept elements.
		tmp.setFirst((DAMLCommon) keepForNow.elementAt(0));
		tmp.setRestNil();

		for (int i = 1; i < keepForNow.size(); i++)
			tmp.add((DAMLCommon) keepForNow.elementAt(i));
		return didRemove;
	}

	/**
	 * 
	 * @return a String[] that contains the name of the instances
	 * @throws ValueNotSet
	 * @throws RangeIsBasedOnAClass
	 */
	public String[] getAgentInstance()
		throws ValueNotSet, RangeIsBasedOnAClass {
		if (_actorRange != 2)
			throw new RangeIsBasedOnAClass();
		Iterator instances = _actorList.getAll();
		int cnt = 0;
		String[] instanceStrs = new String[_actorList.getCount()];
		Resource reso;
		while (instances.hasNext()) {
			reso = (Resource) instances.next();
			instanceStrs[cnt++] = reso.getURI();
		}
		return instanceStrs;
	}

	/**
	 * method to make actor a complement - where actor class will be the complement of the
	 *  original actor class, with baseClassName (or the previous complement's super class)
	 *  as its super class
	 * @param baseClassName
	 * @throws AlreadyComplement
	 */
	public void makeActorComplement(String baseClassName)
		throws AlreadyComplement {

		//some checks
		if (_actorClass==null || _resPerBy == null) {
			printDebugString("Error! actor class not yet set!", 2);
			return;
		}

		if(baseClassName!=null && _actorClassName.equals(baseClassName)){
			printDebugString("Error! complement can't be a subclass of"+
					baseClassName, 2);
			return;
		}
		
		if(baseClassName!=null && _compClass!=null){
			throw new AlreadyComplement();
		}
		
		DAMLClass prevAct = _compClass;
		String compName = null;

		//make the compliment
		try {
			if (this.isActorRangeBasedOnClass()) {

				compName = _actorClass.getNameSpace() + "Not" +
							_actorClass.getLocalName();

				_compClass =
					_currentPolicy.createDAMLClass(compName);
			} else {
				_compClass =
					_currentPolicy.createDAMLClass(_policyID +
				"Not"+_actorClassName);
			}
		} catch (Exception e) {
			printDebugString("Exception " + e, 2);
			e.printStackTrace();
		}

		if (baseClassName != null) {
			_compBaseClassName = baseClassName;
			DAMLClass baseClass =
				_currentPolicy.createDAMLClass(baseClassName);
			_compClass.prop_subClassOf().add(baseClass);
		} else {
			//keep the super class of the previous complement
			DAMLClass baseClass = (DAMLClass) 
				prevAct.prop_subClassOf().getDAMLValue();
			_compClass.prop_subClassOf().add(baseClass);
		}

		_compClass.prop_complementOf().add(_actorClass);
		_resPerBy.prop_toClass().remove(_actorClass);
		_resPerBy.prop_toClass().add(_compClass);

		// pass the label info
		String labelStr = null;
		// Labels move from the original class to the complement, so label-based lookups find the
		// class that is now in use.
		Iterator labels = _actorClass.prop_label().getAll(true);
		while (labels.hasNext()) {
			RDFNode rnode = (RDFNode) labels.next();
			labelStr = rnode.toString();
			_compClass.prop_label().addValue(labelStr);
			_actorClass.prop_label().removeValue(labelStr);
		}

		// From here on, _actorClass refers to the complement itself. The original class stays
		// reachable only through complementOf.
		_actorClass = _compClass;
		_actorClassName = _compClass.getURI();

		_resPerBy.prop_label().addValue("coginst_ClassComplement");
		return;
	}

	/**
	 * 
	 * @return a boolean - indicates if this is a complement class
	 * @throws AlreadyComplement
	 */
	public boolean isActorComplement() throws AlreadyComplement {
		if (_compClass == null)
			return false;
		return true;
	}

	/**
	 * 
	 * @param targetRole - String representing the role
	 * @return boolean indicating if target is class or instances for this role
	 * @throws ValueNotSet
	 */
	public boolean isTargetRangeBasedOnClass(String targetRole)
		throws ValueNotSet {

		// _targetCheck uses 1 for class-based and 2 for instance-based. 3 marks a complement,
		// whose kind is read from the restriction's label. An absent entry or any other value
		// counts as unset.
		Integer check = (Integer) _targetCheck.get(targetRole);

		if (check != null && check.intValue() == 3)
			return ((DAMLRestriction) _restrictions.get(targetRole))
				.prop_label().hasValue("coginst_Class");

		if (check != null && check.intValue() == 1)
			return true;
		if (check != null && check.intValue() == 2)
			return false;
		else
			throw new ValueNotSet();
	}

	/**
	 * sets the target class for the targetRole
	 * @param targetRole
	 * @param theClass
	 * @throws ActionTypeNotSet
	 */
	public void setTargetClass(String targetRole, String theClass)
		throws ActionTypeNotSet {

		Integer check = (Integer) _targetCheck.get(targetRole);
		DAMLRestriction restr =
			(DAMLRestriction) _restrictions.get(targetRole);
		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		DAMLObjectProperty targetProperty;

		// remove label if necessary
		if (check != null && check.intValue() == 2) {
			_targetLists.remove(targetRole);
			restr.prop_label().removeValue("coginst_Instance");
			restr.prop_label().addValue("coginst_Class");
		}

		_targetCheck.put(targetRole, new Integer(1));

		if (!"http://ontology.coginst.uwf.edu/Action.daml#performedOn".equals(targetRole)) {
			targetProperty =
				_currentPolicy.createDAMLObjectProperty(
					targetRole);
			targetProperty.prop_subPropertyOf().add(this._performedOn);
		} else
			targetProperty = _performedOn;

		if (restr == null) {

			restr =
				_currentPolicy.createDAMLRestriction(
					_policyID + "TargetRestriction" + _restrictions.size());

			restr.prop_label().addValue("coginst_TargetRestriction");

			restr.prop_label().addValue("coginst_Class");
			restr.prop_onProperty().add(targetProperty);
			_actionClass.prop_subClassOf().add(restr);
			_restrictions.put(targetRole, restr);
			_targetRoleNames.addElement(targetRole);

		} else {
			// The old class is detached. If it was a complement, it is remembered in
			// _prevTargetCompClass so that the new class is complemented again below under the
			// same superclass.
			restr.prop_toClass().remove(tmp);
			removeLableInfo(tmp);
			if (restr.prop_label().hasValue("coginst_ClassComplement")) {
				_prevTargetCompClass = tmp;
				restr.prop_label().removeValue("coginst_ClassComplement");
			}
		}

		DAMLClass newRestClass = _currentPolicy.createDAMLClass(theClass);

		restr.prop_toClass().add(newRestClass);
		_targetClasses.put(targetRole, newRestClass);

		//if prev class was complement, then make this a complement
		if(_prevTargetCompClass!=null){
			try{
				this.makeTargetComplement(targetRole,null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * sets target class intersection of targetClass1 and targetClass2 for targetRole
	 * @param targetRole
	 * @param targetClass1
	 * @param targetClass2
	 * @throws ActionTypeNotSet
	 * @throws ValueNotSet
	 */
	public void setTargetClassIntersection(
		String targetRole,
		String targetClass1,
		String targetClass2)
		throws ActionTypeNotSet, ValueNotSet{
		
		if(_currentPolicy == null) 
			throw new ValueNotSet();
				
		// setTargetClass replaces any previous class for the role, and the intersection is then
		// added to the newly created class.
		this.setTargetClass(targetRole,
		_policyID+"IntersectionOfTargets"+_counter);
	
		DAMLClass targetClass = (DAMLClass)
			_targetClasses.get(targetRole);
		
		if(targetClass == null) throw new ValueNotSet();
		
		//create the classes
		DAMLClass class1 =
			_currentPolicy.createDAMLClass(targetClass1);
		DAMLClass class2 =
			_currentPolicy.createDAMLClass(targetClass2);
		
		//create the list
		String listName = _policyID + "IntersectionOfTargetsList"+_counter;
		DAMLList list =
			_currentPolicy.createDAMLList(listName);		
		
		//add classes and attach to the target class
		list.add(class1);
		list.add(class2);
				
		targetClass.prop_intersectionOf().add(list);
		_counter++;
	}
	
	/**
	 * sets the target class difference for the targetRole. Target is
	 *  tagertClass1 and all members that are in targetClass2 will be removed
	 * @param targetRole
	 * @param targetClass1
	 * @param targetClass2
	 * @throws ActionTypeNotSet
	 * @throws ValueNotSet
	 */
	public void setTargetClassDifference(
		String targetRole,
		String targetClass1,
		String targetClass2)
		throws ActionTypeNotSet, ValueNotSet, PolicyNameNotSet{

		if(_currentPolicy == null) 
			throw new ValueNotSet();
			
		// This uses the same IntersectionOfTargets naming as the intersection method. The shared
		// _counter keeps the names distinct.
		this.setTargetClass(targetRole,
		_policyID+"IntersectionOfTargets"+_counter);
	
		DAMLClass targetClass = (DAMLClass)
			_targetClasses.get(targetRole);
	
		if(targetClass == null) throw new ValueNotSet();
		
		//create the classes
		DAMLClass class1 =
			_currentPolicy.createDAMLClass(targetClass1);
		DAMLClass class2 =
			_currentPolicy.createDAMLClass(targetClass2);
		
		//create the complement of class2
		String compName = class2.getNameSpace() + "Not" +
							class2.getLocalName();
		DAMLClass compClass =
			_currentPolicy.createDAMLClass(compName);		
		compClass.prop_complementOf().add(class2);
		
		//create the list
		String listName = _policyID + "IntersectionOfTargetsList"+_counter;
		
		DAMLList list =
			_currentPolicy.createDAMLList(listName);		
		
		//add classes and attach to the target class
		list.add(class1);
		list.add(compClass);
				
		targetClass.prop_intersectionOf().add(list);
		_counter++;
	}
	

	/**
	 *  removes the target class
	 * @param targetRole
	 * @throws ValueNotSet
	 */
	public void removeTargetClass(String targetRole) throws ValueNotSet {

		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		DAMLRestriction restr =
			(DAMLRestriction) _restrictions.get(targetRole);

		if (tmp == null)
			throw new ValueNotSet();
		if (_actionClass == null)
			throw new ValueNotSet();

		// This removes the role's restriction and its maps but leaves the role in
		// _targetRoleNames.
		restr.prop_toClass().remove(tmp);
		_actionClass.prop_subClassOf().remove(restr);
		removeLableInfo(restr);
		_targetClasses.remove(targetRole);
		_restrictions.remove(targetRole);
		_targetCheck.remove(targetRole);
		_targetLists.remove(targetRole);
	}

	/**
	 * 
	 * @param targetRole
	 * @return String representing the target class
	 * @throws ValueNotSet
	 * @throws RangeIsBasedOnInstances
	 */

	public String getBaseTargetClass(String targetRole)
		throws ValueNotSet, RangeIsBasedOnInstances {

		DAMLClass classDesiredObj = null;
		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		DAMLRestriction restr =
			(DAMLRestriction) _restrictions.get(targetRole);
		Integer check = (Integer) _targetCheck.get(targetRole);

		if (tmp == null)
			throw new ValueNotSet();
		if (check.intValue() == 2)
			throw new RangeIsBasedOnInstances();

		//if this is complement, then get base from complement
		if (restr.prop_label().hasValue("coginst_ClassComplement"))
			return tmp.prop_complementOf().getDAMLValue().getURI();
		else
			return tmp.getURI();
	}
	/**
	 * 
	 * @param targetRole
	 * @return String representing the class
	 * @throws ValueNotSet
	 */
	public String getCurrentTargetClass(String targetRole)
		throws ValueNotSet {
		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		Integer check = (Integer) _targetCheck.get(targetRole);

		if (tmp == null)
			throw new ValueNotSet();
		return tmp.getURI();
	}

	/**
	 * <p>
	 * Adds the name of an item that represents a physical
	 * object or info to the set for target. Treatment of 
	 * the target is exactly same as treatment of actor class
	 * @param targetRole
	 * @param instName
	 * @throws RangeIsBasedOnAClass
	 * @throws ActionTypeNotSet
	 * <br>
	 * </p>
	 */
	public void addTargetInstance(String targetRole, String instName)
		throws RangeIsBasedOnAClass, ActionTypeNotSet {

		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		DAMLList tmpList = (DAMLList) _targetLists.get(targetRole);
		Integer check = (Integer) _targetCheck.get(targetRole);

		DAMLRestriction targetRestr =
			(DAMLRestriction) _restrictions.get(targetRole);

		if (check != null && check.intValue() == 1)
			throw new RangeIsBasedOnAClass();

		// For a complemented instance range, the live list belongs to the original class under the
		// complement, so both tmp and tmpList are redirected to it before anything is added.
		if (targetRestr != null && 
				targetRestr.prop_label().hasValue("coginst_ClassComplement")) {
			tmp = (DAMLClass) tmp.prop_complementOf().getDAMLValue();
			tmpList = (DAMLList) tmp.prop_oneOf().getDAMLValue();
		}

		// if fist time
		if (tmp == null) {

			DAMLObjectProperty targetProperty;
			DAMLClass targetInstanceClass;

			//create the anonymous class and the list, and add
			// Action.target restriction to action desc class, if needed
			targetInstanceClass =
									_currentPolicy.createDAMLClass(_policyID+
									"TargetInstances"+
									_targetClasses.size());
									
			String listName =
				_policyID
					+ "TargetList"
					+ _targetLists.size();
			
			tmpList = _currentPolicy.createDAMLList(listName);
			targetInstanceClass.prop_oneOf().add(tmpList);

			//create the target property definition or else obtain
			if (!"http://ontology.coginst.uwf.edu/Action.daml#performedOn".equals(targetRole)) {

				targetProperty =
						_currentPolicy.createDAMLObjectProperty(
							targetRole);

				//set the sub property of 'performedOn' for this property now
				targetProperty.prop_subPropertyOf().add(_performedOn);
			} else {
				targetProperty = _performedOn;
			}

			targetRestr =
				_currentPolicy.createDAMLRestriction(
					_policyID
						+ "TargetRestriction"
						+ _restrictions.size());

			//for retrevial, remember that this is ...TargetInstances
			targetRestr.prop_label().addValue("coginst_TargetRestriction");

			//mark the range as instance based
			targetRestr.prop_label().addValue("coginst_Instance");
			targetRestr.prop_onProperty().add(targetProperty);
			targetRestr.prop_toClass().add(targetInstanceClass);
			_targetClasses.put(targetRole, targetInstanceClass);
			_restrictions.put(targetRole, targetRestr);
			_targetCheck.put(targetRole, new Integer(2));
			_targetLists.put(targetRole, tmpList);

			//and finally add to action DAMLClass
			_actionClass.prop_subClassOf().add(targetRestr);
			
			_targetRoleNames.addElement(targetRole);
			printDebugString(
				"\n **** created class for " + targetRole,
				2);
		}

	
		// Names without '#' are made relative by adding a leading '#'. Example: "printer" becomes
		// "#printer".
		if (instName.indexOf('#') < 0)
			instName = "#" + instName;
			
		DAMLInstance di =
			_currentPolicy.createDAMLInstance(_tgtInstBaseClass, instName);
		printDebugString("\n **** created instance " + instName, 2);
		tmpList.add(di);
		printDebugString("\n **** added instance " + instName, 2);
	}

	/**
	 * remove the target instance
	 * @param targetRole
	 * @param instance
	 * @throws RangeIsBasedOnAClass
	 * @throws InstanceNotInThisRange
	 */
	public void removeTargetInstance(String targetRole, String instance)
		throws RangeIsBasedOnAClass, InstanceNotInThisRange {

		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		Integer check = (Integer) _targetCheck.get(targetRole);
		DAMLList tmpList = (DAMLList) _targetLists.get(targetRole);
		DAMLRestriction targetRestr = (DAMLRestriction) 
			_restrictions.get(targetRole);

		if (check != null && check.intValue() == 1)
					throw new RangeIsBasedOnAClass();

		if (targetRestr != null && 
			targetRestr.prop_label().hasValue("coginst_ClassComplement")) {
					tmp = (DAMLClass) tmp.prop_complementOf().getDAMLValue();
					tmpList = (DAMLList) tmp.prop_oneOf().getDAMLValue();
				}
	
		if(tmp == null || tmpList == null) 
			throw new InstanceNotInThisRange();
			
		boolean isRemoved = removeFromList(tmpList, instance);

		if (!isRemoved)
			throw new InstanceNotInThisRange();

		// Once the last instance is gone, the whole restriction for the role is dropped, so the
		// role leaves the maps but stays in _targetRoleNames.
		if (tmpList.isEmpty()) {
			tmp.prop_oneOf().remove(tmpList);

			//get rid of restrictions
			try {
				removeTargetClass(targetRole);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * copys the target set from another policy
	 * @param otherBuilder
	 * @param targetRole
	 */
	public void copyTargetFromOtherPolicy(
		DAMLPolicyBuilder otherBuilder,
		String targetRole) {
		// Same pattern as copyActorFromOtherPolicy, for a single role, with the Target base class
		// used for complements.
		try {
			if (!otherBuilder.isTargetRangeBasedOnClass(targetRole)) {
				String[] instances =
					otherBuilder.getTargetInstance(targetRole);
				for (int i = 0; i < instances.length; i++)
					this.addTargetInstance(targetRole, instances[i]);
			} else {
				setTargetClass(
					targetRole,
					otherBuilder.getBaseTargetClass(targetRole));

			}
			if (otherBuilder.isTargetComplement(targetRole)) {
				this.makeTargetComplement(
					targetRole,
					"http://ontology.coginst.uwf.edu/Action.daml#Target");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * gets instance of the target
	 * @param targetRole
	 * @return String[] representing the instances
	 * @throws ValueNotSet
	 */
	public String[] getTargetInstance(String targetRole)
		throws ValueNotSet {

		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		Integer check = (Integer) _targetCheck.get(targetRole);
		DAMLList tmpList = (DAMLList) _targetLists.get(targetRole);
		DAMLRestriction targetRestr = (DAMLRestriction)
			_restrictions.get(targetRole);

		if (check != null && check.intValue() == 1) {
			printDebugString("\n **** target based on class. returning null", 2);
			return null;
		}

		if (targetRestr !=null && 
			targetRestr.prop_label().hasValue("coginst_ClassComplement")) {
			tmp = (DAMLClass) tmp.prop_complementOf().getDAMLValue();
			tmpList = (DAMLList) tmp.prop_oneOf().getDAMLValue();
		}

		if (tmp != null && tmpList != null) {
			Iterator instances = tmpList.getAll();
			int cnt = 0;
			String[] instanceStrs = new String[tmpList.getCount()];
			Resource reso;
			while (instances.hasNext()) {
				reso = (Resource) instances.next();
				instanceStrs[cnt++] = reso.getURI();
			}
			return instanceStrs;
		} else {
			printDebugString(
				"\n no instance found for " + targetRole,
				2);
			throw new ValueNotSet();
		}
	}

	/**
	 * Method to make target a complement - where target class will be the complement of the
	 * original class, with baseClassName (or the previous complement's super class) as its
	 * super class
	 * @param targetRole
	 * @param baseClassName
	 * @throws AlreadyComplement
	 */
	public void makeTargetComplement(String targetRole, String baseClassName)
		throws AlreadyComplement {

		DAMLClass tmp = (DAMLClass) _targetClasses.get(targetRole);
		DAMLRestriction restr =
			(DAMLRestriction) _restrictions.get(targetRole);
		Integer check = (Integer) _targetCheck.get(targetRole);

		if (check != null && check.intValue() == 0) {
			printDebugString(
				"\n no class found for complement...",
				2);
			return;
		}
		
		String tmpBase = tmp.getURI();

		if (baseClassName != null && baseClassName.equals(tmpBase)) {
			printDebugString(
				"Error! complement can't be a subclass of"+
				baseClassName, 2);
			return;
		}
		
		if(baseClassName!=null && restr.prop_label().hasValue(
			"coginst_ClassComplement")){
			throw new AlreadyComplement();
		}

		String compName = null;
		
		//make the compliment
		try {
			if (this.isTargetRangeBasedOnClass(targetRole)) {
				compName = tmp.getNameSpace() + "Not" +
							tmp.getLocalName();
			} else {
				// For instance ranges the name comes from the fragment after '#' in the role URI.
				// With no '#', rolename stays null and the string "null" ends up in the name.
				String rolename = null;
				int first = targetRole.indexOf("#");
				if (first >= 0)
					rolename = targetRole.substring(first + 1);
				compName = _policyID + "Not" 
					+ "TargetInstancesOf" + rolename;
			}
		} catch (Exception e) {
			printDebugString("Exception " + e, 2);
			e.printStackTrace();
		}

		DAMLClass compClass =
			_currentPolicy.createDAMLClass(compName);

		DAMLClass baseClass;
		if (baseClassName != null) {
			baseClass = _currentPolicy.createDAMLClass(baseClassName);
		}
		else{
			//keep the super class of the previous complement
			baseClass = (DAMLClass)
				_prevTargetCompClass.prop_subClassOf().getDAMLValue();
			_prevTargetCompClass = null;
		}

		compClass.prop_subClassOf().add(baseClass);
		
		compClass.prop_complementOf().add(tmp);
		
		// The restriction now points at the complement instead of the original class, and its
		// label records this so that the getters and add/remove instance methods can walk back
		// through complementOf.
		restr.prop_toClass().remove(tmp);
		restr.prop_toClass().add(compClass);

		restr.prop_label().addValue("coginst_ClassComplement");
		_targetClasses.put(targetRole, compClass);
		_targetCheck.put(targetRole, new Integer(3));
		
		// pass the label info
		String labelStr = null;
		Iterator labels = tmp.prop_label().getAll(true);
		while (labels.hasNext()) {
			RDFNode rnode = (RDFNode) labels.next();
			labelStr = rnode.toString();
			compClass.prop_label().addValue(labelStr);
			tmp.prop_label().removeValue(labelStr);
		}
	}
	/**
	 * boolean indicates if the target class is complement
	 * @param targetRole
	 * @return boolean is target complement
	 * @throws AlreadyComplement
	 */
	public boolean isTargetComplement(String targetRole)
		throws AlreadyComplement {

		DAMLRestriction restr =
			(DAMLRestriction) _restrictions.get(targetRole);

		if (restr == null) {
			printDebugString(
				"\n no class found for complement...",
				2);
			return false;
		}
		if (restr.prop_label().hasValue("coginst_ClassComplement"))
			return true;
		return false;
	}

	/**
	 *  Get the target roles for the policy - returns
	 *  roles for actor "acts on"
	 * @return Vector of names of target roles
	 */
	public Vector getTargetRoleNames() {
		return _targetRoleNames;
	}

	/** 
	 * sets the priority for the behavior this is applied to
	 * @param prior - integer value >= 0 or else throws PriorityNotValid
	 * @throws PriorityNotValid - if integer less that 0
	 * @throws PolicyNameNotSet
	 */

	public void setPriority(int prior) throws PriorityNotValid, PolicyNameNotSet {
		if(_policyInstance == null)throw new PolicyNameNotSet();
		if (prior < 0)
			throw new PriorityNotValid();
		if (_hasPriority != null) {
			_policyInstance.setPropertyValue(_hasPriority, null);
		} else
			_hasPriority =
				_currentPolicy.createDAMLDatatypeProperty(
					"http://ontology.coginst.uwf.edu/Policy.daml#hasPriority");
		try {
			_policyInstance.addProperty(
				_hasPriority,
				new Integer(prior).toString());
		} catch (Exception e) {
			printDebugString("Exception " + e, 2);
			e.printStackTrace();
		}
	}

	/**
	 * returns the priority for this behavior policy
	 * @return integer value of Priority
	 * @throws ValueNotSet
	 */
	
	public int getPriority() throws ValueNotSet {
		Integer priorInt = null;
		if (_hasPriority != null) {
			String prior =
				_policyInstance.getPropertyValue(_hasPriority).toString();
			priorInt = new Integer(prior);
		} else {
			throw new ValueNotSet();
		}
		return priorInt;
	}

	
	/**
	 * sets the site of enforcement for the behavior policy 
	 * @param key - the site of enforcement
	 * @throws PolicyNameNotSet
	 * @throws SiteOfEnforcementTypeNotExists
	 */
	
	public void setHasSiteOfEnforcement(String key)
		throws PolicyNameNotSet, SiteOfEnforcementTypeNotExists {

		if(_policyInstance==null) throw new PolicyNameNotSet();

		if (_hasSiteOfEnf != null) {
			_policyInstance.setPropertyValue(_hasSiteOfEnf, null);
		} else
			_hasSiteOfEnf =
				_currentPolicy.createDAMLDatatypeProperty(
					"http://ontology.coginst.uwf.edu/Policy.daml#hasSiteOfEnforcement");
		try {
			_policyInstance.addProperty(_hasSiteOfEnf, key);
		} catch (Exception e) {
			printDebugString("Exception " + e, 2);
			e.printStackTrace();
		}
	}

	/**
	 * gets the site of enforcement for the behavior policy 
	 * @return String representing site of enforcement
	 * @throws ValueNotSet
	 */
	
	public String getHasSiteOfEnforcement() throws ValueNotSet {
		String siteOfEnf = null;
		if (_hasSiteOfEnf != null) {
			siteOfEnf =
				_policyInstance.getPropertyValue(_hasSiteOfEnf).toString();
		} else
			throw new ValueNotSet();
		return siteOfEnf;
	}

	private final void printDebugString(String msg, int debugType) {
		 String preString = "**** "+
		 	this.getClass().getName();
		 
		 Logger.logMessage(preString+msg,
				debugType);	  
	}

	public void showPolicy() {
		printDebugString(
			"\n\n " + _actionClass.getNameSpace(),
			2);

		try {
			printDebugString(
				"\n\n \n\n ### the current actor class "
					+ this.getCurrentActorClass(),
				1);

			_currentPolicy.write(new OutputStreamWriter(System.out), 
					"RDF/XML-ABBREV");

		} catch (Exception e) {
			printDebugString(
				"\n unable to show policy " + e,
				2);
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds builder state from an existing model. The order matters: readPolicy sets
	 * _policyInstance, which readPolicyInstance needs, and the actor and target readers rely on
	 * the coginst_ labels written by the build methods. _performedOn and _tgtInstBaseClass stay
	 * bound to the model created in the constructor, not to ontModel.
	 */
	public void readFromModel(SerializableDAMLModelImpl ontModel){
		_currentPolicy = ontModel;
		readPolicy();
		readPolicyInstance();
		readActor();
		readTargets();
	}

	/**
	 * Scans every class for the coginst_PolicyClassName label and takes the first instance of that
	 * class as the policy instance. If several classes carry the label, the last one visited wins.
	 */
	private final void readPolicy(){
		if(_currentPolicy==null) return;
		Iterator classes;
		DAMLClass tmp;
		classes = _currentPolicy.listDAMLClasses();
		while(classes.hasNext()){
			tmp = (DAMLClass) classes.next();
			if(tmp.prop_label().hasValue("coginst_PolicyClassName")){
				_modalityType = tmp.getURI();
				_policyInstance = 
					(DAMLInstance) tmp.getInstances().next();
				_policyID = _policyInstance.getURI();
				printDebugString(
						"****  read modality and policy id " + 
						_modalityType + ' ' + _policyID, 2);
			}
		}
	}

	/**
	 * Rebinds the cached property handles by URI, so the setters and getters that test them for
	 * null see the values already in the read model.
	 */
	private final void readPolicyInstance(){
		if(_policyInstance == null) return;
		try{
			StmtIterator stmts = _policyInstance.listProperties();
			Property pro;
			Statement sta;
			while(stmts.hasNext()){
				sta = stmts.next();
				pro = sta.getPredicate();
				if(pro.getURI().equals(
						"http://ontology.coginst.uwf.edu/Policy.daml#controls")){
					_controls = (DAMLObjectProperty) pro;
				}
				else if(pro.getURI().equals(
						"http://ontology.coginst.uwf.edu/Policy.daml#hasName")){
					_hasName = (DAMLDatatypeProperty) pro;
				}
				else if(pro.getURI().equals(
						"http://ontology.coginst.uwf.edu/Policy.daml#hasDescription")){
					_hasDesc = (DAMLDatatypeProperty) pro;
				}
				else if(pro.getURI().equals(
						"http://ontology.coginst.uwf.edu/Policy.daml#hasPriority")){
					_hasPriority = (DAMLDatatypeProperty) pro;
				}
				else if(pro.getURI().equals(
						"http://ontology.coginst.uwf.edu/Policy.daml#hasSiteOfEnforcement")){
					_hasSiteOfEnf = (DAMLDatatypeProperty) pro;
				}
				else if(pro.getURI().equals(
						"http://ontology.coginst.uwf.edu/Policy.daml#hasUpdateTimeStamp")){
					_hasTimeStamp = (DAMLDatatypeProperty) pro;
				}
			}//end while
		}catch(Exception e){
			printDebugString("\n unable to read instance properties from model",
					2);
			e.printStackTrace();
		}	
	}

	/**
	 * Recovers the actor state from labels. A restriction labelled coginst_Class means range 1,
	 * and anything else means range 2. For a complemented instance range, the instance list sits
	 * under the complemented class, so it is reached through complementOf and then oneOf.
	 */
	private final void readActor(){
		if(_currentPolicy == null) return;
		Iterator classes = _currentPolicy.listDAMLClasses();
		DAMLClass tmp;
		while(classes.hasNext()){
			tmp = (DAMLClass) classes.next();
			if(tmp.prop_label().hasValue("coginst_ActionClassName")){
				_actionClass = tmp;
			}
			else if(tmp.prop_label().hasValue("coginst_ActorRestriction")){
				_resPerBy = (DAMLRestriction) tmp;
				_actorClass = (DAMLClass)
					_resPerBy.prop_toClass().getDAMLValue();
				_actorClassName = _actorClass.getURI();
				if(tmp.prop_label().hasValue("coginst_Class")){
					_actorRange = 1;
				}
				else{
					_actorRange = 2;
					if(tmp.prop_label().hasValue(
							"coginst_ClassComplement")){
						_actorList = (DAMLList)
							((DAMLClass) _actorClass.prop_complementOf().
								getDAMLValue()).prop_oneOf().getDAMLValue();
						
					}
					else{
						_actorList = (DAMLList)
							_actorClass.prop_oneOf().getDAMLValue();
					}
				}
				if(tmp.prop_label().hasValue(
						"coginst_ClassComplement")){
					_compClass = _actorClass;
				}				
			}
		}
	}

	/**
	 * Rebuilds the per-role target maps, keyed by the restriction's onProperty URI. Roles are
	 * appended to _targetRoleNames without checking, so calling this twice on one builder lists
	 * each role twice. A restriction without coginst_Class is treated as instance-based (2), and a
	 * list is stored only when oneOf yields one.
	 */
	private final void readTargets(){
		if(_currentPolicy == null) return;
		Iterator classes = _currentPolicy.listDAMLClasses();
		String role;
		DAMLClass tmp, tmpTgt;
		DAMLRestriction tmpRes;
		while(classes.hasNext()){
			tmp = (DAMLClass) classes.next();
			if(tmp.prop_label().hasValue("coginst_TargetRestriction")){
				tmpRes = (DAMLRestriction) tmp;
				role = ((DAMLProperty)tmpRes.prop_onProperty().
						getDAMLValue()).getURI();
				_targetRoleNames.addElement(role);
				tmpTgt = (DAMLClass) tmpRes.prop_toClass().getDAMLValue();
				_restrictions.put(role, tmpRes);
				_targetClasses.put(role,tmpTgt);
				if(tmp.prop_label().hasValue("coginst_Class")){
					_targetCheck.put(role, new Integer(1));
				}else{
					_targetCheck.put(role, new Integer(2));
					DAMLList tmpTgtList =
						(DAMLList) tmpTgt.prop_oneOf().getDAMLValue();
					if(tmpTgtList!=null){
						_targetLists.put(role, tmpTgtList);	
					}			
				}				
			}
		}
	}

	/**
	 * Public constructor
	 */
	public DAMLPolicyBuilderImplBasedOnSubclass() {

		// stat counts the instances that have been constructed.
		stat++;
		_currentPolicy = new SerializableDAMLModelImpl();
		_actorRange = 0;
		_resPerBy = null;
		_actorClass = null;
		_rangeBaseClass = null;
		_compBaseClassName = null;
		_compClass = null;
		_hasPriority = null;
		_hasTimeStamp = null;
		_restrictions = new Hashtable();
		_targetRoleNames = new Vector();
		_targetClasses = new Hashtable();
		_targetCheck = new Hashtable();
		_targetLists = new Hashtable();

		// performedOn is the parent property for every non-default target role, and Target is the
		// class of the created target instances. Both are made once per builder, since
		// resetPolicyBuilding does not recreate them.
		_performedOn =
			_currentPolicy.createDAMLObjectProperty(
				"http://ontology.coginst.uwf.edu/Action.daml#performedOn");
		_tgtInstBaseClass =
			_currentPolicy.createDAMLClass(
				"http://ontology.coginst.uwf.edu/Action.daml#Target");
		
		_counter = 0;
		
	}

	

}
