/*
 * Holds up to two KIFTriple objects at positions 1 and 2 and one connector, and renders them as
 * KIF text. With the connector "none", getQueryAsText returns only triple 1's text. With "and" or
 * "or", it wraps both triples in a parenthesised expression. Each triple renders itself through
 * KIFTriple.getTripleAsText, and a failure there is rethrown with the triple's position added.
 * Setters quietly ignore positions or connectors they do not accept.
 */
package kaos.ontology.query;

import java.io.Serializable;
import java.util.Vector;

import kaos.core.util.Logger;

public class KIFQuery implements Serializable {
	
	private static final long serialVersionUID = 4771846104802209044L;
	
	public final static String KIF_AND = "and" ;
	public final static String KIF_OR = "or" ;
	public final static String KIF_NONE = "none";
	
	private Vector myKIFTriples ;
	private String myKIFTriplesConnector ;
	private String myQueryDescription ;
	
	private Logger _logger = Logger.getLogger(this) ;
	
	public KIFQuery() {
		myKIFTriples = new Vector() ;
		// index 0 is unused, triples are addressed by positions 1 and 2
		myKIFTriples.add(0, null);
		myKIFTriples.add(1, null);
		myKIFTriples.add(2, null);
		// Starting at "none" means getQueryAsText reads only triple 1 until a connector is set.
		myKIFTriplesConnector = KIF_NONE ;
	}
	
	public String getQueryDescription() {
		return myQueryDescription;
	}

	public void setQueryDescription (String aDescription) {
		myQueryDescription = aDescription ;
	}
	
	public KIFTriple getKIFTriple (int position) {
		// Any position other than 1 or 2 yields null instead of an index error.
		if (position == 1 || position == 2) {
			return (KIFTriple)(myKIFTriples.get(position));
		} else {
			return null ;
		}
	}
	
	public void setKIFTriple (int position, KIFTriple aTriple) {
		if (position == 1 || position == 2) {
			myKIFTriples.set (position, aTriple);
		} 
	}

	public String getKIFTripleConnector (int position) {
		// Only position 1 has a connector, the one that joins triple 1 and triple 2.
		if (position == 1) {
			return myKIFTriplesConnector;
		} else {
			return null ;
		}
	}
	
	public void setKIFTripleConnector (int position, String aConnector) {
		// Values other than the three constants leave the connector unchanged. The position
		// argument is never checked, so any position sets the one connector.
		if (KIF_AND.equals(aConnector) || 
				KIF_OR.equals(aConnector) || 
				KIF_NONE.equals(aConnector)) {
			myKIFTriplesConnector = aConnector;
		} 
	}
	
	public String getQueryAsText () throws QueryComponentNotReady {
		final String INCOMPLETE_QUERY = "Triple " ;
		if (myKIFTriplesConnector.equals(KIF_NONE)) {
			try {
				return ((KIFTriple)myKIFTriples.get(1)).getTripleAsText();
			} catch (QueryComponentNotReady e) {
				throw new QueryComponentNotReady(INCOMPLETE_QUERY + 1 + ", " + e.getMessage());
			}
		} else {
			// Example: connector "and" with triples "(a b c)" and "(holds ?x y z)" gives "(and (a
			// b c) (holds ?x y z))".
			String strQuery = "(" + myKIFTriplesConnector + " ";
			try {
				strQuery = strQuery + ((KIFTriple)myKIFTriples.get(1)).getTripleAsText();
			} catch (QueryComponentNotReady e) {
				// The message names the failing triple, such as "Triple 1, " followed by the inner
				// message.
				throw new QueryComponentNotReady(INCOMPLETE_QUERY + 1 + ", " + e.getMessage());
			}
			strQuery += " ";
			try {
				strQuery = strQuery + ((KIFTriple)myKIFTriples.get(2)).getTripleAsText();
			} catch (QueryComponentNotReady e) {
				throw new QueryComponentNotReady(INCOMPLETE_QUERY + 2 + ", " + e.getMessage());
			}
			strQuery += ")";
			return strQuery ;
		}
	}
	
   /**
	* Printing string to logger.
	* @param str - The string to print.
	* @param priority - Priority of print.
	*/
	protected void printDebugString(String str, int priority) 
	{
		_logger.logMessage("**** " +
			this.getClass().getName() + "\n                " + str, priority);
	}

}
