/*
 * Holds agents in a HashSet that accepts only iModelAgent objects. Other types are reported on
 * standard error and return false. Cloning is inherited from HashSet and stays shallow.
 */
package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * ModelAgentList
 * 
 * List of agent objects.
 */
public class ModelAgentList extends HashSet implements Serializable {

	/**
	 * add method comment.
	 */
	public boolean add(Object obj) {
		if (obj instanceof iModelAgent) {
			return super.add(obj);
		} else {
			// Reached on a rejected add; a null argument throws NullPointerException at getClass.
			System.err.println("ModelAgentList: Error: " +
					"Can't add object of type " + obj.getClass().getName());
			return false;
		}
	}

	/**
	 * toString method comment.
	 */
	public String toString() {
		return "(ModelAgentList: " + super.toString() + ")";
	}
}
