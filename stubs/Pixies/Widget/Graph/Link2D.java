/*
 * Stand-in for Pixies.Widget.Graph.Link2D (see Pixies.Logger.Logger): a line between two nodes.
 */
package Pixies.Widget.Graph;

import java.io.Serializable;

public class Link2D implements Serializable {

    private static final long serialVersionUID = 1L;

    private Node2D _from;
    private Node2D _to;

    public Link2D(Node2D from, Node2D to) {
        _from = from;
        _to = to;
    }

    public Node2D getFrom() {
        return _from;
    }

    public Node2D getTo() {
        return _to;
    }
}
