package kaos.spatial;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.util.MethodCallProxyHelper;
import kaos.core.service.util.MsgSender;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

/**
 * This class is an interface to the global Spatial DB to be started on each node.
 */
public class LocalSpatialDB
    extends SpatialDB
    implements MsgSender {

    private static final LocalSpatialDB __LSR_INSTANCE = new LocalSpatialDB();

    /**
     * Initialized?
     */
    private static boolean __LSR_INITIALIZED = false;

    
    /**
     * Default logger
     */
    private Logger _loggerLSR = Logger.getLogger(LocalSpatialDB.class);

    /**
     * Locator of the global registry
     */
    private Locator _globalSRLocator;


    /**
     * Public static method used to get this instance
     * 
     * @param transport the transport to bind to on first use
     * 
     * @return the shared instance
     * @throws Exception
     */
    public static LocalSpatialDB getLSRInstance(String transport)
        throws Exception {
	// The check and the set are not synchronized, so two first callers at the same time can both
	// run initializeLSR. The transport is used only on the first successful call and ignored
	// afterwards.
	if (__LSR_INITIALIZED)
	    return __LSR_INSTANCE;
	else {
	    // If initialization throws, the flag stays false and the next call tries again on the same
	    // instance.
	    __LSR_INSTANCE.initializeLSR(transport);
	    __LSR_INITIALIZED = true;
	    return __LSR_INSTANCE;
	}
    }

    private LocalSpatialDB() {
    	super();
    }
    
    
    public List<SpatialObject> getAllSpatialObjects() {
    	// This always asks the remote database first and only falls back to the local copy when
    	// the remote call fails or reports the object as unregistered.
    	MethodCallRequestMsg msg = new MethodCallRequestMsg("getAllSpatialObjects",
    			  new Vector(0));
    	try {
    	      return (List<SpatialObject>) callDS(msg);
    	}
    	catch (NotRegisteredException e) {
    		return super.getAllSpatialObjects();
    	}
    }
    
      public SpatialObject getSpatialObject(String id)
          throws NotRegisteredException {
    	  // The lookups below try the local copy first and go remote only on
    	  // NotRegisteredException, so a stale local entry hides a newer remote one.
    	  try {
    		  return super.getSpatialObject(id);
    	  }
    	  catch (NotRegisteredException e) {
    		  
        	  Vector args = new Vector(1);
        	  args.addElement(id);
        	  MethodCallRequestMsg msg = new MethodCallRequestMsg("getSpatialObject",args);
        	  // callDS returns null when the remote side fails with anything other than
        	  // NotRegisteredException, so callers can get null here instead of an exception.
        	  return (SpatialObject) callDS(msg);
    	  }
          
        }

    /*
     * getObjectOntologicalTypes
     * 
     * @return the ontological types of the queried object.
     * @throws javax.agent.NotRegisteredException.
     * @see kaos.spatial.SpatialDB#getObjectOntologicalTypes
     */
    public Set<String> getObjectOntologicalTypes(String myId)
        throws NotRegisteredException {
	
	try {
  	      return super.getObjectOntologicalTypes(myId);
	}
	catch (NotRegisteredException e) {
	    Vector args = new Vector(1);
	    args.addElement(myId);
	    MethodCallRequestMsg msg =
	        new MethodCallRequestMsg("getObjectOntologicalTypes", args);
	    return (Set<String>) callDS(msg);
	}
    }

    /*
     * getObjectLocation
     * 
     * @return the location of the queried object.
     * @throws javax.agent.NotRegisteredException.
     * @see kaos.spatial.SpatialDB#getObjectLocation
     */
    public Location3D getObjectLocation(String myId)
        throws NotRegisteredException {
	try {
	      return super.getObjectLocation(myId);
	}
	catch (NotRegisteredException e) {
            Vector args = new Vector(1);
            args.addElement(myId);
            MethodCallRequestMsg msg =
                new MethodCallRequestMsg("getObjectLocation", args);
            return (Location3D) callDS(msg);
	}
    }

    /*
     * getObjectOrientation
     * 
     * @return the orientation of the queried object.
     * @throws javax.agent.NotRegisteredException.
     * @see kaos.spatial.SpatialDB#getObjectOrientation
     */
    public Orientation3D getObjectOrientation(String myId)
        throws NotRegisteredException {
	try {
	      return super.getObjectOrientation(myId);
	}
	catch (NotRegisteredException e) {
            Vector args = new Vector(1);
            args.addElement(myId);
            MethodCallRequestMsg msg =
                new MethodCallRequestMsg("getObjectOrientation", args);
            return (Orientation3D) callDS(msg);
	  }
    }

    /*
     * getOccupiedSpace
     * 
     * @return the Occupied Space of the queried object.
     * @throws javax.agent.NotRegisteredException.
     * @see kaos.spatial.SpatialDB#getOccupiedSpace
     */
    public Block3D getOccupiedSpace(String myId)
        throws NotRegisteredException {
	try {
	      return super.getOccupiedSpace(myId);
	}
	catch (NotRegisteredException e) {
	      Vector args = new Vector(1);
        args.addElement(myId);
        MethodCallRequestMsg msg =
            new MethodCallRequestMsg("getOccupiedSpace", args);
        return (Block3D) callDS(msg);
	}
    }
    
    
    public List<Location3D> getBoundingPoints(String id)
        throws NotRegisteredException {
	try {
	      return super.getBoundingPoints(id);
	}
	catch (NotRegisteredException e) {
	      Vector args = new Vector(1);
	      args.addElement(id);
	      MethodCallRequestMsg msg =
	          new MethodCallRequestMsg("getBoundingPoints", args);
	      return (List<Location3D>) callDS(msg);
	}
    }
    

    /*
     * findUsingAlternativeName
     * 
     * @return The ids of the objects found
     * @param String alternativeName
     * @throw javax.agent.NotRegisteredException
     */
    public List<String> findUsingAlternativeName(String alternativeName)
        throws NotRegisteredException {
	
	boolean fetchRemote = false;
	List<String> retList = super.findUsingAlternativeName(alternativeName);
	
	// The remote database is queried only when the local result is null or empty; a non-empty
	// local list is returned without remote entries.
	if(retList == null)
		fetchRemote = true;
	else if(retList.size() == 0)
		fetchRemote = true;
	
	if(fetchRemote){
		
		Vector args = new Vector(1);
		args.addElement(alternativeName);
		MethodCallRequestMsg msg =
		    new MethodCallRequestMsg("findUsingAlternativeName", args);
		List<String> returnedList = (List<String>) callDS(msg);
		
		// When the local list is empty but not null, the remote names are appended to it, so that
		// list object is changed in place. A null remote result reaching addAll throws
		// NullPointerException.
		if(retList == null)
			retList = returnedList;
		else
			retList.addAll(returnedList);
	}
	return retList;
    }

    /*
     * getAlternativeNames
     * 
     * @return the alternative names for the queried object.
     * @throws javax.agent.NotRegisteredException.
     * @see kaos.spatial.SpatialDB#getAlternativeNames
     */
    public List<String> getAlternativeNames(String objectName)
        throws NotRegisteredException {
	boolean fetchRemote = false;
	List<String> retList = super.getAlternativeNames(objectName);
	
	if(retList == null)
		fetchRemote = true;
	else if(retList.size() == 0)
		fetchRemote = true;
	
	if(fetchRemote){
		Vector args = new Vector(1);
	        args.addElement(objectName);
	        MethodCallRequestMsg msg =
	            new MethodCallRequestMsg("getAlternativeNames", args);
	        
	        List<String> returnedList = (List<String>) callDS(msg);
	    
	       if(retList == null)
	        	retList = returnedList;
	        else
	        	retList.addAll(returnedList);
	}
        return retList;
    }
    
    
    /*
	 * registerSpatialObject
	 * 
	 * Register/put a spatial object into the registry.
	 * 
	 * @param id The UUID of the SpatialObject being registered.
	 * @param ontologicalTypes The ontology types of the SpatialObject
	 * @param location The location of the spatial object.
	 * @param orientation The orientation of the spatial object.
	 * @param occupiedSpace The occupied space of the spatial object.
	 * @throws javax.agent.AlreadyRegisteredException if the SR already
	 * has a spatial object as specified by the input
	 */
    public void registerSpatialObject(String id, Set<String> ontologicalTypes, 
	        		Location3D location, Orientation3D orientation, 
	        		Block3D occupiedSpace)
	throws AlreadyRegisteredException {
	
	// Registration is local first. If it throws AlreadyRegisteredException, nothing is sent to the
	// remote database.
	super.registerSpatialObject(id, ontologicalTypes, location, orientation, occupiedSpace);
	Vector args = new Vector(5);
	args.addElement(id);
	
	// Null arguments are replaced with empty objects so the remote call always gets five arguments
	// in a fixed order.
	if(ontologicalTypes == null)
		args.addElement(new HashSet());
	else
		args.addElement(ontologicalTypes);
	
	if(location == null)
		args.addElement(new Location3D());
	else
		args.addElement(location);
	
	if(orientation == null)
		args.addElement(new Orientation3D());
	else
		args.addElement(orientation);
	
	if(occupiedSpace == null)
		args.addElement(new Block3D());
	else
		args.addElement(occupiedSpace);
	
	MethodCallRequestMsg msg =
	    new MethodCallRequestMsg("registerSpatialObject", args);
	
	MethodCallResultMsg result = null;
	try {
			// Transport failures and a null result return silently, leaving the object registered
			// locally only.
			result = _methodCallProxy.sendAndGetResult(msg);
	} catch (ServiceFailure sf) {
	    	sf.printStackTrace();
	    	return;
	}
	
	if (result == null) {
		return;
	}
	
	Exception ex = result.getException();
	
	if (ex != null) {
		    // Only AlreadyRegisteredException reaches the caller; other remote exceptions are
		    // printed and dropped.
		    if (ex instanceof AlreadyRegisteredException) {
		    	throw((AlreadyRegisteredException)ex);
		    } else {
		    		ex.printStackTrace();
		    }
	}
    }
    
    /*
     * registerSpatialObject
     *
     * Register/put a spatial object into the registry.
     *
     * @param id The UUID of the SpatialObject being registered.
     * @param ontologicalTypes The ontology types of the SpatialObject
     * @param orientation The orientation of the spatial object.
     * @param boundingPoints The left back bottom and the right front top corner opints of the spatial object.
     * @throws javax.agent.AlreadyRegisteredException if the SR already
     * has a spatial object as specified by the input
     */
    public void registerSpatialObject(String id, Set<String> ontologicalTypes, 
            Orientation3D orientation, List<Location3D> boundingPoints)
    throws AlreadyRegisteredException {
    
    	// Same order as the five-argument form: local first, then remote with four arguments,
    	// nulls replaced by empty values.
    	super.registerSpatialObject(id, ontologicalTypes, orientation, boundingPoints);
    
    	Vector args = new Vector(4);
    	args.addElement(id);
    
    	if(ontologicalTypes == null)
    		args.addElement(new HashSet());
    	else
    		args.addElement(ontologicalTypes);
    
    	if(orientation == null)
    		args.addElement(new Orientation3D());
    	else
    		args.addElement(orientation);
    
    	if(boundingPoints == null)
    		args.addElement(new Vector());
    	else
    		args.addElement(boundingPoints);
    
    	MethodCallRequestMsg msg =
    			new MethodCallRequestMsg("registerSpatialObject", args);
    
    	MethodCallResultMsg result = null;
    	try {
    		result = _methodCallProxy.sendAndGetResult(msg);
    	} catch (ServiceFailure sf) {
    		sf.printStackTrace();
    		return;
    	}
    
    	if (result == null) {
    		return;
    	}
    
    	Exception ex = result.getException();
    
    	if (ex != null) {
    		if (ex instanceof AlreadyRegisteredException) {
    			throw((AlreadyRegisteredException)ex);
    		} else {
    			ex.printStackTrace();
    		}
    	}
    }
    
    /*
	 * deregisterSpatialObject
	 * 
	 * @throws javax.agent.NotRegisteredException.
	 * @see kaos.spatial.SpatialDB#deregisterSpatialObject
	 */
    public void deregisterSpatialObject(String myId)
	throws NotRegisteredException {
	// Removal is local first; if the object is not registered locally, the exception is thrown
	// before the remote database is asked.
	super.deregisterSpatialObject(myId);
	Vector args = new Vector(1);
	args.addElement(myId);
	MethodCallRequestMsg msg =
	    new MethodCallRequestMsg("deregisterSpatialObject", args);
	
	MethodCallResultMsg result = null;
	try {
			result = _methodCallProxy.sendAndGetResult(msg);
	} catch (ServiceFailure sf) {
	    	sf.printStackTrace();
	    	return;
	}

	if (result == null) {
		return;
	}

	Exception ex = result.getException();

	if (ex != null) {
		    if (ex instanceof NotRegisteredException) {
		    	throw((NotRegisteredException)ex);
		    } else {
		    		ex.printStackTrace();
		    }
	}

    }

    /*
     * updateSpatialObject
     * 
     * Update the object referred to by the specified parameters with the other parameters.
     * Note that, as in the case of LocationRegistry, it may be managed by a
     * "push" model where the updateSpatialObject is initiated by
     * an object, or by a "pull" model, in which the updateSpatialObject is
     * initiated by the provider. Most likely both models will be
     * supported by this API.
     * 
     * @param id The UUID of the SpatialObject being registered.
     * @param location The location of the spatial object.
     * @param orientation The orientation of the spatial object.
     * @param occupiedSpace The occupied space of the spatial object.
     * @throws javax.agent.NotRegisteredException if the SR does not
     * have a spatial object as specified by the input
     */

    public void updateSpatialObject(String id, Location3D location,
                                    Orientation3D orientation,
                                    Block3D occupiedSpace)
        throws NotRegisteredException {
    	
    	// A local miss is ignored so an object registered only remotely can still be updated
    	// through this node.
    	try {
    		  super.updateSpatialObject(id, location, orientation, occupiedSpace);
    	}
    	catch (NotRegisteredException nrex) {
    		// not yet registered in local DB
    	}
    	
    	Vector args = new Vector(4);
    	args.addElement(id);
    	
    	if (location == null)
    		args.addElement(new Location3D());
    	else
    		args.addElement(location);
    	
    	// A null orientation is also printed before its placeholder is added, so the remote call
    	// always gets four arguments.
    	if (orientation == null) {
    		System.out.println(getClass().getName() + ".updateSpatialObject object orientation is " + orientation + "\n");
    		args.addElement(new Orientation3D());
    	}
    	else
    		args.addElement(orientation);
    	
    	if (occupiedSpace == null)
    		args.addElement(new Block3D());
    	else
    		args.addElement(occupiedSpace);
    	
    	MethodCallRequestMsg msg =
    			new MethodCallRequestMsg("updateSpatialObject", args);

    	MethodCallResultMsg result = null;
    	try {
    			result = _methodCallProxy.sendAndGetResult(msg);
    	} catch (ServiceFailure sf) {
    	    	sf.printStackTrace();
    	    	return;
    	}

    	if (result == null) {
    		return;
    	}

    	Exception ex = result.getException();

    	if (ex != null) {
    		    if (ex instanceof NotRegisteredException) {
    		    	throw((NotRegisteredException)ex);
    		    } else {
    		    		ex.printStackTrace();
    		    }
    	}
    }
    
    /**
     * updateSpatialObject
     * <p>
     * Update the object referred to by the specified parameters with the other parameters. Note that, as in the case of LocationRegistry, it may be managed by a "push" model where the updateSpatialObject is initiated by an object, or by a "pull" model, in
     * which the updateSpatialObject is initiated by the provider. Most likely both models will be supported by this API.
     * 
     * @param id
     *            The UUID of the Spatial Object being registered.
     * @param orientation
     *            The orientation of the spatial object.
     * @param boundingPoints
     *            The left back bottom and the right front top corner points of the spatial object.
     * @throws javax.agent.NotRegisteredException
     *             if the SR does not have a spatial object as specified by the input
     */

    public void updateSpatialObject(String id, Orientation3D orientation,
    								List<Location3D> boundingPoints)
        throws NotRegisteredException {
    
    	// As in the four-argument update, a local miss is ignored and the remote update still goes
    	// ahead.
    	try {
    		super.updateSpatialObject(id, orientation, boundingPoints);
    	}
    	catch (NotRegisteredException nrex) {
    		// not yet registered in local DB
    	}
    
    	Vector args = new Vector(3);
    	args.addElement(id);
    
    	if (orientation == null) {
    		args.addElement(new Orientation3D());
    	} else {
    		args.addElement(orientation);
    	}
    
    	if (boundingPoints == null) {
    		args.addElement(new Vector());
    	} else {
    		args.addElement(boundingPoints);
    	}
    
    	MethodCallRequestMsg msg = new MethodCallRequestMsg("updateSpatialObject", args);
    
    	MethodCallResultMsg result = null;
    	try {
    		result = _methodCallProxy.sendAndGetResult(msg);
    	} catch (ServiceFailure sf) {
    		sf.printStackTrace();
    		return;
    	}
    
    	if (result == null) {
    		return;
    	}
    
    	Exception ex = result.getException();
    
    	if (ex != null) {
    		if (ex instanceof NotRegisteredException) {
    			throw ((NotRegisteredException) ex);
    		} else {
    			ex.printStackTrace();
    		}
    	}
    }


    /*
     * setAlternativeName
     *  
     * @see kaos.spatial.SpatialDB#setAlternativeName
     */
    public void setAlternativeName(String objectName, String alternativeName)
        throws NotRegisteredException {
    	
    	// The local alias is set when possible; a missing local object does not stop the remote
    	// call.
    	try {
	      super.setAlternativeName(objectName, alternativeName);
    	}
    	catch (NotRegisteredException nrex) {
    		// not yet registered in local DB
    	}
    	
	Vector args = new Vector(2);
	args.addElement(objectName);
	args.addElement(alternativeName);
	MethodCallRequestMsg msg =
	    new MethodCallRequestMsg("setAlternativeName", args);
	
	MethodCallResultMsg result = null;
	try {
			result = _methodCallProxy.sendAndGetResult(msg);
	} catch (ServiceFailure sf) {
	    	sf.printStackTrace();
	    	return;
	}

	if (result == null) {
		return;
	}

	Exception ex = result.getException();

	if (ex != null) {
		    if (ex instanceof NotRegisteredException) {
		    	throw((NotRegisteredException)ex);
		    } else {
		    		ex.printStackTrace();
		    }
	}
    }

    
    
    private void initializeLSR(String transport)
        throws Exception {
    	// Transport, agent description and binding must exist before the global database lookup,
    	// since that query and the proxy both depend on them.
    	initVars();

	CSIFactory.setCurrentTransport(transport);

	myAgentDescription =
	    CSIFactory.getRegistration().createKAoSAgentDescription(null,
	        "LocalSpatialDB-" + ExecEnvUtility.getVMID(), null, transport,
	        null);
	this.bindToTransport(myAgentDescription);

	/*
	 * get the Spatial DB
	 */
	KAoSAgentDescription desc =
	    CSIFactory.getQueryRegistration().getActor("SpatialDB");

	// Without the global database entry this instance cannot work, so initialization fails and the
	// singleton stays uninitialized.
	if (desc == null) {
	    throw new Exception("Unable to lookup global Spatial Databse!");
	}

	/*
	 * get the locator
	 */
	_globalSRLocator = desc.getLocators()[0];
	
	// set the service delegator to talk to the remote SpatialDB
	_methodCallProxy = new MethodCallProxyHelper();
	// The proxy sends through this object's sendMessage, so the locator must be set before this
	// line.
	_methodCallProxy.init(this);
    }
    
    
 // default way in which remote SpatialDB operations are carried out
    protected Object callDS(MethodCallRequestMsg msg)
	throws NotRegisteredException {
	  	// Every failure path becomes NotRegisteredException, so read callers fall back to local
	  	// data or rethrow; other remote exceptions are printed and give a null result.
	  	MethodCallResultMsg result = null;
		try {
			result = _methodCallProxy.sendAndGetResult(msg);
		} catch (ServiceFailure sf) {
		    	sf.printStackTrace();
		    	throw(new NotRegisteredException());
		}
		
		if (result == null) {
			throw(new NotRegisteredException());
		}
		Exception ex = result.getException();

		if (ex != null) {
		    if (ex instanceof NotRegisteredException) {
		    	throw((NotRegisteredException)ex);
		    } else {
		    		ex.printStackTrace();
		    }
		    return null;
		}
		return result.getResult();    	
    }
    
    /* (non-Javadoc)
     * @see kaos.core.service.util.MsgSender#sendMessage(kaos.core.util.Msg)
     */
    public void sendMessage(Msg msg) throws ServiceFailure {
	// Every message goes to the global database locator found at initialization, under the actor
	// name "SpatialDB".
	TransportMessage m =
	    MsgUtils.wrapObject(myLocator, _globalSRLocator, myNickName,
	        "SpatialDB", "request", msg);

	try {
	    myMts.sendMessage(m);
	} catch (TransportFailure tf) {
	    // Both transport errors are logged at level 2 when enabled and then reported to the proxy
	    // as ServiceFailure without a cause.
	    if (_loggerLSR.isEnabledFor(2))
		_loggerLSR.logMessage("", tf, 2);
	    throw new ServiceFailure();
	} catch (NotLocatableException nle) {
	    if (_loggerLSR.isEnabledFor(2))
		_loggerLSR.logMessage("", nle, 2);
	    throw new ServiceFailure();
	}
    }
    
}
