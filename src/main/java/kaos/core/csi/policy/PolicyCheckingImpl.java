/*
 * Singleton that answers policy checks and advice by preferring the guard obtained from
 * GuardRetriever on each call, and falling back to the directory proxy set up by initialize; when
 * neither exists the call ends in ServiceFailure. The two transport-taking factories share one
 * initialized flag, so whichever runs first fixes the proxy for both. The no-argument getInstance
 * skips initialization, leaving the proxy null unless a factory already ran.
 */
package kaos.core.csi.policy;

import java.util.ArrayList;
import java.util.List;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DirectoryService;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;

public class PolicyCheckingImpl  
    implements PolicyAdvice, PolicyChecking {	    
	
	//Singleton
	private static final PolicyCheckingImpl __INSTANCE = new PolicyCheckingImpl();
	/**
	 * Shared by getInstance(String) and getPolAdviceInstance, and set only when initialize returns
	 * without throwing, so a failed setup is retried on the next call.
	 */
	private static boolean __INITIALIZED = false;
	
	/**
	 * Null until initialize succeeds. removePolicy needs it; the other methods use it only when no
	 * guard is present.
	 */
	private DirectoryService _dirProxy = null;

	//Logging
	private Logger _logger = Logger.getLogger(this);
	
	public static PolicyChecking getInstance(String transport) throws Exception {
		if(__INITIALIZED){
			return __INSTANCE; 
		}

		__INSTANCE.initialize(transport);
		__INITIALIZED = true;
		return __INSTANCE;
	}
	
	public static PolicyAdvice getPolAdviceInstance(String transport) throws Exception {
		if(__INITIALIZED){
			return __INSTANCE; 
		}

		__INSTANCE.initialize(transport);
		__INITIALIZED = true;
		return __INSTANCE;
	}
	
	/**
	 * Returns the instance without initializing it, so checks work only through a guard unless a
	 * transport factory was called earlier.
	 */
	public static PolicyChecking getInstance()  throws Exception {
		return __INSTANCE;
	}

	private PolicyCheckingImpl() {	
	}
	
	/**
	 * The guard is fetched anew on each call, so a guard that becomes available later is used
	 * ahead of the proxy without reinitialization. A denial surfaces as KAoSSecurityException from
	 * whichever backend answered.
	 */
	public void checkPermission(ActionInstanceDescription action, PolicyDecisionObserver obs) 
	    throws KAoSSecurityException, ServiceFailure {
        KAoSGuard guard = GuardRetriever.getGuard();
        if (guard != null) {
            guard.checkPermission(action, obs);
            return;
        } else if (_dirProxy != null) {
            _dirProxy.checkPermission(action, obs);
            return;
        }

        throw new ServiceFailure("Policy service unavailable! Unable to check permission for: " + action);
	}
	
	 public void checkDeepPermission(
		    ActionInstanceDescription action, PolicyDecisionObserver obs)
		    throws ServiceFailure, KAoSSecurityException {
	        KAoSGuard guard = GuardRetriever.getGuard();
	        if (guard != null) {
	            guard.checkDeepPermission(action, obs);
	            return;
	        } else if (_dirProxy != null) {
	            _dirProxy.checkDeepPermission(action, obs);
	            return;
	        }
	       
	        throw new ServiceFailure("Policy service unavailable! Unable to check permission for: " + action);
		}

	  /**
	   * The returned list holds the obligations to carry out. ObligationViolationException and
	   * KAoSSecurityException pass through from the backend without being caught here.
	   */
	  public List<ObligationActionDescription> findPolicyDecision(
			  ActionInstanceDescription action, PolicyDecisionObserver obs)
			  	throws ObligationViolationException, KAoSSecurityException, ServiceFailure {
			  KAoSGuard guard = GuardRetriever.getGuard();
			  if (guard != null) {
			      return guard.findPolicyDecision(action, obs);
			  } else if (_dirProxy != null) {
			      return _dirProxy.findPolicyDecision(action, obs);
			  }

			  throw new ServiceFailure("Policy service unavailable! Unable to find policy decision for: " + action);
	  }

	 /**
	  * The advice methods use the same guard-then-proxy order as the checks, but declare only
	  * ServiceFailure.
	  */
	 public List<ActionClassDescription> getConfiguration(
             List<String> policyIDs, ActionInstanceDescription requestedAction, boolean deepCheck, PolicyDecisionObserver obs)
     throws ServiceFailure{
         KAoSGuard guard = GuardRetriever.getGuard();
		  if (guard != null) {
		      return guard.getConfiguration(policyIDs, requestedAction, deepCheck, obs);
		  } else if (_dirProxy != null) {
		      return _dirProxy.getConfiguration(policyIDs, requestedAction, deepCheck, obs);
		  }

		  throw new ServiceFailure("Unable to obtain Guard!");
	 }
	 
	 public List<ActionClassDescription> getConfiguration(
			 ActionInstanceDescription actions, boolean deepAdvice, PolicyDecisionObserver obs)
	     	throws ServiceFailure{
		  KAoSGuard guard = GuardRetriever.getGuard();
		  if (guard != null) {
		      return guard.getConfiguration(actions, deepAdvice, obs);
		  } else if (_dirProxy != null) {
		      return _dirProxy.getConfiguration(actions, deepAdvice, obs);
		  }

		  throw new ServiceFailure("Unable to obtain Guard!");
	 }
	 
	  public List<ObligationActionDescription> getObligationsForTriggerCondition(
			  ActionInstanceDescription requestedAction, PolicyDecisionObserver obs)
			  	throws ObligationViolationException, ServiceFailure {

		  KAoSGuard guard = GuardRetriever.getGuard();
		  if (guard != null) {
		      return guard.getObligationsForTriggerCondition(requestedAction, obs);
		  } else if (_dirProxy != null) {
		      return _dirProxy.getObligationsForTriggerCondition(requestedAction, obs);
		  }

		  throw new ServiceFailure("Policy service unavailable! Unable to retrieve obligations for: " + requestedAction);
	  }

	  /**
	   * Returns a raw List, taken as is from whichever backend answers.
	   */
	  public List getForbiddenValuesForActionProperty(String action, ActionInstanceDescription actionInstance,
	           PolicyDecisionObserver obs)
	  	throws ServiceFailure {
		  KAoSGuard guard = GuardRetriever.getGuard();
		  if (guard != null) {
		      return guard.getForbiddenValuesForActionProperty(action, actionInstance, obs);
		  } else if (_dirProxy != null) {
		      return _dirProxy.getForbiddenValuesForActionProperty(action, actionInstance, obs);
		  }

		  throw new ServiceFailure("Policy service unavailable! Unable to obtain forbidden values for property: " + action);
	   }
	    
	    /**
	     * Does nothing for a null policy. Otherwise it always goes through the directory proxy,
	     * never the guard, sending empty added and changed lists with this policy as the only
	     * removal. Any exception from the update is printed and replaced by a ServiceFailure with
	     * no message.
	     */
	    public void removePolicy(PolicyMsg policy) throws ServiceFailure{
	    	if(policy != null){
	            if (_dirProxy == null) {
	                throw new ServiceFailure("Policy Service unavailable! Unable to remove policy: " + policy);
	            }

		    	List<PolicyMsg> addedPolicies = new ArrayList<PolicyMsg>();
		    	List<PolicyMsg> changedPolicies = new ArrayList<PolicyMsg>();
		    	List<PolicyMsg> removedPolicies = new ArrayList<PolicyMsg>();
		    	removedPolicies.add(0, policy);
		    	try {
	                _dirProxy.updatePolicies(addedPolicies, changedPolicies, removedPolicies);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new ServiceFailure();
                }
	    	}
	    	
	    }
	    
	    /**
	     * Always returns null; no backend is asked.
	     */
	    public  Integer getPolicyUpdateCount() {
			return null;
		}
		
		/**
		 * A failure in either step is printed and rethrown as a plain Exception naming the
		 * transport, and the proxy field keeps its previous value.
		 */
		private void initialize(String transport) throws Exception {
				try{
					//Obtain the guard before retrieving the directory proxy
				    GuardRetriever.getGuard();
					
					//Retrieve proxy to Central Directory
					_dirProxy = KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport(transport);
				}catch(Exception e){
					e.printStackTrace();
					throw new Exception("PolicyCheckingImpl: unable to obtain a reference the DirectoryService for transport: " + transport + "!");
				}
		}

	 /**
	  * Checks the level first, so disabled messages never reach the logger call.
	  */
	 protected void logMessage(String msg, int level) {
	     if (!_logger.isEnabledFor(level)) {
	     	return;
	     }
		    	
	  	_logger.logMessage(msg, level);
	 }

	 protected void logMessage(String msg, Exception e, int level){
	     if (!_logger.isEnabledFor(level)) {
		    	return;
		    }
	         
	     _logger.logMessage(msg, e, level);
	 }

}
