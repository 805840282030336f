package kaos.ontology.util;

/**
 * Exception thrown by an ontology builder when the name of the 
 * class (of sublcass) has not been set.
 */
public class ClassNameNotSet extends Exception {
    
	/**
	 * Throwable is Serializable; a fixed id keeps the serialized form readable when the class
	 * changes.
	 */
	private static final long serialVersionUID = 900531009626941441L;

	public ClassNameNotSet() {
	    super();
	}
	
	public ClassNameNotSet(String s) {
	    super(s);
	}

}
