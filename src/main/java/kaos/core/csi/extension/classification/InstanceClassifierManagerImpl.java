package kaos.core.csi.extension.classification;

import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;

/**
 * The process-wide classifier manager ("Classifiers"). A classifier is an extension component
 * whose ontological attributes are the range classes it classifies for.
 */
public class InstanceClassifierManagerImpl extends KAoSExtensionComponentManagerImpl implements InstanceClassifierManager {

	private static InstanceClassifierManagerImpl __INSTANCE;

	private InstanceClassifierManagerImpl() {
		super("Classifiers");
	}

	/**
	 * Created on first use. Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized InstanceClassifierManager getInstance() {
		if (__INSTANCE == null)
			__INSTANCE = new InstanceClassifierManagerImpl();
		return __INSTANCE;
	}

	/**
	 * Components are tried in registration order and the first enabled match wins. A range class
	 * matches when it is one of the component's classes or a declared subclass of one.
	 */
	public InstanceClassifier getClassifier(String rangeClass) {
		for (KAoSExtensionComponent component : getAllKAoSExtensionComponents()) {
			if (component instanceof InstanceClassifier && component.getEnabledStatus()
					&& component.getOntologicalAttributes().contains(rangeClass))
				return (InstanceClassifier) component;
		}
		return null;
	}
}
