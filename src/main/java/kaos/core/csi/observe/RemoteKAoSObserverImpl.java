package kaos.core.csi.observe;

import java.io.Serializable;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.util.CallbackTransportImpl;
import kaos.core.service.util.CallbackTransportInfo;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;

/** An implementation of a RemoteKAoSObserver.
 * Keeps the ID of the observer, used to identify the observer, plus the callback necessary to contact the remote entity.
 */
public class RemoteKAoSObserverImpl implements RemoteKAoSObserver {

    private static final long serialVersionUID = 2472901642708194051L;

    /********************** Member Variables **********************/

    //  the id of the KAoSObserver in the remote entity 
    protected String _observerID;

    // the kaos logger
    protected static Logger _logger = Logger.getLogger(RemoteKAoSObserverImpl.class.getName());

    /**
     * Built from the creating entity's locator and name; update messages are sent through it.
     */
    private CallbackTransportImpl _callback;
  
    
    /**
     * Constructs a <code>RemoteKAoSObserverImpl</code> instance.
     *
     * @param myLocator  the locagor of this entiy, will be used as address for re-sending the message for the callback queue.
     * @param myName  the name of this entity used for the callback communications.
     * @param observerID  the id of the observer the notifications are sent to. 
     */
    public RemoteKAoSObserverImpl(Locator myLocator, String myName, String observerID) {

        //  instantiate the call-back transport implementation
        _callback = new CallbackTransportImpl(myLocator, myName);

        _observerID = observerID;
    }
    

    
    
    /* ------------------ RemoteKAoSObserver INTERFACE METHODS ------------------ */
    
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

        
        // Null arguments are printed and dropped, not thrown, so the caller sees a normal return.
        if (observableId == null || updateType == null || updateValue == null) {
            
            System.out.println("\n  RemoteKAoSObserver.update: One of the arguments is null: " +
                    "\n updateType" + updateType + " update value: " + updateValue + 
                    "\n   observable id: " + observableId +
                    "\n    Unable to forward update!");
            
            return;
        }
        
        // Only a Serializable value can be put in the message; others are printed and dropped.
        if (!(updateValue instanceof Serializable)) {
            
            System.out.println("\n RemoteKAoSObserver.update:  received update is not Serializable: " + updateValue +
                    "\n    Unable to foward the update to observer!  " + _observerID);
            return;
        }

        // prepare the message to be sent to the corresponding observer
        MethodCallRequestMsg update = new MethodCallRequestMsg();

        Vector methodCallArgs = new Vector(4);
        // Sends "update" with four arguments: observableId, updateType, condition, value. The
        // observer ID is not part of this message.
        methodCallArgs.addElement(observableId);
        methodCallArgs.addElement(updateType);

        // A null condition travels as the string "no-condition", not as the empty Hashtable that
        // MyRemoteKAoSObserver sends.
        if (updateCondition == null)
            updateCondition = new String("no-condition");


        methodCallArgs.addElement(updateCondition);
        methodCallArgs.addElement((Serializable) updateValue);

        update.setMethodNameArgs("update", methodCallArgs);

        try {
            sendMessageObj(update);
        } catch (TransportFailure ex) {

            // Both transport errors become NotificationException, keeping only the message text.
            throw new NotificationException("Problem notifying: " + ex.getMessage());
        } catch (NotLocatableException ex1) {
            throw new NotificationException("Problem notifying: " + ex1.getMessage());
        }
    }

    /** Returns the id of this observer */
    public String getID() {
        return _observerID;
    }
    
    /** Sets the callback transport implementation that should be used. */
    public void setTransportInfo(MessageTransportService service, Locator myLocator, java.lang.String myName) {
        _callback.setTransportInfo(service, myLocator, myName);
    }

    /** Equaltiy test overloaded from Object
     */
    public boolean equals(Object o) {
        
        if (o == this) return true;

        if (!(o instanceof RemoteKAoSObserver)) return false;
        
        RemoteKAoSObserver obs = (RemoteKAoSObserver) o;
        
        // Equal when both the observer ID and the callback match; another RemoteKAoSObserver is
        // compared through its getID and getTransportCallback.
        return _observerID.equals(obs.getID())  &&
               _callback.equals(obs.getTransportCallback());
    }
    
    public int hashCode() {
        
        // Fixed hash when no callback is set; otherwise the sum of the ID and callback hashes, the
        // same two fields equals compares.
        if (_callback == null) return 252645135;
        
        return  (_observerID.hashCode() + _callback.hashCode());
    }
    
    /** Returns the callback transport implementation for this remote entity. */
    public CallbackTransportInfo getTransportCallback() {
        return _callback;
    }

    
    /* ------------------------ Object interface methods ------------------------*/


    /** Simple toString() implementation. Prints out all of the member variables of this object in human readable form    
     */
    public String toString() 
    {
        StringBuffer str = new StringBuffer();
        str.append("Remote Observer ID: " + _observerID + "\n");
        str.append("Remote Observer Locator: " + _callback.getReceiverLocator() + "\n");
        str.append("Remote Observer Name: " + _callback.getReceiverName() + "\n");
        return str.toString();
    }
    
    
    /* ------------------------ PROTECTED METHODS ------------------------*/


    
    /**
     * Sends a message encapsulated in an object.
     * @param msgObj  the object to send
     * @exception TransportFailure  if the message cannot be sent because of a transport error.
     */
    protected void sendMessageObj(Msg msgObj) throws TransportFailure, NotLocatableException
    {
        
        try {
            _callback.sendMsg(msgObj);
        }
        catch (TransportFailure ex) 
        {
            throw ex;
        }
        catch (NotLocatableException ex) 
        {
            throw ex;
        }
    }
    
    /**
     * Logs the provided message. 
     * @param msg the message to be logged as an error
     */
    protected void logMessage(String msg)
    {
        System.out.println(msg);
       
    }
    
    /**
     * Logs the provided message.  
     * @param msg the message to be logged as an error
     * @param ex  the exception that will be logged
     */
    protected void logMessage(String msg, Exception ex)
    {
        System.out.println(msg);
        ex.printStackTrace();
    }
    
    
}
