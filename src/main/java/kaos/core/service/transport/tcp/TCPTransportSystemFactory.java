/*
 * Creates TCPTransportSystem services for the service framework and turns any construction
 * failure, including a failed "TCP" load, into a ServiceException with the cause attached. It also
 * holds one static TCPCommHelper returned by getCommHelper().
 */
package kaos.core.service.transport.tcp;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import ri.service.spi.ServiceFactory;

public class TCPTransportSystemFactory implements ServiceFactory
{
	protected static CommHelper _commHelper = new TCPCommHelper();
	
	public Service getService(ServiceProperties props) throws ServiceException
	{
		TCPTransportSystem t = null;
		try
		{
			t = new TCPTransportSystem(props);
		}
		catch(Exception e)
		{
			throw new ServiceException("\n  TCPTransportSystemFactory: Unable to create TCPTransportSystem", e);
		}
		
		return t;
	}
	
	public static CommHelper getCommHelper(){ return _commHelper; }

}
