/*
 * Applies persisted state updates to a DirectoryServiceState: loaded ontologies and declared
 * instances are appended, and registration updates store, replace or remove an agent description
 * by name. Update kinds it does not recognise, and registration codes other than the three
 * constants, change nothing.
 */
package kaos.core.service.directory.persistence;

import kaos.core.persistence.StateUpdate;
import kaos.policy.management.PolicyPersistenceManager;

public abstract class DSPersistenceManager extends PolicyPersistenceManager {

	/**
	 * The same object passed to the superclass, kept here under its directory type.
	 */
	protected DirectoryServiceState _state;

	public DSPersistenceManager(DirectoryServiceState state) {
		super(state);
		_state = state;
	}

	public void stateChanged(StateUpdate update) {
		if(update instanceof LoadedOntology) {
			_state.addLoadedOntology((LoadedOntology)update);
		} else if (update instanceof DeclaredInstance) {
			_state.addDeclaredInstance((DeclaredInstance)update);
		} else if(update instanceof RegistrationUpdate) {
			RegistrationUpdate registration = (RegistrationUpdate)update;
			switch(registration.getUpdateType()) {
			case RegistrationUpdate.ADDED:
				_state.addAgentDescription(registration.getAgentDescription());
				break;
			case RegistrationUpdate.MODIFIED:
				_state.modifyAgentDescription(registration.getAgentDescription());
				break;
			case RegistrationUpdate.REMOVED:
				_state.removeAgentDescription(registration.getAgentDescription());
				break;
			}
		}
	}
}
