/*
 * Builds a TCPMessageTransportService from boot configuration. It reads the
 * "javax.agent.service.message-transport-service" table, takes its "TCP" sub-table, copies each
 * entry into new ServiceProperties and passes those to the service constructor.
 */
package kaos.core.service.transport.tcp;

import java.util.Iterator;

import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;

import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.service.spi.transport.MessageTransportFactory;

public class TCPMessageTransportServiceFactory implements MessageTransportFactory
{
    private Logger _logger = Logger.getLogger(this);
    /**
     * Needs both the outer table and its "TCP" entry in props; neither lookup is checked for null.
     */
    public MessageTransportService getMessageTransportService(ServiceProperties props) throws TransportException, TransportFailure
    {
        if(_logger.isEnabledFor(5)) 
        	printDebugString(".getMessageTransportService: creating a new message transport service.", 5);
        BootProperties mtss = (BootProperties) props.get("javax.agent.service.message-transport-service");
        BootProperties tcpprops = (BootProperties)mtss.get("TCP");
        
        if(_logger.isEnabledFor(5)) printDebugString(".getMessageTransportService: boot properties:\n" + "TCP\n", 5);
        ServiceProperties mtservprops = new ServicePropertiesImpl();
        // Copies the entries one at a time, so only the TCP sub-table's keys reach the service,
        // not the rest of props.
        for (Iterator i = tcpprops.iterator(); i.hasNext(); )
        {
        	String key = (String)i.next();
        	mtservprops.set(key,tcpprops.get(key));
        }
        if(_logger.isEnabledFor(5)) printDebugString(".getMessageTransportService: Service Properties:\n" + mtservprops + "\n", 5);
        
        return new TCPMessageTransportService(mtservprops);
    }

  
	private void printDebugString(String str, int logMode)
	{
	  _logger.logMessage(str, logMode);

	}

}
