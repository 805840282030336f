// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.net;

/** Told when a connection starts (and may veto it), is established and is closed. */
public interface ConnectionListener {
    void connectionStarting(ConnectionEvent e) throws ConnectionVetoException;

    void connectionEstablished(ConnectionEvent e);

    void connectionClosed(ConnectionEvent e);
}
