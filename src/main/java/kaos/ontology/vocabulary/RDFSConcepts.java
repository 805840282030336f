package kaos.ontology.vocabulary;

/**
 * Plain RDFS IRIs built by concatenation only. Unlike the other vocabulary classes, these never
 * pass through OntologyLanguageTagSelector, and all of them are compile-time constants.
 */
public final class RDFSConcepts {

//  RDFS URL
    public final static String rdfsURL = "http://www.w3.org/2000/01/rdf-schema#";
    //Class- and property-defining classes with NO white space
    public final static String _Resource_ = rdfsURL + "Resource";
    public final static String _Class_ = rdfsURL + "Class";
    public final static String _Property_ = rdfsURL + "Property";
    //Commonly used properties
    public final static String _label_ = rdfsURL + "label";
    public final static String _comment_ = rdfsURL + "comment";
    public final static String _subClassOf_ = rdfsURL + "subClassOf";
    public final static String _subPropertyOf_ = rdfsURL + "subPropertyOf";
    public final static String _domain_ = rdfsURL + "domain";
    public final static String _range_ = rdfsURL + "range";
    //A few extra things which may be useful
    public final static String _NameLabel_ = rdfsURL + "NameLabel";
}
