/*
 * Holds agent containers in a HashSet that admits only iModelAgentContainer objects and logs and
 * rejects anything else. Since ModelAgentContainer does not override equals, duplicates are judged
 * by identity. Cloning deep-copies each container through its own clone.
 */
package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * ModelAgentContainerList
 * 
 * List of agent container objects.
 */
public class ModelAgentContainerList extends HashSet implements Serializable {

	/**
	 * add method comment.
	 */
	public boolean add(Object obj) {
		if (obj instanceof iModelAgentContainer) {
			return super.add(obj);
		} else {
			// A null argument fails the instanceof test, so getClass here throws
			// NullPointerException instead of logging.
			System.err.println("ModelAgentContainerList: Error: " +
					"Can't add object of type " + obj.getClass().getName());
			return false;
		}
	}
	/**
	 * @see Object
	 */
	public Object clone() {
		ModelAgentContainerList newList = new ModelAgentContainerList();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			// The cast needs every element to be a ModelAgentContainer, not just any
			// iModelAgentContainer.
			ModelAgentContainer agtCntr = (ModelAgentContainer)iter.next();
			newList.add(agtCntr.clone());
		}
		return newList;
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return "(AgentContainerList: " + super.toString() + ")";
	}
}
