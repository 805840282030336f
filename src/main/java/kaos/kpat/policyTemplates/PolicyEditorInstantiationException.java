/*
 * Checked exception, with an optional message, that the factory method returning policy template
 * editors declares.
 */
package kaos.kpat.policyTemplates;

public class PolicyEditorInstantiationException extends Exception
{public PolicyEditorInstantiationException() 
  {super();}
  
 public PolicyEditorInstantiationException(String message)
  {super(message);}  
}
