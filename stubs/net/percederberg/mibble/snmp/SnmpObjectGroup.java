// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibValue;

/** OBJECT-GROUP: a conformance group of objects. */
public class SnmpObjectGroup extends SnmpType {

    private final ArrayList<MibValue> objects;

    public SnmpObjectGroup(ArrayList<MibValue> objects, String description, String reference) {
        super("OBJECT-GROUP", description, reference);
        this.objects = objects;
    }

    public ArrayList<MibValue> getObjects() {
        return objects;
    }
}
