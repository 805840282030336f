// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** The message event extension (jabber:x:event): composing, delivered, displayed, offline. */
public class EventXMessage extends JabberMessage {
    private final String eventMessageID;
    private final boolean composing, delivered, displayed, offline;

    public EventXMessage(String eventMessageID, boolean composing, boolean delivered, boolean displayed, boolean offline) {
        super(0);
        this.eventMessageID = eventMessageID;
        this.composing = composing;
        this.delivered = delivered;
        this.displayed = displayed;
        this.offline = offline;
    }

    public String getEventMessageID() {
        return eventMessageID;
    }

    public boolean isComposing() {
        return composing;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isOffline() {
        return offline;
    }
}
