/*
 * Holds the terms of a spatial-relations vocabulary as string constants. Each constant appends a
 * local name to a shared namespace and passes the result once through
 * OntologyLanguageTagSelector.selectLanguageForTag while the class initializes. Every term has a
 * static accessor of the same name that returns the stored field, so both forms always give the
 * same reference. The namespace itself is exposed only through a method, which runs the selector
 * again on each call.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class SpatialRelationsConcepts
{
	/**
	 * This is a compile-time constant, so it is inlined and never null while the fields below are
	 * initialized, regardless of declaration order.
	 */
	private static final String SpatialRelationsOwlURL = "http://ontology.ihmc.us/Spatial/SpatialRelations.owl#";
	/**
	 * The local name is appended verbatim after the '#' that ends the namespace: "behind" becomes
	 * the namespace with "behind" on the end. Case is kept as written, so the field names here
	 * start lower-case to match the appended text. If the selector throws for any term,
	 * initialization of the whole class fails.
	 */
	public static final String behind = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "behind");
	public static final String threeDimensionsSpatialProperty = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "threeDimensionsSpatialProperty");
	public static final String towards = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "towards");
	public static final String inFront = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "inFront");
	public static final String higher = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "higher");
	public static final String backwards = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "backwards");
	public static final String referencedSpatialProperty = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "referencedSpatialProperty");
	public static final String lower = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "lower");
	public static final String spatialProperty = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "spatialProperty");
	public static final String below = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "below");
	public static final String furtherToTheRight = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "furtherToTheRight");
	public static final String canSee = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "canSee");
	public static final String toTheLeft = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "toTheLeft");
	public static final String orientationSpatialProperty = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "orientationSpatialProperty");
	public static final String between = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "between");
	public static final String furtherToTheLeft = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "furtherToTheLeft");
	public static final String currentlySee = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "currentlySee");
	public static final String outside = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "outside");
	public static final String inside = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "inside");
	public static final String toTheRight = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "toTheRight");
	public static final String above = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialRelationsOwlURL + "above");

	/**
	 * The only accessor that calls the selector at call time; it works on the bare namespace, with
	 * no local name appended.
	 */
	public static String SpatialRelationsOwlURL()
	{
		return OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL);
	}

	/**
	 * Returns the value stored at class initialization; no selector call happens here.
	 */
	public static String behind()
	{
		return behind;
	}

	public static String threeDimensionsSpatialProperty()
	{
		return threeDimensionsSpatialProperty;
	}

	public static String towards()
	{
		return towards;
	}

	public static String inFront()
	{
		return inFront;
	}

	public static String higher()
	{
		return higher;
	}

	public static String backwards()
	{
		return backwards;
	}

	public static String referencedSpatialProperty()
	{
		return referencedSpatialProperty;
	}

	public static String lower()
	{
		return lower;
	}

	public static String spatialProperty()
	{
		return spatialProperty;
	}

	public static String below()
	{
		return below;
	}

	public static String furtherToTheRight()
	{
		return furtherToTheRight;
	}

	public static String canSee()
	{
		return canSee;
	}

	public static String toTheLeft()
	{
		return toTheLeft;
	}

	public static String orientationSpatialProperty()
	{
		return orientationSpatialProperty;
	}

	public static String between()
	{
		return between;
	}

	public static String furtherToTheLeft()
	{
		return furtherToTheLeft;
	}

	public static String currentlySee()
	{
		return currentlySee;
	}

	public static String outside()
	{
		return outside;
	}

	public static String inside()
	{
		return inside;
	}

	public static String toTheRight()
	{
		return toTheRight;
	}

	public static String above()
	{
		// Last accessor; a new term needs both a constant and a matching accessor so that the
		// field and method forms stay in step.
		return above;
	}

}
