package kaos.core.service.directory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.util.MethodCallProxyHandler;
import kaos.core.service.util.MethodCallProxyHelper;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;

public class DSCoordinatorProxy extends MethodCallProxyHelper implements DirectoryServiceCoordinator {

    /**
     * Holds descriptions whose register reply came back with no exception; a clean deregister
     * removes them, and cleanupVM walks the set at shutdown. A null reply or a logged exception
     * leaves the set unchanged.
     */
    private HashSet /* <KAoSAgentDescription> */ _registrations = new HashSet();


    public DSCoordinatorProxy() {
        // Each proxy instance adds its own shutdown hook, so cleanupVM runs on JVM exit for every
        // constructed proxy, including one that was never initialized.
        Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    cleanupVM();
                }
            });
    }

    
    public boolean initialize(MessageTransportService mts, JasBean env,
                              Locator loc, String nickname) {
        
        // The handler is built around this proxy and its initialize outcome is returned directly;
        // this class keeps no reference to the handler.
        return new MethodCallProxyHandler(this).initialize(mts, env, loc, nickname); 
    }
    
    public KAoSAgentDescription getDirectoryService(String id)
        throws NotRegisteredException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(id);
        
        MethodCallRequestMsg request = new MethodCallRequestMsg("getDirectoryService", args);
        MethodCallResultMsg result = sendAndGetResult(request);

        // A null reply is returned as null, the same value produced below when an unexpected
        // exception is logged.
        if (result == null)
            return null;

        // The final else pairs with the DirectoryFailure test: a NotRegisteredException or
        // DirectoryFailure is rethrown, any other exception is logged and yields null, and only a
        // null exception reaches the cast below.
        Exception e = result.getException();
        if (e != null)
            if (e instanceof NotRegisteredException)
                throw (NotRegisteredException)e;
            else if (e instanceof DirectoryFailure)
                throw (DirectoryFailure)e;
        else {
            _logger.logMessage("getAgentDescription", e, 2);
            return null;
        }
        
        return (KAoSAgentDescription) result.getResult();
    }
    

    public List getDirectoryServices() throws DirectoryFailure {
        MethodCallRequestMsg request = 
                new MethodCallRequestMsg("getDirectoryServices", null);      
        MethodCallResultMsg result = sendAndGetResult(request);
        if (result == null)
            return null;
        Exception e = result.getException();
        if (e != null)
            if (e instanceof DirectoryFailure)
                throw (DirectoryFailure)e;
            else {
                _logger.logMessage("getAgentDescription", e, 2);
                return null;
            }
        return (List) result.getResult();
    }

        
    
    public void register(KAoSAgentDescription desc) throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(desc);      
        MethodCallRequestMsg request = 
                new MethodCallRequestMsg("register", args);      
        MethodCallResultMsg result = sendAndGetResult(request);
        if (result == null)
            return;

        // Only a clean reply records desc for shutdown cleanup; an exception other than
        // DirectoryFailure is logged and swallowed, and desc is not recorded.
        Exception e = result.getException();
        if (e != null)
            if (e instanceof DirectoryFailure)
                throw (DirectoryFailure)e;
            else 
                _logger.logMessage("register", e, 2);
        else {
            //keep track of what we've registered for cleanup in the event the VM goes down  
            _registrations.add(desc);
        }
    }

    
    public void deregister(KAoSAgentDescription desc) throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(desc);      
        MethodCallRequestMsg request = new MethodCallRequestMsg("deregister", args);      
        MethodCallResultMsg result = sendAndGetResult(request);
        if (result == null)
            return;

        // After a thrown or swallowed exception desc stays in _registrations, so the shutdown hook
        // will send another deregister for it.
        Exception e = result.getException();
        if (e != null)
            if (e instanceof DirectoryFailure)
                throw (DirectoryFailure)e;
            else 
                _logger.logMessage("deregister", e, 2);
        else {
            //deregistered properly, so the description no longer needs cleanup
            _registrations.remove(desc);
        }
    }
    
    /**
     * Sends the same "deregister" request without waiting for a reply; a send exception is logged
     * at level 3 so one failure does not stop the loop in cleanupVM.
     */
    private void deregisterNoWait(KAoSAgentDescription ad) {
        Vector args = new Vector(1);
        args.addElement(ad);      
        MethodCallRequestMsg request = new MethodCallRequestMsg("deregister", args);      
        try {
            sendRequestNoWait(request);
        } catch (Exception e) {
            _logger.logMessage("deregisterNoWait: exception deregistering " + ad.getEntityNameAsString(), e, 3);
        }
    }
    
    //clean up our registrations in case the VM is going down
    private void cleanupVM() {
        // The set is not modified during this walk, since deregisterNoWait never touches
        // _registrations.
        Iterator it = _registrations.iterator();
        while (it.hasNext()) {
            deregisterNoWait((KAoSAgentDescription)it.next());
        }
    }
    
}
