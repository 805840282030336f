// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

/**
 * A type in a MIB: the base ASN.1 types (INTEGER, OCTET STRING, OBJECT IDENTIFIER, BITS,
 * SEQUENCE, SEQUENCE OF) and the SNMP macro types (OBJECT-TYPE, NOTIFICATION-TYPE, ...).
 */
public class MibType {

    private final String name;

    public MibType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
