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

/** An impl for class that cna construct a DAML Class. 
 *  It is used by both OntologyElementBuilder and class that can build
 *  classes as SerializableModel or Text only.
 */
public class DAMLClassBuilderImpl implements DAMLClassBuilder {
	
	private SerializableDAMLModelImpl _currentClassModel = new SerializableDAMLModelImpl();
	private DAMLList _instanceList;
	private DAMLClass _curClass;
	private DAMLClass _compClass, _prevCompClass;
	private DAMLClass _instBaseClass;
	private DAMLList _baseClassesList;
	/**
	 * Maps a property name to its restriction. The map size numbers new generated names, and no
	 * entry is ever removed.
	 */
	private Hashtable _restrictions = new Hashtable();
	private String _classNameSpace;
	
	/** Reset the internal state of DAMLClassBuilder, get ready to start over
	 *  a new Class build
	 */
	public void resetClassBuilding() {
		_currentClassModel = new SerializableDAMLModelImpl();
		_restrictions = new Hashtable();
		_instanceList = null;
		_baseClassesList = null;
		_classNameSpace = null;
		_curClass = null;
		_compClass = null;
		_prevCompClass = null;
		_instBaseClass = null;
	}
	
	/** 
	 * @return a SerializableModel representing the DAMLClass being built
	 * @throws BuildingNotCompleted if the builder have not gathered enough
	 * information to build a class yet, or have not finished the building
	 * of the Class.
	 */
	public SerializableDAMLModelImpl getDAMLClass() throws BuildingNotCompleted {
		// Returns the live model being built. Nothing checks that the class is complete.
		return _currentClassModel;
	}
	
	/** 
	 * @return The text representation of the DAMLClass being built
	 * @throws BuildingNotCompleted if the builder have not gathered enough
	 * information to build a class yet, or have not finished the building
	 * of the Class.
	 */
	public String getDAMLClassAsText() throws BuildingNotCompleted {
		//TODO: do this
		
		
		return null;
	}
	
	/** 
	 * @param className the Class name without name space
	 */
	public void setClassName(String className) {
		// A name without '#' gets one prefixed, so "Policy" becomes "#Policy". That value then
		// prefixes every generated resource name.
		_classNameSpace = className;
		if (_classNameSpace.indexOf('#') < 0)
			_classNameSpace = "#" + _classNameSpace;
		_curClass = _currentClassModel.createDAMLClass(_classNameSpace);
		
		// Every instance added to a range or as a required value is typed with this class.
		_instBaseClass = _currentClassModel.createDAMLClass("http://www.daml.org/2001/03/daml+oil#Thing");
		_baseClassesList = _currentClassModel.createDAMLList(_classNameSpace+"BaseClassesList");
		// The class is the intersection of this list. Base classes and property restrictions are
		// both added to it.
		_curClass.prop_intersectionOf().add(_baseClassesList);
	}
	
	/** Get the Class Name
	 * @return The Class's name
	 * @throws ValueNotSet if the value have'nt been set by setClassName
	 */
	public String getClassName() throws ValueNotSet {
		if (_curClass != null)
			return _curClass.getURI();
		else
			throw new ValueNotSet();
	}
	
	/** Add a basic class to the base class list of the class
	 * @param baseClassName the name of the base class
	 */
	public void addBaseClass(String baseClassName) throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
		// setClassName must run first, since it creates the list used below.
		if (_curClass == null)
			throw new ClassNameNotSet();
		
		DAMLClass temp = _currentClassModel.createDAMLClass(baseClassName);
		_baseClassesList.add(temp);
	}
	
	/** Remove a base class from the base class list
	 * @param baseClassName the name of the class to be removed
	 */
	public void removeBaseClass(String baseClassName) throws ClassNotSuperClass {
		if (_curClass == null) return;
		
		if (_baseClassesList == null) return;
		
		if (removeFromList(_baseClassesList, baseClassName) == false) throw new ClassNotSuperClass();
	}
	
	/** Get the list of the names of all the base classes of the class
	 */
	public Vector getBaseClasses() throws ValueNotSet {
		if (_curClass == null) throw new ValueNotSet();
		
		// An empty list gives null, not an empty Vector.
		if (_baseClassesList.getCount() == 0) return null;
		
		int tot = _baseClassesList.getCount();
		Vector temp = new Vector();
		Iterator it = _baseClassesList.getAll();
		while (it.hasNext()) {
			DAMLCommon dc = (DAMLCommon)it.next();
			
			// Every restriction carries one of these two labels, so skipping them leaves only
			// classes added by addBaseClass.
			if (dc.prop_label().hasValue("coginst_Class")) continue;
			
			if (dc.prop_label().hasValue("coginst_Instance")) continue;
			
			temp.addElement(dc.getURI());
		}
		
		return temp;
	}
	
	/** Does the range of the input property belong to a class  
	 */
	public boolean isPropertyRangeBasedOnClass(String propertyName) throws ValueNotSet {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		
		if (res == null) throw new ValueNotSet();
		
		// A complement label sits alongside one of these, so it does not change the answer.
		if (res.prop_label().hasValue("coginst_Class"))
			return true;
		else if (res.prop_label().hasValue("coginst_Instance"))
			return false;
		else
			throw new ValueNotSet();
	}
	
	/** Set a new class or change an instance based range (which is limited
	 * to 1 instance) to a class based range. 
	 */
	public void setPropertyRangeClass(String propertyName, String propertyClassName) throws ClassNameNotSet {
		if (_currentClassModel == null || _curClass == null) throw new ClassNameNotSet();
		
		DAMLRestriction res = (DAMLRestriction) _restrictions.get(propertyName);
		DAMLClass cls = null;
		if (res == null) {
			// The number is the map size before insertion. With two properties already set, the
			// third becomes "#PolicyRestriction2".
			res = _currentClassModel.createDAMLRestriction(_classNameSpace+"Restriction"+_restrictions.size());
			_restrictions.put(propertyName,res);
			DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
			res.prop_onProperty().add(prop);
			_baseClassesList.add(res);
		} else {
			// For an existing restriction the old range class is detached before the new one is
			// attached.
			cls = (DAMLClass)res.prop_toClass().getDAMLValue();
			res.prop_toClass().remove(cls);
		}
		
		//store this class, in case the range is already being complemented
		if (cls != null) {
			// Keeping the old complement class lets its parent carry over to the new range.
			if (res.prop_label().hasValue("coginst_ClassComplement")) {
				_prevCompClass = cls;
			}
		}
		
		// This clears every label, the complement and instance markers included, so the range
		// starts as a plain class range.
		removeLableInfo(res);
		res.prop_label().addValue("coginst_Class");
		
		cls = _currentClassModel.createDAMLClass(propertyClassName);
		res.prop_toClass().add(cls);
		
		if (_prevCompClass != null) {
			//re-apply the complement that the previous range class had
			try {
				// A null parent makes makeRangeComplement read the parent from _prevCompClass and
				// then clear it.
				makeRangeComplement(propertyName, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** Get the name of the class which will serve as a base of the property range
	 */
	public String getBasePropertyRangeClass(String propertyName) throws ValueNotSet, 
																		RangeIsBasedOnInstances {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		
		if (res == null) throw new ValueNotSet();
		
		DAMLClass cls = (DAMLClass)res.prop_toClass().getDAMLValue();
		
		if (cls == null) throw new ValueNotSet();
		
		// This check runs only after a range class is found, so a missing class reports
		// ValueNotSet first.
		if (res.prop_label().hasValue("coginst_Instance")) throw new RangeIsBasedOnInstances();
		
		if (res.prop_label().hasValue("coginst_ClassComplement")) {
			// For a complement range this returns the class being complemented, not the generated
			// "Not..." class.
			cls = (DAMLClass)cls.prop_complementOf().getDAMLValue();
		}
		
		return cls.getURI();
	}
	
	/** Get the name of the class which the property currently refers to. In case of
	 * complement range, it will be the complement class itself, not the parent class 
	 * of the complement
	 */
	public String getCurrentPropertyRangeClass(String propertyName) throws ValueNotSet {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		
		if (res == null) throw new ValueNotSet();
		
		DAMLClass cls = (DAMLClass)res.prop_toClass().getDAMLValue();
		
		if (cls == null) throw new ValueNotSet();
		
		return cls.getURI();
	}
	
	/** Add an instance to a property range.
	 * @param propertyName Property Name
	 * @param instanceName Instance Name
	 */
	public void addPropertyRangeInstance(String propertyName, String instanceName) 
									throws ClassNameNotSet, RangeIsBasedOnAClass {
		
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		DAMLList list = null;
		DAMLClass cls = null;
		
		
		if (_curClass == null) throw new ClassNameNotSet();
		
		if (res != null) {
			// An instance range stays one oneOf list. New instances are appended to it, through
			// the complemented class when a complement is in force.
			if (res.prop_label().hasValue("coginst_Class"))
				throw new RangeIsBasedOnAClass();
			cls = (DAMLClass)res.prop_toClass().getDAMLValue();
			if (res.prop_label().hasValue("coginst_ClassComplement")) {
				cls = (DAMLClass)cls.prop_complementOf().getDAMLValue();
			}
			list = (DAMLList) cls.prop_oneOf().getDAMLValue();
		} else {
			res = _currentClassModel.createDAMLRestriction(_classNameSpace+"Restriction"+_restrictions.size());
			res.prop_label().addValue("coginst_Instance");
			_restrictions.put(propertyName,res);
			
			_baseClassesList.add(res);
			
			// These numbers are taken after the put, so they are one higher than the
			// restriction's. The first property gives "#PRestriction0", "#PInstances1" and
			// "#PList1".
			cls = _currentClassModel.createDAMLClass(_classNameSpace+"Instances"+_restrictions.size());
			list = _currentClassModel.createDAMLList(_classNameSpace+"List"+_restrictions.size());
			
			DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
			cls.prop_oneOf().add(list);
			
			res.prop_onProperty().add(prop);
			res.prop_toClass().add(cls);
		}
		
		if (instanceName.indexOf('#') < 0)
			instanceName = "#" + instanceName;
		
		// Adding the same name twice appends it twice. Duplicates are not filtered.
		DAMLInstance inst = _currentClassModel.createDAMLInstance(_instBaseClass,instanceName);
		list.add(inst);
		
	}
	
	/** Remove an instance from a property range.
	 * @param propertyName Property Name
	 * @param instanceName Instance Name
	 */
	public void removePropertyRangeInstance(String propertyName, String instanceName)
									throws RangeIsBasedOnAClass, InstanceNotInThisRange {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		DAMLList list = null;
		DAMLClass cls = null;
		
		
		// With no class name or no range for the property, this returns silently instead of
		// throwing.
		if (_curClass == null) return;
		
		if (res == null) return;
		
		if (res.prop_label().hasValue("coginst_Class"))
				throw new RangeIsBasedOnAClass();
		
		cls = (DAMLClass)res.prop_toClass().getDAMLValue();
		if (res.prop_label().hasValue("coginst_ClassComplement")) {
			cls = (DAMLClass)cls.prop_complementOf().getDAMLValue();
		}
		list = (DAMLList) cls.prop_oneOf().getDAMLValue();
		
		if (instanceName.indexOf('#') < 0)
			instanceName = "#" + instanceName;
		
		if (removeFromList(list, instanceName) == false) throw new InstanceNotInThisRange();
	}
	
	/** Get all the instances that a property's range cover
	 * @param propertyName Property Name
	 * @return an array that list all instances in a property range
	 */
	public String[] getPropertyRangeInstance(String propertyName)
									throws ValueNotSet, RangeIsBasedOnAClass {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		DAMLList list = null;
		DAMLClass cls = null;
		
		if (_curClass == null) throw new ValueNotSet();
		
		if (res == null) throw new ValueNotSet();
		
		if (res.prop_label().hasValue("coginst_Class"))
				throw new RangeIsBasedOnAClass();
		
		cls = (DAMLClass)res.prop_toClass().getDAMLValue();
		if (res.prop_label().hasValue("coginst_ClassComplement")) {
			cls = (DAMLClass)cls.prop_complementOf().getDAMLValue();
		}
		list = (DAMLList) cls.prop_oneOf().getDAMLValue();
		
		// An empty range gives null, not an empty array.
		if (list.getCount() == 0) return null;
		
		Iterator it = list.getAll();
		String arr[] = new String[list.getCount()];
		int i = 0;
		while (it.hasNext()) {
			DAMLCommon dc = (DAMLCommon)it.next();
			arr[i++] = dc.getURI();
		}
		
		return arr;
	}
	
	/** Add a postulated environment instance on the property
	 */
	public void addRequiredValueOnProperty(String propertyName, String instanceName) throws ClassNameNotSet {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		DAMLClass cls = null;
		
		if (_curClass == null) throw new ClassNameNotSet();
		
		if (res == null) {
			res = _currentClassModel.createDAMLRestriction(_classNameSpace+"Restriction"+_restrictions.size());
			// A restriction created here is labelled class-based but has no toClass value yet.
			res.prop_label().addValue("coginst_Class");
			_restrictions.put(propertyName,res);
			
			_baseClassesList.add(res);
			
			DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
			res.prop_onProperty().add(prop);
		} 
		
		//put the instance
		if (instanceName.indexOf('#') < 0)
			instanceName = "#" + instanceName;
		
		DAMLInstance inst = _currentClassModel.createDAMLInstance(_instBaseClass, instanceName);
		// Required values accumulate. Each call adds another hasValue.
		res.prop_hasValue().add(inst);
	}
	
	/** Remove a postulated environment instance on the property
	 */
	public void removeRequiredValueOnProperty(String propertyName, String instanceName) 
								throws ClassNameNotSet, ValueNotSet {
		if (_curClass == null) throw new ClassNameNotSet();
		
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		
		if (res == null) throw new ValueNotSet();
		
		Iterator it = res.prop_hasValue().getAll(true);
		while (it.hasNext()) {
			DAMLCommon dc = (DAMLCommon)it.next();
			// The match is on the full URI, and no '#' is prefixed here as it is when adding, so
			// the caller must pass the stored form.
			if (dc.getURI().equals(instanceName)) {
				res.prop_hasValue().remove(dc);
				return;
			}
		}
		
		//value not found
		throw new ValueNotSet();
	}
	
	/** Make the range of a property as complement of a class. If the range is not preset
	 * the method will make it based on a class that hold the same instances. If the range
	 * is for instances only, parentClassName parameter will be ignored
	 */
	public void makeRangeComplement(String propertyName, String parentClassName) 
			throws AlreadyComplement {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		DAMLList list = null;
		DAMLClass cls = null, parent = null;
		
		if (_curClass == null) return;
		
		if (res == null) return;
		
		if (res.prop_label().hasValue("coginst_ClassComplement"))
				throw new AlreadyComplement();
		
		cls = (DAMLClass)res.prop_toClass().getDAMLValue();
		
		if (cls == null) return;
		
		// The complement is named after the range class: "ns#Printer" gives "ns#NotPrinter".
		String name = cls.getNameSpace() + "Not" + cls.getLocalName();
		DAMLClass comp = _currentClassModel.createDAMLClass(name);
		comp.prop_complementOf().add(cls);
		
		res.prop_toClass().remove(cls);
		res.prop_toClass().add(comp);
		
		if (parentClassName == null) {
			// A null parent relies on _prevCompClass, which only setPropertyRangeClass sets.
			if (_prevCompClass != null)
				parent = (DAMLClass)_prevCompClass.prop_subClassOf().getDAMLValue();
			_prevCompClass = null;
		} else {
			parent = _currentClassModel.createDAMLClass(parentClassName);
		}
		
		if (parent != null)
			comp.prop_subClassOf().add(parent);
		
		// This label is added next to the existing class or instance label, not instead of it.
		res.prop_label().addValue("coginst_ClassComplement");
	}
	
	/** Copy Property Range from other Cosnerit Policy
	 */
	public void copyPropertyRangeFromOtherPolicy(DAMLClassBuilder sourcePolicy, String propertyName) {
		try {
			// The range is copied before the complement, because makeRangeComplement needs a
			// toClass value to wrap. Any exception stops the copy partway, and only a stack trace
			// is printed.
			if (sourcePolicy.isPropertyRangeBasedOnClass(propertyName) == false) {
				String[] myInstances = sourcePolicy.getPropertyRangeInstance(propertyName);
				for (int i = 0; i < myInstances.length; i++) {
					this.addPropertyRangeInstance(propertyName, myInstances[i]);
				}
			} else {
				String nextClassName = sourcePolicy.getBasePropertyRangeClass(propertyName);
				this.setPropertyRangeClass(propertyName, nextClassName);
			}
			if (sourcePolicy.isRangeComplement(propertyName)) {
				String par = sourcePolicy.getRangeComplementParentClass(propertyName);
				this.makeRangeComplement(propertyName, par);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** Get the parent class of a complement class property. Only works on the property  
	 * that had been setup as complement range
	 * @param propertyName Property Name
	 * @return Parent class of the complement range class
	 * @throws ValueNotSet if property is not complement range, or if there is no value for
	 * the property
	 */
	public String getRangeComplementParentClass(String propertyName) 
													throws ValueNotSet {
		DAMLRestriction res;
		DAMLClass cls, par;
		
		if (isRangeComplement(propertyName) == false) throw new ValueNotSet();
		
		res = (DAMLRestriction)_restrictions.get(propertyName);
		
		if (res == null)
			throw new ValueNotSet();
		
		cls = (DAMLClass)res.prop_toClass().getDAMLValue();
		if (cls == null)
			throw new ValueNotSet();
		
		// The parent is the class that makeRangeComplement made the complement a subclass of.
		par = (DAMLClass)cls.prop_subClassOf().getDAMLValue();
		
		return par.getURI();
	}
	
	/** Check if property have a range which is complement to another
	 * class range
	 */
	public boolean isRangeComplement(String propertyName) {
		DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
		
		if (res == null)
			return false;
		
		if (res.prop_label().hasValue("coginst_ClassComplement"))
			return true;
		
		return false;
	}
	
	//for internal use
	public void showClass() {
		if (_currentClassModel == null) return; 
		
		try {
			// Writes the model in abbreviated RDF/XML to standard output, for inspection only.
			_currentClassModel.write(new OutputStreamWriter(System.out), "RDF/XML-ABBREV");
		} catch (Exception e) {
			System.out.println("\n unable to show class "  + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the list without entries whose URI equals name, keeping their order. The result is
	 * true if a match was found, or if the list ends up empty.
	 */
	private boolean removeFromList(DAMLList list, String name) {
		boolean ret = false;
		Vector tVec = new Vector();
		
		if (list == null) return ret;
		
		Iterator it = list.getAll();
		while (it.hasNext()) {
			DAMLCommon dc = (DAMLCommon)it.next();
			String temp = dc.getURI();
			if (temp.equals(name) == false) {
				tVec.addElement((DAMLCommon)dc);
			} else {
				ret = true;
			}
		}
		
		if (tVec.isEmpty()) {
			try {
				//nothing left in the list, remove its properties
				list.removeProperties();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		// For example, removing b from [a,b,c] sets head a, clears the tail, then appends c.
		DAMLCommon dc = (DAMLCommon)tVec.elementAt(0);
		list.setFirst(dc);
		list.setRestNil();
		
		for (int i = 1; i < tVec.size(); i++) {
			dc = (DAMLCommon)tVec.elementAt(i);
			list.add(dc);
		}
		
		return ret;
	}
	
	private void removeLableInfo(DAMLCommon dc) {
		// Every label value is removed by its string form, leaving the node unlabelled.
		Iterator it2 = dc.prop_label().getAll(true);
		while (it2.hasNext()) {
			RDFNode rn = (RDFNode)it2.next();
			String st = rn.toString();
			dc.prop_label().removeValue(st);
		}
	}
	
}
