package kaos.ontology.util;

import com.hp.hpl.jena.daml.DAMLClass;
import com.hp.hpl.jena.daml.DAMLCommon;
import com.hp.hpl.jena.daml.DAMLInstance;
import com.hp.hpl.jena.daml.DAMLList;
import com.hp.hpl.jena.daml.DAMLObjectProperty;
import com.hp.hpl.jena.daml.DAMLRestriction;
import com.hp.hpl.mesa.rdf.jena.model.RDFNode;

import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * this class represent DAMLClass based on intersection rather than
 * union.
 *
 */
public class DAMLClassBuilderImplBasedOnIntersection implements DAMLClassBuilder {

	/** 
	 * since a daml class can be represented as DAML model, I might
	 * as well represent it that way.
	 */
	private SerializableDAMLModelImpl _currentClassModel;
	
	/** 
	 * list of instances that appears in an "one of" list
	 */
	private DAMLList _instanceList;
	
	/**
	 * the current run-time class
	 */
	private DAMLClass _curClass;
	
	/**
	 * this is the complement class.
	 */
	private DAMLClass _compClass;
	/**
	 * this is the class that is previous to complement class.
	 * at this point the parent class of this class is known, 
	 * however, its name is not known, known because the 
	 * parent class can change the name of this class.
	 */
	private DAMLClass _prevCompClass;
	
	/**
	 * used for connecting instances (range is instances), because
	 * each instance needs a base class.
	 */
	private DAMLClass _instBaseClass;
	
	/** 
	 * list of base classes
	 */
	private DAMLList _baseClassesList;
	
	/** list of all the restrictions that are applied in this class
	 * table looks like {property-URI, DAMLRestriction}, where I 
	 * add one value that indicates what kind of restriction it is
	 */
	private Hashtable _restrictions;

	/**
	 *  self explanatory
	 */
	private String _classNameSpace;
	
	/**
	 * setClassName must be called before the other builders. Until then _curClass is null, and
	 * most methods either throw ClassNameNotSet or ValueNotSet or return without doing anything.
	 */
	public DAMLClassBuilderImplBasedOnIntersection(){
		_currentClassModel = new SerializableDAMLModelImpl();
		_restrictions = new Hashtable();
	}
	
	/**
	 * Drops the whole model and every restriction, so one builder can be reused for the next
	 * class.
	 */
	public void resetClassBuilding() {
		_currentClassModel = new SerializableDAMLModelImpl();
		_restrictions = new Hashtable();
		_instanceList = null;
		_baseClassesList = null;
		_classNameSpace = null;
		_curClass = _compClass = _prevCompClass = _instBaseClass = null;
	}

	public SerializableDAMLModelImpl getDAMLClass() throws BuildingNotCompleted {
		return _currentClassModel;
	}

	public String getDAMLClassAsText() throws BuildingNotCompleted {
		return null;
	}

	public void setClassName(String className) {
		
		_classNameSpace = className;
		// Bare names get a '#' prefix, e.g. "Foo" becomes "#Foo". The helper resources are named
		// from it, e.g. "#FooBaseClassesList".
		if (_classNameSpace.indexOf('#') < 0)
			_classNameSpace = "#" + _classNameSpace;
			
		// start off by making current class
		_curClass = _currentClassModel.createDAMLClass(_classNameSpace);
			
		// then make the class that is at the base of all instances classes
		_instBaseClass = _currentClassModel.createDAMLClass("http://www.daml.org/2001/03/daml+oil#Thing");
		
		//then make base class list
		_baseClassesList = _currentClassModel.createDAMLList(_classNameSpace+"BaseClassesList");
		// The class is the intersection of this list, so every base class and every restriction
		// added to the list narrows the class.
		_curClass.prop_intersectionOf().add(_baseClassesList);
	}

	public String getClassName() throws ValueNotSet {
		if (_curClass != null)
			return _curClass.getURI();
		else
			throw new ValueNotSet();
	}

	public void addBaseClass(String parentClassName)
		 throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
		
		if (_curClass== null) 
			throw new ClassNameNotSet();
			
		// Unlike the class, instance and required-value names, the parent name is used as given,
		// with no '#' prefix.
		DAMLClass matchingClass = _currentClassModel.createDAMLClass(parentClassName);
			
		_baseClassesList.add(matchingClass);					
	}
	
	public void removeBaseClass(String baseName) throws ClassNotSuperClass {
		if (_curClass == null)
			return;
		if (_baseClassesList == null)
			return;
		
		if (!removeFromList(_baseClassesList, baseName))
			throw new ClassNotSuperClass();	
	}
	
	public Vector getBaseClasses() throws ValueNotSet {
		if (_curClass == null)
			throw new ValueNotSet();
		
		// An empty list gives null, but a list holding only restrictions gives an empty Vector.
		if (_baseClassesList.getCount() == 0)
			return null;
			
		int i = _baseClassesList.getCount();	// this includes the dummy class and the class/instance	
		Vector stuff = new Vector();
		for (Iterator it = _baseClassesList.getAll(); it.hasNext();) {
			DAMLCommon damlc = (DAMLCommon) it.next();
			// Restrictions carry a coginst_Class or coginst_Instance label (complemented ones keep
			// theirs), so only plain base classes are returned.
			if (damlc.prop_label().hasValue("coginst_Class") || damlc.prop_label().hasValue("coginst_Instance"))
				continue; // this is a dummy class, did that with restriction, need to disregard this class	
			else {
				// this is a normal class (not restricted)
				--i;
				stuff.addElement(damlc.getURI());
			}	
		}
		return stuff;		
	}
	
	public boolean isPropertyRangeBasedOnClass(String propertyName) throws ValueNotSet {
		DAMLRestriction damlr = (DAMLRestriction) _restrictions.get(propertyName);
		
		if (damlr == null)
			throw new ValueNotSet();
			
		// The Class label is tested first. A restriction carrying neither label is treated as
		// unset.
		if (damlr.prop_label().hasValue("coginst_Class"))
			return true;
		if (damlr.prop_label().hasValue("coginst_Instance"))
			return false;
		
		throw new ValueNotSet();
	}
	
	public void setPropertyRangeClass (String propertyName, String postPropertyClass)
		throws ClassNameNotSet {
		
		if (_currentClassModel == null || _curClass == null)
			throw new ClassNameNotSet();
			
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass prevClass = null;
		
		if (res == null) { // the case when there's no restrictions yet
			// The name uses the count before the put, so the first restriction of "#Foo" is
			// "#FooRestriction0".
			res = _currentClassModel.createDAMLRestriction(_classNameSpace+"Restriction"+_restrictions.size());
			_restrictions.put(propertyName, res);
			DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
			res.prop_onProperty().add(prop);
			_baseClassesList.add(res); // need to add since it's not there yet (when it is empty)
		}
		else {// current class exists already
			// The old range is taken out here, so the new class replaces it instead of being added
			// beside it.
			prevClass = (DAMLClass) res.prop_toClass().getDAMLValue();	// to check for complements
			res.prop_toClass().remove(prevClass);
		}
			
		// When the old range was a complement, it is remembered so that the new class is
		// complemented again under the same parent.
		if (prevClass != null && res.prop_label().hasValue("coginst_ClassComplement"))
			_prevCompClass = prevClass;	// a complement was already made
		// Labels must be cleared before makeRangeComplement runs, because that method throws
		// AlreadyComplement while coginst_ClassComplement is present. Clearing also drops
		// coginst_Instance when an instance range becomes a class range.
		removeLableInfo(res);	// have to change this from instance range to class range
		res.prop_label().addValue("coginst_Class");
		
		DAMLClass matchingClass = _currentClassModel.createDAMLClass(postPropertyClass);
		res.prop_toClass().add(matchingClass);
		
		if (_prevCompClass != null)
			try {
				// Passing null makes makeRangeComplement take the parent from _prevCompClass and
				// then clear it.
				makeRangeComplement(propertyName, null); //make new complement of new class
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * returns the range class of the property; when the range is a
	 * complement, the class that is complemented is returned.
	 */
	public String getBasePropertyRangeClass(String propertyName)
		throws ValueNotSet, RangeIsBasedOnInstances {	
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);

		if (res == null)
			throw new ValueNotSet();			
		DAMLClass returnableClass = (DAMLClass)res.prop_toClass().getDAMLValue();
		
		if (returnableClass == null)
			throw new ValueNotSet();
		else if (res.prop_label().hasValue("coginst_Instance"))
			throw new RangeIsBasedOnInstances();
		else if (res.prop_label().hasValue("coginst_ClassComplement")) 
			returnableClass = (DAMLClass)returnableClass.prop_complementOf().getDAMLValue();
				
		return returnableClass.getURI();
	}
	
	/**
	 * this is the current class of the property, regardless of whether
	 * it's a complement or not. additional work needs to be done in the 
	 * interface for complements to be represented correctly, else will
	 * be confusing
	 */
	public String getCurrentPropertyRangeClass(String propertyName) throws ValueNotSet {
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);

		if (res == null)
			throw new ValueNotSet();			
		DAMLClass returnableClass = (DAMLClass)res.prop_toClass().getDAMLValue();
						
		if (returnableClass == null)
			throw new ValueNotSet();
				
		// For a complemented range this is the "Not..." class, not the original class.
		return returnableClass.getURI();
	}

	public void addPropertyRangeInstance(String propertyName, String instanceName)
		throws ClassNameNotSet, RangeIsBasedOnAClass {
		
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass instanceClass = null, instanceClassesList = null;
		DAMLList currentList = null;
		
		if (_curClass == null)
			throw new ClassNameNotSet();
		
		if (res != null) {
			if (res.prop_label().hasValue("coginst_Class")) 
				throw new RangeIsBasedOnAClass(); 
			else {	
				instanceClass = (DAMLClass)res.prop_toClass().getDAMLValue();
				// When the range is complemented, unwrap it to reach the class that holds the
				// oneOf list.
				if (res.prop_label().hasValue("coginst_ClassComplement"))
					instanceClass = (DAMLClass)instanceClass.prop_complementOf().getDAMLValue();
				currentList = (DAMLList)instanceClass.prop_oneOf().getDAMLValue();
			}
		}
		else { // list didn't exist, need to create one
			// first make restriction
			res = _currentClassModel.createDAMLRestriction(_classNameSpace + "Restriction"+_restrictions.size());
			res.prop_label().addValue("coginst_Instance");
			_restrictions.put(propertyName, res);
			_baseClassesList.add(res);	
			
			// make a DAMLClass that holds this list, will be intersecting with base class
			instanceClassesList = _currentClassModel.createDAMLClass(_classNameSpace + "Instances"+_restrictions.size());
			// make the unique list for the class that is being created
			currentList = _currentClassModel.createDAMLList(_classNameSpace + "List"+_restrictions.size());
						
			DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
			instanceClassesList.prop_oneOf().add(currentList);
			
			res.prop_onProperty().add(prop);
			res.prop_toClass().add(instanceClassesList);
		}
				
		if (instanceName.indexOf('#') < 0)
			instanceName = "#" + instanceName;
			
		// Each instance is typed as daml:Thing. Nothing checks whether the instance is already in
		// the list.
		DAMLInstance tempInstance = 
				_currentClassModel.createDAMLInstance(_instBaseClass, instanceName);
		currentList.add(tempInstance);		
	}
	
	public void removePropertyRangeInstance(String propertyName, String instanceName)
		throws RangeIsBasedOnAClass, InstanceNotInThisRange {	
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass instanceClass = null;
		DAMLList currentList = null;
	
		// nothing was added yet, or empty
		if (_curClass == null || res == null)
			return;
		
		if (res.prop_label().hasValue("coginst_Class")) 
			throw new RangeIsBasedOnAClass(); 
		else {	
			instanceClass = (DAMLClass)res.prop_toClass().getDAMLValue();
			if (res.prop_label().hasValue("coginst_ClassComplement"))
				instanceClass = (DAMLClass)instanceClass.prop_complementOf().getDAMLValue();
			currentList = (DAMLList)instanceClass.prop_oneOf().getDAMLValue();
		}
		
		if (instanceName.indexOf('#') < 0)
			instanceName = "#" + instanceName;
			
		if (!removeFromList(currentList, instanceName))
			throw new InstanceNotInThisRange();		
	}
	
	public String[] getPropertyRangeInstance(String propertyName)
		throws ValueNotSet, RangeIsBasedOnAClass {
			
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass instanceClass = null;
		DAMLList currentList = null;
		
		if (_curClass == null)
			throw new ValueNotSet();
		
		if (res == null)
			throw new ValueNotSet();
			
		if (res.prop_label().hasValue("coginst_Class")) 
			throw new RangeIsBasedOnAClass(); 
		
		instanceClass = (DAMLClass)res.prop_toClass().getDAMLValue();
		if (res.prop_label().hasValue("coginst_ClassComplement"))
			instanceClass = (DAMLClass)instanceClass.prop_complementOf().getDAMLValue();
		currentList = (DAMLList)instanceClass.prop_oneOf().getDAMLValue();
	
		// An empty list gives null rather than an empty array.
		if (currentList.getCount() == 0)
			return null;
		else {
			Iterator i = currentList.getAll();
			// The array is sized from getCount, so the iterator has to yield exactly that many
			// items.
			String[] instances = new String[currentList.getCount()];
			int z = 0; 
			
			while (i.hasNext()) {
				DAMLCommon er = (DAMLCommon)i.next();
				instances[z++] = er.getURI();
			}
			return instances;
		}
	}
	
	public void addRequiredValueOnProperty(String propertyName, String requiredValue) 
		throws ClassNameNotSet {

		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass matchingClass = null;
		
		if (_curClass == null)
			throw new ClassNameNotSet();
			
		if (res == null) {
			res = _currentClassModel.createDAMLRestriction(_classNameSpace+"Restriction"+_restrictions.size());
			// The label marks this as a class-based restriction, so getBaseClasses skips it and
			// isPropertyRangeBasedOnClass returns true.
			res.prop_label().addValue("coginst_Class");
			
			_restrictions.put(propertyName, res);
			_baseClassesList.add(res); // need to add since it's not there yet (when it is empty)
			
			DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
			res.prop_onProperty().add(prop);		
		}

		if (requiredValue.indexOf('#') < 0)
			requiredValue = "#" + requiredValue;
			
		DAMLInstance reqInstance = _currentClassModel.createDAMLInstance(_instBaseClass, requiredValue);
		res.prop_hasValue().add(reqInstance);
	}
	
	public void removeRequiredValueOnProperty(String propertyName, String requiredValue) 
		throws ClassNameNotSet, ValueNotSet {	
		
		if (_curClass == null) 
			throw new ClassNameNotSet();
		else {
			DAMLRestriction r = (DAMLRestriction) _restrictions.get(propertyName);
			
			if (r == null) {
				throw new ValueNotSet();
			}
			else {
				// No '#' is added here, so requiredValue must match the stored URI exactly. Only
				// the first match is removed.
				for (Iterator it = r.prop_hasValue().getAll(true); it.hasNext();) {
					DAMLCommon damlc = (DAMLCommon)it.next();
					if (damlc.getURI().equals(requiredValue)) {
						r.prop_hasValue().remove(damlc);
						return;
					}
				}
				throw new ValueNotSet(); // unable to find the "required Value"
			}
		}
	}
		
	/**
	 * replaces the range class of the property with a new class that is
	 * the complement of it, made a subclass of the given super class
	 * (or of the parent of the previous complement when it is null).
	 */
	public void makeRangeComplement(String propertyName, String superClassName)
		throws AlreadyComplement { 
		
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass matchingComplementClass = null;
		DAMLClass parentClass = null;
		String newComplementName = null;
		
		if (_curClass == null)
			return;
			
		if (res == null)
			return;
		if (res.prop_label().hasValue("coginst_ClassComplement"))
			throw new AlreadyComplement();
		else {
			DAMLClass classToComplement = (DAMLClass)res.prop_toClass().getDAMLValue();		
			
			newComplementName = classToComplement.getNameSpace() + "Not" + classToComplement.getLocalName();	
			matchingComplementClass = _currentClassModel.createDAMLClass(newComplementName);
			matchingComplementClass.prop_complementOf().add(classToComplement);
			
			res.prop_toClass().remove(classToComplement);	// so that old one is taken out
			res.prop_toClass().add(matchingComplementClass);
			
			// A null super class is only valid while _prevCompClass holds the complement being
			// replaced, as set by setPropertyRangeClass.
			if (superClassName == null) { 
				parentClass = (DAMLClass) _prevCompClass.prop_subClassOf().getDAMLValue();
				_prevCompClass = null;
			}
			else  {
				parentClass = _currentClassModel.createDAMLClass(superClassName);
			}
			matchingComplementClass.prop_subClassOf().add(parentClass);
			
			// The existing labels are kept, and this one is added alongside them.
			res.prop_label().addValue("coginst_ClassComplement");
		}
	}
	
	public void copyPropertyRangeFromOtherPolicy(DAMLClassBuilder otherDAMLClass, String propertyName) {
		try {			
			// The range is copied first and the complement second, because makeRangeComplement
			// needs the copied range class in place. Any failure is only printed, so a partial
			// copy can remain.
			if (!otherDAMLClass.isPropertyRangeBasedOnClass(propertyName)) {
				String[] instances = otherDAMLClass.getPropertyRangeInstance(propertyName);
				for (int i = 0; i < instances.length; i++)
					addPropertyRangeInstance(propertyName, instances[i]);
			}
			else
				setPropertyRangeClass(propertyName, otherDAMLClass.getBasePropertyRangeClass(propertyName));
			
			if (otherDAMLClass.isRangeComplement(propertyName))
				makeRangeComplement(propertyName, otherDAMLClass.getRangeComplementParentClass(propertyName));
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public String getRangeComplementParentClass(String propertyName) throws ValueNotSet {
		if (!isRangeComplement(propertyName))
			throw new ValueNotSet();
			
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass matchingComplementClass = null;
		DAMLClass parentClass = null;
		
		if (res == null)
			throw new ValueNotSet();	
		else {
			// The parent is the super class that makeRangeComplement attached to the complement
			// class.
			matchingComplementClass = (DAMLClass)res.prop_toClass().getDAMLValue();		
			if (matchingComplementClass == null)
				throw new ValueNotSet();
			else	// take parent class of the complement class
				return ((DAMLClass) matchingComplementClass.prop_subClassOf().getDAMLValue()).getURI();	
		}		
	}
	
	public boolean isRangeComplement(String propertyName) {
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		if (res == null)
			return false;
		else {
			if (res.prop_label().hasValue("coginst_ClassComplement"))
				return true;
			else
				return false;
		}	
	}
	
	//used for debugging
	public void showClass() {
		if (_currentClassModel == null)
			return;
		
		try {	
			_currentClassModel.write(new OutputStreamWriter(System.out), "RDF/XML-ABBREV");
		} catch (Exception e) {
			System.out.println("\n unable to show class "+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * deleting the only item (or deleting all items) from a list removes
	 * the entire list from the DAMLClass. Need to account for that
	 * in policy interface.
	 */
	private final boolean removeFromList(DAMLList list, String item) {
		boolean removed = false;
		
		// Every entry whose URI equals item is dropped, not just the first, and the order of the
		// rest is kept.
		Vector temp = new Vector();
		if (list == null)
			return removed;

		for (Iterator i = list.getAll(); i.hasNext();) {
			DAMLCommon dc = (DAMLCommon) i.next();
			if (!dc.getURI().equals(item))
				temp.addElement(dc);
			else
				removed = true;
		}
		
		// an emptied list is removed entirely
		if (temp.isEmpty()) {// need to remove it 
			try {
				list.removeProperties();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// rebuild the list from the remaining items
		list.setFirst((DAMLCommon)temp.elementAt(0));	
		list.setRestNil();
		for (int i = 1; i < temp.size(); i++)   // set the rest of items
			list.add((DAMLCommon)temp.elementAt(i));
				
		return removed;
	}
	
	/**
	 * Removes every label, including all coginst_ markers, so the caller can relabel from scratch.
	 */
	private final void removeLableInfo(DAMLCommon damlic) {
		Iterator it = damlic.prop_label().getAll(true);
		while (it.hasNext()) {
			String temp = ((RDFNode) it.next()).toString();
			damlic.prop_label().removeValue(temp);
		}
	}
}
