// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** Namespaces and the message type codes that listeners test (JabberMessage.getMessageType()). */
public class JabberCode {
    public static final int MSG_PRESENCE = 2;
    public static final int MSG_CHAT = 3;
    public static final int MSG_IQ_ROSTER = 12;
    public static final int MSG_IQ_LAST = 17;
    public static final int MSG_IQ_BROWSE = 18;

    public static final JabberCode XMLNS_X_EVENT = new JabberCode("jabber:x:event");
    public static final JabberCode XMLNS_X_DELAY = new JabberCode("jabber:x:delay");
    public static final JabberCode XMLNS_IQ_LAST = new JabberCode("jabber:iq:last");

    private final String uri;

    private JabberCode(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }
}
