package kaos.core.service.transport.tcp;

import javax.agent.Locator;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.KAoSServiceRootImpl;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.util.Logger;

/*
The "interface" through which other KAoSServices and
Agents talk to each other.  Other KAoSServices call
this when they want to do something real smart like
sending messages to others.
*/
public class TCPKAoSServiceRootImpl extends KAoSServiceRootImpl {

    private Logger _logger = Logger.getLogger(this);

    /**
		Constructor.
	*/
    public TCPKAoSServiceRootImpl()  throws Exception {}

    /**
		Gets the preferred message transport service to
		use for communicating with other agents: the first
		one that supports a TCPLocator, or null if none does.
	*/
    public MessageTransportService getPreferredMessageTransportService() {
    	if(_logger.isEnabledFor(5))
            printDebugString(".getPreferredMessageTransportService: getting preferred mts.", 5);
        
        TransportSystem ts = getTransportSystem();
		MessageTransportService[] mtss = null;
		try {
			mtss = ts.getMessageTransportServices();
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
    	// Throws NullPointerException if the transport system returns a null array.
    	for(int i = 0; i < mtss.length; i++) {
    		try {
				if(mtss[i].isSupported(new TCPLocator())) {
					if(_logger.isEnabledFor(5))
						printDebugString(".getPreferredMessageTransportService: returning TCPMessageTransportService.", 5);
					return mtss[i];
				}
    		} catch(Exception e) {
   				_logger.logMessage("exception trying isSupported(TCPLocator)", 3);
    		}
    	}

    	if(_logger.isEnabledFor(5))
        	printDebugString(".getPreferredMessageTransportService: retunring null.", 5);
        return null;
    }

    /**
	Sets the contents of the locator into the KAoSEntityDescription.
	@param ked	The KAoSEntityDescription to set the locator into.
	@param loc	The Locator to put into the KAoSentityDescription.
	@return The KAoSEntityDescription with the Locator information.
	*/
	public KAoSEntityDescription setLocatorForDescription(KAoSEntityDescription ked,
																							Locator loc) {
		// Only TCPLocator is accepted; any other Locator throws ClassCastException.
		TCPLocator tcploc = (TCPLocator) loc;
		
		if(_logger.isEnabledFor(5))
			printDebugString("loc=>" + tcploc, 5);
		
		// Adds a copy rather than the caller's locator, so later changes to loc do not reach the
		// description. Only host, port, name and address are copied.
		TCPLocator defloc = new TCPLocator();
		defloc.setHost(tcploc.getHost());
		defloc.setPort(tcploc.getPort());
		defloc.setName(tcploc.getName());
		defloc.setAddress(tcploc.getAddress());
		ked.addLocator(defloc);
		return ked;
	}


    /**
		Gets the proxy to the KAoS Directory Service so
		that we can register and look stuff up.
	*/
    public KAoSAgentDirectoryServiceProxy getDirectoryProxy() {
    	AgentDirectoryService agentDirServ = getAgentDirectoryService();
        if(agentDirServ == null) {
			if(_logger.isEnabledFor(2))
           		printDebugString(".getDirectoryProxy: unable to obtain reference to KAoSDirectoryServiceProxy!", 2);
           	return null;
        }
        
        // Callers get null both when there is no directory service and when it is another type,
        // and cannot tell these cases apart.
        if(!(agentDirServ instanceof KAoSAgentDirectoryServiceProxy)) {
        	if(_logger.isEnabledFor(2))
        		printDebugString(".getDirectoryProxy: returned directory proxy not instance of KAoSAgentDirectoryServiceProxy! \n Instance of: " + agentDirServ.getClass().getName(), 2);
			return null;
        }
        return (KAoSAgentDirectoryServiceProxy) agentDirServ;
    }

    private void printDebugString(String s, int level) {
        _logger.logMessage("**** " + this.getClass().getName() + s, level);
    }

}
