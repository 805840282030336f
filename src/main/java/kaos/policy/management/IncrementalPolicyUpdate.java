package kaos.policy.management;

import java.io.Serializable;
import java.util.List;

/**
 * It encompasses the set of added, removed and changed policies that 
 * were communicated to an agent.
 */
public class IncrementalPolicyUpdate  extends PolicyUpdateImpl 
    implements PolicyUpdate, Serializable{
	/**
	 * Changing this value makes updates serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -4961611145935657583L;
	public List _addedPolicies;
	public List _changedPolicies;
	public List _removedPolicies;
	
	/**
	 * The lists are kept as passed, not copied; a null list prints as "null" in toString.
	 */
	public IncrementalPolicyUpdate(List addedPolicies, List changedPolicies, List removedPolicies){
		super();
		this._addedPolicies = addedPolicies;
		this._changedPolicies = changedPolicies;
		this._removedPolicies = removedPolicies;
	}
	
	@Override
	public String toString(){
		return "Added policies: "+_addedPolicies+"\n"+
		"Changed policies: "+_changedPolicies+"\n" +
		"Removed policies: "+_removedPolicies;
	}
}
