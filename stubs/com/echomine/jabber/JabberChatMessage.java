// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

/** A message stanza: normal, chat, groupchat, headline or error. */
public class JabberChatMessage extends AbstractJabberMessage {
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_CHAT = "chat";

    String subject;
    String body;
    String threadID;

    public JabberChatMessage(String type) {
        super(JabberCode.MSG_CHAT);
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public DelayXMessage getDelayMessage() {
        return (DelayXMessage) getXMessage(JabberCode.XMLNS_X_DELAY.getURI());
    }

    /** Roster items pushed inside a message (jabber:x:roster); not produced here. */
    public boolean isRosterMessage() {
        return false;
    }
}
