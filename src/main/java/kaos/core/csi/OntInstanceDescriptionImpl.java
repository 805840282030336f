/*
 * Holds one ontology individual: a name (null for a blank node), a set of type URIs, and a map
 * from property URI to OntPropertyDescriptionImpl, all in insertion order. A description is filled
 * either by the add and set calls or by readIndividual, which walks a SerializableOntModelImpl's
 * statements and can describe referenced individuals recursively. getInstanceOntModel and
 * addToOntModel go the other way, writing the description and its described values into a model
 * whose structure id names the root. Blank nodes travel as "_:" plus their id in both directions,
 * so a written model reads back to the same root.
 */
package kaos.core.csi;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;

/**
 * An individual of the ontology: its name, its types and its properties. It is built either
 * piece by piece or from an ontology model whose structure id names the individual, and can be
 * written back as a model or as OWL.
 */
public class OntInstanceDescriptionImpl implements OntInstanceDescription, Serializable {

	private static final long serialVersionUID = -2715312848461187356L;

	/**
	 * Null marks a blank node; addToOntModel then makes a fresh blank node for it.
	 */
	private String _name;
	/**
	 * Insertion order is kept, so getFirstType returns the first type added or read.
	 */
	private Set<String> _types = new LinkedHashSet<String>();
	/**
	 * Keyed by property name: setProperty replaces an entry of the same name, while addProperty
	 * merges values into it.
	 */
	private Map<String, OntPropertyDescription> _properties = new LinkedHashMap<String, OntPropertyDescription>();
	/**
	 * Not serialized, so it is null after deserialization; only the two constructors taking a
	 * service and clone set it.
	 */
	protected transient OntologyRepositoryService _ontService;

	/**
	 * A null name makes an anonymous individual.
	 */
	public OntInstanceDescriptionImpl(String name, String type) throws URISyntaxException {
		this(name);
		// A null type leaves the type set empty, so addToOntModel writes the profile's Thing as
		// the type.
		if (type != null)
			addType(type);
	}

	public OntInstanceDescriptionImpl(String name) throws URISyntaxException {
		_name = validate(name);
	}

	/**
	 * When the service holds a constructed structure of that name, the types and properties are
	 * read from it.
	 */
	public OntInstanceDescriptionImpl(String name, OntologyRepositoryService ontService) throws URISyntaxException {
		this(name);
		_ontService = ontService;
		// With no service or an anonymous name there is nothing to look up.
		if (ontService != null && _name != null) {
			SerializableOntModelImpl model = null;
			try {
				model = ontService.getConstructedOntologyStructure(_name);
			} catch (Exception e) {
				// not constructed: the description stays a bare name
			}
			// A fresh seen map is passed, so nested values are each described once.
			if (model != null)
				readIndividual(model, model.getResource(_name), true, new HashMap<Resource, OntInstanceDescriptionImpl>());
		}
	}

	public OntInstanceDescriptionImpl(SerializableOntModelImpl ontModel, OntologyRepositoryService ontService) throws URISyntaxException {
		this(ontModel, true);
		_ontService = ontService;
	}

	public OntInstanceDescriptionImpl(SerializableOntModelImpl ontModel) throws URISyntaxException {
		this(ontModel, true);
	}

	/**
	 * Reads the individual named by the model's structure id ("_:id" names a blank node). With
	 * describeValues, a value that is itself described in the model gets an OntInstanceDescription
	 * of its own as its value description; without, values are names only.
	 */
	public OntInstanceDescriptionImpl(SerializableOntModelImpl ontModel, boolean describeValues) throws URISyntaxException {
		String rootId = ontModel.getOntologyStructureId();
		// A missing structure id is reported as a URISyntaxException, the same checked exception
		// as a bad name.
		if (rootId == null)
			throw new URISyntaxException("null", "The model names no root individual (structure id is null)");
		// For example "_:b0" marks a blank node and gives a null name, while "urn:a" is validated
		// and kept as the name.
		boolean anon = rootId.startsWith("_:");
		_name = anon ? null : validate(rootId);
		// The blank node is rebuilt from the id after "_:", the form nodeName writes, so the root
		// written by getInstanceOntModel is found again.
		readIndividual(ontModel, anon ? ontModel.createResource(new AnonId(rootId.substring(2))) : ontModel.getResource(_name), describeValues, new HashMap<Resource, OntInstanceDescriptionImpl>());
	}

	/**
	 * Used by readIndividual and clone, which fill the fields directly.
	 */
	private OntInstanceDescriptionImpl() {
	}

	/** Names are kept as given; one that is no URI (absolute or relative) throws. */
	private static String validate(String name) throws URISyntaxException {
		if (name == null)
			return null;
		// The parsed URI is discarded and only the syntax check matters, so "a b" throws while
		// "urn:a" and a relative "a" pass.
		new URI(name);
		return name;
	}

	private static String nodeName(Resource r) {
		// Gives the string form used for values and structure ids: a URI, or "_:" followed by the
		// blank node id.
		return r.isAnon() ? "_:" + r.getId().toString() : r.getURI();
	}

	private void readIndividual(Model model, Resource subject, boolean describeValues,
			Map<Resource, OntInstanceDescriptionImpl> seen) throws URISyntaxException {
		// Registering this description before reading its statements ends cycles: if A refers to B
		// and B back to A, reading B finds A in seen and links B's value to that same A
		// description instead of reading A again.
		seen.put(subject, this);
		StmtIterator stmts = model.listStatements(subject, null, (RDFNode) null);
		while (stmts.hasNext()) {
			Statement stmt = stmts.nextStatement();
			RDFNode object = stmt.getObject();
			// rdf:type statements become types, not properties; a blank-node type, such as an
			// anonymous class, is skipped.
			if (stmt.getPredicate().equals(RDF.type)) {
				if (object.isURIResource())
					_types.add(((Resource) object).getURI());
				continue;
			}
			// Several statements with the same predicate collect into one property description,
			// one value each.
			OntPropertyDescription prop = _properties.get(stmt.getPredicate().getURI());
			if (prop == null) {
				prop = new OntPropertyDescriptionImpl(stmt.getPredicate().getURI());
				_properties.put(prop.getName(), prop);
			}
			if (object.isLiteral()) {
				Literal lit = (Literal) object;
				String lang = lit.getLanguage();
				// Only the lexical form is kept, so a typed literal loses its datatype; a language
				// tag is appended as "text@en", the form OntPropertyDescriptionImpl.createLiteral
				// turns back into a tagged literal.
				prop.addValue(lang == null || lang.length() == 0 ? lit.getLexicalForm() : lit.getLexicalForm() + "@" + lang);
				continue;
			}
			Resource res = (Resource) object;
			String value = nodeName(res);
			prop.addValue(value);
			// A value gets a description only when the model has statements about it; a bare
			// reference stays a plain name.
			if (describeValues && model.listStatements(res, null, (RDFNode) null).hasNext()) {
				OntInstanceDescriptionImpl desc = seen.get(res);
				if (desc == null) {
					desc = new OntInstanceDescriptionImpl();
					desc._name = res.isAnon() ? null : res.getURI();
					// The same seen map is passed down, so each resource in the model gets at most
					// one description.
					desc.readIndividual(model, res, true, seen);
				}
				prop.setValueDescForValue(value, desc);
			}
		}
	}

	public void addType(String type) throws URISyntaxException {
		// Throws, leaving the types unchanged, when the type is no URI.
		_types.add(validate(type));
	}

	public void setProperty(OntPropertyDescription property) {
		_properties.put(property.getName(), property);
	}

	/**
	 * Replaces any property of that name with a new one holding just this value; returns null and
	 * changes nothing when the name is no URI.
	 */
	public OntPropertyDescription setProperty(String propertyName, String propertyValue) {
		OntPropertyDescription prop = newProperty(propertyName);
		if (prop == null)
			return null;
		// addValue ignores null, so a null value leaves an empty property.
		prop.addValue(propertyValue);
		setProperty(prop);
		return prop;
	}

	/**
	 * A property of the same name already there gets the new values (and their descriptions)
	 * added to its own.
	 */
	public void addProperty(OntPropertyDescription property) {
		OntPropertyDescription existing = _properties.get(property.getName());
		// A new name, or the same object passed again, is simply stored.
		if (existing == null || existing == property) {
			_properties.put(property.getName(), property);
			return;
		}
		// Example: existing p holds {a} and the incoming p holds {b, c} with a description for c;
		// afterwards the existing p holds {a, b, c} plus c's description, and the incoming object
		// is not stored.
		for (String value : property.getValues()) {
			Object desc = property.getValueDescForValue(value);
			if (desc != null)
				existing.setValueDescForValue(value, desc);
			else
				existing.addValue(value);
		}
	}

	public OntPropertyDescription addProperty(String propertyName, String propertyValue) {
		return addProperty(propertyName, propertyValue, null);
	}

	/**
	 * Adds to the property of that name, creating it first; with a description the value goes in
	 * through setValueDescForValue, which adds the value too.
	 */
	public OntPropertyDescription addProperty(String propertyName, String propertyValue, Object propertyValueDescription) {
		OntPropertyDescription prop = getProperty(propertyName);
		if (prop == null) {
			prop = newProperty(propertyName);
			if (prop == null)
				return null;
			_properties.put(prop.getName(), prop);
		}
		if (propertyValueDescription != null)
			prop.setValueDescForValue(propertyValue, propertyValueDescription);
		else
			prop.addValue(propertyValue);
		return prop;
	}

	/**
	 * A bad name is printed and turned into null, which the setters pass on as their result.
	 */
	private OntPropertyDescription newProperty(String propertyName) {
		try {
			return new OntPropertyDescriptionImpl(propertyName);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getName() {
		return _name;
	}

	/**
	 * The live set: changes made through it change this description.
	 */
	public Set<String> getTypes() {
		return _types;
	}

	public String getFirstType() {
		if (_types.isEmpty())
			return null;
		return _types.iterator().next();
	}

	public Set<OntPropertyDescription> getProperties() {
		// A new set, so adding to or removing from it leaves this description alone; the property
		// objects themselves are shared.
		return new LinkedHashSet<OntPropertyDescription>(_properties.values());
	}

	/**
	 * The live map, unlike getProperties.
	 */
	public Map<String, OntPropertyDescription> getPropertiesMap() {
		return _properties;
	}

	public OntPropertyDescription getProperty(String name) {
		if (name == null)
			return null;
		OntPropertyDescription prop = _properties.get(name);
		// An exact match is tried first, then the name as NamespaceValidator.validateURI rewrites
		// it.
		if (prop == null)
			prop = _properties.get(NamespaceValidator.validateURI(name));
		return prop;
	}

	/**
	 * Always a new list, empty when the property is missing.
	 */
	public List<String> getAllValuesForProperty(String propName) {
		List<String> values = new ArrayList<String>();
		OntPropertyDescription prop = getProperty(propName);
		if (prop != null)
			values.addAll(prop.getValues());
		return values;
	}

	/**
	 * One entry per value in value order, null for a value with no description.
	 */
	public List<Object> getAllValueDescriptionsForProperty(String propName) {
		List<Object> descs = new ArrayList<Object>();
		OntPropertyDescription prop = getProperty(propName);
		if (prop != null)
			for (String value : prop.getValues())
				descs.add(prop.getValueDescForValue(value));
		return descs;
	}

	public String getFirstValueForProperty(String propName) {
		OntPropertyDescription prop = getProperty(propName);
		return prop == null ? null : prop.getFirstValue();
	}

	public Object getDescriptionOfFirstValueForProperty(String propName) {
		OntPropertyDescription prop = getProperty(propName);
		// Null when the property is missing or has no values.
		if (prop == null || prop.getFirstValue() == null)
			return null;
		return prop.getValueDescForValue(prop.getFirstValue());
	}

	/**
	 * Looks among this instance's properties, then among those of the instances that describe
	 * their values, depth first.
	 */
	public OntPropertyDescription getNestedProperty(String name) {
		return getNestedProperty(name, new java.util.HashSet<OntInstanceDescription>());
	}

	/**
	 * The visited set stops the search from going round a cycle of descriptions.
	 */
	private OntPropertyDescription getNestedProperty(String name, Set<OntInstanceDescription> visited) {
		visited.add(this);
		OntPropertyDescription found = getProperty(name);
		if (found != null)
			return found;
		for (OntPropertyDescription prop : _properties.values()) {
			for (String value : prop.getValues()) {
				Object desc = prop.getValueDescForValue(value);
				// Descriptions of this class share the visited set; any other
				// OntInstanceDescription is marked visited here and searched through its own
				// public getNestedProperty.
				if (desc instanceof OntInstanceDescriptionImpl && !visited.contains(desc)) {
					found = ((OntInstanceDescriptionImpl) desc).getNestedProperty(name, visited);
					if (found != null)
						return found;
				}
				else if (desc instanceof OntInstanceDescription && !visited.contains(desc)) {
					visited.add((OntInstanceDescription) desc);
					found = ((OntInstanceDescription) desc).getNestedProperty(name);
					if (found != null)
						return found;
				}
			}
		}
		return null;
	}

	public void removeType(String name) {
		// Exact name first, then the validateURI form, matching getProperty's lookup.
		if (!_types.remove(name))
			_types.remove(NamespaceValidator.validateURI(name));
	}

	public void removeProperty(String name) {
		if (_properties.remove(name) == null)
			_properties.remove(NamespaceValidator.validateURI(name));
	}

	/**
	 * A model with no imports, in the current ontology language, holding this individual, its
	 * properties and the instances that describe their values; its structure id is the name.
	 */
	public SerializableOntModelImpl getInstanceOntModel() {
		OntDocumentManager dm = new OntDocumentManager();
		// Import processing is off, so building the spec loads no imported ontologies.
		dm.setProcessImports(false);
		OntModelSpec spec = new OntModelSpec(null, dm, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		SerializableOntModelImpl model = new SerializableOntModelImpl(spec, null);
		Resource root = addToOntModel(model);
		// The model-reading constructor uses the structure id to find the root again, blank node
		// ids included.
		model.setOntologyStructureId(nodeName(root));
		return model;
	}

	/**
	 * Writes this individual into the model (once) and returns its resource.
	 */
	Resource addToOntModel(SerializableOntModelImpl model) {
		// A named individual maps onto the same resource every time; an anonymous one gets a new
		// blank node on each call.
		Resource subject = _name == null ? model.createResource() : model.getResource(_name);
		// An rdf:type on the subject means it was written already; since types go in before any
		// property, a described value that refers back to this individual stops here instead of
		// recursing.
		if (model.contains(subject, RDF.type))
			return subject;
		for (String type : _types)
			model.add(subject, RDF.type, model.createClass(type));
		// With no types, Thing is written so the check above still finds the individual on a later
		// call.
		if (_types.isEmpty())
			model.add(subject, RDF.type, model.getProfile().THING());
		String subjectName = nodeName(subject);
		for (OntPropertyDescription prop : _properties.values()) {
			// addPropertyToOntModel takes its subject by name and a blank node has none, so blank
			// subjects go through addPropertyToAnon.
			if (subject.isAnon())
				addPropertyToAnon(model, subject, prop);
			else
				prop.addPropertyToOntModel(model, subjectName);
		}
		return subject;
	}

	private static void addPropertyToAnon(SerializableOntModelImpl model, Resource subject, OntPropertyDescription prop) {
		// the property is written on a named stand-in, then its statements move to the blank node
		String tmp = "urn:KAoS#tmp-" + System.identityHashCode(subject) + "-" + System.nanoTime();
		prop.addPropertyToOntModel(model, tmp);
		Resource tmpRes = model.getResource(tmp);
		// The statements are copied into a list first because the loop changes the model.
		List<Statement> stmts = model.listStatements(tmpRes, null, (RDFNode) null).toList();
		for (Statement s : stmts) {
			model.remove(s);
			model.add(subject, s.getPredicate(), s.getObject());
		}
	}

	public String getAsOWL() {
		return getInstanceOntModel().getAsOWL();
	}

	/**
	 * Types and property objects are copied, value descriptions stay shared through
	 * OntPropertyDescriptionImpl.clone, and the service reference is copied as is.
	 */
	public OntInstanceDescription clone() {
		OntInstanceDescriptionImpl copy = new OntInstanceDescriptionImpl();
		copy._name = _name;
		copy._ontService = _ontService;
		copy._types.addAll(_types);
		for (OntPropertyDescription prop : _properties.values())
			copy._properties.put(prop.getName(), prop.clone());
		return copy;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof OntInstanceDescription))
			return false;
		OntInstanceDescription other = (OntInstanceDescription) obj;
		// Type sets compare regardless of order, and properties compare by name and values only.
		return (_name == null ? other.getName() == null : _name.equals(other.getName()))
				&& _types.equals(other.getTypes()) && getProperties().equals(other.getProperties());
	}

	public int hashCode() {
		// Leaves out the properties; equal descriptions of this class still hash alike because
		// they share name and types.
		return (_name == null ? 0 : _name.hashCode()) ^ _types.hashCode();
	}

	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\nInstance Description with id - " + _name);
		sBuf.append("\n types - " + _types);
		sBuf.append("\n properties - \n");
		for (OntPropertyDescription prop : _properties.values())
			sBuf.append(prop);
		return sBuf.toString();
	}
}
