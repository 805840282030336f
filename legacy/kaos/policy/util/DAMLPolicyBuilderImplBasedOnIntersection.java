/*
 * Builds a DAML policy model in memory. The model holds a policy instance of a modality class, and
 * that instance controls an action class defined as the intersection of one list. Base action
 * types, a performedBy restriction for the actor and one restriction per target role (performedOn
 * or a subproperty of it) are all appended to that list. Each actor or target range is either a
 * class or an enumerated list of instances, and can be complemented. Java-side handles (actor
 * fields and hashtables keyed by role URI) are kept in step with the model, and model nodes are
 * tagged with label values so readFromModel can rebuild those handles from a saved model.
 * setPolicyIDAndModalityType must run first and a base action type must be added before the actor
 * and target setters run, because those setters append to the action's list. getPolicy stamps an
 * update time and hands back the model.
 */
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

/**
 * This class supports creating policies focusing on the set operation
 * of intersection.
 */

public class DAMLPolicyBuilderImplBasedOnIntersection implements DAMLPolicyBuilder {



	/**
	 * Constructs a <code>DAMLPolicyBuilderImplBasedOnIntersection</code> object
	 *
	 */
	public DAMLPolicyBuilderImplBasedOnIntersection(){
		_actorClass = null;
		_rangeBaseClass = null;
		_compBaseClassName = null;
		_compClass = null;

		_hasPriority = null;
		_hasTimeStamp = null;

		// Target state is spread over these collections, keyed by role URI: _restrictions,
		// _targetClasses and _targetCheck get an entry whenever a role is set, _targetLists only
		// for instance-based roles, and _targetRoleNames keeps roles in the order they were first
		// set.
		_restrictions = new Hashtable();
		_targetRoleNames = new Vector();
		_targetClasses = new Hashtable();
		_targetCheck = new Hashtable();
		_targetLists = new Hashtable();

		// Field initializers run before this body, so _currentPolicy is already a fresh model
		// here. These two resources are created in that model, and resetPolicyBuilding creates
		// them again in its new model.
		_performedOn = _currentPolicy.createDAMLObjectProperty("http://ontology.coginst.uwf.edu/Action.daml#performedOn");
		_tgtInstBaseClass = _currentPolicy.createDAMLClass("http://ontology.coginst.uwf.edu/Action.daml#Target");

		_counter = 0;
	}


	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#resetPolicyBuilding()
	 */
	public void resetPolicyBuilding(){
		// A reset swaps in a new model and creates _performedOn and _tgtInstBaseClass again in it.
		// _policyInstance, _actionClass, _policyID, _modalityType and the _has* properties are
		// cleared, so setPolicyIDAndModalityType can start a new policy after a reset.
		_currentPolicy = new SerializableDAMLModelImpl();
		_performedOn = _currentPolicy.createDAMLObjectProperty("http://ontology.coginst.uwf.edu/Action.daml#performedOn");
		_tgtInstBaseClass = _currentPolicy.createDAMLClass("http://ontology.coginst.uwf.edu/Action.daml#Target");
		_policyID = null;
		_modalityType = null;
		_policyInstance = null;
		_actionClass = null;
		_hasName = null;
		_hasDesc = null;
		_hasSiteOfEnf = null;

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



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getPolicy()
	 */
	public SerializableDAMLModelImpl getPolicy() throws PolicyBuildingNotCompleted{

		// The first call creates the time stamp property. Later calls first reset the existing
		// value through setPropertyValue with null, so the instance is meant to carry a single
		// stamp.
		if(_hasTimeStamp != null)
			_policyInstance.setPropertyValue(_hasTimeStamp,null);
		else
			_hasTimeStamp = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasUpdateTimeStamp");

		// The stamp is the current time in milliseconds stored as its decimal string, for example
		// 1000 ms is stored as "1000"; getUpdateTimeStamp parses it back into a Long.
		Long timeStamp = new Long(System.currentTimeMillis());

		try{
			_policyInstance.addProperty(_hasTimeStamp,timeStamp.toString());
		}catch(Exception e){
			System.out.println("Exception " + e);
			e.printStackTrace();
			// A failed stamp makes the caller get null instead of the model.
			return null;
		}

		// The builder's own model object is returned, so later setter calls on this builder keep
		// changing what the caller holds.
		return _currentPolicy;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getPolicyAsText()
	 */
	public String getPolicyAsText(){
		// implement me!
		return null;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getUpdateTimeStamp()
	 */
	public Long getUpdateTimeStamp()  throws ValueNotSet{
		Object oo = null;

		// _hasTimeStamp is set only by getPolicy or readPolicyInstance, so asking before either
		// has run throws ValueNotSet.
		if(_hasTimeStamp != null){
			String ss = _policyInstance.getPropertyValue(_hasTimeStamp).toString();
			return new Long(ss);
		}
		else
			throw new ValueNotSet();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setPolicyIDAndModalityType(java.lang.String, java.lang.String)
	 */
	public void setPolicyIDAndModalityType(String policyID, String modalityType) throws SpecifiedModalityTypeNotExists{

		// While a modality is set, a second call is ignored; only resetPolicyBuilding clears it,
		// so one builder holds one policy at a time.
		if(_modalityType != null){
			System.out.println("policy already exists...");
			return;
		}

		// The modality string becomes the policy class's URI, and policyID becomes the URI of its
		// instance.
		DAMLClass policyClass = _currentPolicy.createDAMLClass(modalityType);

		_policyID = policyID;
		_modalityType = modalityType;

		_policyInstance = _currentPolicy.createDAMLInstance(policyClass, policyID);
		// These label values are how readPolicy finds the policy class and instance again in a
		// loaded model.
		policyClass.prop_label().addValue("coginst_PolicyClassName");
		_policyInstance.prop_label().addValue("coginst_PolicyInstanceName");
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getPolicyID()
	 */
	public String getPolicyID() throws ValueNotSet{
		if(_policyID == null)
			throw new ValueNotSet();

		return _policyID;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getModalityType()
	 */
	public String getModalityType() throws ValueNotSet{
		if(_modalityType == null)
			throw new ValueNotSet();

		return _modalityType;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setPolicyName(java.lang.String)
	 */
	public void setPolicyName(String policyName){
		// Replace-or-create pattern shared by all the datatype setters: the property is created on
		// first use, and on later calls the old value is reset before the new one is added, so the
		// getter reads a single value.
		if(_hasName != null)
			_policyInstance.setPropertyValue(_hasName,null);
		else
			_hasName = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasName");

		try{
			_policyInstance.addProperty(_hasName,policyName);
		}catch(Exception e){
			System.out.println("Exception " + e);
			e.printStackTrace();
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getPolicyName()
	 */
	public String getPolicyName() throws ValueNotSet{
		// _hasName also serves as the 'name set' flag that setActorClassIntersection and
		// setActorClassDifference check, so those need setPolicyName (or a loaded name) first.
		if(_hasName != null)
			return _policyInstance.getPropertyValue(_hasName).toString();
		else
			throw new ValueNotSet();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setPolicyDesc(java.lang.String)
	 */
	public void setPolicyDesc(String desc){
		// Same replace-or-create pattern as setPolicyName, for the description property.
		if(_hasDesc != null)
			_policyInstance.setPropertyValue(_hasDesc,null);
		else
			_hasDesc = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasDescription");

		try{
			_policyInstance.addProperty(_hasDesc,desc);
		}catch(Exception e){
			System.out.println("Exception " + e);
			e.printStackTrace();
		}
	}




	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getPolicyDesc()
	 */
	public String getPolicyDesc() throws ValueNotSet{
		if(_hasDesc != null)
			return _policyInstance.getPropertyValue(_hasDesc).toString();
		else
			throw new ValueNotSet();
	}



	/**
	 * Strips every label value from the node. The callers use this when a class stops being the
	 * current actor or target class, so the labels that drive the read methods stay only on
	 * current nodes.
	 */
	private final void removeLableInfo(DAMLCommon daml){
		Iterator iter = daml.prop_label().getAll(true);
		while(iter.hasNext()){
			String tempString = ((RDFNode)iter.next()).toString();
			daml.prop_label().removeValue(tempString);
		}
	}


	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#addBaseActionType(java.lang.String)
	 */
	public void addBaseActionType(String baseActionType) throws DisjointClassWithAlreadyAdded, PolicyNameNotSet{
		// The controls link needs the policy instance, so setPolicyIDAndModalityType must have
		// run.
		if(_policyInstance == null)
			throw new PolicyNameNotSet();

		// The first call creates the action class named from the policy ID. For ID P1 this gives
		// P1Action as intersectionOf the list P1ActionBaseClassesList, and links the class to the
		// policy instance through controls. Every later base type, actor and target restriction is
		// appended to that one list.
		if(_actionClass == null){
			String str = _policyID + "Action";

			_actionClass = _currentPolicy.createDAMLClass(str);

			_actionBaseClassesList = _currentPolicy.createDAMLList(str + "BaseClassesList");
			_actionClass.prop_intersectionOf().add(_actionBaseClassesList);
			_actionClass.prop_label().addValue("coginst_ActionClassName");

			_controls = _currentPolicy.createDAMLObjectProperty("http://ontology.coginst.uwf.edu/Policy.daml#controls");

			try{
				_policyInstance.addProperty(_controls,_actionClass);
			}catch(Exception e){
				System.out.println("unable to add 'controls' to instance " + e);
				// If controls cannot be attached, the base type is not added, while _actionClass
				// is already set, so the next call skips this setup.
				return;
			}

		}

		// The base type is identified by its URI, and nothing here checks whether it is already in
		// the list.
		DAMLClass baseClass = _currentPolicy.createDAMLClass(baseActionType);

		_actionBaseClassesList.add(baseClass);
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#addBaseActionTypeComplement(java.lang.String)
	 */
	public void addBaseActionTypeComplement(String baseActionType) throws DisjointClassWithAlreadyAdded, PolicyNameNotSet{
		if(_policyInstance == null)
			throw new PolicyNameNotSet();

		// Same first-call setup as addBaseActionType.
		if(_actionClass == null){
			String str = _policyID + "Action";

			_actionClass = _currentPolicy.createDAMLClass(str);

			_actionBaseClassesList = _currentPolicy.createDAMLList(str + "BaseClassesList");
			_actionClass.prop_intersectionOf().add(_actionBaseClassesList);
			_actionClass.prop_label().addValue("coginst_ActionClassName");

			_controls = _currentPolicy.createDAMLObjectProperty("http://ontology.coginst.uwf.edu/Policy.daml#controls");

			try{
				_policyInstance.addProperty(_controls,_actionClass);
			}catch(Exception e){
				System.out.println("unable to add 'controls' to instance " + e);
				return;
			}
		}

		DAMLClass baseClass = _currentPolicy.createDAMLClass(baseActionType);

		// The complement is a class in the same namespace with Not put before the local name, for
		// example ex#Move becomes ex#NotMove. It is declared complementOf the base, and this
		// Not-class, not the base, joins the intersection list.
		String complName = baseClass.getNameSpace() + "Not" + baseClass.getLocalName();

		DAMLClass compclass = _currentPolicy.createDAMLClass(complName);

		compclass.prop_complementOf().add(baseClass);

		_actionBaseClassesList.add(compclass);
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#removeBaseActionType(java.lang.String)
	 */
	public void removeBaseActionType(String baseActionType) throws ClassNotSuperClass{

		// With no action class or list there is nothing to remove and the call returns quietly;
		// only an entry missing from an existing list throws ClassNotSuperClass.
		if(_actionClass == null)
			return;

		if(_actionBaseClassesList == null)
			return;

		// The match is against each entry's full URI, so a complemented base type must be named by
		// its Not-class URI.
		if(!removeFromList(_actionBaseClassesList,baseActionType))
			throw new ClassNotSuperClass();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getBaseActionTypes()
	 */
	public Vector getBaseActionTypes() throws ValueNotSet{
		if(_actionClass == null)
			throw new ValueNotSet();

		// An existing but empty list counts as not set.
		if(_actionBaseClassesList.getCount() == 0)
			throw new ValueNotSet();

		Vector vv = new Vector();

		Iterator iter = _actionBaseClassesList.getAll();
		while(iter.hasNext()){
			DAMLCommon entry = (DAMLCommon)iter.next();

			// Actor and target restrictions share the list with the base types and are skipped by
			// their ActorRestriction and TargetRestriction labels. Complemented base types come
			// back as their Not-class URIs.
			if(entry.prop_label().hasValue("coginst_ActorRestriction"))
				continue;

			if(entry.prop_label().hasValue("coginst_TargetRestriction"))
				continue;

			vv.addElement(entry.getURI());
		}

		return vv;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#isActorRangeBasedOnClass()
	 */
	public boolean isActorRangeBasedOnClass() throws ValueNotSet{
		// _actorRange codes: 0 no actor, 1 class range, 2 listed instances.
		if(_actorRange == 1)
			return true;

		if(_actorRange == 2)
			return false;

		throw new ValueNotSet();
	}


	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setActorClass(java.lang.String)
	 */
	public void setActorClass(String actorClassName) throws ValueNotSet, PolicyNameNotSet{

		// The actor restriction is appended to the action's list, so a base action type must exist
		// first.
		if(_actionClass == null)
			throw new ValueNotSet();

		// Moving from an instance range to a class reuses the existing restriction after dropping
		// its Instance label.
		if(_actorRange == 2){
			_resPerBy.prop_label().removeValue("coginst_Instance");
		}

		_actorRange = 1;

		DAMLClass actorClassOld = _actorClass;

		_actorClassName = actorClassName;
		_actorClass = _currentPolicy.createDAMLClass(actorClassName);

		// The first actor creates one restriction named <policyID>ActorRestriction1 on
		// performedBy, with toClass set to the actor class. It is appended to the action list and
		// labelled as the actor restriction and as class-based.
		if(_resPerBy == null){
			_resPerBy = _currentPolicy.createDAMLRestriction(_policyID + "ActorRestriction1");
			_performedBy = _currentPolicy.createDAMLObjectProperty("http://ontology.coginst.uwf.edu/Action.daml#performedBy");
			_resPerBy.prop_onProperty().add(_performedBy);

			_resPerBy.prop_toClass().add(_actorClass);
			_actionBaseClassesList.add(_resPerBy);
			_resPerBy.prop_label().addValue("coginst_ActorRestriction");
			_resPerBy.prop_label().addValue("coginst_Class");
		}
		else{
			// Later calls swap the toClass value from the old actor class to the new one and strip
			// the old class's labels.
			_resPerBy.prop_toClass().remove(actorClassOld);
			_resPerBy.prop_toClass().add(_actorClass);
			removeLableInfo(actorClassOld);
		}

		// A complemented actor is complemented again around the new class. The null argument makes
		// makeActorComplement copy the superclass of the previous complement.
		if(_compClass != null){
			try{
				makeActorComplement(null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setActorClassIntersection(java.lang.String, java.lang.String)
	 */
	public void setActorClassIntersection(String baseActorClassOne, String baseActorClassTwo) throws ValueNotSet, PolicyNameNotSet{
		if(_currentPolicy == null)
			throw new ValueNotSet();

		// This check passes only after setPolicyName has run or a name was read from a model.
		if(_hasName == null)
			throw new PolicyNameNotSet();

		// The actor becomes a generated class, for example policy P1 with _counter 0 gives
		// P1IntersectionOfActors0, defined as intersectionOf the two-element list
		// P1IntersectionOfActorsList0. _counter then advances so the next generated class and list
		// get fresh names.
		_actorClassName = _policyID + "IntersectionOfActors" + _counter;
		setActorClass(_actorClassName);

		DAMLClass classOne = _currentPolicy.createDAMLClass(baseActorClassOne);
		DAMLClass classTwo = _currentPolicy.createDAMLClass(baseActorClassTwo);

		String str = _policyID + "IntersectionOfActorsList" + _counter;
		DAMLList aList = _currentPolicy.createDAMLList(str);

		aList.add(classOne);
		aList.add(classTwo);

		_actorClass.prop_intersectionOf().add(aList);

		_counter++;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setActorClassDifference(java.lang.String, java.lang.String)
	 */
	public void setActorClassDifference(String baseActorClassOne, String baseActorClassTwo) throws ValueNotSet, PolicyNameNotSet{
		if(_currentPolicy == null)
			throw new ValueNotSet();

		if(_hasName == null)
			throw new PolicyNameNotSet();

		if(_actionClass == null)
			throw new ValueNotSet();

		// Uses the same IntersectionOfActors naming as the intersection setter. The difference One
		// minus Two is written as One intersected with the Not-class complement of Two, for
		// example ex#NotGuest.
		_actorClassName = _policyID + "IntersectionOfActors" + _counter;
		setActorClass(_actorClassName);

		DAMLClass classOne = _currentPolicy.createDAMLClass(baseActorClassOne);
		DAMLClass classTwo = _currentPolicy.createDAMLClass(baseActorClassTwo);

		String complName = classTwo.getNameSpace() + "Not" + classTwo.getLocalName();

		DAMLClass compclass = _currentPolicy.createDAMLClass(complName);

		compclass.prop_complementOf().add(classTwo);

		String str = _policyID + "IntersectionOfActorsList" + _counter;
		DAMLList aList = _currentPolicy.createDAMLList(str);

		aList.add(classOne);
		aList.add(compclass);

		_actorClass.prop_intersectionOf().add(aList);

		_counter++;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#removeActorClass()
	 */
	public void removeActorClass() throws ValueNotSet{

		if(_resPerBy == null)
			throw new ValueNotSet();

		if(_resPerBy.prop_onProperty().count() == 0)
			throw new ValueNotSet();

		if(_resPerBy.prop_toClass().count() == 0)
			throw new ValueNotSet();

		// The restriction node is not taken out of the action list here. Its toClass link is
		// removed, and the Java handles go back to the no-actor state with _actorRange 0, so
		// either range kind can be set next.
		_resPerBy.prop_toClass().remove(_actorClass);

		removeLableInfo(_actorClass);

		_actorClass = null;
		_actorClassName = null;
		_compBaseClassName = null;
		_compClass = null;

		_resPerBy = null;

		_actorRange = 0;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getBaseActorClass()
	 */
	public String getBaseActorClass()  throws ValueNotSet, RangeIsBasedOnInstances{
		// For a complemented actor this returns the class that was complemented, not the
		// Not-class, so a copier can set it and then complement it again.
		if(_compClass != null)
			return _compClass.prop_complementOf().getDAMLValue().getURI();

		// A complemented instance range has already returned above with the URI of its instance
		// class.
		if(_actorRange == 2)
			throw new RangeIsBasedOnInstances();

		if(_actorClass != null)
			return _actorClass.getURI();

		throw new ValueNotSet();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getCurrentActorClass()
	 */
	public String getCurrentActorClass()  throws ValueNotSet{
		// Unlike getBaseActorClass, this returns the Not-class when the actor is complemented.
		if(_actorClass != null)
			return _actorClass.getURI();

		throw new ValueNotSet();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#addAgentInstance(java.lang.String)
	 */
	public void addAgentInstance(String agentInstance) throws RangeIsBasedOnAClass, ValueNotSet, PolicyNameNotSet{

		// A class range must be removed before instances can be added; mixing the two throws
		// RangeIsBasedOnAClass.
		if(_actorRange == 1)
			throw new RangeIsBasedOnAClass();

		if(_actionClass == null)
			throw new ValueNotSet();

		_actorRange = 2;

		// The first instance builds the restriction, a class <policyID>ActorRange defined as oneOf
		// the list <policyID>ActorInstanceList, and labels the restriction as instance-based.
		if(_resPerBy == null){
			_actorList = _currentPolicy.createDAMLList(_policyID + "ActorInstanceList");
			_resPerBy = _currentPolicy.createDAMLRestriction(_policyID + "ActorRestriction1");
			_performedBy = _currentPolicy.createDAMLObjectProperty("http://ontology.coginst.uwf.edu/Action.daml#performedBy");
			_resPerBy.prop_onProperty().add(_performedBy);

			_actorClass = _currentPolicy.createDAMLClass(_policyID + "ActorRange");
			_actorClass.prop_oneOf().add(_actorList);

			// This class gives the type of every added actor instance.
			_rangeBaseClass = _currentPolicy.createDAMLClass("http://ontology.coginst.uwf.edu/Actor.daml#Actor");
			_actorClassName = "ActorRange";

			_resPerBy.prop_toClass().add(_actorClass);
			_actionBaseClassesList.add(_resPerBy);
			_resPerBy.prop_label().addValue("coginst_ActorRestriction");
			_resPerBy.prop_label().addValue("coginst_Instance");
		}

		// A bare name gets a leading #, for example Bob becomes #Bob; a name already containing #
		// is used as given.
		String str = agentInstance;
		if(str.indexOf('#') < 0)
			str = "#" + str;

		DAMLInstance instance = _currentPolicy.createDAMLInstance(_rangeBaseClass, str);

		_actorList.add(instance);
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#removeAgentInstance(java.lang.String)
	 */
	public void removeAgentInstance(String agentInstance) throws RangeIsBasedOnAClass, InstanceNotInThisRange{

		if(_actorRange != 2)
			throw new RangeIsBasedOnAClass();

		// removeFromList compares the given string with each entry's URI.
		if(!removeFromList(_actorList,agentInstance))
			throw new InstanceNotInThisRange();

		// When the last instance goes, the links around the empty list are undone and _actorRange
		// returns to 0, so either range kind can be set again.
		if(_actorList.isEmpty()){
			_actorClass.prop_oneOf().remove(_actorList);
			_resPerBy.prop_toClass().remove(_actorClass);
			_actionClass.prop_subClassOf().remove(_resPerBy);

			removeLableInfo(_actorClass);

			_resPerBy = null;

			_actorRange = 0;
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#copyActorFromOtherPolicy(kaos.policy.util.DAMLPolicyBuilder)
	 */
	public void copyActorFromOtherPolicy(DAMLPolicyBuilder otherPolicy){
		try{
			// Instances are copied one at a time and a class range through the other builder's
			// base class. A complement is then recreated under the Actor class. Any exception is
			// printed and leaves the copy as far as it got.
			if(!otherPolicy.isActorRangeBasedOnClass()){
				String[] indArray = otherPolicy.getAgentInstance();

				for(int i=0; i<indArray.length; i++){
					addAgentInstance(indArray[i]);
				}
			}
			else{
				setActorClass(otherPolicy.getBaseActorClass());
			}

			if(otherPolicy.isActorComplement())
				makeActorComplement("http://ontology.coginst.uwf.edu/Actor.daml#Actor");

		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Rebuilds the list without the entries whose URI equals element. It collects the entries to
	 * keep, resets the list to the first kept entry with a nil rest, then appends the others. For
	 * [A,B,C] and element B, tempVector is [A,C], the list becomes [A] and then [A,C], and true is
	 * returned. Duplicates of the element are all dropped.
	 */
	private final boolean removeFromList(DAMLList dList, String element){
		boolean elementFound = false;
		DAMLCommon addCommon;
		Vector tempVector = new Vector();

		if(dList == null)
			return elementFound;

		Iterator iter = dList.getAll();
		while(iter.hasNext()){
			DAMLCommon dd = (DAMLCommon)iter.next();

			if(!dd.getURI().equals(element))
				tempVector.addElement(dd);
			else
				elementFound = true;
		}

			// When no entry would remain, the list's own properties are removed instead of
			// rebuilding it, and true is returned.
			if(tempVector.isEmpty()){
				try{
					dList.removeProperties();
					return true;
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		dList.setFirst((DAMLCommon)tempVector.elementAt(0));
		dList.setRestNil();

		for(int i=1;i<tempVector.size(); i++){
			addCommon = (DAMLCommon)tempVector.elementAt(i);
			dList.add(addCommon);
		}

		return elementFound;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getAgentInstance()
	 */
	public String[] getAgentInstance() throws ValueNotSet, RangeIsBasedOnAClass{

		// Only an instance range has a list. The array is sized from the list count and filled
		// with each member's URI in list order.
		if(_actorRange != 2)
			throw new RangeIsBasedOnAClass();

		String[] indArray;

		Iterator iter = _actorList.getAll();

		int counter = 0;
		indArray = new String[_actorList.getCount()];

		while(iter.hasNext()){
			Resource rs = (Resource)iter.next();
			indArray[counter++] = rs.getURI();
		}
		return indArray;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#makeActorComplement(java.lang.String)
	 */
	public void makeActorComplement(String actorSuperClass) throws AlreadyComplement{
		// Needs both an actor class and its restriction; otherwise it prints and returns.
		if(_actorClass == null || _resPerBy == null){
			System.out.println("Error! actor class not yet set!");
			return;
		}

		// The requested superclass may not be the actor class itself.
		if(actorSuperClass != null && _actorClassName.equals(actorSuperClass)){
			System.out.println("Error! complement can't be a subclass of" + actorSuperClass);
			return;
		}

		// Complementing again with an explicit superclass throws. The null form is the rebuild
		// path from setActorClass and is allowed while _compClass is set.
		if(actorSuperClass != null && _compClass != null)
			throw new AlreadyComplement();

		// The previous complement is kept so the null path can copy its superclass.
		DAMLClass aclass = _compClass;

		try{
			// A class range gets the Not-name beside the actor class, for example ex#Robot gives
			// ex#NotRobot. An instance range gets <policyID>Not<_actorClassName>, for example
			// P1NotActorRange.
			if(isActorRangeBasedOnClass()){
				String str = _actorClass.getNameSpace() + "Not" + _actorClass.getLocalName();
				_compClass = _currentPolicy.createDAMLClass(str);

			}
			else{
				_compClass = _currentPolicy.createDAMLClass(_policyID + "Not" + _actorClassName);
			}
		}catch(Exception e){
			System.out.println("Exception " + e);
			e.printStackTrace();
		}

		if(actorSuperClass != null){
			_compBaseClassName = actorSuperClass;
			DAMLClass superClass = _currentPolicy.createDAMLClass(actorSuperClass);
			_compClass.prop_subClassOf().add(superClass);
		}
		else{
			DAMLClass superClass = (DAMLClass)aclass.prop_subClassOf().getDAMLValue();
			_compClass.prop_subClassOf().add(superClass);
		}

		// The restriction now points at the complement, and the actor class's labels move to it.
		// Afterwards _actorClass and _compClass are the same node and the restriction carries the
		// ClassComplement label.
		_compClass.prop_complementOf().add(_actorClass);
		_resPerBy.prop_toClass().remove(_actorClass);
		_resPerBy.prop_toClass().add(_compClass);

		Iterator iter = _actorClass.prop_label().getAll(true);
		while(iter.hasNext()){
			String tempString = ((RDFNode)iter.next()).toString();
			_compClass.prop_label().addValue(tempString);
			_actorClass.prop_label().removeValue(tempString);
		}

		_actorClass = _compClass;
		_actorClassName = _compClass.getURI();

		_resPerBy.prop_label().addValue("coginst_ClassComplement");
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#isActorComplement()
	 */
	public boolean isActorComplement() throws AlreadyComplement{
		if(_compClass == null)
			return false;
		else
			return true;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#isTargetRangeBasedOnClass(java.lang.String)
	 */
	public boolean isTargetRangeBasedOnClass(String targetRoleName) throws ValueNotSet{

		// _targetCheck maps a role to 1 (class-based), 2 (instance-based) or 3 (complemented, set
		// by makeTargetComplement). For 3 the kind is read from the restriction's label; an absent
		// role throws ValueNotSet.
		Integer counter = (Integer)_targetCheck.get(targetRoleName);

		if(counter != null && counter.intValue() == 3)
			return ((DAMLRestriction)_restrictions.get(targetRoleName)).prop_label().hasValue("coginst_Class");

		if(counter != null && counter.intValue() == 1)
			return true;

		if(counter != null && counter.intValue() == 2)
			return false;

		throw new ValueNotSet();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setTargetClass(java.lang.String, java.lang.String)
	 */
	public void setTargetClass(String targetRoleName, String baseTargetClass) throws ActionTypeNotSet {
		Integer counter = (Integer)_targetCheck.get(targetRoleName);
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);

		DAMLClass tClass = (DAMLClass)_targetClasses.get(targetRoleName);

		// A role that held instances switches to a class: its list entry is dropped and the
		// restriction is relabelled from Instance to Class.
		if(counter != null && counter.intValue() == 2){
			_targetLists.remove(targetRoleName);
			res.prop_label().removeValue("coginst_Instance");
			res.prop_label().addValue("coginst_Class");
		}

		_targetCheck.put(targetRoleName, new Integer(1));

		DAMLObjectProperty aProp;

		// Any role other than performedOn gets its own object property declared a subproperty of
		// performedOn.
		if(!"http://ontology.coginst.uwf.edu/Action.daml#performedOn".equals(targetRoleName)){
			aProp = _currentPolicy.createDAMLObjectProperty(targetRoleName);
			aProp.prop_subPropertyOf().add(_performedOn);
		}
		else{
			aProp = _performedOn;
		}

		if(res == null){
			// Restriction names are numbered by the count of roles set so far, for example the
			// second role gives "P1TargetRestriction1". That count does not drop when a role is
			// removed, so names do not repeat.
			res = _currentPolicy.createDAMLRestriction(_policyID + "TargetRestriction" + _targetRoleNames.size());
			res.prop_label().addValue("coginst_TargetRestriction");

			res.prop_label().addValue("coginst_Class");

			res.prop_onProperty().add(aProp);

			_actionBaseClassesList.add(res);

			_restrictions.put(targetRoleName, res);
			_targetRoleNames.addElement(targetRoleName);

		}
		else{
			// Replacing the class of an existing role unlinks and strips the old class. For a
			// complemented role the old Not-class is kept in _prevTargetCompClass and the
			// ClassComplement label is dropped, so the block below complements the new class under
			// the same superclass.
			res.prop_toClass().remove(tClass);

			removeLableInfo(tClass);

			if(res.prop_label().hasValue("coginst_ClassComplement")){
				_prevTargetCompClass = tClass;
				res.prop_label().removeValue("coginst_ClassComplement");
			}
		}

		tClass = _currentPolicy.createDAMLClass(baseTargetClass);

		res.prop_toClass().add(tClass);
		_targetClasses.put(targetRoleName, tClass);

		if(_prevTargetCompClass != null){
			try{
				makeTargetComplement(targetRoleName, null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setTargetClassIntersection(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setTargetClassIntersection(String targetRole, String baseClassOne, String baseClassTwo) throws ActionTypeNotSet, ValueNotSet {

		if(_currentPolicy == null)
			throw new ValueNotSet();

		// Mirrors the actor variant. With P1 and _counter 2 it makes P1IntersectionOfTargets2 from
		// the list P1IntersectionOfTargetsList2, and the class just stored by setTargetClass
		// receives the intersection.
		String clName = _policyID + "IntersectionOfTargets" + _counter;
		setTargetClass(targetRole, clName);

		DAMLClass aClass = (DAMLClass)_targetClasses.get(targetRole);

		if(aClass == null)
			throw new ValueNotSet();

		DAMLClass classOne = _currentPolicy.createDAMLClass(baseClassOne);
		DAMLClass classTwo = _currentPolicy.createDAMLClass(baseClassTwo);

		String str = _policyID + "IntersectionOfTargetsList" + _counter;
		DAMLList aList = _currentPolicy.createDAMLList(str);

		aList.add(classOne);
		aList.add(classTwo);

		aClass.prop_intersectionOf().add(aList);

		_counter++;
	}




	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setTargetClassDifference(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setTargetClassDifference(String targetRole, String baseClassOne, String baseClassTwo) throws ActionTypeNotSet, ValueNotSet, PolicyNameNotSet {

		if(_currentPolicy == null)
			throw new ValueNotSet();

		// Same naming as the intersection setter; the second class enters the list as its
		// Not-class complement.
		String clName = _policyID + "IntersectionOfTargets" + _counter;
		setTargetClass(targetRole, clName);

		DAMLClass aClass = (DAMLClass)_targetClasses.get(targetRole);

		if(aClass == null)
			throw new ValueNotSet();

		DAMLClass classOne = _currentPolicy.createDAMLClass(baseClassOne);
		DAMLClass classTwo = _currentPolicy.createDAMLClass(baseClassTwo);

		String complName = classTwo.getNameSpace() + "Not" + classTwo.getLocalName();

		DAMLClass compclass = _currentPolicy.createDAMLClass(complName);

		compclass.prop_complementOf().add(classTwo);

		String str = _policyID + "IntersectionOfTargetsList" + _counter;
		DAMLList aList = _currentPolicy.createDAMLList(str);

		aList.add(classOne);
		aList.add(compclass);

		aClass.prop_intersectionOf().add(aList);

		_counter++;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#removeTargetClass(java.lang.String)
	 */
	public void removeTargetClass(String targetRoleName) throws ValueNotSet{

		DAMLClass targetClass = (DAMLClass)_targetClasses.get(targetRoleName);
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);

		if(targetClass == null)
			throw new ValueNotSet();

		if(_actionClass == null)
			throw new ValueNotSet();

		// The restriction is taken out of _actionBaseClassesList and subClassOf, and its labels
		// are cleared so that readTargets skips it.
		res.prop_toClass().remove(targetClass);

		_actionClass.prop_subClassOf().remove(res);
		removeFromList(_actionBaseClassesList, res.getURI());

		removeLableInfo(res);

		// All four maps drop the role, but the role name stays in _targetRoleNames, which keeps
		// later restriction numbers distinct.
		_targetClasses.remove(targetRoleName);
		_restrictions.remove(targetRoleName);
		_targetCheck.remove(targetRoleName);
		_targetLists.remove(targetRoleName);
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getBaseTargetClass(java.lang.String)
	 */
	public String getBaseTargetClass(String targetRoleName) throws ValueNotSet, RangeIsBasedOnInstances{
		Object complR = null;

		DAMLClass targetClass = (DAMLClass)_targetClasses.get(targetRoleName);
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);
		Integer counter = (Integer)_targetCheck.get(targetRoleName);

		if(targetClass == null)
			throw new ValueNotSet();

		// Only code 2 throws. A complemented instance role has code 3 and returns the URI of its
		// instance class below.
		if(counter.intValue() == 2)
			throw new RangeIsBasedOnInstances();

		// For a complemented role the stored class is the Not-class, so the class it complements
		// is returned.
		if(res.prop_label().hasValue("coginst_ClassComplement"))
			return targetClass.prop_complementOf().getDAMLValue().getURI();

		return targetClass.getURI();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getCurrentTargetClass(java.lang.String)
	 */
	public String getCurrentTargetClass(String targetRoleName) throws ValueNotSet{
		DAMLClass targetClass = (DAMLClass)_targetClasses.get(targetRoleName);
		Integer counter = (Integer)_targetCheck.get(targetRoleName);

		if(targetClass == null)
			throw new ValueNotSet();

		// Returns the Not-class when the role is complemented.
		return targetClass.getURI();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#addTargetInstance(java.lang.String, java.lang.String)
	 */
	public void addTargetInstance(String targetRoleName, String individualName) throws RangeIsBasedOnAClass, ActionTypeNotSet{

		DAMLClass targetClass = (DAMLClass)_targetClasses.get(targetRoleName);
		DAMLList targetList = (DAMLList)_targetLists.get(targetRoleName);
		Integer counter = (Integer)_targetCheck.get(targetRoleName);
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);

		// A class-based role refuses instances. A new role or a role with code 2 or 3 goes on.
		if(counter != null && counter.intValue() == 1){
			throw new RangeIsBasedOnAClass();
		}

		// For a complemented role the instances live in the list under the complemented class, so
		// both handles are redirected there.
		if(res != null && res.prop_label().hasValue("coginst_ClassComplement")){
			targetClass = (DAMLClass)targetClass.prop_complementOf().getDAMLValue();
			targetList = (DAMLList)targetClass.prop_oneOf().getDAMLValue();
		}

		// The first instance for a role builds <policyID>TargetInstances<n> as oneOf
		// <policyID>TargetList<m>, where n and m are the sizes of the class and list maps. For
		// example, with one class-based role already set the names are P1TargetInstances1 and
		// P1TargetList0.
		if(targetClass == null){

			DAMLClass tcclass = _currentPolicy.createDAMLClass(_policyID + "TargetInstances" + _targetClasses.size());
			targetList = _currentPolicy.createDAMLList(_policyID + "TargetList" + _targetLists.size());
			tcclass.prop_oneOf().add(targetList);

			DAMLObjectProperty aProp;

			if(!"http://ontology.coginst.uwf.edu/Action.daml#performedOn".equals(targetRoleName)){
				aProp = _currentPolicy.createDAMLObjectProperty(targetRoleName);
				aProp.prop_subPropertyOf().add(_performedOn);
			}
			else{
				aProp = _performedOn;
			}

			DAMLRestriction targRes = _currentPolicy.createDAMLRestriction(_policyID + "TargetRestriction" + _targetRoleNames.size());
			targRes.prop_label().addValue("coginst_TargetRestriction");

			targRes.prop_label().addValue("coginst_Instance");

			targRes.prop_onProperty().add(aProp);
			targRes.prop_toClass().add(tcclass);

			_targetClasses.put(targetRoleName,tcclass);
			_restrictions.put(targetRoleName,targRes);
			_targetCheck.put(targetRoleName,new Integer(2));
			_targetLists.put(targetRoleName, targetList);
			_actionBaseClassesList.add(targRes);

			_targetRoleNames.addElement(targetRoleName);

			System.out.println("\n **** created class for " + targetRoleName);
		}

		// Same bare-name rule as for actors: uses becomes #uses.
		String str = individualName;
		if(individualName.indexOf('#') < 0)
			str = "#" + individualName;

		// Every target instance is typed as the Target class that the constructor or the last
		// reset created.
		DAMLInstance instance = _currentPolicy.createDAMLInstance(_tgtInstBaseClass, str);
		System.out.println("\n **** created instance " + str);

		targetList.add(instance);
		System.out.println("\n **** added instance " + str);
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#removeTargetInstance(java.lang.String, java.lang.String)
	 */
	public void removeTargetInstance(String targetRoleName, String individualName) throws RangeIsBasedOnAClass, InstanceNotInThisRange{
		DAMLClass targetClass = (DAMLClass)_targetClasses.get(targetRoleName);
		Integer counter = (Integer)_targetCheck.get(targetRoleName);
		DAMLList targetList = (DAMLList)_targetLists.get(targetRoleName);
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);

		if(counter != null && counter.intValue() == 1)
			throw new RangeIsBasedOnAClass();

		// Same redirect to the complemented instance class as in addTargetInstance.
		if(res != null && res.prop_label().hasValue("coginst_ClassComplement")){
			targetClass = (DAMLClass)targetClass.prop_complementOf().getDAMLValue();
			targetList = (DAMLList)targetClass.prop_oneOf().getDAMLValue();
		}

		if(targetClass == null || targetList == null){
			throw new InstanceNotInThisRange();
		}

		if(!removeFromList(targetList,individualName))
			throw new InstanceNotInThisRange();

		// Emptying the list removes the whole role through removeTargetClass; a failure there is
		// only printed.
		if(targetList.isEmpty()){
			targetClass.prop_oneOf().remove(targetList);

			try{
				removeTargetClass(targetRoleName);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#copyTargetFromOtherPolicy(kaos.policy.util.DAMLPolicyBuilder, java.lang.String)
	 */
	public void copyTargetFromOtherPolicy(DAMLPolicyBuilder otherPolicy, String targetRoleName){
		try{
			// Mirrors copyActorFromOtherPolicy for one role; a complement is recreated under the
			// Target class.
			if(!otherPolicy.isTargetRangeBasedOnClass(targetRoleName)){
				String[] indArray = otherPolicy.getTargetInstance(targetRoleName);

				for(int i=0; i<indArray.length; i++){
					addTargetInstance(targetRoleName, indArray[i]);
				}
			}
			else{
				setTargetClass(targetRoleName, otherPolicy.getBaseTargetClass(targetRoleName));
			}

			if(otherPolicy.isTargetComplement(targetRoleName))
				makeTargetComplement(targetRoleName, "http://ontology.coginst.uwf.edu/Action.daml#Target");

		}catch(Exception e){
			e.printStackTrace();
		}
	}




	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getTargetInstance(java.lang.String)
	 */
	public String[] getTargetInstance(String targetRoleName) throws ValueNotSet{

		String[] indArray;
		DAMLClass targetClass = (DAMLClass)_targetClasses.get(targetRoleName);
		Integer counter = (Integer)_targetCheck.get(targetRoleName);
		DAMLList targetList = (DAMLList)_targetLists.get(targetRoleName);
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);

		// A class-based role returns null here instead of throwing.
		if(counter != null && counter.intValue() == 1){
			System.out.println("\n **** target based on class. returning null");
			return null;
		}

		if(res != null && res.prop_label().hasValue("coginst_ClassComplement")){
			targetClass = (DAMLClass)targetClass.prop_complementOf().getDAMLValue();
			targetList = (DAMLList)targetClass.prop_oneOf().getDAMLValue();
		}

		if(targetClass == null || targetList == null){
			System.out.println("\n no instance found for " + targetRoleName);
			throw new ValueNotSet();
		}

		Iterator iter = targetList.getAll();

		int counter2 = 0;
		indArray = new String[targetList.getCount()];

		while(iter.hasNext()){
			Resource rs = (Resource)iter.next();
			indArray[counter2++] = rs.getURI();
		}
		return indArray;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#makeTargetComplement(java.lang.String, java.lang.String)
	 */
	public void makeTargetComplement(String targetRoleName, String targetSuperClass) throws AlreadyComplement{

		DAMLClass targetClass = (DAMLClass)_targetClasses.get(targetRoleName);
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);
		Integer counter = (Integer)_targetCheck.get(targetRoleName);

		if(counter != null && counter.intValue() == 0){
			System.out.println("\n no class found for complement...");
			return;
		}

		String instName = targetClass.getURI();

		// The requested superclass may not be the target class itself.
		if(targetSuperClass != null && targetSuperClass.equals(instName)){
			System.out.println("Error! complement can't be a subclass of" + targetSuperClass);
			return;
		}

		// A second explicit complement throws. The null form from setTargetClass is allowed
		// because setTargetClass drops the ClassComplement label first.
		if(targetSuperClass != null && res.prop_label().hasValue("coginst_ClassComplement")){
			throw new AlreadyComplement();
		}

		String str = null;
		try{
			// A class role gets the Not-name beside its class. An instance role uses the part of
			// the role URI after #, for example role ex#uses with ID P1 gives
			// P1NotTargetInstancesOfuses.
			if(isTargetRangeBasedOnClass(targetRoleName)){
				str = targetClass.getNameSpace() + "Not" + targetClass.getLocalName();
			}
			else{
				String actName=null;
				int hashIndex = targetRoleName.indexOf("#");
				if(hashIndex >= 0)
					actName = targetRoleName.substring(hashIndex + 1);

				str = _policyID + "NotTargetInstancesOf" + actName;
			}
		}catch(Exception e){
			System.out.println("Exception " + e);
			e.printStackTrace();
		}

		DAMLClass compClass = _currentPolicy.createDAMLClass(str);

		DAMLClass superClass;

		// With no superclass given, it is copied from the complement saved by setTargetClass. The
		// saved class is then cleared so a later setTargetClass does not complement again.
		if(targetSuperClass != null)
			superClass = _currentPolicy.createDAMLClass(targetSuperClass);
		else{
			superClass = (DAMLClass)_prevTargetCompClass.prop_subClassOf().getDAMLValue();
			_prevTargetCompClass = null;
		}

		// As in makeActorComplement, the restriction switches to the complement and the class's
		// labels move across.
		compClass.prop_subClassOf().add(superClass);
		compClass.prop_complementOf().add(targetClass);
		res.prop_toClass().remove(targetClass);
		res.prop_toClass().add(compClass);
		res.prop_label().addValue("coginst_ClassComplement");

		_targetClasses.put(targetRoleName, compClass);
		// Code 3 marks a complemented role; isTargetRangeBasedOnClass then reads its kind from the
		// restriction's label.
		_targetCheck.put(targetRoleName,new Integer(3));

		Iterator iter = targetClass.prop_label().getAll(true);
		while(iter.hasNext()){
			String tempString = ((RDFNode)iter.next()).toString();
			compClass.prop_label().addValue(tempString);
			targetClass.prop_label().removeValue(tempString);
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#isTargetComplement(java.lang.String)
	 */
	public boolean isTargetComplement(String targetRoleName) throws AlreadyComplement{
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(targetRoleName);

		// An unknown role is reported as not complemented.
		if(res == null){
			System.out.println("\n no class found for complement...");
			return false;
		}

		if(res.prop_label().hasValue("coginst_ClassComplement"))
			return true;

		return false;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getTargetRoleNames()
	 */
	public Vector getTargetRoleNames(){
		// The builder's own Vector is returned, so changes made by the caller show up in later
		// calls.
		return _targetRoleNames;
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setPriority(int)
	 */
	public void setPriority(int priority) throws PriorityNotValid, PolicyNameNotSet{

		if(_policyInstance == null)
			throw new PolicyNameNotSet();

		// Zero is allowed and negatives throw PriorityNotValid. The value is stored as a decimal
		// string, for example 5 as "5", and getPriority parses it back.
		if(priority < 0)
			throw new PriorityNotValid();

		if(_hasPriority != null)
			_policyInstance.setPropertyValue(_hasPriority,null);
		else
			_hasPriority = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasPriority");

		try{
			_policyInstance.addProperty(_hasPriority,new Integer(priority).toString());
		}catch(Exception e){
			System.out.println("Exception " + e);
			e.printStackTrace();
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getPriority()
	 */
	public int getPriority() throws ValueNotSet{
		Object oo = null;

		if(_hasPriority != null){
			String ss = _policyInstance.getPropertyValue(_hasPriority).toString();
			return new Integer(ss).intValue();
		}
		else
			throw new ValueNotSet();
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#setHasSiteOfEnforcement(java.lang.String)
	 */
	public void setHasSiteOfEnforcement(String hasSiteOfEnf) throws PolicyNameNotSet, SiteOfEnforcementTypeNotExists{

		if(_policyInstance == null)
			throw new PolicyNameNotSet();

		// Same replace-or-create pattern as setPolicyName; the site string is stored as given.
		if(_hasSiteOfEnf != null)
			_policyInstance.setPropertyValue(_hasSiteOfEnf,null);
		else
			_hasSiteOfEnf = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasSiteOfEnforcement");

		try{
			_policyInstance.addProperty(_hasSiteOfEnf,hasSiteOfEnf);
		}catch(Exception e){
			System.out.println("Exception " + e);
			e.printStackTrace();
		}
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#getHasSiteOfEnforcement()
	 */
	public String getHasSiteOfEnforcement() throws ValueNotSet{
		Object oo = null;

		if(_hasSiteOfEnf != null){
			String ss = _policyInstance.getPropertyValue(_hasSiteOfEnf).toString();
			return ss;
		}
		else
			throw new ValueNotSet();
	}



	/**
	 * Prefixes the message with the runtime class name and passes it to Logger at the given level.
	 */
	private final void printDebugString(String str, int level){
		Logger.logMessage("**** " + this.getClass().getName() + str, level);
	}



	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#showPolicy()
	 */
	public void showPolicy(){

		// Reading the action class's namespace needs a base action type to have been added.
		System.out.println("\n\n " + _actionClass.getNameSpace() );

		try{
			// The whole model goes to standard output as abbreviated RDF/XML.
			_currentPolicy.write(new OutputStreamWriter(System.out),"RDF/XML-ABBREV");
		}catch(Exception e){
			System.out.println("\n unable to show policy " + e);
			e.printStackTrace();
		}
	}


	/* (non-Javadoc)
	 * @see kaos.policy.util.DAMLPolicyBuilder#readFromModel(kaos.ontology.util.SerializableDAMLModelImpl)
	 */
	public void readFromModel(SerializableDAMLModelImpl aModel){

		// Order matters. readPolicy sets _policyInstance, which readPolicyInstance needs.
		// readActor finds the action class and its list, and readTargets fills the role maps.
		// Existing role entries are not cleared here, so reading into a builder that already has
		// roles adds to them.
		_currentPolicy = aModel;

		readPolicy();

		readPolicyInstance();

		readActor();

		readTargets();
	}



//=============================================================================
	// private methods



	private final void readPolicy(){

		if(_currentPolicy == null)
			return;

		Iterator iter = _currentPolicy.listDAMLClasses();

		while(iter.hasNext()){
			DAMLClass classNS = (DAMLClass)iter.next();

			// The policy class is found by the label set in setPolicyIDAndModalityType. Its first
			// instance becomes the policy instance, and the policy ID is read back as that
			// instance's URI.
			if(classNS.prop_label().hasValue("coginst_PolicyClassName")){

				_modalityType = classNS.getURI();
				_policyInstance = (DAMLInstance)classNS.getInstances().next();
				_policyID = _policyInstance.getURI();

				System.out.println("### read modality and policy id " + _modalityType + " " + _policyID);
			}
		}
	}



	private final void readPolicyInstance(){

		if(_policyInstance == null)
			return;

		try{
			// Each property whose URI matches one of the policy properties is kept as the handle
			// that its getter and setter use; other properties are ignored.
			StmtIterator siter = _policyInstance.listProperties();

			while(siter.hasNext()){
				Property prop = siter.next().getPredicate();

				if(prop.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#controls")){
					_controls = (DAMLObjectProperty)prop;
					continue;
				}

				if(prop.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasName")){
					_hasName = (DAMLDatatypeProperty)prop;
					continue;
				}

				if(prop.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasDescription")){
					_hasDesc = (DAMLDatatypeProperty)prop;
					continue;
				}

				if(prop.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasPriority")){
					_hasPriority = (DAMLDatatypeProperty)prop;
					continue;
				}

				if(prop.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasSiteOfEnforcement")){
					_hasSiteOfEnf = (DAMLDatatypeProperty)prop;
					continue;
				}

				if(prop.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasUpdateTimeStamp")){
					_hasTimeStamp = (DAMLDatatypeProperty)prop;
					continue;
				}
			}
		}catch(Exception e){
			System.out.println("\n unable to read instance properties from model");
			e.printStackTrace();
		}

	}



	private final void readActor(){

		if(_currentPolicy == null)
			return;

		Iterator iter = _currentPolicy.listDAMLClasses();

		while(iter.hasNext()){
			DAMLClass classNS = (DAMLClass)iter.next();

			// The action class is found by its label, and its intersectionOf value becomes the
			// shared list.
			if(classNS.prop_label().hasValue("coginst_ActionClassName")){

				_actionClass = classNS;
				_actionBaseClassesList = (DAMLList)classNS.prop_intersectionOf().getDAMLValue();
				continue;
			}

			// This matches the label "coginst_ActorRestriction" that the setters put on the actor
			// restriction.
			if(classNS.prop_label().hasValue("coginst_ActorRestriction")){
				_resPerBy = (DAMLRestriction)classNS;

				_actorClass = (DAMLClass)_resPerBy.prop_toClass().getDAMLValue();

				_actorClassName = _actorClass.getURI();

				// A Class label means a class range (1). Otherwise it is an instance range (2),
				// whose list hangs off the actor class or, when complemented, off the class it
				// complements.
				if(classNS.prop_label().hasValue("coginst_Class")){

					_actorRange = 1;
				}
				else{

					_actorRange = 2;

					if(classNS.prop_label().hasValue("coginst_ClassComplement")){
						DAMLClass compClass = (DAMLClass)_actorClass.prop_complementOf().getDAMLValue();
						_actorList = (DAMLList)compClass.prop_oneOf().getDAMLValue();
					}
					else
						_actorList = (DAMLList)_actorClass.prop_oneOf().getDAMLValue();
				}

				// For a complemented actor, _compClass and _actorClass are the same node, matching
				// what makeActorComplement leaves.
				if(classNS.prop_label().hasValue("coginst_ClassComplement"))
					_compClass = _actorClass;
			}
		}
	}



	private final void readTargets(){

		if(_currentPolicy == null)
			return;

		String str;

		Iterator iter = _currentPolicy.listDAMLClasses();

		while(iter.hasNext()){
			DAMLClass classNS = (DAMLClass)iter.next();

			// Each labelled target restriction becomes a role keyed by its onProperty URI. The
			// role gets code 1 or 2 from its Class label, and complement state is read later from
			// the restriction's label.
			if(classNS.prop_label().hasValue("coginst_TargetRestriction")){

				DAMLRestriction res = (DAMLRestriction)classNS;

				str = ((DAMLProperty)res.prop_onProperty().getDAMLValue()).getURI();

				_targetRoleNames.addElement(str);

				DAMLClass targetClass = (DAMLClass)res.prop_toClass().getDAMLValue();

				_restrictions.put(str,res);
				_targetClasses.put(str,targetClass);

				if(res.prop_label().hasValue("coginst_Class")){
					_targetCheck.put(str,new Integer(1));
				}
				else{
					_targetCheck.put(str,new Integer(2));
					// The role's oneOf list is recorded only when the target class has one.
					DAMLList aList = (DAMLList)targetClass.prop_oneOf().getDAMLValue();
					if(aList != null)
						_targetLists.put(str,aList);
				}
			}
		}
	}



//============================================================================= instance variables

	private SerializableDAMLModelImpl _currentPolicy = new SerializableDAMLModelImpl();

	/**
	 * Set by setPolicyIDAndModalityType or readPolicy; it prefixes every generated class, list and
	 * restriction name.
	 */
	private String _policyID;
	private String _modalityType;
	private DAMLInstance _policyInstance;

	private DAMLClass _actionClass;

	private DAMLObjectProperty _controls;

	private String _actorClassName;
	private DAMLClass _actorClass;

	private DAMLList _actorList;
	private int _actorRange = 0;


	private int _tgtRange;

	// actor
	private DAMLObjectProperty _performedBy;
	/**
	 * The single performedBy restriction in the action list; null means no actor is set.
	 */
	private DAMLRestriction _resPerBy = null;

	// targets
	private DAMLObjectProperty _performedOn;
	private DAMLRestriction _resPerOn;

	private DAMLDatatypeProperty _hasPriority;
	private DAMLDatatypeProperty _hasTimeStamp;

	// used to check for existence
	private DAMLDatatypeProperty _hasName;
	private DAMLDatatypeProperty _hasDesc;
	private DAMLDatatypeProperty _hasSiteOfEnf;

	// save these for use in later method calls
	private String _compBaseClassName;
	/**
	 * Set by makeActorComplement and readActor; isActorComplement reports whether it is non-null.
	 */
	private DAMLClass _compClass;
	private DAMLClass _rangeBaseClass;
	/**
	 * Every target instance is typed with this class.
	 */
	private DAMLClass _tgtInstBaseClass;
	private Vector _targetRoleNames;
	private Hashtable _restrictions;
	private Hashtable _targetClasses;
	/**
	 * Per-role kind code: 1 class, 2 instances, 3 complemented.
	 */
	private Hashtable _targetCheck;
	private Hashtable _targetLists;
	/**
	 * Shared by the actor and target intersection and difference setters so their generated names
	 * never collide.
	 */
	private int _counter;
	/**
	 * Holds a replaced complement class between setTargetClass and its makeTargetComplement call
	 * with null.
	 */
	private DAMLClass _prevTargetCompClass;

	/**
	 * The action class's intersectionOf list, holding base types, the actor restriction and target
	 * restrictions.
	 */
	private DAMLList _actionBaseClassesList;
}
