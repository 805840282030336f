// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

/** OCTET STRING with its size constraint. */
public class StringType extends MibType {

    private final Constraint constraint;

    public StringType(Constraint constraint) {
        super("OCTET STRING");
        this.constraint = constraint;
    }

    public boolean hasConstraint() {
        return constraint != null;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public String toString() {
        return "OCTET STRING" + (constraint == null ? "" : " " + constraint);
    }
}
