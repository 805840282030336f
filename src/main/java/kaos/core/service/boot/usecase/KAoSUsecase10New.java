package kaos.core.service.boot.usecase;

import java.io.PrintStream;
import java.util.Vector;

import javax.agent.TransportMessage;

import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.util.MsgUtils;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrPayload;

/**
 * A sample <code>KAoS Agent</code>.
 *
 * This agent does the following:
 *
 *  Registers with KAOS under a particular kind of transport.
 *  Then waits for incoming messages and echoes each one back to its sender.
 *
 */
public class KAoSUsecase10New extends KAoSAgent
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
   * contains the incoming message echoed back.
   *
   */
  public void receiveMessage(TransportMessage tmsg) {
    // A message whose string content cannot be unwrapped is only logged, and no reply is sent.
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

      // The reply keeps the incoming ACL sender, so an agent running this handler receives it
      // under its own name and logs it as an acknowledgement. This stops two such agents from
      // echoing each other forever.
      if (!msender.equals(_name)) {
        LOGGER.println(" sending acknowledgement ");
        AclMessage oPayloadMessage = new AclMessage("inform");
        oPayloadMessage.setSender(acrAclMsg.getSender());
        // Only the first ACL receiver is carried over.
        oPayloadMessage.addReceiver(acrAclMsg.getReceivers()[0]);
        oPayloadMessage.setContent(acrAclMsg.getContent());
        AcrPayload oPayload = new AcrPayload(oPayloadMessage);

        // make the transport message payload travel with it
        TransportMessage replyTMsg= _messageTransportService.createTransportMessage();
        // Transport addresses are swapped, while the ACL fields above keep their original values.
        replyTMsg.setSender(tmsg.getReceiver());
        replyTMsg.setReceiver(tmsg.getSender());
        replyTMsg.setPayload(oPayload);
        // A failed send is printed and not rethrown, so one bad reply does not affect later
        // messages.
        try {
          _messageTransportService.sendMessage(replyTMsg);
        }
        catch(Exception err) {
          err.printStackTrace();
        }
      }
      else {
        LOGGER.println(" received acknowledgement ");
      }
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

	Vector domains = new Vector(1);
	domains.add("TestDomain");
    LOGGER.println("\nJAS Use Case I : "+name+" is using transport: "+transport+". It starts, registers and waits for messages\n"
            +"===================================================================\n");

    try {
      // The class is named by its fully qualified name; KAoSUsecase20New relies on this same call
      // with its own class name.
      KAoSBootstrapper.instantiateKAoSAgent(null, "kaos.core.service.boot.usecase.KAoSUsecase10New",
                                                         domains,name, false, true, transport);
    }
    catch (Exception err) { 
      err.printStackTrace(); 
      return; 
    }

    // the agent is now registered in KAoS and known to others...
    
    // nothing further, just wait...

    System.out.println("\n "+name+" waiting for incoming messages ..." );
    // Nothing in this class notifies this monitor, so main blocks here indefinitely.
    synchronized(Thread.currentThread()) { Thread.currentThread().wait(); };
  }
}
