package kaos.core.test.kgh;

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
public class WeatherAgent implements MessageListener, Serializable {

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
	 * Order matters: the listener is added before registerAgent so no message arriving right after
	 * registration is missed.
	 */
	private final void init() throws IOException, ClassNotFoundException
	{
		// Create and export our agent.
		
		reg = new KAoSAgentRegistrationHelper(name);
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
   * Synchronized so replies are composed one message at a time, since the queue may deliver from
   * several threads.
   */
  public synchronized void messageAdded(Message message) {
  	System.out.println("******* "+name+" RECEIVED MESSAGE *******");
  	// Assumes reg is also an AgentRegistrationHelper; the cast fails with ClassCastException
  	// otherwise.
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
    	// Null from composeReplyMessage means neither :city nor :latitude was found.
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
  	 
  	 // Each value runs to the next space (state, country and longitude also stop at a close paren),
  	 // so it must be a single word; "(query :city Vienna :state VA :country USA )" gives Vienna, VA, USA.
  	 String queryText = aMsg.getRawText();
  	 AgentRep myAgentRep = reg.getAgentRep();
  	 KAoSAgentRep myKRep = (KAoSAgentRep) myAgentRep;
  	 	 		 	 	 
  	 System.out.println("\n  **** WeatherAgent.composeReply: I'm from domain: " + myKRep.getDomainName());
  	 
  	 // To parse for a complete location (city, state, country) combination
  	 leftIndex = queryText.indexOf(":city ");  	 
  	 if (leftIndex > -1){
  		 // 6 is the length of ":city ".
  		 rightIndex = leftIndex + 6;
  		 // With no space after the value, indexOf gives -1 and substring throws
  		 // StringIndexOutOfBoundsException.
  		 String cityName = queryText.substring(rightIndex, queryText.indexOf(' ', rightIndex));
  		 // A missing :state makes indexOf -1, so firstIndex becomes 6 and a wrong slice of text is
  		 // taken; 7 and 9 are the lengths of ":state " and ":country ".
  		 firstIndex = queryText.indexOf(":state ") + 7;
  		 String stateName = queryText.substring(firstIndex, valueEnd(queryText, firstIndex));
  		 firstIndex = queryText.indexOf(":country ") + 9;
  		 String countryName = queryText.substring(firstIndex, valueEnd(queryText, firstIndex));
  		 reply = new BasicMessage(aMsg.getSenderServiceRep().getName(), myAgentRep, "kqml", weatherService.getForecast(cityName, stateName, countryName));
  	  }
  	 
  	 // To parse for latitude and longitude
  	 leftIndex = queryText.indexOf(":latitude ");
  	 // Checked after the city branch, so when both forms are present the coordinate reply replaces
  	 // the city one.
  	 if (leftIndex > -1){
  		 // 10 and 11 are the lengths of ":latitude " and ":longitude ".
  		 rightIndex = leftIndex + 10;
  		 String latitude = queryText.substring(rightIndex, queryText.indexOf(' ', rightIndex));
  		 firstIndex = queryText.indexOf(":longitude ") + 11;
  		 String longitude = queryText.substring(firstIndex, valueEnd(queryText, firstIndex));
  		 reply = new BasicMessage(aMsg.getSenderServiceRep().getName(), myAgentRep, "kqml", weatherService.getForecast(latitude, longitude));
  	 }
  	 return reply;
  }
  
  // Index of the first space or close paren at or after from, or -1 if neither occurs.
  private static int valueEnd(String text, int from) {
  	 int space = text.indexOf(' ', from);
  	 int paren = text.indexOf(')', from);
  	 return (space < 0 || (paren >= 0 && paren < space)) ? paren : space;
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

  /**
   * The first argument, if any, is the agent name; the constructor registers the agent and the
   * process stays alive through it.
   */
  public static void main(String[] args) throws IOException, ClassNotFoundException {
  	if (args.length > 0) {
  		new WeatherAgent(args[0]);
  	} else {
  		new WeatherAgent("WeatherAgent");
  	}
  }

  
	/** Get the agent started with its name and weather service.
	 * 
	 * @param n name of the agent.
	 * @param weatherService service used to answer weather queries.
	 */

	public WeatherAgent(String n, LegacyWeatherService weatherService) throws IOException, ClassNotFoundException{ 
		this.name = n;
		
		this.weatherService=weatherService;
		init();
	}


	/**
	 * Uses a fresh LegacyWeatherService, whose answers ignore the query apart from the echoed
	 * location.
	 */
	public WeatherAgent(String n) throws IOException, ClassNotFoundException{ 
		this.name = n;
		this.weatherService=new LegacyWeatherService();
		init();
	}
}
