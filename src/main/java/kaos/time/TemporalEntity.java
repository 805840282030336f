package kaos.time;

import java.util.List;

import kaos.core.csi.OntInstanceDescription;

/**
 * A TemporalEntity is anything which has some relationship to time, i.e., time intervals and instants
 */

public interface TemporalEntity extends OntInstanceDescription {

	/**
	 * Records ordering relative to other temporal entities.
	 */
	public void addBefore(TemporalEntity beforeTemporalEntity);
	
	public void removeBefore(TemporalEntity beforeTemporalEntity);
	
	public List<TemporalEntity> getBefore();
	
	/**
	 * Define the beginning
	 * @param myBeginning
	 */
	public void setHasBeginning(Instant myBeginning);
	/**
	 * Get the beginning of this temporal entity
	 */
	public Instant getHasBeginning();
		
	/**
	 * Set the duration of this temporal entity
	 * @param myDuration
	 */
	public void setHasDurationDescription(DurationDescription myDuration);
	/**
	 * Get the duration of this temporal entity
	 */
	public DurationDescription getHasDurationDescription();
	
	/**
	 * Set the end of this temporal entity
	 * @param myEnd
	 */
	public void setHasEnd(Instant myEnd);
	/**
	 * Get the end of this temporal entity
	 */
	public Instant getHasEnd();
	
}
