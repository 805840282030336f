package kaos.core.service.ontology.request;

import java.util.HashMap;

/**
 * Interface that must be implemented by all <b>entities</b> that
 * support either local or remote Action requests.
 */
public interface ActionRequest {
	
	/**
	 * Request that the named ACTION be performed by the entity.  Progress of the
	 * action is reported through the supplied callback.
	 * 
	 * @param aname
	 * @param parameters map of action parameters
	 * @param callback
	 * @return
	 * @throws Exception
	 */
	public Object requestAction (
			String aname,
			HashMap parameters,
			ActionStatusCallback callback)
	throws Exception;
}
