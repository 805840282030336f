/*
 * Model for a domain holding sets of hosts, subdomains and virtual agents, plus a
 * DomainDescription attached after construction. The host and subdomain sets can be replaced
 * through setters. clone builds a new domain from clones of the policy, host, subdomain and
 * virtual agent sets and does not carry over the description.
 */
package kaos.kpat.models;

import java.io.Serializable;

import kaos.core.service.directory.DomainDescription;

/**
 * Model for a domain managed server.
 *
 *
 */
public class ModelDomain
    extends ModelObject
    implements iModelDomain, Serializable
{
    //data members
    private ModelHostList _hosts;
    private ModelDomainList _subdomains;
    private ModelAgentList _virtualAgents;
    /**
     * Not set by the constructor; it stays null until setDescription is called, and a clone's
     * description is null too.
     */
    private DomainDescription _desc;

    // constructor
    public ModelDomain(String name,
                       boolean isGovernable,
                       ModelPolicyList policies,
                       ModelHostList hosts,
                       ModelDomainList subdomains,
                       ModelAgentList virtualAgents)
    {
        super(name, isGovernable, policies);
        _hosts = hosts;
        _subdomains = subdomains;
        _virtualAgents = virtualAgents;
    }

    public ModelHostList getHosts()
    {
        return _hosts;
    }

    // Override java.lang.Object.toString
    public String toString()
    {
        return getName();
    }

    public String getScope()
    {
        return "Domain";
    }

    //set hosts
    public void setHosts(ModelHostList hosts) {
	// Stores the caller's set itself, so later changes to that set show through getHosts.
	_hosts = hosts;

    }

    //set subdomains
    public void setSubdomains(ModelDomainList subdoms) {
	_subdomains = subdoms;

    }

    public ModelDomainList getSubdomains()
    {
        return _subdomains;
    }


    public ModelAgentList getVirtualAgents()
    {
        return _virtualAgents;
    }

    public Object clone()
    {
        // ModelHostList, ModelDomainList and ModelAgentList do not override clone, so HashSet's
        // shallow clone applies: the new domain gets new sets holding the same host, subdomain and
        // agent objects.
        return new ModelDomain(getName(),
                               isGovernable(),
                               (ModelPolicyList)getPolicies().clone(),
                               (ModelHostList)_hosts.clone(),
                               (ModelDomainList)_subdomains.clone(),
                               (ModelAgentList)_virtualAgents.clone());
    }

    public void setDescription(DomainDescription desc){
        _desc = desc;
    }
    public DomainDescription getDescription(){
        return _desc;
    }
}
