package kaos.core.service.transport.tcp;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.agent.service.transport.TransportFailure;

import kaos.core.service.transport.MessageAccept;
import kaos.core.util.Logger;

/*
A server that understands how handle generic
messages coming in over TCP.
*/
public class TCPCommServer implements CommServer {

    protected ServerSocket _serverSocket = null;
    protected int _port;
    protected String _host;
    protected MessageAccept _messageReceiver = null;
    private Logger _logger = Logger.getLogger(this);
    
    /**
     * Shared between the accept thread and every handler thread without locking, and it is
     * iterated in close while handlers remove themselves.
     */
    java.util.List<ClientHandler> clientHandlers = new java.util.concurrent.CopyOnWriteArrayList<ClientHandler>();

    /**
    	Constructor.  
    */
    public TCPCommServer(MessageAccept messageTransportService) {
    	if(_logger.isEnabledFor(5))
    		printDebugString(".CommServer: creating a new comm server. ", 5);
        
        _messageReceiver = messageTransportService;
    }
    
    /**
    	Constructor.
    */
    public TCPCommServer() {
    	if(_logger.isEnabledFor(5))
    		printDebugString(".CommServer: creating a new comm server. ", 5);
    }

    /**
    	Initializes the TCP server...i.e., starts listening for incoming client
    	connections.
    */
    public void init() throws TransportFailure {
    	try {
    		// A null serverInfo makes init use this machine's own address as the advertised host.
    		init(null, 0);
    	}catch(TransportFailure tf) {
    		throw tf;
    	}
    }
    
    /**
    	Initializes the TCP server...i.e., starts listening for incoming client
    	connections.
    	@param port	The port you wish to listen on.
    */
    public void init(int port) throws TransportFailure {
    	try {
    		init(null, port);
    	}catch(TransportFailure tf) {
    		throw tf;
    	}
    }
    
    /**
     * serverInfo, when not null, is only the host name reported by getHost; the socket itself
     * listens on all interfaces.
     */
    public void init(String serverInfo, int port) throws TransportFailure {
    	if(_logger.isEnabledFor(5))
        	printDebugString(".init: initializing comm server on port = " + port, 5);
        
        if(serverInfo != null)
        	_host = serverInfo;
        else {
	        try {
	        	_host = InetAddress.getLocalHost().getHostAddress();
		    }catch(UnknownHostException e) {
		        e.printStackTrace();
		        _host = null;
		    }
	    }
        
        try{
            _serverSocket = new ServerSocket(port);
        }catch(IOException e) {
        	printDebugString(".init: Error Creating Server Socket on port: " + port, 2);
            e.printStackTrace();
            _serverSocket = null;
            _port = -1;
            // On failure getPort returns -1, so callers can tell the server never started
            // listening.
            throw new TransportFailure("Error Creating Server Socket on port: " + port);
        }
      
        // A requested port of 0 lets the OS pick one, so read back the actual port
        _port = _serverSocket.getLocalPort();
        // A daemon thread, so a listening server does not keep the JVM alive on its own.
        Thread t = new Thread(new ServerThread(), "TCPCommServer:" + _host + ":" + _port);
        t.setDaemon(true);
        t.start();
        if(_logger.isEnabledFor(5))
        	printDebugString(".init: comm server started listening on:\n\thost = " + _host + "\n\tport = " + _port, 5);
    }

    /**
    	Closes the comm server (and all client connections).
    */
    public void close() {
        // Closing the server socket makes the blocked accept throw, which ends ServerThread's
        // loop. Calling close twice throws NullPointerException, since _serverSocket is null after
        // the first call.
        try {
            _serverSocket.close();
        }catch(Exception ex) {
            // don't really care
        }
        for(ClientHandler ch : new ArrayList<ClientHandler>(clientHandlers))
        	ch.stop();
        
        _serverSocket = null;
        _port = -1;
        _host = null;
    }
    
    /**
    	Gets the host this comm server is running on.
    */
    public String getHost() {
        return _host;
    }

    /**
    	Gets the port this comm server is listening on.
    */
    public int getPort() {
        return _port;
    }

    private void printDebugString(String s, int level) {
        _logger.logMessage(s, level);
    }

    /**
    	Receives all the objects sent by clients.
    */
    public class ClientHandler implements Runnable {
        protected Socket _clientSocket = null;
        protected ObjectInputStream _ois = null;
        protected boolean _disconnected = false;
        protected int _clientPort = -1;
        protected String _clientHost = null;

    	public ClientHandler(Socket newSocket) {
			_clientSocket = newSocket;
	        _clientPort = newSocket.getPort();
		}

   		/**
   		 * Each accepted client gets its own daemon reader thread, named after the receiver's
   		 * agent-name property or "KAoS DS Proxy" when that property is absent.
   		 */
   		public void start() throws TransportFailure {
        	if(_clientSocket == null) {
        		_disconnected = true;
            	throw new TransportFailure("client socket is null");
        	}
        	
        	String name = _messageReceiver == null ? null : _messageReceiver.getServiceProperty("agent-name");
        	if(name == null)
        		name = "KAoS DS Proxy";
        	
        	Thread t = new Thread(this, "TCPCommServer: client handler:" + name);
        	t.setDaemon(true);
	        t.start();
    	}

    	/**
    	 * Closing the socket unblocks readObject, which then throws and ends the read loop.
    	 */
    	public void stop() {
    		_disconnected = true;
    		// the handler's own thread may have closed and dropped the socket already
    		Socket s = _clientSocket;
    		try {
    			if(s != null) s.close();
    		} catch(IOException e) {
    			e.printStackTrace();
    		}
    	}

        public void run() {        	
        	// A handler registers itself only once its thread runs, so a close that comes before
        	// that will not stop it.
        	clientHandlers.add(this);
	        try {
    		    _ois = new ObjectInputStream(_clientSocket.getInputStream()) {
    		    	// Only byte arrays may be deserialized; any other class named in the stream is
    		    	// rejected before it is loaded.
    		    	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    		    		// messages arrive as byte arrays
    		    		if(!byte[].class.getName().equals(desc.getName()))
    		    			throw new InvalidClassException(desc.getName(), "unexpected class in message stream");
    		    		// Checked against the class name alone, so array types differ only by
    		    		// element type: "[B".
    		    		return super.resolveClass(desc);
    		    	}

    		    	// Proxy classes are always rejected, so no dynamic proxy can be built from
    		    	// stream data.
    		    	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
    		    		throw new InvalidClassException("proxy class", "unexpected class in message stream");
    		    	}
    		    };
            }catch(IOException e) {
			    _ois = null;
			    _disconnected = true;
			    try {
			    	_clientSocket.close();
			    }catch(IOException ex) {
			    	ex.printStackTrace();
			    }
			    _clientSocket = null;
			    clientHandlers.remove(this);
			    return;
		    }
	        
          	// Any read failure, including EOF when the peer disconnects, ends this connection for
          	// good; a new connection is needed to resume.
          	while(!_disconnected) {
         		try {
         			Object obj = _ois.readObject();
         			if(_logger.isEnabledFor(5))
         				printDebugString(".ClientHandler: received object " + obj, 5);
         			if(_messageReceiver != null && obj instanceof byte[])
         				_messageReceiver.acceptMessage((byte []) obj);
         		}catch(IOException e) {
         			// seeing EOF from the client means that they have disconnected...
         			_disconnected = true;
         		}catch(ClassNotFoundException e) {
         			// an unknown class ends the connection as well
         			_disconnected = true;
         		}
          	}
        	
	       try {
    		   _clientSocket.close();
			}catch(IOException e) {
				e.printStackTrace();
			}
			_ois = null;
			_clientSocket = null;
			clientHandlers.remove(this);
        }
        
        public boolean isConnected() {
        	return !_disconnected;
        }
        /**
         * Always null, because nothing assigns _clientHost.
         */
        public String getHost() { return _clientHost; }
        public int getPort() { return _clientPort; }
    }

    public class ServerThread implements Runnable {
        public void run() {
            Socket incomingConnection = null;
            ClientHandler ch = null;

            // Keeps this loop going until the server socket is closed
            while(_serverSocket != null && !_serverSocket.isClosed()) {
                try {	
                	if(_logger.isEnabledFor(5))
                		printDebugString(".ServerThread_" + _port + ": Waiting for next client", 5);
                    
                	// This guy blocks until a connection is accepted.
                	incomingConnection = _serverSocket.accept();
                	
                    if(_logger.isEnabledFor(5))
                      	printDebugString(".ServerThread_" + _port + ": Got a connection handling on Port: "
                            + incomingConnection.getPort(), 5);
                    
                    ch = new ClientHandler(incomingConnection);
                     
                    // Fires a new thread off the get the job done..
                    try {
                    	ch.start();
            		} catch(TransportFailure tf) {
            			printDebugString(".ServerThread_" + _port + ": problem starting client handler.", 3);
            		}

                } catch(SocketException e) {
	            	// means the socket got closed so just age quietly into the night
	            	if(!e.getMessage().equalsIgnoreCase("socket closed"))
            			e.printStackTrace();
              	} catch(IOException e) {
                	e.printStackTrace();
                }
            }
            if(_logger.isEnabledFor(5))
                 printDebugString(".ServerThread: ServerAccept Thread has Stopped.", 5);
        }
    }

    /**
		A test case.  Starts up a TCP server listening
		on the specified port (if not specified, then
		the OS provides a port).
	*/
    public static void main(String[] args) {
    	TCPCommServer test = new TCPCommServer();
    	int port = 0;
    	
    	if(args.length > 0)
    		port = Integer.parseInt(args[0]);
    	
    	try {
	    	test.init(port);
    	}catch(Exception e) {
    		e.printStackTrace();
    		System.exit(0);
    	}
    	
    	// Prints the requested port, which is 0 when the OS chose it; getPort holds the real
    	// value.
    	System.out.println("comm server listening on " + port);
    	
    	// this will keep the vm alive...
    	try {
    		// Waits on the current thread's monitor with nothing to notify it, so the main thread
    		// parks for good.
    		synchronized(Thread.currentThread()) {
    			Thread.currentThread().wait();
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

}
