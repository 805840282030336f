/*
 * Holds one term of a triple: a type, a name and a namespace. getTripleElementAsText renders a
 * concept as its bare name and a variable as "?" plus its name, and the namespace plays no part in
 * that text.
 */
package kaos.ontology.query;

import java.io.Serializable;

public class KIFTripleElement implements Serializable {
	
	private static final long serialVersionUID = -66547542717447902L;
	
	public final static String KIF_CONCEPT = "concept";
	public final static String KIF_VARIABLE = "variable";
	
	private String myElementType ;
	private String myNamespace ;
	private String myName ;
	
	public String getType() {
		return myElementType;
	}
	
	public void setType(String aType) {
		// A type other than the two constants is ignored and the previous type stays. A null
		// argument throws NullPointerException.
		if (aType.equals(KIF_CONCEPT) || aType.equals(KIF_VARIABLE)) {
			myElementType = aType;
		}
	}
	
	public String getName() {
		return myName;
	}
	
	public void setName(String aName) {
		myName = aName;
	}
	
	public String getNamespace() {
		return myNamespace;
	}
	
	public void setNamespace(String aNamespace) {
		myNamespace = aNamespace;
	}
	
	public String getTripleElementAsText() throws QueryComponentNotReady {
		// Both type and name must be set. Otherwise it throws QueryComponentNotReady, which
		// KIFTriple reports as "Element n".
		if (myElementType != null && myName != null) {
			if (myElementType.equals(KIF_CONCEPT)) {
				return myName;
			} else if (myElementType.equals(KIF_VARIABLE)) {
				return "?" + myName;
			} else {
				return "";
			}
		} else {
			throw new QueryComponentNotReady();
		}
	}
}
