// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

import java.util.Date;

/** The delay extension: when an offline message was first sent. */
public class DelayXMessage extends JabberMessage {
    private final Date stamp;

    public DelayXMessage(Date stamp) {
        super(0);
        this.stamp = stamp;
    }

    public Date getTimeInLocal() {
        return stamp;
    }
}
