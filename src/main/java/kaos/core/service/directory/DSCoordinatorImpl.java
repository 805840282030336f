package kaos.core.service.directory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObservableImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.RemoteKAoSObserverImpl;
import kaos.core.service.boot.SystemBooter;
import kaos.core.service.util.MethodCallRequestHandler;
import kaos.core.util.KAoSConstants;

import ri.JasBeanImpl;

/**
 * Central registry of directory services. Each registered DS is recorded by entity name and is
 * also subscribed as a remote observer, so every DS hears about the others coming and going.
 */
public class DSCoordinatorImpl extends MethodCallRequestHandler implements DirectoryServiceCoordinator, KAoSObservable {

    public final static String NICKNAME = "DSCoordinator";

    private ServiceRoot _sr;

    //FIXME -- change all from Hashtable to Map
    private Hashtable _dsDescs = new Hashtable();
    
    private KAoSObservableImpl _observableImpl;

    private Hashtable _dsObservers = new Hashtable();

    
    /**
     * Condition maps used to tag "DSRegistrationUpdate" notifications. Registration and
     * deregistration events differ only in the "RegistrationType" value.
     */
    private Hashtable _registeredCondition = new Hashtable();
    private Hashtable _deregisteredCondition;

    
    public DSCoordinatorImpl() {
        _registeredCondition.put("RegistrationType", "Registration");
        
        _deregisteredCondition = new Hashtable();
        _deregisteredCondition.put("RegistrationType", "Deregistration");
        
    }
    
    
    public void initialize(ServiceRoot sr) throws Exception {
        _sr = sr;

        // FIXME: this can't be right
        MessageTransportService mts = 
            _sr.getTransportSystem().getMessageTransportServices()[0];

        // The transport must be passed to the superclass first, because the observable built next
        // reads the myMts and myLocator fields that this call sets up.
        super.initialize(mts, obtainEntityEnv());

        _observableImpl = new KAoSObservableImpl(myMts, myLocator, "DSCoordinator");
    }

    
    protected JasBean obtainEntityEnv() {
        JasBeanImpl jb = new JasBeanImpl();

        jb.set("locatorName", NICKNAME);
        jb.set(KAoSConstants.NAME, NICKNAME);

        return jb;
    }
    
    /**
     * Existing observers are notified before the new DS subscribes, so the new DS does not receive
     * its own registration event. It then gets every DS already stored, including itself if it is
     * re-registering under the same name. A second register under one name replaces the stored
     * observer and description.
     */
    public synchronized void register(KAoSAgentDescription dsDesc) {
        String dsName = dsDesc.getEntityNameAsString();
        _logger.logMessage("register: " + dsName, 4);
        
        _observableImpl.notify("DSRegistrationUpdate", _registeredCondition, dsDesc);
        
        // Only the first locator of the description is used to reach the DS; a description with no
        // locators fails here.
        RemoteKAoSObserverImpl observer = 
            new RemoteKAoSObserverImpl(dsDesc.getLocators()[0], dsName, dsName);
        
        registerObserver("DSRegistrationUpdate", _registeredCondition, observer);
        _observableImpl.registerObserver("DSRegistrationUpdate", _deregisteredCondition, observer);

        _dsObservers.put(dsName, observer);
        _dsDescs.put(dsName, dsDesc);
    }

    
    /**
     * The observer is removed before the deregistration notice goes out, so the departing DS is
     * not told about its own removal. Both of its subscriptions are removed. An unknown
     * name is logged and still broadcast.
     */
    public void deregister(KAoSAgentDescription dsDesc) {
        _logger.logMessage("deregister: " + dsDesc.getEntityNameAsString(), 4);
        
        String dsName = dsDesc.getEntityNameAsString();
        _dsDescs.remove(dsName);
        KAoSObserver theObserver = (KAoSObserver) _dsObservers.remove(dsName);
        if (theObserver != null) {
            deregisterObserver("DSRegistrationUpdate", _registeredCondition, theObserver);
            deregisterObserver("DSRegistrationUpdate", _deregisteredCondition, theObserver);
        } else {
            _logger.logMessage("deregister: could not find observer for ds " + dsName, 3);
        }
        _observableImpl.notify("DSRegistrationUpdate", _deregisteredCondition, dsDesc);
    
    }
    

    public List getDirectoryServices() {
        // Returns a snapshot copy, so callers can iterate it while registrations change.
        return new Vector(_dsDescs.values());
    }

    public KAoSAgentDescription getDirectoryService(String dsName)
        throws NotRegisteredException {

        // containsKey is checked first so that a missing name raises NotRegisteredException rather
        // than returning null.
        if (!_dsDescs.containsKey(dsName))
                throw new NotRegisteredException(dsName);
        return (KAoSAgentDescription) _dsDescs.get(dsName);
    
    }

    /**
     * Only "DSRegistrationUpdate" is accepted; any other type is logged and dropped without
     * subscribing.
     */
    public void registerObserver(String updateType, Object condition, KAoSObserver observer) {
        /* a few special cases of updateTypes 
         *     - agent observers
         *     - DS observers
         *     - state observers
         * 
         * Any that require special handling can be put in here
         */
        if (updateType.equals("DSRegistrationUpdate")) {
            //TODO implement registerDSObserver
        } else {
            // any other update type is rejected
            _logger.logMessage("registerObserver: unknown update type " + updateType, 3);
            return;
        }
        
        
        _observableImpl.registerObserver(updateType, condition, observer);
        
        /* first notify the new observer about what's already happened
         * Very ugly, I know, but doing it here instead of in KAoSObservableImpl
         * simplifies the process; otherwise we need a way for remote observers
         * to be able to reach around the DS Fabric/DS structure in order to
         * query the DS for previous information.  all the other 
         * DSCoordinator::registerObserver methods follow this pattern
         */
        
        
        Iterator directoryServices = getDirectoryServices().iterator();
        // The new observer is replayed one update per DS already registered, all under the
        // caller's condition. The first failure stops the replay, but the subscription stays in
        // place.
        while (directoryServices.hasNext()) {
            try {
                observer.update(NICKNAME, "DSRegistrationUpdate", 
                                condition,
                                directoryServices.next());
            } catch (Exception e) {
                _logger.logMessage("registerObserver: error updating observer " + observer, e, 2);
                //show's over
                break;
            }
        }
    }

    
    public void deregisterObserver(String updateType, Object condition, KAoSObserver observer) {
        _observableImpl.deregisterObserver(updateType, condition, observer);
    }
    
    public void notify(String updateType, Object condition, Object update) {
        _observableImpl.notify(updateType, condition, update);
    }

    /**
     * Standalone entry point. The main thread waits on itself forever so the process stays up to
     * serve requests.
     */
    public static void main(String[] args) {
        try {
			//doesn't need host nickname (it IS the host)
            ServiceRoot sr = SystemBooter.getDSServiceRoot();
            (new DSCoordinatorImpl()).initialize(sr);

            System.out.println("DSCoordinator: initialized...");

            synchronized(Thread.currentThread()) {
                Thread.currentThread().wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
