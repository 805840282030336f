/*
 * Extends the agent Locator with two string key constants and get/set pairs for a transport type
 * and a transport name.
 */
package kaos.core;

import javax.agent.Locator;

public interface KAoSLocator extends Locator {
	
	static final String NAME_KEY = "locatorName";
	static final String LOCAL_KEY = "isLocal";
	
	public String getTransportType();
	
	public void setTransportType(String name);
	
	public String getTransportName();
	
	public void setTransportName(String name);
	
}
