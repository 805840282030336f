/*
 * Asks up to two contacts, found by nickname in the agent directory, to enable an action.
 * enableAction sends a request and waits on this object's monitor, and receiveMessage, called by
 * the transport, queues replies and wakes it. The second contact is tried only if the first is not
 * found or does not answer in time.
 */
package kaos.policy.guard;

import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MsgUtils;

public class KaaEnabler implements MessageListener {

	protected String _nickName = "KaaEnabler";
	protected String _transportType;

	private Logger _logger = Logger.getLogger(this);

	protected KAoSAgentDirectoryServiceProxy _kaosDirectoryService;

	protected TransportSupport _transport;
	protected javax.agent.Locator _myLocator;
	protected Vector _msgQueue;
	protected Vector _actionsForAppeal;
	protected javax.agent.Locator _slikLocator;
	protected javax.agent.Locator _kaaLocator;
	protected String _firstContact;
	protected String _secondContact;

	/**
	 * Milliseconds per wait step; with 20 steps per contact, the default 1000 allows about 20
	 * seconds.
	 */
	protected int _timeoutUnit;

	private boolean _msgAvailable = false;
	/**
	 * Set by a "WaitIndefinite" message to lift the 20-step limit for the current wait; it is
	 * reset after each wait.
	 */
	private boolean _waitIndefinite = false;
	
	public final static String SLIK = "slik";
	public final static String KAA = "Kaa";

	/**
	 * The transport is bound here, so replies can arrive once construction returns; if setup
	 * throws, the error is only printed.
	 */
	public KaaEnabler(KAoSAgentDirectoryServiceProxy ds, String transportType, Vector actionsForAppeal) {
	
		_kaosDirectoryService = ds;
		_transportType = transportType;
		_actionsForAppeal = actionsForAppeal;

		_msgQueue = new Vector();
		// Defaults are the "slik" and "Kaa" nicknames; setting either to null skips that contact.
		_firstContact = SLIK;
		_secondContact = KAA;
		_timeoutUnit = 1000;

		// cache the transport
		try {
			_transport = CSIFactory.getTransportSupport();
			_myLocator = _transport.createLocator(_nickName, null,_transportType);
			System.out.println("\n Kaa Enabler locator " +  _myLocator );

			_transport.bindMsgListenerToTransport(this,_nickName,_myLocator,_transportType);
			System.out.println("Kaa Enabler: got transport");
			printDebugString("initialize: got transport from factory",4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void setFirstContact(String nickName) {_firstContact = nickName;}
	public void setSecondContact(String nickName) {_secondContact = nickName;}

	public void setTimeoutUnitValue(int timeoutUnit) {_timeoutUnit = timeoutUnit;}

	/**
	 * The search uses a description holding only the nickname and takes the first locator of the
	 * first match. It returns null if the search throws or finds nothing.
	 */
	public Locator getLocatorForAgentNickname(String nickName) {

		System.out.println("permissin classifier: getting locator for: " + nickName);
		
            // retrieve the agent description
            DefaultKAoSAgentDescription agentDescription = 
                (DefaultKAoSAgentDescription) _kaosDirectoryService.createAgentDescription();
            agentDescription.setAgentNickname(nickName);

            AgentDescription[] agentDescs = null;
            try {
                agentDescs = _kaosDirectoryService.search(agentDescription);
            } catch (Exception e) { e.printStackTrace();}
            if (agentDescs != null && agentDescs.length>0) {
                Locator[] locs = agentDescs[0].getLocators();
                System.out.println("permissin classifier: locator for: " + nickName + " is: " + locs[0]);
                return locs[0];
            }
            return null;
        }

	public boolean enableAction(MethodCallRequestMsg actionToEnable) {

		javax.agent.Locator slikLocator = null;
		javax.agent.Locator kaaLocator = null;

		int i = 0;
		TransportMessage tm = null;
		TransportMessage tm1 = null;
		// Replies left over from an earlier call are discarded before asking again.
		synchronized (this) {
			_msgQueue.removeAllElements();
			_msgAvailable = false;
		}
		if (_firstContact!=null) {
			slikLocator = getLocatorForAgentNickname(_firstContact);
		}

		if (_secondContact!=null) {
			kaaLocator = getLocatorForAgentNickname(_secondContact);
		}

		if (slikLocator!=null) {
			try {
				System.out.println("sending message to " + _firstContact);
				_transport.sendMessageTo(_myLocator,slikLocator,_nickName,_firstContact,"request",actionToEnable,_transportType);
				System.out.println("waiting for reply...");
			} catch (Exception ex1) {ex1.printStackTrace();}

			synchronized (this) {
				i = 0;
				// Every wakeup counts as a step: timeout, notifyAll after a WaitIndefinite, an
				// ignored interrupt, or a spurious wakeup. So the limit is 20 wakeups, not a fixed
				// time.
				while ((_waitIndefinite || i < 20)&&(!_msgAvailable)) {
					try {
						this.wait(_timeoutUnit);
					} catch (InterruptedException e) {
					}
					i++;
				}
				_waitIndefinite=false;
				if (_msgAvailable) {
					_msgAvailable=false;
					// Only the oldest reply is read; any others are dropped at the start of the
					// next call.
					tm1 = (TransportMessage)_msgQueue.remove(0);
					// if enabled by slik return immediately
					if (MsgUtils.unwrapStringContent(tm1).equals("FailedActionEnabled")) {
						System.out.println("\n action enabled");
						return true;
					} else {
						System.out.println("\n action not enabled");
						return false;
					}
				}
			}
		}

		// Reached when the first contact was missing or silent; the same request and wait rules
		// apply.
		if (kaaLocator!=null) {
			try {
				System.out.println("sending message to " + _secondContact);
				_transport.sendMessageTo(_myLocator,kaaLocator,_nickName,_secondContact,"request",actionToEnable,_transportType);
				System.out.println("waiting for reply...");
			} catch (Exception ex1) { ex1.printStackTrace();}

			synchronized (this) {
				i = 0;
				while ((_waitIndefinite || i < 20)&&(!_msgAvailable)) {
					try {
						this.wait(_timeoutUnit);
					} catch (InterruptedException e) {
					}
					i++;
				}
				_waitIndefinite=false;
				if (_msgAvailable) {
					_msgAvailable=false;
					tm1 = (TransportMessage)_msgQueue.remove(0);
					if (MsgUtils.unwrapStringContent(tm1).equals("FailedActionEnabled")) {
						System.out.println("\n action enabled");
						return true;
					} else {
						System.out.println("\n action not enabled");
						return false;
					}
				}
			}
		}
		System.out.println("\n action not enabled");
		return false;
	}

	@Override
	public void receiveMessage(TransportMessage tm) {
		synchronized (this) {
			// A "WaitIndefinite" message is not queued; notifyAll wakes the waiter, which
			// re-checks and keeps waiting.
			if (MsgUtils.unwrapStringContent(tm).equals("WaitIndefinite"))
				_waitIndefinite = true;
			else {
				_msgQueue.addElement(tm);
				_msgAvailable = true;
			}
			this.notifyAll();
		}
	}

	protected void printDebugString(String methodName, int LEVEL) {
		_logger.logMessage(methodName,LEVEL);
	}

}
