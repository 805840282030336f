/*
 * Shared string keys for adjustment choices, risk types and risk levels; the fields are instance
 * members, so each user creates its own instance.
 */
package kaos.autonomy.situation;

public class ConstantRepository{

    public final String INCREASE_CAPABILITY = "increase_capability";
    public final String SUSPEND_OBLIGATION = "suspend_obligation";
    public final String DELEGATION_ACTION = "delegation";   
    
    public final String QUALITATIVE_RISK = "qualitative";
    public final String QUANTITATIVE_RISK = "quantitative";

    public final String HIGH_RISK = "high_risk";
    public final String MIDDLE_RISK = "middle_risk";
    public final String LOW_RISK = "low_risk";
}
