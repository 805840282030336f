/*
 * Bootstraps the agent naming, agent directory and message transport services into the
 * DefaultServiceRoot instance. Loading the class runs the private constructor once through BOOTER.
 * The constructor reads a boot file, named by a system property, into the shared static defaults.
 * getServiceRoot then cuts a separate ServiceProperties set for each service out of those boot
 * properties with the private getProperties. It passes that set to ServiceManager.getService for
 * each service the root still lacks, and setDefaultEnvironment replaces the shared defaults after
 * booting with the new ones.
 */
package kaos.core.service.boot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.util.SimpleLogger;

import ri.service.DefaultServiceRoot;
import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.util.HierarchialMap;
import ri.util.KVTReader;

/** Booter for agent services.
  * By default it bootstraps the grid agent naming service, the grid agent directory service
  * and the grid transport system. Applications can access the AgentNamingService,
  * the TransportSystem, and the AgentDirectoryService from the ServiceRoot which is
  * returned from getServiceRoot().
  */
public final class Booter {

  /**
   * Boot properties shared by every no-argument getServiceRoot() call; filled by the constructor
   * during class initialization and replaced only by setDefaultEnvironment.
   */
  private static BootProperties defaults;

  // restrict access to ourself
  private Booter () {

    // The value is a resource name resolved below through the system class loader; without it the
    // whole JVM exits with status 1.
    String configFile = System.getProperty ("kaos.core.service.boot");
    if (configFile == null) {
      System.out.println ("Booter: unable to locate the boot file for the platform!  Exiting...");
      System.exit (1);
    }
    String loggerDisplay = System.getProperty("kaos.logger.display");
    // A value that is not a decimal integer makes parseInt throw during class initialization, so
    // the class fails to load.
    if(loggerDisplay != null) SimpleLogger.setLevel(Integer.parseInt(loggerDisplay));

    defaults = new BootProperties(); // load defaults

    // Factory defaults go in before the boot file is read, so each of the three services has a
    // factory entry even when no file is found; the key is the service type, a dot, then FACTORY,
    // e.g. agent-directory-service.javax.agent.service.service-factory.
    defaults.put (
			ADS_TYPE + '.' + FACTORY, DEFAULT_ADS_FACTORY);
    defaults.put (
			ANS_TYPE + '.' + FACTORY, DEFAULT_ANS_FACTORY);
    defaults.put (
			MTS_TYPE + '.' + FACTORY, DEFAULT_MTS_FACTORY);

    // locate the boot file for loading the default service properties

    ClassLoader loader = null;

    loader = ClassLoader.getSystemClassLoader();

    // Null when no resource of that name is on the class path; that case is silent and leaves only
    // the factory defaults.
    InputStream is = loader.getResourceAsStream (configFile);

    if (is != null) {
      try {
			KVTReader kvtr = new KVTReader (new InputStreamReader (is));
			defaults.load (kvtr);
			kvtr.close();

      } catch (Exception err) {
			// if we get something other than an error we don't know how to handle it
			err.printStackTrace();
			// Any load failure becomes an Error carrying only the message; thrown during class
			// initialization it surfaces as ExceptionInInitializerError.
			throw new Error(err.getMessage());
      }
    }


  }


  /**
   * Boots with env first, so if that throws, defaults keeps its old value; services already
   * present in the root are not replaced, so env only decides the ones still missing.
   */
  public static synchronized void setDefaultEnvironment (BootProperties env) throws Exception {
    getServiceRoot (env); // this call sets the environment for you
    defaults = env;
  }

  public static synchronized ServiceRoot getServiceRoot () throws Exception {
    return getServiceRoot (defaults);
  }


  /**
   * Each service is created only when the root returns null for it, so later calls keep the first
   * instances; creation order is naming, then directory, then transport, each from its own slice
   * of bp.
   */
  public static synchronized ServiceRoot getServiceRoot (BootProperties bp) throws Exception {

    DefaultServiceRoot sr = (DefaultServiceRoot)DefaultServiceRoot.getInstance();



    TransportSystem mts = sr.getTransportSystem();
    AgentNamingService ans = sr.getAgentNamingService();
    AgentDirectoryService ads = sr.getAgentDirectoryService();

    if (ans == null) {

      ServiceProperties ans_props = getProperties (ANS_TYPE, bp);
      DefaultServiceRoot.setService(ANS_TYPE, ri.service.spi.ServiceManager.getService (ans_props));

    }

    if (ads == null) {

      ServiceProperties ads_props = getProperties (ADS_TYPE, bp);
      DefaultServiceRoot.setService(ADS_TYPE, ri.service.spi.ServiceManager.getService (ads_props));

    }

    if (mts == null) {

      ServiceProperties mts_props = getProperties (MTS_TYPE, bp);
      DefaultServiceRoot.setService(MTS_TYPE, ri.service.spi.ServiceManager.getService (mts_props));

    }


    return sr;
  }


  /**
   * Expects a BootProperties stored under pf in sp (any other type throws ClassCastException) and
   * copies each entry under the javax.agent.service. namespace, so a key service-factory becomes
   * javax.agent.service.service-factory; returns null when pf is absent.
   */
  public static ServiceProperties getProperties (String pf, ServiceProperties sp) {
    BootProperties bp = (BootProperties)sp.get (pf);

    if (bp != null) {
      // now copy all values to the service props object
      ServiceProperties subProps = new ServicePropertiesImpl();

      for (Iterator it = bp.iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			Object value = bp.get (key);

			subProps.set ("javax.agent.service." + key, value);
      }

      return subProps;

    } else {
      return null;
    }

  }


  // get the service properties for the given service type from the boot properties
  private static ServiceProperties getProperties (String pf, BootProperties bp) {

    // Two layouts are handled: a nested java-agent-services map holding one map per service type,
    // or flat keys in the top-level map that begin with the service type.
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

    if (!useDefaults && hm.containsKey ("key-prefix")) {
      // E.g. key-prefix javax.agent.service and entry service-factory give
      // javax.agent.service.service-factory; the key-prefix entry itself is copied too, under the
      // same prefix.
      prefix = (String)hm.get ("key-prefix") + ".";
    }

    ServiceProperties props = new ServicePropertiesImpl();




    for (Iterator it = hm.iterator(); it.hasNext(); ) {

      String key = (String)it.next();
      Object val = hm.get (key);
      if (useDefaults) {

			// In the flat layout hm is still the whole boot map, so only keys starting with pf are
			// taken, and pf plus the one separator character after it is cut off:
			// agent-naming-service.javax.agent.service.service-factory becomes
			// javax.agent.service.service-factory.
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


      // Boots with the shared defaults; a service left null shows up as a NullPointerException on
      // getClass, caught and printed below.
      ServiceRoot sr = Booter.getServiceRoot ();

      AgentNamingService ns = sr.getAgentNamingService ();
      AgentDirectoryService ds = sr.getAgentDirectoryService ();
      TransportSystem ts = sr.getTransportSystem ();

      System.out.println (ns.getClass().toString ());
      System.out.println (ds.getClass().toString ());
      System.out.println (ts.getClass ().toString ());

    } catch (Throwable t) {
      t.printStackTrace();
    }

  }


  private static final String FACTORY = "javax.agent.service.service-factory";
  private static final String ANS_TYPE = "agent-naming-service";
  private static final String ADS_TYPE = "agent-directory-service";
  private static final String MTS_TYPE = "message-transport-system";
  private static final String DEFAULT_ADS_FACTORY = "kaos.core.service.directory.grid.GridAgentDirectoryServiceFactory";
  private static final String DEFAULT_ANS_FACTORY = "kaos.core.service.naming.grid.GridAgentNamingServiceFactory";
  private static final String DEFAULT_MTS_FACTORY = "kaos.core.service.transport.grid.GridTransportSystemFactory";
  private static final String DEFAULT_TM_FACTORY  = "kaos.core.service.transport.grid.GridMessageTransportServiceFactory";
  /**
   * Declared after the other statics so the constructor runs during class initialization; defaults
   * has no initializer of its own, so nothing resets the value the constructor stores.
   */
  private static final Booter BOOTER = new Booter();

}
