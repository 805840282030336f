/*
 * Records that an instance with the given name was declared as a member of the given class, as one
 * appendable state update.
 */
package kaos.core.service.directory.persistence;

import java.io.Serializable;

import kaos.core.persistence.StateUpdate;

public class DeclaredInstance implements Serializable, StateUpdate {

	public String _instanceName;
	public String _className;
	
	public DeclaredInstance(String instanceName, String className) {
		_instanceName = instanceName;
		_className = className;
	}
}
