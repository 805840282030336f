package kaos.core.service.transport.tcp;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotBoundException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;
import kaos.metrics.MetricManager;

import ri.acr.AcrTransportMessage;

/**
 * The TCPMessageSender component sends a TransportMessage via a TCP Endpoint.
 */
//======================================================================
public class TCPMessageSender implements MessageSender {
	
  private MessageTransportService _transportService; // hold a reference to the
													   // service to which it
													   // corresponds

  private boolean _isBound; // is sender bound to a locator

  private TCPLocator  _tcpLoc = null;	   // store a reference to it bound
											   //remote locator

  private Map<TCPLocator, CommClient> _htClients = null; // cache of persistent connections to recipients

  //------------------------------------------------------	
	private CommClient _cc;
  //------------------------------------------------------	
  
  //logger for me
  private Logger _logger = Logger.getLogger(TCPMessageSender.class.getName());
  
  //metric for measuring msg sizes
	private static MetricManager _metricManager = MetricManager.getInstance();
  
  //...................................................................... 
  /**
   * Default constructor. Expects to be given the transport service as well
   * as a reference to the service properties corresponding to the agent instance.
   */
  public TCPMessageSender(MessageTransportService service, ServiceProperties prop) {
  	if (_logger.isEnabledFor(5)) printDebugString(".TCPMessageSender: creating a new message sender.",5);
    _transportService = service;
    _isBound = false;
  }

/**
 * Get a reference to the parent message transport service.
 */
  public MessageTransportService getMessageTransportService () throws TransportFailure { 
    return _transportService;
  }


  /**
   * Bind the sender to a specific protocol-dependent remote (destination) locator.
   * The binding is done for the sending agent.  It is only necessary to rebind
   * if an agent wishes to send for a specific recipient.
   *
   * Yes, the locator is the LOCATOR OF THE RECIPIENT!
   * 
   * Comm clients are cached per remote locator.
   */
public synchronized void bindToRemoteLocator(Locator loc)
    throws NotLocatableException, TransportFailure {

	if (_logger.isEnabledFor(5)) printDebugString(".bindToRemoteLocator: binding to remote locator.",5);
	
	String hostAddress;
	String hostPort;
	CommClient cc = null;

	if (loc == null)
  	throw new TransportFailure("null remote locator!");

	_tcpLoc = (TCPLocator)loc;
	hostAddress = _tcpLoc.getHost();
	hostPort = _tcpLoc.getPort();
  
	// Both host and port are required; no defaults are filled in for a remote locator.
	if (!(hostAddress != null && hostPort != null)) throw new TransportFailure("incorrect remote locator!");
  
	
	// The table is created on first bind; Hashtable synchronizes each individual access.
	if (_htClients == null) {
	if (_logger.isEnabledFor(5)) printDebugString(".bindToRemoteLocator: Initializing _htClients table",5);
	_htClients = new Hashtable<>();
	}

	cc = _htClients.get(_tcpLoc);
	
	if (cc == null) {
	try {
		if (_logger.isEnabledFor(5)) printDebugString(".bindToRemoteLocator: Establishing new client connection to " + hostAddress + " on port " + hostPort,5);
		cc = TCPTransportSystemFactory.getCommHelper().newCommClient();
		cc.init(hostAddress, Integer.parseInt(hostPort));
		if (_logger.isEnabledFor(5)) printDebugString(".bindToRemoteLocator: Adding " + _tcpLoc + " to _htClients",5);
		// Only a connection that initialized successfully is cached.
		_htClients.put(_tcpLoc,cc);
	}catch(TransportFailure tpe){
		// A TransportFailure passes through unwrapped. Anything else, including a non-numeric
		// port, is wrapped.
		throw tpe;
	}
	catch (Exception e) {
		printDebugString(".bindToRemoteLocator: Exception - Unable to create a comm client",3);
		e.printStackTrace();
		throw new TransportFailure("Unable to create a comm client.", e);
	}
	}

	if (_logger.isEnabledFor(5)) printDebugString(".bindToRemoteLocator: bound to " + hostAddress + " " + hostPort,5);
	// The bound state changes only after a client exists, so a failed bind leaves the previous _cc
	// in place.
	_cc = cc; 
	_isBound = true;
	
	
}
//-----------------------------------------------------------------
/**
 * Retrieve the locator to which the sender is bound, if any.
 *
 * @return Remote Locator or null
 * @exception NotBoundException Exception is thrown if not currently bound
 */
  public Locator getRemoteLocator()
    throws NotBoundException, TransportFailure {
    
	if (_isBound) return _tcpLoc;
    else throw new NotBoundException();
  }


/**
 * Send a TransportMessage to its destination.
 *
 * The sender binds to the receiver locator of the message before sending.
 * Failures are passed back in a TransportFailure.
 *
 * Note: The TCP locator has "host" and "port" entries.
 */
  public void sendMessage(TransportMessage msg) 
    throws NotLocatableException, TransportFailure {
    
  	long startTime = System.currentTimeMillis();
  	if (_logger.isEnabledFor(5)) printDebugString(".sendMessage: sending message\n" + msg,5);
      
    if (msg == null)
      throw new TransportFailure("null message object");
      
    // Only AcrTransportMessage instances are accepted; any other TransportMessage type is refused
    // before binding.
    if (!(msg instanceof AcrTransportMessage))
      throw new TransportFailure("Message to be sent not an instance of ri.acr.AclTransportMessage.  Unable to send message. "
      +msg);  
    
    //=====================
    Locator l = msg.getReceiver();
	CommClient cc = null;
	
	try {
	// Binding and reading _cc happen under one lock, and cc is copied locally. A concurrent send
	// to another recipient therefore cannot swap the client used below.
	synchronized (this) {
	bindToRemoteLocator(l);
	cc = _cc;
	}
	} catch (Exception e) {
	// Every bind failure, including a TransportFailure, reaches the caller wrapped in a new
	// TransportFailure.
	throw new TransportFailure("Cannot bind to remote locator.", e);
	}
    //=====================
      
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	byte[] buf = null;

	try {
		ObjectOutput out = null;
		
		// The compression setting must match the receiver's, or the receiver drops the message.
		if (MsgUtils.isMsgCompressionEnabled()) {
			DeflaterOutputStream dos = new DeflaterOutputStream(bos);
			out = new ObjectOutputStream(dos);
		} else {
			out = new ObjectOutputStream(bos);
		}
		
		out.writeObject(msg);
		out.flush();
		// Closing before toByteArray() makes the deflater write its final bytes; reading bos
		// earlier would give a truncated stream.
		out.close();

		buf = bos.toByteArray();
	}
	catch (Exception e) {
	if (_logger.isEnabledFor(3)) printDebugString(".sendMessage: unable to convert message to byte array " + e,3);
		e.printStackTrace();
	throw new TransportFailure("Unable to convert message to byte array.", e);
	}
	try {
	cc.SendObject(buf);
	}
	//send failed: close the connection and drop it from the cache
	catch (TransportFailure tpe) {
		printDebugString(".sendMessge: Could not send message. Removing bad connection",3);
		try {
		cc.close();
		}
		catch (Exception e) {
		printDebugString(".sendMessge: Could not close a bad comm client",3);
		}
	// Dropping the entry makes the next send to this locator open a fresh connection.
	_htClients.remove(l);
	throw tpe;
	}

	// Metrics are recorded only for successful sends. Elapsed time covers binding, serialization
	// and sending, and the byte count is the size after any compression.
	long endTime = System.currentTimeMillis();
	_metricManager.add("sendMessageElapsedTime", (endTime - startTime));
	_metricManager.add("sendMessageBytes", buf.length);
	
	if (_logger.isEnabledFor(5)) printDebugString(".sendMessage: sent message\n" + msg,5);
	
  }

  private void printDebugString(String msg, int level) {
    _logger.logMessage(msg, level);    
  }

  /**
   * Standalone check: sends one "inform" message to the host and port given as args[0] and
   * args[1], or to the defaults.
   */
  public static void main(String[] args) {

	TransportMessage tm = null;

	TCPMessageSender s = new TCPMessageSender(null, null);

	TCPLocator l1 = new TCPLocator();

	l1.setName("sender");
	l1.setHost("MJ");
	l1.setPort("2001");

	TCPLocator l2 = new TCPLocator();

	String host = "MJ";
	String port = "2002";
	if (args.length > 0 ) {
		host = args[0];
		port = args[1];
	}
	
	l2.setName("recvr");
	l2.setHost(host);
	l2.setPort(port);

	String payload = "Hello from the sender";
	tm = MsgUtils.wrapObject(l1, l2, "sender", "recvr", "inform", payload);
	
	try {
		 System.out.println("sending msg: " + payload);
		 s.sendMessage(tm);	
		 Thread.sleep(1000);
	}
	catch (Exception e){
	}
  }
}
