package kaos.core.csi.request;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.agent.TransportMessage;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;

/**
 * An actor that carries out the obligations a guard (or RequestManager.sendObligationRequest)
 * sends it. An obligation arrives as processObligationRequest(obligation, trigger) and is run by
 * the subclass's public method named after the obligation's action class (the part after '#'),
 * taking the obligation and the action that triggered it, for example
 * NotificationAction(ActionInstanceDescription, ActionInstanceDescription).
 */
public class ObligationRequestReceiverImpl extends KAoSActorImpl {

	public ObligationRequestReceiverImpl(String[] args) throws Exception {
		super(args);
	}

	/**
	 * Method calls are run on this actor (and answered when the sender asks for a reply); any
	 * other message is handled as by every actor.
	 */
	public void receiveMessage(TransportMessage transportMsg) {
		Msg msg = MsgUtils.unwrapMsgContent(transportMsg);
		// Anything but a method call is handled by KAoSActorImpl as usual.
		if (!(msg instanceof MethodCallRequestMsg)) {
			super.receiveMessage(transportMsg);
			return;
		}
		MethodCallRequestMsg request = (MethodCallRequestMsg) msg;
		MethodCallResultMsg result = myHelper.satisfyRequest(request);
		// The request has run even when no reply is sent.
		if (!request.isReplyRequested() || result == null)
			return;
		AclMessage aclMsg = MsgUtils.getAclMessage(transportMsg);
		// Without an ACL envelope, the reply names an empty agent but is still addressed to the
		// transport sender.
		AcrAgentName senderName = (aclMsg == null) ? new AcrAgentName("") : aclMsg.getSender();
		try {
			myMts.sendMessage(MsgUtils.wrapObject(myLocator, transportMsg.getSender(), new AcrAgentName(myNickName),
					senderName, "inform", result));
		} catch (Exception e) {
			logMessage(".receiveMessage: unable to reply to " + senderName, e, 2);
		}
	}

	/**
	 * Runs the obligation: each of the obligation's types is tried, first type first, until one
	 * names a method of this actor.
	 */
	public void processObligationRequest(ActionInstanceDescription obligation, ActionInstanceDescription trigger)
			throws Exception {
		logMessage(".processObligationRequest: obligation:\n" + obligation + "\n trigger:\n" + trigger, 4);
		Iterator<String> types = obligation.getTypes().iterator();
		while (types.hasNext()) {
			String type = types.next();
			String methodName = type.substring(Math.max(type.lastIndexOf('#'), type.lastIndexOf('/')) + 1);
			Method method;
			try {
				// Only a public method, possibly inherited, with exactly two
				// ActionInstanceDescription parameters fits.
				method = getClass().getMethod(methodName, ActionInstanceDescription.class, ActionInstanceDescription.class);
			} catch (NoSuchMethodException e) {
				// A type with no method is skipped and the next type is tried.
				continue;
			}
			try {
				// Only the first type that has a method is run, even when later types have methods
				// too.
				method.invoke(this, obligation, trigger);
			} catch (InvocationTargetException ite) {
				Throwable t = ite.getTargetException();
				logMessage(".processObligationRequest: " + methodName + " failed", t instanceof Exception ? (Exception) t
						: new Exception(t), 2);
				// The failure is logged and rethrown without trying the remaining types.
				throw new ActionFailureException(methodName + " failed: " + t);
			}
			return;
		}
		logMessage(".processObligationRequest: no method of " + getClass().getName() + " carries out the obligation "
				+ obligation.getTypes(), 3);
		// Also thrown when the obligation has no types.
		throw new ActionFailureException(getClass().getName() + " cannot carry out the obligation " + obligation.getTypes());
	}
}
