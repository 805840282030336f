package kaos.core.csi.usecase.legacy;

/**
 * The legacy system's operations, each called with the id of the caller; true when done.
 */
public interface LegacySystem {

	/**
	 * False when the legacy system did not carry out the action for senderID.
	 */
	public boolean legacyAction(String senderID);

	public boolean anotherLegacyAction(String senderID);
}
