/*
 * Template component value naming a class: the full class name is kept for identity, and its short
 * display form is computed once at construction.
 */
package kaos.kpat.gui.util;

import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class TargetClassValue implements TemplateComponentValue {

   public TunnelClient _tunnelClient;
   private String _className;
   private String _friendlyString;

   public TargetClassValue(String className) {
      _className = className;
      _friendlyString = KAoSPolicyBuilderUtil.getShortName(className);
   }

   public String getUserFriendlyString() {
      return _friendlyString;
   }

   public String getClassName() {
      return _className;
   }

   /**
    * Compares full class names rather than the short display form, so two classes sharing a short
    * name stay distinct; hashCode matches by using the same name.
    */
   public boolean equals(Object o) {
      if (o instanceof TargetClassValue) {
         return ((TargetClassValue) o).getClassName().equals(_className);
      } else {
         return false;
      }
   }

   public int hashCode() {
      return _className.hashCode();
   }

   public String toString() {
      return "TargetClassValue(" + _className + ")";
   }

}
