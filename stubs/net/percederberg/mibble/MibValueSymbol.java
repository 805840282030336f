// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

import java.util.ArrayList;

import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.type.SequenceOfType;

/**
 * A value assignment of a MIB module (an object identifier with its macro type, or a named
 * number of an enumeration). Object identifier symbols form the OID tree through parent and
 * children.
 */
public class MibValueSymbol extends MibSymbol {

    MibType type;
    MibValue value;
    MibValueSymbol parent;
    final ArrayList<MibValueSymbol> children = new ArrayList<MibValueSymbol>();

    public MibValueSymbol(Mib mib, String name, MibType type, MibValue value) {
        super(mib, name);
        this.type = type;
        this.value = value;
    }

    public MibType getType() {
        return type;
    }

    public MibValue getValue() {
        return value;
    }

    public MibValueSymbol getParent() {
        return parent;
    }

    public MibValueSymbol[] getChildren() {
        return children.toArray(new MibValueSymbol[children.size()]);
    }

    public boolean isTable() {
        return type instanceof SnmpObjectType
                && ((SnmpObjectType) type).getSyntax() instanceof SequenceOfType;
    }

    public boolean isTableRow() {
        return type instanceof SnmpObjectType && parent != null && parent.isTable();
    }

    public boolean isTableColumn() {
        return type instanceof SnmpObjectType && parent != null && parent.isTableRow();
    }

    public boolean isScalar() {
        return type instanceof SnmpObjectType && !isTable() && !isTableRow() && !isTableColumn();
    }

    public String toString() {
        return getName() + " " + (type == null ? "" : type.getName() + " ") + "::= " + value;
    }
}
