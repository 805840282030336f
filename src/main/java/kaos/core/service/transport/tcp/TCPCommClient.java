/*
 * Sends serialized Java objects to a server over one TCP connection. The constructor records the
 * local host address. init opens the socket and wraps its output in an ObjectOutputStream, and
 * SendObject then writes, flushes and resets that stream for each object. SendObject fails with a
 * null-stream TransportFailure until init succeeds, and again after close clears the stream. main
 * is a manual test that sends two strings.
 */
package kaos.core.service.transport.tcp;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;

/*
A client that understands how handle generic
messages coming into it over TCP.
*/
public class TCPCommClient implements CommClient {

    protected Socket _socket = null;
    protected ObjectOutputStream _oos = null;
    
    /**
     * Stays null if the lookup in the constructor fails, and then init never redirects to
     * loopback.
     */
    private String _myIP;
    
    private Logger _logger = Logger.getLogger(this);

    /**
    	Constructor.
    */
    public TCPCommClient() {
    	if(_logger.isEnabledFor(5))
    		printDebugString(".CommClient: creating a new comm client. ", 5);

        try {
            _myIP = InetAddress.getLocalHost().getHostAddress();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
    	Initializes the TCP client...i.e., starts trying to connect
    	to the server.
    	@param host	The host you wish to connect to.
    	@param port The port you wish to connect to.
    */
    public void init(String host, int port) throws TransportFailure {
    	if(_logger.isEnabledFor(5))
    		printDebugString(".CommClient: initializing comm client to: \n\thost = " + host + "\n\tport = " + port, 5);
    	
        if(host.equals(_myIP)) {
            host = "127.0.0.1";
        	printDebugString(".CommClient: This is my IP...use local host", 4);
        }
        try {
            _socket = new Socket(host, port);
        }catch(UnknownHostException e) {
            _socket = null;
            throw new TransportFailure("unknown host :" + host, e);
        }catch(IOException e) {
            _socket = null;
            throw new TransportFailure("problem creating client socket on: " + host + ":" + port, e);
        }
        try {
            // Creating the ObjectOutputStream writes the stream header at once, which lets the
            // peer's ObjectInputStream constructor finish.
            _oos = new ObjectOutputStream(_socket.getOutputStream());
        }catch(IOException e) {
            // On failure the socket is closed and both fields are cleared, so the client stays
            // unconnected.
            try {
                _socket.close();
            }catch(IOException e1) {
                // Whatever
            }
            _oos = null;
            _socket = null;
            throw new TransportFailure("Problem getting output stream", e);
        }
    }

    /**
    	Closes the TCP connection with the comm server.
    */
    public void close() {
        // Closing the socket also closes its output stream, and a second close does nothing
        // because the socket is already null.
        if(_socket != null) {
            try {
                _socket.close();
            }catch(IOException e) {
                // Don't really care...
            }
            _oos = null;
            _socket = null;
        }
    }

    /**
    	Sends a serializable object over the TCP connection.
    */
    public synchronized void SendObject(Serializable obj) throws TransportFailure {
        if(_oos == null)
            throw new TransportFailure("output stream is null");
        try {
            // The method is synchronized, so objects sent from several threads are not interleaved
            // on the shared stream.
            _oos.writeObject(obj);
            _oos.flush();
            // reset forgets the objects already written, so resending the same object, even after
            // it has changed, writes it in full rather than as a back-reference.
            _oos.reset();
        }catch(IOException e) {
            throw new TransportFailure("Problem writing object", e);
        }
    }

    private void printDebugString(String message, int level) {
        _logger.logMessage(message, level);
    }

    /**
    	For testing purposes.
    */
    public static void main(String[] args) {
    	if(args.length < 2) {
	    	System.out.println("Usage: CommClient host port");
	    	return;
    	}
    	
        TCPCommClient cc = new TCPCommClient();
        try {
            // A failed init is only printed, and each send below then fails with the null-stream
            // TransportFailure.
            cc.init(args[0], Integer.parseInt(args[1]));
        }catch(Exception e) {
            e.printStackTrace();
        }
        System.out.println("sending hello...");
        try {
            cc.SendObject("Hello 1");
        }catch(Exception e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(3000);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("sending goodbye");
        try {
            cc.SendObject("Goodbye 2");
        }catch(Exception e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(1000);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        cc.close();
    }

}
