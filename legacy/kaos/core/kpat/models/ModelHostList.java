package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * ModelHostList
 * 
 *  List of domain host objects.
 */
public class ModelHostList extends HashSet implements Serializable {

	/**
	 * add method comment.
	 */
	public boolean add(Object obj) {
		// Only iModelHost objects are stored. Others are logged and add returns false. A null
		// argument throws NullPointerException from getClass.
		if (obj instanceof iModelHost) {
			return super.add(obj);
		} else {
			System.err.println("ModelHostList: Error: " +
					"Can't add object of type " + obj.getClass().getName());
			return false;
		}
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		// clone is inherited from HashSet, so copies share the host objects.
		return "(ModelHostList: " + super.toString() + ")";
	}
}
