package kaos.time;

import java.net.URISyntaxException;
import java.util.List;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.ontology.vocabulary.timeConcepts;

/**
 * Beginning, end and duration are each stored as a single property value on the ontology instance.
 */
public class TemporalEntityImpl
	extends OntInstanceDescriptionImpl
	implements TemporalEntity { 
	private static final long serialVersionUID = -1268133075942237248L;

	/**
	 * Create a temporal entity description
	 * @param myName the name of this description
	 */
	public TemporalEntityImpl(String myName)
	             throws java.net.URISyntaxException {
		 super(myName,timeConcepts.TemporalEntity());
	}
	/**
	 * Get a list of the temporal entities which occur before this one
	 */
	public List<TemporalEntity> getBefore() {
		// Always returns null, never an empty list, so callers must check for null.
		return null;
	}
	/**
	 * Get the beginning of this temporal entity
	 */
	public Instant getHasBeginning() {
		// Returns null both when nothing is stored and when the stored description is not an
		// Instant.
		Object hasBeginningObject = super.getDescriptionOfFirstValueForProperty(timeConcepts.hasBeginning());
		if (hasBeginningObject == null) return null;
		else if (!(hasBeginningObject instanceof Instant)) return null;
		else return (Instant)hasBeginningObject;		
	}
		
	/**
	 * Get the duration of this temporal entity
	 */
	public DurationDescription getHasDurationDescription() {
		// A stored value of another type yields null rather than a ClassCastException.
		Object hasDurationDescriptionObject = super.getDescriptionOfFirstValueForProperty(timeConcepts.hasDurationDescription());
		if (hasDurationDescriptionObject == null) return null;
		else if (!(hasDurationDescriptionObject instanceof DurationDescription)) return null;
		else return (DurationDescription)hasDurationDescriptionObject;
	}
	
	/**
	 * Get the end of this temporal entity
	 */
	public Instant getHasEnd() {
		Object hasEndObject = super.getDescriptionOfFirstValueForProperty(timeConcepts.hasEnd());
		if (hasEndObject == null) return null;
		else if (!(hasEndObject instanceof Instant)) return null;
		else return (Instant)hasEndObject;
	}
	/**
	 * Define the beginning
	 * @param myBeginning
	 */
	public void setHasBeginning(Instant myBeginning) {
		// Replaces any earlier beginning instead of adding a second one.
		super.removeProperty(timeConcepts.hasBeginning());
		super.addProperty(timeConcepts.hasBeginning(),myBeginning.getName(),myBeginning);
	}
		
	/**
	 * Set the duration of this temporal entity
	 * @param myDuration
	 */
	public void setHasDurationDescription(DurationDescription myDuration) {
		super.removeProperty(timeConcepts.hasDurationDescription());
		super.addProperty(timeConcepts.hasDurationDescription(),myDuration.getName(),myDuration);
	}
	
	/**
	 * Set the end of this temporal entity
	 * @param myEnd
	 */
	public void setHasEnd(Instant myEnd) {
		super.removeProperty(timeConcepts.hasEnd());
		super.addProperty(timeConcepts.hasEnd(),myEnd.getName(),myEnd);
	}
	
	/**
	 * Add a temporal entity which occurs before this one
	 */
	public void addBefore(TemporalEntity beforeTemporalEntity) {
		
	}
	/**
	 * Remove a temporal entity which occurs before this one
	 */
	public void removeBefore(TemporalEntity beforeTemporalEntity) {
		
	}
}
