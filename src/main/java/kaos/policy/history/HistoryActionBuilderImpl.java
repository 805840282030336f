/*
 * Builds an event-history OWL class with Jena, as an intersection class. Its operands include an
 * all-values-from restriction from hasEvent to the registered action class and a min-cardinality
 * restriction on hasEvent. It also carries hasBeginning and hasEnd range instances that name the
 * validity durations. Three constructors start a builder from a class name, from a serialized
 * model that is parsed back, or from an OntologyHistoryActionContainer whose contents are replayed
 * through the setters. getOntologyActionHistoryContainer packs the state back into such a
 * container. The hasEvent property field must be set before setRegisteredAction or
 * setMinCardinality run, because both create restrictions on it.
 */
package kaos.policy.history;

import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.net.URISyntaxException;
import java.util.Set;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.InstanceNotInThisRange;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.RoleValueMapConcepts;
import kaos.ontology.vocabulary.timeConcepts;
import kaos.time.DurationDescription;
import kaos.time.DurationDescriptionImpl;

public class HistoryActionBuilderImpl extends KAoSOntClassBuilderImpl 
	implements HistoryActionBuilder{
	
	/**
	 * The hasEvent object property on which both the all-values-from and the min-cardinality
	 * restriction are built.
	 */
	private OntProperty _hasRegisteredActionProperty;
	private KAoSOntClassBuilder _registeredAction;
	/**
	 * Created by the first setRegisteredAction call and only retargeted afterwards, so this
	 * builder adds a single hasEvent all-values-from operand.
	 */
	private Restriction _hasRegisteredActionRestriction;
	/**
	 * Created by the first setMinCardinality call; later calls only change its number.
	 */
	private MinCardinalityRestriction _hasRegisteredActionMinCardinalityRestriction;
	
	/**
	 * Kept so that a later setter can remove the old hasBeginning instance by name before adding
	 * the new one.
	 */
	private DurationDescription _historyValidityStartDuration;
	private DurationDescription _historyValidityEndDuration;
	
	/**
	 * Not null after construction from a name or a model; the container constructor replaces it
	 * with the container's value, which may be null.
	 */
	private KAoSRoleValueMapContainer _registeredActionRVMContainer;

	/**
	 * Starts a new class under the given name, makes it a subclass of EventHistory and creates
	 * hasEvent in the class model; if adding the superclass fails, the error is only printed and
	 * construction continues.
	 */
	public HistoryActionBuilderImpl(String className) {
		super(className);
		try {
			super.addSuperlass(ActionConcepts.EventHistory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		_hasRegisteredActionProperty = _currentClassModel.createObjectProperty(ActionConcepts.hasEvent());
		_registeredActionRVMContainer = new KAoSRoleValueMapContainerImpl();
	}
	
	/**
	 * Rebuilds a builder from a serialized model by scanning the operands of the intersection
	 * class named _className; a min-cardinality restriction on hasEvent supplies both the property
	 * and the cardinality.
	 */
	public HistoryActionBuilderImpl(SerializableOntModelImpl model) {
		super(model);
		_registeredActionRVMContainer = new KAoSRoleValueMapContainerImpl();
        IntersectionClass intersectionClass = model.getIntersectionClass(_className);
        
        ExtendedIterator nodeExIterator = intersectionClass.listOperands();
        while(nodeExIterator.hasNext()){
            OntClass node = (OntClass) nodeExIterator.next();
            if (node.isRestriction()){
                Restriction restriction = node.asRestriction();
                if (restriction.isMinCardinalityRestriction()){
                    OntProperty property = restriction.getOnProperty();
                    String restrictionPropertyName = property.getURI();
                    if (restrictionPropertyName.equals(ActionConcepts.hasEvent())){
                        _hasRegisteredActionProperty = property; 
                        
                        try {
                            int minCardinality = restriction.asMinCardinalityRestriction().getMinCardinality();
                            // Because the restriction field is still null here, setMinCardinality
                            // creates a new restriction named _className plus
                            // MinCardinalityRestriction and adds it as an operand; a
                            // ClassNameNotSet leaves the cardinality unset.
                            this.setMinCardinality(minCardinality);
                        } catch (ClassNameNotSet e) {
                        }
                    }
                }
            }
        }
        
        // Any ValueNotSet, RangeIsBasedOnAClass or URISyntaxException below silently ends the
        // remaining reads and leaves later fields as they were.
        try{
            // With no class in hasEvent's range the constructor returns early, so the durations
            // and role-value maps stay unread.
            String registeredActionOntClassName = getCurrentPropertyRangeClass(ActionConcepts.hasEvent());
            if (registeredActionOntClassName==null) return;
            // The model's structure id selects which entity a builder reads, so it is pointed at
            // the registered action class for the nested builder and then restored; the same
            // save-and-restore wraps each duration below.
            String tmpOntClassName = model.getOntologyStructureId();
            model.setOntologyStructureId(registeredActionOntClassName);
            _registeredAction = new KAoSOntClassBuilderImpl(model);
            model.setOntologyStructureId(tmpOntClassName);
            
            Set validityStartInstanceNames = getPropertyRangeInstance(timeConcepts.hasBeginning());
            // Only the first name is used; if there are several instances, which one comes first
            // depends on the set's iteration order.
            if (validityStartInstanceNames.size()>0){
                Object[] validityStartInstances = validityStartInstanceNames.toArray();
                String validityStartInstanceName = (String)validityStartInstances[0];
                String previousOntologyStructureId = model.getOntologyStructureId();
                model.setOntologyStructureId(validityStartInstanceName);
                _historyValidityStartDuration = new DurationDescriptionImpl(model);
                model.setOntologyStructureId(previousOntologyStructureId);
            }
            
            Set validityEndInstanceNames = getPropertyRangeInstance(timeConcepts.hasEnd());
            if (validityEndInstanceNames.size()>0){
                Object[] validityEndInstances = validityEndInstanceNames.toArray();
                String validityEndInstanceName = (String)validityEndInstances[0];
                String previousOntologyStructureId = model.getOntologyStructureId();
                model.setOntologyStructureId(validityEndInstanceName);
                _historyValidityEndDuration = new DurationDescriptionImpl(model);
                model.setOntologyStructureId(previousOntologyStructureId);
                
            }
            
            // Role-value maps are read only when the model defines the hasRoleValueMap property.
            if (model.getObjectProperty(RoleValueMapConcepts.hasRoleValueMap())!=null){
            	_registeredActionRVMContainer.readMapFromOntModel(model, _className);
            }
            
        } catch (ValueNotSet e){
        } catch (RangeIsBasedOnAClass e) {
        } catch (URISyntaxException e) {}
		
	}
	
	/**
	 * Replays a container into a fresh builder. The history model's intersection class is scanned
	 * for an existing hasEvent min-cardinality restriction, then the registered action and
	 * durations go through the setters, so the restrictions and range instances are rebuilt in
	 * this builder's own model.
	 */
	public HistoryActionBuilderImpl(OntologyHistoryActionContainer ontologyActionHistoryContainer){
		super(ontologyActionHistoryContainer.getHistoryClassName());
		try {
			SerializableOntModelImpl historyModel = ontologyActionHistoryContainer.getHistoryModel();
			IntersectionClass builderIntersectionClass = historyModel.getIntersectionClass(historyModel.getOntologyStructureId());
			ExtendedIterator operandsIterator = builderIntersectionClass.listOperands();
			while (operandsIterator.hasNext()){
				OntClass operandAsOntClass = (OntClass)operandsIterator.next();
				if (operandAsOntClass.isRestriction()){
					Restriction operandRestriction = operandAsOntClass.asRestriction();
					if (operandRestriction.isMinCardinalityRestriction()){
						OntProperty onProperty = operandRestriction.getOnProperty();
						if (onProperty.getURI().equals(ActionConcepts.hasEvent())){
							this._hasRegisteredActionProperty = onProperty;
							try {
								int minCardinality = operandRestriction.asMinCardinalityRestriction().getMinCardinality();
								this.setMinCardinality(minCardinality);
							} catch (ClassNameNotSet e) {}
						}
					}
				} 
			}
			// If the history model had no hasEvent min-cardinality restriction, the property is
			// created here so that setRegisteredAction has one to restrict.
			if (_hasRegisteredActionProperty==null) _hasRegisteredActionProperty = _currentClassModel.createObjectProperty(ActionConcepts.hasEvent());
			setRegisteredAction(new KAoSOntClassBuilderImpl(ontologyActionHistoryContainer.getRegisteredActionModel()));
			DurationDescription startDuration = ontologyActionHistoryContainer.getHistoryValidityStartDuration();
			// Null durations are skipped because the setters call getName on their argument.
			if (startDuration!=null) setHistoryValidityStartDuration(startDuration);
			DurationDescription endDuration = ontologyActionHistoryContainer.getHistoryValidityEndDuration();
			if (endDuration!=null) setHistoryValidityEndDuration(endDuration);
			this._registeredActionRVMContainer = ontologyActionHistoryContainer.getRegisteredActionRVMContainer();
		} catch (Exception e) {e.printStackTrace();}
		
		// Runs even when the block above stopped partway, so the role-value-map container is still
		// taken from the container.
		try {
            setRegisteredActionRVMContainer(ontologyActionHistoryContainer.getRegisteredActionRVMContainer());
        } catch (Exception e) {}
	}

	/**
	 * Packs the class model, the registered action's model and both durations into a new
	 * container; if that throws, for instance when no registered action is set, the error is
	 * printed and null is returned.
	 */
	@Override
	public OntologyHistoryActionContainer getOntologyActionHistoryContainer() {
		OntologyHistoryActionContainer ontologyActionHistoryContainer = null;
		try {
			ontologyActionHistoryContainer = new OntologyHistoryActionContainer(
					super.getOntModel(), 
					_registeredAction.getOntModel(), 
					_historyValidityStartDuration,
					_historyValidityEndDuration);
		} catch (Exception e) {e.printStackTrace();}
		
		
        if (ontologyActionHistoryContainer!=null && _registeredActionRVMContainer!=null){
            // An empty role-value-map container is not passed on, so the returned container's own
            // field stays null.
            if (!_registeredActionRVMContainer.getAllMaps().isEmpty()){
            	ontologyActionHistoryContainer.setRegisteredActionRVMContainer(_registeredActionRVMContainer);
            }
        }
        
		return ontologyActionHistoryContainer;
	}

	/**
	 * Stores the builder before the ClassNameNotSet check, then creates the named class in the
	 * class model and restricts hasEvent to it. The first call names the restriction _className +
	 * "Restriction" + the current restriction count (class Foo with two entries gives
	 * FooRestriction2), records it under hasEvent and adds it as an intersection operand. Later
	 * calls only change its all-values-from class.
	 */
	@Override
	public void setRegisteredAction(KAoSOntClassBuilder registeredAction) throws ClassNameNotSet {
		_registeredAction = registeredAction;
		if (_currentClassModel==null) throw new ClassNameNotSet(); 
 
		OntClass registeredActionClass = null;
		try {
			registeredActionClass = _currentClassModel.createClass(registeredAction.getClassName());
		} catch (Exception e) {e.printStackTrace();}
		
		if (_hasRegisteredActionRestriction==null){
			String hasSubjectRestrictionName = _className +"Restriction"+_ontClassRestrictions.size(); 
			_hasRegisteredActionRestriction = 
					_currentClassModel.createAllValuesFromRestriction(hasSubjectRestrictionName, 
							_hasRegisteredActionProperty, registeredActionClass);
			_ontClassRestrictions.put(ActionConcepts.hasEvent(),_hasRegisteredActionRestriction);
			_internalOntClass.asIntersectionClass().addOperand(_hasRegisteredActionRestriction);
		}
		else{
			_hasRegisteredActionRestriction.asAllValuesFromRestriction().setAllValuesFrom(registeredActionClass);
		}
	}

	@Override
	public KAoSOntClassBuilder getRegisteredActionClass() {
		return _registeredAction;
	}

	/**
	 * The first call creates a restriction named _className plus MinCardinalityRestriction on
	 * hasEvent and adds it to the intersection; later calls overwrite its number, so this builder
	 * keeps one such operand.
	 */
	@Override
	public void setMinCardinality(int minCardinality) throws ClassNameNotSet {
		if (_currentClassModel==null) throw new ClassNameNotSet(); 
		if (_hasRegisteredActionMinCardinalityRestriction==null){
			String minCardinalityRestictionName = _className+"MinCardinalityRestriction";
			_hasRegisteredActionMinCardinalityRestriction = 
					_currentClassModel.createMinCardinalityRestriction(minCardinalityRestictionName , 
							_hasRegisteredActionProperty, minCardinality);
			_internalOntClass.asIntersectionClass().addOperand(_hasRegisteredActionMinCardinalityRestriction);
		}
		else{
			_hasRegisteredActionMinCardinalityRestriction.asMinCardinalityRestriction().setMinCardinality(minCardinality);
		}
	}

	/**
	 * Throws ValueNotSet until setMinCardinality has run, for example when a parsed model had no
	 * hasEvent min-cardinality restriction.
	 */
	@Override
	public int getMinCardinality() throws ValueNotSet {
		if (_hasRegisteredActionMinCardinalityRestriction!=null){
			return _hasRegisteredActionMinCardinalityRestriction.getMinCardinality();
		}
		else{
			throw new ValueNotSet();
		}
	}

	/**
	 * Replaces the hasBeginning range instance: the previous duration's instance is removed by
	 * name, ignoring range errors, and then the new one is added, so this setter keeps at most one
	 * start instance. The argument must not be null because its name is read.
	 */
	@Override
	public void setHistoryValidityStartDuration(DurationDescription duration)
			throws ClassNameNotSet {

		if (_historyValidityStartDuration!=null){
            try {
                removePropertyRangeInstance(timeConcepts.hasBeginning(), _historyValidityStartDuration.getName());
            } catch (RangeIsBasedOnAClass e) {}
            catch (InstanceNotInThisRange e) {}
        }
        _historyValidityStartDuration = duration;
        try {
            addPropertyRangeInstance(timeConcepts.hasBeginning(), duration.getName());
        } catch (RangeIsBasedOnAClass e) {}
		
	}

	/**
	 * Mirrors the start setter for hasEnd, removing the previous end duration's instance by name
	 * before adding the new one.
	 */
	@Override
	public void setHistoryValidityEndDuration(DurationDescription duration)
			throws ClassNameNotSet {
		if (_historyValidityEndDuration!=null){
            try {
                removePropertyRangeInstance(timeConcepts.hasEnd(), _historyValidityEndDuration.getName());
            } catch (RangeIsBasedOnAClass e) {}
            catch (InstanceNotInThisRange e) {}
        }
        _historyValidityEndDuration = duration;
        try {
            addPropertyRangeInstance(timeConcepts.hasEnd(), duration.getName());
        } catch (RangeIsBasedOnAClass e) {}
		
	}

	/**
	 * Returns the stored field, which is null when no start duration was set or read.
	 */
	@Override
	public DurationDescription getHistoryValidityStartDuration()
			throws ValueNotSet {
		return _historyValidityStartDuration;
		
	}

	@Override
	public DurationDescription getHistoryValidityEndDuration() throws ValueNotSet {
		return _historyValidityEndDuration;
		
	}

	/**
	 * Stores the reference as given; getOntologyActionHistoryContainer hands this same object on
	 * when it holds maps.
	 */
	@Override
	public void setRegisteredActionRVMContainer(
			KAoSRoleValueMapContainer registeredActionRVMContainer) {
		_registeredActionRVMContainer = registeredActionRVMContainer;
		
	}

	@Override
	public KAoSRoleValueMapContainer getRegisteredActionRVMContainer() {
		return _registeredActionRVMContainer;
	}

}
