// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

/** A type assignment (Name ::= type) of a MIB module. */
public class MibTypeSymbol extends MibSymbol {

    MibType type;

    public MibTypeSymbol(Mib mib, String name, MibType type) {
        super(mib, name);
        this.type = type;
    }

    public MibType getType() {
        return type;
    }

    public String toString() {
        return getName() + " ::= " + type;
    }
}
