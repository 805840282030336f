/*
 * Holds policies in a HashSet restricted to iModelPolicy objects. It can print their names and can
 * deep-clone them, and each cloned policy receives a new ID from the ModelPolicy copy constructor.
 */
package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * ModelPolicyList
 * 
 * List of policy objects.
 */
public class ModelPolicyList extends HashSet implements Serializable {

	/**
	 * add method comment.
	 */
	public boolean add(Object obj) {
		if (obj instanceof iModelPolicy) {
			return super.add(obj);
		} else {
			// A null argument throws NullPointerException at getClass here.
			System.err.println("ModelPolicyList: Error: " +
					"Can't add object of type " + obj.getClass().getName());
			return false;
		}
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return "(ModelPolicyList: " + super.toString() + ")";
	}

	/**
	 * print method comment.
	 */
	public void print() {
		Iterator iter = iterator();
		while (iter.hasNext()) {
			ModelPolicy p = (ModelPolicy)iter.next();
			// Every name is followed by a separator, so two policies A and B print "A, B, " in set
			// order.
			System.out.print(p.getName() + ", ");
		}
		System.out.println();
	}
	/**
	 * clone method comment.
	 */
	public Object clone() {
		ModelPolicyList newList = new ModelPolicyList();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			ModelPolicy p = (ModelPolicy)iter.next();
			// The copy constructor assigns a fresh UniqueIdentifier, so the cloned list's policy
			// IDs differ from the source's.
			newList.add((ModelPolicy)p.clone());
		}
		return newList;
	}
}
