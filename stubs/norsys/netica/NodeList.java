// Stand-in for the Netica-J API (norsys.netica): see NeticaException.
package norsys.netica;

import java.util.ArrayList;

public class NodeList extends ArrayList<Node> {

	private static final long serialVersionUID = 1L;

	public Node getNode(int index) {
		return get(index);
	}
}
