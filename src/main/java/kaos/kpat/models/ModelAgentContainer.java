/*
 * Model for a container that holds a set of agents and refers to one execution environment. It
 * counts as governable exactly when a guard ID list is supplied. clone rebuilds the guard list as
 * a new Vector and passes clones of the policies, agents and execution environment to a new
 * container.
 */
package kaos.kpat.models;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Model for any class that contains other agents.
 *
 *
 */
public class ModelAgentContainer
    extends ModelObject
    implements iModelAgentContainer, Serializable
{
    private List _guardIDs;
    private ModelAgentList _agents;
    private ModelExecEnv _execEnv;

    public ModelAgentContainer(String name,
                               List guardIDs,
                               ModelPolicyList policies,
                               ModelAgentList agents,
                               ModelExecEnv execEnv)
    {
        // Governability depends only on whether guardIDs is null: an empty list still makes the
        // container governable.
        super(name, guardIDs != null, policies);

        _guardIDs = guardIDs;
        _agents = agents;
        _execEnv = execEnv;
    }

    public Object clone()
    {
        Vector guardIDs = null;
        if(_guardIDs != null)
        {
            // Elements are copied into a fresh Vector so that changes to the clone's guard list
            // leave this one's list untouched; a null list stays null, so the clone keeps the same
            // governable value.
            guardIDs = new Vector(_guardIDs.size());
            for(int i = 0; i < _guardIDs.size(); i++)
            {
                guardIDs.addElement(_guardIDs.get(i));
            }
        }

        ModelAgentContainer clone = new ModelAgentContainer(
            getName(),
            guardIDs,
            (ModelPolicyList)getPolicies().clone(),
            (ModelAgentList)_agents.clone(),
            (ModelExecEnv)_execEnv.clone());
        return clone;
    }

    public iModelExecEnv getExecEnv()
    {
        return _execEnv;
    }

    public String getScope()
    {
        return "Container";
    }

    public List getGuardIDs()
    {
        return _guardIDs;
    }

    public ModelAgentList getAgents()
    {
        return _agents;
    }

    public String toString()
    {
        return getName();
    }
}
