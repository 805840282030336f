/*
 * Starts a domain manager that reaches its directory service over TCP. main gets a service root
 * from DMBooter and takes the manager and directory names from exactly two arguments, otherwise
 * using built-in defaults. It then initializes the manager and blocks. The remote directory
 * locator is built from host and port entries in the directory service properties, and the TCP
 * transport is selected from the inherited transport system.
 */
package kaos.core.test.domainManagement.tcp;

import javax.agent.Locator;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.boot.DMBooter;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.service.transport.tcp.TCPMessageTransportService;
import kaos.domain.management.DomainManager;

import ri.JasBeanImpl;

public final class TestDomainManager extends DomainManager {
  private String _dirPort;
  private String _dirHost;
/**
 *
 * instantiation
 */
  public TestDomainManager(String nickname, String directoryServiceName){
    // Only stores the names in inherited fields; nothing connects until initialize is called.
    _nickName=nickname;
    _directoryName=directoryServiceName;
  }
/**
 * Builds the remote directory locator from the directory service properties.
 */
  protected Locator acquireRemoteDirectoryLocator(){

    // Host and port are read as strings from the "ds-properties" directory service properties and
    // passed to the locator unchanged.
    ServiceProperties props=
                DMBooter.getDirectoryServiceProperties("ds-properties");
    TCPLocator remoteLocator=new TCPLocator();
    remoteLocator.setHost((String)props.get("javax.agent.service.directory-host"));
    remoteLocator.setPort((String)props.get("javax.agent.service.directory-port"));
    // Logged at level 4, echoing the same two property values that were set on the locator.
    printDebugString(".acquireRemoteDirectoryLocator:\n"+
                     "     <Directory Host>:                 "+(String)props.get("javax.agent.service.directory-host")+"\n"+
                     "     <Directory Port>:                 "+(String)props.get("javax.agent.service.directory-port"),
                     4);
    return remoteLocator;
  }
  /**
   * Throws if no transport system is set. Otherwise it returns the first
   * TCPMessageTransportService, or null if there is none.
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
    // Supplies no environment bean.
    return null;
  }
/**
 * The main-method.
 * [0] domain-manager name
 * [1] directory name
 */
  public static void main(String args[]){
    ServiceRoot sr=null;
    try {
        sr=DMBooter.getServiceRoot();
    } catch(Exception e){
        e.printStackTrace();
    }
    if (sr==null){
        System.out.println(" service root null!! Exiting.");
        return;
    }
    System.out.println("ServiceRoot acquired ...\n["+sr+"]\n");

    String name=null,domainName=null;
    // Any argument count other than two, including one or three, falls back to the built-in names.
    if(args.length==2){
      System.out.println("DomainManager:");
      System.out.println("  <Domain Manager Name>:            "+args[0]);
      System.out.println("  <Directory Name>:                 "+args[1]);
      name=args[0];
      domainName=args[1];
    } else {
      name="Shri1";
      domainName="KAoSDirectoryService";
    }
      try{
        TestDomainManager ted=new TestDomainManager(name,domainName);
        ted.initialize(sr);
        System.out.println("\n\n"+
                           "    ****    Domain Manager: "+name+
                           " running!   ****\n");
      }catch(Exception e){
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
