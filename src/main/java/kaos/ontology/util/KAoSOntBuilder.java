package kaos.ontology.util;

/**
 * Builder interface for building a KAoS ontology. 
 */
public interface KAoSOntBuilder {

    /**
     * Interface fields are implicitly public static final, so these names are shared by every
     * implementing builder and sub-interface.
     */
    final static String _someValuesFromRestriction = "SomeValuesFromRestriction";
    final static String _allValuesFromRestriction = "AllValuesFromRestriction";
    final static String _isHasValueRestriction = "IsHasValueRestriction";

    
    /**
     * Reads in an ontological model (in serial form) from the supplied string, 
     * which is assume to  contain a KAoS ontology in valid OWL DAML. 
     * @param ontOWL the ontology in String OWL form 
     * @param ns the namespace used by the ontology 
     */
    public void readFromOWL(String ontOWL, String ns);
    
    /**
     * Reads in an ontological model (in serial form) from the supplied {@link SerializableOntModelImpl}, 
     * which is assume to  contain a KAoS ontology. 
     * @param serMod the ontology in serial form 
     */
    public void readFromModel(SerializableOntModelImpl serMod);
    
    /**
     * @return an ont model for the ontology built 
     * @throws BuildingNotCompleted if building is not completed
     * @throws ValueNotSet if some values are not set properly for building 
     */
    public SerializableOntModelImpl getOntModel() throws BuildingNotCompleted, ValueNotSet;
    
    /**
     * @return a String (in valid OWL DAML) containing the ontology built 
     * @throws BuildingNotCompleted if building is not completed
     * @throws ValueNotSet if some values are not set properly for building 
     */
    public String getOWL() throws BuildingNotCompleted, ValueNotSet;
    
}//KAoSOntBuilder
