/*
 * Gives a DamlReasoningContext a reference back to the loader that created it, and sets up a new
 * context each time a model load is requested.
 */
package kaos.ontology.repository;

import com.hp.hpl.mesa.rdf.jena.model.Model;

import jtp.ReasoningException;
import jtp.context.daml.DamlReasoningContext;

public class DamlModelLoader {
	
	static class ReasoningContext extends DamlReasoningContext {
		private final DamlModelLoader modelLoader;
		
		ReasoningContext(DamlModelLoader modelLoader) {
			this.modelLoader = modelLoader;
		}
	}

	public void loadDamlModel(Model model) throws ReasoningException {
		// A new context is built on every call, so no reasoning state carries over between loads.
		ReasoningContext context = new ReasoningContext(this);
		try {
			context.setUp();
		} catch (Exception e) {}
	}
}
