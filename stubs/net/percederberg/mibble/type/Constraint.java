// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.type;

/** A value or size constraint of a type, kept as written, e.g. (SIZE (0..255)). */
public class Constraint {

    private final String text;

    public Constraint(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
