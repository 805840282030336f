/*
 * Builds and reads back one policy held in a DAML model. setPolicyIDAndModalityType creates a
 * class for the modality and a single instance for the policy, and tags both with fixed labels.
 * The setters then attach datatype properties (name, description, priority, site of enforcement)
 * to that instance, and getPolicy adds an update time stamp before it returns the model.
 * readPolicyFromModel works the other way: it finds the labelled class and its instance, then
 * recovers the property handles from the instance's statements so the getters work on a loaded
 * model. The controls and trigger actions are kept as separate class builders. Most accessors
 * dereference the policy instance, so it must exist first; only setPriority and
 * setHasSiteOfEnforcement check for it explicitly.
 */
package kaos.policy.util;

import com.hp.hpl.jena.daml.DAMLClass;
import com.hp.hpl.jena.daml.DAMLCommon;
import com.hp.hpl.jena.daml.DAMLDatatypeProperty;
import com.hp.hpl.jena.daml.DAMLInstance;
import com.hp.hpl.mesa.rdf.jena.model.Property;
import com.hp.hpl.mesa.rdf.jena.model.RDFNode;
import com.hp.hpl.mesa.rdf.jena.model.Statement;
import com.hp.hpl.mesa.rdf.jena.model.StmtIterator;

import java.io.OutputStreamWriter;
import java.util.Iterator;

import kaos.core.util.Logger;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableDAMLModelImpl;
import kaos.ontology.util.ValueNotSet;

public class  NewDAMLPolicyBuilderImpl {


    /**
     * The model that receives every class, instance and property this builder creates; it is
     * replaced by resetPolicyBuilding and by readPolicyFromModel.
     */
    private SerializableDAMLModelImpl _currentPolicy;
    private String _policyID, _modalityType;
    /**
     * Stays null until setPolicyIDAndModalityType or readPolicy assigns it, and every getter and
     * setter except the action ones dereferences it.
     */
    private DAMLInstance _policyInstance;

    private KAoSClassBuilderImpl _controls;
    private KAoSClassBuilderImpl _trigger;


    /**
     * Property handles are created on the first set or picked up from a loaded instance; a null
     * handle is what the getters report as ValueNotSet.
     */
    private DAMLDatatypeProperty _hasPriority, _hasTimeStamp, _hasName, _hasDesc, _hasSiteOfEnf;

    public NewDAMLPolicyBuilderImpl(){
        _currentPolicy = new SerializableDAMLModelImpl();
        _hasPriority = null;
        _hasTimeStamp = null;
        _hasName = null;
        _hasDesc = null;
        _hasSiteOfEnf = null;
        _controls = null;
        _trigger = null;
    }

    /**
     * Returns the builder to the state of a fresh one, with a new empty model and a null modality
     * type, so the guard in setPolicyIDAndModalityType accepts a new policy again.
     */
    public void resetPolicyBuilding() {
        _currentPolicy = new SerializableDAMLModelImpl();
        _policyID = null;
        _modalityType = null;
        _policyInstance = null;
        _hasPriority = null;
        _hasTimeStamp = null;
        _hasName = null;
        _hasDesc = null;
        _hasSiteOfEnf = null;
        _controls = null;
        _trigger = null;
    }


    public SerializableDAMLModelImpl getPolicy() throws PolicyBuildingNotCompleted {

        // An existing handle means a value was stored before, so setPropertyValue is called with
        // null before the new value is added; otherwise the handle is created, which happens on
        // the first call.
        if (_hasTimeStamp != null)
            _policyInstance.setPropertyValue(_hasTimeStamp, null);
        else
            _hasTimeStamp = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasUpdateTimeStamp");

        // Milliseconds since the epoch, stored as a decimal string, so a clock reading of 1000 ms
        // becomes "1000"; getUpdateTimeStamp parses it back with new Long.
        Long time = new Long(System.currentTimeMillis());
        try {
        // If adding the value fails, the error is logged and null is returned instead of the
        // model.
        _policyInstance.addProperty(_hasTimeStamp, time.toString()); }
        catch (Exception e) {printDebugString("Exception " + e, 4); e.printStackTrace(); return null;}

        return _currentPolicy;
    }

    public String getPolicyAsText(){
        return null;
    }

    /**
     * Throws ValueNotSet until getPolicy has run or a loaded instance carried the time stamp
     * property; otherwise it parses the stored literal back into a Long.
     */
    public Long getUpdateTimeStamp() throws ValueNotSet {

        String ret = null;
        if (_hasTimeStamp != null) {
            RDFNode rn = _policyInstance.getPropertyValue(_hasTimeStamp);
            ret = rn.toString();
            return new Long(ret);
        }
        else throw new ValueNotSet();
    }

    //Creates the policy instance of the given modality class; does nothing
    //if a modality type has already been set.
    public void setPolicyIDAndModalityType(String policyID, String modalityType)
        throws SpecifiedModalityTypeNotExists {
        // The modality type, not the ID, marks that a policy exists, so a later call with
        // different arguments is ignored until resetPolicyBuilding clears it.
        if (_modalityType !=null) {printDebugString("policy already exists...", 4); return;}
        //if first time building policy then create the modalityType in the
        //current model
        DAMLClass policyClass = _currentPolicy.createDAMLClass(modalityType);
        _policyID = policyID; _modalityType = modalityType;
        _policyInstance = _currentPolicy.createDAMLInstance(policyClass,policyID);
        // readPolicy searches for these fixed label values to find the policy class and its
        // instance in a loaded model; without them, reading the policy back finds nothing.
        policyClass.prop_label().addValue("coginst_PolicyClassName");
        _policyInstance.prop_label().addValue("coginst_PolicyInstanceName");
    }

    public String getPolicyID() throws ValueNotSet {
        if (_policyID == null) throw new ValueNotSet();
        return _policyID;
    }

    public String getModalityType() throws ValueNotSet {
        if (_modalityType == null) throw new ValueNotSet();
        else return _modalityType;
    }

    /**
     * The handle check must run before the instance is touched, because on the first call
     * setPropertyValue is skipped and the property is created instead.
     */
    public void setPolicyName(String pName) {
        if (_hasName != null)
            _policyInstance.setPropertyValue(_hasName, null);
        else
            _hasName = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasName");


        try {
        _policyInstance.addProperty(_hasName, pName);
        }
        catch (Exception e) {printDebugString("Exception " + e, 4); e.printStackTrace();}
    }

    public String getPolicyName() throws ValueNotSet {
        if (_hasName != null) {
            RDFNode rn = _policyInstance.getPropertyValue(_hasName);
            return rn.toString();
        }
        else throw new ValueNotSet();
    }

    public void setPolicyDesc(String desc) {
        if (_hasDesc != null)
            _policyInstance.setPropertyValue(_hasDesc, null);
        else
            _hasDesc = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasDescription");


        try {
            _policyInstance.addProperty(_hasDesc, desc);
        }
        catch (Exception e) {printDebugString("Exception " + e, 4); e.printStackTrace();}
    }

    public String getPolicyDesc() throws ValueNotSet {
        if (_hasDesc != null) {
            RDFNode rn = _policyInstance.getPropertyValue(_hasDesc);
            return rn.toString();
        }
        else throw new ValueNotSet();
    }

    /**
     * Gets every label value of the given object, including inferred ones, and removes each one by
     * its string form.
     */
    private void removeLableInfo(DAMLCommon dc) {
        RDFNode rn;
        String st;
        Iterator it2 = dc.prop_label().getAll(true);
        while (it2.hasNext()) {
            rn = (RDFNode) it2.next();
            st = rn.toString();
            dc.prop_label().removeValue(st);
        }

    }

    /**
     * The instance check comes first, then the range check: -1 throws PriorityNotValid, while 0
     * and higher are accepted.
     */
    public void setPriority(int priority) throws PriorityNotValid, PolicyNameNotSet {
        if (_policyInstance == null) throw new PolicyNameNotSet();
        if (priority < 0) throw new PriorityNotValid();


        if (_hasPriority != null)
            _policyInstance.setPropertyValue(_hasPriority, null);
        else
            _hasPriority = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasPriority");

        try {
            // The priority is stored as its decimal string, so 5 becomes "5", and getPriority
            // converts it back.
            _policyInstance.addProperty(_hasPriority, new Integer(priority).toString()); }
        catch (Exception e) {printDebugString("Exception " + e, 4); e.printStackTrace();}

    }

    public int getPriority() throws ValueNotSet {
        String ret = null;
        if (_hasPriority != null) {
            RDFNode rn = _policyInstance.getPropertyValue(_hasPriority);
            ret = rn.toString();
            // new Integer throws NumberFormatException if the stored literal is not a decimal
            // integer, for example a value loaded from a model.
            return new Integer(ret).intValue();
        }
        else throw new ValueNotSet();
    }

    public void setHasSiteOfEnforcement(String _siteName)
        throws PolicyNameNotSet, SiteOfEnforcementTypeNotExists {
        if (_policyInstance == null) throw new PolicyNameNotSet();

        // Uses the same replace-or-create pattern as the other setters. The site name is stored
        // exactly as given.
        if (_hasSiteOfEnf != null)
            _policyInstance.setPropertyValue(_hasSiteOfEnf, null);
        else
            _hasSiteOfEnf = _currentPolicy.createDAMLDatatypeProperty("http://ontology.coginst.uwf.edu/Policy.daml#hasSiteOfEnforcement");
        try {
        _policyInstance.addProperty(_hasSiteOfEnf, _siteName); }
        catch (Exception e) {printDebugString("Exception " + e, 4); e.printStackTrace();}

    }

    public String getHasSiteOfEnforcement() throws ValueNotSet {
        String ret = null;
        if (_hasSiteOfEnf !=null) {
            RDFNode rn = _policyInstance.getPropertyValue(_hasSiteOfEnf);
            ret = rn.toString();
            return ret;
        }
        else throw new ValueNotSet();
    }

    /**
     * The message is appended right after the class name with no separator, and the level is
     * passed to the logger unchanged.
     */
    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** "+ this.getClass().getName() + msg, loggerDisplayLevel);
    }


    /**
     * Field initializers run before the constructor body, so the logger is ready for any method.
     */
    private Logger _logger = Logger.getLogger(this);

    //////////////////// add actions ///////////////////////////////////

    public void setControlsAction(String name)  {      
        // Each call replaces any earlier controls builder with a new one for the given name.
        _controls = new KAoSClassBuilderImpl(name); 
    }

    public KAoSClassBuilderImpl getControlsAction() {
        return _controls; 
    }

    public void setTriggerAction(String name)  {
        _trigger=new KAoSClassBuilderImpl(name);
    }

    public KAoSClassBuilderImpl getTriggerAction() {
        return _trigger;
    }

    ///////////////////////////////////////////////////////////////////

    public void showPolicy() {
        //show all information about the policy
        try {
            printDebugString("\n\n \n\n ### the current policy ", 2);
            // Writes the whole model to standard output in abbreviated RDF/XML, before the action
            // classes are shown.
            _currentPolicy.write(new OutputStreamWriter(System.out), "RDF/XML-ABBREV");
            if (_controls != null)   {
                printDebugString("\n\n \n\n ### the 'controls' action :", 2);
                _controls.showClass();
            }

            if (_trigger != null) {
                printDebugString("\n\n \n\n ### the 'trigger' action :", 2);
                _trigger.showClass();
            }
        }
        catch (Exception e) {
            printDebugString ("\n unable to show policy " + e, 4); e.printStackTrace();
        }
    }

    /**
     * readPolicy must run first because it sets _policyInstance, which readPolicyInstance needs.
     * Handles for properties the loaded instance lacks keep their earlier values.
     */
    public void readPolicyFromModel(SerializableDAMLModelImpl dm) {
        _currentPolicy = dm;
        readPolicy();
        readPolicyInstance();
    }

    private void readPolicy() {

        if (_currentPolicy == null) return;
        DAMLClass cls;
        Iterator it2;

        Iterator it = _currentPolicy.listDAMLClasses();
        while (it.hasNext()) {
            cls = (DAMLClass) it.next();
            // The first instance of each labelled class is taken. If several classes carry the
            // label, the last one listed wins, and a labelled class with no instances makes next
            // throw NoSuchElementException.
            if (cls.prop_label().hasValue("coginst_PolicyClassName")) {
                _modalityType = cls.getURI();
                it2 = cls.getInstances();
                _policyInstance = (DAMLInstance) it2.next();
                _policyID = _policyInstance.getURI();

                printDebugString("****  read modality and policy id " + _modalityType +
                                 " " + _policyID, 4);
            }
        }

    }

    private void readPolicyInstance() {

        if (_policyInstance == null) return;

        try {
            StmtIterator sti = _policyInstance.listProperties();

            while (sti.hasNext()) {
                Statement s = sti.next();
                Property p = s.getPredicate();
                // Each predicate is matched by full URI against the five URIs the setters use and
                // cast to a datatype property, so later sets reuse the handle instead of creating
                // a second property.
                if (p.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasName"))
                    _hasName = (DAMLDatatypeProperty) p;
                else  if (p.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasDescription"))
                    _hasDesc = (DAMLDatatypeProperty) p;
                else  if (p.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasPriority"))
                    _hasPriority = (DAMLDatatypeProperty) p;
                else if (p.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasSiteOfEnforcement"))
                    _hasSiteOfEnf = (DAMLDatatypeProperty) p;
                else if (p.getURI().equals("http://ontology.coginst.uwf.edu/Policy.daml#hasUpdateTimeStamp"))
                    _hasTimeStamp = (DAMLDatatypeProperty) p;
            }
        }
        catch (Exception e) {printDebugString ("\n unable to read instance properties from model", 4);
        // Any failure while listing is logged, and the handles matched before it stay assigned.
        e.printStackTrace();}

    }

    public void readControlActionFromModel(SerializableDAMLModelImpl dm, String classURI) {
        // Loads the controls action from the given model and class URI; that model need not be
        // _currentPolicy.
        _controls = new KAoSClassBuilderImpl(dm, classURI);
    }

    public void readTriggerActionFromModel(SerializableDAMLModelImpl dm, String classURI) {
        _trigger = new KAoSClassBuilderImpl(dm, classURI); 
    }

}
