package kaos.core.csi;

import java.io.Serializable;
import java.util.Set;

import kaos.ontology.util.SerializableOntModelImpl;

/**
 * A property of an ontology instance: its name (a URI) and its values. A value may carry a
 * description of its own, for example the OntInstanceDescription of the individual the value
 * names.
 */
public interface OntPropertyDescription extends Serializable, Cloneable {

	/**
	 * The URI passed to the constructor, unchanged.
	 */
	public String getName();

	public Set<String> getValues();

	/**
	 * With several values, which one comes first depends on the order they were added in; null
	 * when there are none.
	 */
	public String getFirstValue();

	public void addValue(String value);

	public void addMultipleValues(Set values);

	/**
	 * Clears the value descriptions as well, not only the values.
	 */
	public void removeAllValues();

	/**
	 * Replaces all the values by this one.
	 */
	public void setValue(String value);

	/**
	 * null when the value has no description set.
	 */
	public Object getValueDescForValue(String value);

	/**
	 * Adds the value too, when it is not there yet.
	 */
	public void setValueDescForValue(String value, Object valueDesc);

	/**
	 * Writes this property, with every value, as statements about the individual subjectName into
	 * the model. Values described by an OntInstanceDescription are written with that description.
	 */
	public void addPropertyToOntModel(SerializableOntModelImpl ontModel, String subjectName);

	/**
	 * The copy has its own set of values; the description objects themselves are shared with this
	 * property.
	 */
	public OntPropertyDescription clone();
}
