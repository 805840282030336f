/*
 * Holds domains in a HashSet that accepts only iModelDomain objects and logs others to standard
 * error. There is no clone override, so HashSet's shallow clone applies.
 */
package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * ModelDomainList
 * 
 * List of domain objects.
 */
public class ModelDomainList extends HashSet implements Serializable {

	/**
	 * add method comment.
	 */
	public boolean add(Object obj) {
		if (obj instanceof iModelDomain) {
			return super.add(obj);
		} else {
			// A null argument never reaches this print, because getClass throws
			// NullPointerException first.
			System.err.println("ModelDomainList: Error: " +
					"Can't add object of type " + obj.getClass().getName());
			return false;
		}
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return "(ModelDomainList: " + super.toString() + ")";
	}
}
