package kaos.kpat.gui.hypertext;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

import kaos.policy.builder.KAoSPolicyBuilder;

/**
 * KAoS Policy Administration Tool (KPAT)<p><p>
 * <p/>
 * Description: A class that implements a  hypertext combobox.
 */

public class HTComboBox
      extends HTComponentImpl
{
   // Instance variables

   /**
    * The combo box.
    */
   private JComboBox _comboBox;

   /**
    * The renderer.
    */
   private HypertextRenderer _renderer;

   /**
    * The value din combo box.
    */
   public Object _value;

   /**
    * Text inside [] to represent empty value. Prefix and default values will be in popup.
    */
   private String _emptyText;

   /**
    * The popup list of the combo box.
    */
   private BasicComboPopup _popup;

   /**
    * Constant associated with the text value of the combo selected member. This is used in the
    * getState and setState methods.
    */
   public final static String SELECTED_ITEM = "selectedItem";

   /**
    * Default constructor.
    */
   public HTComboBox()
   {
      // The default placeholder appears as "[Select...]".
      this("Select...");
   }

   /**
    * HTComboBox,
    *
    * @param emptyText String
    */
   public HTComboBox(String emptyText)
   {
      // With null text there is no placeholder, and index 0 is an ordinary value.
      if (null != emptyText)
      {
         _emptyText = "[" + emptyText + "]";
      }

      _comboBox = new JComboBox()
      {
         // These empty overrides keep model data events away from the combo box's own change
         // handling, so rebuilding the filtered list does not go through it.
         public void intervalAdded(ListDataEvent listDataEvent)
         {
         }

         public void intervalRemoved(ListDataEvent listDataEvent)
         {
         }

         public void contentsChanged(ListDataEvent listDataEvent)
         {
         }

         // The index comes from the full, unfiltered list, so it does not change with the filter;
         // it is -1 when nothing is selected.
         public int getSelectedIndex()
         {
            Object selectedItem = getSelectedItem();
            if (selectedItem == null)
            {
               return -1;
            }
            else
            {
               return ((FilterModel) getModel()).indexOf(selectedItem);
            }
         }
      };
      _comboBox.setModel(new FilterModel());
      _comboBox.setLightWeightPopupEnabled(true);
      _popup = new BasicComboPopup(_comboBox);

      // Key pressing support
      for (int c = 65; c <= 90; c++)
      {
         // Binds the characters 'A' to 'Z' anywhere in the focused window to open the
         // type-to-filter field.
         _popup.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
               KeyStroke.getKeyStroke(String.valueOf((char) c)),
               "handleKeystroke");
      }
      _popup.getActionMap().put("handleKeystroke",
                                new AbstractAction()
      {
         private JTextField _textField;

         private Window _textPopup;

         private void createPopup()
         {
            // The field's window and listeners are built once, on the first keystroke, and its
            // screen position is fixed then; later showings reuse it.
            _textPopup = new Window(
                  JOptionPane.getFrameForComponent(getDisplayComponent()));
            _textField = new JTextField(10);
            _textField.setFocusable(true);
            _textField.addKeyListener(new KeyAdapter()
            {
               public void keyPressed(KeyEvent event)
               {
                  // Escape drops the filter so the full list shows again, and returns focus to the
                  // display component.
                  if (KeyEvent.VK_ESCAPE == event.getKeyCode())
                  {
                     ((FilterModel) _comboBox.getModel()).setFilter(null);
                     _textPopup.setVisible(false);
                     getDisplayComponent().requestFocus();
                  }
                  else if (KeyEvent.VK_ENTER == event.getKeyCode())
                  {
                     // Enter selects the highlighted entry; indexes here refer to the filtered
                     // list the popup shows.
                     int selectedIndex = _popup.getList().
                                         getSelectedIndex();
                     if (selectedIndex >= 0)
                     {
                        _comboBox.setSelectedIndex(selectedIndex);
                     }

                  }
                  /**
                   * Arrow down
                   */
                  else if (KeyEvent.VK_DOWN == event.getKeyCode())
                  {
                     int selectedIndex = _popup.getList().
                                         getSelectedIndex();
                     // Wraps from the last entry to the first.
                     selectedIndex = selectedIndex + 1;
                     if (selectedIndex >= _popup.getList().getModel().
                         getSize())
                     {
                        selectedIndex = 0;
                     }
                     _popup.getList().setSelectedValue(_popup.getList().getModel().
                           getElementAt(selectedIndex), true);
                  }
                  /**
                   * Arrow up
                   */
                  else if (KeyEvent.VK_UP == event.getKeyCode())
                  {
                     int selectedIndex = _popup.getList().
                                         getSelectedIndex();
                     selectedIndex = selectedIndex - 1;
                     if (selectedIndex < 0)
                     {
                        selectedIndex = _popup.getList().getModel().
                                        getSize() - 1;
                     }
                     // The check skips an empty list, where size - 1 gives -1.
                     if (0 <= selectedIndex)
                     {
                        _popup.getList().setSelectedValue(_popup.getList().
                              getModel().
                              getElementAt(selectedIndex), true);
                     }
                  }
               }
            });
            _textField.getDocument().addDocumentListener(new DocumentListener()
            {
               private void updateFilter()
               {
                  ((FilterModel) _comboBox.getModel()).setFilter(
                        _textField.getText());
                  // Highlights the first match, skipping the placeholder at index 0 when there is
                  // one.
                  int firstIndex = 0;
                  if (null != _emptyText)
                  {
                     firstIndex = 1;
                  }
                  if (_comboBox.getModel().getSize() > firstIndex)
                  {
                     _popup.getList().setSelectedIndex(firstIndex);
                  }
               }

               public void insertUpdate(DocumentEvent e)
               {
                  updateFilter();
               }

               public void removeUpdate(DocumentEvent e)
               {
                  updateFilter();
               }

               public void changedUpdate(DocumentEvent e)
               {
                  updateFilter();
               }
            });
            _textPopup.add(_textField);
            _textPopup.setSize(_textPopup.getPreferredSize());
            /**
             * hide pop (list) will hide text field
             */
            _popup.addPopupMenuListener(new PopupMenuListener()
            {
               public void popupMenuWillBecomeVisible(
                     PopupMenuEvent popupMenuEvent)
               {
               }

               public void popupMenuWillBecomeInvisible(
                     PopupMenuEvent popupMenuEvent)
               {
                  // Hiding or cancelling the list also hides the text field.
                  _textPopup.setVisible(false);
               }

               public void popupMenuCanceled(PopupMenuEvent popupMenuEvent)
               {
                  _textPopup.setVisible(false);
               }
            });
            // getLocationOnScreen needs the popup to be showing; the field is placed just below
            // it.
            Point location = _popup.getLocationOnScreen();
            location.y = location.y + _popup.getHeight();
            /**
             * Locate the text field underneath the popup list
             */
            _textPopup.setLocation(location);
         }

         public void actionPerformed(ActionEvent event)
         {
            if (null == _textPopup)
            {
               createPopup();
            }
            // Clears the text only when the field reopens; a field that is already visible keeps
            // its filter.
            if (!_textPopup.isVisible())
            {
               _textField.setText("");
               _textPopup.setVisible(true);
            }
            _textField.requestFocus();
         }
      });

      _comboBox.addItemListener(new ItemListener()
      {
         // A change fires DESELECTED for the old item and SELECTED for the new one, so reacting to
         // SELECTED only notifies once per change.
         public void itemStateChanged(ItemEvent event)
         {
            // Handle events of type SELECTED only
            if (event.getStateChange() == ItemEvent.SELECTED)
            {
               // Hide the popup window
               _popup.setVisible(false);

               // Notify the superclass the text has changed
               fireTextChanged();
            }
         }
      });

      _comboBox.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            _popup.setVisible(false);
         }
      });

      _comboBox.addFocusListener(new FocusListener()
      {
         public void focusGained(FocusEvent e)
         {
            Object source = e.getSource();
            // The tooltip is refreshed from the renderer on every focus change; without a renderer
            // it is left alone.
            if (_renderer != null)
            {
               _comboBox.setToolTipText(_renderer.getToolTipText(source));
            }
         }

         public void focusLost(FocusEvent e)
         {
            Object source = e.getSource();
            if (_renderer != null)
            {
               _comboBox.setToolTipText(_renderer.getToolTipText(source));
            }
         }
      });

   }

   /**
    * Get  model.
    *
    * @return the model
    */
   public DefaultComboBoxModel getModel()
   {
      return (DefaultComboBoxModel) _comboBox.getModel();
   }

   /**
    * Add ItemListener.
    *
    * @param listener ItemListener
    */
   public void addItemListener(ItemListener listener)
   {
      _comboBox.addItemListener(listener);
   }

   /**
    * Insert a value in combo box.
    *
    * @param value Object value
    */
   public void insertValue(Object value, int index)
   {
      ((DefaultComboBoxModel) _comboBox.getModel()).insertElementAt(value,
            index);
   }

   /**
    * Remove a value from combo box.
    *
    * @param index int index
    */
   public void removeValue(int index)
   {
      DefaultComboBoxModel model = (DefaultComboBoxModel) _comboBox.getModel();
      model.removeElement(model.getElementAt(index));
   }

   /**
    * Set EmptyText.
    *
    * @param emptyText String
    */
   public void setEmptyText(String emptyText)
   {
      // Stored as given, without the brackets the constructor adds. The list's placeholder changes
      // only on the next setValues.
      _emptyText = emptyText;
      fireTextChanged();
   }

   /**
    * Get EmptyText.
    *
    * @return String
    */
   public String getEmptyText()
   {
      return _emptyText;
   }

   /**
    * Set values.
    *
    * @param values List
    * @param setSingle boolean
    */
   public void setValues(List values, boolean setSingle)
   {
      // values must not be null when setSingle is true; a single value is then selected.
      setValues(values);
      if (setSingle && (values.size() == 1))
      {
         setSelectedItem(values.get(0));
      }
   }

   /**
    * Set the values of the combo box, keeping the current selection.
    *
    * @param values List of values.
    */
   public void setValues(List values)
   {
      // Read before clearing, since removeAllElements drops the selection; null when the
      // placeholder was selected.
      Object selectedItem = getSelectedItem();
      DefaultComboBoxModel model = (DefaultComboBoxModel) _comboBox.getModel();
      // In FilterModel this clears the full list too, so the placeholder, if any, becomes the
      // first element of both lists, which the filter code relies on.
      model.removeAllElements();
      if (null != _emptyText)
      {
         model.addElement(_emptyText);
      }
      if (null != values)
      {
         for (Object value : values)
         {
            model.addElement(value);
         }
      }
      // Re-selection works only if an equal value is still present. Otherwise the first element
      // added is already selected by DefaultComboBoxModel, and that is the placeholder when there
      // is one.
      if (null != selectedItem)
      {
         setSelectedItem(selectedItem);
      }

      fireTextChanged();
   }

   /**
    * Get values.
    *
    * @return the vector containing list items.
    */
   public List getValues()
   {
      DefaultComboBoxModel model = (DefaultComboBoxModel) _comboBox.getModel();
      Vector vector = new Vector(model.getSize());
      for (int i = 0; i < model.getSize(); i++)
      {
         vector.add(model.getElementAt(i));
      }

      return vector;
   }

   /**
    * Get count of Items.
    *
    * @return int
    */
   public int getItemCount()
   {
      // Read accessors answer from the peer when one is set, while the setters always act on this
      // box.
      if (null != _peer)
      {
         return ((HTComboBox) _peer).getItemCount();
      }
      else
      {
         return _comboBox.getItemCount();
      }
   }

   /**
    * Get Item at index.
    *
    * @param index int
    * @return Object
    */
   public Object getItemAt(int index)
   {
      if (null != _peer)
      {
         return ((HTComboBox) _peer).getItemAt(index);
      }
      else
      {
         return _comboBox.getItemAt(index);
      }
   }

   /**
    * Set selected item.
    *
    * @param selectedItem Item
    */
   public void setSelectedItem(Object selectedItem)
   {
      _comboBox.setSelectedItem(selectedItem);
   }

   /**
    * Set selected index.
    *
    * @param index ndex
    */
   public void setSelectedIndex(int index)
   {
      _comboBox.setSelectedIndex(index);
   }

   // /////////////////////////////////////////////////////////////////////////

   /**
    * Returns the text associated with this table.
    *
    * @return The text associated with the edit table.
    */
   public String getText()
   {
      // The text is an HTML link whose href is this component's id.
      StringBuffer stringBuffer = new StringBuffer();

      // Add the Hyperlink tag
      stringBuffer.append("<a href=\"" + getId() + "\">");

      // Get the text associated with the selected item
      Object selectedItem = getSelectedItem();
      if (selectedItem == null)
      {
         // Nothing has been selected. Use the empty string which is what we display
         if (null != _emptyText)
         {
            stringBuffer.append(_emptyText);
         }
         else
         {
            stringBuffer.append("Select...");
         }
      }
      else
      {
         // Display the text for the selected item
         if (_renderer != null)
         {
            stringBuffer.append(_renderer.getText(selectedItem));
         }
         else
         {
            stringBuffer.append(selectedItem);
         }
      }

      // Close the hyperlink tag
      stringBuffer.append("</a>");

      // Return the text
      return stringBuffer.toString();
   }

   /**
    * Get the selected item of the peer or of this combo box; null if the empty text is selected.
    *
    * @return Object
    */
   public Object getSelectedItem()
   {
      if (null != _peer)
      {
         return ((HTComboBox) _peer).getSelectedItem();
      }
      else
      {
         // Index 0 is the placeholder only when empty text is set, and it then reads as no
         // selection.
         if (_comboBox.getSelectedIndex() == 0)
         {
            if (null != _emptyText)
            {
               return null;
            }
         }
         return _comboBox.getSelectedItem();
      }
   }

   /**
    * Get selected index.
    *
    * @return int index
    */
   public int getSelectedIndex()
   {
      if (null != _peer)
      {
         return ((HTComboBox) _peer).getSelectedIndex();
      }
      else
      {
         return _comboBox.getSelectedIndex();
      }
   }

   /**
    * Set information such as class representation, system representation, etc.
    *
    * @param renderer HypertextRenderer renderer
    */
   public void setRenderer(HypertextRenderer renderer)
   {
      setRenderer(renderer, true);
   }

   /**
    * Set Renderer .
    *
    * @param renderer HypertextRenderer
    * @param resetListRenderer boolean
    */
   public void setRenderer(HypertextRenderer renderer,
                           boolean resetListRenderer)
   {
      _renderer = renderer;
      if (resetListRenderer)
      {
         _comboBox.setRenderer(new MyListCellRenderer(_renderer));
      }
   }

   // /////////////////////////////////////////////////////////////////////////

   /**
    * Handles hyperlink actions.
    *
    * @param actionId The action identifier.
    * @param point Location of the action.
    */
   public void hyperlinkSelected(String actionId, Point point)
   {
      ((FilterModel) _comboBox.getModel()).setFilter(null);
      // The filter is cleared first so the popup shows every value at the clicked point.
      _popup.setInvoker(getDisplayComponent());
      _popup.setLocation(point);
      _popup.setVisible(true);
   }

   /**
    * Returns the state of the combo box.
    *
    * @return The state of the combo box.
    * @throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
    *          If no selection has been made.
    */
   public Object getState()
         throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
   {
      Hashtable stateTable = new Hashtable();

      // Check the template case first. If templated, no need to check the selection object
      if (_templateLinkId != null)
      {
         stateTable.put("templateLinkId", _templateLinkId);
      }
      else
      {
         Object selectedItem = getSelectedItem();
         if (selectedItem == null)
         {
            // The placeholder counts as no selection.
            throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted(
                  "Please select the value");
         }
         if (_renderer == null)
         {
            stateTable.put(SELECTED_ITEM, selectedItem);
         }
         else
         {
            // With a renderer the rendered text is stored, not the item, so setState must find it
            // again by text.
            stateTable.put(SELECTED_ITEM, _renderer.getText(selectedItem));
         }
      }

      return stateTable;
   }

   /**
    * Sets the state of combo box.
    *
    * @param state The state object.
    */
   public void setState(Object state)
   {
      Hashtable stateTable = (Hashtable) state;

      // Check for a template first
      String templateLinkId = (String) stateTable.get("templateLinkId");
      if (templateLinkId != null)
      {
         setTemplateLink(null, templateLinkId);
      }
      else
      {
         Object selected = stateTable.get(SELECTED_ITEM);
         // A table with neither key leaves the box unchanged.
         if (selected == null)
         {
            return;
         }
         // Only the current, possibly filtered, model is searched, and the first element whose
         // rendered text matches wins. Values must be loaded before the state is restored; no
         // match leaves the selection unchanged.
         if (_renderer != null)
         {
            DefaultComboBoxModel model = (DefaultComboBoxModel) _comboBox.
                  getModel();
            for (int i = 0; i < model.getSize(); i++)
            {
               Object element = model.getElementAt(i);
               String value = _renderer.getText(element);
               if (!value.equals(selected))
               {
                  continue;
               }
               setSelectedItem(element);
               break;
            }
         }
         else
         {
            setSelectedItem(selected);
         }
      }

   }

   // ////////////////////////////////////////////////////////////////////////

   private class FilterModel
         extends DefaultComboBoxModel
   {
      private String _filter = null;

      /**
       * Holds every value in insertion order, placeholder included; the superclass list holds only
       * the values shown under the filter.
       */
      private ArrayList _allElements = new ArrayList();

      public void setFilter(String filter)
      {
         // Lowercased once here so matching is case-insensitive.
         _filter = (filter == null) ? null : filter.toLowerCase();
         updateModel();
      }

      public void addElement(Object anObject)
      {
         _allElements.add(anObject);
         if (matchFilter(anObject))
         {
            super.addElement(anObject);
         }
      }

      public int indexOf(Object anObject)
      {
         return _allElements.indexOf(anObject);
      }

      public void insertElementAt(Object anObject, int index)
      {
         _allElements.add(index < getSize() ? _allElements.indexOf(getElementAt(index))
                                            : _allElements.size(), anObject);
         super.insertElementAt(anObject, index);
      }

      public void removeElement(Object anObject)
      {
         // Removes from both the full and the shown list.
         _allElements.remove(anObject);
         super.removeElement(anObject);
      }

      public void removeAllElements()
      {
         _allElements.clear();
         super.removeAllElements();
      }

      private boolean matchFilter(Object anObject)
      {
         if (null == _filter)
         {
            return true;
         }

         String text = null;
         if (null != _renderer)
         {
            text = _renderer.getText(anObject).toLowerCase();
         }
         else
         {
            text = anObject.toString().toLowerCase();
         }

         // Prefix match: filter "ab" keeps "Abc" but not "cab".
         return text.startsWith(_filter);
      }

      private void updateModel()
      {
         int firstIndex = 0;
         if (null != _emptyText)
         {
            firstIndex = 1;
         }
         // Keeps the placeholder at index 0 and rebuilds the rest from the full list, skipping
         // that list's first element, which is the placeholder.
         Object selected = getSelectedItem();
         while (getSize() > firstIndex)
         {
            super.removeElementAt(firstIndex);
         }

         boolean skip = (null != _emptyText);
         for (Object c : _allElements)
         {
            if (skip)
            {
               skip = false;
               continue;
            }
            if (matchFilter(c))
            {
               super.addElement(c);
            }
         }
         setSelectedItem(selected);
      }
   }

   // ///////////////////////////////////////////////////////////////////////
   //                          List cell renderer
   // ///////////////////////////////////////////////////////////////////////


   public static class MyListCellRenderer
         extends DefaultListCellRenderer
   {
      // Instance variables

      public HypertextRenderer _renderer;

      /**
       * Constructor MyListCellRenderer.
       *
       * @param renderer HypertextRenderer renderer
       */
      public MyListCellRenderer(HypertextRenderer renderer)
      {
         _renderer = renderer;
      }

      /**
       * Renders the cell with the text and tool tip given by the hypertext renderer.
       *
       * @param list JList
       * @param value Object
       * @param index int
       * @param isSelected boolean
       * @param cellHasFocus boolean
       * @return Component
       */
      public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
      {
         // Needs a non-null renderer. The list shows the rendered text, and cellHasFocus is passed
         // as false so no focus border is drawn.
         String s = _renderer.getText(value);

         setToolTipText(_renderer.getToolTipText(value));
         return super.getListCellRendererComponent(list, s, index, isSelected,
               false);
      }
   }




}
