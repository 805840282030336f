/*
 * Provides a TCP message transport: it builds TCPLocator addresses from service properties and
 * creates TCPMessageSender and TCPMessageReceiver objects tied to this service. A locator comes
 * either from a configured entry in a "locators" table or from discovery through DiscoveryHelper.
 * For discovery, the calling thread waits on the inner MyDiscoveryListener until that listener
 * stores a matching locator. The constructors create one default sender from the properties held
 * at that moment, and both sendMessage methods go through it. A main method runs a receiver and a
 * sender against each other by hand.
 */
package kaos.core.service.transport.tcp;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.transport.DiscoveryHelper;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;
import ri.acr.AcrTransportMessage;
import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;

public class TCPMessageTransportService implements MessageTransportService, Serializable
{
	private static final long serialVersionUID = 4804322397100927405L;
	/**
	 * Property keys. TRANSPORT_SERVICE_PORT gives the port of a locator built without an env,
	 * while HOST and NAME name fields inside one per-locator configuration entry.
	 */
	public static final String TRANSPORT_SERVICE_HOST = "transport-service-host";
	public static final String TRANSPORT_SERVICE_PORT = "transport-service-port";
	public static final String DIRECTORY_NAME = "javax.agent.service.directory-name";
	public static final String DIRECTORY_HOST = "javax.agent.service.directory-host";
	public static final String DIRECTORY_PORT = "javax.agent.service.directory-port";
	public static final String DIRECTORY_SERVICE_LOCATOR = "directory-service-locator";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String NAME = "name";
	
	/**
	 * Default sender made by the constructors and shared by both sendMessage methods; the
	 * two-argument form binds it to a target before sending.
	 */
	private MessageSender _tcpSender;
	/**
	 * Null when the no-argument constructor is used; the env-taking sender and receiver factories
	 * copy from it, so they need it set.
	 */
	private ServiceProperties _serviceProps;
	private Logger _logger = Logger.getLogger(this);
	
	// default wait time for when we are discovering a new entity to connect to.
	private final static long DISCOVERY_WAIT_TIME = 10000;
	
	/**
	 * With no properties stored, the default sender is built with null properties.
	 */
	public TCPMessageTransportService() throws TransportFailure
	{
		_tcpSender = newMessageSender(); 
	}

	public TCPMessageTransportService(ServiceProperties sp) throws TransportFailure
	{
		// Must be assigned before newMessageSender() runs, or the default sender would be built
		// with null properties.
		_serviceProps = sp;
		_tcpSender = newMessageSender(); 
	}
	
	public ServiceProperties getServiceProperties()throws TransportFailure 
	{
		return _serviceProps;
	}

	public boolean isSupported(Locator locator) throws TransportFailure {
		if (locator instanceof TCPLocator)
			return true;
		else return false;
	}

	/**
	 * Sets only the configured port, as a string such as "2002"; no host or name is set here.
	 */
	public Locator newLocalLocator() throws TransportFailure
	{
		TCPLocator locator = new TCPLocator();
		Object port = null;
		if (_serviceProps != null)
		{
			String portProp = (String)_serviceProps.get(TRANSPORT_SERVICE_PORT);
			if (portProp != null)
			{
				locator.setPort(portProp);
			}
		}
		
		// The level check avoids building the debug string when level 5 is off.
		if(_logger.isEnabledFor(5))printDebugString(".newLocalLocator: requesting new locator without env.\n" + locator, 5);
		
		return locator;
	}

	/**
	 * Without "locatorName" in env, a bare TCPLocator is returned. With a name, the matching entry
	 * either turns on discovery, and the call blocks until a locator is reported, or supplies
	 * port, host, name and flags directly.
	 */
	public Locator newLocalLocator(JasBean env) throws TransportFailure
	{
		if(_logger.isEnabledFor(5))printDebugString(".newLocalLocator: requesting new locator with env:\n" + env, 5);
		
		TCPLocator locator = new TCPLocator();
		String locatorName = (String) env.get("locatorName");
		// Null or any text other than "true" (ignoring case) gives false, so isLocal defaults to
		// false.
		boolean isLocal = Boolean.valueOf((String) env.get("isLocal"));
		
		if (locatorName != null)
		{
			// A named locator can't be resolved without a properties table, so this fails instead
			// of generating one.
			if (_serviceProps == null)
			{
				throw new TransportFailure("ServiceProps is null, could not find properties for " + locatorName);
			}
			
			BootProperties locatorList = (BootProperties)_serviceProps.get("locators");
			BootProperties props = null;
			if (locatorList != null)
			{
				props = (BootProperties)locatorList.get(locatorName);
			}
			// A missing entry is fatal unless the locator is local. A local one gets an empty
			// entry below, so discovery stays off, no port or host is set, and the name falls back
			// to env.
			if (props == null && !isLocal)
			{
				// Separates a missing table from a missing entry in the failure message.
				if (locatorList == null)
				{
					throw new TransportFailure("could not find locator list in service properties");
				}
				throw new TransportFailure("could not find properties for locator " + locatorName);
			}
			if (props == null)
			{
				_logger.logMessage("Local locator " + locatorName + " was not found in configuration file; generating instead...", 3);
				props = new BootProperties();
			}
			
			// First check whether local notification/discovery enabled for this directory
			String discoveryGroup = (String)props.get("discoveryGroup");
			String entityType = (String)props.get("entityType");
			// parseBoolean treats null as false, so each locator entry must ask for discovery
			// explicitly.
			boolean discoverLocator = Boolean.parseBoolean((String)props.get("discoveryEnabled"));
			if (discoverLocator)
			{
				// We are required to discover this entity.
				String entityId = (String)props.get("entityId");
				String preferredHost = (String)props.get("preferredHost");
				long waitTime = DISCOVERY_WAIT_TIME; // Default to 10 seconds
				String waitTimeText = (String)props.get("discoveryWaitTime");
				// waitTime limits each wait round, not the total: "5000" gives 5 s rounds, while
				// unparsable text keeps 10000 ms.
				if (waitTimeText != null)
				{
					try
					{
						waitTime = Long.valueOf(waitTimeText);
					}
					catch (NumberFormatException nfe)
					{
						// Ignore this - we'll use the default already set
					}
				}
				try
				{
					DiscoveryHelper dh = DiscoveryHelper.getInstance(this.getServiceProperties());
					// A null entityId lets the listener accept any entity in the group.
					MyDiscoveryListener l = new MyDiscoveryListener(discoveryGroup, entityId);
					if (preferredHost != null) 
					{
						// With a preferred host, only a matching report wakes this thread. If
						// "hostA" is preferred and "hostB" is reported first, hostB's locator is
						// stored without a wake-up and is taken when the current round times out,
						// unless hostA arrives before then.
						l.setPreferredHost(preferredHost);
					}
					dh.discoverEntities(discoveryGroup, entityType, l);
					// Testing getLocator() inside the loop while holding the listener's lock means
					// a locator stored before this block is entered is still seen, and a wake-up
					// with nothing stored just waits again.
					synchronized (l)
					{
						while (l.getLocator() == null) 
						{
							try
							{
								_logger.logMessage("newLocalLocator, waiting to discover entity of type " + entityType, 5);
								l.wait(waitTime);
								if (l.getLocator() == null)
								{
									_logger.logMessage("newLocalLocator: still waiting to discover entity of type " + entityType + (entityId==null?"":("," + entityId)), 3);
								}
							}
							catch (Exception ie)
							{
								_logger.logMessage("acquireRemoteDirectoryLocator: discovery interrupted", ie, 2);
								// Ends the loop with no locator if the wait throws, so the
								// assignment below can store null.
								break;
							}
						}
					}
					// Replaces the fresh locator made at the top with the discovered one.
					locator = l.getLocator();
					_logger.logMessage("newLocalLocator, discovered locator " + locator, 5);
					// Logs a fallback when the chosen locator's host is not in the preferred set.
					if (preferredHost != null && !l.isPreferredHost(locator.getHost()))
					{
						_logger.logMessage("newLocalLocator: did not find preferred host: " + preferredHost, 3);
						_logger.logMessage("newLocalLocator: using host: " + locator.getHost(), 3);
					}
				}
				catch (Exception e)
				{
					// Discovery errors are logged, not rethrown; if one occurs before the
					// assignment above, the fresh TCPLocator from the top is returned.
					_logger.logMessage("acquireRemoteDirectoryLocator: problem with discovery of " + entityType + "," + entityId, e, 2);
				}
			}
			else // just get the props from the configuration
			{		

				// Port and host are copied as strings; if either is absent, TCPLocator keeps its
				// own value.
				String portProp = (String)props.get("port");
				if (portProp != null)
				{
					locator.setPort(portProp);
				}
				else
				{
					_logger.logMessage("No port specified for locator " + locatorName,5);
				}
				
				String hostProp = (String)props.get(HOST);
				if (hostProp != null)
				{
					locator.setHost(hostProp);
				}
				
				// The entry's name takes precedence; env's KAoSConstants.NAME is used only when
				// the entry has none.
				String name = (String)props.get(NAME);
				if (name == null)
				{
					name = (String)env.get(KAoSConstants.NAME);
				}
				if (name != null)
				{
					locator.setName(name);
				}
							
				// Only a value that parses as true adds the flag; otherwise the key stays absent
				// rather than being set to "false".
				String advertise = (String)props.get("discoveryAdvertise");
				if (Boolean.parseBoolean(advertise))
				{
					locator.set("discoveryAdvertise", "true");
				}
				
				if (entityType != null)
				{
					locator.set("entityType", entityType);
				}
			}
			// Applies to both branches, so a discovered locator also carries its group.
			if (discoveryGroup != null)
			{
				locator.set("discoveryGroup", discoveryGroup);
			}
		}
		if(_logger.isEnabledFor(5))printDebugString(".newLocalLocator: returning locator:\n" + locator, 5);
		
		return locator;
	}

	public MessageSender newMessageSender() throws TransportFailure
	{
		return new TCPMessageSender(this,_serviceProps);
	}

	/**
	 * Copies the service properties first, then env, so env values win for keys both contain.
	 */
	public MessageSender newMessageSender(JasBean env) throws TransportFailure
	{
		ServiceProperties sp = new ServicePropertiesImpl();
		sp.setAll(_serviceProps.getAll());
		sp.setAll(env);
		return new TCPMessageSender(this, sp);
	}

	public MessageReceiver newMessageReceiver() throws TransportFailure
	{
		return new TCPMessageReceiver(this, _serviceProps);
	}	
	
	/**
	 * Same merge as newMessageSender(JasBean): env overrides service values.
	 */
	public MessageReceiver newMessageReceiver(JasBean env) throws TransportFailure 
	{
		ServiceProperties sp = new ServicePropertiesImpl();
		sp.setAll(_serviceProps.getAll());
		sp.setAll(env);
		return new TCPMessageReceiver(this,sp);
	}
	
	public void sendMessage(TransportMessage message) throws NotLocatableException, TransportFailure
	{
		// Rejects null before reaching the sender; the shared sender is used as currently bound.
		if (message == null) throw new TransportFailure("null message variable");
		
		_tcpSender.sendMessage(message);
	}
	
	public void sendMessage(TransportMessage message, Locator toLocator) throws NotLocatableException, TransportFailure
	{
		// Both arguments must be non-null; the shared sender is bound to toLocator, then sends.
		if (message == null || toLocator == null) 
			throw new TransportFailure("null message or locator variable");
		
		_tcpSender.bindToRemoteLocator(toLocator);
		_tcpSender.sendMessage(message);
	}

	public TransportMessage createTransportMessage() 
	{
		return new AcrTransportMessage();
	}

  private void printDebugString(String str, int logMode)
  {
	  _logger.logMessage(str, logMode);

  }
  
  
//**********//
//  TESTS   //
//**********//
  
	public static void main(String[] args)
	{
		// Hand test: builds the service with empty properties, binds a receiver to port 2002, and
		// sends two messages to the host and port from args. It then polls once a second until
		// "Goodbye" is received.
		TCPMessageTransportService mts = null;
		try{
			mts = new TCPMessageTransportService(new ServicePropertiesImpl());
			System.out.println("created mts");
		}catch (Exception e)
		{
			System.out.println("Unable to create TCPMessageTransportService");
			e.printStackTrace();
		}
		
		MessageReceiver mrec = null;
		
		JasBeanImpl env = new JasBeanImpl() ;
		// env has no "locatorName", so newLocalLocator returns a bare locator that the next lines
		// fill in.
		env.set(TCPMessageTransportService.DIRECTORY_SERVICE_LOCATOR, TCPMessageTransportService.DIRECTORY_SERVICE_LOCATOR);

		TCPLocator tcpLocA = null;
		try{
			tcpLocA = (TCPLocator)mts.newLocalLocator(env);
			tcpLocA.setName("sender");
			tcpLocA.setHost("testhost.example");
			tcpLocA.setPort("2002");
			
			mrec = mts.newMessageReceiver(env);
			System.out.println("Created message receiver");
		}catch(Exception e){
			System.out.println("failed to create message receiver.");
			e.printStackTrace();
		}
		TCPMessageListenerTest listener = new TCPMessageListenerTest();
		try {
			mrec.bindToLocalLocator(tcpLocA);
		} catch (Exception e) {
			System.out.println("could not bind to locator");
		}
		
		MessageSender ms = null;
		try {
			// The no-env factory gives this sender the service's empty properties.
			ms = mts.newMessageSender();
			System.out.println("created message sender");
		} catch (Exception e) {
			System.out.println("failed to create message sender");
			e.printStackTrace();
		}
		
		TCPLocator tcpLocB = new TCPLocator();
		tcpLocB.setName("sender");
		tcpLocB.setHost("testhost.example");
		tcpLocB.setPort("2001");
		
		TCPLocator tcpLocSend = new TCPLocator();
		String host = "testhost.example";
		String port = "2002";
		// args[0] replaces the host and args[1] the port; for example, "hostX 3000" sends to
		// hostX:3000.
		if(args.length>0)
		{
			host = args[0];
			if(args.length>1)
			{
				port = args[1];
			}
		}
		tcpLocSend.setName("recvr");
		tcpLocSend.setHost(host);
		tcpLocSend.setPort(port);
		
		String dataString = "Hello from mts sender.";		
		TransportMessage transMessage = MsgUtils.wrapObject(tcpLocB, tcpLocSend, "sender", "recvr", "inform", dataString);
		
		try {
			System.out.println("sending msg :" + dataString);
			ms.sendMessage(transMessage);
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		
		dataString = "Goodbye";		
		transMessage = MsgUtils.wrapObject(tcpLocB, tcpLocSend, "sender", "recvr", "inform", dataString);
		
		try {
			System.out.println("sending msg :" + dataString);
			ms.sendMessage(transMessage);
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		
		//now wait until the goodbye message comes in
		boolean stop = false;
		TransportMessage msg = null;
		String s;
		while(!stop)
		{
			try {
				// msg keeps its previous value when getMessage throws, so the last message is
				// printed again.
				msg = mrec.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(msg != null){
				s = MsgUtils.unwrapStringContent(msg);
				System.out.println("received message :"+s);
				// "Goodbye" is the second message sent above and ends the polling.
				if(s.equals("Goodbye")){
					stop = true;
				}
			}
		
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}//end main

/**
 * Collects discovery reports for one entity and acts as the monitor that newLocalLocator waits on;
 * it stores the chosen locator and wakes waiters when the choice is final.
 */
private class MyDiscoveryListener implements DiscoveryHelper.DiscoveryListener
{
	private String _groupName;
	private TCPLocator _locator;
	private String _entityId;
	/**
	 * Hosts are matched by exact string against TCPLocator.getHost().
	 */
	private HashSet<String> _preferredHosts = new HashSet<String>();
	
	public MyDiscoveryListener(String groupName, String entityId)
	{
		_groupName = groupName;
		_entityId = entityId;
	}
	
	/**
	 * With no preferred hosts, the first TCP locator is kept, the waiter is woken, and later
	 * reports are ignored. With preferred hosts, a matching report replaces any stored locator and
	 * wakes the waiter. A non-matching one is stored only if nothing is stored yet, and it wakes
	 * no one.
	 */
	public void entityDiscovered(String groupName, String entityId, String entityType, Locator locator)
	{
		_logger.logMessage("MyDiscoveryListener:entityDiscovered: " + entityId, 5);
		// A null _entityId accepts every entity; otherwise the ids must be equal.
		if (_entityId != null && !_entityId.equals(entityId)) return;
		if (locator instanceof TCPLocator)
		{
			TCPLocator l = (TCPLocator)locator;
			// return first locator, unless one that matches preferred host
			if (!_preferredHosts.isEmpty()) 
			{
				if (_preferredHosts.contains(l.getHost()))
				{
					// Return as a discovered locator
					_logger.logMessage("discovered locator for preferred host " + l.getHost(), 5);
					_locator = l;
					synchronized(this)
		        		{
		        			this.notifyAll();
		        		}
					return;
				}
				else _logger.logMessage("discovered locator for non-preferred host " + l.getHost() + ", preferred hosts=" + _preferredHosts, 5);
			}
			else _logger.logMessage("discovered locator (no preferred host was specified)", 5);
			// Keeps the first locator seen; later non-preferred reports never replace it.
			if (_locator == null)
			{
				_locator = l;
				if (_preferredHosts.isEmpty())
				{
					synchronized(this)
					{
						this.notifyAll();
					}
				}
			}
		}
	}
	
	public void entityRemoved(String entityId) {}
	
	/**
	 * Preferring "localhost" also adds getLocalHost's address and every IPv4 address of every
	 * interface, so a locator reporting this machine's LAN address counts as preferred. Matching
	 * is case-sensitive, so "LOCALHOST" gets no expansion.
	 */
	public void setPreferredHost(String host)
	{
		_preferredHosts.add(host);
		if (host.equals("localhost"))
		{
			try
			{
				_preferredHosts.add(java.net.InetAddress.getLocalHost().getHostAddress());
				Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
				while (nics.hasMoreElements())
				{
					NetworkInterface nic = nics.nextElement();
					Enumeration<InetAddress> addrs = nic.getInetAddresses();
					while (addrs.hasMoreElements())
					{
						InetAddress address = addrs.nextElement();
						if (address instanceof Inet4Address)
						{
							_preferredHosts.add(address.getHostAddress());
						}
					}

				}
				
			}
			catch (Exception e) 
			{ 
				// Addresses added before the failure stay in the set.
				_logger.logMessage("DiscoveryListener: problem getting all network addresses for localhost", 3);
			}
		}
	}
	
	/**
	 * Used after discovery to log when the chosen host is a fallback.
	 */
	public boolean isPreferredHost(String host)
	{
		return _preferredHosts.contains(host);
	}
	
	public TCPLocator getLocator(){ return _locator; }
}
}
