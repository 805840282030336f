/*
 * Holds a saved wizard-based policy template: its name, description, priority, creator, group and
 * a state vector that maps each window id to a map from element id to element state. The model
 * constructor reads these values from an ontology instance description, and
 * getDefinedPolicyWizardTemplateOntModel writes them back as a template individual linked to
 * window and element individuals whose URIs carry a "uid<instanceId>uidend" marker. All policy
 * work goes through a transient HypertextPolicyTemplate, so initialize must run before
 * createPolicy, getResult, getDisplayComponent or editPolicy.
 */
package kaos.kpat.policyTemplates;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModelSpec;

import java.awt.Component;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.KAoSSystemConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;

public class DefinedPolicyWizardTemplate extends PolicyTemplate implements Serializable, Cloneable {

    public String _templateDescr;
    public String _templateName;
    public int _templatePriority;
    /**
     * Window id mapped to (element id mapped to that element's state string); this is what
     * createPolicy hands to the wizard as its starting state.
     */
    public Map<String, Map<String, String>> _stateVector;
    public String _templateCreator;
    /**
     * Transient, so a deserialized copy has no delegate until initialize is called; a clone made
     * by clone() shares the source's delegate.
     */
    private transient HypertextPolicyTemplate _template;
    private String _templateGroup;

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields stay
     * compatible.
     */
    static final long serialVersionUID = 1154537641565491005L;
    
    private static Logger _logger = Logger.getLogger(DefinedPolicyWizardTemplate.class);

    public DefinedPolicyWizardTemplate() {
    }

    /**
     * Stores the caller's map itself rather than a copy, so later changes to that map show through
     * in this template.
     */
    public DefinedPolicyWizardTemplate(String templateName, Map<String, Map<String, String>> stateVector, String templateDescr, int templatePriority, String templateCreator) {
	_templateDescr = templateDescr;
	_templateName = templateName;
	_templatePriority = templatePriority;
	_stateVector = stateVector;
	_templateCreator = templateCreator;
    }

    /**
     * If building the description throws URISyntaxException, the trace is printed and the
     * constructor returns early, leaving every field at its default: null strings, priority 0, a
     * null state vector and the generated superclass id.
     */
    public DefinedPolicyWizardTemplate(SerializableOntModelImpl model) {
	OntInstanceDescription definedPolicyTemplate = null;

	try {
	    definedPolicyTemplate = new OntInstanceDescriptionImpl(model, true);
	} catch (URISyntaxException e) {

	    e.printStackTrace();
	}
	if (definedPolicyTemplate == null) {
	    return;
	}
	_instanceId = definedPolicyTemplate.getName();
	// Keeps only the bare id, e.g. "urn:KAoSPolicyTemplate#template-abc" becomes "abc"; replaceAll
	// removes every occurrence of the prefix.
	if (_instanceId.startsWith("urn:KAoSPolicyTemplate#template-")) {
	    _instanceId = _instanceId.replaceAll("urn:KAoSPolicyTemplate#template-", "");
	}
	for (OntPropertyDescription prop : definedPolicyTemplate.getProperties()) {
	    String name = prop.getName();

	    if (name.equals("http://www.w3.org/2000/01/rdf-schema#label")) {
		// Drops everything from the first '@' onward, e.g. "Block mail@EN" becomes "Block mail",
		// so a name that itself contains '@' is cut at that point.
		_templateName = prop.getFirstValue().replaceFirst("@.+", "");
	    } else if (name.equals(KAoSSystemConcepts.hasPolicyTemplatePriority())) {
		// A non-numeric priority value throws NumberFormatException, which is not caught, so the
		// whole constructor fails.
		_templatePriority = new Integer(prop.getFirstValue()).intValue();
	    }

	    else if (name.equals("http://www.w3.org/2000/01/rdf-schema#comment")) {
		_templateDescr = prop.getFirstValue().replaceFirst("@.+", "");
	    } else if (name.equals(KAoSSystemConcepts.hasTemplateWindow())) {
		// A fresh map is built for each window property; windows whose description is missing or
		// is not an OntInstanceDescriptionImpl are logged at level 2 and left out.
		_stateVector = new Hashtable<String, Map<String, String>>();
		for (Iterator<?> i = prop.getValues().iterator(); i.hasNext();) {
		    String windowId = (String) i.next();
		    Object windowDef = prop.getValueDescForValue(windowId);
		    if (windowDef == null) {
			if (_logger.isEnabledFor(2))
			    printDebugString(".DefinedPolicyWizardTemplate: missing definition for window in snapshot - " + windowId, 2);
		    } else if (!(windowDef instanceof OntInstanceDescriptionImpl)) {
			if (_logger.isEnabledFor(2))
			    printDebugString(".DefinedPolicyWizardTemplate: definition for window in snapshot is not OntInstanceDescription - " + windowId, 2);
		    } else {
			OntInstanceDescriptionImpl window_desc = (OntInstanceDescriptionImpl) windowDef;
			windowDef = prop.getValueDescForValue(windowId);
			Map<String, String> wInd = new Hashtable<String, String>();
			OntPropertyDescription windowElements = window_desc.getProperty(KAoSSystemConcepts.hasTemplateWindowElement());

			if (windowElements != null) {
			    for (Iterator<?> i2 = windowElements.getValues().iterator(); i2.hasNext();) {
				String eleId = (String) i2.next();
				Object eleDef = windowElements.getValueDescForValue(eleId);
				if (eleDef == null) {
				    if (_logger.isEnabledFor(2))
					printDebugString(".DefinedPolicyWizardTemplate: missing definition for window elementin snapshot - " + eleId, 2);

				} else if (!(eleDef instanceof OntInstanceDescriptionImpl)) {
				    if (_logger.isEnabledFor(2))
					printDebugString(".DefinedPolicyWizardTemplate: definition for window element in snapshot is not OntInstanceDescription- " + eleId, 2);

				} else {
				    OntInstanceDescriptionImpl element_desc = (OntInstanceDescriptionImpl) eleDef;
				    OntPropertyDescription elementState = element_desc.getProperty(KAoSSystemConcepts
						    .hasTemplateWindowElementState());
				    // An element without a state value is logged and left out of the window's map;
				    // when it has several values, only the first is kept.
				    if (elementState == null) {
					if (_logger.isEnabledFor(2))
					    printDebugString(".DefinedPolicyWizardTemplate: current template window element is missing its state - " + eleId
							    + " in " + windowId, 2);
				    } else {
					// An id that still has the bare prefix is cut to start at '#', e.g.
					// "urn:KAoSPolicyTemplate#template-name" becomes "#template-name".
					if (eleId.startsWith("urn:KAoSPolicyTemplate#template-")) {
					    eleId = eleId.substring(eleId.indexOf('#'));
					}
					// Removes the marker added on write, e.g.
					// "urn:KAoSPolicyTemplate#uid42uidendtemplate-name" becomes
					// "urn:KAoSPolicyTemplate#template-name"; the regex is greedy, so it spans
					// from the first "uid" to the last "uidend".
					wInd.put(eleId.replaceFirst("uid.+uidend", ""), elementState.getFirstValue());
				    }
				}
			    }
			}
			if (windowId.startsWith("urn:KAoSPolicyTemplate#template-")) {
			    windowId = windowId.substring(windowId.indexOf('#'));
			}

			// Window ids are normalized the same way as element ids before being used as
			// state-vector keys.
			windowId = windowId.replaceFirst("uid.+uidend", "");
			_stateVector.put(windowId, wInd);
		    }
		}

	    } else if (name.equals(KAoSSystemConcepts.hasTemplateCreator())) {
		_templateCreator = prop.getFirstValue();
	    } else if (name.equals(KAoSSystemConcepts.hasTemplateCategory())) {
		_templateGroup = prop.getFirstValue();
	    }
	}
    }

    /**
     * Builds a new standalone model on every call, so nothing written here touches any shared
     * ontology.
     */
    public SerializableOntModelImpl getDefinedPolicyWizardTemplateOntModel() {
	SerializableOntModelImpl model;
	OntDocumentManager dm = new OntDocumentManager();
	// With import processing off, the document manager does not fetch imported ontologies while
	// the model is built.
	dm.setProcessImports(false);
	OntModelSpec ontModelSpec = new OntModelSpec(null, dm, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
	model = new SerializableOntModelImpl(ontModelSpec, null);
	String newID = this._instanceId;
	// An id that NamespaceValidator.validateURI alters is treated as not yet a URI and gets the
	// template prefix, e.g. "abc" becomes "urn:KAoSPolicyTemplate#template-abc".
	if (!newID.equals(NamespaceValidator.validateURI(newID))) {
	    newID = "urn:KAoSPolicyTemplate#template-" + newID;
	}
	OntClass definedPolicyTemplateClass = model.createClass(KAoSSystemConcepts.PolicyGUITemplate());
	OntClass definedPolicyTemplateWindowClass = model.createClass(KAoSSystemConcepts.PolicyGUITemplateWindow());
	OntClass definedPolicyTemplateWindowElementClass = model.createClass(KAoSSystemConcepts.PolicyGUITemplateWindowElement());
	ObjectProperty hasPolicyGUITemplateWindow = model.createObjectProperty(KAoSSystemConcepts.hasTemplateWindow());
	ObjectProperty hasPolicyGUITemplateWindowElement = model.createObjectProperty(KAoSSystemConcepts
		.hasTemplateWindowElement());
	DatatypeProperty hasPolicyGUITemplateWindowElementState = model.createDatatypeProperty(KAoSSystemConcepts
		.hasTemplateWindowElementState());
	Individual definedPolicyInstance = model.createIndividual(newID, definedPolicyTemplateClass);
	if (_templateName != null)
	    definedPolicyInstance.addLabel(_templateName, "EN");
	if (_templateDescr != null)
	    definedPolicyInstance.addComment(_templateDescr, "EN");
	DatatypeProperty hasPolicyGUITemplatePriority = model.createDatatypeProperty(KAoSSystemConcepts
		.hasPolicyTemplatePriority());
	definedPolicyInstance.addProperty(hasPolicyGUITemplatePriority, Integer.toString(_templatePriority));
	if (_templateCreator != null) {
	    ObjectProperty hasPolicyTemplateCreator = model.createObjectProperty(KAoSSystemConcepts
		    .hasTemplateCreator());
	    definedPolicyInstance.addProperty(hasPolicyTemplateCreator, _templateCreator);
	}
	if (_templateGroup != null) {
	    ObjectProperty hasPolicyTemplateCategory = model.createObjectProperty(KAoSSystemConcepts
		    .hasTemplateCategory());
	    definedPolicyInstance.addProperty(hasPolicyTemplateCategory, _templateGroup);
	}

	// _stateVector must be non-null here, or this throws NullPointerException; that is the case
	// for the no-arg constructor and for a model that had no window property.
	Iterator<String> windowIter = _stateVector.keySet().iterator();
	while (windowIter.hasNext()) {
	    String windowKey = windowIter.next();
	    Map<String, String> currentWindow = _stateVector.get(windowKey);
	    if (!windowKey.equals(NamespaceValidator.validateURI(windowKey))) {
		windowKey = "urn:KAoSPolicyTemplate#template-" + windowKey;
	    }
	    // Inserting the instance id after '#' gives each template its own window URIs, e.g. key
	    // "win1" with id "42" becomes "urn:KAoSPolicyTemplate#uid42uidendtemplate-win1".
	    Individual wind = model
		    .createIndividual(windowKey.replace("#", "#uid" + _instanceId + "uidend"), definedPolicyTemplateWindowClass);
	    definedPolicyInstance.addProperty(hasPolicyGUITemplateWindow, wind);
	    Iterator<String> elemIter = currentWindow.keySet().iterator();
	    while (elemIter.hasNext()) {
		String elemKey = elemIter.next();
		String state = currentWindow.get(elemKey);
		if (!elemKey.equals(NamespaceValidator.validateURI(elemKey))) {
		    elemKey = "urn:KAoSPolicyTemplate#template-" + elemKey;
		}
		// Element URIs get the same prefix and marker treatment as window URIs, and each element
		// individual carries its state as a datatype property.
		Individual elem = model.createIndividual(elemKey.replace("#", "#uid" + _instanceId + "uidend"),
			definedPolicyTemplateWindowElementClass);
			elem.addProperty(hasPolicyGUITemplateWindowElementState, state);
			wind.addProperty(hasPolicyGUITemplateWindowElement, elem);
	    }
	}
	model.setOntologyStructureId(newID);
	return model;
    }

    /**
     * Needs initialize first, because _template is null until then; a cancelled wizard surfaces as
     * an Exception whose message is "cancelSelected".
     */
    public void createPolicy(SubjectMsg requester) throws Exception {
	_template.setName(this._templateName);
	_template.createPolicy(requester);

	HTPolicyWizard wizard = new HTPolicyWizard(KPATApplet.getAppletFrame(), _template);
	wizard.setState(this._stateVector);
	wizard.setDescription(this._templateDescr);
	wizard.setPriority(this._templatePriority);

	// 1 means the wizard was cancelled
	if (wizard.showDialog() == 1)
	    throw new Exception("cancelSelected");
    }

    public String getName() {
	return _templateName;
    }

    public String getDescription() {
	return _templateDescr;
    }

    public int getPriority() {
	return _templatePriority;
    }

    public String getTemplateCreator() {
	return _templateCreator;
    }
    /**
     * Each call replaces the delegate with a new HypertextPolicyTemplate, discarding any state the
     * previous one held.
     */
    public void initialize(TunnelClient tc, Hashtable submittors, PolicyTemplateFactory factory) throws Exception {
	_template = new HypertextPolicyTemplate();
	_template.initialize(tc, submittors, factory);

    }

    public PolicyTemplateResult getResult() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted {
	return _template.getResult();
    }

    public Component getDisplayComponent() {
	return _template.getDisplayComponent();
    }

    public void editPolicy(PolicyTemplateResult result) throws Exception {
	_template.editPolicy(result);
    }

    /**
     * A shallow copy: the clone shares _stateVector, _template and _instanceId with the source,
     * and the factory hands out exactly such copies.
     */
    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }
    
    /**
     * Prefixes the message with a newline and the runtime class name before passing it to the
     * logger at the given level.
     */
    protected void printDebugString(String infoStr, int outputMode) {
	_logger.logMessage("\n" + this.getClass().getName() + infoStr, outputMode);

    }
    
    public void setTemplateGroup(String templateGroup) {
        _templateGroup  = templateGroup;
    }
 
    public String getTemplateGroup() {
    	return _templateGroup;
        }

}
