/*
 * Provides OWL vocabulary URIs as string constants. Each constant is computed once, when the class
 * is initialized, by appending a local name to the OWL namespace and passing the result to
 * OntologyLanguageTagSelector.selectLanguageForTag. The accessor methods return those stored
 * values, so a selector result that would differ after initialization does not reach them. Only
 * OWLURL() calls the selector again on every call.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the OWL language namespace. Passed through the selector, they move to the DAML+OIL
 * namespace when that language is selected. OntologyClass stands for owl:Class.
 */
public final class OWLConcepts {
	/**
	 * The namespace is kept private and unconverted. Callers reach it through OWLURL(), which
	 * converts it on each call.
	 */
	private static final String OWLURL = "http://www.w3.org/2002/07/owl#";
   public static final String Thing =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "Thing");
   /**
    * Like the other fields, it holds the selector's result for the namespace followed by the local
    * name "Class", not the raw string.
    */
   public static final String OntologyClass =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "Class");
   public static final String ObjectProperty =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "ObjectProperty");
   public static final String DatatypeProperty =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "DatatypeProperty");
   public static final String FunctionalProperty =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "FunctionalProperty");
   public static final String onProperty =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "onProperty");
   public static final String allValuesFrom =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "allValuesFrom");
   public static final String disjointWith =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "disjointWith");
   public static final String imports =
      OntologyLanguageTagSelector.selectLanguageForTag(OWLURL + "imports");

   /**
    * Unlike the accessors below, this one runs the selector at call time instead of returning a
    * value fixed at initialization.
    */
   public static String OWLURL() { return OntologyLanguageTagSelector.selectLanguageForTag(OWLURL); }
   /**
    * The remaining accessors return the constants unchanged and give method-style access to the
    * same values.
    */
   public static String Thing() { return Thing; }
   public static String OntologyClass() { return OntologyClass; }
   public static String ObjectProperty() { return ObjectProperty; }
   public static String DatatypeProperty() { return DatatypeProperty; }
   public static String FunctionalProperty() { return FunctionalProperty; }
   public static String onProperty() { return onProperty; }
   public static String allValuesFrom() { return allValuesFrom; }
   public static String disjointWith() { return disjointWith; }
   public static String imports() { return imports; }
}
