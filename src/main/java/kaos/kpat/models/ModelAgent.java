package kaos.kpat.models;

import java.io.Serializable;
import java.util.List;

import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;

/**
 * Model for an agent or instance (i.e. not a class - regardless of what
 * the "Class" suffix might say) such as an agent, guard, database agent, file agent, etc.
 *
 *
 */
public class ModelAgent
    extends ModelObject
    implements iModelAgent, Serializable{
    private String _GUID;
    private ModelAgentContainer _agentContainer;
    private ModelExecEnvList _execEnvs;
    private List _guardIDs;
    private KAoSAgentDescription _agentDesc;

    public ModelAgent(String name,
                      String GUID,
                      KAoSAgentDescription agentDesc,
                      ModelPolicyList policies,
                      ModelAgentContainer agentContainer,
                      ModelExecEnv execEnv){
        // The agent counts as governable when its security status equals GUARDED or it is an
        // entity policy subject; agentDesc must not be null.
        super(name,
              agentDesc.getSecurityStatus().equals(KAoSConstants.GUARDED)
              || agentDesc.isEntityPolicySubject(),
              policies);
        _GUID = GUID;
        _agentDesc = agentDesc;
        _agentContainer = agentContainer;
        _execEnvs = new ModelExecEnvList();
        // A null execEnv leaves the set of execution environments empty instead of holding a null.
        if(execEnv != null){
            _execEnvs.add(execEnv);
        }
    }

    public String getGUID()
    {
        return _GUID;
    }

    public String getScope()
    {
        return "Agent";
    }

    public ModelExecEnvList getExecEnvs(){
        return _execEnvs;
    }

    /**
     * This returns the full name, unlike ModelActorClass, which shows only the part after "#".
     */
    public String toString(){
        return getName();
    }

    /**
     * Gets the container of this agent.
     *
     * @return the iModelAgentContainer that contains (e.g. runs, hosts, manages, etc.) this agent
     */
    public iModelAgentContainer getAgentContainer()
    {
        return _agentContainer;
    }

    public KAoSAgentDescription getAgentDescription(){
        return _agentDesc;
    }
}
