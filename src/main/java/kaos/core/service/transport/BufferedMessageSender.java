/*
 * Wraps a MessageSender so that sends failing with a socket-related cause are queued per receiver
 * and retried in the background, instead of failing the caller. sendMessage tries the wrapped
 * sender first. On a transient failure it appends the message to that receiver's Vector in
 * _outgoingMessages and notifies the monitor thread. The monitor starts one retry thread for each
 * queued receiver that has no thread registered in _threadTable. Each retry thread resends the
 * oldest queued message every _retryInterval milliseconds until its queue empties or the receiver
 * is not locatable. Both tables are guarded by the _outgoingMessages monitor.
 */
package kaos.core.service.transport;

import java.net.SocketException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotBoundException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;

public class BufferedMessageSender implements MessageSender {
	private MessageSender _sender;
	/**
	 * Maps a receiver locator to a Vector of its queued messages in send order; messages share a
	 * queue only when their locators are equal by equals and hashCode.
	 */
	private Hashtable _outgoingMessages = new Hashtable();
	
	/**
	 * Maps a receiver locator to the retry thread currently draining its queue; an entry means
	 * that queue already has an owner.
	 */
	private Hashtable _threadTable = new Hashtable();

	/**
	 * Pause between retries, in milliseconds (ten seconds).
	 */
	private long _retryInterval = 10000;

	/**
	 * A warning is logged on every tenth consecutive failure, for example after 10, 20 and 30
	 * tries.
	 */
	private static final int WARN_INTERVAL = 10;

	private Logger _logger = Logger.getLogger(BufferedMessageSender.class);

	public BufferedMessageSender(MessageSender sender) {
		_sender = sender;
		// Every instance starts its own daemon monitor thread.
		new OutgoingMessageMonitor().start();
	}

	public void bindToRemoteLocator(Locator locator)
		throws NotLocatableException, TransportFailure {

		_sender.bindToRemoteLocator(locator);
	}

	public Locator getRemoteLocator() throws NotBoundException, TransportFailure {
		return _sender.getRemoteLocator();
	}

	public void sendMessage(TransportMessage msg)
		throws NotLocatableException, TransportFailure {

		try {
			_sender.sendMessage(msg);
		} catch (TransportFailure e) {
			// Only failures with a SocketException somewhere in the cause chain are buffered; in
			// that case the caller returns normally and the message is retried later.
			if (isTransientCommXcp(e)) {
				_logger.logMessage("adding message to queue", 4);
				Locator reciever = msg.getReceiver();
				synchronized (_outgoingMessages) {
					Vector messages = (Vector) _outgoingMessages.get(reciever);
					if (messages == null) {
						messages = new Vector();
						_outgoingMessages.put(reciever, messages);
					} // end if (messages == null)
					messages.addElement(msg);
					// Wakes the monitor so it can start a retry thread for this receiver.
					_outgoingMessages.notifyAll();
				} // end synchronized (_outgoingMessages)
			} // end if (isTransientCommXcp(e))
			else // Throwable is some other Exception
				{
				throw e;
			} // end else
		} // end catch (TransportFailure e)
	} // end sendMessage

	/**
	 * Walks the cause chain but never tests the TransportFailure itself. For example, a
	 * TransportFailure wrapping an IOException that wraps a ConnectException counts as transient,
	 * because ConnectException extends SocketException.
	 */
	public static boolean isTransientCommXcp(TransportFailure e) {
		boolean transientCommXcp = false;
		Throwable cause = e.getCause();
		while (cause != null) {
			if (cause instanceof SocketException) {
				transientCommXcp = true;
				break;
			}
			cause = cause.getCause();
		}
		return transientCommXcp;
	}

	public MessageTransportService getMessageTransportService()	throws TransportFailure {
		return _sender.getMessageTransportService();
	}
	
	private class OutgoingMessageMonitor extends Thread {
		public OutgoingMessageMonitor() {
			setDaemon(true);
		}
	
		public void run() {
			while(true) {
				synchronized(_outgoingMessages) {
					try {
						// Sleeps until sendMessage notifies, then scans every receiver that has a
						// queue.
						_outgoingMessages.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Set s = _outgoingMessages.keySet();
					Iterator i = s.iterator();
					while(i.hasNext()) {
						Locator loc = (Locator) i.next();
						// This check keeps each receiver to at most one retry thread; the thread
						// removes its own entry when it exits.
						if(!_threadTable.containsKey(loc)) {
							MessageSenderThread msgSndr = new MessageSenderThread(loc);
							_threadTable.put(loc, msgSndr);
							msgSndr.start();
						}
					}
				}
			}
		}
	}
	
	private class MessageSenderThread extends Thread {

		private Locator _locator;
		
		public MessageSenderThread(Locator loc) {
			setDaemon(true);
			_locator = loc;
		}
		
		public void run() {
			
			int count = 0;
			
			while(true) {
				TransportMessage toSend = null;
				synchronized(_outgoingMessages) {
					Vector messages = (Vector) _outgoingMessages.get(_locator);
					// The emptiness check and the removal from _threadTable happen under the same
					// lock that sendMessage appends under, so a message added afterwards gets a
					// new thread on the next notify.
					if(messages.isEmpty()) {
						_threadTable.remove(_locator);
						break;
					} else {
						// The message is only peeked, so it stays queued during the send; the lock
						// is released first so sendMessage is not blocked.
						toSend = (TransportMessage) messages.firstElement();
					}
				}
				try {
					_sender.sendMessage(toSend);
					// A success resets the failure count and only then dequeues the message.
					count = 0;
					synchronized(_outgoingMessages) {
						Vector messages = (Vector) _outgoingMessages.get(_locator);
						messages.remove(toSend);
					}
				} catch (TransportFailure e) {
					// Any TransportFailure here is retried after the pause, whether transient or
					// not.
					if (++count % WARN_INTERVAL == 0) 
						_logger.logMessage("Message has not been successfully sent in "
							+ count + " tries", 3);
					// wait _retryInterval before trying again
					synchronized (this.currentThread()) {
						try {
							sleep(_retryInterval);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				} catch (NotLocatableException e) {
					// The receiver cannot be located, so its whole queue is dropped and the thread
					// ends.
					_logger.logMessage("Buffered message could not be sent due to NotLocatableException, flushing buffer for " + _locator.getAddress(), e, 3);
					synchronized(_outgoingMessages) {
						_outgoingMessages.remove(_locator);
						_threadTable.remove(_locator);
					}
					break;
				}
			}

		}
	}

}
