/*
 * Sends KQML weather queries over the grid to named agents and prints the replies that come back.
 * Each constructor first calls init, which registers with the grid transport service under this
 * client's name and binds a message receiver with this object as its listener. The queries can
 * only be built after that, because each message carries the receiver's agent representation. Each
 * query text goes into a grid message that sendQuery wraps in a payload and an envelope whose
 * sender is the receiver's local locator, so replies reach receiveMessage, which logs them.
 */
package kaos.core.test.transport.grid;

import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.Message;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.message.GridAcrNode;
import kaos.core.service.transport.GridMessageReceiver;
import kaos.core.service.transport.GridMessageTransportService;
import kaos.core.service.util.KAoSGridLocator;

import ri.DefaultServiceProperties;
import ri.message.Envelope;
import ri.message.JasAcrNode;
import ri.message.Payload;
import ri.message.TransportMessage;

/**
 * WeatherAgentClient sends KQML inquires to a remote weather agent.
 */
public class WeatherAgentClient implements MessageListener {

    /**
     * The name of this client.
     */
    private String _name;
    //The grid message transport service
    private GridMessageTransportService _service;
    private MessageReceiver _receiver;
  
    /** 
     * Initializes this client given a unique registration id and service ID file name 
     *
 	 * @param id registration id
 	 * @param name service ID file name
     */
    private final void init(String id, String name) {
        // The registration name comes from the _name field, not a parameter, so each constructor
        // sets _name before calling init.
        DefaultServiceProperties props = new DefaultServiceProperties();
 		props.set(GridMessageTransportService.REGISTRATION_ID, id);
	    props.set(GridMessageTransportService.REGISTRATION_NAME, this._name);
	    props.set(GridMessageTransportService.SERVICE_ID_FILE_NAME, name);
   		_service = new GridMessageTransportService(props);
        Locator receiverLocator = null;
        try {        
            // The locator and receiver made here feed the binding and listener steps below; a
            // failure is only printed, and those steps still run.
            receiverLocator = _service.newLocalLocator();
            _receiver = _service.newMessageReceiver();        
        } catch (TransportFailure tf) {
            tf.printStackTrace();
        }    

        try {
            // sendQuery later reads this binding back through getLocalLocator to fill each
            // envelope's sender.
            _receiver.bindToLocalLocator(receiverLocator);
        } catch (TransportFailure tf) {
            tf.printStackTrace();
        } catch (NotLocatableException nle) {
            nle.printStackTrace();
        }
    
		//Register as a message listener
        try {
            // Registering this object sends every message delivered to the receiver, including the
            // weather agent's replies, into receiveMessage.
            _receiver.addMessageListener(this);
        } catch (TransportFailure tf) {
            tf.printStackTrace();
        }
    }
    
    /** 
     * Fires a KQML request to a remote agent.
     * @param message the grid message carrying the KQML request
     * @param recipient name of the remote agent
     */
  private final void sendQuery(Message message, String recipient) {
	    /* Wrap the payload. */
	    JasAcrNode an = new GridAcrNode();
	    // The grid message is stored under GridAcrNode.GRID_MSG, the same key WeatherAgent reads
	    // it from on arrival.
	    an.set(GridAcrNode.GRID_MSG, message);
	    Payload payload = new Payload(an);
		
	    /* Create an envelope. */
	    Envelope envelope = new Envelope();
	    Locator sender = null;
	    try {
		// A failure here is ignored and leaves the sender null, and WeatherAgent addresses its
		// reply to the envelope's sender.
		sender = _receiver.getLocalLocator();
	    } catch (TransportFailure ex) {
	
	    }
	
	    // The recipient is located by name only, so the name must match the one the remote agent
	    // registered with, such as the first argument given to WeatherAgent's main.
	    KAoSGridLocator  gridLocator = new KAoSGridLocator();
	    gridLocator.setName(recipient);
	    envelope.setSender(sender);
  	    envelope.setReceiver(gridLocator);

	    /* Create the message. */
	    TransportMessage tmsg = new TransportMessage(envelope, payload);

	    /* Transport the message. */
	    try {
		_service.sendMessage(tmsg);
	    } catch (TransportFailure ex) {
		ex.printStackTrace();
	    } catch (NotLocatableException ex) {
		ex.printStackTrace();
	    }
	}

    /**
     * Returns a city query request.
     * @param recipient name of the agent to whom the query is sent.
     */
	private final String getQuery1(String recipient) {
	    StringBuffer kqml = new StringBuffer();
		kqml.append("(ask-one\n");
		kqml.append("  :sender ").append(this._name).append("\n");
		kqml.append("  :receiver ").append(recipient).append("\n");                  
		kqml.append("  :ontology weather\n");      
		// WeatherAgent reads each value up to the next space, so Vienna, VA and USA each arrive as
		// one word; the space before the closing parens ends USA.
		kqml.append("  :content (query :city Vienna :state VA :country USA ))");
	    return kqml.toString();
    }
    
        /**
     * Returns a latitude/longitude query request.
     * @param recipient name of the agent to whom the query is sent.
     */
	private final String getQuery2(String recipient) {
	    StringBuffer kqml = new StringBuffer();
	    kqml.append("(ask-one\n");
	    kqml.append("  :sender ").append(this._name).append("\n");
	    kqml.append("  :receiver ").append(recipient).append("\n");                  	    
	    kqml.append("  :ontology weather\n");      
	    // This query has :latitude and no :city, so WeatherAgent answers it with its latitude and
	    // longitude forecast; the space before the parens ends 77.
	    kqml.append("  :content (query :latitude 38 :longitude 77 ))");
	    return kqml.toString();
	}
    
    /**
     * Only logs the grid message carried under GRID_MSG; nothing here matches a reply to the query
     * that caused it.
     */
    public void  receiveMessage(javax.agent.TransportMessage tmsg) {
        //Get the message payload
		javax.agent.Payload p = tmsg.getPayload();
		
        /* Validate that the message is a grid message */
        if (!(p instanceof Payload)) {
		    System.out.println(new StringBuffer(
			" Payload not instance of ri.message.Payload.  Unable to send the requesed message.").append(tmsg).toString());
        }
        
        //Get the payload
        Payload mp = (Payload)p;

        
		//Get the grid message
		com.globalinfotek.coabsgrid.Message gridRequest = 
		    (com.globalinfotek.coabsgrid.Message)((JasBean)mp.getMessage()).get(GridAcrNode.GRID_MSG);
        
        //Log the received message
                System.out.println(new StringBuffer("******* ").append(_name).append(
				       " RECEIVED GRID MESSAGE ******* in thread ").append(Thread.currentThread()).append(
				       "\n").append(gridRequest).toString());

    }

 /**
  * The agent representation of this client's message receiver.
  * @return the agent representation
  */
    private final AgentRep getAgentRep() {
		// The cast assumes the service's receivers are GridMessageReceiver instances; the agent
		// rep becomes the sender of each BasicMessage.
		return ((GridMessageReceiver)_receiver).getAgentRep();
	}
   
public static void main(String[] argv) {
		WeatherAgentClient wac;
		// The arguments are name, registration id and service ID file name; any other count
		// constructs nothing.
		if (argv.length == 3) {
			wac = new WeatherAgentClient(argv[0], argv[1], argv[2]);
		}
	}
	
	/**
	 * Uses fixed registration id 2222 and ID file WeatherClientID, then sends one city query and
	 * one latitude/longitude query to Weather.
	 */
	public WeatherAgentClient() {
	    this._name = "WeatherClient";
	    init("2222", "WeatherClientID");
        BasicMessage bmsg = 
        	new BasicMessage("Weather", getAgentRep(), "kqml", getQuery1("Weather"));
		System.out.println(new StringBuffer("******* ").append(this._name).append(
		    " SENDING QUERY  in thread: *******").append(Thread.currentThread()).append(
		    " \n").append(bmsg).toString());        	
        this.sendQuery(bmsg, "Weather"); 
              BasicMessage bmsg2 = 
        	new BasicMessage("Weather", getAgentRep(), "kqml", getQuery2("Weather"));
		System.out.println(new StringBuffer("******* ").append(this._name).append(
		    " SENDING QUERY  in thread: *******").append(Thread.currentThread()).append(
		    " \n").append(bmsg2).toString());        	
        this.sendQuery(bmsg2, "Weather");   
	}
		
	/**
	 * Sends four queries to Weather, alternating the city and latitude/longitude forms, then one
	 * latitude/longitude query to Agent1.
	 */
	public WeatherAgentClient(String name, String id, String serviceFileName) {
	    this._name = name;
	    init(id, serviceFileName);
                BasicMessage bmsg = 
        	new BasicMessage("Weather", getAgentRep(), "kqml", getQuery1("Weather"));
		System.out.println(new StringBuffer("******* ").append(this._name).append(
		    " SENDING QUERY  in thread: *******").append(Thread.currentThread()).append(
		    " \n").append(bmsg).toString());        	
        this.sendQuery(bmsg, "Weather"); 
              BasicMessage bmsg2 = 
        	new BasicMessage("Weather", getAgentRep(), "kqml", getQuery2("Weather"));
		System.out.println(new StringBuffer("******* ").append(this._name).append(
		    " SENDING QUERY  in thread: *******").append(Thread.currentThread()).append(
		    " \n").append(bmsg2).toString());        	
        this.sendQuery(bmsg2, "Weather");  
 
       BasicMessage bmsg3 = 
        	new BasicMessage("Weather", getAgentRep(), "kqml", getQuery1("Weather"));
		System.out.println(new StringBuffer("******* ").append(this._name).append(
		    " SENDING QUERY  in thread: *******").append(Thread.currentThread()).append(
		    " \n").append(bmsg3).toString());        	
        this.sendQuery(bmsg3, "Weather"); 
              BasicMessage bmsg4 = 
        	new BasicMessage("Weather", getAgentRep(), "kqml", getQuery2("Weather"));
		System.out.println(new StringBuffer("******* ").append(this._name).append(
		    " SENDING QUERY  in thread: *******").append(Thread.currentThread()).append(
		    " \n").append(bmsg4).toString());        	
        this.sendQuery(bmsg4, "Weather");  
        
             BasicMessage bmsg5 = 
        	new BasicMessage("Agent1", getAgentRep(), "kqml", getQuery2("Agent1"));
		System.out.println(new StringBuffer("******* ").append(this._name).append(
		    " SENDING QUERY  in thread: *******").append(Thread.currentThread()).append(
		    " \n").append(bmsg5).toString());        	
        this.sendQuery(bmsg5, "Agent1");     
	}
}
