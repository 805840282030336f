/*
 * Names the terms of the entity ontology as string constants, covering classes such as Entity,
 * Role and State and properties such as hasPart and isPartOf. Each constant is the base URL with a
 * local name appended, run once through OntologyLanguageTagSelector.selectLanguageForTag while the
 * class initializes. The getters that follow only return those stored strings, while the base URL
 * is exposed through a getter that repeats the selection on each call. Every field is a final
 * String fixed at initialization, so nothing here changes afterwards and reads need no
 * coordination between threads.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class EntityConcepts {
	/**
	 * A compile-time constant, so the field initializers below can concatenate it regardless of
	 * their order. Code outside the class sees it only in its selected form, through
	 * EntityOwlURL().
	 */
	private static final String EntityOwlURL = "http://ontology.ihmc.us/Entity.owl#";
   /**
    * For example, this field holds selectLanguageForTag applied to the base URL followed by
    * ComputingEntity. If any such call throws, class initialization fails: the first use raises
    * ExceptionInInitializerError and later uses raise NoClassDefFoundError.
    */
   public static final String ComputingEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "ComputingEntity");
   public static final String LogicalEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "LogicalEntity");
   public static final String AbstractEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "AbstractEntity");
   public static final String SpatioTemporalEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "SpatioTemporalEntity");
   public static final String ProvenanceDescriptor =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "ProvenanceDescriptor");
   public static final String PhysicalEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "PhysicalEntity");
   public static final String RelationalEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "RelationalEntity");
   public static final String Entity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "Entity");
   public static final String Role =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "Role");
   public static final String State =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "State");
   public static final String NumericEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "NumericEntity");
   public static final String DeonticEntity =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "DeonticEntity");
   public static final String hasState =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasState");
   public static final String hasSubject =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasSubject");
   public static final String hasModelProvenance =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasModelProvenance");
   public static final String hasRealWorldProvenance =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasRealWorldProvenance");
   public static final String hasRole =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasRole");
   public static final String hasPart =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasPart");
   public static final String isPartOf =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "isPartOf");
   public static final String hasName =
      OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasName");

   /**
    * Recomputes the selection on each call. If the selector's output can change, this result may
    * differ from the prefix built into the stored constants.
    */
   public static String EntityOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL); }
   /**
    * Each getter from here on returns the field of the same name, so the method form and the field
    * form always agree.
    */
   public static String ComputingEntity() { return ComputingEntity; }
   public static String LogicalEntity() { return LogicalEntity; }
   public static String AbstractEntity() { return AbstractEntity; }
   public static String SpatioTemporalEntity() { return SpatioTemporalEntity; }
   public static String ProvenanceDescriptor() { return ProvenanceDescriptor; }
   public static String PhysicalEntity() { return PhysicalEntity; }
   public static String RelationalEntity() { return RelationalEntity; }
   public static String Entity() { return Entity; }
   public static String Role() { return Role; }
   public static String State() { return State; }
   public static String NumericEntity() { return NumericEntity; }
   public static String DeonticEntity() { return DeonticEntity; }
   public static String hasState() { return hasState; }
   public static String hasSubject() { return hasSubject; }
   public static String hasModelProvenance() { return hasModelProvenance; }
   public static String hasRealWorldProvenance() { return hasRealWorldProvenance; }
   public static String hasRole() { return hasRole; }
   public static String hasPart() { return hasPart; }
   public static String isPartOf() { return isPartOf; }
   /**
    * Adding a term means adding a field built the same way as those above and a matching getter
    * here.
    */
   public static String hasName() { return hasName; }
}
