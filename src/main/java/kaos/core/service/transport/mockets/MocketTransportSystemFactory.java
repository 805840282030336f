package kaos.core.service.transport.mockets;

import kaos.core.service.transport.tcp.TCPTransportSystemFactory;

/** 
 * TCP transport system factory that communicates over mockets.
 */
public class MocketTransportSystemFactory extends TCPTransportSystemFactory {

	// The mockets used here are pure Java (stubs/us/ihmc/mockets): there is no native
	// mocketsjavawrapper library to load.

	public MocketTransportSystemFactory() {
		super();
		// Replaces the TCP factory's helper so the TCP transport gets mocket-based clients and
		// servers.
		_commHelper = new MocketCommHelper();
	}
}
