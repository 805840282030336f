package kaos.time;

/**
 * 	A proper interval is a temporal interval with non-zero length
 */
public interface ProperInterval extends Interval {

}
