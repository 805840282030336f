// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.net;

/** A connection is starting, established or closed. */
public class ConnectionEvent {
    private final ConnectionModel model;

    public ConnectionEvent(ConnectionModel model) {
        this.model = model;
    }

    public ConnectionModel getConnectionModel() {
        return model;
    }
}
