package kaos.core.service.directory;

import java.io.Serializable;
import java.util.List;

import javax.agent.JasBean;

/** Declares the methods such that all descriptions of entities required for registration provide them (regarding information about their hosting environment). */
public interface EntityHostEnvDescription extends JasBean, Serializable
{
    /** Sets the Global Unique ID for this Agent / Agent Container. */
    public void setGUID(String id);

    /** Gets this Agent's GUID. **/
    public String getGUID();

    /** Set/get methods for the guarded flag.
     */
    public void setGuarded(boolean isGuarded);
    
    /**
     * Tells whether this container has guards.
     */
    public boolean isGuarded();
    
    /** Adds a Guard to those controlling this Agent Container
     * @param guardID - The name of the guard you want to use.
     */
    public void addGuardID(String guardID);
    
    /** Gets the IDs of the guards controlling this Agent Container
     */
    public List getGuardIDs();
    
    /** Removes the indicated Guard from the list for this Agent Container **/
    public boolean removeGuardID(String guardID);


    /** Sets the number of agents hosted by this agent container. **/
    public void setNumberOfHostedAgents(int hostedAgents);

    /** Gets the number of this agent container's hosted agents. **/
    public int getNumberOfHostedAgents();


    
}
