/*
 * Fills the property menus of the query tab in two phases. construct fetches the namespace list
 * into _nsp, and finished reads _nsp to build one submenu per namespace listing the properties
 * defined there, after adding an item for each query variable. Short names map back to full names
 * in _infoMenuHashtable for later lookup.
 */
package kaos.kpat.applet;

import java.util.Enumeration;
import java.util.Set;

import javax.swing.JMenu;

class QueryTabBuilder$27 extends SwingWorker {
   boolean noErrors;
   private final QueryTabBuilder queryTabBuilder;

   QueryTabBuilder$27(QueryTabBuilder queryTabBuilder) {
      this.queryTabBuilder = queryTabBuilder;
      noErrors = true;
   }

   public Object construct() {
      queryTabBuilder._nsp = queryTabBuilder.getNamespaces();
      // The returned object carries nothing; the namespaces reach finished through _nsp.
      return new Object();
   }

   public void finished() {
      try {
         Enumeration e = queryTabBuilder._variablesVector.elements();
         while (e.hasMoreElements()) {
            String variableName = (String)e.nextElement();
            queryTabBuilder._varMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, variableName));
         }
         String shortName = null;
         for (int i = 0; i < queryTabBuilder._nsp.length; i++) {
            JMenu nspMenu = new JMenu(queryTabBuilder._nsp[i]);
            queryTabBuilder._namespMenu.add(nspMenu);
            Set propSet = queryTabBuilder._tunnelClient.getPropertiesDefInNamespace(queryTabBuilder._nsp[i]);
            String[] strArray = queryTabBuilder.getStringArray(propSet);
            for (int j = 0; j < strArray.length; j++) {
               // A null entry is listed as "Empty".
               if (strArray[j] == null) {
                  shortName = "Empty";
                  nspMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, shortName));
               } else {
                  shortName = queryTabBuilder.getShortName(strArray[j]);
                  nspMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, shortName));
               }
               // Only the first full name seen for a short name is kept; if two namespaces define
               // properties with the same short name, the map keeps the one from the earlier
               // namespace.
               if (queryTabBuilder._infoMenuHashtable.isEmpty() || !queryTabBuilder._infoMenuHashtable.containsKey(shortName))
                  queryTabBuilder._infoMenuHashtable.put(shortName, strArray[j]);
            }
         }
      } catch (Exception x) {
         x.printStackTrace();
      }
      // These run after the try, so the timer and the progress monitor are closed even when
      // building the menus fails.
      queryTabBuilder._timer.stop();
      queryTabBuilder._progressMonitor.close();
   }
}
