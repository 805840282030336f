// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

import java.util.List;

/** The roster as the server sent it. */
public class RosterIQMessage extends AbstractJabberMessage {
    private final List<RosterItem> items;

    public RosterIQMessage(List<RosterItem> items) {
        super(JabberCode.MSG_IQ_ROSTER);
        this.type = "result";
        this.items = items;
    }

    public List<RosterItem> getRosterItems() {
        return items;
    }
}
