// Stand-in for the Mockets library (us.ihmc.mockets), which no registry serves: the server side
// of a message mocket, listening on the loopback address.
package us.ihmc.mockets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;

public class ServerMocket {
    private final ServerSocket _serverSocket;

    public ServerMocket(int port) throws IOException {
        _serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public Mocket accept() throws IOException {
        try {
            return new Mocket(_serverSocket.accept());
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
