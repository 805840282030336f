/*
 * Builds a Log4jLogger around the log4j logger named after a Class, a String as given, or any
 * other object's class; a null argument throws NullPointerException in the last branch.
 */
package kaos.core.util;

public class Log4jLoggerFactory
   implements LoggerFactory
{
    //force these classes to load
   {
      // Runs for every new factory and makes the JVM resolve log4j's Logger class at that point.
      Class c = org.apache.log4j.Logger.class;   
   } 
    
    public Logger getLogger(Object loggerObject)
    {
       String classNameStr = null;
       
       if (loggerObject instanceof Class)
       {
          classNameStr = ((Class) loggerObject).getName();
       }
       else if (loggerObject instanceof String)
       {
          classNameStr = (String) loggerObject;
       }
       else
       {
          classNameStr = loggerObject.getClass().getName();
       }
         
       return new Log4jLogger(org.apache.log4j.Logger.getLogger(classNameStr));
   }
}
