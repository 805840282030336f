package kaos.core.persistence;

/**
 * Declares no members, so implementing it adds no required methods.
 */
public interface StateUpdate {
  //persistence of just the state changes
}
