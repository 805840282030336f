package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/** Vocabulary definitions for the XMLSchema ontology. */
public final class XMLSchemaConcepts {
	/**
	 * Kept private and raw so each term below is built from the unselected namespace plus its
	 * local name, and only then passed through the selector. As a compile-time constant it is
	 * already set when the fields below initialise, whatever their order.
	 */
	private static final String XMLSchemaOwlURL = "http://ontology.ihmc.us/XMLSchema.owl#";

	/** Namespace of the XMLSchema ontology, passed through the language tag selector. */
	public static String XMLSchemaOwlURL() {
		// Runs the selector on every call, while the term fields run it once at class
		// initialisation. If the selector's output can change at run time, this value and the
		// fields can disagree.
		return OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL);
	}

	/** OWL class.
	 * <p>An XSD schema.</p>
	 */
	public static String XMLSchema() {
		// Returns the field below, which is fixed at class load. Callers get the same string
		// whether they use the field or this method.
		return XMLSchema;
	}

	/**
	 * The namespace and local name are joined before selection, so the selector sees the full
	 * term, for example the namespace followed by "XMLSchema".
	 */
	public static final String XMLSchema = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "XMLSchema");

	/** OWL class.
	 * <p>The pattern facet.</p>
	 */
	public static String PatternFacet() {
		return PatternFacet;
	}

	public static final String PatternFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "PatternFacet");

	/** OWL class.
	 * <p>The XML Schema built-in datatypes.</p>
	 */
	public static String XMLSchemaDatatype() {
		return XMLSchemaDatatype;
	}

	public static final String XMLSchemaDatatype = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "XMLSchemaDatatype");

	/** OWL class.
	 * <p>The maxInclusive facet.</p>
	 */
	public static String MaxInclusiveFacet() {
		return MaxInclusiveFacet;
	}

	public static final String MaxInclusiveFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "MaxInclusiveFacet");

	/** OWL class.
	 * <p>All XML Schema datatype facets.</p>
	 */
	public static String XMLSchemaDatatypeFacet() {
		return XMLSchemaDatatypeFacet;
	}

	/**
	 * The specific facet terms above and below all share this namespace, and none of them is built
	 * from this term's string.
	 */
	public static final String XMLSchemaDatatypeFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "XMLSchemaDatatypeFacet");

	/** OWL class.
	 * <p>The minInclusive facet.</p>
	 */
	public static String MinInclusiveFacet() {
		return MinInclusiveFacet;
	}

	public static final String MinInclusiveFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "MinInclusiveFacet");

	/** OWL class.
	 * <p>The minLength facet.</p>
	 */
	public static String MinLengthFacet() {
		return MinLengthFacet;
	}

	public static final String MinLengthFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "MinLengthFacet");

	/** OWL class.
	 * <p>The maxExclusive facet.</p>
	 */
	public static String MaxExclusiveFacet() {
		return MaxExclusiveFacet;
	}

	public static final String MaxExclusiveFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "MaxExclusiveFacet");

	/** OWL class.
	 * <p>The maxLength facet.</p>
	 */
	public static String MaxLengthFacet() {
		return MaxLengthFacet;
	}

	public static final String MaxLengthFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "MaxLengthFacet");

	/** OWL class.
	 * <p>The length facet.</p>
	 */
	public static String LengthFacet() {
		return LengthFacet;
	}

	public static final String LengthFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "LengthFacet");

	/** OWL class.
	 * <p>The minExclusive facet.</p>
	 */
	public static String MinExclusiveFacet() {
		return MinExclusiveFacet;
	}

	public static final String MinExclusiveFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "MinExclusiveFacet");

	/** OWL property.
	 * <p>The value for a given facet</p>
	 */
	public static String facetValue() {
    	// Returns the value computed once at class initialisation; the selector is not consulted
    	// again here.
    	return facetValue;
    }

	public static final String facetValue = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "facetValue");

	/** OWL property.
	 * <p>The base datatype that defines the complex datatype</p>
	 */
	public static String hasBasicType() {
    	return hasBasicType;
    }

	public static final String hasBasicType = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "hasBasicType");

	/** OWL property.
	 * <p>Facet applied during the definition of a complex datatype.</p>
	 */
	public static String hasFacet() {
    	return hasFacet;
    }

	public static final String hasFacet = OntologyLanguageTagSelector.selectLanguageForTag(XMLSchemaOwlURL + "hasFacet");

}
