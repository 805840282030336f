/*
 * Keeps policies in a HashSet that admits only iModelPolicy objects and offers lookup and removal
 * by id, a copy that clones each policy, and an initialized flag. Setting that flag to false also
 * empties the set.
 */
package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Keeps a set of ModelPolicy objects.
 * @see ModelPolicy
 */
public class ModelPolicyList extends HashSet implements Serializable {
    private boolean _init = false;
    
    /**
     * null fails the instanceof test and then throws NullPointerException at o.getClass(). Any
     * other type is reported on stderr and refused with false.
     */
    public boolean add(Object o) {
        if(o instanceof iModelPolicy) {
            //do nothing
        } else {
            System.err.println("ModelPolicyList: Error: Can't add object of type " + o.getClass().getName());
            return(false);
        }
        return(super.add(o));
    }
    
    public String toString() {
        return("(ModelPolicyList: " + super.toString() + ")");
    }
    
    public void print() {
    	Iterator iter = this.iterator();
    	while(iter.hasNext()) {
    		// Each element is cast to ModelPolicy, so another iModelPolicy implementation here
    		// would throw ClassCastException.
    		System.out.print(((ModelPolicy)iter.next()).getName() + ", ");
    	}
    	System.out.println();
    }
    

    public Object clone() {
        ModelPolicyList newList = new ModelPolicyList();
        for(ModelPolicy current : (Iterable<ModelPolicy>)this) {
            // Each clone carries a new id, so the copied list's ids differ from this list's ids.
            ModelPolicy clone = (ModelPolicy) current.clone();
            newList.add(clone);
        }
        return(newList);
    }
    
    public ModelPolicy getPolicy(String id) {
    	ModelPolicy policy = null;
    	
    	//iterate through all the policies
    	for(ModelPolicy current : (Iterable<ModelPolicy>)this) {
    		// This is a linear scan that returns the first policy whose id equals the argument, or
    		// null when none does.
    		if(current.getID().equals(id)) {
    			policy = current;
    			break;
    		}
    	}
    	
    	return policy;
    }
    
    public boolean remove(Object obj) {
    	// policies are matched by id rather than by identity
    	if(obj instanceof ModelPolicy) {
    		// The stored instance with the same id is removed. If there is none, getPolicy yields
    		// null and super.remove(null) returns false.
    		return super.remove(getPolicy(((ModelPolicy)obj).getID()));
    	}
    	return super.remove(obj);
    }

	public void setInitialized(boolean b) {
		_init = b;
		// Marking the list uninitialized discards its contents.
		if(!b)
			clear();
	}
	
	public boolean isInitialized() {
		return _init;
	}
}
