// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValue;

/** OBJECT-TYPE: an SNMP managed object (scalar, table, row or column). */
public class SnmpObjectType extends SnmpType {

    private final MibType syntax;
    private final String units;
    private final String access;
    private final String status;
    private final ArrayList<MibValue> index;
    private final MibValue augments;
    private final MibValue defaultValue;

    public SnmpObjectType(MibType syntax, String units, String access, String status, String description,
            String reference, ArrayList<MibValue> index, MibValue augments, MibValue defaultValue) {
        super("OBJECT-TYPE", description, reference);
        this.syntax = syntax;
        this.units = units;
        this.access = access;
        this.status = status;
        this.index = index;
        this.augments = augments;
        this.defaultValue = defaultValue;
    }

    public MibType getSyntax() {
        return syntax;
    }

    public String getUnits() {
        return units;
    }

    /** The access as written (read-only, read-write, not-accessible, ...). */
    public String getAccess() {
        // A String here; Mibble returns SnmpAccess.
        return access;
    }

    public String getStatus() {
        // A String here; Mibble returns SnmpStatus.
        return status;
    }

    public ArrayList<MibValue> getIndex() {
        return index;
    }

    public MibValue getAugments() {
        return augments;
    }

    public MibValue getDefaultValue() {
        return defaultValue;
    }

    public String toString() {
        return "OBJECT-TYPE (SYNTAX " + syntax + ", ACCESS " + access + ")";
    }
}
