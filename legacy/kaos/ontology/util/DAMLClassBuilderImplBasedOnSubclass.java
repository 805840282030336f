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
 * DAMLClassBuilderImplBasedOnSubclass.java
 *
 * Implements the builder methods to create a DAML class.
 *
 */

public class DAMLClassBuilderImplBasedOnSubclass implements DAMLClassBuilder {

    private SerializableDAMLModelImpl _currentClassModel;      //the model that will hold all of the xml for the class being built
    private DAMLList _instanceList;                  
    private DAMLClass _curClass;                               //the class that is the subject of the models.
    private DAMLClass _compClass;
    private DAMLClass _prevCompClass;
    private DAMLClass _instBaseClass;                 

    private Hashtable _restrictions;
    private String _classNameSpace;

    /**
     * empty constructor used to make a new builder 
     * the creates the class model
     */
    public DAMLClassBuilderImplBasedOnSubclass() {
	_currentClassModel = new SerializableDAMLModelImpl();
	_restrictions = new Hashtable();
    }

    /**
     * @see DAMLClassBuilder#resetClassBuilding
     */
    public void resetClassBuilding() {
	_currentClassModel = new SerializableDAMLModelImpl();
	_restrictions = new Hashtable();
    	_instanceList = null;
	_classNameSpace = null;
	_curClass = null;
	_compClass = null;
	_prevCompClass = null;
	_instBaseClass = null;
    }


    /**
     * This returns the model that has been created for this class.
     * @see DAMLClassBuilder#getDAMLClass
     */
    public SerializableDAMLModelImpl getDAMLClass()
	throws BuildingNotCompleted {
	return _currentClassModel;
    } 


    /**
     * The text form is not produced by this builder; always returns null.
     * @see DAMLClassBuilder#getDAMLClass
     */
    public String getDAMLClassAsText() 
	throws BuildingNotCompleted {
	return null;
    }

    /**
     * Sets the name of the class that is eing built.
     * the daml model should be created at this point.
     * @param className
     * @see DAMLClassBuilder#setClassName
     */
    public void setClassName(String className) {
	_classNameSpace = className;
	// A bare name becomes a local fragment URI, e.g. "Role" becomes "#Role". Names that already
	// contain '#' are used unchanged. A null className throws a NullPointerException here.
	if (_classNameSpace.indexOf('#') < 0) {
	    _classNameSpace = ("#" + _classNameSpace);
	}

	// _classNameSpace also prefixes the names of every restriction, range class and list built
	// later, so it must be set before any property range is added.
	_curClass = _currentClassModel.createDAMLClass(_classNameSpace);
	//base class for the instances created by this builder.
	_instBaseClass = _currentClassModel.createDAMLClass("http://www.daml.org/2001/03/daml+oil#Thing");
    }


    /**
     * Get the name of the class being used.
     * @see DAMLClassBuilder#getClassName
     */
    public String getClassName() 
	throws ValueNotSet {
	if (_curClass != null)
	    return _curClass.getURI();
	else throw new ValueNotSet();
    }

    /**
     * set the super class.
     * @param className the namepsace string for the class being
     * added as a superclass.
     * @see DAMLClassBuilder#addBaseClass
     */
    public void addBaseClass(String className)
	throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
	if (_curClass == null) 
	    throw new ClassNameNotSet();
	DAMLClass damlc = _currentClassModel.createDAMLClass(className);
	_curClass.prop_subClassOf().add(damlc);
    }

    /**
     * removed class which is already set as a superclass.
     * @param className the namepsace string for the class being
     * removed as a superclass.
     * @see DAMLClassBuilder#removeBaseClass
     */
    public void removeBaseClass(String className)
	throws ClassNotSuperClass {
	if (_curClass == null) return;
	
	Iterator dit = _curClass.prop_subClassOf().getAll(true);
	while (dit.hasNext()) {
	    DAMLCommon foo = (DAMLCommon)dit.next();
	    // Only the first superclass whose URI matches exactly is removed; the URI must be given in
	    // full, '#' included.
	    if (foo.getURI().equals(className)) {
		_curClass.prop_subClassOf().remove(foo);
		return;
	    }
	}
	throw new ClassNotSuperClass();
    }

    /**
     * 
     * @see DAMLClassBuilder#getBaseClasses 
     */
    public Vector getBaseClasses() 
	throws ValueNotSet {
	if (_curClass == null) 
	    throw new ValueNotSet();
	Vector res = new Vector();
	Iterator dit = _curClass.prop_subClassOf().getAll(true);
	while (dit.hasNext()) {
	    // Classes labelled as coginst range classes are skipped, so only real superclasses are
	    // reported and restrictions do not show up as base classes.
	    DAMLCommon foo = (DAMLCommon)dit.next();
	    //This is here to prevent the adding of coginst classes  to policy
	    if (foo.prop_label().hasValue("coginst_Class") || foo.prop_label().hasValue("coginst_Instance")) {
		continue;
	    }
	    res.addElement(foo.getURI());
	}
	return res;
    }


    /**
     * determine if the range of this property is derived
     * from a class or an instance.
     * @param propertyName the uri of the spcofic property
     * @see DAMLClassBuilder#isPropertyRangeBasedOnClass
     */
    public boolean isPropertyRangeBasedOnClass(String propertyName) 
	throws ValueNotSet {
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	if (res == null) {
	    throw new ValueNotSet();
	}
	// The label, not the shape of the restriction, decides the answer. A restriction that carries
	// only the complement label throws ValueNotSet.
	if (res.prop_label().hasValue("coginst_Class")) {
	    return true;
	} else if (res.prop_label().hasValue("coginst_Instance")) {
	    return false;
	} else {
	    throw new ValueNotSet();
	}
    }

    /**
     * used to set a class as the base class of the range of
     * the property. e.g.::
     * <DAMLProperty ID="CM_role">
     * <range>
     *   DAMLRestriction          <- this is referred to as a restriction
     *   <restrictedTo>
     *    <Role ID="CM_role_type" rdf:type=''daml:class''>
     *     <subClassOf resource="#CM_role_class"/>
     *   </restrictedTo>
     * </range>
     * </DAMLProperty>
     * As with all use of the ClassBuilder, this class must have not been
     * commited. In this example '_classNamespace' would be 'Role'. This
     * is the basic structure, but if 'CM_role_class' is complemented of has
     * no instance information associated with it, the the structure is
     * different.
     *
     *<daml::collecton ID="CM_role_has_complement" 
     * rdf:type="http://www.daml.org/2001/03/daml+oil#Restriction">
     * <daml::onProperty resource="#CM_role"/>
     * <daml::toClass>
     *   <daml:Class ID="CM_role_not_has"  rdf:type=''daml:class''>
     *    <complementOf resource="#CM_role_class"/>
     *   </daml:Class>
     * </daml::toClass>
     *  <subClassOf resource="#key_attr_role"/>
     *</daml::collecton>
     * 
     * @param propertyName the uri of the spcofic property
     * @param className the namespace of the class to be the range of the 
     * property
     * @see DAMLClassBuilder#setPropertyRangeClass
     */
    public void setPropertyRangeClass(String propertyName, String className) 
	throws ClassNameNotSet {
	if ((_currentClassModel == null) || (_curClass == null)) {
	    throw new ClassNameNotSet();
	}
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	DAMLClass toClass = null;
	if (res == null) {
	    // Restriction URIs are the class name plus "Restriction" plus the count of restrictions
	    // before this one, e.g. "#Role" with two existing restrictions gives "#RoleRestriction2".
	    // Entries are never removed from _restrictions, so each new name gets a distinct suffix.
	    res = _currentClassModel.createDAMLRestriction(_classNameSpace + "Restriction" + (_restrictions.size()));
	    _restrictions.put(propertyName,res);
	    DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
	    res.prop_onProperty().add(prop);
	    _curClass.prop_subClassOf().add(res);
	} else {
	    toClass = (DAMLClass)res.prop_toClass().getDAMLValue();
	    res.prop_toClass().remove(toClass);
	}
	// The old toClass is kept only when the restriction was a complement: it is then the
	// complement class, whose superclass makeRangeComplement needs to rebuild the complement after
	// the range changes.
	if ((toClass != null) && (res.prop_label().hasValue("coginst_ClassComplement"))) { 
		//this is back up for complement of functionality.
		_prevCompClass = toClass;
	}
	// All labels are cleared first so the restriction carries exactly one kind label; otherwise
	// both "coginst_Class" and a leftover "coginst_Instance" or "coginst_ClassComplement" could be
	// present, and the label checks elsewhere would disagree.
	removeLableInfo(res); // make sure nothling is currently set
	res.prop_label().addValue("coginst_Class");
	toClass = _currentClassModel.createDAMLClass(className);

	res.prop_toClass().add(toClass);
	// A non-null _prevCompClass means the range was a complement before this call, so the
	// complement is rebuilt around the new class; makeRangeComplement is called with a null parent
	// so it reuses the old complement's parent and then clears _prevCompClass.
	if (_prevCompClass != null) {
	    //need to regenerate the complement
	    try {
		makeRangeComplement(propertyName,null);
	    } catch (Exception eeek) {
		eeek.printStackTrace();
	    }
	}
    }
    
    /**
     * returns the namespace string of the currest property range.
     * will return the name of the class is the range is a class, or will 
     * return name the of the (current?) complement class if the range
     * is a complement of another class.
     *
     * @param propertyName the uri of the spcofic property
     * @see DAMLClassBuilder#getBasePropertyRangeClass
     */
    public String getBasePropertyRangeClass(String propertyName) 
	throws  ValueNotSet,RangeIsBasedOnInstances {
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	if (res == null) {
	    throw new ValueNotSet();
	}
	DAMLClass base = (DAMLClass)res.prop_toClass().getDAMLValue();
	if (base == null)
	    throw new ValueNotSet();
	else if (res.prop_label().hasValue("coginst_Instance")) 
	    throw new RangeIsBasedOnInstances();
	// For a complement range this returns the class being complemented, while
	// getCurrentPropertyRangeClass returns the complement class itself.
	if (res.prop_label().hasValue("coginst_ClassComplement")) 
	    base = (DAMLClass)base.prop_complementOf().getDAMLValue();
	return base.getURI();
    }

    /**
     * returns the namespace string of the currest property range.
     * will return the name of the class is the range is a class, or will 
     * return name the of the current complement class if the range
     * is a complement of another class.
     *
     * @param propertyName the uri of the spcofic property
     * @see DAMLClassBuilder#getBasePropertyRangeClass
     */
    public String getCurrentPropertyRangeClass(String propertyName) 
	throws  ValueNotSet {
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	if (res == null) {
	    throw new ValueNotSet();
	}
	DAMLClass base = (DAMLClass)res.prop_toClass().getDAMLValue();
	if (base == null)
	    throw new ValueNotSet();
	return base.getURI();
    }

    /**
     * Used to add instance to a property. Leaving out the class name will create
     * an anonymous class that all of the instance will be a member of. This 
     * class is used to specify the property's range. The implementation is as the
     * following:
     *
     * <daml:Property ID="remain_role">
     *  <daml:range>
     *   <daml:Class>
     *    <daml:oneOf>
     *     <collection>
     *      <daml:first xs:resource="#CM_no_remain_role"></daml:first>
     *      <daml:rest>
     *       <collection>
     *        <daml:first xs:resource="#CM_remain_role"/>
     *        <daml:rest xs:resource="http://www.daml.org/2001/03/daml+oil#nil"</daml:rest>
     *       </collection 
     *      </daml:rest>
     *     </collection>
     *    <oneOf>
     *   </dam:Class>
     *  </dam:range>
     * </dam:Property>
     * These exist in this form because DAML uses rdf lists.
     * 
     * @param propertyName the uri of the spcofic property
     * @param instance the uri of the instance to add
     * @see DAMLClassBuilder#addPropertyRangeInstance
     */
    public void addPropertyRangeInstance(String propertyName,String instance) 
      throws ClassNameNotSet,RangeIsBasedOnAClass {
        DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName); 
	DAMLClass instBase = null;
	DAMLList list = null;
	if (_curClass == null) {
	    throw new ClassNameNotSet();
	}
	if (res != null) {	    
	    if (res.prop_label().hasValue("coginst_Class")) 
		throw new RangeIsBasedOnAClass();
	    DAMLClass rangeClass = (DAMLClass)res.prop_toClass().getDAMLValue();
	    // In a complemented instance range, toClass is the complement class, so the oneOf list
	    // sits on the class it complements.
	    if (res.prop_label().hasValue("coginst_ClassComplement")) 
		rangeClass = (DAMLClass)rangeClass.prop_complementOf().getDAMLValue();
		
	    // An existing restriction reached here carries the instance label or the complement label;
	    // it takes the list from the range class's oneOf.
	    list = (DAMLList)rangeClass.prop_oneOf().getDAMLValue();
	} else {
	    //create restriction, a list , and a intersection class
	    res = _currentClassModel.createDAMLRestriction(_classNameSpace + "Restriction" + (_restrictions.size())); 
 	    res.prop_label().addValue("coginst_Instance");
	    _restrictions.put(propertyName,res); 
	    _curClass.prop_subClassOf().add(res);
	    // The size is read after the put, so the range class and list share a suffix one higher
	    // than their restriction: "#RoleRestriction0" pairs with "#RoleInstances1" and
	    // "#RoleList1".
	    DAMLClass rangeClass = _currentClassModel.createDAMLClass(_classNameSpace + "Instances" + (_restrictions.size()));
	    list = _currentClassModel.createDAMLList(_classNameSpace + "List" + (_restrictions.size()));
	    DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
	    rangeClass.prop_oneOf().add(list);
	    res.prop_onProperty().add(prop);
	    res.prop_toClass().add(rangeClass); 
	}
	// A bare name becomes a fragment reference, e.g. "CM_remain_role" becomes "#CM_remain_role",
	// matching how setClassName treats class names.
	if (instance.indexOf('#') < 0) {
	    instance = "#" +instance;
	}

	// Every instance is typed by _instBaseClass, the daml Thing class made in setClassName, so
	// setClassName must run first.
	DAMLInstance newdf = _currentClassModel.createDAMLInstance(_instBaseClass,instance);
	list.add(newdf);
	return;
      }

    /**
     * Used to remove instance from a property. The only only two scenarios
     * that I think are useful are one, the class is complement of a class, or
     * two, the class is based on  single anonymous class, not on a full blown
     * properties
     * will be removed from theclass that the property is the subject of
     * There need not be a class
     * 
     * @param propertyName the uri of the spcofic property
     * @param instance the uri of the instance to remove
     * @see DAMLClassBuilder#removePropertyRangeInstance
     */
    public void removePropertyRangeInstance(String propertyName,String instance) 
	throws RangeIsBasedOnAClass,InstanceNotInThisRange {
        DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName); 
	DAMLClass instBase = null;
	DAMLList list = null;
	if (_curClass == null)
	    return;
	if (res == null) {
	    return;
	}
	if (res.prop_label().hasValue("coginst_Class")) 
	    throw new RangeIsBasedOnAClass();
	DAMLClass rangeClass = (DAMLClass)res.prop_toClass().getDAMLValue();
	if (res.prop_label().hasValue("coginst_ClassComplement")) 
	    rangeClass = (DAMLClass)rangeClass.prop_complementOf().getDAMLValue();
	
	list = (DAMLList)rangeClass.prop_oneOf().getDAMLValue();
	if (instance.indexOf('#') < 0) {
	    instance = "#" +instance;
	}
	boolean foo = removeFromList(list,instance);
	if (!foo) {
	    throw new InstanceNotInThisRange();
	}
	return;
      }

    /**
     * Used to get instance from a property. This method will only
     * return list if the class is complement of a class, or	    
     * is based on a single anonymous class, not one of the range intersect
     * properties
     * will be removed from theclass that the property is the subject of
     * There need not be a class
     * 
     * @param propertyName the uri of the spcofic property
     * @see DAMLClassBuilder#getPropertyRangeInstance
     */
    public String[] getPropertyRangeInstance(String propertyName) 
	throws ValueNotSet,RangeIsBasedOnAClass {
        DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName); 
	DAMLClass instBase = null;
	DAMLList list = null;
	if (_curClass == null)
	    throw  new ValueNotSet();
	if (res == null) {
	    throw  new ValueNotSet();
	}
	if (res.prop_label().hasValue("coginst_Class")) 
	    throw new RangeIsBasedOnAClass();
	DAMLClass rangeClass = (DAMLClass)res.prop_toClass().getDAMLValue();
	if (res.prop_label().hasValue("coginst_ClassComplement")) 
	    rangeClass = (DAMLClass)rangeClass.prop_complementOf().getDAMLValue();
	list = (DAMLList)rangeClass.prop_oneOf().getDAMLValue();
	// An empty list gives null, not an empty array, so callers must check for null before reading
	// the length.
	if (list.getCount() == 0) 
	    return null;
	Iterator it = list.getAll();
	// The array is sized from getCount before the loop, which assumes getAll yields exactly
	// getCount members.
	String foo[] = new String[list.getCount()];
	int i = 0;
	while(it.hasNext()) {
	    DAMLCommon tester = (DAMLCommon)it.next();
	    foo[i++] = tester.getURI(); 
	}
	return foo; 
    }
  
    /**
     * used to add a simple restriction to a property, 
     * for example:
     * <p>&lt;hasTitle&gt;
	&lt;Restriction&gt;
	    &lt;subClassOf &gt; #hasNamePoly &lt;/subClassOf&gt;
	    &lt;onProperty &gt; #hasTitle&lt;/onProperty&gt;
	    &lt;hasValue &gt; #Mr. &lt;/hasValue&gt;
	&lt;/Restriction&gt;
     * &lt/hasTitle>
     *
     * @param propertyName the name of the property to add the restriction to.
     * @param value the instance that this property is restricted to.
     * @see DAMLClassBuilder#addRequiredValueOnProperty
     */
    public void addRequiredValueOnProperty(String propertyName, String value)
	   throws ClassNameNotSet {
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	DAMLClass base = null;
	if (_curClass == null)
	    throw new ClassNameNotSet();
	if (res == null) {
	    res = _currentClassModel.createDAMLRestriction(_classNameSpace + "Restriction" + (_restrictions.size()));
	    // A required value marks the restriction as class-based, so a later
	    // addPropertyRangeInstance on the same property throws RangeIsBasedOnAClass.
	    res.prop_label().addValue("coginst_Class");
	    _restrictions.put(propertyName,res);
	    _curClass.prop_subClassOf().add(res);
	    DAMLObjectProperty prop = _currentClassModel.createDAMLObjectProperty(propertyName);
	    res.prop_onProperty().add(prop);
	}
	// A bare value becomes "#value". The URI stored on the new instance carries the '#' prefix,
	// which removeRequiredValueOnProperty compares against.
	if (value.indexOf('#') < 0) {
	    value = "#" + value;
	}
        DAMLInstance newdf = _currentClassModel.createDAMLInstance(_instBaseClass,value);
	res.prop_hasValue().add(newdf);
    }

    /**
     * remove a value/restriction to the default state. it is not posible
     * to consider the negation of a value, so this value must have been set 
     * previously to projected values.
     * @param propertyName the name of the property to return to default state.
     * @see DAMLClassBuilder#removeRequiredValueOnProperty
     */
    public void removeRequiredValueOnProperty(String propertyName,String value) 
	throws ClassNameNotSet,ValueNotSet {
	if (_curClass == null)
	    throw new ClassNameNotSet();
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	if (res == null) {
	    throw new ValueNotSet();
	}
	Iterator dit = res.prop_hasValue().getAll(true);
	while (dit.hasNext()) {
	    DAMLCommon foo = (DAMLCommon)dit.next();
	    // The comparison is exact, so the value must be given as stored, '#' prefix included.
	    if (foo.getURI().equals(value)) {
		res.prop_hasValue().remove(foo);
		return;
	    }
	}
	throw new ValueNotSet();

    }

    /**
     * creates a comlement of an exsiting property range resteriction
     * @param propertyName the uri of the spcofic property
     * @param parentClassName, uri of the newly created comlement class's parnet class
     * @see DAMLClassBuilder#makeRangeComplement
     */
    public void makeRangeComplement(String propertyName, String parentClassName) 
	throws AlreadyComplement {
        DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName); 
	DAMLClass instBase = null;
	DAMLList list = null;
	DAMLClass damlc = null;
	if (_curClass == null)
	    return;
	if (res == null) {
	    return;
	}
	// A restriction can be complemented only once; complementing again would wrap the complement
	// class itself.
	if (res.prop_label().hasValue("coginst_ClassComplement")) {
	    throw new AlreadyComplement();
	}
	DAMLClass origClass = (DAMLClass)res.prop_toClass().getDAMLValue();
	// The complement class name is the original's namespace plus "Not" plus its local name, e.g.
	// "#CM_role_class" becomes "#NotCM_role_class".
	damlc = _currentClassModel.createDAMLClass(origClass.getNameSpace() + "Not" + origClass.getLocalName());
	damlc.prop_complementOf().add(origClass);
	// The restriction's toClass is swapped for the complement class, and the original is reachable
	// only through complementOf; readers that want the base class follow that link when the
	// complement label is set.
	res.prop_toClass().remove(origClass);
	res.prop_toClass().add(damlc);
	DAMLClass newparent = null;
	// without a parent name, reuse the parent of the previous complement class
	if (parentClassName == null) {
	    // With no parent name given, the new complement takes the superclass of the complement
	    // class saved in _prevCompClass, so _prevCompClass must be set when parentClassName is
	    // null. It is cleared here so a later call does not reuse it.
	    newparent = (DAMLClass)_prevCompClass.prop_subClassOf().getDAMLValue();
	    _prevCompClass = null;
	} else {
	    newparent = _currentClassModel.createDAMLClass(parentClassName);
	}
	damlc.prop_subClassOf().add(newparent);
	// The label is added last, so the checks above see the state from before this call.
	res.prop_label().addValue("coginst_ClassComplement");
    }

    public void copyPropertyRangeFromOtherPolicy(DAMLClassBuilder copyFrom, String prop_name) {
	try {
	    // An instance range is copied member by member; a class range is copied through its base
	    // class, which is the complemented class when the source is a complement. The complement
	    // is applied last, so it wraps whatever range was just built.
	    if (!copyFrom.isPropertyRangeBasedOnClass(prop_name)) {
		String[] prev = copyFrom.getPropertyRangeInstance(prop_name);
		for (int i = 0; i < prev.length; i++) {
		    addPropertyRangeInstance(prop_name,prev[i]);
		}
	    } else {
		setPropertyRangeClass(prop_name,copyFrom.getBasePropertyRangeClass(prop_name));
	    }
	    if (copyFrom.isRangeComplement(prop_name)) {
		// The parent is read from the source builder, so the source's parent class is carried over.
		// Any failure in the copy is printed and stops the copy partway, leaving this builder
		// partly changed.
		makeRangeComplement(prop_name,copyFrom.getRangeComplementParentClass(prop_name));
	    }
	} catch (Exception eeek) {
	    eeek.printStackTrace();
	}
    }

    public String getRangeComplementParentClass(String propertyName) 
	throws ValueNotSet {
	if (!isRangeComplement(propertyName))
	    throw new ValueNotSet();
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	if (res == null) {
	    throw new ValueNotSet();
	}
	DAMLClass base = (DAMLClass)res.prop_toClass().getDAMLValue();
	if (base == null)
	    throw new ValueNotSet();
	// A complement class gets exactly one superclass, added in makeRangeComplement, and that class
	// is returned here.
	base = (DAMLClass)base.prop_subClassOf().getDAMLValue();
	return base.getURI();
    }

    /**
     * returns true is the range for this property is based on a complement
     * restriction.
     * @param propertyName the uri of the spcofic property
     * @see DAMLClassBuilder#isRangeComplement
     */
    public boolean isRangeComplement(String propertyName) {
	DAMLRestriction res = (DAMLRestriction)_restrictions.get(propertyName);
	if (res == null) {
	    return false;
	}
	if (res.prop_label().hasValue("coginst_ClassComplement")) {
	    return true;
	} else return false;
    }

    /** DEbugger operation to output the current class represented in
     * xml format to the screen.
     */
    public void showClass() {
	if (_currentClassModel == null) return;
	try {
	    // The output uses Jena's abbreviated RDF/XML syntax; the writer is never closed, so
	    // System.out stays open.
	    _currentClassModel.write(new OutputStreamWriter(System.out),"RDF/XML-ABBREV");
	} catch (Exception eeek) {
	    System.out.println("\n unable to show class " + eeek);
	    eeek.printStackTrace();
	}
    }

 private final boolean removeFromList(DAMLList list, String bozo) {
	boolean res = false;
	Vector hold = new Vector();
	if (list == null) return res;
	Iterator it = list.getAll();
	while (it.hasNext()) {
	    DAMLCommon comp = (DAMLCommon)it.next();
	    // Every member with a matching URI is dropped, not just the first, and the result is true
	    // if any matched.
	    if (!comp.getURI().equals(bozo)) {
		hold.addElement(comp);
	    } else res = true;
	}
	// When every member matched, the list node's properties are removed outright rather than
	// rebuilt.
	if (hold.isEmpty()) {//have to remove list
	    try {
		list.removeProperties();
		return true;
	    } catch (Exception eeek) {
		eeek.printStackTrace();
	    }
	}
	// The list is rebuilt in place: the first kept member goes into the head node, the rest is
	// reset to nil, and the others are appended in their original order.
	list.setFirst((DAMLCommon)hold.elementAt(0));
	list.setRestNil();
	for (int i = 1; i < hold.size(); i++) {
	    list.add((DAMLCommon)hold.elementAt(i));
	}
	return res;
    }

    private final void removeLableInfo(DAMLCommon common) {
	Iterator it = common.prop_label().getAll(true);
	while (it.hasNext()) {
	    // Each label is removed by its string form, which removeValue has to match.
	    String info = ((RDFNode)it.next()).toString();
	    common.prop_label().removeValue(info);
	}
    }
}
