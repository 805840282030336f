// Stand-in for the JTP reasoner (jtp.fol.Clause): a disjunction of literals.
package jtp.fol;

import java.util.List;

public class Clause {
    private final List literals;

    public Clause(List literals) {
        this.literals = literals;
    }

    public List literals() {
        return literals;
    }
}
