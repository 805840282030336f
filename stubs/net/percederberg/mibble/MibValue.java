// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

/**
 * A value in a MIB: an object identifier (shown in dotted numbers once resolved), a number, or
 * the text of another value (DEFVAL, AUGMENTS, INDEX entries).
 */
public class MibValue {

    String text;

    /** OID components as written ({ parent 3 } or { iso org(3) 6 }), resolved by MibParser. */
    String[] components;

    /** Symbol this value names, for references to objects (INDEX, OBJECTS, VARIABLES). */
    String reference;

    public MibValue(String text) {
        this.text = text;
    }

    public String getName() {
        return reference != null ? reference : text;
    }

    public Object toObject() {
        // Always this, where Mibble gives a Number for numbers.
        return this;
    }

    public String toString() {
        return text;
    }
}
