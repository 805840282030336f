package kaos.policy.management;

import java.io.Serializable;

/**
 * <p>Title: PolicyPrecedenceDecision</p>
 * <p>Description: Encapsulates a resolved precedence decision between two policies.  This
 * includes the policy IDs of the preferred and overridden policies, and the highest precedence
 * policy ID on which the decision was made. </p>
 *
 */

public class PolicyPrecedenceDecision implements Serializable {

    /**
     * Fixed serial ID; changing it stops previously serialized decisions from being read back.
     */
    private static final long serialVersionUID = 3498648642263796017L;

    private String preferredPolicyId;
    private String preferredPolicyName;
    private String overriddenPolicyId;
    private String overriddenPolicyName;
    private String decidingPrecedencePolicyId;
    private String decidingPrecedencePolicyName;

    private int preferredPriority = -1;
    private int overriddenPriority = -1;
    private int decidingPrecedencePriority = -1;

    /**
     * Stays null until set; only then does toString add the leading "OVERRIDDEN BY" line.
     */
    private String overriddenByPrecedencePolicyId = null;

    /**
     * False unless setInferred is called; the constructor never sets it.
     */
    private boolean inferred = false;

    /**
     * Arguments come in ID, name, priority order for the preferred, overridden and deciding
     * policies. The overridden-by ID and the inferred flag are not set here.
     */
    public PolicyPrecedenceDecision(String preferredPolicyId, String preferredPolicyName, int preferredPriority, String overriddenPolicyId, String overriddenPolicyName, int overriddenPriority, String decidingPrecedencePolicyId, String decidingPrecedencePolicyName, int decidingPrecedencePriority) {
        this.preferredPolicyId = preferredPolicyId;
        this.overriddenPolicyId = overriddenPolicyId;
        this.decidingPrecedencePolicyId = decidingPrecedencePolicyId;
        this.preferredPriority = preferredPriority;
        this.overriddenPriority = overriddenPriority;
        this.decidingPrecedencePriority = decidingPrecedencePriority;
        this.preferredPolicyName = preferredPolicyName;
        this.overriddenPolicyName = overriddenPolicyName;
        this.decidingPrecedencePolicyName = decidingPrecedencePolicyName;
    }

    /**
     * Only the two policy IDs are compared, and each ID may match either role in the other
     * decision. So "A over B" equals "B over A". Names, priorities, the deciding policy and the
     * inferred flag are ignored. A null ID on this side throws NullPointerException.
     */
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof PolicyPrecedenceDecision) {
            PolicyPrecedenceDecision other = (PolicyPrecedenceDecision) obj;
            equals = ((preferredPolicyId.equals(other.preferredPolicyId)) || (preferredPolicyId.equals(other.overriddenPolicyId)))
                    && ((overriddenPolicyId.equals(other.overriddenPolicyId)) || (overriddenPolicyId.equals(other.preferredPolicyId)));
        }
        return equals;
    }

    /**
     * Order-independent combination of the two policy IDs, matching equals.
     */
    public int hashCode() {
        return (preferredPolicyId == null ? 0 : preferredPolicyId.hashCode())
                + (overriddenPolicyId == null ? 0 : overriddenPolicyId.hashCode());
    }

    /**
     * Output starts with a newline and gives each policy as "[priority]: name = id" on its own
     * line, for example "Preferred Policy: [3]: P = a1". Null names or IDs print as "null".
     */
    public String toString() {
        StringBuffer tuple = new StringBuffer();
        if (overriddenByPrecedencePolicyId != null) {
            tuple.append("\n-----OVERRIDDEN BY ");
            tuple.append(overriddenByPrecedencePolicyId);
        }
        tuple.append("\nPreferred Policy: [");
        tuple.append(preferredPriority);
        tuple.append("]: ");
        tuple.append(preferredPolicyName);
        tuple.append(" = ");
        tuple.append(preferredPolicyId);
        tuple.append("\n");
        tuple.append("Overridden Policy: [");
        tuple.append(overriddenPriority);
        tuple.append("]: ");
        tuple.append(overriddenPolicyName);
        tuple.append(" = ");
        tuple.append(overriddenPolicyId);
        tuple.append("\n");
        tuple.append("Decided by Policy: [");
        tuple.append(decidingPrecedencePriority);
        tuple.append("]: ");
        tuple.append(decidingPrecedencePolicyName);
        tuple.append(" = ");
        tuple.append(decidingPrecedencePolicyId);
        tuple.append("\n");
        return tuple.toString();
    }

    /**
     * @return Returns the preferredPolicyId.
     */
    public String getPreferredPolicyId() {
        return preferredPolicyId;
    }
    /**
     * @param preferredPolicyId The preferredPolicyId to set.
     */
    public void setPreferredPolicyId(String preferredPolicyId) {
        this.preferredPolicyId = preferredPolicyId;
    }
    /**
     * @return Returns the overriddenPolicyId.
     */
    public String getOverriddenPolicyId() {
        return overriddenPolicyId;
    }
    /**
     * @param overriddenPolicyId The overriddenPolicyId to set.
     */
    public void setOverriddenPolicyId(String overriddenPolicyId) {
        this.overriddenPolicyId = overriddenPolicyId;
    }
    /**
     * @return Returns the decidingPrecedencePolicyId.
     */
    public String getDecidingPrecedencePolicyId() {
        return decidingPrecedencePolicyId;
    }
    /**
     * @param decidingPrecedencePolicyId The decidingPrecedencePolicyId to set.
     */
    public void setDecidingPrecedencePolicyId(String decidingPrecedencePolicyId) {
        this.decidingPrecedencePolicyId = decidingPrecedencePolicyId;
    }
    /**
     * @return Returns the preferredPriority.
     */
    public int getPreferredPriority() {
        return preferredPriority;
    }
    /**
     * @param preferredPriority The preferredPriority to set.
     */
    public void setPreferredPriority(int preferredPriority) {
        this.preferredPriority = preferredPriority;
    }
    /**
     * @return Returns the overriddenPriority.
     */
    public int getOverriddenPriority() {
        return overriddenPriority;
    }
    /**
     * @param overriddenPriority The overriddenPriority to set.
     */
    public void setOverriddenPriority(int overriddenPriority) {
        this.overriddenPriority = overriddenPriority;
    }

    /**
     * @return Returns the decidingPrecedencePriority.
     */
    public int getDecidingPrecedencePriority() {
        return decidingPrecedencePriority;
    }
    /**
     * @param decidingPrecedencePriority The decidingPrecedencePriority to set.
     */
    public void setDecidingPrecedencePriority(int decidingPrecedencePriority) {
        this.decidingPrecedencePriority = decidingPrecedencePriority;
    }
    /**
     * @return Returns the overriddenByPrecedencePolicyId.
     */
    public String getOverriddenByPrecedencePolicyId() {
        return overriddenByPrecedencePolicyId;
    }
    /**
     * @param overriddenByPrecedencePolicyId The overriddenByPrecedencePolicyId to set.
     */
    public void setOverriddenByPrecedencePolicyId(String overriddenByPrecedencePolicyId) {
        this.overriddenByPrecedencePolicyId = overriddenByPrecedencePolicyId;
    }
    /**
     * @return Returns the preferredPolicyName.
     */
    public String getPreferredPolicyName() {
        return preferredPolicyName;
    }
    /**
     * @param preferredPolicyName The preferredPolicyName to set.
     */
    public void setPreferredPolicyName(String preferredPolicyName) {
        this.preferredPolicyName = preferredPolicyName;
    }
    /**
     * @return Returns the overriddenPolicyName.
     */
    public String getOverriddenPolicyName() {
        return overriddenPolicyName;
    }
    /**
     * @param overriddenPolicyName The overriddenPolicyName to set.
     */
    public void setOverriddenPolicyName(String overriddenPolicyName) {
        this.overriddenPolicyName = overriddenPolicyName;
    }
    /**
     * @return Returns the decidingPrecedencePolicyName.
     */
    public String getDecidingPrecedencePolicyName() {
        return decidingPrecedencePolicyName;
    }
    /**
     * @param decidingPrecedencePolicyName The decidingPrecedencePolicyName to set.
     */
    public void setDecidingPrecedencePolicyName(String decidingPrecedencePolicyName) {
        this.decidingPrecedencePolicyName = decidingPrecedencePolicyName;
    }
    /**
     * @return Returns the inferred.
     */
    public boolean isInferred() {
        return inferred;
    }
    /**
     * @param inferred The inferred to set.
     */
    public void setInferred(boolean inferred) {
        this.inferred = inferred;
    }
}
