package kaos.core.service.directory;

/** Exception which states that the referenced entity already has a parent */

public class HasParentException extends Exception {
	/**
	 * Thrown when a parent is assigned to an entity that already has one.
	 */
	public HasParentException() { super(); }
	public HasParentException(String message) { super(message); }

}
