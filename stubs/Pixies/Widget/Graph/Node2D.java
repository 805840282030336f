/*
 * Stand-in for Pixies.Widget.Graph.Node2D (see Pixies.Logger.Logger): a named node of a
 * GraphVisualizer, with its place on the drawing.
 */
package Pixies.Widget.Graph;

import java.io.Serializable;

public class Node2D implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    double x, y;

    public Node2D(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public String toString() {
        return _name;
    }
}
