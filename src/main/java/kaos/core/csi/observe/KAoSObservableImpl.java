package kaos.core.csi.observe;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.csi.AgentCapabilityImpl;
import kaos.core.util.Logger;

/**
 * Default implementation for the KAoSObservable interface.
 */
public class KAoSObservableImpl implements KAoSObservable {

  private MessageTransportService _mts;
  private Locator _locator;
	/**
	 * Maps update type to a table of condition to a Vector of observers; conditions are compared
	 * with equals and hashCode as table keys.
	 */
	Hashtable _observers = new Hashtable();
	protected Logger _logger = Logger.getLogger(KAoSObservableImpl.class.getName());
	public String _name;
/**
 * Constructor.
 * 
 * @param mts Message Transport Service of agent.
 * @param locator Locator object of observable.
 * @param name Name for agent on which observable is registered.
 */
public KAoSObservableImpl(MessageTransportService mts, Locator locator, String name){
  _mts = mts;
  _locator = locator;
	_name = name;
}

/**
 * Returns the observers Hashtable.
 * 
 * @return Hashtable All observer structures for this KAoSObservable.
 */
public Hashtable getObservers() {
	return _observers;
}

/**
 * Register observer for a particular condition.
 * 
 * @param updateType type of update.
 * @param updateCondition description of condition.
 * @param observer observer to be notified when condition is satisfied.
 */
public synchronized void registerObserver(String updateType, Object updateCondition, KAoSObserver observer)
{
	if (_logger.isEnabledFor(5))
		_logger.logMessage("registerObserver: updateType = " + updateType,5);
  // Remote observers are given the transport, locator and name of this observable so they can
  // deliver updates back.
  if(observer instanceof RemoteKAoSObserver){
    ((RemoteKAoSObserver)observer).setTransportInfo(_mts,_locator, _name);
  }
	if (_logger.isEnabledFor(5))
		_logger.logMessage("registerObserver: registering observer for condition" + updateCondition,5);
   
	synchronized (_observers) {
	if(!_observers.containsKey(updateType)){
		_observers.put(updateType, new Hashtable());
	}
	Hashtable condObs = (Hashtable)_observers.get(updateType);
	
	if(!condObs.containsKey(updateCondition)){
		condObs.put(updateCondition, new Vector());
	}
	
	Vector observers = (Vector)condObs.get(updateCondition);
	// Duplicates are not checked; registering the same observer twice for one condition makes it
	// receive each update twice.
	observers.add(observer);
	if (_logger.isEnabledFor(5)) {
	  _logger.logMessage("updateObservers: added observer:\n " + observer + "\n for: " + updateCondition + "\n now observer vector: " + observers,5);
  }
	}
}
/**
 * Removes an observer from the observer structure based on its
 * update type and condition.
 * 
 * @param updateType type of update.
 * @param updateCondition description of condition.
 * @param observer observer to be removed.
 */
public void deregisterObserver(String updateType, Object updateCondition, KAoSObserver observer) {
	
	synchronized (_observers) {
		if(_observers.containsKey(updateType)){
			Hashtable condObs = (Hashtable)_observers.get(updateType);
			if(condObs.containsKey(updateCondition)){
				Vector observers = (Vector)condObs.get(updateCondition);
				if(!observers.remove(observer)){
					if (_logger.isEnabledFor(3))
		        _logger.logMessage("deregisterObserver: observer not registered " + observer,3);
				}
					
				// An emptied condition is dropped, but its update-type table stays even when
				// empty.
				if(observers.isEmpty())
					condObs.remove(updateCondition);
			}else{
				if (_logger.isEnabledFor(3))
					_logger.logMessage("deregisterObserver: no observers for condition " + updateCondition,3);
			}
		}else{
			if (_logger.isEnabledFor(3))
				_logger.logMessage("deregisterObserver: no observers for type " + updateType,3);
		}
	}
}

/**
 * Contacts the registered observers with the new condition value.
 * 
 * @param updateType type of update.
 * @param updateCondition description of condition.
 * @param update updated value of condition.
 */
public void notify(String updateType, Object updateCondition, Object update) {
	// Each notify call starts its own daemon thread, so the caller never waits for delivery and
	// pending deliveries do not keep the JVM alive.
	Thread t = new NotifyThread2(updateType, updateCondition, update);
	t.setDaemon(true);
	t.start();
}
/**
 * Helper method to determine if an observer is registered for a particular type of update and condition.
 * 
 * @param updateType type of update.
 * @param updateCondition description of condition.
 * @return true if observer is registered for particular update type and condition.
 */
protected boolean isObserverRegisteredForCondition(String updateType, Object updateCondition) {
	if(_observers.containsKey(updateType)){
		// Returns false when the condition is absent or its observer list is empty.
		Vector newObservers = (Vector)((Hashtable)_observers.get(updateType)).get(updateCondition);
		if (newObservers == null || newObservers.isEmpty())
			return false;
		return true;
	}
	return false;
}
/**
 * Matches observer condition with the current update condition to see if update should be
 * sent to observer..
 * 
 * @param cond description of observer's condition.
 * @param updateCondition description of current update condition.
 * @param update current value of condition.
 * @return update to be sent to observer.  Null if no update is to be sent. 
 */
protected Object matchCondition(Hashtable cond, Hashtable updateCondition, Object update) {
				// Every key in the observer's condition must be present in the update condition;
				// extra keys in the update are ignored, so an empty condition matches every
				// update.
				Enumeration keys = cond.keys();
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					if(!updateCondition.containsKey(key))
						return null;
					Object value = updateCondition.get(key);
					Object newValue = cond.get(key);
					// Agent capabilities are compared with capabilitiesMatch rather than equals;
					// if either value is not a List the key counts as matched.
					if(key.equals("kaos.core.service.directory.Agent-Capabilities")){
						if((value instanceof List) && (newValue instanceof List)){
							if(!AgentCapabilityImpl.capabilitiesMatch((List)newValue, (List)value))
								return null;
						}
					} else {
						// A null value in the observer's condition would throw here, since equals
						// is called on it.
						if(!newValue.equals(value)) {
							return null;
						}
					}
				}
				// The update itself is returned on a match; null means do not send, so a null
				// update is never delivered.
				return update;
}
	/**
   * This class permits the notification delivery in a separate thread
   * so the delivery of an update to one observer does not block other observers.
   * 
   */
	class NotifyThread2 extends Thread {
		
		private String updateType;
		private Object updateCondition;
		private Object update;
		
		/**
		* This constructor defines a <code>NotifyThread2</code> to send the update
		* type, condition, and new value when notifying the observers.
		* 
		* @param updateType Type of update
		* @param updateCondition Condition under which the update is occurring
		* @param update Value of the updated condition
		*/
		
		public NotifyThread2(String updateType, Object updateCondition, Object update) {
			this.updateType = updateType;
			this.updateCondition = updateCondition;
			this.update = update;
		}
		
		public void run() {
			if (_logger.isEnabledFor(4))
					_logger.logMessage(".notify: sending update type: " + updateType 
							+ "\n  updateCondition: " + updateCondition
							+ "\n with value: " + update, 4);
			
			// Delivery runs while holding _observers, so a slow observer blocks other notification
			// threads and deregistration until it returns.
			synchronized(_observers) {
				if(_observers.containsKey(updateType)){
					//iterate through the condition-to-observers table to find conditions to match
					Hashtable condToObs = (Hashtable)_observers.get(updateType);
					Set keys = condToObs.keySet();
					Iterator itr = keys.iterator();
					while (itr.hasNext()) {
						//observer registering for these conditions
						Hashtable cond = (Hashtable)itr.next();
						// updateCondition is cast to Hashtable; any other type throws
						// ClassCastException on this thread before any observer is notified.
						Object sendUpdate = matchCondition(cond, (Hashtable)updateCondition, update);
						if (sendUpdate != null){
							//observers registering for this condition
							Enumeration newObservers = ((Vector)condToObs.get(cond)).elements();
							while(newObservers.hasMoreElements()){
								KAoSObserver ob = (KAoSObserver)newObservers.nextElement();
								if (_logger.isEnabledFor(4))
									_logger.logMessage(".notify: sending update to : " + ob 
											+ " observer condition: " + cond, 4);
								// A failure from one observer is printed and delivery moves on to
								// the remaining observers.
								try {
									//Send condition under which observer registered
									ob.update(_name, updateType, cond, sendUpdate);
									if (_logger.isEnabledFor(4))
										_logger.logMessage(".notify:" +_name + "  finished sending update" 
												+ " update type = " + updateType
												+ " condition = " + updateCondition, 4);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} 
					}
				} else {
					if (_logger.isEnabledFor(4))
					_logger.logMessage(".notify: there is no observer for updateType: " + updateType, 4);
				}
			}
		}
	} //end NotifyThread2 class
	
}
