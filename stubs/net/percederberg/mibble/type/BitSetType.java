// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.type;

import java.util.List;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValueSymbol;

/** BITS with its named bits. */
public class BitSetType extends MibType {

    private final List<MibValueSymbol> symbols;
    private final Constraint constraint;

    public BitSetType(List<MibValueSymbol> symbols, Constraint constraint) {
        super("BITS");
        this.symbols = symbols;
        this.constraint = constraint;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public MibValueSymbol[] getAllSymbols() {
        return symbols.toArray(new MibValueSymbol[symbols.size()]);
    }

    public String toString() {
        return "BITS " + symbols;
    }
}
