package kaos.policy.management;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

/**
 * It provides a set of services to check out the conditions that are being 
 * imposed to the behavior of the agents. It contains analysis related to
 * policy conflicts, as well as analysis related to redundant policies.
 */

public interface PolicyAnalyzes {
	
	/**
	 * Policies are named by path strings, and every method here may throw DirectoryFailure.
	 */
	boolean isPolicyInConflict(String path) throws DirectoryFailure;

	List<String> findConflictingPolicies(String path) throws DirectoryFailure;

	/**
	 * The pairwise and union checks may also throw PriorityConditionNotMet; the single-policy
	 * queries do not.
	 */
	boolean isFullyOverlappedBySecondPolicy(String path1, String path2) throws PriorityConditionNotMet, DirectoryFailure;

	boolean isPartiallyOverlappedBySecondPolicy(String path1, String path2) throws PriorityConditionNotMet, DirectoryFailure;

	boolean isFullyOverlappedByUnionOfPolicies(String path1,List<String> paths) throws PriorityConditionNotMet, DirectoryFailure;

	boolean isPolicyRedundant(String path) throws DirectoryFailure;

	List<String> findPoliciesMakingRedundant(String path) throws DirectoryFailure;

	boolean isPolicyMakingRedundantSomeOtherPolicy(String path) throws DirectoryFailure;

	List<String> findPoliciesMadeRedundant(String path) throws DirectoryFailure;

	boolean isMadeFullyRedundantBySecond(String path1, String path2)throws PriorityConditionNotMet, DirectoryFailure;

	boolean isMadeParitallyRedundantBySecond(String path1, String path2) throws PriorityConditionNotMet, DirectoryFailure;

	boolean isMadeFullyRedundantByPolicyUnion(String path, List<String> pathList) throws PriorityConditionNotMet, DirectoryFailure;

	/**
	 * A class nested in an interface is implicitly public and static, so callers name it
	 * PolicyAnalyzes.PriorityConditionNotMet.
	 */
	class PriorityConditionNotMet extends Exception {
		/**
		 * Changing this value makes exceptions serialized with the old value fail to deserialize.
		 */
		private static final long serialVersionUID = -6297418186246847907L;

		public PriorityConditionNotMet(){
			super();
		}
		
		public PriorityConditionNotMet(String message){
			super(message);
		}
	}


}
