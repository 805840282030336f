/*
 * Holds the physical security action vocabulary. Each concept identifier is the namespace plus a
 * local name, passed once through selectLanguageForTag when the class loads. The result is cached
 * in a public constant and returned by a matching accessor. The namespace accessor instead applies
 * selectLanguageForTag to the raw namespace on every call.
 */
package kaos.ontology.vocabulary.security;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class PhysicalSecurityActionConcepts {
	
	/**
	 * Namespace ending in '#', so appending a local name gives a full concept identifier; only the
	 * accessor below and the constant initializers read it.
	 */
	private static final String PhysicalSecurityActionOwlURL = "http://ontology.ihmc.us/Security/PhysicalSecurity/PhysicalSecurityAction.owl#";

		public static String PhysicalSecurityActionOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityActionOwlURL);
	}

	public static final String PatrolLevel = 
		OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityActionOwlURL + "PatrolLevel");
	public static String PatrolLevel() {
		return PatrolLevel;
	}

	public static final String InspectLicensePlate = 
		OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityActionOwlURL + "InspectLicensePlate");
	public static String InspectLicensePlate() {
		return InspectLicensePlate;
	}

	public static final String LookInsideCar = 
		OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityActionOwlURL + "LookInsideCar");
	public static String LookInsideCar() {
		return LookInsideCar;
	}

	public static final String InspectVIN = 
		OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityActionOwlURL + "InspectVIN");
	public static String InspectVIN() {
		return InspectVIN;
	}

	public static final String Patrol = 
		OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityActionOwlURL + "Patrol");
	public static String Patrol() {
		return Patrol;
	}

}
