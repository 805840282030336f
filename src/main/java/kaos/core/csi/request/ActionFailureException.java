package kaos.core.csi.request;

/**
 * A requested action could not be carried out, or its result could not be obtained.
 */
public class ActionFailureException extends Exception {

	private static final long serialVersionUID = 2301497563718251380L;

	/**
	 * Only a message is kept; no cause is attached.
	 */
	public ActionFailureException(String msg) {
		super(msg);
	}
}
