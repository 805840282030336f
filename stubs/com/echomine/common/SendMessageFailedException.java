// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.common;

/** A message could not be sent over the connection. */
public class SendMessageFailedException extends Exception {
    public SendMessageFailedException(String msg) {
        super(msg);
    }

    public SendMessageFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
