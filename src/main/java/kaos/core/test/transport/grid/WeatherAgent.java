package kaos.core.test.transport.grid;

import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.Message;

import java.io.IOException;

import javax.agent.Envelope;
import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.Payload;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.message.GridAcrNode;
import kaos.core.service.transport.GridMessageReceiver;
import kaos.core.service.transport.GridMessageTransportService;

import ri.DefaultServiceProperties;
import ri.message.JasAcrNode;

/**
 * The WeatherAgent is a grid compatible message receiver that consumes KQML 
 * inquires for weather-related data, communicates with a weather data service, and
 * returns the results to the sender.
 */
public class WeatherAgent implements MessageListener {
    //The grid message transport service
    private GridMessageTransportService _service;
    private MessageReceiver _receiver;
 
    //The local weather service that this agent consumes on behalf of grid messages.
    private LegacyWeatherService _weatherService;
    
    //A sample forecast query
    private String sampleQueryText = "(ask-one\n" +
	"  :sender martha\n" +
	"  :receiver WeatherAgent\n" +                  
	"  :ontology weather\n" +      
	"  :content (query :city Vienna :state VA :country USA ))";    
    
    /**
     * Initialize resources and the connection to Grid services.
     */
    private final void init(String name) {
        DefaultServiceProperties props = new DefaultServiceProperties();
		// The registration id is fixed, so running two agents with it at once gives both the same
		// id; only the name differs.
		props.set(GridMessageTransportService.REGISTRATION_ID, "1111");
 		props.set(GridMessageTransportService.REGISTRATION_NAME, name);
	    // The service ID file name is fixed, so every agent started from the same directory shares
	    // this file.
	    props.set(GridMessageTransportService.SERVICE_ID_FILE_NAME, "WeatherID.txt");
   		_service = new GridMessageTransportService(props);
        Locator receiverLocator = null;
        try {        
            receiverLocator = _service.newLocalLocator();
            _receiver = _service.newMessageReceiver();        
        } catch (TransportFailure tf) {
            tf.printStackTrace();
        }    	
        try {
            // If the locator or receiver creation above failed, receiverLocator or _receiver is
            // null here and this call throws NullPointerException rather than a caught transport
            // exception.
            _receiver.bindToLocalLocator(receiverLocator);
        } catch (TransportFailure tf) {
            tf.printStackTrace();
        } catch (NotLocatableException nle) {
            nle.printStackTrace();
        }
		//Register as a message listener
        try {
            // Registration comes last, after binding, so replies are only delivered once the
            // receiver has a local locator.
            _receiver.addMessageListener(this);
	    } catch (TransportFailure tf) {
	        tf.printStackTrace();
        }
    }

    /**
     * Receives a grid message, answers the query and sends the reply back to its sender.
     */
    public void receiveMessage(TransportMessage tmsg) {  
		//Get the message payload
		Payload p = tmsg.getPayload();

		/* Validate that the message is a grid message */
		if (!(p instanceof ri.message.Payload)) {
		    // The message is only logged; execution continues and the cast below throws
		    // ClassCastException for any other payload type.
		    System.out.println(new StringBuffer(
				       " Payload not instance of ri.message.Payload.  Unable to send the requesed message.").append(tmsg).toString());
		}

		//Get the payload
		ri.message.Payload mp = (ri.message.Payload)p;

		//Get the Init envelope
		Envelope e = tmsg.getEnvelope();

		//Get the sender locator
		Locator sender = e.getSender();

		//Get the receiver locator
		Locator receiver = e.getReceiver();	
		

		//Get the grid message
		com.globalinfotek.coabsgrid.Message gridRequest = 
		    (com.globalinfotek.coabsgrid.Message)((JasBean)mp.getMessage()).get(GridAcrNode.GRID_MSG);
		
		//Log the received message
		System.out.println(new StringBuffer("******* ").append(name).append(
		    " RECEIVED GRID MESSAGE ******* in thread ").append(Thread.currentThread()).append(
		    "\n").append(gridRequest).toString());
		
		//Fullfill the request
		com.globalinfotek.coabsgrid.Message gridReply = composeReplyMessage(gridRequest);
		
		//Log the response message
		System.out.println(new StringBuffer("******* ").append(name).append(
		    " SENDING GRID REPLY MESSAGE in thread: ").append(Thread.currentThread()).append(
		    "\n").append(gridReply).toString());		  

		/* Wrap the payload  */
		JasAcrNode an = new GridAcrNode();
		an.set(GridAcrNode.GRID_MSG, gridReply);
		ri.message.Payload payload = new ri.message.Payload(an);
		
		/* Create an envelope addressed back to the sender */
		ri.message.Envelope envelope = new ri.message.Envelope();
		// Sender and receiver are swapped so the reply goes back to whoever sent the request, from
		// the locator it arrived at.
		envelope.setSender(receiver);
		envelope.setReceiver(sender);

		/* Create the message */
		ri.message.TransportMessage message = new ri.message.TransportMessage(envelope, payload);

		/* Send the message */
		try {
		    // A send failure is printed and dropped; the requester gets no reply and no retry is
		    // made.
		    _service.sendMessage(message);	
		} catch (TransportFailure ex) {
		    ex.printStackTrace();
		} catch (NotLocatableException ex) {
		    ex.printStackTrace();
		}          
    }

    /**
     * All instances are considered equal.
     */
    public boolean equals(Object o) {
        // Every WeatherAgent equals every other object, of any type; hashCode returns a constant
        // to stay consistent with this.
        return true;
    }
    
    /**
     * The hash code of this object
     */
    public int hashCode() {
        return 1;
    }
 
  /**
   * Composes the reply to a weather query.
   * @return the reply message
   */
   private final Message composeReplyMessage(Message request) { 
  		BasicMessage reply = null;  
  		String content = request.getRawText();
        // The offsets used below equal the length of each key plus its trailing space: ":city " is
        // 6, ":state " is 7, ":country " is 9, ":latitude " is 10, ":longitude " is 11.
        int start = content.indexOf(":city ");
        if(start == -1) {
    		reply = 
    			new BasicMessage(request.getSenderServiceRep().getName(), 
    							 getAgentRep(), 
    							 "kqml",                   
    							 "Thanks for asking");
        }
        // Both key searches run on the whole raw text, so a query holding both :city and :latitude
        // gets the coordinate reply, since that branch runs last and overwrites reply.
        int startLat = content.indexOf(":latitude ");
		if (start > -1) {
		    // Each value ends at the next space, so a multi-word value is cut at its first word.
		    int end = content.indexOf(' ', start + 6);
		    String city = content.substring(start + 6, end);
		    // If ":state " is absent, indexOf gives -1 and start becomes 6, so the slice comes
		    // from near the start of the text rather than from a state field.
		    start = content.indexOf(":state ") + 7;
		    end = content.indexOf(' ', start);
		    String state = content.substring(start, end);
		    start = content.indexOf(":country ") + 9;
		    // The last value also ends at a closing paren or at the end of the text.
		    end = valueEnd(content, start);
		    String country = content.substring(start, end);
    		reply = 
    			new BasicMessage(request.getSenderServiceRep().getName(), 
    							 getAgentRep(), 
    							 "kqml",                     
    							 _weatherService.getForecast(city, state, country));
		}
		if (startLat > -1) {
		    int end = content.indexOf(' ', startLat + 10);
		    String latitude = content.substring(startLat + 10, end);
		    // Example with ":latitude 38 :longitude 77 ))": startLat+10 points at "38", the next
		    // space ends it, then ":longitude " + 11 points at "77".
		    start = content.indexOf(":longitude ") + 11;
		    end = valueEnd(content, start);
		    String longitude = content.substring(start, end);
    		reply = 
    			new BasicMessage(request.getSenderServiceRep().getName(), 
    							 getAgentRep(), 
    							 "kqml",                      
    							 _weatherService.getForecast(latitude, longitude));	    
    	}    		
    	// Returns null when the raw text has ":latitude " but that value is reached through ":city
    	// " absent; it is the "Thanks for asking" reply only when neither key is present.
    	return reply;
	}
	
 /**
  * The agent representation of this agent's message receiver.
  * @return the agent representation
  */
     private final AgentRep getAgentRep() {
		// The cast holds only while the transport service hands out GridMessageReceiver instances.
		return ((GridMessageReceiver)_receiver).getAgentRep();
	}

	// Index where a value starting at from ends: next space, closing paren or end of text.
	private static int valueEnd(String text, int from) {
	    int end = from;
	    while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != ')') {
	        end++;
	    }
	    return end;
	}
	
	/**
	 * This main method represents a service runner that can be used from a command line.
	 */ 
    public static void main(String args[]) throws IOException, ClassNotFoundException{
		WeatherAgent weatherAgent = null;
		if (args.length >0) {
	 		// The agent stays alive through the transport service's threads after main returns;
	 		// the local variable is not otherwise used.
	 		weatherAgent = new WeatherAgent(args[0]);
	 	} else {
	 		weatherAgent = new WeatherAgent("WeatherAgent");
	 	}
	}	

    /**
     * Constructs a WeatherAgent.
     */
	public WeatherAgent(String name, LegacyWeatherService weatherService) throws IOException, ClassNotFoundException {
	    // name is set before init because init registers it with the grid and receiveMessage logs
	    // it.
	    this.name = name;
	    _weatherService = weatherService;
		init(name);
 	}
	
    /**
     * Constructs a WeatherAgent with the default weather service.
     */
	public WeatherAgent(String name) throws IOException, ClassNotFoundException {
	    this.name = name;
	    _weatherService = new LegacyWeatherService();
		init(name);
 	}

    /** The name of the weather agent */
    protected String name;
}
