/*
 * Holds the terms of a physical-place vocabulary, each made by appending a local name to one
 * namespace and passing it once through OntologyLanguageTagSelector.selectLanguageForTag at class
 * initialization. Same-named static accessors return the stored values, except the namespace
 * accessor, which recomputes its result on each call.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class PhysicalPlaceConcepts
{
	/**
	 * This is a compile-time constant, so it is inlined and is already set when the static fields
	 * below are initialized.
	 */
	private static final String PhysicalPlaceOwlURL = "http://ontology.ihmc.us/Spatial/PhysicalPlace.owl#";
	/**
	 * The namespace ends in '#', so this constant is that namespace immediately followed by
	 * "Area", with nothing added between them.
	 */
	public static final String Area = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "Area");
	public static final String Block = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "Block");
	public static final String UnknownPhysicalPlace = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "UnknownPhysicalPlace");
	public static final String PhysicalPlace = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "PhysicalPlace");
	public static final String Circle = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "Circle");
	public static final String Rectangle = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "Rectangle");
	public static final String Point = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "Point");
	public static final String hasCornerPoint = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "hasCornerPoint");
	public static final String hasOppositeCornerPoint = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "hasOppositeCornerPoint");
	public static final String hasRadius = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "hasRadius");
	/**
	 * The local name is appended exactly as written, so the field name and the appended text must
	 * stay identical for the term to match.
	 */
	public static final String hasCentertPoint = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalPlaceOwlURL + "hasCentertPoint");

	/**
	 * Calls the selector on the bare namespace each time it is called, instead of returning a
	 * stored field.
	 */
	public static String PhysicalPlaceOwlURL()
	{
		return OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL);
	}

	public static String Area()
	{
		return Area;
	}

	public static String Block()
	{
		return Block;
	}

	public static String UnknownPhysicalPlace()
	{
		return UnknownPhysicalPlace;
	}

	public static String PhysicalPlace()
	{
		return PhysicalPlace;
	}

	public static String Circle()
	{
		return Circle;
	}

	public static String Rectangle()
	{
		return Rectangle;
	}

	public static String Point()
	{
		return Point;
	}

	public static String hasCornerPoint()
	{
		return hasCornerPoint;
	}

	public static String hasOppositeCornerPoint()
	{
		return hasOppositeCornerPoint;
	}

	public static String hasRadius()
	{
		return hasRadius;
	}

	public static String hasCentertPoint()
	{
		return hasCentertPoint;
	}

}
