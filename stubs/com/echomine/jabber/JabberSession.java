// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import com.echomine.common.SendMessageFailedException;
import com.echomine.net.ConnectionEvent;
import com.echomine.net.ConnectionFailedException;
import com.echomine.net.ConnectionListener;
import com.echomine.net.ConnectionModel;
import com.echomine.net.ConnectionVetoException;

/**
 * One logged-in connection to a Jabber (XMPP) server, made with Smack. Received messages and
 * presences are handed to every message listener as Jabber messages with their type codes;
 * connection listeners hear of the start, establishment and close of the connection.
 */
public class JabberSession {

    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final List<JabberMessageListener> messageListeners = new CopyOnWriteArrayList<JabberMessageListener>();
    private final JabberRosterService rosterService = new JabberRosterService(this);
    private final JabberPresenceService presenceService = new JabberPresenceService(this);
    private final JabberClientService clientService = new JabberClientService(this);
    XMPPTCPConnection connection;
    private ConnectionModel model;
    private volatile boolean established = false;

    public void addConnectionListener(ConnectionListener l) {
        connectionListeners.add(l);
    }

    public void addMessageListener(JabberMessageListener l) {
        messageListeners.add(l);
    }

    public void removeMessageListener(JabberMessageListener l) {
        messageListeners.remove(l);
    }

    public JabberRosterService getRosterService() {
        return rosterService;
    }

    public JabberPresenceService getPresenceService() {
        return presenceService;
    }

    public JabberClientService getClientService() {
        return clientService;
    }

    public boolean isConnected() {
        return connection != null && connection.isAuthenticated();
    }

    /**
     * Connects to host:port, serving the Jabber server (domain) name given, and logs in as
     * username/resource. Subscription requests are left to the listeners to accept.
     */
    public void connect(String server, String host, int port, String username, String password, String resource)
            throws ConnectionFailedException {
        model = new ConnectionModel(host, port);
        ConnectionEvent event = new ConnectionEvent(model);
        try {
            for (ConnectionListener l : connectionListeners)
                l.connectionStarting(event);
        }
        catch (ConnectionVetoException e) {
            throw new ConnectionFailedException("connection vetoed: " + e.getMessage());
        }
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(server).setHost(host).setPort(port)
                    .setUsernameAndPassword(username, password).setResource(resource)
                    .setSecurityMode(SecurityMode.disabled).build();
            connection = new XMPPTCPConnection(config);
            Roster roster = Roster.getInstanceFor(connection);
            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
            // roster pushes from the server reach the listeners as roster messages
            roster.addRosterListener(new RosterListener() {
                public void entriesAdded(Collection<Jid> jids) {
                    rosterService.fireItems(jids);
                }
                public void entriesUpdated(Collection<Jid> jids) {
                    rosterService.fireItems(jids);
                }
                public void entriesDeleted(Collection<Jid> jids) {
                }
                public void presenceChanged(Presence presence) {
                }
            });
            connection.addAsyncStanzaListener(new StanzaListener() {
                public void processStanza(Stanza stanza) {
                    dispatch(stanza);
                }
            }, new StanzaFilter() {
                public boolean accept(Stanza stanza) {
                    return stanza instanceof Message || stanza instanceof Presence;
                }
            });
            connection.addConnectionListener(new org.jivesoftware.smack.ConnectionListener() {
                public void connected(XMPPConnection c) {
                }
                public void authenticated(XMPPConnection c, boolean resumed) {
                }
                public void connectionClosed() {
                    fireClosed();
                }
                public void connectionClosedOnError(Exception e) {
                    fireClosed();
                }
            });
            connection.connect();
            connection.login();
        }
        catch (Exception e) {
            if (connection != null)
                connection.disconnect();
            throw new ConnectionFailedException("could not connect to " + model + ": " + e.getMessage(), e);
        }
        established = true;
        for (ConnectionListener l : connectionListeners)
            l.connectionEstablished(event);
    }

    public void disconnect() {
        if (connection != null)
            connection.disconnect();
    }

    private void fireClosed() {
        // only a connection that was established is reported closed
        if (!established)
            return;
        established = false;
        ConnectionEvent event = new ConnectionEvent(model);
        for (ConnectionListener l : connectionListeners)
            l.connectionClosed(event);
    }

    /** Sends a message stanza (to, type, subject, body, thread of the message given). */
    public void sendMessage(JabberChatMessage msg) throws SendMessageFailedException {
        try {
            Message m = new Message(JidCreate.from(msg.getTo()), Message.Type.fromString(msg.getType()));
            if (msg.getSubject() != null)
                m.setSubject(msg.getSubject());
            m.setBody(msg.getBody());
            if (msg.getThreadID() != null)
                m.setThread(msg.getThreadID());
            send(m);
            msg.setMessageID(m.getStanzaId());
        }
        catch (SendMessageFailedException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SendMessageFailedException("could not send message to " + msg.getTo(), e);
        }
    }

    void send(Stanza stanza) throws SendMessageFailedException {
        if (connection == null || !connection.isConnected())
            throw new SendMessageFailedException("not connected");
        try {
            connection.sendStanza(stanza);
        }
        catch (Exception e) {
            throw new SendMessageFailedException("could not send " + stanza, e);
        }
    }

    void fire(JabberMessage msg) {
        JabberMessageEvent event = new JabberMessageEvent(this, msg);
        for (JabberMessageListener l : messageListeners)
            l.messageReceived(event);
    }

    private void dispatch(Stanza stanza) {
        AbstractJabberMessage msg;
        if (stanza instanceof Message) {
            Message m = (Message) stanza;
            JabberChatMessage cm = new JabberChatMessage(m.getType().toString());
            cm.subject = m.getSubject();
            cm.body = m.getBody();
            cm.threadID = m.getThread();
            ExtensionElement x = m.getExtension("x", JabberCode.XMLNS_X_EVENT.getURI());
            if (x instanceof StandardExtensionElement) {
                StandardExtensionElement ev = (StandardExtensionElement) x;
                StandardExtensionElement id = ev.getFirstElement("id");
                cm.xmessages.put(JabberCode.XMLNS_X_EVENT.getURI(),
                        new EventXMessage(id == null ? null : id.getText(), ev.getFirstElement("composing") != null,
                                          ev.getFirstElement("delivered") != null, ev.getFirstElement("displayed") != null,
                                          ev.getFirstElement("offline") != null));
            }
            msg = cm;
        }
        else {
            Presence p = (Presence) stanza;
            JabberPresenceMessage pm = new JabberPresenceMessage(p.getType().toString());
            pm.showState = p.getMode() == null ? null : p.getMode().toString();
            pm.status = p.getStatus();
            msg = pm;
        }
        msg.from = stanza.getFrom() == null ? null : stanza.getFrom().toString();
        msg.to = stanza.getTo() == null ? null : stanza.getTo().toString();
        msg.messageID = stanza.getStanzaId();
        fire(msg);
    }
}
