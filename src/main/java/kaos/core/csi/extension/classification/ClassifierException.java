/*
 * Checked exception that InstanceClassifier.classify throws when it cannot decide, carrying either
 * a message or a cause.
 */
package kaos.core.csi.extension.classification;

public class ClassifierException extends Exception {

	private static final long serialVersionUID = -4066378263931869093L;

	public ClassifierException(String msg) {
		super(msg);
	}

	public ClassifierException(Throwable cause) {
		super(cause);
	}
}
