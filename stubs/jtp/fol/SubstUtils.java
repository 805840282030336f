// Stand-in for the JTP reasoner (jtp.fol.SubstUtils): substitution of bound variables.
package jtp.fol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubstUtils {
    /** @return the literal with each bound variable replaced by its value */
    public static Literal deReferenceLiteral(Literal literal) {
        Map bindings = literal.getBindings();
        List args = new ArrayList();
        for (Object a : literal.getArgs()) {
            args.add(bindings.containsKey(a) ? bindings.get(a) : a);
        }
        Object relation = literal.getRelation();
        if (bindings.containsKey(relation)) {
            relation = bindings.get(relation);
        }
        return new Literal(relation, args, bindings);
    }
}
