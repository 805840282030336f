package kaos.core.service.transport.mockets;

import kaos.core.service.transport.tcp.TCPTransportSystemFactory;

/** 
 * TCP transport system factory that communicates over mockets.
 */
public class MocketTransportSystemFactory extends TCPTransportSystemFactory {

	static {
		try {
			// Loaded once when the class is initialised, before any factory exists; an Exception
			// here ends the process with status 1.
			System.loadLibrary("mocketsjavawrapper");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}

	public MocketTransportSystemFactory() {
		super();
		// Replaces the TCP factory's helper so the TCP transport gets mocket-based clients and
		// servers.
		_commHelper = new MocketCommHelper();
	}
}
