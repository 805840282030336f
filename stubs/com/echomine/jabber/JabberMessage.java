// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

import java.util.HashMap;

/** A message received from (or sent to) the server, with its type code and its x extensions. */
public abstract class JabberMessage {
    private final int messageType;
    String messageID;
    final HashMap<String, JabberMessage> xmessages = new HashMap<String, JabberMessage>();

    protected JabberMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String id) {
        this.messageID = id;
    }

    /** The extension with the given namespace, or null. */
    public JabberMessage getXMessage(String namespace) {
        return xmessages.get(namespace);
    }
}
