package kaos.core.service.boot.usecase;

import java.io.PrintStream;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.util.KAoSAgentHelper;
import kaos.core.util.MsgUtils;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrPayload;

/**
 * A <code>KAoSWrappedUsecase</code> is a <b>non-KAoS Agent</b> which
 * nonetheless uses the KAoS <b>Bootstrapper</b> to "wrap" itself within
 * a KAoS Agent.
 * 
 * Incoming messages are delivered to this listener, and replies are
 * created and sent through the <code>KAoSAgentHelper</code>.
 */
public class KAoSWrappedUsecase implements MessageListener
{
	  
/**
 * Conversation flag key.
 */
protected static final String CONVERSATION_FLAG = "conversation-flag";		
protected static final String[] STATEMENT = {"Here I am!","I hear you.","Life is good.","So it is..."};
protected static final PrintStream LOGGER = System.out;


  /**
   * Store the name as set from the command line.  Also, we'll need our KAoSAgentHelper
   * as set from the KAoSBootstrapper.instantiateKAoSAgentHelper
   * call.
   *
   */
  private KAoSAgentHelper _kaosHelper;
  /**
   * May be null when no -name flag is given; equals and hashCode depend on it.
   */
  private String _name;

  public KAoSWrappedUsecase(String name) {
    _name = name;
  }

  /**
   * Handles an incoming transport message.
   * Extracts the string contents and the AclMessage contents of the transport
   * message and prints them in a readable format.
   * Replies to the sender of the Transport message, sending a inform which
   * contains a fixed acknowledgement statement.
   *
   */
  public void receiveMessage(TransportMessage tmsg) {
    // Unlike the KAoSAgent samples, the reply content here is always STATEMENT[1] rather than an
    // echo of the incoming content.
    System.out.println("\n   *****   Incoming transport message:\n"+tmsg);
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

      if (!msender.equals(_name)) {
        LOGGER.println(" sending acknowledgement ");
        AclMessage oPayloadMessage = new AclMessage("inform");
        oPayloadMessage.setSender(acrAclMsg.getSender());
        // Only the first ACL receiver is carried over; the ACL sender is kept as received.
        oPayloadMessage.addReceiver(acrAclMsg.getReceivers()[0]);
        oPayloadMessage.setContent(STATEMENT[1]);
        AcrPayload oPayload = new AcrPayload(oPayloadMessage);

        // make the transport message payload travel with it.  Note that we have
        // to create the reply message via the agent helper
        TransportMessage replyTMsg= _kaosHelper.createTransportMessage();

        // Transport addresses are swapped so the reply goes back to the sender of the incoming
        // message.
        replyTMsg.setSender(tmsg.getReceiver());
        replyTMsg.setReceiver(tmsg.getSender());
        replyTMsg.setPayload(oPayload);
        try {
          // Requires setKAoSAgentHelper to have been called first, since both creating and sending
          // the reply go through _kaosHelper.
          _kaosHelper.sendMessage(replyTMsg);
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
   * Two instances count as equal when their hash codes match, which keeps equals consistent with
   * hashCode.
   */
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof KAoSWrappedUsecase)) return false;
    return hashCode() == ((KAoSWrappedUsecase)obj).hashCode();
  }

  /**
   * Uses the name's hash, or the identity hash when the name is null, so nameless instances equal
   * only themselves unless identity hashes coincide.
   */
  public int hashCode() {
    return (_name == null ? super.hashCode() : _name.hashCode());
  }

  /**
   * The helper must be non-null, because its agent description is read immediately for logging.
   */
  public void setKAoSAgentHelper(KAoSAgentHelper helper) {
    _kaosHelper = helper;
    LOGGER.println("\n setKAoSAgentHelper: received agent description from helper: \n   "+
                       _kaosHelper.getKAoSAgentDescription()+"\n    ");
  }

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
    LOGGER.println("\nKAoSWrappedusecase : "+name+" is using transport: "+transport+". It starts, registers and waits for messages\n"
    		  + "=================================================================================================================\n");

    // The listener is built before the helper because instantiateKAoSAgentHelper takes it as an
    // argument. The helper is handed back to it afterwards.
    KAoSWrappedUsecase usecase = new KAoSWrappedUsecase(name);
    KAoSAgentHelper helper;
    try {
      helper = KAoSBootstrapper.instantiateKAoSAgentHelper(null, usecase, domains,name,true,transport);
    }
    catch (Exception err) { 
      err.printStackTrace(); 
      return; 
    }

    // the agent is now registered in KAoS and known to others...

    // we have to set the agent helper in the usecase...
    usecase.setKAoSAgentHelper(helper);
    
    // nothing else to do ... just wait (ad infinitum) until this Agent receives
    // an incoming message.
    LOGGER.println(""+name+" waiting for incoming messages ..." );
    // Nothing in this class notifies this monitor, so main blocks while replies are sent from
    // receiveMessage.
    synchronized(Thread.currentThread()) { Thread.currentThread().wait(); };
  }
}
