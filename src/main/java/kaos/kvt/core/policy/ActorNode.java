package kaos.kvt.core.policy;

import Pixies.Widget.Graph.Node2D;

/**
 * representation of an actor node within a policy representation
 */
public class ActorNode extends Node2D {
    /**
     * Fixed so the serialized form keeps the same version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor : build an ActorNode
     * @param name : node name
     */
    public ActorNode(String name) {
        // Node2D with a String constructor, which the reflective factory in
        // PolicyGraphRepresentation needs.
        super(name);
    }
}
