// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.snmp;

import net.percederberg.mibble.MibType;

/** TEXTUAL-CONVENTION: a named refinement of a base syntax. */
public class SnmpTextualConvention extends SnmpType {

    private final String displayHint;
    private final MibType syntax;

    public SnmpTextualConvention(String displayHint, MibType syntax, String description, String reference) {
        super("TEXTUAL-CONVENTION", description, reference);
        this.displayHint = displayHint;
        this.syntax = syntax;
    }

    public String getDisplayHint() {
        return displayHint;
    }

    public MibType getSyntax() {
        return syntax;
    }

    public String toString() {
        return "TEXTUAL-CONVENTION (SYNTAX " + syntax + ")";
    }
}
