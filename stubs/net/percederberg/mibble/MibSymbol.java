// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

/** A named symbol (type or value) declared in a MIB module. */
public abstract class MibSymbol {

    private final Mib mib;
    private final String name;

    protected MibSymbol(Mib mib, String name) {
        this.mib = mib;
        this.name = name;
    }

    public Mib getMib() {
        return mib;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
