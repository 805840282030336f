package kaos.core.service.util;

import java.io.Serializable;

import ri.acr.AcrString;

/**
	A Locator for agents on the Cougaar message transport: the agent
	is addressed by its UIC (unique identification code).
*/
public class CougaarLocator extends DefaultKAoSLocator implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String UIC = "kaos.core.locator.cougaar-uic";

	public CougaarLocator(String uic) {
		super();
		setType("CougaarLocator");
		setTransportName("Cougaar");
		addProperty(UIC, new AcrString(uic));
		setAddress("cougaar://" + uic);
	}

	public String getUIC() {
		// This relies on the constructor having stored the UIC as an AcrString.
		return ((AcrString) getPropertyByName(UIC)).getString();
	}

	public String toString() {
		return "CougaarLocator: uic = " + getUIC();
	}
}
