package kaos.kpat.applet;

import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;

/**
 * Told by the KPATApplet of each change to the policies it holds.
 */
public interface PolicyListener {

    public void policyAdded(ModelPolicy policy);

    public void policyChanged(ModelPolicy policy);

    public void policyRemoved(ModelPolicy policy);

    /**
     * The whole list at once, unlike the single-policy calls above.
     */
    public void policiesRefreshed(ModelPolicyList policies);
}
