/*
 * Checked exception that StateMonitorImpl throws when a property name is not defined on the
 * monitored state class, or cannot be turned into a property description. Its constructors pass
 * the message and cause straight on to Exception.
 */
package kaos.core.csi.extension.state;

public class InvalidPropertyForMonitoredStateException extends Exception {


	// ==========================================
	// Constants
	// ==========================================

	// Generated serial version ID
	private static final long serialVersionUID = 2838535531246316120L;

	// ==========================================
	// Constructors
	// ==========================================

	public InvalidPropertyForMonitoredStateException() {}

	public InvalidPropertyForMonitoredStateException(String message) {
		super(message);
	}

	public InvalidPropertyForMonitoredStateException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public InvalidPropertyForMonitoredStateException(Throwable cause) {
		super(cause);
	}

}
