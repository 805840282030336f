package kaos.core.csi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.registration.ModificationType;
import kaos.core.csi.registration.ModificationTypeImpl;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.ModificationException;
import kaos.core.service.util.MethodCallRequestHandler;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;
import ri.acr.AclMessage;

/**
 * <p>
 * Title: KAoS Actor
 * Description: 
 * 
 * Base implementation class for all KAoS Actors.
 * Note: This class has an infinite wait loop in the main!!   This is to 
 * keep the Actors alive after they have been instantiated.  Make sure to 
 * call the interrupt() method on the Actor thread to terminate it or you
 * may be in for an eternal wait of thread termination...
 */
public class KAoSActorImpl extends MethodCallRequestHandler implements KAoSActor
{
  
  /**
   * ****************** Enclosed member variables ******************
   */

  private static final String PROPERTY_UPDATE_KEY = "PROPERTY_UPDATE_KEY";

  // The Actor's representation as a KAoSAgentDescription
  protected KAoSAgentDescription _actorDesc;
  
  protected Registration _registration;
  
  protected TransportSupport _transportSupport;
  
  protected boolean _autoCommit = true;

  protected boolean _registered = false;

  // Name of the preferred transport, set during initialization
  protected String _preferredTransportName = null;

  // Contains the list of registered transports 
  protected Map<String, Transport> _transports;

  // List of Property to update in the DS 
  protected List<Property> _propertiesToModify = null;

  //sync objects for properties update
  private Map<String, String> _updateLock = new Hashtable<String, String> (1);

  protected Logger _logger = Logger.getLogger(this);

  protected Locator _lctr;

  /**
   * ****************** Construction Section ******************
   */

  public KAoSActorImpl(String guid, String localName, List<String> domainNames,
      Transport transport) throws Exception
  {
    initialize(guid, localName, domainNames, transport);
  }
  
  public KAoSActorImpl(String localName, List<String> domainNames) 
  	throws Exception
  {
    Transport transport = new TransportImpl();
    transport.setName("tcp");
    initialize(localName, localName, domainNames, transport);
  }

  public KAoSActorImpl(String[] args) throws Exception
  {
    String agentName = null;
    String transportName = null;
    String guid = null;
    List domainNames = null;

    // Options are read in pairs, and each value consumed moves i past itself. -name or -transport
    // with no value throws, while -guid or -domains with no value is ignored.
    if (args.length > 0)
    {
      for (int i = 0; i < args.length; i++)
      {
        if (args[i].equalsIgnoreCase("-name"))
        {
          if (i + 1 >= args.length)
          {
            System.out.println("\n\t**** Must specify Agent Name with -name");
            throw new Exception();
          }
          else
          {
            agentName = args[i + 1];
            i += 1;
          }
        }

        // After -name has been handled, args[i] already holds the value, and that value is tested
        // here against the other options.
        if (args[i].equalsIgnoreCase("-guid"))
        {
          if (i + 1 < args.length)
          {
            guid = args[i + 1];
            i += 1;
          }
        }
        else
        if (args[i].equalsIgnoreCase("-transport"))
        {
          if (i + 1 >= args.length)
          {
            System.out
                .println("\n\t**** Must specify Agent transport with -transport");
            throw new Exception();
          }
          else
          {
            transportName = args[i + 1];
            i += 1;
          }
        }
        else
        // process any domain names passed on the command line
        if (args[i].equalsIgnoreCase("-domains"))
        {
          if (i + 1 < args.length)
          {
            String dmNames = args[i + 1];
            domainNames = new Vector();
            StringTokenizer st = new StringTokenizer(dmNames, ",");
            while (st.hasMoreTokens())
            {
              domainNames.add(st.nextToken());
            }
          }
        }
      }
    }
    // the user did not pass in the domains so get them from the properties
    if (domainNames == null)
    {
      domainNames = new ArrayList();
      String dmNames = System.getProperty("kaos.core.domainNames");
      if (dmNames != null)
      {
        StringTokenizer st = new StringTokenizer(dmNames, ",");
        while (st.hasMoreTokens())
        {
          domainNames.add(st.nextToken());
        }
      }
    }

    // An empty domain list, from the option or from the property, falls back to TestDomain.
    if (domainNames.isEmpty())
    {
      domainNames.add("TestDomain");
      System.out.println(
          " <>    Warning: No Domain Names specified, using default: "
          + domainNames);
    }

    Transport transport = new TransportImpl();
    // A null name here makes initialize() use "TCP" as the preferred transport.
    transport.setName(transportName);
      
    initialize(guid, agentName, domainNames, transport);
  }

  private void initialize(String guid, String localName, List<String> domainNames,
      Transport transport) 
  	throws Exception
  {	  
	_transportSupport = CSIFactory.getTransportSupport();

    // A null transport leaves _preferredTransportName null, and the getServiceRoot call below then
    // throws a NullPointerException.
    if (transport != null)
    {
      String tr = transport.getName();
      if (tr != null)
        if (!_transportSupport.isTransportSupported(tr))
          throw new Exception("Reguested transport: " + tr +
              " is not supported! \n  Supported transports: " +
              _transportSupport.getSupportedTransportsNames());
        else
          _preferredTransportName = tr;
      else
        _preferredTransportName = "TCP";
    }

    System.out.println("\n     <>  Agent name:                 " + localName);
    System.out.println("\n     <>  Requested transport:        " + _preferredTransportName);
    System.out.println("\n     <>  Requested domains:          " + domainNames + "\n");

    KAoSServiceRoot serviceRoot = _transportSupport.getServiceRoot(_preferredTransportName);
    // If we cannot obtain an interface to the KAoSServiceRoot then
    // throw an exception.
    if (serviceRoot == null)
      throw new TransportFailure(
          "   *** Unable to obtain KAoSServiceRoot! Cannot send messages out!");
    
    /*
     * Check if specific directory transport exists (if so - use it instead 
     * of the same transport as for the Agent)
     */
    String directoryTransport = System.getProperty("directory.transport");
    // The directory.transport system property can make the Directory use a different transport
    // from the one used for messages.
    if(directoryTransport != null)
    {
      CSIFactory.setCurrentTransport(directoryTransport);
      _registration = CSIFactory.getRegistration();
    }
    else
    {
      CSIFactory.setCurrentTransport(_preferredTransportName);
      _registration = CSIFactory.getRegistration();
    }

    // Register the Actor with each provided domain.
    for (Iterator<String> i = domainNames.iterator(); i.hasNext(); )
    {
      String domainName = i.next();
      System.out.println("\n     <>  Will register domain: " + domainName + "\n");
      try
      {
        _registration.registerDomain(domainName);
      }
      catch (DirectoryFailure ex)
      {
        System.out.println("\n   Due to Directory Failure unable to register domain: " + 
        		domainName);
        ex.printStackTrace();
        throw ex;
      }
      catch (AlreadyRegisteredException e)
      {
        System.out.println(
            "    The following domain has already been registered: " + 
            domainName);
      }
    }

    // now create the KAoSAgentDescription for the Actor
    _actorDesc =_registration.createKAoSAgentDescription( 
    		guid,
      	localName,
      	domainNames,
      	_preferredTransportName,
      	null);

    // Get the preferred message transport service
    MessageTransportService mts = 
    	serviceRoot.getPreferredMessageTransportService();
    
    JasBeanImpl props = new JasBeanImpl();
    props.set("locatorName", localName);
    props.set("isLocal", "true");
    props.set(KAoSConstants.NAME, localName);
    
    // Calling initialize() with the transport service allows messages to be received
    initialize(mts, props);
    _transportSupport.bindMsgListenerToTransport(this, localName, _actorDesc);

    // Now ready to send and receive messages
    // But still need to register with the Directory (but not until the subclass has
    // a chance to add Properties and Capabilities...)

    // Add the new transport to the agent's transport list
    _transports = new Hashtable<String, Transport>();
    // The map is created only at the end, so it holds only the transport given at construction.
    _transports.put(_preferredTransportName, transport);
  }
  
  /**
   * ****************** BEGIN BEAN PROPERTY GETTER/SETTERS ******************
   */

  /**
   * @see KAoSActor#getConceptMappingName()
   */
  public String getConceptMappingName()
  {
    return _actorDesc.getConceptMappingName();
  }

  public void setConceptMappingName(String value)
  {
    _actorDesc.setConceptMappingName(value);
  }
  
  /**
   * @see KAoSActor#getDomainNames()
   */
  public List getDomainNames()
  {
    return _actorDesc.getDomainNames();
  }

  /**
   * @see KAoSActor#getGUID()
   */
  public String getGUID()
  {
    return _actorDesc.getEntityNameAsString();
  }

  public void setGUID(String value)
  {
    _actorDesc.setEntityNameAsString(value);
  }

  /**
   * @see KAoSActor#getName()
   */
  public String getName()
  {
    return _actorDesc.getAgentNickname();
  }

  public void setName(String value)
  {
    _actorDesc.setAgentNickname(value);
  }

  /**
   * @see KAoSActor#addOntologicalType(String key, String value)
   */
  public void addOntologicalType(String key, String value)
  {
    // Before registration, changes go straight into the local description, which is sent later by
    // registerWithKAoS. After registration they are queued as a Directory property modification.
    if ( !_registered)
    {
      _actorDesc.addOntologicalTypeToEntity( key, value );
    }
    else
    {
      Hashtable toBeAdded = new Hashtable( 1 );
      toBeAdded.put(key, value);
      
      ModificationTypeImpl modType = new ModificationTypeImpl();
      modType.setModificationType( ModificationType.ADD_ELEMENT_TO_TABLE );
      PropertyImpl prop =
        new PropertyImpl(
        	"kaos.core.service.directory.entity-ontological-types",
            "",
            modType,
            0,
            toBeAdded);
      
      try
        {
          updatePropertyValue( prop );
        }
      catch (ModificationException ex)
        {
          ex.printStackTrace();
        }
    }
  }

  /**
   * Remove Ontological Type by specifying the key in the  current Map of
   * ontological types to be removed.
   * @param key the key for a value which is already part of the current
   * Map of Ontological types. This key is the key by which the value is accessed.
   * @return true if an Ontological type with the given key existed in the
   * current Map and its removal succeeded.  False otherwise. 
   * @see KAoSActor#removeOntologicalType(String key)
   */
  public boolean removeOntologicalType(String key)
  {
    //first check to make sure the key is within the Map
    if ( !_actorDesc.containsKey(key) )
    {
      // Removal succeeds only for keys already in the local description.
      return false;
    }
    
    if ( !_registered)
    {
      _actorDesc.removeOntologicalTypeFromEntity( key );
      return true;
    }
    else
    {
      ModificationTypeImpl modType = new ModificationTypeImpl();
      modType.setModificationType( ModificationType.DELETE_ELEMENT_FROM_TABLE );
      PropertyImpl prop =
        new PropertyImpl(
        		"kaos.core.service.directory.entity-ontological-types",
            "",
            modType,
            0,
            key);
      
      try
      {
        updatePropertyValue( prop );
        // true is returned once the property is queued. A commit that fails before the exception
        // is thrown also returns true here, because the exception is caught and printed.
        return true;
      }
      catch (ModificationException ex)
      {
        ex.printStackTrace();
      }
    }
    // the update in the directory has failed
    return false;
  }

  /**
   * Add an ontological type to the the default "Entity Type"  List.
   * @see KAoSActor#addOntologicalType(String type)
   */
  public void addOntologicalType(String type)
  {
    if ( !_registered)
    {
      _actorDesc.setEntityOntologicalType( type );
    }
    else
    {
      ModificationTypeImpl modType = new ModificationTypeImpl();
      modType.setModificationType( ModificationType.REPLACE );
      PropertyImpl prop =
        new PropertyImpl(
        		"kaos.core.service.directory.entity-ontological-types",
            "",
            modType,
            0,
            type );
      
      try
        {
          updatePropertyValue( prop );
        }
      catch (ModificationException ex)
        {
          ex.printStackTrace();
        }
    }
  }
  /**
   * This method allows multiple properties to be  set by passing in a Map as the
   * <code>ontologicalTypeProps</code> parameter.
   * @param ontologicalTypeProps the Map of properties to be added
   */
  public void setOntologicalTypes( Map ontologicalTypeProps )
  {
    if ( !_registered)
    {
      _actorDesc.setEntityOntologicalTypes( ontologicalTypeProps );
    }
    else
    {
      ModificationTypeImpl modType = new ModificationTypeImpl();
      modType.setModificationType( ModificationType.REPLACE );
      PropertyImpl prop =
        new PropertyImpl(
        		"kaos.core.service.directory.entity-ontological-types",
            "",
            modType,
            0,
            (Serializable) ontologicalTypeProps);
      
      try
        {
          updatePropertyValue( prop );
        }
      catch (ModificationException ex)
        {
          ex.printStackTrace();
        }
    }
  }

  /**
   * @see KAoSActor#getEntityOntologicalTypes()
   */
  public Map<String,String> getEntityOntologicalTypes()
  {
    return _actorDesc.getEntityOntologicalTypes();
  }

  /**
   * @see KAoSActor#getEntityOntologicalTypeNames()
   */
  public Set<String> getEntityOntologicalTypeNames()
  {
    return _actorDesc.getEntityOntologicalTypeNames();
  }

  /**
   * @see KAoSActor#isGuarded()
   */
  public boolean isGuarded()
  {
    return ( _actorDesc.getGuardIDs().size() > 0 );
  }

  /**
   * @see Actor#isRegistered()
   */
  public boolean isRegistered()
  {
    return _registered;  
  }

  /**
   * @see Actor#setRegistered(boolean)
   */
  public void setRegistered(boolean registered)
  {
    _registered = registered;
    logMessage(".setRegistered: " + _actorDesc.getEntityNameAsString() + 
        " registration status has been set to: " + registered + ".",
        4);
  }

  ///////////////////////////////////////////
  //////////// STANDARD PROPERTIES //////////
  ///////////////////////////////////////////
  
  // AgentCapabilities 
  
  /**
   * @see KAoSActor#addCapability(AgentCapability capability) 
   * @throws ModificationException 
   */
  public void addCapability(AgentCapability agentCapability) 
  	throws ModificationException
  {
    if ( !_registered )
    {
      _actorDesc.addCapability( agentCapability );
    }
    else
    {
      ModificationTypeImpl modType = new ModificationTypeImpl();
      modType.setModificationType( ModificationType.ADD_ELEMENT_TO_LIST );
      updatePropertyValue(
          new PropertyImpl(
        		  "kaos.core.service.directory.Agent-Capabilities",
              "",
              modType,
              0,
              agentCapability ));
    }
  }

  /**
   * @see KAoSActor#removeCapability(AgentCapability capability)
   * @throws ModificationException 
   */
  public boolean removeCapability(AgentCapability agentCapability) 
  	throws ModificationException
  {
    // first check to make sure the capability is in fact being used
    if ( !_actorDesc.containsKey( agentCapability.getName() ) )
      return false;
    
    if ( !_registered )
    {
      _actorDesc.removeCapability( agentCapability );
    }
    else
    {
      ModificationTypeImpl modType = new ModificationTypeImpl();
      modType.setModificationType( ModificationType.DELETE_ELEMENT_FROM_LIST );
      updatePropertyValue(
          new PropertyImpl(
        		  "kaos.core.service.directory.Agent-Capabilities",
              "",
              modType,
              0,
              agentCapability ));
    }
    return true;
  }

  /**
   * @see KAoSActor#setCapabilities(List capabilities)
   * @throws ModificationException 
   */
  public void setCapabilities( List capabilities )
  	throws ModificationException
  {
    if ( !_registered )
    {
      _actorDesc.setCapabilities( capabilities );
    }
    else
    {
      // A non-Serializable list is rejected only after registration, because it must then be sent
      // to the Directory.
      if ( !(capabilities instanceof Serializable) )
        throw new ModificationException(
                "Capabilities not Serializable, unable to update in the DS! " +
                 "They are: " + capabilities.getClass().getName() );
      
      Serializable list = (Serializable) capabilities;
      
      ModificationTypeImpl modType = new ModificationTypeImpl();
      modType.setModificationType( ModificationType.REPLACE );
      updatePropertyValue(
          new PropertyImpl(
        		  "kaos.core.service.directory.Agent-Capabilities",
              "",
              modType,
              0,
              list ));
    }      
  }

  /**
   * @see KAoSActor#getCapabilities()
   */
  public List getCapabilities()
  {
    return _actorDesc.getCapabilities() ;
  }

  // Arbitrary property import / export methods
  
  /**
   * @see Actor#setProperties(Hashtable properties)
   */
  public void setProperties( Hashtable properties )
  {
    for (Enumeration e = properties.keys(); e.hasMoreElements();)
    {
      String key = (String) e.nextElement();
      Object value = properties.get(key);
      // A Property value is stored by its inner value, not as the wrapper.
      if (value instanceof Property)
      {
        Property p = (Property)value;
        _actorDesc.set( key, p.getValue() );
      }
      else
      _actorDesc.set( key, value );
    }
  }

  /**
   * @see Actor#getProperties()
   */
  public Hashtable getProperties()
  {
    Hashtable props = new Hashtable();
    
    for ( Enumeration e = _actorDesc.keys(); e.hasMoreElements(); )
    {
      String propName = ( String ) e.nextElement();
      Object value = _actorDesc.get( propName );
      // only serializable values are exported as properties
      if ( ( value instanceof Serializable ) )
      {
        Property prop = new PropertyImpl();
        prop.setName( propName );
        prop.setValue( (Serializable) value);
        props.put( propName, prop );
      }
    }
    
    return props;
  }

  public boolean isAutoPropertyValueCommit()
  {
    return _autoCommit;
  }

  public void setAutoPropertyValueCommit(boolean autoCommit)
  {
    _autoCommit = autoCommit;
  }

  // Property methods
  
  /**
   * Tries to find the property, based only on the name. Property.getValue()
   * would be called for the obtained property.
   * @param propName the name of the property to be added
   * @return the Property matching the passed property name, or null if nothing found
   * 
   * @see Actor#getProperty(String propName)
   */
  public Property getProperty( String propName )
  {
    Object value = _actorDesc.get( propName );
    if ( ( value instanceof Serializable ) )
    {
      Property prop = new PropertyImpl();
      prop.setName( propName );
      prop.setValue( (Serializable) value);
      return prop;
    }
    else
      return null;
  }

  /**
   * @see Actor#addProperty(Property property)
   */
  public void addProperty( Property property )
  {
    try
    {
      processPropertyUpdate(ModificationType.ADD, 
          property,
          property.getValue() );
    }
    catch (ModificationException ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * @see Actor#addProperty(Property property, Object value)
   */
  public void addProperty( Property property, Object value )
  {
    try
      {
        processPropertyUpdate(ModificationType.ADD, property, value );
      }
    catch (ModificationException ex)
      {
        ex.printStackTrace();
      }
  }
  
  /**
   * Add a value to the property specified.  This method is only supported when
   * the property is a Collection type such as List, Map, etc.
   * @see Actor#addPropertyValue(Property prop, Object value)
   */
  public void addPropertyValue( Property prop, Object value )
  throws ModificationException
  {
    processPropertyUpdate( ModificationType.ADD_ELEMENT_TO_LIST, prop, value );
  }

  /**
   * @see Actor#removeProperty(Property property)
   */
  public void removeProperty( Property property )
  {
    try
      {
        processPropertyUpdate(ModificationType.DELETE, property, 
            null );
      }
    catch (ModificationException ex)
      {
        ex.printStackTrace();
      }
  }
  
  /**
   * Remove a value from the property specified.  This method is only
   * supported when the property is a Collection type such as List, Map, etc.
   * 
   * @see Actor#removePropertyValue(Property prop, Object value)
   */
  public void removePropertyValue(Property prop, Object value)
  throws ModificationException
  {
      processPropertyUpdate( ModificationType.DELETE_ELEMENT_FROM_LIST, prop, value );
  }
  
  /**
   * @see Actor#setPropertyValue(Property prop, Object value)
   */
  public void setPropertyValue(Property prop, Object value)
  throws ModificationException
  {
    processPropertyUpdate( ModificationType.REPLACE, prop, value );
  }
  
  /**
   * This methods send the current list of property values to the KAoS
   * Directory Service.  This allows any changes to be commited to the Directory
   * so that all Actors wanting to look up information on this Actor will have
   * the most current data available.
   * @throws ModificationException in case of the problems with sending 
   * modifications (e.g. the ones not accepted by Directory)  
   */
  public void commitPropertyValues()
    throws ModificationException
  {
    if ( _propertiesToModify == null )
      return;
    if ( _propertiesToModify.isEmpty() )
      return;
    
    // The lock is only held while marking the update as in progress, so the
    // Directory call itself happens outside the synchronized block.
  
    ModificationException pendingException = null;
    
    // PROPERTY_UPDATE_KEY in _updateLock marks a commit in progress, and a second committer waits
    // here until the first removes it and calls notifyAll.
    synchronized( _updateLock )
    {
      while( _updateLock.containsKey( PROPERTY_UPDATE_KEY ) )
      {
        try
          {
            _updateLock.wait();
          }
        catch (InterruptedException ex)
          {
            logMessage(
                    ".commitPropertyValues: " +
                    "while waiting to update properties, " +
                    "waiting thread has been interrupted!! ", ex, 2);
            // An interrupted waiter returns without committing, and the queued properties stay for
            // a later commit.
            return;
          }
      }
      
      // The queue is checked again after waiting, because the commit that held the key has already
      // sent and replaced the list.
      if (_propertiesToModify == null || _propertiesToModify.isEmpty())
        return;
      else
          _updateLock.put( PROPERTY_UPDATE_KEY, PROPERTY_UPDATE_KEY );
    }
    
    /*
     * Send the list of properties to the registration manager object
     * for further processing.  Notice that a list is being sent!
     */
    try
      {
    	  // The whole queued list goes to the Directory in one call, and the local description
    	  // changes only if that call succeeds.
    	  _registration.modifyEntityProperties(
                      _actorDesc.getEntityNameAsString(),
          _propertiesToModify );
        
        // and update the local KAoSAgentDescription
        updateLocalActorDescription( _propertiesToModify );
      }
    catch (Exception ex)
      {
        ex.printStackTrace();
        // in case of exception, check if this is an Modification exception
        if (ex instanceof ModificationException)
        {
          ModificationException mEx = (ModificationException) ex;
          // if yes, then process the failed mods first:
          // get the failed mods from exception
          List failedMods = mEx.getFailedMods();
          // if we have failed mods
          if ( failedMods != null && !failedMods.isEmpty() )
          {
            // iterate thru them
            Iterator itr = failedMods.iterator();
            while (itr.hasNext())
            {
              Property prop = ( Property ) itr.next();
              ModificationType modType = prop.getModificationType();
              
              logMessage("\n Modification succeded: " + modType.isSuccess() +
                      "\n      Failure description: " + 
                      modType.getModificationFailureDescription(), 4);
            }
            // and update with the correct mods
            // notice that we may add a property even if we have an exception 
            // (when there was no such a property before)
            updateLocalActorDescription( getValidPropertyMods( failedMods ) );
          }
          // The exception is kept and rethrown after the lock is released, so waiting threads are
          // never left blocked by a failed commit.
          pendingException = mEx;
        }
        
        // inform user of problems of having not updated the properties
        if (ex instanceof DirectoryFailure)
          {
            logMessage(
                    "\n\n   Due to Directory Failure the following " +
                    "properties have not been updated: " +
                    _propertiesToModify, 2);
            pendingException = new ModificationException(
                    "\n\n   Due to Directory Failure the included " +
                    "properties have not been updated!!!");
            // put the mods that have failed in the exception
            pendingException.setFailedMods( copyProps( _propertiesToModify ) );
          }
        if (ex instanceof NotRegisteredException)
          {
            logMessage(
                    "\n\n   Actor: " + _actorDesc.getEntityNameAsString() +
                    " has not been registered in the DS. " +
                    "The following properties have not been updated: " +
                    _propertiesToModify, 2);
            pendingException = 
            	new ModificationException(
                    "\n\n   Actor: " + _actorDesc.getEntityNameAsString() +
                    " has not been registered in the DS. " +
                    "The included properties have not been updated!!!");
            // put the mods that have failed in the exception
            pendingException.setFailedMods( copyProps( _propertiesToModify ) );
          }
      }
    
    // reintialize the property holder
    _propertiesToModify = new ArrayList();
    
    
    synchronized( _updateLock )
    {
      // Removing the key and calling notifyAll lets threads waiting in commitPropertyValues or
      // updatePropertyValue continue.
      _updateLock.remove( PROPERTY_UPDATE_KEY );
      _updateLock.notifyAll();
    }
    
    if ( pendingException != null )
      throw pendingException;
  }

  /**
   * Retrieve the value of the given property from the local description.
   * If the property does not exist null is returned.
   * @param prop the property whose value is requested
   * @return the property value (or null)
   */
  public Object getPropertyValue( Property prop )
  {
    return _actorDesc.get( prop.getName() );
  }
   
////////////////////////////////////
//////////// MESSAGE I/O ///////////
////////////////////////////////////
  
  /**
   * @see KAoSActor#sendMessage(String msg, String
   *      targetName)
   */
  public void sendMessage(String msg, String targetName) throws Exception
  {
      KAoSAgentDescription targetDesc =
      	CSIFactory.getQueryRegistration().getActor( targetName );

    if (targetDesc == null)
    {
      System.err.println("Could not find agent: " + targetName);
      return;
    }

    _transportSupport.sendMessageTo(_actorDesc, targetDesc, msg);
    System.out.println(_actorDesc.getAgentNickname() + " sent message to " +
        targetName + ": " + msg);
  }

  /**
   * @see KAoSActor#sendMessage(Serializable msg, Actor target)
   */
  public void sendMessage(Serializable msg, KAoSActor target)
      throws NotLocatableException, TransportFailure
  {
    KAoSAgentDescription targetDesc = null;
    // A target description is available only for KAoSActorImpl instances, so other KAoSActor
    // implementations always raise NotLocatableException.
    if (target instanceof KAoSActorImpl)
    {
      targetDesc = 
      	((KAoSActorImpl) target).getAgentDescription();
    }
    if (targetDesc == null)
      throw new NotLocatableException(
          "\n   *** Unable to obtain Locator for the following receiver: " +
          target.getName() + " Message: " + msg +
          "\n cannot be sent!");
    
    //Probably should have this transport message
    //creation and sending code down in the KAoSServiceRoot when the agent
    //name is specified for the sender and receiver when not specified

    _transportSupport.sendMessageTo(
        _actorDesc.getLocators()[0],
        targetDesc.getLocators()[0],
        _actorDesc.getAgentNickname(), targetDesc.getAgentNickname(),
        null,
        msg,
        _preferredTransportName );
  }

  /**
   * Get all Transports for the current Actor.
   * @return a List representing all current Transports.  If there are no
   * Transports available this method will return an empty list.
   * @see Actor#getTransports()
   */
  public List<Transport> getTransports()
  {
    List list = new ArrayList();
    
    for (Transport v : _transports.values() ) 
    {
      list.add(v);
    }

    return list;
  }

  /**
   * Add a new Transport to the current Actor.
   * @param Transport a Transport object to add to this
   * Actor's list of Transports
   * @see Actor#addTransport(Transport val)
   * @throws NoSuchTransportException 
   */
  public void addTransport(Transport transport) throws NoSuchTransportException
  {
    if(!_transportSupport.isTransportSupported(transport.getName()))
      throw new NoSuchTransportException();
    
   // The first transport with a given name is kept, and later duplicates are ignored.
   if( _transports.containsKey(transport.getName()) )
   {
	   logMessage(".addTransport: Specified transport: " + transport.getName() +
               " already exists.  Ignoring request." , 4);
     return;
   }
   
   _transports.put( transport.getName(), transport );   
  }

  /**
   * Remove specified Transport to the current Actor.
   * @param Transport a Transport object to remove from this
   * Actor's list of Transports.
   * @see Actor#removeTransport(Transport val)
   */
  public void removeTransport(Transport transport)
  {
    _transports.remove(transport.getName());
  }
  
  /**
   * Obtain a transport with a given name
   */
  public Transport getTransport(String transportName)
  {
    return _transports.get( transportName );
  }
  
  /**
   * The default for a communication between KAoSActors.
   * This method extracts the content from the wrapped TransportMessage and
   * logs the received message.  The method can be overridden and
   * specialized in subclasses to do more with the arriving message.
   * 
   * @see MethodCallRequestHandler#receiveMessage(TransportMessage 
   * transportMsg)
   */
  public void receiveMessage( TransportMessage transportMsg )
  {
    printTransportMessage(transportMsg);
    
    Object theContent = MsgUtils.unwrapObjectContent(transportMsg);
    
    if (theContent == null)
    {
      logMessage(
      		".receiveMessage: " +
              "\n receiveMessage: could not retrieve the content from: " + 
              transportMsg,
              4);
    }
    else
    {
      AclMessage aclMsg = MsgUtils.getAclMessage(transportMsg);
      String senderName = null;
      // A message with no ACL envelope is logged with the sender UNKNOWN.
      if ( aclMsg == null )
      	senderName = "UNKNOWN"; 
      else
      	senderName = aclMsg.getSender().getName();
        
      logMessage(".receiveMessage: received content: " +
              theContent + " from: " + senderName, 4);
    }
  }
  
  
  /**
   * See if the given Object is equal to the current Actor
   * @param obj
   * @return true if obj is equal to this Actor, false otherwise
   */
  public boolean equals(Object obj) 
  {
     if ( obj == this )
         return true;
     if ( ! (obj instanceof KAoSActor))
         return false;
     // Equality is by hash code only, so two actors whose GUIDs share a hash code compare as
     // equal.
     return this.hashCode() == ((KAoSActor)obj).hashCode();
  }
   

  /**
   * The hashCode of an Actor will be the hash code of its GUID if this is
   * not null.  Otherwise the inherited hash code is used.
   * @see KAoSActor#hashCode()
   */
  public int hashCode() 
  {
    // getGUID() is read twice, so a value set in between can cause a NullPointerException.
    return getGUID() == null ? super.hashCode() : getGUID().hashCode();
  }

  /**
   * Used for bootstrapping the Actor.
   * @return the Actor's KAoSAgentDescription
   */
  public KAoSAgentDescription getAgentDescription()
  {
    return _actorDesc;
  }

  /**
   * ****************** USER METHODS ******************
   */
  
  /**
   * KAoSActors must invoke this method when they are ready to be registered in the
   * KAoS Directory.  The Actors must call the registerWithKAoS()
   * method on themselves in order to process property 
   * changes in the consturctor before being advertised.  To
   * simplify this process always call regsterWithKAoS() method in the <b>last</b>
   * line in the most derived class' construct method.
   * @throws Exception 
   * @see KAoSActor#registerWithKAoS()
   */
  public void registerWithKAoS() 
  	throws Exception 
  {
    // Registration is a single step, so properties must be set before this call to be sent with
    // it.
    _registration.registerEntity( _actorDesc, true, true );

    setRegistered( true );
  }
  
  /**
   * KAoSActors must invoke this method when they are ready to be registered in the
   * KAoS Directory.  The Actors must call the registerWithKAoS()
   * method on themselves in order to process property 
   * changes in the consturctor before being advertised.  To
   * simplify this process always call regsterWithKAoS() method in the <b>last</b>
   * line in the most derived class' construct method.
   * This sends a List of Properties to updae as apart of the registration process.
   * @param props Must be a List of type Property.  This is so that we can 
   * transmit the information across the network if neccessary.
   * @throws Exception 
   * @see KAoSActor#registerWithKAoS()
   */
  public void registerWithKAoS( List<Property> props ) 
  throws Exception 
  {
      _registration.registerEntityWithProperties( 
              _actorDesc, props, true, true ); 
    setRegistered( true );
  }
  
  /**
   * Remove the Actor's KAoSAgentDescription from the KAoS Directory Service.
   * @see Actor#deregisterFromKAoS()
   */
  public void deregisterFromKAoS() 
  throws Exception
  {
	  // Failures are only printed, so callers never see an exception even though the method
	  // declares one.
	  try 
	  {
		  _registration.deregisterEntity( _actorDesc );
	  }
	  catch (Exception ex) 
	  {
		  ex.printStackTrace();
	  }
  }

  /**
   * ****************** INTERNAL METHODS ******************
   */

  /**
   * This method logs the contents of the incoming TransportMessage.
   * This can be used i.e. in debugging.
   * @param msg the incoming TransportMessage
   */
  protected void printTransportMessage( TransportMessage msg )
  {
    logMessage("\n   *****   Incoming transport message:\n" + msg, 
            5);
  }

  protected void logMessage(String logMsg, int type)
  {
    if (_logger.isEnabledFor(type))
    {
      _logger.logMessage(logMsg, type);
    }
  }

  protected void logMessage(String logMsg, Exception exception, int type)
  {
    if (_logger.isEnabledFor(type))
      _logger.logMessage(logMsg, exception, type);
  }

  protected void setMyDescription(KAoSAgentDescription desc)
  {
    // A null description is ignored, so _actorDesc is never cleared through this method.
    if (desc != null)
      _actorDesc = desc;
  }

  /////////////////////////////////////////////////////////////////
  //////////////////// PRIVATE METHODS ////////////////////////////
  /////////////////////////////////////////////////////////////////

  /**
   * This method creates a property modification class and sets the type of 
   * modification. Depending on the property scope the modification is then
   * applied to the local description or queued for the Directory.
   * @param type the modification type
   * @param property the property to modify
   * @param value the value to be used in the modification
   * 
   * @see ModificationType
   */
  private void processPropertyUpdate(
      String type,
      Property property,
      Object value)
      throws ModificationException
  {
    ModificationTypeImpl modType = new ModificationTypeImpl();
    modType.setModificationType( type );
    
    property.setModificationType( modType);
    
    // A null value is accepted only for a removal, which is what removeProperty passes; any other
    // value that is not Serializable ends here with a ModificationException.
    if ( !(value instanceof Serializable) && !(value == null && ModificationType.DELETE.equals( type )) )
    	throw new ModificationException(
    			"Property value not instance of Serializable: " + value +
    			" The following property cannot be modified: \n" + property);
    
    property.setValue( (Serializable)value );

    // Scope 1 changes only the local description, scope 0 is queued for the Directory, and any
    // other scope is rejected.
    switch (property.getScope())
    {
      case 1 :
        // this is a local only property so add the
        // value to the local Agent description
        ArrayList props = new ArrayList( 1 );
        props.add( property );
        _actorDesc.modifyProperties( props );
        break;
  
      case 0 :
        // this is a property that is published to the world through the Directory so add
        // it there
        updatePropertyValue( property );
        break;
      default :
        throw new ModificationException(
                "Unrecognized scope for property modification: " + 
                property.getScope() + 
                " The following property cannot be modified: \n" + property );
    }
  }
  
  /**
   * Queue the property for the Directory and commit it when auto commit is on.
   * @param property the property to be updated
   */
  private void updatePropertyValue( Property property)
  throws ModificationException
  {
    synchronized( _updateLock )
    {
    if ( _propertiesToModify == null )
        _propertiesToModify = new ArrayList();

      // The flag is checked and waited on while holding the lock, so a commit in progress
      // finishes before the property is queued.
      while ( _updateLock.containsKey( PROPERTY_UPDATE_KEY ) )
      {
        try
          {
              _updateLock.wait();
          }
        catch (InterruptedException ex)
          {
            logMessage(".updatePropertyValue: " +
                    "while waiting to update a property, " +
                    "waiting thread has been inturrupted!!  " +
                    "Property: " + property + "\n    cannot be updated!", ex,
                    2);
            return;
          }
      }
      // The property is queued even when auto commit is off, so several updates can be sent later
      // as one list by commitPropertyValues().
      _propertiesToModify.add( property );
    }
      
      if( !isAutoPropertyValueCommit())
        return;
      
      // A commit that starts here can block on _updateLock until any commit already in progress on
      // another thread releases PROPERTY_UPDATE_KEY.
      commitPropertyValues();
  }
  
  /**
   * Put the updated property in the local version of the AD
   * @param newProps the list of properties to be modified
   */
  private void updateLocalActorDescription( List newProps )
  {
    try
      {
        _actorDesc.modifyProperties( newProps );
      }
    catch (ModificationException ex)
      {
        ex.printStackTrace();
      }
  }
  
  /**
   * Find the mods that did not fail, i.e. the original mods whose sequence id
   * is not on the failed mods list.
   * @param failedMods the mods that have failed
   * @return the succesfull mods
   */
  private List getValidPropertyMods( List failedMods )
  {
    // create the return list
    List validMods = new ArrayList();
    // iterate thru the original mods
    Iterator itr = _propertiesToModify.iterator();
    while (itr.hasNext())
    {
      Property prop = ( Property ) itr.next();
      // mark if the mod is present on the failed list 
      boolean found = false;
      // check if it is on the list of failed mods
      Iterator itr1 = failedMods.iterator();
      while (itr1.hasNext())
      {
        Property prop1 = ( Property ) itr1.next();
        // if found, store the result and get out of this loop
        if ( prop1.getSequenceId().equals( prop.getSequenceId() ) )
        {
          found = true;
          break;
        }
      }
      // if not on the failed list, put it on the valid list
      if ( !found )
      {
        validMods.add(prop);
      }
    }
    // return the valid mods
    return validMods;
  }
  
  /**
   * Create a copy of the given list of properties. The function will first 
   * create the list of appropriate size and then copy the elements.
   * @param toCopy the list to be copied. The content has to be of properties.
   */
  private List copyProps( List toCopy )
  {
    // create new list of the size of the toCopy list,
    // this is to minimize the time required to allocate more memory 
    List copiedProps = new ArrayList( toCopy.size() );
      Iterator itr = toCopy.iterator();
      while (itr.hasNext())
      {
        Property p = (Property) itr.next();
        copiedProps.add(p);
      }
    return copiedProps;
  }

  /**
   * Methods instantiates an Actor from the command line options
   * -name, -guid, -transport and -domains (comma separated).
   */
  public static void main(String[] args) throws Exception
  {
    new KAoSActorImpl(args).registerWithKAoS();
    
    // wait forever to keep the Actor alive.
    synchronized ( Thread.currentThread() )
    {
      // The thread waits on its own monitor, which is never notified here, so only an interrupt
      // ends it.
      Thread.currentThread().wait();
    }
  }
}
