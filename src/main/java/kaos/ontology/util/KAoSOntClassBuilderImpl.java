package kaos.ontology.util;

import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.DataRange;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.OWLConcepts;

/**
 * <p> A KAoSOntClassBuilder can be used to:
 * A) create a new, empty representation of the ontology by calling this constructor only
 *      with the name of the class being created
 * B) read an existing class from a model (which must be an OntModel)
 * <p> OK: A class is represented internally as an JENA IntersectionClass in an internal model
 * (that also includes the usual OWL constructs)
 * ASSUMPTION 1: the main superclass of the class is stored as the first position ot the intersection class
 *	This assumnption is needed in order to keep track which class is the direct superclass
 *
 * ***** Calls that involve property ranges - CONVENTION #1
 * - For a class to be a basic OWL compatible KAoS class, the range of all of its
 *  properties has to be either based on base classes or instances, not both
 * - Therefore we provide calls to manages ranges that are based on classes or ranges that are based on instances
 * - Since actual restrictions (in OWL, AllValues, SomeValues, hasValue) can be represented in different ways, the API has been created
 * 		around the concept of "PropertyRange", that is, the possible values that a resource can take for
 * 		a given property. Each methods that deals with a given property range takes in input a parameter *propertyName*
 * - Examples of its use:
 * 		KAoSOntClassBuilderImpl newClass = new KAoSOntClassBuilderImpl("testClass1");
 *      newClass.addSuperlass("a");
 *      newClass.setPropertyRangeClass("p","b");
 *      newClass.setPropertyRangeClass("q","c");
 *      newClass.setPropertyRangeClass("alsop","b");
 *
 * ASSUMPTION 2: each class uses only one restriction per property
 *
 */
public class KAoSOntClassBuilderImpl implements KAoSOntClassBuilder {


	protected SerializableOntModelImpl _currentClassModel;

	/**
	 * Name of the class being built
	 */
	protected String _className;

	/**
	 * Internal represenation of the class
	 */
	protected IntersectionClass _internalOntClass;
	
	protected String _mainSuperClass;

	/**
	 * Maps names of properties used as range of restrictions to Restrictions
	 */
	protected Map<String, Restriction> _ontClassRestrictions;
	
	private static Logger _logger =
		Logger.getLogger(KAoSOntClassBuilderImpl.class);

	/**
	 * Start a class building process
	 * @param className - name of the class being built
	 */
	public KAoSOntClassBuilderImpl(String className) {
		initClass(className);
	}

	/**
	 * Used to create a class that exists in a given ontology
	 * @param model - model with the class
	 * @param classNameS - name of the class being built
	 */
	public KAoSOntClassBuilderImpl(SerializableOntModelImpl model, String classNameS) {
		// This assumes the model holds an intersection class with this name; if it does not,
		// the listOperands call below fails on null.
		_internalOntClass = model.getIntersectionClass(classNameS);
		_className = NamespaceValidator.validateURI(classNameS);
		_currentClassModel = model;
		_ontClassRestrictions = new Hashtable<String, Restriction>();
		// Cardinality restrictions are left out of the map, so the property range calls never see
		// them, although getPropertyNames still lists their properties.
		ExtendedIterator itOps = _internalOntClass.listOperands();
		while (itOps.hasNext()) {
			OntClass op = (OntClass) itOps.next();
			if (!op.isRestriction()) {
				continue;
			}
			Restriction r = op.asRestriction();
			if (r.isCardinalityRestriction() || r.isMaxCardinalityRestriction() || r.isMinCardinalityRestriction()) {
				continue;
			}
			OntProperty p = r.getOnProperty();
			// A second restriction on the same property overwrites the first here, which keeps the
			// one-restriction-per-property rule of Assumption 2.
			_ontClassRestrictions.put(p.getURI(), r);
		}
	}

	/**
	 * Initialize a KAoSOntClassBuilderImpl with a model
	 * @param model - model with the class
	 */
	public KAoSOntClassBuilderImpl(SerializableOntModelImpl model){
		readFromModel(model);
	}

	/**
	 * Initialize a KAoSOntClassBuilderImpl with a name and set up the internal data structures
	 * @param className
	 */
	private void initClass(String className) {
		String vClassName = NamespaceValidator.validateURI(className);
		_className = vClassName;
		OntModelSpec ontSpec = new OntModelSpec(null,null,null,
				OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		// Each built class lives in its own fresh model, so restrictions and helper classes
		// created below never touch a shared ontology.
		_currentClassModel = new SerializableOntModelImpl(ontSpec, null);
		RDFList emptyList = _currentClassModel.createList();
		// The class starts as an intersection with no operands; superclasses and restrictions are
		// appended later as operands.
		_internalOntClass = _currentClassModel.createIntersectionClass(vClassName, emptyList);
		_ontClassRestrictions = new Hashtable<String, Restriction>();
	}


	/**
	 * Returns the OntModel representing a Class IntersectionClass
	 */
	public SerializableOntModelImpl getOntModel() throws BuildingNotCompleted {
		String idToSet ;
		try{
			idToSet = getClassName();
		} catch (ValueNotSet ex) {
			idToSet = null;
		}
		// The model's structure id is set to the class name on every call, so readFromModel can
		// later find the class through getOntologyStructureId.
		if (idToSet!=null) {
			_currentClassModel.setOntologyStructureId(idToSet);
		}
		return _currentClassModel;
	}

	/**
	 * Returns the OWL representing a Class
	 * @return
	 * @throws BuildingNotCompleted
	 */
	public String getOWL() throws BuildingNotCompleted {
		SerializableOntModelImpl model = this.getOntModel();
		return model.getAsOWL();
	}

	/**
	 * Reads a model representing a Class IntersectionClass
	 * Assumption 1: the first intersection class has to be the main superclass...
	 */
	public void readFromModel(SerializableOntModelImpl model) {
			String classNameS = model.getOntologyStructureId();
			// With no intersection class of that name, the builder is left unset and the call
			// returns without throwing; only a log at level 2 records it.
			if (model.getIntersectionClass(classNameS)==null) {
				if (_logger.isEnabledFor(2)) {
					printDebugString(".KAoSOntClassBuilderImpl: No definition of class " + classNameS + " in the provided model", 2);
					StringWriter sW = new StringWriter();
					model.write(sW,"RDF/XML-ABBREV");	
					printDebugString(sW.toString(), 2);
				}
				return;
			}


		// Read the class from the given model, then rebuild it in a fresh internal model
			KAoSOntClassBuilderImpl kaosClassBuilder = new KAoSOntClassBuilderImpl(model, classNameS);
			// initClass must run after the reader is created, because it replaces the internal
			// model and restriction map that this builder's add calls write to.
			initClass(classNameS);
			// 1. Superclasses
			try {
				List classNames = kaosClassBuilder.getAllSuperclasses();
				Iterator itNames = classNames.iterator();
				while (itNames.hasNext()) {
					String sName = (String) itNames.next();
					try {
						// Superclasses are re-added in the order the reader lists them, so the
						// first operand becomes the main superclass again, as Assumption 1 needs.
						addSuperlass(sName);
					} catch (ClassNameNotSet ex) {
						
					} catch (DisjointClassWithAlreadyAdded ex1) {
						
					}
				}
			} catch (ValueNotSet ex) {
				return;
			}

			// 2. Property ranges  - assumes only one way to represent property ranges for a give property
			try {
				List propertyNames = kaosClassBuilder.getPropertyNames();
				Iterator itProperties = propertyNames.iterator();
				while (itProperties.hasNext()) {
					String sName = (String) itProperties.next();
					// The restriction type is read first so the rebuilt restriction keeps the same
					// All- or SomeValues kind.
					String restrictionName = kaosClassBuilder.getRestrictionTypeName(sName);
					try {
							if (kaosClassBuilder.isPropertyRangeBasedOnClass(sName)) {
								String classRangeS = kaosClassBuilder.getBasePropertyRangeClass(sName);
								// For a complemented range the base class is set first and the
								// complement is applied afterwards, in the step below.
								setPropertyRangeClass(sName, classRangeS, restrictionName);
							} else {
								Set instanceRange = kaosClassBuilder.getPropertyRangeInstance(sName);
								if (instanceRange != null) {
									Iterator itInstances = instanceRange.iterator();
									while (itInstances.hasNext()) {
										String sInstanceName = (String) itInstances.next();
										if ("IsHasValueRestriction".equals(restrictionName)) {
											addRequiredValueOnProperty(sName, sInstanceName);
										} else {
											addPropertyRangeInstance(sName, sInstanceName, restrictionName);
										}
									}
								}
							}
							// Look for complements
							if (kaosClassBuilder.isRangeComplement(sName)) {
								OntClass complRange = kaosClassBuilder.getRestrictionRangeClass(kaosClassBuilder._ontClassRestrictions.get(sName));
								OntClass complScope = complRange.getSuperClass();
								String complementClassName = (complScope != null) ? complScope.getURI() : null;
								makeRangeComplement(sName, complementClassName);
							}
		
							
					} catch (ValueNotSet ex) {
						// properties without a usable range are skipped
						}
					}
			} catch (Exception ex) {
				if (_logger.isEnabledFor(2)) {
					printDebugString(".KAoSOntClassBuilderImpl - unable to read class from model: " + ex, 2);
				}
			}
	}

	public void readFromOWL(String owl, String classNameS){
		// The given class name is stored as the structure id so readFromModel can look the class
		// up.
		SerializableOntModelImpl model = OntModelUtils.constructOntModelForRootInstance(owl);
		model.setOntologyStructureId(classNameS);
		readFromModel(model);
	}

	// ******************************* GENERAL CLASS INFORMATION ************************************* //

	/**
	 * Returns the name of the class under development
	 */
	public String getClassName() throws ValueNotSet {
		return _className;

	}

	// ******************************* SUPERCLASS MANAGEMENT ************************************* //

	/**
	 * Add a new parent class; the first one added becomes the main superclass
	 * @param classNameS
	 * @throws ClassNameNotSet
	 * @throws DisjointClassWithAlreadyAdded
	 */
	public void addSuperlass(String classNameS) throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
		OntClass superOntClass = _currentClassModel.createClass(classNameS);
		// Only the first superclass added becomes the main one; later ones are only added as
		// operands.
		if (_mainSuperClass==null) {
			_mainSuperClass = classNameS;
		}
		_internalOntClass.addOperand(superOntClass);
	}

	public void setMainSuperClass(String classNameS) throws ClassNameNotSet {
		OntClass superOntClass = _currentClassModel.createClass(classNameS);
		
		// The class is put at the first position of the intersection, as Assumption 1 needs.
		_internalOntClass.setOperands(_internalOntClass.getOperands().cons(superOntClass));
		_mainSuperClass = classNameS;
	}

	


	/**
	 * Removes a superclass with this name, if present
	 * @param classNameS
	 * @throws ClassNotSuperClass
	 */
	public void removeSuperclass(String classNameS) throws ClassNotSuperClass {
		Resource currentParent = _currentClassModel.getResource(classNameS);
		// A name that is not a superclass raises ClassNotSuperClass rather than being ignored.
		if (currentParent == null || !_internalOntClass.hasOperand(currentParent)) {
			throw new ClassNotSuperClass();
		}
		_internalOntClass.asIntersectionClass().removeOperand(currentParent);
	}


	/**
	 * Returns *all* the superclasses of the class (including the main one)
	 * @throws ValueNotSet
	 */
	public List<String> getAllSuperclasses() throws ValueNotSet {
		List ls = new Vector();
		ExtendedIterator itOps = _internalOntClass.listOperands();
		while (itOps.hasNext()) {
			OntClass op = (OntClass) itOps.next();
			// Restrictions are operands of the same intersection, so they are skipped to keep only
			// named superclasses.
			if (op.isRestriction()) {
				continue;
			} else {
				String sName = op.getURI();
				ls.add(sName);
			}
		}
		return ls;

	}

	public String getMainSuperClass() throws ValueNotSet {
		if (_mainSuperClass!=null) {
			return _mainSuperClass;
		}
		

	 try{
		 List superClasses = getAllSuperclasses();
		 // Falls back to the first operand (Assumption 1) and returns null, not ValueNotSet, when
		 // there are no superclasses.
		 if ((superClasses!=null) && (superClasses.size()>0)) {
			 // Assumption 1 - main superclass as first element on the list
			 return (String) superClasses.toArray()[0];
		 } else { throw new ValueNotSet(); } 
	 } catch (ValueNotSet ex) {
		 return null;
	 }

	}

	// ******************************* PROPERTY RANGE MANAGEMENT CALLS ************************************* //

	/**
	 * If the range of this property is based on a class (through DataRange, AllValues or SomeValues)
	 * @param propertyName
	 * @throws ValueNotSet ->It doesnt have values
	 * @return
	 */
	public boolean isPropertyRangeBasedOnClass(String propertyName) throws ValueNotSet {
		Restriction rest =  _ontClassRestrictions.get(propertyName);
		Resource rangeRes = null;
		if (rest == null) {
			throw new ValueNotSet();
		} else if (rest.isAllValuesFromRestriction()) {
			AllValuesFromRestriction aV = rest.asAllValuesFromRestriction();
			rangeRes = aV.getAllValuesFrom();
		} else if (rest.isSomeValuesFromRestriction()) {
			SomeValuesFromRestriction sV = rest.asSomeValuesFromRestriction();
			rangeRes = sV.getSomeValuesFrom();
		} else if (rest.isHasValueRestriction()) {
			return false;
		}

		if (rangeRes==null) {
			throw new ValueNotSet();
		} else if (rangeRes.canAs(DataRange.class)) {
			return true;
		} else if (rangeRes.canAs(OntClass.class)) {
			OntClass ontRangeClass = rangeRes.as(OntClass.class);
			// A complement is unwrapped so its operand decides; an enumerated operand means the
			// range is built from instances.
			if (ontRangeClass.isComplementClass()) {
				ontRangeClass = ontRangeClass.asComplementClass().getOperand();
			}
			if (ontRangeClass.isEnumeratedClass()) {
				return false;
			} else {
				return true;
			}
		} else {
			throw new ValueNotSet();
		}

		}

	public void setPropertyRangeClass(String propertyName, String rangeClassNameS) throws ClassNameNotSet {
		setPropertyRangeClass(propertyName, rangeClassNameS, "AllValuesFromRestriction");
	}
	/*
	 * Sets the range of the property to the given class. If there is no restriction
	 * on the property yet, a new one of the given type is created; otherwise its range
	 * is replaced, and a complemented range stays complemented.
	 *
	 * @param propertyName
	 * @param rangeClassNameS
	 * @param restrictionName
	 */
	public void setPropertyRangeClass(String propertyName, String rangeClassNameS, String restrictionName) throws ClassNameNotSet {
		if (_currentClassModel == null) {
			throw new ClassNameNotSet();
		}

		// The range class is created in the model, or reused if it already exists there.
		OntClass rangeClass = _currentClassModel.createClass(rangeClassNameS);

		// old range, kept only if it was a complement
		OntClass oldRangeCompl = null;
		// The map holds at most one restriction per property, so an existing entry is retargeted
		// in place instead of adding a second restriction for the same property.
		Restriction r = _ontClassRestrictions.get(propertyName);
		if (r == null) {
			ObjectProperty rangeProp = _currentClassModel.createObjectProperty(propertyName);
			AllValuesFromRestriction allValuesRestr;
			SomeValuesFromRestriction someValuesRestr;
			Restriction nuevoRes;
			// Restriction names are built from the class name plus the current map size, e.g.
			// class "C" with two restrictions already mapped gives "CRestriction2". Removing map
			// entries could make a later name repeat an earlier one.
			String newName = _className + "Restriction"
					+ _ontClassRestrictions.size();
			// create restriction and add it to the ontclass
			if (restrictionName.equals("AllValuesFromRestriction")) {
				allValuesRestr = _currentClassModel.createAllValuesFromRestriction(newName, rangeProp, rangeClass) ;
				nuevoRes = allValuesRestr;
			} else{
				// SomeValuesFromRestriction
				someValuesRestr = _currentClassModel.createSomeValuesFromRestriction(newName, rangeProp, rangeClass) ;
				nuevoRes = someValuesRestr;
			}
			_ontClassRestrictions.put(propertyName, nuevoRes);
			_internalOntClass.addOperand(nuevoRes);
		} else {
			// update the property's range to be the new interest ontclass
			RDFNode oldRange = null;
			if (r.isHasValueRestriction()) {
				HasValueRestriction hv = r.asHasValueRestriction();
				hv.removeHasValue(hv.getHasValue());
				if (restrictionName.equals("AllValuesFromRestriction")) {
					r.convertToAllValuesFromRestriction(rangeClass);
				} else {
					r.convertToSomeValuesFromRestriction(rangeClass);
				}
			} else if (r.isAllValuesFromRestriction()) {
				AllValuesFromRestriction allValuesRestr = r.asAllValuesFromRestriction();
				if (allValuesRestr.canAs(OntClass.class)){
					oldRange = allValuesRestr.getAllValuesFrom();
					oldRangeCompl = oldRange.as(OntClass.class);
				}
				allValuesRestr.setAllValuesFrom(rangeClass);
			} else {
				// SomeValuesFromRestriction
				SomeValuesFromRestriction someValuesRestr = r.asSomeValuesFromRestriction();
				if (someValuesRestr.canAs(OntClass.class)){
					oldRange = someValuesRestr.getSomeValuesFrom();
					oldRangeCompl = oldRange.as(OntClass.class);
				}
				someValuesRestr.setSomeValuesFrom(rangeClass);
			}
			// Only a complemented old range is carried forward; any other old range is dropped
			// here, so the new class range replaces it outright.
			if((oldRangeCompl==null) || !oldRangeCompl.isComplementClass()) {
				oldRangeCompl = null;
			}
		}
		// If the old range was a complement, complement the new range too, keeping the old scope
		if (oldRangeCompl!=null) {
			try {
				// The superclass of the old complement class is its scope, as set by
				// makeRangeComplement; it is passed on so the new complement keeps the same scope.
				OntClass oldSuper = oldRangeCompl.getSuperClass();
				if (oldSuper!=null) {
					makeRangeComplement(propertyName, oldSuper.getURI());
				} else {
					makeRangeComplement(propertyName, null);
				}
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		} 
	}


	/**
	 * If the range of this property is a complement, it returns the name of
	 * the class being complemented
	 * @param propertyName
	 * @return
	 */
	public String getComplementParentClassForPropertyRange(String propertyName) {
		Restriction currentRestriction = _ontClassRestrictions.get(propertyName);
		if (currentRestriction == null) {
			return null;
		}

		// Returns null, not an exception, when there is no restriction, no range class or no
		// complement.
		OntClass existingRangeClass = getRestrictionRangeClass(currentRestriction);
		if (existingRangeClass == null) {
			return null;
		}

		if (!existingRangeClass.isComplementClass()) {
			return null;
		}
		ComplementClass compl = existingRangeClass.asComplementClass();
		OntClass operand = compl.getOperand();
		return operand.getURI();
	}

	/**
	 * Returns the class the range of this property is based on; for a complemented
	 * range, the class being complemented
	 * @param propertyName
	 * @throws ValueNotSet
	 */
	public String getBasePropertyRangeClass(String propertyName) throws ValueNotSet, RangeIsBasedOnInstances {
		Restriction currentRestriction = _ontClassRestrictions.get(propertyName);
		if (currentRestriction == null) {
			throw new ValueNotSet();
		}

		OntClass existingRangeClass = getRestrictionRangeClass(currentRestriction);

		if (existingRangeClass == null) {
			throw new ValueNotSet();
		}
		if (existingRangeClass.isComplementClass()) {
			existingRangeClass = existingRangeClass.asComplementClass()
					.getOperand();
		}
		return existingRangeClass.getURI();

	}

	/**
	 * Returns the name of the class that is currently the range of this property
	 * @param propName
	 * @return
	 */
	public String getCurrentPropertyRangeClass(String propName) throws ValueNotSet {
		Restriction currentRestriction = _ontClassRestrictions.get(propName);
		if (currentRestriction == null) {
			throw new ValueNotSet();
		}

		OntClass existingRangeClass = getRestrictionRangeClass(currentRestriction);

		if (existingRangeClass == null) {
			throw new ValueNotSet();
		}
		return existingRangeClass.getURI();

	}

	public void addPropertyRangeInstance(String propertyName, String instanceName) throws ClassNameNotSet, RangeIsBasedOnAClass {
		addPropertyRangeInstance(propertyName, instanceName, "AllValuesFromRestriction");
	}

	public void addPropertyRangeInstance(String propertyName, String instanceName, String restrictionType) throws ClassNameNotSet, RangeIsBasedOnAClass {
		//Examine if the restriction is already there
		Restriction r = _ontClassRestrictions.get(propertyName);
		OntClass rangeClass = null;
		if (_currentClassModel == null) {
			throw new ClassNameNotSet();
		}
		String instanceNameV = NamespaceValidator.validateURI(instanceName);
		// Each instance is typed as owl:Thing so it can be used as a member of an enumerated
		// class.
		Individual thingInst = _currentClassModel.createIndividual(
				instanceNameV, _currentClassModel.createClass(OWLConcepts
						.Thing()));
		if (r != null) {
			rangeClass = getRestrictionRangeClass(r);
			// For a complemented range the enumeration under the complement is extended, so the
			// range stays complemented.
			if (rangeClass.isComplementClass()) {
				rangeClass = rangeClass.asComplementClass().getOperand();
			}
			// A range built on a class cannot take instances, which keeps the class-or-instances
			// rule of Convention 1.
			if (!rangeClass.isEnumeratedClass()) {
				throw new RangeIsBasedOnAClass();
			}

			rangeClass.asEnumeratedClass().addOneOf(thingInst);
		} else {
			// The enumerated range class is named from the class name and map size, e.g.
			// "CInstances0" for the first restriction of class "C".
			rangeClass = _currentClassModel.createClass(_className + "Instances"
					+ _ontClassRestrictions.size());
			RDFList values = _currentClassModel.createList(new RDFNode[] { thingInst });
			rangeClass.convertToEnumeratedClass(values);
			ObjectProperty rangeProp = _currentClassModel
					.createObjectProperty(propertyName);
			Restriction nuevoRes;
			String newName = _className + "Restriction"
					+ _ontClassRestrictions.size();
			if (restrictionType.equals("AllValuesFromRestriction")) {	
				nuevoRes = _currentClassModel.createAllValuesFromRestriction(
						newName, rangeProp, rangeClass);
			} else {
				nuevoRes = _currentClassModel.createSomeValuesFromRestriction(
						newName, rangeProp, rangeClass);
			}
			_ontClassRestrictions.put(propertyName, nuevoRes);
			_internalOntClass.addOperand(nuevoRes);
			nuevoRes.addLabel(restrictionType, null);
		}

	}

		/**
		 * Removes the object with this name from the range of a property
		 * @param propertyName
		 * @param instanceName
		 * @throws RangeIsBasedOnAClass
		 * @throws InstanceNotInThisRange
		 */
	public void removePropertyRangeInstance(String propertyName,
			String instanceName) throws RangeIsBasedOnAClass,
			InstanceNotInThisRange {
		Restriction r = _ontClassRestrictions.get(propertyName);
		OntClass rangeClass = null;
		if (_currentClassModel == null) {
			return;
		}
		if (r == null) {
			return;
		}
		rangeClass = getRestrictionRangeClass(r);
		// Unwraps a complement so instances are removed from the underlying enumeration.
		if (rangeClass.isComplementClass()) {
			rangeClass = rangeClass.asComplementClass().getOperand();
		}
		if (!rangeClass.isEnumeratedClass()) {
			throw new RangeIsBasedOnAClass();
		}
		Resource instanceres = _currentClassModel.createResource(instanceName);
		// An instance that is not listed raises InstanceNotInThisRange instead of being ignored.
		if (!rangeClass.asEnumeratedClass().hasOneOf(instanceres)) {
			throw new InstanceNotInThisRange();

		}
		rangeClass.asEnumeratedClass().removeOneOf(instanceres);
	}

	/**
	 * Returns the names of the instances the range of this property is made of,
	 * or null if the enumeration is empty
	 * @param propertyName
	 * @return
	 */
	public Set<String> getPropertyRangeInstance(String propertyName) throws ValueNotSet, RangeIsBasedOnAClass {
		Restriction r =  _ontClassRestrictions.get(propertyName);
		OntClass rangeClass = null;
		if (_currentClassModel == null ) {
			throw new ValueNotSet();
		}
		if (r == null) {
			throw new ValueNotSet();
		}
		Set ls = new HashSet<String>();
		// A hasValue restriction gives a single-element set holding its value's URI.
		if (r.isHasValueRestriction()) {
			HasValueRestriction hv = r.asHasValueRestriction();
			String val = hv.getHasValue().asNode().getURI();
			ls.add(val);
			return ls;
		}
		rangeClass = getRestrictionRangeClass(r);
		if (rangeClass.isComplementClass()) {
			rangeClass = rangeClass.asComplementClass().getOperand();
		}
		if (!rangeClass.isEnumeratedClass()) {
			throw new RangeIsBasedOnAClass();
		}
		RDFList lsRestr = rangeClass.asEnumeratedClass().getOneOf();
		// An empty enumeration returns null, not an empty set; readFromModel checks for this.
		if (lsRestr.size()==0) {
			return null;
		}
		ExtendedIterator itInstances = lsRestr.iterator();


		while (itInstances.hasNext()) {
			RDFNode n = (RDFNode) itInstances.next();
			// Literal members are skipped; only resources are reported.
			if (!n.isResource()) {
				continue;
			} else {
				Resource res = n.as(Resource.class);
				String sRange = res.getURI();
				// A leading "#" is stripped, so "#a" is reported as "a".
				if(sRange.startsWith("#")) sRange = sRange.substring(1);
				ls.add(sRange);
			}

		}
		return ls;
	}

		/**
		 * Returns the names of all the properties that are a range of some
		 * restriction for this class
		 * @return
		 */
	public List<String> getPropertyNames() {
		List propList = new ArrayList();
		ExtendedIterator itOps = _internalOntClass.listOperands();
		while (itOps.hasNext()) {
			OntClass op = (OntClass) itOps.next();
			// Cardinality restrictions are included here, unlike in the restriction map.
			if (op.isRestriction()) {
				Restriction rest = op.asRestriction();
				propList.add(rest.getOnProperty().getURI());
			}
		}
		return propList;
	}

	public void addRequiredValueOnProperty(String propertyName, String instanceName) throws ClassNameNotSet {
		//Examine if the restriction is already there
		Restriction r =  _ontClassRestrictions.get(propertyName);
		if (_currentClassModel == null ) {
			throw new ClassNameNotSet();
		}
		if (r == null) {
			ObjectProperty rangeProp = _currentClassModel.createObjectProperty(propertyName);
			// A bare restriction is created first and then turned into a hasValue restriction
			// below.
			Restriction res = _currentClassModel.createRestriction(_className + "Restriction" + _ontClassRestrictions.size(), rangeProp);
			_ontClassRestrictions.put(propertyName, res);
			_internalOntClass.addOperand(res);
			r = res;

		}
		String instanceNameV = NamespaceValidator.validateURI(instanceName);
		Individual thingInst = _currentClassModel.createIndividual(
				instanceNameV, _currentClassModel.createClass(OWLConcepts
						.Thing()));
		// This converts an existing All- or SomeValues restriction too, replacing its range with
		// the required value.
		r.convertToHasValueRestriction(thingInst);
	}

	public void removeRequiredValueOnProperty(String propertyName, String valueName) throws ClassNameNotSet, ValueNotSet {
		if (_currentClassModel == null) {
			throw new ClassNameNotSet();
		}
		Restriction r = _ontClassRestrictions.get(propertyName);
		if (r == null) {
			throw new ValueNotSet();
		}
		Resource res = _currentClassModel.createResource(valueName);
		// The cast assumes the restriction is a hasValue one; a value that is not set raises
		// ValueNotSet.
		if (!r.asHasValueRestriction().hasValue(res)) {
			throw new ValueNotSet();
		}
		r.asHasValueRestriction().removeHasValue(res);
	}


	/**
	 * Replaces the range of the property with its complement; the complement
	 * gets complementParentName, if given, as superclass
	 * @param propertyName
	 * @param complementParentName
	 * @throws AlreadyComplement
	 */
	public void makeRangeComplement(String propertyName, String complementParentName) throws AlreadyComplement {
		if (_currentClassModel == null) {
			return;
		}
		Restriction r =  _ontClassRestrictions.get(propertyName);
		if (r == null) {
			return;
		}
		OntClass rangeClass = getRestrictionRangeClass(r);
		// Applying a complement twice is rejected, so a range is never complemented twice.
		if (rangeClass.isComplementClass()) {
			throw new AlreadyComplement();
		}
		// The complement class is named by prefixing "Not" to the local name in the same
		// namespace, e.g. ns#Car becomes ns#NotCar.
		String cName = rangeClass.getNameSpace() + "Not" + rangeClass.getLocalName();
		OntClass rangeClassCompl = _currentClassModel.createClass(cName);
		rangeClassCompl.convertToComplementClass(rangeClass);
		// Any restriction that is not AllValuesFrom is treated as SomeValuesFrom here.
		if (r.isAllValuesFromRestriction()) {
			AllValuesFromRestriction allValuesRestr = r.asAllValuesFromRestriction();
			allValuesRestr.setAllValuesFrom(rangeClassCompl);
		} else {
			// SomeValuesFromRestriction
			SomeValuesFromRestriction someValuesRestr = r.asSomeValuesFromRestriction();
			someValuesRestr.setSomeValuesFrom(rangeClassCompl);
		}

		OntClass parentRestr = null;
		if (complementParentName!=null) {
			// The scope class is reused if it exists in the model and created otherwise.
			parentRestr = _currentClassModel.getOntClass(complementParentName);
			if (parentRestr == null) {
				parentRestr = _currentClassModel.createClass(complementParentName);
			}
		}
		// Without a scope the complement has no superclass, which is only logged.
		if (parentRestr != null) {
			rangeClassCompl.addSuperClass(parentRestr);
		} else {
			printDebugString(".makeRangeComplement - empty class for complement scope\n", 2);
		}
	}

		public boolean isRangeComplement(String propertyName) {
			Restriction currentRestriction = _ontClassRestrictions.get(propertyName);
			if (currentRestriction == null) {
				return false;
			}
			OntClass existingRangeClass = getRestrictionRangeClass(currentRestriction);
			if (existingRangeClass == null) {
				return false;
			}
			if (existingRangeClass.isComplementClass()) {
				return true;
			} else {
				return false;
			}
		}

		// ********************************* AUXILIARY METHODS ************************ //

		/**
		 * Given a restriction, returns  the rangeClass that this restriction is based on if it has one
		 * It basically eliminates internal implementation differences that prevent us from treating equally
		 * the some of the properties that are very similar in JENA
		 * @param r
		 * @return
		 */
		private OntClass getRestrictionRangeClass(Restriction r) {
			OntClass rangeClass = null;
			if (r.isAllValuesFromRestriction()) {
				AllValuesFromRestriction allValuesRestr = r.asAllValuesFromRestriction();
				if (allValuesRestr.canAs(OntClass.class)){
					rangeClass = allValuesRestr.getAllValuesFrom().as(OntClass.class);
				}
			} else if (r.isSomeValuesFromRestriction()) {
				SomeValuesFromRestriction someValuesRestr = r.asSomeValuesFromRestriction();
				if (someValuesRestr.canAs(OntClass.class)){
					rangeClass = someValuesRestr.getSomeValuesFrom().as(OntClass.class);
				}
			} else if( r.isHasValueRestriction()) {
				HasValueRestriction hv = r.asHasValueRestriction();
				RDFNode nd = hv.getHasValue();
				// For a hasValue restriction the range class is the value's direct class, when the
				// value is an individual.
				if(nd.canAs(Individual.class)){
					Individual ind = nd.as(Individual.class);
					rangeClass = ind.getOntClass(true);
				}
			}
			return rangeClass;
		}

		public String getRestrictionTypeName(String propertyName) {
			Restriction existingPropertyRestriction = _ontClassRestrictions.get(propertyName);
			if (existingPropertyRestriction == null) {
				return null;
			} else 	if (existingPropertyRestriction.isAllValuesFromRestriction()) {
				return "AllValuesFromRestriction";
			} else  if (existingPropertyRestriction.isSomeValuesFromRestriction()) {
				return "SomeValuesFromRestriction";
			} else  if (existingPropertyRestriction.isHasValueRestriction()) {
				// The returned names match the strings the setters compare against for the two
				// value-from kinds.
				return "IsHasValueRestriction";
			}
			return null;
		}


		//********************VISUALIZATION METHODS ****************************************************** //

		/**
		 * Dumps the entire ontology class to a logger
		 * @param _logger
		 * @param level
		 */
		public void showClass(Logger _logger, int level) {
			if (!_logger.isEnabledFor(level)) {
				return;
			}

			if (_currentClassModel == null) {
				return;
			}
			try {
				StringWriter sw = new StringWriter();
				_currentClassModel.write(sw, "RDF/XML-ABBREV");
				sw.flush();
				_logger.logMessage("Ontology model for class "
						+ _className + ": " + sw.toString(), level);
			} catch (Exception ex) {
				_logger.logMessage("\n Unable to show class " + _className + ex, level);
				ex.printStackTrace();
			}
		}

	/**
	 * Returns the entire ontology class as RDF/XML, or an empty string
	 */
	public String toString() {
		if (_currentClassModel == null) {
			return "";
		}
		try {
			StringWriter sw = new StringWriter();
			_currentClassModel.write(sw, "RDF/XML-ABBREV");
			sw.flush();
			return sw.toString();
		} catch (Exception ex) {

			// The check uses level 5 but the message is logged at level 2.
			if (_logger.isEnabledFor(5)) {
			_logger.logMessage("\n Unable to convert class to string " + _className + ex, 2);
			ex.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Utility to print debugging information
	 * @param s
	 * @param level_
	 */
	protected void printDebugString(String s, int level_) {
		_logger.logMessage("\n" + this.getClass().getName() + s, level_);

	}

	
}
