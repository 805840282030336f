/*
 * Command-line program that registers a named actor on a chosen transport, looks up a second actor
 * by name and sends it a fixed greeting, then keeps running so replies can arrive. main parses the
 * flags, builds an agent description through the Registration service, then calls initialize and
 * then sendMessageTo. initialize must run before sendMessageTo, because it fills the transport
 * support and query fields that sendMessageTo uses. Incoming messages reach receiveMessage, which
 * unwraps and prints the content with its sender. Equality between instances follows the entity
 * name in the stored description.
 */
package kaos.core.csi.usecase;

import javax.agent.TransportMessage;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.MsgUtils;

public class SimpleSender implements MessageListener{
	
	/**
	 * Description of this actor, set by initialize. It is the sender on outgoing messages and the
	 * basis of hashCode.
	 */
	protected KAoSAgentDescription _agentDescription = null;
	
    /**
     * Obtained from CSIFactory in initialize and null until then; sendMessageTo sends through it.
     */
    protected TransportSupport _transportSupport;
	
	/**
	 * Query service that sendMessageTo uses to turn a receiver name into a description; null until
	 * initialize runs.
	 */
	protected QueryRegistration _query;
	
	/**
	 * Stores the description, binds this object as the message listener under actorName, selects
	 * the transport by name and then fetches the query service. Any exception from these factory
	 * calls propagates to the caller.
	 */
	public void initialize(String actorName, KAoSAgentDescription agentDescription, String transportName) throws Exception {
				
		this._agentDescription = agentDescription;
		
		_transportSupport = CSIFactory.getTransportSupport();
		
		_transportSupport.bindMsgListenerToTransport(this, actorName, agentDescription);
		
		CSIFactory.setCurrentTransport(transportName);
		
		// The query registration is requested only after the current transport has been set to
		// transportName.
		_query = CSIFactory.getQueryRegistration();
		
	}

	/**
	 * message listener support
	 **/
	public void receiveMessage(TransportMessage msg) {
		
		// The raw message is printed first, so it is logged even when its content cannot be
		// unwrapped.
		System.out.println("\n   *** SimpleSender: received transport message:" + "\n" + msg);
		
		Object content = MsgUtils.unwrapObjectContent(msg);
		
		// A null content means no payload could be extracted; the method logs this and returns
		// without reading the sender.
		if (content == null) {
			
			System.out.println("\n   *** SimpleSender: " + "\n receiveMessage: could not retrieve the content from: " + msg);
				
			return;
		
		}
		
		String sender = MsgUtils.getSender(msg);
		
		System.out.println("\n   *** SimpleSender: received the following content from " + sender + ": " + content);
		
	}
	
    
	/**
	 * The same reference is equal at once and non-SimpleSender objects are never equal; otherwise
	 * equality is decided by hashCode, so it follows the entity name.
	 */
	public boolean equals(Object o) {
		
		if(o == this)
			return true;
		
		if(!(o instanceof SimpleSender))
			return false;
		
		return this.hashCode() == ((SimpleSender)o).hashCode();
		
	}
	
	  public int hashCode(){
	    	
	    	// When the entity name is present its String hash is used, so two senders with the
	    	// same name compare equal; when the name is null the Object identity hash is used
	    	// instead.
	    	return (_agentDescription.getEntityNameAsString() == null) ? super.hashCode() : _agentDescription.getEntityNameAsString().hashCode();
	    
	  }
	  
	  /**
	   * Resolves the receiver by name and sends it the text "Hello World!" from this actor's
	   * description; initialize must have run first. If the lookup returns null, the null result
	   * is printed and nothing is sent. Directory, search and transport failures propagate.
	   */
	  public void sendMessageTo(final String receiverActorName) throws DirectoryFailure, SearchException, NotLocatableException, TransportFailure {
		  
			KAoSAgentDescription receiver;
			
			receiver = _query.getActor(receiverActorName);
			
			System.out.println("\n   *** SimpleSender: Requested description for: " + receiverActorName
						    + "\n                     Received: \n\n    " + receiver);
			
			if (receiver == null) return;
			
			
			_transportSupport.sendMessageTo(_agentDescription, receiver, "\n\n   Hello World!");
			
			System.out.println("\n   *** SimpleSender: Sent the following message to " + receiverActorName + ": \n\n   Hello World!");
						
			
	    } // sendMessageTo()
	  
	  public static void main(String[] args) throws Exception {
			
			// Each flag takes the next argument as its value; flags are matched case-insensitively
			// and unrecognised arguments are skipped. For example, "-SENDER A -transport tcp
			// -receiver B" sets all three values.
			String _sender 		 = null;
			String _transport 	 = null;
			String _receiver 	 = null;
	
			if (args.length > 0) {
				
				for (int i = 0;i < args.length;i++) {
					
					if (args[i].equalsIgnoreCase("-sender")) {
					
						// A flag given as the last argument has no value, so the program prints a
						// hint and exits.
						if (i + 1 < args.length) _sender = args[i + 1];
						
						else {
							
							System.out.println("Must specify Entity Name with -sender");
							
							System.exit(0);
						
						}
					
						// Steps past the consumed value so that it is not read as a flag.
						i++;
					
					} else if (args[i].equalsIgnoreCase("-receiver")) {
						
						if (i + 1 < args.length) _receiver = args[i + 1];
						
						else {
							
							System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
							
							System.exit(0);
						
						}
						
						i++;
					
					} else if (args[i].equalsIgnoreCase("-transport")) {
					
						if (i + 1 < args.length) _transport = args[i + 1];
						
						else {
							
							System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
							
							System.exit(0);
						
						}
						
						i++;
						
					} 
				
				}
				
				
			} 
			
			// The three values are checked in order sender, receiver, transport; the first missing
			// one prints a hint and ends main.
			if (_sender == null) { 
				
				System.out.println("\n     *** Must specify Sender Name with -sender\n"); 
				
				return; 
				
			} 
			
			if (_receiver == null) { 
				
				System.out.println("\n     *** Must specify Receiver Name with -receiver\n"); 
				
				return; 
			
			} 
			
			
			if (_transport == null) { 
				
				System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp."); 
				
				return; 
				
			}
			
			
			System.out.println("\n     <>  Sender name                 " + _sender);
			
			System.out.println("\n     <>  Receiver name               " + _receiver);
			
			System.out.println("\n     <>  Requested transport:        " + _transport);
	
	
			Object o = null;
			
			Registration registration = null;
			
			try {
				
				// The transport is selected before the Registration service is requested; if
				// either call fails, the stack trace is printed and main returns.
				CSIFactory.setCurrentTransport(_transport);
				
				registration = CSIFactory.getRegistration();
			
			} catch(Exception e) {
				
				e.printStackTrace();
				
				System.out.println("  **** Unable to obtain CSI services: Registration. Exiting...");
				
				return;
			
			}
	
	
		
			// The sender name fills both of the first two arguments, the requested transport is
			// passed along, and the other two arguments are null.
			KAoSAgentDescription description = registration.createKAoSAgentDescription(_sender, _sender, null, _transport, null);
			
			SimpleSender sender = new SimpleSender();
			
			try {
				
				sender.initialize(_sender, description, _transport);
			
			} catch (Exception e) {
				
				e.printStackTrace();
				
				return;		
							
			}
			
			// Exceptions from sendMessageTo are not caught here and leave main.
			sender.sendMessageTo(_receiver);
	
			//place main thread on wait()
			synchronized(Thread.currentThread()) {
				
				Thread.currentThread().wait();
	
			}
	    
	  }
	
}
