package kaos.ontology.util;

/**
 * Exception thrown by an ontology builder when building has not been completed.
 */
public class BuildingNotCompleted extends Exception {

   /**
    * Throwable is Serializable; a fixed id keeps the serialized form readable when the class
    * changes.
    */
   private static final long serialVersionUID = 1L;

   public BuildingNotCompleted() {
	   super();
   }
   
   public BuildingNotCompleted(String s) {
	   super(s);
   }

}
