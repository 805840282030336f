/*
 * Bootstraps only the agent naming service and the message transport system into the
 * DefaultServiceRoot instance, with the same boot-file loading and property slicing as Booter. The
 * private constructor runs once at class initialization through BOOTER and fills the shared
 * defaults. getServiceRoot builds each missing service from its slice of those properties and sets
 * message compression from a transport property before the transport is created.
 * getDirectoryServiceProperties exposes the same slicing for any service type.
 */
package kaos.core.service.boot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.util.SimpleLogger;

import ri.service.DefaultServiceRoot;
import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.util.HierarchialMap;
import ri.util.KVTReader;

public final class DMBooter {
      
  /**
   * Shared boot properties read by getServiceRoot() and getDirectoryServiceProperties; replaced by
   * setDefaultEnvironment.
   */
  private static BootProperties defaults;

  // restrict access to ourself
  private DMBooter () {
    
    String configFile = System.getProperty ("kaos.core.service.boot");
    if (configFile == null) {
	      System.out.println ("Booter: unable to locate the boot file for the platform!  Exiting...");
	      System.exit (1);
	    }
    String loggerDisplay = System.getProperty("kaos.logger.display");
	    // A non-integer value makes parseInt throw during class initialization.
	    if(loggerDisplay != null) SimpleLogger.setLevel(Integer.parseInt(loggerDisplay));
  
    defaults = new BootProperties(); // load defaults
    
    // locate the boot file for loading the default service properties
    
    ClassLoader loader = null;
    
    loader = ClassLoader.getSystemClassLoader(); 
    
    
    
    InputStream is = loader.getResourceAsStream (configFile);
    
    if (is != null) {
      try {
	KVTReader kvtr = new KVTReader (new InputStreamReader (is));
	defaults.load (kvtr);
	kvtr.close();
	
      } catch (Exception err) {
	// if we get something other than an error we don't know how to handle it
	err.printStackTrace();
	// Wrapped as an Error with only the message, which surfaces as ExceptionInInitializerError
	// during class initialization.
	throw new Error(err.getMessage());
      }
    } else {

    // Factory defaults are added only when no boot file is found, so with a loaded file both
    // factories come only from the file's contents.
    defaults.put (ANS_TYPE + '.' + FACTORY, DEFAULT_ANS_FACTORY);
    defaults.put (MTS_TYPE + '.' + FACTORY, DEFAULT_MTS_FACTORY);

    }
    
    // Prints the whole boot map to standard output each time the class initializes.
    System.out.println("\n  *** DMBooter: after loading BootProperties: " + defaults);
    
    
  }
  
  
  /**
   * If booting with env throws, defaults keeps its old value; services already in the root stay as
   * they are.
   */
  public static synchronized void setDefaultEnvironment (BootProperties env) throws Exception {
    getServiceRoot (env); // this call sets the environment for you
    defaults = env;
  }
  
  public static synchronized ServiceRoot getServiceRoot () throws Exception {
    return getServiceRoot (defaults);
  }
  
  
  /**
   * Only the naming service and the transport are checked and created; no directory service is
   * booted here.
   */
  public static synchronized ServiceRoot getServiceRoot (BootProperties bp) throws Exception {
    
    DefaultServiceRoot sr = (DefaultServiceRoot)DefaultServiceRoot.getInstance();
    



    TransportSystem mts = sr.getTransportSystem();
    AgentNamingService ans = sr.getAgentNamingService();
    

    
    if (ans == null) {
      
      ServiceProperties ans_props = getProperties (ANS_TYPE, bp);
      DefaultServiceRoot.setService(ANS_TYPE, ri.service.spi.ServiceManager.getService (ans_props));
      
    }

  


    
    if (mts == null) {
      
      ServiceProperties mts_props = getProperties (MTS_TYPE, bp);
      // Set before the transport is built. It reads the already-sliced key, e.g. flat boot key
      // message-transport-system.javax.agent.service.transport-compress-msg; parseBoolean gives
      // true only for "true" in any letter case and false when the key is absent, while a
      // non-String value throws ClassCastException.
      kaos.core.util.MsgUtils.enableMsgCompression(Boolean.parseBoolean((String) mts_props.get("javax.agent.service.transport-compress-msg")));
      DefaultServiceRoot.setService(MTS_TYPE, ri.service.spi.ServiceManager.getService (mts_props));
      
    }
    
    

    return sr; 
  }
  


  /**
   * Accepts any service type key; the slice always comes from the current defaults, never from a
   * BootProperties passed to getServiceRoot.
   */
  public static ServiceProperties getDirectoryServiceProperties (String key) {
    return getProperties(key, defaults);
  }
  
  
  // get the service properties for the given service type from the boot properties
   private static ServiceProperties getProperties (String pf, BootProperties bp) {
    
    boolean useDefaults = false;
    
    HierarchialMap hm = bp;
    


    if (hm.containsKey ("java-agent-services")) {
      HierarchialMap jas = (HierarchialMap)hm.get ("java-agent-services");
      if (jas.containsKey (pf)) {
	hm = (HierarchialMap)jas.get (pf);
      } else {
	useDefaults = true;
      }
    } else {
      useDefaults = true; /* no java-agent-services space at all */
    }
    
    
    
    String prefix = "";

    // Entries in a service's nested map are renamed with key-prefix plus a dot; without key-prefix
    // they keep their names.
    if (!useDefaults && hm.containsKey ("key-prefix")) {
      prefix = (String)hm.get ("key-prefix") + ".";
    }
    
    ServiceProperties props = new ServicePropertiesImpl();
    
    
    
    
    for (Iterator it = hm.iterator(); it.hasNext(); ) {
      
      String key = (String)it.next();
      Object val = hm.get (key);
      if (useDefaults) {
	
	// Flat layout: pf agent-naming-service with key agent-naming-service.x yields x, since the
	// separator after pf is cut off too.
	if (key.startsWith (pf)) {
	  props.set (key.substring (pf.length() + 1), val);
	}
	
	
      } else {
	props.set (prefix + key, val);
      }
      
    }
    
    
    return props;
  }
   
  
  // quick test
  public static void main(String[] args) {
    
    
    
    
    try {
      
      
      // Prints the runtime classes of the two services this booter creates; a null service ends in
      // a caught NullPointerException.
      ServiceRoot sr = DMBooter.getServiceRoot ();
      
      AgentNamingService ns = sr.getAgentNamingService ();

      TransportSystem ts = sr.getTransportSystem ();
      
      System.out.println (ns.getClass().toString ());

      System.out.println (ts.getClass ().toString ());
      
    } catch (Throwable t) {
      t.printStackTrace();
    }
    
  }
  
  

  private static final String FACTORY = "javax.agent.service.service-factory";
  private static final String ANS_TYPE = "agent-naming-service";
  private static final String MTS_TYPE = "message-transport-system";
  private static final String DEFAULT_ANS_FACTORY = "kaos.core.service.naming.grid.GridAgentNamingServiceFactory";
  private static final String DEFAULT_MTS_FACTORY = "kaos.core.service.transport.grid.GridTransportSystemFactory";
  private static final String DEFAULT_TM_FACTORY  = "kaos.core.service.transport.grid.GridMessageTransportServiceFactory";
  /**
   * Runs the constructor at class initialization, so the first static call loads the boot file.
   */
  private static final DMBooter BOOTER = new DMBooter();
  
}
