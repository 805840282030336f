/*
 * Registers one named agent with the KAoS directory over a chosen transport, then keeps the
 * process alive. main reads the command-line flags, fills in a default domain, and passes the
 * values to initialize. initialize sets the CSI transport before it fetches Registration,
 * optionally registers each domain, then creates and registers the agent description and fetches a
 * PolicyChecking service. After that the main thread waits on its own monitor, which nothing in
 * this class notifies.
 */
package kaos.core.csi.usecase;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.registration.Registration;
import kaos.core.service.directory.KAoSAgentDescription;

public class SimpleAgent {
  /**
   * Set by initialize from the name, domains and transport passed in; stays null if initialize
   * returns early.
   */
  private KAoSAgentDescription _agentDescription;
  private PolicyChecking _policyChecking;

  public void initialize(String agentName, String transport, Vector domainNames, boolean registerDomains) throws Exception{
    Registration reg = null;
    try{
      // The transport is set before getRegistration so that the Registration returned is for that
      // transport. If either call fails, initialize prints and returns normally without throwing,
      // so main does not see the failure and still goes on to wait.
      CSIFactory.setCurrentTransport(transport);
      reg = CSIFactory.getRegistration();
    }catch(Exception e){
      e.printStackTrace();
      System.out.println("  **** Unable to obtain CSI services: Registration. Exiting...");
      return;
    }

    if (registerDomains) { // Register all the domains specified by the user
      for (Enumeration e = domainNames.elements() ; e.hasMoreElements() ;) {
        String domainName = (String)e.nextElement();
        System.out.println("\n     <>  Will register domain: "+domainName+"\n");
        try {
          // A DirectoryFailure ends initialize, so the agent itself is never registered.
          // AlreadyRegisteredException counts as success, and the loop moves on to the next
          // domain.
          reg.registerDomain(domainName);
        }catch(DirectoryFailure df){
          System.out.println("\n   Due to Directory Failure unable to register domain: "+domainName);
          df.printStackTrace();
          return;
        }catch(AlreadyRegisteredException e3){
          /* The domain may already have been registered with the directory
           * by someone else; continue with the next one.
           */
          System.out.println("    The following domain has already been registered: "+domainName);
        }
      }
    }

    // agentName fills both of the first two arguments. The same Vector that drove domain
    // registration becomes the agent's domain list, whether or not registerDomains was true.
    _agentDescription  = reg.createKAoSAgentDescription(agentName, agentName, domainNames, transport, null);
    reg.registerEntity(_agentDescription, true, false);
    System.out.println("Registered agent "+agentName);
    
    // We will need to do some policy checking for this agent
    _policyChecking = CSIFactory.getPolicyChecking();
  }

  public static void main(String[] args) throws Exception{
    /* Specifying values on the command line should overrule any preset
     * values
     */
    String agentName = null;
    String transport = null;
    Vector domainNames = null;
    // Domains are registered unless -registerDomains is given a value other than "true".
    boolean registerDomains = true;
    
    if (args.length > 0) { // read in arguments from command line
      String token =  null;
      // Each flag that takes a value consumes the next argument through i++. Unknown arguments are
      // skipped silently. A missing value ends the program only for -name and -transport; for
      // -domains and -registerDomains it is ignored.
      for(int i=0; i < args.length; i++){
        if(args[i].equalsIgnoreCase("-name")){
          if((i+1) < args.length){
            token = args[i+1];
            i++;
            agentName = token;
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
          if((i+1) < args.length){
            token = args[i+1];
            i++;
            domainNames = new Vector();
            String tempStr = token;
            // StringTokenizer drops empty pieces, so "A,,B" gives [A, B]. A second -domains
            // replaces the earlier list instead of adding to it.
            StringTokenizer st = new StringTokenizer(tempStr, ",");
            while(st.hasMoreTokens()){
              domainNames.add(st.nextToken());
            }
          }

        }else if(args[i].equalsIgnoreCase("-registerDomains")){
          if((i+1) < args.length){
            token = args[i+1];
            i++;
            // parseBoolean is true only for "true" in any case, so "-registerDomains yes" turns
            // domain registration off.
            registerDomains = Boolean.parseBoolean(token);
          }
        }
      }
    }

    // A name made only of spaces is rejected here, just like a missing one.
    if (agentName == null || agentName.trim().length() == 0) {
      System.out.println("\n     *** Must specify agent name with -name\n");
      return;
    }

    if (transport == null) {
      System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
      return;
    }

    if (domainNames == null) {
      domainNames = new Vector();
      String DEFAULT_DOMAIN = "SimpleAgentDomain";
      domainNames.add(DEFAULT_DOMAIN);
      System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: "+domainNames);
    }

    System.out.println(" <>  Agent name:                 "+agentName);
    System.out.println(" <>  Requested transport:        "+transport);
    System.out.println(" <>  Requested domains:          "+domainNames);
    System.out.println(" <>  Register domains:           "+registerDomains);
    SimpleAgent sg = new SimpleAgent();
    try {
      sg.initialize(agentName, transport, domainNames, registerDomains);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // The main thread waits on its own monitor with no timeout, so the program stays up after
    // registration.
    synchronized(Thread.currentThread()){
      Thread.currentThread().wait();
    }
    
  }
}
