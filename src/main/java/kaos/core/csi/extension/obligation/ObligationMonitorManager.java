/*
 * Keeps one lazily created manager for the obligation monitor type, built on the first call to
 * getInstance and returned unchanged by every later call.
 */
package kaos.core.csi.extension.obligation;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;

/**
 * Singleton manager for the obligation monitor extension component.
 */
public class ObligationMonitorManager extends KAoSExtensionComponentManagerImpl {

  /**
   * Passed to the superclass constructor as this manager's type.
   */
  public static final String OBLIGATION_MONITOR_MANAGER_TYPE = "ObligationMonitor";

  private ObligationMonitorManager() {
    super(OBLIGATION_MONITOR_MANAGER_TYPE);
  }

  private static ObligationMonitorManager __INSTANCE;
  private static boolean __INITIALIZED = false;   // TODO: Change to proper multithreaded safety

  public static ObligationMonitorManager getInstance() {
    // True once the instance exists, so later calls skip construction.
    if (__INITIALIZED) {
      return __INSTANCE;
    }

    // Reached only while the flag is still false, normally on the first call.
    __INSTANCE = new ObligationMonitorManager();
    __INITIALIZED = true;
    return __INSTANCE;
  }

}
