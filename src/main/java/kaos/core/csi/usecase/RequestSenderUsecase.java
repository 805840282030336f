/*
 * Sending side of a request test that pairs with the receiver use case. main reads -name and
 * -transport, then initialize fetches the query and request manager services and creates the map
 * of pending actions. test is called after that, since these fields stay null until initialize
 * runs. test searches for actors of two ontology types and, for each agent found, sends two
 * asynchronous CommunicationAction requests with this object as feedback receiver, two blocking
 * ones and one MonitorAction. _actionRequests maps each asynchronous action id to its action name.
 * Accepted and started callbacks only look the id up, while refused, completed and aborted
 * callbacks also remove it.
 */
package kaos.core.csi.usecase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.request.FeedbackReceiver;
import kaos.core.csi.request.RequestManager;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;

/* ----------------------------------------------------------------------------
TEST CASE -- KAoS CSI REQUEST MANAGER CAPABILITIES: SENDER.

Testing the sending of a CSI request in mutiple possible forms, this class
  implements FeedbackReceiver to receive the feedback (see onAccepted,
  onCompleted, onAborted and the other methods); more information in the
  test method.

(the receiving side is on class RequestReceiverUsecase.java)
---------------------------------------------------------------------------- */
public class RequestSenderUsecase  implements FeedbackReceiver {

    /**
     * Set by initialize; every request in testRequestsTo goes through it.
     */
    private RequestManager _requestMgr;


    //
    // Feedback methods (notice the extra actionID & fromEntity strings!).
    //

    public void onAccepted(Calendar calendar, Object acceptInfo, String actionID, String fromEntity) {
        // Looks the id up without removing it, since further feedback for the same action may
        // follow; an id not in the map prints the placeholder text.
        String actionName = "Did not find the action for this acceptInfo!!!";
        if (_actionRequests.containsKey(actionID)) {
            actionName = (String) _actionRequests.get(actionID);
        }
        System.out.println("\n\n ****   RequestSenderUsecase."+_nickname+".onAccepted:\n\n"+
                           "    acceptInfo: " + acceptInfo + "\n    actionID: "
                           +actionID + "\n    actionName: "+ actionName +
                           "\n    from entity: " + fromEntity+ "\n\n");
    }

    /**
     * Removes the entry because a refusal ends the action, so any later callback for the same id
     * prints the placeholder.
     */
    public void onRefused(Calendar calendar, Object reason, String actionID, String fromEntity) {
        String actionName = "Did not find the action for this result!!!";
        if (_actionRequests.containsKey(actionID)) {
            actionName = (String) _actionRequests.get(actionID);
            _actionRequests.remove(actionID);
        }
        System.out.println("\n\n ****   RequestSenderUsecase."+_nickname+".onRefused:\n\n"+
                           "    reason: " + reason + "\n    actionID: "
                           +actionID + "\n    actionName: "+ actionName +
                           "\n    from entity: " + fromEntity+ "\n\n");
    }

    /**
     * Completion also removes the entry; the receiver shown reports onAccepted before onCompleted,
     * so the accepted line still finds the name.
     */
    public void onCompleted(Calendar calendar, Object result, String actionID, String fromEntity) {
        String actionName = "Did not find the action for this result!!!";
        if (_actionRequests.containsKey(actionID)) {
            actionName = (String) _actionRequests.get(actionID);
            _actionRequests.remove(actionID);
        }
        System.out.println("\n\n ****   RequestSenderUsecase."+_nickname+".onCompleted:\n\n"+
                           "    result: " + result + "\n    actionID: "
                           +actionID + "\n    actionName: "+ actionName +
                           "\n    from entity: " + fromEntity+ "\n\n");
    }

    /**
     * Like onAccepted, this keeps the entry so a later completion can still name the action.
     */
    public void onStarted(Calendar calendar, Object startedInfo, String actionID, String fromEntity) {
        String actionName = "Did not find the action for this result!!!";
        if (_actionRequests.containsKey(actionID)) {
            actionName = (String) _actionRequests.get(actionID);
        }
        System.out.println("\n\n ****   RequestSenderUsecase."+_nickname+".onStarted:\n\n"+
                           "    startedInfo: " + startedInfo + "\n    actionID: "
                           +actionID + "\n    actionName: "+ actionName +
                           "\n    from entity: " + fromEntity+ "\n\n");
    }

    /**
     * Removes the entry, as refusal and completion do, because an abort ends the action.
     */
    public void onAborted(Calendar calendar, Object reason, String actionID, String fromEntity) {
        String actionName = "Did not find the action for this reason!!!";
        if (_actionRequests.containsKey(actionID)) {
            actionName = (String) _actionRequests.get(actionID);
            _actionRequests.remove(actionID);
        }
        System.out.println("\n\n ****   RequestSenderUsecase."+_nickname+".onAborted:\n\n"+
                           "    reason: " + reason + "\n    actionID: "
                           +actionID + "\n    actionName: "+ actionName +
                           "\n    from entity: " + fromEntity+ "\n\n");
    }

    /**
     * Prints only and leaves _actionRequests untouched.
     */
    public void receiveKAoSStatus(String statusMsg, String actionID, String fromEntity) {
        System.out.println("\n\n ****   RequestSenderUsecase.receiveKAoSStatus: received statusMsg: " +statusMsg+
                           " actionID: "	+actionID + " from entity: " + fromEntity+ "\n\n");
    }



    /**
     * Leaves every field null; initialize must run before test or any feedback arrives.
     */
    public RequestSenderUsecase() {}

    /**
     * Sets the transport before fetching the query and request services. A fresh map replaces
     * _actionRequests, so a second call forgets ids tracked so far.
     */
    public void initialize(String nickname,String transport) throws Exception {
        _nickname = nickname;
        kaos.core.csi.CSIFactory.setCurrentTransport(transport);
        _query = kaos.core.csi.CSIFactory.getQueryRegistration();
        _requestMgr = kaos.core.csi.CSIFactory.getRequestManager();
        _actionRequests = new Hashtable();
        System.out.println("\n   RequestSenderUsecase: initialized!!");
    }


    /**
     * Finds candidate agents first, then sends requests to each; nothing is sent if the search
     * fails.
     */
    public void test() {
        // (I) Will need to 'discover' the agent[s] under test !!
        Hashtable queryParams = new Hashtable(1);
        // Both Actor and Robot go under one directory key as a Vector of type names.
        Vector types = new Vector();
        types.add(ActorConcepts.Actor());
        types.add(ActorConcepts.Robot());
        queryParams.put(
                        "kaos.core.service.directory.entity-ontological-type.names", types);
        System.out.println("\n  Sending search request with params: \n" + queryParams);
        List agentBotList = null;
        try {
            // The iteration also sits inside the try, so a null result list ends up in this catch
            // too and test returns.
            agentBotList = _query.getActorsWithAttributes(queryParams);
            System.out.println("\n  Results for entity search: \n");
            for(Iterator itr=agentBotList.iterator(); itr.hasNext();) {
                KAoSAgentDescription agent = (KAoSAgentDescription)itr.next();
                System.out.println(
                        "\n      " + agent.getEntityNameAsString() + " nickname: " +
                        agent.getAgentNickname());
            }
            System.out.println("\n");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(
                                    "\n  Robot search failed, unable to send commands!");
            return;
        }
        // Each agent in the result list gets the full set of five requests, one agent after
        // another.
        for(Iterator itr=agentBotList.iterator(); itr.hasNext();) {
            KAoSAgentDescription agentDesc = (KAoSAgentDescription)itr.next();
            testRequestsTo(agentDesc);
        }
    }

    /* (II)  Now, lets do the CommunicationAction using different number of arguments
    */
    private void testRequestsTo(KAoSAgentDescription agentDescription) {
        // actionID is overwritten by each asynchronous send; the earlier value is already stored
        // in _actionRequests by then.
        String actionID = null;
        HashMap properties = new HashMap();
        properties.put(ActionConcepts.hasDestination(), "urn#KAoS:usecase");
        try {
            // Asynchronous form with this object as feedback receiver: the call returns an action
            // id, which is recorded with the action name so the feedback methods can label their
            // output.
            actionID = _requestMgr.sendHashMapRequest(this,
                            agentDescription, ActionConcepts.CommunicationAction(),
                            properties);
            _actionRequests.put(actionID, ActionConcepts.CommunicationAction());
        }
        catch (Exception ex) {
            System.out.println("\n  **** Request 1 for CommunicationAction with destination urn#KAoS:usecase " +
                               "failed with the following exception: \n");
            ex.printStackTrace();
        }
        // Asynchronous request without a property map; the receiver's destination lookup does not
        // apply, so a map-less handler is needed on the far side.
        try {
            // Notice no properties passed.
            actionID = _requestMgr.sendHashMapRequest(this,
                            agentDescription, ActionConcepts.CommunicationAction());
            // Both asynchronous requests record the same action name, so only the id tells them
            // apart in the feedback output.
            _actionRequests.put(actionID, ActionConcepts.CommunicationAction());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("\n  **** Request 2 for CommunicationAction with no properties " +
                               "failed with the following exception: \n");
        }
        Object returnObj;
        // Reuses the same map object and replaces its destination, so the blocking request carries
        // a different destination from the first asynchronous one.
        properties.put(ActionConcepts.hasDestination(), "urn#KAoS:usecase-BLOCKING");
        try {
            // no feedback receiver is passed, so this is a blocking call
            returnObj = _requestMgr.sendHashMapRequest(agentDescription,
                            ActionConcepts.CommunicationAction(), properties);
            // If handled by the receiver's map-only overload, the printed value would be "Will
            // communicate to: urn#KAoS:usecase-BLOCKING".
            System.out.println("\n  Sync Request 1 (with properties) for CommunicationAction"
                    + " returned: " + returnObj);
        }
        catch (Exception ex) {
            System.out.println("\n     **** Request for sync CommunicationAction with destination urn#KAoS:usecase-BLOCKING " +
                    "failed with the following exception: \n");
            ex.printStackTrace();
        }
        try {
            // no feedback receiver is passed, so this is a blocking call
            returnObj = _requestMgr.sendHashMapRequest(agentDescription,
                            ActionConcepts.CommunicationAction());
            // If handled by the receiver's no-argument overload, the printed value would be the
            // fixed "Will communicate to everyone!" sentence.
            System.out.println("\n  Sync Request 2 (without properties) for CommunicationAction" +
                               " returned: " + returnObj);
        }
        catch (Exception ex) {
            System.out.println("\n     **** Request  for sync CommunicationAction without properties " +
                               "failed with the following exception: \n");
            ex.printStackTrace();
        }
        try {
            // The result is discarded; the receiver's MonitorAction returns null in any case, and
            // a failure here is only traced, with no message.
            _requestMgr.sendHashMapRequest(agentDescription,
                            ActionConcepts.MonitorAction());
            System.out.println("\n  Request 3 for MonitorAction(without properties)." );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Printed once all five sends for this agent have returned or failed; asynchronous
        // feedback may still arrive afterwards.
        System.out.println("\n  No more requests...");
    }

    /**
     * Accepts only -name and -transport, both required, and ignores any other argument; there is
     * no domain option on this side.
     */
    public static void main(String[] args) throws Exception {
        String senderName = null;
        String transport = null;
        // Process command line.
        if (args.length > 0) {
            for (int a = 0; a < args.length; a++) {
                if (args[a].equalsIgnoreCase("-name")) {
                    if (a + 1 < args.length) {
                        senderName = args[++a];
                    }
                    else {
                        System.out.println("Must specify sender name with -name");
                        System.exit(0);
                    }
                }
                else if (args[a].equalsIgnoreCase("-transport")) {
                    if (a + 1 < args.length) {
                        transport = args[++a];
                    }
                    else {
                        System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
                        System.exit(0);
                    }
                }
            }
        }
        if (senderName == null) {
            System.out.println("\n     *** Must specify sender name with -name\n");
            return;
        }
        if (transport == null) {
            System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
            return;
        }
        System.out.println("\n     <>  Name of sender:             " +senderName);
        System.out.println("\n     <>  Requested transport:        " +transport);


        RequestSenderUsecase senderUsecase = new RequestSenderUsecase();


        // initialize must come first because test uses the query and request manager it fetches;
        // any exception from either ends main before the wait.
        try {
            senderUsecase.initialize(senderName,transport);
            senderUsecase.test();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // No notify appears in this code, so main blocks here and keeps the process alive for
        // feedback callbacks on asynchronous requests.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }
    }


    /**
     * Maps asynchronous action id to action name; created in initialize and shrunk by the terminal
     * feedback methods.
     */
    private Hashtable _actionRequests;


    /**
     * Included in each feedback printout to show which sender received it.
     */
    protected String _nickname;


    /**
     * Used by test for the agent search; set in initialize.
     */
    protected QueryRegistration _query;
}
