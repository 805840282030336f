package kaos.core.service.transport.grid;

import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.KAoSServiceRootImpl;
import kaos.core.service.util.KAoSGridLocator;
import kaos.core.util.Logger;

/*
The "interface" through which other KAoSServices and
Agents talk to each other over the CoABS grid. Descriptions
get the agent's own KAoSGridLocator (see KAoSServiceRootImpl),
so the AgentRep a bound receiver put into it goes along.
*/
public class GridKAoSServiceRootImpl extends KAoSServiceRootImpl {

    private Logger _logger = Logger.getLogger(this);

    /**
		Constructor.
	*/
    public GridKAoSServiceRootImpl()  throws Exception {}

    /**
		Gets the preferred message transport service to
		use for communicating with other agents: the first
		one that supports a KAoSGridLocator, or null if none does.
	*/
    public MessageTransportService getPreferredMessageTransportService() {
        TransportSystem ts = getTransportSystem();
		MessageTransportService[] mtss = null;
		try {
			// A failure to list the services is treated like having none: null is returned after
			// the stack trace is printed.
			mtss = ts.getMessageTransportServices();
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}

    	for(int i = 0; i < mtss.length; i++) {
    		try {
				// An empty locator serves as the probe. The first service that accepts it wins, in
				// the order the transport system lists them, and a service that throws is skipped.
				if(mtss[i].isSupported(new KAoSGridLocator())) {
					return mtss[i];
				}
    		} catch(Exception e) {
   				_logger.logMessage("exception trying isSupported(KAoSGridLocator)", 3);
    		}
    	}
        return null;
    }
}
