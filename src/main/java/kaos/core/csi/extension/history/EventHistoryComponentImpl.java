/*
 * Keeps an in-memory list of logged actions and answers pattern queries over it, optionally
 * limited to a time window counted back from the current clock. Subclasses inherit the shared
 * _allLogs list, which they index further or replace when clearing.
 */
package kaos.core.csi.extension.history;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.time.DurationDescription;

public abstract class EventHistoryComponentImpl extends KAoSExtensionComponentImpl
  implements EventHistoryComponent, KAoSExtensionComponent {

	protected List<ActionInstanceDescription> _allLogs;

	public EventHistoryComponentImpl (String name, String ID) {
		super(name,ID);
        _allLogs = new ArrayList<ActionInstanceDescription>();
	}

	public void logEvent(ActionInstanceDescription description) {
		// Events logged while the component is disabled are dropped, not queued.
		if (this.getEnabledStatus())
            _allLogs.add(description);
	}

    public void removeAllEvents() {
        _allLogs = new ArrayList<ActionInstanceDescription>();
    }
	
	/**
	 * Offsets are seconds back from now, and a null offset counts as 0. Example: a start of 60 s
	 * and an end of 10 s at clock T keep events whose begin time lies strictly between T-60000 and
	 * T-10000 ms.
	 */
	public List<ActionInstanceDescription> findEventsOfType(OntClassDescription eventPattern, DurationDescription
	  endOffset, DurationDescription startOffset) {
	  int endSeconds = 0;
	  if (endOffset != null) {
		  endSeconds = endOffset.getSeconds();
	  }
	  int startSeconds = 0;
	  if (startOffset != null) {
		  startSeconds = startOffset.getSeconds();
	  }
	  long now = System.currentTimeMillis();
      long startMillis = now - (1000L * startSeconds);
      long endMillis = now -(1000L * endSeconds);
      List<ActionInstanceDescription> filteredEvents = new Vector<ActionInstanceDescription>();
	  for (ActionInstanceDescription event: _allLogs) {
		  // The window applies only when startSeconds is positive, so a zero or null start returns
		  // every matching event whatever endOffset says; inside the window check, events lacking
		  // a begin time are skipped.
		  if (startSeconds > 0 ) {
              // we have a time-based filtration
              OntPropertyDescription beginTimeDesc = event.getProperty(ActionConcepts.hasBeginTime());
              if (beginTimeDesc==null)
                  continue;
              String beginTimeString  = beginTimeDesc.getFirstValue();
              if (beginTimeString==null)
                  continue;
              long beginTimeMillis = (new Long(beginTimeString)).longValue();
              if (!(beginTimeMillis > startMillis && beginTimeMillis < endMillis))
                  continue;
		  }
		  // A result of 0 from matchInstanceWithClass is treated as a match.
		  if (eventPattern.matchInstanceWithClass(event, null) == 0) {
			  filteredEvents.add(event);
		  }
	  }		  
	  return filteredEvents;
	}

}
