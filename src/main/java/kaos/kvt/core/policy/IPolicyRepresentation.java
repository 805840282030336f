package kaos.kvt.core.policy;

/**
 * interface for the representation of a policy
 */
public interface IPolicyRepresentation {

    /**
     * Type keys accepted by Policy.createRepresentation.
     */
    public final String SWING_REPRESENTATION = "SwingPolicyRepresentation";
    public final String GRAPH2D_REPRESENTATION  = "graph2DPolicyRepresentation";
}
