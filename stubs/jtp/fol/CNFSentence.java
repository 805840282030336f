// Stand-in for the JTP reasoner (jtp.fol.CNFSentence): a conjunction of clauses.
package jtp.fol;

import java.util.List;

public class CNFSentence {
    private final List clauses;

    public CNFSentence(List clauses) {
        this.clauses = clauses;
    }

    public List clauses() {
        return clauses;
    }
}
