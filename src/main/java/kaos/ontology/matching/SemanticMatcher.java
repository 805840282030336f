package kaos.ontology.matching;

import java.util.Set;

/**
 * This interface must be implemented by semantic matchers.
 * The matchSemantically() method can be
 * used for two uses. 
 * First, for matching two service advertisement.
 * Second, for matching a service advertisement with a service directive.
 * Or, you can use it match both.  
 * Without a matcher, the pattern matching can't be performed, because there's no logical
 * way to match two strings denoting concepts in a ontology.  
 */
public interface SemanticMatcher {
	
	/**
	 * The directive is typed Object, so each implementation decides which directive types it
	 * accepts.
	 */
	public boolean matchSemantically(String advertisement, Object directive)
									throws SemanticMatcherInitializationException;
	
	/**
	 * Does a set match, where a int is return to indicate how many items 
	 * matched.
	 */
	public int matchSemantically(String concept, Set definitionConcepts)
									throws SemanticMatcherInitializationException;
		
	/**
	 * Not all methods will need
	 * initialization, but, in the case that it is needed, this method is there.
	 * If it is not needed, just leave the method body empty.
	 */
	public void initSemanticMatcher() throws SemanticMatcherInitializationException;
	
}
