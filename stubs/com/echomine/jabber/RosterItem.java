// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** One contact of the roster. */
public class RosterItem {
    private final String jid;
    private final String name;
    private final String group;
    private final String subscription;

    public RosterItem(String jid, String name, String group, String subscription) {
        this.jid = jid;
        this.name = name;
        this.group = group;
        this.subscription = subscription;
    }

    public String getJID() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getSubscription() {
        return subscription;
    }

    public String toString() {
        return jid + " (" + name + ", group " + group + ", subscription " + subscription + ")";
    }
}
