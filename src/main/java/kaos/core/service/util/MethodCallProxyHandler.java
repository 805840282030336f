/*
 * Connects a MethodCallProxyHelper to a remote service over the agent message transport.
 * initialize, which may succeed only once, names this endpoint after the remote nickname, hands
 * itself to the helper as its MsgSender, binds a local receiver with itself as listener, and binds
 * a sender to the remote locator. Outgoing Msgs are wrapped as "request" messages from this
 * endpoint to the remote one; incoming messages are unwrapped, and only MethodCallResultMsg
 * content reaches the helper.
 */
package kaos.core.service.util;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.KAoSLocator;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;

public class MethodCallProxyHandler implements MessageListener, MsgSender {
	
	protected final static String _NICKNAME_ROOT = "MethodCallProxyHelper";
	protected String _nickName = (String) null;
	protected MessageSender _sender;
	protected Locator _myLocator = (Locator) null;
	protected Locator _remoteLocator = (Locator) null;
	protected JasBean _entityEnv;
	protected String _remoteNickname;
	
	protected MethodCallProxyHelper _proxy;
	
	protected final static Logger _logger= Logger.getLogger(MethodCallProxyHandler.class);
	
	public MethodCallProxyHandler (MethodCallProxyHelper proxy) {
		_proxy = proxy;
	}
	
	/**
	 * Initialize the MessageTransport for messaging with proxied service.
	 * May have to override to provide additional transport specific
	 * initialization.
	 * 
	 * @param mts MessageTransportService to use
	 * @param remoteLocator Locator of Service's Agent, needed for sender
	 */
	public boolean initialize (MessageTransportService mts, JasBean entityEnvironment, Locator remoteLocator, String remoteNickname) {
		// _myLocator is set by the bind step, so once binding has happened any later call returns
		// false.
		if (_myLocator != null) { // avoid re-initialization
			_logger.logMessage(".initialize: MethodCallProxyHelper has already obtained Locator! Initialization fails!", 2);
			return false;
		}
		// _nickName must be set before obtainEntityEnv, which builds the environment's name from
		// it.
		_nickName = (_NICKNAME_ROOT+"-"+remoteNickname);
		_remoteLocator = remoteLocator;
		_remoteNickname = remoteNickname;
		
		// The remote locator must be a KAoSLocator, or the cast throws; for the corba and grid
		// transports an entity environment is built so the local locator and receiver are created
		// under a name.
		String transportName = ((KAoSLocator) remoteLocator).getTransportName();
		if (transportName.equals("corba") || transportName.equals("grid")) {
			_entityEnv = obtainEntityEnv();
		}
		
		// The helper is given this handler as its MsgSender before the transport is bound.
		_proxy.init(this);
		
		try {
			_myLocator = bindToMessageTransportService(mts);
			_sender = mts.newMessageSender();
			_sender.bindToRemoteLocator(remoteLocator);
		} catch (Exception e) {
			_logger.logMessage(".initialize: unable to establish transport for MethodCallProxyHelper! "
					+ "Initialization fails!", e, 2);
			return false;
		}
		return true;
	}
	
	public void sendMessage(Msg toBeSent) throws Exception {
		// Relies on a successful initialize for the local locator, nickname and bound sender it
		// uses.
		TransportMessage msg = MsgUtils.wrapObject(_myLocator, _remoteLocator, _nickName, _remoteNickname, "request", toBeSent);
        _sender.sendMessage(msg);
	}

	/**
	 * Handle Message receipt.
	 * 
	 * @param msg message received; only MethodCallResultMsg content is
	 * passed on to the proxy.
	 */
	public void receiveMessage(TransportMessage msg) {
		Msg msgContent = MsgUtils.unwrapMsgContent(msg);
		// Content that is not a MethodCallResultMsg, including null, is dropped without notice.
		if (!(msgContent instanceof MethodCallResultMsg))
			return;
		MethodCallResultMsg resultMsg = (MethodCallResultMsg)msgContent;
		if (resultMsg == null)
			return;
		_proxy.receiveMessage(resultMsg);
	}
	
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MethodCallProxyHandler))
			return false;
		// Two handlers are equal when their hash codes match, which after binding means their
		// local locators hash alike.
		return hashCode() == ((MethodCallProxyHandler)obj).hashCode();
	}
	
	/**
	 * MUST implement hashCode to ensure proper getting/setting
	 * of helper in Hashtables!
	 */
	public int hashCode() {
		// Before binding, identity hashing is used; afterwards the hash follows the bound locator,
		// so a handler's hash changes when initialize binds it.
		return (_myLocator == null) ? super.hashCode() : _myLocator.hashCode();
	}
	
	/**
	 * Create message receiver and bind message listener and locator to it.
	 */
	protected Locator bindToMessageTransportService (MessageTransportService mts) 
	throws Exception {
		Locator locator;
		MessageReceiver msgReceiver;
		// Without an entity environment an anonymous local locator and receiver are created; with
		// one, both are created under that environment.
		if (_entityEnv == null) {
			locator = mts.newLocalLocator();
			msgReceiver = mts.newMessageReceiver();
		}
		else {
			locator = mts.newLocalLocator(_entityEnv);
			msgReceiver = mts.newMessageReceiver(_entityEnv);
		}
		// The receiver reports incoming messages to this handler and is bound to the new locator,
		// which the caller stores as _myLocator.
		msgReceiver.addMessageListener(this);
		msgReceiver.bindToLocalLocator(locator);
		return locator;
	}
	
    protected JasBean obtainEntityEnv() {
        JasBeanImpl entityEnv = new JasBeanImpl();
        String vmid = ExecEnvUtility.getVMID();
        // Example: remote nickname X gives "MethodCallProxyHelper-X-FOR-VM:" followed by this VM's
        // id.
        String nickname = _nickName + "-FOR-VM:" + vmid;
        entityEnv.set(KAoSConstants.NAME, nickname);

        return entityEnv;
    }
}
