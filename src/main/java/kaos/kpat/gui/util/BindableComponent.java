package kaos.kpat.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import kaos.kpat.gui.PropertiesPanel;
import kaos.kpat.gui.TargetTableModel;
import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;

/**
   A Bindable Component is a wrapper for a Component that lets
   it be bound to a TemplateComponentReference. Each BindableComponent
   has an associated TemplateComponentBinding.<br>
   <br>
   NOTE: the BindableComponent can only have one Component set for
   its representation. It *cannot* have multiple Components set (eg
   one for each different target component), and then swap between them.
*/
public class BindableComponent
{
   /** 
       The TCRs that this BindableComponent could be bound to.
   */
   private Vector _tcrs = new Vector();

   /** 
       The binding that is currently in effect.
   */
   private TargetTableModel.TCRBinding _binding;

   /**
      Currently, a CloneableComponent.
   */
   private JComponent _component;

   public BindableComponent(JComponent component) {
      _component = component;

      /*
        Create a popup menu that lets this property be bound to a
        TCR.
      */
      final JPopupMenu popupMenu = new JPopupMenu();
      JMenuItem menuItem = new JMenuItem("Bind To...");
      menuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt)
         {
            // have user select a tcr
            TemplateComponentReference tcr = chooseTCR(new Vector());
            if (tcr != null)
            {
               bindToTCR(tcr);
            }
         }
      });
      popupMenu.add(menuItem);

      /* Make the component clickable on right-mouse-button click. */
      _component.setToolTipText("right-click to bind");
      _component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
               maybeShowPopup(e);
            }
            public void mouseReleased(MouseEvent e) {
               maybeShowPopup(e);
            }
            private void maybeShowPopup(MouseEvent e) {
               if (e.isPopupTrigger()) {
                  popupMenu.show(e.getComponent(),
                                 e.getX(), e.getY());
               }
            }
         });

   }

   /** 
       Sets the binding for this BindableComponent and takes its
       component representation from the bound TCR.
       If the provided binding's TemplateComponentReference is not
       among the available TemplateComponentReferences, the one with
       the same label is looked up and bound to instead.
       @return true if the provided binding was set directly.
   */
   public boolean setBinding(TargetTableModel.TCRBinding tcrBinding) {
      // A binding whose reference is null or not among _tcrs is resolved by label instead of being
      // stored as given.
      if (tcrBinding._ref == null ||
          _tcrs.contains(tcrBinding._ref) == false) {
         // lookup tcr
         String tcrName = tcrBinding._tcrName;
         if (tcrBinding._ref != null ) {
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
            return false;
         }
         bindToTCR(ref);
         // Returns false even after a successful bind by label, since the given binding object
         // itself was not stored.
         return false;
      }
      _binding = tcrBinding;

      // A directly set binding takes its component from the TCR's first possible value, which must
      // be a ComponentValue; this replaces the component this object was built with.
      JComponent c = (JComponent)(
         ((ComponentValue)(_binding._ref.getPossibleValues().get(0)))._component);
      _component = c;
      return true;
   }

   public TargetTableModel.TCRBinding getBinding() {
      return _binding;
   }

   public JComponent getComponent() {
      return _component;
   }

   /** 
       Set the TCRs that this BindableComponent could be bound to.
   */
   public void setTCRs(Vector tcrs) {
      _tcrs = tcrs;
   }

   /** Bind this BindableComponent to the given TCR. */
   private void bindToTCR(TemplateComponentReference tcr) {
      // Each binding works on its own clone, so _component must be a CloneableComponent here; the
      // clone becomes the component returned by getComponent.
      _component = (JComponent)((CloneableComponent)_component).clone();
      Vector possibleVals = new Vector();
      possibleVals.add(new ComponentValue(_component));
      _binding = new TargetTableModel.TCRBinding(tcr,
                                new TemplateComponentBinding(null,
                                                             possibleVals
                                                             ));

      /* Register the binding with the TCR. */
      try {  tcr.addBinding(_binding._binding); }
      catch (IntersectionEmptyXcp ex)
      {
         // On an empty intersection the binding is still kept in _binding although the TCR did not
         // accept it.
         ex.printStackTrace();
      }
   }

   /**
      Get the user to pick one of the TemplateComonentReferencex
      that lets this BindableComponent be bound to a selectedComponent.
      @return The TCR, or null for none.
   */
   private TemplateComponentReference chooseTCR(Vector selectedComponent) {
      return chooseTCR(selectedComponent,_tcrs,_component);
   }

         
   public static TemplateComponentReference chooseTCR(
                                      Vector selectedComponent,
                                      Vector tcrs,
                                      Component component){
   // Only TCRs compatible with the given selection are offered; an empty vector is passed from the
   // popup menu.
   Vector compatibleTCRs = PropertiesPanel.getCompatibleTCRs(
                                               selectedComponent,
                                               tcrs);

   /* Put the TCR label into a hashtable, in order to get the
      actual TCR from the string value of the selection.
   */
   Hashtable labelToTCR = new Hashtable();
   Iterator it = compatibleTCRs.iterator();
   while (it.hasNext())
   {
      TemplateComponentReference tcr = (TemplateComponentReference)it.next();
      // Labels act as keys, so TCRs sharing a label collapse to the last one seen, and the list
      // order follows the hashtable, not the TCR order.
      labelToTCR.put(tcr.getLabel(),tcr);
   }

   /* Choose the TCR. */
   JList bindablesList = new JList(new Vector(labelToTCR.keySet()));

   int retCode = JOptionPane.showOptionDialog(component,
                                          new JScrollPane(bindablesList),
                                          "Bind To...",
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.PLAIN_MESSAGE,
                                          null, new String[]
                                          { "OK", "Cancel" },
                                          "OK" );
   // YES_NO_OPTION with custom buttons returns the button index, so "OK" at index 0 equals
   // OK_OPTION; Cancel or closing the dialog yields null.
   if (retCode == JOptionPane.OK_OPTION)
   {
      String selection = (String)bindablesList.getSelectedValue();
      if (selection != null)
         return (TemplateComponentReference)labelToTCR.get(selection);
   }
   return null;
   }
}
