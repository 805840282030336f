// Stand-in for the Mockets library (us.ihmc.mockets), which no registry serves: the server side
// of a stream mocket, listening on the loopback address.
package us.ihmc.mockets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;

public class StreamServerMocket {
    private final ServerSocket _serverSocket;

    public StreamServerMocket(int port) throws IOException {
        _serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public StreamMocket accept() throws IOException {
        try {
            return new StreamMocket(_serverSocket.accept());
        } catch (SocketException e) {
            if (_serverSocket.isClosed()) {
                throw new SocketException("socket closed");
            }
            throw e;
        }
    }

    public int getLocalPort() {
        return _serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        _serverSocket.close();
    }
}
