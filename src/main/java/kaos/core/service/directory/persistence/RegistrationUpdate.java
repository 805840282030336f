/*
 * Describes one agent registration change: the agent description plus a code saying whether it was
 * added, modified or removed. DSPersistenceManager applies ADDED and MODIFIED as a store by name
 * and REMOVED as a delete.
 */
package kaos.core.service.directory.persistence;

import java.io.Serializable;

import javax.agent.service.directory.AgentDescription;

import kaos.core.persistence.StateUpdate;

public class RegistrationUpdate implements Serializable, StateUpdate {

	/**
	 * Only these three codes are acted on; the constructor accepts any int.
	 */
	public static final int ADDED = 1;
	public static final int MODIFIED = 2;
	public static final int REMOVED = 3;
	
	private AgentDescription _agentDesc;
	private int _updateType;

	public RegistrationUpdate(AgentDescription desc, int updateType) {
		_agentDesc = desc;
		_updateType = updateType;
	}

	public AgentDescription getAgentDescription() {
		return _agentDesc;
	}

	public int getUpdateType() {
		return _updateType;
	}
}
