// Stand-in for the Mockets library (us.ihmc.mockets), which no registry serves: the callback a
// mocket gives news of its peer to.
package us.ihmc.mockets;

public interface MocketStatusListener {
    /** Returns true when the mocket should give up on its peer. */
    boolean peerUnreachableWarning(long millisecondsSinceLastContact);

    boolean peerReachable(long millisecondsSinceLastContact);
}
