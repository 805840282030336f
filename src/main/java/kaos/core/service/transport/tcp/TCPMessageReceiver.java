package kaos.core.service.transport.tcp;

import java.io.ByteArrayInputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.transport.DiscoveryHelper;
import kaos.core.service.transport.KAoSMessageTransportFactory;
import kaos.core.service.transport.MessageAccept;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;
import kaos.metrics.MetricManager;

import ri.util.MessageQueue;

/**
 * The TCPMessageReceiver component receives a message via a TCP Endpoint as a byte[] array. 
 * The bytes are deserialized into a TransportMessage on a separate thread.
 * The receiveMessage() function of all components that registered as a MessageListener are called.
 * If there are no components to process the message then the message is added to an incoming
 * message queue.
 */
public class TCPMessageReceiver implements MessageReceiver, Serializable, MessageAccept {

	
private static final long serialVersionUID = 953481732863098641L;




  private MessageTransportService _transportService; // hold a reference to the
													 // service to which it
													 // corresponds

  private ServiceProperties _myServiceProperties; // type specific service
												  // properties

  private TCPLocator _tcpLoc = null; // own TCPLocator constructed

  private Set<MessageListener> _listenerSet = null; // hold set of registered message listeners

  private ri.util.MessageQueue _msgQueue = null; // hold a MessageQueue of
												 // received messages	

  //-----------------------------------------------------------------------
  private CommServer _commSvr = null;
  
  //metric for measuring msg sizes

	private final MetricManager _metricManager = MetricManager.getInstance();

  //logger for me
  private Logger _logger = Logger.getLogger(this);

/**
 * Constructor
 */
  public TCPMessageReceiver(MessageTransportService service, ServiceProperties prop) {
	if (_logger.isEnabledFor(5)) printDebugString(".TCPMessageReceiver: creating a new message receiver.",5);
    _transportService = service;
    _myServiceProperties = prop;
    _listenerSet = new HashSet<>();
    _msgQueue = new ri.util.MessageQueue();
    _commSvr = TCPTransportSystemFactory.getCommHelper().newCommServer(this);
  }

  /**
   * Get back the message transport service for which we're receiving
   */
  public MessageTransportService getMessageTransportService () throws TransportFailure {
    return _transportService;
  }
  


  /**
   * Bind the local locator reference to a local locator object.  The underlying
   * communication layer for this transport can then be connected to remote hosts
   * for sending and receiving messages.
   */
  public synchronized void bindToLocalLocator(Locator loc) throws NotLocatableException, TransportFailure {
  	if (_logger.isEnabledFor(4)) printDebugString(".bindToLocalLocator: starts process of obtaining local adress for remote communication",4);
    // check locator and transport service

    if (!(loc != null && _transportService != null))
      throw new TransportFailure("null local locator!");
	
    _tcpLoc = (TCPLocator)loc;
    
	String portNum = _tcpLoc.getPort();
	String hostAddress = _tcpLoc.getHost();
	boolean haveHost = false;
	if (hostAddress != null) {
		if (validIP(hostAddress)) {
			haveHost = true;
		}
	}
	
	if (!haveHost) {
		//get perferred network interface
		Inet4Address addr = KAoSMessageTransportFactory.getPreferredNetworkInterface(_myServiceProperties);
		if (addr != null) {
			hostAddress =addr.getHostAddress();
			haveHost = true;
		} else {
			if (_logger.isEnabledFor(4)) printDebugString(".bindToLocalLocator: no Internet address category 4 found based on prefered network interface",4);
		}
	}
    
	if (!haveHost) {
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
			if (_logger.isEnabledFor(4)) printDebugString(".bindToLocalLocator: get Internet address using method InetAddress.getLocalHost() - " + hostAddress,4);
		} catch (UnknownHostException e) {
		printDebugString(".bindToLocalLocator: problem getting Host address",2);
		return;
		}
	}	

	_logger.logMessage(".bindToLocalLoactor: using local host address " + hostAddress, 4);
	if (_commSvr instanceof kaos.core.service.transport.tcp.TCPCommServer) {
		TCPCommServer tCommSvr = (TCPCommServer)_commSvr;
		if (portNum == null) {
		tCommSvr.init(hostAddress, 0);
		} else {
		tCommSvr.init(hostAddress, Integer.valueOf(portNum).intValue());
		}
	}
	else {
	_commSvr.init(portNum == null ? 0 : Integer.valueOf(portNum).intValue());
	}
		
	hostAddress = _commSvr.getHost();
	((TCPLocator)loc).setHost(hostAddress);

	((TCPLocator)loc).setPort(new Integer(_commSvr.getPort()).toString());
    
    _tcpLoc = (TCPLocator)loc;
	
    if (_logger.isEnabledFor(4)) printDebugString(".bindToLocalLocator: local agent bound to locator" + ": \n" + loc,4);
  
  String advertiseDiscovery = (String)loc.get("discoveryAdvertise"); 
	if (Boolean.parseBoolean(advertiseDiscovery)) {
	   try {
			DiscoveryHelper dh = DiscoveryHelper.getInstance(_myServiceProperties);
			String entityType = (String)loc.get("entityType");
			dh.addDiscoverableEntity(_tcpLoc.getName(), (String)loc.get("discoveryGroup"), loc, entityType);
		}catch (Exception ex) {
			throw new TransportFailure("Problem advertising locator with discovery helper",ex);
		}
	}
  }



/**
 * Retrieve the local entity's locator.
 * Must be capable of constructing a proper locator for local use
 * via getLocalLocator
 */
  public Locator getLocalLocator() throws TransportFailure {
    if (_tcpLoc != null)
      return _tcpLoc;
    else
      throw new TransportFailure();
  }




  /**
   * Returns the number of messages in the message queue.
   * This is only applicable to MessageReceivers that maintain a queue.
   */
  public int getNumberOfMessages() throws TransportFailure {
    return _msgQueue.length();
  }

  /**
   * Retrieve a message from the queue.  This method may block.
   *
   * @return The next TransportMessage in the queue
   * @exception InterruptedException Exception is thrown if the queue is
   * prematurely interrupted.
   */
  public TransportMessage getMessage() throws InterruptedException, TransportFailure {
    return (TransportMessage) (_msgQueue.dequeue());
  }

  /**
   * Get a message.  This method can be used in situations where you must
   * periodically review whether or not to continue waiting for a message.
   *
   * @param msecs Number of milliseconds to wait before timing out on the
   * request for a message, 0 means wait indefinitely
   * @return Either a TransportMessage taken from the queue or null if
   * timeout occurred
   * @exception InterruptedException Exception is thrown if the queue is
   * prematurely interrupted.
   */
  public TransportMessage getMessage(long msecs) throws InterruptedException, TransportFailure {
    return (TransportMessage) (_msgQueue.dequeue(msecs));
  }


  /**
   * Register a MessageListener with this receiver.
   */
  public void addMessageListener(MessageListener l) throws TransportFailure {
	if (_logger.isEnabledFor(5)) printDebugString(".addMessageListener: adding listener.",5);
    if (l == null)
      return;

    _listenerSet.add(l);
  }

  /**
   * Unregister a MessageListener from this receiver.
   */
  public void removeMessageListener(MessageListener l) throws TransportFailure {
    if (l == null)
      return;

    _listenerSet.remove(l);
  }
  
  // each received message is deserialized on its own thread
  public void acceptMessage(byte[] msg) {
   (new ReceiveMessageThread(msg)).start();
   _metricManager.add("receiveMessageBytes",msg.length);
  }

  private class ReceiveMessageThread extends Thread {
  	private byte[] _msg;
  	public ReceiveMessageThread(byte[] msg) {
		_msg = msg;
		super.setName("ReceiveMessageThread " + this.getId());
	}
	
	public void run(){
		Object obj = null;
		if (_msg == null) {
		if (_logger.isEnabledFor(4)) printDebugString(".acceptMessage: got null bytes",4);
		return;
		}
	try {
	  ByteArrayInputStream bis = new ByteArrayInputStream (_msg);
	  
	  ObjectInput in = null;
	  if (MsgUtils.isMsgCompressionEnabled()) {
		  InflaterInputStream iis = new InflaterInputStream(bis);
		  in = MsgUtils.newMessageInputStream(iis);
	  } else {
		  in = MsgUtils.newMessageInputStream(bis);
	  }
	  obj = (TransportMessage)in.readObject();
	  
	}catch (Exception e) {
	if (_logger.isEnabledFor(3)) {
	  printDebugString(".acceptMessage: unable to recreate transport message. " + e,3);
	  e.printStackTrace();
	  }
	return;
	}
	if (_logger.isEnabledFor(5)) printDebugString (".acceptMessage: got:\n " + obj,5);
	
	Object [] lh = _listenerSet.toArray();
	
	if (lh.length > 0) {
		for (int j = 0; j < lh.length; j++) {
		  ((MessageListener)lh[j]).receiveMessage ((TransportMessage)obj);
		  
		}
	
	} else {
		// no listeners registered: queue the message
		_msgQueue.enqueue(obj);
	}
	
	}//run
  
  }//ReceiveMessageThread

public String getServiceProperty (String key) {
  if (_myServiceProperties == null)
    return null;

  Object obj = _myServiceProperties.get(key);
  if (obj == null)
    return null;

  return obj.toString();
}


/**
 * close receiver
 */
public void close() {
  if (_commSvr != null) 
    _commSvr.close();
  
	
}

private static boolean validIP (String ip) {
    try {
        if ( ip == null || ip.isEmpty() ) {
            return false;
        }

        String[] parts = ip.split( "\\." );
        if ( parts.length != 4 ) {
            return false;
        }

        for ( String s : parts ) {
            int i = Integer.parseInt( s );
            if ( (i < 0) || (i > 255) ) {
                return false;
            }
        }

        return true;
    } catch (NumberFormatException nfe) {
        return false;
    }
}
  private void printDebugString(String msg, int l) {
    _logger.logMessage(msg, l);
  }

  public static void main(String[] args) throws TransportFailure {

	TransportMessage tm = null;

	TCPMessageReceiver r = new TCPMessageReceiver(new TCPMessageTransportService(), null);
	TCPLocator l = new TCPLocator();
	String port = "2002";
	if (args.length > 0) port = args[0];
	l.setPort(port);

	try {
		r.bindToLocalLocator(l);
	}
	catch (Exception e){
		System.out.println("could not bind to locator");
	}

	boolean done = false;
  
	while (!done) {

		try {
		  tm = r.getMessage();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (tm != null ) {
			System.out.println("received msg with payload = \n" + tm.getPayload());
			done = true;
		}

		try{
			Thread.sleep(1000);
		}
		catch (Exception e){
		}
	}
  }
}
