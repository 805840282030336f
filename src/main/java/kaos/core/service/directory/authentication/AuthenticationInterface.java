package kaos.core.service.directory.authentication;

import java.util.Map;

import javax.agent.service.directory.DirectoryFailure;

/**
 * Main interface for managing authentication objects.
 */
public interface AuthenticationInterface {

	/**
	 * Add a user into the KAD
	 * @param authObj : the authentication object of the user.
	 */
	public abstract void addAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure ;
	
	/**
	 * Edit an existing user information in the KAD.
	 * @param authObj : the authentication object of the user.
	 */
	public abstract void editAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure ;

	/**
	 * Removes a user from the KAD
	 * @param authObj : the authentication object of the user.
	 */
	public abstract void removeAuthenticationObject(KAoSAuthenticationObject authObj) throws DirectoryFailure ;

	/**
	 * Takes the password along with the username; what counts as registered is left to the
	 * implementation.
	 */
	public abstract boolean isUsernameRegistered(String username, String password) throws DirectoryFailure ;

	/**
	 * Returns all authentication objects.
	 * @return a map of the authentication objects.
	 */
	public abstract Map<String, KAoSAuthenticationObject> getAllAuthenticationObjects() throws DirectoryFailure ;

}
