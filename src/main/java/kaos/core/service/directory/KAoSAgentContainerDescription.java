package kaos.core.service.directory;

import java.util.List;

/**
 * Defines the methods required for specific parts of
 * registration in the KAoS platform.  An <b>Agent Container</b> can use this
 * subclass of {@link AgentDescription} to insulate
 * itself from retrieval of external registration details that do not apply to 
 * it.
 */

public interface KAoSAgentContainerDescription extends KAoSEntityDescription {
    
    /** Adds a Guard to those controlling this Agent Container
     * @param guardID - The name of the guard you want to use.
     */
    public void addGuardID(String guardID);
    
    /** Gets the IDs of the guards controlling this Agent Container
     */
    public List<String> getGuardIDs();
    
    /** Removes the indicated Guard from the list for this Agent Container **/
    public boolean removeGuardID(String guardID);
    
    /** Sets this agent container's security status **/
    public void setSecurityStatus(String status);
    
    /** Gets this agent container's security status **/
    public String getSecurityStatus();

}
