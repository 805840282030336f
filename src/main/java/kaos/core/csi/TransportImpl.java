/*
 * Holds a transport's name, null until setName; toString prints it after "Transport ".
 */
package kaos.core.csi;

public class TransportImpl implements Transport {

	private static final long serialVersionUID = 6033617950234180416L;

	private String _name;

	public TransportImpl() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String toString() {
		return "Transport " + _name;
	}
}
