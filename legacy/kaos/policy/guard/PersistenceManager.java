package kaos.policy.guard;

/**
 * Saving takes a file name, but restoring takes an already loaded StateObject.
 */
public interface PersistenceManager
   {

    /*
     * Save state of guard component manager into specified filename
     */
    void saveState(String filename);

    /*
     * Restore state of guard component manager from specified StateObject.
     */
    void restoreState(StateObject stateobj);

  }
