/*
 * Checked exception offering a no-message and a message constructor.
 */
package kaos.policy.guard;

public class GuardInstantiationException extends Exception {

	private static final long serialVersionUID = -3029765680952153441L;
	
	public GuardInstantiationException() {
		super();		
	}
	
	public GuardInstantiationException(String msg) {
		super(msg);
	}

}
