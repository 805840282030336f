// Stand-in for the Netica-J API (norsys.netica): see NeticaException. The licence check stays in
// force: no key is accepted, since no licensed engine is present.
package norsys.netica;

public class Environ {

	/**
	 * @throws NeticaException always: the licence key is refused.
	 */
	public Environ(String licence) throws NeticaException {
		throw new NeticaException("Netica licence key refused: \"" + licence
				+ "\" is not a valid licence for a Netica engine (none is installed)");
	}

	public void finalize() throws NeticaException {
	}
}
