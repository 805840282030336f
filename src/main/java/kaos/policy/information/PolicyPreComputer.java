package kaos.policy.information;

import java.net.URISyntaxException;

import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SymbolNotFoundException;
import kaos.policy.builder.ConditionBuilder;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.ObligationConstraintsBuilder;

/** 
 * PolicyPreComputer precomputes policy-specific information from the
 * PolicyMsg and incorporates it into the PolicyInformation structure.
 *  
 */
public abstract class PolicyPreComputer {

	private static Logger _logger =
		Logger.getLogger(ClassPreComputer.class);

    public static PolicyMsg precomputePolicyMsg(PolicyMsg msg) {

        // obtain a defensive copy
        PolicyMsg copy = (PolicyMsg)msg.clone();
        try {
            // Attributes are stripped from the copy even when no ontology policy is present.
            copy.removeSymbol("Attributes");
        } catch (SymbolNotFoundException snfe) {
            // the policy message had no attributes to remove
        }

        // do all the precomputation
        if (msg.getOntologyPolicy() == null)
          return copy;

        // The builder reads the original message, not the copy with attributes removed.
        KAoSPolicyBuilder pb = new KAoSPolicyBuilderImpl(msg);
        PolicyInformation pi = precomputePolicy(pb);
        if (pi == null)
          return copy;
        pi.setPolicyRVM(pb.getPolicyRVMContainer());
        pi.setControlRVM(pb.getControlActionRVMContainer());
        pi.setTriggerRVM(pb.getTriggerActionRVMContainer());
        // Guarded because setConditionRVM dereferences the condition, which is absent for policies
        // without one.
        if (pi.getCondition() != null) {
          pi.setConditionRVM(pb.getConditionRVMContainer());
        }
        copy.setPolicyInformation(pi);

        return copy;
    }
    
    /**
     *      Generate a PolicyInformation structure based on the information
     *      found in the passed in builder.  Information on policy, control
     *      action, triggers, obligation constraints, and conditions is included.
     *      Typically, the builder is not explicitly used but merely handed to
     *      ClassPreComputer.precomputeClass to work with directly.
     * 
     *      @param  builder                 KAoSPolicyBuilder object containing the 
     *                                      policy to be precomputed.
     *      @return PolicyInformation       Concrete policy with all precomputed
     *                                      information, or null if the policy
     *                                      level information could not be read.
     */
    public static PolicyInformation precomputePolicy(KAoSPolicyBuilder builder) {

        PolicyInformation pi = null;

        // start with the policy level information
        try {
            String policyID = builder.getPolicyID();
            int priorityValue = builder.getPriority();
            String policyModalityType = builder.getModalityType();
            pi = new PolicyInformation(policyID, priorityValue, policyModalityType);
            pi.setName(builder.getPolicyName());
            pi.setDescription(builder.getPolicyDesc());
        } catch (Exception e) {
            if (_logger.isEnabledFor(2)){
                _logger.logMessage("precomputePolicy", e, 2);
            }
            return null;
        }

        // process the various internal structures now such as control actions,
        // trigger actions and possibly conditions and obligation constraints
        pi.setControlActions(ClassPreComputer.precomputeClass(builder.getControlActionClass()));
        // A missing trigger class yields a null trigger, since precomputeClass returns null for a
        // null builder.
        pi.setTriggerAction(ClassPreComputer.precomputeClass(builder.getTriggerActionClass()));
        ObligationConstraintsBuilder ocd = builder.getObligationConstraints();
        if (ocd != null) {
            ObligationConstraintsDescription obligationConstraints = null;
            try {
                obligationConstraints = new ObligationConstraintsDescription(ocd);
            } catch (URISyntaxException urise) {
                // On a URI failure a null constraints description is still stored, replacing any
                // earlier value.
                urise.printStackTrace();
            }
            pi.setObligationConstraints(obligationConstraints);
        }
        ConditionBuilder cond = builder.getConditionClass();
        if (cond != null) {
            KAoSConditionDescription cd = new KAoSConditionDescription(cond);
            pi.setCondition(cd);
        }
        return pi;
    }

	protected void printDebugString(String msg, int msgLevel) {
		_logger.logMessage(
			"\n" + this.getClass().getName() + msg,
			msgLevel);
	}

}
