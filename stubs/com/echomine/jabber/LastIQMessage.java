// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** A jabber:iq:last (idle time) query. */
public class LastIQMessage extends AbstractJabberMessage {
    public LastIQMessage(String type, String from, String id) {
        super(JabberCode.MSG_IQ_LAST);
        this.type = type;
        this.from = from;
        this.messageID = id;
    }

    public boolean isError() {
        return "error".equals(type);
    }
}
