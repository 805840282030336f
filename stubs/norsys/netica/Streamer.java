// Stand-in for the Netica-J API (norsys.netica): see NeticaException.
package norsys.netica;

public class Streamer {

	private final String _fileName;

	public Streamer(String fileName) throws NeticaException {
		_fileName = fileName;
	}

	public String getFileName() {
		return _fileName;
	}

	public void finalize() throws NeticaException {
	}
}
