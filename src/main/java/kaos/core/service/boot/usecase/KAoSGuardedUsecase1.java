package kaos.core.service.boot.usecase;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

import javax.agent.TransportMessage;

import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.util.MsgUtils;
import kaos.ontology.vocabulary.ActionConcepts;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrPayload;

/**
 * A sample <code>KAoS Agent</code>.
 *
 * This agent does the following:
 *
 *  Registers with KAOS under a particular kind of transport.
 *  Then waits for incoming messages, echoes each one back to its sender
 *   and checks whether a communication action is permitted.
 *
 */
public class KAoSGuardedUsecase1 extends KAoSAgent
{
	

	  
/**
 * Conversation flag key.
 */
protected static final String CONVERSATION_FLAG = "conversation-flag";		
protected static final String[] STATEMENT = {"Here I am!","I hear you.","Life is good.","So it is..."};
protected static final PrintStream LOGGER = System.out;


  /**
   * Handles an incoming transport message.
   * Extracts the string contents and the AclMessage contents of the transport
   * message and prints them in a readable format.
   * Replies to the sender of the Transport message, sending a inform which
   * contains the incoming message echoed back, then checks a permission.
   *
   */
  public void receiveMessage(TransportMessage tmsg) {
    // A message whose string content cannot be unwrapped is only logged: no reply is sent and no
    // permission check runs.
    printTransportMessage(tmsg);
    String msgString = MsgUtils.unwrapStringContent(tmsg);
    if (msgString == null) {
      LOGGER.println("\n receiveMessage: could not retrieve the content from: "+tmsg);
    }
    else {
      // When no AclMessage can be extracted, the sender is reported as "UNKNOWN" for logging and
      // for the comparison below.
      AclMessage acrAclMsg = MsgUtils.getAclMessage(tmsg);
      AcrAgentName msender = null;
      if (acrAclMsg == null) { 
        msender = new AcrAgentName("UNKNOWN"); 
      }
      else {
        msender = acrAclMsg.getSender(); 
      }
      LOGGER.println(" received content: "+msgString+" from: "+msender);

      // The reply keeps the incoming ACL sender, so when it reaches an agent running this same
      // handler, its ACL sender equals that agent's own name. It is then logged as an
      // acknowledgement instead of being echoed again, which ends the exchange after one round.
      if (!msender.equals(_name)) {
        LOGGER.println(" sending acknowledgement ");
        AclMessage oPayloadMessage = new AclMessage("inform");
        oPayloadMessage.setSender(acrAclMsg.getSender());
        // Only the first ACL receiver is carried over; any other receivers are dropped.
        oPayloadMessage.addReceiver(acrAclMsg.getReceivers()[0]);
        oPayloadMessage.setContent(acrAclMsg.getContent());
        AcrPayload oPayload = new AcrPayload(oPayloadMessage);

        // make the transport message payload travel with it
        TransportMessage replyTMsg= _messageTransportService.createTransportMessage();
        // Transport addresses are swapped here, unlike the ACL sender and receiver above, which
        // are kept as received.
        replyTMsg.setSender(tmsg.getReceiver());
        replyTMsg.setReceiver(tmsg.getSender());
        replyTMsg.setPayload(oPayload);
        // A failed send is printed and does not stop the permission check below.
        try {
          _messageTransportService.sendMessage(replyTMsg);
        }
        catch(Exception err) {
          err.printStackTrace();
        }
        // The permission check runs once per echoed message and never for acknowledgements.
        testCheckPermission();
      }
      else {
        LOGGER.println(" received acknowledgement ");
      }
    }
  }

	
	/**
	 * A denial shows up as an exception from checkPermission. It is logged here and never
	 * rethrown, so message handling carries on either way.
	 */
	private void testCheckPermission() {
		HashMap properties = new HashMap();
		properties.put(ActionConcepts.hasDestination(),"urn:KAoS#KAoSDirectoryService");
		try {
			checkPermission(ActionConcepts.CommunicationAction(),properties);
            LOGGER.println(" Permission granted for action:\n   "+ActionConcepts.CommunicationAction()+
                                       "\n    "+properties);
		}
		catch (Exception e) {
			e.printStackTrace();
            LOGGER.println("\n Permission *not* granted for action:\n   "+ActionConcepts.CommunicationAction()+
                                       "\n    "+properties);
		}
	}

  	

  /**
   * Flag names match regardless of case and unknown arguments are skipped. A flag with no value
   * exits with status 0.
   */
  public static void main(String[] args) throws Exception {
    String name = null;
    String transport = null;
    
    if (args.length > 0) {
      for (int i=0;i<args.length;i++) {
        if (args[i].equalsIgnoreCase("-name")) {
          if (i+1<args.length) {
            name = args[i+1];
            i++;
          }else {
            System.out.println("Must specify Agent Name with -name");                                                                                    
            System.exit(0);
          }
        }
        else if (args[i].equalsIgnoreCase("-transport")) {
          if (i+1<args.length) {
            transport = args[i+1];
            i++;
          }
          else {
            System.out.println("Must specify Agent transport with -transport");
            System.exit(0);
          }
        }
      }
    }
		// The agent is registered in the single domain "TestDomain".
		Vector domains = new Vector(1);
		domains.add("TestDomain");
    LOGGER.println("\nJAS Use Case I : "+name+" is using transport: "+transport+". It starts, registers and waits for messages\n"
    		  + "=================================================================================================================\n");

    try {
      // The class is named by its fully qualified name, so moving or renaming this class means
      // updating this string.
      KAoSBootstrapper.instantiateKAoSAgent(null, "kaos.core.service.boot.usecase.KAoSGuardedUsecase1",
                                                         domains, name, true, true, transport);
    }
    catch (Exception err) { 
      err.printStackTrace(); 
      return; 
    }

    // the agent is now registered in KAoS and known to others...
    
    // nothing else to do ... just wait (ad infinitum) until this Agent receives
    // an incoming message.

    LOGGER.println("" + name + " waiting for incoming messages ..." );
    // Nothing in this class notifies this monitor, so main blocks while incoming messages are
    // handled.
    synchronized(Thread.currentThread()) { Thread.currentThread().wait(); };
  }
}
