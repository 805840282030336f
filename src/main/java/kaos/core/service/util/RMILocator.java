package kaos.core.service.util;

import kaos.core.message.JasAcrLocator;

/**
	A Locator for an entity reached through RMI: its address is the
	name the entity is bound under in the RMI registry at host:port,
	in the form //host:port/name that java.rmi.Naming takes.
*/
public class RMILocator extends JasAcrLocator {

	public static final String RMI_HOST = "kaos.core.locator.rmi-host";
	public static final String RMI_PORT = "kaos.core.locator.rmi-port";
	public static final String RMI_NAME = "kaos.core.locator.rmi-name";

	public RMILocator(String host, int port, String name) {
		// RMILocator("h", 1099, "dm") gives the address "//h:1099/dm". The port is also kept as
		// the string "1099".
		super("//" + host + ":" + port + "/" + name);
		set(RMI_HOST, host);
		set(RMI_PORT, String.valueOf(port));
		set(RMI_NAME, name);
	}

	public String toString() {
		return "RMILocator: " + getAddress();
	}
}
