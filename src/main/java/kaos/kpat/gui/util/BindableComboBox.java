package kaos.kpat.gui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.kpat.gui.TargetTableModel;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;

/**
   A BindableComboBox is a JComboBox that can be bound to a
   TemplateComponentReference. Each BindableComboBox has an 
   associated TCRBinding.<br>
   <br>
   Each BindableComboBox is assumed to have a dynamic set of possible
   (String) values.<br>   
   <br>
   NOTE: you add items to a BindableComboBox by calling setPossibleValues(),
   NOT by calling 'addItem(...)'. You also get a bound value from a
   BindableComboBox by calling getSelectedValue() instead of getSelectedItem().
*/
public class BindableComboBox extends JComboBox
   implements ListSelectionListener
{
   private JLabel _selectLbl = new JLabel("Select...");
   private JLabel _boundToLbl;
   public TargetTableModel.TCRBinding _binding;
   private Vector _listeners = new Vector();
   private JLabel _bindToLbl = new JLabel("Bind To...");

   /**
      The TCRs that this BindableComboBox has available.
   */
   private Vector _tcrs;

   /**
      The model of this BindableComboBox, cached for 
      easier access.
   */
   private DefaultComboBoxModel _model;

   public BindableComboBox(Vector possibleValues) {
      super(possibleValues);
      // The model always keeps "Select..." at index 0; when TCRs are set, "Bind To..." sits at 1,
      // and while bound the "Bound to" label sits at 1 as well, so plain values begin at index 2
      // only in those cases.
      _model = (DefaultComboBoxModel)getModel();
      _model.insertElementAt(_selectLbl,0);
      setSelectedIndex(0);
      addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt)
         {
            Object selectedObj = getSelectedItem();
            // Selecting the "Bound to" entry (as setSelectedIndex(1) does after binding) must not
            // unbind; otherwise binding would immediately undo itself.
            if (selectedObj == _boundToLbl)
               return;
            // Any other selection drops the current binding first, so picking a plain value or
            // re-binding never leaves two bindings registered with TCRs.
            if (_binding != null)
            {
               // unbind old tcr
               _binding._ref.removeBinding(_binding._binding);
               _binding = null;
               _model.removeElement(_boundToLbl);
            }
            if (selectedObj == _bindToLbl)
            {
               Vector possibleVals = new Vector();
               // Index 2 skips "Select..." and "Bind To..." after the "Bound to" label was removed
               // above; this assumes only String values follow, or the cast fails.
               for (int i=2; i<_model.getSize(); i++)
                  possibleVals.addElement(
                     new TargetClassValue((String)_model.getElementAt(i)));
               // have user select a tcr
               TemplateComponentReference tcr = chooseTCR(possibleVals);
               if (tcr == null) {
                  // A cancelled choice falls back to "Select..." rather than leaving "Bind To..."
                  // selected.
                  setSelectedIndex(0);
               }
               else
               {
                  bindToTCR(tcr);
               }
            }
            // value of combobox has changed
            Iterator it = _listeners.iterator();     
            while (it.hasNext())
            {
               ListSelectionListener l = (ListSelectionListener)it.next();
               l.valueChanged(null);
            }
         }
      });
   }

   /**
      Set the possible string values for this property.
      Note, these values should *not* include the special
      controls *select* or *bind-to*.<br>
      <br>
      Note that if a binding is present, its TCR is bound to again
      after the new possible values have been listed.
   */
   public void setPossibleValues(Vector vals) {
      // The TCR is captured before the model is cleared, because removeAllElements drops the
      // "Bound to" label while _binding still points at the old binding.
      TemplateComponentReference oldSelectedTCR = null;
      if (_binding != null)
         oldSelectedTCR = _binding._ref;
      _model.removeAllElements();
      _model.addElement(_selectLbl);
      if (_tcrs != null && !_tcrs.isEmpty())
         _model.addElement(_bindToLbl);
      Iterator it = vals.iterator();
      while (it.hasNext())
        _model.addElement(it.next());
      if (oldSelectedTCR != null)
         bindToTCR(oldSelectedTCR);
   }

   public void addSelectionListener(ListSelectionListener sl) {
      _listeners.add(sl);
   }

   /** Set the TCRs that this property could be bound to. */
   public void setTCRs(Vector tcrs) {
      _tcrs = tcrs;
      if (_tcrs != null && !_tcrs.isEmpty())
      {
         // Guard against inserting "Bind To..." twice when setTCRs is called repeatedly with
         // non-empty lists.
         if (_model.getIndexOf(_bindToLbl) < 0)
            _model.insertElementAt(_bindToLbl,1);
      }
      else
         _model.removeElement(_bindToLbl);
   }

   private TemplateComponentReference chooseTCR(Vector possibleVals) {
      return BindableComponent.chooseTCR(possibleVals,_tcrs,this);
   }

   public void setSelectedValue(String val) {
      if (_binding == null) {
         setSelectedItem(val);
      }
      else
      {
         List l = new ArrayList(1);
         l.add(new TargetClassValue(val));
         // While bound, the value is pushed to the TCR as a one-element selection instead of
         // changing the combo selection.
         _binding._ref.setSelectedValues(l);
      }
   }

   /**
      Get the value of this property.
   */
   public Object getSelectedValue() {
      if (_binding == null) {
         return getSelectedItem();
      }
      else
      {
         // todo: assume for sets that all intersect in the empty set,
         //       for now, we return the value for the first value of
         //       the list of selected elements (if any)
         List l = _binding._ref.getSelectedValues();
         // Only the first selected value is returned; an empty selection yields null.
         if (!l.isEmpty()) {
            return ((TargetClassValue)l.get(0)).getClassName();
         }
         // no value currently selected
         return null;
      }
   }

   public void setBinding(TargetTableModel.TCRBinding tcrBinding) {
      int index = getSelectedIndex();
      Object o = getSelectedItem();
      // A binding whose TCR is missing or not among _tcrs is resolved by label, so a binding made
      // against another set of TCR objects can still attach to the matching one here. _tcrs must
      // be set first.
      if (tcrBinding._ref == null /*unbound?*/
          || _tcrs.contains(tcrBinding._ref) == false /* not among available tcrs? */) {
         // lookup tcr
         String tcrName = tcrBinding._tcrName;
         if (tcrBinding._ref != null) {
            // A non-null reference's own label takes precedence over the stored _tcrName.
            tcrName = tcrBinding._ref.getLabel();
         }
         TemplateComponentReference ref = null;
         for (int i=0; i<_tcrs.size(); i++) {
            TemplateComponentReference _ref =
               ((TemplateComponentReference)_tcrs.elementAt(i));
            if (Objects.equals(_ref.getLabel(), tcrName)) {
               ref = _ref;
               break;
            }
         }
         if (ref == null) {
            System.err.println("Could not find tcr " + tcrName);
            // No TCR with that label: the binding is dropped and the prior selection is left
            // unchanged.
            return;
         }
         bindToTCR(ref);
      }
      else
      {
         // bound to one of the available tcrs
         _binding = tcrBinding;
         _binding._binding.addListSelectionListener(this);
         _boundToLbl = new JLabel("Bound to " + _binding._ref.getLabel());
         _model.insertElementAt(_boundToLbl,1);
         setSelectedIndex(1);
      }
      // Index 0 is "Select...", so a real value was only chosen when the index is above zero; that
      // value is then reapplied through the new binding.
      if (index > 0)
         setSelectedValue((String)o);
   }

   private void bindToTCR(TemplateComponentReference tcr) {

      Vector possibleVals = new Vector();
      // Same layout rule as the action listener: this assumes the "Bound to" label is not in the
      // model yet, so values start at index 2.
      for (int i=2; i<_model.getSize(); i++)
         possibleVals.addElement(
            new TargetClassValue((String)_model.getElementAt(i)));
      
      _binding = new TargetTableModel.TCRBinding(tcr,
                                new TemplateComponentBinding(null,
                                                             possibleVals
                                                             ));
      _binding._binding.addListSelectionListener(this);
      try {
         // If the TCR rejects the binding, the label is not added, yet _binding stays set.
         tcr.addBinding(_binding._binding);
         _boundToLbl = new JLabel("Bound to " + tcr.getLabel());
         _model.insertElementAt(_boundToLbl,1);
         setSelectedIndex(1);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
      When TCR binding changes, the set of possible values for this
      property may have changed.
   */
    public void valueChanged(ListSelectionEvent e) {
      Iterator it = _listeners.iterator();     
      while (it.hasNext())
      {
         ListSelectionListener l = (ListSelectionListener)it.next();
         // Binding changes reach this combo's listeners through the same null-event notification
         // as selection changes.
         l.valueChanged(null);
      }
   }

}
