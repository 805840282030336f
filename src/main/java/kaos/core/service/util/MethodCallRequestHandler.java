/*
 * Abstract base for an agent-side endpoint that serves remote method calls on itself. Either
 * initialize or bindToTransport sets up a nickname, a locator and a receiver with this object as
 * listener, and creates a MethodCallRequestHelper over this object, so requests invoke the
 * subclass's public methods by reflection. receiveMessage runs each MethodCallRequestMsg, replies
 * with an "inform" result to the sender's locator when a reply is requested, and passes
 * MethodCallResultMsgs on to the optional _methodCallProxy.
 */
package kaos.core.service.util;

import java.net.URI;
import java.net.URISyntaxException;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.KAoSLocator;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.NamespaceValidator;

import ri.JasBeanImpl;
import ri.acr.AclMessage;
import ri.acr.AcrAgentName;

/**
 * MethodCallRequestHandler - receives MethodCallRequestMsgs, invokes the
 * requested methods on itself and replies with MethodCallResultMsgs.
 */
public abstract class MethodCallRequestHandler implements MessageListener {

    // this MethodCallRequestProvider agent's nickname
    private String DEFAULT_NICKNAME = "noNickname";
    /**
     * Empty until initialize or bindToTransport sets it; it becomes the sender name on every
     * reply.
     */
    public String myNickName = "";

    // this MethodCallRequestProvider agent's description
    protected KAoSAgentDescription myAgentDescription = null;

    // this MethodCallRequestProvider agent's locator
    public Locator myLocator = null;

    // this MethodCallRequestProvider agent's message receiver
    public MessageReceiver myMessageReceiver = null;

    // this MethodCallRequestProvider agent's message sender
    public MessageSender myMessageSender = null;

    // MethodCallRequestHelper used internally
    protected MethodCallRequestHelper myHelper = null;
    // this MethodCallRequestProvider agent's message transport service
    protected MessageTransportService myMts = null;
	protected Logger _logger= Logger.getLogger(MethodCallRequestHandler.class);
	// Directory Client's proxy
    public MethodCallProxyHelper _methodCallProxy;

    /**
     * Bind to the message transport and wait for method calls which
     * request action.
     * @param mts MessageTransportService used to send/receive messages
     * @param agentInfo naming and transport information for this agent, or null
     * @return the locator this handler listens on
     */
    public Locator initialize(MessageTransportService mts, JasBean agentInfo) throws Exception {
        myMts = mts;

        // initialize method call request helper
        myHelper = new MethodCallRequestHelper(this);
        // Fallback nickname, "noNickname-FOR-VM:" plus this VM's id, used when agentInfo is null
        // or has no NAME entry.
        String vmid = ExecEnvUtility.getVMID();
        String nickname = DEFAULT_NICKNAME + "-FOR-VM:" + vmid;
        if (agentInfo != null) {
	        // The NAME entry must be a String, or the cast throws ClassCastException.
	        myNickName = (String) agentInfo.get(KAoSConstants.NAME);
	        if (myNickName == null) 
	        	myNickName = nickname;
	        myMessageReceiver = myMts.newMessageReceiver(agentInfo);
	        myMessageSender = myMts.newMessageSender(agentInfo);
	        // An agent description already carries locators, and its first one is reused, so it
	        // must hold at least one; for any other bean a new local locator is made from the
	        // bean.
	        if (agentInfo instanceof KAoSAgentDescription) {
	        	myLocator = ((KAoSAgentDescription)agentInfo).getLocators()[0];
	        }
	        else {
	        	myLocator = myMts.newLocalLocator(agentInfo);
	        }
        }
        else {
        	myNickName = nickname;
            myMessageReceiver = myMts.newMessageReceiver();
            myMessageSender = myMts.newMessageSender();
            myLocator = myMts.newLocalLocator();
        }

        // Registers this handler as the listener and binds the receiver to the chosen locator,
        // which is also returned to the caller.
        myMessageReceiver.addMessageListener(this);
        myMessageReceiver.bindToLocalLocator(myLocator);
        return myLocator;
    }

    // Bootstraps the service root for the agent's transport locally
    public void bindToTransport(KAoSAgentDescription agentDescription) throws Exception {
        // Only the first description passed in is kept, but nickname and locator are taken from
        // each new argument.
        if (myAgentDescription == null)
            myAgentDescription = agentDescription;
        myNickName = agentDescription.getAgentNickname();
        myLocator = agentDescription.getLocators()[0];
        // The first locator must be a KAoSLocator; its transport name selects the service root,
        // whose preferred transport service replaces any one set by initialize.
        String transportName = ((KAoSLocator)myLocator).getTransportName();
        KAoSServiceRoot root = null;
		try {
			root = KAoSGuardBootstrapper.getKAoSServiceRootForTransport(transportName);
		} catch (Exception e1) {
			// The failure is logged with the transport name and rethrown to the caller.
			_logger.logMessage("bindToTransport:" + "  ******* UNABLE TO OBTAIN SERVICE ROOT FOR TRANSPORT: " + transportName, 3);
			throw e1;
		}
        myMts = root.getPreferredMessageTransportService();

        // initialize method call request helper
        myHelper = new MethodCallRequestHelper(this);

        JasBean jb = null;
        MessageReceiver tmpMsgReceiver = null;
        // With no nickname the receiver is anonymous; otherwise it is created under a bean whose
        // NAME is the nickname.
        if(myNickName == null)
        	tmpMsgReceiver = myMts.newMessageReceiver();
        else {
	        jb = new JasBeanImpl();
	        jb.set(KAoSConstants.NAME, myNickName);
	        tmpMsgReceiver = myMts.newMessageReceiver(jb);
        }

        // The receiver is held only locally here, unlike initialize, which stores it in
        // myMessageReceiver; no message sender is created on this path.
        tmpMsgReceiver.addMessageListener(this);
        tmpMsgReceiver.bindToLocalLocator(myLocator);
    }

    public void receiveMessage(TransportMessage incoming) {
		AclMessage aclMsg = MsgUtils.getAclMessage(incoming);
		Locator senderLocator = incoming.getSender();
		Msg msgContent = MsgUtils.unwrapMsgContent(incoming);
		// Without an ACL envelope the reply is addressed to an empty agent name.
		AcrAgentName senderName = (aclMsg == null) ? new AcrAgentName("") : aclMsg.getSender();
		if (aclMsg != null) {
			// only logs a sender name that is not a valid URI
			if (senderName != null) {
				// The URI is built only to test the sender name's syntax; a malformed name is
				// logged at level 2 and processing continues.
				try {
					new URI(aclMsg.getSender().getName());
				} catch (URISyntaxException e) {
					if (_logger.isEnabledFor(2)) {
						_logger.logMessage("", e, 2);
					}
				}
			}
			// A null sender inside an ACL message is replaced by a placeholder name under the
			// urn:KAoS# namespace, so the reply still has a receiver name.
			if (null == senderName)
				senderName = new AcrAgentName(NamespaceValidator.validateURI("empty", "urn:KAoS#"));
	
		}
		
        // Null content is only logged at level 5, and nothing is sent back.
        if (msgContent == null)
        	_logger.logMessage("handleMsgContent: unable to handle msgContent:" + msgContent, 5);
        else if (msgContent instanceof MethodCallRequestMsg) {
            // satisfyRequest turns an exception thrown by the invoked method into the result, so a
            // failing call still yields a reply.
            MethodCallRequestMsg request = (MethodCallRequestMsg)msgContent;

            // satisfy request
            MethodCallResultMsg result = 
            	myHelper.satisfyRequest(request);

            // send report with result
            if (!request.isReplyRequested())
                return;
            if (result == null)
                return;
            // The reply goes to the locator the request came from, with this handler's nickname as
            // sender and the possibly substituted sender name as receiver.
            TransportMessage msg = MsgUtils.wrapObject(
            		myLocator, senderLocator, new AcrAgentName(myNickName), senderName, "inform", result);
            
            // Send failures are only logged when level 2 is enabled; the requester then receives
            // no reply.
            try {
            	myMts.sendMessage(msg);
            }
            catch (TransportFailure tFail) {
        		if (_logger.isEnabledFor(2)) {
        			_logger.logMessage("", tFail, 2);
        		}
            }
            catch (NotLocatableException me) {
        		if (_logger.isEnabledFor(2)) {
        			_logger.logMessage("", me, 2);
        		}
            }
        } else if (msgContent instanceof MethodCallResultMsg) {
            MethodCallResultMsg result = (MethodCallResultMsg)msgContent;
            // A carried exception is logged at level 2 when enabled, and the result itself is left
            // unchanged.
            Exception e = result.getException();
            if (e != null) {
        		if (_logger.isEnabledFor(2)) {
        			_logger.logMessage("receiveMessage: MethodCallResultMsg contains exception:" + msgContent, e, 2);
        		}
            }
            // handed on either way: the waiting caller reads the exception from the result
            if(_methodCallProxy != null)
                _methodCallProxy.receiveMessage(result);
        } else
        	_logger.logMessage("handleMsgContent: unable to handle msgContent:" + msgContent, 5);
    }
}
