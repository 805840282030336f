/*
 * Builds a KAoS policy as ontology data, and reads one back. A policy instance holds the policy's
 * label, comment, priority and links to a control action class, a trigger action class, a
 * condition and obligation constraints, and each of these parts is kept in its own builder next to
 * a role-value-map container. The setters for the parts create a "-Instance" individual in that
 * part's model and record it in a property of the policy instance. getOntModel merges every part
 * into one model, which getOWL, getText and getPolicyMsg then serialize. readFromOWL and
 * readFromModel go the other way: they locate the policy instance and rebuild each part from its
 * property values. Most setters dereference the policy instance, so setPolicyIDAndModalityType, an
 * init method or a read must run first.
 */
package kaos.policy.builder;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.util.BuildingNotCompleted;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.InformationConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.RoleValueMapConcepts;

/**
 * Implements an KAoSPolicyBuilder interface.
 */
public class KAoSPolicyBuilderImpl implements KAoSPolicyBuilder {

    /**
     * Two builders are equal when their policy IDs match. The other builder's ID is fetched first,
     * then this one's. If either has no policy instance, ValueNotSet is logged and the result
     * falls back to Object identity through super.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KAoSPolicyBuilderImpl) {
            KAoSPolicyBuilderImpl policy = (KAoSPolicyBuilderImpl)obj;
            try {
                return ((policy.getPolicyID()).equals(this.getPolicyID()));
            } catch (ValueNotSet e) {
                _logger.logMessage("", e, 3);
            }
        }
        return super.equals(obj);
    }

    /* Instance to represent the policy. */
    private OntInstanceDescription _myPolicyInstance;

    /* Role and value Maps stored directly with a policy. */
    private KAoSRoleValueMapContainer _policyRVMContainer;

    /**
     * Builder for the control action class. It stays null until setControlActionClass or
     * readFromModel assigns it, and getOntModel and getText skip it while it is null.
     */
    private KAoSOntClassBuilder _controls;

    /* Role and value maps stored with a control action class. */
    private KAoSRoleValueMapContainer _controlsRVMContainer;


    /**
     * Builder for the trigger action class. It is null for authorization policies built by
     * initAuthorizationPolicy, and every consumer null-checks it before use.
     */
    private KAoSOntClassBuilder _trigger;

    /* Role and value maps stored with a trigger class. */
    private KAoSRoleValueMapContainer _triggerRVMContainer; 

    /* ConditionBuilder of a policy if exist. */
    private ConditionBuilder _condition;

    /* Obligation constraints of a policy if exist. */
    private ObligationConstraintsBuilder _obligationConstraints;

    /* Logger to use for debugging */
    private Logger _logger = Logger.getLogger(this);

    /**
     * Defer-conflict IDs taken from the PolicyMsg constructor and written back in getPolicyMsg. A
     * builder made with the no-argument constructor leaves this null, and getPolicyMsg checks for
     * that.
     */
    private Vector<String> _deferConflict;
    /**
     * Policy set IDs taken from the message in the PolicyMsg constructor. getPolicyMsg passes them
     * on only when they are non-null.
     */
    private Vector<String> _policySetIds;


    /**
     * Starts with three empty role-value-map containers and no parts. _myPolicyInstance stays
     * null, so setPolicyIDAndModalityType or an init method must be called before any setter that
     * touches the instance.
     */
    public KAoSPolicyBuilderImpl() {
        _policyRVMContainer = new KAoSRoleValueMapContainerImpl();
        _controls = null;
        _controlsRVMContainer  = new KAoSRoleValueMapContainerImpl();
        _trigger = null;
        _triggerRVMContainer = new KAoSRoleValueMapContainerImpl();
        _condition = null;
    }

    /**
     * this() runs first so that the role-value-map containers exist before readFromOWL fills them
     * from the message's OWL text. The message ID selects which policy instance is read.
     */
    public KAoSPolicyBuilderImpl(PolicyMsg msg) {
        this();
        _deferConflict = msg.getDeferConflict();
        _policySetIds = msg.getIncludedInPolicySets();
        readFromOWL(msg.getOntologyPolicy(), msg.getId());
    }

    /**
     * Flattens the builder into a PolicyMsg. A control action class is required; without one,
     * PolicyBuildingNotCompleted is thrown at the end. The result is null when the performedBy
     * subject or the policy ID is missing. Name and description default to "" and priority
     * defaults to 1. A missing modality, or an OWL serialization failure, throws.
     */
    public PolicyMsg getPolicyMsg() throws PolicyBuildingNotCompleted {

	String controlClass = "";

	// Placeholder for the constructor only; the real modality is set from getModalityType further
	// down.
	String modality = "";
	Vector policySubjects = new Vector();
	if (getControlActionClass() != null) {
	    try {
		controlClass = getControlActionClass().getMainSuperClass();

		// A class-based performedBy range gives one subject labelled "Actor Class", with the class
		// URI in both fields. Otherwise there is one "Agent" subject per range instance. For
		// example, two instances give two SubjectMsg entries. The exceptions for the other range
		// kind are ignored because this branch already picked the matching accessor.
		if (getControlActionClass().isPropertyRangeBasedOnClass(ActionConcepts.performedBy())) {
		    SubjectMsg subj = new SubjectMsg(getControlActionClass().getBasePropertyRangeClass(ActionConcepts.performedBy()), 
						     getControlActionClass().getBasePropertyRangeClass(ActionConcepts.performedBy()), 
						     "Actor Class");
		    policySubjects.add(subj);
		} else {
		    for (String instance : getControlActionClass().getPropertyRangeInstance(ActionConcepts.performedBy())) {
			SubjectMsg subj = new SubjectMsg(instance, instance, "Agent");
			policySubjects.add(subj);
		    }
		}

	    } catch(ValueNotSet exc) {
		//The subject of the policy is not set.
		return null;
	    } catch (RangeIsBasedOnInstances e) {
		//This error can be ignored, since we covered it above.
	    } catch (RangeIsBasedOnAClass e) {
		//This error can be ignored, since we covered it above.
	    }

	    // Without an ID no message can be keyed, so null is returned rather than an exception
	    // thrown.
	    String policyId;
	    try {
		policyId = this.getPolicyID();
	    } catch(ValueNotSet exc) {
		return null;
	    }

	    String policyName;
	    try {
		policyName = this.getPolicyName();
	    } catch(ValueNotSet exc) {
		policyName = "";
	    }

	    String policyDesc;
	    try {
		policyDesc = this.getPolicyDesc();
	    } catch(ValueNotSet exc) {
		policyDesc = "";
	    }

	    PolicyMsg policyMsg = new PolicyMsg(policyId, policyName, policyDesc, 
				       controlClass, modality, policySubjects, true);

	    // Serializes the merged model from getOntModel. Both a build failure and a missing value
	    // are reported as PolicyBuildingNotCompleted.
	    try {
		policyMsg.setOntologyPolicy(this.getOWL());
	    } catch (BuildingNotCompleted e) {
		throw new PolicyBuildingNotCompleted();
	    } catch (ValueNotSet e) {
		throw new PolicyBuildingNotCompleted();
	    }
		
	    // 1 remains only when there is no policy instance or no hasPriority property.
	    int priority = 1;
	    try {
		priority = getPriority();
	    } catch (ValueNotSet e) {
	    }
		
	    policyMsg.setPriority(priority);
		
	    // getModalityType throws only when there is no instance. If none of the four known types
	    // matches, it returns null and that null is stored.
	    String modType = "";
	    try {
		modType = getModalityType();
	    } catch (ValueNotSet e) {
		throw new PolicyBuildingNotCompleted();
	    }
	    policyMsg.setModality(modType);
		
	    // Each defer-conflict ID is added individually, so the message keeps the same order as the
	    // vector.
	    if (_deferConflict != null) {
		for (String deferConflict : _deferConflict) {
		    policyMsg.addDeferConflict(deferConflict);
		}
	    }
		
	    if (_policySetIds != null)
		policyMsg.setIncludedInPolicySets(_policySetIds);
	    
	    return policyMsg;
	}
	
	// Reached only when no control action class has been set.
	throw new PolicyBuildingNotCompleted();
    }

    /**
     * Clears the policy instance and every part, so setPolicyIDAndModalityType will accept a new
     * ID afterwards. _deferConflict and _policySetIds keep their values.
     */
    public void resetPolicyBuilding() {
        _myPolicyInstance = null;
        _policyRVMContainer = new KAoSRoleValueMapContainerImpl();
        _controls = null;
        _controlsRVMContainer  = new KAoSRoleValueMapContainerImpl();
        _trigger = null;
        _triggerRVMContainer = new KAoSRoleValueMapContainerImpl();
        _condition = null;
        _obligationConstraints = null;
    }

    public String getOWL() throws BuildingNotCompleted, ValueNotSet {
        return (getOntModel()).getAsOWL();
    }

    /**
     * Method that returns representation of a policy in an ontology model.
     * @return Ontology model (Jena OntModel) with representation of a policy.
     */
    public SerializableOntModelImpl getOntModel() throws BuildingNotCompleted, ValueNotSet {
        // A private document manager with import processing turned off, so that adding the parts
        // does not load the ontologies they import. The ontology language comes from
        // OntologyLanguageTagSelector.
        OntDocumentManager docManager = new OntDocumentManager();
        docManager.setProcessImports(false);
        OntModelSpec spec = new OntModelSpec(null, docManager, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());

        SerializableOntModelImpl model = new SerializableOntModelImpl(spec, null);

        // With no policy instance, the result is null rather than an empty model.
        if (_myPolicyInstance == null) {
            return null;
        }
        model.add(_myPolicyInstance.getInstanceOntModel(), true);
        // Marks the policy ID as the model's root structure; readFromModel relies on this marker
        // when the model is read again.
        model.setOntologyStructureId(getPolicyID());

        // Policy-level maps are serialized with the policy ID as their owner, and only when at
        // least one map exists.
        if (_policyRVMContainer != null) {
            if (!_policyRVMContainer.getAllMaps().isEmpty()) {
                model.add(_policyRVMContainer.getOntModel(getPolicyID()), true);
            }
        }
        
        if (_controls != null) {
            model.add(_controls.getOntModel(), true);
        }

        // Control maps are keyed by the control class name. A non-empty container therefore needs
        // _controls to be set.
        if (_controlsRVMContainer != null) {
            if (!_controlsRVMContainer.getAllMaps().isEmpty()) {
                model.add(_controlsRVMContainer.getOntModel(_controls.getClassName()), true);
            }
        }
        
        if (_trigger != null) {
            model.add(_trigger.getOntModel(), true);
        }

        // Same rule for trigger maps: a non-empty trigger container needs _trigger to be set.
        if (_triggerRVMContainer != null) {
            if (!_triggerRVMContainer.getAllMaps().isEmpty()) {
                model.add(_triggerRVMContainer.getOntModel(_trigger.getClassName()), true);
            }
        }

        // Obligation constraints and the condition are appended last. Each part is added only when
        // present.
        if (_obligationConstraints != null) {
            model.add(_obligationConstraints.getOntModel(), true);
        }

        if (_condition != null) {
            model.add(_condition.getOntModel(), true);
        }

        return model;
    }

    /**
     * Reads policy from a OWL file (i.e., String representation of a file)
     */
    public void readFromOWL(String owlString, String pid) {
        // Fixing the structure ID to pid makes readPolicyInstanceFromModel read that instance. A
        // null or empty pid makes it search the model for the first policy instead.
        SerializableOntModelImpl ontModel = OntModelUtils.constructOntModelForRootInstance(owlString);
        ontModel.setOntologyStructureId(pid);
        readFromModel(ontModel);
    }

    /**
     * Creates a new obligation policy with a generated "urn:KAoS#policy-" ID. It builds a trigger
     * class and a control class, both performedBy the actor, plus a default obligation constraint,
     * then attaches them. The ID and modality are set first because the name, priority and part
     * setters all write to the policy instance.
     */
    public void initObligationPolicy(String policyName, String policyDescription, int policyPriority, String policyModalityType, String actorType, String actor, String actionSuperClass, String triggerSuperClass) throws ClassNameNotSet, DisjointClassWithAlreadyAdded, SpecifiedModalityTypeNotExists, PriorityNotValid, PolicyNameNotSet, RangeIsBasedOnAClass {

	String policyId = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
	setPolicyIDAndModalityType(policyId, policyModalityType);
	setPolicyName(policyName);

	setPriority(policyPriority);

	// Class names are derived by KAoSPolicyBuilderUtil from the super class, a tag and the policy
	// ID, so each policy gets its own class URIs.
	String triggerClassName = KAoSPolicyBuilderUtil.generateClassNameForPolicy(triggerSuperClass, "Control", policyId);
	KAoSOntClassBuilderImpl triggerActionClass = new KAoSOntClassBuilderImpl(triggerClassName);
	triggerActionClass.setMainSuperClass(triggerSuperClass);

	String actionClassName = KAoSPolicyBuilderUtil.generateClassNameForPolicy(actionSuperClass, "Control", policyId);
	KAoSOntClassBuilderImpl controlActionClass = new KAoSOntClassBuilderImpl(actionClassName);
	controlActionClass.setMainSuperClass(actionSuperClass);

	// Only the exact string "Actor Class" makes actor a class range. Any other actorType adds
	// actor as a single instance of the range.
	if (actorType.equals("Actor Class")) {
	    controlActionClass.setPropertyRangeClass(ActionConcepts.performedBy(), actor);
	} else {
	    controlActionClass.addPropertyRangeInstance(ActionConcepts.performedBy(), actor);
	}

	if (actorType.equals("Actor Class")) {
	    triggerActionClass.setPropertyRangeClass(ActionConcepts.performedBy(), actor);
	} else {
	    triggerActionClass.addPropertyRangeInstance(ActionConcepts.performedBy(), actor);
	}
	// The trigger is attached before the obligation constraint and the control class. Its
	// hasTrigger individual is therefore created first.
	setTriggerActionClass(triggerActionClass);

	// The default obligation constraint uses FinishBeforeRefActionStart as its super class.
	String defaultObligationConstraint = PolicyConcepts.FinishBeforeRefActionStart();
	String defaultObligationConstraintClassName = KAoSPolicyBuilderUtil.generateClassNameForPolicy(defaultObligationConstraint, "ObligationConstraint", policyId);
	ObligationConstraintsBuilderImpl emptyObligationConstraint = new ObligationConstraintsBuilderImpl(defaultObligationConstraintClassName);
	// A failure here is only printed, and the constraint is still attached without a super class.
	try {
	    emptyObligationConstraint.setMainSuperClass(defaultObligationConstraint);
	} catch(Exception exc) {
	    exc.printStackTrace();
	}
	setObligationConstraints(emptyObligationConstraint);
	
	// The control class is attached last. This also sets governs from its performedBy range.
	setControlActionClass(controlActionClass);
    }

    /**
     * Creates an authorization policy with a generated ID, name, description and priority. A
     * single action class performed by the actor becomes the control action, and no trigger or
     * obligation constraint is set.
     */
    public void initAuthorizationPolicy(String policyName, String policyDescription, int policyPriority, String policyModalityType, String actorType, String actor, String actionSuperClass) throws ClassNameNotSet, DisjointClassWithAlreadyAdded, SpecifiedModalityTypeNotExists, PriorityNotValid, PolicyNameNotSet, RangeIsBasedOnAClass {

	String policyId = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
	setPolicyIDAndModalityType(policyId, policyModalityType);
	setPolicyName(policyName);
	setPolicyDescription(policyDescription);
	setPriority(policyPriority);

	String actionClassName = KAoSPolicyBuilderUtil.generateClassNameForPolicy(actionSuperClass, "Trigger", policyId);
	KAoSOntClassBuilderImpl triggerActionClass = new KAoSOntClassBuilderImpl(actionClassName);
	triggerActionClass.setMainSuperClass(actionSuperClass);

	if (actorType.equals("Actor Class")) {
	    triggerActionClass.setPropertyRangeClass(ActionConcepts.performedBy(), actor);
	} else {
	    triggerActionClass.addPropertyRangeInstance(ActionConcepts.performedBy(), actor);
	}
	setControlActionClass(triggerActionClass);
    }

    /**
     * Reads hasCreationDate as a decimal string. A non-numeric value makes the Long constructor
     * throw NumberFormatException. A policy instance must already exist.
     */
    public Long getUpdateTimeStamp() throws ValueNotSet {
        OntPropertyDescription timeStampForAdding = this._myPolicyInstance.getProperty(InformationConcepts.hasCreationDate());
        if (timeStampForAdding == null) {
            throw new ValueNotSet();
        } 
        return new Long((timeStampForAdding.getFirstValue()));
    }
    
    /**
     * Creates the hasCreationDate property on first use. The Long is stored as its decimal text,
     * for example 1700 becomes "1700".
     */
    public void setUpdateTimeStamp(Long newTimeStamp) throws ValueNotSet {

        OntPropertyDescription timeStamp = this._myPolicyInstance.getProperty(InformationConcepts.hasCreationDate());
        if (timeStamp == null) {
        	try {
        		timeStamp = new OntPropertyDescriptionImpl(InformationConcepts.hasCreationDate());
                this._myPolicyInstance.addProperty(timeStamp);
        	} catch (URISyntaxException exc) {

        	}
        }
        
        timeStamp.setValue(newTimeStamp.toString());
    }

    /**
     * Sets the identifier of a policy and modality type.
     * @param policyID Unique identifier for the new policy.
     * @param modalityType Modality type of the new policy.
     * @throws SpecifiedModalityTypeNotExists Exception thrown if a specified modality type is invalid.
     */
    public void setPolicyIDAndModalityType(String policyID, String modalityType) throws SpecifiedModalityTypeNotExists {
        
        // The modality must be one of the four policy types. This check runs before the
        // already-started check, so an unknown type throws even on a builder that already has a
        // policy.
        if (!modalityType.equals(PolicyConcepts.PosObligationPolicy()) && !modalityType.equals(PolicyConcepts.NegObligationPolicy()) && 
            !modalityType.equals(PolicyConcepts.PosAuthorizationPolicy()) && !modalityType.equals(PolicyConcepts.NegAuthorizationPolicy())) {
            throw new SpecifiedModalityTypeNotExists();
        }
        
        // A second call is ignored and only logged. The ID and modality from the first call stay
        // in place.
        if (_myPolicyInstance != null) {
            printDebugString("Policy building already started...", 2);
            return;
        }
        
        // A local "#" ID is moved into the instance namespace, for example "#p1" becomes
        // "urn:KAoSInstance#p1".
        if (policyID.startsWith("#")) {
            String idMinusSharp = policyID.substring(1);
            policyID = "urn:KAoSInstance#" + idMinusSharp;
        }
        
        try {
            _myPolicyInstance = new OntInstanceDescriptionImpl(policyID, modalityType);
        } catch (URISyntaxException e) {
            //Ignore, should not throw exception.
        }
        // Placeholder texts make getPolicyName and getPolicyDesc return a value straight after the
        // start instead of throwing ValueNotSet.
        setPolicyName("Name not set");
        setPolicyDescription("Description not set");
    }
  
    /**
     * Gets policy's ID.
     * @return Unique identifier of a policy.
     * @throws ValueNotSet Exception is thrown if a policy's ID is not set.
     */
    public String getPolicyID() throws ValueNotSet {
        if (_myPolicyInstance == null) {
            throw new ValueNotSet();
        }
        return _myPolicyInstance.getName();
    }

    /**
     * Sets a container with Role-And-Value-Map Constraints for a policy.
     * @param rvmContainer New policy's Role-And-Value-Map container.
     */
    public void setPolicyRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
        _policyRVMContainer = rvmContainer;
    }

    /**
     * Gets a container with Role-And-Value-Map Constraints for a policy.
     * @return policy's Role-And-Value-Map container.
     */
    public KAoSRoleValueMapContainer getPolicyRVMContainer() {
        return _policyRVMContainer;
    }
    
    /**
     * Gets policy modality type. 
     * @return Modality type of a policy. 
     * @throws ValueNotSet Exception is thrown if a modality type is not set.
     */
    public String getModalityType() throws ValueNotSet {
        // The types are checked in a fixed order, and the first of the four modalities found wins.
        // Null is returned when none is present.
        if (_myPolicyInstance == null) {
            throw new ValueNotSet();
        }
        if (_myPolicyInstance.getTypes().contains(PolicyConcepts.PosObligationPolicy())) {
            return PolicyConcepts.PosObligationPolicy();
        }
        if (_myPolicyInstance.getTypes().contains(PolicyConcepts.NegObligationPolicy())) {
            return PolicyConcepts.NegObligationPolicy();
        }
        if (_myPolicyInstance.getTypes().contains(PolicyConcepts.PosAuthorizationPolicy())) {
            return PolicyConcepts.PosAuthorizationPolicy();
        }
        if (_myPolicyInstance.getTypes().contains(PolicyConcepts.NegAuthorizationPolicy())) {
            return PolicyConcepts.NegAuthorizationPolicy();
        }
        return null;
    }
    
    /**
     * Sets a policy's name.
     * @param policyName Policy's name.
     */
    public void setPolicyName(String policyName) {
        
        // A name starting with "#" is rewritten just like an ID, so "#Foo" is stored as
        // "urn:KAoSInstance#Foo".
        if (policyName.startsWith("#")) {
            String idMinusSharp = policyName.substring(1);
            policyName = "urn:KAoSInstance#" + idMinusSharp;
        }
        // The rdfs:label property is created on the first call; later calls reuse it.
        OntPropertyDescription label = this._myPolicyInstance.getProperty("http://www.w3.org/2000/01/rdf-schema#label");
        if (label == null) {
        	try {
        		label = new OntPropertyDescriptionImpl("http://www.w3.org/2000/01/rdf-schema#label");
        		this._myPolicyInstance.addProperty(label);
        	} catch (URISyntaxException exc) {

            }
        }
      
        label.setValue(policyName);
    }

    /**
     * Gets a policy's name.
     * @return Policy's name.
     * @throws ValueNotSet Exception is thrown if a policy's name is not set.
     */
    public String getPolicyName() throws ValueNotSet {
        if (_myPolicyInstance == null) {
            throw new ValueNotSet();
        }
        OntPropertyDescription label = this._myPolicyInstance.getProperty("http://www.w3.org/2000/01/rdf-schema#label");
        if (label == null) {
            throw new ValueNotSet();
        }
        return label.getFirstValue();
    }

    /**
     * The author is stored under hasAlternativeActor after passing through
     * NamespaceValidator.validateURI. A policy instance must already exist.
     */
    public void setPolicyAuthor(String policyAuthor) {

        OntPropertyDescription prop = this._myPolicyInstance.getProperty(PolicyConcepts.hasAlternativeActor());
        if (prop == null) {
        	try {
        		prop = new OntPropertyDescriptionImpl(PolicyConcepts.hasAlternativeActor());
                this._myPolicyInstance.addProperty(prop);
        	} catch (URISyntaxException exc) {

            }
        }

        prop.setValue(NamespaceValidator.validateURI(policyAuthor));
    }

    public String getPolicyAuthor() throws ValueNotSet {
        if (_myPolicyInstance == null) {
            throw new ValueNotSet();
        }
        OntPropertyDescription prop = this._myPolicyInstance.getProperty(PolicyConcepts.hasAlternativeActor());
        if (prop == null) {
            throw new ValueNotSet();
        }
        return prop.getFirstValue();
    }


    /**
     * The description is kept in rdfs:comment, and the property is created on first use.
     */
    public void setPolicyDescription(String policyDescription) {
        OntPropertyDescription description = this._myPolicyInstance.getProperty("http://www.w3.org/2000/01/rdf-schema#comment");
        if (description == null) {
        	try {
        		description = new OntPropertyDescriptionImpl("http://www.w3.org/2000/01/rdf-schema#comment");
        		this._myPolicyInstance.addProperty(description);
        	} catch (URISyntaxException exc) {

            }
        }

        description.setValue(policyDescription);
    }

    public String getPolicyDesc() throws ValueNotSet {
        if (_myPolicyInstance == null) {
            throw new ValueNotSet();
        }
        OntPropertyDescription description = this._myPolicyInstance.getProperty("http://www.w3.org/2000/01/rdf-schema#comment");
        if (description == null) {
            throw new ValueNotSet();
        }
        return description.getFirstValue();
    }

    /**
     * Needs a policy instance, otherwise PolicyNameNotSet is thrown. Negative values are rejected
     * and 0 is accepted. The value is stored as text, for example 5 becomes "5".
     */
    public void setPriority(int priority) throws PriorityNotValid, PolicyNameNotSet {
        if (_myPolicyInstance == null) {
            throw new PolicyNameNotSet();
        }
        if (priority < 0) {
            throw new PriorityNotValid();
        }
        OntPropertyDescription priorityProperty = this._myPolicyInstance.getProperty(PolicyConcepts.hasPriority());
        if (priorityProperty == null) {
        	try {
        		priorityProperty = new OntPropertyDescriptionImpl(PolicyConcepts.hasPriority());
        		this._myPolicyInstance.addProperty(priorityProperty);
        	} catch (URISyntaxException exc) {
                //Was already checked for correct URI syntax.
            }
        }
        
        priorityProperty.setValue((new Integer(priority)).toString());
    }

    public int getPriority() throws ValueNotSet {
        if (_myPolicyInstance == null) {
            throw new ValueNotSet();
        }
        OntPropertyDescription priorityProperty = this._myPolicyInstance.getProperty(PolicyConcepts.hasPriority());
        if (priorityProperty == null) {
            throw new ValueNotSet();
        }
        // Parses the stored text back to an int. Non-numeric text throws NumberFormatException.
        return (new Integer(priorityProperty.getFirstValue())).intValue();
    }

    /**
     * Sets policy's control action and the actor class the policy governs.
     * @param controlActionClass Representation of a control action which has to be added to a policy.
     */
    public void setControlActionClass(KAoSOntClassBuilder controlActionClass) {
        // The builder is stored before the try block, so it is kept even if creating its
        // individual fails.
        _controls = controlActionClass;

        //
        // Also set a property for a policy.
        //
        OntPropertyDescription currentPropertyClass = this._myPolicyInstance.getProperty(PolicyConcepts.hasAction());
  
    	if (currentPropertyClass == null) {
    		try {
    			currentPropertyClass = new OntPropertyDescriptionImpl(PolicyConcepts.hasAction());
    			this._myPolicyInstance.addProperty(currentPropertyClass);
    		} catch (URISyntaxException exc) {
            }
    	}
        
        String individual = null; 
        try {
            
            // The individual is named after the class: "urn:X#Act1" becomes "urn:X#Act1-Instance".
            // It is created in the control builder's model, so getOntModel outputs the target of
            // hasAction.
            String actionInstance = controlActionClass.getClassName();
            individual = actionInstance + "-Instance";
            
            SerializableOntModelImpl tempModel = _controls.getOntModel();
            tempModel.createIndividual(individual, 
                                       tempModel.createClass(actionInstance));
        
            currentPropertyClass.setValue(individual);
            // governs is set only after hasAction has succeeded. A ValueNotSet or
            // BuildingNotCompleted is logged and leaves governs unchanged.
            setGovernsActorClass(_controls);

        } catch (ValueNotSet e) {
            _logger.logMessage("", e, 3);
        } catch (BuildingNotCompleted e) {
            _logger.logMessage("", e, 3);
        }

    }

    /**
     * Sets a property of a object policy class.
     * @param policyClass Representation of a policy class.
     */
    protected void setGovernsActorClass(KAoSOntClassBuilder policyClass) {
        // Points governs at an individual of the performedBy range class, for example
        // "urn:A#Robot" becomes "urn:A#Robot-Instance". The individual is created in the given
        // builder's model.
        OntPropertyDescription currentPropertyClass = this._myPolicyInstance.getProperty(PolicyConcepts.governs());
        if (currentPropertyClass == null) {
            try {
				currentPropertyClass = new OntPropertyDescriptionImpl(PolicyConcepts.governs());
				this._myPolicyInstance.addProperty(currentPropertyClass);
			} catch (URISyntaxException exc) {
                //Was already checked for correct URI syntax.
            }
        }
        
        String individual = null; 
        try {
            
            String actorClass = policyClass.getCurrentPropertyRangeClass(ActionConcepts.performedBy());
            individual = actorClass+ "-Instance";
            
            SerializableOntModelImpl tempModel = policyClass.getOntModel();
            tempModel.createIndividual(individual, 
                                       tempModel.createClass(actorClass));
        
            currentPropertyClass.setValue(individual);
 
        } catch (ValueNotSet e) {
            _logger.logMessage("", e, 3);
        } catch (BuildingNotCompleted e) {
            _logger.logMessage("", e, 3);
        }
    }

    /**
     * Gets policy's control action. 
     * @return Policy's control action. 
     */
    public KAoSOntClassBuilder getControlActionClass() {
        return _controls;
    }

    /**
     * Sets a container with Role-And-Value-Map Constraints for a control action.
     * @param rvmContainer New control action Role-And-Value-Map container.
     */
    public void setControlActionRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
        _controlsRVMContainer = rvmContainer;
    }
    
    /**
     * Gets a container with Role-And-Value-Map Constraints for a control action.
     * @return control Role-And-Value-Map container.
     */
    public KAoSRoleValueMapContainer getControlActionRVMContainer() {
        return _controlsRVMContainer;
    }

    /**
     * Sets policy's trigger action.
     * @param triggerActionClass Representation of a trigger action which has to be added to a policy.
     */
    public void setTriggerActionClass(KAoSOntClassBuilder triggerActionClass) {
        // Same pattern as the control action under hasTrigger, except that no governs property is
        // written.
        _trigger = triggerActionClass;
        
        OntPropertyDescription currentPropertyClass = this._myPolicyInstance.getProperty(PolicyConcepts.hasTrigger());
        if (currentPropertyClass == null) {
        	try {
				currentPropertyClass = new OntPropertyDescriptionImpl(PolicyConcepts.hasTrigger());
				this._myPolicyInstance.addProperty(currentPropertyClass);
			} catch (URISyntaxException exc) {
                //Was already checked for correct URI syntax.
            }
        }
        
        String individual = null; 
        try {
            
            String actionInstance = _trigger.getClassName();
            individual = actionInstance + "-Instance";
            
            SerializableOntModelImpl tempModel = _trigger.getOntModel();
            tempModel.createIndividual(individual, 
                                       tempModel.createClass(actionInstance));
            
            currentPropertyClass.setValue(individual);
        
        } catch (BuildingNotCompleted e) {
            _logger.logMessage("", e, 3);
        } catch (ValueNotSet e) {
            _logger.logMessage("", e, 3);
        }
    }

    /**
     * Gets policy's trigger action. 
     * @return Policy's trigger action. 
     */
    public KAoSOntClassBuilder getTriggerActionClass() {
        return _trigger;
    }
    
    /**
     * Sets a container with Role-And-Value-Map Constraints for a trigger action.
     * @param rvmContainer New trigger action Role-And-Value-Map container.
     */
    public void setTriggerActionRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
        _triggerRVMContainer = rvmContainer;
    }
    
    
    /**
     * Gets a container with Role-And-Value-Map Constraints for a trigger action.
     * @return trigger Role-And-Value-Map container.
     */
    public KAoSRoleValueMapContainer getTriggerActionRVMContainer() {
        return _triggerRVMContainer;
    }

    
    /**
     * Sets policy's condition.
     * @param policyCondition Representation of a policy's condition.
     */
    public void setConditionClass(ConditionBuilder policyCondition) {
        _condition = policyCondition;
        
        // The hasPolicyCondition value is the "-Instance" individual of the condition class name.
        // That individual is created in the condition's own model.
        OntPropertyDescription currentPropertyClass = this._myPolicyInstance.getProperty(PolicyConcepts.hasPolicyCondition());
        if (currentPropertyClass == null) {
        	try {
        		currentPropertyClass = new OntPropertyDescriptionImpl(PolicyConcepts.hasPolicyCondition());
        		this._myPolicyInstance.addProperty(currentPropertyClass);
        	} catch (URISyntaxException exc) {
                //Was already checked for correct URI syntax.
            }
        }
        
        String individual = null; 
        try {
            
            String actionInstance = policyCondition.getConditionClassName();
            individual = actionInstance + "-Instance";
            
            SerializableOntModelImpl tempModel = _condition.getOntModel();
            tempModel.createIndividual(individual, 
                                       tempModel.createClass(actionInstance));
            currentPropertyClass.setValue(individual);
        
        } catch (ValueNotSet e) {
            _logger.logMessage("", e, 3);
        } catch (BuildingNotCompleted e) {
            _logger.logMessage("", e, 3);
        }
    }

    /**
     * Gets policy's condition. 
     * @return Policy's condition. 
     */
    public ConditionBuilder getConditionClass() {
        return _condition;
    }
    
    /**
     * Sets a container with Role-And-Value-Map Constraints for a condition.
     * @param rvmContainer New condition Role-And-Value-Map container.
     */
    public void setConditionRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
        // This does nothing while no condition is set, so call it after setConditionClass.
        if (_condition != null) {
            _condition.setRVMContainer(rvmContainer);
        }
    }
    
    /**
     * Gets a container with Role-And-Value-Map Constraints for a condition.
     * @return condition Role-And-Value-Map container, or null if no condition is set.
     */
    public KAoSRoleValueMapContainer getConditionRVMContainer() {
        if (_condition != null) {
            return _condition.getRVMContainer();
        } 
        return null;
    }
    
    
    public void setObligationConstraints(ObligationConstraintsBuilder obligationConstraints) {
        
        // Unlike the other parts, the constraint class name is stored directly, with no
        // "-Instance" individual. readFromModel therefore uses this value as a structure ID.
        _obligationConstraints= obligationConstraints;
        
        OntPropertyDescription currentPropertyClass = this._myPolicyInstance.getProperty(PolicyConcepts.hasObligationConstraint());
        if (currentPropertyClass == null) {
        	try {
        		currentPropertyClass = new OntPropertyDescriptionImpl(PolicyConcepts.hasObligationConstraint());
        		this._myPolicyInstance.addProperty(currentPropertyClass);
        	} catch (URISyntaxException exc) {
                //Was already checked for correct URI syntax.
            }
        }
        
        try {
            // A constraint without a class name only prints the error, and the property is left as
            // it was.
            currentPropertyClass.setValue(obligationConstraints.getClassName());
        } catch (ValueNotSet exc) {
        	exc.printStackTrace();
        } 
    }
    
    public ObligationConstraintsBuilder getObligationConstraints() {
        return _obligationConstraints;
    }
    
    //-------------------
    // Read methods
    //-------------------

    /**
     * Reads an ontology model in a current builder.
     * @param model Ontology model which represents a policy/
     */
    public void readFromModel(SerializableOntModelImpl model) {
        
        // The policy instance is fixed first, and every part is then found through its properties.
        readPolicyInstanceFromModel(model);

	    // Without a policy name there is nothing to key the parts on, so reading stops.
	    String policyId = _myPolicyInstance.getName();
	    if (policyId == null)
	    	return;
        
        // Null when the model does not define hasRoleValueMap. The control and trigger maps are
        // then skipped.
        ObjectProperty rvm = model.getObjectProperty(RoleValueMapConcepts.hasRoleValueMap());
        
        // Each property of the policy instance is dispatched by name. Unrecognised properties are
        // ignored.
        for (OntPropertyDescription prop : _myPolicyInstance.getProperties()) {
            if (prop.getName().equals(RoleValueMapConcepts.hasRoleValueMap())) {
                // Policy-level maps are read with the policy ID as their owner.
                _policyRVMContainer.readMapFromOntModel(model, policyId);
            } else if(prop.getName().equals(PolicyConcepts.hasAction())) {
                String actionId = prop.getFirstValue();
                if (actionId != null) {
                	// The structure ID is pointed at the individual's class so that the builder
                	// constructor reads that class. It is reset to policyId afterwards so the
                	// following properties see the policy as root again.
                	String className = classForInstance(actionId, model);
                    model.setOntologyStructureId(className);
                    _controls = new KAoSOntClassBuilderImpl(model);
                    // Add to ontology model
                    createIndividual(actionId, className, _controls);
                    
                	try {
                		// Control maps are read only when the class resource carries a
                		// hasRoleValueMap value. ValueNotSet from getClassName skips the maps
                		// silently.
                		OntResource rvmRes = model.getOntResource(_controls.getClassName());
                		if (rvm != null) {
                			if (rvmRes.getPropertyValue(rvm) != null) {
                				_controlsRVMContainer.readMapFromOntModel(model, _controls.getClassName());
                			}
                		}
                	} catch (ValueNotSet exc) {

                	} 
                    model.setOntologyStructureId(policyId);
                }

            } else if(prop.getName().equals(PolicyConcepts.hasTrigger())) {
                String triggerId = prop.getFirstValue();
                if (triggerId != null) {
                	String className = classForInstance(triggerId, model);
                    model.setOntologyStructureId(className);
                    _trigger = new KAoSOntClassBuilderImpl(model);
                    // Add to ontology model
                    createIndividual(triggerId, className, _trigger);

                	try {
                		// Same map lookup as for the control class, here keyed by the trigger
                		// class name.
                		OntResource rvmRes = model.getOntResource(_trigger.getClassName());
                		if (rvm != null) {
                			if (rvmRes.getPropertyValue(rvm) != null) {
                				_triggerRVMContainer.readMapFromOntModel(model, _trigger.getClassName());
                			}
                		}
                	} catch (ValueNotSet exc) {

                	} 

                    model.setOntologyStructureId(policyId);
                }
            } else if(prop.getName().equals(PolicyConcepts.hasPolicyCondition())) {
        	String conditionId = prop.getFirstValue();
                if (conditionId != null) {
                    String className = classForInstance(conditionId, model);
                    model.setOntologyStructureId(className);
                    // A class name containing "CompoundCondition" selects the compound builder;
                    // every other name gets the plain condition builder.
                    if (className.contains("CompoundCondition")) {
                        _condition = new CompoundConditionBuilderImpl(model);
                    } else {
                        _condition = new ConditionBuilderImpl(model);
                    }
                    // Add to ontology model
                    createIndividual(conditionId, className, (ConditionBuilderImpl)_condition);
                    model.setOntologyStructureId(policyId);
                }
            } else if(prop.getName().equals(PolicyConcepts.hasObligationConstraint())) {
                String obliConstraint = prop.getFirstValue();
                if (obliConstraint != null) {
                    // The property value is the constraint class name itself, as written by
                    // setObligationConstraints, so no class lookup is needed.
                    model.setOntologyStructureId(obliConstraint);
                    _obligationConstraints = new ObligationConstraintsBuilderImpl(model);
                    model.setOntologyStructureId(policyId);
                }
                model.setOntologyStructureId(policyId);
            }
        }
    } 
    
    /**
     * Walks the individual's direct classes and returns the first URI that is not owl:Thing. For
     * example, classes {Thing, Move} give Move. If the only class is Thing, or there are none,
     * Thing is returned.
     */
    private String classForInstance(String instance, SerializableOntModelImpl ontModel) { 
	String classs = OWLConcepts.Thing();
        ExtendedIterator ext = ontModel.getIndividual(instance).listOntClasses(true);
        while (ext.hasNext()) {
            classs = ((OntClass) ext.next()).getURI();
            if (!classs.equals(OWLConcepts.Thing()))
                break;
        }
        return classs;
    }

    /**
     * Any failure, including a builder whose model cannot be built, is logged and the individual
     * is skipped.
     */
    private void createIndividual(String individualName, String className, KAoSOntClassBuilder ontClass) {
    	try {
    		SerializableOntModelImpl ontModel = ontClass.getOntModel();
            ontModel.createIndividual(individualName, ontModel.createResource(className));
    	} catch (Exception exc) {
            _logger.logMessage("", exc, 3);
        }
    }


    /**
     * Reads an policy instance from an ontology model.
     * @param model Ontology model which represents a policy.
     */
    private void readPolicyInstanceFromModel(SerializableOntModelImpl model) {
        // An existing structure ID names the policy to read. When it is null or "", the first
        // policy found in the model is used and stored back as the structure ID.
        String firstPolicyId = model.getOntologyStructureId();
        
        if (firstPolicyId == null) {
            firstPolicyId = KAoSPolicyBuilderUtil.findFirstPolicyInModel(model);
        }
    
        if (firstPolicyId.equals("")) {
            firstPolicyId = KAoSPolicyBuilderUtil.findFirstPolicyInModel(model);
        }
        model.setOntologyStructureId(firstPolicyId);
        
        try {
            _myPolicyInstance = new OntInstanceDescriptionImpl(model, false);
        } catch (URISyntaxException exc) {
            exc.printStackTrace();
        }

    }

    //-------------------
    // Text methods
    //-------------------

    /*
     Returns the policy in the specified format.  
     */
    public String getText(String format) {
        // Two modes. The separate-elements format writes each part with an XML comment header, and
        // role-value maps through toString. Every other format serializes the merged getOntModel
        // result.
        StringWriter writer = new StringWriter();
        
        if (format.equals("OWL_SEPERATE_ELEMENTS_FORMAT")) {
            try {
                
                if (_myPolicyInstance != null) {
                    writer.write("<!--      Policy Instance            -->\n");
                    (_myPolicyInstance.getInstanceOntModel()).write(writer, "RDF/XML-ABBREV");
                }
                if (_policyRVMContainer != null) {
                    if (_policyRVMContainer.getAllMaps().size() != 0) {
                        writer.write("<!--      Policy Role-Value-Map Constraints            -->\n");
                        writer.write(_policyRVMContainer.toString());
                    }
                }
            
                if (_controls != null) {
                    writer.write("\n<!--      Controls' action            -->\n");
                    (_controls.getOntModel()).write(writer, "RDF/XML-ABBREV");
                }
                if (_controlsRVMContainer  != null) {
                    if (_controlsRVMContainer.getAllMaps().size() != 0) {
                        writer.write("<!--      Policy Control Action Role-Value-Map Constraints            -->\n");
                        writer.write(_controlsRVMContainer.toString());
                    }
                }
                
                if (_trigger != null) {
                    writer.write("\n<!--      Trigger's action             -->\n");
                    (_trigger.getOntModel()).write(writer, "RDF/XML-ABBREV");
                }
                if (_triggerRVMContainer != null) {
                    if (_triggerRVMContainer.getAllMaps().size() != 0) {
                        writer.write("<!--      Policy Trigger Action Role-Value-Map Constraints             -->\n");
                        writer.write(_triggerRVMContainer.toString());
                    }
                }
            
                if (_obligationConstraints != null) {
                    writer.write("\n<!--      Obligation constraints             -->\n");
                    (_obligationConstraints.getOntModel()).write(writer, "RDF/XML-ABBREV");
                }
            
                if (_condition != null) {
                    writer.write("\n<!--      Policy Conditions             -->\n");
                    (_condition.getOntModel()).write(writer, "RDF/XML-ABBREV");
                }
            } catch (Exception exc) {
                writer.write("<!--      Unable to convert the rest of the policy to "
                                 +format
                                 +", see exception: "
                                 +exc
                                 +"            -->\n");
            }
        } else {

		    try {
				// The XML declaration and language comment are written only for RDF/XML-ABBREV.
				if("RDF/XML-ABBREV".equals(format)) {
				    writer.write("<?xml version=\"1.0\" ?>\n");
				    writer.write("<!-- OWL Language, version 08/2003 -->\n");
				}
			
		            
		        SerializableOntModelImpl temp = getOntModel();
		        
		        if("RDF/XML-ABBREV".equals(format)) {
			    	// The list of loaded ontologies comes from the local directory service first,
			    	// then from the proxy. If neither is available, the full model is written.
			    	Set listOfLoadedOntologies = null;
			    	if (KAoSDirectoryService._localDirectoryService != null) {
			    	    listOfLoadedOntologies=KAoSDirectoryService._localDirectoryService.getListOfLoadedOntologies();
			    	} else {
			    		if (DirectoryServiceProxy.localOntologyInterfaces != null) {
			    			listOfLoadedOntologies=DirectoryServiceProxy.localOntologyInterfaces.getListOfLoadedOntologies();
			    		}
			    	}

			    	// Strip the definitions of already loaded ontologies from the output.
			    	if (listOfLoadedOntologies != null) {
			    		// The model is turned into text first, because trimOntModel works on that
			    		// string.
			    		String firstStep = OntModelUtils.deconstructOntModel(temp);
			    		String secondStep = OntModelUtils.trimOntModel(firstStep,listOfLoadedOntologies);
			    		writer.write(secondStep);
			    	} else {
			    		temp.write(writer, format);
			    	}
		        } else {
		        	temp.write(writer, format);
		        }

		        } catch(Exception exc) {
		            writer.write("<!--      Unable to convert the rest of the policy to "
		               +format
		               +", see exception: "
		               +exc
		               +"            -->\n");
		        }
        }

        return writer.toString();
    }

    
    /**
     * Returns a text description of this instance.
     * @return String representation in which all information about this instance is made transparent.
     */
    public String toString() {
        // Fields are appended in order until the first missing value. For example, a policy
        // without priority yields just "\n[".
        StringBuffer result = new StringBuffer();
        try {
            result.append("\n[");
            result.append(this.getPriority());
            result.append("]\t");
            result.append(this.getModalityType());
            result.append('\n');
            result.append(this.getPolicyID());
            result.append('\t');
            result.append(this.getPolicyName());
            result.append('\t');
            result.append((this.getControlActionClass()).getMainSuperClass());
            result.append('\n');
        } catch (ValueNotSet e) {
        }
        
        return result.toString();
    }

    //-------------------
    // Internal methods
    //-------------------

    private void printDebugString(String str, int infoLevel) {
        // A newline and the class name are prefixed so that the message can be told apart in the
        // log.
        _logger.logMessage("\n" + getClass().getName() + str, infoLevel);
    }
}
