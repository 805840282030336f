package kaos.ontology.query;

import java.io.Serializable;
import java.util.Vector;

/**
 * A subject, predicate and object triple stored in slots 1 to 3; slot 0 stays null.
 */
public class KIFTriple implements Serializable{
	
	private static final long serialVersionUID = 2610898418652986867L;
	
	private Vector  myKIFTripleElements = new Vector() ;
	
	public KIFTriple() {
		// index 0 is unused, elements are addressed by positions 1 to 3
		myKIFTripleElements.add(0, null);
		myKIFTripleElements.add(1, null);
		myKIFTripleElements.add(2, null);
		myKIFTripleElements.add(3, null);
	}
	
	public KIFTripleElement getKIFTripleElement (int position) {
		// Only positions 1 to 3 are valid; any other position returns null.
		if (position > 0 && position <4) {
			return (KIFTripleElement)myKIFTripleElements.get(position);
		} else {
			return null ;
		}
	}
	
	public void setKIFTripleElement (int position, KIFTripleElement anElement) {
		if (position > 0 && position <4) {
			myKIFTripleElements.set(position,anElement);
		} 
	}
	
	/**
	 * When the first element is a variable the output starts with "holds ", e.g. "(holds ?p x y)".
	 * Elements are separated by single spaces, and a null first element throws NullPointerException.
	 */
	public String getTripleAsText () throws QueryComponentNotReady {
		String strTriple = "(";
		if  (((KIFTripleElement)myKIFTripleElements.get(1)).getType().equals(KIFTripleElement.KIF_VARIABLE)) {
			strTriple += "holds "; 
		}
		int i = 1 ;
		while (i < 4) {
			try {
				strTriple = strTriple + (i > 1 ? " " : "") + ((KIFTripleElement)myKIFTripleElements.get(i)).getTripleElementAsText();
				i++;
			} catch (QueryComponentNotReady e) {
				// Reports the 1-based position of the element that was not ready.
				throw new QueryComponentNotReady("Element " + i );
			}
		}
		strTriple += ")";
		return strTriple ;
	}
}
