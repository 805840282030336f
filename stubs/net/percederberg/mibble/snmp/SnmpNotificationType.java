// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibValue;

/** NOTIFICATION-TYPE: an SNMPv2 notification and the objects it carries. */
public class SnmpNotificationType extends SnmpType {

    private final ArrayList<MibValue> objects;

    public SnmpNotificationType(ArrayList<MibValue> objects, String description, String reference) {
        super("NOTIFICATION-TYPE", description, reference);
        this.objects = objects;
    }

    /** The objects, each shown by its resolved OID. */
    public ArrayList<MibValue> getObjects() {
        return objects;
    }
}
