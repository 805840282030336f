package kaos.core.csi.observe;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

/**
 * Process-wide manager that keeps the local observers by ID and is itself the transport listener
 * for their updates. Each remote observable is given a MyRemoteKAoSObserver carrying this
 * manager's locator, its nickname and the observer's ID. Updates come back as "updateObserver"
 * method call requests. satisfyRequest dispatches them to updateObserver, which finds the local
 * observer by that ID.
 */
public class ObserverManagerImpl implements ObserverManager, MessageListener {

    /** the singleton instance of this class */
    protected static final ObserverManager __INSTANCE  = new ObserverManagerImpl();
    
    //  flag denoting if the instance of the ObserverManager has already been initialized.
    protected static boolean __INITIALIZED = false;
    
    
    //   nickname base
    protected final static String _NICKNAME_ROOT = "CSI-ObserverManager-";
    
    //  commands for registering and deregistering observers
    protected final static String _REGISTER_OBSERVER = "register-observer";
    protected final static String _DEREGISTER_OBSERVER = "deregister-observer";

    //  local handle to the transport
    protected TransportSupport _transport;

    //  name of the transport to be used
    protected String _transportName;

    // nickname for this agent
    protected String _nickname;

    // locator to be used when sending messages
    protected Locator _myLocator;

    //  Table containing all local observers
    protected Hashtable _observers = new Hashtable();
    
    //  store the descriptions of the observables
    protected Hashtable _observablesDescriptions = new Hashtable();

    // instance to the DS client to be used
    protected QueryRegistration _query;

    //  the kaos logger
    private Logger _logger = Logger.getLogger(this);

    /**
     * Returns instance
     */
    public static ObserverManager getInstance(String transportName) throws Exception {
        // Once initialized, the existing instance is returned and transportName is ignored, even
        // if it names a different transport.
        if (__INITIALIZED)
            return __INSTANCE;

        // A null nickname makes the two-argument form build the default nickname from the VM ID.
        return getInstance(transportName, null);
    }

    /**
     * Returns instance
     */
    public static ObserverManager getInstance(String transportName, String nickName) throws Exception {
        // The first successful call fixes the transport and nickname for the life of the process;
        // arguments of later calls have no effect.
        if (__INITIALIZED)
            return __INSTANCE;

        TransportSupport transport = CSIFactory.getTransportSupport();
        // Checked before initialize, so a null or unsupported transport throws without setting any
        // field of the singleton.
        if (transportName == null || !transport.isTransportSupported(transportName))
            throw new Exception("ObserverManager: transport name is invalid: " + transportName
                    + "! Please specify valid transport! Valid transport names: "
                    + transport.getSupportedTransportsNames());

        // Default nickname is "CSI-ObserverManager-" followed by the VM ID, so managers in
        // different VMs bind under different names.
        if (nickName == null)
            nickName = _NICKNAME_ROOT + ExecEnvUtility.getVMID();

        ((ObserverManagerImpl) __INSTANCE).initialize(transportName, nickName);
        // Set only after initialize returns; if initialize throws, the flag stays false and the
        // next getInstance call tries again.
        __INITIALIZED = true;
        return __INSTANCE;
    }

    /*
     * Constructor does nothing!
     */
    protected ObserverManagerImpl() {
    };

    /**
     * Register an Observer to be notified for a particular update type and condition from the provided sender.
     * 
     * @param observer
     *            The observer instance to register.
     * @param updateType
     *            The type of update for which to register the observer.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableName
     *            The id of the observable from which the observer wants to receive updates.
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     * 
     */
    public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition,
            String observableName) throws NotLocatableException, TransportFailure {

        printDebugString("registerObserver: received updateType " + updateType + "\n   updateCondition: "
                + updateCondition + "\n   register with: " + observableName, 4);

        // Checked before the directory lookup, so a null observer fails with the unchecked
        // IllegalArgumentException and no lookup is made.
        validateObserver(observer);

        // retrieved observalbes description
        KAoSAgentDescription observableDesc = getAgentDescription(observableName);

        // Null when the query registration could not be created, the lookup threw, or the
        // directory has no such entity. None of these is cached, so a later call asks again.
        if (observableDesc == null)
            throw new NotLocatableException("Unable to locate observable: " + observableName);
        
        // The description overload requires at least one locator and uses only the first.
        registerObserver(observer, updateType, updateCondition, observableDesc);
    }

    /**
     * Register an Observer of an extension component.
     * This method registers a remote observer with an extension component 
     * of another agent.  
     * 
     * @param extensionName
     *            The name of the extension manager as registered with the receiver.
     * @param extensionType
     *            The type of the extension as registered with the receiver.
     * @param observer
     *            The observer instance to register.
     * @param updateType
     *            The type of update for which to register the observer.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableDesc
     *            The description of the entity
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     * 
     */
    public void registerKAoSExtensionComponentObserver(String extensionName, String extensionType, KAoSObserver observer, 
            String updateType, Serializable updateCondition, KAoSEntityDescription observableDesc) 
        throws NotLocatableException, TransportFailure {
        
        //  create the message to be sent to the agent
        Vector registerMsgArgs = new Vector(3);

        // Layout sent to invokeKAoSExtensionComponentMethod is [extensionName, extensionType,
        // "registerObserver", [updateType, updateCondition, remote observer]]. The inner vector is
        // added by reference, so elements added to it below still go out in the message.
        Vector methodNameArgs = new Vector(4);
        methodNameArgs.addElement(extensionName);
        methodNameArgs.addElement(extensionType);
        methodNameArgs.addElement("registerObserver");
        methodNameArgs.addElement(registerMsgArgs);
        // Unlike the other registration path, a null updateCondition is sent here as null, not
        // replaced by an empty Hashtable.
        registerMsgArgs.add(updateType);
        registerMsgArgs.add(updateCondition);
                        
        validateObserver(observer);
        
        //  inform the manager about the observer
        _observers.put(observer.getID(), observer);
        // The observer is stored before sending because updateObserver drops updates for IDs not
        // in the table. If sending throws, the entry is left in place.
        try {

            // The wrapper holds this manager's locator and nickname plus the observer's ID, so the
            // observable's updates are sent back here as "updateObserver" requests tagged with
            // that ID.
            MyRemoteKAoSObserver remObs = new MyRemoteKAoSObserver(_myLocator, _nickname, observer.getID());

            // Appended last, giving the inner arguments the order updateType, updateCondition,
            // observer.
            registerMsgArgs.addElement(remObs);

            // send the remote observer wrapper
            sendMsg(observableDesc, "invokeKAoSExtensionComponentMethod", methodNameArgs, remObs);
                        
        } catch (NotLocatableException ex) {

            throw ex;
        }
        catch (TransportFailure ex) {
            throw ex;
        }
        
    }
    
    /**
     * Register an Observer to be notified for a particular update type and condition from the provided sender.
     * 
     * @param observer
     *            The observer instance to register.
     * @param updateType
     *            The type of update for which to register the observer.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableDesc
     *            The description of the entity
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     * 
     */
    public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition, 
            KAoSEntityDescription observableDesc) throws NotLocatableException, TransportFailure {
        // Throws NotLocatableException for a null description, an empty locator array or a null
        // name, which guards the getLocators()[0] below.
        validateReceiverDescription(observableDesc);

        // Only the first locator is used; further locators in the description are never tried.
        registerObserver(observer, updateType, updateCondition, observableDesc.getEntityNameAsString(), observableDesc
                .getLocators()[0]);
    }

    /**
     * Register an Observer to be notified for a particular update type and condition from the provided sender.
     * 
     * @param observer
     *            The observer instance to register.
     * @param updateType
     *            The type of update for which to register the observer.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableName
     *            The id of the observable from which the observer wants to receive updates.
     * @param observableLoc
     *            The locator of the observable.
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     * 
     */
    public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition,
            String observableName, Locator observableLoc) throws NotLocatableException, TransportFailure {

        printDebugString("registerObserver: received updateType " + updateType + "\n   updateCondition: "
                + updateCondition + "\n   register with: " + observableName, 4);

        //  create the message to be sent to the observable's owner
        Vector registerMsgArgs = new Vector(3);
        // Argument order sent to the observable's owner: updateType, updateCondition, remote
        // observer.
        registerMsgArgs.addElement(updateType);
        // A null condition travels as an empty Hashtable; updateObserver turns an empty Hashtable
        // back into null before the observer sees it.
        if (updateCondition == null)
            updateCondition = new Hashtable();
        registerMsgArgs.addElement(updateCondition);

        validateObserver(observer);

        //  inform the manager about the observer
        _observers.put(observer.getID(), observer);
        // Stored before the request goes out, so an update that arrives early still finds its
        // observer. A failed send leaves the entry in place.
        try {

            MyRemoteKAoSObserver remObs = new MyRemoteKAoSObserver(_myLocator, _nickname, observer.getID());

            registerMsgArgs.addElement(remObs);

            // send the remote observer wrapper
            sendMsg(observableName, observableLoc, "registerObserver", registerMsgArgs, remObs);

        } catch (NotLocatableException ex) {

            throw ex;
        } catch (TransportFailure ex) {
            throw ex;
        }
    }

    /**
     * Register an Observer to be notified for a particular update type and condition from the provided sender.
     * Not implemented yet.
     * 
     * @param observer
     *            The observer instance to register.
     * @param updateType
     *            The type of update for which to register the observer.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableName
     *            The id of the observable from which the observer wants to receive updates.
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     * 
     */
    public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition,
            String observableName, String observableLoc) throws NotLocatableException, TransportFailure {

        System.out.println("registerObserver: NOT IMPLEMENTED YET!");
        return;
    }

    /**
     * Unregisters an Observer to be notified when an object changes state.
     * 
     * @param observer
     *            The observer instance to unregiter.
     * @param updateType
     *            The type of update for which to unregister.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableName
     *            The id of the observable from which the observer deliregisters.
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     */
    public void deregisterObserver(KAoSObserver observer, String updateType, Serializable updateCondition,
            String observableName) throws NotLocatableException, TransportFailure {

        printDebugString("deregisterObserver: received request to deregister observer for update type: " + updateType
                + "\n From observable: " + observableName, 4);

        validateObserver(observer);

        // retrieved observalbes description
        KAoSAgentDescription observableDesc = getAgentDescription(observableName);

        // Same cached directory lookup as registration; a missing or failed lookup throws
        // NotLocatableException.
        if (observableDesc == null)
            throw new NotLocatableException("Unable to locate observable: " + observableName);

        deregisterObserver(observer, updateType, updateCondition, observableDesc);
    }

    /**
     * Unregisters an Observer to be notified when an object changes state.
     * 
     * @param observer
     *            The observer instance to unregiter.
     * @param updateType
     *            The type of update for which to unregister.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableDesc
     *            The description of the observable from which the observer deliregisters.
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     */
    public void deregisterObserver(KAoSObserver observer, String updateType, Serializable updateCondition,
            KAoSEntityDescription observableDesc) throws NotLocatableException, TransportFailure {

        printDebugString("deregisterObserver: received request to deregister observer for update type: " + updateType
                + "\n From observable: " + observableDesc, 4);

        // Uses only the description's name and first locator, as registration does.
        deregisterObserver(observer, updateType, updateCondition, observableDesc.getEntityNameAsString(), observableDesc
                .getLocators()[0]);
    }

    /**
     * Unregisters an Observer to be notified when an object changes state.
     * 
     * @param observer
     *            The observer instance to unregiter.
     * @param updateType
     *            The type of update for which to unregister.
     * @param updateCondition
     *            The condition under which the observer will be notified.
     * @param observableName
     *            The id of the observable from which the observer deliregisters.
     * @param observableLoc
     *            The locator of the observable.
     * @exception TransportFailure
     *                Thrown if the Observer cannot be notified.
     * @exception NotLocatableException
     *                Thrown if owner of the observer or the observable object cannot be located.
     */
    public void deregisterObserver(KAoSObserver observer, String updateType, Serializable updateCondition,
            String observableName, Locator observableLoc) throws NotLocatableException, TransportFailure {

        validateObserver(observer);

        //  message args will be a vector containing
        //  updateType string
        //  updateCondition conditions under which this update will be sent
        //  observer the remote observer
        Vector deregisterMsgArgs = new Vector(2);
        // Same argument order and null-condition rule as registration, so the owner receives the
        // type, condition and remote observer in the form they were registered with.
        deregisterMsgArgs.addElement(updateType);
        if (updateCondition == null)
            updateCondition = new Hashtable();
        deregisterMsgArgs.addElement(updateCondition);

        // Built from the same locator, nickname and observer ID as the wrapper sent at
        // registration.
        MyRemoteKAoSObserver remObs = new MyRemoteKAoSObserver(_myLocator, _nickname, observer.getID());

        deregisterMsgArgs.addElement(remObs);

        // The local entry is removed only after this send returns. If it throws, the observer
        // stays in the table and can still receive updates.
        sendMsg(observableName, observableLoc, "deregisterObserver", deregisterMsgArgs, remObs);

        //  remove the observer from the manager
        _observers.remove(observer.getID());
    }

    /**
     * Handles an incoming transport message; method call requests are dispatched to this object.
     */
    public void receiveMessage(TransportMessage msg) {
        printDebugString("receiveMessage: Incoming transport message:\n" + msg, 5);

        // check the Object content of the message
        Object msgObj = MsgUtils.unwrapObjectContent(msg);
        printDebugString("receiveMessage: Object content of the message:\n" + msgObj + "\n", 5);

        Msg accessMsg = MsgUtils.unwrapMsgContent(msg);

        // check whether the message is MethodCallRequestMsg
        if (accessMsg instanceof MethodCallRequestMsg) {
            // The result message returned by satisfyRequest is not used here; failures are only
            // logged inside satisfyRequest.
            satisfyRequest((MethodCallRequestMsg) accessMsg);
        } else {
            // Any other content is logged at level 5 and dropped.
            printDebugString(".receiveMessage: received message is of unknown type, not processing: " + accessMsg
                    + "\n type = " + accessMsg.getClass().getName(), 5);
        }

    }

    
    /** Equality test overloaded from Object */
    public boolean equals(Object o) {

        
        if (o == this) return true;

        if (!(o instanceof ObserverManagerImpl)) return false;
        
        // Two managers are equal when their hash codes match, i.e. when their nicknames hash
        // alike; before initialize the identity hash is used.
        return this.hashCode() == ((ObserverManagerImpl) o).hashCode();
    }
    
    public int hashCode() {
        
        return (_nickname == null  ?  super.hashCode()  :  _nickname.hashCode());
    }
    
    /**
     * Updates the local observer with the given id for a given update type and condition.
     * 
     * @param observerId the id of the observer registered with the observable source.
     * @param observableId the id of the observable source.
     * @param updateType the type of update.
     * @param updateCondition the condition under which the update happens.
     * @param updateValue the new value of the observable.
     */
    public void updateObserver(String observerId, String observableId, String updateType, Object updateCondition,
            Object updateValue) {
        printDebugString(".update: received update of:\n\t type: " + updateType + "\n\t condition: " + updateCondition
                + "\n\t value: " + updateValue + "\n\t from: " + observableId, 4);

        
        // find the proper observer for the message
        if (!_observers.containsKey(observerId)) {
            // Updates for an unknown observer ID, for example one already deregistered, are logged
            // and dropped without an error reaching the sender.
            _logger.logMessage("update: no observer registered for ID " + observerId, 3);
            return;
        }

        // condition to be used in the update
        // if the condition is an empty Hashtable, it is sent to the observer as null.
        if ((updateCondition instanceof Hashtable) && ((Hashtable) updateCondition).size() == 0) {
            // An empty Hashtable is what a null condition becomes in the message, so null is
            // restored for the observer.
            updateCondition = null;
        }

        KAoSObserver observer = (KAoSObserver) _observers.get(observerId);

        
        try {
            // A NotificationException from the observer is logged and not rethrown, so the request
            // still completes normally.
            observer.update(observableId, updateType, updateCondition, updateValue);
            printDebugString(".update: updated:\n\t id: " + observableId + "\n\t type: " + updateType + "\n\t condition: "
                    + updateCondition + "\n\t value: " + updateValue, 4);

        } catch (NotificationException ex) {
            _logger.logMessage("Observer threw notification exception" + ex, 3);
        }
    }
    
    /**
     * Returns the ID of this <code>Observer</code>.
     *
     * @return The ID of this <code>Observer</code>.
     */
    public String getID() {
        // The nickname serves as this manager's ID and as its transport listener name.
        return _nickname;
    }
    
    /* ------------------------ PROTECTED METHODS ------------------------*/

    
    /**
     * Satisfies callback requests.
     * @param req the request to satisfy
     * @return the result
     */
    protected MethodCallResultMsg satisfyRequest(MethodCallRequestMsg req) {

        // Every path below assigns a result tagged with the request's sequence ID, carrying either
        // the return value or the exception.
        MethodCallResultMsg result = null;

        try {

            // check what's the requested method
            String method = req.getMethodName();
            // Only "updateObserver" can be invoked through a message. Any other name becomes a
            // NoSuchMethodException carried in the result, so other public methods of this class
            // cannot be reached this way.
            if (!"updateObserver".equals(method)) {
                throw new NoSuchMethodException(method);
            }

            // check if there are parameters
            Vector params = req.getArgs();
            if (params != null) {
                
                //  method invocation has parameters

                // create an array containing the parameters
                Object[] paramArray = new Object[params.size()];
                for (int i = 0; i < params.size(); i++)
                    paramArray[i] = params.elementAt(i);

                //  get all the methods that this class has
                Method[] methods = this.getClass().getMethods();
                
                //  will try to find the proper method given the request
                Method classMethod = null;

                //  will denote if proper method was successfuly found.
                boolean methodFound = false;
                
                // go through all method definitions and find a method with the given name,
                // whose types match those listed in paramArray
                for (int i = 0; i < methods.length; i++) {

                    //  check if at least names of methods are matching
                    if (methods[i].getName().equals(method)) {
                        
                        //  great, names match, do parameters ?
                        
                        //  get method's parameter types
                        Class[] methodParamTypes = methods[i].getParameterTypes();
                        
                        //  denote if parameters match or not
                        boolean paramMatch = false;
                        
                        //  first check if the number of parameters match
                        if (methodParamTypes.length == paramArray.length) {
                            
                            //  check if parameters match or not
                            paramMatch = true;
                            
                            // Matching uses isInstance, so a null argument never matches any
                            // parameter type. For example [String, String, String, Hashtable,
                            // String] matches updateObserver(String, String, String, Object,
                            // Object).
                            for (int j=0; j < methodParamTypes.length; j++) {
                                //  look if param type is instance
                                if (!methodParamTypes[j].isInstance(paramArray[j])) {
                                    
                                    //  wrong type, skip
                                    paramMatch = false;
                                    break;
                                }
                            }
                        }
                        
                        
                        //  if all params match, time to execute the method:
                        if (paramMatch) {
                            
                            //  we have the method to be called, invoke it now:
                            methodFound = true;
                            
                            // The first match in getMethods order is invoked; that order is not
                            // specified.
                            classMethod = methods[i];

                            // execute and get the return value
                            Object value = classMethod.invoke(this, paramArray);

                            // updateObserver is void, so the value wrapped here is null.
                            result = new MethodCallResultMsg(req.getSequenceId(), value);

                            break;
                        }
                    }
                }

                //  no method was found?
                if (!methodFound) {
                    // Thrown when no public method of that name takes an argument list of this
                    // length and these runtime types.
                    throw new NoSuchMethodException(method + " args: " + params);
                }

            } else { // no parameters
                // get the method, execute it on the callObject, catch any exceptions                                
                Method callbackMethod = this.getClass().getMethod(method, (Class[]) null);

                // With no arguments, a lookup of "updateObserver" always fails with
                // NoSuchMethodException, since that method takes five.
                Object value = callbackMethod.invoke(this, (Object[]) null);
                
                result = new MethodCallResultMsg(req.getSequenceId(), value);
            }
            
        } catch (Exception e) {
            //  some error took place, write the exception to the log
            if (e instanceof InvocationTargetException) {

                InvocationTargetException ie = (InvocationTargetException) e;
                // Unwraps the exception thrown by the invoked method itself, so the result carries
                // it rather than the reflection wrapper.
                result = new MethodCallResultMsg(req.getSequenceId(), ie.getTargetException());
            }
            else {
                result = new MethodCallResultMsg(req.getSequenceId(), e);
            }
            
            // check if it is OK to log the error, and log it
            if (_logger.isEnabledFor(2))
                _logger.logMessage("", e, 2);
        }

        return result;
    }

    /**
     * Initializes the class with the transport name and nickname.
     * 
     * @param transportName
     *            name of the transport protocol
     * @param nickName
     *            the name of this ObserverManager
     */
    protected void initialize(String transportName, String nickName) throws Exception {

        printDebugString("initialize: received transport name: " + transportName + " nickName: " + nickName, 4);

        _transport = CSIFactory.getTransportSupport();

        // Nickname and transport name are set first because createLocator and the bind below read
        // these fields.
        _nickname = nickName;
        _transportName = transportName;

        /*
         * The locator to be used for sending messages
         */
        _myLocator = _transport.createLocator(_nickname, null, _transportName);

        // bind this manager to the transport
        _transport = CSIFactory.getTransportSupport();
        // Binding registers this object as listener for the nickname, so requests addressed to it
        // reach receiveMessage. The locator must already exist because it is passed to the bind.
        try {
            //  register with the transport
            _transport.bindMsgListenerToTransport(this, _nickname, _myLocator, _transportName);

            printDebugString("initialize: successfully bound my locator to transport. Locator:\n " + _myLocator, 4);
        } catch (Exception ex) {
            // Rethrown so getInstance leaves __INITIALIZED false; the fields set above keep their
            // values.
            ex.printStackTrace();
            throw ex;
        }
    }

    /* ------------------------ PRIVATE METHODS ------------------------*/

    private KAoSAgentDescription getAgentDescription(String agentID) {

        // Returns a cached description, or asks the directory and caches a non-null answer.
        // Returns null on any failure.
        KAoSAgentDescription agentDesc = null;

        // check if the agent's description has has already been retrieved
        if (_observablesDescriptions.containsKey(agentID)) {
            printDebugString(".getAgentDescription: returning stored description for agentID: " + agentID, 4);
            agentDesc = (KAoSAgentDescription) _observablesDescriptions.get(agentID);
            return agentDesc;
        }

        // ask the DS for the agent's description
        if (_query == null) {
            // The query registration is created on the first uncached lookup. If that fails, null
            // is returned and the next lookup tries again.
            try {
                initQuery();
            } catch (Exception ex) {
                ex.printStackTrace();

                return null;
            }
        }

        //  agent description will be stored here:
        KAoSAgentDescription desc = null;

        printDebugString(".getAgentDescription: will request description for agentID: " + agentID, 4);

        if (agentID == null)
            return null;

        // Only a non-null answer is cached below, so an unknown agent is asked for again on every
        // call.
        try {
            //  try to locate the agent by the specified agentID
            desc = _query.getActor(agentID);
        } catch (Exception ex) {
            // Lookup errors are printed and become null, which the callers report as
            // NotLocatableException.
            ex.printStackTrace();
            return null;
        }

        // update the receiver's description in the table
        if (desc != null)
            _observablesDescriptions.put(agentID, desc);

        agentDesc = desc;
        printDebugString(".getAgentDescription: obtained description from DS: \n" + agentDesc, 4);

        return agentDesc;
    }

    /**
     * Initialize the query manager
     */
    private void initQuery() throws Exception {

        // Sets the factory-wide current transport before asking for the query registration, so it
        // is requested with this manager's transport selected.
        CSIFactory.setCurrentTransport(_transportName);

        _query = CSIFactory.getQueryRegistration();
    }

    /**
     * Validates the description of the receiver of the message.
     */
    private void validateReceiverDescription(KAoSEntityDescription desc) throws NotLocatableException {
        // Order matters: the later checks dereference desc, which only the first check ensures is
        // non-null.
        assertNotLocatable(desc == null, "\n   Receiver's description is null!  Cannot send a request!");
        assertNotLocatable(desc.getLocators().length == 0, "\n   Receiver's Locators are empty!  Description:\n "
                + desc);
        assertNotLocatable(desc.getEntityNameAsString() == null, "\n   Receiver's name is null!  Description:\n " + desc);
    }

    /*
     * Validates the observer
     */
    private void validateObserver(KAoSObserver observer) throws IllegalArgumentException {

        // Unchecked, unlike the NotLocatableException thrown for a bad receiver description.
        if (observer == null)
            throw new IllegalArgumentException("\n   KAoSObserver is null!  Will not proceed!");
    }

    /**
     * Throws NotLocatableException when exp is true, with the message prefixed by "Assert not
     * locatable:".
     */
    public void assertNotLocatable(boolean exp, String str) throws NotLocatableException {
        if (exp)
            throw new NotLocatableException("Assert not locatable:\n " + str);
    }

    /**
     * Sends a method call request to the observable described by the given description.
     * 
     * @param observableDesc The description of the observable agent.
     * @param updateType the name of the method to be called
     * @param updateArgs the arguments of the method call
     * @param remObs the remote observer
     * @exception TransportFailure if the transport fails to send the message
     */
    private String sendMsg(KAoSEntityDescription observableDesc, String updateType, Vector updateArgs, RemoteKAoSObserver remObs) 
            throws NotLocatableException, TransportFailure {


        printDebugString("sendMsg: received observableDesc: \n" + observableDesc +
                "\n   update type: " + updateType + "\n   update args: \n" + updateArgs, 4);

        validateReceiverDescription(observableDesc);

        String name = observableDesc.getEntityNameAsString();

        // Only the first locator is used; validateReceiverDescription above ensures it exists.
        return sendMsg(name, observableDesc.getLocators()[0], updateType, updateArgs, remObs);

    }

    /**
     * Sends a method call request to the given entity.
     * 
     * @param name the name of the receiving entity
     * @param observableLocator the destination address
     * @param methodName the name of the method to be called
     * @param args the arguments of the method call
     * @param handle the remote observer
     * @return the sequence id of the sent request
     * @exception TransportFailure if the transport fails to send the message
     */
    private String sendMsg(String name, Locator observableLocator, String methodName, Vector args, RemoteKAoSObserver handle)
            throws NotLocatableException, TransportFailure {

        // check whether the method name has been set:
        if (methodName == null) {
            // Rejected before any message is built; the exception is unchecked and has no message.
            printDebugString("sendMsg: requested method name is null! \n ", 4);
            throw new IllegalArgumentException();
        }

        // prepare the message to be sent to the receiver:
        MethodCallRequestMsg msgObj = new MethodCallRequestMsg();

        // save the new sequence ID:
        String sequenceID = msgObj.getSequenceId();

        // set the rest of the parameters:
        //             save the method name and arguments:
        msgObj.setMethodNameArgs(methodName, args);

        // Sent as a "request" from this manager's locator and nickname; transport errors reach the
        // caller unchanged.
        printDebugString("sendMsg: will try to send the following request: \n  MethodCallRequestMsg: " + msgObj
                + "\n     entityId: " + name, 4);

        // send the message:
        _transport.sendMessageTo(_myLocator, observableLocator, _nickname, name, "request", msgObj, _transportName);

        printDebugString("sendMsg: message sent!", 4);
        // Returned so a reply can be matched: satisfyRequest on the receiving side tags its result
        // with the request's sequence ID.
        return sequenceID;
    }

    protected void printDebugString(String msg, int priority) {

        // The level check skips the logger call when disabled; the message string is still built
        // by the caller.
        if (_logger.isEnabledFor(priority))
            _logger.logMessage(msg, priority);
    }

    /**
     * Starts an ObserverManager with the transport and name given on the command line and waits.
     * 
     */
   
    public static void main(String[] args) throws Exception {

        // Accepts "-name <nickname>" and "-transport <name>", matched case-insensitively; other
        // arguments are ignored. Without -name the default nickname is used, and without
        // -transport getInstance throws.
        String transport = null;
        String name = null;

        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-name")) {
                    if (i + 1 < args.length) {
                        name = args[i + 1];
                        // Skips the value just consumed.
                        i++;
                    } else {
                        System.out.println("Must specify name with the -name keyword.");
                        // A flag with no value following it ends the process with exit status 0.
                        System.exit(0);
                    }
                } else if (args[i].equalsIgnoreCase("-transport")) {
                    if (i + 1 < args.length) {
                        transport = args[i + 1];
                        i++;
                    } else {
                        System.out.println("Must specify transport with the -transport keyword.  Valid transpors: corba, grid, tcp.");
                        System.exit(0);
                    }
                }
            }
        }

        System.out.println("\n     Requested name:      " + name);
        System.out.println("\n     Requested transport: " + transport);
        ObserverManager obs = null;

        if (name == null) {
            obs = getInstance(transport);
        } else {
            obs = getInstance(transport, name);
        }

        System.out.println("\n Got observe instance" + obs + "\n\n");
        // Waits on the current thread's monitor, which nothing here notifies, so main stays
        // blocked while the transport listener keeps receiving.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }
    }
    
    
    
    /**
     * This class overloads {@link RemoteKAoSObserverImpl} to redirect the update 
     * calls to the method dispatcher.
     */
    public static class MyRemoteKAoSObserver extends RemoteKAoSObserverImpl  {

        /**
         * This wrapper sends "updateObserver" with five arguments, where the base class sends
         * "update" with four. That matches ObserverManagerImpl.updateObserver, so satisfyRequest
         * on the owning manager can dispatch it.
         */
        private static final long serialVersionUID = -7489545469944458868L;

        /**
         * @param myLocator
         * @param myName
         * @param observerID
         */
        public MyRemoteKAoSObserver(Locator myLocator, String myName, String observerID) {
            
            super(myLocator, myName, observerID);
        }
        
        
       
        /**
         * Notifies an observer that the <i>observableId</i> is updated, for the type and condition as described in the
         * parameters.
         * 
         * @param observableId the id of the observable source where the state is updated.
         * @param updateType the type of update.
         * @param updateCondition the condition under which the update happens.
         * @param updateValue the new value of the observable.
         */
        public void update(String observableId, String updateType, Object updateCondition, Object updateValue)
                throws NotificationException {
                    
            
            // Logged and dropped rather than thrown, so the observable sees no error; a null here
            // would also fail the isInstance match on the receiving side.
            if (observableId == null || updateType == null || updateValue == null) {
                _logger.logMessage("\n  RemoteKAoSObserver.update: One of the arguments is null: " +
                        "\n updateType" + updateType + " update value: " + updateValue + 
                        "\n   observable id: " + observableId +
                        "\n    Unable to forward update!", 2);
                  return;
            }
            
            // A value that is not Serializable cannot be put in the message, so it is logged and
            // dropped.
            if (!(updateValue instanceof Serializable)) {
                
                _logger.logMessage("\n RemoteKAoSObserver.update:  received update is not Serializable: " + updateValue +
                        "\n    Unable to foward the update to observer!  " + _observerID, 2);
                return;
            }
            
            MethodCallRequestMsg update = new MethodCallRequestMsg();
            
            Vector methodCallArgs = new Vector(4);
            // Order must match updateObserver(observerId, observableId, updateType,
            // updateCondition, updateValue).
            methodCallArgs.addElement(_observerID);
            methodCallArgs.addElement(observableId);
            methodCallArgs.addElement(updateType);

            //  if the updateCondition is null, send an empty Hashtable
            if (updateCondition == null) {
                
                // A null argument would match no parameter in satisfyRequest; updateObserver turns
                // this empty Hashtable back into null.
                updateCondition = new Hashtable();
            }
            
            methodCallArgs.addElement(updateCondition);
            methodCallArgs.addElement((Serializable) updateValue);
            
            update.setMethodNameArgs("updateObserver", methodCallArgs);
            
            try {
                sendMessageObj(update);
            }
            catch (TransportFailure ex) {
                // Transport errors reach the observable as NotificationException carrying only the
                // original message text.
                throw new NotificationException("Problem notifying: " + ex.getMessage());
            }
            catch (NotLocatableException ex) {
                throw new NotificationException("Problem notifying: " + ex.getMessage());
            }
            
        }
        
    }
    
}
