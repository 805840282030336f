// Stand-in for the JTP reasoner (jtp.ReasoningStepIterator): the answers of a query.
package jtp;

import java.util.Iterator;
import java.util.List;

public class ReasoningStepIterator {
    private final Iterator steps;

    public ReasoningStepIterator(List steps) {
        this.steps = steps.iterator();
    }

    /** @return the next answer, or null when there are no more */
    public ReasoningStep next() {
        return steps.hasNext() ? (ReasoningStep) steps.next() : null;
    }
}
