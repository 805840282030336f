// Stand-in for the JTP reasoner (jtp.fol.Literal): an atom (relation arg0 arg1 ...) with the
// variable bindings of the answer it belongs to.
package jtp.fol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class Literal {
    private final Object relation;
    private final Args args;
    private final Map bindings;

    public Literal(Object relation, List args, Map bindings) {
        this.relation = relation;
        this.args = new Args(args);
        this.bindings = bindings == null ? Collections.EMPTY_MAP : bindings;
    }

    public Object getRelation() {
        return relation;
    }

    /** The arguments after the relation; a Unifyable list. */
    public List getArgs() {
        return args;
    }

    Map getBindings() {
        return bindings;
    }

    public String toString() {
        StringBuilder b = new StringBuilder("(").append(relation);
        for (Object a : args) {
            b.append(' ').append(a);
        }
        return b.append(')').toString();
    }

    static class Args extends ArrayList implements Unifyable {
        Args(Collection c) {
            super(c);
        }

        public Collection getVariables(Object bindings) {
            LinkedHashSet vars = new LinkedHashSet();
            for (Object o : this) {
                if (o instanceof Variable) {
                    vars.add(o);
                }
            }
            return vars;
        }
    }
}
