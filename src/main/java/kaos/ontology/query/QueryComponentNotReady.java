package kaos.ontology.query;

/**
 * Thrown when a query part is asked for its text before all of its elements are set.
 */
public class QueryComponentNotReady extends Exception {
	/**
	 * No detail message is set, so getMessage() returns null.
	 */
	public QueryComponentNotReady() {
		super();
	}

	/** Constructor with diagnostic string */
	public QueryComponentNotReady(String diagnosticString) {
		super(diagnosticString);
	}
}
