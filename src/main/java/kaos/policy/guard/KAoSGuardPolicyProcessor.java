package kaos.policy.guard;

import Communication.Communicator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.state.StateManager;
import kaos.core.csi.extension.state.StateManagerImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.policy.ViolatedObligationDescription;
import kaos.core.csi.policy.ViolatedObligationDescriptionImpl;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MsgUtils;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.metrics.MetricManager;
import kaos.ontology.roleValueMap.KAoSRoleValueMapChecker;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.util.ConceptTranslator;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.history.HistoryActionDescription;
import kaos.policy.information.CompoundConditionDescription;
import kaos.policy.information.PolicyInformation;
import kaos.policy.obligation.actionInstantiator.ObligedActionInstantiatorImpl;
import kaos.policy.util.SerializableOntDescription;
import kaos.time.DurationDescription;

import ri.acr.AcrAgentName;

public class KAoSGuardPolicyProcessor {
    private static Communicator jplCommunicator=null;

	/** The Logger for this class. */
	private Logger _logger = Logger.getLogger(this);


    /**
     * Reference to owning guard.
     */
    private KAoSGuardImpl _guard;

    /**
     * The default modality for agents who do not have a corresponding domain.
     */
    private String _authModality = PolicyConcepts.NegAuthorizationPolicy();

    /**
     * Used in checkDeepPermission
     */
    private boolean _deepCheck = false;

    /**
     * Used in checkDeepPermission.  Stores the negative policies that
     * forbid the action.
     */
    private List<String> _permissionExceptions;

    private Map<String, OntClassPropertyDescription> _cachedActionsPropertyInfos =
        new Hashtable<String, OntClassPropertyDescription>();


    /**
     * Orders obligations by the priority of their involved policy, highest first, then by policy
     * timestamp, newest first; it is used as the ordering of a TreeSet, so a result of 0 drops one
     * of the two elements.
     */
    class ObligationComparator implements Comparator<ActionInstanceDescription>{
        Map<String, PolicyInformation> foundObligationPositivePolicies = null;

        public ObligationComparator(Map<String, PolicyInformation> foundObligationPositivePolicies){
            this.foundObligationPositivePolicies = foundObligationPositivePolicies;

        }
        /**
         * Both obligations must carry an involvedPolicy value that is a key of the map passed to
         * the constructor, otherwise the lookup yields null and the priority read fails.
         */
        public int compare(ActionInstanceDescription o1, ActionInstanceDescription o2){
            OntPropertyDescription prop1 = o1.getProperty(PolicyActionConcepts.involvedPolicy());
            String id1 = prop1.getFirstValue();
            PolicyInformation p1 = foundObligationPositivePolicies.get(id1);
            OntPropertyDescription prop2 = o2.getProperty(PolicyActionConcepts.involvedPolicy());
            String id2 = prop2.getFirstValue();
            PolicyInformation p2 = foundObligationPositivePolicies.get(id2);

            int priority1 = p1.getPriority();
            int priority2 = p2.getPriority();
            if (priority1 != priority2)
                return priority2 - priority1;

            long time1 = p1.getTimeStamp();
            long time2 = p2.getTimeStamp();
            // Zero timestamps on both sides return 1, never 0, so two equal-priority untimed
            // obligations are both kept by the TreeSet instead of being merged as duplicates.
            if (time1 == 0 && time2 == 0)
                return 1;
            else return Long.signum(time2 - time1);
        }

    }

	/**
	 * Decision Making Service constants for use in describing the relationship 
	 * between a DecisionVector represented as an ActionInstanceDescription 
	 * and a PolicyPattern represented as an ActionClassDescription 
	 */
	/**
	 * Constant for use in describing partial match between
	 * a DecisionVector represented as an ActionInstanceDescription and a
	 * PolicyPattern represented as an ActionClassDescription 
	 */
	public static final int _PARTIAL_MATCH_ = 0x02;  // 10

	/**
	 * Constant for use in describing no match between a
	 * DecisionVector represented as ActionInstanceDescription and a
	 * PolicyPattern represented as an ActionClassDescription 
	 */
	public static final int _NO_MATCH_ = 0x01;  // 01

	/**
	 * Constant for use in describing full match between a
	 * DecisionVector represented as an ActionInstanceDescription and a
	 * PolicyPattern represented as an ActionClassDescription */
	public static final int _FULL_MATCH_ = 0x00;  // 00

	/**
	 * Collects the timing metrics of the policy processing.
	 */
	private static final MetricManager _metricsManager = MetricManager.getInstance();

	/**
	 * The policy decision database manager
	 */
	private PolicyDecisionDB _policyDecisionDB;

	
	/**
	 * Constructor
	 *
	 * @param impl The KAoSGuardImpl with which this processor is associated.
	 */
	public KAoSGuardPolicyProcessor(KAoSGuardImpl impl) {
        _guard = impl;
        _policyDecisionDB = new PolicyDecisionDB(this);
	}
	
	/**
	 * Return the policy decision database manager for this processor
	 * 
	 * @return PolicyDecisionDB to be used for maintaining the policy decision 
	 * database
	 */
	public PolicyDecisionDB getPolicyDecisionDB() {
		return _policyDecisionDB;
	}

    /**
     * Gets the authorization modality used for this guard.
     *
     * @return The currently used authorization modality.
     */
    public String getAuthModality() { return _authModality; }

    /**
     * Changes the modality used for authorization.
     *
     * @param modality New value for the modality.
     */
    public void setAuthModality(String modality){
        _authModality = modality;
    }




    // Guard
    /////////////////////////////////////////////////////////////////////////
    // Methods for policy processing...
    //


    /**
     * This method enforces (logs) the result of the permission check to
     * the history.
     *
     * @param origDescription The action instance description that is being queried for permission.
     * @param observer The PolicyDecisionObserver that will receive the result of the check.
     * @throws KAoSSecurityException If any of the actions are not permitted.
     */
    public void checkPermission(ActionInstanceDescription origDescription, PolicyDecisionObserver observer)
            throws KAoSSecurityException{

        long start = System.currentTimeMillis();
        ActionInstanceDescription description = null;

        String origCM = origDescription.getConceptMappingName();
        // Descriptions from a concept mapping other than KAoS are translated first; a null or
        // "KAoS" mapping is used as given.
        if (origCM != null && !origCM.equals("KAoS")) {
            description = ConceptTranslator.translateAID(origDescription);

            // An untranslatable action cannot be matched against policies, so only the actor's
            // modality, or the guard default, decides: negative throws, anything else permits.
            if (description == null) {
                String agentName = origDescription.getActor();
                String authModality = getAuthModalityForAgent(agentName);

                if (authModality == null)
                    authModality = _authModality;

                if (authModality.equals(PolicyConcepts.NegAuthorizationPolicy()))
                    throw new KAoSSecurityException();

                // the modality permits the untranslatable action
                return;
            }
        }
        else {
            description = origDescription;
        }

        String deciderID = getDecidingAuthorizationPolicy(description);

		long collectTime = System.currentTimeMillis();
        _metricsManager.add("checkPermission", collectTime - start);  //StatsCounter
        
        if(deciderID.equals(PolicyConcepts.PosAuthorizationPolicy())){
            if(_guard._policyDecisionsLogging)
					logCheckPermissionAction(description, PolicyConcepts.PosAuthorizationPolicy(),
						PolicyActionConcepts.GrantAuthorizationAction());
            return; // we're OK
        }
        // A concrete policy ID is resolved to check whether its modality is positive before
        // treating it as a denial.
        if(!deciderID.equals(PolicyConcepts.NegAuthorizationPolicy())){  //positive policy
            PolicyInformation decider = _guard.getPolicyDBManager().getPolicyInformation(deciderID);
            if (decider.getModality().equals(PolicyConcepts.PosAuthorizationPolicy())){
                if(_guard._policyDecisionsLogging)
                    logCheckPermissionAction(description, deciderID, PolicyActionConcepts.GrantAuthorizationAction());
                return; // we're OK
            }
        }

        // otherwise the deciderID is something that will raise an exception
		if(_guard._monitorAuthFailure){
			_guard.monitorAuthorizationFailure(origDescription); // we monitor failure only when action is denied
		}

        KAoSSecurityException exception = new KAoSSecurityException();
        // A deep check attaches every collected forbidding policy to the exception.
        if (_deepCheck && _permissionExceptions.size() >= 1)
            exception.setForbiddingPolicyIDs(_permissionExceptions);
        // Either defaultAuthorization or forbiddingPolicyId is set, never both, so callers can
        // tell a default denial from a policy denial.
        if (deciderID.equals(PolicyConcepts.NegAuthorizationPolicy()))
            exception.defaultAuthorization = true;
        else
            exception.forbiddingPolicyId = deciderID;

        // With appeals enabled the classifier gets the final say: returning normally grants
        // permission, and its own KAoSSecurityException replaces the one built here.
        if(_guard._appealNegAuth){
            try  {
                _guard._permissionClassifier.checkPermission(description, exception);
            	return; // success
            }
            catch (KAoSSecurityException e2)  {
                 throw e2;
            }

        } else if(_guard._policyDecisionsLogging) {
            	logCheckPermissionAction(description, deciderID, PolicyActionConcepts.AuthorizationFailureAction());
        	}

        throw exception;
    }

    /**
     * Checks if an action is allowed, and returns the entire list of
     * policies that forbid it.
     * While the deep check is running, negative authorization policies
     * do not stop the search; every matching one is collected and set
     * on the thrown exception.
     *
     * @param description The action instance description that is being queried for permission.
     * @param observer The PolicyDecisionObserver that will receive the result of the check.
     * @throws ServiceFailure If there is an internal failure looking up domains or policies.
     * @throws KAoSSecurityException If the action is not permitted.
     */
    public void checkDeepPermission(ActionInstanceDescription description, PolicyDecisionObserver observer)
            throws ServiceFailure, KAoSSecurityException{

        // A fresh list is created on every deep check so policies from an earlier call are not
        // reported again.
        _permissionExceptions = new Vector<String>();
        // The flag changes how getDecidingAuthorizationPolicy treats negative policies; it is
        // cleared on every exit path below so later ordinary checks are not affected.
        _deepCheck = true;
        try{
            checkPermission(description, observer);
        }
        catch(KAoSSecurityException e){
            _deepCheck = false;
            throw e;

        }catch(Exception ex){
            _deepCheck = false;
            ex.printStackTrace();
            throw new ServiceFailure("Deep permission check failed", ex);
        }

        _deepCheck = false;


    }


    /**
     * This method determines what the deciding policy would be for
     * some action, and returns the PolicyID for that policy.
     *
     * @param description The action instance description to be decided upon.
     * @return The String representation of the policy ID or one of the
     * policy concepts corresponding to default/absent policies.
     */
    protected String getDecidingAuthorizationPolicy(ActionInstanceDescription description){

        Set customAuthModality = null;

        String actorName = description.getActor();
        String defaultModality = (actorName != null) ? getAuthModalityForAgent(actorName) : null;

        if(defaultModality == null)
            defaultModality = _authModality;

        // Policies come sorted, so the first matching positive policy, or outside a deep check the
        // first matching negative one, decides.
        List results = _guard.getPolicyDBManager().getSortedAuthorizationPolicies();
        Iterator itr = results.iterator();
        while(itr.hasNext()){
            PolicyInformation pinfo = (PolicyInformation)itr.next();
            String modality = pinfo.getModality();
            OntClassDescription cad = pinfo.getControlActions();

            // A positive policy is passed over once the deep check has collected a denial, so
            // collected negatives cannot be outranked; it is also passed over when the action has
            // fewer properties than the policy's control actions less one, e.g. 2 properties
            // against 4 policy properties.
            if(modality.equals(PolicyConcepts.PosAuthorizationPolicy()) &&
                    ((_deepCheck && _permissionExceptions.size() >= 1) ||
                     description.getProperties().size() < cad.numberOfProperties() - 1))
                continue; // positive policy skipped: deep check already denied, or not enough attributes

            if(!matchPolicyWithAction(description, pinfo, customAuthModality, false))
                continue; // this policy doesn't apply

            if(modality.equals(PolicyConcepts.PosAuthorizationPolicy())){
                return PolicyConcepts.PosAuthorizationPolicy();
            }
            if(modality.equals(PolicyConcepts.NegAuthorizationPolicy())){
                // negative policy, keep on going
                if(_deepCheck)
                    _permissionExceptions.add(new String(pinfo.getPolicyID()));
                else
                    return pinfo.getPolicyID();
            }
            // for a conditional (Obligation) policy, we just ignore it right here, because it's not a decider
        }

        // The first collected negative policy stands in as the decider, which is then turned into
        // a denial by checkPermission.
        if(_deepCheck && _permissionExceptions.size() >= 1)
            return _permissionExceptions.get(0);

        // With no matching policy the actor's domain modality applies, falling back to the
        // guard-wide default when the actor has none.
        if(defaultModality.equals(PolicyConcepts.PosAuthorizationPolicy()))
            return PolicyConcepts.PosAuthorizationPolicy();
        return PolicyConcepts.NegAuthorizationPolicy();

    }


    /**
     * Gets the authorization modality for the agent.
     *
     * @param agentName The String of the agent's name.
     * @return String representing the agent's modality, or null if none found.
     */
    private String getAuthModalityForAgent(String agentName)
    {
        // An empty actor name yields no modality, so the caller falls back to the default.
        if (agentName.equals(""))
        	return null;

        	KAoSAgentDescription agentDesc = _guard.obtainActorDescription(agentName);

            if(agentDesc == null){
            	// The directory service actor is expected to lack a description, so it returns
            	// null without a log entry.
            	if (agentName.equals("urn:KAoS#KAoSDirectoryService"))
            		return null;

                if (_logger.isEnabledFor(3)){
                    _logger.logMessage("getAuthModalityForAgent: " +
                        "\n   *****  Guard does not contain description for agent: " + agentName, 3);
                }
                return null;
            }

        List domainNames = agentDesc.getDomainNames();
        if (domainNames == null){
            if (_logger.isEnabledFor(3)){
                _logger.logMessage("getAuthModalityForAgent: " +
                "\n   *****  The following description does not contain domain names:" + agentDesc +
                "/n    Unable to calculate authorization modality.",
                        3);
            }
            return null;
        }
        List domains = getDomainDescriptions(domainNames);

        // Domains that cannot be resolved are skipped, so an agent whose domains are all unknown
        // gets the default modality.
        if (domains == null || domains.isEmpty()){
            return null;
        }

        return calculateAuthModality(domains);
    }

    /**
     * Calculates modality of policy from list of domains, according
     * to its highest priority.  If all domains with the highest
     * priority do not agree on the modality, returns null.
     *
     * @param domains The List of domains used to calculate the modality.
     * @return String representing the agent's modality, or null if unable
     * to calculate modality.
     */
    private String calculateAuthModality(List domains){
        // Starting from 0 means only domains with a priority of 0 or more count; negative
        // priorities never enter the list.
        int highestPriority = 0;
        List domainsWithHighestPriority = new Vector();

        Iterator i = domains.iterator();
        while (i.hasNext()){
            DomainDescription domain = (DomainDescription)i.next();
            String desc = domain.getPriority();

            Integer priority;
            try{
                // Priorities are stored as strings; a domain whose priority is not an integer is
                // ignored.
                priority = new Integer(desc);
            } catch(NumberFormatException nfe){
                continue;
            }

            // A strictly higher priority restarts the candidate list; an equal one joins it, e.g.
            // priorities 2, 5, 5 leave the two priority-5 domains.
            if (priority.intValue() > highestPriority){
                domainsWithHighestPriority.clear();
                domainsWithHighestPriority.add(domain);
                highestPriority = priority.intValue();
            } else if (priority.intValue() == highestPriority){
                domainsWithHighestPriority.add(domain);
            }
        }
        if (domainsWithHighestPriority.size() == 0)
            return null; //could not find any numbers

        Iterator domainIter = domainsWithHighestPriority.iterator();
        String modality = ((DomainDescription)domainIter.next()).getModality();

        // If the top-priority domains disagree on modality the result is null, leaving the guard
        // default to decide.
        if (domainsWithHighestPriority.size() > 1){
            while (domainIter.hasNext()){
                DomainDescription currDomain = (DomainDescription)domainIter.next();
                if (!currDomain.getModality().equals(modality))
                    return null; //domains with highest priority don't agree
            }
        }
        return modality;
    }

    /**
     * This method logs any action.
     *
     * @param origDescription The description of the action. 
     * @param policyId        The id of the policy corresponding to the action. 
     * @param actionId        The id of the action. 
     */
	private void logCheckPermissionAction(ActionInstanceDescription origDescription,
				 		 		          String                    policyId,
						 		          String                    actionId)
	{ 
	    try{
	        // The logged action is attributed to this guard, with the checked action attached as
	        // its onAction value.
	        ActionInstanceDescriptionImpl grantDesc =
	                new ActionInstanceDescriptionImpl(null, actionId, _guard.getID());

	        OntPropertyDescriptionImpl oprop = new OntPropertyDescriptionImpl(PolicyActionConcepts.onAction());
	        oprop.setValueDescForValue(origDescription.getName(), origDescription);
	        grantDesc.addProperty(oprop);

	        OntPropertyDescriptionImpl prop1 = new OntPropertyDescriptionImpl(ActionConcepts.hasBeginTime()); 
	        prop1.addValue((new Long(System.currentTimeMillis())).toString());
	        grantDesc.addProperty(prop1);
	
            if(origDescription != null){
                OntPropertyDescriptionImpl prop2 = new OntPropertyDescriptionImpl(PolicyActionConcepts.onActor());
                prop2.addValue(origDescription.getActor());
                grantDesc.addProperty(prop2);
            }   		
            
            if(policyId != null){
            	OntPropertyDescriptionImpl prop2 = new OntPropertyDescriptionImpl(PolicyActionConcepts.involvedPolicy());
            	prop2.addValue(policyId);
            	grantDesc.addProperty(prop2);
            }
	
	        // Enforce logging...
	        _guard.logEvent(grantDesc);
	    } catch(URISyntaxException e){
	        e.printStackTrace();
	    }       	
	}

    /**
     * This method returns any obligations which would be triggered
     * by carrying out a given action.
     *
     * @param origDescription The original description used to obtain the obligations.
     * @param observer The observer used to check policy decisions.
     * @return List The list of obligations corresponding to the policy search,
     * or null if the action could not be translated.
     * @throws ObligationViolationException If some obligation could not be fulfilled.
     */
    public List<ObligationActionDescription> getObligationsForTriggerCondition(ActionInstanceDescription origDescription, PolicyDecisionObserver observer)
        throws ObligationViolationException{

        long start = System.currentTimeMillis();
        ActionInstanceDescription description = null;

        String origCM = origDescription.getConceptMappingName();
        // Foreign concept mappings are translated first; when translation fails no obligations are
        // looked up and null is returned.
        if (origCM != null && !origCM.equals("KAoS")) {
            description = ConceptTranslator.translateAID(origDescription);

            if (description == null) {
                return null;
            }
        }
        else {
            description = origDescription;
        }

        Map<String, PolicyInformation> foundObligationPositivePolicies =
            new HashMap<String, PolicyInformation>();
        List<PolicyInformation> foundObligationNegativePolicies = new Vector<PolicyInformation>();
        // Every obligation policy matching the action is sorted into positive ones, keyed by ID
        // for the comparator, or negative ones.
        List results = _guard.getPolicyDBManager().getSortedObligationPolicies();
        Iterator itr = results.iterator();
        while(itr.hasNext()){
            PolicyInformation pinfo = (PolicyInformation)itr.next();
            if(matchPolicyWithAction(description, pinfo, null, false)){
                String modality = pinfo.getModality();
                if(modality.equals(PolicyConcepts.PosObligationPolicy()))
                    foundObligationPositivePolicies.put(pinfo.getPolicyID(), pinfo);
                if(modality.equals(PolicyConcepts.NegObligationPolicy()))
                    foundObligationNegativePolicies.add(pinfo);
            }
        }

        SortedSet<ObligationActionDescription> sortedObligations =
            new TreeSet<ObligationActionDescription>(new ObligationComparator(foundObligationPositivePolicies));

		List<ViolatedObligationDescription> violatedObligations = new Vector<ViolatedObligationDescription>();

        ObligedActionInstantiatorImpl oai = new ObligedActionInstantiatorImpl();
        
        Iterator<PolicyInformation> posPolicyItr = foundObligationPositivePolicies.values().iterator();
        while(posPolicyItr.hasNext()){
            PolicyInformation pPolicy = posPolicyItr.next();
			
			// now we should constraint the action per the state conditions
			List<OntPropertyDescription> statePropDescs = getSatisfiedObligationConstraints(pPolicy, description);
			
            ActionInstanceDescription obligation = oai.instantiate(pPolicy, description);
            
            if (obligation == null)  {
                continue;
            }
            // An obligation carrying a reason for unfulfillment is collected as violated rather
            // than returned; every such obligation is thrown together after the loop.
            if (obligation.getProperty(ActionStatusConcepts.hasReasonForUnfulfillment()) != null) {
				// the action cannot be executed
				ViolatedObligationDescription violated =
					ViolatedObligationDescriptionImpl.createViolatedObligationDesc(obligation);
				violatedObligations.add(violated);
				continue;
            }
            
            try
            {
				// The involvedPolicy value is the key ObligationComparator relies on, so it must
				// be set before the obligation enters the sorted set.
				OntPropertyDescriptionImpl oprop = new OntPropertyDescriptionImpl(PolicyActionConcepts.involvedPolicy());
				oprop.addValue(pPolicy.getPolicyID());
				obligation.addProperty(oprop);
            } 
            catch (URISyntaxException e) 
            {
		        // A malformed policy URI ends the lookup with null, dropping obligations already
		        // gathered.
		        return null;
		    }
            
            // attach state properties to obligation
            if (statePropDescs != null) {
            	for (OntPropertyDescription prop : statePropDescs) {
            		obligation.addProperty(prop);
            	}
            }
            


            boolean doNotAdd = false;
            // A positive obligation is dropped only when a negative obligation policy of strictly
            // higher priority matches it; equal priority does not suppress it.
            for(int j=0; j < foundObligationNegativePolicies.size(); j++){
                PolicyInformation nPolicy = foundObligationNegativePolicies.get(j);
                if(nPolicy.getPriority() > pPolicy.getPriority()){
                //if obligation is forbidden by a higher priority
                    if(matchPolicyWithAction(obligation, nPolicy, null, false))
                        doNotAdd = true; // do not add it if it is negative
                }

            }

            if(!doNotAdd)
                sortedObligations.add((ObligationActionDescription) obligation);
        }        	
        _metricsManager.add("getObligations", System.currentTimeMillis() - start);  //StatsCounter

        // Check if any of the obligations were violated.
        if (violatedObligations.size() > 0) {
			ObligationViolationException ove = new ObligationViolationException();
			ove.setViolatedObligations(violatedObligations);
			throw ove;
		}

        // return the sorted results by policy priority of involved policy, or if equal priorities, by
        // time stamp of the involved policy (most recently created first).
        return new ArrayList<ObligationActionDescription>(sortedObligations);
    }


	/**
	 * This method returns true if the deciding authorization policy
	 * permits this action.
	 *
	 * @param description The action description to be checked.
	 * @return True if permitted, false otherwise.
	 */
	protected boolean isActionAuthorized(ActionInstanceDescription description){
		String deciderID = getDecidingAuthorizationPolicy(description);

		if(deciderID.equals(PolicyConcepts.PosAuthorizationPolicy()))
		    return true; // we're OK

		if(!deciderID.equals(PolicyConcepts.NegAuthorizationPolicy())){  //positive policy
            PolicyInformation decider = _guard.getPolicyDBManager().getPolicyInformation(deciderID);
            if (decider.getModality().equals(PolicyConcepts.PosAuthorizationPolicy()))
                return true;
        }

		// otherwise the deciderID is something that will raise an exception
		return false;
	}

    /**
     * Checks all the constraints attached to an obligation and builds
     * the status properties for them.
     *
     * @param pOblPolicy The PolicyInformation with the obligation constraints to check.
     * @param targAction The target ActionInstanceDescription for the obligation.
     * @return List of OntPropertyDescriptions corresponding to the obligation constraints,
     * empty if there are none.
     * @throws ObligationViolationException If the obligation failed to be adequately fulfilled.
     */
    private List<OntPropertyDescription> getSatisfiedObligationConstraints(PolicyInformation pOblPolicy, ActionInstanceDescription targAction)
        throws ObligationViolationException
    {

        OntClassDescription obligationActionClass = pOblPolicy.getControlActions();
        List stateProps = new Vector();  //OntPropertyDescription

        // Only policies carrying obligation constraints produce status properties; others give an
        // empty list.
        if(obligationActionClass.isPropertyPresent(PolicyConcepts.hasObligationConstraint())){

            Set constraintsSet=obligationActionClass.getInstancesForProperty(PolicyConcepts.hasObligationConstraint());
            if((constraintsSet != null) && (!constraintsSet.isEmpty())){
                // get the status of the trigger action
                // only the status of one trigger action is taken into account
                String refActionStatus = getTriggerStatus(targAction);
                // A trigger action without a readable status is treated as completed.
                if (refActionStatus==null)
					refActionStatus = ActionStatusConcepts.Completed();

                Iterator iter=constraintsSet.iterator();
                while (iter.hasNext()){
                    String instanceConstraint=(String)iter.next();
                    // Any one failing constraint throws for the whole policy.
                    if (!isObligationConstraintSatisifed(instanceConstraint,refActionStatus))
					{
						throw new ObligationViolationException("Policy ID: " + pOblPolicy.getPolicyID() +
							"Violated constraint: " + instanceConstraint);
					}

                    else {
                    	// map obligation constraint to Serialized Action State
                    	OntPropertyDescription statusProp=null;
						try{

							// Each satisfied constraint becomes a hasStatus property pointing at a
							// new Obliged instance with a fresh unique URI, linked to the trigger
							// action and the policy.
							statusProp = new OntPropertyDescriptionImpl(ActionStatusConcepts.hasStatus());
							// attach a new instance to this property containing all the information about
							// this particular constraint

	                    	String obligedInstanceUri = NamespaceValidator.validateURI(UniqueIdentifier.GenerateUID());
	                    	OntInstanceDescription obligedInstance =
	                    		new OntInstanceDescriptionImpl(obligedInstanceUri, ActionStatusConcepts.Obliged());

	                    	obligedInstance.addProperty(ActionStatusConcepts.hasRelationToTrigger(), instanceConstraint);

	                    	// attach the trigger action to the obliged instance
	                    	OntPropertyDescription trigerProp = obligedInstance.addProperty(ActionStatusConcepts.hasBeenTrigerredBy(),targAction.getName());
	                    	if (trigerProp!=null)
								trigerProp.setValueDescForValue(targAction.getName(),targAction);

							obligedInstance.addProperty(ActionStatusConcepts.involvedPolicy(), pOblPolicy.getPolicyID());

	                    	statusProp.addValue(obligedInstanceUri);
	                    	statusProp.setValueDescForValue(obligedInstanceUri, obligedInstance);

						} catch (URISyntaxException e)
						{
							e.printStackTrace();
						}
						// After a URI failure statusProp may still be null and is added as it is.
						stateProps.add(statusProp);

                    }
                }
            }
        }
        return stateProps;
    }

    //Returns the first type of the status instance of the trigger action
    private String getTriggerStatus(ActionInstanceDescription triggerAID){
		// Only the first value of the status property is read, and only when it carries an
		// OntInstanceDescription rather than a plain value.
		if (triggerAID.getProperty(ActionStatusConcepts.hasStatus())==null)
			return null;

		Set statusInstances=triggerAID.getProperty(ActionStatusConcepts.hasStatus()).getValues();
		if ((statusInstances==null) || (statusInstances.isEmpty()))
	    	return null;
	    else {
			// get the current status for the trigger action instance
			Object[] statusInstanceRef = statusInstances.toArray();
			if (!(statusInstanceRef[0] instanceof OntInstanceDescription))
				return null;
			OntInstanceDescription statusInstance
				= (OntInstanceDescription) statusInstanceRef[0];
			if (statusInstance==null)
				return null;

			return statusInstance.getFirstType();
	     }
    }

    // Method used to verify if an obligation constraint can still be fulfilled
    // given the current status of the reference (trigger) action
    private boolean isObligationConstraintSatisifed(String obligatedTagetActionStatus, String refAction){
        // Constraints not listed below, including a finish deadline, give false and so cause a
        // violation.
        boolean ret = false;

        // Starting before the reference action ends is accepted while that action is planned or
        // started; the later test on the same constraint is never reached.
        if (obligatedTagetActionStatus.equals(PolicyConcepts.StartBeforeRefActionEnd())) {
            if ((refAction.equals(ActionStatusConcepts.Planned())) ||
                (refAction.equals(ActionStatusConcepts.Started())))
                ret = true;
        } else {
            if (obligatedTagetActionStatus.equals(PolicyConcepts.FinishBeforeRefActionStart())) {
                if (refAction.equals(ActionStatusConcepts.Planned()))
                    ret = true;
            } else {
                if (obligatedTagetActionStatus.equals(PolicyConcepts.StartBeforeRefActionEnd())) {
                    if ((refAction.equals(ActionStatusConcepts.Planned())) ||
                        (refAction.equals(ActionStatusConcepts.Started())))
                        ret = true;
                } else {
                    if (obligatedTagetActionStatus.equals(PolicyConcepts.FinishBeforeRefActionEnd())) {
                        if ((refAction.equals(ActionStatusConcepts.Planned())) ||
                            (refAction.equals(ActionStatusConcepts.Started())))
                            ret = true;
                    } else {
                        // Starting after the reference action ends is accepted in the planned,
                        // started and completed states.
                        if (obligatedTagetActionStatus.equals(PolicyConcepts.StartAfterRefActionEnd())) {
                            if ((refAction.equals(ActionStatusConcepts.Planned())) ||
                                (refAction.equals(ActionStatusConcepts.Started())) ||
                                (refAction.equals(ActionStatusConcepts.Completed())))
                                ret = true;
                        } else {
                            if (obligatedTagetActionStatus.equals(PolicyConcepts.hasObligationFinishDeadline())) {
                            }
                        }

                    }
                }
            }
        }
        return ret;
    }



    /**
     * This method enforces permission and returns the list of
     * obligations that are to be carried out after this event finishes
     * (if permitted).
     *
     * @param description The ActionInstanceDescription to find permission for.
     * @param observer The PolicyDecisionObserver that will receive the result.
     * @return The obligations that are to be carried out by the actor of the action.
     * @throws KAoSSecurityException If the action is forbidden to be carried out.
     * @throws ObligationViolationException If any obligations could not be fulfilled.
     * @throws ServiceFailure If there is an internal failure looking up domains or policies.
     */
    public List<ObligationActionDescription> findPolicyDecision(ActionInstanceDescription description,
            PolicyDecisionObserver observer)   throws ObligationViolationException, KAoSSecurityException,ServiceFailure
    {


        // Obligations are gathered before the permission check so a denial can report them as not
        // attempted; this lookup may itself throw a violation first.
        List obligationPos = getObligationsForTriggerCondition(description, observer);
        try{
            checkPermission(description, observer);

        }catch(KAoSSecurityException e){
        //Obligations should not be monitored if original action is not permitted.
            if (obligationPos!=null){
		        e.setUnfulfilledObligations(obligationPos);
		        e.setReasonForUnfulfilledObligations("Original action not permitted.  Obligations not attempted.");
            }
            throw e;
        }

        if (obligationPos == null)
            return new ArrayList<ObligationActionDescription>();

        // sort obligations to us from those to other agents
        List otherAgentResults = new ArrayList();
        List selfResults = new ArrayList();
        List failedObligations = new ArrayList();

        // Obligations whose actor differs from the requester are forwarded to that actor's guard,
        // and the rest are returned to the caller.
        String myActorName = description.getActor(); // the sender

        // use the returned list of obligation actions to route the requests to the correct
        // actor who must ensure their completion
        Iterator itPos = obligationPos.iterator();
        while(itPos.hasNext()){
            ActionInstanceDescription actObl = (ObligationActionDescription)itPos.next();

            String actObligedActorName = actObl.getActor();
            // The obliged actor's name must be non-null here.
            if (!actObligedActorName.equals(myActorName)) {
                // we have an obligation posted to another agent
                otherAgentResults.add((ObligationActionDescription)actObl);
            }
            else {
                // otherwise the obligation is part of the results supplied back to us.
                selfResults.add((ObligationActionDescription)actObl);
            }
        }


        // send the obligations that are for the other agents
        itPos = otherAgentResults.iterator();

        while (itPos.hasNext()) {
            ObligationActionDescription actObl = (ObligationActionDescription)itPos.next();

            // send the ActionInstanceDescription in a request message to the
            // KAoSGuard for the other agent.
            MethodCallRequestMsg methodCallData = new MethodCallRequestMsg();

            Vector methodArgs = new Vector(2);
            methodArgs.add(actObl);
            methodArgs.add(description);
            methodCallData.setMethodNameArgs("processObligationRequest", methodArgs);
            // The remote guard is asked to run processObligationRequest without replying, so
            // delivery is not confirmed.
            methodCallData.setIsReplyRequested(false);  // do not expect return


            // send the message to the request to the obligation action
            String targActorName = actObl.getActor();

            // for that we need to pick up the locator for the guard of the agent.
            DefaultKAoSAgentDescription targActorDescriptionReq =
                (DefaultKAoSAgentDescription)_guard._kaosDirectoryService.createAgentDescription();

            targActorDescriptionReq.setEntityNameAsString(targActorName);

            AgentName m_agentName = null;
            Locator[] foundActorLocators = null;

            try {
                AgentDescription[] descs = _guard._kaosDirectoryService.search(targActorDescriptionReq);

                if(descs.length != 0){
                    m_agentName = descs[0].getAgentName();
                    foundActorLocators = descs[0].getLocators();

                }
                // Only the first directory match and its first locator are used.
                if(foundActorLocators !=null && foundActorLocators.length != 0){
                    TransportMessage transportMsg =
                        MsgUtils.wrapObject(_guard.myLocator,
                            foundActorLocators[0],
                            new AcrAgentName(_guard.myNickName),
                            m_agentName,
                            "request",
                            methodCallData);
                    _guard.myMessageSender.sendMessage(transportMsg);  // we send the ontActionDescription to the guard.
                }


            }
            catch (SearchException e) {
            } catch (NotLocatableException e) {
                e.printStackTrace();
            }
            // The actor counts as unreachable only when no locator was found; a send that failed
            // after a locator was found does not try alternates.
            if(!(foundActorLocators !=null && foundActorLocators.length != 0)){
                // this actor cannot be reached. If we have alternate actors for such case
                // we should process the message for them.
                boolean messageSent = tryAlternateObligationActors(actObl.getAlternateActors(), methodCallData);
                if (!messageSent) {
                    // we cannot do much besides report that we could not locate the
                    // obliged Actor or any of his alternates
                    ViolatedObligationDescription failedActObl = ViolatedObligationDescriptionImpl.createViolatedObligationDesc(actObl);
                    failedActObl.setReasonForViolation(ActionStatusConcepts.ObligedActorNotReachable);
                    failedObligations.add(failedActObl);
                }


                }
        }// end while loop others Actors


         // Obligations none of whose actors could be reached are thrown together, and the caller's
         // own obligations are then not returned.
         if (!(failedObligations.isEmpty())){
            // signal that some of the obligations for other actors could not be delivered
          	ObligationViolationException oex = new ObligationViolationException();
			oex.setViolatedObligations(failedObligations);
			throw oex;
		 }

        return selfResults;
    }


    /*
     * Private helper method to contact alternate actors if the main actor
     * for the obligation is not reachable.
     */

    private boolean tryAlternateObligationActors(Set alternateActors, MethodCallRequestMsg methodCallData){
        boolean messageSent=false;
        // Null or empty alternates mean the obligation cannot be delivered.
        if ((alternateActors == null) || (alternateActors.size() == 0))
            return false;
        Iterator it=alternateActors.iterator();

        while (it.hasNext()) {
            String targActorName=(String)it.next();
            // for that we need to pick up the locator for the guard of the agent.
            DefaultKAoSAgentDescription targActorDescriptionReq =
                (DefaultKAoSAgentDescription)_guard._kaosDirectoryService.createAgentDescription();
            targActorDescriptionReq.setEntityNameAsString(targActorName);

            AgentName m_agentName = null;
            Locator[] foundActorLocators=null;
            AgentDescription[] descs = null;

            try {
                descs = _guard._kaosDirectoryService.search(targActorDescriptionReq);
                if(descs.length == 0){
                    continue;
                }else{
                    m_agentName = descs[0].getAgentName();
                    foundActorLocators = descs[0].getLocators();
                }

            } catch (SearchException e) {
                continue;
            } catch (DirectoryFailure e) {
                continue;
            }

            if(!(foundActorLocators !=null && foundActorLocators.length != 0)){
                continue;
            }

            TransportMessage transportMsg = MsgUtils.wrapObject(
                _guard.myLocator,
                foundActorLocators[0],
                new AcrAgentName(_guard.myNickName),
                m_agentName,
                "request",
                methodCallData);
            // Stops at the first alternate whose send succeeds; transport failures move on to the
            // next alternate.
            try {
                _guard.myMessageSender.sendMessage(transportMsg);  // we send the ontActionDescription to the guard.
                messageSent=true;
                break;
            } catch (NotLocatableException e) {
                e.printStackTrace();
            } catch (TransportFailure e) {
                e.printStackTrace();
            }
        }
        return messageSent;
    }

    /**
     * Finds the configuration that would be OK for this event,
     * given the current policies in place.
     *
     * @param description The ActionInstanceDescription proposed.
     * @param isDefaultForDomain True if the configuration is to
     * become the default for this domain, false otherwise.
     * @param observer The PolicyDecisionObserver that will receive the result.
     * @return Always null; this variant is not implemented.
     */
    public  List<ActionClassDescription> getConfiguration(ActionInstanceDescription description,
            boolean isDefaultForDomain, PolicyDecisionObserver observer)
    {
        // The translation result is not used; the method returns null whether or not translation
        // succeeds.
        ActionInstanceDescription aid = null; // for conceptMapping
        String origCM = description.getConceptMappingName();
        if (origCM != null && !origCM.equals("KAoS")) {
            aid = ConceptTranslator.translateAID(description);

            if (aid == null) {
                return null;
            }
        }
        else {
            aid = description;
        }

        return null;
    }

    /**
     * Finds the values allowed for a property of an action, given the
     * configure obligations and the authorization policies in place.
     *
     * @param propertyNames Names of the properties; only the first one is used.
     * @param description Template of the action; serves as context to infer the permitted values.
     * @param excludeForbidden True to skip positive policies that require more properties
     * than the action has.
     * @param observer A PolicyDecisionObserver to watch the call.
     * @return List of ActionClassDescription holding the permitted values,
     * or null if no property name is given.
     */
    public List<ActionClassDescription> getConfiguration(List<String> propertyNames, ActionInstanceDescription description,
            boolean excludeForbidden, PolicyDecisionObserver observer)
    {
        // find out what kind of property does this ask
        long start = System.currentTimeMillis();
        Map<String,ValueChoices> valueChoices=new HashMap<String,ValueChoices>();

        // Only the first property name is used.
        if((propertyNames == null) || (propertyNames.isEmpty()))
        	return null;

        String desiredPropName = propertyNames.get(0);

        Set<String> deniedValues = new HashSet<String>();

        // for the initial checking what remains to be configured
        ActionInstanceDescription actTempValues = description.clone();
        actTempValues.removeProperty(desiredPropName);

        // A configure obligation that sets the queried property wins over the policy analysis and
        // its values are returned directly.
        try{
        	// Get all configure action obligations and return the values of the first one setting the property
        	List obligations = getObligationsForTriggerCondition(description, null);
        	if (obligations == null)
        		obligations = new ArrayList();

	        for(Iterator obIt = obligations.iterator(); obIt.hasNext();) {
	        	ActionInstanceDescription tdone = (ObligationActionDescription) obIt.next();

	        	// make sure we're checking a configure action
	        	String actionType = tdone.getFirstType();

	        	if(_guard._kaosDirectoryService.getSuperClassesOf(actionType).contains(ActionConcepts.ConfigureAction())) {

		        	// get the property we're looking for also possible sub-properties
	        		OntPropertyDescription propertyDescription = tdone.getProperty(desiredPropName);

	        		if(propertyDescription == null) {
	        			Set subProperties = _guard._kaosDirectoryService.getSubPropertiesOf(desiredPropName);
	        			Set props = tdone.getProperties();
	        			for(Iterator it = props.iterator(); it.hasNext();) {
	        				OntPropertyDescription testDesc = (OntPropertyDescription) it.next();
	        				// When no exact property is found, a sub-property of the queried one is
	        				// accepted.
	        				if (subProperties.contains(testDesc.getName())) {
	        					propertyDescription = testDesc;
	        					break;
	        				}

	        			}
	        		}

		            if(propertyDescription != null){
		            	Set values = propertyDescription.getValues();
		            	if (!values.isEmpty()) {
		            		ActionPropertyDescription leaf = new ActionPropertyDescription(desiredPropName,null);
		            		leaf.addMultipleInstances(values);

		            		List leafDescs = new ArrayList();
		            		leafDescs.add(leaf);

		            		ActionClassDescription result = new ActionClassDescription(description.getActionClassName(),leafDescs);
		            		result.addProperty(leaf); // where getProperty finds it
		            		List oCDList = new ArrayList();
		            		oCDList.add(result);
		            		if (observer != null)
		                        _policyDecisionDB
		                            .recordGetConfigurationDecission(description, excludeForbidden, propertyNames, observer, oCDList); //StatsCounter
		                    _metricsManager.add("getAllowedValuesForProperty", System.currentTimeMillis() - start);
		            		return oCDList;
		            	}
		            }
	        	}
	        }
        } catch (ObligationViolationException e) {
			e.printStackTrace();
		} catch (DirectoryFailure e) {
			e.printStackTrace();
		} catch (QueryState.UnknownConceptException e) {
			e.printStackTrace();
		}


        // no acceptable obligation, the allowable values are taken from the default domain property
        OntClassPropertyDescription oUBDoubt;
        oUBDoubt = getCachedPropertyInfoFor(actTempValues.getActionClassName(), desiredPropName);

	    // A property whose range cannot be read from the directory is reported to the caller as an
	    // IllegalArgumentException.
	    if(oUBDoubt == null){
			// we raise an exception
			throw new IllegalArgumentException("Property '" + desiredPropName + "' not found in directory service ");
		}
	    // the actor's domains give the modality, as for checkPermission; the guard's is the default
	    String actorName = description.getActor();
	    String defaultModality = (actorName != null) ? getAuthModalityForAgent(actorName) : null;
	    if(defaultModality == null)
	        defaultModality = _authModality;
	    // assume that all the Domain values are possible
	    if(defaultModality.equals(PolicyConcepts.PosAuthorizationPolicy())) {
			deniedValues.addAll(oUBDoubt.getAllInstances());
	    }

		//should evaluate against all the authorization policies
        List policies = _guard.getPolicyDBManager().getSortedAuthorizationPolicies();
        // Policies are applied from lowest priority up, so higher-priority policies overwrite
        // earlier additions and removals.
        Collections.reverse(policies); // get the policies from the lowest priority

        Iterator itr = policies.iterator();
        while(itr.hasNext()){
            PolicyInformation pinfo = (PolicyInformation)itr.next();
            OntClassDescription aOU = pinfo.getControlActions();
            String modality = pinfo.getModality();

            if(excludeForbidden && modality.equals(PolicyConcepts.PosAuthorizationPolicy())){
                // the case where there are no differences between the number of properties
                // applicable to action
                if((aOU.numberOfProperties() - 2) > actTempValues.getProperties().size())
                    continue; // this policy doesn't apply
            }
            // the property we are searching for is removed from the policy while matching
            OntClassPropertyDescription excludedPropDescriptionFromPolicy=aOU.getProperty(desiredPropName);

            // The policy's own queried property is taken out for matching and put back afterwards,
            // since the control action description is shared.
            aOU.removeProperty(desiredPropName);


            Set matchingValues = new HashSet();
            boolean tmpMatchResult = matchPolicyWithAction(actTempValues, pinfo, matchingValues, true);

            //restore the property in the ActionProperty Description of the policy
            if (excludedPropDescriptionFromPolicy!=null)
                aOU.addProperty(excludedPropDescriptionFromPolicy);


            if(!tmpMatchResult)
                continue;

            //if a policy partially matches on properties other than the desired one,
            // then no value for desiredPropName is derived from this policy


            if ((matchingValues!=null) &&
            				((matchingValues.size() > 1)||
            				  ((matchingValues.size() == 1)&&(!(matchingValues.contains(desiredPropName))))))
            	  continue;

            OntClassPropertyDescription propTmp = aOU.getProperty(desiredPropName);
            Set tmpValues=null;
            // A policy without the queried property applies to the whole range of that property.
            if(propTmp != null)
                tmpValues= propTmp.getAllInstances();
            else
                tmpValues= oUBDoubt.getAllInstances();

            // Negative policies remove their values from the allowed set; positive ones add them.
            if(modality.equals(PolicyConcepts.NegAuthorizationPolicy())){
                // the values of a negative policy are removed
                deniedValues.removeAll(tmpValues);

            }else{
                // for the case where all values
                deniedValues.addAll(tmpValues);
            }
            
            // remember which policy last added or removed each value
            for (Iterator iter2 = tmpValues.iterator();iter2.hasNext();) {

                String str=(String)iter2.next();


                ValueChoices vt;
                if(valueChoices.get(str)==null)
                {
                    vt=new ValueChoices();
                    valueChoices.put(str, vt);
                } else vt=valueChoices.get(str);

                //Check modality
                if(modality.equals(PolicyConcepts.NegAuthorizationPolicy()))
                    vt.policyRemoving= pinfo.getPolicyID();
                else vt.policyAdding= pinfo.getPolicyID();
            }

        }

        // Need to deconflict the allowed values here
        for(String str:valueChoices.keySet()){
            // Only values currently allowed are re-examined.
            if(!deniedValues.contains(str))// if the possible value str does not apear
                continue;

           ValueChoices vt=valueChoices.get(str);
        	// check if the values are contradictory
            if((vt.policyAdding!=null)&&(vt.policyRemoving!=null)){

                	// check for priority conflict
                	if(_guard.getPolicyDBManager().getPolicyInformation(vt.policyAdding).getPriority() !=
                            _guard.getPolicyDBManager().getPolicyInformation(vt.policyRemoving).getPriority())
                		continue; // If there is no max priority ambiguity it doesn't apply

                	  ArrayList<String> policyPair = new ArrayList<String>();
                      policyPair.add(vt.policyRemoving);
                      policyPair.add(vt.policyAdding);

                      // IF conflict exists send the possible value + two policies to JPL environment.=>
                      String teqResponse=deconflictPolicyDecision(policyPair);

                      // With no answer the value keeps its current state.
                      if (teqResponse==null){
                    	  _logger.logMessage("getConfiguration:Recived null from deconfliction server for "+ str,2);
                    	  continue;
                    	  }

                      if (teqResponse.equals(vt.policyRemoving)){// remove value from DOUBT
                      	if (deniedValues.contains(str)){
                      		_logger.logMessage("getConfiguration: Removing "+ str + " base on policy " + teqResponse,4);
                      		deniedValues.remove(str);
                      	}
                      } else if (teqResponse.equals(vt.policyAdding)) {
							if (!deniedValues.contains(str)) {// add value to
																// DOUBT
								_logger.logMessage("getConfiguration: Adding " + str + " base on policy " + teqResponse,
										4);
								deniedValues.add(str);
							}
						}



        	}
        }

	  	// deniedValues holds the set of allowed values
        ActionPropertyDescription propertyDescriptionResult;
			propertyDescriptionResult = new ActionPropertyDescription(desiredPropName,null);
			propertyDescriptionResult.addMultipleInstances(deniedValues);
        List leafDescriptionsL = new ArrayList();
        leafDescriptionsL.add(propertyDescriptionResult);

        ActionClassDescription result =
			new ActionClassDescription(description.getActionClassName(), leafDescriptionsL);
        result.addProperty(propertyDescriptionResult); // where getProperty finds it
        List oCDList = new ArrayList(); // ActionClassDescription
        oCDList.add(result);

        // observer to note what do we send back under various descissions
        if (observer!=null)
			_policyDecisionDB.recordGetConfigurationDecission(description, excludeForbidden, propertyNames,
				observer, oCDList);
        _metricsManager.add("getAllowedValuesForProperty", System.currentTimeMillis() - start);

        return oCDList;

	}

	private String deconflictPolicyDecision(ArrayList<String> policyIds) {
		_logger.logMessage("Sending conflicting policies do JPL", 2);
		String policyConflictResolution = null;
	    // The communicator is created only when the enable.jpl system property is true, and then
	    // kept for all instances; a failed creation is retried next time.
	    if(Boolean.getBoolean("enable.jpl")){
	    	if (jplCommunicator == null) {
	            try {
	                jplCommunicator=new Communicator();
	            } catch (Exception e) { _logger.logMessage("Problem in Communicator: "+e.getMessage(),2);}
	        }
	    }

		// Communicate with JPL
		if (jplCommunicator != null) {
			String serverResponse;
			String activePolicies;
		    ArrayList<String> stateVectorOWL = new ArrayList<String>();
			for (OntInstanceDescription stateDesc : ((StateManager) StateManagerImpl.getInstance()).getStates()) {
				stateVectorOWL.add(stateDesc.getAsOWL());
			}

			String timestamp = (Long.valueOf(System.currentTimeMillis()).toString());

			serverResponse = jplCommunicator.sendPoliciesEnvironmentVector(this._guard.getID(), policyIds, stateVectorOWL, timestamp, timestamp);

			_logger.logMessage(
					"getConfiguration: Response from server, conflict policies send: " + serverResponse, 4);
			activePolicies = jplCommunicator.getResolvedActivePolicies(this._guard.getID());

			// Polls once a second until the reply no longer reports an unresolved conflict, with
			// no upper bound on the wait.
			while (activePolicies != null && activePolicies.contains("Conflict is not resolved yet!")) {
				activePolicies = jplCommunicator.getResolvedActivePolicies(this._guard.getID());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			_logger.logMessage("getConfiguration: Active policies w/o conflicts are returned: " + activePolicies,
					4);

			// Here we assume one policy set as response => one ID
			if (activePolicies != null && activePolicies.indexOf(',') > 0) {
				activePolicies = activePolicies.substring(activePolicies.indexOf(',') + 1);
			}
			// An answer naming neither of the two conflicting policies gives null.
			if (!policyIds.contains(activePolicies))
				_logger.logMessage("getConfiguration: policy for conflict resolution is unknown: " + activePolicies,
						2);

			else
				policyConflictResolution = activePolicies;

			} else {
			_logger.logMessage("getConfiguration: Error: jplCommunicator not available.", 2);
		}
		return policyConflictResolution;
	}

    /**
     * Records, for one value, the last policy that added it and the last policy that removed it
     * during getConfiguration.
     */
    class ValueChoices{

    	public String policyAdding=null;
    	public String policyRemoving=null;

    	}


    /**
     * Looks for all values for a property which are forbidden by the
     * negative authorization policies matching the action.
     *
     * @param propertyName The String of the name of the property
     * under consideration.
     * @param description The ActionInstanceDescription to find forbidden values for.
     * @param observer The PolicyDecisionObserver that will receive the results of the lookup.
     * @return The Vector of OntInstanceDescription which are forbidden.
     */
    public Vector<OntInstanceDescription> getForbiddenValuesForActionProperty(String propertyName,
				 										      ActionInstanceDescription description,
				 										      PolicyDecisionObserver observer)
    {
        long start = System.currentTimeMillis();
        
        ActionInstanceDescription aid = description;
        String propLocalName = propertyName;
        Vector partial = new Vector();

        List management = _guard.getPolicyDBManager().getSortedAuthorizationPolicies();
        Iterator itPol = management.iterator();

        while(itPol.hasNext()){
            PolicyInformation nPol = (PolicyInformation)itPol.next();
            String modality = nPol.getModality();

            if(!modality.equals(PolicyConcepts.NegAuthorizationPolicy()))
                continue;

            OntClassDescription aOU = nPol.getControlActions();

            // The queried property must be absent from the action, otherwise
            // IllegalArgumentException is thrown, but only once a negative policy is reached.
            if(aid.getProperty(propLocalName) != null)
                throw new IllegalArgumentException("Property " + propLocalName + " shouldn't be in the ActionInstanceDescription! ");

            OntClassPropertyDescription propCopy = aOU.getProperty(propLocalName);
            // Full and partial matches both count, so a negative policy contributes its values
            // unless it cannot match at all.
            if(propCopy == null || aOU.matchInstanceWithClass(aid, null) == _NO_MATCH_)
                continue;

            //we can have here either full match or partial match
            Iterator itAllVs = propCopy.getAllInstances().iterator();
            while(itAllVs.hasNext()){
                String noV = (String)itAllVs.next();

                SerializableOntModelImpl serModelConstraint;
                try {
                    // Values whose ontology structure cannot be built are skipped.
                    serModelConstraint = _guard._kaosDirectoryService.getConstructedOntologyStructure(noV);
                } catch (Exception e) {
                    continue;
                }

                if(serModelConstraint != null){
                    OntInstanceDescriptionImpl insDesc;
                    try {
                        insDesc = new OntInstanceDescriptionImpl(serModelConstraint, _guard._kaosDirectoryService);
                    } catch (URISyntaxException e) {
                        continue;
                    }
                    partial.addElement(insDesc);
                }
            }
        }

        _metricsManager.add("getForbiddenValuesForProperty", System.currentTimeMillis() - start);  //StatsCounter
        return partial;
    }

    // helper method to cache asks to directory service for default property types for a particular class
    private OntClassPropertyDescription getCachedPropertyInfoFor(String actionClassName, String propertyInteresedLocalName){
        // The cache is keyed by action class and property name.
        String cacheKey = actionClassName + " " + propertyInteresedLocalName;
        OntClassPropertyDescription propertyInfo =
            _cachedActionsPropertyInfos.get(cacheKey);

        if(propertyInfo ==null){
            try {
                String rangeUri = _guard._kaosDirectoryService.getRangeOnPropertyForClass(actionClassName, propertyInteresedLocalName);
                // on this rangeOnprop we need to get instances
                Set allValues = _guard._kaosDirectoryService.getInstancesOf(rangeUri);

                propertyInfo = new OntClassPropertyDescription(propertyInteresedLocalName);
                propertyInfo.addMultipleInstances(allValues);
                _cachedActionsPropertyInfos.put(cacheKey, propertyInfo);
            } catch (Exception e) {
                // A directory failure is not cached, so the next call asks again.
                _logger.logMessage(".getDefaultPropertyFor: problem to read it from DS - " + e,2);
                return null;
            }
        }
        return propertyInfo;
    }

    /**
	 * Matches a description (request) against the action of the policy.
	 * Further constraints are imposed by the role value maps of the policy
	 * on the action and the actor performing it, and by the policy conditions.
	 *
	 * @param description The action to be matched.
	 * @param policy The policy to match against.
	 * @param matchedPropertiesForMultipleValuedProperties Receives the properties matched
	 * by the action class matching.
	 * @param onlyOnOcdPropertiesPresent True to accept partial matches for all modalities.
	 * @return true if matches false otherwise
     */
    public boolean matchPolicyWithAction(ActionInstanceDescription description, PolicyInformation policy,
                   Set<String> matchedPropertiesForMultipleValuedProperties, boolean onlyOnOcdPropertiesPresent)
    {
        String modality = policy.getModality();
        ActionInstanceDescription aid = description;
        PolicyInformation nPol = policy;

        int ret = nPol.getAction().matchInstanceWithClass(aid, matchedPropertiesForMultipleValuedProperties);
        // A partial match is rejected for positive authorization and for obligation policies
        // unless onlyOnOcdPropertiesPresent is set; negative authorization always accepts it.
        if(ret == _PARTIAL_MATCH_){
            if(!onlyOnOcdPropertiesPresent){
                if((modality.equals(PolicyConcepts.PosAuthorizationPolicy())))
                    return false;

                if((modality.equals(PolicyConcepts.PosObligationPolicy()))||
					  (modality.equals(PolicyConcepts.NegObligationPolicy())))
                    return false;
            }
        }
        else if(ret != _FULL_MATCH_){
                return false;
        }

        //here now check role value maps
        KAoSRoleValueMapContainer policyRVM = policy.getActionRVM();

        // Role value maps are checked against the actor's description, which must be known to the
        // guard, as every map must hold.
        if((policyRVM != null) && (policyRVM.getAllMaps() != null) && (policyRVM.getAllMaps().size() > 0)){
            String actorName = aid.getActor();
            KAoSAgentDescription agentDescr = _guard.obtainActorDescription(actorName);

            OntInstanceDescription iDescr = null;
            try {

                iDescr = new OntInstanceDescriptionImpl(actorName, ActorConcepts.Actor());

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // add the ontological types of the actor
            if (agentDescr != null)
            for (String typeName : agentDescr.getEntityOntologicalTypeNames()) {
                try {
                    iDescr.addType(typeName);
                } catch (URISyntaxException e) {
                }
            }

				// add any values assigned through roleValueMaps
				Iterator it2 = (agentDescr != null) ? agentDescr.getProperties().values().iterator()
					: Collections.emptyList().iterator();
                while(it2.hasNext()){
                    OntPropertyDescription prop = ((Property)it2.next()).getOntPropertyRep();
                    if(prop != null){
                        iDescr.addProperty(prop);
                    }
                }
				// The actor instance is attached to the performedBy property of the passed
				// description, changing it in place; that property must already be present.
				if (iDescr != null){
					OntPropertyDescription oPerfBy = aid.getProperty(ActionConcepts.performedBy());
					oPerfBy.setValueDescForValue(actorName, iDescr);
					aid.addProperty(oPerfBy);
				}


            boolean match = false;

            Iterator roleValueMaps = policyRVM.getAllMaps().iterator();
            while(roleValueMaps.hasNext()){
                KAoSRoleValueMapImpl roleValueMap = (KAoSRoleValueMapImpl) roleValueMaps.next();

                match = KAoSRoleValueMapChecker.matchRoleValueMapWith(roleValueMap, aid, aid, null, null,
					 _guard._kaosDirectoryService);

                if(!match)
                    return false;
            }

            // All role value maps must hold; the first that does not rejects the policy.
            if(!match)
                return false;
        }

         if(!matchPolicyConditions(description, policy))
             return false;

        return true;
    }// end match

    /**
     * Matches the condition of the policy, if any, and the role value maps
     * between the matched history actions.
     *
     * @param description The ActionInstanceDescription for the coming action.
     * @param policy the policy information
     * @return true if conditions match, false otherwise
     */
    protected boolean matchPolicyConditions(ActionInstanceDescription description, PolicyInformation policy){
        if (policy.getCondition()==null)
        	return true;

        Map<String,List<ActionInstanceDescription>> historyRVDMatches=new HashMap();
        // History conditions record their matched actions by role value map ID so the
        // cross-history maps can compare them afterwards.
        boolean ret = matchCondition(description, policy.getCondition().getConditionDetail(), policy.getPolicyRVM(),historyRVDMatches);

        if(ret)
			ret = matchInterHistoryRVMs(historyRVDMatches, policy.getPolicyRVM());

        return ret;

    }

    /**
     * Matches the condition requested: history conditions against the event history,
     * state conditions against the state manager, and compound conditions recursively.
     *
     * @param description The action being checked.
     * @param condition The condition to match.
     * @param policyRVM The role value maps of the policy.
     * @param mappedRVMIDs Receives the matched history actions by history role value map id.
     * @return true if matches, false otherwise
     */
    protected boolean matchCondition(ActionInstanceDescription description, SerializableOntDescription condition,
			 		  	KAoSRoleValueMapContainer policyRVM,Map<String,
					  	List<ActionInstanceDescription>> mappedRVMIDs)
    {
            if ((condition instanceof HistoryActionDescription)){
				List<ActionInstanceDescription> historyActionsMatched = matchPolicyHistory((HistoryActionDescription) condition,
					description, policyRVM);
            	// A history condition holds when at least its minimum cardinality of actions is
            	// found, e.g. a minimum of 2 needs two matching events.
            	if (historyActionsMatched.size() >= ((HistoryActionDescription)condition).getMinCardinality()){

					mappedRVMIDs.put(((HistoryActionDescription)condition).getHistoryRVMId(), historyActionsMatched);
					return true;
				}

				else return false;
			}

			if (condition instanceof OntClassDescription){
				// we consider here that there is only one condition for the verification
				OntClassDescription cp = (OntClassDescription) condition;
				StateManager sM =  (StateManager) StateManagerImpl.getInstance();

				return sM.isStateSatisfied(cp);

			}

            if ((condition instanceof CompoundConditionDescription)){
                CompoundConditionDescription compositeCondition =
                    (CompoundConditionDescription)condition;
                HypertextPolicyTemplate.CONNECTIVE_TYPE connective = compositeCondition.getConnectiveType();
                List<SerializableOntDescription> conditions = compositeCondition.listConditions();
                Iterator<SerializableOntDescription> ic = conditions.iterator();
                SerializableOntDescription singleCondition;
                // AND stops at the first false and OR at the first true; otherwise the last result
                // is returned, so an empty list counts as true.
                boolean result = true;
                while(ic.hasNext()){
                    singleCondition = ic.next();
                   result = matchCondition(description, singleCondition, policyRVM,mappedRVMIDs);
                   if(result){
                    if(connective.equals(HypertextPolicyTemplate.CONNECTIVE_TYPE.OR))
                        return true;
                   }
                   else{
                   if(connective.equals(HypertextPolicyTemplate.CONNECTIVE_TYPE.AND))
                        return false;
                   }
                }
                return result;
            }

            // Condition types not handled above are treated as satisfied.
            return true;
    }



    /**
	 * Verifies the role value maps that relate two sub-histories, comparing
	 * the property values of the actions matched for each of them.
	 *
	 * @param mappedRVMIdsA The matched history actions by history role value map id.
	 * @param sharedRVMs The role value maps of the policy.
	 * @return false if any comparison fails, true otherwise
	 */
    protected boolean matchInterHistoryRVMs(Map<String,List<ActionInstanceDescription>> mappedRVMIdsA,
			KAoSRoleValueMapContainer sharedRVMs)
    {
        boolean selectorResult = true;
        if (sharedRVMs == null)
            return selectorResult;

        Iterator itSaRVM = sharedRVMs.getAllMaps().iterator();

        while(itSaRVM.hasNext()){
			KAoSRoleValueMapImpl roleValueMap = (KAoSRoleValueMapImpl) itSaRVM.next();

        	// Only maps with both paths starting with "History" are compared; the text after the
        	// "History*" prefix is the history map ID.
        	if (roleValueMap.getFirstPath().get(0).startsWith("History")&&
				roleValueMap.getSecondPath().get(0).startsWith("History")){

				String firstRVMIDA = roleValueMap.getFirstPath().get(0).substring("History*".length());
				String secondRVMIDB = roleValueMap.getSecondPath().get(0).substring("History*".length());

				List a1 = (List) mappedRVMIdsA.get(firstRVMIDA);
				List a2 = (List) mappedRVMIdsA.get(secondRVMIDB);
				if (a1 == null || a2 == null)
					continue;

				Iterator iteratorA = a1.iterator();
				String propA = roleValueMap.getFirstPath().get(1);
				String propB = roleValueMap.getSecondPath().get(1);

				while (iteratorA.hasNext()){

					ActionInstanceDescription actA = (ActionInstanceDescription) iteratorA.next();

					OntPropertyDescription propDescA = actA.getProperty(propA);
					String valA = propDescA.getFirstValue();

					Iterator iteratorB = a2.iterator();
					while(iteratorB.hasNext()){
						ActionInstanceDescription actB = (ActionInstanceDescription) iteratorB.next();

						OntPropertyDescription propDescB = actB.getProperty(propB);
						String valB = propDescB.getFirstValue();

						// this is the case when the values are numerical
						try{
							// Values that both parse as numbers are compared numerically;
							// otherwise string and set comparisons apply.
							double doubleValA = Double.valueOf(valA).doubleValue();
							double doubleValB = Double.valueOf(valB).doubleValue();

							// Each comparison sets the result, and any failing comparison
							// rejects the condition.
							if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.LESS_THAN_MAP)){
								selectorResult =  doubleValA < doubleValB;
							}else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.LESS_OR_EQUAL_MAP)){
								selectorResult =  doubleValA <= doubleValB;
							}else  if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.NUMERIC_EQUALITY_MAP)){
								selectorResult =  doubleValA == doubleValB;
							}else  if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.GREATER_OR_EQUAL_MAP)){
								selectorResult =  doubleValA >= doubleValB;
							}else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.GREATER_THAN_MAP)){
								selectorResult =  doubleValA > doubleValB;
							}

						} catch(NumberFormatException e1){
							// not numerical: the values are compared as strings or as sets
							if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.STRING_EQUALITY_MAP)){
								selectorResult = valA.equals(valB);
							}else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.STRING_STARTS_WITH_MAP)){
								selectorResult = valA.startsWith(valB);
							}else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.STRING_CONTAINMENT_MAP)){
								selectorResult = valA.contains(valB);
							}else{
								// then the restriction are not numerical
								//get the values
								Set vA = propDescA.getValues();
								Set vB = propDescB.getValues();

								if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP)){
									selectorResult = vA.equals(vB);
								}else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP)){
									selectorResult = vA.containsAll(vB);
								}else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP)){
									selectorResult = vB.containsAll(vA);
								}else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.DISJOINTMENT_MAP)){
									Iterator itB = vB.iterator();

									while(itB.hasNext()){
										String sb = (String)itB.next();

										if (vA.contains(sb)){
											selectorResult = false;
											break;

										}
									}
								} else if (roleValueMap.getMapType().equals(KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP)){
									selectorResult = false;
									Iterator itB = vB.iterator();

									while(itB.hasNext()){
										String sb = (String)itB.next();

										if (vA.contains(sb)){
											selectorResult = true;
											break;

										}
									}
								}
						}
					}
					if (!selectorResult)
						return false;
				}
			}
		}
    }
        return selectorResult;
    }



    /**
     * Matches the given history condition against the event history.
     *
     * @param description The history condition of the policy.
     * @param action The coming action that triggers the check.
     * @param roleValueMaps The KAoSRoleValueMapContainer that includes all the
     * policy role value maps.
     * @return List of ActionInstanceDescription corresponding to the matched
     * actions from the history.
     */
	protected List<ActionInstanceDescription> matchPolicyHistory(HistoryActionDescription description,
		ActionInstanceDescription action, KAoSRoleValueMapContainer roleValueMaps){
      List<ActionInstanceDescription> ret=new Vector<ActionInstanceDescription>();
		OntClassDescription validPLHActionClass = description.getRegisteredAction();

       ObligedActionInstantiatorImpl oaii =new ObligedActionInstantiatorImpl();
         try {
	       // Failing to add role value map properties gives an empty result, which fails any
	       // condition with a positive minimum cardinality.
	       oaii.addRoleValueMapPropertiesToActionInfo(roleValueMaps,
				description.getHistoryRVMId(),
				validPLHActionClass,
				action);

		} catch (Exception e) {

			e.printStackTrace();
			return ret;
		}

        DurationDescription startDuration = description.getHistoryValidityStartDuration();
        DurationDescription endDuration = description.getHistoryValidityEndDuration();

        // The returned events come straight from the event history manager, filtered by the
        // validity durations.
        return _guard.getEventHistoryManager().findEventsOfType(validPLHActionClass,startDuration, endDuration);
    }

    private List<DomainDescription> getDomainDescriptions(List<String> domainNames){
        List<DomainDescription> domainDescriptions = new ArrayList(domainNames.size());

                        Iterator i = domainNames.iterator();
                        while (i.hasNext()){
                                String domainName = (String)i.next();
                                DomainDescription domainDesc = _guard.getDescriptionForDomain(domainName);
                                // Domains the guard does not know are skipped.
                                if (domainDesc == null)
                                        continue;
                                domainDescriptions.add(domainDesc);
                        }
                        return domainDescriptions;
                }
} // end class
