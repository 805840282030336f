/*
 * Carries out transport operations without any policy check. For each call it gets a
 * KAoSServiceRoot for the named transport from KAoSGuardBootstrapper and uses that root's
 * preferred MessageTransportService. Locators, bare receivers and listener-backed receivers are
 * made from that service. Every send converges on the seven-argument sendMessageTo: the reply and
 * description forms call the six-argument form, which reads the transport name from the receiver's
 * KAoSLocator and calls the seven-argument form, which checks the locators, fills in defaults,
 * wraps the payload with MsgUtils.wrapObject and sends it. One shared instance exists, and its
 * only state is the logger.
 */
package kaos.core.csi.transport;

import java.io.Serializable;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.KAoSLocator;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;

public class TransportSupportImpl implements TransportSupport {

    private final static TransportSupportImpl __INSTANCE =
                      new TransportSupportImpl();
	                      
    /**
     * Used only through the two logMessage helpers, which check the level first.
     */
    private Logger _logger;

	public static TransportSupport getInstance() {
		return __INSTANCE;
	}

	
    /**
     * Private, so the instance built eagerly for getInstance is the only one.
     */
    private TransportSupportImpl() {
    
        _logger = Logger.getLogger(this);
    }
    

    /**
     * Returns null instead of throwing when no service root exists or the transport service
     * rejects the bean, so callers must check for null.
     */
    public Locator createLocator( String agentName, JasBean bean,
                                  String transportName ) {
        
        MessageTransportService transportService;
        
        // A null bean is replaced with an empty JasBeanImpl so the name can still be set on it.
        if ( bean == null  ) {
            bean = new JasBeanImpl();
        }
        
        // A name already in the caller's bean is kept, and agentName is used only when NAME is
        // absent. For example, a bean already named "a1" with agentName "a2" still carries "a1"
        // when it reaches newLocalLocator.
        if ( !bean.containsKey(KAoSConstants.NAME) ) {
            bean.set( KAoSConstants.NAME, agentName );
        }
        
        
        // Obtain the underlying KAoS services, including transport services
        KAoSServiceRoot kaosRoot = getServiceRoot( transportName );
        
        if ( kaosRoot == null )
            return null;
            
            
        // Obtain the Locator Maker
                
        transportService = kaosRoot.getPreferredMessageTransportService();
        
        Locator locator = null;
        
        try {
        
            // Make that Locator!
            locator = transportService.newLocalLocator( bean );
            
        } catch ( Exception e ) {
        
            // Failures are logged at level 2 and swallowed; the success message below is logged at
            // level 4.
            logMessage( ".createLocator: Unable to obtain Locator for agent:  " + agentName, e, 2 );
            return null;
        }
                                            
        logMessage( ".createLocator: Obtained Agent Locator: " + locator + "\n", 4 );
        return locator;
    }
    

    /**
     * Routes on the transport of the description's first locator, then binds through the
     * four-argument overload.
     */
    public void bindMsgListenerToTransport( MessageListener messageListener, 
                                            String agentName,
                                            KAoSAgentDescription agentDescription ) 
    throws NotLocatableException, TransportFailure {
        
        String transportName;
        
        // A null description or an empty locator array fails here with a runtime exception, not
        // NotLocatableException.
        Locator locator = agentDescription.getLocators()[0];
        if ( ! (locator instanceof KAoSLocator) ) {
            
            throw new NotLocatableException("Locator of MessageListener: " + 
                                             agentName + " not instance of KAoSLocator!  " +
                                             "Unable to bind to any transport. Listener described by:\n " +
                                             agentDescription);
        }
        
        transportName = ((KAoSLocator) locator).getTransportName();

        
        bindMsgListenerToTransport( messageListener, agentName, locator, transportName );
    }
    
                                            
    public void bindMsgListenerToTransport( MessageListener messageListener, 
                                            String agentName,
                                            Locator locator,
                                            String transportName ) 
    throws NotLocatableException, TransportFailure {
        
        MessageReceiver messageReceiver;
        
        // Obtain the underlying KAoS services, including transport services
        KAoSServiceRoot kaosRoot = getServiceRoot( transportName );
        
        // A missing root is reported here as TransportFailure, whereas createLocator returns null
        // in the same case.
        if ( kaosRoot == null ) {
            
            throw new TransportFailure( "Unable to obtain transport for: " +
                                         transportName   );
        }
            
            
        // Obtain the Message Transport
                
        MessageTransportService transportService = kaosRoot.getPreferredMessageTransportService();
        
        // With no agent name the receiver is created without a bean; otherwise a fresh bean
        // carrying only the name is used.
        if ( agentName == null ) {
        
            messageReceiver = transportService.newMessageReceiver();
            
        } else {
        
            JasBean bean = new JasBeanImpl();
            bean.set( KAoSConstants.NAME, agentName );
            messageReceiver = transportService.newMessageReceiver( bean );
        }
        
        messageReceiver.addMessageListener( messageListener );    
        messageReceiver.bindToLocalLocator( locator );
    }
    
    
    /**
     * Sets up the receiver the same way as bindMsgListenerToTransport, but attaches no listener
     * and returns the bound receiver to the caller.
     */
    public MessageReceiver bindToTransport( String agentName, 
                                            Locator agentLocator, 
    																		String transportName ) 
    throws NotLocatableException, TransportFailure {
    
   
        MessageReceiver messageReceiver;
    
        // Obtain the underlying KAoS services, including transport services
        KAoSServiceRoot kaosRoot = getServiceRoot( transportName );
        
        if ( kaosRoot == null ) {
            
            throw new TransportFailure( "Unable to obtain transport for: " +
                                         transportName   );
        }
            
            
        // Obtain the Message Transport
                
        MessageTransportService transportService = kaosRoot.getPreferredMessageTransportService();
        
        if ( agentName == null ) {
        
            messageReceiver = transportService.newMessageReceiver();
            
        } else {
        
            JasBean bean = new JasBeanImpl();
            bean.set( KAoSConstants.NAME, agentName );
            messageReceiver = transportService.newMessageReceiver( bean );
        }
        
        messageReceiver.bindToLocalLocator( agentLocator );

        return messageReceiver;
    }
    
    
    /**
     * The name fields come from different sources: this agent's nickname from its description, and
     * the original sender's name from MsgUtils.getSender on the source message.
     */
    public void sendMessageTo( KAoSAgentDescription receiver, TransportMessage sourceMessage, 
                               Serializable messageToSend ) 
    throws NotLocatableException, TransportFailure {
        
        // This is a reply: the given description (the replying agent) sends from its first locator
        // to the original message's sender. The performative is fixed as "inform".
        sendMessageTo( receiver.getLocators()[0], 
                        sourceMessage.getSender(), 
                        receiver.getAgentNickname(), 
                        MsgUtils.getSender( sourceMessage ),
                        "inform", 
                        messageToSend );
    }
    
    
    public void sendMessageTo( KAoSAgentDescription sender,
                               KAoSAgentDescription receiver,
                               Serializable messageToSend ) 
    throws NotLocatableException, TransportFailure {
        
        // The transport is chosen later by the six-argument overload from the receiver's first
        // locator, so that locator must be a KAoSLocator.
        sendMessageTo( sender.getLocators()[0], 
                       receiver.getLocators()[0], 
                        sender.getAgentNickname(), 
                        receiver.getAgentNickname(), 
                       "request", 
                        messageToSend );
    }

    
    public void sendMessageTo( Locator senderLocator, Locator receiverLocator,
                                String senderName, String receiverName, String performative,
                                Serializable messageToSend,
                                String transportName ) 
    throws NotLocatableException, TransportFailure {
        
        // Checked first so that a null name never reaches KAoSGuardBootstrapper.
        if ( transportName == null ) {
        
            throw new NotLocatableException(" Transport name is null, message: "
                                             + messageToSend + "\n cannot be sent out!");
        }
        
        
        // Obtain the underlying KAoS services, including transport services
        KAoSServiceRoot kaosRoot = getServiceRoot( transportName );
        
        if ( kaosRoot == null ) {
            
            throw new TransportFailure( "   *** Unable to obtain KAoSServiceRoot! " +
                                         "Cannot send messages out!" );
        }
            
            
        // Obtain the Message Transport
                
        MessageTransportService transportService = kaosRoot.getPreferredMessageTransportService();
        // Both locators must be accepted by the chosen transport service; if either is not,
        // nothing is sent and NotLocatableException is thrown.
        if ( transportService.isSupported( senderLocator ) &&
             transportService.isSupported( receiverLocator ) ) {
             
            // Null fields are defaulted before wrapping: names become "UNKNOWN" and the
            // performative becomes "inform". For example, a call with senderName null and
            // performative null wraps ("UNKNOWN", receiverName, "inform").
            if ( senderName == null ) {
                senderName = "UNKNOWN";
            }
            if ( receiverName == null ) {
                receiverName = "UNKNOWN";
            }
            if ( performative == null ) {
                performative = "inform";
            }

            transportService.sendMessage( 
                  MsgUtils.wrapObject( senderLocator, receiverLocator, 
                                       senderName, receiverName, 
                                       performative,
                                       messageToSend ) );

        } else {
        
            throw new NotLocatableException(" Sender and/or Receiver Locators not supported by " + 
                                            "the Message Transport System!");
        }
    }
    

    public void sendMessageTo( Locator senderLocator, Locator receiverLocator,
                                String senderName, String receiverName, String performative,
                                Serializable messageToSend ) 
    throws NotLocatableException, TransportFailure {
        
        // Only the receiver locator is type-checked here; whether the sender locator fits is left
        // to isSupported in the seven-argument overload.
        if ( !(receiverLocator instanceof KAoSLocator) ) {
            throw new NotLocatableException("Receiver Locator not instance of KAoSLocator!" + 
                                            "  Unable to send a message to: \n" + 
                                            "   Receiver name: " + receiverName + "\n" +
                                            "   Receiver locator: " + receiverLocator + "\n" +
                                            "   Message to send: " + messageToSend);
        }
        String transportName = ((KAoSLocator) receiverLocator).getTransportName();
        sendMessageTo( senderLocator, receiverLocator, senderName, receiverName,
        																				performative, messageToSend, transportName );
    }
    

    /**
     * Both transport queries are answered by KAoSGuardBootstrapper, not by any service root.
     */
    public List getSupportedTransportsNames() {

        return KAoSGuardBootstrapper.supportedTransports();
    }
    

    public boolean isTransportSupported( String transportName ) {

        return KAoSGuardBootstrapper.isTransportSupported( transportName );
    }
    

    /**
     * Any exception from the bootstrapper is logged at level 2 and turned into null, and a null
     * return passes through as is. Callers then either return null (createLocator) or throw
     * TransportFailure (binds and sends).
     */
    public KAoSServiceRoot getServiceRoot( String transportName ) {

        KAoSServiceRoot kaosRoot = null;
    
        try {
        
            // Get the KAoSServiceRoot object for the particular transport
            kaosRoot = KAoSGuardBootstrapper.getKAoSServiceRootForTransport( transportName );
            
        } catch ( Exception e ) {
        
            logMessage( "\n  *** Unable to obtain KAoSServiceRoot for transport:  " +
                                transportName + "!", e, 2 );
            return null;
        }
        
        return kaosRoot;
    }
    

    /**
     * Forwards only when the logger reports the level as enabled; callers in this class use 2 for
     * failures and 4 for success details.
     */
    protected void logMessage( String logMessage, int logLevel ) {
        if ( _logger.isEnabledFor(logLevel) ) {
        
            _logger.logMessage( logMessage, logLevel );
        }
    }
    

    protected void logMessage( String logMessage, Exception e, int logLevel ) {
    
        if ( _logger.isEnabledFor(logLevel) ) {
        
            _logger.logMessage( logMessage, e, logLevel );
        } 
    }
}
