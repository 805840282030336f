// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

import org.jivesoftware.smack.packet.Presence;
import org.jxmpp.jid.impl.JidCreate;

import com.echomine.common.SendMessageFailedException;

/** Presence subscriptions. */
public class JabberPresenceService {

    private final JabberSession session;

    JabberPresenceService(JabberSession session) {
        this.session = session;
    }

    /** Grants the sender of a subscribe request the subscription to our presence. */
    public void acceptSubscribe(JabberPresenceMessage msg) throws SendMessageFailedException {
        try {
            session.send(new Presence(JidCreate.from(msg.getFrom()), Presence.Type.subscribed));
        }
        catch (SendMessageFailedException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SendMessageFailedException("bad address " + msg.getFrom(), e);
        }
    }

    /** Asks for a subscription to the presence of jid. */
    public void requestSubscription(String jid) throws SendMessageFailedException {
        try {
            session.send(new Presence(JidCreate.from(jid), Presence.Type.subscribe));
        }
        catch (SendMessageFailedException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SendMessageFailedException("bad address " + jid, e);
        }
    }
}
