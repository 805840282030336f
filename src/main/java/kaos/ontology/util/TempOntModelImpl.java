/*
 * Jena ontology model whose no-argument constructor takes its language from
 * OntologyLanguageTagSelector at construction time, passing null for the spec's other arguments.
 */
package kaos.ontology.util;

import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.impl.OntModelImpl;
import com.hp.hpl.jena.rdf.model.Model;

public class TempOntModelImpl extends OntModelImpl {

	public TempOntModelImpl() {
		super(new OntModelSpec(null,null,null,OntologyLanguageTagSelector.getCurrentOntologyLanguage()), null);
	}
	
	public TempOntModelImpl(OntModelSpec spec, Model base) {
		super(spec, base);
	}
	
}
