package kaos.core.service.ontology.request;

import kaos.core.service.util.CallbackTransportInfo;

/**
 * Entity interface to support reception of a result by a client that is
 * located in a potentially remote VM.
 */
public interface ResultCallback extends CallbackTransportInfo {
	
	/**
	 * Deliver a single result.
	 * 
	 * @param result Native CBL Object result.
	 */
	public void receiveResult(Object result);
}
