/*
 * Holds two physical security class concepts, each built once at class load from the namespace
 * plus a local name via selectLanguageForTag, and exposed both as a constant and as an accessor.
 */
package kaos.ontology.vocabulary.security;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class PhysicalSecurityClassesConcepts {
	
	private static final String PhysicalSecurityClassesOwlURL = "http://ontology.ihmc.us/Security/PhysicalSecurity/PhysicalSecurityClasses.owl#";

		/**
		 * Unlike the concept accessors, this runs selectLanguageForTag on each call instead of
		 * returning a cached value.
		 */
		public static String PhysicalSecurityClassesOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityClassesOwlURL);
	}

	public static final String GaragePatrol = 
		OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityClassesOwlURL + "GaragePatrol");
	public static String GaragePatrol() {
		return GaragePatrol;
	}

	public static final String VehicleInspection = 
		OntologyLanguageTagSelector.selectLanguageForTag(PhysicalSecurityClassesOwlURL + "VehicleInspection");
	public static String VehicleInspection() {
		return VehicleInspection;
	}

}
