// Stand-in for the Mockets library (us.ihmc.mockets), which no registry serves: a stream mocket,
// carried here over a plain loopback java socket.
package us.ihmc.mockets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class StreamMocket {
    private Socket _socket;

    public StreamMocket() {
    }

    StreamMocket(Socket socket) {
        _socket = socket;
    }

    public void connect(InetAddress address, int port) throws IOException {
        _socket = new Socket(address, port);
        _socket.setTcpNoDelay(true);
    }

    public InputStream getInputStream() throws IOException {
        return _socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return _socket.getOutputStream();
    }

    public void close() {
        try {
            if (_socket != null) {
                _socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
