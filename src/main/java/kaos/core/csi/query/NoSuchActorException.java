package kaos.core.csi.query;

/**
 * <code>NoSuchActorException</code> is thrown in the event user
 * attempts to query about an actor that is not registered with the
 * directory service.
 *
 */
public class NoSuchActorException extends Exception {
  /**
   * Both constructors only pass through to Exception; the message may be absent when the
   * no-argument form is used.
   */
  public NoSuchActorException() {
    super();
  }
  public NoSuchActorException(String msg) {
    super(msg);
  }

}
