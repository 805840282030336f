/*
 * Extends the ACR locator with two string properties, a transport type and a transport name, each
 * stored and read back under its own fixed property key.
 */
package kaos.core.service.util;

import kaos.core.KAoSLocator;

import ri.acr.AcrLocator;
import ri.acr.AcrString;

public class DefaultKAoSLocator extends AcrLocator implements KAoSLocator {

	private static final long serialVersionUID = -4817961225891939206L;
	
	String TRANSPORT_TYPE = "kaos.core.locator.kaos-transport-type";
	String TRANSPORT_NAME = "kaos.core.locator.kaos-transport-name";

	public String getTransportType() {
		// Reads the stored property as an AcrString; the setters store trimmed text, so the
		// getters return it without surrounding whitespace.
		return ((AcrString) getPropertyByName(TRANSPORT_TYPE)).getString();
	}

	public void setTransportType (String transportType) {
		// Trimming makes a null argument throw NullPointerException before anything is stored.
		String transport = transportType.trim();
		addProperty(TRANSPORT_TYPE, new AcrString(transport));
	}

	public String getTransportName() {
		return ((AcrString) getPropertyByName(TRANSPORT_NAME)).getString();
	}

	public void setTransportName (String transportName) {
		String transport = transportName.trim();
		addProperty(TRANSPORT_NAME, new AcrString(transport));
	}
}
