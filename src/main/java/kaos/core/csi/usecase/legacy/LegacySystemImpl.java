/*
 * Plain legacy system with no policy check: each action prints the sender ID and returns true.
 */
package kaos.core.csi.usecase.legacy;

public class LegacySystemImpl implements LegacySystem {

	/* (non-Javadoc)
	 * @see kaos.core.csi.usecase.legacy.LegacySystem#legacyAction(java.lang.String)
	 */
	public boolean legacyAction(String senderID) {
		System.out.println("\n\n\t****\tReceived request for legacy action from from:\n\t "+senderID+"\n");
		// Returns true unconditionally; no sender is refused at this level.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see kaos.core.csi.usecase.legacy.LegacySystem#anotherLegacyAction(java.lang.String)
	 */
	public boolean anotherLegacyAction(String senderID) {
		System.out.println("\n\n\t****\tReceived request for another legacy action from from:\n\t "+senderID+"\n");
		return true;
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}
}
