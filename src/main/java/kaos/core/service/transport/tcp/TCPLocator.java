package kaos.core.service.transport.tcp;

import java.io.Serializable;

import kaos.core.service.util.DefaultKAoSLocator;
import kaos.core.util.Logger;

import ri.acr.AcrString;

/**
	A Locator that understands how to handle TCP
	property names and produce an appropriate TCP 
	address for KAoSAgents that exist (or can be
	communicated with) using a TransportMessageService.
	
	Not all the properties for a TCP locator are
	listed here; be sure to look at the superclass
	(DefaultKAoSLocator) for all the properties.
*/
public class TCPLocator extends DefaultKAoSLocator implements Serializable {

	private static final long serialVersionUID = -6011347431819917485L;
	
	public static final String UADD = "kaos.core.locator.tcp-uadd";
	public static final String AGENT_NAME = "agent-name";
	public static final String AGENT_HOST = "agent-host";
	public static final String AGENT_PORT = "agent-port";
	
	private static Logger _logger = Logger.getLogger(TCPLocator.class);
	
	/**
		Constructor.  Does some basic initialization and
		creates the address of the agent that will be
		used when communicating with the agent.
	*/
	public TCPLocator() {
		super();
		setType("TCPLocator");
		setTransportName("TCP");
		setAddress(createAddress());
	}
	
	private String createAddress() {
		String address = getTransportName() + "://" + getHost()
					+ ":" + getPort();
		if(getName() != null)
			address += "/" + getName();
		else
			address += "/DefaultAgent";
		return address;
	}
	
	/**
		Sets the UADD for the agent using a TCP
		communication channel.
	*/
	public void setUADD(String uaddValue) {
		// A null value is ignored, so the property cannot be cleared this way.
		if(uaddValue == null) {
			printDebugString(".setUADD: null uadd.", 4);
			return;
		}
		// The UADD is stored separately and does not affect the address built by createAddress.
		addProperty(UADD, new AcrString(uaddValue));
	}
	
	/**
		Gets the UADD for the agent using a TCP
		communication channel.
	*/
	public String getUADD() {
		AcrString rtn = (AcrString) this.getPropertyByName(UADD);
		if(rtn != null)
			return rtn.getString();
		return null;
	}
	
	/**
		Sets the name of the tcp server on the
		specificed host.
	*/
	public void setName(String name) {
		// Every setter that feeds the address rebuilds it, so it always matches the latest host,
		// port and name. Null values are logged and ignored.
		if(name == null) {
			printDebugString(".setName: null tcp locator name.", 4);
			return;
		}
		addProperty(AGENT_NAME, new AcrString(name));
		setAddress(createAddress());
	}
	/**
		Gets the name of the tcp server on the
		specificed host.
	*/
	public String getName() {
		AcrString rtn = (AcrString) this.getPropertyByName(AGENT_NAME);
		if(rtn != null)
			return rtn.getString();
		return null;
	}
	
	/**
		Sets the TCP host where the tcp server is located.
	*/
	public void setHost(String host) {
		if(host == null) {
			printDebugString(".setHost: null tcp locator host.", 4);
			return;
		}
		addProperty(AGENT_HOST, new AcrString(host));
		setAddress(createAddress());
	}
	
    public String toString() {
        String loc = "TCPLocator: name = " + getName()
					 + ", host = " + getHost()
					 + ", port = " + getPort() + "\n"
					 + super.toString();
        return loc;
    }
	
	/**
		Gets the TCP host where the tcp server is located.
	*/
	public String getHost() {
		AcrString rtn = (AcrString) this.getPropertyByName(AGENT_HOST);
		if(rtn != null)
			return rtn.getString();
		return null;
	}
	
	/**
		Sets the TCP port on the host of the tcp server.
	*/
	public void setPort(String port) {
		if(port == null) {
			printDebugString(".setPort: null tcp locator port.", 4);
			return;
		}
		addProperty(AGENT_PORT, new AcrString(port));
		setAddress(createAddress());
	}
	
	/**
		Gets the TCP port on the host of the tcp server.
	*/
	public String getPort() {
		// The port is kept as a string, so it is not checked to be numeric or in range.
		AcrString rtn = (AcrString) this.getPropertyByName(AGENT_PORT);
		if(rtn != null)
			return rtn.getString();
		return null;
	}
	
	private void printDebugString(String s, int level) {
        _logger.logMessage(s, level);
    }
	
}
