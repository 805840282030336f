package kaos.core.service.directory;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.ontology.management.UnknownConceptException;

import ri.JasBeanImpl;

/**
 * A proxy for the KAoS Directory Service. The proxy is constructed and
 * maintained locally to this agent and talks to the remote Directory Service
 * using some Message Transport Service.
 */
public abstract class KAoSDirectoryServiceProxy
{

    protected MessageSender		_sender;
    protected MessageReceiver	_receiver;
    protected String			_agentName;
    protected String			_directoryName;

	//
	//----------------- API Methods
	//
    /**
     * Register a new agent description.
     */
    public void register( AgentDescription agentDescription )
		throws javax.agent.service.directory.AlreadyRegisteredException,
			   javax.agent.service.directory.DirectoryFailure
    {
		// build method call request Msg and send it out...
		String methodName = "register";
		Vector params = new Vector(1);
		params.addElement(agentDescription);
		MethodCallRequestMsg requestMsg =
			new MethodCallRequestMsg(methodName,params);
		try {
			// The two declared exceptions propagate as is; any other failure, including a transport
			// or reply error, is printed and reported as a DirectoryFailure.
			satisfyRequest(requestMsg);
		}
		catch (Exception ex) {
			if (ex instanceof AlreadyRegisteredException)
				throw (AlreadyRegisteredException)ex;
			if (ex instanceof DirectoryFailure)
				throw (DirectoryFailure)ex;
			ex.printStackTrace();
			throw new DirectoryFailure(ex.toString());
		}
    }
	public List getDomainDescriptionsForGuard(String guardFile)
	{
		// build method call request Msg and send it out...
		String methodName = "getDomainDescriptionsForGuard";
		Vector params = new Vector(1);
		params.addElement(guardFile);
		MethodCallRequestMsg requestMsg =
			new MethodCallRequestMsg(methodName,params);
		try {
			return (List)satisfyRequest(requestMsg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Null here means the request failed, not an empty result.
		return null;
	}
	public Set getInstancesOf(String instanceName)
            throws UnknownConceptException
    {
		// build method call request Msg and send it out...
		String methodName = "getInstancesOf";
		Vector params = new Vector(1);
		params.addElement(instanceName);
		MethodCallRequestMsg requestMsg =
			new MethodCallRequestMsg(methodName,params);
		try {
			return (Set)satisfyRequest(requestMsg);
		}
		catch (Exception ex) {
			if (ex instanceof UnknownConceptException)
				throw (UnknownConceptException)ex;
			ex.printStackTrace();
		}
		// Null means the request failed; an unknown concept is thrown instead.
		return null;
	}
	public Set getActions(String actionName)
            throws UnknownConceptException
    {
		// build method call request Msg and send it out...
		String methodName = "getActions";
		Vector params = new Vector(1);
		params.addElement(actionName);
		MethodCallRequestMsg requestMsg =
			new MethodCallRequestMsg(methodName,params);
		try {
			return (Set)satisfyRequest(requestMsg);
		}
		catch (Exception ex) {
			if (ex instanceof UnknownConceptException)
				throw (UnknownConceptException)ex;
			ex.printStackTrace();
		}
		// Null means the request failed; an unknown concept is thrown instead.
		return null;
	}

	/**
	 * Sends one request and blocks for the next incoming message, which must be the matching
	 * result. Calls are not matched by queueing, so a reply that arrives out of order fails the
	 * call instead of being held for a later one.
	 */
	private Object satisfyRequest(MethodCallRequestMsg msg)
		throws Exception
	{
		// send the request and wait for the result, rethrowing any
		// exception reported by the remote side
		TransportMessage requestMessage =
			MsgUtils.wrapObject(_receiver.getLocalLocator(), // sender
								_sender.getRemoteLocator(),  // recipient
								_agentName,                  // senderAgentName
								_directoryName,// recipientAgentName
								"request", 			         // protocol
								msg);
		_sender.sendMessage(requestMessage);
		TransportMessage responseMessage = _receiver.getMessage();
		Msg replyMsg = MsgUtils.unwrapMsgContent(responseMessage);
		if (replyMsg instanceof MethodCallResultMsg) {
			MethodCallResultMsg resultMsg = (MethodCallResultMsg)replyMsg;
			// A reply whose sequence id differs from the request's is rejected, so a late answer
			// to an earlier call can never be returned as this call's result.
			if (msg.getSequenceId().equals(resultMsg.getSequenceId())) {
				Exception exception = resultMsg.getException();
				// An exception reported by the remote directory is rethrown as is, which lets the
				// public methods surface their declared checked exceptions by type.
				if (exception != null)
					throw exception;
				return resultMsg.getResult();
			}
			else
				// Invalid response...sequenceId mismatch
				throw new Exception("resultMsg sequenceId mismatch");
		}
		else
			// Invalid response...msg not of MethodCallResultMsg type
			throw new Exception("replyMsg is not a MethodCallResultMsg");
	}

	/**
	 * Initialize the proxy.  Returns a boolean value indicating whether the
	 * initialization process completed successfully.
	 */
    public boolean initialize(ServiceRoot serviceRoot)
	{
        // The receiver is bound before the sender, so a local locator exists before any request
        // can be sent.
        try {
			// create MessageTransportService
			MessageTransportService mtsvc =
				acquireMessageTransportService(serviceRoot);
			bindToMessageTransportService(mtsvc);
			// create MessageSender
			_sender = mtsvc.newMessageSender();
			// bind MessageSender to remote directory service
			Locator remoteLocator = acquireRemoteDirectoryLocator();
			_sender.bindToRemoteLocator(remoteLocator);
		} catch (Exception ex) {
			ex.printStackTrace();
			printDebugString(".initialize: " +
							 "unable to establish communication with " +
							 "Directory Service!", 1);
			// Any failure leaves the proxy partly set up; callers must check the return value
			// before using the API methods.
			return false;
		}
		return true;
    }

	protected abstract MessageTransportService
		acquireMessageTransportService(ServiceRoot serviceRoot);

	protected abstract Locator acquireRemoteDirectoryLocator();

	/**
	 * Uses the entity environment when a subclass supplies one, otherwise the transport service
	 * defaults. Sets _receiver as a side effect.
	 */
	protected Locator bindToMessageTransportService(MessageTransportService mtsvc)
		throws Exception
	{
		JasBeanImpl entityEnv = obtainEntityEnv();
		Locator localLocator;
		if (entityEnv == null) {
			// create MessageReceiver
			localLocator = mtsvc.newLocalLocator();
			_receiver = mtsvc.newMessageReceiver();
		} else {
			localLocator = mtsvc.newLocalLocator(entityEnv);
			_receiver = mtsvc.newMessageReceiver(entityEnv);
		}
		// bind MessageReceiver to local receiving point
		_receiver.bindToLocalLocator(localLocator);
		return localLocator;
	}

	protected JasBeanImpl obtainEntityEnv()
	{
		// returning null to use default entity env.
		// subclasses can fill this in as necessary
		return null;
	}

    protected static void printDebugString(String aString, int convenienceLevel)
    {
        // The text is appended directly to the prefix, so callers start it with a separator such
        // as ".initialize:".
        Logger.logMessage
			(new StringBuffer("**** Enforcer").append(aString).toString(),
			 convenienceLevel);
    }

    public KAoSDirectoryServiceProxy(String agentName, String directoryName)
    {
		_agentName = agentName;
		_directoryName = directoryName;
    }
}
