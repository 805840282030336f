/*
 * Button for choosing the subject of a policy, either as a concrete model object or as a binding
 * to a template component reference. A click opens a selection dialog, which is created lazily. On
 * OK the button stores either the chosen TCRBinding, clearing the subject, or a SubjectMsg built
 * from the selected model object. While a binding is set it takes precedence: setSubject and
 * getSubject write and read the reference's selected values instead of the stored subject.
 * setBinding searches the list given to setTCRs, and the dialog receives that list when it is
 * first created.
 */
package kaos.kpat.gui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.ModelObjectSelectionDialog;
import kaos.kpat.gui.TargetTableModel;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class SubjectButton extends JButton {
   /**
    * Template component references offered by the dialog and searched by label in setBinding.
    */
   private Vector _tcrs;
   protected TargetTableModel.TCRBinding _binding;
   /**
    * Created on the first click and kept until setSubject stores a different subject and discards
    * it.
    */
   protected ModelObjectSelectionDialog _dlg;
   protected SubjectMsg _subject;
   /**
    * Tree models shown by the dialog; bindToTCR also turns them into trees to collect candidate
    * binding values.
    */
   protected Hashtable _treeModels;
   protected boolean _complement;

   public SubjectButton(Hashtable treeModels) {
      super("Select...");
      _treeModels = treeModels;

      addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The reference list is passed only at creation, so a later setTCRs call does not
            // reach a dialog that already exists.
            if (_dlg == null) {
               _dlg = new ModelObjectSelectionDialog(_treeModels);
               _dlg.setTCRs(_tcrs);
            }
            // A result of 1 is treated as OK; any other result leaves binding, subject and label
            // untouched.
            int res = _dlg.showDlg();
            // Only concerned with OK case
            if (res == 1) {
               // Get template binding if one was selected
               _binding = _dlg.getBinding();
               if (_binding != null) {
                  // update subject to null and update button text to be
                  // bound to template
                  _subject = null;
                  SubjectButton.this.setText("Bound to " + _binding._ref.getLabel());
               } else {
                  // Get the selected model object
                  ModelObject model = _dlg.getSelectedModelObject();
                  // Set the subject to point to it with proper name, scope &c
                  String id = null;
                  String name = null;
                  if (model instanceof ModelDomain) {
                     ModelDomain mdlDomain = (ModelDomain) model;
                     name = mdlDomain.getName();
                     id = mdlDomain.getName();
                  }
                  else if (model instanceof ModelHost) {
                     ModelHost mdlHost = (ModelHost) model;
                     name = mdlHost.getName();
                     id = mdlHost.getIP();
                  }
                  else if (model instanceof ModelExecEnv) {
                     ModelExecEnv mdlEE = (ModelExecEnv) model;
                     name = "noName";
                     id = mdlEE.getName();
                  }
                  else if (model instanceof ModelAgentContainer) {
                     ModelAgentContainer mdlAC = (ModelAgentContainer) model;
                     name = "noName";
                     id = mdlAC.getName();
                  }
                  else if (model instanceof ModelAgent) {
                     ModelAgent mdlAgent = (ModelAgent) model;
                     name = mdlAgent.getName();
                     id = mdlAgent.getGUID();
                  }
                  else if (model instanceof ModelActorClass) {
                     ModelActorClass mdlMAC = (ModelActorClass) model;
                     name = mdlMAC.getName();
                     id = mdlMAC.getName();
                  }
                  _subject = new SubjectMsg(id, name, model.getScope());
                  _subject.setComplement(_dlg.getComplement());
                  updateLabel();

                  // Here _binding is null and the argument is the same object as _subject, so
                  // setSubject neither discards the dialog nor relabels, which is why updateLabel
                  // is called just above.
                  SubjectButton.this.setSubject(_subject);
               }
            }
         }
      });

   }

   /**
    * With a binding, replaces the reference's selected values with a single value keyed by the
    * subject id and leaves the button text alone. Without one, stores the subject and discards the
    * dialog, but only if it is a different object.
    */
   public void setSubject(SubjectMsg subject) {
      if (_binding != null) {
         // Note that currently this only supports binding to
         // a single subject.
         ArrayList newValues = new ArrayList(1);
         // Any scope other than "Actor Class" is stored as an instance value, so getSubject later
         // reports it as "Agent": a subject with id "x" and scope "Host" comes back as
         // SubjectMsg("x", "x", "Agent").
         if (subject.getScope().equals("Actor Class")) {
            newValues.add(new TargetClassValue(subject.getId()));
         }
         else {
            newValues.add(new TargetInstanceValue(subject.getId()));
         }
         _binding._ref.setSelectedValues(newValues);
      } else {
         // Identity comparison, so passing the object already held keeps the current dialog.
         if (_subject != subject) {
            _subject = subject;
            // Discard the dialog so that it is newly created the next time
            // the button is pushed
            _dlg = null;
            updateLabel();
         }
      }
   }

   /**
    * With a binding, rebuilds a subject from the first selected value only; an empty list or a
    * value of another type gives null.
    */
   public SubjectMsg getSubject() {
      if (_binding == null) {
         return _subject;
      } else {
         // Only expecting one value bound to subject for now
         List values = _binding._ref.getSelectedValues();
         if (values.isEmpty()) {
            return null;
         }
         Object value = values.get(0);
         if (value instanceof TargetClassValue) {
            TargetClassValue classVal = (TargetClassValue) value;
            return new SubjectMsg(classVal.getClassName(),
                                  classVal.getClassName(),
                                  "Actor Class");
         } else if (value instanceof TargetInstanceValue) {
            TargetInstanceValue instanceVal = (TargetInstanceValue) value;
            return new SubjectMsg(instanceVal.getInstanceName(),
                                  instanceVal.getInstanceName(),
                                  "Agent");
         } else {
            return null;
         }
      }
   }
   
   public TargetTableModel.TCRBinding getBinding() {
      return _binding;
   }

   /**
    * A binding whose reference is missing or not in the list is matched by label instead, and the
    * first reference with that label is used. When no reference matches, an error is printed and
    * binding and label stay as they were. When one matches, a fresh binding replaces the one
    * passed in.
    */
   public void setBinding(TargetTableModel.TCRBinding binding) {
      // Find the binding's tcr in tcrs list so
      // that we can hook up complete binding back in.
      if ((binding._ref == null) || !_tcrs.contains(binding._ref)) {
         TemplateComponentReference testRef = null;
         String targetName = binding._tcrName;
         // The reference's own label, when present, takes priority over the stored name.
         if (binding._ref != null) {
            targetName = binding._ref.getLabel();
         }
         for (int t = 0; t < _tcrs.size(); t++) {
            TemplateComponentReference tcr = (TemplateComponentReference) _tcrs.elementAt(t);
            // Objects.equals lets a null label match a null target name.
            if (Objects.equals(tcr.getLabel(), targetName)) {
               testRef = tcr;
               break;
            }
         }
         if (testRef == null) {
            System.err.println("Could not find tcr " + targetName);
            return;
         }
         bindToTCR(testRef);
      } else {
         _binding = binding;
      }
      setText("Bound to " + _binding._ref.getLabel());
   }

   /**
    * Wraps each tree model in a JTree so the dialog's helper can gather every possible value, then
    * binds the reference to all of them. _binding is kept even when adding it to the reference
    * throws IntersectionEmptyXcp.
    */
   private void bindToTCR(TemplateComponentReference tcr) {
      Vector trees = new Vector();
      for (Iterator i = _treeModels.values().iterator(); i.hasNext(); ) {
         trees.add(new JTree((TreeModel) i.next()));
      }
      Vector selValues = ModelObjectSelectionDialog.getPossibleBindingValues(trees);
      _binding = new TargetTableModel.TCRBinding(tcr,
                                                 new TemplateComponentBinding(null, selValues));
      try {
         tcr.addBinding(_binding._binding);
      } catch (IntersectionEmptyXcp xcp) {
         xcp.printStackTrace();
      }
   }

   public void setTCRs(Vector tcrs) {
      _tcrs = tcrs;
   }

   /**
    * Shows "Select..." without a subject; otherwise the short form of the id, prefixed with
    * "Complement of " when the complement flag is set.
    */
   private void updateLabel() {
      String label;
      if (_subject == null) {
         label = "Select...";
      } else {
         label = KAoSPolicyBuilderUtil.getShortName(_subject.getId());
         if (_subject.isComplement()) {
            label = "Complement of " + label;
         }
      }
      setText(label);
   }
}
