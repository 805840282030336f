/*
 * Runs a directory service over TCP from the command line. main obtains a TCP service root and
 * parses options into a name, a JTP flag, ontology names and domain descriptions. It then builds
 * and initializes the service, loads each ontology, registers each domain, adds an admin
 * authentication object if a system property supplies one, starts a local servlet host if
 * configured, and then blocks. acquireMessageTransportService selects the TCP transport from the
 * inherited transport system.
 */
package kaos.core.service.directory.tcp;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.transport.tcp.TCPKAoSServiceRootImpl;
import kaos.core.service.transport.tcp.TCPMessageTransportService;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;

public final class TCPDirectoryService extends KAoSDirectoryService {
  /**
   * Throws if no transport system is set. Otherwise it returns the first
   * TCPMessageTransportService found, or null if there is none.
   */
  public MessageTransportService acquireMessageTransportService() throws Exception{
    if (_transportSystem == null){
      throw new Exception("TransportSystem is null; cannot acquire MessageTransportService!");
    }
    MessageTransportService [] list=_transportSystem.getMessageTransportServices();
    for (int i=0;i<list.length;i++){
      if (list[i] instanceof TCPMessageTransportService){
        return list[i];
      }
    }
    return null;
  }
  protected JasBeanImpl obtainEntityEnv(){
    JasBeanImpl env=null;
    env=new JasBeanImpl();
    // The environment bean holds the single key "directory-service-locator", whose value is that
    // same string.
    env.set("directory-service-locator","directory-service-locator");
    return env;
  }
  /**
   * Ignores its argument, so domain event logging does nothing here.
   */
  public void logDomainEvents(String logEvents){
  }
/**
 *
 * internal
 */
  private void printDebugString(String msg, int loggerDisplayLevel){
    // Forwards to this instance's logger, passing the display level through unchanged.
    _logger.logMessage(msg,loggerDisplayLevel);
  }
  private Logger _logger=Logger.getLogger(this);
/**
 * The main-method.
 * Options: -name, -useJTP, -ontologies (comma separated), -domains (comma separated)
 */
  public static void main(String args[]){

    TCPKAoSServiceRootImpl impl=null;
    try {
        impl=new TCPKAoSServiceRootImpl();
    } catch(Exception e){
        e.printStackTrace();
    }
    if (impl==null){
        System.out.println(" service root null!! Exiting.");
        return;
    }
    System.out.println("ServiceRoot acquired ...\n["+impl+"]\n");

    String name=null;
    String useJTP=null;
    String port=null;

    Vector ontologies = new Vector();
    Vector domains = new Vector();

    // Options are read left to right and matched ignoring case. Each recognized flag consumes the
    // argument after it by advancing i, and unknown arguments are skipped. For example "-name DS1
    // -domains a,b" sets name to DS1 and builds domain descriptions a and b.
    if(args.length>0){
        for(int i=0;i<args.length;i++){
            if(args[i].equalsIgnoreCase("-name")){
                // must be next
                if((i+1) < args.length){
                    name = args[i+1];
                    i++;
                } else {
                    System.out.println("Must specify Directory Service Name with -name");
                    System.exit(0);
                }
            } else if (args[i].equalsIgnoreCase("-useJTP")){
                if((i+1) < args.length){
                    useJTP = args[i+1];
                    i++;
                }
            } else if (args[i].equalsIgnoreCase("-ontologies")) {
                if((i+1) < args.length){
                   String ontologiesStr = args[i+1];
                   // StringTokenizer drops empty tokens, so "a,,b" yields only two ontology names.
                   StringTokenizer tokenizer = new StringTokenizer(ontologiesStr, ",");
                   while (tokenizer.hasMoreTokens()) {
                       ontologies.add(tokenizer.nextToken());
                   }
                   i++;
                }
            } else if (args[i].equalsIgnoreCase("-domains")) {
                if((i+1) < args.length){
                    String domainsStr = args[i+1];
                    StringTokenizer tokenizer = new StringTokenizer(domainsStr, ",");
                    while (tokenizer.hasMoreTokens()) {
                       DefaultDomainDescription desc = new DefaultDomainDescription();
                       desc.setDomainName(tokenizer.nextToken());
                       domains.add(desc);
                    }
                    i++;
                }
            }
        }
    }

    // JTP defaults to "true" and is turned into a boolean by MsgUtils.getBoolean when the service
    // is initialized.
    if(useJTP == null){
        useJTP = "true";
    }

    System.out.println("       DS name:      "+name+
                       "\n        useJTP:      "+useJTP);


      try{
        TCPDirectoryService directoryService=null;

        System.out.println("creating new TCP DS");

        directoryService=  new TCPDirectoryService();

        System.out.println("initializing TCP DS");

        // Initialization happens before any ontology is loaded or domain registered. Ontologies
        // are loaded before domains.
        directoryService.initialize(impl,name,MsgUtils.getBoolean(useJTP),"nasa");

        // load any ontologies
        Iterator it = ontologies.iterator();
        while (it.hasNext()) {
            directoryService.loadOntology((String) it.next(), true);
        }

        // register any domains as well
        it = domains.iterator();
        while (it.hasNext()) {
            DefaultDomainDescription domain = (DefaultDomainDescription) it.next();
            // A domain that is already registered is reported and skipped, so the remaining
            // domains still register. Any other exception reaches the outer catch and ends
            // startup.
            try {
                directoryService.register(domain);
            } catch (AlreadyRegisteredException e) {
                System.out.println("Domain " + domain.getDomainName() + " is already registered (snapshot)");
            }
        }

        // the first KPAT account, from -Dkaos.kpat.admin=user:password
        String admin = System.getProperty("kaos.kpat.admin");
        // indexOf(':') > 0 requires a non-empty user name before the first colon. The password is
        // everything after that colon, so "root:a:b" gives user "root" and password "a:b".
        if (admin != null && admin.indexOf(':') > 0) {
            directoryService.addAuthenticationObject(new kaos.core.service.directory.authentication.KAoSAuthenticationObject(
                    admin.substring(0, admin.indexOf(':')), admin.substring(admin.indexOf(':') + 1),
                    new Vector<String>(), "Root Administrator", new Vector<String>(), null));
        }
        kaos.kpat.tunnel.LocalServletHost.startIfConfigured();

        System.out.println("\n\n"+
                           "    ****    Directory Service: "+name+
                           " initialized platform!   ****\n");
      }catch(Exception e){
        // Any setup failure is printed and main returns without blocking.
        e.printStackTrace();
        return;
      }
//---------------------
// Blocking
//---------------------
      synchronized(Thread.currentThread()){
        try{
          Thread.currentThread().wait();
        }catch(Exception e){
          e.printStackTrace();
        }
      }
  }
}
