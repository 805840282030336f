// Stand-in for the JTP reasoner (jtp.fol.Unifyable): a term list that may hold variables.
package jtp.fol;

import java.util.Collection;

public interface Unifyable {
    /** @return the variables occurring in this term list */
    Collection getVariables(Object bindings);
}
