/*
 * A temporal entity fixed at a single date-time description, which also keeps a list of intervals
 * it lies inside that callers can add to and remove from.
 */
package kaos.time;

import java.util.List;

public interface Instant extends TemporalEntity {

	public void setInDateTime(DateTimeDescription inDateTime);
	public DateTimeDescription getInDateTime();

	public void addInside(Interval interval);
	public void removeInside(Interval interval);
	public List<Interval> getInside();
}
