// Stand-in for the Cougaar agent architecture (org.cougaar), which no registry serves: a plain
// stand-in for the message transport of a Cougaar node (the host program whose agents share one
// JVM). It keeps the registered clients by address and hands each message to its target's client
// on a delivery thread, in the order sent.
package org.cougaar.core.node;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.cougaar.core.mts.Message;
import org.cougaar.core.mts.MessageAddress;
import org.cougaar.core.mts.MessageTransportClient;
import org.cougaar.core.service.MessageTransportService;

public class NodeMessageTransport implements MessageTransportService {
    private static final NodeMessageTransport NODE = new NodeMessageTransport();

    private final Map<MessageAddress, MessageTransportClient> _clients = new HashMap<MessageAddress, MessageTransportClient>();
    private final ExecutorService _delivery = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "cougaar-node-mts");
            t.setDaemon(true);
            return t;
        }
    });

    /** The message transport of this JVM's node. */
    public static NodeMessageTransport getInstance() {
        return NODE;
    }

    public synchronized void registerClient(MessageTransportClient client) {
        _clients.put(client.getMessageAddress(), client);
    }

    public synchronized void unregisterClient(MessageTransportClient client) {
        _clients.values().remove(client);
    }

    public synchronized boolean addressKnown(MessageAddress address) {
        return _clients.containsKey(address);
    }

    public void sendMessage(final Message message) {
        final MessageTransportClient client;
        synchronized (this) {
            client = _clients.get(message.getTarget());
        }
        if (client == null) {
            System.err.println("Cougaar node: no agent at " + message.getTarget() + ", message dropped");
            return;
        }
        _delivery.execute(new Runnable() {
            public void run() {
                client.receiveMessage(message);
            }
        });
    }
}
