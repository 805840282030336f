/*
 * Checked exception declared by semantic matcher methods, built with or without a message.
 */
package kaos.ontology.matching;

public class SemanticMatcherInitializationException extends Exception {
	
	public SemanticMatcherInitializationException(){
	}
	
	public SemanticMatcherInitializationException(String s){
		super(s);
	}
}
