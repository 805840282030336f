package kaos.core.service.directory;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

/**
 * Keeps the directory services aware of each other, so a service registers or deregisters itself
 * with all the others at once.
 */
public interface DirectoryServiceCoordinator {
    /**
     * Name under which the coordinator is looked up.
     */
    public final static String LOCATOR_NAME = "DSCoordinator";
    /**
     * Event and property names used to tell other directory services about registration changes.
     */
    public final static String DS_REGISTRATION_UPDATE = "DSRegistrationUpdate";
    public final static String REGISTRATION_TYPE = "RegistrationType";

    /**
     * Adds registration information for this directory service to all other dirserv
     * @param myRegister - contains info about this ds
     **/

    public void register(KAoSAgentDescription myRegister)
        throws DirectoryFailure;

    /**
     * Removes registration information for this directory service from all other dirserv
     * @param myRegister - contains info about this ds
     **/

    public void deregister(KAoSAgentDescription myRegister)
        throws DirectoryFailure;

    /**
     * Returns a list of all registered dirserv
     **/

    public List getDirectoryServices()
        throws DirectoryFailure;

    /**
     * Retrieves a registered dirserv
     **/

    public KAoSAgentDescription getDirectoryService(String dsName)
        throws NotRegisteredException, DirectoryFailure;
}
