/*
 * Maps each matching type to a registered semantic matcher: setMatcher stores or replaces it, and
 * getInstance hands back that same object.
 */
package kaos.ontology.matching;

import java.util.Hashtable;

import kaos.core.util.Logger;

public final class SemanticMatcherFactoryImpl implements SemanticMatcherFactory {
	
	private Hashtable _matchers;
	
	public SemanticMatcherFactoryImpl(){
		_matchers = new Hashtable();
	}
	
	public final void setMatcher(String matchingType, SemanticMatcher semanticMatcher){
		_matchers.put(matchingType, semanticMatcher);
	}
	
	public final SemanticMatcher getInstance(String matchingType) throws SemanticMatcherInitializationException { 		
		// Returns null for an unregistered type and never builds a new matcher.
		return (SemanticMatcher) _matchers.get(matchingType);
	}
	
	protected final void printDebugString(String rString, int infoType){
		Logger.getLogger(this).logMessage("**** "+this.getClass().getName() + rString, infoType);
	}
}
