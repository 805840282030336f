// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: the
// registered representative of a grid agent. It travels to other agents through the lookup
// service, and addMessage hands a message to the agent's queue over a loopback socket.
package com.globalinfotek.coabsgrid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;

public class AgentRep extends ServiceRep {
    private static final long serialVersionUID = 1L;

    private final int _port;
    private final String _id;

    public AgentRep(String name, String id, int port) {
        super(name);
        _id = id;
        _port = port;
    }

    /** Adds the message to the queue of the agent this stands for. */
    public void addMessage(Message message) throws RemoteException {
        try {
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), _port);
            try {
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(message);
                out.flush();
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                Object answer = in.readObject();
                if (answer instanceof Exception) {
                    throw new RemoteException("message refused by " + getName(), (Exception) answer);
                }
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            throw new RemoteException("cannot reach agent " + getName(), e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("cannot read answer of agent " + getName(), e);
        }
    }

    int getPort() {
        return _port;
    }

    public boolean equals(Object o) {
        return o instanceof AgentRep && ((AgentRep) o)._id.equals(_id);
    }

    public int hashCode() {
        return _id.hashCode();
    }

    public String toString() {
        return getClass().getName() + "[" + getName() + " at 127.0.0.1:" + _port + "]";
    }
}
