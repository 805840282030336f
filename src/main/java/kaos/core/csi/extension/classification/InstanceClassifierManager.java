package kaos.core.csi.extension.classification;

import kaos.core.csi.extension.KAoSExtensionComponentManager;

/**
 * Holds the registered instance classifiers.
 */
public interface InstanceClassifierManager extends KAoSExtensionComponentManager {

	/**
	 * @return an enabled classifier registered for the range class, or null if there is none.
	 */
	public InstanceClassifier getClassifier(String rangeClass);
}
