// Stand-in for the JTP reasoner (jtp.ReasoningStep): one answer (proof) of a query.
package jtp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReasoningStep {
    private final Object goal;
    private final List subProofs;
    private final Map bindings;

    /**
     * @param goal      the proved goal: a jtp.fol.Literal for a one-atom query, a
     *                  jtp.fol.CNFSentence for a compound one
     * @param subProofs the steps below this one
     * @param bindings  jtp.fol.Variable to bound value (jtp.fol.Symbol or literal text)
     */
    public ReasoningStep(Object goal, List subProofs, Map bindings) {
        this.goal = goal;
        this.subProofs = subProofs == null ? Collections.EMPTY_LIST : subProofs;
        this.bindings = bindings;
    }

    public Object getGoal() {
        return goal;
    }

    public List getSubProofs() {
        return subProofs;
    }

    public Map getBindings() {
        return bindings;
    }
}
