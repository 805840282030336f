/*
 * Rebuilds objects from JNDI references: getObjectInstance accepts only a Reference whose class
 * name matches the JNDISerialObject class, then passes the string stored under the
 * SerializedObject address to JNDIUtils.reconstructObjectFromBase64. Any other input yields null.
 */
package kaos.kpat.persist;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class JNDISerialObjectFactory implements ObjectFactory {
 
   public static final String REFERENCE_NAME = "SerializedObject";

   public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
      
      // Accept Reference objects only ...
      if (obj instanceof Reference) {
         Reference ref = (Reference) obj;
         // The class is loaded on the first matching call and cached in jndiSerialObjectClass for
         // later calls.
         if (ref.getClassName().equals(
            (jndiSerialObjectClass!=null ? jndiSerialObjectClass : 
               (jndiSerialObjectClass=loadClass("kaos.kpat.persist.JNDISerialObject"))).getName())) {
            RefAddr ria = ref.get(REFERENCE_NAME);
            // A matching reference without that address returns null instead of failing.
            if (ria != null)
               return JNDIUtils.reconstructObjectFromBase64( (String)ria.getContent());
            else
               return null;
         }               
      }
      return null;
   }

   /** Load class of the name specified */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch (ClassNotFoundException cnfe) {
         // A missing class surfaces as an Error, not an Exception.
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }
   
   private static Class jndiSerialObjectClass;

}
