/*
 * Registers a sender agent, binds it as a transport message listener, then every five seconds
 * looks up a receiver by name. For each lookup it asks policy checking whether a
 * CommunicationAction to that receiver is allowed, and only then sends a fixed greeting.
 * initialize must finish before sendMessageTo or hashCode is called, because it sets the
 * description, transport, query, policy and cache fields those methods read. Receiver descriptions
 * returned by the query service are cached by name. Replies arrive through receiveMessage, which
 * only prints them. A policy denial comes back as a KAoSSecurityException that leaves the send
 * loop in main.
 */
package kaos.core.csi.usecase;

import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NotLocatableException;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.MsgUtils;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.GroupConcepts;

public class SimpleGuardedSender implements MessageListener{

  protected KAoSAgentDescription _agentDescription = null;
  protected TransportSupport _transportSupport;
  protected QueryRegistration _query;
  protected PolicyChecking _policyChecking;
  /**
   * Maps a receiver name string to the KAoSAgentDescription returned by the query service. Only
   * non-null lookups are stored. It is created at the end of initialize, so it is null until
   * initialize completes.
   */
  private Hashtable _receiverDescriptions;

  public void initialize(String agentName, String transport, Vector domainNames) throws Exception{
    Registration reg = null;
    try{
      // On failure here initialize prints and returns without throwing, and the fields below stay
      // null.
      CSIFactory.setCurrentTransport(transport);
      reg = CSIFactory.getRegistration();
    }catch(Exception e){
      e.printStackTrace();
      System.out.println("  **** Unable to obtain CSI services: Registration. Exiting...");
      return;
    }

    for (Enumeration e = domainNames.elements() ; e.hasMoreElements() ;) {
      String domainName = (String)e.nextElement();
      System.out.println("\n     <>  Will register domain: "+domainName+"\n");
      try {
        // Every domain is always registered here; unlike the other agent, there is no flag to skip
        // this. A DirectoryFailure ends initialize, and AlreadyRegisteredException is reported and
        // skipped.
        reg.registerDomain(domainName);
      }catch(DirectoryFailure df){
        System.out.println("\n   Due to Directory Failure unable to register domain: "+domainName);
        df.printStackTrace();
        return;
      }catch(AlreadyRegisteredException e3){
        System.out.println("    The following domain has already been registered: "+domainName);
      }
    }

    _agentDescription  = reg.createKAoSAgentDescription(agentName, agentName, domainNames, transport, null);
    _transportSupport = CSIFactory.getTransportSupport();
    // Must bind receiver to a transport mechanism
    _transportSupport.bindMsgListenerToTransport(this, agentName, _agentDescription);
    reg.registerEntity(_agentDescription, true, false);

    _query = CSIFactory.getQueryRegistration();
    _policyChecking = CSIFactory.getPolicyChecking();
    _receiverDescriptions = new Hashtable();

  }

  public void receiveMessage(TransportMessage msg){
    System.out.println("\n   *** SimpleGuardedSender: received transport message:\n"+msg);
    // If the content cannot be unwrapped, the message is logged and dropped without reading the
    // sender.
    Object o = MsgUtils.unwrapObjectContent(msg);
    if (o == null){
      System.out.println("\n   *** SimpleGuardedSender: \n receiveMessage: could not retrieve the content from: "+msg);
      return;
    }
    String senderName = MsgUtils.getSender(msg);
    System.out.println("\n   *** SimpleGuardedSender: received the following content from "+senderName+": "+o);
  }

  public boolean equals(Object obj){
    if(obj == this){
      return true;
    }

    if(!(obj instanceof SimpleGuardedSender)){
      return false;
    }

    // Equality rests only on hashCode, which comes from the entity name, so two senders registered
    // under the same name compare equal.
    int tempHashCode = (((SimpleGuardedSender)obj)).hashCode();

    return (this.hashCode() == tempHashCode);
  }

  public int hashCode(){
    // Reads _agentDescription, so initialize must have set it. If the entity name is null, it
    // falls back to the identity hash from Object.
    return _agentDescription.getEntityNameAsString() == null ? super.hashCode() : _agentDescription.getEntityNameAsString().hashCode();
  }

  public void sendMessageTo(String entityNameAsString) throws SearchException,
      NotLocatableException, KAoSSecurityException, NullPointerException,
      ServiceFailure {
    Object msg = null;
    KAoSAgentDescription rec = null;
    
    // Only a found receiver is cached, so a receiver that was not found is looked up again on
    // the next send.
    if (_receiverDescriptions.containsKey(entityNameAsString)){
      rec = (KAoSAgentDescription)_receiverDescriptions.get(entityNameAsString);
    }else{
      // A null result here means nothing is cached, so the next call queries again. Below, it
      // makes this send return quietly without raising an exception.
      rec = _query.getActor(entityNameAsString);
      if (rec != null) {
        _receiverDescriptions.put(entityNameAsString, rec);
      }
    }

    System.out.println("\n   *** SimpleGuardedSender: Requested description for: "+entityNameAsString+"\n                  Received: \n\n    "+rec);
    
    if (rec == null) {
      return;
    }

    // Will throw an exception if violate any policies
    authorizeCommunicationAction(_agentDescription.getEntityNameAsString(), rec.getEntityNameAsString(), null, null, "tcp");
    msg = "\n\n   Hello World!";
    // The String literal is cast to Serializable, which String implements, so the cast cannot
    // fail.
    _transportSupport.sendMessageTo(_agentDescription, rec, (java.io.Serializable) msg);
    System.out.println("\n   *** SimpleGuardedSender: Sent the following message to "+entityNameAsString+": \n\n   "+msg);
  }

  /**
   * Checks whether the sender is permitted to perform a
   * CommunicationAction towards the receiver.
   * This method will throw an exception if the sender is
   * not allowed to send the message to the receiver.
   * @param senderName String
   * @param receiverName String
   * @param message String
   * @param senderTransport String
   * @param receivingTransport String
   */
  public void authorizeCommunicationAction(String senderName,
      String receiverName, String message, String senderTransport, String receivingTransport) throws KAoSSecurityException,
      NullPointerException, ServiceFailure {

    // The null check comes first, so no policy request is built for an unknown actor.
    if(senderName == null) {
      System.out.println("authorizeCommunicationAction: actorID null, unable to authorize for:\n destination:\n "+receiverName+"\n carriesMessage: "+message+"\n hasPartner: "+senderTransport);
      throw new NullPointerException();
    }

    /* Build a description of the CommunicationAction performed by the sender,
     * with the supplied properties, and ask policy checking whether it is
     * permitted. */
    HashMap propValues = new HashMap();
    // Each property is added only when its argument is non-null, so absent values are left out of
    // the map rather than mapped to null. For example, receiver "Bob" with the other arguments
    // null gives a one-entry map from hasDestination to "Bob".
    if(receiverName != null) {
      propValues.put(ActionConcepts.hasDestination(), receiverName);
    }
    if(message != null) {
      propValues.put(ActionConcepts.carriesMessage(), message);
    }    
    if(senderTransport != null) {
      propValues.put(GroupConcepts.hasPartner(), senderTransport);
    }
    try {
      // The sender name is the actor of the action, and CommunicationAction is its type.
      ActionInstanceDescriptionImpl aid =
        new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(),
          senderName, propValues);
      _policyChecking.checkPermission(aid, null);    

    }catch(KAoSSecurityException kse){
      // The original exception is printed and then replaced by a new one whose text names the
      // sender and receiver. The new exception does not carry the original as its cause.
      kse.printStackTrace();
      String errString = "\n\n  !!!! SECURITY VIOLATION !!!!\n\n  CommunicationAction NOT ALLOWED BETWEEN: \n\n  SENDER:   "+senderName+"\n  RECEIVER: "+receiverName+"\n\n";
      throw new KAoSSecurityException(errString);
    }catch(NullPointerException npe){
      // NullPointerException and ServiceFailure are caught only to be rethrown unchanged, so they
      // reach the caller as they were.
      throw npe;
    }catch(ServiceFailure sf) {
      throw sf;
    }
    catch(URISyntaxException e) { // URISyntaxException also maps to ServiceFailure
      e.printStackTrace();
      throw new ServiceFailure();
    }
  }

  public static void main(String[] args) throws Exception{
    /* Specifying values on the command line should overrule any preset
     * values
     */
    String senderName = null;
    String transport = null;
    String receiverName = null;
    Vector domainNames = null;

    if (args.length > 0) { // read in arguments from command line
      String token =  null;
      // Unlike the other flags, -domains does not advance i, so its value is looked at again as an
      // argument on the next pass. It matches no flag and is skipped, unless the list text itself
      // equals one of the flags.
      for(int i=0; i < args.length; i++){
        if(args[i].equalsIgnoreCase("-sender")){
          if((i+1) < args.length){
            token = args[i+1];
            i++;
            senderName = token;
          }else{
            System.out.println("Must specify Entity Name with -sender");
            System.exit(0);
          }

        }else if(args[i].equalsIgnoreCase("-receiver")){
          if((i+1) < args.length){
            token = args[i+1];
            i++;
            receiverName = token;
          }else{
            System.out.println("Must specify Receiver Name with -receiver");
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

    // These checks test only for null, so an empty name given as "" passes.
    if (senderName == null){
      System.out.println("\n     *** Must specify Sender Name with -sender\n");
      return;
    }
    if (receiverName == null){
      System.out.println("\n     *** Must specify Receiver Name with -receiver\n");
      return;
    }
    if (transport == null) {
      System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
      return;
    }

    if (domainNames == null) {
      domainNames = new Vector();
      String DEFAULT_DOMAIN = "SenderDomain";
      domainNames.add(DEFAULT_DOMAIN);
      System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: "+domainNames);
    }

    System.out.println("\n     <>  Sender name                 "+senderName);
    System.out.println("\n     <>  Receiver name               "+receiverName);
    System.out.println("\n     <>  Requested transport:        "+transport);
    System.out.println("\n     <>  Requested domains:          "+domainNames+"\n");
    SimpleGuardedSender sg = new SimpleGuardedSender();
    try{
      sg.initialize(senderName, transport, domainNames) ;
    }catch(Exception e2){
      e2.printStackTrace();
      return;
    }

    // Each pass looks up, authorizes and sends, then sleeps for 5000 ms. Any exception from
    // sendMessageTo leaves main at once. Only an interrupted sleep breaks out and reaches the wait
    // below.
    while(true){
      sg.sendMessageTo(receiverName);
      try{
        Thread.currentThread().sleep(5000);
      }catch(Exception e){
        e.printStackTrace();
        break;
      }
    }
    // Put the main thread to sleep
    synchronized(Thread.currentThread()){
      // Reached only after the sleep loop breaks; the thread then waits on its own monitor with no
      // timeout.
      Thread.currentThread().wait();
    }
  }

}
