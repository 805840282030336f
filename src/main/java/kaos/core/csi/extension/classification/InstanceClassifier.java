package kaos.core.csi.extension.classification;

import kaos.core.service.directory.DirectoryService;

/**
 * Decides whether an instance (a name and its definition) belongs to a class (a name and its
 * definition), for ranges the ontology reasoner does not handle itself.
 */
public interface InstanceClassifier {

	/**
	 * ClassifierException means membership could not be decided, as opposed to a false result.
	 */
	public boolean classify(String className, Object classDef, String instanceName, Object instanceDef)
			throws ClassifierException;

	public void setOntologyInterfaces(DirectoryService dirProxy);
}
