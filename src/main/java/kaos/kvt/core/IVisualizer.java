package kaos.kvt.core;

import kaos.kvt.core.policy.IPolicyRepresentation;

/**
 * Interface definition for the visualization tool.
 */
public interface IVisualizer
{
    /**
     * Add a policy representation to the visualizer graph.
     */
    public void addPolicyRepresentation(IPolicyRepresentation representation);
}
