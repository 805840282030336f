package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/** Vocabulary definitions for the time ontology. */
public final class timeConcepts {
	/**
	 * Kept private and raw; every public term below joins this with a local name before selection.
	 * Because it is a compile-time constant, moving fields around cannot make a term see it unset.
	 */
	private static final String timeOwlURL = "http://www.w3.org/2006/time.rdf#";

	/** Namespace of the time ontology, passed through the language tag selector. */
	public static String timeOwlURL() {
		// Selected on each call, unlike the term fields, which are selected once when the class
		// loads. If the selector can give a different result later, this value may no longer match
		// the namespace used by the fields.
		return OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL);
	}

	/** OWL class.
	 * <p>Generalization of Instant and Interval.</p>
	 */
	public static String TemporalEntity() {
		// Every accessor in this class returns its matching public final field, so the method and
		// the field always give the same string.
		return TemporalEntity;
	}

	/**
	 * The full term is built first and then selected, for example namespace plus "TemporalEntity".
	 * The selector therefore decides the form of the whole term, not only the namespace.
	 */
	public static final String TemporalEntity = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "TemporalEntity");

	/** A time interval described by dateTime values. */
	public static String DateTimeInterval() {
		return DateTimeInterval;
	}

	public static final String DateTimeInterval = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "DateTimeInterval");

	/** An interval of time. */
	public static String Interval() {
		return Interval;
	}

	/**
	 * Only the local names "Interval" and "ProperInterval" set these two terms apart; the
	 * namespace and the selection step are the same.
	 */
	public static final String Interval = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Interval");

	/** OWL class.
	 * <p>An interval of time that has appreciable extent.
	 If x is a ProperInterval, then the beginning and end of x are distinct,
	 as are the beginning and the end of x from x itself.</p>
	 */
	public static String ProperInterval() {
		return ProperInterval;
	}

	public static final String ProperInterval = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "ProperInterval");

	/** A year. */
	public static String Year() {
		return Year;
	}

	/**
	 * "Year" here and "year" further down are separate terms. Local names are case sensitive, so
	 * swapping them changes which term is produced. The same holds for DayOfWeek and dayOfWeek.
	 */
	public static final String Year = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Year");

	/** A unit used to describe duration */
	public static String TemporalUnit() {
		return TemporalUnit;
	}

	public static final String TemporalUnit = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "TemporalUnit");

	/** Represents a duration of time. */
	public static String DurationDescription() {
		return DurationDescription;
	}

	public static final String DurationDescription = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "DurationDescription");

	/** Represents a moment in time with specific temporal units. */
	public static String DateTimeDescription() {
		return DateTimeDescription;
	}

	public static final String DateTimeDescription = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "DateTimeDescription");

	/** OWL class.
	 * <p>A temporal entity with zero extent or duration.</p>
	 */
	public static String Instant() {
		return Instant;
	}

	public static final String Instant = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Instant");

	/** OWL class.
	 * <p>An event that happens over a temporal duration.</p>
	 */
	public static String IntervalEvent() {
		return IntervalEvent;
	}

	public static final String IntervalEvent = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "IntervalEvent");

	/** The month January. */
	public static String January() {
		return January;
	}

	public static final String January = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "January");

	/** A day of the week. */
	public static String DayOfWeek() {
		return DayOfWeek;
	}

	/**
	 * The class term; the property "dayOfWeek" further down uses the same letters in lower case
	 * and is a different term.
	 */
	public static final String DayOfWeek = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "DayOfWeek");

	/** OWL property.
	 * <p>Use this property to set the hour of a dateTime.</p>
	 */
	public static String hour() {
    	return hour;
    }

	/**
	 * The singular time-part properties (hour, minute, second, day, week, month, year) are
	 * distinct from the plural duration units (hours, minutes, seconds, days, weeks, months,
	 * years). Keep the two sets apart when editing.
	 */
	public static final String hour = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "hour");

	/** OWL property.
	 * <p>Unit type for defining durations which are based on days.</p>
	 */
	public static String days() {
    	return days;
    }

	/**
	 * A duration unit, unlike "day", which sets a part of a dateTime.
	 */
	public static final String days = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "days");

	/** OWL property.
	 * <p>Unit type for durations based on seconds.</p>
	 */
	public static String seconds() {
    	return seconds;
    }

	public static final String seconds = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "seconds");

	/** OWL property.
	 * <p>Use this property to relate a temporal entity with a description of its duration.</p>
	 */
	public static String hasDurationDescription() {
    	return hasDurationDescription;
    }

	public static final String hasDurationDescription = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "hasDurationDescription");

	/** OWL property.
	 * <p>Use this property to relate two temporal entities by asserting that the first temporal entity is
	 before in time than the second temporal entity.</p>
	 */
	public static String before() {
    	return before;
    }

	public static final String before = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "before");

	/** Use this property to set the week of a dateTime */
	public static String week() {
		return week;
	}

	/**
	 * A time-part property; "weeks" is the duration unit and "unitWeek" is the unitType value.
	 */
	public static final String week = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "week");

	/** OWL property.
	 * <p>If two intervals overlap, but otherwise carry no information about themselves,
	 this is reported with intervalOverlaps.</p>
	 */
	public static String intervalOverlaps() {
    	return intervalOverlaps;
    }

	/**
	 * Each interval relation here is paired with its inverse: Overlaps/OverlappedBy,
	 * Starts/StartedBy, Finishes/FinishedBy, Meets/MetBy, Before/After. Each side is its own
	 * constant, so adding or renaming one side does not change the other.
	 */
	public static final String intervalOverlaps = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalOverlaps");

	/** OWL property.
	 * <p>Use this property to relate an interval with an instant inside it.</p>
	 */
	public static String inside() {
    	return inside;
    }

	public static final String inside = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "inside");

	/** Use this property to relate a time interval with a temporal
	   instant that marks its beginning. */
	public static String hasBeginning() {
		return hasBeginning;
	}

	public static final String hasBeginning = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "hasBeginning");

	/** unit type for durations based on hours*/
	public static String hours() {
		return hours;
	}

	public static final String hours = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "hours");

	/** Unit type for defining durations which are based on weeks.*/
	public static String weeks() {
		return weeks;
	}

	public static final String weeks = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "weeks");

	/** Use this property to set the year of a dateTime */
	public static String year() {
		return year;
	}

	/**
	 * Lower case marks the property that sets the year of a dateTime; "Year" near the top of this
	 * class is the class term.
	 */
	public static final String year = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "year");

	/** OWL property.
	 * <p>If two intervals are identical, this is reported with intervalEquals.</p>
	 */
	public static String intervalEquals() {
    	return intervalEquals;
    }

	public static final String intervalEquals = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalEquals");

	/** Use this property to relate a time instant with a 
	    dateTime description. */
	public static String inDateTime() {
		return inDateTime;
	}

	public static final String inDateTime = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "inDateTime");

	/** OWL property.
	 * <p>Represents the XML Schema dateTime string describing a DateTimeInterval.</p>
	 */
	public static String xsdDateTime() {
    	return xsdDateTime;
    }

	/**
	 * Distinct from inXSDDateTime: the two local names differ, so they produce different terms.
	 */
	public static final String xsdDateTime = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "xsdDateTime");

	/** OWL property.
	 * <p>If the beginnings of two intervals are identical, this is reported with intervalStarts.</p>
	 */
	public static String intervalStarts() {
    	return intervalStarts;
    }

	public static final String intervalStarts = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalStarts");

	/** Use this property to set the time zone of a dateTime */
	public static String timeZone() {
		return timeZone;
	}

	public static final String timeZone = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "timeZone");

	/** Use this property to set the day of a month of dateTime */
	public static String day() {
		return day;
	}

	public static final String day = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "day");

	/** If an interval contains another, this is reported with
	    intervalContains. */
	public static String intervalContains() {
		return intervalContains;
	}

	public static final String intervalContains = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalContains");

	/** Use this property to set the day of a year of dateTime */
	public static String dayOfYear() {
		return dayOfYear;
	}

	public static final String dayOfYear = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "dayOfYear");

	/** Unit type for defining durations which are based on years*/
	public static String years() {
		return years;
	}

	public static final String years = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "years");

	/** OWL property.
	 * <p>Use this property to relate a temporal instant with a dateTime description of that instant.</p>
	 */
	public static String hasDateTimeDescription() {
    	return hasDateTimeDescription;
    }

	public static final String hasDateTimeDescription = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "hasDateTimeDescription");

	/** OWL property.
	 * <p>The inverse of intervalOverlaps.</p>
	 */
	public static String intervalOverlappedBy() {
    	return intervalOverlappedBy;
    }

	public static final String intervalOverlappedBy = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalOverlappedBy");

	/** OWL property.
	 * <p>The inverse of intervalFinishes.</p>
	 */
	public static String intervalFinishedBy() {
    	return intervalFinishedBy;
    }

	public static final String intervalFinishedBy = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalFinishedBy");

	/** Use this property to set the minute of a dateTime */
	public static String minute() {
		return minute;
	}

	public static final String minute = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "minute");

	/** Use this property to relate a time instant with a 
	    dateTime description using XSD description of the
	    time in the form yyyy-mm-ddThh:mm:ss.fffffffff[zzz] */
	public static String inXSDDateTime() {
		return inXSDDateTime;
	}

	/**
	 * The expected literal form follows the XSD dateTime pattern given above, for example
	 * 2000-01-02T03:04:05 with an optional zone.
	 */
	public static final String inXSDDateTime = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "inXSDDateTime");

	/** Unit type for durations based on months*/
	public static String months() {
		return months;
	}

	public static final String months = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "months");

	/** Use this property to set the second of a minute of a timeInstant*/
	public static String second() {
		return second;
	}

	public static final String second = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "second");

	/** OWL property.
	 * <p>Use this property to relate two temporal entities by asserting that the first temporal entity is
	 after than the second temporal entity.</p>
	 */
	public static String after() {
    	return after;
    }

	public static final String after = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "after");

	/** unit type for durations based on minutes*/
	public static String minutes() {
		return minutes;
	}

	public static final String minutes = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "minutes");

	/** Use this property to relate a time interval with a temporal
	   instant that marks its end. */
	public static String hasEnd() {
		return hasEnd;
	}

	public static final String hasEnd = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "hasEnd");

	/** OWL property.
	 * <p>If an interval is properly during another, this is reported using the intervalDuring predicate.</p>
	 */
	public static String intervalDuring() {
    	return intervalDuring;
    }

	public static final String intervalDuring = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalDuring");

	/** OWL property.
	 * <p>If the ends of two intervals are identical, this is reported using the intervalFinishes property.</p>
	 */
	public static String intervalFinishes() {
    	return intervalFinishes;
    }

	public static final String intervalFinishes = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalFinishes");

	/** OWL property.
	 * <p>If two intervals are disjoint, and the first interval comes before the second, this is reported with intervalBefore.</p>
	 */
	public static String intervalBefore() {
    	return intervalBefore;
    }

	public static final String intervalBefore = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalBefore");

	/** OWL property.
	 * <p>The first and last intervals have disjoint parts, but abut each other,
	 so that the ending point of the first is the same as the beginning point of the second.</p>
	 */
	public static String intervalMeets() {
    	return intervalMeets;
    }

	public static final String intervalMeets = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalMeets");

	/** The opposite of intervalBefore
	Use this property to relate two temporal entities by asserting that the first temporal Interval is
after in time than the second temporal Interval. */
	public static String intervalAfter() {
		return intervalAfter;
	}

	public static final String intervalAfter = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalAfter");

	/** Use to describe the type of unit of measurement*/
	public static String unitType() {
		return unitType;
	}

	/**
	 * The unit* constants below are meant as values of this property; each is a separate term from
	 * the matching duration unit, for example unitHour and hours.
	 */
	public static final String unitType = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitType");

	/** Use this property to set the day of the week of timeInstant*/
	public static String dayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * Lower-case property that sets the weekday of an instant; its value would be one of the
	 * weekday terms in this class.
	 */
	public static final String dayOfWeek = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "dayOfWeek");

	/** OWL property.
	 * <p>Use this property to set month of the year of dateTime</p>
	 */
	public static String month() {
    	return month;
    }

	public static final String month = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "month");

	/** OWL property.
	 * <p>The opposite of intervalMeets</p>
	 */
	public static String intervalMetBy() {
    	return intervalMetBy;
    }

	public static final String intervalMetBy = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalMetBy");

	/** OWL property.
	 * <p>The inverse of intervalStarts.</p>
	 */
	public static String intervalStartedBy() {
    	return intervalStartedBy;
    }

	public static final String intervalStartedBy = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "intervalStartedBy");

	/** The day Thursday.*/
	public static String Thursday() {
		return Thursday;
	}

	public static final String Thursday = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Thursday");

	/**	Used as unitType to describe a time instant like 'the third week of'*/
	public static String unitWeek() {
		return unitWeek;
	}

	/**
	 * An ordinal unit: "the third week of" is this unit with a count of 3. This differs from
	 * "weeks", which measures a length of time.
	 */
	public static final String unitWeek = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitWeek");

	/**	Used as unitType to describe a time instant like 'the 7th hour of'*/
	public static String unitHour() {
		return unitHour;
	}

	public static final String unitHour = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitHour");

	/**	Used as unitType to describe a time instant like 'the 19th day of'*/
	public static String unitDay() {
		return unitDay;
	}

	public static final String unitDay = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitDay");

	/** The day Monday.*/
	public static String Monday() {
		return Monday;
	}

	public static final String Monday = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Monday");

	/**	Used as unitType to describe a time instant like 'the 1994th year'*/
	public static String unitYear() {
		return unitYear;
	}

	/**
	 * Used for an absolute year count, as in 'the 1994th year', so no enclosing period is implied.
	 */
	public static final String unitYear = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitYear");

	/** Used as unitType to describe a time instant like 'the 53rd minute of'*/
	public static String unitMinute() {
		return unitMinute;
	}

	public static final String unitMinute = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitMinute");

	/** The day Friday.*/
	public static String Friday() {
		return Friday;
	}

	public static final String Friday = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Friday");

	/** The day Saturday.*/
	public static String Saturday() {
		return Saturday;
	}

	public static final String Saturday = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Saturday");

	/** The day Sunday.*/
	public static String Sunday() {
		return Sunday;
	}

	/**
	 * The seven weekday terms are scattered through the class rather than listed in order. Their
	 * order has no effect, because each is a separate static field with no dependence on the
	 * others.
	 */
	public static final String Sunday = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Sunday");

	/**	Used as unitType to describe a time instant like 'the 11th month of'*/
	public static String unitMonth() {
		return unitMonth;
	}

	public static final String unitMonth = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitMonth");

	/** The day Wednesday.*/
	public static String Wednesday() {
		return Wednesday;
	}

	public static final String Wednesday = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Wednesday");

	/**	Used as unitType to describe a time instant like 'the 22nd second of'*/
	public static String unitSecond() {
		return unitSecond;
	}

	public static final String unitSecond = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "unitSecond");

	/** The day Tuesday.*/
	public static String Tuesday() {
		return Tuesday;
	}

	public static final String Tuesday = OntologyLanguageTagSelector.selectLanguageForTag(timeOwlURL + "Tuesday");

}
