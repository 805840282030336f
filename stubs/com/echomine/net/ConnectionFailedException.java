// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.net;

/** The connection to the server could not be made. */
public class ConnectionFailedException extends Exception {
    public ConnectionFailedException(String msg) {
        super(msg);
    }

    public ConnectionFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
