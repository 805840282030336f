/*
 * Defines the configuration ontology's identifiers as string constants: configuration classes,
 * properties linking a configuration to policies, domains, users, schemas and authorities, and
 * three further terms named Slave, Peer and Master. Each value is built once at class
 * initialization by passing the base URL plus the local name to
 * OntologyLanguageTagSelector.selectLanguageForTag, and the getter of the same name returns that
 * value. The base URL getter differs by applying the selector on each call. All fields are final
 * Strings fixed at initialization, so the class holds no state that can change afterwards.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class KAoSConfigurationConcepts {
	/**
	 * A constant variable, so the initializers that append to it see its value regardless of
	 * declaration order. It is used only inside those concatenations and the URL getter.
	 */
	private static final String KAoSConfigurationOwlURL = "http://ontology.ihmc.us/KAoSConfiguration.owl#";
   /**
    * For example, RelationNetworkType becomes the selector's result for the base URL followed by
    * RelationNetworkType. Field name and local name are the same for every constant in this class,
    * so a term's field can be found from its local name.
    */
   public static final String RelationNetworkType =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "RelationNetworkType");
   public static final String KAoSConfiguration =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "KAoSConfiguration");
   public static final String hasDescription =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasDescription");
   public static final String hasPolicy =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasPolicy");
   public static final String hasRegisteredDomain =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasRegisteredDomain");
   public static final String hasPolicySet =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasPolicySet");
   public static final String hasRelationType =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasRelationType");
   public static final String hasPolicyGUITemplate =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasPolicyGUITemplate");
   public static final String hasFilteredNamespace =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasFilteredNamespace");
   public static final String hasKAoSUser =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasKAoSUser");
   public static final String hasRootActorClass =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasRootActorClass");
   public static final String refersOntologyConcept =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "refersOntologyConcept");
   public static final String hasAuthorityName =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasAuthorityName");
   public static final String hasAuthorityPriority =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasAuthorityPriority");
   public static final String hasTestAction =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasTestAction");
   public static final String hasRegisteredActor =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasRegisteredActor");
   public static final String hasXMLSchema =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "hasXMLSchema");
   /**
    * Slave, Peer and Master are built the same way as the class and property terms; this class
    * sets no order or relation among them.
    */
   public static final String Slave =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "Slave");
   public static final String Peer =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "Peer");
   public static final String Master =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL + "Master");

   /**
    * Calls the selector anew each time. If its output ever differs from what it returned at class
    * load, this URL and the prefixes inside the stored constants can disagree.
    */
   public static String KAoSConfigurationOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(KAoSConfigurationOwlURL); }
   public static String RelationNetworkType() { return RelationNetworkType; }
   public static String KAoSConfiguration() { return KAoSConfiguration; }
   public static String hasDescription() { return hasDescription; }
   public static String hasPolicy() { return hasPolicy; }
   public static String hasRegisteredDomain() { return hasRegisteredDomain; }
   public static String hasPolicySet() { return hasPolicySet; }
   public static String hasRelationType() { return hasRelationType; }
   public static String hasPolicyGUITemplate() { return hasPolicyGUITemplate; }
   public static String hasFilteredNamespace() { return hasFilteredNamespace; }
   public static String hasKAoSUser() { return hasKAoSUser; }
   public static String hasRootActorClass() { return hasRootActorClass; }
   public static String refersOntologyConcept() { return refersOntologyConcept; }
   public static String hasAuthorityName() { return hasAuthorityName; }
   public static String hasAuthorityPriority() { return hasAuthorityPriority; }
   public static String hasTestAction() { return hasTestAction; }
   public static String hasRegisteredActor() { return hasRegisteredActor; }
   public static String hasXMLSchema() { return hasXMLSchema; }
   public static String Slave() { return Slave; }
   public static String Peer() { return Peer; }
   /**
    * Each getter returns its stored field unchanged, so a new term needs both a field above and a
    * getter here.
    */
   public static String Master() { return Master; }
}
