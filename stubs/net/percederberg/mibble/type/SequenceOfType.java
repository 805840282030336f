// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

/** SEQUENCE OF the row type of a table. */
public class SequenceOfType extends MibType {

    private final MibType elementType;

    public SequenceOfType(MibType elementType) {
        super("SEQUENCE OF");
        this.elementType = elementType;
    }

    public MibType getElementType() {
        return elementType;
    }

    public String toString() {
        return "SEQUENCE OF " + elementType;
    }
}
