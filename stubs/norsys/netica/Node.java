// Stand-in for the Netica-J API (norsys.netica): see NeticaException. A node keeps its name, states,
// levels and parents; the tables and the inference need the engine, which is not present.
package norsys.netica;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Node {

	public static final int DECISION_NODE = 203;
	public static final int UTILITY_NODE = 204;

	protected String _name;
	protected List<String> _states = new ArrayList<String>();
	protected int _numStates;
	protected double[] _levels;
	protected int _kind;
	protected final NodeList _parents = new NodeList();
	protected Net _net;

	/** states: the state names separated by commas or spaces. */
	public Node(String name, String states, Net net) throws NeticaException {
		_name = name;
		StringTokenizer st = new StringTokenizer(states, ", ");
		while (st.hasMoreTokens())
			_states.add(st.nextToken());
		_numStates = _states.size();
		_net = net;
		net.getNodes().add(this);
	}

	public Node(String name, int numStates, Net net) throws NeticaException {
		_name = name;
		_numStates = numStates;
		_net = net;
		net.getNodes().add(this);
	}

	public String getName() {
		return _name;
	}

	public int getNumStates() throws NeticaException {
		return _numStates;
	}

	public String state(int index) throws NeticaException {
		if (index < _states.size())
			return _states.get(index);
		return "state" + index;
	}

	public void setKind(int kind) throws NeticaException {
		_kind = kind;
	}

	public void setLevels(double[] levels) throws NeticaException {
		_levels = levels;
	}

	public double[] getLevels() throws NeticaException {
		return _levels;
	}

	public int addLink(Node parent) throws NeticaException {
		_parents.add(parent);
		return _parents.size() - 1;
	}

	public NodeList getParents() throws NeticaException {
		return _parents;
	}

	protected NeticaException noEngine(String what) {
		return new NeticaException("No Netica engine: " + what + " of node " + _name + " cannot be computed");
	}
}
