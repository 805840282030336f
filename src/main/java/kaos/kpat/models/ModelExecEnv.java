package kaos.kpat.models;

import java.util.List;
import java.util.Vector;

/**
 * Model for an AgentRuntime.
 *
 * @see iModelAgentContainer
 * @see iModelExecEnv
 *
 *
 */

public class ModelExecEnv
    extends ModelObject
    implements iModelExecEnv
{
    private List _guardIDs;
    private ModelAgentContainerList _agentContainers;
    private ModelAgentList _agents;
    private ModelHost _host;

    public ModelExecEnv(String name,
                        List guardIDs,
                        ModelPolicyList policies,
                        ModelAgentContainerList agentContainers,
                        ModelAgentList agents,
                        ModelHost host)
    {
        // Governable means a guard ID list is present, even if that list is empty.
        super(name, guardIDs != null, policies);

        _guardIDs = guardIDs;
        _agentContainers = agentContainers;
        _agents = agents;
        _host = host;
    }

    public List getGuardIDs()
    {
        return _guardIDs;
    }

    public String getScope()
    {
        return "ExecEnv";
    }

    public ModelAgentContainerList getAgentContainers()
    {
        return _agentContainers;
    }

    public ModelAgentList getAgents()
    {
        return _agents;
    }

    public iModelHost getHost()
    {
        return _host;
    }

    /**
     * The containers are deep-cloned, and the host is shared with the original.
     */
    public Object clone()
    {
        Vector guardIDs = null;
        if(_guardIDs != null)
        {
            guardIDs = new Vector(_guardIDs.size());
            for(int i = 0; i < _guardIDs.size(); i++)
            {
                guardIDs.addElement(_guardIDs.get(i));
            }
        }

        // The host is not cloned here: a host clone copies its domain and exec environments again,
        // so cloning it would recurse back through this structure.
        ModelExecEnv clone = new ModelExecEnv(
            getName(),
            guardIDs,
            (ModelPolicyList)getPolicies().clone(),
            (ModelAgentContainerList)_agentContainers.clone(),
            (ModelAgentList)_agents.clone(),
            _host);
        return clone;
    }

    public String toString()
    {
        return getName();
    }
}
