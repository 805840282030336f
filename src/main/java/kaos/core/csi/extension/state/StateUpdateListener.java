/*
 * Callback after a state's properties change, receiving the state name, its class and the
 * properties sent.
 */
package kaos.core.csi.extension.state;

import java.util.List;

import kaos.core.csi.OntPropertyDescription;

public interface StateUpdateListener {


	public void stateUpdate(String stateName, String stateClass, List<OntPropertyDescription> propDesc);
	
}
