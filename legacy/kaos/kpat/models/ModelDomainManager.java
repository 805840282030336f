package KAoS.KPAT.models;

import java.io.Serializable;

/**
 *   Information about an DM.
 */

public class ModelDomainManager extends ModelAgent implements iModelDomainManager, Serializable {

    private ModelDomain domain_;
    private ModelHost DMHost_;
    private String DMPort_;

    /**
     * Clones host and domain, and the host clone clones its manager in turn, so a host linked back
     * to this manager recurses without end.
     */
    public Object clone() {
        // Throws NullPointerException when the domain is unset.
        ModelHost clonedHost = this.getDMHost() == null ? null : (ModelHost) this.getDMHost().clone();
        ModelDomain clonedDomain = (ModelDomain) this.getDMDomain().clone();
        ModelPolicyList clonedPolList = (ModelPolicyList) this.getPolicies().clone();
        return new ModelDomainManager(clonedHost, clonedDomain, this.getName(), this.getGUID(), this.getPersistence(), this.getDMPort(), clonedPolList);
    }

    /**
     * @return the host on which the DM agent lives.
     */

    public ModelHost getDMHost() {
        return this.DMHost_;
    }

    /**
     * @param host the host to which to attach this DM.
     */

    public void setDMHost(ModelHost host) {
        this.DMHost_ = host;
    }

    /**
     * @return the domain associated with the DM.
     */

    public ModelDomain getDMDomain() {
        return this.domain_;
    }

    /**
     * @return the port associated with the DM.
     */

    public String getDMPort() {
        return this.DMPort_;
    }

    public String toString() {
        return "(DomainManagerInfo: " + "DMHost=" + this.DMHost_ + ", " + "Domain=" + this.domain_ + ", " + "DMPort=" + this.DMPort_ + ")";
    }

    /**
     * The domain is attached later through setDMHost, and the host argument may be null.
     */
    public ModelDomainManager(ModelHost host, ModelDomain domain, String name, String GUID, String persistence, String port, ModelPolicyList policyList) {
        // Agent position is name, governable, GUID, persistence, so the argument order here
        // differs from this constructor's.
        super(name, true, GUID, persistence, policyList);	// always governable: a DM is part of KAoS.
        this.DMHost_ = host;
        this.DMPort_ = port;
        this.domain_ = domain;
    }
}
