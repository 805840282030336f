// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: this
// process's proxy to the grid lookup service (GridLookupService), as a Jini ServiceRegistrar so
// that Jini's ServiceDiscoveryManager can use it. One connection per process; when no lookup
// service answers on the loopback port, one is started in this process.
package com.globalinfotek.coabsgrid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;

class GridRegistrar implements ServiceRegistrar {
    private static GridRegistrar _instance;
    private static GridLookupService _localService;

    private final Socket _socket;
    private final ObjectOutputStream _out;
    private final ObjectInputStream _in;
    private final ServiceID _id = new ServiceID(0L, GridLookupService.getPort());

    static synchronized GridRegistrar getInstance() throws IOException {
        if (_instance == null) {
            _instance = new GridRegistrar(connect());
        }
        return _instance;
    }

    private static Socket connect() throws IOException {
        int port = GridLookupService.getPort();
        try {
            return new Socket(InetAddress.getLoopbackAddress(), port);
        } catch (ConnectException e) {
            try {
                _localService = new GridLookupService(port);
                System.out.println("Started the grid lookup service on 127.0.0.1:" + port);
            } catch (IOException bindFailed) {
                // another process started it meanwhile
            }
            return new Socket(InetAddress.getLoopbackAddress(), port);
        }
    }

    private GridRegistrar(Socket socket) throws IOException {
        _socket = socket;
        _out = new ObjectOutputStream(socket.getOutputStream());
        _out.flush();
        _in = new ObjectInputStream(socket.getInputStream());
    }

    private synchronized Object call(Object[] request) throws RemoteException {
        Object answer;
        try {
            _out.writeObject(request);
            _out.flush();
            _out.reset();
            answer = _in.readObject();
        } catch (IOException e) {
            throw new RemoteException("grid lookup service unreachable", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("grid lookup service answer unreadable", e);
        }
        if (answer instanceof RuntimeException) {
            throw (RuntimeException) answer;
        }
        if (answer instanceof Exception) {
            throw new RemoteException("grid lookup service failed", (Exception) answer);
        }
        return answer;
    }

    /**
     * The leaseDuration argument is ignored, unlike a Jini lookup service, which grants a lease of
     * at most the requested length; here the registration lasts until its lease is cancelled or
     * this process's connection to the lookup service closes.
     */
    public ServiceRegistration register(ServiceItem item, long leaseDuration) throws RemoteException {
        final ServiceID id = (ServiceID) call(new Object[] {GridLookupService.REGISTER, item});
        return new ServiceRegistration() {
            public ServiceID getServiceID() {
                return id;
            }

            public Lease getLease() {
                return new RegistrationLease(id);
            }

            // Changing attributes after registration throws in this stub, whereas a Jini
            // registration applies the change at the lookup service.
            public void addAttributes(Entry[] attrSets) {
                throw new UnsupportedOperationException();
            }

            public void modifyAttributes(Entry[] attrSetTemplates, Entry[] attrSets) {
                throw new UnsupportedOperationException();
            }

            public void setAttributes(Entry[] attrSets) {
                throw new UnsupportedOperationException();
            }
        };
    }

    void cancel(ServiceID id) throws RemoteException {
        call(new Object[] {GridLookupService.CANCEL, id});
    }

    public Object lookup(ServiceTemplate tmpl) throws RemoteException {
        ServiceMatches m = lookup(tmpl, 1);
        return m.items.length == 0 ? null : m.items[0].service;
    }

    public ServiceMatches lookup(ServiceTemplate tmpl, int maxMatches) throws RemoteException {
        return (ServiceMatches) call(new Object[] {GridLookupService.LOOKUP, tmpl, Integer.valueOf(maxMatches)});
    }

    /**
     * A Jini lookup service accepts event registrations here; this stub throws instead.
     */
    public EventRegistration notify(ServiceTemplate tmpl, int transitions, RemoteEventListener listener,
                                    MarshalledObject handback, long leaseDuration) throws RemoteException {
        throw new RemoteException("event registration is not offered by the grid lookup stand-in");
    }

    public Class[] getEntryClasses(ServiceTemplate tmpl) throws RemoteException {
        throw new RemoteException("not offered by the grid lookup stand-in");
    }

    public Object[] getFieldValues(ServiceTemplate tmpl, int setIndex, String field) throws RemoteException {
        throw new RemoteException("not offered by the grid lookup stand-in");
    }

    public Class[] getServiceTypes(ServiceTemplate tmpl, String prefix) throws RemoteException {
        throw new RemoteException("not offered by the grid lookup stand-in");
    }

    public ServiceID getServiceID() {
        return _id;
    }

    public LookupLocator getLocator() throws RemoteException {
        try {
            return new LookupLocator("127.0.0.1", GridLookupService.getPort());
        } catch (Exception e) {
            throw new RemoteException("no locator", e);
        }
    }

    public String[] getGroups() {
        return new String[] {""};
    }

    /** The registration's lease: it lasts until cancelled or until this process ends. */
    private class RegistrationLease implements Lease {
        private final ServiceID _leaseId;
        private int _format = DURATION;

        RegistrationLease(ServiceID id) {
            _leaseId = id;
        }

        /**
         * Unlike a Jini lease, which expires at a set time unless renewed, this lease reports
         * FOREVER, and renew below ignores the duration it is given.
         */
        public long getExpiration() {
            return FOREVER;
        }

        public void cancel() throws RemoteException {
            GridRegistrar.this.cancel(_leaseId);
        }

        public void renew(long duration) {
        }

        public void setSerialFormat(int format) {
            _format = format;
        }

        public int getSerialFormat() {
            return _format;
        }

        public LeaseMap createLeaseMap(long duration) {
            return null;
        }

        public boolean canBatch(Lease lease) {
            return false;
        }
    }
}
