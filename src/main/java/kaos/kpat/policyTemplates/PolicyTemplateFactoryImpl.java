/*
 * Keeps policy templates in a Hashtable keyed by getName, remembers a default name and notifies
 * listeners on each add and remove. Stored templates act as prototypes: newPolicyTemplate returns
 * a clone for the editable and defined kinds and a fresh no-arg instance for any other kind.
 * setDefinedTemplates swaps only the DefinedPolicyWizardTemplate entries and leaves the other
 * kinds in place.
 */
package kaos.kpat.policyTemplates;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.kpat.policyTemplates.editor.DefinedPolicyTemplate;
import kaos.kpat.policyTemplates.editor.EditablePolicyTemplate;
import kaos.kpat.policyTemplates.editor.HTDefinedPolicyTemplate;

public class PolicyTemplateFactoryImpl implements PolicyTemplateFactory
{

  /**
   * Hashtable rejects null keys, so a template whose getName returns null fails on put; adding a
   * name that already exists replaces the earlier entry.
   */
  private Hashtable _templateTable = new Hashtable();


  private String _defaultName;

  private HashSet _listeners = new HashSet();



  public void addTemplate(PolicyTemplate template) {
    _templateTable.put(template.getName(), template);

    // Only the first template added becomes the default; later additions leave it unchanged.
    if (_defaultName == null)
      _defaultName = template.getName();

    // Listeners are told about the add even when it replaced an existing entry, and no remove
    // notice is sent for the entry that was replaced.
    notifyAddListener(template);
  }



  /**
   * Replaces the DefinedTemplates in the PolicyTemplateFactory.
   * 
   * @param list
   */
  public void setDefinedTemplates(List list) {
    // Copies the keys into a Vector before looping, because removeTemplate changes the table while
    // the loop runs.
    for (String key : new Vector<String>(_templateTable.keySet())) {
      PolicyTemplate concern = (PolicyTemplate) _templateTable.get(key);

      if (concern instanceof DefinedPolicyWizardTemplate)
        removeTemplate(key);
    }

    for (PolicyTemplate policy : (List<PolicyTemplate>) list) {
      addTemplate(policy);
    }

  }



  /**
   * This method will remove a PolicyTemplate with the associated policyName from the template table.
   * 
   * @param policyName
   */
  public void removeTemplate(String policyName) {
    // On an empty table, a message is printed and no listener is notified.
    if (_templateTable.isEmpty())
      System.out.println("The template factory table is empty!");
    else {
      // For an unknown name, removed is null, and listeners still receive that null.
      PolicyTemplate removed = (PolicyTemplate) _templateTable.remove(policyName);
      if (policyName.equals(_defaultName))
        _defaultName = _templateTable.isEmpty() ? null : (String) _templateTable.keys().nextElement();
      notifyRemoveListener(removed);
    }

  }



  private void notifyAddListener(PolicyTemplate template) {
    Iterator iter = _listeners.iterator();

    while (iter.hasNext()) {
      ((PolicyTemplateFactory.TemplateFactoryListener) iter.next()).addTemplate(template);
    }
  }


  private void notifyRemoveListener(PolicyTemplate template) {
    Iterator iter = _listeners.iterator();

    while (iter.hasNext()) {
      ((PolicyTemplateFactory.TemplateFactoryListener) iter.next()).removeTemplate(template);
    }
  }



  public PolicyTemplate newPolicyTemplate(String templateName) throws PolicyTemplateInstantiationException {
    // A null name, such as one passed by newDefaultTemplate before any template was added, falls
    // back to "Hypertext Policy Editor".
    if (templateName == null)
      templateName = "Hypertext Policy Editor";

    PolicyTemplate template = (PolicyTemplate) _templateTable.get(templateName);

    if (template == null)
      throw new PolicyTemplateInstantiationException("no template exists for name " + templateName);

    else if (template instanceof EditablePolicyTemplate) {

      try {
        return (PolicyTemplate) ((EditablePolicyTemplate) template).clone();
      } catch (Exception e) {
        e.printStackTrace();
        throw new PolicyTemplateInstantiationException("Error cloning EditablePolicyTemplate");
      }

    } else if (template instanceof DefinedPolicyWizardTemplate) {

      try {
        return (PolicyTemplate) ((DefinedPolicyWizardTemplate) template).clone();
      } catch (Exception e) {
        e.printStackTrace();
        throw new PolicyTemplateInstantiationException("Error cloning DefinedPolicyWizardTemplate");
      }

    } else if (template instanceof HTDefinedPolicyTemplate) {

      try {
        return (PolicyTemplate) ((HTDefinedPolicyTemplate) template).clone();
      } catch (Exception e) {
        e.printStackTrace();
        throw new PolicyTemplateInstantiationException("Error cloning HTDefinedPolicyTemplate");
      }

    } else {

      // Any other kind is created through its no-arg constructor, so it comes back uninitialized;
      // a class without an accessible no-arg constructor ends in
      // PolicyTemplateInstantiationException.
      Class templateClass = (Class) template.getClass();
      try {
        PolicyTemplate p = (PolicyTemplate) templateClass.newInstance();

        return p;
      } catch (Exception e) {
        e.printStackTrace();
        throw new PolicyTemplateInstantiationException("Error creating new instance");
      }
    }
  }


  public void addTemplateFactoryListener(PolicyTemplateFactory.TemplateFactoryListener listener) {
    _listeners.add(listener);
  }


  public void removeTemplateFactoryListener(PolicyTemplateFactory.TemplateFactoryListener listener) {
    _listeners.remove(listener);
  }



  /**
   * Returns the table's live key set, so removing a name from it also removes the template, and no
   * listener is notified.
   */
  public Set getPolicyTemplateNames() {
    return _templateTable.keySet();
  }



  public PolicyTemplate newDefaultTemplate() throws PolicyTemplateInstantiationException {
    return newPolicyTemplate(_defaultName);
  }



  /**
   * Only DefinedPolicyWizardTemplate and HTDefinedPolicyTemplate entries contribute groups; null
   * groups are skipped and the set merges duplicates.
   */
  public Set getDefinedTemplateGroups() {
    HashSet groups = new HashSet();

    for (PolicyTemplate policy : (Collection<PolicyTemplate>) _templateTable.values()) {
      if (policy instanceof DefinedPolicyWizardTemplate) {
        DefinedPolicyWizardTemplate templ = (DefinedPolicyWizardTemplate) policy;

        String group = templ.getTemplateGroup();

        if (group != null)
          groups.add(group);

      } else if (policy instanceof HTDefinedPolicyTemplate) {
        HTDefinedPolicyTemplate templ = (HTDefinedPolicyTemplate) policy;

        String group = templ.getTemplateGroup();
        if (group != null)
          groups.add(group);
      }
    }

    return groups;
  }



  /**
   * Gathers names from DefinedPolicyWizardTemplate and DefinedPolicyTemplate entries, a different
   * pair of types from the one getDefinedTemplateGroups checks.
   */
  public List getDefinedTemplateNames() {

    Vector names = new Vector();

    for (PolicyTemplate template : (Collection<PolicyTemplate>) _templateTable.values()) {
      if ((template instanceof DefinedPolicyWizardTemplate) || (template instanceof DefinedPolicyTemplate))

        names.add(template.getName());

    }

    return names;
  }
}
