// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.type;

import java.util.List;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValueSymbol;

/** INTEGER (and the SMI integer types), with its named numbers and range constraint. */
public class IntegerType extends MibType {

    private final List<MibValueSymbol> symbols;
    private final Constraint constraint;

    public IntegerType(List<MibValueSymbol> symbols, Constraint constraint) {
        super("INTEGER");
        this.symbols = symbols;
        this.constraint = constraint;
    }

    public boolean hasSymbols() {
        return !symbols.isEmpty();
    }

    public MibValueSymbol[] getAllSymbols() {
        return symbols.toArray(new MibValueSymbol[symbols.size()]);
    }

    public boolean hasConstraint() {
        return constraint != null;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public String toString() {
        return "INTEGER" + (symbols.isEmpty() ? "" : " " + symbols) + (constraint == null ? "" : " " + constraint);
    }
}
