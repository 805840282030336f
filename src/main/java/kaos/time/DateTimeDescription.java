/*
 * Describes a date and time as an ontology instance with separate integer fields for second,
 * minute, hour, day, day of year, week, month and year, each with a setter and a getter.
 */
package kaos.time;

import kaos.core.csi.OntInstanceDescription;

public interface DateTimeDescription extends OntInstanceDescription {

	public void setSecond(int second);
	public int getSecond();
	
	public void setMinute(int minute);
	public int getMinute();
	
	public void setHour(int hour);
	public int getHour();
	
	public void setDay(int day);
	public int getDay();
	
	public void setDayOfYear(int day);
	public int getDayOfYear();
	
	public void setWeek(int week);
	public int getWeek();
	
	public void setMonth(int month);
	public int getMonth();
	
	public void setYear(int year);
	public int getYear();
}
