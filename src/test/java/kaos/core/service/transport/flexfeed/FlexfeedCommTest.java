/*
 * Tests the Flexfeed client and server over loopback. Each server is started with a MessageAccept
 * callback that puts every arriving byte array into a queue. The tests read that queue, and the
 * server's own getNextObject and getNextObjects, to check order, arrivals of repeated sends, and
 * that a non-byte object does not block later messages.
 */
package kaos.core.service.transport.flexfeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import kaos.core.service.transport.MessageAccept;

/**
 * FlexfeedCommClient to FlexfeedCommServer over a loopback stream mocket:
 * the messages arrive in order, and the same bytes sent twice arrive twice.
 */
public class FlexfeedCommTest {

    @Test
    public void messagesArriveInOrder() throws Exception {
        final BlockingQueue<byte[]> accepted = new LinkedBlockingQueue<byte[]>();
        FlexfeedCommServer server = serverInto(accepted);
        FlexfeedCommClient client = new FlexfeedCommClient();
        try {
            // The server was started by init() before this, so getPort reports the port the client
            // connects to.
            client.init("127.0.0.1", server.getPort());
            byte[] first = new byte[] {7, 8, 9};
            client.SendObject(first);
            // The array is changed only after the first send, and the first arrival must still
            // read 7, 8, 9, so each send carries the array's content as it was at that moment.
            first[0] = 1;
            client.SendObject(first);
            assertArrayEquals(new byte[] {7, 8, 9}, accepted.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[] {1, 8, 9}, accepted.poll(5, TimeUnit.SECONDS));
            // The server also keeps each message in its own queue: after the callback has had
            // both, getNextObject still returns the first one.
            assertArrayEquals(new byte[] {7, 8, 9}, (byte[]) server.getNextObject());
        } finally {
            client.close();
            server.close();
        }
    }

    @Test
    public void messageAfterAStringStillArrives() throws Exception {
        final BlockingQueue<byte[]> accepted = new LinkedBlockingQueue<byte[]>();
        FlexfeedCommServer server = serverInto(accepted);
        FlexfeedCommClient client = new FlexfeedCommClient();
        try {
            client.init("127.0.0.1", server.getPort());
            // A String is sent first; the single poll below expects the byte array, so the String
            // must not reach acceptMessage, and the connection must still carry what follows.
            client.SendObject("hello");
            client.SendObject(new byte[] {5});
            assertArrayEquals(new byte[] {5}, accepted.poll(5, TimeUnit.SECONDS));
        } finally {
            client.close();
            server.close();
        }
    }

    @Test
    public void onePollTakesEveryQueuedMessageInOrder() throws Exception {
        final BlockingQueue<byte[]> accepted = new LinkedBlockingQueue<byte[]>();
        FlexfeedCommServer server = serverInto(accepted);
        FlexfeedCommClient client = new FlexfeedCommClient();
        try {
            client.init("127.0.0.1", server.getPort());
            for (byte b = 1; b <= 3; b++) {
                client.SendObject(new byte[] {b});
                // Waiting for each arrival before the next send makes sure all three are queued at
                // the server before getNextObjects runs; without it, the poll could run while
                // messages are still in transit.
                accepted.poll(5, TimeUnit.SECONDS);
            }
            // A single call is expected to drain every queued message, oldest first, so the sizes
            // and bytes below are 3 and then {1}, {2}, {3}.
            Vector polled = server.getNextObjects();
            assertEquals(3, polled.size());
            for (int i = 0; i < 3; i++)
                assertArrayEquals(new byte[] {(byte) (i + 1)}, (byte[]) polled.get(i));
        } finally {
            client.close();
            server.close();
        }
    }

    /** A started server that puts each accepted message into the queue. */
    private static FlexfeedCommServer serverInto(final BlockingQueue<byte[]> accepted) throws Exception {
        FlexfeedCommServer server = new FlexfeedCommServer(new MessageAccept() {
            public void acceptMessage(byte[] message) {
                accepted.add(message);
            }

            // No transport domain has a property here, so the server falls back on whatever it
            // does when the value is null.
            public String getServiceProperty(String transportDomain) {
                return null;
            }
        });
        // init() starts the server; the port is read from it afterwards, not chosen here.
        server.init();
        return server;
    }
}
