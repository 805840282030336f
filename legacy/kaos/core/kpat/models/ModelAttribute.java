package kaos.core.kpat.models;

import java.io.Serializable;

import kaos.core.util.AttributeMsg;

/*
 * ModelAttribute is a representation of an abstract attribute
 * which appears in a policy domain.
 */
public class ModelAttribute
	implements iModelAttribute, Serializable, Comparable {

	// The attribute name
	private String name_;
	// The attribute value(s). 
	private Object value_ = null;
	// Is this attribute selected
	private boolean isSelected_;

	/**
	 * Convert this attribute into an AttributeMsg object to be passed to
	 * a runtime object.
	 * @return AttributeMsg
	 */
	public AttributeMsg toAttributeMsg() {
		// Passes the value by reference, so the message and this attribute share the same value
		// object.
		AttributeMsg msg = new AttributeMsg(name_, value_, isSelected_);
		return msg;
	}
	/*
	 * Set the value of this attribute.
	 * @param Object
	 */
	public void setValue(Object value) {
		// The value may be any object, or null when the attribute was built without one.
		value_ = value;
	}
	/*
	 * Get the value of this attribute.
	 * @return Object
	 */
	public Object getValue() {
		return value_;
	}
	/*
	 * Is this attribute selected.  
	 * This is typically used when a policy is being configured.
	 * @return boolean
	 */
	public boolean isSelected() {
		return isSelected_;
	}
	/*
	 * Set the selection state of this attribute.
	 * This is typically used when a policy is being configured.
	 * @param boolean
	 */
	public void setSelected(boolean selected) {
		isSelected_ = selected;
	}
	/**
	 * getName method comment.
	 * Get the attribute's name.
	 * @return String
	 */
	public String getName() {
		return name_;
	}
	/**
	 * setName method comment.
	 * @see iModelAttribute
	 */
	public void setName(String name) {
		name_ = name;
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		// Returns only the name, so lists of attributes print as their names.
		return name_;
	}
	/**
	 * Implementation of Comparable interface.
	 */
	public int compareTo(Object obj) throws ClassCastException {
		// Ordering is by name alone. A null name on either side throws NullPointerException.
		// equals and hashCode are not overridden, so HashSets still compare by identity, and two
		// attributes with the same name can both be stored.
		if( obj instanceof ModelAttribute ) {
			return name_.compareTo(((ModelAttribute)obj).getName());
		} else {
			// Comparing against anything that is not a ModelAttribute is rejected rather than
			// ordered.
			throw new ClassCastException();
		}
	}

	/**
	 * ModelAttribute
	 * Create a ModelAttribute with no values.
	 * @param String The attribute name.
	 * @param boolean True if attribute is selected 
	 */
	public ModelAttribute(String name, boolean selected) {
		// new String throws NullPointerException on a null name, so every attribute has a non-null
		// name.
		name_ = new String(name);
		isSelected_ = selected;
	}
	/**
	 * ModelAttribute
	 * Create a ModelAttribute with a value.
	 * @param String The attribute name.
	 * @param Object The attribute value.
	 * @param boolean True if attribute is selected 
	 */
	public ModelAttribute(String name, Object value, boolean selected) {

		// The value stays null until the two-argument constructor has run.
		this(name, selected);
		value_ = value;
	}
	/**
	 * ModelAttribute
	 * Convert an AttributeMsg to a ModelAttribute.
	 * @param AttributeMsg
	 */
	public ModelAttribute(AttributeMsg att) {

		// Copies name, value and selection from the message. The value object is shared, not
		// copied.
		this(att.getName(), att.getValue(), att.isSelected());
	}
}
