package kaos.notification.im;

import com.echomine.jabber.JabberMessageListener;
import com.echomine.net.ConnectionListener;

/**
 * Supplies the listeners that JabberConnect attaches to a new Jabber session, one set per
 * connection.
 */
public interface JabberListenerProvider
{
    public ConnectionListener getConnectionListener();

    public JabberMessageListener getErrorListener();

    public JabberMessageListener getStatusListener();

    public JabberMessageListener getRequestListener();

    public JabberMessageListener getRosterListener();

    public JabberMessageListener getPresenceListener();

    public JabberMessageListener getBrowseListener();

    public JabberMessageListener getChatListener();
}
