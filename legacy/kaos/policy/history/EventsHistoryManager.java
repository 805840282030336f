package kaos.policy.history;

import java.io.Serializable;
import java.util.Vector;

import kaos.policy.guard.ComponentAlreadyPresentException;
import kaos.policy.guard.GuardRepositoryManagerImpl;
import kaos.policy.guard.KAoSExtensionComponent;
import kaos.policy.information.BasicActionDescription;

/*
 * This class manages event history components and counts their events.
 */
public class EventsHistoryManager
             extends GuardRepositoryManagerImpl
             implements Serializable
   {

    public EventsHistoryManager(String ontType)
       {
    	super(ontType);
       }

    public void setKAoSExtensionComponent(String ontType,
					  KAoSExtensionComponent comp)
          throws ComponentAlreadyPresentException
       {
	if (!(comp instanceof KAoSEventHistoryComponent))
	  throw new IllegalArgumentException("Component is not a KAoSEventHistoryComponent");
	super.setKAoSExtensionComponent(ontType, comp);
       }

    /*
     * Returns a count of all events that match BasicActionDescription eventType.
     * All events stored by this class are checked.
     */
    public int countEventsOfType(BasicActionDescription eventType)
       {
	// Get all sub-components
	Vector subcomponents = super.getAllKAoSExtensionComponents();

	// Request counts from each subcomponent
	int counter = 0;

	// Every sub-component is cast to KAoSEventHistoryComponent. Their counts are summed, giving 0
	// when none are registered.
	for (int i = 0; i < subcomponents.size(); i++) {
	  KAoSEventHistoryComponent khc =
	    (KAoSEventHistoryComponent) subcomponents.elementAt(i);
	  counter += khc.countEventsOfType(eventType);
	}

	return counter;
       }
  }
