// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;

/** One IMPORTS ... FROM clause of a MIB module. */
public class MibImport {

    private final String name;
    private final ArrayList<String> symbols;
    Mib mib;

    public MibImport(String name, ArrayList<String> symbols) {
        this.name = name;
        this.symbols = symbols;
    }

    public String getName() {
        return name;
    }

    public Mib getMib() {
        return mib;
    }

    public Collection<String> getAllSymbolNames() {
        return symbols;
    }

    public String toString() {
        return "IMPORTS " + symbols + " FROM " + name;
    }
}
