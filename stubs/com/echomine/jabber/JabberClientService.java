// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

import com.echomine.common.SendMessageFailedException;

/** Client replies: the idle time (jabber:iq:last). */
public class JabberClientService {

    private final JabberSession session;

    JabberClientService(JabberSession session) {
        this.session = session;
    }

    /** Answers a jabber:iq:last request with the idle time in seconds. */
    public void sendIdleTimeReply(JID to, String messageID, final int idleSeconds) throws SendMessageFailedException {
        IQ iq = new IQ("query", JabberCode.XMLNS_IQ_LAST.getURI()) {
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.attribute("seconds", idleSeconds);
                xml.setEmptyElement();
                return xml;
            }
        };
        iq.setType(IQ.Type.result);
        iq.setStanzaId(messageID);
        try {
            iq.setTo(JidCreate.from(to.toString()));
        }
        catch (Exception e) {
            throw new SendMessageFailedException("bad address " + to, e);
        }
        session.send(iq);
    }
}
