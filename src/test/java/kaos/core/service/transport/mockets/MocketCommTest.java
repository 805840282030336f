/*
 * Tests the mockets client and server over loopback, in the same way as the Flexfeed tests. A
 * server started with a MessageAccept callback fills a queue, and the tests check arrival order
 * and draining with getNextObjects. A server without a callback is used to show that an object
 * other than a byte array is not kept.
 */
package kaos.core.service.transport.mockets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import kaos.core.service.transport.MessageAccept;

/**
 * MocketCommClient to MocketCommServer over loopback: each message sent
 * arrives once, in order, both at the receiver and in the server's queue.
 */
public class MocketCommTest {

    @Test
    public void messagesArriveInOrder() throws Exception {
        final BlockingQueue<byte[]> accepted = new LinkedBlockingQueue<byte[]>();
        MocketCommServer server = serverInto(accepted);
        MocketCommClient client = new MocketCommClient();
        try {
            client.init("127.0.0.1", server.getPort());
            // Two arrays of different lengths, so a mix-up in order shows in the lengths as well
            // as in the bytes.
            client.SendObject(new byte[] {1, 2, 3});
            client.SendObject(new byte[] {4, 5});
            assertArrayEquals(new byte[] {1, 2, 3}, accepted.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[] {4, 5}, accepted.poll(5, TimeUnit.SECONDS));
            // Only the length of the server's first queued object is compared: three bytes, the
            // first message, and not the two-byte one.
            assertEquals(new byte[] {1, 2, 3}.length, ((byte[]) server.getNextObject()).length);
        } finally {
            client.close();
            server.close();
        }
    }

    @Test
    public void onePollTakesEveryQueuedMessageInOrder() throws Exception {
        final BlockingQueue<byte[]> accepted = new LinkedBlockingQueue<byte[]>();
        MocketCommServer server = serverInto(accepted);
        MocketCommClient client = new MocketCommClient();
        try {
            client.init("127.0.0.1", server.getPort());
            for (byte b = 1; b <= 3; b++) {
                // Each poll waits for the message to arrive before the next send, so all three are
                // queued at the server when getNextObjects is called.
                client.SendObject(new byte[] {b});
                accepted.poll(5, TimeUnit.SECONDS);
            }
            Vector polled = server.getNextObjects();
            assertEquals(3, polled.size());
            for (int i = 0; i < 3; i++)
                assertArrayEquals(new byte[] {(byte) (i + 1)}, (byte[]) polled.get(i));
        } finally {
            client.close();
            server.close();
        }
    }

    @Test
    public void serverRefusesObjectsOtherThanMessages() throws Exception {
        // This server has no MessageAccept, so anything it keeps is seen only through
        // getNextObject.
        MocketCommServer server = new MocketCommServer();
        server.init();
        MocketCommClient client = new MocketCommClient();
        try {
            client.init("127.0.0.1", server.getPort());
            // A Date is a serializable object that is not a byte array.
            client.SendObject(new java.util.Date());
            // Gives the server half a second to read and refuse the object before its queue is
            // checked.
            Thread.sleep(500);
            // The refused object is not kept, and it ends that client's connection.
            assertNull(server.getNextObject());
        } finally {
            client.close();
            server.close();
        }
    }

    /** A started server that puts each accepted message into the queue. */
    private static MocketCommServer serverInto(final BlockingQueue<byte[]> accepted) throws Exception {
        MocketCommServer server = new MocketCommServer(new MessageAccept() {
            public void acceptMessage(byte[] message) {
                accepted.add(message);
            }

            // Gives null for every transport domain, so the server runs without any
            // domain-specific setting.
            public String getServiceProperty(String transportDomain) {
                return null;
            }
        });
        server.init();
        return server;
    }
}
