// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** A message, presence or iq stanza: type, from and to. */
public abstract class AbstractJabberMessage extends JabberMessage {
    String type;
    String from;
    String to;

    protected AbstractJabberMessage(int messageType) {
        super(messageType);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + ", from=" + from + ", to=" + to + "]";
    }
}
