/*
 * Holds execution environments in a HashSet limited to iModelExecEnv objects. Its clone copies
 * each environment, which in turn deep-copies its policies and containers while sharing the host.
 */
package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * ModelExecEnvList
 * 
 * List of execution environment objects.
 */
public class ModelExecEnvList extends HashSet implements Serializable {

	/**
	 * add method comment.
	 */
	public boolean add(Object obj) {
		if (obj instanceof iModelExecEnv) {
			return super.add(obj);
		} else {
			// A null argument throws NullPointerException at getClass instead of printing.
			System.err.println("ModelExecEnvList: Error: " +
					"Can't add object of type " + obj.getClass().getName());
			return false;
		}
	}
	/**
	 * clone method comment.
	 */
	public Object clone() {
		ModelExecEnvList newList = new ModelExecEnvList();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			ModelExecEnv execEnv = (ModelExecEnv)iter.next();
			// Each copy is a new object, so the new set keeps the same count as the source.
			newList.add(execEnv.clone());
		}
		return newList;
	}
	
	/**
	 * toString method comment.
	 */
	public String toString() {
		return "(ExecEnvList: " + super.toString() + ")";
	}
}
