package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.io.Serializable;

import kaos.kpat.policyTemplates.PolicyTemplate;

/**
 * Components are cloned and serialized as parts of a template, so implementations must handle
 * transient state themselves.
 */
public interface TemplateComponent extends Cloneable, Serializable {

   public Object clone() throws CloneNotSupportedException;

   /**
    * @return a Swing Component which can be used to change the state of how the TemplateComponentValues are interpreted.
    */
   public Component getEditor();

   /**
    * @return a swing Component which displays the current status of what TemplateComponentValues these are currently
    *          set to interpret as.  
    */
   public Component getDisplayComponent(PolicyTemplate pt);

  
}
