/*
 * Holds policy attributes in a HashSet that accepts only iModelAttribute objects. Its clone builds
 * fresh ModelAttribute objects, so changing a copy's selection does not affect the source.
 */
package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * ModelAttributeList
 * 
 * List of attribute objects.
 */
public class ModelAttributeList extends HashSet implements Serializable {

	/**
	 * add method comment.
	 */
	public boolean add(Object obj) {
		if (obj instanceof iModelAttribute) {
			return super.add(obj);
		} else {
			System.err.println("ModelAttributeList: Error: " +
					"Can't add object of type " + obj.getClass().getName());
			// Rejected objects leave the set unchanged; a null argument throws
			// NullPointerException at getClass.
			return false;
		}
	}
	/**
	 * clone method comment.
	 * @see Object
	 */
	public Object clone() {
		ModelAttributeList newList = new ModelAttributeList();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			ModelAttribute att = (ModelAttribute)iter.next();
			// Name and selected flag are copied into a new attribute, but the value object is
			// shared by reference between both lists.
			newList.add(new ModelAttribute(att.getName(), att.getValue(), att.isSelected()));
		}
		return newList;
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return "(ModelAttributeList: " + super.toString() + ")";
	}
}
