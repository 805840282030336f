/*
 * Serves tunnelled method-call requests and writes each result back as a single serialized object.
 * handleMethodCallRequest first intercepts the two observer-registration calls. Every other
 * request goes to _spatialHelper first. If that helper reports NoSuchMethodException, the request
 * goes to _helper, which wraps the directory service singleton also held in _ds, either as a
 * waitForForwardingRequest call or unchanged.
 */
package kaos.kpat.tunnel;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.JasBean;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.util.MethodCallRequestHelper;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.SymbolNotFoundException;

public class LocalServlet extends TunnelServlet {

    private static final long serialVersionUID = -2290078669350076954L;
    private KAoSDirectoryService _ds = KAoSDirectoryService.getInstance();
    private MethodCallRequestHelper _helper;
    private static Logger _logger = Logger.getLogger(LocalServlet.class.getName());


    public LocalServlet () {
        super();
        
        // Without the directory service, construction stops here, so _helper stays null and
        // _transportName keeps whatever the superclass set.
        if (_ds == null) {
            _logger.logMessage("Could not get instance of DirectoryService", 1);
            return;
        }
        
        _helper = new MethodCallRequestHelper(_ds);
        _transportName = "tcp";
    }
    
    public JasBean obtainEntityEnv() {
        return null;
    }

    protected void handleMethodCallRequest(MethodCallRequestMsg msg,
            ObjectOutputStream os) throws IOException {
        
        // handle requests from TunnelClient not directly supported by
        // the _helper class
        if (msg.getMethodName().equals("registerObserver")) {
            // The filter Hashtable must be the first argument, and the request's sequence id
            // travels with it.
            registerObserver((Hashtable)msg.getArgs().firstElement(), os, msg.getSequenceId());
            return;
        } else if (msg.getMethodName().equals("registerKAoSExtensionComponentObserver")) {
            // Arguments are positional: two Strings, a constraint Hashtable, then an entity
            // description; a vector shorter than four elements throws
            // ArrayIndexOutOfBoundsException.
            Vector v = msg.getArgs();
            registerKAoSExtensionComponentObserver((String)v.elementAt(0),
                            (String)v.elementAt(1), (Hashtable)v.elementAt(2),
                            (KAoSEntityDescription)v.elementAt(3), os);
            return;
        }
        
        // Spatial requests get first chance, and only a NoSuchMethodException result moves the
        // request on to the general helper.
        MethodCallResultMsg result = _spatialHelper.satisfyRequest(msg);
        if (result.getException() instanceof NoSuchMethodException) {
            // the spatial helper doesn't know the method.  If the message
            // names a forwarding request, hand it on through
            // waitForForwardingRequest; otherwise let the general helper
            // satisfy it.
            
            MethodCallResultMsg tmpResult = null;
            try {
                String name = (String) msg.getSymbol(
                                KAoSConstants.FORWARDING_REQUEST);
                if (name != null) {
                    Vector args = new Vector(2);
                    args.add(name);
                    args.add(msg);

                    // The new request keeps the original sequence id and carries the forwarding
                    // name and the whole original message as its two arguments.
                    MethodCallRequestMsg sendMsg =
                        new MethodCallRequestMsg(msg.getSequenceId(),
                        "waitForForwardingRequest", args, null);
                        tmpResult = _helper.satisfyRequest(sendMsg);
                }
            } catch (SymbolNotFoundException e) {
                // no forwarding request symbol present
            }

            // Reached when the FORWARDING_REQUEST symbol is missing or null.
            if (tmpResult == null) { // no forwarding rule found
                tmpResult = _helper.satisfyRequest(msg);
            }

            os.writeObject(tmpResult);
            os.flush();
            // Exactly one object is written before the stream closes, so each request gets a
            // single reply.
            os.close();
        } else {
            os.writeObject(result);
            os.flush();
            os.close();
        }
        
    }

    protected void registerObserver(String origin,
                            Serializable ont, KAoSObserver o) {
        // Registration goes straight to the directory service rather than through _helper.
        _ds.registerObserver(origin, ont, o);
    }

}
