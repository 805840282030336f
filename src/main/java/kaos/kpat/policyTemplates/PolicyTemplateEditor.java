package kaos.kpat.policyTemplates;

import java.awt.Component;
import java.util.Hashtable;

import kaos.core.util.SubjectMsg;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder.PolicyBuildingNotCompleted;

/*
 * This abstract class defines the interface to all policy template editors.  A policy template editor should be able
 * to convert a general policy form (i.e. a template) into one or more real system policies (PolicySetMsg or PolicyMsg).
 * 
 * PolicyTemplateEditorFactory objects are used to create classes derived from PolicyTemplateEditor.  Therefore, a new
 * factory must be defined to create new policy template editing capabilities.
 */

public abstract class PolicyTemplateEditor implements java.lang.Comparable
{// Called just after class instantiation to allow the policy editor to prepare its elements for later
	// access by the policy display method.
 public abstract void initialize(TunnelClient tunnelClient, Hashtable policyTemplateEditorSettings);
  
 /**
  * Used as the sort key by compareTo, so it should not return null.
  */
 public abstract String getName();
 public abstract String getDescription();
 
 /**
  * Throws PolicyBuildingNotCompleted when the user has not yet supplied enough to build the
  * policies.
  */
 public abstract PolicyTemplateEditorResult getResult() throws PolicyBuildingNotCompleted;
 
 // Supplies AWT Component used to display the editor to the user.
 // For swing components this generally returns an underlying JPanel, but
 // AWT components are supported as well (although providing look and feel
 // inconsistency with the rest of KPAT).
 public abstract Component getDisplayComponent();
 
 // The policy editor either deals with a specific 
 // policy subject (by setting its PolicySubjectMsg from the supplied
 // SubjectMsg object), or it requires a subject object to be
 // selected – the second option requires the popup of a subject
 // selector dialog.
 
  public abstract void createPolicy(SubjectMsg optionalTargetSubject) throws Exception;
 
  /**
   * Defaults to false; editors that must ask the user for a target subject override this to return
   * true.
   */
  public boolean requiresSubject() {return false;} // Some policies operate on a subject/target and use this to indicate that
  // Other policies operate on a subject at the time they are created to determine the target attributes.  These policies must
  // popup a dialog to request the target subject.
  public abstract void editPolicy(PolicyTemplateEditorResult policyEditorResult) throws Exception;
 
 /**
  * Order is reversed: the other editor's name is compared to this one's, so sorting puts names in
  * descending order. Any object that is not a PolicyTemplateEditor throws ClassCastException
  * instead of comparing as unequal.
  */
 public int compareTo(Object other)
  {if (other instanceof PolicyTemplateEditor)
     return ((PolicyTemplateEditor)other).getName().compareTo(this.getName());
   else        
     throw new ClassCastException();
  }
}
