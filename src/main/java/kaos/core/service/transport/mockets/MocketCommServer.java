package kaos.core.service.transport.mockets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.agent.service.transport.TransportFailure;

import kaos.core.service.transport.MessageAccept;
import kaos.core.service.transport.tcp.CommServer;
import kaos.core.util.Logger;

import us.ihmc.mockets.Mocket;
import us.ihmc.mockets.MocketStatusListener;
import us.ihmc.mockets.ServerMocket;

/**
	This class is a wrapper for a server mocket, designed to 
	provide a simple, robust communications object that is always 
	ready to accept a new connection.

	@see CommClient
*/

public class MocketCommServer implements CommServer {
	/**
	 * Null before init, after a failed init and after close; ServerThread keeps accepting only
	 * while it is non-null.
	 */
	protected ServerMocket _serverMocket = null;

	// the port we may or may not actually listening on
	protected int _port;
	protected String _host; 

	// all the objects from the Clients
	protected Vector _clientHandlers = new Vector(); 

	/**
	 * Objects drained from the handlers but not yet returned by getNextObject, oldest first.
	 */
	protected Vector _vObjects = new Vector();
   
	// listener for received messages
	protected MessageAccept _messageReceiver = null;

	private Logger _logger = Logger.getLogger(this);

	/**
		Constructor
		@param ma the object accepting the messages when received
	*/
	public MocketCommServer(MessageAccept ma) {
		printDebugString(".CommServer: creating a new comm server. ", 5); 
		_messageReceiver = ma;
	}

 	public MocketCommServer() {
		printDebugString(".CommServer: creating a new comm server. ", 5); 
	}

	/**
		Initializes the queue to receive objects from clients on any port
		that is not in use.

		@exception TransportFailure  failure for any reason
	*/
	public void init() throws TransportFailure {
		printDebugString(".init: initializing comm server on any available port. ", 5); 
		try {
			// Port 0 asks for any free port; init(int) reads the bound port back.
			init(0);
		}
		catch (TransportFailure tex) {
			throw tex;
		}
	}

	/**
		Initializes the queue to receive objects from clients.

		@param port
		@exception TransportFailure  failure for any reason
	*/
	public void init(int port) throws TransportFailure {
		printDebugString(".init: initializing comm server on port = " + port, 5); 
		try {
			_serverMocket = new ServerMocket(port);
		} catch (IOException ioEx) {
			printDebugString(".init: Error Creating Server Socket on port: " + port, 2);
			ioEx.printStackTrace();
			_serverMocket = null;
			// -1 marks that no server mocket exists.
			_port = -1;
			throw new TransportFailure("Error Creating Server Socket on port: " + port);
		}

		// Read back so getPort reports the real port even when 0 was requested.
		_port = _serverMocket.getLocalPort();

		// create and start a thread to accept client connections (ServerThread)
		Thread clientHandler = new Thread(new ServerThread());
		// Daemon, so the accept thread alone does not keep the JVM running.
		clientHandler.setDaemon(true);
		clientHandler.start();

		// get our local address
		_host = null;
		try {
			// A failed lookup leaves _host null, but the server keeps listening.
			_host = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			_host = null;
		}

		printDebugString(".init: comm server started listening on:" +
			"\n\thost = " + _host +
			"\n\tport = " + _port,
			5);
	}

	/**
		Stop the comm server
	*/
	public void close() {
		// stop the server thread by closing the serversocket it is sitting on
		try {
			// Closing and then nulling the server mocket ends the ServerThread loop; the accept it
			// was blocked in is expected to fail with "socket closed".
			_serverMocket.close();
		} catch (Exception ex) {
			// ignore
		}
		_serverMocket = null;
		_port = -1;
		_host = null;
		// stop() only sets a flag; a handler blocked in receive sees it only after its next
		// message or receive failure.
		Enumeration et = _clientHandlers.elements();
		while (et.hasMoreElements()) {
			((ClientHandler)et.nextElement()).stop();
		}
		_clientHandlers.removeAllElements();
	}

	/**
		get the host that this server is waiting on
		@return the host address
	*/
	public String getHost() {
		return _host;
	}

	/**
		get the port this server is listening on
		@return the port
	*/
	public int getPort() {
		return _port;
	}
  
	/**
		Get the next object from a client, without waiting.

		@return an object from a client, or null if there is none
	*/
	public Object getNextObject() {
		// Everything pending from all clients is moved into _vObjects, then the oldest is handed
		// out; null when nothing is waiting.
		Vector vObjs = getNextObjects();
		_vObjects.addAll(vObjs);

		Object ret = null;
		try {
			ret = _vObjects.firstElement();
			_vObjects.remove(ret);
		}
		catch (NoSuchElementException ex) {
			// swallow
		}
		return ret;
	}

	/**
		Returns all the objects that where recieved since the last call.
		Be aware this call may return a Vector with zero objects.

		@return a Vector of Objects from clients
	*/
	public Vector getNextObjects() {
		Vector rvo = new Vector();

		// cycle through all the clients and get what the have
		Enumeration et = _clientHandlers.elements();
		while (et.hasMoreElements()) {
			ClientHandler c = (ClientHandler)et.nextElement();
			// Objects are collected before the connection check, so a client's last messages are
			// kept even when its handler is removed.
			Vector vObjs = c.getNewObjects();
			if (!c.isConnected()) {
				printDebugString(".getnextObjects: removing client on port " + _port, 5);
				_clientHandlers.remove(c);
			}
			rvo.addAll(vObjs);
		}

		return rvo;
	}

	// Utility methods
	// ---------------
  
	/**
		To print debug info.
	*/
	private void printDebugString(String s, int debugLevel) {
		_logger.logMessage(s, debugLevel);
	}

	/**
		Opens a stream over a received message that resolves only the
		byte array messages of the transport (strings need no class lookup).
	*/
	private ObjectInputStream newMessageInputStream(byte[] messageBytes) throws IOException {
		// Only byte arrays resolve; any other class descriptor raises InvalidClassException, which
		// ends that client's handler. Strings carry no class descriptor, so they never reach
		// resolveClass.
		return new ObjectInputStream(new ByteArrayInputStream(messageBytes)) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!"[B".equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in message");
				}
				return super.resolveClass(desc);
			}
		};
	}

	// inner classes
	// ---------------

	/**
		This Class receives objects form a client and stores them.
	*/
	public class ClientHandler implements Runnable, MocketStatusListener {
		protected Mocket _clientMocket = null;
		protected ObjectInputStream _ois = null;
		protected Vector _newObjects = new Vector();
		protected boolean _disconnected = false;
		protected int _clientPort = -1;
		protected String _clientHost = null;

		public ClientHandler(Mocket s) {
			_clientMocket = s;
			// Registers for the unreachable and reachable callbacks of this one connection.
			_clientMocket.setStatusListener(this);
		}

		/**
			start the thread
		*/
		public void start() throws TransportFailure {
			if (_clientMocket == null) {
				_disconnected = true;
				throw new TransportFailure("client socket is null");
			}

			// create a thread to consume and process messages (ClientHandler)
			Thread clientHandler = new Thread(this);
			clientHandler.setDaemon(true);
			clientHandler.start();
		}

		/**
			stop the thread
		*/
		public void stop() {
			_disconnected = true;
		}

		/**
			block at receive waiting for a client to send
		*/
		public void run() {
			while (!_disconnected) {
				try {
					// Blocks until a message arrives; each message holds exactly one serialized
					// object.
					byte[] messageBytes = _clientMocket.receive(-1);
					ObjectInputStream oInpStream = newMessageInputStream(messageBytes);
					Object obj = oInpStream.readObject();
					printDebugString(".ClientHandler: received object " + obj, 5);
					// Queued for polling before being passed to the receiver, so with a receiver
					// set each message is both queued and delivered.
					_newObjects.add(obj);
					if (_messageReceiver != null && obj instanceof byte[]) {
						_messageReceiver.acceptMessage((byte[])obj);
					}
				} catch (IOException intEx) {
					intEx.printStackTrace();
					// Any read or decode failure ends the loop and closes the connection; nothing
					// more is read from that client.
					_disconnected = true;
				} catch (ClassNotFoundException clzEx) {
					_disconnected = true;
				}
			}

			try {
					_clientMocket.close();
			} catch (IllegalArgumentException ee) {
					ee.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
			_clientMocket = null;
		}

		/**
			gets all the new objects that have come
			@return a Vector with zero or more objects in it
		*/
		public Vector getNewObjects() {
			Vector retno = new Vector();
			while (!_newObjects.isEmpty()) {
				Object obj = _newObjects.remove(0);
				retno.add(obj);
			}
			return retno;
		}

		/**
			am i still connected?
		*/
		public boolean isConnected() {
			return !_disconnected;
		}

		public boolean peerUnreachableWarning(long messageAgeInMilliseconds) {
			System.out.println("**************** in MocketCommServer::peerUnreachableWarningCallback - time = " + messageAgeInMilliseconds);
			// Same 10000 ms threshold as the client, but this side only reports the timeout and
			// sets no reconnect flag.
			if (messageAgeInMilliseconds > MocketCommClient.MOCKET_TIMEOUT) {
				System.out.println("MocketCommServer: mocket timed out, disconnecting");
				return true;
			}
			return false;
		}

		public boolean peerReachable(long messageAgeInMilliseconds) {
			System.out.println("**************** in MocketCommServer::peerReachableCallback - time = " + messageAgeInMilliseconds);
			return true;
		}
	}

	/**
		This class starts up a Server and "always" listens
		for connections and creates a ClientHandler for
		each conection.
	*/
	public class ServerThread implements Runnable {
		public void run() { 
			while (_serverMocket != null) {
				try {
					// Accept incoming client connections and handle them
					printDebugString(".ServerThread_" + _port + ": Waiting for next client", 5);
					Mocket clientSocket = _serverMocket.accept();
					printDebugString(".ServerThread_" + _port + ": Got a connection handling on Port: " + _port, 5);
					ClientHandler c = new ClientHandler(clientSocket);
					// Added before start, so a handler that fails to start stays listed as
					// disconnected until getNextObjects removes it.
					_clientHandlers.add(c);
					try {
						c.start();
					} catch (TransportFailure ce) {
						_logger.logMessage(".ServerThread_" + _port + ": problem starting client handler.", ce, 3);
					}
				} catch (SocketException ie) {
					// This message is expected when close() shuts the server mocket, so it is not
					// printed.
					if (!ie.getMessage().equals("socket closed")) {
						ie.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			printDebugString(".ServerThread: ServerAccept Thread has Stopped.", 5);
		}
	}
  
	// //////////////////  M A I N  ////////////////////

	/**
		 main method for testing.
	*/
	public static void main(String[] args) {
		// No MessageAccept is given, so received strings are only queued and polled below.
		MocketCommServer server = new MocketCommServer();
		int port = 0;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}
	 
		try {
			server.init(port);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	  
		System.out.println("comm server listening on " + port);
	  
		Object obj = null;
		String message = null;
		boolean done = false;
		while (!done) {
			Enumeration eNo = server.getNextObjects().elements();
			while (eNo.hasMoreElements()) {
				message = (String)eNo.nextElement();
				System.out.println(" -- " + message);
				// Stops after the last message that MocketCommClient's main sends.
				if (message.equals("Goodbye 2")) {
					done = true;
				}
			}
			try {
				// Polls every 10 ms.
				Thread.sleep(10);
			} catch (InterruptedException ierr) {
				// swallow this
			}
		}
	}
}
