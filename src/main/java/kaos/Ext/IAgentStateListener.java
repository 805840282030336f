package KAoS.Ext;

/**
 * An interface to notify some class via callback.
 */
public interface IAgentStateListener
{
    /**
     * Called by DomainManagerGUI only after the user confirms terminating the named agent.
     */
    public void agentStateChanged(String agentName);
}
