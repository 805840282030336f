package kaos.core.service.ontology.request;

import kaos.core.service.util.CallbackTransportInfo;

/**
 * Simply a tag interface to mark a callback as a potential 
 * remote.  The implementation is responsible for providing
 * the final remote <code>Prox Locator</code> to which to return
 * the answer.
 *
 */
public interface RemoteInfoStatusCallback extends InfoStatusCallback, CallbackTransportInfo {
	

}
