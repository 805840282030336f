package kaos.notification;

import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;

import ri.JasBeanImpl;
import ri.acr.AclMessage;
import ri.acr.AcrAgentName;

public class KaosAgent implements MessageListener
{
  
  //////////
  ///
  /// Data members
  ///
  //////////
  
  // KAoS service root
  protected KAoSServiceRoot _sr = null;
  
  // Agent naming service
  protected AgentNamingService _ans = null;
  
  // Agent name
  protected AgentName _agentName = null;

  // KAoS Message Transport Service
  protected MessageTransportService _mts = null;

  // KAoS Directory Service
  protected AgentDirectoryService _ads = null;
  
  // KAoS Directory Service Proxy for calls KAoSAgentDirectoryService
  protected KAoSAgentDirectoryServiceProxy _kadsp = null;

  // Corresponding agent description
  protected KAoSAgentDescription _agentDesc = null;

  protected String _agentNickname = null;
  
  // Logger for agent control messages
  protected Logger _logger = null;

  // Indicates if KAoS has been enabled
  protected boolean _kaosEnabled = false;

  // KAoS Guard assigned to this agent.
  protected KAoSGuard _guard = null;
  
  // Domain Name
  protected String _domainName = null;
  
  // Agent Locator
  protected Locator _lctr = null;
  
  // Transport service to use (CORBA, Grid, or TCP)
  protected int _msgTransport = -1;
  
  public static final int CORBA_TRANSPORT = 0;
  public static final int COABSGRID_TRANSPORT = 1;
  public static final int TCP_TRANSPORT = 2;
  
  public static void main(String[] args)
  {
    KaosAgent ka = new KaosAgent();
    ka.start(args);
  }
  
  public void start(String[] args)
  {
    String domainName = "";
    String agentName = "";
    String parentDomainName = "";
    // With fewer than two arguments nothing is initialized. A third argument is read, but
    // initialize does not use it.
    if(args.length>=3) {
      parentDomainName = args[2];
    }
    if(args.length >= 2) {
      domainName = args[0];
      agentName = args[1];

      try { initialize(domainName, agentName, parentDomainName); }
      catch (Exception e) { e.printStackTrace(); }
    }
  }
  
  public String getDomainName() { return _domainName; }
  
  public void initialize(String domainName, String agentNickname, String parentDomainName)
    throws Exception {
    // The logger is created first because every logMessage call dereferences _logger.
    _logger = Logger.getLogger(this);
    _domainName = domainName;
    _agentNickname = agentNickname;
    
    // Only "corba", "grid" or "tcp" are accepted; a missing or different property throws, and
    // _msgTransport stays -1.
    String transport = System.getProperty("agent.msgtransport");
    if("corba".equals(transport)) {
      _msgTransport = CORBA_TRANSPORT;
    }
    else if("grid".equals(transport)) {
      _msgTransport = COABSGRID_TRANSPORT;
    }
    else if("tcp".equals(transport)) {
      _msgTransport = TCP_TRANSPORT;
    }
    else {
      throw new Exception("Unknown message transport");
    }
    logMessage("Transport is "+transport, 4);
  }

  /**
   * Requires initialize to have set _msgTransport and _logger. On success it sets up services,
   * registers the domain, obtains a guard and registers this agent. If no guard is found it
   * returns early and leaves _kaosEnabled false.
   */
  public void registerWithKaos()
     throws Exception 
  {
    // Enable KAoS
    // KAoSServiceRoot instance must be bootstrapped.
    try
    {
      switch(_msgTransport) {
      case CORBA_TRANSPORT:
        _sr = KAoSGuardBootstrapper.getKAoSServiceRootForTransport("corba");
        break;
      case COABSGRID_TRANSPORT:
        _sr = KAoSGuardBootstrapper.getKAoSServiceRootForTransport("grid");
        break;
      case TCP_TRANSPORT:
        _sr = KAoSGuardBootstrapper.getKAoSServiceRootForTransport("tcp");
        break;
      }
    }
    catch (Exception e)
    {
      logMessage("\n  *** Unable to obtain KAoSServiceRoot. ", e, 2);
      logMessage("\n  *** KAOS HAS NOT BEEN ENABLED. ", 2);
      _kaosEnabled = false;
      return;
    }
    
    logMessage("ServiceRoot acquired ...\n["+_sr+"]\n", 4);

    // Initialize the ServiceRoot and gather pertinent data
    initializeServiceRoot();

    // Create domain for the Agent
    registerDomain(_domainName, null);

    _guard = GuardRetriever.getGuard();
    
    // if no guard was provided with the instance then we need to do one a better way
    if ( _guard == null ) 
    {
	Vector domainNames = new Vector();
	domainNames.add(_domainName);
      // Get policies for this new domain
      if(_msgTransport != COABSGRID_TRANSPORT) {
        String guardname = System.getProperty("guard.name");
        _guard = GuardRetriever.instantiateGuard(guardname, domainNames, _sr);
      }
	
      if ( _guard == null ) {
        System.out.println("    *** Unable to obtain Guard.  Terminating...");
        return;
      }
    }
    logMessage( "    Guard successfully initialized! \n", 4 );

    // Register new agent with KAoS via 'guard'
    // Note: Since it was registered to KAoS, the agent includes its domain name.
    _guard.newAgent(_agentDesc, null);
    logMessage("AgentDescription registered with KAoSAgentDirectoryService.\n", 4);

    // Indicate that the agent has been succesfully registered to KAoS.
    _kaosEnabled = true;

  }

  /**
   * Always returns 0. If the domain name already exists in the directory it returns at once;
   * failures in the lookup, ontology or register steps are only logged, and later steps still run.
   */
  private int registerDomain( String domainName, String parentName ) {
    DefaultDomainDescription domainDesc = new DefaultDomainDescription();
    
    DomainDescription desc = domainDesc;

    int priority = 1;

    desc.setDomainName(domainName);

    if ( parentName != null ) {
      desc.setParentName(parentName);
    }

    desc.setModality(PolicyConcepts.PosAuthorizationPolicy());
    desc.setPriority(String.valueOf(priority));

    boolean registered = false;
    //
    // Search and retrieve domain outcome
    //
    AgentDescription query = desc;
    try {
      Vector existingDomainNames = _kadsp.getDomainNames();
      if(existingDomainNames!=null) {
        if(existingDomainNames.contains(desc.getDomainName()))
          registered = true;
      }
    } catch (Exception err) {
      err.printStackTrace();
    }
    if (registered) {
      return 0;
    }
    
    try {
      //build the ontology
      String domainLocalName = desc.getDomainName();
      // Only the text after the first '#' is used, e.g. "urn:KAoS#Ops" gives class name
      // "MembersOfDomainOps".
      if( domainLocalName.indexOf('#') != -1 ) {
        domainLocalName = domainLocalName.substring(domainLocalName.indexOf('#') + 1);
      }
      String className = "MembersOfDomain" + domainLocalName;
      KAoSOntClassBuilder kcb = new KAoSOntClassBuilderImpl(className);
      kcb.addSuperlass( ActorConcepts.Actor());
      kcb.addRequiredValueOnProperty( GroupConcepts.isMemberOf(), desc.getDomainName() );
      kcb.getOntModel();
      _kadsp.addConstructedOntologyStructure(kcb.getOntModel());
    } catch( Exception xcp ) {
      logMessage( "Error creating actor class for domain", xcp, 2 );
    }
    
    try {
      System.out.println("\n #### selected modality "+desc.getModality());
       _ads.register(desc);
    } catch( Exception xcp ) {
      xcp.printStackTrace();
    }
    return 0;
  }
  
  /**
   * Two agents count as equal when their hash codes match, that is, when their agent names hash
   * the same; before a name is set this falls back to identity hash codes.
   */
  public boolean equals(Object obj) {
    // Check if the other is the same
    if(obj == this) return true;

    // If other is not a KaosAgent they are not equal
    if(!(obj instanceof KaosAgent)) return false;

    // Check based upon the hash code values. If the hash codes are the same,
    // both agents are identical
    return hashCode() == obj.hashCode();
  }
  
  public int hashCode() {
    return (_agentName == null) ?
      super.hashCode() : _agentName.hashCode();
	  
  }
  

  //////////
  /// Support methods
  ///////////
  private void initializeServiceRoot()
    throws Exception
    
  {
    //////////
    /// First stage: Acquire basic administrative services
    /// Note: initalizations are used to trip exceptions on repeats
    //////////
    _ans = acquireAgentNamingService();
    logMessage("AgentNamingService acquired ...\n["+_ans+"]\n", 4);
    
    _agentName = acquireAgentName();
    logMessage("AgentName acquired from AgentNamingService ...\n"+_agentName+"\n", 4);
    
    _mts = acquireMessageTransportService();
    logMessage("MessageTransportService acquired ...\n["+_mts+"]\n", 4);
  
    // Binding must come before acquiring the directory service and building the description,
    // because the description reads _lctr.
    Locator locator = bindToMessageTransportService();
    logMessage("Agent Locator bound to MessageTransportService ...\n"+locator+"\n", 4);
    
    _ads = acquireAgentDirectoryService();
    // The cast requires the directory service to be a KAoSAgentDirectoryServiceProxy;
    // registerDomain depends on _kadsp.
    _kadsp = (KAoSAgentDirectoryServiceProxy)_ads;
    logMessage("AgentDirectoryService acquired ...\n["+_ads+"]\n", 4);

    _agentDesc = getAgentDescription();
    logMessage("AgentDescription created ...\n"+_agentDesc+"\n", 4);

  }

  
  /**
   * Acquire AgentNamingService instance
   * @return AgentNamingService instance
   * @throws Exception (e.g., Null pointer at service root)
   */
  private AgentNamingService acquireAgentNamingService()
       throws Exception
  {
    assertTrue(this._ans == null,
	       "AgentNamingService previously acquired.");
    _ans = _sr.getAgentNamingService();
    return _ans;
  }

  
  /**
   * Acquire our name
   * @return AgentName instance
   * @throws Exception if the name was already acquired
   */
  private AgentName acquireAgentName()
       throws Exception
  {
    // The name is always "urn:KAoS#" followed by the nickname, e.g. nickname "alpha" gives
    // "urn:KAoS#alpha"; hashCode and equals depend on this value once it is set.
    assertTrue(_agentName == null,
	       "AgentName previously acquired.");
    _agentName = new AcrAgentName( "urn:KAoS#"+_agentNickname );
    return _agentName;
  }

  
  /**
   * Acquire MessageTransportService instance
   * @return MessageTransportService instance
   * @throws Exception (e.g., Null pointer from service root)
   */
  private MessageTransportService acquireMessageTransportService()
       throws Exception
  {
    assertTrue(_mts == null,
	       "MessageTransportService previously acquired.");
    // Sanity: there may not be one, but at least there is an array
    TransportSystem ts = _sr.getTransportSystem();
    MessageTransportService[] list = ts.getMessageTransportServices();
    // Only the first transport service is used; with an empty array _mts becomes null, and binding
    // later fails on the null service.
    _mts = (list.length == 0) ? null : list[0];
    return _mts;
  }

  private Locator bindToMessageTransportService()
    throws Exception
  {
    // Re-acquiring here throws through assertTrue only if _mts is already set, which this branch
    // excludes.
    if (_mts == null) {
      acquireMessageTransportService();
    }
    
    // Each transport expects its own environment key for the agent's name; for CORBA nothing is
    // set.
    JasBeanImpl env = new JasBeanImpl();
    if(_msgTransport == COABSGRID_TRANSPORT) {
      env.set(KAoSConstants.NAME, _agentNickname);
    }
    if(_msgTransport == CORBA_TRANSPORT) {
      // nothing to set for CORBA
    }
    if(_msgTransport == TCP_TRANSPORT) {
      env.set("agent-name", _agentNickname);
    }
    
    // The locator must be bound before getAgentDescription runs, since the TCP branch there casts
    // and copies _lctr.
    _lctr = this._mts.newLocalLocator( env );
    MessageReceiver rcvr = _mts.newMessageReceiver( env );
    rcvr.addMessageListener( this );
    
    // The listener is added before binding so that no message reaching the locator is missed.
    rcvr.bindToLocalLocator( _lctr );

    return _lctr;
  }
  
  /**
   * Acquire AgentDirectoryService instance
   * @return AgentDirectoryService instance
   * @throws Exception (e.g., Null pointer at service root)
   */
  private AgentDirectoryService acquireAgentDirectoryService()
       throws Exception
  {
    // Like the other acquire methods, this throws on a second call.
    assertTrue(_ads == null,
	       "AgentDirectoryService previously acquired.");
    _ads = _sr.getAgentDirectoryService();
    return _ads;
  }


  protected KAoSAgentDescription getAgentDescription() {
    AgentDescription adesc = _ads.createAgentDescription();
    // The cast assumes the directory service builds DefaultKAoSAgentDescription instances; any
    // other type raises ClassCastException.
    DefaultKAoSAgentDescription desc = (DefaultKAoSAgentDescription) adesc;
    desc.setAgentName(_agentName);
    desc.setAgentNickname(_agentNickname);
    
    // this has to change for other transports
    if(_msgTransport == CORBA_TRANSPORT) {
      // no locator is added for CORBA
    }
    if(_msgTransport == COABSGRID_TRANSPORT) {
      // skip this for now
    }
    if(_msgTransport == TCP_TRANSPORT) {
      // this should now be a TCP Locator
        // but the transport in the AD is a string of all the transports that locator understands
        // should generate this from the locator?
        TCPLocator clctr = (TCPLocator) _lctr;
        TCPLocator corLocator = new TCPLocator();
        corLocator.setHost(clctr.getHost());
        corLocator.setName(clctr.getName());
        corLocator.setPort(clctr.getPort());
        desc.addLocator(corLocator);
    }

    // Assume agent is in the same domain as me
    desc.addDomainName(_domainName);
    
    return desc;
  }
  
  
  public KAoSAgentDirectoryServiceProxy getDirectoryService() {
      return _kadsp;
   }

  protected void removeAgent() {
    logMessage("Removing Agent from Guard.", 4);
    // Remove agent from Guard
    try {
      if(_guard!=null) {
        _guard.removeAgent(_agentDesc);
      }
    }
    catch (NotRegisteredException e) {
      logMessage("Error removing agent", e, 2);
    }
    catch (DirectoryFailure e) {
      logMessage("Error removing agent", e, 2);
    }
  }
  
  /**
   * Implements MessageListener#receiveMessage.  Prints the message and logs its sender.
   */
  public void receiveMessage(TransportMessage tmsg)
  {
    printTransportMessage(tmsg);
    AclMessage acrAclMsg = MsgUtils.getAclMessage(tmsg);
    AcrAgentName msender = null;
    if(acrAclMsg==null) {
      // Messages that cannot be parsed as ACL are logged with the placeholder sender "UNKNOWN".
      msender = new AcrAgentName("UNKNOWN");
    }
    else {
      msender = acrAclMsg.getSender();
    }
    logMessage("Received message from: "+msender, 4);
    // A sender equal to this agent's own name means the agent received its own message back.
    if(msender.equals(_agentName)) {
      logMessage(" received acknowledgement ", 4);
    }
  }
  
  /**
  * Performs a search for the agent and then sends the message to the agent if a location is found.
  * [At some point in the future we should support multi-casting through the use of domains.]
  */
  public void sendMessageTo(String receiverName, Object message) {
    logMessage("\n\nAgent.sendMessageTo: receiverName: " + receiverName + "\n  message: " + message, 4);

    // Get the AgentDescription from the AgentDirectoryService.  [This is more precise as it
    // registers all 'neighboring' agent's
    DefaultKAoSAgentDescription desc =
    (DefaultKAoSAgentDescription) _ads.createAgentDescription();
    // The search uses only the nickname and asks for at most one result; the first locator of the
    // first match is the one used.
    desc.setAgentNickname(receiverName);
    AgentDescription[] searchList = null;
    
    try {
      searchList = _ads.search(desc, 1);
    } catch (Exception err) {
      logMessage("Error searching for agent", err, 2);
    }
    
    if(searchList == null || searchList.length==0) {
      logMessage("\n\nAgent.sendMessageTo: did not receive any results for agent search: " + desc, 4);
      return;
    }
    AgentDescription result = searchList[0];
    AgentName agtName = result.getAgentName();
    // Only the length is checked, so a null locator array would throw here.
    Locator[] agtLocs = result.getLocators();
    if(agtLocs.length==0) {
      logMessage("\n\n Agent.sendMessageTo: returned result does not containe locators: " + result, 4);
      return;
    }

    // Assumes _agentName was created as an AcrAgentName, which acquireAgentName guarantees.
    String thisAgentName = ((AcrAgentName)_agentName).getName();
    
    TransportMessage tMsg =
    MsgUtils.wrapObject(
      _lctr, agtLocs[0],
      thisAgentName, receiverName,
      "inform", message);
    
    if(tMsg != null) {
      try {
        MessageSender sender = _mts.newMessageSender();
        sender.sendMessage(tMsg);
      } catch (Exception e) {
        logMessage("Error sending message " + tMsg, e, 2);
      }
    }
  }
  
  
  //////////
  ///
  /// Support methods. Should "bleed" off in future.
  ///
  ///////////
  
  /**
   * Raises an exception if expression is false.
   */
  protected void assertTrue(boolean exp, String msg)
       throws Exception
  {
    if(!exp) throw new Exception("Assert [~true]: " + msg);
  }
  

  /** 
   * Raises an exception if expression is false
   */
  protected void assertFalse(boolean exp, String msg)
       throws Exception
  {
    // Throws when exp is false, exactly as assertTrue does.
    if(!exp) throw new Exception("Assert [~false]: " + msg);
  }

  /**
   * Verify the state of agent registration.
   */
  private boolean verifyRegistration()
  {
    // This builds a new description from the current state, and its search uses it as the query;
    // any search exception counts as not registered.
    AgentDescription query = getAgentDescription();
    try {

      AgentDescription[] searchList = _ads.search(query, 1);
      
      return (searchList.length != 0);
      
    } catch (Exception err) {
      err.printStackTrace();
    }
    return false;
  }
  
  
  ///////////////////////////////////////
  ///
  /// Print methods
  /// Temporary & temporal.
  ///
  ///////////////////////////////////////
	
   protected void printTransportMessage( TransportMessage tmsg )
   {
      System.out.println("\n   *****   Incoming transport message:\n" +
                         tmsg );
   }


  /**
   * _logger must be set, so these methods work only after initialize.
   */
  protected void logMessage(String msg, int logLevel) {
    if(_logger.isEnabledFor(logLevel)) _logger.logMessage(msg, logLevel);
  }
  
  protected void logMessage(String msg, Throwable t, int logLevel) {
    if(_logger.isEnabledFor(logLevel)) _logger.logMessage(msg, t, logLevel);
  }
  
}
