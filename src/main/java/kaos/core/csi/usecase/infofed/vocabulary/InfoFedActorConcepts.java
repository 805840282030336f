/*
 * Holds ontology identifiers for actor concepts in the info-federation namespace. Each public
 * constant is the namespace plus a local name, passed through selectLanguageForTag once at class
 * load, and each getter returns that cached value. InfoFedActorOwlURL() instead runs the selector
 * on the bare namespace on every call. InfofedAgent reads Federate through its getter and reads
 * hasGeoArea and hasLocalFederatePriority as fields, which give the same strings.
 */
package kaos.core.csi.usecase.infofed.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Contains a set of class URLs corresponding to
 * concepts defined in the InfoFedActor knowledge
 * base.
 **/
public final class InfoFedActorConcepts {

	/**
	 * Namespace ending in '#'; each local name below is appended to it directly.
	 */
	private static final String InfoFedActorOwlURL = "http://ontology.ihmc.us/JBI/InfoFedActor.owl#";
    public static final String Federate = 
    	OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL + "Federate");
    public static final String hasMissionId = 
        OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL + "hasMissionId");
    public static final String hasSecurityLevel = 
        OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL + "hasSecurityLevel");
    public static final String hasPriority = 
        OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL + "hasPriority");

    public static final String hasGeoArea = 
        OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL + "hasGeoArea");
    
    public static final String hasLocalFederatePriority = 
        OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL + "hasLocalFederatePriority");
    
    public static final String isOwnedBy = 
        OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL + "isOwnedBy");
    
    

	
	/**
	 * Computes its result on each call and does not append a local name, unlike the cached
	 * constants.
	 */
	public static String InfoFedActorOwlURL(){
		return OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActorOwlURL);
	}
			
    /**
     * This and the getters below return fields fixed at class load, so repeated calls give the
     * same String instance.
     */
    public static String Federate() {
    	return Federate;
    }

    public static String hasMissionId() {
    	return hasMissionId;
    }

    public static String hasSecurityLevel() {
    	return hasSecurityLevel;
    }

    public static String hasPriority() {
    	return hasPriority;
    }
    
    public static String hasGeoArea() {
    	return hasGeoArea;
    }

    public static String hasLocalFederatePriority() {
    	return hasLocalFederatePriority;
    }

    public static String isOwnedBy() {
    	return isOwnedBy;
    }
	
}
