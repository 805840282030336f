/*
 * Exposes robot-related ontology URIs as constants computed once at class initialization by
 * OntologyLanguageTagSelector.selectLanguageForTag, plus static accessors that return them
 * unchanged. All other code sees the same converted strings for the life of the class.
 */
package kaos.robots.ontology;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names of the robot actions, their properties and the updates a robot publishes, in
 * http://ontology.ihmc.us/Robot/RobotAction.owl.
 */
public final class RobotActionConcepts {

	/**
	 * The namespace is private, and unlike the other vocabulary classes here, no accessor exposes
	 * it. Callers see only the full term URIs.
	 */
	private static final String RobotActionOwlURL = "http://ontology.ihmc.us/Robot/RobotAction.owl#";

	public static final String MoveTo =
		OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "MoveTo");
	public static final String GetPose =
		OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "GetPose");
	/**
	 * This is the one lowercase local name among these terms. It follows the same
	 * namespace-plus-name rule.
	 */
	public static final String hasCoordinate =
		OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "hasCoordinate");
	public static final String Movement =
		OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "Movement");
	public static final String SonarContact =
		OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "SonarContact");
	public static final String DetectedObject =
		OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "DetectedObject");
	public static final String SearchArea =
		OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "SearchArea");

	/**
	 * Each accessor returns the value fixed at initialization. None of them calls the selector
	 * again.
	 */
	public static String MoveTo() {
		return MoveTo;
	}

	public static String GetPose() {
		return GetPose;
	}

	public static String hasCoordinate() {
		return hasCoordinate;
	}

	public static String Movement() {
		return Movement;
	}

	public static String SonarContact() {
		return SonarContact;
	}

	public static String DetectedObject() {
		return DetectedObject;
	}

	public static String SearchArea() {
		return SearchArea;
	}
}
