// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** A Jabber ID: user@server/resource. */
public class JID {
    private final String jid;

    public JID(String jid) {
        this.jid = jid;
    }

    public String getUsername() {
        int at = jid.indexOf('@');
        return at < 0 ? null : jid.substring(0, at);
    }

    public String getServer() {
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/');
        return jid.substring(at + 1, slash < 0 ? jid.length() : slash);
    }

    public String toString() {
        return jid;
    }
}
