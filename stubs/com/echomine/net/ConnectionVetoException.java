// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.net;

/** Thrown by a listener to stop a connection attempt. */
public class ConnectionVetoException extends Exception {
    public ConnectionVetoException(String msg) {
        super(msg);
    }
}
