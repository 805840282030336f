/*
 * Describes a length of time as an ontology instance with separate integer counts of seconds,
 * minutes, hours, days, weeks, months and years.
 */
package kaos.time;

import kaos.core.csi.OntInstanceDescription;

public interface DurationDescription extends OntInstanceDescription {

	public void setSeconds(int seconds);
	public int getSeconds();
	
	public void setMinutes(int minutes);
	public int getMinutes();
	
	public void setHours(int hours);
	public int getHours();
	
	public void setWeeks(int weeks);
	public int getWeeks();
	
	public void setDays(int days);
	public int getDays();
	
	public void setMonths(int months);
	public int getMonths();
	
	public void setYears(int years);
	public int getYears();
}
