package kaos.core.service.ontology.request;

/**
 * Interface that must be implemented by all <b>entities</b> that
 * support local or remote information requests.  In this case, the
 * information client should not need to acquire information about the
 * <b>entity</b>'s message transport service that it's currently hosted in.
 * All of that infromation is made available only by the entity itself,
 * not by the client.
 */
public interface InformationRequest {
	
	/**
	 * Request the named INFORMATION be made available to the entity.  The actual
	 * retrieval of the INFO content may be asynchronous, and so the mechanism for
	 * delivering informaton is considered entity-specific.  The intent of this 
	 * method is simply to support a general means of requesting that an entity "obtain"
	 * some particular remote piece of INFO at an appropriate specified time.
	 * 
	 * @param iname
	 * @param pfcb
	 * @return
	 */
	public Object requestInformation(
			String iname,
			InfoStatusCallback pfcb);

	/**
	 * Remote version of requestInformation.  Status is reported through the remote
	 * callback and the result is delivered through the result callback.
	 * 
	 * @param infoName
	 * @param remoteCallback
	 * @param resultCallback
	 */
	public void requestInformation(
			String infoName,
			RemoteInfoStatusCallback remoteCallback,
			ResultCallback resultCallback);	
}
