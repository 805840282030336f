package kaos.kpat.tunnel;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.swing.ProgressMonitor;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.NotificationException;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.util.MsgSender;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialDatabase;
import kaos.spatial.SpatialObject;

/**
 * Client side of the tunnel. Every message goes out as an HTTP PUT carrying one serialized Msg on
 * a fresh connection, and replies are read on a daemon thread. The SpatialDatabase calls are all
 * forwarded through invokeMethod.
 */
public class TunnelClient extends DirectoryServiceProxy
                          implements MsgSender, SpatialDatabase {

    private KAoSObserver _observer;
    private URL _url;
    
    public TunnelClient() {
    }

    // methods to handle http connection
    
    public void connectToDS(String url) throws IOException {
        // A malformed URL or a failed test connection throws IOException before init runs, so the
        // proxy is never initialised against an unreachable address.
        _url = new URL(url);
        // test if url exists
        _url.openConnection().connect();  //test connection
        
        // Passes this object, which is the MsgSender, so the proxy's traffic goes through
        // sendMessage.
        super.init(this);
    }
    
    public void registerObserver(Hashtable filter, KAoSObserver o)
                            throws Exception {
        // Stored before the request is sent, so updates arriving on the listener thread find it.
        // Only one observer is kept, and a later call replaces it.
        _observer = o;
        
        // make a MethodCallRequestMsg to be sent as an HTTP PUT request
        Vector v = new Vector(1);
        v.add(filter);
        MethodCallRequestMsg req = new MethodCallRequestMsg(
                                "registerObserver", v);
        
        // blocking call; a registration error is rethrown
        MethodCallResultMsg result = sendAndGetResult(req);
        // A failed registration reaches the caller as the exception carried in the result.
        Exception e = result.getException();
        if (e != null) {
            throw e;
        }
    }
    
    /**
     * Unlike registerObserver, this call does not wait for or inspect a result. Any reply only
     * passes through receiveMessage.
     */
    public void registerKAoSExtensionComponentObserver(String te, String clsName,
                            Hashtable constraint, KAoSEntityDescription desc)
                            throws Exception {

        // make a MethodCallRequestMsg to be sent as an HTTP PUT request
        Vector v = new Vector(4);
        // The order must match how LocalServlet unpacks the arguments: te, clsName, constraint,
        // desc.
        v.add(te);
        v.add(clsName);
        v.add(constraint);
        v.add(desc);
        MethodCallRequestMsg req = new MethodCallRequestMsg(
                    "registerKAoSExtensionComponentObserver", v);
        sendMessage(req);
    }
    
    public Set getSubClassesOf(String className)
            throws QueryState.UnknownConceptException, DirectoryFailure {
        // Defaults: anonymous classes are filtered out and the class itself is included.
        return getSubClassesOf(className, true);
    }

    public Set getSubClassesOf(String className, boolean filterAnon)
            throws QueryState.UnknownConceptException, DirectoryFailure {
        return getSubClassesOf(className, filterAnon, true);
    }

    /**
     * Filtering runs before className is added, so the class itself is always present when
     * requested, even if its name is anonymous. The set from super is changed in place and must be
     * mutable.
     */
    public Set getSubClassesOf(String className, boolean filterAnon,
            boolean includeClassItself) throws QueryState.UnknownConceptException,
            DirectoryFailure {

        Set scs = super.getSubClassesOf(className);
        if (filterAnon) {
        	TunnelClient.filterClassList(scs);
        }
        if (includeClassItself) {
        	scs.add(className);
        }
        
        return scs;
    }
    
	public Set getImmediateSubClassesOf(String className)
			throws QueryState.UnknownConceptException, DirectoryFailure {
		// Defaults to filtering anonymous classes. The class itself is not added here.
		return getImmediateSubClassesOf(className, true);
	}

    public Set getImmediateSubClassesOf(String className, boolean filterAnon)
            throws QueryState.UnknownConceptException, DirectoryFailure {
        Set isc = super.getImmediateSubClassesOf(className);
        if (filterAnon) {
        	TunnelClient.filterClassList(isc);
        }
        
        return isc;
    }

    /**
     * Removes, in place, every entry starting with "urn:KAoSanonymous#". The collection must be
     * modifiable and hold only non-null Strings; otherwise this throws a ClassCastException or
     * NullPointerException.
     */
    public static void filterClassList(Collection cls) {
		// remove anonymous classes
		Iterator iter = cls.iterator();
		while (iter.hasNext()) {
			String cl = (String) iter.next();
			if (cl.startsWith("urn:KAoSanonymous#") == true ) {
				// Removing through the iterator avoids ConcurrentModificationException.
				iter.remove();
			}
		}
    }

    /**
     * Runs on a ReceiveListener thread. Among requests, only updateObservers is handled; all other
     * Msg types go to the proxy.
     */
    public void receiveMessage(Msg msg) {
        // handle update from local DS
        
        if (msg instanceof MethodCallRequestMsg) {
            MethodCallRequestMsg mmsg = (MethodCallRequestMsg)msg;

            if (mmsg.getMethodName().equals("updateObservers")) {
                _logger.logMessage("receiveMessage: got update: "+mmsg, 4);
                Vector args = mmsg.getArgs();
                // Exactly four arguments: two Strings, then two objects passed to the observer as
                // they are.
                if (args == null || args.size() != 4) {
                    _logger.logMessage("receiveMessage: updateObservers request "
                            + "has invalid number of args", 2);
                    return;
                }

                try {
                    // _observer is set by registerObserver. A NotificationException is only
                    // logged, so the listener keeps reading.
                    _observer.update((String)args.elementAt(0), (String)args.elementAt(1),
                            args.elementAt(2), args.elementAt(3));
                } catch (NotificationException e) {
                    _logger.logMessage("receiveMessage: error notifying observer", e, 2);
                }
            } else {
                _logger.logMessage("receiveMessage: unknown request type: "+mmsg.getMethodName(), 2);
            }
            
        } else {
            super.receiveMessage(msg);
        }
    }
    
    public void loadOntology(String ontologyName, boolean includeInstances,
            ProgressMonitor m) throws IOException, OntologyService.ReasoningException,
            DirectoryFailure {
            
        // The ProgressMonitor is ignored.
        loadOntology(ontologyName, includeInstances);
    }
    
    /**
     * Opens one connection per message. The request body must be written and closed before the
     * listener asks for the input stream, because reading the response is what completes the
     * exchange.
     */
    public void sendMessage(Msg msg) throws IOException {
        HttpURLConnection con = (HttpURLConnection)_url.openConnection();
        // Caching is off so each PUT reaches the server.
        con.setUseCaches(false);
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("PUT");
        ObjectOutputStream oos =
                new ObjectOutputStream(con.getOutputStream());
        oos.writeObject(msg);
        oos.flush();
        oos.close();
        
        // start a thread listening for responses
        new ReceiveListener(con, false).start();
    }
    
    
    /**
     * Reads serialized objects from one connection until the stream ends or fails. Objects that
     * are not a Msg are skipped.
     */
    private class ReceiveListener extends Thread {
        
        private HttpURLConnection _con;
        private boolean _persist;
        
        public ReceiveListener(HttpURLConnection con, boolean persist) {
            super();
            _con = con;
            // A daemon thread, so a listener blocked on a read does not keep the JVM alive.
            setDaemon(true);
            _persist = persist;
        }
        
        public void run() {
            try {
                ObjectInputStream ois =
                        new ObjectInputStream(_con.getInputStream());

                Object obj;
                while (true) {
                    obj = ois.readObject();
                    if (obj instanceof Msg) {
                        try {
                            // A failure while handling one message is logged and does not stop the
                            // loop.
                            receiveMessage((Msg)obj);
                        } catch (Exception e) {
                            _logger.logMessage("Exception calling " +
                                    "receiveMessage()", e, 2);

                        }
                    }
                }
            } catch (Exception e) {
                // For a non-persistent listener, EOF is the normal end after the server closes.
                // Any other exception, or EOF on a persistent listener, is logged and passed to
                // notifyWaitersOfError.
                if (!_persist && e instanceof EOFException) {
                    return;
                }
                _logger.logMessage("ReceiveListener: got exception", e,
                        2);
                notifyWaitersOfError(e);
            }
        }
    }           
    
    
	//--------------------------------------------------------------------------
	//------------------------------------------------ SpatialDatabase interface
	//--------------------------------------------------------------------------

	/**
	 * Registers a spatial object with the KAoS Directory Service.
	 * 
	 * @param name The name of the object
	 * @param alternativeNames A set of possible alternative names for the object (can be null if none)
	 * @param currentLocation The current location reported for the object (must be non-null)
	 * @param currentOrientation The current orientation reported for the object (can be null if not important)
	 * @param occupiedSpace The occupied space reported for the object (can be null if reported not important)
	 * 
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 * @throws AlreadyRegisteredException The object has already been registered with the KAoS Directory Service under the indicated name
	 */
	public void registerSpatialObject(String name, Set<String> alternativeNames, Location3D currentLocation, Orientation3D currentOrientation, Block3D occupiedSpace) throws DirectoryFailure,AlreadyRegisteredException {
		// Five positional arguments, name first. Null entries are kept, so the positions never
		// shift. The four-argument overload below uses the same remote name and differs only in
		// argument count and types.
		Vector argVector = new Vector();
		argVector.addElement(name);
		argVector.addElement(alternativeNames);
		argVector.addElement(currentLocation);
		argVector.addElement(currentOrientation);
		argVector.addElement(occupiedSpace);
		
		// A DirectoryFailure is rethrown as it is. Any other exception is wrapped with its cause
		// kept.
		try {
			invokeMethod("registerSpatialObject", argVector);
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}


	/**
	 * Registers a spatial object with the KAoS Directory Service using a bounding box
	 * instead of an occupied space.
	 * 
	 * @param name The name of the object
	 * @param alternativeNames A set of possible alternative names for the object (can be null if none)
	 * @param currentOrientation The current orientation reported for the object (can be null if not important)
	 * @param boundingPoints A list of Location3D objects representing the corners of the bounding box
	 * 
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 * @throws AlreadyRegisteredException The object has already been registered with the KAoS Directory Service under the indicated name
	 */
	public void registerSpatialObject(String name, Set<String> alternativeNames, Orientation3D currentOrientation, List<Location3D> boundingPoints) throws AlreadyRegisteredException, DirectoryFailure {
		// Four positional arguments: name, alternativeNames, currentOrientation, boundingPoints.
		Vector argVector = new Vector();
		argVector.addElement(name);
		argVector.addElement(alternativeNames);
		argVector.addElement(currentOrientation);
		argVector.addElement(boundingPoints);
		
		// The declared exceptions are caught before the catch-all, so callers see them unwrapped.
		// Everything else becomes a DirectoryFailure.
		try {
			invokeMethod("registerSpatialObject", argVector);
		}
		catch (AlreadyRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}


	/**
	 * Deregisters a spatial object with the KAoS Directory Service.
	 * 
	 * @param name The name of the object
	 * 
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 */
	public void deregisterSpatialObject(String name) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector();
		argVector.addElement(name);

		try {
			invokeMethod("deregisterSpatialObject", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}


	/**
	 * Updates information about a spatial object already registered
	 * with the KAoS Directory Service using the occupied space representation.
	 * 
	 * @param name The name of the object
	 * @param currentLocation The new current location reported for the object (or null to erase in database)
	 * @param currentOrientation The new current orientation reported for the object (or null to erase in database)
	 * @param occupiedSpace The new occupied space reported for the object (or null to erase in database)
	 * 
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 */
	public void updateSpatialObject(String name, Location3D currentLocation, Orientation3D currentOrientation, Block3D occupiedSpace) throws NotRegisteredException, DirectoryFailure {
		// Null entries are sent as nulls at fixed positions, which the javadoc describes as
		// erasing that field. The three-argument overload below shares the remote name.
		Vector argVector = new Vector();
		argVector.addElement(name);
		argVector.addElement(currentLocation);
		argVector.addElement(currentOrientation);
		argVector.addElement(occupiedSpace);

		try {
			invokeMethod("updateSpatialObject", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}


	
	
	/**
	 * Updates information about a spatial object already registered
	 * with the KAoS Directory Service using the bounding points object representation.
	 * 
	 * @param name The name of the object
	 * @param currentOrientation The new current orientation reported for the object (or null to erase in database)
	 * @param boundingPoints The new bounding points reported for the object (or null to erase in database)
	 * 
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 */
	public void updateSpatialObject(String name, Orientation3D currentOrientation, List<Location3D> boundingPoints) throws NotRegisteredException, DirectoryFailure {
		// Three positional arguments: name, currentOrientation, boundingPoints.
		Vector argVector = new Vector();
		argVector.addElement(name);
		argVector.addElement(currentOrientation);
		argVector.addElement(boundingPoints);

		try {
			invokeMethod("updateSpatialObject", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}



	/**
	 * Sets an alternative name for a spatial object.
	 * 
	 * @param name The name of the object to alter
	 * @param alternativeName The alternative name to assign (can be null to erase)
	 * 
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public void setAlternativeName(String name, String alternativeName) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector();
		argVector.addElement(name);
		// A null alternativeName is sent as a null element, which the javadoc describes as erasing
		// it.
		argVector.addElement(alternativeName);

		try {
			invokeMethod("setAlternativeName", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}


	/**
	 * Gets the set of alternative names for a spatial object.
	 * 
	 * @param name The name of the object whose alternative names are returned
	 * 
	 * @return a vector of the alternative names for the indicated object
	 * 
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Vector getAlternativeNames(String name) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector(1);
		argVector.addElement(name);

		try {
			// The cast sits inside the try, so a reply of the wrong type surfaces as a
			// DirectoryFailure wrapping the ClassCastException.
			return (Vector) invokeMethod("getAlternativeNames", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}





	/**
	 * Gets the spatial object specification for a spatial object.
	 * 
	 * @param name The name of the object whose specification is returned
	 * 
	 * @return the specification for the indicated object
	 * 
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public SpatialObject getSpatialObject(String name) throws NotRegisteredException, DirectoryFailure {

		Vector argVector = new Vector(1);
		argVector.addElement(name);

		try {
			// As with the other getters, a reply that is not a SpatialObject is wrapped as a
			// DirectoryFailure.
			return (SpatialObject) invokeMethod("getSpatialObject", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}


	/**
	 * Gets the specifications for all registered spatial objects.
	 * Caution: this method can be expensive if many spatial objects are catalogued
	 * in the KAoS directory service.
	 * 
	 * @return a vector of the specifications for regsitered spatial objects.
	 * 
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Vector<SpatialObject> getAllSpatialObjects() throws DirectoryFailure {

		try {
			// Null is passed as the argument list rather than an empty vector. The generic cast is
			// unchecked, so a wrong element type only fails when an element is read.
			return (Vector<SpatialObject>) invokeMethod("getAllSpatialObjects", null);
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}



	/**
	 * Gets the set of ontological types for a spatial object.
	 * 
	 * @param name The name of the object whose ontological types are returned
	 * 
	 * @return a set of ontological types for the indicated object.
	 * 
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Set getObjectOntologicalTypes(String name) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector(1);
		argVector.addElement(name);

		try {
			return (Set) invokeMethod("getObjectOntologicalTypes", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}

	}


	/**
	 * Gets the reported location of a spatial object.
	 * 
	 * @param name The name of the object whose location is returned
	 * 
	 * @return the reported location of the indicated spatial object
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Location3D getObjectLocation(String name) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector(1);
		argVector.addElement(name);

		try {
			return (Location3D) invokeMethod("getObjectLocation", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}
	}


	/**
	 * Gets the reported orientation of a spatial object.
	 * 
	 * @param name The name of the object whose orientation is returned
	 * 
	 * @return the reported orientation of the indicated spatial object
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Orientation3D getObjectOrientation(String name) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector(1);
		argVector.addElement(name);

		try {
			return (Orientation3D) invokeMethod("getObjectOrientation", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}
	}


	/**
	 * Gets the reported occupied space (as a block) of a spatial object.
	 * If the object has a bounding box specification, this method returns the
	 * equivalent block specification.
	 * 
	 * @param name The name of the object whose occupied space is returned
	 * 
	 * @return the reported occupied space (as a block) of the indicated spatial object
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Block3D getOccupiedSpace(String name) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector(1);
		argVector.addElement(name);

		try {
			return (Block3D) invokeMethod("getOccupiedSpace", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}
	}



	/**
	 * Gets the reported base rectangle (as a vector of corner locations) of a spatial object.
	 * If the object has an occupied space specification, this method computes the
	 * bounding points for the corresponding base rectangle.
	 * 
	 * @param name The name of the object whose base rectangle is returned
	 * 
	 * @return a vector of the reported base rectangle corner locations of the indicated spatial object
	 * 
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Vector<Location3D> getBoundingPoints(String name) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector(1);
		argVector.addElement(name);

		try {
			// A raw Vector cast: only the container type is checked here, not whether each element
			// is a Location3D.
			return (Vector) invokeMethod("getBoundingPoints", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}
	}


	/**
	 * Retrieves a vector of the canonical names of registered objects that include the alternative
	 * name in their alternative name sets.
	 * 
	 * @param alternativeName The alternative name to search for
	 * 
	 * @return a vector of the canonical names of objects that have the indicated alternative name among their
	 * set of alternative names
	 * 
	 * @throws NotRegisteredException The object has not been registered with the KAoS Directory Service under the indicated name
	 * @throws DirectoryFailure There is a failure communicating with the KAoS Directory Service
	 */
	public Vector findUsingAlternativeName(String alternativeName) throws NotRegisteredException, DirectoryFailure {
		Vector argVector = new Vector(1);
		argVector.addElement(alternativeName);

		try {
			// An empty result is returned as whatever the server sends. No conversion is done
			// here.
			return (Vector) invokeMethod("findUsingAlternativeName", argVector);
		}
		catch (NotRegisteredException ex) {
			throw ex;
		}
		catch (DirectoryFailure ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DirectoryFailure("Error communicating with directory service",ex);
		}
	}


}
