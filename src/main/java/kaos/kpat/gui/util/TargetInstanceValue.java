/*
 * Template component value naming an instance: the full instance name is kept for identity, and
 * its short display form is computed once at construction.
 */
package kaos.kpat.gui.util;

import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class TargetInstanceValue implements TemplateComponentValue {

   private String _instanceName;
   private String _friendlyString;

   public TargetInstanceValue(String instanceName) {
      _instanceName = instanceName;
      _friendlyString = KAoSPolicyBuilderUtil.getShortName(instanceName);
   }

   public String getUserFriendlyString() {
      return _friendlyString;
   }

   public String getInstanceName() {
      return _instanceName;
   }

   /**
    * Compares full instance names rather than short forms, so instances whose short names coincide
    * stay unequal; hashCode hashes the same name.
    */
   public boolean equals(Object o) {
      if (o instanceof TargetInstanceValue) {
         return ((TargetInstanceValue) o).getInstanceName().equals(_instanceName);
      } else {
         return false;
      }
   }

   public int hashCode() {
      return _instanceName.hashCode();
   }

   public String toString() {
      return "TargetInstanceValue(" + _instanceName + ")";
   }
}
