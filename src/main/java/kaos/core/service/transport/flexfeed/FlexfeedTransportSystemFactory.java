package kaos.core.service.transport.flexfeed;

import kaos.core.service.transport.tcp.TCPTransportSystemFactory;

/**
 *  The Flexfeed transport system factory extends TCP as the transport
 * model.  Basically a TCP system, but using mockets for the transport.
 */
public class FlexfeedTransportSystemFactory extends TCPTransportSystemFactory
{
    public FlexfeedTransportSystemFactory()
    {
	// Reuses the TCP factory's model and swaps in the mocket-based helper for clients and servers.
	_commHelper = new FlexfeedCommHelper();
    }
}
