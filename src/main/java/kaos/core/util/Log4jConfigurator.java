/*
 * Configures log4j from the XML file that ResourceLoader resolves for the given name. When that
 * lookup returns null, it falls back to log4j's basic console setup on the root logger.
 */
package kaos.core.util;

import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class Log4jConfigurator
{
    private Log4jConfigurator() {}
    
    public static void setup(String log4jFileNameStr)
    {
       boolean useBasicConfigurator = false;
       
       URL log4jConfigURL = ResourceLoader.getAsUrl(log4jFileNameStr);
       if (log4jConfigURL != null)
       {
          DOMConfigurator.configure(log4jConfigURL);
       }
       else
       {
          useBasicConfigurator = true;
       }       

       if (useBasicConfigurator)
       {
          BasicConfigurator.configure();
       }
    }
}
