// Stand-in for the JTP reasoner (jtp.rs.RSUtils): reading the bindings of an answer.
package jtp.rs;

import java.util.HashMap;
import java.util.Map;

import jtp.ReasoningStep;

public class RSUtils {
    /** @return jtp.fol.Variable to value, over the step and its sub-proofs */
    public static Map getRecursiveBindings(ReasoningStep step, Object unused) {
        Map all = new HashMap();
        for (Object sub : step.getSubProofs()) {
            all.putAll(getRecursiveBindings((ReasoningStep) sub, unused));
        }
        if (step.getBindings() != null) {
            all.putAll(step.getBindings());
        }
        return all;
    }
}
