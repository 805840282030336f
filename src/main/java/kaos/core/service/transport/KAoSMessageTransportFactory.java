/*
 * Builds message transport services from configuration and picks the host address to use for
 * networking. The service class is named by a property and built reflectively with the service
 * properties passed straight through. A separate static helper maps an interface name given in the
 * properties to that interface's first IPv4 address; DiscoveryHelper uses this to choose where its
 * multicast traffic goes.
 */
package kaos.core.service.transport;

import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;

import ri.service.spi.transport.MessageTransportFactory;

public class KAoSMessageTransportFactory implements MessageTransportFactory
{

    public static final String TRANSPORT_SERVICE_KEY = "transport-service-class";

    private static Logger _logger = Logger.getLogger(KAoSMessageTransportFactory.class);
    
    /**
     * Requires a non-null props holding the class name, and fails with TransportException when the
     * name is missing.
     */
    @Override
    public MessageTransportService getMessageTransportService(
            ServiceProperties props) 
            throws TransportException, TransportFailure 
    {
        String className = (String)props.get(TRANSPORT_SERVICE_KEY);
        if (className == null)
        {
            throw new TransportException("must specify value of property " + TRANSPORT_SERVICE_KEY);
        }
        try
        {
            Class<MessageTransportService> cls = (Class<MessageTransportService>)Class.forName(className);
            
            // The named class must have a public constructor taking exactly one ServiceProperties
            // argument.
            Constructor<MessageTransportService> cons = cls.getConstructor(new Class[]{ServiceProperties.class});

            return cons.newInstance(new Object[]{props});
        }
        catch (Exception ex)
        {
            // Any loading, lookup or construction failure, including an exception thrown by the
            // constructor, is wrapped with the class name.
            throw new TransportException("Error constructing new instance of " + className, ex);
        }
    }
    
    /**
     * Returns the first IPv4 address of the interface named by "preferred-network-interface", for
     * example the IPv4 address of "eth0". Returns null when props or the property is missing, when
     * no such interface exists, or when it has no IPv4 address.
     */
    public static Inet4Address getPreferredNetworkInterface(ServiceProperties props)
    {
        // for multi-homed hosts, use custom property to indicate preferred endpoint
        String interfaceName = props == null ? null : (String)props.get("preferred-network-interface");
        NetworkInterface iface = null;
        if (interfaceName != null)
        {
            if (_logger.isEnabledFor(4))
            {
                _logger.logMessage("found configuration for preference of network interface " + interfaceName, 4);
            }
            try
            {
                iface = NetworkInterface.getByName(interfaceName);
            }
            catch (SocketException ex)
            {
                _logger.logMessage("problem getting preferred network interface " + interfaceName, ex, 3);
            }
        }
        Inet4Address inet4Address = null;
        if (iface != null)
        {
            for (Enumeration<InetAddress> addrEnum = iface.getInetAddresses(); addrEnum.hasMoreElements();)
            {
                InetAddress ia = addrEnum.nextElement();
                if(ia instanceof Inet4Address)
                {
                    // The first IPv4 address in the enumeration wins, but every IPv4 address found
                    // is still logged.
                    if (inet4Address == null)
                    {
                        inet4Address = (Inet4Address)ia;
                    }
                    _logger.logMessage("found Inet4Address " + ia.getHostAddress(), 4);
                }
            }
        }
        else
        {
            if (_logger.isEnabledFor(4))
            {
                if (interfaceName != null)
                    _logger.logMessage(interfaceName + "prefered network interface NOT found", 4);
                else
                    _logger.logMessage("prefered network interface is not specified", 4);
            }
        }
        
        return inet4Address;
    }

}
