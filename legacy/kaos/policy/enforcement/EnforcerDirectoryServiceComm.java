/*
 * Sends a method-call request for the instances of a concept to a remote directory service and
 * blocks for the reply. The first query sets up transport lazily: the directory name comes from a
 * system property, subclasses supply the transport service and the remote locator, a receiver is
 * bound to a new local locator, and a sender is bound to the remote one. Each request is wrapped
 * in a transport message and sent. The next received message must carry the same sequence id; an
 * exception it holds is rethrown, otherwise its result is returned.
 */
package kaos.policy.enforcement;

import java.util.Set;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.ontology.management.UnknownConceptException;

import ri.JasBeanImpl;

/**
 *  A class for an Enforcer to communicate with a Directory Service.
 *
 */

public abstract class EnforcerDirectoryServiceComm {

    protected String _agentName;
    protected String _directoryName;

    /**
     * Set true only after both receiver and sender are bound; while it is false, every request
     * tries setup again.
     */
    protected boolean _directoryServiceCommSetup = false;
    protected MessageReceiver _receiver;
    protected MessageSender _sender;


    //////////////////////////////////////////////////////////////////////////////
    // For query messages to the central directory service
    //////////////////////////////////////////////////////////////////////////////

    /**
     * get a list of instances for a concept (including subconcept instances).
     */
    public Set getInstancesOf(String name) throws UnknownConceptException {
	Vector params = new Vector(1);
	params.addElement(name);
	    
	MethodCallRequestMsg request =
	    new MethodCallRequestMsg("getInstancesOf", params);

	try {
	    return (Set) satisfyRequest(request);
	} catch (Exception e) {
	    // Only UnknownConceptException reaches the caller; any other failure, including transport
	    // errors or a mismatched reply, is printed and becomes a null result.
	    if (e instanceof UnknownConceptException) {
		throw (UnknownConceptException) e;
	    } else {
		e.printStackTrace();
		return null;
	    }
	}
    }

    private Object satisfyRequest(MethodCallRequestMsg request) throws Exception 
    {
	if (!_directoryServiceCommSetup) {
	    setupDirectoryServiceComm();
	}
	// Checked again because setup can fail (no directory name, or an exception), and then the
	// request returns null without sending anything.
	if (!_directoryServiceCommSetup) {
	    return null;
	}


	TransportMessage reqtmsg =
	    MsgUtils.wrapObject(_receiver.getLocalLocator(),
				_sender.getRemoteLocator(),
				("Enforcer" + _agentName), _directoryName,
				"request", request);


	_sender.sendMessage(reqtmsg);


	// Takes whatever message arrives next, so a reply is assumed to follow its own request; a
	// leftover reply with another sequence id makes this request fail instead of being skipped.
	TransportMessage rtmsg = _receiver.getMessage();
	Msg rmsg = MsgUtils.unwrapMsgContent(rtmsg);

	if (rmsg instanceof MethodCallResultMsg) {
	    MethodCallResultMsg resultMsg = (MethodCallResultMsg) rmsg;
	    if (request.getSequenceId().equals(resultMsg.getSequenceId())) {
		Exception e = resultMsg.getException();
		if (e != null) {
		    throw e;
		} else {
		    return resultMsg.getResult();
		}
	    } else {
		throw new Exception("resultMsg sequenceId mismatch");
	    }
	} else {
	    throw new Exception
		("replyMsg is not a MethodCallResultMsg");
	}
    }


    ///////////////////////////////////////////////////////////////////////
    // Directory Service Communication Initialization
    ///////////////////////////////////////////////////////////////////////

    public EnforcerDirectoryServiceComm(String name) {

	_agentName = name; // name given to the enforcer
    }

    protected void setupDirectoryServiceComm() {
	// Without a directory name no connection is attempted, and the flag stays false so a later
	// call retries.
	_directoryName = System.getProperty(KAoSConstants.DOMAIN_MANAGER_NAME);
	if (_directoryName == null) {
	    printDebugString
		(".setupDirectoryComm: Domain Manager name is null.  Unable to connect to DirectoryService!!", 1);
	    _directoryServiceCommSetup = false;
	    return;
	}

	try {
	    MessageTransportService xport =
		acquireMessageTransportService();
	    
	    // The receiver is bound first; its local locator becomes the reply address written into
	    // each request.
	    bindToMessageTransportService(xport);


	    _sender = xport.newMessageSender();
	    Locator dsRemote = acquireRemoteDirectoryLocator();
	    _sender.bindToRemoteLocator(dsRemote);
		
	    _directoryServiceCommSetup = true;
	    return;
	} catch (Exception e) {
	    e.printStackTrace();
	    printDebugString
		(".setupDirectoryServiceComm: unable to establish communication with Directory Service!", 1);
	    _directoryServiceCommSetup = false;
	}
    }

    protected Locator bindToMessageTransportService
	(MessageTransportService xport) throws Exception
    {
	JasBeanImpl env = obtainEntityEnv();
	Locator retval;

	// With no entity environment, the transport's default locator and receiver are created; a
	// subclass can override obtainEntityEnv to supply one.
	if (env == null) {
	    retval = xport.newLocalLocator();
	    _receiver = xport.newMessageReceiver();
	} else {
	    retval = xport.newLocalLocator(env);
	    _receiver = xport.newMessageReceiver(env);
	}

	_receiver.bindToLocalLocator(retval);
	return retval;
    }


    /**
     * Returning null here selects the default branch in bindToMessageTransportService.
     */
    protected JasBeanImpl obtainEntityEnv() {
	return null;
    }

    protected static void printDebugString(String inString, int level) {
	Logger.logMessage("**** Enforcer" + inString, level);
    }


    protected abstract MessageTransportService
	acquireMessageTransportService();

    protected abstract Locator acquireRemoteDirectoryLocator();

}
