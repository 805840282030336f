/*
 * Model for a host with IP, MAC and OS strings, an optional guard ID list, a set of execution
 * environments and the domain it belongs to. The host is governable exactly when a guard list is
 * supplied. clone copies the guard list into a new Vector and passes clones of the policies,
 * execution environments and domain to a new host.
 */
package kaos.kpat.models;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Model for a host
 *
 *
 */
public class ModelHost
    extends ModelObject
    implements iModelHost, Serializable
{
    //data members
    private String _IP;
    private String _MAC;
    private String _OS;
    private List _guardIDs;
    private ModelExecEnvList _execEnvs;
    private ModelDomain _domain;

    // constructor
    public ModelHost(String name,
                     String IP,
                     String MAC,
                     String OS,
                     List guardIDs,
                     ModelPolicyList policies,
                     ModelExecEnvList execEnvs,
                     ModelDomain domain)
    {
        // An empty guard list still counts as governable; only null makes the host not governable.
        super(name, guardIDs != null, policies);

        _IP = IP;
        _MAC = MAC;
        _OS = OS;
        _guardIDs = guardIDs;
        _execEnvs = execEnvs;
        _domain = domain;
    }

    public Object clone()
    {
        Vector guardIDs = null;
        if(_guardIDs != null)
        {
            // Element-by-element copy, so the clone's guard list is separate; null stays null.
            guardIDs = new Vector(_guardIDs.size());
            for(int i = 0; i < _guardIDs.size(); i++)
            {
                guardIDs.addElement(_guardIDs.get(i));
            }
        }

        // ModelExecEnvList.clone clones each ModelExecEnv, and ModelExecEnv.clone keeps its
        // original host, so the cloned environments still refer to this host, not to the new one.
        // ModelDomain.clone copies its host set shallowly, so the cloned domain lists the original
        // host objects.
        ModelHost clone = new ModelHost(
            getName(),
            getIP(),
            getMAC(),
            getOS(),
            guardIDs,
            (ModelPolicyList)getPolicies().clone(),
            (ModelExecEnvList)_execEnvs.clone(),
            (ModelDomain)_domain.clone());
        return clone;
    }

    public String getIP()
    {
        return _IP;
    }

    public String getMAC()
    {
        return _MAC;
    }

    public String getOS()
    {
        return _OS;
    }

    public String getScope()
    {
        return "Host";
    }

    public List getGuardIDs()
    {
        return _guardIDs;
    }

    public ModelExecEnvList getExecEnvs()
    {
        return _execEnvs;
    }

    public iModelDomain getDomain()
    {
        return _domain;
    }

    public String toString()
    {
        return getName();
    }
}
