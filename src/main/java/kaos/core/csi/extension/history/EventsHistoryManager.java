/*
 * Acts as the single process-wide front for the registered history components, fanning each call
 * out to them and merging the results. Logging and type lookups are routed by comparing action
 * class names with each component's ontological attributes. Pattern queries also fall back to
 * policy-decision monitors when the pattern asks for failed actions. Only components that
 * implement EventHistoryComponent take part, so other registered components are ignored.
 */
package kaos.core.csi.extension.history;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentManager;
import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.time.DurationDescription;

public class EventsHistoryManager extends KAoSExtensionComponentManagerImpl implements
  EventHistoryComponent, KAoSExtensionComponentManager {

    private static EventsHistoryManager __INSTANCE;

    private static boolean __INITIALIZED=false;

    /**
     * Created lazily on the first call with the name HistoryMonitors; later calls return the same
     * instance, and initialize is left to the caller, such as HistoryMonitorFactory.
     */
    public static EventsHistoryManager getInstance() {

        if (__INITIALIZED)
            return __INSTANCE;

        __INSTANCE = new EventsHistoryManager("HistoryMonitors");

        __INITIALIZED=true;
        return __INSTANCE;

    }


	private EventsHistoryManager(String name) {
		super(name);
	}
	
	@Override
	public void logEvent(ActionInstanceDescription description) {
		List<KAoSExtensionComponent> components = this.getAllKAoSExtensionComponents();
		String eventType = description.getActionClassName();
		for (KAoSExtensionComponent component:components) {
			// An event reaches every component whose attributes list its exact class name, so it
			// may be stored several times or not at all.
			if (component.getOntologicalAttributes().contains(eventType))
				if (component instanceof EventHistoryComponent) {
					((EventHistoryComponent)component).logEvent(description);
				}
		}
	}

	public List<ActionInstanceDescription> findEventsOfType(OntClassDescription eventPattern, DurationDescription
	  endOffset, DurationDescription startOffset) {
		List<KAoSExtensionComponent> components = this.getAllKAoSExtensionComponents();
		List<ActionInstanceDescription> returnList = new Vector<ActionInstanceDescription>();
		Set<String> eventTypes = eventPattern.getClassTypes();
		for (KAoSExtensionComponent component:components) {
		  // start by looking for monitors with directly matching
		  // attributes
		  boolean componentMatched = false;
		  if (component instanceof EventHistoryComponent)  {
		    // The break stops at the first listed type, so a component that matches several types
		    // of the pattern is queried once and its results are not duplicated.
		    for (String eventType:eventTypes) {
		      if (component.getOntologicalAttributes().contains(eventType))
		        {
                    componentMatched = true;
                    returnList.addAll(((EventHistoryComponent) component)
                      .findEventsOfType(eventPattern, endOffset, startOffset));
                    break;
                }
		    }
            // Reached only for a component with the PolicyAction attribute that matched none of
            // the types. It contributes the failed actions recorded by authorization-failure
            // events, and only when the pattern's hasStatus values include the default failure
            // status.
            if (!componentMatched && component.getOntologicalAttributes().contains(PolicyActionConcepts.PolicyAction())) {
                // we might have failure events
                if (eventPattern.getProperty(ActionStatusConcepts.hasStatus()) != null
                        && eventPattern.getProperty(ActionStatusConcepts.hasStatus()).getAllInstances().contains(ActionStatusConcepts.DefaultFailureActionStatus()) &&
                        component instanceof PolicyDecisionHistoryComponent) {
                  returnList.addAll(
                          ((PolicyDecisionHistoryComponent) component).findAuthorizationFailureForAction(eventPattern, endOffset, startOffset)
                  );
                }
            }
		  }
          }
		return returnList;
	}

    /**
     * Each matching component contributes its whole log, not only the entries of actionType.
     */
    public List<ActionInstanceDescription> getLogsforActionType(String actionType) {
        List<KAoSExtensionComponent> components = this.getAllKAoSExtensionComponents();
        List<ActionInstanceDescription> returnList = new ArrayList<ActionInstanceDescription>();
        for (KAoSExtensionComponent component:components) {
            if (component.getOntologicalAttributes().contains(actionType))
                if (component instanceof EventHistoryComponent) {
                    returnList.addAll(((EventHistoryComponent)component).getAllLogs());
                }
        }
        return returnList;
    }

    /**
     * Concatenates component logs in registration order with no deduplication, so an event routed
     * to two components appears twice.
     */
    public List<ActionInstanceDescription> getAllLogs() {
        List<KAoSExtensionComponent> components = this.getAllKAoSExtensionComponents();
        List<ActionInstanceDescription> returnList = new ArrayList<ActionInstanceDescription>();
        for (KAoSExtensionComponent component:components) {
            if (component instanceof EventHistoryComponent) {
                returnList.addAll(((EventHistoryComponent) component).getAllLogs());
            }
        }
        return returnList;
    }
}
