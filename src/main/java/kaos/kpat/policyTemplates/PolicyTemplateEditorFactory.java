package kaos.kpat.policyTemplates;

import java.util.Vector;

/**
 * PolicyTemplateEditorFactory is the interface that must be supported to add new
 * policy template editors to KPAT.  Use of this interface injects code into the
 * KPAT main process; therefore, consider the security carefully.
 * 
 */
public interface PolicyTemplateEditorFactory
{ public PolicyTemplateEditor getPolicyEditor(String id) throws PolicyEditorInstantiationException;
  
  // This returns a list of policy template editors beneficial to any actor that implements the
  // class of the form "username@hostname/appname" or "appname". An empty list
  // may be returned if none exists.
  
  public Vector getPolicyEditorsForActorClass(String actorClass);
}
