// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: it
// exports an agent (a loopback socket that takes the messages sent to its AgentRep into its
// message queue and tells the message listeners) and registers the agent's AgentRep with the
// advertised attributes in the grid lookup service.
package com.globalinfotek.coabsgrid;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.lookup.ServiceIDListener;

public class AgentRegistrationHelper {
    private final String _name;
    private final Directory _directory;
    private final List<MessageListener> _messageListeners = new ArrayList<MessageListener>();
    private final List<ServiceIDListener> _serviceIDListeners = new ArrayList<ServiceIDListener>();
    private final Vector _messageQueue = new Vector();
    private Entry[] _attributes = new Entry[0];
    private ServiceID _serviceID;
    private ServiceRegistration _registration;
    private ServerSocket _serverSocket;
    private AgentRep _agentRep;

    public AgentRegistrationHelper(String name) throws IOException {
        _name = name;
        _directory = new Directory();
        export(0);
        _agentRep = createAgentRep(name, UUID.randomUUID().toString(), _serverSocket.getLocalPort());
    }

    /** The AgentRep this helper registers; subclasses may give a richer one. */
    protected AgentRep createAgentRep(String name, String id, int port) {
        return new AgentRep(name, id, port);
    }

    private void export(int port) throws IOException {
        // Binding to the loopback address means only senders on this host can reach the agent,
        // unlike the CoABS Grid, whose exported agents take messages from other machines on the
        // network.
        _serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket serverSocket = _serverSocket;
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket s = serverSocket.accept();
                        Thread h = new Thread(new Runnable() {
                            public void run() {
                                receive(s);
                            }
                        }, "grid-agent-" + _name + "-message");
                        h.setDaemon(true);
                        h.start();
                    } catch (IOException e) {
                        // unexported
                    }
                }
            }
        }, "grid-agent-" + _name);
        // Not a daemon: an exported agent keeps its process alive, as an exported remote object does.
        t.start();
    }

    private void receive(Socket s) {
        try {
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            Message message;
            try {
                message = (Message) in.readObject();
            } catch (Exception e) {
                out.writeObject(e);
                out.flush();
                return;
            }
            _messageQueue.add(message);
            out.writeObject(Boolean.TRUE);
            out.flush();
            MessageListener[] listeners;
            synchronized (_messageListeners) {
                listeners = _messageListeners.toArray(new MessageListener[_messageListeners.size()]);
            }
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].messageAdded(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public String getName() {
        return _name;
    }

    public AgentRep getAgentRep() {
        return _agentRep;
    }

    public Directory getDirectory() {
        return _directory;
    }

    public Vector getMessageQueue() {
        return _messageQueue;
    }

    public void removeMessage(Message message) {
        _messageQueue.remove(message);
    }

    public void addMessageListener(MessageListener listener) {
        synchronized (_messageListeners) {
            _messageListeners.add(listener);
        }
    }

    public void addAdvertisedCapabilities(Entry[] attributes) {
        Entry[] all = new Entry[_attributes.length + attributes.length];
        System.arraycopy(_attributes, 0, all, 0, _attributes.length);
        System.arraycopy(attributes, 0, all, _attributes.length, attributes.length);
        _attributes = all;
    }

    public void addServiceIDListener(ServiceIDListener listener) {
        synchronized (_serviceIDListeners) {
            _serviceIDListeners.add(listener);
        }
    }

    public void removeServiceIDListener(ServiceIDListener listener) {
        synchronized (_serviceIDListeners) {
            _serviceIDListeners.remove(listener);
        }
    }

    /** Reuses a service id saved before, so that this registration replaces the earlier one. */
    public void readServiceIDFromFile(String filename) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename));
        try {
            _serviceID = (ServiceID) in.readObject();
        } finally {
            in.close();
        }
    }

    public void writeServiceIDToFile(String filename) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
        try {
            out.writeObject(_serviceID);
        } finally {
            out.close();
        }
    }

    /** Registers the agent's AgentRep with its advertised attributes in the lookup service. */
    public void registerAgent(String registrationName) throws IOException {
        ServiceItem item = new ServiceItem(_serviceID, _agentRep, _attributes);
        _registration = _directory.getRegistrar().register(item, Lease.FOREVER);
        _serviceID = _registration.getServiceID();
        System.out.println(registrationName + ": agent " + _name + " registered in the grid as " + _serviceID);
        ServiceIDListener[] listeners;
        synchronized (_serviceIDListeners) {
            listeners = _serviceIDListeners.toArray(new ServiceIDListener[_serviceIDListeners.size()]);
        }
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].serviceIDNotify(_serviceID);
        }
    }

    public boolean isRegistered() {
        return _registration != null;
    }

    /** Stops taking messages; with force, the agent also leaves the lookup service. */
    public void unexport(boolean force) {
        try {
            _serverSocket.close();
            if (force && _registration != null) {
                _registration.getLease().cancel();
                _registration = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Takes messages again, at the same address as before. */
    public void reexport() throws IOException {
        if (_serverSocket.isClosed()) {
            export(_agentRep.getPort());
        }
    }
}
