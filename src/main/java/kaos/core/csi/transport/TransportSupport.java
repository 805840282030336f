/*
 * Declares the transport operations the agent code relies on: making a local locator, binding a
 * MessageListener or a bare MessageReceiver to a locator, sending a Serializable payload in one of
 * four addressing forms, and asking which transports exist. TransportSupportImpl performs them
 * directly, and PolicyEnforcedTransportSupportImpl wraps it with an authorization check on each
 * send.
 */
package kaos.core.csi.transport;

import java.io.Serializable;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDescription;

public interface TransportSupport {
    
    /**
     * In TransportSupportImpl a null result means no locator could be made for that transport.
     */
    public Locator createLocator( String agentName, JasBean bean, String transportName );
    

    public void bindMsgListenerToTransport( MessageListener messageListener, String agentName, Locator locator, String transportName ) throws NotLocatableException, TransportFailure;


    /**
     * The transport is taken from the description's first locator, which must be a KAoSLocator.
     */
    public void bindMsgListenerToTransport( MessageListener messageListener, String agentName, KAoSAgentDescription agentDescription ) throws NotLocatableException,  TransportFailure;
    
    
    /**
     * Unlike the listener binds, this attaches no listener and returns the bound receiver.
     */
    public MessageReceiver bindToTransport( String agentName, Locator agentLocator, String transportName ) throws NotLocatableException, TransportFailure;
    
    
    /**
     * A reply: it goes from the first locator of the given description (the replying agent's own)
     * to the sender of the original message.
     */
    public void sendMessageTo( KAoSAgentDescription receiver, TransportMessage sourceMessage, Serializable messageToSend ) throws NotLocatableException,  TransportFailure;
        
    
    /**
     * In TransportSupportImpl this is sent as a "request" between the two agents' first locators.
     */
    public void sendMessageTo( KAoSAgentDescription sender, KAoSAgentDescription receiver, Serializable messageToSend ) throws NotLocatableException,   TransportFailure;
    
    
    public void sendMessageTo( Locator senderLocator, Locator receiverLocator, String senderName, String receiverName, String performative, 
                               Serializable messageToSend, String transportName ) 
    throws NotLocatableException, TransportFailure;
    

    /**
     * The transport is read from the receiver locator, which must be a KAoSLocator.
     */
    public void sendMessageTo( Locator senderLocator, Locator receiverLocator, String senderName, String receiverName, String performative, 
                               Serializable messageToSend ) 
    throws NotLocatableException, TransportFailure;
    

    public List<String> getSupportedTransportsNames();
    

    public boolean isTransportSupported( String transportName );
    

    /**
     * In TransportSupportImpl this is null when the transport's root cannot be obtained.
     */
    public KAoSServiceRoot getServiceRoot( String transportName );
}
