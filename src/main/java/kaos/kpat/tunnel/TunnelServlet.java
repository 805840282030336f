package kaos.kpat.tunnel;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.NotificationException;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.util.MethodCallRequestHelper;
import kaos.core.util.KAoSConfigurationParameters;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.spatial.SpatialDB;

/**
 * Server end of the TunnelClient: each HTTP PUT carries one serialized MethodCallRequestMsg,
 * and the answer (a MethodCallResultMsg) is written back as a serialized object on the
 * response. A request to register an observer keeps its response open and writes each update
 * to it as an "updateObservers" MethodCallRequestMsg, until the client goes away.
 */
public abstract class TunnelServlet extends HttpServlet {

    private static Logger _logger = Logger.getLogger(TunnelServlet.class.getName());

    /** the transport of the services this servlet reaches (set by the subclass) */
    protected String _transportName;

    /** answers the calls of the SpatialDatabase interface */
    protected MethodCallRequestHelper _spatialHelper;

    public void init() throws ServletException {
        // the spatial database joins the platform, so it is there only when a boot file is given
        Object spatialDB = new Object();
        try {
            if (System.getProperty(KAoSConfigurationParameters.SERVICE_BOOT) != null) {
                spatialDB = SpatialDB.getInstance(_transportName);
            }
        } catch (Exception e) {
            _logger.logMessage("init: no spatial database, spatial calls go to the directory service", e, 2);
            spatialDB = new Object();
        }
        _spatialHelper = new MethodCallRequestHelper(spatialDB);
    }

    protected void doPut(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Object msg;
        try {
            msg = new ObjectInputStream(request.getInputStream()) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName().replaceFirst("^\\[+L?", "");
                    if (!(name.length() <= 1 || name.startsWith("java.") || name.startsWith("javax.")
                            || name.startsWith("kaos.") || name.startsWith("org.apache.xerces.dom."))) {
                        throw new InvalidClassException(desc.getName(), "class not accepted");
                    }
                    return super.resolveClass(desc);
                }
            }.readObject();
        } catch (ClassNotFoundException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
            return;
        }
        if (!(msg instanceof MethodCallRequestMsg)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "not a MethodCallRequestMsg: " + msg);
            return;
        }
        response.setContentType("application/x-java-serialized-object");
        ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream());
        os.flush();
        handleMethodCallRequest((MethodCallRequestMsg) msg, os);
    }

    /**
     * Answers one request on the stream (and closes it, unless it stays open for updates).
     */
    protected abstract void handleMethodCallRequest(MethodCallRequestMsg msg, ObjectOutputStream os)
            throws IOException;

    /** The entity environment of the services this servlet reaches. */
    public abstract JasBean obtainEntityEnv();

    /**
     * Registers the observer for one update type and condition.
     */
    protected abstract void registerObserver(String updateType, Serializable updateCondition, KAoSObserver o);

    /**
     * Registers one observer for each (update type, condition) of the filter (a condition is a
     * Hashtable the update's condition must contain; an empty one matches all), answers the
     * request, then writes the updates to the stream until the client closes it.
     */
    protected void registerObserver(Hashtable filter, ObjectOutputStream os, String seqId) throws IOException {
        StreamObserver observer = new StreamObserver(os);
        for (Enumeration e = filter.keys(); e.hasMoreElements();) {
            String updateType = (String) e.nextElement();
            registerObserver(updateType, (Serializable) filter.get(updateType), observer);
        }
        observer.write(new MethodCallResultMsg(seqId, (Object) null));
        observer.waitUntilClosed();
    }

    /**
     * Registers the observer with an extension component of the entity, for each (update type,
     * condition) of the constraint, then writes the updates to the stream until the client
     * closes it.
     */
    protected void registerKAoSExtensionComponentObserver(String componentType, String componentName,
            Hashtable constraint, KAoSEntityDescription desc, ObjectOutputStream os) throws IOException {
        StreamObserver observer = new StreamObserver(os);
        try {
            for (Enumeration e = constraint.keys(); e.hasMoreElements();) {
                String updateType = (String) e.nextElement();
                ObserverManagerImpl.getInstance(_transportName).registerKAoSExtensionComponentObserver(componentType,
                        componentName, observer, updateType, (Serializable) constraint.get(updateType), desc);
            }
        } catch (Exception e) {
            _logger.logMessage("registerKAoSExtensionComponentObserver failed", e, 2);
            os.close();
            return;
        }
        observer.waitUntilClosed();
    }

    /**
     * Writes each update to the client's response stream.
     */
    protected static class StreamObserver implements KAoSObserver {
        private ObjectOutputStream _os;
        private boolean _closed = false;
        private String _id = "TunnelObserver-" + UniqueIdentifier.GenerateUID();

        /** ms between the writes that check whether the client is still there */
        static final long PROBE_INTERVAL = 5000;

        StreamObserver(ObjectOutputStream os) {
            _os = os;
        }

        public String getID() {
            return _id;
        }

        public void update(String observableId, String updateType, Object updateCondition, Object updateValue)
                throws NotificationException {
            java.util.Vector args = new java.util.Vector(4);
            args.add(observableId);
            args.add(updateType);
            args.add(updateCondition);
            args.add(updateValue);
            try {
                write(new MethodCallRequestMsg("updateObservers", args));
            } catch (IOException e) {
                throw new NotificationException("client gone: " + e);
            }
        }

        synchronized void write(Object o) throws IOException {
            if (_closed) {
                throw new IOException("stream closed");
            }
            try {
                _os.writeObject(o);
                _os.flush();
                _os.reset();
            } catch (IOException e) {
                _closed = true;
                notifyAll();
                throw e;
            }
        }

        /**
         * Waits until a write fails. While no update comes, a null (which the client's reader
         * skips) is written every PROBE_INTERVAL ms, so a client that went away ends the wait too.
         */
        synchronized void waitUntilClosed() {
            while (!_closed) {
                try {
                    wait(PROBE_INTERVAL);
                    write(null);
                } catch (InterruptedException e) {
                    return;
                } catch (IOException e) {
                    // the client is gone: _closed is set
                }
            }
        }
    }
}
