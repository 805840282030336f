package kaos.core.util;

/**
 * Exception thrown when a symbol is not found in a message
 *
 */
public class SymbolNotFoundException extends Exception {
	public SymbolNotFoundException() {
		super();
	}
	
	/**
	 * The given text becomes the exception's detail message.
	 */
	public SymbolNotFoundException(String s) {
		super(s);
	}
}
