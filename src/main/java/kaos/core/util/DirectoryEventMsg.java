/*
 * Carries one DirectoryEvent inside a Msg tagged with the directory event type, stored under the
 * DIRECTORY_EVENT key and read back by getDirectoryEvent.
 */
package kaos.core.util;

import kaos.core.service.directory.DirectoryEvent;

/**
 * Directory Event message
 */
public class DirectoryEventMsg extends Msg
{
   private static final long serialVersionUID = 9184500874100520798L;

   public static final String DIRECTORY_EVENT = "DirectoryEvent";
   
   public DirectoryEventMsg(DirectoryEvent event)
   {
      super.addSymbol(KAoSConstants.MSG_TYPE, KAoSConstants.DIRECTORY_EVENT_MSG_TYPE);
      super.addSymbol(DIRECTORY_EVENT, event);
   }

   /** Get DirectoryEvent */
   public DirectoryEvent getDirectoryEvent()
   {
      DirectoryEvent event = null;
      try
      {
         // Any exception here, including a ClassCastException when the stored object is not a
         // DirectoryEvent, is printed and leaves the result null.
         event = (DirectoryEvent) super.getSymbol(DIRECTORY_EVENT);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      
      return event;
   }
}
