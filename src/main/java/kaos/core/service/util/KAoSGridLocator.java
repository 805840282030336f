package kaos.core.service.util;

import java.io.Serializable;

import com.globalinfotek.coabsgrid.AgentRep;

import ri.acr.AcrObject;
import ri.acr.AcrString;

/**
	A Locator for agents on the CoABS Grid. An agent is found on the
	Grid by its registration name and id; once known, its AgentRep is
	kept here so that senders can reach it without a directory lookup.
*/
public class KAoSGridLocator extends DefaultKAoSLocator implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String AGENT_NAME = "kaos.core.locator.grid-agent-name";
	public static final String AGENT_ID = "kaos.core.locator.grid-agent-id";
	public static final String AGENT_REP = "kaos.core.locator.grid-agent-rep";

	public KAoSGridLocator() {
		super();
		setType("KAoSGridLocator");
		setTransportName("Grid");
		setAddress(createAddress());
	}

	private String createAddress() {
		return "grid://" + (getName() != null ? getName() : "DefaultAgent");
	}

	public void setName(String name) {
		addProperty(AGENT_NAME, new AcrString(name));
		setAddress(createAddress());
	}

	public String getName() {
		AcrString rtn = (AcrString) getPropertyByName(AGENT_NAME);
		return rtn != null ? rtn.getString() : null;
	}

	public void setId(String id) {
		// The id is not part of the address, so two locators with the same name and different ids
		// have equal addresses.
		addProperty(AGENT_ID, new AcrString(id));
	}

	public String getId() {
		AcrString rtn = (AcrString) getPropertyByName(AGENT_ID);
		return rtn != null ? rtn.getString() : null;
	}

	public void setAgentRep(AgentRep agentRep) {
		// The AgentRep is stored as a property, so it travels with the locator when the locator is
		// serialized.
		addProperty(AGENT_REP, new AcrObject(agentRep));
	}

	public AgentRep getAgentRep() {
		AcrObject rtn = (AcrObject) getPropertyByName(AGENT_REP);
		// Returns null until a rep has been set.
		return rtn != null ? (AgentRep) rtn.getObject() : null;
	}

	public String toString() {
		return "KAoSGridLocator: name = " + getName() + ", id = " + getId()
			+ ", agentRep = " + getAgentRep();
	}
}
