package kaos.core.service.ontology.request;

import kaos.core.service.util.CallbackTransportInfo;

/**
 * A special callback implementation designed to allow a remote transport
 * callback proxy to be used.
 */

public interface RemoteActionStatusCallback extends ActionStatusCallback, CallbackTransportInfo {

	/**
	 * Supplies the transport details used to route status events back to a remote caller.
	 */
	public CallbackTransportInfo getTransportCallback();
	
}
