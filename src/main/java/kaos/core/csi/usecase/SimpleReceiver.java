/*
 * Registers a receiver agent that listens for transport messages and directory events, and answers
 * every readable message with an acknowledgement. main reads the flags, gets Registration for the
 * transport, registers the domains and creates the agent description, then hands the description
 * to initialize. initialize binds the listener, adds a remote event listener for the description's
 * first locator, and only then registers the entity. Messages whose content is a DirectoryEventMsg
 * are passed to receiveDirectoryEvent and then logged and acknowledged like any other. Once set
 * up, the main thread waits forever on its own monitor.
 */
package kaos.core.csi.usecase;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.DirectoryEvent;
import kaos.core.service.directory.DirectoryEventListener;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.DirectoryEventMsg;
import kaos.core.util.MsgUtils;

public class SimpleReceiver implements MessageListener, DirectoryEventListener{

  protected KAoSAgentDescription _agentDescription = null;
  protected TransportSupport _transportSupport;

  public void initialize(String receiverName, KAoSAgentDescription receiverAgentDescr, String transport) throws Exception{
    //Since will register receiver in KAoS, must obtain requested transport
    CSIFactory.setCurrentTransport(transport);
    Registration reg = CSIFactory.getRegistration();
    _agentDescription = receiverAgentDescr;
    _transportSupport = CSIFactory.getTransportSupport();
    // Must bind receiver to a transport mechanism
    _transportSupport.bindMsgListenerToTransport(this, receiverName, _agentDescription);
    // Only the first locator is used, so the description must have at least one; an empty array
    // throws ArrayIndexOutOfBoundsException here.
    reg.addRemoteEventListener(_agentDescription.getLocators()[0]);
    reg.registerEntity(_agentDescription, true, false);
    System.out.println("\n   *** SimpleReceiver: registered in KAoS using KAoSAgentDescription:\n "+_agentDescription);
  }

  public void receiveMessage(TransportMessage msg){
    System.out.println("\n   *** SimpleReceiver: received transport message:\n"+msg);
    Object o = MsgUtils.unwrapObjectContent(msg);
    if (o == null) {
      System.out.println("\n   *** SimpleReceiver: \n receiveMessage: could not retrieve the content from: "+msg);
      return;
    }
    // There is no return after handling the event, so directory events also fall through to the
    // log line and the acknowledgement below.
    if(o instanceof DirectoryEventMsg) {
      this.receiveDirectoryEvent(((DirectoryEventMsg) o).getDirectoryEvent());
    }
    String senderName = MsgUtils.getSender(msg);
    System.out.println("\n   *** SimpleReceiver: received the following content from "+senderName+": "+o);
    /* Send an acknowledgement */
    String outMsg = "\n\n   Acknowledgement from "+_agentDescription.getAgentNickname()+" that the message:\n "+o+"\n\n   has been received.";
    try{
      // The reply is addressed through the incoming message. A send failure is printed and
      // swallowed so the listener keeps running, and the log line after it is printed either way.
      _transportSupport.sendMessageTo(_agentDescription, msg, outMsg);
    }catch(Exception e){
      e.printStackTrace();
    }
    System.out.println("\n   *** SimpleReceiver: sent the following acknowledgement:"+outMsg);
  }

  public boolean equals(Object obj){
    if(obj == this){
      return true;
    }

    if(!(obj instanceof SimpleReceiver)){
      return false;
    }

    // As in the sender, two receivers are equal when their entity names hash the same.
    int tempHashCode = (((SimpleReceiver)obj)).hashCode();

    return (this.hashCode() == tempHashCode);
  }

  public int hashCode(){
    // Needs _agentDescription, which initialize sets; before that, this throws
    // NullPointerException.
    return _agentDescription.getEntityNameAsString() == null ? super.hashCode() : _agentDescription.getEntityNameAsString().hashCode();
  }

  // Allows for receiver to be run as a stand-alone program from the command line
  public static void main(String[] args) throws Exception {
    /* Specifying values on the command line should overrule any preset
     * values */
    String receiverName = null;
    String transport = null;
    Vector domainNames = null;

    if (args.length > 0) { // read in arguments from command line
      String token =  null;
      for(int i=0; i < args.length; i++){
        if(args[i].equalsIgnoreCase("-name")){
          if((i+1) < args.length){
            token = args[i+1];
            i++;
            receiverName = token;
          }else{
            System.out.println("Must specify Entity Name with -name");
            System.exit(0);
          }

        }else if(args[i].equalsIgnoreCase("-transport")){
          if((i+1) < args.length){
            token = args[i+1];
            i++;
            transport = token;
          }else{
            System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
            System.exit(0);
          }

        }else if(args[i].equalsIgnoreCase("-domains")){
          // -domains does not advance i, so its value is checked again as an argument on the next
          // pass and skipped, since it matches no flag.
          if((i+1) < args.length){
            token = args[i+1];
            domainNames = new Vector();
            String tempStr = token;
            StringTokenizer st = new StringTokenizer(tempStr, ",");
            while(st.hasMoreTokens()){
              domainNames.add(st.nextToken());
            }
          }

        }
      }
    }

    // Only null is rejected; an empty or blank name is accepted.
    if (receiverName == null){
      System.out.println("\n     *** Must specify Entity Name with -name\n");
      return;
    }

    if (transport == null) {
      System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
      return;
    }

    if (domainNames == null) {
      domainNames = new Vector();
      // Unlike the other flags, a missing -domains value falls back to this single default domain.
      String DEFAULT_DOMAIN = "TestDomain";
      domainNames.add(DEFAULT_DOMAIN);
      System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: "+domainNames);
    }

    System.out.println("\n     <>  Name of entity to receive messages: "+receiverName);
    System.out.println("\n     <>  Requested transport:                "+transport);
    System.out.println("\n     <>  Requested domains:                  "+domainNames+"\n");

    Registration reg = null;
    try{
      // main sets the transport here as well, because Registration is needed to register domains
      // and create the description before initialize runs.
      CSIFactory.setCurrentTransport(transport);
      reg = CSIFactory.getRegistration();
    }catch(Exception e){
      e.printStackTrace();
      System.out.println("  **** Unable to obtain CSI services: Registration. Exiting...");
      return;
    }
    System.out.println("\n     <>  Obtained registration "+reg+"\n\n");

    for (Enumeration e = domainNames.elements() ; e.hasMoreElements() ;) {
       String domainName = (String)e.nextElement();
       System.out.println("\n     <>  Will register domain: "+domainName+"\n");
       try {
         // A DirectoryFailure exits main before the receiver is created, so nothing listens.
         // AlreadyRegisteredException is logged, and registration continues with the next domain.
         reg.registerDomain(domainName);
       }catch(DirectoryFailure df){
         System.out.println("\n   Due to Directory Failure unable to register domain: "+domainName);
         df.printStackTrace();
         return;
       }catch(AlreadyRegisteredException e3){
         /* The domain may already have been registered with the directory
          * by someone else; continue with the next one. */
         System.out.println("    The following domain has already been registered: "+domainName);
       }
    }

    // The receiver name fills both of the first two arguments, and the parsed domains become the
    // agent's domain list.
    KAoSAgentDescription receiverAgentDescr  = reg.createKAoSAgentDescription(receiverName, receiverName, domainNames, transport, null);
    SimpleReceiver sr  = new SimpleReceiver();

    try{
      sr.initialize(receiverName, receiverAgentDescr, transport) ;
    }catch(Exception e2){
      e2.printStackTrace();
      return;
    }
    System.out.println("\n\n   "+receiverName+" ready to receive messages!\n\n");
    // Put the main thread to sleep
    synchronized(Thread.currentThread()){
      Thread.currentThread().wait();
    }
  }

  /**
   * Returns true since we want to listen for all directory
   * events
   * @param event DirectoryEvent
   * @return boolean
   */
  public boolean isListeningForEvent(DirectoryEvent event) {
    // Accepts every event, whatever its name or content.
    return true;
  }

  public void receiveDirectoryEvent(DirectoryEvent event) {
    // Only prints the event's name and description, whether it came from the directory or from a
    // DirectoryEventMsg unwrapped in receiveMessage.
    System.out.println("Received DirectoryEvent "+event.getName()+"\n"+event.getDescription());
  }

}
