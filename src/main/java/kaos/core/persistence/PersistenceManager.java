package kaos.core.persistence;

/**
 * Whole-state access: callers swap the complete StateObject rather than individual changes.
 */
public interface PersistenceManager {
  public StateObject getState();  //return the entire state
  
  public void setState(StateObject stateToSet); //set the entire state
  
  public void saveState(); //ask to save the current state
  
}
