// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: the
// grid's lookup service (in the grid, a Jini lookup service). It keeps the registered service items
// in memory and answers registrations and lookups over loopback; template matching is handed to
// Jini's LookupAttributes. A registration lasts as long as the connection of the process that
// made it, which stands in for the lease. The first grid process of a machine starts it in-process
// when none answers; it can also run alone (main). Port: system property coabsgrid.lookup.port
// (default 4160), on 127.0.0.1 only.
package com.globalinfotek.coabsgrid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.jini.lookup.entry.LookupAttributes;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceTemplate;

public class GridLookupService {
    public static final String PORT_PROPERTY = "coabsgrid.lookup.port";
    public static final int DEFAULT_PORT = 4160;

    static final String REGISTER = "register";
    static final String LOOKUP = "lookup";
    static final String CANCEL = "cancel";

    /** Registered items by service id, each with the connection that registered it. */
    private final Map<ServiceID, ServiceItem> _items = new LinkedHashMap<ServiceID, ServiceItem>();
    private final Map<ServiceID, Object> _owners = new LinkedHashMap<ServiceID, Object>();
    private final ServerSocket _serverSocket;

    public GridLookupService(int port) throws IOException {
        _serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "grid-lookup-service");
        t.setDaemon(true);
        t.start();
    }

    public static int getPort() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT).intValue();
    }

    private void acceptLoop() {
        while (!_serverSocket.isClosed()) {
            try {
                final Socket s = _serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "grid-lookup-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        Object owner = s;
        try {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            while (true) {
                Object[] request = (Object[]) in.readObject();
                Object answer;
                try {
                    answer = handle(owner, request);
                } catch (Exception e) {
                    answer = e;
                }
                out.writeObject(answer);
                out.flush();
                out.reset();
            }
        } catch (Exception e) {
            // the connection ended: its registrations end with it
        } finally {
            dropRegistrationsOf(owner);
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    synchronized Object handle(Object owner, Object[] request) {
        String op = (String) request[0];
        if (REGISTER.equals(op)) {
            ServiceItem item = (ServiceItem) request[1];
            if (item.serviceID == null) {
                UUID uuid = UUID.randomUUID();
                item.serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
            }
            // Registering again under a known service id replaces the earlier registration.
            _items.remove(item.serviceID);
            _items.put(item.serviceID, item);
            _owners.put(item.serviceID, owner);
            return item.serviceID;
        }
        if (LOOKUP.equals(op)) {
            ServiceTemplate tmpl = (ServiceTemplate) request[1];
            int maxMatches = ((Integer) request[2]).intValue();
            List<ServiceItem> found = new ArrayList<ServiceItem>();
            int total = 0;
            for (ServiceItem item : _items.values()) {
                if (matches(tmpl, item)) {
                    total++;
                    if (found.size() < maxMatches) {
                        found.add(item);
                    }
                }
            }
            return new ServiceMatches(found.toArray(new ServiceItem[found.size()]), total);
        }
        if (CANCEL.equals(op)) {
            ServiceID id = (ServiceID) request[1];
            _owners.remove(id);
            return Boolean.valueOf(_items.remove(id) != null);
        }
        throw new IllegalArgumentException("unknown lookup operation " + op);
    }

    private synchronized void dropRegistrationsOf(Object owner) {
        for (Iterator<Map.Entry<ServiceID, Object>> it = _owners.entrySet().iterator(); it.hasNext();) {
            Map.Entry<ServiceID, Object> e = it.next();
            if (e.getValue() == owner) {
                _items.remove(e.getKey());
                it.remove();
            }
        }
    }

    /** Jini matching: service id, every service type, and every template entry. */
    static boolean matches(ServiceTemplate tmpl, ServiceItem item) {
        if (tmpl.serviceID != null && !tmpl.serviceID.equals(item.serviceID)) {
            return false;
        }
        if (tmpl.serviceTypes != null) {
            for (int i = 0; i < tmpl.serviceTypes.length; i++) {
                if (!tmpl.serviceTypes[i].isInstance(item.service)) {
                    return false;
                }
            }
        }
        if (tmpl.attributeSetTemplates != null) {
            for (int i = 0; i < tmpl.attributeSetTemplates.length; i++) {
                Entry t = tmpl.attributeSetTemplates[i];
                boolean found = false;
                for (int j = 0; item.attributeSets != null && j < item.attributeSets.length && !found; j++) {
                    found = t == null || LookupAttributes.matches(t, item.attributeSets[j]);
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    public void close() throws IOException {
        _serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        new GridLookupService(getPort());
        System.out.println("Grid lookup service listening on 127.0.0.1:" + getPort());
        synchronized (GridLookupService.class) {
            GridLookupService.class.wait();
        }
    }
}
