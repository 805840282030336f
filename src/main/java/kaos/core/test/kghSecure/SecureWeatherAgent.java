package kaos.core.test.kghSecure;

import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.Message;
import com.globalinfotek.coabsgrid.MessageListener;
import com.globalinfotek.coabsgrid.ServiceRep;
import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;

import edu.uwf.kaos.coabsgrid.KAoSAgentRegistrationHelper;
import edu.uwf.kaos.coabsgrid.KAoSAgentRep;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;

/** A simple weather agent demonstrating mediation between legacy code
 *  and a KAoS agent.
 */
public class SecureWeatherAgent implements MessageListener, Serializable {

	protected String name;
	
	private LegacyWeatherService weatherService;

	protected KAoSAgentRegistrationHelper reg;
	private boolean noFileP = false;

	
	private String sampleQueryText = 
		  "(ask-one"
		+ "\n  :sender sampleuser"
	 	+ "\n  :receiver WeatherAgent"
	 	+ "\n  :ontology weather"
	 	+ "\n  :content (query :city Vienna :state VA :country USA "
	 	+ ")"   // close paren for (query     
	 	+ ")";  // close paren for (ask-one

	/**
	 * Registration without key material; used by the constructor that takes a weather service.
	 */
	private final void init() throws IOException, ClassNotFoundException
	{
		// Create and export our agent.
		
		reg = new KAoSAgentRegistrationHelper(name);
		// Register this object to listen for incoming messages.
		reg.addMessageListener(this);
		
//	 	Set the name in the CoABSAgentDescription.
	 	CoABSAgentDescription aThing = new CoABSAgentDescription(name);
	 	aThing.name = name;
//	 	Register the agent with an agentrep in the lookup service.
	 	reg.addAdvertisedCapabilities(new Entry[] {aThing});
	 	reg.registerAgent();
	 	
	 	System.out.println("\n      ******   WeatherAgent.init:  AGENT REGISTRATION DONE!!!   ******");
	 	System.out.println("\n      ******   WeatherAgent.init: registration succeeded: "+
	 			reg.isRegistered());

	}

	
	/**
	 * Same as init() but the helper is built with a key file location; the listener is still added
	 * before registerAgent.
	 */
	private final void init(String keyFileParentDirectory, String keyname) throws IOException, ClassNotFoundException
	{
		// Create and export our agent.
		
		reg = new KAoSAgentRegistrationHelper(name, keyFileParentDirectory, keyname);
		// Register this object to listen for incoming messages.
		reg.addMessageListener(this);
		
//	 	Set the name in the CoABSAgentDescription.
	 	CoABSAgentDescription aThing = new CoABSAgentDescription(name);
	 	// Set again after the constructor so the advertised entry carries the agent name in its
	 	// public field.
	 	aThing.name = name;
//	 	Register the agent with an agentrep in the lookup service.
	 	reg.addAdvertisedCapabilities(new Entry[] {aThing});
	 	reg.registerAgent();
	 	
	 	System.out.println("\n      ******   WeatherAgent.init:  AGENT REGISTRATION DONE!!!   ******");
	 	System.out.println("\n      ******   WeatherAgent.init: registration succeeded: "+
	 			reg.isRegistered());

	}

  /**
   * Synchronized so replies are composed one message at a time.
   */
  public synchronized void messageAdded(Message message) {
  	System.out.println("******* "+name+" RECEIVED MESSAGE *******");
  	// Assumes reg is also an AgentRegistrationHelper; the cast fails otherwise.
  	System.out.println("******* "+((com.globalinfotek.coabsgrid.AgentRegistrationHelper) reg).getMessageQueue().size()+" messages now in queue.      *******" +
  			"\n" + message);
    respondToWeatherQuery(message);
  }
  
  protected void respondToWeatherQuery(Message message) {
    // Send a reply.
  	AgentRep sender;
  	try{
        // A remote failure looking up the sender drops the message with no reply.
        sender = message.getSenderAgentRep();
  	}
  	catch(RuntimeException re){
  		re.printStackTrace();
      	return;
  	}
    if (sender != null) {   
    	System.out.print("*** Responding to msg from  " + 
    			((ServiceRep) sender).getName()
    			+ "....");
    	// Null means neither :city nor :latitude was found in the raw text.
    	Message reply = composeReplyMessage(message);
     	if (reply != null) {
       		System.out.println("*** Responding by sending reply  " + reply);
       	try {
    	   sender.addMessage(reply);
       		System.out.println("done.");
       	} catch (RemoteException e) {
       		e.printStackTrace();
       	}
       } else {
       	System.out.println("*** Will send no reply - this is not a weather inquiry. ");
       }
    } else {
    	System.out.println("*** Ignoring msg with no sender DefaultAgentRep.");
    }
  }
  
   // Determine the reply message for weather queries.
  private final Message composeReplyMessage(Message aMsg) {
 	 BasicMessage reply = null;
  	 int leftIndex, rightIndex, firstIndex;
  	 
  	 // Values end at the next space, a closing paren or the end of the text.
  	 String queryText = aMsg.getRawText();
  	 AgentRep myAgentRep = reg.getAgentRep();
  	 KAoSAgentRep myKRep = (KAoSAgentRep) myAgentRep;
  	 	 		 	 	 
  	 System.out.println("\n  **** WeatherAgent.composeReply: I'm from domain: " + myKRep.getDomainName());
  	 
  	 // To parse for a complete location (city, state, country) combination
  	 leftIndex = queryText.indexOf(":city ");  	 
  	 if (leftIndex > -1){
  		 // 6 is the length of ":city ".
  		 rightIndex = leftIndex + 6;
  		 String cityName = queryText.substring(rightIndex, valueEnd(queryText, rightIndex));
  		 // A missing key makes indexOf -1, so the offset is taken from position 6 or 8 and a wrong
  		 // slice results; 7 and 9 are the key lengths.
  		 firstIndex = queryText.indexOf(":state ") + 7;
  		 String stateName = queryText.substring(firstIndex, valueEnd(queryText, firstIndex));
  		 firstIndex = queryText.indexOf(":country ") + 9;
  		 String countryName = queryText.substring(firstIndex, valueEnd(queryText, firstIndex));
  		 reply = new BasicMessage(aMsg.getSenderServiceRep().getName(), myAgentRep, "kqml", weatherService.getForecast(cityName, stateName, countryName));
  	  }
  	 
  	 // To parse for latitude and longitude
  	 leftIndex = queryText.indexOf(":latitude ");
  	 // Checked last, so a coordinate reply replaces a city reply when both are present.
  	 if (leftIndex > -1 && queryText.indexOf(":longitude ") > -1){
  		 // 10 and 11 are the lengths of ":latitude " and ":longitude ".
  		 rightIndex = leftIndex + 10;
  		 String latitude = queryText.substring(rightIndex, valueEnd(queryText, rightIndex));
  		 firstIndex = queryText.indexOf(":longitude ") + 11;
  		 String longitude = queryText.substring(firstIndex, valueEnd(queryText, firstIndex));
  		 reply = new BasicMessage(aMsg.getSenderServiceRep().getName(), myAgentRep, "kqml", weatherService.getForecast(latitude, longitude));
  	 }
  	 return reply;
  }

  // Index where a value starting at from ends: next space, closing paren or end of text.
  private static int valueEnd(String text, int from) {
  	 int end = from;
  	 while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != ')') {
  		 end++;
  	 }
  	 return end;
  }
  
  public void unexport() {
    reg.unexport(false); 
  }
  
  public void reexport() throws IOException {
    reg.reexport();
  }
  
  public AgentRep getAgentRep() { 
  	return reg.getAgentRep();
  	}

  
  public static void main(String[] args) throws IOException, ClassNotFoundException {
  	
  	// With exactly three arguments they are name, key file parent directory and key name; any
  	// other count falls back to the built-in defaults.
  	if (args.length == 3) {
  		new SecureWeatherAgent(args[0],args[1],args[2]);
  	} else {
  		new SecureWeatherAgent("WeatherAgent","agents","userkey2");
  	}
  }

  
	/** Get the agent started with its name and weather service.
	 * 
	 * @param n name of the agent.
	 * @param weatherService service used to answer weather queries.
	 */

	public SecureWeatherAgent(String n, LegacyWeatherService weatherService) throws IOException, ClassNotFoundException{ 
		// This constructor uses the registration without key material, even in this class.
		this.name = n;
		
		this.weatherService=weatherService;
		init();
	}

	/**
	 * The only constructor that registers with key material.
	 */
	public SecureWeatherAgent(String n, String keyFileParentDirectory, String keyname) throws IOException, ClassNotFoundException{ 
		this.name = n;
		
		this.weatherService=new LegacyWeatherService();
		init(keyFileParentDirectory, keyname);
	}

}
