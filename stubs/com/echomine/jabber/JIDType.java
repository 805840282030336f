// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** Category/type of a browsed Jabber entity, e.g. user/client. */
public class JIDType {
    private final String jidType;

    public JIDType(String jidType) {
        this.jidType = jidType;
    }

    public String getJIDType() {
        return jidType;
    }

    public String toString() {
        return jidType;
    }
}
