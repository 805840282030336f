// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** A received message and the session it came on. */
public class JabberMessageEvent {
    private final JabberSession session;
    private final JabberMessage message;

    public JabberMessageEvent(JabberSession session, JabberMessage message) {
        this.session = session;
        this.message = message;
    }

    public JabberMessage getMessage() {
        return message;
    }

    public int getMessageType() {
        return message.getMessageType();
    }

    public JabberSession getSession() {
        return session;
    }
}
