/*
 * Keeps each duration component as a string-valued property on an ontology instance whose type is
 * the DurationDescription concept. Setters store the int as decimal text and getters parse the
 * first stored value back, so setDays(3) followed by getDays() gives 3. Components are
 * independent: nothing normalises 90 minutes into hours and minutes.
 */
package kaos.time;

import java.net.URISyntaxException;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.timeConcepts;

public class DurationDescriptionImpl extends OntInstanceDescriptionImpl implements DurationDescription {

	private static final long serialVersionUID = -1268133075942237248L;

	/**
	 * Creates a new named instance typed as the DurationDescription time concept.
	 */
	public DurationDescriptionImpl(String myName)
		throws java.net.URISyntaxException {
		super(myName,timeConcepts.DurationDescription());
	}

	/**
	 * Wraps an existing serializable ontology model instead of creating a fresh instance.
	 */
	public DurationDescriptionImpl(SerializableOntModelImpl sourceModel) 
		throws URISyntaxException {
		super(sourceModel);
	}

	public int getDays() {
		return getFirstValueForPropertyAsInt(timeConcepts.days());
	}
	public int getHours() {
		return getFirstValueForPropertyAsInt(timeConcepts.hours());
	}
	public int getMinutes() {
		return getFirstValueForPropertyAsInt(timeConcepts.minutes());
	}
	public int getMonths() {
		return getFirstValueForPropertyAsInt(timeConcepts.months());
	}
	public int getSeconds() {
		return getFirstValueForPropertyAsInt(timeConcepts.seconds());
	}
	public int getWeeks() {
		return getFirstValueForPropertyAsInt(timeConcepts.weeks());
	}
	public int getYears() {
		return getFirstValueForPropertyAsInt(timeConcepts.years());
	}
	
	/**
	 * Returns 0 for an absent component, which is the same as an explicit zero. Non-numeric stored
	 * text makes the Integer constructor throw NumberFormatException.
	 */
	private int getFirstValueForPropertyAsInt(String propertyName) {
		String valueString = super.getFirstValueForProperty(propertyName);
		if (valueString != null) {
			Integer valueInteger = new Integer(valueString);
			return valueInteger.intValue();
		}	else return 0;
	}

	/**
	 * Setters convert the count to decimal text before adding it as the property value.
	 */
	public void setDays(int days) {
		super.addProperty(timeConcepts.days(),new Integer(days).toString());
	}
	public void setHours(int hours) {
		super.addProperty(timeConcepts.hours(),(new Integer(hours)).toString());
	}
	public void setMinutes(int minutes) {
		super.addProperty(timeConcepts.minutes(),(new Integer(minutes)).toString());
	}
	public void setMonths(int months) {
		super.addProperty(timeConcepts.months(),(new Integer(months)).toString());
	}
	public void setSeconds(int seconds) {
		super.addProperty(timeConcepts.seconds(),(new Integer(seconds)).toString());
	}
	public void setWeeks(int weeks) {
		super.addProperty(timeConcepts.weeks(),(new Integer(weeks)).toString());
	}
	public void setYears(int years) {
		super.addProperty(timeConcepts.years(),(new Integer(years)).toString());
	}	
}
