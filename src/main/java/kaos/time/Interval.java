package kaos.time;

/**
 * An Interval is any temporal entity with a duration, that is, not an instant
 */

public interface Interval extends TemporalEntity {

}
