// Stand-in for the Netica-J API (norsys.netica), a commercial Bayesian/influence-diagram engine with a
// native library and a licence key, which no registry serves. The engine itself is not re-created:
// the stand-in refuses every licence key (the licence check stays in force), and the engine's
// computations report that no engine is present.
package norsys.netica;

public class NeticaException extends Exception {

	private static final long serialVersionUID = 1L;

	public NeticaException(String msg) {
		super(msg);
	}
}
