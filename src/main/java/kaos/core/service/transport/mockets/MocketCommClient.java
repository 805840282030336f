package kaos.core.service.transport.mockets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.UnknownHostException;

import javax.agent.service.transport.TransportFailure;

import kaos.core.service.transport.tcp.CommClient;
import kaos.core.util.Logger;

import us.ihmc.mockets.Mocket;
import us.ihmc.mockets.MocketStatusListener;

/**
	This class is a wrapper for a client mocket, designed to 
	provide a simple, robust communications object.

	@see CommServer
*/

public class MocketCommClient implements CommClient, MocketStatusListener {
	/**
	 * Null until init succeeds, and again after close or a failed init; SendObject refuses to send
	 * while it is null.
	 */
	protected Mocket _mocket = null;
	private Logger _logger = Logger.getLogger(this);
	/**
	 * In milliseconds: used as the connect timeout and as the message age above which
	 * peerUnreachableWarning reports a timeout.
	 */
	public static final long MOCKET_TIMEOUT = 10000;
	public static final long MOCKET_CONNECT_TIMEOUT = 10000;
	public static final int TAG = 1;
	public static final short PRIORITY = 1;
	private String _host = null;
	private int _port = 0;
	/**
	 * Set by the status callback and cleared by SendObject only after a reconnect succeeds.
	 */
	private boolean _mocketTimedOut = false;

	/**
		create an instance of the CommClient not connected to anything
	*/
	public MocketCommClient() {
		printDebugString(".CommClient: creating a new comm client. ", 5); 
	}

	/**
		Initialize the connection to the comm server service.

		@param host the host of the comm server to connect to
		@param port the port to connect on
		@exception TransportFailure something went wrong
	*/
	public void init(String host, int port) throws TransportFailure {
		_host = host;
		_port = port;
		printDebugString(".CommClient: initializing comm client to: " +
			"\n\thost = " + host +
			"\n\tport = " + port,
			5);
		try {
			_mocket = new Mocket();
			_mocket.connect(host, port, MOCKET_TIMEOUT);
			// The listener is registered only after connect returns, so a failed connect never
			// gets callbacks from this mocket.
			_mocket.setStatusListener(this);
			System.out.println("************ Connected in MocketCommClient ***********************");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			_mocket = null;
			throw new TransportFailure("unknown host :" + host);
		} catch (IOException e) {
			e.printStackTrace();
			_mocket = null;
			throw new TransportFailure(
				"problem creating client socket on: " + host + ":" + port);
		}
	}

	/**
		Close the connection with the comm server service.
	*/
	public void close() {
		if (_mocket != null) {
			try {
				_mocket.close();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even if close threw, so the client counts as closed either way.
			_mocket = null;
		}
	}

	/**
		Send an object to the comm server service.  (Actually, the object is 
		simply serialized with java's serialized object contract and sent
		over the mocket.)

		@param obj the object to write out
	*/
	public synchronized void SendObject(Serializable obj) throws TransportFailure {
		if (_mocket == null) {
			throw new TransportFailure("mocket is null");
		}

		// Synchronized so a timeout-driven reconnect and the send cannot interleave with another
		// thread's send.
		try {
			if (_mocketTimedOut) {
				System.out.println("************ Reconnecting in MocketCommClient ***********************");
				// The flag is cleared only after init returns; if the reconnect fails, _mocket
				// stays null and later sends fail at the null check.
				close();
				init(_host, _port);
				_mocketTimedOut = false;
			}

			// The object is serialized whole into a byte array first so it travels as one message;
			// the server reads exactly one object per message.
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			ObjectOutputStream _oos = new ObjectOutputStream(bStream);
			_oos.writeObject(obj);
			_oos.flush();
			// Every message goes out with the same fixed TAG and PRIORITY.
			_mocket.send(true, true, bStream.toByteArray(), TAG, PRIORITY, 0, 0);
		} catch (IOException e) {
			throw new TransportFailure("problem writing object", e);
		}
	}

	public boolean peerUnreachableWarning(long messageAgeInMilliseconds) {
		System.out.println("**************** in MocketCommClient::peerUnreachableWarningCallback - time = " + messageAgeInMilliseconds);
		// Strictly greater: an age of 10001 ms reports a timeout, 10000 does not; the next
		// SendObject then reconnects.
		if (messageAgeInMilliseconds > MOCKET_TIMEOUT) {
			System.out.println("MocketCommClient: mocket timed out, disconnecting");
			Thread.dumpStack();
			_mocketTimedOut = true;
			return true;
		}
		return false;
	}

	public boolean peerReachable(long messageAgeInMillisecondsn) {
		System.out.println("**************** in MocketCommClient::peerReachableCallback - time = " + messageAgeInMillisecondsn);
		return true;
	}

	// Utility methods
	// ---------------
  
	/**
		To print debug info.
	*/
	private void printDebugString(String s, int debugLevel) {
		_logger.logMessage(s, debugLevel);
	}
	  
	// //////////////////  M A I N  ////////////////////
  
	/**
		 main method for testing.
	*/
	public static void main(String[] args) {
		// Expects host and port; the port must parse as an int or parseInt throws before any
		// connection is made.
		if (args.length < 2) {
			System.out.println("Usage: CommClient host port");
			return;
		}
		  
		MocketCommClient client = new MocketCommClient();
	  
		try {
			client.init(args[0], Integer.parseInt(args[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		System.out.println("sending hello...");
		try {
			client.SendObject("Hello 1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		  
		System.out.println("sending goodbye");
		try {
			client.SendObject("Goodbye 2");
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
		client.close();
	}
}
