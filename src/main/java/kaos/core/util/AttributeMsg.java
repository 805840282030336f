/*
 * Wraps a policy attribute (a name, an arbitrary value and a selected flag) as a Msg tagged with
 * the attribute message type, storing each part as a symbol under a fixed key from KAoSConstants.
 * The constructor fills all four symbols at once. The setters overwrite single symbols, and the
 * getters read them back, so a matching getter returns whatever a setter last stored. Every
 * accessor catches exceptions from Msg and prints the trace. A failed setter returns false,
 * getName and getValue return null, and isSelected returns false.
 */
package kaos.core.util;

/**
 * KAoS Attribute message
 */
public class AttributeMsg extends Msg
{
   private static final long serialVersionUID = -3586761865746935069L;

   public static final String XML_CONTENT = "XML_CONTENT";
   public static final String ONTOLOGY_CONTENT = "ONTOLOGY_CONTENT";
   public static final String POLICY_INFORMATION = "POLICY_INFORMATION";
	
   public AttributeMsg(String name, Object value, boolean isSelected)
   {
      // Marks the message kind under MSG_TYPE, the same key DirectoryEventMsg uses for its own
      // tag.
      super.addSymbol(KAoSConstants.MSG_TYPE, KAoSConstants.ATTRIBUTE_MSG_TYPE);

      super.addSymbol(KAoSConstants.POLICY_ATTR_NAME, name);
      super.addSymbol(KAoSConstants.POLICY_ATTR_VALUE, value);
      // The flag is kept as the text "true" or "false", which isSelected turns back into a boolean
      // through MsgUtils.getBoolean.
      super.addSymbol(KAoSConstants.POLICY_ATTR_IS_SEL, isSelected + "");
   }

// NOTE: Should these be immutable rather than supporting a 'set' set of message methods??
   public boolean setName(String name)
   {
      try
      {
         super.addSymbol(KAoSConstants.POLICY_ATTR_NAME, name);
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return false;
      }
   }

   public boolean setValue(Object value)
   {
      try
      {
         super.addSymbol(KAoSConstants.POLICY_ATTR_VALUE, value);
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return false;
      }
   }

   public boolean setSelected(boolean isSelected)
   {
      try
      {
         super.addSymbol(KAoSConstants.POLICY_ATTR_IS_SEL, isSelected + "");
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return false;
      }
   }

   public String getName()
   {
      String name = null;
      try
      {
         name = super.getNamedString(KAoSConstants.POLICY_ATTR_NAME);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return name;
   }

   public Object getValue()
   {
      Object value = null;
      try
      {
         value = super.getSymbol(KAoSConstants.POLICY_ATTR_VALUE);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return value;
   }

   public boolean isSelected()
   {
      boolean isSelected = false;
      try
      {
         isSelected = MsgUtils.getBoolean(super.getNamedString(KAoSConstants.POLICY_ATTR_IS_SEL));
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return isSelected;
   }
}
