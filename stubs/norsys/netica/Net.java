// Stand-in for the Netica-J API (norsys.netica): see NeticaException. A net holds its nodes; compiling
// and writing need the engine, which is not present.
package norsys.netica;

public class Net {

	private String _name;
	private final NodeList _nodes = new NodeList();

	public Net() throws NeticaException {
	}

	public void setName(String name) throws NeticaException {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public NodeList getNodes() {
		return _nodes;
	}

	public void compile() throws NeticaException {
		throw new NeticaException("No Netica engine: the net " + _name + " cannot be compiled");
	}

	public void write(Streamer stream) throws NeticaException {
		throw new NeticaException("No Netica engine: the net " + _name + " cannot be written to " + stream.getFileName());
	}

	public void finalize() throws NeticaException {
	}
}
