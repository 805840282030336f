package kaos.snmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.tools.console.SnmpRequest;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * Static SNMP helper: v2c get and set through the snmp4j console SnmpRequest, and one shared trap
 * listener.
 */
public abstract class SnmpHelper
{

    private static DefaultUdpTransportMapping _udpTransport;

    /**
     * SNMP v2c version of GET.
     *
     * @param agent
     *                Host to perform request on
     * @param baseOid
     *                OID to use
     * @return The response string
     * @throws IOException
     */
    public static String get(String agent, String baseOid) throws IOException
    {
        // The defaults are SNMP v2c with community "public".
        return get(agent, baseOid, "2c", "public");
    }

    /**
     * Perform an SNMP GET request.
     *
     * @param agent
     *                Host to perform request on
     * @param baseOid
     *                OID to use
     * @param version
     *                SNMP version
     * @param community
     *                Community string
     * @return The response string
     * @throws IOException
     */
    public static String get(String agent, String baseOid, String version, String community)
            throws IOException
    {
        // SnmpRequest sends a GETNEXT unless -p GET is given.
        String param[] = { "-v", version, "-c", community, "-p", "GET", agent, baseOid };
        SnmpRequest request = new SnmpRequest(param);
        PDU pdu = request.send();
        // Only the first variable binding of the response is returned.
        VariableBinding b = pdu.get(0);
        return b.getVariable().toString();
    }

    public static boolean isListeningForTraps()
    {
        if (_udpTransport != null)
            return _udpTransport.isListening();
        return false;
    }

    /**
     * Idempotent: the transport is created only once. Later calls restart listening if it has
     * stopped.
     */
    public static void listenForTraps() throws IOException
    {
        // Create Transport and session so we can receive requests
        if (_udpTransport != null)
        {
            // transport already created; make sure it is listening
            if (!_udpTransport.isListening()) {
                _udpTransport.listen();
            }
            return;
        }
        // Binds the address set by kaos.snmp.trapAddress, by default UDP port 162 (the standard SNMP
        // trap port) on loopback. Binding a port below 1024 can need elevated privileges on some systems.
        _udpTransport = new DefaultUdpTransportMapping(new UdpAddress(System.getProperty("kaos.snmp.trapAddress", "127.0.0.1/162")));
        // use a thread pool for incoming requests
        ThreadPool threadPool = ThreadPool.create("DispatcherPool",
                2);
        MessageDispatcher mtDispatcher = new MultiThreadedMessageDispatcher(
                threadPool, new MessageDispatcherImpl());

        // add message processing models
        mtDispatcher.addMessageProcessingModel(new MPv1());
        mtDispatcher.addMessageProcessingModel(new MPv2c());
        // add all security protocols
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance()
                .addPrivacyProtocol(new Priv3DES());

        // The Snmp session is not kept in a field; the transport and the registered responder keep
        // receiving traps.
        Snmp snmp = new Snmp(mtDispatcher, _udpTransport);
        snmp.addCommandResponder(new MyCommandResponder());
        _udpTransport.listen();
    }

    private static class MyCommandResponder implements
            CommandResponder
    {
        public MyCommandResponder() {
        }

        public void processPdu(CommandResponderEvent cre) {
            Address peerAddress = cre.getPeerAddress();
            PDU pdu = cre.getPDU();
            // Runs on dispatcher pool threads while add and remove may run on other threads, and
            // the list is a plain ArrayList with no synchronisation.
            Iterator<TrapListener> iterator = _trapListeners.iterator();
            while (iterator.hasNext()) {
                TrapListener trapListener = iterator.next();
                trapListener.trapReceived(pdu, peerAddress);
            }
        }
    }

    public static interface TrapListener {
        public void trapReceived(PDU pdu, Address senderAddr);
    }

    private static ArrayList<TrapListener> _trapListeners = new ArrayList<TrapListener>();

    public static void addTrapListener(TrapListener tl) {
        _trapListeners.add(tl);
    }

    public static void removeTrapListener(TrapListener tl) {
        _trapListeners.remove(tl);
    }

    /**
     * SNMP v2c version of "SET" (using String for value)
     *
     * @param targetAddress
     *                Host to perform request on
     * @param oid
     *                OID to set
     * @param value
     *                Value to set
     * @return The error status of the response
     * @throws IOException
     */
    public static int set(String targetAddress, String oid, String value) throws IOException
    {
        return set(targetAddress, oid, value, "2c", "public");
    }

    public static int set(String targetAddress, String oid, String value, String version, String community)
            throws IOException
    {
        // The {s} marker sends the value as an OCTET STRING. The -p SET option makes the request a
        // SET instead of a GET.
        String param[] = { "-v", version, "-c", community, "-p", "SET", targetAddress, oid+"={s}"+value };
        SnmpRequest setRequest = new SnmpRequest(param);
        PDU pdu = setRequest.send();
        return pdu.getErrorStatus();
    }

    private static void printUsage() {
        System.out.println("Usage:");
        System.out.println("SnmpHelper get [host] [oid]");
        System.out.println("SnmpHelper set [host] [oid] [value]");
        System.out.println("SnmpHelper trap");
    }

	public static void main(String[] args) {
	    // With no arguments the program listens for traps, so the usage branch below only runs for
	    // an empty array that was already replaced.
	    if (args.length == 0) {
	        args = new String[] { "trap" };
	    }
		if (args.length < 1) {
		    printUsage();
			return;
		}

		String op = args[0];

		try {
    		if (op.equalsIgnoreCase("get")) {
    		    if (args.length < 3) {
                    printUsage();
                    return;
    		    }
    		    System.out.println(SnmpHelper.get(args[1], args[2]));
    		} else if (op.equalsIgnoreCase("set")) {
    		    if (args.length < 4) {
                    printUsage();
                    return;
                }
                SnmpHelper.set(args[1], args[2], args[3]);
                System.out.println("sent SET message");
    		} else if (op.equalsIgnoreCase("trap")) {
    		    SnmpHelper.addTrapListener(new TrapListener() {
                    public void trapReceived(PDU pdu, Address senderAddr) {
                        System.out.println("received trap from: "+senderAddr);
                        System.out.println(pdu);
                    }
                });
    		    SnmpHelper.listenForTraps();
                // block the main thread while traps are received
                Thread current = Thread.currentThread();
                // Waits on the current thread's monitor, which nothing here notifies, so the
                // process keeps running until it is killed.
                synchronized (current) {
                    current.wait();
                }
    		}

		} catch (Exception xcp) {
		    xcp.printStackTrace();
		}
	}

}
