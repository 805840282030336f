// Stand-in for the Mockets library (us.ihmc.mockets), which no registry serves: a message mocket,
// carried here over a plain loopback java socket, each message framed by its length so that one
// send gives exactly one receive.
package us.ihmc.mockets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Mocket {
    private Socket _socket;
    private DataInputStream _in;
    private DataOutputStream _out;
    private MocketStatusListener _listener;

    public Mocket() {
    }

    Mocket(Socket socket) throws IOException {
        open(socket);
    }

    private void open(Socket socket) throws IOException {
        _socket = socket;
        _socket.setTcpNoDelay(true);
        _in = new DataInputStream(socket.getInputStream());
        _out = new DataOutputStream(socket.getOutputStream());
    }

    public void connect(String host, int port, long timeout) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), (int) timeout);
        open(socket);
    }

    /**
     * This stub only stores the listener and never calls it; the Mockets library reports lost and
     * regained contact with the peer through these callbacks.
     */
    public void setStatusListener(MocketStatusListener listener) {
        _listener = listener;
    }

    /**
     * Sends one message. Reliability, sequencing, tag and priority are given by the stream under
     * this stand-in; the timeouts are not used.
     */
    public void send(boolean reliable, boolean sequenced, byte[] buf, int tag, short priority,
                     long enqueueTimeout, long retryTimeout) throws IOException {
        if (_out == null) {
            throw new IOException("mocket not connected");
        }
        synchronized (_out) {
            _out.writeInt(buf.length);
            _out.write(buf);
            _out.flush();
        }
    }

    /**
     * Returns the next message, waiting at most timeout ms (a negative timeout waits for ever);
     * null when the time runs out.
     */
    public byte[] receive(long timeout) throws IOException {
        if (_in == null) {
            throw new IOException("mocket not connected");
        }
        synchronized (_in) {
            _socket.setSoTimeout(timeout < 0 ? 0 : (int) Math.max(1, timeout));
            int length;
            try {
                length = _in.readInt();
            } catch (SocketTimeoutException e) {
                return null;
            } catch (EOFException e) {
                throw new IOException("mocket closed by peer");
            }
            _socket.setSoTimeout(0);
            byte[] buf = new byte[length];
            _in.readFully(buf);
            return buf;
        }
    }

    public void close() throws IOException {
        if (_socket != null) {
            _socket.close();
        }
    }
}
