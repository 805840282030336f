/*
 * Declares every way an actor hands an action to another actor: eight HashMap forms, four
 * ActionInstanceDescription forms, four OWL forms and two obligation forms. The receiver is named
 * either by id or by its KAoSEntityDescription. Passing a FeedbackReceiver or not decides whether
 * the call returns a String request id or an Object result. The process...Request methods of
 * ActionMethodRequestHandler take the same three request forms, and
 * ObligationRequestReceiverImpl.processObligationRequest takes an obligation together with its
 * trigger.
 */
package kaos.core.csi.request;

import java.util.HashMap;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.service.directory.KAoSEntityDescription;

/**
 * Sends action requests to other actors. A request names its action by a HashMap of properties,
 * an ActionInstanceDescription or OWL. With a FeedbackReceiver the call returns the request id at
 * once and the feedback comes later; without one it blocks and returns the result.
 */
public interface RequestManager {

    /**
     * The returned id is the reqId that comes back with each FeedbackReceiver call for this
     * request, so one receiver serving several requests can tell them apart.
     */
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, String receiverID, String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, String receiverID, String action)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDescription, String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDescription, String action)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * Blocks until the executor answers and returns its result. Failures arrive as exceptions here
     * instead of through feedback calls.
     */
    public Object sendHashMapRequest(String receiverID, String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendHashMapRequest(String receiverID, String action)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendHashMapRequest(KAoSEntityDescription receiverDescription, String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendHashMapRequest(KAoSEntityDescription receiverDescription, String action)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * The action class is the one the description holds; on the receiving side
     * ActionMethodRequestHandler names the method to run after the local part of that class.
     */
    public String sendAIDRequest(FeedbackReceiver feedbackReceiver, String receiverID, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendAIDRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDescription, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendAIDRequest(String receiverID, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendAIDRequest(KAoSEntityDescription receiverDescription, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * The OWL text carries the whole action. ActionMethodRequestHandler.processOWLRequest builds
     * an ActionInstanceDescription from it only to read the action class and check policy, and
     * passes the text itself to the method.
     */
    public String sendOWLRequest(FeedbackReceiver feedbackReceiver, String receiverID, String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendOWLRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDescription, String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendOWLRequest(String receiverID, String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendOWLRequest(KAoSEntityDescription receiverDescription, String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * Returns nothing and takes no FeedbackReceiver. ObligationRequestReceiverImpl runs the
     * obligation by the first of its types that names one of its methods, passes the trigger as
     * second argument, and throws ActionFailureException when no type matches.
     */
    public void sendObligationRequest(KAoSEntityDescription receiver, ActionInstanceDescription obligationAID, ActionInstanceDescription triggerAID)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public void sendObligationRequest(String receiverID, ActionInstanceDescription obligationAID, ActionInstanceDescription triggerAID)
        throws ActionFailureException, NotLocatableException, TransportFailure;
}
