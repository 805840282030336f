/*
 * Holds ontology identifiers for info-federation actions and their properties. Each constant is
 * built once at class load by appending a local name to a base namespace and passing the result
 * through OntologyLanguageTagSelector.selectLanguageForTag. A matching static getter returns each
 * cached string, so callers can read either the field or the method and get the same value. The
 * namespace getter is the one exception: it runs the selector on the bare namespace on every call.
 */
package kaos.core.csi.usecase.infofed.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Contains a set of class URLs corresponding to
 * concepts defined in the InfoFedAction knowledge
 * base.
 **/
public final class InfoFedActionConcepts {

	/**
	 * Base namespace ending in '#'. Each local name is appended directly, so a constant such as
	 * InfoFedAction is the selector applied to the base followed by "InfoFedAction".
	 */
	private static final String InfoFedActionOwlURL = "http://ontology.ihmc.us/JBI/InfoFedAction.owl#";
	/**
	 * The base is a compile-time constant, so it is ready for every initializer below however the
	 * fields are ordered. Local names are passed exactly as they are spelled here.
	 */
	public static final String AssignResurceLimitForFederatesAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "AssignResurceLimitForFederatesAction");
	public static final String AcceptQueryAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "AcceptQueryAction");
	public static final String InfoFedQueryAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "InfoFedQueryAction");
	public static final String ForwardInfObjectAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "ForwardInfObjectAction");
	public static final String ForwardSubscriptionAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "ForwardSubscriptionAction");
	public static final String ModifyQueryAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "ModifyQueryAction");
	public static final String ForwardQueryAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "ForwardQueryAction");
	public static final String ForwardInformationAboutMetaTypeAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "ForwardInformationAboutMetaTypeAction");
	/**
	 * Built in the same way as the other constants; its position in the list has no effect on its
	 * value.
	 */
	public static final String InfoFedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "InfoFedAction");
	public static final String AcceptInfObjectAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "AcceptInfObjectAction");
	public static final String ModifySubscriptionAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "ModifySubscriptionAction");
	public static final String InfoFedPublishAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "InfoFedPublishAction");
	public static final String ModifyPublishedInfObjectAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "ModifyPublishedInfObjectAction");
	public static final String AcceptNewFederateAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "AcceptNewFederateAction");
	public static final String AssignPriorityToFederateAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "AssignPriorityToFederateAction");
	public static final String InfoFedSubscriptionAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "InfoFedSubscriptionAction");
	public static final String AcceptSubscriptionAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "AcceptSubscriptionAction");
	/**
	 * The remaining constants use the same construction for names that begin with "has".
	 */
	public static final String hasFederatePriority = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasFederatePriority");
	public static final String hasRemoteFederate = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasRemoteFederate");
	public static final String hasResourceUsageLimit = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasResourceUsageLimit");
	public static final String hasQueryPredicate = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasQueryPredicate");
	public static final String hasInfoObjectVersion = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasInfoObjectVersion");
	public static final String hasInfoObjectType = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasInfoObjectType");
	public static final String hasInfoObject = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasInfoObject");
	public static final String hasSubscriptionPredicate = 
		OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL + "hasSubscriptionPredicate");
		
	/**
	 * Unlike the other getters, this one calls the selector on each call and applies it to the
	 * namespace alone, with no local name appended.
	 */
	public static String InfoFedActionOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(InfoFedActionOwlURL);
	}
	/**
	 * This and every getter below return the field computed at class load, so repeated calls do
	 * not call the selector again.
	 */
	public static String AssignResurceLimitForFederatesAction() {
		return AssignResurceLimitForFederatesAction;
	}
	public static String AcceptQueryAction() {
		return AcceptQueryAction;
	}
	public static String InfoFedQueryAction() {
		return InfoFedQueryAction;
	}
	public static String ForwardInfObjectAction() {
		return ForwardInfObjectAction;
	}
	public static String ForwardSubscriptionAction() {
		return ForwardSubscriptionAction;
	}
	public static String ModifyQueryAction() {
		return ModifyQueryAction;
	}
	public static String ForwardQueryAction() {
		return ForwardQueryAction;
	}
	public static String ForwardInformationAboutMetaTypeAction() {
		return ForwardInformationAboutMetaTypeAction;
	}
	/**
	 * Returns the cached InfoFedAction value; the field and this method always agree.
	 */
	public static String InfoFedAction() {
		return InfoFedAction;
	}
	public static String AcceptInfObjectAction() {
		return AcceptInfObjectAction;
	}
	public static String ModifySubscriptionAction() {
		return ModifySubscriptionAction;
	}
	public static String InfoFedPublishAction() {
		return InfoFedPublishAction;
	}
	public static String ModifyPublishedInfObjectAction() {
		return ModifyPublishedInfObjectAction;
	}
	public static String AcceptNewFederateAction() {
		return AcceptNewFederateAction;
	}
	public static String AssignPriorityToFederateAction() {
		return AssignPriorityToFederateAction;
	}
	public static String InfoFedSubscriptionAction() {
		return InfoFedSubscriptionAction;
	}
	public static String AcceptSubscriptionAction() {
		return AcceptSubscriptionAction;
	}
	/**
	 * The property getters from here on follow the same pattern and simply return their cached
	 * fields.
	 */
	public static String hasFederatePriority() {
		return hasFederatePriority;
	}
	public static String hasRemoteFederate() {
		return hasRemoteFederate;
	}
	public static String hasResourceUsageLimit() {
		return hasResourceUsageLimit;
	}
	public static String hasQueryPredicate() {
		return hasQueryPredicate;
	}
	public static String hasInfoObjectVersion() {
		return hasInfoObjectVersion;
	}
	public static String hasInfoObjectType() {
		return hasInfoObjectType;
	}
	public static String hasInfoObject() {
		return hasInfoObject;
	}
	public static String hasSubscriptionPredicate() {
		return hasSubscriptionPredicate;
	}
	
	
}
