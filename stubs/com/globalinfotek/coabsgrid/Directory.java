// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: an
// agent's client of the grid directory (the lookup service found on loopback; see
// GridLookupService). Its ServiceDiscoveryManager is Jini's own, given the lookup service through
// a discovery manager that knows only that one registrar (no multicast discovery).
package com.globalinfotek.coabsgrid;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.ServiceDiscoveryManager;

public class Directory {
    private final GridRegistrar _registrar;
    private ServiceDiscoveryManager _sdm;

    public Directory() throws IOException {
        _registrar = GridRegistrar.getInstance();
    }

    /** All registered services whose attributes match the given templates. */
    public ServiceItem[] lookup(Entry[] attributes) throws RemoteException {
        ServiceTemplate tmpl = new ServiceTemplate(null, null, attributes);
        return _registrar.lookup(tmpl, Integer.MAX_VALUE).items;
    }

    public synchronized ServiceDiscoveryManager getServiceDiscoveryManager() throws IOException {
        if (_sdm == null) {
            _sdm = new ServiceDiscoveryManager(new LoopbackDiscovery(), null);
        }
        return _sdm;
    }

    GridRegistrar getRegistrar() {
        return _registrar;
    }

    /** Discovery that reports the loopback grid lookup service, and nothing else. */
    private class LoopbackDiscovery implements DiscoveryManagement {
        public void addDiscoveryListener(DiscoveryListener l) {
            l.discovered(new DiscoveryEvent(this, new ServiceRegistrar[] {_registrar}));
        }

        public void removeDiscoveryListener(DiscoveryListener l) {
        }

        public ServiceRegistrar[] getRegistrars() {
            return new ServiceRegistrar[] {_registrar};
        }

        /**
         * Keeps the registrar and sends no discarded event, unlike Jini's DiscoveryManagement
         * contract, which drops it and tells every listener.
         */
        public void discard(ServiceRegistrar reg) {
        }

        public void terminate() {
        }
    }
}
