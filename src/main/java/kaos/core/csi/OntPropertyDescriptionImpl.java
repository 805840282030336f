/*
 * Holds one property: its URI name, its values as strings in insertion order, and an optional
 * description per value, kept in a separate map keyed by the value. OntInstanceDescriptionImpl
 * creates these when it reads a model and calls addPropertyToOntModel when it writes one. For each
 * value, that method picks between a described individual, a named resource and a literal.
 */
package kaos.core.csi;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import kaos.ontology.util.SerializableOntModelImpl;

public class OntPropertyDescriptionImpl implements OntPropertyDescription, Cloneable, Serializable {

	private static final long serialVersionUID = 3190553413725651027L;

	private String _name;
	private Set<String> _values = new LinkedHashSet<String>();
	/**
	 * Every key is also in _values: setValueDescForValue adds the value, and removeAllValues
	 * clears both together.
	 */
	private Map<String, Object> _valueDescs = new LinkedHashMap<String, Object>();

	/**
	 * The name is kept as given; a name that is no URI (absolute or relative) throws.
	 */
	public OntPropertyDescriptionImpl(String propertyUri) throws URISyntaxException {
		if (propertyUri == null)
			throw new URISyntaxException("null", "Property name is null!");
		new URI(propertyUri);
		_name = propertyUri;
	}

	public String getName() {
		return _name;
	}

	public Set<String> getValues() {
		return _values;
	}

	public String getFirstValue() {
		if (_values.isEmpty())
			return null;
		return _values.iterator().next();
	}

	public void addValue(String value) {
		if (value != null)
			_values.add(value);
	}

	/**
	 * Each non-null element is stored by its toString.
	 */
	public void addMultipleValues(Set values) {
		Iterator i = values.iterator();
		while (i.hasNext()) {
			Object value = i.next();
			if (value != null)
				_values.add(value.toString());
		}
	}

	public void removeAllValues() {
		_values.clear();
		_valueDescs.clear();
	}

	public void setValue(String value) {
		removeAllValues();
		addValue(value);
	}

	public Object getValueDescForValue(String value) {
		return value == null ? null : _valueDescs.get(value);
	}

	public void setValueDescForValue(String value, Object valueDesc) {
		if (value == null)
			return;
		_values.add(value);
		// A null description drops the description but keeps the value.
		if (valueDesc == null)
			_valueDescs.remove(value);
		else
			_valueDescs.put(value, valueDesc);
	}

	public void addPropertyToOntModel(SerializableOntModelImpl ontModel, String subjectName) {
		Resource subject = ontModel.getResource(subjectName);
		// Properties in the RDF or RDFS namespace are written without being declared as datatype
		// or object properties.
		boolean annotation = _name.startsWith(RDFS.getURI()) || _name.startsWith(RDF.getURI());
		Property prop = ontModel.getProperty(_name);
		for (String value : _values) {
			Object desc = _valueDescs.get(value);
			RDFNode object;
			// An OntInstanceDescriptionImpl writes itself into this model and its resource becomes
			// the object; another implementation's whole model is merged in and its resource is
			// looked up by name.
			if (desc instanceof OntInstanceDescriptionImpl) {
				object = ((OntInstanceDescriptionImpl) desc).addToOntModel(ontModel);
			}
			else if (desc instanceof OntInstanceDescription) {
				ontModel.add(((OntInstanceDescription) desc).getInstanceOntModel());
				object = ontModel.getResource(((OntInstanceDescription) desc).getName());
			}
			else if (!_name.equals(RDFS.label.getURI()) && !_name.equals(RDFS.comment.getURI()) && isResourceValue(ontModel, value)) {
				object = ontModel.getResource(value);
			}
			else {
				object = createLiteral(ontModel, value);
			}
			// The property is declared from the kind of object just built: a datatype property for
			// a literal, an object property otherwise.
			if (!annotation) {
				if (object.isLiteral())
					ontModel.createDatatypeProperty(_name);
				else
					ontModel.createObjectProperty(_name);
			}
			ontModel.add(subject, prop, object);
		}
	}

	/**
	 * A value is an individual when the model declares the property an object property, or, with
	 * no declaration, when the value is an absolute http, urn or file URI (labels and comments are
	 * always text).
	 */
	private boolean isResourceValue(SerializableOntModelImpl ontModel, String value) {
		Resource p = ontModel.getResource(_name);
		// A datatype declaration is checked before an object declaration, so it wins.
		if (ontModel.contains(p, RDF.type, ontModel.getProfile().DATATYPE_PROPERTY()))
			return false;
		if (ontModel.contains(p, RDF.type, ontModel.getProfile().OBJECT_PROPERTY()))
			return true;
		// Example: "urn:a" is a resource, while "hello world" (space) and "mailto:a" (unlisted
		// scheme) are literals.
		if (value.indexOf(' ') >= 0)
			return false;
		if (!(value.startsWith("http://") || value.startsWith("https://") || value.startsWith("urn:")
				|| value.startsWith("file:")))
			return false;
		try {
			return new URI(value).isAbsolute();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/** "text@en" becomes a literal with a language tag, as OntInstanceDescriptionImpl reads it. */
	private static RDFNode createLiteral(SerializableOntModelImpl ontModel, String value) {
		int at = value.lastIndexOf('@');
		// Example: "text@en" becomes "text" tagged en; "user@host" stays one plain literal because
		// "host" has four letters; "@en" stays plain because the at sign comes first.
		if (at > 0 && value.substring(at + 1).matches("[a-zA-Z]{2,3}(-[a-zA-Z0-9]+)*"))
			return ontModel.createLiteral(value.substring(0, at), value.substring(at + 1));
		return ontModel.createLiteral(value);
	}

	public OntPropertyDescription clone() {
		OntPropertyDescriptionImpl copy;
		try {
			copy = (OntPropertyDescriptionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		// New collections keep the copy's values independent of the original.
		copy._values = new LinkedHashSet<String>(_values);
		// the value descriptions are shared, since described instances may refer to each other
		copy._valueDescs = new LinkedHashMap<String, Object>(_valueDescs);
		return copy;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof OntPropertyDescription))
			return false;
		OntPropertyDescription other = (OntPropertyDescription) obj;
		// Value descriptions take no part in equality, and hashCode uses the same two fields.
		return _name.equals(other.getName()) && _values.equals(other.getValues());
	}

	public int hashCode() {
		return _name.hashCode() ^ _values.hashCode();
	}

	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\t property - " + _name + "\n");
		for (String value : _values) {
			sBuf.append("\t\t value - " + value);
			Object desc = _valueDescs.get(value);
			if (desc instanceof OntInstanceDescription)
				sBuf.append(" (instance of " + ((OntInstanceDescription) desc).getTypes() + ")");
			else if (desc != null)
				sBuf.append(" (" + desc + ")");
			sBuf.append("\n");
		}
		return sBuf.toString();
	}
}
