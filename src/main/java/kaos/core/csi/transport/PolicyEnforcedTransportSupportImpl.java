/*
 * Puts a policy check in front of outgoing sends. Each sendMessageTo overload first calls the
 * inherited authorizeCommunicationAction with a sender, a receiver and a transport name, and only
 * then passes the same arguments to the TransportSupportImpl singleton held in _transportSupport.
 * Locator creation, listener and receiver binding, and the transport queries are passed straight
 * through with no check. Names that arrive as nicknames are turned into entity names by
 * getEntityGUID, which obtains a QueryRegistration from CSIFactory on first use and caches it in
 * _query. A denial, a NullPointerException or a policy service error during the check is rethrown
 * as TransportFailure, so the underlying send does not run.
 */
package kaos.core.csi.transport;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.KAoSLocator;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.enforcement.CommunicationActionEnforcerImpl;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.MsgUtils;

/**
 * Singleton: the only instance is built during class initialization and handed out by getInstance,
 * so all callers share one _query cache.
 */
public class PolicyEnforcedTransportSupportImpl
    extends CommunicationActionEnforcerImpl
    implements TransportSupport
{

    private final static PolicyEnforcedTransportSupportImpl __INSTANCE =
                      new PolicyEnforcedTransportSupportImpl();
                          
    /**
     * The delegate that every call ends in; the constructor fixes it to the TransportSupportImpl
     * singleton.
     */
    private TransportSupport _transportSupport;
    /**
     * Set on first use by getEntityGUID and never reset, so the registration obtained for the
     * first transport seen is reused for lookups on any later transport.
     */
    private QueryRegistration _query = null;

	public static TransportSupport getInstance() {
		return __INSTANCE;
	}
    
    
    private PolicyEnforcedTransportSupportImpl() {
    
        _transportSupport = TransportSupportImpl.getInstance();
        initializeVars();
    }
    

    /**
     * Pass-through: no authorization is applied when creating locators or when binding listeners
     * and receivers; only the sends are checked.
     */
    public Locator createLocator( String agentName, JasBean bean, String transportName ) {
        
        return _transportSupport.createLocator( agentName, bean, transportName );
    }
    

    public void bindMsgListenerToTransport( MessageListener messageListener, 
                                            String agentName,
                                            KAoSAgentDescription agentDescription ) 
    throws NotLocatableException, TransportFailure {
        
        _transportSupport.bindMsgListenerToTransport( messageListener, agentName, agentDescription );
    }
    
                                            
    public void bindMsgListenerToTransport( MessageListener messageListener, 
                                            String agentName,
                                            Locator locator, String transportName ) 
    throws NotLocatableException, TransportFailure {
        
        _transportSupport.bindMsgListenerToTransport( messageListener, agentName, locator, transportName );
    }
    
    
    public MessageReceiver bindToTransport( String agentName, Locator agentLocator, 
    																		 String transportName ) 
    throws NotLocatableException, TransportFailure {
        
        return _transportSupport.bindToTransport( agentName, agentLocator, transportName );
    }
    
    
    public void sendMessageTo( KAoSAgentDescription receiver, TransportMessage sourceMessage, 
                               Serializable messageToSend ) 
    throws NotLocatableException, TransportFailure {
        
        // The transport comes from the replying agent's first locator. A null description or an
        // empty locator array fails here, before the try, so those errors are not turned into
        // TransportFailure.
        Locator locator = receiver.getLocators()[0];
        if ( ! (locator instanceof KAoSLocator) ) {
            throw new NotLocatableException(" Locator not instance of KAoSLocator!  Unable to send the following message: \n" + messageToSend);
        }
        String transportName = ((KAoSLocator) locator).getTransportName();

        try {

            // The replying agent's entity name goes in the position the other overloads use for
            // the sender, and the original message's sender, resolved from nickname, goes in the
            // receiver position. A failed lookup does not throw; it yields "UNKNOWN" and the check
            // still runs with that name.
            authorizeCommunicationAction( receiver.getEntityNameAsString(),
                                          getEntityGUID( MsgUtils.getSender( sourceMessage ), transportName ),
                                          null, null, transportName );
        
        } catch ( KAoSSecurityException se ) {
            se.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n" );

        } catch ( NullPointerException e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n" );
            
        } catch ( ServiceFailure e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n" );            
        }

        // Reached only when authorization returned normally. The delegate routes this reply on the
        // original sender's locator, whereas the check above used the transport of this agent's
        // first locator.
        _transportSupport.sendMessageTo( receiver, sourceMessage, messageToSend );
    }
    
    
    public void sendMessageTo( KAoSAgentDescription sender,
                               KAoSAgentDescription receiver,
                               Serializable messageToSend) 
    throws NotLocatableException, TransportFailure {
        
        // The transport checked here is read from the sender's first locator; the delegate later
        // routes on the receiver's first locator.
        Locator locator = sender.getLocators()[0];
        if ( ! (locator instanceof KAoSLocator) ) {
            throw new NotLocatableException(" Locator not instance of KAoSLocator!  Unable to send the following message: \n" + messageToSend);
        }
        String transportName = ((KAoSLocator) locator).getTransportName();

        try {

            // Both sides are already descriptions, so their entity names are used directly, with
            // no directory lookup.
            authorizeCommunicationAction( sender.getEntityNameAsString(),
                                          receiver.getEntityNameAsString(),
                                          null, null, transportName );
        
        } catch ( KAoSSecurityException se ) {
            se.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n" );

        } catch ( NullPointerException e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n" );
            
        } catch ( ServiceFailure e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n" );            
        }

        _transportSupport.sendMessageTo( sender, receiver, messageToSend );
    }

    
    public void sendMessageTo( Locator senderLocator, Locator receiverLocator,
                               String senderName, String receiverName, String performative,
                               Serializable messageToSend,
                               String transportName ) 
    throws NotLocatableException, TransportFailure {
        
        // A null transport is rejected before any lookup or policy call, with the same exception
        // text the delegate uses.
        if ( transportName == null ) {
        
            throw new NotLocatableException(" Transport name is null, message: "
                                             + messageToSend + "\n cannot be sent out!");
        }
        
        try {
        
        
            // Both names are nicknames resolved through getEntityGUID; a null name, or one with no
            // directory match, is checked as "UNKNOWN".
            authorizeCommunicationAction( getEntityGUID( senderName, transportName ),
                                          getEntityGUID( receiverName, transportName ),
                                          null, null, transportName );
        
        } catch ( KAoSSecurityException se ) {
            se.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n" );

        } catch ( NullPointerException e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n" );
            
        } catch ( ServiceFailure e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n" );            
        }
        
        // The explicit transportName is passed on unchanged, so the send uses the same transport
        // that was authorized.
        _transportSupport.sendMessageTo( senderLocator, receiverLocator,
                                         senderName, receiverName, performative, messageToSend,
                                         transportName );
    }
    

    public void sendMessageTo( Locator senderLocator, Locator receiverLocator,
                               String senderName, String receiverName, String performative,
                               Serializable messageToSend ) 
    throws NotLocatableException, TransportFailure {
        
        // The same receiver locator test as the delegate's six-argument overload is done here so
        // the transport name is known for the check; the delegate derives the same name again from
        // the same locator.
        if ( !(receiverLocator instanceof KAoSLocator) ) {
            throw new NotLocatableException("Receiver Locator not instance of KAoSLocator!" + 
                                            "  Unable to send a message to: \n" + 
                                            "   Receiver name: " + receiverName + "\n" +
                                            "   Receiver locator: " + receiverLocator + "\n" +
                                            "   Message to send: " + messageToSend);
        }
        String transportName = ((KAoSLocator) receiverLocator).getTransportName();
        
        try {
        
        
            authorizeCommunicationAction( getEntityGUID( senderName, transportName ),
                                          getEntityGUID( receiverName, transportName ),
                                          null, null, transportName );
        
        } catch ( KAoSSecurityException se ) {
            se.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n" );

        } catch ( NullPointerException e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n" );
            
        } catch ( ServiceFailure e ) {
            e.printStackTrace();
            throw new TransportFailure( "\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n" );            
        }

        _transportSupport.sendMessageTo( senderLocator, receiverLocator,
                                         senderName, receiverName, performative, messageToSend );
    }
    

    /**
     * Transport queries pass through unchanged, with no policy check.
     */
    public List getSupportedTransportsNames() {

        return _transportSupport.getSupportedTransportsNames();
    }
    

    public boolean isTransportSupported( String transportName ) {

        return _transportSupport.isTransportSupported( transportName );
    }
    

    public KAoSServiceRoot getServiceRoot( String transportName ) {

        return _transportSupport.getServiceRoot( transportName );
    }
    

    // Looks up the entity name of the agent with the given nickname; "UNKNOWN" if none is found
    private String getEntityGUID( String name, String transportName ) {
    
        // Null input returns before any registry access, so a missing name still produces a string
        // to authorize with instead of an exception.
        if ( name == null || transportName == null )
            return "UNKNOWN";
        
        // The registration is created only once. CSIFactory.setCurrentTransport is called first so
        // getQueryRegistration is obtained for this transport; if either call fails, nothing is
        // cached and the next call tries again.
        if ( _query == null ) {
            
            try {
            
                CSIFactory.setCurrentTransport( transportName );
                _query = CSIFactory.getQueryRegistration();
                
            } catch ( Exception e ) {
                e.printStackTrace();
                return "UNKNOWN";
            } 
        } 
     
        Hashtable criteria = new Hashtable();
        // The lookup matches on the agent-nickname attribute. When several actors share a
        // nickname, the first in the returned list wins: a name "alpha" matching two descriptions
        // yields the entity name of element 0.
        criteria.put( "kaos.core.service.directory.agent-nickname", name );
        
        try {
        
            List actorList = _query.getActorsWithAttributes( criteria );
            if ( actorList != null && actorList.size() > 0 ) {               
                return ((KAoSAgentDescription) actorList.get(0)).getEntityNameAsString();
            } else {
                return "UNKNOWN";
            }
        
        } catch ( Exception e ) {
            e.printStackTrace();
            return "UNKNOWN";
        }
    }
    
}
