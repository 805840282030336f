// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** A jabber:iq:browse result describing one entity. */
public class BrowseIQMessage extends AbstractJabberMessage {
    private final JIDType jidType;

    public BrowseIQMessage(JIDType jidType) {
        super(JabberCode.MSG_IQ_BROWSE);
        this.jidType = jidType;
    }

    public JIDType getJIDType() {
        return jidType;
    }
}
