/*
 * Takes a serializable snapshot of an ActionHistoryBuilder: its class name, minimum cardinality,
 * role value map container, and the registered action converted by PolicyInformationManager into a
 * BasicActionDescription. All values are captured once in the constructor and only read
 * afterwards.
 */
package kaos.policy.history;

import java.io.Serializable;

import kaos.core.util.Logger;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.PolicyInformationManager;

public class ActionHistoryDescription implements Serializable
{
   // This is the uri for the class that extends ActionHistory
   private String _actionHistoryBuilderClassName;
   private int _minCardinality;
   private BasicActionDescription _registeredAction;
   private KAoSRoleValueMapContainer _registeredActionRVMContainer;


   public ActionHistoryDescription(ActionHistoryBuilder ahb)
   {
      try
      {
         // One try covers all four reads, so if getMinCardinality throws ValueNotSet, the class
         // name stays set while the cardinality stays 0 and the container and action stay null.
         _actionHistoryBuilderClassName = ahb.getClassName();
         _minCardinality = ahb.getMinCardinality();
         _registeredActionRVMContainer = ahb.getRegisteredActionRVMContainer();
         _registeredAction =
         	PolicyInformationManager.readFromClassModel(ahb.getRegisteredActionClass());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public int getMinCardinality()
   {
      return _minCardinality;
   }

   public BasicActionDescription getRegisteredAction()
   {
      return _registeredAction;
   }

   public KAoSRoleValueMapContainer getRegisteredActionRVMContainer()
   {
      return _registeredActionRVMContainer;
   }

   public String getActionHistoryBuilderClassName()
   {
      return _actionHistoryBuilderClassName;
   }

   /**
   * A helper routine for debugging purposes.
   */
  private void printDebugString(String msg, int loggerDisplayLevel) {
    // No separator is added, so the class name runs straight into msg after the "**** " prefix.
    _logger.logMessage("**** " + getClass().getName() + msg, loggerDisplayLevel);
  }

  /**
   * Field initialisers run before the constructor body, so the logger already exists when the
   * constructor runs.
   */
  private Logger _logger = Logger.getLogger(this);

}
