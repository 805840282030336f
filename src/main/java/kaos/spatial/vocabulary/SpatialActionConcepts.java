/*
 * Holds three spatial-action terms as string constants. Each is the namespace plus a local name,
 * passed once through OntologyLanguageTagSelector.selectLanguageForTag when the class initializes.
 * Same-named static accessors return those stored values.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class SpatialActionConcepts
{
	private static final String SpatialActionOwlURL = "http://ontology.ihmc.us/Spatial/SpatialAction.owl#";
	public static final String ChangeSpatialDistanceAction = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialActionOwlURL + "ChangeSpatialDistanceAction");
	public static final String hasNewDistance = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialActionOwlURL + "hasNewDistance");
	public static final String hasDistanceReferenceEntity = OntologyLanguageTagSelector
			.selectLanguageForTag(SpatialActionOwlURL + "hasDistanceReferenceEntity");

	/**
	 * Unlike the three term accessors, this recomputes the selector result for the bare namespace
	 * on every call.
	 */
	public static String SpatialActionOwlURL()
	{
		return OntologyLanguageTagSelector.selectLanguageForTag(SpatialActionOwlURL);
	}

	public static String ChangeSpatialDistanceAction()
	{
		return ChangeSpatialDistanceAction;
	}

	public static String hasNewDistance()
	{
		return hasNewDistance;
	}

	public static String hasDistanceReferenceEntity()
	{
		return hasDistanceReferenceEntity;
	}

}
