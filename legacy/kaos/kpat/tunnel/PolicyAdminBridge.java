package kaos.kpat.tunnel;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;

import jtp.ReasoningException;

import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.DomainDescription;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.management.UnknownNamespaceException;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.repository.ActionInstanceDescription;
import kaos.ontology.util.SerializableDAMLModelImpl;

/**
 * Holds only the four values given to the constructor. Every remote call reuses the same sender
 * and receiver pair. Each call sends exactly one request and then consumes exactly one message
 * from that receiver as its reply.
 */
public class PolicyAdminBridge implements DirectoryService {

    /**
     * Sends every request and supplies the remote locator that satisfyRequest writes into each
     * envelope.
     */
    private MessageSender _messageSender;
    /**
     * Supplies the local locator written into each envelope and is the source of every reply;
     * satisfyRequest reads one message from it per request.
     */
    private MessageReceiver _messageReceiver;
    /**
     * Placed in each request envelope along with _receiverName, in that order, after the two
     * locators.
     */
    private String _senderName;
    private String _receiverName;

    public ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure { return null; }

    public void setServiceProperties(ServiceProperties properties) throws ServiceException, ServiceFailure { }

    public AgentDescription createAgentDescription() { return null; }

    /**
     * Sends the description as the single parameter of a "deregister" request. Any exception from
     * the exchange is printed and not rethrown, including one the remote side puts in its reply.
     * So a NotRegisteredException or DirectoryFailure reported remotely does not reach the caller
     * of this method.
     */
    public void deregister(AgentDescription agentDescription) throws NotRegisteredException, DirectoryFailure { 
        Vector params = new Vector(1);
        params.addElement(agentDescription);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("deregister", params);
        try {
            satisfyRequest(requestMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modify(AgentDescription agentDescription) throws NotRegisteredException, DirectoryFailure { }

    /**
     * Uses the same exchange and catch-all handling as deregister, with the operation name
     * "register". A remote failure is printed and the call returns normally.
     */
    public void register(AgentDescription agentDescription) throws AlreadyRegisteredException, DirectoryFailure { 
        Vector params = new Vector(1);
        params.addElement(agentDescription);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("register", params);
        try {
            satisfyRequest(requestMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AgentDescription[] search(AgentDescription agentDescription) throws SearchException, DirectoryFailure { 
        return null;
    }

    public AgentDescription[] search(AgentDescription agentDescription, int maxLength) throws SearchException, DirectoryFailure { 
        return null;
    }

    public boolean isEntityInDomain(String entity, String ed) {
        return false;
    }

    public Vector getAllAgentsInDomain(String ed) {
        return null;
    }

    /**
     * Operations without arguments send null as the parameter list, not an empty Vector.
     * Exceptions from satisfyRequest, including a remote one, propagate unchanged. The result is
     * cast to Vector, so a remote result of another type throws ClassCastException, while a null
     * result is simply returned.
     */
    public Vector getAllAgentsInDirectory() throws Exception{
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getAllAgentsInDirectory", null));
    }

    public Vector getAllDomainsInDirectory() throws Exception{
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getAllDomainsInDirectory", null));
    }

    /**
     * The domain id travels as the only parameter, and the reply is cast to Map.
     */
    public Map getDomainStructure(String ed) throws Exception{
        Vector params = new Vector(1);
        params.addElement(ed);
        return (Map) satisfyRequest(new MethodCallRequestMsg("getDomainStructure", params));
    }

    public void removeExecEnv(String execEnvId) { }

    public Vector getRootDomains() throws Exception{
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getRootDomains", null));
    }

    public Vector getSubdomains(String pd) throws Exception{
        Vector params = new Vector(1);
        params.addElement(pd);
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getSubdomains", params));
    }

    public DomainDescription getDomainDescription(String ed) throws Exception{
        Vector params = new Vector(1);
        params.addElement(ed);
        return (DomainDescription) satisfyRequest(new MethodCallRequestMsg("getDomainDescription", params));
    }

    public List getDomainDescriptionsForGuard(String ed) throws Exception{
        Vector params = new Vector(1);
        params.addElement(ed);
        return (List) satisfyRequest(new MethodCallRequestMsg("getDomainDescriptionsForGuard", params));
    }

    public Map getPoliciesByEntities() throws Exception{
        return (Map) satisfyRequest(new MethodCallRequestMsg("getPoliciesByEntities", null));
    }

    /**
     * The policy id is sent as a String, but the reply is cast to Msg, so the remote result must
     * be a Msg or null.
     */
    public Msg getPolicy(String policyId) throws Exception{
        Vector params = new Vector(1);
        params.addElement(policyId);
        return (Msg) satisfyRequest(new MethodCallRequestMsg("getPolicy", params));
    }

    public Vector getPolicies() throws Exception{
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getPolicies", null));
    }

    public Vector getPoliciesForEntity(String entityId) throws Exception { 
        Vector params = new Vector(1);
        params.addElement(entityId);
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getPoliciesForEntity", params));
    }

    /**
     * Void operations still wait for the reply. A remote failure therefore surfaces as an
     * exception here, even though any result is discarded.
     */
    public void addPolicy(Msg policy) throws Exception{
        Vector params = new Vector(1);
        params.addElement(policy);
        satisfyRequest(new MethodCallRequestMsg("addPolicy", params));
    }

    /**
     * The whole Vector is sent as one parameter, so the request holds a single element that is
     * itself a Vector. For example, for three policies params has size 1 and its only element has
     * size 3.
     */
    public void addPolicies(Vector policies) throws Exception{
        Vector params = new Vector(1);
        params.addElement(policies);
        satisfyRequest(new MethodCallRequestMsg("addPolicies", params));
    }

    public void changePolicy(Msg policy) throws Exception{
        Vector params = new Vector(1);
        params.addElement(policy);
        satisfyRequest(new MethodCallRequestMsg("changePolicy", params));
    }

    public void changePolicies(Vector policies) throws Exception{
        Vector params = new Vector(1);
        params.addElement(policies);
        satisfyRequest(new MethodCallRequestMsg("changePolicies", params));
    }

    public void removePolicy(Msg policy) throws Exception{
        Vector params = new Vector(1);
        params.addElement(policy);
        satisfyRequest(new MethodCallRequestMsg("removePolicy", params));
    }

    public void removePolicies(Vector policies) throws Exception{
        Vector params = new Vector(1);
        params.addElement(policies);
        satisfyRequest(new MethodCallRequestMsg("removePolicies", params));
    }

    public Vector getConditionalPolicies() throws Exception{
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getConditionalPolicies", null));
    }

    /**
     * Sends the given Vector nested as the single parameter, the same way addPolicies does.
     */
    public void setConditionalPolicies(Vector conditionalPolicies) throws Exception{
        Vector params = new Vector(1);
        params.addElement(conditionalPolicies);
        satisfyRequest(new MethodCallRequestMsg("setConditionalPolicies", params));
    }

    public void addPolicySet(Msg policySet) throws Exception {
        Vector params = new Vector(1);
        params.addElement(policySet);
        satisfyRequest(new MethodCallRequestMsg("addPolicySet", params));
    }

    /**
     * Nests the Vector of policy sets as one parameter, like the other plural policy operations.
     */
    public void addPolicySets(Vector policySets) throws Exception {
        Vector params = new Vector(1);
        params.addElement(policySets);
        satisfyRequest(new MethodCallRequestMsg("addPolicySets", params));
    }

    public void removePolicySet(Msg policySet) throws Exception {
        Vector params = new Vector(1);
        params.addElement(policySet);
        satisfyRequest(new MethodCallRequestMsg("removePolicySet", params));
    }

    public void removePolicySets(Vector policySets) throws Exception {
        Vector params = new Vector(1);
        params.addElement(policySets);
        satisfyRequest(new MethodCallRequestMsg("removePolicySets", params));
    }

    public void changePolicySet(Msg policySet) throws Exception {
        Vector params = new Vector(1);
        params.addElement(policySet);
        satisfyRequest(new MethodCallRequestMsg("changePolicySet", params));
    }

    public void changePolicySets(Vector policySets) throws Exception {
        Vector params = new Vector(1);
        params.addElement(policySets);
        satisfyRequest(new MethodCallRequestMsg("changePolicySets", params));
    }

    public Vector getPolicySets() throws Exception {
        return (Vector) satisfyRequest(new MethodCallRequestMsg("getPolicySets", null));
    }

    /**
     * Sends the id as the only parameter and casts the reply to Msg.
     */
    public Msg getPolicySet(String policySetId) throws Exception {
        Vector params = new Vector(1);
        params.addElement(policySetId);
        return (Msg) satisfyRequest(new MethodCallRequestMsg("getPolicySet", params));
    }

    public boolean getGlobalAuthorizationDefault() { return false; }

    public boolean isActorAuthorized(String instanceActor, String actionClassActor, Set actionClassActions) throws UnknownConceptException { return false; }

    public boolean isActionAuthorized(ActionInstanceDescription actionInstanceDescr) throws UnknownConceptException { return false; }

    public boolean isActorNotObliged(String instanceActor, String actionClassActor, Set actionClassActions) throws UnknownConceptException { return false; }

    public boolean isActionNotObliged(ActionInstanceDescription actionInstanceDescr) throws UnknownConceptException { return false; }

    public Set getObligedActionsIfTrigger(ActionInstanceDescription action) throws UnknownConceptException { return null; }

    public Set getObligedActionsForActorIfTrigger(String actor, ActionInstanceDescription action) throws UnknownConceptException { return null; }

    public Set getObligedActionsIfTriggerClass(ActionClassDescription action) throws UnknownConceptException { return null; }

    public Set getObligedActionsForActorIfTriggerClass(String actor, ActionClassDescription action) throws UnknownConceptException { return null; }

    /**
     * Forwards the namespace URI as the only parameter. If satisfyRequest throws an
     * UnknownConceptException, for example one carried in the reply, it is rethrown with its type.
     * Any other exception, such as a sequence id mismatch or a transport failure, is printed, and
     * the method falls through to return null.
     */
    public Set getIndividualActors(String namespaceURI) throws UnknownConceptException {
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getIndividualActors", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        // A null here follows a printed exception of another type. A null result from the remote
        // side also comes back as null through the return above, so the two cases look the same to
        // the caller.
        return null;
    }

    /**
     * Uses the same exchange and exception handling as getIndividualActors, with the operation
     * name "getClassesOfActors".
     */
    public Set getClassesOfActors(String namespaceURI) throws UnknownConceptException {
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getClassesOfActors", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same pattern with "getIndividualPlaces"; only UnknownConceptException is
     * rethrown.
     */
    public Set getIndividualPlaces(String namespaceURI) throws UnknownConceptException  {
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getIndividualPlaces", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    public Set getClassesOfPlaces(String namespaceURI) throws UnknownConceptException{
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getClassesOfPlaces", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    public Set getIndividualGroups(String namespaceURI) throws UnknownConceptException{
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getIndividualGroups", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    public Set getClassesOfGroups(String namespaceURI) throws UnknownConceptException{
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getClassesOfGroups", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same pattern with "getIndividualTargets", returning the reply cast to Set.
     */
    public Set getIndividualTargets(String namespaceURI) throws UnknownConceptException{
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getIndividualTargets", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    public Set getClassesOfTargets(String namespaceURI) throws UnknownConceptException{
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getClassesOfTargets", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    public Set getActions(String namespaceURI) throws UnknownConceptException{
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getActions", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * Declares no checked exception, so every failure, remote or local, is printed and null is
     * returned.
     */
    public Set getListOfLoadedOntologies(){
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getListOfLoadedOntologies", null);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both overloads delegate to _loadOntology, which sends the file name or the model object as
     * the first parameter of one "loadOntology" request.
     */
    public void loadOntology(String ontologyFileName, boolean createDuplicateNamespaces) throws ReasoningException, IOException {
        _loadOntology(ontologyFileName, createDuplicateNamespaces);
    }

    public void loadOntology(SerializableDAMLModelImpl ontology, boolean createDuplicateNamespaces) throws ReasoningException, IOException {
        _loadOntology(ontology, createDuplicateNamespaces);
    }

    /**
     * The class URI is the only parameter. Only UnknownConceptException is rethrown; other
     * failures are printed and give null.
     */
    public Set getInstancesOf(String classURI) throws UnknownConceptException  {
        Vector params = new Vector(1);
        params.addElement(classURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getInstancesOf", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * Parameter order is fixed, so the request Vector is [queryString, uri]. Only
     * ReasoningException is rethrown; any other failure is printed and null is returned.
     */
    public Set getSelectedValueForMultiplyVariablesQuery(String queryString, String uri) throws ReasoningException {
        Vector params = new Vector(2);
        params.addElement(queryString);
        params.addElement(uri);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getSelectedValueForMultiplyVariablesQuery", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof ReasoningException)
                throw (ReasoningException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same pattern as getInstancesOf with "getSuperClassesOf".
     */
    public Set getSuperClassesOf(String classURI) throws UnknownConceptException {
        Vector params = new Vector(1);
        params.addElement(classURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getSuperClassesOf", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownConceptException)
                throw (UnknownConceptException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * The namespace queries rethrow UnknownNamespaceException instead of UnknownConceptException.
     * Anything else is printed and null is returned.
     */
    public Set getClassesDefInNamespace(String namespaceURI) throws UnknownNamespaceException {
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getClassesDefInNamespace", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownNamespaceException)
                throw (UnknownNamespaceException) e;
            else e.printStackTrace();
        }
        return null;
    }

    public Set getPropertiesDefInNamespace(String namespaceURI) throws UnknownNamespaceException {
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getPropertiesDefInNamespace", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownNamespaceException)
                throw (UnknownNamespaceException) e;
            else e.printStackTrace();
        }
        return null;
    }

    public Set getInstancesDefInNamespace(String namespaceURI) throws UnknownNamespaceException {
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getInstancesDefInNamespace", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownNamespaceException)
                throw (UnknownNamespaceException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * The operation name string is sent exactly as spelled here.
     */
    public Set getNamspacesImportedByNamespace(String namespaceURI) throws UnknownNamespaceException {
        Vector params = new Vector(1);
        params.addElement(namespaceURI);
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getNamspacesImportedByNamespace", params);
        try {
            return (Set) satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof UnknownNamespaceException)
                throw (UnknownNamespaceException) e;
            else e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the ontology as Object so that both loadOntology overloads share one request shape.
     * params holds the ontology at index 0 and the flag, boxed as a Boolean, at index 1. For
     * example, a file name with duplicates allowed gives [fileName, Boolean.TRUE].
     * ReasoningException and IOException keep their types when rethrown, checked in that order.
     * Any other exception is printed and the method returns normally.
     */
    private void _loadOntology(Object ontology, boolean createDuplicateNamespaces) throws ReasoningException, IOException {
        Vector params = new Vector(2);
        params.addElement(ontology);
        params.addElement(new Boolean(createDuplicateNamespaces));
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("loadOntology", params);
        try {
            satisfyRequest(requestMsg);
        } catch (Exception e) {
            if (e instanceof ReasoningException)
                throw (ReasoningException) e;
            else if (e instanceof IOException)
                throw (IOException) e;
            else e.printStackTrace();
        }
    }

    // Sends the request to the remote side and waits for the matching result; a remote exception is rethrown here.
    private Object satisfyRequest(MethodCallRequestMsg requestMsg) throws Exception {

            // Builds the envelope from the receiver's local locator, the sender's remote locator,
            // the two names in field order, and the kind "request", with the request message as
            // content.
            TransportMessage tm = MsgUtils.wrapObject(this._messageReceiver.getLocalLocator(),
                                                        this._messageSender.getRemoteLocator(),
                                                        this._senderName,
                                                        this._receiverName,
                                                        "request",
                                                        requestMsg);
            this._messageSender.sendMessage(tm);

            // The read happens only after the send, and only one message is taken per request. A
            // message that is not this request's reply is not skipped; it leads to one of the two
            // exceptions below.
            Msg replyMsg = MsgUtils.unwrapMsgContent(this._messageReceiver.getMessage());

            // A reply of any other Msg type raises an exception. A result message is accepted only
            // when its sequence id equals the request's, compared with equals.
            if (replyMsg instanceof MethodCallResultMsg) {
                MethodCallResultMsg resultMsg = (MethodCallResultMsg) replyMsg;
                if (requestMsg.getSequenceId().equals(resultMsg.getSequenceId())) {
                    // An exception carried in the reply takes priority. If one is present it is
                    // thrown as is and any result is ignored; otherwise the result, possibly null,
                    // is returned.
                    Exception e = resultMsg.getException();
                    if (e !=  null)
                        throw e;
                    else return resultMsg.getResult();
                } else throw new Exception("resultMsg sequenceId mismatch");
            } else throw new Exception("replyMsg is not a MethodCallResultMsg");
    }

    /**
     * Stores the endpoints and names without checks. satisfyRequest dereferences both the sender
     * and the receiver, so a null there surfaces as a NullPointerException on the first remote
     * call, not here.
     */
    public PolicyAdminBridge(MessageSender messageSender, MessageReceiver messageReceiver, String senderName, String receiverName) {
        _messageSender = messageSender;
        _messageReceiver = messageReceiver;
        _senderName = senderName;
        _receiverName = receiverName;
    }
}
