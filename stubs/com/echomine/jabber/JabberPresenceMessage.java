// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** A presence stanza: available, unavailable, subscribe, subscribed, ... with show and status. */
public class JabberPresenceMessage extends AbstractJabberMessage {
    String showState;
    String status;

    public JabberPresenceMessage(String type) {
        super(JabberCode.MSG_PRESENCE);
        this.type = type;
    }

    public String getShowState() {
        return showState;
    }

    public String getStatus() {
        return status;
    }

    public DelayXMessage getDelayMessage() {
        return (DelayXMessage) getXMessage(JabberCode.XMLNS_X_DELAY.getURI());
    }
}
