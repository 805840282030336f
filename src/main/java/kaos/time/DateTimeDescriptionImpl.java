/*
 * Keeps each date-time field as a string-valued property on the underlying ontology instance,
 * whose type is the DateTimeDescription concept. Setters turn the int into decimal text and add it
 * as a property. Getters read the first value back and parse it, returning 0 when the property is
 * absent. For example, setHour(7) stores "7" and getHour() then returns 7.
 */
package kaos.time;

import java.net.URISyntaxException;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.timeConcepts;

public class DateTimeDescriptionImpl extends OntInstanceDescriptionImpl 
	implements DateTimeDescription {
	
	private static final long serialVersionUID = 1153460634318811206L;

	/**
	 * Creates a new named instance typed as the DateTimeDescription time concept.
	 */
	public DateTimeDescriptionImpl(String myName)
	   throws java.net.URISyntaxException {
	   super(myName,timeConcepts.DateTimeDescription());
	}
	
	/**
	 * Wraps an existing serializable ontology model, for example one received from elsewhere,
	 * instead of creating a fresh instance.
	 */
	public DateTimeDescriptionImpl(SerializableOntModelImpl instanceModel) 
	 	throws URISyntaxException {
		super(instanceModel);
	}
	
	public int getDay() {
		return getFirstValueForPropertyAsInt(timeConcepts.day());
	}
	public int getDayOfYear() {
		return getFirstValueForPropertyAsInt(timeConcepts.dayOfWeek());
	}
	public int getHour() {
		return getFirstValueForPropertyAsInt(timeConcepts.hour());
	}
	public int getMinute() {
		return getFirstValueForPropertyAsInt(timeConcepts.minute());
	}
	public int getMonth() {
		return getFirstValueForPropertyAsInt(timeConcepts.month());
	}
	public int getSecond() {
		return getFirstValueForPropertyAsInt(timeConcepts.second());
	}
	public int getWeek() {
		return getFirstValueForPropertyAsInt(timeConcepts.week());
	}
	public int getYear() {
		return getFirstValueForPropertyAsInt(timeConcepts.year());
	}
	
	/**
	 * Shared by all getters. An absent property gives 0, so an unset field cannot be told apart
	 * from an explicit 0. Text that is not a decimal integer makes the Integer constructor throw
	 * NumberFormatException.
	 */
	private int getFirstValueForPropertyAsInt(String propertyName) {
		String valueString = super.getFirstValueForProperty(propertyName);
		if (valueString != null) {
			Integer valueInteger = new Integer(valueString);
			return valueInteger.intValue();
		}	else return 0;
	}

	/**
	 * Each setter stores the value as decimal text, so negative numbers are kept as text such as
	 * "-3" and parse back unchanged.
	 */
	public void setDay(int day) {
		super.addProperty(timeConcepts.day(),new Integer(day).toString());
	}
	public void setDayOfYear(int day) {
		super.addProperty(timeConcepts.dayOfWeek(),(new Integer(day)).toString());
	}
	public void setHour(int hour) {
		super.addProperty(timeConcepts.hour(),(new Integer(hour)).toString());
	}
	public void setMinute(int minute) {
		super.addProperty(timeConcepts.minute(),(new Integer(minute)).toString());
	}
	public void setMonth(int month) {
		super.addProperty(timeConcepts.month(),(new Integer(month)).toString());
	}
	public void setSecond(int second) {
		super.addProperty(timeConcepts.second(),(new Integer(second)).toString());
	}
	public void setWeek(int week) {
		super.addProperty(timeConcepts.week(),(new Integer(week)).toString());
	}
	public void setYear(int year) {
		super.addProperty(timeConcepts.year(),(new Integer(year)).toString());
	}

}
