// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.snmp;

import net.percederberg.mibble.MibType;

/** An SNMP macro type (MODULE-IDENTITY, OBJECT-IDENTITY, ... and the subclasses). */
public class SnmpType extends MibType {

    private final String description;
    private final String reference;

    public SnmpType(String name, String description, String reference) {
        super(name);
        this.description = description;
        this.reference = reference;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }
}
