/*
 * Sends action requests to remote agents over a chosen transport and routes what comes back. Each
 * outgoing request is a MethodCallRequestMsg whose sequence ID serves as the action ID.
 * Asynchronous sends register a FeedbackReceiver under that ID in _actionRequestors, while
 * synchronous sends park an OperationWaiter under it in _waiters and block in getResult. Incoming
 * transport messages arrive at receiveMessage: request messages are dispatched by reflection to
 * this object's FeedbackReceiver methods, whose handlers forward status to the registered
 * receiver, and result messages wake the matching waiter. The single instance must be obtained
 * through getInstance, which binds it to the transport before any send, since the waiter table,
 * locator and nickname are set only there.
 */
package kaos.core.csi.request;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.ontology.request.RemoteActionStatusCallback;
import kaos.core.service.util.RemoteActionCallbackImpl;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

/**
 * Plays three roles at once: the RequestManager that callers use, the MessageListener the
 * transport delivers to, and a FeedbackReceiver whose methods incoming request messages invoke
 * through satisfyRequest.
 */
public class RequestManagerImpl implements RequestManager, MessageListener, FeedbackReceiver {

    /**
     * Maps an action ID (the request message's sequence ID) to the FeedbackReceiver given with an
     * asynchronous send. Entries are added only after a send succeeds and are dropped on refusal,
     * completion or abort; acceptance and start leave them in place.
     */
    protected Hashtable _actionRequestors = new Hashtable();
    /**
     * Maps a request's sequence ID to the OperationWaiter its synchronous caller blocks on. It is
     * null until initialize runs, so synchronous sends and incoming results need getInstance to
     * have completed first.
     */
    protected Hashtable _waiters;
    /**
     * This manager's own transport address: the sender locator of every outgoing message and one
     * of the values built into each action callback.
     */
    protected Locator _myLocator;
    /**
     * Set in initialize to the nickname root plus the VM ID. It is also the name bound to the
     * transport and the basis of hashCode.
     */
    protected String _nickname;
    protected String _transportName;
    protected TransportSupport _transport;
    /**
     * Directory query service, fetched lazily on the first receiver lookup by initQuery and reused
     * afterwards.
     */
    protected QueryRegistration _query;
    private Logger _logger =  Logger.getLogger(this);

    /**
     * Created eagerly when the class loads, but it has no transport, locator or waiter table until
     * getInstance calls initialize on it.
     */
    private static final RequestManagerImpl __INSTANCE = new RequestManagerImpl ();
    /**
     * Set only after initialize returns without throwing, so a failed initialization lets the next
     * getInstance call try again.
     */
    private static boolean __INITIALIZED = false;
    private static final String _NICKNAME_ROOT = "CSI-Request-";

    /**
     * Returns the shared instance, binding it on the first successful call. The transport name
     * matters only then: once initialized, later calls return the same instance whatever name they
     * pass, even null.
     */
    public static RequestManager
    getInstance(String transportName) throws Exception {
        if(__INITIALIZED) {
            return __INSTANCE;
        }
        TransportSupport transportSupport = CSIFactory.getTransportSupport();
        // A null name, or one the transport support does not report as supported, is rejected
        // before any state changes, and the exception message lists the supported names.
        if(transportName == null || !transportSupport.isTransportSupported(transportName)) {
            throw new Exception("RequestManager: transport name is invalid: " + transportName +
                                "! Please specify valid transport! Valid transport names: " +
                                transportSupport.getSupportedTransportsNames());
        }
        // The nickname is the prefix followed directly by the VM ID, with no separator.
        __INSTANCE.initialize(transportName, _NICKNAME_ROOT + ExecEnvUtility.getVMID());
        __INITIALIZED = true;
        return __INSTANCE;
    }

    /**
     * Private so that the static instance is the only one; callers go through getInstance.
     */
    private RequestManagerImpl() {
    }


    /* ********************************************
    * The following signatures of this method use
     * HashMap to represent the action objects
    * ********************************************* */

    public String
    sendHashMapRequest(FeedbackReceiver feedbackReceiver, String receiverID,
                       String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        // The priority-4 check guards only the log call, so the debug string is concatenated only
        // when that level is enabled; the same guard recurs throughout the class.
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapRequest: received receiverID " + receiverID +
                             "\n   action name: " + action + "\n   action properties: " + actionProperties, 4);
        }
        validateFeedbackReceiver(feedbackReceiver);
        // Resolves the ID through the directory query service. A lookup that finds nothing is
        // turned into NotLocatableException here, before any message is built.
        KAoSEntityDescription actionExecutorDescription = getAgentDescription(receiverID);

        if(actionExecutorDescription == null) {
            throw new NotLocatableException("Unable to locate the request receiver: " + receiverID);
        }
        // Hands off to the description-based overload, which sends the request and registers the
        // feedback receiver under the returned action ID.
        return sendHashMapRequest(feedbackReceiver, actionExecutorDescription, action, actionProperties);
    }


    public String
    sendHashMapRequest(FeedbackReceiver feedbackReceiver, String receiverID,
                       String action)
        throws ActionFailureException, NotLocatableException, TransportFailure  {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapRequest: received receiverID " + receiverID +
                             "\n   action name: " + action,  4);
        }
        validateFeedbackReceiver(feedbackReceiver);
        // The looked-up description goes straight to the overload below, and the request carries
        // only the action name and callback, no property map.
        return sendHashMapRequest(feedbackReceiver, getAgentDescription(receiverID), action);
    }


    /* *****************************************************
    * The feedbackReceiver is the one that should
    * handle acceptance, refusal, completion,
    * aborting of action
    * **************************************************** */

    public String
    sendHashMapRequest(FeedbackReceiver feedbackReceiver,
                       KAoSEntityDescription receiverDescription,
                       String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("requestAction: received receiver description: \n" + receiverDescription +
                             "\n  action name: " + action + "\n  properties: " + actionProperties,  4);
        }
        validateFeedbackReceiver(feedbackReceiver);
        // The receiver is registered only after the send returns. If the send throws, nothing is
        // left in _actionRequestors.
        // The table stays locked across the send, so feedback that arrives meanwhile waits until
        // the receiver is registered.
        synchronized (_actionRequestors) {
            String actionID = sendHashMapBasedReqMsg(receiverDescription, action, actionProperties, false);
            // register the receiver for the feedback on this action
            _actionRequestors.put(actionID, feedbackReceiver);
            return actionID;
        }
    }


    public String
    sendHashMapRequest(FeedbackReceiver feedbackReceiver,
                       KAoSEntityDescription receiverDescription,
                       String action)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("requestAction: received receiver description: \n" + receiverDescription +
                             "\n  action name: " + action,  4);
        }
        validateFeedbackReceiver(feedbackReceiver);
        // Same lock-around-send pattern as the overload above, so feedback for this ID cannot be
        // looked up until the receiver is registered.
        synchronized (_actionRequestors) {
            String actionID = sendHashMapBasedReqMsg(receiverDescription, action, false);
            // register the receiver for the feedback on this action
            _actionRequestors.put(actionID, feedbackReceiver);
            return actionID;
        }
    }


    public Object
    sendHashMapRequest(String receiverID, String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapRequest: received receiverID " + receiverID +
                             "\n   action name: " + action + "\n   action properties: " + actionProperties,  4);
        }
        // Synchronous path: no feedback receiver is involved, and the caller blocks until the
        // remote result arrives. A null description from the lookup is rejected as
        // NotLocatableException by the validation in sendRequestMessage.
        return sendHashMapRequest(getAgentDescription(receiverID), action, actionProperties);
    }


    public Object
    sendHashMapRequest(String receiverID, String action)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapRequest: received receiverID " + receiverID +
                             "\n   action name: " + action,  4);
        }
        // Blocking call with only an action name; the request carries neither a property map nor a
        // callback.
        return sendHashMapRequest(getAgentDescription(receiverID), action);
    }


    public Object
    sendHashMapRequest(KAoSEntityDescription receiverDescription,
                       String action, HashMap actionProperties)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapRequest: received receiverDesc " + receiverDescription +
                             "\n   action name: " + action +
                             "\n   action properties: " + actionProperties,  4);
        }
        // Sending with synchCall true registers an OperationWaiter under the sequence ID before
        // the message leaves, so a reply that arrives before getResult runs is still kept.
        String actionID =
            sendHashMapBasedReqMsg(receiverDescription, action, actionProperties, true);
        // Blocks until the reply arrives; a remote exception comes back as a thrown
        // ActionFailureException rather than as a return value.
        return getResult(actionID);
    }



    public Object
    sendHashMapRequest(KAoSEntityDescription receiverDescription,
                       String action) throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapRequest: received receiverDesc " + receiverDescription +
                             "\n   action name: " + action,  4);
        }
        String actionID =
            sendHashMapBasedReqMsg(receiverDescription, action, true);
        // Same blocking sequence as above: send with a waiter registered, then wait on that
        // waiter.
        return getResult(actionID);
    }


    public String sendAIDRequest(FeedbackReceiver feedbackReceiver, String receiverID, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendAIDRequest: received receiverID " + receiverID + "\n   AID: " + aid, 4);
        }
        // Checks the receiver before the directory lookup, so a null receiver fails without a
        // query; the overload below checks it again.
        validateFeedbackReceiver(feedbackReceiver);
        return sendAIDRequest(feedbackReceiver, getAgentDescription(receiverID), aid);

    }


    public String sendAIDRequest(FeedbackReceiver feedbackReceiver,
                                 KAoSEntityDescription receiverDescription,
                                 ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendAIDRequest: received receiver description: \n" + receiverDescription +
                             "\n  aid: " + aid,  4);
        }
        validateFeedbackReceiver(feedbackReceiver);
        // Locked across send and registration like the HashMap overloads, so early feedback for
        // this action waits until the receiver is in the table.
        synchronized (_actionRequestors) {
            String actionID = sendAIDBasedReqMsg(receiverDescription, aid, false);
            _actionRequestors.put(actionID, feedbackReceiver);
            return actionID;
        }
    }


    public Object sendAIDRequest(String receiverID, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendAIDRequest: received receiverID " + receiverID + "\n   aid: " + aid, 4);
        }
        // Resolves the ID and blocks for the result through the overload below.
        return sendAIDRequest(getAgentDescription(receiverID), aid);
    }


    public Object
    sendAIDRequest(KAoSEntityDescription receiverDescription, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendAIDRequest: received receiverDesc " + receiverDescription + "\n   aid: " + aid, 4);
        }
        // The AID goes out as the only argument of processAIDRequest; no callback is attached, and
        // the waiter is woken only by a MethodCallResultMsg carrying this sequence ID.
        String actionID = sendAIDBasedReqMsg(receiverDescription, aid, true);
        return getResult(actionID);
    }

    public String sendOWLRequest(FeedbackReceiver feedbackReceiver, String receiverID, String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendOWLRequest: received receiverID " + receiverID + "\n   OWL: " + owl, 4);
        }
        // Same shape as sendAIDRequest, with the OWL text as the request payload.
        validateFeedbackReceiver(feedbackReceiver);
        return sendOWLRequest(feedbackReceiver, getAgentDescription(receiverID), owl);

    }


    public String sendOWLRequest(FeedbackReceiver feedbackReceiver,
                                 KAoSEntityDescription receiverDescription,
                                 String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendOWLRequest: received receiver description: \n" + receiverDescription +
                             "\n  OWL Request: " + owl,  4);
        }
        validateFeedbackReceiver(feedbackReceiver);
        // The OWL string is passed through as is, and the action ID is registered while the table
        // is still locked.
        synchronized (_actionRequestors) {
            String actionID = sendOWLBasedReqMsg(receiverDescription, owl, false);
            _actionRequestors.put(actionID, feedbackReceiver);
            return actionID;
        }
    }


    public Object sendOWLRequest(String receiverID, String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendOWLRequest: received receiverID " + receiverID + "\n   OWL Request: " + owl, 4);
        }
        return sendOWLRequest(getAgentDescription(receiverID), owl);
    }


    public Object
    sendOWLRequest(KAoSEntityDescription receiverDescription, String owl)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendOWLRequest: received receiverDesc " + receiverDescription + "\n   OWL Request: " + owl, 4);
        }
        // Blocking OWL variant: waits on the waiter registered during the send and converts a
        // returned exception into ActionFailureException.
        String actionID = sendOWLBasedReqMsg(receiverDescription, owl, true);
        return getResult(actionID);
    }


    /* **************************************************
    * This sends an obligation and its trigger to the
     * receiver; the obligation and the trigger
     * are treated here as actions
    * *************************************************** */

    public void
    sendObligationRequest(KAoSEntityDescription receiver,
                          ActionInstanceDescription obligationAID,
                          ActionInstanceDescription triggerAID)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendObligationRequest: received:\n\treceiverDesc " + receiver +
                             "\n\tobligationAID: " + obligationAID + "\n\ttriggerAID: " + triggerAID,  4);
        }
        // Nulls are rejected with IllegalArgumentException before a message is built, so a null
        // receiver does not reach the NotLocatableException check in sendRequestMessage.
        if((receiver == null) ||
            (obligationAID == null) ||
            (triggerAID == null)) {
            printDebugString("sendObligationRequest: " +
                             "one of the arguments is null! \n\treceiverDesc " +
                             receiver +  "\n\tobligationAID: " + obligationAID +
                             "\n\ttriggerAID: " + triggerAID, 3);
            throw new IllegalArgumentException();
        }
        MethodCallRequestMsg msg = new MethodCallRequestMsg();
        msg.getSequenceId();
        // The obligation and its trigger become the two arguments of processObligationRequest, in
        // that order.
        Vector paramVec = new Vector(2);
        paramVec.addElement(obligationAID);
        paramVec.addElement(triggerAID);
        msg.setMethodNameArgs("processObligationRequest", paramVec);
        // Fire-and-forget: synchCall is false and no callback, waiter or feedback receiver is
        // registered, so nothing local hears about the outcome and no action ID is returned.
        sendRequestMessage(receiver, msg, false);
    }


    public void sendObligationRequest(String receiverID,
                                      ActionInstanceDescription obligationAID,
                                      ActionInstanceDescription triggerAID)
        throws ActionFailureException, NotLocatableException, TransportFailure
    {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendObligationRequest: received:\n\treceiverID " + receiverID +
                             "\n\tobligationAID: " + obligationAID +
                             "\n\ttriggerAID: " + triggerAID,  4);
        }
        // Checked before the directory lookup, so invalid arguments cost no query.
        if((receiverID == null) ||
            (obligationAID == null) ||
            (triggerAID == null)) {
            printDebugString("sendObligationRequest: " +
                             "one of the arguments is null! \n\treceiverID " +
                             receiverID +  "\n\tobligationAID: " + obligationAID +
                             "\n\ttriggerAID: " + triggerAID, 3);
            throw new IllegalArgumentException();
        }
        // If the lookup returns null, the overload below rejects it with IllegalArgumentException
        // rather than NotLocatableException.
        KAoSEntityDescription receiverDescription = getAgentDescription(receiverID);
        sendObligationRequest(receiverDescription, obligationAID, triggerAID);
    }


    /* **************************************************
     * incoming requests are executed on this object;
     * incoming results wake up the matching waiter
     * **************************************************** */

    public void receiveMessage(TransportMessage message) {
        if(_logger.isEnabledFor(4)) {
            printDebugString("receiveMessage: Incoming transport message:\n" + message,  4);
        }
        // The raw object content is used only in the debug log; dispatch relies on the Msg
        // unwrapped next.
        Object msgContent = MsgUtils.unwrapObjectContent(message);
        if(_logger.isEnabledFor(4)) {
            printDebugString("receiveMessage: Object content of the message:\n" + msgContent + "\n",  4);
        }
        Msg msg = MsgUtils.unwrapMsgContent(message);
        if(msg instanceof MethodCallRequestMsg) {
            // The request is executed on this object through reflection. Only methods declared by
            // FeedbackReceiver can be reached, such as the on handlers below that forward to the
            // registered receiver.
            satisfyRequest((MethodCallRequestMsg)msg);
        }
        else if(msg instanceof MethodCallResultMsg) {
            MethodCallResultMsg resultMsg = (MethodCallResultMsg)msg;
            Object result = resultMsg.getResult();
            // A null result means the remote call failed, and the exception takes its place.
            // getResult rethrows an ActionFailureException and wraps any other exception in one.
            if(result == null) {
                // ---------------------------------------------------
                // that means that an exception has occurred, so just set
                // result to that exception
                // ---------------------------------------------------
                result = resultMsg.getException();
                printDebugString("receiveMessage: MethodCallResultMsg returning exception:\n" + result + "\n",  4);
            }
            // Results with no waiter under their sequence ID, for example after getResult has
            // already removed it, are dropped silently.
            if(_waiters.containsKey(resultMsg.getSequenceId()))
                notifyWaiter(resultMsg.getSequenceId(), result);
        }
        else {
            // Anything else, including a message that does not unwrap to a Msg at all, is only
            // logged.
            printDebugString(".receiveMessage: received message is of unknwon type, not processing: " + msg,  3);
        }
    }


    public boolean
    equals(Object obj) {
        // Two managers count as equal when their hash codes match, which for initialized instances
        // means their nicknames hash the same.
        if(obj == this)
            return true;
        if(!(obj instanceof RequestManagerImpl))
            return false;
        if(hashCode() == ((RequestManagerImpl)obj).hashCode())
            return true;
        else
            return false;
    }


    public int
    hashCode() {
        // Before initialize sets the nickname, the identity hash is used.
        return _nickname == null ? super.hashCode() : _nickname.hashCode();
    }


    /* *********************************************************
     * these methods implement the FeedbackReceiver interface,
     * so that when a local agent requested an action to be done
     * by a remote agent, this RequestManager can notify
     * the feedback receiver of the result.
     * these methods must be public, as they are coming from a remote agent
     * *********************************************************** */

    public void onAccepted (Calendar time, Object acceptInfo,
                            String actionID, String actionExecutorName) {
        if(_logger.isEnabledFor(4)) {
            printDebugString(".onAccepted: received acceptInfo: " +
                             acceptInfo + "\n For action: " +
                             actionID + "\n From: " +
                             actionExecutorName,  4);
        }
        // Feedback for an action ID with no registered receiver, such as one already completed, is
        // ignored.
        if(_actionRequestors.containsKey(actionID)) {
            FeedbackReceiver localAgent =
                (FeedbackReceiver) _actionRequestors.get(actionID);
            if(_logger.isEnabledFor(4)) {
                printDebugString(".onAccepted: found a receiver for " +
                                 "accepted action from action executor: " +
                                 actionExecutorName,  4);
            }
            // Acceptance is not final, so the receiver stays registered for later feedback.
            localAgent.onAccepted(time, acceptInfo, actionID, actionExecutorName);
        }
    }

    public void onRefused (Calendar time, Object refusalReason,
                           String actionID, String actionExecutorName) {
        if(_logger.isEnabledFor(4)) {
            printDebugString(".onRefused: received reason for refusal: " +
                             refusalReason + "\n For action: " +
                             actionID + "\n From: " + actionExecutorName,  4);
        }
        if(_actionRequestors.containsKey(actionID)) {
            FeedbackReceiver localAgent = (FeedbackReceiver)_actionRequestors.get(actionID);
            if(_logger.isEnabledFor(4)) {
                printDebugString(".onRefused: found a receiver for " +
                                 "refused action from robot: " +
                                 actionExecutorName,  4);
            }
            // Refusal is final; the entry is dropped before the receiver is called, so the ID is
            // already unregistered while onRefused runs.
            _actionRequestors.remove(actionID);
            localAgent.onRefused(time, refusalReason, actionID, actionExecutorName);
        }
    }

    public void onCompleted(Calendar time, Object result,
                            String actionID, String actionExecutorName) {
        if(_logger.isEnabledFor(4)) {
            printDebugString(".onCompleted: received result: " +
                             result + "\n For action: " +
                             actionID + "\n From: " + actionExecutorName,  4);
        }
        if(_actionRequestors.containsKey(actionID)) {
            FeedbackReceiver localAgent = (FeedbackReceiver)_actionRequestors.get(actionID);
            if(_logger.isEnabledFor(4)) {
                printDebugString(".onCompleted: found a receiver for " +
                                 "action result: " + result +
                                 "\n From action executor: " +
                                 actionExecutorName,  4);
            }
            // Completion is final, but the entry is removed only after the receiver's onCompleted
            // returns; if that call throws, the entry stays in the table.
            localAgent.onCompleted(time, result, actionID, actionExecutorName);
            _actionRequestors.remove(actionID);
        }
    }


    public void onStarted(Calendar time, Object startedInfo,
                          String actionID, String actionExecutorName) {
        if(_logger.isEnabledFor(4)) {
            printDebugString(".onStarted: received startedInfo: " +
                             startedInfo + "\n For action: " +
                             actionID + "\n From: " + actionExecutorName,  4);
        }
        if(_actionRequestors.containsKey(actionID)) {
            FeedbackReceiver localAgent = (FeedbackReceiver)_actionRequestors.get(actionID);
            if(_logger.isEnabledFor(4)) {
                printDebugString(".onStarted: found a receiver for " +
                                 "started action from: " +
                                 actionExecutorName,  4);
            }
            // Like acceptance, a start report leaves the registration in place.
            localAgent.onStarted(time, startedInfo, actionID, actionExecutorName);
        }
    }



    public void onAborted(Calendar time, Object reason,
                          String actionID, String actionExecutorName) {
        if(_logger.isEnabledFor(4)) {
            printDebugString(".onAborted: received reason: " + reason +
                             "\n For aborting action: " + actionID +
                             "\n From: " + actionExecutorName,  4);
        }
        if(_actionRequestors.containsKey(actionID)) {
            FeedbackReceiver localAgent =
                (FeedbackReceiver)_actionRequestors.get(actionID);
            if(_logger.isEnabledFor(4)) {
                printDebugString(".onAborted: found a receiver for aborted " +
                                 "action from: " + actionExecutorName,  4);
            }
            // Abort ends the action; as with completion, the receiver is called first and the
            // entry removed afterwards.
            localAgent.onAborted(time, reason, actionID, actionExecutorName);
            _actionRequestors.remove(actionID);
        }
    }

    public void receiveKAoSStatus(String arg0, String arg1, String arg2) {
    }


    protected MethodCallResultMsg
    satisfyRequest(MethodCallRequestMsg msg) {
        // Stays null unless a matching method is invoked; any failure is logged and null is
        // returned.
        MethodCallResultMsg result = null;
        try {

            String methodName = msg.getMethodName();
            Vector paramVec = msg.getArgs();
            if(paramVec != null) {
                // The argument Vector is copied into an array because Method.invoke takes an
                // Object array.
                Object[] args = new Object[paramVec.size()];
                for (int i=0; i<paramVec.size(); i++) {
                    args[i] = paramVec.elementAt(i);
                }
                // ---------------------------------------------------
                // look the FeedbackReceiver method up by name and by the
                // runtime types of the arguments, since getMethod needs
                // the exact declared parameter types
                // ---------------------------------------------------
                Method[] allMethods = FeedbackReceiver.class.getMethods();
                boolean operationExecuted = false;
                for (int i=0; i< allMethods.length; i++) {
                    if(allMethods[i].getName().equals(methodName)) {
                        Class[] paramTypes = allMethods[i].getParameterTypes();
                        boolean match = false;
                        // A method matches when its name, argument count and every runtime
                        // argument type fit, and the first match in getMethods order is invoked.
                        // isInstance is false for a null argument, so a request containing a null
                        // argument matches nothing and ends in NoSuchMethodException.
                        if(paramTypes.length == args.length) {
                            match = true;
                            for(int j=0; j<paramTypes.length; j++) {
                                if(!paramTypes[j].isInstance(args[j])) {
                                    match=false;
                                    break;
                                }
                            }
                            if(match) {
                                operationExecuted=true;
                                // Invoked on this manager, not on a registered receiver; an
                                // exception thrown by the target arrives wrapped in
                                // InvocationTargetException and is logged by the catch below.
                                Object resultObj = allMethods[i].invoke(this, args);
                                result = new MethodCallResultMsg(
                                    msg.getSequenceId(), resultObj);
                                break;
                            }
                        }
                    }
                }
                if(!operationExecuted) {
                    // Thrown into the catch below, so an unknown method name is logged rather than
                    // propagated to receiveMessage.
                    throw new NoSuchMethodException(methodName + " args: " + paramVec);
                }
            }

            // --------------------------------------
            // if no args - then invoke the method with no parameters
            // --------------------------------------
            else {
                // A null argument list means a no-argument call: getMethod with null parameter
                // types looks up the zero-parameter method of that name, and a missing one throws
                // NoSuchMethodException into the catch.
                Object resultObj =
                    FeedbackReceiver.class.getMethod(methodName, (Class[])null).invoke(this, (Object[])null);
                result = new MethodCallResultMsg(msg.getSequenceId(), resultObj);
            }
        }
        catch (Exception e) {
            // Every failure, reflective or from the invoked method, ends here; it is logged at
            // priority 2 and the method returns null.
            _logger.logMessage("",  e, 2);
        }
        return result;
    }


    private void
    initialize(String transportName, String nickName) throws Exception {
        if(_logger.isEnabledFor(4)) {
            printDebugString("initialize: received transport name: " + transportName +
                             " nickName: " + nickName,  4);
        }
        // The locator must exist before binding, because bindMsgListenerToTransport receives it
        // along with the nickname.
        _transport = CSIFactory.getTransportSupport();
        _nickname = nickName;
        _transportName = transportName;
        _myLocator = _transport.createLocator(_nickname, null, _transportName);
        _transport = CSIFactory.getTransportSupport();
        // Created before the listener is bound, so results delivered right after binding find a
        // table to look in.
        _waiters = new Hashtable();  // stores Waiters indexed by actionIDs
        try {
            // Once bound, incoming messages for this nickname are delivered to receiveMessage.
            _transport.bindMsgListenerToTransport(this, _nickname,
                                                  _myLocator, _transportName);
            if(_logger.isEnabledFor(4)) {
                printDebugString("initialize: successfully bound my locator to transport. Locator:\n " + _myLocator,  4);
            }
        }
        catch (Exception e) {
            // The failure is printed and rethrown, so getInstance leaves __INITIALIZED false and a
            // later call repeats initialization.
            e.printStackTrace();
            throw e;
        }
    }


    private KAoSAgentDescription getAgentDescription(String agentID) throws NotLocatableException {
        // A null ID is reported as not locatable rather than as an argument error.
        if(agentID == null) {
            throw new NotLocatableException("Agent ID of the receiver null! ");
        }
        KAoSAgentDescription agentDesc = null;
        // The query service is fetched on first use; failing to obtain it becomes
        // NotLocatableException and leaves _query null, so the next lookup tries again.
        if(_query == null) {
            try {
                initQuery();
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new NotLocatableException("Unable to obtain a reference to the Query service!" +
                                                " cannot obtain locator for: " + agentID);
            }
        }
        Locator loc = null;
        if(_logger.isEnabledFor(4)) {
            printDebugString(".getAgentDescription: " + "received agentID: " + agentID, 4);
        }
        try {
            // Directory and search failures are both mapped to NotLocatableException; a null
            // return is passed back unchanged for the caller to handle.
            agentDesc = _query.getActor(agentID);
        }
        catch(DirectoryFailure de) {
            de.printStackTrace();
            throw new NotLocatableException("Unable to obtain locator for: " + agentID +
                                            " due to Directory Failure!");
        }
        catch (SearchException se) {
            se.printStackTrace();
            throw new NotLocatableException("Search for locator for agent: " + agentID + "  failed!");
        }
        return agentDesc;
    }


    private void
    initQuery() throws Exception {
        // Points the factory at this manager's transport before asking it for the query
        // registration.
        CSIFactory.setCurrentTransport(_transportName);
        _query = CSIFactory.getQueryRegistration();
    }


    private void validateReceiverDescription(KAoSEntityDescription receiverDescription)
        throws NotLocatableException {
        // assertNotLocatable throws on a true test, so the null check must come first: the later
        // arguments dereference the description and are evaluated only if it passed.
        assertNotLocatable(receiverDescription == null, "\n   Receiver's description is null!  Cannot send a request!"); // throws exception
        assertNotLocatable(receiverDescription.getLocators().length == 0,
                           "\n   Receiver's Locators are empty!  Description:\n " + receiverDescription); // throws exception
        assertNotLocatable(receiverDescription.getEntityNameAsString() == null,
                           "\n   Receiver's name is null!  Description:\n " + receiverDescription); // throws exception
    }


    private void validateFeedbackReceiver(FeedbackReceiver feedbackReceiver) throws ActionFailureException {
        if(feedbackReceiver == null) {
            throw new ActionFailureException(
                "\n   FeedbackReceiver is null!  Will not execute requested action!");
        }
    }


    /**
     * Throws NotLocatableException carrying the description when the test is true and does nothing
     * otherwise.
     */
    public void assertNotLocatable(boolean testExpression, String expressionDescription) throws NotLocatableException {
        if(testExpression) throw new NotLocatableException("Assert not locatable:\n " + expressionDescription);
    }


    private String
    sendHashMapBasedReqMsg(KAoSEntityDescription receiverDescription,
                           String action, HashMap actionProperties, boolean synchCall)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapBasedReqMsg: received receiverDesc " + receiverDescription +
                             "\n   action name: " + action +
                             "\n   action properties: " + actionProperties,  4);
        }
        // A null action is rejected with IllegalArgumentException, not with one of the declared
        // exceptions.
        if(action == null) {
            printDebugString("requestAction: requested action is null! \n ", 4);
            throw new IllegalArgumentException();
        }

        MethodCallRequestMsg msg = new MethodCallRequestMsg();
        // The message's sequence ID doubles as the request and action ID: the callback is built
        // with it and sendRequestMessage returns it.
        String requestID = msg.getSequenceId();
        Vector paramVec = new Vector(3);
        paramVec.addElement(action);
        // A null property map is replaced with an empty one, so the remote side receives action
        // and map in both cases, followed by a callback for asynchronous calls.
        if(actionProperties == null) {
            // add an empty map of properties
            paramVec.addElement(new HashMap());
        }
        else {
            paramVec.addElement(actionProperties);
        }
        // ---------------------------------------------------------
        // if its not a synchronized call, then will need a callback
        // to send actionResult/acceptance/refusal/etc back
        // ---------------------------------------------------------
        if(!synchCall) {
            // The callback is the third argument and exists only for asynchronous calls;
            // synchronous calls get their answer as a result message instead.
            paramVec.addElement(getActionCallback(requestID, receiverDescription));
        }
        // processHashMapRequest is the method name the receiver is asked to run.
        msg.setMethodNameArgs("processHashMapRequest", paramVec);
        // ---------------------------------------------------
        // any exception that occurs inside sendRequestMessage
        // is just thrown again
        // ---------------------------------------------------
        return sendRequestMessage(receiverDescription, msg, synchCall);
    }



    private String
    sendHashMapBasedReqMsg(KAoSEntityDescription receiverDescription,
                           String action, boolean synchCall)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendHashMapBasedReqMsg: received receiverDesc " + receiverDescription +
                             "\n   action name: " + action, 4);
        }
        if(action == null) {
            printDebugString("requestAction: requested action is null! \n ", 4);
            throw new IllegalArgumentException();
        }
        MethodCallRequestMsg msg = new MethodCallRequestMsg();
        String requestID = msg.getSequenceId();
        // Without properties the argument list is just the action name, plus the callback when
        // asynchronous, so the remote call sees one or two arguments and no empty map is added.
        Vector paramVec = new Vector(2);
        paramVec.addElement(action);
        if(!synchCall) {
            paramVec.addElement(getActionCallback(requestID, receiverDescription));
        }
        msg.setMethodNameArgs("processHashMapRequest", paramVec);

        return sendRequestMessage(receiverDescription, msg, synchCall);
    }


    private String
    sendAIDBasedReqMsg(KAoSEntityDescription receiverDescription,
                       ActionInstanceDescription aid, boolean synchCall)
        throws ActionFailureException, NotLocatableException, TransportFailure {

        if(aid == null) {
            printDebugString("sendAIDBasedReqMsg: requested action is null! \n ", 4);
            throw new IllegalArgumentException();
        }
        // Same structure as the HashMap senders: AID first, callback second for asynchronous
        // calls, under the method name processAIDRequest.
        MethodCallRequestMsg msg = new MethodCallRequestMsg();
        String requestID = msg.getSequenceId();
        Vector paramVec = new Vector(2);
        paramVec.addElement(aid);
        if(!synchCall) {
            paramVec.addElement(getActionCallback(requestID, receiverDescription));
        }
        msg.setMethodNameArgs("processAIDRequest", paramVec);
        return sendRequestMessage(receiverDescription, msg, synchCall);
    }


    private String
    sendOWLBasedReqMsg(KAoSEntityDescription receiverDescription,
                       String owl, boolean synchCall)
        throws ActionFailureException, NotLocatableException, TransportFailure {

        // This entry log uses priority 5, so it is gated separately from the priority-4 logs
        // elsewhere.
        if(_logger.isEnabledFor(5)) {
            printDebugString("sendOWLBasedReqMsg: received OWL request: " + owl, 5);
        }
        if(owl == null) {
            printDebugString("sendOWLBasedReqMsg: requested action is null! \n ", 4);
            throw new IllegalArgumentException();
        }
        MethodCallRequestMsg msg = new MethodCallRequestMsg();
        String requestID = msg.getSequenceId();
        Vector paramVec = new Vector(2);
        paramVec.addElement(owl);
        if(!synchCall) {
            paramVec.addElement(getActionCallback(requestID, receiverDescription));
        }
        msg.setMethodNameArgs("processOWLRequest", paramVec);
        return sendRequestMessage(receiverDescription, msg, synchCall);
    }

    private RemoteActionStatusCallback getActionCallback(String requestID, 
                                                         KAoSEntityDescription receiverDescription) {
        // The callback is built from the request ID, this manager's locator and nickname, and
        // records the receiver's entity name as its sender ID. receiverDescription must be
        // non-null here, as it is read before sendRequestMessage validates it.
        RemoteActionCallbackImpl actionCallback =
            new RemoteActionCallbackImpl(
                requestID, _myLocator, _nickname);
        actionCallback.setSenderID(
            receiverDescription.getEntityNameAsString());
        return actionCallback;
    }



    private String
    sendRequestMessage(KAoSEntityDescription receiverDescription,
                       MethodCallRequestMsg msg, boolean synchCall)
        throws ActionFailureException, NotLocatableException, TransportFailure {
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendRequestMessage: received receiverDesc " + receiverDescription +
                             "\n   request: " + msg,  4);
        }
        // Validation runs before the waiter is registered, so an unlocatable receiver leaves no
        // waiter behind.
        validateReceiverDescription(receiverDescription); // throws NotLocatableExc...
        if(msg == null) {
            printDebugString("sendRequestMessage: requested action is null! \n ", 4);
            throw new IllegalArgumentException();
        }
        String receiverAgentName =
            receiverDescription.getEntityNameAsString();
        // the message is sent to the first of the receiver's locators
        Locator receiverLocator = receiverDescription.getLocators()[0];

        OperationWaiter waiter = null;
        // The waiter is stored before the send so a reply that races ahead of getResult still
        // finds it; asynchronous calls register nothing here.
        if(synchCall) {
            synchronized (_waiters) {
                waiter = new OperationWaiter();
                _waiters.put(msg.getSequenceId(), waiter);
            }
        }
        // If sendMessageTo throws, the exception propagates, so the calling overload never reaches
        // its registration of a feedback receiver.
        _transport.sendMessageTo(_myLocator, receiverLocator, _nickname,
                                 receiverAgentName, "request", msg, _transportName);
        // The returned ID is the same sequence ID used as the key in _waiters and in
        // _actionRequestors.
        String requestID = msg.getSequenceId();
        if(_logger.isEnabledFor(4)) {
            printDebugString("sendRequestMessage: message sent!",  4);
        }
        return requestID;
    }


    protected void
    removeWaiter(String actionID) {
        // Synchronized on the table to match registration in sendRequestMessage.
        synchronized (_waiters) {
            _waiters.remove(actionID);
        }
    }


    private void
    notifyWaiter(String actionID, Object result) {
        // Only wakes the waiter; the entry is left for getResult to remove after it reads the
        // result.
        OperationWaiter waiter = (OperationWaiter)_waiters.get(actionID);
        if(waiter != null)
            waiter.doNotify(result);
    }


    private Object
    getResult(String actionID) throws ActionFailureException {
        // The waiter must have been registered by a synchronous send; callers pass the ID that
        // send returned.
        OperationWaiter waiter = (OperationWaiter)_waiters.get(actionID);
        Object result = waiter.getResult();
        if(_logger.isEnabledFor(4)) {
            printDebugString(".getResult: checking for result: " + result + " in thread: "
                             + Thread.currentThread(), 4);
        }
        // A non-null result means the reply already arrived, so no wait is needed. Example: a
        // remote failure stored as an IllegalStateException becomes an ActionFailureException
        // whose message is Request, the ID, failed: and the exception text.
        if(result != null) {
            removeWaiter(actionID);
            if(result instanceof ActionFailureException) {
                throw (ActionFailureException)result;
            }
            else if(result instanceof Exception) {
                throw new ActionFailureException("Request " + actionID + " failed: " + result);
            }
            else return result;
        }
        else {
            if(_logger.isEnabledFor(4)) {
                printDebugString(".getResult: result has not come back, will block: " + Thread.currentThread(), 4);
            }
            try {
                // A completed waiter with a null result also lands here; doWait returns at once
                // because the completion flag is already set, and the method then returns null.
                waiter.doWait();

            }
            catch(InterruptedException e) {
                // On interrupt the waiter is removed and the interruption is reported as
                // ActionFailureException; a reply arriving afterwards finds no waiter and is
                // dropped.
                removeWaiter(actionID);
                throw new ActionFailureException(" While waiting for the result of request: " +
                                                 actionID + " thread interruption has occurred!!");
            }
            // filter out ActionFailureException. if thr_interruption occurred, then
            // wouldn't fall here
            Object resultObj = waiter.getResult();
            removeWaiter(actionID);
            if(resultObj instanceof ActionFailureException)
                throw (ActionFailureException)resultObj;
            else if(resultObj instanceof Exception)
                throw new ActionFailureException("Request " + actionID + " failed: " + resultObj);
            else
                return resultObj;
        }
    }


    public static void main(String[] args) throws Exception  {
        String transportName = null;
        String agentName = null;
        // Scans for -name and -transport, each taking the next argument; other arguments are
        // skipped. A flag given as the last argument prints a usage line and exits with status 0.
        if (args.length > 0) {
            for (int i=0; i<args.length; i++) {
                if(args[i].equalsIgnoreCase("-name")) {
                    if(i+1 < args.length) {
                        agentName = args[i+1];
                        i++;
                    }
                    else {
                        System.out.println("Must specify name with the -name keyword.");
                        System.exit(0);
                    }
                }
                else if(args[i].equalsIgnoreCase("-transport")) {
                    if(i+1 < args.length) {
                        transportName = args[i+1];
                        i++;
                    }
                    else {
                        System.out.println("Must specify transport with the -transport keyword." +
                                           "  Valid transpors: corba, grid, tcp.");
                        System.exit(0);
                    }
                }
            }
        }

        System.out.println("\n     Requested name:      " + agentName);
        System.out.println("\n     Requested transport: " + transportName);
        // The requested name is only printed; the transport alone goes to getInstance, which
        // throws if it is missing or unsupported.
        RequestManager requestMgr = RequestManagerImpl.getInstance (transportName);
        System.out.println("\n Got mgr instance" + requestMgr + "\n\n");
        // Waits on the main thread's own monitor so the process stays up to receive messages;
        // nothing in this class notifies it.
        Object syncObj = Thread.currentThread();
        synchronized( syncObj ) {
            syncObj.wait();
        }
    }


    // ------------------------------------------
    // This is used as a wrapper for the thread
    // to wait on an object, so that a notification
    // wakes up only the thread waiting for this
    // particular result.
    // -----------------------------------------

    protected static class OperationWaiter {
        /**
         * One-shot rendezvous between the thread that sends a synchronous request and the thread
         * that delivers its result: the first doNotify stores the result and sets the flag, and
         * doWait returns once the flag is set.
         */
        private boolean _operationCompleted = false;
        /**
         * Null until notified, and still null after notification when the remote result and its
         * exception were both null.
         */
        private Object _result = null;
        private Logger _logger =  Logger.getLogger(this);
        // ----------------------------------------
        // each waiter belongs to one request, so only
        // the thread waiting for that request's result
        // waits on it
        // ----------------------------------------

        public OperationWaiter() {
            _operationCompleted = false;
        }


        /**
         * Loops on the flag rather than waiting once, so a spurious wakeup is handled, and if
         * doNotify already ran the loop body never executes.
         */
        synchronized void
        doWait() throws InterruptedException {
            if(_logger.isEnabledFor(4)) {
                printDebugString("OperationWaiter.doWait: entered!" +
                                 " _operationCompleted: " + _operationCompleted,  4);
            }
            try {
                while(!_operationCompleted) {
                    wait();
                }
            }
            catch(InterruptedException e) {
                // An interrupt before completion marks the waiter completed, so a later doNotify
                // is ignored, and is rethrown; an interrupt arriving after completion is swallowed
                // and the stored result stands.
                if(!_operationCompleted) {
                    _operationCompleted = true;
                    throw e;
                }
            }
            if(_logger.isEnabledFor(4)) {
                printDebugString("OperationWaiter.doWait: exiting! \n      _operationCompleted: " +
                                 _operationCompleted + "\n     result: " + _result,  4);
            }
        }


        /**
         * Only the first call takes effect; later results, and any result after an interrupted
         * wait, are discarded.
         */
        synchronized void
        doNotify(Object result) {
            if(_logger.isEnabledFor(4)) {
                printDebugString(".doNotify: got result: " + result,  4);
            }
            if (_operationCompleted)
                return;
            else {
                if(_logger.isEnabledFor(4)) {
                    printDebugString(".doNotify: just before notifying...",  4);
                }
                _operationCompleted = true;
                _result = result;
                // notify rather than notifyAll is enough because each waiter has a single thread
                // waiting on it.
                notify();
            }
        }

        /**
         * Returns whatever doNotify stored, or null if nothing has arrived yet.
         */
        Object getResult() {
            return _result;
        }

        protected void
        printDebugString(String str, int prty) {
            // Prefixes each message with four asterisks and the waiter's class name, joined to the
            // text without a separator.
            _logger.logMessage("**** "+getClass().getName()+str,  prty);
        }
    }


    protected void
    printDebugString(String str, int prty) {
        // Passes straight to the logger; the second argument is the priority that the isEnabledFor
        // guards check.
        _logger.logMessage(str,  prty);
    }
}
