/*
 * Captures one loaded ontology model and whether it was loaded recursively, as an update that
 * DSPersistenceManager appends to the directory state's list of loaded ontologies.
 */
package kaos.core.service.directory.persistence;

import java.io.Serializable;

import kaos.core.persistence.StateUpdate;
import kaos.ontology.util.SerializableOntModelImpl;

public class LoadedOntology implements Serializable, StateUpdate {

	private static final long serialVersionUID = 5142847508402341719L;
	public SerializableOntModelImpl _model;
	public Boolean _recursiveLoad;
	
	public LoadedOntology(SerializableOntModelImpl model, Boolean recursiveLoad) {
		_model = model;
		_recursiveLoad = recursiveLoad;
	}
}
