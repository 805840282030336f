package kaos.ontology.matching;

/**
 * Different semantic matching techniques are defined by different implementation of
 * SemanticMatcher interface. 
 */
public interface SemanticMatcherFactory {
	
	/**
	 * Just get the new instance of semantic matcher
	 */
	public SemanticMatcher getInstance(String matchingType) throws SemanticMatcherInitializationException;
}
