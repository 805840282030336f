/*
 * Accepts TCP clients: init binds a ServerSocket and starts a daemon ServerThread. That thread
 * accepts connections in a loop, wraps each one in a ServerRequestHandler and starts the handler's
 * own reader thread. Only the latest handler is kept, for getMostRecentRequestHandler.
 */
package kaos.core.csi.util.tcpSupport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import kaos.core.util.Logger;

public class KAoSCSIServer {

	protected ServerSocket _serverSocket = null;
	protected ServerRequestHandler _serverRequestHandler;
	private Logger _logger = Logger.getLogger(this);

	public KAoSCSIServer() throws IOException {
		// Port 0 lets the system choose a free port; main reads the real one back through
		// getLocalPort.
		init(0);
	}

	public KAoSCSIServer(int port) throws IOException {
		init(port);
	}

	public void init(int port) throws IOException {
		if (_logger.isEnabledFor(5))
			_logger.logMessage(".init: trying to create a comm server on port = " + port, 5);
		_serverSocket = new ServerSocket(port);
		if (_logger.isEnabledFor(5))
			_logger.logMessage(".init: created comm server on port = " + port, 5);
		Thread serverListenerThread = new Thread(new ServerThread());
		// Being a daemon, this thread cannot keep the process alive, so main blocks in wait on its
		// own thread object after startup.
		serverListenerThread.setDaemon(true);
		serverListenerThread.start();
	}
	
	public ServerRequestHandler getMostRecentRequestHandler() {
		return _serverRequestHandler;
	}

	public static void main(String args[]) {
		int port = 0;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}
		try {
			port = new KAoSCSIServer(port)._serverSocket.getLocalPort();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}

		System.out.println("comm server listening on " + port);
		try {
			synchronized (Thread.currentThread()) {
				Thread.currentThread().wait();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ServerThread implements Runnable {
		
		public void run() {
			while ((_serverSocket != null) && !_serverSocket.isClosed()) {
				Socket s = null;
				try {
					if (_logger.isEnabledFor(4))
						_logger.logMessage(".ServerThread: Waiting for next client", 4);
					s = _serverSocket.accept();
					if (_logger.isEnabledFor(4))
						_logger.logMessage(".ServerThread: creating client handler", 4);
					
					ServerRequestHandler crh = new ServerRequestHandler(s);
					// Overwritten on every accept, so earlier handlers keep running but are no
					// longer reachable through this field.
					_serverRequestHandler = crh;
					if (_logger.isEnabledFor(5))
						_logger.logMessage(".ServerThread: created a new ServerRequestHandler for remote port:" + s.getPort(), 5);
					crh.start();
					
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("\n  *** ServerThread.run: unable to establish server handler for socket from: " + (s != null ? s.getInetAddress() : null));
				}
			}
			
			if (_logger.isEnabledFor(5))
				_logger.logMessage(".ServerThread: ServerAccept Thread has Stopped.", 5);
		}
	}

}
