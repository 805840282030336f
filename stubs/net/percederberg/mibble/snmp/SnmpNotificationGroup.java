// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibValue;

/** NOTIFICATION-GROUP: a conformance group of notifications. */
public class SnmpNotificationGroup extends SnmpType {

    private final ArrayList<MibValue> notifications;

    public SnmpNotificationGroup(ArrayList<MibValue> notifications, String description, String reference) {
        super("NOTIFICATION-GROUP", description, reference);
        this.notifications = notifications;
    }

    public ArrayList<MibValue> getNotifications() {
        return notifications;
    }
}
