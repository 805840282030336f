/*
 * Wraps one connected socket: the constructor opens a print stream for output, start runs the read
 * loop on a daemon thread, and run passes each line read to processBuffer. Subclasses override
 * processBuffer to handle protocol lines, and they may pull further lines from the same reader. A
 * read error in readLine closes the stream and socket and sets _os to null, which ends the loop
 * and tells senders the link is gone.
 */
package kaos.core.csi.util.tcpSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import kaos.core.util.Logger;

public class CommHandler implements Runnable {
	
	/**
	 * Null once the connection has been torn down; readLine and the subclass send methods test it
	 * before writing or reading.
	 */
	protected PrintStream _os;
	protected Socket _clientSocket;
	protected Logger _logger = Logger.getLogger(this);
	
	public CommHandler(Socket s) throws Exception {
		if (s == null) {
			throw new Exception("\n\n    CommHandler.constructor: clientSocket is null!!!! Terminating...");	
		}
		System.out.println("\n\n    CommHandler.constructor: socket on port: " + s.getPort() + " addreSs: " + s.getInetAddress());
		try {
			_os = new PrintStream(s.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("\n\n    CommHandler.constructor: unable to create PrintStream for client socket on port: " + s.getPort() + "\n  Terminating...");
			throw e;
		}
		_clientSocket = s;
	}
	
	public void start() {
		Thread t = new Thread(this);
		// Daemon, so an open connection does not keep the JVM alive on its own.
		t.setDaemon(true);
		t.start();
	}

	protected void processBuffer(String currBuff, BufferedReader br) {
		System.out.println("\n\n    CommHandler.processBuffer: received line: " + currBuff);
	}
	
	protected void processLine(String currBuff) {
		System.out.println("\n\n    CommHandler.processLine: received line: " + currBuff);
	}

	/**
	 * Reads the next line; on a read error the connection is closed and null is returned.
	 */
	protected String readLine(BufferedReader br){
		String currLine=null;
		// After an earlier failure this returns null at once, so the run loop and any block reader
		// stop instead of reading a closed reader.
		if(_os==null){
			return null;
		}
		try {
			currLine = br.readLine();
		} catch (IOException e) {
			System.out.println("\n  Unable to read next line from socket on port: " + _clientSocket.getPort() + " addreess: "	+ _clientSocket.getInetAddress() + " Terminating connection!");
			_os.close();
			_os = null;
			try {
				br.close();
				_clientSocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (_logger.isEnabledFor(5))
			_logger.logMessage("readLine: read:\n " + currLine, 5);
		return currLine;
	}
	
	public void run() {
		try {
			InputStream is = _clientSocket.getInputStream();
			InputStreamReader isr = new InputStreamReader (is);
			BufferedReader br = new BufferedReader(isr); // for buffering input stream

			String currBuff = null;
			while ((currBuff = readLine(br)) != null) {
				processBuffer(currBuff, br);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		_clientSocket = null;
	}

}
