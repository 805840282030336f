/*
 * Acts as a client-side proxy for a directory service. Nearly every public method packs its
 * arguments into a Vector in parameter order, sends a MethodCallRequestMsg named after a remote
 * method, and casts whatever result comes back. Most calls go through invokeMethod. Calls that
 * carry an agent id go through invokeForwardingMethod, which tags the request with a forwarding
 * symbol. register, deregister, modify and the one-argument search build their messages with
 * createMessageToSend and read replies through the check*Result helpers. Local state is limited to
 * the service properties, an optional per-actor action cache, and a static reference that init
 * publishes.
 */
package kaos.core.service.directory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.policy.PolicyListener;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.authentication.KAoSAuthenticationObject;
import kaos.core.service.util.MethodCallProxyHelper;
import kaos.core.service.util.MsgSender;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SymbolNotFoundException;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.information.PolicyInformation;
import kaos.policy.management.PolicyAnalyzes;
import kaos.xmlschema.repository.XMLSchemaContainer;

/**
 * DirectoryServiceProxy is an agent directory service.
 */
public class DirectoryServiceProxy extends MethodCallProxyHelper
	implements DirectoryService{

	/**
	 * Static, so every instance and thread sees one value. It stays null until some proxy's init
	 * runs, and afterwards it holds the most recently initialised proxy. The assignment in init
	 * compiles, which shows this class can itself be used as an OntologyService.
	 */
	public static OntologyService localOntologyInterfaces= null;
	
	/**
	 * Controls both reading from and writing to _actionsForActor. It is false by default, so
	 * nothing is cached until setCaching(true) is called.
	 */
	private boolean _useCache= false;
	/**
	 * Maps an actor URI to the set the remote side last returned for that actor. Only
	 * getActionsActorCanPerform adds entries, and only clearCache removes them. The map is keyed
	 * by the exact URI string, so two spellings of one actor get separate entries.
	 */
	private HashMap<String, Set<String>> _actionsForActor=new HashMap<String, Set<String>>();

	/**
	 * Held only in this object: the getter and setter never contact the remote side. It is null
	 * until setServiceProperties is called.
	 */
	protected ServiceProperties _serviceProps;
	public DirectoryServiceProxy () {
		super();
	}
	/**
	 * Builds a fresh local description without any remote call. It is the same concrete type that
	 * getAgentDescriptionForAgentID fills in as a search probe.
	 */
	public AgentDescription createAgentDescription() {
		return new DefaultKAoSAgentDescription ();
	}

	/**
	 * Get the ServiceProperties for the DirectoryService
	 *
	 * @return the current ServiceProperties object
	 */
	public ServiceProperties getServiceProperties () {
		return _serviceProps;
	}

	/**
	 * Set the ServiceProperties for the DirectoryService
	 */
	public void setServiceProperties(ServiceProperties newValue) {
		_serviceProps = newValue;
	}

	/**
	 * There is no try block here, so a remote exception reaches the caller unchanged as a plain
	 * Exception. A null result fails on unboxing with a NullPointerException, which is not wrapped
	 * either.
	 */
	public boolean isSnapshotLoaded() throws Exception {
		return ((Boolean) invokeMethod("isSnapshotLoaded", null)).booleanValue();
	}

	/**
	 * The path goes first and the action list second, and the list travels as one element.
	 * Failures are not converted into DirectoryFailure; they propagate as thrown by invokeMethod.
	 */
	public void saveSnapshot(String savePath, List<ActionInstanceDescription> impactedActions) throws Exception {
		Vector args= new Vector(2);
		args.addElement(savePath);
		args.addElement(impactedActions);
		invokeMethod("saveSnapshot", args);
	}

	/**
	 * Shows the wrapper pattern used by most methods below. A DirectoryFailure raised remotely and
	 * rethrown by invokeMethod reaches the caller as the same object. Any other Exception,
	 * including a transport error or a ClassCastException, is wrapped in a new DirectoryFailure
	 * that keeps it as the cause.
	 */
	public void addOntologicalTypeToEntity(String entityName, String type, String space)
		throws DirectoryFailure{
		Vector args= new Vector(3);
		args.addElement(entityName);
		args.addElement(type);
		args.addElement(space);
		try{
			// The result is ignored, so the call only signals success by returning normally.
			invokeMethod("addOntologicalTypeToEntity", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}

	/**
	 * Takes one argument fewer than addOntologicalTypeToEntity: no space value is sent, only the
	 * entity name and type, in that order.
	 */
	public void removeOntologicalTypeFromEntity(String entityName, String type)
		throws DirectoryFailure{
		Vector args= new Vector(2);
		args.addElement(entityName);
		args.addElement(type);
		try{
			invokeMethod("removeOntologicalTypeFromEntity", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}

	/**
	 * The no-size Vector constructor only affects initial capacity; the request still carries
	 * exactly one element.
	 */
	public java.util.Vector getAllAgentsInDomain(String domainName) 
					throws DirectoryFailure {
		Vector args= new Vector();
		args.addElement(domainName);
		try {
			// The cast runs inside the try. If the remote side returns something other than a
			// Vector, the ClassCastException is caught below and reaches the caller as
			// DirectoryFailure, not as a raw cast error.
			return (java.util.Vector) invokeMethod("getAllAgentsInDomain", args);
        } catch (DirectoryFailure e) {
            throw e;
        } catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }

	}


	/**
	 * Passes null rather than an empty Vector as the argument list. invokeMethod hands it straight
	 * to the MethodCallRequestMsg constructor, as every no-argument call in this class does except
	 * the precedence-policy getters.
	 */
	public List getAllGuardsInDirectory() 
					throws DirectoryFailure {
		try {
			return (List) invokeMethod("getAllGuardsInDirectory", null);
        } catch (DirectoryFailure e) {
            throw e;
        } catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}

	/**
	 * The result is cast only to raw List. Element types are never checked here, so a wrong
	 * element type surfaces only when the caller reads it.
	 */
	public List getDomainDescriptionsForGuard(String guardName) 
					throws DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(guardName);
		try {
			return (List) invokeMethod("getDomainDescriptionsForGuard", args);
        } catch (DirectoryFailure e) {
            throw e;
        } catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }

	}

	/**
	 * Returns whatever Vector the remote side produced. A null result passes the cast and is
	 * returned as null.
	 */
	public java.util.Vector getDomainNames() 
					throws DirectoryFailure {
		try { 
			return (java.util.Vector) invokeMethod("getDomainNames", null);
        } catch (DirectoryFailure e) {
            throw e;
        } catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }

	}

	public java.util.Vector getGuardDescriptionsForEntity(String entityName) 
					throws DirectoryFailure {
		Vector args= new Vector();
		args.addElement(entityName);
		try {
			return (java.util.Vector) invokeMethod("getGuardDescriptionsForEntity", args);
        } catch (DirectoryFailure e) {
            throw e;
        } catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }

	}


	/**
	 * The cast to Set is unchecked against String. A set holding other element types is returned
	 * unnoticed, and only fails when the caller reads an element as a String.
	 */
	public java.util.Set<String> getValuesForProperty(String propertyName, String entityName) 
					throws DirectoryFailure {
		Vector args= new Vector(2);
		args.addElement(propertyName);
		args.addElement(entityName);
		try{
			return (java.util.Set) invokeMethod("getValuesForProperty", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}

	/**
	 * The two lists travel as two single elements, so the request always has exactly two
	 * arguments. Nothing here checks that the names and timestamps lists have matching sizes.
	 */
	public void instancesSetSynchronizationRequest(List<String> instances_names, List<Long> lastUpdating)
					throws DirectoryFailure{
		Vector args = new Vector(2);
		args.addElement(instances_names);
		args.addElement(lastUpdating);
		try{
			invokeMethod("instancesSetSynchronizationRequest", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}

	/**
	 * Unboxing happens inside the try. A null reply therefore raises a NullPointerException that
	 * the generic catch turns into DirectoryFailure. A Boolean.TRUE reply returns true.
	 */
	public boolean isSynchronizationNeeded(Long dateInPolicyRepo) throws DirectoryFailure {
		Vector args = new Vector(1);
		args.addElement(dateInPolicyRepo);
		try{
			return ((Boolean) invokeMethod("isSynchronizationNeeded", args)).booleanValue();
		}catch(DirectoryFailure ex){
			throw ex;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}

	/**
	 * Unlike the invokeMethod wrappers, this method sends a request typed by
	 * MODIFY_REGISTRATION_REQUEST instead of a method-name string.
	 */
	public void modify(AgentDescription agentDesc) 
		throws NotRegisteredException, DirectoryFailure 
	{		
	    // maxResults is 0, so createMessageToSend puts only the description into the argument
	    // list.
	    MethodCallRequestMsg req_msg = createMessageToSend (agentDesc, KAoSConstants.MODIFY_REGISTRATION_REQUEST, 0);
	    // createMessageToSend returns null only when the built message reports null arguments;
	    // that case is turned into a DirectoryFailure that includes the description's text.
	    if (req_msg == null)
		throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing modify info: "
					   + agentDesc + "\n     **** Modify failed.");
	    MethodCallResultMsg msg = sendAndGetResult (req_msg);
	    // A null reply makes checkModifyResult return quietly, so the modify is then treated as
	    // successful.
	    checkModifyResult(msg);
	}
	/**
	 * Same two-parallel-list layout as instancesSetSynchronizationRequest, but sent to a different
	 * remote method name.
	 */
	public void policiesSynchronizationRequest(List<String> policies_names, List<Long> lastUpdating)
					throws DirectoryFailure{
		Vector args = new Vector(2);
		args.addElement(policies_names);
		args.addElement(lastUpdating);
		try{
			invokeMethod("policiesSynchronizationRequest", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}

	//Sends a register request
	public void register(AgentDescription agentDesc) throws AlreadyRegisteredException, DirectoryFailure 
	{
		// Uses DOMAIN_REGISTRATION_REQUEST as the request type. The single-argument layout matches
		// modify and deregister, so only the type string tells the three requests apart.
		MethodCallRequestMsg req_msg = createMessageToSend(agentDesc, KAoSConstants.DOMAIN_REGISTRATION_REQUEST, 0);
	    if (req_msg == null)
		throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing registration info: "
					   + agentDesc + "\n     **** Register failed.");
	    MethodCallResultMsg msg = sendAndGetResult (req_msg);
	    // The description is passed along, but checkRegisterResult decides the outcome from the
	    // reply alone. AlreadyRegisteredException and DirectoryFailure reach the caller as the
	    // very objects in the reply.
	    checkRegisterResult(msg, agentDesc);

	}

	/**
	 * Deregister an agent from KAoS Agent Directory service.
	 * @param agentDesc A KAoSAgentDescription that uniquely identifies an agent to KAoS.
	 */
	public void deregister(AgentDescription agentDesc) 
		throws NotRegisteredException, DirectoryFailure 
	{
	    // Same message path as register, with DOMAIN_DEREGISTRATION_REQUEST. A
	    // NotRegisteredException in the reply is rethrown as-is.
	    MethodCallRequestMsg req_msg = createMessageToSend (agentDesc, KAoSConstants.DOMAIN_DEREGISTRATION_REQUEST, 0);
	    if (req_msg == null)
		throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing deregistration info: "
					   + agentDesc + "\n     **** Deregister failed.");
	    MethodCallResultMsg msg = sendAndGetResult (req_msg);
	    checkDeregisterResult (msg, agentDesc);
	}

	/**
	 * Search the entities in the directory using the given description.
	 */
	public AgentDescription[] search(AgentDescription agentDesc) 
		throws SearchException, DirectoryFailure 
	{
	    // This overload goes through SEARCH_REQUEST and checkSearchResult, while
	    // search(AgentDescription, int) calls the remote "search" method through invokeMethod. The
	    // two overloads therefore handle errors differently.
	    MethodCallRequestMsg req_msg =createMessageToSend(agentDesc, KAoSConstants.SEARCH_REQUEST, 0);
	    if (req_msg == null)
		throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing search info: "
					   + agentDesc + "\n     **** Search failed.");
	    MethodCallResultMsg msg = sendAndGetResult (req_msg);
	    // checkSearchResult returns an empty array both for a null reply and for an unexpected
	    // exception type. In those cases a failure looks the same to the caller as a search with
	    // no matches.
	    return checkSearchResult (msg);
	}
	/**
	 * Builds a probe that sets only the entity name, searches with it, and keeps the first match.
	 * An empty result raises SearchException. If res[0] is a KAoSAgentDescription it is returned.
	 * Any other description type also raises SearchException, with that element in the message.
	 * Later matches are ignored.
	 */
	public KAoSAgentDescription getAgentDescriptionForAgentID(String entityID) throws SearchException, DirectoryFailure {
        DefaultKAoSAgentDescription ad = new DefaultKAoSAgentDescription();
        ad.setEntityNameAsString(entityID);
        AgentDescription[] res = search(ad);
        if (res.length == 0)
			throw new SearchException("Agent not found with id: " + entityID);
		else if (res[0] instanceof KAoSAgentDescription)
			return (KAoSAgentDescription) res[0];
		else
			throw new SearchException("Unexpected agent description type: " + res[0] + ", for agentID: " + entityID);
	}
	/**
	 * One of four set-synchronisation requests with identical shape: a names list, then a
	 * timestamps list. Only the remote method name differs.
	 */
	public void subclassesSetSynchronizationRequest(List<String> subC_names, List<Long> lastUpdating)
					throws DirectoryFailure{
		Vector args = new Vector(2);
		args.addElement(subC_names);
		args.addElement(lastUpdating);
		try{
			invokeMethod("subclassesSetSynchronizationRequest", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}
	public void subpropertiesSetSynchronizationRequest(List<String> policies_names, List<Long> lastUpdating)
					throws DirectoryFailure{
		Vector args = new Vector(2);
		args.addElement(policies_names);
		args.addElement(lastUpdating);
		try{
			invokeMethod("subpropertiesSetSynchronizationRequest", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}
	
	
	/**
	 * The same shape as subclassesSetSynchronizationRequest but aimed at superclasses. Mixing up
	 * these near-identical methods sends the lists to the wrong remote handler.
	 */
	public void superclassesSetSynchronizationRequest(List<String> superC_names, List<Long> lastUpdating)
					throws DirectoryFailure{
		Vector args = new Vector(2);
		args.addElement(superC_names);
		args.addElement(lastUpdating);
		try{
			invokeMethod("superclassesSetSynchronizationRequest", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}

	}

	
	public void superpropertiesSetSynchronizationRequest(List<String> policies_names, List<Long> lastUpdating)
					throws DirectoryFailure{
		Vector args = new Vector(2);
		args.addElement(policies_names);
		args.addElement(lastUpdating);
		try{
			invokeMethod("superpropertiesSetSynchronizationRequest", args);
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}

	}

	/**
	 * Sends a single namespace string. Rejection by the remote side arrives as the remote
	 * DirectoryFailure itself.
	 */
	public void addFilteredNamespace(String ns) 
					throws DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(ns);
		try { 
			invokeMethod("addFilteredNamespace", args);
        } catch (DirectoryFailure e) {
            throw e;
        } catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}

    /**
     * A PolicyRelationException from the remote side keeps its own type, so callers can tell a
     * policy-relation problem from a communication failure. Everything other than it and
     * DirectoryFailure is wrapped.
     */
    public void addPolicies(java.util.List<PolicyMsg> policies) throws PolicyManagement.PolicyRelationException, DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(policies);
		try { 
			invokeMethod("addPolicies", args);
        } catch (DirectoryFailure e) {
            throw e;
        }catch(PolicyManagement.PolicyRelationException rel){
        	throw rel;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}

    /**
     * Wraps one policy in an immutable single-element list and reuses the batch remote method, so
     * it costs exactly one round trip. A null policy still produces a list of size one.
     */
    public void addPolicy(PolicyMsg policy) throws PolicyManagement.PolicyRelationException, DirectoryFailure {
		addPolicies(Collections.singletonList(policy));
	}

    /**
     * Delegates to addPolicySets with a one-element list. Unlike addPolicy, it declares no
     * PolicyRelationException and lets only DirectoryFailure out.
     */
    public void addPolicySet(PolicySetMsg policySet) throws DirectoryFailure {
		addPolicySets(Collections.singletonList(policySet));
	}

    public void addPolicySets(java.util.List<PolicySetMsg> policySets) throws DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(policySets);
		try { 
			invokeMethod("addPolicySets", args);
        } catch (DirectoryFailure e) {
            throw e;
        }catch(Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
	
	/**
	 * Calls a remote method actually named "addPolicy" with a single string. This differs from the
	 * PolicyMsg overload, which goes to "addPolicies".
	 */
	public void addPolicy(String user) throws DirectoryFailure, PolicyManagement.PolicyRelationException{
			Vector args= new Vector(1);
			args.addElement(user);
			try { 
				invokeMethod("addPolicy", args);
	        } catch(PolicyManagement.PolicyRelationException rel){
	        	throw rel;
	        }catch(DirectoryFailure d){
	        	throw d;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
	
	public void addPolicyUpdateListener(PolicyListener listener) throws ServiceFailure{
		
	}

	public void removePolicyUpdateListener(PolicyListener listener) throws ServiceFailure{
		
	}

	/**
	 * The old policy text goes first and the new one second. A remote PolicyRelationException is
	 * rethrown unchanged, and other failures are wrapped as DirectoryFailure.
	 */
	public void changePolicy(String oldPolicy, String newPolicy) throws PolicyManagement.PolicyRelationException, ServiceFailure {
			Vector args= new Vector(2);
			args.addElement(oldPolicy);
			args.addElement(newPolicy);
			try { 
				invokeMethod("changePolicy", args);
	        } catch(PolicyManagement.PolicyRelationException rel){
	        	throw rel;
	        }catch(DirectoryFailure e){
	        	throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }		
		}

    /**
     * Wraps unexpected errors in ServiceFailure rather than DirectoryFailure. Any ServiceFailure
     * from the remote side passes through untouched.
     */
    public List<PolicyMsg> findPolicies(java.lang.String name, Map<java.util.List<String>,String> aMap) throws ServiceFailure {
		Vector args= new Vector(2);
		args.addElement(name);
		args.addElement(aMap);
		try { 
			return (List<PolicyMsg>) invokeMethod("findPolicies", args);

        }catch(ServiceFailure e){
        	throw e;
        }catch (Exception e) {
            throw new ServiceFailure("Error communicating with directory service", e);
        }
	}
    
    /**
     * Forwarded to the agent given by agentID with no arguments. Because only Exception is caught,
     * even a remote DirectoryFailure gets wrapped again, arriving as the cause of a new
     * DirectoryFailure.
     */
    public void removeAllPolicies(String agentID) throws DirectoryFailure {
    	try { 
    		invokeForwardingMethod("removeAllPolicies", null, agentID);
    	}catch(Exception e){
    		throw new DirectoryFailure("Error communicating with directory service", e);
    	}

	}
    
    /**
     * Routes through the batch method with a one-element list, so removing a single PolicyMsg
     * costs one round trip to "removePolicies".
     */
    public void removePolicy(PolicyMsg message) throws ServiceFailure{
		removePolicies(Collections.singletonList(message));

	}
    
    /**
     * Calls the remote "removePolicy" with the policy text. This is a different remote method from
     * the one the PolicyMsg overload reaches.
     */
    public void removePolicy(String policyText) throws ServiceFailure{
		Vector args= new Vector(1);
		args.addElement(policyText);
		try { 
			invokeMethod("removePolicy", args);
        }catch(DirectoryFailure de){
        	throw de;
        }catch(Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
    
    public void removePolicies(java.util.List<PolicyMsg> messages) throws ServiceFailure{
			Vector args= new Vector(1);
			args.addElement(messages);
			try { 
				invokeMethod("removePolicies", args);
	        } catch(DirectoryFailure de){
	        	throw de;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
    }


    /**
     * The unboxing sits inside the try, so a null reply reaches the caller as DirectoryFailure
     * wrapping a NullPointerException, not as a bare NullPointerException.
     */
    public boolean areClassesDisjoint(java.lang.String conceptDescription0, java.lang.String conceptDescription1) throws DirectoryFailure {
			Vector args= new Vector(2);
			args.addElement(conceptDescription0);
			args.addElement(conceptDescription1);		
			try { 
				return ((Boolean)invokeMethod("areClassesDisjoint", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
    /**
     * The Vector holds the three component values, and agentId travels separately as the
     * forwarding symbol. No exception is wrapped: anything from invokeForwardingMethod propagates
     * as thrown.
     */
    public java.util.Vector changeComponentEnabledStatus(java.lang.String componentName, java.lang.String componentFullName, java.lang.Boolean newStatus, java.lang.String agentId) throws Exception {
		Vector args= new Vector(3);
		args.addElement(componentName);
		args.addElement(componentFullName);
		args.addElement(newStatus);		
		return (java.util.Vector) invokeForwardingMethod ("changeComponentEnabledStatus", args, agentId);
	}

	 /**
	  * The catch order puts DirectoryFailure first and PolicyRelationException second. Both keep
	  * their identity, and everything else becomes DirectoryFailure.
	  */
	 public void changePolicies(java.util.List<PolicyMsg> policies) throws PolicyManagement.PolicyRelationException, DirectoryFailure {
		Vector args= new Vector(1);		
		args.addElement(policies);
		try { 
			invokeMethod("changePolicies", args);
        } catch (DirectoryFailure e) {
            throw e;
        }catch(PolicyManagement.PolicyRelationException ex){
        	throw ex;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }

	}

    /**
     * Reuses the batch change method with a one-element list, so it raises the same exceptions as
     * changePolicies.
     */
    public void changePolicy( PolicyMsg message) throws PolicyManagement.PolicyRelationException, DirectoryFailure {
		changePolicies(Collections.singletonList(message));

	}

    public void changePolicySet( PolicySetMsg policySet) throws DirectoryFailure {
		changePolicySets(Collections.singletonList(policySet));

	}

    /**
     * The whole list travels as one argument. Policy-set changes declare no
     * PolicyRelationException, so any remote exception except DirectoryFailure is wrapped.
     */
    public void changePolicySets( java.util.List<PolicySetMsg> policySets) throws DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(policySets);
		try { 
			invokeMethod("changePolicySets", args);
        } catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}

	// The priority is boxed as the second argument.
	public void changedPriority(java.lang.String policyName, int priority) throws DirectoryFailure {
		Vector args= new Vector(2);
		args.addElement(policyName);
		args.addElement(new Integer(priority));
		try{
			invokeMethod("changedPriority", args);
		}catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }

	}

	/**
	 * The flag is boxed into a Boolean because the argument Vector holds only objects. The remote
	 * side receives the policy name first and the flag second.
	 */
	public void updateInForceValue(java.lang.String policyName, boolean isInForce) throws DirectoryFailure {
		Vector args= new Vector(2);
		args.addElement(policyName);
		args.addElement(new Boolean(isInForce));
		try{
			invokeMethod("updateInForceValue", args);
		}catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }

	}

	/**
	 * The remote result is discarded, so the outcome is carried only by exceptions: returning
	 * normally means the remote call raised nothing. KAoSSecurityException, NullPointerException
	 * and ServiceFailure pass through as thrown. A NullPointerException raised remotely and
	 * rethrown by invokeMethod is indistinguishable from a local one.
	 */
	public void checkDeepPermission(ActionInstanceDescription aim, PolicyDecisionObserver policyDecisionObserver) throws NullPointerException, ServiceFailure, KAoSSecurityException{
		Vector args= new Vector(2);
		args.addElement(aim);
		args.addElement(policyDecisionObserver);

		try{
			invokeMethod("checkDeepPermission", args);
		}catch(KAoSSecurityException k){
			throw k;
		}catch(NullPointerException np){
			throw np;
		}catch(ServiceFailure s){
			throw s;
		}catch (Exception e) {
            // The wrapping message names a policy disclosure service, although the request travels
            // the same path as every directory call.
            throw new ServiceFailure("Error communicating with policy disclosure service", e);
        }
	}

	/**
	 * Sends no arguments. The only addressing is the forwarding symbol carrying agentID, and every
	 * failure is rewrapped as DirectoryFailure.
	 */
	public void deleteAllLogs(String agentID) throws DirectoryFailure { 
		try{
			invokeForwardingMethod("deleteAllLogs", null, agentID);
		}catch(Exception e){
			throw new DirectoryFailure("Error communicating with directory service", e);
		}
		
	}
	/**
	 * The action name is the sole argument, and agentID goes only into the forwarding symbol. The
	 * returned Vector is cast without checking its elements.
	 */
	public java.util.Vector deleteLogsforActionType(java.lang.String actionName, String agentID) throws DirectoryFailure { 
		Vector args = new Vector(1);
		args.addElement(actionName);
		try{
			return (java.util.Vector) invokeForwardingMethod("deleteLogsforActionType", args, agentID);
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
			
	}
	/**
	 * The Vector is sized for two but receives only the actor name, so the request carries one
	 * argument.
	 */
	public java.util.Vector deleteLogsforActor(java.lang.String actorName, String agentID) throws DirectoryFailure {
		Vector args = new Vector(2);
		args.addElement(actorName);
		try{
			return (java.util.Vector) invokeForwardingMethod("deleteLogsforActor", args, agentID);
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	 }
	/**
	 * Sends five values in the order actor, action, day, hour, isBefore. The day and hour strings
	 * are passed unparsed, so their format is whatever the receiving side expects. agentID is not
	 * among the five; it travels as the forwarding symbol.
	 */
	public java.util.Vector deleteSpecifiedLogs(java.lang.String actorName, java.lang.String actionName, java.lang.String dayInString, java.lang.String hourInString, java.lang.Boolean isBefore, String agentID) throws DirectoryFailure {
		Vector args = new Vector(5);
		args.addElement(actorName);
		args.addElement(actionName);
		args.addElement(dayInString);
		args.addElement(hourInString);
		args.addElement(isBefore);
		
		try{
			return (java.util.Vector) invokeForwardingMethod("deleteSpecifiedLogs", args, agentID);
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}

	/**
	 * Sends the policy text and casts the reply to raw List, without checking element types.
	 */
	public java.util.List findConflictingPolicies(java.lang.String policyText) throws DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(policyText);
		try { 
			return (java.util.List) invokeMethod("findConflictingPolicies", args);
        } catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}


	/**
	 * Mirrors findPoliciesMakingRedundant with the same text argument. Only the remote method name
	 * decides which side of the redundancy is returned.
	 */
	public java.util.List findPoliciesMadeRedundant(java.lang.String policyText) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(policyText);		
			try { 
				return (java.util.List) invokeMethod("findPoliciesMadeRedundant", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	public java.util.List findPoliciesMakingRedundant(java.lang.String policyText) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(policyText);		
			try { 
				return (java.util.List) invokeMethod("findPoliciesMakingRedundant", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * The error handling matches checkDeepPermission, but this method returns the remote Vector
	 * instead of discarding it. Unexpected errors become ServiceFailure, not DirectoryFailure.
	 */
	public java.util.Vector findPolicyDecision(ActionInstanceDescription aim, PolicyDecisionObserver policyDecisionObserver) throws KAoSSecurityException, NullPointerException, ServiceFailure{
			Vector args= new Vector(2);
			args.addElement(aim);
			args.addElement(policyDecisionObserver);		
			try { 
				return (java.util.Vector) invokeMethod("findPolicyDecision", args);
	        } catch (KAoSSecurityException e) {
	            throw e;
	        } catch (NullPointerException e){
	            throw e;
	        }catch (ServiceFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new ServiceFailure("Error communicating with policy disclosure service", e);
	        }
		}

	public java.util.Vector getAllDomainsInDirectory() throws DirectoryFailure {
			try { 
				return (java.util.Vector) invokeMethod("getAllDomainsInDirectory", null);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
	/**
	 * Forwarded with no arguments. The reply is cast to List inside the try, so a wrong type
	 * arrives as DirectoryFailure.
	 */
	public List getAllLogs(String agentID) throws DirectoryFailure { 
		try {
			return (List) invokeForwardingMethod("getAllLogs", null, agentID);
		}catch(Exception e){
			throw new DirectoryFailure("Error communicating with directory service", e);
		}
	}

	public java.util.Set getAllNamespaces() throws DirectoryFailure {
			try { 
				return (java.util.Set) invokeMethod("getAllNamespaces", null);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
	/**
	 * Forwarded to the agent with no arguments. Even a remote DirectoryFailure is caught by the
	 * single Exception clause and wrapped once more.
	 */
	public Vector getAllPolicies(String agentId) throws DirectoryFailure { 	
		try { 
			return (Vector) invokeForwardingMethod("getAllPolicies", null, agentId);
        } catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
	
	public java.util.List getAllSchema() throws DirectoryFailure {
			try { 
				return (java.util.List) invokeMethod("getAllSchema", null);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

    /**
     * The duty flag is boxed as the second of three arguments. This overload and the four-argument
     * one share the remote name "getConfiguration"; in the request they differ only in argument
     * count and order.
     */
    public java.util.List<ActionClassDescription> getConfiguration(ActionInstanceDescription aim, boolean duty, PolicyDecisionObserver observer) throws ServiceFailure {
		Vector args= new Vector(3);
		args.addElement(aim);
		args.addElement(new Boolean(duty));
		args.addElement(observer);
		try { 
			return (java.util.List<ActionClassDescription>) invokeMethod("getConfiguration", args);
        } catch (ServiceFailure e) {
            throw e;
        }catch (Exception e) {
            throw new ServiceFailure("Error communicating with policy disclosure service", e);
        }
	}
    
	/**
	 * The action URL list comes first, ahead of the instance description, the boxed obligation
	 * flag and the observer. The raw List cast leaves element types unchecked.
	 */
	public List<ActionClassDescription> getConfiguration(List<String> actionUrl, ActionInstanceDescription aim, boolean isObligation, PolicyDecisionObserver observer) throws ServiceFailure {
    	Vector args= new Vector(4);
		args.addElement(actionUrl);
		args.addElement(aim);
		args.addElement(new Boolean(isObligation));
		args.addElement(observer);
		try { 
			return (List) invokeMethod("getConfiguration", args);
        } catch (ServiceFailure e) {
            throw e;
        }catch (Exception e) {
            throw new ServiceFailure("Error communicating with policy disclosure service", e);
        }
    }
	/**
	 * The property name comes first, then the action instance and the observer. Unexpected errors
	 * are wrapped as ServiceFailure under the policy disclosure wording.
	 */
	public java.util.List<OntInstanceDescription> getForbiddenValuesForActionProperty(java.lang.String actionPropertyName, ActionInstanceDescription aim, PolicyDecisionObserver observer) throws ServiceFailure {
		Vector args= new Vector(3);
		args.addElement(actionPropertyName);
		args.addElement(aim);
		args.addElement(observer);
		try { 
			return (java.util.List<OntInstanceDescription>) invokeMethod("getForbiddenValuesForActionProperty", args);
        } catch (ServiceFailure e) {
            throw e;
        }catch (Exception e) {
            throw new ServiceFailure("Error communicating with policy disclosure service", e);
        }
	}
    /**
     * Forwarded with no arguments. The reply is cast to String, and a null reply is returned as
     * null.
     */
    public String getGuardStateFor(String agentID) throws DirectoryFailure{ 
    	try{
    		return (String) invokeForwardingMethod("getGuardStateFor", null, agentID);
    	} catch (Exception e) {
    		throw new DirectoryFailure("Error communicating with directory service", e);
    	}
    }	
    /**
     * An UnknownNamespaceException raised remotely keeps its type, so callers can tell a bad
     * namespace from a communication failure.
     */
    public java.util.Set getClassesDefInNamespace(java.lang.String Namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(Namespace);
			try { 
				return (java.util.Set) invokeMethod("getClassesDefInNamespace", args);
	        } catch (QueryState.UnknownNamespaceException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
    	
    /**
     * Sends two names, with agentID used only for forwarding. Nothing is caught, so any exception,
     * including a ClassCastException from the Boolean cast, reaches the caller directly.
     */
    public java.lang.Boolean getComponentEnabledStatus(java.lang.String componentName, java.lang.String componentFullName, String agentID) throws Exception{
			Vector args= new Vector(2);
			args.addElement(componentName);
			args.addElement(componentFullName);		
			return (Boolean) invokeForwardingMethod("getComponentEnabledStatus", args, agentID);

	}

    /**
     * Rethrows four checked types unchanged: ReasoningException, UnknownConceptException,
     * IOException and DirectoryFailure. Only other exceptions are wrapped.
     */
    public SerializableOntModelImpl getConstructedOntologyStructure(String name) throws OntologyService.ReasoningException, QueryState.UnknownConceptException, java.io.IOException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(name);
			try { 
				return (SerializableOntModelImpl) invokeMethod("getConstructedOntologyStructure", args);
	        } catch (OntologyService.ReasoningException e) {
	            throw e;
	        }catch (QueryState.UnknownConceptException e) {
	            throw e;
	        } catch (java.io.IOException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
    }
	
    	/**
    	 * Here the agent id is an ordinary argument sent through invokeMethod. It is not a
    	 * forwarding symbol as it is in the log and guard methods.
    	 */
    	public java.util.Map getDomainStructure(java.lang.String agentID) throws DirectoryFailure {
    		Vector args= new Vector(1);
			args.addElement(agentID);
			try { 
				return (java.util.Map) invokeMethod("getDomainStructure", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
    	}

	/**
	 * No-argument query. The reply is cast to raw Set, and null passes through as null.
	 */
	public java.util.Set getFilteredNamespaces() throws DirectoryFailure {
		try { 
			return (java.util.Set) invokeMethod("getFilteredNamespaces", null);
		        } catch (DirectoryFailure e) {
		            throw e;
		        }catch (Exception e) {
		            throw new DirectoryFailure("Error communicating with directory service", e);
		    }
	}

	/**
	 * Same exception mapping as getClassesDefInNamespace, aimed at instances instead of classes.
	 */
	public java.util.Set getInstancesDefInNamespace(java.lang.String namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(namespace);
			try { 
				return (java.util.Set) invokeMethod("getInstancesDefInNamespace", args);
	        } catch (QueryState.UnknownNamespaceException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	public java.util.Set getListOfLoadedOntologies() throws DirectoryFailure {
			try { 
				return (java.util.Set) invokeMethod("getListOfLoadedOntologies", null);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
    /**
     * Forwarded to agentID with the action name as the only argument. Every failure, including a
     * remote DirectoryFailure, is rewrapped.
     */
    public java.util.Vector getLogsforActionType(java.lang.String actionName, String agentID) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(actionName);
			try{
				return (java.util.Vector) invokeForwardingMethod("getLogsforActionType", args, agentID);
			}catch(Exception ex){
				throw new DirectoryFailure("Error communicating with directory service", ex);
			}
		}
    /**
     * Same shape as getLogsforActionType, keyed by actor name instead of action name.
     */
    public java.util.Vector getLogsforActor(java.lang.String actorName, String agentID) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(actorName);
			try{
				return (java.util.Vector) invokeForwardingMethod("getLogsforActor", args, agentID);
			}catch(Exception ex){
				throw new DirectoryFailure("Error communicating with directory service", ex);
			}
	}
    /**
     * Sends the namespace unchanged and maps an unknown namespace to UnknownNamespaceException,
     * like the other namespace queries.
     */
    public java.util.Set getNamspacesImportedByNamespace(java.lang.String namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure{
			Vector args= new Vector(1);
			args.addElement(namespace);
			try { 
				return (java.util.Set) invokeMethod("getNamspacesImportedByNamespace", args);
	        } catch (QueryState.UnknownNamespaceException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	
	}
    	
    /**
     * Sends the trigger action first and the observer second. The generic List cast does not check
     * that the elements are ObligationActionDescription.
     */
    public java.util.List<ObligationActionDescription> getObligationsForTriggerCondition(ActionInstanceDescription aim, PolicyDecisionObserver policyDecisionObserver) throws ServiceFailure{
    			Vector args= new Vector(2);
    			args.addElement(aim);
    			args.addElement(policyDecisionObserver);		
    			try { 
    				return (java.util.List<ObligationActionDescription>) invokeMethod("getObligationsForTriggerCondition", args);
    	        } catch (ServiceFailure e) {
    	            throw e;
    	        }catch (Exception e) {
    	            throw new ServiceFailure("Error communicating with policy disclosure service", e);
    	        }
    }
	
	
	/**
	 * The reply is cast to raw Map, so its key and value types are whatever the remote side
	 * produced.
	 */
	public java.util.Map getPoliciesByEntities() throws DirectoryFailure {
			try { 
				return (java.util.Map) invokeMethod("getPoliciesByEntities", null);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
    /**
     * Vector.add and addElement have the same effect here. The URI is the one argument, and
     * agentId chooses where the request is forwarded.
     */
    public PolicyInformation getPolicyInformation(String policyUri, String agentId) throws DirectoryFailure {
    	Vector args = new Vector(1);
    	args.add(policyUri);
    	try{
    		return (PolicyInformation) invokeForwardingMethod("getPolicyInformation", args, agentId);
    	}catch(Exception ex){
    		throw new DirectoryFailure("Error communicating with directory service", ex);
    	}
    }

	/**
	 * The reply is cast directly to PolicySetMsg. A reply of another class fails the cast and
	 * reaches the caller as DirectoryFailure.
	 */
	public PolicySetMsg getPolicySet(String policySetID) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(policySetID);
			try { 
				return (PolicySetMsg) invokeMethod("getPolicySet", args);
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}


	public java.util.List getPolicySets() throws DirectoryFailure {
			try { 
				return (java.util.List) invokeMethod("getPolicySets", null);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * Returns the boxed Integer without unboxing, so a null reply reaches the caller as null.
	 * Unexpected errors become ServiceFailure.
	 */
	public java.lang.Integer getPolicyUpdateCount() throws ServiceFailure {
			try { 
				return (java.lang.Integer) invokeMethod("getPolicyUpdateCount", null);
	        } catch (ServiceFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new ServiceFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * Relies on the no-size Vector constructor; the request still holds the single concept
	 * description.
	 */
	public java.util.Vector getPropertiesApplicableTo(java.lang.String conceptDescription) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector();
			args.addElement(conceptDescription);
			try { 
				return  (java.util.Vector) invokeMethod("getPropertiesApplicableTo", args);
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * Same mapping as the other namespace queries: UnknownNamespaceException and DirectoryFailure
	 * pass through, and anything else is wrapped.
	 */
	public java.util.Set getPropertiesDefInNamespace(java.lang.String namespace) throws QueryState.UnknownNamespaceException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(namespace);
			try { 
				return  (java.util.Set) invokeMethod("getPropertiesDefInNamespace", args);
	        } catch (QueryState.UnknownNamespaceException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * The caller's params Vector is nested as the fourth element rather than spread out, so the
	 * remote side receives four arguments whatever params contains. The result is returned uncast,
	 * and exceptions propagate unwrapped.
	 */
	public java.lang.Object invokeKAoSExtensionComponentMethod(java.lang.String componentType, java.lang.String componentName, java.lang.String method, java.util.Vector params, java.lang.String agentId) throws Exception {
		Vector args= new Vector(4);
		args.addElement(componentType);
		args.addElement(componentName);
		args.addElement(method);
		args.addElement(params);
		return invokeForwardingMethod("invokeKAoSExtensionComponentMethod", args, agentId);
	}

	/**
	 * The repository name is the only argument, and agentId is used only for forwarding. Failures,
	 * including a ClassCastException from the Hashtable cast, propagate raw.
	 */
	public java.util.Hashtable getRepositoryTableInformation(java.lang.String reposietoryName, String agentId) throws Exception{
			Vector args= new Vector(1);
			args.addElement(reposietoryName);
			
			return (java.util.Hashtable) invokeForwardingMethod("getRepositoryTableInformation", args, agentId);

	}

	/**
	 * The argument Vector is built inside the try; the two strings are sent in the given order.
	 */
	public java.util.Set getResourcesWithValueForProperty(java.lang.String s,java.lang.String s1) throws DirectoryFailure {
			try { 
				Vector args= new Vector(2);
				args.addElement(s);
				args.addElement(s1);
				return  (java.util.Set) invokeMethod("getResourcesWithValueForProperty", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	public java.util.List getRootDomains() throws DirectoryFailure {
			try { 
				return (java.util.List) invokeMethod("getRootDomains", null);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
    
	/**
	 * Uses the same five-value layout as deleteSpecifiedLogs: actor, action, day, hour, isBefore.
	 * Keeping both methods in step matters, because the two lists must match what the agent side
	 * reads.
	 */
	public java.util.Vector getSpecifiedLogs(java.lang.String actorName, java.lang.String actionName, java.lang.String dayInString, java.lang.String hourInString, java.lang.Boolean isBefore, String agentID) throws DirectoryFailure {
			Vector args= new Vector(5);
			args.addElement(actorName);
			args.addElement(actionName);
			args.addElement(dayInString);
			args.addElement(hourInString);
			args.addElement(isBefore);
			
			try {
				return (java.util.Vector) invokeForwardingMethod("getSpecifiedLogs", args, agentID);
			} catch (Exception e) {
				throw new DirectoryFailure("Error communicating with directory service", e);
			}
	}

	/**
	 * The requirement policy precedes the appliance policy in the request. The reply is a raw
	 * List.
	 */
	public java.util.List harmonizePolicy(java.lang.String requirementPolicy, java.lang.String appliancePolicy) throws DirectoryFailure {
			Vector args= new Vector(2);
			args.addElement(requirementPolicy);
			args.addElement(appliancePolicy);
			try{ 
				return  (java.util.List) invokeMethod("harmonizePolicy", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
	
	public boolean isEntityInDomain(java.lang.String agentId, java.lang.String domain){
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * PriorityConditionNotMet keeps its type so callers can react to it. The two policies are sent
	 * in the given order, and the boolean is unboxed inside the try, so a null reply turns into
	 * DirectoryFailure.
	 */
	public boolean isFullyOverlappedBySecondPolicy(java.lang.String policy1, java.lang.String policy2) throws DirectoryFailure,PolicyAnalyzes.PriorityConditionNotMet {
			Vector args= new Vector(2);
			args.addElement(policy1);
			args.addElement(policy2);
			try { 
				return  ((Boolean)invokeMethod("isFullyOverlappedBySecondPolicy", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (PolicyAnalyzes.PriorityConditionNotMet e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * The single policy goes first and the list of policies travels as one element. Exception
	 * mapping matches isFullyOverlappedBySecondPolicy.
	 */
	public boolean isFullyOverlappedByUnionOfPolicies(java.lang.String policy, java.util.List<String> policies) throws DirectoryFailure,PolicyAnalyzes.PriorityConditionNotMet {
			Vector args= new Vector(2);
			args.addElement(policy);
			args.addElement(policies);
			try { 
				return  ((Boolean)invokeMethod("isFullyOverlappedByUnionOfPolicies", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (PolicyAnalyzes.PriorityConditionNotMet e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * Returns the Boolean without unboxing, so a null reply stays null rather than failing. All
	 * failures are rewrapped.
	 */
	public java.lang.Boolean isGuardLoggingActive(String agentID) throws DirectoryFailure {
			try { 
				return  (java.lang.Boolean) invokeForwardingMethod("isGuardLoggingActive", null, agentID);
	        } catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * Same layout as isFullyOverlappedByUnionOfPolicies but asks the redundancy question of the
	 * remote side.
	 */
	public boolean isMadeFullyRedundantByPolicyUnion(java.lang.String policy, java.util.List<String> policies) throws DirectoryFailure,PolicyAnalyzes.PriorityConditionNotMet {
			Vector args= new Vector(2);
			args.addElement(policy);
			args.addElement(policies);
			try {
				return  ((Boolean)invokeMethod("isMadeFullyRedundantByPolicyUnion", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (PolicyAnalyzes.PriorityConditionNotMet e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }

		}

	/**
	 * Two policy texts in the given order. A null reply fails on unboxing and is caught as
	 * DirectoryFailure.
	 */
	public boolean isMadeFullyRedundantBySecond(java.lang.String policy1, java.lang.String policy2) throws DirectoryFailure,PolicyAnalyzes.PriorityConditionNotMet {
			Vector args= new Vector(2);
			args.addElement(policy1);
			args.addElement(policy2);
			try { 
				return  ((Boolean)invokeMethod("isMadeFullyRedundantBySecond", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (PolicyAnalyzes.PriorityConditionNotMet e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * The method name spelling is sent as-is, so it must match the receiving side's method name
	 * exactly.
	 */
	public boolean isMadeParitallyRedundantBySecond(java.lang.String policy1, java.lang.String policy2) throws DirectoryFailure,PolicyAnalyzes.PriorityConditionNotMet {
			Vector args= new Vector(2);
			args.addElement(policy1);
			args.addElement(policy2);
			try { 
				return  ((Boolean)invokeMethod("isMadeParitallyRedundantBySecond", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (PolicyAnalyzes.PriorityConditionNotMet e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	public boolean isPartiallyOverlappedBySecondPolicy(java.lang.String policy1, java.lang.String policy2) throws DirectoryFailure,PolicyAnalyzes.PriorityConditionNotMet {
			Vector args= new Vector(2);
			args.addElement(policy1);
			args.addElement(policy2);
			try { 
				return  ((Boolean)invokeMethod("isPartiallyOverlappedBySecondPolicy", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (PolicyAnalyzes.PriorityConditionNotMet e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
	/**
	 * A single policy text goes out and a boolean comes back. The unboxing sits inside the try,
	 * like the other boolean queries.
	 */
	public boolean isPolicyInConflict(java.lang.String policyText) throws DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(policyText);
		try { 
			return  ((Boolean)invokeMethod("isPolicyInConflict", args)).booleanValue();
        } catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}

	/**
	 * Same shape as isPolicyInConflict, against a different remote method.
	 */
	public boolean isPolicyMakingRedundantSomeOtherPolicy(java.lang.String policyText) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(policyText);
			try { 
				return  ((Boolean)invokeMethod("isPolicyMakingRedundantSomeOtherPolicy", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * Same shape again. Only the remote method name differs from the two methods above.
	 */
	public boolean isPolicyRedundant(java.lang.String policyText) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(policyText);
			try { 
				return  ((Boolean)invokeMethod("isPolicyRedundant", args)).booleanValue();
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
    /**
     * The whole model list travels as one argument. ReasoningException and IOException raised
     * remotely keep their types, so a parse or read problem can be told apart from a directory
     * failure.
     */
    public void addConstructedOntologyStructures(java.util.List<SerializableOntModelImpl> models) throws OntologyService.ReasoningException, IOException, DirectoryFailure {
		Vector args= new Vector(1); 
		args.add(models);
		try{ 
			invokeMethod("addConstructedOntologyStructures", args);
		}catch(OntologyService.ReasoningException e){
			throw e;
		}catch(IOException e){
			throw e;
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception e){
    		throw new DirectoryFailure("Error communicating with directory service", e);
    	}
	}

	/**
	 * Sends the schema containers as a single list argument. The call returns nothing, so success
	 * is signalled by returning normally.
	 */
	public void putMultipleSchema(java.util.List<XMLSchemaContainer> xmlObjects) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(xmlObjects);
			try { 
				invokeMethod("putMultipleSchema", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	/**
	 * Namespace name first, full schema name second.
	 */
	public void putSchema(java.lang.String namespaceName, java.lang.String schemaFullName) throws DirectoryFailure {
			Vector args= new Vector(2);
			args.addElement(namespaceName);
			args.addElement(schemaFullName);
			try { 
				invokeMethod("putSchema", args);
	        } catch (DirectoryFailure e) {
            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
		
    public void removeExecEnv(String execEnvName){
		throw new UnsupportedOperationException("Not implemented");	
	 }

	/**
	 * The counterpart of addFilteredNamespace, taking the same single namespace argument.
	 */
	public void removeFilteredNamespace(java.lang.String namespace) throws DirectoryFailure{
			Vector args= new Vector(1);
			args.addElement(namespace);
			try { 
				invokeMethod("removeFilteredNamespace", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}
    /**
     * Forwarded like getPolicyInformation. The reply is cast to PolicyInformation and returned to
     * the caller.
     */
    public PolicyInformation removePolicyInformation(String policyUri, String agentId) throws DirectoryFailure {
    	Vector args = new Vector(1);
    	args.add(policyUri);
    	try{
    		return (PolicyInformation)  invokeForwardingMethod("removePolicyInformation", args, agentId);
    	}catch(Exception ex){
    		throw new DirectoryFailure("Error communicating with directory service", ex);
    	}
    }

	/**
	 * The list is built as a raw List from a singleton. removePolicySets receives exactly one
	 * element, which may be null if policySet is.
	 */
	public void removePolicySet(PolicySetMsg policySet) throws DirectoryFailure {
		List policySets= Collections.singletonList(policySet);
		removePolicySets(policySets);
	}

	/**
	 * The list is sent as a single argument, and exception mapping matches the add and change set
	 * methods.
	 */
	public void removePolicySets(java.util.List<PolicySetMsg> policySets) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.add(policySets);
			try { 
				invokeMethod("removePolicySets", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
		}

	public void removeSchema(java.lang.String namespaceName) throws DirectoryFailure { 
		throw new UnsupportedOperationException("Not implemented");
	}
	/**
	 * The boxed flag is the only argument, and agentID selects the forwarding target. A null flag
	 * is sent as null.
	 */
	public void setGuardLoggingState(java.lang.Boolean isActive, String agentID) throws DirectoryFailure { 
		Vector args = new Vector(1);
		args.addElement(isActive);
		try { 
			invokeForwardingMethod("setGuardLoggingState", args, agentID);
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
			
	 }

	/**
	 * Two policy texts in the given order. The reply is a raw List.
	 */
	public java.util.List splitPolicy(java.lang.String policy0, java.lang.String policy1) throws DirectoryFailure {
		Vector args= new Vector(2);
		args.addElement(policy0);
		args.addElement(policy1);
		try { 
			return (java.util.List) invokeMethod("splitPolicy", args);
        } catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}

    /**
     * This overload and the URL overload both call the remote "analyzeWorkflow"; only the runtime
     * type of the single argument differs. Unexpected errors become ServiceFailure with the
     * workflow analysis wording.
     */
    public String analyzeWorkflow (String theURL) throws KAoSSecurityException, NullPointerException, ServiceFailure {
	Vector args= new Vector(1);
	args.addElement(theURL);
	try {
	    return (String) invokeMethod ("analyzeWorkflow", args);
	} 
	catch (KAoSSecurityException kse) { throw kse; }
	catch (NullPointerException npe) { throw npe; }
	catch (ServiceFailure sf) { throw sf; }
	catch (Exception ex) {
	    throw new ServiceFailure ("Error communicating with workflow analysis service", ex);
	}	
    }

    /**
     * Sends the URL object itself rather than its string form.
     */
    public String analyzeWorkflow (URL theURL) throws KAoSSecurityException, NullPointerException, ServiceFailure {
	Vector args= new Vector(1);
	args.addElement(theURL);
	try {
	    return (String) invokeMethod ("analyzeWorkflow", args);
	} 
	catch (KAoSSecurityException kse) { throw kse; }
	catch (NullPointerException npe) { throw npe; }
	catch (ServiceFailure sf) { throw sf; }
	catch (Exception ex) {
	    throw new ServiceFailure ("Error communicating with workflow analysis service", ex);
	}	
    }

	/**
	 * The query string goes first and the name second. The reply is a raw Set.
	 */
	public java.util.Set askQuery(java.lang.String queryString, java.lang.String name) throws DirectoryFailure {
		Vector args= new Vector(2);
		args.addElement(queryString);
		args.addElement(name);
		try { 
			return (java.util.Set)invokeMethod("askQuery", args);
        } catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
	
	/**
	 * Like checkDeepPermission, the result is discarded and a refusal can only arrive as
	 * KAoSSecurityException. NullPointerException and ServiceFailure pass through unwrapped.
	 */
	public void checkPermission(ActionInstanceDescription aIMDescription, PolicyDecisionObserver policyDecisionObserver) 
			throws KAoSSecurityException, NullPointerException, ServiceFailure{
		Vector args= new Vector(2);
		args.addElement(aIMDescription);
		args.addElement(policyDecisionObserver);
		try { 
			invokeMethod("checkPermission", args);
        } catch (KAoSSecurityException e) {
            throw e;
        } catch (NullPointerException e){
            throw e;
        }catch (ServiceFailure e) {
            throw e;
        }catch (Exception e) {
            throw new ServiceFailure("Error communicating with policy disclosure service", e);
        }
	}
	/**
	 * Unlike getActionsActorCanPerform, this query is never cached: each call makes a round trip
	 * whatever the cache setting.
	 */
	public java.util.Set<ActionClassDescription> getActionsDescActorCanPerform(java.lang.String actorStr) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(actorStr);
			try { 
				return  ((Set) invokeMethod("getActionsDescActorCanPerform", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	
	/**
	 * The URL is sent unchanged. The reply is cast to ActionClassDescription inside the try.
	 */
	public ActionClassDescription getActionDesc(String url) throws QueryState.UnknownConceptException, DirectoryFailure{
		Vector args = new Vector(1);
		args.addElement(url);
		try{
			return (ActionClassDescription) invokeMethod("getActionDesc", args);
        } catch (QueryState.UnknownConceptException e) {
            throw e;
        }catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
  
	
	/**
	 * Turning caching off keeps the existing entries. After setCaching(false) and then
	 * setCaching(true), earlier results are served again unless clearCache ran in between.
	 */
	public void setCaching(boolean b){
		_useCache=b;
	}
	
	/**
	 * Empties the map whatever the _useCache setting. The next lookup for each actor then goes
	 * remote.
	 */
	public void clearCache(){
		_actionsForActor.clear();
	}
	public  Set<String> getActionsActorCanPerform (String actorURI)  throws QueryState.UnknownConceptException, DirectoryFailure 
	{
	    // With caching on, the stored set is returned for any actor already present, even when it
	    // was stored as null, because the test uses containsKey rather than a null check. Example:
	    // a first call for actor A goes remote and stores {x}; a second call returns that same
	    // stored set without contacting the remote side.
	    if (_useCache && _actionsForActor.containsKey(actorURI))
		return _actionsForActor.get(actorURI);

	    Vector args= new Vector(1);
	    args.addElement(actorURI);
	    try { 
		java.util.Set<String> result=  ((java.util.Set) invokeMethod("getActionsActorCanPerform", args));
		// A result is stored only while caching is on, so sets fetched with caching off are never
		// added later.
		if (_useCache)
		    _actionsForActor.put(actorURI,result);
		return result;
	    } catch (QueryState.UnknownConceptException e) {
		throw e;
	    }catch (DirectoryFailure e) {
		throw e;
	    }catch (Exception e) {
		throw new DirectoryFailure("Error communicating with directory service", 
					   e);
	    }
	}
    
	/**
	 * No-argument query. The reply is cast to raw List inside the try.
	 */
	public java.util.List getAllAgentsInDirectory() throws DirectoryFailure {
			try { 
				return  ((java.util.List) invokeMethod("getAllAgentsInDirectory", null));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	/**
	 * The following classes-of and individual queries share this shape: one concept name goes out
	 * and a raw Set comes back. UnknownConceptException and DirectoryFailure pass through, and
	 * everything else is wrapped.
	 */
	public java.util.Set getClassesOfActors(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getClassesOfActors", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	public java.util.Set getClassesOfGroups(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getClassesOfGroups", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}


	public java.util.Set getClassesOfPlaces(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getClassesOfPlaces", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	public java.util.Set getClassesOfResources(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getClassesOfResources", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	/**
	 * No-argument query returning the remote list of constructed structures as a raw List.
	 */
	public java.util.List getConstructedOntologyStructures() throws DirectoryFailure {
			try { 
				return  ((java.util.List) invokeMethod("getConstructedOntologyStructures", null));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * Removes one structure by name. The batch counterpart sends a list as a single argument.
	 */
	public void removeConstructedOntologyStructure(java.lang.String ontologyStructureName) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(ontologyStructureName);
			try { 
				 invokeMethod("removeConstructedOntologyStructure", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	public void removeConstructedOntologyStructures(java.util.List<String> ontologyStructureNames) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(ontologyStructureNames);
			try { 
				invokeMethod("removeConstructedOntologyStructures", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	/**
	 * The reply is cast to DomainDescription. A null reply is returned as null.
	 */
	public DomainDescription getDomainDescription(java.lang.String domainName) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(domainName);
			try { 
				return  ((DomainDescription) invokeMethod("getDomainDescription", args));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	/**
	 * Sends one concept name and casts the reply to raw Set.
	 */
	public java.util.Set getIndividualActors(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getIndividualActors", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	public java.util.Set getIndividualGroups(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getIndividualGroups", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	public java.util.Set getIndividualPlaces(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getIndividualPlaces", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	public java.util.Set getIndividualResources(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getIndividualResources", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * Same shape as the individual queries, but the remote method collects instances of any kind.
	 */
	public java.util.Set getInstancesOf(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getInstancesOf", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * Declares no UnknownConceptException, so any non-DirectoryFailure error is wrapped.
	 */
	public java.util.Set getOntologyDefinitionForConcept(java.lang.String conceptName) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getOntologyDefinitionForConcept", args));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	/**
	 * Unlike getPoliciesFor, the returned list is not passed through fixListOfMsgs, so elements
	 * keep whatever class they arrived with.
	 */
	public java.util.List getPolicies() throws DirectoryFailure {
			try { 
				return  ((java.util.List) invokeMethod("getPolicies", null));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	
	// Rebuilds plain Msg instances as their specific subclasses based on the "MsgType" symbol.
	private List<Msg> fixListOfMsgs(List ims) {
    	// The new list is presized to the input, and elements keep their input order, so the
    	// output has exactly as many elements as the input.
    	ArrayList<Msg> nl = new ArrayList<Msg>(ims.size());
    	for (Iterator i = ims.iterator(); i.hasNext();) {
			Msg im = (Msg) i.next();
			// Only objects whose class is exactly Msg are rebuilt; instances of any subclass go
			// straight to the output. Example: a plain Msg whose MsgType is "PolicyMsg" becomes a
			// new PolicyMsg, while an element already of class PolicyMsg is added unchanged.
			if (im.getClass() == Msg.class) {
				Msg nm;
				try {
					// The type lookup is inside the try. A message without a MsgType symbol raises
					// SymbolNotFoundException and is kept as the base Msg.
					String type = im.getNamedString("MsgType");
					if (type.equals("PolicyMsg"))
						nm = new PolicyMsg(im);
					else if (type.equals("MethodCallRequest"))
						nm = new MethodCallRequestMsg(im);
					else if (type.equals("MethodCallReply"))
						nm = new MethodCallResultMsg(im);
					else if (type.equals("PolicySetMsg"))
						nm = new PolicySetMsg(im);
					else {
						// An unrecognised type is logged through the inherited logger at level 3
						// and kept as the base Msg.
						_logger.logMessage("unknown Msg type: " + type + ", using base class", 3);
						nm = im;
					}
				} catch (SymbolNotFoundException e) {
					nm = im;
				}
				nl.add(nm);
			}else{nl.add(im);}
		}
    	return nl;
    }

	/**
	 * Same arguments as getPolicyIDsFor, but each returned element is re-typed through
	 * fixListOfMsgs before it is handed back.
	 */
	public java.util.List getPoliciesFor(java.lang.String entityURI, boolean duty) throws DirectoryFailure {
			Vector args= new Vector(2);
			args.addElement(entityURI);
			args.addElement(new Boolean(duty));		
			try { 
				// If an element is not a Msg, the cast inside fixListOfMsgs throws
				// ClassCastException, which the generic catch below turns into DirectoryFailure.
				List<Msg> l = (List<Msg>) invokeMethod("getPoliciesFor", args);
	    		return fixListOfMsgs(l);
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * The duty flag is boxed as the second argument, as in getPoliciesFor, but the reply is a list
	 * of ids and is not re-typed.
	 */
	public List<String> getPolicyIDsFor(String entityURI, boolean duty) throws ServiceFailure {
		Vector args = new Vector(2);
		args.addElement(entityURI);
		args.addElement(new Boolean(duty));
		try{ 
			return ((java.util.List<String>) invokeMethod("getPolicyIDsFor", args));
        } catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }		
	}
	
	/**
	 * The reply is cast directly to PolicyMsg and is not rebuilt the way getPoliciesFor rebuilds
	 * its elements. A reply of another class fails the cast and arrives as DirectoryFailure.
	 */
	public PolicyMsg getPolicy(java.lang.String policyID) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(policyID);
			try { 
				return  ((PolicyMsg) invokeMethod("getPolicy", args));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * The concept name goes first and the property name second. The reply is cast to String.
	 */
	public java.lang.String getRangeOnPropertyForClass(java.lang.String conceptName, java.lang.String propertyNameString) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector();
			args.addElement(conceptName);
			args.addElement(propertyNameString);
			try { 
				return  ((java.lang.String) invokeMethod("getRangeOnPropertyForClass", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * Sends the namespace name. The generic List cast leaves the element types unchecked.
	 */
	public java.util.List<String> getSchema(java.lang.String namespaceName) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(namespaceName);
			try { 
				return  ((java.util.List<String>) invokeMethod("getSchema", args));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * Calls "getSubClassesOf". The next method calls "getImmediateSubClassesOf" with an identical
	 * argument, so the remote method name alone selects between them.
	 */
	public java.util.Set getSubClassesOf(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getSubClassesOf", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	
	public java.util.Set getImmediateSubClassesOf(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
		Vector args= new Vector(1);
		args.addElement(conceptName);
		try { 
			return  ((java.util.Set) invokeMethod("getImmediateSubClassesOf", args));
        } catch (QueryState.UnknownConceptException e) {
            throw e;
        }catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
	
	/**
	 * Same shape as the subclass queries, applied to a property name.
	 */
	public java.util.Set getSubPropertiesOf(java.lang.String propertyNameString) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(propertyNameString);
			try { 
				return  ((java.util.Set) invokeMethod("getSubPropertiesOf", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * Sends the domain name. The reply is cast to Vector inside the try.
	 */
	public java.util.Vector getSubdomains(java.lang.String domainName) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(domainName);
			try { 
				return  ((java.util.Vector) invokeMethod("getSubdomains", args));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	/**
	 * There is no separate catch for ModificationException. It passes through unchanged only if it
	 * is a DirectoryFailure or NotRegisteredException; otherwise it falls to the generic catch and
	 * is wrapped.
	 */
	public void modifyEntityProperties(String agentId, List<Property> newDescription) throws DirectoryFailure,
			NotRegisteredException, ModificationException{
		Vector args = new Vector(2);
		args.addElement(agentId);
		args.addElement(newDescription);
		try{
			invokeMethod("modifyEntityProperties", args);
		}catch(DirectoryFailure ex){
			throw ex;
		}catch(NotRegisteredException ex){
			throw ex;
		}catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	
	}
	/**
	 * The catch for DirectoryFailure comes before the one for UnknownConceptException; both keep
	 * their own type.
	 */
	public OntInstanceDescription getIndividualDesc(java.lang.String description) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(description);
			try { 
				return   (OntInstanceDescription) invokeMethod("getIndividualDesc", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	         } catch (QueryState.UnknownConceptException e) {
		            throw e;
	        
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * There is no catch for UnknownConceptException. Unless it is a DirectoryFailure, the generic
	 * catch wraps it, so callers see DirectoryFailure for an unknown class here.
	 */
	public OntClassDescription getClassDesc(java.lang.String aURI) throws QueryState.UnknownConceptException, DirectoryFailure{
		 	Vector args= new Vector(1);
		 	args.addElement(aURI);
		 	
		 	try { 
				return (OntClassDescription) invokeMethod("getClassDesc", args);
	        } catch (DirectoryFailure e) {
	            throw e;
	         }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	
	/**
	 * Same shape as getSubClassesOf, in the other direction of the hierarchy.
	 */
	public java.util.Set getSuperClassesOf(java.lang.String conceptName) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(conceptName);
			try { 
				return  ((java.util.Set) invokeMethod("getSuperClassesOf", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	public java.util.Set getSuperPropertiesOf(java.lang.String propertyNameString) throws QueryState.UnknownConceptException, DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement(propertyNameString);
			try { 
				return  ((java.util.Set) invokeMethod("getSuperPropertiesOf", args));
	        } catch (QueryState.UnknownConceptException e) {
	            throw e;
	        }catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	/**
	 * The property name goes before the entity name, the same order as getValuesForProperty. The
	 * reply is cast to String.
	 */
	public java.lang.String getUniqueValueForProperty(java.lang.String propertyName, java.lang.String entityName) throws DirectoryFailure {
			Vector args= new Vector(2);
			args.addElement(propertyName);
			args.addElement(entityName);		
			try { 
				return  ((java.lang.String) invokeMethod("getUniqueValueForProperty", args));
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}

	/**
	 * Sends one description and returns the raw Set of types, keeping UnknownConceptException
	 * distinct.
	 */
	public java.util.Set getOntologyTypesOfIndividual(java.lang.String description) throws DirectoryFailure, QueryState.UnknownConceptException {
			Vector args= new Vector(1);
			args.addElement(description);		
			try { 
				return  ((java.util.Set) invokeMethod("getOntologyTypesOfIndividual", args));
	        } catch (QueryState.UnknownConceptException e){
		            throw e;
	            
	        } catch (DirectoryFailure e) {
	            throw e;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	        }
	}
	
	/**
	 * Sends a single model. ReasoningException and IOException keep their types, as in the batch
	 * method.
	 */
	public void addConstructedOntologyStructure(SerializableOntModelImpl model) throws OntologyService.ReasoningException, java.io.IOException, DirectoryFailure {   	
		Vector args= new Vector(1); 
		args.add(model);
		try{ 
			invokeMethod("addConstructedOntologyStructure", args);
		}catch(OntologyService.ReasoningException e){
			throw e;
		}catch(IOException e){
			throw e;
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception e){
    		throw new DirectoryFailure("Error communicating with directory service", e);
    	}
	}
    
	/**
	 * The boxed isFile flag goes second. This overload returns a Set, while the one-argument
	 * overload returns nothing; both call the remote "loadOntology".
	 */
	public java.util.Set<java.lang.String> loadOntology(java.lang.String ontology, boolean isFile) throws OntologyService.ReasoningException, java.io.IOException, DirectoryFailure {   	
		Vector args= new Vector(2); 
		args.add(ontology);
		args.add(new Boolean(isFile));
		try{ 
			return  ((java.util.Set<String>) invokeMethod("loadOntology", args));
		}catch(OntologyService.ReasoningException e){
			throw e;
		}catch(IOException e){
			throw e;
		}catch(DirectoryFailure e){
			throw e;
		}catch(Exception e){
    		throw new DirectoryFailure("Error communicating with directory service", e);
    	}
	}
	/**
	 * The name is the only argument, so the request is one element shorter than the two-argument
	 * overload's.
	 */
	public void loadOntology(java.lang.String ontologyName) throws OntologyService.ReasoningException, DirectoryFailure{
		Vector args= new Vector(1);
		args.addElement(ontologyName);
		
		try { 
			invokeMethod("loadOntology", args);
        }
		catch (OntologyService.ReasoningException e){
		  throw e;
		}
        catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }		
	}
	
	/**
	 * Calls the remote "search" directly with the boxed start index. A null reply is returned as
	 * null and is not turned into an empty array.
	 */
	public AgentDescription[] search(AgentDescription searchDescription, int startIndex) throws SearchException, DirectoryFailure{
		Vector args= new Vector(2);
	    args.addElement(searchDescription);
	    args.addElement(new Integer (startIndex));
		try { 
			return (AgentDescription[]) invokeMethod("search", args);
        } catch (SearchException e) {
            throw e;
        }catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
	/**
	 * Agent id, RDF text and property URI are sent in that order, and the boolean is unboxed
	 * inside the try.
	 */
	public boolean testTrue(String agentId, String rdf, String propURI) throws DirectoryFailure{
		Vector args = new Vector(3);
		args.addElement(agentId);
		args.addElement(rdf);
		args.addElement(propURI);
		try { 
			return ((Boolean) invokeMethod("testTrue", args)).booleanValue();
        }
		catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e) {
            throw new DirectoryFailure("Error communicating with directory service", e);
        }
	}
	/**
	 * The order is added, changed, removed. The remote side reads the three lists by position, so
	 * swapping them changes their meaning.
	 */
	public void updatePolicies(List<PolicyMsg> addedP, List<PolicyMsg> changedP, List<PolicyMsg> removedP)
			throws PolicyManagement.PolicyRelationException, DirectoryFailure {

		Vector args =  new Vector (3);

		args.add (addedP);
		args.add (changedP);
		args.add (removedP);
		try {
			// The catch for DirectoryFailure comes first and the one for PolicyRelationException
			// second; both keep their identity, and other errors are wrapped.
			invokeMethod("updatePolicies", args);
		}catch (DirectoryFailure e) {
	           throw e;
	        }catch (PolicyManagement.PolicyRelationException ex) {
	        	throw ex;
	        }catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service", e);
	     }
	}
	 /**
	  * The new DirectoryFailure carries only the exception's text and no cause, so the original
	  * stack trace is lost. Because every Exception is caught, a remote DirectoryFailure is
	  * rewrapped too.
	  */
	 public void addAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure {
			Vector args = new Vector(1);
			args.addElement(authObj);
			try{ 
				 invokeMethod("addAuthenticationObject", args);
			}catch(Exception e){
	    		throw new DirectoryFailure("AddAuthenticationObject:Error communicating with directory service: " + e);
	    	}
	 }
	 /**
	  * Same single-argument layout and text-only wrapping as addAuthenticationObject.
	  */
	 public void editAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure {
			Vector args= new Vector(1);
			args.addElement (authObj);
			try { 
				invokeMethod("editAuthenticationObject", args);
	        } catch (Exception e) {
	            throw new DirectoryFailure("Error communicating with directory service: " + e);
	        }		
		 }
		 public void removeAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure {
				Vector args= new Vector(1);
				args.addElement (authObj);
				try { 
					invokeMethod("removeAuthenticationObject", args);
		        } catch (Exception e) {
		            throw new DirectoryFailure("Error communicating with directory service: " + e);
		        }
		 }
		 /**
		  * Unboxing happens after the try, so a null reply surfaces as a bare NullPointerException
		  * rather than DirectoryFailure.
		  */
		 public boolean isUsernameRegistered(String username, String machine) throws DirectoryFailure {
				Vector args= new Vector(2);
				args.addElement(username);
				args.addElement(machine);
				Boolean result = null;
				try { 
					result = ((Boolean) invokeMethod("isUsernameRegistered", args));
		        } catch (Exception e) {
		            throw new DirectoryFailure("Error communicating with directory service: " + e);
		        }
				return result.booleanValue();
		 }
		 /**
		  * The cast to Hashtable sits inside the try, so a reply of another Map type arrives as
		  * DirectoryFailure. A null reply is returned as null.
		  */
		 public Hashtable getAllAuthenticationObjects() throws DirectoryFailure {
			 	Hashtable result = null;
			 	try { 
			 		result = (Hashtable) invokeMethod("getAllAuthenticationObjects", null);
		        }catch(Exception e){
		            throw new DirectoryFailure("Error communicating with directory service: " + e);
		        }	
			 	return result;
		 }
		 public void addDefinedPolicyTemplate(PolicyTemplate definedTemplate) throws DirectoryFailure{
				Vector args= new Vector(1);
				args.addElement (definedTemplate);
				try {
					// Writes the template's text to standard output on every call, before the
					// request is sent.
					System.out.println("addDefinedPolicyTemplate:definedTemplate: " + definedTemplate);
					invokeMethod("addDefinedPolicyTemplate", args);
		        }catch(Exception e){
		            throw new DirectoryFailure("AddDefinedPolicyTemplate:Error communicating with directory service: " + e);
		        }	 
		 }
		 public void editDefinedPolicyTemplate(PolicyTemplate definedTemplate) throws DirectoryFailure{
				Vector args= new Vector(1);
				args.addElement (definedTemplate);
				try { 
					invokeMethod("editDefinedPolicyTemplate", args);
		        }catch(Exception e){
		            throw new DirectoryFailure("editDefinedPolicyTemplate:Error communicating with directory service: " + e);
		        }	 
		 }
		 public void removeDefinedPolicyTemplate(PolicyTemplate definedTemplate) throws DirectoryFailure{
				Vector args= new Vector(1);
				args.addElement (definedTemplate);
				try { 
					invokeMethod("removeDefinedPolicyTemplate", args);
		        }catch(Exception e){
		            throw new DirectoryFailure("removeDefinedPolicyTemplate:Error communicating with directory service: " + e);
		        }	 
		 }
		 /**
		  * The declared return type is Map, but the reply is cast to Hashtable. A reply of any
		  * other Map type fails the cast and becomes DirectoryFailure.
		  */
		 public Map<String, PolicyTemplate> getAllDefinedPolicyTemplate() throws DirectoryFailure{
			 	Map<String, PolicyTemplate> result = null;
			 	try { 
			 		result = (Hashtable<String, PolicyTemplate>) invokeMethod("getAllDefinedPolicyTemplate", null);
		        }catch(Exception e){
		            throw new DirectoryFailure("getAllDefinedPolicyTemplate:Error communicating with directory service: " + e);
		        }	 
			 	return result;
		 }

//	Create the MethodCallRequestMsg to send

	protected MethodCallRequestMsg createMessageToSend (AgentDescription description, String requestType, int maxResults) {
	    // The description is always the first argument. A maxResults of 0 adds nothing, and every
	    // caller in this class passes 0, so their requests hold one element.
	    Vector args = new Vector ();
	    args.addElement (description);
	    if (maxResults != 0) {
		args.addElement (new Integer (maxResults));
	    }
	    MethodCallRequestMsg req_msg = new MethodCallRequestMsg (requestType, args);
	    // A null from here is the only case in which register, deregister, modify and search raise
	    // their "Unable to create" DirectoryFailure.
	    if (req_msg.getArgs () == null) 
		return null;
	    else 
		return req_msg;
	}

	protected AgentDescription[] checkSearchResult(MethodCallResultMsg msg) 
		throws SearchException, DirectoryFailure 
	{
	    // A null reply is read as "no matches", not as a failure.
	    if (msg == null)
		return new AgentDescription[0];
	    Exception exception = msg.getException();
	    if (exception != null) {
		// SearchException and DirectoryFailure are rebuilt from the message text alone, so the
		// caller gets new objects without the original cause or stack. A null message selects the
		// no-argument constructor.
		String str = exception.getMessage();
		if (exception instanceof SearchException) {
		    if (str != null) {
			throw new SearchException (str);
		    }
		    else 
			throw new SearchException ();
		}
		else if (exception instanceof DirectoryFailure) {
		    if (str != null) {
			throw new DirectoryFailure (str);
		    }
		    else 
			throw new DirectoryFailure ();
		}
		else {
		    // Any other exception type is printed to standard error and swallowed, so the search
		    // appears to return nothing.
		    exception.printStackTrace();
		    return new AgentDescription[0];
		}
	    }
	    else {
		Object obj = null;
		try {
		    // The cast catches a reply of the wrong type and turns it into SearchException. A null
		    // result passes the cast and is returned as null.
		    obj =  msg.getResult();
		    return (AgentDescription[])obj;
		}
		catch (ClassCastException ex) {
		    throw new SearchException ("Search result does not contain instances of AgentDescription. ");
		}
	    }
	}


	/**
	 * The description parameter is not read. A null reply counts as success, and
	 * AlreadyRegisteredException and DirectoryFailure are rethrown as the same objects, unlike
	 * checkSearchResult, which builds new ones.
	 */
	protected void checkRegisterResult(MethodCallResultMsg msg, AgentDescription description) 
		throws AlreadyRegisteredException, DirectoryFailure 
	{
	    if (msg == null)
		return;
	    Exception exception = msg.getException();
	    if (exception != null) {
		if (exception instanceof AlreadyRegisteredException)
		    throw (AlreadyRegisteredException)exception;
		else if (exception instanceof DirectoryFailure) 
		    throw (DirectoryFailure)exception;
		else {	
		    throw new DirectoryFailure ("Directory Operation failed!", exception);		
		}
	    }
	}
	
	/**
	 * Same rules as checkRegisterResult, with NotRegisteredException as the specific case. Any
	 * other exception is wrapped with "Directory Operation failed!" and kept as the cause.
	 */
	protected void checkDeregisterResult(MethodCallResultMsg msg, AgentDescription description) 
		throws NotRegisteredException, DirectoryFailure 
	{
	    if (msg == null)
		return;
	    Exception exception = msg.getException();
	    if (exception != null) {
		if (exception instanceof NotRegisteredException) 
		    throw (NotRegisteredException)exception;
		else if (exception instanceof DirectoryFailure) 
		    throw (DirectoryFailure)exception;
		else 
		    throw new DirectoryFailure ("Directory Operation failed!", exception);

	    }
	}
	
	/**
	 * Identical in behaviour to checkDeregisterResult, but takes no description argument.
	 */
	protected void checkModifyResult(MethodCallResultMsg msg) 
		throws NotRegisteredException, DirectoryFailure 
	{
	    if (msg == null)
		return;
	    Exception exception = msg.getException();
	    if (exception != null) {
		if (exception instanceof NotRegisteredException) 
		    throw (NotRegisteredException)exception;
		else if (exception instanceof DirectoryFailure) 
		    throw (DirectoryFailure)exception;
		else 
		    throw new DirectoryFailure("Directory Operation failed!", exception);
	    }
	}

	/**
	 * Every plain wrapper funnels through here: the request is built from the method name and the
	 * argument Vector, sent, and the reply unpacked. A reply exception is thrown as the very
	 * object the reply carries, which is why the wrappers can rethrow remote types by instanceof.
	 */
	protected Object invokeMethod(String methodName, Vector args) throws Exception{
		MethodCallRequestMsg req_msg = new MethodCallRequestMsg(methodName, args);
		MethodCallResultMsg msg = sendAndGetResult(req_msg);
		// getException is called twice; the check and the throw both read the same reply object.
		if(msg.getException()!=null)
			throw msg.getException();
		else
			return msg.getResult();
	}
	/**
	 * Same as invokeMethod, except the request also carries agentId under the forwarding symbol.
	 * That is the only difference in the request between a forwarded call and a plain one.
	 */
	private Object invokeForwardingMethod(String methodName, Vector args, String agentId) throws Exception{
		MethodCallRequestMsg req_msg = new MethodCallRequestMsg(methodName, args);
		// The symbol is added after construction and before sending, so the request already
		// carries it when sendAndGetResult runs.
		req_msg.addSymbol(KAoSConstants.FORWARDING_REQUEST, agentId);
		MethodCallResultMsg msg = sendAndGetResult(req_msg);
		if(msg.getException()!=null)
			throw msg.getException();
		else
			return msg.getResult();
	}
	/**
	 * Passes the sender to the parent helper first, then publishes this instance through the
	 * static field, replacing any proxy set there earlier.
	 */
	public void init(MsgSender msgToSend){
		super.init(msgToSend);
		localOntologyInterfaces=this;
	}
	/**
	 * The listener object itself is sent as the argument. The wrapper keeps only the exception
	 * text, and a remote DirectoryFailure is rewrapped.
	 */
	public void addEventListener(DirectoryEventListener listener) throws DirectoryFailure{
		Vector args = new Vector(1);
		args.addElement(listener);
		try{ 
			invokeMethod("addEventListener", args);
		}catch(Exception e){
			throw new DirectoryFailure("addEventListener:Error communicating with directory service: " + e);
        }
	}
	
	/**
	 * Sends the locator as the only argument, with the same text-only wrapping as
	 * addEventListener.
	 */
	public void addRemoteEventListener(Locator l) throws DirectoryFailure{
		Vector args = new Vector(1);
		args.addElement(l);
		try{ 
			invokeMethod("addRemoteEventListener", args);
		}catch(Exception e){
			throw new DirectoryFailure("addRemoteEventListener:Error communicating with directory service: " + e);
        }
	}
	
	/**
	 * Must receive an argument the remote side recognises as the registered listener. Failures are
	 * reported through the text-only wrapping.
	 */
	public void removeEventListener(DirectoryEventListener listener) throws DirectoryFailure{
		Vector args = new Vector(1);
		args.addElement(listener);
		try{ 
			invokeMethod("removeEventListener", args);
		}catch(Exception e){
			throw new DirectoryFailure("removeEventListener:Error communicating with directory service: " + e);
        }
	}
	public void removeRemoteEventListener(Locator l) throws DirectoryFailure{
		Vector args = new Vector(1);
		args.addElement(l);
		try{ 
			invokeMethod("removeRemoteEventListener", args);
		}catch(Exception e){
			throw new DirectoryFailure("removeRemoteEventListener:Error communicating with directory service: " + e);
        }
	}
	/**
	 * Unlike the listener methods, this keeps a remote DirectoryFailure intact. Other errors are
	 * still wrapped with their text only.
	 */
	public Set<String> getPeerDirectories() throws DirectoryFailure{
		try{ 
			return (Set) invokeMethod("getPeerDirectories", null);
        } catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e){
            throw new DirectoryFailure("getPeerDirectories:Error communicating with directory service: " + e);        	
        }
	}
	
	/**
	 * Sends the peer directory URI first and the subscription map second, to this proxy's
	 * directory.
	 */
	public void subscribeToPeerDirectory(String peerDirURISp, Map<String, Hashtable> subscriptions) throws DirectoryFailure{
		try{ 
			Vector args = new Vector();
			args.add(peerDirURISp);
			args.add(subscriptions);
			invokeMethod("subscribeToPeerDirectory", args); 
		} catch (DirectoryFailure e) {
            throw e;
        }catch(Exception e){
            throw new DirectoryFailure("subscribeToPeerDirectory: Error communicating with directory service: " + e);
        }
	}
	
	/**
	 * Forwards the same remote "subscribeToPeerDirectory" call to peerDir, with this directory's
	 * URI in the first slot. Example: peerDir P and thisDirURISp T make P run
	 * subscribeToPeerDirectory(T, subscriptions). peerDir itself is not among the arguments.
	 */
	public void subscribePeerToRemoteDirectory(String peerDir, String thisDirURISp, Map<String, Hashtable> subscriptions) throws DirectoryFailure{
		try{
			Vector args = new Vector();
			args.add(thisDirURISp);
			args.add(subscriptions);
			invokeForwardingMethod("subscribeToPeerDirectory", args, peerDir);
		}catch (DirectoryFailure e) {
            throw e;
        }catch(Exception ex){
			throw new DirectoryFailure("subscribePeerToRemoteDirectory", ex);	
		}
	}
	/**
	 * Mirrors subscribePeerToRemoteDirectory with "unsubscribeToPeerDirectory", so the peer
	 * removes its subscription to this directory.
	 */
	public void unsubscribePeerToRemoteDirectory(String peerDir, String thisDirURISp, Map<String, Hashtable> subscriptions) throws DirectoryFailure{
		try{
			Vector args = new Vector();
			args.add(thisDirURISp);
			args.add(subscriptions);
			invokeForwardingMethod("unsubscribeToPeerDirectory", args, peerDir);
		}catch (DirectoryFailure e) {
            throw e;
        }catch(Exception ex){
			throw new DirectoryFailure("unsubscribePeerToRemoteDirectory", ex);
		}
	}
	
	/**
	 * Sends the policy URI. The unchecked Set<String> cast leaves element types unverified.
	 */
	public Set<String> getPeersSubscribedToPolicy (String policyURI) throws DirectoryFailure{
		try{
			Vector args = new Vector();
			args.add(policyURI);
			return (Set<String>) invokeMethod("getPeersSubscribedToPolicy", args);
		}catch (DirectoryFailure e) {
            throw e;
        }catch(Exception ex){
			throw new DirectoryFailure("getPeersSubscribedToPolicy", ex);
		}
	}
	/**
	 * Same shape as getPeersSubscribedToPolicy, keyed by policy set URI.
	 */
	public Set<String> getPeersSubscribedToPolicySet(String policySetURI) throws DirectoryFailure{
		try{
			Vector args = new Vector();
			args.add(policySetURI);
			return (Set<String>) invokeMethod("getPeersSubscribedToPolicySet", args);
		}catch (DirectoryFailure e) {
            throw e;
        }catch (Exception ex){
			throw new DirectoryFailure("getPeersSubscribedToPolicySet", ex);
		}
	}
	
	/**
	 * No-argument query. The nested generic cast is unchecked, so only the outer Map type is
	 * verified here.
	 */
	public Map<String, Set<Hashtable>> getSubscriptionsFromPeers() throws DirectoryFailure{
		try{
			return (Map<String, Set<Hashtable>>) invokeMethod("getSubscriptionsFromPeers", null);
		}catch (DirectoryFailure e) {
            throw e;
        }catch(Exception ex){
            throw new DirectoryFailure("getSubscriptionsFromPeers", ex);
        }
	}

	/**
	 * The cast to HashMap means a reply of another Map class fails here and arrives as
	 * DirectoryFailure.
	 */
	public java.util.HashMap<String, Map<String, Set<Hashtable>>> getSubscriptionsToPeers() throws DirectoryFailure{
		try{
			return (HashMap<String, Map<String, Set<Hashtable>>>) invokeMethod("getSubscriptionsToPeers", null);
		}catch (DirectoryFailure e) {
            throw e;
        }catch(Exception ex){
            throw new DirectoryFailure("getSubscriptionsToPeers", ex);
        }
	}
	
	/**
	 * The argument order matches subscribeToPeerDirectory: URI, then subscriptions.
	 */
	public void unsubscribeToPeerDirectory(String peerDirURISp, Map<String, Hashtable> subscriptions) throws DirectoryFailure{
		try{ 
			Vector<Object> args = new Vector<Object>();
			args.add(peerDirURISp);
			args.add(subscriptions);
			invokeMethod("unsubscribeToPeerDirectory", args); 
		} catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e){
            throw new DirectoryFailure("unsubscribeToPeerDirectory", e);        	
        }
	}
	
	/**
	 * Sends four values in the order policy message, peer subscription id, peer URI, this
	 * directory's URI. The Boolean reply is not unboxed, so null is returned as null.
	 */
	public Boolean requestPermissionToChangePolicy(PolicyMsg policyMsg, String peerSubsID, String peerURI, String thisDirURI) throws ServiceFailure{
		try{
			Vector<Object> args = new Vector<Object>();
			args.add(policyMsg);
			args.add(peerSubsID);
			args.add(peerURI);
			args.add(thisDirURI);
			return (Boolean)invokeMethod("requestPermissionToChangePolicy", args);
		} catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e){
            throw new DirectoryFailure("requestPermissionToChangePolicy", e);
        }
	}
	
	/**
	 * Sends the identifying string first and the decision second. The approve flag travels boxed,
	 * so null is passed through as null.
	 */
	public void respondToPermissionRequest(String res, Boolean approve) throws ServiceFailure{
		try{
			Vector<Object> args = new Vector<Object>();
			args.add(res);
			args.add(approve);
			invokeMethod("respondToPermissionRequest", args);
		} catch (DirectoryFailure e) {
            throw e;
        }catch (Exception e){
            throw new DirectoryFailure("respondToPermissionRequest", e);
        }
	}
	
	/**
	 * Sends an empty Vector instead of null. Any failure, including a remote exception, returns
	 * null, so callers cannot tell a failure from a null reply.
	 */
	public List<PolicyMsg> getPrecedencePolicies(){
		try{
			Vector<Object> args = new Vector<Object>();
			return (List<PolicyMsg>)invokeMethod("getPrecedencePolicies", args);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Same failure handling as getPrecedencePolicies: any exception yields null.
	 */
	public PolicySetMsg getPrecedencePolicySet(){
		try{
			Vector<Object> args = new Vector<Object>();
			return (PolicySetMsg)invokeMethod("getPrecedencePolicySet", args);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * There is no catch for UnknownConceptException. Unless it is a ReasoningException or
	 * DirectoryFailure, the generic catch wraps it in DirectoryFailure. The four values go out in
	 * the order entity, property, range, domain.
	 */
	public void addPropertyToEntity(String entityName, String property, String range, String domainString) throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure{
		Vector args= new Vector(4);
		args.addElement(entityName);
		args.addElement(property);
		args.addElement(range);	
		args.addElement(domainString);
		try{
			invokeMethod("addPropertyToEntity", args);
		}catch (OntologyService.ReasoningException e) {
           throw e;
        }catch (DirectoryFailure e) {
            throw e;
        }catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}
	
	/**
	 * Same exception mapping as addPropertyToEntity, with three arguments and no domain value.
	 */
	public void removePropertyFromEntity(String entity, String property, String range) throws OntologyService.ReasoningException, QueryState.UnknownConceptException, DirectoryFailure{
		Vector args= new Vector(3);
		args.addElement(entity);
		args.addElement(property);
		args.addElement(range);	
		try{
			invokeMethod("removePropertyFromEntity", args);
		}catch (OntologyService.ReasoningException e) {
            throw e;
         }catch (DirectoryFailure e) {
            throw e;
        }catch(Exception ex){
			throw new DirectoryFailure("Error communicating with directory service", ex);
		}
	}
}
